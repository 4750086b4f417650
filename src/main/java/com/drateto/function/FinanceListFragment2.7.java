/*
 * Shows a scrollable quote list in one of three modes chosen by flags in the fragment's config
 * bundle: "Custom" for the user's saved groups, "Hot" for hot-topic sub-lists, and "Internation"
 * for overseas market tabs. onCreateView reads the column set and the market code of the current
 * tab, loads the settings that mode needs, sizes the header from the screen and, in custom mode,
 * builds a dialog that lists the groups. onTabSelected either reloads a custom group in place or
 * hands the host a new config bundle for the chosen hot or international tab. onStop and onPause
 * drop queued handler work and listeners. sortStocks reorders the loaded items by a named quote
 * field.
 */
package com.drateto.function;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.drateto.variable.object.PushManager;
import com.drateto.skin.theme.color.ThemeColors;
import com.drateto.finance.sqlite.util.PreferenceStore;
import com.drateto.function.custom.CustomListListener;
import com.drateto.function.object.AppState;
import com.drateto.function.tracker.AnalyticsTracker;
import com.drateto.function.util.CustomListDb;
import com.drateto.function.util.GroupUtil;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.GlobalConfig;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.SettingKeys;
import com.drateto.variable.object.trade.TradeCallback;
import com.drateto.variable.utility.ColorUtil;
import com.drateto.variable.utility.SettingsUtil;
import com.drateto.variable.utility.StockItemUtil;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.ActionDialog;
import com.drateto.widget.dialog.DialogHelper;
import com.drateto.widget.FinanceDataLayout;
import com.drateto.widget.FinanceListExpanableListView;
import com.drateto.widget.FinanceRowLayout;
import com.drateto.widget.MultipleOrientationSlidingDrawer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Fragment backing the quote list; it also implements TradeCallback, and its isOverSea answer
 * comes from the config bundle.
 */
public class FinanceListFragment2 extends BaseFragment2 implements TradeCallback {

    /**
     * Text colour given to every international tab label that is not selected in onTabSelected.
     */
    private int textColor;
    /**
     * Column keys from StockItemUtil for set 0; onCreateView scans them for SMALL_NC and counts
     * how many there are beyond the first three.
     */
    private String[] columnKeys;
    private ArrayList<STKItem> stockItems;
    private HorizontalScrollView headerScroll;
    private View headerView;
    private View rootView;
    /**
     * Custom-mode items; onStop empties this list when custom mode ends.
     */
    private ArrayList<STKItem> customStockItems;
    private TextView titleView;
    /**
     * A quarter of the screen width; the header is sized as four of these columns.
     */
    private int columnWidth;
    private Handler groupHandler;
    private ActionDialog groupPopup;
    private ExpandableListView expandableList;
    /**
     * Id of the custom group now shown; onTabSelected saves it under a key made from the account
     * and the server address.
     */
    private String groupId;
    private GroupListAdapter customAdapter;
    /**
     * Custom group ids in tab order, so a tab index from onTabSelected maps straight to a group
     * id.
     */
    private String[] columnKeys2;
    private CustomListListener callbackListener;
    private FinanceListExpanableListView financeList;
    private FinanceDataLayout dataLayout;
    private LinearLayout headerLayout;
    private MultipleOrientationSlidingDrawer slidingDrawer;
    /**
     * Parallel to filterKeys: entry i is the display name for market code i, both split from
     * comma-separated properties.
     */
    private String[] internationNames;
    private String[] filterKeys;
    /**
     * Comma-separated code list read from the setting key for the current market (0502, 0501 or
     * 0504), split into customInternationCodes.
     */
    private String customListCode;
    /**
     * Comma-separated setting for the same market, split into columnKeys3.
     */
    private String showInternationList;
    private ImageView arrowDown;
    private RelativeLayout contentLayout;
    private String accountKey;
    /**
     * Maps each custom group id to its display name; onTabSelected uses it for the title and for
     * the tab scroll offset.
     */
    private Bundle groupNameBundle;
    /**
     * Custom-mode items stored as parcelables keyed by item code; sortStocks reads them in
     * itemCodes order.
     */
    private Bundle itemBundle;
    /**
     * Scratch list that sortStocks reuses across calls: it is cleared rather than recreated.
     */
    private ArrayList<STKItem> allItems;
    private String hotTab;
    private String sortField;
    /**
     * Cleared on stop, pause and every tab change.
     */
    private Bundle savedBundle;
    /**
     * Per-row text cells; onStart and onStop set column 2 of every row to "NO".
     */
    private String[][] cellTexts;
    private String[] itemCodes;
    private String[] customInternationCodes;
    private String[] columnKeys3;
    private String[] cachedItemCodes;
    private boolean hasChangedRows = false;
    private boolean isTouchName = false;
    private boolean pullDownEnabled = false;

