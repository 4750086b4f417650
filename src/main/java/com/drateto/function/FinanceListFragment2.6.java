/*
 * Shows a list of stock items taken either from a stored custom group or from a market list, with
 * sortable column headers, page buttons and calls to the host for follow-up screens.
 * loadGroupItems reads the current group id from preferences and fills itemBundle (code to
 * STKItem) and fieldIdMap (code to position). sortByColumn and restoreItemOrder share pageIndex
 * and sortField as the sort state, and restoreItemOrder rebuilds itemCodes and fieldIdMap from
 * cachedItemCodes or allItems to match. The page buttons move columnWidth2 as the current page and
 * call refreshGroupData, with updatePageButtons gating them against totalPages. M1 sets every
 * field up either fresh or from saved instance state before any of this runs.
 */
package com.drateto.function;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.drateto.finance.sqlite.util.PreferenceStore;
import com.drateto.function.CustomGroupAdapter;
import com.drateto.function.util.AppEventDispatcher;
import com.drateto.function.util.CustomListDb;
import com.drateto.function.util.GroupUtil;
import com.drateto.function.util.StockPickerHelper;
import com.drateto.variable.object.GlobalConfig;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.trade.TradeCallback;
import com.drateto.variable.utility.ColorUtil;
import com.drateto.variable.utility.PreferenceUtil;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.variable.utility.StockItemUtil;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.FinanceDataLayout;
import com.drateto.widget.FinanceListExpanableListView;
import com.drateto.widget.FinanceRowLayout;
import com.drateto.widget.FinanceTextView;
import com.drateto.widget.InOutBar;
import com.drateto.widget.KBar;
import com.drateto.widget.DratetoButton;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.MultipleOrientationSlidingDrawer;
import com.drateto.skin.theme.color.ThemeColors;

import java.util.ArrayList;

/**
 * Acts as a TradeCallback, and its list state lives in the fields below, which M1 fills first.
 */
public class FinanceListFragment2 extends BaseFragment implements TradeCallback {
    /**
     * When true, updateDescriptionVisibility hides the error text of rows whose item has a remark.
     */
    private boolean isTouchName = false;
    private ArrayList<STKItem> stockItems;
    private String lastQuery = "";
    /**
     * Set back to true by both page buttons just before refreshGroupData runs.
     */
    private boolean firstLoad2 = true;
    private Bundle positionTwBundle;


    private DratetoButton actionButton, pageUpButton;
    /**
     * Item codes in display order; restoreItemOrder rewrites it to match the current sort state.
     */
    private String[] itemCodes;
    /**
     * Snapshot of the group's codes that restoreItemOrder copies back when pageIndex is 0; the
     * page buttons set it to null before reloading.
     */
    private String[] cachedItemCodes;

    /**
     * Copied back into stockItems by restoreItemOrder when is0502Market is set and the sort is
     * cleared.
     */
    private ArrayList<STKItem> backupItems;
    private boolean animateChanges = true;


    private int tabIndex = 0;
    private boolean isV3Layout = true;
    private FinanceDataLayout dataLayout;
    private FinanceListExpanableListView financeList;
    /**
     * Latches to true once any loaded item requires level 2 data; loadGroupItems never sets it
     * back, only a fresh M1 does.
     */
    private boolean pullDownEnabled = false;


    private boolean is0502Market = false;


    /**
     * Set in M1 to screen height / 15; on a 1920-pixel-high screen this gives 128.
     */
    private int maxPullDownDistance = 0;
    /**
     * Set in M1 to screen height / 24; on a 1920-pixel-high screen this gives 80.
     */
    private int cellWidth = 0;

    private boolean extendedFields = false;
    /**
     * Number of columns beyond the first three, never below zero: 5 keys give 2, and 2 keys give
     * 0.
     */
    private int extraColumnCount = 0;

