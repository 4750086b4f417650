package com.drateto.function.financelist;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.PriceFormatUtils;
import com.drateto.variable.utility.StockItemUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The rows of a finance (quote) list: optional group tabs, a title row of columns and one row per
 * stock (name and code, price, change, change percent, volume), with a loading indicator. What
 * the user does is reported to the page through a FinanceEventListener with the ACTION_ codes.
 * The view is built in code; the page returns getView() from its onCreateView.
 */
public class FinanceListView {

    /** The rows were laid out for the first time. */
    public static final int ACTION_LAYOUT_COMPLETE = 1;
    /** A row was tapped: "ItemPosition". */
    public static final int ACTION_STOCK_DETAIL = 2;
    /** A row was held: "ItemPosition", the row view. */
    public static final int ACTION_LONG_CLICK = 3;
    /** A row's alert mark was tapped: "ItemPosition", "AlertPosition". */
    public static final int ACTION_ALERT_DETAIL = 4;
    /** A row's alert was removed: "ItemPosition", "AlertPosition". */
    public static final int ACTION_ALERT_REMOVE = 5;
    /** A group tab was picked: "PagePosition". */
    public static final int ACTION_GROUP_CHANGE = 6;
    /**
     * A column title was tapped: "TitleSortTag", "TitleTapCount" (1 up, 2 down, 0 unsorted); the
     * event's object is null (the page sorts its rows itself).
     */
    public static final int ACTION_SORT = 7;
    /** The rows came to rest after scrolling: the page may ask quotes again. */
    public static final int ACTION_REQUEST_QUOTE = 8;

    /** Column keys (StockItemUtil.getValue) and their titles. */
    static final String[] COLUMN_KEYS = {"NAME", "DEAL", "UPDN_PRICE", "RANGE", "VOLUME"};
    static final String[] COLUMN_TITLES = {"名稱", "成交", "漲跌", "幅度", "總量"};
    static final String[] ODD_LOT_TITLES = {"名稱", "零股成交", "漲跌", "幅度", "零股量"};
    /** The shown columns: the column setting's (FinanceListColumn, slot 0) once saved, else COLUMN_KEYS. */
    private String[] columnKeys = COLUMN_KEYS;
    /** The saved columns show a page at a time, as many as COLUMN_KEYS' (as the classic pager's pages): the page shown, the pages. */
    private int columnPage;
    private int columnPages = 1;

    private static final String STATE_POSITION = "FinanceListLastPosition";
    private static final String STATE_CODES = "FinanceListStockCodes";
    private static final int HEADER_COLOR = 0xFF2B3136;
    private static final int ROW_COLOR = 0xFF1A2125;
    private static final int SELECTED_COLOR = 0xFF3A4A58;
    private static final int FLASH_COLOR = 0xFF50606E;

    protected final Activity activity;
    protected boolean sortable;
    protected boolean tabsShown;

    private FinanceEventListener eventListener;
    private boolean headerEnabled = true;
    private boolean oddLotMode;
    private boolean customFlag;
    private boolean showPrices = true;
    private boolean loading;
    private boolean loaded;
    private boolean released;
    private boolean started;
    private boolean layoutReported;
    private int lastPosition;

    private String groupId;
    private String[] groupIds = new String[0];
    private String[] groupNames;
    private int selectedTab = -1;

    private String[] stockCodes = new String[0];
    private final ArrayList<STKItem> items = new ArrayList<STKItem>();
    private final Set<Integer> selected = new HashSet<Integer>();
    private final Set<Integer> flashing = new HashSet<Integer>();
    private Bundle pushData = new Bundle();

    private String sortTag;
    private int sortTapCount;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private LinearLayout root;
    private LinearLayout tabLayout;
    private HorizontalScrollView tabScroll;
    private LinearLayout header;
    private ListView listView;
    private ProgressBar progress;
    private TextView emptyText;
    private final RowAdapter adapter = new RowAdapter();

    public FinanceListView(Activity activity) {
        this.activity = activity;
    }

    // ---------------------------------------------------------------- settings

    public void setEventListener(FinanceEventListener listener) {
        this.eventListener = listener;
    }

