/*
 * Searches for an underlying stock, either from a typed key or from a preset list entry, then
 * opens the option list for the stock picked from the results. Both paths call requestSearch,
 * which sends an "S" telegram and parses the reply into rows of "="-separated fields. The rows go
 * through resultHandler to showResults, which lists them in a dialog; picking a row builds a
 * WarrantParameter and sends the "StockOptionListV2" event. selectedIndex, selectedName and
 * pendingNewSearch carry which path started the search from the click handlers through to the
 * reply and the dialog.
 */
package com.drateto.function;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.drateto.function.util.InputRuleUtil;
import com.drateto.function.util.FunctionUtil;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.WarrantParameter;
import com.drateto.variable.utility.ColorUtil;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.ActionDialog;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoEditText;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.SearchResultAdapter;
import com.drateto.widget.dialog.DialogHelper;

import com.drateto.telegram.request.RequestBuilder;
import com.drateto.network.TelegramCallback;
import com.drateto.network.TelegramResponse;
import com.drateto.skin.theme.color.ThemeColors;

/**
 * 選擇欲搜尋的股票
 */
public class StockOptionTargetFragment extends BaseFragment {

    private View rootView;
    private View actionBarView;

    private DratetoEditText searchEdit;

    /**
     * Dialog title for the results: the picked list entry, or "" for a typed search.
     */
    private String selectedName;

    private String title;
    /**
     * Parallel arrays from "SOT_Code" and "SOT_Name". The list shows the names, and a pick at
     * index i sends optionCodes[i], so both arrays must have the same length and order.
     */
    private String[] optionCodes;
    private String[] optionNames;

    private InputMethodManager inputMethodManager;
    /**
     * Set by a typed search; when the reply arrives, it causes selectedIndex to be reset to -1
     * before the results are shown.
     */
    private boolean pendingNewSearch;
    /**
     * Row of the picked preset entry, which showResults uses to look up the option code; -1 means
     * there is none.
     */
    private int selectedIndex;
    private ActionDialog resultDialog;

