package com.drateto.function;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.core.widget.ScrollerCompat;
import com.drateto.network.TelegramCallback;
import com.drateto.network.TelegramResponse;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.GlobalConfig;
import com.drateto.variable.object.nativeafter.FinancialItem;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.FinanceDataLayout;
import com.drateto.widget.FinanceTextView_V3;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * A company finance table of one stock (cash flow, subjects, monthly revenue, solvency,
 * profitability, management capacity): a title, the tabs of its data sets (quarterly /
 * cumulative, ...), a header row of the periods and the rows of an expandable list, all scrolling
 * sideways together. The table asks the quote server with its own command (getcommend) and fills
 * itself from the answer: lines of "SET=..;YQ=..;a=..;..." (SET 1 the first data set, 2 the
 * second); a stock without data shows the no-data message.
 *
 * The tables name the same things differently; each name is kept here. The hooks run as chains
 * (each default calls the next), so a table overrides the one it names and calls super:
 * populateRows - populateItems - bindItems - setupHeader (an answer's periods), initItemNames -
 * initProfitLossItems - loadColumnTitles - initLabels - loadStatements - prepareHeaders (the tab
 * names), switchDataSet - switchData - selectPeriod - switchTab - updateColumnKeys (a tab chosen).
 */
public abstract class FinanceTableFragment extends LinearLayout {

    protected final Context context;
    protected final Activity activity;

    /** The app's texts and settings (raw/message over raw/config), under each table's name. */
    protected Properties properties;
    protected Properties sheetProperties;
    protected Properties itemProperties;
    protected Properties textProperties;
    protected Properties labelProperties;
    protected Properties tableProperties;
    protected Properties configProperties;
    protected Properties settings;
    protected Properties labels;

    /** The stock code, under each table's name. */
    protected String stockId;
    protected String stockCode;
    protected String queryParam;

    /** The header row's first cell (the row-title column), under each table's name. */
    protected TextView titleCell;
    protected TextView headerLayout;
    protected TextView tableLayout;
    protected TextView headerTitleView;
    protected TextView valueView;
    protected TextView headerView;

    /** The width of one column (and of the row-title column), under each table's name. */
    protected int titleCellWidth;
    protected int columnWidth;
    protected int titleWidth;

    /** Arrays a table fills with the answer's periods (each table its own). */
    protected String[] yearQuarters;
    protected String[] columnTitles;
    protected String[] rowTitles;
    protected String[] periods;
    protected String[] values;

    /** The names of the data sets (tabs), under each table's name; the first one set is used. */
    protected String[] itemTitles;
    protected String[] profitLossItems;
    protected String[] tabLabels;
    protected String[] statementTypes;
    protected String[] headerNames;
    private String[] tabNames = new String[0];

    /** The first data set (SET 1) and the second (SET 2), under each table's name. */
    protected FinancialItem[] quarterlyData;
    protected FinancialItem[] cumulativeData;
    protected FinancialItem[] dataSetA;
    protected FinancialItem[] dataSetB;
    protected FinancialItem[] annualItems;
    protected FinancialItem[] quarterlyItems;
    protected FinancialItem[] quarterData;

    /** The table's adapter, under each table's name. */
    protected FinanceBaseAdapter tableAdapter;
    protected FinanceBaseAdapter adapter;
    protected FinanceBaseAdapter labelUtil;

    /** The shared sideways scroller of the rows, and the last offset the rows were drawn at. */
    protected ScrollerCompat scroller;
    protected int scrollX;
    protected int lastScrollX;

    protected Drawable arrowDrawable;
    protected Drawable arrowDrawablePressed;
    protected Dialog listDialog;

    protected int currentTab = 0;
    protected final TextView titleView;
    protected final LinearLayout tabBar;
    protected final ExpandableListView listView;
    protected final TextView emptyView;
    private final FinanceTextView_V3 headerValues;
    private final FinanceDataLayout headerData;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean loaded = false;

    public FinanceTableFragment(Context context, String stockCode) {
        super(context);
        this.context = context;
        this.activity = context instanceof Activity ? (Activity) context : null;
        Properties merged = new Properties();
        merged.putAll(PropertyLoader.loadConfig(context));
        merged.putAll(PropertyLoader.loadMessages(context));
        properties = sheetProperties = itemProperties = textProperties = labelProperties = merged;
        tableProperties = configProperties = settings = labels = merged;
        this.stockId = this.stockCode = this.queryParam = stockCode;

        titleCellWidth = columnWidth = titleWidth = ViewUtil.dpToPx(context, 100);
        scroller = ScrollerCompat.create(context);
        arrowDrawable = newArrow(0xFFA3AEB2);
        arrowDrawablePressed = newArrow(0xFFFFFFFF);

        setOrientation(VERTICAL);
        setBackgroundColor(Color.BLACK);

        titleView = new TextView(context);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(context, 16));
        titleView.setPadding(ViewUtil.dpToPx(context, 8), ViewUtil.dpToPx(context, 6), 0, ViewUtil.dpToPx(context, 6));
        addView(titleView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        tabBar = new LinearLayout(context);
        tabBar.setOrientation(HORIZONTAL);
        addView(tabBar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewUtil.dpToPx(context, 32)));

        LinearLayout headerRow = new LinearLayout(context);
        headerRow.setOrientation(HORIZONTAL);
        TextView cell = new TextView(context);
        cell.setTextColor(0xFFA3AEB2);
        headerRow.addView(cell, new LayoutParams(columnWidth, ViewGroup.LayoutParams.MATCH_PARENT));
        titleCell = headerLayout = tableLayout = headerTitleView = valueView = headerView = cell;
        headerData = new FinanceDataLayout(context);
        headerData.setScroller(scroller);
        headerValues = new FinanceTextView_V3(context);
        headerValues.setColumnWidth(columnWidth);
        headerValues.setBackgroundColor(0xFF182125);
        headerData.addView(headerValues, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        headerRow.addView(headerData, new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        addView(headerRow, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewUtil.dpToPx(context, 36)));

        listView = new ExpandableListView(context);
        listView.setGroupIndicator(null);
        addView(listView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        emptyView = new TextView(context);
        emptyView.setTextColor(Color.WHITE);
        emptyView.setGravity(Gravity.CENTER);
        emptyView.setVisibility(View.GONE);
        addView(emptyView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewUtil.dpToPx(context, 80)));

        titleView.setText(get_header());
        initItemNames();
        buildTabs();
        tableAdapter = adapter = labelUtil = getAdapter();
        tableAdapter.setTitles(getRowtitle());
        listView.setAdapter(tableAdapter);
        requestData();
    }

    private Drawable newArrow(int color) {
        android.graphics.drawable.GradientDrawable d = new android.graphics.drawable.GradientDrawable();
        d.setColor(color);
        int size = ViewUtil.dpToPx(context, 10);
        d.setSize(size, size);
        d.setBounds(0, 0, size, size);
        return d;
    }

    // ---------------------------------------------------------------- what each table gives

    /** The table's title. */
    protected abstract String get_header();

    /** The request of the table's data for the stock. */
    protected abstract String getcommend();

    /** The titles of the rows (FINANCE_TABLE_ROW unless the table has its own). */
    protected String[] getRowtitle() {
        return properties.getProperty("FINANCE_TABLE_ROW", "").split(",");
    }

    /** The table's adapter: by default one row per item key, its values across the periods. */
    protected FinanceBaseAdapter getAdapter() {
        return new KeyRowAdapter();
    }

    // ---------------------------------------------------------------- tab names

    protected void initItemNames() {
        initProfitLossItems();
    }

    protected void initProfitLossItems() {
        loadColumnTitles();
    }

    protected void loadColumnTitles() {
        initLabels();
    }

    protected void initLabels() {
        loadStatements();
    }

    protected void loadStatements() {
        prepareHeaders();
    }

    /** The tab names are the first of the tables' name arrays that is set. */
    protected void prepareHeaders() {
        String[][] candidates = {headerNames, statementTypes, tabLabels, columnTitles, profitLossItems, itemTitles};
        for (String[] names : candidates) {
            if (names != null && names.length > 0) {
                tabNames = names;
                return;
            }
        }
        tabNames = new String[0];
    }

    /** The names of the data sets, as the tabs show them. */
    public String[] getTabNames() {
        return tabNames;
    }

    private void buildTabs() {
        tabBar.removeAllViews();
        tabBar.setVisibility(tabNames.length > 1 ? View.VISIBLE : View.GONE);
        for (int i = 0; i < tabNames.length; i++) {
            final int index = i;
            TextView tab = new TextView(context);
            tab.setText(tabNames[i]);
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(context, 14));
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab(index);
                }
            });
            tabBar.addView(tab, new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }
        styleTabs();
    }

    private void styleTabs() {
        for (int i = 0; i < tabBar.getChildCount(); i++) {
            TextView tab = (TextView) tabBar.getChildAt(i);
            tab.setBackgroundColor(i == currentTab ? 0xFF5A6164 : 0xFF1A2125);
            tab.setTextColor(i == currentTab ? Color.WHITE : 0xFF8A8F93);
        }
    }

    /** Shows data set index (0 the first) and redraws the table. */
    public void selectTab(int index) {
        currentTab = index;
        styleTabs();
        if (loaded) {
            switchDataSet(index);
        }
    }

    public int getCurrentTab() {
        return currentTab;
    }

    // ---------------------------------------------------------------- a data set chosen

    protected void switchDataSet(int position) {
        switchData(position);
    }

    protected void switchData(int index) {
        selectPeriod(index);
    }

    protected void selectPeriod(int newPeriod) {
        switchTab(newPeriod);
    }

    /** By default the set of the tab goes to the adapter (unless a table already bound it). */
    protected void switchTab(int index) {
        FinancialItem[] set = index == 0 ? dataSetA : dataSetB;
        if (tableAdapter.getItems() != set) {
            tableAdapter.setData(set);
        }
        updateColumnKeys(index);
    }

    protected void updateColumnKeys(int type) {
        tableAdapter.notifyDataSetChanged();
    }

    // ---------------------------------------------------------------- an answer's periods

    protected void populateRows(FinancialItem[] fields) {
        populateItems(fields);
    }

    protected void populateItems(FinancialItem[] items) {
        bindItems(items);
    }

    protected void bindItems(FinancialItem[] items) {
        setupHeader(items);
    }

    /**
     * The header row: the periods of the items, or the table's own column titles when it set
     * them (the monthly revenue's columns) rather than its tab names.
     */
    protected void setupHeader(FinancialItem[] items) {
        List<String> header = new ArrayList<String>();
        if (columnTitles != null && columnTitles != tabNames) {
            for (String t : columnTitles) {
                header.add(t);
            }
        } else {
            for (FinancialItem item : items) {
                header.add(item.yq);
            }
        }
        headerValues.setColumn(header);
    }

    // ---------------------------------------------------------------- data

    /** Asks the server for the table's data (the simulated or the live form by mode). */
    public void requestData() {
        if (GlobalConfig.isSimulatedMode()) {
            requestDataByQuery();
        } else {
            requestDataByCommand();
        }
    }

    protected void requestDataByQuery() {
        send(getcommend());
    }

    protected void requestDataByCommand() {
        send(getcommend());
    }

    private void send(String command) {
        PublishTelegram.getInstance().send(command, new TelegramCallback() {
            @Override
            public void onResponse(final TelegramResponse response) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onData(response.data);
                    }
                });
            }

            @Override
            public void onTimeout() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showEmpty(properties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT",
                                properties.getProperty("FINANCE_NO_DATA", "")));
                    }
                });
            }
        });
    }

    /** Fills the table from an answer body; no lines (or an error result) shows the no-data text. */
    protected void onData(byte[] body) {
        String rc = ParserTelegram.parseResultCode(body);
        List<FinancialItem> first = new ArrayList<FinancialItem>();
        List<FinancialItem> second = new ArrayList<FinancialItem>();
        if ("000".equals(rc)) {
            for (Map<String, String> row : ParserTelegram.parseRows(body)) {
                FinancialItem item = FinancialItem.from(row);
                if ("2".equals(row.get("SET"))) {
                    second.add(item);
                } else {
                    first.add(item);
                }
            }
        }
        if (first.isEmpty() && second.isEmpty()) {
            showEmpty(properties.getProperty("FINANCE_NO_DATA", ""));
            return;
        }
        FinancialItem[] a = first.isEmpty() ? second.toArray(new FinancialItem[0]) : first.toArray(new FinancialItem[0]);
        FinancialItem[] b = second.isEmpty() ? a : second.toArray(new FinancialItem[0]);
        quarterlyData = dataSetA = annualItems = quarterData = a;
        cumulativeData = dataSetB = quarterlyItems = b;
        loaded = true;
        emptyView.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        populateRows(currentTab == 0 ? a : b);
        switchDataSet(currentTab);
    }

    private void showEmpty(String text) {
        loaded = false;
        emptyView.setText(text);
        emptyView.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
    }

    /** True once an answer with data has filled the table. */
    public boolean isLoaded() {
        return loaded;
    }

    /** The no-data text shown, or "" while the table has data. */
    public String getEmptyText() {
        return emptyView.getVisibility() == View.VISIBLE ? emptyView.getText().toString() : "";
    }

    /** The header row's texts (period or column titles). */
    public List<String> getHeaderTexts() {
        return headerValues.getColumn();
    }

    public ExpandableListView getListView() {
        return listView;
    }

    // ---------------------------------------------------------------- the default rows

    /** One row per item key: its title and the key's value in each period. */
    protected class KeyRowAdapter extends FinanceBaseAdapter {

        @Override
        public int getGroupCount() {
            return columnKeys.length;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return 0;
        }

        /** The row's values, one per period. */
        @Override
        public Object getGroup(int groupPosition) {
            List<String> row = new ArrayList<String>();
            for (FinancialItem item : items) {
                row.add(item.get(columnKeys[groupPosition]));
            }
            return row;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return null;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @SuppressWarnings("unchecked")
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            LinearLayout row;
            if (convertView instanceof LinearLayout) {
                row = (LinearLayout) convertView;
            } else {
                row = new LinearLayout(context);
                row.setOrientation(HORIZONTAL);
                TextView name = new TextView(context);
                name.setTextColor(Color.WHITE);
                name.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                name.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(context, 14));
                row.addView(name, new LayoutParams(columnWidth, ViewUtil.dpToPx(context, 40)));
                FinanceDataLayout data = new FinanceDataLayout(context);
                data.setScroller(scroller);
                FinanceTextView_V3 cells = new FinanceTextView_V3(context);
                cells.setColumnWidth(columnWidth);
                data.addView(cells, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewUtil.dpToPx(context, 40)));
                row.addView(data, new LayoutParams(0, ViewUtil.dpToPx(context, 40), 1));
            }
            int color = groupPosition % 2 > 0 ? 0xFF171B1E : 0xFF111416;
            row.setBackgroundColor(color);
            TextView name = (TextView) row.getChildAt(0);
            name.setText(groupPosition < titles.length ? titles[groupPosition] : columnKeys[groupPosition]);
            FinanceDataLayout data = (FinanceDataLayout) row.getChildAt(1);
            FinanceTextView_V3 cells = (FinanceTextView_V3) data.getChildAt(0);
            cells.setColumn((List<String>) getGroup(groupPosition));
            data.scrollTo(scroller.getScrollPosition(), 0);
            lastScrollX = scroller.getScrollPosition();
            return row;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            return convertView != null ? convertView : new View(context);
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return false;
        }
    }
}
