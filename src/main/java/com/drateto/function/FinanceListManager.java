/*
 * Shows a quote list in one of three kinds: a paged market list, a stored or smart custom group,
 * or a MyStock list built from a MyStockQuery. Loads start in resetGroupAndLoad or
 * requestStockData, which send query telegrams. The reply callbacks update the baseline and post
 * to main-thread Handlers: mainHandler for list rebuilds and buttons, queryResultHandler for
 * custom replies, pushHandler for live pushes. baseItems holds the unsorted baseline, stockItems
 * the rows shown, and positionBundle maps each code to its row. A successful load subscribes the
 * codes and registers pushCallback; group switches and onDestroyView unsubscribe and remove it,
 * and back unsubscribes.
 */
package com.drateto.function;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drateto.finance.sqlite.util.PreferenceStore;
import com.drateto.function.analytics.Analytics;
import com.drateto.function.financelist.FinanceEventListener;
import com.drateto.function.financelist.FinanceSelectableListView;
import com.drateto.function.financelist.FinanceSortableListView;
import com.drateto.function.financelist.FinanceViewManager;
import com.drateto.function.kernal.MainActivity;
import com.drateto.function.kernal.TradeMainActivity;
import com.drateto.function.mtksmart.SmartStockHelper;
import com.drateto.function.object.AppInfo;
import com.drateto.function.object.DataObserver;
import com.drateto.function.object.MenuSelectListener;
import com.drateto.function.report.CrashReporter;
import com.drateto.function.CustomGroupAdapter;
import com.drateto.function.util.AnalyticsUtility;
import com.drateto.function.util.CustomGroupHelper;
import com.drateto.function.util.CustomGroupUtility;
import com.drateto.function.util.CustomListUtility;
import com.drateto.function.util.EstimateHelper;
import com.drateto.function.util.FunctionLog;
import com.drateto.function.util.ShareStockHelper;
import com.drateto.function.util.StockMenuHelper;
import com.drateto.telegram.kotlin.subbrokerage.SubBrokerageManager;
import com.drateto.telegram.parser.ParseResult;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.parser.TelegramParser;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.DeviceInfo;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.MarketType;
import com.drateto.variable.object.PreferenceKey;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.SmartGroupResult;
import com.drateto.variable.object.trade.CloudSyncHost;
import com.drateto.variable.object.trade.ICloudSyncListener;
import com.drateto.variable.object.trade.MessageReceiver;
import com.drateto.variable.object.trade.MyStockParams;
import com.drateto.variable.object.trade.MyStockQuery;
import com.drateto.variable.object.trade.OverseaQuoteProvider;
import com.drateto.variable.object.trade.SessionListener;
import com.drateto.variable.object.trade.TradeImpl;
import com.drateto.variable.object.trade.TradeMainHost;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.PreferenceUtility;
import com.drateto.variable.utility.STKItemUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.ActionDialog;
import com.drateto.widget.FinanceDataLayout;
import com.drateto.widget.FinanceRowLayout;
import com.drateto.widget.FinanceTextView;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoButton;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.dialog.DialogHelper;
import com.drateto.widget.menu.group.GroupSelectListener;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import lib.network.core.Logger;
import com.drateto.network.NetworkManager;
import lib.network.core.NetworkStatusEvent;
import com.drateto.network.PushListener;
import com.drateto.network.SessionInfo;
import com.drateto.network.TelegramCallback;
import com.drateto.network.TelegramResponse;
import com.drateto.telegram.request.RequestBuilder;
import com.drateto.telegram.request.SmartRequestBuilder;

/**
 * Implements the host callbacks it is registered for. onMessage (MessageReceiver) switches to the
 * MyStock list, isOverSeaQuote reports oversea mode, and onObserverEvent follows call state to
 * mute alerts. ICloudSyncListener lets this instance be passed to the host's sync calls.
 */
