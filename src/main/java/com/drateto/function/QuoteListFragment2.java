/*
 * Shows a two-column grid of market categories, read from config properties for one market type,
 * and reuses the same grid to show stock search results for a typed or spoken keyword. onCreate
 * reads the arguments Bundle and the category lists. onCreateView builds the action bar, search
 * bar, paging bar and grid. A search runs through sendSearchQuery, which sends a telegram request;
 * the reply callback parses the content into searchResult and posts message 9, and the handler
 * then updates paging and refreshes the adapter. The isSearching flag is read by the adapter, the
 * item click listener and the paging code, and it decides whether cells show category names or
 * search results; tapping a cell passes a Bundle to the host to open the next function.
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.ItemListResult;
import com.drateto.variable.object.GlobalConfig;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.variable.utility.ColorUtil;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.loginflow.LoginChecker;
import com.drateto.function.util.FunctionUtil;
import com.drateto.function.util.InputRuleUtil;
import com.drateto.network.TelegramCallback;
import com.drateto.network.TelegramResponse;
import com.drateto.telegram.request.RequestBuilder;
import com.drateto.skin.theme.color.ThemeColors;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoButton;
import com.drateto.widget.DratetoEditText;
import com.drateto.widget.DratetoTextView;

import java.util.ArrayList;

public class QuoteListFragment2 extends BaseFragment {
    /**
     * Size in dp of the square speech button, converted to pixels when that button is enabled.
     */
    private static int buttonHeightDp = 36;
    private View rootView = null;
    private View actionBarView = null;
    private View actionBarLeftView = null;

    protected DratetoEditText searchEditText;
    private DratetoButton pageUpButton, pageDownButton;
    private TextView pageIndicator;
    private GridView gridView;
    private LinearLayout pageLayout = null;
    private LinearLayout bottomLayout = null;
    private ItemListResult searchResult;
    private QuoteListAdapter adapter;
    /**
     * False means the grid shows the configured categories. resetSearch and sendSearchQuery set it
     * to true, and only onDestroy sets it back to false. It is a boxed Boolean that gets unboxed
     * wherever it is tested with !.
     */
    private Boolean isSearching = Boolean.FALSE;

    private String marketType;
    private String functionName;
    /**
     * Parallel to functionNames: index i of both arrays describes the same grid cell. The adapter
     * counts by functionNames but also reads marketCodes at the same position, so both lists need
     * the same number of entries.
     */
    private String[] marketCodes;
    private String[] functionNames;
    private String keyword; // 記錄搜尋的關鍵字
    /**
     * Paging state: startIndex is the request offset, currentPage is 1-based, totalCount comes
     * from the last parsed result, pageSize comes from ListCount in onCreate, and pageCount is
     * computed in showPaging (0 when the result fits on one page).
     */
    private int startIndex = 0;
    private int currentPage = 1;
    private int totalCount = 0;
    private int pageSize = 0;
    private int pageCount = 0;
    private String tabId = "TW";

    private boolean isTrade = false;

    /**
     * Network callbacks post a message code here instead of touching views directly. 2 and 7 show
     * and hide the progress dialog, 4 and 5 show and hide paging, 6 redraws the page text, 9
     * applies a search result, 10 reports a timeout, 11 prompts for input and 12 fills in
     * recognised speech. Returning false lets the Handler's own handleMessage run as well.
     */
    private Handler handler =
            new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    switch (msg.what) {
                        case 2:
                            host.showProgressDialog();
                            break;
                        case 4: // 顯示換頁用的view
                            showPaging();
                            break;
                        case 5:
                            hidePaging();
                            break;
                        case 6: // 更新換頁顯示
                            updatePageIndicator();
                            break;
                        case 7:
                            host.dismissProgressDialog();
                            break;
                        case 9: // 搜尋查詢結果
                            // A null result or null item list shows the no-result panel instead of
                            // refreshing the grid.
                            if (searchResult != null && searchResult.items != null) {
                                // The second child of bottomLayout is the panel that showMessage
                                // appended; removing it clears an earlier message before new
                                // results are shown.
                                if (bottomLayout != null && bottomLayout.getChildCount() == 2) bottomLayout.removeViewAt(1);
                                totalCount = searchResult.totalCount;

                                // With pageSize 200, a totalCount of 450 shows paging (showPaging
                                // then computes 3 pages), while a totalCount of exactly 200 hides
                                // it.
                                if (totalCount >  pageSize) {
                                    showPaging();
                                } else {
                                    hidePaging();
                                }

                                StringBuffer ids = new StringBuffer();
                                for (int i = 0; i < searchResult.items.size(); i++) {
                                    ids.append(searchResult.items.get(i).code).append(",");
                                }

                                // The adapter reads searchResult directly, so this notification is
                                // enough to redraw the grid from the new items.
                                adapter.notifyDataSetChanged();

                            } else {
                                showMessage(getTextProperties(activity).getProperty(
                                        "TYPE_QUOTE_FRAME_NO_SEARCH_ITEM", "無搜尋結果"));
                            }

                            // The progress dialog is dismissed on both paths, after either the
                            // results or the no-result message is shown.
                            host.dismissProgressDialog();
                            break;
                        case 10: // 通訊逾時
                            showMessage(
                                    getTextProperties(activity)
                                            .getProperty(
                                                    "WITH_SERVER_EXCHANGE_DATA_TIMEOUT", "與伺服器交換資料逾時!"));
                            host.dismissProgressDialog();
                            // After a timeout, any messages or callbacks still queued on this
                            // handler are dropped.
                            handler.removeCallbacksAndMessages(null);
                            break;
                        case 11:
                            Toast.makeText(
                                    activity,
                                    getTextProperties(activity)
                                            .getProperty("PROMPT_INPOUT_PRODUCT_INFO"),
                                    Toast.LENGTH_SHORT)
                                    .show();
                            host.dismissProgressDialog();
                            break;
                        case 12:
                            // msg.obj is the recognizer's result list from onActivityResult. Only
                            // the first candidate goes into the search box, and no search starts
                            // until the user taps the search button.
                            Object obj = msg.obj;
                            if (obj != null) {
                                ArrayList<String> texts = (ArrayList<String>) obj;
                                searchEditText.setText(texts.get(0));
                            } else {
                                ToastUtil.show(activity, getTextProperties(activity).getProperty("SPEECH_TO_TEXT_ERROR"));
                            }
                            break;
                    }
                    return false;
                }
            });

    /**
     * Ignores null text. Otherwise it removes any earlier panel and appends a full-size black
     * FrameLayout holding the text, centred horizontally (gravity 1) and vertically, in colour -1,
     * which is Color.WHITE's value. bottomLayout is also stretched to fill its parent.
     */
    private void showMessage(String text) {
        if (text == null) return;
        if (bottomLayout != null && bottomLayout.getChildCount() == 2) bottomLayout.removeViewAt(1);
        FrameLayout.LayoutParams rlp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        FrameLayout realLayout2 = new FrameLayout(activity);
        realLayout2.setBackgroundColor(Color.BLACK);
        realLayout2.setLayoutParams(rlp);
        TextView title = new TextView(activity);
        title.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        title.setGravity(1 | Gravity.CENTER_VERTICAL);
        ViewUtil.fitTextWithColor(
                title, text, (int) (ViewUtil.getScreenWidth(activity)), ViewUtil.dpToPx(activity, 16), -1);
        realLayout2.addView(title, rlp);
        bottomLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        bottomLayout.addView(realLayout2);
    }

    /**
     * Serves both modes from the fragment's own fields: category mode uses functionNames and
     * marketCodes, and search mode uses searchResult.items. Callers must call notifyDataSetChanged
     * after changing either source.
     */
    class QuoteListAdapter extends BaseAdapter {
        public QuoteListAdapter() {}

        @Override
        public int getCount() {
            if (!isSearching) {
                return (functionNames != null) ? functionNames.length : 0;
            } else {
                return (searchResult != null && searchResult.items != null) ? searchResult.items.size() : 0;
            }
        }

        @Override
        public Object getItem(int position) {
            // In search mode this returns the position itself rather than the item; the click
            // listener reads searchResult.items instead.
            if (!isSearching) {
                return functionNames[position];
            } else {
                return position;
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Row views are recycled, so every attribute below is set again on each call, so that
            // a reused row never keeps another mode's height or text.
            if (convertView == null) {
                convertView =
                        activity.getLayoutInflater()
                                .inflate(R.layout.item_menu_common, parent, false);
            }

            DratetoTextView tv = (DratetoTextView) convertView.findViewById(R.id.item);
            // Every row first gets a height of 36dp. Category rows then override it with a
            // fourteenth of the screen height (a 1960px-high screen gives 140px), while search
            // rows keep 36dp.
            tv.getLayoutParams().height = (int) ViewUtil.dpToPx(activity, 36);
            tv.setGravity(Gravity.CENTER);
            int height = (int) ViewUtil.getScreenHeight(activity) / 14;
            tv.setTextColor(Color.BLACK);
            tv.setBackgroundColor(Color.LTGRAY);
            tv.setTextSize(ViewUtil.dpToPx(activity, getResources().getInteger(R.integer.list_font_size)));

            if (!isSearching) {
                tv.setText(functionNames[position]);
                tv.getLayoutParams().height = height;
                // The tag joins the code and the name with an underscore: code X1 with name Foo
                // gives "X1_Foo". Search rows use the item code and name in the same format.
                tv.setTag(marketCodes[position] + "_" + functionNames[position]);
            } else {
                tv.setText(searchResult.items.get(position).name);
                tv.setTag(
                        searchResult.items.get(position).code
                                + "_"
                                + searchResult.items.get(position).name);
            }
            tv.invalidate();

            return convertView;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host's bottom menu is hidden when this screen was opened for trading.
        host.setBottomMenuVisible(!isTrade);

        rootView = inflater.inflate(R.layout.fragment_menu_common, container, false);
        // The search box has just been created with empty text, so the keyboard is hidden while
        // the screen opens.
        FunctionUtil.hideKeyboard(activity, rootView);

        pageLayout = (LinearLayout) rootView.findViewById(R.id.btnPageLayout);
        bottomLayout = (LinearLayout) rootView.findViewById(R.id.down);

        pageUpButton = (DratetoButton) pageLayout.findViewById(R.id.btnUp);
        pageUpButton.setTextColor(Color.WHITE);
        pageUpButton.setText(R.string.BtnPageUp);
        // Moves back one page and requests it again with the same keyword. computeStartIndex uses
        // the new currentPage, and updatePageIndicator disables this button on page 1.
        pageUpButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        --currentPage;
                        updatePageIndicator();
                        sendSearchQuery();
                    }
                });

        pageDownButton = (DratetoButton) pageLayout.findViewById(R.id.btnDown);
        pageDownButton.setTextColor(Color.WHITE);
        pageDownButton.setText(R.string.BtnPageDown);
        pageDownButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Moves forward one page and requests it again. updatePageIndicator
                        // disables this button once currentPage equals pageCount.
                        ++currentPage;
                        updatePageIndicator();
                        sendSearchQuery();
                    }
                });

        pageIndicator = (TextView) pageLayout.findViewById(R.id.upTxt);
        ViewUtil.fitTextWithColor(
                pageIndicator,
                "--/--",
                (int) ViewUtil.getScreenWidth(activity) / 5,
                ViewUtil.dpToPx(activity, 16),
                Color.WHITE);

        // Fields outlive the view when the fragment comes back from the back stack, so a search
        // already in progress restores its paging bar here.
        if (isSearching) {
            showPaging();
            updatePageIndicator();
        }

        // actionbar layout
        if (GlobalConfig.buildNumber == 3) {
            // A buildNumber of 3 uses the v2 bar with a back drawable and a white title. Every
            // other value uses the simple bar, whose back button shows the BACK text.
            actionBarView = inflater.inflate(R.layout.actionbar_normal_v2, container, false);
            actionBarLeftView = actionBarView.findViewById(R.id.left);
            actionBarLeftView.setBackgroundResource(R.drawable.btn_back_2);
            TextView titleStr = (TextView) actionBarView.findViewById(R.id.text);
            titleStr.setTextColor(Color.WHITE);
            titleStr.setText(functionName);
        } else {
            actionBarView = inflater.inflate(R.layout.actionbar_style_simple, container, false);
            actionBarLeftView = actionBarView.findViewById(R.id.actionbar_left);
            ((DratetoActionBarButton) actionBarLeftView)
                    .setText(getTextProperties(activity).getProperty("BACK", ""));
            DratetoTextView titleText = (DratetoTextView)actionBarView.findViewById(R.id.actionbar_title);
            titleText.setTextSize(ViewUtil.dpToPx(activity, 20));
            titleText.setGravity(Gravity.CENTER);
            titleText.setText(functionName);
        }

        // Both bar layouts route the back control to a pop of the fragment back stack.
        actionBarLeftView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });

        // 16: show the custom action bar view
        getActionBar().setDisplayOptions(16);
        getActionBar().setCustomView(actionBarView);

        // searchview layout
        rootView.findViewById(R.id.upper_search_layout).setVisibility(View.VISIBLE);
        // The box is cleared on every view creation, and sendSearchQuery clears it again after
        // each submit; the last submitted text survives only in keyword.
        searchEditText = (DratetoEditText) rootView.findViewById(R.id.search_edittext);
        searchEditText.setHint(getTextProperties(activity).getProperty("SEARCH_HINT", ""));
        searchEditText.setText("");
        searchEditText.setSingleLine();
        final int searchEditTextHeight = (int) ViewUtil.dpToPx(activity, 36);
        searchEditText.getLayoutParams().height = searchEditTextHeight;
        // Any edit hides a visible input-rule error and puts back the normal theme text colour
        // that the failed check replaced.
        searchEditText.addTextChangedListener(
                new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        if (((TextView) rootView.findViewById(R.id.error_text)).getVisibility()
                                == View.VISIBLE) {
                            ((TextView) rootView.findViewById(R.id.error_text))
                                    .setVisibility(View.GONE);
                            searchEditText.setTextColor(ColorUtil.getThemeValue(ThemeColors.searchTextColor));
                        }
                    }

                    @Override
                    public void beforeTextChanged(
                            CharSequence s, int start, int count, int after) {}

                    @Override
                    public void afterTextChanged(Editable s) {}
                });
        // set search button
        ((Button) rootView.findViewById(R.id.search_btn))
                .getLayoutParams()
                .height = (int) ViewUtil.dpToPx(activity, 36);
        ((Button) rootView.findViewById(R.id.search_btn))
                .setBackgroundResource(ColorUtil.getThemeValue(ThemeColors.searchButtonBackground));
        // The button label is fitted to a fifth of the screen width at 16dp text size, using the
        // theme's button text colour.
        ViewUtil.fitTextWithColor(
                (Button) rootView.findViewById(R.id.search_btn),
                getTextProperties(activity).getProperty("SEARCH", ""),
                (int) (ViewUtil.getScreenWidth(activity) / 5f),
                ViewUtil.dpToPx(activity, 16),
                ColorUtil.getThemeValue(ThemeColors.searchButtonTextColor));
        ((Button) rootView.findViewById(R.id.search_btn))
                .setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The trimmed text becomes keyword, which the paging buttons reuse
                                // later. An empty keyword posts message 11, a keyword that fails
                                // the KEY_IN_RULE3/INPUT_RULE3 check shows the error state without
                                // sending, and a valid one resets paging to page 1 before the
                                // request.
                                FunctionUtil.hideKeyboard(activity, v);
                                keyword = searchEditText.getText().toString().trim();

                                // A protected hook that returns true here, so it never stops a
                                // search in this class; an override can reject a keyword before
                                // any other check runs.
                                if (!isValidKeyword(keyword)) return;
                                if (keyword.length() > 0) {
                                    if (!InputRuleUtil.isValidInput(
                                            keyword,
                                            configProperties.getProperty(
                                                    "KEY_IN_RULE3"),
                                            configProperties.getProperty("INPUT_RULE3"))) {
                                        searchEditText.setTextColor(
                                                ColorUtil.getThemeValue(ThemeColors.searchErrorTextColor));
                                        ((TextView) rootView.findViewById(R.id.error_text))
                                                .setVisibility(View.VISIBLE);
                                        return;
                                    } else {
                                        resetSearch();
                                        sendSearchQuery();
                                    }
                                } else {
                                    handler.sendEmptyMessage(11);
                                }
                            }
                        });
        // The speech button is sized, themed and shown only when speech input is enabled for the
        // current login; otherwise the search box uses a larger 16dp text size.
        if (PropertyLoader.isSpeechInputEnabled(activity, LoginChecker.getLoginInfo())) {
            ((ImageButton) rootView.findViewById(R.id.speak_now)).getLayoutParams().height =
                    ((ImageButton) rootView.findViewById(R.id.speak_now)).getLayoutParams().width =
                            (int) ViewUtil.dpToPx(activity, buttonHeightDp);
            ((ImageButton) rootView.findViewById(R.id.speak_now))
                    .setBackgroundResource(ColorUtil.getThemeValue(ThemeColors.speechButtonBackground));
            ((ImageButton) rootView.findViewById(R.id.speak_now)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                    intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                    try {
                        // Request code 1001 is matched in onActivityResult. The box is cleared so
                        // that the recognised text replaces whatever was there.
                        startActivityForResult(intent, 1001);
                        searchEditText.setText("");
                    } catch (ActivityNotFoundException e) {
                        ToastUtil.show(activity, getTextProperties(activity).getProperty("DIVICE_NOT_SUPPORT_SPEECH_TO_TEXT"));
                    }
                }
            });
            ((ImageButton) rootView.findViewById(R.id.speak_now)).setVisibility(View.VISIBLE);
            searchEditText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            searchEditText.setPrivateImeOptions("nm");
        } else {
            searchEditText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        }

        // Must run after rootView is inflated, because it looks up the grid in that view.
        initGridView();
        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A successful recognition is passed to the handler as message 12, carrying the result
        // list. A cancelled result or missing data shows the speech error toast instead.
        if (requestCode == 1001) {
            if (resultCode == Activity.RESULT_OK && null != data) {
                ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                Message msg = Message.obtain();
                msg.what = 12;
                msg.obj = result;
                handler.sendMessage(msg);
            } else {
                ToastUtil.show(activity, getTextProperties(activity).getProperty("SPEECH_TO_TEXT_ERROR"));
            }
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // load property files
        this.textProperties = PropertyLoader.loadTextProperties(activity);
        this.configProperties = PropertyLoader.loadConfigProperties(activity);

        // Reads the arguments Bundle that the previous screen supplied through the host; tabID,
        // MarketType, FunctionName and IsTrade decide the lists, title and click routing.
        tabId = config.getString("tabID");
        marketType = config.getString("MarketType");
        functionName = config.getString("FunctionName");
        isTrade = config.getBoolean("IsTrade");

        // First tries comma-separated string properties: a value "A,B" gives ["A","B"]. If either
        // key exists only as a String, the missing one falls back to "", which splits to a
        // one-element array [""]. Otherwise it looks for String[] values stored directly in the
        // Properties table, which getProperty does not return because they are not Strings. If
        // neither form exists, both arrays stay null and the grid is empty.
        if (configProperties.getProperty(marketType + "_Code") != null
                || configProperties.getProperty(marketType + "_Name") != null) {
            marketCodes = configProperties.getProperty(marketType + "_Code", "").split(",");
            functionNames = configProperties.getProperty(marketType + "_Name", "").split(",");
        } else if ((String[]) configProperties.get(marketType + "_Code") != null
                || (String[]) configProperties.get(marketType + "_Name") != null) {
            marketCodes = (String[]) configProperties.get(marketType + "_Code");
            functionNames = (String[]) configProperties.get(marketType + "_Name");
        }

        // A missing ListCount gives a page size of 200; a non-numeric value makes Integer.valueOf
        // throw a NumberFormatException.
        pageSize = Integer.valueOf(configProperties.getProperty("ListCount", "200"));
    }

    @Override
    public void onPause() {
        super.onPause();
        FunctionUtil.hideKeyboard(activity, pageLayout);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 重新歸零
        startIndex = 0;
        currentPage = 1;
        totalCount = 0;
        pageSize = 0;
        pageCount = 0;
        isSearching = Boolean.FALSE;
    }

    /**
     * The offset is used only when the result spans more than one page. With more than pageSize
     * items, page 3 asks for offset 2 * pageSize; otherwise the offset is always 0.
     */
    private int computeStartIndex() {
        if (totalCount > pageSize) {
            // currentPage 1 gives 0, and currentPage 3 with pageSize 200 gives 400. The result is
            // stored in startIndex as well as returned.
            startIndex = (currentPage - 1) * pageSize;
        } else {
            startIndex = 0;
        }
        return startIndex;
    }

    private void initGridView() {
        gridView = (GridView) rootView.findViewById(R.id.content);
        gridView.setContentDescription("GridView");
        adapter = new QuoteListAdapter();
        gridView.setAdapter(adapter);
        gridView.setCacheColorHint(0);
        // Categories and results both use two columns; sendSearchQuery sets this again before each
        // request.
        gridView.setNumColumns(2);
        gridView.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(
                            AdapterView<?> parent, View view, int position, long id) {
                        // There are three routes. A category in trade mode opens
                        // TypeQuoteListFrameKind, carrying IsTrade and any TargetEventTypeName,
                        // and returns a result when a target fragment is set. A category outside
                        // trade mode opens FinanceListManager with a market flag. A search result
                        // opens StockDetail.
                        if (!isSearching) {
                            if (isTrade) {
                                Bundle nextFragmentBundle = new Bundle();
                                nextFragmentBundle.putString(
                                        "FunctionType",
                                        "EventManager");
                                Bundle bundle = new Bundle();
                                bundle.putString("MarketType", marketCodes[position]);
                                bundle.putString("FunctionName", functionNames[position]);
                                bundle.putBoolean("IsTrade", isTrade);
                                if (config.containsKey("TargetEventTypeName"))
                                    bundle.putString("TargetEventTypeName", config.getString("TargetEventTypeName"));

                                nextFragmentBundle.putString(
                                        "FunctionEvent",
                                        "TypeQuoteListFrameKind");
                                nextFragmentBundle.putBundle("Config", bundle);
                                // When this fragment was opened for a result, the target fragment
                                // and request code are passed on, so the next screen reports back
                                // to that same target.
                                if (getTargetFragment() == null)
                                    host.doFunctionEvent(nextFragmentBundle);
                                else
                                    host.doFunctionEventForResult(nextFragmentBundle, getTargetRequestCode() , getTargetFragment());
                            } else {
                                Bundle nextFragmentBundle = new Bundle();
                                nextFragmentBundle.putString(
                                        "FunctionType",
                                        "EventManager");
                                Bundle bundle = new Bundle();
                                bundle.putString("MarketType", marketCodes[position]);
                                bundle.putString("FunctionName", functionNames[position]);
                                // tabId "09" adds isHKQuote, "CN" adds isCNQuote and "US" adds
                                // isUSQuote; any other value, or null, adds no flag.
                                if(tabId != null){
                                    if(tabId.equals("09"))
                                        bundle.putBoolean("isHKQuote",true);
                                    else if(tabId.equals("CN"))
                                        bundle.putBoolean("isCNQuote",true);
                                    else if(tabId.equals("US"))
                                        bundle.putBoolean("isUSQuote",true);
                                }
                                nextFragmentBundle.putString(
                                        "FunctionEvent",
                                        "FinanceListManager");
                                nextFragmentBundle.putBundle("Config", bundle);
                                host.doFunctionEvent(nextFragmentBundle);
                            }
                        } else {
                            Bundle nextFragmentBundle = new Bundle();
                            nextFragmentBundle.putString(
                                    "FunctionType", "EventManager");
                            nextFragmentBundle.putString(
                                    "FunctionEvent", "StockDetail");
                            Bundle bundle = new Bundle();

                            // The detail screen gets the whole current result page plus the tapped
                            // index, not only the one tapped item.
                            bundle.putParcelableArrayList("ItemSet", searchResult.items);
                            bundle.putInt("ItemPosition", position);
                            nextFragmentBundle.putBundle("Config", bundle);

                            host.doFunctionEvent(nextFragmentBundle);
                        }
                    }
                });
    }

    /**
     * Computes pageCount by rounding up: totalCount 450 with pageSize 200 gives ceil(2.25) = 3 and
     * shows "1/3" on page 1. The pageSize check prevents division by zero. When everything fits on
     * one page, pageCount becomes 0 and the bar is hidden again.
     */
    protected void showPaging() {
        pageLayout.setVisibility(View.VISIBLE);

        String curPage = Integer.toString(currentPage);
        if (pageSize != 0 && totalCount > pageSize) {
            pageCount = (int) Math.ceil((double) totalCount / pageSize);
        } else {
            pageCount = 0;
            hidePaging();
        }
        String totalPage = Integer.toString(pageCount);
        StringBuffer displayStr = new StringBuffer().append(curPage).append("/").append(totalPage);
        ViewUtil.fitTextWithColor(
                pageIndicator,
                displayStr.toString(),
                (int) (ViewUtil.getScreenWidth(activity) / 5f),
                ViewUtil.dpToPx(activity, 16),
                Color.WHITE);
        // Writes the same "current/total" text again and also sets which page buttons are enabled.
        updatePageIndicator();
    }

    protected void hidePaging() {
        // Hides the keyboard before the paging bar disappears.
        FunctionUtil.hideKeyboard(activity, pageLayout);
        pageLayout.setVisibility(View.GONE);
    }

    private void updatePageIndicator() {
        // Both buttons are enabled first and then disabled at the edges. On page 1 of 3 only page
        // down works, and on page 3 of 3 only page up works.
        pageUpButton.setEnabled(true);
        pageDownButton.setEnabled(true);

        String curPage = Integer.toString(currentPage);
        String totalPage = Integer.toString(pageCount);
        StringBuffer displayStr = new StringBuffer().append(curPage).append("/").append(totalPage);
        ViewUtil.fitText(
                pageIndicator,
                displayStr.toString(),
                (int) (ViewUtil.getScreenWidth(activity) / 5f),
                ViewUtil.dpToPx(activity, 16));

        if (currentPage == 1) {
            pageUpButton.setEnabled(false);
        }
        if (currentPage == pageCount) {
            pageDownButton.setEnabled(false);
        }
    }

    /**
     * Starts a new search from page 1 with the paging bar hidden. The bar reappears only when
     * message 9 reports more than pageSize results.
     */
    protected void resetSearch() {
        startIndex = 0;
        currentPage = 1;
        hidePaging();
        isSearching = Boolean.TRUE;
    }

    /**
     * Needs keyword to be set by the search button; an empty keyword posts message 11 instead of
     * sending. Old items are cleared and the grid is redrawn before the request, so stale results
     * vanish while the progress dialog is showing.
     */
    private void sendSearchQuery() {
        if (keyword.length() > 0) {

            if (searchResult == null) {
                searchResult = new ItemListResult();
            }
            if (searchResult.items != null) searchResult.items.clear();
            adapter.notifyDataSetChanged();
            host.showProgressDialog();
            gridView.setNumColumns(2);
            searchEditText.setText("");
            isSearching = Boolean.TRUE;
            StringBuffer marketTypes = new StringBuffer();
            String marketTypeCode;

            // The market code list depends on tabId: "CN" and "09" use fixed lists. Other tabs use
            // the base list, with ",06" appended when the joined GlobalConfig market codes contain
            // "06".
            if (tabId.equals("CN")) marketTypeCode = "07,08";
            else if (tabId.equals("09")) marketTypeCode = "09";
            else {
                String[] exchangeCodes = GlobalConfig.getMarketCodes();

                for (int i = 0; i < exchangeCodes.length; i++) {
                    marketTypes.append(exchangeCodes[i]);
                }

                marketTypeCode = "01,02,03,04";

                if(marketTypes.indexOf("06") > -1) marketTypeCode += ",06";
            }

            // On a new search currentPage is 1, so the offset is 0 whatever totalCount held from
            // the previous reply. Page changes use the totalCount from the last reply.
            startIndex = computeStartIndex();
            // send returns a status flag; a negative value means the request was not sent, which
            // is handled below. In the callback, success requires both status and errorCode to be
            // 0. The decoded content is parsed into a new searchResult, and message 9 carries the
            // UI update to the handler; a failure shows the server's message and dismisses the
            // dialog.
            int statusFlag = PublishTelegram.getInstance().send("S", RequestBuilder.getInstance().buildSearchQuery(keyword,
                    "0123",
                    startIndex,
                    marketTypeCode),
                    new TelegramCallback() {
                        @Override
                        public void onResponse(TelegramResponse response) {
                            if (response.status == 0 && response.errorCode == 0) {
                                if (searchResult == null) {
                                    searchResult = new ItemListResult();
                                }

                                searchResult = ParserTelegram.parseSearchResult(PropertyLoader.decodeString(response.content));
                                handler.sendEmptyMessage(9);
                            } else {
                                ToastUtil.show(activity, response.message);
                                host.dismissProgressDialog();
                            }
                        }

                        @Override
                        public void onTimeout() {
                            // A timeout is only passed to the handler as message 10, which shows
                            // the message and clears the queue.
                            handler.sendEmptyMessage(10);
                        }
                    });

            // A negative flag means no callback will follow, so the dialog is dismissed here with
            // the matching error text.
            if (statusFlag < 0) {
                ToastUtil.show(activity, getErrorMessage(statusFlag));
                host.dismissProgressDialog();
            }
        } else {
            handler.sendEmptyMessage(11);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back pops this fragment off the back stack. The method returns true for every key code,
        // not only for back.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            getFragmentManager().popBackStack();
        }
        return true;
    }

    protected boolean isValidKeyword(String keyword) {
        return true;
    }
}
