/*
 * Keeps a local record of long and short stock positions in a SQLite table, prices the open ones
 * from quote replies, and shows open and closed positions on two swipeable pages whose data
 * columns scroll sideways together. Positions come in through the add result (request 100), the
 * close result (request 200) or the edit dialog. The add and edit paths work out cost, net value
 * and profit with the same fee formulas and write the row through saveProduct. Each path then
 * rebuilds state with reloadProducts, which refills openProducts, closedProducts and the per-row
 * cell text and style tables that the two list adapters draw. onResume reloads and sends a quote
 * request. The reply recalculates and saves every open row whose code matches, then posts what 0
 * to messageHandler so the lists and totals are rebuilt from the stored rows. subTabIndex, with 0
 * for the open page and 1 for the closed page, decides which page most refresh, save and delete
 * steps act on.
 */
package com.drateto.function;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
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
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.widget.ScrollerCompat;
import androidx.viewpager.widget.PagerAdapter;

import com.drateto.finance.sqlite.util.PreferenceStore;
import com.drateto.function.object.ChargeInfoMapper;
import com.drateto.function.object.DbUpgradeListener;
import com.drateto.function.object.ProductMapper;
import com.drateto.finance.sqlite.util.DebugLog;
import com.drateto.function.util.SqliteHelper;
import com.drateto.telegram.parser.ParseResult;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.ProductCellStyle;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.ColorUtil;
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
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.dialog.DialogHelper;
import com.drateto.widget.invest.InvestProductDataObject;
import com.drateto.widget.object.InvestProductChargeInfo;

import com.drateto.network.TelegramCallback;
import com.drateto.network.TelegramEvent;
import com.drateto.network.TelegramResponse;
import com.drateto.telegram.request.RequestBuilder;
import com.drateto.skin.theme.color.ThemeColors;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Its state lives in instance fields that the lifecycle methods, the click and touch listeners,
 * the quote callback and messageHandler all read and write. host, activity, textProperties and
 * destroyed are not declared here, so they come from BaseFragment. The fragment drives progress
 * display, the side menu and the launch of the add and close functions through host.
 */
