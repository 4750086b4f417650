/*
 * Shows a stock's trades tick by tick in a list, with three modes held in transactionState: 0
 * follows live pushes, 1 pages through the day's ticks, and 2 starts from the earliest ticks.
 * requestData sends a tick query built from firstIndex and listCount. One of two TelegramCallbacks
 * parses the reply, drops it unless its requestId matches the latest send, and posts it to the
 * handler, which replaces tickData and refreshes TransactionAdapter. After the first good reply, a
 * standalone screen subscribes to pushes. pushObserver (or onStockPush, when hosted as a
 * composite) then feeds new rows through addItems and mergeTickList, which prepend only newer rows
 * and keep at most 101. UI work from callbacks and observers goes through numbered handler
 * messages, and onDestroyView clears pending messages and undoes the registrations made in
 * onCreateView.
 */
package com.drateto.function;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drateto.finance.sqlite.util.PreferenceStore;
import com.drateto.function.log.ErrorLogger;
import com.drateto.function.object.AppState;
import com.drateto.function.object.StockItemListener;
import com.drateto.function.object.ArgumentKeys.BundleKeys;
import com.drateto.function.util.AppEventDispatcher;
import com.drateto.function.util.FunctionUtil;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.EnumSet.ObserverType;
import com.drateto.variable.object.GlobalConfig;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.SettingKeys;
import com.drateto.variable.object.TickData;
import com.drateto.variable.utility.ColorUtil;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.variable.utility.StockItemUtil;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.ActionDialog;
import com.drateto.widget.FinanceTickView;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.dialog.DialogHelper;

import com.drateto.network.PushListener;
import com.drateto.variable.object.PushManager;
import com.drateto.network.TelegramCallback;
import com.drateto.network.TelegramEvent;
import com.drateto.network.TelegramResponse;
import com.drateto.telegram.request.RequestBuilder;
import com.drateto.skin.theme.color.ThemeColors;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * The fields composite, compositeChild, config, activity, host, textProperties, configProperties,
 * newStockDetail and pendingListener are not declared in this class and so come from BaseFragment.
 * The StockItemListener methods below are how a host hands in item changes and pushes.
 */
public class TransactionDetailFragment2 extends BaseFragment implements StockItemListener {

    /**
     * Opened in onCreate and used only to read and store the chosen odd-lot title set under
     * ODD_LOT_TITLE_TYPE.
     */
    private PreferenceStore financeDb;

    /**
     * 0 is realtime, 1 is all (paged) and 2 is first, matching which bottom button is highlighted.
     * The value is saved across recreation and passed to the parent fragment in onDestroyView.
     */
    private int transactionState = 0;
    private STKItem currentItem;
    /**
     * Holds the rows the adapter shows. A full reply replaces the whole object in handler case 4,
     * while pushes are merged into its rows list, with newer rows inserted at index 0.
     */
    private TickData tickData;

    private boolean isOddLot = false;

    /**
     * Zero-based page number. updatePageControls shows it plus one, so 0 is displayed as 001.
     */
    private int pageIndex = 0;
    /**
     * Total tick count taken from the last reply. It sets the page count, so 0 leaves the page
     * label at "--/--" with both page buttons disabled.
     */
    private int totalCount = 0;
    /**
     * Start index sent with the next request. Resets set it to -1, and in simulated mode
     * requestData raises any negative value to 0 before sending.
     */
    private int firstIndex;
    /**
     * Index reported by the last reply. The page-down handler derives the next firstIndex from it.
     */
    private int lastIndex;
    /**
     * Rows per request and per page. TransactionAdapter also uses it to cap how many rows are
     * shown.
     */
    private int listCount;
    /**
     * listPosition and listY record the first visible row and its pixel offset when scrolling
     * stops, so setSelectionFromTop can restore the view after a reload or recreation.
     */
    private int listPosition = 0;
    private int listY = 0;
    private boolean flag = true;
    /**
     * Id returned by the latest send. Both callbacks ignore replies carrying any other id, so a
     * slow reply to an earlier page cannot overwrite a newer one.
     */
    private int requestId;
    /**
     * Set to false by requestData and back to true by every callback path. Unless newStockDetail
     * is set, addItems drops pushed rows while this is false, so pushes cannot mix into the list
     * before the first reply lands.
     */
    private boolean dataReceived;

    /**
     * True for the index layouts. It makes mergeTickList compare column 6 instead of column 4 and
     * is passed to each tick view.
     */
    private boolean isTWIndex;

    private View bottomBar;
    private Button realtimeButton;
    private Button allButton;
    private Button firstButton;
    private View pageView;
    private Button pageUpButton;
    private Button pageDownButton;
    private TextView pageCountText;

    private LinearLayout titleLayout;
    private DratetoTextView[] titleViews;
    private ListView listView;

    private RelativeLayout progressBar;

    private RelativeLayout notSupportLayout;

    /**
     * Keys looked up in textProperties for the titles. Each row view also receives them as its
     * column keys, so titles and cell layout change together.
     */
    private String[] columnNames;
    /**
     * Two alternative odd-lot title sets read from config, indexed by oddLotTitleIndex.
     */
    private String[][] columnNamesOddLot;

    private TransactionAdapter adapter;

    private View rootView;

    private ActionDialog pageDialog;

    private final ColorDrawable evenRowDrawable = new ColorDrawable(Color.parseColor("#0E0E0E"));
    private final ColorDrawable oddRowDrawable = new ColorDrawable(Color.parseColor("#161616"));

    private int firstSelectedTextColor = 0xFF006F92;
    private int selectedTextColor = 0xFFFFFFFF;

    private ListPopupWindow columnPopup;

    /**
     * Which odd-lot title set is active. It is loaded from financeDb in onCreate and saved back
     * when the popup selection changes.
     */
    private int oddLotTitleIndex;

    /**
     * When positive, caps the adapter's row count after the page and summary-row rules are
     * applied. Zero means no cap.
     */
    private int limitCount = 0;

    /**
     * Used only for simulated-mode requests (see requestData). It parses the reply with
     * parseSimulatedTick.
     */
    private TelegramCallback telegramCallback = new TelegramCallback() {
        @Override
        public void onResponse(TelegramResponse response) {
            // dataReceived is set before the requestId check, so even a stale reply lets addItems
            // accept pushes again.
            dataReceived = true;
            handler.sendEmptyMessage(1);
            if (response.status == 0 && response.errorCode == 0) {
                if (response.requestId != requestId) {
                    return;
                }
                TickData dt = null;
                // Without both a market type and an item type nothing is parsed; dt stays null and
                // the reply changes nothing but the progress bar.
                if (null != currentItem.marketType && null != currentItem.itemType) {
                    dt = ParserTelegram.parseSimulatedTick(response.rawData, currentItem);
                }
                if (dt != null) {
                    lastIndex = dt.lastIndex;
                    totalCount = dt.totalCount;
                    // A standalone screen subscribes to pushes for the code after each good reply.
                    // The containsListener check keeps pushObserver from being registered twice
                    // when several replies arrive.
                    if (!composite) {
                        PublishTelegram publish = PublishTelegram.getInstance();
                        publish.subscribe(publish.getServerName(currentItem.code, false), currentItem.code);

                        if (!PushManager.getInstance().containsListener(pushObserver)) {
                            PushManager.getInstance().addListener(pushObserver);
                        }
                    }
                    Message message = new Message();
                    message.what = 4;
                    message.obj = dt;
                    handler.sendMessage(message);

                    // Message 6 shows the list and restores the scroll position. The 500 ms delay
                    // lets message 4 swap in the data and refresh the adapter first.
                    handler.sendEmptyMessageDelayed(6, 500);
                }
            } else {
                // On an error, only a standalone screen also opens a dialog; a composite screen
                // shows just the toast.
                if (!composite) {
                    Message message = new Message();
                    message.what = 3;
                    message.obj = response.message;
                    handler.sendMessage(message);
                }
                ToastUtil.show(activity, response.message);
            }
            // Page clicks set both buttons unclickable before sending, and this makes them
            // clickable again once the reply arrives.
            if (pageDownButton != null)
                pageDownButton.setClickable(true);
            if (pageUpButton != null)
                pageUpButton.setClickable(true);
        }

        @Override
        public void onTimeout() {
            // A timeout also sets dataReceived. A composite screen only hides the progress bar,
            // while a standalone one shows the timeout text from textProperties in a dialog.
            dataReceived = true;
            if (composite) {
                handler.sendEmptyMessage(1);
            } else {
                Message message = new Message();
                message.what = 3;
                message.obj = textProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT");
                handler.sendMessage(message);
            }
            if (pageDownButton != null)
                pageDownButton.setClickable(true);
            if (pageUpButton != null)
                pageUpButton.setClickable(true);
        }
    };

