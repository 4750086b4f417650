/*
 * Shows a live odd-lot quote list for one stock group inside a fragment, and lets the user switch
 * groups, sort, open details and leave. For market groups, queryOddStayList asks the server for
 * the group's codes. queryStocks then runs a board-lot query and keeps only items whose status
 * flag has bit 14 set. queryOddStock2 queries the same codes with an ".OD" suffix, merges the
 * quotes and subscribes to push. Custom groups get their codes from GroupUtil through
 * setDefaultGroup and handleStockCodeBack instead. stockCodes, stockDataList and stockItems are
 * kept index-aligned, and the query callbacks and push merges rely on that. Pushes that arrive
 * while sorting or while older ones wait are queued, replayed through a single-thread executor,
 * merged on mainHandler's thread and drawn through pushHandler.
 */
package com.drateto.function;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.drateto.securities.utility.AppLog;
import com.drateto.network.PushListener;
import com.drateto.variable.object.PushManager;
import com.drateto.network.TelegramCallback;
import com.drateto.network.TelegramEvent;
import com.drateto.network.TelegramResponse;
import com.drateto.telegram.request.RequestBuilder;

import com.drateto.finance.sqlite.util.FinanceDatabase;
import com.drateto.function.tracker.AnalyticsTracker;
import com.drateto.function.financelist.FinanceEventListener;
import com.drateto.function.financelist.FinanceSortableListView;
import com.drateto.function.financelist.FinanceViewManager;
import com.drateto.function.kernal.MainActivity;
import com.drateto.function.object.AppState;
import com.drateto.function.object.MenuActionListener;
import com.drateto.function.object.StockData;
import com.drateto.function.object.StockItemListener;
import com.drateto.function.util.ActivityNavigator;
import com.drateto.function.util.AppEventDispatcher;
import com.drateto.function.util.DebugLog;
import com.drateto.function.util.FunctionUtil;
import com.drateto.function.util.GroupUtil;
import com.drateto.function.util.StockPickerHelper;
import com.drateto.telegram.parser.ParseResult;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.EnumSet.ObserverType;
import com.drateto.variable.object.GlobalConfig;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.StockListResult;
import com.drateto.variable.object.trade.TradeActivity;
import com.drateto.variable.object.trade.TradeListener;
import com.drateto.variable.object.trade.TradeManager;
import com.drateto.variable.object.trade.TradeObserver;
import com.drateto.finance.sqlite.util.PreferenceStore;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.variable.utility.StockItemUtil;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.ActionDialog;
import com.drateto.widget.FinanceDataLayout;
import com.drateto.widget.FinanceRowLayout;
import com.drateto.widget.FinanceTextView;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.dialog.DialogHelper;
import com.drateto.widget.menu.listener.GroupSelectListener;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLDecoder;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/*
 * 零股財經網股票列表
 *
 * 先查詢整股報價篩選清單, 再查詢零股報價, 最後註冊 PUSH 更新列表.
 */
