/*
 * Shows an options chain as a mirrored table: each list row pairs a left quote row and a right
 * quote row around a middle price-level cell, with twelve data columns per side that scroll
 * horizontally in opposite directions. requestOptionData sends a query over the E connection,
 * parses the reply into OptionData, subscribes topic e for the underlying and every item code, and
 * chains mainHandler messages 2 then 3 to relabel the header and rebuild the list adapter. Push
 * data arrives through pushListener, which records which columns changed per code and posts
 * message 5; its delayed messages to callUpdateHandler or putUpdateHandler step each row's change
 * animation. The rotate buttons and the back key flip isPortrait, rebuild the header scrollers and
 * titles, and redraw through message 4, while fragment fields carry the shared state between these
 * steps and are saved and restored across recreation.
 */
package com.drateto.function;

import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.ScrollerCompat;

import com.drateto.function.util.FunctionUtil;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.GlobalConfig;
import com.drateto.variable.object.OptionData;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.ColorUtil;
import com.drateto.variable.utility.PriceFormatUtils;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.variable.utility.StockItemUtil;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.ActionDialog;
import com.drateto.widget.dialog.DialogHelper;
import com.drateto.widget.FinanceDataLayout;
import com.drateto.widget.FinanceListExpanableListView;
import com.drateto.widget.FinanceRowLayout;
import com.drateto.widget.DratetoButton;
import com.drateto.widget.OptionTFrameRowView;

import com.drateto.network.PushListener;
import com.drateto.variable.object.PushManager;
import com.drateto.network.TelegramCallback;
import com.drateto.network.TelegramEvent;
import com.drateto.network.TelegramResponse;
import com.drateto.telegram.request.RequestBuilder;
import com.drateto.skin.theme.color.ThemeColors;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Fields below are written by the network callback, the push listener and the three handlers
 * alike; the mainHandler message codes 0, 2, 3, 4, 5 and 6 select which part of the screen each
 * redraw touches.
 */
public class OptionTFrameFragment extends BaseFragment {
    /* 選擇權代碼對應 Position */
    private Bundle codePosition;
    /**
     * Maps a list position, stored as its decimal string, to an item code;
     * OptionChainAdapter.getGroup looks the code up here and then in optionData.getItemsByCode().
     */
    private Bundle positionCode;
    /* 選擇權資料 */
    private OptionData optionData;
    /* 選擇權個股 */
    private STKItem selectedItem;
    /**
     * Name of the underlying from the last successful reply, shown with its code in the portrait
     * or landscape subtitle.
     */
    private String stockName;
    /**
     * Price levels shown in the middle column, one per list row; taken from
     * optionData.getDateList() and scanned in order by updateNearestPriceIndex, which parses each
     * one as a float.
     */
    private String[] priceLevels;
    /**
     * Replaced by a new instance on every redraw through messages 3 and 4 rather than refreshed in
     * place.
     */
    private OptionChainAdapter optionAdapter;
    /* ActionBar */
    private View actionBarView;
    private RelativeLayout portraitSubTitleLayout;
    private RelativeLayout landscapeSubTitleLayout;
    private TextView monthText;
    private TextView portraitSubTitle;
    private TextView landscapeSubTitle;
    private ImageButton portraitRotateButton;
    private ImageButton landscapeRotateButton;
    private DratetoButton pageUpButton;
    private DratetoButton pageDownButton;
    /**
     * Pixel width of the landscape rotate, up and down buttons, set from 36 dp in onCreate.
     */
    private int rotateButtonWidth = 0;
    private Button landscapeUpButton;
    private Button landscapeDownButton;

    private DratetoButton landscapeChangeMonthButton;
    /* 選擇權表格 */
    private FinanceListExpanableListView optionListView;
    // 重新設定分割線高度
    private int dividerHeight = 3;
    /**
     * Number of data columns per side, twelve, taken from columnTitles so that titles, keys and
     * widths stay in step.
     */
    private int columnCount;
    /**
     * Header title strip for the left side; its children are columns 0 to 11 in order, so
     * scrolling it to the far end shows the last columns next to the middle cell.
     */
    private FinanceDataLayout leftColumnLayout;
    /**
     * Header title strip for the right side, filled in reverse order so the same last columns sit
     * at its start beside the middle cell.
     */
    private FinanceDataLayout rightColumnLayout;
    /**
     * Scrollers are created once in setupScrollers and reused after each rotation; rows built in
     * getGroupView share them with the header strips.
     */
    private ScrollerCompat leftScroller;
    private ScrollerCompat rightScroller;
    private ScrollerCompat titleScroller;
    private DecimalFormat priceFormat = null;
    // 表格中欄位名稱
    private String[] columnTitles;

    /** 欄位 Key */
    private String[] columnKeys;
    /**
     * columnKeys in reverse, so reversedColumnKeys[0] is DEAL and reversedColumnKeys[11] is DATE;
     * the right row draws with these keys to mirror the left row.
     */
    private String[] reversedColumnKeys;
    /**
     * X of the last touch-down on the list; onScroll and onFling use it to decide whether the
     * gesture began over the left block, the middle or the right block.
     */
    private float scrollX;
    private float downX;
    /**
     * Market of the underlying from the last reply, copied onto each pushed item before it is
     * stored.
     */
    private String marketCode;
    /**
     * Month part sent with the query: empty after a page button, so the reply's getUnderlying()
     * value fills it, or the text before 月 from the chosen month entry.
     */
    private String selectedMonth = "";
    /**
     * Index into functionIds and functionNames for the current product; kept within 0 ..
     * functionIds.length − 1 by the page buttons and updateNavButtons.
     */
    private int selectedMonthIndex = 0;
    /**
     * Columns per side that lie beyond the visible block: columnCount − 2 in portrait, where two
     * are visible, and columnCount − 3 in landscape, where three are visible. Multiplied by the
     * column width it gives the full horizontal scroll range.
     */
    private int scrollColumns = 0;
    private int quoteTextSize = 0;
    private int titleTextSize = 0;
    private int dataTextSize = 0;
    private int subTitleSize = 0;
    private int buttonHeight = 0;
    private int buttonTextSize = 0;
    private int monthTextSize = 0;
    private int rotateButtonHeight = 0;
    /**
     * portraitColumnWidth is a fifth of the screen width, so two columns per side plus the middle
     * cell fill the portrait screen; landscapeColumnWidth is a seventh of the screen height read
     * in onCreate. Example: a 1080-pixel-wide screen gives 216 pixels per portrait column.
     */
    private int portraitColumnWidth;
    private int landscapeColumnWidth;
    /**
     * Pixels the right side is scrolled from its start; the left side uses the negative of it.
     * getGroupView applies it to recycled rows so they line up with the rows already on screen.
     */
    private int horizontalScrollOffset = 0;
    /**
     * Layout the fragment works in; it is flipped by hand right before the requested orientation
     * changes and is saved across recreation.
     */
    private boolean isPortrait = true;
    /**
     * True while the latest push matched a shown code or the underlying; updateQuoteRow flashes
     * the underlines only when it is set.
     */
    private boolean quoteReceived = false;

    /**
     * Delay in milliseconds of the next animation step; message 5 counts it up by 250 from 0.
     */
    private int callUpdateDelay = 0;
    private int putUpdateDelay = 0;
    /* 紀錄每個 code 欲更新的欄位
     *
     * Bundle 是表格 Call 跟 Put 各 row 對應和欄位 Position 對應
     * 的資料 List  <-> Bunble(code, Bundle(key, columName))
     * */
    private Bundle recordUpdateKey;
    /* 紀錄每個 code 更新的時間
     *
     * Bundle 是表格 Call 跟 Put 各 row 對應和欄位 Position 對應
     * 的資料 List  <-> Bunble(code, Bundle(key, updateTime))
     * */
    private Bundle updateTime;
    // 紀錄表格有沒有在更新 <-> Bundle(code, Bundle(key, updatefalg))
    private Bundle updateFlag;
    private int optionItemCount;
    private int halfOptionCount = 0;
    /**
     * Row whose price level is closest to the underlying's deal price; getGroupView draws that
     * level in 0xFFFFA421 instead of yellow.
     */
    private int nearestPriceIndex;
    /**
     * Row that is scrolled to the top of the list after each redraw, a few rows above
     * nearestPriceIndex.
     */
    private int scrollToPosition = 0;
    /**
     * Product ids from the config, one per page; the query uses functionIds[selectedMonthIndex],
     * and the array length bounds the page buttons.
     */
    private String[] functionIds;
    private String[] functionNames;
    /**
     * Month entries for the month dialog, each the part of a code-list entry after Opt with 月
     * appended.
     */
    private String[] monthNames;
    /**
     * Set by pushListener when a call-side push changed any column, and cleared after message 5
     * schedules the animation; putUpdating does the same for the other side. Each flag is shared
     * by all codes of its side.
     */
    private boolean callUpdating;
    private boolean putUpdating;
    private ActionDialog monthDialog;
    private View contentView;
    /**
     * Quote-row values for the underlying (time, price and change); updateQuoteRow rewrites each
     * one only when its text differs.
     */
    private TextView timeText;
    private TextView priceText;
    private TextView upDownText;

