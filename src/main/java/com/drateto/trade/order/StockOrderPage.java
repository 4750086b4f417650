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

/**
 * 股票下單頁面
 */
public class StockOrderPage extends BaseTrade implements TelegramCallback, KeyboardListener {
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
          ((RadioButton) pageView.findViewById(R.id.s_rb_price_type2)).setTextColor(f1().getColorStateList(R.color.segment_radio_text));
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
}
