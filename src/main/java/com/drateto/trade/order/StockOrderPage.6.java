package com.drateto.trade.order;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.drateto.network.TelegramCallback;
import app.core.resources.R;
import com.drateto.finance.sqlite.util.CryptoUtil;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.object.PasswordPolicy;
import com.drateto.securities.object.Properties;
import com.drateto.securities.utility.AppUtils;
import com.drateto.securities.utility.DataStorage;
import com.drateto.securities.utility.TPParameters;
import com.drateto.trade.setup.TradeUtility;
import com.drateto.trade.widget.KeyboardListener;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.NumberUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.NumberFormat;

/**
 * 委託下單頁面
 */
public class StockOrderPage extends BaseTrade implements TelegramCallback, KeyboardListener {
    // 確認視窗 W1000 欄位顯示的註記
    protected String dayTradeFlag;
    protected String extraText;
    protected boolean checkedFlag;
    // 首五日 ETF 限制提示中 [0] 的內容
    protected String etfName;
    protected boolean isWarnStock = false;
    protected boolean alertShown = false;
    protected boolean isConfirmed = false;
    // 是否需要檢查數量限制
    public boolean enableLimitCheck = false;
    protected boolean isFirstEtfLimit = false;
    // 為 false 時，確認後提示一次價格訊息
    protected boolean autoRefresh2 = true;
    private View.OnClickListener confirmClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            setLimitDownPrice();
            priceSeekBar.reset();
            updateLimitLabel(false);
        }
    };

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
        if (currentItem.code.toUpperCase().equals("GD")) {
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
                if (getTradeTypeIndex() && !checkedFlag) {
                    if (!((RadioButton) pageView.findViewById(R.id.RB_Share)).isChecked())
                        dataStr.append("條件").append("：").append(tradeInfo.getTimeInForce()).append('\n');
                }
                dataStr.append("價格").append("：").append(tradeInfo.getPriceText())
                        .append(strValue).append('\n');
            } else {
                if (!((RadioButton) pageView.findViewById(R.id.RB_Share)).isChecked() && getTradeTypeIndex() && !checkedFlag) {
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
}
