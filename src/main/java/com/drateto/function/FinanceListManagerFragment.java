/*
 * Shows a list of quote rows, each with price texts, bars and an intraday diagram, in one of four
 * modes chosen from config: the user's custom groups, international tabs, hot tabs or a single
 * paged market. requestPageData starts each load. The market modes send one paged query that
 * telegramCallback answers. Custom mode posts message 11, so requestPage sends one query per
 * market and passes each returned item to quoteHandler. Every shown item then gets a diagram query
 * through requestItemQuote; the answers reach ncHandler and are repeated through
 * delayedQuoteHandler. The codes are also subscribed, so pushCallback feeds live changes to
 * pushHandler. All these handlers share positionBundle, which maps a code to its row index, so
 * loadGroup must rebuild it before requests go out. loadGroup, onDestroyView and the back key stop
 * subscriptions and drop pending messages before anything new loads.
 */
package com.drateto.function;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.core.network.ConnectionEvent;
import com.drateto.network.NetworkManager;
import com.drateto.network.PushListener;
import com.drateto.network.TelegramCallback;
import com.drateto.network.TelegramResponse;
import com.drateto.telegram.request.RequestBuilder;
import com.drateto.skin.theme.color.ThemeColors;

import com.drateto.finance.sqlite.util.PreferenceStore;
import com.drateto.function.alert.AlertSoundManager;
import com.drateto.function.tracker.AnalyticsTracker;
import com.drateto.function.menu.ListOptions;
import com.drateto.function.object.AddCustomListener;
import com.drateto.function.object.MenuActionListener;
import com.drateto.function.object.StatusStore;
import com.drateto.function.util.AccountUtils;
import com.drateto.function.util.ActivityNavigator;
import com.drateto.function.util.AppEventDispatcher;
import com.drateto.function.util.BlinkUtil;
import com.drateto.function.util.CustomListDb;
import com.drateto.function.util.FunctionUtil;
import com.drateto.function.util.GroupUtil;
import com.drateto.function.util.StockPickerHelper;
import com.drateto.telegram.parser.ParseResult;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.GlobalConfig;
import com.drateto.variable.object.NCData;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.SettingKeys;
import com.drateto.variable.object.trade.ICloudSyncListener;
import com.drateto.variable.object.trade.TradeActivity;
import com.drateto.variable.object.trade.TradeManager;
import com.drateto.variable.utility.ColorUtil;
import com.drateto.variable.utility.PreferenceUtil;
import com.drateto.variable.utility.PriceFormatUtils;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.variable.utility.StockItemUtil;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.ActionDialog;
import com.drateto.widget.DiagramBigNC;
import com.drateto.widget.DiagramNC;
import com.drateto.widget.FinanceListExpanableListView;
import com.drateto.widget.InOutBar;
import com.drateto.widget.KBar;
import com.drateto.widget.DratetoButton;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.dialog.DialogHelper;

import java.util.ArrayList;

public class FinanceListManagerFragment extends BaseFragment {
    /**
     * Theme color for tab labels that are not selected, read once in onCreate. selectedTextColor
     * is the matching color for the active tab label and its underline.
     */
    private int normalTextColor;
    private View rootView;
    private View actionBarView;
    private TextView actionBarTitle;
    private ActionDialog groupDialog;
    private RelativeLayout tabItemLayout;
    private ExpandableListView customListView;
    private CustomGroupAdapter customAdapter;
    private DratetoButton zoomDownButton;
    private DratetoButton zoomUpButton;
    private FinanceListExpanableListView quoteListView;
    private QuoteListAdapter quoteAdapter;
    private LinearLayout pullHeaderLayout;
    /**
     * Market code sent in the paged query for the plain, hot and international modes. onCreateView
     * reads it from the config key MarketType, which the international branch has just overwritten
     * with the code of the current tab.
     */
    private String marketType;
    /**
     * True from onRefresh until message 7 closes the pull header. While it is set, onPullDown
     * ignores drag deltas, so the header stays at its refresh height.
     */
    private boolean isRefreshing;
    private String hotTab;
    /**
     * Code-keyed flags for rows that received a push. pushHandler creates the bundle on first use,
     * and DeleteItemCallback removes the deleted item's code from it.
     */
    private Bundle selectedBundle;
    /**
     * Previous diagram result. When it holds times, requestItemQuote sends the follow-up form of
     * the diagram query. It is restored from saved state and set to null when a reply names a
     * different code.
     */
    private NCData lastNcData;
    /**
     * One diagram record per row, where the list index is the row index. Placeholders are appended
     * when rows are built, and ncHandler replaces the slot of the row that its reply belongs to.
     */
    private ArrayList<NCData> ncDataList;
    private boolean needsRequery;
    /**
     * Maps a custom group id to its display name, used for the title, the tab labels and the group
     * picker.
     */
    private Bundle groupNameBundle;
    private boolean isRequesting;
    /**
     * Custom-mode row models keyed by code. The adapter binds these objects, and pushHandler and
     * quoteHandler merge new fields into them in place.
     */
    private Bundle customItemBundle;
    /**
     * Maps a code to its row index. Push, quote and diagram replies carry only a code, so every
     * handler finds its row through this bundle.
     */
    private Bundle positionBundle;
    private String[][] alertStatusArray;
    /**
     * Codes of the current custom group in row order, so index i names row i and is the key into
     * customItemBundle.
     */
    private String[] groupItemCodes;
    private LinearLayout tabLayout;
    private String[] originalNames;
    private String[] showNames;
    /**
     * Codes in row order. In custom mode it is the group's codes. In the other modes it is filled
     * from a response while firstLoad is set, and the page buttons set it to null so the next page
     * gets an array sized to its own items.
     */
    private String[] itemCodeOrder;
    /**
     * Rows the adapter shows outside custom mode. Message 0 refills it from displayItems, and it
     * is passed on to the detail, cross-exchange and add-to-group screens.
     */
    private ArrayList<STKItem> itemList;
    private HorizontalScrollView tabScrollView;
    /**
     * Rows parsed from the latest page or tab response, before message 0 copies them into
     * itemList.
     */
    private ArrayList<STKItem> displayItems;
    private ArrayList<STKItem> customItems;
    /**
     * Items gathered for alertManager from the first custom-mode quote reply of each market. Saved
     * and restored with the instance state.
     */
    private ArrayList<STKItem> alertItems;
    /**
     * Half the screen width in pixels, set in onCreateView. Row halves, the pull header and the
     * alert cells are sized from it.
     */
    private int columnWidth;
    private Bundle tabPositionBundle;
    private String groupId;
    private String[] groupIds;
    private String[] groupNameArray;
    private AlertSoundManager alertManager;
    private String[] internationalNames;
    private String[] internationalCodes;
    private String customOriginalNames;
    private String customShowNames;
    private final int selectedTextColor = ColorUtil.getColor(ThemeColors.TEXT_SELECTED);
    private boolean pullDownEnabled = false;
    private int maxPullDistance = 0;
    private int pullThreshold = 0;
    private int scrollPosition = 0;
    private int scrollTop = 0;
    private boolean isScrollTo = false;
    private boolean detailClickable = true;
    private int titleTapCount = 0;
    private boolean firstLoad = true;
    private String groupName = "";
    /**
     * Five count labels indexed by group number minus one. Message 101 writes the new item count
     * of the target group into its slot.
     */
    private TextView[] countTextViews = new TextView[5];
    private boolean keepAlive = false;
    private boolean flashingEnabled = true;
    private boolean pushEnabled = false;
    private boolean showDescriptionTag = true;
    private boolean isStockListShown = false;
    private int tabIndex = 0;
    private boolean crossExchangeEnabled = false;
    private boolean isLongButtonTab = false;
    private boolean isGlobal0502 = false;
    private boolean is0504 = false;
    private int tabCount = 0;
    /**
     * Blocks a second edit screen; set back to true in onDestroyView.
     */
    private boolean editEnabled = true;
    /**
     * Paging state for the market modes. total is the item count the server reports, len is the
     * page size from the ListCount property, startIndex is the zero-based page and totalPage is
     * ceil(total / len). For total 45 and len 20 there are 3 pages, and page 2 asks for offset 40.
     */
    private int total = 0;
    private int itemCount = 0;
    private int totalPage = 0;
    private int len = 0;
    private int startIndex = 0;
    /**
     * Chooses the query form that names an explicit field list, both in requestPage and in the
     * first branch of requestPageData.
     */
    private boolean useEncodedCode = true;
    /**
     * Hot tab codes and labels from HOT_SUB_Code and HOT_SUB_Name, split on commas. Index i of
     * each array is tab i.
     */
    String[] hotCodes = null;
    String[] hotNames = null;
    /**
     * Status returned by the latest diagram query send. Negative values are send failures and
     * produce a toast.
     */
    private int requestId = -999;
    /**
     * Comma-terminated list of markets subscribed so far, such as "01,02,". unsubscribeTelegrams
     * splits it to cancel each market's push stream.
     */
    private String requestedMarkets = "";
    private boolean isOverSeaMarket = false;
    private boolean isUSQuote = false;
    /**
     * Estimated total width of the custom tab labels. Message 21 divides it by tabCount to get an
     * average tab width for scrolling.
     */
    private int tabContentWidth = 0;
    /**
     * Index of the custom tab whose group is current, recorded by initTabs for the strip scroll in
     * message 21.
     */
    private int selectedTabIndex = 0;
    /**
     * Special international code of the current tab (0501, 0502 or 0504). It is handed to the
     * editor and cross-exchange screens.
     */
    private String internationalGroupCode = null;
    /**
     * Zero-based index of the current custom group, derived from its numeric id in loadGroup.
     */
    private int groupIndex = 0;

