/*
 * Shows the quotes for the codes of the selected group as a list of ten rows per page. loadItems
 * reads the group's codes and builds placeholder items. requestQuotes sends one request per split
 * row of codes, and each answer posts handler messages 3, 2 and 1: message 3 filters the items and
 * builds the row models, message 2 refreshes a row, and message 1 subscribes to push updates. Each
 * push is merged into items and redraws its row. cellTexts caches the text shown in each cell, so
 * a changed value can blink. onDestroyView unsubscribes, drops pending messages and clears the key
 * callbacks.
 */
package com.drateto.function;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.drateto.network.PushListener;
import com.drateto.variable.object.PushManager;
import com.drateto.network.TelegramCallback;
import com.drateto.network.TelegramResponse;
import com.drateto.telegram.request.RequestBuilder;
import com.drateto.function.object.ActionCallback;
import com.drateto.function.object.AppState;
import com.drateto.function.object.DataReadyListener;
import com.drateto.function.util.BlinkUtil;
import com.drateto.function.util.CustomListDb;
import com.drateto.function.util.GroupUtil;
import com.drateto.telegram.parser.ParseResult;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.GlobalConfig;
import com.drateto.variable.object.KBarHelper;
import com.drateto.variable.object.STKItem;
import com.drateto.finance.sqlite.util.PreferenceStore;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.variable.utility.StockItemUtil;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.KBar;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.object.FinanceRow;

import java.util.ArrayList;

/**
 * Every field is read and written on the UI thread through uiHandler, the click listeners and
 * runOnUiThread. The exceptions are the response callbacks, whose thread is set by
 * PublishTelegram, and the push listener, whose thread is set by PushManager. Row indexes in
 * rowModels, cellTexts and items are absolute indexes into the filtered list. A visible row maps
 * to one of them by adding (currentPage - 1) * 10.
 */
public class FinanceListFragment3 extends BaseFragment {
    /**
     * Pixel sizes computed from the screen size in onCreateView. They are used for the header, the
     * row height and the page counters.
     */
    private int rowHeight, nameTextSize, valueTextSize, pageTextSize;
    // preference key of the selected group
    private String groupId;
    //Bundle to hold all targets mapping info, update when change group
    private Bundle itemBundle, positionBundle, nameBundle, itemPositionBundle;
    //to hold all the target's code
    private String[] itemCodes, codeOrder;
    /**
     * receivedItems is the list gathered from all answers of one round, and previousItems refers
     * to that same list. items holds only its entries without an error, and it is the list that
     * rowModels, cellTexts, the adapter and the push merge index into.
     */
    private ArrayList<STKItem> previousItems, receivedItems, items, pendingItems;
    private TextView pageUpButton, pageDownButton, currentPageText, totalPageText;

    //for refresh subscribe info
    private String subscribedCodes = "";
    // maintain all quote rows data
    private FinanceRow[] rowModels;
    // cached each row specific values, only update if server response it.
    private String[][] cellTexts;
    /**
     * True until the first answer after start or after onDestroyView.
     */
    private boolean firstLoad = true;
    private ListView listView;
    private TextView productNameText;
    private TextView dealText;
    private TextView updownText;
    private TextView rangeText;
    private TextView simpleText;
    private View rootView;
    private LinearLayout titleBarLayout, pageLayout;
    // each request page code
    private String[][] pageRequests;
    private int itemsPerPage;
    // total page count, in a group
    private int pageCount;
    // group total items count
    private int totalCount = 0;
    // each requests page - request items count
    private int itemCount = 0;
    // size of the page change layout
    private int cellWidth, cellHeight;
    /**
     * Adapter created in onCreateView. Message 0 and message 4 call it without a null check, so
     * neither may be handled before onCreateView has run.
     */
    QuoteAdapter adapter;
    /**
     * Set by updateCell for the cell most recently processed, and read at the end of the same call
     * to decide on the blink.
     */
    private boolean hasChange = false;
    /**
     * currentPage is 1-based. pageTotal is recomputed in message 3 from the filtered item count at
     * ten rows per page.
     */
    private int currentPage = 1, pageTotal = 1;
    /**
     * Number of rows on the last page, from 1 to 10. It is 10 when the count divides evenly.
     */
    private int lastPageSize = 0;

    /**
     * Reloads the selected group's codes and rebuilds the placeholder tables. The preference key
     * joins "GID", the account and the server address with underscores, so each account and server
     * pair keeps its own selected group. Codes come from GroupUtil, and names and show types come
     * from CustomListDb for the same group id.
     */
    private void loadItems() {
        groupId = PreferenceStore.getString(activity, "GID" + "_" + GlobalConfig.account + "_" + GlobalConfig.serverAddress);
        // With no groups loaded, both code arrays become null. The adapter then shows zero rows,
        // and requestQuotes only reloads the page.
        if (GroupUtil.loadGroups(activity) != null) {
            codeOrder = itemCodes = GroupUtil.getGroups(activity).getStringArray(groupId);
        } else {
            codeOrder = itemCodes = null;
        }

        // When the group has no codes, an existing itemBundle is emptied in place. In every other
        // case a fresh Bundle replaces it.
        if (itemCodes == null && itemBundle != null) {
            itemBundle.clear();
        } else {
            itemBundle = new Bundle();
        }

        if (positionBundle != null) {
            positionBundle.clear();
        } else {
            positionBundle = new Bundle();
        }

        if (itemCodes != null) {
            // Names and show types are read as arrays parallel to itemCodes, where index i
            // describes itemCodes[i]. Either array may be null.
            String[] name = CustomListDb.getNames(activity, groupId);
            String[] showType = CustomListDb.getShowTypes(activity, groupId);

            for (int i = 0; i < itemCodes.length; i++) {
                STKItem item = new STKItem();
                item.code = itemCodes[i];
                // Without stored names, the code itself serves as the display name.
                if (name == null) {
                    item.name = itemCodes[i];
                } else {
                    try {
                        item.name = name[i];
                        if (showType != null) {
                            // displayText is formatted only when show types exist. Without them it
                            // stays as the new STKItem leaves it.
                            item.displayText = PropertyLoader.formatDisplayText(name[i], showType[i], item);
                        }
                    } catch (IndexOutOfBoundsException e) {
                        e.printStackTrace();
                        item.displayText = null;
                        name = null;
                    }
                }

                // Both tables are keyed by code. A code that appears twice keeps the last item and
                // the last index.
                itemBundle.putParcelable(itemCodes[i], item);
                positionBundle.putInt(itemCodes[i], i);
            }
        }
    }