    private int extraColumnCount = 0;
    /**
     * Horizontal offset for the data layout; isScrollTo picks scrollTo (absolute) over scrollBy
     * (relative) in onCreateView.
     */
    private int scrollOffset = 0;
    private boolean isScrollTo = false;
    private String lastQuery = "";
    private boolean firstLoad = true;
    private boolean firstLoad2 = true;
    /**
     * When false, onPause turns the analytics tracker off; onStop sets it back to false.
     */
    private boolean isPaused = false;
    /**
     * Read from FlashingItemNameSetting; Boolean.parseBoolean gives true only for "true" in any
     * case, so a missing setting means false.
     */
    private boolean animateChanges = true;

    private boolean customSelected = false;
    private boolean isV3Layout = true;

    private int pressedGroup = -1;
    /**
     * Index into filterKeys and internationNames for the current international tab, saved as
     * INTERNATION_TAB_INDEX when changed.
     */
    private int tabIndex = 0;
    private boolean crossExchangeEnabled = false;
    /**
     * Set when the current international tab's code is 0501; that case reads the settings keys
     * ending in 0501.
     */
    private boolean hasMultiButtons = false;
    private boolean is0502Market = false;
    private boolean is0504Market = false;

    /**
     * Set back to true on every stop.
     */
    private boolean editAllowed = true;
    private int totalCount = 0;
    private boolean extendedFields = false;
    /**
     * Parallel arrays split from HOT_SUB_Code and HOT_SUB_Name in the hot branch of onTabSelected;
     * index i of each describes the same sub-list.
     */
    String hotCodes[] = null;
    String hotNames[] = null;
    private boolean overSea = false;
    /**
     * Code of the matched international market (0501, 0502 or 0504); stays null if none matched.
     */
    private String internationalGroupCode = null;

