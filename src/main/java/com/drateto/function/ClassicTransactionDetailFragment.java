/*
 * Shows one stock's tick-by-tick trades as a table whose first column stays fixed while the other
 * columns scroll sideways together, with rows fetched page by page from the telegram server and
 * merged with pushed ticks. onCreate takes the item and paging state from the fragment config, the
 * composite bundle or a saved bundle. onCreateView picks the column keys, builds the header, the
 * paging bar and the title row, and setupTitleRow also rebuilds the list view. View work after
 * network replies and pushes is posted to messageHandler: requestTickData sends GETTICK or
 * GETETICK with firstIndex and listCount, and its callback posts MSG_SEND_COLUMN_TITLE or
 * MSG_PUSH_DATA so that the adapter is updated on the handler's thread. Horizontal drags and
 * flings keep titleRow and every row's right_data at one shared offset through scroller and
 * scrollXPos.
 */
package com.drateto.function;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.ScrollerCompat;

import com.drateto.function.classical.FinanceTickListView;
import com.drateto.function.classical.FinanceTickRowLayout;
import com.drateto.function.classical.PageNavigator;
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
import com.drateto.finance.sqlite.util.PreferenceStore;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.ActionDialog;
import com.drateto.widget.FinanceTickView;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.dialog.DialogHelper;
import com.drateto.network.TelegramCallback;
import com.drateto.network.TelegramResponse;
import com.drateto.telegram.request.RequestBuilder;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Gets item changes, pushed quotes and window observer events through its overrides. Most of its
 * state is plain fields that the view callbacks, the network callback and messageHandler all read
 * and write, so the order in which messages are posted decides what the user sees.
 */
