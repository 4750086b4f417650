/*
 * Shows a price-by-volume table for one stock. Each row is a price level with its accumulated
 * traded volume, a bar scaled to the largest level, and a status mark on the row whose price
 * equals the reference deal price. A deal-list request fills priceItems through loadTickData, and
 * a follow-up tick request supplies newer ticks that mergeTickRows folds into those levels; later
 * pair and push updates repeat the merge. Callbacks reach the views through uiHandler message
 * codes, which switch between the content, progress and error panes, sort, and refresh the
 * adapter. Layout, widths and touch handling branch on GlobalConfig.buildNumber, newStockDetail
 * and isOddLot, and the sort choice and scroll position survive recreation through
 * onSaveInstanceState.
 */
package com.drateto.function;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drateto.telegram.request.RequestBuilder;
import com.drateto.function.object.AppState;
import com.drateto.function.object.ArgumentKeys;
import com.drateto.function.object.StockItemListener;
import com.drateto.function.util.FunctionUtil;
import com.drateto.network.PushListener;
import com.drateto.variable.object.PushManager;
import com.drateto.network.TelegramCallback;
import com.drateto.network.TelegramEvent;
import com.drateto.network.TelegramResponse;
import com.drateto.skin.theme.color.ThemeColors;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.GlobalConfig;
import com.drateto.variable.object.PriceLevel;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.TickData;
import com.drateto.variable.object.TickItem;
import com.drateto.variable.utility.ColorUtil;
import com.drateto.variable.utility.PriceFormatUtils;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.variable.utility.StockItemUtil;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.ActionDialog;
import com.drateto.widget.dialog.DialogHelper;
import com.drateto.widget.FinanceTickView;
import com.drateto.widget.DratetoTextView;

import java.util.ArrayList;

/**
 * Implements StockItemListener so the hosting frame can hand over a different stock through
 * onItemChanged and onStockItemChanged without recreating the fragment.
 */
public class MinutePriceFragment2 extends BaseFragment implements StockItemListener {
    // layout
    protected ListView listView;
    /**
     * The three panes below are switched as a set: each uiHandler case and showMessage leaves
     * exactly one of contentLayout, progressLayout and errorLayout visible.
     */
    protected RelativeLayout contentLayout;
    protected RelativeLayout progressLayout;
    protected RelativeLayout errorLayout;
    /**
     * Row height in pixels, one twentieth of the screen height as computed in onCreate; a 1920 px
     * screen gives 96. notifyListChanged also uses it to report the list height to the parent.
     */
    int rowHeight;

    /**
     * Sort order applied by sortRows: 0 price high to low, 1 price low to high, 2 volume high to
     * low, 3 volume low to high. It is set from the sort dialog and persisted through tmpSort.
     */
    protected int sortOption = 0;
    protected ActionDialog sortDialog;
    protected PriceListAdapter adapter;
    /**
     * First visible list position and the pixel offset of its top edge, recorded by the scroll
     * listener, saved in onSaveInstanceState and restored with setSelectionFromTop.
     */
    protected int scrollTop, scrollPos;

    // data
    ArrayList<String[]> pendingTicks = new ArrayList<>();
    /**
     * Parsed deal-list response; loadTickData rebuilds priceItems from its items and takes its
     * maxVolume.
     */
    TickData tickData;
    /**
     * Latest tick rows. mergeTickRows reads column 3 as the price, column 4 as a running volume
     * compared against totalVolume, and column 6 as the single volume of the tick.
     */
    protected TickData liveData;
    /**
     * The stock on display. It is replaced by the query response, by onPairSelected, by STOCK_PUSH
     * notifications and by onStockItemChanged, so readers must allow it to change between handler
     * messages.
     */
    STKItem currentItem;
    String tmpSortType;
    /**
     * Either "D" or "d"; applySortChange flips it on every sort choice and requestDealDetail sends
     * it with the deal request.
     */
    String sortType = "D";

    /**
     * Largest level volume, used as the maximum of every row's ProgressBar. loadTickData resets it
     * to -1 and then takes tickData.maxVolume; mergeTickRows only ever raises it.
     */
    long maxVolume = -1;
    /**
     * Shared list of price levels written by loadTickData, mergeTickRows and addTickRow and
     * reordered in place by sortRows; the adapter works on a shallow copy handed over by
     * setPriceItems.
     */
    ArrayList<PriceLevel> priceItems = new ArrayList<>();
    /**
     * Sort dialog labels; the position of each label is the sortOption value the dialog assigns,
     * so the order must match the switch in onSingleTapConfirmed and the branches of sortRows.
     */
    String[] sortTypeNames;
    /**
     * Filled from currentItem with this mapping: open, high and low from the same-named fields
     * (odd-lot variants in odd-lot mode), prevClosePrice from deal, upLimitPrice from reference,
     * downLimitPrice from upLimit and refPrice from downLimit. applyPriceColor compares level
     * prices against downLimitPrice and refPrice.
     */
    protected double openPrice, highPrice, lowPrice, prevClosePrice, upLimitPrice, downLimitPrice, refPrice;
    /**
     * Set once the first tick list has been merged; until then onPairSelected stores ticks without
     * merging them. reloadData clears it again.
     */
    private boolean dataLoaded = false;

    /**
     * Running volume already represented in priceItems; a tick whose column 4 exceeds it counts as
     * new in mergeTickRows and onPairSelected.
     */
    long totalVolume;
    /**
     * Figure shown in the combine-volume cell of the reference-price row, taken from the
     * single-volume field or summed from pending tick differences in updateDealSummary.
     */
    double totalAmount;
    /**
     * Volume before the latest update; parseStockPrices seeds it from totalVolume while it is
     * still 0.
     */
    long previousVolume = 0;

    /**
     * -999 means no request outstanding. Each callback drops responses whose requestId differs
     * from the id it checks, so a new request or onRefresh silences replies to older ones.
     * detailCallback is registered under dealRequestId and compares against that.
     */
    protected int dealRequestId = -999, tickRequestId = -999, detailRequestId = -999;
    /**
     * Persisted copy of sortOption, written by applySortChange and saved with the instance state.
     */
    protected int tmpSort;
    /**
     * Set by showMessage; while true onPairSelected and STOCK_PUSH notifications leave the data
     * untouched. onRefresh clears it.
     */
    protected boolean isPaused = false;

    protected View rootView;

    /**
     * Allocated only in classic mode, with one slot per classic title; the PriceListAdapter
     * constructor fills the four slots, so the array must exist before the adapter is built.
     */
    protected int[] columnWidths;
    /**
     * Indexes into columnWidths for the four classic columns.
     */
    protected final static int FIRST_COLUMN = 0;
    protected final static int SECOND_COLUMN = 1;
    protected final static int THIRD_COLUMN = 2;
    protected final static int FOURTH_COLUMN = 3;

    protected String[] classicTitles;

    /**
     * Header views of the classic layout; they are bound only by initStockInfoView, so code
     * touching them runs only in classic mode.
     */
    protected LinearLayout transactionDetailLayout, firstView;
    protected View stockInfoView, timeUnderline, dealUnderline, updnUnderline;
    protected TextView stockNameText;

    /**
     * Header texts bound to the DATE, DEAL and UPDN_PRICE keys of currentItem.
     */
    protected DratetoTextView timeText, dealText, updnText;

    /**
     * The hour:minute:second key seen by the previous refreshTitle; starting empty makes the first
     * refresh animate the time underline.
     */
    protected String lastTimeKey = "";

    /**
     * Keeps the deal and upDown values last shown by refreshTitle so it can animate only the
     * fields that changed.
     */
    protected STKItem prevItem;

    /**
     * Offset added to every list position in NewStockDetail mode so the capped list of maxItems
     * rows starts inside a longer level list; computeFirstVisibleIndex sets it.
     */
    private int visibleStartIndex;

    private int underlineHeight = 5;

    /**
     * Row cap applied by getCount in NewStockDetail mode and window size used by
     * computeFirstVisibleIndex.
     */
    private int maxItems = 100;

    /**
     * Odd-lot mode: prices and volumes come from the odd* fields and requests append ".OD" to the
     * stock code.
     */
    protected boolean isOddLot = false;

    /**
     * In build 0 or the new detail view the action bar is refreshed; a composite build 3 page
     * flagged "Medium" reports its function code to the parent with request code 1.
     */
    @Override
    public void onActivityCreated(Bundle arg0) {
        super.onActivityCreated(arg0);

        if (GlobalConfig.buildNumber == 0 || newStockDetail) {
            if (this.getActionBar() != null) {
                this.getActionBar().update();
            }
        }

        if (composite && GlobalConfig.buildNumber == 3 && config.getBoolean("Medium")) {
            Intent intent = new Intent();
            intent.putExtra("FunctionCode", config.getString("FunctionCode"));
            getParentFragment().onActivityResult(1, 0, intent);
        }
    }

    @Override
    public void onCreate(Bundle arg0) {
        super.onCreate(arg0);

        // A null bundle means first creation: the stock comes from the shared bundle when
        // composite or from the fragment config otherwise, and sort and scroll start at their
        // defaults. A restored bundle is read with the keys onSaveInstanceState writes.
        if (arg0 == null) {
            if (composite) {
                currentItem = (STKItem) FunctionUtil.getSharedBundle().getParcelable(ArgumentKeys.BundleKeys.STK_ITEM);
            } else {
                currentItem = (STKItem) config.getParcelable("stkItem");
            }
            tmpSort = 0;
            tmpSortType = "D";
            scrollPos = 0;
            scrollTop = 0;

            newStockDetail = this.config.getBoolean("NewStockDetail");

            isOddLot = this.config.getBoolean("IsOddLotView", false);
        } else {
            currentItem = (STKItem) arg0.getParcelable("stkItem");
            tmpSort = arg0.getInt("tmpSort");
            tmpSortType = arg0.getString("tmpSortType");
            scrollPos = arg0.getInt("scrollPos");
            scrollTop = arg0.getInt("scrollTop");

            isOddLot = arg0.getBoolean("IsOddLotView", false);
        }

        // Read again outside the branch because the saved bundle carries no NewStockDetail value,
        // so a restored fragment still needs it from config.
        newStockDetail = this.config.getBoolean("NewStockDetail");

        // The working sort state starts from the persisted copies so a restored fragment keeps the
        // last chosen order.
        sortOption = tmpSort;
        sortType = tmpSortType;

        // Both holders start non-null; mergeTickRows returns early only when liveData or its ticks
        // are null.
        tickData = new TickData();
        liveData = new TickData();

        textProperties = PropertyLoader.getMessageProperties(activity);
        configProperties = PropertyLoader.getConfigProperties(activity);

        sortTypeNames = new String[]{
                textProperties.getProperty("DEAL_VOL_PRICE_H_L", "\u50f9 \u5927->\u5c0f"), // 價 大 -> 小
                textProperties.getProperty("DEAL_VOL_PRICE_L_H", "\u50f9 \u5c0f->\u5927"), // 價 小 -> 大
                textProperties.getProperty("DEAL_VOL_VOL_H_L", "\u91cf \u5927->\u5c0f"), // 量 大 -> 小
                textProperties.getProperty("DEAL_VOL_VOL_L_H", "\u91cf \u5c0f->\u5927") // 量 小 -> 大
        };
        // Worked example: a screen 1280 px high gives 1280 / 20 = 64 px per row.
        rowHeight = (int) (ViewUtil.getScreenHeight(activity) / 20.0f);
    }

