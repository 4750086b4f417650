/*
 * Hands a chosen stock to an AlertNotification event, or to a StockDetail event when the
 * ReplaceAlertSettingAsStockDetail setting is on, after the user finds it through one of four
 * tabs: free-text search, custom groups, configured categories, or a history of recently opened
 * items. Each tab owns one ConditionResultAdapter and one ConditionLayerStack at the same array
 * index, and the stack's level count decides what a tap does and how rows are drawn. Queries go
 * through PublishTelegram; their callbacks store the parsed list in the shared searchResults field
 * and post messages to uiHandler or resultHandler, which refill the adapters and close the
 * progress dialog. Opening a stock sets normalExit, and onPause together with restoreSettings use
 * that flag to bring back the tab and search on the next visit.
 */
package com.drateto.function;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drateto.finance.sqlite.util.PreferenceStore;
import com.drateto.function.util.CustomListDb;
import com.drateto.function.util.FunctionUtil;
import com.drateto.function.util.GroupUtil;
import com.drateto.telegram.parser.ParseResult;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.GlobalConfig;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.ColorUtil;
import com.drateto.variable.utility.DataStorage;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.DratetoEditText;

import com.drateto.network.TelegramCallback;
import com.drateto.network.TelegramResponse;
import com.drateto.telegram.request.RequestBuilder;
import com.drateto.skin.theme.color.ThemeColors;

import java.util.ArrayList;

