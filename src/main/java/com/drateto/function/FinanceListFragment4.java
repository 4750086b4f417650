/*
 * Shows a market quote list in pages of ten rows, driven by key-focus callbacks and on-screen page
 * buttons. onActivityCreated registers the focus callbacks and sends a market-list request.
 * queryCallback parses the reply and queues handler messages 0, 1 and 2, which run in that order:
 * they filter the items into itemSet and build the row and cell caches, refresh the display, then
 * subscribe the listed codes for pushes. Each push is merged into itemSet on the handler's thread
 * and triggers a row refresh through message 1, and changed cells blink when their row is visible.
 * FinanceAdapter reads rowItems, cellTexts and itemSet for the current page, so all three have to
 * be rebuilt together, and onDestroyView unsubscribes and drops pending handler work.
 */
package com.drateto.function;

import android.annotation.TargetApi;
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

import com.drateto.function.object.ActionCallback;
import com.drateto.function.object.AppState;
import com.drateto.function.util.BlinkUtil;
import com.drateto.telegram.parser.ParseResult;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.KBarHelper;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.variable.utility.StockItemUtil;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.KBar;
import com.drateto.widget.DratetoTextView;

import com.drateto.network.PushListener;
import com.drateto.variable.object.PushManager;
import com.drateto.network.TelegramCallback;
import com.drateto.network.TelegramResponse;
import com.drateto.telegram.request.RequestBuilder;

import java.util.ArrayList;

public class FinanceListFragment4 extends BaseFragment {

    /**
     * Number of items asked for in each market-list request, parsed from the ListCount config
     * property in onCreate. It also divides the reported total in queryCallback, for example 45
     * items with a value of 20 give 3.
     */
    private int listCount;
    /**
     * Item count from the last response, replaced in handler case 0 by the size of the filtered
     * itemSet. That size drives lastPage and lastPageCount, and it is saved in
     * onSaveInstanceState.
     */
    private int itemCount;
    private LinearLayout changePageLayout;
    private LinearLayout titleBarLayout;

    private TextView pageUpButton, pageDownButton;
    private TextView pageNumberText, totalPageText;
    private TextView productNameText, productDealText, productUpDownText, productRangeText, productSimpleText;

    /**
     * Lookups keyed by stock code. itemPositions maps a code to an index, first in the parsed
     * response and then in itemSet once subscribeItems runs. itemNames maps a code to its display
     * name. itemPositionTable maps a code to its index in itemSet and is written in handler case
     * 0.
     */
    private Bundle itemPositions, itemNames, itemPositionTable;

    /**
     * itemSet holds the filtered items that back the rows. parsedItems is the raw list from the
     * last query response, and itemsTwo is the copy that handler case 0 filters from.
     */
    private ArrayList<STKItem> itemSet, itemsOne, itemsTwo, parsedItems;

    private FinanceAdapter adapter;
    private ListView listView;
    /**
     * Comma-separated market types already requested, and each type is appended once.
     */
    private String subscribedCodes;
    /**
     * Codes from the first response after creation or after onDestroyView; they are filled only
     * while firstLoad is true.
     */
    private String[] stockCodes;

    /**
     * True until a response with items has been handled. onDestroyView sets it again, so the next
     * response refills stockCodes.
     */
    private boolean firstLoad;

    private String marketType;
    /**
     * One row object per itemSet entry, at the same index, rebuilt by buildRows and updated in
     * place by refreshRow.
     */
    private com.drateto.widget.object.FinanceRow[] rowItems;
    /**
     * Cached display text per row for columns 0 (deal), 1 (up/down price) and 2 (range). A cell
     * changes only through updateCellValue, which compares the cache with the row's new value to
     * decide whether the cell blinks.
     */
    private String cellTexts[][];
    /**
     * Row height in pixels, one thirteenth of the screen height. It is used for the title bar and
     * for every list row.
     */
    private int rowHeight;
    /**
     * Multiplied by listCount to give the starting offset of the market-list request, so 0 asks
     * for the first block.
     */
    private int pageSize = 0;
    private int pageCount;
    /**
     * One-based page shown by the adapter; global row index = position on page + (currentPage - 1)
     * * 10.
     */
    private int currentPage;
    /**
     * Number of ten-row pages, computed in handler case 0. Until then it stays at 1.
     */
    private int lastPage;
    private int listWidth;
    private int listHeight;
    /**
     * Rows on the last page, between 1 and 10 once computed. FinanceAdapter.getCount returns it
     * when currentPage equals lastPage.
     */
    private int lastPageCount;

    /**
     * When true, handler case 0 keeps the POW00 code that it otherwise filters out.
     */
    private boolean fromStockOffer = false;
    /**
     * Set by updateCellValue when the cell it just handled took a new value. It is reset at the
     * start of each call, so it describes only the most recent cell.
     */
    private boolean valueChanged = false;

