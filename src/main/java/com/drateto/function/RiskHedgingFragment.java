/*
 * Builds a screen where the user enters an item ID, picks one of two strategies, sets a unit
 * count, a date option and a trade-unit option, and then requests a risk-hedging table from the
 * server. Each request goes out through the publish service with this fragment as the callback;
 * replies come back to onPublishResponse, which routes them as numbered messages to a handler. On
 * that handler, message 1 fills in the item name, message 2 shows a server error, and message 0
 * hands the parsed hedge rows to the host for display. Leaving the ID field sends a separate stock
 * lookup whose reply supplies the item name.
 */
package com.drateto.function;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.drateto.finance.sqlite.util.CryptoUtil;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.widget.ActionDialog;
import com.drateto.widget.DratetoEditText;
import com.drateto.widget.dialog.DialogHelper;

import com.drateto.network.TelegramCallback;
import com.drateto.network.TelegramResponse;
import com.drateto.telegram.request.RequestBuilder;

import java.math.BigInteger;
import java.util.ArrayList;

/**
 * Two telegrams share one callback and are told apart only by the reply's function code, so any
 * new request type must be routed in onPublishResponse.
 */
public class RiskHedgingFragment extends BaseFragment implements TelegramCallback {

    private View rootView;
    private DratetoEditText itemIdInput, itemUnitInput;
    private TextView itemNameText;
    private TextView itemDateSelection, tradeUnitSelection;
    private Button strategyButton1, strategyButton2;
    /**
     * strategyType is 1 or 2; itemDateIndex and tradeUnitIndex are positions in the comma-split
     * menu lists. All three are sent to the server as decimal strings.
     */
    private int itemDateIndex, tradeUnitIndex, strategyType;
    private RequestBuilder quoteService;
    private PublishTelegram publishService;
    /**
     * textScale multiplies every text size and width set in onCreateView; densityDivisor sets the
     * screen size that gives a scale of 1.
     */
    private float textScale, densityDivisor;

    /**
     * Filled by parseHedgeData and read by the handler's message 0. hedgeCount comes from the
     * reply's first line, not from the list size, and is the only value checked before the table
     * opens.
     */
    private ArrayList<String[]> hedgeItems;
    private int hedgeCount;

    /**
     * Kept as a field so that the list dialog's own item listener can dismiss the dialog that
     * contains it.
     */
    private ActionDialog popupMenu;

    /**
     * These defaults are overwritten in onCreateView from the message properties; only
     * densityDivisor keeps its value here.
     */
    public RiskHedgingFragment() {
        strategyType = 2;
        itemDateIndex = 0;
        tradeUnitIndex = 0;
        densityDivisor = 3f;
        hedgeItems = new ArrayList<String[]>();
    }

    /**
     * Type 1 highlights button 2 in green and type 2 highlights button 1 in red. Any other value
     * leaves both buttons as they were, so the default read from the properties should be 1 or 2.
     */
    private void updateStrategyButtons() {
        switch (strategyType) {
            case 1:
                strategyButton1.setBackgroundResource(DrawableRes.btn_gray_left);
                strategyButton1.setTextColor(Color.GRAY);
                strategyButton2.setBackgroundResource(DrawableRes.btn_green_right);
                strategyButton2.setTextColor(Color.WHITE);
                break;
            case 2:
                strategyButton1.setBackgroundResource(DrawableRes.btn_red_left);
                strategyButton1.setTextColor(Color.WHITE);
                strategyButton2.setBackgroundResource(DrawableRes.btn_gray_right);
                strategyButton2.setTextColor(Color.GRAY);
                break;
        }
    }

