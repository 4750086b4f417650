/*
 * Runs a two-page dividend calculator screen inside a fragment. The first page takes a previous
 * close, a stock dividend and a cash dividend, and produces an adjusted reference price snapped to
 * a price tick. The second page takes a buy average price, a share count, a sell average price and
 * optional dividends, and produces six rows of amounts ending in profit or loss. Every input and
 * output is mirrored into string fields by text watchers, saved in the instance-state bundle, and
 * written back into the views when the view is rebuilt. The sub-tab choice is written to
 * preferences as an "outer=sub" record.
 */
package com.drateto.function;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.drateto.finance.sqlite.util.PreferenceStore;
import com.drateto.function.util.FunctionUtil;
import com.drateto.function.util.PriceCalculator;
import com.drateto.variable.utility.ColorUtil;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.InvestCalculatingViewPager;
import com.drateto.widget.DratetoEditText;
import com.drateto.widget.ResultListAdapter;
import com.drateto.widget.dialog.DialogHelper;

import com.drateto.network.TelegramEvent;
import com.drateto.skin.theme.color.ThemeColors;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Builds both calculator pages once in onCreateView and keeps them in a list for the pager. The
 * click handlers on each page read those views and the string fields, validate the input, and then
 * write results back. Later lifecycle callbacks rely on the view fields set there.
 */
public class ExcludeDrcCalculatorFragment2 extends BaseFragment2 {
    private View rootView;
    private TextView tabOneText;
    private TextView tabTwoText;
    /**
     * Display names for the two outer tabs. The code reads only index 0 and index 1.
     */
    private String[] menuNames;
    /**
     * Codes for the two outer tabs, stored in each tab's tag as "index=code".
     */
    private String[] menuCodes;
    /**
     * Outer tab index, 0 or 1. updateSubTabs writes it to preferences.
     */
    private int currentTab;
    /**
     * Selected page, 0 for the reference-price page and 1 for the profit page. The sub-tab
     * styling, the pager position and the stored record all follow this value.
     */
    private int selectedSubTab;

    private TextView subTabOneText;
    private TextView subTabTwoText;
    /**
     * Titles returned by the pager adapter. The length of this list also sets how many pages are
     * built.
     */
    private ArrayList<String> subTabNames;

    private InvestCalculatingViewPager viewPager;
    private ArrayList<View> tabViews;
    private CalculatingPagerAdapter pagerAdapter;

    /**
     * Raw text of the previous-close field. A watcher refreshes it on every edit and the calculate
     * button overwrites it with the trimmed, normalized text, so onSaveInstanceState always has
     * the latest value.
     */
    private String lastClosingPrice = "";
    private String stockDividend = "";
    private String cashDividend = "";
    /**
     * Mirrors the text of the computed reference-price view, so a result shown before a
     * configuration change is restored with it.
     */
    private String xdXrReferencePrice = "";

    private DratetoEditText lastClosingPriceInput;
    private DratetoEditText stockDividendInput;
    private DratetoEditText cashDividendInput;
    private TextView referencePriceText;
    private Button calculateButton;

    /**
     * Raw text of the five profit-page inputs, kept current by their watchers and saved under
     * matching bundle keys.
     */
    private String avgStockBuyPrice = "";
    private String buyStockAmount = "";
    private String avgSellStockPrice = "";
    private String plStockDividend = "";
    private String plCashDividend = "";

    private DratetoEditText buyAveragePriceInput;
    private DratetoEditText buyStockAmountInput;
    private DratetoEditText sellAveragePriceInput;
    private DratetoEditText sellStockDividendInput;
    private DratetoEditText sellCashDividendInput;
    private Button secondCalculateButton;

    private ResultListAdapter resultAdapter;
    /**
     * Result rows for the profit page, in a fixed order: buy amount, holdings after the stock
     * dividend, adjusted cost, sell amount, cash received, and profit or loss. The list is shared
     * by the click handler, onResume and onSaveInstanceState.
     */
    private ArrayList<CharSequence> results;

    /**
     * 尾數去零
     *
     * @param num    指定數字
     * @param format 格式(.00, .##, 0)
     */
    public static String formatDecimal(double num, String format) {
        // A null or blank format falls back to "#.##", which keeps at most two decimals and drops
        // trailing zeros. For example, 89.10 becomes "89.1" and 5.0 becomes "5".
        if (format == null || format.trim().equals(""))
            format = "#.##";
        DecimalFormat decimalFormat = new DecimalFormat(format);
        return decimalFormat.format(num);
    }

    /**
     * The double goes through its decimal string before rounding, so half-up applies to the digits
     * as printed. For 2.675 the string is "2.675", which rounds to 2.68; the exact binary value
     * would round down. For 43.6363... at scale 2 the result is 43.64.
     */
    private double roundToScale(double value, int scale) {
        return new BigDecimal(String.valueOf(value)).setScale(scale, BigDecimal.ROUND_HALF_UP)
                .doubleValue();
    }

    /**
     * Rounds half-up to a whole number through the printed string, as roundToScale does.
     * longValueExact throws ArithmeticException when the result does not fit in a long, and the
     * calculate handlers catch that and show the calculating-error message. A NaN or infinite
     * value gives a string that BigDecimal cannot parse, which those handlers catch through their
     * general Exception branch.
     */
    private long roundToLong(double value) {
        return new BigDecimal(String.valueOf(value)).setScale(0, BigDecimal.ROUND_HALF_UP)
                .longValueExact();
    }

