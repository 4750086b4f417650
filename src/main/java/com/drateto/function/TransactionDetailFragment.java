/*
 * Shows one stock's trade-by-trade ticks in a striped list. It fetches a page of ticks from the
 * server, then merges newer ticks as they are pushed. loadTicks picks the query command and column
 * titles from the item's market and type, sends the request and posts the parsed TickData to
 * uiHandler. Pushed ticks arrive through pushListener when the fragment stands alone, or through
 * changeStock/onStockPush when it sits inside a composite screen; appendTicks merges them in both
 * cases. Most view changes are posted to uiHandler as numbered messages rather than made inside
 * network and observer callbacks.
 */
package com.drateto.function;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drateto.function.object.AppState;
import com.drateto.function.object.ArgumentKeys;
import com.drateto.function.object.StockItemListener;
import com.drateto.function.util.FunctionUtil;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.GlobalConfig;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.TickData;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.FinanceTickView;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.dialog.DialogHelper;
import com.drateto.network.PushListener;
import com.drateto.variable.object.PushManager;
import com.drateto.network.TelegramCallback;
import com.drateto.network.TelegramEvent;
import com.drateto.network.TelegramResponse;
import com.drateto.telegram.request.RequestBuilder;

import java.util.ArrayList;

public class TransactionDetailFragment extends BaseFragment implements StockItemListener {
    private ListView listView;
    private TickData tickData;
    private TickAdapter tickAdapter;
    private RelativeLayout progressBar, notSupportView;
    private LinearLayout titleLayout;
    private View bottomView, fragmentView;
    private STKItem currentItem;
    /**
     * Set to false when a request is sent and back to true on its response or timeout; appendTicks
     * ignores pushed ticks while it is false.
     */
    private boolean dataLoaded;
    /**
     * 1 for items of type "05" other than code "POW00", otherwise 0. Pushed ticks are applied only
     * in mode 0, and changeStock skips merging in mode 1.
     */
    private int displayMode = 0;
    /**
     * Id returned by the latest send; a response carrying any other id is dropped as stale.
     */
    private int requestId;
    /**
     * Page size passed to buildTickQuery, read from the "ListCount" config entry.
     */
    private int listCount;
    /**
     * Upper bound on the rows TickAdapter reports, read from the "ItemCount" argument with a
     * default of 0.
     */
    private int itemCount;
    /**
     * Start index sent with the next query; -1 is used after creation and after addStock.
     * lastIndex and pageTotal are copied from each parsed response.
     */
    private int firstIndex;
    private int lastIndex;
    private int pageTotal = 0;
    /**
     * True for market "ZZ" items of type "01" or "02". It selects the alternate column set and
     * makes appendTicks read the time from column 6 instead of 4.
     */
    private boolean isIndexType;
    /**
     * Config keys of the column titles, split on commas. The same keys are handed to every
     * FinanceTickView row.
     */
    private String[] columnNames;

    /**
     * Stripe colours for even and odd rows. They are nulled in onDestroyView and rebuilt in
     * onCreateView.
     */
    private ColorDrawable rowColorEven = new ColorDrawable(Color.parseColor("#0E0E0E"));
    private ColorDrawable rowColorOdd = new ColorDrawable(Color.parseColor("#161616"));

    /**
     * Undoes what onCreateView and the request flow set up. A composite screen drops its observer
     * registrations, while a standalone screen drops its push listener and stops loading.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (composite) {
            AppState.observerRegistry.unregister(this, EnumSet.ObserverType.WINDOW_CHANGE);
            AppState.observerRegistry.unregister(this, EnumSet.ObserverType.STOCK_PUSH);

            // Only a top-level composite fragment registered for WINDOW_TOUCH in onCreateView, so
            // only it unregisters.
            if (!compositeChild) {
                AppState.observerRegistry.unregister(this, EnumSet.ObserverType.WINDOW_TOUCH);
            }
        } else {
            PushManager.getInstance().unregister(pushListener);

            stopLoader();
        }

        // Detaching listeners and the adapter stops the list from calling back into a fragment
        // whose view is gone.
        fragmentView.setOnTouchListener(null);
        listView.setOnTouchListener(null);
        listView.setAdapter(null);
        listView.setOnScrollListener(null);
        rowColorEven = null;
        rowColorOdd = null;

        // Clears queued messages so that none of them reaches views after they have been released.
        uiHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Observer callback. It forwards window events to uiHandler as message 0 (status change) or
     * message 1 (touch).
     */
    @Override
    public void update(EnumSet.ObserverType type, Bundle bundle, Bundle pushData) {
        if (type == EnumSet.ObserverType.WINDOW_CHANGE) {
            // Child fragments ignore window status changes; only the parent toggles its bottom
            // view.
            if (!this.compositeChild) {
                Message message = new Message();
                message.what = 0;

                // Before and after statuses ride in arg1/arg2. Case 0 hides bottomView when the
                // new status is 2 and shows it otherwise, but only if the status actually changed.
                message.arg1 = bundle.getInt("BEFORE_STATUS");
                message.arg2 = bundle.getInt("AFTER_STATUS");

                uiHandler.sendMessage(message);
            }
        } else if (type == EnumSet.ObserverType.WINDOW_TOUCH) {
            Message message = new Message();
            message.what = 1;
            message.setData(pushData);
            uiHandler.sendMessage(message);
        }
    }

