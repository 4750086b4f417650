/*
 * Shows each enabled quote market as a swipeable tab holding a grid of menu entries, plus a
 * keyword search that replaces the current tab's entries with server results. loadMarkets and
 * loadMenus fill the shared marketTypes, marketNames and menuNames arrays, and selectTab loads the
 * matching menuCodes, so these must run before grids are built or bound. Each GridMenuAdapter
 * rereads its row of menuNames whenever it is notified. A search runs from the button through
 * resetPaging and doSearch to a telegram request whose callback posts message 9 to the handler,
 * which rewrites menuNames[currentTab] and the paging bar. Grid taps fire host events chosen by
 * searchMode.
 */
package com.drateto.function;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.drateto.skin.theme.color.ThemeColors;
import com.drateto.network.TelegramCallback;
import com.drateto.network.TelegramResponse;

import com.drateto.function.util.InputRuleUtil;
import com.drateto.loginflow.LoginChecker;
import com.drateto.securities.object.ACCInfo;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.ColorUtil;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoButton;
import com.drateto.widget.DratetoEditText;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.PagerSlidingTabStrip;

import java.util.ArrayList;

public class TypeQuoteFragment extends BaseFragment{
    /**
     * Size in dp, converted with dpToPx, used for both the width and height of the speech button.
     */
    private static int buttonHeightDp = 36;

    private PagerSlidingTabStrip tabStrip;
    protected ViewPager viewPager;
    /**
     * Parallel to gridAdapters and to marketTypes: entry i is the GridView for market tab i.
     * buildGridViews appends to both lists in market order, and refresh replaces both.
     */
    protected ArrayList<View> gridViews;
    protected ArrayList<GridMenuAdapter> gridAdapters ;
    private ArrayList<String> pageTitles;
    private TabPagerAdapter pagerAdapter;

    protected String[] marketTypes; // 記錄應有多少parent可顯示
    protected String marketType; // 當前的parent type
    /**
     * Holds only the selected tab's codes, set by selectTab. In browse mode, position p of the
     * grid pairs menuCodes[p] with menuNames[currentTab][p], so both arrays must keep the same
     * order and length.
     */
    protected String[] menuCodes; // 紀錄當前要顯示的child的type
    protected String[] marketNames; // 記錄應有的Name
    /**
     * Outer index is the market tab. In search mode the current tab's row is swapped for result
     * names by handler case 9, and the tab listeners rebuild every row from configProperties when
     * leaving search mode.
     */
    protected String[][] menuNames; // 紀錄當前要顯示的child的Name
    protected int currentTab;
    protected DratetoEditText searchEdit;
    protected View rootView;
    /**
     * Kept after a validated search so doSearch can put it back into searchText when needsRefresh
     * is set, since an item tap clears searchText.
     */
    private String lastSearchText;
    private String searchText;
    /**
     * pageSize comes from the "ListCount" property, totalCount from the last search response, and
     * pageCount is computed by updatePageLabel as the number of pages of pageSize items.
     */
    private int pageSize, totalCount, pageCount;
    private int offset = 0;
    /**
     * One-based page number; resetPaging sets it back to 1 and the page buttons step it by one
     * before each doSearch.
     */
    private int currentPage = 1;
    /**
     * searchMode is true while the grid shows search results. needsRefresh is set after a search
     * result opens stock detail, so the next doSearch, run by onResume, repeats lastSearchText.
     */
    protected boolean searchMode, needsRefresh = false;
    private com.drateto.variable.object.ItemListResult searchResult;
    private LinearLayout pageLayout;
    private TextView pageIndicator, errorText;
    private DratetoButton prevButton, nextButton, searchButton;
    private RelativeLayout noMatchView;
    private DratetoTextView actionRightText;
    protected View actionBarView;

    /**
     * Comma-joined market codes and names rebuilt by loadMarkets; their strings are handed to
     * TypeQuoteListFrame so it receives the same market list.
     */
    protected StringBuilder marketMenuCodes = new StringBuilder();
    protected StringBuilder marketMenuNames = new StringBuilder();

    // 是否為交易下單模式進入, for 查股&交易
    private boolean isTrade = false;
    /**
     * When IsSearchNow is true and SearchId is not empty, onCreateView types SearchId into the
     * search box and clicks the search button.
     */
    private String searchId = "";
    private boolean isSearchNow = false;

    private ItemClickInterceptor itemInterceptor;

    /**
     * Consulted only for taps in browse mode, with the code and name at the tapped position;
     * returning true skips the default navigation for that tap.
     */
    public interface ItemClickInterceptor {
        boolean intercept(String code, String name);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isTrade = config.getBoolean("IsTrade");
        searchId = config.getString("SearchId", "");
        isSearchNow = config.getBoolean("IsSearchNow", false);
        loadMenus();
        gridAdapters = new ArrayList<>();

        // Integer.valueOf throws NumberFormatException if "ListCount" is not a number; the default
        // "200" gives pageSize 200.
        pageSize = Integer.valueOf(configProperties.getProperty("ListCount", "200"));
        currentTab = 0;

        if(textProperties == null)
            textProperties = com.drateto.variable.utility.PropertyLoader.loadTextProperties(activity);

        if(searchResult == null)
            searchResult = new com.drateto.variable.object.ItemListResult();
        // Items saved by onSaveInstanceState under "ItemSet" are restored into the same result object.
        if(savedInstanceState != null){
            searchResult.items = savedInstanceState.getParcelableArrayList("ItemSet");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Trade entry hides the host's bottom menu; any other entry shows it.
        if(isTrade)
            host.setBottomMenuEnabled(false);
        else
            host.setBottomMenuEnabled(true);

        // Runs again on every view creation so marketTypes, menuNames and currentTab match the
        // current GlobalConfig and the tab last saved by selectTab.
        loadMenus();

        actionBarView = inflater.inflate(LayoutIds.actionbar_style_simple, container, false);
        DratetoActionBarButton backBtn = actionBarView.findViewById(IdRes.actionbar_left);
        backBtn.setText(textProperties.getProperty("BACK", ""));
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });

        DratetoTextView titleText = actionBarView.findViewById(IdRes.actionbar_title);
        titleText.setTextSize(ViewUtil.dpToPx(activity, 20));
        titleText.setGravity(Gravity.CENTER);
        titleText.setText(textProperties.getProperty("TYPE_QUOTE_FRAME_TITLE", ""));

        actionRightText = actionBarView.findViewById(IdRes.actionbar_right);

        // 16 is the value of ActionBar.DISPLAY_SHOW_CUSTOM, and setDisplayOptions(int) replaces
        // all options, so the bar shows just the custom view set next.
        getSupportActionBar().setDisplayOptions(16);
        getSupportActionBar().setCustomView(actionBarView);