    private int scrollYPos = 0, scrollYTop = 0, scrollOffset = 0;
    private boolean isScrollTo = false;
    private int totalCount = 0;
    private int itemCount = 0;
    private int totalPages = 0;
    /**
     * Parsed in M1 from the ListCount config property on a fresh start.
     */
    private int pageSize = 0;
    private int groupIndex = 0;
    private String groupId;

    private int arrowSize;

    /**
     * Zero-based current page: the page buttons step it by one, and updatePageButtons compares it
     * with totalPages - 1.
     */
    private int columnWidth2 = 0;
    /**
     * Tag of the column last passed to sortByColumn, or null once the sort is reset.
     */
    private String sortField;
    private boolean isUSQuote, isCNQuote, isHKQuote;


    private int textColor;

    private Bundle savedBundle;
    private String accumulatedText = "";

    /**
     * Header tags in column order; sortByColumn looks up one per child of dataLayout, so it must
     * hold at least as many keys as dataLayout has children.
     */
    private String[] columnKeys;
    private ArrayList<STKItem> allItems, customStockItems, cachedItems;
    private boolean dataLoaded;
    private AlertListAdapter listAdapter;
    private boolean hasChanges;
    private boolean hasPendingScroll;
    private View rootView;
    private Bundle fieldIdMap, itemBundle;
    /**
     * Sort state read by sortByColumn and restoreItemOrder: 0 means the original order, 1 means
     * the column shows the downward arrow.
     */
    private int pageIndex = 0;
    private CustomGroupAdapter callbackListener;


    private void loadGroupItems() {
        // The key holds both account and server, so each login keeps its own group; groupIndex is
        // one less than the id, so "3" gives 2. Integer.parseInt throws NumberFormatException on a
        // null or non-numeric id.
        groupId = PreferenceUtil.getString(activity, "GID_" + GlobalConfig.account + "_" + GlobalConfig.serverAddress);
        AppEventDispatcher.getInstance().put("FinanceListManagerB", "grp_id", groupId);
        groupIndex = Integer.parseInt(groupId) - 1;

        if (GroupUtil.getGroups(activity) != null) {
            itemCodes = GroupUtil.getGroupItems(activity).getStringArray(groupId);
            cachedItemCodes = itemCodes;
        } else {
            itemCodes = null;
            cachedItemCodes = null;
        }

        // A new bundle is made whenever codes exist or there is none yet; only an existing bundle
        // with no codes is cleared and reused.
        if (itemCodes != null || itemBundle == null) {
            itemBundle = new Bundle();
        } else {
            itemBundle.clear();
        }

        if (fieldIdMap != null) {
            fieldIdMap.clear();
        } else {
            fieldIdMap = new Bundle();
        }

        if (itemCodes != null) {
            String[] modes = CustomListDb.getItemModes(activity, groupId);
            String[] pushes = CustomListDb.getItemPushes(activity, groupId);

            // Builds one STKItem per code, named from modes when they exist and from the code
            // itself otherwise.
            for (int i = 0; i < itemCodes.length; i++) {
                STKItem item = new STKItem();
                item.code = itemCodes[i];

                // A single item needing level 2 is enough to turn pull-down on for the whole list.
                if (!pullDownEnabled && GlobalConfig.requiresLevel2(item)) {
                    pullDownEnabled = true;
                }

                if (financeList != null) {
                    financeList.setPullDownEnable(pullDownEnabled);
                }

                if (modes == null) {
                    item.name = itemCodes[i];
                } else {
                    // modes and pushes may be shorter than itemCodes. An array overrun throws
                    // ArrayIndexOutOfBoundsException, a subclass of the caught type. Example with
                    // 5 codes and 3 modes: items 0–2 take names from modes, item 3 fails and falls
                    // back to its code, and modes is set to null so item 4 uses its code too.
                    try {
                        item.name = modes[i];

                        if (pushes != null) {
                            item.displayData = PropertyLoader.createItemInfo(modes[i], pushes[i], item);
                        }

                    } catch (IndexOutOfBoundsException e) {
                        // If only pushes ran short, the name already read from modes[i] is kept
                        // and only displayData is cleared.
                        if (i >= modes.length) {
                            item.name = itemCodes[i];
                        }
                        item.displayData = null;
                        modes = null;
                    }
                }

                // Both maps are keyed by code, so a duplicated code keeps the later item and the
                // later index.
                itemBundle.putParcelable(itemCodes[i], item);
                fieldIdMap.putInt(itemCodes[i], i);
            }
        }
    }