    // Skips the 11-byte header; the first line holds the count, each further line one "_"-separated item
    private void parseHedgeData(byte[] rtnCode) {
        // Example: a body "2\r\nA_B\r\nC_D" gives hedgeCount 2 and the rows [A,B] and [C,D].
        int offset = 11;
        String rcvMsg = CryptoUtil.decodeString(rtnCode, offset, rtnCode.length - offset);
        String[] lineSplit = rcvMsg.split("\r\n");

        // A reply with an empty first line, or with no line after the count, sets the count to 0
        // but leaves hedgeItems holding the previous rows; message 0 then shows the no-data alert.
        if (lineSplit != null && !lineSplit[0].equals("") && lineSplit.length > 1) {
            // The first line must be a decimal integer, or parseInt throws NumberFormatException.
            hedgeCount = Integer.parseInt(lineSplit[0]);
            // The list is cleared only when new rows arrive, so each successful parse replaces the
            // earlier rows instead of appending to them.
            hedgeItems.clear();
            for (int i = 1; i < lineSplit.length; i++) {
                hedgeItems.add(lineSplit[i].split("_"));
            }
        } else {
            hedgeCount = 0;
        }
    }

    /**
     * Built in a field initializer, so it uses the looper of the thread that constructs the
     * fragment. Messages: 0 means the hedge data is ready, 1 carries a looked-up STKItem, and 2
     * carries a failed TelegramResponse.
     */
    private Handler resultHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // hedgeCount is 0 when the reply held no rows, and it can also be a
                    // non-positive number sent by the server.
                    if (hedgeCount <= 0) {
                        DialogHelper.createAlert(activity, textProperties.getProperty("RISK_HEDGING_NO_DATA")).show();
                    } else {
                        // The host reads FunctionType and FunctionEvent to decide what to open.
                        // The Config bundle repeats the query inputs so the table screen can send
                        // the same request again.
                        Bundle bnd = new Bundle();
                        bnd.putString("FunctionType", "EventManager");
                        bnd.putString("FunctionEvent", "StockWarrantRiskHedgingTable");

                        Bundle configBnd = new Bundle();
                        configBnd.putString("itemID", itemIdInput.getText().toString());
                        configBnd.putString("type", String.valueOf(strategyType));
                        configBnd.putString("date", String.valueOf(itemDateIndex));
                        configBnd.putString("trade_unit", String.valueOf(tradeUnitIndex));
                        configBnd.putString("item_unit", itemUnitInput.getText().toString());
                        // The ArrayList of String arrays is passed whole as a Serializable. The
                        // key "hedgCount" must match what the receiving screen reads.
                        configBnd.putSerializable("hedgeItem", hedgeItems);
                        configBnd.putInt("hedgCount", hedgeCount);

                        bnd.putBundle("Config", configBnd);
                        host.doFunctionEvent(bnd);
                    }

                    break;
                case 1:
                    if (msg.obj != null) {
                        STKItem item = (STKItem) msg.obj;

                        // An STKItem with a non-empty error string counts as an unknown ID, and
                        // the name label is blanked.
                        if (item.error != null && !item.error.equals("")) {
                            itemNameText.setText("");
                        } else {
                            itemNameText.setText(item.name);
                        }
                    } else {
                        itemNameText.setText("");
                    }

