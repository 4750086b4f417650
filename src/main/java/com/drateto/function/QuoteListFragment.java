/*
 * Shows a two-level menu of market categories read from configuration, with a keyword search whose
 * results appear in a paged two-column grid. Tapping a menu entry with code "11", "12" or "13" at
 * the first level opens its second-level menu. Any other tap, and any tap at the second level,
 * hands the host a bundle that opens a list function, and tapping a search result hands the host
 * the whole result list plus the tapped position. Menu changes, search replies, timeouts and
 * speech results all pass through the shared handler, whose message codes 0 to 5 pick what to
 * redraw. The menu state (layer, functionId, functionName and the two parallel arrays) is saved in
 * onSaveInstanceState and restored in onCreate, and subclasses supply the title layouts and the
 * look of menu rows.
 */
package com.drateto.function;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drateto.function.util.FunctionUtil;
import com.drateto.function.util.InputRuleUtil;
import com.drateto.loginflow.LoginInfo;
import com.drateto.telegram.kotlin.subbrokerage.SubBrokerageManager;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.GlobalConfig;
import com.drateto.variable.object.ItemListResult;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.DialogUtility;
import com.drateto.variable.utility.ThemeUtility;
import com.drateto.variable.utility.ViewUtility;
import com.drateto.widget.DratetoButton;
import com.drateto.widget.DratetoEditText;
import com.drateto.widget.DratetoTextView;

import com.drateto.network.TelegramCallback;
import com.drateto.network.TelegramResponse;
import com.drateto.telegram.request.RequestBuilder;
import com.drateto.skin.theme.color.ThemeColors;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Function: 商品清單
 */
abstract public class QuoteListFragment extends BaseFragment {

    /**
     * Root view inflated in onCreateView and returned to the framework; every other view field is
     * looked up inside it.
     */
    private View fragmentView;
    private ListView listView;
    private RecyclerView recyclerView;

    /**
     * Reads functionIds and functionNames live, so replacing those arrays and then calling
     * notifyDataSetChanged redraws the menu.
     */
    private MenuAdapter menuAdapter;
    private ResultAdapter resultAdapter;
    /**
     * Kept from onCreateView so handler messages 0 and 1 can later pass the same inflater and
     * container to buildSubLayout and buildRootLayout.
     */
    private LayoutInflater inflater;
    private ViewGroup container;

    private DratetoEditText searchEdit;//查詢框
    private DratetoButton searchButton;//查詢按鈕
    /**
     * Trimmed search text from the last search click; search() reads this field rather than the
     * edit box, so page changes repeat the same term after the box has been cleared.
     */
    private String keyword;
    private String lastKeyword;

    private TextView errorText;//錯誤文字

    /**
     * Size in dp used for both the width and the height of the speech button.
     */
    private static int speakButtonSize = 36;

    // 分頁功能
    private DratetoButton pageUpButton;//向上頁
    private DratetoButton pageDownButton;//向下頁
    private TextView pageText;//頁數說明
    private LinearLayout pageLayout;
    /**
     * Zero-based index of the first row requested from the server, recomputed by computeOffset
     * before each request.
     */
    private int offset = 0; //換頁位置
    /**
     * One-based page number; the page buttons move it and resetPaging returns it to 1 for a new
     * keyword.
     */
    private int currentPage = 1; //目前頁碼
    private int totalCount; // 總筆數
    /**
     * Stays 0 until a result has more rows than pageSize.
     */
    private int totalPages = 0; // 總頁數
    /**
     * Rows per page, read from the ListCount config entry in onCreate with 200 as the default.
     */
    private int pageSize; //每頁總筆數

    private RelativeLayout noMatchLayout;

    /**
     * Last result delivered by handler message 2, stored even when it is null; result clicks pass
     * its list to the detail screen.
     */
    private ItemListResult marketList;