public class FinanceListManagerV2 extends BaseFragment2
        implements TradeObserver, StockItemListener {

    /**
     * Values for msg.what on mainHandler; each must stay distinct because handleMessage switches
     * on them.
     */
    private static final int HANDLER_BUILD = 0;
    private static final int HANDLER_RERENDER_LIST = 4;
    private static final int HANDLER_SHOW_PROGRESS_DIALOG = 6;
    private static final int HANDLER_RESET_DATA = 10;
    private static final int HANDLER_DISMISS_LOADING = 14;
    private static final int HANDLER_CODE_OPR = 15;
    private static final int HANDLER_ON_DATALOADED = 16;
    private static final int HANDLER_TIMEOUT = 18;
    private static final int HANDLER_NO_STOCKS = 19;
    private static final int HANDLER_DIALOG_TIMEOUT = 20;
    private static final int HANDLER_QUERY_STOCK = 25;
    private static final int HANDLER_RENDER_TITLE = 26;
    private static final int HANDLER_SEND_TELEGRAM = 27;
    private static final int HANDLER_QUERY_ODD_STOCK2 = 60;
    private static final int HANDLER_UPDATE_STKDATA = 61;

    /**
     * Modes for setDefaultGroup, which handleStockCodeBack switches on. INIT loads and queries
     * only a non-empty list, RESET reloads and forces a query, and SWITCH dismisses the group
     * dialog before reloading custom codes or re-fetching a market list.
     */
    private static final int DEFAULT_GROUP_INIT = 22;
    private static final int DEFAULT_GROUP_RESET = 23;
    private static final int DEFAULT_GROUP_SWITCH = 24;

    /**
     * Event types delivered to actionListener by the list view; types 4 and 5 are accepted but
     * ignored.
     */
    private static final int ACTION_LAYOUT_COMPLETE = 1;
    private static final int ACTION_STOCK_DETAIL = 2;
    private static final int ACTION_LONG_CLICK = 3;
    private static final int ACTION_GROUP_CHANGE = 6;
    private static final int ACTION_SORT = 7;
    private static final int ACTION_REQUEST_QUOTE = 8;

    /**
     * Request codes compared in onActivityResult; any other code falls through to the stock
     * picker.
     */
    private static final int REQUEST_PUSH_DATA = 100;
    private static final int REQUEST_ADD_CUSTOM = 101;

    /**
     * When true, onQuoteUpdate logs each network status change. menuMode and useMainMenu only
     * matter when the group menu is attached to MainActivity in titleClickListener.
     */
    public static boolean debugEnabled;
    public static String menuMode = "both";
    public static boolean useMainMenu;
    /**
     * Created once in onCreate when null; nearly every method dereferences it without a check, so
     * it must exist before onCreateView.
     */
    protected FinanceViewManager financeManager;

    protected ActionDialog groupDialog;
    protected View actionBarView;
    protected String shareName = "";
    /**
     * When false, onPause marks the analytics tracker inactive; onDestroyView resets it to false.
     */
    private boolean keepTracking = false;
    /**
     * Becomes true only after odd-lot quotes are merged and the push subscription is sent;
     * pushHandler drops row updates while it is false, and every group change clears it first.
     */
    protected boolean keepQuoteAlive = false;
    /**
     * totalCount, pageCount, totalPage, listLength and startIndex are written to and read from the
     * saved instance state; listLength comes from the "ListCount" config property on a fresh
     * start.
     */
    protected int totalCount = 0;
    protected int pageCount = 0;
    protected int totalPage = 0;
    private int listLength = 0;
    private int startIndex = 0;
    /**
     * Cleared the first time a RESET load runs in handleStockCodeBack.
     */
    private boolean firstLoad = true;

    /**
     * Passed to host.setDataLoaded by HANDLER_ON_DATALOADED, and reset to false before each quote
     * request is sent.
     */
    protected boolean needRefresh = false;
    /**
     * While true, quoteListener queues byte pushes instead of applying them, so row positions stay
     * valid during a reorder.
     */
    private boolean isSorting = false; // 是否排序中
    protected String groupId; // 目前的群組代碼
    protected String[] groupIds; // 所有群組代碼
    protected String marketType;
    /**
     * Entries in encodedNames look like "prefix:urlencoded"; titleClickListener decodes them into
     * decodedNames, which has the same length as groupNames.
     */
    protected String[] encodedNames;
    protected String[] decodedNames;
    /**
     * Parallel to groupIds, indexed by groupPosition; getGroupName and the group switches read it
     * at the same index as groupIds.
     */
    private String[] groupNames;
    protected Map<String, GroupSelectListener> groupMenuItems;
    /**
     * Codes currently shown, in display order; getSelectedStkItems and updateStockDataList follow
     * this order when rebuilding the list.
     */
    protected String[] stockCodes;
    private int groupPosition; // 群組在陣列中的位置

    /**
     * One entry per shown code. After each query callback, index i here matches index i in
     * stockItems, and handlePushItem depends on this to map a code to a row.
     */
    private ArrayList<StockData> stockDataList;
    /**
     * When it holds an entry for the chosen group's display name, the group menu's onSelected
     * returns false without switching.
     */
    protected HashMap<String, ArrayList<Object>> resultSet;
    private boolean isCustomGroup;

    protected PushListener quoteListener = new PushListener() {

        @Override
        public void onPushMessage(String groupId, String body) {
            host.updateRecord(activity, body);
            try {
                String check = body.split(";")[1];
                String[] properties = check.split("@@");
                if(financeManager.hasLoaded() && containsStock(properties[6]))
                    mainHandler.sendEmptyMessage(HANDLER_RERENDER_LIST);
            } catch(Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        public void onPushBytes(String s, String s1, byte[] bytes) {
            // Only the first parsed item is used. It is applied at once only when no sort runs and
            // nothing is queued; otherwise it joins the queue tail, so it cannot overtake older
            // pushes.
            String respnoseString = PropertyLoader.bytesToString(bytes);
            STKItem bean = ParserTelegram.parse(ParserTelegram.ParserType.PUSH, respnoseString).items.get(0);
            if(!isSorting && pushQueue.isEmpty()) handlePushItem(bean);
            else pushQueue.add(bean);
        }
    };

    /**
     * Bound to the looper of the thread that constructs the fragment; handlePushItem compares
     * against this looper to decide whether to post work here.
     */
    protected Handler mainHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // Every message is skipped while the inherited resumed flag is true; the same flag
            // also gates onActivityResult, requestStockQuotes, onDataLoaded and the query
            // callbacks.
            if(resumed) return false;
            switch(msg.what) {
                case HANDLER_ON_DATALOADED:
                    host.setDataLoaded(needRefresh);
                    break;
                // Applies the shared PUSH_DATA bundle from the status store, then clears the
                // loading state.
                case HANDLER_RERENDER_LIST:
                    // 取得push結果
                    financeManager.getListView().updatePushData(AppState.statusStore.getBundle("PUSH_DATA"));
                    financeManager.getListView().setLoading(false);
                    break;
                // Rebuilds the view from the stockItems field as it is when the message runs, so
                // senders assign stockItems before posting this.
                case HANDLER_RESET_DATA:
                    if(financeManager != null) {
                        financeManager.getListView().resetData();
                        financeManager.getListView().updateItems(stockItems);
                        financeManager.getListView().notifyDataChanged();
                    }
                    break;
                case HANDLER_SHOW_PROGRESS_DIALOG:
                    financeManager.getListView().setLoading(true);
                    break;
                case HANDLER_UPDATE_STKDATA:
                    financeManager.getListView().setStockCodes(stockCodes);
                    financeManager.getListView().updateItems(stockItems);
                    financeManager.getListView().setLoading(false);
                    break;
                // Sent after odd-lot quotes are merged. It removes any pending SHOW_PROGRESS,
                // including the one queryOddStock2 posts 500 ms later, so the spinner does not
                // return. It then replays pushes that queued up while the list was loading.
                case HANDLER_BUILD:
                    financeManager.getListView().notifyDataChanged();
                    financeManager.getListView().updateFromBundle(stockItems);
                    mainHandler.removeMessages(HANDLER_SHOW_PROGRESS_DIALOG);
                    financeManager.getListView().setLoading(false);
                    dequeuePushItems();
                    break;
                // msg.obj carries the bit-14-filtered StockData list from queryStocks, which
                // becomes the new stockDataList.
                case HANDLER_QUERY_ODD_STOCK2:
                    queryOddStock2((ArrayList<StockData>) msg.obj);
                    break;
                case HANDLER_QUERY_STOCK:
                    AppLog.log("HANDLER_QUERY_STOCK");
                    // A null obj, as queryOddStayList sends it, falls back to the current
                    // stockDataList; force is true, so codes and the view are reset after
                    // filtering.
                    ArrayList<StockData> stocks = (ArrayList<StockData>) msg.obj;
                    if(stocks == null) stocks = stockDataList;
                    queryStocks(stocks, true);
                    break;
                case HANDLER_RENDER_TITLE:
                    updateTitleText(shareName);
                    break;
                case HANDLER_SEND_TELEGRAM:
                    requestStockQuotes();
                    break;
                case HANDLER_NO_STOCKS:
                    // Hides progress, then shows a non-cancelable alert built from text
                    // properties, with "關閉" as the fallback close label.
                    host.hideProgress();
                    DialogHelper.createAlertDialog(
                            activity,
                            android.R.drawable.ic_dialog_alert,
                            textProperties
                                    .getProperty("MSG_NOTIFICATION", ""),
                            textProperties
                                    .getProperty("ADD_CUSTOM_NO_MATCH_DATA",
                                            ""),
                            textProperties.getProperty("CLOSE", "關閉"),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(
                                        DialogInterface dialog,
                                        int which) {
                                    dialog.dismiss();
                                }
                            }, false).show();
                    break;
                case HANDLER_TIMEOUT:
                    // Shows msg.obj as text, or an empty toast when no object was attached.
                    host.hideProgress();
                    Toast.makeText(
                            activity,
                            msg.obj != null ? msg.obj.toString() : "",
                            Toast.LENGTH_SHORT).show();
                    break;
                case HANDLER_DIALOG_TIMEOUT:
                    host.hideProgress();
                    DialogHelper.createMessageDialog(
                            activity,
                            textProperties
                                    .getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"),
                            null).show();
                    // Drops every pending message, which also cancels queued query and render
                    // steps after a timeout.
                    mainHandler.removeCallbacksAndMessages(null);
                    break;
                case HANDLER_CODE_OPR:
                    // Re-runs group initialisation with the INIT mode.
                    setDefaultGroup(DEFAULT_GROUP_INIT);
                    break;
                case HANDLER_DISMISS_LOADING:
                    if(financeManager != null)
                        financeManager.getListView().setLoading(false);
                    break;
                default:
                    break;
            }
            return false;
        }
    });

    /**
     * Created in onCreate with an initial capacity of 100; it grows as needed and is drained only
     * by dequeuePushItems.
     */
    private Queue<STKItem> pushQueue;
    /**
     * Shut down in onDestroyView and recreated in onCreateView when found shut down, so a view
     * rebuilt after destruction still has a running executor.
     */
    private ExecutorService taskExecutor;

    /**
     * msg.what carries the row position and msg.obj the pushed item. Returning true keeps the
     * Handler's own handleMessage from also running. A failure such as a position past the end
     * after the list shrank is logged, not thrown.
     */
    private Handler pushHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if(!keepQuoteAlive) return true;
            int position = msg.what;
            STKItem bean = ((STKItem) msg.obj);
            try {
                financeManager.getListView().updateItemAt(position, bean, true);
            } catch(Exception e) {
                Log.e("QuoteList", "Exception on handle push data!", e);
            }
            return true;
        }
    });

    /**
     * 在背景執行緒處理一筆 PUSH 資料
     */
    private class PushItemTask implements Runnable {

        STKItem item;

        public PushItemTask(STKItem b) {
            this.item = b;
        }

        @Override
        public void run() {
            // A null item is skipped. Exceptions are printed so one bad item does not escape into
            // the executor or the main loop.
            if(this.item == null) return;
            try {
                handlePushItem(this.item);
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Dispatches list view events by type; data is the event's Bundle and view the row view that
     * raised it.
     */
    FinanceEventListener actionListener = new FinanceEventListener() {

        @Override
        public void onEvent(int type, Bundle data, Object view) {
            if(type == ACTION_LAYOUT_COMPLETE) {
                AppLog.log("FinanceEventImpl.ACTION_LAYOUT_COMPLETE");
                return;
            }
            if(type == ACTION_STOCK_DETAIL) {
                // Checks whether the item's detail functions include "OddLot" (case-insensitive).
                // The source of that list depends on GlobalConfig.buildNumber 0, 1 or 2. isAdd
                // stays true when none match or buildNumber is anything else. For example,
                // ["Quote","OddLot"] sets isAdd to false and no warning toast is shown.
                int itemPosition = data.getInt("ItemPosition");
                boolean isAdd = true;
                FinanceDatabase database = new FinanceDatabase(activity);
                database.prepare();
                if(GlobalConfig.buildNumber == 0) {
                    STKItem stkItem = stockItems.get(itemPosition);
                    String[] values = PropertyLoader.getFunctionNames(activity, stkItem.market, stkItem.type, stkItem.code);
                    for(int i = 0; i < values.length; i++) {
                        if(values[i].equalsIgnoreCase("OddLot")) {
                            isAdd = false;
                            break;
                        }
                    }
                } else if(GlobalConfig.buildNumber == 1) {
                    String[] values = FunctionUtil.getDetailFunctions(activity, stockItems.get(itemPosition));
                    for(int i = 0; i < values.length; i++) {
                        if(values[i].equalsIgnoreCase("OddLot")) {
                            isAdd = false;
                            break;
                        }
                    }
                } else if(GlobalConfig.buildNumber == 2) {
                    String[] values = FunctionUtil.getFunctionsByKey(activity, stockItems.get(itemPosition), "STOCK_DETAIL_FRAME_V2_NEW_DOWN_DEFAULT_FUNCTIONS");
                    for(int i = 0; i < values.length; i++) {
                        if(values[i].equalsIgnoreCase("OddLot")) {
                            isAdd = false;
                            break;
                        }
                    }
                }
                Bundle bundle = new Bundle();
                bundle.putString("FunctionType", "EventManager");
                bundle.putString("FunctionEvent", "StockDetail");
                Bundle bd = new Bundle();
                // Items carrying extraInfo do not open the detail page; the bundles built just
                // above are discarded.
                if(stockItems.get(itemPosition).extraInfo != null) return;

                // The whole list and the tapped position are passed, so the detail page receives
                // every item in the group.
                bd.putParcelableArrayList("ItemSet", stockItems);
                bd.putBoolean("isOddFinanceList", true);

                if(isAdd) {
                    ToastUtil.show(activity, "不支援零股詳細報價功能!");
                }
                bd.putInt("ItemPosition", itemPosition);
                bundle.putBundle("Config", bd);
                host.openFunction(bundle);
                return;
            } else if(type == 4 || type == 5) {
                // 此頁不處理
                return;
            } else if(type == ACTION_LONG_CLICK) {
                // The submenu is disabled only when the property is exactly "N"; a missing
                // property reads as "" and allows it.
                if(configProperties.getProperty("ENABLE_LONGCLICK_SUBMENU", "").equals("N")) return;
                final int position = data.getInt("ItemPosition");
                final STKItem stkItem = stockItems.get(position);
                // These flags are written into the fragment's own config Bundle, so they stay set
                // for later reads of config.
                config.putBoolean("isOtherGroup", isOtherGroup());
                config.putBoolean("isOddFinanceList", true);
                ActivityNavigator.openStockMenu(activity, stkItem, host, config, new MenuActionListener() {
                    @Override
                    public void onMenuAction(String menuId, int productType) {
                        FunctionUtil.runMenuAction(
                                activity, groupId, menuId, position,
                                config, null, null,
                                stockItems, host, stkItem, (ImageView) view
                        );
                    }
                });
                return;
            } else if(type == ACTION_GROUP_CHANGE) {
                // PagePosition indexes both groupIds and groupNames, so both arrays must be at
                // least that long. The push subscription and listener are dropped first so late
                // pushes for the old group are not merged into the new list.
                int Gid = data.getInt("PagePosition");

                AppLog.log("FinanceEventImpl.ACTION_GROUP_CHANGE == Gid=" + Gid);
                unsubscribeTelegram(); // 停止報價
                PushManager.getInstance().removeListener(quoteListener);
                resetTitleState();
                keepQuoteAlive = false;
                groupId = groupIds[Gid];
                groupPosition = Gid;
                financeManager.getListView().setGroup(groupId, groupIds);
                // 用客戶代碼及主機加以歸類
                PreferenceStore.saveString(
                        activity, "GID_"
                                + GlobalConfig.account + "_"
                                + GlobalConfig.serverAddress, groupId);
                shareName = groupNames[Gid];
                ((TextView) actionBarView.findViewById(R.id.actionbar_title))
                        .setText(shareName);
                // The title is set directly and then again through HANDLER_RENDER_TITLE, which
                // fits shareName to a third of the screen width.
                mainHandler.sendEmptyMessage(HANDLER_RENDER_TITLE);
                financeManager.getListView().setShowPrices(false);
                setDefaultGroup(DEFAULT_GROUP_SWITCH);
                financeManager.getListView().clearSelection(null);
            } else if(type == ACTION_SORT) {
                // isSorting makes quoteListener queue pushes during the reorder. A tap count of 0
                // leaves sortItems null, which restores stockCodes order. Count 1 passes false and
                // any other nonzero count passes true as sortItems' third argument.
                isSorting = true;
                if(financeManager != null) {
                    int sortTapCount = data.getInt("TitleTapCount");
                    String sortTagName = data.getString("TitleSortTag");
                    ArrayList<STKItem> sortItems = null;
                    if(sortTapCount != 0 && financeManager.getListView() instanceof FinanceSortableListView) {
                        FinanceSortableListView view1 = (FinanceSortableListView) financeManager.getListView();
                        sortItems = view1.sortItems(getSelectedStkItems(), sortTagName, sortTapCount == 1 ? false : true);
                    }
                    updateStockDataList(sortItems);
                    financeManager.getListView().resetData();
                    financeManager.getListView().updateItems(stockItems);
                    financeManager.getListView().setLoading(false);
                }
                // Queued pushes are replayed only after the reorder, so handlePushItem finds each
                // code at its new index.
                isSorting = false;
                dequeuePushItems();
            } else if(type == ACTION_REQUEST_QUOTE) {
                requestStockQuotes();
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resumed) return;
        if(!financeManager.isBusy() && (requestCode == REQUEST_ADD_CUSTOM)) {
            // The add page needs the loaded item set; before any load the user is told to wait.
            if(stockItems == null) {
                ToastUtil.show(activity, textProperties.getProperty("DATA_LOADING_PLEASE_WAIT"));
                return;
            }
            Bundle bundle = new Bundle();
            bundle.putString("FunctionType", "EventManager");
            bundle.putString("FunctionEvent", "AddCustomList");
            Bundle bd = new Bundle();
            bd.putParcelableArrayList("ItemSet", stockItems);
            bundle.putBundle("Config", bd);
            host.openFunction(bundle);
        } else if(requestCode == REQUEST_PUSH_DATA) {
            // Restores list state from the shared PUSH_DATA bundle.
            Bundle bundle = AppState.statusStore.getBundle("PUSH_DATA");
            financeManager.getListView().loadState(bundle);
            financeManager.getListView().setLoading(false);
        } else {
            // Progress is shown while the picker loads and hidden on cancel; onPicked passes the
            // picked items, not the field, to the add-custom page.
            StockPickerHelper.pickStocks(activity, new StockPickerHelper.StockPickListener() {
                @Override
                public void onPicked(ArrayList<STKItem> stockItems) {
                    Bundle bundle = new Bundle();
                    bundle.putString("FunctionType", "EventManager");
                    bundle.putString("FunctionEvent", "AddCustomList");
                    Bundle bd = new Bundle();
                    bd.putParcelableArrayList("ItemSet", stockItems);
                    bundle.putBundle("Config", bd);
                    host.openFunction(bundle);
                }

                @Override
                public void onCancelled() {
                    host.hideProgress();
                }

                @Override
                public void onLoading() {
                    host.showProgress();
                }
            });
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 根據螢幕尺寸轉換元件長度
        float widthPix = ViewUtil.getScreenWidth(activity);
        float heightPix = ViewUtil.getScreenHeight(activity);
        FinanceRowLayout.applyScale(activity, widthPix, heightPix);
        FinanceDataLayout.applyScale(activity, widthPix, heightPix);
        FinanceTextView.applyScale(activity, widthPix, heightPix);
        textProperties = PropertyLoader.loadTextProperties(activity);
        configProperties = PropertyLoader.loadConfigProperties(activity);
        // The push queue and the single-thread executor must exist before onCreateView, whose
        // callbacks use them.
        pushQueue = new ArrayDeque<STKItem>(100);
        taskExecutor = Executors.newSingleThreadScheduledExecutor();
        stockDataList = parseStockDataList(config.getString("Stocks", "")); // 股票列表
        isCustomGroup = config.getBoolean("Custom", false);
        groupIds = config.getStringArray("GroupCodeArray"); // 群組的ID
        groupNames = config.getStringArray("GroupNameArray");
        groupPosition = config.getInt("position");
        groupId = config.getString("FunctionCode");// 目前的群組ID
        if(financeManager == null) {
            financeManager = new FinanceViewManager(activity, true);
            financeManager.init(0);
        }
        financeManager.setCustomMode(isCustomGroup);
        financeManager.setEditMode(false);
        financeManager.setExtraCloudMode(isExtraCloudGroup());
        financeManager.getListView().setEventListener(actionListener);
        financeManager.getListView().setHeaderEnabled(true);
        // A "SpecialGroup" config flag switches the list view into odd-lot mode.
        if(isSpecialGroup()) {
            financeManager.getListView().setOddLotMode(true);
        }
        // A stored scroll position is restored only when it is nonzero.
        if(config.getInt("LastPostion", 0) != 0) {
            financeManager.getListView().setLastPosition(config.getInt("LastPostion", 0));
        }

        financeManager.getListView().initView(activity, savedInstanceState);

        if(activity instanceof TradeActivity) {
            TradeActivity tradeActivity = (TradeActivity) activity;
            tradeActivity.setTradeListener(new TradeListener() {});
        }

        // On a fresh start, paging state is zeroed. The page length comes from "ListCount", and a
        // missing or non-numeric value makes Integer.parseInt throw NumberFormatException.
        if(savedInstanceState == null) {
            stockDataList = new ArrayList<StockData>();
            totalCount = 0;
            pageCount = 0;
            totalPage = 0;
            String listCount;
            // If getProperty throws, the raw Hashtable value is read instead.
            try {
                listCount = configProperties.getProperty("ListCount");
            } catch(Exception e) {
                listCount = (String) configProperties.get("ListCount");
            }
            listLength = Integer.parseInt(listCount);
            startIndex = 0;
        } else {
            // The five int keys match those written by onSaveInstanceState.
            totalCount = savedInstanceState.getInt("total");
            pageCount = savedInstanceState.getInt("count");
            listLength = savedInstanceState.getInt("len");
            startIndex = savedInstanceState.getInt("startIndex");
            totalPage = savedInstanceState.getInt("totalPage");
            stockDataList = (ArrayList) savedInstanceState.getParcelable("stockDataList");
            groupPosition = savedInstanceState.getInt("position");
            groupId = savedInstanceState.getString("gid");
            groupIds = savedInstanceState.getStringArray("gidArray");
            stockItems = savedInstanceState.getParcelableArrayList("itemData");
        }
    }

    /**
     * 查詢目前清單的股票報價
     */
    protected void requestStockQuotes() {
        if(resumed) return;
        AppLog.log("sendTelegram()");
        queryStocks(stockDataList, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Set before super so the base class sees it during its own setup.
        pendingListener = true;
        super.onCreateView(inflater, container, savedInstanceState);
        host.enterPage();
        host.setPageActive(true);
        // onDestroyView shuts the executor down, so a recreated view needs a new one before any
        // push is replayed.
        if(taskExecutor.isShutdown()) {
            taskExecutor = Executors.newSingleThreadScheduledExecutor();
        }
        // Paired with the unregister call in onDestroyView.
        AppState.observers.register(this, ObserverType.CALL_CHANGE);
        FinanceDatabase database = new FinanceDatabase(activity);
        database.prepare();

        if(isCustomGroup) {
            financeManager.getListView().setCustomFlag(true);
        } else {
            financeManager.getListView().setCustomFlag(false);
        }
        financeManager.getListView().init();
        // Extra-cloud groups render existing items through RESET_DATA and query quotes immediately
        // only for view types 3 and 4.
        if(isExtraCloudGroup()) {
            host.showProgress();
            financeManager.getListView().setGroup(groupId, groupIds);
            marketType = config.getString("MarketType", "");
            shareName = config.getString("ShareName", "");
            financeManager.getListView().attachTo(container);
            mainHandler.sendEmptyMessage(HANDLER_RESET_DATA);
            if (financeManager.getViewType() == 3
                    || financeManager.getViewType() == 4) {
                requestStockQuotes();
            }
        } else if(isCustomGroup) {
            // 自選股
            setDefaultGroup(DEFAULT_GROUP_INIT);
            financeManager.getListView().setGroup(groupId, groupIds);
            financeManager.getListView().attachTo(container);
        } else {
            // 一般市場別
            if(stockItems == null) {
                stockItems = new ArrayList<STKItem>();
            }
            stockItems.clear();
            queryOddStayList();
            host.showProgress();
            financeManager.getListView().setGroup(groupId, groupIds);
            financeManager.getListView().attachTo(container);
        }
        // actionbar
        getActionBar().show();
        // 16 is ActionBar.DISPLAY_SHOW_CUSTOM, so only the custom view set below is shown.
        getActionBar().setDisplayOptions(16);

        ViewUtil.dpToPx(activity, 30);
        actionBarView = inflater.inflate(R.layout.actionbar_finance_list_manager_v2, container, false);
        TextView title = ((TextView) actionBarView.findViewById(R.id.actionbar_title));
        View edit = actionBarView.findViewById(R.id.actionbar_edit); // 編輯
        edit.setVisibility(View.GONE);
        View mode = actionBarView.findViewById(R.id.actionbar_mode);
        mode.setVisibility(View.GONE);
        // Extra-cloud titles get a 25 dp down arrow with 5 dp padding and are fitted to a third of
        // the screen width.
        if(isExtraCloudGroup()) {
            Drawable arrowRound = activity.getResources().getDrawable(R.drawable.b_btn_actionbar_down_n);
            if(arrowRound != null) {
                arrowRound.setBounds(0, 0, (int) ViewUtil.dpToPx(activity, 25), (int) ViewUtil.dpToPx(activity, 25));
                title.setCompoundDrawablePadding((int) ViewUtil.dpToPx(activity, 5));
                title.setCompoundDrawables(null, null, arrowRound, null);
            }
            ViewUtil.setTextFit(title, shareName, (int) ViewUtil.getScreenWidth(activity) / 3, ViewUtil.dpToPx(activity, 15));
            initTitleDropdown();
            title.setOnClickListener(titleClickListener);
        } else {
            resetTitleState();
            // A stored group that is still in groupIds keeps its name. Otherwise the page falls
            // back to the first group, saves it as the user's choice and reloads with RESET; an
            // empty groupIds array would throw here.
            if(Arrays.asList(groupIds).contains(groupId)) {
                updateTitleText(shareName = getGroupName(groupId));
            } else {
                financeManager.setEditMode(false);
                financeManager.setCustomMode(true);
                keepQuoteAlive = false;
                groupId = groupIds[0];
                groupPosition = 0;
                financeManager.getListView().setGroup(groupId, groupIds);
                PreferenceStore.saveString(activity, "GID_"
                        + GlobalConfig.account + "_" + GlobalConfig.serverAddress, groupId);// 儲存目前使用者點選的群組
                updateTitleText(shareName = getGroupName(groupId));
                needRefresh = false;
                setDefaultGroup(DEFAULT_GROUP_RESET);
                financeManager.getListView().clearSelection(null);
            }
            Drawable arrowRound = activity.getResources().getDrawable(R.drawable.b_btn_actionbar_down_n);
            if(arrowRound != null) {
                arrowRound.setBounds(0, 0, (int) ViewUtil.dpToPx(activity, 25), (int) ViewUtil.dpToPx(activity, 25));
                title.setCompoundDrawablePadding((int) ViewUtil.dpToPx(activity, 5));
                title.setCompoundDrawables(null, null, arrowRound, null);
            }
            title.setOnClickListener(titleClickListener);
        }

        final DratetoActionBarButton backButton = (DratetoActionBarButton) actionBarView.findViewById(R.id.actionbar_left);
        backButton.setText(textProperties.getProperty("BACK", "返回"));// 返回
        // Leaving through the back button cancels the push subscription and clears both handlers,
        // so no queued message touches the list after exit.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unsubscribeTelegram();
                mainHandler.removeCallbacksAndMessages(null);
                pushHandler.removeCallbacksAndMessages(null);
                exitPage();
            }
        });
        getActionBar().setCustomView(actionBarView);

        return financeManager.getListView().getView();
    }

    /**
     * Copies each group's codes into a new Bundle, mapping groups with no entry to an empty array
     * so that loadStocksFromBundle never reads null for a known id. Nothing loads when GroupUtil
     * has no group data.
     */
    protected void setDefaultGroup(int type) {
        financeManager.getListView().setGroup(groupId, groupIds);
        AppEventDispatcher.getInstance().logEvent("OddFinanceListManagerA", "grp_id", groupId);
        if(GroupUtil.getGroupData(activity) != null) {
            DebugLog.log("setDefault(" + type + ")");
            Bundle bundle = GroupUtil.getGroupStocks(activity);
            Bundle bnd = new Bundle();
            for(String gid: groupIds) {
                String[] stocks = bundle.getStringArray(gid);
                if(stocks == null) stocks = new String[0];
                bnd.putStringArray(gid, stocks);
            }
            handleStockCodeBack(bnd, type);
        }
    }

    /**
     * Group data is applied only while the manager reports busy. Otherwise, with a market type set
     * and the "S" push connection up, it just refreshes quotes.
     */
    private void handleStockCodeBack(Bundle data, int type) {
        DebugLog.log("StockCodeBack(" + type + ") == Gid is " + groupId);
        if(financeManager.isBusy()) {
            switch(type) {
                case DEFAULT_GROUP_INIT:
                    loadStocksFromBundle(data);
                    // The query is queued only for a non-empty list, so an empty custom group
                    // issues no request.
                    if(stockDataList != null && !stockDataList.isEmpty()) {
                        mainHandler.sendEmptyMessage(HANDLER_DISMISS_LOADING);
                        mainHandler.sendEmptyMessage(HANDLER_QUERY_STOCK);
                    }
                    break;
                case DEFAULT_GROUP_RESET:
                    if(firstLoad) {
                        firstLoad = false;
                    }
                    loadStocksFromBundle(data);
                    queryStocks(stockDataList, true);
                    financeManager.getListView().clearSelection(null);
                    break;
                case DEFAULT_GROUP_SWITCH:
                    // The group dialog is closed before reloading, so its list is not shown over
                    // the changed group.
                    if(groupDialog != null && groupDialog.isShowing()) {
                        groupDialog.dismiss();
                    }
                    financeManager.getListView().clearSelection(null);
                    // Custom groups reload their locally stored codes; market groups clear the
                    // list and ask the server again.
                    if(isCustomGroup) {
                        loadStocksFromBundle(data);
                        queryStocks(stockDataList, true);
                        break;
                    }
                    clearStockList();
                    queryOddStayList();
                    break;
                default:
                    break;
            }
        } else if(marketType != null && PushManager.getInstance().isConnected("S")) {
            requestStockQuotes();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        AppState.observers.unregister(this, ObserverType.CALL_CHANGE);
        host.setDataLoaded(false);
        keepTracking = false;
        AppState.statusStore.putBoolean("IS_CUSTOM", false);
        unsubscribeTelegram();
        PushManager.getInstance().removeListener(quoteListener);
        mainHandler.removeCallbacksAndMessages(null);
        pushHandler.removeCallbacksAndMessages(null);
        taskExecutor.shutdown();
        financeManager.getListView().release();
    }

    /**
     * Sets "Custom" and "ExtraCloudGroup" to opposite values and copies or clears market type and
     * share name. isExtraCloudGroup reads the field before the config, so the field decides when
     * true.
     */
    protected void setCustomMode(boolean cloud) {
        isExtraCloud = cloud;
        financeManager.setExtraCloudMode(cloud);
        if(cloud) {
            config.putBoolean("Custom", false);
            config.putBoolean("ExtraCloudGroup", true);
            config.putString("MarketType", marketType);
            config.putString("ShareName", shareName);
        } else {
            config.putBoolean("Custom", true);
            config.putBoolean("ExtraCloudGroup", false);
            config.putString("MarketType", "");
            config.putString("ShareName", "");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * With encoded names enabled, each entry's text after the first ':' is URL-decoded as UTF-8;
     * for example "A:My%20Group" becomes "My Group". Any failure, including a null encodedNames,
     * falls back to groupNames at the same index, and entries from index 5 on always use
     * groupNames.
     */
    protected View.OnClickListener titleClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            decodedNames = new String[groupNames.length];
            final String[] builds;
            if(GroupUtil.hasEncodedGroupNames(activity)) {
                int total = 0;
                if(encodedNames != null) {
                    total = encodedNames.length;
                } else if(groupNames != null) {
                    total = groupNames.length;
                }
                for(int i = 0; i < total; i++) {
                    try {
                        int idx = encodedNames[i].indexOf(":");
                        decodedNames[i] = URLDecoder.decode(encodedNames[i].substring(idx + 1, encodedNames[i].length()), "UTF-8");
                    } catch(UnsupportedEncodingException e) {
                        e.printStackTrace();
                        decodedNames[i] = groupNames[i];
                    } catch(Exception ex) {
                        ex.printStackTrace();
                        decodedNames[i] = groupNames[i];
                    }
                }
                if(groupNames.length > 5) {
                    for(int i = 5; i < groupNames.length; i++) {
                        decodedNames[i] = groupNames[i];
                    }
                }
                builds = decodedNames;
            } else {
                builds = groupNames;
            }
            // Text properties are reloaded only if they were never loaded.
            if(textProperties == null) textProperties = PropertyLoader.loadTextProperties(activity);
            String title = isCustomGroup ? "自選群組選單" : "類別選擇";
            groupDialog = DialogHelper.createGroupMenu(activity, title, builds, groupStockMap,
                    true, new GroupSelectListener() {

                        @Override
                        public boolean onSelected(int position) {
                            // Picking the current group returns true without any change.
                            if(position == groupPosition) return true;
                            groupPosition = position; // 儲存目前的index
                            unsubscribeTelegram();
                            PushManager.getInstance().removeListener(quoteListener);
                            setCustomMode(false);
                            // The subscription is already cancelled and custom mode cleared before
                            // either early return below, so both still leave the group without
                            // push.
                            if(resultSet != null && resultSet.get(builds[position]) != null) {
                                return false;
                            } else if(shouldSkipGroup(builds[position])) {
                                if(groupDialog != null && groupDialog.isShowing()) {
                                    groupDialog.dismiss();
                                }
                                return true;
                            }
                            // The group switch clears state before loading: push off, new id
                            // saved, title queued, then the shared lists emptied in place and the
                            // view reset to empty with loading shown.
                            financeManager.setEditMode(false);
                            keepQuoteAlive = false;
                            groupId = groupIds[position];
                            financeManager.getListView().setGroup(groupId, groupIds);
                            PreferenceStore.saveString(activity, "GID_"
                                    + GlobalConfig.account + "_"
                                    + GlobalConfig.serverAddress, groupId);// 儲存目前使用者點選的群組
                            shareName = getGroupName(groupId);
                            mainHandler.sendEmptyMessage(HANDLER_RENDER_TITLE);
                            financeManager.getListView().setShowPrices(false);
                            stockItems.clear();
                            stockDataList.clear();
                            financeManager.getListView().updateItems(stockItems);
                            financeManager.getListView().setStockCodes(new String[] {});
                            mainHandler.sendEmptyMessage(HANDLER_RESET_DATA);
                            mainHandler.sendEmptyMessage(HANDLER_SHOW_PROGRESS_DIALOG);
                            financeManager.getListView().setLoading(true);
                            // Custom groups reload codes through setDefaultGroup SWITCH; market
                            // groups reset their codes again and re-fetch the list from the
                            // server.
                            if(isCustomGroup) setDefaultGroup(DEFAULT_GROUP_SWITCH);
                            else {
                                groupId = groupIds[position];
                                stockCodes = new String[] {};
                                stockItems.clear();
                                stockDataList.clear();
                                financeManager.getListView().setGroup(groupId, groupIds);
                                financeManager.getListView().updateItems(stockItems);
                                financeManager.getListView().setStockCodes(stockCodes);
                                mainHandler.sendEmptyMessage(HANDLER_RESET_DATA);
                                mainHandler.sendEmptyMessage(HANDLER_SHOW_PROGRESS_DIALOG);
                                queryOddStayList();
                            }
                            // Keeps the list view's tab selection in step with the picked group.
                            financeManager.getListView().selectTab(position);
                            if(groupDialog != null && groupDialog.isShowing()) {
                                groupDialog.dismiss();
                            }
                            financeManager.getListView().clearSelection(null);// 清除已選
                            return true;
                        }

                    }, groupMenuItems, useMainMenu);
            // With useMainMenu set, activity must be a MainActivity or this cast throws
            // ClassCastException.
            if(useMainMenu) {
                ((MainActivity) activity).setupMenuDialog(groupDialog, menuMode);
            }
            groupDialog.show();
        }
    };

    protected boolean isExtraCloud = false;
    protected HashMap<String, ArrayList<String>> groupStockMap = new HashMap<String, ArrayList<String>>();

    /**
     * Renders shareName, not the argument, so callers assign shareName first, as onCreateView does
     * inline.
     */
    protected void updateTitleText(String title) {
        ViewUtil.setTextFit((TextView) actionBarView.findViewById(R.id.actionbar_title), shareName,
                (int) ViewUtil.getScreenWidth(activity) / 3, ViewUtil.dpToPx(activity, 15));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Skipped when keepTracking is true, so the tracker stays active.
        if(!keepTracking) {
            AnalyticsTracker.getInstance().setActive(false);
        }
    }

    @Override
    public void onDataLoaded() {
        DebugLog.log("refreshData()");
        if(resumed) return;
        Bundle myGroupBundle = GroupUtil.getGroupStocks(activity);
        final String[] stkCodes = filterValidCodes(myGroupBundle.getStringArray(groupId));
        createDefaultStockList(stkCodes);
        shareName = getGroupName(groupId);
        mainHandler.sendEmptyMessage(HANDLER_RENDER_TITLE);
        financeManager.getListView().resetData();
        mainHandler.sendEmptyMessage(HANDLER_QUERY_STOCK);
    }

    protected ArrayList<STKItem> stockItems;

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsTracker.getInstance().setActive(true);
        // Paired with pause in onStop.
        financeManager.getListView().start();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if(financeManager != null) {
            financeManager.getListView().saveState(outState);
        }
        outState.putInt("total", totalCount);
        outState.putInt("count", pageCount);
        outState.putInt("len", listLength);
        outState.putInt("startIndex", startIndex);
        outState.putInt("totalPage", totalPage);
    }

    @Override
    public void onStop() {
        super.onStop();
        financeManager.getListView().pause();
    }

    @Override
    protected void initOverlayView() {
        overlayView.setImageResource(R.drawable.tendy_info);
        overlayView.setAlpha(120);
        overlayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String codes = joinAllStockCodes();
                TradeManager.TradeInfoDialog.show(activity, 0, codes);
            }
        });
        overlayParams.gravity = Gravity.RIGHT | Gravity.TOP;
        overlayParams.y = 960;
    }

    /**
     * The codes are re-filtered through buildStockDataList. stockItems is built only from entries
     * that already carry an item, so it can be shorter than stockDataList until a query fills
     * them.
     */
    protected void createDefaultStockList(String[] stocks) {
        AppLog.log("FinanceListManagerV2:createDefaultSTKItemAndPositionList()");
        if(stocks == null) stocks = new String[] {};
        stockCodes = stocks;
        stockDataList = buildStockDataList(stockCodes);
        // 清除所有股票
        stockItems = new ArrayList<STKItem>();
        if(stocks == null) return;
        stockItems = buildStkItemList();
    }

    public void handleMessage2(Message msg) {

    }

    @Override
    public void onObserverEvent(ObserverType type, Bundle data, Bundle caller) {
        if(type == ObserverType.CALL_CHANGE) {
            data.getInt("CALL_STATUS_TYPE");
        }
    }

    @Override
    protected void onQuoteUpdate(final TelegramEvent event) {
        if(debugEnabled)
            Log.d("FinanceListManagerV2", "notifyNetworkStatusChanged=" + event.status);
        if(event.status == 0) {
            requestStockQuotes();
        } else {
            host.hideProgress();
        }
    }

    @Override
    public boolean canSwipeBack() {
        return true;
    }

    /**
     * With an empty back stack, or when config marks this as the first view, a "Menu" event is
     * sent instead of popping.
     */
    protected void exitPage() {

        if(getFragmentManager().getBackStackEntryCount() == 0) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("Back", false);
            sendEvent("Menu", bundle);
        } else if(config.getBoolean("firstView", false)) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("Back", false);
            sendEvent("Menu", bundle);
        } else {
            getFragmentManager().popBackStack();
        }
    }

    private void initTitleDropdown() {
    }

    /**
     * Does nothing here; it is protected, so a subclass can override it.
     */
    protected void resetTitleState() {
    }

    /**
     * Returns false here; the result is passed to the long-click menu as "isOtherGroup".
     */
    protected boolean isOtherGroup() {
        return false;
    }

    /**
     * Returns false here, so the group menu's skip branch is never taken in this class.
     */
    protected boolean shouldSkipGroup(String group) {
        return false;
    }

    /**
     * Loads the codes for groupId from the bundle, filters them, publishes them to the view and
     * queues a rebuild through RESET_DATA.
     */
    private void loadStocksFromBundle(Bundle data) {
        String[] stocks = data.getStringArray(groupId);

        stocks = filterValidCodes(stocks);

        createDefaultStockList(stocks);
        financeManager.getListView().setStockCodes(stockCodes);
        Message message = Message.obtain(mainHandler, HANDLER_RESET_DATA);
        mainHandler.sendMessage(message);
    }

    /**
     * Reads groupNames at groupPosition and ignores its argument, so groupPosition must be updated
     * before calling.
     */
    protected String getGroupName(String cgroupId) {
        return groupNames[groupPosition];
    }

    /**
     * True for a "*" prefix or when the code contains any comma-separated entry of "04_Code"; for
     * example, an entry "AB" matches "XAB1". The property must exist, or split throws
     * NullPointerException.
     */
    private boolean isCode04Stock(String code) {
        if(code.startsWith("*")) {
            return true;
        }
        String[] codes = configProperties.getProperty("04_Code").split(",");
        for(String code_Temp: codes) {
            if(code.contains(code_Temp)) return true;
        }
        return false;
    }

    /**
     * Same rule as isCode04Stock, using the "03_Code" property list.
     */
    private boolean isCode03Stock(String code) {
        if(code.startsWith("*")) {
            return true;
        }
        String[] codes = configProperties.getProperty("03_Code").split(",");
        for(String code_Temp: codes) {
            if(code.contains(code_Temp)) return true;
        }
        return false;
    }

    private boolean isHkStock(String code) {
        return code.contains(".HK");
    }

    /**
     * Matches "US" anywhere in the code, not only as a suffix.
     */
    private boolean isUsStock(String code) {
        return code.contains("US");
    }

    private boolean isIfStock(String code) {
        return code.contains(".IF");
    }

    private boolean isShSzStock(String code) {
        return code.contains(".SH") || code.contains(".SZ");
    }

    private boolean isSpecialGroup() {
        if(config.getBoolean("SpecialGroup", false)) {
            return true;
        }
        return false;
    }

    /**
     * The field is checked first, then the "ExtraCloudGroup" config flag.
     */
    private boolean isExtraCloudGroup() {
        if(isExtraCloud) {
            return true;
        } else if(config.getBoolean("ExtraCloudGroup", false)) {
            return true;
        }
        return false;
    }

    /**
     * Requests the odd-lot list "SpPdaStkOddStay" for groupId on channel "S". Each line after the
     * first is parsed as "code_name"; for example, "2330_Name" gives code 2330 and that name. On
     * success, RESET_DATA, loading and, 100 ms later, the board-lot query are queued.
     */
    private void queryOddStayList() {
        PublishTelegram telegram = PublishTelegram.getInstance();
        HashMap<String, String> contents = new HashMap<String, String>();

        contents.put("type", groupId);
        String content = RequestBuilder.buildRequest("SpPdaStkOddStay", contents, true);

        host.showProgress();
        telegram.sendRequest("S", content, new TelegramCallback() {

            @Override
            public void onResponse(TelegramResponse message) {
                if(message.isSuccess()) {
                    // The old lists are emptied in place before being replaced, so anything
                    // holding them sees them empty.
                    stockDataList.clear();
                    stockItems.clear();

                    StockListResult result = ParserTelegram.parseStockList(message.body);
                    ArrayList<String> arrayList = new ArrayList<String>();
                    ArrayList<StockData> stockDataList = new ArrayList<StockData>();

                    // An empty header yields no codes, leaving the page empty with a zero-length
                    // code array.
                    if(!TextUtils.isEmpty(result.header)) {
                        if(!result.lines.isEmpty()) {
                            for(int i = 1; i < result.lines.size(); i++) {
                                String[] data = result.lines.get(i).split("_");

                                arrayList.add(data[0]);
                                StockData stockData = new StockData(data[0]);
                                if(data.length > 1) {
                                    stockData.setName(data[1]);
                                }
                                stockDataList.add(stockData);
                            }
                        }
                    }

                    stockCodes = arrayList.toArray(new String[0]);

                    // The local list shadows the field, so the field is assigned explicitly
                    // through the outer instance.
                    FinanceListManagerV2.this.stockDataList = stockDataList;

                    stockItems = buildStkItemList();

                    financeManager.getListView().setStockCodes(stockCodes);
                    mainHandler.sendEmptyMessage(HANDLER_RESET_DATA);
                    mainHandler.sendEmptyMessage(HANDLER_SHOW_PROGRESS_DIALOG);
                    mainHandler.sendMessageDelayed(mainHandler.obtainMessage(HANDLER_QUERY_STOCK), 100);
                } else {
                    host.hideProgress();
                    // Failures show "(resultCode,statusCode) message".
                    ToastUtil.show(activity, "(" + message.resultCode + "," + message.statusCode + ") " + message.message);
                }
            }

            @Override
            public void onPublishTimeout() {
                host.hideProgress();
                if(resumed) return;
                ToastUtil.show(activity, textProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            }
        });
    }

    /**
     * Queries odd-lot quotes with ".OD" codes; for example, [2330, 2317] becomes
     * "2330.OD,2317.OD,". Response item i is merged into stockItems[i] and stockDataList[i], so
     * the response must match both in count and order, or get throws. A non-empty result triggers
     * HANDLER_BUILD and a push subscription on "P".
     */
    private void queryOddStock2(ArrayList<StockData> Items) {
        this.stockDataList = Items;
        if(hasStocks(stockDataList)) {
            AppLog.log("queryOddStock()");
            PublishTelegram telegram = PublishTelegram.getInstance();
            needRefresh = false;
            final String stockCode = joinStockCodes(stockDataList, true);

            int requestId = telegram.sendRequest(
                    "S",
                    RequestBuilder.getInstance().buildQuery(stockCode, null),
                    new TelegramCallback() {

                        @Override
                        public void onResponse(final TelegramResponse message) {
                            host.hideProgress();
                            if(resumed) return;
                            if((message.statusCode == 0)
                                    && (message.resultCode == 0)) {
                                AppLog.log("queryOddStock callback ("
                                        + message.requestId + ") == (START)");
                                String respnoseString = PropertyLoader.bytesToString(message.body);
                                ParseResult parseResult;
                                parseResult = ParserTelegram.parse(
                                        ParserTelegram.ParserType.QUERY,
                                        respnoseString);

                                if(parseResult.count > 0) {
                                    for(int i = 0; i < parseResult.items.size(); i++) {
                                        // 將下載下來的報價塞入現有的STKItem
                                        STKItem item = parseResult.items.get(i);
                                        STKItem oldItem = stockItems.get(i);
                                        StockData data = stockDataList.get(i);
                                        StockItemUtil.mergeQuote(oldItem, item);

                                        stockItems.set(i, oldItem);

                                        data.item = oldItem;

                                    }
                                    financeManager.getListView().updateItems(stockItems);
                                    mainHandler.sendEmptyMessage(HANDLER_BUILD);
                                    // 開始PUSH
                                    if(!PushManager.getInstance().hasListener(quoteListener)) {
                                        PushManager.getInstance().addListener(quoteListener);
                                    }
                                    PublishTelegram.getInstance().sendPush("P", joinStockCodes(stockDataList, true));
                                    keepQuoteAlive = true;
                                }

                            } else {
                                ToastUtil.show(activity, "(" + message.resultCode + "," + message.statusCode + ") " + message.message);
                            }
                        }

                        @Override
                        public void onPublishTimeout() {
                            host.hideProgress();
                            if(resumed) return;
                            ToastUtil.show(activity, textProperties
                                    .getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                        }
                    });
            // A negative request id means the request was not sent; its resource text is shown
            // instead.
            if(requestId < 0) {
                ToastUtil.show(activity, getResourceText(requestId));
                host.hideProgress();
            }
        } else {
            // With no stocks, progress and loading are cleared and no delayed spinner is
            // scheduled.
            host.hideProgress();
            mainHandler.sendEmptyMessage(HANDLER_DISMISS_LOADING);
            return;
        }
        // HANDLER_BUILD removes this delayed spinner if the response arrives within 500 ms.
        mainHandler.sendEmptyMessageDelayed(HANDLER_SHOW_PROGRESS_DIALOG, 500);

    }

    /**
     * Queries board-lot quotes for plain codes and keeps only items whose statusFlags have bit 14
     * set. For example, "16384" is kept, while "0" or an empty value is dropped. The filtered list
     * always goes on to the odd-lot query.
     */
    private void queryStocks(ArrayList<StockData> stocks, final boolean force) {
        if(hasStocks(stocks)) {
            AppLog.log("queryCustomStock()");
            final PublishTelegram telegram = PublishTelegram.getInstance();
            needRefresh = false;
            final String stockIds = joinStockCodes(stocks, false);
            int requestId = telegram.sendRequest(
                    "S",
                    RequestBuilder.getInstance().buildQuery(stockIds, null),
                    new TelegramCallback() {
                        @Override
                        public void onResponse(final TelegramResponse message) {
                            if(resumed) return;

                            if(message.isSuccess()) {
                                AppLog.log("queryCustomStock callback ("
                                        + message.requestId + ") == (START)");

                                String respnoseString = PropertyLoader.bytesToString(message.body);

                                final ParseResult parseResult = ParserTelegram.parse(
                                        ParserTelegram.ParserType.QUERY, respnoseString);

                                if(parseResult.count > 0) {

                                    ArrayList<STKItem> newItems = new ArrayList<STKItem>();
                                    ArrayList<String> newCodes = new ArrayList<String>();
                                    ArrayList<StockData> newStocks = new ArrayList<StockData>();

                                    for(int i = 0; i < parseResult.items.size(); i++) {
                                        STKItem item = parseResult.items.get(i);
                                        // Response item i pairs with the current stockItems[i] and
                                        // stockDataList[i], so the response must follow the list's
                                        // order and length.
                                        STKItem oldItem = stockItems.get(i);
                                        StockData data = stockDataList.get(i);

                                        // 只保留狀態旗標第 14 位元有設定的股票
                                        if(new BigInteger(TextUtils.isEmpty(item.statusFlags) ? "0" : item.statusFlags).testBit(14)) {
                                            StockItemUtil.mergeQuote(oldItem, item);

                                            newItems.add(oldItem);
                                            newCodes.add(item.code);

                                            data.value = item.price;
                                            newStocks.add(data);
                                        }
                                    }

                                    // A count change, say 5 codes filtered to 3, forces new codes
                                    // and a view reset even when force is false.
                                    boolean refresh = (stockDataList.size() != newStocks.size());
                                    stockItems = newItems;
                                    stockDataList = newStocks;
                                    if(force || refresh) {
                                        stockCodes = newCodes.toArray(new String[0]);
                                        financeManager.getListView().setStockCodes(stockCodes);
                                        mainHandler.sendEmptyMessage(HANDLER_RESET_DATA);
                                        mainHandler.sendEmptyMessage(HANDLER_SHOW_PROGRESS_DIALOG);
                                    }
                                    Handler handler = mainHandler;
                                    handler.sendMessage(handler.obtainMessage(HANDLER_QUERY_ODD_STOCK2, newStocks));
                                }
                            } else {
                                host.hideProgress();
                                ToastUtil.show(activity, "整股報價查詢異常；("
                                        + message.resultCode + "," + message.statusCode + ") "
                                        + message.message);
                            }

                        }

                        @Override
                        public void onPublishTimeout() {
                            host.hideProgress();
                            if(resumed) return;
                            ToastUtil.show(activity, textProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                        }
                    });
            if(requestId < 0) {
                ToastUtil.show(activity, getResourceText(requestId));
                host.hideProgress();
            }
        } else {
            host.hideProgress();
        }
    }

    /**
     * With null input, the list is reordered to follow stockCodes; for example, codes [A,B] and
     * data [B,A] give [A,B]. With sorted items, StockData entries are rebuilt in the sorted order.
     * In both cases stockItems is rebuilt from the result.
     */
    private void updateStockDataList(List<STKItem> selectedStkItems) {
        if(selectedStkItems == null) {
            ArrayList<StockData> temp = new ArrayList<StockData>();
            if(stockCodes != null && stockCodes.length > 0) {
                for(String code: stockCodes) {
                    for(StockData data: stockDataList) {
                        if(data.code.equals(code)) {
                            temp.add(data);
                        }
                    }
                }
            }
            stockDataList = temp;
            stockItems = buildStkItemList();
        } else {
            stockDataList.clear();
            for(int i = 0; i < selectedStkItems.size(); i++) {
                StockData data = new StockData(selectedStkItems.get(i));
                stockDataList.add(data);
            }
            stockItems = buildStkItemList();
        }
        // The joined codes are built only when logging is enabled.
        if(AppLog.logLevel > 0) {
            StringBuffer buffer = new StringBuffer();
            for(StockData data: stockDataList) {
                buffer.append(data.code).append(",");
            }
            AppLog.log("updateStockDataList == " + buffer.toString());
        }
    }

    /**
     * Linear scan by exact code; an empty or null list returns false.
     */
    private boolean containsStock(String code) {
        if(!hasStocks(stockDataList)) {
            return false;
        }
        for(StockData data: stockDataList) {
            if(data.code.equals(code)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Splits on commas, skipping empty and rejected codes; for example, "2330,,POW1" yields only
     * 2330.
     */
    private ArrayList<StockData> parseStockDataList(String text) {
        ArrayList<StockData> temp = new ArrayList<StockData>();
        if(TextUtils.isEmpty(text)) {
            return temp;
        }
        String[] codes = text.split(",");
        for(String code: codes) {
            if(!TextUtils.isEmpty(code) && isValidStockCode(code)) {
                temp.add(new StockData(code));
            }
        }
        return temp;
    }

    /**
     * Submits queued items to the single-thread executor, which hands them on in arrival order;
     * the merge runs on the main handler's thread. The view update still goes through pushHandler.
     */
    private void dequeuePushItems() {
        AppLog.log("dequeue() == " + pushQueue.size());
        if(pushQueue.size() > 0) {
            while(!pushQueue.isEmpty()) {
                STKItem peek = pushQueue.poll();
                taskExecutor.execute(new PushItemTask(peek));
            }
        }
    }

    /**
     * Joins the codes with a trailing comma and re-parses them, so the same filtering as
     * parseStockDataList applies; null or empty input gives an empty list.
     */
    private ArrayList<StockData> buildStockDataList(String[] codes) {
        StringBuilder buffer = new StringBuilder();
        if(codes == null || codes.length == 0) {
            return parseStockDataList(buffer.toString());
        }

        for(String code: codes) {
            buffer.append(code).append(",");
        }
        return parseStockDataList(buffer.toString());
    }

    private boolean hasStocks(ArrayList<StockData> stocks) {
        return stocks != null && !stocks.isEmpty();
    }

    /**
     * Null or empty input is returned unchanged, so callers may still receive null.
     */
    private String[] filterValidCodes(String[] stocks) {
        if(stocks == null || stocks.length == 0) {
            return stocks;
        }

        ArrayList<String> stockTempList = new ArrayList<String>();
        for(String code: stocks) {
            if(!isValidStockCode(code)) continue;

            stockTempList.add(code);
        }

        stocks = stockTempList.toArray(new String[0]);
        return stocks;
    }

    /**
     * Rejects POW and OTC prefixes, Hong Kong, US, Shanghai/Shenzhen and ".IF" codes, and anything
     * matched by the 03 and 04 property lists.
     */
    private boolean isValidStockCode(String code) {
        return !code.startsWith("POW")
                && !code.startsWith("OTC")
                && !isHkStock(code)
                && !isUsStock(code)
                && !isShSzStock(code)
                && !isIfStock(code)
                && !isCode03Stock(code)
                && !isCode04Stock(code);
    }

    /**
     * Empties codes, data and items, and pushes the empty state to the view before queuing
     * RESET_DATA.
     */
    private void clearStockList() {
        createDefaultStockList(null);
        financeManager.getListView().setStockCodes(stockCodes);
        financeManager.getListView().updateItems(stockItems);
        Message message = Message.obtain(mainHandler, HANDLER_RESET_DATA);
        mainHandler.sendMessage(message);
    }

    /**
     * Entries without an item are skipped, so the result can be shorter than stockDataList and
     * lose index alignment with it.
     */
    private ArrayList<STKItem> buildStkItemList() {
        ArrayList<STKItem> temp = new ArrayList<STKItem>();
        if(stockDataList == null || stockDataList.isEmpty()) {
            return temp;
        }

        for(StockData data: stockDataList) {
            if(data.item == null) {
                continue;
            }
            temp.add(data.item);
        }
        return temp;
    }

    /**
     * Returns items in stockCodes order; a data entry whose item is still null contributes a null.
     */
    private ArrayList<STKItem> getSelectedStkItems() {
        ArrayList<STKItem> temp = new ArrayList<STKItem>();
        if(stockCodes != null && stockCodes.length > 0) {
            for(String code: stockCodes) {
                for(StockData data: stockDataList) {
                    if(data.code.equals(code)) {
                        temp.add(data.item);
                    }
                }
            }
        }
        return temp;
    }

    /**
     * Returns the first index whose code matches exactly, or -1.
     */
    private int indexOfStock(String key) {
        if(stockDataList.isEmpty()) return -1;
        for(int i = 0; i < stockDataList.size(); i++) {
            if(stockDataList.get(i).code.equals(key)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Each code is followed by a comma, with ".OD" before it when hasOdd is set; an empty or null
     * list gives "".
     */
    private String joinStockCodes(ArrayList<StockData> models, boolean hasOdd) {
        StringBuilder b = new StringBuilder();
        if(hasStocks(models)) {
            for(StockData data: models) {
                b.append(data.code);
                if(hasOdd) b.append(".OD");
                b.append(",");
            }
        }
        return b.toString();
    }

    /**
     * Joins plain codes with a trailing comma, without the ".OD" suffix.
     */
    private String joinAllStockCodes() {
        StringBuilder b = new StringBuilder();
        for(StockData data: stockDataList) {
            b.append(data.code).append(",");
        }
        return b.toString();
    }

    /**
     * Calls from any other thread are re-posted to mainHandler's thread. A pushed "2330.OD" is
     * trimmed to "2330" so it matches the stored code. The item is merged into the existing row
     * and its index is sent to pushHandler as msg.what.
     */
    private void handlePushItem(STKItem bean) {
        if(Looper.myLooper() != mainHandler.getLooper()) {
            mainHandler.post(new PushItemTask(bean));
            return;
        }
        String code = bean.code;
        if(code.contains(".OD")) {
            code = code.substring(0, code.indexOf(".OD"));
        }
        if(containsStock(code)) {
            int pos = indexOfStock(code);

            if(pos == -1) {
                return;
            }
            // The merge and the view message happen under the lock on stockItems. Calls from the
            // push callback or the executor are first posted to the main handler's thread.
            synchronized(stockItems) {
                STKItem o = stockItems.get(pos);
                StockItemUtil.mergeQuote(o, bean);
                stockItems.set(pos, o);
                stockDataList.get(pos).item = o;
                Message msg = new Message();
                msg.what = pos;
                msg.obj = bean;
                pushHandler.sendMessage(msg);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handle = true;
        switch(keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if(financeManager.getListView().onKeyDown(keyCode, event)) {
                    break;
                }
                unsubscribeTelegram();
                mainHandler.removeCallbacksAndMessages(null);
                pushHandler.removeCallbacksAndMessages(null);
                exitPage();
                break;
            default:
                handle = super.onKeyDown(keyCode, event);
                break;
        }
        return handle;
    }

    /**
     * Cancels requests on the "P" channel, which carries the push subscription sent after odd-lot
     * quotes load.
     */
    protected void unsubscribeTelegram() {
        PublishTelegram.getInstance().cancelRequests("P");
    }
}
