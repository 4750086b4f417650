/*
 * Runs the form that adds one holding to the investment calculator. onCreate opens the finance
 * database and loads the fee settings; onCreateView lets the subclass inflate its action bar
 * views, then wires the shared form layout. confirm checks code, price and quantity. If the shown
 * product already matches the typed code it delivers at once; otherwise lookUp queries the quote
 * server and, once the product is found, calls confirm again. toggleStatus and currentItem are the
 * shared state: they are saved in the instance state and restored in onCreate, before the view is
 * built.
 */
package com.drateto.function;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.drateto.function.object.ChargeInfoMapper;
import com.drateto.function.object.DbUpgradeListener;
import com.drateto.function.util.SqliteHelper;
import com.drateto.network.TelegramCallback;
import com.drateto.network.TelegramResponse;
import com.drateto.telegram.parser.ParseResult;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.request.RequestBuilder;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.widget.ChargeSettingDialog;
import com.drateto.widget.dialog.DialogHelper;
import com.drateto.widget.object.InvestProductChargeInfo;

/**
 * The add-holding page of the investment calculator (event "InvestAddProduct"): a product code
 * (typed, or picked through "InvestSearch"), buy or sell, a price and a quantity. Confirm checks
 * the form, looks the code up on the quote server and hands the holding back to the calculator
 * (request 100) as ToggleStatus (1 buy, 2 sell), CurrentSTKItem, ChargeInfo, Amount and Price.
 * The action bar's right button edits the fee settings kept in TB_CHARGE_INFO.
 *
 * Subclasses supply the action bar and the look: inflateLayout, fillProduct, setToggleStatus,
 * adjustLayout and initTitleViews.
 */
public abstract class InvestAddProductBase extends BaseFragment implements DbUpgradeListener {

    /** The calculator's request code for a new holding; the search page's result code. */
    public static final int REQUEST_ADD_PRODUCT = 100;
    /**
     * onActivityResult takes the picker's answer only when this request code comes back with
     * RESULT_SEARCH as the result code.
     */
    public static final int REQUEST_SEARCH = 300;
    public static final int RESULT_SEARCH = 65536;

    /**
     * The subclass sets these in inflateLayout; each is optional, since onCreateView checks every
     * one for null.
     */
    protected View actionBarCustomView;
    protected TextView titleView;
    protected View backView;
    protected View chargeSettingView;

    /**
     * Found in the shared layout during onCreateView and null before that, which onResume checks
     * through productCodeInput.
     */
    protected View contentLayout;
    protected TextView productTitleText;
    protected TextView buySellTitleText;
    protected TextView priceTitleText;
    protected TextView stockCountTitleText;
    protected EditText productCodeInput;
    protected TextView productNameText;
    protected ImageView productSearchIcon;
    protected Button buyButton;
    protected Button sellButton;
    protected EditText priceInput;
    protected EditText stockAmountInput;
    protected Button confirmButton;
    protected Button cancelButton;

    /** 1 buy (long), 2 sell (short). */
    protected int toggleStatus = 1;
    /** The product picked or looked up; null until one is found. */
    protected STKItem currentItem;
    /**
     * Sent out with every holding; it is not null after onCreate, because defaults are created
     * when no row loads, and showChargeSetting edits it in place.
     */
    protected InvestProductChargeInfo chargeInfo;
    /**
     * Opened in onCreate and closed in onDestroy; an existing helper is reused if onCreate runs
     * again on the same instance.
     */
    private SqliteHelper dbHelper;

    /**
     * Must set actionBarCustomView, titleView, backView and chargeSettingView as the subclass
     * needs; it runs before the shared layout is inflated, so the form views are still null at
     * that point.
     */
    protected abstract void inflateLayout(LayoutInflater inflater, ViewGroup container);

    /**
     * Receives null to clear the product display: on cancel, after a failed lookup, or when no
     * product was saved.
     */
    protected abstract void fillProduct(STKItem stkItem);