    /**
     * Created with no Looper argument, so it is bound to the thread that constructs the fragment.
     * The telegram callback posts parsed rows here, and showResults then runs with the
     * selectedIndex and selectedName current at that moment.
     */
    private Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            showResults(selectedIndex, selectedName, (String[][]) msg.obj);
        }
    };

    /**
     * Builds the query from the optional code, the search key and CommonInfo.searchParam, then
     * sends it. Each outcome handled here (rows found, no match, error reply, timeout, negative
     * send result) dismisses the progress the caller showed.
     */
    private void requestSearch(String middleOptionData, String searchKey) {
        String content = RequestBuilder.getInstance().buildSearchQuery(middleOptionData, searchKey, CommonInfo.searchParam);

        int result = PublishTelegram.getInstance().send("S", content, new TelegramCallback() {
            @Override
            public void onResponse(TelegramResponse telegramResponse) {
                // Both resultCode and errorCode must be zero; otherwise the reply's message is
                // shown as a toast.
                if (telegramResponse.resultCode == 0 && telegramResponse.errorCode == 0) {
                    String data = FunctionUtil.toPlainText(telegramResponse.data);
                    String[][] stocks = parseSearchResult(data);

                    // parseSearchResult returns null only for empty data, and that case is
                    // reported as no match.
                    if (stocks != null) {
                        // pendingNewSearch is consumed here, so a typed search resets
                        // selectedIndex to -1 just before the rows are posted.
                        if (pendingNewSearch) {
                            pendingNewSearch = false;
                            selectedIndex = -1;
                        }
                        resultHandler.sendMessage(resultHandler.obtainMessage(0, stocks));
                        host.dismissProgress();
                    } else {
                        ToastUtil.show(activity, textProperties.getProperty("NO_MATCH_PRODUCT"));
                        host.dismissProgress();
                    }
                } else {
                    ToastUtil.show(activity, telegramResponse.message);
                    host.dismissProgress();
                }
            }

            @Override
            public void onTimeout() {
                ToastUtil.show(activity, textProperties.getProperty("SearchStockOptionOInfoTimeout"));
                host.dismissProgress();
            }
        });

        // A negative return from send is reported right away, using the text from getResourceText.
        if (result < 0) {
            ToastUtil.show(activity, getResourceText(result));
            host.dismissProgress();
        }
    }

    /**
     * Needs actionBarView to be inflated first. Style 3 shows a 30 dp menu button with a 5 dp left
     * margin that toggles the host menu; other styles show a back button that pops the back stack,
     * plus a centred title.
     */
    private void setupActionBar() {
        getActionBar().setDisplayOptions(16);
        getActionBar().setCustomView(actionBarView);
        if (CommonInfo.uiStyle == 3) {
            TextView tv = (TextView) actionBarView.findViewById(IdRes.text);
            Button left = (Button) actionBarView.findViewById(IdRes.left);
            left.setBackgroundResource(DrawableRes.btn_menu);
            (((ViewGroup.MarginLayoutParams) left.getLayoutParams())).leftMargin = (int) ViewUtil.dpToPx(activity, 5);
            (((ViewGroup.MarginLayoutParams) left.getLayoutParams())).width = (int) ViewUtil.dpToPx(activity, 30);
            (((ViewGroup.MarginLayoutParams) left.getLayoutParams())).height = (int) ViewUtil.dpToPx(activity, 30);
            left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    host.toggleMenu();
                }
            });
            tv.setTextColor(0xffffffff);
            tv.setText(title);
        } else {
            DratetoTextView tv = (DratetoTextView) actionBarView.findViewById(IdRes.actionbar_title);
            DratetoActionBarButton back = (DratetoActionBarButton) actionBarView.findViewById(IdRes.actionbar_left);
            back.setText(textProperties.getProperty("BACK", ""));
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getFragmentManager().popBackStack();
                }
            });
            tv.setText(title);
            tv.setTextSize(ViewUtil.dpToPx(activity, 20));
            tv.setGravity(Gravity.CENTER);
        }
    }

    /**
     * Drops carriage returns, splits the reply into lines, then splits each line on "=". For
     * "A1=Alpha\r\nB2=Beta\n" it returns [["A1","Alpha"],["B2","Beta"]], because String.split
     * drops the trailing empty line. Empty input returns null.
     */
    private String[][] parseSearchResult(String data) {
        String[][] result = null;

        if (data.length() > 0) {
            data = data.replaceAll("\r", "");
            String[] lines = data.split("\n");

            result = new String[lines.length][];

            for (int i = 0; i < lines.length; i++) {
                String line = lines[i];
                result[i] = line.split("=");
            }
        }

        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Loads the text and config properties, then takes the title from the text properties for
        // style 3 or from config otherwise. On recreation the title comes from the saved state
        // written in onSaveInstanceState.
        super.onCreate(savedInstanceState);

        textProperties = PropertyLoader.getTextProperties(activity);
        configProperties = PropertyLoader.getConfigProperties(activity);

        if (savedInstanceState == null) {
            if (CommonInfo.uiStyle == 3) {
                title = textProperties.getProperty("STOCK_INFO_TITLE");
            } else {
                title = config.getString("title");
            }
        } else {
            title = savedInstanceState.getString("title");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The action bar layout depends on the UI style and must be inflated before setupActionBar
        // looks up its views.
        if (CommonInfo.uiStyle == 3) {
            actionBarView = inflater.inflate(LayoutIds.actionbar_normal_v2, container, false);
        } else {
            actionBarView = inflater.inflate(LayoutIds.actionbar_style_simple, container, false);
        }
        setupActionBar();

        optionNames = getPropertyArray("SOT_Name");
        optionCodes = getPropertyArray("SOT_Code");

        inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

        View rootView = inflater.inflate(LayoutIds.fragment_stock_option_target, container, false);
        this.rootView = rootView;

        TextView errorText = (TextView) rootView.findViewById(IdRes.error_text);
        errorText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(activity, 14));

        searchEdit = (DratetoEditText) rootView.findViewById(IdRes.search_text);
        searchEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(activity, 18));
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit clears a shown input error: the error label is hidden and the text
                // colour is reset.
                if (rootView.findViewById(IdRes.error_text).getVisibility() == View.VISIBLE) {
                    rootView.findViewById(IdRes.error_text).setVisibility(View.GONE);
                    searchEdit.setTextColor(ColorUtil.resolve(ThemeColors.normalTextColor));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        Button searchButton = (Button) rootView.findViewById(IdRes.search_button);
        searchButton.setText(textProperties.getProperty("SEARCH"));
        searchButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(activity, 18));
        searchButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Typed search: hides the keyboard and clears selectedName, so the dialog gets an
                // empty title. The text is sent only if it passes the KEY_IN_RULE6/INPUT_RULE6
                // check. Failing text turns red and shows the error label, and empty text gets a
                // prompt toast.
                inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);

                String text = searchEdit.getText().toString().trim();
                selectedName = "";

                if (text.length() > 0) {
                    if (InputRuleUtil.matches(text, configProperties.getProperty("KEY_IN_RULE6"), configProperties.getProperty("INPUT_RULE6"))) {
                        host.showProgress();
                        pendingNewSearch = true;
                        requestSearch(null, text);
                    } else {
                        searchEdit.setTextColor(ColorUtil.resolve(ThemeColors.errorColor));
                        rootView.findViewById(IdRes.error_text).setVisibility(View.VISIBLE);
                        return;
                    }
                } else {
                    ToastUtil.show(activity, textProperties.getProperty("PROMPT_INPOUT_PRODUCT_INFO"));
                }
            }
        });

        SearchResultAdapter adapter = new SearchResultAdapter(activity, optionNames);
        ListView listView = (ListView) rootView.findViewById(IdRes.search_list);
        listView.setCacheColorHint(0);
        listView.setDividerHeight(0);
        listView.setBackgroundColor(ColorUtil.resolve(ThemeColors.listBackground));
        listView.setContentDescription("ListView");
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int itemIndex, long id) {
                // A list pick sends the option code as both arguments and clears
                // pendingNewSearch, so selectedIndex stays on this row.
                selectedName = ((String) parent.getAdapter().getItem(itemIndex));
                selectedIndex = itemIndex;
                pendingNewSearch = false;
                host.showProgress();

                requestSearch(optionCodes[itemIndex], optionCodes[itemIndex]);
            }
        });
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Applies the theme to the root view while the view is torn down.
        FunctionUtil.applyTheme(activity, rootView);
    }

    /**
     * show matched stock data
     *
     * @param selectedIndex index of selected name, or -1 after a typed search
     */
    public void showResults(final int selectedIndex, String name, final String[][] stocks) {
        // Empty results raise an alert instead of a list dialog.
        if (stocks.length < 1) {
            DialogHelper.showAlert(activity, textProperties.getProperty("NO_MATCH_PRODUCT"));
        } else {
            // The dialog lists the second field of each row. A row with fewer than two fields
            // leaves a null entry, and tapping it does nothing.
            int count = stocks.length;
            String[] values = new String[count];

            for (int i = 0; i < count; i++) {
                if (stocks[i].length >= 2) {
                    values[i] = stocks[i][1];
                }
            }

            resultDialog = DialogHelper.createListDialog(activity, name, values, true, new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // A typed search (selectedIndex -1) passes an empty option id; a preset pick
                    // passes its own code.
                    String optionId = "";
                    if (selectedIndex != -1) {
                        optionId = optionCodes[selectedIndex];
                    }

                    if (stocks[position].length < 2) {
                        return;
                    }

                    // The chosen row's first field is the stock id given to WarrantParameter. The
                    // next page's title is a fixed prefix followed by the row's second field.
                    WarrantParameter param = new WarrantParameter("", stocks[position][0], optionId, 0, 0, 0, 0, 0, 0, 100);

                    String stockNameC = stocks[position][1];
                    String stockID = stocks[position][0];

                    Bundle bundle = new Bundle();
                    bundle.putString("StockOptionListTitle", "現貨標的：" + stocks[position][1]);
                    bundle.putSerializable("StockOptionParam", param);

                    sendEvent("StockOptionListV2", bundle);

                    // The dialog is dismissed only after the event has been sent.
                    resultDialog.dismiss();
                }
            });

            resultDialog.show();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the title so onCreate can restore it instead of choosing it again.
        outState.putString("title", title);
    }
}