public class ClassicTransactionDetailFragment extends BaseFragment
        implements StockItemListener {
    /**
     * Message codes for messageHandler's switch. They only need to be distinct; their numeric
     * order and gaps play no part in the shown code.
     */
    private static final int MSG_WINDOW_CHANGE = 0;
    private static final int MSG_LOADING_GONE = 1;
    private static final int MSG_LOADING_VISIBLE = 2;
    private static final int MSG_SHOW_MESSAGE_DIALOG = 3;
    private static final int MSG_SEND_COLUMN_TITLE = 4;
    private static final int MSG_SEND_ONLY_SEND_TICK = 5;
    private static final int MSG_TOUCH_EVENT = 10;
    private static final int MSG_INIT_UI = 12;
    private static final int MSG_SEND_TICK = 13;
    private static final int MSG_REFRESH_TRANSACTION_DATA = 7;
    private static final int MSG_CLEAR_TRANSACTION_DATA = 8;
    private static final int MSG_SHOW_SERVER_EXCHANGE_DATA_TIMEOUT = 9;
    private static final int MSG_PUSH_DATA = 11;
    private static final int MSG_UPDATE_STOCK_NAME = 6;

    /**
     * Static, so every instance shares the navigator last passed to setPageNavigator. The
     * landscape previous and next buttons use it and do nothing while it is null.
     */
    private static PageNavigator pageNavigator;
    private View rootView;
    private View bottomView;
    private View pageView;
    private RelativeLayout progressBar;
    private RelativeLayout notSupportView;
    private Button pageUpButton;
    private Button pageDownButton;
    private TextView pageCountText;
    private FinanceTickListView listView;
    /**
     * Ordered column keys from loadColumnTitles. Index 0 is the fixed first column and the rest
     * form the scrollable part. Each key also looks up its title text in textProperties, and the
     * count sets maxScroll and the row width.
     */
    private String[] columnKeys;
    /**
     * Thickness in pixels of the three underline views that setupTimeViews places under the time,
     * price and change values.
     */
    private int lineHeight = 5;
    /**
     * Set to 1 when onCreateView builds the today-only paging bar. onStkItemPush merges pushed
     * ticks only while it is not 1, so paged lists are not changed by pushes. The value is saved
     * and restored.
     */
    private int transactionState = 0;
    /**
     * Zero-based index of the page on screen. pageTotal is the row total the server last reported,
     * and together with listCount it gives the page count: 250 rows at 100 per page make 3 pages,
     * indexed 0 to 2.
     */
    private int pageCount = 0;
    private int pageTotal = 0;

    private ScrollerCompat scroller;
    private FinanceTickRowLayout titleRow;

    /**
     * Reset to 0 on every page change and kept across saved state together with listviewY.
     */
    private int listviewPosition = 0;
    private int listviewY = 0;
    /**
     * Restored as composite || saved value, so a composite fragment always restores it as true.
     */
    private boolean flag = true;
    /**
     * Start index sent with each tick request. It is -1 on a fresh start and after clearData, and
     * the paging handlers move it. lastIndex is copied from each successful reply and seeds the
     * next "down" page.
     */
    private int firstIndex;
    private int lastIndex;
    /**
     * Rows per page, parsed from the "ListCount" config property. After a request is sent it is
     * replaced by limitCount whenever limitCount is positive.
     */
    private int listCount;
    /**
     * Taken from the "LimitCount" config entry only when that is positive, otherwise 0. A positive
     * value hides the stock header and first view, caps the adapter at that many rows and sizes
     * each row to a fifth of the list height.
     */
    private int limitCount = 0;

    /**
     * Read from the config key "TODAY". It enables the page bar and the page-selection dialog, and
     * it makes MSG_SEND_COLUMN_TITLE refresh the page label.
     */
    private boolean todayOnly = false;
    /**
     * False from the moment a request is sent until its reply or timeout arrives. mergeTickList
     * drops pushed ticks while it is false, so pushes cannot be mixed into a page that is about to
     * be replaced.
     */
    private boolean dataReady;
    /**
     * True only for subType "ZZ" with marketType "01" or "02". It makes mergeTickList compare
     * column 6 instead of column 4, and it is passed to every tick view.
     */
    private boolean isTwIndex;
    /**
     * Rows shown by the adapter. A reply replaces the object, while mergeTickList and
     * MSG_CLEAR_TRANSACTION_DATA change its rows in place.
     */
    private TickData tickData;

    private TextView stockNameView;
    private STKItem currentItem;
    private ArrayList<STKItem> itemSet;
    private int itemPosition;

    private ActionDialog selectionDialog;
    /**
     * Previous time string and previous price and change values. refreshStkItemViews compares the
     * current item against them to decide which underline to animate.
     */
    private String lastTimeKey = "";
    private STKItem lastStkItem;
    private boolean landscapeMode;
    /**
     * Shared by the header buttons and by buildPageButtons. It is created in buildHeaderLayout, so
     * the page buttons must be built after it, as buildHeaderLayout does.
     */
    private LinearLayout.LayoutParams buttonLayoutParams;
    private LinearLayout stockInfoLayout;

    private DratetoTextView timeView;
    private DratetoTextView dealView;
    private DratetoTextView updnView;
    private LinearLayout firstView;
    private View titleTimeUnderline;
    private View titleDealUnderline;
    private View titleUpdnUnderline;

    /**
     * Created only when MSG_SEND_TICK is handled, so it stays null until the first list setup
     * message runs. MSG_PUSH_DATA checks for null and the other cases expect it to exist.
     */
    private TransactionAdapter adapter;
    /**
     * Written by getCount and read by getItem and getView. It marks the limit-mode case where
     * placeholder rows of "--" are shown instead of data.
     */
    private boolean emptyPage = false;
    private String[] tempColumns;

    /**
     * scrollXPos is the horizontal offset shared by the title row and every row. isScrollTo
     * records whether the last drag was clamped to an edge. maxScroll is how many columns lie
     * beyond the visible ones: key count minus 4 in portrait or minus 6 otherwise.
     */
    private int scrollYPos = 0;
    private int scrollYTop = 0;
    private int scrollXPos = 0;
    private boolean isScrollTo = false;
    private int maxScroll = 0;

    /**
     * Built without an explicit Looper, so messages run on the looper of the thread that created
     * the fragment. Each case returns true when handled, and unknown codes fall through to false.
     */
    private Handler messageHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message paramAnonymousMessage) {
            if (resumed) {
                return false;
            }

            switch (paramAnonymousMessage.what) {
                // Requires the parent fragment to be a BaseFragment, because the host's progress
                // dialog is dismissed through it before the local progress bar is hidden.
                case MSG_LOADING_GONE:
                    ((BaseFragment) getParentFragment()).host.dismissProgressDialog();
                    progressBar.setVisibility(View.GONE);
                    return true;
                case MSG_LOADING_VISIBLE:
                    progressBar.setVisibility(View.VISIBLE);
                    return true;
                case MSG_SHOW_MESSAGE_DIALOG:
                    DialogHelper.createAlertDialog(activity, (String) paramAnonymousMessage.obj, null).show();
                    return true;
                case MSG_SEND_COLUMN_TITLE:
                    // pageTotal was just set by the reply callback, so the label and the enabled
                    // buttons are refreshed before the rows. updatePageInfo needs the today-only
                    // paging views, hence the guard.
                    if (todayOnly) {
                        updatePageInfo();
                    }

                    // The parsed page replaces tickData outright. The adapter created by an
                    // earlier MSG_SEND_TICK is pointed at it, because that message was queued
                    // before the request and runs first.
                    tickData = ((TickData) paramAnonymousMessage.obj);
                    adapter.setTickData(tickData);
                    adapter.notifyDataSetChanged();
                    return true;
                case MSG_WINDOW_CHANGE:
                    int i = paramAnonymousMessage.arg1;
                    int j = paramAnonymousMessage.arg2;
                    return true;
                case MSG_REFRESH_TRANSACTION_DATA:
                    // Uses the same test as onCreateView and requestTickData. The item may have
                    // changed since the view was built, so the column keys are chosen again before
                    // the title row and list are rebuilt for them.
                    if (currentItem != null &&
                            currentItem.subType != null && currentItem.marketType != null &&
                            currentItem.subType.equals("ZZ") && (currentItem.marketType.equals("01") || currentItem.marketType.equals("02"))) {
                        loadColumnTitles(true);
                    } else {
                        loadColumnTitles(false);
                    }

                    // setupTitleRow also creates a new list view scroller and posts MSG_SEND_TICK.
                    // requestTickData runs after it, so the new adapter exists before the reply's
                    // message is handled.
                    setupTitleRow();
                    requestTickData();
                    return true;
                case MSG_TOUCH_EVENT:
                    // Acts only when the page stored under config key "PAGE " differs from
                    // FunctionUtil.getPage(config). The root view is hidden on "TOUCH_DOWN " and
                    // shown for any other touch value.
                    if (config.getInt("PAGE ") != FunctionUtil.getPage(config)) {
                        String str = paramAnonymousMessage.getData().getString("TOUCH ");
                        if (str.equals("TOUCH_DOWN ")) {
                            rootView.setVisibility(View.GONE);
                        } else {
                            rootView.setVisibility(View.VISIBLE);
                        }
                    }
                    return true;
                // Requests the current page without reloading column keys or rebuilding the title
                // row. The page-selection dialog uses this path.
                case MSG_SEND_ONLY_SEND_TICK:
                    requestTickData();
                    return true;
                case MSG_SHOW_SERVER_EXCHANGE_DATA_TIMEOUT:
                    // A composite fragment shows the timeout text inside its own not-supported
                    // panel. A standalone fragment shows an alert dialog, and both use the same
                    // property with the same fallback text.
                    if (composite) {
                        ((TextView) notSupportView.findViewWithTag("Text")).setText(
                                textProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT", "與伺服器交換資料逾時!")
                        );
                        notSupportView.findViewWithTag("Text").setBackgroundColor(Color.BLACK);
                        notSupportView.findViewWithTag("Text").setVisibility(View.VISIBLE);
                    } else {
                        DialogHelper.createAlertDialog(activity, textProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT", "與伺服器交換資料逾時!"), null).show();
                    }
                    return true;
                case MSG_CLEAR_TRANSACTION_DATA:
                    // Empties the existing rows in place, so the adapter keeps pointing at the
                    // same TickData.
                    if (tickData != null && tickData.rows != null) {
                        tickData.rows.clear();
                        adapter.setTickData(tickData);
                        adapter.notifyDataSetChanged();
                    }
                    return true;
                case MSG_INIT_UI:
                    // Posted by onStkItemPush so that the time, price and change views are
                    // compared and animated on the handler's thread.
                    refreshStkItemViews();
                    return true;
                case MSG_PUSH_DATA:
                    if (adapter != null) {
                        adapter.setTickData(tickData);
                        adapter.notifyDataSetChanged();
                    }
                    return true;
                case MSG_UPDATE_STOCK_NAME:
                    // Posted 500 ms after a page reply and acted on only when buildNumber is 0,
                    // the only setting in which stockNameView and the time views are built.
                    if(GlobalConfig.buildNumber == 0){
                        updateStockName();
                        refreshStkItemViews();
                    }
                    return true;
                case MSG_SEND_TICK:
                    // Each list setup binds a fresh adapter to the current tickData, so rows drawn
                    // with older column keys are dropped.
                    adapter = new TransactionAdapter(tickData);
                    listView.setAdapter(adapter);
                    return true;
            }
            return false;
        }
    });

    private void clearStkItemViews() {
        timeView.setSTKItem(null);
        dealView.setSTKItem(null);
        updnView.setSTKItem(null);
    }

    /**
     * Rebuilds the header from scratch, so it can be called again after a rotation or refresh
     * without duplicating views. The name gets "(code)" unless marketType is "10", and a null
     * marketType leaves the code out. For example, name "ABC" with code "1234" in market "01"
     * shows "ABC(1234)". The settings button, page button and rotate icon appear only for a
     * non-null item without an error.
     */
    private void buildHeaderLayout(){
        if(stockInfoLayout.getChildCount()!=0){
            stockInfoLayout.removeAllViews();
        }
        LinearLayout headerLayout = new LinearLayout(activity);
        headerLayout.setOrientation(LinearLayout.HORIZONTAL);
        // A width of -1 is MATCH_PARENT. The height is half of the scaled 60.
        headerLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, (int) ViewUtil.getScaledSize(activity, 60)/2));

        LinearLayout.LayoutParams stockNameParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        stockNameParams.gravity = Gravity.LEFT|Gravity.CENTER_VERTICAL;
        stockNameParams.weight = 1;

        StringBuffer localStringBuffer = new StringBuffer();
        String str = "";
        if(currentItem!=null) {
            localStringBuffer.append(this.currentItem.name);
            str = this.currentItem.marketType;
            if(str!=null && !str.equals("10")) {
                localStringBuffer.append("(");
                localStringBuffer.append(this.currentItem.code);
                localStringBuffer.append(")");
            }
        }

        stockNameView = ViewUtil.createTextView(activity, localStringBuffer.toString(),
                18,
                true,
                landscapeMode?2:1,
                Color.WHITE,
                false, -999,
                3);


        // Lets a name too long for the header scroll inside its view instead of being cut off.
        stockNameView.setMovementMethod(new ScrollingMovementMethod());
        // Sets the final text size in pixels from the scaled 16, overriding the size given to
        // createTextView.
        stockNameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.getScaledSize(activity, 16));
        headerLayout.addView(stockNameView, stockNameParams);

        buttonLayoutParams = new LinearLayout.LayoutParams((int) ViewUtil.getScaledSize(activity, 90)/2, LinearLayout.LayoutParams.WRAP_CONTENT);
        buttonLayoutParams.gravity = Gravity.RIGHT|Gravity.CENTER_VERTICAL;
        if(currentItem!=null && currentItem.error ==null) {

            Button localButton2 = new Button(activity);
            localButton2.setBackgroundResource(DrawableRes.phn_btn_selector_transparent);
            localButton2.setTextColor(Color.WHITE);
            localButton2.setTextSize(14);
            localButton2.setSingleLine(true);
            localButton2.setText(this.textProperties.getProperty("SETTING", "設定"));
            applyButtonStyle(localButton2);

            localButton2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View paramAnonymousView) {
                    // The column-setting screen is opened through host.doFunctionEvent with a
                    // nested bundle: FunctionType and FunctionEvent at the top level, and the
                    // current item under "Config".
                    Bundle localBundle1 = new Bundle();
                    localBundle1.putString("FunctionType", "EventManager");
                    localBundle1.putString("FunctionEvent", "ClassicTransactionDetailColumnSetting");
                    Bundle localBundle2 = new Bundle();
                    localBundle2.putParcelable("stkItem", ClassicTransactionDetailFragment.this.currentItem);
                    localBundle1.putBundle("Config", localBundle2);
                    EnumSet.EventType localEventType = EnumSet.EventType.TRANSACTIONDETAIL_COLUMN_SETTING;
                    ClassicTransactionDetailFragment.this.host.doFunctionEvent(localBundle1);
                }
            });

            headerLayout.addView(localButton2, this.buttonLayoutParams);

            // Shown only in today-only mode, where pageCount, pageTotal and firstIndex carry real
            // paging state.
            if(todayOnly) {
                Button localButton1 = new Button(activity);
                localButton1.setBackgroundResource(DrawableRes.phn_btn_selector_transparent);
                localButton1.setTextColor(Color.WHITE);
                localButton1.setTextSize(14);
                localButton1.setSingleLine(true);
                localButton1.setText(this.textProperties.getProperty("CLASSIC_TRANSACTIONDETAIL_PAGE_SELECTION", "分頁"));
                applyButtonStyle(localButton1);

                localButton1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View paramAnonymousView) {
                        // Builds two comma-joined lists in parallel, localized labels and fixed
                        // action ids, so a tapped position maps to an action whatever the
                        // language. A label containing a comma would break that alignment.
                        StringBuilder localStringBuilder1 = new StringBuilder();
                        StringBuilder localStringBuilder2 = new StringBuilder();
                        localStringBuilder1.append(textProperties.getProperty("CLASSIC_TRANSACTIONDETAIL_PAGE_FIRST", "第一頁"));
                        localStringBuilder1.append(",");
                        localStringBuilder2.append("First");
                        localStringBuilder2.append(",");
                        // "Previous" is offered only away from page 0.
                        if (pageCount != 0) {
                            localStringBuilder1.append(textProperties.getProperty("CLASSIC_TRANSACTIONDETAIL_PAGE_UP", "上一頁"));
                            localStringBuilder1.append(",");
                            localStringBuilder2.append("Previous");
                            localStringBuilder2.append(",");
                        }
                        // "Next" is offered unless this is the last page, ceil(pageTotal /
                        // listCount) - 1. For 250 rows at 100 per page that is 2 + 1 - 1 = 2, and
                        // a listCount of 0 would divide by zero.
                        if (pageCount !=  pageTotal / listCount + (pageTotal % listCount == 0 ? 0 : 1) - 1) {
                            localStringBuilder1.append(textProperties.getProperty("CLASSIC_TRANSACTIONDETAIL_PAGE_DOWN", "下一頁"));
                            localStringBuilder1.append(",");
                            localStringBuilder2.append("Next");
                            localStringBuilder2.append(",");
                        }
                        localStringBuilder1.append(textProperties.getProperty("CLASSIC_TRANSACTIONDETAIL_PAGE_LAST", "最後一頁"));
                        localStringBuilder1.append(",");
                        localStringBuilder2.append("Last");
                        localStringBuilder2.append(",");
                        localStringBuilder1.append(textProperties.getProperty("BACK", "返回"));
                        localStringBuilder2.append("Back");
                        final String[] arrayOfString1 = String.valueOf(localStringBuilder1).split(",");
                        final String[] arrayOfString2 = String.valueOf(localStringBuilder2).split(",");
                        selectionDialog = DialogHelper.createListDialog(activity, arrayOfString1, textProperties.getProperty("CLASSIC_TRANSACTIONDETAIL_PAGE_SELECT", "頁面選擇"), false, new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> paramAnonymous2AdapterView, View paramAnonymous2View, int paramAnonymous2Int, long paramAnonymous2Long) {
                                // Every paging branch dismisses the dialog, resets the list
                                // position, shows progress, moves pageCount and firstIndex,
                                // updates the label, then posts MSG_SEND_ONLY_SEND_TICK so the
                                // request runs after these fields are set.
                                String str = arrayOfString2[paramAnonymous2Int];
                                if (str.equals("First")) {
                                    selectionDialog.dismiss();
                                    listviewPosition = 0;
                                    listviewY = 0;
                                    progressBar.setVisibility(View.VISIBLE);
                                    pageCount = 0;
                                    // With pageCount 0 this becomes pageTotal - 1, so the first
                                    // page starts at the highest index: 249 for 250 rows.
                                    firstIndex = (pageTotal - listCount * pageCount - 1);
                                    updatePageInfo();
                                    messageHandler.sendEmptyMessage(MSG_SEND_ONLY_SEND_TICK);
                                } else if (str.equals("Previous")) {
                                    selectionDialog.dismiss();
                                    listviewPosition = 0;
                                    listviewY = 0;
                                    progressBar.setVisibility(View.VISIBLE);
                                    --pageCount;
                                    // Going back to page 0 starts again from pageTotal - 1.
                                    // Otherwise the start moves up by one page, for example from
                                    // 49 to 149 with listCount 100.
                                    if (pageCount == 0) {
                                        firstIndex = (pageTotal - listCount * pageCount - 1);
                                    } else {
                                        firstIndex += listCount;
                                    }
                                    updatePageInfo();
                                    messageHandler.sendEmptyMessage(MSG_SEND_ONLY_SEND_TICK);
                                } else if (str.equals("Next")) {
                                    selectionDialog.dismiss();
                                    listviewPosition = 0;
                                    listviewY = 0;
                                    progressBar.setVisibility(View.VISIBLE);
                                    ++pageCount;
                                    // The next page starts at the lastIndex from the previous
                                    // reply, and a lastIndex of 0 falls back to listCount - 1.
                                    if (lastIndex == 0) {
                                        firstIndex = (listCount - 1);
                                    } else {
                                        firstIndex = lastIndex;
                                    }
                                    updatePageInfo();
                                    messageHandler.sendEmptyMessage(MSG_SEND_ONLY_SEND_TICK);
                                } else if (str.equals("Last")) {
                                    selectionDialog.dismiss();
                                    listviewPosition = 0;
                                    listviewY = 0;
                                    progressBar.setVisibility(View.VISIBLE);
                                    // Jumps to the last page index from the same ceiling formula,
                                    // starting at listCount - 1, which is 99 for pages of 100.
                                    pageCount = (pageTotal / listCount + (pageTotal % listCount == 0 ? 0 : 1) - 1);
                                    firstIndex = (listCount - 1);
                                    updatePageInfo();
                                    messageHandler.sendEmptyMessage(MSG_SEND_ONLY_SEND_TICK);
                                } else {
                                    // "Back", or any id not matched above, only closes the dialog.
                                    selectionDialog.dismiss();
                                }
                            }
                        });
                        selectionDialog.show();
                    }
                });
                headerLayout.addView(localButton1, this.buttonLayoutParams);
            }

            ImageView localImageView = new ImageView(activity);
            localImageView.setImageResource(DrawableRes.ic_screen_rotate);
            localImageView.setBackgroundResource(DrawableRes.phn_btn_selector_transparent);
            localImageView.setContentDescription("rotateView");
            localImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View paramAnonymousView) {
                    // Flips landscapeMode, requests the matching orientation, turns the host's
                    // bottom menu off in landscape and back on in portrait, and rebuilds the
                    // header so the landscape-only previous and next buttons appear or go away.
                    if (ClassicTransactionDetailFragment.this.landscapeMode == false) {
                        ClassicTransactionDetailFragment.this.landscapeMode = true;
                        ClassicTransactionDetailFragment.this.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        ClassicTransactionDetailFragment.this.host.setBottomMenuEnable(false);
                        ClassicTransactionDetailFragment.this.buildHeaderLayout();
                    } else {
                        ClassicTransactionDetailFragment.this.landscapeMode = false;
                        ClassicTransactionDetailFragment.this.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        ClassicTransactionDetailFragment.this.host.setBottomMenuEnable(true);
                        ClassicTransactionDetailFragment.this.buildHeaderLayout();
                    }
                }
            });

            // Width is half of the scaled 78, and the icon fills the header's height.
            headerLayout.addView(localImageView, new ViewGroup.LayoutParams((int) ViewUtil.getScaledSize(getActivity(), 78)/2, LinearLayout.LayoutParams.MATCH_PARENT));

        }

        // The previous and next buttons are added only in landscape, and only when there is more
        // than one item to move between.
        if (true == landscapeMode && itemSet !=null && itemSet.size() > 1) {
            headerLayout.addView(buildPageButtons());
        }

        stockInfoLayout.addView(headerLayout);
    }

    /**
     * Relies on buttonLayoutParams from buildHeaderLayout, so it is only called from there. Taps
     * are ignored while the host is busy or no navigator is set.
     */
    private LinearLayout buildPageButtons()
    {
        LinearLayout localLinearLayout = new LinearLayout(this.activity);
        localLinearLayout.setOrientation(LinearLayout.HORIZONTAL);

        Button localButton1 = new Button(this.activity);
        applyButtonStyle(localButton1);
        localButton1.setTextColor(Color.WHITE);
        ViewUtil.autoSizeButtonText(localButton1, getResources().getString(StringRes.menu_header_pre), (int) ViewUtil.getScaledSize(this.activity, 78), ViewUtil.getScaledSize(this.activity, 14), Color.WHITE);
        localButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View paramAnonymousView)
            {
                if (!ClassicTransactionDetailFragment.this.host.isBusy() && ClassicTransactionDetailFragment.pageNavigator != null) {
                    ClassicTransactionDetailFragment.pageNavigator.showPrevious();
                }
            }
        });


        Button localButton2 = new Button(this.activity);
        applyButtonStyle(localButton2);
        localButton2.setTextColor(Color.WHITE);
        ViewUtil.autoSizeButtonText(localButton2, getResources().getString(StringRes.menu_header_next), (int) ViewUtil.getScaledSize(this.activity, 78), ViewUtil.getScaledSize(this.activity, 14), Color.WHITE);
        localButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View paramAnonymousView) {
                if (!ClassicTransactionDetailFragment.this.host.isBusy() && ClassicTransactionDetailFragment.pageNavigator != null) {
                    ClassicTransactionDetailFragment.pageNavigator.showNext();
                }
            }
        });

        localLinearLayout.addView(localButton1, this.buttonLayoutParams);
        localLinearLayout.addView(localButton2, this.buttonLayoutParams);

        return localLinearLayout;
    }

    @Override
    public void setStockItem(STKItem paramSTKItem)
    {
        // Only stores the item. Nothing here redraws or sends a request.
        currentItem = paramSTKItem;
    }

    @Override
    public void onItemChanged(STKItem paramSTKItem)
    {
        // the detail moved to another item (onItemSelected2): its ticks are asked next
        setStockItem(paramSTKItem);
    }

    @Override
    public void onActivityCreated(Bundle paramBundle)
    {
        super.onActivityCreated(paramBundle);
        getActionBar().hide();
    }

    @Override
    public void onCreate(Bundle paramBundle)
    {
        super.onCreate(paramBundle);


        // Properties are loaded before the config is read, so textProperties and configProperties
        // exist for everything onCreateView builds.
        this.textProperties = PropertyLoader.getMessageProperties(this.activity);
        this.configProperties = PropertyLoader.getConfigProperties(this.activity);
        isScrollTo = false;
        scrollYPos = 0;
        scrollYTop = 0;
        scrollXPos = 0;
        // LimitCount is taken only when positive, so a missing or zero entry leaves limit mode
        // off.
        if (this.config.getInt("LimitCount") > 0) {
            this.limitCount = this.config.getInt("LimitCount");
        }
        this.todayOnly = this.config.getBoolean("TODAY");
        // Fresh start: paging starts from -1 indexes, and the page size is parsed from the
        // "ListCount" property, which must be a valid integer or parseInt throws. A composite
        // fragment takes its item, item list and position from the shared composite bundle, and
        // any other fragment takes them from its own config.
        if (paramBundle == null) {
            this.tickData = new TickData();
            this.firstIndex = -1;
            this.lastIndex = -1;
            this.listCount = Integer.parseInt(this.configProperties.getProperty("ListCount"));
            this.pageCount = 0;
            this.pageTotal = 0;
            if (this.composite) {
                this.currentItem = ((STKItem) FunctionUtil.getCompositeBundle().getParcelable(ArgumentKeys.BundleKeys.STK_ITEM));
                this.itemSet = FunctionUtil.getCompositeBundle().getParcelableArrayList(ArgumentKeys.BundleKeys.ITEM_SET);
                this.itemPosition = FunctionUtil.getCompositeBundle().getInt(ArgumentKeys.BundleKeys.ITEM_POSITION);
            } else {
                this.currentItem = ((STKItem) this.config.getParcelable("stkItem"));
                this.itemSet = this.config.getParcelableArrayList("ItemSet");
                this.itemPosition = this.config.getInt("ItemPosition");
            }
        } else {
            // Restore: a composite fragment still reads its item from the composite bundle,
            // because onSaveInstanceState stores the item only for non-composite fragments. Keys
            // missing from the bundle come back as 0 or false, except for the defaults given here.
            if (this.composite) {
                this.currentItem = ((STKItem) FunctionUtil.getCompositeBundle().getParcelable(ArgumentKeys.BundleKeys.STK_ITEM));
                this.itemSet = FunctionUtil.getCompositeBundle().getParcelableArrayList(ArgumentKeys.BundleKeys.ITEM_SET);
                this.itemPosition = FunctionUtil.getCompositeBundle().getInt(ArgumentKeys.BundleKeys.ITEM_POSITION);
                this.listviewPosition = paramBundle.getInt("ListviewPosition", 0);
                this.listviewY = paramBundle.getInt("ListviewY", 0);
                this.transactionState = paramBundle.getInt("TransactionState", 0);
                // The keys must match those written in onSaveInstanceState. A missing PageCount defaults to 1, not
                // 0.
                this.pageCount = paramBundle.getInt("PageCount", 1);
                this.pageTotal = paramBundle.getInt("PageTotal", 0);
                this.tickData = ((TickData) paramBundle.getParcelable("TransactionData"));
                this.flag = ((this.composite) || (paramBundle.getBoolean("Flag")));
                this.firstIndex = paramBundle.getInt("FirstIndex");
                this.lastIndex = paramBundle.getInt("LastIndex");
                this.listCount = paramBundle.getInt("ListCount");
                // Saved by onSaveInstanceState only when buildNumber is 0, so it is restored under the same
                // condition.
                if(GlobalConfig.buildNumber==0) {
                    this.landscapeMode = paramBundle.getBoolean("LandscapeMode");
                    this.limitCount = paramBundle.getInt("LimitCount");
                }
            } else {
                this.currentItem = ((STKItem) paramBundle.getParcelable("stkItem"));
                this.itemSet = paramBundle.getParcelableArrayList("ItemSet");
                this.itemPosition = paramBundle.getInt("ItemPosition");
                this.listviewPosition = paramBundle.getInt("ListviewPosition", 0);
                this.listviewY = paramBundle.getInt("ListviewY", 0);
                this.transactionState = paramBundle.getInt("TransactionState", 0);
                this.pageCount = paramBundle.getInt("PageCount", 1);
                this.pageTotal = paramBundle.getInt("PageTotal", 0);
                this.tickData = ((TickData) paramBundle.getParcelable("TransactionData"));
                this.flag = ((this.composite) || (paramBundle.getBoolean("Flag")));
                this.firstIndex = paramBundle.getInt("FirstIndex");
                this.lastIndex = paramBundle.getInt("LastIndex");
                this.listCount = paramBundle.getInt("ListCount");
                if(GlobalConfig.buildNumber==0) {
                    this.landscapeMode = paramBundle.getBoolean("LandscapeMode");
                    this.limitCount = paramBundle.getInt("LimitCount");
                }
            }
            // Scroll offsets are restored in both branches, so the title row and the rows can be
            // put back at the saved horizontal position.
            isScrollTo = paramBundle.getBoolean("isScrollTo");
            scrollYPos = paramBundle.getInt("scrollYPos");
            scrollYTop = paramBundle.getInt("scrollYTop");
            scrollXPos = paramBundle.getInt("scrollXPos");
        }
    }

    @Override
    public void clearData()
    {
        // Pending messages are dropped first, so a queued reply or refresh cannot redraw the list
        // with the state that is being reset.
        this.messageHandler.removeCallbacksAndMessages(null);
        this.listviewPosition = 0;
        this.listviewY = 0;
        // A new empty TickData replaces the old one. The adapter keeps its old reference until a
        // later message hands it the new one.
        this.tickData = new TickData();
        this.firstIndex = -1;
        this.lastIndex = -1;
        // Paging returns to the same values a fresh onCreate sets, with the page size parsed again
        // from the config properties.
        this.listCount = Integer.parseInt(PropertyLoader.getConfigProperties(this.activity).getProperty("ListCount"));
        this.pageCount = 0;
        this.pageTotal = 0;
    }

    @Override
    public View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle)
    {
        super.onCreateView(paramLayoutInflater, paramViewGroup, paramBundle);

        // For a composite fragment with buildNumber 2, window-change and window-touch observers
        // are registered, and the item is always taken again from the composite bundle before the
        // columns are chosen.
        if (this.composite) {
            // The observers registered here are unregistered under the same conditions in onDestroyView.
            // WINDOW_TOUCH is registered only for a composite parent.
            if(GlobalConfig.buildNumber==2){
                AppState.statusStore.getInt(ArgumentKeys.BundleKeys.WINDOW_ID);
                AppState.observerRegistry.register(this, EnumSet.ObserverType.WINDOW_CHANGE);
                if (!this.compositeChild) {
                    AppState.observerRegistry.register(this, EnumSet.ObserverType.WINDOW_TOUCH);
                }
            }
            this.currentItem = ((STKItem) FunctionUtil.getCompositeBundle().getParcelable(ArgumentKeys.BundleKeys.STK_ITEM));
        }

        // Column keys must be loaded here because setupTitleRow, called at the end, sizes and
        // labels the title row from columnKeys.
        if(currentItem!=null && currentItem.marketType!=null && currentItem.subType!=null &&
                currentItem.subType.equals("ZZ") && (currentItem.marketType.equals("01") || currentItem.marketType.equals("02"))){
            loadColumnTitles(true);
        }else{
            loadColumnTitles(false);
        }

        float height = ViewUtil.getScreenHeight(activity);
        int level = height < 1334.0f ? -1 : (height == 1334.0f ? 0 : 1);
        // The layout tags ProgressBar, ViewNotSupport, ViewBottom and ViewPage, and the ids used
        // below, must exist in fragment_transaction_detail_old.
        rootView = paramLayoutInflater.inflate(LayoutRes.fragment_transaction_detail_old, paramViewGroup, false);
        rootView.setBackgroundColor(Color.BLACK);
        this.progressBar = ((RelativeLayout)this.rootView.findViewWithTag("ProgressBar"));
        this.notSupportView = ((RelativeLayout)this.rootView.findViewWithTag("ViewNotSupport"));
        notSupportView.setBackgroundColor(Color.BLACK);
        ((TextView)this.notSupportView.findViewWithTag("Text")).setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.getScaledSize(activity, 16));
        this.notSupportView.findViewWithTag("Text").setBackgroundColor(Color.BLACK);
        // A top-level composite fragment gets scaled margins around its progress bar.
        if (this.composite && !this.compositeChild)
        {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) progressBar.getLayoutParams();
            layoutParams.topMargin = ((int)ViewUtil.getScaledSize(activity, 5));
            layoutParams.bottomMargin = ((int)ViewUtil.getScaledSize(activity, 5));
            layoutParams.leftMargin = ((int)ViewUtil.getScaledSize(activity, 10));
            layoutParams.rightMargin = ((int)ViewUtil.getScaledSize(activity, 10));
            progressBar.setLayoutParams(layoutParams);
        }

        this.bottomView = this.rootView.findViewWithTag("ViewBottom");
        // The paging bar is hidden unless the fragment runs in today-only mode.
        if(!todayOnly)
            this.bottomView.setVisibility(View.GONE);
        // Today-only mode starts on page 0 with no total and no indexes, so updatePageInfo first
        // shows "--/--" with both buttons off until a reply brings pageTotal.
        if( (this.bottomView != null) && (this.todayOnly) )
        {
            LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams)this.bottomView.getLayoutParams();
            layoutParams2.height = ((int)ViewUtil.getScaledSize(this.activity, 35));
            this.bottomView.setLayoutParams(layoutParams2);

            this.pageCount = 0;
            this.pageTotal = 0;
            this.firstIndex = -1;
            this.lastIndex = -1;
            this.listviewPosition = 0;
            this.listviewY = 0;

            // Progress is shown at once unless buildNumber is 0 outside pager mode.
            if (GlobalConfig.buildNumber != 0 || pagerMode)
                this.progressBar.setVisibility(View.VISIBLE);
            this.transactionState = 1;
            this.pageView = this.rootView.findViewWithTag("ViewPage");
            this.pageView.setVisibility(View.VISIBLE);

            this.pageUpButton = ((Button)this.bottomView.findViewWithTag("BtnPageUp"));
            LinearLayout.LayoutParams layoutParams3 = (LinearLayout.LayoutParams)this.pageUpButton.getLayoutParams();
            layoutParams3.width = ((int)ViewUtil.getScaledSize(this.activity, 50));
            this.pageUpButton.setLayoutParams(layoutParams3);
            // Page up moves the start index up by one page, for example 149 to 249 with listCount
            // 100, and goes back one page. It posts MSG_REFRESH_TRANSACTION_DATA, which also
            // reloads the columns and the title row.
            this.pageUpButton.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View paramAnonymousView) {
                    listviewPosition = 0;
                    listviewY = 0;
                    firstIndex = (firstIndex + listCount);
                    progressBar.setVisibility(View.VISIBLE);
                    pageCount = (pageCount - 1);
                    updatePageInfo();
                    messageHandler.sendEmptyMessage(MSG_REFRESH_TRANSACTION_DATA);
                }
            });
            this.pageDownButton = ((Button)this.bottomView.findViewWithTag("BtnPageDown"));
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)this.pageDownButton.getLayoutParams();
            layoutParams.width = ((int)ViewUtil.getScaledSize(this.activity, 50));
            this.pageDownButton.setLayoutParams(layoutParams);
            this.pageDownButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View paramAnonymousView) {
                    listviewPosition = 0;
                    listviewY = 0;
                    // Page down continues from the reply's lastIndex, or from listCount - 1 when
                    // that is 0, in the same way as the dialog's "Next".
                    if (lastIndex == 0) {
                        firstIndex = (listCount - 1);
                    } else {
                        firstIndex = lastIndex;
                    }
                    progressBar.setVisibility(View.VISIBLE);
                    pageCount += 1;
                    updatePageInfo();
                    messageHandler.sendEmptyMessage(MSG_REFRESH_TRANSACTION_DATA);
                }
            });
            this.pageCountText = ((TextView)this.bottomView.findViewWithTag("TextPageCount"));
            LinearLayout.LayoutParams layoutParams5 = (LinearLayout.LayoutParams)this.pageCountText.getLayoutParams();
            layoutParams5.width = ((int)ViewUtil.getScaledSize(this.activity, 50));
            this.pageCountText.setLayoutParams(layoutParams5);
            this.pageCountText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.getScaledSize(activity, 16));
            this.pageView.setVisibility((this.transactionState == 1) ? View.VISIBLE : View.INVISIBLE);

            updatePageInfo();
        }

        // In buildNumber 0 the not-supported panel fills the view and sits on top when not in
        // limit mode, the paging bar stays hidden even in today-only mode, and the header and time
        // views are built here.
        if(GlobalConfig.buildNumber==0) {
            if(limitCount==0) {
                RelativeLayout.LayoutParams layoutParams6 = (RelativeLayout.LayoutParams) this.notSupportView.getLayoutParams();
                layoutParams6.height = RelativeLayout.LayoutParams.MATCH_PARENT;
                this.notSupportView.setLayoutParams(layoutParams6);
                notSupportView.bringToFront();
            }

            // A requested orientation of 0 is SCREEN_ORIENTATION_LANDSCAPE, so the header starts
            // out matching the activity's requested orientation.
            this.landscapeMode = getActivity().getRequestedOrientation()==0 ;

            this.stockInfoLayout = ((LinearLayout)this.rootView.findViewById(R.id.view_stock_info));
            stockInfoLayout.setVisibility(View.VISIBLE);

            if( (this.bottomView != null) && (this.todayOnly)) {
                pageView.setVisibility(View.GONE);
                bottomView.setVisibility(View.GONE);
            }

            // Must come before updateStockName, which writes into the stockNameView that this call
            // creates.
            buildHeaderLayout();
            setupTimeViews();
            updateStockName();
        }

        // Limit mode hides the stock header and the price line whatever the build setting. The
        // layout is looked up again because the buildNumber 0 branch may not have set it.
        if (limitCount > 0) {
            stockInfoLayout = ((LinearLayout) rootView.findViewById(R.id.view_stock_info));
            stockInfoLayout.setVisibility(View.GONE);
            rootView.findViewById(R.id.layout_firstview).setVisibility(View.GONE);
        }

        // Builds the list view, queues adapter creation and lays out the title cells for the
        // chosen columns.
        setupTitleRow();

        if(todayOnly && GlobalConfig.buildNumber != 0)
            this.bottomView.setVisibility(View.VISIBLE);

        return rootView;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Mirrors the registration in onCreateView. Any other setup removes its listener through
        // unregisterListener instead.
        if ((this.composite) && (GlobalConfig.buildNumber==2)) {
            AppState.observerRegistry.unregister(this, EnumSet.ObserverType.WINDOW_CHANGE);
            AppState.observerRegistry.unregister(this, EnumSet.ObserverType.STOCK_PUSH);
            if (!this.compositeChild) {
                AppState.observerRegistry.unregister(this, EnumSet.ObserverType.WINDOW_TOUCH);
            }
        } else {
            unregisterListener();
        }

        // Clears the touch and scroll listeners and the adapter, so the list view no longer
        // references this fragment's callbacks once the view is gone.
        this.rootView.setOnTouchListener(null);
        this.listView.setOnTouchListener(null);
        this.listView.setAdapter(null);
        this.listView.setOnScrollListener(null);
    }

    /**
     * Where small buttons are used, the text size is set from the scaled 12 and the _3 background
     * is used. Other devices keep their text size and get the plain transparent background.
     */
    public void applyButtonStyle(Button paramButton) {
        if (FunctionUtil.useSmallButton(this.activity)) {
            paramButton.setTextSize(ViewUtil.getScaledSize(activity, 12));
            paramButton.setBackgroundResource(DrawableRes.phn_btn_selector_transparent_3);
            return;
        }
        paramButton.setBackgroundResource(DrawableRes.phn_btn_selector_transparent);
    }

    @Override
    public void onStkItemPush(STKItem paramSTKItem1, STKItem paramSTKItem2)
    {
        // The pushed item always replaces currentItem. In buildNumber 0 outside limit mode, the
        // price line is then refreshed through MSG_INIT_UI.
        this.currentItem = paramSTKItem1;
        if((GlobalConfig.buildNumber==0) && (this.limitCount == 0)) {
            this.messageHandler.sendEmptyMessage(MSG_INIT_UI);
        }

        // Pushed ticks are merged only for a composite fragment, outside today-only paging, with
        // existing rows and a non-empty tick list. Entries that cannot be cast to String[] are
        // skipped, and only the copied list crosses to the UI thread.
        if ((this.tickData.rows != null) && (this.transactionState != 1) && (this.composite) && (paramSTKItem1 != null) && (paramSTKItem1.tickList != null) && (paramSTKItem1.tickList.size() > 0)) {
            final ArrayList localArrayList = new ArrayList();
            for (int i = 0; i < paramSTKItem1.tickList.size(); ++i) {
                try {
                    localArrayList.add((String[]) paramSTKItem1.tickList.get(i));
                } catch (Exception localException) {
                }
            }
            this.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ClassicTransactionDetailFragment.this.mergeTickList(localArrayList);
                }
            });
        }
    }


    @Override
    public void onRefresh() {
        // In buildNumber 0 the bottom menu follows landscapeMode and the header and price line are
        // rebuilt. clearStkItemViews unbinds the three views before refreshStkItemViews, and
        // setupTimeViews then binds all three to currentItem again. Any exception from
        // setupTimeViews is printed and ignored.
        if(GlobalConfig.buildNumber==0) {
            if (landscapeMode) {
                this.host.setBottomMenuEnable(false);
            } else {
                this.host.setBottomMenuEnable(true);
            }

            if (currentItem != null && limitCount == 0) {
                buildHeaderLayout();
            }

            if (limitCount > 0) {
                stockInfoLayout = ((LinearLayout) rootView.findViewById(R.id.view_stock_info));
                stockInfoLayout.setVisibility(View.GONE);
                rootView.findViewById(R.id.layout_firstview).setVisibility(View.GONE);
            } else {
                updateStockName();
                clearStkItemViews();
                refreshStkItemViews();
            }
            if (this.currentItem != null) {
                try {
                    setupTimeViews();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        // Every refresh ends by reloading column keys and the title row and requesting the current
        // page.
        this.messageHandler.sendEmptyMessage(MSG_REFRESH_TRANSACTION_DATA);
    }

    /** The loader under the name the frames reach after a quote (onDataLoaded): asks the current page again, as onRefresh ends. */
    @Override
    public void reloadData() {
        if (this.rootView != null) {
            this.messageHandler.sendEmptyMessage(MSG_REFRESH_TRANSACTION_DATA);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Only in buildNumber 0 does a composite fragment outside pager mode report to its parent
        // through onActivityResult(105, 0, null) on resume.
        if(GlobalConfig.buildNumber==0) {
            if (this.composite)
            {
                if (!this.pagerMode) {
                    getParentFragment().onActivityResult(105, 0, null);
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle paramBundle) {
        super.onSaveInstanceState(paramBundle);
        // The keys must match those read in onCreate.
        paramBundle.putInt("ListviewPosition", this.listviewPosition);
        paramBundle.putInt("ListviewY", this.listviewY);
        paramBundle.putInt("TransactionState", this.transactionState);
        paramBundle.putInt("PageCount", this.pageCount);
        paramBundle.putInt("PageTotal", this.pageTotal);
        paramBundle.putParcelable("TransactionData", this.tickData);
        paramBundle.putBoolean("Flag", this.flag);
        paramBundle.putInt("FirstIndex", this.firstIndex);
        paramBundle.putInt("LastIndex", this.lastIndex);
        paramBundle.putInt("ListCount", this.listCount);

        paramBundle.putBoolean("isScrollTo", isScrollTo);
        paramBundle.putInt("scrollYPos", scrollYPos);
        paramBundle.putInt("scrollYTop", scrollYTop);
        paramBundle.putInt("scrollXPos", scrollXPos);

        // Orientation and limit are saved only for buildNumber 0, matching what onCreate restores.
        if(GlobalConfig.buildNumber==0) {
            paramBundle.putBoolean("LandscapeMode", landscapeMode);
            paramBundle.putInt("LimitCount", limitCount);
        }
        // A composite fragment does not save its item, because onCreate reads it again from the
        // composite bundle.
        if (!this.composite) {
            paramBundle.putParcelable("stkItem", this.currentItem);
            paramBundle.putInt("ItemPosition", this.itemPosition);
            paramBundle.putParcelableArrayList("ItemSet", this.itemSet);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration paramConfiguration)
    {
        super.onConfigurationChanged(paramConfiguration);

        // landscapeMode follows the activity's requested orientation, not the new configuration,
        // so any value other than portrait counts as landscape.
        if (this.activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            this.host.setBottomMenuEnable(false);
            this.landscapeMode = true;
        } else {
            this.host.setBottomMenuEnable(true);
            this.landscapeMode = false;
        }
        // The header exists only once buildNumber 0 has built it. The time views and title row are
        // rebuilt in every case, because column width changes from a quarter of the screen width
        // to a sixth.
        if (stockInfoLayout != null) {
            buildHeaderLayout();
        }
        setupTimeViews();
        setupTitleRow();
    }


    @Override
    public void onObserverNotify(EnumSet.ObserverType paramObserverType, Bundle paramBundle1, Bundle paramBundle2)
    {
        // A top-level window passes its before and after statuses to the handler as arg1 and arg2.
        // Touch events pass their second bundle as the message data, which MSG_TOUCH_EVENT reads
        // under "TOUCH ".
        if (paramObserverType == EnumSet.ObserverType.WINDOW_CHANGE) {
            if (this.compositeChild) {
                int i = paramBundle1.getInt("AFTER_STATUS");
            } else {
                Message localMessage = new Message();
                localMessage.what = MSG_WINDOW_CHANGE;
                localMessage.arg1 = paramBundle1.getInt("BEFORE_STATUS");
                localMessage.arg2 = paramBundle1.getInt("AFTER_STATUS");
                this.messageHandler.sendMessage(localMessage);
            }
        }else if (paramObserverType == EnumSet.ObserverType.WINDOW_TOUCH) {
            Message localMessage = new Message();
            localMessage.what = MSG_TOUCH_EVENT;
            localMessage.setData(paramBundle2);
            messageHandler.sendMessage(localMessage);
        }
    }

    /**
     * Only valid once onCreateView has built the paging bar, which happens only in "today only" mode.
     * listCount must not be 0. For example, a pageTotal of 250, a listCount of 100 and a pageCount
     * of 0 show "1/3" with only "down" enabled.
     */
    private void updatePageInfo(){
        // A second example: pageTotal 200, listCount 100 and pageCount 1 show "2/2" with up
        // enabled and down disabled. With no total yet, the label is "--/--" and both buttons are
        // off.
        if(pageTotal>0){
            pageCountText.setText(String.format("%d/%d", pageCount + 1, pageTotal / listCount + (pageTotal % listCount == 0 ? 0 : 1)));
            if (pageCount == 0) {
                pageUpButton.setEnabled(false);
                if (pageTotal > listCount) {
                    pageDownButton.setEnabled(true);
                } else {
                    pageDownButton.setEnabled(false);
                }
            } else if (pageCount == pageTotal / listCount + (pageTotal % listCount == 0 ? 0 : 1) - 1) {
                pageUpButton.setEnabled(true);
                pageDownButton.setEnabled(false);
            } else {
                pageUpButton.setEnabled(true);
                pageDownButton.setEnabled(true);
            }
        }else{
            pageCountText.setText("--/--");
            pageUpButton.setEnabled(false);
            pageDownButton.setEnabled(false);
        }
    }

    private void setupListView(){
        // A new scroller is made on every call. setupTitleRow, which calls this first, hands that
        // same scroller to titleRow, and getView hands it to each new row, so all of them fling
        // together.
        scroller = ScrollerCompat.create(activity);
        listView = ((FinanceTickListView)this.rootView.findViewById(R.id.listView1));
        // The adapter is created only when this message is handled, not at once, so listView has
        // no new adapter until the queue reaches it.
        messageHandler.sendEmptyMessage(MSG_SEND_TICK);
        final int columnWidth;
        // Portrait shows 4 columns of a quarter screen width and landscape shows 6 of a sixth. For
        // a 1080 px portrait screen with 8 keys, columns are 270 px and maxScroll is 4, so the
        // offset stops at 1080 px.
        if(activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            columnWidth = (int) ViewUtil.getScreenWidth(activity) / 4;
            maxScroll = columnKeys.length - 4;
        }else{
            columnWidth = (int) ViewUtil.getScreenWidth(activity) / 6;
            maxScroll = columnKeys.length - 6;
        }

        // The listeners use titleRow, which setupTitleRow assigns right after this call. They only
        // run on later touches, by which time it is set.
        listView.init(activity, new FinanceTickListView.ScrollListener() {
            @Override
            public void onTouchDown(float x, float y) {
                // When scroller.computeScrollOffset() holds, the title row and every visible row are snapped to
                // scroller.getCurrX() so that they stay aligned.
                if (scroller.computeScrollOffset()) {
                    // abortAnimation ends the fling, so later computeScrollOffset calls report no
                    // animation and a new drag starts from the pinned position.
                    scroller.abortAnimation();
                    titleRow.scrollTo(scroller.getCurrX(), 0);
                    titleRow.invalidate();
                    for (int i = 0; i < listView.getChildCount(); i++) {
                        if (((RelativeLayout) listView.getChildAt(i)).findViewById(R.id.right_data) != null) {
                            ((RelativeLayout) listView.getChildAt(i)).findViewById(R.id.right_data).scrollTo(scroller.getCurrX(), 0);
                            ((RelativeLayout) listView.getChildAt(i)).findViewById(R.id.right_data).invalidate();
                        }
                    }
                }
            }

            @Override
            public void onHorizontalScroll(int dx) {
                // The edge test uses the offset before dx is applied. Moving left at or before 0
                // pins everything to 0, and moving right past maxScroll * columnWidth pins
                // everything to that maximum.
                if(titleRow.getScrollX() <=0 && dx < 0) {
                    for (int i = 0; i < listView.getChildCount(); i++) {
                        if (((RelativeLayout) listView.getChildAt(i)).findViewById(R.id.right_data) != null) {
                            ((RelativeLayout) listView.getChildAt(i)).findViewById(R.id.right_data).scrollTo(0, 0);
                        }
                    }
                    titleRow.scrollTo(0, 0);
                    scrollXPos = 0;
                    isScrollTo = true;
                }else if(titleRow.getScrollX() > maxScroll*columnWidth && dx > 0){
                    for (int i = 0; i < listView.getChildCount(); i++) {
                        if (((RelativeLayout) listView.getChildAt(i)).findViewById(R.id.right_data) != null) {
                            ((RelativeLayout) listView.getChildAt(i)).findViewById(R.id.right_data).scrollTo(maxScroll*columnWidth, 0);
                        }
                    }
                    titleRow.scrollTo(maxScroll*columnWidth, 0);
                    scrollXPos = maxScroll*columnWidth;
                    isScrollTo = true;
                }else{
                    // Otherwise every visible row and the title row move by dx, and scrollXPos
                    // follows. One step can pass the maximum by up to dx before the next rightward
                    // event pins it: 1070 + 30 gives 1100, which is then set back to 1080.
                    for(int i=0 ; i<listView.getChildCount() ; i++){
                        if(((RelativeLayout)listView.getChildAt(i)).findViewById(R.id.right_data)!=null){
                            ((RelativeLayout)listView.getChildAt(i)).findViewById(R.id.right_data).scrollBy(dx, 0);
                        }
                    }
                    titleRow.scrollBy(dx, 0);
                    scrollXPos += dx;
                    isScrollTo = false;
                }
            }

            @Override
            public void onTouchUp(float x, float y) {
                if (scroller.computeScrollOffset()) {
                    scroller.abortAnimation();

                    titleRow.scrollTo(scroller.getCurrX(), 0);
                    titleRow.invalidate();
                    for (int i = 0; i < listView.getChildCount(); i++) {
                        if (((RelativeLayout) listView.getChildAt(i)).findViewById(R.id.right_data) != null) {
                            ((RelativeLayout) listView.getChildAt(i)).findViewById(R.id.right_data).scrollTo(scroller.getCurrX(), 0);
                            ((RelativeLayout) listView.getChildAt(i)).findViewById(R.id.right_data).invalidate();
                        }
                    }
                }
            }

            @Override
            public void onFling(int value2, int value3, int value4, int value5, int value6, int value7, int value8, int value9, int value10, int value11) {
                // The fling starts from the title row's own offset, with maxX set to maxScroll *
                // columnWidth. The remaining bounds and velocities are passed through from
                // FinanceTickListView unchanged.
                scroller.fling(titleRow.getScrollX(), value3, value4, value5, value6, maxScroll*columnWidth, value8, value9, value10, value11);
                titleRow.invalidate();

                for(int i=0 ; i<listView.getChildCount() ; i++){
                    if(((RelativeLayout)listView.getChildAt(i)).findViewById(R.id.right_data)!=null){
                        ((RelativeLayout)listView.getChildAt(i)).findViewById(R.id.right_data).invalidate();
                    }
                }
                // The fling's end position is stored at once, so getView places rows bound during
                // the fling at that final offset.
                scrollXPos = scroller.getFinalX();
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    private void setupTitleRow(){
        // Called first so that the scroller given to titleRow below is the one the list listeners
        // and new rows use.
        setupListView();

        titleRow = (FinanceTickRowLayout) rootView.findViewById(R.id.title_column);
        // Title cells from the previous column set are removed before new ones are added.
        if(titleRow.getChildCount()!=0){
            titleRow.removeAllViews();
        }
        titleRow.setScroller(scroller);
        titleRow.setIsTitle(true);

        int columnWidth;

        if(activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            columnWidth = (int) ViewUtil.getScreenWidth(activity) / 4;
        }else{
            columnWidth = (int) ViewUtil.getScreenWidth(activity) / 6;
        }

        // The fixed first title is the layout's own TextView and is not added to titleRow, so it
        // does not scroll. Its title comes from textProperties under columnKeys[0], or is empty
        // when the key has no entry.
        TextView firstColumn = (TextView)rootView.findViewById(R.id.first_tick_title);
        firstColumn.setTextColor(Color.WHITE);
        firstColumn.setGravity(Gravity.CENTER);
        ViewUtil.autoSizeText(firstColumn, textProperties.getProperty(columnKeys[0], ""), columnWidth, ViewUtil.getScaledSize(activity, 16));
        firstColumn.setTag(columnKeys[0]);
        firstColumn.setBackgroundResource(DrawableRes.title_bar);
        LinearLayout.LayoutParams firstColumnParams = new LinearLayout.LayoutParams(columnWidth, LinearLayout.LayoutParams.MATCH_PARENT);
        // Every cell is columnWidth wide with a 1 px right margin, so title cells and row cells
        // keep the same column pitch.
        firstColumnParams.setMargins(0,0,1,0);
        firstColumn.setLayoutParams(firstColumnParams);

        // Keys 1 onward become scrollable title cells, each tagged with its key.
        for(int i=1 ; i<columnKeys.length ;i++) {
            TextView currentColumn = new TextView(activity);
            currentColumn.setTextColor(Color.WHITE);
            currentColumn.setGravity(Gravity.CENTER);
            ViewUtil.autoSizeText(currentColumn, textProperties.getProperty(columnKeys[i], ""), columnWidth, ViewUtil.getScaledSize(activity, 16));
            currentColumn.setTag(columnKeys[i]);

            LinearLayout.LayoutParams currentColumnParams = new LinearLayout.LayoutParams(columnWidth, LinearLayout.LayoutParams.MATCH_PARENT);
            currentColumnParams.setMargins(0, 0, 1, 0);
            currentColumn.setLayoutParams(currentColumnParams);
            currentColumn.setCompoundDrawables(null, null, null, null);
            currentColumn.setBackgroundResource(DrawableRes.title_bar);
            titleRow.addView(currentColumn);
        }
        // A rebuilt title row starts unscrolled, and scrollXPos 0 makes getView fall back to the
        // new scroller's position, so rows line up with it.
        titleRow.scrollTo(0,0);
        scrollXPos = 0;
    }

    /**
     * Precondition: currentItem must be non-null and carry no error. Otherwise the not-supported
     * text is shown instead of sending a request.
     */
    private void requestTickData(){
        if(currentItem!=null&&currentItem.error==null) {
            dataReady = false;
            notSupportView.setVisibility(View.GONE);
            // marketType and subType default to empty strings, so the "ZZ" with "01" or "02" test
            // that chooses GETETICK over GETTICK cannot hit a null.
            String str1 = "";
            String str2 = currentItem.marketType;
            if (str2 == null)
                str2 = "";
            String str3 = (currentItem != null ? currentItem.subType : str1);
            if (str3 == null)
                str3 = str1;
            String str4;
            if (str3.equals("ZZ") && ((str2.equals("01")) || (str2.equals("02")))) {
                str4 = "GETETICK";
            } else {
                str4 = "GETTICK";
            }

            // Sends the page request for firstIndex and listCount to the server named for the
            // item's code. The send call returns a number, and a negative one means nothing was
            // sent.
            int i = PublishTelegram.getInstance().send(PublishTelegram.getInstance().getServerName(currentItem.code, true), RequestBuilder.getInstance().getTick(str4, currentItem.marketType, currentItem.code, firstIndex, listCount), new TelegramCallback() {
                @Override
                public void onResponse(TelegramResponse paramAnonymousTelegramResponse) {
                    // The callback writes dataReady, lastIndex and pageTotal directly and leaves
                    // every view change to messageHandler.
                    dataReady = true;
                    ClassicTransactionDetailFragment.this.messageHandler.sendEmptyMessage(MSG_LOADING_GONE);
                    // Only a status and result code of 0 count as success. The reply's functionId
                    // picks the parser, and any other id leaves the page unchanged after the
                    // loading indicator is hidden.
                    if ((paramAnonymousTelegramResponse.status == 0) && (paramAnonymousTelegramResponse.resultCode == 0)) {
                        TickData localTickData = null;
                        if (paramAnonymousTelegramResponse.functionId.equals("GETTICK")) {
                            localTickData = ParserTelegram.parseTick(paramAnonymousTelegramResponse.content, false);
                        } else if (paramAnonymousTelegramResponse.functionId.equals("GETETICK")) {
                            localTickData = ParserTelegram.parseETick(paramAnonymousTelegramResponse.content);
                        }
                        if (localTickData != null) {
                            lastIndex = localTickData.lastIndex;
                            pageTotal = localTickData.total;
                            // A standalone fragment subscribes to pushes for the item's code after
                            // each successful page.
                            if (!composite) {
                                PublishTelegram telegram = PublishTelegram.getInstance();
                                telegram.subscribe(telegram.getServerName(currentItem.code, false), currentItem.code);
                            }
                            // Parsed data reaches the screen only in special mode or buildNumber
                            // 0. Outside limit mode it goes through MSG_SEND_COLUMN_TITLE, with
                            // the stock name refreshed 500 ms later. In limit mode tickData is
                            // replaced here and MSG_PUSH_DATA redraws.
                            if (isSpecialMode() || (GlobalConfig.buildNumber==0)) {
                                if(limitCount==0) {
                                    Message localMessage = new Message();
                                    localMessage.what = MSG_SEND_COLUMN_TITLE;
                                    localMessage.obj = localTickData;
                                    ClassicTransactionDetailFragment.this.messageHandler.sendMessage(localMessage);
                                    ClassicTransactionDetailFragment.this.messageHandler.sendEmptyMessageDelayed(MSG_UPDATE_STOCK_NAME,500);
                                }else{
                                    tickData = localTickData;
                                    messageHandler.sendEmptyMessage(MSG_PUSH_DATA);
                                }
                            }
                        }
                    } else {
                        // On failure a standalone fragment also shows the server message in a
                        // dialog, and the toast is shown in every case.
                        if (!composite) {
                            Message localMessage = new Message();
                            localMessage.what = MSG_SHOW_MESSAGE_DIALOG;
                            localMessage.obj = paramAnonymousTelegramResponse.message;
                            ClassicTransactionDetailFragment.this.messageHandler.sendMessage(localMessage);
                        }
                        ToastUtil.show(activity, paramAnonymousTelegramResponse.message);
                    }
                }

                @Override
                public void onTimeout() {
                    // A timeout also sets dataReady to true, so pushes can be merged again. The
                    // dialog is shown only for a standalone fragment, with the property read
                    // without a fallback.
                    dataReady = true;
                    ClassicTransactionDetailFragment.this.messageHandler.sendEmptyMessage(MSG_LOADING_GONE);
                    if (!composite) {
                        Message localMessage = new Message();
                        localMessage.what = MSG_SHOW_MESSAGE_DIALOG;
                        localMessage.obj = textProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT");
                        ClassicTransactionDetailFragment.this.messageHandler.sendMessage(localMessage);
                    }
                }
            });
            // A failed send is reported through getResourceText with that negative code, and the
            // loading indicator is removed because no callback will arrive.
            if (i < 0) {
                ToastUtil.show(this.activity, getResourceText(i));
                this.messageHandler.sendEmptyMessage(MSG_LOADING_GONE);
            }
            // The first request uses the configured ListCount and later ones use limitCount. With
            // ListCount 100 and LimitCount 5, the first request asks for 100 rows and the next
            // ones for 5.
            if (this.limitCount > 0) {
                this.listCount = this.limitCount;
            }
        }else{
            // With no item, or an item carrying an error, no request is sent. The not-supported
            // text is built by formatting FUNCTION_NOT_SUPPORT_1 with the TRANSACTION_DETAIL name.
            messageHandler.sendEmptyMessage(MSG_LOADING_GONE);
            ((TextView)this.notSupportView.findViewWithTag("Text")).setText(
                    String.format(this.textProperties.getProperty("FUNCTION_NOT_SUPPORT_1"),this.textProperties.getProperty("TRANSACTION_DETAIL")));
            this.notSupportView.findViewWithTag("Text").setBackgroundColor(Color.BLACK);
            this.notSupportView.setVisibility(View.VISIBLE);
        }
    }

    private void setupTimeViews() {
        // Height is the scaled 25 and width is MATCH_PARENT.
        firstView = ((LinearLayout) rootView.findViewById(R.id.layout_firstview));
        firstView.setLayoutParams(new LinearLayout.LayoutParams(-1, (int) ViewUtil.getScaledSize(activity, 25)));
        firstView.setBackgroundResource(DrawableRes.shape_first_view_classic);
        firstView.invalidate();

        ((TextView)rootView.findViewById(R.id.tv_time_title)).setText(textProperties.getProperty("OPTION_TIME", "時:"));
        ((TextView)rootView.findViewById(R.id.tv_deal_title)).setText(textProperties.getProperty("OPTION_PRICE", "價:"));


        // The three value views are bound to currentItem under the keys DATE, DEAL and UPDN_PRICE.
        timeView = ((DratetoTextView)rootView.findViewById(R.id.tv_time));
        timeView.setGravity(Gravity.CENTER_VERTICAL);
        timeView.setTextSize(ViewUtil.getScaledSize(activity, 16));
        timeView.setStkItemKey("DATE");
        timeView.setSTKItem(this.currentItem);
        timeView.setTextColor(Color.WHITE, true);

        dealView = (DratetoTextView)rootView.findViewById(R.id.tv_deal);
        dealView.setGravity(Gravity.RIGHT);
        dealView.setTextSize(ViewUtil.getScaledSize(activity, 16));
        dealView.setStkItemKey("DEAL");
        dealView.setSTKItem(this.currentItem);

        updnView = ((DratetoTextView)rootView.findViewById(R.id.tv_updn));
        updnView.setGravity(Gravity.RIGHT);
        updnView.setTextSize(ViewUtil.getScaledSize(activity, 16));
        updnView.setStkItemKey("UPDN_PRICE");
        updnView.setSTKItem(this.currentItem);

        timeView.invalidate();
        dealView.invalidate();
        updnView.invalidate();


        titleTimeUnderline = firstView.findViewById(R.id.transaction_detail_title_time_val_under_line);
        // Each underline starts invisible and is shown only through the fade animation in
        // refreshStkItemViews. The time underline spans everything right of its label, and the
        // other two are a quarter screen wide, right-aligned with their values.
        titleTimeUnderline.setVisibility(View.INVISIBLE);
        titleTimeUnderline.setBackgroundColor(-56321);
        RelativeLayout.LayoutParams localLayoutParams1 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, lineHeight);
        localLayoutParams1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        localLayoutParams1.addRule(RelativeLayout.RIGHT_OF, R.id.tv_time_title);
        titleTimeUnderline.setLayoutParams(localLayoutParams1);
        titleTimeUnderline.invalidate();

        titleDealUnderline = firstView.findViewById(R.id.transaction_detail_title_deal_val_under_line);
        titleDealUnderline.setVisibility(View.INVISIBLE);
        titleDealUnderline.setBackgroundColor(-56321);
        RelativeLayout.LayoutParams localLayoutParams2 = new RelativeLayout.LayoutParams(
                (int) ViewUtil.getScreenWidth(activity) / 4, lineHeight);
        localLayoutParams2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        localLayoutParams2.addRule(RelativeLayout.ALIGN_RIGHT, R.id.tv_deal);

        titleDealUnderline.setLayoutParams(localLayoutParams2);
        titleDealUnderline.invalidate();

        titleUpdnUnderline = firstView.findViewById(R.id.transaction_detail_title_updnl_val_under_line);
        titleUpdnUnderline.setVisibility(View.INVISIBLE);
        titleUpdnUnderline.setBackgroundColor(-56321);
        RelativeLayout.LayoutParams localLayoutParams3 = new RelativeLayout.LayoutParams((int) ViewUtil.getScreenWidth(activity) / 4, lineHeight);
        localLayoutParams3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        localLayoutParams3.addRule(RelativeLayout.ALIGN_RIGHT, R.id.tv_updn);
        titleUpdnUnderline.setLayoutParams(localLayoutParams3);
        titleUpdnUnderline.invalidate();

        // A fresh STKItem has no stored price or change, so the first refreshStkItemViews after
        // this call animates only the time, which differs from the initial or previous key.
        lastStkItem = new STKItem();
    }

    public static void setPageNavigator(PageNavigator pageNavigatorTemp)
    {
        pageNavigator = pageNavigatorTemp;
    }

    /**
     * Needs setupTimeViews to have run, since the underlines and lastStkItem come from it. The
     * time key is "hour:minute:second", and lastTimeKey starts as "", so the first call always
     * animates the time.
     */
    private void refreshStkItemViews(){
        if(currentItem!=null){
            String currentTimeKey = String.format("%s:%s:%s", currentItem.hour, currentItem.minute, currentItem.second);
            if(!lastTimeKey.equals(currentTimeKey)){
                FunctionUtil.startAnimation(activity, titleTimeUnderline, AnimationResources.push_fade_in_out);
                timeView.setSTKItem(currentItem);
                timeView.invalidate();
            }

            // Animates and rebinds only when a stored value exists and differs. For example,
            // stored deal "10.5" and new deal "10.6" fade the price underline in and out.
            if(lastStkItem.deal!=null && !lastStkItem.deal.equals(currentItem.deal)){
                FunctionUtil.startAnimation(activity, titleDealUnderline, AnimationResources.push_fade_in_out);
                dealView.setSTKItem(currentItem);
                dealView.invalidate();
            }

            if(lastStkItem.upDownPrice!=null && !lastStkItem.upDownPrice.equals(currentItem.upDownPrice)){
                FunctionUtil.startAnimation(activity, titleUpdnUnderline, AnimationResources.push_fade_in_out);
                updnView.setSTKItem(currentItem);
                updnView.invalidate();
            }

            // keep current stockItem data
            lastTimeKey = currentTimeKey;
            lastStkItem.deal = currentItem.deal;
            lastStkItem.upDownPrice = currentItem.upDownPrice;
        }
    }

    private void mergeTickList(ArrayList<String[]> paramArrayList) {
        // Pushes that arrive while a page request is pending are dropped entirely, and no redraw
        // message is sent.
        if (!this.dataReady)
            return;
        if (paramArrayList != null) {
            // A push of more than 101 rows replaces the list with its first 101 rows.
            if (paramArrayList.size() > 101) {
                tickData.rows.clear();
                for (int i = 0; i < 101; ++i) {
                    tickData.rows.add(paramArrayList.get(i));
                }
            } else {
                long l1;
                // Rows are compared by the numeric value in column 6 for a TW index and column 4
                // otherwise. The reference is that value in row 0 of the stored rows, or 0 when
                // there are none.
                int i = this.isTwIndex ? 6 : 4;

                if(tickData.rows.size()>0) {
                    String[] j = tickData.rows.get(0);
                    if (j != null) {
                        l1 = Long.parseLong(j[i]);
                    } else {
                        l1 = 0;
                    }
                }else{
                    l1 = 0;
                }

                int j = -1;
                int k;
                if (!paramArrayList.isEmpty()) {
                    // Scans from the end of the pushed list toward its start and stops at the
                    // first row whose value is greater than the reference. Rows whose value fails
                    // to parse are skipped.
                    for (k = paramArrayList.size() - 1; k >= 0; --k) {
                        try {
                            long l2 = Long.parseLong(paramArrayList.get(k)[i]);
                            if (l2 > l1) {
                                j = k;
                                break;
                            }
                        } catch (Exception localException) {
                            localException.printStackTrace();
                        }
                    }
                    k = j;
                } else {
                    k = -1;
                }
                if (k >= 0) {
                    // Pushed rows k down to 0 are each inserted at the front, so pushed row 0 ends
                    // up first. With reference 90000 and pushed values 90003, 90002, 90001, 90000,
                    // k is 2 and the list starts 90003, 90002, 90001, followed by the old rows.
                    for (int l = k; l >= 0; --l) {
                        if (l < paramArrayList.size())
                            tickData.rows.add(0, paramArrayList.get(l));
                    }
                }

                // Rows past index 100 are removed from the end, so at most 101 remain.
                if (tickData.rows.size() > 101) {
                    int l = tickData.rows.size() - 1;
                    while (l >= 101) {
                        tickData.rows.remove(l);
                        --l;
                    }
                }
            }
        }
        // The adapter redraws through the handler, both after a merge and when the pushed list is
        // null.
        messageHandler.sendEmptyMessage(MSG_PUSH_DATA);
    }

    private void loadColumnTitles(boolean isZZ){
        // ZZ columns come from the account's saved order under the _ZZ_OLD key, or else from the
        // config property with no fallback text.
        if(isZZ){
            isTwIndex = true;
            String str2 = PreferenceStore.getString(this.activity,
                    GlobalConfig.account + "_TRANSACTIONDETAIL_COLUMN_ORDER_ZZ_OLD");
            if ((str2 != null) && (!str2.equals(""))) {
                String[] arrayOfString2 = str2.split(",");
                this.columnKeys = null;
                this.columnKeys = new String[arrayOfString2.length];
                for (int i = 0; i < arrayOfString2.length; ++i) {
                    this.columnKeys[i] = arrayOfString2[i];
                }
            } else {
                String str3 = this.configProperties.getProperty("TRANSACTION_DETAIL_TITLE_COLUMN_NAME_ZZ_OLD");
                this.columnKeys = str3.split(",");
            }
        }else{
            isTwIndex = false;
            boolean isTW;
            // The TW layout applies to market "05" with subType "02" or "03", and to subType "ZZ"
            // with market "07", "08" or "09".
            if((currentItem!=null && currentItem.marketType!=null && currentItem.subType!=null)&&
                    ((currentItem.marketType.equals("05")&&(currentItem.subType.equals("02") || currentItem.subType.equals("03"))) ||
                            ((currentItem.subType.equals("ZZ"))&&(currentItem.marketType.equals("07") || currentItem.marketType.equals("08")||currentItem.marketType.equals("09"))))){
                isTW = true;
            }else{
                isTW = false;
            }

            String str2 = PreferenceStore.getString(this.activity, GlobalConfig.account + "_TRANSACTIONDETAIL_COLUMN_ORDER_OLD");
            if ((str2 != null) && (!str2.equals(""))) {
                String[] arrayOfString2 = str2.split(",");

                // In TW mode the array is sized without STARTDAY and ODD_STARTDAY, because the
                // loop below skips them.
                int index = 0;
                if(isTW){
                    for(int i=0 ; i<arrayOfString2.length ; i++){
                        if(!arrayOfString2[i].equals("STARTDAY") && !arrayOfString2[i].equals("ODD_STARTDAY")){
                            index++;
                        }
                    }
                }else{
                    index = arrayOfString2.length;
                }

                this.columnKeys = null;
                this.columnKeys = new String[index];
                int pointer = 0;
                // In TW mode VOLUME becomes SIMPLE_TOTAL_DEAL_MONEY and STARTDAY and ODD_STARTDAY
                // are dropped. "DATE,BUY,SELL,DEAL,STARTDAY,UPDN_PRICE,RANGE,VOLUME" yields 7
                // keys, ending in SIMPLE_TOTAL_DEAL_MONEY.
                for (int i = 0; i < arrayOfString2.length; ++i) {
                    if(isTW){
                        if(arrayOfString2[i].equals("VOLUME")){
                            this.columnKeys[pointer] = "SIMPLE_TOTAL_DEAL_MONEY";
                            pointer++;
                        }else if(arrayOfString2[i].equals("STARTDAY") || arrayOfString2[i].equals("ODD_STARTDAY")){
                            continue;
                        }else{
                            this.columnKeys[pointer] = arrayOfString2[i];
                            pointer++;
                        }
                    }else {
                        this.columnKeys[i] = arrayOfString2[i];
                    }
                }
            } else {
                // With no saved order, the config properties are loaded if needed, and the TW and
                // ordinary layouts each have a built-in default list.
                if(this.configProperties == null)
                    this.configProperties = PropertyLoader.getConfigProperties(this.activity);
                if(isTW){
                    String str3 = this.configProperties.getProperty("TRANSACTION_DETAIL_TITLE_COLUMN_NAME_ZZ_OLD_TW","DATE,BUY,SELL,DEAL,UPDN_PRICE,RANGE,SIMPLE_TOTAL_DEAL_MONEY");
                    this.columnKeys = str3.split(",");
                }else{
                    String str3 = this.configProperties.getProperty("TRANSACTION_DETAIL_TITLE_COLUMN_NAME_OLD", "DATE,BUY,SELL,DEAL,STARTDAY,UPDN_PRICE,RANGE,VOLUME");
                    this.columnKeys = str3.split(",");
                }
            }
        }
    }

    private void updateStockName(){
        // Always adds "(code)" to the name, including for marketType "10", where buildHeaderLayout
        // leaves it out.
        if (this.stockNameView != null && currentItem!=null) {
            this.stockNameView.setText(currentItem.name + "(" + currentItem.code + ")");
        }
    }

    /**
     * Reads the fragment's limitCount, listCount, columnKeys, scroller and scrollXPos directly,
     * and it sets the fragment's emptyPage inside getCount.
     */
    public class TransactionAdapter extends BaseAdapter {
        TickData tickData;

        public TransactionAdapter(TickData tickData){
            this.tickData = tickData;
        }

        public void setTickData(TickData tickData){
            this.tickData = tickData;
        }

        @Override
        public int getCount() {
            // With limit 5 and 8 rows it returns 5. With no limit, listCount 100 and 150 rows it
            // returns 100. With limit 5 and no rows it returns 3 placeholder rows and sets
            // emptyPage. Null data returns 0.
            if(tickData!= null && tickData.rows != null) {
                if(limitCount > 0 && tickData.rows.size() > limitCount){
                    emptyPage = false;
                    return limitCount;
                } else if (tickData.rows.size() > listCount) {
                    return listCount;
                } else {
                    if ((limitCount > 0)  && tickData.rows.size() == 0) {
                        emptyPage = true;
                        return 3;
                    }
                    emptyPage = false;
                    return tickData.rows.size();
                }
            }else{
                if (limitCount > 0) {
                    emptyPage = true;
                }
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            // In placeholder mode every position gets a new row with "--" in each column, sized to
            // the current key count.
            if ((limitCount > 0) && emptyPage) {
                TickData localTickData = new TickData();
                tempColumns = new String[columnKeys.length];
                for (int i = 0; i < tempColumns.length; ++i) {
                    tempColumns[i] = "--";
                }
                localTickData.rows.add(0, tempColumns);
                return localTickData.rows.get(0);
            }
            return tickData.rows.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            if(convertView == null){

                // A new row is 30 scaled pixels high, or a fifth of the list height in limit mode.
                // It gets the shared scroller, so its right_data flings with the title row.
                view = activity.getLayoutInflater().inflate(LayoutRes.item_transaction_detail_classic,parent,false);
                if(limitCount==0) {
                    view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) ViewUtil.getScaledSize(activity, 30)));
                }else{
                    view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, listView.getHeight()/5));
                }
                ((FinanceTickRowLayout) view.findViewById(R.id.right_data)).setScroller(scroller);
                ((FinanceTickRowLayout) view.findViewById(R.id.right_data)).setIsTitle(false);
            }else{
                view = convertView;
            }

            String[] currentTickData = (String[])getItem(position);

            FinanceTickView firstColumn = (FinanceTickView)view.findViewById(R.id.first_tick_column);
            firstColumn.setColumnKey(columnKeys[0]);
            firstColumn.setIsTWIndexPoint(isTwIndex);
            firstColumn.setTickData(currentTickData);
            firstColumn.setSTKItem(currentItem);
            firstColumn.setTextSize(ViewUtil.getScaledSize(activity, 16));
            firstColumn.setDateTextSize(ViewUtil.getScaledSize(activity, 16));
            firstColumn.setGravity(Gravity.RIGHT);
            firstColumn.bringToFront();
            // Each column receives the column-4 value of the row below it as a whole number, from
            // position + 1. The last row gets 0 unless more rows than listCount exist.
            if (emptyPage)
                firstColumn.setLastVolume(0L);
            else if ((tickData.rows.size() > listCount) || (position != tickData.rows.size() - 1)) {
                String[] arrayOfString1 = tickData.rows.get(position + 1);
                // BigDecimal accepts forms such as "1.2E3", and toPlainString turns them into
                // "1200". A value like "1200.50" fails Long.parseLong and is cut at the point to
                // "1200".
                BigDecimal bigDecimal = new BigDecimal(arrayOfString1[4]);
                try {
                    firstColumn.setLastVolume(Long.parseLong(bigDecimal.toPlainString()));
                } catch (NumberFormatException localNumberFormatException) {
                    localNumberFormatException.printStackTrace();
                    firstColumn.setLastVolume(Long.parseLong(bigDecimal.toPlainString().substring(0, bigDecimal.toPlainString().indexOf("."))));
                }
            } else {
                firstColumn.setLastVolume(0L);
            }

            int columnWidth;
            if(activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                columnWidth = (int) ViewUtil.getScreenWidth(activity) / 4;
            }else{
                columnWidth = (int) ViewUtil.getScreenWidth(activity) / 6;
            }

            int dataWidth = columnWidth;
            RelativeLayout.LayoutParams firstColumnParams = new RelativeLayout.LayoutParams(columnWidth, ViewGroup.LayoutParams.MATCH_PARENT);
            firstColumn.setLayoutParams(firstColumnParams);


            FinanceTickView currentColumn = (FinanceTickView)view.findViewById(R.id.tick_column);

            // Gives this view every key but the first: "[DATE, BUY, SELL]" becomes "BUY, SELL]",
            // then "BUY, SELL", then the two keys. At least two keys are needed, and no key may
            // contain ", " or "]".
            currentColumn.setColumnKey(Arrays.toString(columnKeys).split(", ", 2)[1].split("]")[0].split(", "));
            currentColumn.setIsTWIndexPoint(isTwIndex);
            currentColumn.setTickData(currentTickData);
            currentColumn.setSTKItem(currentItem);
            currentColumn.setTextSize(ViewUtil.getScaledSize(activity, 16));
            currentColumn.setDateTextSize(ViewUtil.getScaledSize(activity, 16));
            currentColumn.setGravity(Gravity.RIGHT);

            if (emptyPage)
                currentColumn.setLastVolume(0L);
            else if ((tickData.rows.size() > listCount) || (position != tickData.rows.size() - 1)) {
                String[] arrayOfString2 = tickData.rows.get(position + 1);
                BigDecimal bigDecimal = new BigDecimal(arrayOfString2[4]);
                try {
                    currentColumn.setLastVolume(Long.parseLong(bigDecimal.toPlainString()));
                } catch (NumberFormatException localNumberFormatException) {
                    localNumberFormatException.printStackTrace();
                    currentColumn.setLastVolume(Long.parseLong(bigDecimal.toPlainString().substring(0, bigDecimal.toPlainString().indexOf("."))));
                }
            } else {
                currentColumn.setLastVolume(0L);
            }

            // The scrollable part is as wide as all columns after the first: 270 px by 7 keys
            // makes 1890 px.
            columnWidth = columnWidth*(columnKeys.length-1);
            dataWidth = columnWidth;

            ((RelativeLayout.LayoutParams)((FinanceTickRowLayout)view.findViewById(R.id.right_data)).getLayoutParams()).width = columnWidth;
            ((LinearLayout.LayoutParams)currentColumn.getLayoutParams()).width = dataWidth;

            firstColumn.invalidate();
            currentColumn.invalidate();

            // New and recycled rows adopt the shared offset so that they line up with the title
            // row. A zero offset falls back to scroller.getCurrX().
            if(scrollXPos!=0){
                ((FinanceTickRowLayout)view.findViewById(R.id.right_data)).scrollTo(scrollXPos, 0);
            }else {
                ((FinanceTickRowLayout) view.findViewById(R.id.right_data)).scrollTo(scroller.getCurrX(), 0);
            }
            view.setBackgroundColor(Color.BLACK);
            return view;
        }
    }
}
