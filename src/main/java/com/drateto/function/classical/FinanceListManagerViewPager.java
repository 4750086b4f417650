/*
 * Shows a stock list whose data columns are split into pages of three columns each, held in a
 * ViewPager. Every page has its own expandable list over the same rows. In market mode it asks for
 * one page of rows (pageSize rows starting at currentPage) through quoteCallback, and the
 * action-bar zoom buttons step between pages. In custom mode it loads the chosen group's codes
 * into placeholder items in customItemData, then requestGroupQuotes queries each server's share of
 * them. Both paths subscribe to pushes: pushListener maps each pushed code to a row position
 * through positionMap, and itemHandler merges the push and redraws visible rows. Title taps cycle
 * the sort order, after which rebuildStockCodeIndex must bring stockCodes and positionMap in line
 * with the new order.
 */
package com.drateto.function.classical;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.core.widget.ScrollerCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.drateto.network.PushListener;
import com.drateto.variable.object.PushManager;
import com.drateto.network.TelegramCallback;
import com.drateto.network.TelegramEvent;
import com.drateto.network.TelegramResponse;
import com.drateto.telegram.request.RequestBuilder;
import com.drateto.skin.theme.color.ThemeColors;

import com.drateto.finance.sqlite.util.PreferenceStore;
import com.drateto.function.AnimationResources;
import com.drateto.function.BaseFragment;
import com.drateto.function.ConfigResourceIds;
import com.drateto.function.DimenRes;
import com.drateto.function.DrawableRes;
import com.drateto.function.IdRes;
import com.drateto.function.LayoutIds;
import com.drateto.function.StringIds;
import com.drateto.function.tracker.AnalyticsTracker;
import com.drateto.function.report.CrashReporter;
import com.drateto.function.CustomGroupAdapter;
import com.drateto.function.kernal.TradeMainActivity;
import com.drateto.function.object.AppState;
import com.drateto.function.object.MenuActionListener;
import com.drateto.function.util.AccountUtils;
import com.drateto.function.util.ActivityNavigator;
import com.drateto.function.util.BlinkUtil;
import com.drateto.function.util.CustomListDb;
import com.drateto.function.util.FunctionUtil;
import com.drateto.function.util.GroupUtil;
import com.drateto.function.util.StockPickerHelper;
import com.drateto.telegram.parser.ParseResult;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.DeviceInfo;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.GlobalConfig;
import com.drateto.variable.object.STKItem;
import app.dravatec.TradeHost;
import com.drateto.variable.object.trade.TradeManager;
import com.drateto.variable.object.trade.TradeObserver;
import com.drateto.variable.object.trade.TradeRegistration;
import com.drateto.variable.utility.ColorUtil;
import com.drateto.variable.utility.PreferenceUtil;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.variable.utility.StockItemUtil;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.ActionDialog;
import com.drateto.widget.FinanceDataLayout;
import com.drateto.widget.FinanceListExpanableListView;
import com.drateto.widget.FinanceRowLayout;
import com.drateto.widget.FinanceTextView;
import com.drateto.widget.InOutBar;
import com.drateto.widget.KBar;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.DratetoViewPagerFinance;
import com.drateto.widget.dialog.DialogHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * 股票清單 viewpager 模式，可左右滑動切換欄位頁
 */
public class FinanceListManagerViewPager extends BaseFragment implements ValueHolder, TradeObserver {
    /**
     * 根項目
     */
    protected View rootView;

    /**
     * ActionBar View
     */
    private View actionBarView;

    /**
     * Only loadGroup reads this. Its type-1 path dismisses the dialog when it is showing, so the
     * field must be assigned before loadGroup(1) runs.
     */
    ActionDialog actionDialog;

    /**
     * 上下翻頁按鈕
     */
    private View zoomLeftButton;
    /**
     * Both zoom buttons are looked up in showZoomButtons and then used by updateZoomButtons.
     * updateActionBarState therefore always calls showZoomButtons before updateZoomButtons.
     */
    private View zoomRightButton;

    /**
     * 滑動
     */
    protected ScrollerCompat scroller;

    /**
     * 下拉更新 header
     */
    protected LinearLayout pullDownHeader;

    /**
     * 市場別
     */
    private String marketType;

    /**
     * 依主機分組的股票代碼
     */
    private String[][] groupCodes;

    /**
     * 記錄是否在移動 ViewPage
     */
    protected boolean isMoving;

    /**
     * 禁止左右滑動事件
     */
    protected boolean isSwipeBlocked;

    /**
     * 記錄是否在進行重新整理；防止重覆重新整理
     */
    protected boolean isRefreshing;

    /**
     * 排序箭頭大小
     */
    protected int arrowSize;

    /**
     * 庫存股票代碼
     */
    String myStocks;

    /**
     * 是否是查庫存回來
     */
    boolean isBackListMode;

    /**
     * Filled in onCreateView in custom mode, one name per entry of customCodes and in the same
     * order, looked up through groupNames.
     */
    String[] customNames;

    /**
     * customNames as the group menu shows them, decoded from headerEntries
     */
    String[] decodedGroupNames;

    /**
     * 自選股中，群組代號與名稱的對照表
     */
    Bundle groupNames;

    /**
     * 多頁面
     */
    protected DratetoViewPagerFinance viewPager;

    /**
     * 自選股標的資料
     */
    Bundle customItemData;

    /**
     * 多頁面 View
     */
    protected ArrayList<View> pageViews;

    /**
     * 股票代碼在清單中的位置
     */
    private Bundle positionMap;

    /**
     * 多頁面清單資料 Adapter
     */
    protected ViewPagerAdapter pagerAdapter;

    /**
     * 暫時排序過的股票資料
     */
    private ArrayList<STKItem> sortedItems;

    /**
     * 暫存股票排序欄位
     */
    protected String sortKey;

    /**
     * 各頁的清單 Adapter
     */
    private ArrayList<StockListAdapter> adapters;

    /**
     * 指標點
     */
    protected LinearLayout dotLayout;

    /**
     * Codes in display order. In custom mode, index i holds the code whose item the adapters show
     * at group position i, because getGroup reads customItemData through stockCodes[i]. loadGroup
     * sets it to a clone of stockCodeCache, and rebuildStockCodeIndex rewrites it after each sort
     * step.
     */
    private String[] stockCodes;

    /**
     * 是否需要刷新
     */
    protected boolean needsRefresh;

    /**
     * 第一次取得的股票代號（還原排序使用）
     */
    private String[] stockCodeCache;

    /**
     * Set in onCreate only when the activity is a TradeMainActivity.
     */
    TradeRegistration tradeSession;

    /**
     * 市場別
     */
    private PublishTelegram.MarketName marketName;

    /**
     * 欄位名稱
     */
    protected String[] columnNames;

    /**
     * 螢幕寬
     */
    protected float screenWidth;

    /**
     * 股票資料
     */
    protected ArrayList<STKItem> stockItems;

    /**
     * Holds the screen height; see onCreate.
     */
    protected float density;

    /**
     * 查詢取得的股票資料
     */
    protected ArrayList<STKItem> queriedItems;

    /**
     * Scaled from 12 in onCreate. getGroupView also uses it as the side length of the horn and
     * product-state icons, and onCreateView subtracts it from columnWidth to get nameWidth.
     */
    protected float smallFontSize;

    /**
     * 原始未排序的股票資料
     */
    protected ArrayList<STKItem> pageItems;

    /**
     * textMarginSize becomes the code cell's text margin; smallMargin is subtracted from
     * dataHeight to give nameHeight.
     */
    protected float textMarginSize;
    protected float smallMargin;

    /**
     * Group info names split on "@" in onCreateView. An entry of the form
     * "name<groupId>:<encoded>" supplies the localized title, and the long-click delete joins the
     * entries back with "@" for buildGroupData.
     */
    String[] headerEntries;

    /**
     * listFontSize is the text size for most cells. titleHeight sizes the page dots (a quarter of
     * it) and the title arrow images (a third of it).
     */
    protected float listFontSize;
    protected float titleHeight;

    String[] unusedCodes;

    /**
     * Text size of the description cell, both when a row is built and when refreshItemView
     * rewrites its text.
     */
    protected float twoLineFontSize;

    /**
     * Custom mode only. It takes the items of the first non-empty response for a server group and
     * is handed to customGroupAdapter. onDestroyView empties it.
     */
    private ArrayList<STKItem> soundData;

    protected float dataHeight;
    /**
     * Worked numbers for a 1080 px wide screen, as computed in onCreateView: columnWidth 270,
     * titleScrollOffset 810, descriptionWidth 540, rowDataWidth 810, delayBubbleWidth 202.
     * nameWidth is 270 minus smallFontSize.
     */
    protected int columnWidth;
    protected float alertPicSize;
    protected int titleScrollOffset;
    protected int descriptionWidth;
    private int nameWidth;
    private int nameHeight;
    protected int rowDataWidth;
    private int delayBubbleWidth;
    private int delayBubbleHeight;

    /**
     * Only created in onCreate and carried through onSaveInstanceState; nothing else here reads
     * it.
     */
    private Bundle positionTw;

    /**
     * 自選群組代碼
     */
    String groupId;

    /**
     * Every custom group id from CustomListDb, read in onCreateView. It is passed along when a
     * server group's items are saved in requestGroupQuotes.
     */
    String[] customCodes;

    /**
     * Created only in custom mode. onCreateView starts it, onDestroyView stops it and clears its
     * items. It is told about rows whose alarm flag changes.
     */
    private CustomGroupAdapter customGroupAdapter;

    /**
     * 推播動畫延遲時間
     */
    private int retryDelay = 0;

    /**
     * 是否有改變
     */
    private boolean valueChanged = false;

    /**
     * 是否點擊欄位名稱
     */
    protected boolean isTitleExpanded = false;

    /**
     * 是否啟用下拉更新
     */
    protected boolean pullDownEnabled = false;

    /**
     * 下拉更新最大距離
     */
    protected int maxPullDown = 0;

    /**
     * 最小下拉更新距離
     */
    protected int pullDownTrigger = 0;

    /**
     * list 上下滑動位置
     */
    protected int scrollPosition = 0;
    /**
     * Pixel top of the first visible child, paired with scrollPosition. Every page's list is set
     * to the same pair, so swiping shows the same rows.
     */
    protected int scrollOffset = 0;

    /**
     * 是否完成清單初始化作業
     */
    protected boolean dataLoaded = false;

    /**
     * 點擊 item 紀錄用
     */
    private boolean clickEnabled = true;

    /**
     * 排序點擊次數
     */
    protected int titleTapCount = 0;

    /**
     * 是否為第一次，第一次會初始化資料
     */
    private boolean firstLoad = true;

    /**
     * Built by the long-click delete from the group list and header entries. It becomes the group
     * name sent in the update request.
     */
    private String groupName = "";

    /**
     * 自選股標題
     */
    String titleText = "";

    /**
     * orderHandler's add branch indexes this with the group number in data[2] minus one, so group
     * 1 uses index 0 and numbers above 5 fall outside the array.
     */
    private TextView[] alertCountViews = new TextView[5];

    /**
     * Read by onPause and reset to false in onDestroyView.
     */
    private boolean keepSubscription = false;

    /**
     * 名稱是否要動畫
     */
    private boolean flashingEnabled = true;

    /**
     * 交叉匯率預設模式開關
     */
    private boolean crossExchangeDefault = false;

    /**
     * 是否為交叉匯率市場（0501）
     */
    private boolean isCrossExchangeMarket = false;

    /**
     * 是否已取得報價
     */
    boolean hasLoadedQuotes = false;

    /**
     * Read from PreferenceStore in onCreate. It decides whether new rows show the horn and
     * product-state icons and is passed to BlinkUtil.updateName.
     */
    private boolean showDescriptionTag = true;

    /**
     * 所有股票的數量
     */
    private int totalCount = 0;
    /**
     * 當前頁面的股票數量
     */
    private int pageCount = 0;
    /**
     * 所有分頁的頁數
     */
    private int totalPages = 0;
    /**
     * 一個分頁最大的股票數量
     */
    private int pageSize = 0;
    /**
     * 當前頁
     */
    private int currentPage = 0;
    /**
     * 已訂閱的主機代碼
     */
    private String pendingStockCodes = "";
    /**
     * These market flags come from config on first creation and from the saved state afterwards.
     * onCreate chooses marketName from them.
     */
    private boolean isOverSea = false;
    private boolean isUsQuote = false;
    private boolean isCnQuote = false;
    private boolean isHkQuote = false;

    /**
     * 當前分頁在 viewpager 的索引位置
     */
    protected int currentPageIndex = 0;

    /**
     * When true, each newly built row's right-hand data view is switched to special mode.
     */
    protected boolean useSpecialMode = false;

    /**
     * Runs list updates on the looper of the thread that created the fragment. Message codes are
     * sent from the callbacks, click listeners and pull-down handlers below. Returning false lets
     * Handler.dispatchMessage go on to the Handler's own empty handleMessage.
     */
    protected Handler uiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0: //初始化股票資訊
                    // stockItems is emptied in place rather than replaced, because sortItems and
                    // updateSortIndicator refill this same list. When queriedItems is null
                    // (requestQuotes' empty case), the list stays empty and the pages show no
                    // rows.
                    if (stockItems != null) {
                        stockItems.clear();
                    } else {
                        stockItems = new ArrayList<STKItem>();
                    }
                    if (queriedItems != null) {
                        for (int i = 0; i < queriedItems.size(); i++) {
                            stockItems.add(queriedItems.get(i));
                        }
                    }

                    // The new adapters start with no items, so the loop below hands every page the
                    // same stockItems list. All pages then show the same rows in the same order
                    // and differ only in which three columns they draw.
                    rebuildAdapters();

                    if (adapters == null) {
                        return false;
                    }
                    if (adapters.get(currentPageIndex) != null) {
                        int len = pageViews.size();
                        for (int i = 0; i < len; i++) {
                            adapters.get(i).setItems(stockItems);
                            adapters.get(i).notifyDataSetChanged();
                            ExpandableListView listView = ((FinanceListExpanableListView) pageViews
                                    .get(i).findViewById(IdRes.expanablelistview));
                            // Restores the scroll saved by the scroll listener or onStop, so a
                            // reload does not jump back to the top.
                            listView.setSelectionFromTop(scrollPosition, scrollOffset);
                        }
                    }

