/*
 * Runs a stock profit-and-loss calculator screen. Positions the user enters are kept in a local
 * SQLite table and shown on two pager tabs: open holdings (calculate_type "0") and closed-out
 * records ("1"). Each tab is a fixed name column plus data columns that scroll sideways. Add,
 * close-out, edit and delete actions compute fees, net value, profit and return rate and write
 * rows through saveProduct, then call two methods. reloadProducts rebuilds both lists and the
 * per-row cell text and color arrays from the table; refreshAdapters re-prices open rows from the
 * cached quote list and redraws the visible tab. onResume reloads and requests quotes, whose
 * callback re-prices matching rows and posts to the handler, while row clicks set selectedIndex
 * for the shared action dialog.
 */
package com.drateto.function;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.widget.ScrollerCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.drateto.finance.sqlite.util.PreferenceStore;
import com.drateto.function.log.InstrumentedLog;
import com.drateto.function.object.ChargeInfoMapper;
import com.drateto.function.object.DbUpgradeListener;
import com.drateto.function.object.ProductMapper;
import com.drateto.finance.sqlite.util.DebugLog;
import com.drateto.function.util.FunctionUtil;
import com.drateto.function.util.SqliteHelper;
import com.drateto.telegram.parser.ParseResult;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.ProductCellStyle;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.NumberUtils;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.FinanceDataLayout;
import com.drateto.widget.FinanceListExpanableListView;
import com.drateto.widget.FinanceRowLayout;
import com.drateto.widget.InvestCalculatingTextView;
import com.drateto.widget.InvestCalculatingViewPager;
import com.drateto.widget.InvestProductEditDialog;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.PagerSlidingTabStrip;
import com.drateto.widget.dialog.DialogHelper;
import com.drateto.widget.invest.InvestProductDataObject;
import com.drateto.widget.object.InvestProductChargeInfo;

import com.drateto.telegram.request.RequestBuilder;
import com.drateto.network.TelegramCallback;
import com.drateto.network.TelegramEvent;
import com.drateto.network.TelegramResponse;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Holds all state for both tabs directly as fields. The list adapters, scroll listeners and dialog
 * buttons read and change these fields, so a change in one list must be followed by reloadProducts
 * before its adapter draws again.
 */
public class InvestCalculatingFragment extends BaseFragment {
    private View contentView;
    private InvestCalculatingViewPager viewPager;
    private TabPagerAdapter pagerAdapter;
    /**
     * Column caption keys read from PropertyLoader; they are also passed to each row's data text
     * view as its column keys.
     */
    private String[] openColumnNames;
    private String[] closedColumnNames;
    /**
     * openColumnNames with "NAME" put in front at index 0, built in onCreate; index 0 is drawn by
     * the fixed name column and indexes from 1 on by the scrolling data area.
     */
    private String[] openColumnKeys;
    /**
     * closedColumnNames with "CLOSE_DATE" and "NAME" put in front at indexes 0 and 1, built in
     * onCreate; data columns start at index 2.
     */
    private String[] closedColumnKeys;
    /**
     * Current horizontal offset in pixels shared by the open tab's title row and every visible
     * data row; getGroupView reapplies it so recycled rows line up with the header.
     */
    private int openScrollX;
    private int closedScrollX;
    /**
     * Number of open data columns hidden off screen, so the largest scroll offset is
     * openColumnCount * columnWidth; set in onCreate.
     */
    private int openColumnCount = 0;
    private int closedColumnCount = 0;
    /**
     * A quarter of the screen width. Four columns fill the screen: name plus three data columns on
     * the open tab, date and name plus two data columns on the closed tab.
     */
    private int columnWidth;
    /**
     * Set by initDatabase from the result of SqliteHelper.open; reloadProducts skips the query
     * when it is false.
     */
    private boolean dbReady;
    private SqliteHelper productDb;
    private ArrayList<InvestProductDataObject> closedProducts;
    private ArrayList<InvestProductDataObject> openProducts;
    private InvestProductChargeInfo chargeInfo;
    private View openTabView;
    private View closedTabView;
    private FinanceDataLayout openTitleData;
    private FinanceDataLayout closedTitleData;
    private FinanceListExpanableListView openListView;
    private OpenProductAdapter openAdapter;
    private FinanceListExpanableListView closedListView;
    private ClosedProductAdapter closedAdapter;
    private ScrollerCompat openScroller;
    private ScrollerCompat closedScroller;
    /**
     * Starts false, so the first onCreate shows the start alert instead of calling reloadProducts.
     */
    private boolean initialMessageShown = false;
    /**
     * 0 for the open tab and 1 for the closed tab. It picks which list saveProduct appends to,
     * which adapter refreshAdapters reattaches, and which list the delete button uses; it is saved
     * to preferences on each tab change.
     */
    private int selectedTab = 0;
    private double openTotalProfit = 0;
    private double openTotalProfitRate = 0;
    private double closedTotalProfit = 0;
    private double closedTotalProfitRate = 0;
    /**
     * Last quote list parsed in queryStockPrices; recalculateAll reuses it to re-price open rows
     * without a new request.
     */
    private ArrayList<STKItem> stockItems = null;
    private ArrayList<String> tabTitles;
    /**
     * Display strings for the closed rows, indexed [row][key index - 2] so column 0 matches
     * closedColumnKeys[2]; rows follow the sorted order of closedProducts.
     */
    private String[][] closedCellTexts; // ContentValues
    /**
     * Display strings for the open rows, indexed [row][key index - 1] so column 0 matches
     * openColumnKeys[1]; rows follow the sorted order of openProducts.
     */
    private String[][] openCellTexts; // ContentValues
    /**
     * Colors per closed row, one ProductCellStyle per row of closedProducts after the last
     * reloadProducts.
     */
    private ProductCellStyle[] closedRowStyles; // cell value color
    private ProductCellStyle[] openRowStyles;
    /**
     * Row position set by the last row click; the dialog buttons, onActivityResult handlers and
     * onFunctionEvent use it as an index into the list of the current tab.
     */
    private int selectedIndex; // selected product position
    /**
     * Shared bottom action dialog built in onCreateView. Row clicks show or hide its buttons
     * according to the tab before showing it.
     */
    private Dialog dialog;
    private Button closePositionButton;
    private Button editButton;
    private Button deleteButton;
    private Button deleteAllButton;
    private Button dismissButton;
    private TextView dialogTitle;
    //事件處理
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // When the inherited resumed flag is set, the message is dropped and no reload or
            // dialog dismissal happens.
            if (resumed) {
                return false;
            }