    /**
     * Called when a routing session ends. The key built with true is the query channel and the key
     * built with false is the push channel, so the handler either refreshes or resubscribes
     * depending on which one ended.
     */
    @Override
    protected void telegramEnd(TelegramEvent event) {
        if (event.status == 0) {
            PublishTelegram telegramComposer = PublishTelegram.getInstance();
            String key1 = telegramComposer.getRoutingKey(currentItem.code, true);
            String key2 = telegramComposer.getRoutingKey(currentItem.code, false);

            if (event.key.equals(key1)) {
                // A query-channel restart reloads the data only while the shared status is 2.
                if (AppState.statusStore.getInt(ArgumentKeys.bundleKeys.status) == 2) {
                    refresh();
                }
            } else if (event.key.equals(key2) && !composite) {
                // A standalone screen resubscribes to pushes itself; composite screens do not.
                telegramComposer.subscribe(key2, currentItem.code);
            }
        } else {
            // A failed end only hides the progress bar (message 2).
            uiHandler.sendEmptyMessage(2);
        }
    }

    /**
     * Standalone push path, registered after the first successful response.
     */
    private PushListener pushListener = new PushListener() {
        @Override
        public void onPushData(String type, String header, byte[] data) {
            // Each push payload is parsed and only its first item is examined.
            STKItem stkItem = ParserTelegram.parse(ParserTelegram.ParserType.PUSH, data).items.get(0);
            // Ticks are forwarded only in display mode 0 and only for the stock on screen. They go
            // to uiHandler as message 3, which ends in appendTicks.
            if (displayMode == 0 && currentItem != null && stkItem.code.equals(currentItem.code)) {
                ArrayList<String[]> ticks = stkItem.ticks;

                if (ticks != null) {
                    Message message = new Message();
                    message.what = 3;
                    message.obj = ticks;
                    uiHandler.sendMessage(message);
                }
            }
        }

        @Override
        public void onPushStatus(String arg0, String arg1) {

        }
    };

    /**
     * 加入單一個股
     *
     * @param stkItem stkItem
     */
    @Override
    public void addStock(STKItem stkItem) {
        // Starting a new stock resets paging, so the next query starts again from index -1.
        currentItem = stkItem;
        pageTotal = 0;
        firstIndex = -1;
        lastIndex = -1;
    }

    /**
     * 切換個股
     */
    @Override
    public void changeStock(STKItem stkItem, STKItem previous) {
        // Composite path: the item handed in becomes current, and its ticks are merged when a tick
        // list exists and the mode is not 1.
        currentItem = stkItem;

        if ((tickData.ticks != null) && (displayMode != 1)) {
            if (composite && stkItem != null) {
                ArrayList<String[]> items = stkItem.ticks;

                // stkItem and currentItem are the same object here, so both checks apply to the
                // same tick list; an empty list is not merged.
                if ((items != null) && (currentItem.ticks.size() > 0)) {
                    appendTicks(currentItem.ticks);
                }
            }
        }
    }

    /** A push (the merged item, the pushed one) reaches the list as changeStock, which appends its ticks. */
    @Override
    public void onStockPush(STKItem latest, STKItem previous) {
        changeStock(latest, previous);
    }