    /**
     * Answers the page query that requestPageData sends for the market, hot and international
     * modes. On success it rebuilds positionBundle from the returned items, starts a diagram query
     * for each one and subscribes their codes for pushes. It then posts message 0, which copies
     * the rows into itemList, and message 17, which enables the action bar and page buttons. A
     * failed status only shows the server message and closes the progress indicator.
     */
    private TelegramCallback telegramCallback = new TelegramCallback() {

        @Override
        public void onResponse(TelegramResponse response) {
            functionCallback.dismissProgress();
            if (response.statusCode == 0 && response.errorCode == 0) {
                // Plain and hot pages keep the server's order and paging counts. The three
                // international tabs instead filter and order items by the user's saved name list,
                // and they do not update total or totalPage.
                if (!isGlobal0502 && !isLongButtonTab && !is0504) {
                    ParseResult parseResult = ParserTelegram.parse(ParserTelegram.ParserType.QUERY, PropertyLoader.decode(response.data));
                    total = parseResult.total;
                    itemCount = parseResult.count;

                    // Rounds up so a partial last page counts. total 45 with len 20 gives 2.25, so
                    // totalPage is 3. The division is done in double so the fraction survives
                    // until the ceiling.
                    totalPage = (int) Math.ceil((double) total / len);

                    displayItems = parseResult.items;
                    if (displayItems.size() > 0) {
                        String[] stockCodes = new String[displayItems.size()];

                        // Row indices start again at 0 on every page, so the old page's
                        // code-to-row entries are dropped before the new ones are written.
                        positionBundle.clear();

                        // The array survives between responses. The page buttons set it to null
                        // and firstLoad to true, so the next page gets an array sized to its own
                        // item count.
                        if (itemCodeOrder == null) {
                            itemCodeOrder = new String[displayItems.size()];
                        }

                        customItems = new ArrayList<>();
                        for (int i = 0; i < displayItems.size(); i++) {
                            customItems.add(displayItems.get(i));
                            // The first delayed-quote item turns pull-to-refresh on for the list
                            // and, through message 16, for the host. Later items skip this because
                            // the flag is already set.
                            if (!pullDownEnabled && GlobalConfig.isDelayQuote(displayItems.get(i))) {
                                pullDownEnabled = true;
                                quoteListView.setPullDownEnable(pullDownEnabled);
                                mainHandler.sendEmptyMessage(16);
                            }

                            stockCodes[i] = displayItems.get(i).code;
                            // Rows of this response are numbered from 0, so a push or diagram
                            // reply for the code at position i updates row i.
                            positionBundle.putInt(displayItems.get(i).code, i);
                            if (firstLoad) {
                                itemCodeOrder[i] = displayItems.get(i).code;
                            }

                            // Appends one empty diagram slot per row, so ncHandler can later set
                            // the slot at that row index without going out of range.
                            ncDataList.add(new NCData());
                        }

                        // Diagram queries start only after the loop above has filled
                        // positionBundle, because their replies find the row by code.
                        for (int i = 0; i < displayItems.size(); i++) {
                            requestItemQuote(displayItems.get(i));
                        }

                        firstLoad = false;

                        // Registers the shared push listener only once; the check keeps a second
                        // response from adding it again.
                        if (!NetworkManager.getInstance().hasPushListener(pushCallback)) {
                            NetworkManager.getInstance().addPushListener(pushCallback);
                        }

                        PublishTelegram p = PublishTelegram.getInstance();
                        // Subscribes all codes of this page on the market's push server type.
                        // unsubscribeTelegrams later cancels that server type by the market
                        // recorded in requestedMarkets.
                        p.subscribe(p.getServerType(marketType, false), stockCodes);

                        // Records the market once so teardown unsubscribes it. The first market
                        // gives "01," and a second gives "01,02,".
                        if (requestedMarkets.indexOf(marketType) == -1) {
                            requestedMarkets += marketType + ",";
                        }

                        // Set only after subscribing. pushHandler ignores every push while this
                        // flag is false.
                        pushEnabled = true;
                    }
                    // Message 0 copies displayItems into itemList and rebinds the adapter. It is
                    // posted even when the response was empty, so an empty page clears the old
                    // rows.
                    mainHandler.sendEmptyMessage(0);
                } else {
                    // International tabs parse the reply and then keep only items whose names
                    // appear in showNames, which loadGroup-style storage fills from the user's
                    // saved list.
                    ArrayList<STKItem> dataSets = ParserTelegram.parse(ParserTelegram.ParserType.QUERY, PropertyLoader.decode(response.data)).items;

                    // displayItems is reused, so the previous tab's rows are removed before the
                    // filtered ones are added.
                    if (displayItems == null) {
                        displayItems = new ArrayList<>();
                    } else {
                        displayItems.clear();
                    }
                    if (dataSets.size() > 0) {
                        if (showNames != null) {
                            // The outer loop over saved names fixes the order. For showNames [C,
                            // A] and data [A, B, C] the result is [C, A]: B is dropped, and a name
                            // listed twice adds its item twice.
                            for (int i = 0; i < showNames.length; i++) {
                                for (int xx = 0; xx < dataSets.size(); xx++) {
                                    if (dataSets.get(xx).name.equals(showNames[i])) {
                                        displayItems.add(dataSets.get(xx));
                                    }
                                }
                            }
                        } else {
                            // Without a saved list, every returned item is shown in server order.
                            displayItems = dataSets;
                        }
                        String[] stockCodes = new String[displayItems.size()];

                        positionBundle.clear();

                        // Unlike the paged branch, the order array is always rebuilt here at the
                        // size of the filtered list.
                        itemCodeOrder = new String[displayItems.size()];

                        // When this tab has no saved customer list yet, the shown names are joined
                        // and stored below as its first original, customer and show lists.
                        Boolean classification = Boolean.FALSE;

                        if (customOriginalNames == null) {
                            classification = Boolean.TRUE;
                        }
                        StringBuilder sb = new StringBuilder();
                        for (int i = 0; i < displayItems.size(); i++) {
                            if (!pullDownEnabled && GlobalConfig.isDelayQuote(displayItems.get(i))) {
                                pullDownEnabled = true;
                                quoteListView.setPullDownEnable(pullDownEnabled);
                                mainHandler.sendEmptyMessage(16);
                            }

                            if (classification) {
                                // Adds a comma between names but not after the last one, so A, B
                                // and C give "A,B,C".
                                if (i == displayItems.size() - 1) {
                                    sb.append(displayItems.get(i).name);
                                } else {
                                    sb.append(displayItems.get(i).name);
                                    sb.append(",");
                                }
                            }

                            stockCodes[i] = displayItems.get(i).code;
                            positionBundle.putInt(displayItems.get(i).code, i);
                            if (firstLoad) {
                                itemCodeOrder[i] = displayItems.get(i).code;
                            }

                            ncDataList.add(new NCData());
                        }

                        for (int i = 0; i < displayItems.size(); i++) {
                            requestItemQuote(displayItems.get(i));
                        }

                        if (classification) {
                            // Each international tab keeps its own three keys: no suffix for 0502,
                            // and the 0501 and 0504 suffixes for the other two. These match the
                            // keys that onCreateView and the edit buttons load.
                            if (isGlobal0502) {
                                PreferenceUtil.save(activity, "ORIGNALINTERNATIONLIST", sb.toString());
                                PreferenceUtil.save(activity, "CUSTOMERINTERNATIONLIST", sb.toString());
                                PreferenceUtil.save(activity, "SHOWINTERNATIONLIST", sb.toString());
                                customOriginalNames = sb.toString();
                            } else if (isLongButtonTab) {
                                PreferenceUtil.save(activity, "ORIGNALINTERNATIONLIST0501", sb.toString());
                                PreferenceUtil.save(activity, "CUSTOMERINTERNATIONLIST0501", sb.toString());
                                PreferenceUtil.save(activity, "SHOWINTERNATIONLIST0501", sb.toString());
                                customOriginalNames = sb.toString();
                            } else if (is0504) {
                                PreferenceUtil.save(activity, "ORIGNALINTERNATIONLIST0504", sb.toString());
                                PreferenceUtil.save(activity, "CUSTOMERINTERNATIONLIST0504", sb.toString());
                                PreferenceUtil.save(activity, "SHOWINTERNATIONLIST0504", sb.toString());
                                customOriginalNames = sb.toString();
                            }
                        }

                        firstLoad = false;

                        if (!NetworkManager.getInstance().hasPushListener(pushCallback)) {
                            NetworkManager.getInstance().addPushListener(pushCallback);
                        }

                        // These tabs subscribe on the "P" server type and record market "01" for
                        // unsubscribing, whatever marketType holds.
                        PublishTelegram.getInstance().subscribe("P", stockCodes);

                        if (requestedMarkets.indexOf("01") == -1) {
                            requestedMarkets += "01,";
                        }

                        pushEnabled = true;
                    }
                    mainHandler.sendEmptyMessage(0);
                }
                // Message 17 follows either branch. It enables the action bar buttons, updates the
                // page buttons and scrolls back to the top.
                mainHandler.sendEmptyMessage(17);
            } else {
                ToastUtil.show(activity, response.message);
                functionCallback.dismissProgress();
            }
        }

        @Override
        public void onTimeout() {
            // A timeout only informs the user. No retry is scheduled for the page query.
            ToastUtil.show(activity, textProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            functionCallback.dismissProgress();
        }
    };

    /**
     * Receives live data from the network layer. Text messages may refresh custom rows, and binary
     * pushes are routed to pushHandler by row index.
     */
    private PushListener pushCallback = new PushListener() {
        @Override
        public void onMessage(String type, String message) {
            functionCallback.showPushMessage(activity, message);
            try {
                // Takes the part after the first ';', splits it on '@@' and treats field 6 as a
                // code, so "t;a@@b@@c@@d@@e@@f@@X1" checks X1. A message with fewer fields throws,
                // and the catch only logs it.
                String[] fields = message.split(";")[1].split("@@");
                // In custom mode, a message about a code that is on screen redraws the list
                // through message 4, so that row's alert children update.
                if (config.getBoolean("Custom", false) && positionBundle != null && positionBundle.containsKey(fields[6])) {
                    mainHandler.sendEmptyMessage(4);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onPush(String type, String code, byte[] data) {
            // Only the first parsed item is used. Pushes for codes missing from positionBundle are
            // dropped; otherwise the message's what carries the row index that pushHandler reads
            // back.
            STKItem item = ParserTelegram.parse(ParserTelegram.ParserType.PUSH, PropertyLoader.decode(data)).items.get(0);
            if (positionBundle.containsKey(item.code)) {
                Message msg = new Message();
                msg.what = positionBundle.getInt(item.code);
                msg.obj = item;
                pushHandler.sendMessage(msg);
            }
        }
    };

    /**
     * Runs list and UI commands by number. 0 binds new rows, 6 and 14 scroll, 7 and 8 close the
     * pull header, 10 installs the adapter, 11 and 15 reload the custom group, 16 and 17 update
     * controls after loads, 5 and 13 handle alert entries, and 1, 18, 19 and 20 close progress or
     * show notices.
     */
    private Handler mainHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (itemList != null) {
                        itemList.clear();
                    }
                    if (displayItems != null) {
                        for (int i = 0; i < displayItems.size(); i++) {
                            itemList.add(displayItems.get(i));
                        }
                    }
                    if (quoteAdapter != null) {
                        quoteAdapter.setItems(itemList);
                        quoteAdapter.notifyDataSetChanged();
                    }
                    break;
                case 1:
                    functionCallback.dismissProgress();
                    break;
                case 3:
                    quoteAdapter.notifyDataSetChanged();
                    break;
                case 4:
                    quoteAdapter.notifyDataSetChanged();
                    break;
                case 5: {
                    // Deletes one alert entry. arg1 is the row and arg2 the child index; the entry
                    // list stored under the row's code in PUSH_DATA is trimmed, written back and
                    // redrawn.
                    Bundle pushData = StatusStore.data.getBundle("PUSH_DATA");
                    if (pushData != null) {
                        ArrayList list = pushData.getParcelableArrayList(groupItemCodes[msg.arg1]);
                        if (list != null) {
                            list.remove(msg.arg2);
                            pushData.putSerializable(groupItemCodes[msg.arg1], list);
                            StatusStore.data.putBundle("PUSH_DATA", pushData);
                            quoteAdapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
                case 6:
                    // Resets both the selection and the top offset, so the first row sits flush at
                    // the top before the redraw.
                    quoteListView.setSelection(0);
                    quoteListView.setSelectionFromTop(0, 0);
                    quoteAdapter.notifyDataSetChanged();
                    break;
                case 7: {
                    // Ends a pull refresh three seconds after onRefresh. It also removes every
                    // other pending message on mainHandler, then collapses the header to zero
                    // height and margin.
                    isRefreshing = false;
                    mainHandler.removeCallbacksAndMessages(null);
                    pullHeaderLayout.setVisibility(View.GONE);
                    RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) pullHeaderLayout.getLayoutParams();
                    param.height = 0;
                    param.bottomMargin = 0;
                    quoteListView.setRefreshingStatus(false);
                }
                break;
                case 8: {
                    // Collapses the header after a cancelled pull, without touching isRefreshing
                    // or other pending messages.
                    pullHeaderLayout.setVisibility(View.GONE);
                    RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) pullHeaderLayout.getLayoutParams();
                    param.height = 0;
                    param.bottomMargin = 0;
                }
                break;
                case 10: {
                    // Installs a fresh adapter and expands every group, so each row's alert
                    // children are shown without a tap.
                    quoteAdapter = new QuoteListAdapter();
                    quoteListView.setAdapter(quoteAdapter);
                    if (quoteListView != null && quoteAdapter != null) {
                        for (int i = 0; i < quoteAdapter.getGroupCount(); i++) {
                            quoteListView.expandGroup(i);
                        }
                    }
                }
                break;
                case 11:
                    // Custom mode arrives here from requestPageData after 100 ms and queries the
                    // group, scrolling to the top afterwards.
                    requestPage(true);
                    break;
                case 13: {
                    Bundle pushData = StatusStore.data.getBundle("PUSH_DATA");
                    if (pushData != null) {
                        ArrayList list = pushData.getParcelableArrayList(groupItemCodes[msg.arg1]);
                        if (list != null) {
                            // SN and TYPE are read before the entry is removed, then sent as Sn
                            // and Act to open that message's detail screen.
                            String sn = ((Bundle) list.get(msg.arg2)).getString("SN");
                            String type = ((Bundle) list.get(msg.arg2)).getString("TYPE");
                            list.remove(msg.arg2);
                            pushData.putSerializable(groupItemCodes[msg.arg1], list);
                            StatusStore.data.putBundle("PUSH_DATA", pushData);
                            Bundle detail = new Bundle();
                            detail.putString("Act", type);
                            detail.putString("Sn", sn);
                            sendEvent("PersonalMessageDetail", detail);
                        }
                    }
                }
                break;
                case 14:
                    // Restores the saved first visible row and its pixel offset, which the scroll
                    // listener or saved state supplied.
                    quoteListView.setSelectionFromTop(scrollPosition, scrollTop);
                    break;
                case 15:
                    // Reloads the current group from storage, requests its quotes without
                    // scrolling and redraws. refreshGroupTab posts this after an item is deleted.
                    loadGroup();
                    requestPage(false);
                    quoteAdapter.notifyDataSetChanged();
                    break;
                case 16:
                    // Passes the pull-down flag to the host so its refresh control matches the
                    // list.
                    functionCallback.setRefreshEnabled(pullDownEnabled);
                    break;
                case 17:
                    // Sent after each successful load. It enables the action bar buttons and shows
                    // the page buttons only when the server total exceeds one page (45 over 20
                    // shows them, 12 over 20 hides them), then resets the scroll to the top
                    // through message 14.
                    enableActionBarButtons();
                    if (total > len) {
                        showPageButtons();
                        updatePageButtons();
                    } else {
                        hideZoomRight();
                    }
                    scrollPosition = 0;
                    scrollTop = 0;
                    mainHandler.sendEmptyMessage(14);
                    break;
                case 18: {
                    functionCallback.dismissProgress();
                    // Closes progress and shows the text in msg.obj, or an empty toast when obj is
                    // null.
                    Toast.makeText(activity, msg.obj != null ? msg.obj.toString() : "", Toast.LENGTH_SHORT).show();
                }
                break;
                case 19: {
                    functionCallback.dismissProgress();
                    // Closes progress and shows an alert that has only a close button.
                    DialogHelper.createAlert(activity, android.R.drawable.ic_dialog_alert, textProperties.getProperty("MSG_NOTIFICATION", ""), textProperties.getProperty("ADD_CUSTOM_NO_MATCH_DATA", ""), textProperties.getProperty("CLOSE", "關閉"), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }, false
                    ).show();
                }
                break;
                case 20: {
                    functionCallback.dismissProgress();
                    // After showing the timeout notice, removes every pending mainHandler message.
                    DialogHelper.createMessage(activity, textProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"), null).show();
                    mainHandler.removeCallbacksAndMessages(null);
                }
                break;
                case 21:
                    if (tabCount != 0) {
                        // Scrolls the tab strip so the tab before the selected one sits at the
                        // left edge, using the average tab width. With tabContentWidth 600, 5 tabs
                        // and tab 3 selected, x is 2 × 120 = 240. Tab 0 scrolls to 0.
                        tabScrollView.scrollTo((selectedTabIndex == 0 ? selectedTabIndex : selectedTabIndex - 1) * (tabContentWidth / tabCount), 0);
                    }
                    // Returns true here, while the other cases return false, which lets Handler
                    // call its own handleMessage; for a Handler built from a Callback that method
                    // does nothing.
                    return true;
                default:
                    break;
            }
            return false;
        }
    });

    /**
     * Applies one pushed item to row msg.what. In custom mode it may first raise a price alert. If
     * the row is on screen it flashes changed prices and redraws bars and icons. It then merges
     * the new fields into the stored item and rebinds the price texts.
     */
    private Handler pushHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // Pushes that arrive after unsubscribeTelegrams or a group switch has cleared
            // pushEnabled are treated as handled and ignored.
            if (!pushEnabled) return true;

            if (selectedBundle == null) {
                selectedBundle = new Bundle();
            }

            int requestIndex = msg.what;
            STKItem newItem = (STKItem) msg.obj;
            // Marks the code as having received a push. selectTab, onPause and onDestroyView clear this.
            selectedBundle.putBoolean(newItem.code, true);

            if (config.getBoolean("Custom", false)) {
                boolean refreshAlert = false;
                // A voice alert fires only when voice is on, an alert is set for this code in this
                // group, and the deal price differs from the stored one. The stored item is then
                // flagged and handed to alertManager by row index.
                if (GlobalConfig.voiceOn && AccountUtils.hasPriceAlert(activity, groupId, ((STKItem) customItemBundle.getParcelable(groupItemCodes[requestIndex])).code) && !newItem.deal.equals(((STKItem) customItemBundle.getParcelable(groupItemCodes[requestIndex])).deal)) {
                    ((STKItem) customItemBundle.getParcelable(groupItemCodes[requestIndex])).alertTriggered = true;
                    refreshAlert = true;
                }

                if (refreshAlert) {
                    alertManager.updateItem(requestIndex, (STKItem) customItemBundle.getParcelable(groupItemCodes[requestIndex]));
                }
            }

            // Converts the row index to a flat list position and checks that it lies in the
            // visible window; rows off screen only get the merge below. With first visible 4 and 3
            // children, positions 4 to 6 are visible, and position 6 is child 2.
            int groupPosition = quoteListView.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(requestIndex));
            QuoteViewHolder holder = null;
            // Any exception in the view updates or the merge is swallowed, so that push then
            // leaves the stored row as it was.
            try {
                if (groupPosition >= quoteListView.getFirstVisiblePosition() && groupPosition < (quoteListView.getFirstVisiblePosition() + quoteListView.getChildCount())) {
                    int position = (groupPosition - quoteListView.getFirstVisiblePosition());
                    holder = (QuoteViewHolder) quoteListView.getChildAt(position).getTag();
                    // The comparison uses the stored item before the merge, so the flash fires
                    // only when deal, buy or sell actually changes.
                    STKItem item = config.getBoolean("Custom", false) ? (STKItem) customItemBundle.getParcelable(groupItemCodes[requestIndex]) : itemList.get(requestIndex);
                    if (flashingEnabled && newItem != null && item != null && (!newItem.deal.equals(item.deal) || !newItem.buy.equals(item.buy) || !newItem.sell.equals(item.sell))) {
                        // With flashing on, the whole row background fades; with it off, only the
                        // line under the deal price fades.
                        FunctionUtil.startAnimation(activity, holder.flashBackground, AnimationResources.push_fade_in_out);
                    }

                    if (!flashingEnabled && newItem != null && item != null && (!newItem.deal.equals(item.deal) || !newItem.buy.equals(item.buy) || !newItem.sell.equals(item.sell))) {
                        FunctionUtil.startAnimation(activity, holder.dealLine, AnimationResources.push_fade_in_out);
                    }

                    // Views are recycled, so each one is touched only while its tag still holds
                    // this row index, which getGroupView sets.
                    if (((Integer) holder.inOutBar.getTag()).intValue() == requestIndex)
                        BlinkUtil.updateInOutBar(activity, holder.inOutBar, item);

                    if (GlobalConfig.showBeforeMatch) {
                        if (((Integer) holder.kBar.getTag()).intValue() == requestIndex && ((Integer) holder.nameText.getTag()).intValue() == requestIndex && ((Integer) holder.subText1.getTag()).intValue() == requestIndex && ((Integer) holder.subText1.getTag()).intValue() == requestIndex && ((Integer) holder.stateImage1.getTag()).intValue() == requestIndex && ((Integer) holder.stateImage2.getTag()).intValue() == requestIndex) {
                            BlinkUtil.updateBeforeMatch(activity, item, holder.kBar, holder.beforeMatchLayout, holder.nameText, holder.subText1, holder.subText1, holder.stateImage2);
                        }
                    } else {
                        if (((Integer) holder.kBar.getTag()).intValue() == requestIndex)
                            BlinkUtil.updateKBar(activity, item, holder.kBar, holder.beforeMatchLayout);

                        if (((Integer) holder.nameText.getTag()).intValue() == requestIndex && ((Integer) holder.subText1.getTag()).intValue() == requestIndex && ((Integer) holder.subText1.getTag()).intValue() == requestIndex && ((Integer) holder.stateImage1.getTag()).intValue() == requestIndex && ((Integer) holder.stateImage2.getTag()).intValue() == requestIndex) {
                            BlinkUtil.updateStateIcons(activity, item, holder.nameText, holder.subText1, holder.subText1, holder.stateImage1, holder.stateImage2, showDescriptionTag);
                        }
                    }
                }

                // The merge must come after the comparisons above. Doing it first would make the
                // old and new prices equal and suppress the flash.
                if (config.getBoolean("Custom", false))
                    StockItemUtil.merge((STKItem) customItemBundle.getParcelable(groupItemCodes[requestIndex]), newItem);
                else
                    StockItemUtil.merge(itemList.get(requestIndex), newItem);

                if (holder != null) {
                    // Rebinds the three price views to the merged item. postInvalidate queues the
                    // redraw.
                    holder.dealText.setSTKItem(config.getBoolean("Custom", false) ? (STKItem) customItemBundle.getParcelable(groupItemCodes[requestIndex]) : itemList.get(requestIndex));
                    holder.dealText.postInvalidate();
                    holder.upDownText.setSTKItem(config.getBoolean("Custom", false) ? (STKItem) customItemBundle.getParcelable(groupItemCodes[requestIndex]) : itemList.get(requestIndex));
                    holder.upDownText.postInvalidate();
                    holder.rangeText.setSTKItem(config.getBoolean("Custom", false) ? (STKItem) customItemBundle.getParcelable(groupItemCodes[requestIndex]) : itemList.get(requestIndex));
                    holder.rangeText.postInvalidate();
                }
            } catch (Exception e) {
            }