            // what 0 comes from the quote callback after open rows were re-priced and saved; what
            // 2 comes from a failed parse or a failed server response.
            switch (msg.what) {
                // Rebuilds the lists and cell arrays from the table, redraws the visible tab, then
                // hides the progress dialog shown by queryStockPrices.
                case 0: {
                    ///查詢資料
                    reloadProducts();
                    refreshAdapters();
                    host.dismissProgressDialog();
                    break;
                }
                case 2: { //查詢資料失敗
                    host.dismissProgressDialog();
                    // arg1 3 is set only for a non-zero result or error code from the server; in
                    // that case the alert's button leaves the screen through the router instead of
                    // just closing the alert.
                    if (msg.arg1 == 3) {
                        DialogHelper.createAlertDialog(activity, msg.obj != null ? msg.obj.toString() : "", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                getRouter().goBack();
                            }
                        }).show();
                    } else {
                        DialogHelper.createAlertDialog(activity, msg.obj != null ? msg.obj.toString() : "", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
                    }
                    break;
                }
                default:
                    break;
            }

            return false;
        }
    });

    /**
     * Builds an open position from the add screen's values and either inserts it or merges it into
     * an open row with the same product name and side. For a long buy (type 1) of 1000 shares at
     * 50, with a charge of 0.001425 and a discount field of 10.0, the fee is 71 and the total cost
     * 50071. At a current price of 55, profit is 54835 - 78 - 50071 = 4686 and the rate is about
     * 9.36 %.
     */
    private void buildProductRow(int type, STKItem item, InvestProductChargeInfo info, int tradeAmount, double cost) {

        // Creates the list on first use so findProductIndex and saveProduct can work with it.
        if (openProducts == null) {
            openProducts = new ArrayList<InvestProductDataObject>();
        }

        long quantity = 0; //張數/股數 變數
        double price = 0; //成本價格

        // Starts at 1 and keeps that value when item.currentPrice cannot be parsed, for example
        // when it is null or not numeric.
        double currPrice = 1;
        try {
            currPrice = Double.valueOf(item.currentPrice);
        } catch (Exception e) {
        }
        double totalCost = 0; //總成本
        double stockNetValue = 0; //預估淨值
        double averagePrice = 0; //成本均價
        double cappingProfitRate = 0; //損益

        InvestProductDataObject targetProduct = new InvestProductDataObject();

        // parse the settings
        double discount = Double.valueOf(info.getCharge());
        // The local names are crossed over: discount holds getCharge and charge holds
        // getChargeDiscount. Only their product is used, and that product is the same factor
        // calculateCharge uses.
        double charge = Double.valueOf(info.getChargeDiscount());
        double tradeRate = Double.valueOf(info.getTradeRate());
        double loanRate = Double.valueOf(info.getLoanRate());

        // Quantity and entry price for a new row come straight from the add screen; the merge
        // branch below replaces both.
        quantity = tradeAmount;
        price = cost;

        targetProduct.setCalculateType("0");
        targetProduct.setProductId(item.code);
        targetProduct.setProductName(item.name);

        String[] product_name2 = item.name2;
        if (product_name2 != null) {
            targetProduct.setProductName2(product_name2);
        }

        targetProduct.setCurrPrice(item.currentPrice);
        targetProduct.setType(String.valueOf(type));

        // Long side: totalCost is what was paid including the buy fee. Profit subtracts the
        // trade-rate share of the sale value and a sell fee at the current price from the current
        // value, then subtracts totalCost.
        if (type == 1) { //多
            double charing = calculateCharge(quantity, price);

            // calculateCharge has a floor of 20, so a small lot of 100 at 50 adds 20 rather than
            // 7.125.
            totalCost = (quantity * price) + charing;
            // Estimated net value after the fee rate and trade rate, rounded to whole units by
            // NumberUtils.roundScale; for 1000 at 55 this is 55000 * 0.995575 ≈ 54757.
            stockNetValue = currPrice * quantity * (1.0 - discount * charge / 10.0 - tradeRate);
            stockNetValue = NumberUtils.roundScale(stockNetValue, 0);

            // Sale value less the trade rate only; the sell fee is taken off on the next lines.
            double realSell = currPrice * quantity * (1.0 - tradeRate);

            double chargingbuy = calculateCharge(quantity, currPrice);
            cappingProfitRate = realSell - chargingbuy - totalCost;

        } else if (type == 2) { //空
            // Short side: totalCost here is the net money received when opening, meaning sale
            // value less trade and loan rates and less the fee. For 1000 at 50 that is 49810 - 71
            // = 49739.
            double chargingsell = calculateCharge(quantity, price);
            totalCost = (price * quantity * (1.0 - tradeRate - loanRate)) - chargingsell;

            stockNetValue = currPrice * quantity * (1.0 - discount * charge / 10.0);
            stockNetValue = NumberUtils.roundScale(stockNetValue, 0);

            double chargingbuy = calculateCharge(quantity, currPrice);
            // Profit is the net received minus the buy-back value and fee at the current price,
            // rounded to a whole number. At 45 this is 49739 - 45000 - 64 = 4675.
            cappingProfitRate = NumberUtils.roundToLong(totalCost - (currPrice * quantity) - chargingbuy);

        }
        // Double division, so a quantity of 0 gives Infinity or NaN rather than an exception, and
        // those strings are then stored.
        averagePrice = totalCost / (double) quantity;
        // Return rate as a fraction of totalCost, turned into a percentage on the next line; for a
        // short position the base is the net money received.
        double bamzigEveryOne = cappingProfitRate / totalCost;
        double bamzig = ((bamzigEveryOne) * 100);
        boolean isNew = true;

        // Matching uses product name and side only, not product id, so the same name bought long
        // and sold short stays as two rows.
        int existIndex = findProductIndex(targetProduct);

        // Merge branch: combines the stored lot with the new lot, keeping the stored row's
        // database id so saveProduct updates it instead of inserting.
        if (existIndex > -1) { //有
            isNew = false;

            // The stored amount and cost price are text columns, so a non-numeric value throws
            // NumberFormatException here and aborts the add.
            long originalquantity = Long.valueOf(openProducts.get(existIndex).getStockAmount());
            double originalCostAvg = Double.valueOf(openProducts.get(existIndex).getCostPrice());

            double originalPrice = openProducts.get(existIndex).getPrice();

            // 更新買進成本
            quantity = originalquantity + tradeAmount;
            // Weighted average entry price. A stored lot of 1000 at 50 plus 500 at 56 gives (28000
            // + 50000) / 1500 = 52.
            price = ((cost * tradeAmount) + (originalPrice * originalquantity)) / (double) quantity;

            // The stored lot's cost is rebuilt as average cost price times stored amount and then
            // added to the new lot's totalCost.
            totalCost = (originalCostAvg * originalquantity) + totalCost;
            averagePrice = totalCost / (double) quantity;

            // Adds the stored lot's last computed profit to the new lot's profit. The combined
            // figure stays until recalculateProduct re-prices the whole row from the merged price.
            cappingProfitRate = Double.valueOf(openProducts.get(existIndex).getProfitAndLoss()) + cappingProfitRate;

            // The merged net value uses only the fee rate, without the trade-rate term used for a
            // new long row.
            stockNetValue = currPrice * quantity * (1.0 - discount * charge / 10.0);
            stockNetValue = NumberUtils.roundScale(stockNetValue, 0);

            targetProduct.setId(openProducts.get(existIndex).getId());

            bamzigEveryOne = cappingProfitRate / totalCost;
            bamzig = ((bamzigEveryOne) * 100);
        }

        // All figures are stored as strings because every TB_STOCK_PROFIT value column is text;
        // only price is kept as a double on the object.
        targetProduct.setStockAmount(String.valueOf(quantity));
        targetProduct.setCostPrice(String.valueOf(averagePrice));
        targetProduct.setProfitAndLoss(String.valueOf(cappingProfitRate));
        targetProduct.setProfitAndLossRate(String.valueOf(bamzig));
        targetProduct.setTotalCost(String.valueOf(totalCost));
        String STKnetValue = NumberUtils.format(stockNetValue, null);
        targetProduct.setStocksNetValue(STKnetValue);
        targetProduct.setPrice(price);

        // isNew false passes existIndex so saveProduct replaces that list entry after a successful
        // update.
        saveProduct(targetProduct, isNew, existIndex);
    }

    /**
     * Totals for the closed tab. Each row's profit is rounded to a whole number before summing,
     * and the cost base is amount times cost price. For profits 4686 and -200 on costs 50071 and
     * 20000 the rate is 4486 / 70071 * 100 = 6.40 %.
     */
    private void updateClosedTotals(ArrayList<InvestProductDataObject> products) {
        if (products == null || products.size() == 0) {
            closedTotalProfit = 0d;
            closedTotalProfitRate = 0d;
        } else {
            closedTotalProfit = 0d;

            double cost = 0;

            for (int i = 0; i < products.size(); i++) {
                // Double.valueOf and parseDouble in this loop sit outside the try, so one
                // non-numeric row throws out of the method.
                closedTotalProfit += Math.round(Double.valueOf(products.get(i).getProfitAndLoss()));
                // Cost is rebuilt from amount and average cost price rather than read from
                // total_cost_price as the open totals do.
                cost += Double.parseDouble(products.get(i).getStockAmount()) * Double.parseDouble(products.get(i).getCostPrice());
            }
            // If NumberUtils.round throws, the rate falls back to 0; a zero cost base gives
            // Infinity or NaN before the call, not an exception.
            try {
                closedTotalProfitRate = NumberUtils.round((closedTotalProfit / cost) * 100.0, 2);
            } catch (Exception e) {
                e.printStackTrace();
                closedTotalProfitRate = 0;
            }
        }
    }

    /**
     * Re-prices one stored open row against a quote and saves it in place. The entry price and
     * side come from the row; fees, net value, profit and rate use the same formulas as
     * buildProductRow. The same object is changed, saved and returned.
     */
    private InvestProductDataObject recalculateProduct(STKItem stockItem, InvestProductChargeInfo info, InvestProductDataObject targetProduct, int position) {

        //初始化目標變數
        long quantity = 0; //目標的張數/股數 變數
        double price = 0; //目標的成本價格

        // A stored amount that is not a whole number throws NumberFormatException and stops the
        // caller's loop.
        long quantity_exist = Long.parseLong(targetProduct.getStockAmount());
        int type = Integer.parseInt(targetProduct.getType());
        String strCurrPrice = stockItem.currentPrice;

        // A null quote price counts as 0, which later makes the close-out and edit buttons refuse
        // this row.
        double currPrice = strCurrPrice == null ? 0 : Double.parseDouble(strCurrPrice);

        // A stored price of 0, for example from a row written before the price column existed,
        // falls back to the current price, so entry equals market and profit reflects only fees
        // and rates.
        if (targetProduct.getPrice() == 0d) {

            price = currPrice;
        } else {
            price = targetProduct.getPrice();
        }
        quantity = quantity_exist;

        double totalCost = 0; //總成本
        double stockNetValue = 0; //預估淨值
        double averagePrice = 0; //成本均價
        double cappingProfitRate = 0; //損益
        double discount = Double.valueOf(info.getCharge());
        double charge = Double.valueOf(info.getChargeDiscount());
        double tradeRate = Double.valueOf(info.getTradeRate());
        double loanRate = Double.valueOf(info.getLoanRate());

        // Long side: profit = current value less trade rate, less a sell fee at the current price,
        // less totalCost including the buy fee.
        if (type == 1) { //多
            double charing = calculateCharge(quantity, price);
            totalCost = (price * (double) quantity) + charing;
            stockNetValue = currPrice * (double) quantity * (1.0 - discount * charge / 10.0 - tradeRate);
            stockNetValue = NumberUtils.roundScale(stockNetValue, 0);

            double realSell = currPrice * quantity * (1.0 - tradeRate);
            double chargingsell = calculateCharge(quantity, currPrice);
            cappingProfitRate = realSell - chargingsell - totalCost;

        } else if (type == 2) { //空
            // Short side: totalCost is the net money received at entry; profit is that amount less
            // the buy-back value and buy fee at the current price.
            double chargingsell = calculateCharge(quantity, price);
            totalCost = (price * (double) quantity * (1.0 - tradeRate - loanRate)) - chargingsell;

            stockNetValue = currPrice * (double) quantity * (1.0 - discount * charge / 10.0);
            stockNetValue = NumberUtils.roundScale(stockNetValue, 0);

            double chargingbuy = calculateCharge(quantity, currPrice);
            // Unlike buildProductRow, the short profit here is not rounded to a whole number
            // before it is stored.
            cappingProfitRate = totalCost - (currPrice * (double) quantity) - chargingbuy;

        }
        // Average cost is totalCost per unit, so for a long row it is the entry price plus the fee
        // per share, for example 50071 / 1000 = 50.071.
        averagePrice = totalCost / (double) quantity;
        double bamzigEveryOne = cappingProfitRate / totalCost;
        double bamzig = ((bamzigEveryOne) * 100);

        targetProduct.setStockAmount(String.valueOf(quantity));
        targetProduct.setCurrPrice(String.valueOf(currPrice));
        targetProduct.setTotalCost(String.valueOf(totalCost));
        targetProduct.setCostPrice(String.valueOf(averagePrice));
        targetProduct.setProfitAndLoss(String.valueOf(cappingProfitRate));
        targetProduct.setProfitAndLossRate(String.valueOf(bamzig));
        String STKnetValue = NumberUtils.format(stockNetValue, null);

        targetProduct.setStocksNetValue(STKnetValue);
        targetProduct.setPrice(price);

        // Writes the update by the row's id and replaces openProducts[position]; position must be
        // this row's index in openProducts for the in-memory list to stay in step.
        saveProduct(targetProduct, false, position);

        return targetProduct;
    }

    /**
     * Totals for the open tab. Each row's profit is rounded to a whole number and summed, and the
     * rate is the sum divided by the summed total_cost_price, as a percentage rounded to two
     * places.
     */
    private void updateOpenTotals(ArrayList<InvestProductDataObject> products) {
        if (products == null || products.size() == 0) {
            openTotalProfit = 0d;
            openTotalProfitRate = 0d;
        } else {
            openTotalProfit = 0d;

            double costsumtes = 0;
            for (int i = 0; i < products.size(); i++) {
                // A non-numeric stored profit throws here, outside the try below.
                openTotalProfit += (double) NumberUtils.roundToLong(Double.valueOf(products.get(i).getProfitAndLoss()));

                // For short rows totalCost is the net money received, so the base adds sums of
                // money paid and money received without separating them.
                costsumtes += Double.parseDouble(products.get(i).getTotalCost());
            }

            // On an exception only a log line is written and openTotalProfitRate keeps its
            // previous value; the closed totals reset to 0 instead.
            try {
                openTotalProfitRate = NumberUtils.round((openTotalProfit / costsumtes) * 100.0, 2);
            } catch (Exception e) {
                // A zero cost sum makes the division give Infinity or NaN rather than throw, so
                // the catch covers only failures inside NumberUtils.round.
                DebugLog.error("InvestCalculatingV2", e.getMessage());
            }
        }
    }

    /**
     * Returns the index of the first row with the same product name and side in the list chosen by
     * calculate type: "0" searches openProducts, "1" searches closedProducts, anything else
     * returns -1. A non-numeric calculate type throws NumberFormatException.
     */
    private int findProductIndex(InvestProductDataObject product) {
        int targetcaltype = Integer.valueOf(product.getCalculateType());
        String targetName = product.getProductName();
        String targetType = product.getType();

        int existIndex = -1;

        switch (targetcaltype) {
            case 0: //持股
                if (openProducts != null) {
                    if (openProducts.size() > 0) {
                        for (int i = 0; i < openProducts.size(); i++) {
                            String name = openProducts.get(i).getProductName();
                            String type = openProducts.get(i).getType();
                            // Stored name or type being null would throw here; rows read through
                            // ProductMapper come from not-null columns.
                            if (name.equals(targetName) && type.equals(targetType)) {
                                existIndex = i;
                                break;
                            }
                        }
                    }
                }
                break;
            case 1: //平倉
                if (closedProducts != null) {
                    if (closedProducts.size() > 0) {
                        for (int i = 0; i < closedProducts.size(); i++) {
                            String name = closedProducts.get(i).getProductName();
                            String type = closedProducts.get(i).getType();
                            if (name.equals(targetName) && type.equals(targetType)) {
                                existIndex = i;
                                break;
                            }
                        }
                    }
                }
                break;
            default:
                return -1;
        }

        return existIndex;
    }

    /**
     * Unpacks the add screen's result and passes it on to buildProductRow. If any read or cast
     * throws, nothing is changed. Type defaults to 1 and quantity to 0 only until the reads
     * succeed.
     */
    private void onAddProductResult(Bundle args) {
        //新增商品

        int type = 1;
        STKItem stkItem = new STKItem();
        InvestProductChargeInfo chargeInfo = new InvestProductChargeInfo();

        int tradeAmount = 0;
        double cost = 0;
        boolean isExceptionGet = false;

        // isExceptionGet is set to true only after every value was read without an exception, so
        // true means the bundle was usable.
        try {
            type = args.getInt("ToggleStatus");
            // getParcelable may return null; the cast does not catch that, and buildProductRow
            // would then fail on item.currentPrice.
            stkItem = (STKItem) args.getParcelable("CurrentSTKItem");
            chargeInfo = (InvestProductChargeInfo) args.getSerializable("ChargeInfo");
            tradeAmount = args.getInt("Amount");

            cost = args.getDouble("Price");

            isExceptionGet = true;
        } catch (Exception e) {
            e.printStackTrace();
            isExceptionGet = false;
        }

        if (isExceptionGet == false) {
            return;
        }

        buildProductRow(type, stkItem, chargeInfo, tradeAmount, cost);
    }

    /**
     * Fee for one side of a trade: quantity × price × charge × chargeDiscount / 10, with a floor
     * of 20 and otherwise rounded to a whole number. It always reads the field chargeInfo loaded
     * by initDatabase, not the info passed to the calling methods.
     */
    private Double calculateCharge(long quantity, double costsum) {
        // With the default discount 10.0, the "/ 10.0" cancels it, so the fee is simply quantity ×
        // price × 0.001425. For example 1000 × 50 gives 71.25, rounded to 71.
        Double fee = quantity * costsum * Double.valueOf(chargeInfo.getCharge())
                * Double.valueOf(chargeInfo.getChargeDiscount()) / 10.0;
        // Anything below 20, including a zero quantity or price, is charged 20.
        if (fee < 20d) {
            return 20.0;
        } else {
            // Rounded through NumberUtils.roundToLong, so the result is always a whole-number
            // Double when it is not the floor.
            long feeLong = NumberUtils.roundToLong(fee);
            fee = (double) feeLong;
            return fee;
        }
    }

    /**
     * Applies the close-out screen's result. The closed record is inserted first and the selected
     * open row is then removed; depending on EventType the open row is deleted or replaced by the
     * remaining unclosed part. Each database step that fails stops the method with a message and
     * skips the reload.
     */
    private void onClosePositionResult(Bundle args) {

        InvestProductDataObject unrealizeProduct = (InvestProductDataObject) args.getSerializable("UnrealizeProduct");
        InvestProductDataObject closeProduct = (InvestProductDataObject) args.getSerializable("CloseProduct");

        // Insert of the new closed record. When selectedTab is 1, saveProduct also appends it to
        // closedProducts; the reload at the end rebuilds both lists from the table either way.
        long insertIndex = saveProduct(closeProduct, true, selectedIndex);
        if (insertIndex == -1) { //存資料庫錯誤
            String s = textProperties.getProperty("INVESTCALCULATING_CHANGEPRODUCT_ALERT_MSG_SAVE", "");

            DialogHelper.createMessageDialog(activity, s).show();
            return;
        }

        // The in-memory list changes here only matter until reloadProducts runs below and replaces
        // both lists.
        closedProducts.add(closeProduct);

        // The id is read before remove so the database row of the original open position can still
        // be found after the list entry is gone.
        int id = openProducts.get(selectedIndex).getId();
        openProducts.remove(selectedIndex);//原產品刪除

        // EventType 69633 removes the original open row from the table. Any other value rewrites
        // it with unrealizeProduct, the part that was not closed out.
        int eventType = args.getInt("EventType");

        if (eventType == 69633) {
            boolean isSuccess = productDb.delete("TB_STOCK_PROFIT",
                    "_id = " + id, null) != -1;
            if (!isSuccess) { //存資料庫錯誤
                String s = textProperties.getProperty("INVESTCALCULATING_EVENT_DELETE_ALERT_MSG_DEL", "");

                DialogHelper.createMessageDialog(activity, s).show();
                return;
            }
        } else {
            //原商品 修改狀態

            if (saveProduct(unrealizeProduct, false, selectedIndex) == -1) { //存資料庫錯誤
                String s = textProperties.getProperty("INVESTCALCULATING_CHANGEPRODUCT_ALERT_MSG_UPDATE", "");

                DialogHelper.createMessageDialog(activity, s).show();
                return;
            }
        }

        // Re-reads both lists and rebuilds the cell arrays, then redraws; needed because the list
        // changes above do not touch openCellTexts or closedCellTexts.
        reloadProducts();
        refreshAdapters();
    }

    /**
     * Opens the database helper on the first call and makes sure the fee table has a row, then
     * loads chargeInfo from it. chargeInfo must be set before any calculateCharge call, which is
     * why onCreate and onCreateView run this first.
     */
    private void initDatabase() {
        // The helper is created and opened only once; later calls just re-read the fee table.
        if (productDb == null) {

            // initialize database helper
            productDb = new SqliteHelper(activity, new DbUpgradeListener() {

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                    String execSQL = null;
                    // Upgrade step: a database at version 1 gets the price column with default 0,
                    // which recalculateProduct treats as "use the current price". Other old
                    // versions run nothing.
                    switch (oldVersion) {
                        case 1:
                            execSQL = "alter table TB_STOCK_PROFIT add column price text not null default 0;";
                            break;
                        default:
                            break;
                    }

                    if (execSQL != null) {
                        db.execSQL(execSQL);
                    }
                }
            });

            // 根據db變更順序指定table名稱與create table query
            if (productDb.open("drateto.financedb",
                    new String[]{
                            "TB_STOCK_PROFIT",
                            "TB_CHARGE_INFO"},
                    new String[]{
                            "CREATE TABLE IF NOT EXISTS TB_STOCK_PROFIT (_id integer primary key autoincrement,calculate_type text not null,product_name text not null,product_id text not null,product_type text not null,stock_amount text not null,current_price text,cost_price text,profit text not null,profit_rate text not null,close_date text,close_price text,total_cost_price text,stocks_net_value text,price text,closed_total_cost text default 0,closed_netProfit text default 0);",
                            "CREATE TABLE IF NOT EXISTS TB_CHARGE_INFO (charge TEXT DEFAULT 0.001425,charge_discount TEXT DEFAULT 10.0,charge_trade_rate TEXT DEFAULT 0.003,charge_loan_rate TEXT DEFAULT 0.0008);"}) == false) {
                // When open fails, dbReady stays false and reloadProducts shows empty lists
                // instead of querying.
                DebugLog.error("MITAKEAPI", "[InvestCalculating] Database initialization failed");
                dbReady = false;
            } else {
                dbReady = true;
            }
        }

        // check charge info
        Cursor cursor = productDb.query("TB_CHARGE_INFO",
                null, null, null, null, null);

        // An empty or missing fee table is filled with the same default rates the CREATE statement
        // declares as column defaults.
        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null) {
                cursor.close();
            }
            // The defaults are stored as text, matching the TEXT columns: charge 0.001425,
            // discount 10.0, trade rate 0.003, loan rate 0.0008.
            ContentValues initValue = new ContentValues();
            initValue.put("charge", "0.001425");
            initValue.put("charge_discount", "10.0");
            initValue.put("charge_trade_rate", "0.003");
            initValue.put("charge_loan_rate", "0.0008");

            long result = productDb.insert("TB_CHARGE_INFO",
                    null, initValue);
            if (result == -1) {
                String s = textProperties.getProperty("INVESTCALCULATING_CHARGE_ALERT_MSG", "");
                DialogHelper.createMessageDialog(activity, s).show();
            }
            // After inserting defaults the row is not read back; a new InvestProductChargeInfo is
            // used, so its own defaults apply until the next call.
            chargeInfo = new InvestProductChargeInfo();
        } else {
            // The cursor is closed only after ChargeInfoMapper has read from it.
            chargeInfo = ChargeInfoMapper.fromCursor(cursor);
            cursor.close();
        }
        // Closes the helper after the fee check; the other methods keep calling query, insert,
        // update and delete on the same helper object.
        productDb.close();
    }

    /**
     * Rebuilds openProducts, closedProducts and their cell text and color arrays from
     * TB_STOCK_PROFIT, then refreshes the totals for the current tab. Callers run it after every
     * database change, because the adapters index the cell arrays by list position.
     */
    private void reloadProducts() {

        // reload the data from database
        Cursor cursor = null;
        // No query when the database did not open, which leaves both lists empty after the clears
        // below.
        if (!dbReady) {
            cursor = null;
            DebugLog.error("MITAKEAPI", "[InvestCalculating] Database initialize failed.");
        } else {
            // The last two arguments are passed through to SqliteHelper.query as given.
            cursor = productDb.query("TB_STOCK_PROFIT",
                    null, null, null, "calculate_type", "product_id");
        }

        // The lists are cleared before the query result is checked, so an empty table shows empty
        // tabs even though the cell arrays keep their old contents.
        if (closedProducts.size() > 0) {
            closedProducts.clear();
        }

        if (openProducts.size() > 0) {
            openProducts.clear();
        }

        // With no rows, nothing below runs, and the lists stay empty, so getGroupCount returns 0
        // and the stale arrays are never read.
        if (cursor != null && cursor.getCount() > 0) {

            // check the resource
            if (textProperties == null) {
                textProperties = PropertyLoader.loadTextProperties(activity);
            }

            // open
            openProducts = ProductMapper.getOpenProducts(cursor);
            // sort
            if (openProducts.size() > 1) {
                // Sorted by the objects' own compareTo; the cell arrays below are built in this
                // sorted order, which is the order the adapter shows.
                Collections.sort(openProducts);
            }

            // One style and one text row per product. A cell whose key matches none of the
            // branches below keeps null text and default style.
            openRowStyles = new ProductCellStyle[openProducts.size()];
            // Width is key count minus 1 because key 0, NAME, is drawn by the fixed name view, not
            // the data text view.
            openCellTexts = new String[openProducts.size()][openColumnKeys.length - 1];
            for (int i = 0; i < openProducts.size(); i++) {
                openRowStyles[i] = new ProductCellStyle();
                // Runs from index 1 to skip NAME and writes to j - 1, so with keys {NAME, TYPE,
                // COUNT} the TYPE text lands in column 0.
                for (int j = 1; j < openColumnKeys.length; j++) {
                    // Type "1" shows in red and type "2" in green; any other type leaves the text
                    // null and the color unset.
                    if (openColumnKeys[j].equals("TYPE")) { // 買賣別
                        if (openProducts.get(i).getType().equals(String.valueOf(1))) {
                            openRowStyles[i].typeColor = Color.RED;
                            openCellTexts[i][j - 1]
                                    = textProperties.getProperty("INVESTCALCULATING_MULTIPLE");
                        } else if (openProducts.get(i).getType().equals(String.valueOf(2))) {
                            openRowStyles[i].typeColor = Color.GREEN;
                            openCellTexts[i][j - 1]
                                    = textProperties.getProperty("INVESTCALCULATING_EMPTY");
                        }
                    } else if (openColumnKeys[j].equals("COUNT")) { // 口數(張)
                        openRowStyles[i].countColor = Color.WHITE;
                        openCellTexts[i][j - 1] = openProducts.get(i).getStockAmount();
                    } else if (openColumnKeys[j].equals("DEAL_PRICE")) { // 成交價
                        openRowStyles[i].dealPriceColor = Color.WHITE;
                        openCellTexts[i][j - 1] = openProducts.get(i).getCurrPrice();
                    } else if (openColumnKeys[j].equals("DEAL_AVG")) { // 成本均價
                        openRowStyles[i].dealAvgColor = Color.WHITE;
                        String strNumPrice = String.valueOf(
                                NumberUtils.round(openProducts.get(i).getPrice(), 2));
                        openCellTexts[i][j - 1] = strNumPrice;
                    } else if (openColumnKeys[j].equals("COST")) { // 總成本
                        openRowStyles[i].costColor = Color.WHITE;
                        // Formats the stored average cost price to two decimals, for example
                        // 50.071 becomes "50.07" through NumberUtils.formatDecimal.
                        String strNumCost = NumberUtils.formatDecimal(openProducts.get(i).getCostPrice(), 2);
                        openCellTexts[i][j - 1] = strNumCost;
                    } else if (openColumnKeys[j].equals("PROFIT")) { // 淨損益
                        // Profit is rounded to a whole number; positive values get a "+" and red,
                        // while zero and negatives are green with no sign. For example 4686.4
                        // becomes "+4686".
                        String cellText = "";
                        long profitAndLoss = NumberUtils.roundToLong(Double.valueOf(
                                openProducts.get(i).getProfitAndLoss()));
                        if (profitAndLoss > 0) {
                            openRowStyles[i].profitColor = Color.RED;
                            cellText += "+";
                        } else {
                            openRowStyles[i].profitColor = Color.GREEN;
                        }
                        cellText += profitAndLoss;
                        openCellTexts[i][j - 1] = cellText;
                    } else if (openColumnKeys[j].equals("PROFIT_RATE")) { // 報酬率
                        String cellText = "";
                        // Rate rounded to two places with a trailing "%", for example 9.3587
                        // becomes "+9.36%"; zero shows green as "0.0%".
                        double profitAndLossRate = NumberUtils.round(Double.valueOf(
                                openProducts.get(i).getProfitAndLossRate()), 2);
                        if (profitAndLossRate > 0) {
                            openRowStyles[i].profitRateColor = Color.RED;
                            cellText += "+";
                        } else {
                            openRowStyles[i].profitRateColor = Color.GREEN;
                        }
                        cellText += String.valueOf(profitAndLossRate) + "%";
                        openCellTexts[i][j - 1] = cellText;
                    }
                }
            }

            // closed
            closedProducts = ProductMapper.getClosedProducts(cursor);
            // sort
            if (closedProducts.size() > 1) {
                // Closed rows are sorted the same way before their arrays are built.
                Collections.sort(closedProducts);
            }

            // Built from the second mapper call over the same cursor. Open and closed rows are
            // separated by ProductMapper, not by this code.
            closedRowStyles = new ProductCellStyle[closedProducts.size()];
            // Width is key count minus 2 because CLOSE_DATE and NAME at indexes 0 and 1 are drawn
            // by their own views.
            closedCellTexts = new String[closedProducts.size()][closedColumnKeys.length - 2];
            for (int i = 0; i < closedProducts.size(); i++) {
                closedRowStyles[i] = new ProductCellStyle();
                // Starts at key index 2 and writes to j - 2, matching the data text view's first
                // column.
                for (int j = 2; j < closedColumnKeys.length; j++) {
                    if (closedColumnKeys[j].equals("ORI_TYPE")) { // 原買賣別
                        if (closedProducts.get(i).getType().equals("1")) {
                            closedRowStyles[i].typeColor = Color.RED;
                            closedCellTexts[i][j - 2] = textProperties.getProperty("INVESTCALCULATING_MULTIPLE");
                        } else if (closedProducts.get(i).getType().equals("2")) {
                            closedRowStyles[i].typeColor = Color.GREEN;
                            closedCellTexts[i][j - 2] = textProperties.getProperty("INVESTCALCULATING_EMPTY");
                        }
                    } else if (closedColumnKeys[j].equals("COUNT")) { // 口數(張)
                        closedRowStyles[i].countColor = Color.WHITE;
                        closedCellTexts[i][j - 2] = closedProducts.get(i).getStockAmount();
                    } else if (closedColumnKeys[j].equals("BUY_PRICE")) { // 成本均價
                        // Entry and exit prices are colored by side, red for "1" and green for
                        // "2", not by profit.
                        if (closedProducts.get(i).getType().equals("1")) {
                            closedRowStyles[i].buyPriceColor = Color.RED;
                        } else if (closedProducts.get(i).getType().equals("2")) {
                            closedRowStyles[i].buyPriceColor = Color.GREEN;
                        }
                        closedCellTexts[i][j - 2] = NumberUtils.formatDecimal(closedProducts.get(i).getCostPrice(), 2);
                    } else if (closedColumnKeys[j].equals("SELL_PRICE")) { // 出場成交價
                        if (closedProducts.get(i).getType().equals("1")) {
                            closedRowStyles[i].sellPriceColor = Color.RED;
                        } else if (closedProducts.get(i).getType().equals("2")) {
                            closedRowStyles[i].sellPriceColor = Color.GREEN;
                        }
                        closedCellTexts[i][j - 2] = NumberUtils.formatDecimal(closedProducts.get(i).getClosePrice(), 2);
                    } else if (closedColumnKeys[j].equals("PROFIT")) { // 淨損益
                        String cellText = "";
                        // Math.round here, where the open tab uses NumberUtils.roundToLong; both
                        // give a whole number for the display.
                        long profitAndLoss = Math.round(Double.valueOf(closedProducts.get(i).getProfitAndLoss()));
                        if (profitAndLoss > 0) {
                            closedRowStyles[i].profitColor = Color.RED;
                            cellText += "+";
                        } else {
                            closedRowStyles[i].profitColor = Color.GREEN;
                        }
                        cellText += profitAndLoss;
                        closedCellTexts[i][j - 2] = cellText;
                    } else if (closedColumnKeys[j].equals("PROFIT_RATE")) { //報酬率
                        String cellText = "";

                        double profitAndLossRate = NumberUtils.round(Double.valueOf(closedProducts.get(i).getProfitAndLossRate()), 2);
                        if (profitAndLossRate > 0) {
                            closedRowStyles[i].profitRateColor = Color.RED;
                            cellText += "+";
                        } else {
                            closedRowStyles[i].profitRateColor = Color.GREEN;
                        }
                        cellText += String.valueOf(profitAndLossRate) + "%";
                        closedCellTexts[i][j - 2] = cellText;
                    }
                }
            }

        } else {
            // Reached both when the query returned no rows and when the database was not ready.
            Log.e("MITAKEAPI", "[InvestCalculating] No result datas.");
        }

        // The cursor is closed only after both mapper calls have read from it.
        if (cursor != null) {
            cursor.close();
        }
        // Totals are recomputed from the rebuilt lists, but only the views of selectedTab are
        // updated.
        refreshTotals(selectedTab);
    }

    /**
     * Requests quotes for every open product and re-prices the matching rows when the reply
     * arrives. Success goes through the handler (what 0) for the reload and redraw; failures send
     * what 2 or show a toast. The progress dialog shown first is dismissed on every path shown
     * here.
     */
    private void queryStockPrices() {
        host.showProgressDialog();

        // Joins the product ids with a comma after each one, for example "A,B,"; with no open
        // products the query string is empty.
        StringBuffer buffer = new StringBuffer();
        // Iterates openProducts directly; the callback below also uses the list, so it must still
        // hold the same rows when the reply arrives.
        for (InvestProductDataObject openData : openProducts) {
            buffer.append(openData.getProductId()).append(",");
        }

        //send the event that query stock parames
        int result = PublishTelegram.getInstance().send("S",
                RequestBuilder.getInstance().buildQuery(new String(buffer), "01234abc"),
                new TelegramCallback() {

                    @Override
                    public void onResponse(TelegramResponse response) {
                        // Only a reply with both result code and error code at 0 is parsed;
                        // anything else shows an alert whose button leaves the screen.
                        if (response.resultCode == 0 &&
                                response.errorCode == 0) {

                            try {
                                // The reply bytes are turned into a string and parsed as a QUERY
                                // result; any exception in parsing or re-pricing lands in the
                                // catch below.
                                ParseResult parseResult =
                                        ParserTelegram.parse(ParserTelegram.ParserType.QUERY,
                                                PropertyLoader.bytesToString(response.content));

                                // Cached so recalculateAll can re-price again later, for example
                                // after a tab change, without a new request.
                                stockItems = parseResult.items;

                                if (stockItems != null && stockItems.size() > 0) {
                                    // Every open row is compared with every quote by product id,
                                    // so n rows and m quotes cost n × m comparisons, and each
                                    // match saves the row to the database.
                                    for (int i = 0; i < openProducts.size(); i++) {
                                        for (int ii = 0; ii < stockItems.size(); ii++) {
                                            if (openProducts.get(i).getProductId().equals(stockItems.get(ii).code)) {
                                                recalculateProduct(stockItems.get(ii), chargeInfo, openProducts.get(i), i);
                                            }
                                        }
                                    }

                                    // The reload and redraw are left to the handler; the progress
                                    // dialog is dismissed there.
                                    handler.sendEmptyMessage(0);
                                } else {
                                    // No quotes: the progress dialog is dismissed, and stockItems,
                                    // now empty, makes recalculateAll skip re-pricing.
                                    host.dismissProgressDialog();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();

                                // Parse or re-price failure: what 2 without arg1, so the alert
                                // only closes itself.
                                Message msg = Message.obtain();
                                msg.what = 2;
                                msg.obj = textProperties.getProperty("INVESTCALCULATING_CALLBACK_ALERT_MSG1", "");

                                handler.sendMessage(msg);
                            }
                        } else {
                            Message msg = Message.obtain();
                            msg.what = 2;
                            // arg1 3 makes the handler's alert button go back from this screen.
                            msg.arg1 = 3;
                            msg.obj = textProperties.getProperty("INVESTCALCULATING_CALLBACK_ALERT_MSG2", "");

                            handler.sendMessage(msg);
                        }
                    }

                    @Override
                    public void onTimeout() {
                        // On timeout only a toast is shown and the lists are left as they were.
                        ToastUtil.showToast(activity, textProperties
                                .getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                        host.dismissProgressDialog();
                    }
                });

        // A negative return means the request was not sent and no callback is expected, so the
        // dialog is dismissed here and the result code turned into a message.
        if (result < 0) {
            ToastUtil.showToast(activity, getResourceText(result));
            host.dismissProgressDialog();
        }

    }

    /**
     * Both totals are recomputed on each call, but only the views of the given tab are changed.
     */
    private void refreshTotals(int tab) {
        updateOpenTotals(openProducts);
        updateClosedTotals(closedProducts);
        updateTotalViews(tab);
    }

    /**
     * Writes labels and total values into the tab's header views. Tab 0 uses the open tab view and
     * any other value the closed tab view, so refreshTotals must not run before onCreateView has
     * inflated both views.
     */
    private void updateTotalViews(int tab) {
        DratetoTextView tvTitlePNL;
        DratetoTextView tvTitlePNLRate;
        DratetoTextView tvPNL;
        DratetoTextView tvPNLRate;

        // findViewById is run on every call; both tab views use the same ids, so the tab choice
        // only picks which view tree is searched.
        if (tab == 0) {
            tvTitlePNL = (DratetoTextView)
                    openTabView.findViewById(IdRes.androidcht_ui_invest_calculating_title_totalprofitloss);
            tvTitlePNLRate = (DratetoTextView)
                    openTabView.findViewById(IdRes.androidcht_ui_invest_calculating_title_totalprofitlossrate);
            tvPNL = (DratetoTextView)
                    openTabView.findViewById(IdRes.androidcht_ui_invest_calculating_totalprofitloss);
            tvPNLRate = (DratetoTextView)
                    openTabView.findViewById(IdRes.androidcht_ui_invest_calculating_totalprofitlossrate);
        } else {
            tvTitlePNL = (DratetoTextView)
                    closedTabView.findViewById(IdRes.androidcht_ui_invest_calculating_title_totalprofitloss);
            tvTitlePNLRate = (DratetoTextView)
                    closedTabView.findViewById(IdRes.androidcht_ui_invest_calculating_title_totalprofitlossrate);
            tvPNL = (DratetoTextView)
                    closedTabView.findViewById(IdRes.androidcht_ui_invest_calculating_totalprofitloss);
            tvPNLRate = (DratetoTextView)
                    closedTabView.findViewById(IdRes.androidcht_ui_invest_calculating_totalprofitlossrate);
        }

        //獲利總損益
        tvTitlePNL.setTextSize(ViewUtil.toPixel(activity, 18));
        tvTitlePNL.setAlignedText(textProperties.getProperty("INVESTCALCULATING_PROFITLOSS", ""),
                3);

        //報酬率
        tvTitlePNLRate.setTextSize(ViewUtil.toPixel(activity, 18));
        tvTitlePNLRate.setAlignedText(textProperties.getProperty("INVESTCALCULATING_PROFITLOSS_RATE", ""),
                3);

        // A tab value other than 0 or 1 leaves profit and rate at 0. The profit color uses the
        // value rounded to a whole number, so a total of 0.4 shows white while the rate, which is
        // not rounded, picks its color from the raw value.
        double profit = 0;
        double rate = 0;
        if (tab == 0) {
            profit = openTotalProfit;
            rate = openTotalProfitRate;
        } else if (tab == 1) {
            profit = closedTotalProfit;
            rate = closedTotalProfitRate;
        }

        //損益總損益 Number
        tvPNL.setTextColor(profitColor(NumberUtils.round(profit, 0)));
        tvPNL.setTextSize(ViewUtil.toPixel(activity, 18));
        tvPNL.setText(NumberUtils.formatNumber(profit));

        //報酬率 Number
        tvPNLRate.setTextColor(profitColor(rate));
        tvPNLRate.setTextSize(ViewUtil.toPixel(activity, 18));
        // The rate shows through Double.toString, so 6.4 is written "6.4%" and a whole value as
        // "6.0%".
        tvPNLRate.setText(Double.toString(rate) + "%");

        tvTitlePNL.invalidate();
        tvTitlePNLRate.invalidate();
        tvPNL.invalidate();
        tvPNLRate.invalidate();
    }

    /**
     * Writes every field of the product to TB_STOCK_PROFIT, either inserting a row or updating the
     * row whose _id matches. It then keeps the in-memory list in step. Returns the new row id for
     * an insert or the number of changed rows for an update, and -1 when an SQLException is
     * caught.
     */
    private long saveProduct(InvestProductDataObject product, boolean add, int position) {
        // Every value is put as a string, including price and the two closed totals, to match the
        // text columns.
        ContentValues value = new ContentValues();
        value.put("calculate_type", product.getCalculateType());//持股=0;平倉=1
        value.put("product_name", product.getProductName());//商品名字
        value.put("product_id", product.getProductId());//商品ID
        value.put("product_type", product.getType());
        value.put("stock_amount", product.getStockAmount());//stockAmount
        value.put("current_price", product.getCurrPrice());//現價
        value.put("cost_price", product.getCostPrice());//成本
        value.put("profit", product.getProfitAndLoss());//損益試算
        value.put("profit_rate", product.getProfitAndLossRate());//損益試算百分比
        value.put("close_date", product.getClosePositionDate());//平倉日期
        value.put("close_price", product.getClosePrice());//平倉成交價
        value.put("total_cost_price", product.getTotalCost());//總成本
        value.put("stocks_net_value", product.getStocksNetValue());//預估淨值
        value.put("price", String.valueOf(product.getPrice()));//計算過的成本金額/單位
        value.put("closed_total_cost", String.valueOf(product.getClosedTotalCost()));
        value.put("closed_netProfit", String.valueOf(product.getClosedNetProfit()));

        // Stays -1 if the insert or update throws; callers test only for -1, so an update that
        // matches no row returns 0 and counts as success.
        long insertIndex = -1;
        try {
            // Add mode: insert a new row; the database assigns the id.
            if (add) { //新增
                insertIndex = productDb.insert("TB_STOCK_PROFIT", null, value);

                // The list to append to is chosen by selectedTab, not by the product's calculate
                // type; the close-out paths insert a closed record while the open tab is active
                // and add it to closedProducts themselves.
                if (insertIndex > 0) {
                    // A new row is appended at the end, so it does not line up with the cell
                    // arrays until reloadProducts sorts the list and rebuilds them.
                    if (selectedTab == 0) {
                        openProducts.add(product);//同步商品列表
                    } else if (selectedTab == 1) {
                        closedProducts.add(product);//同步商品列表
                    }
                }

            } else { //修改

                // Update mode targets the row by the id kept in the object, so the object must
                // come from a database read or a merge that copied the id.
                String whereClause = "_id=" + product.getId();
                insertIndex = productDb.update("TB_STOCK_PROFIT", value, whereClause, null);

                // Only openProducts is changed on update, whatever the tab, and only when position
                // is inside the list.
                if (insertIndex > 0) {
                    if (openProducts.size() - 1 >= position)
                        openProducts.set(position, product);//同步商品列表
                }

            }
        } catch (SQLException _sqle) {
            // The exception is recorded and logged, then the method returns -1 instead of
            // throwing.
            InstrumentedLog.record(_sqle);
            _sqle.printStackTrace();
            Log.e("MITAKEAPI", "[InvestCalculating] SQLException : " + _sqle.getLocalizedMessage());
        }
        return insertIndex;
    }

    /**
     * refresh adapter row data
     */
    private void refreshAdapters() {
        // Re-prices every open row from the cached quotes first, so the redraw below shows current
        // figures.
        recalculateAll();

        // setAdapter is called again on the visible tab's list so it rebuilds its rows from the
        // current list and arrays; the hidden tab is left as it is.
        if (selectedTab == 0) {
            openListView.setAdapter(openAdapter);
            openAdapter.notifyDataSetChanged();
        } else if (selectedTab == 1) {
            closedListView.setAdapter(closedAdapter);
            closedAdapter.notifyDataSetChanged();
        }

        // Totals are recomputed after re-pricing so they match the rows just drawn.
        refreshTotals(selectedTab);
    }

    /**
     * Handles results passed back from other screens. Only event 69633 changes data: it stores the
     * closed record, takes the selected open row out of the list and the table, then reloads. A
     * failed database step shows a message and stops before the reload.
     */
    @Override
    public void onFunctionEvent(int eventType, Bundle args) {
        super.onFunctionEvent(eventType, args);

        switch (eventType) {
            // Same steps as onClosePositionResult for a full close-out, but with the
            // delete-related error texts.
            case 69633:
                //刪除產品結果
                InvestProductDataObject unrealizeProduct = (InvestProductDataObject) args.getSerializable("UnrealizeProduct");
                InvestProductDataObject closeProduct = (InvestProductDataObject) args.getSerializable("CloseProduct");

                // Inserts the closed record first; if that fails nothing else is changed.
                long insertIndex = saveProduct(closeProduct, true, selectedIndex);
                if (insertIndex == -1) { //存資料庫錯誤
                    String s = textProperties.getProperty("INVESTCALCULATING_EVENT_DELETE_ALERT_MSG_SAVE", "");

                    DialogHelper.createMessageDialog(activity, s).show();
                    return;
                }

                // The list edits in this block only last until reloadProducts rebuilds both lists.
                closedProducts.add(closeProduct);

                // The id is captured before the row leaves the list so its database row can be
                // deleted below.
                int id = openProducts.get(selectedIndex).getId();
                openProducts.remove(selectedIndex);

                if (eventType == 69632) {

                    if (saveProduct(unrealizeProduct, false, selectedIndex) == -1) { //存資料庫錯誤
                        String s = textProperties.getProperty("INVESTCALCULATING_EVENT_DELETE_ALERT_MSG_UPDATE", "");

                        DialogHelper.createMessageDialog(activity, s).show();
                        return;
                    }

                    openProducts.add(selectedIndex, unrealizeProduct);
                } else {

                    // Removes the original open position's row from the table by the id captured
                    // above.
                    boolean isSuccess = productDb.delete("TB_STOCK_PROFIT",
                            "_id = " + id, null) != -1;
                    if (!isSuccess) { //存資料庫錯誤
                        String s = textProperties.getProperty("INVESTCALCULATING_EVENT_DELETE_ALERT_MSG_DEL", "");

                        DialogHelper.createMessageDialog(activity, s).show();
                        return;
                    }
                }

                // Rebuilds the lists and cell arrays and then redraws, since the list edits above
                // did not touch the arrays.
                reloadProducts();
                refreshAdapters();
                break;
            // Event 4096 is accepted and ignored.
            case 4096:
                break;
            default:
                break;
        }
    }

    /**
     * Sends activity results from the add screen and the close-out screen to their handlers. data
     * is used without a null check, so a result without an Intent would throw.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // Request code 100 is the one the add button passes to startFunctionForResult.
            case 100:
                //新增商品
                onAddProductResult(data.getExtras());
                break;
            // Request code 200 is the one the close-out button passes; that handler uses
            // selectedIndex from the row click that opened the dialog.
            case 200:
                //新增Close Position結果
                onClosePositionResult(data.getExtras());
                break;
            default:
                break;
        }
    }

    /**
     * Re-prices each open row whose product id matches a cached quote and saves it through
     * recalculateProduct. With no cached quotes it only dismisses the progress dialog.
     */
    public void recalculateAll() {
        //重新報價
        if (stockItems != null && stockItems.size() > 0) {
            // Nested loop over rows and quotes; a product id that appears twice in the quotes is
            // re-priced twice and saved each time.
            for (int i = 0; i < openProducts.size(); i++) {
                for (int ii = 0; ii < stockItems.size(); ii++) {
                    if (openProducts.get(i).getProductId().equals(stockItems.get(ii).code)) {
                        recalculateProduct(stockItems.get(ii), chargeInfo, openProducts.get(i), i);
                    }
                }
            }

        } else {
            // Without quotes the rows keep their stored figures; the progress dialog is dismissed
            // here.
            host.dismissProgressDialog();
        }

    }

    /**
     * Sets up screen metrics, the database and chargeInfo, the column key arrays, the column width
     * and the saved tab before any view is built.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Screen width and ratio are passed to both layout classes, so their sizes are known
        // before any row or title layout is created.
        float screenWidth = ViewUtil.getScreenWidth(activity);
        float ratio = ViewUtil.getScreenRatio(activity);

        FinanceRowLayout.setScreenInfo(activity, screenWidth, ratio);
        FinanceDataLayout.setScreenInfo(activity, screenWidth, ratio);

        // 初始化server data list
        if (savedInstanceState == null) {
            // Lists are created here only on a fresh start; onCreateView creates them again
            // anyway.
            closedProducts = new ArrayList<InvestProductDataObject>();
            openProducts = new ArrayList<InvestProductDataObject>();
        }

        //database init
        initDatabase();

        // The first run shows the start alert, whose button also dismisses any progress dialog.
        if (!initialMessageShown) {

            DialogHelper.createAlertDialog(activity, textProperties.getProperty("INVESTCALCULATING_START_MSG", ""),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            host.dismissProgressDialog();
                        }
                    }).show();

            initialMessageShown = true;
        } else {

            // This branch reads openColumnKeys and closedColumnKeys in reloadProducts, but those
            // arrays are built further down in this method.
            reloadProducts();
        }

        // Open keys are the captions with "NAME" in front, so for n captions there are n + 1 keys.
        openColumnNames = PropertyLoader.getOpenColumns(activity);
        openColumnKeys = new String[openColumnNames.length + 1];
        for (int i = 0; i < openColumnNames.length + 1; i++) {
            if (i == 0) {
                openColumnKeys[i] = "NAME";
            } else {
                openColumnKeys[i] = openColumnNames[i - 1];
            }
        }

        // Closed keys are the captions with "CLOSE_DATE" and "NAME" in front, so for n captions
        // there are n + 2 keys.
        closedColumnNames = PropertyLoader.getClosedColumns(activity);
        closedColumnKeys = new String[closedColumnNames.length + 2];
        for (int i = 0; i < closedColumnNames.length + 2; i++) {
            if (i == 0) {
                closedColumnKeys[i] = "CLOSE_DATE";
            } else if (i == 1) {
                closedColumnKeys[i] = "NAME";
            } else {
                closedColumnKeys[i] = closedColumnNames[i - 2];
            }
        }

        // Four columns fill the screen width, and every title cell, data cell and name cell uses
        // this width.
        columnWidth = (int) (ViewUtil.getScreenWidth(activity) / 4);
        // The open tab shows the name column plus three data columns, so with L keys, L - 1 data
        // columns minus 3 visible ones leaves L - 4 to scroll to. For example, 7 keys allow
        // scrolling by 3 columns.
        openColumnCount = openColumnKeys.length - 4;
        // The closed tab shows date and name plus two data columns, so L - 2 data columns minus 2
        // visible ones also leaves L - 4.
        closedColumnCount = closedColumnKeys.length - 4;

        // Reads the tab stored under "InvestCalculatingV2TAB", default 0, so totals and adapters
        // start on the tab the user last chose.
        PreferenceStore preferenceStore = new PreferenceStore(activity);
        preferenceStore.load();
        selectedTab = preferenceStore.getInt("InvestCalculatingV2TAB", 0);
    }

    /**
     * Builds the action bar, both tab views with their title rows, lists and scroll syncing, the
     * pager with its tab strip, and the shared row-action dialog. It fresh-creates both lists and
     * re-runs initDatabase on every view creation; the rows are filled later by onResume.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // pendingListener is an inherited flag; its effect lies outside this class.
        pendingListener = true;

        // New empty lists on each view creation, so rows shown before come back only through the
        // reload in onResume.
        closedProducts = new ArrayList<InvestProductDataObject>();
        openProducts = new ArrayList<InvestProductDataObject>();

        //database init
        initDatabase();

        View customActionBarView = null;
        DratetoTextView titleTextView = null;

        //View
        customActionBarView = inflater.inflate(LayoutIds.actionbar_style_simple, container, false);

        // Left action bar button goes back; the right one opens the add screen.
        DratetoActionBarButton cancelButton = (DratetoActionBarButton) customActionBarView.findViewById(IdRes.actionbar_left);
        cancelButton.setText(textProperties.getProperty("BACK", ""));
        DratetoActionBarButton addButton = (DratetoActionBarButton) customActionBarView.findViewById(IdRes.actionbar_right);
        addButton.setVisibility(View.VISIBLE);
        titleTextView = (DratetoTextView) customActionBarView.findViewById(IdRes.actionbar_title);
        titleTextView.setTextSize(ViewUtil.toPixel(activity, 20));
        titleTextView.setGravity(Gravity.CENTER);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getRouter().goBack();
            }
        });

        String title = textProperties.getProperty("INVESTCALCULATING_MATH", "");
        titleTextView.setText(title);

        addButton.setText(textProperties.getProperty("INVESTCALCULATING_TITLE_ADD", ""));

        // Opens the add screen as request 100, whose result reaches onAddProductResult through
        // onActivityResult.
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The limit check tests for exactly 20 open rows, so a list that somehow already
                // holds more still lets the add screen open.
                if (openProducts.size() == 20) {

                    DialogHelper.createMessageDialog(activity, textProperties.getProperty("INVESTCALCULATING_TITLE_ADD_ALERT", "")).show();
                    return;
                }

                Bundle args = new Bundle();
                args.putString("FunctionType", "EventManager");
                args.putString("FunctionEvent", "InvestAddProduct");

                // The function is chosen by the "FunctionType" and "FunctionEvent" values in the
                // bundle, and this fragment is passed as the result target.
                host.startFunctionForResult(args, 100, InvestCalculatingFragment.this);
            }
        });
        getActionBar().setDisplayOptions(16);
        getActionBar().setCustomView(customActionBarView);

        // view pager
        contentView = inflater.inflate(LayoutIds.fragment_invest_calculatiing_v2, null);
        // The pager that holds both tab views; the tab strip below drives it.
        viewPager = (InvestCalculatingViewPager) contentView.findViewById(IdRes.viewpager);

        // title tabs
        tabTitles = new ArrayList<String>();
        String[] separatedTitles;
        // Tab captions come from the comma-separated config value "INVEST_CALCULATING_TABS"; a
        // missing value throws NullPointerException in both branches.
        try {
            // get returns the raw value and can throw ClassCastException if it is not a String;
            // the catch then reads it again as a string property.
            String caption = (String) configProperties.get("INVEST_CALCULATING_TABS");
            separatedTitles = caption.split(",");
        } catch (Exception e) {
            String caption = configProperties.getProperty("INVEST_CALCULATING_TABS");
            separatedTitles = caption.split(",");
        }
        for (int i = 0; i < separatedTitles.length; i++) {
            tabTitles.add(separatedTitles[i]);
        }

        // tab views
        ArrayList<View> tabViews = new ArrayList<View>();

        // Index 0 builds the open-positions tab and every later index builds the closed-records
        // tab, so each extra caption creates another closed tab and replaces the closed fields.
        for (int i = 0; i < tabTitles.size(); i++) {
            // Open tab: a fixed name header, a scrolling header of data captions and a list whose
            // rows scroll in step with it.
            if (i == 0) { // tab 1 - 已建倉

                openTabView = inflater.inflate(LayoutIds.tab_invest_calculating_v2_tab_contnet1, null);

                FinanceRowLayout contentLayout =
                        (FinanceRowLayout) openTabView.findViewById(IdRes.main_title);
                contentLayout.setIsTitle(true);
                contentLayout.initLayout();

                // scroller
                openScroller = ScrollerCompat.create(activity);

                // title
                openTitleData = (FinanceDataLayout) openTabView.findViewById(IdRes.title_column_data);
                // The header and each row's data layout share openScroller, so a fling moves them
                // together.
                openTitleData.setScroller(openScroller);
                // Restores the saved offset when there is one, otherwise the scroller's current
                // position, so a rebuilt view matches where the rows were.
                if (openScrollX != 0) {
                    openTitleData.scrollTo(openScrollX, 0);
                } else {
                    openTitleData.scrollTo(openScroller.getCurrX(), 0);
                }
                // The visible header area is three columns wide; the rest of the captions lie past
                // its right edge and are reached by scrolling.
                openTitleData.getLayoutParams().width = columnWidth * 3;
                openTitleData.setIsTitle(true);
                openTitleData.initLayout();

                // content list
                openListView =
                        (FinanceListExpanableListView) openTabView.findViewById(IdRes.expanablelistview);
                openListView.setGroupIndicator(null);
                openListView.setCacheColorHint(0);
                openListView.setOnGroupExpandListener(null);
                // The adapter reads openProducts, openCellTexts and openRowStyles at draw time, so
                // it shows whatever reloadProducts last built.
                openAdapter = new OpenProductAdapter();
                openListView.setAdapter(openAdapter);
                // Scroll events from the list are applied to the header and to every row currently
                // on screen. Rows built later read openScrollX in getGroupView.
                openListView.setScrollListener(activity, new FinanceListExpanableListView.ScrollListener() {
                    @Override
                    public void onStopFling(float velocityX, float velocityY) {
                        // Stops the fling and redraws the header and visible rows at the
                        // scroller's current position.
                        openScroller.abortAnimation();
                        openTitleData.invalidate();
                        for (int k = 0; k < openListView.getChildCount(); k++) {
                            if (((RelativeLayout) openListView.getChildAt(k)).findViewById(IdRes.right_data) != null) {
                                ((RelativeLayout) openListView.getChildAt(k)).findViewById(IdRes.right_data).invalidate();
                            }
                        }
                    }

                    @Override
                    public void onTouchUp() {
                    }

                    @Override
                    public void onScroll(int dxConsumed) {
                        // Three cases. At or left of 0 while moving left, everything snaps to 0.
                        // Past the maximum, openColumnCount × columnWidth, while moving right,
                        // everything snaps to that maximum. Otherwise all views move by
                        // dxConsumed. The check is made before moving, so one step can pass the
                        // maximum and the next rightward step snaps it back.
                        if (openTitleData.getScrollX() <= 0 && dxConsumed < 0) {
                            for (int k = 0; k < openListView.getChildCount(); k++) {
                                if (((RelativeLayout) openListView.getChildAt(k)).findViewById(IdRes.right_data) != null) {
                                    ((RelativeLayout) openListView.getChildAt(k)).findViewById(IdRes.right_data).scrollTo(0, 0);
                                }
                            }
                            openTitleData.scrollTo(0, 0);
                            openScrollX = 0;
                        } else if (openTitleData.getScrollX() > openColumnCount * columnWidth && dxConsumed > 0) {
                            // Only visible rows that have a right_data child are moved; other
                            // children are skipped.
                            for (int k = 0; k < openListView.getChildCount(); k++) {
                                if (((RelativeLayout) openListView
                                        .getChildAt(k)).findViewById(IdRes.right_data) != null) {
                                    ((RelativeLayout) openListView
                                            .getChildAt(k))
                                            .findViewById(IdRes.right_data)
                                            .scrollTo(openColumnCount * columnWidth, 0);
                                }
                            }
                            openTitleData.scrollTo(openColumnCount * columnWidth, 0);
                            openScrollX = openColumnCount * columnWidth;
                        } else {
                            // Normal case: the header and rows move by the same amount, and the
                            // saved offset follows.
                            for (int k = 0; k < openListView.getChildCount(); k++) {
                                if (((RelativeLayout) openListView
                                        .getChildAt(k))
                                        .findViewById(IdRes.right_data) != null) {
                                    ((RelativeLayout) openListView
                                            .getChildAt(k))
                                            .findViewById(IdRes.right_data)
                                            .scrollBy(dxConsumed, 0);
                                }
                            }
                            openTitleData.scrollBy(dxConsumed, 0);
                            // openScrollX is a running sum kept next to the header's own scroll
                            // position, not read back from it.
                            openScrollX += dxConsumed;
                        }
                    }

                    @Override
                    public void onTouchStart(float xStart, float yStart) {
                    }

                    @Override
                    public void onFling(int scrollX, int scrollY, int velocityX, int velocityY, int xMin, int xMax, int yMin, int yMax, int fromX, int fromY) {
                        // The fling starts from the header's current offset and is limited on the
                        // right to the maximum scroll. Other bounds and the start point come from
                        // the list's event.
                        openScroller.fling(openTitleData.getScrollX(),
                                scrollY, velocityX, velocityY, xMin, openColumnCount * columnWidth,
                                yMin, yMax, fromX, fromY);
                        openTitleData.invalidate();
                        for (int k = 0; k < openListView.getChildCount(); k++) {
                            if (((RelativeLayout) openListView.getChildAt(k)).findViewById(IdRes.right_data) != null) {
                                ((RelativeLayout) openListView.getChildAt(k)).findViewById(IdRes.right_data).invalidate();
                            }
                        }
                        // The saved offset is set to the fling's end position right away, so rows
                        // built during the animation jump straight to where it will stop.
                        openScrollX = openScroller.getFinalX();
                    }

                    @Override
                    public void onTouchCancel() {
                    }

                    @Override
                    public void onItemClick(int groupPosition, String targetCode) {

                    }

                    @Override
                    public void onItemLongClick(int groupPosition, String targetCode) {

                    }

                    @Override
                    public void onRefresh() {

                    }
                });

                // The fixed name header gets one column width and the title height from resources,
                // with the "NAME" caption fitted to that width.
                TextView productName = (TextView) openTabView.findViewById(IdRes.title_column_name);
                LinearLayout.LayoutParams lpNameTd = (LinearLayout.LayoutParams) productName.getLayoutParams();
                // Changes the existing LayoutParams object and sets it back, which makes the view
                // pick up the new size.
                lpNameTd.width = columnWidth;
                lpNameTd.height = (int) ViewUtil.toPixel(activity,
                        getResources().getInteger(DimenRes.list_title_height));
                productName.setLayoutParams(lpNameTd);
                ViewUtil.setTextFit(productName,
                        textProperties.getProperty(openColumnKeys[0], ""),
                        columnWidth,
                        ViewUtil.toPixel(activity,
                                getResources().getInteger(DimenRes.list_font_size)), Color.WHITE);

                // One header cell per data key from index 1, in the same order the cell arrays
                // use, with the caption looked up by key.
                for (int j = 1; j < openColumnKeys.length; j++) {
                    TextView productColumn = new TextView(activity);
                    productColumn.setTextColor(Color.WHITE);
                    productColumn.setGravity(Gravity.CENTER);
                    productColumn.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.toPixel(activity,
                            getResources().getInteger(DimenRes.list_font_size)));
                    productColumn.setText(textProperties.getProperty(openColumnKeys[j], ""));
                    productColumn.setCompoundDrawables(null, null, null, null);
                    productColumn.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                        }
                    });

                    openTitleData.addView(productColumn,
                            new LinearLayout.LayoutParams(columnWidth, (int) ViewUtil.toPixel(activity,
                                    getResources().getInteger(DimenRes.list_title_height))));
                }

                // total profit loss & profit loss rate
                refreshTotals(i);

                // Tabs are added in build order, so the open tab is page 0 and the closed tab page
                // 1, matching selectedTab.
                tabViews.add(openTabView);
            } else { // tab 2 - 出場紀錄
                // Closed tab: two fixed headers, date and name, a two-column scrolling header and
                // a list with the same scroll sync as the open tab, using the closed fields.
                closedTabView = inflater.inflate(LayoutIds.tab_invest_calculating_v2_tab_contnet2, null);

                FinanceRowLayout contentLayout = (FinanceRowLayout) closedTabView.findViewById(IdRes.main_title);
                contentLayout.setIsTitle(true);
                contentLayout.initLayout();

                // scroller
                closedScroller = ScrollerCompat.create(activity);

                // title
                closedTitleData = (FinanceDataLayout) closedTabView.findViewById(IdRes.title_column_data);
                // Unlike the open tab, initLayout runs here before the scroll position and width
                // are set.
                closedTitleData.setIsTitle(true);
                closedTitleData.setScroller(closedScroller);
                closedTitleData.initLayout();
                if (closedScrollX != 0) {
                    closedTitleData.scrollTo(closedScrollX, 0);
                } else {
                    closedTitleData.scrollTo(closedScroller.getCurrX(), 0);
                }
                // Two columns are visible past the fixed date and name columns.
                closedTitleData.getLayoutParams().width = columnWidth * 2;

                // content list
                closedListView = (FinanceListExpanableListView) closedTabView.findViewById(IdRes.expanablelistview);
                closedListView.setGroupIndicator(null);
                closedListView.setCacheColorHint(0);
                closedListView.setOnGroupExpandListener(null);
                closedAdapter = new ClosedProductAdapter();
                closedListView.setAdapter(closedAdapter);
                // Same clamping and syncing as the open tab's listener, using closedTitleData,
                // closedScroller, closedScrollX and closedColumnCount.
                closedListView.setScrollListener(activity, new FinanceListExpanableListView.ScrollListener() {
                    @Override
                    public void onStopFling(float velocityX, float velocityY) {
                        closedScroller.abortAnimation();
                        closedTitleData.invalidate();
                        for (int k = 0; k < closedListView.getChildCount(); k++) {
                            if (((RelativeLayout) closedListView.getChildAt(k)).findViewById(IdRes.right_data) != null) {
                                ((RelativeLayout) closedListView.getChildAt(k)).findViewById(IdRes.right_data).invalidate();
                            }
                        }
                    }

                    @Override
                    public void onTouchUp() {
                    }

                    @Override
                    public void onScroll(int dxConsumed) {
                        // Snap to 0 at the left edge, snap to closedColumnCount × columnWidth past
                        // the right edge, otherwise move everything by dxConsumed.
                        if (closedTitleData.getScrollX() <= 0 && dxConsumed < 0) {
                            for (int k = 0; k < closedListView.getChildCount(); k++) {
                                if (((RelativeLayout) closedListView.getChildAt(k)).findViewById(IdRes.right_data) != null) {
                                    ((RelativeLayout) closedListView.getChildAt(k)).findViewById(IdRes.right_data).scrollTo(0, 0);
                                }
                            }
                            closedTitleData.scrollTo(0, 0);
                            closedScrollX = 0;
                        } else if (closedTitleData.getScrollX() > closedColumnCount * columnWidth && dxConsumed > 0) {
                            for (int k = 0; k < closedListView.getChildCount(); k++) {
                                if (((RelativeLayout) closedListView
                                        .getChildAt(k)).findViewById(IdRes.right_data) != null) {
                                    ((RelativeLayout) closedListView
                                            .getChildAt(k))
                                            .findViewById(IdRes.right_data)
                                            .scrollTo(closedColumnCount * columnWidth, 0);
                                }
                            }
                            closedTitleData.scrollTo(closedColumnCount * columnWidth, 0);
                            closedScrollX = closedColumnCount * columnWidth;
                        } else {
                            for (int k = 0; k < closedListView.getChildCount(); k++) {
                                if (((RelativeLayout) closedListView
                                        .getChildAt(k))
                                        .findViewById(IdRes.right_data) != null) {
                                    ((RelativeLayout) closedListView
                                            .getChildAt(k))
                                            .findViewById(IdRes.right_data)
                                            .scrollBy(dxConsumed, 0);
                                }
                            }
                            closedTitleData.scrollBy(dxConsumed, 0);
                            closedScrollX += dxConsumed;
                        }
                    }

                    @Override
                    public void onTouchStart(float xStart, float yStart) {
                    }

                    @Override
                    public void onFling(int scrollX, int scrollY,
                                        int velocityX, int velocityY,
                                        int xMin, int xMax,
                                        int yMin, int yMax,
                                        int fromX, int fromY) {
                        // Fling limited on the right to the closed tab's maximum scroll.
                        closedScroller.fling(closedTitleData.getScrollX(), scrollY,
                                velocityX, velocityY, xMin,
                                closedColumnCount * columnWidth, yMin, yMax, fromX, fromY);
                        closedTitleData.invalidate();
                        for (int k = 0; k < closedListView.getChildCount(); k++) {
                            if (((RelativeLayout) closedListView.getChildAt(k)).findViewById(IdRes.right_data) != null) {
                                ((RelativeLayout) closedListView.getChildAt(k)).findViewById(IdRes.right_data).invalidate();
                            }
                        }
                        // As on the open tab, the saved offset jumps to the fling's end position.
                        closedScrollX = closedScroller.getFinalX();
                    }

                    @Override
                    public void onTouchCancel() {
                    }

                    @Override
                    public void onItemClick(int groupPosition, String targetCode) {

                    }

                    @Override
                    public void onItemLongClick(int groupPosition, String targetCode) {

                    }

                    @Override
                    public void onRefresh() {

                    }
                });

                // Date header, using key 0 "CLOSE_DATE" as its caption key.
                TextView productName1 = (TextView) closedTabView.findViewById(IdRes.title_column_name1);
                LinearLayout.LayoutParams lpNameTd = (LinearLayout.LayoutParams) productName1.getLayoutParams();
                lpNameTd.width = columnWidth;
                lpNameTd.height = (int) ViewUtil.toPixel(activity,
                        getResources().getInteger(DimenRes.list_title_height));
                productName1.setLayoutParams(lpNameTd);
                ViewUtil.setTextFit(productName1,
                        textProperties.getProperty(closedColumnKeys[0], ""),
                        columnWidth,
                        ViewUtil.toPixel(activity,
                                getResources().getInteger(DimenRes.list_font_size)), Color.WHITE);

                // Name header, using key 1 "NAME".
                TextView productName2 = (TextView) closedTabView.findViewById(IdRes.title_column_name2);
                LinearLayout.LayoutParams lpNameTd2 = (LinearLayout.LayoutParams) productName2.getLayoutParams();
                lpNameTd2.width = columnWidth;
                lpNameTd2.height = (int) ViewUtil.toPixel(activity,
                        getResources().getInteger(DimenRes.list_title_height));
                productName2.setLayoutParams(lpNameTd2);
                ViewUtil.setTextFit(productName2,
                        textProperties.getProperty(closedColumnKeys[1], ""),
                        columnWidth,
                        ViewUtil.toPixel(activity,
                                getResources().getInteger(DimenRes.list_font_size)), Color.WHITE);

                // One scrolling header cell per data key from index 2, matching the order of
                // closedCellTexts.
                for (int j = 2; j < closedColumnKeys.length; j++) {
                    TextView productColumn = new TextView(activity);
                    productColumn.setTextColor(Color.WHITE);
                    productColumn.setGravity(Gravity.CENTER);
                    productColumn.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.toPixel(activity,
                            getResources().getInteger(DimenRes.list_font_size)));
                    productColumn.setText(textProperties.getProperty(closedColumnKeys[j], ""));
                    productColumn.setCompoundDrawables(null, null, null, null);
                    productColumn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    });
                    closedTitleData.addView(productColumn,
                            new LinearLayout.LayoutParams(columnWidth, (int) ViewUtil.toPixel(activity,
                                    getResources().getInteger(DimenRes.list_title_height))));
                }

                // total profit loss & profit loss rate
                refreshTotals(i);

                // Added second, so page 1 is the closed tab.
                tabViews.add(closedTabView);
            }
        }

        // viewpager
        pagerAdapter = new TabPagerAdapter(tabViews, tabTitles);
        // The adapter gets the prebuilt tab views and reuses them, so the lists and their scroll
        // state survive page changes.
        viewPager.setAdapter(pagerAdapter);

        // tabs
        PagerSlidingTabStrip tabsStrip = (PagerSlidingTabStrip) contentView.findViewById(IdRes.tabs);
        // The tab strip drives the pager; both its tab listener and page listener save the tab and
        // redraw.
        tabsStrip.setViewPager(viewPager);
        // A tab tap hides the keyboard, records the tab, saves it and reloads the adapter of the
        // newly visible tab.
        tabsStrip.setOnTabListener(new PagerSlidingTabStrip.OnTabListener() {

            @Override
            public void onTabSelected(int tabPosition) {
                FunctionUtil.hideSoftInput(activity, contentView);
                // Must be set before refreshAdapters, which picks the list to redraw from
                // selectedTab.
                selectedTab = tabPosition;

                // save selected tab
                PreferenceStore settingPS = new PreferenceStore(activity);
                settingPS.load();
                // Stored under the key onCreate reads; the store's own saving behaviour lies in
                // PreferenceStore.
                settingPS.putInt("InvestCalculatingV2TAB", tabPosition);

                refreshAdapters();
            }
        });
        // Swipes are handled the same way as tab taps.
        tabsStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                FunctionUtil.hideSoftInput(activity, contentView);
                selectedTab = position;

                // save selected tab
                PreferenceStore settingPS = new PreferenceStore(activity);
                settingPS.load();
                settingPS.putInt("InvestCalculatingV2TAB", position);

                refreshAdapters();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }
        });

        // restore the last selected tab
        PreferenceStore preferenceStore = new PreferenceStore(activity);
        preferenceStore.load();
        // Shows the last saved tab; selecting a page other than the current one also fires
        // onPageSelected.
        viewPager.setCurrentItem(preferenceStore.getInt("InvestCalculatingV2TAB", 0));

        // add dialog
        View dialogView = inflater.inflate(LayoutIds.dialog_custom_bottom, null);
        // One dialog serves both tabs; row clicks hide or show the close-out, edit and delete-all
        // buttons before showing it.
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(dialogView);
        // Cancelable, so back or an outside tap closes it without an action, leaving selectedIndex
        // as set.
        dialog.setCancelable(true);

        // The title is filled on each row click with the product name, and on the closed tab also
        // the close date.
        dialogTitle = (TextView) dialog.findViewById(IdRes.androidcht_ui_custom_bottom_dialog_titleTextView);
        dismissButton = (Button) dialog.findViewById(IdRes.androidcht_ui_custom_bottom_dialog_button);
        dismissButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Close-out button, shown only on the open tab; it opens the close-out screen for the
        // selected row.
        closePositionButton = (Button) dialog.findViewById(IdRes.androidcht_ui_custom_bottom_dialog_button_view_control1);
        closePositionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The stored current price is text; a value that is not numeric throws
                // NumberFormatException here.
                String getPrecePreffittt = openProducts.get(selectedIndex).getCurrPrice();

                double priceIntessstttt = Double.parseDouble(getPrecePreffittt);
                // A row with current price 0, for example one with no quote yet, cannot be closed
                // out; the screen needs a market price.
                if (priceIntessstttt == 0d) {
                    DialogHelper.createMessageDialog(activity,
                            textProperties.getProperty("INVESTCALCULATING_BUTTON1_ALERT_MSG1", ""))
                            .show();
                } else if (closedProducts.size() == 50) {

                    DialogHelper.createMessageDialog(activity,
                            textProperties.getProperty("INVESTCALCULATING_BUTTON1_ALERT_MSG2", ""))
                            .show();
                } else {
                    // Opens the close-out screen as request 200, passing the selected open product
                    // in a nested "Config" bundle under "EditProduct".
                    Bundle bd = new Bundle();
                    bd.putString("FunctionType", "EventManager");
                    bd.putString("FunctionEvent", "InvestClosePosition");

                    Bundle configbd = new Bundle();
                    // The product object is put into the bundle as a Serializable.
                    configbd.putSerializable("EditProduct", (Serializable) openProducts.get(selectedIndex));
                    bd.putBundle("Config", configbd);
                    host.startFunctionForResult(bd, 200, InvestCalculatingFragment.this);
                }
            }
        });
        // Edit button: on the open tab it lets the user change quantity and entry price of the
        // selected row; on the closed tab it only shows a message.
        editButton = (Button) dialog.findViewById(IdRes.androidcht_ui_custom_bottom_dialog_button_view_control2);
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedTab == 0) {
                    dialog.dismiss();

                    // Same zero-price rule as close-out: without a current price the figures
                    // cannot be recomputed.
                    String strPreecce = openProducts.get(selectedIndex).getCurrPrice();
                    double numprecce = Double.parseDouble(strPreecce);
                    if (numprecce == 0d) {
                        DialogHelper.createMessageDialog(activity,
                                textProperties.getProperty("INVESTCALCULATING_BUTTON2_ALERT_MSG1", ""))
                                .show();
                    } else {
                        // The dialog edits this same list object, so a cancelled edit leaves it as
                        // it was, while a confirmed one changes the list entry directly.
                        InvestProductDataObject product = openProducts.get(selectedIndex);

                        // edit productions
                        final InvestProductEditDialog editDialog =
                                new InvestProductEditDialog(activity);
                        // The edit dialog gets the product, presumably to show its current values.
                        editDialog.setProduct(activity, product);

                        // On confirm, the figures are recomputed from the typed quantity and price
                        // and the stored current price, then saved, reloaded, re-quoted and
                        // redrawn.
                        editDialog.setOnEditConfirmListener(new InvestProductEditDialog.OnEditConfirmListener() {
                            @Override
                            public void onConfirm(String quantity, String price) {

                                // Long.valueOf and Double.valueOf throw NumberFormatException on
                                // text that is not a number, which ends the handler before
                                // anything is saved.
                                long productQuantity = Long.valueOf(quantity);

                                double productPricedouble = Double.valueOf(price);

                                // The side decides which formula runs; a type other than 1 or 2
                                // leaves every figure at 0, so the rate becomes 0 / 0 = NaN.
                                int calType = Integer.valueOf(product.getType());
                                double totalCost = 0;
                                double averageCost = 0;
                                double stockNetValue = 0;
                                double profit = 0;
                                double profitRate = 0;

                                //現價
                                double currprice = Double.valueOf(product.getCurrPrice());

                                // Same crossed names as buildProductRow: discount holds getCharge,
                                // charge holds getChargeDiscount, and only their product is used.
                                double discount = Double.valueOf(chargeInfo.getCharge());
                                double charge = Double.valueOf(chargeInfo.getChargeDiscount());
                                double tax = Double.valueOf(chargeInfo.getTradeRate());
                                double loadTax = Double.valueOf(chargeInfo.getLoanRate());

                                // calType == 1 買多
                                if (calType == 1) {
                                    //總成本 = 手續費+(成本 x 數量)
                                    totalCost = NumberUtils.multiply(productQuantity, productPricedouble);

                                    // Buy fee with the 20 floor. For 1000 shares at 50 this makes
                                    // the total cost 50071.
                                    double charging = calculateCharge(productQuantity, productPricedouble);
                                    totalCost += charging;

                                    //損益試算
                                    double marketValue = currprice * (double) productQuantity;

                                    // Net value after the fee rate and tax rate at the current
                                    // price, rounded to whole units.
                                    stockNetValue = (marketValue * (1.0 - (double) discount
                                            * (double) charge / 10.0 - tax));
                                    stockNetValue = NumberUtils.roundScale(stockNetValue, 0);

                                    // The second fee here is computed at the entry price, where
                                    // buildProductRow and recalculateProduct use the current
                                    // price; with the same rows the shown profit can differ
                                    // slightly until the next re-pricing.
                                    profit = marketValue * (1 - tax)
                                            - calculateCharge(productQuantity, productPricedouble)
                                            - totalCost;

                                // calType == 2 empty
                                } else if (calType == 2) {
                                    // Short side: net money received at entry, meaning sale value
                                    // less tax and loan rates, less the fee.
                                    double chargingoutget = calculateCharge(productQuantity, productPricedouble);
                                    totalCost = (NumberUtils.multiply(productQuantity, productPricedouble)
                                            * (double) (1.0 - tax - loadTax)) - chargingoutget;

                                    //損益試算
                                    double marketValue = currprice * (double) productQuantity;

                                    stockNetValue = (marketValue * (1.0 - discount
                                            * charge / 10.0));
                                    stockNetValue = NumberUtils.roundScale(stockNetValue, 0);

                                    // Short profit: net received minus current value minus a fee
                                    // at the entry price.
                                    profit = (double) totalCost - marketValue
                                            - calculateCharge(productQuantity, productPricedouble);

                                }

                                // Fraction of totalCost, turned into a percentage on the next
                                // line; a zero total cost gives Infinity or NaN.
                                profitRate = profit / totalCost;
                                double PorfitRate = profitRate * 100;
                                // Average cost per unit including fees; a zero quantity gives
                                // Infinity or NaN.
                                averageCost = totalCost / productQuantity;

                                product.setStockAmount(String
                                        .valueOf(productQuantity));
                                product.setCostPrice(String.valueOf(averageCost));
                                product.setProfitAndLoss(String.valueOf(profit));
                                product.setProfitAndLossRate(String
                                        .valueOf(PorfitRate));
                                product.setTotalCost(String.valueOf(totalCost));
                                String STKnetValue = NumberUtils.format(stockNetValue, null);
                                product.setStocksNetValue(STKnetValue);
                                // Sets the amount again from the typed text, replacing the value
                                // set from the parsed number a few lines up.
                                product.setStockAmount(quantity);
                                product.setPrice(productPricedouble);
                                product.setCurrPrice(String.valueOf(currprice));

                                // save it
                                saveProduct(product, false, selectedIndex);

                                // Order matters: reload rebuilds lists and arrays from the saved
                                // rows, queryStockPrices requests new quotes, and refreshAdapters
                                // redraws at once with the cached quotes while the new ones are on
                                // their way.
                                reloadProducts();
                                queryStockPrices();
                                refreshAdapters();

                                // The edit dialog closes only after saving and reloading have run.
                                editDialog.dismiss();
                            }
                        });

                        editDialog.show();
                    }
                } else {
                    dialog.dismiss();
                    DialogHelper.createMessageDialog(activity,
                            textProperties.getProperty("INVESTCALCULATING_BUTTON2_ALERT_MSG2", ""))
                            .show();
                }
            }
        });
        // Delete button: after confirmation removes the selected row of the current tab from the
        // table and the list.
        deleteButton = (Button) dialog.findViewById(IdRes.androidcht_ui_custom_bottom_dialog_button_view_control3);
        // The action dialog closes first, then a confirm dialog asks before anything is deleted.
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                DialogHelper.createConfirmDialog(activity,
                        textProperties.getProperty("INVESTCALCULATING_BUTTON3_ALERT_TITLE", ""),
                        textProperties.getProperty("DIALOG_OK", ""), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                                // Stays -1 if selectedTab is neither 0 nor 1, and the delete then
                                // targets "_id = -1".
                                long id = -1;

                                if (selectedTab == 0) {
                                    id = openProducts.get(selectedIndex).getId();
                                } else if (selectedTab == 1) {
                                    id = closedProducts.get(selectedIndex).getId();
                                }

                                // delete returns the number of rows removed, so 0 rows also counts
                                // as success here; only -1 is a failure.
                                boolean isSuccess =
                                        productDb.delete("TB_STOCK_PROFIT",
                                                "_id = " + id, null) != -1;

                                String msg = "";
                                // On success the list entry goes at once; the cell arrays are
                                // brought in line only when the result alert's button runs
                                // reloadProducts.
                                if (isSuccess) {
                                    msg = textProperties.getProperty("INVESTCALCULATING_BUTTON3_MSG_DEL_OK", "");
                                    if (selectedTab == 0) {
                                        openProducts.remove(selectedIndex);
                                    } else if (selectedTab == 1) {
                                        closedProducts.remove(selectedIndex);
                                    }
                                } else {
                                    msg = textProperties.getProperty("INVESTCALCULATING_BUTTON3_MSG_DEL_FAILE", "");
                                }

                                // The reload and redraw run from the result alert's button, so the
                                // list shows the old arrays until the user taps it.
                                DialogHelper.createAlertDialog(activity, msg, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // refresh data list
                                        reloadProducts();
                                        refreshAdapters();
                                    }
                                }).show();
                            }
                        }, textProperties.getProperty("DIALOG_CANCEL", ""),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
            }
        });
        // Delete-all button, shown only on the closed tab; after confirmation it deletes every
        // closed record one by one.
        deleteAllButton = (Button) dialog.findViewById(IdRes.androidcht_ui_custom_bottom_dialog_button_view_control4);
        deleteAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                DialogHelper.createConfirmDialog(activity,
                        textProperties.getProperty("INVESTCALCULATING_BUTTON4_ALERT_TITLE", ""),
                        textProperties.getProperty("DIALOG_OK", ""), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // Rows are deleted one at a time by id; a failed delete is only
                                // logged and the loop goes on with the next row.
                                for (int i = 0; i < closedProducts.size(); i++) {
                                    long id = closedProducts.get(i).getId();

                                    boolean isSuccess =
                                            productDb.delete("TB_STOCK_PROFIT",
                                                    "_id = " + id, null) != -1;

                                    // The throw inside try exists only to print a stack trace with
                                    // the failing id.
                                    if (!isSuccess) {
                                        try {
                                            throw new Exception("Delete data id[" + id + "] failed");
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                                // The list is cleared even if some rows failed to delete, so they
                                // come back on the next reloadProducts.
                                closedProducts.clear();

                                // refreshAdapters redraws without reloadProducts; with an empty
                                // list the closed adapter shows no rows.
                                refreshAdapters();

                            }
                        }, textProperties.getProperty("DIALOG_CANCEL", ""),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
            }
        });

        // Captions come from the text properties with empty defaults.
        closePositionButton.setText(textProperties.getProperty("INVESTCALCULATING_BUTTON1", ""));
        editButton.setText(textProperties.getProperty("INVESTCALCULATING_BUTTON2", ""));
        deleteButton.setText(textProperties.getProperty("INVESTCALCULATING_BUTTON3", ""));
        deleteAllButton.setText(textProperties.getProperty("INVESTCALCULATING_BUTTON4", ""));

        // All four action buttons share one background drawable.
        closePositionButton.setBackgroundResource(R.drawable.cht_btn_blue);
        editButton.setBackgroundResource(R.drawable.cht_btn_blue);
        deleteButton.setBackgroundResource(R.drawable.cht_btn_blue);
        deleteAllButton.setBackgroundResource(R.drawable.cht_btn_blue);

        return contentView;
    }

    /**
     * Hides any progress dialog when the screen leaves the foreground, so a quote reply that
     * arrives later does not leave one showing.
     */
    @Override
    public void onPause() {
        super.onPause();

        host.dismissProgressDialog();
    }

    /**
     * Each return to the screen reloads from the table and then requests quotes, whose reply
     * re-prices and redraws through the handler.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Must come before queryStockPrices, which builds its request from openProducts.
        reloadProducts();

        // Shows a progress dialog that the reply paths, the timeout, or a failed send take down
        // again.
        queryStockPrices();
    }

    /**
     * Quote push events reload from the table on success. They do not re-price rows themselves;
     * that happens when refreshAdapters runs recalculateAll with the cached quotes.
     */
    @Override
    protected void onQuoteUpdate(TelegramEvent event) {
        if (event.resultCode == 0) {
            reloadProducts();
        } else {
            host.dismissProgressDialog();
        }
    }

    /**
     * Pager adapter over views built once in onCreateView; pages are attached and detached, never
     * inflated here.
     */
    private class TabPagerAdapter extends PagerAdapter {

        /**
         * The tab views in page order; index 0 is the open tab.
         */
        private ArrayList<View> views; // viewpage views
        private ArrayList<String> titles; // viewpage titles

        public TabPagerAdapter(ArrayList<View> views, ArrayList<String> titles) {
            this.views = views;
            this.titles = titles;
        }

        /**
         * The count is the number of titles, so it relies on titles and views having the same
         * size.
         */
        @Override
        public int getCount() {
            // views is checked for null but titles is not; both come from onCreateView.
            if (views == null) {
                return 0;
            } else {
                return titles.size();
            }
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        /**
         * Adds the stored view at child index 0 and returns it as the page key, so
         * isViewFromObject can match by identity.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The same view object is added each time, so it keeps its list and scroll state
            // between visits.
            container.addView(views.get(position), 0);
            return views.get(position);
        }

        /**
         * Removes the view from the pager only; the fragment keeps it for later reuse.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(views.get(position));
        }
    }

    /**
     * List adapter for the open tab. Groups are the open products in sorted order; each row draws
     * its name and a data text view fed from openCellTexts and openRowStyles at the same position.
     */
    private class OpenProductAdapter extends BaseExpandableListAdapter {
        /**
         * Read when the adapter is created in onCreateView.
         */
        private int openFontSize = getResources().getInteger(DimenRes.list_font_size);

        @Override
        public Object getChild(int groupPosition, int childPosition) {

            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {

            return groupPosition;
        }

        @Override
        public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {

            return groupPosition;
        }

        /**
         * A null list yields an empty product; with a list, an out-of-range position throws
         * IndexOutOfBoundsException.
         */
        @Override
        public Object getGroup(int groupPosition) {

            if (openProducts != null) {
                return openProducts.get(groupPosition);
            } else {
                return new InvestProductDataObject();
            }
        }

        /**
         * The row count comes from openProducts, so the cell arrays must have at least as many
         * rows, which reloadProducts keeps true.
         */
        @Override
        public int getGroupCount() {

            return openProducts != null ? openProducts.size() : 0;
        }

        @Override
        public long getGroupId(int groupPosition) {

            return groupPosition;
        }

        /**
         * Builds or reuses a row view, attaches the click handler that opens the action dialog for
         * this row, fills the name and data views, and scrolls the data part to the tab's offset.
         */
        @Override
        public View getGroupView(final int groupPosition, boolean isExpanded, View convertView,
                                 ViewGroup parent) {
            // The product is used only for its name; the column values come from the cell arrays.
            InvestProductDataObject product = (InvestProductDataObject) getGroup(groupPosition);

            OpenRowHolder holder;
            // View-holder pattern: lookups and fixed settings run once per inflated view and are
            // stored in the tag; reused views take the else branch.
            if (convertView == null) {
                convertView = activity.getLayoutInflater().inflate(
                        LayoutIds.list_item_invest_calculating_v2, parent, false);
                // Remember its views:
                convertView.setBackgroundResource(android.R.drawable.list_selector_background);
                FinanceRowLayout contentLayout = (FinanceRowLayout) convertView.findViewById(IdRes.invest_calculating_item_row_layout);
                contentLayout.setIsTitle(false);
                contentLayout.initLayout();

                holder = new OpenRowHolder();

                holder.nameView = (DratetoTextView) convertView.findViewById(IdRes.text_name);
                // The name column is one column width, the same as the header's name cell.
                holder.nameView.getLayoutParams().width = columnWidth;
                holder.nameView.setGravity(Gravity.CENTER);
                holder.nameView.setTextSize(ViewUtil.toPixel(activity, openFontSize));

                holder.dataLayout = (FinanceDataLayout) convertView.findViewById(IdRes.right_data);

                holder.dataLayout.setIsTitle(false);
                holder.dataLayout.initLayout();
                // Rows share the header's scroller, so a fling moves the data of every row along
                // with the header.
                holder.dataLayout.setScroller(openScroller);
                // Wide enough for every data column, for example 6 columns × columnWidth, while
                // the screen shows only three; the rest are reached by scrolling.
                holder.dataLayout.getLayoutParams().width = columnWidth * (openColumnKeys.length - 1);

                holder.dataTextView = (InvestCalculatingTextView) convertView.findViewById(IdRes.right_data_textview);
                holder.dataTextView.setColumnWidth(columnWidth);
                holder.dataTextView.setColumnHeight((int) ViewUtil.toPixel(activity, getResources().getInteger(DimenRes.list_data_height)));
                holder.dataTextView.setGravity(Gravity.RIGHT);
                // The data text view gets the caption keys without "NAME", matching the cell text
                // layout that starts at key index 1.
                holder.dataTextView.setColumnKey(openColumnNames);
                // Filled on creation and again below on each bind; the values below are the ones
                // left on reused views.
                holder.dataTextView.setContentValues(openCellTexts[groupPosition]);
                holder.dataTextView.setProductRow(openRowStyles[groupPosition]);
                holder.dataTextView.setProductCount(openColumnKeys.length - 1);
                holder.dataTextView.setFlag(0);

                // Error text view filled with the error caption at three columns wide; it is
                // hidden and cleared on each bind below.
                holder.errorView = (TextView) convertView.findViewById(IdRes.text_error);
                ViewUtil.setTextFit(holder.errorView,
                        textProperties.getProperty("ERROR_ITEM"),
                        columnWidth * 3,
                        ViewUtil.toPixel(activity, openFontSize),
                        Color.RED);

                // Stores the holder so reused views skip the lookups.
                convertView.setTag(holder);
            } else {
                holder = (OpenRowHolder) convertView.getTag();
            }

            // A new listener is attached on every bind so groupPosition matches the row now shown.
            // It sets the dialog to open-tab mode, shows it and records selectedIndex.
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    closePositionButton.setVisibility(android.view.View.VISIBLE);
                    editButton.setVisibility(android.view.View.VISIBLE);
                    deleteAllButton.setVisibility(android.view.View.GONE);
                    dialogTitle.setText(textProperties.getProperty("INVESTCALCULATING_MENU_DIALOG_TITLE",
                            "") + openProducts.get(groupPosition).getProductName());
                    DialogHelper.showDialog(dialog, new ColorDrawable(0xaa000000));
                    // selectedIndex is set after the dialog is shown, so any button handler reads
                    // the right row once the user taps it.
                    selectedIndex = groupPosition;
                }
            });

            // Each child view is tagged with the row position.
            holder.nameView.setTag(Integer.valueOf(groupPosition));
            holder.dataLayout.setTag(Integer.valueOf(groupPosition));
            holder.dataTextView.setTag(Integer.valueOf(groupPosition));
            holder.errorView.setTag(Integer.valueOf(groupPosition));

            // Clears texts left from a reused row before filling them.
            holder.nameView.setText("");
            holder.nameView.invalidate();
            holder.errorView.setText("");
            holder.errorView.setVisibility(View.GONE);

            // With a second name array, two lines are shown, elements 0 and 1, so that array must
            // hold at least two entries.
            if (product.getProductName2() == null) {
                holder.nameView.setText(product.getProductName());
                holder.nameView.setStkItemKey(null);
            } else {
                String[] showingProductName = product.getProductName2();
                holder.nameView.setStkItemKey("NAME2");
                holder.nameView.setText(showingProductName[0] + "\n" + showingProductName[1]);
            }

            holder.nameView.invalidate();

            // Points the data view at this row's text and style entries, replacing those left from
            // the view's previous row.
            holder.dataTextView.setContentValues(openCellTexts[groupPosition]);
            holder.dataTextView.setProductRow(openRowStyles[groupPosition]);
            holder.dataTextView.invalidate();
            // A recycled row takes the saved offset, or the scroller's position when the offset is
            // 0, so it lines up with the header.
            if (openScrollX != 0) {
                ((FinanceDataLayout) convertView.findViewById(IdRes.right_data)).scrollTo(openScrollX, 0);
            } else {
                ((FinanceDataLayout) convertView.findViewById(IdRes.right_data)).scrollTo(openScroller.getCurrX(), 0);
            }
            return convertView;
        }

        @Override
        public boolean hasStableIds() {

            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {

            return true;
        }

    }

    /**
     * List adapter for the closed tab. It works like the open adapter but adds a date column and
     * reads closedCellTexts and closedRowStyles.
     */
    private class ClosedProductAdapter extends BaseExpandableListAdapter {

        private int closedFontSize = getResources().getInteger(DimenRes.list_font_size);

        @Override
        public Object getChild(int groupPosition, int childPosition) {

            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {

            return groupPosition;
        }

        @Override
        public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {

            return groupPosition;
        }

        @Override
        public Object getGroup(int groupPosition) {

            if (closedProducts != null) {
                return closedProducts.get(groupPosition);
            } else {
                return new InvestProductDataObject();
            }
        }

        @Override
        public int getGroupCount() {

            return closedProducts != null ? closedProducts.size() : 0;
        }

        @Override
        public long getGroupId(int groupPosition) {

            return groupPosition;
        }

        /**
         * Builds or reuses a closed row: date, name, data columns, a click handler for the
         * closed-tab dialog mode, and the scroll offset.
         */
        @Override
        public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            InvestProductDataObject product = (InvestProductDataObject) getGroup(groupPosition);
            ClosedRowHolder holder;
            if (convertView == null) {
                convertView = activity.getLayoutInflater().inflate(
                        LayoutIds.list_item_invest_calculating_v2, parent, false);
                // Remember its views:
                convertView.setBackgroundResource(android.R.drawable.list_selector_background);
                FinanceRowLayout contentLayout = (FinanceRowLayout) convertView.findViewById(IdRes.invest_calculating_item_row_layout);
                contentLayout.setIsTitle(false);
                contentLayout.initLayout();

                holder = new ClosedRowHolder();
                // The date view is present in the shared row layout; it is made visible for the
                // closed tab.
                holder.dateView = (DratetoTextView) convertView.findViewById(IdRes.text_date);
                holder.dateView.setVisibility(View.VISIBLE);
                holder.dateView.getLayoutParams().width = columnWidth;
                holder.dateView.setGravity(Gravity.CENTER);
                holder.dateView.setTextSize(ViewUtil.toPixel(activity, getResources().getInteger(DimenRes.list_font_size)));

                holder.nameView = (DratetoTextView) convertView.findViewById(IdRes.text_name);
                holder.nameView.getLayoutParams().width = columnWidth;
                holder.nameView.setGravity(Gravity.CENTER);
                holder.nameView.setTextSize(ViewUtil.toPixel(activity, getResources().getInteger(DimenRes.list_font_size)));

                holder.dataLayout = (FinanceDataLayout) convertView.findViewById(IdRes.right_data);
                holder.dataLayout.setIsTitle(false);
                holder.dataLayout.initLayout();
                holder.dataLayout.setScroller(closedScroller);
                // Data width covers every key after date and name.
                holder.dataLayout.getLayoutParams().width = columnWidth * (closedColumnKeys.length - 2);

                holder.dataTextView = (InvestCalculatingTextView) convertView.findViewById(IdRes.right_data_textview);
                holder.dataTextView.setColumnWidth(columnWidth);
                holder.dataTextView.setColumnHeight((int) ViewUtil.toPixel(activity, getResources().getInteger(DimenRes.list_data_height)));
                holder.dataTextView.setGravity(Gravity.RIGHT);
                holder.dataTextView.setColumnKey(closedColumnNames);
                holder.dataTextView.setContentValues(closedCellTexts[groupPosition]);
                holder.dataTextView.setProductRow(closedRowStyles[groupPosition]);
                holder.dataTextView.setProductCount(closedColumnKeys.length - 2);
                // Data text view gets the closed caption keys, which lack "CLOSE_DATE" and "NAME",
                // matching the cell layout from key index 2.
                holder.dataTextView.setFlag(1);

                holder.errorView = (TextView) convertView.findViewById(IdRes.text_error);
                ViewUtil.setTextFit(holder.errorView, textProperties.getProperty("ERROR_ITEM"), columnWidth * 3, ViewUtil.toPixel(activity, closedFontSize), Color.RED);

                convertView.setTag(holder);

            } else {
                holder = (ClosedRowHolder) convertView.getTag();
            }
            // Closed-tab mode shows only delete and delete all; the title adds month/day from
            // characters 4–5 and 6–7 of the close date and the product name.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closePositionButton.setVisibility(android.view.View.GONE);
                    editButton.setVisibility(android.view.View.GONE);
                    deleteAllButton.setVisibility(android.view.View.VISIBLE);
                    InvestProductDataObject EditDeleteProduct = closedProducts.get(groupPosition);
                    // substring throws StringIndexOutOfBoundsException when the close date is
                    // shorter than 8 characters or null.
                    dialogTitle.setText(
                            textProperties.getProperty("INVESTCALCULATING_MENU_DIALOG_TITLE", "")
                                    + EditDeleteProduct.getClosePositionDate().substring(4, 6) + "/" + EditDeleteProduct.getClosePositionDate().substring(6, 8)
                                    + " " + EditDeleteProduct.getProductName());
                    DialogHelper.showDialog(dialog, new ColorDrawable(0xaa000000));
                    selectedIndex = groupPosition;
                }
            });

            holder.dateView.setTag(Integer.valueOf(groupPosition));
            holder.nameView.setTag(Integer.valueOf(groupPosition));
            holder.dataLayout.setTag(Integer.valueOf(groupPosition));
            holder.dataTextView.setTag(Integer.valueOf(groupPosition));
            holder.errorView.setTag(Integer.valueOf(groupPosition));

            holder.dateView.setVisibility(View.VISIBLE);
            holder.dateView.setText("");
            holder.dateView.invalidate();
            holder.nameView.setText("");
            holder.nameView.invalidate();
            holder.errorView.setText("");
            holder.errorView.setVisibility(View.GONE);

            // The close date is read as a digit string with month at characters 4–5 and day at
            // 6–7, shown as "MM/DD".
            String closeDate = product.getClosePositionDate();
            // Both substrings are always two characters long when they succeed.
            String month = closeDate.substring(4, 6);
            String day = closeDate.substring(6, 8);

            //補0
            if (month.length() == 1) {
                String newMonth = "0" + month;
                month = newMonth;
            }
            if (day.length() == 1) {
                String newDay = "0" + day;
                day = newDay;
            }
            holder.dateView.setText(month + "/" + day);
            holder.dateView.invalidate();
            // Same name rule as the open tab: two lines when a second name array exists.
            if (product.getProductName2() == null) {
                holder.nameView.setText(product.getProductName());
                holder.nameView.setStkItemKey(null);
            } else {
                String[] showingProductName2 = product.getProductName2();
                holder.nameView.setStkItemKey("NAME2");
                holder.nameView.setText(showingProductName2[0] + "\n" + showingProductName2[1]);
            }

            holder.nameView.invalidate();
            holder.dataTextView.setContentValues(closedCellTexts[groupPosition]);
            holder.dataTextView.setProductRow(closedRowStyles[groupPosition]);
            holder.dataTextView.invalidate();
            // Applies the closed tab's saved offset or scroller position so the row lines up with
            // the header.
            if (closedScrollX != 0) {
                ((FinanceDataLayout) convertView.findViewById(IdRes.right_data)).scrollTo(closedScrollX, 0);
            } else {
                ((FinanceDataLayout) convertView.findViewById(IdRes.right_data)).scrollTo(closedScroller.getCurrX(), 0);
            }
            return convertView;
        }

        @Override
        public boolean hasStableIds() {

            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {

            return true;
        }

    }

    /**
     * Cached child views of one open-tab row, kept in the row view's tag.
     */
    private class OpenRowHolder {
        DratetoTextView nameView;
        FinanceDataLayout dataLayout;
        InvestCalculatingTextView dataTextView;
        TextView errorView;
    }

    /**
     * Cached child views of one closed-tab row, with the extra date view.
     */
    private class ClosedRowHolder {
        DratetoTextView dateView;
        DratetoTextView nameView;
        FinanceDataLayout dataLayout;
        InvestCalculatingTextView dataTextView;
        TextView errorView;
    }

    /**
     * Profit color rule for the header totals: positive red, negative green, exactly 0 white. The
     * row cells instead color 0 green.
     */
    private int profitColor(double number) {
        if (number > 0) {
            return Color.RED;
        } else if (number < 0) {
            return Color.GREEN;
        } else {
            return Color.WHITE;
        }
    }
}