    /**
     * Only draws the side; the buy and sell handlers store toggleStatus themselves before calling
     * it.
     */
    protected abstract void setToggleStatus(int status);

    /**
     * Runs after the button texts are set and before the side and the product are drawn.
     */
    protected abstract void adjustLayout();

    /**
     * Runs right after the form views are found, so the four title TextViews are available to it.
     */
    protected abstract void initTitleViews();

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Databases at version 1 lack the price column of TB_STOCK_PROFIT, so it is added with
        // default 0; any other old version is left unchanged.
        if (oldVersion == 1) {
            db.execSQL("alter table TB_STOCK_PROFIT add column price text not null default 0;");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (dbHelper == null) {
            dbHelper = new SqliteHelper(activity, this);
        }
        // Both statements use IF NOT EXISTS, so opening an existing database keeps its rows. The
        // column defaults hold the fee values used when a row leaves them out.
        dbHelper.open("drateto.financedb", new String[]{"TB_STOCK_PROFIT", "TB_CHARGE_INFO"}, new String[]{
                "CREATE TABLE IF NOT EXISTS TB_STOCK_PROFIT (_id integer primary key autoincrement,calculate_type text not null,product_name text not null,product_id text not null,product_type text not null,stock_amount text not null,current_price text,cost_price text,profit text not null,profit_rate text not null,close_date text,close_price text,total_cost_price text,stocks_net_value text,price text,closed_total_cost text default 0,closed_netProfit text default 0);",
                "CREATE TABLE IF NOT EXISTS TB_CHARGE_INFO (charge TEXT DEFAULT 0.001425,charge_discount TEXT DEFAULT 10.0,charge_trade_rate TEXT DEFAULT 0.003,charge_loan_rate TEXT DEFAULT 0.0008);"});
        // The last row holds the latest fee settings; with none the defaults apply.
        try {
            Cursor cursor = dbHelper.query("TB_CHARGE_INFO", null, null, null, null, null);
            // getCount guards moveToLast on an empty table. An SQLException also leaves chargeInfo
            // null, so the fallback below covers a failed read too.
            if (cursor.getCount() > 0) {
                cursor.moveToLast();
                chargeInfo = ChargeInfoMapper.fromCursor(cursor);
            }
            cursor.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        if (chargeInfo == null) {
            chargeInfo = new InvestProductChargeInfo();
        }
        // Read back under the same keys onSaveInstanceState writes. Because this happens before
        // onCreateView, the view is built with the saved side and product.
        if (savedInstanceState != null) {
            toggleStatus = savedInstanceState.getInt("ToggleStatus", 1);
            currentItem = savedInstanceState.getParcelable("CurrentSTKItem");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Texts are loaded once per instance, and every label below is looked up by key with an
        // empty default.
        if (textProperties == null) {
            textProperties = PropertyLoader.loadTextProperties(activity);
        }
        inflateLayout(inflater, container);
        if (titleView != null) {
            titleView.setText(textProperties.getProperty("INVESTCALCULATING_TITLE_ADD", ""));
        }
        if (backView != null) {
            backView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The keyboard is hidden before the back stack is popped, so it does not stay
                    // up over the previous page.
                    PropertyLoader.hideSoftInput(activity);
                    getFragmentManager().popBackStack();
                }
            });
        }
        if (chargeSettingView != null) {
            if (chargeSettingView instanceof TextView) {
                ((TextView) chargeSettingView).setText(textProperties.getProperty("CHARGE_SETTING", ""));
            }
            chargeSettingView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showChargeSetting();
                }
            });
        }
        if (actionBarCustomView != null) {
            // The action bar switches to a custom view only when the subclass supplied one.
            getActionBar().setDisplayOptions(16);
            getActionBar().setCustomView(actionBarCustomView);
        }

        // The form layout is the same for every subclass; only the action bar and the look are
        // left to inflateLayout and adjustLayout.
        View view = inflater.inflate(R.layout.fragment_invest_calculating_add_product, container, false);
        contentLayout = view;
        productCodeInput = (EditText) view.findViewById(R.id.androidcht_ui_invest_calculating_add_product_prodinput);
        productNameText = (TextView) view.findViewById(R.id.androidcht_ui_invest_calculating_add_product_prodname);
        productSearchIcon = (ImageView) view.findViewById(R.id.androidcht_ui_invest_calculating_add_product_prodsearch);
        priceInput = (EditText) view.findViewById(R.id.androidcht_ui_invest_calculating_add_product_price);
        stockAmountInput = (EditText) view.findViewById(R.id.androidcht_ui_invest_calculating_add_product_stock_amount);
        buyButton = (Button) view.findViewById(R.id.androidcht_ui_invest_calculating_add_product_toolbar_buy);
        sellButton = (Button) view.findViewById(R.id.androidcht_ui_invest_calculating_add_product_toolbar_sell);
        confirmButton = (Button) view.findViewById(R.id.androidcht_ui_invest_calculating_add_product_confirm_button);
        cancelButton = (Button) view.findViewById(R.id.androidcht_ui_invest_calculating_add_product_cancel_button);
        productTitleText = (TextView) view.findViewById(R.id.product_title);
        buySellTitleText = (TextView) view.findViewById(R.id.buy_sell_title);
        priceTitleText = (TextView) view.findViewById(R.id.price_title);
        stockCountTitleText = (TextView) view.findViewById(R.id.stock_count_title);

        initTitleViews();
        buyButton.setText(textProperties.getProperty("INVESTCALCULATING_BUY_IN", ""));
        sellButton.setText(textProperties.getProperty("INVESTCALCULATING_SELL_OUT", ""));
        confirmButton.setText(textProperties.getProperty("INVESTCALCULATING_CONFIRM", ""));
        cancelButton.setText(textProperties.getProperty("INVESTCALCULATING_CLEARN", ""));
        adjustLayout();
        // Draw order matters: first the layout tweaks, then the saved or default side (1), then
        // the saved product, or an empty display when currentItem is null.
        setToggleStatus(toggleStatus);
        fillProduct(currentItem);

        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field is set first so that onSaveInstanceState and deliver carry the chosen
                // side.
                toggleStatus = 1;
                setToggleStatus(1);
            }
        });
        sellButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleStatus = 2;
                setToggleStatus(2);
            }
        });
        productSearchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSearch();
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PropertyLoader.hideSoftInput(activity);
                confirm();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PropertyLoader.hideSoftInput(activity);
                // Clearing currentItem makes the next confirm look the code up again. The buy/sell
                // choice is kept.
                currentItem = null;
                fillProduct(null);
                priceInput.setText("");
                stockAmountInput.setText("");
            }
        });
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("ToggleStatus", toggleStatus);
        // The product is saved only when set; with the key absent, onCreate reads null.
        if (currentItem != null) {
            outState.putParcelable("CurrentSTKItem", currentItem);
        }
    }

    /**
     * A product picked while the page was away (the picker's answer) is shown once the page is
     * back, after its inputs got their saved text again; an empty price takes the product's price.
     */
    @Override
    public void onResume() {
        super.onResume();
        // The null check on productCodeInput skips the refresh while there is no view. The product
        // is redrawn here so it replaces whatever the restored inputs show.
        if (currentItem != null && productCodeInput != null) {
            fillProduct(currentItem);
            // A typed price is kept; only an empty price is filled from the product's deal value,
            // and only when that value is present.
            if (priceInput.getText().toString().trim().length() == 0 && currentItem.deal != null) {
                priceInput.setText(currentItem.deal);
            }
        }
    }

    /** Opens the product picker; its choice comes back as "SelectedSTKId". */
    protected void openSearch() {
        Bundle bundle = new Bundle();
        bundle.putString("FunctionType", "EventManager");
        bundle.putString("FunctionEvent", "InvestSearch");
        // The picker answers through this fragment's onActivityResult with REQUEST_SEARCH.
        host.startFunctionForResult(bundle, REQUEST_SEARCH, this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request, a different result code or missing data changes nothing here.
        if (requestCode == REQUEST_SEARCH && resultCode == RESULT_SEARCH && data != null) {
            String code = data.getStringExtra("SelectedSTKId");
            if (code != null) {
                productCodeInput.setText(code);
                // Passing false only fills the product, and perhaps the price; it does not hand
                // the holding back.
                lookUp(code, false);
            }
        }
    }

    /** The code typed in the input: the text before the first space ("2330 TSMC" gives "2330"). */
    protected String getInputCode() {
        // Trimming comes first, so a space at index 0 cannot occur. Text with no space is returned
        // whole, and an empty input gives "", which confirm refuses.
        String text = productCodeInput.getText().toString().trim();
        int space = text.indexOf(' ');
        return space > 0 ? text.substring(0, space) : text;
    }

    /**
     * Checks the form and hands the holding back. A missing product, price or quantity, or a
     * quantity or price that is not above zero, is refused with a message.
     */
    protected boolean confirm() {
        String code = getInputCode();
        if (code.length() == 0) {
            showMessage(textProperties.getProperty("INVESTCALCULATING_PLEASE_INPUT_PRODUCT", ""));
            return false;
        }
        String priceText = priceInput.getText().toString().trim();
        double price;
        try {
            // A parse failure becomes 0, so "abc" is refused by the same check as an empty or
            // non-positive price. For example, "12.5" passes and "0" is refused.
            price = Double.parseDouble(priceText);
        } catch (NumberFormatException e) {
            price = 0d;
        }
        if (priceText.length() == 0 || price <= 0d) {
            showMessage(textProperties.getProperty("INVESTCALCULATING_PLEASE_INPUT_STOCK_PRICE", ""));
            return false;
        }
        String amountText = stockAmountInput.getText().toString().trim();
        int amount;
        try {
            // The quantity must be a whole number: "1000" passes, while "1.5" does not parse,
            // becomes 0 and is refused.
            amount = Integer.parseInt(amountText);
        } catch (NumberFormatException e) {
            amount = 0;
        }
        if (amountText.length() == 0 || amount <= 0) {
            showMessage(textProperties.getProperty("INVESTCALCULATING_PLEASE_INPUT_STOCK_COUNT", ""));
            return false;
        }
        // The stored product is reused only when its code equals the typed one. A changed code
        // forces a lookup; on success that lookup calls confirm again, which then takes this
        // branch.
        if (currentItem != null && code.equals(currentItem.code)) {
            deliver(currentItem, amount, price);
        } else {
            // Returning true here means the form passed, not that the holding was delivered; that
            // waits on the lookup.
            lookUp(code, true);
        }
        return true;
    }

    /** Asks the quote server for the code; with deliver the holding is handed back once found. */
    protected void lookUp(final String code, final boolean deliver) {
        // The progress dialog is dismissed in each callback path and when send returns a negative
        // value.
        host.showProgressDialog();
        int result = PublishTelegram.getInstance().send("S", RequestBuilder.getInstance().buildQuery(code),
                new TelegramCallback() {
                    @Override
                    public void onResponse(final TelegramResponse response) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                host.dismissProgressDialog();
                                STKItem found = null;
                                // Only a reply with resultCode 0 is parsed. The first item whose
                                // code matches exactly and has no error is taken, so in a reply
                                // listing "23301" then "2330", a lookup of "2330" picks the
                                // second.
                                if (response.resultCode == 0) {
                                    ParseResult parsed = ParserTelegram.parse(ParserTelegram.ParserType.QUERY,
                                            PropertyLoader.bytesToString(response.data));
                                    for (STKItem item : parsed.items) {
                                        if (code.equals(item.code) && !item.hasError()) {
                                            found = item;
                                            break;
                                        }
                                    }
                                }
                                if (found == null) {
                                    // Clearing the product here keeps an earlier one from being
                                    // delivered under the new code.
                                    currentItem = null;
                                    fillProduct(null);
                                    showMessage(textProperties.getProperty("INVESTCALCULATING_NO_PRODUCT", ""));
                                    return;
                                }
                                currentItem = found;
                                fillProduct(found);
                                // The same rule as in onResume: a typed price is kept, and only an
                                // empty one takes the quote's deal value.
                                if (priceInput.getText().toString().trim().length() == 0 && found.deal != null) {
                                    priceInput.setText(found.deal);
                                }
                                if (deliver) {
                                    // confirm re-reads the whole form; since currentItem now
                                    // matches the code, it delivers rather than looking the code
                                    // up again.
                                    confirm();
                                }
                            }
                        });
                    }

                    @Override
                    public void onTimeout() {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                host.dismissProgressDialog();
                                showMessage(textProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT", ""));
                            }
                        });
                    }
                });
        // A negative result from send is turned into a message through getResourceText.
        if (result < 0) {
            host.dismissProgressDialog();
            showMessage(getResourceText(result));
        }
    }

    /** Hands the holding to the calculator that asked for it and leaves the page. */
    protected void deliver(STKItem item, int amount, double price) {
        Bundle bundle = new Bundle();
        // The holding goes out under the keys ToggleStatus, CurrentSTKItem, ChargeInfo, Amount and
        // Price, with result code 0.
        bundle.putInt("ToggleStatus", toggleStatus);
        bundle.putParcelable("CurrentSTKItem", item);
        bundle.putSerializable("ChargeInfo", chargeInfo);
        bundle.putInt("Amount", amount);
        bundle.putDouble("Price", price);
        // Only a target fragment registered with request 100 receives the holding; the page is
        // left in either case.
        if (getTargetFragment() != null && getTargetRequestCode() == REQUEST_ADD_PRODUCT) {
            getTargetFragment().onActivityResult(REQUEST_ADD_PRODUCT, 0, new Intent().putExtras(bundle));
        }
        activity.onBackPressed();
    }

    protected void showMessage(String message) {
        DialogHelper.createMessageDialog(activity, message).show();
    }

    /** Opens the fee settings and stores what is saved as the newest TB_CHARGE_INFO row. */
    protected void showChargeSetting() {
        // The dialog opens with the current in-memory settings.
        ChargeSettingDialog dialog = new ChargeSettingDialog(activity, chargeInfo);
        dialog.bindActivity(activity);
        dialog.setOnChargeSetListener(new ChargeSettingDialog.OnChargeSetListener() {
            @Override
            public void onChargeSet(String charge, String chargeDiscount, String tax, String farmTax) {
                // The in-memory settings change first, so a later deliver carries them even if the
                // insert below throws.
                chargeInfo.setCharge(charge);
                chargeInfo.setChargeDiscount(chargeDiscount);
                chargeInfo.setChargeTradeRate(tax);
                chargeInfo.setChargeLoanRate(farmTax);
                ContentValues cv = new ContentValues();
                cv.put("charge", charge);
                cv.put("charge_discount", chargeDiscount);
                cv.put("charge_trade_rate", tax);
                cv.put("charge_loan_rate", farmTax);
                try {
                    // Each save adds a new row instead of updating one, which is why onCreate
                    // reads the last row.
                    dbHelper.insert("TB_CHARGE_INFO", null, cv);
                } catch (SQLException e) {
                    showMessage(textProperties.getProperty("INVESTCALCULATING_CHARGE_ALERT_MSG", "") + e.getMessage());
                }
            }
        });
        dialog.show();
    }

    @Override
    public void onDestroy() {
        // The helper is null here only if onCreate never ran.
        if (dbHelper != null) {
            dbHelper.close();
        }
        super.onDestroy();
    }

    public STKItem getCurrentItem() {
        return currentItem;
    }

    public int getToggleStatus() {
        return toggleStatus;
    }
}
