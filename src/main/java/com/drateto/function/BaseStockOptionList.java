/*
 * Shows a paged, sortable table of option quotes as an abstract fragment. requestOptionList asks
 * server "S" for one page, sizes every column from its title length, and flattens the rows into
 * OptionRow objects and a contentValues grid. The handler then rebuilds the list, header and wf
 * type names and re-applies any active sort. Header taps sort through updateSortIndicator and
 * sortHandler. A fixed product column stays put while the header and all visible rows scroll
 * sideways by one shared offset, and tapping a row opens a StockMenuDialog whose entries fetch
 * quotes for trading, detail and analysis screens.
 */
package com.drateto.function;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.core.widget.ScrollerCompat;
import com.drateto.function.object.OptionListResponse;
import com.drateto.function.util.ActivityNavigator;
import com.drateto.function.util.CustomListDb;
import com.drateto.function.util.FunctionUtil;
import com.drateto.function.util.GroupUtil;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.AppInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.WarrantParameter;
import com.drateto.variable.object.trade.TradeManager;
import com.drateto.variable.utility.ColorUtil;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.ActionDialog;
import com.drateto.widget.FinanceDataLayout;
import com.drateto.widget.FinanceListExpanableListView;
import com.drateto.widget.FinanceRowLayout;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.StockMenuDialog;
import com.drateto.widget.StockWarrantTextView;
import com.drateto.widget.dialog.DialogHelper;
import com.drateto.widget.object.ColumnTitles;
import com.drateto.widget.object.OptionDataSet;
import com.drateto.widget.object.OptionRow;

import com.drateto.variable.object.PushManager;
import com.drateto.network.TelegramCallback;
import com.drateto.network.TelegramEvent;
import com.drateto.network.TelegramResponse;
import com.drateto.telegram.request.RequestBuilder;
import com.drateto.skin.theme.color.ThemeColors;

import java.util.ArrayList;

/**
 * Each successful response replaces rowItems, contentValues, columnWidths and columnPositions
 * together; the adapter, touch code and sort code all read them by row or column index, so they
 * must stay the same size as each other.
 */
