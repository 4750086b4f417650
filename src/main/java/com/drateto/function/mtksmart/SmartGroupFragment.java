/*
 * Shows one page of the stocks that match a set of smart screening conditions, or the page of
 * stocks in the delete list, and keeps those rows live. A reload is posted to uiHandler, which
 * sends a page request: requestPageData normally, or requestOtherPage in otherPageMode. The
 * response rebuilds stockItems, smartStatus and positionMap, then posts messages that refresh the
 * header, resize the list and run queryStockDetails. Quote replies arrive through queryHandler,
 * and later pushes arrive through pushCallback and pushHandler; each path finds a stock's row
 * through positionMap before updateRowItem patches it. onDestroyView removes the push listener and
 * unsubscribes every server recorded in subscribedIds.
 */
package com.drateto.function.mtksmart;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.percentlayout.widget.PercentRelativeLayout;

import com.drateto.network.PushListener;
import com.drateto.variable.object.PushManager;
import com.drateto.network.TelegramCallback;
import com.drateto.network.TelegramResponse;
import com.drateto.telegram.request.QueryFormatter;
import com.drateto.telegram.request.RequestBuilder;

import com.drateto.function.AnimationResources;
import com.drateto.function.BaseFragment;
import com.drateto.function.DimenRes;
import com.drateto.function.DrawableRes;
import com.drateto.function.IdRes;
import com.drateto.function.LayoutIds;
import com.drateto.function.util.ActivityNavigator;
import com.drateto.function.util.FunctionUtil;
import com.drateto.telegram.parser.ParseResult;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.parser.RDXParser;
import com.drateto.telegram.parser.TelegramParser;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.FaceInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.SmartDetailResult;
import com.drateto.variable.object.SmartFace;
import com.drateto.variable.object.SmartPageResult;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.variable.utility.StockItemUtil;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.ActionDialog;
import com.drateto.widget.FinanceRowLayout;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.UpDownImage;
import com.drateto.widget.dialog.DialogHelper;
import com.drateto.widget.hlistview.StickyScrollView;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * The fragment's state is shared by three handlers and several network callbacks. uiHandler drives
 * paging, reloads and header updates. queryHandler applies quote replies. pushHandler applies
 * streamed updates. All of them read and write stockItems, positionMap and the page counters.
 */
public class SmartGroupFragment extends BaseFragment {
    private static String logTag = SmartGroupFragment.class.getSimpleName();
    /**
     * When true, turns on the Log.d traces of each page response's stock ids and counts; it is
     * never changed at run time.
     */
    private static boolean DEBUG = false;
    private View rootView;
    private LinearLayout calculateLayout, deleteLayout, totalLayout, refreshLayout;
    private TextView tvtotal, countofStocks, deleteTotal, countofDeleteStocks;
    private TextView  titleProduct, titleNowPrice, titleOtherPrice, titleSelfChoose;
    private RDXParser.PushParser rdxParser;
    private TextView tvTimeText, tvDateText;
    private TextView tvstocksUnit, tvdeleteUnit;
    private TextView nowPageCount;
    private TextView topConditionText;
    private RelativeLayout topConditionLayout, leftShowImgLayout;
    private PercentRelativeLayout bottomLayout;
    private ImageView strategyImage;
    /**
     * Maps each stock code to the status char from the latest page response. Codes with 'A' are
     * listed first and show the status icon. Bundle.getChar returns 0 for a code that was never
     * stored, so such codes fall in the non-'A' group.
     */
    private Bundle smartStatus;
    /**
     * Holds the screening selection; its conditionIds string is split on commas for requests and,
     * whole, is also the key into SmartPrefs.faceInfoMap.
     */
    private SmartFace smartFace;
    private StickyScrollView scrollView;
    /**
     * Built by buildConditionText and saved across recreation under "allCondition"; in normal mode
     * it ends with a trailing "、" that callers strip before showing it.
     */
    private StringBuilder conditionText;
    private ListView detailListView;
    private Button prevButton, nextButton, btnoverday;
    /**
     * Rows of the current page in display order; an item's index here equals the value stored for
     * its code in positionMap.
     */
    private ArrayList<STKItem> stockItems;
    /**
     * Filled only by requestOtherPage, with one entry per response item (its values array, or null
     * when it has none); the adapter reads element 0 as the other-price column.
     */
    private ArrayList<float[]> priceFloatData;
    private SmartItemAdapter adapter;
    /**
     * ARGB colours: the even-row and panel background, the normal text colour, and the highlight
     * used for the stock counts.
     */
    private int bgColor = 0xff111416, textColor = 0xffedeeee, highlightColor = 0xffffb600;
    /**
     * rowHeight is 40dp converted to pixels in onCreate; row layout, icon sizes and the list
     * height in message 8 are all derived from it.
     */
    private int screenWidth, screenHeight, rowHeight;
    /**
     * isOnChangeGroup is passed with each reload so the scroll view can be reset; isRefreshing
     * blocks a second manual refresh until message 12 clears it.
     */
    private boolean isOnChangeGroup, isRefreshing;
    /**
     * Filled by PublishTelegram.groupByServer; each entry pairs a server key at index 0 with a
     * comma-separated list of codes at index 1.
     */
    private String[][] queryPairs;
    /**
     * Codes of the current page, rewritten into display order after each response; null when the
     * page is empty, which makes queryStockDetails only dismiss the progress dialog.
     */
    private String[] stockIds;
    private String updateTime = "", updateDate = "";
    /**
     * Comma-separated server keys that have been subscribed for pushes; it starts empty and
     * unsubscribeAll walks it on teardown.
     */
    private String subscribedIds = "";
    /**
     * currentPage is zero-based, while the label and the page menu show it one-based; totalPages
     * comes from each response.
     */
    private int currentPage = 0, totalPages = 1, matchCount = 0, deleteCount = 0;
    /**
     * Stays false until a quote reply has arrived and subscriptions were made; pushHandler drops
     * messages while it is false.
     */
    private boolean hasPushUpdate = false;
    /**
     * hasOtherPrice lets the header toggle the extra column; showOtherPrice is that toggle;
     * otherPageMode switches loading to requestOtherPage and the condition text to bullet form.
     */
    private boolean hasOtherPrice,showOtherPrice,otherPageMode;
    /**
     * Selects which list a reload fetches: false for the match list, true for the delete list.
     */
    private Boolean isDeleteMode = Boolean.FALSE;
    /**
     * Maps each stock code on the current page to its row index, so query replies and pushes can
     * find their row. Page changes clear it before reloading.
     */
    private Bundle positionMap;
    private ActionDialog pageDialog;
    /**
     * Runs all view work on the handler's thread. Message codes: 1 next page, 2 previous page, 3
     * reload, 4 header and counts, 5 quote query, 6 condition text, 7 rebind rows, 8 list height,
     * 10 push items to the adapter, 11 mode tab look, 12 re-enable refresh.
     */
    private Handler uiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case 1:
                    // Moves forward only while a later page exists; for example, with totalPages
                    // 3, page 1 goes to 2, but page 2 stays put.
                    if (currentPage + 1 < totalPages) {

                        ++currentPage;
                        // Entries left from the old page would let its query replies and pushes
                        // write into rows of the new page, so the map is emptied before the reload
                        // refills it.
                        positionMap.clear();
                        // Moves focus to the marker view before the list contents change.
                        if (focusLine != null) {
                            focusLine.setFocusable(true);
                            focusLine.setFocusableInTouchMode(true);
                            focusLine.requestFocus();
                        }
                        // Reloads the new page in whichever mode (match or delete) is currently
                        // active.
                        postReloadMessage(isDeleteMode);
                    }
                    return true;
                case 2:
                    // Equivalent to currentPage > 0: page 0 has no previous page, so the message
                    // does nothing there.
                    if (currentPage + 1 > 1) {
                        --currentPage;
                        positionMap.clear();
                        if (focusLine != null) {
                            focusLine.setFocusable(true);
                            focusLine.setFocusableInTouchMode(true);
                            focusLine.requestFocus();
                        }
                        postReloadMessage(isDeleteMode);
                    }
                    return true;
                case 3:
                    Bundle bundle = message.getData();
                    // This local shadows the field of the same name; its value was copied into the
                    // message by postReloadMessage.
                    boolean isOnChangeGroup = bundle.getBoolean("isChangeGroup",
                            false);
                    Boolean isD = bundle.getBoolean("isD", false);
                    if (isOnChangeGroup) {
                        // After a change of group, the scroll view is reset to the top so the new
                        // list is not shown from the old offset.
                        scrollView.setScrollY(0);
                    }
                    // otherPageMode uses the strategy request, which also fills priceFloatData;
                    // otherwise the plain match or delete request is sent.
                    if(otherPageMode)
                        requestOtherPage(isD);
                    else
                        requestPageData(isD);
                    return true;
                case 4:
                    // Converts the zero-based page to the one-based form shown in the label, for
                    // example "2/5" when currentPage is 1 and totalPages is 5.
                    int v = currentPage + 1;
                    // Each fitTextColor call gets a width budget as a share of the screen (a
                    // seventh or a fifth) and a text size in dp converted to pixels.
                    ViewUtil.fitTextColor(countofStocks, Integer.toString(matchCount),
                            screenWidth / 7, (int) ViewUtil.getPixels(activity, 14), highlightColor);
                    ViewUtil.fitTextColor(tvTimeText, updateTime, screenWidth / 5,
                            (int) ViewUtil.getPixels(activity, 8), textColor);
                    ViewUtil.fitTextColor(tvDateText, updateDate, screenWidth / 5,
                            (int) ViewUtil.getPixels(activity, 8), textColor);
                    ViewUtil.fitText(nowPageCount, v + "/" + totalPages,
                            screenWidth / 5, ViewUtil.getPixels(activity, 12));
                    ViewUtil.fitTextColor(countofDeleteStocks, Integer.toString(deleteCount), screenWidth/7, (int) ViewUtil.getPixels(activity, 14), highlightColor);