    /**
     * Holds the views of one list row. getView stores it as the row's tag so a recycled row skips
     * findViewById, and updateCell reads it back to blink the row.
     */
    private class exchangeRate_holder {

        TextView productName, dealValue, updownValue, rangeValue;
        DratetoTextView simpleValue;
        View highlightView;
        KBar kBar;

    }

    /**
     * This Handler is built with no Looper, so it runs on the thread that constructs the fragment.
     * A case that returns true marks the message as handled. Case 6 breaks out and returns false,
     * and Handler's own empty handleMessage then runs.
     */
    private Handler uiHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(android.os.Message msg) {
            switch (msg.what) {
                // Posted with a 500 ms delay by requestQuotes(true), and by the push listener when
                // a telegram names a listed code.
                case 0: // refresh listview
                    adapter.notifyDataSetChanged();
                    return true;
                case 1: // subscribe quotes push
                    subscribeItems();
                    return true;
                // arg1 is an absolute row index. Response callbacks post an empty message, so arg1
                // is 0 and row 0 is refreshed. The push listener sets arg1 to the pushed code's
                // position.
                case 2: // refresh one pushed row
                    if (adapter != null) {
                        refreshRow(msg.arg1);
                        adapter.notifyDataSetChanged();
                    }
                    return true;
                case 3: // format pending data
                    // previousItems and receivedItems now point at the same list. Items whose
                    // error field is set are left out of items, so every later index refers to the
                    // filtered list.
                    previousItems = receivedItems;
                    items = new ArrayList<STKItem>();
                    for (int x = 0; x < previousItems.size(); x++) {
                        if (previousItems.get(x).error == null) {
                            items.add(previousItems.get(x));
                            nameBundle.putString(previousItems.get(x).code, previousItems.get(x).name);
                        }
                    }
                    // Records each code's index in the filtered list. The push listener uses this
                    // to find the item to merge into.
                    for (int i = 0; i < items.size(); i++) {
                        itemPositionBundle.putInt(items.get(i).code, i);
                    }
                    itemCount = items.size();

                    // calculate page count pre get list
                    pageTotal = itemCount / 10;
                    lastPageSize = itemCount % 10;
                    if (lastPageSize != 0) {
                        pageTotal++;
                    } else if (lastPageSize == 0) {
                        lastPageSize = 10;
                    }
                    // Pulls the current page back when the list shrank. For example, page 3 with
                    // only 2 pages moves to page 2. A total of 0 pages leaves the page unchanged.
                    if (currentPage > pageTotal && pageTotal > 0) {
                        currentPage = pageTotal;
                    }
                    ViewUtil.setText(currentPageText, currentPage + "", pageTextSize, ViewUtil.getTextSize(activity, 10));
                    ViewUtil.setText(totalPageText, pageTotal + "", pageTextSize, ViewUtil.getTextSize(activity, 10));
                    // Rebuilds rowModels and cellTexts from the filtered items. From then on the
                    // adapter switches from placeholder rows to quote rows.
                    buildRows();

                    return true;
                // Posted after a page button click. The adapter reloads the new page. Focus then
                // moves to the down button on the first page and to the up button on the last
                // page, because the other button is disabled there.
                case 4: //refresh data when click button
                    activity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            adapter.notifyDataSetChanged();
                            if (currentPage == 1) {
                                activity.runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        pageDownButton.setFocusable(true);
                                        pageDownButton.requestFocus();
                                    }
                                });


                            } else {
                                if (currentPage == pageTotal) {
                                    activity.runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {
                                            pageUpButton.setFocusable(true);
                                            pageUpButton.requestFocus();
                                        }
                                    });

                                }
                            }
                        }
                    });
                    return true;
                // Makes the list focusable again and gives it focus.
                case 5: // give the listview focus back
                    listView.setFocusable(true);
                    listView.requestFocus();
                    return true;
                // Posted once by the pageLayout layout listener after cellWidth has been read.
                // Both buttons become two thirds of the layout width wide and twice its width
                // high, with text half its width in pixels. For example, a width of 90 gives 60 by
                // 180 with 45 px text. The newlines stack the labels one character per line.
                case 6:

                    ViewGroup.LayoutParams layoutParams;

                    layoutParams = pageUpButton.getLayoutParams();
                    layoutParams.width = cellWidth * 2 / 3;
                    layoutParams.height = cellWidth * 2;
                    pageUpButton.setLayoutParams(layoutParams);
                    pageUpButton.setText("上\n一\n頁");
                    pageUpButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, cellWidth / 2);

                    layoutParams = pageDownButton.getLayoutParams();
                    layoutParams.width = cellWidth * 2 / 3;
                    layoutParams.height = cellWidth * 2;
                    pageDownButton.setLayoutParams(layoutParams);
                    pageDownButton.setText("下\n一\n頁");
                    pageDownButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            cellWidth / 2);
                    break;
            }
            return false;
        }
    });

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        textProperties = PropertyLoader.loadTextProperties(activity);
        configProperties = PropertyLoader.loadConfigProperties(activity);
        // A fresh start gets empty tables. A restore reads the same keys that onSaveInstanceState writes.
        if (savedInstanceState == null) {
            items = new ArrayList<STKItem>();
            positionBundle = new Bundle();
            nameBundle = new Bundle();
            itemPositionBundle = new Bundle();
            itemCount = items.size();

        } else {
            items = savedInstanceState.getParcelableArrayList("ItemSet");
            positionBundle = savedInstanceState.getBundle("Position");
            nameBundle = savedInstanceState.getBundle("mName");
            itemPositionBundle = savedInstanceState.getBundle("mItemPositionTable");
            itemCount = savedInstanceState.getInt("count");
        }
        // If the config bundle holds a saved page, the list starts on that page (default 1).
        // Message 3 clamps it once the real page count is known.
        if (config.containsKey("SelfNowPage")) {
            currentPage = config.getInt("SelfNowPage", 1);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                   Bundle savedInstanceState) {

        //size views by screen width and height
        nameTextSize = (int) ((float) ViewUtil.getScreenWidth(activity) / 4);
        valueTextSize = (int) ((float) ViewUtil.getScreenWidth(activity) * 16 / 100);
        rowHeight = (int) ((float) ViewUtil.getScreenHeight(activity) / 13);
        pageTextSize = (int) ((float) ViewUtil.getScreenHeight(activity) * 6 / 100);
        getActionBar().hide();

        // Runs before the adapter is created, because getCount and getView need itemCodes and
        // itemBundle for the placeholder rows.
        loadItems();

        rootView = inflater.inflate(LayoutIds.tvfinancelist_mainlayout, container, false);
        rootView.setBackgroundColor(Color.BLACK);
        titleBarLayout = (LinearLayout) rootView.findViewById(IdRes.content_title_bar_layout);
        titleBarLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                rowHeight));
        pageLayout = (LinearLayout) rootView.findViewById(IdRes.change_page_layout);
        productNameText = (TextView) rootView.findViewById(IdRes.product_name);

        dealText = (TextView) rootView.findViewById(IdRes.product_deal);
        updownText = (TextView) rootView.findViewById(IdRes.product_updown);
        rangeText = (TextView) rootView.findViewById(IdRes.product_range);
        simpleText = (TextView) rootView.findViewById(IdRes.product_sinmple);

        //page change button

        pageUpButton = (TextView) rootView.findViewById(IdRes.page_up_btn);
        pageDownButton = (TextView) rootView.findViewById(IdRes.page_down_btn);
        currentPageText = (TextView) rootView.findViewById(IdRes.page_countA_txt);
        totalPageText = (TextView) rootView.findViewById(IdRes.page_countC_txt);
        // Moves one page back unless already on page 1. The global flags tell the rest of the app
        // that the page buttons, not the list, hold focus. Message 4 then reloads the adapter for
        // the new offset.
        pageUpButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AppState.listFocused = false;
                AppState.pageButtonFocused = true;
                if (currentPage > 1) {
                    currentPage--;
                    activity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            currentPageText.setText(currentPage + "");
                        }
                    });
                    updatePageButtons();
                    uiHandler.sendEmptyMessage(4);
                }
            }
        });

        // Moves one page forward unless already on the last page, then reloads through message 4
        // like the up button.
        pageDownButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AppState.listFocused = false;
                AppState.pageButtonFocused = true;
                if (currentPage < pageTotal) {
                    currentPage++;
                    activity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            currentPageText.setText(currentPage + "");
                        }
                    });
                    updatePageButtons();
                    uiHandler.sendEmptyMessage(4);
                }
            }
        });


        // Sets the starting button states. On page 1 only the up button is disabled. On any other
        // page the down button is disabled only when that page is the last one.
        if (currentPage == 1) {

            pageUpButton.setEnabled(false);
        } else {
            if (currentPage == pageTotal) {
                pageDownButton.setEnabled(false);
            }
        }


        // Header labels come from textProperties. Each second argument is the fallback used when
        // the key is missing.
        ViewUtil.setColoredText(productNameText,
                textProperties.getProperty("NAME", "商品"),
                nameTextSize, ViewUtil.getTextSize(activity, 12), Color.WHITE);
        ViewUtil.setColoredText(dealText,
                textProperties.getProperty("DEAL", "成交"),
                valueTextSize, ViewUtil.getTextSize(activity, 12), Color.WHITE);
        ViewUtil.setColoredText(updownText,
                textProperties.getProperty("UPDN_PRICE", "漲跌"),
                valueTextSize, ViewUtil.getTextSize(activity, 12), Color.WHITE);
        ViewUtil.setColoredText(rangeText,
                textProperties.getProperty("RANGE", "幅度"),
                valueTextSize, ViewUtil.getTextSize(activity, 12), Color.WHITE);
        ViewUtil.setColoredText(simpleText,
                textProperties.getProperty("STARTDAY", "單量"),
                valueTextSize, ViewUtil.getTextSize(activity, 12), Color.WHITE);

        adapter = new QuoteAdapter();
        listView = (ListView) rootView
                .findViewById(IdRes.tv_finance_listview);
        listView.setAdapter(adapter);
        // Turns the tapped row into an absolute index. Row 3 on page 2 gives 13, and an index past
        // the end of items is ignored. Market type "01" (except code "POW00") and market type "02"
        // choose child page 7, and any other type chooses 8. The parent fragment then gets two
        // events: resultCode 0 with "LeftChild", then resultCode 2 with "TVStockDetail", both
        // carrying the item list and the index. Without a parent fragment nothing is sent.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                            @Override
                                            public void onItemClick(AdapterView<?> parent, View view,
                                                                    int position, long id) {
                                                AppState.listFocused = true;
                                                AppState.pageButtonFocused = false;
                                                position = position + (currentPage - 1) * 10;
                                                if (position >= items.size()) {
                                                    return;
                                                }
                                                Intent intent = new Intent();
                                                Bundle b = new Bundle();
                                                b.putString("EventType", "LeftChild");
                                                if ((items.get(position)).marketType.equals("01") &&
                                                        !(items.get(position)).code.equals("POW00")) {
                                                    b.putInt("ChildPage", 7);
                                                } else if ((items.get(position)).marketType.equals("02")) {
                                                    b.putInt("ChildPage", 7);
                                                } else {
                                                    b.putInt("ChildPage", 8);
                                                }
                                                b.putBoolean("isFromFinanceList", true);
                                                b.putParcelableArrayList("ItemSet", items);
                                                b.putInt("ItemPosition", position);

                                                intent.putExtra("EventChange", b);
                                                if (getParentFragment() != null) {
                                                    getParentFragment().onActivityResult(0, 0, intent);
                                                }

                                                intent = new Intent();
                                                b = new Bundle();
                                                b.putString("EventType", "TVStockDetail");
                                                b.putParcelableArrayList("ItemSet", items);
                                                b.putInt("ItemPosition", position);
                                                intent.putExtra("EventChange", b);

                                                if (getParentFragment() != null) {
                                                    getParentFragment().onActivityResult(0, 2, intent);
                                                }
                                            }
                                        }

        );
        // Runs once after the first layout. The list takes focus only if AppState says the list
        // had it, and the listener then removes itself. The removal method was renamed in API 16,
        // so older versions call removeGlobalOnLayoutListener.
        listView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (AppState.listFocused) {
                            listView.setFocusable(true);
                            listView.requestFocus();
                        } else {
                            listView.setFocusable(false);
                        }

                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                            listView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        } else {
                            listView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    }
                }
        );

        // Also runs once. The page layout's size is only known after layout, so its width and
        // height are read here and message 6 sizes the buttons from them.
        pageLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                            pageLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        } else {
                            pageLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                        cellWidth = pageLayout.getWidth();
                        cellHeight = pageLayout.getHeight();
                        uiHandler.sendEmptyMessage(6);

                    }
                }
        );

        return rootView;
    }


    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getActionBar().hide();
        // Slot 1 handles keys for the list, slot 2 handles keys for the page buttons. Both are
        // cleared in onDestroyView.
        KeyEventHub.setCallback(1, new ActionCallback() {

            @Override
            public void onRightKey() {
            }

            // Leaving the list only drops its focusability. Returning to it or entering it
            // re-requests focus on the UI thread.
            @Override
            public void onFocusLeave() {
                listView.setFocusable(false);
            }

            @Override
            public void onLeftKey() {

            }

            @Override
            public void onFocusReturn() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listView.setFocusable(true);
                        listView.requestFocus();
                    }
                });
            }

            @Override
            public void onFocusEnter() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listView.setFocusable(true);
                        listView.requestFocus();
                    }
                });
            }

            @Override
            public void onOtherKey() {
            }
        });

        KeyEventHub.setCallback(2, new ActionCallback() {

            // The right key moves focus to the down button unless the current page is the last.
            @Override
            public void onRightKey() {
                if (currentPage != pageTotal) {
                    activity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            pageDownButton.setFocusable(true);
                            pageDownButton.requestFocus();
                        }
                    });
                }

            }


            // Both buttons stop being focusable so that focus can leave the page area.
            @Override
            public void onFocusLeave() {
                pageUpButton.setFocusable(false);
                pageDownButton.setFocusable(false);
            }

            // The left key moves focus to the up button unless the current page is the first.
            @Override
            public void onLeftKey() {
                if (currentPage != 1) {
                    activity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            pageUpButton.setFocusable(true);
                            pageUpButton.requestFocus();
                        }
                    });
                }
            }

            @Override
            public void onFocusReturn() {

            }

            // On entering the button area, page 1 focuses the down button, since up is disabled
            // there. Any other page focuses the up button.
            @Override
            public void onFocusEnter() {
                if (currentPage == 1) {
                    activity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            pageDownButton.setFocusable(true);
                            pageDownButton.requestFocus();
                        }
                    });

                } else {
                    activity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            pageUpButton.setFocusable(true);
                            pageUpButton.requestFocus();
                        }
                    });

                }
            }

            @Override
            public void onOtherKey() {

            }
        });


        // When the group changes, the codes are reloaded and requested again without the delayed
        // refresh. Both error fields of onDataReady are ignored.
        GroupChangeNotifier.setListener(new DataReadyListener() {

            @Override
            public void onDataReady(String errorCode, String errorMsg) {
                loadItems();
                requestQuotes(false);
            }


            @Override
            public void onError(String errorMsg) {
            }
        });
        requestQuotes(true);
    }

    /**
     * Splits itemCodes into request rows and sends one request for each row with a non-empty
     * payload. Each answer with items appends to a list shared by this round and posts messages 3,
     * 2 and 1 in that order. The Handler processes them in that order, so rows are built before
     * row 0 is refreshed and before the subscription.
     */
    private void requestQuotes(boolean showProgressbar) {
        if (itemCodes != null) {
            PublishTelegram p = PublishTelegram.getInstance();
            pageRequests = p.splitRequests(itemCodes);
            // The responses of one round of requests are gathered, so each shows every item so far.
            final ArrayList<STKItem> gathered = new ArrayList<STKItem>();
            int result = 0;
            for (int i = 0; i < pageRequests.length; i++) {
                // Rows with an empty payload are skipped, and no request goes to their key.
                if (pageRequests[i][1].length() > 0) {
                    final int index = i;
                    // index is copied into a final local so the callback can read its own request
                    // key. The server is chosen by getServer from that key.
                    result = p.send(p.getServer(pageRequests[index][0], true), RequestBuilder.getInstance().build(pageRequests[i][1], null), new TelegramCallback() {
                        @Override
                        public void onTimeout() {
                            // On a timeout the user sees the timeout text, and the page is
                            // reloaded without any data change.
                            ToastUtil.show(activity, textProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                            host.reloadPage();
                        }

                        @Override
                        public void onResponse(TelegramResponse response) {
                            host.reloadPage();
                            // Only an answer with status 0 and error code 0 is parsed. Any other
                            // answer just reloads the page.
                            if (response.statusCode == 0 && response.errorCode == 0) {

                                ParseResult r = ParserTelegram.parse(ParserTelegram.ParserType.QUERY, PropertyLoader.decodeBytes(response.content));
                                totalCount = r.totalCount;
                                itemCount = r.count;
                                pageCount = (int) Math.ceil((double) totalCount / itemsPerPage);

                                // An answer with no items posts nothing and leaves the earlier
                                // results in place.
                                if (itemCount > 0) {
                                    // The gathered list grows with each answer. If the first
                                    // answer brings 8 items and the second brings 5, the second
                                    // pass sees 13 items and positions 0 to 12.
                                    gathered.addAll(r.items);
                                    receivedItems = gathered;
                                    String codes[] = new String[receivedItems.size()];

                                    // positionBundle is rebuilt from the whole gathered list, so
                                    // each code maps to its index there.
                                    positionBundle.clear();
                                    if (codeOrder == null) {
                                        codeOrder = new String[receivedItems.size()];
                                    }
                                    pendingItems = new ArrayList<STKItem>();
                                    for (int i = 0; i < receivedItems.size(); i++) {
                                        pendingItems.add(receivedItems.get(i));
                                        codes[i] = receivedItems.get(i).code;
                                        positionBundle.putInt(receivedItems.get(i).code, i);
                                        if (firstLoad) {
                                            // codeOrder is only filled from the first response
                                            // after start or teardown. Later responses leave it as
                                            // it is. firstLoad is reset in onDestroyView.
                                            codeOrder[i] = receivedItems.get(i).code;
                                        }
                                    }
                                    firstLoad = false;

                                    // indexOf matches substrings. A key that is contained in an
                                    // already recorded key is therefore not added again.
                                    if (subscribedCodes.indexOf(pageRequests[index][0]) == -1) {
                                        subscribedCodes = subscribedCodes + pageRequests[index][0] + ",";
                                    }

                                    // Only this answer's items are saved for the group, not the
                                    // whole gathered list.
                                    CustomListDb.saveItems(activity, groupId, r.items);
                                    uiHandler.sendEmptyMessage(3);
                                    uiHandler.sendEmptyMessage(2);
                                    uiHandler.sendEmptyMessage(1);

                                }

                            }
                        }
                    });
                }
            }
            // result holds the return value of the last send only. A negative value shows the
            // matching resource text and reloads the page.
            if (result < 0) {
                ToastUtil.show(activity, getResourceText(result));
                host.reloadPage();
            }
        } else {
            // With no codes to request, the page is reloaded and nothing is sent.
            host.reloadPage();
        }
        if (true == showProgressbar) {
            uiHandler.sendEmptyMessageDelayed(0, 500);
        }
    }

    /**
     * Creates one FinanceRow per filtered item, with fixed name and value colors. It then makes a
     * fresh cellTexts table whose cells all start null, so the first pass through updateCell
     * stores each value without flagging a change.
     */
    private void buildRows() {

        //using count to set total row size
        rowModels = new FinanceRow[items.size()];

        for (int i = 0; i < items.size(); i++) {
            rowModels[i] = new FinanceRow();
            rowModels[i].code = items.get(i).code;
            rowModels[i].dealPrice = items.get(i).dealPrice;
            rowModels[i].name = items.get(i).name;
            rowModels[i].upDownPrice = items.get(i).upDownPrice;
            rowModels[i].upDownRange = items.get(i).upDownRange;
            rowModels[i].nameColor = Color.WHITE;
            rowModels[i].upDownFlag = items.get(i).upDownFlag;

            rowModels[i].upDownColor = -16765641;
            rowModels[i].rangeColor = -16765641;
            rowModels[i].dealColor = -16765641;
        }

        cellTexts = new String[items.size()][3];
        for (int i = 0; i < items.size(); i++) {
            for (int cellIndex = 0; cellIndex < 3; ++cellIndex) {
                refreshCell(rowModels, i, cellIndex);
            }
        }
    }

    /**
     * Always takes the animated path. The blink still happens only for rows on screen.
     */
    private void refreshCell(FinanceRow[] rows, int rowIndex, int cellIndex) {

        updateCell(rows, rowIndex, cellIndex, true);

    }

    /**
     * Reads the cell's new value from the row model and compares it with the cached text. A change
     * is flagged only when a cached text exists and differs. A cache of "0.00" ("0.00%" for the
     * range) against a new "0" does not count, because a bare "0" is stored as that same padded
     * form. For example, "12.5" followed by "12.6" is a change, and the cache becomes "12.6". The
     * flags are reset first, so they describe only this cell.
     */
    private void updateCell(FinanceRow[] row, int collIndex, int cellIndex,
                            boolean animation) {
        row[collIndex].changed = false;
        hasChange = false;

        switch (cellIndex) {
            case 0: //成交
                if (cellTexts[collIndex][cellIndex] != null && cellTexts[collIndex][cellIndex]
                        .equals(row[collIndex].dealPrice) == false
                        && !(cellTexts[collIndex][cellIndex].equals("0.00") && "0".equals(row[collIndex].dealPrice))) {
                    if (animation) {
                        row[collIndex].changed = true;
                        hasChange = true;
                    }
                    cellTexts[collIndex][cellIndex] = row[collIndex].dealPrice;
                } else if (cellTexts[collIndex][cellIndex] == null) {
                    cellTexts[collIndex][cellIndex] = row[collIndex].dealPrice;
                }

                if (cellTexts[collIndex][cellIndex].equals("0")) {
                    cellTexts[collIndex][cellIndex] = "0.00";
                }
                break;
            case 1: //漲跌
                if (cellTexts[collIndex][cellIndex] != null && cellTexts[collIndex][cellIndex]
                        .equals(row[collIndex].upDownPrice) == false
                        && !(cellTexts[collIndex][cellIndex].equals("0.00") && "0".equals(row[collIndex].upDownPrice))) {
                    if (animation) {
                        row[collIndex].changed = true;
                        hasChange = true;
                    }
                    cellTexts[collIndex][cellIndex] = row[collIndex].upDownPrice;
                } else if (cellTexts[collIndex][cellIndex] == null) {
                    cellTexts[collIndex][cellIndex] = row[collIndex].upDownPrice;
                }

                if (cellTexts[collIndex][cellIndex].equals("0")) {
                    cellTexts[collIndex][cellIndex] = "0.00";
                }
                break;
            case 2: //幅度
                if (cellTexts[collIndex][cellIndex] != null && cellTexts[collIndex][cellIndex]
                        .equals(row[collIndex].upDownRange) == false
                        && !(cellTexts[collIndex][cellIndex].equals("0.00%") && "0".equals(row[collIndex].upDownRange))) {
                    if (animation) {
                        row[collIndex].changed = true;
                        hasChange = true;
                    }
                    cellTexts[collIndex][cellIndex] = row[collIndex].upDownRange;
                } else if (cellTexts[collIndex][cellIndex] == null) {
                    cellTexts[collIndex][cellIndex] = row[collIndex].upDownRange;
                }

                if (cellTexts[collIndex][cellIndex].equals("0")) {
                    cellTexts[collIndex][cellIndex] = "0.00%";
                }
                break;
            default:
                // The shown callers pass only cell indexes 0 to 2.
                cellTexts[collIndex][cellIndex] = "--";
                break;
        }

        // Checks whether the row is on screen. The visible window covers the absolute indexes from
        // firstVisible + (page - 1) * 10 up to that value plus the child count. On page 2 with 10
        // children from position 0, rows 10 to 19 are visible, and row 13 maps to child 3.
        if (collIndex >= listView.getFirstVisiblePosition() + (currentPage - 1) * 10
                && collIndex < listView.getFirstVisiblePosition() + (currentPage - 1) * 10 + listView.getChildCount()) {
            exchangeRate_holder holder = (exchangeRate_holder) listView.getChildAt(collIndex - (listView.getFirstVisiblePosition() + (currentPage - 1) * 10)).getTag();
            // A non-animated update changes only the cached text and leaves the view alone.
            if (animation == false) {
                return;
            }
            // Blinks when this cell changed, or when the row was updated within the last 1500 ms,
            // and the cell just processed flagged a change. The blink lasts 1500 ms.
            if (rowModels[collIndex].changed
                    || (System.currentTimeMillis() - rowModels[collIndex].updateTime) < 1500) {
                if (holder.highlightView != null && hasChange) {
                    BlinkUtil.blink(rowModels[collIndex], holder.highlightView, 1500);
                }

            }
        }
    }

    /**
     * Copies the current item values into the row model, stamps the update time and re-evaluates
     * all three cells. It returns early until message 3 has built the rows. row must be a valid
     * index into both items and rowModels.
     */
    private void refreshRow(int row) {
        if (rowModels == null || cellTexts == null || rowModels.length == 0) {
            return;
        }
        rowModels[row].code = items.get(row).code;
        rowModels[row].dealPrice = items.get(row).dealPrice;
        rowModels[row].name = items.get(row).name;
        rowModels[row].upDownPrice = items.get(row).upDownPrice;
        rowModels[row].upDownRange = items.get(row).upDownRange;

        rowModels[row].upDownFlag = items.get(row).upDownFlag;
        rowModels[row].nameColor = Color.WHITE;
        // The time stamp opens the 1500 ms window that updateCell checks before it blinks.
        rowModels[row].updateTime = System.currentTimeMillis();

        for (int i = 0; i < 3; i++) {
            refreshCell(rowModels, row, i);
        }
    }

    /**
     * Registers the push listener once, then rebuilds the code to position and code to name tables
     * from the filtered items and subscribes to all their codes. The codes are also stored in
     * AppState, where unsubscribeItems reads them later. host.updateUi runs first and
     * host.reloadPage last, even when the list is empty.
     */
    private void subscribeItems() {
        if (items == null) {
            return;
        }

        host.updateUi();
        if (items.size() > 0) {
            // The contains check stops the same listener from being registered twice, since each
            // answer in a round posts message 1 again.
            if (PushManager.getInstance().contains(quoteListener) == false) {
                PushManager.getInstance().register(quoteListener);
            }
            String subscribeList[] = new String[items.size()];

            positionBundle.clear();
            nameBundle.clear();
            for (int i = 0; i < items.size(); i++) {

                subscribeList[i] = items.get(i).code;
                positionBundle.putInt(items.get(i).code, i);
                nameBundle.putString(items.get(i).code, items.get(i).name);
            }
            PublishTelegram.getInstance().subscribe("P", subscribeList, false, AppState.currentCode);
            AppState.pushCodes = subscribeList;
        }
        host.reloadPage();
    }

    /**
     * Parses each push and takes its first item. Only codes in positionBundle are handled. The
     * push is merged into the existing item found through itemPositionBundle, and that item is
     * stored back at the positionBundle index. Message 2 then redraws that row on the Handler's
     * thread.
     */
    private PushListener quoteListener = new PushListener() {
        @Override
        public void onPushData(String tag, String code, byte[] data) {
            STKItem stkItem = ParserTelegram.parse(ParserTelegram.ParserType.PUSH, PropertyLoader.decodeBytes(data)).items.get(0);
            if (positionBundle.containsKey(stkItem.code)) {
                int pos = positionBundle.getInt(stkItem.code);
                stkItem.name = nameBundle.getString(stkItem.code);
                // The existing item comes from the filtered items list by its filtered index, so
                // the merge keeps that item's other fields.
                STKItem item = items.get(itemPositionBundle.getInt(stkItem.code));
                StockItemUtil.merge(item, stkItem);
                items.set(pos, item);
                Message msg = Message.obtain();
                msg.arg1 = pos;
                msg.what = 2;
                uiHandler.sendMessage(msg);

            }
        }

        @Override
        public void onTelegramMessage(String tag, String telegramContent) {
            // Every telegram message is passed to host.startActivityByName before the code check
            // below.
            host.startActivityByName(activity, telegramContent);

            try {
                // Takes the part after the first ";", splits it on "@@", and reads field 6 as a
                // code. If that code is listed, the whole list refreshes. Content with too few
                // parts throws here, and the catch prints it and goes on.
                String strings[] = telegramContent.split(";")[1].split("@@");
                if (positionBundle != null && positionBundle.containsKey(strings[6])) {
                    uiHandler.sendEmptyMessage(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        GroupChangeNotifier.setListener(null);
        host.setLoading(false);
        unsubscribeItems();
        PushManager.getInstance().unregister(quoteListener);
        uiHandler.removeCallbacksAndMessages(null);
        firstLoad = true;
        if (pageRequests != null) {
            for (int x = 0; x < pageRequests.length; x++) {
                pageRequests[x][2] = "NO";
            }
        }

        KeyEventHub.setCallback(1, null);
        KeyEventHub.setCallback(2, null);
    }

    /**
     * Builds a comma-ended list of every pushed code except AppState.currentCode, and sends it as
     * the unsubscribe target to each server recorded in subscribedCodes. For example, pushed codes
     * A, B and C with current code B give "A,C,". The text "K1,K2," splits into K1 and K2, because
     * split drops the trailing empty part.
     */
    private void unsubscribeItems() {
        if (subscribedCodes != null) {
            StringBuilder selectedTarget = new StringBuilder();
            if (AppState.pushCodes != null) {
                for (int i = 0; i < AppState.pushCodes.length; i++) {
                    if (AppState.pushCodes[i].equals(AppState.currentCode)) {
                    } else {
                        selectedTarget.append(AppState.pushCodes[i]).append(",");
                    }
                }
            }
            String[] subscribedRequests = subscribedCodes.split(",");
            for (int i = 0; i < subscribedRequests.length; i++) {
                // Empty parts, such as those from an empty subscribedCodes, are skipped, so no
                // request goes out without a server key.
                if (subscribedRequests[i].length() > 0) {
                    PublishTelegram p = PublishTelegram.getInstance();
                    p.unsubscribe(p.getServer(subscribedRequests[i], false), selectedTarget.toString());
                }
            }
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelableArrayList("ItemSet", items);
        outState.putBundle("Position", positionBundle);
        outState.putBundle("mName", nameBundle);
        outState.putBundle("mItemPositionTable", itemPositionBundle);
        outState.putInt("count", itemCount);
    }

    /**
     * Page 1 disables up and enables down, even when page 1 is also the last page. The last page
     * enables up and disables down. Any page in between enables both.
     */
    protected void updatePageButtons() {

        if (currentPage == 1) {
            pageUpButton.setEnabled(false);
            pageDownButton.setEnabled(true);
        } else {
            if (currentPage == pageTotal) {
                pageUpButton.setEnabled(true);
                pageDownButton.setEnabled(false);
            } else {
                pageUpButton.setEnabled(true);
                pageDownButton.setEnabled(true);
            }
        }
    }

    //Customize viewload adapter
    public class QuoteAdapter extends BaseAdapter {

        /**
         * Before the rows are built, up to ten placeholder rows are counted from the group's
         * codes: 7 codes give 7 and 25 give 10. After that, every page but the last has 10 rows
         * and the last has lastPageSize. With no codes and no rows the count is 0.
         */
        @Override
        public int getCount() {
            if (rowModels == null || cellTexts == null || rowModels.length == 0) {
                if (itemCodes != null) {
                    if (itemCodes.length < 10) {
                        return itemCodes.length;
                    } else {
                        return 10;
                    }
                }
                return 0;
            } else {
                if (currentPage != pageTotal) {
                    return 10;
                } else {
                    return lastPageSize;
                }
            }
        }

        @Override
        public Object getItem(int paramInt) {
            // Maps the position on the page to the absolute row index. Before the rows exist it
            // returns an empty STKItem instead.
            paramInt = paramInt + (currentPage - 1) * 10;
            Object stkItem = null;
            if (rowModels == null) {
                stkItem = new STKItem();
            } else {
                stkItem = rowModels[paramInt];
            }
            return stkItem;
        }

        @Override
        public long getItemId(int paramInt) {
            // The id is the position on the page, not the absolute index.
            return paramInt;
        }

        @Override
        public View getView(int paramInt, View paramView, ViewGroup paramViewGroup) {
            // From here paramInt is the absolute index into items, rowModels and cellTexts.
            paramInt = paramInt + (currentPage - 1) * 10;
            exchangeRate_holder holder;
            View convertView;
            // A new row view is inflated at the computed row height and gets a holder as its tag.
            // A recycled view reuses its stored holder.
            if (paramView == null) {
                holder = new exchangeRate_holder();
                convertView = activity.getLayoutInflater().inflate(LayoutIds.tv_quotes_exchangerate_layout, paramViewGroup, false);
                convertView.setBackgroundResource(android.R.drawable.list_selector_background);
                convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rowHeight));
                holder.productName =
                        (TextView) convertView.findViewById(IdRes.product_name);
                holder.dealValue =
                        (TextView) convertView.findViewById(IdRes.coindeal_number);
                holder.updownValue =
                        (TextView) convertView.findViewById(IdRes.coinupdn_number);
                holder.rangeValue =
                        (TextView) convertView.findViewById(IdRes.coinrange_number);
                holder.simpleValue = (DratetoTextView) convertView.findViewById(IdRes.coinsimple_number);
                holder.kBar = (KBar) convertView.findViewById(IdRes.tv_inter_view_kbar);
                holder.highlightView = convertView.findViewById(IdRes.namelight_range);
                convertView.setTag(holder);
            } else {
                convertView = paramView;
                holder = (exchangeRate_holder) convertView.getTag();
            }

            // Placeholder branch used before any answer. The code is looked up by the position on
            // the page, the name comes from itemBundle, and every value shows "--".
            if (rowModels == null || cellTexts == null || rowModels.length == 0) {

                STKItem item = (STKItem) itemBundle.get(itemCodes[paramInt - (currentPage - 1) * 10]);

                ViewUtil.setColoredText(holder.productName, item.name,
                        nameTextSize, ViewUtil.getTextSize(activity, 12), Color.WHITE);
                ViewUtil.setText(holder.dealValue, "--",
                        valueTextSize, ViewUtil.getTextSize(activity, 10));
                ViewUtil.setText(holder.updownValue, "--",
                        valueTextSize, ViewUtil.getTextSize(activity, 10));
                ViewUtil.setText(holder.rangeValue, "--",
                        valueTextSize, ViewUtil.getTextSize(activity, 10));

            } else {
                // Quote branch. The name comes from the row model, and the three values come from
                // the cached cell texts that updateCell normalized.
                ViewUtil.setColoredText(holder.productName,
                        rowModels[paramInt].name,
                        nameTextSize, ViewUtil.getTextSize(activity, 12), Color.WHITE);

                ViewUtil.setText(holder.dealValue,
                        cellTexts[paramInt][0],
                        valueTextSize, ViewUtil.getTextSize(activity, 10));

                ViewUtil.setText(holder.updownValue,
                        cellTexts[paramInt][1],
                        valueTextSize, ViewUtil.getTextSize(activity, 10));
                ViewUtil.setText(holder.rangeValue,
                        cellTexts[paramInt][2],
                        valueTextSize, ViewUtil.getTextSize(activity, 10));
//				配合漲跌幅增或減變化顏色
                if ((rowModels[paramInt].upDownFlag.equals("+")) ||
                        (rowModels[paramInt].upDownFlag.equals("*"))) {
                    holder.rangeValue.setTextColor(Color.RED);
                    holder.dealValue.setTextColor(Color.RED);
                    holder.updownValue.setTextColor(Color.RED);
                } else if ((rowModels[paramInt].upDownFlag.equals("-")) ||
                        (rowModels[paramInt].upDownFlag.equals("/"))) {
                    holder.rangeValue.setTextColor(Color.GREEN);
                    holder.dealValue.setTextColor(Color.GREEN);
                    holder.updownValue.setTextColor(Color.GREEN);
                } else if (rowModels[paramInt].upDownFlag.equals("=")) {
                    holder.rangeValue.setTextColor(Color.YELLOW);
                    holder.dealValue.setTextColor(Color.YELLOW);
                    holder.updownValue.setTextColor(Color.YELLOW);
                } else {
                    holder.rangeValue.setTextColor(Color.YELLOW);
                    holder.dealValue.setTextColor(Color.YELLOW);
                    holder.updownValue.setTextColor(Color.YELLOW);
                }

                // This view is given the item and a field key, "STARTDAY", and draws that field
                // from the item itself.
                holder.simpleValue.setStkItemKey("STARTDAY");
                holder.simpleValue.setSTKItem(items.get(paramInt));
                holder.simpleValue.setTextSize(ViewUtil.getTextSize(activity, 10));
                holder.simpleValue.invalidate();

                //for KBar
                holder.kBar.setVisibility(View.VISIBLE);

                if (items.get(paramInt) != null) {
                    if (KBarHelper.hasLimitPrices(items.get(paramInt))) {
                        holder.kBar.setPrices(items.get(paramInt).referencePrice, items.get(paramInt).dealPrice,
                                items.get(paramInt).openPrice, items.get(paramInt).highPrice, items
                                        .get(paramInt).lowPrice, items.get(paramInt).upLimitPrice,
                                items.get(paramInt).downLimitPrice);
                    } else {
                        holder.kBar.setPrices(items.get(paramInt).referencePrice, items.get(paramInt).dealPrice,
                                items.get(paramInt).openPrice, items.get(paramInt).highPrice, items
                                        .get(paramInt).lowPrice, "0", "0");
                    }
                }
            }
            // The highlight view's tag holds the position on the page, not the absolute index.
            holder.highlightView.setTag(Integer.valueOf(paramInt - (currentPage - 1) * 10));
            return convertView;
        }
    }


}