                    // dataLoaded unlocks the title sort taps. updateActionBarState re-enables the
                    // right button and decides whether paging is offered.
                    dataLoaded = true;
                    updateActionBarState();
                    break;
                // Sent by pushListener.onMessage for custom lists. Only a redraw is needed,
                // because the pushed alert data is read from PUSH_DATA when child rows are built.
                case 4: //因推播資料更新資訊
                    for (int i = 0; i < pageViews.size(); i++) {
                        adapters.get(i).notifyDataSetChanged();
                    }
                    break;
                // Sent by a tap on an alert row's name area: arg1 is the group position and arg2
                // the alert index. The stock code is found through stockCodes[arg1], so stockCodes
                // must be in list order when the tap happens.
                case 5: //刪除自選股警示
                    Bundle pushESMData = AppState.statusStore.getBundle("PUSH_DATA");
                    if (pushESMData != null) {
                        ArrayList<Bundle> data = pushESMData.getParcelableArrayList(stockCodes[msg.arg1]);
                        if (data != null) {
                            // remove(int) drops the alert at that index, and the shortened list is
                            // written back under the same code.
                            data.remove(msg.arg2);
                            pushESMData.putSerializable(stockCodes[msg.arg1], data);
                            AppState.statusStore.putBundle("PUSH_DATA", pushESMData);
                            for (int i = 0; i < pageViews.size(); i++) {
                                adapters.get(i).notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                // Sent 500 ms after onTradeMessage switches to the back-list view, once the new
                // request is on its way.
                case 6: //回到清單頂端
                    for (int i = 0; i < pageViews.size(); i++) {
                        ((FinanceListExpanableListView) pageViews.get(i).findViewById(
                                IdRes.expanablelistview)).setSelection(0);
                        adapters.get(i).notifyDataSetChanged();
                    }
                    break;
                // Sent 3 s after onRefresh starts a pull-down refresh. It clears isRefreshing so
                // onPull reacts again.
                case 7: //隱藏下拉更新區塊
                    isRefreshing = false;
                    // Removes every pending uiHandler message, including queued redraws (code 12)
                    // and any delayed scroll-to-top.
                    uiHandler.removeCallbacksAndMessages(null);
                    pullDownHeader.setVisibility(View.GONE);
                    RelativeLayout.LayoutParams refreshParams = (RelativeLayout.LayoutParams) pullDownHeader.getLayoutParams();
                    refreshParams.height = 0;
                    refreshParams.bottomMargin = 0;

                    int len = pageViews.size();
                    for (int i = 0; i < len; i++) {
                        ((FinanceListExpanableListView) pageViews.get(i).findViewById(IdRes.expanablelistview))
                                .setRefreshingStatus(false);
                    }
                    break;
                // Sent by onPullCancel. Unlike code 7, it leaves isRefreshing and the lists'
                // refreshing state untouched.
                case 8: //隱藏下拉更新資訊
                    pullDownHeader.setVisibility(View.GONE);
                    RelativeLayout.LayoutParams headerParams = (RelativeLayout.LayoutParams) pullDownHeader.getLayoutParams();
                    headerParams.height = 0;
                    headerParams.bottomMargin = 0;
                    break;
                case 9: //切換無資料訊息的顯示
                    updatePullDownVisibility();
                    break;
                // Posted by itemHandler in a timed series after a push changed at least one
                // column. obj is the visible row's holder.
                case 12: //推播更新後重繪右側資料
                    ((ItemViewHolder) msg.obj).rightData.postInvalidate();
                    break;
                // Sent by a tap on an alert row's text. It reads the alert's SN and TYPE before
                // removing the alert, then asks for the personal message detail with those values.
                case 13: //刪除推播資料並開啟個人訊息
                    Bundle pushESMDataBundle = AppState.statusStore.getBundle("PUSH_DATA");
                    if (pushESMDataBundle != null) {
                        ArrayList<Bundle> data = pushESMDataBundle.getParcelableArrayList(stockCodes[msg.arg1]);
                        if (data != null) {
                            String sn = data.get(msg.arg2).getString("SN");
                            String act = data.get(msg.arg2).getString("TYPE");
                            data.remove(msg.arg2);
                            pushESMDataBundle.putSerializable(stockCodes[msg.arg1], data);
                            AppState.statusStore.putBundle("PUSH_DATA", pushESMDataBundle);

                            Bundle config = new Bundle();
                            config.putString("Act", act);
                            config.putString("Sn", sn);
                            sendEvent("PersonalMessageDetail", config);
                        }
                    }
                    break;
                // Re-applies the saved scroll pair to every page.
                case 14: //回到上次的清單位置
                    int len1 = pageViews.size();
                    for (int i = 0; i < len1; i++) {
                        ExpandableListView exListView = ((FinanceListExpanableListView) pageViews.get(i).findViewById(
                                IdRes.expanablelistview));
                        exListView.setSelectionFromTop(scrollPosition, scrollOffset);
                    }
                    break;
                // Sent by orderHandler after a group edit in custom mode. loadGroup(2) reloads the
                // codes, queries them and redraws.
                case 15: //重整自選股群組（群組改變後呼叫）
                    loadGroup(2);
                    break;
                // Sent when a delayed item first switches pull-down on in quoteCallback; the host
                // shows its loading state to match.
                case 16:
                    host.setLoading(pullDownEnabled);
                    break;
                // Codes 18 to 20 all clear the host's loading state first. Code 20 also removes
                // every pending uiHandler message after showing the timeout dialog.
                case 18:
                    host.reloadPage();
                    Toast.makeText(activity, msg.obj != null ? msg.obj.toString() : "", Toast.LENGTH_SHORT).show();
                    break;
                case 19: //查無符合資料
                    host.reloadPage();
                    DialogHelper.createAlertDialog(
                            activity, android.R.drawable.ic_dialog_alert,
                            getTextProperties(activity).getProperty("MSG_NOTIFICATION", ""),
                            getTextProperties(activity).getProperty("ADD_CUSTOM_NO_MATCH_DATA", ""),
                            getTextProperties(activity).getProperty("CLOSE", "關閉"),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }, false)
                            .show();
                    break;
                case 20:
                    host.reloadPage();
                    DialogHelper.createMessageDialog(
                            activity,
                            getTextProperties(activity).getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"), null)
                            .show();
                    uiHandler.removeCallbacksAndMessages(null);
                    break;
                // Sent by a title tap in market mode. sortItems has already reordered stockItems
                // in place, so each adapter only needs the list again and a redraw.
                case 21:
                    if (adapters.get(currentPageIndex) != null) {
                        int len2 = pageViews.size();
                        for (int i = 0; i < len2; i++) {
                            adapters.get(i).setItems(stockItems);
                            adapters.get(i).notifyDataSetChanged();
                        }
                    }
                    break;
                default:
                    break;
            }

            return false;
        }
    });

    /**
     * 市場清單行情資料
     */
    private TelegramCallback quoteCallback = new TelegramCallback() {
        // Reply to a market page query or a back-list stock query sent by requestQuotes. On
        // success it rebuilds positionMap and the original-order cache, subscribes the codes and
        // posts code 0 to draw them.
        @Override
        public void onResponse(TelegramResponse response) {
            host.reloadPage();
            if (response.status == 0 && response.errorCode == 0) {
                ParseResult result = ParserTelegram.parse(ParserTelegram.ParserType.QUERY,
                        PropertyLoader.decode(response.content));
                totalCount = result.total;
                pageCount = result.count;
                // Example: totalCount 95 with pageSize 30 gives ceil(3.17) = 4 pages, numbered 0
                // to 3 for currentPage.
                totalPages = (int) Math.ceil((double) totalCount / pageSize);
                // With no rows in this page, queriedItems keeps its earlier contents, and the code
                // 0 message below redraws from them.
                if (pageCount > 0) {
                    queriedItems = result.items;
                    String[] codes = new String[queriedItems.size()];
                    // positionMap maps each code to its row index, which pushListener.onData uses
                    // as the itemHandler message code.
                    positionMap.clear();
                    // stockCodeCache holds the unsorted order and is written only on the first
                    // load. The zoom buttons null it and set firstLoad again, so a new page
                    // records its own order.
                    if (firstLoad || stockCodeCache == null) {
                        stockCodeCache = new String[queriedItems.size()];
                    }
                    pageItems = new ArrayList<STKItem>();
                    for (int i = 0; i < queriedItems.size(); i++) {
                        pageItems.add(queriedItems.get(i));
                        // Pull-down refresh turns on with the first delayed item. Every page's
                        // list is told once, and the host is told through code 16.
                        if (!pullDownEnabled && GlobalConfig.isDelayed(queriedItems.get(i))) {
                            pullDownEnabled = true;
                            int len = pageViews.size();
                            for (int j = 0; j < len; j++) {
                                ((FinanceListExpanableListView) pageViews.get(j).findViewById(IdRes.expanablelistview))
                                        .setPullDownEnable(pullDownEnabled);
                            }
                            uiHandler.sendEmptyMessage(16);
                        }
                        codes[i] = queriedItems.get(i).code;
                        positionMap.putInt(queriedItems.get(i).code, i);
                        if (firstLoad) {
                            stockCodeCache[i] = queriedItems.get(i).code;
                        }
                    }
                    firstLoad = false;
                    // The check keeps repeated responses from registering the same listener twice.
                    if (!PushManager.getInstance().hasListener(pushListener)) {
                        PushManager.getInstance().addListener(pushListener);
                    }
                    PublishTelegram pInstance = PublishTelegram.getInstance();
                    // The whole page of codes is subscribed on the market's push server for
                    // marketName; hasLoadedQuotes then lets itemHandler accept pushes.
                    pInstance.subscribeMarket(pInstance.getMarketServer(marketName, false), codes);
                    hasLoadedQuotes = true;
                }
                // Sent on every successful response, even an empty one, so the list always redraws
                // and loading ends.
                uiHandler.sendEmptyMessage(0);
            } else {
                ToastUtil.show(activity, response.message);
                host.reloadPage();
            }
        }

        // Reports the timeout and clears the loading state; the list keeps its old data.
        @Override
        public void onTimeout() {
            ToastUtil.show(activity, getTextProperties(activity).getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            host.reloadPage();
        }
    };

    /**
     * 即時推播
     */
    protected PushListener pushListener = new PushListener() {
        @Override
        public void onMessage(String key, String message) {
            host.showPushMessage(activity, message);
            try {
                // The message is split on ";" and its second part on "@@". Field 6 of that is
                // looked up in positionMap. A message with fewer parts throws and is caught below,
                // after the push message has already been shown.
                String[] parts = message.split(";")[1].split("@@");
                if (config.getBoolean("Custom", false) && myStocks == null && positionMap != null
                        && positionMap.containsKey(parts[6])) {
                    uiHandler.sendEmptyMessage(4);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Only the first parsed item is used. msg.what carries the item's row position, not a
        // command code, so itemHandler reads every message code as a row index.
        @Override
        public void onData(String key, String type, byte[] data) {
            STKItem item = ParserTelegram.parse(ParserTelegram.ParserType.PUSH, PropertyLoader.decode(data)).items
                    .get(0);
            if (positionMap.containsKey(item.code)) {
                Message msg = new Message();
                msg.what = positionMap.getInt(item.code);
                msg.obj = item;
                itemHandler.sendMessage(msg);
            }
        }
    };

    /**
     * 推播資料更新畫面上的單筆股票
     */
    private Handler itemHandler = new Handler(new Handler.Callback() {
        // Compares each shown column of the push with the stored item and marks differing columns
        // on the row's data view. It also sets valueChanged, which the redraw loop in
        // handleMessage reads. It must run before StockItemUtil.update, or there would be nothing
        // left to compare.
        private void markChangedColumns(ItemViewHolder holder, STKItem pushItem, STKItem currentItem) {
            for (int i = 0; i < columnNames.length; i++) {
                if (StockItemUtil.getValue(pushItem, columnNames[i]) != null && !StockItemUtil.getValue(pushItem,
                        columnNames[i]).equals(StockItemUtil.getValue(currentItem, columnNames[i]))) {
                    valueChanged = true;
                    String status = currentItem.marketStatus;
                    // When the stored item's marketStatus is "ZZ", changes to the BUY and SELL
                    // columns are not marked; other columns still are.
                    if (status != null && status.equals("ZZ")) {
                        if (!columnNames[i].equals("BUY") && !columnNames[i].equals("SELL")) {
                            holder.rightData.markChanged(pushItem.code, columnNames[i]);
                        }
                    } else {
                        holder.rightData.markChanged(pushItem.code, columnNames[i]);
                    }
                }
            }
        }

        @Override
        public boolean handleMessage(Message msg) {
            // Pushes that arrive before the first quote response are consumed and dropped.
            // onTradeMessage resets the flag when it switches lists.
            if (!hasLoadedQuotes) {
                return true;
            }
            int position = msg.what;
            STKItem pushItem = (STKItem) msg.obj;
            // Custom groups only. When sound is on, the position is inside stockCodes, the code
            // has an alarm setting and the pushed deal price differs from the stored one, the
            // stored item is flagged and the alarm adapter is notified.
            if (config.getBoolean("Custom", false) && myStocks == null) {
                boolean alarm;
                if (GlobalConfig.soundEnabled && position < stockCodes.length
                        && AccountUtils.hasAlarmSetting(activity, groupId,
                        ((STKItem) customItemData.getParcelable(stockCodes[position])).code)
                        && !pushItem.dealPrice.equals(((STKItem) customItemData.getParcelable(stockCodes[position])).dealPrice)) {
                    ((STKItem) customItemData.getParcelable(stockCodes[position])).alarmTriggered = true;
                    alarm = true;
                } else {
                    alarm = false;
                }
                if (alarm) {
                    customGroupAdapter.notifyAlarm(position, (STKItem) customItemData.getParcelable(stockCodes[position]));
                }
            }
            try {
                // Only the page on screen is redrawn here. Other pages pick up the merged data
                // when their rows are next built.
                FinanceListExpanableListView list = (FinanceListExpanableListView) pageViews.get(currentPageIndex)
                        .findViewById(IdRes.expanablelistview);
                // Rows with alert children take up extra flat positions, so the group position is
                // converted to a flat list position before it is compared with the visible range.
                int pos = list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(position));
                ItemViewHolder holder = null;
                // Only rows currently on screen have a view holder. An off-screen row gets its
                // data merged below and is drawn with it when it scrolls in.
                if (pos >= list.getFirstVisiblePosition()
                        && pos < list.getFirstVisiblePosition() + list.getChildCount()) {
                    holder = (ItemViewHolder) list.getChildAt(pos - list.getFirstVisiblePosition()).getTag();
                    // The stored item is read before the merge below, so the name, K-bar and
                    // in/out bar redraw from the old values, and markChangedColumns compares the
                    // push against them.
                    STKItem currentItem = (STKItem) (config.getBoolean("Custom", false) && myStocks == null
                            ? customItemData.getParcelable(stockCodes[position]) : stockItems.get(position));
                    if (flashingEnabled) {
                        FunctionUtil.startAnimation(activity, holder.textBg, AnimationResources.push_fade_in_out);
                    }
                    // Recycled views carry the group position they were last bound to in their
                    // tags. Each part is redrawn only when its tag still equals this position, so
                    // a view reused for another row is left alone.
                    if (((Integer) holder.inOutBar.getTag()).intValue() == position) {
                        BlinkUtil.updateInOutBar(activity, holder.inOutBar, currentItem);
                    }
                    if (GlobalConfig.combinedNameView) {
                        if (((Integer) holder.kbar.getTag()).intValue() == position
                                && ((Integer) holder.name.getTag()).intValue() == position
                                && ((Integer) holder.nameSub1.getTag()).intValue() == position
                                && ((Integer) holder.nameSub1.getTag()).intValue() == position
                                && ((Integer) holder.productState1.getTag()).intValue() == position
                                && ((Integer) holder.productState2.getTag()).intValue() == position) {
                            BlinkUtil.updateNameWithKBar(activity, currentItem, holder.kbar, holder.beforeMatch,
                                    holder.name, holder.nameSub1, holder.nameSub1, holder.productState2);
                        }
                    } else {
                        if (((Integer) holder.kbar.getTag()).intValue() == position) {
                            BlinkUtil.updateKBar(activity, currentItem, holder.kbar, holder.beforeMatch);
                        }
                        if (((Integer) holder.name.getTag()).intValue() == position
                                && ((Integer) holder.nameSub1.getTag()).intValue() == position
                                && ((Integer) holder.nameSub1.getTag()).intValue() == position
                                && ((Integer) holder.productState1.getTag()).intValue() == position
                                && ((Integer) holder.productState2.getTag()).intValue() == position) {
                            BlinkUtil.updateName(activity, currentItem, holder.name, holder.nameSub1,
                                    holder.nameSub1, holder.productState1, holder.productState2, showDescriptionTag);
                        }
                    }
                    // The push is normalized before it is compared and merged.
                    StockItemUtil.normalize(pushItem);
                    markChangedColumns(holder, pushItem, currentItem);
                }
                // Custom groups keep their data in customItemData under stockCodes[position];
                // market and back-list views keep it in stockItems at the same index.
                if (config.getBoolean("Custom", false) && myStocks == null) {
                    StockItemUtil.update((STKItem) customItemData.getParcelable(stockCodes[position]), pushItem);
                } else {
                    StockItemUtil.update(stockItems.get(position), pushItem);
                }
                if (holder != null) {
                    retryDelay = 0;
                    // With a change, it posts code 12 at delays 0, 250, 500, 750, 1000 and 1250
                    // ms. The loop stops at 1500, which matches the 1500 ms animation time set on
                    // each row's data view.
                    while (valueChanged && retryDelay < 1500) {
                        holder.rightData.setStkItem((STKItem) (config.getBoolean("Custom", false) && myStocks == null
                                ? customItemData.getParcelable(stockCodes[position]) : stockItems.get(position)));
                        Message redraw = Message.obtain();
                        redraw.what = 12;
                        redraw.obj = holder;
                        uiHandler.sendMessageDelayed(redraw, retryDelay);
                        retryDelay = retryDelay + 250;
                    }
                    // Reset here so the next push starts with no changes.
                    valueChanged = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }
    });

    /**
     * 自選股群組行情取回後更新畫面
     */
    private Handler refreshHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // needsRefresh is set once per requestGroupQuotes call, so only the first server
            // group's reply rebuilds the adapters. Later replies only patch their own rows.
            if (needsRefresh) {
                needsRefresh = false;
                rebuildAdapters();
                int len = pageViews.size();
                for (int i = 0; i < len; i++) {
                    ExpandableListView listView = (FinanceListExpanableListView) pageViews.get(i)
                            .findViewById(IdRes.expanablelistview);
                    listView.setSelectionFromTop(scrollPosition, scrollOffset);
                }
            }
            // The pages on either side of the current one are updated too. Example: with 4 pages
            // and page 2 showing, pages 1, 2 and 3 are updated; page 0 updates 0 and 1, and page 3
            // updates 2 and 3.
            for (STKItem item : ((ParseResult) msg.obj).items) {
                // Bundle.getInt returns 0 for a code it does not hold, so such an item is applied
                // to row 0.
                int position = positionMap.getInt(item.code);
                if (currentPageIndex == 0) {
                    refreshItemView(position, item, currentPageIndex);
                    refreshItemView(position, item, currentPageIndex + 1);
                    continue;
                }
                if (currentPageIndex == pageViews.size() - 1) {
                    refreshItemView(position, item, currentPageIndex - 1);
                    refreshItemView(position, item, currentPageIndex);
                    continue;
                }
                refreshItemView(position, item, currentPageIndex - 1);
                refreshItemView(position, item, currentPageIndex);
                refreshItemView(position, item, currentPageIndex + 1);
            }
            updateActionBarState();
            return true;
        }
    });

    /**
     * 自選群組修改完成後的處理
     */
    private Handler orderHandler = new Handler() {
        // Finishes group edits. Code 102 comes from ExchangeCallback after a stock was removed
        // from the group; code 101 adds a stock to a group. obj is {stock name, group list, group
        // id} and the data bundle holds "GSN".
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String[] data = (String[]) msg.obj;
            int what = msg.what;
            // Removal path: save and sync the group, and drop cached stock names when name caching
            // is on. In a custom group view the server-group flags go back to "NO" so
            // requestGroupQuotes refills soundData, and code 15 reloads the group.
            if (what != 101) {
                if (what == 102) {
                    GroupUtil.saveGroup(activity, msg.getData().getString("GSN"), data[1], null);
                    CustomListDb.updateGroup(activity, GlobalConfig.appCode, GlobalConfig.userId, data[1], groupId);
                    CustomListDb.sync(activity);
                    if (GlobalConfig.cacheStockNames) {
                        PreferenceUtil.remove(activity, "LIST_STK_NAME_" + GlobalConfig.appCode + "_" + GlobalConfig.userId);
                        CustomListDb.refreshNames(activity, groupId);
                    }
                    if (config.getBoolean("Custom", false) && myStocks == null) {
                        if (groupCodes != null) {
                            for (int i = 0; i < groupCodes.length; i++) {
                                groupCodes[i][2] = "NO";
                            }
                        }
                        uiHandler.sendEmptyMessage(15);
                    }
                }
            } else {
                // Add path: data[2] is the group number. The matching count view gets the group's
                // new item count, and the completion toast names the stock and the group.
                GroupUtil.saveGroup(activity, msg.getData().getString("GSN"), data[1], null);
                CustomListDb.updateGroup(activity, GlobalConfig.appCode, GlobalConfig.userId, data[1], groupId);
                CustomListDb.sync(activity);
                alertCountViews[Integer.valueOf(data[2]).intValue() - 1]
                        .setText(String.valueOf(GroupUtil.getItemCount(data[2])));
                Toast.makeText(activity,
                        String.format(getTextProperties(activity).getProperty("ADD_PRODUCT_TO_GROUP_COMPLETE"), data[0],
                                CustomListDb.getGroupName(activity, data[2])), Toast.LENGTH_SHORT).show();
                // At exactly 30 items, the count view's parent frame switches to a different
                // background.
                if (GroupUtil.getItemCount(data[2]) == 30) {
                    ((FrameLayout) alertCountViews[Integer.valueOf(data[2]).intValue() - 1].getParent())
                            .setBackgroundResource(DrawableRes.phone_alarm_d);
                }
                if (GlobalConfig.cacheStockNames) {
                    PreferenceUtil.remove(activity, "LIST_STK_NAME_" + GlobalConfig.appCode + "_" + GlobalConfig.userId);
                    CustomListDb.refreshNames(activity, groupId);
                }
            }
            // Both paths end by clearing the host's loading state.
            host.reloadPage();
        }
    };

    /**
     * Joins stockCodes with commas and no trailing comma, e.g. {"A","B"} gives "A,B" and an empty
     * array gives "". The overlay tap in initOverlayView shows it.
     */
    private String getStockCodesString() {
        String codes = "";
        for (int i = 0; i < stockCodes.length; i++) {
            codes = codes + stockCodes[i];
            if (i != stockCodes.length - 1) {
                codes = codes + ",";
            }
        }
        return codes;
    }

    /**
     * Applies one freshly queried item to one page's row. It reads customItemData through
     * stockCodes[position], so it serves the custom group path fed by refreshHandler. Any failure,
     * including a page index outside pageViews, is caught and printed.
     */
    private void refreshItemView(int position, STKItem item, int targetPage) {
        try {
            int pos = ((FinanceListExpanableListView) pageViews.get(targetPage).findViewById(
                    IdRes.expanablelistview)).getFlatListPosition(ExpandableListView
                    .getPackedPositionForGroup(position));
            // The alarm flag is only set while alarmCheckEnabled is on, and onDestroyView switches it off.
            if (GlobalConfig.alarmCheckEnabled
                    && AccountUtils.hasAlarmSetting(activity, groupId, item.code)) {
                item.alarmTriggered = true;
            }

            // The merge happens before the visibility test, so off-screen rows also hold the new
            // data when they are next built.
            StockItemUtil.update((STKItem) customItemData.getParcelable(stockCodes[position]),
                    item);
            // The same visible-range test as in itemHandler: the flat position must lie between
            // the first visible position and that plus the child count.
            if (pos >= ((FinanceListExpanableListView) pageViews.get(targetPage)
                    .findViewById(IdRes.expanablelistview)).getFirstVisiblePosition()
                    && pos < ((FinanceListExpanableListView) pageViews.get(targetPage)
                    .findViewById(IdRes.expanablelistview)).getFirstVisiblePosition()
                    + ((FinanceListExpanableListView) pageViews.get(targetPage)
                    .findViewById(IdRes.expanablelistview)).getChildCount()) {
                ItemViewHolder holder = (ItemViewHolder) ((FinanceListExpanableListView) pageViews
                        .get(targetPage).findViewById(IdRes.expanablelistview))
                        .getChildAt(pos - ((FinanceListExpanableListView) pageViews
                                .get(targetPage).findViewById(IdRes.expanablelistview))
                                .getFirstVisiblePosition()).getTag();

                STKItem currentItem = (STKItem) customItemData
                        .getParcelable(stockCodes[position]);

                // 描述資訊
                if (((Integer) holder.description.getTag()).intValue() == position) {
                    // A quote state that is not a number counts as 0, which sets no bit and leaves
                    // the description as it was.
                    String quoteState = currentItem.quoteState;

                    if (quoteState != null) {
                        long state;
                        try {
                            state = Long.parseLong(quoteState);
                        } catch (Exception nfException) {
                            nfException.printStackTrace();
                            state = 0L;
                        }

                        // Bit 0x80 picks the sell text, and within it bit 0x200 picks
                        // CAN_REALTIME_SELL over CAN_FIRST_SELL. Example: "640" is 0x280, so both
                        // bits are set and CAN_REALTIME_SELL is shown. Bit 8 is checked only when
                        // 0x80 is clear.
                        if ((state & 0x80L) > 0L) {
                            String sellText;
                            if ((state & 0x200L) > 0L) {
                                sellText = getTextProperties(activity).getProperty("CAN_REALTIME_SELL");
                            } else {
                                sellText = getTextProperties(activity).getProperty("CAN_FIRST_SELL");
                            }
                            holder.description.setText(sellText);
                            holder.description.setTextSize(TypedValue.COMPLEX_UNIT_PX, twoLineFontSize);
                            holder.description.postInvalidate();

                        } else if ((state & 8L) > 0L) { // 是否延遲資訊
                            holder.description.setText(getTextProperties(this.activity).getProperty("DELAY_CLOSE"));
                            holder.description.setTextSize(TypedValue.COMPLEX_UNIT_PX, twoLineFontSize);
                            holder.description.postInvalidate();
                        }
                    }
                }
                //股票的名稱
                if (((Integer) holder.name.getTag()).intValue() == position
                        && ((Integer) holder.nameSub1.getTag()).intValue() == position
                        && ((Integer) holder.nameSub2.getTag()).intValue() == position) {
                    holder.name.setSTKItem(currentItem);
                    holder.name.postInvalidate();
                }

                // 內外盤百分比資訊
                if (((Integer) holder.inOutBar.getTag()).intValue() == position) {
                    BlinkUtil.updateInOutBar(activity, holder.inOutBar, currentItem);
                }

                if (GlobalConfig.combinedNameView) {
                    if (((Integer) holder.kbar.getTag()).intValue() == position) {
                        BlinkUtil.updateNameWithKBar(activity, currentItem, holder.kbar,
                                holder.beforeMatch, holder.name, holder.nameSub1,
                                holder.nameSub1, holder.productState2);
                    }
                } else {
                    if (((Integer) holder.kbar.getTag()).intValue() == position) {
                        BlinkUtil.updateKBar(activity, currentItem, holder.kbar, holder.beforeMatch);
                    }
                    BlinkUtil.updateName(activity, currentItem,
                            holder.name,
                            holder.nameSub1, holder.nameSub1,
                            holder.productState1, holder.productState2, showDescriptionTag);
                }

                // 右側行情資料
                if (((Integer) holder.rightData.getTag()).intValue() == position) {
                    holder.rightData.setStkItem((STKItem) customItemData.getParcelable(stockCodes[position]));
                    holder.rightData.postInvalidate();
                }

                // 無行情顯示
                if (((Integer) holder.errorText.getTag()).intValue() == position) {
                    if (currentItem.error != null) {
                        holder.rightData.setVisibility(View.GONE);
                        holder.delayBubble.setVisibility(View.GONE);
                        ViewUtil.setFitText(holder.errorText, currentItem.error, (int) screenWidth * 3 / 4, listFontSize);
                        holder.errorText.setVisibility(View.VISIBLE);
                    } else {
                        holder.rightData.setVisibility(View.VISIBLE);
                        holder.rightData.setStkItem(currentItem);
                        holder.rightData.invalidate();
                        holder.errorText.setVisibility(View.GONE);
                        // The delay bubble is started at most once per item, through delayShown,
                        // and not while a bubble animation is running; it applies only to custom
                        // group views.
                        if (GlobalConfig.isDelayed(currentItem) && config.getBoolean("Custom", false) && myStocks == null) {
                            if (!currentItem.delayShown && holder.delayBubble.getAnimation() == null) {
                                BlinkUtil.showDelayBubble(currentItem, holder.delayBubble, configProperties.getProperty("DELAY_TEXT", ""), 3000);
                            }
                        } else {
                            holder.delayBubble.setVisibility(View.GONE);
                        }
                    }
                }

                // 延遲資訊
                if (((Integer) holder.delayBubble.getTag()).intValue() == position) {
                    if (GlobalConfig.isDelayed(currentItem) && config.getBoolean("Custom", false) && myStocks == null) {
                        if (!currentItem.delayShown && holder.delayBubble.getAnimation() == null) {
                            BlinkUtil.showDelayBubble(currentItem, holder.delayBubble, getTextProperties(activity).getProperty("DELAY_TEXT", "延遲"), 3000);
                        }
                    } else {
                        holder.delayBubble.setVisibility(View.GONE);
                    }
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Called after each data load. The right button is re-enabled, and paging is offered only when
     * the market has more rows than one page: 31 rows with pageSize 30 shows the buttons, 30 rows
     * hides them.
     */
    private void updateActionBarState() {
        if (actionBarView.findViewById(IdRes.actionbar_right) != null) {
            actionBarView.findViewById(IdRes.actionbar_right).setEnabled(true);
        }
        if (totalCount > pageSize) {
            showZoomButtons();
            updateZoomButtons();
        } else {
            hideZoomButtons();
        }
    }

    /**
     * Cross-exchange default and custom modes inflate other action bars in onCreateView, so the
     * zoom buttons are left alone there.
     */
    private void hideZoomButtons() {
        if ((isCrossExchangeMarket && crossExchangeDefault) || config.getBoolean("Custom")) {
            return;
        } else {
            actionBarView.findViewById(IdRes.actionbar_zoom_left).setVisibility(View.INVISIBLE);
            actionBarView.findViewById(IdRes.actionbar_zoom_right).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Three paths. A back-list code string goes through quoteCallback; a custom group is queried
     * per server by requestGroupQuotes; a market asks for one page through quoteCallback. Without
     * a market type nothing is sent.
     */
    private void requestQuotes() {
        if (config.getBoolean("Custom", false)) {
            if (myStocks != null) {
                // A code string that is empty or consists only of two quote characters counts as
                // no stocks: counters are zeroed and code 0 draws an empty list.
                if (myStocks.length() > 0 && !myStocks.equals("\"\"")) {
                    String request = RequestBuilder.getInstance().buildStockQuery(myStocks, null);
                    PublishTelegram.getInstance()
                            .send("S", request, quoteCallback);
                } else {
                    totalCount = 0;
                    pageCount = 0;
                    totalPages = 0;
                    queriedItems = null;
                    pageItems = new ArrayList<STKItem>();
                    host.reloadPage();
                    uiHandler.sendEmptyMessage(0);
                }
            } else {
                requestGroupQuotes(true);
            }
        } else {
            if (marketType != null) {
                host.updateUi();
                PublishTelegram pInstance = PublishTelegram.getInstance();
                String marketCode = pInstance.getMarketServer(marketName, true);
                // The row offset is currentPage times pageSize. Example: page 2 with 30 rows per
                // page asks for rows 60 to 89.
                String requestString = RequestBuilder.getInstance().buildMarketQuery(marketType, currentPage * pageSize, pageSize);
                int ret = pInstance.send(marketCode, requestString, quoteCallback);
                // send returns a negative value when the request could not be sent; that value
                // picks the error text shown.
                if (ret < 0) {
                    ToastUtil.show(activity, getErrorMessage(ret));
                    host.reloadPage();
                }
            }
        }
    }

    /**
     * Makes a placeholder item holding only its code for each group code, so custom rows can be
     * drawn before quotes arrive, and maps each code to its index. null does nothing. With a
     * duplicated code the later index wins in both bundles, so customItemData ends smaller than
     * the code array.
     */
    private void initStockItems(String[] stockCodes) {
        if (stockCodes != null) {
            for (int i = 0; i < stockCodes.length; i++) {
                STKItem stock = new STKItem();
                stock.code = stockCodes[i];
                if (!pullDownEnabled && GlobalConfig.isDelayed(stock)) {
                    pullDownEnabled = true;
                }
                customItemData.putParcelable(stockCodes[i], stock);
                positionMap.putInt(stockCodes[i], i);
            }

            // Every page's list is told whether pull-down is allowed, after the placeholders may
            // have switched it on.
            if (((FinanceListExpanableListView) pageViews.get(currentPageIndex)
                    .findViewById(IdRes.expanablelistview)) != null) {
                int len = pageViews.size();
                for (int i = 0; i < len; i++) {
                    ((FinanceListExpanableListView) pageViews.get(i)
                            .findViewById(IdRes.expanablelistview))
                            .setPullDownEnable(pullDownEnabled);
                }
            }
        }
    }

    /**
     * Reads the selected group id from the preference "GID_<appCode>_<userId>" and loads that
     * group's codes from GroupUtil. type 0 only builds placeholders (onCreateView), 1 also queries
     * and clears the sort, and 2 (uiHandler code 15) also queries and redraws.
     */
    final void loadGroup(int type) {
        groupId = PreferenceUtil.read(activity, "GID_" + GlobalConfig.appCode + "_" + GlobalConfig.userId);
        Bundle customGroupSet = GroupUtil.getGroups(activity);

        //依群組取得股票代碼陣列
        if (customGroupSet != null) {
            // customItemData is cleared only while no codes are loaded yet; otherwise it is
            // replaced by a new Bundle, so objects already holding the old one keep their copy.
            if (stockCodes == null && customItemData != null) {
                customItemData.clear();
            } else {
                customItemData = new Bundle();
            }

            if (positionMap != null) {
                positionMap.clear();
            } else {
                positionMap = new Bundle();
            }
            // stockCodeCache keeps the group's stored order for restoring an unsorted view.
            // stockCodes is a clone so that sorting it leaves the cache intact.
            stockCodeCache = customGroupSet.getStringArray(groupId);
            stockCodes = stockCodeCache == null ? null : stockCodeCache.clone();

            initStockItems(stockCodes);

            switch (type) {
                // requestGroupQuotes runs before the dialog is dismissed, and
                // updateSortIndicator(null) then clears the arrows and the sort state for the new
                // group.
                case 1: {
                    requestGroupQuotes(false);
                    if (actionDialog.isShowing()) {
                        actionDialog.dismiss();
                    }
                    updateSortIndicator(null);
                    break;
                }
                // The redraw runs right away on the placeholders; refreshHandler redraws again
                // when quotes return.
                case 2: {
                    requestGroupQuotes(false);
                    for (int j = 0; j < pageViews.size(); j++) {
                        adapters.get(j).notifyDataSetChanged();
                    }
                    break;
                }
                default: {
                    break;
                }
            }
        } else {
            // With no group set, both code arrays become null. initStockItems(null) does nothing,
            // so customItemData and positionMap keep whatever they held.
            stockCodes = null;
            stockCodeCache = null;
            initStockItems(null);
        }
    }

    /**
     * Replaces every page's adapter. Each one knows its page index and gets this fragment as its
     * ValueHolder, whose getValue returns currentPageIndex, so an adapter can tell whether its
     * page is on screen.
     */
    private void rebuildAdapters() {
        int pages = pageViews.size();
        adapters = new ArrayList<StockListAdapter>();

        for (int i = 0; i < pages; i++) {
            StockListAdapter adapter = new StockListAdapter();
            adapter.setPageIndex(i);
            adapter.setValueHolder(this);
            adapters.add(adapter);
            ((FinanceListExpanableListView) pageViews.get(i).findViewById(IdRes.expanablelistview)).setAdapter(adapter);
            // 預設展開所有群組
            if (pageViews.get(i).findViewById(IdRes.expanablelistview) != null) {
                // Every group is expanded so alert children always show. The count is read when
                // the adapter is new: in custom mode that is the size of customItemData, and in
                // market mode the adapter has no items yet, so nothing expands.
                for (int j = 0; j < adapter.getGroupCount(); j++) {
                    ((FinanceListExpanableListView) pageViews.get(i).findViewById(IdRes.expanablelistview)).expandGroup(j);
                }
            }
        }
    }

    /**
     * Sent as uiHandler code 9. On the current page, rows whose item has an error show their error
     * text only while the left title part is collapsed.
     */
    private void updatePullDownVisibility() {
        for (int i = 0; i < adapters.get(currentPageIndex).getGroupCount(); i++) {
            if (((STKItem) adapters.get(currentPageIndex).getGroup(i)).error != null) {
                ItemViewHolder holder = (ItemViewHolder) ((FinanceListExpanableListView) pageViews
                        .get(currentPageIndex).findViewById(IdRes.expanablelistview))
                        .getChildAt(i).getTag();

                if (isTitleExpanded) {
                    holder.errorText.setVisibility(View.GONE);
                } else {
                    holder.errorText.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Called on every load that needs paging, so click listeners are set again each time. Both
     * buttons start disabled, and updateZoomButtons enables the allowed ones right after.
     */
    private void showZoomButtons() {
        if ((isCrossExchangeMarket && crossExchangeDefault) || config.getBoolean("Custom")) {
            return;
        } else {
            zoomLeftButton = actionBarView.findViewById(IdRes.actionbar_zoom_left);
            zoomRightButton = actionBarView.findViewById(IdRes.actionbar_zoom_right);
            zoomLeftButton.setVisibility(View.VISIBLE);
            zoomRightButton.setVisibility(View.VISIBLE);

            ((DratetoActionBarButton) zoomRightButton).setText(activity.getResources().getString(StringIds.BtnPageDown));
            ((DratetoActionBarButton) zoomLeftButton).setText(activity.getResources().getString(StringIds.BtnPageUp));

            // Both page buttons disable themselves, clear the sort, force a fresh original-order
            // cache, drop pending uiHandler messages and reset scroll before requesting the new
            // page; they differ only in the page step.
            zoomLeftButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    zoomLeftButton.setEnabled(false);
                    zoomRightButton.setEnabled(false);
                    updateSortIndicator(null);
                    firstLoad = true;
                    stockCodeCache = null;
                    currentPage--;

                    uiHandler.removeCallbacksAndMessages(null);
                    scrollPosition = 0;
                    scrollOffset = 0;
                    requestQuotes();
                }
            });
            zoomRightButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    currentPage++;
                    zoomLeftButton.setEnabled(false);
                    zoomRightButton.setEnabled(false);

                    updateSortIndicator(null);
                    // 換頁時重設為第一次載入，讓所有資料重新整理
                    firstLoad = true;
                    stockCodeCache = null;
                    uiHandler.removeCallbacksAndMessages(null);
                    scrollPosition = 0;
                    scrollOffset = 0;
                    requestQuotes();
                }
            });

            // The buttons stay disabled until the next response reaches updateActionBarState, so a
            // request already in flight cannot be doubled.
            zoomLeftButton.setEnabled(false);
            zoomRightButton.setEnabled(false);
        }
    }

    /**
     * Example with totalPages 4: page 0 enables only the right button, page 3 only the left, and
     * pages 1 and 2 both. The buttons are shown only when totalCount > pageSize, so there are at
     * least two pages here.
     */
    private void updateZoomButtons() {
        if (currentPage == 0) {
            zoomLeftButton.setEnabled(false);
            zoomRightButton.setEnabled(true);
        } else if (currentPage == totalPages - 1) {
            zoomLeftButton.setEnabled(true);
            zoomRightButton.setEnabled(false);
        } else {
            zoomLeftButton.setEnabled(true);
            zoomRightButton.setEnabled(true);
        }
    }

    /**
     * 比較兩個數值字串，type 1/2/3 表示左/右/兩者以千為單位
     */
    private int compareValues(String s1, String s2, boolean sort, int type) {
        // A value that does not parse counts as 0, e.g. "12.5" against "--" compares 12.5 with 0.
        Double double1 = 0d;
        Double double2 = 0d;
        try {
            try {
                double1 = Double.parseDouble(s1);
            } catch (Exception e) {
                double1 = 0d;
            }

            try {
                double2 = Double.parseDouble(s2);
            } catch (Exception e) {
                double2 = 0d;
            }
            if (type == 1) double1 = double1 / 1000;
            if (type == 2) double2 = double2 / 1000;
            if (type == 3) {
                double1 = double1 / 1000;
                double2 = double2 / 1000;
            }
            // sort true returns ascending order, false descending. Example with type 1: "5000"
            // against "10" becomes 5 against 10, so ascending returns -1.
            if (sort) {
                return (double1.compareTo(double2));
            } else {
                return (double2.compareTo(double1));
            }
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Fills one page's title row. The page shows columns page*3 to page*3+2, e.g. page 1 shows
     * columnNames[3] to [5], so columnNames must hold at least three columns per page. Each header
     * is tagged with its column key, which updateSortIndicator finds with findViewWithTag.
     */
    protected void setupTitleColumns(int page, final View view, final int alignWidth) {
        final TextView leftHeader = (TextView) view.findViewById(IdRes.title_column_name);
        final LinearLayout rightHeader = (FinanceDataLayout) view.findViewById(IdRes.title_column_data);
        RelativeLayout.LayoutParams leftParam = (RelativeLayout.LayoutParams) leftHeader.getLayoutParams();
        leftParam.width = columnWidth;

        leftHeader.setLayoutParams(leftParam);
        ViewUtil.setFitTextWithColor(leftHeader, configProperties.getProperty(
                "STKITEM_PRODUCT", ""), columnWidth, listFontSize,
                Color.WHITE);
        ((LinearLayout.LayoutParams) view.findViewById(IdRes.title_column_description_layout).getLayoutParams()).width = alignWidth;
        ((TextView) view.findViewById(IdRes.title_column_description)).setText(configProperties
                .getProperty("DESCRIPTION", ""));
        ((TextView) view.findViewById(IdRes.title_column_description)).setTextSize(
                TypedValue.COMPLEX_UNIT_PX, listFontSize);

        ((LinearLayout.LayoutParams) view.findViewById(IdRes.title_column_code).getLayoutParams()).width = columnWidth;
        ((TextView) view.findViewById(IdRes.title_column_code)).setText(configProperties.getProperty("STKITEM_CODE", ""));
        ((TextView) view.findViewById(IdRes.title_column_code)).setTextSize(
                TypedValue.COMPLEX_UNIT_PX, listFontSize);

        int blockSize = rightHeader.getLayoutParams().height;

        for (int i = page * 3; i < page * 3 + 3; i++) {
            TextView num = new TextView(activity);
            num.setTextColor(Color.WHITE);
            num.setGravity(Gravity.CENTER);
            ViewUtil.setFitText(num, (configProperties.getProperty(columnNames[i], "")),
                    columnWidth, listFontSize);
            num.setTag(columnNames[i]);
            num.setLayoutParams(new LinearLayout.LayoutParams(
                    columnWidth, blockSize));
            num.setCompoundDrawables(null, null, null, null);
            num.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sorting waits until the first data load has finished.
                    if (!dataLoaded) {
                        return;
                    }
                    // Custom groups drop their subscriptions and push listener here because
                    // requestGroupQuotes, called below, subscribes again after the re-query.
                    if (config.getBoolean("Custom", false)) {
                        unsubscribeQuotes();
                        PushManager.getInstance().removeListener(pushListener);
                    }
                    // Tap counts cycle 0, 1, 2, 0. A first tap on a new column goes through
                    // updateSortIndicator's new-key branch, which sorts descending and sets the
                    // count to 1. A second tap on it gives 2 and sorts ascending; a third wraps to
                    // 0 and restores the original order.
                    titleTapCount++;
                    if (titleTapCount > 2) {
                        titleTapCount = 0;
                    }
                    updateSortIndicator(v.getTag().toString());
                    // rebuildStockCodeIndex must follow the sort, so stockCodes and positionMap
                    // match the new row order before any push or redraw uses them.
                    rebuildStockCodeIndex();
                    // Market and back-list views redraw the reordered stockItems through code 21.
                    // Custom views re-query, because their order lives in stockCodes and
                    // refreshHandler redraws the rows.
                    if (!config.getBoolean("Custom", false)) {
                        uiHandler.sendEmptyMessage(21);
                    } else {
                        requestGroupQuotes(true);
                    }
                }
            });
            rightHeader.addView(num);
        }

        // The new title row starts at the same horizontal offset as the rows: 0 when the left part
        // is open, titleScrollOffset when it is collapsed.
        view.findViewById(IdRes.finance_list_manager_main_title).scrollTo(isTitleExpanded ? 0 : titleScrollOffset, 0);
    }

    protected void unsubscribeQuotes() {
        if (marketName == null) {
            // marketName is set in onCreate only outside custom mode. Custom lists therefore unsubscribe
            // per server key, and market lists unsubscribe per market.
            if (pendingStockCodes != null) {
                // Java's split drops trailing empty strings, so the trailing comma in
                // pendingStockCodes adds no entry; the length check skips any other empty entry.
                String[] unSubStr = pendingStockCodes.split(",");
                for (int i = 0; i < unSubStr.length; i++) {
                    if (unSubStr[i].length() > 0) {
                        PublishTelegram pInstance = PublishTelegram.getInstance();
                        pInstance.unsubscribe(pInstance.getServer(unSubStr[i], false));
                    }
                }
            }
        } else {
            PublishTelegram pInstance = PublishTelegram.getInstance();
            pInstance.unsubscribe(pInstance.getMarketServer(marketName, false));
        }
    }

    /**
     * Clears the arrow on every header of every page, then applies one sort step for tag. null
     * resets the count to 0, and with sortKey set to null the next tap counts as a new column.
     */
    protected void updateSortIndicator(String tag) {
        for (int j = 0; j < pageViews.size(); j++) {
            for (int i = j * 3; i < j * 3 + 3; i++) {
                if (pageViews != null) {
                    if (pageViews.get(j).findViewById(IdRes.title_column_data) != null
                            && pageViews.get(j).findViewById(IdRes.title_column_data).findViewWithTag(columnNames[i]) != null) {
                        ((TextView) pageViews.get(j).findViewById(IdRes.title_column_data)
                                .findViewWithTag(columnNames[i])).setCompoundDrawables(
                                null, null, null, null);
                    }
                }
            }
        }
        if (tag != null) {
            // A new column always starts descending with a down arrow, whatever the tap count was.
            // Arrows are drawn only on the current page's header.
            if (sortKey == null || !sortKey.equals(tag)) {
                sortItems(tag, false);
                titleTapCount = 1;
                Drawable img = activity.getResources().getDrawable(DrawableRes.ic_arrow_toward_down);
                img.setBounds(0, 0, arrowSize, arrowSize);
                ((TextView) pageViews.get(currentPageIndex).findViewById(IdRes.title_column_data)
                        .findViewWithTag(tag)).setCompoundDrawables(
                        null, null, img, null);
            } else {
                // Count 0 restores the order received from the server. pageItems is filled only by
                // quoteCallback, so in custom mode nothing is copied, and rebuildStockCodeIndex
                // restores the order from stockCodeCache.
                if (titleTapCount == 0) {
                    ((TextView) pageViews.get(currentPageIndex).findViewById(IdRes.title_column_data)
                            .findViewWithTag(tag)).setCompoundDrawables(
                            null, null, null, null);
                    if (pageItems != null) {
                        stockItems.clear();
                        for (int k = 0; k < pageItems.size(); k++) {
                            stockItems.add(pageItems.get(k));
                        }
                    }
                } else if (titleTapCount == 1) {
                    Drawable img = activity.getResources().getDrawable(DrawableRes.ic_arrow_toward_down);
                    img.setBounds(0, 0, arrowSize, arrowSize);
                    ((TextView) pageViews.get(currentPageIndex).findViewById(IdRes.title_column_data)
                            .findViewWithTag(tag)).setCompoundDrawables(
                            null, null, img, null);
                    sortItems(tag, false);
                } else {
                    Drawable img = activity.getResources().getDrawable(DrawableRes.ic_arrow_toward_up);
                    img.setBounds(0, 0, arrowSize, arrowSize);
                    ((TextView) pageViews.get(currentPageIndex).findViewById(IdRes.title_column_data)
                            .findViewWithTag(tag)).setCompoundDrawables(
                            null, null, img, null);
                    sortItems(tag, true);
                }
            }
        } else {
            titleTapCount = 0;
        }
        // Remembered so the next tap can tell whether the same column was tapped again.
        sortKey = tag;
    }

    /**
     * Builds one page: a title row and an expandable list with pull-down handling. One scroller is
     * shared by every title and row layout, so opening or closing the left part moves all of them
     * together.
     */
    protected View createPageView(LayoutInflater inflater, ViewGroup container,
                                  final int alignWidth, int titleImagePadding) {
        final View v = inflater.inflate(LayoutIds.view_finance_list_manager_viewpager,
                container, false);

        if (scroller == null) {
            scroller = ScrollerCompat.create(activity);
        }

        // title 部分
        final FinanceRowLayout titleViewMain = (FinanceRowLayout) v.findViewById(IdRes.finance_list_manager_main_title);
        titleViewMain.setScroller(scroller);
        titleViewMain.setIsTitle(true);
        titleViewMain.setupLayout();
        // Width example for a 1080 px screen: 270*2 + 540 + 810 = 1890 px. Scrolled by
        // titleScrollOffset (810), the visible part is exactly the 1080 px screen width.
        titleViewMain.getLayoutParams().width = (columnWidth * 2 + descriptionWidth + rowDataWidth);

        ((LinearLayout.LayoutParams) v.findViewById(
                IdRes.title_column_name_layout).getLayoutParams()).width = columnWidth;

        final ImageView arrow_des = (ImageView) v
                .findViewById(IdRes.title_column_description_arrow);
        arrow_des.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams par = (RelativeLayout.LayoutParams) arrow_des
                .getLayoutParams();
        par.width = titleImagePadding;
        par.height = titleImagePadding;

        TextView title_des = (TextView) v
                .findViewById(IdRes.title_column_description);
        title_des.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // isTitleExpanded is set to false before the test, so a tap here always takes the
                // collapse branch below.
                isTitleExpanded = false;
                viewPager.setIsOpenLeftMenu(false);
                if (isTitleExpanded) { // 要展开
                    arrow_des.setVisibility(View.VISIBLE);
                    v.findViewById(IdRes.title_column_name_arrow).setVisibility(View.GONE);
                    scroller.startScroll(titleScrollOffset, 0, -titleScrollOffset, 0, 1500);
                } else { // 要收合
                    arrow_des.setVisibility(View.GONE);
                    v.findViewById(IdRes.title_column_name_arrow).setVisibility(View.VISIBLE);
                    scroller.startScroll(0, 0, titleScrollOffset, 0, 1500);
                }
                invalidateRows();
            }

        });

        final ImageView arrow_name = (ImageView) v
                .findViewById(IdRes.title_column_name_arrow);
        TextView title_name = (TextView) v.findViewById(IdRes.title_column_name);
        arrow_name.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams par1 = (RelativeLayout.LayoutParams) arrow_name
                .getLayoutParams();
        par1.width = titleImagePadding;
        par1.height = titleImagePadding;

        title_name.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // A tap on the name title toggles between the two states.
                isTitleExpanded = !isTitleExpanded;
                viewPager.setIsOpenLeftMenu(isTitleExpanded);
                if (isTitleExpanded) { // 要展开
                    arrow_des.setVisibility(View.VISIBLE);
                    v.findViewById(IdRes.title_column_name_arrow).setVisibility(View.GONE);
                    // startScroll from titleScrollOffset by its negative scrolls back to 0 over
                    // 1500 ms, opening the left part; the other branch scrolls from 0 to
                    // titleScrollOffset, closing it.
                    scroller.startScroll(titleScrollOffset, 0, -titleScrollOffset, 0, 1500);
                } else { // 要收合
                    arrow_des.setVisibility(View.GONE);
                    v.findViewById(IdRes.title_column_name_arrow).setVisibility(View.VISIBLE);
                    scroller.startScroll(0, 0, titleScrollOffset, 0, 1500);
                }
                invalidateRows();
            }

        });

        // Pages start with the left part collapsed, so only the name arrow shows.
        arrow_des.setVisibility(View.GONE);
        arrow_name.setVisibility(View.VISIBLE);

        // 內容區塊
        FinanceDataLayout title = (FinanceDataLayout) v
                .findViewById(IdRes.title_column_data);
        title.getLayoutParams().width = alignWidth;
        title.setIsTitle(true);
        title.setupLayout();

        // 股票 list
        final FinanceListExpanableListView list = (FinanceListExpanableListView) v
                .findViewById(IdRes.expanablelistview);
        // Every page's list shares the one pull-down header's layout params, so pulling on any
        // page resizes the same header.
        list.setPullDownHeaderLayoutParams((RelativeLayout.LayoutParams) pullDownHeader
                .getLayoutParams());
        list.setColumnNameWidth(columnWidth);
        list.setOnPullListener(activity, new FinanceListExpanableListView.OnPullListener() {

            @Override
            public void onOpenLeftMenu() {
                isTitleExpanded = true;
                viewPager.setIsOpenLeftMenu(true);
                arrow_des.setVisibility(View.VISIBLE);
                arrow_name.setVisibility(View.GONE);

                scroller.startScroll(titleScrollOffset, 0, -titleScrollOffset, 0, 1500);
                // From SDK 17 on, the whole list is invalidated on the UI thread. Older versions
                // post an invalidate to each row layout from the first visible position up to the
                // child count.
                if (DeviceInfo.sdkVersion >= 17) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            list.invalidateViews();
                        }
                    });
                } else {
                    for (int m = list.getFirstVisiblePosition(); m < list.getChildCount(); m++) {
                        list.getChildAt(m).findViewById(IdRes.finance_list_item_row_layout)
                                .postInvalidate();
                    }
                }
            }

            @Override
            public void onCloseLeftMenu() {
                isTitleExpanded = false;
                viewPager.setIsOpenLeftMenu(false);
                arrow_des.setVisibility(View.GONE);
                arrow_name.setVisibility(View.VISIBLE);

                scroller.startScroll(0, 0, titleScrollOffset, 0, 1500);
                if (DeviceInfo.sdkVersion >= 17) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            list.invalidateViews();
                        }
                    });
                } else {
                    for (int m = list.getFirstVisiblePosition(); m < list.getChildCount(); m++) {
                        list.getChildAt(m).findViewById(IdRes.finance_list_item_row_layout)
                                .postInvalidate();
                    }
                }
            }

            // 下拉中的動作
            @Override
            public void onPull(int top, String pullDownMessage) {
                // Ignored while pull-down is off, e.g. before any delayed item was seen, or during
                // a refresh until code 7 clears isRefreshing.
                if (!pullDownEnabled) {
                    return;
                }
                if (isRefreshing) {
                    return;
                }
                RelativeLayout.LayoutParams headerParam = (RelativeLayout.LayoutParams) pullDownHeader
                        .getLayoutParams();
                // top is the pull step, negative when pulling down, so height and margin grow by
                // its size. Example: margin 100 and top -40 give 140, which is then cut to
                // maxPullDown.
                headerParam.height = headerParam.bottomMargin - top;
                headerParam.bottomMargin = headerParam.bottomMargin - top;
                updatePullDownHeader(pullDownMessage);
                // The header stays between 0 and maxPullDown. updatePullDownHeader above already
                // ran with the uncut margin.
                if (headerParam.bottomMargin > maxPullDown) {
                    headerParam.height = maxPullDown;
                    headerParam.bottomMargin = maxPullDown;
                } else if (headerParam.bottomMargin <= 0) {
                    headerParam.height = 0;
                    headerParam.bottomMargin = 0;
                }
            }

            // 放開後進行更新
            @Override
            public void onRefresh(int nowPosition, String pullDownMessage) {
                // Releasing only shows the progress bar and message; code 7 hides the header 3 s
                // later. No new quote request is made here.
                if (!pullDownEnabled) {
                    return;
                }
                isRefreshing = true;
                RelativeLayout.LayoutParams headerParam = (RelativeLayout.LayoutParams) pullDownHeader
                        .getLayoutParams();
                headerParam.height = nowPosition;
                headerParam.bottomMargin = nowPosition;
                // 進度條
                pullDownHeader.findViewById(IdRes.finance_list_maamger_header_progressbar).setVisibility(View.VISIBLE);
                ((TextView) pullDownHeader.findViewById(IdRes.finance_list_maamger_header_text))
                        .setText(pullDownMessage);
                uiHandler.sendEmptyMessageDelayed(7, 3000L);
            }

            @Override
            public void onPullCancel() {
                if (!pullDownEnabled) {
                    return;
                }
                // Code 8 collapses the header without touching isRefreshing.
                uiHandler.sendEmptyMessage(8);
            }

            @Override
            public void onTouchStart(float x, float y) {
            }

            @Override
            public void onPositionChanged(int position) {
            }

            @Override
            public void onTouchMove(float x, float y) {
            }

            @Override
            public void onMotion(int x1, int x2, int xv1, int xv2, int y1, int y2,
                                 int yv1, int yv2, int oldx, int oldY) {
            }

        });
        list.setMaxPullDownDistance(maxPullDown);
        list.setPullDownEnable(pullDownEnabled);

        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // The first visible row is saved only when scrolling stops; the child's top offset
                // is saved on every state change.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    scrollPosition = list.getFirstVisiblePosition();
                }

                if (list != null) {
                    View view = list.getChildAt(0);
                    scrollOffset = view != null ? view.getTop() : 0;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        // No group arrows, and a cache colour hint of 0 (transparent).
        list.setGroupIndicator(null);
        list.setCacheColorHint(0);

        list.setOnGroupExpandListener(null);

        return v;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resumed comes from BaseFragment; while it is set, results are ignored.
        if (resumed) {
            return;
        }

        // In market mode, request 101 passes the loaded rows on as an AddCustomList event, or asks
        // the user to wait if nothing has loaded yet.
        if (!config.getBoolean("Custom") && requestCode == 101) {
            if (stockItems == null) {
                ToastUtil.show(activity, getTextProperties(activity).getProperty("DATA_LOADING_PLEASE_WAIT"));
                return;
            }
            Bundle sendien = new Bundle();
            sendien.putString("FunctionType", "EventManager");
            sendien.putString("FunctionEvent", "AddCustomList");

            Bundle config = new Bundle();
            config.putParcelableArrayList("ItemSet", stockItems);
            sendien.putBundle("Config", config);
            host.restoreState(sendien);
        } else {
            // Request 100 only redraws every page. Any other result opens the stock picker, whose
            // picks are passed on as an AddCustomList event.
            if (requestCode == 100) {
                for (int j = 0; j < adapters.size(); j++) {
                    adapters.get(j).notifyDataSetChanged();
                }
            } else {
                StockPickerHelper.pickStocks(activity, new StockPickerHelper.StockPickListener() {
                    @Override
                    public void onPicked(ArrayList<STKItem> stocks) {
                        Bundle sendien = new Bundle();
                        sendien.putString("FunctionType", "EventManager");
                        sendien.putString("FunctionEvent", "AddCustomList");

                        Bundle config = new Bundle();
                        config.putParcelableArrayList("ItemSet", stocks);
                        sendien.putBundle("Config", config);
                        host.restoreState(sendien);
                    }

                    @Override
                    public void onFinished() {
                        host.reloadPage();
                    }

                    @Override
                    public void onStarted() {
                        host.updateUi();
                    }
                });
            }
        }
    }

    // viewpager 的處理
    protected void setupViewPager(LayoutInflater inflater, ViewGroup container) {
        // Builds one page per three columns, with a matching dot, and attaches them to the pager.
        // pullDownHeader must already be set, because createPageView reads its layout params.
        viewPager = (DratetoViewPagerFinance) rootView.findViewById(IdRes.viewpager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The page index is stored first, and getValue hands it to the adapters. Only the
                // selected dot turns white.
                currentPageIndex = position;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        int len = dotLayout.getChildCount();
                        for (int i = 0; i < len; i++) {
                            ((ImageView) dotLayout.getChildAt(i)).setImageResource(DrawableRes.ic_dot_gray);
                        }
                        ((ImageView) dotLayout.getChildAt(currentPageIndex)).setImageResource(DrawableRes.ic_dot_white);
                    }
                });
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // While a swipe is in progress, every page is kept at the saved scroll pair so the
                // neighbouring page shows the same rows.
                int len = pageViews.size();
                for (int k = 0; k < len; k++) {
                    ((FinanceListExpanableListView) pageViews
                            .get(k).findViewById(IdRes.expanablelistview))
                            .setSelectionFromTop(scrollPosition, scrollOffset);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        viewPager.setColumnNameWidth(columnWidth);
        viewPager.setLeftMenuListener(new DratetoViewPagerFinance.LeftMenuListener() {
            @Override
            public void onLeftMenuChanged() {
            }
        });

        LinearLayout.LayoutParams dotParam = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Dot side is a quarter of titleHeight, e.g. 120 px gives 30 px dots with an 8 dp gap.
        dotParam.height = (int) titleHeight / 4;
        dotParam.width = (int) titleHeight / 4;
        dotParam.leftMargin = (int) ViewUtil.dpToPx(activity, 8);

        dotLayout = (LinearLayout) rootView.findViewById(IdRes.dot_layout);

        pageViews = new ArrayList<View>();
        // Integer division: 10 columns give 3 pages, and the tenth column is not shown.
        int pageCount = columnNames.length / 3;
        int alignWidth = columnWidth * 2;
        int viewWidth = columnWidth * 3;
        int titleImagePadding = (int) titleHeight / 3;
        for (int i = 0; i < pageCount; i++) {
            ImageView dotView = new ImageView(activity);
            dotView.setLayoutParams(dotParam);
            dotView.setId(i);
            if (i == currentPageIndex) {
                dotView.setImageResource(DrawableRes.ic_dot_white);
            } else {
                dotView.setImageResource(DrawableRes.ic_dot_gray);
            }
            dotLayout.addView(dotView);
            // createPageView gets three column widths for the title data area, and
            // setupTitleColumns gets two column widths for the description header.
            View view = createPageView(inflater, container, viewWidth, titleImagePadding);
            view.setId(i);
            setupTitleColumns(i, view, alignWidth);
            pageViews.add(view);
        }

        // The adapter holds the already built page views; nothing is inflated on demand.
        pagerAdapter = new ViewPagerAdapter(pageViews);
        viewPager.setAdapter(pagerAdapter);
    }

    /**
     * Redraws the current page's rows after the left part opens or closes, the same way the pull
     * listener's menu callbacks do.
     */
    protected void invalidateRows() {
        final FinanceListExpanableListView list = (FinanceListExpanableListView) pageViews
                .get(currentPageIndex).findViewById(
                        IdRes.expanablelistview);
        if (DeviceInfo.sdkVersion >= 17) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    list.invalidateViews();
                }
            });
        } else {
            for (int i = list.getFirstVisiblePosition(); i < list.getChildCount(); i++) {
                View v = list.getChildAt(i);
                View row = v.findViewById(IdRes.finance_list_item_row_layout);
                row.postInvalidate();
            }
        }
    }

    // 依主機分組請求自選股行情
    protected void requestGroupQuotes(final boolean queryMode) {
        // Without codes there is nothing to send, so only the loading state is cleared.
        if (stockCodes != null) {
            PublishTelegram pInstance = PublishTelegram.getInstance();
            // Each row of the result names a server in column 0 (passed to getServer) and that
            // server's codes in column 1 (sent in the query); column 2 is a "YES"/"NO" flag that
            // this class sets and resets.
            groupCodes = pInstance.splitByServer(stockCodes, true);
            needsRefresh = true;
            int result = 0;
            // One request per server with codes. result keeps only the last send's return value,
            // which the check after the loop reads.
            for (int i = 0; i < groupCodes.length; i++) {
                if (groupCodes[i][1].length() > 0) {
                    final int position = i;
                    String server = pInstance.getServer(groupCodes[i][0], true);
                    String stocks = RequestBuilder.getInstance().buildStockQuery(groupCodes[i][1], null);
                    // Each reply goes back to its own row through the captured position.
                    result = pInstance.send(server, stocks, new TelegramCallback() {
                        @Override
                        public void onResponse(TelegramResponse response) {
                            host.reloadPage();
                            if (response.status == 0 && response.errorCode == 0) {
                                ParseResult parsed = ParserTelegram.parse(ParserTelegram.ParserType.QUERY, PropertyLoader.decode(response.content));
                                if (parsed.count > 0) {
                                    // soundData and the alarm adapter are filled once per server
                                    // group. The flag goes back to NO on a group edit, in onDestroyView and
                                    // in onDetach.
                                    if (groupCodes[position][2].equalsIgnoreCase("NO")
                                            && config.getBoolean("Custom", false)) {
                                        // Only the first non-empty reply per server row fills
                                        // soundData and the alarm adapter; the flag then turns
                                        // "YES" until a group edit, onDestroyView or onDetach sets
                                        // it back.
                                        soundData.clear();
                                        soundData.addAll(parsed.items);
                                        customGroupAdapter.setItems(soundData);
                                        groupCodes[position][2] = "YES";
                                    }

                                    // Drawing goes through refreshHandler on the handler's looper
                                    // rather than in this callback.
                                    Message msg = new Message();
                                    msg.what = 0;
                                    msg.obj = parsed;
                                    refreshHandler.sendMessage(msg);

                                    try {
                                        // Saving the items is best effort; a failure is only
                                        // printed and the list still updates.
                                        CustomListDb.saveItems(activity, groupId, customCodes, parsed.items);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    dataLoaded = true;

                                    // The push listener is added once, and each server's codes are
                                    // subscribed on that server.
                                    if (!PushManager.getInstance().hasListener(pushListener)) {
                                        PushManager.getInstance().addListener(pushListener);
                                    }

                                    PublishTelegram publisher = PublishTelegram.getInstance();
                                    String s = publisher.getServer(groupCodes[position][0], false);
                                    publisher.subscribeStocks(s, groupCodes[position][1]);
                                    // Each server key is recorded once, e.g. "" becomes "K1,";
                                    // unsubscribeQuotes later splits this list. The test matches
                                    // substrings, so a key contained in one already listed is not
                                    // added.
                                    if (pendingStockCodes.indexOf(groupCodes[position][0]) == -1) {
                                        pendingStockCodes += groupCodes[position][0] + ",";
                                    }
                                    hasLoadedQuotes = true;
                                }
                            }
                        }

                        @Override
                        public void onTimeout() {
                            ToastUtil.show(activity, getTextProperties(activity).getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                            host.reloadPage();
                        }
                    });
                }
            }
            // Only the last send's failure is reported here.
            if (result < 0) {
                ToastUtil.show(activity, getErrorMessage(result));
                host.reloadPage();
            }
        } else {
            host.reloadPage();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The screen height is stored in density, and all sizes are scaled from width and height
        // through ViewUtil.scaleSize.
        screenWidth = ViewUtil.getScreenWidth(activity);
        density = ViewUtil.getScreenHeight(activity);
        FinanceRowLayout.setScreenSize(activity, screenWidth, density);
        FinanceDataLayout.setScreenSize(activity, screenWidth, density);
        FinanceTextView.setScreenSize(activity, screenWidth, density);
        smallFontSize = ViewUtil.scaleSize(screenWidth, density, 12, true);
        textMarginSize = ViewUtil.scaleSize(screenWidth, density, 10, true);
        smallMargin = ViewUtil.scaleSize(screenWidth, density, 3, true);
        listFontSize = ViewUtil.scaleSize(screenWidth, density,
                getResources().getInteger(DimenRes.list_font_size), true);
        titleHeight = ViewUtil.scaleSize(screenWidth, density,
                getResources().getInteger(DimenRes.list_title_height), true);
        twoLineFontSize = ViewUtil.scaleSize(screenWidth, density,
                getResources().getInteger(DimenRes.list_two_line_font_size), true);
        dataHeight = ViewUtil.scaleSize(screenWidth, density,
                getResources().getInteger(DimenRes.list_data_height2), true);
        alertPicSize = ViewUtil.scaleSize(screenWidth, density,
                getResources().getInteger(DimenRes.list_Alert_Pic_size), true);

        configProperties = PropertyLoader.getUiProperties(activity);
        textProperties = PropertyLoader.getSettings(activity);

        // First creation reads settings from config and text properties; recreation reads the keys
        // written in onSaveInstanceState.
        if (savedInstanceState == null) {
            positionTw = new Bundle();
            positionMap = new Bundle();
            customItemData = new Bundle();

            columnNames = StockItemUtil.getColumnNames(activity, 0);

            // The sound list and alarm adapter exist only for custom groups.
            if (config.getBoolean("Custom", false)) {
                soundData = new ArrayList<STKItem>();
                customGroupAdapter = new CustomGroupAdapter(activity);
            }
            scrollPosition = 0;
            scrollOffset = 0;
            isTitleExpanded = false;
            pullDownEnabled = false;
            totalCount = 0;
            pageCount = 0;
            totalPages = 0;
            String listCount;
            try {
                listCount = textProperties.getProperty("ListCount");
            } catch (Exception e) {
                listCount = (String) textProperties.get("ListCount");
            }
            // pageSize comes from the ListCount property. parseInt throws when the value is
            // missing or not a whole number, so it must hold one.
            pageSize = Integer.parseInt(listCount);
            currentPage = 0;
            isUsQuote = config.getBoolean("isUSQuote");
            isCnQuote = config.getBoolean("isCNQuote");
            isHkQuote = config.getBoolean("isHKQuote");
            isOverSea = config.getBoolean("isOverSea");
        } else {
            // On recreation the state comes from the keys written in onSaveInstanceState. The alarm adapter is
            // rebuilt because it is not saved.
            if (config.getBoolean("Custom", false) && customGroupAdapter == null) {
                customGroupAdapter = new CustomGroupAdapter(activity);
            }
            soundData = savedInstanceState.getParcelableArrayList("SoundData");
            columnNames = savedInstanceState.getStringArray("ColumnName");
            positionTw = savedInstanceState.getBundle("PositionTW");
            positionMap = savedInstanceState.getBundle("Position");
            customItemData = savedInstanceState.getBundle("mCustomItemData");
            scrollPosition = savedInstanceState.getInt("scrollYPos");
            scrollOffset = savedInstanceState.getInt("scrollYTop");
            isTitleExpanded = savedInstanceState.getBoolean("isTouchName");
            pullDownEnabled = savedInstanceState.getBoolean("enablePullDown");
            totalCount = savedInstanceState.getInt("total");
            pageCount = savedInstanceState.getInt("count");
            pageSize = savedInstanceState.getInt("len");
            currentPage = savedInstanceState.getInt("startIndex");
            totalPages = savedInstanceState.getInt("totalPage");
            isUsQuote = savedInstanceState.getBoolean("isUSQuote");
            isCnQuote = savedInstanceState.getBoolean("isCNQuote");
            isHkQuote = savedInstanceState.getBoolean("isHKQuote");
            isOverSea = savedInstanceState.getBoolean("isOverSea");
            myStocks = savedInstanceState.getString("MyStocks");
        }

        // Gesture and refresh flags start cleared on every creation, restored or not.
        isMoving = false;
        isSwipeBlocked = false;
        isRefreshing = false;

        // For example, a height of 1920 px gives maxPullDown 128 and pullDownTrigger 80, and onCreateView
        // sets the header height to 240.
        maxPullDown = (int) (density / 15);
        pullDownTrigger = (int) (density / 24);

        int columnCount = columnNames.length;

        // An arrow side of 48 dp in pixels divided by three, e.g. 144 px gives 48 px.
        arrowSize = (int) ViewUtil.dpToPx(activity, 48) / 3;
        PreferenceStore store = new PreferenceStore(activity);
        store.open();
        // The description tag setting defaults to off when the store has no value.
        this.showDescriptionTag = store.getBoolean("StockDescriptionTagSetting", false);

        // Only a TradeMainActivity registers this fragment as a trade observer, cast as TradeHost;
        // otherwise tradeSession stays null.
        if (activity instanceof TradeMainActivity) {
            tradeSession = ((TradeHost) activity).addObserver(this);
        }
        // Market priority is HK, then CN, then US, then OSF, with TW when none is set. Custom mode
        // leaves marketName null, which unsubscribeQuotes relies on.
        if (!config.getBoolean("Custom", false)) {
            marketName = PublishTelegram.MarketName.TW;
            if (isHkQuote) {
                marketName = PublishTelegram.MarketName.HK;
            } else if (isCnQuote) {
                marketName = PublishTelegram.MarketName.CN;
            } else if (isUsQuote) {
                marketName = PublishTelegram.MarketName.US;
            } else if (isOverSea) {
                marketName = PublishTelegram.MarketName.OSF;
            }
        }
    }

    /**
     * Pages are built once in setupViewPager and only added to or removed from the container here.
     * Each page view is its own key object, so isViewFromObject compares identity.
     */
    protected class ViewPagerAdapter extends PagerAdapter {
        private ArrayList<View> pages;

        public ViewPagerAdapter(ArrayList<View> v) {
            pages = v;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(pages.get(position));
        }

        @Override
        public int getCount() {
            if (pages == null) {
                return 0;
            }
            return pages.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return Integer.toString(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // instantiateItem inserts at child index 0 and returns the page view itself as the
            // key.
            container.addView(pages.get(position), 0);
            return pages.get(position);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }
    }

    /**
     * Reply to the group update sent by the long-click delete. On success it clears the removed
     * stock's alarm flag in a custom group view, then hands the save and reload to orderHandler as
     * code 102. A failed reply changes nothing.
     */
    public class ExchangeCallback implements TelegramCallback {
        private String groupData;
        private String gsn;
        private STKItem stockItem;

        public ExchangeCallback(String groupData, String gsn, STKItem stockItem) {
            this.groupData = groupData;
            this.gsn = gsn;
            this.stockItem = stockItem;
        }

        @Override
        public void onResponse(TelegramResponse response) {
            if (response.errorCode == 0 && response.status == 0) {
                if (config.getBoolean("Custom") && myStocks == null) {
                    // The removed stock's row is found through positionMap and stockCodes, so both
                    // must still hold it when the reply arrives.
                    STKItem item = (STKItem) customItemData.getParcelable(stockCodes[positionMap.getInt(stockItem.code)]);
                    item.alarmTriggered = false;
                    if (customGroupAdapter != null) {
                        customGroupAdapter.notifyAlarm(positionMap.getInt(stockItem.code), item);
                    }
                }

                // This array is what orderHandler reads as data[0] to data[2].
                String[] data = {stockItem.name, groupData, groupId};

                Message msg = new Message();
                msg.what = 102;
                msg.obj = data;
                Bundle bundle = new Bundle();
                bundle.putString("GSN", gsn);
                msg.setData(bundle);
                orderHandler.sendMessage(msg);
            }
        }

        @Override
        public void onTimeout() {
            host.reloadPage();
            DialogHelper.createMessageDialog(activity, getTextProperties(activity).getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"), null).show();
        }
    }

    /**
     * 長按股票開啟的選單
     */
    class ItemLongClickListener implements View.OnLongClickListener {
        /**
         * Filled with the encoded push token on delete, and sent as the GSN.
         */
        private String token = "";
        STKItem stockItem;
        ImageView imageView;
        private int position;

        public ItemLongClickListener(STKItem item, ImageView imageView, int position) {
            this.stockItem = item;
            this.imageView = imageView;
            this.position = position;
        }

        @Override
        public boolean onLongClick(View v) {
            // Setting ENABLE_LONGCLICK_SUBMENU to "N" turns the menu off while still consuming the
            // long press.
            if (textProperties.getProperty("ENABLE_LONGCLICK_SUBMENU", "").equals("N")) {
                return true;
            }
            ActivityNavigator.prepareMenu(activity, stockItem, host, config);
            ActivityNavigator.setMenuListener(new MenuActionListener() {
                @Override
                public void onAction(String actionName, int titleId) {
                    // Delete rebuilds the group without this code, e.g. group A,B,C without B
                    // gives "A,C,", and sends the update; ExchangeCallback finishes once the
                    // server answers.
                    if (actionName.equals("CUSTOM_DELETE")) {
                        String[] array = GroupUtil.getGroupItems(activity, groupId);
                        StringBuilder sb = new StringBuilder("");
                        for (String code : array) {
                            if (!code.equals(stockItem.code)) {
                                sb.append(code);
                                sb.append(",");
                            }
                        }
                        String groupList = GroupUtil.buildGroupList(activity, groupId, sb.toString());
                        host.updateUi();
                        token = FunctionUtil.encode(PushManager.getInstance().pushToken);
                        StringBuilder names = new StringBuilder();
                        // Header entries are joined with "@"; with no entries the names string is
                        // empty.
                        if (headerEntries != null) {
                            for (String headerEntry : headerEntries) {
                                names.append(headerEntry);
                                names.append("@");
                            }
                        } else {
                            names.append("");
                        }
                        // The non-short-circuit & evaluates both sides; the flag is true only when
                        // name editing is enabled and name clicks are off.
                        groupName = FunctionUtil.buildGroupData(activity.getResources().getBoolean(ConfigResourceIds.IsOpenEditGroupName) & !GlobalConfig.nameClickEnabled,
                                groupList, names.toString());

                        // When the trade manager returns a converted name, it replaces both the
                        // group name and the group list sent below.
                        String converted = TradeManager.TradeInfoDialog.convertGroupName(groupName);
                        if (converted != null) {
                            groupName = converted;
                            groupList = converted;
                        }
                        // An empty group list is reported with the client and device ids before
                        // the request is still sent.
                        if (groupList != null && groupList.equals("")) {
                            CrashReporter.report(new Exception("Custom Empty : FinanceListManagerViewPager"),
                                    CustomListDb.getClientId() + "," + GroupUtil.getGroupInfo(activity).deviceId);
                        }

                        PublishTelegram.getInstance().send("S",
                                RequestBuilder.getInstance().buildGroupUpdate(activity, GlobalConfig.appCode, token, groupName,
                                        GroupUtil.buildRemoveData(activity, groupId, stockItem.code)),
                                new ExchangeCallback(groupList, token, stockItem));
                    } else if (config.getBoolean("Custom")) {
                        // Other menu actions in a custom view get the items in current display
                        // order, built from stockCodes; market views pass stockItems.
                        ArrayList<STKItem> itemSet = new ArrayList<STKItem>();
                        for (String code : stockCodes) {
                            itemSet.add((STKItem) customItemData.getParcelable(code));
                        }
                        FunctionUtil.handleMenuAction(activity, groupId, actionName, position, config, stockCodes, customItemData, itemSet, host, stockItem, imageView);
                    } else {
                        FunctionUtil.handleMenuAction(activity, groupId, actionName, position, config, stockCodes, customItemData, stockItems, host, stockItem, imageView);
                    }
                }
            });
            return true;
        }
    }

    /**
     * One adapter per page. Groups are stock rows; children are pushed alert bundles stored in
     * PUSH_DATA under each stock's code. Custom group views read rows from customItemData through
     * stockCodes; market and back-list views read the list given to setItems.
     */
    protected class StockListAdapter extends BaseExpandableListAdapter {
        private ArrayList<STKItem> items;
        private ValueHolder valueHolder;
        private int pageIndex = 0;

        public void setValueHolder(ValueHolder valueHolder) {
            this.valueHolder = valueHolder;
        }

        public void setItems(ArrayList<STKItem> items) {
            this.items = items;
        }

        public void setPageIndex(int pageIndex) {
            this.pageIndex = pageIndex;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // getChild is only called for indexes below getChildrenCount, which returns 0 whenever
            // PUSH_DATA or the code's list is absent.
            Bundle pushESMData = AppState.statusStore.getBundle("PUSH_DATA");
            ArrayList<Bundle> data = pushESMData.getParcelableArrayList(stockCodes[groupPosition]);

            return (data == null ? null : pushESMData.getParcelableArrayList(stockCodes[groupPosition]).get(childPosition));
        }

        /**
         * Binds one alert row. Tapping the name area sends uiHandler code 5 (remove the alert);
         * tapping the text sends code 13 (remove it and open the message), both with the group and
         * child positions.
         */
        @Override
        public View getChildView(final int groupPosition, final int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {
            final Bundle pushData = (Bundle) getChild(groupPosition, childPosition);
            AlertViewHolder holder;
            if (convertView == null) {
                convertView = activity.getLayoutInflater().inflate(LayoutIds.list_item_alert_v2, parent, false);
                convertView.setBackgroundResource(android.R.drawable.list_selector_background);

                holder = new AlertViewHolder();
                holder.nameText = (DratetoTextView) convertView.findViewById(IdRes.text_alert_name);
                holder.nameText.setGravity(Gravity.CENTER);
                holder.nameText.setTextSize(listFontSize);
                holder.nameText.setTextColor(-8383872);

                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.nameText
                        .getLayoutParams();
                // Example: columnWidth 270 gives 337.5 minus the icon size, then cut to an int.
                params.width = (int) (columnWidth * 1.25 - alertPicSize);
                params.height = (int) dataHeight;
                holder.nameText.setLayoutParams(params);

                RelativeLayout.LayoutParams picParams = (RelativeLayout.LayoutParams) convertView.findViewById(IdRes.ic_alert_delete)
                        .getLayoutParams();
                picParams.width = (int) alertPicSize;
                picParams.height = (int) alertPicSize;
                ((ImageView) convertView.findViewById(IdRes.ic_alert_delete)).setLayoutParams(picParams);

                holder.statusText = (DratetoTextView) convertView.findViewById(IdRes.text_alert_status);
                holder.statusText.setGravity(Gravity.LEFT);
                holder.statusText.setTextSize(listFontSize);
                holder.statusText.setTextColor(ColorUtil.getColor(ThemeColors.alertTextColor));
                LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) holder.statusText.getLayoutParams();
                params2.width = (int) (columnWidth * 2.75);
                params2.height = (int) dataHeight;
                holder.statusText.setLayoutParams(params2);

                holder.dateText = (DratetoTextView) convertView.findViewById(IdRes.text_alert_date);
                holder.dateText.setGravity(Gravity.LEFT);
                holder.dateText.setTextSize(listFontSize);
                holder.dateText.setTextColor(ColorUtil.getColor(ThemeColors.alertTextColor));
                LinearLayout.LayoutParams params3 = (LinearLayout.LayoutParams) holder.statusText.getLayoutParams();
                params3.width = (int) (columnWidth * 2.75);
                params3.height = (int) dataHeight;
                holder.dateText.setLayoutParams(params3);

                convertView.setLayoutParams(new AbsListView.LayoutParams(
                        (int) screenWidth, (int) dataHeight));
                convertView.setTag(holder);
            } else {
                holder = (AlertViewHolder) convertView.getTag();
            }
            // The tags hold "group_child", e.g. "3_0", and the texts are cleared so a recycled row
            // shows nothing stale when there is no alert bundle.
            holder.nameText.setTag(groupPosition + "_" + childPosition);
            holder.statusText.setTag(groupPosition + "_" + childPosition);
            holder.nameText.setText("");
            holder.nameText.postInvalidate();
            holder.statusText.setText("");
            holder.statusText.postInvalidate();

            if (pushData != null) {
                holder.nameText.setText(FunctionUtil.getAlertTypeName(activity, pushData.getString("TYPE")));
                holder.nameText.postInvalidate();
                convertView.findViewById(IdRes.alert_name_layout).setBackgroundResource(android.R.drawable.list_selector_background);
                convertView.findViewById(IdRes.alert_name_layout).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Message msg = new Message();
                        msg.what = 5;
                        msg.arg1 = groupPosition;
                        msg.arg2 = childPosition;
                        uiHandler.sendMessage(msg);
                    }
                });

                convertView.findViewById(IdRes.text_alert).setBackgroundResource(android.R.drawable.list_selector_background);
                holder.statusText.setText(String.format("%s", pushData.getString("MESSAGE")));
                // The time is month/day hour:minute:second taken from the bundle's fields.
                holder.dateText.setText(String.format("%s/%s %s:%s:%s",
                        pushData.getString("MONTH"),
                        pushData.getString("DAY"),
                        pushData.getString("HOUR"),
                        pushData.getString("MINUTE"),
                        pushData.getString("SECOND")));
                convertView.findViewById(IdRes.text_alert).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Message msg = new Message();
                        msg.what = 13;
                        msg.arg1 = groupPosition;
                        msg.arg2 = childPosition;
                        uiHandler.sendMessage(msg);
                    }
                });
                holder.statusText.postInvalidate();
            }

            return convertView;
        }

        /**
         * Alert children exist only in custom group views; market and back-list rows never expand
         * into children.
         */
        @Override
        public int getChildrenCount(int groupPosition) {
            if (config.getBoolean("Custom", false) && myStocks == null) {
                Bundle pushESMData = AppState.statusStore.getBundle("PUSH_DATA");
                if (pushESMData != null) {
                    ArrayList<Bundle> data = pushESMData.getParcelableArrayList(stockCodes[groupPosition]);
                    if (data != null) {
                        return data.size();
                    }
                }
            }
            return 0;
        }

        @Override
        public Object getGroup(int groupPosition) {
            if (config.getBoolean("Custom", false) && myStocks == null) {
                try {
                    // A missing data bundle or an index outside stockCodes yields an empty
                    // placeholder item instead of failing the row.
                    return customItemData == null ? new STKItem() : customItemData.getParcelable(stockCodes[groupPosition]);
                } catch (Exception e) {
                    e.printStackTrace();
                    return new STKItem();
                }
            }
            try {
                return items == null ? new STKItem() : items.get(groupPosition);
            } catch (Exception e) {
                e.printStackTrace();
                return new STKItem();
            }
        }

        /**
         * Custom group views count customItemData entries, so duplicate codes leave fewer rows
         * than codes.
         */
        @Override
        public int getGroupCount() {
            if (config.getBoolean("Custom", false) && myStocks == null) {
                return customItemData != null ? customItemData.size() : 0;
            }
            return items != null ? items.size() : 0;
        }

        /**
         * Builds or reuses one stock row. New rows are sized from the column widths and their
         * parts are kept in an ItemViewHolder. Every bind then resets all parts, tags them with
         * the group position, sets click handlers and redraws from the item.
         */
        @Override
        public View getGroupView(final int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {
            final STKItem f = (STKItem) getGroup(groupPosition);
            View itemView;
            ItemViewHolder holder;

            if (convertView == null) {
                itemView = activity.getLayoutInflater().inflate(LayoutIds.list_item_v2, parent, false);
                itemView.setBackgroundResource(android.R.drawable.list_selector_background);

                FinanceRowLayout layout = (FinanceRowLayout) itemView.findViewById(IdRes.finance_list_item_row_layout);
                layout.setScroller(scroller);
                layout.setIsTitle(false);
                layout.setupLayout();
                // The same 1890 px example width as the title row, so rows and title scroll in
                // step on the shared scroller.
                layout.getLayoutParams().width = columnWidth * 2 + descriptionWidth + rowDataWidth;
                itemView.getLayoutParams().width = layout.getLayoutParams().width;
                itemView.getLayoutParams().height = layout.getLayoutParams().height;

                holder = new ItemViewHolder();
                holder.description = (TextView) itemView.findViewById(IdRes.finance_list_item_description);
                holder.description.setTextSize(TypedValue.COMPLEX_UNIT_PX, twoLineFontSize);
                holder.description.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);

                holder.code = (DratetoTextView) itemView.findViewById(IdRes.finance_list_item_code);
                holder.code.setStkItemKey("CODE");
                holder.code.setGravity(Gravity.CENTER);
                holder.code.setTextSize(listFontSize);
                holder.code.setTextMargin((int) textMarginSize);

                holder.beforeMatch = (LinearLayout) itemView.findViewById(IdRes.view_before_match);
                holder.kbar = (KBar) itemView.findViewById(IdRes.view_kbar);
                holder.inOutBar = (InOutBar) itemView.findViewById(IdRes.view_inoutbar);
                holder.textBg = (TextView) itemView.findViewById(IdRes.text_bg);
                holder.name = (DratetoTextView) itemView.findViewById(IdRes.text_name);
                holder.name.setKeyAndSource("NAME", "Portfolio");
                holder.name.setGravity(Gravity.CENTER);
                holder.name.setTextSize(listFontSize);

                holder.nameSub1 = (TextView) itemView.findViewById(IdRes.text_name_sub_1);
                holder.nameSub2 = (TextView) itemView.findViewById(IdRes.text_name_sub_2);
                holder.horn = (ImageView) itemView.findViewById(IdRes.image_horn);
                holder.productState1 = (ImageView) itemView.findViewById(IdRes.image_product_states_1);
                holder.productState2 = (ImageView) itemView.findViewById(IdRes.image_product_states_2);

                LinearLayout.LayoutParams parms = (LinearLayout.LayoutParams) holder.description.getLayoutParams();
                parms.width = descriptionWidth;
                holder.description.setLayoutParams(parms);

                LinearLayout.LayoutParams parms1 = (LinearLayout.LayoutParams) holder.code.getLayoutParams();
                parms1.width = columnWidth;
                holder.code.setLayoutParams(parms1);

                RelativeLayout.LayoutParams parms2 = (RelativeLayout.LayoutParams) holder.horn.getLayoutParams();
                parms2.width = (int) smallFontSize;
                parms2.height = (int) smallFontSize;
                holder.horn.setLayoutParams(parms2);

                RelativeLayout.LayoutParams parms3 = (RelativeLayout.LayoutParams) holder.productState1.getLayoutParams();
                parms3.width = (int) smallFontSize;
                parms3.height = (int) smallFontSize;
                holder.productState1.setLayoutParams(parms3);

                RelativeLayout.LayoutParams parms4 = (RelativeLayout.LayoutParams) holder.productState2.getLayoutParams();
                parms4.width = (int) smallFontSize;
                parms4.height = (int) smallFontSize;
                holder.productState2.setLayoutParams(parms4);

                if (showDescriptionTag) {
                    holder.horn.setVisibility(View.VISIBLE);
                    holder.productState1.setVisibility(View.VISIBLE);
                    holder.productState2.setVisibility(View.VISIBLE);
                } else {
                    holder.horn.setVisibility(View.INVISIBLE);
                    holder.productState1.setVisibility(View.INVISIBLE);
                    holder.productState2.setVisibility(View.INVISIBLE);
                }
                RelativeLayout.LayoutParams parms5 = (RelativeLayout.LayoutParams) holder.name.getLayoutParams();
                parms5.width = nameWidth;
                parms5.height = nameHeight;
                holder.name.setLayoutParams(parms5);
                RelativeLayout.LayoutParams parmsBgName = (RelativeLayout.LayoutParams) itemView.findViewById(IdRes.view_name).getLayoutParams();
                parmsBgName.width = nameWidth;
                parmsBgName.height = nameHeight;
                itemView.findViewById(IdRes.view_name).setLayoutParams(parmsBgName);
                RelativeLayout.LayoutParams parmsBgSub = (RelativeLayout.LayoutParams) itemView.findViewById(IdRes.text_name_sub_layout).getLayoutParams();
                parmsBgSub.width = nameWidth;
                parmsBgSub.height = nameHeight;
                itemView.findViewById(IdRes.text_name_sub_layout).setLayoutParams(parmsBgSub);
                RelativeLayout.LayoutParams parms6 = (RelativeLayout.LayoutParams) holder.inOutBar.getLayoutParams();
                parms6.width = nameWidth;
                holder.inOutBar.setLayoutParams(parms6);

                FinanceDataLayout dataView = (FinanceDataLayout) itemView.findViewById(IdRes.right_data);
                dataView.setupLayout();

                holder.rightData = (FinanceTextView) dataView.findViewById(IdRes.right_data_textview);
                holder.rightData.setPageIndex(pageIndex);
                if (useSpecialMode) {
                    holder.rightData.setUsingSpecialMode(true);
                }
                holder.rightData.setIsViewPagerMode(true);
                holder.rightData.setStkItem(f);
                holder.rightData.setColumnWidth(columnWidth);
                // The data view gets the original-order code cache, the column keys and a 1500 ms
                // animation time, which itemHandler's redraw series matches.
                holder.rightData.setStkCode(stockCodeCache);
                holder.rightData.setColumnKey(columnNames);
                holder.rightData.setTotalAnimationTime(1500);
                holder.rightData.setAnimationLineHeight(2);

                LinearLayout.LayoutParams parms8 = (LinearLayout.LayoutParams) dataView.getLayoutParams();
                parms8.width = rowDataWidth;
                dataView.setLayoutParams(parms8);

                LinearLayout.LayoutParams parms9 = (LinearLayout.LayoutParams) itemView.findViewById(IdRes.left_name).getLayoutParams();
                parms9.width = columnWidth;
                itemView.findViewById(IdRes.left_name).setLayoutParams(parms9);

                RelativeLayout.LayoutParams parms10 = (RelativeLayout.LayoutParams) (holder.delayBubble = (TextView) itemView.findViewById(IdRes.text_delay_bubble))
                        .getLayoutParams();
                parms10.width = delayBubbleWidth;
                parms10.height = delayBubbleHeight;
                // The bubble sits three and a quarter columns in, e.g. 270*3 + 67 = 877 px.
                parms10.leftMargin = columnWidth * 3 + columnWidth / 4;
                holder.delayBubble.setLayoutParams(parms10);

                LinearLayout.LayoutParams parms11 = (LinearLayout.LayoutParams) (holder.errorText = (TextView) itemView.findViewById(IdRes.text_error)).getLayoutParams();
                parms11.width = rowDataWidth;
                holder.errorText.setLayoutParams(parms11);

                itemView.setTag(holder);
            } else {
                holder = (ItemViewHolder) convertView.getTag();
                itemView = convertView;
            }

            // Name taps open trading; the row tap opens stock detail. Both share clickEnabled, so
            // only one opens at a time.
            if (GlobalConfig.nameClickEnabled) {
                itemView.findViewById(IdRes.left_name).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (clickEnabled) {
                            // clickEnabled blocks repeated taps. It is restored here only for
                            // error rows or when openTrade returns false; otherwise onDestroyView restores
                            // it.
                            clickEnabled = false;
                            if (((STKItem) adapters.get(pageIndex).getGroup(groupPosition)).error != null) {
                                clickEnabled = true; //無資訊的部份進行阻斷
                                return;
                            }
                            if (!TradeManager.TradeActions.openTrade(activity, f, 0, "")) {
                                clickEnabled = true;
                            }
                        }
                    }
                });
            }
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (clickEnabled) {
                        // The same single-tap guard applies here as for the name click. It stays
                        // off after a successful open until onDestroyView.
                        clickEnabled = false;
                        if (((STKItem) adapters.get(pageIndex).getGroup(groupPosition)).error != null) {
                            clickEnabled = true; //無資訊的部份進行阻斷
                            return;
                        }
                        // A tap during the left-part scroll animation is ignored and the guard is
                        // released.
                        if (!scroller.isFinished()) {
                            clickEnabled = true;
                            return;
                        }

                        Bundle sendien = new Bundle();
                        sendien.putString("FunctionType", "EventManager");
                        sendien.putString("FunctionEvent", "StockDetail");

                        Bundle config = new Bundle();
                        // Custom group views pass every item in display order, marked Custom;
                        // other views pass stockItems. ItemPosition is the tapped row.
                        if (FinanceListManagerViewPager.this.config.getBoolean("Custom", false) && myStocks == null) {
                            ArrayList<STKItem> itemSet = new ArrayList<STKItem>();
                            for (String stockCode : stockCodes) {
                                itemSet.add((STKItem) customItemData.getParcelable(stockCode));
                            }
                            config.putParcelableArrayList("ItemSet", itemSet);
                            config.putBoolean("Custom", true);
                        } else {
                            config.putParcelableArrayList("ItemSet", stockItems);
                        }
                        config.putInt("ItemPosition", groupPosition);

                        sendien.putBundle("Config", config);
                        host.restoreState(sendien);
                    }
                }
            });
            // Long press opens the menu only when no swipe, move or scroll is in progress;
            // otherwise it returns false so the press is not consumed.
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if (!isSwipeBlocked && !isMoving && scroller.isFinished()) {
                        ImageView imageView;
                        FinanceListExpanableListView list = (FinanceListExpanableListView) pageViews.get(pageIndex)
                                .findViewById(IdRes.expanablelistview);
                        // When the group position falls inside the visible range, the row's horn
                        // icon goes to the menu; otherwise a new unattached ImageView does.
                        if (groupPosition >= list.getFirstVisiblePosition()
                                && groupPosition < list.getFirstVisiblePosition() + list.getChildCount()) {
                            imageView = ((ItemViewHolder) view.getTag()).horn;
                        } else {
                            imageView = new ImageView(activity);
                        }

                        new ItemLongClickListener((STKItem) adapters.get(pageIndex).getGroup(groupPosition), imageView, groupPosition).onLongClick(view);
                        return true;
                    }
                    return false;
                }
            });

            // Matches the row to the title: open shows offset 0, collapsed scrolls by three
            // quarters of the screen width.
            itemView.findViewById(IdRes.finance_list_item_row_layout).scrollTo(isTitleExpanded ? 0 : (int) (screenWidth * 3 / 4), 0);

            // These tags are what itemHandler and refreshItemView compare with a row position to
            // tell whether the recycled view still shows that row.
            holder.beforeMatch.setTag(groupPosition);
            holder.description.setTag(groupPosition);
            holder.code.setTag(groupPosition);
            holder.kbar.setTag(groupPosition);
            holder.inOutBar.setTag(groupPosition);
            holder.textBg.setTag(groupPosition);
            holder.name.setTag(groupPosition);
            holder.nameSub1.setTag(groupPosition);
            holder.nameSub2.setTag(groupPosition);
            holder.productState1.setTag(groupPosition);
            holder.productState2.setTag(groupPosition);
            holder.delayBubble.setTag(groupPosition);
            holder.errorText.setTag(groupPosition);
            holder.rightData.setTag(groupPosition);
            // The page index is set to 0 here and to this adapter's page only for rows without an
            // error, so error rows keep index 0.
            holder.rightData.setPageIndex(0);
            itemView.findViewById(IdRes.right_data_textview).setVisibility(View.VISIBLE);
            holder.errorText.setText("");
            holder.errorText.setVisibility(View.GONE);

            holder.description.setText("");
            holder.description.postInvalidate();

            holder.code.setText("");
            holder.code.postInvalidate();

            holder.delayBubble.setVisibility(View.GONE);

            // Every part is cleared before the redraw below, so nothing from the row's previous
            // use shows through.
            holder.productState1.setVisibility(View.INVISIBLE);
            holder.productState2.setVisibility(View.INVISIBLE);

            holder.beforeMatch.setVisibility(View.GONE);

            if (holder.textBg.getAnimation() != null) {
                holder.textBg.clearAnimation();
            }
            holder.textBg.setVisibility(View.INVISIBLE);

            // Codes containing ".US" show their code instead of a name, and US quote mode always
            // does.
            if (!isUsQuote) {
                String foreignCode = f.code;
                if (foreignCode == null || !foreignCode.contains(".US")) {
                    holder.name.setStkItemKey("NAME");
                } else {
                    holder.name.setStkItemKey("CODE");
                }
            } else {
                holder.name.setStkItemKey("CODE");
            }

            holder.name.setSTKItem(f);
            holder.name.postInvalidate();

            if (GlobalConfig.combinedNameView) {
                BlinkUtil.updateNameWithKBar(activity, f, holder.kbar, holder.beforeMatch,
                        holder.name, holder.nameSub1, holder.nameSub1, holder.productState2);
            } else {
                BlinkUtil.updateKBar(activity, f, holder.kbar, holder.beforeMatch);
                BlinkUtil.updateName(activity, f, holder.name, holder.nameSub1, holder.nameSub1, holder.productState1,
                        holder.productState2, showDescriptionTag);
            }

            BlinkUtil.updateInOutBar(activity, holder.inOutBar, f);

            // The horn shows only when alarm icons are enabled, in a custom group view, for a code
            // with an alarm setting; its image follows the sound setting.
            if (GlobalConfig.showAlarmIcon) {
                if (config.getBoolean("Custom") && myStocks == null) {
                    if (AccountUtils.hasAlarmSetting(activity, groupId, f.code)) {
                        holder.horn.setVisibility(View.VISIBLE);
                        holder.horn
                                .setImageResource(GlobalConfig.soundEnabled ? DrawableRes.ic_voice_on : DrawableRes.ic_voice_off);
                    } else {
                        holder.horn.setVisibility(View.INVISIBLE);
                    }
                } else {
                    holder.horn.setVisibility(View.INVISIBLE);
                }
            } else {
                holder.horn.setVisibility(View.INVISIBLE);
            }
            holder.code.setSTKItem(f);
            holder.code.postInvalidate();

            // The parse result is discarded; a non-numeric state only prints a trace, and the
            // description is set from the item either way.
            String quoteState = f.quoteState;
            if (quoteState != null) {
                try {
                    Long.parseLong(quoteState);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                holder.description.setText(FunctionUtil.getStateDescription(f, getTextProperties(activity)));
                holder.description.setTextSize(TypedValue.COMPLEX_UNIT_PX, twoLineFontSize);
                holder.description.invalidate();
            }

            if (f != null && f.error == null) {
                holder.rightData.setPageIndex(pageIndex);
                holder.rightData.setStkItem(f);
                holder.rightData.postInvalidate();
                if (holder.delayBubble != null && !GlobalConfig.isDelayed(f)
                        && holder.delayBubble.getAnimation() != null) {
                    holder.delayBubble.clearAnimation();
                }
                if (GlobalConfig.isDelayed(f)
                        && config.getBoolean("Custom", false) && myStocks == null) {
                    // The delay bubble starts only on the page currently on screen, once per item
                    // and not while one is animating.
                    if (!f.delayShown && holder.delayBubble.getAnimation() == null && pageIndex == valueHolder.getValue()) {
                        BlinkUtil.showDelayBubble(f, holder.delayBubble,
                                getTextProperties(activity).getProperty("DELAY_TEXT", ""), 3000);
                    }
                } else {
                    holder.delayBubble.setVisibility(View.GONE);
                }
            } else {
                itemView.findViewById(IdRes.right_data_textview).setVisibility(View.GONE);

                holder.delayBubble.setVisibility(View.GONE);
                ViewUtil.setFitText(holder.errorText, f.error, titleScrollOffset, listFontSize);
                holder.errorText.setVisibility(View.VISIBLE);
            }

            // delayShown is set only while this adapter's page is on screen, so the bubble still
            // appears when the user reaches it.
            if (pageIndex == valueHolder.getValue()) {
                f.delayShown = true;
            }

            return itemView;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return 0L;
        }

        /**
         * Constant ids are allowed because hasStableIds is false.
         */
        @Override
        public long getGroupId(int groupPosition) {
            return 0L;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        /**
         * True so alert child rows take their clicks.
         */
        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }

    protected class AlertViewHolder {
        DratetoTextView nameText;
        DratetoTextView statusText;
        DratetoTextView dateText;
    }

    /**
     * 資料欄的內容
     */
    private class ItemViewHolder {
        /**
         * Views of one stock row. getGroupView tags each with the row's group position on every
         * bind.
         */
        TextView description;
        DratetoTextView code;
        LinearLayout beforeMatch;
        KBar kbar;
        InOutBar inOutBar;
        TextView textBg;
        DratetoTextView name;
        TextView nameSub1;
        TextView nameSub2;
        ImageView horn;
        ImageView productState1;
        ImageView productState2;
        FinanceTextView rightData;
        TextView delayBubble;
        TextView errorText;
    }

    /**
     * Sets the pull-down header by the current bottom margin: 0 or less hides it and clears the
     * text, any positive margin shows it with the message. The progress bar stays hidden in all
     * three cases; onRefresh shows it.
     */
    protected void updatePullDownHeader(String errorMessage) {
        RelativeLayout.LayoutParams headerParam = (RelativeLayout.LayoutParams) pullDownHeader
                .getLayoutParams();
        if (headerParam.bottomMargin > pullDownTrigger) {
            pullDownHeader.setVisibility(View.VISIBLE);

            // 進度條
            ((ProgressBar) pullDownHeader.findViewById(IdRes.finance_list_maamger_header_progressbar)).setVisibility(View.GONE);
            ((TextView) pullDownHeader.findViewById(IdRes.finance_list_maamger_header_text)).setText(errorMessage);
        } else if (headerParam.bottomMargin <= 0) {
            pullDownHeader.setVisibility(View.GONE);

            // 進度條
            ((ProgressBar) pullDownHeader.findViewById(IdRes.finance_list_maamger_header_progressbar)).setVisibility(View.GONE);
            ((TextView) pullDownHeader.findViewById(IdRes.finance_list_maamger_header_text)).setText("");
        } else {
            pullDownHeader.setVisibility(View.VISIBLE);

            // 進度條
            ((ProgressBar) pullDownHeader.findViewById(IdRes.finance_list_maamger_header_progressbar)).setVisibility(View.GONE);
            ((TextView) pullDownHeader.findViewById(IdRes.finance_list_maamger_header_text)).setText(errorMessage);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // pendingListener is set before BaseFragment's onCreateView runs.
        pendingListener = true;
        super.onCreateView(inflater, container, savedInstanceState);
        headerEntries = GroupUtil.getGroupInfo(activity).getNames(false).split("@");

        host.setLoginRequired(true);

        // Every width below follows from a quarter of the screen width; see the example at
        // columnWidth.
        columnWidth = (int) (screenWidth / 4);
        titleScrollOffset = (int) (screenWidth * 3 / 4);
        descriptionWidth = columnWidth * 2;
        nameWidth = columnWidth - (int) smallFontSize;
        nameHeight = (int) (dataHeight - smallMargin);
        rowDataWidth = (columnWidth * 3);
        delayBubbleWidth = columnWidth * 3 / 4;
        delayBubbleHeight = (int) dataHeight * 3 / 4;

        rootView = inflater.inflate(LayoutIds.fragment_finance_list_manager_viewpager_v3, container, false);

        rootView.findViewById(IdRes.finance_list_manager_main_layout).getLayoutParams().width = (int) screenWidth;
        rootView.setBackgroundColor(Color.BLACK);

        // 下拉更新
        pullDownHeader = (LinearLayout) rootView.findViewById(IdRes.finance_list_manager_header);
        pullDownHeader.getLayoutParams().height = (int) (density / 8);
        pullDownHeader.getLayoutParams().width = (columnWidth * 4);

        ProgressBar progressBar = ((ProgressBar) pullDownHeader
                .findViewById(IdRes.finance_list_maamger_header_progressbar));
        LinearLayout.LayoutParams progressBarParam = (LinearLayout.LayoutParams) progressBar
                .getLayoutParams();
        progressBarParam.width = columnWidth / 4;
        progressBarParam.height = columnWidth / 4;
        progressBar.setLayoutParams(progressBarParam);

        TextView headerText = (TextView) pullDownHeader.findViewById(IdRes.finance_list_maamger_header_text);
        ViewUtil.setFitText(headerText,
                getTextProperties(activity).getProperty("PULL_REFRESH_HEADER_PULL_TO_UPDATE", "下拉可刷新"),
                columnWidth * 2, ViewUtil.dpToPx(activity, 14));

        // setupViewPager must run after pullDownHeader is found, since each page copies its layout
        // params.
        setupViewPager(inflater, container);

        // Custom group views load the group's placeholders here; quotes are requested later by
        // onResume through requestQuotes.
        if (config.getBoolean("Custom", false)) {
            // Cleared again in onDestroyView.
            AppState.statusStore.putBoolean("IS_CUSTOM", true);

            loadGroup(0);

            //設定行情的群組
            groupNames = CustomListDb.getGroupNameMap(activity, EnumSet.CustomListType.ALL);
            ArrayList<String> ids = CustomListDb.getGroupIds(activity, EnumSet.CustomListType.ALL);
            // Group ids and names share one order: customNames[i] names customCodes[i].
            customCodes = ids.toArray(new String[ids.size()]);
            if (customGroupAdapter != null) {
                customGroupAdapter.start();
            }
            customNames = new String[customCodes.length];
            for (int i = 0; i < customCodes.length; i++) {
                customNames[i] = groupNames.getString(customCodes[i]);
            }
        } else {
            if (stockItems == null) {
                stockItems = new ArrayList<STKItem>();
            }

            if (stockItems.size() > 0) {
                stockItems.clear();
            }

            // Market mode needs a MarketType in config, since the cross-exchange test reads it
            // right after.
            if (config.containsKey("MarketType")) {
                try {
                    marketType = config.getString("MarketType");
                } catch (Exception e) {
                    marketType = (String) config.get("MarketType");
                }
            }

            // 0501 為交叉匯率市場
            if (marketType.equals("0501")) {
                isCrossExchangeMarket = true;
            }

            // The property may be stored as a non-string value, so the cast can fail; the fallback
            // reads it as a string with "false" as default, and null also means off.
            String inValue;
            try {
                inValue = (String) textProperties.get("CROSS_EXCHANGE_DEFAULT_SWITCH");
            } catch (Exception e) {
                inValue = textProperties.getProperty("CROSS_EXCHANGE_DEFAULT_SWITCH", "false");
            }

            if (inValue == null) {
                crossExchangeDefault = false;
            } else {
                crossExchangeDefault = Boolean.parseBoolean(inValue);
            }
            host.updateUi();
        }

        // 設定名稱動畫的旗標
        String flashingStatus = PreferenceUtil.read(activity, "FlashingItemNameSetting");
        // Boolean.parseBoolean returns false for null or any text other than "true", so name
        // flashing is off unless the setting says "true".
        try {
            flashingEnabled = Boolean.parseBoolean(flashingStatus);
        } catch (Exception e) {
            flashingEnabled = false;
        }

        getActionBar().setDisplayShowCustomEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setBackgroundDrawable(null);
        if (config.getBoolean("Custom", false)) {
            TextView titleView;
            View rightButton;
            if (GlobalConfig.uiVersion == 3) {
                actionBarView = inflater.inflate(LayoutIds.actionbar_normal_v3, container, false);
                titleView = (TextView) actionBarView.findViewWithTag("Text");
                rightButton = actionBarView.findViewWithTag("BtnRight");
            } else {
                actionBarView = inflater.inflate(LayoutIds.actionbar_finance_list_manager_v1, container, false);
                titleView = (TextView) actionBarView.findViewById(IdRes.actionbar_title);
                rightButton = actionBarView.findViewById(IdRes.actionbar_right);
            }

            // The back-list view shows its own title and hides the edit button; the hidden state
            // differs by UI version.
            if (isBackListMode) {
                titleView.setText(TradeManager.TradeSession.getText("BACK_LIST_TITLE"));
                if (GlobalConfig.uiVersion == 3) {
                    rightButton.setVisibility(View.GONE);
                } else {
                    rightButton.setVisibility(View.INVISIBLE);
                }
            } else if (GroupUtil.useLocalizedNames(activity)) {  //依語系取出自選股名稱
                for (int i = 0; i < headerEntries.length; i++) {
                    if (headerEntries[i].indexOf("name" + groupId + ":") != -1) {
                        int index1 = headerEntries[i].indexOf(":");
                        titleText = groupNames.getString(groupId);
                        try {
                            titleText = URLDecoder.decode(headerEntries[i]
                                    .substring(index1 + 1,
                                            headerEntries[i].length()), "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                titleView.setText(titleText);
            } else {
                titleView.setText(groupNames.getString(groupId));
            }
            Drawable img = activity.getResources().getDrawable(DrawableRes.ic_link);
            if (img != null) {
                img.setBounds(0, 0, (int) ViewUtil.dpToPx(activity, 25),
                        (int) ViewUtil.dpToPx(activity, 25));
                titleView.setCompoundDrawablePadding((int) ViewUtil.dpToPx(activity, 5));
                titleView.setCompoundDrawables(null, null, img, null);
            }

            //編輯股票清單按鈕
            if (GlobalConfig.uiVersion == 3) {
                ((Button) rightButton).setText(
                        configProperties.getProperty("FINANCE_LIST_MANAGER_EDIT", ""));
            } else {
                ((DratetoActionBarButton) rightButton).setText(
                        configProperties.getProperty("FINANCE_LIST_MANAGER_EDIT", ""));
            }
            // The edit button passes the group id, name, codes in display order and item data to
            // the list editor.
            rightButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle sendien = new Bundle();
                    sendien.putString("FunctionType", "EventManager");
                    sendien.putString("FunctionEvent", "FinanceListEditManager");

                    Bundle config = new Bundle();
                    config.putString("Gid", groupId);
                    config.putString("GroupName", groupNames.getString(groupId));
                    config.putStringArray("GroupItemCode", stockCodes);
                    config.putParcelable("GroupItemData", customItemData);
                    sendien.putBundle("Config", config);
                    host.restoreState(sendien);
                }
            });

            // 群組選單
            titleView.setOnClickListener(new GroupMenuClickListener(this, titleView, rightButton));
        } else {
            // The cross-exchange default gets a simple bar with a switch button; other markets get
            // the zoom bar, with its buttons hidden until updateActionBarState decides.
            if (isCrossExchangeMarket && crossExchangeDefault) {
                actionBarView = inflater.inflate(LayoutIds.actionbar_style_simple, container, false);
                DratetoActionBarButton bt = ((DratetoActionBarButton) actionBarView.findViewById(IdRes.actionbar_right));
                bt.setVisibility(View.VISIBLE);
                bt.setText(getTextProperties(activity).getProperty("CrossExchangeFragment", "交叉匯率"));

                bt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        clickEnabled = false;
                        Bundle sendien = new Bundle();
                        sendien.putString("FunctionType", "EventManager");
                        sendien.putString("FunctionEvent", "CrossExchangeV2");

                        Bundle config = new Bundle();
                        config.putParcelableArrayList("ItemSet", stockItems);
                        config.putString("MarketType", marketType);
                        config.putString("FunctionName", FinanceListManagerViewPager.this.config.getString("FunctionName"));
                        sendien.putBundle("Config", config);
                        host.restoreState(sendien);
                    }
                });
            } else {
                actionBarView = inflater.inflate(LayoutIds.actionbar_style_zoom, container, false);
                actionBarView.findViewById(IdRes.actionbar_zoom_left).setVisibility(View.INVISIBLE);
                actionBarView.findViewById(IdRes.actionbar_zoom_right).setVisibility(View.INVISIBLE);
            }
            DratetoTextView titleView = (DratetoTextView) actionBarView.findViewById(IdRes.actionbar_title);
            titleView.setTextSize(ViewUtil.dpToPx(activity, 20));
            titleView.setGravity(Gravity.CENTER);
            titleView.setText(config.getString("FunctionName"));
        }

        // 後退鈕，跳至前一頁
        DratetoActionBarButton bt = (DratetoActionBarButton) actionBarView.findViewById(IdRes.actionbar_left);
        bt.setText(getTextProperties(activity).getProperty("BACK", "返回"));
        bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Back unsubscribes and clears the three handlers' queues before popping, so no
                // late message touches views being removed.
                if (GlobalConfig.analyticsEnabled) {
                    AnalyticsTracker.getInstance().flush();
                    AnalyticsTracker.getInstance().endSession();
                }
                unsubscribeQuotes();
                uiHandler.removeCallbacksAndMessages(null);
                itemHandler.removeCallbacksAndMessages(null);
                refreshHandler.removeCallbacksAndMessages(null);
                if (getFragmentManager() != null) {
                    getFragmentManager().popBackStack();
                }
            }
        });
        getActionBar().setCustomView(actionBarView);

        // Clears any arrow and sort state left from an earlier view.
        updateSortIndicator(null);

        return rootView;
    }

    /**
     * Copies the rows in display order into sortedItems and sorts them by the column key,
     * descending unless ascending is true. Market and back-list views then write the result into
     * stockItems; custom group views leave customItemData alone and rely on rebuildStockCodeIndex
     * to reorder stockCodes.
     */
    public void sortItems(final String sortKey, final boolean ascending) {
        if (sortedItems == null) {
            sortedItems = new ArrayList<STKItem>();
        } else {
            sortedItems.clear();
        }

        // Custom rows are gathered through stockCodes, one per customItemData entry.
        if (config.getBoolean("Custom", false) && myStocks == null) {
            for (int k = 0; k < customItemData.size(); k++) {
                sortedItems.add(((STKItem) customItemData.getParcelable(stockCodes[k])));
            }
        } else {
            for (int k = 0; k < stockItems.size(); k++) {
                sortedItems.add(stockItems.get(k));
            }
        }

        Collections.sort(sortedItems, new Comparator<STKItem>() {
            @Override
            public int compare(STKItem lhs, STKItem rhs) {
                int type = 0;
                if (sortKey.equals("DEAL")) {
                    // 成交價
                    try {
                        return compareValues(lhs.dealPrice, rhs.dealPrice, ascending, 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (lhs != null && rhs != null) {
                            return compareValues("0", "0", ascending, 0);
                        }
                        return compareValues(lhs.dealPrice, rhs.dealPrice, ascending, 0);
                    }
                }
                String s2 = "--";
                // A "*" or "+" flag keeps the change positive and "/" or "-" negates it, e.g. "-"
                // with "1.5" gives "-1.5". Any other flag gives "--", which compares as 0.
                if (sortKey.equals("UPDN_PRICE")) {
                    // 漲跌
                    String s1;
                    try {
                        if (lhs.updnPrice != null && !lhs.updnPrice.equals("--")) {
                            if (lhs.upDnFlag.equals("*") || lhs.upDnFlag.equals("+")) {
                                s1 = lhs.updnPrice;
                            } else if (lhs.upDnFlag.equals("/") || lhs.upDnFlag.equals("-")) {
                                s1 = "-" + lhs.updnPrice;
                            } else {
                                s1 = "--";
                            }
                        } else {
                            s1 = lhs.updnPrice;
                            if (s1 == null) {
                                s1 = "--";
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        s1 = "--";
                    }
                    try {
                        if (rhs.updnPrice != null && !rhs.updnPrice.equals("--")) {
                            if (!rhs.upDnFlag.equals("*") && !rhs.upDnFlag.equals("+")) {
                                if (rhs.upDnFlag.equals("/") || rhs.upDnFlag.equals("-")) {
                                    s2 = "-" + rhs.updnPrice;
                                }
                            } else {
                                s2 = rhs.updnPrice;
                            }
                        } else {
                            if (rhs.updnPrice != null) {
                                s2 = rhs.updnPrice;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return compareValues(s1, s2, ascending, 0);
                }
                // The percent sign is cut before the sign is applied, e.g. "2.3%" with flag "-"
                // gives "-2.3".
                if (sortKey.equals("RANGE")) {
                    // 漲跌幅，百分比要清除%符號
                    String s1;
                    try {
                        if (lhs.range.indexOf("%") > -1) {
                            s1 = lhs.range.substring(0, lhs.range.indexOf("%"));
                        } else {
                            s1 = lhs.range;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        s1 = "--";
                    }
                    try {
                        if (s1 != null && !s1.equals("--")) {
                            if (!lhs.upDnFlag.equals("*") && !lhs.upDnFlag.equals("+")
                                    && (lhs.upDnFlag.equals("/") || lhs.upDnFlag.equals("-"))) {
                                s1 = "-" + s1;
                            }
                        } else if (s1 == null) {
                            s1 = "--";
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        s1 = "--";
                    }
                    String rightRange;
                    try {
                        if (rhs.range.indexOf("%") > -1) {
                            rightRange = rhs.range.substring(0, rhs.range.indexOf("%"));
                        } else {
                            rightRange = rhs.range;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        rightRange = "--";
                    }
                    try {
                        if (rightRange != null && !rightRange.equals("--")) {
                            if (!rhs.upDnFlag.equals("*") && !rhs.upDnFlag.equals("+")
                                    && (rhs.upDnFlag.equals("/") || rhs.upDnFlag.equals("-"))) {
                                s2 = "-" + rightRange;
                            } else {
                                s2 = rightRange;
                            }
                        } else if (rightRange != null) {
                            s2 = rightRange;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return compareValues(s1, s2, ascending, 0);
                }
                if (sortKey.equals("BUY")) {
                    // 買價
                    try {
                        return compareValues(lhs.buy, rhs.buy, ascending, 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                        return compareValues("0", "0", ascending, 0);
                    }
                }
                if (sortKey.equals("SELL")) {
                    // 賣價
                    try {
                        return compareValues(lhs.sell, rhs.sell, ascending, 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                        return compareValues("0", "0", ascending, 0);
                    }
                }
                int bothType = 3;
                // Start days use market type "06": both sides "06" divides both by 1000, only the
                // right side "06" divides the right, and any other mix divides the left.
                if (sortKey.equals("STARTDAY")) {
                    // 起日
                    try {
                        lhs.marketType.equals("06");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    int dayType = 1;
                    try {
                        dayType = !rhs.marketType.equals("06") ? 1 : 2;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        if (!lhs.marketType.equals("06") || !rhs.marketType.equals("06")) {
                            bothType = dayType;
                        }
                        dayType = bothType;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return compareValues(lhs.startDay, rhs.startDay, ascending, dayType);
                }
                // A row whose market status is "ZZ" is compared by its buy value instead of its
                // volume.
                if (sortKey.equals("VOLUME")) {
                    // 總量
                    String s1;
                    try {
                        String status = lhs.marketStatus;
                        s1 = status != null && status.equals("ZZ") ? lhs.buy : lhs.volume;
                    } catch (Exception e) {
                        e.printStackTrace();
                        s1 = "--";
                    }
                    try {
                        String status = rhs.marketStatus;
                        s2 = status != null && status.equals("ZZ") ? rhs.buy : rhs.volume;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The scaling type comes from market type "06": only the left side gives 1,
                    // only the right 2, both 3, neither 0. compareValues divides the matching side
                    // by 1000.
                    try {
                        type = lhs.marketType.equals("06") ? 1 : 0;
                        if (rhs.marketType.equals("06")) {
                            type = 2;
                        }
                        if (!lhs.marketType.equals("06") || !rhs.marketType.equals("06")) {
                            bothType = type;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        bothType = type;
                    }
                    return compareValues(s1, s2, ascending, bothType);
                }
                if (sortKey.equals("CB_VOLUME")) {
                    // 內盤
                    try {
                        type = lhs.marketType.equals("06") ? 1 : 0;
                        if (rhs.marketType.equals("06")) {
                            type = 2;
                        }
                        if (!lhs.marketType.equals("06") || !rhs.marketType.equals("06")) {
                            bothType = type;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        bothType = type;
                    }
                    return compareValues(lhs.cbVolume, rhs.cbVolume, ascending, bothType);
                }
                if (sortKey.equals("CS_VOLUME")) {
                    // 外盤
                    try {
                        type = lhs.marketType.equals("06") ? 1 : 0;
                        if (rhs.marketType.equals("06")) {
                            type = 2;
                        }
                        if (!lhs.marketType.equals("06") || !rhs.marketType.equals("06")) {
                            bothType = type;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        bothType = type;
                    }
                    return compareValues(lhs.csVolume, rhs.csVolume, ascending, bothType);
                }
                if (sortKey.equals("HI")) {
                    // 最高
                    try {
                        return compareValues(lhs.high, rhs.high, ascending, 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                        return compareValues("0", "0", ascending, 0);
                    }
                }
                if (sortKey.equals("LOW")) {
                    // 最低
                    try {
                        return compareValues(lhs.low, rhs.low, ascending, 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                        return compareValues("0", "0", ascending, 0);
                    }
                }
                if (sortKey.equals("OPEN")) {
                    // 開盤
                    try {
                        return compareValues(lhs.open, rhs.open, ascending, 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                        return compareValues("0", "0", ascending, 0);
                    }
                }
                // The percent sign is cut before the amplitudes are compared as numbers.
                if (sortKey.equals("FLAP")) {
                    // 振幅
                    String s1;
                    try {
                        if (lhs.flap.indexOf("%") > -1) {
                            s1 = lhs.flap.substring(0, lhs.flap.indexOf("%"));
                        } else {
                            s1 = lhs.flap;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        s1 = "--";
                    }
                    try {
                        if (rhs.flap.indexOf("%") > -1) {
                            s2 = rhs.flap.substring(0, rhs.flap.indexOf("%"));
                        } else {
                            s2 = rhs.flap;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return compareValues(s1, s2, ascending, 0);
                }
                if (sortKey.equals("YCLOSE")) {
                    // 昨收
                    try {
                        return compareValues(lhs.yClose, rhs.yClose, ascending, 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                        return compareValues("0", "0", ascending, 0);
                    }
                }
                // Times are compared as strings, so their format must sort in text order.
                if (sortKey.equals("DATE")) {
                    // 時間
                    if (ascending) {
                        try {
                            return lhs.date.compareTo(rhs.date);
                        } catch (Exception e) {
                            e.printStackTrace();
                            return 0;
                        }
                    }
                    try {
                        return rhs.date.compareTo(lhs.date);
                    } catch (Exception e) {
                        e.printStackTrace();
                        return 0;
                    }
                }
                return -79979;
            }
        });

        // 非自選股或歸戶時直接更新清單資料
        if (!config.getBoolean("Custom", false) || myStocks != null) {
            stockItems.clear();
            for (int k = 0; k < sortedItems.size(); k++) {
                stockItems.add(sortedItems.get(k));
            }
        }
    }

    /**
     * Tears down everything the view set up: the loading state, the alarm adapter and sound list,
     * the custom flag, subscriptions, the push listener and all four handler queues.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        host.setLoading(false);

        keepSubscription = false;
        if (config.getBoolean("Custom")) {
            GlobalConfig.alarmCheckEnabled = false;
            if (customGroupAdapter != null) {
                customGroupAdapter.stop();
                customGroupAdapter.setItems(null);
            }
            if (soundData != null) {
                soundData.clear();
            }
        }

        AppState.statusStore.putBoolean("IS_CUSTOM", false);
        unsubscribeQuotes();
        PushManager.getInstance().removeListener(pushListener);
        orderHandler.removeCallbacksAndMessages(null);
        uiHandler.removeCallbacksAndMessages(null);
        itemHandler.removeCallbacksAndMessages(null);
        refreshHandler.removeCallbacksAndMessages(null);
        // Resetting clickEnabled and firstLoad lets the next view open rows again and record a
        // fresh original order.
        clickEnabled = true;
        firstLoad = true;
        // Sending the flags back to "NO" makes the next replies refill soundData for every server
        // group.
        if (groupCodes != null) {
            for (int i = 0; i < groupCodes.length; i++) {
                groupCodes[i][2] = "NO";
            }
        }
        isTitleExpanded = false;
    }

    /**
     * Flags are reset here as well, for a detach that does not pass through onDestroyView.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        if (groupCodes != null) {
            for (int i = 0; i < groupCodes.length; i++) {
                groupCodes[i][2] = "NO";
            }
        }
    }

    /**
     * 排序後重建 position map 與 stockCodes
     */
    protected void rebuildStockCodeIndex() {
        if (positionMap != null) {
            positionMap.clear();
        }

        // A market array of the wrong length is replaced, while a custom array is kept as long as
        // it is not empty.
        if (!config.getBoolean("Custom", false) || myStocks != null) {
            if (stockCodes == null || stockCodes.length != stockItems.size()) {
                // The array is allocated when it is missing or its length does not match;
                // otherwise it is overwritten in place.
                stockCodes = new String[stockItems.size()];
            }
        } else {
            if (stockCodes == null || stockCodes.length == 0) {
                stockCodes = new String[customItemData.size()];
            }
        }

        if (titleTapCount == 0) {
            if (config.getBoolean("Custom", false) && myStocks == null) {
                for (int i = 0; i < customItemData.size(); i++) {
                    positionMap.putInt(stockCodeCache[i], i);
                    stockCodes[i] = stockCodeCache[i];
                }
            } else {
                for (int i = 0; i < stockItems.size(); i++) {
                    positionMap.putInt(stockCodeCache[i], i);
                    stockCodes[i] = stockCodeCache[i];
                }
            }
        } else {
            for (int i = 0; i < sortedItems.size(); i++) {
                positionMap.putInt(sortedItems.get(i).code, i);
                stockCodes[i] = sortedItems.get(i).code;
            }
        }
    }

    /**
     * Reports going to the background unless keepSubscription is set.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (!keepSubscription) {
            AnalyticsTracker.getInstance().setForeground(false);
        }
    }

    /**
     * Trade messages: 1 switches to a list of held stocks whose codes arrive in obj; 2 shows an
     * error; 3 shows the loading state.
     */
    @Override
    public void onTradeMessage(Message msg) {
        switch (msg.what) {
            case 1:
                // With myStocks set, requestQuotes sends one stock query through quoteCallback,
                // and adapters read stockItems even though Custom is still set.
                myStocks = (String) msg.obj;
                isBackListMode = true;
                hasLoadedQuotes = false;
                marketType = "01";
                stockCodes = null;
                stockCodeCache = null;
                customItemData = new Bundle();
                positionMap = new Bundle();
                ((TextView) actionBarView.findViewById(IdRes.actionbar_title)).setText(TradeManager.TradeSession.getText("BACK_LIST_TITLE"));
                actionBarView.findViewById(IdRes.actionbar_right).setVisibility(View.INVISIBLE);
                pullDownEnabled = false;
                for (int i = 0; i < pageViews.size(); i++) {
                    ((FinanceListExpanableListView) pageViews.get(i).findViewById(IdRes.expanablelistview)).setPullDownEnable(pullDownEnabled);
                }

                // The scroll-to-top waits 500 ms, and the request goes out right away.
                uiHandler.sendEmptyMessageDelayed(6, 500L);
                requestQuotes();
                break;
            case 2:
                ToastUtil.show(activity, (String) msg.obj);
                host.reloadPage();
                break;
            case 3:
                host.updateUi();
                break;
            default:
                break;
        }
    }

    /**
     * Detaching and attaching rootFragment rebuilds its view. commitAllowingStateLoss lets this
     * run even after state was saved.
     */
    @Override
    public void refreshView() {
        FragmentTransaction fm = getFragmentManager().beginTransaction();
        fm.detach(rootFragment);
        fm.attach(rootFragment);
        fm.commitAllowingStateLoss();
    }

    @Override
    public void onResume() {
        super.onResume();

        AnalyticsTracker.getInstance().setForeground(true);

        // Quotes are re-requested on every resume; the overlay appears only for custom groups when
        // the trade session enables it.
        requestQuotes();
        if (TradeManager.TradeSession != null && TradeManager.TradeSession.isOverlayEnabled() && config.getBoolean("Custom", false)) {
            createOverlay();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // These keys are read back in onCreate when state is restored.
        outState.putStringArray("ColumnName", columnNames);

        outState.putBundle("PositionTW", positionTw);
        outState.putBundle("mCustomItemData", customItemData);
        outState.putBundle("Position", positionMap);

        outState.putSerializable("SoundData", soundData);
        outState.putInt("scrollYPos", scrollPosition);
        outState.putInt("scrollYTop", scrollOffset);
        outState.putBoolean("isTouchName", isTitleExpanded);
        outState.putBoolean("enablePullDown", pullDownEnabled);
        // The tap count and sort key are written too.
        outState.putInt("titleTapCount", titleTapCount);
        outState.putString("titleTag", sortKey);

        outState.putInt("total", totalCount);
        outState.putInt("count", pageCount);
        outState.putInt("len", pageSize);
        outState.putInt("startIndex", currentPage);
        outState.putInt("totalPage", totalPages);
        outState.putBoolean("isUSQuote", isUsQuote);
        outState.putBoolean("isCNQuote", isCnQuote);
        outState.putBoolean("isHKQuote", isHkQuote);
        outState.putBoolean("isOverSea", isOverSea);

        outState.putString("MyStocks", myStocks);
    }

    @Override
    public void onStop() {
        super.onStop();

        // Saves the current page's scroll so the next data load can restore it.
        if (((FinanceListExpanableListView) pageViews.get(currentPageIndex)
                .findViewById(IdRes.expanablelistview)) != null) {
            scrollPosition = ((FinanceListExpanableListView) pageViews.get(currentPageIndex)
                    .findViewById(IdRes.expanablelistview)).getFirstVisiblePosition();
            View v = ((FinanceListExpanableListView) pageViews.get(currentPageIndex)
                    .findViewById(IdRes.expanablelistview)).getChildAt(0);
            scrollOffset = v != null ? v.getTop() : 0;
        }
    }

    @Override
    protected void initOverlayView() {
        overlayView.setImageResource(DrawableRes.tendy_info);
        // An alpha of 120 out of 255; the overlay is placed top right, 960 px down.
        overlayView.setAlpha(120);
        overlayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String s = getStockCodesString();
                TradeManager.TradeInfoDialog.show(activity, 0, s);
            }
        });
        overlayParams.gravity = Gravity.TOP | Gravity.RIGHT;
        overlayParams.y = 960;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        // Back first closes the left part and consumes the key; only when it is already closed
        // does it unsubscribe, clear the handler queues and pass the key on.
        if (isTitleExpanded) {
            isTitleExpanded = !isTitleExpanded;
            viewPager.setIsOpenLeftMenu(isTitleExpanded);
            pageViews.get(currentPageIndex).findViewById(IdRes.title_column_description_arrow).setVisibility(View.GONE);
            pageViews.get(currentPageIndex).findViewById(IdRes.title_column_name_arrow).setVisibility(View.VISIBLE);
            scroller.startScroll(0, 0, titleScrollOffset, 0, 1500);
            final FinanceListExpanableListView list = (FinanceListExpanableListView) pageViews
                    .get(currentPageIndex).findViewById(
                            IdRes.expanablelistview);
            if (DeviceInfo.sdkVersion >= 17) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        list.invalidateViews();
                    }
                });
            } else {
                for (int i = list.getFirstVisiblePosition(); i < list.getChildCount(); i++) {
                    View v = list.getChildAt(i);
                    View row = v.findViewById(IdRes.finance_list_item_row_layout);
                    row.postInvalidate();
                }
            }
            return true;
        }
        unsubscribeQuotes();
        uiHandler.removeCallbacksAndMessages(null);
        itemHandler.removeCallbacksAndMessages(null);
        refreshHandler.removeCallbacksAndMessages(null);
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Lets each adapter compare its page with the one on screen.
     */
    @Override
    public int getValue() {
        return currentPageIndex;
    }

    /**
     * Status 0 re-requests quotes; any other status only clears the loading state.
     */
    @Override
    protected void onQuoteUpdate(TelegramEvent event) {
        if (event.status == 0) {
            requestQuotes();
        } else {
            host.reloadPage();
        }
    }

    @Override
    public boolean canSwipeBack() {
        return true;
    }
}