                    // The delete tab can only be tapped when the last response reported at least
                    // one deleted stock.
                    if (deleteCount == 0) {
                        deleteLayout.setEnabled(false);
                    } else {
                        deleteLayout.setEnabled(true);
                    }

                    // Runs after the counts are set so the strategy image and the enabled state of
                    // the page buttons follow the freshly loaded page count.
                    refreshChartImage();
                    updatePageButtons();
                    return true;
                case 5:
                    // Starts the quote queries for stockIds; it is posted after messages 10, 4 and
                    // 8, so the row order and list size are already in place.
                    queryStockDetails();
                    return true;
                case 6:
                    if(smartFace != null){
                        // Rebuilds the text from the current face and mode, then drops the
                        // trailing "、" separator left by normal mode.
                        buildConditionText();

                        String condition = "";
                        if (conditionText != null) {
                            if (conditionText.toString().endsWith("、")) {
                                condition = conditionText.toString().substring(0, conditionText.toString().length() - 1);
                            } else {
                                condition = conditionText.toString();
                            }
                        }

                       topConditionText.setText(condition);

                    }
                    return true;
                case 7:
                    // Rebinds visible rows, for example after the other-price column is toggled.
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    return true;
                case 8:
                    // Sizes the list to hold every row at once: n rows of rowHeight plus a 1dp gap
                    // between each pair. For 3 rows that is 3 × rowHeight + 2dp; for 0 rows the
                    // height is 0.
                    if (stockItems != null) {
                        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) detailListView.getLayoutParams();
                        if (stockItems.size() > 0) {
                            lp.height = (rowHeight * stockItems.size() + (int) ViewUtil.getPixels(activity, 1) * (stockItems.size() - 1));
                        } else {
                            lp.height = (rowHeight * stockItems.size());
                        }
                        detailListView.setLayoutParams(lp);
                    }
                    return true;
                case 10:
                    // The adapter keeps its own copy of the list, so it only sees the new
                    // stockItems after this call.
                    if (adapter != null) {
                        adapter.setItems(stockItems);
                    }
                    return true;
                case 11:
                    // Swaps the drawable and the plain colour between the total tab and the delete
                    // tab, according to the mode carried in message.obj.
                    boolean isDelete = (Boolean) message.obj;
                    if(isDelete){
                        totalLayout.setBackgroundResource(DrawableRes.shape_smart_level2);
                        deleteLayout.setBackgroundColor(0xff2c3235);
                    }else {
                        totalLayout.setBackgroundColor(0xff2c3235);
                        deleteLayout.setBackgroundResource(DrawableRes.shape_smart_level2);
                    }
                    return true;
                case 12:
                    // Sent 300ms after every request succeeds or fails, so the refresh button
                    // becomes usable again and a new manual refresh is allowed.
                    if (refreshLayout != null) {
                        refreshLayout.setClickable(true);
                    }
                    isRefreshing = false;
                    return true;
            }
            return false;
        }
    });

    /**
     * Applies quote replies from queryStockDetails. Each returned stock replaces its row's item by
     * position, and then the adapter gets a fresh copy and is told to redraw.
     */
    private Handler queryHandler = new Handler(
            new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    int position;
                    // msg.what is not read here; the payload is the parsed quote list.
                    ParseResult stks = (ParseResult) msg.obj;
                    for (STKItem stock : stks.list) {
                        // Codes not on this page are skipped, since Bundle.getInt would give 0.
                        if (!positionMap.containsKey(stock.code)) {
                            continue;
                        }
                        position = positionMap.getInt(stock.code);
                        // isPush false makes updateRowItem replace the stored item rather than
                        // merge fields into it.
                        updateRowItem(position, stock, false);
                    }
                    if (adapter != null) {
                        adapter.setItems(stockItems);
                        adapter.notifyDataSetChanged();
                    }
                    return true;
                }
            });

    /**
     * In otherPageMode, reads the face entry for the whole conditionIds string and decides whether
     * the extra price column can be shown. It uses haveOtherPriceBtn and titleOtherPrice, so it
     * must run only after onCreateView has found them.
     */
    private void refreshOtherPriceState() {
        if(otherPageMode && SmartPrefs.faceInfoMap != null){
            String faceId = smartFace.conditionIds;
            FaceInfo faceInfo =  SmartPrefs.faceInfoMap.get(faceId);
            if (faceInfo != null) {
                // An empty first title means the face has no extra price. In that case the
                // indicator is hidden and the header tap in onCreateView does nothing.
                if(!faceInfo.otherPriceTitles[0].equals("")){
                    hasOtherPrice = true;
                    titleOtherPrice.setBackgroundColor(0xff1a2125);
                    haveOtherPriceBtn.setVisibility(View.VISIBLE);
                }else {
                    hasOtherPrice = false;
                    titleOtherPrice.setBackgroundColor(0xff000000);
                    haveOtherPriceBtn.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * In otherPageMode, shows the strategy image panel for faces whose type is "圖", loading the
     * drawable id that SmartPrefs.imageMap holds for the face; other types hide the panel. Outside
     * otherPageMode the panel is left as it is.
     */
    private  void refreshChartImage(){
        if(otherPageMode && SmartPrefs.faceInfoMap != null){
            String faceId = smartFace.conditionIds;
            FaceInfo faceInfo = SmartPrefs.faceInfoMap.get(faceId);
            if(faceInfo != null){
                if (faceInfo.type.equals("圖")) {
                    leftShowImgLayout.setVisibility(View.VISIBLE);
                    if(SmartPrefs.imageMap != null){
                        int id = SmartPrefs.imageMap.get(faceId);
                        strategyImage.setImageDrawable(activity.getResources().getDrawable(id));
                    }
                }else {
                    leftShowImgLayout.setVisibility(View.GONE);
                }

            }
        }
    }

    /**
     * Walks subscribedIds and unsubscribes each server key through its publish-side server name.
     */
    private void unsubscribeAll() {
        if (subscribedIds == null) {
            return;
        }
        // The list starts as an empty string, which splits into one empty element, so the length
        // check skips it; each appended key ends with a comma that split drops.
        String[] ids = subscribedIds.split(",");
        for (int i = 0; i < ids.length; i++) {
            if (ids[i].length() > 0) {
                PublishTelegram pt = PublishTelegram.getInstance();
                // The false flag resolves the publish-side name, matching the one
                // queryStockDetails subscribed with; the query path passes true.
                String uid = pt.getServerName(ids[i], false);
                pt.unsubscribe(uid);
            }
        }
    }

    /**
     * Applies a match or delete response to the fragment state. The state is stockItems, stockIds,
     * positionMap, the page counts and the update time. It then queues the view messages.
     * requestPage is used only in the debug log. A response with no rows resets to page 0 with an
     * empty list.
     */
    private void applyPageData(SmartPageResult result, int requestPage,Boolean isD) {
        int i ;
        StringBuilder stringBuilder = new StringBuilder();
        // isD chooses between the match response (items with statuses) and the delete response (a
        // plain array of codes in deleteIds).
        if (!isD) {
            if (result.items != null) {
                this.totalPages = result.totalPage;
                String date = result.date;
                if (date != null) {
                    // Takes characters 4–5 and 6–7 of the date: "12345678" becomes "56/78".
                    // Shorter strings are shown as they are.
                    if (date.length() >= 8) {
                        this.updateDate = result.date.substring(4,6) +"/"+ result.date.substring(6,8);
                    } else {
                        this.updateDate = result.date;
                    }
                    this.updateTime = result.time;
                }
                this.matchCount = result.matchCount;
                this.deleteCount = result.deleteCount;
                // Records every returned code in a comma-joined buffer and stores its status char,
                // which later decides the row order and the status icon.
                for (SmartPageResult.Item item : result.items) {
                    stringBuilder.append(item.stockId);
                    stringBuilder.append(",");
                    if (smartStatus != null) {
                        smartStatus.putChar(item.stockId, item.status);
                    }
                }
                if (DEBUG) {
                    Log.d(logTag," stockId "+stringBuilder.toString());
                }
                if (DEBUG) {
                    Log.d(logTag, " matchCount = " + matchCount + " page = " + requestPage + "  totalPage = " + totalPages);
                }

                // Strips the trailing comma before splitting; "A,B," becomes ["A","B"].
                if(!stringBuilder.toString().isEmpty()){
                    if (stringBuilder.toString().endsWith(",")) {
                        stockIds = stringBuilder.toString().substring(0, stringBuilder.toString().length() - 1).split(",");
                    } else {
                        stockIds = stringBuilder.toString().split(",");
                    }
                    // The same list object is reused when it exists, so clearing it here also
                    // empties what the adapter last copied only after the next setItems.
                    if (stockItems != null) {
                        stockItems.clear();
                    } else {
                        stockItems = new ArrayList<>();
                    }
                    if (stockIds != null) {
                        StringBuffer sb = new StringBuffer();
                        // First pass adds the codes whose status is 'A' and second pass the rest,
                        // so 'A' stocks lead the page while the response order is kept within each
                        // group.
                        for (i = 0; i < stockIds.length; i++) {
                            if (smartStatus != null) {
                                if (smartStatus.getChar(stockIds[i]) == 'A') {
                                    STKItem item = new STKItem();
                                    item.code = stockIds[i];
                                    if (stockItems != null) {
                                        stockItems.add(item);
                                    } else {
                                        stockItems = new ArrayList<>();
                                    }
                                    sb.append(stockIds[i]);
                                    sb.append(",");
                                }
                            }
                        }
                        for (i = 0; i < stockIds.length; i++) {
                            if (smartStatus != null) {
                                if (smartStatus.getChar(stockIds[i]) != 'A') {
                                    STKItem item = new STKItem();
                                    item.code = stockIds[i];
                                    if (stockItems != null) {
                                        stockItems.add(item);
                                    } else {
                                        stockItems = new ArrayList<>();
                                    }
                                    sb.append(stockIds[i]);
                                    sb.append(",");
                                }
                            }
                        }
                        // Each code's final row index is stored for queryHandler and the push
                        // path; this only adds entries, and page changes clear the map before a
                        // reload.
                        for (i = 0; i < stockItems.size(); i++) {
                            if (positionMap != null) {
                                positionMap.putInt(stockItems.get(i).code, i);
                            }
                        }
                        // stockIds is rebuilt in display order, so queryStockDetails queries the
                        // codes in the order the rows are shown.
                        stockIds = sb.toString().split(",");
                    }
                }

            } else {
                // With no items, the page is reset to 0 and the list emptied; stockIds becomes
                // null, so message 5 only dismisses the progress dialog.
                this.currentPage = 0;
                this.totalPages = result.totalPage;
                this.matchCount = result.matchCount;
                this.updateTime = result.time;
                if (result.date.length() >= 8) {
                    this.updateDate = result.date.substring(4,6) +"/"+ result.date.substring(6,8);
                } else {
                    this.updateDate = result.date;
                }
                this.deleteCount = result.deleteCount;
                if (this.stockItems != null) {
                    this.stockItems.clear();
                } else {
                    this.stockItems = new ArrayList<STKItem>();
                }
                stockIds  = null;
            }

        } else {

            // The delete response carries only codes, with no statuses. In this branch matchCount
            // and deleteCount keep their previous values.
            if (result.deleteIds != null) {
                this.totalPages = result.totalPage;
                String date = result.date;
                if (date != null) {
                    this.updateTime = result.time;
                    if (date.length() >= 8) {
                        this.updateDate = result.date.substring(4,6) +"/"+ result.date.substring(6,8);
                    } else {
                        this.updateDate = result.date;
                    }
                }
                String[] delList = result.deleteIds;
                for (String it : delList) {
                    stringBuilder.append(it);
                    stringBuilder.append(",");
                }
                if (DEBUG) {
                    Log.d(logTag," stockId "+stringBuilder.toString());
                }
                if (DEBUG) {
                    Log.d(logTag, " matchCount = " + matchCount + " page = " + requestPage + "  totalPage = " + totalPages);
                }
                if (!stringBuilder.toString().isEmpty()) {
                    if (stringBuilder.toString().endsWith(",")) {
                        stockIds = stringBuilder.toString().substring(0, stringBuilder.toString().length() - 1).split(",");
                    } else {
                        stockIds = stringBuilder.toString().split(",");
                    }
                    if (stockItems != null) {
                        stockItems.clear();
                    } else {
                        stockItems = new ArrayList<STKItem>();
                    }
                    if (stockIds != null) {
                        StringBuffer sb = new StringBuffer();
                        // Ordering here relies on the statuses already stored in smartStatus from
                        // earlier match responses; codes never seen before read as 0 and go to the
                        // second group.
                        for (i = 0; i < stockIds.length; i++) {
                            if (smartStatus != null) {
                                if (smartStatus.getChar(stockIds[i]) == 'A') {
                                    STKItem item = new STKItem();
                                    item.code = stockIds[i];
                                    if (stockItems != null) {
                                        stockItems.add(item);
                                    } else {
                                        stockItems = new ArrayList<STKItem>();
                                    }
                                    sb.append(stockIds[i]);
                                    sb.append(",");
                                }
                            }
                        }
                        for (i = 0; i < stockIds.length; i++) {
                            if (smartStatus != null) {
                                if (smartStatus.getChar(stockIds[i]) != 'A') {
                                    STKItem item = new STKItem();
                                    item.code = stockIds[i];
                                    if (stockItems != null) {
                                        stockItems.add(item);
                                    } else {
                                        stockItems = new ArrayList<STKItem>();
                                    }
                                    sb.append(stockIds[i]);
                                    sb.append(",");
                                }
                            }
                        }

                        for (i = 0; i < stockItems.size(); i++) {
                            if (positionMap != null) {
                                positionMap.putInt(stockItems.get(i).code, i);
                            }
                        }
                        stockIds = sb.toString().split(",");
                    }
                }

            } else {

                // As in the match branch, an empty delete response returns to page 0 with no rows
                // and no codes to query.
                this.currentPage = 0;
                this.totalPages = result.totalPage;
                this.updateTime = result.time;
                if (result.date.length() >= 8) {
                    this.updateDate = result.date.substring(4,6) +"/"+ result.date.substring(6,8);
                } else {
                    this.updateDate = result.date;
                }
                this.matchCount = result.matchCount;
                this.deleteCount = result.deleteCount;
                if (this.stockItems != null) {
                    this.stockItems.clear();
                } else {
                    this.stockItems = new ArrayList<STKItem>();
                }
                stockIds  = null;
            }
        }
        // The messages run in this order on uiHandler: 10 gives the adapter the new rows, 4
        // updates counts and buttons, 8 resizes the list, then 5 starts the quote queries. Posting
        // them lets this method run from a network callback while view work stays on the handler's
        // thread.
        this.uiHandler.sendEmptyMessage(10);
        this.uiHandler.sendEmptyMessage(4);
        this.uiHandler.sendEmptyMessage(8);
        this.uiHandler.sendEmptyMessage(5);
    }

    /**
     * Rebuilds conditionText from the faces named in conditionIds. Ids with no entry in
     * faceInfoMap are skipped. It returns early, leaving the old text, when there is no face or no
     * face map.
     */
    private void buildConditionText() {
        if(smartFace == null || SmartPrefs.faceInfoMap == null){
            return;
        }
        String[] arr = smartFace.conditionIds.split(",");
        conditionText = new StringBuilder();
        for (int i = 0; i < arr.length; i++) {
            FaceInfo mInfo = SmartPrefs.faceInfoMap.get(arr[i]);
            if (mInfo != null) {
                // In otherPageMode each face's description becomes a bulleted block: "x&&y" turns
                // into "● x\n●y"; blocks are appended with no separator between them.
                if(otherPageMode){
                    String otherPageStr = mInfo.description.replaceAll("&&","\n●");
                    conditionText.append("● ");
                    conditionText.append(otherPageStr);
                }else {
                    // In normal mode names are joined with "、", leaving a trailing "、" that
                    // callers strip; for example, names P and Q give "P、Q、".
                    String mStr = mInfo.name;
                    conditionText.append(mStr).append("、");
                }

            }
        }

    }
    /**
     * Marker view found in onCreateView; each page change makes it focusable and gives it focus.
     */
    private View focusLine;

    /**
     * Stores new data for one row and, when that row is on screen, redraws its cells in place
     * without rebinding the whole list. Any exception, such as a position outside stockItems, is
     * printed and ignored.
     */
    private void  updateRowItem(int position, STKItem tempData, boolean isPush){
        try {
            // A row is on screen when it falls between the first visible position and that plus
            // the child count; with first visible 5 and 8 children, positions 5 to 12 qualify, and
            // position 7 is child 2.
            if (position >= this.detailListView.getFirstVisiblePosition()
                    && position < this.detailListView.getFirstVisiblePosition() + this.detailListView.getChildCount()) {
                int childIndex = position - this.detailListView.getFirstVisiblePosition();
                View childView = this.detailListView.getChildAt(childIndex);
                // The holder was attached to the row view by getView when the row was created.
                ItemViewHolder vh = (ItemViewHolder) childView.getTag();
                STKItem newData = this.stockItems.get(position);
                // The incoming item is formatted before it is merged or stored.
                StockItemUtil.format(tempData);
                // A push carries only changed fields, so it is merged into the stored item; a
                // quote reply is a full item and replaces it.
                if (isPush) {
                    StockItemUtil.merge(newData, tempData);
                    this.stockItems.set(position, newData);
                } else {
                    this.stockItems.set(position, tempData);
                }
                // Row views are recycled, so each cell is redrawn only if the position tag set by
                // getView still matches this row.
                if (((Integer) vh.nameText.getTag()).intValue() == position && ((Integer) vh.subName1Text.getTag()).intValue() == position && ((Integer) vh.subName2Text.getTag()).intValue() == position) {
                    vh.nameText.setSTKItem(newData);
                    vh.nameText.invalidate();
                }

                if (((Integer) vh.nowPriceText.getTag()).intValue() == position) {
                    vh.nowPriceText.setSTKItem(newData);
                    vh.nowPriceText.invalidate();
                }
                if (((Integer) vh.rangeText.getTag()).intValue() == position) {
                    vh.rangeText.setSTKItem(newData);
                    vh.rangeText.invalidate();
                }

            } else {
                // An off-screen row only has its data updated; getView draws it when it scrolls
                // into view.
                STKItem newData = this.stockItems.get(position);
                StockItemUtil.format(tempData);
                if (isPush) {
                    StockItemUtil.merge(newData, tempData);
                    this.stockItems.set(position, newData);
                } else {
                    this.stockItems.set(position, tempData);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Sends the match or delete request for currentPage, 50 rows per page, with the condition ids
     * as integers. Every path, including an empty condition string and a missing face, ends by
     * scheduling message 12 so the refresh button is re-enabled.
     */
    private void requestPageData(Boolean isDelete) {
        if (smartFace != null) {
            if(smartFace.conditionIds.equals("")){
                uiHandler.sendEmptyMessageDelayed(12, 300);

                return;
            }
            // Each comma-separated id must be numeric; "3,7" becomes {3, 7}.
            String[] collectionArr = smartFace.conditionIds.split(",");
            int[] collectionInt = new int[collectionArr.length];
            for (int i = 0; i < collectionArr.length; i++) {
                collectionInt[i] = Integer.parseInt(collectionArr[i]);
            }
            // The page is captured when the request is sent, so the callback logs the page it
            // asked for even if currentPage has changed since.
            final int page = currentPage;
            if(isDelete){
                PublishTelegram.getInstance().send(RequestBuilder.buildSmartDelete(collectionInt, page, 50), new TelegramCallback() {
                    @Override
                    public void onResponse(TelegramResponse response) {
                        SmartPageResult result = TelegramParser.parseSmartDelete(response.data);
                        applyPageData(result, page, isDelete);
                        // The refresh re-enable is delayed 300ms after the response is applied.
                        uiHandler.sendEmptyMessageDelayed(12, 300);
                    }
                    @Override
                    public void onFailure() {
                        uiHandler.sendEmptyMessageDelayed(12, 300);
                    }
                });
            }else {
                PublishTelegram.getInstance().send(RequestBuilder.buildSmartMatch(collectionInt, page, 50), new TelegramCallback() {
                    @Override
                    public void onResponse(TelegramResponse response) {
                        SmartPageResult result = TelegramParser.parseSmartMatch(response.data);
                        applyPageData(result, page, isDelete);
                        uiHandler.sendEmptyMessageDelayed(12, 300);
                    }
                    @Override
                    public void onFailure() {
                        uiHandler.sendEmptyMessageDelayed(12, 300);
                    }
                });
            }
        }else {
            uiHandler.sendEmptyMessageDelayed(12, 300);
        }
    }

    /**
     * Queries quotes for the page's codes, one request per server group. On each successful reply
     * it hands the stocks to queryHandler and subscribes that group for pushes. The progress
     * dialog is dismissed by each reply or failure, by a negative return from the last query call,
     * or at once when there are no codes.
     */
    private void queryStockDetails() {
        if (stockIds != null) {
            int result = 0;
            PublishTelegram pt = PublishTelegram.getInstance();
            // Splits the codes by server; each pair holds a server key and the comma-separated
            // codes that belong to it.
            queryPairs = pt.groupByServer(stockIds, true);
            for (int i = 0; i < queryPairs.length; i++) {
                // Groups with no codes send no query.
                if (queryPairs[i][1].length() > 0) {
                    final int index = i;
                    String queryUid = pt.getServerName(queryPairs[i][0], true);
                    String queryHeaderFormat = QueryFormatter.getInstance().build(queryPairs[i][1], null);
                    // Only the return value of the last query sent is kept and checked below.
                    result = pt.query(queryUid, queryHeaderFormat, new TelegramCallback() {
                        @Override
                        public void onResponse(TelegramResponse response) {
                            host.dismissProgressDialog();
                            // Only a reply with both codes at 0 is parsed; any other reply just
                            // closes the dialog.
                            if (response.resultCode == 0 && response.errorCode == 0) {
                                ParseResult stks = ParserTelegram.parse(ParserTelegram.ParserType.QUERY, PropertyLoader.decode(response.data));
                                if (stks.count > 0) {
                                    Message msg = new Message();
                                    // queryHandler ignores msg.what, so 0 is only a placeholder
                                    // code.
                                    msg.what = 0;
                                    msg.obj = stks;
                                    queryHandler.sendMessage(msg);
                                    // The listener is registered once even though several groups
                                    // may reply.
                                    if (!PushManager.getInstance().hasListener(pushCallback)) {
                                        PushManager.getInstance().addListener(pushCallback);
                                    }
                                    PublishTelegram pt = PublishTelegram.getInstance();
                                    String publishUid = pt.getServerName(queryPairs[index][0], false);
                                    // Subscribes the same codes that were just queried, on the
                                    // publish-side server name of the group.
                                    pt.subscribe(publishUid, queryPairs[index][1]);
                                    // Records the server key so unsubscribeAll can release it; a
                                    // key already present in the string is not added again.
                                    if (!subscribedIds.contains(queryPairs[index][0])) {
                                        subscribedIds = (subscribedIds + queryPairs[index][0]) + ",";
                                    }
                                    // Opens pushHandler, which drops pushes until the first quote
                                    // reply has been applied.
                                    hasPushUpdate = true;
                                }
                            }
                        }

                        @Override
                        public void onFailure() {
                            host.dismissProgressDialog();

                        }
                    });
                }
            }

            // A negative result from the last query call means no reply will close the dialog, so
            // it is closed here.
            if (result < 0) {
                host.dismissProgressDialog();
            }
            return;
        }

        // With no codes to query, the dialog is closed at once.
        host.dismissProgressDialog();
    }

    /**
     * Packs the change-group flag and the delete-mode flag into message 3, so the handler reloads
     * with the values current at posting time.
     */
    private void postReloadMessage(Boolean isDelete) {

        Message msg = new Message();
        msg.what = 3;
        Bundle bundle = new Bundle();
        bundle.putBoolean("isChangeGroup", this.isOnChangeGroup);
        bundle.putBoolean("isD", isDelete);
        msg.setData(bundle);
        this.uiHandler.sendMessage(msg);
    }

    /**
     * Enables and styles the page buttons from currentPage and totalPages; with 3 pages, page 0
     * disables only previous, page 2 disables only next, and page 1 enables both. A single page
     * disables both.
     */
    private void updatePageButtons() {
        if(nextButton != null && prevButton != null){
            if(currentPage == 0 && totalPages == 1){
                prevButton.setBackgroundResource(DrawableRes.b_stab_btn_up_mid_d);
                prevButton.setEnabled(false);
                nextButton.setBackgroundResource(DrawableRes.b_stab_btn_down_mid_d);
                nextButton.setEnabled(false);
            }else if(currentPage == 0){
                prevButton.setBackgroundResource(DrawableRes.b_stab_btn_up_mid_d);
                prevButton.setEnabled(false);
                nextButton.setEnabled(true);
                nextButton.setBackgroundResource(DrawableRes.smart_next_page_selector);
            }else if(currentPage == totalPages-1){
                prevButton.setBackgroundResource(DrawableRes.smart_pre_page_selector);
                prevButton.setEnabled(true);
                nextButton.setEnabled(false);
                nextButton.setBackgroundResource(DrawableRes.b_stab_btn_down_mid_d);
            }else {
                prevButton.setEnabled(true);
                prevButton.setBackgroundResource(DrawableRes.smart_pre_page_selector);
                nextButton.setEnabled(true);
                nextButton.setBackgroundResource(DrawableRes.smart_next_page_selector);
            }
        }
    }
    /**
     * Sends the strategy request used in otherPageMode, 50 rows per page. The response is applied
     * inline, as in applyPageData, and also fills priceFloatData with each item's extra values.
     * Message 12 is scheduled on success, failure or a missing face.
     */
    private void requestOtherPage(Boolean isDelete){
        if(smartFace != null){
            String faceCondition = smartFace.conditionIds;
            // Strategy mode treats the condition string as a single id: a trailing comma is
            // removed and the rest is parsed, so "12," becomes 12.
            if(faceCondition.endsWith(",")){
                faceCondition = faceCondition.substring(0,faceCondition.length()-1);
            }
            int collection = Integer.parseInt(faceCondition);
            final int page = currentPage;
            int selected = 0;
            // The mode char sent is 'D' for the delete list and a space for the match list.
            if(isDelete){
                selected = 'D';
            }else {
                selected = ' ';
            }
            final int mode = selected;
            PublishTelegram.getInstance().send(RequestBuilder.buildSmartStrategy(collection, (char) mode, page, 50), new TelegramCallback() {
                @Override
                public void onResponse(TelegramResponse response) {
                    SmartDetailResult result = TelegramParser.parseSmartStrategy(response.data);
                    int i = 0;
                    StringBuffer sb = new StringBuffer();
                    // A new list is made on every response, so the values of the previous page
                    // never stay behind.
                    priceFloatData = new ArrayList<float[]>();
                    if(result.items != null){
                        totalPages = result.totalPage;
                        updateTime = result.time;
                        if (result.date.length() >= 8) {
                            updateDate = result.date.substring(4,6) +"/"+ result.date.substring(6,8);
                        } else {
                            updateDate = result.date;
                        }
                        // In delete mode the match count shown in the header keeps its earlier
                        // value; the delete count is always taken from the response.
                        if((char)mode != 'D'){
                            matchCount = result.matchCount;
                        }

                        deleteCount = result.deleteCount;
                        for (SmartDetailResult.Item item : result.items) {
                            sb.append(item.stockId);
                            sb.append(",");
                            if (smartStatus != null) {
                                smartStatus.putChar(item.stockId, item.status);
                            }
                            // Entries follow the order of result.items, one per item, and hold
                            // null when an item has no values.
                            priceFloatData.add(item.values != null && item.values.length > 0 ? item.values : null);
                        }
                        if (sb.toString().endsWith(",")) {
                            stockIds = sb.toString().substring(0, sb.toString().length() - 1).split(",");
                        } else {
                            stockIds = sb.toString().split(",");
                        }
                        if (stockItems != null) {
                            stockItems.clear();
                        } else {
                            stockItems = new ArrayList<STKItem>();
                        }
                        // Same reordering as applyPageData: status 'A' codes first, then the rest,
                        // with positionMap and stockIds rebuilt in that order.
                        if (stockIds != null) {
                            StringBuffer sb1 = new StringBuffer();
                            for (i = 0; i < stockIds.length; i++) {
                                if (smartStatus != null) {
                                    if (smartStatus.getChar(stockIds[i]) == 'A') {
                                        STKItem item = new STKItem();
                                        item.code = stockIds[i];
                                        if (stockItems != null) {
                                            stockItems.add(item);
                                        } else {
                                            stockItems = new ArrayList<STKItem>();
                                        }
                                        sb1.append(stockIds[i]);
                                        sb1.append(",");
                                    }
                                }
                            }
                            for (i = 0; i < stockIds.length; i++) {
                                if (smartStatus != null) {
                                    if (smartStatus.getChar(stockIds[i]) != 'A') {
                                        STKItem item = new STKItem();
                                        item.code = stockIds[i];
                                        if (stockItems != null) {
                                            stockItems.add(item);
                                        } else {
                                            stockItems = new ArrayList<STKItem>();
                                        }
                                        sb1.append(stockIds[i]);
                                        sb1.append(",");
                                    }
                                }
                            }
                            for (i = 0; i < stockItems.size(); i++) {
                                if (positionMap != null) {
                                    positionMap.putInt(stockItems.get(i).code, i);
                                }
                            }
                            stockIds = sb1.toString().split(",");
                        }
                    }else {
                        // An empty response resets to page 0 with no rows and null stockIds.
                        currentPage = 0;
                        totalPages = result.totalPage;
                        updateTime = result.time;
                        if (result.date.length() >= 8) {
                            updateDate = result.date.substring(4,6) +"/"+ result.date.substring(6,8);
                        } else {
                            updateDate = result.date;
                        }

                        deleteCount = result.deleteCount;
                        if((char)mode != 'D'){
                            matchCount = result.matchCount;
                        }

                        if (stockItems != null) {
                            stockItems.clear();
                        } else {
                            stockItems = new ArrayList<STKItem>();
                        }
                        stockIds  = null;
                    }
                    // Same message sequence as applyPageData, plus the delayed refresh re-enable
                    // that this callback schedules itself.
                    uiHandler.sendEmptyMessage(10);
                    uiHandler.sendEmptyMessage(4);
                    uiHandler.sendEmptyMessage(8);
                    uiHandler.sendEmptyMessage(5);
                    uiHandler.sendEmptyMessageDelayed(12, 300);
                }
                @Override
                public void onFailure() {
                    uiHandler.sendEmptyMessageDelayed(12, 300);
                }
            });

        }else {
            uiHandler.sendEmptyMessageDelayed(12, 300);
        }
    }

    /**
     * Caches the views of one list row. getView tags each cell with its row position, and
     * updateRowItem checks those tags before redrawing a cell in place.
     */
    private  class ItemViewHolder {
        DratetoTextView nameText;
        TextView subName1Text;
        TextView subName2Text;
        DratetoTextView nowPriceText;
        DratetoTextView rangeText;
        TextView otherPriceText;
        ImageView productStatusIcon;
        ImageView selfChooseIcon;
        UpDownImage upDownIcon;
        View dealLight;
        View updnLight;
    }

    /**
     * Binds stockItems to the row layout. It keeps its own copy of the list, so callers must call
     * setItems after changing stockItems and before notifying.
     */
    private class SmartItemAdapter extends BaseAdapter {
        ArrayList<STKItem> items;
        float textSize;
        int iconSize;

        /**
         * Works out the text size from the integer font-size resource converted to pixels, and an
         * icon size of 25dp in pixels.
         */
        private SmartItemAdapter() {
            this.textSize = ViewUtil.getPixels(SmartGroupFragment.this.activity, SmartGroupFragment.this.activity.getResources().getInteger(DimenRes.list_two_line_font_size));
            ViewUtil.getPixels(SmartGroupFragment.this.activity, 16);
            this.iconSize = (int) ViewUtil.getPixels(SmartGroupFragment.this.activity, 25);
        }

        /**
         * Copies the list, so later clear or add calls on stockItems leave the adapter's rows
         * alone until the next setItems; the STKItem objects themselves are shared.
         */
        public void setItems(ArrayList<STKItem> items) {
            this.items = new ArrayList<STKItem>(items);
        }

        @Override
        public int getCount() {
            if (this.items != null) {
                return this.items.size();
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            if (this.items != null) {
                return this.items.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return (long) position;
        }

        /**
         * Creates or reuses a row, binds name, price, range or other-price and the icons for the
         * position, restarts push-flash animations, and tags every cell with the position for
         * updateRowItem.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SmartItemAdapter adapter = this;
            ItemViewHolder viewHolder ;
            View rowView;
            // A new row gets fixed sizes derived from rowHeight, and its holder is stored as the
            // row's tag so a recycled row can reuse it.
            if (convertView == null) {
                viewHolder = new ItemViewHolder();
                rowView = activity.getLayoutInflater().inflate(LayoutIds.smart_content_adapter_layout, parent, false);
                rowView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rowHeight));//重新设定Listview一列的高度
                rowView.setContentDescription("smartposition"+position);
                viewHolder.nameText = (DratetoTextView) rowView.findViewById(IdRes.text_name);
                viewHolder.nameText.setStkItemKeyWithStyle("NAME", "Portfolio");
                viewHolder.nameText.setGravity(Gravity.LEFT);
                viewHolder.nameText.setTextSize(adapter.textSize);

                // The name text is indented by a quarter of rowHeight.
                ViewGroup.MarginLayoutParams selfChooseTextViewMl = (ViewGroup.MarginLayoutParams) viewHolder.nameText.getLayoutParams();
                selfChooseTextViewMl.leftMargin = rowHeight /4;
                viewHolder.nameText.setLayoutParams(selfChooseTextViewMl);

                viewHolder.subName1Text = (TextView) rowView.findViewById(IdRes.text_name_sub_1);
                viewHolder.subName2Text = (TextView) rowView.findViewById(IdRes.text_name_sub_2);

                viewHolder.nowPriceText = (DratetoTextView) rowView.findViewById(IdRes.adapter_nowprice_textview);
                viewHolder.nowPriceText.setGravity(Gravity.RIGHT);
                viewHolder.nowPriceText.setTextSize(adapter.textSize);

                viewHolder.upDownIcon = (UpDownImage) rowView.findViewById(IdRes.smart_range_status_icon);

                viewHolder.rangeText = (DratetoTextView) rowView.findViewById(IdRes.adapter_range_textview);
                viewHolder.rangeText.setGravity(Gravity.RIGHT);
                viewHolder.rangeText.setTextSize(ViewUtil.getPixels(SmartGroupFragment.this.activity, SmartGroupFragment.this.activity.getResources().getInteger(DimenRes.list_two_line_font_size)));

                viewHolder.otherPriceText = (TextView) rowView.findViewById(IdRes.adapter_otherprice_textview);
                viewHolder.otherPriceText.setGravity(Gravity.CENTER);

                viewHolder.selfChooseIcon = (ImageView) rowView.findViewById(IdRes.adapter_selfchoose_textview);
                RelativeLayout.LayoutParams selfChooselp = (RelativeLayout.LayoutParams) viewHolder.selfChooseIcon.getLayoutParams();
                selfChooselp.height = iconSize ;
                selfChooselp.width = iconSize ;
                viewHolder.selfChooseIcon.setLayoutParams(selfChooselp);

                viewHolder.productStatusIcon = (ImageView) rowView.findViewById(IdRes.product_status_img);
                RelativeLayout.LayoutParams productStatusLp = (RelativeLayout.LayoutParams) viewHolder.productStatusIcon.getLayoutParams();
                // The status icon is a square half the row height.
                productStatusLp.height = rowHeight/2;
                productStatusLp.width = rowHeight/2;
                viewHolder.productStatusIcon.setLayoutParams(productStatusLp);

                RelativeLayout.LayoutParams upDownlp = (RelativeLayout.LayoutParams) viewHolder.upDownIcon.getLayoutParams();
                // The up/down arrow is 5/12 of the row height; with a 120px row it is 50px square.
                upDownlp.height = rowHeight *5 /12;
                upDownlp.width = rowHeight *5 /12;
                viewHolder.upDownIcon.setLayoutParams(upDownlp);
                viewHolder.dealLight = (View) rowView.findViewById(IdRes.light_deal);
                viewHolder.updnLight = (View) rowView.findViewById(IdRes.light_updn);
                rowView.setTag(viewHolder);
            } else {
                rowView = convertView;
                viewHolder = (ItemViewHolder) convertView.getTag();
            }

            // Even rows use bgColor and odd rows a slightly lighter shade, giving striped rows.
            if (position % 2 == 0) {
                rowView.setBackgroundColor(bgColor);
            } else {
                rowView.setBackgroundColor(0xff171b1e);
            }

            // The other-price column replaces both the range text and the arrow when shown.
            if(showOtherPrice){
                viewHolder.rangeText.setVisibility(View.GONE);
                viewHolder.upDownIcon.setVisibility(View.GONE);
                viewHolder.otherPriceText.setVisibility(View.VISIBLE);
            }else {
                viewHolder.rangeText.setVisibility(View.VISIBLE);
                viewHolder.upDownIcon.setVisibility(View.VISIBLE);
                viewHolder.otherPriceText.setVisibility(View.GONE);
            }


            if (items != null && position < items.size()) {

                // Codes containing ".US" show the code in the name cell instead of the name.
                if (items.get(position) != null && items.get(position).code != null
                        && items.get(position).code.contains(".US")) {
                    viewHolder.nameText.setStkItemKey("CODE");
                } else {
                    viewHolder.nameText.setStkItemKeyWithStyle("NAME", "Portfolio");
                }
                viewHolder.nameText.setSTKItem(items.get(position));
                viewHolder.nameText.invalidate();

                viewHolder.nowPriceText.setStkItemKey("DEAL");
                viewHolder.nowPriceText.setSTKItem(items.get(position));
                viewHolder.nowPriceText.invalidate();

                viewHolder.rangeText.setStkItemKey("RANGE");
                viewHolder.rangeText.setSTKItem(items.get(position));
                viewHolder.rangeText.invalidate();


                // With no deal price the arrow is hidden; INVISIBLE keeps its space in range mode,
                // while GONE keeps it collapsed in other-price mode.
                if(items.get(position).deal == null){
                    if(showOtherPrice){
                        viewHolder.upDownIcon.setVisibility(View.GONE);
                    }else {
                        viewHolder.upDownIcon.setVisibility(View.INVISIBLE);
                    }

                }else {
                    if(showOtherPrice){
                        viewHolder.upDownIcon.setVisibility(View.GONE);
                    }else {
                        viewHolder.upDownIcon.setVisibility(View.VISIBLE);
                    }
                    // compareStrings(yClose, deal) returns 1 when deal is above yClose, giving UP,
                    // and -1 when below, giving DOWN. For example, yClose "10" and deal "10.5"
                    // gives UP.
                    if (SmartGroupFragment.this.compareStrings(items.get(position).yClose, items.get(position).deal) == 1) {
                        viewHolder.upDownIcon.setUpDownType(UpDownImage.UpDownType.UP);
                    } else if (SmartGroupFragment.this.compareStrings(items.get(position).yClose, items.get(position).deal) == -1) {
                        viewHolder.upDownIcon.setUpDownType(UpDownImage.UpDownType.DOWN);
                    } else {
                        // A result of 0 also comes from a deal of "--", "-" or "0", which parse as
                        // 0; those hide the arrow rather than showing a level one.
                        if(items.get(position).deal.equals("--")
                                || items.get(position).deal.equals("0")
                                || items.get(position).deal.equals("-")){
                            if(showOtherPrice){
                            }else {
                                viewHolder.upDownIcon.setVisibility(View.INVISIBLE);
                            }
                        }else {
                            viewHolder.upDownIcon.setUpDownType(UpDownImage.UpDownType.BALANCE);
                        }

                    }
                    viewHolder.upDownIcon.invalidate();
                }

                // Shows element 0 of the row's values array, in white, fitted to a fifth of the
                // screen width; rows without an entry keep whatever text the reused view had.
                if (priceFloatData != null && priceFloatData.size() > 0 ) {
                    if(position < priceFloatData.size()){
                        if(priceFloatData.get(position) != null){
                            ViewUtil.fitTextColor(viewHolder.otherPriceText, String.valueOf(priceFloatData.get(position)[0]), screenWidth / 5,
                                    (int) ViewUtil.getPixels(activity, 16), 0xffffffff);
                        }
                    }
                }

                // The status icon appears only for codes whose stored status is 'A'.
                if(smartStatus != null){
                    if(items != null && items.size() >0){
                        if (smartStatus.getChar(items.get(position).code) == 'A') {
                            viewHolder.productStatusIcon.setVisibility(View.VISIBLE);
                        } else {
                            viewHolder.productStatusIcon.setVisibility(View.INVISIBLE);
                        }
                    }else {
                        viewHolder.productStatusIcon.setVisibility(View.INVISIBLE);
                    }
                }

            }

            // The click listener is set on every bind, so a recycled row adds the stock at its
            // current position to the custom list.
            viewHolder.selfChooseIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (SmartItemAdapter.this.items != null && SmartItemAdapter.this.items.get(position) != null) {
                        ActivityNavigator.addCustomStock(activity, SmartGroupFragment.this.host, SmartGroupFragment.this.config, SmartItemAdapter.this.items.get(position), true);
                    }
                }
            });

            // left drives the deal light and right the up/down light; both start hidden so a
            // recycled row does not keep an old flash.
            boolean left = false;
            boolean right = false;

            viewHolder.dealLight.setVisibility(View.INVISIBLE);
            viewHolder.updnLight.setVisibility(View.INVISIBLE);

            // A pushed price change flashes both the deal and the up/down light
            if (items.get(position).updateKeys != null && items.get(position).updateKeys.containsKey("DEAL")) {
                // Removing the keys makes the flash play once per push instead of on every later
                // rebind.
                items.get(position).updateKeys.remove("DEAL");
                items.get(position).updateKeys.remove("RANGE");
                left = true;
                right = true;
            }

            if (left) {
                FunctionUtil.startAnimation(getContext(), viewHolder.dealLight, AnimationResources.push_fade_in_out);
            }
            if (right) {
                FunctionUtil.startAnimation(getContext(), viewHolder.updnLight, AnimationResources.push_fade_in_out);
            }

            // These tags are what updateRowItem compares against to make sure a recycled cell
            // still shows the row it is about to redraw.
            viewHolder.nameText.setTag(position);
            viewHolder.subName1Text.setTag(position);
            viewHolder.subName2Text.setTag(position);
            viewHolder.nowPriceText.setTag(position);
            viewHolder.rangeText.setTag(position);
            viewHolder.otherPriceText.setTag(position);
            viewHolder.dealLight.setTag(position);
            viewHolder.updnLight.setTag(position);
            return rowView;
        }
    }

    /**
     * Returns -1 when the new value is higher, 1 when it is lower, and 0 when they are equal. It
     * also returns 0 when the old value is 0, which callers treat as having nothing to compare.
     * For example, (5, 4) gives -1 and (3, 4) gives 1.
     */
    public int compareDoubles(double newValue, double oldValue) {
        if (oldValue == 0.0d) {
            return 0;
        }
        if (newValue > oldValue) {
            return -1;
        }
        if (newValue < oldValue) {
            return 1;
        }

        return 0;

    }

    /**
     * Parses both strings and compares them with compareDoubles. A null argument gives 0, and text
     * that does not parse counts as 0.0, so a non-numeric second argument always gives 0.
     */
    public int compareStrings(String newStr, String oldStr) {
        double newValue = 0.0d;
        double oldValue = 0.0d;

        if (newStr == null || oldStr == null) {
            return compareDoubles(0.0d, 0.0d);
        }
        try {
            newValue = Double.parseDouble(newStr);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        try {
            oldValue = Double.parseDouble(oldStr);
        } catch (NumberFormatException e2) {
            e2.printStackTrace();
        }
        return compareDoubles(newValue, oldValue);
    }

    /**
     * For request code 0, reads whether the group changed and reloads in the current mode; a
     * changed group also scrolls the list back to the top in message 3.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0) {
            this.isOnChangeGroup = data.getBooleanExtra("isOnChangeGroup", false);
            this.postReloadMessage(isDeleteMode);
        }

    }

    /**
     * Loads text and config properties, picks up the face and mode from config or from saved
     * state, and works out the screen and row sizes used by every layout step.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.textProperties = PropertyLoader.loadText(activity);
        this.configProperties = PropertyLoader.loadConfig(activity);

        // A fresh start takes the mode from config and creates empty maps; a restore brings back
        // the position map, the statuses, the condition text and the mode from the saved bundle.
        if (null == savedInstanceState) {
            try {
                smartFace = config.getParcelable("SmartItem");
                if (config.containsKey("SMART_OTHER_PAGE_ENTER")) {
                    otherPageMode = config.getBoolean("SMART_OTHER_PAGE_ENTER", false);
                }
                positionMap = new Bundle();
                smartStatus = new Bundle();
            }  catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            smartFace = config.getParcelable("SmartItem");
            this.positionMap = savedInstanceState.getBundle("Position");
            this.smartStatus = savedInstanceState.getBundle("SmartStatus");
            conditionText = new StringBuilder();
            conditionText.append(savedInstanceState.getString("allCondition"));
            otherPageMode = savedInstanceState.getBoolean("otherPageClickBool", false);
        }
        // rowHeight is 40dp in pixels; the screen sizes set the header and footer heights and the
        // text width budgets.
        screenWidth = (int) ViewUtil.getScreenWidth(activity);
        screenHeight = (int) ViewUtil.getScreenHeight(activity);
        rowHeight = (int) ViewUtil.getPixels(activity, 40);
    }

    /**
     * Found in onCreateView; the layout is the tap target that toggles the other-price column, and
     * the small button marks that the face has an extra price.
     */
    RelativeLayout otherPriceLayout;
    ImageView haveOtherPriceBtn;
    /**
     * Finds and sizes every view, sets the header texts, and wires the tabs, paging, page menu,
     * refresh and row clicks to uiHandler messages. The last step posts message 11 so the tab
     * style matches the current mode.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.host.resetActionBar();
        this.host.setBottomMenuVisible(true);

        rootView = LayoutInflater.from(activity).inflate(LayoutIds.main_smart_group_content_layout, container, false);
        topConditionLayout = (RelativeLayout) rootView.findViewById(IdRes.top_conditition_layout);
        topConditionLayout.setBackgroundColor(bgColor);
        if (topConditionLayout != null) {
            // The condition area takes focus when the view is built.
            topConditionLayout.setFocusable(true);
            topConditionLayout.setFocusableInTouchMode(true);
            topConditionLayout.requestFocus();
        }

        leftShowImgLayout = (RelativeLayout) rootView.findViewById(IdRes.left_show_img_layout);
        leftShowImgLayout.setBackgroundColor(bgColor);
        strategyImage = (ImageView) rootView.findViewById(IdRes.strategy_show_img);
        RelativeLayout.LayoutParams strategyLp = (RelativeLayout.LayoutParams) strategyImage.getLayoutParams();
        strategyLp.height = (int) ViewUtil.getScreenWidth(activity)/4;
        strategyLp.width = (int) ViewUtil.getScreenWidth(activity)/4;
        strategyImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        strategyImage.setLayoutParams(strategyLp);
        // Runs after strategyImage and leftShowImgLayout are found, since it writes to both.
        refreshChartImage();

        topConditionText = (TextView) rootView.findViewById(IdRes.top_conditition_textview);
        topConditionText.setTextColor(0xff7e878a);
        topConditionText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ViewUtil.getPixels(activity, 14));
        // Builds the condition text and shows it without the trailing "、", the same way message 6
        // does.
        buildConditionText();
        String condition = "";
        if (conditionText != null) {
            if (conditionText.toString().endsWith("、")) {
                condition = conditionText.toString().substring(0, conditionText.toString().length() - 1);
            } else {
                condition = conditionText.toString();
            }
        }

        topConditionText.setText(condition);

        totalLayout = (LinearLayout) rootView.findViewById(IdRes.total_layout);
        deleteLayout = (LinearLayout) rootView.findViewById(IdRes.delete_layout);


        calculateLayout = (LinearLayout) rootView.findViewById(IdRes.calculute_howmany_stock_layout);
        calculateLayout.setBackgroundColor(bgColor);
        LinearLayout.LayoutParams topLayoutlp = (LinearLayout.LayoutParams) calculateLayout.getLayoutParams();
        // The count bar is 7% of the screen height; on a 2000px screen that is 140px.
        topLayoutlp.height = screenHeight * 7 / 100;

        tvtotal = (TextView) rootView.findViewById(IdRes.txt_total);
        ViewUtil.fitTextColor(tvtotal, "共", screenWidth / 7,(int) ViewUtil.getPixels(activity, 14), textColor);

        countofStocks = (TextView) rootView.findViewById(IdRes.count_of_stocks);
        ViewUtil.fitTextColor(countofStocks, Integer.toString(matchCount), screenWidth / 7,(int) ViewUtil.getPixels(activity, 26), highlightColor);

        tvstocksUnit = (TextView) rootView.findViewById(IdRes.txt_stocks);
        ViewUtil.fitTextColor(tvstocksUnit, "檔", screenWidth / 7,(int) ViewUtil.getPixels(activity, 14), textColor);

        deleteTotal = (TextView) rootView.findViewById(IdRes.delete_total);
        ViewUtil.fitTextColor(deleteTotal, "汰除", screenWidth / 7,(int) ViewUtil.getPixels(activity, 14), textColor);

        countofDeleteStocks = (TextView) rootView.findViewById(IdRes.count_of_delete_stocks);
        ViewUtil.fitTextColor(countofDeleteStocks, Integer.toString(deleteCount), screenWidth / 7,(int) ViewUtil.getPixels(activity, 14), highlightColor);


        tvdeleteUnit = (TextView) rootView.findViewById(IdRes.txt_delete);
        ViewUtil.fitTextColor(tvdeleteUnit, "檔", screenWidth / 7,(int) ViewUtil.getPixels(activity, 14), textColor);


        tvTimeText = (TextView) rootView.findViewById(IdRes.smart_update_time);
        tvDateText = (TextView) rootView.findViewById(IdRes.smart_update_date);
        ViewUtil.fitTextColor(tvTimeText, "", screenWidth/5,  (int) ViewUtil.getPixels(activity, 8),textColor);
        ViewUtil.fitTextColor(tvDateText, "", screenWidth/5,  (int) ViewUtil.getPixels(activity, 8),textColor);

        focusLine = (View) rootView.findViewById(IdRes.focusline_id);

        FinanceRowLayout stickLayout = (FinanceRowLayout) rootView.findViewById(IdRes.stick_bar_layout);
        stickLayout.setIsTitle(true);

        titleProduct = (TextView) rootView.findViewById(IdRes.title_column_name);
        titleProduct.setBackgroundColor(0xff000000);
        titleProduct.setPadding(rowHeight *3/10,0,0,0);
        ViewUtil.fitText(titleProduct, textProperties.getProperty("SMART_CONTENT_TITLE_PRODUCT", "商品"), screenWidth * 3 / 10, ViewUtil.getPixels(activity, 12));

        titleNowPrice = (TextView) rootView.findViewById(IdRes.title_column_nowprice);
        titleNowPrice.setBackgroundColor(0xff000000);
        ViewUtil.fitText(titleNowPrice, textProperties.getProperty("SMART_CONTENT_TITLE_NOWPRICE", "現價"), screenWidth / 4, ViewUtil.getPixels(activity, 12));

        titleOtherPrice = (TextView) rootView.findViewById(IdRes.title_column_other_price);
        titleOtherPrice.setBackgroundColor(0xff000000);
        // The column header shows the face's first other-price title only when the extra column is
        // on; otherwise it shows the range title.
        if(smartFace != null && SmartPrefs.faceInfoMap != null){
            FaceInfo faceInfo = SmartPrefs.faceInfoMap.get(smartFace.conditionIds);
            if(faceInfo != null){
                if(showOtherPrice){
                    ViewUtil.fitText(titleOtherPrice, faceInfo.otherPriceTitles[0], screenWidth / 4, ViewUtil.getPixels(activity, 12));
                }else {
                    ViewUtil.fitText(titleOtherPrice, textProperties.getProperty("SMART_CONTENT_TITLE_OTHERPRICE", "幅度"), screenWidth / 4, ViewUtil.getPixels(activity, 12));
                }
            }else {
                ViewUtil.fitText(titleOtherPrice, textProperties.getProperty("SMART_CONTENT_TITLE_OTHERPRICE", "幅度"), screenWidth / 4, ViewUtil.getPixels(activity, 12));
            }
        }else {
            ViewUtil.fitText(titleOtherPrice, textProperties.getProperty("SMART_CONTENT_TITLE_OTHERPRICE", "幅度"), screenWidth / 4, ViewUtil.getPixels(activity, 12));
        }
        otherPriceLayout = (RelativeLayout) rootView.findViewById(IdRes.other_price_layout);
        haveOtherPriceBtn = (ImageView) rootView.findViewById(IdRes.have_other_price_btn);
        RelativeLayout.LayoutParams haveOtherPriceBtnLp = (RelativeLayout.LayoutParams) haveOtherPriceBtn.getLayoutParams();
        haveOtherPriceBtnLp.height = (int) ViewUtil.getPixels(activity, 8);
        haveOtherPriceBtnLp.width = (int) ViewUtil.getPixels(activity, 8) ;
        haveOtherPriceBtn.setLayoutParams(haveOtherPriceBtnLp);
        // Must run after titleOtherPrice and haveOtherPriceBtn are found, because it styles and
        // shows or hides them.
        refreshOtherPriceState();
        // Toggles between the range column and the extra price column, only when the face has an
        // extra price; the header title switches and message 7 rebinds the rows.
        otherPriceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(hasOtherPrice &&SmartPrefs.faceInfoMap != null){
                    String faceId = smartFace.conditionIds;
                    FaceInfo faceInfo = SmartPrefs.faceInfoMap.get(faceId);
                    if (faceInfo != null) {
                        showOtherPrice = !showOtherPrice;
                        if(showOtherPrice){
                            ViewUtil.fitText(titleOtherPrice, faceInfo.otherPriceTitles[0], screenWidth / 4, ViewUtil.getPixels(activity, 12));
                        }else {
                            ViewUtil.fitText(titleOtherPrice, textProperties.getProperty("SMART_CONTENT_TITLE_OTHERPRICE", "幅度"), screenWidth / 4, ViewUtil.getPixels(activity, 12));
                        }
                        uiHandler.sendEmptyMessage(7);
                    }

                }
            }
        });

        titleSelfChoose = (TextView) rootView.findViewById(IdRes.title_column_selfchoose);
        titleSelfChoose.setBackgroundColor(0xff000000);
        ViewUtil.fitText(titleSelfChoose, textProperties.getProperty("SMART_CONTENT_TITLE_SELFCHOOSE", "自選"), screenWidth / 5, ViewUtil.getPixels(activity, 12));

        bottomLayout = (PercentRelativeLayout) rootView.findViewById(IdRes.smart_content_bottom_layout);
        bottomLayout.setBackgroundColor(bgColor);
        RelativeLayout.LayoutParams bottomLayouLp = (RelativeLayout.LayoutParams) bottomLayout.getLayoutParams();
        // The bottom bar is 8% of the screen height.
        bottomLayouLp.height = screenHeight * 8 / 100;


        // Opens the history fragment with the same face, mode and change-group flag this fragment
        // holds.
        btnoverday = (Button) rootView.findViewById(IdRes.overday_already_outitem);
        btnoverday.setEnabled(true);
        btnoverday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Bundle bundle=new Bundle();
                if(smartFace != null){
                    bundle.putParcelable("SmartItem", smartFace);
                }
                bundle.putBoolean("SMART_OTHER_PAGE_ENTER", otherPageMode);
                bundle.putBoolean("isOnChangeGroup", isOnChangeGroup);
                SmartGroupFragment.this.dispatchEventToTab("EventManager", "SmartGroupHistoryFragment", bundle, false, 0,
                        null);
            }
        });

        // Stays disabled until message 4 reports a nonzero delete count.
        deleteLayout.setEnabled(false);

        // Switches to the delete list only when not already in it, restarts at page 0, reloads and
        // restyles the tabs.
        deleteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isDeleteMode) {
                    isDeleteMode = true;
                    currentPage = 0;
                    postReloadMessage(isDeleteMode);
                    Message msg = new Message();
                    msg.what = 11;
                    msg.obj = isDeleteMode;
                    uiHandler.sendMessage(msg);
                }
            }
        });

        // Returns to the match list only from delete mode, restarting at page 0.
        totalLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isDeleteMode) {
                    isDeleteMode = false;
                    currentPage = 0;
                    postReloadMessage(isDeleteMode);

                    Message msg = new Message();
                    msg.what = 11;
                    msg.obj = isDeleteMode;
                    uiHandler.sendMessage(msg);
                }
            }
        });

        // Paging goes through uiHandler messages 1 and 2, which check the page bounds before
        // reloading.
        nextButton = (Button) rootView.findViewById(IdRes.next_content_page);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                uiHandler.sendEmptyMessage(1);
            }
        });

        prevButton = (Button) rootView.findViewById(IdRes.pre_content_page);
        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                uiHandler.sendEmptyMessage(2);
            }
        });

        nowPageCount = (TextView) rootView.findViewById(IdRes.now_page_count_txt);
        nowPageCount.setBackgroundColor(0xff000000);
        // Shows the one-based page of the total, such as "1/1" before any response.
        ViewUtil.fitText(nowPageCount, (currentPage + 1) + "/" + totalPages, screenWidth / 5, ViewUtil.getPixels(activity, 12));
        nowPageCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Offers the pages as labels "1" to totalPages; choosing label "3" passes index 2,
                // which becomes currentPage directly.
                String[] arrayString  = new String[totalPages];
                for(int i = 0 ; i < totalPages; i++){
                    arrayString[i] = String.valueOf(i + 1);
                }
                Bundle pageBundle = new Bundle();
                pageBundle.putString("title",textProperties.getProperty("PAGE_DOALOG_TITLE", ""));
                pageBundle.putString("back",textProperties.getProperty("CLOSE", ""));
                pageBundle.putStringArray("menu", arrayString);
                pageDialog= DialogHelper.createMenuDialog(activity,pageBundle, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> arg0, View arg1, final int arg2, long arg3) {
                        // Handles a page pick like the next and previous buttons do: clears
                        // positionMap, moves focus, then reloads in the current mode.
                        pageDialog.dismiss();
                        currentPage = arg2;
                        positionMap.clear();
                        if (focusLine != null) {
                            focusLine.setFocusable(true);
                            focusLine.setFocusableInTouchMode(true);
                            focusLine.requestFocus();
                        }
                        postReloadMessage(isDeleteMode);
                    }
                }, currentPage);
                pageDialog.show();
            }
        });

        scrollView = (StickyScrollView) rootView.findViewById(IdRes.smart_content_scrollview);

        detailListView = (ListView) rootView.findViewById(IdRes.smart_detail_listview);
        adapter = new SmartItemAdapter();
        detailListView.setAdapter(adapter);
        // Opens stock detail with the whole page list and the tapped index, so the detail screen
        // can move between the page's stocks.
        detailListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                Bundle params = new Bundle();
                params.putString("FunctionType", "EventManager");
                params.putString("FunctionEvent", "StockDetail");
                Bundle data = new Bundle();
                data.putParcelableArrayList("ItemSet", stockItems);
                data.putInt("ItemPosition", arg2);
                params.putBundle("Config", data);
                host.doFunctionEvent(params);
            }
        });

        // Styles the tabs for the starting mode.
        Message msg = new Message();
        msg.what = 11;
        msg.obj = isDeleteMode;
        uiHandler.sendMessage(msg);

        refreshLayout = (LinearLayout) rootView.findViewById(IdRes.refresh_layout_all);
        // Ignores taps while a reload is running; message 12 makes the layout clickable again.
        refreshLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isRefreshing) {
                    refreshLayout.setClickable(false);
                    isRefreshing = true;
                    postReloadMessage(isDeleteMode);
                }
            }
        });
        return rootView;
    }

    /**
     * Stops live updates when the view goes: the push listener is removed and every recorded
     * server key is unsubscribed.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (PushManager.getInstance().hasListener(this.pushCallback)) {
            PushManager.getInstance().removeListener(this.pushCallback);
        }
        unsubscribeAll();
    }

    /**
     * Receives pushed quotes, parses them, and forwards those that belong to this page to
     * pushHandler with a row index in msg.what. Errors are shown through host.showMessage.
     */
    private PushListener pushCallback = new PushListener() {

        @Override
        public void onError(String cmd, String message) {
            host.showMessage(activity, message);
        }

        @Override
        public void onReceive(String source, String reply, byte[] data) {
            ParseResult stks;
            if (rdxParser == null) {
                // The parser is created on first use and then reused for every later push.
                rdxParser = new RDXParser.PushParser();
            }

            // Sources with "_C" after their first character are parsed by the RDX parser with the
            // text after "_C"; all others go through the generic push parser.
            if (source.indexOf("_C") > 0) {
                stks = rdxParser.parse(source.substring(source.indexOf("_C") + 2), reply, PropertyLoader.decode(data));
            } else {
                stks = ParserTelegram.parse(ParserTelegram.ParserType.PUSH, PropertyLoader.decode(data));
                // A generic push is matched by its first stock only, and it is dropped when that
                // code has no row on the current page.
                STKItem stk = stks.list.get(0);

                if (!SmartGroupFragment.this.positionMap.containsKey(stk.code)) {
                    stks = null;
                }
            }

            if (stks != null) {
                if (DEBUG) {
                    Log.d(logTag, "stks.list.size() " + stks.list.size());
                }
                hasPushUpdate = true;
                Message msg = new Message();
                // The row of the first stock goes in msg.what; Bundle.getInt gives 0 when the code
                // is not in the map.
                msg.what = SmartGroupFragment.this.positionMap.getInt(stks.list.get(0).code);
                msg.obj = stks;
                pushHandler.sendMessage(msg);
            }

        }

    };

    /**
     * Merges pushed data into the rows. A single-stock push uses the row in msg.what, while a
     * multi-stock push looks each code up in positionMap. The adapter then gets a fresh copy and
     * redraws.
     */
    private Handler pushHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Pushes that arrive before the first quote reply are dropped.
            if(!hasPushUpdate){
                return true;
            }
            int position;
            ParseResult stocks;

            position = msg.what;
            stocks = (ParseResult) msg.obj;

            if(stocks.list.size() == 1){
                STKItem stk = stocks.list.get(0);
                updateRowItem(position, stk, true);
            }else {
                for (STKItem stk : stocks.list) {
                    position = positionMap.getInt(stk.code);
                    updateRowItem(position, stk, true);
                }
            }
            if (adapter != null) {
                adapter.setItems(stockItems);
                adapter.notifyDataSetChanged();
            }
            return true;
        }
    });

    /**
     * Saves the position map, statuses, condition text and mode under the keys onCreate reads back
     * on restore.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("SaveItem", smartFace);
        outState.putBundle("Position", positionMap);
        outState.putBundle("SmartStatus", smartStatus);
        outState.putString("allCondition", conditionText != null ? conditionText.toString() : "");
        outState.putBoolean("otherPageClickBool",otherPageMode);
    }
}