public class FinanceListManager extends BaseFragment implements MessageReceiver, ICloudSyncListener,
        OverseaQuoteProvider, DataObserver {
    /**
     * Static switch shared by all instances; when true, paging and smart-page details go to Log.d
     * under the FinanceListManagerV2 tag.
     */
    public static boolean debugLog;
    /**
     * When true, the group dialog is also handed to MainActivity.showGroupMenuDialog, and letter
     * groups skip the cloud switch sync in load case 22.
     */
    public static boolean isMainActivityFlow;
    /**
     * Cleared while a plain market-page action bar is built and set once the custom or MyStock
     * action bar is ready; it is static, so it reflects the last instance that ran onCreateView.
     */
    public static boolean isPageReady;
    /**
     * Passed as-is to MainActivity.showGroupMenuDialog together with the group dialog.
     */
    public static String defaultMarketType = "both";
    /**
     * Boxed copy of the config "Custom" flag, taken in onCreate; onQueryChanged unboxes it, so it
     * must be set before any query change arrives.
     */
    public Boolean isCustom;
    /**
     * Owns the list view; its custom, MyStock and extra-cloud flags choose which load path
     * requestStockData and the handlers take.
     */
    protected FinanceViewManager listManager;
    protected View actionBarView;
    protected ActionDialog popupDialog;
    protected MyStockQuery myStockQuery;
    /**
     * Group order entries split on '@', with smart entries ("smartN:name") appended after them
     * when smart groups exist. buildMenuLabels and getGroupName read display names from the text
     * after the first ':'.
     */
    protected String[] groupConfigEntries;
    /**
     * Set only for market pages in onCreate. It stays null for custom lists, which makes
     * unsubscribeTelegram fall back to every market recorded in marketTypeHistory.
     */
    private PublishTelegram.MarketName marketName;
    protected String[] menuLabels;
    /**
     * Maps a sub-group heading to its entries; when non-empty, buildGroupMenu appends each heading
     * to the menu and wires its entries to open a market view.
     */
    protected HashMap<String, ArrayList<CustomGroupInfo>> subGroupMap;
    /**
     * Holds "smartN:name@" for each saved smart group, e.g. "smart0:Tech@smart1:Bank@";
     * loadCustomGroups and onCreateView split it back on '@'.
     */
    private StringBuilder smartGroupBuilder;
    /**
     * Count of list-mode toggles, stored under FINANCE_LIST_MODE_COUNT; once it is above 9 the
     * mode button uses the icons without the dot.
     */
    private int listMode;
    /**
     * Side length in pixels of the edit, refresh and mode buttons: 30dp, converted in
     * onCreateView.
     */
    int iconSize;
    /**
     * Smart group display names keyed by "smartN", read by getGroupName.
     */
    private Hashtable<String, String> smartGroupNames;
    /**
     * Comma-joined numeric rule codes of each smart group, keyed by "smartN"; querySmartGroupPage
     * parses them into its request.
     */
    private Hashtable<String, String> smartGroupCodes;
    private View pageUpButton;
    private View pageDownButton;
    /**
     * Maps each sub-group heading to its select listener; rebuilt in buildGroupMenu and passed to
     * the group dialog.
     */
    protected Map<String, GroupSelectListener> subGroupActions;
    protected View smartNextButton;
    /**
     * Maps each code to the "I_A0" extra of its item in the last market reply; filled only for
     * special groups.
     */
    private HashMap<String, String> specialNameMap;
    protected View smartPrevButton;
    protected View editButton;
    protected View modeButton;
    private LinearLayout bottomBar;
    /**
     * Group id to display name, loaded from CustomGroupUtility in loadCustomGroups.
     */
    protected Bundle groupNames;
    /**
     * Code to STKItem for the current codes. Item taps in layout 0 on a MyStock-backed custom page
     * build the detail list from it, in stockCodes order.
     */
    protected Bundle customItemBundle;
    /**
     * Code to row index in stockItems. Pushes, per-market replies and sound seeding all route by
     * it, so it has to be rebuilt whenever row order changes: sorting, paging or a group switch.
     */
    protected Bundle positionBundle;
    /**
     * Codes in the order currently shown; sorting rewrites it to match stockItems.
     */
    protected String[] stockCodes;
    /**
     * Codes in baseline order, index for index with baseItems; null makes the next market or
     * MyStock reply rebuild the baseline.
     */
    protected String[] stockIds;
    /**
     * Rows as displayed; handler case 0 rebuilds it from fetchedItems, and sorting refills it from
     * baseItems.
     */
    protected ArrayList<STKItem> stockItems;
    /**
     * Items of the latest market or MyStock reply; for MyStock, the replies of several markets are
     * merged into it.
     */
    protected ArrayList<STKItem> fetchedItems;
    /**
     * Unsorted baseline, kept in reply or group order. Pushes and replies update it, and sorting
     * and sound seeding copy from it.
     */
    protected ArrayList<STKItem> baseItems;
    /**
     * Copies of the rows handed to alertManager; cleared and re-seeded on each group change.
     */
    protected ArrayList<STKItem> soundItems;
    /**
     * Only carried across state saves, under "PositionTW".
     */
    private Bundle positionTwBundle;
    protected String groupId;
    /**
     * Group ids, index for index with groupLabels; built in loadCustomGroups.
     */
    protected String[] groupIds;
    /**
     * Alert adapter. It receives soundItems, per-row price changes and call-state muting; it is
     * started in onCreateView and released in onDestroyView.
     */
    protected CustomGroupAdapter alertManager;
    /**
     * Market code queried on market and extra-cloud pages; it is also recorded in
     * marketTypeHistory for unsubscribing.
     */
    protected String marketType;
    /**
     * One row per market from groupByMarket: [0] is the market type, [1] the comma-joined codes,
     * and [2] is "NO" until the first reply of that market has seeded soundItems, then "YES".
     */
    protected String[][] stockQueryStatus;
    protected String[] groupLabels;
    /**
     * Serials returned by pst.send for custom queries. A custom reply is used only when its serial
     * is listed here, so clearing the list drops replies meant for a previous group.
     */
    protected ArrayList<Integer> pendingRequestIds = new ArrayList<>();
    /**
     * Encoded group name data built when a stock is deleted and sent with the update request.
     */
    private String customGroupNames = "";
    /**
     * Title shown in the action bar; setTitle and handler case 26 render it.
     */
    protected String groupTitle = "";
    /**
     * Set by loadSmartGroups when the preference store holds the smart group key.
     */
    private boolean isSmartEnabled = false;
    /**
     * True means the next market or MyStock reply rebuilds stockIds and baseItems from scratch;
     * false means it updates the baseline entries in place by code.
     */
    private boolean isFirstLoad = true;
    /**
     * Count labels of five group buttons, addressed in actionHandler by a 1-based group number
     * minus one.
     */
    private TextView[] groupButtons = new TextView[5];
    /**
     * onPause turns analytics off while this is false.
     */
    private boolean isInForeground = false;
    /**
     * Read from the CROSS_EXCHANGE_DEFAULT_SWITCH config. Together with isSpecialMarket it shows
     * the cross-exchange button and keeps the paging buttons off the market page.
     */
    private boolean crossExchangeDefault = false;
    /**
     * Set when the configured market type is "0501".
     */
    private boolean isSpecialMarket = false;
    /**
     * pushHandler drops every push until a load sets this, and group switches clear it.
     */
    protected boolean isDataLoaded = false;
    /**
     * Total and returned counts from the last market reply; totalPage is the ceiling of totalCount
     * divided by pageSize.
     */
    protected int totalCount = 0;
    protected int itemCount = 0;
    protected int totalPage = 0;
    /**
     * Rows per market page, parsed from the ListCount config value.
     */
    private int pageSize = 0;
    /**
     * Zero-based market page; the request start offset is pageIndex * pageSize.
     */
    private int pageIndex = 0;
    /**
     * Comma-terminated list of the market types subscribed so far; two markets X and Y give
     * "X,Y,". unsubscribeTelegram walks it when marketName is null.
     */
    private String marketTypeHistory = "";
    /**
     * In oversea mode the page subscribes and unsubscribes on server "e" and checks connection
     * "E", in place of the market's own server.
     */
    protected boolean isOverSea = false;
    private boolean isUSQuote = false;
    private boolean isCNQuote = false;
    private boolean isHKQuote = false;
    /**
     * Lets load case 23 ask the host for a cloud switch only once per instance.
     */
    private boolean isFirstSwitch = true;
    /**
     * Sent to the host by handler case 16. Any delayed item on a market page sets it, and custom
     * and MyStock loads clear it.
     */
    protected boolean isDelayed = false;
    /**
     * Result of the host's cloud sync for a group switch; when true the host handles the switch
     * and the custom query is skipped.
     */
    private boolean isCloudSwitch = false;
    /**
     * Zero-based smart page and the page count from the last smart reply; handler cases 88 and 89
     * keep the index within 0..smartPageCount-1.
     */
    private int smartPageIndex = 0;
    protected int smartPageCount = 1;

    /**
     * Opens the group menu from the title. The labels are rebuilt on each tap so renamed cloud
     * groups show current names, and the select listener tears down the old subscription before it
     * loads the chosen group.
     */
    protected View.OnClickListener titleClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // Label of the MyStock entry; a menu entry equal to it selects the MyStock list rather
            // than a stored group.
            final String backListTitle = TradeImpl.tradeInfo.getMessage("BACK_LIST_TITLE");
            menuLabels = buildMenuLabels();
            final String[] menuItems = buildGroupMenu(menuLabels);

            if (textProperties == null) {
                textProperties = CommonUtility.getMessageProperties(activity);
            }

            if (activity instanceof CloudSyncHost) {
                ((CloudSyncHost) activity).sync(null, ICloudSyncListener.ActionType.SyncButtonState, null);
            }

            // The dialog title comes from CUSTOMER_GROUP_MENU; subGroupNames and subGroupActions
            // let the dialog list and handle the sub-group entries.
            popupDialog = DialogHelper.createGroupMenu(activity,
                    textProperties.getProperty("CUSTOMER_GROUP_MENU", ""), menuItems, subGroupNames, true,
                    new GroupSelectListener() {

                // Returns false only for a sub-group heading, which leaves the dialog open; each
                // other path dismisses the dialog and returns true.
                @Override
                public boolean onSelect(int position) {

                    // Stops pushes for the old group's codes before any new load; pushCallback is
                    // added again after the new group's first successful reply.
                    if (isOverSea) {
                        PublishTelegram.getInstance().unsubscribe("e");
                    } else {
                        unsubscribeTelegram();
                    }

                    NetworkManager.getInstance().removePushListener(pushCallback);

                    // Replies still in flight for the old group carry serials that are no longer
                    // listed, so the custom callback ignores them.
                    pendingRequestIds.clear();

                    // Ends any extra-cloud market view; config goes back to the custom-list keys.
                    setExtraCloudMode(false);

                    // The MyStock entry re-runs the stored query instead of loading a stored
                    // group.
                    if (myStockQuery != null && myStockQuery.isEnabled() &&
                            menuItems[position].equals(backListTitle)) {
                        myStockQuery.reload();

                        if (popupDialog.isShowing()) {
                            popupDialog.dismiss();
                        }

                        // Type 3 lists also track a tab position; types 3 and 4 both mark the
                        // selected group.
                        if (listManager.getType() == 3) {
                            ((FinanceSelectableListView) listManager.getListView()).setTabPosition(position);
                            listManager.getListView().setSelectedGroup(position);
                        } else if (listManager.getType() == 4) {
                            listManager.getListView().setSelectedGroup(position);
                        }

                        // The menu can have one entry beyond groupIds. A position equal to
                        // groupIds.length is clamped to the last id: with 4 ids, position 4 uses
                        // index 3.
                        groupId = groupIds[position == groupIds.length ? position - 1 : position];
                        listManager.getListView().setGroup(groupId, groupIds);

                        soundItems.clear();

                        alertManager.setItems(null);

                        return true;
                    }

                    // Sub-group headings are handled by their own listener in subGroupActions;
                    // returning false keeps the dialog open.
                    if (subGroupMap != null && subGroupMap.get(menuItems[position]) != null) {
                        return false;
                    }

                    // Subclass hook; a true result means the entry was fully handled there.
                    if (handleMenuItem(menuItems[position])) {

                        if (popupDialog != null && popupDialog.isShowing()) {
                            popupDialog.dismiss();
                        }
                        return true;
                    }

                    // Clearing the query's codes makes hasMyStockQuery false, which the custom
                    // reply callback requires before it applies any result.
                    if (hasMyStockQuery()) {
                        myStockQuery.clear();
                    }

                    listManager.setMyStockList(false);
                    listManager.setCustomList(true);

                    // Pushes are ignored until the new group has loaded.
                    isDataLoaded = false;

                    groupId = groupIds[position];
                    listManager.getListView().setGroup(groupId, groupIds);

                    // Must be saved before resetGroupAndLoad, which reads the group id back from
                    // this preference key rather than from the groupId field.
                    PreferenceUtility.putString(activity,
                            "GID_" + CommonInfo.productId + "_" + CommonInfo.brokerId, groupId);

                    groupTitle = getGroupName(groupId);

                    // Layout style 3 finds action bar views by tag. Other styles find them by id
                    // and set the title through handler case 26.
                    if (CommonInfo.layoutStyle == 3) {
                        ((TextView) actionBarView.findViewWithTag("Text")).setText(groupTitle);
                        actionBarView.findViewWithTag("BtnRight").setVisibility(View.VISIBLE);
                    } else {
                        mainHandler.sendEmptyMessage(26);
                        actionBarView.findViewById(R.id.actionbar_edit).setVisibility(View.VISIBLE);
                        setupEditButton();
                    }

                    // Smart groups are read-only: the edit and mode buttons hide, and the page
                    // buttons show only when the last smart reply reported more than one page.
                    if (groupId.contains("smart")) {
                        if (smartPageCount > 1) {
                            if(editButton!=null){editButton.setVisibility(View.GONE);}
                            if(modeButton!=null){modeButton.setVisibility(View.GONE);}
                            if(smartNextButton!=null){smartNextButton.setVisibility(View.VISIBLE);}
                            if(smartPrevButton!=null){smartPrevButton.setVisibility(View.VISIBLE);}
                        } else {
                            if(editButton!=null){editButton.setVisibility(View.GONE);}
                            if(modeButton!=null){modeButton.setVisibility(View.GONE);}
                            if(smartNextButton!=null){smartNextButton.setVisibility(View.GONE);}
                            if(smartPrevButton!=null){smartPrevButton.setVisibility(View.GONE);}
                        }
                        updateSmartPagingButtons();
                    } else {
                        if(editButton!=null){editButton.setVisibility(View.VISIBLE);}
                        if(modeButton!=null){modeButton.setVisibility(View.VISIBLE);}
                        if(smartNextButton!=null){smartNextButton.setVisibility(View.GONE);}
                        if(smartPrevButton!=null){smartPrevButton.setVisibility(View.GONE);}
                    }

                    listManager.getListView().setLoaded(false);
                    // Load case 24 dismisses the dialog, resets the sort, and either lets the
                    // host's cloud sync take the switch or queries the group's stocks.
                    resetGroupAndLoad(24);
                    listManager.getListView().setSelectedGroup(position);

                    if (popupDialog != null && popupDialog.isShowing()) {
                        popupDialog.dismiss();
                    }

                    listManager.getListView().resetSort(null);

                    soundItems.clear();

                    alertManager.setItems(null);

                    // Seeds the alert copies from the baseline as it stands now. For a stored
                    // group that is the code-only items initStockItems just built. For a smart
                    // group it is empty, because resetGroupAndLoad cleared it and the page loads
                    // asynchronously.
                    if (baseItems != null) {
                        for (int j = 0; j < baseItems.size(); j++) {
                            STKItem stk = new STKItem();
                            STKItemUtility.copy(stk, baseItems.get(j));
                            soundItems.add(stk);
                        }
                    }
                    return true;
                }
            }, subGroupActions, isMainActivityFlow);

            // In the MainActivity flow the activity also receives the dialog, along with
            // defaultMarketType, before it is shown.
            if (isMainActivityFlow) {
                ((MainActivity) activity).showGroupMenuDialog(popupDialog, defaultMarketType);
            }

            popupDialog.show();
        }
    };

    protected boolean isExtraCloudGroup = false;
    protected HashMap<String, ArrayList<String>> subGroupNames = new HashMap<>();

    /**
     * Reply handler shared by market-page queries and the per-market MyStock queries. It updates
     * the baseline and the subscription, then posts handler case 0 to rebuild the visible rows.
     */
    protected TelegramCallback queryCallback = new TelegramCallback() {

        @Override
        public void onResponse(TelegramResponse response) {
            // Runs before the destroyed check, so the host is called even when this page is gone.
            host.reloadPage();

            if (destroyed) {
                return;
            }

            // Both status and code must be 0; any other reply shows the server message instead.
            if (response.status == 0 && response.code == 0) {

                ParseResult result = ParserTelegram.parse(ParserTelegram.ParserType.QUERY,
                        CommonUtility.bytesToString(response.content));

                totalCount = result.total;
                itemCount = result.count;
                // Ceiling division: 95 items with pageSize 20 give ceil(4.75) = 5 pages.
                totalPage = (int) Math.ceil((double) totalCount / pageSize);

                if (isSpecialGroup()) {
                    specialNameMap = new HashMap<>();
                    if (result != null) {
                        for (int i = 0; i < result.items.size(); i++) {
                            specialNameMap.put(result.items.get(i).code, (String) result.items.get(i).extra
                                    .get("I_A0"));
                        }
                    }
                }

                // An empty reply nulls fetchedItems, so case 0 shows an empty list.
                if (itemCount > 0) {

                    // The MyStock list asks once per market (requestStockData), each reply coming
                    // here. The other markets' rows stay: a reply's stocks replace their own rows,
                    // and stocks not listed yet are added and rebuild the baseline as a first fill.
                    if (listManager.isMyStockList() && stockIds != null && fetchedItems != null) {
                        ArrayList<STKItem> items = new ArrayList<>(fetchedItems);
                        for (STKItem item : result.items) {
                            // Worked case: with stockIds [A, B, C], a reply holding B and D
                            // replaces entry 1 with B and appends D, and D's arrival forces a
                            // baseline rebuild.
                            int index = Arrays.asList(stockIds).indexOf(item.code);
                            if (index == -1) {
                                items.add(item);
                                isFirstLoad = true;
                            } else {
                                items.set(index, item);
                            }
                        }
                        fetchedItems = items;
                    } else {
                        fetchedItems = result.items;
                    }

                    // Codes of the merged items, subscribed below so that pushes follow this
                    // reply.
                    String[] codes = new String[fetchedItems.size()];

                    positionBundle.clear();

                    Bundle indexBundle = new Bundle();
                    // Items whose market has a quote status of "0" get that market's no-connection
                    // message.
                    for (int i = 0; i < fetchedItems.size(); i++) {
                        STKItem item = fetchedItems.get(i);
                        if (MarketType.isUS(item.market) && CommonInfo.usQuoteStatus.equals("0")) {
                            item.errorMessage = CommonUtility.getMessageProperties(activity).getProperty("NO_CONNECT_US");
                        } else if (MarketType.isHK(item.market) && CommonInfo.hkQuoteStatus.equals("0")) {
                            item.errorMessage = CommonUtility.getMessageProperties(activity).getProperty("NO_CONNECT_HK");
                        } else if (MarketType.isCN(item.market) && CommonInfo.cnQuoteStatus.equals("0")) {
                            item.errorMessage = CommonUtility.getMessageProperties(activity).getProperty("NO_CONNECT_CN");
                        }
                    }

                    for (int i = 0; i < fetchedItems.size(); i++) {
                        STKItem item = fetchedItems.get(i);
                        if (MarketType.isUS(item.market) && CommonInfo.usQuoteStatus.equals("0")) {
                            item.errorMessage = CommonUtility.getMessageProperties(activity).getProperty("NO_CONNECT_US");
                        } else if (MarketType.isHK(item.market) && CommonInfo.hkQuoteStatus.equals("0")) {
                            item.errorMessage = CommonUtility.getMessageProperties(activity).getProperty("NO_CONNECT_HK");
                        } else if (MarketType.isCN(item.market) && CommonInfo.cnQuoteStatus.equals("0")) {
                            item.errorMessage = CommonUtility.getMessageProperties(activity).getProperty("NO_CONNECT_CN");
                        }
                    }

                    for (int i = 0; i < fetchedItems.size(); i++) {
                        STKItem item = fetchedItems.get(i);
                        if (MarketType.isUS(item.market) && CommonInfo.usQuoteStatus.equals("0")) {
                            item.errorMessage = CommonUtility.getMessageProperties(activity).getProperty("NO_CONNECT_US");
                        } else if (MarketType.isHK(item.market) && CommonInfo.hkQuoteStatus.equals("0")) {
                            item.errorMessage = CommonUtility.getMessageProperties(activity).getProperty("NO_CONNECT_HK");
                        } else if (MarketType.isCN(item.market) && CommonInfo.cnQuoteStatus.equals("0")) {
                            item.errorMessage = CommonUtility.getMessageProperties(activity).getProperty("NO_CONNECT_CN");
                        }
                    }

                    // On a later reply, each baseline code is mapped to its index so that matching
                    // items update baseItems in place.
                    if (!isFirstLoad && stockIds != null) {
                        for (int i = 0; i < stockIds.length; i++) {
                            indexBundle.putInt(stockIds[i], i);
                        }
                    } else {
                        // On the first reply, or when stockIds was cleared, the baseline is
                        // rebuilt in this reply's order.
                        stockIds = new String[fetchedItems.size()];
                        listManager.getListView().setStockIds(stockIds);
                        baseItems = new ArrayList<>();
                        isFirstLoad = true;
                    }

                    boolean isCustomList = listManager.isCustomList();
                    for (int i = 0; i < fetchedItems.size(); i++) {
                        STKItem stkItem = new STKItem();
                        STKItemUtility.merge(stkItem, fetchedItems.get(i), Boolean.TRUE);

                        // Only market pages track delay: any delayed item sets isDelayed, and
                        // custom and MyStock loads clear it.
                        if (!isCustomList && !listManager.isMyStockList()) {
                            if (CommonInfo.isDelayItem(stkItem)) {
                                isDelayed = true;
                            }
                        } else {
                            isDelayed = false;
                        }

                        codes[i] = stkItem.code;
                        positionBundle.putInt(codes[i], i);

                        // On a later reply, codes missing from the baseline are not added to it;
                        // they only get a row position.
                        if (isFirstLoad) {
                            stockIds[i] = stkItem.code;
                            baseItems.add(stkItem);
                        } else {
                            int index = indexBundle.getInt(stkItem.code, -1);
                            if (index != -1) {
                                STKItemUtility.update(baseItems.get(index), stkItem);
                            }
                        }
                    }

                    // Handler case 16 passes isDelayed on to the host.
                    mainHandler.sendEmptyMessage(16);

                    // Following replies update the baseline in place, unless a MyStock reply
                    // brings codes that are not listed yet.
                    isFirstLoad = false;

                    // Added only once, so each push is handled a single time.
                    if (!NetworkManager.getInstance().hasPushListener(pushCallback)) {
                        NetworkManager.getInstance().addPushListener(pushCallback);
                    }

                    PublishTelegram telegram = PublishTelegram.getInstance();
                    if (isOverSea) {
                        telegram.subscribeItems("e", codes);
                    } else {
                        telegram.subscribeItems(telegram.getServerName(marketType, false), codes);
                    }

                    // Recorded so that unsubscribeTelegram can reach this market when marketName
                    // is null.
                    if (!marketTypeHistory.contains(marketType)) {
                        marketTypeHistory += marketType + ",";
                    }

                    isDataLoaded = true;

                } else {
                    fetchedItems = null;
                }

                // Posted on both branches, so an empty reply still clears the visible rows.
                mainHandler.sendEmptyMessage(0);
            } else {
                ToastUtility.show(activity, response.message);
                host.reloadPage();
            }
        }

        // A timeout leaves the list as it was and only shows a toast.
        @Override
        public void onTimeout() {
            host.reloadPage();

            if (destroyed) {
                return;
            }

            ToastUtility.show(activity, textProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
        }
    };

    /**
     * Receives push traffic once it is registered after a successful load. Item pushes are
     * forwarded to pushHandler, and acks can refresh the alert markers.
     */
    protected PushListener pushCallback = new PushListener() {

        // The ack content is split on ';' and its second part on "@@". Field 6 is looked up as a
        // code, and only a code that is on screen triggers handler case 4, and only when sound is
        // on. Short or malformed content is caught and printed.
        @Override
        public void onAck(String command, String content) {
            host.showPushAck(activity, content);

            try {
                String[] contents = content.split(";")[1].split("@@");

                if (listManager.isSoundEnabled()) {
                    if (positionBundle != null && positionBundle.containsKey(contents[6])) {
                        mainHandler.sendEmptyMessage(4);
                    }
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }

        // Only the first parsed item is used. Pushes for codes without a row are dropped, and the
        // row index travels to pushHandler in Message.what.
        @Override
        public void onPushReceived(String command, String status, byte[] data) {

            STKItem stkItem = ParserTelegram.parse(ParserTelegram.ParserType.PUSH,
                    CommonUtility.bytesToString(data)).items.get(0);

            if (positionBundle.containsKey(stkItem.code)) {
                Message m = new Message();
                m.what = positionBundle.getInt(stkItem.code);
                m.obj = stkItem;
                pushHandler.sendMessage(m);
            }
        }
    };

    /**
     * Main-thread dispatcher for list and button work. It returns false after every case and does
     * nothing once the page is destroyed.
     */
    protected Handler mainHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (destroyed) {
                return false;
            }

            switch (msg.what) {
                // Rebuilds the visible rows as new STKItem objects merged from fetchedItems,
                // separate from the reply's own objects.
                case 0:
                    if (stockItems != null) {
                        stockItems.clear();
                    } else {
                        stockItems = new ArrayList<>();
                    }
                    if (fetchedItems != null) {
                        for (int i = 0; i < fetchedItems.size(); i++) {
                            STKItem stkItem = new STKItem();
                            STKItemUtility.merge(stkItem, fetchedItems.get(i), Boolean.TRUE);
                            stockItems.add(stkItem);
                        }
                    }

                    // Filled only when the bundle is missing, by matching each stock code to its
                    // reply item; codes without a reply item stay absent.
                    if (customItemBundle == null && stockCodes != null && fetchedItems != null) {
                        customItemBundle = new Bundle();
                        for (int i = 0; i < stockCodes.length; i++) {
                            for (STKItem item : fetchedItems) {
                                if (stockCodes[i].equals(item.code)) {
                                    customItemBundle.putParcelable(stockCodes[i], item);
                                    break;
                                }
                            }
                        }
                    }
                    listManager.getListView().setItems(stockItems);
                    listManager.getListView().refresh();
                    listManager.getListView().onItemsLoaded(stockItems);
                    listManager.getListView().notifyDataChanged(false);
                    // Shows or hides the page buttons from totalCount and pageSize.
                    updatePaging();
                    break;

                case 4:
                    listManager.getListView().setPushData(AppInfo.dataBundle.getBundle("PUSH_DATA"));
                    listManager.getListView().notifyDataChanged(false);
                    break;

                // Removes alert arg2 from the alert list of stockCodes[arg1] and republishes the
                // push data; index errors are swallowed.
                case 5: {
                    Bundle pushData = AppInfo.dataBundle.getBundle("PUSH_DATA");
                    if (pushData != null) {
                        try {
                            ArrayList<Bundle> alerts = pushData.getParcelableArrayList(stockCodes[msg.arg1]);
                            if (alerts != null) {
                                alerts.remove(msg.arg2);
                                pushData.putSerializable(stockCodes[msg.arg1], alerts);
                                AppInfo.dataBundle.putBundle("PUSH_DATA", pushData);
                                listManager.getListView().setPushData(AppInfo.dataBundle.getBundle("PUSH_DATA"));
                                listManager.getListView().notifyDataChanged(false);
                            }
                        } catch (Exception e) {}
                    }
                    break;
                }

                case 6:
                    listManager.getListView().notifyDataChanged(true);
                    break;

                // Collapses the bottom bar completely: hidden, with zero height and no bottom
                // margin.
                case 8: {
                    bottomBar.setVisibility(View.GONE);
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) bottomBar.getLayoutParams();
                    layoutParams.height = 0;
                    layoutParams.bottomMargin = 0;
                    break;
                }

                // Reloads the list from stockItems, then sets the action bar buttons by group
                // kind. Smart groups behave as in the title menu, extra-cloud groups keep the edit
                // button's space but hide it, and other groups show edit and mode and call
                // onGroupButtonsShown.
                case 10:
                    if (listManager != null) {
                        listManager.getListView().clear();
                        listManager.getListView().setItems(stockItems);
                        listManager.getListView().refresh();
                    }

                    if (groupId != null) {
                        if (groupId.contains("smart")) {
                            if (smartPageCount > 1) {
                                if(editButton!=null){editButton.setVisibility(View.GONE);}
                                if(modeButton!=null){modeButton.setVisibility(View.GONE);}
                                if(smartNextButton!=null){smartNextButton.setVisibility(View.VISIBLE);}
                                if(smartPrevButton!=null){smartPrevButton.setVisibility(View.VISIBLE);}
                            } else {
                                if(editButton!=null){editButton.setVisibility(View.GONE);}
                                if(modeButton!=null){modeButton.setVisibility(View.GONE);}
                                if(smartNextButton!=null){smartNextButton.setVisibility(View.GONE);}
                                if(smartPrevButton!=null){smartPrevButton.setVisibility(View.GONE);}
                            }
                            updateSmartPagingButtons();
                        } else if (hasExtraCloudGroup()) {
                            if(editButton!=null){editButton.setVisibility(View.INVISIBLE);}
                            if(modeButton!=null){modeButton.setVisibility(View.VISIBLE);}
                            if(smartNextButton!=null){smartNextButton.setVisibility(View.GONE);}
                            if(smartPrevButton!=null){smartPrevButton.setVisibility(View.GONE);}
                        } else {
                            if(editButton!=null){editButton.setVisibility(View.VISIBLE);}
                            if(modeButton!=null){modeButton.setVisibility(View.VISIBLE);}
                            if(smartNextButton!=null){smartNextButton.setVisibility(View.GONE);}
                            if(smartPrevButton!=null){smartPrevButton.setVisibility(View.GONE);}
                            onGroupButtonsShown();
                        }
                    }
                    break;

                // Delayed custom query, posted by requestStockData and onDataLoaded; it passes
                // true so that case 6 follows 500 ms later.
                case 11:
                    Logger.log("HANDLER_QUERY_CUSTOM_STOCK_DELAY");
                    queryCustomStocks(true);
                    break;

                // Like case 5, but it reads the alert's SN and TYPE before removing it and opens
                // PersonalMessageDetail with them.
                case 13: {
                    Bundle pushData = AppInfo.dataBundle.getBundle("PUSH_DATA");
                    if (pushData != null) {
                        ArrayList<Bundle> alerts = pushData.getParcelableArrayList(stockCodes[msg.arg1]);
                        if (alerts != null) {
                            String sn = alerts.get(msg.arg2).getString("SN");
                            String type = alerts.get(msg.arg2).getString("TYPE");
                            alerts.remove(msg.arg2);
                            pushData.putSerializable(stockCodes[msg.arg1], alerts);
                            AppInfo.dataBundle.putBundle("PUSH_DATA", pushData);
                            Bundle detail = new Bundle();
                            detail.putString("Act", type);
                            detail.putString("Sn", sn);
                            startFunction("PersonalMessageDetail", detail);
                        }
                    }
                    break;
                }

                case 14:
                    if (listManager != null) {
                        listManager.getListView().notifyDataChanged(false);
                    }
                    break;

                // Reloads the current group through load case 22; actionHandler posts this after a
                // stock is deleted.
                case 15:
                    resetGroupAndLoad(22);
                    break;

                case 16:
                    host.setDelayed(isDelayed);
                    break;

                case 18:
                    host.reloadPage();
                    Toast.makeText(activity, msg.obj != null ? msg.obj.toString() : "",
                            Toast.LENGTH_SHORT).show();
                    break;

                case 19:
                    host.reloadPage();
                    DialogHelper.createAlertDialog(activity, android.R.drawable.ic_dialog_alert,
                            textProperties.getProperty("MSG_NOTIFICATION", ""),
                            textProperties.getProperty("ADD_CUSTOM_NO_MATCH_DATA", ""),
                            textProperties.getProperty("CLOSE", "\u95dc\u9589"),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }, false).show();
                    break;

                // After the timeout dialog, every queued message is dropped, including pending
                // refreshes.
                case 20:
                    host.reloadPage();
                    DialogHelper.createMessageDialog(activity, textProperties.getProperty
                                    ("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"),
                            null).show();
                    mainHandler.removeCallbacksAndMessages(null);
                    break;

                // Shows the sorted rows from action 7; a null obj keeps the current stockItems.
                case 21:
                    if (listManager != null) {
                        Object obj = msg.obj;
                        if (obj != null) {
                            stockItems = (ArrayList<STKItem>) obj;
                        }
                        listManager.getListView().clear();
                        listManager.getListView().setItems(stockItems);
                        listManager.getListView().notifyDataChanged(false);
                    }
                    break;

                // Queries the quotes of the codes just loaded, with no delayed refresh, and
                // updates the smart page buttons.
                case 25:
                    Logger.log("HANDLER_QUERY_STOCK_AFTER_SCROLL");
                    queryCustomStocks(false);
                    updateSmartPagingButtons();
                    break;

                case 26:
                    setTitle(groupTitle);
                    break;

                // Drops duplicates still in the queue, so a burst of network events leads to a
                // single request.
                case 27:
                    mainHandler.removeMessages(27);
                    requestStockData();
                    break;

                // Requests the smart page at smartPageIndex for the current group.
                case 87:
                    querySmartGroupPage(groupId);
                    break;

                // Next smart page, within bounds: with 3 pages, index 1 moves to 2, and at index 2
                // nothing happens. Clearing positionBundle lets the reply fill the positions for
                // the new page.
                case 88:
                    if (smartPageIndex + 1 < smartPageCount) {
                        smartPageIndex++;
                        positionBundle.clear();
                        mainHandler.sendEmptyMessage(87);
                    }
                    break;

                // Previous smart page; the test is the same as smartPageIndex > 0.
                case 89:
                    if (smartPageIndex + 1 > 1) {
                        smartPageIndex--;
                        positionBundle.clear();
                        mainHandler.sendEmptyMessage(87);
                    }
                    break;

                default:
                    break;
            }

            return false;
        }
    });

    /**
     * Applies one push to row msg.what on the main thread. It returns true in every case and drops
     * pushes until a load has set isDataLoaded.
     */
    private Handler pushHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            if (!isDataLoaded) {
                return true;
            }

            int index = msg.what;
            STKItem stkItem = (STKItem) msg.obj;
            try {
                // Estimate handling runs only with sound on, the estimate option set and the row
                // inside stockCodes. A changed price highlights the row and is reported to
                // alertManager.
                if (listManager.isSoundEnabled()) {
                    boolean priceChanged = false;

                    if (CommonInfo.showEstimate) {
                        if (index < stockCodes.length && EstimateHelper.isEstimate(activity, groupId,
                                stockItems.get(index).code)) {
                            String price = stkItem.price;

                            if (CommonUtility.isEstimateItem(activity, stockItems.get(index))) {
                                Bundle extra = stkItem.extra;

                                // When the push lacks the "I_E3" extra, the displayed price is
                                // derived from the row's stored extra and the pushed price.
                                if (extra == null || !extra.containsKey("I_E3")) {
                                    price = STKItemUtility.getEstimateValue(stockItems.get(index).extra, stkItem.price);
                                }
                            }

                            if (!price.equals(stockItems.get(index).price)) {
                                stockItems.get(index).highlight = true;
                                stockItems.get(index).price = price;
                                priceChanged = true;
                            }
                        }
                    }

                    // The alert adapter gets its own copy of the row with the push merged in, so
                    // its state stays separate from the list's row.
                    STKItem item = new STKItem();
                    STKItem marketItem = new STKItem();

                    STKItemUtility.copy(item, stkItem);
                    STKItemUtility.copy(marketItem, stockItems.get(index));

                    STKItemUtility.update(marketItem, item);

                    if (priceChanged) {
                        alertManager.updateItem(index, marketItem);
                    }
                }

                // Every baseline entry whose stockIds code matches is merged, so duplicate codes
                // all follow the push.
                if (stockIds != null) {
                    for (int j = 0; j < stockIds.length; j++) {
                        if (stockIds[j].equals(stkItem.code)) {
                            STKItemUtility.merge(baseItems.get(j), stkItem, Boolean.TRUE);
                        }
                    }
                }

                // Any failure, such as a row index that is gone after the list changed, is logged
                // and the push is skipped.
                listManager.getListView().updateItem(index, stkItem, true);
            } catch (Exception e) {
                Log.e("Drateto", "Exception on handle push data!", e);
            }
            return true;
        }
    });

    /**
     * Applies one market's custom query reply. It updates each row found through positionBundle,
     * the matching baseline entry and the list. It is posted from the query callback, or with
     * placeholder items for markets that are not connected.
     */
    private Handler queryResultHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {

            Logger.log("==handlerQueryData(" + msg.what + ")==");
            ParseResult result = (ParseResult) msg.obj;

            // Code to baseline index, rebuilt for each reply because sorting can change the row
            // order but not the baseline's.
            Bundle tmpBundle = new Bundle();
            if (stockIds != null) {
                for (int i = 0; i < stockIds.length; i++) {
                    tmpBundle.putInt(stockIds[i], i);
                }
            }

            for (STKItem item : result.items) {
                // positionBundle was filled by initStockItems from the same stockCodes the query
                // was built from, so each reply code is expected to be present.
                int position = positionBundle.getInt(item.code);

                listManager.getListView().updateItem(position, item, false);
                STKItemUtility.update(stockItems.get(position), item);
                int position2 = tmpBundle.getInt(item.code, -1);
                if (position2 != -1) {
                    STKItemUtility.update(baseItems.get(position2), item);
                }
            }

            // A custom reply clears the host's delayed flag.
            isDelayed = false;

            mainHandler.sendEmptyMessage(16);

            updatePaging();

            listManager.getListView().onQueryFinished();

            listManager.getListView().onItemsLoaded(result.items);

            return true;
        }
    });

    /**
     * Runs group edit results. What 101 saves an added stock and updates its group button; what
     * 102 reloads a custom list after a deletion. Both end with host.reloadPage.
     */
    private Handler actionHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);

            String[] message = (String[]) msg.obj;
            int what = msg.what;
            if (what == 101) {
                // obj holds [stock name, full group name, target group number]; GSN in the data
                // bundle is the short group id.
                String simpleGid = msg.getData().getString("GSN");
                String fullName = message[1];
                String addTo = message[2];

                CustomListUtility.saveGroup(activity, msg.getData().getString("GSN"), message[1], null);
                CustomGroupHelper.saveGroupName(activity, simpleGid, fullName);

                // The target number is 1-based: addTo "2" updates groupButtons[1] with that
                // group's new count.
                groupButtons[Integer.valueOf(addTo).intValue() - 1].setText(String.valueOf(CustomListUtility
                        .getCount(addTo)));

                Toast.makeText(activity,
                        String.format(textProperties.getProperty("ADD_PRODUCT_TO_GROUP_COMPLETE"),
                                message[0], CustomGroupUtility.getGroupName(activity, message[2])),
                        Toast.LENGTH_SHORT)
                        .show();

                // When the count reaches the letter or number constant from getAlertIconId, the
                // button's frame switches to the alarm background.
                int commodityAlterIcon = getAlertIconId();

                if (CustomListUtility.getCount(addTo) == commodityAlterIcon) {
                    ((FrameLayout) groupButtons[Integer.valueOf(addTo).intValue() - 1]
                            .getParent())
                            .setBackgroundResource(R.drawable.phone_alarm_d);
                }

                // With cloud sync on, the cached stock names are dropped and the group's names are
                // refreshed.
                if (true == CommonInfo.cloudSync) {
                    PreferenceUtility.remove(activity,
                            "LIST_STK_NAME_" + CommonInfo.productId + "_" + CommonInfo.brokerId);
                    CustomGroupUtility.updateGroupNames(activity, addTo);
                }

                if (activity instanceof CloudSyncHost) {
                    ((CloudSyncHost) activity)
                            .sync(addTo, ICloudSyncListener.ActionType.Edit, new ICloudSyncListener() {});
                }
            } else if (what == 102 && listManager.isCustomList()) {
                // Resetting every market to "NO" makes the first replies of the reload re-seed
                // soundItems; case 15 then reloads the group.
                if (stockQueryStatus != null) {
                    for (int i = 0; i < stockQueryStatus.length; i++) {
                        stockQueryStatus[i][2] = "NO";
                    }
                }
                mainHandler.sendEmptyMessage(15);
            }
            host.reloadPage();
        }
    };

    /**
     * Dispatches list view events by action number: 1 requests data when connected, 2 opens stock
     * details, 3 shows the long-click menu, 4 opens an alert message, 5 removes an alert, 6
     * switches group, 7 re-sorts, and 8 re-requests.
     */
    FinanceEventListener financeEventListener = new FinanceEventListener() {

        @Override
        public void onEvent(int action, Bundle data, final Object obj) {

            // Requests data only when the page's server is connected; otherwise handler case 27,
            // posted from notifyNetworkStatusChanged, covers the request.
            if (action == 1) {
                Logger.log("FinanceEventImpl.ACTION_LAYOUT_COMPLETE");
                if (marketType != null) {
                    if (isOverSea && NetworkManager.getInstance().isConnected("E")) {
                        mainHandler.sendEmptyMessage(27);
                    } else if (NetworkManager.getInstance().isConnected(PublishTelegram.getInstance()
                            .getServerName(marketType, true))) {
                        mainHandler.sendEmptyMessage(27);
                    }
                }
            } else if (action == 2) {

                // Opens StockDetail through host.restoreState with the full item list and the
                // tapped position; rows carrying an errorMessage are not opened.
                int position = data.getInt("ItemPosition");

                Bundle outState = new Bundle();
                outState.putString("FunctionType", "EventManager");
                outState.putString("FunctionEvent", "StockDetail");

                Bundle itemConfig = new Bundle();

                if (CommonInfo.layoutStyle == 0) {
                    // Layout 0 on a MyStock-backed custom page builds the list from
                    // customItemBundle, in stockCodes order.
                    if (config.getBoolean("Custom", false) && hasMyStockQuery()) {

                        ArrayList<STKItem> items = new ArrayList<>();

                        for (String code : stockCodes) {
                            items.add((STKItem) customItemBundle.getParcelable(code));
                        }

                        itemConfig.putParcelableArrayList("ItemSet", items);

                        if (items.get(position).errorMessage != null) {
                            return;
                        }

                        itemConfig.putBoolean("Custom", true);
                    } else {
                        if (stockItems.get(position).errorMessage != null) {
                            return;
                        }

                        itemConfig.putParcelableArrayList("ItemSet", stockItems);
                    }
                } else {
                    if (stockItems.get(position).errorMessage != null) {
                        return;
                    }

                    itemConfig.putParcelableArrayList("ItemSet", stockItems);
                }

                itemConfig.putInt("ItemPosition", position);

                outState.putBundle("Config", itemConfig);

                host.restoreState(outState);
            } else if (action == 5) {
                // Removes one alert of the row's code from the shared push data and refreshes; a
                // missing or empty list is left alone.
                int position = data.getInt("ItemPosition");
                int alertPosition = data.getInt("AlertPosition");
                Bundle pushData = AppInfo.dataBundle.getBundle("PUSH_DATA");
                if (pushData != null) {
                    ArrayList<Bundle> alerts = pushData.getParcelableArrayList(stockCodes[position]);
                    if (alerts != null && !alerts.isEmpty()) {
                        alerts.remove(alertPosition);
                        pushData.putSerializable(stockCodes[position], alerts);
                        AppInfo.dataBundle.putBundle("PUSH_DATA", pushData);
                        listManager.getListView().notifyDataChanged(false);
                    }
                }
            } else if (action == 4) {
                // Opens the alert's message detail after removing it, as handler case 13 does.
                int position = data.getInt("ItemPosition");
                int alertPosition = data.getInt("AlertPosition");
                Bundle pushData = AppInfo.dataBundle.getBundle("PUSH_DATA");
                if (pushData != null) {
                    ArrayList<Bundle> alerts = pushData.getParcelableArrayList(stockCodes[position]);
                    if (alerts != null) {
                        String sn = alerts.get(alertPosition).getString("SN");
                        String type = alerts.get(alertPosition).getString("TYPE");
                        alerts.remove(alertPosition);
                        pushData.putSerializable(stockCodes[position], alerts);
                        AppInfo.dataBundle.putBundle("PUSH_DATA", pushData);
                        Bundle detail = new Bundle();
                        detail.putString("Act", type);
                        detail.putString("Sn", sn);
                        startFunction("PersonalMessageDetail", detail);
                    }
                }
            } else if (action == 3) {

                // The long-click menu is disabled when ENABLE_LONGCLICK_SUBMENU is set to "N".
                if (configProperties.getProperty("ENABLE_LONGCLICK_SUBMENU", "").equals("N")) {
                    return;
                }

                final int position = data.getInt("ItemPosition");
                final STKItem item = stockItems.get(position);

                // Flags in config tell the menu helper what kind of row this is: smart group,
                // MyStock list, delayed item, other group.
                if (groupId != null && groupId.contains("smart")) {
                    config.putBoolean("isSmart", true);
                } else {
                    config.putBoolean("isSmart", false);
                }

                if (listManager.isMyStockList()) {
                    // isStock needs an enabled MyStock query and the title still showing the
                    // MyStock label.
                    if (myStockQuery != null && myStockQuery.isEnabled() && ((TextView) actionBarView
                            .findViewById(R.id.actionbar_title)).getText()
                            .equals(TradeImpl.tradeInfo.getMessage("BACK_LIST_TITLE"))) {
                        config.putBoolean("isStock", true);
                    } else {
                        config.putBoolean("isStock", false);
                    }
                } else {
                    config.putBoolean("isStock", false);
                }

                boolean isDelay = CommonInfo.isDelayItem(stockItems.get(position));
                config.putBoolean("isDelay", isDelay);

                config.putBoolean("isOtherGroup", isOtherGroup());

                StockMenuHelper.showLongClickMenu(activity, item, host, config);

                StockMenuHelper.setMenuListener(new MenuSelectListener() {

                    @Override
                    public void onSelect(String cmd, int id) {
                        // Deletion rebuilds the group's code list without the item: codes A, B, C
                        // minus B give "A,C,". The list is then sent to the server, and
                        // GroupEditCallback saves it locally only on success.
                        if (cmd.equals("CUSTOM_DELETE")) {
                            String[] codes = CustomListUtility.getStockCodes(activity, groupId);
                            if (codes == null) {
                                return;
                            }
                            StringBuilder sb = new StringBuilder("");
                            for (String code : codes) {
                                if (!code.equals(item.code)) {
                                    sb.append(code);
                                    sb.append(",");
                                }
                            }

                            String group = CustomListUtility.buildGroupData(activity, groupId, sb.toString());
                            host.updateUi();

                            String groupKey = CustomGroupHelper.getGroupKey(NetworkManager.getInstance().loginId);
                            StringBuilder key = new StringBuilder();

                            // With cloud groups the key is each group order entry followed by '@';
                            // otherwise it is empty.
                            if (CustomListUtility.isCloudGroupEnabled(activity)) {
                                groupConfigEntries = CustomListUtility.getCustomData(activity).getGroupOrder(false)
                                        .split("@");
                                for (String entry : groupConfigEntries) {
                                    key.append(entry);
                                    key.append("@");
                                }
                            } else {
                                key.append("");
                            }

                            // Name editing is allowed only when the IsOpenEditGroupName resource
                            // is true and business blocking is off.
                            customGroupNames = CustomGroupHelper.buildGroupNames(activity.getResources()
                                    .getBoolean(R.bool.IsOpenEditGroupName) & !CommonInfo.isBlockBusiness,
                                    group, key.toString());

                            // An alias from the trade helper replaces both the names string and
                            // the local group data.
                            String alias = TradeImpl.helper.getGroupAlias(customGroupNames);
                            if (alias != null) {
                                customGroupNames = alias;
                                group = alias;
                            }
                            // An empty group string is reported, with version info and the raw
                            // custom data, before the request is sent.
                            if (group != null && group.equals("")) {
                                CrashReporter.report(new Exception("Custom Empty : FinanceListManagerV2"),
                                        CustomGroupUtility.getVersionInfo() + ","
                                        + CustomListUtility.getCustomData(activity).rawData);
                            }
                            PublishTelegram pst = PublishTelegram.getInstance();

                            pst.send("S", RequestBuilder.getInstance().updateCustomGroup(activity,
                                    CommonInfo.productId, groupKey, customGroupNames,
                                    CustomListUtility.getGroupCodes(activity, groupId, item.code)),
                                    new GroupEditCallback(groupKey, group, item));
                        } else if (cmd.equals("UPDATE_DELAY_ITEM")) {
                            // Resets the delay markers, then requests fresh data.
                            if (listManager != null) {
                                listManager.getListView().resetDelay();
                            }
                            requestStockData();
                        } else {
                            // Other commands go to CustomGroupHelper with the row position, its
                            // item and the tapped image view.
                            CustomGroupHelper.handleMenuCommand(activity, groupId, cmd, position, config,
                                    stockCodes, customItemBundle, stockItems, host, item, (ImageView) obj);
                        }
                    }
                });
            } else if (action == 6) {
                // Group page change. It does the same teardown as the title menu, then either the
                // MyStock query reloads or the group at this page loads with case 24.
                int page = data.getInt("PagePosition");
                Logger.log("FinanceEventImpl.ACTION_GROUP_CHANGE == Gid=" + page);
                String backListTitle = TradeImpl.tradeInfo.getMessage("BACK_LIST_TITLE");
                String[] labels = groupLabels;

                if (isOverSea) {
                    PublishTelegram.getInstance().unsubscribe("e");
                } else {
                    unsubscribeTelegram();
                }

                NetworkManager.getInstance().removePushListener(pushCallback);

                // The MyStock page is recognised by its label, not by its id.
                boolean isMyStock = labels[page].equals(backListTitle);
                listManager.setMyStockList(isMyStock);
                listManager.setCustomList(!isMyStock);
                config.putBoolean("Custom", !isMyStock);

                if (myStockQuery != null && myStockQuery.isEnabled() && labels[page].equals(backListTitle)) {
                    ((TextView) actionBarView.findViewById(R.id.actionbar_title)).setText(backListTitle);
                    UICalculator.setAutoText((TextView) actionBarView.findViewById(R.id.actionbar_title),
                            backListTitle, (int) UICalculator.getWidth(activity) / 3,
                            UICalculator.dpToPx(activity, 15));
                    myStockQuery.reload();
                    // MyStock shows a refresh button in place of edit.
                    setupRefreshButton();
                } else {
                    setupEditButton();

                    if (hasMyStockQuery()) {
                        myStockQuery.clear();
                    }

                    isDataLoaded = false;

                    groupId = groupIds[page];
                    listManager.getListView().setGroup(groupId, groupIds);

                    // Saved before resetGroupAndLoad below, which reads the id back from this key.
                    PreferenceUtility.putString(activity,
                            "GID_" + CommonInfo.productId + "_" + CommonInfo.brokerId, groupId);

                    CustomGroupUtility.getGroupIds(activity, EnumSet.CustomListType.ALL).size();

                    // Title lookup with cloud groups. A "name<gid>:" entry gives the URL-decoded
                    // text after its first ':', so "name3:My%20List" gives "My List". A "<gid>:"
                    // entry gives groupLabels[i]. Otherwise a name in groupNames ends the search,
                    // so later entries are only scanned for ids that groupNames lacks.
                    if (CustomListUtility.isCloudGroupEnabled(activity)) {
                        for (int i = 0; i < groupIds.length; i++) {
                            if (groupConfigEntries[i].indexOf("name" + groupId + ":") != -1) {
                                int nameStartIndex = groupConfigEntries[i].indexOf(":");
                                groupTitle = groupNames.getString(groupId);
                                try {
                                    groupTitle = URLDecoder.decode(groupConfigEntries[i].substring(
                                            nameStartIndex + 1, groupConfigEntries[i].length()), "UTF-8");
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                            }

                            if (groupConfigEntries[i].indexOf(groupId + ":") != -1) {
                                groupTitle = groupLabels[i];
                                break;
                            }

                            if (groupNames.getString(groupId) != null) {
                                groupTitle = groupNames.getString(groupId);
                                break;
                            }
                        }
                    } else {
                        groupTitle = groupNames.getString(groupId);
                    }

                    if (CommonInfo.layoutStyle == 3) {
                        ((TextView) actionBarView.findViewWithTag("Text")).setText(groupTitle);
                        mainHandler.sendEmptyMessage(26);
                        actionBarView.findViewWithTag("BtnRight").setVisibility(View.VISIBLE);
                    } else {
                        ((TextView) actionBarView.findViewById(R.id.actionbar_title)).setText(groupTitle);
                        mainHandler.sendEmptyMessage(26);
                        // In styles other than 3, smart groups hide the edit and mode buttons.
                        if (groupId.contains("smart")) {
                            actionBarView.findViewById(R.id.actionbar_edit).setVisibility(View.GONE);
                            if (modeButton != null) {
                                modeButton.setVisibility(View.GONE);
                            }
                        } else {
                            actionBarView.findViewById(R.id.actionbar_edit).setVisibility(View.VISIBLE);
                            if (modeButton != null) {
                                modeButton.setVisibility(View.VISIBLE);
                            }
                        }
                    }

                    listManager.getListView().setLoaded(false);
                    resetGroupAndLoad(24);
                    listManager.getListView().resetSort(null);

                    // The alert copies are re-seeded from the baseline, as in the title menu.
                    soundItems.clear();

                    alertManager.setItems(null);

                    if (baseItems != null) {
                        for (int i = 0; i < baseItems.size(); i++) {
                            STKItem stk = new STKItem();
                            STKItemUtility.copy(stk, baseItems.get(i));
                            soundItems.add(stk);
                        }
                    }
                }
            } else if (action == 7) {
                // Sorting needs a baseline; without one, the sort indicator is reset instead.
                if (baseItems == null) {
                    listManager.getListView().resetSort(null);
                } else {
                    // Re-sorts from baseItems, then case 21 shows obj as the new rows. Custom and
                    // MyStock lists also re-query their quotes for the new order.
                    updatePositionList(data.getInt("TitleTapCount"), data.getString("TitleSortTag"));

                    if (!listManager.isCustomList() && !listManager.isMyStockList()) {
                        Message msg = mainHandler.obtainMessage();
                        msg.obj = obj;
                        msg.what = 21;
                        mainHandler.sendMessage(msg);
                    } else {
                        Message msg = mainHandler.obtainMessage();
                        msg.obj = obj;
                        msg.what = 21;
                        mainHandler.sendMessage(msg);
                        queryCustomStocks(true);
                    }
                }
            } else if (action == 8) {
                requestStockData();
            }
        }
    };

    /**
     * Letter-only group ids such as "AB" use AppInfo.alertIconLetter; others, such as "3", use
     * alertIconNumber.
     */
    private int getAlertIconId() {
        return Pattern.compile("^[A-Z]+$").matcher(groupId).matches() ? AppInfo.alertIconLetter
                : AppInfo.alertIconNumber;
    }

    /**
     * Comma-joins stockCodes with no trailing comma: [A, B] gives "A,B", and an empty array gives
     * "".
     */
    private String joinStockCodes() {
        String codes = "" ;
        for (int i = 0; i < stockCodes.length; i++) {
            codes = codes + stockCodes[i];
            if(i!=stockCodes.length-1){
                codes = codes + ",";
            }
        }

        return codes;
    }

    /**
     * Page buttons appear only when the market has more items than one page holds: 95 items with
     * pageSize 20 show them, and 20 items hide them.
     */
    private void updatePaging() {
        actionBarView.findViewWithTag("BtnRight");
        if (debugLog) {
            Log.d("FinanceListManagerV2", totalCount + "=" + pageSize);
        }
        if (totalCount > pageSize) {
            setupPagingButtons();
            updatePagingEnabled();
        } else {
            hideZoomButtons();
        }
    }

    /**
     * Style 3 hides the zoom button group. Other styles hide the two zoom buttons only on plain
     * market pages without the cross-exchange button, which are the pages where setupPagingButtons
     * shows them.
     */
    private void hideZoomButtons() {
        if (CommonInfo.layoutStyle == 3) {
            actionBarView.findViewWithTag("ZoomBtnRight").setVisibility(View.GONE);
        } else if ((!isSpecialMarket || !crossExchangeDefault) && !listManager.isCustomList()
                && !listManager.isMyStockList()) {
            if(actionBarView.findViewById(R.id.actionbar_zoom_left)!=null){
                actionBarView.findViewById(R.id.actionbar_zoom_left).setVisibility(View.INVISIBLE);
            }
            if(actionBarView.findViewById(R.id.actionbar_zoom_right)!=null){
                actionBarView.findViewById(R.id.actionbar_zoom_right).setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Loads the current group's codes from the group bundle and resets the rows to code-only
     * placeholders; a group with no codes gets empty ids and rows. stockIds is a separate array,
     * so later reordering of stockCodes leaves the baseline order intact.
     */
    private void loadGroupItems(Bundle groupData) {

        stockCodes = groupData.getStringArray(groupId);

        if (stockCodes == null) {
            stockIds = new String[0];
            stockItems = new ArrayList<>();
        } else {
            stockIds = Arrays.copyOf(stockCodes, stockCodes.length);
        }

        listManager.getListView().setStockIds(stockIds);
        initStockItems(stockCodes);

        // Case 10 reloads the list and sets the action bar buttons.
        Message m = Message.obtain(mainHandler, 10);
        m.setData(groupData);
        mainHandler.sendMessage(m);
    }

    /**
     * True after a switch into an extra-cloud market view, or on a restart carrying the
     * ExtraCloudGroup config flag.
     */
    private boolean hasExtraCloudGroup() {

        if (isExtraCloudGroup) {
            return true;
        }

        if (config.getBoolean("ExtraCloudGroup", false)) {
            return true;
        }

        return false;
    }

    private boolean isSpecialGroup() {
        if (config.getBoolean("SpecialGroup", false)) {
            return true;
        }
        return false;
    }

    /**
     * Reads the saved smart groups as "name:codes" entries joined by '@'. "Tech:1,2@Bank:3@" gives
     * smart0 named Tech with codes "1,2", smart1 named Bank with codes "3", and smartGroupBuilder
     * "smart0:Tech@smart1:Bank@". Each entry needs a ':', because its codes are read from index 1.
     */
    private void loadSmartGroups() {
        smartGroupBuilder = new StringBuilder();

        smartGroupCodes = new Hashtable<>();
        smartGroupNames = new Hashtable<>();

        PreferenceStore ps = new PreferenceStore(activity);
        ps.load();

        if (ps.contains(SmartStockHelper.PREF_KEY)) {
            isSmartEnabled = true;

            String smartGroups = ps.getString(SmartStockHelper.PREF_KEY, "");
            if (smartGroups.endsWith("@")) {
                smartGroups = smartGroups.substring(0, smartGroups.length() - 1);
            }

            if (smartGroups != null && !smartGroups.equals("")) {
                String[] groups = smartGroups.split("@");
                for (int i = 0; i < groups.length; i++) {
                    String[] groupdata = groups[i].split(":");
                    if (groupdata != null && groupdata.length > 0) {
                        String groupRules = "smart" + i + ":" + groupdata[0];
                        smartGroupBuilder.append(groupRules).append("@");
                        smartGroupNames.put("smart" + i, groupdata[0]);
                        smartGroupCodes.put("smart" + i, groupdata[1]);
                    }
                }
            }
        } else {
            isSmartEnabled = false;
        }
    }

    /**
     * Sends one quote request per market for stockCodes and records each serial in
     * pendingRequestIds; markets without a connection get placeholder items straight away. Replies
     * update the rows through queryResultHandler, subscribe the codes and, for stored groups, save
     * the items in the background.
     */
    private void queryCustomStocks(boolean isDelay) {

        if (stockCodes != null) {
            Logger.log("queryCustomStock()");

            PublishTelegram pst = PublishTelegram.getInstance();

            stockQueryStatus = pst.groupByMarket(stockCodes, true);

            isDelayed = false;

            // the last request id is kept across markets that send no request
            int receiveCount = 0;

            for (int i = 0; i < stockQueryStatus.length; i++) {
                if (stockQueryStatus[i][1].length() > 0) {
                    String market = pst.getServerName(stockQueryStatus[i][0], true);
                    if (!market.equals("NOCN") && !market.equals("NOHK") && !market.equals("NOUS")) {
                        final int statusIndex = i;
                        receiveCount = pst.send(market, RequestBuilder.getInstance().queryStocks(
                                stockQueryStatus[i][1], null), new TelegramCallback() {

                            @Override
                            public void onResponse(TelegramResponse r) {
                                host.reloadPage();

                                // A reply is applied only while the page lives, no MyStock query
                                // is active, status and code are 0, and its serial belongs to a
                                // request for this group.
                                if (!destroyed && !hasMyStockQuery() && r.status == 0 && r.code == 0) {

                                    boolean shouldPush = false;

                                    for (int j = 0; j < pendingRequestIds.size(); j++) {
                                        if (pendingRequestIds.get(j).intValue() == r.serial) {
                                            shouldPush = true;
                                            break;
                                        }
                                    }

                                    if (!shouldPush) {
                                        return;
                                    }

                                    Logger.log("queryCustomStock callback (" + r.serial + ") == (START)");

                                    final ParseResult result = ParserTelegram.parse(
                                            ParserTelegram.ParserType.QUERY, CommonUtility.bytesToString(r.content));
                                    if (result.count > 0) {

                                        // The first reply of a market, with sound on, seeds
                                        // soundItems at each code's row and hands them to
                                        // alertManager; the flag stops later replies from seeding
                                        // again.
                                        if (stockQueryStatus[statusIndex][2].equalsIgnoreCase("NO") &&
                                                listManager.isSoundEnabled()) {
                                            if (result.items != null) {
                                                for (int j = 0; j < result.items.size(); j++) {
                                                    STKItem stkItem = result.items.get(j);

                                                    soundItems.set(positionBundle.getInt(stkItem.code),
                                                            stkItem);
                                                }
                                                alertManager.setItems(soundItems);
                                            }
                                            stockQueryStatus[statusIndex][2] = "YES";
                                        }

                                        // Row updates happen on the main thread in
                                        // queryResultHandler; Message.what carries the serial only
                                        // for its log line.
                                        Message m = new Message();
                                        m.what = r.serial;
                                        m.obj = result;
                                        queryResultHandler.sendMessage(m);

                                        // Stored groups save the reply items on a worker thread;
                                        // failures there are ignored.
                                        if (!listManager.isMyStockList()) {
                                            new Thread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    try {
                                                        CustomGroupUtility.saveGroupItems(activity, groupId,
                                                                groupIds, result.items);
                                                    } catch (Exception e) {}
                                                }
                                            }).start();
                                        }

                                        if (!NetworkManager.getInstance().hasPushListener(pushCallback)) {
                                            NetworkManager.getInstance().addPushListener(pushCallback);
                                        }

                                        // Subscribes this market's codes so that pushes keep the
                                        // rows current.
                                        PublishTelegram telegram = PublishTelegram.getInstance();
                                        if (isOverSea) {
                                            telegram.subscribeCodes("e", stockQueryStatus[statusIndex][1]);
                                        } else {
                                            telegram.subscribeCodes(telegram.getServerName(
                                                    stockQueryStatus[statusIndex][0], false),
                                                    stockQueryStatus[statusIndex][1]);
                                        }

                                        if (!marketTypeHistory.contains(stockQueryStatus[statusIndex][0])) {
                                            marketTypeHistory += stockQueryStatus[statusIndex][0] + ",";
                                        }

                                        Logger.log("queryCustomStock callback (" + r.serial + ") == (END)");

                                        isDataLoaded = true;
                                    }
                                }
                            }

                            @Override
                            public void onTimeout() {
                                host.reloadPage();

                                if (destroyed) {
                                    return;
                                }

                                ToastUtility.show(activity, textProperties.getProperty
                                        ("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                            }
                        });
                    } else {
                        // markets without a connection get placeholder items
                        ParseResult result = new ParseResult();
                        result.items = new ArrayList<>();
                        String[] codes = stockQueryStatus[i][1].split(",");
                        for (int c = 0; c < codes.length; c++) {
                            STKItem stkItem = new STKItem();
                            stkItem.code = codes[c];
                            if (market.equals("NOCN")) {
                                stkItem.errorMessage = CommonUtility.getMessageProperties(activity).getProperty
                                        ("NO_CONNECT_CN");
                            } else if (market.equals("NOHK")) {
                                stkItem.errorMessage = CommonUtility.getMessageProperties(activity).getProperty
                                        ("NO_CONNECT_HK");
                            } else if (market.equals("NOUS")) {
                                stkItem.errorMessage = CommonUtility.getMessageProperties(activity).getProperty
                                        ("NO_CONNECT_US");
                            }
                            result.items.add(stkItem);
                        }
                        // Placeholders go through the same handler as real replies.
                        Message m = new Message();
                        m.what = 0;
                        m.obj = result;
                        queryResultHandler.sendMessage(m);
                    }
                }

                // A negative result from send means the request failed, and the matching text is
                // shown. Rows that send nothing add the previous serial again, so a first row
                // without a request adds 0. The reply check only tests membership, so repeats
                // change nothing.
                if (receiveCount < 0) {
                    ToastUtility.show(activity, getResourceText(receiveCount));
                    host.reloadPage();
                } else {
                    if (pendingRequestIds == null) {
                        pendingRequestIds = new ArrayList<>();
                    }

                    pendingRequestIds.add(Integer.valueOf(receiveCount));
                }
            }
        } else {
            host.reloadPage();
        }

        // Case 6 refreshes the list 500 ms later.
        if (isDelay) {
            mainHandler.sendEmptyMessageDelayed(6, 500L);
        }
    }

    /**
     * Requests one page of a smart group: its rule codes are parsed as integers and sent with
     * smartPageIndex. The reply sets smartPageCount and stockCodes, rebuilds the rows, then posts
     * cases 14 and 25 to query their quotes. A timeout is ignored.
     */
    private void querySmartGroupPage(String gid) {
        if (smartGroupCodes != null && smartGroupCodes.containsKey(gid)) {
            String[] tmpArray = smartGroupCodes.get(gid).split(",");

            int[] index = new int[tmpArray.length];

            for (int i = 0; i < tmpArray.length; i++) {
                // Rule codes must be numeric; any other text throws NumberFormatException.
                index[i] = Integer.parseInt(tmpArray[i]);
            }

            int page = smartPageIndex;

            PublishTelegram.getInstance().sendQuery(SmartRequestBuilder.querySmartPage(index, page, 50),
                    new TelegramCallback() {

                @Override
                public void onResponse(TelegramResponse r) {

                    SmartGroupResult smartGroup = TelegramParser.parseSmartGroup(r.content);

                    StringBuffer sb = new StringBuffer();
                    String[] codes = smartGroup.codes;
                    // A reply without codes still updates the page count and leaves an empty page.
                    if (codes != null) {

                        smartPageCount = smartGroup.pageCount;

                        for (String code : codes) {
                            sb.append(code);
                            sb.append(",");
                        }
                        if (debugLog) {
                            Log.d("FinanceListManagerV2", " stockId " + sb.toString());
                        }

                        if (sb.toString().endsWith(",")) {
                            stockCodes = sb.toString().substring(0, sb.toString().length() - 1).split(",");
                        } else {
                            stockCodes = sb.toString().split(",");
                        }

                        if (stockCodes != null) {

                            for (int i = 0; i < stockCodes.length; i++) {
                                if (positionBundle != null) {
                                    positionBundle.putInt(stockCodes[i], i);
                                }
                            }
                        }
                    } else {
                        smartPageCount = smartGroup.pageCount;
                        stockCodes = new String[0];
                        if (stockItems == null) {
                            stockItems = new ArrayList<>();
                        }
                    }
                    // Rows are rebuilt as code-only placeholders before the quote query fills them
                    // in.
                    loadGroupItemsFromCodes();

                    soundItems.clear();
                    if (baseItems != null) {
                        for (int i = 0; i < baseItems.size(); i++) {
                            STKItem stk = new STKItem();
                            STKItemUtility.copy(stk, baseItems.get(i));
                            soundItems.add(stk);
                        }
                    }

                    if (stockCodes != null) {
                        mainHandler.sendEmptyMessage(14);
                        mainHandler.sendEmptyMessage(25);
                    }
                }

                @Override
                public void onTimeout() {
                }
            });
        }
    }

    /**
     * Same as loadGroupItems, but for stockCodes that are already set, as after a smart reply;
     * null codes leave stockItems null.
     */
    private void loadGroupItemsFromCodes() {

        if (stockCodes == null) {
            stockIds = new String[0];
            stockItems = null;
        } else {
            stockIds = Arrays.copyOf(stockCodes, stockCodes.length);
        }
        listManager.getListView().setStockIds(stockIds);
        initStockItems(stockCodes);

        Message m = Message.obtain(mainHandler, 10);
        mainHandler.sendMessage(m);
    }

    /**
     * Loads the group's codes, then for custom lists picks the query path by the caller's code. 22
     * syncs letter groups with the host, outside the MainActivity flow, and queries through cases
     * 14 and 25. 23 asks for a cloud switch only the first time. 24 dismisses the menu and asks
     * every time. The sync result decides whether this page queries. Non-custom pages request
     * market data when connected.
     */
    private void handleGroupData(Bundle groupData, int what) {
        FunctionLog.log("StockCodeBack(" + what + ") == Gid is " + groupId);
        loadGroupItems(groupData);

        if (listManager.isCustomList()) {
            // Letter-only ids such as "AB" match; "A1" does not.
            boolean lettersOnly = groupId.matches("^[A-Z]+$");

            // A numbered group without codes stops here; letter groups go on so that the host can
            // sync them.
            if (stockCodes == null && !lettersOnly) {
                return;
            }
            switch (what) {
                case 22:
                    if (lettersOnly && !isMainActivityFlow) {
                        if (activity instanceof CloudSyncHost) {
                            isCloudSwitch = ((CloudSyncHost) activity).sync(groupId,
                                    ICloudSyncListener.ActionType.Switch, this);
                        } else {
                            isCloudSwitch = false;
                        }
                    }

                    if (!isCloudSwitch && stockCodes != null) {
                        mainHandler.sendEmptyMessage(14);
                        mainHandler.sendEmptyMessage(25);
                    }
                    break;
                case 23:
                    if (isFirstSwitch) {
                        if (activity instanceof CloudSyncHost) {
                            isCloudSwitch = ((CloudSyncHost) activity).sync(groupId,
                                    ICloudSyncListener.ActionType.Switch, this);
                        } else {
                            isCloudSwitch = false;
                        }
                        isFirstSwitch = false;
                    }
                    if (!isCloudSwitch) {
                        queryCustomStocks(true);
                    }
                    listManager.getListView().resetSort(null);
                    break;
                case 24:
                    if (popupDialog != null && popupDialog.isShowing()) {
                        popupDialog.dismiss();
                    }

                    listManager.getListView().resetSort(null);

                    if (activity instanceof CloudSyncHost) {
                        isCloudSwitch = ((CloudSyncHost) activity).sync(groupId,
                                ICloudSyncListener.ActionType.Switch, this);
                    } else {
                        isCloudSwitch = false;
                    }
                    if (!isCloudSwitch) {
                        queryCustomStocks(true);
                    }
                    break;
                default:
                    break;
            }
        } else if (marketType != null) {
            if (isOverSea && NetworkManager.getInstance().isConnected("E")) {
                requestStockData();
            } else if (NetworkManager.getInstance().isConnected(PublishTelegram.getInstance()
                    .getServerName(marketType, true))) {
                requestStockData();
            }
        }
    }

    /**
     * Sizes the mode button and picks its icon from the stored FinanceListMode: 3 gives grid, 0
     * gives list, and anything else gives list-with-chart. The dotted icon variant is used until
     * listMode exceeds 9.
     */
    private void setupListModeButton() {
        PreferenceStore ps = new PreferenceStore(activity);
        ps.load();

        ViewGroup.LayoutParams layoutParams = modeButton.getLayoutParams();
        layoutParams.height = layoutParams.width = iconSize;

        int mode = ps.getInt("FinanceListMode", 0);

        if (mode == 3) {
            modeButton.setBackgroundResource(listMode > 9 ? R.drawable.btn_gridview : R.drawable.btn_gridview_dot);
        } else if (mode == 0) {
            modeButton.setBackgroundResource(listMode > 9 ? R.drawable.btn_listview : R.drawable.btn_listview_dot);
        } else {
            modeButton.setBackgroundResource(listMode > 9 ? R.drawable.btn_listchartview
                    : R.drawable.btn_listchartview_dot);
        }

        modeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Changing the mode restarts this screen through the host. The current group,
                // scroll position and list kind travel in config under the same keys onCreate reads.
                toggleListMode(view);
                int lastPostion = listManager.getListView().getLastPosition();

                Bundle outState = new Bundle();
                outState.putString("FunctionType", "EventManager");
                outState.putString("FunctionEvent", "FinanceListManager");

                Bundle config = new Bundle();
                config.putString("Gid", groupId);
                config.putInt("LastPostion", lastPostion);
                config.putBoolean("Custom", !listManager.isMyStockList());
                config.putBoolean("Back", false);
                config.putBoolean("Reset", true);

                // MyStock passes its query params so that onCreate can re-run the query; an
                // extra-cloud view passes its market and title.
                if (listManager.isMyStockList()) {
                    config.putBoolean("showMyStockList", true);
                    config.putParcelable("QueryStockBackParams", myStockQuery.getParams());
                } else if (hasExtraCloudGroup()) {
                    config.putBoolean("Custom", false);
                    config.putBoolean("ExtraCloudGroup", true);
                    config.putString("MarketType", marketType);
                    config.putString("ShareName", groupTitle);
                }

                outState.putBundle("Config", config);

                host.restoreState(outState);
            }
        });
    }

    /**
     * Turns the edit button into a refresh button, which re-runs the MyStock query with its last
     * params and resets the sort; without params it does nothing.
     */
    private void setupRefreshButton() {
        editButton.setVisibility(View.VISIBLE);
        ViewGroup.LayoutParams layoutParams = editButton.getLayoutParams();
        layoutParams.height = layoutParams.width = iconSize;
        editButton.setBackgroundResource(R.drawable.b_tbar_refresh);
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (myStockQuery != null) {
                    MyStockParams params = myStockQuery.getParams();
                    if (params != null) {
                        myStockQuery.request(params);
                        listManager.getListView().resetSort(null);
                    }
                }
            }
        });
    }

    /**
     * Menu labels with cloud groups: each numeric id takes the URL-decoded text after ':' from the
     * next group order entry, and other ids keep groupLabels. Ids ["1", "A", "2"] with entries
     * "1:Foo" and "2:Bar%21" give ["Foo", groupLabels[1], "Bar!"]. The entries must be in the same
     * order as the numeric ids.
     */
    private String[] buildMenuLabels() {
        boolean cloudEnabled = CustomListUtility.isCloudGroupEnabled(activity);
        String[] labels;
        if (cloudEnabled) {
            labels = new String[groupLabels.length];
            int entryIndex = 0;
            for (int i = 0; i < groupIds.length; i++) {
                if (groupIds[i].matches("^[0-9]*$")) {
                    int index = groupConfigEntries[entryIndex].indexOf(":");
                    try {
                        labels[i] = URLDecoder.decode(groupConfigEntries[entryIndex].substring(index + 1), "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        labels[i] = groupLabels[i];
                    }
                    entryIndex++;
                } else {
                    labels[i] = groupLabels[i];
                }
            }
            return labels;
        }
        // Without cloud groups a copy of groupLabels is returned, so callers can extend it.
        labels = new String[groupLabels.length];
        System.arraycopy(groupLabels, 0, labels, 0, groupLabels.length);
        return labels;
    }

    private void showGuide() {
        StockMenuHelper.showGuide(activity, BitmapFactory.decodeResource(activity.getResources(),
                R.drawable.diagram_guide));
    }

    /**
     * Wires the page buttons for either action bar style. A tap locks both buttons, resets the
     * sort, forces a baseline rebuild, moves pageIndex, drops queued messages and requests the new
     * page. updatePagingEnabled unlocks the buttons when updatePaging runs again.
     */
    private void setupPagingButtons() {
        if (CommonInfo.layoutStyle == 3) {
            actionBarView.findViewWithTag("ZoomBtnRight").setVisibility(View.VISIBLE);
            (pageUpButton = (DratetoButton) actionBarView.findViewWithTag("BtnZoomDown")).getLayoutParams().width =
                    (int) (UICalculator.getWidth(activity) / 10.0F);
            ((DratetoButton) pageUpButton).setText(R.string.BtnPageUp);
            pageUpButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (debugLog) {
                        Log.d("FinanceListManagerV2", "\u4e0a\u4e00\u9801");
                    }

                    // Locking both buttons stops a second tap before the page reply arrives.
                    pageUpButton.setClickable(false);
                    pageDownButton.setClickable(false);

                    listManager.getListView().resetSort(null);

                    // With isFirstLoad set and stockIds null, the reply for the new page replaces
                    // the baseline.
                    isFirstLoad = true;
                    stockIds = null;
                    listManager.getListView().setStockIds(stockIds);

                    pageIndex--;

                    // Drops every queued message, so nothing pending runs between the page change
                    // and the new request.
                    mainHandler.removeCallbacksAndMessages(null);

                    requestStockData();
                }
            });

            (pageDownButton = (DratetoButton) actionBarView.findViewWithTag("BtnZoomUp")).getLayoutParams().width =
                    (int) (UICalculator.getWidth(activity) / 10.0F);
            ((DratetoButton) pageDownButton).setText(R.string.BtnPageDown);
            pageDownButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (debugLog) {
                        Log.d("FinanceListManagerV2", "\u4e0b\u4e00\u9801" + totalPage);
                    }

                    pageIndex++;

                    pageUpButton.setClickable(false);
                    pageDownButton.setClickable(false);

                    listManager.getListView().resetSort(null);

                    isFirstLoad = true;
                    stockIds = null;
                    listManager.getListView().setStockIds(stockIds);

                    mainHandler.removeCallbacksAndMessages(null);

                    requestStockData();
                }
            });

            pageUpButton.setEnabled(false);
            pageDownButton.setEnabled(false);
        } else if ((!isSpecialMarket || !crossExchangeDefault) && !listManager.isCustomList()
                && !listManager.isMyStockList()) {
            pageUpButton = actionBarView.findViewById(R.id.actionbar_zoom_left);
            pageDownButton = actionBarView.findViewById(R.id.actionbar_zoom_right);

            pageUpButton.setVisibility(View.VISIBLE);
            pageDownButton.setVisibility(View.VISIBLE);

            ((DratetoActionBarButton) pageDownButton).setText(activity.getResources()
                    .getString(R.string.BtnPageDown));
            ((DratetoActionBarButton) pageUpButton).setText(activity.getResources().getString
                    (R.string.BtnPageUp));

            pageUpButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (debugLog) {
                        Log.d("FinanceListManagerV2", "\u4e0a\u4e00\u9801");
                    }

                    pageUpButton.setClickable(false);
                    pageDownButton.setClickable(false);

                    listManager.getListView().resetSort(null);

                    isFirstLoad = true;
                    stockIds = null;
                    listManager.getListView().setStockIds(stockIds);

                    pageIndex--;

                    mainHandler.removeCallbacksAndMessages(null);

                    requestStockData();
                }
            });

            pageDownButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (debugLog) {
                        Log.d("FinanceListManagerV2", "\u4e0b\u4e00\u9801" + totalPage);
                    }

                    pageIndex++;

                    pageUpButton.setClickable(false);
                    pageDownButton.setClickable(false);

                    listManager.getListView().resetSort(null);

                    isFirstLoad = true;
                    stockIds = null;
                    listManager.getListView().setStockIds(stockIds);

                    mainHandler.removeCallbacksAndMessages(null);

                    requestStockData();
                }
            });

            pageUpButton.setEnabled(false);
            pageDownButton.setEnabled(false);
        }
    }

    /**
     * Unlocks both buttons and enables them by position: with 5 pages, index 0 enables only down,
     * index 4 only up, and index 2 both.
     */
    private void updatePagingEnabled() {
        if (pageUpButton != null && pageDownButton != null) {
            pageUpButton.setClickable(true);
            pageDownButton.setClickable(true);

            if (pageIndex == 0) {
                pageUpButton.setEnabled(false);
                pageDownButton.setEnabled(true);
            } else if (pageIndex == totalPage - 1) {
                pageUpButton.setEnabled(true);
                pageDownButton.setEnabled(false);
            } else {
                pageUpButton.setEnabled(true);
                pageDownButton.setEnabled(true);
            }
        }
    }

    /**
     * Picks the next list mode by CommonInfo.financeListMode and stores it in FinanceListMode. 3
     * toggles between 0 and 3; 4 toggles between 0 and 4; 5 cycles 0 to 3 to 4 and back to 0, and
     * counts the toggle; any other value keeps the stored mode. The icon set here shows the new
     * mode.
     */
    private void toggleListMode(View view) {

        PreferenceStore ps = new PreferenceStore(activity);
        ps.load();

        int newMode = 0;
        int mode = ps.getInt("FinanceListMode", 0);

        int modeType = CommonInfo.financeListMode;
        if (modeType == 3) {
            if (mode == 3) {
                view.setBackgroundResource(R.drawable.btn_listview);
            } else {
                view.setBackgroundResource(R.drawable.btn_gridview);
                newMode = 3;
            }
        } else if (modeType == 4) {
            if (mode == 4) {
                view.setBackgroundResource(R.drawable.btn_listview);
            } else {
                view.setBackgroundResource(R.drawable.btn_listchartview);
                newMode = 4;
            }
        } else if (modeType == 5) {
            if (mode == 4) {
                view.setBackgroundResource(listMode > 9 ? R.drawable.btn_listview : R.drawable.btn_listview_dot);
            } else if (mode == 0) {
                view.setBackgroundResource(listMode > 9 ? R.drawable.btn_gridview : R.drawable.btn_gridview_dot);
                newMode = 3;
            } else {
                view.setBackgroundResource(listMode > 9 ? R.drawable.btn_listchartview
                        : R.drawable.btn_listchartview_dot);
                newMode = 4;
            }
            int count = ++listMode;
            ps.putInt(PreferenceKey.FINANCE_LIST_MODE_COUNT, count);
        } else {
            newMode = mode;
        }
        ps.putInt("FinanceListMode", newMode);
    }

    /**
     * Rebuilds stockItems, stockCodes and positionBundle in the order of the tapped column. A tap
     * count of 0 restores baseline order; other counts sort baseItems with
     * FinanceSortableListView, passing false as the last argument for count 1 and true otherwise.
     * The rows are fresh copies of the sorted items.
     */
    private void updatePositionList(int titleClick, String pressedColumnTitle) {
        if (debugLog) {
            Log.d("FinanceListManagerV2", "updatePositionList");
        }

        if (positionBundle != null) {
            positionBundle.clear();
        }
        stockCodes = new String[baseItems.size()];

        ArrayList<STKItem> sortList;
        if (titleClick == 0) {
            sortList = baseItems;
        } else if (listManager.getListView() instanceof FinanceSortableListView) {
            sortList = ((FinanceSortableListView) listManager.getListView()).sort(baseItems,
                    pressedColumnTitle, titleClick != 1);
        } else {
            sortList = baseItems;
        }
        // A null or empty sort result leaves the current rows as they are, and the loop below
        // re-indexes them.
        if (sortList != null && sortList.size() > 0) {
            stockItems.clear();
            for (int i = 0; i < sortList.size(); i++) {
                STKItem stkItem = new STKItem();
                STKItemUtility.copy(stkItem, sortList.get(i));
                stockItems.add(stkItem);
            }
        }

        for (int i = 0; i < stockItems.size(); i++) {
            positionBundle.putInt(stockItems.get(i).code, i);
            // stockCodes was sized from baseItems; when that was empty, it is resized to the row
            // count.
            if (stockCodes.length == 0) {
                stockCodes = new String[stockItems.size()];
            }
            stockCodes[i] = stockItems.get(i).code;
        }
    }

    /**
     * Name for a group id. Smart ids use smartGroupNames, giving empty when the id is unknown;
     * other ids use groupNames. With cloud groups, a "name<id>:" entry overrides that with its
     * URL-decoded text, and the last matching entry wins because the loop does not stop.
     */
    protected String getGroupName(String id) {

        String name;

        if (id.contains("smart")) {
            name = smartGroupNames.containsKey(id) ? smartGroupNames.get(id) : "";
        } else {
            name = groupNames.getString(id);
            if (CustomListUtility.isCloudGroupEnabled(activity)) {
                for (int i = 0; i < groupConfigEntries.length; i++) {

                    if (groupConfigEntries[i].indexOf("name" + id + ":") != -1) {

                        int nameStartIndex = groupConfigEntries[i].indexOf(":");
                        name = groupNames.getString(id);

                        try {
                            name = URLDecoder.decode(groupConfigEntries[i].substring
                                    (nameStartIndex + 1, groupConfigEntries[i].length()), "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        return name;
    }

    /**
     * Goes to the Menu function when the back stack is empty or config marks this as the first
     * view; otherwise pops the back stack.
     */
    protected void handleBack() {
        if (getFragmentManager().getBackStackEntryCount() == 0) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("Back", false);
            startFunction("Menu", bundle);
        } else if (config.getBoolean("firstView", false)) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("Back", false);
            startFunction("Menu", bundle);
        } else {
            getFragmentManager().popBackStack();
        }
    }

    protected boolean hasMyStockQuery() {
        return myStockQuery != null && myStockQuery.getStockCodes() != null;
    }

    /**
     * Result codes: 101 on a market page opens AddCustomList with the current rows, or asks the
     * user to wait while the rows are still null; 100 refreshes the push alert data. Any other
     * case, including 101 on a custom list, requests shared stocks and opens AddCustomList with
     * them.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (destroyed) {
            return;
        }

        if (!listManager.isCustomList() && requestCode == 101) {
            if (stockItems == null) {
                ToastUtility.show(activity, textProperties.getProperty("DATA_LOADING_PLEASE_WAIT"));
                return;
            }

            Bundle outState = new Bundle();

            outState.putString("FunctionType", "EventManager");
            outState.putString("FunctionEvent", "AddCustomList");

            Bundle menu = new Bundle();

            menu.putParcelableArrayList("ItemSet", stockItems);

            outState.putBundle("Config", menu);

            host.restoreState(outState);
        } else if (requestCode == 100) {
            Bundle backData = AppInfo.dataBundle.getBundle("PUSH_DATA");

            listManager.getListView().updatePushData(backData);

            listManager.getListView().notifyDataChanged(false);
        } else {
            ShareStockHelper.request(activity, new ShareStockHelper.Callback() {

                @Override
                public void onSuccess(ArrayList<STKItem> items) {

                    Bundle outState = new Bundle();

                    outState.putString("FunctionType", "EventManager");
                    outState.putString("FunctionEvent", "AddCustomList");

                    Bundle menu = new Bundle();

                    menu.putParcelableArrayList("ItemSet", items);

                    outState.putBundle("Config", menu);

                    host.restoreState(outState);
                }

                @Override
                public void onFinish() {
                    host.reloadPage();
                }

                @Override
                public void onStart() {
                    host.updateUi();
                }
            });
        }
    }

    /**
     * Sets up the list manager, then restores or initialises paging, position and alert state. The
     * config flags Custom and showMyStockList, and the quote switches, choose what kind of list
     * this instance shows.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // finance_list_mode must be an integer string; toggleListMode branches on its value.
        CommonInfo.financeListMode = Integer.parseInt(activity.getResources().getString(R.string.finance_list_mode));

        float w = UICalculator.getWidth(activity);
        float h = UICalculator.getHeight(activity);
        FinanceRowLayout.setScreenSize(activity, w, h);
        FinanceDataLayout.setScreenSize(activity, w, h);
        FinanceTextView.setScreenSize(activity, w, h);
        textProperties = CommonUtility.getMessageProperties(activity);
        configProperties = CommonUtility.getConfigProperties(activity);

        if (activity instanceof TradeMainActivity) {
            myStockQuery = ((TradeMainHost) activity).getMyStockQuery(this);
        }

        boolean isMyStockList = config.getBoolean("showMyStockList", false);
        Boolean isCustomList = isCustom = config.getBoolean("Custom", false);

        // MyStock needs a query object; without one the page falls back to the custom or market
        // list.
        if (myStockQuery == null) {
            isMyStockList = false;
        }

        // Created only once; the flag passed in is true for custom, MyStock and extra-cloud lists.
        if (listManager == null) {
            listManager = new FinanceViewManager(activity, isCustomList || isMyStockList ||
                    hasExtraCloudGroup());
        }

        listManager.setCustomList(isCustom);
        listManager.setMyStockList(isMyStockList);
        listManager.setExtraCloudGroup(hasExtraCloudGroup());

        listManager.getListView().setEventListener(financeEventListener);

        if (isSpecialGroup()) {
            listManager.getListView().setSpecialGroup(true);
        }

        // A non-zero LastPostion from a mode switch restores the scroll position.
        if (config.getInt("LastPostion", 0) != 0) {
            listManager.getListView().setLastPosition(config.getInt("LastPostion", 0));
        }

        listManager.getListView().onCreate(activity, bundle);

        if (activity instanceof CloudSyncHost) {
            ((CloudSyncHost) activity).setSessionListener(new SessionListener() {});
        }

        // A fresh start reads the page size from the ListCount setting, which must parse as an
        // integer. A restore reads the same values from the keys written in onSaveInstanceState.
        if (bundle == null) {
            positionTwBundle = new Bundle();
            positionBundle = new Bundle();
            customItemBundle = new Bundle();
            soundItems = new ArrayList<>();

            // A fresh start always gets an alert adapter.
            alertManager = new CustomGroupAdapter(activity);
            totalCount = 0;
            itemCount = 0;
            totalPage = 0;
            String size;
            try {
                size = configProperties.getProperty("ListCount");
            } catch (Exception e) {
                size = (String) configProperties.get("ListCount");
            }
            // ListCount "20" gives 20 rows per page.
            pageSize = Integer.parseInt(size);
            pageIndex = 0;

            isUSQuote = config.getBoolean("isUSQuote");
            isCNQuote = config.getBoolean("isCNQuote");
            isHKQuote = config.getBoolean("isHKQuote");
            isOverSea = config.getBoolean("isOverSea");
        } else {
            // A restore keeps an existing alert adapter and creates one only for custom or MyStock
            // lists.
            if ((isCustom || isMyStockList) && alertManager == null) {
                alertManager = new CustomGroupAdapter(activity);
            }

            // A list that onSaveInstanceState did not save, because it had 110 or more items, restores as empty.
            if ((soundItems = bundle.getParcelableArrayList("SoundData")) == null) {
                soundItems = new ArrayList<>();
            }

            positionTwBundle = bundle.getBundle("PositionTW");
            positionBundle = bundle.getBundle("Position");
            customItemBundle = bundle.getBundle("mCustomItemData");
            totalCount = bundle.getInt("total");
            itemCount = bundle.getInt("count");
            pageSize = bundle.getInt("len");
            pageIndex = bundle.getInt("startIndex");
            totalPage = bundle.getInt("totalPage");
            isUSQuote = bundle.getBoolean("isUSQuote");
            isCNQuote = bundle.getBoolean("isCNQuote");
            isHKQuote = bundle.getBoolean("isHKQuote");
            isOverSea = bundle.getBoolean("isOverSea");
        }

        // Re-runs the MyStock query with the params that a mode switch passed through config.
        if (isMyStockList) {
            listManager.setMyStockList(true);

            MyStockParams params = (MyStockParams) config.getParcelable("QueryStockBackParams");

            if (params != null) {
                myStockQuery.request(params);
            }
        }

        // Market pages pick marketName from the quote flags, checked in the order HK, CN, US,
        // oversea, else TW; custom pages leave it null.
        if (!config.getBoolean("Custom", false)) {
            marketName = PublishTelegram.MarketName.TW;
            if (isHKQuote) {
                marketName = PublishTelegram.MarketName.HK;
            } else if (isCNQuote) {
                marketName = PublishTelegram.MarketName.CN;
            } else if (isUSQuote) {
                marketName = PublishTelegram.MarketName.US;
            } else if (isOverSea) {
                marketName = PublishTelegram.MarketName.OSF;
            }
        }
    }

    /**
     * Three paths. Market pages send one paged query, and MyStock sends one query per market of
     * its codes; queryCallback answers both. Custom lists post a delayed custom query.
     */
    protected void requestStockData() {
        if (destroyed) {
            return;
        }

        boolean isCustList = listManager.isCustomList();
        FunctionLog.log("sendTelegram() == isCustomList(" + isCustList + ") , isMyStockList(" +
                listManager.isMyStockList() + ")");

        if (!isCustList && !listManager.isMyStockList()) {
            if (!TextUtils.isEmpty(marketType)) {
                host.updateUi();

                PublishTelegram pst = PublishTelegram.getInstance();
                if (debugLog) {
                    Log.d("FinanceListManagerV2", "startIndex * len=" + pageIndex * pageSize);
                }
                String market = pst.getMarketServerName(marketName, true);
                RequestBuilder builder = RequestBuilder.getInstance();
                // The start offset is pageIndex * pageSize: page 2 of 20-row pages starts at 40.
                int receiveCount = pst.send(market, builder.queryMarket(marketType, pageIndex * pageSize,
                        pageSize), queryCallback);
                // A negative return means the send failed, and its text is shown.
                if (receiveCount < 0) {
                    ToastUtility.show(activity, getResourceText(receiveCount));
                    host.reloadPage();
                }
            }
        } else if (hasMyStockQuery()) {
            String stockId = myStockQuery.getStockCodes();

            // An empty code string, or one holding only two double quotes, counts as an empty
            // list: the counts and baseline reset, and case 0 clears the rows.
            if (stockId.length() > 0 && !stockId.equals("\"\"")) {
                PublishTelegram pst = PublishTelegram.getInstance();

                stockQueryStatus = pst.groupByMarket(stockId.split(","), true);

                for (int i = 0; i < stockQueryStatus.length; i++) {
                    if (stockQueryStatus[i][1].length() > 0) {
                        PublishTelegram.getInstance().send(pst.getServerName(stockQueryStatus[i][0], true),
                                RequestBuilder.getInstance().queryStocks(stockQueryStatus[i][1], null), queryCallback);
                    }
                }
                return;
            }
            totalCount = 0;
            itemCount = 0;
            totalPage = 0;
            fetchedItems = null;
            baseItems = new ArrayList<>();
            isDelayed = false;
            mainHandler.sendEmptyMessage(16);
            host.reloadPage();
            mainHandler.sendEmptyMessage(0);
        } else {
            // Custom lists query after a 100 ms delay, through case 11.
            mainHandler.sendEmptyMessageDelayed(11, 100L);
        }
    }

    /**
     * Builds the list view and action bar for the current kind of page and starts the first load.
     * Market pages load through case 10 and the layout event; custom pages through load case 22,
     * or 23 for an unknown group; MyStock through its stored query.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        pendingListener = true;
        super.onCreateView(inflater, container, savedInstanceState);

        host.setLoginRequired();
        host.setLoading(true);

        // Paired with the unregister in onDestroyView; call events mute the alerts.
        AppInfo.observer.register(this, EnumSet.ObserverType.CALL_CHANGE);

        // Smart groups are read first so their entries can be appended after the stored group
        // order: 2 group entries plus 1 smart entry give 3.
        loadSmartGroups();
        if (isSmartEnabled) {
            String[] groups = CustomListUtility.getCustomData(activity).getGroupOrder(false).split("@");
            String[] smartGroups;
            if (smartGroupBuilder.toString().equals("")) {
                smartGroups = new String[0];
            } else {
                smartGroups = smartGroupBuilder.toString().split("@");
            }
            groupConfigEntries = new String[groups.length + smartGroups.length];

            for (int i = 0; i < groups.length; i++) {
                groupConfigEntries[i] = groups[i];
            }
            for (int i = groups.length; i < groupConfigEntries.length; i++) {
                groupConfigEntries[i] = smartGroups[i - groups.length];
            }
        } else {
            groupConfigEntries = CustomListUtility.getCustomData(activity).getGroupOrder(false).split("@");
        }

        PreferenceStore ps = new PreferenceStore(activity);
        ps.load();

        listMode = ps.getInt(PreferenceKey.FINANCE_LIST_MODE_COUNT, 0);

        boolean isCustomList = listManager.isCustomList();

        boolean isMyStockList = listManager.isMyStockList();

        // Row alerts show only on custom lists that are not backed by a MyStock query.
        if (isCustomList && !hasMyStockQuery()) {
            listManager.getListView().setShowAlert(true);
        } else {
            listManager.getListView().setShowAlert(false);
        }

        listManager.getListView().init();

        if (!isCustomList && !isMyStockList) {
            if (hasExtraCloudGroup()) {
                host.updateUi();

                // loadCustomGroups fills groupIds before the list is told the group.
                loadCustomGroups();
                listManager.getListView().setGroup(groupId, groupIds);

                marketType = config.getString("MarketType", "");
                groupTitle = config.getString("ShareName", "");

                listManager.getListView().createView(container);
                mainHandler.sendEmptyMessage(10);
                // Only list types 3 and 4 request at once; financeEventListener action 1 also
                // requests once the list reports its layout.
                if (listManager.getType() == 3 || listManager.getType() == 4) {
                    requestStockData();
                }
            } else {
                if (stockItems == null) {
                    stockItems = new ArrayList<>();
                }

                if (stockItems.size() > 0) {
                    stockItems.clear();
                }

                if (config.containsKey("MarketType")) {
                    try {
                        marketType = config.getString("MarketType");
                    } catch (Exception e) {
                        marketType = ((String) config.get("MarketType"));
                    }
                }

                if (marketType.equals("0501")) {
                    isSpecialMarket = true;
                }

                String crossDefault;

                try {
                    crossDefault = ((String) configProperties.get("CROSS_EXCHANGE_DEFAULT_SWITCH"));
                } catch (Exception e) {
                    crossDefault = configProperties.getProperty("CROSS_EXCHANGE_DEFAULT_SWITCH", "false");
                }

                if (crossDefault == null) {
                    crossExchangeDefault = false;
                } else {
                    crossExchangeDefault = Boolean.parseBoolean(crossDefault);
                }

                host.updateUi();
                listManager.getListView().createView(container);

                mainHandler.sendEmptyMessage(10);
            }
        } else {
            // Publishes in the shared data bundle whether a custom list is showing; onDestroyView
            // sets it back to false.
            AppInfo.dataBundle.putBoolean("IS_CUSTOM", isCustomList);

            // Custom lists load the saved group; MyStock pages take the group id from config.
            if (isCustomList) {
                resetGroupAndLoad(22);
            } else if (this.groupId == null) {
                this.groupId = config.getString("Gid");
            }
            loadCustomGroups();
            // Alert state restarts from the current baseline.
            soundItems.clear();
            alertManager.setItems(null);

            if (baseItems != null) {
                for (int i = 0; i < baseItems.size(); i++) {
                    STKItem stk = new STKItem();
                    STKItemUtility.copy(stk, baseItems.get(i));
                    soundItems.add(stk);
                }
            }

            listManager.getListView().setGroup(groupId, groupIds);

            if (alertManager != null) {
                alertManager.start();
            }

            listManager.getListView().createView(container);

            // The diagram guide shows once, on SDK 17 or later with list mode 5.
            if (ps.getBoolean(PreferenceKey.SHOW_DIAGRAM_GUIDE, true) && DeviceInfo.sdkVersion >= 17
                    && CommonInfo.financeListMode == 5) {
                showGuide();
                ps.putBoolean(PreferenceKey.SHOW_DIAGRAM_GUIDE, false);
            }
        }

        getActionBar().show();
        // 16 is ActionBar.DISPLAY_SHOW_CUSTOM, so the bar shows only the custom view set at the
        // end.
        getActionBar().setDisplayOptions(16);

        iconSize = (int) UICalculator.dpToPx(activity, 30);

        if (!isCustomList && !isMyStockList) {
            if (hasExtraCloudGroup()) {
                TextView titleTextView;

                if (CommonInfo.layoutStyle == 3) {
                    actionBarView = inflater.inflate(R.layout.actionbar_normal_v3, container, false);
                    titleTextView = (TextView) actionBarView.findViewWithTag("Text");
                    editButton = actionBarView.findViewWithTag("BtnRight");
                    modeButton = actionBarView.findViewById(R.id.actionbar_mode);
                } else {
                    actionBarView = inflater.inflate(R.layout.actionbar_finance_list_manager_v2, container, false);
                    titleTextView = (TextView) actionBarView.findViewById(R.id.actionbar_title);
                    editButton = actionBarView.findViewById(R.id.actionbar_edit);
                    modeButton = actionBarView.findViewById(R.id.actionbar_mode);
                }

                // Style 3 removes the edit button; other styles keep its space with INVISIBLE.
                if (CommonInfo.layoutStyle == 3) {
                    editButton.setVisibility(View.GONE);
                } else {
                    editButton.setVisibility(View.INVISIBLE);
                }

                // Adds a 25dp drawable to the right of the title, which opens the group menu.
                Drawable drawable = activity.getResources().getDrawable(R.drawable.b_btn_actionbar_down_n);

                if (drawable != null) {
                    drawable.setBounds(0, 0, (int) UICalculator.dpToPx(activity, 25),
                            (int) UICalculator.dpToPx(activity, 25));
                    titleTextView.setCompoundDrawablePadding((int) UICalculator.dpToPx(activity, 5));
                    titleTextView.setCompoundDrawables(null, null, drawable, null);
                }

                if (CommonInfo.layoutStyle == 3) {
                    titleTextView.setText(config.getString("ShareName"));
                } else {
                    UICalculator.setAutoText(titleTextView, groupTitle, (int) UICalculator.getWidth(activity) / 3,
                            UICalculator.dpToPx(activity, 15));
                }

                setupListModeButton();
                titleTextView.setOnClickListener(titleClickListener);
            } else {
                isPageReady = false;

                if (CommonInfo.layoutStyle == 3) {
                    actionBarView = inflater.inflate(R.layout.actionbar_normal_v3, container, false);
                    ((TextView) actionBarView.findViewWithTag("Text")).setText(config.getString("FunctionName"));
                    Button rightBtn = (Button) actionBarView.findViewWithTag("BtnRight");

                    // On the special market with the cross-exchange switch on, the right button
                    // opens CrossExchangeV2 with the current rows, the market type and the
                    // function name.
                    if (isSpecialMarket && crossExchangeDefault) {

                        rightBtn.setVisibility(View.VISIBLE);

                        rightBtn.setEnabled(true);
                        rightBtn.setPadding(10, 0, 10, 0);
                        rightBtn.setText(textProperties.getProperty("CrossExchangeFragment",
                                "\u4ea4\u53c9\u532f\u7387"));
                        actionBarView.findViewWithTag("BtnRight").setOnClickListener(new View.OnClickListener
                                () {

                            @Override
                            public void onClick(View v) {
                                Bundle outState = new Bundle();

                                outState.putString("FunctionType", "EventManager");
                                outState.putString("FunctionEvent", "CrossExchangeV2");

                                Bundle config = new Bundle();

                                config.putParcelableArrayList("ItemSet", stockItems);
                                config.putString("MarketType", marketType);
                                config.putString("FunctionName", FinanceListManager.this.config.getString
                                        ("FunctionName"));

                                outState.putBundle("Config", config);

                                host.restoreState(outState);
                            }
                        });
                    } else {
                        rightBtn.setVisibility(View.GONE);
                    }
                } else {

                    if (isSpecialMarket && crossExchangeDefault) {
                        actionBarView = inflater.inflate(R.layout.actionbar_style_simple, container, false);

                        DratetoActionBarButton btn = (DratetoActionBarButton) actionBarView.findViewById(R.id
                                .actionbar_right);

                        btn.setVisibility(View.VISIBLE);
                        btn.setText(textProperties.getProperty("CrossExchangeFragment",
                                "\u4ea4\u53c9\u532f\u7387"));

                        btn.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View view) {
                                Bundle outState = new Bundle();

                                outState.putString("FunctionType", "EventManager");
                                outState.putString("FunctionEvent", "CrossExchangeV2");

                                Bundle config = new Bundle();

                                config.putParcelableArrayList("ItemSet", stockItems);
                                config.putString("MarketType", marketType);
                                config.putString("FunctionName", FinanceListManager.this.config.getString
                                        ("FunctionName"));

                                outState.putBundle("Config", config);

                                host.restoreState(outState);
                            }
                        });

                    } else {
                        // The zoom buttons start hidden; updatePaging shows them when the market
                        // needs paging.
                        actionBarView = inflater.inflate(R.layout.actionbar_style_zoom, container, false);
                        actionBarView.findViewById(R.id.actionbar_zoom_left).setVisibility(View.INVISIBLE);
                        actionBarView.findViewById(R.id.actionbar_zoom_right).setVisibility(View
                                .INVISIBLE);
                    }

                    DratetoTextView titleTextView = (DratetoTextView) actionBarView.findViewById(R.id.actionbar_title);
                    titleTextView.setTextSize(UICalculator.dpToPx(activity, 20));
                    titleTextView.setGravity(Gravity.CENTER);
                    titleTextView.setText(config.getString("FunctionName"));
                }
            }
        } else {

            // Custom and MyStock pages share one action bar with edit, mode and smart page
            // buttons.
            TextView titleTextView;

            if (CommonInfo.layoutStyle == 3) {
                actionBarView = inflater.inflate(R.layout.actionbar_normal_v3, container, false);
                titleTextView = (TextView) actionBarView.findViewWithTag("Text");
                editButton = actionBarView.findViewWithTag("BtnRight");
                modeButton = actionBarView.findViewById(R.id.actionbar_mode);
            } else {
                actionBarView = inflater.inflate(R.layout.actionbar_finance_list_manager_v2, container, false);
                titleTextView = (TextView) actionBarView.findViewById(R.id.actionbar_title);
                editButton = actionBarView.findViewById(R.id.actionbar_edit);
                modeButton = actionBarView.findViewById(R.id.actionbar_mode);
                smartNextButton = actionBarView.findViewById(R.id.actionbar_zoom_smart_right);
                smartPrevButton = actionBarView.findViewById(R.id.actionbar_zoom_smart_left);
                ((DratetoActionBarButton) smartNextButton).setText(activity.getResources().getString
                        (R.string.BtnPageDown));
                ((DratetoActionBarButton) smartPrevButton).setText(activity.getResources().getString
                        (R.string.BtnPageUp));
            }

            setupEditButton();

            // MyStock shows its fixed title and a refresh button.
            if (isMyStockList) {

                titleTextView.setText(TradeImpl.tradeInfo.getMessage("BACK_LIST_TITLE"));

                if (CommonInfo.layoutStyle == 3) {
                    editButton.setVisibility(View.GONE);
                } else {
                    editButton.setVisibility(View.INVISIBLE);
                }

                setupRefreshButton();
            } else {

                // A saved group id that no longer exists falls back to the first group, which is
                // saved and then loaded with case 23.
                if (Arrays.asList(groupIds).contains(groupId)) {
                    setTitle(groupTitle = getGroupName(groupId));
                } else {
                    if (hasMyStockQuery()) {
                        myStockQuery.clear();
                    }

                    listManager.setMyStockList(false);
                    listManager.setCustomList(true);

                    isDataLoaded = false;

                    groupId = groupIds[0];
                    listManager.getListView().setGroup(groupId, groupIds);
                    PreferenceUtility.putString(activity,
                            "GID_" + CommonInfo.productId + "_" + CommonInfo.brokerId, groupId);

                    setTitle(groupTitle = getGroupName(groupId));
                    editButton.setVisibility(View.VISIBLE);

                    isDelayed = false;
                    resetGroupAndLoad(23);
                    listManager.getListView().resetSort(null);
                }
                if (groupId.contains("smart")) {
                    if (smartPageCount > 1) {
                        editButton.setVisibility(View.GONE);
                        modeButton.setVisibility(View.GONE);
                        if(smartNextButton!=null){smartNextButton.setVisibility(View.VISIBLE);}
                        if(smartPrevButton!=null){smartPrevButton.setVisibility(View.VISIBLE);}
                    } else {
                        editButton.setVisibility(View.GONE);
                        modeButton.setVisibility(View.GONE);
                        if(smartNextButton!=null){smartNextButton.setVisibility(View.GONE);}
                        if(smartPrevButton!=null){smartPrevButton.setVisibility(View.GONE);}
                    }
                    updateSmartPagingButtons();
                } else {
                    editButton.setVisibility(View.VISIBLE);
                    modeButton.setVisibility(View.VISIBLE);
                    if(smartNextButton!=null){smartNextButton.setVisibility(View.GONE);}
                    if(smartPrevButton!=null){smartPrevButton.setVisibility(View.GONE);}
                }
            }

            Drawable drawable = activity.getResources().getDrawable(R.drawable.b_btn_actionbar_down_n);

            if (drawable != null) {
                drawable.setBounds(0, 0, (int) UICalculator.dpToPx(activity, 25),
                        (int) UICalculator.dpToPx(activity, 25));
                titleTextView.setCompoundDrawablePadding((int) UICalculator.dpToPx(activity, 5));
                titleTextView.setCompoundDrawables(null, null, drawable, null);
            }

            if (CommonInfo.layoutStyle == 3) {
                ((Button) editButton).setText(textProperties.getProperty("FINANCE_LIST_MANAGER_EDIT", ""));
            } else {
                setupListModeButton();
            }

            // MyStock keeps the refresh listener. Other lists open FinanceListEditManager with the
            // group id, name, codes and the rows keyed by code.
            if (!isMyStockList) {
                editButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Bundle outState = new Bundle();

                        outState.putString("FunctionType", "EventManager");
                        outState.putString("FunctionEvent", "FinanceListEditManager");

                        Bundle config = new Bundle();

                        config.putString("Gid", groupId);
                        config.putString("GroupName", groupNames.getString(groupId));
                        config.putStringArray("GroupItemCode", stockCodes);

                        Bundle tmpBundle = new Bundle();

                        if (stockItems != null) {
                            for (int i = 0; i < stockItems.size(); i++) {
                                tmpBundle.putParcelable(stockItems.get(i).code, stockItems.get(i));
                            }
                        }

                        config.putParcelable("GroupItemData", tmpBundle);

                        outState.putBundle("Config", config);

                        host.restoreState(outState);
                    }
                });
            }

            // The smart page buttons only post cases 88 and 89, which check the bounds.
            if (smartNextButton != null && smartPrevButton != null) {
            smartNextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mainHandler.sendEmptyMessage(88);
                }
            });

            smartPrevButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mainHandler.sendEmptyMessage(89);
                }
            });
            }

            titleTextView.setOnClickListener(titleClickListener);

            isPageReady = true;
        }

        // Back unsubscribes and clears every queued handler message before navigating; in style 3
        // it also stops and resets analytics when they are enabled.
        if (CommonInfo.layoutStyle == 3) {
            ((Button) actionBarView.findViewWithTag("BtnLeft")).setText(textProperties.getProperty
                    ("BACK", "\u8fd4\u56de"));

            actionBarView.findViewWithTag("BtnLeft").setOnClickListener(new View.OnClickListener
                    () {

                @Override
                public void onClick(View v) {
                    if (CommonInfo.analyticsEnabled) {
                        Analytics.getInstance().stop();
                        Analytics.getInstance().reset();
                    }
                    unsubscribeTelegram();
                    mainHandler.removeCallbacksAndMessages(null);
                    pushHandler.removeCallbacksAndMessages(null);
                    queryResultHandler.removeCallbacksAndMessages(null);
                    handleBack();
                }
            });
        } else {
            DratetoActionBarButton backBtn = (DratetoActionBarButton) actionBarView.findViewById(R.id
                    .actionbar_left);
            backBtn.setText(textProperties.getProperty("BACK", "\u8fd4\u56de"));

            backBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    unsubscribeTelegram();
                    mainHandler.removeCallbacksAndMessages(null);
                    pushHandler.removeCallbacksAndMessages(null);
                    queryResultHandler.removeCallbacksAndMessages(null);
                    handleBack();
                }
            });
        }

        getActionBar().setCustomView(actionBarView);

        if (CommonInfo.productId.equalsIgnoreCase("MTK") && isCustomList && CommonInfo.analyticsEnabled) {
            Analytics.getInstance().start(activity);
        }

        // Market and extra-cloud pages refresh the list once, through case 14.
        if (!isCustomList && !listManager.isMyStockList()) {
            mainHandler.sendEmptyMessage(14);
        }

        // MyStock group: rows start as code-only placeholders from the query's codes before the
        // request goes out.
        if (groupId != null && groupId.equals("MyStock")) {

            if (hasMyStockQuery()) {
                String[] codes = myStockQuery.getStockCodes().split(",");
                stockCodes = codes;
                stockIds = Arrays.copyOf(codes, codes.length);
            } else {
                stockCodes = null;
                stockIds = null;
            }

            listManager.getListView().setStockIds(stockIds);
            initStockItems(stockCodes);
            requestStockData();
            mainHandler.sendEmptyMessage(10);
        }

        return listManager.getListView().getView();
    }

    /**
     * Sets the edit icon and size. A tap opens FinanceListEditManager with the group id, name and
     * codes, and a bundle of rows keyed by code.
     */
    protected void setupEditButton() {
        editButton.setBackgroundResource(R.drawable.btn_edit);
        ViewGroup.LayoutParams layoutParams = editButton.getLayoutParams();
        layoutParams.height = layoutParams.width = iconSize;
        editButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Bundle outState = new Bundle();

                outState.putString("FunctionType", "EventManager");
                outState.putString("FunctionEvent", "FinanceListEditManager");

                Bundle config = new Bundle();

                config.putString("Gid", groupId);
                config.putString("GroupName", groupNames.getString(groupId));
                config.putStringArray("GroupItemCode", stockCodes);

                Bundle tmpBundle = new Bundle();

                if (stockItems != null) {
                    for (int i = 0; i < stockItems.size(); i++) {
                        tmpBundle.putParcelable(stockItems.get(i).code, stockItems.get(i));
                    }
                }

                config.putParcelable("GroupItemData", tmpBundle);

                outState.putBundle("Config", config);

                host.restoreState(outState);
            }
        });
    }

    @Override
    public boolean isOverSeaQuote() {
        return isOverSea;
    }

    @Override
    public void onDestroyView() {
        // Undoes the setup of onCreateView: stops alerts, unsubscribes, removes the push listener and drops
        // queued messages. isFirstLoad and the "NO" status make the next load rebuild the baseline
        // and re-seed the sound items.
        super.onDestroyView();

        AppInfo.observer.unregister(this, EnumSet.ObserverType.CALL_CHANGE);

        // Clears the host's delayed indicator.
        host.setDelayed(false);

        isInForeground = false;

        if (listManager.isCustomList() || listManager.isMyStockList()) {
            CommonInfo.isCustomListShowing = false;

            if (alertManager != null) {
                alertManager.release();
                alertManager.setItems(null);
            }

            if (soundItems != null) {
                soundItems.clear();
            }
        }

        // Resets the custom flag set in onCreateView.
        AppInfo.dataBundle.putBoolean("IS_CUSTOM", false);

        if (isOverSea) {
            PublishTelegram.getInstance().unsubscribe("e");
        } else {
            unsubscribeTelegram();
        }

        NetworkManager.getInstance().removePushListener(pushCallback);

        actionHandler.removeCallbacksAndMessages(null);
        mainHandler.removeCallbacksAndMessages(null);
        pushHandler.removeCallbacksAndMessages(null);

        listManager.getListView().onPause();
        isFirstLoad = true;

        if (stockQueryStatus != null) {
            for (int i = 0; i < stockQueryStatus.length; i++) {
                stockQueryStatus[i][2] = "NO";
            }
        }
    }

    /**
     * Reloads the group whose id is saved under the GID preference key, not the groupId field, so
     * callers save the id first. The baseline is cleared. Smart groups start a session-bound page
     * query (case 87), stored groups go through handleGroupData with the caller's code, and
     * MyStock resets its rows from the query's codes and requests them. Nothing loads when custom
     * data is missing.
     */
    protected void resetGroupAndLoad(int what) {
        onGroupChanged(groupId = PreferenceUtility.getString(activity,
                "GID_" + CommonInfo.productId + "_" + CommonInfo.brokerId));

        listManager.getListView().setGroup(groupId, groupIds);
        AnalyticsUtility.getInstance().track("FinanceListManagerA", "grp_id", groupId);

        if (CustomListUtility.getCustomData(activity) != null) {
            FunctionLog.log("setDefault(" + what + ")");
            if (baseItems == null) {
                baseItems = new ArrayList<>();
            } else {
                baseItems.clear();
            }
            if (!listManager.isMyStockList()) {
                if (customItemBundle != null) {
                    customItemBundle.clear();
                }
                if (positionBundle != null) {
                    positionBundle.clear();
                }

                // The smart helper is initialised with the session's customer and session ids
                // before the page query.
                if (groupId.contains("smart")) {
                    SessionInfo info = SessionInfo.getInstance();
                    String sessionId = info.getSessionId();
                    SmartStockHelper.init(info.getCustomerId(), sessionId);
                    mainHandler.sendEmptyMessage(87);
                } else {
                    handleGroupData(CustomListUtility.getGroupBundle(activity), what);
                }

            } else {
                if (hasMyStockQuery()) {
                    String[] codes = myStockQuery.getStockCodes().split(",");
                    stockCodes = codes;
                    stockIds = Arrays.copyOf(codes, codes.length);
                } else {
                    stockCodes = null;
                    stockIds = null;
                }

                listManager.getListView().setStockIds(stockIds);
                initStockItems(stockCodes);
                requestStockData();
                mainHandler.sendEmptyMessage(10);
            }
        }
    }

    /**
     * Marks every market as not yet seeded, so the next load seeds soundItems again.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        if (stockQueryStatus != null) {
            for (int i = 0; i < stockQueryStatus.length; i++) {
                stockQueryStatus[i][2] = "NO";
            }
        }
    }

    /**
     * Keeps the config keys in step with the mode, so a restart from a mode switch reopens the
     * same view: extra-cloud mode stores its market and title, and custom mode clears them.
     */
    protected void setExtraCloudMode(boolean isExtra) {

        isExtraCloudGroup = isExtra;
        listManager.setExtraCloudGroup(isExtra);

        if (isExtra) {
            config.putBoolean("Custom", false);
            config.putBoolean("ExtraCloudGroup", true);
            config.putString("MarketType", marketType);
            config.putString("ShareName", groupTitle);
        } else {
            config.putBoolean("Custom", true);
            config.putBoolean("ExtraCloudGroup", false);
            config.putString("MarketType", "");
            config.putString("ShareName", "");
        }
    }

    /**
     * Style 3 shows the given title; other styles render groupTitle, fitted to a third of the
     * screen width at 15dp.
     */
    protected void setTitle(String title) {
        if (CommonInfo.layoutStyle == 3) {
            ((TextView) actionBarView.findViewWithTag("Text")).setText(title);
        } else {
            UICalculator.setAutoText((TextView) actionBarView.findViewById(R.id.actionbar_title), groupTitle,
                    (int) UICalculator.getWidth(activity) / 3, UICalculator.dpToPx(activity, 15));
        }
    }

    /**
     * Appends each sub-group heading to the labels in HashMap order. For each heading it records
     * the entry names in subGroupNames, plus a listener that opens the chosen entry as an
     * extra-cloud market view and requests its data. Without sub-groups the same array is
     * returned.
     */
    protected String[] buildGroupMenu(String[] labels) {

        if (subGroupMap != null && subGroupMap.size() > 0) {

            List<String> labelList = new ArrayList<>(Arrays.asList(labels));

            subGroupActions = new HashMap<>();

            for (Map.Entry<String, ArrayList<CustomGroupInfo>> entry : subGroupMap.entrySet()) {

                String group = entry.getKey();
                final ArrayList<CustomGroupInfo> groupInfos = entry.getValue();
                labelList.add(group);

                ArrayList<String> names = new ArrayList<>();

                for (CustomGroupInfo info : groupInfos) {
                    names.add(info.name);
                }
                subGroupNames.put(group, names);

                subGroupActions.put(group, new GroupSelectListener() {
                    @Override
                    public boolean onSelect(int i) {
                        marketType = groupInfos.get(i).marketType;
                        groupTitle = groupInfos.get(i).name;

                        listManager.setCustomList(false);
                        listManager.setMyStockList(false);

                        setExtraCloudMode(true);

                        if (CommonInfo.layoutStyle == 3) {
                            TextView titleTextView = (TextView) actionBarView.findViewWithTag("Text");
                            editButton = actionBarView.findViewWithTag("BtnRight");
                            modeButton = actionBarView.findViewById(R.id.actionbar_mode);
                            titleTextView.setText(groupTitle);
                        } else {
                            TextView titleTextView = (TextView) actionBarView.findViewById(R.id.actionbar_title);
                            editButton = actionBarView.findViewById(R.id.actionbar_edit);
                            modeButton = actionBarView.findViewById(R.id.actionbar_mode);

                            UICalculator.setAutoText(titleTextView, groupTitle,
                                    (int) UICalculator.getWidth(activity) / 3,
                                    UICalculator.dpToPx(activity, 15));
                        }
                        if (CommonInfo.layoutStyle == 3) {
                            editButton.setVisibility(View.GONE);
                        } else {
                            editButton.setVisibility(View.INVISIBLE);
                        }

                        requestStockData();

                        return true;
                    }
                });
            }

            String[] menu = labelList.toArray(new String[labelList.size()]);
            filterGroupMenu(menu);
            return menu;
        }

        filterGroupMenu(labels);
        return labels;
    }

    /**
     * Builds groupIds and groupLabels. Without a logged-in trade account, stored group ids are
     * followed by smart ids: stored "1" and "2" with smart "smart0:Tech" give ids ["1", "2",
     * "smart0"] and labels [name of 1, name of 2, "Tech"]. With a login the smart groups are left
     * out and "MyStock", with the MyStock label, is added last.
     */
    protected void loadCustomGroups() {
        EnumSet.CustomListType type = EnumSet.CustomListType.ALL;
        groupNames = CustomGroupUtility.getGroupNameBundle(activity, type);
        ArrayList<String> customGroupIds = CustomGroupUtility.getGroupIds(activity, type);

        boolean isEmpty = smartGroupBuilder.toString().equals("");
        String[] smartGroups;
        if (!isEmpty) {
            smartGroups = smartGroupBuilder.toString().split("@");
        } else {
            smartGroups = new String[0];
        }

        if (TradeImpl.account == null || !TradeImpl.account.isLogin()) {
            String[] item = customGroupIds.toArray(new String[customGroupIds.size()]);
            int smartCount = smartGroups.length;
            String[] items = new String[smartCount];

            for (int i = 0; i < smartCount; i++) {
                int index = smartGroups[i].indexOf(":");
                if (index != -1 && index > 0) {
                    items[i] = smartGroups[i].substring(0, index);
                }
            }

            groupIds = new String[item.length + smartCount];
            for (int i = 0; i < item.length; i++) {
                groupIds[i] = item[i];
            }
            for (int i = item.length; i < groupIds.length; i++) {
                groupIds[i] = items[i - item.length];
            }

            groupLabels = new String[groupIds.length];
            for (int i = 0; i < item.length; i++) {
                groupLabels[i] = groupNames.getString(groupIds[i]);
            }

            for (int i = item.length; i < groupLabels.length; i++) {
                int index = smartGroups[i - item.length].indexOf(":");
                if (index != -1) {
                    groupLabels[i] = smartGroups[i - item.length].substring(index + 1, smartGroups[i -
                            item.length].length());
                }
            }
            return;
        }

        // a logged-in trade account adds the "MyStock" group at the end
        groupIds = new String[customGroupIds.size() + 1];
        for (int i = 0; i < customGroupIds.size(); i++) {
            groupIds[i] = customGroupIds.get(i);
        }
        groupIds[groupIds.length - 1] = "MyStock";

        groupLabels = new String[groupIds.length];
        for (int i = 0; i < groupIds.length - 1; i++) {
            groupLabels[i] = groupNames.getString(groupIds[i]);
        }

        groupLabels[groupIds.length - 1] = TradeImpl.tradeInfo.getMessage("BACK_LIST_TITLE");
    }

    @Override
    public void onPause() {
        super.onPause();
        if (!isInForeground) {
            Analytics.getInstance().setEnabled(false);
        }
    }

    /**
     * Enables the smart page buttons by position: with 3 pages, index 0 enables only next, index 2
     * only previous, and index 1 both.
     */
    protected void updateSmartPagingButtons() {
        if (smartNextButton != null && smartPrevButton != null) {
            smartPrevButton.setClickable(true);
            smartNextButton.setClickable(true);
            if (smartPageIndex == 0) {
                smartPrevButton.setEnabled(false);
                smartNextButton.setEnabled(true);
            } else if (smartPageIndex == smartPageCount - 1) {
                smartPrevButton.setEnabled(true);
                smartNextButton.setEnabled(false);
            } else {
                smartPrevButton.setEnabled(true);
                smartNextButton.setEnabled(true);
            }
        }
    }

    /**
     * Host messages: 1 switches this page to the MyStock list, with the comma-joined codes in obj;
     * 2 shows obj as a toast; 3 updates the host UI.
     */
    @Override
    public void onMessage(Message msg) {
        int what = msg.what;
        if (what == 1) {
            listManager.setMyStockList(true);
            isDataLoaded = false;

            // Null or empty codes give an empty list.
            String etnStk = msg.obj == null ? null : msg.obj.toString();
            marketType = "01";
            if (TextUtils.isEmpty(etnStk)) {
                stockCodes = new String[0];
            } else {
                stockCodes = etnStk.split(",");
            }
            // A null stockIds makes the first reply rebuild the baseline; positions and rows start
            // empty.
            stockIds = null;
            listManager.getListView().setStockIds(stockIds);
            customItemBundle = null;
            stockItems = null;
            positionBundle = new Bundle();

            // Action bar changes run on the UI thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (CommonInfo.layoutStyle == 3) {
                        ((TextView) actionBarView.findViewWithTag("Text"))
                                .setText(TradeImpl.tradeInfo.getMessage("BACK_LIST_TITLE"));
                        UICalculator.setAutoText((TextView) actionBarView.findViewWithTag("Text"),
                                TradeImpl.tradeInfo.getMessage("BACK_LIST_TITLE"),
                                (int) UICalculator.getWidth(activity) / 3,
                                UICalculator.dpToPx(activity, 15));
                        actionBarView.findViewWithTag("BtnRight").setVisibility(View.GONE);
                    } else {
                        ((TextView) actionBarView.findViewById(R.id.actionbar_title))
                                .setText(TradeImpl.tradeInfo.getMessage("BACK_LIST_TITLE"));
                        UICalculator.setAutoText((TextView) actionBarView.findViewById(R.id.actionbar_title),
                                TradeImpl.tradeInfo.getMessage("BACK_LIST_TITLE"),
                                (int) UICalculator.getWidth(activity) / 3,
                                UICalculator.dpToPx(activity, 15));

                        actionBarView.findViewById(R.id.actionbar_edit).setVisibility(View.VISIBLE);
                        actionBarView.findViewById(R.id.actionbar_edit)
                                .setBackgroundResource(R.drawable.b_tbar_refresh);
                        actionBarView.findViewById(R.id.actionbar_edit).setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                if (myStockQuery != null) {
                                    MyStockParams params = myStockQuery.getParams();

                                    if (params != null) {
                                        myStockQuery.request(params);
                                        listManager.getListView().resetSort(null);
                                    }
                                }
                            }
                        });
                        config.putBoolean("Custom", !listManager.isMyStockList());
                    }
                }
            });

            // Case 10 reloads the list and case 6 refreshes it 500 ms later, while the request
            // goes out.
            mainHandler.sendEmptyMessage(10);
            mainHandler.sendEmptyMessageDelayed(6, 500L);

            requestStockData();
        } else if (what == 2) {
            ToastUtility.show(activity, (String) msg.obj);
            host.reloadPage();
        } else if (what == 3) {
            host.updateUi();
        }
    }

    /**
     * Custom pages re-request on any query change; market pages do so only when the changed server
     * type matches the quote kind they show.
     */
    @Override
    public void onQueryChanged(String query) {
        super.onQueryChanged(query);
        if (isCustom) {
            requestStockData();
        } else if (query.equals(SubBrokerageManager.ServerType.US.name()) && isUSQuote) {
            requestStockData();
        } else if (query.equals(SubBrokerageManager.ServerType.HK.name()) && isHKQuote) {
            requestStockData();
        } else if (query.equals(SubBrokerageManager.ServerType.CN.name()) && isCNQuote) {
            requestStockData();
        }
    }

    @Override
    public void onDataLoaded() {
        FunctionLog.log("refreshData()");

        // A market page has no group (groupId null) to reload from storage.
        if (!destroyed && groupId != null) {
            // Reloads from storage unless a MyStock query with params is showing on a visible
            // page.
            if (myStockQuery == null || myStockQuery.getParams() == null || !isPageVisible) {
                loadGroupItems(CustomListUtility.getGroupBundle(activity));
                loadCustomGroups();
                groupTitle = getGroupName(groupId);
                mainHandler.sendEmptyMessage(26);
                listManager.getListView().clear();

                soundItems.clear();
                alertManager.setItems(null);

                if (baseItems != null) {
                    for (int i = 0; i < baseItems.size(); i++) {
                        STKItem stk = new STKItem();
                        STKItemUtility.copy(stk, baseItems.get(i));
                        soundItems.add(stk);
                    }
                }

                mainHandler.sendEmptyMessage(11);
            }
        }
    }

    /**
     * Cloud-enabled custom and MyStock lists refresh their cloud data on each resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        Analytics.getInstance().setEnabled(true);

        listManager.getListView().onResume();

        if (TradeImpl.tradeInfo.isCloudEnabled() && (listManager.isCustomList() || listManager.isMyStockList())) {
            refreshCloudData();
        }
    }

    /**
     * The keys written here are the ones the restore branch of onCreate reads.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (listManager != null) {
            listManager.getListView().saveState(outState);
        }
        outState.putBundle("PositionTW", positionTwBundle);
        outState.putBundle("mCustomItemData", customItemBundle);
        outState.putBundle("Position", positionBundle);
        if (soundItems != null && soundItems.size() < 110) {
            outState.putSerializable("SoundData", soundItems);
        }
        outState.putInt("total", totalCount);
        outState.putInt("count", itemCount);
        outState.putInt("len", pageSize);
        outState.putInt("startIndex", pageIndex);
        outState.putInt("totalPage", totalPage);
        outState.putBoolean("isUSQuote", isUSQuote);
        outState.putBoolean("isCNQuote", isCNQuote);
        outState.putBoolean("isHKQuote", isHKQuote);
        outState.putBoolean("isOverSea", isOverSea);
    }

    /**
     * Releases the list view's resources each time the page stops.
     */
    @Override
    public void onStop() {
        super.onStop();
        listManager.getListView().release();
    }

    /**
     * A tap on the overlay calls the trade helper's openFunction with 0 and the current codes,
     * comma-joined.
     */
    @Override
    protected void initOverlayView() {
        overlayView.setImageResource(R.drawable.tendy_info);
        overlayView.setAlpha(120);
        overlayView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String codes = joinStockCodes();
                TradeImpl.helper.openFunction(activity, 0, codes);
            }
        });

        WindowManager.LayoutParams params = overlayParams;
        params.gravity = Gravity.TOP | Gravity.RIGHT;
        params.y = 960;
    }

    /**
     * Matches a single uppercase letter only: "A" is true, while "AB" and "a" are false.
     */
    @Override
    public boolean isLetterGroup() {
        return !TextUtils.isEmpty(groupId) && groupId.matches("[A-Z]");
    }

    /**
     * Back goes to the list view first. If the list view does not consume the key, subscriptions
     * and queued messages are cleared and handleBack navigates.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        if (listManager.getListView().onKeyDown(keyCode, event)) {
            return true;
        }
        unsubscribeTelegram();
        mainHandler.removeCallbacksAndMessages(null);
        pushHandler.removeCallbacksAndMessages(null);
        queryResultHandler.removeCallbacksAndMessages(null);
        handleBack();
        return true;
    }

    /**
     * Call status 0 clears inCall on the alert adapter; status 2 sets it and stops any sound.
     */
    @Override
    public void onObserverEvent(EnumSet.ObserverType enumSetType, Bundle bundle, Bundle bundle1) {
        if (enumSetType == EnumSet.ObserverType.CALL_CHANGE) {
            int status = bundle.getInt("CALL_STATUS_TYPE");
            if (status == 0) {
                if (alertManager != null) {
                    alertManager.inCall = Boolean.FALSE;
                }
            } else if (status == 2) {
                if (alertManager != null) {
                    alertManager.inCall = Boolean.TRUE;
                    alertManager.stopSound();
                }
            }
        }
    }

    /**
     * Resets the rows to code-only placeholders for the given codes. The same STKItem object is
     * stored in customItemBundle, baseItems and stockItems, so a change to one shows in all three
     * until later loads replace them. positionBundle and baseItems must be non-null, and null
     * codes change nothing.
     */
    protected void initStockItems(String[] codes) {
        Logger.log("FinanceListManagerV2:createDefaultSTKItemAndPositionList()");
        if (codes != null) {
            stockItems = new ArrayList<>();
            if (customItemBundle == null) {
                customItemBundle = new Bundle();
            } else {
                customItemBundle.clear();
            }
            positionBundle.clear();
            baseItems.clear();
            for (int i = 0; i < codes.length; i++) {
                STKItem item = new STKItem();
                item.code = codes[i];
                customItemBundle.putParcelable(codes[i], item);
                baseItems.add(item);
                stockItems.add(item);
                positionBundle.putInt(codes[i], i);
            }
        }
    }

    @Override
    public boolean isFunctionEnabled() {
        return CustomGroupUtility.isEnabled(getFragmentKey());
    }

    /**
     * State 0 schedules one request through case 27 after 100 ms, replacing any queued one; other
     * states ask the host to reload.
     */
    @Override
    protected void notifyNetworkStatusChanged(NetworkStatusEvent e) {
        if (debugLog) {
            Log.d("FinanceListManagerV2", "notifyNetworkStatusChanged=" + e.state);
        }
        if (e.state == 0) {
            mainHandler.removeMessages(27);
            mainHandler.sendEmptyMessageDelayed(27, 100L);
        } else {
            host.reloadPage();
        }
    }

    /**
     * Market pages unsubscribe their marketName server. Custom pages unsubscribe every market type
     * listed in marketTypeHistory, so "X,Y," unsubscribes X and Y.
     */
    protected void unsubscribeTelegram() {
        if (marketName == null) {
            String history = marketTypeHistory;
            if (history != null) {
                String[] marketTypes = history.split(",");
                for (int i = 0; i < marketTypes.length; i++) {
                    if (marketTypes[i].length() > 0) {
                        PublishTelegram pst = PublishTelegram.getInstance();
                        pst.unsubscribe(pst.getServerName(marketTypes[i], false));
                    }
                }
            }
        } else {
            PublishTelegram pst = PublishTelegram.getInstance();
            pst.unsubscribe(pst.getMarketServerName(marketName, false));
        }
    }

    /**
     * Subclass hook called with each reloaded group id; it does nothing here.
     */
    protected void onGroupChanged(String gid) {}

    /**
     * Subclass hook called after the edit and mode buttons are shown for a normal group.
     */
    protected void onGroupButtonsShown() {}

    /**
     * Subclass hook to adjust the menu labels; it returns them unchanged here.
     */
    protected String[] filterGroupMenu(String[] labels) {
        return labels;
    }

    @Override
    public boolean canSwipeBack() {
        return true;
    }

    /**
     * Subclass hook whose result is passed to the long-click menu as isOtherGroup.
     */
    protected boolean isOtherGroup() {
        return false;
    }

    /**
     * Subclass hook for menu entries; returning true ends the selection.
     */
    protected boolean handleMenuItem(String title) {
        return false;
    }

    /**
     * Handles the server reply to a stock deletion. On success it saves the new group data and
     * names locally, then either lets the host's cloud sync take over or posts a reload.
     */
    public class GroupEditCallback implements TelegramCallback {

        private String groupIdValue;
        private String groupNameValue;
        private STKItem stockItem;

        public GroupEditCallback(String groupIdValue, String groupNameValue, STKItem stockItem) {
            this.groupIdValue = groupIdValue;
            this.groupNameValue = groupNameValue;
            this.stockItem = stockItem;
        }

        /**
         * On custom lists it clears the deleted row's highlight in the list and the alert adapter.
         * It then posts actionHandler what 102, which resets the seeding flags and reloads the
         * group.
         */
        private void sendGroupUpdate(STKItem item, String gsn, String group, String gid) {

            if (listManager.isCustomList()) {

                STKItem customStockItem = stockItems.get(positionBundle.getInt(item.code));

                customStockItem.highlight = false;

                if (alertManager != null) {
                    alertManager.updateItem(positionBundle.getInt(item.code), customStockItem);
                }
            }

            String[] message = new String[]{item.name, gid, group};

            Message m = new Message();
            m.what = 102;
            m.obj = message;

            Bundle b = new Bundle();
            b.putString("GSN", gsn);
            m.setData(b);

            actionHandler.sendMessage(m);
        }

        /**
         * When the host's sync returns true, the host has taken the edit and no reload is posted
         * here.
         */
        @Override
        public void onResponse(TelegramResponse r) {

            if (destroyed) {
                return;
            }

            if (r.code == 0 && r.status == 0) {
                CustomListUtility.saveGroup(activity, groupIdValue, groupNameValue, null);
                CustomGroupHelper.saveGroupName(activity, groupIdValue, groupNameValue);

                if (true == CommonInfo.cloudSync) {
                    PreferenceUtility.remove(activity,
                            "LIST_STK_NAME_" + CommonInfo.productId + "_" + CommonInfo.brokerId);
                    CustomGroupUtility.updateGroupNames(activity, groupId);
                }

                boolean sendUpdate = activity instanceof CloudSyncHost
                        ? !((CloudSyncHost) activity).sync(groupId, ICloudSyncListener.ActionType.Edit,
                        new ICloudSyncListener() {})
                        : true;

                if (sendUpdate) {
                    sendGroupUpdate(stockItem, groupIdValue, groupNameValue, groupId);
                }
            }
        }

        /**
         * A timeout shows a dialog and leaves the local group data unchanged.
         */
        @Override
        public void onTimeout() {
            host.reloadPage();

            if (destroyed) {
                return;
            }

            DialogHelper.createMessageDialog(activity, textProperties.getProperty
                            ("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"),
                    null).show();
        }
    }

    /**
     * Sub-group entry: its display name and the market type it opens.
     */
    private class CustomGroupInfo {
        String name;
        String marketType;
    }
}