    protected View titleView;
    /**
     * Parallel arrays: a menu position indexes both, so entry i's code and label must sit at the
     * same index in each.
     */
    protected String[] functionIds, functionNames;
    //預設第一層
    protected int layer = 1;
    //地區及功能代號
    protected String functionId = "US";
    // 更新頁面標題用
    protected String functionName = "";
    /**
     * Handler(Callback) binds to the looper of the thread that creates the fragment, so network
     * callbacks that post messages here get their UI work run on that thread.
     */
    protected Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // Sent after a first-level tap has already swapped in the second-level arrays; the
                // subclass rebuilds its title area and the menu then redraws from the new arrays.
                case 0:
                    buildSubLayout(inflater, container);
                    menuAdapter.notifyDataSetChanged();
                    return true;
                // Sent by the back key after the root arrays have been reloaded.
                case 1:
                    buildRootLayout(inflater, container);
                    menuAdapter.notifyDataSetChanged();
                    return true;
                // Search reply from search(); a null result or one with totalCount 0 shows the
                // no-match panel and hides the grid.
                case 2:
                    /*
                    parse and handle result
                     */
                    ItemListResult result = (ItemListResult) msg.obj;

                    // Assigned before the null check, so a failed parse also clears the list that
                    // result clicks would pass on.
                    marketList = result;
                    //隱藏功能選單
                    listView.setVisibility(View.GONE);
                    if (result == null || result.totalCount == 0) {
                        noMatchLayout.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    } else {
                        noMatchLayout.setVisibility(View.GONE);

                        totalCount = result.totalCount; // 總筆數
                        // Paging shows only when the server reports more rows than one page holds;
                        // for example 450 rows with pageSize 200 goes to updatePaging, while 150
                        // rows hides the page bar.
                        if (totalCount > pageSize) {
                            updatePaging();
                        } else {
                            hidePaging();
                        }

                        recyclerView.setVisibility(View.VISIBLE);

                        // The first result creates the adapter; later results reuse it, re-attach
                        // it to the grid and notify it so the grid redraws with the new data.
                        if (resultAdapter == null) {
                            resultAdapter = new ResultAdapter();
                            resultAdapter.setResult(result);
                            recyclerView.setAdapter(resultAdapter);
                        } else {
                            recyclerView.setAdapter(resultAdapter);
                            resultAdapter.setResult(result);
                            resultAdapter.notifyDataSetChanged();
                        }
                    }
                    // Closes the progress dialog that search() opened.
                    host.dismissProgressDialog();
                    return true;
                // Timeout from the search callback: the no-match panel is reused to show the
                // timeout text, and the grid's visibility is left unchanged.
                case 3:
                    TextView txt = (TextView) noMatchLayout.findViewById(R.id.no_match_text);
                    ViewUtility.setAutoFitTextWithColor(txt, textProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"), (int) (ViewUtility.getScreenWidth(activity)), ViewUtility.dpToPx(activity, 16), Color.WHITE);
                    noMatchLayout.setVisibility(View.VISIBLE);
                    host.dismissProgressDialog();
                    return true;
                // Empty keyword, sent from either the search button or search(); the dismiss call
                // is harmless when no dialog was shown.
                case 4:
                    Toast.makeText(activity, textProperties.getProperty("PROMPT_INPOUT_PRODUCT_INFO"), Toast.LENGTH_SHORT).show();
                    host.dismissProgressDialog();
                    return true;
                // Speech result from onActivityResult: only the first candidate is copied into the
                // box, and no search starts until the user presses the button.
                case 5:
                    if (msg.obj != null) {
                        ArrayList<String> mSpeechText = (ArrayList<String>) msg.obj;
                        String key = mSpeechText.get(0);
                        searchEdit.setText(key);
                    } else {
                        DialogUtility.showMessage(activity, textProperties.getProperty("SPEECH_TO_TEXT_ERROR"));
                    }
                    return true;
            }
            return false;
        }
    });

    /**
     * On a fresh start loads the root menu from the US_Code and US_Name config entries, which are
     * comma-separated lists; on recreation takes the arrays back from the saved state.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState == null) {
            layer = 1;
            functionId = "US";
            functionName = textProperties.getProperty("TYPE_QUOTE_US_TITLE");
            functionIds = configProperties.getProperty(functionId + "_Code").split(",");
            functionNames = configProperties.getProperty(functionId + "_Name").split(",");
        } else {
            // Restores exactly the keys written in onSaveInstanceState, so the two methods must keep the same key
            // names.
            layer = savedInstanceState.getInt("currentLayer");
            functionId = savedInstanceState.getString("currentFunctionId");
            functionName = savedInstanceState.getString("currentFunctionName");
            functionIds = savedInstanceState.getStringArray("functionId");
            functionNames = savedInstanceState.getStringArray("functionName");
        }

        // Integer.valueOf throws NumberFormatException if ListCount is not a whole number.
        pageSize = Integer.valueOf(configProperties.getProperty("ListCount", "200"));

        /*美國股市 ETF 其他 增加此分類*/
        if (savedInstanceState == null) {
            // Skipped on restore because the saved arrays were written after the extra entries had
            // already been appended, so appending again would list them twice.
            appendExtendEtf();
        }
    }

    /**
     * Builds the title area for the current layer, then the search box, the optional speech
     * button, the page bar, the no-match panel, the result grid and the menu list.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                   Bundle savedInstanceState) {

        // Tells the host that a function screen is now active.
        host.setFunctionActive(true);

        // Must be stored before the builders run and before any handler message 0 or 1 arrives,
        // since those messages use these fields.
        this.inflater = inflater;
        this.container = container;

        // layer can be 2 here after a restore, so the second-level title is rebuilt instead of the
        // root one.
        if (layer == 1) {
            buildRootLayout(inflater, container);
        } else {
            buildSubLayout(inflater, container);
        }

        // titleView is read straight after the layout builders, so they must have assigned it.
        // With buildNumber 3 it must be a TextView, otherwise a DratetoTextView.
        if (GlobalConfig.buildNumber == 3)
            ((TextView) titleView).setText(functionName);
        else
            ((DratetoTextView) titleView).setText(functionName);

        // Inflated with attachToRoot false because the framework attaches the returned view
        // itself.
        fragmentView = inflater.inflate(R.layout.fragment_type_quote_layout, container, false);

        /*輸入錯誤警語Layout*/
        errorText = (TextView) fragmentView.findViewById(R.id.error_text);
        errorText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtility.dpToPx(activity, 12));

        searchEdit = (DratetoEditText) fragmentView.findViewById(R.id.search_edittext);
        searchEdit.getLayoutParams().height = (int) ViewUtility.dpToPx(activity, 36);
        searchEdit.setHint(textProperties.getProperty("SEARCH_HINT", ""));
        searchEdit.setText("");
        searchEdit.setSingleLine();
        searchEdit.setTextColor(ThemeUtility.getThemeValue(ThemeColors.primaryColor));
        // Once the input-rule error is showing, the first edit hides it and puts the text color
        // back to normal.
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (errorText.getVisibility() == View.VISIBLE) {
                    errorText.setVisibility(View.GONE);
                    searchEdit.setTextColor(ThemeUtility.getThemeValue(ThemeColors.primaryColor));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The speech button stays hidden unless speech input is enabled for the current login key.
        if (CommonUtility.isSpeechInputEnabled(activity, LoginInfo.getKey())) {
            ImageButton speakNow = (ImageButton) fragmentView.findViewById(R.id.speak_now);
            speakNow.setBackgroundResource(ThemeUtility.getThemeValue(ThemeColors.buttonBackground));
            speakNow.getLayoutParams().height = (int) ViewUtility.dpToPx(activity, speakButtonSize);
            speakNow.getLayoutParams().width = (int) ViewUtility.dpToPx(activity, speakButtonSize);
            speakNow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                    intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                    try {
                        // Request code 1 is the code onActivityResult checks for the recognizer result. The box
                        // is emptied only after the recognizer has started.
                        startActivityForResult(intent, 1);
                        searchEdit.setText("");
                    } catch (ActivityNotFoundException a) {
                        DialogUtility.showMessage(activity, textProperties.getProperty("DIVICE_NOT_SUPPORT_SPEECH_TO_TEXT"));
                    }
                }
            });
            speakNow.setVisibility(View.VISIBLE);
            // Text shrinks from 16 dp to 14 dp when the speech button shares the row with the box.
            searchEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtility.dpToPx(activity, 14));
            searchEdit.setPrivateImeOptions("nm");
        } else {
            searchEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtility.dpToPx(activity, 16));
        }
        LinearLayout searchMQueryLayout = (LinearLayout) fragmentView.findViewById(R.id.searchLayout);
        searchMQueryLayout.setVisibility(View.VISIBLE);

        searchButton = (DratetoButton) fragmentView.findViewById(R.id.search_btn);
        searchButton.getLayoutParams().height = (int) ViewUtility.dpToPx(activity, 36);
        searchButton.setTextColor(ThemeUtility.getThemeValue(ThemeColors.buttonTextColor));
        searchButton.setBackgroundResource(ThemeUtility.getThemeValue(ThemeColors.buttonBackground));

        ViewUtility.setAutoFitText(searchButton, textProperties.getProperty("SEARCH", ""), (int) (ViewUtility.getScreenWidth(activity) / 5), ViewUtility.dpToPx(activity, 16));

        // Hides the keyboard, then an empty box sends message 4, text that fails input rule 3
        // turns red and shows the error line without a request, and valid text resets paging to
        // page 1 before searching.
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                FunctionUtil.hideSoftKeyboard(activity, v);

                keyword = searchEdit.getText().toString().trim();
                lastKeyword = keyword;
                if (keyword.length() > 0) {
                    if (!InputRuleUtil.isValidInput(keyword, configProperties.getProperty("KEY_IN_RULE3"), configProperties.getProperty("INPUT_RULE3"))) {
                        searchEdit.setTextColor(ThemeUtility.getThemeValue(ThemeColors.errorTextColor));
                        errorText.setVisibility(View.VISIBLE);
                        return;
                    }
                    // 分頁功能
                    resetPaging();
                    search();
                } else {
                    handler.sendEmptyMessage(4);
                }
            }
        });

        // 分頁功能
        pageLayout = (LinearLayout) fragmentView.findViewById(R.id.btnPageLayout);

        pageUpButton = (DratetoButton) pageLayout.findViewById(R.id.btnUp);
        pageUpButton.setTextColor(ThemeUtility.getThemeValue(ThemeColors.buttonTextColor));
        pageUpButton.setText(R.string.BtnPageUp);
        // The button is disabled on page 1, so currentPage does not drop below 1; search() then
        // derives the new offset, for example page 2 with pageSize 200 gives offset 200.
        pageUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentPage--;
                updatePageButtons();
                search();
            }
        });
        pageDownButton = (DratetoButton) pageLayout.findViewById(R.id.btnDown);
        pageDownButton.setTextColor(ThemeUtility.getThemeValue(ThemeColors.buttonTextColor));
        pageDownButton.setText(R.string.BtnPageDown);
        // Disabled when currentPage equals totalPages, so it stops at the last page.
        pageDownButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentPage++;
                updatePageButtons();
                search();
            }
        });
        pageText = (TextView) pageLayout.findViewById(R.id.upTxt);
        ViewUtility.setAutoFitTextWithColor(pageText, "--/--", (int) ViewUtility.getScreenWidth(activity) / 5, ViewUtility.dpToPx(activity, 16), ThemeUtility.getThemeValue(ThemeColors.buttonTextColor));


        /*搜尋結果無資料Layout*/
        noMatchLayout = (RelativeLayout) fragmentView.findViewById(R.id.no_match_result);
        noMatchLayout.setBackgroundColor(ThemeUtility.getThemeValue(ThemeColors.primaryColor));
        noMatchLayout.setVisibility(View.GONE);

        //股票清單
        recyclerView = (RecyclerView) fragmentView.findViewById(R.id.Recyclerview);
        // Search results are laid out two per row.
        recyclerView.setLayoutManager(new GridLayoutManager(activity, 2));

        /*功能選單*/
        listView = (ListView) fragmentView.findViewById(R.id.listview);
        menuAdapter = new MenuAdapter();

        listView.setAdapter(menuAdapter);
        // Codes 11, 12 and 13 at the first level swap in their own "<code>_Code"/"<code>_Name"
        // arrays and raise layer to 2; every other tap, and any tap at layer 2, sends the host an
        // EventManager bundle that opens FinanceListManager with the entry's code as MarketType,
        // its label as FunctionName and isUSQuote set to true.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view,
                                    int position, long id) {

                if (functionIds[position].equals("11")) {
                    if (layer == 1) {
                        layer = 2;
                        functionId = "11";
                        functionName = functionNames[position];
                        functionIds = configProperties.getProperty("11_Code").split(",");
                        functionNames = configProperties.getProperty("11_Name").split(",");
                        // The redraw goes through the handler only after all the state fields
                        // above have been changed, so the builder sees the new layer and title.
                        handler.sendEmptyMessage(0);
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putString("FunctionType", "EventManager");
                        Bundle tmpBundle = new Bundle();
                        tmpBundle.putString("MarketType", functionIds[position]);
                        tmpBundle.putString("FunctionName", functionNames[position]);
                        tmpBundle.putBoolean("isUSQuote", true);
                        bundle.putString("FunctionEvent", "FinanceListManager");
                        bundle.putBundle("Config", tmpBundle);
                        host.doFunctionEvent(bundle);
                    }
                } else if (functionIds[position].equals("12")) {
                    if (layer == 1) {
                        layer = 2;
                        functionId = "12";
                        functionName = functionNames[position];
                        functionIds = configProperties.getProperty("12_Code").split(",");
                        functionNames = configProperties.getProperty("12_Name").split(",");
                        handler.sendEmptyMessage(0);
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putString("FunctionType", "EventManager");
                        Bundle tmpBundle = new Bundle();
                        tmpBundle.putString("MarketType", functionIds[position]);
                        tmpBundle.putString("FunctionName", functionNames[position]);
                        tmpBundle.putBoolean("isUSQuote", true);
                        bundle.putString("FunctionEvent", "FinanceListManager");
                        bundle.putBundle("Config", tmpBundle);
                        host.doFunctionEvent(bundle);
                    }
                } else if (functionIds[position].equals("13")) {
                    if (layer == 1) {
                        layer = 2;
                        functionId = "13";
                        functionName = functionNames[position];
                        functionIds = configProperties.getProperty("13_Code").split(",");
                        functionNames = configProperties.getProperty("13_Name").split(",");
                        handler.sendEmptyMessage(0);
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putString("FunctionType", "EventManager");
                        Bundle tmpBundle = new Bundle();
                        tmpBundle.putString("MarketType", functionIds[position]);
                        tmpBundle.putString("FunctionName", functionNames[position]);
                        tmpBundle.putBoolean("isUSQuote", true);
                        bundle.putString("FunctionEvent", "FinanceListManager");
                        bundle.putBundle("Config", tmpBundle);
                        host.doFunctionEvent(bundle);
                    }
                } else {
                    // At the first level the root id and title are set again before leaving, so
                    // they are still in place if this view is rebuilt later; the arrays are not
                    // touched.
                    if (layer != 2) {
                        layer = 1;
                        functionId = "US";
                        functionName = textProperties.getProperty("TYPE_QUOTE_US_TITLE");
                    }
                    Bundle bundle = new Bundle();
                    bundle.putString("FunctionType", "EventManager");
                    Bundle tmpBundle = new Bundle();
                    tmpBundle.putString("MarketType", functionIds[position]);
                    tmpBundle.putString("FunctionName", functionNames[position]);
                    tmpBundle.putBoolean("isUSQuote", true);
                    bundle.putString("FunctionEvent", "FinanceListManager");
                    bundle.putBundle("Config", tmpBundle);
                    host.doFunctionEvent(bundle);
                }
            }
        });

        // 即時美股報價的效期
        Bundle savedState = GlobalConfig.savedState;
        // Shows the renewal notice only when the saved status for the US server type is EXPIRING;
        // a missing entry falls back to an empty string and shows nothing.
        if (savedState != null) {
            String status = savedState.getString(SubBrokerageManager.ServerType.US.getCode(), "");
            if (status.equals("EXPIRING")) {
                ((TextView) fragmentView.findViewById(R.id.sub_brokerage_message)).setText("您的即時美股報價效期即將到期，欲延期請洽券商。");
                ((TextView) fragmentView.findViewById(R.id.sub_brokerage_message)).setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtility.dpToPx(activity, 12));
                fragmentView.findViewById(R.id.sub_brokerage_message).setVisibility(View.VISIBLE);
            }
        }

        return fragmentView;
    }

    // 分頁功能
    private void updatePaging() {
        // Computes the page count by rounding up, for example 450 rows over pageSize 200 gives
        // ceil(2.25) = 3 and the label "1/3"; with pageSize 0 or no overflow it sets 0 pages and
        // hides the bar again.
        pageLayout.setVisibility(View.VISIBLE);

        String currentPageText = Integer.toString(currentPage);

        if (pageSize != 0 && totalCount > pageSize) {
            totalPages = (int) (Math.ceil((double) totalCount / (double) pageSize));
        } else {
            totalPages = 0;
            hidePaging();
        }

        String totalPagesText = Integer.toString(totalPages);

        StringBuffer s = new StringBuffer();
        s.append(currentPageText);
        s.append("/");
        s.append(totalPagesText);
        ViewUtility.setAutoFitText(pageText, s.toString(), (int) (ViewUtility.getScreenWidth(activity) / 5), ViewUtility.dpToPx(activity, 16));

        // Rewrites the same label and sets which ends are disabled for the current page.
        updatePageButtons();
    }

    /**
     * Also stores the value in the offset field; page 3 with pageSize 200 gives (3 - 1) * 200 =
     * 400, and when every row fits on one page the offset is 0.
     */
    private int computeOffset() {
        if (totalCount > pageSize) {
            offset = (currentPage - 1) * pageSize;
        } else {
            offset = 0;
        }
        return offset;
    }

    private void hidePaging() {
        pageLayout.setVisibility(View.GONE);
    }

    /**
     * totalPages is left as it is and is set again when the next result arrives.
     */
    private void resetPaging() {
        offset = 0;
        currentPage = 1;
    }

    /**
     * Enables both buttons, then disables Up on page 1 and Down on the last page; with 3 pages on
     * page 3 only Up stays enabled.
     */
    private void updatePageButtons() {
        pageUpButton.setEnabled(true);
        pageDownButton.setEnabled(true);

        StringBuffer s = new StringBuffer();
        s.append(Integer.toString(currentPage));
        s.append("/");
        s.append(Integer.toString(totalPages));
        ViewUtility.setAutoFitText(pageText, s.toString(), (int) (ViewUtility.getScreenWidth(activity) / 5), ViewUtility.dpToPx(activity, 16));

        if (currentPage == 1) {
            pageUpButton.setEnabled(false);
        }

        if (currentPage == totalPages) {
            pageDownButton.setEnabled(false);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Request code 1 is the speech request; the recognized list is passed on as message 5, and any
     * other outcome, including a cancelled recognizer, shows the speech error.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK && null != data) {
                ArrayList<String> result = data
                        .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                Message msg = Message.obtain();
                msg.what = 5;
                msg.obj = result;
                handler.sendMessage(msg);
            } else { // 未取得辨識結果
                DialogUtility.showMessage(activity, textProperties.getProperty("SPEECH_TO_TEXT_ERROR"));
            }
        }
    }

    /**
     * Does nothing while keyword is still null, which is before the first search click.
     */
    private void search() {

        if (keyword != null) {
            if (keyword.length() > 0) {

                host.showProgressDialog();

                // The box is emptied once the request starts, while the keyword field keeps the
                // term for the page buttons.
                searchEdit.setText("");

                // With no level or level "0" the market list is empty; otherwise markets 11, 12
                // and 13 are added to the request.
                String marketTypes = (GlobalConfig.hkLevel == null || GlobalConfig.hkLevel.equals("0")) ? "" : "11,12,13";
                offset = computeOffset();

                // send returns a request number, and a negative value means the request was not
                // sent, which the check below reports.
                int request = PublishTelegram.getInstance().send("DUSQ",
                        RequestBuilder.getInstance().buildSearchRequest(keyword, "0123", offset, marketTypes),

                        new TelegramCallback() {
                            @Override
                            public void onResponse(TelegramResponse response) {
                                // Success needs both a zero status code and a zero result code;
                                // the parsed list then goes to message 2 so the grid is updated on
                                // the handler's thread.
                                if (response.statusCode == 0 && response.resultCode == 0) {
                                    /*
                                    success
                                     */
                                    ItemListResult result = ParserTelegram.parseItemList(CommonUtility.readString(response.data));
                                    Message msg = handler.obtainMessage();
                                    msg.obj = result;
                                    msg.what = 2;
                                    handler.sendMessage(msg);
                                } else {
                                    /*
                                    error
                                     */
                                    DialogUtility.showMessage(activity, response.message);

                                    host.dismissProgressDialog();
                                }
                            }

                            @Override
                            public void onTimeout() {
                                // A timeout goes to message 3, which shows the timeout text and
                                // closes the dialog.
                                handler.sendEmptyMessage(3);
                            }
                        });
                // A negative return means no reply will come, so the dialog has to be closed here.
                if (request < 0)
                {
                    DialogUtility.showMessage(activity, getErrorMessage(request));

                    host.dismissProgressDialog();
                }
            } else {
                handler.sendEmptyMessage(4);
            }
        }
    }

    /**
     * Writes the keys onCreate restores; at the first level the saved arrays already hold the
     * appended extra entries.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("currentLayer", layer);
        outState.putString("currentFunctionId", functionId);
        outState.putString("currentFunctionName", functionName);
        outState.putStringArray("functionId", functionIds);
        outState.putStringArray("functionName", functionNames);
    }

    /**
     * Back at the second level reloads the root arrays, appends the extra entries again and
     * redraws through message 1; at the first level it leaves the screen, and both cases return
     * true so the event is consumed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (layer == 2) {
                layer = 1;
                functionId = "US";
                functionName = textProperties.getProperty("TYPE_QUOTE_US_TITLE");
                functionIds = configProperties.getProperty(functionId + "_Code").split(",");
                functionNames = configProperties.getProperty(functionId + "_Name").split(",");
                appendExtendEtf();
                handler.sendEmptyMessage(1);
            } else {
                getFragmentManager().popBackStack();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Needs both config keys; each value may be a comma-separated String or a String[], and a
     * ClassCastException from the String cast sends it to the array branch.
     */
    private void appendExtendEtf() {
        if (!configProperties.containsKey("US_EXTEND_ETF_CODE") || !configProperties.containsKey("US_EXTEND_ETF_NAME"))
            return;
        String[] tempI;
        String[] tempN;
        // 設定值可能是逗號分隔字串或字串陣列
        try {
            tempI = ((String) configProperties.get("US_EXTEND_ETF_CODE")).split(",");
            tempN = ((String) configProperties.get("US_EXTEND_ETF_NAME")).split(",");
        } catch (Exception e) {
            tempI = (String[]) configProperties.get("US_EXTEND_ETF_CODE");
            tempN = (String[]) configProperties.get("US_EXTEND_ETF_NAME");
        }
        if (tempI != null && tempN != null) {
            // Arrays.asList gives a fixed-size list, so it is copied into an ArrayList before
            // appending.
            ArrayList<String> tempL = new ArrayList(Arrays.asList(functionIds));
            ArrayList<String> tempLn = new ArrayList(Arrays.asList(functionNames));
            // The loop counts by the code array, so the name array must have at least as many
            // entries, or tempN[i] throws ArrayIndexOutOfBoundsException.
            int len = tempI.length;
            for (int i = 0; i < len; i++) {
                tempL.add(tempI[i]);
                tempLn.add(tempN[i]);
            }
            // Passing the old array to toArray only sets the element type; since the list is
            // longer, a new array is returned. For example root codes A,B plus extra X give A,B,X.
            functionIds = tempL.toArray(functionIds);
            functionNames = tempLn.toArray(functionNames);
        }
    }

    /**
     * Must assign titleView, which onCreateView reads straight after it; also called from handler
     * message 0.
     */
    protected abstract void buildSubLayout(LayoutInflater inflater, ViewGroup container);

    /**
     * Must also assign titleView; also called from handler message 1 after the back key.
     */
    protected abstract void buildRootLayout(LayoutInflater inflater, ViewGroup container);

    /**
     * Applied to the arrow once when a row view is first created, not on reuse.
     */
    protected abstract int getArrowVisibility();

    /**
     * Replaces the 48 dp params set at row creation, at the end of every getView.
     */
    protected abstract AbsListView.LayoutParams getItemLayoutParams();

    /**
     * The inflated layout must contain a TextView with id item and an ImageView with id arrow.
     */
    protected abstract int getItemLayoutRes();

    /**
     * Applied to the title text view on every bind, so it may vary by position.
     */
    protected abstract int getItemBackgroundColor(int position);

    /**
     * Applied only when a row view is first created.
     */
    protected abstract int getItemTextColor();

    /**
     * Runs after the text and background are set and before the final layout params are applied.
     */
    protected abstract void bindItemView(View view, int position);

    /**
     * Caches the row's child views in the view tag so reused rows skip findViewById.
     */
    private class ItemHolder {

        TextView titleView;
        ImageView arrowView;
    }

    class MenuAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // A null array gives an empty menu instead of a crash.
            if (functionNames != null)
                return functionNames.length;

            return 0;
        }

        @Override
        public Object getItem(int position) {
            // Returns the label, which getView casts to String for the row text.
            return functionNames[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemHolder holder;
            View view;
            if (convertView == null) {
                holder = new ItemHolder();
                int layoutId = getItemLayoutRes();
                view = activity.getLayoutInflater().inflate(layoutId, parent, false);
                view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) ViewUtility.dpToPx(activity, 48)));
                holder.titleView = (TextView) view.findViewById(R.id.item);
                holder.titleView.setTextColor(getItemTextColor());
                holder.arrowView = (ImageView) view.findViewById(R.id.arrow);
                holder.arrowView.getLayoutParams().height = (int) ViewUtility.dpToPx(activity, 16);
                holder.arrowView.getLayoutParams().width = (int) ViewUtility.dpToPx(activity, 16);
                holder.arrowView.setVisibility(getArrowVisibility());
                view.setTag(holder);
            } else {
                holder = (ItemHolder) convertView.getTag();
                view = convertView;
            }
            // The reused row's old text is cleared before the new label is fitted.
            holder.titleView.setText("");
            // Text is fitted to the screen width minus 10 dp, at the list font size from
            // resources.
            ViewUtility.setAutoFitText(holder.titleView, (String) getItem(position), (int) (ViewUtility.getScreenWidth(activity) - ViewUtility.dpToPx(activity, 10)), ViewUtility.dpToPx(activity, getResources().getInteger(R.integer.list_font_size)));

            holder.titleView.setBackgroundColor(getItemBackgroundColor(position));

            bindItemView(view, position);
            view.setLayoutParams(getItemLayoutParams());

            return view;
        }

    }

    /**
     * Registers itself as both the item's tag and its click listener, so onClick reads the tag
     * back as this holder.
     */
    private class ResultViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        /**
         * Adapter position written on each bind and read on click.
         */
        int position;
        DratetoTextView textView;

        public ResultViewHolder(View itemView) {
            super(itemView);
            this.textView = (DratetoTextView) itemView.findViewById(R.id.item);
            this.textView.setTextColor(Color.BLACK);
            this.textView.setBackgroundColor(Color.LTGRAY);
            this.textView.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) this.textView.getLayoutParams();
            lp.height = (int) ViewUtility.dpToPx(activity, 36);
            lp.width = LinearLayout.LayoutParams.MATCH_PARENT;
            this.textView.setTextSize(ViewUtility.dpToPx(activity, getResources().getInteger(R.integer.list_font_size)));
            itemView.setTag(this);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            ResultViewHolder holder = (ResultViewHolder) view.getTag();
            int clickedItem = holder.position;
            Bundle bundle = new Bundle();
            bundle.putString("FunctionType", "EventManager");
            bundle.putString("FunctionEvent", "StockDetail"); // 商品明細
            Bundle tmpBundle = new Bundle();
            // Hands over the whole list and the index so the detail screen can step between items.
            tmpBundle.putParcelableArrayList("ItemSet", marketList.list);
            tmpBundle.putInt("ItemPosition", clickedItem);
            bundle.putBundle("Config", tmpBundle);
            host.doFunctionEvent(bundle);
        }
    }

    /**
     * Shows one page of search results; setResult swaps the data and the caller notifies.
     */
    private class ResultAdapter extends RecyclerView.Adapter<ResultViewHolder> {

        private ItemListResult data;

        @Override
        public void onBindViewHolder(ResultViewHolder holder, int position) {

            // 市場別 11、12、13 顯示代碼，其餘顯示名稱
            if (data.list.get(position).marketType == null) {
                holder.textView.setText(data.list.get(position).name);
            } else if (!data.list.get(position).marketType.equals("11") && !data.list.get(position).marketType.equals("12") && !data.list.get(position).marketType.equals("13")) {
                holder.textView.setText(data.list.get(position).name);
            } else {
                holder.textView.setText(data.list.get(position).code);
            }
            // Stored so a click can report which entry was tapped.
            holder.position = position;

        }


        @Override
        public ResultViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View view = activity.getLayoutInflater().inflate(R.layout.item_menu_common_v2, parent, false);

            ResultViewHolder vh = new ResultViewHolder(view);
            return vh;
        }

        @Override
        public int getItemCount() {

            // Uses the result's count field, not the list size, so count must not exceed the list
            // length or onBindViewHolder's get throws.
            if (data == null)
                return 0;
            return data.count;
        }

        void setResult(ItemListResult result) {
            this.data = result;
        }


    }

}
