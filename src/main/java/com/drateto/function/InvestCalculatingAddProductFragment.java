/*
 * Closes all or part of a stock position, handed in under "EditProduct", and reports what was
 * realized. onAttach loads the display texts, onCreate opens the local SQLite database and reads
 * the latest fee settings, and onCreateView builds the action bar and form from both, so the three
 * must run in that order. On confirm, the quantity and price entered produce a close record with
 * realized profit, return rate, net proceeds and the matching share of cost. On a full close only
 * that record goes back; on a partial close the held position is also shrunk in place and both are
 * sent to the host and the target fragment.
 */
package com.drateto.function;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drateto.function.object.ChargeInfoMapper;
import com.drateto.function.object.DbUpgradeListener;
import com.drateto.function.util.SqliteHelper;
import com.drateto.variable.object.GlobalConfig;
import com.drateto.variable.utility.NumberUtils;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.ChargeSettingDialog;
import com.drateto.widget.dialog.DialogHelper;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoEditText;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.invest.InvestProductDataObject;
import com.drateto.widget.object.InvestProductChargeInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class InvestCalculatingAddProductFragment extends BaseFragment implements DbUpgradeListener {
    private View actionBarView;
    private View backButton;
    private View rightButton;
    private View titleView;
    private Button buyButton;
    private ImageView button_rightofproductid;
    private Button cancelButton;
    /**
     * Fee settings used by the confirm handler; stays null until onCreate finds a row or the fee
     * dialog is saved, and the handler then falls back to a new default object.
     */
    private InvestProductChargeInfo chargeInfo;
    private Button confirmButton;
    private SqliteHelper dbHelper;
    protected TextView mInvestCalculating_BuySellBtn_TextView;
    protected TextView mInvestCalculating_PriceTitle_TextView;
    protected TextView mInvestCalculating_ProductTitle_TextView;
    protected TextView mInvestCalculating_StockCountTitle_TextView;
    private DratetoEditText productId;
    private TextView productName;
    /**
     * The position being closed; onCreateView reads it without a null check, so the "EditProduct"
     * entry must be present, and a partial close mutates this same object before sending it back.
     */
    private InvestProductDataObject productdata;
    private DratetoEditText productidprice;
    private Button sellButton;
    private DratetoEditText stockAmount;

    /**
     * Builds a 14-digit local timestamp such as 20240131093005 for the close date; a new formatter
     * is made on every call rather than shared.
     */
    private String getCurrentDate() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.TAIWAN);
        return sdf.format(new Date());
    }

    /**
     * Schema upgrade hook: only databases coming from version 1 gain the price column, any other
     * old version runs nothing, and fresh databases already get the column from the create
     * statement in onCreate.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i2) {
        String str;
        if (i == 1) {
            str = "alter table TB_STOCK_PROFIT add column price text not null default 0;";
        } else {
            str = null;
        }
        if (str != null) {
            sqLiteDatabase.execSQL(str);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Texts must be loaded here because onCreateView reads textProperties for every label and
        // would fail if this had not run first.
        this.textProperties = PropertyLoader.loadTextProperties(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The helper is kept across repeated onCreate calls so the same database connection is
        // reused.
        if (this.dbHelper == null) {
            this.dbHelper = new SqliteHelper(this.activity, this);
        }
        String dbName = "drateto.financedb";
        // The two arrays are parallel: each table name lines up with the create statement at the
        // same index.
        String[] tableName = {"TB_STOCK_PROFIT", "TB_CHARGE_INFO"};
        // Both statements use IF NOT EXISTS, so running them on every start is harmless; the fee
        // table defaults let a fee-discount value of 10.0 leave the base fee unchanged in the
        // formulas below.
        String[] createTable = {"CREATE TABLE IF NOT EXISTS TB_STOCK_PROFIT (_id integer primary key autoincrement,calculate_type text not null,product_name text not null,product_id text not null,product_type text not null,stock_amount text not null,current_price text,cost_price text,profit text not null,profit_rate text not null,close_date text,close_price text,total_cost_price text,stocks_net_value text,price text,closed_total_cost text default 0,closed_netProfit text default 0);", "CREATE TABLE IF NOT EXISTS TB_CHARGE_INFO (charge TEXT DEFAULT 0.001425,charge_discount TEXT DEFAULT 10.0,charge_trade_rate TEXT DEFAULT 0.003,charge_loan_rate TEXT DEFAULT 0.0008);"};
        this.dbHelper.openDatabase(dbName, tableName, createTable);
        try {
            // Rows are only ever appended when fees are saved, so the last row holds the newest
            // settings; any query failure is logged and leaves chargeInfo null.
            Cursor cursor = this.dbHelper.query("TB_CHARGE_INFO", null, null, null, null, null);
            if (cursor.getCount() > 0) {
                cursor.moveToLast();
                this.chargeInfo = ChargeInfoMapper.fromCursor(cursor);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Read here so the form can be prefilled in onCreateView; config comes from BaseFragment.
        this.productdata = (InvestProductDataObject) this.config.getSerializable("EditProduct");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Build number 3 uses another action bar layout whose right button is a plain Button. The
        // other branch casts to DratetoActionBarButton, so each cast must match its own layout.
        if (GlobalConfig.buildNumber == 3) {
            this.actionBarView = inflater.inflate(R.layout.actionbar_normal_v2_long_button, container, false);
            this.backButton = this.actionBarView.findViewById(R.id.left);
            this.backButton.setBackgroundResource(R.drawable.btn_back_2);
            this.titleView = this.actionBarView.findViewById(R.id.text);
            this.rightButton = this.actionBarView.findViewById(R.id.right);
            ((Button) this.rightButton).setText(this.textProperties.getProperty("CHARGE_SETTING"));
            TextView actionbarText = (TextView) this.titleView;
            actionbarText.setTextColor(-1);
            actionbarText.setText(this.textProperties.getProperty("INVESTCALCULATING_BUTTON1"));
        } else {
            this.actionBarView = inflater.inflate(R.layout.actionbar_style_simple, container, false);
            this.backButton = this.actionBarView.findViewById(R.id.actionbar_left);
            DratetoActionBarButton leftButton = (DratetoActionBarButton) this.backButton;
            leftButton.setText(this.textProperties.getProperty("BACK", ""));
            this.rightButton = this.actionBarView.findViewById(R.id.actionbar_right);
            this.rightButton.setVisibility(View.VISIBLE);
            DratetoActionBarButton rightActionButton = (DratetoActionBarButton) this.rightButton;
            rightActionButton.setText(this.textProperties.getProperty("CHARGE_SETTING"));
            this.titleView = this.actionBarView.findViewById(R.id.actionbar_title);
            DratetoTextView dratetoTextView = (DratetoTextView) this.titleView;
            dratetoTextView.setTextSize(ViewUtil.getScaledSize(this.activity, 20));
            dratetoTextView.setGravity(Gravity.CENTER);
            dratetoTextView.setText(this.textProperties.getProperty("INVESTCALCULATING_BUTTON1"));
        }
        // The right button opens the fee dialog in both layouts, and back simply pops this
        // fragment off the back stack.
        this.rightButton.setOnClickListener(this.chargeSettingClickListener);
        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                InvestCalculatingAddProductFragment.this.getFragmentManager().popBackStack();
            }
        });
        getActionBarCompat().setDisplayOptions(16);
        getActionBarCompat().setCustomView(this.actionBarView);
        // The form is inflated without a parent, so its root layout params are not taken from the
        // container.
        View view = inflater.inflate(R.layout.fragment_invest_calculating_add_product, null);
        this.productId = (DratetoEditText) view.findViewById(R.id.androidcht_ui_invest_calculating_add_product_prodinput);
        this.productName = (TextView) view.findViewById(R.id.androidcht_ui_invest_calculating_add_product_prodname);
        this.productidprice = (DratetoEditText) view.findViewById(R.id.androidcht_ui_invest_calculating_add_product_price);
        this.mInvestCalculating_ProductTitle_TextView = (TextView) view.findViewById(R.id.product_title);
        this.mInvestCalculating_BuySellBtn_TextView = (TextView) view.findViewById(R.id.buy_sell_title);
        this.mInvestCalculating_PriceTitle_TextView = (TextView) view.findViewById(R.id.price_title);
        this.mInvestCalculating_StockCountTitle_TextView = (TextView) view.findViewById(R.id.stock_count_title);
        // Must come after the four title views are looked up, since setTitleTexts writes to each
        // of them.
        setTitleTexts();
        this.stockAmount = (DratetoEditText) view.findViewById(R.id.androidcht_ui_invest_calculating_add_product_stock_amount);
        this.buyButton = (Button) view.findViewById(R.id.androidcht_ui_invest_calculating_add_product_toolbar_buy);
        this.sellButton = (Button) view.findViewById(R.id.androidcht_ui_invest_calculating_add_product_toolbar_sell);
        this.confirmButton = (Button) view.findViewById(R.id.androidcht_ui_invest_calculating_add_product_confirm_button);
        this.cancelButton = (Button) view.findViewById(R.id.androidcht_ui_invest_calculating_add_product_cancel_button);
        this.button_rightofproductid = (ImageView) view.findViewById(R.id.androidcht_ui_invest_calculating_add_product_prodsearch);
        this.cancelButton.setText(this.textProperties.getProperty("INVESTCALCULATING_CLEARN"));
        this.productName.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.getScaledSize(this.activity, 16));
        this.confirmButton.setText(this.textProperties.getProperty("INVESTCALCULATING_CONFIRM"));
        // Prefills the form from the position so the user starts from the full held quantity and
        // the stored price.
        this.productId.setText(this.productdata.getProductId());
        this.productName.setText(this.productdata.getProductName());
        this.productidprice.setText(String.valueOf(this.productdata.getPrice()));
        this.stockAmount.setText(this.productdata.getStockAmount());
        this.buyButton.setHeight((int) ViewUtil.getScaledSize(this.activity, 35));
        this.sellButton.setHeight((int) ViewUtil.getScaledSize(this.activity, 35));
        this.buyButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.getScaledSize(this.activity, 14));
        this.buyButton.setText(this.textProperties.getProperty("INVESTCALCULATING_BUY_IN"));
        this.sellButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.getScaledSize(this.activity, 14));
        this.sellButton.setText(this.textProperties.getProperty("INVESTCALCULATING_SELL_OUT"));
        this.sellButton.setBackgroundResource(R.drawable.btn_toggle_blue_toggled);
        this.buyButton.setBackgroundResource(R.drawable.btn_toggle_black_selector);
        this.button_rightofproductid.setVisibility(View.INVISIBLE);
        // Trade type "1" gives the sell look with a green page, and any other value gives the buy
        // look with a red page; the toggle buttons only show the state and no click listener is
        // set on them here.
        if (this.productdata.getTradeType().equals("1")) {
            this.sellButton.setBackgroundResource(R.drawable.btn_toggle_blue_toggled);
            this.sellButton.setTextColor(-1);
            this.buyButton.setBackgroundResource(R.drawable.btn_toggle_black_disable);
            this.buyButton.setTextColor(-3355444);
            view.setBackgroundColor(Color.parseColor("#99FF99"));
            this.confirmButton.setBackgroundResource(R.drawable.cht_btn_blue);
            this.cancelButton.setBackgroundResource(R.drawable.cht_btn_blue);
        } else {
            this.buyButton.setBackgroundResource(R.drawable.btn_toggle_blue_toggled);
            this.buyButton.setTextColor(-1);
            this.sellButton.setBackgroundResource(R.drawable.btn_toggle_black_disable);
            this.sellButton.setTextColor(-3355444);
            view.setBackgroundColor(Color.parseColor("#FF9797"));
            this.confirmButton.setBackgroundResource(R.drawable.cht_btn_red);
            this.cancelButton.setBackgroundResource(R.drawable.cht_btn_red);
        }
        // The code field gets a fixed scaled width of 100 (-2 is WRAP_CONTENT for height), while
        // the name takes the remaining row width through weight 1.
        this.productId.setLayoutParams(new LinearLayout.LayoutParams((int) ViewUtil.getScaledSize(this.activity, 100), -2));
        this.productName.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
        this.confirmButton.setOnClickListener(new View.OnClickListener() {//確認結算
            @Override
            public void onClick(View arg0) {
                double purchaseprice;
                double purchasecharge;
                double sellingcharge;
                double preprofitrate;
                PropertyLoader.hideSoftInput(InvestCalculatingAddProductFragment.this.activity);

                // Without stored settings a default fee object is used, so the parses below do not
                // run on a null object.
                if (InvestCalculatingAddProductFragment.this.chargeInfo == null) {

                    InvestCalculatingAddProductFragment.this.chargeInfo = new InvestProductChargeInfo();
                }

                // The quantity is checked first, then the price, and each missing value shows its
                // own message and stops.
                if (!InvestCalculatingAddProductFragment.this.stockAmount.getText().toString().trim().equals("")) {
                    int currentstock = Integer.valueOf(InvestCalculatingAddProductFragment.this.stockAmount.getText().toString()).intValue();
                    if (InvestCalculatingAddProductFragment.this.productidprice.getText().toString().trim().equals("")) {
                        DialogHelper.createMessageDialog(InvestCalculatingAddProductFragment.this.activity, InvestCalculatingAddProductFragment.this.textProperties.getProperty("INVESTCALCULATING_PLEASE_INPUT_STOCK_PRICE")).show();

                    } else {
                        double purchasePrice = Double.valueOf(InvestCalculatingAddProductFragment.this.productidprice.getText().toString()).doubleValue();
                        // The effective fee rate is fee * discount / 10; with the defaults
                        // 0.001425 and 10.0 it stays 0.001425, and a discount of 6 would give
                        // 0.000855.
                        double fee = Double.valueOf(InvestCalculatingAddProductFragment.this.chargeInfo.getCharge()).doubleValue();
                        double tax = Double.valueOf(InvestCalculatingAddProductFragment.this.chargeInfo.getChargeDiscount()).doubleValue();
                        double securitiesTax = Double.valueOf(InvestCalculatingAddProductFragment.this.chargeInfo.getChargeTradeRate()).doubleValue();
                        Double.valueOf(InvestCalculatingAddProductFragment.this.chargeInfo.getChargeLoanRate()).doubleValue();
                        double originaltotalcost = Double.valueOf(InvestCalculatingAddProductFragment.this.productdata.getTotalCostPrice()).doubleValue();
                        long OriginalStock = Long.valueOf(InvestCalculatingAddProductFragment.this.productdata.getStockAmount()).longValue();
                        // Closing more shares than are held is refused with the quantity message;
                        // equal or fewer goes on.
                        if (((long) currentstock) > OriginalStock) {
                            DialogHelper.createMessageDialog(InvestCalculatingAddProductFragment.this.activity, InvestCalculatingAddProductFragment.this.textProperties.getProperty("INVESTCALCULATING_PLEASE_INPUT_STOCK_COUNT")).show();
                            return;
                        }
                        double average = Double.valueOf(InvestCalculatingAddProductFragment.this.productdata.getCostPrice()).doubleValue();
                        InvestProductDataObject closeDataObject = new InvestProductDataObject();
                        closeDataObject.setCloseDate(getCurrentDate());
                        // Calculate type "1" marks the record as a close; the stored price, code,
                        // name and trade type are copied from the position.
                        closeDataObject.setCalculateType("1");//1為結算
                        closeDataObject.setProductId(InvestCalculatingAddProductFragment.this.productdata.getProductId());//證券代號
                        closeDataObject.setProductName(InvestCalculatingAddProductFragment.this.productdata.getProductName());//證券名稱
                        closeDataObject.setTradeType(InvestCalculatingAddProductFragment.this.productdata.getTradeType());//操作類別
                        closeDataObject.setPrice(InvestCalculatingAddProductFragment.this.productdata.getPrice());
                        closeDataObject.setTotalCostPrice("0");
                        closeDataObject.setStocksNetValue("0.00");
                        // For a sell, the stored average cost is the cost and the entered price is
                        // the current price; for a buy these two roles are swapped.
                        if (InvestCalculatingAddProductFragment.this.productdata.getTradeType().equals("1")) {
                            closeDataObject.setCostPrice(InvestCalculatingAddProductFragment.this.productdata.getCostPrice());//平均成本
                        } else {
                            closeDataObject.setCostPrice(InvestCalculatingAddProductFragment.this.productidprice.getText().toString().trim());//平均成本
                        }
                        if (InvestCalculatingAddProductFragment.this.productdata.getTradeType().equals("1")) {
                            closeDataObject.setCurrentPrice(InvestCalculatingAddProductFragment.this.productidprice.getText().toString().trim());//目前市價(賣價）
                        } else {
                            closeDataObject.setCurrentPrice(InvestCalculatingAddProductFragment.this.productdata.getCostPrice());//目前市價(買價）
                        }
                        closeDataObject.setStockAmount(InvestCalculatingAddProductFragment.this.stockAmount.getText().toString().trim());//庫存股數
                        // The closed shares take a proportional part of total cost, for example
                        // 400 of 1000 shares with total cost 40000 gives 16000.0, rounded to 4
                        // places.
                        double newcost = NumberUtils.roundTo(NumberUtils.divide(currentstock, OriginalStock) * originaltotalcost, 4);

                        if (InvestCalculatingAddProductFragment.this.productdata.getTradeType().equals("1")) {
                            // Net proceeds subtract the fee rate and the trade tax rate: 1000
                            // shares at 50 with defaults give 50000 * 0.995575 = 49778.75.
                            sellingcharge = NumberUtils.roundTo((((double) currentstock) * purchasePrice) * (1.0d - fee * tax / 10.0d - securitiesTax), 4);
                            double handlingFee = ((double) currentstock) * purchasePrice * fee * tax / 10.0d;
                            // the handling fee is at least 20
                            purchasecharge = handlingFee < 20.0d ? 20.0d : NumberUtils.roundHalfUp(handlingFee);
                            // Profit is the gross after trade tax, less the fee, less the average
                            // cost times the shares; 1000 shares sold at 50 with cost 40 and a fee
                            // of 71 give 49850 - 71 - 40000 = 9779.
                            purchaseprice = ((double) currentstock) * purchasePrice * (1.0d - securitiesTax) - purchasecharge
                                    - Double.valueOf(InvestCalculatingAddProductFragment.this.productdata.getCostPrice()).doubleValue() * ((double) currentstock);
                        } else {
                            // On this side no trade tax is taken, only the fee rate, so 1000
                            // shares at 50 give 50000 * 0.998575 = 49928.75.
                            sellingcharge = NumberUtils.roundTo((((double) currentstock) * purchasePrice) * (1.0d - fee * tax / 10.0d), 4);
                            double handlingFee = ((double) currentstock) * purchasePrice * fee * tax / 10.0d;
                            // the handling fee is at least 20
                            purchasecharge = handlingFee < 20.0d ? 20.0d : NumberUtils.roundHalfUp(handlingFee);
                            // Profit is the stored cost times the shares, less the shares times
                            // the entered price, less the fee, so a lower entered price gives a
                            // gain.
                            purchaseprice = ((Double.valueOf(InvestCalculatingAddProductFragment.this.productdata.getCostPrice()).doubleValue() * ((double) currentstock)) - (((double) currentstock) * purchasePrice)) - purchasecharge;
                        }

                        // The rate is profit over the cost of the closed shares in percent; 9779
                        // over 40000 gives 24.4475.
                        preprofitrate = ((purchaseprice / (Double.valueOf(InvestCalculatingAddProductFragment.this.productdata.getCostPrice()).doubleValue() * ((double) currentstock))) * 100.0d);
                        closeDataObject.setProfit(String.valueOf(purchaseprice));//平倉已實現損益
                        closeDataObject.setProfitRate(String.valueOf(preprofitrate));//平倉已實現報酬率
                        closeDataObject.setClosedNetAmount(sellingcharge);//平倉淨賣出
                        closeDataObject.setClosedTotalCost(newcost);//平倉已實現成本
                        // The close record carries the position id so the receiver can tie it back
                        // to the held row.
                        closeDataObject.setId(InvestCalculatingAddProductFragment.this.productdata.getId());//平倉id
                        closeDataObject.setTotalCostPrice(String.valueOf(newcost));//平倉成本

                        // A full close sends only the close record, with event type 69633, and
                        // only when the request code is 200; the fragment then leaves through the
                        // back press.
                        if (OriginalStock == ((long) currentstock)) {
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("CloseProduct", closeDataObject);
                            bundle.putInt("EventType", 69633);
                            if (InvestCalculatingAddProductFragment.this.getTargetRequestCode() == 200) {
                                InvestCalculatingAddProductFragment.this.getTargetFragment().onActivityResult(200, 0, new Intent().putExtras(bundle));
                            }
                            InvestCalculatingAddProductFragment.this.activity.onBackPressed();
                        } else {
                            // On a partial close the position keeps the rest, for example 1000
                            // held less 400 closed leaves 600.
                            long stockAmount = OriginalStock - ((long) currentstock);
                            int intStatus = Integer.valueOf(InvestCalculatingAddProductFragment.this.productdata.getTradeType()).intValue();
                            double closingprice = Double.valueOf(InvestCalculatingAddProductFragment.this.productdata.getPrice()).doubleValue();
                            InvestCalculatingAddProductFragment.this.productdata.getId();
                            InvestCalculatingAddProductFragment.this.productdata.setStockAmount(String.valueOf(stockAmount));
                            if (intStatus == 1) {
                                // The net value of the rest is priced at the position's stored
                                // price, not the entered one, and rounded to whole units; trade
                                // type 1 also takes off the trade tax, 2 takes only the fee, and
                                // any other type gets 0.
                                purchasePrice = NumberUtils.roundTo((((double) stockAmount) * closingprice) * (1.0d - ((fee * tax) / 10.0d) - securitiesTax), 0);
                                // Total cost shrinks by the same share that remains: 600 of 1000
                                // shares with 40000 total cost leaves 24000.
                                originaltotalcost = (((double) stockAmount) / ((double) OriginalStock)) * originaltotalcost;
                            } else if (intStatus == 2) {
                                originaltotalcost = (((double) stockAmount) / ((double) OriginalStock)) * originaltotalcost;
                                purchasePrice = NumberUtils.roundTo((((double) stockAmount) * closingprice) * (1.0d - ((fee * tax) / 10.0d)), 0);
                            } else {
                                purchasePrice = 0.0d;
                            }


                            // Unrealized profit is scaled by the share that remains, while the
                            // return rate and average cost stay as they were, since both are per
                            // share.
                            double newclosinggrossprofitrate = (((double) stockAmount) / ((double) OriginalStock)) * Double.valueOf(InvestCalculatingAddProductFragment.this.productdata.getProfit()).doubleValue();
                            String Inventoryonepricecost = InvestCalculatingAddProductFragment.this.productdata.getProfitRate();
                            String onepricecost = InvestCalculatingAddProductFragment.this.productdata.getCostPrice();
                            InvestCalculatingAddProductFragment.this.productdata.setStockAmount(String.valueOf(stockAmount));
                            InvestCalculatingAddProductFragment.this.productdata.setCostPrice(String.valueOf(onepricecost));
                            InvestCalculatingAddProductFragment.this.productdata.setProfit(String.valueOf(newclosinggrossprofitrate));//未實現損益
                            InvestCalculatingAddProductFragment.this.productdata.setProfitRate(Inventoryonepricecost);//未實現報酬率
                            InvestCalculatingAddProductFragment.this.productdata.setTotalCostPrice(String.valueOf(originaltotalcost));//未實現總成本
                            InvestCalculatingAddProductFragment.this.productdata.setStocksNetValue(NumberUtils.format(purchasePrice, null));

                            Bundle bundle = new Bundle();
                            bundle.putSerializable("CloseProduct", closeDataObject);//平倉資料
                            bundle.putSerializable("UnrealizeProduct", InvestCalculatingAddProductFragment.this.productdata);//未實現損益資訊
                            // Both records go to the host as event 69632, and also to the target
                            // fragment when the request code is 200, before the fragment leaves.
                            InvestCalculatingAddProductFragment.this.host.notifyEvent(69632, bundle);

                            if (InvestCalculatingAddProductFragment.this.getTargetRequestCode() == 200) {
                                InvestCalculatingAddProductFragment.this.getTargetFragment().onActivityResult(200, 0, new Intent().putExtras(bundle));
                            }
                            InvestCalculatingAddProductFragment.this.activity.onBackPressed();
                        }
                    }
                } else {
                    DialogHelper.createMessageDialog(InvestCalculatingAddProductFragment.this.activity, InvestCalculatingAddProductFragment.this.textProperties.getProperty("INVESTCALCULATING_PLEASE_INPUT_STOCK_COUNT")).show();

                }
            }
        });

        // Clear only empties the four input fields; the position object and the stored fees keep
        // their values.
        this.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PropertyLoader.hideSoftInput(InvestCalculatingAddProductFragment.this.activity);
                InvestCalculatingAddProductFragment.this.productName.setText("");
                InvestCalculatingAddProductFragment.this.productId.setText("");
                InvestCalculatingAddProductFragment.this.productidprice.setText("");
                InvestCalculatingAddProductFragment.this.stockAmount.setText("");
            }
        });
        return view;
    }

    /**
     * Built as a field initializer, so it already exists when onCreateView attaches it to the
     * right button.
     */
    private View.OnClickListener chargeSettingClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The dialog is given the current settings, which may be null when nothing has been
            // stored yet.
            final ChargeSettingDialog dialog = new ChargeSettingDialog(InvestCalculatingAddProductFragment.this.activity, InvestCalculatingAddProductFragment.this.chargeInfo);
            dialog.bindActivity(InvestCalculatingAddProductFragment.this.activity);
            dialog.show();

            dialog.setOnChargeSetListener(new ChargeSettingDialog.OnChargeSetListener() {
                @Override
                public void onChargeSet(String charge, String chargeDiscount, String tax, String farmTax) {
                    // The in-memory settings are updated before the insert, so the next confirm
                    // uses the new values even if saving to the database fails.
                    if (InvestCalculatingAddProductFragment.this.chargeInfo == null) {
                        InvestCalculatingAddProductFragment.this.chargeInfo = new InvestProductChargeInfo();
                    }
                    InvestCalculatingAddProductFragment.this.chargeInfo.setCharge(charge);
                    InvestCalculatingAddProductFragment.this.chargeInfo.setChargeDiscount(chargeDiscount);
                    InvestCalculatingAddProductFragment.this.chargeInfo.setChargeTradeRate(tax);
                    InvestCalculatingAddProductFragment.this.chargeInfo.setChargeLoanRate(farmTax);
                    ContentValues cv = new ContentValues();
                    cv.put("charge", InvestCalculatingAddProductFragment.this.chargeInfo.getCharge());
                    cv.put("charge_discount", InvestCalculatingAddProductFragment.this.chargeInfo.getChargeDiscount());
                    cv.put("charge_trade_rate", InvestCalculatingAddProductFragment.this.chargeInfo.getChargeTradeRate());
                    cv.put("charge_loan_rate", InvestCalculatingAddProductFragment.this.chargeInfo.getChargeLoanRate());
                    try {
                        // Each save appends a new row instead of updating one; onCreate then picks
                        // the last row, so the newest save wins.
                        InvestCalculatingAddProductFragment.this.dbHelper.insert("TB_CHARGE_INFO", null, cv);
                    } catch (SQLException ex) {
                        ex.printStackTrace();
                        DialogHelper.createMessageDialog(InvestCalculatingAddProductFragment.this.activity, "費用設定失敗:資料庫存取錯誤(" + ex.getMessage() + ")").show();
                    }
                }
            });
        }
    };

    /**
     * Fills the four field titles from the loaded texts; subclasses may override it, and it needs
     * the title views to be assigned already.
     */
    protected void setTitleTexts() {
        this.mInvestCalculating_ProductTitle_TextView.setText(this.textProperties.getProperty("INVESTCALCULATING_PRODUCT_TITLE"));
        this.mInvestCalculating_BuySellBtn_TextView.setText(this.textProperties.getProperty("INVESTCALCULATING_BUY_SELL_BUTTON"));
        this.mInvestCalculating_PriceTitle_TextView.setText(this.textProperties.getProperty("INVESTCALCULATING_PRICE_TITLE"));
        this.mInvestCalculating_StockCountTitle_TextView.setText(this.textProperties.getProperty("INVESTCALCULATING_STOCK_COUNT_TITLE"));
    }
}