            return true;
        }
    });

    /**
     * Stores a diagram result in ncDataList at row msg.what and shares the list with the adapter,
     * so later rebinds draw it. If the row is visible and its view still belongs to that row, the
     * diagram is redrawn at once.
     */
    private Handler ncHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            int requestIndex = msg.what;
            NCData data = (NCData) msg.obj;

            // set needs an existing slot; the placeholders appended while rows are built provide
            // it.
            ncDataList.set(requestIndex, data);

            quoteAdapter.setNCDatas(ncDataList);
            int groupPosition = quoteListView.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(requestIndex));
            try {
                if (groupPosition >= quoteListView.getFirstVisiblePosition() && groupPosition < (quoteListView.getFirstVisiblePosition() + quoteListView.getChildCount())) {
                    int pos = (groupPosition - quoteListView.getFirstVisiblePosition());
                    QuoteViewHolder holder = (QuoteViewHolder) quoteListView.getChildAt(pos).getTag();
                    if (((Integer) holder.diagram.getTag()).intValue() == requestIndex) {
                        // The volume unit and its label depend on the row's market type and on the
                        // volume type in the result.
                        holder.diagram.setVolumeUnit(PriceFormatUtils.getVolumeUnit(((STKItem) quoteAdapter.getGroup(requestIndex)).marketType, data.volumeType));
                        holder.diagram.setVolumeUnitText(PriceFormatUtils.getVolumeUnitText(activity, ((STKItem) quoteAdapter.getGroup(requestIndex)).marketType, data.volumeType));
                        holder.diagram.setNCData(data);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }
    });

    /**
     * Handles one item from a custom-group quote reply. It starts the item's diagram query, marks
     * a price alert, merges the fields into customItemBundle and, if the row is visible, redraws
     * name, bars, icons, diagram and delay bubble. The list is redrawn afterwards in every case.
     */
    private Handler quoteHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            int requestIndex = msg.what;
            int groupPosition = quoteListView.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(requestIndex));

            try {
                STKItem obj = (STKItem) msg.obj;
                requestItemQuote(obj);

                // Unlike pushHandler, this marks the alert whenever alerts are on and one is set
                // for the code, without comparing prices.
                if (GlobalConfig.alertOn && AccountUtils.hasPriceAlert(activity, groupId, obj.code)) {
                    obj.alertTriggered = true;
                }

                // Updates the stored item in place; that bundle entry is the object the adapter
                // binds for this row.
                StockItemUtil.merge((STKItem) customItemBundle.getParcelable(groupItemCodes[requestIndex]), obj);

                if (groupPosition >= quoteListView.getFirstVisiblePosition() && groupPosition < (quoteListView.getFirstVisiblePosition() + quoteListView.getChildCount())) {
                    int pos = (groupPosition - quoteListView.getFirstVisiblePosition());
                    QuoteViewHolder holder = (QuoteViewHolder) quoteListView.getChildAt(pos).getTag();
                    STKItem item = (STKItem) customItemBundle.getParcelable(groupItemCodes[requestIndex]);

                    if (((Integer) holder.nameText.getTag()).intValue() == requestIndex && ((Integer) holder.subText1.getTag()).intValue() == requestIndex && ((Integer) holder.subText2.getTag()).intValue() == requestIndex) {
                        holder.nameText.setSTKItem(item);
                        holder.nameText.invalidate();
                    }

                    if (((Integer) holder.inOutBar.getTag()).intValue() == requestIndex) {
                        BlinkUtil.updateInOutBar(activity, holder.inOutBar, item);
                    }

                    if (GlobalConfig.showBeforeMatch) {
                        if (((Integer) holder.kBar.getTag()).intValue() == requestIndex) {
                            BlinkUtil.updateBeforeMatch(activity, item, holder.kBar, holder.beforeMatchLayout, holder.nameText, holder.subText1, holder.subText1, holder.stateImage2);
                        }
                    } else {
                        if (((Integer) holder.kBar.getTag()).intValue() == requestIndex) {
                            BlinkUtil.updateKBar(activity, item, holder.kBar, holder.beforeMatchLayout);
                        }
                        BlinkUtil.updateStateIcons(activity, item, holder.nameText, holder.subText1, holder.subText1, holder.stateImage1, holder.stateImage2, showDescriptionTag);
                    }

                    if (((Integer) holder.diagram.getTag()).intValue() == requestIndex) {
                        holder.diagram.setItem(item);
                        // The visible row's diagram is bound to the merged item and scaled by its
                        // high and low prices.
                        holder.diagram.setPriceType(DiagramNC.PriceType.PRICE_HIGH_LOW);
                    }

                    if (((Integer) holder.delayBubble.getTag()).intValue() == requestIndex) {
                        if (GlobalConfig.isDelayQuote(item) && config.getBoolean("Custom", false)) {
                            // The bubble is not restarted while it is animating, and delayShown,
                            // which getGroupView sets after binding, limits it to an item that has
                            // not shown it yet.
                            if (!item.delayShown && holder.delayBubble.getAnimation() == null) {
                                BlinkUtil.showDelayBubble(item, holder.delayBubble, textProperties.getProperty("DELAY_TEXT", "延遲"), 3000);
                            }
                        } else {
                            holder.delayBubble.setVisibility(View.GONE);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Redraws the list even when the row is off screen, so it shows the merged item once
            // it scrolls into view.
            quoteAdapter.notifyDataSetChanged();
            return true;
        }
    });

    /**
     * Consumes header taps, so the picker's single header cannot collapse and hide the group list.
     */
    private ExpandableListView.OnGroupClickListener groupClickListener = new ExpandableListView.OnGroupClickListener() {
        @Override
        public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
            return true;
        }
    };

    /**
     * Picks a group from the drop-down dialog; childPosition indexes groupIds. It saves the choice
     * per app and account, retitles the bar, reloads the group and requests its quotes before
     * closing the dialog, the same steps as selectTab in custom mode.
     */
    private ExpandableListView.OnChildClickListener childClickListener = new ExpandableListView.OnChildClickListener() {
        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
            pushEnabled = false;
            // pushEnabled is cleared first, so pushes still queued for the old group are ignored.
            groupId = groupIds[childPosition];
            PreferenceUtil.save(activity, "GID_" + GlobalConfig.appId + "_" + GlobalConfig.accountId, groupId);
            TextView title = (TextView) actionBarView.findViewById(IdRes.text);
            title.setText(groupNameBundle.getString(groupId));
            groupItemCodes = GroupUtil.getGroupBundle(activity).getStringArray(groupId);

            // The group's code array becomes the row order; loadGroup below reads the codes again
            // from the stored id.
            itemCodeOrder = groupItemCodes;
            pullDownEnabled = false;
            quoteListView.setPullDownEnable(pullDownEnabled);
            loadGroup();
            requestPage(true);
            if (groupDialog.isShowing()) {
                groupDialog.dismiss();
            }
            return true;
        }
    };

    /**
     * Finishes group edits. message.obj holds [item name, group data, group id] and the data
     * bundle holds GSN. Message 101 follows an add and 102 a delete from DeleteItemCallback. Both
     * store the new group data and serial, refresh stored names if name syncing is on, and sync
     * the group when the activity is a TradeActivity.
     */
    private Handler alertHandler = new Handler() {
        // Resets every market's alert flag so the next query registers items again, and queues
        // message 15 to reload. When the current group is the one at groupIndex, it also rewrites
        // that tab's label as name(count/limit).
        private void refreshGroupTab() {
            if (config.getBoolean("Custom", false)) {
                if (alertStatusArray != null) {
                    for (int i = 0; i < alertStatusArray.length; i++) {
                        alertStatusArray[i][2] = "NO";
                    }
                }
                mainHandler.sendEmptyMessage(15);
                if (config.getBoolean("Custom", false) && groupId.equals(groupIds[groupIndex])) {
                    ArrayList list = CustomListDb.getGroupIds(activity, EnumSet.CustomListType.ALL);
                    ((TextView) rootView.findViewWithTag("Custom" + groupIndex)).setText(groupNameBundle.getString(groupIds[groupIndex]) + "(" + String.valueOf(GroupUtil.getItemCount((String) list.get(groupIndex))) + "/" + StatusStore.groupItemLimit + ")");
                }
            }
        }

        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            String[] strings = (String[]) message.obj;
            switch (message.what) {
                case 101:
                    GroupUtil.saveGroup(activity, message.getData().getString("GSN"), strings[1], null);
                    FunctionUtil.saveGroupSerial(activity, message.getData().getString("GSN"), strings[1]);
                    // The slot is the group number minus one, so group "3" writes its count into
                    // countTextViews[2].
                    countTextViews[Integer.valueOf(strings[2]) - 1].setText(String.valueOf(GroupUtil.getItemCount(strings[2])));
                    Toast.makeText(activity, String.format(textProperties.getProperty("ADD_PRODUCT_TO_GROUP_COMPLETE"), strings[0], CustomListDb.getGroupName(activity, strings[2])), Toast.LENGTH_SHORT).show();
                    // A count of exactly 30 switches the slot's parent background to the alarm
                    // drawable.
                    if (GroupUtil.getItemCount(strings[2]) == 30) {
                        FrameLayout mLayout = (FrameLayout) countTextViews[Integer.valueOf(strings[2]) - 1].getParent();
                        mLayout.setBackgroundResource(DrawableRes.phone_alarm_d);
                    }
                    if (true == GlobalConfig.syncStockNames) {
                        PreferenceUtil.remove(activity, "LIST_STK_NAME_" + GlobalConfig.appId + "_" + GlobalConfig.accountId);
                        CustomListDb.refreshNames(activity, groupId);
                    }
                    // syncGroup receives an empty listener, so nothing here reacts to the sync
                    // result.
                    if (activity instanceof TradeActivity)
                        ((TradeActivity) activity).syncGroup(groupId, ICloudSyncListener.ActionType.Edit, new ICloudSyncListener() {
                        });
                    break;
                case 102:
                    String gsn = message.getData().getString("GSN");
                    String groupData = strings[1];
                    GroupUtil.saveGroup(activity, gsn, groupData, null);
                    FunctionUtil.saveGroupSerial(activity, gsn, groupData);
                    if (true == GlobalConfig.syncStockNames) {
                        PreferenceUtil.remove(activity, "LIST_STK_NAME_" + GlobalConfig.appId + "_" + GlobalConfig.accountId);
                        CustomListDb.refreshNames(activity, groupId);
                    }
                    if (activity instanceof TradeActivity)
                        ((TradeActivity) activity).syncGroup(groupId, ICloudSyncListener.ActionType.Edit, new ICloudSyncListener() {
                        });
                    refreshGroupTab();
                    break;
            }
        }
    };

    /**
     * Re-runs the diagram query for msg.obj after the delay that requestItemQuote chose. what is
     * the row index, so removeMessages(row) cancels only that row's pending repeat.
     */
    private Handler delayedQuoteHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            STKItem ncItem = (STKItem) msg.obj;
            requestItemQuote(ncItem);
            return true;
        }
    });

    /**
     * Stops live data. pushEnabled goes false first so queued pushes are dropped, then each
     * recorded market's server type is unsubscribed. "01,02," yields 01 and 02, and empty pieces
     * are skipped.
     */
    private void unsubscribeTelegrams() {
        pushEnabled = false;
        if (requestedMarkets != null) {
            String[] markets = requestedMarkets.split(",");
            for (int i = 0; i < markets.length; i++) {
                if (markets[i].length() > 0) {
                    PublishTelegram p = PublishTelegram.getInstance();
                    p.unsubscribe(p.getServerType(markets[i], false));
                }
            }
        }
    }

    /**
     * Joins the group's codes with commas, so ["A","B","C"] gives "A,B,C", for the trade info
     * dialog.
     */
    private String joinGroupCodes() {
        String groups = "";
        for (int i = 0; i < groupItemCodes.length; i++) {
            groups += groupItemCodes[i];
            if (i != groupItemCodes.length - 1) {
                groups += ",";
            }
        }
        return groups;
    }

    /**
     * With an empty back stack it asks the host for the menu with Back false; otherwise it pops
     * the top entry.
     */
    private void handleBack() {
        if (getFragmentManager().getBackStackEntryCount() == 0) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("Back", false);
            sendEvent("Menu", bundle);
        } else {
            getFragmentManager().popBackStack();
        }
    }

    private void hideZoomRight() {
        // Hides the page-button container that showPageButtons reveals; it is used when the total
        // fits one page.
        actionBarView.findViewWithTag("ZoomBtnRight").setVisibility(View.GONE);
    }

    /**
     * Custom and international modes show a menu toggle, 30 dp square with a 5 dp left margin.
     * Other modes show a back button that flushes and closes tracking when enabled and
     * unsubscribes before leaving.
     */
    private void initBackButton() {
        Button leftButton = (Button) actionBarView.findViewById(IdRes.left);
        if (config.getBoolean("Custom", false) || config.getBoolean("Internation", false)) {
            leftButton.setBackgroundResource(DrawableRes.btn_menu);
            ((ViewGroup.MarginLayoutParams) leftButton.getLayoutParams()).leftMargin = (int) ViewUtil.dpToPx(activity, 5);
            ((ViewGroup.MarginLayoutParams) leftButton.getLayoutParams()).width = (int) ViewUtil.dpToPx(activity, 30);
            ((ViewGroup.MarginLayoutParams) leftButton.getLayoutParams()).height = (int) ViewUtil.dpToPx(activity, 30);
            leftButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    functionCallback.toggleMenu();
                }
            });
        } else {
            leftButton.setBackgroundResource(DrawableRes.btn_back_2);
            leftButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (GlobalConfig.trackerEnabled) {
                        AnalyticsTracker.getInstance().flush();
                        AnalyticsTracker.getInstance().close();
                    }
                    unsubscribeTelegrams();
                    handleBack();
                }
            });
        }
    }

    /**
     * Sizes the pull header to an eighth of the screen height and two columns wide, and the
     * spinner to half a column square, then fits the hint text to the header width. It needs
     * columnWidth, so onCreateView sets that first.
     */
    private void initPullHeader() {
        pullHeaderLayout = (LinearLayout) rootView.findViewById(IdRes.finance_list_manager_header);
        pullHeaderLayout.getLayoutParams().height = (int) (ViewUtil.getScreenHeight(activity) / 8.0F);
        pullHeaderLayout.getLayoutParams().width = columnWidth * 2;
        ProgressBar progressBar = (ProgressBar) pullHeaderLayout.findViewById(IdRes.finance_list_maamger_header_progressbar);
        LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) progressBar.getLayoutParams();
        param.width = columnWidth / 2;
        param.height = columnWidth / 2;
        progressBar.setLayoutParams(param);
        TextView textView = (TextView) pullHeaderLayout.findViewById(IdRes.finance_list_maamger_header_text);
        ViewUtil.fitText(textView, textProperties.getProperty("PULL_REFRESH_HEADER_PULL_TO_UPDATE", "下拉可刷新"), columnWidth * 2, ViewUtil.dpToPx(activity, 14));
    }

    /**
     * Builds the tab strip for custom groups, international markets or hot lists, and hides it for
     * a plain market. International tabs are a third of the screen wide with an underline; the
     * other tabs wrap their text. Each label's id is its tab index, which click handlers pass to
     * selectTab, and its tag lets other code find it.
     */
    private void initTabs() {
        tabCount = 0;
        ArrayList customGroupIds = CustomListDb.getGroupIds(activity, EnumSet.CustomListType.ALL);
        tabScrollView = (HorizontalScrollView) rootView.findViewById(IdRes.finance_list_manager_header_group);
        // Every layout pass scrolls the strip to the offset selectTab saved, so a relaunched view
        // opens near the chosen tab.
        tabScrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                PreferenceStore su = new PreferenceStore(activity);
                su.open();
                tabScrollView.scrollTo(su.getInt(SettingKeys.CUSTOM_TAB_SCROLL, 0), 0);
            }
        });

        if (config.getBoolean("Custom", false)) {
            // Custom mode needs groupIds and groupNameBundle before this runs, and onCreateView
            // loads them first.
            tabCount = groupIds.length;
        } else if (config.getBoolean("Internation", false)) {
            tabCount = internationalNames.length;
        } else if (config.getBoolean("Hot", false)) {
            hotCodes = configProperties.getProperty("HOT_SUB_Code").split(",");
            hotNames = configProperties.getProperty("HOT_SUB_Name").split(",");
            tabCount = hotCodes.length;
        } else {
            tabScrollView.setVisibility(View.GONE);
        }

        if (config.getBoolean("Internation", false)) {
            // International tabs are rebuilt into the second header container, one cell per market
            // code.
            for (int tabi = 0; tabi < tabCount; tabi++) {
                LinearLayout tabhost = (LinearLayout) rootView.findViewById(IdRes.finance_list_manager_header_group2);
                tabhost.setPadding(0, 5, 0, 0);

                tabItemLayout = new RelativeLayout(activity);
                tabItemLayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                // Each cell is a third of the screen wide and 48 dp tall. The label uses 18 dp
                // text, and the underline below is 3 dp.
                RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams((int) (ViewUtil.getScreenWidth(activity) / 3.0F), (int) ViewUtil.dpToPx(activity, 48));
                rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                TextView labelName = new TextView(activity);
                labelName.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ViewUtil.dpToPx(activity, 18));
                labelName.setGravity(Gravity.CENTER);
                labelName.setHeight((int) ViewUtil.dpToPx(activity, 18));
                labelName.setWidth((int) (ViewUtil.getScreenWidth(activity) / 3.0F));
                labelName.setId(tabi);
                // Tags tabindex1 and tabindex2 let selectTab find each label and underline by
                // index.
                labelName.setTag("tabindex1" + tabi);
                labelName.setTextColor(normalTextColor);
                labelName.setBackgroundColor(-14867931);

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (ViewUtil.getScreenWidth(activity) / 3.0F), (int) ViewUtil.dpToPx(activity, 48));

                if (config.getBoolean("Custom", false)) {
                    // Shows the group name with its item count out of 30, such as "Tech(12/30)".
                    labelName.setText(groupNameBundle.getString(groupIds[tabi]) + "(" + String.valueOf(GroupUtil.getItemCount((String) customGroupIds.get(tabi))) + "/30)");
                } else {
                    labelName.setText(internationalNames[tabi]);
                }
                // Changes the background on press and restores it on release, cancel or outside
                // touches. Returning false lets the click listener still fire.
                labelName.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            v.setBackgroundColor(1714664933);
                        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                            v.setBackgroundColor(-14867931);
                        }
                        return false;
                    }
                });
                labelName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectTab(v.getId());
                    }
                });
                RelativeLayout.LayoutParams lineParams = new RelativeLayout.LayoutParams((int) (ViewUtil.getScreenWidth(activity) / 3.0F), (int) ViewUtil.dpToPx(activity, 3));
                lineParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                View tabline = new View(activity);
                tabline.setBackgroundColor(selectedTextColor);
                tabline.setTag("tabindex2" + tabi);
                // Only the tab at tabIndex shows its underline and the selected color.
                if (tabIndex == tabi) {
                    tabline.setVisibility(View.VISIBLE);
                    labelName.setTextColor(selectedTextColor);
                } else {
                    tabline.setVisibility(View.INVISIBLE);
                    labelName.setTextColor(normalTextColor);
                }
                tabItemLayout.addView(labelName, rlp);
                tabItemLayout.addView(tabline, lineParams);
                tabhost.addView(tabItemLayout, params);
            }
        } else {
            // Custom and hot tabs are single-line labels 36 dp tall with a 10 dp left margin.
            for (int tabi = 0; tabi < tabCount; tabi++) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, (int) ViewUtil.dpToPx(activity, 36));
                params.leftMargin = (int) ViewUtil.dpToPx(activity, 10);
                tabLayout = (LinearLayout) rootView.findViewById(IdRes.finance_list_manager_header_group2);

                TextView labelName = new TextView(activity);
                labelName.setSingleLine(true);
                labelName.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ViewUtil.dpToPx(activity, 14));
                labelName.setGravity(Gravity.CENTER);
                labelName.setId(tabi);
                // The tag "Custom"+index is how alertHandler and ItemLongClickListener find this
                // label to update its count.
                labelName.setTag("Custom" + tabi);
                labelName.setTextColor(ColorUtil.getColor(ThemeColors.TEXT_NORMAL));
                labelName.setClickable(true);
                // In custom mode the current group's label is colored, and its index is kept for
                // the strip scroll in message 21.
                if (config.getBoolean("Custom", false) && groupId.equals(groupIds[tabi])) {
                    labelName.setTextColor(selectedTextColor);
                    selectedTabIndex = tabi;
                }

                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int) ViewUtil.dpToPx(activity, 48));
                if (config.getBoolean("Custom", false)) {
                    labelName.setText(groupNameBundle.getString(groupIds[tabi]) + "(" + String.valueOf(GroupUtil.getItemCount((String) customGroupIds.get(tabi))) + "/30)");
                    // Width estimate of one 14 dp step per character, so a 10-character label adds
                    // 10 × 14 dp to tabContentWidth.
                    tabContentWidth += labelName.getText().length() * (int) ViewUtil.dpToPx(activity, 14);
                } else if (config.getBoolean("Hot", false)) {
                    labelName.setText(hotNames[tabi]);
                } else {
                    labelName.setText(internationalNames[tabi]);
                }
                labelName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Recolors every tab with id 0 to tabCount-1 as normal before marking the
                        // tapped one.
                        for (int i = 0; i < tabCount; i++) {
                            TextView temp = (TextView) tabLayout.findViewById(i);
                            temp.setTextColor(ColorUtil.getColor(ThemeColors.TEXT_NORMAL));
                        }
                        ((TextView) v).setTextColor(selectedTextColor);
                        selectTab(v.getId());
                    }
                });

                // The last tab also gets a 10 dp right margin, so the strip ends with the same gap
                // it starts with.
                if (tabi == tabCount - 1) {
                    params.rightMargin = (int) ViewUtil.dpToPx(activity, 10);
                    tabLayout.addView(labelName, params);
                } else {
                    tabLayout.addView(labelName, params);
                }
            }
        }
    }

    /**
     * Queries quotes for the custom group, one request per market. Codes are grouped by market,
     * each group that has codes is sent to that market's query server, and each reply feeds
     * quoteHandler row by row. With scrollToTop set, message 6 scrolls to the top after 500 ms.
     * Without codes it only closes progress.
     */
    private void requestPage(boolean scrollToTop) {
        if (groupItemCodes != null) {
            PublishTelegram pt = PublishTelegram.getInstance();

            // Each row of alertStatusArray is [market, comma-separated codes, flag]. The flag is
            // "NO" until that market's first response has handed its items to alertManager, then
            // "YES". onDestroyView, onDetach and refreshGroupTab set it back to "NO" so the items are registered
            // again.
            alertStatusArray = pt.groupByMarket(groupItemCodes);

            int status = 0;

            for (int i = 0; i < alertStatusArray.length; i++) {
                // Markets with no codes are skipped, so no empty query is sent.
                if (alertStatusArray[i][1].length() > 0) {
                    String subType = pt.getServerType(alertStatusArray[i][0], true);
                    // index is captured as final so the callback updates this market's row of
                    // alertStatusArray.
                    final int index = i;
                    status = pt.send(subType, RequestBuilder.getInstance().queryQuotes(alertStatusArray[i][1], true == useEncodedCode ? "012345abcdefghijklmnopqtyBCDEFGKLMWRSTUVN" : null), new TelegramCallback() {

                        @Override
                        public void onResponse(TelegramResponse response) {
                            functionCallback.dismissProgress();
                            if (response.statusCode == 0 && response.errorCode == 0) {
                                ParseResult parseResult = ParserTelegram.parse(ParserTelegram.ParserType.QUERY, PropertyLoader.decode(response.data));
                                // An empty reply does nothing more: no subscription, no alert
                                // setup and no message 17.
                                if (parseResult.count > 0) {
                                    for (STKItem item : parseResult.items) {
                                        Message msg = new Message();
                                        // Each item reaches quoteHandler with its row index as
                                        // what, so the merge lands on the matching stored item.
                                        msg.what = positionBundle.getInt(item.code);
                                        msg.obj = item;
                                        quoteHandler.sendMessage(msg);
                                        // Items are gathered for alerts only in custom mode and
                                        // only while this market's flag is still "NO".
                                        if (true == alertStatusArray[index][2].equalsIgnoreCase("NO") && config.getBoolean("Custom", false)) {
                                            alertItems.add(item);
                                        }
                                    }
                                    // Stores the reply items locally for this group.
                                    CustomListDb.saveItems(activity, groupId, parseResult.items);

                                    // The first reply per market hands the gathered items to
                                    // alertManager and flips the flag, so later replies do not add
                                    // them again.
                                    if (true == alertStatusArray[index][2].equalsIgnoreCase("NO")) {
                                        alertStatusArray[index][2] = "YES";
                                        alertManager.setItems(alertItems);
                                    }

                                    if (!NetworkManager.getInstance().hasPushListener(pushCallback)) {
                                        NetworkManager.getInstance().addPushListener(pushCallback);
                                    }

                                    PublishTelegram pt = PublishTelegram.getInstance();
                                    // Subscribes this market's codes for pushes and records the
                                    // market for unsubscribing.
                                    pt.subscribeCodes(pt.getServerType(alertStatusArray[index][0], false), alertStatusArray[index][1]);

                                    if (requestedMarkets.indexOf(alertStatusArray[index][0]) == -1) {
                                        requestedMarkets += alertStatusArray[index][0] + ",";
                                    }

                                    pushEnabled = true;
                                    mainHandler.sendEmptyMessage(17);
                                }
                            }
                        }

                        @Override
                        public void onTimeout() {
                            ToastUtil.show(activity, textProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                            functionCallback.dismissProgress();
                        }
                    });
                }
            }

            // status holds the value of the last send in the loop; a negative value shows its text
            // and closes progress.
            if (status < 0) {
                ToastUtil.show(activity, getResourceText(status));
                functionCallback.dismissProgress();
            }
        } else {
            functionCallback.dismissProgress();
        }

        // The delay lets the adapter bind the new rows before the list jumps to the top.
        if (true == scrollToTop) {
            mainHandler.sendEmptyMessageDelayed(6, 500L);
        }
    }

    /**
     * Requests the intraday diagram data for one item and keeps it refreshed. A matching reply
     * goes to ncHandler and schedules the next query in 60 s. A reply for another code, a parse
     * error or a timeout retries in 5 s. Each path first removes the row's pending repeat, so a
     * row has at most one waiting.
     */
    private void requestItemQuote(final STKItem item) {
        String body = null;
        if (item == null) return;

        // Once lastNcData holds times, the query carries its dates joined together, the last date,
        // the last index and the last time, so the server can send only newer points. Otherwise
        // all four fields are empty.
        if (lastNcData != null && !lastNcData.timeList.isEmpty()) {
            StringBuilder dateBuilder = new StringBuilder();
            for (int i = 0; i < lastNcData.dateList.size(); i++) {
                dateBuilder.append(lastNcData.dateList.get(i));
            }
            body = RequestBuilder.getInstance().queryNC(true, item.code, item.marketType,
                    String.valueOf(dateBuilder),
                    lastNcData.lastDate,
                    String.valueOf(lastNcData.lastIndex),
                    String.valueOf(lastNcData.timeList.get(lastNcData.timeList.size() - 1)));
        } else {
            body = RequestBuilder.getInstance().queryNC(true, item.code, item.marketType, "", "", "", "");
        }

        PublishTelegram pt = PublishTelegram.getInstance();
        int status = pt.send(pt.getServerTypeByCode(item.code, true), body, new TelegramCallback() {
            @Override
            public void onResponse(TelegramResponse response) {
                isRequesting = false;
                // When the composite flag is set, progress is closed through message 1 on
                // mainHandler; otherwise it is closed directly.
                if (composite) {
                    mainHandler.sendEmptyMessage(1);
                } else {
                    functionCallback.dismissProgress();
                }

                if (response.statusCode == 0 && response.errorCode == 0) {
                    byte[] data = PropertyLoader.decode(response.data);
                    try {
                        // Only the first parsed record is used.
                        NCData responseData = (NCData) ParserTelegram.parseNCData(item, data).get(0);

                        // The record is accepted only if it names the requested code; its row
                        // index then comes from positionBundle.
                        if (item.code.equals(responseData.code)) {
                            Message ncMsg = Message.obtain();
                            ncMsg.what = positionBundle.getInt(item.code);
                            ncMsg.obj = responseData;
                            ncHandler.sendMessage(ncMsg);

                            delayedQuoteHandler.removeMessages(positionBundle.getInt(item.code));
                            needsRequery = true;
                            Message msg = Message.obtain();
                            msg.what = positionBundle.getInt(item.code);
                            msg.obj = item;
                            delayedQuoteHandler.sendMessageDelayed(msg, 60000L);
                        } else {
                            delayedQuoteHandler.removeMessages(positionBundle.getInt(item.code));
                            // A mismatched reply clears lastNcData, so the retry sends the form
                            // with all four fields empty.
                            lastNcData = null;
                            needsRequery = true;
                            Message msg = Message.obtain();
                            msg.what = positionBundle.getInt(item.code);
                            msg.obj = item;
                            delayedQuoteHandler.sendMessageDelayed(msg, 5000L);
                        }
                    } catch (Exception e) {
                        // A parse failure also retries in 5 s but keeps lastNcData unchanged.
                        delayedQuoteHandler.removeMessages(positionBundle.getInt(item.code));
                        needsRequery = true;
                        Message msg = Message.obtain();
                        msg.what = positionBundle.getInt(item.code);
                        msg.obj = item;
                        delayedQuoteHandler.sendMessageDelayed(msg, 5000L);
                    }
                }
            }

            @Override
            public void onTimeout() {
                isRequesting = false;
                if (composite) {
                    mainHandler.sendEmptyMessage(1);
                } else {
                    functionCallback.dismissProgress();
                }

                // A timeout is retried in 5 s like a failed parse, so a row keeps trying until
                // loadGroup, onDestroyView or the back key clears delayedQuoteHandler.
                delayedQuoteHandler.removeMessages(positionBundle.getInt(item.code));
                needsRequery = true;
                Message msg = Message.obtain();
                msg.what = positionBundle.getInt(item.code);
                msg.obj = item;
                delayedQuoteHandler.sendMessageDelayed(msg, 5000L);
            }
        });

        // Keeps the send status; a negative one shows its text and closes progress through the
        // same composite rule.
        requestId = status;
        if (status < 0) {
            ToastUtil.show(activity, getResourceText(status));
            if (composite) {
                mainHandler.sendEmptyMessage(1);
            } else {
                functionCallback.dismissProgress();
            }
        }
    }

    /**
     * Starts a load for the current mode. Custom mode posts message 11 after 100 ms so requestPage
     * runs on mainHandler. The other modes send one paged market query to telegramCallback
     * starting at startIndex × len, so page 2 with len 20 asks for offset 40 and count 20.
     */
    private void requestPageData() {
        // Expands every group of the picker list so its group names are shown when the dialog
        // opens.
        if (customListView != null) {
            for (int i = 0; i < customAdapter.getGroupCount(); i++) {
                customListView.expandGroup(i);
            }
        }
        if (config.getBoolean("Custom", false)) {
            mainHandler.sendEmptyMessageDelayed(11, 100L);
        } else if (marketType != null) {
            functionCallback.showProgress();
            PublishTelegram p = PublishTelegram.getInstance();
            int status;
            // There are three query forms: the field-list query on the market's server, the
            // overseas query on server "E", and the plain query on the market's server.
            if (useEncodedCode) {
                String subType = p.getServerType(marketType, true);
                status = p.send(subType, RequestBuilder.getInstance().queryMarketFields(marketType, "012345abcdefghijklmnopqtyBCDEFGKLMWRSTUVN", startIndex * len, len), telegramCallback);
            } else if (isOverSeaMarket) {
                PublishTelegram p1 = PublishTelegram.getInstance();
                status = p1.send("E", RequestBuilder.getInstance().queryMarket(marketType, startIndex * len, len), telegramCallback);
            } else {
                PublishTelegram p2 = PublishTelegram.getInstance();
                String subType = p.getServerType(marketType, true);
                status = p2.send(subType, RequestBuilder.getInstance().queryMarket(marketType, startIndex * len, len), telegramCallback);
            }
            // A negative send status shows its text and closes progress; the callback will not be
            // called for it.
            if (status < 0) {
                ToastUtil.show(activity, getResourceText(status));
                functionCallback.dismissProgress();
            }
        }
    }

    /**
     * Builds the custom action bar for the current mode. It sets the title, a list-mode switch, an
     * editor button and, for the 0501 tab, a cross-exchange button. Each button starts disabled
     * until data arrives.
     */
    private void initActionBar(LayoutInflater inflater, ViewGroup container) {
        getActionBar().show();
        getActionBar().setDisplayShowCustomEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setBackgroundDrawable(null);

        // In custom mode the title is the group name with a drop-down arrow. right_two switches
        // the list mode and right opens the group editor with the group's codes and items.
        if (config.getBoolean("Custom", false)) {
            actionBarView = inflater.inflate(LayoutIds.actionbar_normal_v2, container, false);
            actionBarView.setBackgroundColor(ColorUtil.getColor(ThemeColors.BACKGROUND));
            actionBarTitle = (TextView) actionBarView.findViewById(IdRes.text);
            actionBarTitle.setText(groupNameBundle.getString(groupId));
            Drawable dropDownIcon = activity.getResources().getDrawable(DrawableRes.btn_more_down_v3);
            dropDownIcon.setBounds(0, 0, (int) ViewUtil.dpToPx(activity, 16), (int) ViewUtil.dpToPx(activity, 16));
            actionBarTitle.setCompoundDrawablePadding((int) ViewUtil.dpToPx(activity, 5));
            actionBarTitle.setCompoundDrawables(null, null, dropDownIcon, null);
            actionBarTitle.setTextColor(Color.WHITE);

            actionBarView.findViewById(IdRes.right_two).setBackgroundResource(DrawableRes.icon_big_quote);
            actionBarView.findViewById(IdRes.right_two).setVisibility(View.VISIBLE);
            // Buttons start disabled; enableActionBarButtons, reached through message 17, turns
            // them on once data has arrived.
            actionBarView.findViewById(IdRes.right_two).setEnabled(false);
            actionBarView.findViewById(IdRes.right_two).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switchListMode();
                }
            });
            ((Button) actionBarView.findViewById(IdRes.right)).setBackgroundResource(DrawableRes.btn_actionbar_setting);
            ((Button) actionBarView.findViewById(IdRes.right)).setVisibility(View.VISIBLE);
            ((Button) actionBarView.findViewById(IdRes.right)).setEnabled(false);
            ((Button) actionBarView.findViewById(IdRes.right)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // editEnabled blocks a second edit screen from a double tap. onDestroyView sets it back
                    // to true.
                    if (editEnabled) {
                        editEnabled = false;
                        Bundle item = new Bundle();
                        item.putString("FunctionType", "EventManager");
                        item.putString("FunctionEvent", "FinanceListEditManager");
                        Bundle itemConfig = new Bundle();
                        itemConfig.putString("Gid", groupId);
                        itemConfig.putString("GroupName", groupNameBundle.getString(groupId));
                        itemConfig.putStringArray("GroupItemCode", groupItemCodes);
                        itemConfig.putParcelable("GroupItemData", customItemBundle);
                        item.putBundle("Config", itemConfig);
                        functionCallback.doFunctionEvent(item);
                    }
                }
            });
            actionBarTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each tap flips the tab strip between shown and hidden, swapping the arrow
                    // and the title color to match.
                    isStockListShown = !isStockListShown;
                    if (isStockListShown) {
                        Drawable dropDownIcon = activity.getResources().getDrawable(DrawableRes.btn_more_up_v3);
                        dropDownIcon.setBounds(0, 0, (int) ViewUtil.dpToPx(activity, 16), (int) ViewUtil.dpToPx(activity, 16));
                        actionBarTitle.setCompoundDrawables(null, null, dropDownIcon, null);
                        actionBarTitle.setTextColor(0xFF00AEFF);
                        rootView.findViewById(IdRes.finance_list_manager_header_group).setVisibility(View.VISIBLE);
                    } else {
                        Drawable dropDownIcon = activity.getResources().getDrawable(DrawableRes.btn_more_down_v3);
                        dropDownIcon.setBounds(0, 0, (int) ViewUtil.dpToPx(activity, 16), (int) ViewUtil.dpToPx(activity, 16));
                        actionBarTitle.setCompoundDrawables(null, null, dropDownIcon, null);
                        actionBarTitle.setTextColor(Color.WHITE);
                        rootView.findViewById(IdRes.finance_list_manager_header_group).setVisibility(View.GONE);
                    }
                }
            });
            actionBarTitle.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // On press, the title previews the color of the state that the tap will switch
                    // to.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        if (isStockListShown) {
                            ((TextView) v).setTextColor(Color.WHITE);
                        } else {
                            ((TextView) v).setTextColor(0xFF00AEFF);
                        }
                    }
                    return false;
                }
            });
        } else if (config.getBoolean("Hot", false)) {
            // Hot mode builds the same bar, but the title comes from FunctionName and the editor
            // button stays invisible.
            actionBarView = inflater.inflate(LayoutIds.actionbar_normal_v2, container, false);
            actionBarView.setBackgroundColor(ColorUtil.getColor(ThemeColors.BACKGROUND));
            actionBarTitle = (TextView) actionBarView.findViewById(IdRes.text);
            actionBarTitle.setText(config.getString("FunctionName"));
            actionBarTitle.setTextColor(Color.WHITE);
            Drawable dropDownIcon = activity.getResources().getDrawable(DrawableRes.btn_more_down_v3);
            dropDownIcon.setBounds(0, 0, (int) ViewUtil.dpToPx(activity, 16), (int) ViewUtil.dpToPx(activity, 16));
            actionBarTitle.setCompoundDrawablePadding((int) ViewUtil.dpToPx(activity, 5));
            actionBarTitle.setCompoundDrawables(null, null, dropDownIcon, null);

            actionBarView.findViewById(IdRes.right_two).setBackgroundResource(DrawableRes.icon_big_quote);
            actionBarView.findViewById(IdRes.right_two).setVisibility(View.VISIBLE);
            actionBarView.findViewById(IdRes.right_two).setEnabled(false);
            actionBarView.findViewById(IdRes.right_two).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switchListMode();
                }
            });
            ((Button) actionBarView.findViewById(IdRes.right)).setBackgroundResource(DrawableRes.btn_actionbar_setting);
            ((Button) actionBarView.findViewById(IdRes.right)).setVisibility(View.INVISIBLE);
            ((Button) actionBarView.findViewById(IdRes.right)).setEnabled(false);
            ((Button) actionBarView.findViewById(IdRes.right)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (editEnabled) {
                        editEnabled = false;
                        Bundle item = new Bundle();
                        item.putString("FunctionType", "EventManager");
                        item.putString("FunctionEvent", "FinanceListEditManager");
                        Bundle itemConfig = new Bundle();
                        itemConfig.putString("Gid", groupId);
                        itemConfig.putString("GroupName", groupNameBundle.getString(groupId));
                        itemConfig.putStringArray("GroupItemCode", groupItemCodes);
                        itemConfig.putParcelable("GroupItemData", customItemBundle);
                        item.putBundle("Config", itemConfig);
                        functionCallback.doFunctionEvent(item);
                    }
                }
            });
            actionBarTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isStockListShown = !isStockListShown;
                    if (isStockListShown) {
                        Drawable dropDownIcon = activity.getResources().getDrawable(DrawableRes.btn_more_up_v3);
                        dropDownIcon.setBounds(0, 0, (int) ViewUtil.dpToPx(activity, 16), (int) ViewUtil.dpToPx(activity, 16));
                        actionBarTitle.setCompoundDrawables(null, null, dropDownIcon, null);
                        actionBarTitle.setTextColor(0xFF00AEFF);
                        rootView.findViewById(IdRes.finance_list_manager_header_group).setVisibility(View.VISIBLE);
                    } else {
                        Drawable dropDownIcon = activity.getResources().getDrawable(DrawableRes.btn_more_down_v3);
                        dropDownIcon.setBounds(0, 0, (int) ViewUtil.dpToPx(activity, 16), (int) ViewUtil.dpToPx(activity, 16));
                        actionBarTitle.setCompoundDrawables(null, null, dropDownIcon, null);
                        actionBarTitle.setTextColor(Color.WHITE);
                        rootView.findViewById(IdRes.finance_list_manager_header_group).setVisibility(View.GONE);
                    }
                }
            });
            actionBarTitle.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        if (isStockListShown) {
                            ((TextView) v).setTextColor(Color.WHITE);
                        } else {
                            ((TextView) v).setTextColor(0xFF00AEFF);
                        }
                    }
                    return false;
                }
            });
        } else {
            // The long-button layout is used only for the 0501 tab when the cross-exchange setting
            // is on.
            if (isLongButtonTab && crossExchangeEnabled) {
                actionBarView = inflater.inflate(LayoutIds.actionbar_normal_v2_long_button, container, false);
            } else {
                if (is0504 || isGlobal0502) {
                    actionBarView = inflater.inflate(LayoutIds.actionbar_normal_v2, container, false);
                } else {
                    actionBarView = inflater.inflate(LayoutIds.actionbar_normal_v2, container, false);
                }
            }
            actionBarTitle = (TextView) actionBarView.findViewById(IdRes.text);
            // The tab strip is always shown in these modes, since their tabs are the navigation.
            rootView.findViewById(IdRes.finance_list_manager_header_group).setVisibility(View.VISIBLE);
            if (config.getBoolean("Internation", false)) {
                actionBarTitle.setText(textProperties.getProperty("INTERNATIONAL_TITLE"));
            } else {
                actionBarTitle.setText(config.getString("FunctionName"));
            }
            Button itemListEdit = (Button) actionBarView.findViewById(IdRes.right);
            // For the 0501 tab the editor moves from right to right_two, which frees right for the
            // cross-exchange button and right_three for the mode switch.
            if (isLongButtonTab) {
                itemListEdit.setVisibility(View.GONE);
                itemListEdit = (Button) actionBarView.findViewById(IdRes.right_two);
                itemListEdit.setVisibility(View.VISIBLE);
            }
            if (isLongButtonTab) {
                if (crossExchangeEnabled) {
                    Button crossExchangeBtn = (Button) actionBarView.findViewById(IdRes.right);
                    crossExchangeBtn.setVisibility(View.VISIBLE);
                    crossExchangeBtn.setEnabled(false);
                    crossExchangeBtn.setBackgroundResource(ColorUtil.getColor(ThemeColors.BUTTON_BACKGROUND));
                    crossExchangeBtn.setText(textProperties.getProperty("CrossExchangeFragment", "交叉匯率"));
                    crossExchangeBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opens the cross-exchange screen with the current rows, the market
                            // type, the name and the tab's group code.
                            detailClickable = false;
                            Bundle data2 = new Bundle();
                            data2.putString("FunctionType", "EventManager");
                            data2.putString("FunctionEvent", "CrossExchangeV2");
                            Bundle nli = new Bundle();
                            nli.putParcelableArrayList("ItemSet", itemList);
                            nli.putString("MarketType", config.getString("MarketType"));
                            nli.putString("FunctionName", config.getString("FunctionName"));
                            nli.putString("InternationalGroupCode", internationalGroupCode);
                            data2.putBundle("Config", nli);
                            functionCallback.doFunctionEvent(data2);
                        }
                    });
                }
                itemListEdit.setBackgroundResource(DrawableRes.btn_actionbar_setting);
                itemListEdit.setVisibility(View.VISIBLE);
                itemListEdit.setEnabled(false);
                itemListEdit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        detailClickable = false;
                        // The editor is given this tab's saved customer and show lists, each split
                        // on commas, together with the group code.
                        String customerList = PreferenceUtil.load(activity, "CUSTOMERINTERNATIONLIST0501");
                        originalNames = customerList.split(",");
                        String showList = PreferenceUtil.load(activity, "SHOWINTERNATIONLIST0501");
                        showNames = showList.split(",");

                        Bundle dataZoneConfig = new Bundle();
                        dataZoneConfig.putString("FunctionType", "EventManager");
                        dataZoneConfig.putString("FunctionEvent", "InternationalListEditManager");
                        Bundle dataZoneConfig0501 = new Bundle();
                        dataZoneConfig0501.putStringArray("OrignalInternationalName", originalNames);
                        dataZoneConfig0501.putStringArray("ShowInternationalName", showNames);
                        dataZoneConfig0501.putString("InternationalGroupCode", internationalGroupCode);
                        dataZoneConfig.putBundle("Config", dataZoneConfig0501);
                        functionCallback.doFunctionEvent(dataZoneConfig);
                    }
                });
                actionBarView.findViewById(IdRes.right_three).setBackgroundResource(DrawableRes.icon_big_quote);
                actionBarView.findViewById(IdRes.right_three).setVisibility(View.VISIBLE);
                actionBarView.findViewById(IdRes.right_three).setEnabled(false);
                actionBarView.findViewById(IdRes.right_three).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switchListMode();
                    }
                });
            } else {
                // The 0502 tab puts the editor on right and the mode switch on right_two, loading
                // the lists without a suffix.
                if (isGlobal0502) {
                    itemListEdit.setBackgroundResource(DrawableRes.btn_actionbar_setting);
                    itemListEdit.setVisibility(View.VISIBLE);
                    itemListEdit.setEnabled(false);
                    itemListEdit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            detailClickable = false;
                            String customerList = PreferenceUtil.load(activity, "CUSTOMERINTERNATIONLIST");
                            originalNames = customerList.split(",");
                            String showList = PreferenceUtil.load(activity, "SHOWINTERNATIONLIST");
                            showNames = showList.split(",");

                            Bundle dataZoneConfig = new Bundle();
                            dataZoneConfig.putString("FunctionType", "EventManager");
                            dataZoneConfig.putString("FunctionEvent", "InternationalListEditManager");
                            Bundle dataZoneConfig0502 = new Bundle();
                            dataZoneConfig0502.putStringArray("OrignalInternationalName", originalNames);
                            dataZoneConfig0502.putStringArray("ShowInternationalName", showNames);
                            dataZoneConfig0502.putString("InternationalGroupCode", internationalGroupCode);
                            dataZoneConfig.putBundle("Config", dataZoneConfig0502);
                            functionCallback.doFunctionEvent(dataZoneConfig);
                        }
                    });
                    actionBarView.findViewById(IdRes.right_two).setBackgroundResource(DrawableRes.icon_big_quote);
                    actionBarView.findViewById(IdRes.right_two).setVisibility(View.VISIBLE);
                    actionBarView.findViewById(IdRes.right_two).setEnabled(false);
                    actionBarView.findViewById(IdRes.right_two).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            switchListMode();
                        }
                    });
                } else if (is0504) {
                    // The 0504 tab has the same layout as 0502 but loads the lists stored under
                    // the 0504 keys.
                    itemListEdit.setBackgroundResource(DrawableRes.btn_actionbar_setting);
                    itemListEdit.setVisibility(View.VISIBLE);
                    itemListEdit.setEnabled(false);
                    itemListEdit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            detailClickable = false;
                            String customerList = PreferenceUtil.load(activity, "CUSTOMERINTERNATIONLIST0504");
                            originalNames = customerList.split(",");
                            String showList = PreferenceUtil.load(activity, "SHOWINTERNATIONLIST0504");
                            showNames = showList.split(",");

                            Bundle dataZoneConfig = new Bundle();
                            dataZoneConfig.putString("FunctionType", "EventManager");
                            dataZoneConfig.putString("FunctionEvent", "InternationalListEditManager");
                            Bundle dataZoneConfig0504 = new Bundle();
                            dataZoneConfig0504.putStringArray("OrignalInternationalName", originalNames);
                            dataZoneConfig0504.putStringArray("ShowInternationalName", showNames);
                            dataZoneConfig0504.putString("InternationalGroupCode", internationalGroupCode);
                            dataZoneConfig.putBundle("Config", dataZoneConfig0504);
                            functionCallback.doFunctionEvent(dataZoneConfig);
                        }
                    });
                    actionBarView.findViewById(IdRes.right_two).setBackgroundResource(DrawableRes.icon_big_quote);
                    actionBarView.findViewById(IdRes.right_two).setVisibility(View.VISIBLE);
                    actionBarView.findViewById(IdRes.right_two).setEnabled(false);
                    actionBarView.findViewById(IdRes.right_two).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            switchListMode();
                        }
                    });
                } else {
                    // A plain market only offers the list-mode switch, on the right button.
                    itemListEdit.setBackgroundResource(DrawableRes.icon_big_quote);
                    itemListEdit.setVisibility(View.VISIBLE);
                    itemListEdit.setEnabled(false);
                    itemListEdit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            switchListMode();
                        }
                    });
                }
            }
        }

        // Installs the finished view as the action bar's custom view.
        getActionBar().setCustomView(actionBarView);
    }

    /**
     * Rebuilds the custom-group state from storage. It first stops subscriptions, removes the push
     * listener and drops pending messages of every handler, so replies for the old group cannot
     * write into the new rows. It then reads the saved group id, its codes and stored names, and
     * makes one placeholder item, row index and diagram slot per code.
     */
    private void loadGroup() {
        unsubscribeTelegrams();
        NetworkManager.getInstance().removePushListener(pushCallback);
        ncHandler.removeCallbacksAndMessages(null);
        delayedQuoteHandler.removeCallbacksAndMessages(null);
        alertHandler.removeCallbacksAndMessages(null);
        mainHandler.removeCallbacksAndMessages(null);
        pushHandler.removeCallbacksAndMessages(null);
        quoteHandler.removeCallbacksAndMessages(null);

        groupId = PreferenceUtil.load(activity, "GID_" + GlobalConfig.appId + "_" + GlobalConfig.accountId);
        AppEventDispatcher.getInstance().log("FinanceListManagerD", "grp_id", groupId);
        // Group ids count from 1, so group "3" is index 2.
        groupIndex = Integer.parseInt(groupId) - 1;
        // Without a group store there are no codes, and the list shows no rows.
        if (GroupUtil.getGroupStore(activity) != null) {
            groupItemCodes = GroupUtil.getGroupBundle(activity).getStringArray(groupId);
            itemCodeOrder = groupItemCodes;
        } else {
            groupItemCodes = null;
            itemCodeOrder = null;
        }

        // With no codes and an existing bundle, the bundle is emptied; in every other case a new
        // bundle replaces it.
        if (groupItemCodes == null && customItemBundle != null) {
            customItemBundle.clear();
        } else {
            customItemBundle = new Bundle();
        }

        if (positionBundle != null) {
            positionBundle.clear();
        } else {
            positionBundle = new Bundle();
        }

        if (groupItemCodes != null) {
            // Names and subnames stored for the group are read in the same order as the codes.
            String[] itemNames = CustomListDb.getItemNames(activity, groupId);
            String[] itemSubNames = CustomListDb.getItemSubNames(activity, groupId);

            if (ncDataList != null && !ncDataList.isEmpty()) {
                ncDataList.clear();
            }

            for (int i = 0; i < groupItemCodes.length; i++) {
                STKItem item = new STKItem();
                item.code = groupItemCodes[i];
                // Any delayed-quote code in the group turns pull-to-refresh on.
                if (!pullDownEnabled && GlobalConfig.isDelayQuote(item)) {
                    pullDownEnabled = true;
                }

                if (quoteListView != null)
                    quoteListView.setPullDownEnable(pullDownEnabled);

                // Without stored names, each row shows its code until the quote reply brings the
                // real name.
                if (itemNames == null) {
                    item.name = groupItemCodes[i];
                } else {
                    // If a names array is shorter than the codes, the catch clears subName and
                    // drops itemNames, so from the next row on the code is used as the name. A
                    // short subname array keeps this row's name but not its subname.
                    try {
                        item.name = itemNames[i];
                        if (itemSubNames != null) {
                            item.subName = PropertyLoader.buildSubName(itemNames[i], itemSubNames[i], item);
                        }
                    } catch (IndexOutOfBoundsException e) {
                        item.subName = null;
                        itemNames = null;
                    }
                }

                // Keyed by code, so a code listed twice keeps only its last item and row index,
                // and the bundle size, which the adapter uses as its row count, is one less.
                customItemBundle.putParcelable(groupItemCodes[i], item);
                positionBundle.putInt(groupItemCodes[i], i);
                ncDataList.add(new NCData());
            }
        }
    }

    /**
     * Enables whichever of the known action bar buttons exist in the inflated layout; the checks
     * let one method serve every layout.
     */
    private void enableActionBarButtons() {
        if (actionBarView.findViewWithTag("BtnRight") != null)
            actionBarView.findViewWithTag("BtnRight").setEnabled(true);
        if (actionBarView.findViewWithTag("ImgBtnRight") != null)
            actionBarView.findViewWithTag("ImgBtnRight").setEnabled(true);
        if (actionBarView.findViewById(IdRes.right) != null)
            actionBarView.findViewById(IdRes.right).setEnabled(true);
        if (actionBarView.findViewById(IdRes.right_two) != null)
            actionBarView.findViewById(IdRes.right_two).setEnabled(true);
        if (actionBarView.findViewById(IdRes.right_two) != null)
            actionBarView.findViewById(IdRes.right_two).setEnabled(true);
        if (actionBarView.findViewById(IdRes.right_three) != null) {
            actionBarView.findViewById(IdRes.right_three).setEnabled(true);
        }
    }

    /**
     * Wires the quote list to the pull header and the scroll tracking, then posts message 10 to
     * attach the adapter.
     */
    private void initListView() {
        quoteListView = (FinanceListExpanableListView) rootView.findViewById(IdRes.expanablelistview);
        quoteListView.setPullDownHeaderLayoutParams((RelativeLayout.LayoutParams) pullHeaderLayout.getLayoutParams());
        quoteListView.setColumnNameWidth(columnWidth);
        // The list reports pull gestures here; only the pull, refresh and cancel callbacks change
        // anything.
        quoteListView.init(activity, new FinanceListExpanableListView.PullDownListener() {

            // Past pullThreshold, or between 0 and the threshold, the header shows the text with
            // the spinner hidden. At 0 or less it is hidden with empty text.
            private void updateHeader(String textStr) {
                RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) pullHeaderLayout.getLayoutParams();
                if (param.bottomMargin > pullThreshold) {
                    pullHeaderLayout.setVisibility(View.VISIBLE);
                    ProgressBar progressBar = (ProgressBar) pullHeaderLayout.findViewById(IdRes.finance_list_maamger_header_progressbar);
                    progressBar.setVisibility(View.GONE);
                    TextView textView = (TextView) pullHeaderLayout.findViewById(IdRes.finance_list_maamger_header_text);
                    textView.setText(textStr);
                } else if (param.bottomMargin <= 0) {
                    pullHeaderLayout.setVisibility(View.GONE);
                    ProgressBar progressBar = (ProgressBar) pullHeaderLayout.findViewById(IdRes.finance_list_maamger_header_progressbar);
                    progressBar.setVisibility(View.GONE);
                    TextView textView = (TextView) pullHeaderLayout.findViewById(IdRes.finance_list_maamger_header_text);
                    textView.setText("");
                } else {
                    pullHeaderLayout.setVisibility(View.VISIBLE);
                    ProgressBar progressBar = (ProgressBar) pullHeaderLayout.findViewById(IdRes.finance_list_maamger_header_progressbar);
                    progressBar.setVisibility(View.GONE);
                    TextView textView = (TextView) pullHeaderLayout.findViewById(IdRes.finance_list_maamger_header_text);
                    textView.setText(textStr);
                }
            }

            @Override
            public void onPullDown(int deltaY, String message) {
                if (isRefreshing) return;
                RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) pullHeaderLayout.getLayoutParams();
                param.height = param.bottomMargin - deltaY;
                param.bottomMargin -= deltaY;
                updateHeader(message);
                if (param.bottomMargin > maxPullDistance) {
                    param.height = maxPullDistance;
                    param.bottomMargin = maxPullDistance;
                } else if (param.bottomMargin <= 0) {
                    param.height = 0;
                    param.bottomMargin = 0;
                }
            }

            @Override
            public void onRefresh(int height, String message) {
                // Holds the header at the given height, shows the spinner and schedules message 7
                // to close it after 3 s. No data is requested here.
                isRefreshing = true;
                RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) pullHeaderLayout.getLayoutParams();
                param.height = height;
                param.bottomMargin = height;
                ProgressBar progressBar = (ProgressBar) pullHeaderLayout.findViewById(IdRes.finance_list_maamger_header_progressbar);
                progressBar.setVisibility(View.VISIBLE);
                TextView textView = (TextView) pullHeaderLayout.findViewById(IdRes.finance_list_maamger_header_text);
                textView.setText(message);
                mainHandler.sendEmptyMessageDelayed(7, 3000L);
            }

            @Override
            public void onPullCancel() {
                // A cancelled pull collapses the header through message 8.
                mainHandler.sendEmptyMessage(8);
            }

            @Override
            public void onTouchDown(float downX, float downY) {
            }

            @Override
            public void onScrollHeight(int height) {
            }

            @Override
            public void onTouchUp() {
            }

            @Override
            public void onTouchMove(float screenX, float screenY) {
            }

            @Override
            public void onOverScroll(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, int bottomHeight, int topHeight) {
            }

            @Override
            public void onScrollEnd() {
            }
        });
        // The list stops growing the header at the same limit that onPullDown clamps to.
        quoteListView.setMaxPullDownDistance(maxPullDistance);
        quoteListView.setPullDownEnable(pullDownEnabled);
        quoteListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // When scrolling stops, the first visible row is stored. The first child's top
                // offset is stored on every state change. Message 14 and saved state use both.
                if (scrollState == SCROLL_STATE_IDLE) {
                    scrollPosition = quoteListView.getFirstVisiblePosition();
                }
                if (quoteListView != null) {
                    View v = quoteListView.getChildAt(0);
                    scrollTop = (v == null) ? 0 : v.getTop();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        quoteListView.setGroupIndicator(null);
        quoteListView.setCacheColorHint(0);
        quoteListView.setOnGroupExpandListener(null);
        // The adapter is attached through message 10 after the listeners are set up.
        mainHandler.sendEmptyMessage(10);
    }

    /**
     * Shows the page controls: BtnZoomDown goes back a page and BtnZoomUp goes forward. Each click
     * disables both, resets firstLoad and itemCodeOrder so the new page rebuilds them, moves
     * startIndex, drops pending mainHandler messages and reloads. updatePageButtons re-enables the
     * valid buttons.
     */
    private void showPageButtons() {
        actionBarView.findViewWithTag("ZoomBtnRight").setVisibility(View.VISIBLE);
        zoomDownButton = (DratetoButton) actionBarView.findViewWithTag("BtnZoomDown");
        zoomDownButton.getLayoutParams().width = (int) (ViewUtil.getScreenWidth(activity) / 10.0F);
        zoomDownButton.setText(StringIds.BtnPageUp);
        zoomDownButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                zoomDownButton.setEnabled(false);
                zoomUpButton.setEnabled(false);
                firstLoad = true;
                itemCodeOrder = null;
                startIndex--;
                mainHandler.removeCallbacksAndMessages(null);
                requestPageData();
            }
        });

        zoomUpButton = (DratetoButton) actionBarView.findViewWithTag("BtnZoomUp");
        zoomUpButton.getLayoutParams().width = (int) (ViewUtil.getScreenWidth(activity) / 10.0F);
        zoomUpButton.setText(StringIds.BtnPageDown);
        zoomUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                zoomDownButton.setEnabled(false);
                zoomUpButton.setEnabled(false);
                firstLoad = true;
                itemCodeOrder = null;
                startIndex++;
                mainHandler.removeCallbacksAndMessages(null);
                requestPageData();
            }
        });

        // Both start disabled; message 17 calls updatePageButtons right after this.
        zoomDownButton.setEnabled(false);
        zoomUpButton.setEnabled(false);
    }

    /**
     * Cycles the stored list mode 0 → 1 → 2 → 0, and any other stored value resets to 0. It then
     * relaunches FinanceListManager with the same config and Back false.
     */
    private void switchListMode() {
        PreferenceStore su = new PreferenceStore(activity);
        su.open();
        int mode = su.getInt("FinanceListMode", 0);

        if (mode == 0) {
            su.putInt("FinanceListMode", 1);
        } else if (mode == 1) {
            su.putInt("FinanceListMode", 2);
        } else {
            su.putInt("FinanceListMode", 0);
        }

        Bundle data = new Bundle();
        data.putString("FunctionType", "EventManager");
        data.putString("FunctionEvent", "FinanceListManager");
        if (config == null) {
            config = new Bundle();
        }
        config.putBoolean("Back", false);
        config.putBoolean("Custom", config.getBoolean("Custom", false));
        data.putBundle("Config", config);
        functionCallback.doFunctionEvent(data);
    }

    /**
     * With 3 pages, page 0 enables only next, page 2 only previous, and page 1 both. Page 0 is
     * checked first, so a single page would enable next; message 17 only calls this when total
     * exceeds len.
     */
    private void updatePageButtons() {
        if (startIndex == 0) {
            zoomDownButton.setEnabled(false);
            zoomUpButton.setEnabled(true);
        } else if (startIndex == totalPage - 1) {
            zoomDownButton.setEnabled(true);
            zoomUpButton.setEnabled(false);
        } else {
            zoomDownButton.setEnabled(true);
            zoomUpButton.setEnabled(true);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Scrolls the tab strip to the selected custom tab once the view exists.
        mainHandler.sendEmptyMessage(21);
    }

    /**
     * Request 101 outside custom mode sends the current rows to AddCustomList, or asks the user to
     * wait if none have loaded. Request 100 redraws. Any other code, including 101 in custom mode,
     * opens the stock picker and sends the picked items to AddCustomList.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (!config.getBoolean("Custom") && requestCode == 101) {
            if (itemList == null) {
                ToastUtil.show(activity, textProperties.getProperty("DATA_LOADING_PLEASE_WAIT"));
            } else {
                Bundle data2 = new Bundle();
                data2.putString("FunctionType", "EventManager");
                data2.putString("FunctionEvent", "AddCustomList");
                Bundle nli = new Bundle();
                nli.putParcelableArrayList("ItemSet", itemList);
                data2.putBundle("Config", nli);
                functionCallback.doFunctionEvent(data2);
            }
        } else if (requestCode == 100) {
            quoteAdapter.notifyDataSetChanged();
        } else {
            StockPickerHelper.pick(activity, new StockPickerHelper.StockPickListener() {
                @Override
                public void onPicked(ArrayList<STKItem> items) {
                    Bundle data2 = new Bundle();
                    data2.putString("FunctionType", "EventManager");
                    data2.putString("FunctionEvent", "AddCustomList");
                    Bundle nli = new Bundle();
                    nli.putParcelableArrayList("ItemSet", items);
                    data2.putBundle("Config", nli);
                    functionCallback.doFunctionEvent(data2);
                }

                @Override
                public void onFinish() {
                    functionCallback.dismissProgress();
                }

                @Override
                public void onStart() {
                    functionCallback.showProgress();
                }
            });
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        textProperties = PropertyLoader.getMessageProperties(activity);
        configProperties = PropertyLoader.getConfigProperties(activity);
        // A missing tabIndex reads as 0, and so does a negative one.
        if (config != null && config.getInt("tabIndex") >= 0) {
            tabIndex = config.getInt("tabIndex");
        } else {
            tabIndex = 0;
        }
        // A fresh start creates empty bundles and reads the page size from ListCount. A restart
        // restores rows, scroll and paging from the keys that onSaveInstanceState writes.
        if (savedInstanceState == null) {
            tabPositionBundle = new Bundle();
            positionBundle = new Bundle();
            customItemBundle = new Bundle();

            // Alert playback exists only in custom mode.
            if (config.getBoolean("Custom", false)) {
                alertItems = new ArrayList<>();
                alertManager = new AlertSoundManager(activity);
            }
            isScrollTo = false;
            scrollPosition = 0;
            scrollTop = 0;
            pullDownEnabled = false;
            total = 0;
            itemCount = 0;
            totalPage = 0;

            String pageLength;
            // Falls back to the raw entry if getProperty throws. Integer.parseInt then needs a
            // numeric page size.
            try {
                pageLength = configProperties.getProperty("ListCount");
            } catch (Exception e) {
                pageLength = (String) configProperties.get("ListCount");
            }

            len = Integer.parseInt(pageLength);
            startIndex = 0;
            isUSQuote = config.getBoolean("isUSQuote");

            ncDataList = new ArrayList<>();
        } else {
            if (config.getBoolean("Custom", false) && alertManager == null) {
                alertManager = new AlertSoundManager(activity);
            }
            alertItems = savedInstanceState.getParcelableArrayList("SoundData");
            tabPositionBundle = savedInstanceState.getBundle("PositionTW");
            positionBundle = savedInstanceState.getBundle("Position");
            customItemBundle = savedInstanceState.getBundle("mCustomItemData");
            isScrollTo = savedInstanceState.getBoolean("isScrollTo");
            scrollPosition = savedInstanceState.getInt("scrollYPos");
            scrollTop = savedInstanceState.getInt("scrollYTop");
            pullDownEnabled = savedInstanceState.getBoolean("enablePullDown");

            total = savedInstanceState.getInt("total");
            itemCount = savedInstanceState.getInt("count");
            len = savedInstanceState.getInt("len");
            startIndex = savedInstanceState.getInt("startIndex");
            totalPage = savedInstanceState.getInt("totalPage");
            isUSQuote = savedInstanceState.getBoolean("isUSQuote");

            if (savedInstanceState.containsKey("NcData")) {
                lastNcData = (NCData) savedInstanceState.getParcelable("NcData");
            }
            ncDataList = savedInstanceState.getParcelableArrayList("ncDatas");
        }
        isRefreshing = false;
        // On a 1920 px tall screen the pull can reach 128 px, and the text appears past 80 px.
        maxPullDistance = (int) (ViewUtil.getScreenHeight(activity) / 15.0F);
        pullThreshold = (int) (ViewUtil.getScreenHeight(activity) / 24.0F);
        useEncodedCode = true;
        PreferenceStore su = new PreferenceStore(activity);
        su.open();
        // Controls whether the horn and state icons are visible on each row.
        showDescriptionTag = su.getBoolean("StockDescriptionTagSetting", false);

        normalTextColor = ColorUtil.getColor(ThemeColors.TEXT_NORMAL);
    }

    /**
     * Reads the mode, inflates the layout and builds tabs, action bar, back button and list.
     * Custom mode loads the group, and the other modes load saved name lists and the market code.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        pendingListener = true;
        super.onCreateView(inflater, container, savedInstanceState);
        functionCallback.resetActionBar();
        functionCallback.setBottomMenuEnabled(true);
        isGlobal0502 = false;
        is0504 = false;
        isLongButtonTab = false;
        useEncodedCode = true;

        // International mode takes the code and name at tabIndex from the comma lists and stores
        // them as MarketType and FunctionName. Code 0502, 0504 or 0501 selects one of the special
        // tabs and sets internationalGroupCode.
        if (config.getBoolean("Internation", false)) {
            internationalCodes = configProperties.getProperty("INTERNATIONAL_Code").split(",");
            internationalNames = configProperties.getProperty("INTERNATIONAL_Name").split(",");
            config.putString("MarketType", internationalCodes[tabIndex]);
            config.putString("FunctionName", internationalNames[tabIndex]);

            if (internationalCodes[tabIndex].equals("0502")) {
                isGlobal0502 = true;
                internationalGroupCode = "0502";
            } else {
                isGlobal0502 = false;
            }

            if (internationalCodes[tabIndex].equals("0504")) {
                is0504 = true;
                internationalGroupCode = "0504";
            } else {
                is0504 = false;
            }

            if (internationalCodes[tabIndex].equals("0501")) {
                isLongButtonTab = true;
                internationalGroupCode = "0501";
            }
        }

        // Each row is split into two halves of this width, so every later size depends on it.
        columnWidth = (int) (ViewUtil.getScreenWidth(activity) / 2.0F);

        rootView = inflater.inflate(LayoutIds.fragment_finance_list_manager_big_quote_v3, container, false);
        initPullHeader();

        rootView.findViewById(IdRes.finance_list_manager_main_layout).getLayoutParams().width = (int) ViewUtil.getScreenWidth(activity);
        rootView.setBackgroundColor(ColorUtil.getColor(ThemeColors.BACKGROUND));
        // Loads the group before reading group names and ids, which initTabs and initActionBar
        // need, then starts alert playback.
        if (config.getBoolean("Custom", false)) {
            StatusStore.data.putBoolean("IS_CUSTOM", true);
            loadGroup();
            groupNameBundle = CustomListDb.getGroupNameBundle(activity, EnumSet.CustomListType.ALL);
            ArrayList groupIdList = CustomListDb.getGroupIds(activity, EnumSet.CustomListType.ALL);
            groupIds = (String[]) groupIdList.toArray(new String[groupIdList.size()]);

            if (alertManager != null) {
                alertManager.start();
            }
        } else {
            functionCallback.showProgress();

            // Each special tab loads its own saved customer and show lists; a missing list leaves
            // the arrays as they were.
            if (isGlobal0502) {
                customOriginalNames = PreferenceUtil.load(activity, "CUSTOMERINTERNATIONLIST");
                customShowNames = PreferenceUtil.load(activity, "SHOWINTERNATIONLIST");
                if (customOriginalNames != null) {
                    originalNames = customOriginalNames.split(",");
                }
                if (customShowNames != null) {
                    showNames = customShowNames.split(",");
                }
            } else if (isLongButtonTab) {
                customOriginalNames = PreferenceUtil.load(activity, "CUSTOMERINTERNATIONLIST0501");
                customShowNames = PreferenceUtil.load(activity, "SHOWINTERNATIONLIST0501");
                if (customOriginalNames != null) {
                    originalNames = customOriginalNames.split(",");
                }
                if (customShowNames != null) {
                    showNames = customShowNames.split(",");
                }
            } else if (is0504) {
                customOriginalNames = PreferenceUtil.load(activity, "CUSTOMERINTERNATIONLIST0504");
                customShowNames = PreferenceUtil.load(activity, "SHOWINTERNATIONLIST0504");
                if (customOriginalNames != null) {
                    originalNames = customOriginalNames.split(",");
                }
                if (customShowNames != null) {
                    showNames = customShowNames.split(",");
                }
            }

            if (itemList == null) {
                itemList = new ArrayList<>();
            }
            if (itemList.size() > 0) {
                itemList.clear();
            }
            // Falls back to the untyped value if getString throws.
            if (config.containsKey("MarketType"))
                try {
                    marketType = config.getString("MarketType");
                } catch (Exception e) {
                    marketType = (String) config.get("MarketType");
                }

            if (config.containsKey("isOverSea"))
                isOverSeaMarket = config.getBoolean("isOverSea");

            // A missing setting gives false; otherwise only the text "true", in any letter case,
            // enables it.
            String mCrossExchangeDefaultSwitch;
            try {
                mCrossExchangeDefaultSwitch = (String) configProperties.get("CROSS_EXCHANGE_DEFAULT_SWITCH");
            } catch (Exception e) {
                mCrossExchangeDefaultSwitch = configProperties.getProperty("CROSS_EXCHANGE_DEFAULT_SWITCH", "false");
            }
            if (mCrossExchangeDefaultSwitch == null) {
                crossExchangeEnabled = false;
            } else {
                crossExchangeEnabled = Boolean.parseBoolean(mCrossExchangeDefaultSwitch);
            }

            functionCallback.showProgress();
        }

        final String isFlashp = PreferenceUtil.load(activity, "FlashingItemNameSetting");
        try {
            // parseBoolean gives false for a missing setting, so flashing is on only when it was
            // saved as "true".
            flashingEnabled = Boolean.parseBoolean(isFlashp);
        } catch (Exception e) {
            flashingEnabled = false;
        }

        // The order matters: tabs need the mode data read above, the action bar needs rootView,
        // the back button needs actionBarView, and the list needs pullHeaderLayout from
        // initPullHeader.
        initTabs();
        initActionBar(inflater, container);
        initBackButton();
        initListView();

        // The group picker list and its dialog are built once and kept for later views.
        if (config.getBoolean("Custom", false) && customListView == null) {
            customListView = new ExpandableListView(activity);
            customAdapter = new CustomGroupAdapter();
            customListView.setGroupIndicator(null);
            customListView.setOnGroupClickListener(groupClickListener);
            customListView.setCacheColorHint(0);
            customListView.setOnGroupExpandListener(null);
            customListView.setOnChildClickListener(childClickListener);
            customListView.setChildDivider(new ColorDrawable(Color.LTGRAY));
            customListView.setAdapter(customAdapter);
            customListView.setBackgroundColor(Color.WHITE);

            if (groupDialog == null) {
                ActionDialog.Builder adb = new ActionDialog.Builder(activity);
                adb.setContentView(customListView);
                adb.setNegativeButton(textProperties.getProperty("BACK", ""), null);
                groupDialog = (ActionDialog) adb.create();
            }
        }
        // Tracking starts only for app id MTK in custom mode with tracking enabled.
        if (GlobalConfig.appId.equalsIgnoreCase("MTK") && config.getBoolean("Custom") && GlobalConfig.trackerEnabled) {
            AnalyticsTracker.getInstance().start(activity);
        }

        // Restores the scroll position from saved state once the list exists.
        mainHandler.sendEmptyMessage(14);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        int i = 0;
        functionCallback.setRefreshEnabled(false);
        keepAlive = false;
        if (config.getBoolean("Custom")) {
            GlobalConfig.alertOn = false;
            if (alertManager != null) {
                alertManager.stop();
                alertManager.setItems(null);
            }
            if (alertItems != null) {
                alertItems.clear();
            }
        }
        StatusStore.data.putBoolean("IS_CUSTOM", false);
        unsubscribeTelegrams();
        NetworkManager.getInstance().removePushListener(pushCallback);
        ncHandler.removeCallbacksAndMessages(null);
        delayedQuoteHandler.removeCallbacksAndMessages(null);
        if (selectedBundle != null) {
            selectedBundle.clear();
        }
        alertHandler.removeCallbacksAndMessages(null);
        mainHandler.removeCallbacksAndMessages(null);
        pushHandler.removeCallbacksAndMessages(null);
        quoteHandler.removeCallbacksAndMessages(null);
        ncHandler.removeCallbacksAndMessages(null);
        detailClickable = true;
        firstLoad = true;
        if (alertStatusArray != null) {
            for (; i < alertStatusArray.length; i++) {
                alertStatusArray[i][2] = "NO";
            }
        }
        editEnabled = true;
        functionCallback.dismissProgress();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Same reset as in onDestroyView, so the next query re-registers alert items.
        if (alertStatusArray != null) {
            for (int i = 0; i < alertStatusArray.length; i++) {
                alertStatusArray[i][2] = "NO";
            }
        }
    }

    /**
     * Reacts to a tab tap. Custom mode switches groups in place, while hot and international modes
     * relaunch FinanceListManager with a new config. It returns true in every case.
     */
    public boolean selectTab(int index) {
        if (selectedBundle != null) {
            selectedBundle.clear();
        }

        if (config.getBoolean("Custom", false)) {
            pushEnabled = false;
            groupId = groupIds[index];

            PreferenceUtil.save(activity, "GID_" + GlobalConfig.appId + "_" + GlobalConfig.accountId, groupId);
            TextView title = (TextView) actionBarView.findViewById(IdRes.text);
            title.setText(groupNameBundle.getString(groupId));

            PreferenceStore su = new PreferenceStore(activity);
            su.open();

            // The saved strip offset is name length × (index − 1) × 14 dp. A 4-character name at
            // tab 3 with 14 dp = 42 px gives 4 × 2 × 42 = 336 px, and tab 0 scrolls to 0.
            if (index == 0)
                su.putInt(SettingKeys.CUSTOM_TAB_SCROLL, 0);
            else
                su.putInt(SettingKeys.CUSTOM_TAB_SCROLL, (int) (groupNameBundle.getString(groupId).length() * (index - 1) * ViewUtil.dpToPx(activity, 14)));
            groupItemCodes = GroupUtil.getGroupBundle(activity).getStringArray(groupId);

            itemCodeOrder = groupItemCodes;
            pullDownEnabled = false;
            quoteListView.setPullDownEnable(pullDownEnabled);

            loadGroup();
            requestPage(true);
            if (groupDialog != null && groupDialog.isShowing()) {
                groupDialog.dismiss();
            }
        } else if (config.getBoolean("Hot", false)) {
            // Hot tabs relaunch with MarketType "HT" + hotTab + the tab's sub code and the tab's
            // label as the name.
            hotTab = config.getString("HotTab");
            Bundle dataZone = new Bundle();
            dataZone.putString("FunctionType", "EventManager");

            hotCodes = configProperties.getProperty("HOT_SUB_Code").split(",");
            hotNames = configProperties.getProperty("HOT_SUB_Name").split(",");
            Bundle dataZoneConfig = new Bundle();
            dataZoneConfig.putString("MarketType", "HT" + hotTab + hotCodes[index]);
            dataZoneConfig.putString("FunctionName", hotNames[index]);
            dataZoneConfig.putString("HotTab", hotTab);
            dataZoneConfig.putBoolean("Hot", true);
            dataZone.putString("FunctionEvent", "FinanceListManager");
            dataZone.putBundle("Config", dataZoneConfig);
            dataZoneConfig.putBoolean("Back", false);
            functionCallback.doFunctionEvent(dataZone);
        } else {
            // International tabs highlight the tapped label and underline, save the index, show
            // progress and relaunch with that tab's code.
            tabIndex = index;

            PreferenceStore su = new PreferenceStore(activity);
            su.open();
            su.putInt("INTERNATION_TAB_INDEX", tabIndex);

            for (int i = 0; i < internationalNames.length; i++) {
                if (i == index) {
                    TextView text1 = (TextView) rootView.findViewWithTag("tabindex1" + i);
                    text1.setTextColor(selectedTextColor);
                    View text2 = rootView.findViewWithTag("tabindex2" + i);
                    text2.setVisibility(View.VISIBLE);
                } else {
                    TextView text1 = (TextView) rootView.findViewWithTag("tabindex1" + i);
                    text1.setTextColor(normalTextColor);
                    View text2 = rootView.findViewWithTag("tabindex2" + i);
                    text2.setVisibility(View.INVISIBLE);
                }
            }

            functionCallback.showProgress();
            Bundle itemGroup = new Bundle();
            itemGroup.putString("FunctionType", "EventManager");
            Bundle dataZoneConfig = new Bundle();

            dataZoneConfig.putString("MarketType", internationalCodes[index]);
            dataZoneConfig.putString("FunctionName", internationalNames[index]);
            dataZoneConfig.putBoolean("Internation", true);
            dataZoneConfig.putInt("tabIndex", tabIndex);
            // The 0502 tab is also flagged Global in the new config.
            if (internationalCodes[index].equals("0502")) {
                dataZoneConfig.putBoolean("Global", true);
            }
            itemGroup.putString("FunctionEvent", "FinanceListManager");
            dataZoneConfig.putBoolean("Back", false);
            itemGroup.putBundle("Config", dataZoneConfig);
            functionCallback.doFunctionEvent(itemGroup);
        }
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops diagram results from drawing while paused; message 0 is removed explicitly, then
        // all of ncHandler's messages.
        if (ncHandler.hasMessages(0)) {
            ncHandler.removeMessages(0);
        }
        ncHandler.removeCallbacksAndMessages(null);

        if (selectedBundle != null) {
            selectedBundle.clear();
        }
        // Tracking is set inactive unless keepAlive is set.
        if (!keepAlive) {
            AnalyticsTracker.getInstance().setActive(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsTracker.getInstance().setActive(true);

        if (config.getBoolean("Custom", false)) {
            requestPageData();
        } else if (marketType != null) {
            if (isOverSeaMarket && NetworkManager.getInstance().isConnected("E")) {
                requestPageData();
            } else if (NetworkManager.getInstance().isConnected(PublishTelegram.getInstance().getServerType(marketType, true))) {
                requestPageData();
            }
        }

        // The trade overlay is shown only in custom mode with an active trade session.
        if (TradeManager.TradeSession.isEnabled() && config.getBoolean("Custom", false)) {
            showOverlay();
        }

        // Anchors are the left bar button and the tab strip.
        anchorViews = new ArrayList<>();
        anchorViews.add(0, actionBarView.findViewById(IdRes.left));
        anchorViews.add(1, rootView.findViewById(IdRes.finance_list_manager_header_group));
        trackScreen("FinanceListManagerBigQuoteV3");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBundle("PositionTW", tabPositionBundle);
        outState.putBundle("mCustomItemData", customItemBundle);
        outState.putBundle("Position", positionBundle);

        outState.putSerializable("SoundData", alertItems);

        outState.putBoolean("isScrollTo", isScrollTo);
        outState.putInt("scrollYPos", scrollPosition);
        outState.putInt("scrollYTop", scrollTop);
        outState.putBoolean("enablePullDown", pullDownEnabled);
        outState.putInt("titleTapCount", titleTapCount);
        outState.putInt("total", total);
        outState.putInt("count", itemCount);
        outState.putInt("len", len);
        outState.putInt("startIndex", startIndex);
        outState.putInt("totalPage", totalPage);
        outState.putBoolean("isUSQuote", isUSQuote);
        if (lastNcData != null) {
            outState.putParcelable("NcData", lastNcData);
        }
        outState.putParcelableArrayList("ncDatas", ncDataList);
    }

    @Override
    protected void initOverlayView() {
        overlayView.setImageResource(DrawableRes.tendy_info);
        overlayView.setAlpha(120);
        overlayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String gids = joinGroupCodes();
                TradeManager.TradeInfoDialog.show(activity, 0, gids);
            }
        });
        overlayParams.gravity = Gravity.RIGHT | Gravity.TOP;
        overlayParams.y = 960;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                unsubscribeTelegrams();
                mainHandler.removeCallbacksAndMessages(null);
                pushHandler.removeCallbacksAndMessages(null);
                quoteHandler.removeCallbacksAndMessages(null);
                ncHandler.removeCallbacksAndMessages(null);
                delayedQuoteHandler.removeCallbacksAndMessages(null);
                handleBack();
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onConnectionChanged(ConnectionEvent event) {
        if (event.status == 0) {
            requestPageData();
        } else {
            functionCallback.dismissProgress();
        }
    }

    @Override
    public boolean isOverlayEnabled() {
        return true;
    }

    /**
     * Handles the server's answer to removing one item from a custom group. On success it clears
     * the item's alert and push mark and posts message 102 so alertHandler stores the new group
     * and reloads. A timeout shows a notice.
     */
    public class DeleteItemCallback implements TelegramCallback {
        private String groupData;
        private String gsn;
        private STKItem item;

        public DeleteItemCallback(String groupData, String gsn, STKItem item) {
            this.groupData = groupData;
            this.gsn = gsn;
            this.item = item;
        }

        @Override
        public void onResponse(TelegramResponse response) {
            // Both codes must be 0; any other answer is ignored here and leaves progress to other
            // code paths.
            if (response.errorCode == 0 && response.statusCode == 0) {
                if (config.getBoolean("Custom")) {
                    // Finds the stored item through the deleted item's row index and clears its
                    // alert flag.
                    STKItem stored = (STKItem) customItemBundle.getParcelable(groupItemCodes[positionBundle.getInt(item.code)]);
                    stored.alertTriggered = false;
                    if (alertManager != null) {
                        alertManager.updateItem(positionBundle.getInt(item.code), stored);
                    }
                }
                if (selectedBundle != null) {
                    selectedBundle.remove(((STKItem) customItemBundle.getParcelable(groupItemCodes[positionBundle.getInt(item.code)])).code);
                }

                // Packs the name, the new group data and the group id in the order alertHandler
                // reads them: strings[1] is the group data.
                String[] temp = new String[]{item.name, groupData, groupId};

                Message msg = new Message();
                msg.what = 102;
                msg.obj = temp;

                Bundle data = new Bundle();
                data.putString("GSN", gsn);
                msg.setData(data);

                alertHandler.sendMessage(msg);
            }
        }

        @Override
        public void onTimeout() {
            functionCallback.dismissProgress();
            DialogHelper.createMessage(activity, textProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"), null).show();
        }
    }

    /**
     * Opens the item menu for one row unless ENABLE_LONGCLICK_SUBMENU is "N". Deleting from the
     * group builds the new code list and sends it to the server; every other menu action goes to
     * FunctionUtil. An add listener keeps the tab counts current.
     */
    class ItemLongClickListener implements View.OnLongClickListener {
        private String groupKey = "";
        STKItem stockItem;
        ImageView hornView;
        private int position;

        public ItemLongClickListener(STKItem stk, ImageView hornView, int position) {
            this.stockItem = stk;
            this.hornView = hornView;
            this.position = position;
        }

        @Override
        public boolean onLongClick(View v) {
            if (configProperties.getProperty("ENABLE_LONGCLICK_SUBMENU", "").equals("N")) return true;
            ActivityNavigator.showItemMenu(activity, stockItem, functionCallback, config);

            ActivityNavigator.setOnMenuActionListener(new MenuActionListener() {
                @Override
                public void onAction(String menuTag, int index) {
                    // Rebuilds the code list without this item: groups [A, B, C] with B deleted
                    // give "A,C,".
                    if (menuTag.equals("CUSTOM_DELETE")) {
                        String[] groups = GroupUtil.getGroupCodes(activity, groupId);
                        StringBuilder newGroups = new StringBuilder("");

                        for (String g : groups) {
                            if (!g.equals(stockItem.code)) {
                                newGroups.append(g);
                                newGroups.append(",");
                            }
                        }

                        String groupData = GroupUtil.buildGroupString(activity, groupId, newGroups.toString());
                        functionCallback.showProgress();
                        groupKey = FunctionUtil.buildSerialKey(NetworkManager.getInstance().serverInfo);
                        StringBuilder itemNames = new StringBuilder();
                        // Stored group names are joined with "@", one entry per name, and an empty
                        // string is used when no names are stored.
                        if (GroupUtil.hasGroupNames(activity)) {
                            groupNameArray = GroupUtil.getGroupStore(activity).getNames(false).split("@");
                            for (String nt : groupNameArray) {
                                itemNames.append(nt);
                                itemNames.append("@");
                            }
                        } else {
                            itemNames.append("");
                        }

                        // The edit-name flag is the resource setting, unless the group name is
                        // locked.
                        groupName = FunctionUtil.buildGroupData(activity.getResources().getBoolean(ConfigResourceIds.IsOpenEditGroupName) & !GlobalConfig.lockGroupName, groupData, itemNames.toString());
                        // When the trade dialog converts the name, the converted text is sent and
                        // also stored as the group data.
                        String editName = TradeManager.TradeInfoDialog.convert(groupName);
                        if (editName != null) {
                            groupName = editName;
                            groupData = editName;
                        }
                        PublishTelegram p = PublishTelegram.getInstance();
                        // Sends the update to server type "S" with the delete details of this
                        // code; DeleteItemCallback finishes the change.
                        p.send("S", RequestBuilder.getInstance().updateCustomGroup(activity, GlobalConfig.appId, groupKey, groupName, GroupUtil.getDeleteInfo(activity, groupId, stockItem.code)),
                                new DeleteItemCallback(groupData, groupKey, stockItem));
                    } else {
                        // Other actions get the row position, the codes, the stored items and the
                        // horn view.
                        FunctionUtil.handleMenuAction(activity, groupId, menuTag, position, config, groupItemCodes, customItemBundle, itemList, functionCallback, stockItem, hornView);
                    }
                }
            });
            // Updates the tab label found by tag "Custom"+index with the new count and limit.
            ListOptions.setOnAddCustomListener(new AddCustomListener() {
                @Override
                public void onAdded(String actionType, int groupIndex, STKItem mstockItem, String count, String limitValue) {
                    if (config.getBoolean("Custom", false)) {
                        TextView mText = (TextView) tabLayout.findViewWithTag("Custom" + groupIndex);
                        mText.setText(groupNameBundle.getString(groupIds[groupIndex]) + "(" + count + "/" + limitValue + ")");
                    }
                }
            });

            return true;
        }
    }

    /**
     * Feeds the group picker dialog: one header row with fixed text and, below it, one row per
     * custom group name.
     */
    private class CustomGroupAdapter extends BaseExpandableListAdapter {

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return groupNameBundle.getString(groupIds[childPosition]);
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = activity.getLayoutInflater().inflate(LayoutIds.list_finance_list_manager_group, parent, false);
                ((TextView) convertView.findViewWithTag("Text")).setTextColor(Color.BLACK);
                ((TextView) convertView.findViewWithTag("Text")).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
                convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) ViewUtil.dpToPx(activity, 48)));
            }
            ((TextView) convertView.findViewWithTag("Text")).setText((String) getChild(groupPosition, childPosition));

            return convertView;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = activity.getLayoutInflater().inflate(LayoutIds.list_finance_list_manager_group, parent, false);
                ((TextView) convertView.findViewWithTag("Text")).setBackgroundResource(android.R.drawable.title_bar);
                ((TextView) convertView.findViewWithTag("Text")).setTextColor(Color.WHITE);
                ((TextView) convertView.findViewWithTag("Text")).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
                convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) ViewUtil.dpToPx(activity, 48)));
            }
            ((TextView) convertView.findViewWithTag("Text")).setText("自選群組選單");

            return convertView;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return 0;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Fixed at five children, one per group id, so groupIds must hold at least five
            // entries.
            return 5;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return null;
        }

        @Override
        public int getGroupCount() {
            return 1;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return 0;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }

    /**
     * Quote rows are groups and their alert messages are children. In custom mode the rows come
     * from customItemBundle in groupItemCodes order, otherwise from items. Children come from the
     * PUSH_DATA bundle stored under the row's code.
     */
    private class QuoteListAdapter extends BaseExpandableListAdapter {

        private ArrayList<STKItem> items;
        private ArrayList<NCData> ncDatas;

        private NCData getNCData(int groupPosition) {
            // Returns the row's diagram record, or null before any record list is set.
            if (ncDatas != null && !ncDatas.isEmpty()) {
                return ncDatas.get(groupPosition);
            }
            return null;
        }

        /**
         * detailClickable blocks a second detail screen from a double tap. It is set back only by
         * onDestroyView, or here when the row carries an error message.
         */
        private void openDetail(int groupPosition) {
            if (detailClickable) {
                detailClickable = false;

                if (((STKItem) quoteAdapter.getGroup(groupPosition)).errorMessage != null) {
                    detailClickable = true;
                    return;
                }

                Bundle dataZone = new Bundle();
                dataZone.putString("FunctionType", "EventManager");
                dataZone.putString("FunctionEvent", "StockDetail");
                Bundle dataZoneConfig = new Bundle();
                // Custom mode sends the detail screen every stored item in group order, so the
                // detail can page through the whole group.
                if (config.getBoolean("Custom", false)) {
                    ArrayList<STKItem> dataZoneItems = new ArrayList<>();
                    for (String code : groupItemCodes) {
                        dataZoneItems.add((STKItem) customItemBundle.getParcelable(code));
                    }
                    dataZoneConfig.putParcelableArrayList("ItemSet", dataZoneItems);
                    dataZoneConfig.putBoolean("Custom", true);
                } else {
                    dataZoneConfig.putParcelableArrayList("ItemSet", itemList);
                }
                dataZoneConfig.putInt("ItemPosition", groupPosition);
                dataZone.putBundle("Config", dataZoneConfig);
                functionCallback.doFunctionEvent(dataZone);
            }
        }

        /**
         * Uses the row's horn image when the position lies in the visible window, otherwise a
         * throwaway ImageView, and opens the same menu as a long click.
         */
        private void showItemMenu(QuoteViewHolder holder, int groupPosition) {
            ImageView view;
            if (groupPosition >= quoteListView.getFirstVisiblePosition() && groupPosition < (quoteListView.getFirstVisiblePosition() + quoteListView.getChildCount())) {
                view = holder.hornImage;
            } else {
                view = new ImageView(activity);
            }

            new ItemLongClickListener((STKItem) quoteAdapter.getGroup(groupPosition), view, groupPosition).onLongClick(view);
        }

        public void setItems(ArrayList<STKItem> dataSet) {
            this.items = dataSet;
        }

        public void setNCDatas(ArrayList<NCData> ncDatas) {
            this.ncDatas = ncDatas;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // The alert entries are Bundles stored in StatusStore under PUSH_DATA, keyed by the
            // row's code.
            return StatusStore.data.getBundle("PUSH_DATA").getParcelableArrayList(groupItemCodes[groupPosition]).get(childPosition);
        }

        @Override
        public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            // Builds the cells once per recycled view and rebinds the text on every call.
            Bundle item = (Bundle) getChild(groupPosition, childPosition);

            AlertViewHolder holder;
            if (convertView == null) {
                convertView = activity.getLayoutInflater().inflate(LayoutIds.list_item_alert_v2, parent, false);
                convertView.setBackgroundResource(android.R.drawable.list_selector_background);
                holder = new AlertViewHolder();

                holder.nameText = (DratetoTextView) convertView.findViewById(IdRes.text_alert_name);
                holder.nameText.setGravity(Gravity.CENTER);
                holder.nameText.setTextSize(ViewUtil.dpToPx(activity, getResources().getInteger(DimenRes.list_font_size)));
                holder.nameText.setTextColor(ColorUtil.getColor(ThemeColors.ALERT_TEXT));
                RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) holder.nameText.getLayoutParams();
                // The name cell is 1.25 columns wide minus the delete icon, and the status and
                // date cells are 2.75 columns wide.
                param.width = (int) (columnWidth * 1.25 - ViewUtil.dpToPx(activity, getResources().getInteger(DimenRes.list_Alert_Pic_size)));
                param.height = (int) ViewUtil.dpToPx(activity, getResources().getInteger(DimenRes.list_data_height));
                holder.nameText.setLayoutParams(param);

                RelativeLayout.LayoutParams param1 = (RelativeLayout.LayoutParams) ((ImageView) convertView.findViewById(IdRes.ic_alert_delete)).getLayoutParams();
                param1.width = (int) ViewUtil.dpToPx(activity, getResources().getInteger(DimenRes.list_Alert_Pic_size));
                param1.height = (int) ViewUtil.dpToPx(activity, getResources().getInteger(DimenRes.list_Alert_Pic_size));
                ((ImageView) convertView.findViewById(IdRes.ic_alert_delete)).setLayoutParams(param1);

                holder.statusText = (DratetoTextView) convertView.findViewById(IdRes.text_alert_status);
                holder.statusText.setGravity(Gravity.LEFT);
                holder.statusText.setTextSize(ViewUtil.dpToPx(activity, getResources().getInteger(DimenRes.list_font_size)));
                holder.statusText.setTextColor(ColorUtil.getColor(ThemeColors.ALERT_TEXT));
                LinearLayout.LayoutParams param2 = (LinearLayout.LayoutParams) holder.statusText.getLayoutParams();
                param2.width = (int) (columnWidth * 2.75);
                param2.height = (int) ViewUtil.dpToPx(activity, getResources().getInteger(DimenRes.list_data_height));
                holder.statusText.setLayoutParams(param2);

                holder.dateText = (DratetoTextView) convertView.findViewById(IdRes.text_alert_date);
                holder.dateText.setGravity(Gravity.LEFT);
                holder.dateText.setTextSize(ViewUtil.dpToPx(activity, getResources().getInteger(DimenRes.list_font_size)));
                holder.dateText.setTextColor(ColorUtil.getColor(ThemeColors.ALERT_TEXT));
                LinearLayout.LayoutParams param3 = (LinearLayout.LayoutParams) holder.statusText.getLayoutParams();
                param3.width = (int) (columnWidth * 2.75);
                param3.height = (int) ViewUtil.dpToPx(activity, getResources().getInteger(DimenRes.list_data_height));
                holder.dateText.setLayoutParams(param3);
                convertView.setLayoutParams(new AbsListView.LayoutParams((int) ViewUtil.getScreenWidth(activity), (int) ViewUtil.dpToPx(activity, getResources().getInteger(DimenRes.list_data_height))));
                convertView.setTag(holder);
            } else {
                holder = (AlertViewHolder) convertView.getTag();
            }

            // Tags carry group_child, such as "2_0", for this binding.
            holder.nameText.setTag(groupPosition + "_" + childPosition);
            holder.statusText.setTag(groupPosition + "_" + childPosition);
            holder.nameText.setText("");
            holder.nameText.invalidate();
            holder.statusText.setText("");
            holder.statusText.invalidate();

            holder.nameText.setText(FunctionUtil.getAlertTypeName(activity, item.getString("TYPE")));
            holder.nameText.invalidate();

            convertView.findViewById(IdRes.alert_name_layout).setBackgroundResource(android.R.drawable.list_selector_background);
            // Tapping the name area deletes the entry through message 5.
            convertView.findViewById(IdRes.alert_name_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Message msg = new Message();
                    msg.what = 5;
                    msg.arg1 = groupPosition;
                    msg.arg2 = childPosition;
                    mainHandler.sendMessage(msg);
                }
            });
            convertView.findViewById(IdRes.text_alert).setBackgroundResource(android.R.drawable.list_selector_background);

            holder.statusText.setText(String.format("%s", item.getString("MESSAGE")));
            // Shows MONTH/DAY HOUR:MINUTE:SECOND from the entry's fields.
            holder.dateText.setText(String.format("%s/%s %s:%s:%s", item.getString("MONTH"), item.getString("DAY"), item.getString("HOUR"), item.getString("MINUTE"), item.getString("SECOND")));

            // Tapping the text opens the message detail through message 13, which also removes the
            // entry.
            convertView.findViewById(IdRes.text_alert).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Message msg = new Message();
                    msg.what = 13;
                    msg.arg1 = groupPosition;
                    msg.arg2 = childPosition;
                    mainHandler.sendMessage(msg);
                }
            });
            holder.statusText.invalidate();

            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            int count = 0;
            // Only custom rows have alert children; other modes report none.
            if (config.getBoolean("Custom", false)) {
                Bundle pushData = StatusStore.data.getBundle("PUSH_DATA");
                if (pushData != null) {
                    ArrayList list = pushData.getParcelableArrayList(groupItemCodes[groupPosition]);
                    if (list != null) {
                        count = list.size();
                    }
                }
            }
            return count;
        }

        @Override
        public Object getGroup(int groupPosition) {
            // Custom rows are looked up by code in group order, other rows by index in items.
            if (config.getBoolean("Custom", false)) {
                return customItemBundle == null ? new Bundle() : customItemBundle.getParcelable(groupItemCodes[groupPosition]);
            }
            return items == null ? new STKItem() : items.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            if (config.getBoolean("Custom", false)) {
                // In custom mode the row count is the number of distinct codes in the bundle.
                return customItemBundle != null ? customItemBundle.size() : 0;
            }
            return items != null ? items.size() : 0;
        }

        @Override
        public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            STKItem item = (STKItem) getGroup(groupPosition);

            QuoteViewHolder holder;
            if (convertView == null) {
                convertView = activity.getLayoutInflater().inflate(LayoutIds.list_item_big_quote_v3, parent, false);
                // Sizes run from columnWidth: the left half holds name and prices, the right half
                // the diagram, both 80 dp tall.
                holder = new QuoteViewHolder();

                View leftLayout = convertView.findViewById(IdRes.left_name);
                leftLayout.getLayoutParams().width = columnWidth;
                leftLayout.getLayoutParams().height = (int) ViewUtil.dpToPx(activity, 80);

                holder.beforeMatchLayout = (LinearLayout) convertView.findViewById(IdRes.view_before_match);
                holder.kBar = (KBar) convertView.findViewById(IdRes.view_kbar);
                holder.inOutBar = (InOutBar) convertView.findViewById(IdRes.view_inoutbar);
                holder.flashBackground = (TextView) convertView.findViewById(IdRes.text_bg);
                holder.nameText = (DratetoTextView) convertView.findViewById(IdRes.text_name);
                holder.nameText.setStkItemKey("NAME");
                holder.nameText.setGravity(Gravity.LEFT);
                holder.nameText.setIsOneLineName(true);
                holder.nameText.setTextSize(ViewUtil.dpToPx(activity, 16));
                holder.subText1 = (TextView) convertView.findViewById(IdRes.text_name_sub_1);
                holder.subText2 = (TextView) convertView.findViewById(IdRes.text_name_sub_2);
                holder.hornImage = (ImageView) convertView.findViewById(IdRes.image_horn);
                holder.stateImage1 = (ImageView) convertView.findViewById(IdRes.image_product_states_1);
                holder.stateImage2 = (ImageView) convertView.findViewById(IdRes.image_product_states_2);

                RelativeLayout.LayoutParams imageParams = (RelativeLayout.LayoutParams) holder.hornImage.getLayoutParams();
                imageParams.width = (int) ViewUtil.dpToPx(activity, 12);
                imageParams.height = (int) ViewUtil.dpToPx(activity, 12);
                holder.hornImage.setLayoutParams(imageParams);

                RelativeLayout.LayoutParams imageParams1 = (RelativeLayout.LayoutParams) holder.stateImage1.getLayoutParams();
                imageParams1.width = (int) ViewUtil.dpToPx(activity, 12);
                imageParams1.height = (int) ViewUtil.dpToPx(activity, 12);
                holder.stateImage1.setLayoutParams(imageParams1);

                RelativeLayout.LayoutParams imageParams2 = (RelativeLayout.LayoutParams) holder.stateImage2.getLayoutParams();
                imageParams2.width = (int) ViewUtil.dpToPx(activity, 12);
                imageParams2.height = (int) ViewUtil.dpToPx(activity, 12);
                holder.stateImage2.setLayoutParams(imageParams2);

                if (showDescriptionTag) {
                    holder.hornImage.setVisibility(View.VISIBLE);
                    holder.stateImage1.setVisibility(View.VISIBLE);
                    holder.stateImage2.setVisibility(View.VISIBLE);
                } else {
                    holder.hornImage.setVisibility(View.INVISIBLE);
                    holder.stateImage1.setVisibility(View.INVISIBLE);
                    holder.stateImage2.setVisibility(View.INVISIBLE);
                }

                RelativeLayout.LayoutParams param2 = (RelativeLayout.LayoutParams) holder.nameText.getLayoutParams();
                param2.width = columnWidth - (int) ViewUtil.dpToPx(activity, 24);
                param2.height = (int) (ViewUtil.dpToPx(activity, 20) - (int) ViewUtil.dpToPx(activity, 3));
                holder.nameText.setLayoutParams(param2);

                RelativeLayout.LayoutParams param2_2 = (RelativeLayout.LayoutParams) convertView.findViewById(IdRes.view_name).getLayoutParams();
                param2_2.width = columnWidth - (int) ViewUtil.dpToPx(activity, 24);
                param2_2.height = (int) (ViewUtil.dpToPx(activity, 20) - (int) ViewUtil.dpToPx(activity, 3));
                convertView.findViewById(IdRes.view_name).setLayoutParams(param2_2);

                RelativeLayout.LayoutParams param3 = (RelativeLayout.LayoutParams) convertView.findViewById(IdRes.text_name_sub_layout).getLayoutParams();
                param3.width = columnWidth - (int) ViewUtil.dpToPx(activity, 12);
                param3.height = (int) (ViewUtil.dpToPx(activity, 20) - (int) ViewUtil.dpToPx(activity, 3));
                convertView.findViewById(IdRes.text_name_sub_layout).setLayoutParams(param3);

                RelativeLayout.LayoutParams param5 = (RelativeLayout.LayoutParams) holder.inOutBar.getLayoutParams();
                param5.width = columnWidth - (int) ViewUtil.dpToPx(activity, 12);
                holder.inOutBar.setLayoutParams(param5);

                holder.dealText = (DratetoTextView) convertView.findViewById(IdRes.deal_price);
                holder.dealText.setStkItemKey("DEAL");
                holder.dealText.setGravity(Gravity.CENTER);
                holder.dealText.getLayoutParams().width = columnWidth - (int) ViewUtil.dpToPx(activity, 24);
                holder.dealText.getLayoutParams().height = (int) (ViewUtil.dpToPx(activity, 40) - ViewUtil.dpToPx(activity, 3));
                holder.dealLine = (TextView) convertView.findViewById(IdRes.deal_price_line);
                holder.dealLine.getLayoutParams().width = columnWidth - (int) ViewUtil.dpToPx(activity, 24);
                holder.dealLine.getLayoutParams().height = (int) ViewUtil.dpToPx(activity, 2);
                holder.upDownText = (DratetoTextView) convertView.findViewById(IdRes.up_down_value);
                holder.upDownText.setStkItemKey("UPDN_PRICE");
                holder.upDownText.setGravity(Gravity.LEFT);
                holder.upDownText.setTextSize(ViewUtil.dpToPx(activity, 16));
                holder.upDownText.setIsShowUpDnArrow(true);
                holder.upDownText.getLayoutParams().width = (int) (columnWidth / 2 - ViewUtil.dpToPx(activity, 12));
                holder.upDownText.getLayoutParams().height = (int) (ViewUtil.dpToPx(activity, 20) - ViewUtil.dpToPx(activity, 3));
                holder.rangeText = (DratetoTextView) convertView.findViewById(IdRes.range);
                holder.rangeText.setStkItemKey("RANGE");
                holder.rangeText.setGravity(Gravity.RIGHT);
                holder.rangeText.setTextSize(ViewUtil.dpToPx(activity, 16));
                holder.rangeText.setIsShowLeftRightRect(true);
                holder.rangeText.getLayoutParams().width = (int) (columnWidth / 2 - ViewUtil.dpToPx(activity, 12));
                holder.rangeText.getLayoutParams().height = (int) ViewUtil.dpToPx(activity, 20);

                holder.diagramLayout = (RelativeLayout) convertView.findViewById(IdRes.diagram_layout);
                holder.diagramLayout.getLayoutParams().width = columnWidth;
                holder.diagramLayout.getLayoutParams().height = (int) ViewUtil.dpToPx(activity, 80);
                holder.diagram = (DiagramBigNC) convertView.findViewById(IdRes.diagram_big_nc);
                holder.diagram.setShowMaxMin(configProperties.getProperty("SHOW_DIAGRAM_MAX_MIN", "Y").equals("Y"));
                holder.diagram.setLineWidth(ViewUtil.dpToPx(activity, 1));
                holder.diagram.setTextSize(ViewUtil.dpToPx(activity, 6));
                holder.diagram.setEmptyTextSize(ViewUtil.dpToPx(activity, 6));
                holder.diagram.setTimeTextColor(ColorUtil.getColor(ThemeColors.TEXT_NORMAL));
                holder.diagram.setItem(null);
                holder.diagram.setNCData(null);
                holder.delayBubble = (TextView) convertView.findViewById(IdRes.text_delay_bubble);
                // The delay bubble is three quarters of a quarter of the screen width, so 1080 px
                // gives 202 px, and three quarters of 80 dp tall.
                holder.delayBubble.getLayoutParams().width = (int) (ViewUtil.getScreenWidth(activity) / 4.0F * 3.0F / 4.0F);
                holder.delayBubble.getLayoutParams().height = (int) ViewUtil.dpToPx(activity, 80) * 3 / 4;
                holder.errorText = (TextView) convertView.findViewById(IdRes.text_error);
                holder.errorText.getLayoutParams().width = columnWidth;
                convertView.setTag(holder);
            } else {
                holder = (QuoteViewHolder) convertView.getTag();
            }
            final QuoteViewHolder tagHolder = holder;
            // The view id is the row index, and the click and long-click handlers capture the same
            // index.
            convertView.setId(groupPosition);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openDetail(groupPosition);
                }
            });
            holder.diagram.setOnSingleClick(new DiagramNC.OnSingleClickListener() {
                @Override
                public void onSingleClick() {
                    openDetail(groupPosition);
                }
            });
            holder.diagram.setOnLongClick(new DiagramNC.OnLongClickListener() {
                @Override
                public void onLongClick(View v) {
                    showItemMenu(tagHolder, groupPosition);
                }
            });
            convertView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showItemMenu(tagHolder, groupPosition);
                    return true;
                }
            });
            convertView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return false;
                }
            });
            // Every subview is tagged with the row index, so async handlers can tell whether a
            // recycled view still shows their row.
            holder.beforeMatchLayout.setTag(groupPosition);
            holder.kBar.setTag(groupPosition);
            holder.inOutBar.setTag(groupPosition);
            holder.flashBackground.setTag(groupPosition);
            holder.nameText.setTag(groupPosition);
            holder.dealText.setTag(groupPosition);
            holder.upDownText.setTag(groupPosition);
            holder.rangeText.setTag(groupPosition);
            holder.dealLine.setTag(groupPosition);
            holder.subText1.setTag(groupPosition);
            holder.subText2.setTag(groupPosition);
            holder.stateImage1.setTag(groupPosition);
            holder.stateImage2.setTag(groupPosition);
            holder.delayBubble.setTag(groupPosition);
            holder.errorText.setTag(groupPosition);
            holder.diagram.setTag(groupPosition);

            // Clears leftovers of the previous row the view showed, including its flash and
            // deal-line animations.
            holder.errorText.setText("");
            holder.errorText.setVisibility(View.GONE);
            holder.delayBubble.setVisibility(View.GONE);
            holder.diagramLayout.setVisibility(View.VISIBLE);
            holder.diagram.setItem(null);
            holder.diagram.setNCData(null);

            if (holder.flashBackground.getAnimation() != null) {
                holder.flashBackground.clearAnimation();
            }
            holder.flashBackground.setVisibility(View.INVISIBLE);
            if (holder.dealLine.getAnimation() != null) {
                holder.dealLine.clearAnimation();
            }
            holder.dealLine.setVisibility(View.INVISIBLE);

            // US quotes show the code instead of the name.
            if (isUSQuote == true || item.code.contains(".US") == true) {
                holder.nameText.setStkItemKey("CODE");
            } else {
                holder.nameText.setStkItemKey("NAME");
            }
            holder.nameText.setSTKItem(item);
            holder.nameText.invalidate();

            if (GlobalConfig.showBeforeMatch) {
                BlinkUtil.updateBeforeMatch(activity, item, holder.kBar, holder.beforeMatchLayout, holder.nameText, holder.subText1, holder.subText1, holder.stateImage2);
            } else {
                BlinkUtil.updateKBar(activity, item, holder.kBar, holder.beforeMatchLayout);
                BlinkUtil.updateStateIcons(activity, item, holder.nameText, holder.subText1, holder.subText1, holder.stateImage1, holder.stateImage2, showDescriptionTag);
            }

            BlinkUtil.updateInOutBar(activity, holder.inOutBar, item);

            // The horn appears only when horns are enabled, in custom mode, for codes with a price
            // alert. Its image shows whether voice is on.
            if (GlobalConfig.showHorn) {
                if (config.getBoolean("Custom")) {
                    if (AccountUtils.hasPriceAlert(activity, groupId, item.code)) {
                        holder.hornImage.setVisibility(View.VISIBLE);
                        holder.hornImage.setImageResource(GlobalConfig.voiceOn ? DrawableRes.ic_voice_on : DrawableRes.ic_voice_off);
                    } else {
                        holder.hornImage.setVisibility(View.INVISIBLE);
                    }
                } else {
                    holder.hornImage.setVisibility(View.INVISIBLE);
                }
            } else {
                holder.hornImage.setVisibility(View.INVISIBLE);
            }

            holder.dealText.setSTKItem(item);
            holder.dealText.setTextSize(ViewUtil.dpToPx(activity, 32));
            holder.dealText.invalidate();
            holder.upDownText.setSTKItem(item);
            holder.upDownText.setTextSize(ViewUtil.dpToPx(activity, 16));
            holder.upDownText.invalidate();
            holder.rangeText.setSTKItem(item);
            holder.rangeText.setTextSize(ViewUtil.dpToPx(activity, 16));
            holder.rangeText.invalidate();

            // Rows without an error show the diagram and may show the delay bubble; rows with an
            // error hide the diagram and show the error text.
            if (item != null && item.errorMessage == null) {
                holder.diagram.setItem(item);
                holder.diagram.setNCData(getNCData(groupPosition));

                if (holder.delayBubble != null && !GlobalConfig.isDelayQuote(item) && holder.delayBubble.getAnimation() != null) {
                    holder.delayBubble.clearAnimation();
                }

                if (GlobalConfig.isDelayQuote(item) && config.getBoolean("Custom", false)) {
                    if (!item.delayShown && holder.delayBubble.getAnimation() == null) {
                        BlinkUtil.showDelayBubble(item, holder.delayBubble, textProperties.getProperty("DELAY_TEXT", ""), 3000);
                    }
                } else {
                    holder.delayBubble.setVisibility(View.GONE);
                }
            } else {
                convertView.findViewById(IdRes.diagram_layout).setVisibility(View.GONE);
                holder.delayBubble.setVisibility(View.GONE);
                ViewUtil.fitText(holder.errorText, item.errorMessage, columnWidth, ViewUtil.dpToPx(activity, 16));
                holder.errorText.setVisibility(View.VISIBLE);
            }

            // Marks the bubble as shown, so later binds do not start it again for this item.
            item.delayShown = true;
            return convertView;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return 0;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return 0;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }

    /**
     * Cells of one alert child row.
     */
    private class AlertViewHolder {
        DratetoTextView nameText;
        DratetoTextView statusText;
        DratetoTextView dateText;
    }

    /**
     * Cells of one quote row, kept as the row view's tag so handlers can reach its views without
     * searching.
     */
    private class QuoteViewHolder {
        LinearLayout beforeMatchLayout;
        KBar kBar;
        InOutBar inOutBar;
        TextView flashBackground;
        DratetoTextView nameText;
        TextView subText1;
        TextView subText2;
        ImageView hornImage;
        ImageView stateImage1;
        ImageView stateImage2;
        DratetoTextView dealText;
        TextView dealLine;
        DratetoTextView upDownText;
        DratetoTextView rangeText;
        DiagramBigNC diagram;
        RelativeLayout diagramLayout;
        TextView delayBubble;
        TextView errorText;
    }
}