public class AlertSettingAddConditionFragment extends BaseFragment
{
    /**
     * Page ids 0x65 to 0x68 are 101 to 104, the same numbers used as adapter types, click-listener
     * types and uiHandler message codes, so one id picks the tab, its adapter and its refresh
     * message.
     */
    private final int PAGE_FUNCTION_SEARCH = 0x65, PAGE_CUSTOM_LIST = 0x66, PAGE_CATEGORY = 0x67, PAGE_HISTORY = 0x68;
    /**
     * Order matches the indexes of tabButtons, adapters, layerStacks and backButtons: pageID[i] is
     * the tab at index i.
     */
    private final int[] pageID = {PAGE_FUNCTION_SEARCH, PAGE_CUSTOM_LIST, PAGE_CATEGORY, PAGE_HISTORY};
    /**
     * Page id of the tab on screen; restored from preferences only after a normal exit, otherwise
     * the search tab.
     */
    private int currentPage = pageID[0];
    /**
     * Last trimmed search text; when it is non-empty, building the search tab runs that search
     * again.
     */
    private String searchCommand = "";
    /**
     * 1 while the custom tab lists groups, 2 after a group's items are shown; after a query or a
     * back step it is set to the custom stack's level count.
     */
    private int customLayer = 0x01;
    /**
     * Group id as a 1-based string: the tapped row position plus one.
     */
    private String customGroupId = "";
    private int categoryLayer = 0x01;
    /**
     * Row positions chosen at the first and second category levels; -99 means nothing chosen.
     */
    private int subCategoryOnePosition = -99;
    private int subCategoryTwoPosition = -99;
    /**
     * Position of the last tapped row in any list; sent with the stock so it can index
     * lastResults.
     */
    private int selectedPosition = -99;
    /**
     * After restoreSettings this is false, and only navigateToStock sets it true; onPause stores
     * it, so saved state comes back on the next visit only when the fragment was left by opening a
     * stock.
     */
    private boolean normalExit = true;
    private Button backButton,rightButton;
    private TextView titleView;
    private View actionBarView = null;
    /**
     * Number of items in the last search-tab response; resultHandler sizes its name array from it.
     */
    private int resultCount = 0x00;
    private Button[] tabButtons = new Button[0x04];
    private Button[] backButtons = new Button[0x04];
    /**
     * One adapter and one level stack per tab, created in onCreateView with the tab's page id.
     */
    private ConditionResultAdapter[] adapters = new ConditionResultAdapter[0x04];
    private ConditionLayerStack[] layerStacks = new ConditionLayerStack[0x04];
    private FrameLayout resultContainer;
    private View rootView = null;
    /**
     * searchResults is shared by all tabs and holds the last parsed response of any query;
     * lastResults is the list sent with a StockDetail event; categoryResults is the last category
     * query.
     */
    private ArrayList<STKItem> searchResults, lastResults, categoryResults;
    /**
     * Entries of GlobalConfig.getSymbolList() joined with no separator; searchStocks only checks
     * it for "06".
     */
    private StringBuffer marketCodes = new StringBuffer();
    /**
     * Top-level category labels and codes from the CN_ or TW_ config keys; subCategoryCodes holds
     * the codes under the category tapped last.
     */
    private String[] categoryNames, categoryCodes, subCategoryCodes;
    /**
     * Stays "NO" until loadMarketSettings picks CN or TW, so that method fills the lists only once
     * per instance.
     */
    private String marketType = "NO";

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // Loaded here because onCreateView reads both property sets for labels and category lists.
        textProperties = PropertyLoader.getMessageProperties(activity);
        configProperties = PropertyLoader.getConfigProperties(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // When GlobalConfig.buildNumber is 3, the v2 action bar is looked up by ids; otherwise it
        // is looked up by tags, with a text back button and the right button hidden.
        if(GlobalConfig.buildNumber == 0x03)
        {
            actionBarView = inflater.inflate(R.layout.actionbar_normal_v2, container, false);
            backButton = (Button) actionBarView.findViewById(R.id.left);
            backButton.setBackgroundResource(R.drawable.btn_back_2);
            titleView = (TextView) actionBarView.findViewById(R.id.text);
        }
        else
        {
            actionBarView = inflater.inflate(R.layout.actionbar_normal, container, false);
            backButton = (Button) actionBarView.findViewWithTag("BtnLeft");
            backButton.setText(textProperties.getProperty("BACK", ""));
            rightButton = (Button) actionBarView.findViewWithTag("BtnRight");
            rightButton.setVisibility(View.GONE);
            titleView = (TextView) actionBarView.findViewWithTag("Text");
        }
        // Clearing the search state before popping means onPause saves an empty search and default
        // positions.
        backButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                resetSearchState();
                getFragmentManager().popBackStack();
            }
        });
        titleView.setTextColor(Color.WHITE);
        // With this setting the same screen serves as a stock lookup, so only the title differs
        // here; navigateToStock picks the event to raise.
        if(config.getBoolean("ReplaceAlertSettingAsStockDetail", false))
        {
            titleView.setText(textProperties.getProperty("ALERT_SETTING_SEARCH_TITLE", "搜尋"));
        }
        else
        {
            titleView.setText(textProperties.getProperty("ALERT_SETTING_NEW_ADD_TITLE", "新增商品條件"));
        }
        getActionBar().setDisplayShowCustomEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setBackgroundDrawable(null);
        getActionBar().setCustomView(actionBarView);
        // Must run before the tabs are built: it restores currentPage and searchCommand and fills
        // categoryNames, which the category tab uses as its first level.
        loadMarketSettings();
        rootView = inflater.inflate(R.layout.fragment_alert_add_new_condition_layout, container, false);
        resultContainer = (FrameLayout) rootView.findViewById(R.id.search_result_linearlayout);
        // Each tab button is a quarter of the screen wide and a tenth of it high, e.g. 270 by 108
        // px on a 1080 px wide screen.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) ViewUtil.getScreenWidth(activity) / 4, (int) ViewUtil.getScreenWidth(activity) / 10);
        params.setMargins(0x00, 0x00, 0x02, 0x01);
        tabButtons[0x00] = (Button) (rootView.findViewById(R.id.search_func_btn));
        tabButtons[0x00].setLayoutParams(params);
        ViewUtil.setTextFit(tabButtons[0x00], textProperties.getProperty("SEARCH", ""), (int) (ViewUtil.getScreenWidth(activity) / 4f), ViewUtil.dpToPx(activity, 18));
        // Index 0 is the search tab (101); indexes 1, 2 and 3 below are the custom (102), category
        // (103) and history (104) tabs.
        adapters[0x00] = new ConditionResultAdapter(101);
        layerStacks[0x00] = new ConditionLayerStack(101);
        tabButtons[0x01] = (Button) (rootView.findViewById(R.id.custom_list_func_btn));
        tabButtons[0x01].setLayoutParams(params);
        ViewUtil.setTextFit(tabButtons[0x01], textProperties.getProperty("ALERT_SETTING_CUSTOM_BTN", ""), (int) (ViewUtil.getScreenWidth(activity) / 4f), ViewUtil.dpToPx(activity, 18));
        adapters[0x01] = new ConditionResultAdapter(102);
        layerStacks[0x01] = new ConditionLayerStack(102);
        tabButtons[0x02] = (Button) (rootView.findViewById(R.id.category_func_btn));
        tabButtons[0x02].setLayoutParams(params);
        ViewUtil.setTextFit(tabButtons[0x02], textProperties.getProperty("ALERT_SETTING_TYPE_BTN", ""), (int) (ViewUtil.getScreenWidth(activity) / 4f), ViewUtil.dpToPx(activity, 18));
        adapters[0x02] = new ConditionResultAdapter(103);
        layerStacks[0x02] = new ConditionLayerStack(103);
        tabButtons[0x03] = (Button) (rootView.findViewById(R.id.history_func_btn));
        tabButtons[0x03].setLayoutParams(params);
        ViewUtil.setTextFit(tabButtons[0x03], textProperties.getProperty("ALERT_SETTING_HISTORY_BTN", ""), (int) (ViewUtil.getScreenWidth(activity) / 4f), ViewUtil.dpToPx(activity, 18));
        adapters[0x03] = new ConditionResultAdapter(104);
        layerStacks[0x03] = new ConditionLayerStack(104);
        // Builds the restored or default tab before the click listeners exist; later tab switches
        // go through bindTabClicks.
        showPage(currentPage);
        for(int i = 0x00; i < pageID.length; i++)
        {
            bindTabClicks(i);
        }
        return rootView;
    }

    /**
     * Routes labels and codes to the adapter whose type matches and ignores any other type;
     * subItems may be null when rows show plain text.
     */
    public void setListItems(String[] items, String[] subItems, int type)
    {
        switch(type)
        {
        case 101:
            adapters[0x00].setItems(items, subItems);
            break;
        case 102:
            adapters[0x01].setItems(items, subItems);
            break;
        case 103:
            adapters[0x02].setItems(items, subItems);
            break;
        case 104:
            adapters[0x03].setItems(items, subItems);
            break;
        default:
            break;
        }
    }

    /**
     * A tap disables the chosen tab's button as its selected marker, enables the other three and
     * rebuilds that tab's view; the tab's adapter and layer stack are kept, so the tab reopens at
     * the level it was left on.
     */
    private void bindTabClicks(final int index)
    {
        tabButtons[index].setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                for(Button tab : tabButtons)
                {
                    if(tab == tabButtons[index])
                    {
                        currentPage = pageID[index];
                        tab.setEnabled(false);
                    }
                    else
                    {
                        tab.setEnabled(true);
                    }
                }
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
                // The old tab view is removed before the new one is added.
                resultContainer.removeAllViews();
                View tabView = createTabView(pageID[index]);
                resultContainer.addView(tabView, params);
            }
        });
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Saves the page, search text, custom layer, group id, category positions and normalExit;
        // restoreSettings reads them back only when normalExit was saved as true, and it does not
        // read the custom layer.
        PreferenceStore ps = new PreferenceStore(activity);
        ps.load();
        ps.putInt("AlertSettingDefaultPage", currentPage);
        ps.putString("AlertSettingSearchCommand", searchCommand);
        ps.putInt("AlertSettingCustomLayer", customLayer);
        ps.putString("AlertSettingCustomGid", customGroupId);
        ps.putInt("AlertSettingSubCategoryLayerOnePosition", subCategoryOnePosition);
        ps.putInt("AlertSettingSubCategoryLayerTwoPosition", subCategoryTwoPosition);
        ps.putBoolean("AlertSettingIsNormalExit", normalExit);
        // Closes any loading dialog a pending query left open.
        host.dismissProgressDialog();
    }

    /**
     * List refresh handler: what 0x65 to 0x68 carries a String[] or null for tabs 101 to 104, and
     * 0x09 opens the loading dialog. Codes it does not handle return false.
     */
    private Handler uiHandler = new Handler(new Handler.Callback()
    {
        @Override
        public boolean handleMessage(Message msg)
        {
            String data[], itemName[], itemCode[];
            switch(msg.what)
            {
            case 0x09: // 搜尋 LOADING
                host.showProgressDialog();
                return true;
            // Generic refresh: obj is an item list and arg1 the tab type; showPage then adds a
            // view for the current tab.
            case 0x0D:
            {
                @SuppressWarnings("unchecked")
                ArrayList<STKItem> items = (ArrayList<STKItem>) msg.obj;
                setListItems(getItemNames(items.size(), items), getItemCodes(items.size(), items), msg.arg1);
                showPage(currentPage);
                host.dismissProgressDialog();
                return true;
            }
            // A null obj shows a toast and falls back to the no-match text. Any non-empty
            // searchResults takes precedence over obj, so the rows show names with codes from the
            // last response.
            case 0x65: // 搜尋
                data = new String[] { textProperties.getProperty("NO_FIND_MATCH_ITEM", "") };
                if(msg.obj == null)
                {
                    ToastUtil.makeToast(activity, textProperties.getProperty("NO_MATCH_PRODUCT")).show();
                }
                else
                {
                    data = (String[]) msg.obj;
                }
                if(searchResults == null || searchResults.size() == 0)
                {
                    setListItems(data, null, 101);
                }
                else
                {
                    itemCode = getItemCodes(searchResults.size(), searchResults);
                    itemName = getItemNames(searchResults.size(), searchResults);
                    setListItems(itemName, itemCode, 101);
                }
                host.dismissProgressDialog();
                return true;
            case 0x66: // 自選與產業
                data = new String[] { textProperties.getProperty("NO_FIND_MATCH_ITEM", "") };
                if(msg.obj == null)
                {
                    ToastUtil.makeToast(activity, textProperties.getProperty("NO_MATCH_PRODUCT")).show();
                }
                else
                {
                    data = (String[]) msg.obj;
                }
                // Items replace the text only at custom layer 2, while a group's contents are
                // shown; at layer 1, obj holds the group names.
                if((customLayer == 0x02) && (searchResults != null) && (searchResults.size() != 0))
                {
                    itemName = getItemNames(searchResults.size(), searchResults);
                    itemCode = getItemCodes(searchResults.size(), searchResults);
                    setListItems(itemName, itemCode, 102);
                }
                else
                {
                    setListItems(data, null, 102);
                }
                host.dismissProgressDialog();
                return true;
            case 0x67: // 類股與綜合
                data = new String[] { textProperties.getProperty("NO_FIND_MATCH_ITEM", "") };
                if(msg.obj == null)
                {
                    ToastUtil.makeToast(activity, textProperties.getProperty("NO_MATCH_PRODUCT")).show();
                }
                else
                {
                    data = (String[]) msg.obj;
                }
                // searchResults is shown only at the third category level, the stock list; on the
                // first two levels obj holds category or subcategory names.
                if((layerStacks[0x02].getLevelCount() == 0x03) && (searchResults != null) && (searchResults.size() != 0))
                {
                    itemCode = getItemCodes(searchResults.size(), searchResults);
                    itemName = getItemNames(searchResults.size(), searchResults);
                    setListItems(itemName, itemCode, 103);
                }
                else
                {
                    setListItems(data, null, 103);
                }
                host.dismissProgressDialog();
                return true;
            case 0x68: // 查看歷史紀錄
                data = new String[] { textProperties.getProperty("NO_FIND_MATCH_ITEM", "") };
                if(msg.obj == null)
                {
                    ToastUtil.makeToast(activity, textProperties.getProperty("NO_MATCH_PRODUCT")).show();
                }
                else
                {
                    data = (String[]) msg.obj;
                }
                // Unlike the other tabs, any non-null searchResults is used here, even an empty
                // one, so obj is shown only before any query has set that field.
                if(searchResults != null)
                {
                    itemCode = getItemCodes(searchResults.size(), searchResults);
                    itemName = getItemNames(searchResults.size(), searchResults);
                    setListItems(itemName, itemCode, 104);
                }
                else
                {
                    setListItems(data, null, 104);
                }
                host.dismissProgressDialog();
                return true;
            // View helpers: 0xCB makes a list visible, 0x1F5 shows a back button and 0x1F6 hides
            // it with INVISIBLE, which keeps its space in the layout.
            case 0xCB: // 設定商品項目可用
                ((ListView) msg.obj).setVisibility(View.VISIBLE);
                return true;
            case 0x1F5: // 設定返回按鈕顯示
                ((Button) msg.obj).setVisibility(View.VISIBLE);
                return true;
            case 0x1F6: // 設定返回按鈕隱藏
                ((Button) msg.obj).setVisibility(View.INVISIBLE);
                return true;
            default:
                return false;
            }
        }
    });

    /**
     * Receives search-tab responses and the single item fetched for a tapped search row.
     */
    private Handler resultHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            switch(msg.what)
            {
            // 0xC9 carries the item returned for a tapped search row; it is opened and recorded in
            // history.
            case 0xC9:
                host.dismissProgressDialog();
                navigateToStock((STKItem) msg.obj, true, selectedPosition);
                break;
            // 0xCA puts the new result in place of level 0 of the search stack, so that stack
            // never holds more than one level; a tap on the search tab acts only when it holds
            // exactly one.
            case 0xCA: // 收到搜尋結果
                String itemNames[] = new String[resultCount];
                if(resultCount > 0x00)
                {
                    for(int i = 0x00; i < resultCount; i++)
                    {
                        itemNames[i] = searchResults.get(i).name;
                    }
                    if(layerStacks[0x00].getLevelCount() > 0x00)
                    {
                        layerStacks[0x00].removeLevel(0);
                    }
                    layerStacks[0x00].insertLevel(0, searchResults);
                    // Sent as what 101 (0x65), so uiHandler's search case redraws the list from
                    // searchResults.
                    uiHandler.sendMessage(Message.obtain(uiHandler, 101, itemNames));
                    host.dismissProgressDialog();
                }
                else
                {
                    // With no results any old level is dropped, so taps on the no-match row do
                    // nothing; a null-obj 101 message then shows the toast and the no-match text.
                    if(layerStacks[0x00].getLevelCount() > 0x00)
                    {
                        layerStacks[0x00].removeLevel(0);
                    }
                    host.dismissProgressDialog();
                    showNoMatchMessage(101);
                }
                break;
            default:
                break;
            }
        }
    };

    @Override
    public void onStop()
    {
        super.onStop();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
    }

    /**
     * size must not exceed list.size(); each caller passes list.size().
     */
    private String[] getItemNames(int size, ArrayList<STKItem> list)
    {
        String[] itemNames = new String[size];
        for (int i = 0; i < size; i++)
        {
            itemNames[i] = list.get(i).name;
        }
        return itemNames;
    }

    private String[] getItemCodes(int size, ArrayList<STKItem> list)
    {
        String[] itemCodes = new String[size];
        for(int i = 0; i < size; i++)
        {
            itemCodes[i] = list.get(i).code;
        }
        return itemCodes;
    }

    /**
     * Builds a fresh view for a page id and wires it to that tab's adapter and click listener;
     * rows come from the adapter's current items or are filled by the branch below. Returns null
     * for an unknown id.
     */
    private View createTabView(int page)
    {
        View view = null;
        ListView resultList = null;
        switch(page)
        {
        case 0x65: // TAB 頁1 搜尋股票
            view = LayoutInflater.from(activity).inflate(R.layout.layout_add_new_conditions_with_searchbar, null);
            resultList = (ListView) view.findViewById(R.id.search_result_listview);
            resultList.setTag("FUNCTION_SEARCH");
            resultList.setOnItemClickListener(new ConditionItemClickListener(0x65));
            resultList.setAdapter(adapters[0x00]);
            final DratetoEditText searchEidt = (DratetoEditText) (view.findViewById(R.id.search_edittext));
            searchEidt.setHint(textProperties.getProperty("SEARCH_HINT", ""));
            searchEidt.setTextColor(Color.BLACK);
            searchEidt.getLayoutParams().height = (int) ViewUtil.dpToPx(activity, 36);
            ((Button) (view.findViewById(R.id.search_btn))).getLayoutParams().height = (int) ViewUtil.dpToPx(activity, 36);
            ((Button) (view.findViewById(R.id.search_btn))).setBackgroundResource(ColorUtil.resolve(ThemeColors.BUTTON_BACKGROUND));
            ViewUtil.setTextFitWithColor(((Button) (view.findViewById(R.id.search_btn))), textProperties.getProperty("SEARCH", ""), (int) (ViewUtil.getScreenWidth(activity) / 5f), ViewUtil.dpToPx(activity, 16), ColorUtil.resolve(ThemeColors.BUTTON_TEXT_COLOR));
            ((Button) (view.findViewById(R.id.search_btn))).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View arg0)
                {
                    // The text is kept in searchCommand before the box is cleared, so a rebuilt
                    // tab can run the search again.
                    FunctionUtil.hideSoftKeyboard(activity, arg0);
                    searchCommand = searchEidt.getText().toString().trim();
                    searchStocks(searchCommand);
                    searchEidt.setText(null);
                }
            });
            // Runs a restored or earlier search again when the tab is rebuilt.
            if(!"".equals(searchCommand))
            {
                searchStocks(searchCommand);
            }
            break;
        case 0x66: // TAB 頁2 自選
            view = LayoutInflater.from(activity).inflate(R.layout.layout_add_new_conditions_search_content, null);
            resultList = (ListView) view.findViewById(R.id.search_result_listview);
            ViewUtil.setTextFit(((TextView) view.findViewById(R.id.search_function_header)), textProperties.getProperty("CUSTOM_QUOTE_PRICE", "自選報價"), (int) ViewUtil.getScreenWidth(activity), ViewUtil.dpToPx(activity, getResources().getInteger(R.integer.list_font_size)));
            backButtons[0x01] = (Button) (view.findViewById(R.id.back_to_former_layer_button));
            backButtons[0x01].setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    goBackLayer(102);
                }
            });
            resultList.setAdapter(adapters[0x01]);
            resultList.setOnItemClickListener(new ConditionItemClickListener(0x66));
            // The first visit fills level 0 with all custom group names; with one level the
            // adapter already holds them, and at level 2 only the back button needs to be shown
            // again.
            if(layerStacks[0x01].getLevelCount() == 0x00)
            {
                // getGroupNames is called once for the size and again for each name.
                String customNames[] = new String[CustomListDb.getGroupNames(activity, EnumSet.CustomListType.ALL).size()];
                for(int i = 0x00; i < customNames.length; i++)
                {
                    customNames[i] = (String) CustomListDb.getGroupNames(activity, EnumSet.CustomListType.ALL).get(i);
                }
                layerStacks[0x01].insertLevel(0x00, customNames);
                setListItems(layerStacks[0x01].getStringLevel(0x00), null, 102);
            }
            else if(layerStacks[0x01].getLevelCount() != 0x01)
            {
                if(layerStacks[0x01].getLevelCount() == 0x02)
                {
                    backButtons[0x01].setVisibility(View.VISIBLE);
                }
            }
            break;
        case 0x67: // TAB 頁3 產業
            view = LayoutInflater.from(activity).inflate(R.layout.layout_add_new_conditions_search_content, null);
            resultList = (ListView) view.findViewById(R.id.search_result_listview);
            ViewUtil.setTextFit(((TextView) view.findViewById(R.id.search_function_header)), textProperties.getProperty("ALERT_SETTING_TYPE_TITLE", "類股報價"), (int) ViewUtil.getScreenWidth(activity), ViewUtil.dpToPx(activity, getResources().getInteger(R.integer.list_font_size)));
            backButtons[0x02] = (Button) (view.findViewById(R.id.back_to_former_layer_button));
            backButtons[0x02].setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    goBackLayer(103);
                }
            });
            resultList.setAdapter(adapters[0x02]);
            resultList.setOnItemClickListener(new ConditionItemClickListener(0x67));
            // The first visit pushes the configured category names as level 0; deeper levels keep
            // the adapter's last items and only show the back button again.
            if(layerStacks[0x02].getLevelCount() == 0x00) // 第一層
            {
                layerStacks[0x02].insertLevel(0x00, categoryNames);
                setListItems(layerStacks[0x02].getStringLevel(0x00), null, 103);
            }
            else if(layerStacks[0x02].getLevelCount() == 0x01)
            {

            }
            else if(layerStacks[0x02].getLevelCount() == 0x02) // 第二層
            {
                backButtons[0x02].setVisibility(View.VISIBLE);
            }
            else if(layerStacks[0x02].getLevelCount() == 0x03) // 第三層
            {
                backButtons[0x02].setVisibility(View.VISIBLE);
            }
            break;
        case 0x68: // TAB 頁4 歷史紀錄
            view = LayoutInflater.from(activity).inflate(R.layout.layout_add_new_conditions_search_content, null);
            resultList = (ListView) view.findViewById(R.id.search_result_listview);
            resultList.setAdapter(adapters[0x03]);
            resultList.setOnItemClickListener(new ConditionItemClickListener(0x68));
            ViewUtil.setTextFit(((TextView) view.findViewById(R.id.search_function_header)), textProperties.getProperty("RECENT_BROWSE", "最近瀏覽"), (int) ViewUtil.getScreenWidth(activity), ViewUtil.dpToPx(activity, getResources().getInteger(R.integer.list_font_size)));
            // History is read straight from storage; null means no code has been saved yet.
            if(layerStacks[0x03].getHistoryString() == null)
            {
                String[] noHistorys = new String[] { textProperties.getProperty("NO_HISTORY", "") };
                uiHandler.sendMessage(Message.obtain(uiHandler, 104, noHistorys));
            }
            else
            {
                uiHandler.sendEmptyMessage(9); // 開啟LOADING
                // Stored codes are oldest first, so the list is reversed to query and show the
                // newest first.
                String inquiryStocks = reverseCommaList(layerStacks[0x03].getHistoryString());
                String telegramString = RequestBuilder.getInstance().queryItems(inquiryStocks);
                int requestToken = PublishTelegram.getInstance().send("S", telegramString, new TelegramCallback()
                {
                    @Override
                    public void callback(TelegramResponse message)
                    {
                        if((message.resultCode == 0x00) && (message.errorCode == 0x00))
                        {
                            ParseResult parserResult = ParserTelegram.parse(ParserTelegram.ParserType.QUERY, PropertyLoader.bytesToString(message.data));
                            searchResults = parserResult.items;
                            lastResults = searchResults;

                            int size = searchResults.size();
                            String[] result = new String[size];
                            for(int i = 0; i < size; i++)
                            {
                                result[i] = searchResults.get(i).name;
                            }
                            // Inserted at index 0 each time the tab is built, so level 0 holds the
                            // latest history response, which the 104 click case reads.
                            layerStacks[0x03].insertLevel(0x00, searchResults);
                            uiHandler.sendMessage(Message.obtain(uiHandler, 104, result));
                        }
                        else
                        {
                            ToastUtil.showMessage(activity, message.errorMessage);
                            host.dismissProgressDialog();
                        }
                    }

                    @Override
                    public void callbackTimeout()
                    {
                        // The timeout text goes through case 104, but any non-null searchResults
                        // from an earlier query is shown in its place.
                        uiHandler.sendMessage(Message.obtain(uiHandler, 104, new String[] { textProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT", "與伺服器交換資料逾時!") }));
                    }
                });
                // A negative token means the request was not sent; getResourceText turns the token
                // into a message.
                if(requestToken < 0x00)
                {
                    ToastUtil.showMessage(activity, getResourceText(requestToken));
                    host.dismissProgressDialog();
                }
            }
            break;
        default:
            break;
        }
        return view;
    }

    /**
     * Marks the exit as normal so onPause keeps the search state, records the code in history when
     * asked (only the 104 stack stores it), then raises a StockDetail event with lastResults and
     * the row position, or an AlertNotification event with the single item.
     */
    private void navigateToStock(STKItem item, boolean reserveHistory, int position)
    {
        normalExit = true;
        if(reserveHistory)
        {
            layerStacks[0x03].addHistory(item.code);
        }
        if(config.getBoolean("ReplaceAlertSettingAsStockDetail", false))
        {
            Bundle pfArg = new Bundle();
            pfArg.putString("FunctionType", "EventManager");
            pfArg.putString("FunctionEvent", "StockDetail");

            Bundle bundles = new Bundle();
            ArrayList<STKItem> urlListSort = new ArrayList<>(1);
            urlListSort.add(item);
            // ItemPosition is the tapped row, which indexes lastResults because each list query
            // stores its list there; the search-row lookup changes only searchResults.
            bundles.putParcelableArrayList("ItemSet", lastResults);
            bundles.putInt("ItemPosition", position);
            pfArg.putBundle("Config", bundles);
            host.doFunctionEvent(pfArg);

        }
        else
        {
            Bundle pfArg = new Bundle();
            pfArg.putString("FunctionType", "EventManager");
            pfArg.putString("FunctionEvent", "AlertNotification");

            Bundle bundles = new Bundle();
            bundles.putParcelable("stkItem", item);
            pfArg.putBundle("Config", bundles);
            host.doFunctionEvent(pfArg);
        }
    }

    /**
     * Reverses comma-separated codes: "A,B,C" becomes "C,B,A". Commas appear only between entries,
     * and an empty string splits into one empty entry and comes back empty.
     */
    private String reverseCommaList(String inputList)
    {
        String[] listedCodes = inputList.split(",");
        String[] reverseListedCodes = new String[listedCodes.length];
        int p = 0;
        StringBuffer sb = new StringBuffer();
        for(int i = listedCodes.length - 1; i >= 0x00; i--)
        {
            reverseListedCodes[p] = listedCodes[i];
            p++;
        }

        for(int i = 0x00; i < listedCodes.length; i++)
        {
            if(i == listedCodes.length - 0x01)
            {
                sb.append(reverseListedCodes[i]);
            }
            else
            {
                sb.append(reverseListedCodes[i]).append(",");
            }
        }
        return sb.toString();
    }

    /**
     * List adapter of plain strings: items are the visible labels and subItems the matching codes,
     * or null. getItem and getItemId carry no data, so click handlers look items up in the tab's
     * layer stack.
     */
    private class ConditionResultAdapter extends BaseAdapter
    {
        /**
         * Content until setItems is first called: one no-match row with an empty code.
         */
        String[] items = new String[] { "沒有符合之項目!" };
        String[] subItems = new String[] {""};
        private int layerType;

        public String[] getSubItems()
        {
            return subItems;
        }

        public String[] getItems()
        {
            return items;
        }

        /**
         * Replaces both arrays by reference and redraws; getCount follows items, so subItems must
         * be at least as long whenever codes are shown.
         */
        public void setItems(String[] items, String[] subItems)
        {
            this.items = items;
            this.subItems = subItems;
            this.notifyDataSetChanged();
        }

        public ConditionResultAdapter(int layerType)
        {
            this.layerType = layerType;
        }

        @Override
        public Object getItem(int position)
        {
            return null;
        }

        @Override
        public long getItemId(int position)
        {
            return 0;
        }

        @Override
        public int getCount()
        {
            return getItems().length;
        }

        /**
         * Rows are built new on every call and convertView is not reused. There are three styles:
         * group rows with an item-count badge, plain centred gray rows for labels, and
         * code-plus-name rows for stock lists.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // At the custom tab's group level, the name is on the left and a badge on the right
            // shows the item count of group position+1, the same id a tap uses.
            if((layerType == 102) && (customLayer == 0x01)) // 自選
            {
                int marginValue = (int) ViewUtil.dpToPx(activity , 26);
                int frameSize = (int) ViewUtil.dpToPx(activity, 32);
                RelativeLayout respane = new RelativeLayout(activity);
                TextView textItem = new TextView(activity);
                textItem.setText(getItems()[position]);
                textItem.setTextColor(Color.DKGRAY);
                ViewUtil.setTextFit(textItem, getItems()[position], (int) ViewUtil.getScreenWidth(activity), ViewUtil.dpToPx(activity, 20));
                textItem.setPadding(12, 20, 12, 20);
                textItem.setGravity(Gravity.CENTER);
                RelativeLayout.LayoutParams nodeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                nodeParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                nodeParams.addRule(RelativeLayout.CENTER_VERTICAL);
                nodeParams.leftMargin = marginValue;
                FrameLayout customFrame = new FrameLayout(activity);
                customFrame.setBackgroundResource(R.drawable.phone_alarm_n);
                TextView frameText = new TextView(activity);
                ViewUtil.setTextFitWithColor(frameText, String.valueOf(GroupUtil.getItemCount(rowNumber(position))), (int)ViewUtil.getScreenWidth(activity), ViewUtil.dpToPx(activity, 20), Color.WHITE);
                frameText.setGravity(Gravity.CENTER);
                FrameLayout.LayoutParams customFrameParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
                customFrameParams.gravity = Gravity.CENTER;
                customFrame.addView(frameText, customFrameParams);
                // The badge is 4:3: with frameSize at 32 dp its width is 80*32/60, about 42.7 dp.
                RelativeLayout.LayoutParams customFrameLayoutParams = new RelativeLayout.LayoutParams(80 * frameSize / 60, frameSize);
                customFrameLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                customFrameLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                customFrameLayoutParams.rightMargin = marginValue;
                respane.addView(textItem, nodeParams);
                respane.addView(customFrame, customFrameLayoutParams);
                respane.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)ViewUtil.dpToPx(activity, 48)));
                addDivider(respane);
                return respane;
            }
            else if((layerType != 101) && (layerType != 104) && ((layerType != 0x67) || (layerStacks[0x02].getLevelCount() != 0x03)) && ((layerType != 102) || (customLayer != 0x02)))
            {
                // 灰色項目
                FrameLayout normalLayout = new FrameLayout(activity);
                // Plain rows serve the category tab at every level except 3 and the custom tab
                // when customLayer is neither 1 nor 2; search and history rows always take the
                // code-and-name style. Text is fitted into a third of the screen width.
                normalLayout.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                TextView normalRect = new TextView(activity);
                ViewUtil.setTextFitWithColor(normalRect, getItems()[position], (int)ViewUtil.getScreenWidth(activity) / 3, ViewUtil.dpToPx(activity, 20), Color.DKGRAY);
                normalRect.setPadding(12, 20, 12, 20);
                normalRect.setGravity(Gravity.CENTER);
                normalLayout.addView(normalRect);
                // This second call replaces the params set above and fixes the row height at 48
                // dp.
                normalLayout.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)ViewUtil.dpToPx(activity, 48)));
                addDivider(normalLayout);
                return normalLayout;
            }
            else
            {
                // 有編號項目
                LinearLayout two = new LinearLayout(activity);
                // Code-and-name rows depend on the shared searchResults: when it is null or empty,
                // one no-match label is shown whatever items holds.
                if((searchResults == null) || ((searchResults != null) && (searchResults.size() == 0)))
                {
                    TextView nomatchView = new TextView(activity);
                    ViewUtil.setTextFitWithColor(nomatchView, textProperties.getProperty("NO_FIND_MATCH_ITEM", "沒有符合之項目!"), (int)ViewUtil.getScreenWidth(activity),  ViewUtil.dpToPx(activity, 20), Color.DKGRAY);
                    nomatchView.setPadding(12, 12, 12, 12);
                    nomatchView.setGravity(Gravity.CENTER);
                    two.addView(nomatchView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                }
                else
                {
                    // A null or too-short subItems array throws here; the exception is printed and
                    // the row is returned without text.
                    try
                    {
                        TextView codeView = new TextView(activity);
                        ViewUtil.setTextFitWithColor(codeView, getSubItems()[position], (int)ViewUtil.getScreenWidth(activity) / 3, ViewUtil.dpToPx(activity, 20), Color.DKGRAY);
                        codeView.setPadding(12, 12, 12, 12);
                        codeView.setGravity(Gravity.LEFT);
                        TextView nameView = new TextView(activity);
                        ViewUtil.setTextFitWithColor(nameView, getItems()[position], (int)ViewUtil.getScreenWidth(activity) * 2 / 3, ViewUtil.dpToPx(activity, 20), Color.DKGRAY);
                        nameView.setPadding(12, 12, 12, 12);
                        nameView.setGravity(Gravity.LEFT);
                        // Weights 3 and 5 split the row so the code gets 3/8 of the width and the
                        // name 5/8.
                        LinearLayout.LayoutParams one_three_params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 3.0F);
                        LinearLayout.LayoutParams two_three_params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 5.0F);
                        two.addView(codeView, one_three_params);
                        two.addView(nameView, two_three_params);
                    }
                    catch(Exception ignored)
                    {
                        ignored.printStackTrace();
                    }

                }
                return two;
            }
        }

        /**
         * Both overloads add a 1 px black strip to the row as its divider.
         */
        private void addDivider(RelativeLayout resSpane)
        {
            LinearLayout divLinear = new LinearLayout(activity);
            LinearLayout.LayoutParams layParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 1);
            layParams.gravity = Gravity.BOTTOM;
            divLinear.setBackgroundColor(Color.BLACK);
            resSpane.addView(divLinear, layParams);
        }

        private void addDivider(FrameLayout normalLayout)
        {
            LinearLayout divder = new LinearLayout(activity);
            LinearLayout.LayoutParams divderParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 1);
            divderParams.gravity = Gravity.BOTTOM;
            divder.setBackgroundColor(Color.BLACK);
            normalLayout.addView(divder, divderParams);
        }

        /**
         * Turns a 0-based row into the 1-based group id; row 0 gives "1".
         */
        private String rowNumber(int rowNumber)
        {
            int sum = rowNumber + 1;
            return String.valueOf(sum);
        }
    }

    /**
     * Per-tab navigation stack: each level is either a String[] of labels or an ArrayList of
     * STKItem, and the level count tells the click listener and getView which step the tab is on.
     * The history tab's stack also keeps the list of opened codes.
     */
    private class ConditionLayerStack
    {
        ArrayList<Object> levels;
        int layerType;

        ArrayList<String> historyItems;
        int historyLimit = 30;

        public ConditionLayerStack(int layerType)
        {
            levels = new ArrayList<Object>();
            historyItems = new ArrayList<String>();
            this.layerType = layerType;

            // Only the history stack loads saved codes, which are stored comma-joined under
            // ADDING_ALERT_HISTORY.
            if(layerType == 104)
            {
                if(DataStorage.loadData(activity, "ADDING_ALERT_HISTORY") != null)
                {
                    String[] stocks = DataStorage.loadData(activity, "ADDING_ALERT_HISTORY").split(",");
                    for(int i = 0x00; i < stocks.length; i++)
                    {
                        historyItems.add(stocks[i]);
                    }
                    stocks = null;
                }
            }
        }

        /**
         * Ignored for tabs other than 104. Under the limit the code is appended at the end. At the
         * limit, codes are dropped from the front until 29 remain and the new one goes to the end.
         * Duplicates are kept. The whole list is rewritten to storage after each change.
         */
        public void addHistory(String history)
        {
            if(getLayerType() != 104)
            {
                return;
            }

            if(historyItems.size() < historyLimit)
            {
                historyItems.add(history);
            }
            else
            {
                while(historyItems.size() >= historyLimit)
                {
                    historyItems.remove(0);
                }
                historyItems.add(history);
            }

            // Commas go only between entries, the same format the constructor splits.
            StringBuilder sb = new StringBuilder("");
            for(int i = 0x00; i < historyItems.size(); i++)
            {
                if(i == historyItems.size() - 0x01)
                {
                    sb.append(historyItems.get(i));
                }
                else
                {
                    sb.append(historyItems.get(i)).append(",");
                }
            }
            DataStorage.saveData(activity, "ADDING_ALERT_HISTORY", sb.toString());
        }

        /**
         * levelIndex must lie between 0 and the level count, or ArrayList.add throws.
         */
        public void insertLevel(int levelIndex, Object levelData)
        {
            levels.add(levelIndex, levelData);
        }

        public void addLevel(Object levelData)
        {
            levels.add(levelData);
        }

        /**
         * Gives true for a String[] and also for null, since casting null never fails; an
         * ArrayList fails the cast and gives false.
         */
        public boolean isStringArray(Object levelData)
        {
            try
            {
                String[] itemNames = (String[]) levelData;
            }
            catch(ClassCastException ex)
            {
                return false;
            }
            return true;
        }

        public int getLayerType()
        {
            return this.layerType;
        }

        /**
         * Reads storage on each call, not historyItems, so it reflects the latest saveData.
         */
        public String getHistoryString()
        {
            if(getLayerType() != 104)
            {
                return null;
            }
            return DataStorage.loadData(activity, "ADDING_ALERT_HISTORY");
        }

        /**
         * Throws ClassCastException if that level holds an item list.
         */
        public String[] getStringLevel(int index)
        {
            return (String[]) levels.get(index);
        }

        public int getLevelCount()
        {
            return levels.size();
        }

        public Object getLevel(int levelIndex)
        {
            return levels.get(levelIndex);
        }

        /**
         * Returns null for a label level or a null level, so callers can ignore taps on label rows
         * such as no-item messages.
         */
        public STKItem getStkItemAt(int levelIndex, int itemIndex)
        {
            Object levelData = getLevel(levelIndex);
            if(isStringArray(levelData))
            {
                return null;
            }
            else
            {
                STKItem stkItem = (STKItem) ((ArrayList<?>) levelData).get(itemIndex);
                return stkItem;
            }
        }

        /**
         * The int argument selects List.remove(int), so the level is removed by position.
         */
        public void removeLevel(int levelIndex)
        {
            levels.remove(levelIndex);
        }

        public void setLevel(int levelIndex, Object levelData)
        {
            levels.set(levelIndex, levelData);
        }
    }

    /**
     * Runs restoreSettings, then on the first call per instance collects the market symbols and
     * picks the category lists: the CN_Name and CN_Code properties and market CN when
     * GlobalConfig.retryCount equals 100002, the TW ones otherwise.
     */
    private void loadMarketSettings()
    {
        restoreSettings();
        if(marketType.equals("NO"))
        {
            // This local array shadows the marketType field, hence this.marketType below.
            String[] marketType = GlobalConfig.getSymbolList();
            for(int i = 0x00; i < marketType.length; i++)
            {
                marketCodes.append(marketType[i]);
            }
            if(GlobalConfig.retryCount == 100002)
            {
                categoryNames = configProperties.getProperty("CN_Name").split(",");
                categoryCodes = configProperties.getProperty("CN_Code").split(",");
                this.marketType = "CN";
            }
            else
            {
                categoryNames = configProperties.getProperty("TW_Name").split(",");
                categoryCodes = configProperties.getProperty("TW_Code").split(",");
                this.marketType = "TW";
            }
        }
    }

    /**
     * Posts a null-obj 101 message, which the search case turns into a no-match toast and row.
     */
    private void showNoMatchMessage(int index)
    {
        uiHandler.sendMessage(Message.obtain(uiHandler, 101, null));
    }

    /**
     * Pops the top level of a tab's stack. For 102 and 103 it also syncs customLayer or
     * categoryLayer, hides the back button where needed and posts the new top level's labels,
     * which needs at least two levels before the pop. Example: a three-level category stack loses
     * its stock list, categoryLayer becomes 2, subCategoryTwoPosition resets to -99, and level 1's
     * subcategory names are shown with the back button kept.
     */
    private void goBackLayer(int index)
    {
        switch(index)
        {
        case 101:
            if(layerStacks[0].getLevelCount() == 0)
            {
                break;
            }
            else
            {
                int levelNum = layerStacks[0].getLevelCount();
                layerStacks[0].removeLevel(levelNum - 0x01);
                break;
            }
        case 102:
            if(layerStacks[0x01].getLevelCount() == 0)
            {
                break;
            }
            else
            {
                int levelNum = layerStacks[0x01].getLevelCount();
                layerStacks[0x01].removeLevel(levelNum - 0x01);
                // With two levels before the pop this becomes 1, so uiHandler's 102 case shows the
                // group names carried in the message.
                customLayer = layerStacks[0x01].getLevelCount();
                uiHandler.sendMessage(Message.obtain(uiHandler, 0x1f6, backButtons[0x01]));
                uiHandler.sendMessage(Message.obtain (uiHandler, 102, layerStacks[0x01].getStringLevel(levelNum-2)));
                break;
            }
        case 103:
            if(layerStacks[0x02].getLevelCount() == 0)
            {
                break;
            }
            else
            {
                int levelNum = layerStacks[0x02].getLevelCount();
                layerStacks[0x02].removeLevel(levelNum - 0x01);
                categoryLayer = layerStacks[0x02].getLevelCount();
                if(categoryLayer == 0x02) // 大項
                {
                    subCategoryTwoPosition = -99;
                }
                else if(categoryLayer == 0x01) // 類股
                {
                    subCategoryOnePosition = -99;
                    subCategoryTwoPosition = -99;
                }
                // At level 2 the back button stays visible because there is still a level to
                // return to.
                if(layerStacks[0x02].getLevelCount() < 0x02)
                {
                    uiHandler.sendMessage(Message.obtain(uiHandler, 0x1f6, backButtons[0x02]));
                }
                uiHandler.sendMessage(Message.obtain(uiHandler, 103, layerStacks[0x02].getStringLevel(levelNum-2)));
                break;
            }
        case 104:
            if(layerStacks[0x03].getLevelCount() == 0)
            {
                break;
            }
            else
            {
                int levelNum = layerStacks[0x03].getLevelCount();
                layerStacks[0x03].removeLevel(levelNum - 0x01);
                break;
            }
        default:
            break;
        }
    }

    /**
     * Restores the saved page, search text, group id and category positions only when the last
     * pause saved normalExit as true; otherwise it resets the search state. normalExit ends false
     * either way, and customLayer always starts at 1.
     */
    private void restoreSettings()
    {
        PreferenceStore ps = new PreferenceStore(activity);
        ps.load();
        normalExit = ps.getBoolean("AlertSettingIsNormalExit", false);
        if(normalExit)
        {
            // Clearing the stored flag means the saved state is used once; a later visit restores
            // it again only if another stock is opened.
            ps.putBoolean("AlertSettingIsNormalExit", false);
            normalExit = false;
            currentPage = ps.getInt("AlertSettingDefaultPage", 101);
            searchCommand = ps.getString("AlertSettingSearchCommand", "");
            customLayer = 0x01;
            customGroupId = ps.getString("AlertSettingCustomGid", "");
            subCategoryOnePosition = ps.getInt("AlertSettingSubCategoryLayerOnePosition", -99);
            subCategoryTwoPosition = ps.getInt("AlertSettingSubCategoryLayerTwoPosition", -99);
        }
        else
        {
            resetSearchState();
        }
    }

    private void resetSearchState()
    {
        searchCommand = "";
        customLayer = 0x01;
        categoryLayer = 0x01;
        subCategoryOnePosition = -99;
        subCategoryTwoPosition = -99;
        customGroupId = "";
    }

    /**
     * An empty command only shows a prompt toast. Otherwise market codes are chosen: CN gives
     * "07,08", any type but "09" gives "01,02,03,04", and ",06" is added when the symbol list
     * contains 06, so TW with 06 yields "01,02,03,04,06". The response is parsed into
     * searchResults and passed to resultHandler as 0xCA.
     */
    private void searchStocks(String command)
    {
        if(command.length() > 0)
        {
            uiHandler.sendEmptyMessage(0x09); // 開啟LOADING
            String marketTypeCode = "09";
            if(marketType.equals("CN"))
            {
                marketTypeCode = "07,08";
            }
            else if(!marketType.equals("09"))
            {
                marketTypeCode = "01,02,03,04";
            }
            if(marketCodes.indexOf("06") > -0x01)
            {
                marketTypeCode += ",06";
            }
            String telegramString = RequestBuilder.getInstance().searchItems(command, "0123", 0, marketTypeCode);
            int requestToken = PublishTelegram.getInstance().send("S", telegramString, new TelegramCallback()
            {
                @Override
                public void callback(TelegramResponse message)
                {
                    if((message.resultCode == 0x00) && (message.errorCode == 0x00))
                    {
                        ParseResult parserResult = ParserTelegram.parse(ParserTelegram.ParserType.QUERY, PropertyLoader.bytesToString(message.data));
                        searchResults = parserResult.items;
                        lastResults = searchResults;
                        // resultCount is set before 0xCA is posted because that case sizes its
                        // array from it.
                        resultCount = searchResults.size();
                        resultHandler.sendMessage(Message.obtain(resultHandler, 0xCA, searchResults));
                    }
                    else
                    {
                        ToastUtil.showMessage(activity, message.errorMessage);
                        host.dismissProgressDialog();
                    }
                }

                @Override
                public void callbackTimeout()
                {
                    ToastUtil.showMessage(activity, textProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                    host.dismissProgressDialog();
                }
            });
            if(requestToken < 0x00)
            {
                ToastUtil.showMessage(activity, getResourceText(requestToken));
                host.dismissProgressDialog();
            }
        }
        else
        {
            ToastUtil.makeToast(activity, textProperties.getProperty("PROMPT_INPOUT_PRODUCT_INFO")).show();
        }
    }

    /**
     * Disables the page's tab button and adds its view to the container without removing views
     * already there.
     */
    private void showPage(int pageID)
    {
        switch(pageID)
        {
        case 101:
            tabButtons[0x00].setEnabled(false);
            resultContainer.addView(createTabView(101), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
            break;
        case 102:
            tabButtons[0x01].setEnabled(false);
            resultContainer.addView(createTabView(102), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
            break;
        case 103:
            tabButtons[0x02].setEnabled(false);
            resultContainer.addView(createTabView(103), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
            break;
        case 104:
            tabButtons[0x03].setEnabled(false);
            resultContainer.addView(createTabView(104), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
            break;
        default:
            break;
        }
    }

    /**
     * Handles taps for one tab, chosen by the page id passed at creation; the result depends on
     * that tab's stack level count.
     */
    private class ConditionItemClickListener implements AdapterView.OnItemClickListener
    {
        int listType;

        public ConditionItemClickListener(int type)
        {
            this.listType = type;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            // Stored on every tap so a StockDetail event can carry the row position.
            selectedPosition = position;
            switch(listType)
            {
            case 101: // 功能搜尋-搜尋
                // Search tab: the tapped row's code is queried again and the first returned item
                // is opened through resultHandler 0xC9. With no level, after an empty search, taps
                // do nothing.
                if(layerStacks[0x00].getLevelCount() == 1)
                {
                    uiHandler.sendEmptyMessage(0x09); // 開啟LOADING
                    ArrayList<?> layerData = (ArrayList<?>) layerStacks[0x00].getLevel(0x00);
                    String telegramString = RequestBuilder.getInstance().queryItems(((STKItem) layerData.get(position)).code);
                    int requestToken = PublishTelegram.getInstance().send("S", telegramString, new TelegramCallback()
                    {
                        @Override
                        public void callback(TelegramResponse message)
                        {
                            if((message.resultCode == 0x00) && (message.errorCode == 0x00))
                            {
                                ParseResult parserResult = ParserTelegram.parse(ParserTelegram.ParserType.QUERY, PropertyLoader.bytesToString(message.data));
                                // Only searchResults is replaced; lastResults keeps the full
                                // search list that the row position indexes.
                                searchResults = parserResult.items;
                                resultHandler.sendMessage(Message.obtain(resultHandler, 0xC9, searchResults.get(0x00)));
                            }
                            else
                            {
                                ToastUtil.showMessage(activity, message.errorMessage);
                                host.dismissProgressDialog();
                            }
                        }

                        @Override
                        public void callbackTimeout()
                        {
                            ToastUtil.showMessage(activity, textProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                            host.dismissProgressDialog();
                        }
                    });
                    if(requestToken < 0x00)
                    {
                        ToastUtil.showMessage(activity, getResourceText(requestToken));
                        host.dismissProgressDialog();
                    }
                }
                break;
            case 102: // 自選與產業 - 自選
                // At the group level the group id is position+1; an empty group only shows a toast
                // and sends no query.
                if(layerStacks[0x01].getLevelCount() == 0x01)
                {
                    customGroupId = String.valueOf(position + 0x01);
                    int groupCount = GroupUtil.getItemCount(customGroupId);
                    if(groupCount == 0)
                    {
                        ToastUtil.makeToast(activity, textProperties.getProperty("NO_ITEM_IN_THIS_GROUP")).show();
                        break;
                    }

                    uiHandler.sendEmptyMessage(0x09); // 開啟LOADING

                    String telegramString = RequestBuilder.getInstance().queryGroupItems(GroupUtil.getItemCodes(activity, customGroupId));
                    int requestToken = PublishTelegram.getInstance().send("S", telegramString, new TelegramCallback()
                    {
                        @Override
                        public void callback(TelegramResponse message)
                        {
                            if((message.resultCode == 0x00) && (message.errorCode == 0x00))
                            {
                                ParseResult parserResult = ParserTelegram.parse(ParserTelegram.ParserType.QUERY, PropertyLoader.bytesToString(message.data));
                                searchResults = parserResult.items;
                                lastResults = searchResults;
                                // customLayer is 2 before the 102 message is posted, so uiHandler
                                // shows these items with codes in place of the label array.
                                customLayer = 0x02;
                                String[] result = new String[searchResults.size()];
                                for(int i = 0x00; i < searchResults.size(); i++)
                                {
                                    result[i] = searchResults.get(i).name;
                                }
                                uiHandler.sendMessage(Message.obtain(uiHandler, 102, result));
                                // An existing items level is replaced, so this stack never grows
                                // past two levels.
                                if(layerStacks[0x01].getLevelCount() == 0x02) // 代表展開過，只需改level 1
                                {
                                    layerStacks[0x01].setLevel(0x01, searchResults);
                                }
                                else
                                {
                                    layerStacks[0x01].addLevel(searchResults);
                                }
                                customLayer = layerStacks[0x01].getLevelCount();
                                uiHandler.sendMessage(Message.obtain(uiHandler, 0x1f5, backButtons[0x01])); // Button Visibility
                                host.dismissProgressDialog();
                            }
                            else
                            {
                                ToastUtil.showMessage(activity, message.errorMessage);
                                host.dismissProgressDialog();
                            }
                        }

                        @Override
                        public void callbackTimeout()
                        {
                            ToastUtil.showMessage(activity, textProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                            host.dismissProgressDialog();
                        }
                    });
                    if(requestToken < 0x00)
                    {
                        ToastUtil.showMessage(activity, getResourceText(requestToken));
                        host.dismissProgressDialog();
                    }
                }
                else if((layerStacks[0x01].getLevelCount() == 0x02) && (layerStacks[0x01].getStkItemAt(0x01, position) != null))
                {
                    // At the items level only rows backed by an item open the stock; label rows
                    // give null and are ignored.
                    navigateToStock(layerStacks[0x01].getStkItemAt(0x01, position), true, position);
                }
                break;
            case 103: // 自選與產業 - 產業
                // Category level: the tapped code names two config keys, e.g. code X reads X_Name
                // for subcategory labels and X_Code for their codes. When getProperty finds
                // nothing, the raw Properties.get value is used.
                if(layerStacks[0x02].getLevelCount() == 0x01) // 點擊類別
                {
                    categoryLayer = layerStacks[0x02].getLevelCount();
                    subCategoryOnePosition = position;
                    String category = categoryCodes[position] + "_Name";
                    String subCategory = categoryCodes[position] + "_Code";
                    if(configProperties.getProperty(category) != null)
                    {
                        String[] items = configProperties.getProperty(category, "").split(",");
                        layerStacks[0x02].addLevel(items);
                    }
                    else
                    {
                        layerStacks[0x02].addLevel(configProperties.get(category));
                    }

                    categoryLayer = layerStacks[0x02].getLevelCount();

                    if(configProperties.getProperty(subCategory) != null)
                    {
                        subCategoryCodes = configProperties.getProperty(subCategory).split(",");
                    }
                    else
                    {
                        subCategoryCodes = (String[]) configProperties.get(subCategory);
                    }
                    // Shows the back button and posts level 1's labels for display.
                    uiHandler.sendMessage(Message.obtain(uiHandler, 0x1f5, backButtons[0x02]));
                    uiHandler.sendMessage(Message.obtain(uiHandler, 103, layerStacks[0x02].getStringLevel(1)));
                }
                else if(layerStacks[0x02].getLevelCount() == 0x02) // 代表點擊類股
                {
                    // Subcategory level: its code is queried with the arguments 0 and 100, and the
                    // answer becomes level 3, either the item list or a one-line no-item label.
                    categoryLayer = layerStacks[0x02].getLevelCount();
                    subCategoryTwoPosition = position;

                    uiHandler.sendEmptyMessage(0x09); // 開啟LOADING

                    String telegramString = RequestBuilder.getInstance().queryCategoryItems(subCategoryCodes[position], 0, 100);
                    int requestToken = PublishTelegram.getInstance().send("S", telegramString, new TelegramCallback()
                    {
                        @Override
                        public void callback(TelegramResponse message)
                        {
                            if((message.resultCode == 0x00) && (message.errorCode == 0x00))
                            {
                                ParseResult parserResult = ParserTelegram.parse(ParserTelegram.ParserType.QUERY, PropertyLoader.bytesToString(message.data));
                                searchResults = parserResult.items;
                                lastResults = searchResults;
                                categoryResults = searchResults;
                                // One or more items count as a list. With none, a String[]
                                // message becomes level 3, so getStkItemAt() returns null and taps
                                // on it do nothing.
                                if(searchResults.size() > 0x00)
                                {
                                    layerStacks[0x02].addLevel(categoryResults);
                                    categoryLayer = layerStacks[0x02].getLevelCount();
                                    String[] result = new String[categoryResults.size()];
                                    for(int i = 0x00; i < categoryResults.size(); i++)
                                    {
                                        result[i] = categoryResults.get(i).name;
                                    }
                                    uiHandler.sendMessage(Message.obtain(uiHandler, 103, result));
                                    host.dismissProgressDialog();
                                }
                                else
                                {
                                    String[] noItemMessage = new String[] { textProperties.getProperty("ALERT_SETTING_NO_ITEM", "") };
                                    layerStacks[0x02].addLevel(noItemMessage);
                                    categoryLayer = layerStacks[0x02].getLevelCount();
                                    uiHandler.sendMessage(Message.obtain(uiHandler, 103, noItemMessage));
                                    host.dismissProgressDialog();
                                }
                            }
                            else
                            {
                                ToastUtil.showMessage(activity, message.errorMessage);
                                host.dismissProgressDialog();
                            }
                        }

                        @Override
                        public void callbackTimeout()
                        {
                            ToastUtil.showMessage(activity, textProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                            host.dismissProgressDialog();
                        }
                    });
                    if(requestToken < 0x00)
                    {
                        ToastUtil.showMessage(activity, getResourceText(requestToken));
                        host.dismissProgressDialog();
                    }
                }
                else if(layerStacks[0x02].getLevelCount() == 0x03) // 代表該類股個股列表
                {
                    // Stock-list level: a non-empty searchResults is inserted at index 2, which
                    // moves the old third level to index 3, and the item at the tapped row of
                    // index 2 is opened when present.
                    if((searchResults != null) && (searchResults.size() != 0))
                    {
                        layerStacks[0x02].insertLevel(0x02, searchResults);
                    }
                    if(layerStacks[0x02].getStkItemAt(0x02, position) != null)
                    {
                        navigateToStock(layerStacks[0x02].getStkItemAt(0x02, position), true, position);
                    }
                }
                break;
            case 104: // 點擊歷史紀錄
                // History taps read level 0, the latest history response, and are not added to
                // history again.
                if(layerStacks[0x03].getLevelCount() > 0x00)
                {
                    navigateToStock(layerStacks[0x03].getStkItemAt(0x00, position), false, position);
                }
                break;
            default:
                break;
            }
        }
    }

    /**
     * The back key moves up one level in the custom tab at level 2 and in the category tab at
     * level 2 or 3, consuming the key; otherwise it clears the search state and passes the key to
     * BaseFragment.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if(keyCode == KeyEvent.KEYCODE_BACK)
        {
            switch(currentPage)
            {
            case 0x65: // 功能-搜尋
                resetSearchState();
                return super.onKeyDown(keyCode, event);
            case 0x66: // 自選
                if(layerStacks[0x01].getLevelCount() == 0x02)
                {
                    goBackLayer(102);
                    return true;
                }
                else
                {
                    resetSearchState();
                    return super.onKeyDown(keyCode, event);
                }
            case 0x67: // 類股
                if(layerStacks[0x02].getLevelCount() == 0x02 || layerStacks[0x02].getLevelCount() == 0x03)
                {
                    goBackLayer(103);
                    return true;
                }
                else
                {
                    resetSearchState();
                    return super.onKeyDown(keyCode, event);
                }
            case 0x68: // 歷史紀錄
                resetSearchState();
                return super.onKeyDown(keyCode, event);
            default:
                break;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