public class InvestCalculatingFragment2 extends BaseFragment {
    private View rootView;
    /**
     * tabNames and tabCodes come from the MENU_I22 property arrays. onCreateView reads entries 0
     * and 1 for the two main tabs, so each array needs at least two entries.
     */
    private String[] tabNames;
    private InvestCalculatingViewPager viewPager;
    private String[] tabCodes;
    private InvestPagerAdapter pagerAdapter;
    /**
     * openColumns is "NAME" followed by the keys from PropertyLoader. The name column is drawn
     * separately, so data column c of openColumns fills cell c - 1 of a row in openCellTexts.
     */
    private String[] openColumns;
    private String[] openColumnKeys;
    /**
     * closedColumns is "CLOSE_DATE", then "NAME", then the closed keys. The first two are drawn
     * separately, so data column c fills cell c - 2 of a row in closedCellTexts.
     */
    private String[] closedColumns;
    private String[] closedColumnKeys;
    /**
     * There is one scroller per page. The title strip and every row's right_data layout on that
     * page are given the same scroller, so a fling started from the title moves the header and the
     * rows by the same amount.
     */
    private ScrollerCompat openScroller;
    private ScrollerCompat closedScroller;
    private FinanceDataLayout openTitleData;
    private FinanceDataLayout closedTitleData;
    private FinanceListExpanableListView openListView;
    private OpenProductAdapter openAdapter;
    private FinanceListExpanableListView closedListView;
    private ClosedProductAdapter closedAdapter;
    /**
     * openScrollX and closedScrollX hold each page's last horizontal offset in pixels.
     * getGroupView scrolls every new or recycled row to this offset, so rows that come into view
     * line up with the header.
     */
    private int openScrollX;
    private int closedScrollX;
    /**
     * columnWidth is a quarter of the screen width in pixels; a 1080 px screen gives 270. Every
     * name, date and data column uses this width.
     */
    private int columnWidth;
    /**
     * dbReady is set only by a successful SqliteHelper.open in initDatabase. While it is false,
     * reloadProducts queries nothing and leaves both lists empty.
     */
    private boolean dbReady;
    private SqliteHelper database;
    /**
     * The adapters index closedProducts and openProducts by group position, and the cell text and
     * style tables use the same row order. The lists and the tables must therefore be rebuilt
     * together, which reloadProducts does.
     */
    private ArrayList<InvestProductDataObject> closedProducts;
    private ArrayList<InvestProductDataObject> openProducts;
    /**
     * chargeInfo holds the fee settings read from TB_CHARGE_INFO. calculateCommission reads its
     * charge and discount, and the quote and edit paths pass it as the rates for the other
     * formulas.
     */
    private InvestProductChargeInfo chargeInfo;
    private View openView;
    private View closedView;
    /**
     * selectedIndex is the group position of the last tapped row. The bottom dialog's buttons look
     * it up in openProducts or closedProducts depending on subTabIndex, so it only means something
     * together with the page that was tapped.
     */
    private int selectedIndex;
    private ArrayList<String> tabTitles;
    /**
     * openCellTexts has one row per open product and one cell per data column. openCellStyles
     * carries that row's colors. Both are built in reloadProducts and handed to
     * InvestCalculatingTextView by OpenProductAdapter.
     */
    private String[][] openCellTexts;
    private ProductCellStyle[] openCellStyles;
    private String[][] closedCellTexts;
    private ProductCellStyle[] closedCellStyles;
    /**
     * The bottom action dialog and its buttons are built once in onCreateView. A row tap changes
     * only which buttons are visible and the title text.
     */
    private Dialog dialog;
    private Button actionButton1;
    private Button actionButton2;
    private Button actionButton3;
    private Button actionButton4;
    private Button dialogCloseButton;
    private TextView dialogTitle;
    private TextView mainTabOneText;
    private TextView subTabOneText;
    private TextView mainTabTwoText;
    private TextView subTabTwoText;
    /**
     * openMaxColumns and closedMaxColumns count the data columns that lie beyond the visible
     * strip. Multiplied by columnWidth they give the furthest horizontal scroll; 4 hidden columns
     * of 270 px allow scrolling to 1080.
     */
    private int openMaxColumns = 0;
    private int closedMaxColumns = 0;
    /**
     * startMessageShown decides whether onCreate shows the start alert or loads products at once.
     * It is set to true right after the alert is shown.
     */
    private boolean startMessageShown = false;
    private double openProfit = 0.0;
    private double openProfitRate = 0.0;
    private double closedProfit = 0.0;
    private double closedProfitRate = 0.0;
    /**
     * quoteItems holds the last parsed quote list and stays null until the first successful reply.
     * recalculateAll applies it again whenever the lists are refreshed.
     */
    private ArrayList<STKItem> quoteItems = null;
    /**
     * mainTabIndex is saved under FINANCE_TOOL_TAB_INDEX. subTabIndex selects the visible page: 0
     * for open positions, 1 for closed ones.
     */
    private int mainTabIndex = 0;
    private int subTabIndex = 0;
    /**
     * Message protocol: what 0 reloads from the database, refreshes the lists and hides progress.
     * what 2 hides progress and shows message.obj as an alert. arg1 3 chooses the alert whose
     * button calls getFragmentManager().popBackStack(). Other values are ignored.
     */
    private Handler messageHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            int what = message.what;
            if (what != 0) {
                if (what == 2) {
                    host.hideProgress();
                    int alertType = message.arg1;
                    // When message.obj is null, the alert text falls back to this empty string
                    // rather than the text "null".
                    String empty = "";
                    if (alertType == 3) {
                        Activity context = activity;
                        Object obj = message.obj;
                        DialogHelper.createAlertWithAction(context, obj != null ? obj.toString() : empty,
                                new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                getFragmentManager().popBackStack();
                            }
                        }).show();
                    } else {
                        Activity context = activity;
                        Object obj = message.obj;
                        DialogHelper.createAlertWithAction(context, obj != null ? obj.toString() : empty,
                                new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                dialogInterface.dismiss();
                            }
                        }).show();
                    }
                }
            } else {
                // reloadProducts comes before refreshLists so that the rows the quote callback
                // just saved are read back and the cell tables are rebuilt. refreshLists then
                // applies the quotes to those rows and rebinds the adapter.
                reloadProducts();
                refreshLists();
                host.hideProgress();
            }
            // Returning false lets Handler also run its own handleMessage. The base Handler does
            // nothing there, so the message is fully handled by this callback.
            return false;
        }
    });

    // type 1: long position, type 2: short position
    private void buildAndSaveProduct(int type, STKItem item, InvestProductChargeInfo info, int amount, double price) {
        // Builds one open position from an add result and either inserts it or merges it into the
        // row with the same name and type. The four rates come from the info argument, while
        // calculateCommission reads the chargeInfo field. Quantities are kept as a long count and
        // converted to double for the money arithmetic.
        if (openProducts == null) {
            openProducts = new ArrayList<>();
        }
        long count = amount;
        // A null or non-numeric currentPrice throws here, before anything is written, and no
        // caller in this class catches it around this call.
        double currentPrice = Double.valueOf(item.currentPrice);
        InvestProductDataObject product = new InvestProductDataObject();
        // Calculate type "0" is what indexOfProduct treats as an open row; "1" selects the closed
        // list.
        product.setCalculateType("0");
        product.setProductId(item.code);
        product.setProductName(item.name);
        product.setCurrPrice(item.currentPrice);
        product.setType(String.valueOf(type));
        double charge = Double.valueOf(info.getCharge());
        double discount = Double.valueOf(info.getChargeDiscount());
        double tradeRate = Double.valueOf(info.getChargeTradeRate());
        double loanRate = Double.valueOf(info.getChargeLoanRate());
        double profit = 0.0;
        double totalCost;
        double netValue;
        // Long position with 1000 shares bought at 50, current price 55, charge 0.001425, discount
        // 10 and trade rate 0.003. The opening fee is 71.25, about 71, so totalCost is about
        // 50071. The market value is 55000. profit is 55000 * 0.997 minus a closing fee of about
        // 78, minus 50071, which gives about 4686.
        if (type == 1) {
            double buyFee = calculateCommission(count, price);
            double countValue = count;
            totalCost = countValue * price + buyFee;
            double marketValue = countValue * currentPrice;
            // A discount of 10 makes charge * discount / 10 equal to the plain charge. In the
            // example, 55000 * (1 - 0.001425 - 0.003) = 54756.625, which roundValue brings to a
            // whole number.
            netValue = NumberUtils.roundValue(marketValue * (1.0 - charge * discount / 10.0 - tradeRate), 0);
            profit = marketValue * (1.0 - tradeRate) - calculateCommission(count, currentPrice) - totalCost;
        } else if (type == 2) {
            double sellFee = calculateCommission(count, price);
            double countValue = count;
            totalCost = countValue * price * (1.0 - tradeRate - loanRate) - sellFee;
            double marketValue = countValue * currentPrice;
            netValue = NumberUtils.roundValue((1.0 - charge * discount / 10.0) * marketValue, 0);
            // On this short path the profit goes through NumberUtils.round, while on the long path
            // it is stored unrounded.
            profit = NumberUtils.round(totalCost - marketValue - calculateCommission(count, currentPrice));
        } else {
            totalCost = 0.0;
            netValue = 0.0;
        }
        // The per-share cost and the rate divide by count and totalCost. As doubles, an amount of
        // 0 gives NaN or Infinity instead of an exception, and those strings are what gets saved.
        double countValue = count;
        double costPrice = totalCost / countValue;
        double profitRate = profit / totalCost * 100.0;
        // The match is on product name and type, so a long and a short position in the same stock
        // stay separate rows.
        int index = indexOfProduct(product);
        boolean isNew;
        // Example merge: an existing 1000 at price 50 and cost price 50.071, plus a new 500 at 60
        // whose totalCost is about 30043. count becomes 1500, the average price becomes (30000 +
        // 50000) / 1500 = 53.33, totalCost becomes 30043 + 50071 = 80114, and the cost price
        // becomes about 53.41.
        if (index > -1) {
            // Merge with the existing position of the same product and type
            long existingCount = Long.valueOf(openProducts.get(index).getStockAmount());
            double existingCostPrice = Double.valueOf(openProducts.get(index).getCostPrice());
            double existingPrice = openProducts.get(index).getPrice();
            double existingCountValue = existingCount;
            count += existingCount;
            double totalCount = count;
            price = (price * countValue + existingPrice * existingCountValue) / totalCount;
            totalCost += existingCountValue * existingCostPrice;
            costPrice = totalCost / totalCount;
            // The existing row's stored profit is added to the new lot's profit rather than
            // recomputed for the merged count.
            profit += Double.valueOf(openProducts.get(index).getProfitAndLoss());
            isNew = false;
            // For a merged row the net value is recomputed on the whole count, and only the charge
            // term is taken off, with no trade rate, for both position types.
            netValue = NumberUtils.roundValue(totalCount * currentPrice * (1.0 - charge * discount / 10.0), 0);
            // Copying the existing id makes saveProduct update that table row. index then tells it
            // which list entry to replace.
            product.setId(openProducts.get(index).getId());
            profitRate = profit / totalCost * 100.0;
        } else {
            isNew = true;
        }
        product.setStockAmount(String.valueOf(count));
        product.setCostPrice(String.valueOf(costPrice));
        product.setProfitAndLoss(String.valueOf(profit));
        product.setProfitAndLossRate(String.valueOf(profitRate));
        product.setTotalCost(String.valueOf(totalCost));
        product.setStocksNetValue(NumberUtils.formatNumber(netValue, null));
        product.setPrice(price);
        // With isNew, saveProduct appends to openProducts only while subTabIndex is 0. With an
        // update, it replaces openProducts[index].
        saveProduct(product, isNew, index);
    }

    /**
     * Sums the profit of every closed row and divides it by the sum of amount times cost price, as
     * a percent rounded to 2 places. For example, a profit of 1000 on 1000 shares at 50 gives 2.0.
     * An empty or null list resets both totals to 0.
     */
    private void updateClosedTotals(ArrayList<InvestProductDataObject> list) {
        if (list != null && list.size() != 0) {
            closedProfit = 0.0;
            double cost = 0.0;
            for (int i = 0; i < list.size(); i++) {
                closedProfit += Double.parseDouble(list.get(i).getProfitAndLoss());
                cost += Double.parseDouble(list.get(i).getStockAmount()) * Double.parseDouble(list.get(i).getCostPrice());
            }
            try {
                // A zero cost makes the quotient infinite or NaN before roundTo sees it. The catch
                // covers only exceptions raised inside this block and then sets the rate to 0.
                closedProfitRate = NumberUtils.roundTo(closedProfit / cost * 100.0, 2);
            } catch (Exception e) {
                e.printStackTrace();
                closedProfitRate = 0.0;
            }
            return;
        }
        closedProfit = 0.0;
        closedProfitRate = 0.0;
    }

    /**
     * Reads the add screen's result: ToggleStatus as the position type (1 long, 2 short),
     * CurrentSTKItem, ChargeInfo, Amount and Price. If any read throws, success stays false and
     * nothing is built or saved.
     */
    private void handleEditResult(Bundle bundle) {
        STKItem item = new STKItem();
        InvestProductChargeInfo info = new InvestProductChargeInfo();
        int type = 1;
        int amount = 0;
        double price;
        boolean success = false;
        try {
            type = bundle.getInt("ToggleStatus");
            item = (STKItem) bundle.getParcelable("CurrentSTKItem");
            info = (InvestProductChargeInfo) bundle.getSerializable("ChargeInfo");
            amount = bundle.getInt("Amount");
            price = bundle.getDouble("Price");
            success = true;
        } catch (Exception e) {
            e.printStackTrace();
            price = 0.0;
        }
        // buildAndSaveProduct runs only after every bundle field was read without an exception.
        if (success) {
            buildAndSaveProduct(type, item, info, amount, price);
        }
    }

    /**
     * Reprices one stored open row from a quote with the same formulas as buildAndSaveProduct,
     * using the row's own count, type and entry price. It writes the new figures into the same
     * object, updates its table row through saveProduct, and returns that object. The quote
     * callback and recalculateAll pass the row's list position as index.
     */
    private InvestProductDataObject recalculateProduct(STKItem item, InvestProductChargeInfo info,
            InvestProductDataObject product, int index) {
        long count = Long.parseLong(product.getStockAmount());
        int type = Integer.parseInt(product.getType());
        String currentPriceText = item.currentPrice;
        double currentPrice;
        // A quote without a current price is treated as 0. The market value then becomes 0, so a
        // long row shows a loss of its whole cost.
        if (currentPriceText == null) {
            currentPrice = 0.0;
        } else {
            currentPrice = Double.parseDouble(currentPriceText);
        }
        double price;
        // A stored price of 0 falls back to the current price. Rows from a version 1 table get
        // price 0 from the column default that initDatabase's upgrade adds.
        if (product.getPrice() == 0.0) {
            price = currentPrice;
        } else {
            price = product.getPrice();
        }
        double charge = Double.valueOf(info.getCharge());
        double discount = Double.valueOf(info.getChargeDiscount());
        double tradeRate = Double.valueOf(info.getChargeTradeRate());
        double loanRate = Double.valueOf(info.getChargeLoanRate());
        double totalCost;
        double netValue;
        double profit;
        if (type == 1) {
            double buyFee = calculateCommission(count, price);
            double countValue = count;
            totalCost = countValue * price + buyFee;
            double marketValue = countValue * currentPrice;
            netValue = NumberUtils.roundValue((1.0 - charge * discount / 10.0 - tradeRate) * marketValue, 0);
            profit = marketValue * (1.0 - tradeRate) - calculateCommission(count, currentPrice) - totalCost;
        } else if (type == 2) {
            double sellFee = calculateCommission(count, price);
            double countValue = count;
            totalCost = countValue * price * (1.0 - tradeRate - loanRate) - sellFee;
            double marketValue = countValue * currentPrice;
            netValue = NumberUtils.roundValue(marketValue * (1.0 - charge * discount / 10.0), 0);
            profit = totalCost - marketValue - calculateCommission(count, currentPrice);
        } else {
            totalCost = 0.0;
            profit = 0.0;
            netValue = 0.0;
        }
        // The rate and cost price divide by totalCost and count. A type other than 1 or 2 leaves
        // totalCost at 0, so the rate is NaN.
        double profitRate = profit / totalCost * 100.0;
        Double costPrice = totalCost / count;
        product.setStockAmount(String.valueOf(count));
        product.setCurrPrice(String.valueOf(currentPrice));
        product.setTotalCost(String.valueOf(totalCost));
        product.setCostPrice(String.valueOf(costPrice));
        product.setProfitAndLoss(String.valueOf(profit));
        product.setProfitAndLossRate(String.valueOf(profitRate));
        product.setStocksNetValue(NumberUtils.formatNumber(netValue, null));
        product.setPrice(price);
        // isNew is false, so this updates by the row's _id. The list entry at index is replaced
        // only when index is inside openProducts.
        saveProduct(product, false, index);
        return product;
    }

    /**
     * Handles the close screen's result. A bundle with an UnrealizeProduct inserts the
     * CloseProduct record, updates the UnrealizeProduct row, and then rebuilds everything from the
     * table.
     */
    private void handleClosePositionResult(Bundle bundle) {
        // closing the whole lot sends only the close record, tagged with its event (69633)
        if (bundle.getSerializable("UnrealizeProduct") == null) {
            // EventType is read from the same bundle and routed through onFunctionEvent.
            onFunctionEvent(bundle.getInt("EventType"), bundle);
            return;
        }
        InvestProductDataObject unrealizedProduct = (InvestProductDataObject) bundle.getSerializable("UnrealizeProduct");
        InvestProductDataObject closedProduct = (InvestProductDataObject) bundle.getSerializable("CloseProduct");
        // The close record is inserted first. If the insert returns -1, an alert is shown and the
        // open list and the table are left as they were.
        if (saveProduct(closedProduct, true, selectedIndex) == -1L) {
            DialogHelper.createAlert(activity,
                    textProperties.getProperty("INVESTCALCULATING_CHANGEPRODUCT_ALERT_MSG_SAVE", "")).show();
            return;
        }
        // These in-memory list changes are temporary: reloadProducts below replaces both lists
        // with what the table holds.
        closedProducts.add(closedProduct);
        openProducts.get(selectedIndex).getId();
        openProducts.remove(selectedIndex);
        // UnrealizeProduct is written as an update by its own _id. A result of -1 stops before the
        // lists are reloaded.
        if (saveProduct(unrealizedProduct, false, selectedIndex) == -1L) {
            DialogHelper.createAlert(activity,
                    textProperties.getProperty("INVESTCALCULATING_CHANGEPRODUCT_ALERT_MSG_UPDATE", "")).show();
            return;
        }
        openProducts.add(selectedIndex, unrealizedProduct);
        // as for a whole close, the lists are read again from what was stored
        reloadProducts();
        refreshLists();
    }

    /**
     * Sums the profit of every open row against the sum of their total costs. For example, profits
     * of 4686 and -500 on costs of 50071 and 20000 give 4186 / 70071 * 100, about 5.97%. An empty
     * or null list resets both totals to 0.
     */
    private void updateOpenTotals(ArrayList<InvestProductDataObject> list) {
        double cost = 0.0;
        if (list != null && list.size() != 0) {
            openProfit = 0.0;
            for (int i = 0; i < list.size(); i++) {
                openProfit += Double.parseDouble(list.get(i).getProfitAndLoss());
                cost += Double.parseDouble(list.get(i).getTotalCost());
            }
            try {
                openProfitRate = NumberUtils.roundTo(openProfit / cost * 100.0, 2);
            } catch (Exception e) {
                // On an exception only a log line is written, so openProfitRate keeps its previous
                // value.
                DebugLog.error("InvestCalculatingV3", e.getMessage());
            }
            return;
        }
        openProfit = 0.0;
        openProfitRate = 0.0;
    }

    /**
     * Styles the two sub tabs by the subTabIndex field; the index argument is not read. It then
     * stores the tab record as "main=sub". With mainTabIndex 0 and the closed page selected, that
     * is "0=1", the form onCreate splits on "=".
     */
    private void updateTabStyles(int index) {
        if (subTabIndex == 0) {
            subTabOneText.setTextColor(ColorUtil.getColor(ThemeColors.selectedSubTabText));
            subTabTwoText.setTextColor(ColorUtil.getColor(ThemeColors.normalText));
            subTabOneText.setBackgroundResource(R.drawable.btn_system_setting_custom_v2_pressed);
            subTabTwoText.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
        } else {
            subTabOneText.setTextColor(ColorUtil.getColor(ThemeColors.normalText));
            subTabTwoText.setTextColor(ColorUtil.getColor(ThemeColors.selectedSubTabText));
            subTabOneText.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
            subTabTwoText.setBackgroundResource(R.drawable.btn_system_setting_custom_v2_pressed);
        }
        PreferenceStore store = new PreferenceStore(activity);
        store.load();
        store.putInt("FINANCE_TOOL_TAB_INDEX", mainTabIndex);
        store.putString("FINANCE_TOOL_INVEST_TAB_RECORD_V3", mainTabIndex + "=" + subTabIndex);
    }

    /**
     * Finds a row with the same product name and type, in openProducts when the calculate type is
     * 0 and in closedProducts when it is 1, and returns the first match. Any other type, an empty
     * list or no match gives -1. Integer.valueOf throws on a null or non-numeric calculate type.
     */
    private int indexOfProduct(InvestProductDataObject product) {
        int calculateType = Integer.valueOf(product.getCalculateType());
        String name = product.getProductName();
        String type = product.getType();
        int i = 0;
        if (calculateType != 0) {
            if (calculateType == 1) {
                ArrayList<InvestProductDataObject> list = closedProducts;
                if (list != null && list.size() > 0) {
                    for (; i < closedProducts.size(); i++) {
                        String itemName = closedProducts.get(i).getProductName();
                        String itemType = closedProducts.get(i).getType();
                        if (itemName.equals(name) && itemType.equals(type)) {
                            return i;
                        }
                    }
                }
            }
        } else {
            ArrayList<InvestProductDataObject> list = openProducts;
            if (list != null && list.size() > 0) {
                for (; i < openProducts.size(); i++) {
                    String itemName = openProducts.get(i).getProductName();
                    String itemType = openProducts.get(i).getType();
                    if (itemName.equals(name) && itemType.equals(type)) {
                        return i;
                    }
                }
            }
        }
        return -1;
    }

    // Commission with a minimum fee of 20
    private Double calculateCommission(long count, double price) {
        // The fee is count * price * charge * discount / 10, and anything below 20 is raised to
        // 20. With charge 0.001425 and discount 10, 1000 shares at 50 give 71.25, which is rounded
        // to a whole amount. 100 shares at 10 give 1.425, which becomes 20.
        double fee = count * price * Double.valueOf(chargeInfo.getCharge())
                * Double.valueOf(chargeInfo.getChargeDiscount()) / 10.0;
        return !(fee < 20.0) ? (double) NumberUtils.round(fee) : 20.0;
    }

    /**
     * Opens the database file with two tables and reads the fee settings. onCreate and
     * onCreateView both call it. The database == null guard means only the first call opens the
     * file, and every call reads TB_CHARGE_INFO again into chargeInfo.
     */
    private void initDatabase() {
        // The assignment stores the helper and the open result in one step, so database is no
        // longer null even when open fails. The table names and CREATE statements are passed as
        // parallel arrays in the same order.
        if (database == null && !(dbReady = (database = new SqliteHelper(activity, new DbUpgradeListener() {
            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                String sql;
                // Upgrading from version 1 adds the price column with default 0. Any other old
                // version runs no statement.
                if (oldVersion == 1) {
                    sql = "alter table TB_STOCK_PROFIT add column price text not null default 0;";
                } else {
                    sql = null;
                }
                if (sql != null) {
                    db.execSQL(sql);
                }
            }
        })).open("drateto.financedb", new String[]{"TB_STOCK_PROFIT", "TB_CHARGE_INFO"},
                new String[]{"CREATE TABLE IF NOT EXISTS TB_STOCK_PROFIT (_id integer primary key autoincrement,calculate_type text not null,product_name text not null,product_id text not null,product_type text not null,stock_amount text not null,current_price text,cost_price text,profit text not null,profit_rate text not null,close_date text,close_price text,total_cost_price text,stocks_net_value text,price text,closed_total_cost text default 0,closed_netProfit text default 0);",
                "CREATE TABLE IF NOT EXISTS TB_CHARGE_INFO (charge TEXT DEFAULT 0.001425,charge_discount TEXT DEFAULT 10.0,charge_trade_rate TEXT DEFAULT 0.003,charge_loan_rate TEXT DEFAULT 0.0008);"}))) {
            DebugLog.error("FINANCEAPI", "[InvestCalculating] Database initialization failed");
        }
        // An existing TB_CHARGE_INFO row is mapped into chargeInfo. An empty table gets one row of
        // default rates inserted, and a fresh InvestProductChargeInfo is used instead of the
        // inserted values.
        Cursor cursor = database.query("TB_CHARGE_INFO", null, null, null, null, null);
        if (cursor != null && cursor.getCount() != 0) {
            chargeInfo = ChargeInfoMapper.fromCursor(cursor);
        } else {
            ContentValues values = new ContentValues();
            values.put("charge", "0.001425");
            values.put("charge_discount", "10.0");
            values.put("charge_trade_rate", "0.003");
            values.put("charge_loan_rate", "0.0008");
            // A failed insert shows an alert, but chargeInfo is still set on the next line, so the
            // fee code keeps working.
            if (database.insert("TB_CHARGE_INFO", null, values) == -1L) {
                DialogHelper.createAlert(activity, textProperties.getProperty("INVESTCALCULATING_CHARGE_ALERT_MSG", ""))
                        .show();
            }
            chargeInfo = new InvestProductChargeInfo();
        }
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Rebuilds both position lists and the cell text and style tables from TB_STOCK_PROFIT, then
     * recomputes and draws the totals. Because it ends in bindTotalsViews, it needs openView or
     * closedView, which onCreateView creates.
     */
    private void reloadProducts() {
        Cursor cursor;
        if (!dbReady) {
            DebugLog.error("FINANCEAPI", "[InvestCalculating] Database initialize failed.");
            cursor = null;
        } else {
            // calculate_type and product_id are passed as the last two query arguments. How
            // SqliteHelper uses them sets the order in which ProductMapper sees the rows.
            cursor = database.query("TB_STOCK_PROFIT", null, null, null, "calculate_type", "product_id");
        }
        // Both lists are cleared before reading. When the query has no rows they stay empty, and
        // the cell tables keep their old arrays, which the adapters do not reach because
        // getGroupCount is 0.
        if (closedProducts.size() > 0) {
            closedProducts.clear();
        }
        if (openProducts.size() > 0) {
            openProducts.clear();
        }
        if (cursor != null && cursor.getCount() > 0) {
            // readOpenProducts returns a new list that replaces the field. The style array is
            // sized to it, one ProductCellStyle per row.
            openCellStyles = new ProductCellStyle[(openProducts = ProductMapper.readOpenProducts(cursor)).size()];
            // The text table is rows by data columns. For example, 3 open products and 8 open
            // columns give a 3 by 7 array, with the NAME column left out.
            int[] openDimensions = new int[2];
            openDimensions[1] = openColumns.length - 1;
            openDimensions[0] = openProducts.size();
            openCellTexts = (String[][]) Array.newInstance(String.class, openDimensions);
            for (int row = 0; row < openProducts.size(); row++) {
                openCellStyles[row] = new ProductCellStyle();
                for (int column = 1; column < openColumns.length; column++) {
                    // A TYPE cell gets the long or short label and color by type "1" or "2". Any
                    // other type leaves the cell null and keeps the default color.
                    if (openColumns[column].equals("TYPE")) {
                        if (openProducts.get(row).getType().equals(String.valueOf(1))) {
                            openCellStyles[row].typeColor = -65536;
                            openCellTexts[row][column - 1] = textProperties.getProperty("INVESTCALCULATING_MULTIPLE");
                        } else if (openProducts.get(row).getType().equals(String.valueOf(2))) {
                            openCellStyles[row].typeColor = -16711936;
                            openCellTexts[row][column - 1] = textProperties.getProperty("INVESTCALCULATING_EMPTY");
                        }
                    } else if (openColumns[column].equals("COUNT")) {
                        openCellStyles[row].countColor = -1;
                        // COUNT, DEAL_PRICE, DEAL_AVG and COST take the style color -1. They show
                        // the amount, the current price, the entry price rounded to 2 places and
                        // the cost price formatted to 2 places.
                        openCellTexts[row][column - 1] = openProducts.get(row).getStockAmount();
                    } else if (openColumns[column].equals("DEAL_PRICE")) {
                        openCellStyles[row].dealPriceColor = -1;
                        openCellTexts[row][column - 1] = openProducts.get(row).getCurrPrice();
                    } else if (openColumns[column].equals("DEAL_AVG")) {
                        openCellStyles[row].dealAvgColor = -1;
                        openCellTexts[row][column - 1] = String.valueOf(NumberUtils.roundTo(openProducts.get(row).getPrice(), 2));
                    } else if (openColumns[column].equals("COST")) {
                        openCellStyles[row].costColor = -1;
                        openCellTexts[row][column - 1] = NumberUtils.formatDecimal(openProducts.get(row).getCostPrice(), 2);
                    } else if (openColumns[column].equals("PROFIT")) {
                        // Profit is rounded and cut to an int before display: 4686.4 shows
                        // "+4686", and -500 shows "-500" with its own sign. A zero profit gets the
                        // loss color and no prefix, while getProfitColor gives zero the color -1.
                        int profit = (int) NumberUtils.round(Double.valueOf(openProducts.get(row).getProfitAndLoss()));
                        String prefix;
                        if (profit > 0) {
                            openCellStyles[row].profitColor = -65536;
                            prefix = "+";
                        } else {
                            openCellStyles[row].profitColor = -16711936;
                            prefix = "";
                        }
                        openCellTexts[row][column - 1] = prefix + profit;
                    } else if (openColumns[column].equals("PROFIT_RATE")) {
                        // The rate is rounded to 2 places and shown with a percent sign, e.g.
                        // 9.3587 becomes "+9.36%". A rate of 0 takes the loss color.
                        double rate = NumberUtils.roundTo(Double.valueOf(openProducts.get(row).getProfitAndLossRate()), 2);
                        String prefix;
                        if (rate > 0.0) {
                            openCellStyles[row].profitRateColor = -65536;
                            prefix = "+";
                        } else {
                            openCellStyles[row].profitRateColor = -16711936;
                            prefix = "";
                        }
                        openCellTexts[row][column - 1] = prefix + String.valueOf(rate) + "%";
                    }
                }
            }
            // The closed list is read from the same cursor that the open list was read from. The
            // style array is again sized to the new list.
            closedCellStyles = new ProductCellStyle[(closedProducts = ProductMapper.readClosedProducts(cursor)).size()];
            // latest close first, before the table is filled: row i's texts are the i-th product's
            Collections.sort(closedProducts);
            int[] closedDimensions = new int[2];
            // Closed rows leave out both CLOSE_DATE and NAME, so each row has two cells fewer than
            // closedColumns.
            closedDimensions[1] = closedColumns.length - 2;
            closedDimensions[0] = closedProducts.size();
            closedCellTexts = (String[][]) Array.newInstance(String.class, closedDimensions);
            for (int row = 0; row < closedProducts.size(); row++) {
                closedCellStyles[row] = new ProductCellStyle();
                for (int column = 2; column < closedColumns.length; column++) {
                    if (closedColumns[column].equals("ORI_TYPE")) {
                        if (closedProducts.get(row).getType().equals("1")) {
                            closedCellStyles[row].typeColor = -65536;
                            closedCellTexts[row][column - 2] = textProperties.getProperty("INVESTCALCULATING_MULTIPLE");
                        } else if (closedProducts.get(row).getType().equals("2")) {
                            closedCellStyles[row].typeColor = -16711936;
                            closedCellTexts[row][column - 2] = textProperties.getProperty("INVESTCALCULATING_EMPTY");
                        }
                    } else if (closedColumns[column].equals("COUNT")) {
                        closedCellStyles[row].countColor = -1;
                        closedCellTexts[row][column - 2] = closedProducts.get(row).getStockAmount();
                    } else if (closedColumns[column].equals("BUY_PRICE")) {
                        // BUY_PRICE and SELL_PRICE are colored by position type, not by sign. They
                        // show the cost price and the close price formatted to 2 places.
                        if (closedProducts.get(row).getType().equals("1")) {
                            closedCellStyles[row].buyPriceColor = -65536;
                        } else if (closedProducts.get(row).getType().equals("2")) {
                            closedCellStyles[row].buyPriceColor = -16711936;
                        }
                        closedCellTexts[row][column - 2] = NumberUtils.formatDecimal(closedProducts.get(row).getCostPrice(), 2);
                    } else if (closedColumns[column].equals("SELL_PRICE")) {
                        if (closedProducts.get(row).getType().equals("1")) {
                            closedCellStyles[row].sellPriceColor = -65536;
                        } else if (closedProducts.get(row).getType().equals("2")) {
                            closedCellStyles[row].sellPriceColor = -16711936;
                        }
                        closedCellTexts[row][column - 2] = NumberUtils.formatDecimal(closedProducts.get(row).getClosePrice(), 2);
                    } else if (closedColumns[column].equals("PROFIT")) {
                        // Closed profit is rounded with Math.round, where the open table uses
                        // NumberUtils.round. Otherwise the sign and color rules match the open
                        // table.
                        int profit = (int) Math.round(Double.valueOf(closedProducts.get(row).getProfitAndLoss()).doubleValue());
                        String prefix;
                        if (profit > 0) {
                            closedCellStyles[row].profitColor = -65536;
                            prefix = "+";
                        } else {
                            closedCellStyles[row].profitColor = -16711936;
                            prefix = "";
                        }
                        closedCellTexts[row][column - 2] = prefix + profit;
                    } else if (closedColumns[column].equals("PROFIT_RATE")) {
                        double rate = NumberUtils.roundTo(Double.valueOf(closedProducts.get(row).getProfitAndLossRate()), 2);
                        String prefix;
                        if (rate > 0.0) {
                            closedCellStyles[row].profitRateColor = -65536;
                            prefix = "+";
                        } else {
                            closedCellStyles[row].profitRateColor = -16711936;
                            prefix = "";
                        }
                        closedCellTexts[row][column - 2] = prefix + String.valueOf(rate) + "%";
                    }
                }
            }
            // The open list is sorted by code, the cursor's own order, so its table still matches.
            if (openProducts.size() > 1) {
                Collections.sort(openProducts);
            }
        } else {
            // No rows is logged, not alerted. Both lists have already been cleared above.
            Log.e("FINANCEAPI", "[InvestCalculating] No result datas.");
        }
        if (cursor != null) {
            cursor.close();
        }
        // Totals come from the freshly read lists and are drawn on the page chosen by subTabIndex.
        refreshTotals(subTabIndex);
    }

    /**
     * Asks for quotes on every open product and shows progress until a reply, a timeout or a send
     * failure hides it again.
     */
    private void requestQuotes() {
        host.showProgress();
        // Codes are joined with a comma after each one, e.g. "2330,2317,". With no open products
        // the query string is empty.
        StringBuffer buffer = new StringBuffer();
        for (InvestProductDataObject product : openProducts) {
            buffer.append(product.getProductId());
            buffer.append(",");
        }
        int result = PublishTelegram.getInstance().send("S",
                RequestBuilder.getInstance().buildQuery(buffer.toString(), "01234abc"), new TelegramCallback() {
            @Override
            public void onResponse(TelegramResponse response) {
                // an answer after the page was left finds its text settings cleared (onDetach)
                if (destroyed) {
                    return;
                }
                if (response.resultCode == 0 && response.errorCode == 0) {
                    try {
                        ParseResult parseResult = ParserTelegram.parse(ParserTelegram.ParserType.QUERY,
                                PropertyLoader.bytesToString(response.data));
                        // The parsed items are kept in the field so that recalculateAll can
                        // reprice rows again later without a new request.
                        quoteItems = parseResult.stkItems;
                        if (quoteItems != null && quoteItems.size() > 0) {
                            for (int i = 0; i < quoteItems.size(); i++) {
                                for (int j = 0; j < openProducts.size(); j++) {
                                    InvestProductDataObject product = openProducts.get(j);
                                    // One quote can update several rows that share a code. Each
                                    // row's own position j is passed on as the list index.
                                    if (product.getProductId().equals(quoteItems.get(i).code)) {
                                        recalculateProduct(quoteItems.get(i), chargeInfo, product, j);
                                    }
                                }
                            }
                            // Rows were saved inside recalculateProduct, so the what 0 message
                            // reloads them from the table and refreshes the visible list and
                            // totals.
                            messageHandler.sendEmptyMessage(0);
                        } else {
                            // A successful reply with no items only hides progress and leaves the
                            // rows unpriced.
                            host.hideProgress();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Message message = Message.obtain();
                        message.what = 2;
                        message.obj = textProperties.getProperty("INVESTCALCULATING_CALLBACK_ALERT_MSG1", "");
                        messageHandler.sendMessage(message);
                    }
                } else {
                    // A network or server error posts what 2 with arg1 3. That alert runs
                    // getFragmentManager().popBackStack() when confirmed, not a plain dismiss.
                    Message message = Message.obtain();
                    message.what = 2;
                    message.arg1 = 3;
                    message.obj = textProperties.getProperty("INVESTCALCULATING_CALLBACK_ALERT_MSG2", "");
                    messageHandler.sendMessage(message);
                }
            }

            @Override
            public void onTimeout() {
                // A timeout shows a toast and hides progress and changes no rows.
                ToastUtil.show(activity, textProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                host.hideProgress();
            }
        });
        // A negative send result means the request did not go out. getResourceText turns the code
        // into a message, and progress is hidden because no callback will come.
        if (result < 0) {
            ToastUtil.show(activity, getResourceText(result));
            host.hideProgress();
        }
    }

    /**
     * Recomputes both totals and redraws the visible page's pair. Both methods choose the page
     * from subTabIndex, not from the index argument.
     */
    private void refreshTotals(int index) {
        updateOpenTotals(openProducts);
        updateClosedTotals(closedProducts);
        bindTotalsViews(subTabIndex);
    }

    /**
     * Fills the profit and rate views of the open page when subTabIndex is 0 and of the closed
     * page otherwise. A subTabIndex other than 0 or 1 shows 0 and 0%.
     */
    private void bindTotalsViews(int index) {
        DratetoTextView titleProfit;
        DratetoTextView titleRate;
        DratetoTextView profitView;
        DratetoTextView rateView;
        if (subTabIndex == 0) {
            titleProfit = (DratetoTextView) openView.findViewById(R.id.androidcht_ui_invest_calculating_title_totalprofitloss);
            titleRate = (DratetoTextView) openView.findViewById(R.id.androidcht_ui_invest_calculating_title_totalprofitlossrate);
            profitView = (DratetoTextView) openView.findViewById(R.id.androidcht_ui_invest_calculating_totalprofitloss);
            rateView = (DratetoTextView) openView.findViewById(R.id.androidcht_ui_invest_calculating_totalprofitlossrate);
        } else {
            titleProfit = (DratetoTextView) closedView.findViewById(R.id.androidcht_ui_invest_calculating_title_totalprofitloss);
            titleRate = (DratetoTextView) closedView.findViewById(R.id.androidcht_ui_invest_calculating_title_totalprofitlossrate);
            profitView = (DratetoTextView) closedView.findViewById(R.id.androidcht_ui_invest_calculating_totalprofitloss);
            rateView = (DratetoTextView) closedView.findViewById(R.id.androidcht_ui_invest_calculating_totalprofitlossrate);
        }
        titleProfit.setTextSize(ViewUtil.dpToPx(activity, 18));
        titleProfit.setAlignedText(textProperties.getProperty("INVESTCALCULATING_PROFITLOSS", ""), 3);
        titleRate.setTextSize(ViewUtil.dpToPx(activity, 18));
        titleRate.setAlignedText(textProperties.getProperty("INVESTCALCULATING_PROFITLOSS_RATE", ""), 3);
        double profit = 0.0;
        double rate;
        if (subTabIndex == 0) {
            profit = openProfit;
            rate = openProfitRate;
        } else if (subTabIndex == 1) {
            profit = closedProfit;
            rate = closedProfitRate;
        } else {
            rate = 0.0;
        }
        // The profit color is chosen from the profit rounded to whole units, so 0.4 takes the zero
        // color -1. The text is still formatted from the unrounded value.
        profitView.setTextColor(getProfitColor(NumberUtils.roundTo(profit, 0)));
        profitView.setTextSize(ViewUtil.dpToPx(activity, 18));
        profitView.setText(NumberUtils.formatAmount(profit));
        rateView.setTextColor(getProfitColor(rate));
        rateView.setTextSize(ViewUtil.dpToPx(activity, 18));
        // The rate is printed with Double.toString, e.g. 2.0 shows "2.0%".
        rateView.setText(Double.toString(rate) + "%");
        titleProfit.invalidate();
        titleRate.invalidate();
        profitView.invalidate();
        rateView.invalidate();
    }

    /**
     * Writes all 16 columns of the product and either inserts a row or updates the row whose _id
     * matches. It returns the new row id, the count of rows updated, or -1 when a SQLException was
     * caught. Callers test only for -1, so an update that matched no row, returning 0, passes as a
     * success.
     */
    private long saveProduct(InvestProductDataObject product, boolean isNew, int index) {
        ContentValues values = new ContentValues();
        values.put("calculate_type", product.getCalculateType());
        values.put("product_name", product.getProductName());
        values.put("product_id", product.getProductId());
        values.put("product_type", product.getType());
        values.put("stock_amount", product.getStockAmount());
        values.put("current_price", product.getCurrPrice());
        values.put("cost_price", product.getCostPrice());
        values.put("profit", product.getProfitAndLoss());
        values.put("profit_rate", product.getProfitAndLossRate());
        values.put("close_date", product.getCloseDate());
        values.put("close_price", product.getClosePrice());
        values.put("total_cost_price", product.getTotalCost());
        values.put("stocks_net_value", product.getStocksNetValue());
        values.put("price", String.valueOf(product.getPrice()));
        values.put("closed_total_cost", String.valueOf(product.getClosedTotalCost()));
        values.put("closed_netProfit", String.valueOf(product.getClosedNetProfit()));
        long result = -1L;
        try {
            if (isNew) {
                result = database.insert("TB_STOCK_PROFIT", null, values);
                // A successful insert also appends the product to the list of the visible page:
                // openProducts on subTabIndex 0, closedProducts on 1.
                if (result > 0L) {
                    if (subTabIndex == 0) {
                        openProducts.add(product);
                    } else if (subTabIndex == 1) {
                        closedProducts.add(product);
                    }
                }
            } else {
                // The where clause is built from the product's id, so an object without the right
                // id updates the wrong row or none.
                String where = "_id=" + product.getId();
                result = database.update("TB_STOCK_PROFIT", values, where, null);
                // The open list entry is replaced only when index is inside the list; otherwise
                // the table changes and the list does not.
                if (result > 0L && openProducts.size() - 1 >= index) {
                    openProducts.set(index, product);
                }
            }
        } catch (SQLException e) {
            // The exception is logged and result stays -1, because the assignment inside try did
            // not complete.
            e.printStackTrace();
            Log.e("FINANCEAPI", "[InvestCalculating] SQLException : " + e.getLocalizedMessage());
        }
        return result;
    }

    /**
     * Reprices the open rows from the last quotes, then rebinds the visible page's adapter and
     * redraws the totals. Repricing saves each matching row, so calling this also writes to the
     * table.
     */
    private void refreshLists() {
        recalculateAll();
        if (subTabIndex == 0) {
            // Setting the adapter again makes the list drop its current rows and bind every
            // visible row anew, which picks up the rebuilt cell tables.
            openListView.setAdapter(openAdapter);
            openAdapter.notifyDataSetChanged();
        } else if (subTabIndex == 1) {
            closedListView.setAdapter(closedAdapter);
            closedAdapter.notifyDataSetChanged();
        }
        refreshTotals(subTabIndex);
    }

    @Override
    public void onFunctionEvent(int eventCode, Bundle bundle) {
        super.onFunctionEvent(eventCode, bundle);
        // Only event 69633 is handled. It inserts the CloseProduct record, removes the open row at
        // selectedIndex, and deletes that row's table entry.
        if (eventCode != 4096 && eventCode == 69633) {
            InvestProductDataObject unrealizedProduct = (InvestProductDataObject) bundle.getSerializable("UnrealizeProduct");
            InvestProductDataObject closedProduct = (InvestProductDataObject) bundle.getSerializable("CloseProduct");
            // The close record is inserted first. If that fails, an alert is shown and the open
            // row is neither removed nor deleted.
            if (saveProduct(closedProduct, true, selectedIndex) == -1L) {
                DialogHelper.createAlert(activity,
                        textProperties.getProperty("INVESTCALCULATING_EVENT_DELETE_ALERT_MSG_SAVE", "")).show();
                return;
            }
            closedProducts.add(closedProduct);
            // The id is read before the row leaves the list, because the delete below needs it.
            int id = openProducts.get(selectedIndex).getId();
            openProducts.remove(selectedIndex);
            if (eventCode == 69632) {
                if (saveProduct(unrealizedProduct, false, selectedIndex) == -1L) {
                    DialogHelper.createAlert(activity,
                            textProperties.getProperty("INVESTCALCULATING_EVENT_DELETE_ALERT_MSG_UPDATE", "")).show();
                    return;
                }
                openProducts.add(selectedIndex, unrealizedProduct);
            } else if (database.delete("TB_STOCK_PROFIT", "_id = " + id, null) == -1L) {
                DialogHelper.createAlert(activity,
                        textProperties.getProperty("INVESTCALCULATING_EVENT_DELETE_ALERT_MSG_DEL", "")).show();
                return;
            }
            // Both lists and tables are rebuilt from the table, which replaces the list edits made
            // above.
            reloadProducts();
            refreshLists();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Request 100 is the add screen started from the action bar button, and 200 is the close
        // screen started from action button 1. Both read the result from intent.getExtras(), so
        // the intent must not be null.
        if (requestCode == 100) {
            handleEditResult(intent.getExtras());
        } else if (requestCode == 200) {
            handleClosePositionResult(intent.getExtras());
        }
    }

    /**
     * Reprices every open row whose product id matches a code in the last quote list. One quote
     * can update several rows. With no stored quotes it only hides progress.
     */
    public void recalculateAll() {
        ArrayList<STKItem> items = quoteItems;
        if (items != null && items.size() > 0) {
            for (int i = 0; i < quoteItems.size(); i++) {
                for (int j = 0; j < openProducts.size(); j++) {
                    InvestProductDataObject product = openProducts.get(j);
                    if (product.getProductId().equals(quoteItems.get(i).code)) {
                        recalculateProduct(quoteItems.get(i), chargeInfo, product, j);
                    }
                }
            }
        } else {
            host.hideProgress();
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        float screenWidth = ViewUtil.getScreenWidth(activity);
        float screenHeight = ViewUtil.getScreenHeight(activity);
        // Both custom layouts get the screen size before any of them is inflated.
        FinanceRowLayout.initScreenSize(activity, screenWidth, screenHeight);
        FinanceDataLayout.initScreenSize(activity, screenWidth, screenHeight);
        // The lists are created here only without saved state. onCreateView creates new empty
        // lists again in either case.
        if (bundle == null) {
            closedProducts = new ArrayList<>();
            openProducts = new ArrayList<>();
        }
        initDatabase();
        // The start message is shown only while startMessageShown is false. In that case products
        // are not loaded here; onResume calls reloadProducts and requestQuotes.
        if (!startMessageShown) {
            DialogHelper.createAlertWithAction(activity, textProperties.getProperty("INVESTCALCULATING_START_MSG", ""),
                    new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    dialogInterface.dismiss();
                    host.hideProgress();
                }
            }).show();
            startMessageShown = true;
        } else {
            reloadProducts();
        }
        // For example, seven open keys give ["NAME", key1 … key7], eight entries. The open title
        // strip shows three data columns, so 8 - 4 = 4 columns lie beyond it.
        openColumns = new String[(openColumnKeys = PropertyLoader.getOpenColumnKeys(activity)).length + 1];
        for (int i = 0; i < openColumnKeys.length + 1; i++) {
            if (i == 0) {
                openColumns[i] = "NAME";
            } else {
                openColumns[i] = openColumnKeys[i - 1];
            }
        }
        // The closed header gets CLOSE_DATE and NAME ahead of its keys. Its title strip shows two
        // data columns, which is why closedMaxColumns is also length - 4.
        closedColumns = new String[(closedColumnKeys = PropertyLoader.getClosedColumnKeys(activity)).length + 2];
        for (int i = 0; i < closedColumnKeys.length + 2; i++) {
            if (i == 0) {
                closedColumns[i] = "CLOSE_DATE";
            } else if (i == 1) {
                closedColumns[i] = "NAME";
            } else {
                closedColumns[i] = closedColumnKeys[i - 2];
            }
        }
        // With the name column plus three open data columns, or date, name and two closed data
        // columns, each page fills exactly four column widths, the full screen.
        columnWidth = (int) (ViewUtil.getScreenWidth(activity) / 4.0F);
        openMaxColumns = openColumns.length - 4;
        closedMaxColumns = closedColumns.length - 4;
        tabNames = getPropertyArray("MENU_I22_Name");
        tabCodes = getPropertyArray("MENU_I22_Code");
        mainTabIndex = 0;
        PreferenceStore store = new PreferenceStore(activity);
        store.load();
        // The stored record "main=sub" is split on "=", and part 1 is parsed; "0=1" gives 1. The
        // next line then sets subTabIndex to 0, so the open page is shown first.
        subTabIndex = Integer.parseInt(store.getString("FINANCE_TOOL_INVEST_TAB_RECORD_V3", "0=0").split("=")[1]);
        subTabIndex = 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        pendingListener = true;
        // A second initDatabase call skips opening the file because database is already set. It
        // only reads the fee settings again.
        initDatabase();
        inflater.inflate(R.layout.actionbar_normal, container, false);
        View actionBarView = inflater.inflate(R.layout.actionbar_normal_v2_long_button, container, false);
        Button menuButton = (Button) actionBarView.findViewById(R.id.left);
        TextView titleText = (TextView) actionBarView.findViewById(R.id.text);
        int right = R.id.right;
        Button rightButton = (Button) actionBarView.findViewById(right);
        menuButton.setBackgroundResource(R.drawable.btn_menu);
        ((ViewGroup.MarginLayoutParams) menuButton.getLayoutParams()).leftMargin = (int) ViewUtil.dpToPx(activity, 5);
        ((ViewGroup.MarginLayoutParams) menuButton.getLayoutParams()).width = (int) ViewUtil.dpToPx(activity, 30);
        ((ViewGroup.MarginLayoutParams) menuButton.getLayoutParams()).height = (int) ViewUtil.dpToPx(activity, 30);
        // Each view creation starts with empty lists. onResume then fills them through
        // reloadProducts.
        closedProducts = new ArrayList<>();
        openProducts = new ArrayList<>();
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                host.toggleMenu();
            }
        });
        titleText.setText(textProperties.getProperty("FINANCE_TOOL_ACTIONBAR_TITLE", ""));
        titleText.setTextColor(-1);
        Button addButton = (Button) actionBarView.findViewById(right);
        addButton.setVisibility(View.VISIBLE);
        addButton.setText(textProperties.getProperty("INVESTCALCULATING_TITLE_ADD", ""));
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Adding is refused once 20 open positions exist. The add screen's result comes
                // back as request 100.
                if (openProducts.size() == 20) {
                    DialogHelper.createAlert(activity, textProperties.getProperty("INVESTCALCULATING_TITLE_ADD_ALERT", ""))
                            .show();
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putString("FunctionType", "EventManager");
                bundle.putString("FunctionEvent", "InvestAddProduct");
                host.startFunctionForResult(bundle, 100, InvestCalculatingFragment2.this);
            }
        });
        getActionBar().setDisplayShowCustomEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setBackgroundDrawable(null);
        getActionBar().setCustomView(actionBarView);
        (rootView = inflater.inflate(R.layout.fragment_invest_calculatiing_v3, null))
                .setBackgroundColor(ColorUtil.getColor(ThemeColors.background));
        rootView.findViewById(R.id.tab_layout).setBackgroundColor(ColorUtil.getColor(ThemeColors.tabBackground));
        RelativeLayout tabOne = (RelativeLayout) rootView.findViewById(R.id.tab_one);
        tabOne.getLayoutParams().height = (int) ViewUtil.dpToPx(activity, 48);
        // Each main tab is tagged "index=code" from the MENU_I22 arrays.
        tabOne.setTag("0=" + tabCodes[0]);
        tabOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mainTabIndex = 0;
                // Tapping the first main tab leaves this page by popping the back stack and sends
                // the ExcludeDRCalculatorV3 event. Tapping the second only records mainTabIndex,
                // since that tab is this page.
                getFragmentManager().popBackStack();
                sendEvent("ExcludeDRCalculatorV3", new Bundle());
            }
        });
        ViewUtil.setTextFit(mainTabOneText = (TextView) rootView.findViewById(R.id.tab_one_text), tabNames[0],
                (int) (ViewUtil.getScreenWidth(activity) / 2.0F),
                ViewUtil.dpToPx(activity, 16), ColorUtil.getColor(ThemeColors.normalText));
        RelativeLayout tabTwo = (RelativeLayout) rootView.findViewById(R.id.tab_two);
        tabTwo.getLayoutParams().height = (int) ViewUtil.dpToPx(activity, 48);
        tabTwo.setTag("1=" + tabCodes[1]);
        tabTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mainTabIndex = 1;
            }
        });
        ViewUtil.setTextFit(mainTabTwoText = (TextView) rootView.findViewById(R.id.tab_two_text), tabNames[1],
                (int) (ViewUtil.getScreenWidth(activity) / 2.0F),
                ViewUtil.dpToPx(activity, 16), ColorUtil.getColor(ThemeColors.normalText));
        // The second main tab is drawn as selected, with its underline half the screen wide and 3
        // dp tall.
        mainTabOneText.setTextColor(ColorUtil.getColor(ThemeColors.normalText));
        mainTabTwoText.setTextColor(ColorUtil.getColor(ThemeColors.selectedTab));
        int tabTwoUnderline = R.id.tab_two_underline;
        rootView.findViewById(tabTwoUnderline).setBackgroundColor(ColorUtil.getColor(ThemeColors.selectedTab));
        rootView.findViewById(tabTwoUnderline).getLayoutParams().height = (int) ViewUtil.dpToPx(activity, 3);
        rootView.findViewById(tabTwoUnderline).getLayoutParams().width = (int) (ViewUtil.getScreenWidth(activity) / 2.0F);
        int subTabLayout = R.id.sub_tab_layout;
        rootView.findViewById(subTabLayout).getLayoutParams().height = (int) ViewUtil.dpToPx(activity, 40);
        rootView.findViewById(subTabLayout).setBackgroundColor(ColorUtil.getColor(ThemeColors.subTabBackground));
        tabTitles = new ArrayList<>();
        // INVEST_CALCULATING_TABS gives the page titles and the sub tab texts. Entries 0 and 1 are
        // read directly, and each entry adds one pager page.
        String[] tabs = getPropertyArray("INVEST_CALCULATING_TABS");
        for (int i = 0; i < tabs.length; i++) {
            tabTitles.add(tabs[i]);
        }
        ViewUtil.setTextFit(subTabOneText = (TextView) rootView.findViewById(R.id.sub_tab_one_text), tabs[0],
                (int) (ViewUtil.getScreenWidth(activity) / 2.0F - ViewUtil.dpToPx(activity, 10)),
                ViewUtil.dpToPx(activity, 12), ColorUtil.getColor(ThemeColors.selectedSubTabText));
        subTabOneText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Totals are redrawn before the page switches. Both steps read subTabIndex, so it
                // is set first.
                subTabIndex = 0;
                refreshTotals(subTabIndex);
                updateTabStyles(subTabIndex);
                viewPager.setCurrentItem(subTabIndex);
            }
        });
        ViewUtil.setTextFit(subTabTwoText = (TextView) rootView.findViewById(R.id.sub_tab_two_text), tabs[1],
                (int) (ViewUtil.getScreenWidth(activity) / 2.0F - ViewUtil.dpToPx(activity, 10)),
                ViewUtil.dpToPx(activity, 12), ColorUtil.getColor(ThemeColors.selectedSubTabText));
        subTabTwoText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                subTabIndex = 1;
                refreshTotals(subTabIndex);
                updateTabStyles(subTabIndex);
                viewPager.setCurrentItem(subTabIndex);
            }
        });
        updateTabStyles(subTabIndex);
        viewPager = (InvestCalculatingViewPager) rootView.findViewById(R.id.viewpager);
        ArrayList<View> pages = new ArrayList<>();
        // Page 0 builds the open view. Every later page builds a closed view, so with more than
        // two titles closedView and its adapter belong to the last page built.
        for (int page = 0; page < tabTitles.size(); page++) {
            if (page == 0) {
                FinanceRowLayout titleRow = (FinanceRowLayout) (openView = inflater.inflate(
                        R.layout.tab_invest_calculating_v2_tab_contnet1, null)).findViewById(R.id.main_title);
                titleRow.setIsTitle(true);
                titleRow.setup();
                openScroller = ScrollerCompat.create(activity);
                (openTitleData = (FinanceDataLayout) openView.findViewById(R.id.title_column_data)).setScroller(openScroller);
                // A saved offset is restored. Otherwise the header starts at the scroller's
                // current x, which is 0 for a new scroller.
                int scrollX = openScrollX;
                if (scrollX != 0) {
                    openTitleData.scrollTo(scrollX, 0);
                } else {
                    openTitleData.scrollTo(openScroller.getCurrX(), 0);
                }
                // The open header strip is three columns wide; the rest of its columns are reached
                // by scrolling.
                openTitleData.getLayoutParams().width = columnWidth * 3;
                openTitleData.setIsTitle(true);
                openTitleData.setup();
                (openListView = (FinanceListExpanableListView) openView.findViewById(R.id.expanablelistview))
                        .setGroupIndicator(null);
                openListView.setCacheColorHint(0);
                openListView.setOnGroupExpandListener(null);
                openAdapter = new OpenProductAdapter();
                openListView.setAdapter(openAdapter);
                // Touch events on the list drive the header and every visible row's data strip
                // together, so all columns scroll as one.
                openListView.setTouchScrollListener(activity, new FinanceListExpanableListView.OnTouchScrollListener() {
                    @Override
                    public void onDown(float x, float y) {
                        // A touch stops any running fling, then the header and the visible rows
                        // are redrawn at their current offsets.
                        openScroller.abortAnimation();
                        openTitleData.invalidate();
                        for (int i = 0; i < openListView.getChildCount(); i++) {
                            RelativeLayout child = (RelativeLayout) openListView.getChildAt(i);
                            int rightData = R.id.right_data;
                            if (child.findViewById(rightData) != null) {
                                ((RelativeLayout) openListView.getChildAt(i)).findViewById(rightData).invalidate();
                            }
                        }
                    }

                    @Override
                    public void onHorizontalScroll(int dx) {
                        // When the header is already at or left of 0 and the finger moves left,
                        // everything is pinned to 0 instead of scrolling further.
                        if (openTitleData.getScrollX() <= 0 && dx < 0) {
                            for (int i = 0; i < openListView.getChildCount(); i++) {
                                RelativeLayout child = (RelativeLayout) openListView.getChildAt(i);
                                int rightData = R.id.right_data;
                                if (child.findViewById(rightData) != null) {
                                    ((RelativeLayout) openListView.getChildAt(i)).findViewById(rightData).scrollTo(0, 0);
                                }
                            }
                            openTitleData.scrollTo(0, 0);
                            openScrollX = 0;
                        } else if (openTitleData.getScrollX() > openMaxColumns * columnWidth && dx > 0) {
                            for (int i = 0; i < openListView.getChildCount(); i++) {
                                RelativeLayout child = (RelativeLayout) openListView.getChildAt(i);
                                int rightData = R.id.right_data;
                                if (child.findViewById(rightData) != null) {
                                    ((RelativeLayout) openListView.getChildAt(i)).findViewById(rightData)
                                            .scrollTo(openMaxColumns * columnWidth, 0);
                                }
                            }
                            openTitleData.scrollTo(openMaxColumns * columnWidth, 0);
                            openScrollX = openMaxColumns * columnWidth;
                        } else {
                            // Otherwise every strip moves by dx, and openScrollX follows the sum
                            // so rows bound later match.
                            for (int i = 0; i < openListView.getChildCount(); i++) {
                                RelativeLayout child = (RelativeLayout) openListView.getChildAt(i);
                                int rightData = R.id.right_data;
                                if (child.findViewById(rightData) != null) {
                                    ((RelativeLayout) openListView.getChildAt(i)).findViewById(rightData)
                                            .scrollBy(dx, 0);
                                }
                            }
                            openTitleData.scrollBy(dx, 0);
                            openScrollX = openScrollX + dx;
                        }
                    }

                    @Override
                    public void onFling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX,
                            int minY, int maxY, int overX, int overY) {
                        // The fling starts from the header's own scroll position and stops at the
                        // same right-hand limit as a drag.
                        openScroller.fling(openTitleData.getScrollX(), startY, velocityX, velocityY, minX,
                                openMaxColumns * columnWidth, minY, maxY, overX, overY);
                        openTitleData.invalidate();
                        for (int i = 0; i < openListView.getChildCount(); i++) {
                            RelativeLayout child = (RelativeLayout) openListView.getChildAt(i);
                            int rightData = R.id.right_data;
                            if (child.findViewById(rightData) != null) {
                                ((RelativeLayout) openListView.getChildAt(i)).findViewById(rightData).invalidate();
                            }
                        }
                        // The fling's end point is stored at once, so rows bound during or after
                        // the fling are placed where it will stop.
                        openScrollX = openScroller.getFinalX();
                    }

                    @Override
                    public void onTouchUp() {}

                    @Override
                    public void onSingleTap(float x, float y) {}

                    @Override
                    public void onDoubleTap() {}

                    @Override
                    public void onItemClick(int position, String code) {}

                    @Override
                    public void onItemLongClick(int position, String code) {}

                    @Override
                    public void onTouchCancel() {}
                });
                TextView nameTitle = (TextView) openView.findViewById(R.id.title_column_name);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) nameTitle.getLayoutParams();
                layoutParams.width = columnWidth;
                layoutParams.height = (int) ViewUtil.dpToPx(activity, getResources().getInteger(R.integer.list_title_height));
                nameTitle.setLayoutParams(layoutParams);
                ViewUtil.setTextFit(nameTitle, textProperties.getProperty(openColumns[0], ""), columnWidth,
                        ViewUtil.dpToPx(activity, getResources().getInteger(R.integer.list_font_size)), -1);
                // Header labels are made for the data columns only, starting at 1. The NAME label
                // goes in the fixed name view above.
                for (int column = 1; column < openColumns.length; column++) {
                    TextView columnTitle = new TextView(activity);
                    columnTitle.setTextColor(-1);
                    columnTitle.setGravity(Gravity.CENTER);
                    columnTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(activity, getResources().getInteger(R.integer.list_font_size)));
                    columnTitle.setText(textProperties.getProperty(openColumns[column], ""));
                    columnTitle.setCompoundDrawables(null, null, null, null);
                    columnTitle.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {}
                    });
                    openTitleData.addView(columnTitle,
                            new LinearLayout.LayoutParams(columnWidth,
                            (int) ViewUtil.dpToPx(activity, getResources().getInteger(R.integer.list_title_height))));
                }
                // bindTotalsViews picks its page from subTabIndex, which onCreate leaves at 0.
                // Both pages' calls therefore fill the open page's totals while views are built.
                refreshTotals(page);
                pages.add(openView);
            } else {
                FinanceRowLayout titleRow = (FinanceRowLayout) (closedView = inflater.inflate(
                        R.layout.tab_invest_calculating_v2_tab_contnet2, null)).findViewById(R.id.main_title);
                titleRow.setIsTitle(true);
                titleRow.setup();
                // The closed header gets its own scroller, and ClosedProductAdapter gives the same
                // one to each closed row.
                closedScroller = ScrollerCompat.create(activity);
                (closedTitleData = (FinanceDataLayout) closedView.findViewById(R.id.title_column_data)).setIsTitle(true);
                closedTitleData.setScroller(closedScroller);
                closedTitleData.setup();
                int scrollX = closedScrollX;
                if (scrollX != 0) {
                    closedTitleData.scrollTo(scrollX, 0);
                } else {
                    closedTitleData.scrollTo(closedScroller.getCurrX(), 0);
                }
                ViewGroup.LayoutParams dataParams = closedTitleData.getLayoutParams();
                int firstDataColumn = 2;
                // The closed header strip is two columns wide; together with the date and name
                // columns it fills four columns.
                dataParams.width = columnWidth * 2;
                (closedListView = (FinanceListExpanableListView) closedView.findViewById(R.id.expanablelistview))
                        .setGroupIndicator(null);
                closedListView.setCacheColorHint(0);
                closedListView.setOnGroupExpandListener(null);
                closedAdapter = new ClosedProductAdapter();
                closedListView.setAdapter(closedAdapter);
                closedListView.setTouchScrollListener(activity, new FinanceListExpanableListView.OnTouchScrollListener() {
                    @Override
                    public void onDown(float x, float y) {
                        closedScroller.abortAnimation();
                        closedTitleData.invalidate();
                        for (int i = 0; i < closedListView.getChildCount(); i++) {
                            RelativeLayout child = (RelativeLayout) closedListView.getChildAt(i);
                            int rightData = R.id.right_data;
                            if (child.findViewById(rightData) != null) {
                                ((RelativeLayout) closedListView.getChildAt(i)).findViewById(rightData).invalidate();
                            }
                        }
                    }

                    @Override
                    public void onHorizontalScroll(int dx) {
                        if (closedTitleData.getScrollX() <= 0 && dx < 0) {
                            for (int i = 0; i < closedListView.getChildCount(); i++) {
                                RelativeLayout child = (RelativeLayout) closedListView.getChildAt(i);
                                int rightData = R.id.right_data;
                                if (child.findViewById(rightData) != null) {
                                    ((RelativeLayout) closedListView.getChildAt(i)).findViewById(rightData).scrollTo(0, 0);
                                }
                            }
                            closedTitleData.scrollTo(0, 0);
                            closedScrollX = 0;
                        } else if (closedTitleData.getScrollX() > closedMaxColumns * columnWidth && dx > 0) {
                            for (int i = 0; i < closedListView.getChildCount(); i++) {
                                RelativeLayout child = (RelativeLayout) closedListView.getChildAt(i);
                                int rightData = R.id.right_data;
                                if (child.findViewById(rightData) != null) {
                                    ((RelativeLayout) closedListView.getChildAt(i)).findViewById(rightData)
                                            .scrollTo(closedMaxColumns * columnWidth, 0);
                                }
                            }
                            closedTitleData.scrollTo(closedMaxColumns * columnWidth, 0);
                            closedScrollX = closedMaxColumns * columnWidth;
                        } else {
                            for (int i = 0; i < closedListView.getChildCount(); i++) {
                                RelativeLayout child = (RelativeLayout) closedListView.getChildAt(i);
                                int rightData = R.id.right_data;
                                if (child.findViewById(rightData) != null) {
                                    ((RelativeLayout) closedListView.getChildAt(i)).findViewById(rightData)
                                            .scrollBy(dx, 0);
                                }
                            }
                            closedTitleData.scrollBy(dx, 0);
                            closedScrollX = closedScrollX + dx;
                        }
                    }

                    @Override
                    public void onFling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX,
                            int minY, int maxY, int overX, int overY) {
                        closedScroller.fling(closedTitleData.getScrollX(), startY, velocityX, velocityY, minX,
                                closedMaxColumns * columnWidth, minY, maxY, overX, overY);
                        closedTitleData.invalidate();
                        for (int i = 0; i < closedListView.getChildCount(); i++) {
                            RelativeLayout child = (RelativeLayout) closedListView.getChildAt(i);
                            int rightData = R.id.right_data;
                            if (child.findViewById(rightData) != null) {
                                ((RelativeLayout) closedListView.getChildAt(i)).findViewById(rightData).invalidate();
                            }
                        }
                        closedScrollX = closedScroller.getFinalX();
                    }

                    @Override
                    public void onTouchUp() {}

                    @Override
                    public void onSingleTap(float x, float y) {}

                    @Override
                    public void onDoubleTap() {}

                    @Override
                    public void onItemClick(int position, String code) {}

                    @Override
                    public void onItemLongClick(int position, String code) {}

                    @Override
                    public void onTouchCancel() {}
                });
                // The closed page has two fixed columns, the close date and then the name, labeled
                // from closedColumns[0] and [1].
                TextView dateTitle = (TextView) closedView.findViewById(R.id.title_column_name1);
                LinearLayout.LayoutParams dateParams = (LinearLayout.LayoutParams) dateTitle.getLayoutParams();
                dateParams.width = columnWidth;
                int listTitleHeight = R.integer.list_title_height;
                dateParams.height = (int) ViewUtil.dpToPx(activity, getResources().getInteger(listTitleHeight));
                dateTitle.setLayoutParams(dateParams);
                int listFontSize = R.integer.list_font_size;
                ViewUtil.setTextFit(dateTitle, textProperties.getProperty(closedColumns[0], ""), columnWidth,
                        ViewUtil.dpToPx(activity, getResources().getInteger(listFontSize)), -1);
                TextView nameTitle = (TextView) closedView.findViewById(R.id.title_column_name2);
                LinearLayout.LayoutParams nameParams = (LinearLayout.LayoutParams) nameTitle.getLayoutParams();
                nameParams.width = columnWidth;
                nameParams.height = (int) ViewUtil.dpToPx(activity, getResources().getInteger(listTitleHeight));
                nameTitle.setLayoutParams(nameParams);
                ViewUtil.setTextFit(nameTitle, textProperties.getProperty(closedColumns[1], ""), columnWidth,
                        ViewUtil.dpToPx(activity, getResources().getInteger(listFontSize)), -1);
                // Closed data labels start at index 2, after the two fixed columns.
                for (int column = firstDataColumn; column < closedColumns.length; column++) {
                    TextView columnTitle = new TextView(activity);
                    columnTitle.setTextColor(-1);
                    columnTitle.setGravity(Gravity.CENTER);
                    columnTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(activity, getResources().getInteger(R.integer.list_font_size)));
                    columnTitle.setText(textProperties.getProperty(closedColumns[column], ""));
                    columnTitle.setCompoundDrawables(null, null, null, null);
                    columnTitle.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {}
                    });
                    closedTitleData.addView(columnTitle,
                            new LinearLayout.LayoutParams(columnWidth,
                            (int) ViewUtil.dpToPx(activity, getResources().getInteger(R.integer.list_title_height))));
                }
                refreshTotals(page);
                pages.add(closedView);
            }
        }
        // The pager shows the views built above, titled by tabTitles, and starts on subTabIndex.
        pagerAdapter = new InvestPagerAdapter(pages, tabTitles);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(subTabIndex);
        // The bottom dialog is shared by both pages. A row tap decides which of its four buttons
        // are visible.
        View dialogView = inflater.inflate(R.layout.dialog_custom_bottom, null);
        (dialog = new Dialog(activity)).requestWindowFeature(1);
        dialog.setContentView(dialogView);
        dialog.setCancelable(true);
        dialogTitle = (TextView) dialog.findViewById(R.id.androidcht_ui_custom_bottom_dialog_titleTextView);
        (dialogCloseButton = (Button) dialog.findViewById(R.id.androidcht_ui_custom_bottom_dialog_button))
                .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        (actionButton1 = (Button) dialog.findViewById(R.id.androidcht_ui_custom_bottom_dialog_button_view_control1))
                .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A current price of 0 means the row has not been priced yet, so closing is
                // refused.
                dialog.dismiss();
                if (Double.parseDouble(openProducts.get(selectedIndex).getCurrPrice()) == 0.0) {
                    DialogHelper.createAlert(activity, textProperties.getProperty("INVESTCALCULATING_BUTTON1_ALERT_MSG1", ""))
                            .show();
                    return;
                }
                // Closing is refused once 50 closed records exist. The close screen gets the
                // selected open row and returns as request 200.
                if (closedProducts.size() == 50) {
                    DialogHelper.createAlert(activity, textProperties.getProperty("INVESTCALCULATING_BUTTON1_ALERT_MSG2", ""))
                            .show();
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putString("FunctionType", "EventManager");
                bundle.putString("FunctionEvent", "InvestClosePosition");
                Bundle config = new Bundle();
                config.putSerializable("EditProduct", (Serializable) openProducts.get(selectedIndex));
                bundle.putBundle("Config", config);
                host.startFunctionForResult(bundle, 200, InvestCalculatingFragment2.this);
            }
        });
        (actionButton2 = (Button) dialog.findViewById(R.id.androidcht_ui_custom_bottom_dialog_button_view_control2))
                .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Editing applies only on the open page. On the closed page the button shows an
                // alert instead.
                if (subTabIndex == 0) {
                    dialog.dismiss();
                    if (Double.parseDouble(openProducts.get(selectedIndex).getCurrPrice()) == 0.0) {
                        DialogHelper.createAlert(activity,
                                textProperties.getProperty("INVESTCALCULATING_BUTTON2_ALERT_MSG1", "")).show();
                        return;
                    }
                    final InvestProductDataObject product = openProducts.get(selectedIndex);
                    final InvestProductEditDialog editDialog = new InvestProductEditDialog(activity);
                    editDialog.setProduct(activity, product);
                    editDialog.setOnConfirmListener(new InvestProductEditDialog.OnEditConfirmListener() {
                        @Override
                        public void onConfirm(String amountText, String priceText) {
                            // The position is recomputed from the edited amount and price with the
                            // same formulas as buildAndSaveProduct. The opening commission is
                            // evaluated at the edited price, the closing one at the current price.
                            int type = Integer.valueOf(product.getType());
                            // Long.valueOf and Double.valueOf throw if the dialog returns
                            // non-numeric text, and nothing is saved in that case.
                            long count = Long.valueOf(amountText);
                            double price = Double.valueOf(priceText);
                            double currentPrice = Double.valueOf(product.getCurrPrice());
                            double charge = Double.valueOf(chargeInfo.getCharge());
                            double discount = Double.valueOf(chargeInfo.getChargeDiscount());
                            double tradeRate = Double.valueOf(chargeInfo.getChargeTradeRate());
                            double loanRate = Double.valueOf(chargeInfo.getChargeLoanRate());
                            double profit = 0.0;
                            double totalCost;
                            double netValue;
                            if (type == 1) {
                                double countValue = count;
                                // Long: 1000 shares edited to price 50 with the current price 55
                                // give the same figures as the add path, totalCost about 50071 and
                                // profit about 4686.
                                totalCost = NumberUtils.multiply(countValue, price)
                                        + calculateCommission(count, price);
                                double marketValue = countValue * currentPrice;
                                netValue = NumberUtils.roundValue((1.0 - charge * discount / 10.0
                                        - tradeRate) * marketValue, 0);
                                profit = marketValue * (1.0 - tradeRate) - calculateCommission(count, currentPrice) - totalCost;
                            } else if (type == 2) {
                                // Short: the proceeds after trade and loan rates less the opening
                                // fee, then the market value and the closing fee are taken off, as
                                // in buildAndSaveProduct.
                                double countValue = count;
                                totalCost = NumberUtils.multiply(countValue, price)
                                        * (1.0 - tradeRate - loanRate) - calculateCommission(count, price);
                                double marketValue = countValue * currentPrice;
                                netValue = NumberUtils.roundValue(marketValue * (1.0 - charge * discount / 10.0), 0);
                                profit = totalCost - marketValue - calculateCommission(count, currentPrice);
                            } else {
                                totalCost = 0.0;
                                netValue = 0.0;
                            }
                            double profitRate = profit / totalCost * 100.0;
                            double costPrice = totalCost / count;
                            product.setStockAmount(String.valueOf(count));
                            product.setCostPrice(String.valueOf(costPrice));
                            product.setProfitAndLoss(String.valueOf(profit));
                            product.setProfitAndLossRate(String.valueOf(profitRate));
                            product.setTotalCost(String.valueOf(totalCost));
                            product.setStocksNetValue(NumberUtils.formatNumber(netValue, null));
                            // The stored amount is replaced by the text exactly as typed, after it
                            // was first set from the parsed count.
                            product.setStockAmount(amountText);
                            product.setPrice(price);
                            product.setCurrPrice(String.valueOf(currentPrice));
                            // The row is saved by its id, then the lists are rebuilt, new quotes
                            // are requested, and the current page is rebound.
                            saveProduct(product, false, selectedIndex);
                            reloadProducts();
                            requestQuotes();
                            refreshLists();
                            editDialog.dismiss();
                        }
                    });
                    editDialog.show();
                } else {
                    dialog.dismiss();
                    DialogHelper.createAlert(activity, textProperties.getProperty("INVESTCALCULATING_BUTTON2_ALERT_MSG2", ""))
                            .show();
                }
            }
        });
        (actionButton3 = (Button) dialog.findViewById(R.id.androidcht_ui_custom_bottom_dialog_button_view_control3))
                .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Deleting asks for confirmation first and works on whichever page is visible.
                dialog.dismiss();
                DialogHelper.createConfirm(activity, textProperties.getProperty("INVESTCALCULATING_BUTTON3_ALERT_TITLE", ""),
                        textProperties.getProperty("DIALOG_OK", ""), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialogInterface.dismiss();
                        // The id comes from the open or closed list by subTabIndex. Any other
                        // index gives -1, which matches no row because SQLite AUTOINCREMENT ids
                        // are positive.
                        String where = "_id = " + (subTabIndex == 0
                                ? openProducts.get(selectedIndex).getId()
                                : subTabIndex == 1 ? closedProducts.get(selectedIndex).getId() : -1);
                        String resultMessage;
                        // delete returns the number of rows removed; only -1 counts as a failure,
                        // so removing 0 rows still shows the success message.
                        if (database.delete("TB_STOCK_PROFIT", where, null) != -1L) {
                            resultMessage = textProperties.getProperty("INVESTCALCULATING_BUTTON3_MSG_DEL_OK", "");
                            if (subTabIndex == 0) {
                                openProducts.remove(selectedIndex);
                            } else if (subTabIndex == 1) {
                                closedProducts.remove(selectedIndex);
                            }
                            // The lists are rebuilt at once, but the visible list is rebound only
                            // when the result alert is confirmed.
                            reloadProducts();
                        } else {
                            resultMessage = textProperties.getProperty("INVESTCALCULATING_BUTTON3_MSG_DEL_FAILE", "");
                        }
                        DialogHelper.createAlertWithAction(activity, resultMessage, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface resultDialog, int which) {
                                refreshLists();
                            }
                        }).show();
                    }
                }, textProperties.getProperty("DIALOG_CANCEL", ""), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialogInterface.dismiss();
                    }
                }).show();
            }
        });
        (actionButton4 = (Button) dialog.findViewById(R.id.androidcht_ui_custom_bottom_dialog_button_view_control4))
                .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing all closed records asks for confirmation, then deletes each row by id.
                dialog.dismiss();
                DialogHelper.createConfirm(activity, textProperties.getProperty("INVESTCALCULATING_BUTTON4_ALERT_TITLE", ""),
                        textProperties.getProperty("DIALOG_OK", ""), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        for (int i = 0; i < closedProducts.size(); i++) {
                            long id = closedProducts.get(i).getId();
                            String where = "_id = " + id;
                            // A failed delete is only printed, and the loop goes on with the next
                            // id.
                            if (database.delete("TB_STOCK_PROFIT", where, null) == -1L) {
                                try {
                                    throw new Exception("Delete data id[" + id + "] failed");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        // The closed list is cleared whether or not each delete worked, and it is
                        // not reloaded from the table here.
                        closedProducts.clear();
                        refreshLists();
                    }
                }, textProperties.getProperty("DIALOG_CANCEL", ""), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialogInterface.dismiss();
                    }
                }).show();
            }
        });
        // Button texts come from textProperties, and all four use the same background drawable.
        actionButton1.setText(textProperties.getProperty("INVESTCALCULATING_BUTTON1", ""));
        actionButton2.setText(textProperties.getProperty("INVESTCALCULATING_BUTTON2", ""));
        actionButton3.setText(textProperties.getProperty("INVESTCALCULATING_BUTTON3", ""));
        actionButton4.setText(textProperties.getProperty("INVESTCALCULATING_BUTTON4", ""));
        int buttonBackground = R.drawable.cht_btn_blue;
        actionButton1.setBackgroundResource(buttonBackground);
        actionButton2.setBackgroundResource(buttonBackground);
        actionButton3.setBackgroundResource(buttonBackground);
        actionButton4.setBackgroundResource(buttonBackground);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Progress is hidden when the view goes away, so a pending request cannot leave the
        // spinner showing.
        host.hideProgress();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Stored rows are loaded first so that requestQuotes has product codes to ask for.
        reloadProducts();
        requestQuotes();
    }

    @Override
    protected void onQuoteUpdate(TelegramEvent event) {
        // A successful quote update rereads the stored rows; any failure only hides progress.
        if (event.resultCode == 0) {
            reloadProducts();
        } else {
            host.hideProgress();
        }
    }

    /**
     * Returns -65536 for a positive value, -16711936 for a negative one and -1 for zero. The
     * totals views use it.
     */
    private int getProfitColor(double value) {
        if (value > 0.0) {
            return -65536;
        }
        if (value < 0.0) {
            return -16711936;
        }
        return -1;
    }

    /**
     * Shows closed records as groups with no child rows. Each group row takes its texts and colors
     * from closedCellTexts and closedCellStyles at the same position.
     */
    private class ClosedProductAdapter extends BaseExpandableListAdapter {
        /**
         * fontSize is read once when the adapter is built and sizes the error text of every row.
         */
        private int fontSize = getResources().getInteger(R.integer.list_font_size);

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return groupPosition;
        }

        @Override
        public Object getGroup(int groupPosition) {
            // getGroup returns a blank InvestProductDataObject when the list is null, but
            // getGroupCount reports 0 in that case.
            return closedProducts != null ? closedProducts.get(groupPosition) : new InvestProductDataObject();
        }

        @Override
        public int getGroupCount() {
            return closedProducts != null ? closedProducts.size() : 0;
        }

        /**
         * Binds one closed record. A new row is inflated, sized and tied to closedScroller once,
         * and its views are kept in a ClosedRowHolder; a recycled row is only refilled.
         */
        @Override
        public View getGroupView(final int groupPosition, boolean isExpanded, View view, ViewGroup parent) {
            InvestProductDataObject product = (InvestProductDataObject) getGroup(groupPosition);
            ClosedRowHolder holder;
            if (view == null) {
                view = activity.getLayoutInflater().inflate(R.layout.list_item_invest_calculating_v2, parent, false);
                view.setBackgroundResource(android.R.drawable.list_selector_background);
                FinanceRowLayout rowLayout = (FinanceRowLayout) view.findViewById(R.id.invest_calculating_item_row_layout);
                rowLayout.setIsTitle(false);
                rowLayout.setup();
                holder = new ClosedRowHolder();
                (holder.dateView = (DratetoTextView) view.findViewById(R.id.text_date)).setVisibility(View.VISIBLE);
                holder.dateView.getLayoutParams().width = columnWidth;
                holder.dateView.setGravity(Gravity.CENTER);
                holder.dateView.setTextSize(ViewUtil.dpToPx(activity, getResources().getInteger(R.integer.list_font_size)));
                (holder.nameView = (DratetoTextView) view.findViewById(R.id.text_name)).getLayoutParams().width = columnWidth;
                holder.nameView.setGravity(Gravity.CENTER);
                holder.nameView.setTextSize(ViewUtil.dpToPx(activity, getResources().getInteger(R.integer.list_font_size)));
                (holder.dataLayout = (FinanceDataLayout) view.findViewById(R.id.right_data)).setIsTitle(false);
                holder.dataLayout.setup();
                holder.dataLayout.setScroller(closedScroller);
                // The row's data strip is wide enough for every closed data column, e.g. 5 columns
                // of 270 px give 1350 px. Only part of it shows, and scrolling reveals the rest.
                holder.dataLayout.getLayoutParams().width = columnWidth * (closedColumns.length - 2);
                (holder.cellView = (InvestCalculatingTextView) view.findViewById(R.id.right_data_textview))
                        .setColumnWidth(columnWidth);
                holder.cellView.setColumnHeight((int) ViewUtil.dpToPx(activity,
                        getResources().getInteger(R.integer.list_data_height)));
                holder.cellView.setGravity(Gravity.RIGHT);
                holder.cellView.setColumnKey(closedColumnKeys);
                holder.cellView.setContentValues(closedCellTexts[groupPosition]);
                holder.cellView.setProductRow(closedCellStyles[groupPosition]);
                // The cell view gets the closed keys and the data column count; flag 1 marks these
                // rows as closed records.
                holder.cellView.setProductCount(closedColumns.length - 2);
                holder.cellView.setFlag(1);
                ViewUtil.setTextFit(holder.errorView = (TextView) view.findViewById(R.id.text_error),
                        textProperties.getProperty("ERROR_ITEM"), columnWidth * 3,
                        ViewUtil.dpToPx(activity, fontSize), -65536);
                view.setTag(holder);
            } else {
                holder = (ClosedRowHolder) view.getTag();
            }
            // The click listener is set again on each bind so that it captures the current
            // groupPosition of a recycled row.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View clickedView) {
                    // Closed rows hide the close and edit buttons and show clear-all. Delete stays
                    // as it was.
                    actionButton1.setVisibility(View.GONE);
                    actionButton2.setVisibility(View.GONE);
                    actionButton4.setVisibility(View.VISIBLE);
                    InvestProductDataObject selected = closedProducts.get(groupPosition);
                    // The title uses characters 4–5 and 6–7 of the close date, so the stored date
                    // must be at least 8 characters long or substring throws.
                    dialogTitle.setText(textProperties.getProperty("INVESTCALCULATING_MENU_DIALOG_TITLE", "")
                            + selected.getCloseDate().substring(4, 6) + "/" + selected.getCloseDate().substring(6, 8)
                            + " " + selected.getProductName());
                    DialogHelper.showWithBackground(dialog, new ColorDrawable(-1442840576));
                    // selectedIndex is set right after the dialog is shown, before any of its
                    // buttons can be tapped.
                    selectedIndex = groupPosition;
                }
            });
            holder.dateView.setTag(Integer.valueOf(groupPosition));
            holder.nameView.setTag(Integer.valueOf(groupPosition));
            holder.dataLayout.setTag(Integer.valueOf(groupPosition));
            holder.cellView.setTag(Integer.valueOf(groupPosition));
            holder.errorView.setTag(Integer.valueOf(groupPosition));
            // The row is blanked and the error view hidden before the new record's values are
            // written.
            holder.dateView.setVisibility(View.VISIBLE);
            holder.dateView.setText("");
            holder.dateView.invalidate();
            holder.nameView.setText("");
            holder.nameView.invalidate();
            holder.errorView.setText("");
            holder.errorView.setVisibility(View.GONE);
            // The date column shows characters 4–5 and 6–7 of the close date, joined by "/".
            String closeDate = product.getCloseDate();
            String month = closeDate.substring(4, 6).length() == 1 ? "0" + closeDate.substring(4, 6) : closeDate.substring(4, 6);
            String day = closeDate.substring(6, 8).length() == 1 ? "0" + closeDate.substring(6, 8) : closeDate.substring(6, 8);
            holder.dateView.setText(month + "/" + day);
            holder.dateView.invalidate();
            holder.nameView.setText(product.getProductName());
            holder.nameView.invalidate();
            // The cells are reassigned on every bind, so a recycled row shows this position's
            // texts and colors.
            holder.cellView.setContentValues(closedCellTexts[groupPosition]);
            holder.cellView.setProductRow(closedCellStyles[groupPosition]);
            holder.cellView.invalidate();
            // A recycled row is scrolled to the page's stored offset, or to the scroller's current
            // x when the offset is 0.
            if (closedScrollX != 0) {
                ((FinanceDataLayout) view.findViewById(R.id.right_data)).scrollTo(closedScrollX, 0);
            } else {
                ((FinanceDataLayout) view.findViewById(R.id.right_data)).scrollTo(closedScroller.getCurrX(), 0);
            }
            return view;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return groupPosition;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup parent) {
            return view;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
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
     * ClosedRowHolder keeps the views of one closed row; it is stored as the row view's tag.
     */
    private class ClosedRowHolder {
        DratetoTextView dateView;
        DratetoTextView nameView;
        FinanceDataLayout dataLayout;
        InvestCalculatingTextView cellView;
        TextView errorView;
    }

    /**
     * Shows open positions as groups with no child rows, drawn from openCellTexts and
     * openCellStyles at the same position.
     */
    private class OpenProductAdapter extends BaseExpandableListAdapter {
        private int fontSize = getResources().getInteger(R.integer.list_font_size);

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return groupPosition;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return openProducts != null ? openProducts.get(groupPosition) : new InvestProductDataObject();
        }

        @Override
        public int getGroupCount() {
            return openProducts != null ? openProducts.size() : 0;
        }

        @Override
        public View getGroupView(final int groupPosition, boolean isExpanded, View view, ViewGroup parent) {
            InvestProductDataObject product = (InvestProductDataObject) getGroup(groupPosition);
            OpenRowHolder holder;
            if (view == null) {
                view = activity.getLayoutInflater().inflate(R.layout.list_item_invest_calculating_v2, parent, false);
                view.setBackgroundResource(android.R.drawable.list_selector_background);
                FinanceRowLayout rowLayout = (FinanceRowLayout) view.findViewById(R.id.invest_calculating_item_row_layout);
                rowLayout.setIsTitle(false);
                rowLayout.setup();
                holder = new OpenRowHolder();
                (holder.nameView = (DratetoTextView) view.findViewById(R.id.text_name)).getLayoutParams().width = columnWidth;
                holder.nameView.setGravity(Gravity.CENTER);
                holder.nameView.setTextSize(ViewUtil.dpToPx(activity, fontSize));
                (holder.dataLayout = (FinanceDataLayout) view.findViewById(R.id.right_data)).setIsTitle(false);
                holder.dataLayout.setup();
                holder.dataLayout.setScroller(openScroller);
                // The data strip spans every open data column, openColumns.length - 1 of them.
                holder.dataLayout.getLayoutParams().width = columnWidth * (openColumns.length - 1);
                (holder.cellView = (InvestCalculatingTextView) view.findViewById(R.id.right_data_textview))
                        .setColumnWidth(columnWidth);
                holder.cellView.setColumnHeight((int) ViewUtil.dpToPx(activity,
                        getResources().getInteger(R.integer.list_data_height)));
                holder.cellView.setGravity(Gravity.RIGHT);
                holder.cellView.setColumnKey(openColumnKeys);
                holder.cellView.setContentValues(openCellTexts[groupPosition]);
                holder.cellView.setProductRow(openCellStyles[groupPosition]);
                holder.cellView.setProductCount(openColumns.length - 1);
                // Flag 0 marks these rows as open positions for InvestCalculatingTextView.
                holder.cellView.setFlag(0);
                ViewUtil.setTextFit(holder.errorView = (TextView) view.findViewById(R.id.text_error),
                        textProperties.getProperty("ERROR_ITEM"), columnWidth * 3,
                        ViewUtil.dpToPx(activity, fontSize), -65536);
                view.setTag(holder);
            } else {
                holder = (OpenRowHolder) view.getTag();
            }
            // Open rows show close and edit and hide clear-all. Delete stays available on both
            // pages.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View clickedView) {
                    actionButton1.setVisibility(View.VISIBLE);
                    actionButton2.setVisibility(View.VISIBLE);
                    actionButton4.setVisibility(View.GONE);
                    dialogTitle.setText(textProperties.getProperty("INVESTCALCULATING_MENU_DIALOG_TITLE", "")
                            + openProducts.get(groupPosition).getProductName());
                    DialogHelper.showWithBackground(dialog, new ColorDrawable(-1442840576));
                    selectedIndex = groupPosition;
                }
            });
            holder.nameView.setTag(Integer.valueOf(groupPosition));
            holder.dataLayout.setTag(Integer.valueOf(groupPosition));
            holder.cellView.setTag(Integer.valueOf(groupPosition));
            holder.errorView.setTag(Integer.valueOf(groupPosition));
            holder.nameView.setText("");
            holder.nameView.invalidate();
            holder.errorView.setText("");
            holder.errorView.setVisibility(View.GONE);
            holder.nameView.setText(product.getProductName());
            holder.nameView.invalidate();
            holder.cellView.setContentValues(openCellTexts[groupPosition]);
            holder.cellView.setProductRow(openCellStyles[groupPosition]);
            holder.cellView.invalidate();
            // Recycled rows follow the open page's stored offset the same way as closed rows.
            if (openScrollX != 0) {
                ((FinanceDataLayout) view.findViewById(R.id.right_data)).scrollTo(openScrollX, 0);
            } else {
                ((FinanceDataLayout) view.findViewById(R.id.right_data)).scrollTo(openScroller.getCurrX(), 0);
            }
            return view;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return groupPosition;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup parent) {
            return view;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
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
     * OpenRowHolder keeps the views of one open row; there is no date view.
     */
    private class OpenRowHolder {
        DratetoTextView nameView;
        FinanceDataLayout dataLayout;
        InvestCalculatingTextView cellView;
        TextView errorView;
    }

    /**
     * Serves a fixed list of already built page views. The same view objects are added again when
     * a page comes back, so they keep their lists and scroll state.
     */
    private class InvestPagerAdapter extends PagerAdapter {
        private ArrayList<View> views;
        private ArrayList<String> titles;

        public InvestPagerAdapter(ArrayList<View> views, ArrayList<String> titles) {
            this.views = views;
            this.titles = titles;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The removed view stays in views, so instantiateItem can add it back.
            container.removeView(views.get(position));
        }

        @Override
        public int getCount() {
            if (views == null) {
                return 0;
            }
            // The count follows titles, so views and titles must have the same length.
            return titles.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The view is added at child index 0 of the pager, and the view itself is the page key
            // that isViewFromObject compares.
            container.addView(views.get(position), 0);
            return views.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