    /**
     * Makes getActionBar().show() in portrait and hide() in landscape, the same pairing the two layout
     * setups use.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (this.isPortrait) {
            getActionBar().show();
        } else {
            getActionBar().hide();
        }
    }

    /**
     * Reads config and text properties, restores or creates state, and fixes column titles, keys
     * and pixel sizes before any view exists.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        float width = ViewUtil.getScreenWidth(this.activity);
        float height = ViewUtil.getScreenHeight(this.activity);
        FinanceRowLayout.initSize(this.activity, width, height);
        FinanceDataLayout.initSize(this.activity, width, height);
        textProperties = PropertyLoader.getMessageProperties(this.activity);
        configProperties = PropertyLoader.getConfigProperties(this.activity);
        // functionIds and functionNames are parallel arrays, both indexed by selectedMonthIndex.
        functionIds = config.getStringArray("functionIDs");
        functionNames = config.getStringArray("functionNames");
        // Every key read here must match what onSaveInstanceState writes. A mismatched name silently restores null
        // or 0.
        if (savedInstanceState != null) {
            codePosition = savedInstanceState.getBundle("mCodePosition");
            positionCode = savedInstanceState.getBundle("mPositionCode");
            this.selectedMonth = savedInstanceState.getString("inMonth");
            selectedMonthIndex = savedInstanceState.getInt("optionProductsIndex");
            isPortrait = savedInstanceState.getBoolean("isPortrait");
            optionData = savedInstanceState.getParcelable("optionData");
            selectedItem = savedInstanceState.getParcelable("stkItem");
            recordUpdateKey = savedInstanceState.getBundle("recordUpdateKey");
            updateTime = savedInstanceState.getBundle("updateTime");
            updateFlag = savedInstanceState.getBundle("updateFlag");
            priceLevels = savedInstanceState.getStringArray("priceLevels");
            monthNames = savedInstanceState.getStringArray("monthNames");
            stockName = savedInstanceState.getString("stockName");
        } else {
            // A fresh start uses empty maps and data, portrait layout, and the configured default
            // product index.
            codePosition = new Bundle();
            positionCode = new Bundle();
            selectedMonth = "";
            selectedMonthIndex = config.getInt("selected");
            isPortrait = true;
            optionData = new OptionData();
            selectedItem = new STKItem();
            recordUpdateKey = new Bundle();
            updateTime = new Bundle();
            updateFlag = new Bundle();
        }
        // Two decimal places for the change value, so 2.5 is formatted as 2.50.
        priceFormat = new DecimalFormat("#0.00");
        // Titles and keys share positions: columnTitles[i] is the caption for columnKeys[i], and
        // both sides are built from these twelve entries.
        columnTitles = new String[12];
        columnTitles[0] = textProperties.getProperty("DATE");
        columnTitles[1] = textProperties.getProperty("YCLOSE");
        columnTitles[2] = textProperties.getProperty("OPEN");
        columnTitles[3] = textProperties.getProperty("LOW");
        columnTitles[4] = textProperties.getProperty("HI");
        columnTitles[5] = textProperties.getProperty("VOLUME");
        columnTitles[6] = textProperties.getProperty("STARTDAY");
        columnTitles[7] = textProperties.getProperty("SELL");
        columnTitles[8] = textProperties.getProperty("BUY");
        columnTitles[9] = textProperties.getProperty("RANGE");
        columnTitles[10] = textProperties.getProperty("UPDN_PRICE");
        columnTitles[11] = textProperties.getProperty("DEAL");
        columnKeys = new String[]{"DATE", "YCLOSE", "OPEN", "LOW", "HI", "VOLUME", "STARTDAY", "SELL", "BUY", "RANGE", "UPDN_PRICE", "DEAL"};
        columnCount = columnTitles.length;
        // Fills reversedColumnKeys from the end of columnKeys, so i = 11 lands at j = 0.
        reversedColumnKeys = new String[columnCount];
        int j = 0;
        for (int i = columnCount - 1; i >= 0; i--) {
            reversedColumnKeys[j] = columnKeys[i];
            j++;
        }

        portraitColumnWidth = (int) (ViewUtil.getScreenWidth(this.activity) / 5.0f);
        // The landscape width uses the height read here. Example: a screen height of 1920 gives
        // 1920 / 7 ≈ 274.3, cast to 274 pixels.
        landscapeColumnWidth = (int) (ViewUtil.getScreenHeight(this.activity) / (4 + 3));

        ViewUtil.dpToPx(this.activity, 36);
        quoteTextSize = (int) ViewUtil.dpToPx(this.activity, 14);
        titleTextSize = (int) ViewUtil.dpToPx(this.activity, 14);
        dataTextSize = (int) ViewUtil.dpToPx(this.activity, 14);
        monthTextSize = (int) ViewUtil.dpToPx(this.activity, 14);
        subTitleSize = (int) ViewUtil.dpToPx(this.activity, 14);
        // Fixed pixel sizes for texts and buttons, converted from dp once here.
        rotateButtonHeight = (int) ViewUtil.dpToPx(this.activity, 24);
        rotateButtonWidth = (int) ViewUtil.dpToPx(this.activity, 36);
        buttonHeight = (int) ViewUtil.dpToPx(this.activity, 24);
        buttonTextSize = (int) ViewUtil.dpToPx(this.activity, 12);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        pendingListener = true;
        super.onCreateView(inflater, container, savedInstanceState);
        actionBarView = inflater.inflate(LayoutIds.actionbar_normal, container, false);
        // Build number 3 replaces the action bar layout with its own variant.
        if (GlobalConfig.buildNumber == 3) {
            actionBarView = inflater.inflate(LayoutIds.actionbar_normal_v3, container, false);
        }
        contentView = inflater.inflate(LayoutIds.fragment_option_t_frame_v2, container, false);
        FunctionUtil.adjustLayout(this.activity, contentView);

        portraitSubTitleLayout = (RelativeLayout) contentView.findViewById(IdRes.option_t_frame_vertical_sub_title_main_layout);
        landscapeSubTitleLayout = (RelativeLayout) contentView.findViewById(IdRes.option_t_frame_horizental_sub_title_main_layout);

        // scrollColumns is set before the layout setup and setupScrollers, because the left header
        // is scrolled by scrollColumns column widths.
        if (isPortrait) {
            scrollColumns = columnCount - 2;
            setupPortraitLayout();
        } else {
            scrollColumns = columnCount - 3;
            setupLandscapeLayout();
        }

        // Captions for the quote row and the call and put labels are sized to one column of the
        // current orientation.
        ViewUtil.setAutoText((TextView) contentView.findViewById(IdRes.option_t_frame_title_time), "時:", isPortrait ? portraitColumnWidth : landscapeColumnWidth, ViewUtil.dpToPx(activity, 16), Color.WHITE);
        ViewUtil.setAutoText((TextView) contentView.findViewById(IdRes.option_t_frame_title_price), "價:", isPortrait ? portraitColumnWidth : landscapeColumnWidth, ViewUtil.dpToPx(activity, 16), Color.WHITE);
        ViewUtil.setAutoText((TextView) contentView.findViewById(IdRes.option_t_frame_call), textProperties.getProperty("OPTION_CALL"), isPortrait ? portraitColumnWidth : landscapeColumnWidth, ViewUtil.dpToPx(activity, 16), Color.WHITE);
        ViewUtil.setAutoText((TextView) contentView.findViewById(IdRes.option_t_frame_put), textProperties.getProperty("OPTION_PUT"), isPortrait ? portraitColumnWidth : landscapeColumnWidth, ViewUtil.dpToPx(activity, 16), Color.WHITE);

        timeText = (TextView) contentView.findViewById(IdRes.option_t_frame_title_time_val);
        // Each underline starts gone and is shown briefly by flashUnderline when updateQuoteRow
        // changes its value; the width set here is replaced by the text's width at that moment.
        contentView.findViewById(IdRes.option_t_frame_title_time_val_under_line).setVisibility(View.GONE);
        contentView.findViewById(IdRes.option_t_frame_title_time_val_under_line).setBackgroundColor(0xFFFF23FF);
        contentView.findViewById(IdRes.option_t_frame_title_time_val_under_line).getLayoutParams().width = (int) ViewUtil.getScreenWidth(this.activity) / 4;
        contentView.findViewById(IdRes.option_t_frame_title_time_val_under_line).getLayoutParams().height = dividerHeight;

        priceText = (TextView) contentView.findViewById(IdRes.option_t_frame_title_price_val);
        contentView.findViewById(IdRes.option_t_frame_title_price_val_under_line).setVisibility(View.GONE);
        contentView.findViewById(IdRes.option_t_frame_title_price_val_under_line).setBackgroundColor(0xFFFF23FF);
        contentView.findViewById(IdRes.option_t_frame_title_price_val_under_line).getLayoutParams().width = (int) ViewUtil.getScreenWidth(this.activity) / 4;
        contentView.findViewById(IdRes.option_t_frame_title_price_val_under_line).getLayoutParams().height = dividerHeight;

        upDownText = (TextView) contentView.findViewById(IdRes.option_t_frame_up_dn_price_val);
        contentView.findViewById(IdRes.option_t_frame_up_dn_price_val_under_line).setVisibility(View.GONE);
        contentView.findViewById(IdRes.option_t_frame_up_dn_price_val_under_line).setBackgroundColor(0xFFFF23FF);
        contentView.findViewById(IdRes.option_t_frame_up_dn_price_val_under_line).getLayoutParams().width = (int) ViewUtil.getScreenWidth(this.activity) / 4;
        contentView.findViewById(IdRes.option_t_frame_up_dn_price_val_under_line).getLayoutParams().height = dividerHeight;

        // Header scrolling is set up before the titles are added into the same strips.
        setupScrollers();
        setupColumnTitles();

        optionListView = (FinanceListExpanableListView) contentView.findViewById(IdRes.option_t_frame_expanablelistview);
        // The list reports touches to this listener; only touch-down, scroll and fling move the
        // header and rows, and the other callbacks do nothing.
        optionListView.setScrollListener(activity, new FinanceListExpanableListView.ScrollListener() {

            @Override
            public void onTouchCancel() {

            }

            @Override
            public void onGroupClick(int groupPos, String additionalString) {

            }

            @Override
            public void onGroupLongClick(int groupPos, String additionalString) {

            }

            @Override
            public void onTouchDown(float x, float y) {
                // Remembered so that later scroll and fling events know which side the gesture
                // started on.
                scrollX = x;
            }

            @Override
            public void onScroll(int distance) {
                // 觸控點在左側欄位時反向捲動，位於中間區域則不處理
                if (scrollX <= (isPortrait ? (portraitColumnWidth * 2) : (landscapeColumnWidth * 3))) {
                    // Portrait example with 216-pixel columns on a 1080-pixel screen: a touch at x
                    // ≤ 432 negates the distance, a touch between 433 and 647 returns without
                    // scrolling, and a touch at 648 or more keeps the distance as is.
                    distance = -distance;
                } else if (scrollX < ViewUtil.getScreenWidth(activity) - (isPortrait ? (portraitColumnWidth * 2) : (landscapeColumnWidth * 3))) {
                    return;
                }
                // Three cases keep the offset within 0 .. scrollColumns × width. Moving left from
                // the start snaps every row and both headers back to the start, moving right past
                // the end pins them all at the end, and anything else moves each one by distance.
                if (rightColumnLayout.getScrollX() <= 0 && distance < 0) {
                    // Only visible list children are moved, and children without the data layouts
                    // are skipped; rows that scroll into view later take horizontalScrollOffset in
                    // getGroupView.
                    for (int i = 0; i < optionListView.getChildCount(); i++) {
                        if (optionListView.getChildAt(i).findViewById(IdRes.list_item_option_t_right_column_data) != null) {
                            optionListView.getChildAt(i).findViewById(IdRes.list_item_option_t_right_column_data).scrollTo(0, 0);
                            optionListView.getChildAt(i).findViewById(IdRes.list_item_option_t_left_column_data).scrollTo(0, 0);
                        }
                    }
                    // The left header's start position is its far end, scrollColumns column widths
                    // in.
                    leftColumnLayout.scrollTo((scrollColumns * (isPortrait ? portraitColumnWidth : landscapeColumnWidth)), 0);
                    rightColumnLayout.scrollTo(0, 0);
                    horizontalScrollOffset = 0;
                } else if (rightColumnLayout.getScrollX() > (scrollColumns * (isPortrait ? portraitColumnWidth : landscapeColumnWidth))
                        && distance > 0) {
                    for (int i = 0; i < optionListView.getChildCount(); i++) {
                        if (optionListView.getChildAt(i).findViewById(IdRes.list_item_option_t_right_column_data) != null) {
                            optionListView.getChildAt(i).findViewById(IdRes.list_item_option_t_right_column_data)
                                    .scrollTo((scrollColumns * (isPortrait ? portraitColumnWidth : landscapeColumnWidth)), 0);
                            optionListView.getChildAt(i).findViewById(IdRes.list_item_option_t_left_column_data)
                                    .scrollTo(-(scrollColumns * (isPortrait ? portraitColumnWidth : landscapeColumnWidth)), 0);
                        }
                    }
                    leftColumnLayout.scrollTo(0, 0);
                    rightColumnLayout.scrollTo((scrollColumns * (isPortrait ? portraitColumnWidth : landscapeColumnWidth)), 0);
                    // Portrait example: 10 × 216 = 2160 pixels.
                    horizontalScrollOffset = scrollColumns * (isPortrait ? portraitColumnWidth : landscapeColumnWidth);
                } else {
                    for (int i = 0; i < optionListView.getChildCount(); i++) {
                        if (optionListView.getChildAt(i).findViewById(IdRes.list_item_option_t_right_column_data) != null) {
                            // Right data moves with the gesture and left data moves against it, so
                            // both sides reveal their outer columns together.
                            optionListView.getChildAt(i).findViewById(IdRes.list_item_option_t_right_column_data).scrollBy(distance, 0);
                            optionListView.getChildAt(i).findViewById(IdRes.list_item_option_t_left_column_data).scrollBy(-distance, 0);
                        }
                    }
                    leftColumnLayout.scrollBy(-distance, 0);
                    rightColumnLayout.scrollBy(distance, 0);
                    horizontalScrollOffset += distance;
                }
            }

            @Override
            public void onTouchUp(float x, float y) {
                downX = x;
            }

            @Override
            public void onFling(int scrollX, int scrollY, int velocityX, int velocityY, int minX, int maxX, int minY, int maxY, int overX, int overY) {
                // Flings start only from the side blocks. A left-side fling reverses the velocity
                // for the right scroller and a right-side fling reverses it for the left scroller,
                // mirroring onScroll, and both are bounded by minX and scrollColumns × width.
                if (OptionTFrameFragment.this.scrollX <= (isPortrait ? (portraitColumnWidth * 2) : (landscapeColumnWidth * 3))) {
                    rightScroller.fling(rightColumnLayout.getScrollX(), scrollY, -velocityX, velocityY, minX,
                            (scrollColumns * (isPortrait ? portraitColumnWidth : landscapeColumnWidth)), minY, maxY, overX, overY);
                    rightColumnLayout.invalidate();
                    leftScroller.fling(leftColumnLayout.getScrollX(), scrollY, velocityX, velocityY, minX,
                            (scrollColumns * (isPortrait ? portraitColumnWidth : landscapeColumnWidth)), minY, maxY, overX, overY);
                    leftColumnLayout.invalidate();
                    // Read right after the fling starts, so it records the right header's starting
                    // position.
                    horizontalScrollOffset = rightScroller.getCurrX();
                } else if (OptionTFrameFragment.this.scrollX >= ViewUtil.getScreenWidth(activity) - (isPortrait ? (portraitColumnWidth * 2) : (landscapeColumnWidth * 3))) {
                    rightScroller.fling(rightColumnLayout.getScrollX(), scrollY, velocityX, velocityY, minX,
                            (scrollColumns * (isPortrait ? portraitColumnWidth : landscapeColumnWidth)), minY, maxY, overX, overY);
                    rightColumnLayout.invalidate();
                    leftScroller.fling(leftColumnLayout.getScrollX(), scrollY, -velocityX, velocityY, minX,
                            (scrollColumns * (isPortrait ? portraitColumnWidth : landscapeColumnWidth)), minY, maxY, overX, overY);
                    leftColumnLayout.invalidate();
                    horizontalScrollOffset = rightScroller.getCurrX();
                } else {
                    return;
                }
                // Each visible row's data layouts are invalidated so that they redraw once the
                // fling has started.
                for (int i = 0; i < optionListView.getChildCount(); i++) {
                    if (optionListView.getChildAt(i).findViewById(IdRes.list_item_option_t_right_column_data) != null) {
                        optionListView.getChildAt(i).findViewById(IdRes.list_item_option_t_right_column_data).invalidate();
                        optionListView.getChildAt(i).findViewById(IdRes.list_item_option_t_left_column_data).invalidate();
                    }
                }
            }

            @Override
            public void onScrollEnd() {
            }

            @Override
            public void onScrollStart() {

            }
        });
        // No group indicator and a transparent cache hint; groups never have children, so the
        // expandable list works as a flat list.
        optionListView.setGroupIndicator(null);
        optionListView.setCacheColorHint(0);
        optionListView.setOnGroupExpandListener(null);

        // Builds the adapter at once from whatever optionData holds, either restored state or an
        // empty object, before any reply arrives.
        mainHandler.sendEmptyMessage(3);

        return contentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Leaving the view stops the push subscription, drops the listener and clears every
        // pending message, including delayed animation steps that hold row views.
        PublishTelegram.getInstance().unsubscribe("e");
        PushManager.getInstance().unregister(pushListener);
        mainHandler.removeCallbacksAndMessages(null);
        callUpdateHandler.removeCallbacksAndMessages(null);
        putUpdateHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // All paging, rotate and month controls start disabled; updateNavButtons turns them back
        // on when message 2 or 4 runs after data arrives.
        if (isPortrait) {
            pageUpButton.setEnabled(false);
            pageUpButton.setClickable(false);
            pageDownButton.setEnabled(false);
            pageDownButton.setClickable(false);
            portraitRotateButton.setEnabled(false);
            portraitRotateButton.setClickable(false);
            monthText.setEnabled(false);
            monthText.setClickable(false);
        } else {
            landscapeUpButton.setEnabled(false);
            landscapeUpButton.setClickable(false);
            landscapeDownButton.setEnabled(false);
            landscapeDownButton.setClickable(false);
            landscapeRotateButton.setEnabled(false);
            landscapeRotateButton.setClickable(false);
            landscapeChangeMonthButton.setEnabled(false);
            landscapeChangeMonthButton.setClickable(false);
        }
        // Data is requested only when the E connection is already up; otherwise onQuoteUpdate
        // sends the request when E reports status 0.
        if (PushManager.getInstance().isConnected("E")) {
            requestOptionData();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // priceLevels and monthNames are null before any reply, and a null array is stored and
        // read back as null.
        super.onSaveInstanceState(outState);
        outState.putBundle("mCodePosition", codePosition);
        outState.putBundle("mPositionCode", positionCode);
        outState.putString("inMonth", selectedMonth);
        outState.putInt("optionProductsIndex", selectedMonthIndex);
        outState.putBoolean("isPortrait", isPortrait);
        outState.putParcelable("optionData", optionData);
        outState.putParcelable("stkItem", selectedItem);
        outState.putBundle("recordUpdateKey", recordUpdateKey);
        outState.putBundle("updateTime", updateTime);
        outState.putBundle("updateFlag", updateFlag);
        outState.putStringArray("priceLevels", priceLevels);
        outState.putStringArray("monthNames", monthNames);
        outState.putString("stockName", stockName);
    }

    /**
     * Wires the portrait controls: back, month dialog, page up and down, and rotate. It runs from
     * onCreateView and again after each rotation back to portrait, so each call replaces the
     * listeners on the same views.
     */
    private void setupPortraitLayout() {
        getActionBar().show();
        portraitSubTitleLayout.setVisibility(View.VISIBLE);
        landscapeSubTitleLayout.setVisibility(View.GONE);

        Button theBactBtn = (Button) actionBarView.findViewWithTag("BtnLeft");
        theBactBtn.setText(textProperties.getProperty("BACK", ""));
        if (GlobalConfig.buildNumber == 0) {
            theBactBtn.setBackgroundResource(DrawableRes.phn_btn_selector_transparent);
        }
        // Back stops the subscription and clears all handlers before leaving, the same steps
        // onKeyDown takes in portrait.
        theBactBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                PublishTelegram.getInstance().unsubscribe("e");
                mainHandler.removeCallbacksAndMessages(null);
                callUpdateHandler.removeCallbacksAndMessages(null);
                putUpdateHandler.removeCallbacksAndMessages(null);
                activity.onBackPressed();
            }
        });

        Button theNextBtn = (Button) actionBarView.findViewWithTag("BtnRight");
        theNextBtn.setVisibility(View.GONE);
        monthText = (TextView) actionBarView.findViewWithTag("Text");
        ViewUtil.setAutoText(monthText, "--", (int) ((ViewUtil.getScreenWidth(activity) / 2.0f)), monthTextSize, Color.WHITE);
        monthText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog lists monthNames; a choice such as 12月 keeps the text before 月, here
                // 12, as selectedMonth and reloads the current product.
                monthDialog = DialogHelper.Companion.createListDialog(activity, monthNames, textProperties.getProperty("CHANGE_MONTH_DIALOG_TITLE", "切換月份"), true, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        selectedMonth = monthNames[position].split("月")[0];
                        requestOptionData();
                        monthDialog.dismiss();
                    }
                });
                monthDialog.show();
            }
        });
        actionBarView.findViewWithTag("ZoomBtnRight").setVisibility(View.VISIBLE);
        // The view tagged BtnZoomDown serves as page up, and BtnZoomUp as page down.
        pageUpButton = (DratetoButton) actionBarView.findViewWithTag("BtnZoomDown");
        pageUpButton.getLayoutParams().width = (int) ((ViewUtil.getScreenWidth(activity) / 10.0f));
        pageUpButton.setText(StringIds.BtnPageUp);
        pageUpButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both page buttons stay disabled until the reply's updateNavButtons call, so a
                // second tap does not send another request before the reply arrives.
                disableNavButtons(true);
                // The index never drops below 0.
                if (selectedMonthIndex <= 0) {
                    selectedMonthIndex = 0;
                } else {
                    selectedMonthIndex--;
                }
                // Clearing selectedMonth sends an empty month; the reply's getUnderlying() value
                // then becomes selectedMonth.
                selectedMonth = "";
                requestOptionData();
            }
        });
        pageDownButton = (DratetoButton) actionBarView.findViewWithTag("BtnZoomUp");
        pageDownButton.getLayoutParams().width = (int) ((ViewUtil.getScreenWidth(activity) / 10.0f));
        pageDownButton.setText(StringIds.BtnPageDown);
        pageDownButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                disableNavButtons(true);
                // The index never goes past the last product, functionIds.length − 1.
                if (selectedMonthIndex >= functionIds.length - 1) {
                    selectedMonthIndex = functionIds.length - 1;
                } else {
                    selectedMonthIndex++;
                }
                selectedMonth = "";
                requestOptionData();
            }
        });

        getActionBar().setDisplayShowCustomEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setBackgroundDrawable(null);

        portraitSubTitle = (TextView) contentView.findViewById(IdRes.option_t_frame_vertical_sub_title);
        ViewUtil.setAutoText(portraitSubTitle, "--", (int) (ViewUtil.getScreenWidth(activity) - subTitleSize), monthTextSize, Color.YELLOW);
        portraitRotateButton = (ImageButton) contentView.findViewById(IdRes.option_t_frame_vertical_rotate_btn);
        portraitRotateButton.setImageResource(DrawableRes.ic_screen_rotate);
        portraitRotateButton.setBackgroundResource(ColorUtil.getResourceId(ThemeColors.BUTTON_BACKGROUND));
        portraitRotateButton.getLayoutParams().height = rotateButtonHeight;
        portraitRotateButton.getLayoutParams().width = (int) (ViewUtil.getScreenWidth(activity) / 10);
        portraitRotateButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rotating to landscape flips the flag, requests landscape, switches to three
                // visible columns, and rebuilds the header scroll and titles. It then hides the
                // list and lets message 4 rebuild it once the labels and scroll positions are
                // reset.
                isPortrait = !isPortrait;
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                scrollColumns = columnCount - 3;
                setupScrollers();
                setupColumnTitles();
                setupLandscapeLayout();
                contentView.findViewById(IdRes.option_t_frame_expanablelistview).setVisibility(View.GONE);
                mainHandler.sendEmptyMessage(4);
            }
        });
        // Applies the button states for the current index; onResume later disables them again
        // until data arrives.
        updateNavButtons(selectedMonthIndex);
    }

    /**
     * Landscape counterpart of setupPortraitLayout: the action bar is hidden and the sub-title
     * strip holds the month button, the rotate button and the page buttons.
     */
    private void setupLandscapeLayout() {
        getActionBar().hide();
        portraitSubTitleLayout.setVisibility(View.GONE);
        landscapeSubTitleLayout.setVisibility(View.VISIBLE);

        landscapeChangeMonthButton = (DratetoButton) landscapeSubTitleLayout.findViewById(IdRes.option_t_frame_change_month_btn);
        landscapeChangeMonthButton.getLayoutParams().height = buttonHeight;
        // The month button starts with selectedMonth alone; messages 2 and 4 later give it the
        // full product and month label.
        ViewUtil.setAutoText(landscapeChangeMonthButton, selectedMonth, (int) ViewUtil.getScreenWidth(activity) / 6, buttonTextSize, Color.WHITE);
        landscapeChangeMonthButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                monthDialog = DialogHelper.Companion.createListDialog(activity, monthNames, textProperties.getProperty("CHANGE_MONTH_DIALOG_TITLE", "切換月份"), true, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        selectedMonth = monthNames[position].split("月")[0];
                        requestOptionData();
                        monthDialog.dismiss();
                    }
                });
                monthDialog.show();
            }
        });
        landscapeSubTitle = (TextView) landscapeSubTitleLayout.findViewById(IdRes.option_t_frame_horizental_sub_title);
        ViewUtil.setAutoText(landscapeSubTitle, "--", (int) (ViewUtil.getScreenWidth(activity) - subTitleSize), monthTextSize, Color.YELLOW);
        landscapeRotateButton = (ImageButton) landscapeSubTitleLayout.findViewById(IdRes.option_t_frame_horizental_rotate_btn);
        landscapeRotateButton.setImageResource(DrawableRes.ic_screen_rotate);
        landscapeRotateButton.setBackgroundResource(ColorUtil.getResourceId(ThemeColors.BUTTON_BACKGROUND));
        landscapeRotateButton.getLayoutParams().height = buttonHeight;
        landscapeRotateButton.getLayoutParams().width = rotateButtonWidth;
        landscapeRotateButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirrors the portrait rotate button in the other direction, back to two visible
                // columns.
                isPortrait = !isPortrait;
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                scrollColumns = columnCount - 2;
                setupScrollers();
                setupColumnTitles();
                setupPortraitLayout();
                contentView.findViewById(IdRes.option_t_frame_expanablelistview).setVisibility(View.GONE);
                mainHandler.sendEmptyMessage(4);
            }
        });
        landscapeUpButton = (Button) landscapeSubTitleLayout.findViewById(IdRes.option_t_frame_horizental_up_btn);
        landscapeUpButton.getLayoutParams().width = rotateButtonWidth;
        landscapeUpButton.getLayoutParams().height = buttonHeight;
        ViewUtil.setAutoText(landscapeUpButton, getResources().getString(StringIds.BtnPageUp), rotateButtonWidth - buttonTextSize, buttonTextSize,
                Color.WHITE);
        landscapeUpButton.setVisibility(View.VISIBLE);
        landscapeUpButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same paging rules as the portrait page buttons.
                disableNavButtons(true);
                if (selectedMonthIndex <= 0) {
                    selectedMonthIndex = 0;
                } else {
                    selectedMonthIndex--;
                }
                selectedMonth = "";
                requestOptionData();
            }
        });
        landscapeDownButton = (DratetoButton) landscapeSubTitleLayout.findViewById(IdRes.option_t_frame_horizental_dn_btn);
        landscapeDownButton.getLayoutParams().width = rotateButtonWidth;
        landscapeDownButton.getLayoutParams().height = buttonHeight;
        ViewUtil.setAutoText(landscapeDownButton, getResources().getString(StringIds.BtnPageDown), rotateButtonWidth - buttonTextSize,
                buttonTextSize, Color.WHITE);
        landscapeDownButton.setVisibility(View.VISIBLE);
        landscapeDownButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                disableNavButtons(true);
                if (selectedMonthIndex >= functionIds.length - 1) {
                    selectedMonthIndex = functionIds.length - 1;
                } else {
                    selectedMonthIndex++;
                }
                selectedMonth = "";
                requestOptionData();
            }
        });

        updateNavButtons(selectedMonthIndex);
    }

    /**
     * Rebuilds the three header title cells: twelve captions on the left in column order, the
     * middle price caption, and twelve captions on the right in reverse order, each one column
     * wide for the current orientation. Existing children are cleared first because this runs
     * again after every rotation.
     */
    private void setupColumnTitles() {
        if (((FinanceDataLayout) contentView.findViewById(IdRes.option_t_frame_column_left_title)).getChildCount() > 0) {
            ((FinanceDataLayout) contentView.findViewById(IdRes.option_t_frame_column_left_title)).removeAllViews();
        }
        FinanceDataLayout titleLayout = (FinanceDataLayout) contentView.findViewById(IdRes.option_t_frame_column_left_title);
        titleLayout.setIsTitle(true);
        titleLayout.reset();
        TextView textView;
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(isPortrait ? portraitColumnWidth : landscapeColumnWidth,
                (int) ViewUtil.dpToPx(this.activity, getResources().getInteger(DimenRes.list_title_height)));
        for (int i = 0; i < columnCount; i++) {
            textView = new TextView(this.activity);
            textView.setBackgroundResource(DrawableRes.bg_option_t_frame_v2_title);
            textView.setTextColor(0xFFFFFFFF);
            textView.setGravity(Gravity.CENTER);
            ViewUtil.setAutoText(textView, columnTitles[i], isPortrait ? portraitColumnWidth : landscapeColumnWidth, titleTextSize, Color.WHITE);
            // The tags left_i and right_i keep the original column index, so the same title
            // carries the same number on both sides.
            textView.setTag("left_" + i);
            // Setting a click listener makes each caption clickable, even though the handler does
            // nothing.
            textView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            ((FinanceDataLayout) contentView.findViewById(IdRes.option_t_frame_column_left_title)).addView(textView, lp);
        }

        ((TextView) contentView.findViewById(IdRes.option_t_frame_column_middle_title)).setBackgroundResource(DrawableRes.bg_option_t_frame_v2_title);
        ((TextView) contentView.findViewById(IdRes.option_t_frame_column_middle_title)).getLayoutParams().width = isPortrait ? portraitColumnWidth
                : landscapeColumnWidth;
        ((TextView) contentView.findViewById(IdRes.option_t_frame_column_middle_title)).getLayoutParams().height = (int) ViewUtil.dpToPx(this.activity,
                getResources().getInteger(DimenRes.list_title_height));
        ((TextView) contentView.findViewById(IdRes.option_t_frame_column_middle_title)).setTag("COMPLIANCE_TITLE");
        ((TextView) contentView.findViewById(IdRes.option_t_frame_column_middle_title)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {

            }
        });
        ViewUtil.setAutoText((TextView) contentView.findViewById(IdRes.option_t_frame_column_middle_title), textProperties.getProperty("COMPLIANCE_TITLE", "履約價"),
                isPortrait ? portraitColumnWidth : landscapeColumnWidth, titleTextSize, Color.WHITE);

        if (((FinanceDataLayout) contentView.findViewById(IdRes.option_t_frame_column_right_title)).getChildCount() > 0) {
            ((FinanceDataLayout) contentView.findViewById(IdRes.option_t_frame_column_right_title)).removeAllViews();
        }
        FinanceDataLayout rightTitleLayout = (FinanceDataLayout) contentView.findViewById(IdRes.option_t_frame_column_right_title);
        rightTitleLayout.setIsTitle(true);
        rightTitleLayout.reset();
        for (int i = columnCount - 1; i >= 0; i--) {
            textView = new TextView(this.activity);
            textView.setBackgroundResource(DrawableRes.bg_option_t_frame_v2_title);
            textView.setTextColor(0xFFFFFFFF);
            textView.setGravity(Gravity.CENTER);
            ViewUtil.setAutoText(textView, columnTitles[i], isPortrait ? portraitColumnWidth : landscapeColumnWidth, titleTextSize, Color.WHITE);
            textView.setTag("right_" + i);
            textView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            ((FinanceDataLayout) contentView.findViewById(IdRes.option_t_frame_column_right_title)).addView(textView, lp);
        }
    }

    /**
     * Adapter over the price levels: each group is one row with a left quote, a middle price level
     * and a right quote, and no group has children.
     */
    private class OptionChainAdapter extends BaseExpandableListAdapter {

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return 0;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return 0;
        }

        @Override
        public Object getGroup(int groupPosition) {
            // The position is looked up as its decimal string in positionCode, and the resulting
            // code in getItemsByCode().
            return optionData.getItemsByCode().get(positionCode.get(Integer.toString(groupPosition)));
        }

        @Override
        public int getGroupCount() {
            // The row count comes from optionData.getMultiplier(), or 0 while optionData is null.
            return optionData != null ? optionData.getMultiplier() : 0;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return 0;
        }

        @Override
        public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            OptionRowHolder holder;

            // New rows get their layouts, widths and scrollers once; recycled rows reuse the
            // holder and are only rebound below.
            if (convertView == null) {
                convertView = activity.getLayoutInflater().inflate(LayoutIds.item_option_t_frame, parent, false);
                holder = new OptionRowHolder();

                FinanceRowLayout leftRowLayout = (FinanceRowLayout) convertView.findViewById(IdRes.list_item_option_t_frame_column_row);
                leftRowLayout.setScroller(titleScroller);
                leftRowLayout.setIsOption(true);
                leftRowLayout.setIsTitle(false);
                leftRowLayout.reset();

                // The row spans 25 columns (twelve per side plus the middle) and starts scrolled
                // by scrollColumns widths, like the left header. Portrait example: 25 × 216 = 5400
                // pixels.
                leftRowLayout.getLayoutParams().width = ((isPortrait ? portraitColumnWidth : landscapeColumnWidth) * columnCount * 2)
                        + (isPortrait ? portraitColumnWidth : landscapeColumnWidth);
                leftRowLayout.scrollTo(scrollColumns * (isPortrait ? portraitColumnWidth : landscapeColumnWidth), 0);

                FinanceDataLayout leftDataLayout = (FinanceDataLayout) convertView.findViewById(IdRes.list_item_option_t_left_column_data);
                leftDataLayout.setScroller(leftScroller);
                // setTotalRowWidth receives the scroll range, scrollColumns column widths.
                leftDataLayout.setTotalRowWidth((isPortrait ? portraitColumnWidth : landscapeColumnWidth) * scrollColumns);
                leftDataLayout.setIsOption(true);
                leftDataLayout.setLeftSide(true);
                leftDataLayout.reset();
                leftDataLayout.getLayoutParams().width = (isPortrait ? portraitColumnWidth : landscapeColumnWidth) * columnCount;
                holder.leftRow = (OptionTFrameRowView) leftDataLayout.findViewById(IdRes.llist_item_option_t_left_data_textview);
                holder.leftRow.setColumnWidth(isPortrait ? portraitColumnWidth : landscapeColumnWidth);
                // Left rows draw with columnKeys and the codes from getMonthList(); right rows use
                // reversedColumnKeys and the codes from getPriceList().
                holder.leftRow.setColumnKey(columnKeys);
                holder.leftRow.setFontSize(dataTextSize);
                holder.leftRow.setPadding(0);
                holder.leftRow.setTotalAnimationTime(1500);
                holder.leftRow.setCallCodes(optionData.getMonthList());

                holder.titleText = (TextView) convertView.findViewById(IdRes.list_item_option_t_middle_column_data);
                holder.titleText.getLayoutParams().width = isPortrait ? portraitColumnWidth : landscapeColumnWidth;
                holder.titleText.setBackgroundResource(DrawableRes.bg_option_t_frame_v2_title);

                FinanceDataLayout rightDataLayout = (FinanceDataLayout) convertView.findViewById(IdRes.list_item_option_t_right_column_data);
                rightDataLayout.setScroller(rightScroller);
                rightDataLayout.setTotalRowWidth((isPortrait ? portraitColumnWidth : landscapeColumnWidth) * scrollColumns);
                rightDataLayout.setIsOption(true);
                rightDataLayout.setLeftSide(false);
                rightDataLayout.reset();
                rightDataLayout.getLayoutParams().width = (isPortrait ? portraitColumnWidth : landscapeColumnWidth) * columnCount;
                holder.rightRow = (OptionTFrameRowView) rightDataLayout.findViewById(IdRes.llist_item_option_t_right_data_textview);
                holder.rightRow.setColumnWidth(isPortrait ? portraitColumnWidth : landscapeColumnWidth);
                holder.rightRow.setColumnKey(reversedColumnKeys);
                holder.rightRow.setFontSize(dataTextSize);
                holder.rightRow.setPadding(0);
                holder.rightRow.setTotalAnimationTime(1500);
                holder.rightRow.setCallCodes(optionData.getPriceList());

                convertView.setTag(holder);

            } else {
                holder = (OptionRowHolder) convertView.getTag();
            }

            // Tagging each quote row with its code lets message 5 find the row on screen with
            // findViewWithTag(code); the tag changes when a row is recycled.
            holder.leftRow.setTag(optionData.getMonthList()[groupPosition]);
            holder.titleText.setTag(groupPosition);
            holder.rightRow.setTag(optionData.getPriceList()[groupPosition]);

            // In landscape a tap first flips to portrait (flag, scrollColumns, requested
            // orientation) without rebuilding the headers. It then sends a StockDetail event that
            // lists every code of that side together with this row's position.
            holder.leftRow.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isPortrait) {
                        getActionBar().show();
                        isPortrait = !isPortrait;
                        scrollColumns = columnCount - 2;
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }
                    Bundle bundle = new Bundle();
                    bundle.putString("FunctionType", "EventManager");
                    bundle.putString("FunctionEvent", "StockDetail");
                    Bundle subConfig = new Bundle();
                    List<STKItem> list = new ArrayList<STKItem>();
                    // ItemSet holds bare STKItems carrying only codes, one per entry of
                    // getMonthList(); ItemPosition selects this row among them.
                    for (int iter = 0; iter < optionData.getMonthList().length; iter++) {
                        STKItem item = new STKItem();
                        item.code = optionData.getMonthList()[iter];
                        list.add(item);
                    }
                    subConfig.putParcelableArrayList("ItemSet", (ArrayList<STKItem>) list);
                    subConfig.putInt("ItemPosition", groupPosition);
                    bundle.putBundle("Config", subConfig);
                    host.doFunctionEvent(bundle);
                }
            });

            holder.rightRow.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isPortrait) {
                        getActionBar().show();
                        isPortrait = !isPortrait;
                        scrollColumns = columnCount - 2;
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }
                    Bundle bundle = new Bundle();
                    bundle.putString("FunctionType", "EventManager");
                    bundle.putString("FunctionEvent", "StockDetail");
                    Bundle subConfig = new Bundle();
                    List<STKItem> list = new ArrayList<STKItem>();
                    // Same as the left row, but built from the codes in getPriceList().
                    for (int iter = 0; iter < optionData.getPriceList().length; iter++) {
                        STKItem item = new STKItem();
                        item.code = optionData.getPriceList()[iter];
                        list.add(item);
                    }
                    subConfig.putParcelableArrayList("ItemSet", (ArrayList<STKItem>) list);
                    subConfig.putInt("ItemPosition", groupPosition);
                    bundle.putBundle("Config", subConfig);
                    host.doFunctionEvent(bundle);
                }
            });
            holder.titleText.setText("");
            // Items come in pairs by name index: row n shows name 2n on the left and 2n + 1 on the
            // right, so row 3 uses names 6 and 7.
            holder.leftRow.setStkItem(optionData.getItem(optionData.getNameAt(groupPosition * 2)));
            holder.leftRow.invalidate();
            // The row at nearestPriceIndex gets color 0xFFFFA421, and every other level is yellow.
            ViewUtil.setAutoText(holder.titleText, priceLevels[groupPosition], isPortrait ? portraitColumnWidth : landscapeColumnWidth, dataTextSize,
                    nearestPriceIndex != groupPosition ? Color.YELLOW : 0xFFFFA421);
            holder.rightRow.setStkItem(optionData.getItem(optionData.getNameAt(groupPosition * 2 + 1)));
            holder.rightRow.invalidate();
            // Recycled rows are scrolled to the shared offset, the right side positive and the
            // left side negative, so they match the rows already visible.
            if (horizontalScrollOffset != 0) {
                ((FinanceDataLayout) convertView.findViewById(IdRes.list_item_option_t_right_column_data)).scrollTo(horizontalScrollOffset,
                        0);
                ((FinanceDataLayout) convertView.findViewById(IdRes.list_item_option_t_left_column_data))
                        .scrollTo(-horizontalScrollOffset, 0);
            } else {
                ((FinanceDataLayout) convertView.findViewById(IdRes.list_item_option_t_right_column_data)).scrollTo(0, 0);
                ((FinanceDataLayout) convertView.findViewById(IdRes.list_item_option_t_left_column_data)).scrollTo(0, 0);
            }
            return convertView;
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
     * Views of one row, kept in the row's tag to skip repeated findViewById calls.
     */
    private class OptionRowHolder {
        TextView titleText;
        OptionTFrameRowView leftRow;
        OptionTFrameRowView rightRow;
    }

    /**
     * Every redraw runs through mainHandler; requestOptionData clears its queue before each
     * request, so messages built for older data are dropped.
     */
    private Handler mainHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // Case 0 relabels the portrait action bar and subtitle and updates the icon and
                // buttons without touching the list.
                case 0:
                    host.showProgressDialog();
                    // The label is functionNames[selectedMonthIndex], selectedMonth and the
                    // MONTH_NAME property, joined with no separator.
                    ViewUtil.setAutoText(monthText, String.format("%s%s%s", functionNames[selectedMonthIndex], selectedMonth, textProperties.getProperty("MONTH_NAME")),
                            (int) (ViewUtil.getScreenWidth(activity) / 2.0f), monthTextSize, Color.WHITE);
                    ViewUtil.setAutoText(portraitSubTitle, String.format("%s%s", stockName, "(" + optionData.getSelectedItem().code + ")"),
                            (int) (ViewUtil.getScreenWidth(activity) - ViewUtil.dpToPx(activity, 24)), monthTextSize, Color.YELLOW);
                    updateMonthIcon();
                    updateNavButtons(selectedMonthIndex);
                    host.dismissProgressDialog();
                    break;
                // Case 4 follows a rotation. It tells the host the new mode, relabels the controls
                // of the new layout, refreshes the quote row, resets horizontal scroll to the
                // start and builds a new adapter.
                case 4:
                    host.showProgressDialog();
                    if (isPortrait) {
                        host.setPortraitMode(true);
                    } else {
                        host.setPortraitMode(false);
                    }

                    if (!isPortrait) {
                        ViewUtil.setAutoText(landscapeChangeMonthButton, String.format("%s%s%s", functionNames[selectedMonthIndex], selectedMonth, textProperties.getProperty("MONTH_NAME")),
                                (int) ((ViewUtil.getScreenWidth(OptionTFrameFragment.this.activity) / 6)), buttonTextSize, Color.WHITE);
                    } else {
                        monthText.setText(String.format("%s%s%s", functionNames[selectedMonthIndex], selectedMonth, textProperties.getProperty("MONTH_NAME")));
                    }
                    // The subtitle is the stock name followed by the underlying code in
                    // parentheses, with its width leaving 24 dp free.
                    ViewUtil.setAutoText(isPortrait ? portraitSubTitle : landscapeSubTitle, String.format("%s%s", stockName, "(" + optionData.getSelectedItem().code + ")"),
                            (int) (ViewUtil.getScreenWidth(activity) - ViewUtil.dpToPx(activity, 24)), monthTextSize, Color.YELLOW);
                    updateMonthIcon();
                    updateNavButtons(selectedMonthIndex);
                    updateQuoteRow(optionData.getSelectedItem());
                    // Left header at its end, right header at 0 and offset 0 together form the
                    // start position for both sides.
                    leftColumnLayout.scrollTo((scrollColumns * (isPortrait ? portraitColumnWidth : landscapeColumnWidth)), 0);
                    rightColumnLayout.scrollTo(0, 0);
                    horizontalScrollOffset = 0;
                    optionAdapter = new OptionChainAdapter();
                    contentView.findViewById(IdRes.option_t_frame_expanablelistview).setVisibility(View.VISIBLE);
                    optionListView.setAdapter(optionAdapter);
                    optionAdapter.notifyDataSetChanged();

                    updateNearestPriceIndex();
                    // Posted so that the selection runs after the list has taken the new adapter.
                    optionListView.post(new Runnable() {
                        @Override
                        public void run() {
                            optionListView.setSelectionFromTop(scrollToPosition, 0);
                        }
                    });

                    host.dismissProgressDialog();
                    break;
                // Case 2 follows a successful reply. Label failures are ignored so that the
                // buttons, quote row and list still update, and it chains to case 3 for the list.
                case 2:
                    try {
                        ViewUtil.setAutoText(isPortrait ? monthText : landscapeChangeMonthButton, String.format("%s%s%s", functionNames[selectedMonthIndex], selectedMonth, textProperties.getProperty("MONTH_NAME")),
                                (int) ((ViewUtil.getScreenWidth(OptionTFrameFragment.this.activity) / 2)), monthTextSize, Color.WHITE);
                        ViewUtil.setAutoText(isPortrait ? portraitSubTitle : landscapeSubTitle, String.format("%s%s", stockName, "(" + optionData.getSelectedItem().code + ")"),
                                (int) (ViewUtil.getScreenWidth(activity) - ViewUtil.dpToPx(activity, 24)), monthTextSize, Color.YELLOW);
                        updateMonthIcon();
                    } catch (Exception e) {
                    }

                    updateNavButtons(selectedMonthIndex);
                    updateQuoteRow(optionData.getSelectedItem());
                    mainHandler.sendEmptyMessage(3);
                    break;

                // Case 6 follows a push for the underlying and only refreshes the quote row.
                case 6:
                    updateQuoteRow(optionData.getSelectedItem());
                    break;
                // Case 5 follows a push for a shown code. It finds the row by tag and schedules
                // one message every 250 ms while the delay is below 1500: six steps at 0, 250,
                // 500, 750, 1000 and 1250 ms, each carrying its delay in arg1.
                case 5:
                    String code = msg.obj != null ? msg.obj.toString() : "";
                    if (!code.equals("")) {
                        if (optionData.getCodeIndex(code) >= 0) {
                            OptionTFrameRowView row = (OptionTFrameRowView) optionListView.findViewWithTag(code);
                            if (row != null) {
                                callUpdateDelay = 0;
                                // A fresh, empty time bundle under the code restarts the step
                                // counts for this code.
                                Bundle updatekeyBundle = new Bundle();
                                updateTime.putBundle(code, updatekeyBundle);
                                while (callUpdating && recordUpdateKey.getBundle(code).size() > 0
                                        && callUpdateDelay < 1500) {
                                    row.setStkItem(optionData.getItem(code));
                                    row.setUpdateColumnKey(recordUpdateKey.getBundle(code));
                                    Message hMsg = Message.obtain();
                                    hMsg.what = 0;
                                    hMsg.obj = row;
                                    hMsg.arg1 = callUpdateDelay;
                                    callUpdateHandler.sendMessageDelayed(hMsg, callUpdateDelay);
                                    callUpdateDelay += 250;
                                }
                            }
                            // The flag is cleared whether or not the row is on screen; the next
                            // push sets it again if it changes a column.
                            callUpdating = false;
                        } else if (optionData.getExpiryIndex(code) >= 0) {
                            OptionTFrameRowView row = (OptionTFrameRowView) optionListView.findViewWithTag(code);
                            if (row != null) {
                                putUpdateDelay = 0;
                                Bundle updatekeyBundle = new Bundle();
                                updateTime.putBundle(code, updatekeyBundle);
                                while (putUpdating && recordUpdateKey.getBundle(code).size() > 0
                                        && putUpdateDelay < 1500) {
                                    row.setStkItem(optionData.getItem(code));
                                    row.setUpdateColumnKey(recordUpdateKey.getBundle(code));
                                    Message hMsg = Message.obtain();
                                    hMsg.what = 0;
                                    hMsg.obj = row;
                                    hMsg.arg1 = putUpdateDelay;
                                    putUpdateHandler.sendMessageDelayed(hMsg, putUpdateDelay);
                                    putUpdateDelay += 250;
                                }
                            }
                            putUpdating = false;
                        }
                    }
                    break;
                // Case 3 rebuilds the list: new adapter, headers and offset back to the start,
                // nearest row recomputed, scroll posted, progress dialog dismissed. It also ends
                // the success path of requestOptionData, which leaves the dialog open until this
                // point.
                case 3:
                    optionAdapter = new OptionChainAdapter();
                    contentView.findViewById(IdRes.option_t_frame_expanablelistview).setVisibility(View.VISIBLE);
                    optionListView.setAdapter(optionAdapter);
                    leftColumnLayout.scrollTo(
                            (scrollColumns * (isPortrait ? portraitColumnWidth : landscapeColumnWidth)), 0);
                    rightColumnLayout.scrollTo(0, 0);
                    horizontalScrollOffset = 0;
                    optionAdapter.notifyDataSetChanged();

                    updateNearestPriceIndex();

                    optionListView.post(new Runnable() {
                        @Override
                        public void run() {
                            optionListView.setSelectionFromTop(scrollToPosition, 0);
                        }
                    });

                    host.dismissProgressDialog();
                    break;
                default:
                    // Returning false passes unknown message codes on to the Handler's own
                    // handleMessage.
                    return false;
            }
            return true;
        }
    });

    /**
     * Receives one message per animation step for call rows. The step's delay is written into the
     * code's time bundle under the code itself and handed to the row, which redraws. If a row has
     * been recycled to a code with no time bundle, getBundle returns null and the resulting
     * exception is printed and skipped.
     */
    private Handler callUpdateHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    OptionTFrameRowView row = (OptionTFrameRowView) msg.obj;
                    callUpdateDelay = msg.arg1;
                    if (row != null) {
                        try {
                            updateTime.getBundle(row.getTag().toString()).putInt(row.getTag().toString(), callUpdateDelay);
                            row.setUpdateTime(updateTime.getBundle(row.getTag().toString()));
                            row.invalidate();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                default:
                    return false;
            }
            return true;
        }
    });

    /**
     * Handles the steps scheduled for put rows in the same way as callUpdateHandler.
     */
    private Handler putUpdateHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    OptionTFrameRowView row = (OptionTFrameRowView) msg.obj;
                    callUpdateDelay = msg.arg1;
                    if (row != null) {
                        try {
                            updateTime.getBundle(row.getTag().toString()).putInt(row.getTag().toString(), callUpdateDelay);
                            row.setUpdateTime(updateTime.getBundle(row.getTag().toString()));
                            row.invalidate();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                default:
                    return false;
            }
            return true;
        }
    });

    /**
     * Receives pushed telegrams and routes each one by its code.
     */
    private PushListener pushListener = new PushListener() {

        @Override
        public void onPushStatus(String topic, String date) {

        }

        @Override
        public void onPushData(String telegramType, String topic, byte[] data) {
            // Only the first parsed item is used.
            ArrayList<STKItem> stkItems = ParserTelegram.parse(ParserTelegram.ParserType.PUSH, PropertyLoader.readString(data)).items;
            STKItem pushItem = stkItems.get(0);
            // A code present in optionData is a table row, the underlying's code updates only the
            // quote row, and any other code clears quoteReceived.
            if (optionData.getItem(pushItem.code) != null) {
                if (pushItem != null) {
                    quoteReceived = true;

                    pushItem.market = marketCode;
                    Bundle updatekeyBundle = new Bundle();
                    // getCodeIndex decides the side, the same test that message 5 uses to choose
                    // between the call and put handlers.
                    boolean isCallCode = optionData.getCodeIndex(pushItem.code) >= 0 ? true : false;
                    try {
                        // Each column whose pushed value is non-null and differs from the stored
                        // value is marked in updatekeyBundle and sets the side's updating flag; a
                        // push that changes only DEAL and VOLUME yields a bundle with those two
                        // keys. The comparison must read the stored item before putItem replaces
                        // it below.
                        for (int iter = 0; iter < columnCount; iter++) {
                            if (StockItemUtil.getColumnValue(pushItem, columnKeys[iter]) != null) {
                                if (!StockItemUtil.getColumnValue(pushItem, columnKeys[iter])
                                        .equals(StockItemUtil.getColumnValue(optionData.getItem(pushItem.code), columnKeys[iter]))) {
                                    if (isCallCode) {
                                        callUpdating = true;
                                    } else {
                                        putUpdating = true;
                                    }
                                    updatekeyBundle.putString(columnKeys[iter], columnKeys[iter]);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // 1.紀錄每個 code 更新的欄位
                    recordUpdateKey.putBundle(pushItem.code, updatekeyBundle);
                    // 3.將新值記錄
                    optionData.putItem(pushItem.code, pushItem);
                    // 4.發送 HANDLER 更新表格
                    Message msg = Message.obtain();
                    msg.what = 5;
                    msg.obj = pushItem.code;
                    mainHandler.sendMessage(msg);
                } else {
                    quoteReceived = false;
                }

            } else if (optionData.getSelectedItem().code.equals(pushItem.code)) {
                if (pushItem != null) {
                    quoteReceived = true;
                    pushItem.market = marketCode;
                    // The underlying's item is replaced, the nearest row is recomputed and message
                    // 6 redraws the quote row; list rows pick up the new highlight the next time
                    // getGroupView binds them.
                    optionData.setSelectedItem(pushItem);
                    updateNearestPriceIndex();
                    mainHandler.sendEmptyMessage(6);
                } else {
                    quoteReceived = false;
                }
            } else {
                quoteReceived = false;
            }
        }
    };

    /**
     * Scans priceLevels in order for the first level at or above the deal price. An exact match
     * wins, the first level wins if the deal is below it, and otherwise the closer of the two
     * neighbours wins, with ties going to the higher one. With no selected item, an item error, or
     * a deal above every level, the index stays 0.
     */
    private void updateNearestPriceIndex() {
        float callMinPrice = 0;
        float ydiff = 0;
        int tempNearestPriceIndex = 0;
        STKItem mItem = optionData.getSelectedItem();

        // 找出最接近標的成交價的履約價位置
        if (mItem != null && optionData.getSelectedItem().error == null) {
            callMinPrice = Float.parseFloat(optionData.getSelectedItem().deal);
            FINDTAEMT: for (int i = 0; i < priceLevels.length; i++) {
                if (callMinPrice == Float.parseFloat(priceLevels[i])) {
                    tempNearestPriceIndex = i;
                    break FINDTAEMT;
                } else if (callMinPrice < Float.parseFloat(priceLevels[i])) {
                    if (i == 0) {
                        tempNearestPriceIndex = i;
                        break FINDTAEMT;
                    } else {
                        // Example: with levels 100, 105, 110 and a deal of 103.5 the scan stops at
                        // 105; the gap below is 3.5 and the gap above 1.5, so row 1 is chosen. A
                        // deal of 101 gives gaps of 1 and 4 and chooses row 0.
                        ydiff = callMinPrice - Float.parseFloat(priceLevels[i - 1]);
                        if (ydiff < Float.parseFloat(priceLevels[i]) - callMinPrice) {
                            tempNearestPriceIndex = i - 1;
                            break FINDTAEMT;
                        } else {
                            tempNearestPriceIndex = i;
                            break FINDTAEMT;
                        }
                    }
                }
            }
        }
        nearestPriceIndex = tempNearestPriceIndex;
        // The scroll row sits three rows above the nearest row in portrait and two in landscape,
        // but only when the nearest row is 3 or more; below that the list scrolls to the nearest
        // row itself. Example: nearest 10 scrolls to 7 in portrait, and nearest 2 scrolls to 2.
        int scrollTo = nearestPriceIndex - 3;
        if (scrollTo >= 0) {
            if (isPortrait) {
                tempNearestPriceIndex = tempNearestPriceIndex - 3;
            } else {
                tempNearestPriceIndex = tempNearestPriceIndex - 2;
            }

        }
        scrollToPosition = tempNearestPriceIndex;

    }

    /**
     * Hides its view with INVISIBLE rather than the initial GONE, so the underline keeps its
     * layout space after the first flash.
     */
    private class HideViewTask implements Runnable {

        private View targetView;

        public HideViewTask(View view) {
            this.targetView = view;
        }

        @Override
        public void run() {
            targetView.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Shows the view and hides it again 800 ms later through the view's own message queue.
     */
    private void flashUnderline(View view) {
        view.setVisibility(View.VISIBLE);
        view.postDelayed(new HideViewTask(view), 800);
    }

    /**
     * Attaches the header strips to their scrollers and sizes them for the current orientation;
     * the scrollers are created only on the first call and kept across rotations.
     */
    private void setupScrollers() {
        if (leftScroller == null) {
            leftScroller = ScrollerCompat.create(activity);
        }
        leftColumnLayout = (FinanceDataLayout) contentView.findViewById(IdRes.option_t_frame_column_left_title);
        leftColumnLayout.setScroller(leftScroller);
        // Each side header shows two columns in portrait and three in landscape, for example 2 ×
        // 216 = 432 pixels.
        leftColumnLayout.getLayoutParams().width = isPortrait ? portraitColumnWidth * 2 : landscapeColumnWidth * 3;
        if (rightScroller == null) {
            rightScroller = ScrollerCompat.create(activity);
        }
        rightColumnLayout = (FinanceDataLayout) contentView.findViewById(IdRes.option_t_frame_column_right_title);
        rightColumnLayout.setScroller(rightScroller);
        rightColumnLayout.getLayoutParams().width = isPortrait ? portraitColumnWidth * 2 : landscapeColumnWidth * 3;
        if (titleScroller == null) {
            titleScroller = ScrollerCompat.create(activity);
        }
        FinanceRowLayout titleRowLayout = (FinanceRowLayout) contentView.findViewById(IdRes.option_t_frame_column_main_title);
        titleRowLayout.setScroller(titleScroller);
        titleRowLayout.setIsTitle(true);
        titleRowLayout.reset();
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) titleRowLayout.getLayoutParams();
        // The title row spans 25 columns, matching the width given to each list row.
        lp.width = ((isPortrait ? portraitColumnWidth : landscapeColumnWidth) * columnCount * 2)
                + (isPortrait ? portraitColumnWidth : landscapeColumnWidth);
        titleRowLayout.setBackgroundColor(0x529AB5);
        // The left header starts at its far end, the start position that onScroll also uses.
        leftColumnLayout.scrollTo((scrollColumns * (isPortrait ? portraitColumnWidth : landscapeColumnWidth)), 0);
    }

    /**
     * Sends the option query for the current product and month. On a good reply it replaces
     * optionData and every value derived from it, subscribes to the codes and hands the redraw to
     * message 2; failures show the server message or a timeout text and dismiss the progress
     * dialog.
     */
    private void requestOptionData() {
        host.showProgressDialog();
        // Pending redraws for the old data are dropped before the new request.
        mainHandler.removeCallbacksAndMessages(null);
        // The query asks for range 0 to 9999 of functionIds[selectedMonthIndex] with the current
        // selectedMonth, which may be empty.
        int result = PublishTelegram.getInstance().send("E",
                RequestBuilder.getInstance().buildOptionQuery(functionIds[selectedMonthIndex], 0, 9999,
                        selectedMonth),
                new TelegramCallback() {
                    @Override
                    public void onResponse(TelegramResponse result2) {
                        // Both the transport status and the server result must be 0; anything else
                        // shows result2.message.
                        if (result2.statusCode == 0 && result2.resultCode == 0) {
                            optionData = ParserTelegram.parseOptionData(PropertyLoader.readString(result2.data));
                            if (optionData != null) {
                                halfOptionCount = optionData.getItemsByCode().size() / 2;
                                String[] tempArray = optionData.getCodeList();
                                monthNames = new String[tempArray.length];
                                for (int iter = 0; iter < tempArray.length; iter++) {
                                    // Each code-list entry is split at Opt and its second part
                                    // gets 月 appended, so an entry such as AOpt12 gives 12月, which
                                    // the month dialog later turns back into 12.
                                    monthNames[iter] = tempArray[iter].split("Opt")[1] + "月";
                                }
                                priceLevels = optionData.getDateList();
                                // selectedMonth takes the reply's getUnderlying() value, which
                                // replaces an empty month sent after a page button.
                                selectedMonth = optionData.getUnderlying();
                                optionItemCount = halfOptionCount * 2;
                                String[] tempStringArray = optionData.getItemsByCode().keySet().toArray(new String[0]);
                                // Subscription symbols put the underlying's code first and then
                                // every item code, so 40 items give 41 symbols.
                                String[] symbolArray = new String[tempStringArray.length + 1];
                                for (int i = 0; i < tempStringArray.length + 1; i++) {
                                    if (i == 0) {
                                        symbolArray[0] = optionData.getSelectedItem().code;
                                    } else {
                                        symbolArray[i] = tempStringArray[i - 1];
                                    }
                                }
                                marketCode = optionData.getSelectedItem().market;
                                stockName = optionData.getSelectedItem().name;
                                PublishTelegram.getInstance().subscribe("e", symbolArray);
                                // The same listener instance is registered once. Repeated requests
                                // only resubscribe topic "e", and onDestroyView unregisters the listener.
                                if (!PushManager.getInstance().isRegistered(pushListener)) {
                                    PushManager.getInstance().register(pushListener);
                                }
                                // The nearest row is computed before message 2, so case 3 scrolls
                                // to it.
                                updateNearestPriceIndex();
                                mainHandler.sendEmptyMessage(2);
                            } else {
                                ToastUtil.show(OptionTFrameFragment.this.activity, result2.message);
                                host.dismissProgressDialog();
                            }
                        } else {
                            ToastUtil.show(OptionTFrameFragment.this.activity, result2.message);
                            host.dismissProgressDialog();
                        }
                    }

                    @Override
                    public void onTimeout() {
                        ToastUtil.show(OptionTFrameFragment.this.activity, textProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                        host.dismissProgressDialog();
                    }

                });
        // A negative result means the send did not go out; getResourceText turns that code into
        // the message shown.
        if (result < 0) {
            ToastUtil.show(OptionTFrameFragment.this.activity, getResourceText(result));
            host.dismissProgressDialog();
        }
    }

    /**
     * In portrait, puts a 25 dp link icon to the right of the month text when month entries exist
     * and removes it when the list is empty; in landscape it changes nothing.
     */
    private void updateMonthIcon() {
        if (isPortrait) {
            if (monthNames.length > 0) {
                Drawable d = FunctionUtil.getAppResources(activity).getDrawable(
                        DrawableRes.ic_link);
                d.setBounds(0, 0, (int) ViewUtil.dpToPx(OptionTFrameFragment.this.activity, 25),
                        (int) ViewUtil.dpToPx(OptionTFrameFragment.this.activity, 25));
                monthText.setCompoundDrawablePadding((int) ViewUtil.dpToPx(OptionTFrameFragment.this.activity, 5));
                monthText.setCompoundDrawables(null, null, d, null);
                // Re-installs actionBarView as the custom view after the icon is set.
                getActionBar().setCustomView(actionBarView);
            } else {
                Drawable d = FunctionUtil.getAppResources(activity).getDrawable(
                        DrawableRes.ic_link);
                d.setBounds(0, 0, (int) ViewUtil.dpToPx(OptionTFrameFragment.this.activity, 25),
                        (int) ViewUtil.dpToPx(OptionTFrameFragment.this.activity, 25));
                monthText.setCompoundDrawablePadding((int) ViewUtil.dpToPx(OptionTFrameFragment.this.activity, 5));
                monthText.setCompoundDrawables(null, null, null, null);
            }
        }
    }

    /**
     * Clamps selectedMonthIndex to 0 .. functionIds.length − 1 and enables only the directions
     * that still lead somewhere. With a single function both directions stay off. It also turns on
     * the rotate and month controls that onResume disabled.
     */
    private void updateNavButtons(int requestProductsIndex) {
        if (requestProductsIndex <= 0) { // 第一筆，無法再往上
            selectedMonthIndex = 0;
            if (isPortrait) {
                if (functionIds.length > 1) {
                    pageUpButton.setEnabled(false);
                    pageUpButton.setClickable(false);
                    pageDownButton.setEnabled(true);
                    pageDownButton.setClickable(true);
                } else {
                    pageUpButton.setEnabled(false);
                    pageUpButton.setClickable(false);
                    pageDownButton.setEnabled(false);
                    pageDownButton.setClickable(false);
                }
            } else {
                if (functionIds.length > 1) {
                    landscapeUpButton.setClickable(false);
                    landscapeUpButton.setEnabled(false);
                    landscapeDownButton.setClickable(true);
                    landscapeDownButton.setEnabled(true);
                } else {
                    landscapeUpButton.setClickable(false);
                    landscapeUpButton.setEnabled(false);
                    landscapeDownButton.setClickable(false);
                    landscapeDownButton.setEnabled(false);
                }
            }

        } else if (requestProductsIndex >= functionIds.length - 1) { // 最後一筆，無法再往下
            selectedMonthIndex = functionIds.length - 1;
            if (isPortrait) {
                if (functionIds.length > 1) {
                    pageUpButton.setClickable(true);
                    pageUpButton.setEnabled(true);
                    pageDownButton.setClickable(false);
                    pageDownButton.setEnabled(false);
                } else {
                    pageUpButton.setClickable(false);
                    pageUpButton.setEnabled(false);
                    pageDownButton.setClickable(false);
                    pageDownButton.setEnabled(false);
                }
            } else {
                if (functionIds.length > 1) {
                    landscapeUpButton.setClickable(true);
                    landscapeUpButton.setEnabled(true);
                    landscapeDownButton.setClickable(false);
                    landscapeDownButton.setEnabled(false);
                } else {
                    landscapeUpButton.setClickable(false);
                    landscapeUpButton.setEnabled(false);
                    landscapeDownButton.setClickable(false);
                    landscapeDownButton.setEnabled(false);
                }
            }

        } else {
            // A middle index enables both directions whenever there is more than one product.
            if (isPortrait) {
                if (functionIds.length > 1) {
                    pageUpButton.setClickable(true);
                    pageDownButton.setClickable(true);
                    pageUpButton.setEnabled(true);
                    pageDownButton.setEnabled(true);
                } else {
                    pageUpButton.setClickable(false);
                    pageDownButton.setClickable(false);
                    pageUpButton.setEnabled(false);
                    pageDownButton.setEnabled(false);
                }
            } else {
                if (functionIds.length > 1) {
                    landscapeUpButton.setClickable(true);
                    landscapeUpButton.setEnabled(true);
                    landscapeDownButton.setClickable(true);
                    landscapeDownButton.setEnabled(true);
                } else {
                    landscapeUpButton.setClickable(false);
                    landscapeUpButton.setEnabled(false);
                    landscapeDownButton.setClickable(false);
                    landscapeDownButton.setEnabled(false);
                }
            }
        }
        if (isPortrait) {
            portraitRotateButton.setEnabled(true);
            portraitRotateButton.setClickable(true);
        } else {
            landscapeRotateButton.setEnabled(true);
            landscapeRotateButton.setClickable(true);
        }
        if (isPortrait) {
            monthText.setEnabled(true);
            monthText.setClickable(true);
        } else {
            landscapeChangeMonthButton.setEnabled(true);
            landscapeChangeMonthButton.setClickable(true);
        }
    }

    /**
     * Only disables; with false nothing changes, and the rotate and month controls keep their
     * state.
     */
    private void disableNavButtons(boolean disable) {
        if (disable) {
            if (isPortrait) {
                pageUpButton.setClickable(false);
                pageUpButton.setEnabled(false);
                pageDownButton.setClickable(false);
                pageDownButton.setEnabled(false);
            } else {
                landscapeUpButton.setClickable(false);
                landscapeUpButton.setEnabled(false);
                landscapeDownButton.setClickable(false);
                landscapeDownButton.setEnabled(false);
            }
        }
    }

    /**
     * Redraws the underlying's time, price and change, each only when its text differs from what
     * is shown, and flashes that value's underline at the text's width when the redraw came from a
     * push.
     */
    private void updateQuoteRow(STKItem item) {
        float nPrice = Float.parseFloat(item.deal);
        float yPrice = Float.parseFloat(item.yClose);
        float diff = nPrice - yPrice;
        int color = 0;
        String text = "";
        // The time is hour:minute:second exactly as the item gives them, without padding.
        String testTitle = String.format("%s:%s:%s", item.hour, item.minute, item.second);
        if (timeText.getText().equals(testTitle)) {

        } else {
            ViewUtil.setAutoText(timeText, testTitle, (int) ViewUtil.getScreenWidth(activity) / 4, quoteTextSize, Color.WHITE);
            if (quoteReceived) {
                contentView.findViewById(IdRes.option_t_frame_title_time_val_under_line).getLayoutParams().width = timeText.getWidth();
                flashUnderline(contentView.findViewById(IdRes.option_t_frame_title_time_val_under_line));
            }
        }
        if (priceText.getText().equals(PriceFormatUtils.formatPrice(item.deal))) {

        } else {
            // The price color compares deal with yClose: red above, green below, yellow when
            // equal.
            if (nPrice > yPrice) {
                color = Color.RED;
            } else if (nPrice < yPrice) {
                color = Color.GREEN;
            } else {
                color = Color.YELLOW;
            }
            ViewUtil.setAutoText(priceText, PriceFormatUtils.formatPrice(item.deal), (int) ViewUtil.getScreenWidth(activity) / 4, quoteTextSize, color);
            if (quoteReceived) {
                contentView.findViewById(IdRes.option_t_frame_title_price_val_under_line)
                        .getLayoutParams().width = priceText.getWidth();
                flashUnderline(contentView.findViewById(IdRes.option_t_frame_title_price_val_under_line));
            }
        }
        // Example: deal 105.5 with yClose 103 gives +2.50 in red, deal 101.75 gives -1.25 in
        // green, and equal prices give -- in white.
        if (diff > 0) {
            text = "+" + priceFormat.format(diff);
            color = Color.RED;
        } else if (diff < 0) {
            text = priceFormat.format(diff);
            color = Color.GREEN;
        } else {
            text = "--";
            color = Color.WHITE;
        }
        if (upDownText.getText().toString().equals(text)) {

        } else {
            ViewUtil.setAutoText(upDownText, text, (int) ViewUtil.getScreenWidth(activity) / 4, quoteTextSize, color);
            if (quoteReceived) {
                contentView.findViewById(IdRes.option_t_frame_up_dn_price_val_under_line)
                        .getLayoutParams().width = upDownText.getWidth();
                flashUnderline(contentView.findViewById(IdRes.option_t_frame_up_dn_price_val_under_line));
            }
        }
    }

    /**
     * Back in portrait leaves the screen after stopping the subscription and handlers. Back in
     * landscape only returns to portrait, repeating the rotate button's steps. The event is
     * consumed in both cases.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isPortrait) {
                PublishTelegram.getInstance().unsubscribe("e");
                mainHandler.removeCallbacksAndMessages(null);
                callUpdateHandler.removeCallbacksAndMessages(null);
                putUpdateHandler.removeCallbacksAndMessages(null);
                activity.onBackPressed();
            } else {
                isPortrait = !isPortrait;
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                scrollColumns = columnCount - 2;
                setupScrollers();
                setupColumnTitles();
                setupPortraitLayout();
                contentView.findViewById(IdRes.option_t_frame_expanablelistview).setVisibility(View.GONE);
                mainHandler.sendEmptyMessage(4);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Quote-server status events for E trigger a fresh request. This also covers the case where onResume
     * found E disconnected.
     */
    @Override
    protected void onQuoteUpdate(TelegramEvent event) {
        super.onQuoteUpdate(event);
        if (event.status == 0 && event.serverType.equals("E")) {
            requestOptionData();
        }
    }
}
