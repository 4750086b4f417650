/*
 * Runs the overseas-futures version of the speed-order screen. It keeps the chosen exchange,
 * product and contract month in step with the loaded instrument, and uses them to build order
 * executors and confirmation text. It also runs three account queries from the top hotkeys. The
 * exchange list is fetched as a file in onCreate, or read locally, then cached by EListManager and
 * read into eListItems, which setStock and the search dialog use to resolve each instrument's
 * exchange and product. Each hotkey sets active2 and publishes a TP_SERVER request.
 * accountQueryCallback maps the reply's function id to a page number posted to uiHandler3, which
 * clears active2 and renders the matching popup or shows an error.
 */
package com.drateto.trade.speedorder.futures;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.drateto.variable.object.PushManager;
import com.drateto.network.TelegramCallback;
import com.drateto.network.TelegramResponse;
import com.drateto.function.ColorRes;
import com.drateto.function.DrawableRes;
import com.drateto.function.LayoutRes;
import com.drateto.function.ViewIds;
import base.core.res.toast.ToastHelper;
import com.drateto.telegram.request.RequestBuilder;

import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.ActiveMessage;
import com.drateto.securities.object.EListGroup;
import com.drateto.securities.object.EListManager;
import com.drateto.securities.object.TPRequestWrapper;
import com.drateto.securities.object.TelegramBuilder;
import com.drateto.securities.object.TickType;
import com.drateto.securities.object.UserDetailInfo;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.securities.tpparser.speedorder.SpeedOrderPage1Data;
import com.drateto.securities.tpparser.speedorder.SpeedOrderPage2Data;
import com.drateto.securities.tpparser.speedorder.SpeedOrderPage3Data;
import com.drateto.securities.tpparser.speedorder.SpeedOrderParseResult;
import com.drateto.securities.utility.TickInfoUtil;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.trade.account.TelegramDataFactory;
import com.drateto.trade.setup.TradeUtility;
import com.drateto.trade.speedorder.AbstractSpeedOrderFragment;
import com.drateto.trade.speedorder.SpeedOrderRequest;
import com.drateto.trade.speedorder.model.Price;
import com.drateto.trade.speedorder.model.SpeedOrderModel;
import com.drateto.trade.speedorder.order.executor.OrderExecutor;
import com.drateto.trade.speedorder.order.executor.options.OrderOptions;
import com.drateto.trade.speedorder.widget.OrderModelView;
import com.drateto.trade.speedorder.widget.OrderPriceTypeWidget;
import com.drateto.trade.speedorder.widget.search.SearchDialog;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.trade.SpeedOrderMarket;
import com.drateto.variable.utility.NumberUtils;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.dialog.DialogUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Map;

public class SpeedOrderOsfFragment extends AbstractSpeedOrderFragment {


    protected static final int GET_E_LIST_FINISH = 21; // 取得海期交易所清單結束
    protected static final int GET_E_LIST_START = 20; // 取得海期交易所清單開始

    /**
     * Set by updateSearchKey or by a dialog pick. Passed to every OrderExecutor as its search key.
     */
    private SearchDialog.SearchKey selectedSearchKey; // 交易所選擇
    /**
     * Written only by findSelectedProduct or selectAccount, so it can stay null until a matching
     * product is found. buildConfirmText reads productName from it on the non-hotkey path.
     */
    private EListGroup.EListEntry selectedProduct; // 商品類型
    /**
     * Rebuilt by setStock whenever the stock code changes, and replaced by selectAccount. Hotkeys
     * 1 and 3 read contractMonth from it, so they need a stock to have been set first.
     */
    private SearchDialog.Selection selectedSearchItem; // 商品選擇

    /**
     * Filled in onCreate by splitting a property on commas. An empty property gives a one-element
     * array holding an empty string, not an empty array.
     */
    protected String[] osfCommands;

    com.drateto.securities.object.Message messageSource;
    OrderPriceTypeWidget orderPriceTypeWidget;
    private String subCategoryCode;
    /**
     * Stays null until loadEListItems runs. findSelectedProduct and updateSearchKey iterate it
     * without a null check.
     */
    protected ArrayList<EListGroup> eListItems;

    /**
     * exchangeCode lets updateSearchKey skip the lookup when the exchange has not changed.
     * exchangeName is printed in the confirmation text.
     */
    private String exchangeCode, exchangeName;
    /**
     * Copied into each SpeedOrderRequest.Info and the confirmation text. Set by setStock from the
     * stock code, or by selectAccount from the dialog selection.
     */
    private String contractMonth;
    /**
     * Holds the text of the item last picked in the price-type widget. It is null until the user
     * picks one, and goes as-is into the order options and the confirm text.
     */
    private String orderCategory;
    EListManager eListManager;