                    break;
                case 2:
                    TelegramResponse tgRes = (TelegramResponse) msg.obj;
                    DialogHelper.createAlert(activity, tgRes.message).show();
                    break;
                default:
                    return false;
            }
            return true;
        }
    });

    @Override
    public void onPublishResponse(TelegramResponse response) {
        // The stock lookup sent on focus loss does not show the progress dialog, so it is
        // dismissed only when it is actually showing.
        if (host.isProgressShowing()) {
            host.dismissProgress();
        }

        if (response.isSuccess()) {
            // "GETSTK" marks the reply to the name lookup. Every other successful reply is treated
            // as hedge data.
            if (response.functionCode.equals("GETSTK")) {
                // Only the first parsed item is used. The payload is converted from bytes to a
                // string before it is parsed.
                STKItem item = ParserTelegram.parse(ParserTelegram.ParserType.QUERY, PropertyLoader.bytesToString(response.data)).items.get(0);
                resultHandler.sendMessage(resultHandler.obtainMessage(1, item));
            } else {
                // The parse runs here before the message is posted, so hedgeCount and hedgeItems
                // are already set when message 0 is handled.
                parseHedgeData(response.data);
                resultHandler.sendEmptyMessage(0);
            }
        } else {
            // Any failure, from either request, blanks the item name before the error alert is
            // queued.
            itemNameText.setText("");
            resultHandler.sendMessage(resultHandler.obtainMessage(2, response));
        }
    }

    @Override
    public void onPublishTimeout() {
        if (host.isProgressShowing()) {
            host.dismissProgress();
        }

        DialogHelper.createAlert(activity, configProperties.getProperty("ERROR_PUBLISH_TIMEOUT")).show();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        DisplayMetrics dMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dMetrics);
        // heightPixels / (160 × density) gives the screen height in inches. Dividing by 3 means a
        // 3-inch-tall screen gets scale 1.0. Example: 1920 px at density 3.0 gives 1920 / 480 =
        // 4.0, then 4.0 / 3 ≈ 1.33, so 14 sp text becomes about 18.7 sp.
        textScale = (float) dMetrics.heightPixels / ((float) 160 * dMetrics.density);
        textScale = (float) textScale / densityDivisor;

        // onCreateView reads textProperties for every label, so this must run first. The fragment
        // lifecycle calls onAttach before onCreateView.
        textProperties = PropertyLoader.getMessageProperties(activity);
        quoteService = RequestBuilder.getInstance();
        publishService = PublishTelegram.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View menuView = inflater.inflate(LayoutIds.actionbar_normal, container, false);

        Button btnLeft = (Button) menuView.findViewWithTag("BtnLeft");
        btnLeft.setText(textProperties.getProperty("BACK", ""));
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });

        Button btnRight = (Button) menuView.findViewWithTag("BtnRight");
        btnRight.setText(textProperties.getProperty("RISK_HEDGING_RIGHT_BUTTON"));
        btnRight.setBackgroundResource(DrawableRes.phn_btn_selector_transparent);
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the ID is checked here. The unit field is kept at 1 or more by its own
                // watcher, and the date and trade-unit indexes always hold a menu position.
                if (itemIdInput.getText().toString() != null && !itemIdInput.getText().toString().equals("")) {
                    // The server-side page size comes from the RISK_HEDGING_MAX_PAGE property. The
                    // last argument, "0", is passed unchanged with each request.
                    String telegram = quoteService.getRiskHedgingTelegram(
                            itemIdInput.getText().toString(),
                            String.valueOf(strategyType),
                            String.valueOf(itemDateIndex),
                            String.valueOf(tradeUnitIndex),
                            itemUnitInput.getText().toString(),
                            textProperties.getProperty("RISK_HEDGING_MAX_PAGE"),
                            "0");

                    // The keyboard is hidden for both inputs so the progress dialog and the later
                    // result are not covered by it.
                    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(itemIdInput.getWindowToken(), 0);
                    imm.hideSoftInputFromWindow(itemUnitInput.getWindowToken(), 0);

                    host.showProgress();
                    publishService.publish("S", telegram, RiskHedgingFragment.this);
                } else {
                    DialogHelper.createAlert(activity, textProperties.getProperty("RISK_HEDGING_ERROR_NO_ITEM_ID")).show();
                }
            }
        });

        TextView txtTitle = (TextView) menuView.findViewWithTag("Text");
        txtTitle.setTextColor(Color.WHITE);
        txtTitle.setText("風險對沖");

        // The inflated bar replaces the activity's action bar; home display and background are
        // turned off so only the custom view shows.
        getActionBar().setDisplayShowCustomEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setBackgroundDrawable(null);
        getActionBar().setCustomView(menuView);

        rootView = inflater.inflate(LayoutIds.fragment_risk_hedging, container, false);

        TextView itemIDTitle = (TextView) rootView.findViewById(IdRes.ItemID_Text);
        itemIDTitle.setText(Html.fromHtml(textProperties.getProperty("RISK_HEDGING_ITEM_ID")));
        itemIDTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, (float) 14 * textScale);

        itemIdInput = (DratetoEditText) rootView.findViewById(IdRes.ItemID_Input);
        itemIdInput.setTextSize(TypedValue.COMPLEX_UNIT_SP, (float) 14 * textScale);
        // Widths scale with textScale as well as the text sizes, so fields keep their proportion
        // to the text.
        itemIdInput.setWidth((int) ((float) 300 * textScale));
        itemIdInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the ID field already has focus, clearing it fires the focus-loss lookup below
                // before focus is requested again.
                itemUnitInput.clearFocus();
                itemIdInput.clearFocus();
                itemIdInput.requestFocus();
            }
        });
        itemIdInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Losing focus is the only trigger for the name lookup. Every clearFocus call on
                // this field elsewhere in the screen therefore sends a lookup whenever the ID is
                // non-empty.
                if (!hasFocus) {
                    itemUnitInput.clearFocus();
                    if (!itemIdInput.getText().toString().equals("")) {
                        String telegram = quoteService.getStockTelegram(itemIdInput.getText().toString());
                        publishService.publish("S", telegram, RiskHedgingFragment.this);
                    }
                }
            }
        });

        itemNameText = (TextView) rootView.findViewById(IdRes.ItemName_Text);
        itemNameText.setTextSize(TypedValue.COMPLEX_UNIT_SP, (float) 14 * textScale);

        TextView strategyTitle = (TextView) rootView.findViewById(IdRes.Strategy_Text);
        strategyTitle.setText(Html.fromHtml(textProperties.getProperty("RISK_HEDGING_STRATEGY")));
        strategyTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, (float) 14 * textScale);

        strategyButton1 = (Button) rootView.findViewById(IdRes.Strategy_Button1);
        strategyButton1.setText(textProperties.getProperty("RISK_HEDGING_STRATEGY_BTN1"));
        strategyButton1.setTextSize(TypedValue.COMPLEX_UNIT_SP, (float) 14 * textScale);
        strategyButton1.setWidth((int) ((float) 100 * textScale));
        strategyButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing focus first lets any pending ID edit send its name lookup before the
                // strategy changes.
                if (itemIdInput.isFocusable()) {
                    itemIdInput.clearFocus();
                }
                // Button 1 selects type 2 and button 2 selects type 1, matching the colours set in
                // updateStrategyButtons.
                strategyType = 2;
                updateStrategyButtons();
            }
        });

        strategyButton2 = (Button) rootView.findViewById(IdRes.Strategy_Button2);
        strategyButton2.setText(textProperties.getProperty("RISK_HEDGING_STRATEGY_BTN2"));
        strategyButton2.setTextSize(TypedValue.COMPLEX_UNIT_SP, (float) 14 * textScale);
        strategyButton2.setWidth((int) ((float) 100 * textScale));
        strategyButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemIdInput.isFocusable()) {
                    itemIdInput.clearFocus();
                }
                strategyType = 1;
                updateStrategyButtons();
            }
        });

        // The property must be a decimal integer, or parseInt throws; it replaces the constructor
        // default of 2.
        strategyType = Integer.parseInt(textProperties.getProperty("RISK_HEDGING_STRATEGY_OPTION_DEFAULT"));
        updateStrategyButtons();

        TextView itemUnitTitle = (TextView) rootView.findViewById(IdRes.ItemUnit_Text);
        itemUnitTitle.setText(Html.fromHtml(textProperties.getProperty("RISK_HEDGING_ITEM_UNIT")));
        itemUnitTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, (float) 14 * textScale);

        itemUnitInput = (DratetoEditText) rootView.findViewById(IdRes.ItemUnit_Input);
        itemUnitInput.setText(textProperties.getProperty("RISK_HEDGING_ITEM_UNIT_DEFAULT"));
        itemUnitInput.setTextSize(TypedValue.COMPLEX_UNIT_SP, (float) 14 * textScale);
        itemUnitInput.setWidth((int) ((float) 200 * textScale));
        // Keeps the unit field from holding focus at startup, so the first focus loss that matters
        // belongs to the ID field.
        itemUnitInput.clearFocus();
        itemUnitInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemIdInput.clearFocus();
                itemUnitInput.requestFocus();
            }
        });
        itemUnitInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Keeps the field between 1 and the optional maximum. Each setText here fires this
            // watcher again, and that second pass finds the value in range and stops. Example:
            // with a maximum of 999, typing 1500 sets 999. Clearing the field sets 1. The field is
            // expected to hold only digits, since new BigInteger throws on anything else.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.toString().equals("")) {
                    itemUnitInput.setText("1");
                } else {
                    BigInteger bigInt = new BigInteger(s.toString());
                    if (bigInt.compareTo(new BigInteger("1")) == -1) {
                        itemUnitInput.setText("1");
                    } else if (!textProperties.getProperty("RISK_HEDGING_ITEM_UNIT_DEFAULT_MAX").equals("")
                            && bigInt.compareTo(new BigInteger(textProperties.getProperty("RISK_HEDGING_ITEM_UNIT_DEFAULT_MAX"))) == 1) {
                        itemUnitInput.setText(textProperties.getProperty("RISK_HEDGING_ITEM_UNIT_DEFAULT_MAX"));
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // The decrease button subtracts 1 and relies on the watcher to hold the lower bound.
        // Example: at "1" it writes "0", and the watcher turns that into "1".
        ImageButton unitDecrease = (ImageButton) rootView.findViewById(IdRes.ItemUnit_Decrease);
        unitDecrease.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemIdInput.isFocusable()) {
                    itemIdInput.clearFocus();
                }
                itemUnitInput.requestFocus();
                if (itemUnitInput.getText() != null && !itemUnitInput.getText().toString().equals("")) {
                    BigInteger bigInt = new BigInteger(itemUnitInput.getText().toString());
                    if (bigInt.compareTo(BigInteger.valueOf(1)) == -1) {
                        itemUnitInput.setText("1");
                    } else {
                        bigInt = bigInt.subtract(BigInteger.valueOf(1));
                        itemUnitInput.setText(bigInt.toString());
                    }
                } else {
                    itemUnitInput.setText("1");
                }
            }
        });

        ImageButton unitIncrease = (ImageButton) rootView.findViewById(IdRes.ItemUnit_Increase);
        unitIncrease.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemIdInput.isFocusable()) {
                    itemIdInput.clearFocus();
                }
                itemUnitInput.requestFocus();

                if (itemUnitInput.getText() != null && !itemUnitInput.getText().toString().equals("")) {
                    BigInteger bigInt = new BigInteger(itemUnitInput.getText().toString());
                    // An empty maximum property means there is no upper bound, and the value
                    // simply grows by 1.
                    if (!textProperties.getProperty("RISK_HEDGING_ITEM_UNIT_DEFAULT_MAX").equals("")) {
                        // At or above the maximum the field is set to the maximum instead of
                        // incremented. Example: with a maximum of 999, a value of 999 stays 999.
                        if (bigInt.compareTo(new BigInteger(textProperties.getProperty("RISK_HEDGING_ITEM_UNIT_DEFAULT_MAX"))) >= 0) {
                            itemUnitInput.setText(textProperties.getProperty("RISK_HEDGING_ITEM_UNIT_DEFAULT_MAX"));
                        } else {
                            bigInt = bigInt.add(BigInteger.valueOf(1));
                            itemUnitInput.setText(bigInt.toString());
                        }
                    } else {
                        bigInt = bigInt.add(BigInteger.valueOf(1));
                        itemUnitInput.setText(bigInt.toString());
                    }
                } else {
                    itemUnitInput.setText("1");
                }
            }
        });

        // Makes the icon buttons square at the unit label's height as declared in the layout
        // params. It is read before any layout pass, so it is the declared value, not a measured
        // size.
        int size = itemUnitTitle.getLayoutParams().height;
        unitIncrease.getLayoutParams().width = size;
        unitIncrease.getLayoutParams().height = size;
        unitDecrease.getLayoutParams().width = size;
        unitDecrease.getLayoutParams().height = size;

        TextView conditionTitle = (TextView) rootView.findViewById(IdRes.Condition_Text);
        conditionTitle.setText(Html.fromHtml(textProperties.getProperty("RISK_HEDGING_ITEM_CONDITION")));
        conditionTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, (float) 14 * textScale);

        // The default index is read twice, here and for the label text below, so the stored index
        // and the shown label start out the same. It must be a valid position in the comma-split
        // menu.
        itemDateIndex = Integer.parseInt(textProperties.getProperty("RISK_HEDGING_ITEM_DATE_MENU_DEFAULT"));
        TextView itemDateTitle = (TextView) rootView.findViewById(IdRes.ItemDate_Text);
        itemDateTitle.setText(Html.fromHtml(textProperties.getProperty("RISK_HEDGING_ITEM_DATE")));
        itemDateTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, (float) 14 * textScale);

        final String[] dateMenuItems = textProperties.getProperty("RISK_HEDGING_ITEM_DATE_MENU").split(",");

        itemDateSelection = (TextView) rootView.findViewById(IdRes.ItemDate_Selection);
        itemDateSelection.setText(dateMenuItems[Integer.parseInt(textProperties.getProperty("RISK_HEDGING_ITEM_DATE_MENU_DEFAULT"))]);
        itemDateSelection.setTextSize(TypedValue.COMPLEX_UNIT_SP, (float) 14 * textScale);

        ImageButton itemDateQuery = (ImageButton) rootView.findViewById(IdRes.ItemDate_Query);
        itemDateQuery.getLayoutParams().width = size;
        itemDateQuery.getLayoutParams().height = size;
        itemDateQuery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemIdInput.isFocusable()) {
                    itemIdInput.clearFocus();
                }
                // A new dialog is built on each tap, so the menu items always reflect the array
                // captured when the view was created.
                popupMenu = null;
                popupMenu = DialogHelper.createListDialog(activity, dateMenuItems, null, false, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        popupMenu.dismiss();

                        // The stored index is the list position, which is what the request sends,
                        // not the label text.
                        itemDateIndex = position;
                        itemDateSelection.setText(dateMenuItems[position]);
                    }
                });

                popupMenu.show();
            }
        });

        tradeUnitIndex = Integer.parseInt(textProperties.getProperty("RISK_HEDGING_TRADE_UNIT_MENU_DEFAULT"));
        TextView tradeUnitTitle = (TextView) rootView.findViewById(IdRes.TradeUnit_Text);
        tradeUnitTitle.setText(Html.fromHtml(textProperties.getProperty("RISK_HEDGING_TRADE_UNIT")));
        tradeUnitTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, (float) 14 * textScale);

        final String[] tradeUnitItems = textProperties.getProperty("RISK_HEDGING_TRADE_UNIT_MENU").split(",");

        tradeUnitSelection = (TextView) rootView.findViewById(IdRes.TradeUnit_Selection);
        tradeUnitSelection.setText(tradeUnitItems[Integer.parseInt(textProperties.getProperty("RISK_HEDGING_TRADE_UNIT_MENU_DEFAULT"))]);
        tradeUnitSelection.setTextSize(TypedValue.COMPLEX_UNIT_SP, (float) 14 * textScale);

        ImageButton tradeUnitQuery = (ImageButton) rootView.findViewById(IdRes.TradeUnit_Query);
        tradeUnitQuery.getLayoutParams().width = size;
        tradeUnitQuery.getLayoutParams().height = size;
        tradeUnitQuery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemIdInput.isFocusable()) {
                    itemIdInput.clearFocus();
                }
                popupMenu = null;
                // Unlike the date menu, which passes null, this menu passes an empty string as its
                // third argument; both are handed to DialogHelper.createListDialog as they stand.
                popupMenu = DialogHelper.createListDialog(activity, tradeUnitItems, "", false, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        popupMenu.dismiss();

                        tradeUnitIndex = position;
                        tradeUnitSelection.setText(tradeUnitItems[position]);
                    }
                });

                popupMenu.show();
            }
        });

        TextView descriptionText = (TextView) rootView.findViewById(IdRes.Description);
        descriptionText.setText(Html.fromHtml(textProperties.getProperty("RISK_HEDGING_DESCRIPTION")));
        // The description uses 12 sp instead of 14 before scaling, so it reads smaller than the
        // labels on every screen size.
        descriptionText.setTextSize(TypedValue.COMPLEX_UNIT_SP, (float) 12 * textScale);

        ScrollView layout = (ScrollView) rootView.findViewById(IdRes.layout);
        layout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touching the scroll area takes focus off the ID field, which sends its name
                // lookup. Returning false lets the ScrollView still handle the touch and scroll.
                if (event.getAction() == MotionEvent.ACTION_DOWN && itemIdInput.isFocusable()) {
                    itemIdInput.clearFocus();
                }

                return false;
            }
        });

        return rootView;
    }
}
