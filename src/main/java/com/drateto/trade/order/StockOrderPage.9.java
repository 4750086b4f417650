package com.drateto.trade.order;

import android.app.AlertDialog;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.drateto.finance.sqlite.util.CryptoUtil;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.OrderTelegram;
import com.drateto.securities.object.Properties;
import com.drateto.securities.object.StockOrder;
import com.drateto.securities.object.TelegramBuilder2;
import com.drateto.securities.object.TradeInfo;
import com.drateto.securities.utility.TPParameters;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.trade.widget.KeyboardListener;
import com.drateto.trade.widget.StockEditText;
import com.drateto.variable.object.DeviceInfo;
import com.drateto.variable.object.GlobalConfig;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.NetworkUtil;
import com.drateto.variable.utility.PriceFormatUtils;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.widget.DratetoWebView;
import com.drateto.variable.object.PushManager;
import com.drateto.network.TelegramCallback;
import com.drateto.network.TelegramEvent;
import core.common.trade.ColorIds;
import com.drateto.function.StringIds;
import com.drateto.function.ViewIds;
import core.common.trade.dialog.DialogUtility;

import java.math.BigDecimal;
import java.util.Hashtable;

public class StockOrderPage extends BaseTrade implements TelegramCallback, KeyboardListener {
    protected StockEditText stockInput;

    protected String[] codeList;
    protected boolean checkedFlag;

    protected android.widget.RadioGroup payTypeGroup;

    protected Hashtable<String, String> allocationHtml;
    protected Hashtable<String, String> allocationHtmlAlt;
    protected Hashtable<String, String> extraParams;

    protected boolean allocationPending = false;
    private View.OnClickListener buyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            StockOrderPage.this.setLimitUpPrice();
            StockOrderPage.this.priceSeekBar.reset();
            StockOrderPage.this.updateLimitLabel(true);
        }
    };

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
                item.setOrderTime(NetworkUtil.formatNow("yyyyMMddhhmmss"));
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
                String[] data = OrderTelegram.build(R0(), brokerId, "1", PropertyLoader.getClientInfo());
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
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                if (actionBar != null) {
                                    actionBar.F();
                                }

                                RadioGroup group = (RadioGroup) pageView.findViewById(ViewIds.SO_SRG_TYPE);
                                group.check(ViewIds.RB_Normal);
                                payTypeGroup.check(ViewIds.RB_PayAll);
                                stockInput.setTag(previousText);
                                loadStockInfo(previousText, false);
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
                            price = currentItem.referencePrice;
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

    protected String[] cachedCodes =null;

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
                ((RadioButton) pageView.findViewById(ViewIds.s_rb_price_type2)).setTextColor(f1().getColorStateList(ColorIds.segment_radio_text));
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

    protected boolean alertShown = false;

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
                DialogUtility.showMessage(K0(),extraParams.get("TITLE"),Html.fromHtml(extraParams.get("MESSAGE")));
            }
        }
    }

    protected boolean changeClicked = false;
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

    protected TextView errorLabel;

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

    protected String confirmSecId;

    protected void onLimitChanged(boolean highPrice) {
    }

}