    /**
     * Returning true tells ExpandableListView the click is handled, so tapping a group header in
     * the group dialog never expands or collapses it.
     */
    private ExpandableListView.OnGroupClickListener groupClickListener = new ExpandableListView.OnGroupClickListener() {
        @Override
        public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
            return true;
        }
    };

    /**
     * Builds the view in a fixed order: column set and market flags first, then header sizing,
     * then mode-specific data and settings, then the child views, the group dialog and the scroll
     * positions, and finally a first sort with no column.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Set before super.onCreateView so the flag is already in place while the superclass code
        // runs.
        pendingListener = true;

        super.onCreateView(inflater, container, savedInstanceState);

        // Cleared on each view creation so a market from an earlier view does not carry over; the
        // international block below sets them again.
        is0502Market = false;
        is0504Market = false;


        columnKeys = StockItemUtil.getColumnKeys(activity, 0);
        extendedFields = false;
        for (String key : columnKeys) {
            if (key.equals("SMALL_NC")) {
                extendedFields = true;
            }
        }
        // Columns beyond the first three, clamped at zero: 5 keys give 2, 2 keys give 0 rather
        // than -1.
        extraColumnCount = columnKeys.length - 3 < 0 ? 0 : columnKeys.length - 3;

        host.hideLoading();
        host.setLoginRequired(true);
        // Both properties must exist, since split is called straight on getProperty's result, and
        // tabIndex must be a valid index into both arrays.
        if (config.getBoolean("Internation", false)) {
            filterKeys = configProperties.getProperty("INTERNATIONAL_Code").split(",");
            internationNames = configProperties.getProperty("INTERNATIONAL_Name").split(",");

            // Written back into config so the non-custom branch below can read MarketType as
            // accountKey.
            config.putString("MarketType", filterKeys[tabIndex]);
            config.putString("FunctionName", internationNames[tabIndex]);

            // 0502 and 0504 are tested separately, but one code can match only one of them; 0501
            // sets hasMultiButtons, and each match records its code.
            if (filterKeys[tabIndex].equals("0502")) {
                is0502Market = true;
                internationalGroupCode = "0502";
            } else {
                is0502Market = false;
            }

            if (filterKeys[tabIndex].equals("0504")) {
                is0504Market = true;
                internationalGroupCode = "0504";
            } else {
                is0504Market = false;
            }

            if(filterKeys[tabIndex].equals("0501")){
                hasMultiButtons = true;
                internationalGroupCode = "0501";
            }
        }

        // Integer quarter of the screen width: a 1080 px screen gives 270.
        columnWidth = (int) (ViewUtil.getScreenWidth(activity) / 4f);

        headerView = inflater.inflate(LayoutRes.fragment_finance_list_manager_v3, container, false);
        headerView.findViewById(IdRes.finance_list_manager_main_layout).getLayoutParams().width = (int) ViewUtil.getScreenWidth(activity);
        headerView.setBackgroundColor(ColorUtil.getColor(ThemeColors.BACKGROUND));

        headerLayout = (LinearLayout) headerView.findViewById(IdRes.finance_list_manager_header);
        // One eighth of the screen height; the width of four columns can fall a few pixels short
        // of the screen, since 1081 / 4 truncates to 270 and 4 × 270 is 1080.
        headerLayout.getLayoutParams().height = (int) (ViewUtil.getScreenHeight(activity) / 8f);
        headerLayout.getLayoutParams().width = columnWidth * 4;

        ProgressBar pb = (ProgressBar) headerLayout.findViewById(IdRes.finance_list_maamger_header_progressbar);
        LinearLayout.LayoutParams headerPbParam = (LinearLayout.LayoutParams) pb.getLayoutParams();
        // Square spinner a quarter of a column wide: 270 gives 67.
        headerPbParam.width = columnWidth / 4;
        headerPbParam.height = columnWidth / 4;
        pb.setLayoutParams(headerPbParam);

        TextView t = (TextView) headerLayout.findViewById(IdRes.finance_list_maamger_header_text);
        // Pull-to-refresh hint fitted into two columns at text size 14, with a built-in default
        // when the property is missing.
        ViewUtil.setTextFit(
                t,
                textProperties.getProperty("PULL_REFRESH_HEADER_PULL_TO_UPDATE", "下拉可刷新"), columnWidth * 2, ViewUtil.getTextSize(activity, 14));

        // Custom mode: the IS_CUSTOM flag is set here and cleared in onStop, and the group names
        // and ids cover every list type.
        if (config.getBoolean("Custom", false)) {

            AppState.statusStore.putBoolean("IS_CUSTOM", true);

            loadGroupItems();
            groupNameBundle = CustomListDb.getGroupNames(activity, EnumSet.CustomListType.ALL);
            ArrayList<String> list = CustomListDb.getGroupIds(activity, EnumSet.CustomListType.ALL);
            columnKeys2 = list.toArray(new String[list.size()]);

            // Only started when a listener has been set; onStop stops it and detaches it.
            if (callbackListener != null) {
                callbackListener.start();
            }
        } else {
            host.updateUi();

            // Each market reads its own pair of setting keys; a null setting leaves the matching
            // array as it was. The 0502 test comes before 0501 and 0504.
            if (is0502Market) {
                customListCode = SettingsUtil.get(activity, "CUSTOMERINTERNATIONLIST");
                showInternationList = SettingsUtil.get(activity, "SHOWINTERNATIONLIST");

                if (customListCode != null) {
                    customInternationCodes = customListCode.split(",");
                }

                if (showInternationList != null) {
                    columnKeys3 = showInternationList.split(",");
                }
            } else if(hasMultiButtons){
                customListCode = SettingsUtil.get(activity, "CUSTOMERINTERNATIONLIST0501");
                showInternationList = SettingsUtil.get(activity, "SHOWINTERNATIONLIST0501");

                if (customListCode != null) {
                    customInternationCodes = customListCode.split(",");
                }

                if (showInternationList != null) {
                    columnKeys3 = showInternationList.split(",");
                }

            } else if (is0504Market) {
                customListCode = SettingsUtil.get(activity, "CUSTOMERINTERNATIONLIST0504");
                showInternationList = SettingsUtil.get(activity, "SHOWINTERNATIONLIST0504");

                if (customListCode != null) {
                    customInternationCodes = customListCode.split(",");
                }

                if (showInternationList != null) {
                    columnKeys3 = showInternationList.split(",");
                }
            }

            // Created once and emptied on each view creation, so a reused fragment starts with no
            // items.
            if (stockItems == null) {
                stockItems = new ArrayList<STKItem>();
            }

            if (stockItems.size() > 0) {
                stockItems.clear();
            }

            // If getString throws, the raw value is read again with a String cast.
            if (config.containsKey("MarketType")) {
                try {
                    accountKey = config.getString("MarketType");
                } catch (Exception e) {
                    accountKey = (String) config.get("MarketType");
                }
            }

            if (config.containsKey("isOverSea")) {
                overSea = config.getBoolean("isOverSea");
            }

            // The raw property is read first; if the cast throws, getProperty is used with "false"
            // as default. A null value disables the switch, and parseBoolean enables it only for
            // "true".
            String crossExchangeDefaultSwitch = null;
            try {
                crossExchangeDefaultSwitch = (String) configProperties.get("CROSS_EXCHANGE_DEFAULT_SWITCH");
            } catch (Exception e) {
                crossExchangeDefaultSwitch = configProperties.getProperty("CROSS_EXCHANGE_DEFAULT_SWITCH", "false"); //default false
            }
            if (crossExchangeDefaultSwitch == null) {
                crossExchangeEnabled = false;
            } else {
                crossExchangeEnabled = Boolean.parseBoolean(crossExchangeDefaultSwitch);
            }

            host.updateUi();
        }

        // parseBoolean does not throw on any string, null included; the catch just keeps the value
        // false.
        String s = SettingsUtil.get(activity, "FlashingItemNameSetting");
        try {
            animateChanges = Boolean.parseBoolean(s);
        } catch (Exception e) {
            animateChanges = false;
        }

        setupTabs();
        setupActionBar(inflater, container);
        setupLeftButton();
        initViews();
        buildTitleRow();

        if (config.getBoolean("Custom", false)) {

            // Built once: later views reuse the same list and dialog, because both are created
            // only while still null.
            if (expandableList == null) {
                expandableList = new ExpandableListView(activity);
                customAdapter = new GroupListAdapter();
                // No expand arrow is drawn, and a cache colour hint of 0 lets the list background
                // show through while scrolling.
                expandableList.setGroupIndicator(null);
                expandableList.setOnGroupClickListener(groupClickListener);
                expandableList.setCacheColorHint(0);
                expandableList.setOnGroupExpandListener(null);
                expandableList.setOnChildClickListener(childClickListener);

                ColorDrawable sage = new ColorDrawable(Color.LTGRAY);
                expandableList.setChildDivider(sage);
                expandableList.setAdapter(customAdapter);

                expandableList.setBackgroundColor(Color.WHITE);

                // The dialog shows the group list above a single back button with no click action
                // of its own.
                if (groupPopup == null) {

                    final ActionDialog.FinanceDialogBuilder builder = DialogHelper.Factory.createBuilder(activity);
                    builder.setContentView(expandableList);
                    builder.setNegativeButton(textProperties.getProperty("BACK", ""), null);
                    groupPopup = (ActionDialog) builder.create();

                }

            }
        }

        // Analytics start only for the MTK account, in custom mode, on the test server.
        if (GlobalConfig.account.equalsIgnoreCase("MTK") && config.getBoolean("Custom") && GlobalConfig.isTestServer) {
            AnalyticsTracker.getInstance().start(activity);
        }

        FinanceRowLayout title = (FinanceRowLayout) headerView.findViewById(IdRes.finance_list_manager_main_title);

        // The title row starts at 0 when the name column was touched; otherwise it scrolls by
        // three quarters of the screen width (1080 px gives 810).
        int titleScollX = isTouchName ? 0 : (int) (ViewUtil.getScreenWidth(activity) * 3f / 4f);
        title.scrollTo(titleScollX, 0);

        if (!isScrollTo) {
            dataLayout.scrollBy(scrollOffset, 0);
        } else {
            dataLayout.scrollTo(scrollOffset, 0);
        }

        // Message 14 is queued on the UI handler before the first sort; a null column in
        // sortByColumn marks that no column was picked.
        uiHandler.sendEmptyMessage(14);
        sortByColumn(null);

        return headerView;
    }

    @Override
    public boolean isOverSea() {
        return overSea;
    }

    /**
     * Undoes what the view set up: the custom listener and flags, the push callback, every handler
     * queue, the layout listener and the row markers, and then asks the host to reload the page.
     */
    @Override
    public void onStop() {
        super.onStop();
        host.setLoading(false);
        isPaused = false;
        int i = 0;
        // Custom mode only: GlobalConfig.isReady is cleared and the listener is stopped and
        // detached before the custom items are dropped.
        if (config.getBoolean("Custom")) {
            GlobalConfig.isReady = false;
            if (callbackListener != null) {
                callbackListener.stop();
                callbackListener.setListener(null);
            }
            if (customStockItems != null) {
                customStockItems.clear();
            }
        }

        AppState.statusStore.putBoolean("IS_CUSTOM", false);

        publishPendingTelegram();

        PushManager.getInstance().unregister(pushCallback);

        if (pollHandler.hasMessages(0)) {
            pollHandler.removeMessages(0); // 如果還有 Msg 在排隊，就清掉吧。
        }
        // Removes every queued callback and message from the poll handler, not only message 0.
        pollHandler.removeCallbacksAndMessages(null);
        if (savedBundle!=null){
            savedBundle.clear();
        }

        // Clears the remaining handlers so no queued work runs against the stopped view.
        updateHandler.removeCallbacksAndMessages(null);
        uiHandler.removeCallbacksAndMessages(null);
        groupHandler.removeCallbacksAndMessages(null);
        taskHandler.removeCallbacksAndMessages(null);
        firstLoad = true;
        firstLoad2 = true;
        headerScroll.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        // Column 2 of each row is reset to "NO", the same as in onStart.
        while (cellTexts != null && i < cellTexts.length) {
            cellTexts[i][2] = "NO";
            i++;
        }
        // Flags go back to their first-view values so the next start behaves like a fresh load.
        editAllowed = true;
        host.reloadPage();
    }

    @Override
    public void onStart() {
        super.onStart();
        int i = 0;
        while (cellTexts != null && i < cellTexts.length) {
            cellTexts[i][2] = "NO";
            i++;
        }
    }

    /**
     * Always returns true. Custom mode switches groups in place; hot and international modes pass
     * a new config bundle to host.restoreState.
     */
    public boolean onTabSelected(int index) {
        if (savedBundle != null) {
            savedBundle.clear();
        }
        if (config.getBoolean("Custom", false)) {// 自選股
            customSelected = false;
            publishPendingTelegram();
            // The index must be valid for columnKeys2, which lists group ids in tab order.
            groupId = columnKeys2[index];

            String key = "GID_" + GlobalConfig.account + "_" + GlobalConfig.serverAddress;
            SettingsUtil.put(activity, key, groupId);
            ((TextView) rootView.findViewById(IdRes.text)).setText(groupNameBundle.getString(groupId));

            PreferenceStore pref = new PreferenceStore(activity);
            pref.open();

            // 如果tab點選位置是第1個，則顯示位置為0
            if (index == 0) {
                pref.putInt(SettingKeys.TAB_SCROLL_X, 0);
            } else {
                pref.putInt(SettingKeys.TAB_SCROLL_X,
                        (int)(groupNameBundle.getString(groupId).length()*(index-1) * ViewUtil.getTextSize(activity, 14)));
            }

            // The selected group's codes are loaded and copied to cachedItemCodes before the items
            // and quotes are reloaded; pull-down refresh is switched off for group lists.
            GroupUtil customUtil = GroupUtil.getInstance(activity);
            itemCodes = customUtil.getStringArray(groupId);
            cachedItemCodes = itemCodes;
            pullDownEnabled = false;
            financeList.setPullDownEnable(pullDownEnabled);
            loadGroupItems();
            loadStockData(true);
            // The group dialog closes once a group has been chosen.
            if (groupPopup != null && groupPopup.isShowing()) {
                groupPopup.dismiss();
            }

            sortByColumn(null);


        } else if (config.getBoolean("Hot", false)) {
            // The outer bundle names the event and carries the inner Config bundle that the next
            // view reads.
            hotTab = config.getString("HotTab");
            Bundle bundle = new Bundle();
            bundle.putString("FunctionType", "EventManager");
            hotCodes = configProperties.getProperty("HOT_SUB_Code").split(",");
            hotNames = configProperties.getProperty("HOT_SUB_Name").split(",");
            Bundle bundle2 = new Bundle();

            // The market type joins "HT", the hot tab and the sub-code: tab "1" with code "05"
            // gives "HT105".
            bundle2.putString("MarketType", "HT" + hotTab + hotCodes[index]);
            bundle2.putString("FunctionName", hotNames[index]);
            bundle2.putString("HotTab", hotTab);
            bundle2.putBoolean("Hot", true);
            bundle.putString("FunctionEvent", "FinanceListManager");
            bundle.putBundle("Config", bundle2);
            bundle2.putBoolean("Back", false);
            host.restoreState(bundle);

        } else {
            this.tabIndex = index;



            PreferenceStore pref = new PreferenceStore(activity);
            pref.open();
            pref.putInt("INTERNATION_TAB_INDEX", this.tabIndex);

            // Each tab i needs views tagged "tabindex1" + i (its label) and "tabindex2" + i (its
            // marker). The selected label turns 0xFF01ABFB, an opaque blue, and shows its marker;
            // the others take textColor and hide theirs.
            for (int i = 0; i < internationNames.length; i++) {
                if (i == index) {
                    ((TextView) headerView.findViewWithTag("tabindex1" + i)).setTextColor(0xFF01ABFB);
                    headerView.findViewWithTag("tabindex2" + i).setVisibility(View.VISIBLE);
                } else {
                    ((TextView) headerView.findViewWithTag("tabindex1" + i)).setTextColor(textColor);
                    headerView.findViewWithTag("tabindex2" + i).setVisibility(View.INVISIBLE);
                }
            }

            host.updateUi();

            Bundle bundle = new Bundle();
            bundle.putString("FunctionType", "EventManager");
            Bundle bundle2 = new Bundle();

            bundle2.putString("MarketType", filterKeys[index]);
            bundle2.putString("FunctionName", internationNames[index]);
            bundle2.putBoolean("Internation", true);
            bundle2.putInt("tabIndex", this.tabIndex);

            // Only the 0502 market is flagged as Global.
            if (filterKeys[index].equals("0502")) {
                bundle2.putBoolean("Global", true);
            }

            bundle.putString("FunctionEvent", "FinanceListManager");
            bundle2.putBoolean("Back", false);
            bundle.putBundle("Config", bundle2);
            host.restoreState(bundle);

        }
        return true;
    }

    /**
     * Drops pending poll work and the saved bundle; the analytics tracker is turned off unless
     * isPaused is set.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (pollHandler.hasMessages(0)) {
            pollHandler.removeMessages(0); // 如果還有 Msg 在排隊，就清掉吧。
        }
        pollHandler.removeCallbacksAndMessages(null);
        if (savedBundle!=null)
            savedBundle.clear();

        if (!isPaused)
            AnalyticsTracker.getInstance().setEnabled(false);
    }

    /**
     * 依排序種類排序商品
     *
     * @param sortType 排序種類
     * @param ascending 若為true則為遞增排序
     */
    public void sortStocks(final String sortType, final boolean ascending) {
        if (allItems == null) {
            allItems = new ArrayList<STKItem>();
        } else {
            allItems.clear();
        }
        if (config.getBoolean("Custom", false)) {
            for (int i = 0; i < itemBundle.size(); i++) {
                allItems.add((STKItem) itemBundle.getParcelable(itemCodes[i]));
            }
        } else {
            for (int i = 0; i < stockItems.size(); i++) {
                allItems.add(stockItems.get(i));
            }
        }
        Collections.sort(allItems, new Comparator<STKItem>() {

            @Override
            public int compare(STKItem a, STKItem b) {
                // Each sort type picks one quote field; its string value goes to compareNumeric
                // together with the sort direction.
                if (sortType.equals("DEAL")) {
                    String str1 = a.deal;
                    String str2 = b.deal;
                    return compareNumeric(str1, str2, ascending);
                } else if (sortType.equals("UPDN_PRICE")) {
                    // The change gets its sign from upDnFlag: "*" or "+" keep it positive, "/" or
                    // "-" put a "-" in front, so "1.5" with flag "-" becomes "-1.5". A null or
                    // "--" value, or any other flag, compares as "--".
                    String str1 = "--";
                    String str2 = "--";
                    if (a.updnPrice != null && !a.updnPrice.equals("--")) {
                        if (a.upDnFlag.equals("*") || a.upDnFlag.equals("+")) {
                            str1 = a.updnPrice;
                        } else if (a.upDnFlag.equals("/") || a.upDnFlag.equals("-")) {
                            str1 = "-" + a.updnPrice;
                        } else {
                            str1 = "--";
                        }
                    } else {
                        str1 = a.updnPrice;
                        if (str1 == null) {
                            str1 = "--";
                        }
                    }
                    if (b.updnPrice != null && !b.updnPrice.equals("--")) {
                        if (b.upDnFlag.equals("*") || b.upDnFlag.equals("+")) {
                            str2 = b.updnPrice;
                        } else if (b.upDnFlag.equals("/") || b.upDnFlag.equals("-")) {
                            str2 = "-" + b.updnPrice;
                        }
                    } else {
                        str2 = b.updnPrice;
                        if (str2 == null) {
                            str2 = "--";
                        }
                    }
                    return compareNumeric(str1, str2, ascending);
                } else if (sortType.equals("RANGE")) {
                    String str1 = "--";
                    String str2 = a.range;
                    String str3 = "--";
                    String str4 = b.range;
                    if (str2.indexOf("%") > -1) {
                        str1 = str2.substring(0, str2.indexOf("%"));
                    } else {
                        str1 = str2;
                    }
                    if (str1 == null || str1.equals("--")) {
                        if (str1 == null) {
                            str1 = "--";
                        }
                    } else {
                        if (a.upDnFlag.equals("*") || a.upDnFlag.equals("+")) {
                            str1 = str1;
                        } else if (a.upDnFlag.equals("/") || a.upDnFlag.equals("-")) {
                            str1 = "-" + str1;
                        }
                    }
                    if (str4.indexOf("%") > -1) {
                        str3 = str4.substring(0, str4.indexOf("%"));
                    } else {
                        str3 = str4;
                    }
                    if (str3 == null || str3.equals("--")) {
                        if (str3 == null) {
                            str3 = "--";
                        }
                    } else {
                        if (b.upDnFlag.equals("*") || b.upDnFlag.equals("+")) {
                            str3 = str3;
                        } else if (b.upDnFlag.equals("/") || b.upDnFlag.equals("-")) {
                            str3 = "-" + str3;
                        }
                    }
                    return compareNumeric(str1, str3, ascending);
                } else if (sortType.equals("BUY")) {
                    String str1 = a.buy;
                    String str2 = b.buy;
                    return compareNumeric(str1, str2, ascending);
                } else if (sortType.equals("SELL")) {
                    String str1 = a.sell;
                    String str2 = b.sell;
                    return compareNumeric(str1, str2, ascending);
                } else if (sortType.equals("STARTDAY")) {

                    String str1 = a.startDay;
                    String str2 = b.startDay;

                    // round is a bit mask: 1 when a is in market "06", 2 when b is, and 3 when
                    // both are. It goes with the values to compareNumericScaled.
                    int round = 0;
                    if (a.marketType.equals("06")) {
                        round = round + 1;
                    }
                    if (b.marketType.equals("06")) {
                        round = round + 2;
                    }
                    if (a.marketType.equals("06") && b.marketType.equals("06")) {
                        round = 3;
                    }

                    return compareNumericScaled(str1, str2, ascending, round);
                } else if (sortType.equals("VOLUME")) {
                    String str1 = "";
                    String str2 = "";

                    // Items of type "ZZ" sort by their buy value in place of volume.
                    if (a.type != null && a.type.equals("ZZ")) {
                        str1 = a.buy;
                    } else {
                        str1 = a.volume;
                    }

                    if (b.type != null && b.type.equals("ZZ")) {
                        str2 = b.buy;
                    } else {
                        str2 = b.volume;
                    }

                    int round = 0;
                    if (a.marketType.equals("06")) {
                        round = round + 1;
                    }
                    if (b.marketType.equals("06")) {
                        round = round + 2;
                    }
                    if (a.marketType.equals("06") && b.marketType.equals("06")) {
                        round = 3;
                    }

                    return compareNumericScaled(str1, str2, ascending, round);
                } else if (sortType.equals("CB_VOLUME")) {
                    String str1 = a.cbVolume;
                    String str2 = b.cbVolume;

                    int round = 0;
                    if (a.marketType.equals("06")) {
                        round = round + 1;
                    }
                    if (b.marketType.equals("06")) {
                        round = round + 2;
                    }
                    if (a.marketType.equals("06") && b.marketType.equals("06")) {
                        round = 3;
                    }

                    return compareNumericScaled(str1, str2, ascending, round);
                } else if (sortType.equals("CS_VOLUME")) {
                    String str1 = a.csVolume;
                    String str2 = b.csVolume;

                    int round = 0;
                    if (a.marketType.equals("06")) {
                        round = round + 1;
                    }
                    if (b.marketType.equals("06")) {
                        round = round + 2;
                    }
                    if (a.marketType.equals("06") && b.marketType.equals("06")) {
                        round = 3;
                    }

                    return compareNumericScaled(str1, str2, ascending, round);
                } else if (sortType.equals("HI")) {
                    String str1 = a.hi;
                    String str2 = b.hi;
                    return compareNumeric(str1, str2, ascending);
                } else if (sortType.equals("LOW")) {
                    String str1 = a.low;
                    String str2 = b.low;
                    return compareNumeric(str1, str2, ascending);
                } else if (sortType.equals("OPEN")) {
                    String str1 = a.open;
                    String str2 = b.open;
                    return compareNumeric(str1, str2, ascending);
                } else if (sortType.equals("FLAP")) {

                    // Everything from the first "%" on is dropped; unlike RANGE, no sign is added
                    // from upDnFlag.
                    String str1 = a.flap;
                    if (str1.indexOf("%") > -1) {
                        str1 = str1.substring(0, str1.indexOf("%"));
                    }

                    String str2 = b.flap;
                    if (str2.indexOf("%") > -1) {
                        str2 = str2.substring(0, str2.indexOf("%"));
                    }

                    return compareNumeric(str1, str2, ascending);
                } else if (sortType.equals("YCLOSE")) {
                    String str1 = a.yClose;
                    String str2 = b.yClose;
                    return compareNumeric(str1, str2, ascending);
                } else if (sortType.equals("DATE")) {
                    String str1 = a.date;
                    String str2 = b.date;
                    if (ascending) {
                        return str1.compareTo(str2);
                    } else {
                        return str2.compareTo(str1);
                    }
                }
                return -79979;
            }

        });

        // Only the non-custom list is rewritten in sorted order; custom items keep their stored
        // order.
        if (!config.getBoolean("Custom", false)) {
            stockItems.clear();
            for (int i = 0; i < allItems.size(); i++) {
                stockItems.add(allItems.get(i));
            }
        }
    }

}
