package com.drateto.function;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.ScrollerCompat;

import com.drateto.function.util.FunctionUtil;
import com.drateto.telegram.parser.ParseResult;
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
import com.drateto.widget.FinanceDataLayout;
import com.drateto.widget.FinanceListExpanableListView;
import com.drateto.widget.FinanceRowLayout;
import com.drateto.widget.DratetoButton;
import com.drateto.widget.OptionTFrameRowView;
import com.drateto.widget.dialog.DialogHelper;

import com.drateto.telegram.request.RequestBuilder;
import com.drateto.network.PushListener;
import com.drateto.variable.object.PushManager;
import com.drateto.network.TelegramCallback;
import com.drateto.network.TelegramEvent;
import com.drateto.network.TelegramResponse;
import com.drateto.skin.theme.color.ThemeColors;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * 選擇權表格的共同功能，包括直式表格內容、橫式月份切換、月份下拉選單、Horizontal scroll、與即時報價更新行為。
 */
public abstract class BaseOptionTFrame
        extends BaseFragment {
    /**
     * Gates every debug log call in this class; being static, one value is shared by all
     * instances.
     */
    private static boolean debugEnabled;
    private int buttonWidth = 0;
    /**
     * Height in pixels of the three flashing underlines under the header values, applied in
     * onCreateView.
     */
    private int lineHeight = 3;
    private int titleLineColor;
    /**
     * Formats the header's up/down difference with two decimals, so 5.5 becomes 5.50; it is
     * created in onCreate, so updateHeader must not run before that.
     */
    private DecimalFormat priceFormat = null;
    /**
     * Month filter sent with the option query. The page buttons reset it to empty, the month
     * dialog sets it from the chosen name, and every successful reply overwrites it with
     * optionData.getUnderlying().
     */
    protected String inMonth = "";
    /**
     * Index into functionIds and functionNames of the product on screen; the page buttons and
     * switchUpDnButtonStatus keep it within 0..size-1, and it is saved as optionProductsIndex.
     */
    protected int selectedIndex = 0;
    /**
     * Number of columns per side that lie beyond the visible part: columnCount-2 in portrait,
     * where two columns per side show, and columnCount-3 in landscape, where three show. With
     * twelve columns that is 10 or 9; multiplied by the column width it gives the furthest
     * horizontal scroll offset.
     */
    private int maxScrollColumn = 0;
    private int valueTextSize = 0;
    private int titleTextSize = 0;
    private int dataTextSize = 0;
    private int subTitleOffset = 0;
    private int buttonHeight = 0;
    protected int buttonTextSize = 0;
    private int arrowButtonHeight = 0;
    protected int subTitleTextSize = 0;
    /**
     * Picks the server names: true uses E for queries and e for pushes, false uses S and P.
     */
    protected boolean isOsf = false;
    /**
     * Half the item count of the last reply, one per call/put pair; totalCount is set to twice
     * this value.
     */
    private int itemPairCount = 0;
    /**
     * Horizontal offset of the put side, kept by the slide and fling handlers; getGroupView only
     * checks whether it is zero to decide whether a bound row is reset or aligned with
     * rightDataLayout.
     */
    private int scrollOffsetX = 0;
    /**
     * Current layout mode. It is flipped before setRequestedOrientation and before initScroller,
     * because the column widths and the visible column count are read from it.
     */
    protected boolean isPortrait = true;
    /**
     * Set when a push for a known code arrives; until then updateHeader changes the values without
     * flashing their underlines.
     */
    private boolean hasData = false;
    /**
     * Delay in milliseconds of the next stepped redraw for a call row. It bounds the scheduling
     * loop in message 5 and is overwritten by each delivered step; downDelay plays the same part
     * for puts.
     */
    private int upDelay = 0;
    private int downDelay = 0;
    /**
     * Group the list scrolls to after each adapter rebuild, computed by findBalancePrice so the
     * balance row sits a few rows below the top.
     */
    private int expandPosition = 0;

    /**
     * Nested bundles keyed by item code: the inner bundle stores, under that same code, the delay
     * of the latest step delivered to the row. Message 5 replaces the inner bundle before
     * scheduling new steps, and the row view receives it as its update time.
     */
    private Bundle updateTimes;
    /**
     * Only saved and restored with the instance state in this class.
     */
    private Bundle updateFlags;
    /**
     * Raised by pushListener when a watched put column changes, and lowered once message 5 has
     * handled that put; callChanged does the same for calls.
     */
    private boolean putChanged;
    private boolean callChanged;
    /**
     * Number of data columns per side, taken from columnTitles; onCreate builds twelve.
     */
    private int columnCount;
    private String[] columnKeys;
    /**
     * columnKeys in reverse order, used by the put side so its columns mirror the call side around
     * the middle column.
     */
    private String[] reversedColumnKeys;
    private String[] columnTitles;
    protected OptionData optionData;
    /**
     * Saved and restored with the instance state; it is not otherwise read in this class.
     */
    private Bundle codePositionBundle;
    /**
     * Maps a group position, written as a string, to an item code for OptionListAdapter.getGroup.
     */
    private Bundle positionCodeBundle;
    private STKItem stkItem;
    /**
     * Name of the selected underlying from the last reply; the subtitle shows it followed by the
     * underlying code in parentheses.
     */
    private String subTitleText;

    /**
     * Product ids from the fragment config; functionNames at the same index gives the product name
     * used for data loading and for the landscape month button.
     */
    protected ArrayList<String> functionIds;
    private ArrayList<String> functionNames;

    /**
     * Display names built from optionData.getCodeList() in queryOptionEx; the month controls only
     * get a click listener when there is more than one name.
     */
    protected String[] monthNames;

    /**
     * One scroller per header strip. They are created once and reused across orientation switches,
     * and each list row's layouts are handed the same instances so that a fling moves the header
     * and the rows together.
     */
    private ScrollerCompat leftScroller;
    private ScrollerCompat rightScroller;
    private ScrollerCompat titleScroller;

    /**
     * Recorded when a fling starts; onFling picks the side from scrollStartX.
     */
    private float flingStartX;
    /**
     * X of the last touch-down. It decides whether a slide or fling moves the call side, the put
     * side, or nothing when it falls on the middle column.
     */
    private float scrollStartX;
    /**
     * One fifth of the screen width, set in onCreate: two call columns, the middle column and two
     * put columns fill a portrait row.
     */
    private int verticalColumnWidth;
    /**
     * One seventh of the screen size, recomputed in initScroller, so that three columns per side
     * plus the middle fill a landscape row.
     */
    private int horizontalColumnWidth;
    /**
     * Height of every list row, 32dp.
     */
    private int rowHeight;
    protected View rootView;
    private TextView timeValueText;
    private TextView priceValueText;
    private TextView upDownValueText;
    protected View actionBarView;
    /**
     * When true, queryOptionEx prefixes the product id with '*'. The month dialog sets it when the
     * chosen name contains the ALL_NAME text, and the page buttons clear it.
     */
    protected boolean allMonthsSelected = false;

    /**
     * Header title strips of the call and put sides, assigned in initScroller. Their scroll
     * positions are the reference that list rows follow when bound.
     */
    private FinanceDataLayout leftDataLayout;
    private FinanceDataLayout rightDataLayout;
    private FinanceListExpanableListView expandableListView;
    private RelativeLayout verticalSubTitleLayout;
    private RelativeLayout horizontalSubTitleLayout;
    protected TextView verticalSubTitleView;
    protected TextView horizontalSubTitleView;
    /**
     * Landscape paging controls; with one product they are disabled and hidden by
     * switchUpDnButtonStatus.
     */
    protected DratetoButton pageUpButton;
    protected DratetoButton pageDownButton;
    protected ImageButton rotateButton;
    protected DratetoButton changeMonthButton;
    protected ImageButton horizontalRotateButton;
    protected TextView monthSelectText;
    protected ActionDialog monthDialog;
    /**
     * Portrait paging arrows. This class only enables, disables or hides them, so they must be
     * assigned before initVerticalLayout and onCreateView reach them in portrait.
     */
    protected View leftArrowView;
    protected View rightArrowView;
    /**
     * Replaced by a fresh instance in messages 3 and 4 rather than only notified, so every row is
     * inflated again with the widths of the current orientation.
     */
    private OptionListAdapter optionListAdapter;
    /** The page's activity, action bar view and settings under the names OptionTFrameV3 uses. */
    protected android.app.Activity mActivity;
    protected View mActionBarView;
    protected Bundle mSetting;

    /**
     * Runs the table and header work that follows queries, pushes and orientation switches.
     * Message 0 reloads the current product, 2 finishes a query reply and chains to 3, 3 rebuilds
     * the adapter and repositions the list, 4 applies an orientation switch, 5 animates one pushed
     * option row and 6 refreshes the header.
     */
    protected Handler mainHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Returning false leaves the message to the default handling, so none of the cases
            // below run while the inherited resumed flag is true.
            if (resumed) return false;
            switch (msg.what) {
                // option list query answered
                case 0: {
                    // The progress dialog is closed at the end of this case, which is only reached
                    // when nothing in between throws.
                    host.showProgressDialog();
                    String currentName = functionNames.get(selectedIndex);

                    // loadOptionData is the subclass hook that fills the table for the product
                    // name and month; the subtitle below reads optionData.getSelectedItem(), so
                    // that must be non-null afterwards.
                    loadOptionData(currentName, inMonth, isPortrait);

                    // The subtitle is sized to the screen width minus 24dp; for an underlying
                    // named N with code C it reads N(C).
                    ViewUtil.setText(
                            verticalSubTitleView,
                            String.format("%s%s", subTitleText, "(" + optionData.getSelectedItem().code + ")"),
                            (int) (ViewUtil.getScreenWidth(activity) - ViewUtil.dpToPx(activity, 24)),
                            subTitleTextSize,
                            Color.YELLOW

                    );
                    refreshOptionList();
                    if (debugEnabled) {
                        Log.d("BaseOptionTFrame", "HANDLER_CALL_BACK_OPTEX" + " optionProductsIndex=" + selectedIndex);
                    }
                    // Re-enables the page, rotate and month controls that onCreateView or
                    // setPageButtonsEnabled turned off.
                    setupListModeButton(selectedIndex);

                    host.dismissProgressDialog();
                    return true;
                }
                // header initialisation after the push subscription
                case 2: {
                    // isLoaded follows bit 0x100 of the pushed status; while it is set the
                    // BEFORE_MATCH label is shown one column wide, otherwise the label is removed
                    // from the layout.
                    if (optionData.isLoaded) {
                        ViewUtil.setText(
                                (TextView) rootView.findViewById(R.id.option_t_frame_dvprice),
                                textProperties.getProperty("BEFORE_MATCH"),
                                isPortrait ? verticalColumnWidth : horizontalColumnWidth,
                                ViewUtil.dpToPx(activity, 16),
                                Color.WHITE
                        );
                        ((TextView) rootView.findViewById(R.id.option_t_frame_dvprice)).getLayoutParams().width = isPortrait ? verticalColumnWidth : horizontalColumnWidth;
                        ((TextView) rootView.findViewById(R.id.option_t_frame_dvprice)).setVisibility(View.VISIBLE);
                    } else {
                        ((TextView) rootView.findViewById(R.id.option_t_frame_dvprice)).setVisibility(View.GONE);
                    }
                    // Failures while reloading or writing the subtitle are swallowed, so the
                    // header update and the adapter rebuild below still happen.
                    try {
                        String currentName = functionNames.get(selectedIndex);
                        loadOptionData(currentName, inMonth, isPortrait);
                        ViewUtil.setText(
                                isPortrait ? verticalSubTitleView : horizontalSubTitleView,
                                String.format("%s%s", subTitleText, "(" + optionData.getSelectedItem().code + ")"),
                                (int) (ViewUtil.getScreenWidth(activity) - ViewUtil.dpToPx(activity, 24)),
                                subTitleTextSize,
                                Color.YELLOW
                        );
                        refreshOptionList();
                    } catch (Exception ex) {
                    }
                    // updateHeader needs a non-null selected item; it returns early only when that
                    // item's deal is null.
                    updateHeader(optionData.getSelectedItem());
                    // Chains to message 3, which builds the adapter from the data just loaded and
                    // re-enables the controls.
                    mainHandler.sendEmptyMessage(3);
                    return true;
                }
                // orientation changed
                case 4: {
                    // Applies a switch already started by the rotate buttons or the back key,
                    // which set isPortrait, maxScrollColumn, scrollers and titles before sending
                    // this message.
                    host.showProgressDialog();
                    // The bottom menu is visible only in portrait.
                    if (isPortrait) {
                        host.setBottomMenuVisible(true);

                    } else {
                        host.setBottomMenuVisible(false);
                    }
                    // Only landscape labels the month button, as product name + inMonth +
                    // MONTH_NAME; portrait reloads the data through the subclass instead.
                    if (isPortrait == false) {
                        ViewUtil.setText(changeMonthButton, String.format("%s%s%s", functionNames.get(selectedIndex), inMonth, textProperties.getProperty("MONTH_NAME")), (int) (ViewUtil.getScreenWidth(activity) / 6.0f), buttonTextSize, Color.WHITE);
                    } else {
                        loadOptionData(functionNames.get(selectedIndex), inMonth, isPortrait);
                    }

                    // The BEFORE_MATCH label follows the column width of the new orientation.
                    if (isPortrait) {
                        ((TextView) rootView.findViewById(R.id.option_t_frame_dvprice)).getLayoutParams().width = verticalColumnWidth;
                    } else {
                        ((TextView) rootView.findViewById(R.id.option_t_frame_dvprice)).getLayoutParams().width = horizontalColumnWidth;
                    }
                    ViewUtil.setText(
                            isPortrait ? verticalSubTitleView : horizontalSubTitleView,
                            String.format("%s%s", subTitleText, "(" + optionData.getSelectedItem().code + ")"),
                            (int) (ViewUtil.getScreenWidth(activity) - ViewUtil.dpToPx(activity, 24)),
                            subTitleTextSize,
                            Color.YELLOW
                    );

                    refreshOptionList();
                    updateHeader(optionData.getSelectedItem());
                    // The left title strip starts scrolled to its far end, maxScrollColumn
                    // columns, and the right one at 0, so both sides show the columns next to the
                    // middle first. Resetting scrollOffsetX makes getGroupView bind new rows at
                    // offset 0 to match the strips.
                    leftDataLayout.scrollTo(maxScrollColumn * (isPortrait ? verticalColumnWidth : horizontalColumnWidth), 0);

                    rightDataLayout.scrollTo(0, 0);
                    scrollOffsetX = 0;


                    // A new adapter instead of a refresh, because getGroupView sets row widths
                    // only when it inflates, and the widths differ between orientations.
                    optionListAdapter = new OptionListAdapter();
                    rootView.findViewById(R.id.option_t_frame_expanablelistview).setVisibility(View.VISIBLE);
                    expandableListView.setAdapter(optionListAdapter);
                    optionListAdapter.notifyDataSetChanged();
                    // balanceIndex is recomputed before rows bind, since getGroupView highlights
                    // that row.
                    findBalancePrice();
                    // Posted so the selection runs after the list has laid out the new adapter;
                    // the controls are re-enabled at that point too.
                    expandableListView.post(new Runnable() {
                        @Override
                        public void run() {
                            expandableListView.setSelectionFromTop(expandPosition, 0);
                            setupListModeButton(selectedIndex);
                        }
                    });
                    host.dismissProgressDialog();
                    return true;
                }
                // set the list adapter
                case 3: {
                    // Sent from onCreateView, so the first build can run before any reply has
                    // arrived, and after every reply through message 2.
                    if (debugEnabled)
                        Log.d("BaseOptionTFrame", "SET_ADTAPTER");
                    optionListAdapter = new OptionListAdapter();
                    rootView.findViewById(R.id.option_t_frame_expanablelistview).setVisibility(View.VISIBLE);
                    expandableListView.setAdapter(optionListAdapter);
                    // Same realignment of the header strips and scroll offset as in message 4.
                    leftDataLayout.scrollTo(maxScrollColumn * (isPortrait ? verticalColumnWidth : horizontalColumnWidth), 0);

                    rightDataLayout.scrollTo(0, 0);
                    scrollOffsetX = 0;

                    optionListAdapter.notifyDataSetChanged();
                    findBalancePrice();

                    expandableListView.post(new Runnable() {
                        @Override
                        public void run() {

                            expandableListView.setSelectionFromTop(expandPosition, 0);
                            if (debugEnabled)
                                Log.d("BaseOptionTFrame", "HANDLER_CALL_BACK_OPTEX" + " optionProductsIndex=" + selectedIndex);
                            setupListModeButton(selectedIndex);
                        }
                    });
                    // Closes the dialog opened by queryOptionEx or by message 4.
                    host.dismissProgressDialog();
                    return true;
                }

                // pushed quote of a call or put changed
                case 5: {
                    // msg.obj carries the pushed code and msg.getData() the bundle of changed
                    // column keys built by pushListener; without a code the row work is skipped,
                    // but the BEFORE_MATCH label below is still refreshed.
                    String idCode;

                    if (msg.obj != null) {
                        idCode = msg.obj.toString();
                    } else {
                        idCode = "";
                    }

                    if (!idCode.equals("")) {
                        Bundle updateKeys = msg.getData();

                        // getCodeIndex finds the code among the calls (left views) and
                        // getExpiryIndex among the puts (right views). findViewWithTag only
                        // reaches bound rows, because getGroupView tags each bound view with its
                        // code, so rows off screen get no steps and show the merged data when next
                        // bound.
                        if (optionData.getCodeIndex(idCode) >= 0) {


                            OptionTFrameRowView targetLeftRow = ((OptionTFrameRowView) expandableListView.findViewWithTag(idCode));

                            if (targetLeftRow != null) {

                                // A fresh inner bundle replaces any earlier steps for this code
                                // before the new ones are scheduled.
                                upDelay = 0;
                                Bundle updateTime = new Bundle();
                                updateTimes.putBundle(idCode, updateTime);


                                // Schedules one step every 250 ms until the delay reaches 1500,
                                // the row's total animation time: six messages at 0, 250, 500,
                                // 750, 1000 and 1250 ms, each carrying its own delay in arg1.
                                // Nothing is scheduled when no column changed.
                                while (updateKeys != null && updateKeys.size() > 0 && upDelay < 1500) {


                                    // Each pass sets the same item and keys again, so the row
                                    // holds the merged quote and the columns to highlight before
                                    // the first step draws.
                                    targetLeftRow.setStkItem(optionData.getItem(idCode));
                                    if (debugEnabled) {
                                        Log.d("BaseOptionTFrame", "call set update key==" + updateKeys);
                                    }
                                    targetLeftRow.setUpdateColumnKey(updateKeys);


                                    Message callMesssage = Message.obtain();
                                    callMesssage.what = 0;
                                    callMesssage.obj = targetLeftRow;
                                    callMesssage.arg1 = upDelay;
                                    callUpdateHandler.sendMessageDelayed(callMesssage, upDelay);
                                    upDelay += 250;

                                }
                            }
                            callChanged = false;

                        } else if (optionData.getExpiryIndex(idCode) >= 0) {

                            OptionTFrameRowView targetRightRow = ((OptionTFrameRowView) expandableListView.findViewWithTag(idCode));

                            if (targetRightRow != null) {

                                downDelay = 0;
                                Bundle updateTime = new Bundle();
                                updateTimes.putBundle(idCode, updateTime);

                                // Same stepping as the call branch, sent to putUpdateHandler and
                                // counted in downDelay.
                                while (updateKeys != null && updateKeys.size() > 0 && downDelay < 1500) {
                                    targetRightRow.setStkItem(optionData.getItem(idCode));
                                    if (debugEnabled) {
                                        Log.d("BaseOptionTFrame", "put set update key==" + updateKeys);
                                    }
                                    targetRightRow.setUpdateColumnKey(updateKeys);

                                    Message putMessage = Message.obtain();
                                    putMessage.what = 0;
                                    putMessage.obj = targetRightRow;
                                    putMessage.arg1 = downDelay;
                                    putUpdateHandler.sendMessageDelayed(putMessage, downDelay);

                                    downDelay += 250;


                                }
                            }
                            putChanged = false;

                        }
                    }

                    if (optionData.isLoaded) {
                        // The label text comes from textProperties, so it is loaded again if the
                        // field has been cleared.
                        if (textProperties == null) {
                            textProperties = PropertyLoader.getMessageProperties(activity);
                        }

                        ViewUtil.setText(
                                (TextView) rootView.findViewById(R.id.option_t_frame_dvprice),
                                textProperties.getProperty("BEFORE_MATCH"),
                                isPortrait ? verticalColumnWidth : horizontalColumnWidth,
                                ViewUtil.dpToPx(activity, 16),
                                Color.WHITE
                        );
                        ((TextView) rootView.findViewById(R.id.option_t_frame_dvprice)).setVisibility(View.VISIBLE);
                    } else {
                        ((TextView) rootView.findViewById(R.id.option_t_frame_dvprice)).setVisibility(View.GONE);
                    }
                    return true;
                }
                // pushed quote of the underlying changed
                case 6: {
                    // Only the header changes here. pushListener has already moved balanceIndex,
                    // and the list is not rebuilt, so a new highlighted row appears when rows are
                    // next bound.
                    updateHeader(optionData.getSelectedItem());
                    return true;
                }
            }

            return false;
        }
    });

    /**
     * Delivers the stepped redraws scheduled by message 5 for call rows. Each step writes its
     * delay into the row's inner bundle in updateTimes under the row's tag, passes that bundle to
     * the row and invalidates it, so the row can draw the stage of its highlight. Exceptions, such
     * as a tag with no inner bundle, are printed and dropped.
     */
    protected Handler callUpdateHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case 0: {
                    OptionTFrameRowView target = (OptionTFrameRowView) message.obj;

                    // The field takes the step's delay; the scheduling loop that used it as a
                    // bound has already finished.
                    upDelay = message.arg1;

                    if (target != null) {
                        try {
                            updateTimes.getBundle(target.getTag().toString()).putInt(target.getTag().toString(), upDelay);

                            target.setUpdateTime(updateTimes.getBundle(target.getTag().toString()));
                            target.invalidate();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    return true;
                }
                default:
                    return false;
            }
        }
    });

    /**
     * Same stepping as callUpdateHandler, for put rows, recording each delay in downDelay.
     */
    protected Handler putUpdateHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case 0: {
                    OptionTFrameRowView target = (OptionTFrameRowView) message.obj;
                    downDelay = message.arg1;

                    if (target != null) {
                        try {
                            updateTimes.getBundle(target.getTag().toString()).putInt(target.getTag().toString(), downDelay);

                            target.setUpdateTime(updateTimes.getBundle(target.getTag().toString()));
                            target.invalidate();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    return true;
                }
                default:
                    return false;
            }
        }
    });
    /**
     * Landscape month button: lists monthNames in a dialog and queries again with the chosen
     * month.
     */
    private View.OnClickListener monthClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (debugEnabled)
                Log.d("BaseOptionTFrame", "橫式切換月份");


            monthDialog = DialogHelper.createListDialog(activity, monthNames, textProperties.getProperty("CHANGE_MONTH_DIALOG_TITLE", "切換月份"), true, new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int which, long id) {
                    if (debugEnabled)
                        Log.d("BaseOptionTFrame", "which=" + which);

                    // A name containing the ALL_NAME text makes queryOptionEx send the
                    // '*'-prefixed product id.
                    if (monthNames[which].contains(textProperties.getProperty("ALL_NAME"))) {
                        allMonthsSelected = true;
                    } else {
                        allMonthsSelected = false;
                    }
                    // inMonth takes the text before the first '月', so a name such as 07月 gives 07;
                    // a name without that character is kept whole.
                    inMonth = monthNames[which].split("月")[0];
                    queryOptionEx();

                    monthDialog.dismiss();
                }
            });
            monthDialog.show();
        }
    };

    /**
     * The text of this view prefixes the names of the items that onActivityResult adds to a custom
     * list.
     */
    public abstract TextView getTitleView();

    /**
     * Called from initVerticalLayout before the portrait subtitle and rotate button are set up.
     */
    public abstract void setupVerticalTitles();

    /**
     * Called from messages 0, 2 and 4 with the product name, inMonth and the current orientation.
     */
    public abstract void loadOptionData(String inYm, String YmUnderlying, boolean isPortrait);

    /**
     * Reached through refreshOptionList after each data load.
     */
    public abstract void refreshDisplay();

    /**
     * Middle-column text colour of ordinary rows; getHighlightTextColor colours the balance row.
     */
    public abstract int getNormalTextColor();

    public abstract int getHighlightTextColor();

    public abstract int getTitleBackgroundColor();

    /**
     * Background resource id for the middle column of every row.
     */
    public abstract int getMiddleColumnBackground();

    public abstract int getTitleTextColor();

    /**
     * Called at the start of initVerticalLayout.
     */
    public abstract void resetColumnScroll();

    /**
     * Height in pixels given to the call/put header layout in onCreateView.
     */
    public abstract int getCallPutLayoutHeight();

    /**
     * Listener attached to monthSelectText after a reply with more than one month.
     */
    public abstract View.OnClickListener getMonthClickListener();

    /**
     * INVISIBLE rather than GONE, so the underline keeps its space in the layout between flashes.
     */
    private class HideViewRunnable implements Runnable {
        //延遲隱藏View
        View targetView;

        public HideViewRunnable(View targetView) {
            this.targetView = targetView;
        }

        @Override
        public void run() {
            targetView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Shows an underline and schedules its hiding 800 ms later; a value that changes again within
     * that time shows it again while the earlier hide still fires on its own schedule.
     */
    private void flashUnderline(View targetView) {
        targetView.setVisibility(View.VISIBLE);

        targetView.postDelayed(new HideViewRunnable(targetView), 800);
    }

    /**
     * Index in balancePrices of the row nearest the selected item's price; getGroupView highlights
     * it and gives its layouts the CDV content descriptions.
     */
    private int balanceIndex;
    /**
     * Values of the middle column, one per group, taken from optionData.getDateList() and parsed
     * as floats by findBalancePrice.
     */
    private String[] balancePrices;
    /**
     * Twice itemPairCount, set with each reply.
     */
    private int totalCount;

    /**
     * Picks the middle-column value nearest the selected item's price, using the deal or yClose
     * when the deal is 0. The scan stops at the first value at or above the price and, between two
     * neighbours, takes the lower only when it is strictly closer. With 100, 110 and 120: price
     * 113 gives index 1 (3 below against 7 above), 115 gives 2 (a tie goes up), 95 gives 0, and
     * 130 passes every value and leaves 0. The scan treats the list as ascending; non-numeric
     * values throw NumberFormatException.
     */
    private void findBalancePrice() {
        if (debugEnabled) {
            Log.d("BaseOptionTFrame", "findBalancePrice");
        }

        balanceIndex = 0;

        if (optionData.getSelectedItem() != null) {
            if (optionData.getSelectedItem().error == null && optionData.getSelectedItem().deal != null && optionData.getSelectedItem().yClose != null) {
                float closePrice = Float.parseFloat(optionData.getSelectedItem().deal);

                if (closePrice == 0f) {
                    closePrice = Float.parseFloat(optionData.getSelectedItem().yClose);
                }

                if (balancePrices != null) {
                    for (int i = 0; i < balancePrices.length; i++) {
                        float comparePrice = Float.parseFloat(balancePrices[i]);
                        if (closePrice == comparePrice) {
                            balanceIndex = i;
                            break;
                        } else if (closePrice < comparePrice) {
                            if (i == 0) {
                                balanceIndex = i;
                                break;
                            } else {
                                float beforeDistance = closePrice - Float.parseFloat(balancePrices[i - 1]);
                                float afterDistance = comparePrice - closePrice;

                                if (beforeDistance < afterDistance) {
                                    balanceIndex = i - 1;
                                    break;
                                } else {
                                    balanceIndex = i;
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }

        // rows shown above the balance row: three in portrait, two in landscape
        expandPosition = balanceIndex;
        // The offset applies only from balanceIndex 3 upward: index 10 gives group 7 in portrait
        // and 8 in landscape, while index 2 stays 2.
        if (balanceIndex - 3 >= 0) {
            if (isPortrait) {
                expandPosition = balanceIndex - 3;
            } else {
                expandPosition = balanceIndex - 2;
            }
        }
    }

    /**
     * Each group is one strike row made of a call view, the middle value and a put view. No group
     * has children, so the expandable list works as a flat list; ids are not stable and every id
     * is 0.
     */
    private class OptionListAdapter extends BaseExpandableListAdapter {

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getChildView(
                int groupPosition,
                int childPosition,
                boolean isLastChild,
                View convertView,
                ViewGroup parent
        ) {
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public Object getGroup(int groupPosition) {
            // Looks up the item through the code stored for this position in positionCodeBundle.
            return optionData.getItemsByCode().get(positionCodeBundle.get(Integer.toString(groupPosition)));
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
        public int getChildrenCount(int groupPosition) {
            return 0;
        }

        @Override
        public int getGroupCount() {
            // The row count comes from optionData.getMultiplier(); balancePrices needs an entry
            // for each of these rows, because getGroupView indexes it per row.
            return optionData != null ? optionData.getMultiplier() : 0;
        }

        /**
         * Inflates and sizes a row only the first time, keeping its parts in a ViewHolder; every
         * bind then retags the call and put views with their codes, replaces click listeners,
         * fills in the data and aligns the horizontal scroll with the header strips.
         */
        @Override
        public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, final ViewGroup parent) {

            ViewHolder holder;

            if (convertView == null) {

                convertView = activity.getLayoutInflater().inflate(R.layout.item_option_t_frame, parent, false);
                holder = new ViewHolder();

                FinanceRowLayout titleLayout = (FinanceRowLayout) convertView.findViewById(R.id.list_item_option_t_frame_column_row);

                titleLayout.setScroller(titleScroller);
                titleLayout.setIsOption(true);
                titleLayout.setIsTitle(false);
                // The inner row spans both sides plus the middle: with twelve columns that is 25
                // column widths.
                titleLayout.getLayoutParams().width = ((int) (isPortrait ? verticalColumnWidth * columnCount * 2 + verticalColumnWidth : horizontalColumnWidth * columnCount * 2 + horizontalColumnWidth));
                titleLayout.getLayoutParams().height = rowHeight;
                titleLayout.scrollTo(maxScrollColumn * (int) (isPortrait ? verticalColumnWidth : horizontalColumnWidth), 0);

                FinanceDataLayout leftLayout = (FinanceDataLayout) convertView.findViewById(R.id.list_item_option_t_left_column_data);

                leftLayout.setScroller(leftScroller);
                // The scrollable extent is maxScrollColumn columns, the same bound that the slide
                // and fling handlers use.
                leftLayout.setTotalRowWidth((isPortrait ? verticalColumnWidth : horizontalColumnWidth) * maxScrollColumn);
                leftLayout.setIsOption(true);
                leftLayout.setIsLeft(true);
                leftLayout.resetScroll();

                // Gives the balance row's layouts fixed content descriptions and the others
                // descriptions numbered by position.
                if (balanceIndex == groupPosition) {
                    leftLayout.setContentDescription("CDVleftDataLayout");
                } else {
                    leftLayout.setContentDescription("leftDataLayout" + groupPosition);
                }

                leftLayout.getLayoutParams().width = ((int) (isPortrait ? verticalColumnWidth * columnCount : horizontalColumnWidth * columnCount));

                holder.leftDataView = (OptionTFrameRowView) leftLayout.findViewById(R.id.llist_item_option_t_left_data_textview);
                holder.leftDataView.setColumnWidth(((int) (isPortrait ? verticalColumnWidth : horizontalColumnWidth)));
                holder.leftDataView.setColumnHeight(rowHeight);
                // The call view uses columnKeys and the put view reversedColumnKeys, so DATE is
                // the outermost column on both sides and DEAL sits next to the middle.
                holder.leftDataView.setColumnKey(columnKeys);
                holder.leftDataView.setFontSize(dataTextSize);
                holder.leftDataView.setTextPadding(0, ((int) ViewUtil.dpToPx(activity, 5)));
                // 1500 ms matches the window over which message 5 schedules steps.
                holder.leftDataView.setTotalAnimationTime(1500);
                holder.leftDataView.setCallCodes(optionData.getMonthList());
                holder.leftDataView.setGravity(Gravity.RIGHT);

                holder.middleText = (TextView) convertView.findViewById(R.id.list_item_option_t_middle_column_data);
                holder.middleText.getLayoutParams().width = isPortrait ? verticalColumnWidth : horizontalColumnWidth;
                holder.middleText.setBackgroundResource(getMiddleColumnBackground());

                FinanceDataLayout rightLayout = (FinanceDataLayout) convertView.findViewById(R.id.list_item_option_t_right_column_data);

                rightLayout.setScroller(rightScroller);
                rightLayout.setTotalRowWidth((isPortrait ? verticalColumnWidth : horizontalColumnWidth) * maxScrollColumn);
                rightLayout.setIsOption(true);
                rightLayout.setIsLeft(false);
                rightLayout.resetScroll();

                if (balanceIndex == groupPosition) {
                    rightLayout.setContentDescription("CDVrightDataLayout");
                } else {
                    rightLayout.setContentDescription("rightDataLayout" + groupPosition);
                }

                rightLayout.getLayoutParams().width = ((int) (isPortrait ? verticalColumnWidth * columnCount : horizontalColumnWidth * columnCount));

                holder.rightDataView = (OptionTFrameRowView) rightLayout.findViewById(R.id.llist_item_option_t_right_data_textview);
                holder.rightDataView.setColumnWidth(((int) (isPortrait ? verticalColumnWidth : horizontalColumnWidth)));
                holder.rightDataView.setColumnHeight(rowHeight);
                holder.rightDataView.setColumnKey(reversedColumnKeys);
                holder.rightDataView.setFontSize(dataTextSize);
                holder.rightDataView.setTextPadding(0, (int) ViewUtil.dpToPx(activity, 5));
                holder.rightDataView.setTotalAnimationTime(1500);
                holder.rightDataView.setCallCodes(optionData.getPriceList());
                holder.rightDataView.setGravity(Gravity.RIGHT);
                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Tags are set only within the lengths of the code lists; message 5 finds a row by
            // these tags.
            if (groupPosition < optionData.getMonthList().length) {
                holder.leftDataView.setTag(optionData.getMonthList()[groupPosition]);
            }

            holder.middleText.setTag(groupPosition);

            if (groupPosition < optionData.getPriceList().length) {
                holder.rightDataView.setTag(optionData.getPriceList()[groupPosition]);
            }

            // Listeners are replaced on every bind because they capture groupPosition.
            holder.leftDataView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (debugEnabled) {
                        Log.d("BaseOptionTFrame", "leftData=" + groupPosition);
                    }

                    // Opening details from landscape first returns to portrait, changing the same
                    // state as the rotate button without rebuilding the layout here.
                    if (!isPortrait) {
                        getTitleBar().show();
                        isPortrait = !isPortrait;
                        maxScrollColumn = columnCount - 2;

                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }

                    Bundle extra = new Bundle();
                    extra.putString("FunctionType", "EventManager");
                    extra.putString("FunctionEvent", "StockDetail");

                    Bundle config = new Bundle();

                    // Passes every call item together with the tapped index, so the detail screen
                    // receives the whole call side.
                    ArrayList<STKItem> stkItems = new ArrayList<STKItem>();

                    for (int i = 0; i < optionData.getMonthList().length; i++) {
                        stkItems.add(optionData.getItem(optionData.getMonthList()[i]));
                    }

                    config.putParcelableArrayList("ItemSet", stkItems);
                    config.putInt("ItemPosition", groupPosition);
                    extra.putBundle("Config", config);
                    host.doFunctionEvent(extra);

                }
            });

            holder.rightDataView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (debugEnabled) {
                        Log.d("BaseOptionTFrame", "rightData=" + groupPosition);
                    }
                    if (!isPortrait) {
                        getTitleBar().show();
                        isPortrait = !isPortrait;
                        maxScrollColumn = columnCount - 2;

                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }

                    Bundle extra = new Bundle();

                    extra.putString("FunctionType", "EventManager");
                    extra.putString("FunctionEvent", "StockDetail");

                    Bundle config = new Bundle();

                    ArrayList<STKItem> stkItems = new ArrayList<STKItem>();

                    for (int i = 0; i < optionData.getPriceList().length; i++) {
                        stkItems.add(optionData.getItem(optionData.getPriceList()[i]));
                    }

                    config.putParcelableArrayList("ItemSet", stkItems);
                    config.putInt("ItemPosition", groupPosition);
                    extra.putBundle("Config", config);

                    host.doFunctionEvent(extra);

                }
            });

            holder.middleText.setText("");


            // Items are interleaved by name index: group g takes its call from getNameAt(2g) and
            // its put from getNameAt(2g+1), so group 3 uses entries 6 and 7.
            holder.leftDataView.setStkItem(optionData.getItem(optionData.getNameAt(groupPosition * 2)));
            holder.leftDataView.invalidate();

            // balancePrices must be non-null here; the balance row gets the highlight colour and
            // every other row the normal one.
            ViewUtil.setText(
                    holder.middleText,
                    balancePrices[groupPosition],
                    isPortrait ? verticalColumnWidth : horizontalColumnWidth,
                    dataTextSize,
                    balanceIndex != groupPosition ? getNormalTextColor() : getHighlightTextColor()
            );


            holder.rightDataView.setStkItem(optionData.getItem(optionData.getNameAt(groupPosition * 2 + 1)));
            holder.rightDataView.invalidate();

            // A bound row follows the header: the put side takes rightDataLayout's offset and the
            // call side its negative; with no offset both are reset to 0.
            if (scrollOffsetX != 0) {
                ((FinanceDataLayout) convertView.findViewById(R.id.list_item_option_t_right_column_data)).scrollTo(rightDataLayout.getScrollX(), 0);

                ((FinanceDataLayout) convertView.findViewById(R.id.list_item_option_t_left_column_data)).scrollTo(-rightDataLayout.getScrollX(), 0);
            } else {
                ((FinanceDataLayout) convertView.findViewById(R.id.list_item_option_t_right_column_data)).scrollTo(0, 0);
                ((FinanceDataLayout) convertView.findViewById(R.id.list_item_option_t_left_column_data)).scrollTo(0, 0);
            }
            return convertView;
        }
    }

    /**
     * Parts of one inflated row, kept as the row view's tag.
     */
    private class ViewHolder {
        OptionTFrameRowView leftDataView;
        TextView middleText;
        OptionTFrameRowView rightDataView;
    }

    /**
     * Rebuilds both header title strips for the current orientation. Each title is one pixel
     * narrower than a column and paired with a 1px divider, so title plus divider fill one column.
     * The left strip runs from column 0 to columnCount-1 with dividers between titles; the right
     * strip runs in reverse with a divider before each title, mirroring the put rows.
     */
    private void createColumnTitles() {
        if (debugEnabled) {
            Log.d("BaseOptionTFrame", "createColumnTitle");
        }
        // Earlier titles are removed first, since this runs again on every orientation switch.
        if (((FinanceDataLayout) rootView.findViewById(R.id.option_t_frame_column_left_title)).getChildCount() > 0) {
            ((FinanceDataLayout) rootView.findViewById(R.id.option_t_frame_column_left_title)).removeAllViews();
        }

        ((FinanceDataLayout) rootView.findViewById(R.id.option_t_frame_column_left_title)).setIsTitle(true);

        LinearLayout.LayoutParams columnParams = new LinearLayout.LayoutParams(
                ((int) (isPortrait ? verticalColumnWidth : horizontalColumnWidth)) - 1,
                (int) ViewUtil.dpToPx(activity, getResources().getInteger(R.integer.list_title_height))
        );

        LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(
                1,
                (int) ViewUtil.dpToPx(activity, 32)
        );

        for (int i = 0; i < columnCount; i++) {
            TextView title = new TextView(activity);
            title.setBackgroundColor(getTitleBackgroundColor());
            title.setGravity(Gravity.CENTER);
            ViewUtil.setText(
                    title,
                    columnTitles[i],
                    ((int) (isPortrait ? verticalColumnWidth : horizontalColumnWidth)),
                    titleTextSize,
                    getTitleTextColor()
            );
            title.setTag("left_" + i);
            title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (debugEnabled)
                        Log.d("BaseOptionTFrame", "v=" + v.getTag().toString());
                }
            });

            View divider = new View(activity);
            divider.setBackgroundColor(Color.BLACK);

            ((FinanceDataLayout) rootView.findViewById(R.id.option_t_frame_column_left_title)).addView(title, columnParams);

            // No divider follows the last left title, so the strip ends flush against the middle
            // column.
            if (i < (columnCount - 1)) {

                ((FinanceDataLayout) rootView.findViewById(R.id.option_t_frame_column_left_title)).addView(divider, dividerParams);
            }
        }

        ((TextView) rootView.findViewById(R.id.option_t_frame_column_middle_title)).setBackgroundColor(getTitleBackgroundColor());
        ((TextView) rootView.findViewById(R.id.option_t_frame_column_middle_title)).getLayoutParams().width = ((int) (isPortrait ? verticalColumnWidth : horizontalColumnWidth));
        ((TextView) rootView.findViewById(R.id.option_t_frame_column_middle_title)).getLayoutParams().height = (int) ViewUtil.dpToPx(activity, getResources().getInteger(R.integer.list_title_height));
        ((TextView) rootView.findViewById(R.id.option_t_frame_column_middle_title)).setTag("COMPLIANCE_TITLE");
        ((TextView) rootView.findViewById(R.id.option_t_frame_column_middle_title)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (debugEnabled)


                    Log.d("BaseOptionTFrame", "v=" + v.getTag().toString());
            }
        });
        ViewUtil.setText(((TextView) rootView.findViewById(R.id.option_t_frame_column_middle_title)),
                textProperties.getProperty("COMPLIANCE_TITLE", "履約價"),
                ((int) (isPortrait ? verticalColumnWidth : horizontalColumnWidth)),
                titleTextSize,
                getTitleTextColor()
        );

        if (((FinanceDataLayout) rootView.findViewById(R.id.option_t_frame_column_right_title)).getChildCount() > 0) {
            ((FinanceDataLayout) rootView.findViewById(R.id.option_t_frame_column_right_title)).removeAllViews();
        }
        ((FinanceDataLayout) rootView.findViewById(R.id.option_t_frame_column_right_title)).setIsTitle(true);

        for (int i = columnCount - 1; i >= 0; i--) {
            TextView title = new TextView(activity);
            title.setBackgroundColor(getTitleBackgroundColor());
            title.setGravity(Gravity.CENTER);
            ViewUtil.setText(
                    title,
                    columnTitles[i],
                    ((int) (isPortrait ? verticalColumnWidth : horizontalColumnWidth)),
                    titleTextSize,
                    getTitleTextColor()
            );
            title.setTag("right_" + i);
            title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (debugEnabled)

                        Log.d("BaseOptionTFrame", "v=" + v.getTag().toString());
                }
            });

            View divider = new View(activity);
            divider.setBackgroundColor(Color.BLACK);


            // Every right title, including the last, gets a divider placed before it.
            if (i >= 0) {
                ((FinanceDataLayout) rootView.findViewById(R.id.option_t_frame_column_right_title)).addView(divider, dividerParams);
            }

            ((FinanceDataLayout) rootView.findViewById(R.id.option_t_frame_column_right_title)).addView(title, columnParams);

        }
    }

    /**
     * Switches the header to landscape: hides the title bar, shows the landscape subtitle row and
     * wires its month, rotate and page buttons. The page buttons move selectedIndex within
     * 0..functionIds.size()-1, clear the month and the all-months choice, and query again.
     */
    private void setupHorizontalLayout() {
        getTitleBar().hide();


        verticalSubTitleLayout.setVisibility(View.GONE);
        horizontalSubTitleLayout.setVisibility(View.VISIBLE);

        changeMonthButton = (DratetoButton) horizontalSubTitleLayout.findViewById(R.id.option_t_frame_change_month_btn);
        changeMonthButton.getLayoutParams().height = buttonHeight;
        ViewUtil.setText(
                changeMonthButton,
                inMonth,
                (int) ViewUtil.getScreenWidth(activity) / 6,
                buttonTextSize,
                Color.WHITE
        );
        // With a single month the button gets no listener; queryOptionEx repeats this check after
        // each reply.
        if (monthNames != null && monthNames.length <= 1) {
            changeMonthButton.setOnClickListener(null);
        } else {
            changeMonthButton.setOnClickListener(monthClickListener);
        }

        horizontalSubTitleView = (TextView) horizontalSubTitleLayout.findViewById(R.id.option_t_frame_horizental_sub_title);
        ViewUtil.setText(
                horizontalSubTitleView,
                "--",
                (int) (ViewUtil.getScreenWidth(activity) - subTitleOffset),
                subTitleTextSize,
                Color.YELLOW
        );

        horizontalRotateButton = (ImageButton) horizontalSubTitleLayout.findViewById(R.id.option_t_frame_horizental_rotate_btn);
        horizontalRotateButton.setContentDescription("橫式旋轉鈕");
        horizontalRotateButton.setImageResource(R.drawable.ic_screen_rotate);
        horizontalRotateButton.setBackgroundResource(ColorUtil.getAttrValue(ThemeColors.buttonBackground));
        horizontalRotateButton.getLayoutParams().height = buttonHeight;
        horizontalRotateButton.getLayoutParams().width = buttonWidth;
        horizontalRotateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (debugEnabled) {
                    Log.d("BaseOptionTFrame", "橫式旋轉");
                }

                // State and scroll bound change before initScroller and createColumnTitles, which
                // read both; the list stays hidden until message 4 rebuilds it.
                isPortrait = !isPortrait;
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

                maxScrollColumn = columnCount - 2;

                initScroller();

                createColumnTitles();

                initVerticalLayout();


                rootView.findViewById(R.id.option_t_frame_expanablelistview).setVisibility(View.GONE);
                mainHandler.sendEmptyMessage(4);
            }
        });


        pageUpButton = (DratetoButton) horizontalSubTitleLayout.findViewById(R.id.option_t_frame_horizental_up_btn);

        pageUpButton.getLayoutParams().width = buttonWidth;
        pageUpButton.getLayoutParams().height = buttonHeight;
        ViewUtil.setText(
                pageUpButton,
                getResources().getString(R.string.BtnPageUp),
                buttonWidth - buttonTextSize,
                buttonTextSize,
                Color.WHITE
        );

        pageUpButton.setVisibility(View.VISIBLE);

        pageUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (debugEnabled) {
                    Log.d("BaseOptionTFrame", "橫式更換上一檔");
                }

                // Disables both page buttons so another tap cannot start a second query before
                // this one returns; switchUpDnButtonStatus turns them back on.
                setPageButtonsEnabled(true);
                allMonthsSelected = false;

                // At the first product the index stays 0, so the same product is queried again.
                if (selectedIndex <= 0) {
                    selectedIndex = 0;

                } else {
                    selectedIndex--;

                }
                inMonth = "";
                queryOptionEx();
            }
        });


        pageDownButton = (DratetoButton) horizontalSubTitleLayout.findViewById(R.id.option_t_frame_horizental_dn_btn);
        pageDownButton.getLayoutParams().width = buttonWidth;
        pageDownButton.getLayoutParams().height = buttonHeight;
        ViewUtil.setText(
                pageDownButton,
                getResources().getString(R.string.BtnPageDown),
                buttonWidth - buttonTextSize,
                buttonTextSize,
                Color.WHITE
        );

        pageDownButton.setVisibility(View.VISIBLE);

        pageDownButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (debugEnabled) {
                    Log.d("BaseOptionTFrame", "橫式更換下一檔");
                }
                setPageButtonsEnabled(true);
                allMonthsSelected = false;

                // At the last product the index stays at size-1, so the same product is queried
                // again.
                if (selectedIndex >= functionIds.size() - 1) {
                    selectedIndex = functionIds.size() - 1;


                } else {
                    selectedIndex++;
                }
                inMonth = "";
                queryOptionEx();


            }
        });


        switchUpDnButtonStatus(selectedIndex);
    }


    /**
     * Sets up the three header strips and their scrollers for the current orientation: the side
     * strips are two columns wide in portrait and three in landscape, the middle title row spans
     * both sides plus one column, and the left strip is scrolled to its far end so the columns
     * next to the middle show. With a 1080 px portrait width, columns are 216 px and
     * maxScrollColumn 10 puts the left strip at 2160.
     */
    private void initScroller() {
        if (debugEnabled) {
            Log.d("BaseOptionTFrame", "initScroller");
        }
        // Scrollers are created once; later calls reuse them, so rows already bound keep working
        // with the same instances.
        if (leftScroller == null) {
            leftScroller = ScrollerCompat.create(activity);
        }

        // From API 26, landscape takes one seventh of the screen height; below that, and in
        // portrait, one seventh of the screen width.
        if (android.os.Build.VERSION.SDK_INT >= 26) {
            if (isPortrait) {
                horizontalColumnWidth = (int) (ViewUtil.getScreenWidth(activity) / 7f);
            } else {
                horizontalColumnWidth = (int) (ViewUtil.getScreenHeight(activity) / 7f);
            }
        } else {
            horizontalColumnWidth = (int) (ViewUtil.getScreenWidth(activity) / 7f);
        }

        leftDataLayout = (FinanceDataLayout) rootView.findViewById(R.id.option_t_frame_column_left_title);
        leftDataLayout.setScroller(leftScroller);
        leftDataLayout.resetScroll();
        leftDataLayout.getLayoutParams().width = ((int) (isPortrait ? verticalColumnWidth * 2 : horizontalColumnWidth * 3));

        if (rightScroller == null) {
            rightScroller = ScrollerCompat.create(activity);
        }

        rightDataLayout = (FinanceDataLayout) rootView.findViewById(R.id.option_t_frame_column_right_title);
        rightDataLayout.setScroller(rightScroller);
        rightDataLayout.resetScroll();
        rightDataLayout.getLayoutParams().width = ((int) (isPortrait ? verticalColumnWidth * 2 : horizontalColumnWidth * 3));

        if (titleScroller == null) {
            titleScroller = ScrollerCompat.create(activity);
        }
        FinanceRowLayout titleLayout = (FinanceRowLayout) rootView.findViewById(R.id.option_t_frame_column_main_title);
        titleLayout.setScroller(titleScroller);
        titleLayout.setIsTitle(true);
        titleLayout.resetScroll();
        ((LinearLayout.LayoutParams) rootView.findViewById(R.id.option_t_frame_column_main_title).getLayoutParams()).width = ((int) (isPortrait ? verticalColumnWidth * columnCount * 2 + verticalColumnWidth : horizontalColumnWidth * columnCount * 2 + horizontalColumnWidth));
        rootView.findViewById(R.id.option_t_frame_column_main_title).setBackgroundColor(getTitleBackgroundColor());


        if (debugEnabled)
            Log.d("BaseOptionTFrame", "scrollTo=" + (maxScrollColumn * (isPortrait ? verticalColumnWidth : horizontalColumnWidth)) + ":scrollerMaxColumn=" + maxScrollColumn + ":verticalColumnWidth=" + verticalColumnWidth + ":horizentalColumnWidth=" + horizontalColumnWidth);
        leftDataLayout.scrollTo(maxScrollColumn * (isPortrait ? verticalColumnWidth : horizontalColumnWidth), 0);
    }

    /**
     * Delegates to the subclass.
     */
    private void refreshOptionList() {
        refreshDisplay();
    }

    /**
     * Updates the header's time, price and change for the given item, writing each text only when
     * it differs and flashing its underline once pushes have arrived. deal and yClose must be
     * numeric. Price colours are red above yClose, green below and yellow when equal. Example:
     * deal 105.5 over yClose 100 gives 105.5 and 5.50, both red; a deal of 0 shows yClose in green
     * as the price and a white -- as the change.
     */
    private void updateHeader(STKItem item) {
        if (item.deal == null) return;

        float closePrice = Float.parseFloat(item.deal);
        float compPrice = Float.parseFloat(item.yClose);
        float diff = closePrice - compPrice;


        // Time is written as hour:minute:second exactly as stored on the item, with no padding
        // added.
        String currentTime = String.format("%s:%s:%s", item.hour, item.minute, item.second);

        if (!timeValueText.getText().equals(currentTime)) {


            ViewUtil.setText(
                    timeValueText,
                    currentTime,
                    (int) ViewUtil.getScreenWidth(activity) / 4,
                    valueTextSize,
                    Color.WHITE
            );
            if (hasData) {


                // The underline is sized from the text view's width at this moment.
                rootView.findViewById(R.id.option_t_frame_title_time_val_under_line).getLayoutParams().width = timeValueText.getWidth();


                flashUnderline(rootView.findViewById(R.id.option_t_frame_title_time_val_under_line));
            }
        }

        String currentPrice = PriceFormatUtils.format(item.marketType, item.deal);

        if (!priceValueText.getText().equals(currentPrice)) {


            int color;


            if (closePrice > compPrice) {
                color = Color.RED;
            } else if (closePrice < compPrice) {
                color = Color.GREEN;
            } else {
                color = Color.YELLOW;
            }
            try {
                // A deal of 0 shows yClose as the price.
                if (Float.parseFloat(item.deal) == 0f) {
                    ViewUtil.setText(
                            priceValueText,
                            item.yClose,
                            (int) ViewUtil.getScreenWidth(activity) / 4,
                            valueTextSize,
                            color
                    );

                } else {

                    ViewUtil.setText(
                            priceValueText,
                            item.deal,
                            (int) ViewUtil.getScreenWidth(activity) / 4,
                            valueTextSize,
                            color
                    );

                }
            } catch (Exception ex) {
                ViewUtil.setText(
                        priceValueText,
                        item.yClose,
                        (int) ViewUtil.getScreenWidth(activity) / 4,
                        valueTextSize,
                        color
                );
            }
            if (hasData) {


                rootView.findViewById(R.id.option_t_frame_title_price_val_under_line).getLayoutParams().width = priceValueText.getWidth();


                flashUnderline(rootView.findViewById(R.id.option_t_frame_title_price_val_under_line));
            }
        }
        int color = Color.WHITE;
        String upDwValue = "--";

        // No change is shown until there is a positive deal; an unchanged price also shows --.
        if (closePrice > 0) {


            if (diff > 0) {
                color = Color.RED;
                upDwValue = priceFormat.format(diff);
            } else if (diff < 0) {
                color = Color.GREEN;
                upDwValue = priceFormat.format(diff);

            } else {

                upDwValue = "--";
            }
        } else {

            upDwValue = "--";
        }

        if (!upDownValueText.getText().toString().equals(upDwValue)) {


            ViewUtil.setText(
                    upDownValueText,
                    upDwValue,
                    (int) ViewUtil.getScreenWidth(activity) / 4,
                    valueTextSize,
                    color
            );
            if (hasData) {


                rootView.findViewById(R.id.option_t_frame_up_dn_price_val_under_line).getLayoutParams().width = upDownValueText.getWidth();


                flashUnderline(rootView.findViewById(R.id.option_t_frame_up_dn_price_val_under_line));
            }
        }
    }

    /**
     * Switches the header to portrait: shows the title bar, lets the subclass reset the scrolls
     * and build its titles, resets the subtitle to -- and wires the rotate button. That button
     * moves to landscape with maxScrollColumn columnCount-3, then rebuilds scrollers, titles and
     * the landscape header before message 4 rebuilds the list.
     */
    private void initVerticalLayout() {
        getTitleBar().show();

        resetColumnScroll();

        horizontalSubTitleLayout.setVisibility(View.GONE);

        setupVerticalTitles();

        verticalSubTitleView = (TextView) rootView.findViewById(R.id.option_t_frame_vertical_sub_title);
        ViewUtil.setText(
                verticalSubTitleView,
                "--",
                (int) (ViewUtil.getScreenWidth(activity) - subTitleOffset),
                subTitleTextSize,
                Color.YELLOW
        );

        rotateButton = (ImageButton) rootView.findViewById(R.id.option_t_frame_vertical_rotate_btn);
        rotateButton.setContentDescription("選擇權旋轉");
        rotateButton.setImageResource(R.drawable.ic_screen_rotate);
        rotateButton.setBackgroundResource(ColorUtil.getAttrValue(ThemeColors.buttonBackground));
        rotateButton.getLayoutParams().height = arrowButtonHeight;
        // The rotate button is a tenth of the screen wide.
        rotateButton.getLayoutParams().width = (int) (ViewUtil.getScreenWidth(activity) / 10.0f);
        rotateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (debugEnabled)
                    Log.d("BaseOptionTFrame", "直式旋轉");

                isPortrait = !isPortrait;
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                maxScrollColumn = columnCount - 3;

                initScroller();

                createColumnTitles();

                setupHorizontalLayout();
                rootView.findViewById(R.id.option_t_frame_expanablelistview).setVisibility(View.GONE);
                mainHandler.sendEmptyMessage(4);
            }
        });

        switchUpDnButtonStatus(selectedIndex);
    }

    /**
     * Keeps the title bar matched to the orientation held in isPortrait, which may come from saved
     * state.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (isPortrait) {
            getTitleBar().show();
        } else {
            getTitleBar().hide();
        }
    }

    /**
     * For request 101, adds every call and put to a custom list. Each name is the title text, then
     * the middle value, then C or P, so with title T and value 100 the pair becomes T100C and
     * T100P. Without loaded data it only shows a waiting message.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        if (requestCode == 101) {
            if (optionData != null && optionData.getDateList() != null && optionData.getDateList().length > 0) {
                ArrayList<STKItem> items = new ArrayList<STKItem>();
                String MonthDay = getTitleView().getText().toString();
                // The month and price lists are read with the index of getDateList, so they must
                // be at least as long.
                for (int i = 0; i < optionData.getDateList().length; i++) {
                    STKItem item = new STKItem();
                    STKItem item2 = new STKItem();

                    item.code = optionData.getMonthList()[i];
                    item.name = MonthDay + optionData.getDateList()[i] + "C";
                    item.marketType = optionData.getItem(item.code).marketType;
                    items.add(item);

                    item2.code = optionData.getPriceList()[i];
                    item2.name = MonthDay + optionData.getDateList()[i] + "P";

                    item2.marketType = optionData.getItem(item2.code).marketType;
                    items.add(item2);
                }

                Bundle extra = new Bundle();
                extra.putString("FunctionType", "EventManager");
                extra.putString("FunctionEvent", "AddCustomList");
                Bundle config = new Bundle();
                config.putParcelableArrayList("ItemSet", items);

                extra.putBundle("Config", config);

                host.doFunctionEvent(extra);
            } else {
                ToastUtil.show(activity, textProperties.getProperty("DATA_LOADING_PLEASE_WAIT"));
            }
        }

        super.onActivityResult(requestCode, resultCode, intent);
    }


    /**
     * Reads the product lists and the OSF flag from the fragment config, restores or creates the
     * per-page state, and fixes the column set and pixel sizes used everywhere else. Titles and
     * keys are parallel arrays of twelve entries, ordered from a side's outermost column to the
     * one next to the middle.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (debugEnabled)
            Log.d("BaseOptionTFrame", "onCreate");

        mActivity = activity;
        mSetting = config;
        float width = ViewUtil.getScreenWidth(activity);
        float height = ViewUtil.getScreenHeight(activity);

        // Both layout classes get the screen size here, before onCreateView inflates any of them.
        FinanceRowLayout.initScreenSize(activity, width, height);
        FinanceDataLayout.initScreenSize(activity, width, height);

        textProperties = PropertyLoader.getMessageProperties(activity);
        configProperties = PropertyLoader.getConfigProperties(activity);

        functionIds = config.getStringArrayList("functionIDs");
        functionNames = config.getStringArrayList("functionNames");

        isOsf = config.getBoolean("isOSF", false);

        // Saved state brings back the data, position and orientation; without it, selectedIndex
        // starts from the config's selected entry and the page starts in portrait.
        if (savedInstanceState != null) {
            codePositionBundle = savedInstanceState.getBundle("mCodePosition");
            positionCodeBundle = savedInstanceState.getBundle("mPositionCode");
            inMonth = savedInstanceState.getString("inMonth");
            selectedIndex = savedInstanceState.getInt("optionProductsIndex");
            isPortrait = savedInstanceState.getBoolean("isPortrait");
            optionData = (OptionData) savedInstanceState.getParcelable("optionData");
            stkItem = (STKItem) savedInstanceState.getParcelable("stkItem");

            updateTimes = savedInstanceState.getBundle("updateTime");
            updateFlags = savedInstanceState.getBundle("updateFlag");

        } else {
            codePositionBundle = new Bundle();
            positionCodeBundle = new Bundle();
            inMonth = "";
            selectedIndex = config.getInt("selected");
            isPortrait = true;
            optionData = new OptionData();
            stkItem = new STKItem();

            updateTimes = new Bundle();
            updateFlags = new Bundle();
        }

        priceFormat = new DecimalFormat("#0.00");

        columnTitles = new String[]{
                textProperties.getProperty("DATE"),
                textProperties.getProperty("YCLOSE"),
                textProperties.getProperty("OPEN"),
                textProperties.getProperty("LOW"),
                textProperties.getProperty("HI"),
                textProperties.getProperty("VOLUME"),
                textProperties.getProperty("STARTDAY"),
                textProperties.getProperty("SELL"),
                textProperties.getProperty("BUY"),
                textProperties.getProperty("RANGE"),
                textProperties.getProperty("UPDN_PRICE"),
                textProperties.getProperty("DEAL")
        };
        columnKeys = new String[]{
                "DATE",
                "YCLOSE",
                "OPEN",
                "LOW",
                "HI",
                "VOLUME",
                "STARTDAY",
                "SELL",
                "BUY",
                "RANGE",
                "UPDN_PRICE",
                "DEAL"
        };
        columnCount = columnTitles.length;

        reversedColumnKeys = new String[columnCount];
        // k counts up while i counts down, so reversedColumnKeys[0] is DEAL and
        // reversedColumnKeys[11] is DATE.
        for (int i = columnCount - 1, k = 0; i >= 0; i--, k++) {
            reversedColumnKeys[k] = columnKeys[i];
        }
        if (debugEnabled)
            Log.d("BaseOptionTFrame", "width=" + ViewUtil.getScreenWidth(activity) + ":hight=" + ViewUtil.getScreenHeight(activity));

        // Five portrait columns fill the screen width.
        verticalColumnWidth = (int) (ViewUtil.getScreenWidth(activity) / 5.0f);
        rowHeight = ((int) ViewUtil.dpToPx(activity, 32));
        valueTextSize = (int) ViewUtil.dpToPx(activity, 18);
        titleTextSize = (int) ViewUtil.dpToPx(activity, 18);
        dataTextSize = (int) ViewUtil.dpToPx(activity, 18);
        subTitleTextSize = (int) ViewUtil.dpToPx(activity, 18);
        subTitleOffset = (int) ViewUtil.dpToPx(activity, 12);
        arrowButtonHeight = (int) ViewUtil.dpToPx(activity, 24);
        buttonWidth = (int) ViewUtil.dpToPx(activity, 36);
        buttonHeight = (int) ViewUtil.dpToPx(activity, 24);
        buttonTextSize = (int) ViewUtil.dpToPx(activity, 12);

        titleLineColor = ColorUtil.getAttrValue(ThemeColors.underlineColor);
    }

    /**
     * Inflates the page, builds the header for the current orientation, sets up the scrollers,
     * titles and the list with its slide and fling handling, and leaves every control disabled
     * until the first adapter build re-enables them. pendingListener is set before the inherited
     * setup runs.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        pendingListener = true;
        super.onCreateView(inflater, container, savedInstanceState);
        if (debugEnabled)
            Log.d("BaseOptionTFrame", "onCreateView");

        host.setBottomMenuVisible(true);
        // Build number 3 uses the normal action bar layout instead of the option one.
        if (GlobalConfig.buildNumber == 3) {
            actionBarView = inflater.inflate(R.layout.actionbar_normal, container, false);
        } else {
            actionBarView = inflater.inflate(R.layout.actionbar_option_t_frame, container, false);
        }
        mActionBarView = actionBarView;

        rootView = inflater.inflate(R.layout.fragment_option_t_frame_v2, container, false);

        FunctionUtil.initView(activity, rootView);

        verticalSubTitleLayout = (RelativeLayout) rootView.findViewById(R.id.option_t_frame_vertical_sub_title_main_layout);
        horizontalSubTitleLayout = (RelativeLayout) rootView.findViewById(R.id.option_t_frame_horizental_sub_title_main_layout);

        // maxScrollColumn is set here, before initScroller below scrolls the left title strip by
        // it.
        if (isPortrait) {
            maxScrollColumn = columnCount - 2;
            initVerticalLayout();
        } else {
            maxScrollColumn = columnCount - 3;
            setupHorizontalLayout();
        }
        rootView.findViewById(R.id.option_t_frame_call_put_layout).getLayoutParams().height = getCallPutLayoutHeight();
        ViewUtil.setText(
                (TextView) rootView.findViewById(R.id.option_t_frame_call),
                textProperties.getProperty("OPTION_CALL"),
                ((int) (isPortrait ? verticalColumnWidth : horizontalColumnWidth)),
                ViewUtil.dpToPx(activity, 16),
                Color.WHITE
        );
        ViewUtil.setText(
                (TextView) rootView.findViewById(R.id.option_t_frame_put),
                textProperties.getProperty("OPTION_PUT"),
                ((int) (isPortrait ? verticalColumnWidth : horizontalColumnWidth)),
                ViewUtil.dpToPx(activity, 16),
                Color.WHITE
        );
        ViewUtil.setText(
                (TextView) rootView.findViewById(R.id.option_t_frame_title_time),
                textProperties.getProperty("OPTION_TIME"),
                ((int) (isPortrait ? verticalColumnWidth : horizontalColumnWidth)),
                ViewUtil.dpToPx(activity, 16),
                Color.WHITE
        );

        ViewUtil.setText(
                (TextView) rootView.findViewById(R.id.option_t_frame_title_price),
                textProperties.getProperty("OPTION_PRICE"),
                ((int) (isPortrait ? verticalColumnWidth : horizontalColumnWidth)),
                ViewUtil.dpToPx(activity, 16),
                Color.WHITE
        );

        timeValueText = (TextView) rootView.findViewById(R.id.option_t_frame_title_time_val);
        // Underlines start GONE and a quarter of the screen wide; updateHeader later resizes each
        // to its text.
        rootView.findViewById(R.id.option_t_frame_title_time_val_under_line).setVisibility(View.GONE);
        rootView.findViewById(R.id.option_t_frame_title_time_val_under_line).setBackgroundColor(titleLineColor);
        rootView.findViewById(R.id.option_t_frame_title_time_val_under_line).getLayoutParams().width = ((int) ViewUtil.getScreenWidth(activity) / 4);
        rootView.findViewById(R.id.option_t_frame_title_time_val_under_line).getLayoutParams().height = lineHeight;

        priceValueText = (TextView) rootView.findViewById(R.id.option_t_frame_title_price_val);
        rootView.findViewById(R.id.option_t_frame_title_price_val_under_line).setVisibility(View.GONE);
        rootView.findViewById(R.id.option_t_frame_title_price_val_under_line).setBackgroundColor(titleLineColor);
        rootView.findViewById(R.id.option_t_frame_title_price_val_under_line).getLayoutParams().width = ((int) ViewUtil.getScreenWidth(activity) / 4);
        rootView.findViewById(R.id.option_t_frame_title_price_val_under_line).getLayoutParams().height = lineHeight;

        upDownValueText = (TextView) rootView.findViewById(R.id.option_t_frame_up_dn_price_val);
        rootView.findViewById(R.id.option_t_frame_up_dn_price_val_under_line).setVisibility(View.GONE);
        rootView.findViewById(R.id.option_t_frame_up_dn_price_val_under_line).setBackgroundColor(titleLineColor);
        rootView.findViewById(R.id.option_t_frame_up_dn_price_val_under_line).getLayoutParams().width = ((int) ViewUtil.getScreenWidth(activity) / 4);
        rootView.findViewById(R.id.option_t_frame_up_dn_price_val_under_line).getLayoutParams().height = lineHeight;

        // Scrollers and title strips must exist before the list, because bound rows read
        // rightDataLayout's offset.
        initScroller();

        createColumnTitles();

        expandableListView = (FinanceListExpanableListView) rootView.findViewById(R.id.option_t_frame_expanablelistview);

        expandableListView.init(
                activity,
                new FinanceListExpanableListView.SlideListener() {
                    @Override
                    public void onScrollEnd() {
                    }

                    @Override
                    public void onDown(float touchDownX, float touchDownY) {
                        scrollStartX = touchDownX;


                    }

                    // Moves both sides by the finger's horizontal movement when the touch began
                    // over a side strip; the middle column ignores slides. Over the call strip the
                    // distance is negated, so a slide on either side drives the put offset the
                    // same way. With 216 px portrait columns and ten hidden columns, offsets run
                    // from 0 to 2160.
                    @Override
                    public void onSliding(int moveDistanceX) {
                        if (debugEnabled)
                            Log.d("BaseOptionTFrame", "moveDistanceX=" + moveDistanceX);

                        boolean willScrollColumn = false;

                        if (scrollStartX <= (isPortrait ? verticalColumnWidth * 2 : horizontalColumnWidth * 3)) {
                            willScrollColumn = true;
                            moveDistanceX = -moveDistanceX;
                        } else if (scrollStartX >= ViewUtil.getScreenWidth(activity) - (isPortrait ? verticalColumnWidth * 2 : horizontalColumnWidth * 3)) {
                            willScrollColumn = true;
                        }
                        if (willScrollColumn) {
                            // At or below 0 with a negative movement, rows and strips snap back to
                            // the start and the offset becomes 0.
                            if (rightDataLayout.getScrollX() <= 0 && moveDistanceX < 0) {

                                for (int i = 0; i < expandableListView.getChildCount(); i++) {

                                    if (expandableListView.getChildAt(i).findViewById(R.id.list_item_option_t_right_column_data) != null) {
                                        expandableListView.getChildAt(i).findViewById(R.id.list_item_option_t_right_column_data).scrollTo(0, 0);
                                        expandableListView.getChildAt(i).findViewById(R.id.list_item_option_t_left_column_data).scrollTo(0, 0);
                                    }
                                }

                                leftDataLayout.scrollTo(maxScrollColumn * (isPortrait ? verticalColumnWidth : horizontalColumnWidth), 0);

                                rightDataLayout.scrollTo(0, 0);
                                scrollOffsetX = 0;
                            } else if (rightDataLayout.getScrollX() > maxScrollColumn * (isPortrait ? verticalColumnWidth : horizontalColumnWidth) && moveDistanceX > 0) {

                                // Past the end with a positive movement, everything snaps to
                                // maxScrollColumn columns: puts at the positive offset, call rows
                                // at its negative, the left strip at 0.
                                for (int i = 0; i < expandableListView.getChildCount(); i++) {
                                    if (expandableListView.getChildAt(i).findViewById(R.id.list_item_option_t_right_column_data) != null) {
                                        expandableListView.getChildAt(i).findViewById(R.id.list_item_option_t_right_column_data).scrollTo(maxScrollColumn * (isPortrait ? verticalColumnWidth : horizontalColumnWidth), 0);
                                        expandableListView.getChildAt(i).findViewById(R.id.list_item_option_t_left_column_data).scrollTo(-maxScrollColumn * (isPortrait ? verticalColumnWidth : horizontalColumnWidth), 0);
                                    }
                                }

                                leftDataLayout.scrollTo(0, 0);
                                rightDataLayout.scrollTo(maxScrollColumn * (isPortrait ? verticalColumnWidth : horizontalColumnWidth), 0);

                                scrollOffsetX = maxScrollColumn * (isPortrait ? verticalColumnWidth : horizontalColumnWidth);
                            } else {


                                // Otherwise rows, strips and scrollOffsetX move by the distance,
                                // the call side in the opposite direction.
                                for (int i = 0; i < expandableListView.getChildCount(); i++) {
                                    if (expandableListView.getChildAt(i).findViewById(R.id.list_item_option_t_right_column_data) != null) {
                                        expandableListView.getChildAt(i).findViewById(R.id.list_item_option_t_right_column_data).scrollBy(moveDistanceX, 0);
                                        expandableListView.getChildAt(i).findViewById(R.id.list_item_option_t_left_column_data).scrollBy(-moveDistanceX, 0);
                                    }
                                }

                                leftDataLayout.scrollBy(-moveDistanceX, 0);
                                rightDataLayout.scrollBy(moveDistanceX, 0);
                                scrollOffsetX += moveDistanceX;
                            }
                            if (debugEnabled)
                                Log.d("BaseOptionTFrame", "onSliding scrollXPos=" + scrollOffsetX);
                        }
                    }

                    @Override
                    public void onItemClick(int l, String result) {
                    }

                    @Override
                    public void onItemLongClick(int from, String result) {
                    }

                    @Override
                    public void onCancel() {
                    }


                    @Override
                    public void onFlingStart(float touchDownX, float touchDownY) {
                        flingStartX = touchDownX;

                    }

                    // Starts a fling on both side scrollers, bounded to 0..maxScrollColumn
                    // columns, with opposite velocities for the two sides; over the call strip the
                    // put scroller gets the reversed velocity, over the put strip the call
                    // scroller does. scrollOffsetX takes the final position of the touched side's
                    // scroller, and visible rows are invalidated because they share these
                    // scrollers.
                    @Override
                    public void onFling(int xPos, int yPos, int velocityX, int velocityY, int minXPos, int maxXPos, int minPos, int maxPos, int overX, int overY) {

                        boolean willScrollColumn = false;


                        if (scrollStartX <= (isPortrait ? verticalColumnWidth * 2 : horizontalColumnWidth * 3)) {
                            willScrollColumn = true;
                            if (debugEnabled)
                                Log.d("BaseOptionTFrame", "fling 左邊==" + leftDataLayout.getScrollX() + "==" + rightDataLayout.getScrollX());
                            rightScroller.fling(
                                    rightDataLayout.getScrollX(),
                                    yPos,
                                    -velocityX,
                                    velocityY,
                                    minXPos,
                                    maxScrollColumn * (isPortrait ? verticalColumnWidth : horizontalColumnWidth),
                                    minPos,
                                    maxPos,
                                    overX,
                                    overY
                            );
                            rightDataLayout.invalidate();


                            leftScroller.fling(
                                    leftDataLayout.getScrollX(),
                                    yPos,
                                    velocityX,
                                    velocityY,
                                    minXPos,
                                    maxScrollColumn * (isPortrait ? verticalColumnWidth : horizontalColumnWidth),
                                    minPos,
                                    maxPos,
                                    overX,
                                    overY
                            );
                            leftDataLayout.invalidate();
                            scrollOffsetX = leftScroller.getFinalX();
                        } else if (scrollStartX >= ViewUtil.getScreenWidth(activity) - (isPortrait ? verticalColumnWidth * 2 : horizontalColumnWidth * 3)) {
                            if (debugEnabled)
                                Log.d("BaseOptionTFrame", "fling 右邊==" + leftDataLayout.getScrollX() + "==" + rightDataLayout.getScrollX());
                            willScrollColumn = true;
                            rightScroller.fling(
                                    rightDataLayout.getScrollX(),
                                    yPos,
                                    velocityX,
                                    velocityY,
                                    minXPos,
                                    maxScrollColumn * (isPortrait ? verticalColumnWidth : horizontalColumnWidth),
                                    minPos,
                                    maxPos,
                                    overX,
                                    overY
                            );
                            rightDataLayout.invalidate();


                            leftScroller.fling(
                                    leftDataLayout.getScrollX(),
                                    yPos,
                                    -velocityX,
                                    velocityY,
                                    minXPos,
                                    maxScrollColumn * (isPortrait ? verticalColumnWidth : horizontalColumnWidth),
                                    minPos,
                                    maxPos,
                                    overX,
                                    overY
                            );

                            leftDataLayout.invalidate();

                            if (debugEnabled) {
                                Log.d("BaseOptionTFrame", maxScrollColumn * verticalColumnWidth + "===" + overX);
                            }

                            scrollOffsetX = rightScroller.getFinalX();
                        }
                        if (willScrollColumn) {


                            for (int i = 0; i < expandableListView.getChildCount(); i++) {
                                if (expandableListView.getChildAt(i).findViewById(R.id.list_item_option_t_right_column_data) != null) {
                                    expandableListView.getChildAt(i).findViewById(R.id.list_item_option_t_right_column_data).invalidate();
                                    expandableListView.getChildAt(i).findViewById(R.id.list_item_option_t_left_column_data).invalidate();
                                }
                            }
                            if (debugEnabled)
                                Log.d("BaseOptionTFrame", "onFling scrollXPos=" + scrollOffsetX + ":velocityX=" + velocityX);
                        }
                    }

                    @Override
                    public void onUp() {
                    }
                }
        );
        // No group indicator and a transparent cache hint, since rows never expand.
        expandableListView.setGroupIndicator(null);
        expandableListView.setCacheColorHint(0);
        expandableListView.setOnGroupExpandListener(null);
        // Builds the adapter at once from whatever data is present, before the first reply
        // arrives.
        mainHandler.sendEmptyMessage(3);

        // Controls stay off until a later adapter build re-enables them through
        // switchUpDnButtonStatus.
        if (isPortrait) {
            leftArrowView.setEnabled(false);
            leftArrowView.setClickable(false);
            rightArrowView.setEnabled(false);
            rightArrowView.setClickable(false);
            rotateButton.setEnabled(false);
            rotateButton.setClickable(false);
            monthSelectText.setEnabled(false);
            monthSelectText.setClickable(false);
        } else {
            pageUpButton.setEnabled(false);
            pageUpButton.setClickable(false);
            pageDownButton.setEnabled(false);
            pageDownButton.setClickable(false);
            horizontalRotateButton.setEnabled(false);
            horizontalRotateButton.setClickable(false);
            changeMonthButton.setEnabled(false);
            changeMonthButton.setClickable(false);
        }
        if (isPortrait) {
            host.setBottomMenuVisible(true);

        } else {
            host.setBottomMenuVisible(false);
        }
        return rootView;
    }

    /**
     * Requests the option list for the selected product and month. On success it rebuilds
     * monthNames and the middle values, subscribes every item code with the underlying first,
     * registers pushListener once, finds the balance row and posts message 2. Gateway, server or
     * parse failures, a timeout and a negative send result each show a toast and close the
     * progress dialog.
     */
    protected void queryOptionEx() {
        if (debugEnabled) {
            Log.d("BaseOptionTFrame", "queryOptEx");
        }

        host.showProgressDialog();

        // Pending mainHandler messages are cleared first, so stale row and table updates for the
        // previous list do not run.
        mainHandler.removeCallbacksAndMessages(null);
        int error = 0;
        PublishTelegram publisher = PublishTelegram.getInstance();

        // With all months chosen the product id gets a '*' prefix; the month filter goes with the
        // request.
        String inputFunctionId = allMonthsSelected ? "*" + functionIds.get(selectedIndex) : functionIds.get(selectedIndex);
        error = publisher.send(isOsf ? "E" : "S", RequestBuilder.getInstance().buildOptionQuery(inputFunctionId, 0, 9999, inMonth), new TelegramCallback() {
            @Override
            public void callback(TelegramResponse result) {
                if (result.gatewayCode == 0) {
                    if (result.serverCode == 0) {
                        optionData = ParserTelegram.parseOptionData(PropertyLoader.readString(result
                                .content));
                        if (optionData != null) {
                            itemPairCount = optionData.getItemsByCode().size() / 2;

                            String[] months = optionData.getCodeList();

                            monthNames = new String[months.length];
                            for (int i = 0; i < months.length; i++) {

                                // Month names come from the part after Opt in each code, and a
                                // leading '*' marks the all-months entry: ABCOpt*07 becomes 07 +
                                // MONTH_NAME + ALL_NAME, and ABCOpt07 becomes 07 + MONTH_NAME.
                                String monthCode = months[i].split("Opt")[1];
                                if (monthCode.startsWith("*")) {
                                    monthNames[i] = monthCode.substring(1, monthCode.length()) + textProperties.getProperty("MONTH_NAME") + textProperties.getProperty("ALL_NAME");
                                } else {
                                    monthNames[i] = monthCode + textProperties.getProperty("MONTH_NAME");
                                }
                            }

                            if (monthNames.length > 1) {
                                monthSelectText.setOnClickListener(getMonthClickListener());
                            } else {
                                monthSelectText.setOnClickListener(null);
                            }
                            if (!isPortrait) {

                                if (monthNames.length > 1) {
                                    changeMonthButton.setOnClickListener(monthClickListener);
                                } else {
                                    changeMonthButton.setOnClickListener(null);
                                }


                            }
                            balancePrices = optionData.getDateList();
                            // The reply's underlying replaces inMonth, so later queries keep the
                            // same month.
                            inMonth = optionData.getUnderlying();
                            totalCount = itemPairCount * 2;
                            String[] idCodes = (String[]) optionData.getItemsByCode().keySet().toArray(new String[0]);
                            // The selected underlying comes first, followed by every option code;
                            // three option codes give a four-entry subscription.
                            String[] allCodes = new String[idCodes.length + 1];
                            for (int i = 0; i < idCodes.length + 1; i++) {
                                if (i == 0) {
                                    allCodes[0] = optionData.getSelectedItem().code;
                                } else {
                                    allCodes[i] = idCodes[i - 1];
                                }
                            }

                            subTitleText = optionData.getSelectedItem().name;
                            PublishTelegram.getInstance().subscribe(isOsf ? "e" : "P", allCodes);


                            // The observer is added only when absent, so repeated queries register
                            // it once.
                            if (!PushManager.getInstance().hasObserver(pushListener))
                                PushManager.getInstance().addObserver(pushListener);
                            else
                                if (debugEnabled) {
                                    Log.d("BaseOptionTFrame", "pushOptEx hasObserver");
                                }
                            findBalancePrice();
                            mainHandler.sendEmptyMessage(2);
                        } else {
                            ToastUtil.show(activity, result.message);
                            host.dismissProgressDialog();
                        }
                    } else {
                        ToastUtil.show(activity, result.message);
                        host.dismissProgressDialog();
                    }
                } else {
                    ToastUtil.show(activity, result.message);
                    host.dismissProgressDialog();
                }
            }

            @Override
            public void callbackTimeout() {
                ToastUtil.show(activity, textProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                host.dismissProgressDialog();
            }
        });

        // A negative return from send is shown as text from getResourceText, and the dialog is
        // closed here.
        if (error < 0) {
            ToastUtil.show(activity, getResourceText(error));
            host.dismissProgressDialog();
        }
    }

    /**
     * Stops pushes and drops every pending handler message, so no delayed row steps or table
     * rebuilds run while paused; onResume or onQuoteUpdate queries and subscribes again.
     */
    @Override
    public void onPause() {
        super.onPause();

        PublishTelegram.getInstance().unsubscribe(isOsf ? "e" : "P");
        PushManager.getInstance().removeObserver(pushListener);

        host.dismissProgressDialog();

        mainHandler.removeCallbacksAndMessages(null);

        callUpdateHandler.removeCallbacksAndMessages(null);

        putUpdateHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Sets the paging controls for the product at focusIndex, pinning selectedIndex at the ends,
     * then always enables the rotate and month controls of the current orientation. At the first
     * product back is off and forward on, at the last the reverse, elsewhere both on. With three
     * products: index 0 enables only forward, 2 only back, 1 both. With one product both are
     * disabled and hidden.
     */
    protected void switchUpDnButtonStatus(int focusIndex) {
        if (debugEnabled) {
            Log.d("BaseOptionTFrame", "switchRightUpBtnStatus=" + focusIndex);
        }

        // Index 0 is checked first, so a single-product list always takes this branch.
        if (focusIndex == 0) {

            selectedIndex = 0;
            if (isPortrait) {
                if (functionIds.size() > 1) {
                    leftArrowView.setClickable(false);
                    leftArrowView.setEnabled(false);
                    rightArrowView.setClickable(true);
                    rightArrowView.setEnabled(true);

                } else {
                    leftArrowView.setClickable(false);
                    leftArrowView.setEnabled(false);
                    rightArrowView.setClickable(false);
                    rightArrowView.setEnabled(false);

                    leftArrowView.setVisibility(View.INVISIBLE);
                    rightArrowView.setVisibility(View.INVISIBLE);
                }

            } else {
                // The landscape rotate button sits left of the up button when paging is possible,
                // and against the right edge when the page buttons are removed.
                if (functionIds.size() > 1) {
                    ((RelativeLayout.LayoutParams) horizontalRotateButton.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                    ((RelativeLayout.LayoutParams) horizontalRotateButton.getLayoutParams()).addRule(RelativeLayout.LEFT_OF, R.id.option_t_frame_horizental_up_btn);

                    pageUpButton.setClickable(false);
                    pageUpButton.setEnabled(false);

                    pageDownButton.setClickable(true);
                    pageDownButton.setEnabled(true);
                } else {
                    ((RelativeLayout.LayoutParams) horizontalRotateButton.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    ((RelativeLayout.LayoutParams) horizontalRotateButton.getLayoutParams()).addRule(RelativeLayout.LEFT_OF, 0);

                    pageUpButton.setClickable(false);
                    pageUpButton.setEnabled(false);
                    pageDownButton.setClickable(false);
                    pageDownButton.setEnabled(false);
                    pageUpButton.setVisibility(View.GONE);
                    pageDownButton.setVisibility(View.GONE);

                }
            }
        } else if (focusIndex >= functionIds.size() - 1) {
            if (debugEnabled) {
                Log.d("BaseOptionTFrame", "switchRightUpBtnStatus:" + selectedIndex);
            }
            selectedIndex = functionIds.size() - 1;
            if (isPortrait) {
                if (functionIds.size() > 1) {
                    leftArrowView.setClickable(true);
                    leftArrowView.setEnabled(true);
                    rightArrowView.setClickable(false);
                    rightArrowView.setEnabled(false);
                } else {
                    leftArrowView.setClickable(false);
                    leftArrowView.setEnabled(false);
                    rightArrowView.setClickable(false);
                    rightArrowView.setEnabled(false);
                    leftArrowView.setVisibility(View.INVISIBLE);
                    rightArrowView.setVisibility(View.INVISIBLE);
                }
            } else {
                if (functionIds.size() > 1) {
                    pageUpButton.setClickable(true);
                    pageUpButton.setEnabled(true);
                    pageDownButton.setClickable(false);
                    pageDownButton.setEnabled(false);
                } else {
                    pageUpButton.setClickable(false);
                    pageUpButton.setEnabled(false);
                    pageDownButton.setClickable(false);
                    pageDownButton.setEnabled(false);
                    pageUpButton.setVisibility(View.INVISIBLE);
                    pageDownButton.setVisibility(View.INVISIBLE);

                }
            }
        } else {
            if (debugEnabled) {
                Log.d("BaseOptionTFrame", "switchRightUpBtnStatus:" + selectedIndex);
            }

            if (isPortrait) {
                if (functionIds.size() > 1) {
                    leftArrowView.setClickable(true);
                    leftArrowView.setEnabled(true);
                    rightArrowView.setClickable(true);
                    rightArrowView.setEnabled(true);
                } else {
                    leftArrowView.setClickable(false);
                    leftArrowView.setEnabled(false);
                    rightArrowView.setClickable(false);
                    rightArrowView.setEnabled(false);
                }
            } else {
                if (functionIds.size() > 1) {
                    pageUpButton.setClickable(true);
                    pageUpButton.setEnabled(true);
                    pageDownButton.setClickable(true);
                    pageDownButton.setEnabled(true);
                } else {
                    pageUpButton.setClickable(false);
                    pageUpButton.setEnabled(false);
                    pageDownButton.setClickable(false);
                    pageDownButton.setEnabled(false);

                }
            }
        }


        if (isPortrait) {
            rotateButton.setEnabled(true);
            rotateButton.setClickable(true);
        } else {
            horizontalRotateButton.setEnabled(true);
            horizontalRotateButton.setClickable(true);
        }
        if (isPortrait) {
            monthSelectText.setEnabled(true);
            monthSelectText.setClickable(true);
        } else {
            changeMonthButton.setEnabled(true);
            changeMonthButton.setClickable(true);
        }
    }


    /** The page controls for the given product; same as switchUpDnButtonStatus. */
    private void setupListModeButton(int focusIndex) {
        switchUpDnButtonStatus(focusIndex);
    }

    /**
     * Passing true disables the arrows in portrait or the page buttons in landscape; false changes
     * nothing.
     */
    protected void setPageButtonsEnabled(boolean enabled) {
        if (enabled) {
            if (isPortrait) {
                leftArrowView.setClickable(false);
                leftArrowView.setEnabled(false);
                rightArrowView.setClickable(false);
                rightArrowView.setEnabled(false);
            } else {
                pageUpButton.setClickable(false);
                pageUpButton.setEnabled(false);
                pageDownButton.setClickable(false);
                pageDownButton.setEnabled(false);
            }
        }
    }

    /**
     * Queries again only when the query server is already connected; otherwise onQuoteUpdate does
     * so when that server reports status 0.
     */
    @Override
    public void onResume() {
        super.onResume();


        if (PushManager.getInstance().isConnected(isOsf ? "E" : "S")) {
            queryOptionEx();
        }
    }

    /**
     * Saves the state that onCreate restores, under the same keys.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBundle("mCodePosition", codePositionBundle);
        outState.putBundle("mPositionCode", positionCodeBundle);
        outState.putString("inMonth", inMonth);
        outState.putInt("optionProductsIndex", selectedIndex);
        outState.putBoolean("isPortrait", isPortrait);
        outState.putParcelable("optionData", optionData);
        outState.putParcelable("stkItem", stkItem);
        outState.putBundle("updateTime", updateTimes);
        outState.putBundle("updateFlag", updateFlags);
        outState.putStringArrayList("functionIDs", functionIds);
        outState.putStringArrayList("functionNames", functionNames);
    }

    /**
     * Back leaves the page from portrait after stopping pushes and pending messages; from
     * landscape it returns to portrait the way the rotate button does and consumes the key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isPortrait) {

                PublishTelegram.getInstance().unsubscribe(isOsf ? "e" : "P");

                mainHandler.removeCallbacksAndMessages(null);

                callUpdateHandler.removeCallbacksAndMessages(null);

                putUpdateHandler.removeCallbacksAndMessages(null);

                activity.onBackPressed();
            } else {
                isPortrait = !isPortrait;
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                maxScrollColumn = columnCount - 2;
                initScroller();
                createColumnTitles();
                initVerticalLayout();

                rootView.findViewById(R.id.option_t_frame_expanablelistview).setVisibility(View.GONE);
                mainHandler.sendEmptyMessage(4);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Handles each pushed quote through the first parsed item only. For an option code it records
     * the pre-match flag, collects the watched columns that changed, merges the update and posts
     * message 5; for the selected underlying it replaces the selected item, recomputes the balance
     * row and posts message 6. View work is left to mainHandler.
     */
    private PushListener pushListener = new PushListener() {
        @Override
        public void onPushError(String title, String result) {
        }

        @Override
        public void onPush(String topic, String tag, byte[] content) {
            ParseResult parseResult = ParserTelegram.parse(ParserTelegram.ParserType.PUSH, PropertyLoader.readString(content));

            ArrayList<STKItem> data = ((ArrayList<STKItem>) parseResult.items);

            STKItem updatedItem = data.get(0);

            // Only codes already present in optionData are treated as option rows.
            if (optionData.getItem(updatedItem.code) != null) {
                if (updatedItem != null) {

                    String dataStatusFLag = updatedItem.status;
                    if (dataStatusFLag != null) {

                        long statusFlag = 0;

                        try {
                            // A status that fails to parse stays 0, which makes isLoaded false.
                            statusFlag = Long.parseLong(dataStatusFLag);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        // bit 0x100 of the status marks the pre-match state
                        if ((statusFlag & 0x100L) > 0) {
                            optionData.isLoaded = true;
                        } else {
                            optionData.isLoaded = false;
                        }
                    }

                    hasData = true;

                    Bundle changedKeys = new Bundle();

                    boolean isCall = optionData.getCodeIndex(updatedItem.code) >= 0;

                    try {

                        for (int i = 0; i < columnCount; i++) {

                            // Compares against the stored item before the merge below, since after
                            // merging no column would differ. A push whose DEAL is 12.5 over a
                            // stored 12.0, with every other watched column null or equal, yields
                            // only the key DEAL.
                            if (StockItemUtil.getValue(updatedItem, columnKeys[i]) != null && !StockItemUtil.getValue(updatedItem, columnKeys[i]).equals(StockItemUtil.getValue(optionData.getItem(updatedItem.code), columnKeys[i]))) {
                                if (isCall) {
                                    callChanged = true;
                                } else {
                                    putChanged = true;
                                }
                                changedKeys.putString(columnKeys[i], columnKeys[i]);
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    StockItemUtil.merge(optionData.getItem(updatedItem.code), updatedItem);

                    Message message = Message.obtain();
                    message.what = 5;
                    // The code travels in obj and the changed keys as the message data, which
                    // message 5 reads back.
                    message.obj = updatedItem.code;
                    message.setData(changedKeys);

                    mainHandler.sendMessage(message);
                } else {
                    hasData = false;

                    if (debugEnabled)
                        Log.d("BaseOptionTFrame", "option=null");
                }
            } else {
                // A code outside the option list is accepted only when it is the selected
                // underlying.
                if (optionData.getSelectedItem().code.equals(updatedItem.code)) {
                    STKItem target = ((ArrayList<STKItem>) parseResult.items).get(0);
                    if (target != null) {
                        hasData = true;
                        // The new item keeps the previous selected item's market type, which
                        // updateHeader passes to PriceFormatUtils.
                        target.marketType = optionData.getSelectedItem().marketType;

                        optionData.setSelectedItem(target);

                        // The balance row may move with the new price; getGroupView reads it on
                        // the next bind.
                        findBalancePrice();

                        mainHandler.sendEmptyMessage(6);
                    } else {
                        hasData = false;

                        if (debugEnabled)
                            Log.d("BaseOptionTFrame", "target=null");
                    }

                } else {
                    hasData = false;

                    if (debugEnabled)
                        Log.d("BaseOptionTFrame", "optionData.getOptionById(idCode)==null");
                }
            }

        }
    };

    /**
     * Reacts to server events: status 0 on the query server queries again, status 0 on the push
     * server subscribes the underlying and all option codes again, and any other status closes the
     * progress dialog.
     */
    @Override
    protected void onQuoteUpdate(TelegramEvent telegramEvent) {
        if (telegramEvent.status == 0) {
            if (telegramEvent.serverName.equals(isOsf ? "E" : "S")) {

                queryOptionEx();
            } else if (telegramEvent.serverName.equals(isOsf ? "e" : "P")) {
                if (optionData.getSelectedItem() != null) {
                    String idCodes[] = (String[]) optionData.getItemsByCode().keySet().toArray(new String[0]);

                    String allCodes[] = new String[idCodes.length + 1];

                    for (int i = 0; i < idCodes.length + 1; i++) {

                        if (i == 0) {

                            allCodes[0] = optionData.getSelectedItem().code;
                        } else {
                            allCodes[i] = idCodes[i - 1];
                        }
                    }

                    subTitleText = optionData.getSelectedItem().name;

                    PublishTelegram.getInstance().subscribe(!isOsf ? "P" : "e", allCodes);
                }
            }
        } else {

            host.dismissProgressDialog();
        }
    }

    /**
     * Allows the swipe-back gesture on this page.
     */
    @Override
    public boolean canSwipeBack() {
        return true;
    }
}
