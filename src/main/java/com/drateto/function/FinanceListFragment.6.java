/*
 * Drives a paged, sortable list of stock items for a group whose id is stored in preferences.
 * loadGroupData2 turns the group's codes into STKItem entries keyed by code, with a code-to-index
 * map and one NCData per item. Header taps go through setSortColumn into applySortColumn, which
 * cycles a three-state sort mode, draws the arrow on a header and calls sortItems.
 * rebuildSymbolList rewrites the key order and position map from either the group order (mode 0)
 * or the sorted cachedItems. The page buttons move pageIndex and reload, updateZoomButtons enables
 * them from the page count, and onCreate either resets or restores paging, scroll and bundle
 * state.
 */
package com.drateto.function;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.drateto.variable.object.NCData;
import com.drateto.variable.object.STKItem;
import com.drateto.widget.DiagramSmallNC;
import com.drateto.widget.FinanceDataLayout;
import com.drateto.widget.FinanceListExpanableListView;
import com.drateto.widget.FinanceRowLayout;
import com.drateto.widget.FinanceTextViewSimple;
import com.drateto.widget.InOutBar;
import com.drateto.widget.KBar;
import com.drateto.widget.DratetoButton;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.MultipleOrientationSlidingDrawer;
import com.drateto.finance.sqlite.util.PreferenceStore;
import com.drateto.variable.object.GlobalConfig;
import com.drateto.variable.utility.ColorUtil;
import com.drateto.variable.utility.FinanceColumnUtil;
import com.drateto.variable.utility.PrefUtility;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.function.custom.CustomCategoryAdapter;
import com.drateto.function.util.AppEventDispatcher;
import com.drateto.function.util.CustomListDb;
import com.drateto.function.util.GroupUtil;
import com.drateto.function.util.StockPickerHelper;
import com.drateto.variable.object.PushManager;
import com.drateto.skin.theme.color.ThemeColors;

import java.util.ArrayList;

public class FinanceListFragment extends BaseFragment {

    private int textColor;
    private ArrayList<STKItem> currentItems;
    private ArrayList<STKItem> defaultItems;
    private ArrayList<STKItem> soundDataList;
    private View headerView2;
    private Bundle positionTWBundle;
    private String groupId;
    private String[] columnKeys;
    private ArrayList<NCData> ncDataList;
    private DratetoButton addButton;
    private CustomCategoryAdapter customAdapter;
    private DratetoButton actionButton;
    /**
     * Group i's row is read back through listView.getChildAt at its flat position less the first
     * visible position; a group scrolled off screen has no row view.
     */
    private FinanceListExpanableListView listView;
    private AlertExpandableAdapter adapter;
    private FinanceDataLayout dataLayout;
    /**
     * Reset to false on every onCreate, whether the state is fresh or restored.
     */
    private boolean isDirty;
    private boolean isBusy;
    private boolean isRefreshing;
    private int arrowSize;
    /**
     * Maps each item code to its STKItem; in Custom mode its size is the row count.
     */
    private Bundle customItemBundle;
    /**
     * Maps each item code to its row index; loadGroupData2 and rebuildSymbolList clear and refill
     * it so it follows itemKeys.
     */
    private Bundle positionBundle;
    private ArrayList<STKItem> cachedItems;
    /**
     * Header tag of the last sort; null while no sort is active.
     */
    private String queryType;
    /**
     * Codes in the order currently shown.
     */
    private String[] itemKeys;
    /**
     * Codes in group order, which mode 0 copies back to undo a sort; the page buttons set it to
     * null before reloading.
     */
    private String[] cachedIds;
    private String[] columnKeys2;
    private ArrayList<STKItem> stockItems;
    private boolean isEditMode = false;
    private String currentCode = "";
    /**
     * loadGroupData2 only ever sets this to true, once an item requires level 2; only onCreate
     * resets or restores it.
     */
    private boolean pullDownEnabled = false;
    private int headerHeight = 0;
    private int titleHeight = 0;
    private int scrollYPos = 0;
    private int scrollYTop = 0;
    private int scrollXPos = 0;
    private boolean isScrollTo = false;
    /**
     * Sort state of the last tapped header: 0 unsorted, 1 sortItems(..., false) with a down arrow,
     * 2 sortItems(..., true) with an up arrow.
     */
    private int mode = 0;
    private boolean firstVisit = true;
    private TextView[] columnViews = new TextView[5];
    private Boolean favoriteFlag = Boolean.FALSE;
    private boolean hasChanged = false;
    private boolean showDescriptionTag = true;
    private int columnCount = 2;
    private int tabIndex = 0;
    private boolean isMarket0502 = false;
    private int total = 0;
    private int count = 0;
    /**
     * Holds the total page count (saved as totalPage); updateZoomButtons compares pageIndex
     * against it.
     */
    private int scrollPosition = 0;
    /**
     * Taken from the ListCount config property on a fresh start, restored as len otherwise.
     */
    private int pageSize = 0;
    /**
     * Zero-based page shown; each page button moves it by one and reloads.
     */
    private int pageIndex = 0;
    private String logBuffer = "";
    private boolean isUSQuote = false;
    private int columnWidth2 = 0;