public abstract class BaseStockOptionList extends BaseFragment {
    /**
     * Must be assigned by the subclass inside createContentView, because onCreateView looks up the
     * header layout and list view in it straight after that call.
     */
    protected View rootView;
    /**
     * Holds the zero-based pageIndex and the pageSize; the function menu moves pageIndex by one
     * before re-requesting, and onResume only requests once this is non-null.
     */
    protected WarrantParameter warrantParameter;
    protected TextView titleView;
    protected Spinner spinner;
    private String title;
    private View actionBarView;
    private ArrayList<STKItem> itemList;
    private Bundle positionBundle;
    private Bundle nameBundle;
    /**
     * Row-major text grid of rowCount rows by columnCount + 1 cells; cell j of a row is values[j]
     * of the same OptionRow, and each row's array is handed to its StockWarrantTextView.
     */
    private String[][] contentValues;
    private String[] titles;
    /**
     * Parallel to titles and rebuilt on every response; columnPositions[i] is the sum of the
     * widths before column i, so the data area runs from 0 to totalColumnWidth.
     */
    private int[] columnWidths = null;
    private int[] columnPositions = null;
    private FinanceListExpanableListView listView;
    private GroupAdapter adapter;
    /**
     * One ScrollerCompat handed to the header data layout and to every row's data layout; it is
     * created once and kept across responses so a running fling survives a reload.
     */
    private ScrollerCompat scroller;
    private OptionDataSet optionDataSet;
    /**
     * One OptionRow per data-set row in the data set's current order; per-row flags live here and
     * are cleared by resetRowFlags before every re-sort.
     */
    private OptionRow[] rowItems;
    protected String[] wfTypeNames;
    private FinanceDataLayout dataLayout;
    TextView productTitleView;
    private String responseData;
    /**
     * ceil(totalCount / pageSize) from the last response; it stays 0 before any reply, so the
     * function menu then offers only refresh.
     */
    private int pageCount;
    /**
     * Written by buildFunctionItems whenever the menu is built and read by resolveFunctionAction
     * when an item is picked, so the menu must be built before a pick is resolved.
     */
    private FunctionState functionState = FunctionState.DEFAULT;
    /**
     * sortHandler flips this just before sorting, so between sorts it holds the direction last
     * applied: true means order 0 was passed to sort, false means 1.
     */
    private boolean sortAscending = true;
    /**
     * 16 for the product header, 17 for a data-column header, 0 before any header tap;
     * updateSortIndicator ignores type 0.
     */
    private int sortColumnType = 0;
    private ActionDialog popupDialog;
    /**
     * The header last tapped. Data headers are recreated on reload, so later code finds the live
     * cell by this view's tag and id instead of using the reference.
     */
    private View sortColumnView = null;
    protected int listOffset = 0;
    private int columnCount = 0;
    private int rowCount = 0;
    /**
     * Horizontal pixel offset of the data columns, kept equal to the header's; rows bound by
     * getGroupView scroll to it and onTouchUp adds it to map a tap to a column.
     */
    private int scrollX = 0;
    private int maxScrollX = 0;
    private int totalColumnWidth = 0;
    /**
     * Width of the fixed product-name column; derived from the product label length in
     * requestOptionList.
     */
    private int productColumnWidth = 0;
    /**
     * Where the current touch went down; onTouchUp compares against it to tell a tap from a drag.
     */
    private float touchStartX;
    private float touchStartY;
    /**
     * Row under the current touch, taken from the row view's id (its position) by the row onTouch
     * listener and reset to -1 after every onTouchUp; -1 means no row.
     */
    private int touchedRow = -1;
    /**
     * Handler on the looper of the thread that builds the fragment. Code 0 rebuilds list, header
     * and wf types after a response, 3 attaches the adapter, 4 redraws rows, and 2 only hides
     * progress; 1 and any other code do nothing but hide progress.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // All work, hiding progress included, is done only while the inherited resumed flag is
            // false.
            if (!resumed) {
                switch (msg.what) {
                    case 0:
                        initListView();
                        initTitleRow();
                        loadWfTypes();
                        // A sort chosen before the reload is applied again with the same
                        // direction: this flip cancels the one sortHandler makes. E.g. after a
                        // descending sort the flag is false; it becomes true here, the arrow shows
                        // down, then sortHandler sets it back to false and sorts with order 1
                        // again.
                        if (sortColumnView != null) {
                            sortAscending = !sortAscending;
                            updateSortIndicator(sortColumnType, sortColumnView.getId());
                        }
                        break;
                    case 2:
                        // Code 2 hides progress here and is skipped by the check below, then falls
                        // through to the empty cases.
                        host.hideProgress();
                    case 1:
                    default:
                        break;
                    case 3:
                        // Posted by initListView, so the adapter is attached once message 0 has
                        // built the header; a re-applied sort is queued behind it and followed by
                        // message 4, which redraws after sortHandler rebuilds the rows.
                        listView.setAdapter(adapter);
                        break;
                    case 4:
                        // Redraws visible rows from the current rowItems and contentValues.
                        adapter.notifyDataSetChanged();
                }

                // Every code except 2 hides progress here, so a message that does UI work also
                // clears the spinner that requestOptionList showed.
                if (msg.what != 2) {
                    host.hideProgress();
                }
            }

            // Returning false lets Handler fall through to its own handleMessage, which is empty
            // for a plain Handler.
            return false;
        }
    });
    /**
     * The menu is rebuilt on each tap because its entries depend on the current page.
     */
    private View.OnClickListener functionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            popupDialog = DialogHelper.createListDialog(activity, buildFunctionItems(),
                    textProperties.getProperty("FUNCTION_ITEMS", "\u529f\u80fd\u9078\u9805"), true,
                    new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            popupDialog.dismiss();
                            // The position becomes action 0 (pageIndex - 1), 1 (pageIndex + 1) or
                            // 2 (reload). E.g. on the first of three pages the menu has two
                            // entries, and position 0 gives action 1.
                            int action = resolveFunctionAction(functionState, position);
                            switch (action) {
                                case 0:
                                    // The menu offers this step only when pageIndex is not 0.
                                    warrantParameter.setPageIndex(warrantParameter.getPageIndex() - 1);
                                    requestOptionList();
                                    break;
                                case 1:
                                    // Offered only when pageIndex is not pageCount - 1.
                                    warrantParameter.setPageIndex(warrantParameter.getPageIndex() + 1);
                                    requestOptionList();
                                    break;
                                case 2:
                                    // Reloads with pageIndex unchanged.
                                    requestOptionList();
                            }

                        }
                    });
            popupDialog.show();
        }
    };

    public BaseStockOptionList() {
    }

    /**
     * Called from loadWfTypes after wfTypeNames is split from config, on every reload; it is
     * skipped if reading or splitting throws.
     */
    protected abstract void onWfTypesLoaded();

    /**
     * Lets a subclass adjust the product header's params after this class sets width to
     * productColumnWidth and gravity to center, and before they are applied.
     */
    protected abstract void configureTitleParams(LinearLayout.LayoutParams params);

    /**
     * Must inflate the layout and assign rootView; onCreateView finds the header data layout and
     * the list view in it right after this returns.
     */
    protected abstract void createContentView(LayoutInflater inflater, ViewGroup container);

    /**
     * Rebuilds the fixed product header and one clickable title cell per data column. It needs
     * titles, columnWidths and productColumnWidth from the latest response, so it runs only from
     * handler message 0.
     */
    private void initTitleRow() {
        FinanceRowLayout main_title = (FinanceRowLayout) this.rootView.findViewById(R.id.warrant_list_main_title);
        main_title.setIsV3Version(true);
        main_title.setIsTitle(true);
        main_title.refresh();
        main_title.setBackgroundColor(ColorUtil.resolve(ThemeColors.backgroundColor));
        this.productTitleView = (TextView) this.rootView.findViewById(R.id.warrant_list_title_column_name);
        LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) this.productTitleView.getLayoutParams();
        param.width = this.productColumnWidth;
        param.gravity = Gravity.CENTER;
        this.configureTitleParams(param);
        this.productTitleView.setLayoutParams(param);

        // A failure setting the label is only logged, so the header still gets its click handler
        // below.
        try {
            ViewUtil.setTextWithSize(this.productTitleView, this.textProperties.getProperty("STKOPLIST_PRODUCT", ""), this.productColumnWidth,
                    ViewUtil.dp(this.activity, 18));
        } catch (Exception e) {
            e.printStackTrace();
        }

        this.productTitleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping a different header restarts at ascending. Tapping the product header
                // again keeps the flag that sortHandler flipped last time, so the direction
                // alternates on repeated taps.
                if (v != sortColumnView || sortColumnType != 16) {
                    sortAscending = true;
                }

                sortColumnView = v;
                sortColumnType = 16;
                // Column id 0 only has to pass the columnId >= 0 guard; type 16 always sorts on
                // index 0.
                updateSortIndicator(sortColumnType, 0);
            }
        });
        new RelativeLayout.LayoutParams(this.productColumnWidth, (int) ViewUtil.dp(this.activity, 32));
        // Old cells are removed so repeated reloads do not stack header rows.
        this.dataLayout.removeAllViews();

        for (int i = 0; i < this.titles.length; ++i) {
            RelativeLayout relativeLayout = new RelativeLayout(this.activity);
            TextView titleText = new TextView(this.activity);
            titleText.setGravity(Gravity.CENTER);
            ViewUtil.setTextWithSizeAndColor(titleText, this.titles[i], this.columnWidths[i], ViewUtil.dp(this.activity, 18), -1);
            // The tag and id are lookup keys: resetTitles and updateSortIndicator find cells by
            // the "topTitle_" tag, and id i becomes the columnId handed to sortHandler.
            titleText.setTag("topTitle_" + i);
            titleText.setId(i);
            titleText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same rule as the product header: a new column, or a switch from the product
                    // column, restarts at ascending; the same column again alternates.
                    if (v != sortColumnView || sortColumnType != 17) {
                        sortAscending = true;
                    }

                    sortColumnView = v;
                    sortColumnType = 17;
                    updateSortIndicator(sortColumnType, v.getId());
                }
            });
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(this.columnWidths[i], (int) ViewUtil.dp(this.activity, 32));
            // Rule 13 is RelativeLayout.CENTER_IN_PARENT, centring the title in a cell as wide as
            // its column.
            params.addRule(13);
            relativeLayout.addView(titleText, params);
            RelativeLayout.LayoutParams lineParams = new RelativeLayout.LayoutParams(this.columnWidths[i] - 10, (int) ViewUtil.dp(this.activity, 3));
            lineParams.addRule(12);
            lineParams.addRule(14);
            // Cells are added in column order with the same widths the rows use, so header and
            // data columns line up under one scroll offset.
            this.dataLayout.addView(relativeLayout, new LinearLayout.LayoutParams(this.columnWidths[i], (int) ViewUtil.dp(this.activity, 32)));
        }

    }

    /**
     * Flattens the data set into rowItems and contentValues in its current order; it runs after
     * each response and after each sort, replacing both arrays.
     */
    private void buildRowData() {
        // rowCount comes from optionDataSet.getCount(); zero gives empty arrays and an adapter
        // with no groups.
        this.rowItems = new OptionRow[this.rowCount];

        for (int i = 0; i < this.rowCount; ++i) {
            this.rowItems[i] = new OptionRow();
            this.rowItems[i].code = this.optionDataSet.getItem(i).getCode();
            this.rowItems[i].name = this.optionDataSet.getName(i);
            this.rowItems[i].displayName = this.optionDataSet.getDisplayName(i);
            this.rowItems[i].callPutType = this.optionDataSet.getCallPutType(i);
            this.rowItems[i].price = this.optionDataSet.getItem(i).getPrice();
            this.rowItems[i].change = this.optionDataSet.getItem(i).getChange();
            this.rowItems[i].column4Value = this.optionDataSet.getItem(i).getColumn4Value();
            this.rowItems[i].column5Value = this.optionDataSet.getItem(i).getColumn5Value();
            this.rowItems[i].column6Value = this.optionDataSet.getItem(i).getColumn6Value();
            this.rowItems[i].underlyingName = this.optionDataSet.getItem(i).getUnderlyingName();
            this.rowItems[i].underlyingCode = this.optionDataSet.getItem(i).getUnderlyingCode();
            this.rowItems[i].underlyingPrice = this.optionDataSet.getItem(i).getUnderlyingPrice();
            this.rowItems[i].underlyingChange = this.optionDataSet.getItem(i).getUnderlyingChange();
            this.rowItems[i].column10Value = this.optionDataSet.getItem(i).getColumn10Value();
            this.rowItems[i].column11Value = this.optionDataSet.getItem(i).getColumn11Value();
            this.rowItems[i].moneyness = this.optionDataSet.getItem(i).getMoneyness();
            this.rowItems[i].column13Value = this.optionDataSet.getItem(i).getColumn13Value();
            this.rowItems[i].column14Value = this.optionDataSet.getItem(i).getColumn14Value();
            this.rowItems[i].column15Value = this.optionDataSet.getItem(i).getColumn15Value();
            this.rowItems[i].column16Value = this.optionDataSet.getItem(i).getColumn16Value();
            this.rowItems[i].column17Value = this.optionDataSet.getItem(i).getColumn17Value();
            // values[j] is copied to contentValues cell j below, and colors[j] is computed for the
            // same j.
            this.rowItems[i].values[0] = this.optionDataSet.getName(i);
            this.rowItems[i].values[1] = this.optionDataSet.getCallPutType(i);
            this.rowItems[i].values[2] = this.optionDataSet.getItem(i).getPrice();
            this.rowItems[i].values[3] = this.optionDataSet.getItem(i).getChange();
            this.rowItems[i].values[4] = this.optionDataSet.getItem(i).getColumn4Value();
            this.rowItems[i].values[5] = this.optionDataSet.getItem(i).getColumn5Value();
            this.rowItems[i].values[6] = this.optionDataSet.getItem(i).getColumn6Value();
            this.rowItems[i].values[7] = this.optionDataSet.getItem(i).getUnderlyingName();
            this.rowItems[i].values[8] = this.optionDataSet.getItem(i).getUnderlyingPrice();
            this.rowItems[i].values[9] = this.optionDataSet.getItem(i).getUnderlyingChange();
            this.rowItems[i].values[10] = this.optionDataSet.getItem(i).getColumn10Value();
            this.rowItems[i].values[11] = this.optionDataSet.getItem(i).getColumn11Value();
            this.rowItems[i].values[12] = this.optionDataSet.getItem(i).getMoneyness();
            this.rowItems[i].values[13] = this.optionDataSet.getItem(i).getColumn13Value();
            this.rowItems[i].values[14] = this.optionDataSet.getItem(i).getColumn14Value();
            this.rowItems[i].values[15] = this.optionDataSet.getItem(i).getColumn15Value();
            this.rowItems[i].values[16] = this.optionDataSet.getItem(i).getColumn16Value();
            this.rowItems[i].values[17] = this.optionDataSet.getItem(i).getColumn17Value();
            // Style ids run one behind the index (colors[k] uses style k - 1), except colors[0],
            // which uses 17 and so shares style 6's rule.
            this.rowItems[i].colors[0] = ColorRules.colorFor(17, this.optionDataSet.getName(i));
            this.rowItems[i].colors[1] = ColorRules.colorFor(0, this.optionDataSet.getCallPutType(i));
            // colorForWithRate first stores the change text in the static formatVersion, so the
            // price is coloured by the change's sign: "0.35" gives -65536, "-0.20" GREEN, and "0"
            // or unparsable text -256.
            this.rowItems[i].colors[2] = ColorRules.colorForWithRate(1, this.optionDataSet.getItem(i).getPrice(), this.optionDataSet.getItem(i).getChange());
            // Style 2 uses the change text itself; zero or unparsable text gives YELLOW.
            this.rowItems[i].colors[3] = ColorRules.colorFor(2, this.optionDataSet.getItem(i).getChange());
            // Style 3 compares the change again through formatVersion, so this cell follows the
            // change sign with YELLOW for zero.
            this.rowItems[i].colors[4] = ColorRules.colorForWithRate(3, this.optionDataSet.getItem(i).getColumn4Value(), this.optionDataSet.getItem(i).getChange());
            // Style 4 also compares the change through formatVersion, with YELLOW for zero.
            this.rowItems[i].colors[5] = ColorRules.colorForWithRate(4, this.optionDataSet.getItem(i).getColumn5Value(), this.optionDataSet.getItem(i).getChange());
            // Style 5 gives YELLOW whatever the text.
            this.rowItems[i].colors[6] = ColorRules.colorFor(5, this.optionDataSet.getItem(i).getColumn6Value());
            this.rowItems[i].colors[7] = ColorRules.colorFor(6, this.optionDataSet.getItem(i).getUnderlyingName());
            // The underlying price is coloured by the sign of the underlying change; zero gives
            // -256.
            this.rowItems[i].colors[8] = ColorRules.colorForWithRate(7, this.optionDataSet.getItem(i).getUnderlyingPrice(), this.optionDataSet.getItem(i).getUnderlyingChange());
            // Style 8 uses the underlying change itself, with YELLOW for zero or unparsable text.
            this.rowItems[i].colors[9] = ColorRules.colorFor(8, this.optionDataSet.getItem(i).getUnderlyingChange());
            this.rowItems[i].colors[10] = ColorRules.colorFor(9, this.optionDataSet.getItem(i).getColumn10Value());
            this.rowItems[i].colors[11] = ColorRules.colorFor(10, this.optionDataSet.getItem(i).getColumn11Value());
            // Style 11 picks one of two fixed colours when the text contains either of two marker
            // characters, and -1 otherwise.
            this.rowItems[i].colors[12] = ColorRules.colorFor(11, this.optionDataSet.getItem(i).getMoneyness());
            this.rowItems[i].colors[13] = ColorRules.colorFor(12, this.optionDataSet.getItem(i).getColumn13Value());
            this.rowItems[i].colors[14] = ColorRules.colorFor(13, this.optionDataSet.getItem(i).getColumn14Value());
            this.rowItems[i].colors[15] = ColorRules.colorFor(14, this.optionDataSet.getItem(i).getColumn15Value());
            this.rowItems[i].colors[16] = ColorRules.colorFor(15, this.optionDataSet.getItem(i).getColumn16Value());
            this.rowItems[i].colors[17] = ColorRules.colorFor(16, this.optionDataSet.getItem(i).getColumn17Value());
        }

        // One more cell than titles, because values index 0 sits before the per-column entries.
        this.contentValues = new String[this.rowCount][this.columnCount + 1];

        for (int i = 0; i < this.rowCount; ++i) {
            // The copy reads values[0..columnCount], so columnCount must be at most 17, the last
            // index filled above.
            for (int j = 0; j <= this.columnCount; ++j) {
                this.contentValues[i][j] = this.rowItems[i].values[j];
            }
        }

    }

    private void initContent(LayoutInflater inflater, ViewGroup container) {
        this.createContentView(inflater, container);
    }

    /**
     * Maps a menu position back to an action using the state set when this menu was built: FIRST
     * lists pageIndex + 1 then refresh, LAST lists pageIndex - 1 then refresh, MIDDLE lists all
     * three so the position is the action, and DEFAULT has only refresh.
     */
    private int resolveFunctionAction(FunctionState state, int selectedIndex) {
        switch (state) {
            case FIRST:
                return selectedIndex == 0 ? 1 : 2;
            case LAST:
                return selectedIndex == 0 ? 0 : 2;
            case MIDDLE:
                return selectedIndex;
            case DEFAULT:
                return 2;
            default:
                return 2;
        }
    }

    /**
     * Chooses the entries from pageIndex and pageCount and records the matching functionState.
     * With pageCount 3, index 0 is FIRST, 2 is LAST and 1 is MIDDLE; with pageCount 0 or 1 only
     * refresh is offered.
     */
    private String[] buildFunctionItems() {
        if (this.pageCount > 1) {
            if (this.warrantParameter.getPageIndex() == 0) {
                this.functionState = FunctionState.FIRST;
                return new String[] { this.textProperties.getProperty("STOCK_OPTION_LIST_DOWN_PAGE", ""),
                        this.textProperties.getProperty("STOCK_OPTION_LIST_REFRESH", "") };
            } else if (this.warrantParameter.getPageIndex() == this.pageCount - 1) {
                this.functionState = FunctionState.LAST;
                return new String[] { this.textProperties.getProperty("STOCK_OPTION_LIST_UP_PAGE", ""),
                        this.textProperties.getProperty("STOCK_OPTION_LIST_REFRESH", "") };
            } else {
                this.functionState = FunctionState.MIDDLE;
                return new String[] { this.textProperties.getProperty("STOCK_OPTION_LIST_UP_PAGE", ""),
                        this.textProperties.getProperty("STOCK_OPTION_LIST_DOWN_PAGE", ""),
                        this.textProperties.getProperty("STOCK_OPTION_LIST_REFRESH", "") };
            }
        } else {
            this.functionState = FunctionState.DEFAULT;
            return new String[] { this.textProperties.getProperty("STOCK_OPTION_LIST_REFRESH", "") };
        }
    }

    /**
     * Runs on every response. It keeps the existing scroller, widens the header data layout to
     * totalColumnWidth, makes a fresh GroupAdapter, re-registers the list callback, and then posts
     * message 3 to attach the adapter.
     */
    private void initListView() {
        if (this.scroller == null) {
            this.scroller = ScrollerCompat.create(this.activity);
        }

        this.dataLayout.setScroller(this.scroller);
        this.dataLayout.setupScroll();
        // The header must be as wide as each row's data area so one scroll offset shows the same
        // columns in both.
        this.dataLayout.getLayoutParams().width = this.totalColumnWidth;
        this.adapter = new GroupAdapter();
        this.listView.setCallback(this.activity, new FinanceListExpanableListView.Callback() {
            @Override
            public void onTouchCancel() {
            }

            @Override
            public void onScrollStart() {
            }

            @Override
            public void onItemSelected(int resId, String textInfo) {
            }

            @Override
            public void onItemLongPressed(int resId, String textInfo) {
            }

            @Override
            public void onScrollEnd() {
            }

            // A new touch stops any running fling and redraws the header and every visible row's
            // data layout at the stopped position.
            @Override
            public void onTouchDown(float x, float y) {
                touchStartX = x;
                touchStartY = y;
                scroller.abortAnimation();
                dataLayout.invalidate();

                for (int i = 0; i < listView.getChildCount(); ++i) {
                    // Each visible child is cast to RelativeLayout; children without the data
                    // layout are skipped.
                    if (((RelativeLayout) listView.getChildAt(i)).findViewById(R.id.list_item_stock_warrant_list_column_data) != null) {
                        ((RelativeLayout) listView.getChildAt(i)).findViewById(R.id.list_item_stock_warrant_list_column_data).invalidate();
                    }
                }

            }

            // Moves the header and every visible row's data layout by the same distance and keeps
            // scrollX in step. At or left of 0 while dragging left, everything is pinned to 0;
            // past maxScrollX while dragging right, everything is pinned to maxScrollX.
            @Override
            public void onScrollBy(int distance) {
                if (dataLayout.getScrollX() <= 0 && distance < 0) {
                    for (int i = 0; i < listView.getChildCount(); ++i) {
                        if (((RelativeLayout) listView.getChildAt(i)).findViewById(R.id.list_item_stock_warrant_list_column_data) != null) {
                            ((RelativeLayout) listView.getChildAt(i)).findViewById(R.id.list_item_stock_warrant_list_column_data).scrollTo(0, 0);
                        }
                    }

                    dataLayout.scrollTo(0, 0);
                    scrollX = 0;
                } else if (dataLayout.getScrollX() > maxScrollX && distance > 0) {
                    for (int i = 0; i < listView.getChildCount(); ++i) {
                        if (((RelativeLayout) listView.getChildAt(i)).findViewById(R.id.list_item_stock_warrant_list_column_data) != null) {
                            ((RelativeLayout) listView.getChildAt(i)).findViewById(R.id.list_item_stock_warrant_list_column_data)
                                    .scrollTo(maxScrollX, 0);
                        }
                    }

                    dataLayout.scrollTo(maxScrollX, 0);
                    scrollX = maxScrollX;
                } else {
                    for (int i = 0; i < listView.getChildCount(); ++i) {
                        if (((RelativeLayout) listView.getChildAt(i)).findViewById(R.id.list_item_stock_warrant_list_column_data) != null) {
                            ((RelativeLayout) listView.getChildAt(i)).findViewById(R.id.list_item_stock_warrant_list_column_data)
                                    .scrollBy(distance, 0);
                        }
                    }

                    dataLayout.scrollBy(distance, 0);
                    // Rows bound later by getGroupView scroll to this value, which keeps newly
                    // shown and recycled rows aligned with the header.
                    scrollX += distance;
                }
            }

            // Treats the release as a tap only if the finger moved at most 5 dp on each axis since
            // onTouchDown and the row listener recorded a valid row. Any other release just clears
            // touchedRow, and nothing happens while there are no rows.
            @Override
            public void onTouchUp(float x, float y) {
                if (rowItems != null && rowItems.length != 0) {
                    if (Math.abs(touchStartX - x) > ViewUtil.dp(activity, 5)) {
                        touchedRow = -1;
                        return;
                    }

                    if (Math.abs(touchStartY - y) > ViewUtil.dp(activity, 5)) {
                        touchedRow = -1;
                        return;
                    }

                    if (touchedRow < 0 || touchedRow >= rowItems.length) {
                        touchedRow = -1;
                        return;
                    }

                    rowItems[touchedRow].rowClicked = true;
                    // Converts screen x into a position inside the scrolled data area. E.g. x 500,
                    // scrollX 300 and a 180 px product column give 500 + 300 - 180 = 620, which is
                    // then tested against the column start offsets.
                    rowItems[touchedRow].touchX = x + scrollX - productColumnWidth;
                    String m;
                    String l;
                    StockMenuDialog stockMenuDialog;
                    String[] items;
                    // A tap strictly between the starts of columns 6 and 7 opens the menu in mode
                    // 1 and passes underlyingCode as the product it acts on; any other spot,
                    // including an exact boundary, uses mode 0 and the row's own code.
                    // columnPositions needs at least 8 entries here.
                    if (rowItems[touchedRow].touchX > columnPositions[6] && rowItems[touchedRow].touchX < columnPositions[7]) {
                        m = rowItems[touchedRow].underlyingName;
                        l = rowItems[touchedRow].underlyingCode;
                        String[] array = getPropertyArray("WARRANT_DIAGNOSE_FEATURE");
                        // The diagnose entry is shown only when the first element of
                        // WARRANT_DIAGNOSE_FEATURE equals "Y"; a null array hides it.
                        boolean isShow = array != null && array[0].equals("Y");
                        items = new String[] { rowItems[touchedRow].code, rowItems[touchedRow].name, l, m };
                        stockMenuDialog = new StockMenuDialog(activity);
                        stockMenuDialog.setContent(1, items, isShow);
                        showStockMenu(stockMenuDialog, rowItems[touchedRow], m, l);
                        DialogHelper.showWithBackground(stockMenuDialog, new ColorDrawable(-530817956));
                    } else {
                        m = rowItems[touchedRow].underlyingName;
                        l = rowItems[touchedRow].underlyingCode;
                        String[] array = getPropertyArray("WARRANT_DIAGNOSE_FEATURE");
                        boolean isShow = array != null && array[0].equals("Y");
                        items = new String[] { rowItems[touchedRow].code, rowItems[touchedRow].name, l, m };
                        stockMenuDialog = new StockMenuDialog(activity);
                        stockMenuDialog.setContent(0, items, isShow);
                        showStockMenu(stockMenuDialog, rowItems[touchedRow], rowItems[touchedRow].name, rowItems[touchedRow].code);
                        DialogHelper.showWithBackground(stockMenuDialog, new ColorDrawable(-530817956));
                    }

                    // Redraws the rows so the rowClicked flag and touchX set above take effect.
                    handler.sendEmptyMessage(4);
                    touchedRow = -1;
                }

            }

            @Override
            public void onFling(int x, int y, int widthPlus, int widthRinvert, int oldWidthplus, int oldWidthinvert,
                    int isXneger, int isYneger, int currentDistance, int speed) {
                // the horizontal fling starts at the header's scroll position and is bounded by maxScrollX
                scroller.fling(dataLayout.getScrollX(), y, widthPlus, widthRinvert, oldWidthplus, maxScrollX, isXneger, isYneger,
                        currentDistance, speed);
                // Redraws the header and every visible row so they start following the scroller.
                dataLayout.invalidate();

                for (int i = 0; i < listView.getChildCount(); ++i) {
                    if (((RelativeLayout) listView.getChildAt(i)).findViewById(R.id.list_item_stock_warrant_list_column_data) != null) {
                        ((RelativeLayout) listView.getChildAt(i)).findViewById(R.id.list_item_stock_warrant_list_column_data).invalidate();
                    }
                }

                // scrollX jumps straight to the fling's end point, so rows bound during the fling
                // already use the final offset.
                scrollX = scroller.getFinalX();
            }
        });
        // No indicator and no expand listener, because the adapter gives every group zero
        // children.
        this.listView.setGroupIndicator(null);
        // -16777216 is opaque black as an ARGB int, used as the list's cache colour hint.
        this.listView.setCacheColorHint(-16777216);
        this.listView.setOnGroupExpandListener(null);
        // The adapter is attached from a later message, not inline.
        this.handler.sendEmptyMessage(3);
    }

    /**
     * Splits the comma-separated WF_TYPE_Name config value into wfTypeNames, then calls
     * onWfTypesLoaded. Any exception, including one thrown by the hook, is only logged.
     */
    private void loadWfTypes() {
        try {
            String v = this.configProperties.getProperty("WF_TYPE_Name", "");
            this.wfTypeNames = v.split(",");
            this.onWfTypesLoaded();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Restores state with the same keys that onSaveInstanceState writes. Column widths and rows are not saved; they
     * come back with the next response.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen size goes to both layout classes' static init before any of their views are
        // inflated in onCreateView.
        float width = ViewUtil.screenWidth(this.activity);
        float height = ViewUtil.screenHeight(this.activity);
        FinanceRowLayout.init(this.activity, width, height);
        FinanceDataLayout.init(this.activity, width, height);
        // Loaded here because the action bar, headers and function menu all read these properties
        // later.
        this.textProperties = PropertyLoader.loadProperties(this.activity);
        this.configProperties = PropertyLoader.loadConfig(this.activity);
        this.title = this.config.getString("StockOptionListTitle");
        if (savedInstanceState != null) {
            this.itemList = savedInstanceState.getParcelableArrayList("ItemSet");
            this.positionBundle = savedInstanceState.getBundle("mPosition");
            this.nameBundle = savedInstanceState.getBundle("mName");
            // A restored columnCount is replaced as soon as the next response recomputes it from
            // ColumnTitles.
            this.columnCount = savedInstanceState.getInt("count");
            this.warrantParameter = (WarrantParameter) savedInstanceState.getSerializable("parameter");
        }

        TextView[] textViews = new TextView[GroupUtil.getInstance(this.activity).groupList.size()];
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.pendingListener = true;
        super.onCreateView(inflater, container, savedInstanceState);
        ViewUtil.screenWidth(this.activity);
        this.textProperties.getProperty("WARRANT_TITLE_NAME", "");
        // The parameter is always taken from the config here, which replaces any value restored in
        // onCreate.
        this.warrantParameter = (WarrantParameter) this.config.getSerializable("StockOptionParam");
        // Build 3 uses a layout with plain Buttons and ids left, right and text; other builds use
        // the DratetoActionBarButton layout, and setupActionBar branches on the same test.
        if (AppInfo.buildNumber == 3) {
            this.actionBarView = inflater.inflate(R.layout.actionbar_normal_v2_long_button, container, false);
        } else {
            this.actionBarView = inflater.inflate(R.layout.actionbar_style_simple, container, false);
        }

        // Order matters: setupActionBar needs actionBarView, and the two lookups below need
        // rootView, which createContentView assigns.
        this.setupActionBar();
        this.initContent(inflater, container);
        this.dataLayout = (FinanceDataLayout) this.rootView.findViewById(R.id.warrant_list_title_column_data);
        this.listView = (FinanceListExpanableListView) this.rootView.findViewById(R.id.warrant_list_expanablelistview);
        this.host.setBottomMenuEnabled(true);
        return this.rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        PublishTelegram.getInstance().cancel("P");
        // A null token removes every pending message and callback on handler, so queued list and
        // header rebuilds do not run after the views are gone.
        this.handler.removeCallbacksAndMessages((Object) null);
    }

    /**
     * Shows progress and sends the current warrantParameter to server "S". A clean reply rebuilds
     * the column metrics and row arrays and posts message 0. An error code toasts the server
     * message, a timeout toasts a property text, and a negative send result toasts that code's
     * resource text; each of these outcomes hides progress.
     */
    protected void requestOptionList() {
        this.host.showProgress();
        int result = PublishTelegram.getInstance().send("S", RequestBuilder.getInstance().buildWarrantRequest(this.warrantParameter), new TelegramCallback() {
            @Override
            public void onResponse(TelegramResponse response) {
                // Both resultCode and statusCode must be 0 for the reply to be used.
                if (response.resultCode == 0 && response.statusCode == 0) {
                    responseData = FunctionUtil.decodeContent(response.content);
                    if (responseData != null) {
                        OptionListResponse stockData = new OptionListResponse(responseData);
                        optionDataSet = stockData.getDataSet();
                        // Page count rounds up: 45 items at page size 20 gives ceil(2.25) = 3.
                        pageCount = (int) Math.ceil((double) stockData.getTotalCount() / (double) warrantParameter.getPageSize());
                        titles = new String[ColumnTitles.titles.length];
                        columnWidths = new int[ColumnTitles.titles.length];
                        columnPositions = new int[ColumnTitles.titles.length];
                        columnCount = ColumnTitles.titles.length;
                        rowCount = optionDataSet.getCount();
                        // Reset before the loop so the total does not carry over from the previous
                        // response.
                        totalColumnWidth = 0;

                        for (int i = 0; i < columnCount; ++i) {
                            // Each position is the running sum taken before the width is added, so
                            // column i starts where column i - 1 ends. Widths 216, 180 and 252
                            // give positions 0, 216 and 396, and a total of 648.
                            columnPositions[i] = totalColumnWidth;
                            titles[i] = ColumnTitles.titles[i];
                            // Width grows with title length: if ViewUtil.dp(activity, 18) is 36
                            // px, a four-character title gives 36 × (4 + 2) = 216 px.
                            columnWidths[i] = (int) ViewUtil.dp(activity, 18) * (titles[i].length() + 2);
                            totalColumnWidth += columnWidths[i];
                        }

                        String text = textProperties.getProperty("STKOPLIST_PRODUCT", "");
                        // The product column adds one character instead of two: a four-character
                        // label with a 36 px unit gives 36 × 5 = 180 px.
                        productColumnWidth = (int) ViewUtil.dp(activity, 18) * (text.length() + 1);
                        // Largest offset is the data width minus the screen width left after the
                        // product column. E.g. total 2000, screen 1080 and product 180 give 2000 -
                        // 1080 + 180 = 1100.
                        maxScrollX = (int) ((float) totalColumnWidth - ViewUtil.screenWidth(activity)) + productColumnWidth;
                        // Rows are flattened before message 0 is posted, because the rebuild and
                        // the adapter read rowItems and contentValues.
                        buildRowData();
                        handler.sendEmptyMessage(0);
                    }

                    // Also reached when decoding gives null; then nothing is rebuilt and the
                    // previous table stays on screen.
                    host.hideProgress();
                } else {
                    ToastUtil.show(activity, response.message);
                    host.hideProgress();
                }

            }

            @Override
            public void onTimeout() {
                ToastUtil.show(activity, textProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                host.hideProgress();
            }
        });
        // A negative result is treated as a send failure: its resource text is shown and progress
        // is hidden here.
        if (result < 0) {
            ToastUtil.show(this.activity, this.getResourceText(result));
            this.host.hideProgress();
        }

    }

    /**
     * Clears the per-row click and highlight flags before a re-sort, since rows move to new
     * positions; rowItems must be non-null.
     */
    private void resetRowFlags() {
        for (int i = 0; i < this.rowItems.length; ++i) {
            this.rowItems[i].nameClicked = false;
            this.rowItems[i].highlighted = false;
            this.rowItems[i].rowClicked = false;
        }

    }

    /**
     * Restores every header label to plain text and removes the sort arrows, so only the cell that
     * updateSortIndicator marks next shows one.
     */
    private void resetTitles() {
        for (int i = 0; i < this.columnCount; ++i) {
            ViewUtil.setTextWithSize((TextView) this.dataLayout.findViewWithTag("topTitle_" + i), ColumnTitles.titles[i], this.columnWidths[i],
                    ViewUtil.dp(this.activity, 18));
            ((TextView) this.dataLayout.findViewWithTag("topTitle_" + i)).setCompoundDrawables((Drawable) null, (Drawable) null, (Drawable) null,
                    (Drawable) null);
        }

        ViewUtil.setTextWithSize(this.productTitleView, this.textProperties.getProperty("STKOPLIST_PRODUCT", "\u5546\u54c1\u540d\u7a31"),
                this.productColumnWidth, ViewUtil.dp(this.activity, 18));
        this.productTitleView.setCompoundDrawables((Drawable) null, (Drawable) null, (Drawable) null, (Drawable) null);
    }

    /**
     * Wires each dialog entry to productId, which is the row's code or, for taps on the underlying
     * column, the underlying code. Every entry dismisses the dialog right after starting its work,
     * so any reply is handled after the dialog has closed.
     */
    private void showStockMenu(final StockMenuDialog dialog, OptionRow item, String colCode, final String productId) {
        dialog.setBuyListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trading needs tradeEnabled and, for broker code 100003, tradeAllowed as well;
                // otherwise the login flow starts instead.
                if (AppInfo.tradeEnabled && (AppInfo.brokerCode != 100003 || AppInfo.tradeAllowed)) {
                    // Fetches the quote for productId first, because openOrder takes the parsed
                    // STKItem and its marketType.
                    int result = PublishTelegram.getInstance().send("S", RequestBuilder.getInstance().buildRequest(productId), new TelegramCallback() {
                        @Override
                        public void onResponse(TelegramResponse response) {
                            host.hideProgress();
                            if (response.resultCode != 0 || response.statusCode != 0) {
                                ToastUtil.show(activity, response.message);
                                return;
                            }

                            // A null or empty parse result, or a null first item, shows the
                            // GetStockOptionInfoError text instead of opening an order.
                            ArrayList<STKItem> stkItems = ParserTelegram.parse(ParserTelegram.ParserType.QUERY, response.content).items;
                            if (stkItems != null && !stkItems.isEmpty() && stkItems.get(0) != null) {
                                STKItem item = (STKItem) stkItems.get(0);
                                ArrayList<STKItem> selectedList = new ArrayList<>();
                                selectedList.add(item);
                                // The buy path stores the item as a single-entry
                                // CustomListDb.selectedItems list before opening the order; the
                                // sell path does not.
                                CustomListDb.selectedItems = selectedList;
                                // Order type 2 here and 3 on the sell path; only the first parsed
                                // item is used.
                                TradeManager.instance.openOrder(activity, item, 2, item.marketType, false);
                            } else {
                                ToastUtil.show(activity, textProperties.getProperty("GetStockOptionInfoError"));
                            }
                        }

                        @Override
                        public void onTimeout() {
                            ToastUtil.show(activity, textProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                            host.hideProgress();
                        }
                    });
                    if (result < 0) {
                        ToastUtil.show(activity, getResourceText(result));
                        host.hideProgress();
                    }
                } else {
                    FunctionUtil.login(activity);
                }

                dialog.dismiss();
            }
        });
        dialog.setSellListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppInfo.tradeEnabled && (AppInfo.brokerCode != 100003 || AppInfo.tradeAllowed)) {
                    // Same quote lookup as the buy entry, with the same error, timeout and
                    // send-failure handling.
                    int result = PublishTelegram.getInstance().send("S", RequestBuilder.getInstance().buildRequest(productId), new TelegramCallback() {
                        @Override
                        public void onResponse(TelegramResponse response) {
                            host.hideProgress();
                            if (response.resultCode != 0 || response.statusCode != 0) {
                                ToastUtil.show(activity, response.message);
                                return;
                            }

                            ArrayList<STKItem> stkItems = ParserTelegram.parse(ParserTelegram.ParserType.QUERY, response.content).items;
                            if (stkItems != null && !stkItems.isEmpty() && stkItems.get(0) != null) {
                                STKItem item = (STKItem) stkItems.get(0);
                                TradeManager.instance.openOrder(activity, item, 3, item.marketType, false);
                            } else {
                                ToastUtil.show(activity, textProperties.getProperty("GetStockOptionInfoError"));
                            }
                        }

                        @Override
                        public void onTimeout() {
                            ToastUtil.show(activity, textProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                            host.hideProgress();
                        }
                    });
                    if (result < 0) {
                        ToastUtil.show(activity, getResourceText(result));
                        host.hideProgress();
                    }
                } else {
                    FunctionUtil.login(activity);
                }

                dialog.dismiss();
            }
        });
        dialog.setNavigateListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Navigation needs only the code, so no quote request is sent.
                STKItem stkItem = new STKItem();
                stkItem.code = productId;
                ActivityNavigator.navigate(activity, host, config, stkItem, false);
                dialog.dismiss();
            }
        });
        dialog.setStockDetailListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On success, the whole parsed list goes to an EventManager StockDetail event as
                // ItemSet, with position 0.
                int result = PublishTelegram.getInstance().send("S", RequestBuilder.getInstance().buildRequest(productId), new TelegramCallback() {
                    @Override
                    public void onResponse(TelegramResponse response) {
                        host.hideProgress();
                        if (response.resultCode != 0 || response.statusCode != 0) {
                            ToastUtil.show(activity, response.message);
                            return;
                        }

                        ArrayList<STKItem> stkItems = ParserTelegram.parse(ParserTelegram.ParserType.QUERY, response.content).items;
                        if (stkItems != null && !stkItems.isEmpty() && stkItems.get(0) != null) {
                            Bundle bundle = new Bundle();
                            bundle.putString("FunctionType", "EventManager");
                            bundle.putString("FunctionEvent", "StockDetail");
                            Bundle stockConfig = new Bundle();
                            stockConfig.putParcelableArrayList("ItemSet", stkItems);
                            stockConfig.putInt("ItemPosition", 0);
                            bundle.putBundle("Config", stockConfig);
                            host.doFunctionEvent(bundle);
                        } else {
                            ToastUtil.show(activity, textProperties.getProperty("GetStockOptionInfoError"));
                        }
                    }

                    @Override
                    public void onTimeout() {
                        ToastUtil.show(activity, textProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                        host.hideProgress();
                    }
                });
                if (result < 0) {
                    ToastUtil.show(activity, getResourceText(result));
                    host.hideProgress();
                }

                dialog.dismiss();
            }
        });
        dialog.setTrendAnalysisListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same lookup as the detail entry, but only the first item goes to the
                // TrendAnalysis event, under "stkItem".
                int result = PublishTelegram.getInstance().send("S", RequestBuilder.getInstance().buildRequest(productId), new TelegramCallback() {
                    @Override
                    public void onResponse(TelegramResponse response) {
                        host.hideProgress();
                        if (response.resultCode != 0 || response.statusCode != 0) {
                            ToastUtil.show(activity, response.message);
                            return;
                        }

                        ArrayList<STKItem> stkItems = ParserTelegram.parse(ParserTelegram.ParserType.QUERY, response.content).items;
                        if (stkItems != null && !stkItems.isEmpty() && stkItems.get(0) != null) {
                            Bundle bundle = new Bundle();
                            bundle.putString("FunctionType", "EventManager");
                            bundle.putString("FunctionEvent", "TrendAnalysis");
                            Bundle config = new Bundle();
                            config.putParcelable("stkItem", stkItems.get(0));
                            bundle.putBundle("Config", config);
                            host.doFunctionEvent(bundle);
                        } else {
                            ToastUtil.show(activity, textProperties.getProperty("GetStockOptionInfoError"));
                        }
                    }

                    @Override
                    public void onTimeout() {
                        ToastUtil.show(activity, textProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                        host.hideProgress();
                    }
                });
                if (result < 0) {
                    ToastUtil.show(activity, getResourceText(result));
                    host.hideProgress();
                }

                dialog.dismiss();
            }
        });
        dialog.setFinanceAnalysisListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as the trend entry, but it raises the FinanceAnalysis event.
                int result = PublishTelegram.getInstance().send("S", RequestBuilder.getInstance().buildRequest(productId), new TelegramCallback() {
                    @Override
                    public void onResponse(TelegramResponse response) {
                        host.hideProgress();
                        if (response.resultCode != 0 || response.statusCode != 0) {
                            ToastUtil.show(activity, response.message);
                            return;
                        }

                        ArrayList<STKItem> stkItems = ParserTelegram.parse(ParserTelegram.ParserType.QUERY, response.content).items;
                        if (stkItems != null && !stkItems.isEmpty() && stkItems.get(0) != null) {
                            Bundle bundle = new Bundle();
                            bundle.putString("FunctionType", "EventManager");
                            bundle.putString("FunctionEvent", "FinanceAnalysis");
                            Bundle config = new Bundle();
                            config.putParcelable("stkItem", stkItems.get(0));
                            bundle.putBundle("Config", config);
                            host.doFunctionEvent(bundle);
                        } else {
                            ToastUtil.show(activity, textProperties.getProperty("GetStockOptionInfoError"));
                        }
                    }

                    @Override
                    public void onTimeout() {
                        ToastUtil.show(activity, textProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                        host.hideProgress();
                    }
                });
                if (result < 0) {
                    ToastUtil.show(activity, getResourceText(result));
                    host.hideProgress();
                }

                dialog.dismiss();
            }
        });
    }

    /**
     * Shows the custom action bar (option 16 is ActionBar.DISPLAY_SHOW_CUSTOM). Both layouts get
     * the same two actions: the left button pops the back stack and the right button opens the
     * page menu.
     */
    private void setupActionBar() {
        this.getActionBar().setDisplayOptions(16);
        this.getActionBar().setCustomView(this.actionBarView);
        if (AppInfo.buildNumber == 3) {
            TextView titleText = (TextView) this.actionBarView.findViewById(R.id.text);
            Button leftBtn = (Button) this.actionBarView.findViewById(R.id.left);
            leftBtn.setBackgroundResource(R.drawable.btn_back_2);
            Button functionBtn = (Button) this.actionBarView.findViewById(R.id.right);
            functionBtn.setText(this.textProperties.getProperty("FUNCTION", "\u529f\u80fd"));
            titleText.setTextColor(-1);
            titleText.setText(this.title);
            functionBtn.setOnClickListener(this.functionClickListener);
            leftBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getFragmentManager().popBackStack();
                }
            });
        } else {
            DratetoTextView titleText = (DratetoTextView) this.actionBarView.findViewById(R.id.actionbar_title);
            titleText.setTextSize(ViewUtil.dp(this.activity, 20));
            titleText.setGravity(Gravity.CENTER);
            titleText.setText(this.title);
            DratetoActionBarButton leftBtn = (DratetoActionBarButton) this.actionBarView.findViewById(R.id.actionbar_left);
            leftBtn.setText(this.textProperties.getProperty("BACK", ""));
            DratetoActionBarButton functionBtn = (DratetoActionBarButton) this.actionBarView.findViewById(R.id.actionbar_right);
            functionBtn.setVisibility(View.VISIBLE);
            functionBtn.setText(this.textProperties.getProperty("FUNCTION", "\u529f\u80fd"));
            functionBtn.setOnClickListener(this.functionClickListener);
            leftBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getFragmentManager().popBackStack();
                }
            });
        }

    }

    /**
     * Marks the chosen header with an arrow and queues the sort. It does nothing before a header
     * tap, with a negative columnId, or with no rows. The arrow shows sortAscending before
     * sortHandler flips it: down for true, up for false.
     */
    private void updateSortIndicator(int type, int columnId) {
        if (type != 0 && columnId >= 0 && this.sortColumnView != null && this.rowItems != null && this.rowItems.length != 0) {
            this.resetRowFlags();
            this.resetTitles();
            Drawable drawable = null;
            // The arrow is a square one third of 48 dp: if 48 dp is 96 px, each side is 32 px.
            int bounds = (int) ViewUtil.dp(this.activity, 48) / 3;
            if (type == 16) {
                if (this.sortAscending) {
                    drawable = this.activity.getResources().getDrawable(R.drawable.ic_arrow_toward_down);
                    drawable.setBounds(0, 0, bounds, bounds);
                    this.productTitleView.setCompoundDrawables((Drawable) null, (Drawable) null, drawable, (Drawable) null);
                } else {
                    drawable = this.activity.getResources().getDrawable(R.drawable.ic_arrow_toward_up);
                    drawable.setBounds(0, 0, bounds, bounds);
                    this.productTitleView.setCompoundDrawables((Drawable) null, (Drawable) null, drawable, (Drawable) null);
                }

                this.optionDataSet.clone();
                // The sort runs later on sortHandler. Both handlers are created on the same thread
                // during construction, so this message is queued ahead of the message 4 posted
                // below, and rows are rebuilt before the list redraws.
                this.sortHandler.sendMessage(this.sortHandler.obtainMessage(16, columnId));
            } else {
                // The data header is found again by the tapped view's tag, so after a reload the
                // arrow lands on the rebuilt cell with that tag.
                if (this.sortAscending) {
                    drawable = this.activity.getResources().getDrawable(R.drawable.ic_arrow_toward_down);
                    drawable.setBounds(0, 0, bounds, bounds);
                    ((TextView) this.dataLayout.findViewWithTag(this.sortColumnView.getTag())).setCompoundDrawables((Drawable) null,
                            (Drawable) null, drawable, (Drawable) null);
                } else {
                    drawable = this.activity.getResources().getDrawable(R.drawable.ic_arrow_toward_up);
                    drawable.setBounds(0, 0, bounds, bounds);
                    ((TextView) this.dataLayout.findViewWithTag(this.sortColumnView.getTag())).setCompoundDrawables((Drawable) null,
                            (Drawable) null, drawable, (Drawable) null);
                }

                this.optionDataSet.clone();
                this.sortHandler.sendMessage(this.sortHandler.obtainMessage(17, columnId));
            }

            // Message 4 refreshes the list once the queued sort has rebuilt rowItems.
            this.handler.sendEmptyMessage(4);
        }
    }

    /**
     * Runs the sort queued by updateSortIndicator. It flips sortAscending and sorts on index 0 for
     * the product header or columnId + 1 for a data header, with order 0 if the flag is now true
     * and 1 if false, then rebuilds rows. E.g. a first tap on header 4 sets the flag true, which
     * flips to false, giving sort(5, 1).
     */
    private Handler sortHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Both senders pass a boxed columnId through obtainMessage; a message without an
            // Integer obj would fail here.
            int columnId = (Integer) msg.obj;
            switch (msg.what) {
                case 16:
                    sortAscending = !sortAscending;
                    optionDataSet.sort(0, sortAscending ? 0 : 1);
                    break;
                case 17:
                    sortAscending = !sortAscending;
                    // The +1 skips index 0 of each row's values, which holds the name.
                    optionDataSet.sort(columnId + 1, sortAscending ? 0 : 1);
            }

            // Flattening again turns the new order into rowItems and contentValues.
            buildRowData();
        }
    };

    /**
     * These keys must match the ones onCreate reads.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelableArrayList("ItemSet", this.itemList);
        outState.putBundle("mPosition", this.positionBundle);
        outState.putBundle("mName", this.nameBundle);
        // columnCount is saved, but the next response recomputes it from ColumnTitles.
        outState.putInt("count", this.columnCount);
        outState.putSerializable("parameter", this.warrantParameter);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // 4 is KeyEvent.KEYCODE_BACK; the key is consumed and handed to the activity's back
            // handling.
            case 4:
                this.activity.onBackPressed();
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onTelegramEvent(TelegramEvent event) {
        // Any status-0 event from server "S" triggers a fresh request for the current page.
        if (event.status == 0 && event.serverName.equals("S")) {
            this.requestOptionList();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume once the parameter exists, but only while PushManager reports
        // "S" enabled.
        if (this.warrantParameter != null && PushManager.getInstance().isEnabled("S")) {
            this.requestOptionList();
        }

    }

    /**
     * Maps a style id and cell text to an ARGB colour for the data grid. Most rules check the sign
     * of a number parsed by Float.valueOf and treat null or unparsable text as 0; the others
     * return a fixed colour. Its only mutable state is the static formatVersion.
     */
    private static class ColorRules {
        /**
         * Comparison text for styles 1, 3, 4 and 7. colorForWithRate overwrites it and nothing
         * resets it, so a later plain colorFor with those styles compares against the last rate
         * passed; before any such call it holds "1.0", which counts as positive.
         */
        private static String formatVersion = "1.0";
        private static final int GREEN = Color.rgb(0, 102, 0);
        private static final int YELLOW = Color.rgb(238, 201, 0);

        private ColorRules() {
        }

        /**
         * Dispatches on styleId; ids outside 0–17 match no case and return -1. Style 17 shares
         * style 6's rule.
         */
        public static int colorFor(int styleId, String value) {
            int color = -1;
            switch (styleId) {
                case 0:
                    color = callWarrantColor(value);
                    break;
                case 1:
                    color = changeColorDefault(value, formatVersion);
                    break;
                case 2:
                    color = floatColor(value);
                    break;
                case 3:
                    color = changeColor(value, formatVersion);
                    break;
                case 4:
                    color = rateColor(value, formatVersion);
                    break;
                case 5:
                    color = accentColor(value);
                    break;
                case 6:
                case 17:
                    color = textColorMid(value);
                    break;
                case 7:
                    color = changeColorWithDefault(value, formatVersion);
                    break;
                case 8:
                    color = priceChangeColor(value);
                    break;
                case 9:
                    color = textColorDark(value);
                    break;
                case 10:
                    color = textColorSoft(value);
                    break;
                case 11:
                    color = innerOuterColor(value);
                    break;
                case 12:
                    color = textColor(value);
                    break;
                case 13:
                    color = textColorBase(value);
                    break;
                case 14:
                    color = textColorAlt(value);
                    break;
                case 15:
                    color = textColorLight(value);
                    break;
                case 16:
                    color = highlightColor(value);
            }

            return color;
        }

        public static int colorForWithRate(int styleId, String value, String rateText) {
            formatVersion = rateText;
            return colorFor(styleId, value);
        }

        /**
         * Returns -65536 for three exact labels, GREEN for three others, and -1 for any other
         * text; value must be non-null because equals is called on it.
         */
        public static int callWarrantColor(String value) {
            int color;
            if (!value.equals("\u8a8d\u8cfc") && !value.equals("\u4e0a\u9650") && !value.equals("\u725b\u8b49")) {
                if (!value.equals("\u8a8d\u552e") && !value.equals("\u4e0b\u9650") && !value.equals("\u718a\u8b49")) {
                    color = -1;
                } else {
                    color = GREEN;
                }
            } else {
                color = -65536;
            }

            return color;
        }

        /**
         * Colours by the sign of compareValue and does not read value: positive gives -65536,
         * negative GREEN, and zero or rejected text YELLOW. E.g. "-0.5" gives GREEN and "abc"
         * gives YELLOW.
         */
        public static int changeColor(String value, String compareValue) {
            float fvalue = 0.0F;
            Float value2;
            try {
                value2 = Float.valueOf(compareValue);
            } catch (Exception e) {
                value2 = fvalue;
            }

            int color;
            if (value2 > fvalue) {
                color = -65536;
            } else if (value2 < fvalue) {
                color = GREEN;
            } else {
                color = YELLOW;
            }

            return color;
        }

        /**
         * Checks the first marker character before the second, so text containing both gets the
         * first colour; value must be non-null.
         */
        public static int innerOuterColor(String value) {
            int color;
            if (value.contains("\u5167")) {
                color = Color.rgb(255, 100, 255);
            } else if (value.contains("\u5916")) {
                color = Color.rgb(100, 100, 255);
            } else {
                color = -1;
            }

            return color;
        }

        /**
         * Same sign rule on compareValue as changeColor, but zero or unparsable text gives -256
         * instead of YELLOW.
         */
        public static int changeColorDefault(String value, String compareValue) {
            float fvalue = 0.0F;
            Float value2;
            try {
                value2 = Float.valueOf(compareValue);
            } catch (Exception e) {
                value2 = fvalue;
            }

            int color;
            if (value2 > fvalue) {
                color = -65536;
            } else if (value2 < fvalue) {
                color = GREEN;
            } else {
                color = -256;
            }

            return color;
        }

        /**
         * Identical rule to changeColorDefault; it serves style 7, the underlying price.
         */
        public static int changeColorWithDefault(String value, String compareValue) {
            float fvalue = 0.0F;
            Float value2;
            try {
                value2 = Float.valueOf(compareValue);
            } catch (Exception e) {
                value2 = fvalue;
            }

            int color;
            if (value2 > fvalue) {
                color = -65536;
            } else if (value2 < fvalue) {
                color = GREEN;
            } else {
                color = -256;
            }

            return color;
        }

        /**
         * Sign rule on value itself, with YELLOW for zero, null or unparsable text.
         */
        public static int priceChangeColor(String value) {
            float fvalue = 0.0F;

            Float value2;
            try {
                value2 = Float.valueOf(value);
            } catch (Exception e) {
                value2 = fvalue;
            }

            int color1;
            if (value2 > fvalue) {
                color1 = -65536;
            } else if (value2 < fvalue) {
                color1 = GREEN;
            } else {
                color1 = YELLOW;
            }

            return color1;
        }

        /**
         * Sign rule on compareValue rather than value, with YELLOW for zero.
         */
        public static int rateColor(String value, String compareValue) {
            float fvalue = 0.0F;

            Float value2;
            try {
                value2 = Float.valueOf(compareValue);
            } catch (Exception e) {
                value2 = fvalue;
            }

            int color1;
            if (value2 > fvalue) {
                color1 = -65536;
            } else if (value2 < fvalue) {
                color1 = GREEN;
            } else {
                color1 = YELLOW;
            }

            return color1;
        }

        /**
         * Sign rule on value itself, with YELLOW for zero or unparsable text; used for style 2.
         */
        public static int floatColor(String value) {
            float fvalue = 0.0F;

            Float value2;
            try {
                value2 = Float.valueOf(value);
            } catch (Exception e) {
                value2 = fvalue;
            }

            int color1;
            if (value2 > fvalue) {
                color1 = -65536;
            } else if (value2 < fvalue) {
                color1 = GREEN;
            } else {
                color1 = YELLOW;
            }

            return color1;
        }

        /**
         * This and the other text* rules ignore their argument and return -1.
         */
        public static int textColor(String value) {
            return -1;
        }

        public static int textColorAlt(String value) {
            return -1;
        }

        public static int textColorMid(String value) {
            return -1;
        }

        public static int textColorSoft(String value) {
            return -1;
        }

        public static int textColorBase(String value) {
            return -1;
        }

        public static int textColorDark(String value) {
            return -1;
        }

        public static int textColorLight(String value) {
            return -1;
        }

        /**
         * Returns YELLOW for any text; highlightColor below returns -256 for any text.
         */
        public static int accentColor(String value) {
            return YELLOW;
        }

        public static int highlightColor(String value) {
            return -256;
        }
    }

    /**
     * Shows each OptionRow as a group with no children. It reads rowItems, contentValues and the
     * column arrays from the fragment at bind time, and a new instance is made on each response.
     */
    private class GroupAdapter extends BaseExpandableListAdapter {
        private GroupAdapter() {
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return (long) childPosition;
        }

        /**
         * No group has children, so expanding a group adds nothing.
         */
        @Override
        public int getChildrenCount(int groupPosition) {
            return 0;
        }

        /**
         * Builds a row on first use and rebinds it on reuse. Sizes, column arrays and the shared
         * scroller are set only at inflation; text, tags, listeners and scroll offset are set on
         * every bind because the position changes.
         */
        @Override
        public View getGroupView(final int position, boolean isExpanded, View convertView, ViewGroup parent) {
            final BaseStockOptionList.ColumnHolder holder;
            if (convertView == null) {
                holder = BaseStockOptionList.this.new ColumnHolder();
                convertView = BaseStockOptionList.this.activity.getLayoutInflater().inflate(R.layout.list_item_stock_warrant_list, parent, false);
                convertView.setBackgroundResource(R.drawable.item_list_cross_exchange);
                FinanceRowLayout warrantRow = (FinanceRowLayout) convertView.findViewById(R.id.list_item_stock_warrant_list_main_title);
                warrantRow.setIsTitle(false);
                warrantRow.refresh();
                FinanceDataLayout dataScroller = (FinanceDataLayout) convertView.findViewById(R.id.list_item_stock_warrant_list_column_data);
                // Sharing the header's scroller lets one fling move every row along with the
                // header.
                dataScroller.setScroller(BaseStockOptionList.this.scroller);
                dataScroller.setupScroll();
                holder.titleView = (TextView) convertView.findViewById(R.id.list_item_stock_warrant_list_column_name);
                holder.titleView.setGravity(Gravity.CENTER);
                holder.titleView.getLayoutParams().height = (int) ViewUtil.dp(BaseStockOptionList.this.activity, 48);
                holder.titleView.getLayoutParams().width = BaseStockOptionList.this.productColumnWidth;
                // Flag 8 is Paint.UNDERLINE_TEXT_FLAG, so the name is drawn underlined.
                holder.titleView.setPaintFlags(8);
                holder.lineView = convertView.findViewById(R.id.list_item_stock_warrant_list_column_name_line);
                holder.lineView.getLayoutParams().height = (int) ViewUtil.dp(BaseStockOptionList.this.activity, 3);
                holder.lineView.getLayoutParams().width = BaseStockOptionList.this.productColumnWidth - 10;
                holder.lineView.setBackgroundColor(Color.parseColor("#ff23ff"));
                holder.lineView.setVisibility(View.GONE);
                holder.dataView = (StockWarrantTextView) convertView.findViewById(R.id.list_item_stock_warrant_list_right_data_textview);
                holder.dataView.setColumnWidth(BaseStockOptionList.this.columnWidths);
                holder.dataView.setColumnPosition(BaseStockOptionList.this.columnPositions);
                holder.dataView.setColumnHeight((int) ViewUtil.dp(BaseStockOptionList.this.activity, 48));
                holder.dataView.setGravity(Gravity.RIGHT);
                holder.dataView.setContentValues(BaseStockOptionList.this.contentValues[position]);
                holder.dataView.setProductRow(BaseStockOptionList.this.rowItems[position]);
                holder.dataView.setProductCount(BaseStockOptionList.this.columnCount);
                FinanceDataLayout scroller = (FinanceDataLayout) convertView.findViewById(R.id.list_item_stock_warrant_list_column_data);
                LinearLayout.LayoutParams rvParams = (LinearLayout.LayoutParams) scroller.getLayoutParams();
                // The data area is totalColumnWidth wide, the same as the header data layout, so
                // one offset aligns both.
                rvParams.width = BaseStockOptionList.this.totalColumnWidth;
                scroller.setLayoutParams(rvParams);
                holder.dataView.setLayoutParams(rvParams);
                // Each row is screen-wide and 48 dp tall, matching the name cell and the data
                // column height.
                convertView.setLayoutParams(new AbsListView.LayoutParams((int) ViewUtil.screenWidth(BaseStockOptionList.this.activity),
                        (int) ViewUtil.dp(BaseStockOptionList.this.activity, 48)));
                convertView.setTag(holder);
            } else {
                holder = (BaseStockOptionList.ColumnHolder) convertView.getTag();
            }

            // The view id carries the position so the touch listener below can report which row is
            // under the finger.
            convertView.setId(position);
            convertView.setContentDescription("Column" + position);
            holder.titleView.setTag(position);
            holder.lineView.setTag("line_" + position + "_");
            holder.dataView.setTag("expandableListView" + position);
            // A tap on the name cell always opens the menu in mode 0 for the row's own code and
            // marks the row nameClicked.
            holder.titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rowItems[position].nameClicked = true;
                    String m = rowItems[position].underlyingName;
                    String l = rowItems[position].underlyingCode;
                    String[] array = BaseStockOptionList.this.getPropertyArray("WARRANT_DIAGNOSE_FEATURE");
                    boolean isShow = array != null && array[0].equals("Y");
                    String[] items = new String[] { rowItems[position].code, rowItems[position].name, l, m };
                    StockMenuDialog stockMenuDialog = new StockMenuDialog(activity);
                    stockMenuDialog.setContent(0, items, isShow);
                    showStockMenu(stockMenuDialog, rowItems[position], rowItems[position].name, rowItems[position].code);
                    DialogHelper.showWithBackground(stockMenuDialog, new ColorDrawable(-530817956));
                    handler.sendEmptyMessage(4);
                }
            });
            // Returning false leaves the event unconsumed; this listener only records the row for
            // onTouchUp.
            convertView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    touchedRow = v.getId();
                    return false;
                }
            });
            boolean selectedLight = rowItems[position].nameClicked;
            // displayName is shown instead of name when it is non-null.
            if (rowItems[position].displayName != null) {
                ViewUtil.setTextWithSizeAndColor(holder.titleView, rowItems[position].displayName, BaseStockOptionList.this.productColumnWidth,
                        ViewUtil.dp(BaseStockOptionList.this.activity, 18), -1);
            } else {
                ViewUtil.setTextWithSizeAndColor(holder.titleView, rowItems[position].name, BaseStockOptionList.this.productColumnWidth,
                        ViewUtil.dp(BaseStockOptionList.this.activity, 18), -1);
            }

            if (holder.lineView != null && holder.lineView.getAnimation() != null) {
                holder.lineView.clearAnimation();
            }

            holder.dataView.setContentValues(BaseStockOptionList.this.contentValues[position]);
            holder.dataView.setProductRow(BaseStockOptionList.this.rowItems[position]);
            holder.dataView.invalidate();
            // A non-zero scrollX is used directly; when it is 0 the row takes the scroller's
            // current x instead.
            if (BaseStockOptionList.this.scrollX != 0) {
                ((FinanceDataLayout) convertView.findViewById(R.id.list_item_stock_warrant_list_column_data)).scrollTo(BaseStockOptionList.this.scrollX,
                        0);
            } else {
                ((FinanceDataLayout) convertView.findViewById(R.id.list_item_stock_warrant_list_column_data)).scrollTo(
                        BaseStockOptionList.this.scroller.getCurrX(), 0);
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

        @Override
        public Object getGroup(int groupPosition) {
            return groupPosition;
        }

        @Override
        public int getGroupCount() {
            // Returns 0 until the first buildRowData, so the list is empty before data arrives.
            return BaseStockOptionList.this.rowItems == null ? 0 : BaseStockOptionList.this.rowItems.length;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return (long) groupPosition;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            return convertView;
        }
    }

    /**
     * Caches the three views each row rebinds; stored as the row view's tag.
     */
    private class ColumnHolder {
        TextView titleView;
        View lineView;
        StockWarrantTextView dataView;

        private ColumnHolder() {
        }
    }

    /**
     * Array adapter that sets each row's text to 18dp, given in pixels. The item layout
     * must contain android.R.id.text1.
     */
    public class ScaledArrayAdapter<T> extends ArrayAdapter<T> {
        private T[] items;

        public ScaledArrayAdapter(Context context, int resource, T[] items) {
            super(context, resource, items);
            this.items = items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rowView = super.getView(position, convertView, parent);
            // The item layout must provide android.R.id.text1, or this lookup fails.
            TextView tv = (TextView) rowView.findViewById(android.R.id.text1);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dp(BaseStockOptionList.this.activity, 18));
            return rowView;
        }
    }

    /**
     * Which page menu is showing: FIRST, MIDDLE or LAST when there are several pages, and DEFAULT
     * for one page or none.
     */
    private static enum FunctionState {
        FIRST,
        MIDDLE,
        LAST,
        DEFAULT;

        private FunctionState() {
        }
    }
}