    /**
     * Picks displayMode from the current item, then reloads through loadTicks.
     */
    @Override
    public void refresh() {
        if (null != bottomView) {
            // bottomView is set only once the view exists, so before onCreateView this block is
            // skipped and the mode keeps its previous value.
            if ((null != currentItem && null != currentItem.type && currentItem.type.equals("05") && (null != currentItem.code && !currentItem.code.equals("POW00")))) {
                displayMode = 1;

                progressBar.setVisibility(View.VISIBLE);
                listView.setVisibility(View.VISIBLE);
                displayMode = 1;


            } else {
                displayMode = 0;

                progressBar.setVisibility(View.VISIBLE);
                listView.setVisibility(View.VISIBLE);
            }
        }

        // buildNumber 2 evaluates the mode again. A non-child keeps its existing mode for other
        // items unless the shared status is 2, in which case it switches to 0.
        if (GlobalConfig.buildNumber == 2) {
            if (compositeChild) {
                if ((currentItem != null) && (currentItem.type != null) && (currentItem.type.equals("05")) && (currentItem.code != null) && (!currentItem.code.equals("POW00"))) {
                    displayMode = 1;
                } else {
                    displayMode = 0;
                }
            } else {
                if ((null != currentItem) && (null != currentItem.type) && (currentItem.type.equals("05")) && ((null != currentItem.code) && (!currentItem.code.equals("POW00")))) {
                    displayMode = 1;
                } else if ((AppState.statusStore.getInt(ArgumentKeys.bundleKeys.status)) == 2) {
                    displayMode = 0;
                }
            }
        }

        loadTicks();
    }

    /**
     * 向Server取得成交明細資料
     */
    private void loadTicks() {
        // With no item, or an item carrying an error, the screen shows the not-supported text
        // (with the TRANSACTION_DETAIL name filled into the format) and sends nothing.
        if ((currentItem == null) || (currentItem.error != null)) {
            String tmp = textProperties.getProperty("FUNCTION_NOT_SUPPORT_1");
            TextView textView = (TextView) notSupportView.findViewWithTag("Text");
            textView.setText(String.format(tmp, textProperties.getProperty("TRANSACTION_DETAIL")));
            notSupportView.setVisibility(View.VISIBLE);
            return;
        }

        // Pushed ticks are held back from this point until the reply arrives.
        dataLoaded = false;

        // A child collapses the message view (GONE); a standalone screen keeps its space
        // (INVISIBLE).
        if (compositeChild) {
            notSupportView.setVisibility(View.GONE);
        } else {
            notSupportView.setVisibility(View.INVISIBLE);
        }

        String commandString;
        String stockType = (currentItem.type != null) ? (currentItem.type) : ("");
        String market = (currentItem != null) ? (currentItem.marketType) : "";

        // With no market, a composite screen only hides its progress bar, while a standalone
        // screen leaves.
        if ((market == null) || (stockType == null)) {
            if (composite) {
                uiHandler.sendEmptyMessage(2);
            } else {
                host.goBack();
            }

            return;
        }

        // For example, market "ZZ" with type "02" sends GETETICK with the ZZ column set; market
        // "ZZ" with type "05" sends GETTICK with the regular columns.
        if ((market.equals("ZZ")) && (stockType.equals("01") || stockType.equals("02"))) {
            isIndexType = true;
            commandString = "GETETICK";

            columnNames = configProperties.getProperty("TRANSACTION_DETAIL_TITLE_COLUMN_NAME_ZZ", "").split(",");
        } else {
            isIndexType = false;
            commandString = "GETTICK";

            columnNames = configProperties.getProperty("TRANSACTION_DETAIL_TITLE_COLUMN_NAME", "").split(",");
        }

        // 更新title欄位
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // The two column sets may differ in length, so the title cells are rebuilt only
                // when the count changes; otherwise the existing cells are relabelled.
                if (columnNames.length != titleLayout.getChildCount()) {
                    titleLayout.removeAllViews();
                    for (int i = 0; i < columnNames.length; i++) {
                        LinearLayout.LayoutParams layoutParams =
                                new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f);

                        DratetoTextView textView = new DratetoTextView(activity);
                        titleLayout.addView(textView, layoutParams);
                    }
                }