    /**
     * Each message carries an STKItem in obj and hands it to refreshItem; loadGroupData2 drops
     * pending ones before a reload.
     */
    private Handler itemHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            STKItem newitem = (STKItem) msg.obj;
            refreshItem(newitem);
            return true;
        }
    });

    private class AlertViewHolder {
        DratetoTextView firstView;
        DratetoTextView centerView;
        DratetoTextView changeView;
    }

    /**
     * Stored as a row view's tag; updateTouchNameVisibility reads it back to toggle dateView.
     */
    private class ItemViewHolder {
        TextView nameView;
        DratetoTextView codeView;
        LinearLayout marker;
        KBar kBar;
        InOutBar inOutBar;
        TextView codeText;
        DratetoTextView changeView;
        DratetoTextView highView;
        DratetoTextView lowView;
        ImageView upArrow;
        ImageView downArrow;
        ImageView flatIcon;
        FinanceTextViewSimple detailView;
        MultipleOrientationSlidingDrawer drawer;
        View divider;
        ImageView starIcon;
        ImageView alertIcon;
        ImageView noteIcon;
        ImageView chartIcon;
        ImageView chartIcon2;
        ImageView bellIconView;
        ImageView extraIcon;
        DiagramSmallNC miniChart;
        RelativeLayout cardLayout;
        TextView bgText;
        TextView dateView;
    }

    /**
     * Reloads the current group's codes as per-code STKItem entries. It first flushes pending
     * codes, unregisters the push callback and empties six handlers' queues, so no queued message
     * from the previous list is handled after the reload.
     */
    private void loadGroupData2() {
        publishPendingCodes();
        PushManager.getInstance().unregister(pushCallback);
        loadHandler.removeCallbacksAndMessages(null);
        itemHandler.removeCallbacksAndMessages(null);
        sortHandler.removeCallbacksAndMessages(null);
        uiHandler.removeCallbacksAndMessages(null);
        refreshHandler.removeCallbacksAndMessages(null);
        pageHandler.removeCallbacksAndMessages(null);
        // The preference key joins account and server address, so each account on each server
        // keeps its own selected group.
        groupId = PrefUtility.readValue(activity, "GID_" + GlobalConfig.account + "_" + GlobalConfig.serverAddress);
        AppEventDispatcher.getInstance().logEvent("FinanceListManagerC", "grp_id", groupId);
        // groupId must be numeric: parseInt throws NumberFormatException on null or non-digits.
        // Example: "3" gives 2.
        columnWidth2 = Integer.parseInt(groupId) - 1;
        if (GroupUtil.peekGroupData(activity) != null) {
            // itemKeys and cachedIds become the same array; rebuildSymbolList checks that identity
            // and clones before writing a sorted order.
            cachedIds = itemKeys = GroupUtil.getGroupData(activity).getStringArray(groupId);
        } else {
            itemKeys = null;
            cachedIds = null;
        }
        // The bundle is cleared and reused only when there are no keys; whenever keys exist a new
        // bundle replaces it.
        if (itemKeys == null && customItemBundle != null) {
            customItemBundle.clear();
        } else {
            customItemBundle = new Bundle();
        }
        if (positionBundle != null) {
            positionBundle.clear();
        } else {
            positionBundle = new Bundle();
        }
        if (itemKeys != null) {
            String[] ids = CustomListDb.getCodes(activity, groupId);
            String[] names = CustomListDb.getNames(activity, groupId);
            // Emptied so the loop below leaves one NCData per key, in key order.
            if (ncDataList != null) {
                if (!ncDataList.isEmpty()) {
                    ncDataList.clear();
                }
            }
            for (int i = 0; i < itemKeys.length; i++) {
                STKItem item = new STKItem();
                item.code = itemKeys[i];
                // Once any item needs level 2 data, pull-down stays enabled for the rest of this
                // loop and for later loads.
                if (!pullDownEnabled) {
                    if (GlobalConfig.requiresLevel2(item)) {
                        pullDownEnabled = true;
                    }
                }
                if (listView != null) {
                    listView.setPullDownEnable(pullDownEnabled);
                }
                // Without stored codes the key itself is shown as the code.
                if (ids == null) {
                    item.displayCode = itemKeys[i];
                } else {
                    try {
                        item.displayCode = ids[i];
                        if (names != null) {
                            item.displayName = PropertyLoader.resolveName(ids[i], names[i], item);
                        }
                    } catch (IndexOutOfBoundsException e) {
                        item.displayName = null;
                        ids = null;
                    }
                }

                // Keyed by code, so a duplicate code overwrites the earlier entry and position
                // while ncDataList still grows by one.
                customItemBundle.putParcelable(itemKeys[i], item);
                positionBundle.putInt(itemKeys[i], i);
                ncDataList.add(new NCData());
            }
        }
    }

    /**
     * Enables each right-side header control that exists; lookups that find nothing are skipped.
     */
    private void enableRightButtons() {
        if (headerView2.findViewWithTag("BtnRight") != null) {
            headerView2.findViewWithTag("BtnRight").setEnabled(true);
        }
        if (headerView2.findViewWithTag("ImgBtnRight") != null) {
            headerView2.findViewWithTag("ImgBtnRight").setEnabled(true);
        }
        if (headerView2.findViewById(R.id.right) != null) {
            headerView2.findViewById(R.id.right).setEnabled(true);
        }
        if (headerView2.findViewById(R.id.right_two) != null) {
            headerView2.findViewById(R.id.right_two).setEnabled(true);
        }
        if (headerView2.findViewById(R.id.right_two) != null) {
            headerView2.findViewById(R.id.right_two).setEnabled(true);
        }
        if (headerView2.findViewById(R.id.right_three) != null) {
            headerView2.findViewById(R.id.right_three).setEnabled(true);
        }
    }

    /**
     * Header-tap entry point; forceRestore is false here, so only hasVisit can block a new sort
     * from starting.
     */
    private void setSortColumn(String key, boolean hasVisit) {
        applySortColumn(key, hasVisit, false);
    }

    /**
     * Runs the three-state header sort and records the tapped header in queryType for the next
     * call.
     */
    private void applySortColumn(String key, boolean hasVisit, boolean forceRestore) {
        // A null key cancels sorting: arrows come off every header and the state returns to
        // unsorted. This needs columnKeys2 to have at least as many entries as dataLayout has
        // children.
        if (key == null) {
            for (int i = 0; i < dataLayout.getChildCount(); ++i) {
                ((TextView) dataLayout.findViewWithTag(columnKeys2[i])).setCompoundDrawables(null, null, null, null);
            }

            mode = 0;
            queryType = null;
            return;
        }
        String newKey = key;
        // DEAL and UPDN_PRICE sort by themselves. Every other header maps to columnKeys2[2], so
        // taps on different such headers share one sort cycle.
        if (key.equals("DEAL") || key.equals("UPDN_PRICE")) {
        } else {
            // other columns sort by the configured column and show the arrow on the third header
            newKey = columnKeys2[columnCount];
            key = columnKeys2[2];
        }

        // Same header as last time: mode advances 0 -> 1 -> 2 -> 0. Example from mode 1: the tap
        // gives mode 2, an up arrow and sortItems(newKey, true); the next tap returns to 0.
        if (queryType != null && queryType.equals(key)) {
            for (int i = 0; i < dataLayout.getChildCount(); ++i) {
                ((TextView) dataLayout.findViewWithTag(columnKeys2[i])).setCompoundDrawables(null, null, null, null);
            }
            mode = (mode + 1) % 3;
            switch (mode) {
                case 0:
                    ((TextView) dataLayout.findViewWithTag(key)).setCompoundDrawables(null, null, null, null);
                    // Unsorted order comes back from defaultItems only outside Custom and
                    // isMarket0502 lists; for those, rebuildSymbolList's mode 0 branch uses
                    // cachedIds or currentItems.
                    if (!config.getBoolean("Custom", false) && !isMarket0502) {
                        if (defaultItems != null) {
                            stockItems.clear();
                            for (int i = 0; i < defaultItems.size(); ++i) {
                                stockItems.add(defaultItems.get(i));
                            }
                        }
                    }
                    break;
                case 1:
                    // SMALL_NC gets no arrow and mode falls back to 0, so each later tap on it
                    // lands here again without sorting.
                    if (newKey.equals("SMALL_NC")) {
                        ((TextView) dataLayout.findViewWithTag(key)).setCompoundDrawables(null, null, null, null);
                        mode = 0;
                    } else {
                        Drawable arrow = activity.getResources().getDrawable(DrawableRes.ic_arrow_toward_down);
                        arrow.setBounds(0, 0, arrowSize, arrowSize);
                        ((TextView) dataLayout.findViewWithTag(key)).setCompoundDrawables(null, null, arrow, null);
                        sortItems(newKey, false);
                    }
                    break;
                default:
                    if (newKey.equals("SMALL_NC")) {
                        ((TextView) dataLayout.findViewWithTag(key)).setCompoundDrawables(null, null, null, null);
                        mode = 0;
                    } else {
                        Drawable arrow = activity.getResources().getDrawable(DrawableRes.ic_arrow_toward_up);
                        arrow.setBounds(0, 0, arrowSize, arrowSize);
                        ((TextView) dataLayout.findViewWithTag(key)).setCompoundDrawables(null, null, arrow, null);
                        sortItems(newKey, true);
                    }
                    break;
            }
        } else {
            // A tap on a new header is ignored while hasVisit or forceRestore is set; queryType
            // and mode stay unchanged.
            if (hasVisit || forceRestore) {
                return;
            }
            for (int i = 0; i < dataLayout.getChildCount(); ++i) {
                ((TextView) dataLayout.findViewWithTag(columnKeys2[i])).setCompoundDrawables(null, null, null, null);
            }
            // A first tap on SMALL_NC sorts once, shows no arrow and leaves mode 0.
            if (newKey.equals("SMALL_NC")) {
                sortItems(newKey, false);
                ((TextView) dataLayout.findViewWithTag(key)).setCompoundDrawables(null, null, null, null);
                mode = 0;
            } else {
                // Any other new header starts in mode 1 with a down arrow, matching case 1 of the
                // cycle.
                sortItems(newKey, false);
                mode = 1;
                Drawable arrow = activity.getResources().getDrawable(DrawableRes.ic_arrow_toward_down);
                arrow.setBounds(0, 0, arrowSize, arrowSize);
                ((TextView) dataLayout.findViewWithTag(key)).setCompoundDrawables(null, null, arrow, null);
            }
        }
        // Reached on every path except the null key and the ignored tap; the next call compares
        // against it.
        queryType = key;
    }

    /**
     * Hides each visible row's date in edit mode and shows it otherwise; groups without quoteData
     * and rows off screen are left untouched.
     */
    private void updateTouchNameVisibility() {
        for (int i = 0; i < adapter.getGroupCount(); ++i) {
            STKItem item = (STKItem) adapter.getGroup(i);
            if (item.quoteData != null) {
                int flatPos = listView.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(i));
                View longViewWrapper = listView.getChildAt(flatPos - listView.getFirstVisiblePosition());
                if (longViewWrapper == null) {
                    continue;
                }
                ItemViewHolder holder = (ItemViewHolder) longViewWrapper.getTag();
                if (isEditMode) {
                    holder.dateView.setVisibility(View.GONE);
                } else {
                    holder.dateView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Sets up the two page buttons, each a tenth of the screen wide. BtnZoomDown carries the
     * page-up label and steps pageIndex back; BtnZoomUp carries the page-down label and steps it
     * forward.
     */
    private void setupZoomButtons() {
        headerView2.findViewWithTag("ZoomBtnRight").setVisibility(View.VISIBLE);
        addButton = (DratetoButton) headerView2.findViewWithTag("BtnZoomDown");

        addButton.getLayoutParams().width = (int) (ViewUtil.getScreenWidth(activity) / 10f);
        addButton.setText(StringIds.BtnPageUp);
        addButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Disabling both buttons blocks further taps until updateZoomButtons re-enables
                // them from pageIndex. The sort is reset through setSortColumn(null, false) before
                // loadGroupData runs.
                addButton.setEnabled(false);
                actionButton.setEnabled(false);
                setSortColumn(null, false);
                firstVisit = true;
                cachedIds = null;
                --pageIndex;
                // Clearing uiHandler first leaves a single message 6, due 500 ms later, even after
                // rapid taps.
                uiHandler.removeCallbacksAndMessages(null);
                uiHandler.sendEmptyMessageDelayed(6, 500);
                loadHandler.removeCallbacksAndMessages(null);
                loadGroupData();
            }
        });
        actionButton = (DratetoButton) headerView2.findViewWithTag("BtnZoomUp");
        actionButton.getLayoutParams().width = (int) (ViewUtil.getScreenWidth(activity) / 10f);
        actionButton.setText(StringIds.BtnPageDown);
        actionButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                addButton.setEnabled(false);
                actionButton.setEnabled(false);
                setSortColumn(null, false);

                firstVisit = true;
                cachedIds = null;
                ++pageIndex;
                uiHandler.removeCallbacksAndMessages(null);
                uiHandler.sendEmptyMessageDelayed(6, 500);
                loadHandler.removeCallbacksAndMessages(null);
                loadGroupData();
            }
        });
        // Both start disabled; updateZoomButtons later sets their state from pageIndex and the
        // page count.
        addButton.setEnabled(false);
        actionButton.setEnabled(false);
    }

    /**
     * Advances the stored FinanceListMode and asks the host to reopen FinanceListManager with the
     * field config.
     */
    private void toggleListMode() {
        PreferenceStore pfs = new PreferenceStore(activity);
        pfs.open();
        int mode = pfs.getInt("FinanceListMode", 0);
        // cycles the list mode 0 -> 1 -> 2 -> 0
        if (mode == 0) {
            pfs.putInt("FinanceListMode", 1);
        } else if (mode == 1) {
            pfs.putInt("FinanceListMode", 2);
        } else {
            pfs.putInt("FinanceListMode", 0);
        }

        Bundle list2 = new Bundle();
        list2.putString("FunctionType", "EventManager");
        list2.putString("FunctionEvent", "FinanceListManager");
        if (config == null) {
            config = new Bundle();
        }
        config.putBoolean("Back", false);
        // Re-putting Custom writes false when the key was absent, so the receiver always finds an
        // explicit value.
        config.putBoolean("Custom", config.getBoolean("Custom",
                false));
        list2.putBundle("Config", config);
        host.doFunctionEvent(list2);
    }

    /**
     * Opens FinanceListColumn and tells it whether list mode 0 (MutipleMode) is active.
     */
    private void showColumnSettings() {
        PreferenceStore pfs = new PreferenceStore(activity);
        pfs.open();
        boolean isMutipleMode = pfs.getInt("FinanceListMode", 0) == 0;

        favoriteFlag = Boolean.TRUE;
        Bundle list2 = new Bundle();
        list2.putString("FunctionType", "EventManager");
        list2.putString("FunctionEvent", "FinanceListColumn");

        // This local config shadows the field, so the field bundle is not changed.
        Bundle config = new Bundle();
        config.putString("functionName", textProperties.getProperty("FinanceListColumn"));
        config.putString("functionID", "FinanceListColumn");
        config.putBoolean("MutipleMode", isMutipleMode);
        list2.putBundle("Config", config);
        host.doFunctionEvent(list2);
    }

    /**
     * Sets the page button states, with scrollPosition as the page count. Example with 3 pages:
     * index 0 enables only actionButton (next), 1 enables both, 2 enables only addButton
     * (previous). With one page or none, index 0 enables neither.
     */
    private void updateZoomButtons() {
        if (pageIndex == 0) {
            addButton.setEnabled(false);
            actionButton.setEnabled(scrollPosition > 1);
        } else if (pageIndex == scrollPosition - 1) {
            addButton.setEnabled(true);
            actionButton.setEnabled(false);
        } else {
            addButton.setEnabled(true);
            actionButton.setEnabled(true);
        }
    }

    /**
     * Rewrites itemKeys and positionBundle to match the current sort mode.
     */
    private void rebuildSymbolList() {
        if (positionBundle != null) {
            positionBundle.clear();
        }
        // In Custom mode an existing itemKeys is reused; otherwise a new array sized to
        // cachedItems replaces it.
        if (config.getBoolean("Custom", false)) {
            if (itemKeys == null) {
                itemKeys = new String[customItemBundle.size()];
            }
        } else {
            itemKeys = new String[cachedItems.size()];
        }
        // Unsorted: the group order is copied from cachedIds. cachedIds needs at least as many
        // entries as the row count, which is customItemBundle's size in Custom mode and
        // stockItems' size otherwise.
        if (mode == 0) {
            for (int i = 0; i < (config.getBoolean("Custom", false) ?
                    customItemBundle.size() : stockItems.size()); ++i) {
                positionBundle.putInt(cachedIds[i], i);
                itemKeys[i] = cachedIds[i];
            }
            // isMarket0502 lists also restore stockItems from currentItems.
            if (isMarket0502) {
                stockItems.clear();
                for (int i = 0; i < currentItems.size(); ++i) {
                    stockItems.add(currentItems.get(i));
                }
            }
        } else {
            // While itemKeys still aliases cachedIds, writing the sorted order would overwrite the
            // group order that mode 0 copies back, so it is cloned first.
            if (itemKeys == cachedIds) {
                itemKeys = itemKeys.clone();
            }
            // Sorted: keys and positions follow cachedItems, so each code maps to its sorted row.
            for (int i = 0; i < cachedItems.size(); ++i) {
                positionBundle.putInt(cachedItems.get(i).code, i);
                itemKeys[i] = cachedItems.get(i).code;
            }
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Posts message 22 to uiHandler 200 ms after the activity is created.
        uiHandler.sendEmptyMessageDelayed(22, 200);
    }

    /**
     * Outside Custom mode, request 101 adds the whole current stockItems list as a custom list.
     * Request 100 only redraws the rows. Any other code, and 101 in Custom mode, opens the stock
     * picker and adds what was picked.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (!config.getBoolean("Custom") && requestCode == 101) {
            // Before stockItems is loaded there is nothing to add, so a wait message is shown
            // instead.
            if (stockItems == null) {
                ToastUtil.show(activity, textProperties.getProperty("DATA_LOADING_PLEASE_WAIT"));
                return;
            }
            Bundle event = new Bundle();
            event.putString("FunctionType", "EventManager");
            event.putString("FunctionEvent", "AddCustomList");
            Bundle config = new Bundle();
            config.putParcelableArrayList("ItemSet", stockItems);
            event.putBundle("Config", config);
            host.doFunctionEvent(event);
        } else if (requestCode == 100) {
            adapter.notifyDataSetChanged();
        } else {
            // The progress dialog is shown in onStart and dismissed in onFinish around the pick.
            StockPickerHelper.pickStocks(activity, new StockPickerHelper.StockPickListener() {
                @Override
                public void onPicked(ArrayList<STKItem> stocks) {
                    Bundle event = new Bundle();
                    event.putString("FunctionType", "EventManager");
                    event.putString("FunctionEvent", "AddCustomList");
                    Bundle config = new Bundle();
                    config.putParcelableArrayList("ItemSet", stocks);
                    event.putBundle("Config", config);
                    host.doFunctionEvent(event);
                }

                @Override
                public void onStart() {
                    host.showProgressDialog();
                }

                @Override
                public void onFinish() {
                    host.dismissProgressDialog();
                }
            });
        }
    }

    /**
     * Sets sizes and properties, then either starts paging, scroll and bundles from zero or
     * restores them from savedInstanceState. The busy flags and derived sizes are reset in both
     * cases.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        float screenWidth = ViewUtil.getScreenWidth(activity);
        float screenHeight = ViewUtil.getScreenHeight(activity);
        FinanceRowLayout.initSize(activity, screenWidth, screenHeight);
        FinanceDataLayout.initSize(activity, screenWidth, screenHeight);
        textProperties = PropertyLoader.getMessageProperties(activity);
        configProperties = PropertyLoader.getConfigProperties(activity);
        // getInt returns 0 for a missing tabIndex, so a missing or a negative value both leave
        // tabIndex at 0.
        if (config != null && config.getInt("tabIndex") >= 0) {
            tabIndex = config.getInt("tabIndex");
        } else {
            tabIndex = 0;
        }
        if (savedInstanceState == null) {
            positionTWBundle = new Bundle();
            positionBundle = new Bundle();
            customItemBundle = new Bundle();
            columnKeys2 = FinanceColumnUtil.getColumnKeys(activity, 1);
            // On a fresh start Custom lists get a new adapter and an empty sound list. On restore
            // only the adapter is recreated, and only when absent; the list comes from saved
            // state.
            if (config.getBoolean("Custom", false)) {
                soundDataList = new ArrayList<>();
                customAdapter = new CustomCategoryAdapter(activity);
            }
            isScrollTo = false;
            scrollYPos = 0;
            scrollYTop = 0;
            scrollXPos = 0;
            isEditMode = false;
            pullDownEnabled = false;
            total = 0;
            count = 0;
            scrollPosition = 0;
            String listCount;
            // ListCount must be a numeric config property; parseInt throws if it is missing or not
            // a number.
            try {
                listCount = configProperties.getProperty("ListCount");
            } catch (Exception e) {
                listCount = (String) configProperties.get("ListCount");
            }
            pageSize = Integer.parseInt(listCount);
            pageIndex = 0;
            isUSQuote = config.getBoolean("isUSQuote");
            ncDataList = new ArrayList<>();
        } else {
            if (config.getBoolean("Custom", false) && customAdapter == null) {
                customAdapter = new CustomCategoryAdapter(activity);
            }
            // Several saved keys differ from the field names: isTouchName is isEditMode,
            // enablePullDown is pullDownEnabled, len is pageSize, startIndex is pageIndex,
            // totalPage is scrollPosition, mCustomItemData is customItemBundle.
            soundDataList = savedInstanceState.getParcelableArrayList("SoundData");
            columnKeys2 = FinanceColumnUtil.getColumnKeys(activity, 1);
            positionTWBundle = savedInstanceState.getBundle("PositionTW");
            positionBundle = savedInstanceState.getBundle("Position");
            customItemBundle = savedInstanceState.getBundle("mCustomItemData");
            isScrollTo = savedInstanceState.getBoolean("isScrollTo");
            scrollYPos = savedInstanceState.getInt("scrollYPos");
            scrollYTop = savedInstanceState.getInt("scrollYTop");
            scrollXPos = savedInstanceState.getInt("scrollXPos");
            isEditMode = savedInstanceState.getBoolean("isTouchName");
            pullDownEnabled = savedInstanceState.getBoolean("enablePullDown");
            total = savedInstanceState.getInt("total");
            count = savedInstanceState.getInt("count");
            pageSize = savedInstanceState.getInt("len");
            pageIndex = savedInstanceState.getInt("startIndex");
            scrollPosition = savedInstanceState.getInt("totalPage");
            isUSQuote = savedInstanceState.getBoolean("isUSQuote");
            ncDataList = savedInstanceState.getParcelableArrayList("ncDatas");
        }
        isDirty = false;
        isBusy = false;
        isRefreshing = false;
        // Example on a screen 1920 px tall: headerHeight is 128 and titleHeight is 80.
        headerHeight = (int) (ViewUtil.getScreenHeight(activity) / 15f);
        titleHeight = (int) (ViewUtil.getScreenHeight(activity) / 24f);
        // A third of 48 dp, so 16 dp in pixels; at 3 px per dp, 144 / 3 gives 48 px.
        arrowSize = (int) ViewUtil.dpToPx(activity, 48) / 3;
        PreferenceStore pfs = new PreferenceStore(activity);
        pfs.open();
        // The description tag stays off unless the setting was stored as true.
        showDescriptionTag = pfs.getBoolean("StockDescriptionTagSetting", false);
        textColor = ColorUtil.getColor(ThemeColors.normalText);
    }

}