        rootView = inflater.inflate(LayoutIds.fragment_common_list, container, false);
        noMatchView = rootView.findViewById(IdRes.no_match_result);
        noMatchView.setBackgroundColor(ColorUtil.resolve(ThemeColors.primaryColor));
        noMatchView.setVisibility(View.GONE);
        errorText = rootView.findViewById(IdRes.error_text);
        errorText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(activity, 12));

        searchEdit = rootView.findViewById(IdRes.search_edittext);
        searchEdit.setContentDescription("TypeQuoteEdit");
        searchEdit.getLayoutParams().height = (int) ViewUtil.dpToPx(activity, 36);
        searchEdit.setHint(textProperties.getProperty("SEARCH_HINT", ""));
        searchEdit.setText("");
        searchEdit.setSingleLine();
        searchEdit.setTextColor(ColorUtil.resolve(ThemeColors.mainColor));
        // Any edit clears the error state left by a keyword that failed the input rule, restoring
        // the normal text colour.
        searchEdit.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (errorText.getVisibility() == View.VISIBLE) {
                    errorText.setVisibility(View.GONE);
                    searchEdit.setTextColor(ColorUtil.resolve(ThemeColors.mainColor));
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        });

        // The speech button is wired and shown only when speech is enabled for the current site;
        // otherwise the box uses a larger 16 dp text size.
        if(com.drateto.variable.utility.PropertyLoader.isSpeechEnabled(activity, LoginChecker.getSite())){
            ImageButton speakBtn = rootView.findViewById(IdRes.speak_now);
            speakBtn.setBackgroundResource(ColorUtil.resolve(ThemeColors.buttonBackground));
            speakBtn.getLayoutParams().height = speakBtn.getLayoutParams().width = (int) ViewUtil.dpToPx(activity, buttonHeightDp);
            speakBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent recognizerIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                    recognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                    try {
                        // Request code 1 is the one onActivityResult matches to read recognizer
                        // results. If no activity handles the intent, the catch shows a message
                        // instead of crashing.
                        startActivityForResult(recognizerIntent, 1);
                        searchEdit.setText("");
                    } catch (ActivityNotFoundException anfe) {
                        ToastUtil.show(activity, textProperties.getProperty("DIVICE_NOT_SUPPORT_SPEECH_TO_TEXT"));
                    }
                }
            });
            speakBtn.setVisibility(View.VISIBLE);
            searchEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(activity, 14));
            searchEdit.setPrivateImeOptions("nm");
        }else{
            searchEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(activity,16));
        }

        LinearLayout searchLayout = rootView.findViewById(IdRes.searchLayout);
        searchLayout.setVisibility(View.VISIBLE);

        searchButton = rootView.findViewById(IdRes.search_btn);
        searchButton.setContentDescription("TypeQuoteSearchBtn");
        searchButton.getLayoutParams().height = (int) ViewUtil.dpToPx(activity, 36);
        searchButton.setTextColor(com.drateto.variable.utility.ColorUtil.resolve(ThemeColors.buttonTextColor));
        searchButton.setBackgroundResource(ColorUtil.resolve(ThemeColors.buttonBackground));
        ViewUtil.fitText(searchButton, textProperties.getProperty("SEARCH", ""), (int)(ViewUtil.getScreenWidth(activity)/5), ViewUtil.dpToPx(activity, 16));
        searchButton.setOnClickListener(new View.OnClickListener() {
            // Search flow: hide the keyboard, trim, let validateKeyword veto, then either search
            // or mark the input as an error. An empty keyword posts message 11, which shows a
            // prompt toast.
            @Override
            public void onClick(View v) {
                com.drateto.function.util.FunctionUtil.hideKeyboard(activity, v);

                searchText = searchEdit.getText().toString().trim();
                if (!validateKeyword(searchText))
                    return;
                lastSearchText = searchText;
                if (searchText.length() > 0) {
                    // The keyword must match the third input rule from configProperties;
                    // resetPaging runs first so the request starts at page 1 and offset 0. A
                    // failing keyword turns red and shows errorText until the next edit.
                    if(InputRuleUtil.matches(searchText, configProperties.getProperty("KEY_IN_RULE3"), configProperties.getProperty("INPUT_RULE3"))){
                        resetPaging();
                        doSearch();
                        searchMode = true;
                    } else {
                        searchEdit.setTextColor(com.drateto.variable.utility.ColorUtil.resolve(ThemeColors.errorColor));
                        errorText.setVisibility(View.VISIBLE);
                    }
                }else{
                    handler.sendEmptyMessage(11);
                }
            }
        });

        pageLayout = rootView.findViewById(IdRes.btnPageLayout);
        prevButton = pageLayout.findViewById(IdRes.btnUp);
        prevButton.setTextColor(com.drateto.variable.utility.ColorUtil.resolve(ThemeColors.buttonTextColor));
        prevButton.setText(StringIds.BtnPageUp);
        prevButton.setOnClickListener(new View.OnClickListener() {
            // Steps back one page and resends the same keyword; updatePagingButtons disables this
            // button on page 1, so currentPage stays at 1 or more through this path.
            @Override
            public void onClick(View v) {
                currentPage--;
                updatePagingButtons();
                doSearch();

            }
        });
        nextButton = pageLayout.findViewById(IdRes.btnDown);
        nextButton.setTextColor(com.drateto.variable.utility.ColorUtil.resolve(ThemeColors.buttonTextColor));
        nextButton.setText(StringIds.BtnPageDown);
        nextButton.setOnClickListener(new View.OnClickListener() {
            // Steps forward one page and resends; doSearch turns the new currentPage into an
            // offset of (currentPage - 1) * pageSize.
            @Override
            public void onClick(View v) {
                currentPage++;
                updatePagingButtons();
                doSearch();
            }
        });
        pageIndicator = pageLayout.findViewById(IdRes.upTxt);
        // Placeholder label until a result with more than one page sets the real "current/total"
        // text.
        ViewUtil.fitTextWithColor(pageIndicator, "--/--", (int) ViewUtil.getScreenWidth(activity)/5, ViewUtil.dpToPx(activity, 16), com.drateto.variable.utility.ColorUtil.resolve(ThemeColors.buttonTextColor));

        viewPager = rootView.findViewById(IdRes.viewpager);
        gridViews = new ArrayList<>();
        buildGridViews();

        // When the view is rebuilt while still showing results awaiting a refresh, the paging bar
        // is restored to the saved page state.
        if (searchMode && needsRefresh) {
            updatePageLabel();
            updatePagingButtons();
        }

        pageTitles = new ArrayList<>();
        for(int i = 0; i < marketNames.length; i++){
            pageTitles.add(marketNames[i]);
        }
        pagerAdapter = new TabPagerAdapter(gridViews, pageTitles);
        viewPager.setAdapter(pagerAdapter);

        tabStrip = rootView.findViewById(IdRes.tabs);
        tabStrip.setOnTabListener(new PagerSlidingTabStrip.OnTabListener() {
            // Tapping a tab leaves search mode: every row of menuNames is rebuilt from
            // configProperties, dropping result names, then the tab is selected and the paging bar
            // hidden.
            @Override
            public void onTabClick(int i) {
                com.drateto.function.util.FunctionUtil.hideKeyboard(activity, pageLayout);
                pageLayout.setVisibility(View.GONE);
                noMatchView.setVisibility(View.GONE);
                menuNames = new String[marketTypes.length][];
                for (int ii = 0; ii < marketTypes.length; ii++) {
                    String[] item;
                    // A Custom_ key overrides the plain key. getProperty returns null when the
                    // stored value is not a String, so split throws and the catch reads the plain
                    // key's raw entry as a String[] instead.
                    if(configProperties.containsKey("Custom_" + marketTypes[ii] + "_Name")){
                        try {
                            item = configProperties.getProperty("Custom_" + marketTypes[ii] + "_Name").split(",");
                        }catch (Exception e){
                            item = (String[]) configProperties.get(marketTypes[ii] + "_Name");
                        }
                    }else{
                        try {
                            item = configProperties.getProperty(marketTypes[ii] + "_Name").split(",");
                        }catch (Exception e){
                            item = (String[]) configProperties.get(marketTypes[ii] + "_Name");
                        }
                    }

                    menuNames[ii] = item;
                }
                searchMode = false;
                selectTab(i);
                hidePageLayout();
            }
        });
        tabStrip.setViewPager(viewPager);

        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Swiping to a page does the same rebuild as a tab tap, also appends the extra US ETF
            // names to the US row and resets every grid to one column.
            @Override
            public void onPageScrollStateChanged(int state) { }

            @Override
            public void onPageSelected(int i) {
                com.drateto.function.util.FunctionUtil.hideKeyboard(activity, pageLayout);
                pageLayout.setVisibility(View.GONE);
                noMatchView.setVisibility(View.GONE);
                menuNames = new String[marketTypes.length][];
                for (int ii = 0; ii < marketTypes.length; ii++) {
                    String[] item;
                    if(configProperties.containsKey("Custom_" + marketTypes[ii] + "_Name")){
                        try {
                            item = configProperties.getProperty("Custom_" + marketTypes[ii] + "_Name").split(",");
                        }catch (Exception e){
                            item = (String[]) configProperties.get(marketTypes[ii] + "_Name");
                        }
                    }else{
                        try {
                            item = configProperties.getProperty(marketTypes[ii] + "_Name").split(",");
                        }catch (Exception e){
                            item = (String[]) configProperties.get(marketTypes[ii] + "_Name");
                        }
                    }

                    // Tries the raw String[] form first and falls back to splitting a String on
                    // ClassCastException; if either key is missing both values are null and
                    // nothing is appended.
                    if(marketTypes[ii].equals("US")){
                        String[] name, code;
                        try{
                            name = (String[]) configProperties.get("US_EXTEND_ETF_NAME");
                            code = (String[]) configProperties.get("US_EXTEND_ETF_CODE");
                        }catch(Exception e){
                            name = ((String) configProperties.get("US_EXTEND_ETF_NAME")).split(",");
                            code = ((String) configProperties.get("US_EXTEND_ETF_CODE")).split(",");
                        }
                        if(code != null && name != null){
                            java.util.List list = new java.util.ArrayList<>(java.util.Arrays.asList(item));
                            for (String s : name){
                                list.add(s);
                            }
                            // toArray(item) gets a new String[] because the list is longer than
                            // item, so the result holds the base names followed by the ETF names.
                            item = (String[]) list.toArray(item);
                        }
                    }
                    menuNames[ii] = item;
                    ((GridView) gridViews.get(ii)).setNumColumns(1);
                }
                // Cleared before selectTab so that selectTab picks one column for the browse menu.
                needsRefresh = false;
                searchMode = false;
                selectTab(i);
            }

            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }
        });

        // Binds and persists the initial tab only after both listeners are set, so currentTab,
        // marketType and menuCodes are loaded before any tap.
        selectTab(currentTab);

        if(isSearchNow && !TextUtils.isEmpty(searchId)) {
            searchEdit.setText(searchId);
            searchButton.performClick();
        }
        // Items restored from saved state are redrawn on the current tab's adapter.
        if(searchResult != null){
            ArrayList<STKItem> temp = searchResult.items;
            if(temp != null && temp.size() > 0){
                if(gridAdapters != null){
                    gridAdapters.get(currentTab).notifyDataSetChanged();
                }
            }
        }

        return rootView;
    }

    private void selectTab(int tabIndex){
        // Loads the tab's market type and menu codes, sets the action bar's right button and the
        // expiry notice for the US, 09 and CN markets, appends US ETF entries, switches the pager
        // and binds the grid. The index is stored under "TypeQuoteV2TAB", the key loadMenus reads
        // back.
        currentTab = tabIndex;
        marketType = marketTypes[tabIndex];

        String[] item;
        // Codes follow the same Custom_-first rule and String-or-String[] fallback as the names
        // below, so codes and names come from the same pair of keys.
        if(configProperties.containsKey("Custom_" + marketTypes[tabIndex] + "_Code")){
            try {
                menuCodes = configProperties.getProperty("Custom_" + marketTypes[tabIndex] + "_Code").split(",");
            }catch (Exception e){
                menuCodes = (String[]) configProperties.get(marketTypes[tabIndex] + "_Code");
            }
        }else{
            try {
                menuCodes = configProperties.getProperty(marketTypes[tabIndex] + "_Code").split(",");
            }catch (Exception e){
                menuCodes = (String[]) configProperties.get(marketTypes[tabIndex] + "_Code");
            }
        }
        if(configProperties.containsKey("Custom_" + marketTypes[tabIndex] + "_Name")){
            try {
                item = configProperties.getProperty("Custom_" + marketTypes[tabIndex] + "_Name").split(",");
            }catch (Exception e){
                item = (String[]) configProperties.get(marketTypes[tabIndex] + "_Name");
            }
        }else{
            try {
                item = configProperties.getProperty(marketTypes[tabIndex] + "_Name").split(",");
            }catch (Exception e){
                item = (String[]) configProperties.get(marketTypes[tabIndex] + "_Name");
            }
        }

        rootView.findViewById(IdRes.sub_brokerage_message).setVisibility(View.GONE);
        // Each of the three market branches shows the right-hand button only when its
        // SubBrokerageOrder flag in the app config is "Y". A tap opens the SubBrokerageOrder event
        // if the stored "qac" preference is true, otherwise a message dialog. The notice appears
        // when GlobalConfig.savedState holds "EXPIRING" under that market's server type key.
        if(marketType.equals("US")){
            if(com.drateto.variable.utility.PropertyLoader.loadAppConfig(activity).getProperty("SubBrokerageOrderUS", "N").equals("Y")){
                actionRightText.setTextColor(0xFF24ADF6);
                actionRightText.setBackgroundResource(DrawableRes.frame_24adf6);
                actionRightText.setText(ACCInfo.translate("Apply_For_Real_Time_Stocks_US"));
                actionRightText.setVisibility(View.VISIBLE);
                actionRightText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        com.drateto.finance.sqlite.util.PreferenceStore store = new com.drateto.finance.sqlite.util.PreferenceStore(activity);
                        store.open();
                        if(store.getBoolean("qac")){
                            Bundle bundle = new Bundle();
                            bundle.putString("FunctionType", "EventManager");
                            bundle.putString("FunctionEvent", "SubBrokerageOrder");
                            host.doFunctionEvent(bundle);
                        }else{
                            com.drateto.widget.dialog.DialogUtil.createMessageDialog(activity, "申請連結失效，請聯絡客服。").show();
                        }
                    }
                });
            }else{
                actionRightText.setVisibility(View.INVISIBLE);
            }
            if(com.drateto.variable.object.GlobalConfig.savedState != null){
                if(com.drateto.variable.object.GlobalConfig.savedState.getString(com.drateto.telegram.kotlin.subbrokerage.SubBrokerageManager.ServerType.US.getKey(), "").equals("EXPIRING")){
                    ((TextView)rootView.findViewById(IdRes.sub_brokerage_message)).setText("您的即時美股報價效期即將到期，欲延期請洽券商。");
                    ((TextView)rootView.findViewById(IdRes.sub_brokerage_message)).setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(activity, 12));
                    rootView.findViewById(IdRes.sub_brokerage_message).setVisibility(View.VISIBLE);
                }
            }
        }else if(marketType.equals("09")){
            if(com.drateto.variable.utility.PropertyLoader.loadAppConfig(activity).getProperty("SubBrokerageOrderHK", "N").equals("Y")){
                actionRightText.setTextColor(0xFF24ADF6);
                actionRightText.setBackgroundResource(DrawableRes.frame_24adf6);
                actionRightText.setText(ACCInfo.translate("Apply_For_Real_Time_Stocks_HK"));
                actionRightText.setVisibility(View.VISIBLE);
                actionRightText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        com.drateto.finance.sqlite.util.PreferenceStore store = new com.drateto.finance.sqlite.util.PreferenceStore(activity);
                        store.open();
                        if(store.getBoolean("qac")){
                            Bundle bundle = new Bundle();
                            bundle.putString("FunctionType", "EventManager");
                            bundle.putString("FunctionEvent", "SubBrokerageOrder");
                            host.doFunctionEvent(bundle);
                        }else{
                            com.drateto.widget.dialog.DialogUtil.createMessageDialog(activity, "申請連結失效，請聯絡客服。").show();
                        }
                    }
                });
            }else{
                actionRightText.setVisibility(View.INVISIBLE);
            }
            if(com.drateto.variable.object.GlobalConfig.savedState != null){
                if(com.drateto.variable.object.GlobalConfig.savedState.getString(com.drateto.telegram.kotlin.subbrokerage.SubBrokerageManager.ServerType.HK.getKey(), "").equals("EXPIRING")){
                    ((TextView)rootView.findViewById(IdRes.sub_brokerage_message)).setText("您的即時港股報價效期即將到期，欲延期請洽券商。");
                    ((TextView)rootView.findViewById(IdRes.sub_brokerage_message)).setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(activity, 12));
                    rootView.findViewById(IdRes.sub_brokerage_message).setVisibility(View.VISIBLE);
                }
            }
        }else if(marketType.equals("CN")){
            if(com.drateto.variable.utility.PropertyLoader.loadAppConfig(activity).getProperty("SubBrokerageOrderCN", "N").equals("Y")){
                actionRightText.setTextColor(0xFF24ADF6);
                actionRightText.setBackgroundResource(DrawableRes.frame_24adf6);
                actionRightText.setText(ACCInfo.translate("Apply_For_Real_Time_Stocks_CN"));
                actionRightText.setVisibility(View.VISIBLE);
                actionRightText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        com.drateto.finance.sqlite.util.PreferenceStore store = new com.drateto.finance.sqlite.util.PreferenceStore(activity);
                        store.open();
                        if(store.getBoolean("qac")){
                            Bundle bundle = new Bundle();
                            bundle.putString("FunctionType", "EventManager");
                            bundle.putString("FunctionEvent", "SubBrokerageOrder");
                            host.doFunctionEvent(bundle);
                        }else{
                            com.drateto.widget.dialog.DialogUtil.createMessageDialog(activity, "申請連結失效，請聯絡客服。").show();
                        }
                    }
                });
            }else{
                actionRightText.setVisibility(View.INVISIBLE);
            }
            if(com.drateto.variable.object.GlobalConfig.savedState != null){
                if(com.drateto.variable.object.GlobalConfig.savedState.getString(com.drateto.telegram.kotlin.subbrokerage.SubBrokerageManager.ServerType.CN.getKey(), "").equals("EXPIRING")){
                    ((TextView)rootView.findViewById(IdRes.sub_brokerage_message)).setText("您的即時陸股報價效期即將到期，欲延期請洽券商。");
                    ((TextView)rootView.findViewById(IdRes.sub_brokerage_message)).setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(activity, 12));
                    rootView.findViewById(IdRes.sub_brokerage_message).setVisibility(View.VISIBLE);
                }
            }
        }else{
            // Markets outside US, 09 and CN get no right-hand button and no notice.
            actionRightText.setVisibility(View.INVISIBLE);
            rootView.findViewById(IdRes.sub_brokerage_message).setVisibility(View.GONE);
        }
        // Appends the ETF names and codes pairwise, so each code stays aligned with its name at
        // the same grid position. The code list must be at least as long as the name list, or
        // code[i] throws. Only the US row of menuNames is reassigned here.
        if(marketType.equals("US")){
            String[] name, code;
            try{
                name = ((String) configProperties.get("US_EXTEND_ETF_NAME")).split(",");
                code = ((String) configProperties.get("US_EXTEND_ETF_CODE")).split(",");
            }catch(Exception e){
                name = (String[]) configProperties.get("US_EXTEND_ETF_NAME");
                code = (String[]) configProperties.get("US_EXTEND_ETF_CODE");
            }
            if(code != null && name != null){
                java.util.List listName = new java.util.ArrayList<>(java.util.Arrays.asList(item));
                java.util.List listCode = new java.util.ArrayList<>(java.util.Arrays.asList(menuCodes));
                for (int i = 0; i < name.length; i++){
                    listName.add(name[i]);
                    listCode.add(code[i]);
                }
                menuCodes = (String[])listCode.toArray(menuCodes);
                item = (String[]) listName.toArray(item);
            }
            menuNames[tabIndex] = item;
        }
        viewPager.setCurrentItem(tabIndex);

        // Two columns only while showing search results that await refresh; the browse menu always
        // uses one.
        if(searchMode && needsRefresh){
            ((GridView) gridViews.get(tabIndex)).setNumColumns(2);
        }else{
            ((GridView) gridViews.get(tabIndex)).setNumColumns(1);
        }
        ((GridView) gridViews.get(tabIndex)).setAdapter(gridAdapters.get(tabIndex));
        gridAdapters.get(tabIndex).notifyDataSetChanged();

        com.drateto.finance.sqlite.util.PreferenceStore store = new com.drateto.finance.sqlite.util.PreferenceStore(activity);
        store.open();
        store.putInt("TypeQuoteV2TAB", tabIndex);
    }

    /**
     * Hook for subclasses; returning false makes the search button stop without a message or
     * request. This version accepts every keyword.
     */
    protected boolean validateKeyword(String keyword) { return true; }

    /**
     * Runs message handling on the thread whose Looper was current when the fragment was
     * constructed, so network callbacks hand UI work over by message code instead of touching
     * views themselves.
     */
    private Handler handler = new Handler(new Handler.Callback(){
        @Override
        public boolean handleMessage(Message msg) {
            // Every message is dropped unhandled while the inherited resumed flag is true.
            if(resumed)
                return false;
            switch(msg.what){
                case 1:
                    host.dismissProgressDialog();
                    break;
                case 2:
                    host.showProgressDialog();
                    break;
                // On timeout the current row is cleared so the adapter count becomes 0, a message
                // is shown, and all pending messages on this handler are removed.
                case 10:
                    menuNames[currentTab] = null;
                    showMessage(textProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                    host.dismissProgressDialog();
                    handler.removeCallbacksAndMessages(null);
                    break;
                case 9:
                    // totalCount 0 means no match: the row is emptied and the no-result message
                    // shown. Otherwise menuNames[currentTab] is resized to searchResult.count,
                    // which requires items to hold at least that many entries.
                    if (searchResult != null && searchResult.totalCount == 0) {
                        menuNames[currentTab] = null;
                        showMessage(textProperties.getProperty("TYPE_QUOTE_FRAME_NO_SEARCH_ITEM", "無搜尋結果"));
                        host.dismissProgressDialog();
                    } else {
                        totalCount = searchResult.totalCount;
                        menuNames[currentTab] = new String[searchResult.count];
                        // The paging bar appears only when there is more than one page; for
                        // example totalCount 450 with pageSize 200 shows "1/3", while 150 hides
                        // the bar.
                        if (totalCount > pageSize)
                            updatePageLabel();
                        else
                            hidePageLayout();
                        for (int i = 0; i < searchResult.count; i++){
                            STKItem item = searchResult.items.get(i);
                            // Market types "11", "12" and "13", the set doSearch uses for the US
                            // tab, are labelled by code; all others, including a null type, by
                            // name.
                            if (item.marketType == null)
                                menuNames[currentTab][i] = searchResult.items.get(i).name;
                            else if (item.marketType.equals("11") || item.marketType.equals("12") || item.marketType.equals("13"))
                                menuNames[currentTab][i] = searchResult.items.get(i).code;
                            else
                                menuNames[currentTab][i] = searchResult.items.get(i).name;
                        }
                        if(searchResult.items.size() > 0)
                            gridAdapters.get(currentTab).notifyDataSetChanged();
                        noMatchView.setVisibility(View.GONE);
                        updateColumns();
                        host.dismissProgressDialog();
                    }
                    break;
                case 11:
                    Toast.makeText(activity, textProperties.getProperty("PROMPT_INPOUT_PRODUCT_INFO"), Toast.LENGTH_SHORT).show();
                    host.dismissProgressDialog();
                    break;
                case 4:
                    updatePageLabel();
                    break;
                case 6:
                    updatePagingButtons();
                    break;
                case 5:
                    hidePageLayout();
                    break;
                case 12:
                    // Puts the first recognized phrase into the search box; the user still presses
                    // search. A null list shows the speech error toast.
                    final Object obj = msg.obj;
                    if (obj != null) {
                        ArrayList<String> voice = (ArrayList<String>) obj;
                        searchEdit.setText(voice.get(0));
                    } else {
                        com.drateto.variable.utility.ToastUtil.show(activity, textProperties.getProperty("SPEECH_TO_TEXT_ERROR"));
                    }
                    break;
            }
            return false;
        }
    });

    /**
     * A null message shows nothing. Otherwise the text is fitted to the full screen width in white
     * and the no-match overlay is shown.
     */
    private void showMessage(String message) {
        if(message == null)
            return;
        TextView noMatchTextView = noMatchView.findViewById(IdRes.no_match_text);
        ViewUtil.fitTextWithColor(noMatchTextView, message, (int) ViewUtil.getScreenWidth(activity), ViewUtil.dpToPx(activity, 16), Color.WHITE);
        noMatchView.setVisibility(View.VISIBLE);
    }

    /**
     * Creates one GridView and GridMenuAdapter per market, in marketTypes order, with the adapter
     * tied to its tab index; the shared click listener reads currentTab and searchMode when
     * tapped.
     */
    private void buildGridViews() {
        for (int i = 0; i < marketTypes.length; i++) {
            final GridView grid = new GridView(activity);
            grid.setContentDescription("GridView");
            grid.setCacheColorHint(0);
            GridMenuAdapter listAdapter = new GridMenuAdapter();
            listAdapter.setTab(i);
            gridAdapters.add(listAdapter);
            grid.setNumColumns(1);
            grid.setAdapter(listAdapter);
            grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (searchMode) { // 搜尋模式
                        // Search-result taps in trade mode: market types "01", "02" and "06" send
                        // the code back to the target fragment through onActivityResult with
                        // result code 0 and close this screen; other orderable types open an
                        // order. Outside trade mode the whole result list and position open stock
                        // detail, and needsRefresh makes the search rerun on return.
                        if(isTrade){
                            if ("01".equals(searchResult.items.get(position).marketType) ||
                                    "02".equals(searchResult.items.get(position).marketType) ||
                                    "06".equals(searchResult.items.get(position).marketType)){
                                Intent intent = new Intent();
                                // The first slot carries the stock code; the other five are left
                                // empty.
                                intent.putExtra("sodata", new String[]{ searchResult.items.get(position).code, "", "", "", "", "" });
                                Fragment targetFragment = getTargetFragment();
                                if (targetFragment != null) {
                                    targetFragment.onActivityResult(
                                            getTargetRequestCode(),
                                            0,
                                            intent
                                    );
                                }
                                getFragmentManager().popBackStack();
                            } else if (com.drateto.variable.object.MarketTypeUtil.isOrderable(searchResult.items.get(position).marketType)) {
                                String aryGOData[] = com.drateto.variable.object.trade.TradeManager.instance.createOrderData(searchResult.items.get(position), "", "", "");
                                Bundle bundle = new Bundle();
                                bundle.putString("FunctionType", "EventManager");
                                bundle.putString("FunctionEvent", "GO_Order");
                                Bundle config = new Bundle();
                                config.putStringArray("GODATA", aryGOData);
                                bundle.putBundle("Config", config);
                                host.doFunctionEvent(bundle);
                            }

                        } else {
                            Bundle localBundle = new Bundle();
                            localBundle.putString("FunctionType", "EventManager");
                            localBundle.putString("FunctionEvent", "StockDetail");
                            Bundle paramBundle = new Bundle();
                            paramBundle.putParcelableArrayList("ItemSet", searchResult.items);
                            paramBundle.putInt("ItemPosition", position);
                            localBundle.putBundle("Config", paramBundle);
                            host.doFunctionEvent(localBundle);
                            //查詢商品之後刷新冷子列表
                            needsRefresh = true;
                        }

                    } else {
                        // Browse taps: the interceptor may consume the tap first. A code that has
                        // its own _Code entry is a submenu, opened as a fund page, an odd-lot page
                        // or a type-quote list; any other code opens a finance list flagged with
                        // the current market.
                        if(itemInterceptor != null){
                            if(itemInterceptor.intercept(menuCodes[position], menuNames[currentTab][position]))
                                return;
                        }
                        if (configProperties.containsKey(menuCodes[position] + "_Code") || configProperties.containsKey("Custom_" + menuCodes[position] + "_Code")) {
                            if(menuCodes[position].equals("TYPE_MENU_I16")){
                                Bundle bundle = new Bundle();
                                bundle.putString("FunctionType", "EventManager");
                                bundle.putString("FunctionEvent", "FundationInfoFrame");
                                Bundle config = new Bundle();
                                config.putString("tabID", marketType);
                                config.putString("MarketType", menuCodes[position]);
                                config.putString("FunctionName", menuNames[currentTab][position]);
                                bundle.putBundle("Config", config);
                                host.doFunctionEvent(bundle);
                            }else if (menuCodes[position].equals("OD")) {
                                Bundle bundle = new Bundle();
                                bundle.putString("FunctionType", "EventManager");
                                bundle.putString("FunctionEvent", "OddQuoteTabPageFrame");
                                Bundle config = new Bundle();
                                config.putString("tabID", marketType);
                                config.putString("MarketType", menuCodes[position]);
                                config.putString("FunctionName", menuNames[currentTab][position]);
                                bundle.putBundle("Config", config);
                                host.doFunctionEvent(bundle);
                            }else{
                                Bundle bundle = new Bundle();
                                bundle.putString("FunctionType", "EventManager");
                                bundle.putString("FunctionEvent", "TypeQuoteListFrame");
                                Bundle config = new Bundle();
                                config.putString("tabID", marketType);
                                config.putString("MarketType", menuCodes[position]);
                                config.putString("FunctionName", menuNames[currentTab][position]);
                                config.putString("marketMenuCode", marketMenuCodes.toString());
                                config.putString("marketMenuName", marketMenuNames.toString());

                                // for 查股&交易，帶入isTrade參數
                                if (isTrade)
                                    config.putBoolean("IsTrade", isTrade);
                                // TypeQuoteFragment.this.config is the fragment's own config; the
                                // local Bundle named config shadows it inside this method.
                                if (TypeQuoteFragment.this.config.containsKey("TargetEventTypeName")) {
                                    config.putString("TargetEventTypeName", TypeQuoteFragment.this.config.getString("TargetEventTypeName"));
                                }

                                bundle.putBundle("Config", config);
                                // With no getTargetFragment() target, the event is fired plainly; otherwise it is
                                // fired for a result using getTargetRequestCode() and getTargetFragment().
                                if (getTargetFragment() == null)
                                    host.doFunctionEvent(bundle);
                                else
                                    host.doFunctionEventForResult(bundle, getTargetRequestCode(), getTargetFragment());
                            }
                        } else {
                            // Leaf entries: the isHKQuote, isCNQuote or isUSQuote flag is set from
                            // marketType, and no flag is set for other markets.
                            Bundle bundle = new Bundle();
                            bundle.putString("FunctionType", "EventManager");
                            bundle.putString("FunctionEvent", "FinanceListManager");
                            Bundle config = new Bundle();
                            config.putString("MarketType", menuCodes[position]);
                            config.putString("FunctionName", menuNames[currentTab][position]);
                            if(marketType != null){
                                if(marketType.equals("09"))
                                    config.putBoolean("isHKQuote", true);
                                else if(marketType.equals("CN"))
                                    config.putBoolean("isCNQuote", true);
                                else if(marketType.equals("US"))
                                    config.putBoolean("isUSQuote", true);
                            }
                            bundle.putBundle("Config", config);
                            host.doFunctionEvent(bundle);
                        }
                    }
                    // Clearing searchText means a later doSearch, for example from onResume, sends
                    // nothing unless needsRefresh restores lastSearchText there.
                    if (!TextUtils.isEmpty(searchText))
                        searchText = null;
                }
            });
            gridViews.add(grid);
        }
    }

    /**
     * pageCount is the ceiling of totalCount / pageSize, for example ceil(450 / 200) = 3. When
     * totalCount fits in one page, or pageSize is 0, pageCount is 0 and the bar is hidden right
     * after being shown.
     */
    private void updatePageLabel() {
        updateColumns();
        pageLayout.setVisibility(View.VISIBLE);
        String pageCurrentStr = Integer.toString(currentPage);

        if (pageSize != 0 && totalCount > pageSize) {
            pageCount = (int) Math.ceil((double) totalCount / pageSize);
        } else {
            pageCount = 0;
            hidePageLayout();
        }
        String pageCountStr = Integer.toString(pageCount);

        StringBuffer pageStr = new StringBuffer();
        pageStr.append(pageCurrentStr).append("/").append(pageCountStr);
        ViewUtil.fitText(pageIndicator, pageStr.toString(),
                (int) (ViewUtil.getScreenWidth(activity) / 5), ViewUtil.dpToPx(activity, 16));
        updatePagingButtons();
    }

    /**
     * Page offset for the search request, with a step of pageSize per page. For example, page 3
     * with pageSize 200 gives 400. A single page always gives 0.
     */
    private int computeOffset() {
        // On a new search totalCount may still hold the previous result's total, but resetPaging
        // has set currentPage to 1, so the offset is 0 either way. The result is also stored in
        // the offset field.
        if (totalCount > pageSize) {
            offset = (currentPage - 1) * pageSize;
        } else {
            offset = 0;
        }
        return offset;
    }

    private void hidePageLayout() {
        pageLayout.setVisibility(View.GONE);
    }

    /**
     * Returns to page 1 at offset 0; the bar is hidden only when not already showing results.
     */
    private void resetPaging() {
        offset = 0;
        currentPage = 1;
        if (!searchMode)
            hidePageLayout();
    }

    /**
     * Redraws the "current/total" label and enables both buttons, then disables previous on page 1
     * and next on the last page; for example page 3 of 3 leaves only previous enabled. Paged
     * results always use two columns.
     */
    private void updatePagingButtons() {
        prevButton.setEnabled(true);
        nextButton.setEnabled(true);
        StringBuffer pageStr = new StringBuffer();
        pageStr.append(Integer.toString(currentPage)).append("/").append(Integer.toString(pageCount));
        ViewUtil.fitText(pageIndicator, pageStr.toString(),
                (int) (ViewUtil.getScreenWidth(activity) / 5), ViewUtil.dpToPx(activity, 16));
        if (currentPage == 1) prevButton.setEnabled(false);
        if (currentPage == pageCount) nextButton.setEnabled(false);
        ((GridView) gridViews.get(currentTab)).setNumColumns(2);
    }

    /**
     * Drops every entry exactly equal to item and trims the trailing comma; for example "A,B,C"
     * with "B" gives "A,C". Entries are compared without trimming, so " B" would stay.
     */
    private String removeItem(String properties, String item){
        String codes[] = properties.split(",");
        StringBuilder sb = new StringBuilder();
        for(String code : codes){
            if(!code.equals(item))
                sb.append(code).append(",");
        }
        if (sb.length() > 0 && sb.charAt(sb.length() - 1) == ',')
            sb.deleteCharAt(sb.length() - 1);

        return sb.toString();
    }

    private void doSearch() {
        // After returning from stock detail, the last keyword is put back so the same search is
        // repeated. A null searchText, such as on a first resume, sends nothing; an empty one
        // posts the prompt message 11.
        if (needsRefresh && searchMode) {
            needsRefresh = false;
            searchMode = true;
            if(lastSearchText != null)
                searchText = lastSearchText;
        }
        if (searchText != null) {
            if (searchText.length() > 0) {
                host.showProgressDialog();
                // The box is cleared and searchMode set before sending, so the results replace the
                // menu even if the caller sets searchMode later.
                searchEdit.setText("");
                searchMode = true;
                int irc;
                // The market list depends on the tab: the default set, with "06" added when the
                // symbol list contains it, is replaced by "11,12,13" on US, "07,08" on CN and "09"
                // on the 09 tab.
                String mtype = "01,02,03,04";
                if (com.drateto.variable.object.GlobalConfig.joinSymbolList().indexOf("06") > -1){
                    mtype += ",06";
                }
                if (marketTypes[currentTab].equals("US"))
                    mtype = "11,12,13";
                if (marketTypes[currentTab].equals("CN"))
                    mtype = "07,08";
                else if (marketTypes[currentTab].equals("09"))
                    mtype = "09";

                offset = computeOffset();
                // Success parses the content into searchResult and posts message 9; a non-zero
                // result or error code shows the response message and closes the progress dialog.
                // A timeout posts message 10.
                irc = PublishTelegram.getInstance().send("S", com.drateto.telegram.request.RequestBuilder.getInstance().buildSearchCommand(searchText, "0123", offset, mtype), new TelegramCallback(){
                    @Override
                    public void onResponse(TelegramResponse response) {
                        if (response.resultCode == 0 && response.errorCode == 0){
                            if (searchResult == null) searchResult = new com.drateto.variable.object.ItemListResult();
                            searchResult = ParserTelegram.parseSearchResult(com.drateto.variable.utility.PropertyLoader.readString(response.content));
                            handler.sendEmptyMessage(9);
                        }
                        else{
                            com.drateto.variable.utility.ToastUtil.show(activity, response.message);
                            host.dismissProgressDialog();
                        }
                    }
                    @Override
                    public void onTimeout() {
                        handler.sendEmptyMessage(10);
                    }
                });
                // A negative return means the request was not sent, so the error is shown and the
                // progress dialog closed at once.
                if(irc < 0){
                    com.drateto.variable.utility.ToastUtil.show(activity, getErrorMessage(irc));
                    host.dismissProgressDialog();
                }
            } else {
                handler.sendEmptyMessage(11);
            }
        }
    }

    /**
     * One column for the browse menu, two for search results.
     */
    private void updateColumns() {
        if (!searchMode) {
            ((GridView) gridViews.get(currentTab)).setNumColumns(1);
        } else  {
            ((GridView) gridViews.get(currentTab)).setNumColumns(2);
        }
    }

    /**
     * Has no data of its own: count and items come from menuNames[selectedTab], so changing that
     * row and calling notifyDataSetChanged redraws the grid. A null row gives a count of 0.
     */
    private class GridMenuAdapter extends BaseAdapter{
        private int selectedTab = 0;

        public void setTab(int tab) {
            this.selectedTab = tab;
        }

        @Override
        public int getCount() {
            if(menuNames != null && menuNames[selectedTab] != null)
                return menuNames[selectedTab].length;
            else
                return 0;
        }

        @Override
        public Object getItem(int position) {
            return menuNames[selectedTab][position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = activity.getLayoutInflater().inflate(LayoutIds.item_menu_common_v5, parent, false);
            }

            ImageView mark = (ImageView) convertView.findViewById(IdRes.item_mark);
            // In browse mode on the TW tab, the entry named like the one loadMenus appends with
            // code "OD" gets an 18 dp mark; recycled views hide the mark for every other row.
            if(!searchMode && marketTypes[selectedTab].equals("TW")){
                if(menuNames[selectedTab][position].equals("零股專區")) {
                    // Context.getDrawable exists from API 21; older devices use the Resources
                    // form.
                    Drawable drawable = Build.VERSION.SDK_INT >= 21 ? activity.getDrawable(DrawableRes.bk_icon_new_triangle) :  activity.getResources().getDrawable(DrawableRes.bk_icon_new_triangle);
                    int width = (int) ViewUtil.dpToPx(activity, 18);
                    mark.setImageDrawable(drawable);
                    mark.getLayoutParams().width = width;
                    mark.getLayoutParams().height = width;
                    mark.setScaleType(ImageView.ScaleType.FIT_XY);
                    mark.setVisibility(View.VISIBLE);
                } else {
                    mark.setVisibility(View.GONE);
                }
            } else {
                mark.setVisibility(View.GONE);
            }

            DratetoTextView item = convertView.findViewById(IdRes.item);
            item.setTextColor(Color.BLACK);
            item.setBackgroundColor(Color.LTGRAY);
            item.setGravity(Gravity.CENTER);
            RelativeLayout.LayoutParams lp1 = ((RelativeLayout.LayoutParams)item.getLayoutParams());
            lp1.height = (int) ViewUtil.dpToPx(activity, 36);
            lp1.width = ViewGroup.LayoutParams.MATCH_PARENT;
            item.setTextSize(ViewUtil.dpToPx(activity, getResources().getInteger(DimenRes.list_font_size)));
            item.setText((String) getItem(position));
            item.invalidate();
            return convertView;
        }
    }

    /**
     * Pages are the prebuilt grid views. instantiateItem returns the view itself as the page key,
     * which makes the identity check in isViewFromObject correct. Count comes from titles, so
     * titles and views must have equal length, as both follow marketTypes.
     */
    private class TabPagerAdapter extends PagerAdapter {
        private ArrayList<View> views;
        private ArrayList<String> titles;

        @Override
        public int getCount() {
            if(views == null)
                return 0;
            else
                return titles.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        public TabPagerAdapter(ArrayList<View> views, ArrayList<String> titles) {
            this.views = views;
            this.titles = titles;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) views.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView((View) views.get(position), 0);
            return views.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        com.drateto.function.util.FunctionUtil.hideKeyboard(activity, pageLayout);
    }

    /**
     * Repeats the last search when needsRefresh is set; otherwise it sends only if searchText
     * still holds a keyword.
     */
    @Override
    public void onResume() {
        super.onResume();
        doSearch();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the speech launch. The recognized phrases go to the handler as message
        // 12; a cancelled or empty result shows the speech error toast directly.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK && null != data) {
                ArrayList<String> voiceInText = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                Message msg = Message.obtain();
                msg.what = 12;
                msg.obj = voiceInText;
                handler.sendMessage(msg);
            } else {
                com.drateto.variable.utility.ToastUtil.show(activity, textProperties.getProperty("SPEECH_TO_TEXT_ERROR"));
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the current search items under "ItemSet", the key onCreate reads back.
        outState.putParcelableArrayList("ItemSet", searchResult.items);
    }

    @Override
    public void refresh(String cmd) {
        super.refresh(cmd);
        loadMenus();

        pageTitles = new ArrayList<>();
        for(int i = 0; i < marketNames.length; i++){
            pageTitles.add(marketNames[i]);
        }
        gridViews = new ArrayList<>();
        gridAdapters = new ArrayList<>();
        buildGridViews();
        pagerAdapter = new TabPagerAdapter(gridViews, pageTitles);

        viewPager.setAdapter(pagerAdapter);
        tabStrip.setViewPager(viewPager);

        viewPager.setCurrentItem(0);
        tabStrip.setCurrentPage(0);
        tabStrip.refreshTabs();
    }

    protected void loadMarkets(){
        // 報價市場
        String market = com.drateto.variable.object.GlobalConfig.joinSymbolList();
        marketMenuCodes = new StringBuilder();
        marketMenuNames = new StringBuilder();
        if(market.indexOf("01") > -1 ||
                market.indexOf("02") > -1 ||
                market.indexOf("03") > -1 ||
                market.indexOf("04") > -1){
            marketMenuCodes.append("TW");
            marketMenuNames.append(textProperties.getProperty("TW_MARKET"));
        }
        if(com.drateto.variable.object.GlobalConfig.szLevel != null && !com.drateto.variable.object.GlobalConfig.szLevel.equals("0")){
            if(marketMenuCodes.length() > 0){
                marketMenuCodes.append(",");
                marketMenuNames.append(",");
            }
            marketMenuCodes.append("CN");
            marketMenuNames.append(textProperties.getProperty(com.drateto.variable.object.GlobalConfig.szLevel.equalsIgnoreCase("2")?"CHINA_MARKET_DELAY":"CHINA_MARKET"));
        }
        if(com.drateto.variable.object.GlobalConfig.shLevel != null && !com.drateto.variable.object.GlobalConfig.shLevel.equals("0")){
            if(marketMenuCodes.length() > 0){
                marketMenuCodes.append(",");
                marketMenuNames.append(",");
            }
            marketMenuCodes.append("09");
            marketMenuNames.append(textProperties.getProperty(com.drateto.variable.object.GlobalConfig.shLevel.equalsIgnoreCase("2")?"HK_MARKET_DELAY":"HK_MARKET"));
        }
        if(com.drateto.variable.object.GlobalConfig.hkLevel != null && !com.drateto.variable.object.GlobalConfig.hkLevel.equals("0")){
            if(marketMenuCodes.length() > 0){
                marketMenuCodes.append(",");
                marketMenuNames.append(",");
            }
            marketMenuCodes.append("US");
            marketMenuNames.append(textProperties.getProperty(com.drateto.variable.object.GlobalConfig.hkLevel.equalsIgnoreCase("2")?"US_MARKET_DELAY":"US_MARKET"));
        }
        marketTypes = marketMenuCodes.toString().split(",");
        marketNames = marketMenuNames.toString().split(",");
    }

    protected void loadMenus(){
        // Fills one row of menuNames per market, using the same Custom_-first rule and fallback as
        // the tab listeners. For TW it adds the odd-lot entry and "OD" code on tablets when
        // missing, and removes them on phones when present, writing both properties back so later
        // reads agree.
        loadMarkets();

        menuNames = new String[marketTypes.length][];
        String[] item;
        for (int i = 0; i < marketTypes.length; i++) {
            if(configProperties.containsKey("Custom_" + marketTypes[i] + "_Name")){
                try {
                    item = configProperties.getProperty("Custom_" + marketTypes[i] + "_Name").split(",");
                }catch (Exception e){
                    item = (String[]) configProperties.get(marketTypes[i] + "_Name");
                }
            }else{
                try {
                    String name = configProperties.getProperty(marketTypes[i] + "_Name");
                    String code = configProperties.getProperty(marketTypes[i] + "_Code");

                    // 如果目前是TW，依開關將"零股專區","OD"加入或從名稱以及主選單代號移除
                    if (marketTypes[i].equals("TW")) {
                        boolean tempOpenFund = code.contains("OD");
                        if (com.drateto.variable.object.GlobalConfig.isTablet && !tempOpenFund) {
                            // A separator is added only when missing; for example code "A,B" on a
                            // tablet becomes "A,B,OD", and the name list gains the matching entry
                            // at the same position.
                            if (!name.endsWith(","))
                                name += ",";
                            if (!code.endsWith(","))
                                code += ",";
                            name = name + "零股專區";
                            code = code + "OD";
                            configProperties.setProperty(marketTypes[i] + "_Name", name);
                            configProperties.setProperty(marketTypes[i] + "_Code", code);
                        } else if (!com.drateto.variable.object.GlobalConfig.isTablet && tempOpenFund) {
                            name = removeItem(name, "零股專區");
                            code = removeItem(code, "OD");
                            configProperties.setProperty(marketTypes[i] + "_Name", name);
                            configProperties.setProperty(marketTypes[i] + "_Code", code);
                        }
                    }

                    item = name.split(",");
                }catch (Exception e){
                    item = (String[]) configProperties.get(marketTypes[i] + "_Name");
                }
            }
            menuNames[i] = item;

        }

        // Restores the tab saved by selectTab, clamped to the last market; for example a saved 3
        // with two markets becomes 1.
        com.drateto.finance.sqlite.util.PreferenceStore store = new com.drateto.finance.sqlite.util.PreferenceStore(activity);
        store.open();
        currentTab = store.getInt("TypeQuoteV2TAB", 0);
        if(currentTab > marketTypes.length - 1)
            currentTab = marketTypes.length - 1;
        marketType = marketTypes[currentTab];
    }

}