    /**
     * Turns on each right-side button that exists in the layout, found by tag or by id, and skips
     * any that are absent.
     */
    private void enableRightButtons() {
        if (rootView.findViewWithTag("BtnRight") != null) {
            rootView.findViewWithTag("BtnRight").setEnabled(true);
        }

        if (rootView.findViewWithTag("ImgBtnRight") != null) {
            rootView.findViewWithTag("ImgBtnRight").setEnabled(true);
        }

        if (rootView.findViewById(IdRes.right) != null) {
            rootView.findViewById(IdRes.right).setEnabled(true);
        }

        if (rootView.findViewById(IdRes.right_two) != null) {
            rootView.findViewById(IdRes.right_two).setEnabled(true);
        }

        if (rootView.findViewById(IdRes.right_two) != null) {
            rootView.findViewById(IdRes.right_two).setEnabled(true);
        }

        if (rootView.findViewById(IdRes.right_three) != null) {
            rootView.findViewById(IdRes.right_three).setEnabled(true);
        }
    }

    private void sortByColumn(String tag) {

        // Every header arrow is cleared first, so only the column chosen below can show one.
        for (int i = 0; i < dataLayout.getChildCount(); i++) {
            TextView tv = (TextView) dataLayout.findViewWithTag(columnKeys[i]);
            tv.setCompoundDrawables(null, null, null, null);
        }

        // A null tag only resets the sort state; the page buttons call it this way before
        // reloading.
        if (tag == null) {
            pageIndex = 0;
            sortField = null;
            return;
        }

        // A repeat tap on the same column branches on pageIndex: 0 restores the cached order, 1
        // re-sorts with the downward arrow, and any other value sorts with the upward arrow.
        if (sortField != null && sortField.equals(tag)) {
            if (pageIndex == 0) {
                TextView tv = (TextView) dataLayout.findViewWithTag(tag);
                tv.setCompoundDrawables(null, null, null, null);

                // 清除排序過之後
                if (!config.getBoolean("Custom", false) && is0502Market == false && cachedItems != null) {
                    // Refills stockItems in place from cachedItems rather than replacing the list,
                    // keeping the cached order.
                    stockItems.clear();
                    for (int i = 0; i < cachedItems.size(); i++) {
                        stockItems.add(cachedItems.get(i));
                    }
                }
            } else if (pageIndex == 1) {
                // SMALL_NC never gets an arrow or a sort; tapping it only resets pageIndex to 0.
                if (tag.equals("SMALL_NC")) {
                    TextView tv = (TextView) dataLayout.findViewWithTag(tag);
                    tv.setCompoundDrawables(null, null, null, null);
                    pageIndex = 0;
                } else {
                    Drawable d = activity.getResources().getDrawable(DrawableRes.ic_arrow_toward_down);
                    // setCompoundDrawables draws with the drawable's current bounds, so without
                    // setBounds the arrow would have zero size.
                    d.setBounds(0, 0, arrowSize, arrowSize);
                    TextView tv = (TextView) dataLayout.findViewWithTag(tag);
                    tv.setCompoundDrawables(null, null, d, null);
                    sortStocks(tag, false);
                }
            } else {
                Drawable d = activity.getResources().getDrawable(DrawableRes.ic_arrow_toward_up);
                d.setBounds(0, 0, arrowSize, arrowSize);
                TextView tv = (TextView) dataLayout.findViewWithTag(tag);
                tv.setCompoundDrawables(null, null, d, null);

                sortStocks(tag, true);
            }
        } else { // 新的排序
            if (tag.equals("SMALL_NC")) {
                TextView tv = (TextView) dataLayout.findViewWithTag(tag);
                tv.setCompoundDrawables(null, null, null, null);
                pageIndex = 0;
            } else {
                // A newly chosen column is sorted first, then pageIndex becomes 1 and the header
                // shows the downward arrow.
                sortStocks(tag, false);
                pageIndex = 1;
                Drawable d = activity.getResources().getDrawable(DrawableRes.ic_arrow_toward_down);
                d.setBounds(0, 0, arrowSize, arrowSize);
                TextView tv = (TextView) dataLayout.findViewWithTag(tag);
                tv.setCompoundDrawables(null, null, d, null);
            }
        }
        // Recorded even for SMALL_NC, so a second tap on the same header goes through the
        // same-column branch.
        sortField = tag;
    }

