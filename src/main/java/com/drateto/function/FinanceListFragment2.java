/*
 * A stock quote list screen. It asks a server for quotes, parses each reply into STKItem rows,
 * subscribes those codes to pushed updates, and shows the rows in an expandable list whose
 * children are the row's pushed alerts. A query sent by queryStockData or a page button is
 * answered in queryCallback, which rebuilds queryItems and codePositions, publishes the codes and
 * posts messages 0 and 17 to uiHandler so the list and page bar change on the main thread. Pushed
 * quotes go from pushCallback to pushHandler, which finds the row through codePositions and merges
 * the new values into it. pollHandler re-queries the codes flagged in refreshFlags, and canPoll
 * stops a new poll while the previous query is still pending.
 */
package com.drateto.function;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.core.widget.ScrollerCompat;
import com.drateto.function.helper.FunctionHelper;
import com.drateto.function.object.AppState;
import com.drateto.telegram.parser.ParseResult;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.STKItemUtility;
import com.drateto.variable.object.trade.TradeCallback;
import com.drateto.variable.utility.ByteUtility;
import com.drateto.finance.sqlite.util.PreferenceStore;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.widget.ActionDialog;
import com.drateto.widget.dialog.DialogHelper;
import com.drateto.widget.FinanceDataLayout;
import com.drateto.widget.FinanceListExpanableListView;
import com.drateto.widget.FinanceTextView;
import com.drateto.widget.InOutBar;
import com.drateto.widget.KBar;
import com.drateto.widget.DratetoButton;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.MultipleOrientationSlidingDrawer;

import com.drateto.network.NetworkManager;
import com.drateto.network.PushListener;
import com.drateto.network.TelegramCallback;
import com.drateto.network.TelegramResponse;

import java.util.ArrayList;

public class FinanceListFragment2 extends BaseFragment implements TradeCallback {

    /**
     * The three text cells of one alert row; getChildView stores the holder as the row's tag so a
     * recycled row is refilled without rebuilding it.
     */
    private class AlertViewHolder {
        DratetoTextView alertStatusView;
        DratetoTextView alertNameView;
        DratetoTextView alertDateView;
    }