    /**
     * Callback for live-mode requests. It handles GETTICK replies with parseTick and GETETICK
     * replies with parseETick; any other command leaves dt null.
     */
    private TelegramCallback telegramCallbackDetail = new TelegramCallback() {
        @Override
        public void onResponse(TelegramResponse response) {
            dataReceived = true;
            handler.sendEmptyMessage(1);
            if (response.status == 0 && response.errorCode == 0) {
                if (response.requestId != requestId) {
                    return;
                }
                TickData dt = null;
                if (response.command.equals("GETTICK")) {
                    dt = ParserTelegram.parseTick(response.data, isOddLot);
                    if (null != currentItem.marketType && null != currentItem.itemType
                            && ((currentItem.itemType.equals("ZZ") && (currentItem.marketType.equals("07") || currentItem.marketType.equals("08") || currentItem.marketType.equals("09")))
                            || (currentItem.marketType.equals("05") && (currentItem.itemType.equals("02") || currentItem.itemType.equals("03"))))) {
                        // volume of these markets comes in a smaller unit
                        for (int m = 0; m < dt.rows.size(); m++) {
                            String[] s = dt.rows.get(m);
                            // For example, a volume of "12" becomes "12000000"; "0" is left alone
                            // so zero volumes stay zero. The change is made to the parsed row
                            // arrays before they reach the adapter.
                            if (!s[4].equals("0")) s[4] += "000000";
                            dt.rows.set(m, s);
                        }
                    }
                } else if (response.command.equals("GETETICK")) {
                    dt = ParserTelegram.parseETick(response.data);
                }

                if (dt != null) {
                    lastIndex = dt.lastIndex;
                    totalCount = dt.totalCount;

                    if (!composite) {
                        PublishTelegram publish = PublishTelegram.getInstance();
                        String id = currentItem.code;
                        // Odd-lot data is subscribed under the code with ".OD" appended, the same
                        // form pushObserver matches and requestData sends.
                        if (isOddLot) id += ".OD";
                        publish.subscribe(publish.getServerName(id, false), id);

                        if (!PushManager.getInstance().containsListener(pushObserver)) {
                            PushManager.getInstance().addListener(pushObserver);
                        }
                    }
                    Message message = new Message();
                    message.what = 4;
                    message.obj = dt;
                    handler.sendMessage(message);

                    handler.sendEmptyMessageDelayed(6, 500);
                }
            } else {
                if (!composite) {
                    Message message = new Message();
                    message.what = 3;
                    message.obj = response.message;
                    handler.sendMessage(message);
                }
                ToastUtil.show(activity, response.message);
            }
            if (pageUpButton != null)
                pageUpButton.setClickable(true);
            if (pageDownButton != null)
                pageDownButton.setClickable(true);
            if (pageUpButton != null && pageDownButton != null) {
                pageUpButton.setClickable(true);
                pageDownButton.setClickable(true);
            }
        }

        @Override
        public void onTimeout() {
            dataReceived = true;
            if (composite) {
                handler.sendEmptyMessage(1);
            } else {
                Message message = new Message();
                message.what = 3;
                message.obj = textProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT");
                handler.sendMessage(message);
            }
            if (pageUpButton != null)
                pageUpButton.setClickable(true);
            if (pageDownButton != null)
                pageDownButton.setClickable(true);
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (GlobalConfig.buildNumber == 0) {
            getTitleBar().refresh();
        }
        // Only in composite mode on build 3 with Medium set, the FunctionCode is passed to getParentFragment().onActivityResult
        // with request code 1.
        if (composite && GlobalConfig.buildNumber == 3 && config.getBoolean("Medium")) {
            Intent intent = new Intent();
            intent.putExtra("FunctionCode", config.getString("FunctionCode"));
            getParentFragment().onActivityResult(1, 0, intent);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == AppEventDispatcher.REQUEST_CODE) {
            AppEventDispatcher.getInstance().dispatch(activity, "TransactionDetail", AppEventDispatcher.REQUEST_CODE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        textProperties = PropertyLoader.getTextProperties(activity);
        configProperties = PropertyLoader.getConfigProperties(activity);
        if (savedInstanceState == null) {
            tickData = new TickData();
            firstIndex = -1;
            lastIndex = -1;
            // newStockDetail pages hold 5 rows; otherwise the row count comes from the ListCount
            // config property.
            if (newStockDetail) listCount = 5;
            else listCount = Integer.parseInt(configProperties.getProperty("ListCount"));
            pageIndex = 0;
            totalCount = 0;
            if (composite) {
                currentItem = FunctionUtil.getSharedBundle().getParcelable(BundleKeys.STOCK_ITEM);
            } else {
                currentItem = config.getParcelable("stkItem");
            }

            int state = config.getInt("Transactionstate");
            // Bundle.getInt returns 0 for a missing key, so without a Transactionstate entry the
            // screen starts in realtime mode. A negative value also leaves the default 0.
            if (state >= 0) transactionState = state;
            isOddLot = config.getBoolean("IsOddLotView", false);
            // LimitCount is taken only when positive, so 0 or a missing key leaves the row count
            // uncapped.
            if (config.getInt("LimitCount", 0) > 0)
                limitCount = config.getInt("LimitCount");
        } else {
            if (composite) {
                currentItem = FunctionUtil.getSharedBundle().getParcelable(BundleKeys.STOCK_ITEM);
                listPosition = savedInstanceState.getInt("ListviewPosition", 0);
                listY = savedInstanceState.getInt("ListviewY", 0);
                transactionState = savedInstanceState.getInt("TransactionState", 0);
                // On restore a missing PageCount yields 1, unlike the 0 used on a fresh start.
                pageIndex = savedInstanceState.getInt("PageCount", 1);
                totalCount = savedInstanceState.getInt("PageTotal", 0);
                tickData = savedInstanceState.getParcelable("TransactionData");
                flag = composite || savedInstanceState.getBoolean("Flag");
                firstIndex = savedInstanceState.getInt("FirstIndex");
                lastIndex = savedInstanceState.getInt("LastIndex");
                listCount = savedInstanceState.getInt("ListCount");
                isOddLot = savedInstanceState.getBoolean("IsOddLotView", false);
                if (savedInstanceState.getInt("LimitCount", 0) > 0)
                    limitCount = savedInstanceState.getInt("LimitCount");
            } else {
                currentItem = savedInstanceState.getParcelable("stkItem");
                listPosition = savedInstanceState.getInt("ListviewPosition", 0);
                listY = savedInstanceState.getInt("ListviewY", 0);
                transactionState = savedInstanceState.getInt("TransactionState", 0);
                pageIndex = savedInstanceState.getInt("PageCount", 1);
                totalCount = savedInstanceState.getInt("PageTotal", 0);
                tickData = savedInstanceState.getParcelable("TransactionData");
                flag = composite || savedInstanceState.getBoolean("Flag");
                firstIndex = savedInstanceState.getInt("FirstIndex");
                lastIndex = savedInstanceState.getInt("LastIndex");
                listCount = savedInstanceState.getInt("ListCount");
                isOddLot = savedInstanceState.getBoolean("IsOddLotView", false);
                if (savedInstanceState.getInt("LimitCount", 0) > 0)
                    limitCount = savedInstanceState.getInt("LimitCount");
            }
        }

        financeDb = new PreferenceStore(activity);
        // The stored title index defaults to 0, which selects the first odd-lot title set.
        financeDb.open();
        oddLotTitleIndex = financeDb.getInt(SettingKeys.ODD_LOT_TITLE_TYPE, 0);
    }

    @Override
    public void resetData() {

        listPosition = 0;
        listY = 0;
        tickData = new TickData();
        firstIndex = -1;
        lastIndex = -1;
        listCount = Integer.parseInt(PropertyLoader.getConfigProperties(activity).getProperty("ListCount"));
        pageIndex = 0;
        totalCount = 0;

        if (adapter != null) {
            // For odd-lot views, the summary row is refetched from the current item so the cleared
            // list still shows it.
            if (isOddLot)
                adapter.setOddLotValues(StockItemUtil.getOddLotSummary(activity, currentItem));
            adapter.notifyDataSetChanged();
        }

        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onItemChanged(STKItem item) {
        onStockChanged(item);
        reloadData();
    }

    /**
     * A push (the merged item, the pushed one), from the host's onPairSelected: the wide detail's section, the V3
     * detail's areas (and their full page) and pushUpdate (the phone's pages) all call it.
     */
    @Override
    public void onStkItemPush(STKItem current, STKItem pushed) {
        onStockPush(current, pushed);
    }

    /** pushUpdate's onItemPushed: the push is taken once, as onPairSelected's onStkItemPush. */
    @Override
    public void onStockItemPush(STKItem previous, STKItem current) {
    }

    @Override
    public void onStockChanged(STKItem item) {
        currentItem = item;
        pageIndex = 0;
        totalCount = 0;
        firstIndex = -1;
        lastIndex = -1;
        listPosition = 0;
        listY = 0;
        if (newStockDetail) {
            // Support is signalled by field number "100028" in the item's supported-field list; a
            // null list counts as unsupported.
            String[] supportfieldNo = PropertyLoader.getSupportedFieldNumbers(activity, item.itemType, item.marketType, item.code);
            boolean brokerTrans = false;
            if (supportfieldNo != null) {
                for (int i = 0; i < supportfieldNo.length; i++) {
                    if (supportfieldNo[i].equals("100028"))
                        brokerTrans = true;
                }
            }
            Message message = new Message();
            message.what = 12;
            // An unsupported item, or one carrying specialData, shows the not-supported panel
            // through message 12 and returns before the rows are touched.
            if (!brokerTrans || currentItem.specialData != null) {
                message.obj = Boolean.TRUE;
                handler.sendMessage(message);
                return;
            }
            message.obj = Boolean.FALSE;
            handler.sendMessage(message);

            if (currentItem != null && currentItem.marketType != null && currentItem.itemType != null) {
                if (currentItem.itemType.equals("ZZ")) {
                    isTWIndex = true;
                    columnNames = new String[]{"DATE", "INDEX_PRICE", "UPDN_PRICE", "SIMPLE_TOTAL_DEAL_MONEY"};
                } else {
                    isTWIndex = false;
                    columnNames = new String[]{"DATE", "DEAL", "STARTDAY", "UPDN_PRICE"};
                }
            } else {
                isTWIndex = false;
                columnNames = new String[]{"DATE", "DEAL", "VOLUME", "UPDN_PRICE"};
            }

            // The existing rows list is cleared and reused instead of replaced, so tickData keeps
            // the same list object.
            if (tickData.rows == null)
                tickData.rows = new ArrayList<>();
            else
                tickData.rows.clear();

            // In composite mode outside All mode, rows are seeded from the item's tickList through
            // addItems. All mode waits for a page reply instead.
            if (tickData.rows != null && transactionState != 1 && composite && item != null
                    && item.tickList != null && item.tickList.size() > 0) {
                ArrayList<String[]> newList = new ArrayList<String[]>();
                for (int i = 0; i < item.tickList.size(); i++) {
                    try {
                        String[] newData = item.tickList.get(i);
                        if (null != currentItem.marketType && null != currentItem.itemType
                                && ((currentItem.itemType.equals("ZZ") && (currentItem.marketType.equals("07") || currentItem.marketType.equals("08") || currentItem.marketType.equals("09")))
                                || (currentItem.marketType.equals("05") && (currentItem.itemType.equals("02") || currentItem.itemType.equals("03"))))) {
                            // For the listed market and item-type pairs, columns 1 and 4 are
                            // exchanged. newData is the array held by item.tickList, so the swap
                            // changes the item's own data; for example, a row with "100" at column
                            // 1 and "5" at column 4 ends with them reversed.
                            String swap = newData[1];
                            newData[1] = newData[4];
                            newData[4] = swap;
                        }
                        newList.add(newData);
                    } catch (Exception e) {
                    }
                }
                addItems(newList);
            }
        }
        if (adapter != null && adapter.getOddLotValues() != null) {
            adapter.setOddLotValues(null);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        textProperties = PropertyLoader.getTextProperties(activity);
        configProperties = PropertyLoader.getConfigProperties(activity);

        newStockDetail = config.getBoolean("NewStockDetail");

        if (!composite) {
            // A standalone screen sets pendingListener and lets BaseFragment build its part first;
            // the view built there is not used as this method's result.
            pendingListener = true;
            super.onCreateView(inflater, container, savedInstanceState);
        }

        // These registrations are paired with the unregister calls in onDestroyView. WINDOW_TOUCH is
        // registered only by the top-level view, not by a composite child.
        if (composite) {
            AppState.ObserverRegistry.register(this, ObserverType.WINDOW_CHANGE);
            if (!compositeChild)
                AppState.ObserverRegistry.register(this, ObserverType.WINDOW_TOUCH);
        }

        // Column sets are chosen in order: odd-lot views use the stored title set, newStockDetail
        // uses fixed keys, and otherwise config properties are chosen by market and item type.
        if (isOddLot) {
            columnNamesOddLot = new String[2][];
            columnNamesOddLot[0] = configProperties.getProperty("TRANSACTION_DETAIL_TITLE_COLUMN_NAME_ODD_LOT_1").split(",");
            columnNamesOddLot[1] = configProperties.getProperty("TRANSACTION_DETAIL_TITLE_COLUMN_NAME_ODD_LOT_2").split(",");

            columnNames = columnNamesOddLot[oddLotTitleIndex];
        } else if (newStockDetail) {
            if (currentItem != null && currentItem.marketType != null && currentItem.itemType != null) {
                if (currentItem.itemType.equals("ZZ")) {
                    isTWIndex = true;
                    columnNames = new String[]{"DATE", "INDEX_PRICE", "UPDN_PRICE", "SIMPLE_TOTAL_DEAL_MONEY"};
                } else {
                    isTWIndex = false;
                    columnNames = new String[]{"DATE", "DEAL", "STARTDAY", "UPDN_PRICE"};
                }
            } else {
                isTWIndex = false;
                columnNames = new String[]{"DATE", "DEAL", "VOLUME", "UPDN_PRICE"};
            }
        } else {
            if (currentItem != null && currentItem.marketType != null && currentItem.itemType != null) {
                if (currentItem.itemType.equals("ZZ") && (currentItem.marketType.equals("01") || currentItem.marketType.equals("02"))) {
                    isTWIndex = true;
                    columnNames = configProperties.getProperty("TRANSACTION_DETAIL_TITLE_COLUMN_NAME_ZZ").split(",");
                } else if ((currentItem.marketType.equals("05") && (currentItem.itemType.equals("02") || currentItem.itemType.equals("03")))
                        || (currentItem.itemType.equals("ZZ") && (currentItem.marketType.equals("07") || currentItem.marketType.equals("08") || currentItem.marketType.equals("09")))) {
                    isTWIndex = false;
                    columnNames = configProperties.getProperty("TRANSACTION_DETAIL_TITLE_COLUMN_NAME_ZZ_NOT_TW").split(",");
                } else {
                    isTWIndex = false;
                    columnNames = configProperties.getProperty("TRANSACTION_DETAIL_TITLE_COLUMN_NAME").split(",");
                }
            } else {
                isTWIndex = false;
                columnNames = configProperties.getProperty("TRANSACTION_DETAIL_TITLE_COLUMN_NAME").split(",");
            }
        }

        View rootLayout;
        // compositeChild screens, and build 3 screens with Simple set, use the simple layout. The
        // title sizing further down repeats the same test.
        if (compositeChild || (GlobalConfig.buildNumber == 3 && config.getBoolean("Simple"))) {
            rootLayout = inflater.inflate(LayoutIds.fragment_transaction_detail_simple, container, false);
        } else {
            rootLayout = inflater.inflate(LayoutIds.fragment_transaction_detail, container, false);
        }

        rootView = rootLayout;

        if (PropertyLoader.isTestMode(activity))
            PropertyLoader.tagViewsForTest("TransactionDetail", rootView);

        // On any build but 3, the shape drawable set next replaces this background colour.
        rootLayout.setBackgroundColor(composite ? 0 : Color.BLACK);

        if (GlobalConfig.buildNumber != 3)
            rootLayout.setBackgroundResource(DrawableRes.shape_black);

        progressBar = (RelativeLayout) rootView.findViewWithTag("ProgressBar");

        notSupportLayout = (RelativeLayout) rootLayout.findViewWithTag("ViewNotSupport");
        ((TextView) notSupportLayout.findViewWithTag("Text")).setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(activity, 16));

        // A composite top-level screen on builds other than 3 gets 5 dp top and bottom and 10 dp
        // side margins on the progress bar.
        if (GlobalConfig.buildNumber != 3 && composite && !compositeChild) {
            RelativeLayout.LayoutParams paramOfProgressBar = (RelativeLayout.LayoutParams) progressBar.getLayoutParams();
            paramOfProgressBar.topMargin = (int) ViewUtil.dpToPx(activity, 5);
            paramOfProgressBar.bottomMargin = (int) ViewUtil.dpToPx(activity, 5);
            paramOfProgressBar.leftMargin = (int) ViewUtil.dpToPx(activity, 10);
            paramOfProgressBar.rightMargin = (int) ViewUtil.dpToPx(activity, 10);
            progressBar.setLayoutParams(paramOfProgressBar);
        }

        // The mode and page controls are set up only when the layout has a view tagged ViewBottom;
        // reloadData also branches on whether bottomBar exists.
        bottomBar = rootLayout.findViewWithTag("ViewBottom");
        if (bottomBar != null) {
            LinearLayout.LayoutParams bottomParams = (LinearLayout.LayoutParams) bottomBar.getLayoutParams();
            bottomParams.height = (int) ViewUtil.dpToPx(activity, 35);
            bottomBar.setLayoutParams(bottomParams);

            realtimeButton = (Button) bottomBar.findViewWithTag("BtnRealTime");
            LinearLayout.LayoutParams btnParams = (LinearLayout.LayoutParams) realtimeButton.getLayoutParams();
            btnParams.width = (int) ViewUtil.dpToPx(activity, 50);
            realtimeButton.setLayoutParams(btnParams);
            realtimeButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(activity, 16));
            realtimeButton.setText(textProperties.getProperty("TRANSACTION_DETAIL_REALTIME", ""));
            realtimeButton.setContentDescription(textProperties.getProperty("TRANSACTION_DETAIL_REALTIME", ""));
            realtimeButton.setTextColor(ColorUtil.getColor(ThemeColors.NORMAL_TEXT));
            realtimeButton.setBackgroundResource(DrawableRes.btn_dgray);
            realtimeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    switchToRealtime();
                }
            });

            allButton = (Button) bottomBar.findViewWithTag("BtnAll");
            btnParams = (LinearLayout.LayoutParams) allButton.getLayoutParams();
            btnParams.width = (int) ViewUtil.dpToPx(activity, 50);
            allButton.setLayoutParams(btnParams);
            allButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(activity, 16));
            allButton.setText(textProperties.getProperty("TRANSACTION_DETAIL_ALL", ""));
            allButton.setContentDescription(textProperties.getProperty("TRANSACTION_DETAIL_ALL", ""));
            allButton.setTextColor(ColorUtil.getColor(ThemeColors.NORMAL_TEXT));
            allButton.setBackgroundResource(DrawableRes.btn_dgray);
            allButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clicking All while already in All mode does nothing, so the current page is
                    // not reset.
                    if (transactionState != 1) {
                        switchToAll();
                    }
                }
            });

            firstButton = bottomBar.findViewById(IdRes.btn_first);
            btnParams = (LinearLayout.LayoutParams) firstButton.getLayoutParams();
            btnParams.width = (int) ViewUtil.dpToPx(activity, 50);
            firstButton.setLayoutParams(btnParams);
            firstButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(activity, 16));
            firstButton.setText(textProperties.getProperty("TRANSACTION_DETAIL_FIRST", ""));
            firstButton.setContentDescription(textProperties.getProperty("TRANSACTION_DETAIL_FIRST", ""));
            firstButton.setTextColor(ColorUtil.getColor(ThemeColors.NORMAL_TEXT));
            firstButton.setBackgroundResource(DrawableRes.btn_dgray);
            firstButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    switchToFirst();
                }
            });

            pageView = rootLayout.findViewWithTag("ViewPage");

            // Highlights the button for the starting mode. Any value other than 0 or 2 highlights
            // All.
            if (transactionState == 0) {
                realtimeButton.setTextColor(selectedTextColor);
                realtimeButton.setBackgroundResource(DrawableRes.btn_lgray);
            } else if (transactionState == 2) {
                firstButton.setTextColor(firstSelectedTextColor);
                firstButton.setBackgroundResource(DrawableRes.btn_lgray);
            } else {
                allButton.setTextColor(selectedTextColor);
                allButton.setBackgroundResource(DrawableRes.btn_lgray);
            }

            //Page Up
            pageUpButton = (Button) bottomBar.findViewWithTag("BtnPageUp");
            pageUpButton.setBackgroundResource(DrawableRes.btn_previous_page);
            btnParams = (LinearLayout.LayoutParams) pageUpButton.getLayoutParams();
            btnParams.width = (int) ViewUtil.dpToPx(activity, 30);
            btnParams.height = (int) ViewUtil.dpToPx(activity, 30);
            pageUpButton.setLayoutParams(btnParams);
            pageUpButton.setContentDescription("TranPrePageBtn");
            pageUpButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Pages count back from the newest tick, so moving one page toward newer data
                    // adds listCount to the start index; for example, firstIndex 24 with listCount
                    // 20 becomes 44. Both page buttons stay unclickable until a callback or a
                    // failed send re-enables them.
                    listPosition = 0;
                    listY = 0;
                    firstIndex += listCount;
                    progressBar.setVisibility(View.VISIBLE);
                    pageIndex--;
                    updatePageControls();
                    pageUpButton.setClickable(false);
                    pageDownButton.setClickable(false);
                    requestData();
                }
            });

            //Page Down
            pageDownButton = (Button) bottomBar.findViewWithTag("BtnPageDown");
            pageDownButton.setBackgroundResource(DrawableRes.btn_next_page);
            // Page down starts disabled; updatePageControls enables it once totalCount shows there
            // is more than one page.
            pageDownButton.setEnabled(false);
            btnParams = (LinearLayout.LayoutParams) pageDownButton.getLayoutParams();
            btnParams.width = (int) ViewUtil.dpToPx(activity, 30);
            btnParams.height = (int) ViewUtil.dpToPx(activity, 30);
            pageDownButton.setLayoutParams(btnParams);
            pageDownButton.setContentDescription("NextPageBtn");
            pageDownButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listPosition = 0;
                    listY = 0;
                    // In simulated mode the next start is lastIndex - 1, or 1 when lastIndex is 1.
                    // In live mode it is lastIndex, or listCount - 1 when lastIndex is 0. For
                    // example, a live reply with lastIndex 25 makes the next request start at 25.
                    if (GlobalConfig.isSimulatedMode()) {
                        if (lastIndex == 1) firstIndex = lastIndex;
                        else
                            firstIndex = lastIndex - 1;
                    } else {
                        if (lastIndex == 0) firstIndex = listCount - 1;
                        else
                            firstIndex = lastIndex;
                    }
                    progressBar.setVisibility(View.VISIBLE);
                    pageIndex++;
                    updatePageControls();
                    pageUpButton.setClickable(false);
                    pageDownButton.setClickable(false);
                    requestData();
                }
            });

            pageCountText = (TextView) bottomBar.findViewWithTag("TextPageCount");
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) pageCountText.getLayoutParams();
            params.width = (int) ViewUtil.dpToPx(activity, 84);
            pageCountText.setLayoutParams(params);
            pageCountText.setContentDescription("PageCountBtn");
            pageCountText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(activity, 16));
            pageCountText.setTextColor(ColorUtil.getColor(ThemeColors.NORMAL_TEXT));
            pageCountText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The page count is totalCount divided by listCount, rounded up; 45 ticks at
                    // 20 per page give 3 pages, labelled "1" to "3". With totalCount 0 the menu is
                    // empty.
                    int pageTotal = totalCount / listCount + (totalCount % listCount == 0 ? 0 : 1);
                    String[] pages = new String[pageTotal];
                    for (int i = 0; i < pageTotal; i++)
                        pages[i] = String.valueOf(i + 1);

                    Bundle builderArgument = new Bundle();
                    builderArgument.putString("title", textProperties.getProperty("PAGE_DOALOG_TITLE", ""));
                    builderArgument.putString("back", textProperties.getProperty("CLOSE", ""));
                    builderArgument.putStringArray("menu", pages);

                    pageDialog = DialogHelper.createMenuDialog(activity,
                            builderArgument,
                            new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    pageDialog.dismiss();
                                    listPosition = 0;
                                    listY = 0;
                                    progressBar.setVisibility(View.VISIBLE);
                                    // The chosen menu position becomes the page index. With
                                    // totalCount 45 and listCount 20, choosing the second entry
                                    // (position 1) gives firstIndex 24 in live mode and 25 in
                                    // simulated mode.
                                    pageIndex = position;
                                    if (GlobalConfig.isSimulatedMode())
                                        firstIndex = totalCount - (listCount * position);
                                    else
                                        firstIndex = totalCount - (listCount * position) - 1;
                                    updatePageControls();
                                    requestData();
                                }
                            },
                            pageIndex);
                    pageDialog.show();
                }
            });

            // The page counter and arrows are visible only in All mode.
            pageView.setVisibility(transactionState == 1 ? View.VISIBLE : View.INVISIBLE);
            updatePageControls();
        }

        titleLayout = rootLayout.findViewById(IdRes.view_transaction_detail_title);
        // Title height depends on the layout: 20 dp under BestFiveFragment2 on build 1, 24 dp for
        // other composite children, and 30 dp otherwise. The params type follows the parent layout
        // used in each case.
        if (compositeChild || (GlobalConfig.buildNumber == 3 && config.getBoolean("Simple"))) {
            if (compositeChild) {
                if (GlobalConfig.buildNumber == 1 && getParentFragment() instanceof BestFiveFragment2) {
                    titleLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) ViewUtil.dpToPx(activity, 20)));
                } else {
                    titleLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) ViewUtil.dpToPx(activity, 24)));
                }
            } else {
                titleLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) ViewUtil.dpToPx(activity, 30)));
            }
        } else {
            titleLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) ViewUtil.dpToPx(activity, 30)));
        }
        if (GlobalConfig.buildNumber == 3) {
            titleLayout.setBackgroundColor(Color.parseColor("#ff090A0B"));
        }

        // titleViews is indexed like columnNames. Handler case 11 relies on this to relabel titles
        // when the column set changes.
        titleViews = new DratetoTextView[columnNames.length];

        // 標題
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1F);
        for (int i = 0; i < columnNames.length; i++) {
            // For odd-lot views the last title is a clickable container holding the label and a
            // small arrow, and clicking it opens the popup that switches between the two title
            // sets.
            if (isOddLot && (i == columnNames.length - 1)) {
                LinearLayout company = new LinearLayout(activity);
                company.setOrientation(LinearLayout.HORIZONTAL);
                company.setBackgroundColor(0xFF2C3235);
                company.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        columnPopup.show();
                    }
                });

                columnPopup = new ListPopupWindow(activity);
                // The popup is one fifth of the screen width and is anchored to the last title's
                // container.
                columnPopup.setWidth((int) ViewUtil.getScreenWidth(activity) / 5);
                columnPopup.setModal(true);
                columnPopup.setAnchorView(company);
                columnPopup.setAdapter(new PopupMenuAdapter(new String[]{
                        textProperties.getProperty("ODD_STARTDAY"),
                        textProperties.getProperty("SPREAD")
                }));
                columnPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                    }
                });

                DratetoTextView textView = new DratetoTextView(activity);
                titleViews[i] = textView;
                company.addView(textView, textParams);

                ImageView imageView = new ImageView(activity);
                imageView.setImageResource(DrawableRes.b_btn_more_small_n);
                LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(ViewUtil.dpToPxInt(activity, 7), ViewUtil.dpToPxInt(activity, 7));
                params2.gravity = Gravity.BOTTOM;
                company.addView(imageView, params2);

                titleLayout.addView(company, textParams);
            } else {
                DratetoTextView textView = new DratetoTextView(activity);
                titleViews[i] = textView;
                titleLayout.addView(textView, textParams);
            }
        }

        for (int i = 0; i < columnNames.length; i++) {
            DratetoTextView titleView = titleViews[i];
            titleView.setText(textProperties.getProperty(columnNames[i]));
            // Odd-lot titles align the first column left and the rest right, and give the last,
            // switchable column a lighter background and the tag oddTitleLast.
            if (isOddLot) {
                if (i == columnNames.length - 1) {
                    titleView.setBackgroundColor(0xFF2C3235);
                    titleView.setTag("oddTitleLast");
                } else {
                    titleView.setBackgroundColor(0xFF1A2125);
                }
                if (i == 0) {
                    titleView.setGravity(Gravity.LEFT | Gravity.CENTER);
                } else {
                    titleView.setGravity(Gravity.RIGHT | Gravity.CENTER);
                }
            } else {
                titleView.setGravity(Gravity.CENTER);
            }
            if (GlobalConfig.buildNumber == 3) {
                titleView.setTextColor(Color.parseColor("#ff777E81"));
            } else if (isOddLot) {
                titleView.setTextColor(0xFFA3AEB2);
            } else {
                titleView.setTextColor(0xFFFFFFFF);
            }
            // The 14 dp size is used for build 2 composite children and for build 1 under
            // BestFiveFragment2; every other case uses 16 dp.
            if (GlobalConfig.buildNumber == 2 && compositeChild) {
                titleView.setTextSize((int) ViewUtil.dpToPx(activity, 14));
            } else if (GlobalConfig.buildNumber == 1 && composite && getParentFragment() instanceof BestFiveFragment2) {
                titleView.setTextSize((int) ViewUtil.dpToPx(activity, 14));
            } else {
                titleView.setTextSize((int) ViewUtil.dpToPx(activity, 16));
            }
            titleView.invalidate();
        }

        // The adapter is kept when the view is recreated and reads tickData from this fragment, so
        // restored rows reappear without a new request.
        if (adapter == null)
            adapter = new TransactionAdapter();
        else
            adapter.notifyDataSetChanged();

        listView = (ListView) rootLayout.findViewWithTag("ListView");
        listView.setAdapter(adapter);
        // Restores the scroll position saved by the idle-scroll listener or onSaveInstanceState.
        listView.setSelectionFromTop(listPosition, listY);

        if (GlobalConfig.buildNumber == 3) {
            listView.setDivider(activity.getApplication().getResources().getDrawable(DrawableRes.bg_sepa_hori));
        }
        // Simple build 3 screens and odd-lot views make the list unfocusable.
        if ((GlobalConfig.buildNumber == 3 && config.getBoolean("Simple")) || isOddLot) {
            listView.setFocusable(false);
            listView.setFocusableInTouchMode(false);
        }

        if (!newStockDetail) {
            // When scrolling stops, the first visible row and its top offset are recorded; an
            // empty list records an offset of 0.
            listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                        listPosition = listView.getFirstVisiblePosition();
                        listY = (listView.getChildAt(0) == null) ? 0 : listView.getChildAt(0).getTop();
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                }
            });
        } else {
            // newStockDetail lists are not focusable and are disabled, so no scroll position is
            // tracked.
            listView.setFocusable(false);
            listView.setFocusableInTouchMode(false);
            listView.setEnabled(false);
        }

        // A composite top-level screen on builds other than 3 drops the side margins and
        // background of the view tagged ViewMain.
        if (GlobalConfig.buildNumber != 3 && composite && !compositeChild) {
            RelativeLayout.LayoutParams paramOfMainView = (RelativeLayout.LayoutParams) rootLayout.findViewWithTag("ViewMain").getLayoutParams();
            paramOfMainView.leftMargin = 0;
            paramOfMainView.rightMargin = 0;
            rootLayout.findViewWithTag("ViewMain").setLayoutParams(paramOfMainView);
            rootLayout.findViewWithTag("ViewMain").setBackgroundDrawable(null);
        }

        if (composite) {
            // On build 2 the bottom bar is hidden while WINDOW_STATUS is 2, the same rule handler
            // case 0 applies when the status changes later.
            if (GlobalConfig.buildNumber == 2 && bottomBar != null) {
                if (AppState.StatusStore.getInt(BundleKeys.WINDOW_STATUS) == 2)
                    bottomBar.setVisibility(View.GONE);
                else
                    bottomBar.setVisibility(View.VISIBLE);
            }
            // The gesture detector is attached to both the root and the list, because touches on
            // the list would otherwise not reach the root's listener; GestureListener turns a
            // double tap into a parent or window notification.
            final GestureDetector gestureDetector = new GestureDetector(activity, new TransactionDetailFragment2.GestureListener());
            rootLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return gestureDetector.onTouchEvent(event);
                }
            });
            listView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return gestureDetector.onTouchEvent(event);
                }
            });
        } else {
            bottomBar.setVisibility(View.VISIBLE);
        }

        if (newStockDetail) {
            titleLayout.setVisibility(View.GONE);
        }

        return rootLayout;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (composite) {
            AppState.ObserverRegistry.unregister(this, ObserverType.WINDOW_CHANGE);
            // Composite screens also unregister STOCK_PUSH, besides the two types registered in
            // onCreateView.
            AppState.ObserverRegistry.unregister(this, ObserverType.STOCK_PUSH);
            if (!compositeChild)
                AppState.ObserverRegistry.unregister(this, ObserverType.WINDOW_TOUCH);
        } else {
            // A standalone screen removes the push listener that the callbacks added after the
            // first good reply, and releases its telegram use.
            PushManager.getInstance().removeListener(pushObserver);
            releaseTelegram();
        }
        rootView.setOnTouchListener(null);
        listView.setOnTouchListener(null);

        listView.setAdapter(null);
        listView.setOnScrollListener(null);
        handler.removeCallbacksAndMessages(null);

        // Reports the mode under TransactionState, so the parent can reopen this screen in the
        // same mode.
        Intent intent = new Intent();
        intent.putExtra("TransactionState", this.transactionState);
        getParentFragment().onActivityResult(1010, 0, intent);
    }

    private void switchToFirst() {
        // lastIndex is set to 0 and totalCount is left unchanged; the page counter stays hidden,
        // so only the start index matters for the request.
        lastIndex = 0;
        listPosition = 0;
        listY = 0;
        progressBar.setVisibility(View.VISIBLE);
        pageIndex = 0;
        // First mode starts at index 1 in simulated mode and at listCount - 1 (the newest of the
        // day's first listCount ticks, as page down's fallback) in live mode. The page counter is hidden.
        firstIndex = GlobalConfig.isSimulatedMode() ? 1 : listCount - 1;
        transactionState = 2;
        pageView.setVisibility(View.INVISIBLE);
        realtimeButton.setBackgroundResource(DrawableRes.btn_dgray);
        firstButton.setBackgroundResource(DrawableRes.btn_lgray);
        allButton.setBackgroundResource(DrawableRes.btn_dgray);
        realtimeButton.setTextColor(ColorUtil.getColor(ThemeColors.NORMAL_TEXT));
        firstButton.setTextColor(firstSelectedTextColor);
        allButton.setTextColor(ColorUtil.getColor(ThemeColors.NORMAL_TEXT));
        requestData();
    }

    private void switchToRealtime() {
        // Returns to live mode with every index back at -1. The list stays hidden until message 6
        // follows a good reply, so old rows are not shown under new data.
        pageIndex = 0;
        totalCount = 0;
        firstIndex = -1;
        lastIndex = -1;
        listPosition = 0;
        listY = 0;
        progressBar.setVisibility(View.VISIBLE);
        listView.setVisibility(View.INVISIBLE);
        transactionState = 0;
        realtimeButton.setBackgroundResource(DrawableRes.btn_lgray);
        firstButton.setBackgroundResource(DrawableRes.btn_dgray);
        allButton.setBackgroundResource(DrawableRes.btn_dgray);
        realtimeButton.setTextColor(selectedTextColor);
        firstButton.setTextColor(ColorUtil.getColor(ThemeColors.NORMAL_TEXT));
        allButton.setTextColor(ColorUtil.getColor(ThemeColors.NORMAL_TEXT));
        pageView.setVisibility(View.INVISIBLE);
        requestData();
    }

    private void switchToAll() {
        // Starts All mode from page zero with the list hidden until the reply. The page buttons
        // are made clickable again right after sending, so they stay usable even while the request
        // is still pending.
        pageIndex = 0;
        totalCount = 0;
        firstIndex = -1;
        lastIndex = -1;
        listPosition = 0;
        listY = 0;
        progressBar.setVisibility(View.VISIBLE);
        listView.setVisibility(View.INVISIBLE);
        transactionState = 1;
        allButton.setBackgroundResource(DrawableRes.btn_lgray);
        firstButton.setBackgroundResource(DrawableRes.btn_dgray);
        realtimeButton.setBackgroundResource(DrawableRes.btn_dgray);
        realtimeButton.setTextColor(ColorUtil.getColor(ThemeColors.NORMAL_TEXT));
        firstButton.setTextColor(ColorUtil.getColor(ThemeColors.NORMAL_TEXT));
        allButton.setTextColor(selectedTextColor);
        firstButton.setVisibility(View.VISIBLE);
        pageView.setVisibility(View.VISIBLE);
        updatePageControls();
        requestData();

        pageDownButton.setClickable(true);
        pageUpButton.setClickable(true);
    }

    public void requestData() {
        // Items with specialData set, or a null current item, get the not-supported text instead
        // of a request.
        if (currentItem != null && currentItem.specialData == null) {
            dataReceived = false;
            // Composite children collapse the not-supported panel (GONE); other screens keep its
            // space (INVISIBLE).
            if (compositeChild) {
                if (notSupportLayout != null)
                    notSupportLayout.setVisibility(View.GONE);
            } else {
                if (notSupportLayout != null)
                    notSupportLayout.setVisibility(View.INVISIBLE);
            }
            String marketNo = currentItem.marketType != null ? currentItem.marketType : "";
            String itemType = currentItem != null ? currentItem.itemType : "";

            // Without an item type, no request is sent and only the progress indicator is cleared.
            if (itemType == null || marketNo == null) {
                if (composite) {
                    handler.sendEmptyMessage(1);
                } else
                    host.dismissProgress();
            } else {
                String telegram;
                // The command is GETETICK only for non-odd-lot items of item type ZZ in market 01
                // or 02. Every other case, odd-lot views included, sends GETTICK. The column set
                // is reassigned alongside so that titles and replies agree.
                String telegramOddLot = "GETETICK";
                String telegram2 = "GETTICK";

                if (isOddLot) {
                    columnNames = columnNamesOddLot[oddLotTitleIndex];

                    telegram = telegram2;
                } else {
                    telegram = telegramOddLot;
                    if (newStockDetail) {
                        if (itemType.equals("ZZ") && (marketNo.equals("01") || marketNo.equals("02"))) {
                            isTWIndex = true;
                            columnNames = new String[]{"DATE", "INDEX_PRICE", "UPDN_PRICE", "SIMPLE_TOTAL_DEAL_MONEY"};
                        } else {
                            isTWIndex = false;
                            columnNames = new String[]{"DATE", "DEAL", "STARTDAY", "UPDN_PRICE"};
                            telegram = telegram2;
                        }
                    } else {
                        if (itemType.equals("ZZ") && (marketNo.equals("01") || marketNo.equals("02"))) {
                            isTWIndex = true;
                            columnNames = PropertyLoader.getConfigProperties(activity).getProperty("TRANSACTION_DETAIL_TITLE_COLUMN_NAME_ZZ", "").split(",");
                        } else if ((currentItem.marketType.equals("05") && (currentItem.itemType.equals("02") || currentItem.itemType.equals("03")))
                                || (currentItem.itemType.equals("ZZ") && (currentItem.marketType.equals("07") || currentItem.marketType.equals("08") || currentItem.marketType.equals("09")))) {
                            isTWIndex = false;
                            columnNames = PropertyLoader.getConfigProperties(activity).getProperty("TRANSACTION_DETAIL_TITLE_COLUMN_NAME_ZZ_NOT_TW").split(",");
                            telegram = telegram2;
                        } else {
                            isTWIndex = false;
                            columnNames = PropertyLoader.getConfigProperties(activity).getProperty("TRANSACTION_DETAIL_TITLE_COLUMN_NAME", "").split(",");
                            telegram = telegram2;
                        }
                    }
                }

                // Message 11 relabels or rebuilds the title row on the handler to match the
                // columns just chosen.
                handler.sendEmptyMessage(11);

                // Simulated mode sends listCount rows from firstIndex through the simulated
                // callback. Live mode sends to the query server for the code (with ".OD" for
                // odd-lot) through telegramCallbackDetail.
                if (GlobalConfig.isSimulatedMode()) {
                    if (firstIndex < 0) firstIndex = 0;
                    requestId = PublishTelegram.getInstance().send(RequestBuilder.getInstance().buildSimulatedTickRequest(currentItem.code, listCount, firstIndex), telegramCallback);
                } else {
                    String stockCode = currentItem.code;
                    if (isOddLot) stockCode += ".OD";

                    requestId = PublishTelegram.getInstance().sendTo(PublishTelegram.getInstance().getServerName(stockCode, true), RequestBuilder.getInstance().buildTickRequest(telegram, currentItem.marketType, stockCode, firstIndex, listCount), telegramCallbackDetail);
                }

                // A negative id means the send failed. The error is shown, progress is cleared and
                // the page buttons are unlocked, because no callback will come to do it.
                if (requestId < 0) {
                    ToastUtil.show(activity, getErrorMessage(requestId));
                    host.dismissProgress();
                    handler.sendEmptyMessage(1);
                    if (pageUpButton != null)
                        pageUpButton.setClickable(true);
                    if (pageDownButton != null)
                        pageDownButton.setClickable(true);
                } else if (composite)
                    handler.sendEmptyMessage(2);
            }
        } else {
            ((TextView) notSupportLayout.findViewWithTag("Text")).setText(String.format(textProperties.getProperty("FUNCTION_NOT_SUPPORT_1"), textProperties.getProperty("TRANSACTION_DETAIL")));
            notSupportLayout.setVisibility(View.VISIBLE);
        }
    }

    private void updatePageControls() {
        // The page total is totalCount / listCount rounded up. For 45 ticks at 20 per page on the
        // first page, the label is "001/003", page up is disabled and page down is enabled because
        // 45 > 20. The last page disables page down instead.
        if (totalCount > 0) {
            pageCountText.setText(String.format("%03d/%03d", pageIndex + 1, totalCount / listCount + (totalCount % listCount == 0 ? 0 : 1)));
            if (pageIndex == 0) {
                pageUpButton.setEnabled(false);
                if (totalCount > listCount) {
                    pageDownButton.setEnabled(true);
                } else {
                    pageDownButton.setEnabled(false);
                }
            } else if (pageIndex == totalCount / listCount + (totalCount % listCount == 0 ? 0 : 1) - 1) {
                pageUpButton.setEnabled(true);
                pageDownButton.setEnabled(false);
            } else {
                pageUpButton.setEnabled(true);
                pageDownButton.setEnabled(true);
            }
        } else {
            pageCountText.setText("--/--");
            pageUpButton.setEnabled(false);
            pageDownButton.setEnabled(false);
        }
    }

    // Prepends the rows newer than the current first row and keeps at most 101 rows.
    private void mergeTickList(ArrayList<String[]> fromList) {
        // The column compared is 6 for index layouts and 4 otherwise. Item type ZZ outside markets
        // 01 and 02 compares column 1 instead, the column that onStockPush's swap fills with the
        // pushed volume.
        int baseIndex = isTWIndex ? 6 : 4;
        if (currentItem.itemType.equals("ZZ") && !currentItem.marketType.equals("01") && !currentItem.marketType.equals("02")) {
            baseIndex = 1;
        }

        // With no rows, the base is 0, so only incoming values above 0 count as new.
        // NewStockDetail lowers it to -1 so a first row with value 0 is still taken.
        long baseValue = 0;
        if (tickData.rows.size() > 0) {
            String[] baseArray = tickData.rows.get(0);
            if (baseArray != null) {
                try {
                    baseValue = Long.parseLong(baseArray[baseIndex]);
                } catch (Exception e) {
                    StringBuilder data = new StringBuilder();
                    for (String d : baseArray)
                        data.append(d).append(",");
                    ErrorLogger.logException(e, "Data :" + data.toString() + "stk :" + currentItem.describe());
                }
            }
        } else if (config.getBoolean("NewStockDetail")){
            baseValue = -1;
        }

        int newDataIndex = -1;
        if (!fromList.isEmpty()) {
            // Scans from the end for the last index whose value exceeds the base. For example,
            // with a base of 100 and incoming values 130, 120, 110, 90, the scan stops at 110
            // (index 2).
            for (int i = fromList.size() - 1; i >= 0; i--) {
                try {
                    if (Long.parseLong(fromList.get(i)[baseIndex]) > baseValue) {
                        newDataIndex = i;
                        break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        if (newDataIndex >= 0) {
            // Inserting from that index down to 0, each at position 0, keeps the incoming order
            // ahead of the old rows; the example above gives 130, 120, 110, 100 and so on.
            for (int i = newDataIndex; i >= 0; i--) {
                if (i < fromList.size()) {
                    tickData.rows.add(0, fromList.get(i));
                }
            }
        }

        if (tickData.rows.size() > (isTWIndex ? 100 : 100) + 1) {
            for (int i = tickData.rows.size() - 1; i >= (isTWIndex ? 100 : 100) + 1; i--) {
                tickData.rows.remove(i);
            }
        }
    }

    private void addItems(ArrayList<String[]> lst) {
        // Pushed rows are dropped until the first reply has arrived, except on newStockDetail
        // screens.
        if (!newStockDetail && !dataReceived)
            return;
        if (lst != null) {
            // First mode shows the earliest ticks, so it stops taking pushes once 101 rows are
            // held.
            if (transactionState == 2) {
                if (tickData.rows.size() >= (isTWIndex ? 100 : 100) + 1)
                    return;
                mergeTickList(lst);
            } else {
                // An incoming list longer than 101 rows replaces the current rows with its first
                // 101 instead of being merged.
                if (lst.size() > (isTWIndex ? 100 : 100) + 1) {

                    tickData.rows.clear();

                    for (int i = 0; i < (isTWIndex ? 100 : 100) + 1; i++)
                        tickData.rows.add(lst.get(i));
                } else {
                    mergeTickList(lst);
                }
            }
        }
        // The adapter is notified even when lst is null or nothing new was merged.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onStockPush(STKItem latest, STKItem pre) {
        currentItem = latest;
        if (newStockDetail) {
            String[] supportfieldNo = PropertyLoader.getSupportedFieldNumbers(activity, currentItem.itemType, currentItem.marketType, currentItem.code);
            boolean brokerTrans = false;
            if (supportfieldNo != null) {
                for (int i = 0; i < supportfieldNo.length; i++) {
                    if (supportfieldNo[i].equals("100027"))
                        brokerTrans = true;
                }
            }
            if (!brokerTrans) {
                return;
            }
        }


        // All mode ignores pushed ticks, so a fixed page is not shifted while it is being read.
        if (tickData.rows != null && transactionState != 1) {
            if (isOddLot) {
                if (composite && currentItem != null && currentItem.oddLotTickList != null && currentItem.oddLotTickList.size() > 0) {
                    ArrayList<String[]> newList = new ArrayList<String[]>();
                    for (int i = 0; i < currentItem.oddLotTickList.size(); i++) {
                        try {
                            String[] newData = currentItem.oddLotTickList.get(i);
                            if (null != currentItem.marketType && null != currentItem.itemType
                                    && ((currentItem.itemType.equals("ZZ") && (currentItem.marketType.equals("07") || currentItem.marketType.equals("08") || currentItem.marketType.equals("09")))
                                    || (currentItem.marketType.equals("05") && (currentItem.itemType.equals("02") || currentItem.itemType.equals("03"))))) {
                                // The same in-place swap of columns 1 and 4 as in onStockChanged,
                                // applied to the item's odd-lot rows.
                                String swap = newData[1];
                                newData[1] = newData[4];
                                newData[4] = swap;
                            }
                            newList.add(newData);
                        } catch (Exception e) {
                        }
                    }
                    addItems(newList);
                }
            } else if (composite && currentItem != null && currentItem.tickList != null && currentItem.tickList.size() > 0) {
                ArrayList<String[]> newList = new ArrayList<String[]>();
                for (int i = 0; i < currentItem.tickList.size(); i++) {
                    try {
                        String[] newData = currentItem.tickList.get(i);
                        if (null != currentItem.marketType && null != currentItem.itemType
                                && ((currentItem.itemType.equals("ZZ") && (currentItem.marketType.equals("07") || currentItem.marketType.equals("08") || currentItem.marketType.equals("09")))
                                || (currentItem.marketType.equals("05") && (currentItem.itemType.equals("02") || currentItem.itemType.equals("03"))))) {
                            String swap = newData[1];
                            newData[1] = newData[4];
                            newData[4] = swap;
                        }
                        newList.add(newData);
                    } catch (Exception e) {
                    }
                }
                addItems(newList);
            }
        }
        // A non-null summary is posted as message 14, where only odd-lot views use it.
        String[] s = StockItemUtil.getOddLotSummary(activity, currentItem);
        if (s != null) {
            Message m = new Message();
            m.what = 14;
            m.obj = s;
            handler.sendMessage(m);
        }
    }

    public void reloadData() {
        // Market 05 items with any code other than POW00 are forced into All mode, with the mode
        // buttons hidden and paging reset. newStockDetail screens reset without requesting. Every
        // other item re-runs the switch method for the current mode, which also sends the request.
        if (bottomBar != null) {
            if (currentItem != null && currentItem.marketType != null && currentItem.marketType.equals("05") && currentItem.code != null && !currentItem.code.equals("POW00")) {
                transactionState = 1;
                pageIndex = 0;
                totalCount = 0;
                firstIndex = -1;
                lastIndex = -1;
                listPosition = 0;
                listY = 0;
                progressBar.setVisibility(View.VISIBLE);
                listView.setVisibility(View.INVISIBLE);
                transactionState = 1;
                pageView.setVisibility(View.VISIBLE);
                realtimeButton.setVisibility(View.GONE);
                allButton.setVisibility(View.GONE);
                firstButton.setVisibility(View.GONE);
                if (!newStockDetail)
                    requestData();
            } else {
                switch (transactionState) {
                    case 0:
                        switchToRealtime();
                        break;
                    case 1:
                        switchToAll();
                        break;
                    case 2:
                        switchToFirst();
                        break;
                }
            }
        } else {
            // Without a bottom bar there are no mode buttons, so a request is sent directly once
            // the fragment has an activity.
            if (activity != null)
                requestData();
        }

        // On build 2 the same market 05 rule sets All mode, whether or not this is a composite
        // child.
        if (GlobalConfig.buildNumber == 2) {
            if (compositeChild) {
                if (currentItem != null && currentItem.marketType != null && currentItem.marketType.equals("05") && currentItem.code != null && !currentItem.code.equals("POW00")) {
                    transactionState = 1;
                }
            } else {
                if (currentItem != null && currentItem.marketType != null && currentItem.marketType.equals("05") && currentItem.code != null && !currentItem.code.equals("POW00")) {
                    transactionState = 1;
                } else {
                    AppState.StatusStore.getInt(BundleKeys.WINDOW_STATUS);
                }
            }
        }
    }

    public void refreshData() {
        reloadData();
    }

    /**
     * Lists the two odd-lot title choices for the popup on the last title column; first tracks
     * which one is highlighted.
     */
    private class PopupMenuAdapter extends BaseAdapter {
        String[] items;
        int first;

        public PopupMenuAdapter(String[] labels) {
            items = labels;
            // Starts from the stored selection, so the highlight matches the titles shown when the
            // popup opens.
            first = oddLotTitleIndex;
        }

        @Override
        public int getCount() {
            return items.length;
        }

        @Override
        public Object getItem(int position) {
            return items[position];
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = activity.getLayoutInflater()
                        .inflate(LayoutIds.listpopup_item, parent, false);
            }

            TextView tv = (TextView) convertView.findViewById(IdRes.textview_item);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ViewUtil.dpToPx(activity, 12));
            tv.setText(items[position]);

            // The selected entry uses the highlight colour; the other entry uses the plain
            // background.
            if(position == first)
                convertView.setBackgroundColor(0xFF0C8BCE);
            else
                convertView.setBackgroundColor(0xFF2D3236);

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A new choice is stored in financeDb and swaps the column set. Message 11
                    // relabels the titles and message 13 invalidates the adapter so every row is
                    // redrawn with the new column keys. Picking the current entry only closes the
                    // popup.
                    if(first != position){
                        first = position;
                        oddLotTitleIndex = position;
                        financeDb.putInt(SettingKeys.ODD_LOT_TITLE_TYPE, oddLotTitleIndex);
                        columnNames = columnNamesOddLot[oddLotTitleIndex];
                        handler.sendEmptyMessage(11);
                        handler.sendEmptyMessage(13);
                    }
                    columnPopup.dismiss();
                }
            });
            return convertView;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("ListviewPosition", listPosition);
        outState.putInt("ListviewY", listY);
        outState.putInt("TransactionState", transactionState);
        outState.putInt("PageCount", pageIndex);
        outState.putInt("PageTotal", totalCount);
        outState.putParcelable("TransactionData", tickData);
        outState.putBoolean("Flag", flag);
        outState.putInt("FirstIndex", firstIndex);
        outState.putInt("LastIndex", lastIndex);
        outState.putInt("ListCount", listCount);
        outState.putBoolean("IsOddLotView", isOddLot);
        outState.putInt("LimitCount", limitCount);
        // The item is saved only for standalone screens, because composite screens take it from
        // the shared bundle on restore.
        if (!composite)
            outState.putParcelable("stkItem", currentItem);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (isReloadNeeded() || config.getBoolean("Reload")) {
            if (config.containsKey("Reload"))
                config.putBoolean("Reload", false);
            if (PushManager.getInstance().isConnected(PublishTelegram.getInstance().getServerName(currentItem.code, true))) {
                if (!newStockDetail)
                    requestData();
            }
        }
        // Odd-lot views call getParentFragment().onActivityResult with code 105 each time this runs.
        if (isOddLot)
            getParentFragment().onActivityResult(105, 0, null);
    }

    @Override
    public void onObserverEvent(ObserverType type, final Bundle data1, final Bundle data2) {
        if (type == ObserverType.WINDOW_CHANGE) {
            if (!compositeChild) {
                Message m = new Message();
                m.what = 0;
                m.arg1 = data1.getInt("BEFORE_STATUS");
                m.arg2 = data1.getInt("AFTER_STATUS");
                handler.sendMessage(m);
            }
        } else if (type == ObserverType.WINDOW_TOUCH) {
            Message m = new Message();
            m.what = 10;
            m.setData(data2);
            handler.sendMessage(m);
        }
    }

    private final PushListener pushObserver = new PushListener() {
        // Receives raw pushes while a standalone screen is subscribed, parses them and takes only
        // the first parsed item.
        @Override
        public void onPush(String channel, String topic, byte[] message) {
            STKItem stk = ParserTelegram.parse(ParserTelegram.ParserType.PUSH, message).items.get(0);
            // Only realtime mode uses pushes, and only for the current code or its ".OD" form.
            // Odd-lot views take the odd-lot tick list; the others take the regular one.
            if (transactionState == 0 && currentItem != null
                    && (stk.code.equals(currentItem.code) || stk.code.equals(currentItem.code + ".OD"))) {
                ArrayList<String[]> ticks = isOddLot ? stk.oddLotTickList : stk.tickList;
                if (ticks != null) {
                    Message m = new Message();
                    m.what = 5;
                    m.obj = ticks;
                    handler.sendMessage(m);
                }
                String[] s = StockItemUtil.getOddLotSummary(activity, stk);
                if (s != null) {
                    Message m = new Message();
                    m.what = 14;
                    m.obj = s;
                    handler.sendMessage(m);
                }
            }
        }

        @Override
        public void onPushError(String channel, String topic) {
        }
    };

    @Override
    protected void onTelegramEvent(TelegramEvent event) {
        if (event.status == 0) {
            PublishTelegram publish = PublishTelegram.getInstance();
            String serverName = publish.getServerName(currentItem.code, true);

            if (event.serverName.equals(serverName)) {
                if (AppState.StatusStore.getInt(BundleKeys.WINDOW_STATUS) == 2)
                    refreshData();
            } else if (event.serverName.equals(publish.getServerName(currentItem.code, false))) {
                if (!composite)
                    publish.subscribe(publish.getServerName(currentItem.code, false), currentItem.code);
            }
        } else {
            handler.sendEmptyMessage(1);
        }
    }

    /**
     * Every UI change from callbacks, pushes and observers runs through these message codes; the
     * what value picks the action, and unknown codes return false.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0: {
                    // When WINDOW_STATUS moves to 2, the bottom bar is hidden and the mode is
                    // picked by market: All for market 05 (except code POW00), realtime for
                    // everything else. Any other change just shows the bar.
                    if (msg.arg1 != msg.arg2) {
                        int targetStatus = msg.arg2;

                        if (targetStatus == 2) {
                            bottomBar.setVisibility(View.GONE);
                            if (currentItem != null && currentItem.marketType != null && currentItem.marketType.equals("05") &&
                                    currentItem.code != null && !currentItem.code.equals("POW00")) {
                                allButton.setBackgroundResource(DrawableRes.btn_lgray);
                                switchToAll();
                            } else {
                                realtimeButton.setBackgroundResource(DrawableRes.btn_lgray);
                                switchToRealtime();
                            }
                        } else {
                            bottomBar.setVisibility(View.VISIBLE);
                        }
                    }
                }
                return true;
                case 1: {
                    progressBar.setVisibility(View.INVISIBLE);
                }
                return true;
                case 2: {
                    if (!newStockDetail)
                        progressBar.setVisibility(View.VISIBLE);
                }
                return true;
                case 3: {
                    DialogHelper.createMessageDialog(activity, (String) msg.obj, null).show();
                }
                return true;
                case 4: {
                    // Page controls exist only where the bottom bar is built, so simple layouts
                    // and composite children skip them.
                    if (!compositeChild && !(GlobalConfig.buildNumber == 3 && config.getBoolean("Simple"))) {
                        updatePageControls();
                    }
                    // The parsed reply replaces tickData as a whole. Odd-lot views then refresh
                    // the summary row from the current item.
                    tickData = (TickData) msg.obj;
                    if (isOddLot)
                        adapter.setOddLotValues(StockItemUtil.getOddLotSummary(activity, currentItem));
                    adapter.notifyDataSetChanged();
                }
                return true;
                case 5: {
                    // Pushed rows from pushObserver are merged here by addItems.
                    addItems((ArrayList<String[]>) msg.obj);
                }
                return true;
                case 6: {
                    // Reveals the list hidden by a mode switch and restores the saved scroll
                    // position.
                    listView.setVisibility(View.VISIBLE);
                    listView.setSelectionFromTop(listPosition, listY);
                }
                return true;
                case 7: {
                }
                return true;
                case 8: {
                    // Clears the rows in place and refreshes the list.
                    if(tickData != null && tickData.rows != null){
                        tickData.rows.clear();
                        adapter.notifyDataSetChanged();
                    }
                }
                return true;
                case 9: {
                    // Composite screens show the timeout text in the not-supported panel;
                    // standalone screens show it in a dialog.
                    if (composite) {
                        ((TextView) notSupportLayout.findViewWithTag("Text")).setText(textProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT", "與伺服器交換資料逾時!"));
                        notSupportLayout.findViewWithTag("Text").setVisibility(View.VISIBLE);
                    } else {
                        DialogHelper.createMessageDialog(activity, textProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT", "與伺服器交換資料逾時!"), null).show();
                    }
                }
                return true;
                case 10: {
                    // A WINDOW_TOUCH event hides or shows this root view only when the config's
                    // PAGE value differs from the current page: it is hidden when the event's
                    // TOUCH value is TOUCH_DOWN and shown again otherwise.
                    if (config.getInt("PAGE ") != FunctionUtil.getCurrentPage(config)) {
                        if (msg.getData().getString("TOUCH ").equals("TOUCH_DOWN ")) {
                            rootView.setVisibility(View.GONE);
                        } else {
                            rootView.setVisibility(View.VISIBLE);
                        }
                    }
                }
                return true;
                case 11: {
                    // Odd-lot views keep their title views, because the last one sits in the popup
                    // container, and only relabel them. Note that the styling loop below still
                    // runs for them as well.
                    if (isOddLot) {
                        for (int i = 0; i < columnNames.length; i++) {
                            DratetoTextView titleView = titleViews[i];
                            titleView.setText(textProperties.getProperty(columnNames[i]));
                        }
                    } else if (columnNames.length != titleLayout.getChildCount()) {
                        titleLayout.removeAllViews();
                        // 標題
                        titleViews = new DratetoTextView[columnNames.length];
                        for (int i = 0; i < columnNames.length; i++) {
                            LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1F);
                            DratetoTextView textView = new DratetoTextView(activity);
                            titleViews[i] = textView;
                            titleLayout.addView(textView, textParams);
                        }
                    }
                    for (int i = 0; i < columnNames.length; i++) {
                        DratetoTextView titleView = titleViews[i];
                        titleView.setText(textProperties.getProperty(columnNames[i]));
                        titleView.setGravity(Gravity.CENTER);
                        if (GlobalConfig.buildNumber == 3) {
                            titleView.setTextColor(Color.parseColor("#ff777E81"));
                        } else {
                            titleView.setTextColor(0xFFFFFFFF);
                        }
                        if (GlobalConfig.buildNumber == 1 && composite && getParentFragment() instanceof BestFiveFragment2) {
                            titleView.setTextSize((int) ViewUtil.dpToPx(activity, 14));
                        } else {
                            titleView.setTextSize((int) ViewUtil.dpToPx(activity, 16));
                        }
                        titleView.invalidate();
                    }
                }
                return true;
                case 12: {
                    if (notSupportLayout != null) {
                        // TRUE shows the not-supported text for this function; FALSE hides the
                        // panel.
                        if ((Boolean) msg.obj) {
                            ((TextView) notSupportLayout.findViewWithTag("Text")).setText(String.format(textProperties.getProperty("FUNCTION_NOT_SUPPORT_1"), textProperties.getProperty("TRANSACTION_DETAIL")));
                            notSupportLayout.setVisibility(View.VISIBLE);
                        } else {
                            notSupportLayout.setVisibility(View.INVISIBLE);
                        }
                    }
                }
                return true;
                case 13: {
                    // Invalidating, not just notifying, makes the list rebuild every row view with
                    // the new column keys.
                    adapter.notifyDataSetInvalidated();
                }
                return true;
                case 14: {
                    if (isOddLot)
                        adapter.setOddLotValues((String[]) msg.obj);
                    adapter.notifyDataSetChanged();
                }
                return true;
                default: {
                    return false;
                }
            }
        }
    });

    /**
     * Maps tickData.rows to FinanceTickView rows. In odd-lot views an extra summary row comes
     * first outside first mode. First mode shows the rows in reverse, and each row receives the
     * volume of its neighbour so that it can compare the two.
     */
    private class TransactionAdapter extends BaseAdapter {
        private ColorDrawable evenRowBackground;
        private ColorDrawable oddRowBackground;

        private String[] oddLotValues;

        public String[] getOddLotValues() {
            return oddLotValues;
        }

        public void setOddLotValues(String[] oddLotValues) {
            // Non-odd-lot views ignore the summary, so oddLotValues stays null and no summary row
            // is added.
            if (isOddLot) {
                this.oddLotValues = oddLotValues;
            }
        }

        @Override
        public int getCount() {
            if (tickData != null && tickData.rows != null) {
                int count = 0;
                // With a summary in realtime or All mode, the count is the smaller of the row
                // count and listCount, plus one. For example, 30 rows with listCount 20 give 21,
                // and a limitCount of 5 then cuts that to 5.
                if (oddLotValues != null && (transactionState == 0 || transactionState == 1)) {
                    count = (tickData.rows.size() > listCount ? listCount : tickData.rows.size()) + 1;
                } else if (tickData.rows.size() > listCount) {
                    count = listCount;
                } else {
                    count = tickData.rows.size();
                }
                if (limitCount > 0 && count > limitCount) {
                    count = limitCount;
                }
                return count;
            } else {
                return 0;
            }
        }

        @Override
        public Object getItem(int position) {
            // First mode reads the rows backwards, so position 0 is the last row; with 5 rows,
            // position 0 maps to index 4.
            if (transactionState == 2) {
                int pos = tickData.rows.size();
                if (oddLotValues != null) {
                    return tickData.rows.get((isTWIndex ? pos - 1 : pos - 1) - position);
                } else {
                    return tickData.rows.get((isTWIndex ? pos - 1 : pos - 1) - position);
                }
            } else {
                if (oddLotValues != null) {
                    // The summary row takes position 0, so data rows are shifted down by one.
                    return tickData.rows.get(position - 1);
                } else {
                    return tickData.rows.get(position);
                }
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Row height is chosen once, when the view is inflated: 28 dp for odd-lot views and
            // newStockDetail, 24 dp for build 2 composite children and build 1 under
            // BestFiveFragment2, and 32 dp otherwise.
            if (convertView == null) {
                LayoutInflater inflater = activity.getLayoutInflater();
                convertView = inflater.inflate(LayoutIds.list_transaction_detail_row, parent, false);
                if (isOddLot)
                    convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) ViewUtil.dpToPx(activity, 28)));
                else if (GlobalConfig.buildNumber == 2 && compositeChild)
                    convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) ViewUtil.dpToPx(activity, 24)));
                else if (GlobalConfig.buildNumber == 1 && composite && getParentFragment() instanceof BestFiveFragment2)
                    convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) ViewUtil.dpToPx(activity, 24)));
                else if (newStockDetail)
                    convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) ViewUtil.dpToPx(activity, 28)));
                else
                    convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) ViewUtil.dpToPx(activity, 32)));
            }

            FinanceTickView tickView = (FinanceTickView) convertView.findViewById(IdRes.view_root);
            tickView.setGravity(Gravity.RIGHT);
            String[] tickData;
            // An odd-lot view with a summary uses it for position 0 outside first mode. In first
            // mode the test is for position equal to the row count when the rows are fewer than
            // listCount.
            if (isOddLot && (transactionState != 2 && position == 0
                    || TransactionDetailFragment2.this.tickData.rows.size() < listCount && transactionState == 2 && position == TransactionDetailFragment2.this.tickData.rows.size())
                    && oddLotValues != null) {
                tickData = getOddLotValues();
                tickView.setBackgroundResource(DrawableRes.oddlot_bg);
            } else {
                tickData = (String[]) getItem(position);
            }
            if (isOddLot && (transactionState != 2 && position == 0
                    || TransactionDetailFragment2.this.tickData.rows.size() < listCount && transactionState == 2 && position == TransactionDetailFragment2.this.tickData.rows.size())
                    && oddLotValues != null) {
                // The summary row works on a clone of columnNames, with ODD_STARTDAY replaced by
                // ODD_STARTDAY_AFTER, so the shared column keys and titles stay unchanged.
                String[] columnNamesForOddLot = TransactionDetailFragment2.this.columnNames.clone();
                for (int i = 0; i < columnNamesForOddLot.length; i++) {
                    if (columnNamesForOddLot[i].equals("ODD_STARTDAY"))
                        columnNamesForOddLot[i] = "ODD_STARTDAY_AFTER";
                }
                tickView.setColumnKey(columnNamesForOddLot);
            } else {
                tickView.setColumnKey(TransactionDetailFragment2.this.columnNames);
            }
            tickView.setIsTWIndexPoint(isTWIndex);
            tickView.setTickData(tickData);
            tickView.setSTKItem(currentItem);

            tickView.setIsNewStockDetail(newStockDetail);

            if (GlobalConfig.buildNumber == 2 && compositeChild) {
                tickView.setTextSize(ViewUtil.dpToPx(activity, 14));
                if (newStockDetail)
                    tickView.setDateTextSize(ViewUtil.dpToPx(activity, 13));
                else
                    tickView.setDateTextSize(ViewUtil.dpToPx(activity, 13));
            } else {
                if (newStockDetail) {
                    tickView.setTextSize(ViewUtil.dpToPx(activity, 16));
                } else {
                    tickView.setTextSize(ViewUtil.dpToPx(activity, 16));
                }
                tickView.setDateTextSize(ViewUtil.dpToPx(activity, 13));
            }

            // Each row receives its neighbour's volume from column 4: in first mode the row above,
            // otherwise the row below. The first row in first mode gets 0.
            if (transactionState == 2) {
                if (position == 0) {
                    tickView.setLastVolume(0);
                } else {
                    String[] lastData = (String[]) getItem(position - 1);
                    // BigDecimal.toPlainString turns forms such as "1.5E3" into "1500" before Long
                    // parsing.
                    String lastVolumeStr = new BigDecimal(lastData[4]).toPlainString();
                    try {
                        tickView.setLastVolume(Long.parseLong(lastVolumeStr));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        int index = lastVolumeStr.indexOf(".");
                        // A fractional plain value such as "12.7" fails Long parsing and is cut at
                        // the dot to 12.
                        tickView.setLastVolume(Long.parseLong(lastVolumeStr.substring(0, index)));
                    }
                }
            } else {
                String lastVolumeStr = "0";

                // The size counts the summary row, so position + 1 and the last-row test below
                // line up with the adapter's positions.
                int size = TransactionDetailFragment2.this.tickData.rows.size() + (isOddLot && oddLotValues != null ? 1 : 0);

                if (isOddLot && oddLotValues != null && position == 0) {
                    tickView.setLastVolume(0);
                } else if (size > listCount || position != size - 1) {
                    try {
                        lastVolumeStr = new BigDecimal(((String[]) getItem(position + 1))[4]).toPlainString();
                        tickView.setLastVolume(Long.parseLong(lastVolumeStr));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        int index = lastVolumeStr.indexOf(".");
                        tickView.setLastVolume(Long.parseLong(lastVolumeStr.substring(0, index)));
                    } catch (IndexOutOfBoundsException e) {
                        e.printStackTrace();
                        tickView.setLastVolume(0);
                    }
                } else {
                    tickView.setLastVolume(0);
                }
            }

            // Row backgrounds are made on first use. Build 3 uses one colour for both, so its rows
            // do not alternate.
            if (evenRowBackground == null) {
                if (GlobalConfig.buildNumber == 3) {
                    evenRowBackground = new ColorDrawable(Color.parseColor("#111416"));
                } else {
                    evenRowBackground = new ColorDrawable(Color.parseColor("#0E0E0E"));
                }
            }
            if (oddRowBackground == null) {
                if (GlobalConfig.buildNumber == 3) {
                    oddRowBackground = new ColorDrawable(Color.parseColor("#111416"));
                } else {
                    oddRowBackground = new ColorDrawable(Color.parseColor("#161616"));
                }
            }
            if (isOddLot && (transactionState != 2 && position == 0
                    || TransactionDetailFragment2.this.tickData.rows.size() < listCount && transactionState == 2 && position == TransactionDetailFragment2.this.tickData.rows.size())
                    && oddLotValues != null) {
                tickView.setBackgroundResource(DrawableRes.oddlot_bg);
            } else if ((position % 2) == 0) {
                // View.setBackground exists only from API 16, so older platforms use
                // setBackgroundDrawable.
                if (Build.VERSION.SDK_INT < 16) {
                    tickView.setBackgroundDrawable(evenRowBackground);
                } else {
                    tickView.setBackground(evenRowBackground);
                }
            } else {
                if (Build.VERSION.SDK_INT < 16) {
                    tickView.setBackgroundDrawable(oddRowBackground);
                } else {
                    tickView.setBackground(oddRowBackground);
                }
            }
            tickView.invalidate();
            return convertView;
        }
    }

    /**
     * Handles double taps on composite screens.
     */
    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // On build 3 the parent receives request code 100 with the config's Area value in
            // simple layouts, or code 101 otherwise. Other builds notify window-change observers
            // with the FRAME value.
            if (GlobalConfig.buildNumber == 3) {
                if (config.getBoolean("Simple")) {
                    getParentFragment().onActivityResult(100, config.getInt("Area"), null);
                } else {
                    getParentFragment().onActivityResult(101, 0, null);
                }
            } else {
                String s = config.getString("FRAME");
                // Without a FRAME value the tap is consumed without notifying anyone.
                if (s == null)
                    return true;
                Bundle data = new Bundle();
                data.putString("FRAME", s);

                AppState.ObserverRegistry.notifyObservers(ObserverType.NOTIFICATION_WINDOW_CHANGE, data, null);
            }
            return true;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            // Returning true consumes the rest of the double-tap gesture, including the second
            // tap's later events.
            return true;
        }
    }
}