    /**
     * Clearing the request ids makes replies to requests sent before the refresh fail their id
     * check, and removing all queued handler messages stops pending layout switches or list clears
     * from firing against the refreshed state.
     */
    @Override
    public void onRefresh() {
        dealRequestId = -999;
        tickRequestId = -999;

        detailRequestId = -999;
        isPaused = false;

        resetSortState();

        previousVolume = 0;

        uiHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {

        textProperties = PropertyLoader.getMessageProperties(activity);
        configProperties = PropertyLoader.getConfigProperties(activity);

        // Non-composite pages also build the base view, which sets pendingListener before the base
        // onCreateView runs.
        if (!composite) {
            initBaseView(inflater, container, bundle);
        }

        // Composite pages outside build 3 register for window change and touch notifications;
        // onDestroyView unregisters them for any composite page.
        if (composite && GlobalConfig.buildNumber != 3) {
            AppState.ObserverRegistry.register(this, EnumSet.ObserverType.WINDOW_CHANGE);
            AppState.ObserverRegistry.register(this, EnumSet.ObserverType.WINDOW_TOUCH);
        }

        // The list, panes and header all live in this inflated layout; everything below looks
        // views up inside rootView.
        rootView = inflater.inflate(R.layout.fragment_deal_vol, container, false);

        if (PropertyLoader.isViewTagEnabled(activity)) {
            PropertyLoader.applyViewTags("BaseMinutePrice", rootView);
        }

        contentLayout = (RelativeLayout) rootView.findViewById(R.id.minute_price_main);

        // Empty in this class; it runs after contentLayout is bound and before the panes are
        // looked up, so an override can use contentLayout.
        setupExtraViews();

        progressLayout = (RelativeLayout) rootView.findViewById(R.id.minute_price_progress);
        errorLayout = (RelativeLayout) rootView.findViewById(R.id.minute_price_error);

        // Classic mode, meaning build 0 without the new detail view and without odd lots. The same
        // three-part test recurs throughout the file to choose layouts, widths, header updates and
        // progress dismissal.
        if (GlobalConfig.buildNumber == 0 && !newStockDetail && !isOddLot) {
            classicTitles = new String[]{
                    textProperties.getProperty("CLASSIC_DEAL_VOL_PRICE", "成價"),
                    " ", " ",
                    textProperties.getProperty("CLASSIC_DEAL_VOL_VOL", "成量")
            };

            // Must precede the adapter construction below, which writes all four slots in the same
            // mode.
            columnWidths = new int[classicTitles.length];
        }

        listView = (ListView) rootView.findViewById(R.id.minute_price_listview);
        listView.setContentDescription("分價量表圖表");
        listView.requestFocus();
        listView.setClipChildren(false);
        listView.setDividerHeight(0);

        // The adapter gets the stock and a copy of the still-empty level list; later data reaches
        // it through setPriceItems in notifyListChanged or applySortChange.
        adapter = new PriceListAdapter(activity);
        adapter.setStockItem(currentItem);
        adapter.setPriceItems(priceItems);

        listView.setAdapter(adapter);

        // Restores the position restored in onCreate; it is applied again after the touch listener
        // is set.
        listView.setSelectionFromTop(scrollPos, scrollTop);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            // State 0 is idle, so the saved position is updated only when a scroll settles, while
            // the top offset of the first child is recorded on every state change; an empty list
            // records 0.
            @Override
            public void onScrollStateChanged(AbsListView arg0, int arg1) {
                if (arg1 == 0) { // SCROLL_STATE_IDLE
                    scrollPos = listView.getFirstVisiblePosition();
                }

                if (priceItems != null) {
                    View view = listView.getChildAt(0);
                    scrollTop = (view != null ? view.getTop() : 0);
                }
            }

            @Override
            public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
            }
        });
        listView.setVerticalScrollBarEnabled(false);
        listView.setSelector(R.drawable.null_list_selector);

        final GestureDetector detector = new GestureDetector(activity,
                new DetailGestureListener());

        // Outside classic mode the list itself feeds the gesture detector. In classic mode neither
        // the list nor the rows (see getView) get one, so double tap and the single-tap sort
        // dialog are unavailable there.
        if (GlobalConfig.buildNumber != 0 || newStockDetail || isOddLot) {
            listView.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View view, MotionEvent motionevent) {
                    return detector.onTouchEvent(motionevent);
                }
            });
        }

        listView.setSelectionFromTop(scrollPos, scrollTop);

        // Classic mode also shows the stock header with name, time, deal and up-down values.
        if (GlobalConfig.buildNumber == 0 && !newStockDetail && !isOddLot) {
            initOptionalViews();

            initStockInfoView();

            updateStockName();
        }

        // In the new detail view the list gives up focus, unlike the requestFocus call made
        // earlier for the other modes.
        if (newStockDetail) {
            listView.setFocusable(false);
            listView.setFocusableInTouchMode(false);
        }

        return rootView;
    }

    /**
     * Empty hooks in this class. getView calls styleStatusText and styleVolumeBar only for rows
     * that have a price level, so an override never sees a null level.
     */
    void initOptionalViews() {
    }

    void setupExtraViews() {
    }

    void styleVolumeBar(int position, ProgressBar volumeBar) {
    }

    void styleStatusText(PriceLevel priceLevel, DratetoTextView textView, int width) {
    }

    /**
     * Builds the classic header: the name text found by tag, a 25 dp summary strip, three bound
     * value texts and three underlines. Each underline is a quarter of the screen wide and stays
     * invisible until refreshTitle plays the fade animation on it. onResume calls this again, so
     * every step must tolerate running twice.
     */
    private void initStockInfoView() {
        stockInfoView = rootView.findViewById(R.id.view_stock_info);
        stockInfoView.setVisibility(View.VISIBLE);

        // The stock name view is located by its tag inside the info view rather than by id.
        stockNameText = (TextView) stockInfoView.findViewWithTag("TextStockID");
        stockNameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(activity, 16));

        firstView = (LinearLayout) rootView.findViewById(R.id.layout_firstview);
        firstView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                (int) ViewUtil.dpToPx(activity, 25)));
        firstView.setBackgroundResource(R.drawable.shape_first_view_classic);
        firstView.setVisibility(View.VISIBLE);
        firstView.invalidate();

        ((TextView) rootView.findViewById(R.id.tv_time_title)).setText(textProperties.getProperty("OPTION_TIME", "時:"));
        ((TextView) rootView.findViewById(R.id.tv_deal_title)).setText(textProperties.getProperty("OPTION_PRICE", "價:"));

        timeText = (DratetoTextView) rootView.findViewById(R.id.tv_time);
        timeText.setGravity(Gravity.CENTER_VERTICAL);
        timeText.setTextSize(ViewUtil.dpToPx(activity, 16));
        timeText.setStkItemKey("DATE");
        timeText.setSTKItem(currentItem);
        timeText.setTextColor(Color.WHITE);

        dealText = (DratetoTextView) rootView.findViewById(R.id.tv_deal);
        dealText.setGravity(Gravity.RIGHT);
        dealText.setTextSize(ViewUtil.dpToPx(activity, 16));
        dealText.setStkItemKey("DEAL");
        dealText.setSTKItem(currentItem);

        updnText = (DratetoTextView) rootView.findViewById(R.id.tv_updn);
        updnText.setGravity(Gravity.RIGHT);
        updnText.setTextSize(ViewUtil.dpToPx(activity, 16));
        updnText.setStkItemKey("UPDN_PRICE");
        updnText.setSTKItem(currentItem);

        timeText.invalidate();
        dealText.invalidate();
        updnText.invalidate();

        // The time underline sits to the right of its title, while the deal and up-down underlines
        // align with the right edges of their value texts.
        timeUnderline = firstView.findViewById(R.id.transaction_detail_title_time_val_under_line);
        timeUnderline.setVisibility(View.INVISIBLE);
        timeUnderline.setBackgroundColor(-56321);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                (int) ViewUtil.getScreenWidth(activity) / 4, underlineHeight);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        lp.addRule(RelativeLayout.RIGHT_OF, R.id.tv_time_title);
        timeUnderline.setLayoutParams(lp);
        timeUnderline.invalidate();

        dealUnderline = firstView.findViewById(R.id.transaction_detail_title_deal_val_under_line);
        dealUnderline.setVisibility(View.INVISIBLE);
        dealUnderline.setBackgroundColor(-56321);
        lp = new RelativeLayout.LayoutParams(
                (int) ViewUtil.getScreenWidth(activity) / 4, underlineHeight);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        lp.addRule(RelativeLayout.ALIGN_RIGHT, R.id.tv_deal);
        dealUnderline.setLayoutParams(lp);
        dealUnderline.invalidate();

        updnUnderline = firstView.findViewById(R.id.transaction_detail_title_updnl_val_under_line);
        updnUnderline.setVisibility(View.INVISIBLE);
        updnUnderline.setBackgroundColor(-56321);
        lp = new RelativeLayout.LayoutParams(
                (int) ViewUtil.getScreenWidth(activity) / 4, underlineHeight);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        lp.addRule(RelativeLayout.ALIGN_RIGHT, R.id.tv_updn);
        updnUnderline.setLayoutParams(lp);
        updnUnderline.invalidate();

        // A fresh holder with null deal and upDown means the first refreshTitle after building the
        // header animates only the time underline.
        prevItem = new STKItem();
    }

    /**
     * Double tap hands control to the surrounding screen; a confirmed single tap opens the sort
     * dialog.
     */
    protected class DetailGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // Build 3 reports to the parent: request code 100 with the configured Area as result
            // code in the simple layout, code 101 otherwise.
            if (GlobalConfig.buildNumber == 3) {
                if (config.getBoolean("Simple")) {
                    final int area = config.getInt("Area");

                    getParentFragment().onActivityResult(100, area, null);
                } else {
                    getParentFragment().onActivityResult(101, 0, null);
                }
            } else if (GlobalConfig.buildNumber == 2 || newStockDetail) {
                // Without a FRAME value the double tap is still consumed but nothing is broadcast.
                String frameName = config.getString("FRAME");

                if (frameName == null) {
                    return true;
                }

                Bundle data = new Bundle();
                data.putString("FRAME", frameName);

                AppState.ObserverRegistry.notifyObservers(EnumSet.ObserverType.NOTIFICATION_WINDOW_CHANGE, data, null);
            }
            // Returning true consumes the tap so the list does not also treat it as a click.
            return true;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2,
                                float distanceX, float distanceY) {
            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        /**
         * Fires only after the detector rules out a double tap, so a double tap never opens the
         * dialog as well.
         */
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            try {
                sortDialog = DialogHelper.INSTANCE.createListDialog(
                        activity,
                        sortTypeNames,
                        textProperties.getProperty(
                                "DEAL_VOL_PLEASE_SELECT_SORT_TYPE", ""),
                        true,
                        textProperties.getProperty("CANCEL", ""),
                        new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> arg0,
                                                    View arg1, int arg2, long arg3) {
                                // The dialog is closed before the choice is handled. Each valid
                                // position sets sortOption and posts code 9, which runs
                                // applySortChange on the handler; any other position leaves the
                                // sort alone.
                                sortDialog.dismiss();

                                switch (arg2) {
                                    case 0:
                                        sortOption = 0;
                                        uiHandler.sendEmptyMessage(9);
                                        break;
                                    case 1:
                                        sortOption = 1;
                                        uiHandler.sendEmptyMessage(9);
                                        break;
                                    case 2:
                                        sortOption = 2;
                                        uiHandler.sendEmptyMessage(9);
                                        break;
                                    case 3:
                                        sortOption = 3;
                                        uiHandler.sendEmptyMessage(9);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        });

                sortDialog.show();
            } catch (Exception ex) {
                // A failure while building or showing the dialog is logged and the tap is still
                // consumed.
                ex.printStackTrace();
            }
            return true;
        }
    }

    /**
     * Appends a new level from snapshotData[index], which holds a formatted price and a single
     * volume. A null price or the "NO" mark written by mergeTickRows for rows already merged adds
     * nothing. For market type "06" the volume text is multiplied by 1000 and truncated, so "2.5"
     * becomes 2500; other markets parse it as a whole number, and a fractional value throws to the
     * caller.
     */
    protected void addTickRow(String[][] snapshotData, int index) {
        if (snapshotData[index][0] != null) {
            if (!snapshotData[index][0].equals("NO")) {

                String volume = "";
                if (currentItem.marketType.equals("06")) {
                    volume = String.valueOf((int) (Double.parseDouble(snapshotData[index][1]) * 1000));
                } else {
                    volume = String.valueOf(Long.parseLong(snapshotData[index][1]));
                }

                PriceLevel priceLevel = new PriceLevel();

                priceLevel.priceText = PriceFormatUtils.formatPrice(currentItem.marketType, snapshotData[index][0]);
                priceLevel.volumeText = PriceFormatUtils.formatVolume(activity, currentItem.marketType, volume);
                priceLevel.price = Double.parseDouble(snapshotData[index][0]);
                priceLevel.volume = Long.parseLong(volume);

                priceItems.add(priceLevel);

            }
        }
    }

    /**
     * Swaps the field values of the levels at index and index + 1 instead of swapping list slots,
     * so the adapter's shallow copy, which shares the same objects, sees the new order too. With
     * fewer than index + 2 levels it does nothing; for example size 3 and index 2 is a no-op.
     */
    protected void swapRows(int index) {
        if (priceItems.size() > 0) {
            if (priceItems.size() - 1 >= index + 1) {
                PriceLevel priceLevelPrev = priceItems.get(index);
                PriceLevel priceLevelNext = priceItems.get(index + 1);

                String priceStr = priceLevelNext.priceText;
                priceLevelNext.priceText = priceLevelPrev.priceText;
                priceLevelPrev.priceText = priceStr;

                String volumeStr = priceLevelNext.volumeText;
                priceLevelNext.volumeText = priceLevelPrev.volumeText;
                priceLevelPrev.volumeText = volumeStr;

                double price2 = priceLevelNext.price;
                priceLevelNext.price = priceLevelPrev.price;
                priceLevelPrev.price = price2;

                long volume = priceLevelNext.volume;
                priceLevelNext.volume = priceLevelPrev.volume;
                priceLevelPrev.volume = volume;
            }
        }
    }

    /**
     * Guards run in order: no stock, a stock carrying an error, product type "ZZ" and market type
     * "05" each show a message and stop. A composite page then parses prices and requests deals
     * directly, subject to hasSpecialPermission in the new detail view; a standalone page shows
     * progress and queries the stock first.
     */
    protected void refreshData() {

        if (currentItem == null) {
            return;
        }

        if (currentItem.error != null) {
            showMessage("ERROR");

            if (GlobalConfig.buildNumber == 0 && !newStockDetail && !isOddLot) {
                ((BaseFragment) getParentFragment()).host.dismissProgress();
            }

            return;
        }

        if (currentItem.productType != null && currentItem.productType.equals("ZZ")) {
            if (GlobalConfig.buildNumber == 0 && !newStockDetail && !isOddLot) {
                ((BaseFragment) getParentFragment()).host.dismissProgress();
            }

            showMessage("05");

            return;
        }

        if (currentItem.marketType != null && currentItem.marketType.equals("05")) {
            if (currentItem.marketType.equals("05")) {
                // Unlike the checks above, this dismissal tests only the build number.
                if (GlobalConfig.buildNumber == 0) {
                    ((BaseFragment) getParentFragment()).host.dismissProgress();
                }

                showMessage("05");
            }

            return;
        }

        if (composite) {
            if (!newStockDetail || hasSpecialPermission()) {
                parseStockPrices();

                requestDealDetail();
            } else {
                showMessage(null);
            }
        } else {
            Message msg = new Message();
            msg.what = 1;
            uiHandler.sendMessage(msg);

            requestQueryItem();
        }
    }

    /**
     * True when the function table for the stock's product, market and code contains "100030". A
     * null table gives false, and any exception while reading it, including a null entry, is
     * swallowed and also gives false.
     */
    private boolean hasSpecialPermission() {
        boolean hasPermission = false;

        try {
            String functionTable[] = PropertyLoader.getFunctionCodes(activity, currentItem.productType, currentItem.marketType, currentItem.code);
            if (functionTable != null) {
                for (int i = 0; i < functionTable.length; i++) {
                    if (functionTable[i].equals("100030")) {
                        hasPermission = true;
                        break;
                    }
                }
            }
        } catch (Exception e) {
        }
        return hasPermission;
    }

    /**
     * The Handler(Callback) constructor binds to the looper of the thread that creates the
     * fragment, and callbacks from the network post here instead of touching views. Codes: 0 end
     * of loading, 1 progress, 4 refresh, 5 reparse prices, 6 touch, 7 list refresh, 8 error with
     * text, 9 sort change, 10 clear rows.
     */
    protected Handler uiHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            String message = null;
            switch (msg.what) {
                // End of loading: classic mode dismisses the host's progress indicator. The new
                // detail view goes to the error pane through showMessage(null); other modes reveal
                // the content.
                case 0:
                    if (GlobalConfig.buildNumber == 0 && !newStockDetail && !isOddLot) {
                        ((BaseFragment) getParentFragment()).host.dismissProgress();
                    }
                    if (newStockDetail) {
                        showMessage(null);
                        contentLayout.setVisibility(View.GONE);
                        errorLayout.setVisibility(View.VISIBLE);
                    } else {
                        contentLayout.setVisibility(View.VISIBLE);
                        errorLayout.setVisibility(View.GONE);
                    }
                    progressLayout.setVisibility(View.GONE);
                    return true;
                case 1:
                    // The new detail view never shows this fragment's own progress pane.
                    if (newStockDetail) {
                        return true;
                    }

                    contentLayout.setVisibility(View.GONE);
                    progressLayout.setVisibility(View.VISIBLE);
                    errorLayout.setVisibility(View.GONE);
                    return true;
                case 4:
                    refreshData();
                    return true;
                case 5:
                    // Recomputes the price fields from currentItem after a push or pair update,
                    // with the same field mapping as parseStockPrices; an item carrying an error
                    // leaves the previous values in place.
                    if (currentItem.error == null) {
                        if (isOddLot) {
                            openPrice = Double.parseDouble(PropertyLoader.toNumberString(currentItem.oddOpen));
                            highPrice = Double.parseDouble(PropertyLoader.toNumberString(currentItem.oddHigh));
                            lowPrice = Double.parseDouble(PropertyLoader.toNumberString(currentItem.oddLow));
                            prevClosePrice = Double.parseDouble(PropertyLoader.toNumberString(currentItem.oddDeal));
                            upLimitPrice = Double.parseDouble(PropertyLoader.toNumberString(currentItem.reference));
                            downLimitPrice = Double.parseDouble(PropertyLoader.toNumberString(currentItem.upLimit));
                            refPrice = Double.parseDouble(PropertyLoader.toNumberString(currentItem.downLimit));
                        } else {
                            openPrice = Double.parseDouble(PropertyLoader.toNumberString(currentItem.open));
                            highPrice = Double.parseDouble(PropertyLoader.toNumberString(currentItem.high));
                            lowPrice = Double.parseDouble(PropertyLoader.toNumberString(currentItem.low));
                            prevClosePrice = Double.parseDouble(PropertyLoader.toNumberString(currentItem.deal));
                            upLimitPrice = Double.parseDouble(PropertyLoader.toNumberString(currentItem.reference));
                            downLimitPrice = Double.parseDouble(PropertyLoader.toNumberString(currentItem.upLimit));
                            refPrice = Double.parseDouble(PropertyLoader.toNumberString(currentItem.downLimit));
                        }
                    }
                    if (GlobalConfig.buildNumber == 0 && !newStockDetail && !isOddLot) {
                        refreshTitle();
                    }
                    return true;
                // Posted for WINDOW_TOUCH notifications; consumed with no effect.
                case 6:
                    return true;
                // Sorts and hands the levels to the adapter, refreshes the classic header, then
                // reveals the content pane.
                case 7:
                    notifyListChanged();
                    if (GlobalConfig.buildNumber == 0 && !newStockDetail && !isOddLot) {
                        refreshTitle();
                    }
                    contentLayout.setVisibility(View.VISIBLE);
                    progressLayout.setVisibility(View.GONE);
                    errorLayout.setVisibility(View.GONE);
                    return true;
                case 8:
                    if (GlobalConfig.buildNumber == 0 && !newStockDetail && !isOddLot) {
                        ((BaseFragment) getParentFragment()).host.dismissProgress();
                    }
                    // msg.obj becomes the key showMessage interprets; a missing object becomes an
                    // empty string, which showMessage treats like any unrecognised text.
                    if (msg.obj == null) {
                        message = "";
                    } else {
                        message = msg.obj.toString();
                    }
                    showMessage(message);
                    progressLayout.setVisibility(View.GONE);
                    contentLayout.setVisibility(View.GONE);
                    errorLayout.setVisibility(View.VISIBLE);
                    return true;
                case 9:
                    applySortChange();
                    return true;
                case 10:
                    // Empties the shared list and gives the adapter an empty copy so stale rows
                    // from the previous stock disappear at once.
                    if (priceItems != null)
                        priceItems.clear();
                    adapter.setPriceItems(priceItems);
                    adapter.notifyDataSetChanged();
                    return true;
            }

            // Unknown codes are reported as unhandled.
            return false;
        }
    });

    /**
     * Pauses live updates and shows the error pane. The text is chosen by key: null, "ERROR" for
     * currentItem.error, "05" and the codes "11", "12", "13" for unsupported products, timeout, no
     * deal data, peter-code errors, and otherwise the message itself, such as
     * "gatewayCode=0\npeterCode=3". Every text is fitted to the screen width at 16 dp.
     */
    private void showMessage(String message) {
        isPaused = true;
        contentLayout.setVisibility(View.GONE);
        progressLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);

        try {
            // Expects the first child of the error pane to be a TextView; any failure while
            // setting the text is logged and the pane still shows.
            TextView messageView = (TextView) errorLayout.getChildAt(0);

            if (message == null) {
                if (newStockDetail) {
                    ViewUtil.setFitText(messageView, textProperties.getProperty("STOCK_DETAIL_NOT_SUPPORT"),
                            (int) ViewUtil.getScreenWidth(activity), ViewUtil.dpToPx(activity, 16), -1);
                } else {
                    ViewUtil.setFitText(messageView, message + textProperties.getProperty("DEAL_VOL_EXTRA_TITLE"),
                            (int) ViewUtil.getScreenWidth(activity), ViewUtil.dpToPx(activity, 16), -1);
                }
            } else if (message.equals("ERROR")) {
                ViewUtil.setFitText(messageView, currentItem.error + textProperties.getProperty("DEAL_VOL_EXTRA_TITLE"),
                        (int) ViewUtil.getScreenWidth(activity), ViewUtil.dpToPx(activity, 16), -1);
            } else if (message.equals("05")) {
                if (newStockDetail) {
                    ViewUtil.setFitText(messageView, textProperties.getProperty("FUNCTION_NOT_SUPPORT_2"),
                            (int) ViewUtil.getScreenWidth(activity), ViewUtil.dpToPx(activity, 16), -1);
                } else {
                    ViewUtil.setFitText(messageView, textProperties.getProperty("DEAL_VOL_NO_SUPPORT_PRODUCT_FUNCTION", ""),
                            (int) ViewUtil.getScreenWidth(activity), ViewUtil.dpToPx(activity, 16), -1);
                }
            } else if (!message.equals("11") && !message.equals("12") && !message.equals("13")) {
                if (message.equals("HANDLER_CALLBACK_TIMEOUT")) {
                    ViewUtil.setFitText(messageView, textProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT", ""),
                            (int) ViewUtil.getScreenWidth(activity), ViewUtil.dpToPx(activity, 16), -1);
                } else if (message.equals("QUERY_DEAL_NO_DATA")) {
                    // With no deal data, the text depends on whether function "100054" is enabled
                    // for the product and market: a no-data message if it is, a not-supported
                    // message if not.
                    if (PropertyLoader.hasFunction(activity, currentItem.productType, currentItem.marketType, "100054")) {
                        ViewUtil.setFitText(messageView, textProperties.getProperty("DEAL_VOL_NO_DATA", ""),
                                (int) ViewUtil.getScreenWidth(activity), ViewUtil.dpToPx(activity, 16), -1);
                    } else if (newStockDetail) {
                        ViewUtil.setFitText(messageView, textProperties.getProperty("FUNCTION_NOT_SUPPORT_2"),
                                (int) ViewUtil.getScreenWidth(activity), ViewUtil.dpToPx(activity, 16), -1);
                    } else {
                        ViewUtil.setFitText(messageView, textProperties.getProperty("DEAL_VOL_NO_SUPPORT_PRODUCT_FUNCTION", ""),
                                (int) ViewUtil.getScreenWidth(activity), ViewUtil.dpToPx(activity, 16), -1);
                    }
                } else if (message.equals("HANDLER_CALLBACK_PETER_CODE_ERROR")) {
                    ViewUtil.setFitText(messageView, message + "\n" + textProperties.getProperty("DEAL_VOL_EXTRA_TITLE"),
                            (int) ViewUtil.getScreenWidth(activity), ViewUtil.dpToPx(activity, 16), -1);
                } else if (newStockDetail) {
                    ViewUtil.setFitText(messageView, message,
                            (int) ViewUtil.getScreenWidth(activity), ViewUtil.dpToPx(activity, 16), -1);
                } else {
                    ViewUtil.setFitText(messageView, message + textProperties.getProperty("DEAL_VOL_EXTRA_TITLE"),
                            (int) ViewUtil.getScreenWidth(activity), ViewUtil.dpToPx(activity, 16), -1);
                }
            } else if (newStockDetail) {
                ViewUtil.setFitText(messageView, textProperties.getProperty("FUNCTION_NOT_SUPPORT_2"),
                        (int) ViewUtil.getScreenWidth(activity), ViewUtil.dpToPx(activity, 16), -1);
            } else {
                ViewUtil.setFitText(messageView, textProperties.getProperty("DEAL_VOL_NO_SUPPORT_PRODUCT_FUNCTION", ""),
                        (int) ViewUtil.getScreenWidth(activity), ViewUtil.dpToPx(activity, 16), -1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // In the new detail view the pane turns black and the parent is told through request code
        // 102 with result -1.
        if (newStockDetail) {
            errorLayout.setBackgroundColor(Color.BLACK);
            BaseFragment fragment = (BaseFragment) getParentFragment();
            if (fragment != null) {
                fragment.onActivityResult(102, -1, null);
            }
        }
    }

    /**
     * Index, futures and options items show only the name; every other stock shows "name(code)".
     * Nothing happens before initStockInfoView has bound the name view.
     */
    private void updateStockName() {
        if (stockNameText != null && currentItem != null) {
            if (STKItem.isIndex(currentItem)
                    || STKItem.isFutures(currentItem)
                    || STKItem.isOptions(currentItem)) {
                stockNameText.setText(currentItem.name);
            } else {
                stockNameText.setText(currentItem.name + "(" + currentItem.code + ")");
            }
        }
    }

    /**
     * Outside classic mode it first shows progress. A null stock shows the default message; a
     * missing code or market ends loading with code 0. Simulated mode sends a local deal query
     * answered by dealCallback, mapping sort letter "d" to "p" and anything else to "P"; otherwise
     * the deal command goes to the stock's server and detailCallback answers it. In both cases the
     * id is stored in dealRequestId.
     */
    protected void requestDealDetail() {
        if (GlobalConfig.buildNumber != 0 || newStockDetail || isOddLot) {
            Message msg = new Message();
            msg.what = 1;
            uiHandler.sendMessage(msg);
        }

        if (currentItem == null) {
            showMessage(null);

            if (GlobalConfig.buildNumber == 0 && !newStockDetail && !isOddLot) {
                ((BaseFragment) getParentFragment()).host.dismissProgress();
            }

            return;
        }

        if (currentItem.code == null || currentItem.marketType == null) {
            Message msg = new Message();
            msg.what = 0;
            uiHandler.sendMessage(msg);
        } else {

            if (GlobalConfig.isSimulatedMode()) {
                String searchType = "";

                if ("d".equals(sortType)) {
                    searchType = "p";
                } else {
                    searchType = "P";
                }

                dealRequestId = PublishTelegram.getInstance().sendLocal(RequestBuilder.getInstance().buildDealQuery(
                        currentItem.code,
                        searchType), dealCallback);
            } else {
                // Odd-lot requests use the code with ".OD" appended both to pick the server and
                // inside the command.
                String destinatingAddress = PublishTelegram.getInstance().getServerName(isOddLot ? currentItem.code + ".OD" : currentItem.code, true);

                dealRequestId = PublishTelegram.getInstance().send(
                        destinatingAddress,
                        RequestBuilder.getInstance().buildDealCommand(
                                isOddLot ? currentItem.code + ".OD" : currentItem.code, currentItem.marketType,
                                sortType),
                        detailCallback);
            }

            // A negative id means the send failed: the id's resource text is toasted and loading
            // ends with code 0.
            if (dealRequestId < 0) {
                ToastUtil.show(activity, getResourceText(dealRequestId));

                Message msg = new Message();
                msg.what = 0;
                uiHandler.sendMessage(msg);
            }
        }
    }

    /**
     * Queries the stock snapshot. On success the first parsed item replaces currentItem and its
     * prices are parsed; a standalone page also subscribes to the stock's push channel and
     * registers pushListener once. Failure codes and timeouts go to the error pane through code 8.
     */
    protected void requestQueryItem() {
        detailRequestId = PublishTelegram.getInstance().send(
                PublishTelegram.getInstance().getServerName(currentItem.code, true),
                RequestBuilder.getInstance().buildStockQuery(currentItem.code),
                new TelegramCallback() {

                    @Override
                    public void onResponse(TelegramResponse response) {
                        // A reply to an older query, or one arriving after onRefresh reset the id,
                        // is dropped.
                        if (response.requestId != detailRequestId) {
                            return;
                        }

                        if (response.peterCode == 0 && response.gatewayCode == 0) {
                            ArrayList<STKItem> queryData = ParserTelegram
                                    .parseStock(ParserTelegram.ParserType.QUERY,
                                            PropertyLoader.decodeData(response.rawData)).list;

                            STKItem item = queryData.get(0);

                            if (item != null) {
                                currentItem = item;
                                parseStockPrices();

                                if (!composite) {
                                    PublishTelegram telegram = PublishTelegram.getInstance();
                                    telegram.subscribe(telegram.getServerName(currentItem.code, false), currentItem.code);

                                    if (!PushManager.getInstance().hasPushListener(pushListener)) {
                                        PushManager.getInstance().addPushListener(pushListener);
                                    }
                                }

                                // The old total is kept as previousVolume before the new one is
                                // parsed, and a missing volume field leaves totalVolume as it was.
                                previousVolume = totalVolume;
                                if (currentItem.volume != null) {
                                    totalVolume = MinutePriceFragment.parseVolume(currentItem);
                                }
                            }
                        } else {
                            String errorMsg = String
                                    .format("gatewayCode=%s\npeterCode=%s",
                                            Integer.toString(response.gatewayCode),
                                            Integer.toString(response.peterCode));

                            Message msg = new Message();
                            msg.what = 8;
                            msg.obj = errorMsg;
                            uiHandler.sendMessage(msg);
                            return;
                        }

                        // Sent on the success path only; the error path ends with message 8 above.
                        Message msg = new Message();
                        msg.what = 0;
                        uiHandler.sendMessage(msg);
                    }

                    @Override
                    public void onTimeout() {
                        Message msg = new Message();
                        msg.what = 8;
                        msg.obj = "HANDLER_CALLBACK_TIMEOUT";
                        uiHandler.sendMessage(msg);
                    }
                });

        if (detailRequestId < 0) {
            ToastUtil.show(activity, getResourceText(detailRequestId));

            Message msg = new Message();
            msg.what = 0;
            uiHandler.sendMessage(msg);
        }
    }

    /**
     * A status of 0 on the stock's quote channel (getServerName with true) reloads everything; on
     * its push channel (false) a standalone page subscribes again. Any other status ends loading
     * with code 0.
     */
    @Override
    protected void onQuoteUpdate(TelegramEvent event) {
        if (event.status == 0) {
            PublishTelegram pt = PublishTelegram.getInstance();

            if (event.channel.equals(pt.getServerName(currentItem.code, true))) {
                reloadData();
            } else if (event.channel.equals(pt.getServerName(currentItem.code, false))) {
                if (!composite) {
                    pt.subscribe(
                            pt.getServerName(currentItem.code, false), currentItem.code);
                }
            }

        } else {
            Message msg = new Message();
            msg.what = 0;
            uiHandler.sendMessage(msg);
        }

    }

    /**
     * List adapter drawing one price level per row, with a deal price, a status mark, a volume bar
     * over a combine-volume text, and a volume text.
     */
    private class PriceListAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private Activity activity;
        protected STKItem stkItem;
        private GestureDetector gestureDetector = null;

        private ArrayList<PriceLevel> items;

        private int dealWidth;
        private int statusWidth;
        private int volumeWidth;

        public PriceListAdapter(Activity context) {
            activity = context;
            inflater = LayoutInflater.from(context);

            // Outside classic mode the width left after a 25 dp margin is split in ninths, 2 for
            // price, 1 for status and 4 for volume. Worked example: a 1080 px screen at density 3
            // loses 75 px, so 1005 gives 223, 111 and 446 px after truncation.
            int leftShare = (int) ((ViewUtil.getScreenWidth(context) - ViewUtil.dpToPx(context, 25)) * 2.0f / 9.0f);
            int centerShare = (int) ((ViewUtil.getScreenWidth(context) - ViewUtil.dpToPx(context, 25)) / 9.0f);
            int rightShare = (int) ((ViewUtil.getScreenWidth(context) - ViewUtil.dpToPx(context, 25)) * 4.0f / 9.0f);

            dealWidth = leftShare;
            statusWidth = centerShare;
            volumeWidth = rightShare;

            // Classic mode splits the full width instead: a 1080 px screen gives 240, 120 and 480
            // px, and the fourth classic column reuses the 240 px price width.
            if (GlobalConfig.buildNumber == 0 && !newStockDetail && !isOddLot) {
                dealWidth = (int) ((ViewUtil.getScreenWidth(context) / 9.0f) * 2);
                statusWidth = (int) (ViewUtil.getScreenWidth(context) / 9.0f);
                volumeWidth = (int) ((ViewUtil.getScreenWidth(context) / 9.0f) * 4);

                columnWidths[FIRST_COLUMN] = dealWidth;
                columnWidths[SECOND_COLUMN] = statusWidth;
                columnWidths[THIRD_COLUMN] = volumeWidth;
                columnWidths[FOURTH_COLUMN] = dealWidth;
            }
        }

        public void setStockItem(STKItem stkItem) {
            this.stkItem = stkItem;
        }

        /**
         * ArrayList.clone copies only the list, so rows added to priceItems later stay invisible
         * until this runs again, while field swaps made by swapRows show through because the level
         * objects are shared.
         */
        public void setPriceItems(ArrayList<PriceLevel> items) {
            this.items = (ArrayList<PriceLevel>) items.clone();
        }

        /**
         * No stock or no list means no rows. NewStockDetail mode caps the count at maxItems, so
         * 150 levels show as 100 rows starting at visibleStartIndex; this reads the config flag
         * rather than the newStockDetail field.
         */
        @Override
        public int getCount() {
            if (stkItem == null) {
                return 0;
            } else if (items == null) {
                return 0;
            } else if (config.getBoolean("NewStockDetail")) {
                if (items.size() > maxItems) {
                    return maxItems;
                } else {
                    return items.size();
                }
            } else {
                return items.size();
            }
        }

        /**
         * Returns the position itself; callers get no PriceLevel from here.
         */
        @Override
        public Object getItem(int index) {
            return index;
        }

        @Override
        public long getItemId(int index) {
            return index;
        }

        /**
         * Inflates one of three row layouts chosen by build and mode, configures the ViewHolder
         * once per inflated row, then binds the level at the position, shifted by
         * visibleStartIndex in NewStockDetail mode.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder viewHolder = null;
            int tempPosition = 0;

            if (config.getBoolean("NewStockDetail")) {
                tempPosition = visibleStartIndex + position;
            } else {
                tempPosition = position;
            }

            if (convertView == null) {
                if (GlobalConfig.buildNumber == 3) {
                    convertView = inflater.inflate(R.layout.minute_price_list_item_v3, parent, false);
                } else if (GlobalConfig.buildNumber == 0) {
                    if (!newStockDetail && !isOddLot) {
                        convertView = inflater.inflate(R.layout.minute_price_list_item_classic, parent, false);
                    } else {
                        convertView = inflater.inflate(R.layout.minute_price_list_item, parent, false);
                    }
                } else {
                    convertView = inflater.inflate(R.layout.minute_price_list_item, parent, false);
                }

                viewHolder = new ViewHolder();

                viewHolder.mainLayout = (LinearLayout) convertView.findViewById(R.id.minute_price_main);

                // Each row is forced to rowHeight; the volume area is 2 px shorter so the bar
                // stays inside the row.
                viewHolder.mainLayout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, rowHeight));

                viewHolder.dealText = (DratetoTextView) convertView.findViewById(R.id.minute_price_dealText);
                viewHolder.dealText.setStkItemKey("DEAL_MINUTE");
                viewHolder.dealText.setLayoutParams(new LinearLayout.LayoutParams(dealWidth, rowHeight));
                viewHolder.dealText.setTextMargin(0);
                viewHolder.dealText.setGravity(Gravity.RIGHT);
                viewHolder.dealText.setTextSize(ViewUtil.dpToPx(activity, 16));

                viewHolder.statusText = (DratetoTextView) convertView.findViewById(R.id.minute_price_statusText);

                viewHolder.statusText.setLayoutParams(new LinearLayout.LayoutParams(statusWidth, rowHeight));
                viewHolder.statusText.setTextMargin(0);
                viewHolder.statusText.setGravity(Gravity.CENTER);
                viewHolder.statusText.setTextSize(ViewUtil.dpToPx(activity, 16));

                viewHolder.progressLayout = (FrameLayout) convertView.findViewById(R.id.progressBarLayout);

                viewHolder.progressLayout.setLayoutParams(new LinearLayout.LayoutParams(volumeWidth, rowHeight - 2));

                viewHolder.volumeBar = (ProgressBar) convertView.findViewById(R.id.volumeProgressBar);

                viewHolder.volumeBar.setLayoutParams(new FrameLayout.LayoutParams(volumeWidth, rowHeight - 2));

                viewHolder.singleVolumeLayout = (LinearLayout) convertView.findViewById(R.id.singleVolumeLayout);

                viewHolder.singleVolumeLayout.setLayoutParams(new FrameLayout.LayoutParams(volumeWidth, rowHeight - 2));

                viewHolder.combineVolumeText = (FinanceTickView) convertView.findViewById(R.id.minute_price_combine_volumeText);

                // Odd-lot rows read the odd-lot combine column.
                viewHolder.combineVolumeText.setColumnKey(isOddLot ? "COMBINE_ODD_VOLUME" : "COMBINE_VOLUME");
                viewHolder.combineVolumeText.setIsNewStockDetail(newStockDetail);
                viewHolder.combineVolumeText.setIsOddLotView(isOddLot);
                viewHolder.combineVolumeText.setGravity(Gravity.LEFT);
                viewHolder.combineVolumeText.setTextSize(ViewUtil.dpToPx(activity, 16));

                viewHolder.volumeText = (FinanceTickView) convertView.findViewById(R.id.minute_price_volumeText);

                if (GlobalConfig.buildNumber == 0 && !newStockDetail && !isOddLot) {
                    // Classic rows shrink the volume text by 5 dp so it fits the fourth classic
                    // column.
                    viewHolder.volumeText.setLayoutParams(new LinearLayout.LayoutParams(dealWidth - (int) ViewUtil.dpToPx(activity, 5), rowHeight));
                } else {
                    viewHolder.volumeText.setLayoutParams(new LinearLayout.LayoutParams(dealWidth, rowHeight));
                }

                viewHolder.volumeText.setColumnKey("SIMPLE_VOLUME");
                viewHolder.volumeText.setGravity(Gravity.RIGHT);
                viewHolder.volumeText.setTextSize(ViewUtil.dpToPx(activity, 16));

                applyTextColor(viewHolder.volumeText);

                convertView.setTag(viewHolder);

            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.volumeText.setSTKItem(stkItem);
            viewHolder.combineVolumeText.setSTKItem(stkItem);
            viewHolder.dealText.setSTKItem(stkItem);

            PriceLevel tmp = null;

            // A position beyond the copied list leaves the level null; the row then shows "--", a
            // volume of "0" and an empty bar, and the mismatch is logged.
            if (tempPosition < items.size()) {
                tmp = items.get(tempPosition);
            }

            if (tmp == null) {
                Log.e("QuoteApp", "BaseMinutePrice PriceItems index error == NSD:" + config.getBoolean("NewStockDetail") + ", position:" + position + ", tempPosition:" + tempPosition);
            }

            try {
                viewHolder.dealText.setText(tmp != null ? tmp.priceText : "--");
            } catch (Exception e) {
            }

            applyPriceColor(stkItem, tmp, viewHolder.dealText);

            viewHolder.dealText.invalidate();

            if (tmp != null) {
                styleStatusText(tmp, viewHolder.statusText, statusWidth);
            }

            // The bar maximum is maxVolume truncated to int, so before any data arrives it is -1.
            // A level volume larger than Integer.MAX_VALUE makes Integer.parseInt throw on the
            // next line.
            viewHolder.volumeBar.setMax((int) maxVolume);

            if (tmp != null) {
                viewHolder.volumeBar.setProgress(Integer
                        .parseInt(Long.toString(tmp.volume)));
            } else {
                viewHolder.volumeBar.setProgress(0);
            }

            if (GlobalConfig.buildNumber == 0 && !newStockDetail && !isOddLot) {
                viewHolder.volumeBar.setPadding(0, 5, 0, 5);
            }

            if (tmp != null) {
                styleVolumeBar(tempPosition, viewHolder.volumeBar);
            }

            // Local reference price that decides which row carries the status mark. Regular lots
            // use the stock's deal. Odd lots use column 3 of the first odd tick when bit 256 of
            // oddLotFlags is set, or oddDeal otherwise. Any parse failure, such as a null flag
            // string, gives 0.
            double refPrice = 0.0;

            try {
                if (!isOddLot) {
                    refPrice = Double.parseDouble(stkItem.deal);
                } else {
                    if ((Long.valueOf(currentItem.oddLotFlags) & 256L) > 0) {
                        refPrice = currentItem.oddTicks != null && currentItem.oddTicks.size() > 0 && currentItem.oddTicks.get(0).length > 0 ? Double.parseDouble(currentItem.oddTicks.get(0)[3]) : 0.0;
                    } else {
                        refPrice = Double.parseDouble(stkItem.oddDeal);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                refPrice = 0.0;
            }

            // When the stock needs price scaling, the level price goes through
            // StockItemUtil.scalePrice before comparing; a missing level compares as 0.
            double itemPrice = tmp != null ? PropertyLoader.needsPriceScale(activity, currentItem)
                    ? Double.parseDouble(StockItemUtil.scalePrice(currentItem.priceScale, String.valueOf(tmp.price)))
                    : tmp.price : 0.0;

            // Exact equality picks the reference row. It shows totalAmount as a whole number and
            // the DEAL_VOL_DEAL_NAME status text, white in classic mode and yellow otherwise.
            if ((itemPrice - refPrice) == 0) {
                viewHolder.combineVolumeText.setText(String.valueOf((long) totalAmount));

                if (isOddLot) {
                    // With one pending tick its column 4 is shown as is; with more, the difference
                    // between the first two. For example "1500" and "1200" give "300.0", since the
                    // result is a double turned into text.
                    if (pendingTicks != null && pendingTicks.size() > 0) {
                        String volume = "";
                        if (pendingTicks.size() == 1) {
                            volume = pendingTicks.get(0)[4];
                        } else {
                            volume = String.valueOf(Double.parseDouble(pendingTicks.get(0)[4]) - Double.parseDouble(pendingTicks.get(1)[4]));
                        }

                        viewHolder.combineVolumeText.setTickData(new String[]{
                                volume
                        });
                    } else {
                        viewHolder.combineVolumeText.setTickData(null);
                    }
                }

                viewHolder.statusText.setText(textProperties.getProperty(
                        "DEAL_VOL_DEAL_NAME", "現"));
                if (GlobalConfig.buildNumber == 0 && !newStockDetail && !isOddLot) {
                    viewHolder.statusText.setTextColor(Color.WHITE);
                } else {
                    viewHolder.statusText.setTextColor(Color.YELLOW);
                }
                viewHolder.statusText.invalidate();
            } else {
                // Every other row clears its combine text.
                viewHolder.combineVolumeText.setText(null);
            }

            viewHolder.volumeText.setText(tmp != null ? tmp.volumeText : "0");

            if (GlobalConfig.buildNumber == 0 && !newStockDetail && !isOddLot) {
                viewHolder.volumeText.setTextColor(Color.WHITE);
            } else {
                viewHolder.volumeText.setTextColor(ColorUtil.getColor(ThemeColors.VOLUME_TEXT));
            }

            viewHolder.volumeText.invalidate();

            viewHolder.combineVolumeText.invalidate();

            // Classic rows return without a touch listener, which keeps gestures off in that mode.
            if (GlobalConfig.buildNumber == 0 && !newStockDetail && !isOddLot) {
                return convertView;
            }

            // One detector is shared by all rows; the listener is attached again on every bind
            // because recycled rows keep the old one.
            if (gestureDetector == null) {
                gestureDetector = new GestureDetector(activity,
                        new DetailGestureListener());
            }

            convertView.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View view, MotionEvent motionevent) {
                    return gestureDetector.onTouchEvent(motionevent);
                }
            });

            return convertView;
        }

        class ViewHolder {

            private LinearLayout mainLayout;
            private FrameLayout progressLayout;
            private ProgressBar volumeBar;
            private LinearLayout singleVolumeLayout;
            private DratetoTextView dealText;
            private DratetoTextView statusText;
            private FinanceTickView volumeText;
            private FinanceTickView combineVolumeText;
        }

    }

    /**
     * Persists the chosen option, flips the sort letter between "D" and "d" on every choice,
     * including choosing the current option again, sorts in place and then refreshes the adapter
     * on the UI thread.
     */
    protected void applySortChange() {

        tmpSort = sortOption;
        sortType = tmpSortType = ("D".equals(sortType) ? "d" : "D");

        sortRows();

        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                adapter.setStockItem(currentItem);
                adapter.setPriceItems(priceItems);
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Default volume text colour; overriding it changes every row as it is first configured.
     */
    void applyTextColor(FinanceTickView textView) {
        textView.setTextColor(Color.WHITE);
    }

    /**
     * Picks the price text colour. A price at or above downLimitPrice with a non-"0" upLimit, or
     * at or below refPrice with a non-"0" downLimit, uses the limit colour; other prices take a
     * colour from comparing the reference with the price text. A null level or a thrown exception
     * leaves the colour 0, which is fully transparent.
     */
    protected void applyPriceColor(STKItem stkItem, PriceLevel priceLevel,
                                   DratetoTextView textView) {
        if (stkItem == null) {
            return;
        }

        int bgColor = 0;
        int textTextColor = 0;
        int textVolumeColor = 0;

        try {
            if (priceLevel != null) {
                if (priceLevel.price >= downLimitPrice && stkItem.upLimit != null && !stkItem.upLimit.equals("0")) {
                    textTextColor = ColorUtil.getColor(ThemeColors.LIMIT_TEXT);
                    textVolumeColor = -6750208;
                } else if (priceLevel.price <= refPrice && stkItem.upLimit != null && !stkItem.downLimit.equals("0")) {
                    textTextColor = ColorUtil.getColor(ThemeColors.LIMIT_TEXT);
                    textVolumeColor = -16738048;
                } else {
                    textTextColor = PriceFormatUtils.getPriceColor(
                            stkItem.reference,
                            priceLevel.priceText);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            textTextColor = 0;
            textVolumeColor = 0;
        }

        textView.setTextColor(textTextColor);

        if (textVolumeColor != -999) {
            textView.setBackgroundColor(bgColor);
        }
    }

    /**
     * Compares the current time, deal and up-down values with the ones last shown; each changed
     * value has its underline animated and its text rebound. Worked example: a first call with
     * time 9:30:5 differs from the empty key and animates, while a null prevItem.deal suppresses
     * the deal animation.
     */
    private void refreshTitle() {
        if (currentItem != null) {
            String timeKey = String
                    .format("%s:%s:%s", currentItem.hour, currentItem.minute,
                            currentItem.second);

            if (!lastTimeKey.equals(timeKey)) {
                FunctionUtil.startAnimation(activity, timeUnderline,
                        R.anim.push_fade_in_out);

                timeText.setSTKItem(currentItem);
                timeText.invalidate();
            }

            if (prevItem.deal != null
                    && !prevItem.deal.equals(currentItem.deal)) {
                FunctionUtil.startAnimation(activity, dealUnderline,
                        R.anim.push_fade_in_out);

                dealText.setSTKItem(currentItem);
                dealText.invalidate();
            }

            if (prevItem.upDown != null
                    && !prevItem.upDown.equals(currentItem.upDown)) {
                FunctionUtil.startAnimation(activity, updnUnderline,
                        R.anim.push_fade_in_out);

                updnText.setSTKItem(currentItem);
                updnText.invalidate();
            }

            // The compared values are remembered only after all three checks, so each change
            // animates once.
            lastTimeKey = timeKey;
            prevItem.deal = currentItem.deal;
            prevItem.upDown = currentItem.upDown;
        }
    }

    /** The frame's stock changed (the user swiped to another): the page follows it. */
    @Override
    public void onItemChanged(STKItem item) {
        onStockItemChanged(item);
    }

    /**
     * In build 0 a different stock, or a missing current stock or code, drops queued messages and
     * posts code 10 to clear the old rows at once; an incoming item without a code keeps the rows.
     * Then the item is adopted and its non-null price fields are parsed with the same mapping as
     * parseStockPrices, leaving the other fields unchanged.
     */
    @Override
    public void onStockItemChanged(STKItem stkItem) {
        if (GlobalConfig.buildNumber == 0) {
            if (currentItem != null) {
                if (currentItem.code != null) {
                    if (stkItem == null || (stkItem.code != null && !currentItem.code.equals(stkItem.code))) {
                        uiHandler.removeCallbacksAndMessages(null);
                        uiHandler.sendEmptyMessage(10);
                    }
                } else {
                    uiHandler.removeCallbacksAndMessages(null);
                    uiHandler.sendEmptyMessage(10);
                }
            } else {
                uiHandler.removeCallbacksAndMessages(null);
                uiHandler.sendEmptyMessage(10);
            }
        }

        currentItem = stkItem;

        if (stkItem != null && stkItem.error == null) {
            if (isOddLot) {
                if (stkItem.oddOpen != null) {
                    openPrice = Double.parseDouble(PropertyLoader.toNumberString(stkItem.oddOpen));
                }
                if (currentItem.oddHigh != null) {
                    highPrice = Double.parseDouble(PropertyLoader.toNumberString(currentItem.oddHigh));
                }
                if (currentItem.oddLow != null) {
                    lowPrice = Double.parseDouble(PropertyLoader.toNumberString(currentItem.oddLow));
                }
                if (currentItem.oddDeal != null) {
                    prevClosePrice = Double.parseDouble(PropertyLoader.toNumberString(currentItem.oddDeal));
                }
                if (currentItem.reference != null) {
                    upLimitPrice = Double.parseDouble(PropertyLoader.toNumberString(currentItem.reference));
                }
                if (currentItem.upLimit != null) {
                    downLimitPrice = Double.parseDouble(PropertyLoader.toNumberString(currentItem.upLimit));
                }
                if (currentItem.downLimit != null) {
                    refPrice = Double.parseDouble(PropertyLoader.toNumberString(currentItem.downLimit));
                }
            } else {
                if (stkItem.open != null) {
                    openPrice = Double.parseDouble(PropertyLoader.toNumberString(stkItem.open));
                }
                if (currentItem.high != null) {
                    highPrice = Double.parseDouble(PropertyLoader.toNumberString(currentItem.high));
                }
                if (currentItem.low != null) {
                    lowPrice = Double.parseDouble(PropertyLoader.toNumberString(currentItem.low));
                }
                if (currentItem.deal != null) {
                    prevClosePrice = Double.parseDouble(PropertyLoader.toNumberString(currentItem.deal));
                }
                if (currentItem.reference != null) {
                    upLimitPrice = Double.parseDouble(PropertyLoader.toNumberString(currentItem.reference));
                }
                if (currentItem.upLimit != null) {
                    downLimitPrice = Double.parseDouble(PropertyLoader.toNumberString(currentItem.upLimit));
                }
                if (currentItem.downLimit != null) {
                    refPrice = Double.parseDouble(PropertyLoader.toNumberString(currentItem.downLimit));
                }
            }
        }
    }

    /**
     * Unregisters the window observers of composite pages and the push listener, then drops queued
     * messages so no handler case touches the destroyed views.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (composite) {
            AppState.ObserverRegistry.unregister(this, EnumSet.ObserverType.WINDOW_CHANGE);
            AppState.ObserverRegistry.unregister(this, EnumSet.ObserverType.WINDOW_TOUCH);
        }

        PushManager.getInstance().removePushListener(pushListener);

        uiHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Ignored while paused or when the item has no tick list for the current lot type. Ticks whose
     * column 4 exceeds totalVolume are collected and unparseable rows skipped. Worked example:
     * totalVolume 5000 and ticks "5200", "5100", "5000" keep the first two. After the first tick
     * list has loaded, these rows are also prepended to pendingTicks, merged, prices reparsed with
     * code 5 and the summary updated.
     */
    @Override
    public void onPairSelected(STKItem stkItem, STKItem oldItem) {
        if (!isPaused
                && (isOddLot ? stkItem.oddTicks : stkItem.ticks) != null) {

            ArrayList<String[]> snapshotData = new ArrayList<>();

            if (!(isOddLot ? stkItem.oddTicks : stkItem.ticks).isEmpty()) {
                for (int i = 0; i < (isOddLot ? stkItem.oddTicks : stkItem.ticks).size(); i++) {
                    try {
                        String[] rows = (isOddLot ? stkItem.oddTicks : stkItem.ticks).get(i);

                        if (Long.parseLong(rows[4]) > totalVolume) {
                            snapshotData.add(rows);
                        }
                    } catch (Exception e) {
                    }
                }
            }

            liveData.ticks = snapshotData;
            this.currentItem = stkItem;

            // merge with snapshot data
            if (dataLoaded) {
                pendingTicks.addAll(0, snapshotData);
                mergeTickRows();
                uiHandler.sendEmptyMessage(5);
                updateDealSummary();
            }
        }

    }

    /**
     * Window change notifications are ignored. STOCK_PUSH, unless paused, adopts the item from
     * AppState.StatusStore, takes its ticks, rolls the volumes forward and posts code 5.
     * WINDOW_TOUCH forwards returnData in a code 6 message.
     */
    @Override
    public void onObserverNotify(EnumSet.ObserverType type, Bundle data, Bundle returnData) {
        if (type != EnumSet.ObserverType.WINDOW_CHANGE) {
            if (type == EnumSet.ObserverType.STOCK_PUSH) {
                if (!isPaused) {
                    STKItem item = (STKItem) AppState.StatusStore
                            .getParcelable(ArgumentKeys.BundleKeys.STK_ITEM);
                    currentItem = item;
                    liveData.ticks = item.ticks;

                    previousVolume = totalVolume;
                    totalVolume = MinutePriceFragment.parseVolume(item);

                    uiHandler.sendEmptyMessage(5);
                }
            } else if (type == EnumSet.ObserverType.WINDOW_TOUCH) {
                Message m = new Message();
                m.what = 6;
                m.setData(returnData);
                uiHandler.sendMessage(m);
            }
        }
    }

    /**
     * Both methods are empty, so registering this listener in requestQueryItem and removing it in
     * onDestroyView have no further effect in this class.
     */
    protected PushListener pushListener = new PushListener() {

        @Override
        public void onPushStatus(String id, String msg) {
        }

        @Override
        public void onPushData(String id, String syncDateTime, byte[] data) {
        }
    };

    /**
     * Answers the simulated-mode deal query. Success needs zero gateway and peter codes, result
     * code "000" and at least one deal. The levels are rebuilt; if the stock already carries ticks
     * they are merged at once, otherwise progress shows and a tick request follows. An empty
     * result shows the no-data message, and other failures show text such as
     * "gatewayCode=0\npeterCode=3".
     */
    private TelegramCallback dealCallback = new TelegramCallback() {

        @Override
        public void onResponse(TelegramResponse response) {

            if (response.requestId != dealRequestId) {
                return;
            }

            String resultCode = ParserTelegram.parseResultCode(response.content);

            if (response.gatewayCode == 0 && response.peterCode == 0 && resultCode.equals("000")) {
                TickData data = ParserTelegram.parseDealData(response.content, currentItem);
                if (data != null && data.count > 0) {

                    tickData = data;

                    loadTickData();

                    if (currentItem != null && currentItem.ticks != null) {
                        liveData.ticks = currentItem.ticks;
                        mergeTickRows();
                        return;
                    }

                    Message msg = new Message();
                    msg.what = 1;
                    uiHandler.sendMessage(msg);

                    requestTick();
                } else {
                    Message msg = new Message();
                    msg.what = 8;
                    msg.obj = "QUERY_DEAL_NO_DATA";
                    uiHandler.sendMessage(msg);
                }
            } else {
                String errorMessage = String.format("gatewayCode=%s\npeterCode=%s", Integer.toString(response.gatewayCode), Integer.toString(response.peterCode));

                Message msg = new Message();
                msg.what = 8;
                msg.obj = errorMessage;

                uiHandler.sendMessage(msg);
            }
        }

        @Override
        public void onTimeout() {

            Message msg = new Message();
            msg.what = 8;
            msg.obj = "HANDLER_CALLBACK_TIMEOUT";

            uiHandler.sendMessage(msg);
        }
    };

    /**
     * Answers the server deal command sent under dealRequestId. On success the levels are rebuilt,
     * the NewStockDetail window start is recomputed and ticks are requested; failure codes go to
     * code 8.
     */
    private TelegramCallback detailCallback = new TelegramCallback() {

        @Override
        public void onResponse(TelegramResponse response) {
            if (response.requestId == dealRequestId) {
                if (response.gatewayCode == 0 && response.peterCode == 0) {
                    tickData = ParserTelegram.parseDealList(PropertyLoader.decodeData(response.rawData));

                    loadTickData();

                    if (config.getBoolean("NewStockDetail")) {
                        // This runs before notifyListChanged, so adapter.getCount() inside still
                        // reflects the list the adapter last received.
                        visibleStartIndex = computeFirstVisibleIndex();
                    }

                    if (GlobalConfig.buildNumber != 0 || newStockDetail || isOddLot) {

                        Message msg = new Message();
                        msg.what = 1;
                        uiHandler.sendMessage(msg);
                    }

                    requestTick();
                } else {
                    String errorMessage = String.format("gatewayCode=%s\npeterCode=%s", Integer.toString(response.gatewayCode), Integer.toString(response.peterCode));

                    Message msg = new Message();
                    msg.what = 8;
                    msg.obj = errorMessage;

                    uiHandler.sendMessage(msg);
                }
            } else {
                // A reply with another id still ends loading with code 0 in classic mode.
                if (GlobalConfig.buildNumber == 0 && !newStockDetail && !isOddLot) {
                    Message msg = new Message();
                    msg.what = 0;
                    uiHandler.sendMessage(msg);
                }
            }
        }

        @Override
        public void onTimeout() {

            Message msg = new Message();
            msg.what = 8;
            msg.obj = "HANDLER_CALLBACK_TIMEOUT";

            uiHandler.sendMessage(msg);
        }
    };

    /**
     * Answers the simulated-mode tick query; a parsed result replaces liveData and is merged, and
     * a null parse result changes nothing.
     */
    private TelegramCallback tickCallback = new TelegramCallback() {

        @Override
        public void onResponse(TelegramResponse response) {
            if (response.requestId != tickRequestId) {
                return;
            }

            if (response.peterCode == 0 && response.gatewayCode == 0) {
                new TickData();
                TickData data = ParserTelegram.parseTickData(response.content, currentItem);
                if (data != null) {
                    liveData = data;

                    mergeTickRows();
                }

            } else {
                String errorMsg = String.format("gatewayCode=%s\npeterCode=%s", Integer.toString(response.gatewayCode), Integer.toString(response.peterCode));

                Message msg = new Message();
                msg.what = 8;
                msg.obj = errorMsg;

                uiHandler.sendMessage(msg);
            }
        }

        @Override
        public void onTimeout() {
            Message msg = new Message();
            msg.what = 8;
            msg.obj = "HANDLER_CALLBACK_TIMEOUT";

            uiHandler.sendMessage(msg);
        }
    };

    /**
     * Answers the server tick list. A parsed list replaces liveData, pendingTicks becomes a copy
     * of its rows, the rows are merged, the summary updated, and dataLoaded is set so later pair
     * updates merge as well. In classic mode both this path and a reply with another id end
     * loading with code 0.
     */
    private TelegramCallback tickListCallback = new TelegramCallback() {

        @Override
        public void onResponse(TelegramResponse response) {
            if (response.requestId != tickRequestId) {
                if (GlobalConfig.buildNumber == 0 && !newStockDetail && !isOddLot) {
                    Message msg = new Message();
                    msg.what = 0;
                    uiHandler.sendMessage(msg);
                }

                return;
            }

            if (response.peterCode == 0 && response.gatewayCode == 0) {
                new TickData();
                TickData data = ParserTelegram.parseTickList(PropertyLoader.decodeData(response.rawData), isOddLot);
                if (data != null) {
                    liveData = data;

                    pendingTicks = new ArrayList<String[]>(liveData.ticks);

                    mergeTickRows();

                    updateDealSummary();

                    dataLoaded = true;

                    if (GlobalConfig.buildNumber == 0 && !newStockDetail && !isOddLot) {
                        Message msg = new Message();
                        msg.what = 0;
                        uiHandler.sendMessage(msg);
                    }
                }
            } else {
                String errorMsg = String.format("gatewayCode=%s\npeterCode=%s", Integer.toString(response.gatewayCode), Integer.toString(response.peterCode));

                Message msg = new Message();
                msg.what = 8;
                msg.obj = errorMsg;

                uiHandler.sendMessage(msg);
            }
        }

        @Override
        public void onTimeout() {
            Message msg = new Message();
            msg.what = 8;
            msg.obj = "HANDLER_CALLBACK_TIMEOUT";

            uiHandler.sendMessage(msg);
        }
    };

    /**
     * Requests 100 ticks starting at offset 0, locally with tickCallback in simulated mode or from
     * the stock's server with the "GETTICK" command and tickListCallback otherwise. A negative id
     * toasts its resource text and ends loading with code 0.
     */
    private void requestTick() {
        if (GlobalConfig.isSimulatedMode()) {

            tickRequestId = PublishTelegram.getInstance().sendLocal(RequestBuilder.getInstance().buildTickQuery(currentItem.code, 100, 0),
                    tickCallback);
        } else {
            String destinatingAddress = PublishTelegram
                    .getInstance()
                    .getServerName(isOddLot ? currentItem.code + ".OD" : currentItem.code, true);

            int offsetIndex = 0;
            int queryTick = 100;
            tickRequestId = PublishTelegram.getInstance().send(
                    destinatingAddress,
                    RequestBuilder.getInstance().buildTickCommand("GETTICK", currentItem.marketType,
                            isOddLot ? currentItem.code + ".OD" : currentItem.code,
                            offsetIndex,
                            queryTick),
                    tickListCallback);
        }

        if (tickRequestId < 0) {
            ToastUtil.show(activity, getResourceText(tickRequestId));

            Message msg = new Message();
            msg.what = 0;
            uiHandler.sendMessage(msg);
        }
    }

    /**
     * Folds ticks newer than totalVolume into priceItems. The leading run of rows whose column 4
     * exceeds totalVolume, or that have no column 4, is taken; the scan stops at the first older
     * row. Worked example: totalVolume 5000 and running volumes "5300", "5100", "4900" take two
     * rows. Each row becomes a formatted price from column 3 and a single volume from column 6.
     */
    protected void mergeTickRows() {
        if (liveData == null) {
            return;
        }

        if (liveData.ticks == null) {
            return;
        }

        int ticks = 0;

        // count leading ticks newer than the known total volume
        for (int i = 0; i < liveData.ticks.size(); i++) {
            if (i >= liveData.ticks.size() || liveData.ticks.get(i).length <= 4 || Long.parseLong(liveData.ticks.get(i)[4]) > totalVolume) {
                ticks++;
            } else {
                break;
            }
        }

        if (ticks > 0) {
            PriceFormatUtils.formatPrice(currentItem.marketType, isOddLot ? currentItem.oddDeal : currentItem.deal);

            String[][] combineRows = new String[ticks][2];

            for (int i = 0; i < ticks; i++) {
                if (i <= liveData.ticks.size() - 1) {
                    combineRows[i][0] = PriceFormatUtils.formatPrice(currentItem.marketType, liveData.ticks.get(i)[3]);
                    combineRows[i][1] = liveData.ticks.get(i)[6];

                    // A "NO" single volume aborts the whole merge, skipping the list refresh
                    // message at the end.
                    if (combineRows[i][1].equals("NO")) {
                        return;
                    } else {
                        Double.parseDouble(combineRows[i][1]);
                    }
                }
            }
            // totalVolume is reset to the stock's own running volume so the next merge counts from
            // there. Market "06" multiplies by the unit, 1000 when absent: "12.5" becomes 12500.
            if (currentItem.marketType.equals("06")) {
                String amount = isOddLot ? currentItem.oddVolume : currentItem.volume;
                String unit = currentItem.unit == null ? "1000" : currentItem.unit;
                totalVolume = (int) (Double.parseDouble(amount) *
                        Integer.parseInt(unit));
            } else {
                String amount = isOddLot ? currentItem.oddVolume : currentItem.volume;
                totalVolume = Integer.parseInt(amount);
            }

            if (isOddLot) {
                String amount = currentItem.oddSingleVolume;
            } else {
                String amount = currentItem.singleVolume;
            }

            if (priceItems == null) {

                priceItems = new ArrayList<>();

                PriceLevel priceLevel = new PriceLevel();

                priceLevel.priceText = PriceFormatUtils.formatPrice(currentItem.marketType, combineRows[0][0]);

                priceLevel.volumeText = combineRows[0][1];
                priceLevel.price = Double.parseDouble(combineRows[0][0]);
                priceLevel.volume = Long.parseLong(combineRows[0][1]);

                priceItems.add(priceLevel);

                for (int x = 1, l = combineRows.length; x < l; x++) {
                    for (int i = 0, size = priceItems.size(); i < size; i++) {
                        if (combineRows[x][0] == null || Double.parseDouble(combineRows[x][0]) != Double.parseDouble(priceItems.get(i).priceText)) {
                            continue;
                        }

                        // accumulate volume at the same price
                        long singlePrice = 0;
                        if (currentItem.marketType.equals("06")) {
                            String unit = currentItem.unit == null ? "1000" : currentItem.unit;
                            singlePrice = (int) (Double.parseDouble(combineRows[x][1]) *
                                    Integer.parseInt(unit));
                        } else {
                            singlePrice = Integer.parseInt(combineRows[x][1]);
                        }

                        priceItems.get(i).volume = priceItems.get(i).volume + singlePrice;
                        priceItems.get(i).volumeText = Long
                                .toString(priceItems.get(i).volume);

                        combineRows[x][0] = "NO";

                        break;
                    }

                    addTickRow(combineRows, x);
                }
            } else {
                // Each new row is matched to an existing level by exact price. A match adds the
                // single volume (scaled by the unit for market "06") and marks the row "NO" so
                // addTickRow skips it; an unmatched row becomes a new level. Worked example: level
                // 100.0 with 300 and rows (100.0, "20"), (100.5, "7") give 320 at 100.0 and a new
                // level 100.5 with 7.
                for (int x = 0, l = combineRows.length; x < l; x++) {
                    for (int i = 0, size = priceItems.size(); i < size; i++) {
                        if (Double.parseDouble(combineRows[x][0]) != priceItems.get(i).price) {
                            continue;
                        }

                        // accumulate volume at the same price
                        long singlePrice = 0;
                        if (currentItem.marketType.equals("06")) {
                            String unit = currentItem.unit == null ? "1000" : currentItem.unit;
                            singlePrice = (int) (Double.parseDouble(combineRows[x][1]) *
                                    Integer.parseInt(unit));
                        } else {
                            singlePrice = Integer.parseInt(combineRows[x][1]);
                        }
                        if (i <= priceItems.size() - 1) {

                            priceItems.get(i).volume = priceItems.get(i).volume + singlePrice;
                            priceItems.get(i).volumeText = Long
                                    .toString(priceItems.get(i).volume);
                        } else {

                            PriceLevel priceLevel = new PriceLevel();

                            priceLevel.volume = priceItems.get(i).volume + singlePrice;
                            priceLevel.volumeText = Long
                                    .toString(priceLevel.volume);

                            priceItems.add(priceLevel);
                        }

                        combineRows[x][0] = "NO";

                        break;
                    }
                    addTickRow(combineRows, x);
                }
            }

            // The maximum only grows here, so a bar scale set by loadTickData is never lowered by
            // a merge.
            for (int i = 0; i < priceItems.size(); i++) {
                if (maxVolume < priceItems.get(i).volume) {
                    maxVolume = priceItems.get(i).volume;
                }
            }
        }

        // A queued clear (code 10) is dropped so it cannot empty the freshly merged levels, and
        // code 7 then refreshes the list.
        if (uiHandler.hasMessages(10)) {
            uiHandler.removeMessages(10);
        }
        uiHandler.sendEmptyMessage(7);
    }

    /**
     * Each price is parsed on its own and falls back to 0 when missing or malformed, so one bad
     * field does not block the others.
     */
    protected void parseStockPrices() {
        if (currentItem == null) {
            return;
        }

        try {
            if (isOddLot) {
                openPrice = Double.parseDouble(currentItem.oddOpen);
            } else {
                openPrice = Double.parseDouble(currentItem.open);
            }
        } catch (Exception e) {
            openPrice = 0;
        }

        try {
            if (isOddLot) {
                highPrice = Double.parseDouble(currentItem.oddHigh);
            } else {
                highPrice = Double.parseDouble(currentItem.high);
            }
        } catch (Exception e) {
            highPrice = 0;
        }

        try {
            if (isOddLot) {
                lowPrice = Double.parseDouble(currentItem.oddLow);
            } else {
                lowPrice = Double.parseDouble(currentItem.low);
            }
        } catch (Exception e) {
            lowPrice = 0;
        }

        try {
            upLimitPrice = Double.parseDouble(currentItem.reference);
        } catch (Exception e) {
            upLimitPrice = 0;
        }

        try {
            downLimitPrice = Double.parseDouble(currentItem.upLimit);
        } catch (Exception e) {
            downLimitPrice = 0;
        }

        try {
            refPrice = Double.parseDouble(currentItem.downLimit);
        } catch (Exception e) {
            refPrice = 0;
        }

        // Odd lots take oddVolume as a whole number. Regular lots in market "06" multiply the
        // volume by 1000 and truncate, so "3.25" gives 3250; other markets parse it as a whole
        // number. A zero previousVolume is then seeded from the new total.
        if (isOddLot) {
            if (currentItem != null
                    && currentItem.oddVolume != null) {
                totalVolume = Integer
                        .parseInt(currentItem.oddVolume);
            }

            if (previousVolume == 0) {
                previousVolume = totalVolume;
            }

            if (currentItem != null
                    && currentItem.oddSingleVolume != null) {
                totalAmount = Double
                        .parseDouble(currentItem.oddSingleVolume);
            }
        } else {
            if (currentItem != null
                    && currentItem.volume != null) {
                if (currentItem.marketType.equals("06")) {
                    totalVolume = (int) (Double.parseDouble(currentItem.volume) *
                            1000);
                } else {
                    totalVolume = Integer
                            .parseInt(currentItem.volume);
                }
            }

            if (previousVolume == 0) {
                previousVolume = totalVolume;
            }

            if (currentItem != null
                    && currentItem.singleVolume != null) {
                totalAmount = Double
                        .parseDouble(currentItem.singleVolume);
            }
        }
    }

    /**
     * Rebuilds priceItems from the deal list. Volumes are parsed as floats and truncated, so
     * "1234.0" gives 1234. An empty list leaves the existing levels untouched while maxVolume
     * stays at the -1 set just before, and a null tickData returns before maxVolume is reset.
     */
    protected void loadTickData() {
        if (tickData == null) {
            return;
        }

        maxVolume = -1;

        if (tickData.items.size() > 0) {
            if (priceItems == null) {
                priceItems = new ArrayList<>();
            } else {
                priceItems.clear();
            }

            PriceLevel priceLevel = null;
            TickItem item = null;

            for (int i = 0, l = tickData.items.size(); i < l; i++) {
                priceLevel = new PriceLevel();
                item = tickData.items.get(i);

                priceLevel.priceText = item.priceText;
                priceLevel.volumeText = item.volumeText;
                priceLevel.price = Double.parseDouble(item.price);
                priceLevel.volume = (long) Float.parseFloat(item.volume);

                priceItems.add(priceLevel);
            }

            maxVolume = tickData.maxVolume;
        }
    }

    /**
     * Puts the sort and scroll state back to their defaults: price high to low, letter "D", top of
     * the list.
     */
    protected void resetSortState() {
        tmpSort = 0;
        sortOption = 0;
        tmpSortType = "D";
        sortType = "D";
        scrollPos = 0;
        scrollTop = 0;
    }

    /**
     * These keys are the ones onCreate reads back when a bundle is present.
     */
    @Override
    public void onSaveInstanceState(Bundle arg0) {
        super.onSaveInstanceState(arg0);

        // The stock is saved as a Parcelable, so a restored fragment takes it from here instead of
        // the shared bundle or config.
        arg0.putInt("tmpSort", tmpSort);
        arg0.putString("tmpSortType", tmpSortType);
        arg0.putInt("scrollPos", scrollPos);
        arg0.putInt("scrollTop", scrollTop);
        arg0.putParcelable("stkItem", currentItem);
        arg0.putBoolean("IsOddLotView", isOddLot);
    }

    /**
     * Clears dataLoaded so pair updates wait for the new tick list. In classic mode the header is
     * unbound and then rebound before the data is requested again.
     */
    @Override
    public void reloadData() {
        dataLoaded = false;

        if (GlobalConfig.buildNumber == 0 && !newStockDetail && !isOddLot) {
            updateStockName();
            clearStockInfoViews();
            refreshTitle();
            refreshInfoViews();
        }

        refreshData();
    }

    private void clearStockInfoViews() {
        timeText.setSTKItem(null);
        dealText.setSTKItem(null);
        updnText.setSTKItem(null);
    }

    private void refreshInfoViews() {
        timeText.setSTKItem(currentItem);
        dealText.setSTKItem(currentItem);
        updnText.setSTKItem(currentItem);
        timeText.invalidate();
        dealText.invalidate();
        updnText.invalidate();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Standalone pages, build 0 pages and pages flagged "Reload" refresh here, never in the
        // new detail view or odd-lot mode; the Reload flag is consumed so it fires once.
        if ((!composite || GlobalConfig.buildNumber == 0 || config.getBoolean("Reload")) && !newStockDetail && !isOddLot) {
            if (config.containsKey("Reload")) {
                config.putBoolean("Reload", false);
            }

            if (currentItem != null) {
                try {
                    if (GlobalConfig.buildNumber == 0 && !newStockDetail && !isOddLot) {
                        initStockInfoView();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Requests data again only outside build 0, and only when the quote channel of the
            // stock is already subscribed.
            if (currentItem != null && PushManager.getInstance().isSubscribed(PublishTelegram.getInstance().getServerName(currentItem.code, true))
                    && GlobalConfig.buildNumber != 0) {
                refreshData();
            }
        }

        // By Java precedence this reads (build 0 and composite and not the new detail view) or odd
        // lot; either case reports request code 105 to the parent.
        if (GlobalConfig.buildNumber == 0 && composite && !newStockDetail || isOddLot) {
            getParentFragment().onActivityResult(105, 0, null);
        }
    }

    /**
     * Sets pendingListener before the base onCreateView runs; the view the base class returns is
     * not used, since onCreateView inflates its own.
     */
    protected void initBaseView(LayoutInflater inflater, ViewGroup container,
                                Bundle bundle) {

        pendingListener = true;

        super.onCreateView(inflater, container, bundle);

    }

    /**
     * Sorts the shared levels on the calling thread, then hands a copy to the adapter on the UI
     * thread. The new detail view also reports its height to the parent with code 102: 100 rows of
     * 96 px give 9610.
     */
    protected void notifyListChanged() {
        if (listView == null) {
            return;
        }

        if (adapter != null && adapter != null) {
            sortRows();

            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    adapter.setStockItem(currentItem);
                    adapter.setPriceItems(priceItems);
                    adapter.notifyDataSetChanged();

                    // the embedded detail view sets its own viewport height
                    if (newStockDetail) {
                        int itemHeight = adapter.getCount() * rowHeight + 10;
                        BaseFragment baseNStockDetail = (BaseFragment) getParentFragment();
                        if (baseNStockDetail != null) {
                            baseNStockDetail.onActivityResult(102, itemHeight, null);
                        }
                    }
                }
            });
        }
    }

    /**
     * A bubble sort over adjacent pairs that swaps through swapRows, so equal values keep their
     * relative order. Worked example: prices 10, 12, 11 with option 0 become 12, 11, 10. An empty
     * list returns at once.
     */
    protected void sortRows() {
        if (priceItems.size() == 0) {
            return;
        }

        if (sortOption == 0 || sortOption == 1) {
            for (int i = 0; i < priceItems.size() - 1; i++) {
                for (int j = 0; j < priceItems.size() - i - 1; j++) {
                    PriceLevel priceLevelA = priceItems.get(j);
                    PriceLevel priceLevelB = priceItems.get(j + 1);

                    if (sortOption == 0 && priceLevelB.price > priceLevelA.price) { // 價 大 -> 小
                        swapRows(j);
                    } else if (sortOption == 1 && priceLevelB.price < priceLevelA.price) { // 價 小 -> 大
                        swapRows(j);
                    }
                }
            }
        } else {
            for (int i = 0; i < priceItems.size() - 1; i++) {
                for (int j = 0; j < priceItems.size() - i - 1; j++) {
                    PriceLevel priceLevelA = priceItems.get(j);
                    PriceLevel priceLevelB = priceItems.get(j + 1);

                    if (sortOption == 2 && priceLevelB.volume > priceLevelA.volume) { // 量 大 -> 小
                        swapRows(j);
                    } else if (sortOption == 3 && priceLevelB.volume < priceLevelA.volume) { // 量 小 -> 大
                        swapRows(j);
                    }
                }
            }
        }
    }

    /**
     * Sets totalAmount and trims pendingTicks. Starting at the first tick and continuing while
     * rows share its column-3 value, each row adds its column 4 minus the next row's column 4.
     * Worked example: (10.5, 900), (10.5, 850), (10.6, 800) give 50 + 50 = 100, since the second
     * row still subtracts the third before the scan stops.
     */
    private void updateDealSummary() {
        int itemSize = 0;
        if (pendingTicks == null || pendingTicks.isEmpty()) {
            // With no pending ticks the value comes straight from the lot's single volume.
            totalAmount = Double.parseDouble(isOddLot ? currentItem.oddSingleVolume : currentItem.singleVolume);
        } else {
            String referenceTime = pendingTicks.get(0)[3];

            double sum = 0.0;

            // sum the volume differences of the leading ticks sharing the first tick's time
            for (int i = 0, l = pendingTicks.size(); i < l && referenceTime.equals(pendingTicks.get(i)[3]); i++) {
                if (i != l - 1) {
                    sum += Double.parseDouble(pendingTicks.get(i)[4]) - Double.parseDouble(pendingTicks.get(i + 1)[4]);

                    itemSize = i + 2;
                }
            }

            totalAmount = sum;

            // Over 100 pending ticks, only the first itemSize rows, the summed group plus the row
            // after it, are kept; itemSize is at least 2 here because the first row always adds
            // when more rows follow.
            if (pendingTicks.size() > 100) {
                if (pendingTicks.size() > itemSize) {
                    ArrayList<String[]> tempList = new ArrayList<>(pendingTicks.subList(0, itemSize));
                    pendingTicks.clear();
                    pendingTicks = new ArrayList<>(tempList);
                    tempList.clear();
                }
            }
        }

        // As in mergeTickRows, a queued clear is dropped before code 7 refreshes the list.
        if (uiHandler.hasMessages(10)) {
            uiHandler.removeMessages(10);
        }

        uiHandler.sendEmptyMessage(7);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Picks the first row of a window of at most maxItems levels, placed around the level equal to
     * prevClosePrice. With 150 levels, maxItems 100 and a match at 70, it gives 70 - 50 - 1 = 19.
     * A match at 120 (above 150 - 50) gives 150 - 100 = 50. No match, or a match below 50,
     * gives 0.
     */
    private int computeFirstVisibleIndex() {
        // The window only moves when there are more levels than the adapter currently shows;
        // otherwise the start stays 0.
        int currentIndex = 0;

        int priceLevelSize = priceItems.size();
        int maxPriceLevels = maxItems;
        int adapterCount = adapter.getCount();

        if (priceLevelSize > adapterCount && adapter.getCount() > 0) {
            int computeIndex = -1;

            for (int i = 0; i < priceItems.size(); i++) {
                if (priceItems.get(i).price == prevClosePrice) {
                    computeIndex = i;
                    break;
                }
            }

            if (computeIndex >= 0) {
                if (computeIndex >= maxPriceLevels / 2) {
                    if (computeIndex > priceLevelSize - maxPriceLevels / 2) {
                        currentIndex = priceLevelSize - maxPriceLevels;
                    } else {
                        currentIndex = computeIndex - (maxPriceLevels / 2) - 1;
                    }
                }
            }
        }

        // Guards the case where the level list is shorter than maxItems, which would make the
        // computed start negative.
        if (currentIndex < 0) {
            currentIndex = 0;
        }
        return currentIndex;
    }
}