    /**
     * getGroupView creates and fills only rowLayout, codeText, priceText and changeText, and
     * leaves the other fields of the holder unset.
     */
    private class ItemViewHolder {
        TextView codeText;
        DratetoTextView priceText;
        LinearLayout rowLayout;
        KBar kBar;
        InOutBar inOutBar;
        TextView changeText;
        DratetoTextView changeText2;
        TextView amountText;
        TextView highText;
        ImageView upIcon;
        ImageView downIcon;
        ImageView flatIcon;
        FinanceTextView financeText;
        MultipleOrientationSlidingDrawer slidingDrawer;
        View detailRow;
        ImageView alertIcon;
        ImageView starIcon;
        ImageView actionIcon3;
        ImageView actionIcon4;
        ImageView actionIcon5;
        ImageView actionIcon6;
        ImageView actionIcon7;
        TextView errorText;
        TextView delayBubble;
    }
    private int displayType;
    private String[] stockCodes;
    /**
     * The rows the adapter shows; message 0 refills this same list from queryItems, and
     * pushHandler indexes it with the positions kept in codePositions.
     */
    private ArrayList<STKItem> stockItems = new ArrayList<>();
    /**
     * The item list of the latest parsed query reply, in display order.
     */
    private ArrayList<STKItem> queryItems;
    private HorizontalScrollView headerScroll;
    private View rootView;
    /**
     * A fresh copy of each domestic reply's items, built while that reply is processed.
     */
    private ArrayList<STKItem> backupItems;
    private View headerView;
    private ArrayList<STKItem> cachedItems;
    private TextView titleView;
    private int currentGroup;
    private Handler pushHandler;
    private ActionDialog groupPopup;
    private Bundle savedBundle;
    private ExpandableListView expandableList;
    private String groupId;
    private GroupListAdapter groupAdapter;
    private String[] groupNames;
    private DratetoButton leftButton;
    private DratetoButton rightButton;
    private FunctionHelper functionHelper;
    private ScrollerCompat leftScroller;
    private ScrollerCompat rightScroller;
    private FinanceListExpanableListView financeList;
    private FinanceListAdapter listAdapter;
    private TextView leftTitle;
    private TextView rightTitle;
    private FinanceDataLayout dataLayout;
    private LinearLayout pullDownLayout;
    private MultipleOrientationSlidingDrawer slidingDrawer;
    private String[] columnKeys;
    private String[] columnTitles;
    private boolean isTouchName;
    /**
     * The comma-joined symbols of the saved international list; while it is null, the next
     * international reply stores its own order.
     */
    private String internationalList;
    private boolean isScrolling;
    private String customListCode;
    private boolean isRefreshing;
    private ImageView leftArrow;
    private ImageView rightArrow;
    private RelativeLayout contentLayout;
    private int textColor;
    private String[] marketCodes;
    /**
     * Picks the publish type used to subscribe and the server used for page queries.
     */
    private String marketCode;
    private Bundle itemBundle;
    private Bundle customItemBundle;
    // stock code -> row position
    private Bundle codePositions = new Bundle();
    private ArrayList<STKItem> customItems;
    private String sortField;
    private String accountKey;
    // stock codes whose data is re-queried periodically
    private Bundle refreshFlags;
    private String[][] cellTexts;
    private String[] selectedCodes;
    private String[] customCodes;
    private LinearLayout bottomBar;
    private String[] groupCodes;
    /**
     * The saved symbol order that international replies are sorted into; when it is null the reply
     * order is kept.
     */
    private String[] internationalCodes;
    /**
     * The codes of the first loaded reply, written only while firstLoad is true.
     */
    private String[] originalCodes;
    /**
     * Zero-based; setupPageInfo keeps it inside 0..totalPages-1.
     */
    private int currentPage = 0;
    private boolean isPaused = false;
    private boolean dataReady = false;
    /**
     * Turned on by the first reply item that STKItemUtility reports as a pull-down item; the shown
     * code never turns it off.
     */
    private boolean pullDownEnabled = false;
    private int dragX = 0;
    private int dragY = 0;
    private int dragDistance = 0;
    private int scrollYPos = 0;
    private int scrollYTop = 0;
    private int scrollOffset = 0;
    private boolean headerExpanded = false;
    private String lastQuery = "";
    private boolean dataLoaded = false;
    private double lowIndex = 0.0;
    private double highIndex = 2.0;
    private boolean animateChanges = true;
    private int tabIndex = 0;
    private boolean firstLoad = true;
    private TextView[] groupCountViews = new TextView[5];
    private boolean isEditing = false;
    private boolean needsPublish = true;
    private boolean published = false;
    /**
     * False while a poll query is in flight; queryStockData sets it back on reply, timeout, send
     * failure or an empty code list.
     */
    private boolean needsRefresh = true;
    private boolean canPoll = true;
    private boolean isV3Layout = true;
    private boolean hasMultiButtons = false;
    private boolean extendedFields = false;
    private int pressedGroup = -1;
    private int drawerOwnerId = -1;
    private int groupIndex = 0;
    private boolean crossExchangeEnabled = false;
    /**
     * Together with isInternational and is0504Market, sends a reply to the international branch of
     * queryCallback.
     */
    private boolean is0501Market = false;
    private boolean isInternational = false;
    private boolean is0504Market = false;
    private int columnCount = 0;
    private boolean editAllowed = true;
    /**
     * Filled from the domestic reply; with pageSize it gives totalPages.
     */
    private int totalCount = 0;
    private int itemCount = 0;
    private int totalPages = 0;
    private int pageSize = 0;
    private int arrowSize = 0;
    /**
     * While false, pollHandler only reschedules itself and sends nothing.
     */
    private boolean pollingEnabled = false;
    String[] hotCodes = null;
    String[] hotNames = null;
    // comma separated list of the publish types already subscribed
    private String publishedTypes = "";
    private boolean isUSQuote = false;
    private boolean isCNQuote = false;
    private boolean isHKQuote = false;
    private boolean isCNChange = false;
    /**
     * Used with columnCount and currentColumn by message 21 to work out the header scroll offset.
     */
    private int totalTextWidth = 0;
    private int currentColumn = 0;
    private String internationalGroupCode = null;
    private int bottomSize = 0;
    /**
     * Handles every quote reply, from queries and page buttons alike; domestic and international
     * markets are parsed and published differently.
     */
    private TelegramCallback queryCallback = new TelegramCallback() {
        @Override
        public void callback(TelegramResponse telegramData) {
            // The progress dialog is closed first, so it goes away on every outcome, including an
            // unparsable reply.
            host.dismissProgressDialog();
            // Only a reply in which both the gateway code and the result code are zero counts as
            // data.
            if (telegramData.gatewayCode == 0 && telegramData.resultCode == 0) {
                if (!isInternational && !is0501Market && !is0504Market) {
                    ParseResult result = ParserTelegram.parse(ParserTelegram.ParserType.QUERY,
                            ByteUtility.readString(telegramData.content));
                    if (result == null) {
                        return;
                    }
                    totalCount = result.totalCount;
                    itemCount = result.itemCount;
                    // The page count is rounded up, e.g. totalCount 45 and pageSize 20 give 2.25,
                    // so 3 pages.
                    totalPages = (int) Math.ceil((double) totalCount / pageSize);
                    queryItems = result.list;
                    // An empty reply publishes nothing, but message 0 below still runs and empties
                    // the shown list.
                    if (queryItems.size() > 0) {
                        String[] codes = new String[queryItems.size()];
                        codePositions.clear();
                        // Allocated once, with the size of the first non-empty reply.
                        if (originalCodes == null) {
                            originalCodes = new String[queryItems.size()];
                        }
                        backupItems = new ArrayList<>();
                        for (int i = 0; i < queryItems.size(); i++) {
                            backupItems.add(queryItems.get(i));
                            // The first pull-down item turns pull-down refresh on for the list,
                            // and message 16 passes the flag on to the host.
                            if (!pullDownEnabled && STKItemUtility.isPullDownItem(queryItems.get(i))) {
                                pullDownEnabled = true;
                                financeList.setPullDownEnable(pullDownEnabled);
                                uiHandler.sendEmptyMessage(16);
                            }
                            codes[i] = queryItems.get(i).code;
                            // Code to row index; onPush uses it to route a pushed quote to its
                            // row.
                            codePositions.putInt(queryItems.get(i).code, i);
                            if (firstLoad) {
                                originalCodes[i] = queryItems.get(i).code;
                            }
                        }
                        firstLoad = false;
                        // The same listener is registered only once, however many replies arrive.
                        if (!NetworkManager.getInstance().hasPushListener(pushCallback)) {
                            NetworkManager.getInstance().addPushListener(pushCallback);
                        }
                        PublishTelegram telegram = PublishTelegram.getInstance();
                        // Subscribes the codes on this page so their pushed updates reach
                        // pushCallback.
                        telegram.publish(telegram.getPublishType(marketCode, false), codes);
                        // The leading comma lets the first entry match too: with publishedTypes
                        // "01," and marketCode "02", ",01," holds no ",02,", so "02," is appended,
                        // and a later "02" is not added again.
                        if (("," + publishedTypes).indexOf("," + marketCode + ",") == -1) {
                            publishedTypes += marketCode + ",";
                        }
                        published = true;
                    }
                    // The reply's items are copied into stockItems on the main thread, not here.
                    uiHandler.sendEmptyMessage(0);
                } else {
                    // International and the two flagged markets: items are matched by symbol, and
                    // the list order may be saved to preferences.
                    ParseResult parsed = ParserTelegram.parse(ParserTelegram.ParserType.QUERY,
                            ByteUtility.readString(telegramData.content));
                    if (parsed == null) {
                        return;
                    }
                    ArrayList<STKItem> items = parsed.list;
                    // queryItems is reused and cleared rather than replaced when it already
                    // exists.
                    if (queryItems == null) {
                        queryItems = new ArrayList<>();
                    } else {
                        queryItems.clear();
                    }
                    if (items.size() > 0) {
                        // The outer loop walks the saved order, so rows follow that order; reply
                        // items whose symbol is not in the saved list are dropped, and a symbol
                        // found twice in the reply is added twice.
                        if (internationalCodes != null) {
                            // keep the order of the saved international list
                            for (int i = 0; i < internationalCodes.length; i++) {
                                for (int j = 0; j < items.size(); j++) {
                                    if (items.get(j).symbol.equals(internationalCodes[i])) {
                                        queryItems.add(items.get(j));
                                    }
                                }
                            }
                        } else {
                            queryItems = items;
                        }
                        String[] codes = new String[queryItems.size()];
                        codePositions.clear();
                        originalCodes = new String[queryItems.size()];
                        Boolean saveList = Boolean.FALSE;
                        // The order is saved only when no list is stored yet, so later replies
                        // keep the first order.
                        if (internationalList == null) {
                            saveList = Boolean.TRUE;
                        }
                        StringBuilder builder = new StringBuilder();
                        for (int i = 0; i < queryItems.size(); i++) {
                            if (!pullDownEnabled && STKItemUtility.isPullDownItem(queryItems.get(i))) {
                                pullDownEnabled = true;
                                financeList.setPullDownEnable(pullDownEnabled);
                                uiHandler.sendEmptyMessage(16);
                            }
                            if (saveList) {
                                // The symbols are joined without a trailing comma, e.g. A, B and C
                                // become "A,B,C".
                                if (i == queryItems.size() - 1) {
                                    builder.append(queryItems.get(i).symbol);
                                } else {
                                    builder.append(queryItems.get(i).symbol);
                                    builder.append(",");
                                }
                            }
                            codes[i] = queryItems.get(i).code;
                            codePositions.putInt(queryItems.get(i).code, i);
                            if (firstLoad) {
                                originalCodes[i] = queryItems.get(i).code;
                            }
                        }
                        // The same string goes under three keys for whichever market flag is set;
                        // setting internationalList here keeps later replies from saving again.
                        if (saveList) {
                            if (isInternational) {
                                PreferenceStore.putString(activity, "ORIGNALINTERNATIONLIST",
                                        builder.toString());
                                PreferenceStore.putString(activity, "CUSTOMERINTERNATIONLIST",
                                        builder.toString());
                                PreferenceStore.putString(activity, "SHOWINTERNATIONLIST",
                                        builder.toString());
                                internationalList = builder.toString();
                            } else if (is0501Market) {
                                PreferenceStore.putString(activity, "ORIGNALINTERNATIONLIST0501",
                                        builder.toString());
                                PreferenceStore.putString(activity, "CUSTOMERINTERNATIONLIST0501",
                                        builder.toString());
                                PreferenceStore.putString(activity, "SHOWINTERNATIONLIST0501",
                                        builder.toString());
                                internationalList = builder.toString();
                            } else if (is0504Market) {
                                PreferenceStore.putString(activity, "ORIGNALINTERNATIONLIST0504",
                                        builder.toString());
                                PreferenceStore.putString(activity, "CUSTOMERINTERNATIONLIST0504",
                                        builder.toString());
                                PreferenceStore.putString(activity, "SHOWINTERNATIONLIST0504",
                                        builder.toString());
                                internationalList = builder.toString();
                            }
                        }
                        firstLoad = false;
                        if (!NetworkManager.getInstance().hasPushListener(pushCallback)) {
                            NetworkManager.getInstance().addPushListener(pushCallback);
                        }
                        // These codes are always published with type "P", and type "01" is
                        // recorded once in publishedTypes.
                        PublishTelegram.getInstance().publish("P", codes);
                        if (("," + publishedTypes).indexOf(",01,") == -1) {
                            publishedTypes += "01,";
                        }
                        published = true;
                    }
                    uiHandler.sendEmptyMessage(0);
                }
                // Sent after either branch: it rebuilds the page bar and scrolls the list back to
                // the top.
                uiHandler.sendEmptyMessage(17);
            } else {
                // On a failed reply the server's message is shown as a toast.
                ToastUtil.showMessage(activity, telegramData.message);
                host.dismissProgressDialog();
            }
        }

        @Override
        public void callbackTimeout() {
            ToastUtil.showMessage(activity, textProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            host.dismissProgressDialog();
        }
    };
    /**
     * Pushed notifications and quotes for the subscribed codes; quotes are routed to their rows
     * through codePositions.
     */
    private PushListener pushCallback = new PushListener() {
        @Override
        public void onNotification(String type, String data) {
            host.showNotification(activity, data);
            try {
                // The code is field index 6 of the "@@"-separated second ";" part; data that is
                // too short throws and is caught below.
                String[] fields = data.split(";")[1].split("@@");
                // The list is redrawn only when the Custom setting is on and the notified code is
                // one of the shown rows.
                if (config.getBoolean("Custom", false) && codePositions != null
                        && codePositions.containsKey(fields[6])) {
                    uiHandler.sendEmptyMessage(4);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onPush(String type, String code, byte[] data) {
            ParseResult parsed = ParserTelegram.parse(ParserTelegram.ParserType.PUSH, ByteUtility.readString(data));
            if (parsed == null || parsed.list == null || parsed.list.isEmpty()) {
                return;
            }
            // Only the first parsed item is used.
            STKItem item = parsed.list.get(0);
            // Codes that are not in the list are ignored; message.what carries the row index for
            // pushHandler.
            if (codePositions.containsKey(item.code)) {
                Message message = new Message();
                message.what = codePositions.getInt(item.code);
                message.obj = item;
                pushHandler.sendMessage(message);
            }
        }
    };
    /**
     * Every list and dialog change runs here on the main thread, chosen by message.what.
     */
    private Handler uiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            int what = message.what;
            switch (what) {
                case 0:
                    {
                        if (stockItems != null) {
                            // The list is cleared and refilled in place, so the adapter, which
                            // holds this same list after setItems, sees the new rows.
                            stockItems.clear();
                        }
                        if (queryItems != null) {
                            for (int i = 0; i < queryItems.size(); i++) {
                                stockItems.add(queryItems.get(i));
                            }
                        }
                        if (listAdapter != null) {
                            listAdapter.setItems(stockItems);
                            listAdapter.notifyDataSetChanged();
                        }
                        dataLoaded = true;
                        break;
                    }
                case 1:
                    host.dismissProgressDialog();
                    break;
                case 3:
                    {
                        listAdapter.notifyDataSetChanged();
                        dataLoaded = true;
                        break;
                    }
                case 4:
                    listAdapter.notifyDataSetChanged();
                    break;
                case 5:
                    {
                        // Removes the alert at arg2 from the alert list of customCodes[arg1] and
                        // writes the bundle back to AppState before redrawing.
                        Bundle bundle = AppState.dataBundle.getBundle("PUSH_DATA");
                        if (bundle != null) {
                            ArrayList pushList = bundle.getParcelableArrayList(customCodes[message.arg1]);
                            if (pushList != null) {
                                pushList.remove(message.arg2);
                                bundle.putSerializable(customCodes[message.arg1], pushList);
                                AppState.dataBundle.putBundle("PUSH_DATA", bundle);
                                listAdapter.notifyDataSetChanged();
                            }
                        }
                        break;
                    }
                case 6:
                    // Jumps the list back to the first row.
                    financeList.setSelection(0);
                    financeList.setSelectionFromTop(0, 0);
                    listAdapter.notifyDataSetChanged();
                    break;
                case 7:
                    {
                        isRefreshing = false;
                        // Ends a pull refresh; removeCallbacksAndMessages(null) also drops every
                        // other pending uiHandler message, such as a queued 0 or 17.
                        uiHandler.removeCallbacksAndMessages(null);
                        pullDownLayout.setVisibility(View.GONE);
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) pullDownLayout.getLayoutParams();
                        layoutParams.height = 0;
                        layoutParams.bottomMargin = 0;
                        financeList.setRefreshingStatus(false);
                        break;
                    }
                case 8:
                    {
                        pullDownLayout.setVisibility(View.GONE);
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) pullDownLayout.getLayoutParams();
                        layoutParams.height = 0;
                        layoutParams.bottomMargin = 0;
                        break;
                    }
                case 9:
                    refreshLayout();
                    break;
                case 10:
                    {
                        // The new adapter starts empty until message 0 calls setItems; every group
                        // is expanded so each row's alerts show.
                        listAdapter = new FinanceListAdapter();
                        financeList.setAdapter(listAdapter);
                        if (financeList != null && listAdapter != null) {
                            for (int i = 0; i < listAdapter.getGroupCount(); i++) {
                                financeList.expandGroup(i);
                            }
                        }
                        break;
                    }
                case 11:
                    updateColumnTitles(true);
                    break;
                case 12:
                    ((ItemViewHolder) message.obj).financeText.invalidate();
                    break;
                case 13:
                    {
                        // Like message 5, but SN and TYPE are read before the alert is removed,
                        // and then the detail screen opens with them.
                        Bundle bundle = AppState.dataBundle.getBundle("PUSH_DATA");
                        if (bundle != null) {
                            ArrayList pushList = bundle.getParcelableArrayList(customCodes[message.arg1]);
                            if (pushList != null) {
                                String sn = ((Bundle) pushList.get(message.arg2)).getString("SN");
                                String type = ((Bundle) pushList.get(message.arg2)).getString("TYPE");
                                pushList.remove(message.arg2);
                                bundle.putSerializable(customCodes[message.arg1], pushList);
                                AppState.dataBundle.putBundle("PUSH_DATA", bundle);
                                Bundle args = new Bundle();
                                args.putString("Act", type);
                                args.putString("Sn", sn);
                                startFunction("PersonalMessageDetail", args);
                            }
                        }
                        break;
                    }
                case 14:
                    // Restores the list position kept in scrollYPos and scrollYTop.
                    financeList.setSelectionFromTop(scrollYPos, scrollYTop);
                    break;
                case 15:
                    // Rereads the column setting, shows the new titles and keeps the current sort.
                    setupColumns();
                    updateColumnTitles(false);
                    listAdapter.notifyDataSetChanged();
                    break;
                case 16:
                    {
                        host.setPullDownEnabled(pullDownEnabled);
                        break;
                    }
                case 17:
                    {
                        // The bar shows only when there is more than one page: totalCount 45 with
                        // pageSize 20 shows it, totalCount 20 hides it.
                        setupPageInfo();
                        if (pageSize > 0 && totalCount > pageSize) {
                            showPageBar();
                            updatePageText();
                        } else {
                            hidePageBar();
                        }
                        // The scroll position is reset, and message 14 moves the list to the top.
                        scrollYPos = 0;
                        scrollYTop = 0;
                        uiHandler.sendEmptyMessage(14);
                        break;
                    }
                case 18:
                    {
                        host.dismissProgressDialog();
                        Object obj = message.obj;
                        // obj carries the toast text; with no obj an empty toast is shown.
                        Toast.makeText(activity, obj != null ? obj.toString() : "", Toast.LENGTH_SHORT).show();
                        break;
                    }
                case 19:
                    {
                        host.dismissProgressDialog();
                        DialogHelper.Factory.createAlertDialog(activity, android.R.drawable.ic_dialog_alert,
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
                    }
                case 20:
                    {
                        host.dismissProgressDialog();
                        // Shows the timeout dialog and then drops every other pending uiHandler
                        // message.
                        DialogHelper.Factory.createMessageDialog(activity,
                                textProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"), null).show();
                        uiHandler.removeCallbacksAndMessages(null);
                        break;
                    }
                case 21:
                    // The guard keeps the width division from running with zero columns.
                    if (columnCount != 0) {
                        // Scrolls to the column before the current one: totalTextWidth 600,
                        // columnCount 6 and currentColumn 3 give (3-1)*100 = 200; column 0 gives
                        // 0.
                        headerScroll.scrollTo((currentColumn == 0 ? currentColumn : currentColumn - 1) * (totalTextWidth / columnCount),
                                0);
                    }
                    return true;
                default:
                    break;
            }
            return false;
        }
    });
    // re-queries the flagged stocks every minute
    private Handler pollHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            // Every path reschedules the next check 60000 ms later, so a single message keeps the
            // loop running.
            if (!canPoll) {
                pollHandler.sendEmptyMessageDelayed(0, 60000L);
                return true;
            }
            if (!pollingEnabled) {
                pollHandler.sendEmptyMessageDelayed(0, 60000L);
                return true;
            }
            if (refreshFlags != null && refreshFlags.size() != 0) {
                // Cleared here and set again by queryStockData once the query ends.
                canPoll = false;
                // Bundle.size counts every key, including those set to false, so the array can
                // have trailing null slots, which queryStockData skips.
                selectedCodes = new String[refreshFlags.size()];
                // With the Custom setting on, the custom items are checked in customCodes order;
                // otherwise the shown rows are checked.
                if (config.getBoolean("Custom", false)) {
                    int index = 0;
                    for (int i = 0; i < customCodes.length; i++) {
                        STKItem item = (STKItem) customItemBundle.getParcelable(customCodes[i]);
                        // getBoolean gives false for a missing code, so only codes flagged true
                        // are polled.
                        if (refreshFlags.getBoolean(item.code)) {
                            selectedCodes[index] = item.code;
                            index++;
                        }
                    }
                } else {
                    int index = 0;
                    for (int i = 0; i < stockItems.size(); i++) {
                        STKItem item = stockItems.get(i);
                        if (refreshFlags.getBoolean(item.code)) {
                            selectedCodes[index] = item.code;
                            index++;
                        }
                    }
                }
                if (selectedCodes != null) {
                    queryStockData(selectedCodes, Boolean.FALSE);
                }
                pollHandler.sendEmptyMessageDelayed(0, 60000L);
                return true;
            }
            pollHandler.sendEmptyMessageDelayed(0, 60000L);
            return true;
        }
    });

    {
        // Pushed quotes reach their rows here: what is the row (codePositions), obj the item.
        pushHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                STKItem pushed = (STKItem) message.obj;
                // The index is checked against stockItems, because codePositions may still hold a
                // position from an earlier, longer reply.
                if (stockItems != null && message.what >= 0 && message.what < stockItems.size()) {
                    STKItem row = stockItems.get(message.what);
                    // The merge is skipped when the pushed object is the row itself.
                    if (row != pushed) {
                        STKItemUtility.update(row, pushed);
                    }
                    if (listAdapter != null) {
                        listAdapter.notifyDataSetChanged();
                    }
                }
                return true;
            }
        });
    }

    /** The trade side's login is done: the list asks its quotes again (they may be real-time now). */
    @Override
    public void onComplete() {
        // With no codes set, nothing is asked.
        if (stockCodes != null && stockCodes.length > 0) {
            queryStockData(stockCodes, Boolean.TRUE);
        }
    }

    /**
     * Asks the quotes of codes (nulls skipped) on their query channel; the reply goes to
     * queryCallback, and polling may run again once it is in. showProgress shows the host's
     * progress dialog meanwhile.
     */
    private void queryStockData(String[] codes, Boolean showProgress) {
        // Null and empty codes are skipped: {null, "A", "", "B"} gives "A,B" with first = "A".
        StringBuilder joined = new StringBuilder();
        String first = null;
        for (String code : codes) {
            if (code == null || code.length() == 0) {
                continue;
            }
            if (first == null) {
                first = code;
            } else {
                joined.append(',');
            }
            joined.append(code);
        }
        // With no codes at all nothing is sent, and polling is freed at once.
        if (first == null) {
            canPoll = true;
            return;
        }
        if (Boolean.TRUE.equals(showProgress)) {
            host.showProgressDialog();
        }
        PublishTelegram telegram = PublishTelegram.getInstance();
        String request = com.drateto.telegram.request.RequestBuilder.getInstance().buildStockQuery(joined.toString(), null);
        // The server is chosen from the first code alone.
        int sent = telegram.send(telegram.getServer(first, true), request, new TelegramCallback() {
            @Override
            public void onResponse(TelegramResponse response) {
                // Polling is freed before the reply is handled, so a slow handler does not hold up
                // the next poll.
                canPoll = true;
                queryCallback.onResponse(response);
            }

            @Override
            public void onTimeout() {
                canPoll = true;
                queryCallback.onTimeout();
            }
        });
        // A negative send result counts as a failure: polling is freed and the dialog closed,
        // since no callback will come.
        if (sent < 0) {
            canPoll = true;
            host.dismissProgressDialog();
        }
    }

    /** The list shows only when it has rows; its rows are drawn again. */
    private void refreshLayout() {
        // INVISIBLE rather than GONE keeps the list's space in the layout while it has no rows.
        boolean empty = stockItems == null || stockItems.isEmpty();
        if (financeList != null) {
            financeList.setVisibility(empty ? View.INVISIBLE : View.VISIBLE);
        }
        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
        }
    }

    /** The quote columns the list shows, from the column setting (StockItemUtil.getColumnNames). */
    private void setupColumns() {
        // The keys also serve as titles; updateColumnTitles translates them through textProperties
        // and falls back to the key itself.
        columnKeys = com.drateto.variable.utility.StockItemUtil.getColumnNames(activity, 0);
        columnTitles = columnKeys;
        columnCount = columnKeys == null ? 0 : columnKeys.length;
        // A column index past the new column count goes back to the first column.
        if (currentColumn >= columnCount) {
            currentColumn = 0;
        }
    }

    /**
     * The header shows the titles of the current column and the next one; resetSort also drops
     * the sort (no field, no arrows).
     */
    private void updateColumnTitles(boolean resetSort) {
        if (columnTitles != null) {
            // Each title is set only when its column exists, so the last column leaves the right
            // title unchanged.
            if (leftTitle != null && currentColumn < columnTitles.length) {
                leftTitle.setText(textProperties.getProperty(columnTitles[currentColumn], columnTitles[currentColumn]));
            }
            if (rightTitle != null && currentColumn + 1 < columnTitles.length) {
                rightTitle.setText(textProperties.getProperty(columnTitles[currentColumn + 1], columnTitles[currentColumn + 1]));
            }
        }
        if (resetSort) {
            sortField = null;
            if (leftArrow != null) {
                leftArrow.setVisibility(View.INVISIBLE);
            }
            if (rightArrow != null) {
                rightArrow.setVisibility(View.INVISIBLE);
            }
        }
    }

    /** The page count of the query (rounded up) with the current page kept inside it. */
    private void setupPageInfo() {
        // With no page size there are no pages; currentPage is clamped: totalPages 3 and
        // currentPage 5 give 2, and totalPages 0 gives 0.
        totalPages = pageSize > 0 ? (int) Math.ceil((double) totalCount / pageSize) : 0;
        if (currentPage >= totalPages) {
            currentPage = Math.max(totalPages - 1, 0);
        }
    }

    /** Shows the page bar; its buttons ask for the page before / after the current one. */
    private void showPageBar() {
        if (bottomBar != null) {
            bottomBar.setVisibility(View.VISIBLE);
        }
        // Binds both buttons in one loop: the captured next picks the direction of each listener.
        for (final boolean next : new boolean[]{false, true}) {
            DratetoButton button = next ? rightButton : leftButton;
            if (button == null) {
                continue;
            }
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int page = next ? currentPage + 1 : currentPage - 1;
                    // Clicks that would leave the page range do nothing.
                    if (page < 0 || page >= totalPages || marketCode == null) {
                        return;
                    }
                    currentPage = page;
                    host.showProgressDialog();
                    PublishTelegram telegram = PublishTelegram.getInstance();
                    String request = com.drateto.telegram.request.RequestBuilder.getInstance()
                            .buildMarketQuery(marketCode, currentPage * pageSize, pageSize);
                    // The reply goes to queryCallback like any other query; a failed send only
                    // closes the dialog.
                    if (telegram.send(telegram.getPublishType(marketCode, true), request, queryCallback) < 0) {
                        host.dismissProgressDialog();
                    }
                }
            });
        }
    }

    /** The page buttons lead somewhere only inside the pages; the bar's "PageText" shows "page/pages". */
    private void updatePageText() {
        // On page 0 of 3 the left button is disabled and the right one enabled; on page 2 of 3 it
        // is the other way round.
        if (leftButton != null) {
            leftButton.setEnabled(currentPage > 0);
        }
        if (rightButton != null) {
            rightButton.setEnabled(currentPage < totalPages - 1);
        }
        View text = bottomBar == null ? null : bottomBar.findViewWithTag("PageText");
        if (text instanceof TextView) {
            ((TextView) text).setText((currentPage + 1) + "/" + totalPages);
        }
    }

    /** Hides the page bar (everything fits on one page). */
    private void hidePageBar() {
        if (bottomBar != null) {
            bottomBar.setVisibility(View.GONE);
        }
    }

    /**
     * The list's rows: a group per item (code, price, change) with the item's pushed alerts
     * (AppState's PUSH_DATA under the row's code in customCodes) as its children.
     */
    private class FinanceListAdapter extends android.widget.BaseExpandableListAdapter {

        private ArrayList<STKItem> items = new ArrayList<STKItem>();

        void setItems(ArrayList<STKItem> items) {
            // The given list is kept by reference, not copied, so later changes to stockItems
            // reach the adapter; null becomes an empty list.
            this.items = items == null ? new ArrayList<STKItem>() : items;
        }

        private ArrayList<Bundle> alertsOf(int groupPosition) {
            Bundle pushData = AppState.dataBundle.getBundle("PUSH_DATA");
            if (pushData == null) {
                return null;
            }
            // The alert key is the customCodes entry at the row's position when there is one,
            // otherwise the row's own code.
            String key = customCodes != null && groupPosition < customCodes.length
                    ? customCodes[groupPosition] : items.get(groupPosition).code;
            return key == null ? null : pushData.<Bundle>getParcelableArrayList(key);
        }

        @Override
        public int getGroupCount() {
            return items.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            ArrayList<Bundle> alerts = alertsOf(groupPosition);
            return alerts == null ? 0 : alerts.size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return items.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return alertsOf(groupPosition).get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Ids are plain positions, and hasStableIds reports false to match.
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, android.view.ViewGroup parent) {
            ItemViewHolder holder;
            // A recycled view is reused only when its tag is a row holder; otherwise a new
            // three-cell row is built.
            if (convertView == null || !(convertView.getTag() instanceof ItemViewHolder)) {
                holder = new ItemViewHolder();
                holder.rowLayout = new LinearLayout(parent.getContext());
                holder.rowLayout.setOrientation(LinearLayout.HORIZONTAL);
                holder.codeText = new TextView(parent.getContext());
                holder.priceText = new DratetoTextView(parent.getContext());
                holder.changeText = new TextView(parent.getContext());
                // Three equal-weight cells; each view gets its own copy of the layout params.
                LinearLayout.LayoutParams cell = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
                holder.rowLayout.addView(holder.codeText, cell);
                holder.rowLayout.addView(holder.priceText, new LinearLayout.LayoutParams(cell));
                holder.rowLayout.addView(holder.changeText, new LinearLayout.LayoutParams(cell));
                holder.rowLayout.setTag(holder);
                convertView = holder.rowLayout;
            } else {
                holder = (ItemViewHolder) convertView.getTag();
            }
            STKItem item = items.get(groupPosition);
            // Shows the name, or the code when there is no name, or "" when there is neither.
            holder.codeText.setText(item.name != null ? item.name : item.code == null ? "" : item.code);
            holder.priceText.setText(item.dealPrice == null ? "--" : item.dealPrice);
            holder.changeText.setText(item.upDownPrice == null ? "--" : item.upDownPrice);
            // A change starting with "-" is green, a nonzero positive one red, anything else
            // textColor: "-0.5" is green, "+1.20" and "0.05" are red, "0" and "0.00" keep
            // textColor.
            int color = item.upDownPrice != null && item.upDownPrice.startsWith("-") ? android.graphics.Color.GREEN
                    : item.upDownPrice != null && item.upDownPrice.matches("\\+?0*[1-9].*|\\+?0*\\.\\d*[1-9].*")
                    ? android.graphics.Color.RED : textColor;
            holder.priceText.setTextColor(color);
            holder.changeText.setTextColor(color);
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                                 android.view.ViewGroup parent) {
            AlertViewHolder holder;
            if (convertView == null || !(convertView.getTag() instanceof AlertViewHolder)) {
                holder = new AlertViewHolder();
                LinearLayout row = new LinearLayout(parent.getContext());
                holder.alertStatusView = new DratetoTextView(parent.getContext());
                holder.alertNameView = new DratetoTextView(parent.getContext());
                holder.alertDateView = new DratetoTextView(parent.getContext());
                LinearLayout.LayoutParams cell = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
                row.addView(holder.alertStatusView, cell);
                row.addView(holder.alertNameView, new LinearLayout.LayoutParams(cell));
                row.addView(holder.alertDateView, new LinearLayout.LayoutParams(cell));
                row.setTag(holder);
                convertView = row;
            } else {
                holder = (AlertViewHolder) convertView.getTag();
            }
            Bundle alert = (Bundle) getChild(groupPosition, childPosition);
            holder.alertStatusView.setText(alert.getString("TYPE", ""));
            // The title falls back to MSG and then to ""; missing type or date show as "".
            holder.alertNameView.setText(alert.getString("TITLE", alert.getString("MSG", "")));
            holder.alertDateView.setText(alert.getString("DATE", ""));
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }
}