    /**
     * Sizes the list to show every row without scrolling: the row heights plus one divider between
     * each pair of rows. Each row is measured with the list's current width as an upper bound and
     * an unlimited height. With no adapter, the method leaves the list unchanged.
     */
    public static void measureListViewHeight(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        int widthSpec = View.MeasureSpec.makeMeasureSpec(listView.getWidth(),
                View.MeasureSpec.AT_MOST);
        int unspecifiedSpec = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View view = adapter.getView(i, null, listView);
            view.measure(widthSpec, unspecifiedSpec);
            totalHeight += view.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // With n rows there are n-1 gaps. The profit page sets the divider height to 0, so there
        // only the row heights count.
        params.height = totalHeight + (listView.getDividerHeight() * (adapter.getCount() - 1));
        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    private void showErrorDialog(String message) {
        // Opens a one-button notification dialog whose button only cancels the dialog. All
        // validation and calculation failures go through this method.
        DialogHelper.createAlertDialog(
                        activity,
                        -999,
                        textProperties.getProperty("MSG_NOTIFICATION"),
                        message,
                        textProperties.getProperty("CONFIRM"),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int arg1) {
                                dialog.cancel();
                            }
                        }, false).show();
    }

    /**
     * The tabIndex argument is not read; the styling comes from the field selectedSubTab. The
     * selected sub-tab gets the pressed drawable and the TEXT_LIGHT color, and the other one gets
     * the plain drawable and TEXT.
     */
    private void updateSubTabs(int tabIndex) {
        if (selectedSubTab == 0) {
            subTabOneText.setTextColor(ColorUtil.getColor(ThemeColors.TEXT_LIGHT));
            subTabTwoText.setTextColor(ColorUtil.getColor(ThemeColors.TEXT));
            subTabOneText
                    .setBackgroundResource(R.drawable.btn_system_setting_custom_v2_pressed);
            subTabTwoText.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
        } else {
            subTabOneText.setTextColor(ColorUtil.getColor(ThemeColors.TEXT));
            subTabTwoText.setTextColor(ColorUtil.getColor(ThemeColors.TEXT_LIGHT));
            subTabOneText.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
            subTabTwoText
                    .setBackgroundResource(R.drawable.btn_system_setting_custom_v2_pressed);
        }
        // Stores the current outer tab and a record such as "0=1" (outer tab 0, sub-tab 1).
        // onCreate splits this record on "=" and reads the part after it.
        PreferenceStore pref = new PreferenceStore(activity);
        pref.open();
        pref.putInt("FINANCE_TOOL_TAB_INDEX", currentTab);
        pref.putString("FINANCE_TOOL_EXCLUDE_TAB_RECORD_V3", currentTab + "=" + selectedSubTab);
    }

    /**
     * 小數點開頭時前面補0
     */
    private String normalizeDecimal(String input) {
        // Null and empty input are returned unchanged, so callers' equals("") checks still see the
        // empty string.
        if (input == null || input.equals(""))
            return input;

        // Only a dot at index 0 gets a leading zero, so ".5" becomes "0.5" and then passes
        // isValidNumber's leading-zero rule. "-.5" and "5." are left as they are.
        if (input.indexOf(".") == 0)
            return "0" + input;

        return input;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both arrays must hold at least two entries, because onCreateView indexes 0 and 1 without
        // a length check.
        menuNames = getPropertyArray("MENU_I22_Name");
        menuCodes = getPropertyArray("MENU_I22_Code");
        currentTab = 0;

        PreferenceStore pref = new PreferenceStore(activity);
        pref.open();
        // The record has the form "outer=sub" and defaults to "0=0" when nothing is stored. A
        // stored value without "=" would make index 1 of the split fail.
        String prefRecord = pref.getString("FINANCE_TOOL_EXCLUDE_TAB_RECORD_V3", "0=0");
        selectedSubTab = Integer.parseInt(prefRecord.split("=")[1]);
        selectedSubTab = 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The state is restored into the string fields before any view exists. The setText calls
        // made while building each page then refill the inputs, the reference price, and, through
        // onResume, the result rows.
        if (savedInstanceState != null) {
            lastClosingPrice = savedInstanceState.getString("LastClosingPrice", "");
            stockDividend = savedInstanceState.getString("StockDividend", "");
            cashDividend = savedInstanceState.getString("CashDividend", "");
            xdXrReferencePrice = savedInstanceState.getString("XdXrReferencePrice", "");

            avgStockBuyPrice = savedInstanceState.getString("AvgStockBuyPrice", "");
            buyStockAmount = savedInstanceState.getString("BuyStockAmount", "");
            avgSellStockPrice = savedInstanceState.getString("AvgSellStockPrice", "");
            plStockDividend = savedInstanceState.getString("PLStockDividend", "");
            plCashDividend = savedInstanceState.getString("PLCashDividend", "");

            results = savedInstanceState.getCharSequenceArrayList("results");
        }

        // Enables the host's side menu, which the back button toggles below.
        host.setMenuEnabled(true);

        final View actionBarView = inflater.inflate(
                R.layout.actionbar_normal_v2_long_button, container, false);
        final Button backButton = (Button) actionBarView.findViewById(R.id.left);
        TextView titleTextView = (TextView) actionBarView.findViewById(R.id.text);
        Button tradeButton = (Button) actionBarView.findViewById(R.id.right);

        // The right action-bar button is hidden on this screen.
        tradeButton.setVisibility(View.GONE);

        // Restyles the left action-bar button as a 30x30 dp menu button with a 5 dp left margin,
        // converted to pixels for the current density.
        backButton.setBackgroundResource(R.drawable.btn_menu);
        ((ViewGroup.MarginLayoutParams) backButton.getLayoutParams()).leftMargin = (int) ViewUtil
                .dpToPx(activity, 5);
        ((ViewGroup.MarginLayoutParams) backButton.getLayoutParams()).width = (int) ViewUtil
                .dpToPx(activity, 30);
        ((ViewGroup.MarginLayoutParams) backButton.getLayoutParams()).height = (int) ViewUtil
                .dpToPx(activity, 30);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                host.toggleMenu();
            }
        });

        titleTextView.setText(textProperties.getProperty("FINANCE_TOOL_ACTIONBAR_TITLE", ""));
        titleTextView.setTextColor(Color.WHITE);

        // Replaces the standard action bar content with the custom view inflated above: no home
        // icon and no background drawable.
        getActionBar().setDisplayShowCustomEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setBackgroundDrawable(null);
        getActionBar().setCustomView(actionBarView);

        rootView = inflater.inflate(R.layout.fragment_exclud_ecalculating_v3, null);
        rootView.setBackgroundColor(ColorUtil.getColor(ThemeColors.PAGE_BACKGROUND));
        rootView.findViewById(R.id.tab_layout).setBackgroundColor(
                ColorUtil.getColor(ThemeColors.TAB_BACKGROUND));

        RelativeLayout tabOne = (RelativeLayout) rootView.findViewById(R.id.tab_one);
        tabOne.getLayoutParams().height = (int) ViewUtil.dpToPx(activity, 48);
        // The tag carries the tab index and its menu code as "index=code".
        tabOne.setTag("0=" + menuCodes[0]);
        tabOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This tab is the screen already shown, so a tap only closes the keyboard and
                // resets the outer tab index.
                FunctionUtil.hideSoftInput(activity, rootView);
                currentTab = 0;
            }
        });
        tabOneText = (TextView) rootView.findViewById(R.id.tab_one_text);
        ViewUtil.setFitText(tabOneText, menuNames[0],
                (int) (ViewUtil.getScreenWidth(activity) / 2F),
                ViewUtil.dpToPx(activity, 16), ColorUtil.getColor(ThemeColors.TEXT));
        rootView.findViewById(R.id.tab_one_underline).setBackgroundColor(
                ColorUtil.getColor(ThemeColors.TAB_SELECTED));
        // The underline is 3 dp tall and half the screen wide, matching the width given to each
        // outer tab's text.
        rootView.findViewById(R.id.tab_one_underline).getLayoutParams().height = (int) ViewUtil
                .dpToPx(activity, 3);
        rootView.findViewById(R.id.tab_one_underline).getLayoutParams().width = (int) (ViewUtil
                .getScreenWidth(activity) / 2F);

        RelativeLayout tabTwo = (RelativeLayout) rootView.findViewById(R.id.tab_two);
        tabTwo.getLayoutParams().height = (int) ViewUtil.dpToPx(activity, 48);
        tabTwo.setTag("1=" + menuCodes[1]);
        tabTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FunctionUtil.hideSoftInput(activity, rootView);
                currentTab = 1;
                // Leaving for the other calculator pops this fragment off the back stack and then
                // sends the "InvestCalculatingV3" event with an empty bundle.
                getFragmentManager().popBackStack();
                sendEvent("InvestCalculatingV3", new Bundle());
            }
        });
        tabTwoText = (TextView) rootView.findViewById(R.id.tab_two_text);
        ViewUtil.setFitText(tabTwoText, menuNames[1],
                (int) (ViewUtil.getScreenWidth(activity) / 2F),
                ViewUtil.dpToPx(activity, 16), ColorUtil.getColor(ThemeColors.TEXT));
        // The first outer tab is always drawn as selected, because this fragment is the first
        // tab's screen.
        tabOneText.setTextColor(ColorUtil.getColor(ThemeColors.TAB_SELECTED));
        tabTwoText.setTextColor(ColorUtil.getColor(ThemeColors.TEXT));

        rootView.findViewById(R.id.sub_tab_layout).getLayoutParams().height = (int) ViewUtil
                .dpToPx(activity, 40);
        rootView.findViewById(R.id.sub_tab_layout).setBackgroundColor(
                ColorUtil.getColor(ThemeColors.CONTENT_BACKGROUND));

        subTabNames = new ArrayList<String>();
        // The sub-tab names must include at least two entries, because indexes 0 and 1 are read
        // below without a length check.
        String[] tabNames = getPropertyArray("EXCLUDE_DRC_CALCULATOR_TABS");
        for (int i = 0; i < tabNames.length; i++) {
            subTabNames.add(tabNames[i]);
        }

        subTabOneText = (TextView) rootView.findViewById(R.id.sub_tab_one_text);
        // Each sub-tab label is fitted into half the screen width minus 10 dp, starting at a 12 dp
        // text size.
        ViewUtil.setFitText(subTabOneText, tabNames[0],
                (int) ((ViewUtil.getScreenWidth(activity) / 2F)
                        - ViewUtil.dpToPx(activity, 10)), ViewUtil.dpToPx(activity, 12),
                ColorUtil.getColor(ThemeColors.TEXT_LIGHT));
        subTabOneText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A sub-tab tap updates the field, the styling and the stored record, and then
                // moves the pager to the matching page.
                selectedSubTab = 0;
                updateSubTabs(selectedSubTab);
                viewPager.setCurrentItem(selectedSubTab);
            }
        });
        subTabTwoText = (TextView) rootView.findViewById(R.id.sub_tab_two_text);
        ViewUtil.setFitText(subTabTwoText,
                tabNames[1],
                (int) ((ViewUtil.getScreenWidth(activity) / 2F)
                        - ViewUtil.dpToPx(activity, 10)), ViewUtil.dpToPx(activity, 12),
                ColorUtil.getColor(ThemeColors.TEXT_LIGHT));
        subTabTwoText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedSubTab = 1;
                updateSubTabs(selectedSubTab);
                viewPager.setCurrentItem(selectedSubTab);
            }
        });
        // updateSubTabs does not use viewPager, so it can run before the pager is looked up.
        updateSubTabs(selectedSubTab);

        viewPager = (InvestCalculatingViewPager) rootView.findViewById(R.id.viewpager);

        tabViews = new ArrayList<View>();
        // Index 0 builds the reference-price page and every other index builds a profit page. The
        // view fields keep the last profit page built. The watchers registered after this loop
        // need both pages, so the loop must run for at least two names.
        for (int i = 0; i < subTabNames.size(); i++) {
            if (i == 0) {
                View tabContentView = inflater.inflate(
                        R.layout.tab_calculating_tabcontent_v3, null);
                ((TextView) (tabContentView
                        .findViewById(R.id.androidcht_ui_calculating_tabcontent1_reference_price_title)))
                        .setText(textProperties
                                .getProperty("FINANCE_TOOL_REFERENCE_PRICE_TITLE", ""));
                tabContentView.setBackgroundColor(ColorUtil.getColor(ThemeColors.CONTENT_BACKGROUND));
                tabContentView.findViewById(R.id.androidcht_ui_calculating_tabcontent1)
                        .setBackgroundColor(ColorUtil.getColor(ThemeColors.CONTENT_BACKGROUND));
                TextView text1 = (TextView) tabContentView.findViewById(R.id.text1);
                // The three column headers each get a third of the screen width.
                text1.getLayoutParams().width = (int) (ViewUtil.getScreenWidth(activity) / 3F);
                text1.setTextColor(ColorUtil.getColor(ThemeColors.TEXT_LIGHT));
                text1.setText(textProperties.getProperty("BEFORE_YCOLSE"));
                TextView text2 = (TextView) tabContentView.findViewById(R.id.text2);
                text2.getLayoutParams().width = (int) (ViewUtil.getScreenWidth(activity) / 3F);
                text2.setTextColor(ColorUtil.getColor(ThemeColors.TEXT_LIGHT));
                text2.setText(textProperties.getProperty("STOCK_GU_LI"));
                TextView text3 = (TextView) tabContentView.findViewById(R.id.text3);
                text3.getLayoutParams().width = (int) (ViewUtil.getScreenWidth(activity) / 3F);
                text3.setTextColor(ColorUtil.getColor(ThemeColors.TEXT_LIGHT));
                text3.setText(textProperties.getProperty("STOCK_CASH_GU_LI"));

                tabContentView.findViewById(R.id.androidcht_ui_calculating_tabcontent1_up)
                        .setBackgroundColor(ColorUtil.getColor(ThemeColors.TAB_BACKGROUND));
                tabContentView.findViewById(R.id.down).setBackgroundColor(
                        ColorUtil.getColor(ThemeColors.CONTENT_BACKGROUND));

                lastClosingPriceInput = (DratetoEditText) (tabContentView
                        .findViewById(R.id.androidcht_ui_calculating_tabcontent1_last_closing_price));
                lastClosingPriceInput.setBackgroundColor(ColorUtil.getColor(ThemeColors.PAGE_BACKGROUND));
                lastClosingPriceInput.setTextColor(ColorUtil.getColor(ThemeColors.TEXT));
                lastClosingPriceInput
                        .setHint(textProperties.getProperty("FINANCE_TOOL_HINT"));

                stockDividendInput = (DratetoEditText) (tabContentView
                        .findViewById(R.id.androidcht_ui_calculating_tabcontent1_stock_dividends));
                stockDividendInput.setBackgroundColor(ColorUtil.getColor(ThemeColors.PAGE_BACKGROUND));
                stockDividendInput.setTextColor(ColorUtil.getColor(ThemeColors.TEXT));
                stockDividendInput.setHint(textProperties.getProperty("FINANCE_TOOL_HINT"));

                cashDividendInput = (DratetoEditText) (tabContentView
                        .findViewById(R.id.androidcht_ui_calculating_tabcontent1_cash_dividends));
                cashDividendInput.setBackgroundColor(ColorUtil.getColor(ThemeColors.PAGE_BACKGROUND));
                cashDividendInput.setTextColor(ColorUtil.getColor(ThemeColors.TEXT));
                cashDividendInput.setHint(textProperties.getProperty("FINANCE_TOOL_HINT"));

                referencePriceText = (TextView) tabContentView
                        .findViewById(R.id.androidcht_ui_calculating_tabcontent1_reference_price);

                // Fills the inputs and the result from the restored strings. On a first launch
                // these are all empty.
                lastClosingPriceInput.setText(lastClosingPrice);
                stockDividendInput.setText(stockDividend);
                cashDividendInput.setText(cashDividend);
                referencePriceText.setText(xdXrReferencePrice);

                calculateButton = (Button) tabContentView
                        .findViewById(R.id.androidcht_ui_calculating_tabcontent1_calculating);
                calculateButton.setText(textProperties
                        .getProperty("FINANCE_TOOL_TEST_CALCULATING"));
                calculateButton.setTextColor(ColorUtil.getColor(ThemeColors.TEXT_LIGHT));
                calculateButton.setBackgroundResource(ColorUtil.getColor(ThemeColors.BUTTON_BACKGROUND));
                calculateButton.getLayoutParams().height = (int) ViewUtil.dpToPx(activity, 40);
                calculateButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Order of checks: the previous close is required and must be a valid
                        // number above 0. The stock dividend is optional and must not be negative.
                        // The cash dividend is optional, must not be negative, and must not exceed
                        // the previous close. The first failure shows its message and stops the
                        // calculation.
                        FunctionUtil.hideSoftInput(activity, v);

                        // The trimmed, normalized text replaces what the watchers stored, so the
                        // saved state matches what was validated.
                        lastClosingPrice = normalizeDecimal(lastClosingPriceInput.getText()
                                .toString().trim());
                        stockDividend = normalizeDecimal(stockDividendInput.getText()
                                .toString().trim());
                        cashDividend = normalizeDecimal(cashDividendInput.getText()
                                .toString().trim());
                        // Clears the previous result before validation. The watcher on this view
                        // also clears xdXrReferencePrice, so a failed attempt does not leave a
                        // stale saved result.
                        referencePriceText.setText("");

                        if (lastClosingPrice.equals("")) {
                            showErrorDialog(textProperties
                                    .getProperty("FINANCE_TOOL_PLEASE_BEFORE_YCLOSE"));
                            return;
                        }

                        // isValidNumber runs before parseDouble, so parseDouble only sees strings
                        // the regex accepted.
                        if (!isValidNumber(lastClosingPrice)
                                || Double.parseDouble(lastClosingPrice) <= 0) {
                            showErrorDialog(textProperties
                                    .getProperty("FINANCE_TOOL_BEFORE_INPUT_ERROR"));
                            return;
                        }

                        if (!stockDividend.equals("")) {
                            if (!isValidNumber(stockDividend)
                                    || Double.parseDouble(stockDividend) < 0) {
                                showErrorDialog(textProperties
                                        .getProperty("FINANCE_TOOL_STOCK_GU_LI_INPUT_ERROR"));
                                return;
                            }
                        }

                        // Capping cash at the previous close keeps lastPrice - cash at 0 or above.
                        // Because stock is at least 0, the divisor is at least 1, so base is never
                        // negative or infinite.
                        if (!cashDividend.equals("")) {
                            if (!isValidNumber(cashDividend)
                                    || Double.parseDouble(cashDividend) < 0
                                    || Double.parseDouble(cashDividend) > Double
                                    .parseDouble(lastClosingPrice)) {
                                showErrorDialog(textProperties
                                        .getProperty("FINANCE_TOOL_STOCK_CASH_GU_LI_INPUT_ERROR"));
                                return;
                            }
                        }

                        try {
                            double lastPrice = Double.valueOf(lastClosingPrice);
                            // Empty optional inputs count as 0.
                            double stock = stockDividend.equals("") ? 0 : Double
                                    .valueOf(stockDividend);
                            double cash = cashDividend.equals("") ? 0 : Double
                                    .valueOf(cashDividend);

                            // The stock dividend is divided by 10 before being added to 1. For
                            // example, with previous close 100, stock dividend 1 and cash dividend
                            // 2, base = (100 - 2) / 1.1 = 89.0909..., which falls in the 50-100
                            // band, so the tick is 0.1.
                            double base = (lastPrice - cash) / ((stock / 10) + 1);
                            double tick = priceTickFor(base);
                            // The base is snapped to the tick grid: the tick count is rounded
                            // half-up by roundToLong and then scaled back by the tick.
                            double adjustedBase = PriceCalculator
                                    .multiply(roundToLong(PriceCalculator.divide(base,
                                            tick)), tick);

                            // A long printed double, such as one carrying binary noise digits,
                            // switches the result view to a 12sp text size before the two-decimal
                            // formatted value is shown.
                            if (String.valueOf(adjustedBase).length() > 14)
                                referencePriceText.setTextSize(12);
                            referencePriceText.setText(formatDecimal(adjustedBase, null));
                        } catch (ArithmeticException e) {
                            showErrorDialog(textProperties
                                    .getProperty("FINANCE_TOOL_CALCULATING_ERROR"));
                        } catch (Exception e) {
                            showErrorDialog(textProperties
                                    .getProperty("FINANCE_TOOL_ERROR") + e.getMessage());
                        }
                    }
                });

                tabViews.add(tabContentView);
            } else {
                View tabContentView = inflater.inflate(
                        R.layout.tab_calculating_tabcontent2_v3, null);

                ListView listView = (ListView) tabContentView
                        .findViewById(R.id.androidcht_ui_calculating_tabcontent2_listview);
                // A transparent cache hint and no divider. A divider height of 0 also drops the
                // divider term in measureListViewHeight.
                listView.setCacheColorHint(0x00000000);
                listView.setDivider(null);
                listView.setDividerHeight(0);

                // The adapter starts with no data. Rows arrive later through setData, from the
                // click handler or from onResume.
                resultAdapter = new ResultListAdapter(activity.getApplicationContext(), null);
                listView.setAdapter(resultAdapter);
                measureListViewHeight(listView);

                ((TextView) (tabContentView
                        .findViewById(R.id.androidcht_ui_calculating_tabcontent2_buy_average_price_title)))
                        .setText(textProperties
                                .getProperty("FINANCE_TOOL_BUY_AVG_PRICE_TITLE", ""));

                buyAveragePriceInput = (DratetoEditText) (tabContentView
                        .findViewById(R.id.androidcht_ui_calculating_tabcontent2_buy_average_price));
                buyAveragePriceInput.setBackgroundColor(ColorUtil.getColor(ThemeColors.PAGE_BACKGROUND));
                buyAveragePriceInput.setTextColor(ColorUtil.getColor(ThemeColors.TEXT));

                ((TextView) (tabContentView
                        .findViewById(R.id.androidcht_ui_calculating_tabcontent2_buy_stock_amount_title)))
                        .setText(textProperties.getProperty("FINANCE_TOOL_BUY_COUNT_TITLE",
                                ""));

                buyStockAmountInput = (DratetoEditText) (tabContentView
                        .findViewById(R.id.androidcht_ui_calculating_tabcontent2_buy_stock_amount));
                buyStockAmountInput.setBackgroundColor(ColorUtil.getColor(ThemeColors.PAGE_BACKGROUND));
                buyStockAmountInput.setTextColor(ColorUtil.getColor(ThemeColors.TEXT));

                ((TextView) (tabContentView
                        .findViewById(R.id.androidcht_ui_calculating_tabcontent2_sell_average_price_title)))
                        .setText(textProperties
                                .getProperty("FINANCE_TOOL_SELL_AVG_PRICE_TITLE", ""));

                sellAveragePriceInput = (DratetoEditText) (tabContentView
                        .findViewById(R.id.androidcht_ui_calculating_tabcontent2_sell_average_price));
                sellAveragePriceInput.setBackgroundColor(ColorUtil.getColor(ThemeColors.PAGE_BACKGROUND));
                sellAveragePriceInput.setTextColor(ColorUtil.getColor(ThemeColors.TEXT));

                ((TextView) (tabContentView
                        .findViewById(R.id.androidcht_ui_calculating_tabcontent2_stock_dividends_title)))
                        .setText(textProperties.getProperty("STOCK_GU_LI", ""));

                sellStockDividendInput = (DratetoEditText) (tabContentView
                        .findViewById(R.id.androidcht_ui_calculating_tabcontent2_stock_dividends));
                sellStockDividendInput.setBackgroundColor(ColorUtil.getColor(ThemeColors.PAGE_BACKGROUND));
                sellStockDividendInput.setTextColor(ColorUtil.getColor(ThemeColors.TEXT));

                ((TextView) (tabContentView
                        .findViewById(R.id.androidcht_ui_calculating_tabcontent2_cash_dividends_title)))
                        .setText(textProperties.getProperty("STOCK_CASH_GU_LI", ""));

                sellCashDividendInput = (DratetoEditText) (tabContentView
                        .findViewById(R.id.androidcht_ui_calculating_tabcontent2_cash_dividends));
                sellCashDividendInput.setBackgroundColor(ColorUtil.getColor(ThemeColors.PAGE_BACKGROUND));
                sellCashDividendInput.setTextColor(ColorUtil.getColor(ThemeColors.TEXT));

                // Refills the five profit inputs from restored state. On a first launch they are
                // empty.
                buyAveragePriceInput.setText(avgStockBuyPrice);
                buyStockAmountInput.setText(buyStockAmount);
                sellAveragePriceInput.setText(avgSellStockPrice);
                sellStockDividendInput.setText(plStockDividend);
                sellCashDividendInput.setText(plCashDividend);

                secondCalculateButton = (Button) tabContentView
                        .findViewById(R.id.androidcht_ui_calculating_tabcontent2_calculating);
                secondCalculateButton.setText(textProperties
                        .getProperty("FINANCE_TOOL_CALCULATING_BUTTON", ""));
                secondCalculateButton.getLayoutParams().height = (int) ViewUtil.dpToPx(activity,
                        40);
                secondCalculateButton.setBackgroundResource(ColorUtil
                        .getColor(ThemeColors.BUTTON_BACKGROUND));
                secondCalculateButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FunctionUtil.hideSoftInput(activity, v);
                        // Clears the shown rows and starts a fresh results list before validating,
                        // so a rejected input leaves the page empty.
                        resultAdapter.setData(null);
                        results = new ArrayList<CharSequence>();
                        String avgPriceInput = normalizeDecimal(buyAveragePriceInput
                                .getText()
                                .toString().trim());
                        String buyCountInput = normalizeDecimal(buyStockAmountInput.getText()
                                .toString().trim());
                        String sellAvgPriceInput = normalizeDecimal(sellAveragePriceInput
                                .getText()
                                .toString().trim());
                        String sellStockInput = normalizeDecimal(sellStockDividendInput
                                .getText()
                                .toString().trim());
                        String sellCashInput = normalizeDecimal(sellCashDividendInput
                                .getText()
                                .toString().trim());

                        // The buy price, share count and sell price are each checked for emptiness
                        // first, in that order, before any format check. So an empty field gets
                        // its own prompt rather than a format error.
                        if (avgPriceInput.equals("")) {
                            showErrorDialog(textProperties
                                    .getProperty("FINANCE_TOOL_BUY_AVG_PRICE"));
                            return;
                        }

                        if (buyCountInput.equals("")) {
                            showErrorDialog(textProperties
                                    .getProperty("FINANCE_TOOL_BUY_COUNT"));
                            return;
                        }

                        if (sellAvgPriceInput.equals("")) {
                            showErrorDialog(textProperties
                                    .getProperty("FINANCE_TOOL_SELL_AVG_PRICE"));
                            return;
                        }

                        if (!isValidNumber(avgPriceInput)
                                || Double.parseDouble(avgPriceInput) <= 0) {
                            showErrorDialog(textProperties
                                    .getProperty("FINANCE_TOOL_BUY_AVG_ERROE"));
                            return;
                        }

                        // The share count must be a whole number above 0: "1000" passes, while
                        // "1000.0" and "0" are rejected.
                        if (!isValidNumber(buyCountInput)
                                || Double.parseDouble(buyCountInput) <= 0
                                || (buyCountInput.indexOf(".") >= 0)) {
                            showErrorDialog(textProperties
                                    .getProperty("FINANCE_TOOL_BUY_ERROR"));
                            return;
                        }

                        if (!isValidNumber(sellAvgPriceInput)
                                || Double.parseDouble(sellAvgPriceInput) <= 0) {
                            showErrorDialog(textProperties
                                    .getProperty("FINANCE_TOOL_SELL_AVG_ERROR"));
                            return;
                        }

                        if (!sellStockInput.equals("")
                                && (!isValidNumber(sellStockInput)
                                || Double.parseDouble(sellStockInput) < 0)) {
                            showErrorDialog(textProperties
                                    .getProperty("FINANCE_TOOL_STOCK_GU_LI_INPUT_ERROR"));
                            return;
                        }

                        // The optional cash dividend may not exceed the buy average price. The
                        // optional stock dividend only has to be a non-negative number.
                        if (!sellCashInput.equals("")
                                && (!isValidNumber(sellCashInput)
                                || Double.parseDouble(sellCashInput) < 0 || Double
                                .parseDouble(sellCashInput) > Double
                                .parseDouble(avgPriceInput))) {
                            showErrorDialog(textProperties
                                    .getProperty("FINANCE_TOOL_STOCK_CASH_GU_LI_INPUT_ERROR"));
                            return;
                        }

                        try {
                            double avgPriceValue = Double.valueOf(avgPriceInput);
                            double buyStockValue = Double.valueOf(buyCountInput);
                            double stockDividendValue = sellStockInput.equals("") ? 0 : Double
                                    .valueOf(sellStockInput);
                            double cashDividendValue = sellCashInput.equals("") ? 0 : Double
                                    .valueOf(sellCashInput);
                            double sellAvgPriceValue = Double.valueOf(sellAvgPriceInput);

                            // 買入金額 = 均價 * 買進股數 * 1.001425
                            long buyAmount = roundToLong(avgPriceValue * buyStockValue * 1.001425);
                            results.add(String.valueOf(buyAmount));

                            // 配股後庫存 = 庫存 * (1+(股息/10))
                            long buyStockValueAfter = roundToLong(PriceCalculator
                                    .multiply(Double.valueOf(buyCountInput),
                                            1 + (stockDividendValue / 10)));
                            results.add(String.valueOf(buyStockValueAfter));

                            // 配股後成本 = (均價 - 現金股利) / (1+ (股息 /10))
                            double buyAvgNew = (avgPriceValue - cashDividendValue)
                                    / (1 + (stockDividendValue / 10));
                            results.add(String.valueOf(roundToScale(buyAvgNew, 2)));

                            // 賣出金額 = 賣出均價 * 配股後庫存 * 0.995575
                            long sellAmount = roundToLong(sellAvgPriceValue * buyStockValueAfter
                                    * 0.995575);
                            results.add(String.valueOf(sellAmount));

                            // 配現 = 庫存 * 現金股利
                            long cashAmount = roundToLong(buyStockValue * cashDividendValue);
                            results.add(String.valueOf(cashAmount));

                            // 損益 = 賣出金額 + 配現 - 買入金額
                            results.add(formatDecimal(sellAmount + cashAmount - buyAmount, null));

                            // The rows reach the adapter only after all six values are added.
                            resultAdapter.setData(results);
                        } catch (ArithmeticException e) {
                            showErrorDialog(textProperties
                                    .getProperty("FINANCE_TOOL_CALCULATING_ERROR"));
                        } catch (Exception e) {
                            showErrorDialog(textProperties
                                    .getProperty("FINANCE_TOOL_ERROR") + e.getMessage());
                        }
                    }
                });

                tabViews.add(tabContentView);
            }
        }

        pagerAdapter = new CalculatingPagerAdapter(tabViews, subTabNames);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(selectedSubTab);

        // Each watcher copies the field's raw text into its string field on every edit. This lets
        // onSaveInstanceState keep unsubmitted input without any calculate press.
        lastClosingPriceInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                lastClosingPrice = s.toString();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        stockDividendInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                stockDividend = s.toString();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        cashDividendInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                cashDividend = s.toString();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Watching the output view keeps xdXrReferencePrice equal to the displayed result,
        // including the clear at the start of each calculation.
        referencePriceText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                xdXrReferencePrice = s.toString();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        buyAveragePriceInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                avgStockBuyPrice = s.toString();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        buyStockAmountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                buyStockAmount = s.toString();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        sellAveragePriceInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                avgSellStockPrice = s.toString();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        sellStockDividendInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                plStockDividend = s.toString();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        sellCashDividendInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                plCashDividend = s.toString();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplies the stored rows, which may be null on a first launch or restored from the
        // bundle. resultAdapter is set in onCreateView, which runs before onResume.
        resultAdapter.setData(results);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // These keys must match the ones read in onCreateView, or the values come back as the ""
        // defaults.
        outState.putString("LastClosingPrice", lastClosingPrice);
        outState.putString("StockDividend", stockDividend);
        outState.putString("CashDividend", cashDividend);
        outState.putString("XdXrReferencePrice", xdXrReferencePrice);

        outState.putString("AvgStockBuyPrice", avgStockBuyPrice);
        outState.putString("BuyStockAmount", buyStockAmount);
        outState.putString("AvgSellStockPrice", avgSellStockPrice);
        outState.putString("PLStockDividend", plStockDividend);
        outState.putString("PLCashDividend", plCashDividend);

        outState.putCharSequenceArrayList("results", results);
    }

    @Override
    protected void onQuoteUpdate(TelegramEvent event) {
        final int requestId = event.requestId;
    }

    /**
     * 1. 非負整數 && 非負小數
     * 2. 整數部分只能是0~9
     * 3. 含小數點時, 整數部分超過一碼不能以0開頭
     * 4. 小數點後只能有數字
     */
    public boolean isValidNumber(String value) {
        // Accepts only unsigned decimals made of ASCII digits, with an optional dot followed by at
        // least one digit. Examples: "12.5" and "0.5" pass; "-1", "5." and "1e3" fail; "012.5"
        // fails on the leading-zero rule. Null and empty strings return false before the regex
        // runs.
        if (value == null || value.equals(""))
            return false;
        Pattern pattern = Pattern.compile("^\\d*(\\.\\d{1,})?$");
        Matcher matcher = pattern.matcher(value);
        // 判斷小數點前是否為0開頭
        if (value.indexOf(".") > 0) {
            String first = value.substring(0, value.indexOf("."));
            if (first.length() > 1 && first.substring(0, 1).equals("0"))
                return false;
        }
        return matcher.matches();
    }

    /**
     * Serves the prebuilt page views by position. Each view is its own key object, so
     * isViewFromObject can compare by identity.
     */
    private class CalculatingPagerAdapter extends PagerAdapter {
        private ArrayList<View> pageViews;
        private ArrayList<String> tabTitles;

        public CalculatingPagerAdapter(ArrayList<View> pageViews, ArrayList<String> tabTitles) {
            super();
            this.pageViews = pageViews;
            this.tabTitles = tabTitles;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Adds the existing page view at child index 0 rather than inflating a new one.
            // destroyItem only detaches it, so the same view, with its input state, is reused when
            // the page comes back.
            container.addView(pageViews.get(position), 0);

            return pageViews.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(pageViews.get(position));
        }

        @Override
        public int getCount() {
            // The count comes from the title list. The construction loop builds one page per
            // title, so both lists have the same size.
            return pageViews == null ? 0 : tabTitles.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }
    }

    /**
     * Each band includes its lower bound: 9.99 maps to 0.01, 10 to 0.05, 89.09 to 0.1, 100 to 0.5,
     * 999 to 1, and anything from 1000 upward to 5. A negative input also falls to the last
     * branch, but the validation before the reference-price formula keeps base at 0 or above.
     */
    private double priceTickFor(double price) {
        if (price >= 0 && price < 10) {
            return 0.01;
        } else if (price >= 10 && price < 50) {
            return 0.05;
        } else if (price >= 50 && price < 100) {
            return 0.1;
        } else if (price >= 100 && price < 500) {
            return 0.5;
        } else if (price >= 500 && price < 1000) {
            return 1;
        } else {
            return 5;
        }
    }
}
