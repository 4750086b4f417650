package com.drateto.trade.order;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import com.drateto.network.TelegramCallback;
import app.core.trade.R;
import app.trade.setup.ActionDispatcher;
import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.object.TradeInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.utility.AppUtils;
import com.drateto.trade.setup.OrderSetup;
import com.drateto.trade.widget.KeyboardListener;
import com.drateto.trade.widget.StockEditText;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.ItemActionListener;
import com.drateto.variable.object.ItemSelection;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.PriceFormatUtils;
import com.drateto.widget.DratetoCheckBox;
import java.util.ArrayList;
import java.util.Hashtable;
import android.app.AlertDialog;
import android.content.DialogInterface;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountStyle;
import com.drateto.securities.object.Properties;
import com.drateto.securities.object.TelegramBuilder2;
import com.drateto.securities.object.TickInfo;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.securities.utility.TPParameters;
import com.drateto.securities.utility.TickInfoUtil;
import com.drateto.telegram.parser.ParseResult;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.trade.account.TelegramDataFactory;
import com.drateto.variable.object.DeviceInfo;
import com.drateto.variable.object.GlobalConfig;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.variable.utility.StockItemUtil;
import com.drateto.variable.object.PushManager;
import com.drateto.network.TelegramResponse;
import com.drateto.function.ViewIds;
import java.math.BigDecimal;
import java.util.Calendar;
import android.content.Intent;
import android.webkit.WebView;
import com.drateto.variable.utility.ColorUtil;
import com.drateto.variable.utility.NumberUtils;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.BestFiveOrderView;
import com.drateto.widget.DratetoWebView;
import com.drateto.skin.theme.color.ThemeColors;
import java.math.RoundingMode;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.CompoundButton;
import com.drateto.securities.phone.login.LoginStepListener;
import com.drateto.securities.phone.login.TPLoginInfo;
import com.drateto.securities.utility.SecurityUtils;
import com.drateto.trade.setup.OrderSetup;
import com.drateto.trade.widget.PriceSeekBar;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import com.drateto.finance.sqlite.util.CryptoUtil;
import com.drateto.securities.utility.StorageUtil;
import com.drateto.variable.utility.KeyboardUtil;
import com.drateto.function.LayoutRes;
import android.text.Spanned;
import com.drateto.securities.object.PasswordPolicy;
import com.drateto.securities.utility.DataStorage;
import com.drateto.trade.setup.TradeUtility;
import java.text.NumberFormat;
import android.text.Html;
import com.drateto.securities.object.TradeState;
import com.drateto.securities.utility.OrderHelper;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.widget.dialog.DialogHelper;
import android.widget.Button;
import android.widget.Toast;
import com.drateto.telegram.request.RequestBuilder;
import com.drateto.finance.sqlite.util.DebugLog;
import com.drateto.securities.utility.FileUtil;
import com.drateto.trade.account.AccountsDetail;
import com.drateto.trade.widget.StockInputListener;
import com.drateto.widget.ActionDialog;
import com.drateto.securities.object.OrderTelegram;
import com.drateto.securities.object.StockOrder;
import com.drateto.variable.utility.NetworkUtil;
import com.drateto.network.TelegramEvent;
import com.drateto.function.ColorIds;
import com.drateto.function.StringIds;
import com.drateto.widget.dialog.DialogUtility;

/**
 * 股票下單頁面
 */
public class StockOrderPage extends BaseStockTrade implements TelegramCallback, KeyboardListener {
  // 下單輸入欄位
  protected StockEditText stockInput;
  protected RadioGroup priceTypeGroup;
  protected DratetoCheckBox autoCheckBox;
  protected boolean alertEnabled;
  protected boolean ignoreChanges;
  protected LinearLayout errorLayout;
  protected TextView errorLabel;
  protected String etfName;
  protected boolean isBlocked;
  private View.OnFocusChangeListener focusListener;
  protected OrderSetup orderSettings;
  protected Hashtable<String, String> allocationHtml;
  protected Hashtable<String, String> allocationHtmlAlt;
  protected TextView unitLabel;
  protected TextView limitLabel;
  protected ImageView bidIcon;
  protected ImageView askIcon;
  protected CustomGetPriceSpinner priceFetchButton;
  protected ViewGroup contentGroup;
  protected String[] codeList;
  protected String dayTradeFlag;
  protected DratetoCheckBox borrowCheckBox;
  protected boolean checkedFlag;
  protected Hashtable<String, String> infoTable;
  protected TextView loanLabel;
  protected String confirmSecId;

  protected boolean allocationPending = false;
  protected String accountNo = "";
  protected boolean initialized = false;
  protected String[] cachedCodes = null;

  protected boolean buyPending = false;
  protected boolean isSplitDeal = false;
  protected boolean isWarnStock = false;
  protected boolean hasLoan = false;
  protected boolean alertShown = false;
  protected boolean isConfirmed = false;
  public boolean enableLimitCheck = false;
  protected boolean marketTagShown = false;
  protected boolean isFirstEtfLimit = false;
  protected boolean isCancelable = false;
  protected String lastMessage = "";

  protected boolean codeEdited = false;
  protected boolean changeClicked = false;
  protected boolean cashSellChecked = false;
  protected boolean autoRefresh2 = true;
  protected int selectedPriceType = -1;