    public void setHeaderEnabled(boolean enabled) {
        headerEnabled = enabled;
        if (header != null) {
            header.setVisibility(enabled ? View.VISIBLE : View.GONE);
        }
    }

    /** Odd-lot lists title their price and volume columns as odd-lot values. */
    public void setOddLotMode(boolean oddLot) {
        oddLotMode = oddLot;
        if (header != null) {
            buildHeader();
        }
    }

    public boolean isOddLotMode() {
        return oddLotMode;
    }

    /** Custom (self-chosen) group lists show the user's alerts on their rows. */
    public void setCustomFlag(boolean custom) {
        customFlag = custom;
    }

    public boolean isCustom() {
        return customFlag;
    }

    /** The row shown at the top once the rows are bound. */
    public void setLastPosition(int position) {
        lastPosition = Math.max(0, position);
    }

    public int getLastPosition() {
        if (listView != null && listView.getChildCount() > 0) {
            return listView.getFirstVisiblePosition();
        }
        return lastPosition;
    }

    /** While false the price columns show "--" (the group's quotes are being asked). */
    public void setShowPrices(boolean show) {
        showPrices = show;
        adapter.notifyDataSetChanged();
    }

    // ---------------------------------------------------------------- life cycle

    /** Takes back the top row kept by saveState. */
    public void initView(Activity activity, Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            lastPosition = savedInstanceState.getInt(STATE_POSITION, lastPosition);
            String[] codes = savedInstanceState.getStringArray(STATE_CODES);
            if (codes != null) {
                stockCodes = codes;
            }
        }
    }

    /** Builds the views (once). */
    public void init() {
        released = false;
        if (root != null) {
            postLayoutComplete();
            return;
        }
        root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(ROW_COLOR);

        tabScroll = new HorizontalScrollView(activity);
        tabScroll.setHorizontalScrollBarEnabled(false);
        tabLayout = new LinearLayout(activity);
        tabLayout.setOrientation(LinearLayout.HORIZONTAL);
        tabScroll.addView(tabLayout);
        tabScroll.setVisibility(tabsShown ? View.VISIBLE : View.GONE);
        root.addView(tabScroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        header = new LinearLayout(activity);
        header.setOrientation(LinearLayout.HORIZONTAL);
        header.setBackgroundColor(HEADER_COLOR);
        header.setVisibility(headerEnabled ? View.VISIBLE : View.GONE);
        root.addView(header, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(30)));
        buildHeader();

        FrameLayout body = new FrameLayout(activity);
        listView = new ListView(activity);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle data = new Bundle();
                data.putInt("ItemPosition", position);
                fireEvent(ACTION_STOCK_DETAIL, data, view);
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                selected.add(position);
                adapter.notifyDataSetChanged();
                Bundle data = new Bundle();
                data.putInt("ItemPosition", position);
                fireEvent(ACTION_LONG_CLICK, data, null);
                return true;
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    lastPosition = view.getFirstVisiblePosition();
                    fireEvent(ACTION_REQUEST_QUOTE, new Bundle(), view);
                }
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
            }
        });
        body.addView(listView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        emptyText = new TextView(activity);
        emptyText.setTextColor(Color.LTGRAY);
        emptyText.setGravity(Gravity.CENTER);
        emptyText.setText("無資料");
        emptyText.setVisibility(View.GONE);
        body.addView(emptyText, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        progress = new ProgressBar(activity);
        progress.setIndeterminate(true);
        progress.setVisibility(loading ? View.VISIBLE : View.GONE);
        body.addView(progress, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        root.addView(body, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        buildTabs();
        postLayoutComplete();
    }

    /** Reports the layout once the root is laid out (again after each release). */
    private void postLayoutComplete() {
        root.post(new Runnable() {
            @Override
            public void run() {
                if (!layoutReported && !released) {
                    layoutReported = true;
                    fireEvent(ACTION_LAYOUT_COMPLETE, new Bundle(), root);
                }
            }
        });
    }

    /** Lays the view out for container (the page's parent view); the page returns getView(). */
    public void attachTo(ViewGroup container) {
        init();
        if (container != null && root.getLayoutParams() == null) {
            root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    public View getView() {
        init();
        return root;
    }

    /** The page is shown again: flashes run again and the rows are drawn with what came in. */
    public void start() {
        started = true;
        adapter.notifyDataSetChanged();
    }

    /** The page stopped: remembers the top row, stops flashing. */
    public void pause() {
        started = false;
        lastPosition = getLastPosition();
        handler.removeCallbacksAndMessages(null);
        flashing.clear();
    }

    /** The page's view is gone: nothing is reported any more. */
    public void release() {
        pause();
        released = true;
        layoutReported = false;
        selected.clear();
        if (root != null && root.getParent() instanceof ViewGroup) {
            ((ViewGroup) root.getParent()).removeView(root);
        }
    }

    public boolean isReleased() {
        return released;
    }

    public void saveState(Bundle outState) {
        if (outState == null) {
            return;
        }
        outState.putInt(STATE_POSITION, getLastPosition());
        outState.putStringArray(STATE_CODES, stockCodes);
    }

    /**
     * Takes back a state kept by saveState, and the alerts the bundle carries (stock code to the
     * list of its alert bundles).
     */
    public void loadState(Bundle state) {
        if (state == null) {
            return;
        }
        if (state.containsKey(STATE_POSITION)) {
            setLastPosition(state.getInt(STATE_POSITION));
        }
        String[] codes = state.getStringArray(STATE_CODES);
        if (codes != null) {
            setStockCodes(codes);
        }
        updatePushData(state);
        scrollToLast();
    }

    /** BACK first clears the rows picked by holding them; true when it did. */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && !selected.isEmpty()) {
            clearSelection(null);
            return true;
        }
        return false;
    }

    // ---------------------------------------------------------------- groups

    /** The group shown (gid) among the page's groups; its tab is marked. */
    public void setGroup(String gid, String[] gids) {
        groupId = gid;
        groupIds = gids == null ? new String[0] : gids;
        selectedTab = -1;
        for (int i = 0; i < groupIds.length; i++) {
            if (groupIds[i] != null && groupIds[i].equals(gid)) {
                selectedTab = i;
            }
        }
        buildTabs();
    }

    public String getGroupId() {
        return groupId;
    }

    /**
     * Names shown on the group tabs; where a name is missing a custom list shows its stored group
     * name, any other list the group id.
     */
    public void setGroupNames(String[] names) {
        groupNames = names;
        buildTabs();
    }

    public void selectTab(int position) {
        selectedTab = position;
        if (position >= 0 && position < groupIds.length) {
            groupId = groupIds[position];
        }
        buildTabs();
    }

    public int getSelectedTab() {
        return selectedTab;
    }

    // ---------------------------------------------------------------- data

    /** The codes of the rows, in order; rows without a quote yet show the code alone. */
    public void setStockCodes(String[] codes) {
        stockCodes = codes == null ? new String[0] : codes.clone();
    }

    public String[] getStockCodes() {
        return stockCodes.clone();
    }

    /** The quotes of the rows, in row order. */
    public void updateItems(List<STKItem> newItems) {
        synchronized (items) {
            items.clear();
            if (newItems != null) {
                for (STKItem item : newItems) {
                    items.add(item);
                }
            }
        }
        if (newItems != null && !newItems.isEmpty()) {
            loaded = true;
        }
        adapter.notifyDataSetChanged();
    }

    /** Binds freshly queried quotes: the prices are shown and the kept top row is restored. */
    public void updateFromBundle(List<STKItem> newItems) {
        showPrices = true;
        updateItems(newItems);
        scrollToLast();
    }

    /** One row's quote changed (a push); flash shows it for a moment. */
    public void updateItemAt(int position, STKItem item, boolean flash) {
        synchronized (items) {
            if (position < 0 || position >= items.size() || item == null) {
                return;
            }
            STKItem row = items.get(position);
            if (row != item) {
                StockItemUtil.merge(row, item);
            }
        }
        if (flash && started) {
            final Integer key = position;
            flashing.add(key);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    flashing.remove(key);
                    adapter.notifyDataSetChanged();
                }
            }, 500);
        }
        adapter.notifyDataSetChanged();
    }

    /** Forgets the rows' quotes, selection and flashes (before a group is loaded again). */
    public void resetData() {
        synchronized (items) {
            items.clear();
        }
        selected.clear();
        flashing.clear();
        loaded = false;
        adapter.notifyDataSetChanged();
    }

    public boolean hasLoaded() {
        return loaded;
    }

    public int getItemCount() {
        return adapter.getCount();
    }

    public STKItem getItem(int position) {
        synchronized (items) {
            return position >= 0 && position < items.size() ? items.get(position) : null;
        }
    }

    /** The user's alerts per stock code (each an ArrayList of alert bundles). */
    public void updatePushData(Bundle data) {
        pushData = data == null ? new Bundle() : data;
        adapter.notifyDataSetChanged();
    }

    public int getAlertCount(String code) {
        if (code == null || pushData == null) {
            return 0;
        }
        ArrayList<?> alerts = pushData.getParcelableArrayList(code);
        return alerts == null ? 0 : alerts.size();
    }

    public void notifyDataChanged() {
        adapter.notifyDataSetChanged();
    }

    /** Same as notifyDataChanged; scroll false keeps the top row where it is. */
    public void notifyDataChanged(boolean scroll) {
        adapter.notifyDataSetChanged();
        if (scroll) {
            scrollToLast();
        }
    }

    public void setLoading(boolean show) {
        loading = show;
        if (progress != null) {
            progress.setVisibility(show ? View.VISIBLE : View.GONE);
        }
        updateEmpty();
    }

    public boolean isLoading() {
        return loading;
    }

    /** Clears the rows picked by holding them; keep (an Integer row) stays picked. */
    public void clearSelection(Object keep) {
        selected.clear();
        if (keep instanceof Integer) {
            selected.add((Integer) keep);
        }
        adapter.notifyDataSetChanged();
    }

    public boolean isSelected(int position) {
        return selected.contains(position);
    }

    /** The column sorted last and its tap count (1 up, 2 down, 0 none). */
    public String getSortTag() {
        return sortTag;
    }

    public int getSortTapCount() {
        return sortTapCount;
    }

    /** Back to the list's own order (no column sorted). */
    public void resetSort() {
        sortTag = null;
        sortTapCount = 0;
        if (header != null) {
            buildHeader();
        }
    }

    // ---------------------------------------------------------------- the names FinanceListManager uses

    /** Same as initView followed by init. */
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        initView(activity, savedInstanceState);
        init();
    }

    /** Same as attachTo. */
    public void createView(ViewGroup container) {
        attachTo(container);
    }

    public void onResume() {
        start();
    }

    public void onPause() {
        pause();
    }

    /** Same as setStockCodes. */
    public void setStockIds(String[] codes) {
        setStockCodes(codes);
    }

    /** Same as updateItems. */
    public void setItems(List<STKItem> newItems) {
        updateItems(newItems);
    }

    /** Same as updateFromBundle: the queried quotes are bound. */
    public void onItemsLoaded(List<STKItem> newItems) {
        updateFromBundle(newItems);
    }

    /** The query ended (whatever its answer): the loading indicator goes. */
    public void onQueryFinished() {
        setLoading(false);
    }

    public void refresh() {
        notifyDataChanged();
    }

    /** Forgets the rows and their codes. */
    public void clear() {
        resetData();
        setStockCodes(null);
    }

    public void setLoaded(boolean value) {
        loaded = value;
    }

    /** Same as updateItemAt. */
    public void updateItem(int position, STKItem item, boolean flash) {
        updateItemAt(position, item, flash);
    }

    /** Same as updatePushData. */
    public void setPushData(Bundle data) {
        updatePushData(data);
    }

    /** Whether rows show the user's alerts (same as setCustomFlag). */
    public void setShowAlert(boolean show) {
        setCustomFlag(show);
    }

    /** Odd-lot groups (same as setOddLotMode). */
    public void setSpecialGroup(boolean special) {
        setOddLotMode(special);
    }

    /** Same as selectTab. */
    public void setSelectedGroup(int position) {
        selectTab(position);
    }

    /** Same as resetSort(); the argument is not used. */
    public void resetSort(Object unused) {
        resetSort();
    }

    /** The delayed quotes were renewed: rows drop their update marks and are drawn again. */
    public void resetDelay() {
        handler.removeCallbacksAndMessages(null);
        flashing.clear();
        adapter.notifyDataSetChanged();
    }

    // ---------------------------------------------------------------- views

    private void fireEvent(int type, Bundle data, Object view) {
        if (eventListener != null && !released) {
            eventListener.onEvent(type, data, view);
        }
    }

    private void scrollToLast() {
        if (listView != null && lastPosition > 0 && lastPosition < adapter.getCount()) {
            listView.setSelection(lastPosition);
        }
    }

    private void updateEmpty() {
        if (emptyText != null) {
            emptyText.setVisibility(!loading && adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
        }
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, activity.getResources().getDisplayMetrics());
    }

    private void buildHeader() {
        header.removeAllViews();
        String[] titles = oddLotMode ? ODD_LOT_TITLES : COLUMN_TITLES;
        String saved = com.drateto.finance.sqlite.util.PreferenceStore.getString(activity, StockItemUtil.columnSettingKey(0));
        columnKeys = COLUMN_KEYS;
        if (!oddLotMode && saved != null && saved.length() > 0) {
            String[] all = StockItemUtil.getColumnNames(activity, 0);
            int size = COLUMN_KEYS.length - 1;
            columnPages = (all.length + size - 1) / size;
            columnPage = columnPage % columnPages;
            String[] names = java.util.Arrays.copyOfRange(all, columnPage * size, Math.min(all.length, columnPage * size + size));
            java.util.Properties text = com.drateto.variable.utility.PropertyLoader.loadMessages(activity);
            columnKeys = new String[names.length + 1];
            titles = new String[names.length + 1];
            columnKeys[0] = COLUMN_KEYS[0];
            titles[0] = COLUMN_TITLES[0];
            for (int i = 0; i < names.length; i++) {
                columnKeys[i + 1] = names[i];
                titles[i + 1] = text.getProperty(names[i], names[i]);
            }
        } else {
            columnPages = 1;
        }
        for (int i = 0; i < columnKeys.length; i++) {
            final String key = columnKeys[i];
            TextView title = cell(i == 0 ? 1.4f : 1f, i == 0 ? Gravity.LEFT | Gravity.CENTER_VERTICAL : Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            String text = titles[i];
            if (key.equals(sortTag) && sortTapCount != 0) {
                text += sortTapCount == 1 ? "▲" : "▼";
            }
            title.setText(text);
            title.setTextColor(Color.LTGRAY);
            title.setTag(key);
            if (sortable) {
                title.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (key.equals(sortTag)) {
                            sortTapCount = (sortTapCount + 1) % 3;
                        } else {
                            sortTag = key;
                            sortTapCount = 1;
                        }
                        buildHeader();
                        Bundle data = new Bundle();
                        data.putString("TitleSortTag", key);
                        data.putInt("TitleTapCount", sortTapCount);
                        // no list goes with the event: the page sorts its own rows and binds them
                        fireEvent(ACTION_SORT, data, null);
                    }
                });
            }
            header.addView(title);
        }
        if (columnPages > 1) {
            // the page of columns shown; a tap shows the next one
            TextView pager = cell(0.6f, Gravity.CENTER);
            pager.setText((columnPage + 1) + "/" + columnPages);
            pager.setTextColor(Color.WHITE);
            pager.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    columnPage++;
                    buildHeader();
                    adapter.notifyDataSetChanged();
                }
            });
            header.addView(pager);
        }
    }

    private void buildTabs() {
        if (tabLayout == null) {
            return;
        }
        tabScroll.setVisibility(tabsShown && groupIds.length > 0 ? View.VISIBLE : View.GONE);
        tabLayout.removeAllViews();
        for (int i = 0; i < groupIds.length; i++) {
            final int position = i;
            TextView tab = new TextView(activity);
            String name = groupNames != null && i < groupNames.length && !TextUtils.isEmpty(groupNames[i]) ? groupNames[i] : null;
            if (name == null && customFlag) {
                name = com.drateto.function.util.CustomListDb.getGroupName(activity, groupIds[i]);
            }
            if (TextUtils.isEmpty(name)) {
                name = groupIds[i];
            }
            tab.setText(name);
            tab.setPadding(dp(12), dp(6), dp(12), dp(6));
            tab.setTextColor(i == selectedTab ? Color.WHITE : Color.GRAY);
            tab.setTypeface(null, i == selectedTab ? Typeface.BOLD : Typeface.NORMAL);
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab(position);
                    Bundle data = new Bundle();
                    data.putInt("PagePosition", position);
                    fireEvent(ACTION_GROUP_CHANGE, data, v);
                }
            });
            tabLayout.addView(tab);
        }
    }

    private TextView cell(float weight, int gravity) {
        TextView text = new TextView(activity);
        text.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, weight));
        text.setGravity(gravity);
        text.setPadding(dp(4), 0, dp(4), 0);
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        // a value on one line, the name column's name on up to two above its code: the text shrinks to fit them in the
        // cell, on lines as tall as the text font's (on the CJK fallback's taller ones its three lines fit only at 11 dp)
        text.setMaxLines(weight > 1f ? 3 : 1);
        if (android.os.Build.VERSION.SDK_INT >= 28) {
            text.setFallbackLineSpacing(false);
        }
        if (android.os.Build.VERSION.SDK_INT >= 26) {
            text.setAutoSizeTextTypeUniformWithConfiguration(8, 15, 1, TypedValue.COMPLEX_UNIT_DIP);
        }
        return text;
    }

    private static String show(String value) {
        return value == null || value.trim().length() == 0 ? PriceFormatUtils.EMPTY : value;
    }

    /** One row per item, or per code while no quote has come. */
    private class RowAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            synchronized (items) {
                return items.isEmpty() ? stockCodes.length : items.size();
            }
        }

        @Override
        public Object getItem(int position) {
            return FinanceListView.this.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            updateEmpty();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            LinearLayout row = (LinearLayout) convertView;
            int cells = columnKeys.length + (columnPages > 1 ? 1 : 0);
            if (row == null || row.getChildCount() != cells) {
                row = new LinearLayout(activity);
                row.setOrientation(LinearLayout.HORIZONTAL);
                row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(48)));
                row.addView(cell(1.4f, Gravity.LEFT | Gravity.CENTER_VERTICAL));
                for (int i = 1; i < columnKeys.length; i++) {
                    row.addView(cell(1f, Gravity.RIGHT | Gravity.CENTER_VERTICAL));
                }
                if (cells > columnKeys.length) {
                    // under the header's page cell
                    row.addView(cell(0.6f, Gravity.CENTER));
                }
            }
            STKItem item = FinanceListView.this.getItem(position);
            String code = item != null ? item.code : position < stockCodes.length ? stockCodes[position] : "";
            if (code != null && code.endsWith(".OD")) {
                // an odd-lot quote carries its code with ".OD"; the row shows the stock's code
                code = code.substring(0, code.length() - 3);
            }
            String name = item != null && !TextUtils.isEmpty(item.name) ? item.name : code;
            int color = item == null ? Color.WHITE : PriceFormatUtils.getPriceColor(item.yClose, item.deal);

            TextView nameView = (TextView) row.getChildAt(0);
            int alerts = customFlag ? getAlertCount(code) : 0;
            nameView.setText(name + (alerts > 0 ? " !" : "") + "\n" + (code == null ? "" : code));
            nameView.setTextColor(Color.WHITE);
            if (alerts > 0) {
                nameView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle data = new Bundle();
                        data.putInt("ItemPosition", position);
                        data.putInt("AlertPosition", 0);
                        fireEvent(ACTION_ALERT_DETAIL, data, v);
                    }
                });
            } else {
                nameView.setOnClickListener(null);
                nameView.setClickable(false);
            }
            for (int i = 1; i < columnKeys.length; i++) {
                TextView cell = (TextView) row.getChildAt(i);
                String value = showPrices && item != null ? StockItemUtil.getValue(item, columnKeys[i]) : null;
                if (value != null && "RANGE".equals(columnKeys[i]) && !value.endsWith("%")) {
                    value = value + "%";
                }
                cell.setText(show(value));
                cell.setTextColor("VOLUME".equals(columnKeys[i]) ? Color.YELLOW : color);
            }
            if (flashing.contains(position)) {
                row.setBackgroundColor(FLASH_COLOR);
            } else if (selected.contains(position)) {
                row.setBackgroundColor(SELECTED_COLOR);
            } else {
                row.setBackgroundColor(ROW_COLOR);
            }
            return row;
        }
    }
}