    /**
     * Receives every account-query outcome on the thread that owns the handler. Clearing active2
     * first means any message, including the empty message 0 sent on timeout or a key-0 reply,
     * frees the hotkeys for the next query.
     */
    private Handler uiHandler3 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            active2 = false;
            SpeedOrderParseResult result = null;
            int what = msg.what;
            Object obj = msg.obj;
            // Error messages (what 8 and 23) carry a String, so result stays null for them. Only
            // the render cases use it.
            if (obj != null && obj instanceof SpeedOrderParseResult) {
                result = (SpeedOrderParseResult) obj;
            }
            switch (what) {
                // Cases 1, 2 and 3 match the page keys that accountQueryCallback derives from
                // function ids E3083, E3087 and E3084.
                case 1:
                    renderPage1(result);
                    break;
                case 2:
                    renderPage2(result);
                    break;
                case 3:
                    renderPage3(result);
                    break;
                // An error posted through showError or the e-list download thus shows both a
                // dialog and a toast with the same text. obj must be a String here and in case 8,
                // or the casts throw.
                case 23:
                    DialogUtil.createDialog(hostActivity, (String) obj).show();
                    // 繼續顯示 case 8 的訊息
                case 8:
                    String errorText = (String) msg.obj;
                    ToastUtil.makeToast(hostActivity, errorText).show();
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * Shared by all three hotkey queries through getQueryCallback. It turns a TP reply into a page
     * key, or into an error routed through showError.
     */
    private TelegramCallback accountQueryCallback = new TelegramCallback() {
        @Override
        public void onResponse(TelegramResponse response) {
            // Once destroyed, the reply is dropped before any UI message is posted, so active2
            // keeps its current value.
            if(destroyed) {
                return;
            }
            if (shouldSkipResponse(response)) {
                return;
            }
            // Transport-level failures show as "(errorCode,subErrorCode)message", for example
            // "(12,3)text", via a what-23 message.
            if (response.isSuccess() == false) {
                String errorMessage = "(" + response.errorCode + "," + response.subErrorCode + ")" + response.errorMessage;
                showError(errorMessage);
                return;
            }

            TPTelegramData event = TelegramDataFactory.createTelegram(hostActivity, response);
            String funcID = event.funcID;
            SpeedOrderParseResult result = event.wTmsgParserItem;
            // An unrecognised function id leaves key at 0. The handler then only clears active2
            // and renders nothing.
            int key = 0;
            if (funcID.equals("E3083")) key = 1;
            else if (funcID.equals("E3087")) key = 2;
            else if (funcID.equalsIgnoreCase("E3084")) key = 3;
            // Business-level failures are formatted as "(errorCode)message", without the sub-code
            // shown for transport errors.
            if (!result.isSuccess()) {
                String errorMessage = "(" + result.errorCode + ")" + result.errorMessage;
                showError(errorMessage);
            } else {
                uiHandler3.sendMessage(uiHandler3.obtainMessage(key, result));
            }
        }

        @Override
        public void onTimeout() {
            ToastUtil.showToast(hostActivity, "查詢帳務功能逾時");
            // what 0 matches no case in the handler, so its only effect is clearing active2 after
            // the timeout toast.
            uiHandler3.sendEmptyMessage(0);
        }
    };

    /**
     * Funnels an error into case 23, so the text appears as a dialog followed by a toast and any
     * pending query is marked finished.
     */
    public void showError(String errorMessage) {
        uiHandler3.sendMessage(uiHandler3.obtainMessage(23, errorMessage));
    }

    /**
     * Derives the reference price string for the tick range and registers the tick type and range
     * for the item's market type. Called from onStockChanged.
     */
    private void updateTickInfo(STKItem item) {
        String bidPrice = item.refPrice;
        if (PropertyLoader.hasValue(item.scale)) {
            bidPrice = NumberUtils.scaleValue(item.refPrice, item.scale);
            // Drops an all-zero fraction, e.g. a scaled "100.00" becomes "100", so the Float step
            // below starts from an integer-looking string.
            if (bidPrice.matches("^\\d+\\.[0]+$")) {
                bidPrice = bidPrice.substring(0, bidPrice.indexOf("."));
            }
        }

        if (!TextUtils.isEmpty(bidPrice)) {
            // Float.valueOf throws NumberFormatException on non-numeric text.
            // String.valueOf(float) adds ".0" to whole numbers, e.g. "100" → 100.0 → "100.0",
            // which the regex below cuts back to "100". Values of 10,000,000 or more print in
            // E-notation and do not match the regex.
            float value = Float.valueOf(bidPrice);
            bidPrice = String.valueOf(value);
            if (bidPrice.matches("^\\d+\\.[0]+$")) {
                bidPrice = bidPrice.substring(0, bidPrice.indexOf("."));
            }
        }

        // 設定 tickType
        TickInfoUtil.getInstance().setTickType(item.marketType,
                TickType.fromMarket(item.marketType));

        // 設定 tickRange，從 0~99999
        String tickRange = "0,99999," + NumberUtils.toTickString(bidPrice, item.scale);
        // The range string is "0,99999," followed by the tick string, e.g. "0,99999,<tick for
        // 100>". The same TickType is passed again, so range and type stay keyed to one market.
        TickInfoUtil.getInstance().setTickRange(item.marketType,
                tickRange,
                TickType.fromMarket(item.marketType));
    }

    /**
     * 傳送訊息，通知 UI 開始讀取海期交易所清單檔案
     */
    private void sendStartMessage() {
        Message message = new Message();
        message.what = GET_E_LIST_START;
        sendMessageToUi(message);
    }

    /**
     * 傳送訊息，通知 UI 完成讀取海期交易所清單檔案
     */
    private void sendFinishMessage() {
        Message message = new Message();
        message.what = GET_E_LIST_FINISH;
        sendMessageToUi(message);
    }

    /**
     * 尋找商品代碼對應的商品
     *
     */
    private EListGroup.EListEntry findSelectedProduct(STKItem item) {
        if (item == null) {
            return null;
        }
        String targetExchangeCode = item.extras.getString("I_E2");
        String targetSubCategoryCode = item.extras.getString("I_1");

        // eListItems must already have been loaded. Otherwise this loop throws
        // NullPointerException.
        for (EListGroup group : eListItems) {
            if (group.code.equals(targetExchangeCode)) {
                for (Map.Entry<String, EListGroup.EListEntry> eListEntry : group.entries.entrySet()) {
                    String key = eListEntry.getKey();
                    EListGroup.EListEntry entry = eListEntry.getValue();
                    if (entry.productCode.equals(targetSubCategoryCode)) {
                        selectedProduct = entry;
                        return selectedProduct;
                    }
                }
            }
        }

        return null;
    }

    /**
     * 載入交易所清單檔
     *
     */
    private void loadEListItems() {
        // Reads the groups that EListManager holds for "ELIST". It is called after the cache is
        // cleared locally or a downloaded file is saved, so eListItems reflects the latest file.
        eListItems = eListManager.getGroups("ELIST");

    }

    /**
     * 商品的交易所與目前不同時，更新交易所選擇。
     *
     */
    private void updateSearchKey(STKItem item) {
        // The lookup runs only when no exchange is held yet or the item's exchange differs. If no
        // group code matches, exchangeCode, exchangeName and selectedSearchKey keep their previous
        // values.
        String exchangeHcode = item.extras.getString("I_E2");
        if (TextUtils.isEmpty(exchangeCode) || !exchangeCode.equals(exchangeHcode)) {
            for (EListGroup eListGroup : eListItems) {
                if (eListGroup.code.equals(exchangeHcode)) {
                    exchangeCode = eListGroup.code;
                    exchangeName = eListGroup.name;
                    selectedSearchKey = new SearchDialog.SearchKey(exchangeName, exchangeCode);
                    break;
                }
            }
        }
    }

    @Override
    protected View createContentView() {
        // The widget doubles as the content view. Its selection listener is the only place
        // orderCategory is written.
        orderPriceTypeWidget = new OrderPriceTypeWidget(getContext(), orderHelper);
        orderPriceTypeWidget.setOrderPriceTypeSelectListener(new OrderPriceTypeWidget.OnPriceTypeSelectListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Stores the adapter's item at the chosen position as text. The cast assumes the
                // adapter holds Strings.
                orderCategory = (String) parent.getAdapter().getItem(position);
            }
        });
        return orderPriceTypeWidget;
    }

    @Override
    protected void initHotkey1(View view) {
        TextView tv = (TextView) view;
        tv.setText(messageSource.getMessage("SPEEDORDER_OSF_HOTKEY1_TITLE", "未平倉查詢"));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a stock, the "SPEEDORDER_EMPTY_CODE" text goes to handler case 8 as a
                // toast only, and active2 is left alone.
                if (getStock() != null) {
                    // active2 is shared by all three hotkeys, so only one account query can be in
                    // flight. It is cleared by whichever message reaches uiHandler3.
                    if (active2) {
                        ToastUtil.showToast(hostActivity, "帳務資料查詢中，請稍等片刻。");
                        return;
                    }

                    active2 = true;
                    // This local userInfo is the selected account's detail entry and shadows the
                    // field. The field is reached as SpeedOrderOsfFragment.this.userInfo and
                    // supplies the login account id.
                    UserDetailInfo userInfo = (UserDetailInfo) userDetails.get(accountIndex);
                    long timestamp = PushManager.getInstance().getTimestamp();
                    String productId = getStock().extras.getString("I_1");
                    // The E3083 body needs branch, account number, push timestamp, the product id
                    // from extras I_1 and the contract month of selectedSearchItem.
                    // selectedSearchItem must be non-null here.
                    String e1 = TelegramBuilder.buildE3083Request(userInfo.getBranchCode(), userInfo.getAccountNo(),
                            timestamp, productId, selectedSearchItem.contractMonth, SpeedOrderOsfFragment.this.userInfo);

                    // Wraps the body with login account id, branch and account number. The reply
                    // comes back to getQueryCallback, and currentPage keeps the handle returned by
                    // publish.
                    String requestString = TPRequestWrapper.buildRequestString(
                            SpeedOrderOsfFragment.this.userInfo.getAccountId(),
                            userInfo.getBranchCode(),
                            userInfo.getAccountNo(),
                            "Y", e1);
                    currentPage = PublishTelegram.getInstance().publish("p",
                            "TP_SERVER", accountInfo.getLoginAccountKey(), requestString, getQueryCallback());
                } else {
                    uiHandler3.sendMessage(uiHandler3.obtainMessage(8,
                            com.drateto.securities.object.Message.getInstance().getMessage("SPEEDORDER_EMPTY_CODE")));
                }
            }
        });
        tv.setCompoundDrawablesRelativeWithIntrinsicBounds(getResources().getDrawable(DrawableRes.ic_speedorder_unclose_position), null, null, null);
    }

    @Override
    protected void initHotkey2(View view) {
        TextView tv = (TextView) view;
        tv.setText(messageSource.getMessage("SPEEDORDER_OSF_HOTKEY2_TITLE", "權益數"));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike hotkeys 1 and 3, this query needs no stock, because the E3087 request is
                // built only from account data and the timestamp.
                if (active2) {
                    ToastUtil.showToast(hostActivity, "帳務資料查詢中，請稍等片刻。");
                    return;
                }
                active2 = true;
                UserDetailInfo userInfo = (UserDetailInfo) userDetails.get(accountIndex);
                long timestamp = PushManager.getInstance().getTimestamp();
                String e2 = TelegramBuilder.buildE3087Request(userInfo.getBranchCode(), userInfo.getAccountNo(),
                        timestamp, SpeedOrderOsfFragment.this.userInfo);

                String requestString = TPRequestWrapper.buildRequestString(
                        SpeedOrderOsfFragment.this.userInfo.getAccountId(),
                        userInfo.getBranchCode(),
                        userInfo.getAccountNo(),
                        "Y", e2);

                currentPage = PublishTelegram.getInstance().publish("p",
                        "TP_SERVER", accountInfo.getLoginAccountKey(), requestString, getQueryCallback());

            }
        });
        tv.setCompoundDrawablesRelativeWithIntrinsicBounds(getResources().getDrawable(DrawableRes.ic_speedorder_equity_numbers), null, null, null);
    }

    @Override
    protected void initHotkey3(View view) {
        TextView tv = (TextView) view;
        tv.setText(messageSource.getMessage("SPEEDORDER_OSF_HOTKEY3_TITLE", "沖銷查詢"));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The stock check comes before the busy check here. An empty code therefore always
                // gives the toast, even while another query runs.
                if (getStock() == null) {
                    uiHandler3.sendMessage(uiHandler3.obtainMessage(8,
                            com.drateto.securities.object.Message.getInstance().getMessage("SPEEDORDER_EMPTY_CODE")));
                    return;
                }
                if (active2) {
                    ToastUtil.showToast(hostActivity, "帳務資料查詢中，請稍等片刻。");
                    return;
                }
                active2 = true;
                UserDetailInfo userInfo = (UserDetailInfo) userDetails.get(accountIndex);
                long timestamp = PushManager.getInstance().getTimestamp();
                String productId = getStock().extras.getString("I_1");
                // Same inputs as the E3083 request in hotkey 1, with the product id from extras
                // I_1 and selectedSearchItem's contract month, but built as E3084.
                String e3 = TelegramBuilder.buildE3084Request(userInfo.getBranchCode(), userInfo.getAccountNo(),
                        timestamp, productId, selectedSearchItem.contractMonth, SpeedOrderOsfFragment.this.userInfo);

                String requestString = TPRequestWrapper.buildRequestString(
                        SpeedOrderOsfFragment.this.userInfo.getAccountId(),
                        userInfo.getBranchCode(),
                        userInfo.getAccountNo(),
                        "Y", e3);

                currentPage = PublishTelegram.getInstance().publish("p",
                        "TP_SERVER", accountInfo.getLoginAccountKey(), requestString, getQueryCallback());

            }
        });
        tv.setCompoundDrawablesRelativeWithIntrinsicBounds(getResources().getDrawable(DrawableRes.ic_speedorder_equity_numbers), null, null, null);
    }

    @Override
    protected SpeedOrderRequest.Info createRequestInfo(STKItem stkItem) {
        SpeedOrderRequest.Info info = new SpeedOrderRequest.Info();
        // Drops the last six characters of the stock code, e.g. a 9-character code keeps its first
        // 3. A code shorter than six characters throws StringIndexOutOfBoundsException.
        info.productCode = stkItem.code.substring(0, stkItem.code.length() - 6);
        // Contract month comes from the field, not the stock code, so it reflects whichever of
        // setStock or selectAccount last ran.
        info.contractMonth = contractMonth;
        info.extraCode = "";
        info.extraType = "";
        info.conditionType = "0";
        return info;
    }

    @Override
    protected SpeedOrderModel createOrderModel() {
        return new OrderModelView(getContext());
    }

    @Override
    protected String getOrderSourceCode() {
        // The source code is the stored stockCode, which selectAccount and restoreAccountNames
        // set.
        return stockCode;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The message source must be ready before the hotkey titles are read from it.
        messageSource = com.drateto.securities.object.Message.getInstance();
        String keys = TelegramResponse.getProperty("SPEEDORDER_OSF_COMMAND", "");
        osfCommands = keys.split(",");
        // eListManager must be assigned before loadEListFromServer, which uses it on both the
        // local and the download path.
        eListManager = EListManager.getInstance();

        // 取得最新的交易所清單檔案
        loadEListFromServer();
    }

    /**
     * 帳務中心UI快顯選單
     *
     * @param layout
     */
    protected View inflateOsfLayout(int layout, final int position) {
        // Inflated without a parent. The "more" view forwards the shared osfCommands and this
        // popup's position, 0 to 2 for pages 1 to 3, to setAccount.
        View ll = LayoutInflater.from(getContext()).inflate(layout, null);
        ll.findViewById(ViewIds.more).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                setAccount(osfCommands, position);
            }
        });
        return ll;
    }

    @Override
    protected OrderExecutor createOrderTask(UserInfo userInfo, STKItem item, Price price, int index, int flag, boolean isHotkey) {
        SpeedOrderMarket market = SpeedOrderMarket.fromCode(item.marketType);
        OrderExecutor orderTask = new OrderExecutor(userInfo,
                getCurrentUser(), item, price, market);
        orderTask.searchKey = selectedSearchKey;
        orderTask.product = selectedProduct;
        orderTask.searchSelection = selectedSearchItem;

        // Flags 1 and 2 buy and everything else sells. submitOrder passes 1 for order types 1 and
        // 2 and 0 otherwise.
        orderTask.side = (flag == 1 || flag == 2) ? "B" : "S";

        if (isHotkey) {
            // index selects one slot from the comma-separated list, so it must lie within the
            // list's length or ArrayIndexOutOfBoundsException is thrown.
            orderTask.priceLimit = orderHelper.buildPriceList(orderTask.side, price).split(",")[index];
            // Without a price, the display text comes from the market price list for the same side
            // and index.
            if (price == null) {
                orderTask.priceDisplay = orderHelper.buildMarketPriceList(orderTask.side).split(",")[index];
            } else {
                orderTask.priceDisplay = price.getPriceList(orderTask.side).split(",")[index];
            }
        }
        OrderOptions options = new OrderOptions();
        // "Y" or "N" reflects the widget's option checkbox. orderCategory may still be null if no
        // price type was picked.
        options.checkedFlag = orderPriceTypeWidget.isOptionChecked() ? "Y" : "N";
        options.orderCategory = orderCategory; // 委託種類
        options.priceIndex = String.valueOf(index); // 價格區間
        options.remark = "";
        orderTask.options = options;
        return orderTask;
    }

    @Override
    public int getAccountIndex() {
        // Always reports slot 3 for this screen's account index, whatever account is selected.
        return 3;
    }

    @Override
    protected boolean isMatchingMessage(ActiveMessage msg) {
        // Accepts every active message without filtering.
        return true;
    }

    @Override
    public void onPushDeal(final STKItem item) {
        // 更新盤中資訊
        hostActivity.runOnUiThread(new QuoteViewUpdater(item, rootView));
    }

    @Override
    public void onStockChanged(STKItem item) {
        // Every stock change re-registers tick type and range for the item's market type.
        updateTickInfo(item);
    }

    @Override
    protected void onStockLoaded(STKItem item) {
    }

    @Override
    public SpeedOrderMarket getMarket() {
        // Fixes the market to overseas futures, which also decides the order-count limit in
        // submitOrder.
        return SpeedOrderMarket.OVERSEAS_FUTURES;
    }

    @Override
    protected String buildConfirmText(STKItem item, Price price, int index, int quantity, boolean isHotkey) {
        StringBuffer msg = new StringBuffer();
        if (price == null || isHotkey) {
            // Here only index 2 reads as buy, and every other index as sell. The same side letter
            // selects which order summary quantities are shown.
            String orderType = (index == 2) ? "買進" : "賣出";
            String side = (index == 2) ? "B" : "S";
            msg.append(item.name).append("　").append(orderType);
            msg.append("　");
            int incomeQty = orderHelper.getOrderSummary().getAvailableQty(side);
            int cancelQty = orderHelper.getOrderSummary().getCancelQty(side);
            // Without a price only the available quantity is shown. With a price the deletable
            // count is available minus cancelled, e.g. 5 available and 2 cancelled gives 3.
            if (price == null) {
                msg.append("可刪口數").append("　").append(incomeQty);
            } else {
                msg.append(price.priceDisplay).append("　").append("\n");
                msg.append("有效筆數").append(incomeQty).append("　");
                msg.append("可刪口數").append(incomeQty - cancelQty);

            }
        } else {
            msg.append("確認下列下單資料：");
            msg.append("\r\n");
            msg.append("帳　號：").append(getAccountNo());
            msg.append("\r\n");
            msg.append("交易所：").append(exchangeName);
            msg.append("\r\n");
            msg.append("商　品：").append(selectedProduct.productName);
            msg.append("\r\n");
            msg.append("履約月：").append(contractMonth);
            msg.append("\r\n");
            msg.append(buildSideLabel(index, isHotkey));
            msg.append("\r\n");
            msg.append("類別：").append(orderCategory);
            msg.append("\r\n");
            msg.append("價格：").append(price.limitPrice);
            msg.append("\r\n");
            msg.append("數量：").append(quantity).append("口");
            msg.append("\r\n");
        }
        return msg.toString();
    }

    protected String buildSideLabel(int index, boolean isHotkey) {
        // Index 1 or 2 reads as buy and any other index as sell, e.g. 3 gives "買賣：賣出".
        return "買賣：" + (index != 1 && index != 2 ? "賣出" : "買進");
    }

    /**
     * 背景換 eList 交易所清單
     *
     */
    protected void loadEListFromServer() {
        // A true local-file flag skips the download and reloads from the manager's local copy.
        boolean TEST = EListManager.useLocalFile;

        // 傳送訊息告知結果，讓 UI 進入忙碌狀態
        sendStartMessage();

        // In local mode the finish message is sent before the cache is cleared and reloaded, and
        // eListItems is filled synchronously before this method returns.
        if (TEST) {
            sendFinishMessage();
            eListManager.clear("ELIST");
            loadEListItems();
        } else {
            // 下載檔案
            String dstDir = ACCInfo.getInstance().getLoginAccountKey();
            // The file lives under "PCOMS\" plus the login account key. The cached ELIST file name
            // is passed to buildFilePath together with a ".txt" extension.
            String pcomsDir = "PCOMS\\" + dstDir;

            String brokenFileName = eListManager.getFileName("ELIST");
            String fileName = RequestBuilder.getInstance().buildFilePath("ELIST", brokenFileName, pcomsDir, ".txt");
            PublishTelegram.getInstance().send("E", fileName,
                    new TelegramCallback() {
                        @Override
                        public void onResponse(TelegramResponse response) {
                            if (response.isSuccess()) {
                                TPTelegramData data = TelegramDataFactory.createTelegram(hostActivity, response);
                                String functionId = data.funcID;
                                // A successful reply with any function id other than GETFILE is
                                // ignored, and only the finish message follows.
                                if (functionId.equals("GETFILE")) {
                                    Bundle dataBundle = ParserTelegram.parseFile(response.data);

                                    if (dataBundle != null) {
                                        byte status = dataBundle.getByte("STATUS");
                                        if (status != 2) { // 若 STATUS == 2 表示檔案不存在
                                            // The downloaded bundle is saved first so that
                                            // loadEListItems reads the new groups from the
                                            // manager.
                                            eListManager.saveFile(hostActivity, dataBundle, "ELIST");
                                            loadEListItems();
                                        } else {
                                            uiHandler3.sendMessage(uiHandler3.obtainMessage(23, "海期交易所清單檔案不存在，STATUS = 2"));
                                        }
                                    } else {
                                        uiHandler3.sendMessage(uiHandler3.obtainMessage(23, "海期交易所清單檔案電文解析失敗"));
                                    }
                                }


                            } else {
                                // Download failures go through case 23, so the user sees a dialog
                                // and a toast. eListItems then keeps whatever it held before.
                                uiHandler3.sendMessage(uiHandler3.obtainMessage(23, "海期交易所清單下載失敗，錯誤訊息：" + response.errorMessage));
                            }


                            // 傳送訊息告知結果，讓 UI 脫離忙碌狀態
                            sendFinishMessage();
                        }

                        @Override
                        public void onTimeout() {
                            uiHandler3.sendMessage(uiHandler3.obtainMessage(23, "下載海期交易所清單檔案逾時"));

                            // 傳送訊息告知結果，讓 UI 脫離忙碌狀態
                            sendFinishMessage();
                        }
                    });
        }

    }

    @Override
    protected String[] restoreAccountNames(Bundle savedInstanceState) {
        // 填入帳號與商品資訊
        restoredAccountNames = null;
        // restoredAccountNames is reset before reading, so a missing "EODATA" entry returns null
        // and leaves stockCode unchanged.
        restoredAccountNames = savedInstanceState.getStringArray("EODATA");
        if (restoredAccountNames != null) {
            // Slot 8 of the restored array holds the stock code. The array must therefore have at
            // least 9 elements.
            stockCode = restoredAccountNames[8];
        }

        return restoredAccountNames;
    }

    @Override
    protected void setStock(STKItem item) {
        super.setStock(item);

        // The selection is rebuilt only on the first stock or when the code changes. Setting the
        // same code again keeps the current selection, product and exchange.
        if (selectedSearchItem == null || !selectedSearchItem.stockCode.equals(item.code)) {
            selectedSearchItem = new SearchDialog.Selection();

            // The contract month is derived from the full stock code. It is stored both in the
            // field and in the new selection, which hotkeys 1 and 3 read.
            String contractMonth = TradeUtility.getContractMonth(item.code);
            this.contractMonth = contractMonth;

            String productCode = item.extras.getString("I_E2");

            SearchDialog.Selection selection = new SearchDialog.Selection();
            selectedSearchItem = selection;
            selection.stockCode = item.code;
            String contrastName = item.contractName;
            String code = item.shortCode;
            String margin = item.scale;
            Bundle data = item.extras;
            selection.data = data;

            EListGroup.EListEntry product = selectedProduct;
            String eListCode = item.marketType;

            selection.contractMonth = contractMonth;
            selection.data = data;

            // The cached product is kept only when both its exchange (extras I_E2) and its product
            // code (extras I_1) match the new item. Any other case runs a fresh lookup in
            // eListItems.
            if (product != null && product.exchangeCode.equals(data.getString("I_E2"))) {
                if (item.extras.get("I_1").equals(product.productCode)) {
                    // 已是相同商品
                } else {
                    findSelectedProduct(item);
                }
            } else {
                findSelectedProduct(item);
            }

            // Runs after the product lookup, and only changes the exchange fields when the item's
            // exchange differs from the one held.
            updateSearchKey(item);
        }

    }

    protected int getScreenWidth() {
        int width;
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        // Uses the real display metrics, which include system decorations. Subtracting 50 px gives
        // the popup width, e.g. 1080 → 1030, and renderPage2 then uses 206 px per column.
        wm.getDefaultDisplay().getRealMetrics(outMetrics);
        width = outMetrics.widthPixels - 50;
        return width;
    }

    @Override
    public boolean submitOrder(STKItem item, Price price, int orderType) {
        try {
            if (item == null) {
                ToastHelper.show(getActivity(), "請選擇商品");
                return false;
            }

            if (ready) {
                return false;
            }

            // Order types 2 and 4 are hotkey orders, and types 1 and 2 carry buy flag 1. For
            // example, type 2 is a hotkey buy and type 3 a regular sell.
            boolean isHotkey = (orderType == 4 || orderType == 2);
            int maxTotalCounts = getOrderCount(getMarket());
            // parseInt throws on empty or non-numeric text. The catch below then resets the delete
            // and confirming state and shows a toast.
            int quantity = Integer.parseInt(getOrderCountText());
            int flag = (orderType == 1 || orderType == 2) ? 1 : 0;
            if (!isHotkey) {
                // A limit of 0 disables the check. Otherwise, for example, a limit of 10 rejects a
                // quantity of 12 with the configured message.
                if (maxTotalCounts != 0 && quantity > maxTotalCounts) {
                    String format = ACCInfo.getInstance().getConfigString("SPEEDORDER_ERROR_OVER_MAX_TOTAL_COUNTS", String.valueOf(maxTotalCounts));
                    ToastHelper.show(getActivity(), format);
                    return false;
                }
            } else {
                if (price != null) {
                    // Hotkey orders with a price replace the typed quantity with the price's
                    // quantity for that side.
                    quantity = price.getQuantity((flag != 0) ? "B" : "S");
                }
            }

            confirmOrder(item, price, orderType, quantity, isHotkey);
        } catch (Exception e) {
            e.printStackTrace();
            setDeleteProcessing(false);
            orderConfirming = false;
            ToastUtil.showToast(hostActivity, "顯示確認視窗功能異常，無法執行下單功能。");
            return false;
        }

        return true;
    }

    @Override
    public void selectAccount(String name) {
        // 交易所選單
        final SearchDialog dialog = new SearchDialog(getContext(), eListManager, new SearchDialog.OnSelectListener() {
            @Override
            public void onSelected(SearchDialog.SearchKey key, EListGroup.EListEntry product, SearchDialog.Selection selection, STKItem item) {
                SpeedOrderOsfFragment.this.stockCode = item.code;
                SpeedOrderOsfFragment.this.contractMonth = selection.contractMonth;
                SpeedOrderOsfFragment.this.selectedSearchKey = key;
                SpeedOrderOsfFragment.this.selectedProduct = product;
                SpeedOrderOsfFragment.this.selectedSearchItem = selection;
                SpeedOrderOsfFragment.this.exchangeCode = key.code;
                SpeedOrderOsfFragment.this.exchangeName = key.name;
                // subCategoryCode takes the product's exchange code.
                SpeedOrderOsfFragment.this.subCategoryCode = product.exchangeCode;
                // 订阅商品的即时资讯
                subscribeStock(stockCode);
            }

            @Override
            public void onCancel() {

            }
        });
        dialog.setResultListener(new SearchDialog.OnResultListener() {
            @Override
            public void onResult(boolean isNetworkFine) {
                // The dialog is loaded only when the network check passes. The current stock and
                // selection are handed over so the dialog can start from them.
                if (isNetworkFine) {
                    dialog.load(getStock(), selectedSearchItem);
                }

            }
        });
        dialog.show();
    }

    protected TelegramCallback getQueryCallback() {
        // Hotkeys fetch the callback through this method, so an override can route replies
        // elsewhere.
        return accountQueryCallback;
    }

    protected boolean shouldSkipResponse(TelegramResponse response) {
        // Returning false lets accountQueryCallback process every reply. An override can filter
        // replies before error handling.
        return false;
    }

    @Override
    protected void subscribeStock(String stockCode) {
        // Sends the subscribe request on channel "E" with this fragment as the callback.
        PublishTelegram.getInstance().send("E",
                RequestBuilder.getInstance().buildSubscribeRequest(stockCode), this);
    }

    @Override
    protected void unpublishCurrent() {
        if (getStock() != null) {
            // Unsubscribes the current stock's full code on channel "E". Nothing happens when no
            // stock is set.
            PublishTelegram.getInstance().unsubscribe("E", getStock().code);
        }
    }

    @Override
    protected void onHotkeysUpdated() {
    }

    @Override
    protected String getPriceType() {
        // Same six-character trim as createRequestInfo, applied to stockCode. stockCode must be
        // non-null and at least six characters long.
        return stockCode.substring(0, stockCode.length() - 6);
    }

    protected void renderPage1(SpeedOrderParseResult parseResult) {
        // Skips rendering when isAdded() is false or the fragment is destroyed, since the views may no
        // longer be usable.
        if (!isAdded() || destroyed) {
            return;
        }

        // The popup is as wide as the screen minus 50 px and is anchored under hotkey 1.
        int width = getScreenWidth();

        int layoutid = LayoutRes.speedorder_accounts_osf_function1;
        View inflateView = inflateOsfLayout(layoutid, 0);
        View hotkeySection = rootView.findViewById(ViewIds.speedorder_main_content_top_hot_key_section);
        TextView hotkeyView = (TextView) hotkeySection.findViewById(ViewIds.speedorder_top_hotkey1);
        TextView uc1 = (TextView) inflateView.findViewById(ViewIds.tetxview_r1c2);
        TextView uc2 = (TextView) inflateView.findViewById(ViewIds.tetxview_r1c3);
        TextView uc3 = (TextView) inflateView.findViewById(ViewIds.tetxview_r1c4);
        TextView uc4 = (TextView) inflateView.findViewById(ViewIds.tetxview_r2c2);
        TextView uc5 = (TextView) inflateView.findViewById(ViewIds.tetxview_r2c3);
        TextView uc6 = (TextView) inflateView.findViewById(ViewIds.tetxview_r2c4);

        uc3.setTextColor(hostActivity.getResources().getColor(ColorRes.white)); // 預設顏色為白色
        uc6.setTextColor(hostActivity.getResources().getColor(ColorRes.white)); // 預設顏色為白色

        // A non-empty result must hold at least two items, since rows 0 and 1 are both read.
        // Columns 2 to 4 of each go to the first and second row of the layout.
        if (parseResult.size() > 0) {
            SpeedOrderPage1Data.Item item = (SpeedOrderPage1Data.Item) parseResult.get(0);
            uc1.setText(orderHelper.formatPrice(item.column2));
            uc2.setText(orderHelper.formatPrice(item.column3));
            uc3.setText(orderHelper.formatPrice(item.column4));
            // An empty fourth column counts as zero. Positive values turn red and negative ones
            // green, e.g. "-3.5" is green, while zero keeps the white set above.
            BigDecimal bigDecimal = new BigDecimal(TextUtils.isEmpty(item.column4) ? "0" : item.column4);
            if (bigDecimal.floatValue() > 0) {
                uc3.setTextColor(hostActivity.getResources().getColor(ColorRes.red));
            } else if (bigDecimal.floatValue() < 0) {
                uc3.setTextColor(hostActivity.getResources().getColor(ColorRes.green));
            }

            uc3.setText(orderHelper.formatPrice(item.column4));
            item = (SpeedOrderPage1Data.Item) parseResult.get(1);
            uc4.setText(orderHelper.formatPrice(item.column2));
            uc5.setText(orderHelper.formatPrice(item.column3));
            uc6.setText(orderHelper.formatPrice(item.column4));
            bigDecimal = new BigDecimal(TextUtils.isEmpty(item.column4) ? "0" : item.column4);
            if (bigDecimal.floatValue() > 0) {
                uc6.setTextColor(hostActivity.getResources().getColor(ColorRes.red));
            } else if (bigDecimal.floatValue() < 0) {
                uc6.setTextColor(hostActivity.getResources().getColor(ColorRes.green));
            }

            uc6.setText(orderHelper.formatPrice(item.column4));
        }

        // The popup is stored in the tooltip field. With an empty result it still shows, with the
        // layout's default cell text.
        tooltip = showTooltip(hostActivity, inflateView, hotkeyView, width, -2);
    }

    protected void renderPage2(SpeedOrderParseResult parseResult) {
        if (!isAdded() || destroyed) {
            return;
        }

        int width = getScreenWidth();
        int layoutid = LayoutRes.speedorder_accounts_osf_function2;
        // Position 1 ties this popup's "more" button to the second command slot.
        View inflateView = inflateOsfLayout(layoutid, 1);
        View hotkeySection = rootView.findViewById(ViewIds.speedorder_main_content_top_hot_key_section);
        TextView hotkeyView = (TextView) hotkeySection.findViewById(ViewIds.speedorder_top_hotkey2);

        // 修改內容
        TableLayout ll = (TableLayout) inflateView.findViewById(ViewIds.tablelayout01);


        // 資料為空時，顯示提示
        TableRow emptyRow = (TableRow) ll.findViewById(ViewIds.empty_row_item);
        View emptyDivider = ll.findViewById(ViewIds.empty_row_item_divider);

        // The empty-row hint stays visible unless at least one item arrives.
        boolean emptyRowVisible = true;

        int size = parseResult.size();
        // Each of the six text views per row gets a fifth of the popup width, e.g. 206 px when the
        // popup is 1030 px wide.
        int textViewWidth = width / 5;
        // 修改為動態 row
        if (size > 0) {
            emptyRowVisible = false;

            emptyRow.setVisibility(emptyRowVisible ? View.VISIBLE : View.GONE);
            emptyDivider.setVisibility(emptyRowVisible ? View.VISIBLE : View.GONE); // 分隔線可見度

            for (int i = 0; i < size; i++) {

                View itemView = this.hostActivity.getLayoutInflater().inflate(LayoutRes.speedorder_accounts_dummy_page2_subitem_view, null); // 單一個 item 內容
                TextView t1 = (TextView) itemView.findViewById(ViewIds.tetxview_r1c1_1);
                TextView t2 = (TextView) itemView.findViewById(ViewIds.tetxview_r1c1_2);
                TextView t3 = (TextView) itemView.findViewById(ViewIds.tetxview_r1c2);
                TextView t4 = (TextView) itemView.findViewById(ViewIds.tetxview_r1c3);
                TextView t5 = (TextView) itemView.findViewById(ViewIds.tetxview_r1c4);
                TextView t6 = (TextView) itemView.findViewById(ViewIds.tetxview_r1c5);
                // The fourth column is reset to white for each inflated row. Unlike the other
                // pages, it gets no sign-based colour.
                t5.setTextColor(Color.WHITE);

                SpeedOrderPage2Data.Item item = (SpeedOrderPage2Data.Item) parseResult.get(i);

                t1.setText(orderHelper.formatAmount(item.column1));
                t2.setText(orderHelper.formatAmount(item.column1Detail()));
                t3.setText(orderHelper.formatPrice(item.column2));
                t4.setText(orderHelper.formatPrice(item.column3));
                t5.setText(orderHelper.formatPrice(item.column4));
                t6.setText(orderHelper.formatPrice(item.column5));

                t1.getLayoutParams().width = textViewWidth;
                t2.getLayoutParams().width = textViewWidth;
                t3.getLayoutParams().width = textViewWidth;
                t4.getLayoutParams().width = textViewWidth;
                t5.getLayoutParams().width = textViewWidth;
                t6.getLayoutParams().width = textViewWidth;

                // A plain TextView serves as a 2 dp separator with 10 dp margins above and below.
                // It is added after every row, including the last.
                View divider = new TextView(hostActivity);

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, (int) ViewUtil.dpToPx(2, hostActivity));
                params.topMargin = (int) ViewUtil.dpToPx(10, hostActivity);
                params.bottomMargin = (int) ViewUtil.dpToPx(10, hostActivity);
                divider.setBackground(new ColorDrawable(0xFF586062));

                ll.addView(itemView);
                ll.addView(divider, params);
            }

        }

        tooltip = showTooltip(hostActivity, inflateView, hotkeyView, width, -2);
    }


    protected void renderPage3(SpeedOrderParseResult parseResult) {
        if (!isAdded() || destroyed) {
            return;
        }

        int width = getScreenWidth();
        int layoutid = LayoutRes.speedorder_accounts_osf_function3;
        // Position 2 ties this popup's "more" button to the third command slot.
        View inflateView = inflateOsfLayout(layoutid, 2);
        View hotkeySection = rootView.findViewById(ViewIds.speedorder_main_content_top_hot_key_section);
        TextView hotkeyView = (TextView) hotkeySection.findViewById(ViewIds.speedorder_top_hotkey3);

        // Only the first item is read. Column 1 shows as an amount and column 2 as a price.
        if (parseResult.size() > 0) {
            TextView uc1 = (TextView) inflateView.findViewById(ViewIds.tetxview_r1c1);
            TextView uc2 = (TextView) inflateView.findViewById(ViewIds.tetxview_r1c2);

            uc2.setTextColor(Color.WHITE);//預設先給White
            SpeedOrderPage3Data.Item item = (SpeedOrderPage3Data.Item) parseResult.get(0);
            uc1.setText(orderHelper.formatAmount(item.column1));
            uc2.setText(orderHelper.formatPrice(item.column2));

            // Same colour rule as page 1: positive red, negative green, and empty or zero keeps
            // the white default.
            BigDecimal bigDecimal = new BigDecimal(TextUtils.isEmpty(item.column2) ? "0" : item.column2);
            if (bigDecimal.floatValue() > 0) {
                uc2.setTextColor(hostActivity.getResources().getColor(ColorRes.red));
            } else if (bigDecimal.floatValue() < 0) {
                uc2.setTextColor(hostActivity.getResources().getColor(ColorRes.green));
            }
        }

        tooltip = showTooltip(hostActivity, inflateView, hotkeyView, width, -2);
    }

}