  /**
   * Sets the price to the limit-up price and moves the seek bar to its upper end, so the slider
   * and the text field show the same price.
   */
  private View.OnClickListener buyClickListener = new View.OnClickListener() {

    @Override
    public void onClick(View v) {
      setLimitUpPrice();
      priceSeekBar.setToUpperLimit();
      updateLimitLabel(true);
    }
  };
  /**
   * Mirror of buyClickListener for the limit-down price and the lower end of the seek bar.
   */
  private View.OnClickListener confirmClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      setLimitDownPrice();
      priceSeekBar.setToLowerLimit();
      updateLimitLabel(false);
    }
  };

  // 價格調整SeekBar
  protected SeekBar.OnSeekBarChangeListener priceSeekListener = new SeekBar.OnSeekBarChangeListener() {
    // When a drag ends, the bar is set again from the price text, so it rests on the price
    // actually shown.
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
      priceSeekBar.setPrice(priceInput.getText().toString());
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
      // Only user drags write back to the price field. Programmatic moves such as setToUpperLimit
      // would otherwise rewrite the price they just set.
      if (fromUser) {
        priceSeekBar.syncPrice((EditText) pageView.findViewById(R.id.ET_Price));

        // The same "M1" tag that priceTypeListener gives to editable prices; the "#3" after-hours
        // tag is overwritten here.
        pageView.findViewById(R.id.ET_Price).setTag("M1");
      }
    }
  };

  /**
   * UI message dispatcher. Each msg.what code selects one refresh or dialog; obj is cast to the
   * type its code expects (3 AccountsObject, 5 and 16 String, 18 TradeInfo, 99 ArrayList).
   */
  @SuppressLint("HandlerLeak")
  protected Handler messageHandler3 = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      // 背景狀態時不處理訊息
      if (paused) {
        // The message is discarded, not re-posted, so anything sent while paused is lost.
        return;
      }
      int what = msg.what;
      if (what == 2) {
        updateShareMode(false);
        refreshSellState(false);
        updatePriceRows(currentItem.priceRows);
        updateStockInfo();
        // The flag is cleared before unlockInput so it is already false during the unlock.
        if (inputLocked) {
          inputLocked = false;
          unlockInput();
        }
        refreshTradeView();
        refreshQuoteView();
        updateOrderHint();
        if (dayTradeEnabled) {
          showDayTradeHint(true, "");
        }
        // Queued after the full refresh, so the status dialog (code 13) runs only once this pass
        // is done.
        messageHandler3.sendEmptyMessage(13);
        if (!TextUtils.isEmpty(pendingCode)) {
          applyPendingCode();
        }
        refreshExtraInfo();
      } else if (what == 0) {
        refreshBestFive();
      } else if (what == 99) {
        updatePriceList((ArrayList) msg.obj);
      } else if (what == 1) {
        showStockStatus();
      } else if (what == 4) {
        showMarginAllocation();
      } else if (what == 3) {
        AccountsObject acc = (AccountsObject) msg.obj;
        showConfirmDialog(acc);
      } else if (what == 5) {
        showInfoMessage((String) msg.obj);
      } else if (what == 16) {
        String text = (String) msg.obj;
        ActionDispatcher.showMessage(functionHost, text);
      } else if (what == 6) {
        resetForm();
        resetConfirmState();
        // Change handling is re-enabled only after both resets, so the reset itself is not treated
        // as user edits.
        ignoreChanges = false;
      } else if (what == 7) {
        ((IFunction) activity).addPage(new ItemActionListener() {

          @Override
          public void onItemSelected(STKItem item, int position) {
            // The pre-confirm step runs only in secure mode with the policy enabled, and only
            // while input is not locked. The chosen stock is loaded in every case.
            if (secureMode && passwordPolicy.isEnabled()) {
              if (!inputLocked) {
                onPreConfirm();
              }
            }
            loadStock(item.code);
          }

          @Override
          public boolean onItemLongClick(STKItem item, ItemSelection selection, int position) {
            return false;
          }
        }, (String) msg.obj, 1);
      } else if (what == 10) {
        showSimpleData();
      } else if (what == 12) {
        sendOrderType("0");
      } else if (what == 13) {
        showStockStatusDialog();
      } else if (what == 8) {
        showStockStatusDialog(true);
      } else if (what == 14) {
        showNotice();
      } else if (what == 15) {
        AppUtils.handleSession(activity);
      } else if (what == 18) {
        TradeInfo info = (TradeInfo) msg.obj;
        View newView = getContentView();
        onTradeInfoBound(info, newView);
      } else if (what == 17) {
        onDataUpdated(msg.obj);
      }
    }
  };

  protected boolean pendingRefresh = false;

  /**
   * RadioGroup變更事件 買賣方向
   */
  protected RadioGroup.OnCheckedChangeListener sideListener = new RadioGroup.OnCheckedChangeListener() {
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
      // Clearing focus first ends any open edit in the stock field before the side-dependent
      // refreshes run.
      if (stockInput != null) {
        stockInput.clearFocus();
      }
      // Split-deal, pending-buy and cash-sell state belong to one side and are cleared on every
      // side change.
      buyPending = false;
      isSplitDeal = false;
      cashSellChecked = false;
      ((RadioButton) pageView.findViewById(R.id.s_rb_sell)).setTextColor(0xFFA3AEB2);
      ((RadioButton) pageView.findViewById(R.id.s_rb_buy)).setTextColor(0xFFA3AEB2);
      // Both buttons were reset to grey above; only the side that is still checked is turned white
      // here.
      if (checkedId == R.id.s_rb_buy) {
        if (((RadioButton) pageView.findViewById(R.id.s_rb_buy)).isChecked()) {
          pageView.setBackgroundColor(activity.getResources().getColor(BACKGROUND_BUY));
          if (priceSeekBar != null) {
            priceSeekBar.setSideStyle(1, BACKGROUND_BUY);
          }
          ((RadioButton) pageView.findViewById(R.id.s_rb_buy)).setChecked(true);
          ((RadioButton) pageView.findViewById(R.id.s_rb_buy)).setTextColor(0xFFFFFFFF);
        } else {
          if (priceSeekBar != null) {
            priceSeekBar.setSideStyle(0, BACKGROUND_NONE);
          }
          pageView.setBackgroundColor(activity.getResources().getColor(BACKGROUND_NONE));
          ((RadioButton) pageView.findViewById(R.id.s_rb_buy)).setTextColor(0xFFA3AEB2);
        }
        onAccountChanged();
        updateShareMode(false);
        onPageHidden();
      } else if (checkedId == R.id.s_rb_sell) {

        if (((RadioButton) pageView.findViewById(R.id.s_rb_sell)).isChecked()) {
          pageView.setBackgroundColor(activity.getResources().getColor(BACKGROUND_SELL));
          if (priceSeekBar != null) {
            priceSeekBar.setSideStyle(2, BACKGROUND_SELL);
          }
          ((RadioButton) pageView.findViewById(R.id.s_rb_sell)).setChecked(true);
          ((RadioButton) pageView.findViewById(R.id.s_rb_sell)).setTextColor(0xFFFFFFFF);
        } else {
          if (priceSeekBar != null) {
            priceSeekBar.setSideStyle(0, BACKGROUND_NONE);
          }
          pageView.setBackgroundColor(activity.getResources().getColor(BACKGROUND_NONE));
          ((RadioButton) pageView.findViewById(R.id.s_rb_sell)).setTextColor(0xFFA3AEB2);
        }
        onAccountChanged();
        refreshSellState(false);
        onPageHidden();
      } else if (checkedId == -1) {
        if (priceSeekBar != null) {
          priceSeekBar.setSideStyle(0, BACKGROUND_NONE);
        }
        ((RadioButton) pageView.findViewById(R.id.s_rb_buy)).setChecked(false);
        ((RadioButton) pageView.findViewById(R.id.s_rb_sell)).setChecked(false);
        pageView.setBackgroundColor(activity.getResources().getColor(BACKGROUND_NONE));
        updateShareMode(false);
        refreshSellState(false);
        onSideChanged(false);
      }
      refreshOrderInfoView();
      onAmountChanged();
    }
  };


  /***
   * RadioGroup變更事件 付款方式
   */
  protected RadioGroup.OnCheckedChangeListener payListener = new RadioGroup.OnCheckedChangeListener() {
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
      if (stockInput != null) {
        stockInput.clearFocus();
      }
      if (checkedId == R.id.RB_PayAll) {
        // The loan text is kept when loan mode is 2 or the stock has a loan.
        if (tpParameters.getLoanMode() != 2 && !hasLoan) {
          setLoanText(null);
        }
        // 尚未取得配額資料時需要去取得
        if (allocationHtml == null && hasLoan) {
          if (UserGroup.getInstance().getUserInfo().getTradeSettings().isQuotaQueryEnabled()) {
            if (tpParameters.getQuotaMode() == 1) {
              // allocationPending prevents a second quota request while one is outstanding. Code
              // 12 on messageHandler3 sends the same request.
              if (!allocationPending) {
                sendOrderType("0");
              }
            }
          } else {
            setLoanText(null);
          }
        }
        if (dayTradeEnabled) {
          showDayTradeHint(true, "");
        }
        if (shouldShowStatus()) {
          messageHandler3.sendEmptyMessage(1);
        }
      } else if (checkedId == R.id.RB_PayLoan || checkedId == R.id.RB_PayTicket) {
        requestQuote2();
      } else {
        setLoanText(null);
        if (datTradeText != null) {
          datTradeText.setVisibility(View.GONE);
        }
      }
      onAccountChanged();
      onPageHidden();
      refreshOrderInfoView();
      onAmountChanged();
    }
  };

  /***
   * RadioGroup變更事件 委託價格種類
   */
  protected RadioGroup.OnCheckedChangeListener priceTypeListener = new RadioGroup.OnCheckedChangeListener() {
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
      if (stockInput != null) {
        stockInput.clearFocus();
      }
      // With no stock loaded, the price step buttons are re-enabled and nothing else changes.
      if (currentItem == null) {
        ((ImageButton) pageView.findViewById(R.id.Price_In)).setEnabled(true);
        ((ImageButton) pageView.findViewById(R.id.Price_Dec)).setEnabled(true);
        return;
      }
      // In this branch only the quantity and the unit labels are updated. Layout, pay options and
      // the price field are left as they are.
      if (checkedFlag) {

        if (checkedId == R.id.RB_Share) {


          // An odd-lot quantity stays below one board lot. With unit "1000", a policy quantity of
          // "200" is kept and "1500" becomes "999". A non-numeric unit or policy quantity throws
          // NumberFormatException.
          if (secureMode) {
            if (passwordPolicy.getShareQuantity().length() == 0) {
              quantityInput.setText("");

            } else if (Integer.parseInt(passwordPolicy.getShareQuantity()) < Integer
                    .parseInt(currentItem.unit)) {
              quantityInput.setText(passwordPolicy.getShareQuantity());

            } else if (Integer.parseInt(passwordPolicy.getShareQuantity()) >= Integer
                    .parseInt(currentItem.unit)) {

              quantityInput.setText(String.valueOf(Integer.parseInt(currentItem.unit) - 1));

            }
          } else {
            quantityInput.setText("1");
          }
          unitLabel.setText("單位:股");
          // The upper limit is one less than the lot size, e.g. unit "1000" shows "上限999".
          String upperLimitThousand1 = "上限" + (Integer.parseInt(currentItem.unit) - 1);
          limitLabel.setText(upperLimitThousand1);
        } else {
          if (secureMode) {

            quantityInput.setText(passwordPolicy.getLotQuantity());
          } else {
            quantityInput.setText("1");
          }
          if (currentItem != null) {
            // Products of type "GD" show the lot size in 台錢 rather than 股.
            if (currentItem.productType.toUpperCase().equals("GD")) {
              unitLabel.setText("1單位");
              String upperLimitThousand = currentItem.unit + "台錢";
              limitLabel.setText(upperLimitThousand);
            } else {
              unitLabel.setText("1單位");
              String upperLimitThousand = currentItem.unit + "股";
              limitLabel.setText(upperLimitThousand);
            }

          }
        }
        if (priceFetchButton != null) {
          priceFetchButton.setEnabled(false);
        }
      } else {
        // When the spinner is enabled it goes back to its first entry. Odd-lot and after-hours
        // also switch the price mode.
        if (accInfo.isSpinnerEnabled()) {
          priceFetchButton.setSelection(0);
          if (checkedId == R.id.RB_Share || checkedId == R.id.RB_After) {
            updatePriceMode(true);
          }
        }
        if (checkedId == R.id.RB_Share) {
          ((LinearLayout) pageView.findViewById(R.id.so_layout_trade)).setVisibility(View.GONE);
          ((LinearLayout) pageView.findViewById(R.id.layout_condition)).setVisibility(View.GONE);
          ((TextView) pageView.findViewById(R.id.TV_Loan)).setVisibility(View.GONE);
          // 調整委託條件的灰顯狀態
          ((RadioGroup) pageView.findViewById(R.id.SO_SRG_PRICE_TYPE)).getBackground().setAlpha(50);
          ((RadioButton) pageView.findViewById(R.id.s_rb_price_type2)).setTextColor(Color.parseColor("#1AFFFFFF"));
          setConditionEnabled(false);

          // In odd-lot mode the order is limited to full payment. Checking RB_PayAll also fires
          // payListener for that group.
          pageView.findViewById(R.id.RB_PayLoan).setEnabled(false);
          pageView.findViewById(R.id.RB_PayTicket).setEnabled(false);
          ((RadioButton) pageView.findViewById(R.id.RB_PayAll)).setChecked(true);

          if (secureMode && currentItem != null) {
            if (passwordPolicy.getShareQuantity().length() == 0) {
              quantityInput.setText("");
            } else if (Integer.parseInt(passwordPolicy.getShareQuantity()) < Integer
                    .parseInt(currentItem.unit)) {
              quantityInput.setText(passwordPolicy.getShareQuantity());

            } else if (Integer.parseInt(passwordPolicy.getShareQuantity()) >= Integer
                    .parseInt(currentItem.unit)) {
              quantityInput.setText(String.valueOf(Integer.parseInt(currentItem.unit) - 1));

            }
          } else {
            quantityInput.setText("1");
          }
          unitLabel.setText("單位:股");
          String upperLimitThousand2 = "上限" + (Integer.parseInt(currentItem.unit) - 1);
          limitLabel.setText(upperLimitThousand2);
        } else {
          ((LinearLayout) pageView.findViewById(R.id.so_layout_trade)).setVisibility(View.VISIBLE);
          ((LinearLayout) pageView.findViewById(R.id.layout_condition)).setVisibility(View.VISIBLE);
          ((RadioGroup) pageView.findViewById(R.id.SO_SRG_PRICE_TYPE)).getBackground().setAlpha(255);
          ((RadioButton) pageView.findViewById(R.id.s_rb_price_type2)).setTextColor(getResources().getColorStateList(R.color.segment_radio_text));
          setConditionEnabled(true);
          pageView.findViewById(R.id.RB_PayLoan).setEnabled(true);
          pageView.findViewById(R.id.RB_PayTicket).setEnabled(true);
          if (secureMode) {

            quantityInput.setText(passwordPolicy.getLotQuantity());
          } else {
            quantityInput.setText("1");
          }
          if (currentItem != null) {
            if (currentItem.productType.toUpperCase().equals("GD")) {
              unitLabel.setText("1單位");
              String upperLimitThousand1 = currentItem.unit + "台錢";
              limitLabel.setText(upperLimitThousand1);
            } else {
              unitLabel.setText("1單位");
              String upperLimitThousand1 = currentItem.unit + "股";
              limitLabel.setText(upperLimitThousand1);
            }
          }
        }


        // After-hours fixed price: the price cannot be edited, and the seek bar and step buttons
        // are disabled.
        if (checkedId == R.id.RB_After) { // 盤後定價
          priceInput.setText("定價");
          priceInput.setTextColor(0xffffffff);
          // "#3" marks the fixed-price text. Every other price type restores "M1" below.
          priceInput.setTag("#3");
          priceInput.setEnabled(false);
          if (priceSeekBar != null) {
            priceSeekBar.reset();
            priceSeekBar.setEnable(false);
          }
          onLimitChanged(true);
          ((ImageButton) pageView.findViewById(R.id.Price_In)).setEnabled(false);
          ((ImageButton) pageView.findViewById(R.id.Price_Dec)).setEnabled(false);
        } else {
          ((ImageButton) pageView.findViewById(R.id.Price_In)).setEnabled(true);
          ((ImageButton) pageView.findViewById(R.id.Price_Dec)).setEnabled(true);
          // In secure mode the starting price comes from the password policy via tradeUtility.
          // Otherwise it is the last deal price.
          if (secureMode) {
            if (currentItem != null) {
              String newPrice = tradeUtility
                      .getOrderPrice(currentItem.dealPrice, currentItem.buyPrice,
                              currentItem.sellPrice, currentItem.refPrice,
                              passwordPolicy);
              priceInput.setText(PriceFormatUtils.format(
                      currentItem.marketType, newPrice));
            } else {
              priceInput.setText("");
            }
          } else {
            priceInput.setText(PriceFormatUtils.format(currentItem.marketType, currentItem.dealPrice));
          }
          if (priceSeekBar != null) {
            priceSeekBar.setEnable(true);
          }
          priceInput.setTextColor(0xffffffff);
          priceInput.setTag("M1");
          priceInput.setEnabled(true);
          onLimitChanged(false);


        }
        // When enableLimitCheck is set, all three pay options are disabled, overriding the enables
        // made above.
        if (enableLimitCheck) {
          pageView.findViewById(R.id.RB_PayAll).setEnabled(false);
          pageView.findViewById(R.id.RB_PayTicket).setEnabled(false);
          pageView.findViewById(R.id.RB_PayLoan).setEnabled(false);
        }
        if (checkedId == R.id.RB_Normal) {
          // For market type "06", normal orders lose the loan, ticket and after-hours options.
          if (currentItem.marketType.equals("06")) {
            pageView.findViewById(R.id.RB_PayLoan).setEnabled(false);
            pageView.findViewById(R.id.RB_PayTicket).setEnabled(false);
            pageView.findViewById(R.id.RB_After).setEnabled(false);
          }
        }

        onAccountChanged();
        onPageHidden();
        refreshOrderInfoView();
        if (accInfo.isSpinnerEnabled()) {
          // The trade type index is looked up only when the spinner is in use.
          getTradeTypeIndex(checkedId);
        }
      }
    }
  };

    protected ViewGroup container;
    protected RadioGroup payTypeGroup;
    protected Hashtable<String, String> extraParams;
    protected boolean isRetryPending = false;

    protected View.OnClickListener secSelectListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (currentItem.sections != null) {
                String[] sections = getSectionNames(1);

                // Set up the AlertDialog builder
                AlertDialog.Builder builder = new AlertDialog.Builder(StockOrderPage.this.activity);
                builder.setTitle(ACCInfo.translate("MSG_SEC"))
                        .setItems(sections, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                TextView tv_sec = (TextView) StockOrderPage.this.pageView.findViewById(ViewIds.TV_Sec);
                                // Column 0 of the chosen section is kept as lastMessage, while
                                // column 1 is what the view displays.
                                lastMessage = SectionTable.sections[which][0];
                                if (tv_sec != null) {
                                    tv_sec.setText(SectionTable.sections[which][1]);
                                }
                            }
                        })
                        .show();


            }
        }
    };

    // Moves the price onto the tick grid in the current price direction (1 = up, 2 = down).
    private String adjustPrice(String price, boolean in) {
        TickInfoUtil tickUtil = TickInfoUtil.getInstance();
        TickInfo tickInfo = tickUtil.getTickInfo(currentItem.code, currentItem.marketType, currentItem.marketType + currentItem.stockType, price, in);
        if (tickInfo == null) {
            return price;
        }
        // Price must be a plain decimal string here, because BigDecimal throws
        // NumberFormatException on anything else. When no tick info exists, the price is returned
        // unparsed.
        BigDecimal priceValue = new BigDecimal(price);
        BigDecimal tickValue = new BigDecimal(tickInfo.tick);
        // The remainder decides the direction of the snap. With tick 0.05 and price 10.03 the
        // remainder is 0.03, so up gives 10.00 + 0.05 = 10.05 and down gives 10.00. With price
        // 10.05 the remainder is zero, so up gives 10.10 and down gives 10.00.
        BigDecimal remainderValue = priceValue.remainder(tickValue);
        // A zero remainder may print as "0" or with zero decimals such as "0.00", and the pattern
        // accepts both forms.
        boolean isMultiple = remainderValue.stripTrailingZeros().toString().matches("^[0]+(\\.[0]+)?$");

        // At the upper bound an up move returns the price untouched. Any priceMode other than 1 or
        // 2 also returns the input unchanged.
        if (priceMode == 1) {
            if (tickInfo.isUpperBound(price)) {
                return price;
            }
            if (!isMultiple) {
                priceValue = priceValue.subtract(remainderValue);
            }
            return priceValue.add(tickValue).toPlainString();
        }
        // At the lower bound a down move leaves the price as it is.
        if (priceMode == 2 && !tickInfo.isLowerBound(price)) {
            if (!isMultiple) {
                return priceValue.subtract(remainderValue).toPlainString();
            } else {
                return priceValue.subtract(tickValue).toPlainString();
            }
        }

        return price;
    }

    // Checks whether the server time lies strictly between the two HHmm times of today.
    private boolean isInTradingWindow(String checkCode, String serverTime) {
        String nowTime = AppUtils.formatDateTime(PushManager.getInstance().getServerTime());
        String year, month, day, hourStr, minuteStr, hourStrE, minuteStrE;
        year = month = day = hourStr = minuteStr = hourStrE = minuteStrE = null;
        boolean allow = true;
        Calendar beforeTime = Calendar.getInstance();
        Calendar afterTime = Calendar.getInstance();
        Calendar timeNow = Calendar.getInstance();
        // The date fields are filled only when the formatted server time has exactly 14
        // characters. Both bounds below parse them, so a four-character bound requires this branch
        // to have run.
        if (nowTime.length() == 14) {
            year = nowTime.substring(0, 4);
            month = nowTime.substring(4, 6);
            day = nowTime.substring(6, 8);
            hourStr = nowTime.substring(8, 10);
            minuteStr = nowTime.substring(10, 12);
            timeNow.set(Calendar.YEAR, Integer.parseInt(year));
            timeNow.set(Calendar.MONTH, Integer.parseInt(month) - 1);
            timeNow.set(Calendar.DAY_OF_MONTH, Integer.parseInt(day));
            timeNow.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hourStr));
            timeNow.set(Calendar.MINUTE, Integer.parseInt(minuteStr));
            timeNow.set(Calendar.MILLISECOND, 0);
            timeNow.set(Calendar.SECOND, 0);
        }

        // A bound that is not exactly four characters keeps the device clock from
        // Calendar.getInstance(), including its seconds and milliseconds.
        if (checkCode.length() == 4) {
            hourStr = checkCode.substring(0, 2);
            minuteStr = checkCode.substring(2, 4);
            beforeTime.set(Calendar.YEAR, Integer.parseInt(year));
            beforeTime.set(Calendar.MONTH, Integer.parseInt(month) - 1);
            beforeTime.set(Calendar.DAY_OF_MONTH, Integer.parseInt(day));
            beforeTime.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hourStr));
            beforeTime.set(Calendar.MINUTE, Integer.parseInt(minuteStr));
            beforeTime.set(Calendar.SECOND, 0);
            beforeTime.set(Calendar.MILLISECOND, 0);
        }

        if (serverTime.length() == 4) {
            hourStrE = serverTime.substring(0, 2);
            minuteStrE = serverTime.substring(2, 4);
            afterTime.set(Calendar.YEAR, Integer.parseInt(year));
            afterTime.set(Calendar.MONTH, Integer.parseInt(month) - 1);
            afterTime.set(Calendar.DAY_OF_MONTH, Integer.parseInt(day));
            afterTime.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hourStrE));
            afterTime.set(Calendar.MINUTE, Integer.parseInt(minuteStrE));
            afterTime.set(Calendar.SECOND, 0);
            afterTime.set(Calendar.MILLISECOND, 0);
        }

        // Both ends are exclusive. With bounds "0900" and "1330", a time of 09:00 gives false and
        // 09:01 gives true.
        if (!(timeNow.after(beforeTime) && timeNow.before(afterTime)))
            allow = false;

        return allow;
    }

    @Override
    public void onItemUpdated(STKItem item) {
        // The update is merged into the current item before the price list is read, so the list
        // reflects the merged data.
        StockItemUtil.mergeItem(currentItem, item);
        onPriceListUpdated(currentItem.priceList);
        messageHandler3.sendEmptyMessage(0);
    }

    protected void queryLoanStock(String quantity, String discountCode) {
        if (currentItem == null || isBlocked)
            return;
        showProgress("取得融資券資料中...");
        String secureType = "0";
        UserInfo userGroup1 = userGroup.getUserInfo();
        // The secure type is "1" only when secure mode is on and the password policy is enabled.
        // In every other case it stays "0".
        if (secureMode && passwordPolicy.isEnabled()) {
            secureType = "1";
        } else if (secureMode && !passwordPolicy.isEnabled()) {
            secureType = "0";
        }
        String telegram = TelegramBuilder2.buildMarginQuery(userGroup1.getUserId(), userGroup1.getUserName(), userGroup1.getCurrentAccount().getBranchId(), userGroup1.getCurrentAccount().getAccountId(),
                currentItem.code, userGroup1.getIdNumber(), quantity, discountCode, GlobalConfig.getAppCode(),
                ACCInfo.getInstance().getPhoneIp(), DeviceInfo.deviceId, PropertyLoader.getVersion(), StockOrderPage.this.brokerId, secureType);
        // The return value of send is stored in noSelection.
        this.noSelection = PublishTelegram.getInstance().send("p", "TP_SERVER", accInfo.loadStyleSheet(), telegram, this);
        // Further loan queries return early until a response clears this flag. In this class it is
        // cleared only on an error response and in the W3007 branch.
        this.isBlocked = true;
    }

    protected void refreshPriceView() {
        this.priceInput.setText(this.pageSubtitle);
        // The first keyword that matches sets the tag and color. If none matches, both keep their
        // previous values.
        if (this.pageSubtitle.contains("漲停")) {
            this.priceInput.setTextColor(Color.RED);
            this.priceInput.setTag("#9");
        } else if (this.pageSubtitle.contains("跌停")) {
            this.priceInput.setTag("#1");
            this.priceInput.setTextColor(0xff006600);
        } else if (this.pageSubtitle.contains("定價")) {
            this.priceInput.setTag("#3");
            this.priceInput.setTextColor(Color.WHITE);
        } else if (this.pageSubtitle.contains("平盤")) {
            this.priceInput.setTag("#5");
            this.priceInput.setTextColor(Color.WHITE);
        } else if (this.pageSubtitle.contains("市價")) {
            this.priceInput.setTag("M");
            this.priceInput.setTextColor(Color.WHITE);
        }

        this.quantityInput.setText(this.pageKey);
        this.quantityInput.setSelection(this.quantityInput.getText().length());
        // The subtitle and key are consumed here, so a second call without new values writes empty
        // text.
        this.pageSubtitle = "";
        this.pageKey = "";
    }

    @Override
    public void onKeyboardDismiss(boolean handled) {
        // While the error layout is showing, a dismissed keyboard never starts validation.
        if (this.errorLayout.getVisibility() == View.VISIBLE) {
            return;
        }
        if (handled) {
            validateAndConfirm();
        }
    }

    protected void queryStockInfo() {
        if (currentItem == null) {
            return;
        }
        UserInfo userGroup1 = userGroup.getUserInfo();
        String telegram = TelegramBuilder2.buildTradeQuery(userGroup1, tradeInfo, GlobalConfig.getAppCode(), DeviceInfo.deviceId, PropertyLoader.getVersion(), StockOrderPage.this.brokerId);
        this.noSelection = PublishTelegram.getInstance().send("p", "TP_SERVER", accInfo.loadStyleSheet(), telegram, this);
    }

    protected void setupSellView() {
        if (this.secureMode && this.passwordPolicy.isFlagSet(0)) {
            this.pageView.findViewById(ViewIds.so_layout_firstsell).setVisibility(View.GONE);
            ((RadioGroup) this.pageView.findViewById(ViewIds.SO_SRG_BS)).clearCheck();
            ((RadioButton) this.pageView.findViewById(ViewIds.s_rb_buy)).setChecked(false);
            ((RadioButton) this.pageView.findViewById(ViewIds.s_rb_sell)).setChecked(false);
            this.pageView.setBackgroundColor(this.activity.getResources().getColor(BaseTrade.BACKGROUND_NONE));
        } else {
            setBuySellSide(StockOrderPage.getDefaultSide());
        }
    }

    @Override
    public void onTelegramResult(TelegramResponse response) {
        // A failed response releases the block and the confirm state, so the user can retry. The
        // alert is skipped when the message is empty.
        if (response.statusCode != 0 || response.errorCode != 0) {
            if (response.message != null && response.message.length() > 0) {
                showAlert(response.message);
            }
            this.isBlocked = false;
            hideProgress();
            resetConfirmState();
            return;
        }

        TPTelegramData TPData = TelegramDataFactory.createTelegram(this.activity, response);

        switch (TPData.funcID) {
            case "GETSTK": {
                ParseResult telegramParser = ParserTelegram.parse(ParserTelegram.ParserType.QUERY, PropertyLoader.decode(response.content));
                STKItem stkItem = null;
                if (telegramParser.items != null && !telegramParser.items.isEmpty()) {
                    stkItem = telegramParser.items.get(0);
                }

                // Only market types 01, 02 and 06 are accepted, and stock type ZZ is excluded,
                // before the item replaces the current one.
                if (stkItem != null && stkItem.marketType != null && stkItem.stockType != null && !stkItem.stockType.equals("ZZ") &&
                        (stkItem.marketType.equals("01") || stkItem.marketType.equals("02") || stkItem.marketType.equals("06"))) {
                    currentItem = new STKItem();
                    currentItem = telegramParser.items.get(0);
                } else {
                    // A rejected item that carries no error message gets the generic unavailable
                    // alert. The handler then returns before any of the follow-up queries.
                    if (stkItem == null || stkItem.errorMessage == null) {
                        showAlert(ACCInfo.translate("O_STOCK_UNAVAILBLE"));
                        hideProgress();
                        return;
                    }
                    // The no-product text comes from labelProperties, and the built-in text is the
                    // fallback. A match passes the typed code to message 7 and clears the current
                    // item.
                    if (stkItem.errorMessage.contains(this.labelProperties.getProperty("NO_PRODUCT", "無此商品"))) {
                        Message msg = new Message();
                        msg.what = 7;
                        msg.obj = this.stockInput.getText().toString();
                        messageHandler3.sendMessage(msg);
                        currentItem = null;
                    } else {
                        showToastMessage(stkItem.errorMessage);
                    }

                    hideProgress();
                }

                if (currentItem != null && currentItem.warningMessage != null && !currentItem.warningMessage.equals("")) {
                    showAlert(currentItem.warningMessage);
                }

                if (currentItem != null && currentItem.errorMessage == null) {
                    checkedFlag = handleSpecialOrder();
                    boolean notAvailable = false;
                    if (!tpParameters.getAllowedMarkets().contains(currentItem.marketType)) {
                        showAlert(ACCInfo.translate("O_STOCK_UNAVAILBLE"));
                        notAvailable = true;
                    }

                    if (getRestriction() != null) {
                        if (AccountStyle.isRestricted(currentItem.marketType + currentItem.stockType)) {
                            showAlert(ACCInfo.translate("O_STOCK_UNAVAILBLE"));
                            notAvailable = true;
                        }
                    }

                    // Breaking here skips the loan flag, the warning-stock lookup and the
                    // accountNo update, and goes straight to the final hideProgress.
                    if (notAvailable) {
                        break;
                    }

                    this.hasLoan = isType3();
                    messageHandler3.sendEmptyMessage(2);

                    // The quote is requested only when the special-order check did not already
                    // take over, and only for the loan or ticket pay type.
                    if (!checkedFlag && (payTypeGroup.getCheckedRadioButtonId() == ViewIds.RB_PayLoan || payTypeGroup.getCheckedRadioButtonId() == ViewIds.RB_PayTicket)) {
                        requestQuote2();
                    }

                    hideProgress();
                }

                // Message 12 is sent for a loan stock or when a stock message is due. A quote
                // refresh happens only when the stock has no loan.
                if (this.hasLoan && !checkedFlag) {
                    this.messageHandler3.sendEmptyMessage(12);
                } else if (!checkedFlag && shouldShowStockMsg()) {
                    this.messageHandler3.sendEmptyMessage(12);
                } else if (!this.hasLoan) {
                    onQuoteRefresh();
                }

                if (currentItem != null && TPParameters.getInstance().getWarningStocks() != null && TPParameters.getInstance().getWarningStocks().containsKey(currentItem.marketType)) {
                    isWarnStock = true;
                } else {
                    isWarnStock = false;
                }

                if (currentItem != null && paramProperties.containsKey("GET_STOCK_WARNING") && paramProperties.getProperty("GET_STOCK_WARNING").equals("Y")) {
                    UserInfo userGroup1 = userGroup.getUserInfo();
                    String telegram = TelegramBuilder2.buildStockWarningQuery(userGroup1, currentItem.code, GlobalConfig.getAppCode(),
                            DeviceInfo.deviceId, PropertyLoader.getVersion(), StockOrderPage.this.brokerId);

                    PublishTelegram.getInstance().send("p", "TP_SERVER", accInfo.loadStyleSheet(),
                            telegram, this);
                }

                this.changeClicked = false;
                if (currentItem != null && currentItem.code != null) {
                    // accountNo takes the stock code, or stays empty when no item is loaded.
                    accountNo = currentItem.code;
                } else {
                    accountNo = "";
                }
                break;
            }
            case "WARN": {
                // The check code is compared only when both the reply and the stored value are
                // non-empty. On a mismatch the stored code is cleared and message 15 is sent. The
                // early return skips the final hideProgress, so it is called here.
                if (!TextUtils.isEmpty(TPData.checkCode) && !TextUtils.isEmpty(ServerCHKCODE) && !TPData.checkCode.equals(ServerCHKCODE)) {
                    ServerCHKCODE = "";
                    hideProgress();
                    resetConfirmState();
                    messageHandler3.sendEmptyMessage(15);
                    return;
                }
                this.extraParams = (Hashtable<String, String>) TPData.tp;
                messageHandler3.sendEmptyMessage(14);
            }
                break;
            case "W3007": {
                if (!TextUtils.isEmpty(TPData.checkCode) && !TextUtils.isEmpty(ServerCHKCODE) && !TPData.checkCode.equals(ServerCHKCODE)) {
                    ServerCHKCODE = "";
                    this.isBlocked = false;
                    hideProgress();
                    resetConfirmState();
                    messageHandler3.sendEmptyMessage(15);
                    return;
                }
                this.isBlocked = false;
                alertEnabled = !TextUtils.isEmpty((CharSequence) ((Hashtable) TPData.tp).get("ALERT"));

                // In confirm mode 3 with the box checked, the reply goes to the alternate table
                // and message 8. Otherwise it goes to allocationHtml.
                if (tpParameters.getConfirmMode() == 3 && isCheckBoxChecked()) {
                    allocationHtmlAlt = (Hashtable<String, String>) TPData.tp;
                    messageHandler3.sendEmptyMessage(8);
                } else {
                    allocationHtml = (Hashtable<String, String>) TPData.tp;
                    if (isEstimateCost) {
                        if (!(allocationHtml.get("FINANCE") == null || allocationHtml.get("FINANCE").equals("")))
                            Double.parseDouble(allocationHtml.get("FINANCE"));

                        if (!(allocationHtml.get("BEARISH") == null || allocationHtml.get("BEARISH").equals("")))
                            Double.parseDouble(allocationHtml.get("BEARISH"));

                        if (allocationHtml.get("STOP_FINANCE") != null)
                            allocationHtml.get("STOP_FINANCE").contains("Y");

                        if (allocationHtml.get("STOP_BEARISH") != null)
                            allocationHtml.get("STOP_BEARISH").contains("Y");

                        if (allocationHtml.get("SIMPLE") != null)
                            allocationHtml.get("SIMPLE").contains("查無資券");
                    }

                    // The retry flag is one-shot. It turns this reply into message 4 and is reset,
                    // so later replies send message 1.
                    if (isRetryPending) {
                        isRetryPending = false;
                        messageHandler3.sendEmptyMessage(4);
                    } else {
                        messageHandler3.sendEmptyMessage(1);
                    }
                }
            }
                break;
            case "W1000": {
                if (TPData.tp != null) {
                    Message msg = new Message();
                    msg.obj = TPData.tp;
                    msg.what = 17;
                    messageHandler3.sendMessage(msg);
                }
            }
                break;
            case "W1001":
            case "W1101": {
                AccountsObject orderResult = (AccountsObject) TPData.tp;

                // Precedence is result data, then the code list, then a message, then an empty
                // result. Every branch except the code-list one also dispatches a follow-up query.
                if (orderResult.getResultData() != null) {
                    if (Properties.getInstance().useResultHandler) {
                        messageHandler3.sendMessage(messageHandler3.obtainMessage(5, orderResult.getResultData()));
                    } else {
                        showOrderResult(orderResult, true);
                        dispatchQuery();
                    }
                } else if (orderResult.getCodes() != null) {
                    codeList = orderResult.getCodes();
                    messageHandler3.sendMessage(messageHandler3.obtainMessage(3, orderResult));
                } else if (!TextUtils.isEmpty(orderResult.getMessage())) {
                    messageHandler3.sendMessage(messageHandler3.obtainMessage(16, orderResult.getMessage()));
                    dispatchQuery();
                } else {
                    showOrderResult(orderResult, false);
                    dispatchQuery();
                }

                // Every order reply reinstalls the focus listener and turns off the limit check,
                // whichever branch ran.
                this.stockInput.setOnFocusChangeListener(this.focusListener);
                this.enableLimitCheck = false;
            }
                break;
            case "W4001": {
                if (!TextUtils.isEmpty(TPData.checkCode) && !TextUtils.isEmpty(ServerCHKCODE) && !TPData.checkCode.equals(ServerCHKCODE)) {
                    ServerCHKCODE = "";
                    hideProgress();
                    resetConfirmState();
                    messageHandler3.sendEmptyMessage(15);
                    return;
                }
                this.extraParams = (Hashtable<String, String>) TPData.tp;
                messageHandler3.sendEmptyMessage(10);
            }
                break;
            default:
                System.out.print("so Trade TPData.funcID : " + TPData.funcID);
        }
        hideProgress();
    }

	protected void refreshOrderForm() {
		if (this.currentItem != null) {
			refreshItemView();
			final String code = currentItem.stockSubType;
			if (code.toUpperCase().equals("GD")) {
				// 此為黃金商品
				final String goldUnit = "1單位=" + Integer.parseInt(currentItem.lotSize) / 10 + "台兩";
				unitLabel.setText(goldUnit);
				final String r0 = "(" + currentItem.lotSize + "台錢)";
				limitLabel.setText(r0);
			} else {
				// 此為一般商品
				unitLabel.setText("1單位");
				String tempStr = currentItem.lotSize + "股";
				limitLabel.setText(tempStr);
			}
			final String type = currentItem.marketType;
			// Type "06" uses seek bar mode 1. With checkedFlag, price fetch is disabled and share
			// mode is turned off.
			if (type != null && type.equals("06")) {
				bidIcon.setVisibility(View.INVISIBLE);
				initSeekBar(1);
				if (checkedFlag && currentItem.marketType.equals("06")) {
					priceFetchButton.setEnabled(false);
					priceFetchButton.setClickable(false);
					setShareMode(false);
					setupSectionSpinner();
					if (currentItem.stockSubType.toUpperCase().equals("GD")) {//黃金商品
						pageView.findViewById(ViewIds.RB_Share)
								.setVisibility(View.GONE);
					} else {
						pageView.findViewById(ViewIds.RB_Share)
								.setVisibility(View.VISIBLE);
					}
				} else {
					setShareMode(true);

					pageView.findViewById(ViewIds.RB_PayLoan)
							.setEnabled(false);
					pageView.findViewById(ViewIds.RB_PayTicket)
							.setEnabled(false);
					pageView.findViewById(ViewIds.RB_After)
							.setEnabled(false);
					// 黃金商品 cannot pick share in this mode.
					if (currentItem.stockSubType.toUpperCase().equals("GD")) {
						pageView.findViewById(ViewIds.RB_Share)
								.setEnabled(false);
					}
				}
			} else {
				initSeekBar(0);
				if (checkedFlag)
				{
					bidIcon.setVisibility(View.INVISIBLE);
				} else if (!shouldShowStockMsg() && StockOrderPage.isStatusIconEnabled()) {

					if (getTradeTypeIndex() != 0) {
						bidIcon.setVisibility(View.INVISIBLE);
					} else {
						bidIcon.setVisibility(View.VISIBLE);
					}

				} else {
					bidIcon.setVisibility(View.INVISIBLE);
				}

				setShareMode(true);
				pageView.findViewById(ViewIds.RB_After)
						.setEnabled(true);
				pageView.findViewById(ViewIds.RB_PayLoan)
						.setEnabled(true);
				pageView.findViewById(ViewIds.RB_PayTicket)
						.setEnabled(true);
				pageView.findViewById(ViewIds.RB_Share)
						.setEnabled(true);
			}
			// When RB_After is selected, the price is fixed to "定價" with tag "#3" and cannot be
			// edited. Every other type gets a numeric price tagged "M1".
			if (((RadioGroup) pageView.findViewById(ViewIds.SO_SRG_TYPE))
					.getCheckedRadioButtonId() != ViewIds.RB_After) {
				priceInput.setText(PriceFormatUtils.format(currentItem.marketType,
						currentItem.lastPrice));
				// This policy price replaces the one set just above, so the policy wins over
				// stkItem.v.
				if (secureMode && passwordPolicy.hasSetting(1)) {
					if (currentItem != null) {
						final String price = OptionQuote.getDefaultPrice(currentItem.lastPrice, currentItem.orderBuyPrice,
								currentItem.orderSellPrice, currentItem.orderRefPrice, passwordPolicy);
						priceInput.setText(PriceFormatUtils.format(currentItem.marketType,
								price));
					} else {
						priceInput.setText("");
					}
				} else {
					// Fallback order is v, then y. Empty and "0" are both skipped, and if neither
					// is usable the price field is left blank.
					String price = "";
					if (currentItem.lastPrice != null && !currentItem.lastPrice.equals("")
							&& !currentItem.lastPrice.equals("0")) {
						price = currentItem.lastPrice;
					} else if (currentItem.orderRefPrice != null
							&& !currentItem.orderRefPrice.equals("")
							&& !currentItem.orderRefPrice.equals("0")) {
						price = currentItem.orderRefPrice;
					}
					priceInput
							.setText(PriceFormatUtils.format(currentItem.marketType, price));
				}
				priceInput.setTag("M1");
				priceInput.setTextColor(Color.WHITE);
				onPriceChanged();
				priceInput.removeTextChangedListener(amountWatcher);
				priceInput.addTextChangedListener(amountWatcher);
				if (currentItem.marketType != null && !currentItem.marketType.equals("06") ) {
					priceFetchButton.setEnabled(true);
					priceFetchButton.setClickable(true);
				}
			} else {
				priceSeekBar.reset();
				priceInput.setText("定價");
				priceInput.setTextColor(Color.WHITE);
				priceInput.setTag("#3");
				priceInput.setEnabled(false);
				priceFetchButton.setEnabled(false);
				priceSeekBar.setEnable(false);
			}
			updateMarketLabel();

			refreshBestFive();
			if (checkedFlag
					&& ((RadioGroup) pageView.findViewById(ViewIds.SO_SRG_TYPE))
							.getCheckedRadioButtonId() == ViewIds.RB_After) {
				final String id = currentItem.code;
				resetConfirmState();
				stockInput.setText(id);
				stockInput.clearFocus();
			}
			onPageHidden();

			// When the trade type index is not 0, a stock that is not trading forces price type 1.
			// Otherwise price types are enabled only for share or after orders.
			if(getTradeTypeIndex() != 0 && priceFetchButton != null) {
				if(isNoTradingStock()) {
					priceFetchButton.setEnabled(true);
					if(pageView != null) {
						if(pageView.findViewById(ViewIds.s_rb_price_type1) != null) {
							((RadioButton)(pageView.findViewById(ViewIds.s_rb_price_type1))).setChecked(true);
						}
					}
					setPriceTypeEnabled(true);
				}else {
					priceFetchButton.setEnabled(true);
					if(((android.widget.RadioButton)pageView.findViewById(ViewIds.RB_Share)).isChecked() || ((android.widget.RadioButton)pageView.findViewById(ViewIds.RB_After)).isChecked()) {
						setPriceTypeEnabled(true);
					}else {
						setPriceTypeEnabled(false);
					}
				}

			}
		}
	}

	protected void selectPayType() {
		if (secureMode && passwordPolicy.hasSetting(6)) {
			// Pay types "1", "2" and "3" map to all, loan and ticket. Any other value leaves the
			// current selection as it is.
			if (passwordPolicy.getPayType().equals("1")) {
				((RadioButton) pageView.findViewById(ViewIds.RB_PayAll))
						.setChecked(true);
			} else if (passwordPolicy.getPayType().equals("2")) {
				((RadioButton) pageView.findViewById(ViewIds.RB_PayLoan))
						.setChecked(true);
			} else if (passwordPolicy.getPayType().equals("3")) {
				((RadioButton) pageView.findViewById(ViewIds.RB_PayTicket))
						.setChecked(true);
			}
		} else {
			((RadioButton) pageView.findViewById(ViewIds.RB_PayAll))
					.setChecked(true);
		}
	}

	@Override
	public void onPriceUp() {
		if (currentItem == null)
			return;
		final String oldPrice = priceInput.getText().toString();
		if (TextUtils.isEmpty(oldPrice))
			return;


		// When z is "0" the price is pinned to 0 and no tick step is taken.
		if (currentItem.orderUpPrice.equals("0")) {
			priceInput.setText("0");
			return;
		}

		if (isPriceValid()) {
			priceMode = 1;
			priceInput.setText(adjustPrice2(oldPrice, true));
			priceInput.setTextColor(Color.WHITE);
			priceInput.setTag("M1");
			onPriceChanged();
		}

	}

	protected void updateDealPriceHint(View includeLayout, TradeInfo tradeInfo, STKItem stkItem) {
		if (!TextUtils.isEmpty(stkItem.lastPrice) && !stkItem.lastPrice.equals("--")
				&& !stkItem.lastPrice.equals("0")) {
			final String type = tradeInfo.getPriceTag();

			String priceTag = type;

			// Same tag rules as checkPriceDeviation: "#3", "#5" and "M" skip the hint, and other
			// special tags are mapped first.
			if (isSpecialPriceTag(priceTag)) {
				if (priceTag.equals("#3") || priceTag.equals("#5")
						|| priceTag.equals("M")) {
					return;
				}
				priceTag = mapPriceTag(priceTag);
			}
			// 拿到畫面時成交價
			final String dealPrice = stkItem.lastPrice;
			try {
				// The deviation is |stkItem.lastPrice − order price| / stkItem.lastPrice, divided to two decimals
				// and then multiplied by 100 and cut down to a whole percent. For example, 50
				// against 52 gives 2, 2/50 = 0.04 and 4 %, so the hint shows; 50 against 51 gives
				// 2 % and stays hidden.
				final String dealPer100 = String.valueOf(Math.abs(Float
						.parseFloat(NumberUtils
								.subtract(dealPrice, priceTag))));
				final String dealPer100Percentage = NumberUtils.divide(dealPer100, dealPrice, 2);
				final BigDecimal dealPer100PercentageFloat = NumberUtils
						.multiply(new BigDecimal(dealPer100Percentage), new BigDecimal(
								"100"), 0, RoundingMode.DOWN);
				if (dealPer100PercentageFloat.floatValue() > 2.0f) {
					includeLayout.findViewById(ViewIds.line1).setVisibility(
							View.VISIBLE);
					((TextView) includeLayout
							.findViewById(ViewIds.deal_price)).setVisibility(View.VISIBLE);
					((TextView) includeLayout.findViewById(ViewIds.deal_price)).setText("現價：" + stkItem.lastPrice);
				} else {
					includeLayout.findViewById(ViewIds.line1).setVisibility(
							View.GONE);
					((TextView) includeLayout
							.findViewById(ViewIds.deal_price)).setVisibility(View.GONE);
				}
			} catch (Exception e) {
				e.printStackTrace();
				includeLayout.findViewById(ViewIds.line1).setVisibility(View.GONE);
				((TextView) includeLayout
						.findViewById(ViewIds.deal_price)).setVisibility(View.GONE);
			}

		} else {
			((TextView) includeLayout.findViewById(ViewIds.deal_price)).setText(ACCInfo.translate("NEED_CHECK_INTRUST_PRICE"));
		}
	}

	protected void resetVolumeInput() {
		if (secureMode && passwordPolicy.hasSetting(8)) {
			quantityInput.setText(passwordPolicy.getDefaultVolume());
		} else {
			quantityInput.setText("1");
		}
		// The caret is moved to the end so typing appends to the default volume.
		quantityInput.setSelection(quantityInput.getText().length());
	}

	// 商品代號符合輸入規則時觸發查詢按鈕
	protected void validateStockInput() {
		final String input = stockInput.getText().toString();
		if (!TextUtils.isEmpty(input) && input.length() >= 1) {
			// The rule check uses the trimmed text, so surrounding spaces do not fail it. Invalid
			// input is marked in error color and no query is sent.
			if (!((IFunction) activity).matchesInputRule(stockInput.getText().toString().trim(),
					configProperties.getProperty("KEY_IN_RULE4"),
					configProperties.getProperty("INPUT_RULE4"))) {
				stockInput.setTextColor(ColorUtil.getColor(ThemeColors.errorText));
				errorLayout.setVisibility(View.VISIBLE);
				return;
			}
			// Valid input triggers the query through the ask icon's click handler.
			askIcon.performClick();
		}
	}

	@Override
	public void onTimeout() {
		resetRequestState();
		// isBlocked is cleared so a new query can be made after the timeout.
		isBlocked = false;
		hideProgress();
		showMessage("伺服器回應逾時,請重新確認您設定的股票。");
	}

	@Override
	public void onPriceDown() {
		if (currentItem == null)
			return;
		final String oldPrice = priceInput.getText().toString();
		if (TextUtils.isEmpty(oldPrice)) {
			return;
		}

		// When A is "0" the price is pinned to 0 and no tick step is taken, matching onPriceUp.
		if (currentItem.orderDownPrice.equals("0")) {
			priceInput.setText("0");
			return;
		}
		if (isPriceValid()) {
			priceMode = 2;
			priceInput.setText(adjustPrice2(oldPrice, false));
			priceInput.setTextColor(Color.WHITE);
			priceInput.setTag("M1");
			onPriceChanged();
		}

	}

	protected void checkPriceDeviation(View includeLayout, TradeInfo tradeInfo,
			STKItem stkItem) {
		// 若現價為空值時
		if (TextUtils.isEmpty(stkItem.lastPrice) || stkItem.lastPrice.equals("--")
				|| stkItem.lastPrice.equals("0")) {
			includeLayout.findViewById(ViewIds.line1).setVisibility(
					View.VISIBLE);
			((TextView) includeLayout.findViewById(ViewIds.deal_price))
					.setVisibility(View.VISIBLE);

			((TextView) includeLayout.findViewById(ViewIds.deal_price))
					.setText(ACCInfo
							.translate("NEED_CHECK_INTRUST_PRICE"));
		}

		final String type = tradeInfo.getPriceTag();

		String priceTag = type;

		// Tags "#3", "#5" and "M" carry no numeric price to compare, so no deviation is shown.
		// Other special tags must be mapped to a number before the subtraction.
		if (isSpecialPriceTag(priceTag)) {
			if (priceTag.equals("#3") || priceTag.equals("#5")
					|| priceTag.equals("M")) {
				return;
			}
			priceTag = mapPriceTag(priceTag);
		}
		// 拿到畫面時成交價
		final String dealPrice = stkItem.lastPrice;
		try {
			// Any parse or arithmetic failure, such as a tag that is still not numeric or a
			// stkItem.lastPrice of "0" reaching the division, hides the alert instead of throwing.
			final String dealPer100 = String.valueOf(Math.abs(Float
					.parseFloat(NumberUtils
							.subtract(dealPrice, priceTag))));

			final String dealPer100Percentage = NumberUtils.divide(dealPer100, dealPrice, 2);
			final BigDecimal dealPer100PercentageFloat = NumberUtils
					.multiply(new BigDecimal(dealPer100Percentage), new BigDecimal(
							"100"), 0, RoundingMode.DOWN);
			// The percent is a whole number, so "> 2" means 3 % or more. The same rule as
			// updateDealPriceHint is applied here, but this shows the three_percent_alert text.
			if (dealPer100PercentageFloat.floatValue() > 2.0f) {
				includeLayout.findViewById(ViewIds.line1).setVisibility(
						View.VISIBLE);
				((TextView) includeLayout.findViewById(ViewIds.three_percent_alert))
						.setVisibility(View.VISIBLE);
				includeLayout.findViewById(ViewIds.line1).setVisibility(
						View.VISIBLE);
				// The shown figure is capped at 99, so a far-off price reads as 99 % rather than
				// its real size.
				if (dealPer100PercentageFloat.floatValue() > 99.0f) {
					((TextView) includeLayout.findViewById(ViewIds.three_percent_alert))
							.setText(StockOrderPage.formatMessage("ORDER_PRICE_OUT_OF_RANGE", "99"));
				} else {
					((TextView) includeLayout.findViewById(ViewIds.three_percent_alert))
							.setText(StockOrderPage.formatMessage("ORDER_PRICE_OUT_OF_RANGE",
									dealPer100PercentageFloat.toPlainString()));
				}
			} else {
				includeLayout.findViewById(ViewIds.line1).setVisibility(
						View.GONE);
				((TextView) includeLayout.findViewById(ViewIds.three_percent_alert))
						.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
			includeLayout.findViewById(ViewIds.line1).setVisibility(
					View.GONE);
			((TextView) includeLayout.findViewById(ViewIds.three_percent_alert))
					.setVisibility(View.GONE);
		}
	}

	public void setupBestFiveView() {
		bestFiveView = ((BestFiveOrderView) this.pageView
				.findViewById(ViewIds.BestFive));
		bestFiveView.setStageMode(3);
		bestFiveView.setIsOrderPage(true);
		bestFiveView.setVisibility(View.VISIBLE);
		bestFiveView.setTextSize(ViewUtil.scaleSize(activity, 20));
		bestFiveView.setTopTextSize(ViewUtil.scaleSize(activity, 18));
		bestFiveView.setTopHeight(ViewUtil.scaleSize(activity, 20));
		bestFiveView.invalidate();
		bestFiveView.setOnBuySellClick(new BestFiveOrderView.OnBuySellClickListener() {

			@Override
			public void onBidPriceClick(STKItem item, int status, String price) {
				if (price == null || price.equals("") || price.equals("--")) {
					return;
				}
				// Without checkedFlag, a best-five click is ignored when RB_After is absent or
				// selected, because that type uses the fixed price.
				if (!checkedFlag) {
					if (pageView.findViewById(ViewIds.RB_After) == null
							|| ((RadioButton) pageView
									.findViewById(ViewIds.RB_After))
									.isChecked()) {
						return;
					}
				}
				if (secureMode && passwordPolicy.hasSetting(2)) {
					// With this policy, mode 2 makes a bid click select buy and mode 3 makes it
					// select sell. Any other mode leaves the side unchanged.
					if (passwordPolicy.getBestFiveMode() == 2) {
						((RadioButton) pageView
								.findViewById(ViewIds.s_rb_buy)).setChecked(true);

						pageView.setBackgroundColor(activity.getResources()
								.getColor(BACKGROUND_BUY));
					} else if (passwordPolicy.getBestFiveMode() == 3) {
						((RadioButton) pageView
								.findViewById(ViewIds.s_rb_sell)).setChecked(true);

						pageView.setBackgroundColor(activity.getResources()
								.getColor(BACKGROUND_SELL));
					}
				}
				priceInput.setText(price);
				priceInput.setTag("M1");
				priceInput.setTextColor(Color.WHITE);
				// A clicked price cannot stay under RB_After, which only allows the fixed price,
				// so the type switches to normal unless the order type is blocked.
				if(!isBlockedOrderType() && ((RadioButton) pageView
								.findViewById(ViewIds.RB_After))
								.isChecked()){
				((RadioButton) pageView
								.findViewById(ViewIds.RB_Normal))
								.setChecked(true);
				}
				if (isEtfPriceLimit()) {
					isFirstEtfLimit = false;
				}
				priceInput.setSelection(priceInput.getText().length());
			}

			@Override
			public void onAskPriceClick(STKItem item, int status, String price) {
				if (price == null || price.equals("") || price.equals("--")) {
					return;
				}
				if (!checkedFlag) {
					if (pageView.findViewById(ViewIds.RB_After) == null
							|| ((RadioButton) pageView
									.findViewById(ViewIds.RB_After))
									.isChecked()) {
						return;
					}
				}
				if (secureMode && passwordPolicy.hasSetting(2)) {
					// This mirrors the bid click with the sides swapped: mode 2 selects sell and
					// mode 3 selects buy.
					if (passwordPolicy.getBestFiveMode() == 2) {
						((RadioButton) pageView
								.findViewById(ViewIds.s_rb_sell)).setChecked(true);

						pageView.setBackgroundColor(activity.getResources()
								.getColor(BACKGROUND_SELL));
					} else if (passwordPolicy.getBestFiveMode() == 3) {
						((RadioButton) pageView
								.findViewById(ViewIds.s_rb_buy)).setChecked(true);

						pageView.setBackgroundColor(activity.getResources()
								.getColor(BACKGROUND_BUY));
					}
				}
				priceInput.setText(price);
				priceInput.setTag("M1");
				priceInput.setTextColor(Color.WHITE);
				if(!isBlockedOrderType() && ((RadioButton) pageView
								.findViewById(ViewIds.RB_After))
								.isChecked()){
				((RadioButton) pageView
								.findViewById(ViewIds.RB_Normal))
								.setChecked(true);
				}
				if (isEtfPriceLimit()) {
					isFirstEtfLimit = false;
				}
				priceInput.setSelection(priceInput.getText().length());
			}
		});
	}

	@Override
	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
		super.handleActivityResult(requestCode, resultCode, data);
		changeClicked = false;
		// changeClicked is cleared on every result, but soData is replaced only for request 100
		// when data came back.
		if (requestCode == 100 && data != null) {
			soData = data.getStringArrayExtra("sodata");
		}
	}

	@Override
	public void onVolumeUp() {
		this.quantityInput = (EditText) pageView.findViewById(ViewIds.ET_VOL);
		if (quantityInput.getText() != null) {
			if (quantityInput.getText().toString().trim().equals("")) {
				quantityInput.setText("1");
			} else {
				int volume = Integer.parseInt(quantityInput.getText()
						.toString());
				// A blank or non-positive volume resets to 1 instead of stepping.
				if ((volume) < 1) {
					quantityInput.setText("1");
				} else {
					this.quantityInput
							.setText(String.valueOf(volume + 1));
				}
			}
		}

	}

	protected void showStockStatus() {
		showStockStatusDialog(false);
	}

	@Override
	public void onVolumeDown() {
		quantityInput = (EditText) pageView.findViewById(ViewIds.ET_VOL);
		if (quantityInput.getText() != null) {
			if (quantityInput.getText().toString().trim().equals("")) {
				quantityInput.setText("1");
			} else {
				int volume = Integer.parseInt(quantityInput.getText()
						.toString());
				// Volume never goes below 1.
				if ((volume) <= 1) {
					quantityInput.setText("1");
				} else {
					quantityInput
							.setText(String.valueOf(volume - 1));
				}
			}
		}


	}

	protected void showStockStatusDialog(boolean showStored) {
		String loanStyle = null;

		// Only the first matching branch shows loan text: a stock message first, then hasLoan,
		// then the checked pay type. A "loanStyle" entry overrides the SIMPLE style.
		if (!showStored) {
			if (allocationHtml != null) {
				loanStyle = allocationHtml.get("SIMPLE");
				// The alert dialog is shown in addition to the loan text, not instead of it.
				if (alertEnabled) {
					final String alertStr = allocationHtml.get("ALERT");
					final WebView view = new DratetoWebView(activity);
					view.loadDataWithBaseURL("about:blank", wrapHtml(
							loadStyleSheet(), alertStr), "text/html", "utf-8",
							null);
					new AlertDialog.Builder(activity).setTitle("個股狀態提示")
							.setView(view).setPositiveButton("確定", null).show();
				}
				if(shouldShowStockMsg()) {
					showLoanInfo(allocationHtml, false, loanStyle);
				} else if (hasLoan) {

					showLoanInfo(allocationHtml, false, loanStyle);
				} else if (((RadioButton) pageView
						.findViewById(ViewIds.RB_PayAll)).isChecked()
						&& allocationHtml.containsKey("STOCK_MSG")) {

					if(allocationHtml.containsKey("loanStyle"))
						loanStyle = allocationHtml.get("loanStyle");
					else
						loanStyle = allocationHtml.get("STOCK_MSG");

					showLoanInfo(allocationHtml, false, loanStyle);
				} else if (((RadioButton) pageView
						.findViewById(ViewIds.RB_PayLoan)).isChecked()) {

					if(allocationHtml.containsKey("loanStyle"))
						loanStyle = allocationHtml.get("loanStyle");

					showLoanInfo(allocationHtml, false, loanStyle);
				} else if (((RadioButton) pageView
						.findViewById(ViewIds.RB_PayTicket)).isChecked()) {

					if(allocationHtml.containsKey("loanStyle"))
						loanStyle = allocationHtml.get("loanStyle");

					showLoanInfo(allocationHtml, false, loanStyle);
				} else {
					setLoanText(null);
				}
			} else {
				setLoanText(null);
			}
		} else {
			if (allocationHtmlAlt == null) {
				setLoanText(null);
			} else
			{
				// The stored table is shown only in trade mode 3 with the checkbox ticked.
				// Otherwise the loan text is cleared.
				if ((tpParameters.getTradeMode() == 3)
						&& isCheckBoxChecked()) {
					showLoanInfo(allocationHtmlAlt, true, null);
				}else{
					setLoanText(null);
				}
			}
		}
		// Quote and amount are refreshed on every path, including when the loan text was cleared.
		pageView.findViewById(ViewIds.TV_Loan).postInvalidate();
		onQuoteRefresh();
		onAmountChanged();
	}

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

        orderSettings = OrderSetup.getInstance();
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

    protected OrderSetup sgoSetup = OrderSetup.getInstance();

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
                    ? NumberUtils.divide(quantity, currentItem.unit, 4) : quantity);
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

    protected String extraText;

    /**
     * 確認鍵點擊事件
     */
    @Override
    @SuppressLint("InflateParams")
    public void onConfirmClick() {
        // 沒有商品代號, 不執行交易
        if (currentItem == null) {
            showAlert("請輸入股票代碼");
            return;
        }
        // 正在交易, 不執行交易
        if (submitting) {
            showAlert(ACCInfo.translate("ORDER_PROCESSING_MESSAGE"));
            return;
        }
        // The flag is raised before any check, so every early return below must clear it.
        // Otherwise later taps only get the processing message.
        submitting = true;
        if (!verifyCaCode()) {
            submitting = false;
            return;
        }
        // 檢查下單資料正確性
        if (!validateOrder(true)) {
            submitting = false;
            return;
        }
        tradeInfo = buildTradeInfo(pageView);
        // 確認訊息畫面
        headerView = LayoutInflater.from(activity).inflate(R.layout.accounts_check, null, false);
        // 依買賣別設定訊息背景顏色
        boolean isBuy = tradeInfo.getBuySell().trim().equals("B");
        if (isBuy)
            headerView.setBackgroundColor(TradeUtility.getBuyBackgroundColor());
        else
            headerView.setBackgroundColor(TradeUtility.getSellBackgroundColor());
        // 訊息字體顏色顯示黑色
        ((TextView) headerView.findViewById(R.id.TV_Data)).setTextColor(Color.BLACK);
        // For non-warning stocks TV_Data4 is hidden.
        if (isWarnStock)
            queryStockInfo();
        else
            headerView.findViewById(R.id.TV_Data4).setVisibility(View.GONE);
        // 數量限制檢查
        if (enableLimitCheck && !checkQuantityLimit(tradeInfo.getCheckValue())) {
            submitting = false;
            return;
        }
        // 確認訊息
        StringBuilder dataStr = new StringBuilder();
        // 商品
        String productName = tradeInfo.getProductName();
        // 商品屬性位元
        long newFeatureBit = 0L;
        // featureFlags is parsed as a decimal long. When empty it stays 0, so neither bit 128 nor
        // 0x400 is set.
        if (!TextUtils.isEmpty(currentItem.featureFlags))
            newFeatureBit = Long.parseLong(currentItem.featureFlags);

        if (currentItem != null && isMarkFlagEnabled() && ((newFeatureBit & 128) > 0)) {
            productName = tradeInfo.getProductName().concat(" ").concat(getMarkText());
        }
        // 判斷外幣商品
        boolean isValue_0x400 = false;
        // Foreign currency needs bit 0x400 and both a currency code and a name. Without them there
        // is no currency suffix and no buy notice.
        if (currentItem != null)
            isValue_0x400 = ((newFeatureBit & 0x400) > 0) && !TextUtils.isEmpty(currentItem.currencyCode) && !TextUtils.isEmpty(currentItem.currencyName);
        // 外幣商品顯示幣別
        String strValue = "";
        if (isValue_0x400)
            strValue = "(" + currentItem.currencyName + ")";
        showAccountInfo(headerView);
        dataStr.append("商品").append("：").append(productName).append('\n');
        dataStr.append("委託").append("：").append(tradeInfo.getOrderDescription()).append('\n');
        // 黃金
        if (currentItem.productType.toUpperCase().equals("GD")) {
            dataStr.append("數量").append("：").append(tradeInfo.getQuantity()).append("單位(1單位=10台錢)").append('\n');
            if (tradeInfo.getBuySell().trim().equals("B"))
                dataStr.append("買價").append("：").append(tradeInfo.getPriceText())
                        .append("(元/1台錢)").append('\n');
            else
                dataStr.append("賣價").append("：").append(tradeInfo.getPriceText())
                        .append("(元/1台錢)").append('\n');
        } else {
            // 顯示委託條件
            if (needsBalanceCheck()) {
                // The condition line is left out for odd-lot orders (RB_Share checked) or when
                // checkedFlag is set.
                if (getTradeTypeIndex() == 0 && !checkedFlag) {
                    if (!((RadioButton) pageView.findViewById(R.id.RB_Share)).isChecked())
                        dataStr.append("條件").append("：").append(tradeInfo.getTimeInForce()).append('\n');
                }
                dataStr.append("價格").append("：").append(tradeInfo.getPriceText())
                        .append(strValue).append('\n');
            } else {
                if (!((RadioButton) pageView.findViewById(R.id.RB_Share)).isChecked() && getTradeTypeIndex() == 0 && !checkedFlag) {
                    if (!isConfirmRequired()) {
                        dataStr.append("條件").append("：").append(tradeInfo.getTimeInForce()).append('\n');
                    } else {
                        String chTerms = "";
                        String terms = tradeInfo.getTimeInForce();
                        // Only ROD, IOC and FOK are expanded. Any other value leaves the condition
                        // text empty.
                        if (terms.equals("ROD")) chTerms = terms + "(當日有效單)";
                        else if (terms.equals("IOC")) chTerms = terms + "(立即成交否則取消)";
                        else if (terms.equals("FOK")) chTerms = terms + "(全部成交否則取消)";
                        dataStr.append("條件").append("：").append(chTerms).append('\n');
                    }
                }
                // 數量
                dataStr.append("數量").append("：").append(tradeInfo.getQuantity());
                if (isQuickOrder()) {
                    // 整股以「張」為單位，零股以「股」為單位
                    dataStr.append(tradeInfo.getOrderDescription().contains("零") ? "股" : "張");
                    dataStr.append(tradeInfo.getOrderDescription().contains("零") ? "" : "(1" + "張" + tradeInfo.getUnitShares() + "股)");
                    dataStr.append('\n');
                } else {
                    // 整股以「單位」為單位，零股以「股」為單位
                    dataStr.append(tradeInfo.getOrderDescription().contains("零") ? "股" : "單位");
                    dataStr.append(tradeInfo.getOrderDescription().contains("零") ? "" : "(1" + "單位" + tradeInfo.getUnitShares() + "股)");
                    dataStr.append('\n');
                }
                if (!needsBalanceCheck()) {
                    if (tradeInfo.getBuySell().trim().equals("B"))
                        dataStr.append("買價").append("：").append(tradeInfo.getPriceText())
                                .append(strValue);
                    else dataStr.append("賣價").append("：").append(tradeInfo.getPriceText())
                            .append(strValue);
                }
            }
        }
        if (isDealPriceHintEnabled()) updateDealPriceHint(headerView, tradeInfo, currentItem);
        if (isPriceDeviationCheckEnabled()) checkPriceDeviation(headerView, tradeInfo, currentItem);
        boolean showPrefer = false;
        // 盤中零股交易時段內的提示訊息
        if (!checkedFlag && ((RadioButton) pageView.findViewById(R.id.RB_Share)).isChecked() &&
                isInTradingWindow("0900", "1330"))
            showPrefer = true;
        showAfterOrderAlert(headerView, showPrefer);
        // 推薦券商
        if (isShowRecommendBroker() && checkedFlag) {
            dataStr.append('\n').append("推薦券商：").append(tradeInfo.getRecommendBroker());
        }
        // 盤中零股訊息以標示過的文字顯示
        if (((RadioButton) pageView.findViewById(R.id.RB_Share)).isChecked() && !checkedFlag)
            ((TextView) headerView.findViewById(R.id.TV_Data)).setText(highlightOrderSummary(dataStr.toString()));
        else
            ((TextView) headerView.findViewById(R.id.TV_Data)).setText(dataStr.toString());
        // 限制ETF是否限價
        boolean enableETFlimit = isEtfPriceLimit();
        // 市價
        boolean marketingPrice = (tradeInfo.getPrice().equals("#1") || tradeInfo.getPrice().equals("#3") || tradeInfo.getPrice().equals("#5") || tradeInfo.getPrice().equals("#9"));
        // 權證
        boolean isValue_0x100000_group3 = AppUtils.isWarrant(currentItem.code);
        if (enableETFlimit) {
            headerView.findViewById(R.id.TV_Data2).setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(currentItem.referencePrice)) {
                if (isBuy) {
                    // A buy warns when the price exceeds reference × 1.3. For example, reference
                    // 10 and price 13.5 exceed 13, so the rate (13.5 − 10) / 10 = 0.35 shows as
                    // "35.00%".
                    if (Double.valueOf(currentItem.referencePrice) * 1.3 < Double.valueOf(translatePriceTag(tradeInfo.getPrice()))) {
                        TextView dataTV2 = (TextView) headerView.findViewById(R.id.TV_Data2);
                        dataTV2.setTextColor(Color.RED);
                        String message = ACCInfo.translate("CAP_FIRST5_ETF_LIMIT_COMFIRM_MSG1");
                        String warnMsg = message;
                        if (isNoTradingStock()) {
                            warnMsg = ACCInfo.translate("CAP_FIRST5_ETF_LIMIT_COMFIRM_MSG2");
                        }
                        // 市價代號轉為價格
                        String price = tradeInfo.getPrice().startsWith("#") ? translatePriceTag(tradeInfo.getPrice()) : tradeInfo.getPrice();
                        String upperRate = NumberUtils.divide(OptionQuote.calculate("-", price, currentItem.referencePrice), currentItem.referencePrice, 4);
                        NumberFormat nFUpp = NumberFormat.getPercentInstance();
                        nFUpp.setMinimumFractionDigits(2);
                        // 轉百分比字串 (無結果時以0計算)
                        double upp = Double.parseDouble(
                                TextUtils.isEmpty(upperRate) ? "0" : upperRate);
                        // [0] becomes the reference price and [1] the formatted percentage.
                        dataTV2.setText(warnMsg.replace("[0]", currentItem.referencePrice).replace("[1]", nFUpp.format(upp)));
                    }
                } else {
                    // A sell warns when the price is below reference × 0.7. For example, reference
                    // 10 and price 6.5 fall below 7, so the rate (10 − 6.5) / 10 = 0.35 shows as
                    // "35.00%".
                    if (Double.valueOf(currentItem.referencePrice) * 0.7 > Double.valueOf(translatePriceTag(tradeInfo.getPrice()))) {
                        TextView dataTV2 = (TextView) headerView.findViewById(R.id.TV_Data2);
                        dataTV2.setTextColor(Color.RED);
                        String message = ACCInfo.translate("CAP_FIRST5_ETF_LIMIT_COMFIRM_MSG1");
                        String warnMsg = message;
                        if (isNoTradingStock()) {
                            warnMsg = ACCInfo.translate("CAP_FIRST5_ETF_LIMIT_COMFIRM_MSG2");
                        }
                        // 市價代號轉為價格
                        String price = tradeInfo.getPrice().startsWith("#") ? translatePriceTag(tradeInfo.getPrice()) : tradeInfo.getPrice();
                        String lowRate = NumberUtils.divide(OptionQuote.calculate("-", currentItem.referencePrice, price), currentItem.referencePrice, 4);
                        NumberFormat nFDown = NumberFormat.getPercentInstance();
                        nFDown.setMinimumFractionDigits(2);
                        // 轉百分比字串 (無結果時以0計算)
                        double low = Double.parseDouble(
                                TextUtils.isEmpty(lowRate) ? "0" : lowRate);
                        dataTV2.setText(warnMsg.replace("[0]", currentItem.referencePrice).replace("[1]", nFDown.format(low)));
                    }
                }
            }
            if (isFirst_ETF_limit && isNoTradingStock()) {
                String nontradingAlert = ACCInfo.translate("CAP_FIRST5_ETF_LIMIT_COMFIRM_MSG3");
                TextView dataTV2 = (TextView) headerView.findViewById(R.id.TV_Data2);
                dataTV2.setTextColor(Color.RED);
                // The non-trading text replaces the line only for the CTY style sheet with
                // isFirstEtfLimit set. Otherwise TV_Data2 keeps the text set above.
                if (loadStyleSheet().toUpperCase().equals("CTY") && isFirstEtfLimit) {
                    dataTV2.setText(nontradingAlert.replace("[0]", etfName));
                }
            }
            // 權證與興櫃股票的提示
        } else if ((isNoTradingStock() || isValue_0x100000_group3) && !marketingPrice) {
            headerView.findViewById(R.id.TV_Data2).setVisibility(View.VISIBLE);
            StringBuilder sb = new StringBuilder();//要顯示的字串
            Properties properties = Properties.getInstance();
            // 權證委託價與參考價的差距提示
            if (isValue_0x100000_group3 && properties.warrantAlertEnabled) {
                // An empty reference price leaves this at 0.
                float referencepx = 0f;//參考價格
                if (!TextUtils.isEmpty(currentItem.referencePrice))
                    referencepx = Float.parseFloat(currentItem.referencePrice);
                float orderpx = Float.parseFloat(tradeInfo.getPrice());//委託價格
                // The gap is |order − reference| / reference, scaled by 100 and rounded up to 2
                // decimals. For example, reference 1.00 and order 1.15 give 15.0 with sign "+".
                // The sign stays empty when the two are equal.
                float pxDelta = NumberUtils.divideFloat(Math.abs(orderpx - referencepx), referencepx, 6);
                float percentage = NumberUtils.multiply(new BigDecimal(pxDelta), new BigDecimal(100), 2, RoundingMode.CEILING).floatValue();
                String sign = "";
                if (orderpx > referencepx) {
                    sign = "+";
                } else if (orderpx < referencepx) {
                    sign = "-";
                }

                String order_nonlimit_warrant_alert = formatMessageWithArgs("ORDER_NONLIMIT_WARRANT_ALERT", sign, String.valueOf(percentage));
                sb.append(order_nonlimit_warrant_alert).append("\r\n");
            }
            // 是否為興櫃股票
            boolean bEmergingStockLimitMsg = false;
            String emergingStockLimitMsg = ACCInfo.translate("EMERGING_STOCK_LIMIT");
            // A translation equal to its own key is treated as missing, and then no emerging-stock
            // text is added.
            if (!TextUtils.isEmpty(emergingStockLimitMsg) && !emergingStockLimitMsg.equals("EMERGING_STOCK_LIMIT"))
                bEmergingStockLimitMsg = currentItem.marketType.equals("06");
            if (bEmergingStockLimitMsg)
                sb.append(emergingStockLimitMsg);
            // 有提示訊息時才顯示
            if (sb.length() > 0) {
                TextView dataTV2 = (TextView) headerView.findViewById(R.id.TV_Data2);
                dataTV2.setTextColor(Color.RED);
                dataTV2.setText(sb.toString());
            }
        } else {
            headerView.findViewById(R.id.TV_Data2).setVisibility(View.GONE);
        }
        // 成本預估
        if (isShowCostEstimate()) {
            // 買入才顯示
            if (((RadioButton) pageView.findViewById(R.id.s_rb_buy)).isChecked() && !((RadioButton) pageView.findViewById(R.id.s_rb_sell)).isChecked()) {
                // 成本預估(不含費用)
                String strCostData = "成本預估(不含費用):" + calculateTotalAmount() + "元";
                ((TextView) headerView.findViewById(R.id.COST_PRICE)).setText(strCostData);
                headerView.findViewById(R.id.COST_PRICE).setVisibility(View.VISIBLE);
            } else {
                ((TextView) headerView.findViewById(R.id.COST_PRICE)).setText("");
                headerView.findViewById(R.id.COST_PRICE).setVisibility(View.GONE);
            }
        }
        // 外幣標的買入提示
        if (isBuy && isValue_0x400) {
            TextView tvData3 = (TextView) headerView.findViewById(R.id.TV_Data3);
            tvData3.setVisibility(View.VISIBLE);
            StringBuilder notice = new StringBuilder();
            // The dash line is exactly 20 characters, and the spans split at index 20. The dashes
            // stay black and the newline plus the notice turn red. Changing the dash count means
            // changing both span bounds.
            notice.append("--------------------").append('\n').append(formatMessage("ORDER_FOREIGNMONEY_NITICE", currentItem.currencyName));
            SpannableStringBuilder spannableRow = new SpannableStringBuilder(notice.toString());
            spannableRow.setSpan(new ForegroundColorSpan(Color.BLACK), 0, 20, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            spannableRow.setSpan(new ForegroundColorSpan(Color.RED), 20, notice.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            tvData3.setText(spannableRow);
        }
        showSellAlert();
        // 移除確認畫面中的 LinearLayout02
        LinearLayout Linearlayout02 = (LinearLayout) headerView.findViewById(R.id.LinearLayout02);
        ((ViewGroup) Linearlayout02.getParent()).removeView(Linearlayout02);
        if (!TextUtils.isEmpty(dayTradeFlag)) {
            ((TextView) headerView.findViewById(R.id.W1000)).setText(dayTradeFlag);
            headerView.findViewById(R.id.W1000).setVisibility(View.VISIBLE);
        } else headerView.findViewById(R.id.W1000).setVisibility(View.GONE);
        if (secureMode) {
            // A policy that is enabled and already verified skips every password prompt.
            if (passwordPolicy.isEnabled() && passwordPolicy.isVerified()) {
                showOrderConfirmDialog();
            } else if (!confirming) {
                confirming = true;
                PasswordPolicy policy = passwordPolicy;
                if (policy != null && policy.hasFlag(14))
                    requestPassword();
                else if (TPParameters.getInstance().getHiddenPasswordMode() == 1) {
                    // 有已儲存的交易密碼時直接使用
                    String strType = AppUtils.getUserKey("HideTradeDialog", userGroup.getCurrentUser().getId());
                    // A stored HideTradeDialog entry means the saved TWPD bytes are decoded and
                    // used as the trade password without asking.
                    if (DataStorage.read(activity, strType) != null) {
                        byte[] FileName = DataStorage.read(activity, AppUtils.getUserKey("TWPD",
                                userGroup.getCurrentUser().getId()));
                        tradeInfo.setTradePassword(CryptoUtil.decode(FileName));
                        onPasswordVerified();
                    } else {
                        showTpwdInputDialog();
                    }
                } else if (TPParameters.getInstance().getPasswordMode() != 0) {
                    // A remembered, non-empty password skips the dialog; otherwise the user is
                    // asked.
                    if (OptionQuote.isRememberPassword() && !userInfo.getTradePassword().equals(""))
                        onPasswordVerified();
                    else showTpwdDialog();
                } else onPasswordVerified();
            }
        } else showOrderConfirmDialog();
        // The price alert is shown once after a confirm, then the flag goes back to true.
        if (!autoRefresh2) {
            showAlert(formatMessage("ORDER_MASURE_PRICE_ALERT_MSG", "\n"));
            autoRefresh2 = true;
        }
    }

    /**
     * 控制是否顯示資訊按鈕, 點擊時顯示說明訊息
     *
     * @param show 顯示或是隱藏
     */
    protected void updateInfoButton(boolean show) {
        ImageView infoImage = (ImageView) pageView.findViewById(R.id.ib_info);
        if (show) {
            infoImage.setVisibility(View.VISIBLE);
        } else if (currentItem != null) {
            // 興櫃股票
            if (currentItem.marketType.equals("06"))
                infoImage.setVisibility(View.INVISIBLE);
            else
                infoImage.setVisibility(View.GONE);
        }
        // Each call replaces the previous click listener.
        infoImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String message = activity.getResources().getString(R.string.orcn_message_context);
                showAlert(message);
            }
        });
    }

    /**
     * 清空價格輸入框
     */
    protected void clearPriceInput() {
        ((EditText) pageView.findViewById(R.id.ET_Price)).setTextColor(Color.WHITE);
        ((EditText) pageView.findViewById(R.id.ET_Price)).setText("");
        pageView.findViewById(R.id.ET_Price).setEnabled(true);
        // The tag is cleared along with the text so that no earlier price tag remains.
        pageView.findViewById(R.id.ET_Price).setTag("");
    }

    /**
     * 顯示委託結果
     *
     * @param accObj     委託結果實體
     * @param checkState 是否顯示委託結果的訊息
     */
    protected void showOrderResult(AccountsObject accObj, boolean checkState) {
        // Post-result mode takes precedence, so checkState is ignored there.
        if (isPostResultMode())
            postAccountsResult(accObj);
        else if (checkState)
            showAlert(accObj.getMessage());
        else showAlert(ACCInfo.translate("O_DONE"));
    }

    /**
     * 取得委託確認畫面
     *
     * @return 委託確認畫面
     */
    protected View getContentView() {
        return headerView;
    }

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
        if ((accInfo.loadStyleSheet().equals("KGI") && !GlobalConfig.productId.equals("100003")) || StockOrderPage.hideKeyboard()) {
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

    /**
     * Reads one column of the section table.
     *
     * @param labelColumn 1 for the second column, anything else for the first
     * @return the values of that column, one per section
     */
    protected String[] getSectionNames(int labelColumn) {
        // SectionTable.sections must be non-null. When labelColumn is 1, every row needs at least
        // two entries.
        String[] labels = new String[SectionTable.sections.length];
        for (int index = 0; index < SectionTable.sections.length; ++index) {
            labels[index] = (labelColumn == 1) ? SectionTable.sections[index][1] : SectionTable.sections[index][0];
        }
        return labels;
    }

    protected boolean validatePrice(CharSequence input) {
        boolean passed = isPriceOnTick(input.toString());
        if (!passed) {
            showAlert(accInfo.translateMessage("ORDER_MASURE_PRICE_ALERT_MSG", "\n"));
        }
        return passed;
    }

    @Override
    public void applyPriceTypeStyle() {
        super.applyPriceTypeStyle();

        if (priceInput != null && priceInput.getText().length() > 0) {
            String priceText = priceInput.getText().toString();
            // Branch order matters: the first marker found wins, so text holding several markers
            // is styled by the earliest branch. Empty text keeps whatever styling super applied.
            if (priceText.contains("\u8dcc\u505c")) {
                // Colours are ARGB ints: -16751104 is 0xFF006600, -1 is opaque white and -65536 is
                // opaque red.
                priceInput.setTextColor(-16751104);
                priceInput.setTag("#1");
            } else if (priceText.contains("\u5e73\u76e4")) {
                priceInput.setTextColor(-1);
                priceInput.setTag("#5");
            } else if (priceText.contains("\u6f32\u505c")) {
                priceInput.setTextColor(-65536);
                priceInput.setTag("#9");
            } else if (priceText.contains("\u5b9a\u50f9")) {
                // The text is reset to exactly the marker, and onPriceChanged depends on that
                // because it compares this marker with equals rather than contains.
                priceInput.setText("\u5b9a\u50f9");
                priceInput.setTextColor(-1);
                priceInput.setTag("#3");
                priceInput.setEnabled(false);
            } else if (priceText.contains("\u5e02\u50f9")) {
                priceInput.setText("\u5e02\u50f9");
                priceInput.setTextColor(-1);
                priceInput.setTag("M");
                priceInput.setEnabled(false);
                if (pageView != null && pageView.findViewById(R.id.s_rb_price_type2) != null) {
                    ((RadioButton) pageView.findViewById(R.id.s_rb_price_type2)).setChecked(true);
                }
            } else {
                priceInput.setEnabled(true);
                priceInput.setTextColor(-1);
                priceInput.setTag("M1");
            }
        }
    }

    /**
     * @return define the default order type enum for stock page
     */
    @Override
    public BaseTrade.PageOrderType getDefaultOrderType() {
        return BaseTrade.PageOrderType.Stock;
    }

    /* Populate the page for a specific instrument. */
    public void loadStock(String securityNo) {
        loadStockInfo(securityNo, true);
    }


    /* Capture current form inputs before process death for later restoration. */

    @Override
    public void saveState(Bundle outState) {
        super.saveState(outState);

        // State keys are "IDCODE", "oldPrice" and "oldVol". Saving also copies the price and
        // volume into pageSubtitle and oldVolume.
        if (stockInput != null && (stockInput.getTag() != null)) {
            outState.putString("IDCODE", stockInput.getTag().toString());
        }

        if (priceInput != null) {
            pageSubtitle = priceInput.getText().toString();
            outState.putString("oldPrice", pageSubtitle);
        }

        if (quantityInput != null) {
            oldVolume = quantityInput.getText().toString();
            outState.putString("oldVol", oldVolume);
        }
    }


    @Override
    public void onTpwdChanged(String entered) {
        if (userInfo == null) {
            showAlert(ACCInfo.translate("CAN_NOT_GET_ACCOUNTS"));
            return;
        }

        // An empty id shows an alert and loads nothing.
        if (entered.equals("")) {
            showAlert(ACCInfo.translate("O_STKID_W"));
            return;
        }

        loadStock(entered);
    }

    protected boolean isSpecialAccountType() {
        // This overwrites the userInfo field with the current user. Only stop types "2" and "3"
        // count.
        userInfo = userGroup.getCurrentUser();
        String stopType = userInfo.getScUDI().isFoStop();
        return stopType.equals("2") || stopType.equals("3");
    }

    public void loadStockInfo(String stockNo, boolean forceReload) {

        setLoanText(null);
        allocationHtml = null;
        allocationHtmlAlt = null;

        // Only a forced reload clears the pending-buy and split-deal flags. Otherwise the current
        // values are kept, and the UI is reapplied to match them.
        this.buyPending = forceReload ? false : buyPending;
        this.isSplitDeal = forceReload ? false : isSplitDeal;
        setFirstSellVisible(forceReload ? false : buyPending);
        onSharingChanged(forceReload ? false : isSplitDeal);

        showProgress(ACCInfo.translate("STOCK_INFO_LOAD"));
        // The quote listener is dropped before the new query, so pushes for the previous
        // instrument stop being handled. subscribeQuote adds it back.
        if (PushManager.getInstance().hasListener(quoteHandlerListener)) {
            PushManager.getInstance().removeListener(quoteHandlerListener);
        }

        // The reply arrives through this object's TelegramCallback, and the request handle is kept
        // in noSelection.
        noSelection = PublishTelegram.getInstance().send(
                "S",
                RequestBuilder.getInstance().buildStockQuery(stockNo)
                , this);

        previousText = stockNo;

        if (stockInput != null) {
            PropertyLoader.hideSoftInput(activity, stockInput);
        }

    }

    @Override
    public void onPageResume() {
        super.onPageResume();

        // The deferred refresh queries pageTitle once, and then the flag is cleared.
        if (pendingRefresh) {
            noSelection = PublishTelegram.getInstance().send(
                    "S",
                    RequestBuilder.getInstance().buildStockQuery(pageTitle)
                    , this);
            pendingRefresh = false;
        }
    }

    /**
     * Prompts the user with additional account confirmations before sending an order.
     */
    protected void showConfirmDialog(final AccountsObject accounts) {
        if (codeList != null) {
            // codeList[0] must look like "message:accept,secId;cancel,key". For example "Go
            // on?:Yes,A1;No,N0" gives message "Go on?", button labels "Yes" and "No", and
            // confirmSecId "A1". An extra colon in the message shifts the parts, and a missing
            // ':', ';' or ',' throws ArrayIndexOutOfBoundsException.
            String[] parts = codeList[0].split(":");
            String message = parts[0];
            String[] buttonInfo = parts[1].split(";");

            String[] acceptInfo = buttonInfo[0].split(",");
            String mpos = acceptInfo[0];
            confirmSecId = acceptInfo[1];

            String[] cancelInfo = buttonInfo[1].split(",");
            String cancelText = cancelInfo[0];
            String cancelKey = cancelInfo[1];

            new AlertDialog.Builder(activity)
                    .setTitle("\u78ba\u8a8d\u8a0a\u606f")
                    .setMessage(message)
                    .setPositiveButton(mpos, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // confirmSecId is a field, so this reads the value from the most
                            // recent dialog. If the accounts hold no link function for it, the
                            // dialog closes and nothing is sent.
                            if (accounts.hasLinkFunc(confirmSecId)) {
                                showProgress("\u59d4\u8a17\u55ae\u9001\u51fa\u8655\u7406\u4e2d...");
                                noSelection = PublishTelegram.getInstance().sendTo(
                                        "p", "TP_SERVER", accInfo.getServerId(), (String) accounts.getLinkFunc().get(confirmSecId), StockOrderPage.this);
                                PushManager.getInstance().removeListener(quoteHandlerListener);
                            }
                        }
                    })
                    .setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            resetConfirmState();
                        }
                    })
                    .setCancelable(false)
                    .show();
        }
    }

    protected boolean clearPendingFlag(boolean enableFlag) {
        // This can only clear autoRefresh2, never set it, and it always returns true.
        if (!enableFlag) {
            autoRefresh2 = false;
        }
        return true;
    }

    protected boolean isEtfPriceLimit() {
        if (orderSettings.isEtfLimit() || accInfo.isFirst_ETF_limit) {
            if (currentItem != null) {
                // Four conditions must all hold: the setting is on, the limit-up starts with
                // "9999" or "9995", the limit-down is exactly "0.01", and the market type is "01"
                // or "02". For example, up "9999.95", down "0.01", market "01" gives true.
                if ((currentItem.upPrice.startsWith("9999") || currentItem.upPrice.startsWith("9995")) && currentItem.downPrice.equals("0.01") && (currentItem.marketType.equals("01") || currentItem.marketType.equals("02"))) {
                    return true;
                }
            }
        }

        return false;
    }

    protected void setPriceTypeEnabled(boolean enable) {
        // The sense is inverted: true disables the second price-type button, and false enables it.
        if (enable) {
            ((RadioButton) pageView.findViewById(R.id.s_rb_price_type2)).setEnabled(false);
        } else {
            ((RadioButton) pageView.findViewById(R.id.s_rb_price_type2)).setEnabled(true);
        }
    }

    @Override
    public void onPasswordVerified() {

        showProgress(ACCInfo.translate("ORDER_PROCESSING"));

        // The confirm button is disabled first so it cannot be tapped again while the order is
        // built. Every early return below must re-enable it through resetConfirmState.
        confirmButton.setEnabled(false);

        if (enableLimitCheck) {
            tradeInfo.setLimitCheck("Y");
        }
        // The order body is built before the key fallback and the MP check, so those checks only
        // decide whether the request is sent.
        submitOrder2();

        if (TextUtils.isEmpty(userInfo.getKey())) {
            // An empty key falls back to the first user's key.
            userInfo.setKey(userGroup.getUser(0).getKey());
        }

        // An empty MP aborts with a toast. The confirm state is restored, and nothing is sent.
        if (userInfo.getMP().equals("")) {
            ToastUtil.show(activity, ACCInfo.translate("O_USERPWD_W"));
            resetConfirmState();
            hideProgress();
            return;
        }

        sendOrderRequest();
    }

    protected void setupSectionSpinner() {
        LinearLayout sectionLayout = (LinearLayout) pageView.findViewById(R.id.Layout_SEC);

        if (accInfo.isSectionEnabled()) {
            String sectionName = "";
            String[] codes;

            if (SectionTable.sections != null) {
                String[] names = getSectionNames(1);
                codes = getSectionNames(0);

                String sectionKey = ACCInfo.translate("ORDER_EM_SEC");
                // If the translation is empty, the first section is used, and sections must then
                // be non-empty. Otherwise the first name containing the key is used. With no
                // match, the label stays empty and lastMessage keeps its old value.
                if (sectionKey.length() == 0) {
                    sectionName = names[0];
                    lastMessage = codes[0];
                } else {
                    for (int index = 0; index < names.length; index++) {
                        if (sectionKey.length() > 0) {
                            if (names[index].contains(sectionKey)) {
                                sectionName = names[index];
                                lastMessage = codes[index];
                                break;
                            }
                        }
                    }
                }
            }

            if (sectionLayout != null) {
                sectionLayout.setVisibility(View.VISIBLE);
                TextView secLabel = (TextView) pageView.findViewById(R.id.TV_Sec);
                if (secLabel != null)
                    secLabel.setText(sectionName);

                Button selectButton = (Button) pageView.findViewById(R.id.But_SelectSEC);
                if (selectButton != null)
                    selectButton.setOnClickListener(secSelectListener);
            }
        }
        else {
            if (sectionLayout != null) {
                sectionLayout.setVisibility(View.GONE);
            }
        }
    }

    protected boolean isTagValid(EditText field) {
        // The tag must be set whenever the field has text.
        return field != null && !field.getText().toString().isEmpty() && isSpecialPriceTag(field.getTag().toString());
    }

    /* Moves the price seek bar to the typed or chosen price. */

    @Override
    public void onPriceChanged() {
        String displayPrice = priceInput.getText().toString();
        String securityPrice = displayPrice;

        if (currentItem != null) {
            // Marker text is replaced by the matching quote price. Any other text is taken as a
            // typed price and retagged "M1", as applyPriceTypeStyle does.
            if (displayPrice.equals("\u5b9a\u50f9")) {
                securityPrice = currentItem.dealPrice;

                // A deal price of "0" or "" means no deal yet, so the previous close is used.
                if (securityPrice.equals("0") || currentItem.dealPrice.equals("")) {
                    securityPrice = currentItem.yClose;
                }
            }
            else if (displayPrice.contains("\u5e73\u76e4")) {
                securityPrice = currentItem.yClose;
            }
            else if (displayPrice.contains("\u6f32\u505c")) {
                securityPrice = currentItem.upPrice;
            }
            else if (displayPrice.contains("\u8dcc\u505c")) {
                securityPrice = currentItem.downPrice;
            }
            else {
                priceInput.setTag("M1");
            }
        }


        if (!TextUtils.isEmpty(securityPrice) && priceSeekBar != null) {
            // When the previous close equals the limit-down price, the bar is pinned to progress 0
            // instead of positioning by price.
            if (currentItem != null && securityPrice.equals(currentItem.yClose) && securityPrice.equals(currentItem.downPrice)) {
                priceSeekBar.setSeerBarProgress(0);
            } else {
                priceSeekBar.setPrice(securityPrice);
            }
        }
    }

    protected void resetForm() {

        // The listener is removed before currentItem is cleared, along with the other instrument
        // state below.
        if (PushManager.getInstance().hasListener(quoteHandlerListener)) {
            PushManager.getInstance().removeListener(quoteHandlerListener);
        }

        currentItem = null;
        stockDetail = null;

        if (instIcon != null) {
            instIcon.setVisibility(View.GONE);
        }
        stockInput.setText("");
        stockInput.setTag("");

        itemNameText.setText("");
        unitLabel.setText("");
        limitLabel.setText("");

        priceFetchButton.setEnabled(false);

        priceSeekBar.setEnable(true);

        //\u4ea4\u6613\u985e\u5225
        ((RadioGroup) pageView.findViewById(R.id.SO_SRG_TYPE)).check(R.id.RB_Normal);
        clearPriceInput();
        onPageReset();

        selectPayType();

        if (secureMode) {
            if (passwordPolicy.isCreditTradeEnabled() && !inputLocked) {
                setupSellView();
                ((RadioGroup) pageView.findViewById(R.id.SO_SRG_TYPE)).check(R.id.RB_Normal);

                ((RadioButton) pageView.findViewById(R.id.RB_PayLoan)).setEnabled(true);
                ((RadioButton) pageView.findViewById(R.id.RB_PayTicket)).setEnabled(true);
            }
        }

        resetVolumeInput();

        setLoanText(null);


        priceFetchButton.setSelection(0);

        pageView.findViewById(R.id.tv_curr).setVisibility(View.GONE);
        pageView.findViewById(R.id.nobuynosell).setVisibility(View.GONE);

        clearBestFiveView();
        refreshPriceList();

        this.buyPending = false;
        this.isSplitDeal = false;
        setFirstSellVisible(false);
        onSharingChanged(false);

        pageTitle = "";
    }

    protected boolean isNoTradingStock() {
        boolean notTraded = false;

        if (currentItem != null) {
            String highLimit = currentItem.upPrice;
            String lowLimit = currentItem.downPrice;

            // Four cases count as not traded: both limits empty, the "9999"/"9995" with "0.01"
            // pair, both limits "0", or market type "06". If only one limit is empty, it simply
            // fails the later string checks.
            if (TextUtils.isEmpty(highLimit) && TextUtils.isEmpty(lowLimit)) {
                notTraded = true;
            } else if ((highLimit.startsWith("9999") || highLimit.startsWith("9995")) && lowLimit.equals("0.01")) {
                notTraded = true;
            }
            else if (highLimit.equals("0") && lowLimit.equals("0")) {
                notTraded = true;
            } else if (currentItem.marketType.equals("06")) {
                notTraded = true;
            }
        }

        return notTraded;
    }

    @Override
    protected void setTradeEnabled(Boolean enable) {
        UserInfo userInfo = userGroup.getCurrentUser();

        TextView dayTradeMsg = (TextView) pageView.findViewById(R.id.StockDayTradeMsg);

        if (dayTradeMsg != null) {
            dayTradeMsg.setVisibility(View.GONE);
        }

        if (!enable) {
            if (dayTradeMsg != null) {
                dayTradeMsg.setVisibility(View.VISIBLE);
                dayTradeMsg.setText(userInfo.getScUDI().getDayTradeMessage());
            }
        } else {

            if (currentItem != null) {
                long canDayTrade = 0;
                if (!TextUtils.isEmpty(currentItem.flags)) {
                    // Flags are parsed as a decimal long. For example, "128" sets bit 0x80 and
                    // "127" does not. Non-numeric flags throw NumberFormatException.
                    canDayTrade = Long.parseLong(currentItem.flags);
                }

                // bit 0x80 of the item's flags shows the day-trade message
                if ((canDayTrade & 0x80) > 0) {
                    if (dayTradeMsg != null && !TextUtils.isEmpty(userInfo.getScUDI().getDayTradeMessage())) {
                        dayTradeMsg.setVisibility(View.VISIBLE);
                        dayTradeMsg.setText(userInfo.getScUDI().getDayTradeMessage());
                    }
                }
            }
        }
    }

    protected void showOrderConfirmDialog() {
        ActionDialog.FinanceDialogBuilder builder = DialogHelper.create(activity);
        builder.setHeaderView(headerView);
        String title = "\u59d4\u8a17\u78ba\u8a8d";
        builder.setTitle(title);
        builder.setCancelable(false);
        builder.setPositiveButton(ACCInfo.translate("ORDER_OK"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                stockInput.setOnFocusChangeListener(null);
                if (TradeUtility.getInstance().isOrderBlocked()) {
                    resetConfirmState();
                } else {
                    // The confirming flag stops a second tap from starting another password flow.
                    if (!confirming) {
                        confirming = true;

                        // The password route is chosen by priority: function 14 asks for a
                        // password; then, with hidden trade dialogs, a stored password is used if
                        // the hide key file exists; then the tpwd dialog; otherwise the order
                        // proceeds directly.
                        if (passwordPolicy != null && passwordPolicy.hasFunction(14)) {
                            requestPassword();
                        } else if (TPParameters.getInstance().getHideTradeDialog() == 1) {
                            String hideKey = AppUtils.makeKey("HideTradeDialog", userGroup.getCurrentUser().getId());
                            if (FileUtil.read(activity, hideKey) != null) {
                                tradeInfo.setPassword(CryptoUtil.decrypt(FileUtil.read(activity, AppUtils.makeKey("TWPD", userGroup.getCurrentUser().getId()))));
                                onPasswordVerified();
                            } else {
                                showPasswordInput();
                            }
                        } else if (TPParameters.getInstance().getTpwdMode() != 0) {
                            showTpwdDialog();
                        } else {
                            onPasswordVerified();
                        }
                    }
                }
            }
        });
        builder.setNegativeButton(labelProperties.getProperty("CANCEL", ""), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                resetConfirmState();
            }
        });
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning false leaves the back key to default handling after resetting. The
                // dialog is not cancelable, so back alone does not dismiss it.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    resetConfirmState();
                }

                return false;
            }
        });

        // The second argument is true only when the trimmed buy/sell code is "B".
        actionDialog = (ActionDialog) builder.create(true, this.tradeInfo.getBuySell().trim().equals("B"));
        actionDialog.show();
    }

    /**
     * Checks for market type "06" while special trading is enabled.
     */
    protected boolean handleSpecialOrder() {
        if (currentItem != null && currentItem.marketType != null) {
            boolean isSpecialTrade = accInfo.isSpecialTradeEnabled();
            String marketType = currentItem.marketType;

            if (isSpecialTrade && marketType.equals("06")) {
                if (accInfo.shouldSwitchTradeType())
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            onPriceReceived("1");
                        }
                    });
                // This returns true for market "06" with special trading on, even when no type
                // switch is posted.
                return true;
            }
        }
        return false;
    }

    protected void showJumpOrderDialog(String message) {
        DebugLog.log("DOTradeV2::JumpOrder(" + message + ")");

        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(ACCInfo.translate("OK"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dispatchQuery();
                    }
                })
                .setNegativeButton("\u67e5\u8a62\u59d4\u8a17", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // The static fields are set before dispatch so the opened details page
                        // starts on tab 0 with this function code.
                        AccountsDetail.tabIndex = 0;
                        AccountsDetail.functionCode = "@W3005";
                        ActionDispatcher.with(functionHost).dispatch(100121, "@W3005");
                    }
                }).show();
    }

    protected boolean isCheckBoxChecked() {
        // A hidden box counts as unchecked even when it is checked.
        return this.autoCheckBox != null && this.autoCheckBox.isShown() && this.autoCheckBox.isChecked();
    }

    /**
     * subscribe stock push service
     */
    protected void subscribeQuote(String stockId) {
        PublishTelegram.getInstance().subscribe("P", stockId);
        // The listener is added at most once, however often this is called.
        if (!PushManager.getInstance().hasListener(quoteHandlerListener))
            PushManager.getInstance().addListener(quoteHandlerListener);
    }

    protected boolean isNormalPayAllSell() {
        return ((RadioButton) pageView.findViewById(R.id.RB_Normal)).isChecked() &&
                ((RadioButton) pageView.findViewById(R.id.RB_PayAll)).isChecked() &&
                ((RadioButton) pageView.findViewById(R.id.s_rb_sell)).isChecked();
    }

    protected void sendOrderType(String orderType) {
        queryLoanStock(orderType, "");
    }

    protected boolean isType3() {
        return getMarginType() == 3;
    }

    protected void checkAccountUsable() {
        userInfo = userGroup.getCurrentUser();
        // If the account lacks the login key, a toast is shown and the payment choice falls back
        // to the pay-all button.
        if (userInfo != null && userInfo.getScUDI().getLoginAccountKey()) {
            queryLoanStock("2", "");
        } else {
            Toast.makeText(activity, "\u6b64\u5e33\u865f\u4e0d\u53ef\u4fe1\u7528\u4ea4\u6613!", Toast.LENGTH_LONG).show();
            ((RadioButton) pageView.findViewById(R.id.RB_PayAll)).setChecked(true);
        }
    }

    /**
     * Puts the limit-down price into the price field.
     */
    protected void setLimitDownPrice() {
        // This text contains the first marker tested in applyPriceTypeStyle, so a later restyle
        // keeps this colour and tag "#1".
        priceInput.setText("\u8dcc\u505c\u50f9");
        quantityInput.requestFocus();
        priceInput.setTextColor(-16751104);
        priceInput.setTag("#1");

        showEtfLimitMessage();
    }

    public void submitOrder2() {
        if (isReadOnly()) {
            return;
        }
        boolean shareMode = userInfo.getSelectedAccount().isShareAccount();
        boolean isNormal = accountSession.isNormalMode();
        // Either flag requires the order data to be signed
        if (isNormal || shareMode) {
            if (TPParameters.getInstance().getOrderFields() != null) {
                String queryData = queryRawData(0, TPParameters.getInstance().getOrderFields());
                tradeInfo.setCertId(com.drateto.securities.utility.CertificateUtility.getCertId(activity, brokerId, userInfo.getID()));
                tradeInfo.setCertName(com.drateto.securities.utility.CertificateUtility.getCertName(activity, brokerId, userInfo.getID()));
                if (brokerId.equals("DCN")) {
                    TPParameters.getInstance().setSignMode(0);
                    tradeInfo.setCertOwnerId(com.drateto.securities.utility.CertificateUtility.getCertId(activity, brokerId, accountSession.getLoginId()));
                }
                tradeInfo.setCertData(com.drateto.securities.utility.CertificateStore.getCertData(activity, brokerId, this.userInfo.getID()));
                if (TPParameters.getInstance().getNullTerminator() != 0) {
                    queryData = queryData + '\u0000';
                }
                String encryptedData = com.drateto.securities.utility.OrderSignHelper.buildSignSource(tradeInfo, queryData);
                com.drateto.securities.utility.CertificateStore.markCertUsed(activity, brokerId, userInfo.getID());
                try {
                    tradeInfo.setSignature(com.drateto.securities.utility.CertificateUtility.signData(activity, brokerId, userInfo.getID(), encryptedData, tpParameters.getSignType() == 1));
                } catch (Exception e1) {
                    confirming = false;
                }
            } else {
                StockOrder item = new StockOrder();
                item.setBrokerId(userInfo.getSelectedAccount().getBrokerId());
                item.setBranchId(userInfo.getSelectedAccount().getBranchId());
                item.setIdentityNo(userInfo.getIdentityNo());
                item.setShareAccount(userInfo.getSelectedAccount().isShareAccount());
                item.setAccountNo(userInfo.getSelectedAccount().getAccountNo());
                item.setUserId(userInfo.getID());
                item.setStockId(tradeInfo.getStockId());
                item.setActionType(1);
                item.setStockName(tradeInfo.getStockName());
                item.setBuySell(tradeInfo.getBuySell().equals("B") ? 65 : 66);
                item.setTradeType(tradeInfo.getDayTradeFlag().equals("Y") ? 36 : tradeInfo.getSellFirstFlag().equals("Y") ? 37 : (tradeInfo.getTradeType().equals("C") ? 33 : (tradeInfo.getTradeType().equals("D") ? 34 : 35)));
                item.setMarket(tradeInfo.getMarketType().equals("0") ? "S_MARKET_NORMAL" : (tradeInfo.getMarketType().equals("1") ? "S_MARKET_SHARE" : "S_MARKET_AFTER"));
                item.setOrderTime(NetworkUtil.formatNow("yyyyMMddHHmmss"));
                item.setSessionId(userInfo.getSessionId());
                item.setUnit(currentItem.unit + "");
                String priceTag = pageView.findViewById(ViewIds.ET_Price).getTag().toString();
                if (priceTag.equals("M1")) {
                    item.setPriceType(52);
                    item.setPrice(((EditText) pageView.findViewById(ViewIds.ET_Price)).getText().toString().trim());
                } else {
                    if (priceTag.equals("#1")) {
                        item.setPriceType(51);
                    }
                    if (priceTag.equals("#3")) {
                        item.setPriceType(53);
                    }
                    if (priceTag.equals("#5")) {
                        item.setPriceType(50);
                    } else if (priceTag.equals("#9")) {
                        item.setPriceType(49);
                    } else if (priceTag.equals("M")) {
                        item.setPriceType(55);
                    }
                    item.setPrice("0");

                }
                if (item.getMarket().equals("S_MARKET_SHARE")) {
                    item.setQuantity(Integer.parseInt(tradeInfo.getVolume()));
                } else {
                    item.setQuantity(Integer.parseInt(tradeInfo.getVolume()) * Integer.parseInt(currentItem.unit));
                }
                if (brokerId.equals("MLS")) {
                    item.setQuantity(Integer.parseInt(tradeInfo.getVolume()));
                    if (accountLabels != null) {
                        if (accountLabels.length == 9) {
                            Properties.getInstance().volumeUnit = "k";
                        }
                    }
                }
                item.setAccountKind(userInfo.getSelectedAccount().getAccountKind());
                if (ACCInfo.getInstance().isOpenStockMatching()) {
                    item.setMatchingFlag(tradeInfo.getMatchingFlag());
                }
                OrderTelegram.currentOrder = item;
                String[] data = OrderTelegram.build(getContext(), brokerId, "1", PropertyLoader.getClientInfo());
                com.drateto.securities.utility.ByteEncoder tp = new com.drateto.securities.utility.ByteEncoder();
                if (brokerId.equals("DCN")) {
                    TPParameters.getInstance().setSignMode(0);
                    tradeInfo.setCertId(com.drateto.securities.utility.CertificateUtility.getCertName(activity, brokerId, accountSession.getLoginId()));
                    tradeInfo.setCertOwnerId(com.drateto.securities.utility.CertificateUtility.getCertId(activity, brokerId, accountSession.getLoginId()));
                    tradeInfo.setSignSource(tp.encode(CryptoUtil.toBytes(data[1])));
                    com.drateto.securities.utility.CertificateStore.markCertUsed(activity, brokerId, userInfo.getID());
                    try {
                        tradeInfo.setSignature(com.drateto.securities.utility.CertificateUtility.signRawData(activity, brokerId, userInfo.getID(), data[0]));
                    } catch (Exception e1) {
                        confirming = false;
                    }
                } else {

                    tradeInfo.setCertId(com.drateto.securities.utility.CertificateUtility.getCertId(activity, brokerId, userInfo.getID()));
                    tradeInfo.setCertName(com.drateto.securities.utility.CertificateUtility.getCertName(activity, brokerId, userInfo.getID()));
                    tradeInfo.setCertData(com.drateto.securities.utility.CertificateStore.getCertData(activity, brokerId, this.userInfo.getID()));

                    data[0] = com.drateto.securities.utility.OrderSignHelper.buildFieldSignSource(tradeInfo, data);
                    com.drateto.securities.utility.CertificateStore.markCertUsed(activity, brokerId, userInfo.getID());
                    try {
                        tradeInfo.setSignature(com.drateto.securities.utility.CertificateUtility.signData(activity, brokerId, userInfo.getID(), data[0], tpParameters.getSignType() == 1));
                    } catch (Exception e1) {
                        e1.printStackTrace();
                        confirming = false;
                    }
                }
            }
        } else {
            if (TPParameters.getInstance().getOrderFields() != null) {
                String queryData = queryRawData(0, TPParameters.getInstance().getOrderFields());
                tradeInfo.setSignSource(com.drateto.securities.utility.OrderSignHelper.wrapRawData(queryData));
            }
        }
    }

    protected void setLimitUpPrice() {
        priceInput.setText("漲停價");
        quantityInput.requestFocus();
        priceInput.setTextColor(Color.RED);
        priceInput.setTag("#9");
        showEtfLimitMessage();
    }

    @Override
    protected void onTelegramReceived(TelegramEvent e) {
        PublishTelegram publishTelegram = PublishTelegram.getInstance();
        if (e.status == 0) {
            if (!this.pendingRefresh) {
                if (e.type.equals(publishTelegram.getServerType(previousText, true))) {
                    quoteServerReady = true;

                    if (hasFocus && !previousText.equals("")) {
                        final String restoreCode = previousText;
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                if (actionBar != null) {
                                    actionBar.show();
                                }

                                RadioGroup group = (RadioGroup) pageView.findViewById(ViewIds.SO_SRG_TYPE);
                                group.check(ViewIds.RB_Normal);
                                payTypeGroup.check(ViewIds.RB_PayAll);
                                stockInput.setTag(restoreCode);
                                loadStockInfo(restoreCode, false);
                            }
                        });
                        hasFocus = false;
                        previousText = "";
                    }
                } else if (e.type.equals("P")) {
                    pushServerReady = true;
                    boolean hasSubscription = PushManager.getInstance().isConnected("S");
                    if (currentItem != null) {
                        if (TextUtils.isEmpty(currentItem.quoteTime) && hasSubscription) {
                            subscribeQuote(currentItem.code);
                        }
                    }
                }
                if (quoteServerReady && pushServerReady) {
                    if (!TextUtils.isEmpty(previousText)) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                stockInput.setTag(previousText);
                                loadStockInfo(previousText, false);
                            }
                        });
                    }
                    quoteServerReady = false;
                    pushServerReady = false;
                }
            }
        } else if (e.status == 1) {
            if (e.type.equals("S")) {
                quoteServerReady = false;
                pushServerReady = false;
            } else if (e.type.equals("P")) {
                quoteServerReady = false;
                pushServerReady = false;
            }
        }
    }

    protected void sendOrderRequest() {
        String accountNo = tradeUtility.getAccount(0).getAccountNo();
        boolean isAuthorized = tradeInfo.getAccountList().contains(accountNo);
        if (confirming && !tradeInfo.getVolume().equals("")) {
            String telegram = TelegramBuilder2.buildOrder(userInfo, tradeInfo, GlobalConfig.buildCacheKey(), DeviceInfo.deviceId, PropertyLoader.getClientInfo(), "G:" + brokerId);
            tradeInfo.setReplyMessage("");
            noSelection = PublishTelegram.getInstance().send("p",
                    "TP_SERVER",
                    accountSession.getTelegramTarget(),
                    telegram, this);
        } else {
            if (!isAuthorized) {
                showAlert("下單程序失敗,下單帳號[" + accountNo + "]");
            } else {
                showAlert("下單程序失敗,請確認您的憑證是否正常!!");
            }
            resetConfirmState();
            hideProgress();
        }
    }

    protected String adjustPrice2(String price, boolean doubleMode) {
        if (currentItem == null || TextUtils.isEmpty(price)) {
            return price;
        }
        if (checkedFlag) {
            price = adjustPrice(price, doubleMode);
        } else {
            if (price.contains("漲停") || price.contains("跌停") || price.contains("定價") || price.contains("平盤")) {
                if (priceMode == 0) {
                    return "";
                }
                if (priceMode == 1 || priceMode == 2) {
                    if (price.contains("漲停")) {
                        price = currentItem.upPrice;
                    } else if (price.contains("跌停")) {
                        price = currentItem.downPrice;
                    } else if (price.contains("定價") || price.contains("平盤")) {
                        if (currentItem.dealPrice.equals("0") || currentItem.dealPrice.equals("")) {
                            price = currentItem.referencePrice;
                        } else {
                            price = currentItem.dealPrice;
                        }
                    }
                }
                priceInput.setTextColor(Color.WHITE);
                priceInput.setEnabled(true);
            } else if (isAbnormalItem(currentItem)) {
                // Clamp the price to the limit-up / limit-down range
                BigDecimal decimalZ = new BigDecimal(currentItem.upPrice);
                BigDecimal decimalA = new BigDecimal(currentItem.downPrice);
                BigDecimal decimalPrice = new BigDecimal(price);
                if (priceMode == 1) {
                    if (decimalPrice.compareTo(decimalZ) >= 0) {
                        return PriceFormatUtils.format(currentItem.marketType, currentItem.upPrice);
                    }
                    if (decimalPrice.compareTo(decimalA) < 0) {
                        return PriceFormatUtils.format(currentItem.marketType, currentItem.downPrice);
                    }
                } else if (priceMode == 2) {
                    if (decimalPrice.compareTo(decimalZ) > 0) {
                        return PriceFormatUtils.format(currentItem.marketType, currentItem.upPrice);
                    }
                    if (decimalPrice.compareTo(decimalA) <= 0) {
                        return PriceFormatUtils.format(currentItem.marketType, currentItem.downPrice);
                    }
                }
                price = adjustPrice(price, doubleMode);
            } else {
                price = adjustPrice(price, doubleMode);
            }
        }
        return price;

    }

    protected void applyTradeInfoFields(TradeInfo tradeInfo) {

        if (cachedCodes == null) return;

        for (int i=0;i< cachedCodes.length;i++){

            switch (i) {
                case 0:
                    tradeInfo.setExtra1(cachedCodes[i]);
                    break;
                case 1:
                    tradeInfo.setExtra2(cachedCodes[i]);
                    break;
                case 2:
                    tradeInfo.setExtra3(cachedCodes[i]);
                    break;
                case 3:
                    tradeInfo.setExtra4(cachedCodes[i]);
                    break;
                case 4:
                    tradeInfo.setExtra5(cachedCodes[i]);
                    break;
                case 5:
                    tradeInfo.setExtra6(cachedCodes[i]);
                    break;
                case 6:
                    tradeInfo.setExtra7(cachedCodes[i]);
                    break;
                case 7:
                    tradeInfo.setExtra8(cachedCodes[i]);
                    break;
                case 8:
                    tradeInfo.setExtra9(cachedCodes[i]);
                    break;
                case 9:
                    tradeInfo.setExtra10(cachedCodes[i]);
                    break;
            }
        }
    }

    protected void setBuySellSide(String side) {
        RadioButton  rbBuy= pageView.findViewById(ViewIds.s_rb_buy);
        RadioButton  rbSell= pageView.findViewById(ViewIds.s_rb_sell);
        if (side.equals("1")) {

            rbBuy.setChecked(true);
            rbSell.setChecked(false);

            pageView.setBackgroundColor(activity.getResources().getColor(BACKGROUND_BUY));

            priceSeekBar.setSideColor(1, BACKGROUND_BUY);
        } else if (side.equals("2")) {

            rbBuy.setChecked(false);
            rbSell.setChecked(true);
            pageView.setBackgroundColor(activity.getResources().getColor(BACKGROUND_SELL));
            priceSeekBar.setSideColor(2, BACKGROUND_SELL);

        } else {

            RadioGroup group = (RadioGroup) pageView.findViewById(ViewIds.SO_SRG_BS);
            group.setOnCheckedChangeListener(null);
            group.clearCheck();
            group.setOnCheckedChangeListener(sideListener);

            pageView.setBackgroundColor(activity.getResources().getColor(BACKGROUND_NONE));
            priceSeekBar.setSideColor(0, BACKGROUND_NONE);
        }
    }

    protected void updateVolumeField() {
        if (secureMode) {
            resetVolumeInput();
            if (currentItem != null && currentItem.marketType != null && currentItem.marketType.equals("06")) {
                if (!checkedFlag) {
                    ((RadioButton) pageView.findViewById(ViewIds.RB_PayAll)).setChecked(true);
                }
            } else {
                selectPayType();
            }
        } else {
            ((EditText) pageView.findViewById(ViewIds.ET_VOL)).setText("1");
        }
    }

    protected void dispatchQuery() {
        if (isSpecialAccountA()) {
            messageHandler3.sendEmptyMessage(6);
        } else {
            resetConfirmState();
        }
    }

    protected void setShareMode(boolean sharingEnabled) {
        LinearLayout priceLayout = (LinearLayout) pageView.findViewById(ViewIds.so_layout_trade);
        LinearLayout conditionLayout = (LinearLayout) pageView.findViewById(ViewIds.layout_condition);
        RadioButton rbAfterPrice = (RadioButton) pageView.findViewById(ViewIds.RB_After);
        RadioButton rbShare = (RadioButton) pageView.findViewById(ViewIds.RB_Share);
        if (sharingEnabled) {
            if (rbShare.isChecked()) {
                priceLayout.setVisibility(View.GONE);
                conditionLayout.setVisibility(View.GONE);
                ((RadioGroup) pageView.findViewById(ViewIds.SO_SRG_PRICE_TYPE)).getBackground().setAlpha(50);
                ((RadioButton) pageView.findViewById(ViewIds.s_rb_price_type2)).setTextColor(Color.parseColor("#1AFFFFFF"));
            } else {
                priceLayout.setVisibility(View.VISIBLE);
                conditionLayout.setVisibility(View.VISIBLE);
                ((RadioGroup) pageView.findViewById(ViewIds.SO_SRG_PRICE_TYPE)).getBackground().setAlpha(255);
                ((RadioButton) pageView.findViewById(ViewIds.s_rb_price_type2)).setTextColor(getResources().getColorStateList(ColorIds.segment_radio_text));
            }
            rbAfterPrice.setVisibility(View.VISIBLE);
            rbShare.setVisibility(View.VISIBLE);
            rbShare.setText(activity.getString(StringIds.part_stock));
        } else {
            priceLayout.setVisibility(View.GONE);
            rbAfterPrice.setVisibility(View.GONE);
            rbShare.setVisibility(View.GONE);
            rbShare.setText("零股");
        }
    }

    protected void refreshStockQuote() {
        if (currentItem != null) {
            subscribeQuote(currentItem.code);
        }
    }

    protected void showStockStatusDialog() {
        if (allocationPending) {
            allocationPending = false;
            WebView web = new DratetoWebView(activity);
            String msg = currentItem.statusMessage;
            String htmlStyle = loadStyleSheet();
            String m = this.wrapHtml(htmlStyle, msg);

            web.loadDataWithBaseURL("about:blank", m, "text/html", "utf-8", null);

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle("個股狀態提示").setView(web)
                    .setPositiveButton("確定", null).show();
        }

    }

    protected void showMarginAllocation() {
        if (tpParameters.getAllocationMode() == 2) {
            alertShown = false;
        }

        String data = allocationHtml.get("HTML");
        WebView web = new DratetoWebView(activity);
        ((DratetoWebView) web).applySettings();
        String htmlStyle = loadStyleSheet();
        String m = this.wrapHtml(htmlStyle, data);

        web.loadDataWithBaseURL("about:blank", m, "text/html", "utf-8", null);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(ACCInfo.translate("ALLOCATION_OF_MARGIN")).setView(web)
                .setPositiveButton("關　閉", null).show();
    }

    protected void showNotice() {
        if (extraParams != null) {
            if (!TextUtils.isEmpty(extraParams.get("TITLE")) && !TextUtils.isEmpty(extraParams.get("MESSAGE"))) {
                DialogUtility.showMessage(getActivity(),extraParams.get("TITLE"),Html.fromHtml(extraParams.get("MESSAGE")));
            }
        }
    }
    protected boolean autoConfirm = false;
    protected boolean conditionEnabled = false;

    protected void showAllocationDialog(boolean temporary) {
        if (tpParameters.getAllocationMode() == 2) {
            alertShown = false;
        }

        String data = !temporary ? allocationHtml.get("HTML") : allocationHtmlAlt.get("HTML");
        WebView web = new DratetoWebView(activity);
        String htmlStyle = loadStyleSheet();
        String m = this.wrapHtml(htmlStyle, data);
        web.loadDataWithBaseURL("about:blank", m, "text/html", "utf-8", null);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(ACCInfo.translate("ALLOCATION_OF_MARGIN")).setView(web)
                .setPositiveButton("關　閉", null).show();
    }

    protected void onSubmitStart() {
    }

    protected void onSharingChanged(boolean sharing) {
    }

    protected void onPriceReceived(String price) {
    }

    protected void onPriceTypeChanged(int mode) {
    }

    protected boolean needsBalanceCheck() {
        return false;
    }

    protected void onQuoteRefresh() {
    }

    protected void onOrderCleared() {
    }

    @Override
    public int getTradeTypeIndex() {
        return 0;
    }

    protected void onSideChanged(boolean isBuy) {
    }

    protected void onTradeInfoBound(TradeInfo info, View pv) {
    }

    protected boolean isConfirmRequired() {
        return false;
    }

    protected boolean isQuickOrder() {
        return false;
    }

    protected void onPageHidden() {
    }

    protected void onDataUpdated(Object data) {
    }

    protected void onLimitChanged(boolean highPrice) {
    }
}