                for (int i = 0; i < titleLayout.getChildCount(); i++) {
                    DratetoTextView textView = (DratetoTextView) titleLayout.getChildAt(i);
                    String str = textProperties.getProperty(columnNames[i]);
                    textView.setText(str);
                    textView.setGravity(Gravity.CENTER);

                    // buildNumber 3 uses a grey title colour; other builds use white.
                    if (GlobalConfig.buildNumber == 3) {
                        textView.setTextColor(Color.parseColor("#ff777E81"));
                    } else {
                        textView.setTextColor(Color.WHITE);
                    }

                    textView.setTextSize((int) ViewUtil.dpToPx(activity, 10));
                    textView.invalidate();
                }
            }
        });

        PublishTelegram telegramComposer = PublishTelegram.getInstance();
        // The query goes out on the routing key built with true, the same key telegramEnd checks
        // before a refresh.
        String routingKey = telegramComposer.getRoutingKey(currentItem.code, true);

        RequestBuilder requestBuilder = RequestBuilder.getInstance();

        // The request asks for listCount ticks starting at firstIndex with the chosen command.
        String content = requestBuilder.buildTickQuery(commandString, currentItem.type, currentItem.code, firstIndex, listCount);

        requestId = telegramComposer.send(routingKey, content, new TelegramCallback() {
            @Override
            public void onResponse(TelegramResponse response) {
                // Marking data as loaded before the result is checked lets pushes merge after
                // errors too.
                dataLoaded = true;

                // A composite screen hides its progress bar on every reply; a standalone screen
                // shows no bar step here.
                if (composite) {
                    uiHandler.sendEmptyMessage(2);
                }

                // Either code non-zero counts as failure. A standalone screen shows an alert
                // (message 5), and both kinds of screen show a toast.
                if ((response.resultCode != 0) || (response.serverCode != 0)) {
                    if (!composite) {
                        Message message = new Message();
                        message.what = 5;
                        message.obj = response.message;

                        uiHandler.sendMessage(message);
                    }

                    ToastUtil.showMessage(activity, response.message);
                } else {
                    // check requestId
                    if (response.requestId == requestId) {
                        // The parser follows the command echoed in the reply, so each command is
                        // read by its matching parser.
                        TickData transactionData = null;

                        if (response.command.equals("GETTICK")) {
                            transactionData = ParserTelegram.parseTick(response.data, false);
                        } else if (response.command.equals("GETETICK")) {
                            transactionData = ParserTelegram.parseETick(response.data);
                        }

                        if (transactionData != null) {
                            lastIndex = transactionData.lastIndex;
                            pageTotal = transactionData.pageTotal;

                            // After a standalone screen's first good reply, it subscribes to
                            // pushes and registers pushListener once.
                            if (!composite) {
                                PublishTelegram telegramComposer = PublishTelegram.getInstance();
                                String key2 = telegramComposer.getRoutingKey(currentItem.code, false);
                                telegramComposer.subscribe(key2, currentItem.code);

                                if (!PushManager.getInstance().isRegistered(pushListener)) {
                                    PushManager.getInstance().register(pushListener);
                                }
                            }

                            // The parsed data replaces tickData on the handler's thread (message
                            // 6).
                            Message message = new Message();
                            message.what = 6;
                            message.obj = transactionData;
                            uiHandler.sendMessage(message);
                        }
                    }
                }
            }

            @Override
            public void onTimeout() {
                // A timeout also allows pushes to merge. A composite screen hides its bar; a
                // standalone screen shows the timeout alert.
                dataLoaded = true;

                if (composite) {
                    uiHandler.sendEmptyMessage(2);
                } else {
                    Message message = new Message();
                    message.what = 5;
                    message.obj = textProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT");
                    uiHandler.sendMessage(message);
                }
            }
        });

        // A negative id means the request was not sent; its error text is shown and the screen
        // goes back.
        if (requestId < 0) {
            ToastUtil.showMessage(activity, getErrorMessage(requestId));

            host.goBack();
        }

        // Composite screens show their progress bar (message 7) while the request is pending.
        if (composite) {
            uiHandler.sendEmptyMessage(7);
        }
    }

    /**
     * Runs each message on the looper of the thread that creates the fragment. Cases 1 and 3 break
     * out of the switch and reach appendTicks with message.obj; the other handled cases return
     * early.
     */
    private Handler uiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case 0:
                    if (message.arg1 != message.arg2) {
                        if (message.arg2 == 2) {
                            bottomView.setVisibility(View.GONE);
                        } else {
                            bottomView.setVisibility(View.VISIBLE);
                        }
                    }

                    return true;
                case 1:
                    // Touch events change visibility only when this fragment's configured page
                    // differs from the current page. Touch-down hides the view and any other touch
                    // shows it.
                    if (config.getInt("PAGE ") != FunctionUtil.getCurrentPage(config)) {
                        if (message.getData().getString("TOUCH ").equals("TOUCH_DOWN "))
                            fragmentView.setVisibility(View.GONE);
                        else
                            fragmentView.setVisibility(View.VISIBLE);
                    }
                    // message 1 carries no obj, so appendTicks receives null and only refreshes
                    // the adapter.
                    break;
                case 2:
                    progressBar.setVisibility(View.INVISIBLE);
                    return true;
                case 3: // 推播成交明細
                    break;
                case 5:
                    DialogHelper.createAlert(activity, (String) message.obj, null).show();
                    return true;
                case 4:
                    return true;
                case 6:
                    // A full reply replaces the list wholesale rather than merging into it.
                    tickData = ((TickData) message.obj);
                    tickAdapter.notifyDataSetChanged();
                    return true;
                case 7:
                    progressBar.setVisibility(View.VISIBLE);
                    return true;
                default:
                    return false;
            }

            appendTicks((ArrayList<String[]>) message.obj);
            return true;
        }
    });

    /**
     * Loads the property sets, then either starts fresh state or restores paging and ticks from
     * the saved bundle.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        textProperties = PropertyLoader.getMessageProperties(activity);
        configProperties = PropertyLoader.getConfigProperties(activity);

        if (savedInstanceState == null) {
            tickData = new TickData();
            // Fresh state starts with an empty TickData and start index -1. Composite screens take
            // the item from the shared bundle; standalone screens take it from their own
            // arguments.
            listCount = Integer.parseInt(configProperties.getProperty("ListCount"));
            firstIndex = -1;
            lastIndex = -1;
            this.pageTotal = 0;
            this.itemCount = this.config.getInt("ItemCount", 0);

            if (composite) {
                currentItem = (STKItem) FunctionUtil.getSharedBundle().getParcelable(ArgumentKeys.bundleKeys.stkItem);
            } else {
                currentItem = (STKItem) config.getParcelable("stkItem");
            }
        } else {
            // On restore the item always comes from the shared bundle, while ticks and paging come
            // from the keys written by onSaveInstanceState.
            currentItem = ((STKItem) FunctionUtil.getSharedBundle().getParcelable(ArgumentKeys.bundleKeys.stkItem));
            listCount = savedInstanceState.getInt("ListCount");
            firstIndex = savedInstanceState.getInt("FirstIndex");
            this.pageTotal = savedInstanceState.getInt("PageTotal", 0);
            tickData = ((TickData) savedInstanceState.getParcelable("TransactionData"));
            lastIndex = savedInstanceState.getInt("LastIndex");
            this.itemCount = this.config.getInt("ItemCount", 0);
        }
    }

    /**
     * 重置個股資料
     */
    @Override
    public void resetStock() {
        // Clears the ticks and reloads the page size, then drops queued messages so that no
        // pending reply or push refills the emptied list.
        tickData = new TickData();
        listCount = Integer.parseInt(PropertyLoader.getConfigProperties(activity).getProperty("ListCount"));

        if (tickAdapter != null) {
            tickAdapter.notifyDataSetChanged();
        }

        uiHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Registers observers, picks the column set and builds the title row and list. The adapter
     * survives view recreation because it is created only once.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        textProperties = PropertyLoader.getMessageProperties(activity);
        configProperties = PropertyLoader.getConfigProperties(activity);

        pendingListener = true;
        super.onCreateView(inflater, container, savedInstanceState);

        // Composite screens listen for window changes; only a top-level one also listens for
        // touches.
        if (composite) {
            AppState.observerRegistry.register(this, EnumSet.ObserverType.WINDOW_CHANGE);

            if (!this.compositeChild) {
                AppState.observerRegistry.register(this, EnumSet.ObserverType.WINDOW_TOUCH);
            }
        }

        // A composite screen whose STATUS argument is not 2 starts in display mode 1.
        if (composite && config.getInt("STATUS") != 2)
            displayMode = 1;

        // Same column rule as loadTicks, with the regular set used when the item or its type is
        // missing.
        if (currentItem != null && currentItem.type != null) {
            if (currentItem.marketType != null && currentItem.marketType.equals("ZZ") && (currentItem.type.equals("01") || currentItem.type.equals("02"))) {
                isIndexType = true;
                columnNames = configProperties.getProperty("TRANSACTION_DETAIL_TITLE_COLUMN_NAME_ZZ").split(",");
            } else {
                isIndexType = false;
                columnNames = configProperties.getProperty("TRANSACTION_DETAIL_TITLE_COLUMN_NAME").split(",");
            }
        } else {
            isIndexType = false;
            columnNames = configProperties.getProperty("TRANSACTION_DETAIL_TITLE_COLUMN_NAME").split(",");
        }

        fragmentView = inflater.inflate(LayoutIds.fragment_transaction_detail, container, false);
        fragmentView.setBackgroundColor(Color.BLACK);
        fragmentView.setBackgroundResource(DrawableRes.shape_black);
        progressBar = (RelativeLayout) fragmentView.findViewWithTag("ProgressBar");

        notSupportView = (RelativeLayout) fragmentView.findViewWithTag("ViewNotSupport");

        TextView textView = (TextView) notSupportView.findViewWithTag("Text");
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(activity, 16));

        // The progress bar gets 5dp margins above and below and 10dp on each side.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) progressBar.getLayoutParams();
        layoutParams.topMargin = (int) ViewUtil.dpToPx(activity, 5);
        layoutParams.bottomMargin = (int) ViewUtil.dpToPx(activity, 5);
        layoutParams.leftMargin = (int) ViewUtil.dpToPx(activity, 10);
        layoutParams.rightMargin = (int) ViewUtil.dpToPx(activity, 10);
        progressBar.setLayoutParams(layoutParams);
        bottomView = fragmentView.findViewWithTag("ViewBottom");
        // Stays hidden until a window change message reports a status other than 2.
        bottomView.setVisibility(View.GONE);

        titleLayout = (LinearLayout) fragmentView.findViewById(IdRes.view_transaction_detail_title);
        titleLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) ViewUtil.dpToPx(activity, 16)));
        titleLayout.setBackgroundColor(Color.BLACK);

        // Zero width with weight 1 gives every title cell an equal share of the row.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f);

        for (int i = 0; i < columnNames.length; i++) {
            DratetoTextView textView2 = new DratetoTextView(activity);
            titleLayout.addView(textView2, params);
        }

        for (int i = 0; i < columnNames.length; i++) {
            DratetoTextView textView2 = (DratetoTextView) titleLayout.getChildAt(i);
            String str = textProperties.getProperty(columnNames[i]);
            textView2.setText(str);
            textView2.setGravity(Gravity.CENTER);
            textView2.setTextColor(Color.WHITE);
            textView2.setTextSize((int) ViewUtil.dpToPx(activity, 10));
            textView2.invalidate();
        }

        if (tickAdapter == null) {
            tickAdapter = new TickAdapter();
        }

        // Restores the stripe drawables that onDestroyView released.
        if (rowColorEven == null) {
            rowColorEven = new ColorDrawable(Color.parseColor("#0E0E0E"));
            rowColorOdd = new ColorDrawable(Color.parseColor("#161616"));
        }

        listView = (ListView) fragmentView.findViewWithTag("ListView");
        listView.setAdapter(tickAdapter);
        // The main area's side margins and background are cleared so the list spans the full
        // width.
        layoutParams = (RelativeLayout.LayoutParams) fragmentView.findViewWithTag("ViewMain").getLayoutParams();
        layoutParams.leftMargin = 0;
        layoutParams.rightMargin = 0;

        fragmentView.findViewWithTag("ViewMain").setLayoutParams(layoutParams);
        fragmentView.findViewWithTag("ViewMain").setBackgroundDrawable(null);

        return fragmentView;
    }

    /**
     * Merges pushed ticks into tickData, which holds the newest tick at index 0 and at most 101
     * entries, then refreshes the list.
     */
    private void appendTicks(ArrayList<String[]> response) {
        if (!dataLoaded)
            return;

        if (response != null) {
            // Batches of up to 101 ticks are merged by time; larger batches replace the list with
            // their first 101 entries.
            if (response.size() <= 101) {
                int timeIndex = (isIndexType) ? (6) : (4);
                long lastTime = 0;

                // lastTime is the time of the newest stored tick, or 0 when the list is empty, so
                // then every pushed tick counts as newer.
                if (tickData.ticks.size() > 0) {
                    lastTime = Long.parseLong(tickData.ticks.get(0)[timeIndex]);
                }

                int offsetIndex;

                // Scans from the end of the batch back toward index 0 and stops at the first tick
                // newer than lastTime. With a stored newest time of 100 and batch times [105, 103,
                // 100, 98], the scan stops at index 1.
                for (offsetIndex = (response.size() - 1); offsetIndex >= 0; offsetIndex--) {
                    try {
                        if (Long.parseLong(response.get(offsetIndex)[timeIndex]) > lastTime) {
                            break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Inserting from offsetIndex down to 0, each at the front, keeps the batch order.
                // In the example this gives [105, 103, 100, ...]; with no newer tick, offsetIndex
                // is -1 and nothing is added.
                if (offsetIndex >= 0) {
                    for (int i = offsetIndex; i >= 0; i--) {
                        tickData.ticks.add(0, response.get(i));
                    }
                }

                // Trims from the tail, dropping the oldest entries until 101 remain.
                if (tickData.ticks.size() > 101) {
                    for (int j = tickData.ticks.size() - 1; j >= 101; j--) {
                        tickData.ticks.remove(j);
                    }
                }
            } else {
                tickData.ticks.clear();

                for (int i = 0; i < 101; i++) {
                    tickData.ticks.add(response.get(i));
                }
            }
        }

        tickAdapter.notifyDataSetChanged();
    }

    /**
     * Writes the keys that onCreate reads back on restore.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putParcelable("TransactionData", tickData);
        outState.putParcelable("stkItem", currentItem);
        outState.putInt("ListCount", listCount);
        outState.putInt("FirstIndex", firstIndex);
        outState.putInt("LastIndex", lastIndex);
        outState.putInt("PageTotal", pageTotal);
    }

    /**
     * 成交明細
     */
    private class TickAdapter extends BaseAdapter {
        public TickAdapter() {
        }

        /**
         * Reports the stored tick count capped at itemCount. With an ItemCount of 0, no row is
         * shown.
         */
        @Override
        public int getCount() {
            if ((tickData != null) && (tickData.ticks != null)) {
                if (tickData.ticks.size() > itemCount) {
                    return itemCount;
                } else {
                    return tickData.ticks.size();
                }
            } else {
                return 0;
            }
        }

        @Override
        public Object getItem(int position) {
            return tickData.ticks.get(position);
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
            // A new row is inflated only when there is no view to recycle, with a fixed 15dp
            // height.
            if (convertView == null) {
                convertView = activity.getLayoutInflater().inflate(LayoutIds.list_transaction_detail_row, parent, false);
                convertView.setLayoutParams(new AbsListView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, (int) ViewUtil.dpToPx(activity, 15)));
            }

            FinanceTickView view = (FinanceTickView) convertView.findViewById(IdRes.view_root);

            String[] row = ((String[]) getItem(position));
            view.setColumnKey(columnNames);
            view.setIsTWIndexPoint(isIndexType);
            view.setTickData(row);
            view.setSTKItem(currentItem);

            if (GlobalConfig.buildNumber == 2 && compositeChild) {
                view.setTextSize(ViewUtil.dpToPx(activity, 12));
                view.setDateTextSize(ViewUtil.dpToPx(activity, 12));
            } else {
                view.setTextSize(ViewUtil.dpToPx(activity, 12));
                view.setDateTextSize(ViewUtil.dpToPx(activity, 12));
            }

            // Each row's last volume comes from column 4 of the next row. The final row gets 0.
            if (position < tickData.ticks.size() - 1) {
                view.setLastVolume(Long.parseLong(tickData.ticks.get(position + 1)[4]));
            } else {
                view.setLastVolume(0);
            }

            // buildNumber 3 replaces both stripes with a single shade, so even and odd rows look
            // alike.
            if (GlobalConfig.buildNumber == 3) {
                rowColorEven = new ColorDrawable(Color.parseColor("#111416"));
                rowColorOdd = new ColorDrawable(Color.parseColor("#111416"));
            }

            // Even positions use rowColorEven and odd positions rowColorOdd.
            if (position % 2 == 0) {
                // setBackground exists only from API 16, so older devices use
                // setBackgroundDrawable.
                if (Build.VERSION.SDK_INT < 16) {
                    view.setBackgroundDrawable(rowColorEven);
                } else {
                    view.setBackground(rowColorEven);
                }
            } else {
                if (Build.VERSION.SDK_INT < 16) {
                    view.setBackgroundDrawable(rowColorOdd);
                } else {
                    view.setBackground(rowColorOdd);
                }
            }

            view.invalidate();
            return convertView;
        }
    }
}