    private int nameTextSize, valueTextSize, pageTextSize;
    private int totalItems;
    private View rootView;

    /**
     * Starting state: page 1 of 1, nothing subscribed, default market type, and the next response
     * counted as the first load.
     */
    public FinanceListFragment4() {
        fromStockOffer = false;
        subscribedCodes = "";
        firstLoad = true;
        marketType = "0502";
        valueChanged = false;

        totalItems = 0;
        itemCount = 0;
        currentPage = 1;
        lastPage = 1;
        lastPageCount = 0;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        getActionBar().hide();

        // The callback registered under 1 drives focus on the list: enter and return make the list
        // focusable and focus it on the UI thread, and losing focus makes it unfocusable so key
        // focus can move elsewhere.
        KeyEventHub.setCallback(1, new ActionCallback() {
            @Override
            public void onFocusNext() {
            }

            @Override
            public void onFocusLost() {
                listView.setFocusable(false);
            }

            @Override
            public void onFocusPrevious() {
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
            public void onFocusExit() {
            }
        });

        // The callback registered under 2 drives focus on the page buttons. Next moves to
        // page-down unless on the last page, previous moves to page-up unless on page 1, and enter
        // picks page-down on page 1 and page-up on any other page.
        KeyEventHub.setCallback(2, new ActionCallback() {
            @Override
            public void onFocusNext() {
                if (currentPage != lastPage)
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pageDownButton.setFocusable(true);
                            pageDownButton.requestFocus();
                        }
                    });
            }

            @Override
            public void onFocusLost() {
                pageUpButton.setFocusable(false);
                pageDownButton.setFocusable(false);
            }

            @Override
            public void onFocusPrevious() {
                if (currentPage != 1)
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pageUpButton.setFocusable(true);
                            pageUpButton.requestFocus();
                        }
                    });
            }

            @Override
            public void onFocusReturn() {
            }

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
                } else
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pageUpButton.setFocusable(true);
                            pageUpButton.requestFocus();
                        }
                    });
            }

            @Override
            public void onFocusExit() {
            }
        });

        // The request is sent after both callbacks are registered; its reply arrives through
        // queryCallback.
        requestQuotes();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        textProperties = PropertyLoader.getMessageProperties(activity);
        configProperties = PropertyLoader.getConfigProperties(activity);

        // A fresh start gets empty collections. A restore reads back the keys written in
        // onSaveInstanceState, and those keys must stay in step with that method.
        if (savedInstanceState == null) {
            itemSet = new ArrayList<STKItem>();
            itemPositions = new Bundle();
            itemNames = new Bundle();
            itemPositionTable = new Bundle();
            itemCount = itemSet.size();
        } else {
            itemSet = savedInstanceState.getParcelableArrayList("ItemSet");
            itemPositions = savedInstanceState.getBundle("Position");
            itemNames = savedInstanceState.getBundle("mName");
            itemPositionTable = savedInstanceState.getBundle("mItemPositionTable");
            itemCount = savedInstanceState.getInt("count");
        }

        // Fragment arguments can override the starting page, the market type and the stock-offer
        // flag; each keeps its default when its key is absent.
        if (config.containsKey("FinanceNowPage"))
            currentPage = config.getInt("FinanceNowPage", 1);

        if (config.containsKey("FinanceMarketType"))
            marketType = config.getString("FinanceMarketType", "0502");

        if (config.containsKey("isFromStockOffer"))
            fromStockOffer = config.getBoolean("isFromStockOffer");

        // 每頁項目數
        listCount = Integer.parseInt(configProperties.getProperty("ListCount"));

        // 目前頁碼
        pageSize = 0;

        // Created here, before the view exists, so onCreateView can attach the same adapter to the
        // list.
        adapter = new FinanceAdapter();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Sizes come from the screen: on a 1920 by 1080 screen, name width 1920/4 = 480, value
        // width 16% = 307, row height 1080/13 = 83 and page text 6% = 64 pixels.
        nameTextSize =  (int)((float)ViewUtil.getScreenWidth(activity) /4);
        valueTextSize = (int)((float)ViewUtil.getScreenWidth(activity) * 16 /100);
        rowHeight = (int)((float)ViewUtil.getScreenHeight(activity) /13);
        pageTextSize = (int)((float)ViewUtil.getScreenHeight(activity) * 6 /100);
        getActionBar().hide();
        rootView = inflater.inflate(R.layout.tvfinancelist_mainlayout, container, false);
        rootView.setBackgroundColor(0xFF000000);
        titleBarLayout = (LinearLayout) rootView.findViewById(R.id.content_title_bar_layout);
        titleBarLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rowHeight));
        changePageLayout = (LinearLayout) rootView.findViewById(R.id.change_page_layout);

        productNameText = (TextView) rootView.findViewById(R.id.product_name);
        productDealText = (TextView) rootView.findViewById(R.id.product_deal);
        productUpDownText = (TextView) rootView.findViewById(R.id.product_updown);
        productRangeText = (TextView) rootView.findViewById(R.id.product_range);
        productSimpleText = (TextView) rootView.findViewById(R.id.product_sinmple);

        pageUpButton = (TextView) rootView.findViewById(R.id.page_up_btn);
        pageDownButton = (TextView) rootView.findViewById(R.id.page_down_btn);
        pageNumberText = (TextView) rootView.findViewById(R.id.page_countA_txt);
        totalPageText = (TextView) rootView.findViewById(R.id.page_countC_txt);


        // Page-up moves focus state to the buttons, steps back one page if not already on page 1,
        // and then lets handler case 3 redraw the list and place focus.
        pageUpButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AppState.focusOnList = false;
                AppState.focusOnPageButton = true;

                if (currentPage > 1) {
                    currentPage--;

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pageNumberText.setText(currentPage + "");
                        }
                    });

                    updatePageButtons();

                    handler.sendEmptyMessage(3);
                }
            }
        });

        // Page-down mirrors page-up and steps forward only while currentPage is below lastPage.
        pageDownButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AppState.focusOnList = false;
                AppState.focusOnPageButton = true;

                //for pageDown
                if (currentPage < lastPage) {
                    currentPage++;

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pageNumberText.setText(currentPage + "");
                        }
                    });

                    updatePageButtons();

                    handler.sendEmptyMessage(3);
                }
            }
        });

        // At this point lastPage still holds its initial 1 unless case 0 has run, so on page 1
        // only page-up is disabled; updatePageButtons sets both buttons later.
        if (currentPage == 1) {
            pageUpButton.setEnabled(false);
        } else if (currentPage == lastPage) {
            pageDownButton.setEnabled(false);
        }


        ViewUtil.setTextWithColor(productNameText, textProperties.getProperty("NAME", "商品"), nameTextSize , ViewUtil.getTextSize(activity, 12), Color.WHITE);
        ViewUtil.setTextWithColor(productDealText, textProperties.getProperty("DEAL", "成交"), valueTextSize, ViewUtil.getTextSize(activity, 12), Color.WHITE);
        ViewUtil.setTextWithColor(productUpDownText, textProperties.getProperty("UPDN_PRICE", "漲跌"), valueTextSize, ViewUtil.getTextSize(activity, 12), Color.WHITE);
        ViewUtil.setTextWithColor(productRangeText, textProperties.getProperty("RANGE", "幅度"), valueTextSize, ViewUtil.getTextSize(activity, 12), Color.WHITE);
        ViewUtil.setTextWithColor(productSimpleText, textProperties.getProperty("STARTDAY", "單量"), valueTextSize, ViewUtil.getTextSize(activity, 12), Color.WHITE);

        listView = (ListView) rootView.findViewById(R.id.tv_finance_listview);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                AppState.focusOnList = true;
                AppState.focusOnPageButton = false;

                // The adapter position is relative to the page, so it is turned into an itemSet
                // index: position 4 on page 2 gives 4 + 10 = 14.
                int selectedItem = position + (currentPage - 1) * 10;
                
            	// Two events go to the parent fragment through onActivityResult: the first with
            	// result code 0 and the second with result code 2. Both carry the whole itemSet
            	// and the selected index, and nothing is sent when there is no parent.
            	Intent intent = new Intent();
                Bundle extra = new Bundle();
                extra.putString("EventType", "LeftChild");
                extra.putInt("ChildPage", 6);
                extra.putBoolean("isFromFinanceList", true);
                extra.putParcelableArrayList("ItemSet", itemSet);
                extra.putInt("ItemPosition", selectedItem);
                intent.putExtra("EventChange", extra);

                if (getParentFragment() != null)
                    getParentFragment().onActivityResult(0, 0, intent);

                Intent intent2 = new Intent();
                Bundle extra2 = new Bundle();
                extra2.putString("EventType", "TVStockDetail");
                extra2.putParcelableArrayList("ItemSet", itemSet);
                extra2.putInt("ItemPosition", selectedItem);
                intent2.putExtra("EventChange", extra2);

                if (getParentFragment() != null)
                    getParentFragment().onActivityResult(0, 2, intent2);

            }
        });

        // The listener removes itself on its first call, so the page layout is measured once. Its
        // size is then handed to handler case 5 to size the page buttons.
        changePageLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @TargetApi(16)
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {

                // Below API 16 only the older, deprecated removal method exists.
                if (Build.VERSION.SDK_INT < 16) {
                    changePageLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    changePageLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }

                listWidth = changePageLayout.getWidth();
                listHeight = changePageLayout.getHeight();
                handler.sendEmptyMessage(5);
            }
        });

        return rootView;
    }

    @Override
    public void onDestroyView() {

        super.onDestroyView();

        // Unsubscribing, removing the push listener and clearing handler work all happen before
        // the view is gone. Without them, queued messages and pushes would still touch listView
        // and the buttons after destruction.
        unsubscribeItems();

        PushManager.getInstance().removeListener(pushCallback);
        // A null token removes every pending message and posted runnable, including push merges
        // posted from pushCallback.
        handler.removeCallbacksAndMessages(null);

        firstLoad = true;
    }

    /**
     * Enables the buttons for the current page: page 1 disables page-up, the last page disables
     * page-down, and any page in between enables both. A single-page list matches the first
     * branch, so page-down stays enabled.
     */
    protected void updatePageButtons() {
        if (currentPage == 1) {
            pageUpButton.setEnabled(false);
            pageDownButton.setEnabled(true);
        } else if (currentPage == lastPage) {
            pageUpButton.setEnabled(true);
            pageDownButton.setEnabled(false);
        } else {
            pageUpButton.setEnabled(true);
            pageDownButton.setEnabled(true);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);

        outState.putParcelableArrayList("ItemSet", itemSet);
        outState.putBundle("Position", itemPositions);
        outState.putBundle("mName", itemNames);
        outState.putBundle("mItemPositionTable",itemPositionTable);
        outState.putInt("count", itemCount);
    }

    /**
     * Rebuilds the code-to-index and code-to-name lookups from itemSet, so they agree with
     * itemPositionTable. It then subscribes all current codes for pushes and registers
     * pushCallback before the subscription is sent.
     */
    private void subscribeItems() {
        if (itemSet == null) return;

        host.showProgressDialog();

        if (itemSet.size() > 0) {
            PushManager.getInstance().addListener(pushCallback);
            String[] subItem = new String[itemSet.size()];
            itemPositions.clear();
            itemNames.clear();
            for (int i = 0; i < itemSet.size(); i++) {
                subItem[i] = itemSet.get(i).code;
                itemPositions.putInt(itemSet.get(i).code, i);
                itemNames.putString(itemSet.get(i).code, itemSet.get(i).name);
            }

            // The third argument is passed as false and the current stock code as the last
            // argument; the codes go out as one array.
            PublishTelegram.getInstance().subscribe("P", subItem, false, AppState.currentStockCode);
        }

        host.dismissProgressDialog();
    }

    /**
     * Builds the row objects and the three display columns from the item set.
     */
    private void buildRows() {
        // Builds a fresh rows array and a fresh cell cache. Because every cell starts as null, the
        // first updateCellValue stores its value without marking it changed, so a rebuild does not
        // make rows blink.
        rowItems = new com.drateto.widget.object.FinanceRow[itemSet.size()];

        for (int i = 0; i < itemSet.size(); i++) {
            rowItems[i] = new com.drateto.widget.object.FinanceRow();
            rowItems[i].code = itemSet.get(i).code;
            rowItems[i].deal = itemSet.get(i).deal;
            rowItems[i].name = itemSet.get(i).name;
            rowItems[i].upDownPrice = itemSet.get(i).upDownPrice;
            rowItems[i].range = itemSet.get(i).range;
            rowItems[i].textColor = Color.WHITE;
            rowItems[i].upDownSign = itemSet.get(i).upDownSign;
            rowItems[i].highlightColor = Color.argb(255, 0, 45, 55);
            rowItems[i].borderColor = Color.argb(255, 0, 45, 55);
            rowItems[i].backgroundColor = Color.argb(255, 0, 45, 55);
        }

        cellTexts = new String[itemSet.size()][3];

        for (int i = 0; i < itemSet.size(); i++) {
            for(int j = 0; j < 3; j++)
                refreshCell(rowItems, i, j);
        }
    }

    /**
     * @param row
     * @param column
     */
    private void refreshCell(com.drateto.widget.object.FinanceRow[] rows, int row, int column) {
        // Every refresh passes true for the blink flag.
        updateCellValue(rows, row, column, true);
    }

    /**
     * @param row
     * @param column
     * @param showSingal
     */
    private void updateCellValue(com.drateto.widget.object.FinanceRow[] rows, int row, int column, boolean showSingal) {
        // Compares one cached cell with the row's new value. Null, an equal value, or a cached
        // "0.00" against a new "0" count as unchanged; anything else replaces the cache and, with
        // showSingal, marks the row and valueChanged. For example, a cached "12.30" and a new deal
        // of "12.35" stores "12.35" and marks the row changed.
        rows[row].changed = false;
        valueChanged = false;

        /**
         * cellTexts : 暫時內建三個columns，如有變動new list
         */
        switch (column) {
            case 0:
                if (cellTexts[row][column] == null || cellTexts[row][column].equals(rows[row].deal)
                        || (cellTexts[row][column].equals("0.00") && "0".equals(rows[row].deal))) {
                    if (cellTexts[row][column] == null)
                        cellTexts[row][column] = rows[row].deal;
                } else {
                    if (showSingal) {
                        rows[row].changed = true;
                        valueChanged = true;
                    }

                    cellTexts[row][column] = rows[row].deal;
                }

                // A bare "0" is stored as "0.00" ("0.00%" for the range column). A later "0"
                // is treated as equal to that stored text.
                if(cellTexts[row][column].equals("0"))
                    cellTexts[row][column] = "0.00";

                break;
            case 1:
                if (cellTexts[row][column] == null || cellTexts[row][column].equals(rows[row].upDownPrice)
                        || (cellTexts[row][column].equals("0.00") && "0".equals(rows[row].upDownPrice))) {
                    if (cellTexts[row][column] == null)
                        cellTexts[row][column] = rows[row].upDownPrice;
                } else {
                    if (showSingal) {
                        rows[row].changed = true;
                        valueChanged = true;
                    }

                    cellTexts[row][column] = rows[row].upDownPrice;

                }


                if(cellTexts[row][column].equals("0"))
                    cellTexts[row][column] = "0.00";

                break;
            case 2:

                // Column 2 compares against "0.00%" rather than "0.00", because a bare "0" range
                // is stored with a percent sign.
                if (cellTexts[row][column] == null || cellTexts[row][column].equals(rows[row].range)
                        || (cellTexts[row][column].equals("0.00%") && "0".equals(rows[row].range))) {
                    if (cellTexts[row][column] == null)
                        cellTexts[row][column] = rows[row].range;

                } else {
                    if (showSingal) {
                        rows[row].changed = true;
                        valueChanged = true;
                    }

                    cellTexts[row][column] = rows[row].range;


                }

                if(cellTexts[row][column].equals("0"))
                    cellTexts[row][column] = "0.00%";

                break;


            // Only columns 0 to 2 exist in cellTexts, so any other column index would go out of
            // bounds at this line.
            default:
                cellTexts[row][column] = "--";
                break;
        }

        // Blink only rows currently shown on the visible page
        if (row >= listView.getFirstVisiblePosition() + (currentPage - 1) * 10 && row < listView.getFirstVisiblePosition() + (currentPage - 1) * 10 + listView.getChildCount()
        ) {
            // Visible rows are counted from the first itemSet index on the page. On page 2 with
            // first visible position 0 and 10 children, rows 10 to 19 qualify, and row 14 maps to
            // child view 4.
            int firstVisibleRow = listView.getFirstVisiblePosition() + (currentPage - 1) * 10;
            int childViewIndex = row - firstVisibleRow;
            View childView = listView.getChildAt(childViewIndex);
            ViewHolder holder = (ViewHolder) childView.getTag();
            View veiw;

            // Blinks only when this cell changed during this call, and only if the row was marked
            // changed or was refreshed by refreshRow within the last 1500 ms.
            if (showSingal && (rowItems[row].changed || System.currentTimeMillis() - rowItems[row].updateTime < (long) 1500)) {
                veiw = holder.rangeLightView;

                if (veiw != null && valueChanged) {
                    BlinkUtil.blink(rowItems[row], veiw, 1500);
                }
            }
        }
    }

    /**
     * 取消訂閱商品
     */
    private void unsubscribeItems() {

        // Builds a comma-terminated list of the shared stock codes except the current one: codes
        // A, B, C with current B give "A,C,".
        StringBuilder buf = new StringBuilder();

        if (AppState.stockCodeList != null) {
            for (int i = 0; i < AppState.stockCodeList.length; i++) {
                if (!AppState.stockCodeList[i].equals(AppState.currentStockCode)) {
                    buf.append(AppState.stockCodeList[i]);
                    buf.append(",");
                }
            }
        }


        PublishTelegram pub = PublishTelegram.getInstance();
        // The server name is resolved with false here, while requestQuotes passes true.
        pub.unsubscribe(pub.getServerName(marketType, false), buf.toString());

    }

    /**
     * Asks for listCount items starting at offset pageSize * listCount. A negative send result
     * means the request did not go out, so the error text is shown and the progress dialog closed,
     * because no callback will follow.
     */
    private void requestQuotes() {
        PublishTelegram pub = PublishTelegram.getInstance();

        String publishType = pub.getServerName(marketType, true);
        int result = pub.send(publishType, RequestBuilder.getInstance().buildMarketList(marketType, pageSize * listCount, listCount), queryCallback);
        if(result < 0) {
            ToastUtil.show(activity, getResourceText(result));
            host.dismissProgressDialog();
        }
    }

    /**
     * Copies the latest values of one itemSet entry into its row and stamps updateTime, which
     * keeps the blink window open for 1500 ms. The index must be within rowItems; the early return
     * covers the time before buildRows has run.
     */
    private void refreshRow(int row) {
        if(rowItems == null || cellTexts == null || rowItems.length == 0) return;

        rowItems[row].code = itemSet.get(row).code;
        rowItems[row].deal = itemSet.get(row).deal;
        rowItems[row].name = itemSet.get(row).name;
        rowItems[row].upDownPrice = itemSet.get(row).upDownPrice;
        rowItems[row].range = itemSet.get(row).range;
        rowItems[row].upDownSign = itemSet.get(row).upDownSign;
        rowItems[row].textColor = Color.WHITE;

        rowItems[row].updateTime = System.currentTimeMillis();

        for (int j = 0; j < 3; j++) {
            refreshCell(rowItems, row, j);
        }
    }

    private TelegramCallback queryCallback = new TelegramCallback() {

        @Override
        public void onResponse(TelegramResponse response) {

            // Any response closes the progress dialog first. A non-zero status or error code shows
            // the server message and stops, so the list keeps its previous contents.
            host.dismissProgressDialog();

            if (response.status != 0 || response.errorCode != 0) {
                ToastUtil.show(activity, response.message);
                host.dismissProgressDialog();
                return;
            }

            ParseResult result = ParserTelegram.parse(ParserTelegram.ParserType.QUERY, PropertyLoader.bytesToString(response.data));
            totalItems = result.total;
            itemCount = result.count;
            // Rounds up, so 45 items with a listCount of 20 give 3.
            pageCount = (int) Math.ceil((double) totalItems / listCount);

            if (itemCount > 0) {

                parsedItems = result.items;

                String[] keys = new String[parsedItems.size()];

                // Indexes here follow parsedItems. If case 0 then filters an entry out, for
                // example POW00 at index 0, later codes sit one place lower in itemSet, and pushes
                // for them are ignored until subscribeItems rebuilds this bundle.
                itemPositions.clear();
                // stockCodes is sized from the response each time it is filled, which happens
                // only while firstLoad is true; onDestroyView sets it again.
                if (stockCodes == null || firstLoad) {
                    stockCodes = new String[parsedItems.size()];
                }

                itemsOne = new ArrayList<STKItem>();

                for (int i = 0; i < parsedItems.size(); i++) {
                    itemsOne.add(parsedItems.get(i));
                    keys[i] = parsedItems.get(i).code;
                    itemPositions.putInt(parsedItems.get(i).code, i);

                    if (firstLoad)
                        stockCodes[i] = parsedItems.get(i).code;
                }

                firstLoad = false;

                // 累計訂閱項目
                if (subscribedCodes.indexOf(marketType) == -1) {
                    subscribedCodes += (marketType + ",");
                }
            }

            // The three messages are handled in this order on the handler's thread: build the rows
            // from parsedItems, refresh row 0 (an empty message carries arg1 = 0), then subscribe
            // and set focus. Because they are queued together, no push merge can run between them.
            handler.sendEmptyMessage(0);
            handler.sendEmptyMessage(1);
            handler.sendEmptyMessage(2);
        }

        @Override
        public void onTimeout() {
            // A timeout only informs the user and closes the dialog. No retry is made here.
            ToastUtil.show(activity, textProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            host.dismissProgressDialog();
        }
    };

    private PushListener pushCallback = new PushListener() {

        @Override
        public void onPush(String log, String err, byte[] res) {

            // Only the first parsed item of each push is used.
            ParseResult result = ParserTelegram.parse(ParserTelegram.ParserType.PUSH, PropertyLoader.bytesToString(res));
            final STKItem item = result.items.get(0);

            // The merge runs on the handler's looper thread, where itemSet and the lookup bundles
            // are rebuilt, so it never interleaves with a rebuild.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Only codes known from the last rebuild are merged. Pushes for other codes
                    // are dropped, as are pushes while the two lookups still disagree.
                    if (itemPositions.containsKey(item.code) && itemNames.containsKey(item.code)
                            && itemPositionTable.getInt(item.code, -1) == itemPositions.getInt(item.code)) {
                        int position = itemPositions.getInt(item.code);
                        item.name = itemNames.getString(item.code);

                        // The stored item is merged with the pushed fields and put back at the
                        // same index, because both lookups agree on it.
                        STKItem stk = itemSet.get(itemPositionTable.getInt(item.code));

                        StockItemUtil.mergeItem(stk, item);

                        itemSet.set(position, stk);

                        // The row refresh goes through the handler so that rows, cells and the
                        // adapter are changed on the handler's looper thread.
                        Message msg = Message.obtain();
                        msg.arg1 = position;
                        msg.what = 1;
                        handler.sendMessage(msg);
                    }
                }
            });
        }

        @Override
        public void onPushError(String context, String errorMessage) {
        }
    };

    /**
     * Runs the list's state changes on one thread. Case 0 builds the rows, case 1 refreshes row
     * arg1, case 2 subscribes, case 3 redraws after a page change, case 4 focuses the list and
     * case 5 sizes the page buttons. An unknown code returns false.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {

            switch (msg.what) {
                case 0:
                    // Each run starts from an empty itemSet. Entries with an error are dropped,
                    // and POW00 is also dropped unless the list was opened from a stock offer.
                    itemsTwo = parsedItems;
                    itemSet = new ArrayList<STKItem>();

                    if (itemsTwo == null) return true;

                    for (int i = 0; i < itemsTwo.size(); i++) {
                        if (fromStockOffer) {
                            if (itemsTwo.get(i).error == null) {
                                itemSet.add(itemsTwo.get(i));
                                itemNames.putString(itemsTwo.get(i).code, itemsTwo.get(i).name);
                            }
                        } else {
                            if (!itemsTwo.get(i).code.equals("POW00") && itemsTwo.get(i).error == null) {
                                itemSet.add(itemsTwo.get(i));
                                itemNames.putString(itemsTwo.get(i).code, itemsTwo.get(i).name);
                            }
                        }
                    }

                    for (int i = 0; i < itemSet.size(); i++) {
                        itemPositionTable.putInt(itemSet.get(i).code, i);
                    }

                    itemCount = itemSet.size();

                    // Ten items per page
                    lastPage = itemCount / 10;
                    lastPageCount = itemCount % 10;

                    if (lastPageCount != 0) {
                        lastPage += 1;
                    } else if (lastPageCount == 0) {
                        lastPageCount = 10;
                    }

                    ViewUtil.setText(pageNumberText, currentPage + "", pageTextSize, ViewUtil.getTextSize(activity, 10));
                    ViewUtil.setText(totalPageText, lastPage + "", pageTextSize, ViewUtil.getTextSize(activity, 10));

                    // buildRows runs last, after itemSet and the page counts are final, because it
                    // reads listView positions and currentPage to decide which rows to blink.
                    buildRows();

                    return true;

                case 1:
                    // Refreshes the row's values and cells, then tells the adapter to rebind the
                    // visible rows.
                    if (adapter != null) {
                        refreshRow(msg.arg1);
                        adapter.notifyDataSetChanged();
                    }
                    return true;

                case 2:
                    // Focus goes back to the list only if the last interaction was on the list;
                    // otherwise the list gives up focus so a page button can keep it.
                    subscribeItems();
                    if (AppState.focusOnList) {
                        listView.setFocusable(true);
                        listView.requestFocus();
                    } else {
                        listView.setFocusable(false);
                    }
                    return true;

                case 3:

                    // After a page change the adapter is redrawn. Focus then goes to page-down on
                    // page 1 and to page-up on the last page, the only button still enabled at
                    // each end.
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
                            } else if (currentPage == lastPage) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        pageUpButton.setFocusable(true);
                                        pageUpButton.requestFocus();
                                    }
                                });
                            }
                        }
                    });

                    return true;

                case 4:
                    listView.setFocusable(true);
                    listView.requestFocus();
                    return true;

                case 5:
                    // Sizes from the measured page layout width: with a width of 90 px each button
                    // becomes 60 px wide and 180 px tall with 45 px text, shown one character per
                    // line.
                    ViewGroup.LayoutParams upParams = pageUpButton.getLayoutParams();
                    upParams.width = listWidth * 2 / 3;
                    upParams.height = listWidth * 2;
                    pageUpButton.setLayoutParams(upParams);
                    pageUpButton.setText("上\n一\n頁");
                    pageUpButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, listWidth / 2);

                    ViewGroup.LayoutParams downParams = pageDownButton.getLayoutParams();
                    downParams.width = listWidth * 2 / 3;
                    downParams.height = listWidth * 2;
                    pageDownButton.setLayoutParams(downParams);
                    pageDownButton.setText("下\n一\n頁");
                    pageDownButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, listWidth / 2);
                    return true;

            }

            return false;
        }
    });

    /**
     * Holds one row's looked-up views so getView does not search the layout again on reuse.
     * rangeLightView is the view that updateCellValue flashes through BlinkUtil.
     */
    private class ViewHolder {
        TextView nameText;
        TextView dealText;
        TextView upDownText;
        TextView rangeText;
        DratetoTextView simpleText;
        View rangeLightView;
        com.drateto.widget.KBar kBar;

    }

    public class FinanceAdapter extends BaseAdapter {

        /**
         * Every page but the last shows 10 rows; the last shows lastPageCount, which is 3 for 23
         * items.
         */
        @Override
        public int getCount() {
            if (currentPage != lastPage) {
                return 10;
            } else {
                return lastPageCount;
            }

        }

        @Override
        public Object getItem(int position) {
            int totalPosition = position + (currentPage - 1) * 10;

            // Before any rows are built this returns a new array of itemCount length rather than a
            // row object.
            if (rowItems == null) {
                return new com.drateto.widget.object.FinanceRow[itemCount];
            } else {
                return rowItems[totalPosition];
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        //負責畫面
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View view = convertView;
            ViewHolder holder = null;
            // Maps the page position to an index into rowItems, cellTexts and itemSet, the same
            // way as the click handler.
            int totalPosition = position + (currentPage - 1) * 10;

            if (view == null) {
                holder = new ViewHolder();
                view = activity.getLayoutInflater().inflate(R.layout.tv_quotes_exchangerate_layout, parent, false);
                view.setBackgroundResource(android.R.drawable.list_selector_background);
                view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, rowHeight));

                holder.nameText = (TextView) view.findViewById(R.id.product_name);
                holder.dealText = (TextView) view.findViewById(R.id.coindeal_number);
                holder.upDownText = (TextView) view.findViewById(R.id.coinupdn_number);
                holder.rangeText = (TextView) view.findViewById(R.id.coinrange_number);
                holder.simpleText = (DratetoTextView) view.findViewById(R.id.coinsimple_number);
                holder.kBar = (KBar) view.findViewById(R.id.tv_inter_view_kbar);

                holder.rangeLightView = view.findViewById(R.id.namelight_range);

                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            // Values are filled only once buildRows has run; until then a row keeps whatever its
            // inflated or reused layout already shows.
            if (rowItems != null && cellTexts != null && rowItems.length != 0) {
                ViewUtil.setTextWithColor(holder.nameText, rowItems[totalPosition].name, nameTextSize, ViewUtil.getTextSize(activity, 12), Color.WHITE);
                ViewUtil.setText(holder.dealText, cellTexts[totalPosition][0], valueTextSize, ViewUtil.getTextSize(activity, 10));
                ViewUtil.setText(holder.upDownText, cellTexts[totalPosition][1], valueTextSize, ViewUtil.getTextSize(activity, 10));
                ViewUtil.setText(holder.rangeText, cellTexts[totalPosition][2], valueTextSize, ViewUtil.getTextSize(activity, 10));

                // Colour follows the up/down sign: "+" or "*" is red, "-" or "/" is green, and "="
                // or any other sign is yellow.
                if (rowItems[totalPosition].upDownSign.equals("+") || rowItems[totalPosition].upDownSign.equals("*")) {
                    holder.rangeText.setTextColor(Color.RED);
                    holder.dealText.setTextColor(Color.RED);
                    holder.upDownText.setTextColor(Color.RED);
                } else if (rowItems[totalPosition].upDownSign.equals("-") || rowItems[totalPosition].upDownSign.equals("/")) {
                    holder.rangeText.setTextColor(Color.GREEN);
                    holder.dealText.setTextColor(Color.GREEN);
                    holder.upDownText.setTextColor(Color.GREEN);
                } else if (rowItems[totalPosition].upDownSign.equals("=")) {
                    holder.rangeText.setTextColor(Color.YELLOW);
                    holder.dealText.setTextColor(Color.YELLOW);
                    holder.upDownText.setTextColor(Color.YELLOW);
                } else {
                    holder.rangeText.setTextColor(Color.YELLOW);
                    holder.dealText.setTextColor(Color.YELLOW);
                    holder.upDownText.setTextColor(Color.YELLOW);
                }

                holder.simpleText.setStkItemKey("STARTDAY");
                holder.simpleText.setSTKItem(itemSet.get(totalPosition));
                holder.simpleText.setTextSize(ViewUtil.getTextSize(activity, 10));
                holder.simpleText.invalidate();

                holder.kBar.setVisibility(View.VISIBLE);

                if (itemSet.get(totalPosition) != null) {

                    // When KBarHelper reports incomplete data, "0" is passed for both limit
                    // values.
                    if (KBarHelper.hasFullKBarData(itemSet.get(totalPosition))) {
                        holder.kBar.setData(itemSet.get(totalPosition).yesterdayClose, itemSet.get(totalPosition).deal, itemSet.get(totalPosition).open,
                                itemSet.get(totalPosition).high, itemSet.get(totalPosition).low, itemSet.get(totalPosition).upperLimit, itemSet.get(totalPosition).lowerLimit);
                    } else {
                        holder.kBar.setData(itemSet.get(totalPosition).yesterdayClose, itemSet.get(totalPosition).deal, itemSet.get(totalPosition).open, itemSet.get(totalPosition).high,
                                itemSet.get(totalPosition).low, "0", "0");
                    }

                }
            }

            // The light view is tagged with the position on the page, not the global index.
            holder.rangeLightView.setTag(position);

            return view;
        }
    }
}
