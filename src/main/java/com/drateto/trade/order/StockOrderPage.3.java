package com.drateto.trade.order;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.TradeInfo;
import com.drateto.trade.widget.KeyboardListener;
import com.drateto.trade.widget.StockEditText;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.ColorUtil;
import com.drateto.variable.utility.NumberUtils;
import com.drateto.variable.utility.PriceFormatUtils;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.BestFiveOrderView;
import com.drateto.widget.DratetoWebView;

import com.drateto.network.TelegramCallback;
import com.drateto.function.ViewIds;
import com.drateto.skin.theme.color.ThemeColors;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Hashtable;

public class StockOrderPage extends BaseTrade implements TelegramCallback, KeyboardListener {
	protected StockEditText stockInput;
	// 錯誤訊息提示區域
	protected LinearLayout errorLayout;
	protected boolean checkedFlag;
	protected boolean hasLoan = false;
	protected boolean alertEnabled;
	protected boolean alertShown = false;
	protected boolean isFirstEtfLimit = false;
	protected String confirmSecId;
	protected Hashtable<String, String> allocationHtml;
	protected Hashtable<String, String> allocationHtmlAlt;
	protected TextView unitLabel;//單位
	protected TextView limitLabel;
	protected ImageView bidIcon;
	protected ImageView askIcon;
	protected CustomGetPriceSpinner priceFetchButton;
	protected boolean changeClicked = false;
	protected boolean isBlocked = false;

	protected void refreshOrderForm() {
		if (this.currentItem != null) {
			refreshItemView();
			final String code = currentItem.g;
			if (code.toUpperCase().equals("GD")) {
				// 此為黃金商品
				final String goldUnit = "1單位=" + Integer.parseInt(currentItem.r0) / 10 + "台兩";
				unitLabel.setText(goldUnit);
				final String r0 = "(" + currentItem.r0 + "台錢)";
				limitLabel.setText(r0);
			} else {
				// 此為一般商品
				unitLabel.setText("1單位");
				String tempStr = currentItem.r0 + "股";
				limitLabel.setText(tempStr);
			}
			final String type = currentItem.f;
			// Type "06" uses seek bar mode 1. With checkedFlag, price fetch is disabled and share
			// mode is turned off.
			if (type != null && type.equals("06")) {
				bidIcon.setVisibility(View.INVISIBLE);
				initSeekBar(1);
				if (checkedFlag && currentItem.f.equals("06")) {
					priceFetchButton.setEnabled(false);
					priceFetchButton.setClickable(false);
					setShareMode(false);
					setupSectionSpinner();
					if (currentItem.g.toUpperCase().equals("GD")) {//黃金商品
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
					if (currentItem.g.toUpperCase().equals("GD")) {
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
				priceInput.setText(PriceFormatUtils.format(currentItem.f,
						currentItem.v));
				// This policy price replaces the one set just above, so the policy wins over
				// stkItem.v.
				if (secureMode && passwordPolicy.hasSetting(1)) {
					if (currentItem != null) {
						final String price = OptionQuote.getDefaultPrice(currentItem.v, currentItem.s,
								currentItem.t, currentItem.y, passwordPolicy);
						priceInput.setText(PriceFormatUtils.format(currentItem.f,
								price));
					} else {
						priceInput.setText("");
					}
				} else {
					// Fallback order is v, then y. Empty and "0" are both skipped, and if neither
					// is usable the price field is left blank.
					String price = "";
					if (currentItem.v != null && !currentItem.v.equals("")
							&& !currentItem.v.equals("0")) {
						price = currentItem.v;
					} else if (currentItem.y != null
							&& !currentItem.y.equals("")
							&& !currentItem.y.equals("0")) {
						price = currentItem.y;
					}
					priceInput
							.setText(PriceFormatUtils.format(currentItem.f, price));
				}
				priceInput.setTag("M1");
				priceInput.setTextColor(Color.WHITE);
				onPriceChanged();
				priceInput.addTextChangedListener(amountWatcher);
				if (currentItem.f != null && !currentItem.f.equals("06") ) {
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
				final String id = currentItem.a;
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
		if (currentItem.z.equals("0")) {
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
		if (!TextUtils.isEmpty(stkItem.v) && !stkItem.v.equals("--")
				&& !stkItem.v.equals("0")) {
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
			final String dealPrice = stkItem.v;
			try {
				// The deviation is |stkItem.v − order price| / stkItem.v, divided to two decimals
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
					((TextView) includeLayout.findViewById(ViewIds.deal_price)).setText("現價：" + stkItem.v);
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
		if (currentItem.A.equals("0")) {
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
		if (TextUtils.isEmpty(stkItem.v) || stkItem.v.equals("--")
				|| stkItem.v.equals("0")) {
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
		final String dealPrice = stkItem.v;
		try {
			// Any parse or arithmetic failure, such as a tag that is still not numeric or a
			// stkItem.v of "0" reaching the division, hides the alert instead of throwing.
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
}