    private void updateDescriptionVisibility() {
        // Group i is looked up by its flat position among the visible list children; groups not
        // on screen are skipped. A remark's error text is hidden while isTouchName is set.
        for (int i = 0; i < listAdapter.getGroupCount(); i++) {
            STKItem item = (STKItem) listAdapter.getGroup(i);

            if (item.remark != null) {
                int flatPos = financeList.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(i));
                // Turns the flat list position into a child index among the rows now on screen;
                // flat position 12 with first visible 10 gives child 2.
                View row = financeList.getChildAt(flatPos - financeList.getFirstVisiblePosition());
                if (row != null) {
                    ItemViewHolder holder = (ItemViewHolder) row.getTag();
                    if (isTouchName) {
                        holder.errorText.setVisibility(View.GONE);
                    } else {
                        holder.errorText.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }


    private void setupPageButtons() {
        rootView.findViewWithTag("ZoomBtnRight").setVisibility(View.VISIBLE);

        pageUpButton = (DratetoButton) rootView.findViewWithTag("BtnZoomDown");
        // Each button is a tenth of the screen width, for example 108 pixels on a 1080-pixel-wide
        // screen.
        pageUpButton.getLayoutParams().width = (int) (ViewUtil.getScreenWidth(activity) / 10.0f);
        pageUpButton.setText(StringIds.BtnPageUp);
        pageUpButton.setOnClickListener(new View.OnClickListener() { // 上一頁
            @Override
            public void onClick(View v) {
                // Both buttons stay off until updatePageButtons runs again, which stops a second
                // tap while the page loads. The sort is reset, and the cached codes are dropped so
                // the new page rebuilds them. Pending UI handler messages are removed so nothing
                // queued for the old page runs after the page changes.
                pageUpButton.setEnabled(false);
                actionButton.setEnabled(false);
                sortByColumn(null);

                firstLoad2 = true;
                cachedItemCodes = null;
                columnWidth2--;
                mUIHandler.removeCallbacksAndMessages(null);
                refreshGroupData();
            }
        });

        actionButton = (DratetoButton) rootView.findViewWithTag("BtnZoomUp");
        actionButton.getLayoutParams().width = (int) (ViewUtil.getScreenWidth(activity) / 10.0f);
        actionButton.setText(StringIds.BtnPageDown);
        actionButton.setOnClickListener(new View.OnClickListener() { // 下一頁
            @Override
            public void onClick(View v) {
                pageUpButton.setEnabled(false);
                actionButton.setEnabled(false);
                sortByColumn(null);

                firstLoad2 = true;
                cachedItemCodes = null;
                columnWidth2++;
                mUIHandler.removeCallbacksAndMessages(null);
                refreshGroupData();
            }
        });

        // Both buttons start disabled, and updatePageButtons turns them on once the page count is
        // known.
        pageUpButton.setEnabled(false);
        actionButton.setEnabled(false);
    }

    /**
     * Cycles the stored list mode 0 → 1 → 2 → 0 (any other value goes back to 0), then asks the
     * host to open FinanceListManager again.
     */
    private void toggleListMode() {
        PreferenceStore pref = new PreferenceStore(activity);
        pref.open();
        int mode = pref.getInt("FinanceListMode", 0);

        if (mode == 0) {
            pref.putInt("FinanceListMode", 1);
        } else if (mode == 1) {
            pref.putInt("FinanceListMode", 2);
        } else {
            pref.putInt("FinanceListMode", 0);
        }
        Bundle param = new Bundle();
        param.putString("FunctionType", "EventManager");
        param.putString("FunctionEvent", "FinanceListManager");

        if (config == null) {
            config = new Bundle();
        }

        config.putBoolean("Back", false);

        // Writes Custom back with a default of false so the key is always present in the config
        // passed to the host.
        config.putBoolean("Custom", config.getBoolean("Custom", false));
        param.putBundle("Config", config);

        host.doFunctionEvent(param);
    }

    private void openColumnSettings() {
        // 開啟自訂欄位編輯，依目前模式決定是否多選
        PreferenceStore pref = new PreferenceStore(activity);
        pref.open();
        int mode2 = pref.getInt("FinanceListMode", 0);
        // Multiple selection is offered only while the list mode is 0.
        boolean multipleMode = (mode2 == 0);

        Bundle param2 = new Bundle();
        param2.putString("FunctionType", "EventManager");
        param2.putString("FunctionEvent", "FinanceListColumn");
        Bundle extra = new Bundle();
        extra.putString("functionName", textProperties.getProperty("FinanceListColumn"));
        extra.putString("functionID", "FinanceListColumn");
        extra.putBoolean("MutipleMode", multipleMode);
        param2.putBundle("Config", extra);
        host.doFunctionEvent(param2);
    }

    /**
     * With totalPages 3, page 0 enables only next, page 2 only previous, and page 1 both. With
     * totalPages 1 or 0, page 0 leaves both disabled.
     */
    private void updatePageButtons() {
        if (columnWidth2 == 0) {
            pageUpButton.setEnabled(false);
            actionButton.setEnabled(totalPages > 1);
        } else {
            if (columnWidth2 == totalPages - 1) {
                pageUpButton.setEnabled(true);
                actionButton.setEnabled(false);
            } else {
                pageUpButton.setEnabled(true);
                actionButton.setEnabled(true);
            }
        }
    }


    private void restoreItemOrder() {
        if (fieldIdMap != null) {
            fieldIdMap.clear();
        }

        // In custom mode an existing itemCodes array is reused and a new one, sized by itemBundle,
        // is made only when it is null; otherwise a new array sized by allItems is always made.
        if (config.getBoolean("Custom", false)) {
            if (itemCodes == null) {
                itemCodes = new String[itemBundle.size()];
            }

        } else {
            itemCodes = new String[allItems.size()];
        }

        // In the original order, positions come from cachedItemCodes, counting itemBundle in
        // custom mode or stockItems otherwise, so both arrays must be at least that long.
        if (pageIndex == 0) {
            for (int i = 0; i < (config.getBoolean("Custom", false) ? itemBundle.size() : stockItems.size()); i++) {
                fieldIdMap.putInt(cachedItemCodes[i], i);
                itemCodes[i] = cachedItemCodes[i];
            }

            if (is0502Market) {
                stockItems.clear();

                for (int i = 0; i < backupItems.size(); i++) {
                    stockItems.add(backupItems.get(i));
                }
            }
        } else {
            // In sorted order, positions follow allItems, so fieldIdMap maps each code to its
            // sorted index.
            for (int i = 0; i < allItems.size(); i++) {
                fieldIdMap.putInt(allItems.get(i).code, i);
                itemCodes[i] = allItems.get(i).code;
            }
        }
    }


    @Override
    public void G1(Bundle savedInstanceState) {
        super.G1(savedInstanceState);

        // Sends message 21 to the UI handler once the base class has finished its own step.
        mUIHandler.sendEmptyMessage(21);
    }

    @Override
    public void H1(int requestCode, int resultCode, Intent data) {
        super.H1(requestCode, resultCode, data);

        // Bundle.getBoolean with no default gives false when Custom is missing, so such a config
        // counts as non-custom.
        if (config.getBoolean("Custom") == false && requestCode == 101) {
            // Before stockItems is loaded, the user is only told to wait and nothing is
            // dispatched.
            if (stockItems == null)
                ToastUtil.show(activity, textProperties.getProperty("DATA_LOADING_PLEASE_WAIT"));
            else {
                // This local config hides the field and only carries ItemSet, the current
                // stockItems, for AddCustomList.
                Bundle config = new Bundle();
                Bundle param = new Bundle();
                param.putString("FunctionType", "EventManager");
                param.putString("FunctionEvent", "AddCustomList");

                config.putParcelableArrayList("ItemSet", stockItems);

                param.putBundle("Config", config);

                host.doFunctionEvent(param);
            }
        } else {
            // Code 100 only redraws the list. Any other code, including 101 in custom mode, opens
            // the stock picker.
            if (requestCode == 100) {
                listAdapter.notifyDataSetChanged();
            } else {
                StockPickerHelper.pickStocks(activity, new StockPickerHelper.StockPickListener() {
                    @Override
                    public void onStocksSelected(ArrayList<STKItem> selectedItems) {
                        Bundle param = new Bundle();
                        param.putString("FunctionType", "EventManager");
                        param.putString("FunctionEvent", "AddCustomList");
                        Bundle config = new Bundle();
                        config.putParcelableArrayList("ItemSet", selectedItems);
                        param.putBundle("Config", config);
                        host.doFunctionEvent(param);
                    }

                    @Override
                    public void onPickCancelled() {
                        host.showProgressDialog();
                    }

                    @Override
                    public void onPickDismissed() {
                        host.dismissProgressDialog();
                    }
                });
            }
        }
    }


    @Override
    public void M1(Bundle savedInstanceState) {
        super.M1(savedInstanceState);

        float density = ViewUtil.getScreenWidth(activity);
        float deviceWidth = ViewUtil.getScreenHeight(activity);
        FinanceRowLayout.setScreenSize(activity, density, deviceWidth);
        FinanceDataLayout.setScreenSize(activity, density, deviceWidth);

        textProperties = PropertyLoader.getMessageProperties(activity);
        configProperties = PropertyLoader.getConfigProperties(activity);

        // A new QuoteUpdateThread is started every time M1 runs.
        new QuoteUpdateThread().start();

        // Bundle.getInt gives 0 for a missing key, so a config without tabIndex still lands on tab
        // 0.
        if (config != null && config.getInt("tabIndex") >= 0) {
            tabIndex = config.getInt("tabIndex");
        } else {
            tabIndex = 0;
        }

        if (savedInstanceState == null) {
            positionTwBundle = new Bundle();

            fieldIdMap = new Bundle();
            itemBundle = new Bundle();
            columnKeys = StockItemUtil.getColumnNames(activity, 0);

            if (config.getBoolean("Custom", false)) {
                customStockItems = new ArrayList<>();
                callbackListener = new CustomGroupAdapter(activity);
            }

            isScrollTo = false;
            scrollYPos = 0;
            scrollYTop = 0;
            scrollOffset = 0;
            isTouchName = false;
            pullDownEnabled = false;

            totalCount = 0;
            itemCount = 0;
            totalPages = 0;

            String len = null;
            // ListCount is read with getProperty and, if that throws, with a plain get; parseInt
            // then turns "20" into a page size of 20.
            try {
                len = configProperties.getProperty("ListCount");
            } catch (Exception e) {
                len = (String) configProperties.get("ListCount");
            }

            pageSize = Integer.parseInt(len);
            columnWidth2 = 0;
            isUSQuote = config.getBoolean("isUSQuote");
            isHKQuote = config.getBoolean("isHKQuote");
            isCNQuote = config.getBoolean("isCNQuote");
        } else {
            if (config.getBoolean("Custom", false) && callbackListener == null) {
                callbackListener = new CustomGroupAdapter(activity);
            }

            // Several fields come back under different key names (SoundData, scrollXPos,
            // startIndex, len), which must match the keys used when the state is saved.
            customStockItems = savedInstanceState.getParcelableArrayList("SoundData");
            columnKeys = savedInstanceState.getStringArray("ColumnName");
            positionTwBundle = savedInstanceState.getBundle("PositionTW");
            fieldIdMap = savedInstanceState.getBundle("Position");
            itemBundle = savedInstanceState.getBundle("mCustomItemData");

            isScrollTo = savedInstanceState.getBoolean("isScrollTo");
            scrollYPos = savedInstanceState.getInt("scrollYPos");
            scrollYTop = savedInstanceState.getInt("scrollYTop");
            scrollOffset = savedInstanceState.getInt("scrollXPos");
            isTouchName = savedInstanceState.getBoolean("isTouchName");
            pullDownEnabled = savedInstanceState.getBoolean("enablePullDown");

            totalCount = savedInstanceState.getInt("total");
            itemCount = savedInstanceState.getInt("count");
            pageSize = savedInstanceState.getInt("len");
            columnWidth2 = savedInstanceState.getInt("startIndex");
            totalPages = savedInstanceState.getInt("totalPage");
            isUSQuote = savedInstanceState.getBoolean("isUSQuote");
            isCNQuote = savedInstanceState.getBoolean("isCNQuote");
            isHKQuote = savedInstanceState.getBoolean("isHKQuote");
        }

        // These three flags are reset on both the fresh and the restored path.
        hasPendingScroll = false;
        dataLoaded = false;
        hasChanges = false;


        maxPullDownDistance = (int) (ViewUtil.getScreenHeight(activity) / 15.0f);
        cellWidth = (int) (ViewUtil.getScreenHeight(activity) / 24.0f);


        extendedFields = false;
        // extendedFields ends up true if any column key is SMALL_NC.
        for (String k : columnKeys) {
            if (k.equals("SMALL_NC")) {
                extendedFields = true;
            }
        }

        extraColumnCount = columnKeys.length - 3;
        if (extraColumnCount < 0) {
            extraColumnCount = 0;
        }

        // A third of the pixel size that ViewUtil gives for 48; a result of 144 gives 48-pixel
        // arrows.
        arrowSize = (int) ViewUtil.getPixelSize(activity, 48) / 3;

        PreferenceStore pref = new PreferenceStore(activity);
        pref.open();
        // The stored setting overrides the field's initial true and defaults to false.
        isV3Layout = pref.getBoolean("StockDescriptionTagSetting", false);
        textColor = ColorUtil.getColor(ThemeColors.TEXT_COLOR);
    }

    /**
     * Holds one list row's views and is stored as the row's tag, where updateDescriptionVisibility
     * reads errorText back.
     */
    private class ItemViewHolder {
        TextView codeText, changeText, highText, amountText, delayBubble, errorText;
        DratetoTextView priceText, changeText2;
        View detailRow;
        FinanceTextView financeText;

        ImageView alertIcon, upIcon, downIcon, flatIcon, starIcon, actionIcon3, actionIcon4, actionIcon5, actionIcon6, actionIcon7;

        KBar kBar;
        InOutBar inOutBar;

        LinearLayout rowLayout;
        MultipleOrientationSlidingDrawer slidingDrawer;
    }

}
