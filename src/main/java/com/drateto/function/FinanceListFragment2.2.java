/*
 * Shows the quote items of one selected group in an expandable list, with column headers that
 * scroll sideways and re-sort the list when tapped. A child click in the group popup picks a group
 * from groupIds, saves it, replaces itemCodes, reloads data and resets sorting. Per-item updates
 * arrive on childChangedHandler as a group position plus an STKItem. They are merged into
 * itemBundle, which is keyed by itemCodes, and redrawn into the visible row only when that row's
 * view tags still hold the same position. groupEditHandler writes custom-group edits through
 * GroupUtil and CustomListDb and starts a cloud sync. needsPublish, sortMode and the open drawer
 * are shared across the header clicks, the back button and these handlers.
 */
package com.drateto.function;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.drateto.finance.sqlite.util.SqlitePreference;
import com.drateto.function.tracker.AnalyticsTracker;
import com.drateto.function.util.AccountUtils;
import com.drateto.function.util.BlinkUtil;
import com.drateto.function.util.CustomListDb;
import com.drateto.function.util.FunctionUtil;
import com.drateto.function.util.GroupUtil;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.GlobalConfig;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.SettingKeys;
import com.drateto.variable.object.trade.ICloudSyncListener;
import com.drateto.variable.object.trade.TradeActivity;
import com.drateto.variable.object.trade.TradeCallback;
import com.drateto.finance.sqlite.util.PreferenceStore;
import com.drateto.variable.utility.StockItemUtil;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.ActionDialog;
import com.drateto.widget.FinanceDataLayout;
import com.drateto.widget.FinanceListExpanableListView;
import com.drateto.widget.FinanceTextView;
import com.drateto.widget.InOutBar;
import com.drateto.widget.KBar;
import com.drateto.widget.DratetoButton;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.MultipleOrientationSlidingDrawer;
import com.drateto.variable.object.PushManager;
import com.drateto.telegram.request.RequestBuilder;

import java.util.ArrayList;

/**
 * Fragment for the group quote list; it also implements TradeCallback so it can receive trade
 * events.
 */
public class FinanceListFragment2 extends BaseFragment implements TradeCallback {
    private int textColor;
    /**
     * Each entry is both the text-property key for a header label and the tag of that header view;
     * a click passes the tag to sortByColumn.
     */
    private String[] columnKeys;
    private HorizontalScrollView scrollView;
    private View rootView;
    private View headerView;
    /**
     * Width of every sort column and of the product title; the description header is given twice
     * this width.
     */
    private int columnWidth;
    private ActionDialog popup;
    private String groupId;
    /**
     * Indexed by the child position of a click in the group popup, and by customGroupIndex when
     * refreshing the custom group title.
     */
    private String[] groupIds;
    private DratetoButton actionButton;
    private FinanceListExpanableListView groupList;
    private AlertListAdapter adapter;
    private TextView leftTitle;
    private FinanceDataLayout ll;
    /**
     * The row drawer that is currently open, if any; closeDrawer closes it and sets this back to
     * null.
     */
    private MultipleOrientationSlidingDrawer mSlidingDrawer;
    private boolean isScrollTo;
    private ImageView leftArrow;
    private ImageView rightArrow;
    private int arrowSize;
    private Bundle groupNameBundle;
    private Bundle itemBundle;
    private String sortField;
    /**
     * Each row's third entry is reset to "NO" when the custom group title is refreshed.
     */
    private String[][] flagData;
    /**
     * Position i in the list shows the item whose code is itemCodes[i], and itemBundle stores that
     * item under the same code.
     */
    private String[] itemCodes;
    private String[] cachedItemCodes;
    private boolean pullDownEnable = false;
    private int scrollOffset = 0;
    private int scrollYTop = 0;
    private int pageIndex = 0;
    /**
     * A counter for the column sort state: header clicks step it through 0, 1 and 2, then back to
     * 0.
     */
    private boolean hasChanges = false;
    private String lastQuery = "";
    /**
     * Header clicks do nothing while this is false.
     */
    private boolean dataReady = false;
    private int sortMode = 0;
    /**
     * Five slots, one per custom group, indexed by group number minus one. A slot can stay null
     * when no count view is bound to it.
     */
    private TextView[] groupCountViews = new TextView[5];
    private boolean customSelected = false;
    /**
     * When true, the next publishPendingTelegram call sends one stop-push request and clears this
     * flag.
     */
    private boolean needsPublish = true;
    private boolean isV3Layout = true;
    private int tabIndex = 0;
    private boolean is0502Market = false;
    private boolean is0504Market = false;
    private int startIndex = 0;
    private int endIndex = 0;
    private int customGroupIndex = 0;

    /**
     * Holder stored as the tag of each list row. Each of its views carries its own Integer tag
     * with the group position it shows, so updates can tell when a recycled row has moved on to
     * another item.
     */
    private class ItemViewHolder {
        TextView codeText;
        DratetoTextView priceText;
        LinearLayout rowLayout;
        KBar kBar;
        InOutBar inOutBar;
        TextView changeText;
        DratetoTextView changeText2;
        TextView highText;
        TextView amountText;
        ImageView upIcon;
        ImageView downIcon;
        ImageView flatIcon;
        FinanceTextView financeText;
        MultipleOrientationSlidingDrawer slidingDrawer;
        View detailRow;
        ImageView alertIcon;
        ImageView starIcon;
        ImageView actionIcon3;
        ImageView actionIcon4;
        ImageView actionIcon5;
        ImageView actionIcon6;
        ImageView actionIcon7;
        TextView delayBubble;
        TextView errorText;
    }

    // Refreshes the visible row of the group given in msg.what with the received item
    private Handler childChangedHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            int groupPos = msg.what;
            // Converts the group position into a flat list position so it can be compared with the
            // range of rows now on screen.
            int listPos = groupList.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(groupPos));
            try {
                STKItem item = (STKItem) msg.obj;
                if (GlobalConfig.isReady) {
                    // The holding flag is set only after the global config is ready and the
                    // account portfolio for the current group lists this code.
                    if (AccountUtils.isPortfolioStock(activity, groupId, item.code)) {
                        item.isHolding = true;
                    }
                }
                // The update is folded into the entry stored in itemBundle. The rows below are
                // drawn from that stored entry, not from msg.obj directly.
                StockItemUtil.merge((STKItem) itemBundle.getParcelable(itemCodes[groupPos]), item);
                // A row is on screen when its flat position is within the visible window. For
                // example, with the first visible position at 10 and 8 children, positions 10 to
                // 17 qualify, and position 12 is child 2.
                if (listPos >= groupList.getFirstVisiblePosition()
                        && listPos < groupList.getFirstVisiblePosition() + groupList.getChildCount()) {
                    int childPos = listPos - groupList.getFirstVisiblePosition();
                    ItemViewHolder holder = (ItemViewHolder) groupList.getChildAt(childPos).getTag();
                    STKItem stkItem = (STKItem) itemBundle.getParcelable(itemCodes[groupPos]);
                    // The tag check skips a row that has been recycled for a different group since
                    // the message was sent. Rows with no name yet keep their old label.
                    if (((Integer) holder.codeText.getTag()).intValue() == groupPos && stkItem.name != null) {
                        holder.codeText.setText(FunctionUtil.getDisplayName(stkItem, textProperties));
                        holder.codeText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                ViewUtil.scaleSize(activity, getResources().getInteger(IntegerRes.list_two_line_font_size)));
                        holder.codeText.invalidate();
                    }
                    if (((Integer) holder.changeText2.getTag()).intValue() == groupPos
                            && ((Integer) holder.highText.getTag()).intValue() == groupPos
                            && ((Integer) holder.amountText.getTag()).intValue() == groupPos) {
                        holder.changeText2.setSTKItem(stkItem);
                        holder.changeText2.invalidate();
                    }
                    if (((Integer) holder.inOutBar.getTag()).intValue() == groupPos) {
                        BlinkUtil.updateInOutBar(activity, holder.inOutBar, stkItem);
                    }
                    // With this flag set, the K bar and the price views are updated together, and
                    // only when the K bar tag matches. Otherwise the K bar needs a tag match, but
                    // the price views are updated without one.
                    if (GlobalConfig.enableCrashReport) {
                        if (((Integer) holder.kBar.getTag()).intValue() == groupPos) {
                            BlinkUtil.updateKBarWithPrice(activity, stkItem, holder.kBar, holder.rowLayout,
                                    holder.changeText2, holder.highText, holder.amountText, holder.flatIcon);
                        }
                    } else {
                        if (((Integer) holder.kBar.getTag()).intValue() == groupPos) {
                            BlinkUtil.updateKBar(activity, stkItem, holder.kBar, holder.rowLayout);
                        }
                        BlinkUtil.updatePriceViews(activity, stkItem, holder.changeText2, holder.highText,
                                holder.highText, holder.downIcon, holder.flatIcon, isV3Layout);
                    }
                    if (((Integer) holder.financeText.getTag()).intValue() == groupPos) {
                        holder.financeText.setStkItem((STKItem) itemBundle.getParcelable(itemCodes[groupPos]));
                        holder.financeText.invalidate();
                    }
                    if (((Integer) holder.delayBubble.getTag()).intValue() == groupPos) {
                        // The delay bubble appears only for items that need level 2 data and only
                        // under the Custom config. It is shown once per item, and not while an
                        // animation is already running on the bubble. In every other case it is
                        // hidden.
                        if (GlobalConfig.requiresLevel2(stkItem) && config.getBoolean("Custom", false)) {
                            if (!stkItem.delayShown && holder.delayBubble.getAnimation() == null) {
                                BlinkUtil.showDelayText(stkItem, holder.delayBubble,
                                        textProperties.getProperty("DELAY_TEXT", "延遲15分"), 3000);
                            }
                        } else {
                            holder.delayBubble.setVisibility(View.GONE);
                        }
                    }
                }
            } catch (Exception e) {
                // Any failure while casting the message, looking up the item or updating views is
                // printed and swallowed, so the adapter below is still notified.
                e.printStackTrace();
            }
            // Runs for every message, even when the row is off screen, so a row that scrolls in
            // later redraws from the updated itemBundle.
            adapter.notifyDataSetChanged();
            return true;
        }
    });
    private ExpandableListView.OnGroupClickListener groupClickListener = new ExpandableListView.OnGroupClickListener() {
        @Override
        public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
            // Consumes every group click, so tapping a group header never expands or collapses it.
            return true;
        }
    };
    private ExpandableListView.OnChildClickListener childClickListener = new ExpandableListView.OnChildClickListener() {
        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
            // Picking a group from the popup turns off custom selection. The chosen id is saved
            // under a key built from the account and the server, so each pair remembers its own
            // last group.
            customSelected = false;
            groupId = groupIds[childPosition];
            PreferenceStore.putString(activity,
                    "GID_" + GlobalConfig.account + "_" + GlobalConfig.serverAddress, groupId);
            ((TextView) headerView.findViewById(IdRes.text)).setText(groupNameBundle.getString(groupId));
            itemCodes = GroupUtil.getGroupBundle(activity).getStringArray(groupId);
            // The item codes are replaced before loading, pull-down is turned off, and the popup
            // is dismissed. sortByColumn(null) then runs after the new data request.
            cachedItemCodes = itemCodes;
            pullDownEnable = false;
            groupList.setPullDownEnable(pullDownEnable);
            loadGroupItems();
            loadStockData(true);
            if (popup.isShowing()) {
                popup.dismiss();
            }
            sortByColumn(null);
            return true;
        }
    };
    // 101: stock added to a custom group, 102: custom group edited
    private Handler groupEditHandler = new Handler() {
        // Runs only under the Custom config. It clears the flag column and sends message 15 to
        // uiHandler. If the shown group is the custom group, it rewrites that group's title as
        // name(count/max); for example, name A with 12 stocks and a max of 30 reads A(12/30).
        private void refreshCustomGroupTitle() {
            if (config.getBoolean("Custom", false)) {
                if (flagData != null) {
                    for (int i = 0; i < flagData.length; i++) {
                        flagData[i][2] = "NO";
                    }
                }
                uiHandler.sendEmptyMessage(15);
                if (config.getBoolean("Custom", false) && groupId.equals(groupIds[customGroupIndex])) {
                    int maxCount = CustomListDb.getMaxCount(groupId);
                    ArrayList list = CustomListDb.getGroupIds(activity, EnumSet.CustomListType.ALL);
                    ((TextView) rootView.findViewWithTag("Custom" + customGroupIndex))
                            .setText(groupNameBundle.getString(groupIds[customGroupIndex]) + "("
                                    + String.valueOf(GroupUtil.getStockCount((String) list.get(customGroupIndex)))
                                    + "/" + maxCount + ")");
                }
            }
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // data[0] fills the first placeholder of the completion toast. data[1] is saved for
            // the group named by the GSN extra. data[2] is the group number.
            String[] data = (String[]) msg.obj;
            int what = msg.what;
            // Only 101 and 102 do any work; every other code is ignored after the base handler
            // runs.
            if (what != 101) {
                if (what == 102) {
                    // An edit saves and updates the group's stocks, clears and refreshes the name
                    // cache if enabled, syncs the cloud, and then refreshes the custom title.
                    GroupUtil.saveGroupStocks(activity, msg.getData().getString("GSN"), data[1], null);
                    FunctionUtil.updateGroupStocks(activity, msg.getData().getString("GSN"), data[1]);
                    if (GlobalConfig.clearStockNameCache) {
                        PreferenceStore.remove(activity,
                                "LIST_STK_NAME_" + GlobalConfig.account + "_" + GlobalConfig.serverAddress);
                        CustomListDb.refreshStockNames(activity, groupId);
                    }
                    if (activity instanceof TradeActivity) {
                        ((TradeActivity) activity).syncCloud(groupId, ICloudSyncListener.ActionType.Edit,
                                new ICloudSyncListener() {});
                    }
                    refreshCustomGroupTitle();
                }
            } else {
                GroupUtil.saveGroupStocks(activity, msg.getData().getString("GSN"), data[1], null);
                // Adding a stock saves the group stocks, then adds and commits the stock in
                // CustomListDb before counts are read, so the counts shown include the new stock.
                CustomListDb.addStock(activity, GlobalConfig.account, GlobalConfig.serverAddress, data[1], data[2]);
                CustomListDb.commit(activity);
                // data[2] is a 1-based group number used to index groupCountViews, which has 5
                // slots, so it must be 1 to 5. Any other value throws here. A slot with no
                // count view is passed over, so the toast and the cloud sync still run.
                if (groupCountViews[Integer.valueOf(data[2]).intValue() - 1] != null) {
                    groupCountViews[Integer.valueOf(data[2]).intValue() - 1]
                            .setText(String.valueOf(GroupUtil.getStockCount(data[2])));
                }
                Toast.makeText(activity,
                        String.format(textProperties.getProperty("ADD_PRODUCT_TO_GROUP_COMPLETE"), data[0],
                                CustomListDb.getGroupName(activity, data[2])), Toast.LENGTH_SHORT).show();
                // When the group reaches exactly 30 stocks, the background of the count view's
                // parent is changed; that parent is cast to FrameLayout. For example, adding the
                // 30th stock triggers it, while the 29th and 31st do not.
                if (GroupUtil.getStockCount(data[2]) == 30 && groupCountViews[Integer.valueOf(data[2]).intValue() - 1] != null) {
                    ((FrameLayout) groupCountViews[Integer.valueOf(data[2]).intValue() - 1].getParent())
                            .setBackgroundResource(DrawableRes.phone_alarm_d);
                }
                // The cached stock names for this account and server are dropped, then rebuilt for
                // the currently shown group.
                if (GlobalConfig.clearStockNameCache) {
                    PreferenceStore.remove(activity,
                            "LIST_STK_NAME_" + GlobalConfig.account + "_" + GlobalConfig.serverAddress);
                    CustomListDb.refreshStockNames(activity, groupId);
                }
                // The sync is for the currently shown groupId, with an empty listener, and only
                // when the host activity is a TradeActivity.
                if (activity instanceof TradeActivity) {
                    ((TradeActivity) activity).syncCloud(groupId, ICloudSyncListener.ActionType.Edit,
                            new ICloudSyncListener() {});
                }
            }
        }
    };
    // Restores the saved horizontal scroll position of the columns
    private ViewTreeObserver.OnGlobalLayoutListener scrollRestoreListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // The saved scroll offset is reloaded from storage on every layout pass. It defaults
            // to 0 when nothing is saved, and the vertical scroll stays at 0.
            SqlitePreference preference = new SqlitePreference(activity);
            preference.load();
            scrollView.scrollTo(preference.getInt(SettingKeys.LIST_SCROLL_X, 0), 0);
        }
    };

    /**
     * Returns TRUE only if a drawer was open; because the reference is cleared, a second call
     * returns FALSE. Touch unlocking on the list is turned off as well.
     */
    private Boolean closeDrawer() {
        MultipleOrientationSlidingDrawer drawer = mSlidingDrawer;
        if (drawer != null) {
            drawer.close();
            mSlidingDrawer = null;
            groupList.setUnlockTouch(false);
            return Boolean.TRUE;
        }
        return Boolean.FALSE;
    }

    private int compareDouble(String a, String b, boolean ascending) {
        // Compares without any scaling, which is scale mode 0.
        return compareDouble(a, b, ascending, 0);
    }

    // scaleMode 1 divides the first value by 1000, 2 the second, 3 both
    private int compareDouble(String a, String b, boolean ascending, int scaleMode) {
        // A value that cannot be parsed, or is null, counts as 0.0. For example, a = "1500", b =
        // "2" with scale mode 1 compares 1.5 with 2.0 and returns -1 when ascending, or 1 when
        // descending.
        Double f1;
        try {
            f1 = Double.parseDouble(a);
        } catch (Exception e) {
            f1 = 0.0;
        }
        try {
            Double f2;
            try {
                f2 = Double.parseDouble(b);
            } catch (Exception e) {
                f2 = 0.0;
            }
            if (scaleMode == 1) {
                f1 = f1 / 1000.0;
            }
            if (scaleMode == 2) {
                f2 = f2 / 1000.0;
            }
            if (scaleMode == 3) {
                f1 = f1 / 1000.0;
                f2 = f2 / 1000.0;
            }
            // Descending order is made by swapping the operands, not by negating the result.
            if (ascending) {
                return f1.compareTo(f2);
            }
            return f2.compareTo(f1);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Sizes the fixed product title and code headers to columnWidth and the description header to
     * twice that width, scaling the two arrow icons to 12 by 18. It then adds one clickable header
     * per columnKeys entry to ll. A long click on any header or on the code title opens the title
     * menu.
     */
    private void setupTitleColumns() {
        RelativeLayout.LayoutParams titleParams = (RelativeLayout.LayoutParams) leftTitle.getLayoutParams();
        titleParams.width = columnWidth;
        leftTitle.setLayoutParams(titleParams);
        Resources resources = getResources();
        ViewUtil.fitTextWithColor(leftTitle, textProperties.getProperty("STKITEM_PRODUCT", "商品"), columnWidth,
                ViewUtil.scaleSize(activity, resources.getInteger(IntegerRes.list_font_size)), textColor);
        ((LinearLayout.LayoutParams) rootView.findViewById(IdRes.title_column_description_layout).getLayoutParams()).width = columnWidth
                * 2;
        ((TextView) rootView.findViewById(IdRes.title_column_description))
                .setText(textProperties.getProperty("DESCRIPTION", "說明"));
        ((TextView) rootView.findViewById(IdRes.title_column_description)).setTextSize(TypedValue.COMPLEX_UNIT_PX,
                ViewUtil.scaleSize(activity, getResources().getInteger(IntegerRes.list_font_size)));
        ((TextView) rootView.findViewById(IdRes.title_column_description)).setPadding(5, 0, 0, 0);
        RelativeLayout.LayoutParams descriptionArrowParams = (RelativeLayout.LayoutParams) rootView
                .findViewById(IdRes.title_column_description_arrow).getLayoutParams();
        rootView.findViewById(IdRes.title_column_description_arrow).setBackgroundResource(DrawableRes.btn_more_left);
        descriptionArrowParams.leftMargin = 15;
        descriptionArrowParams.height = (int) ViewUtil.scaleSize(activity, 18);
        descriptionArrowParams.width = (int) ViewUtil.scaleSize(activity, 12);
        RelativeLayout.LayoutParams nameArrowParams = (RelativeLayout.LayoutParams) rootView
                .findViewById(IdRes.title_column_name_arrow).getLayoutParams();
        rootView.findViewById(IdRes.title_column_name_arrow).setBackgroundResource(DrawableRes.btn_more_right);
        nameArrowParams.leftMargin = 15;
        nameArrowParams.height = (int) ViewUtil.scaleSize(activity, 18);
        nameArrowParams.width = (int) ViewUtil.scaleSize(activity, 12);
        ((LinearLayout.LayoutParams) rootView.findViewById(IdRes.title_column_code).getLayoutParams()).width = columnWidth;
        ((TextView) rootView.findViewById(IdRes.title_column_code)).setText(textProperties.getProperty("STKITEM_CODE", ""));
        ((TextView) rootView.findViewById(IdRes.title_column_code)).setTextSize(TypedValue.COMPLEX_UNIT_PX,
                ViewUtil.scaleSize(activity, getResources().getInteger(IntegerRes.list_font_size)));
        rootView.findViewById(IdRes.title_column_code).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showTitleMenu();
                return true;
            }
        });
        new RelativeLayout.LayoutParams(columnWidth, (int) ViewUtil.scaleSize(activity, 18))
                .addRule(RelativeLayout.CENTER_VERTICAL);
        for (int i = 0; i < columnKeys.length; i++) {
            TextView column = new TextView(activity);
            column.setTextColor(textColor);
            column.setGravity(Gravity.CENTER);
            ViewUtil.fitText(column, textProperties.getProperty(columnKeys[i], ""), columnWidth,
                    ViewUtil.scaleSize(activity, getResources().getInteger(IntegerRes.list_font_size)));
            column.setTag(columnKeys[i]);
            column.setLayoutParams(new LinearLayout.LayoutParams(columnWidth, LinearLayout.LayoutParams.MATCH_PARENT));
            column.setTag(columnKeys[i]);
            column.setCompoundDrawables(null, null, null, null);
            column.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Any open row drawer is closed before the click is handled, even when the
                    // click is then ignored because data is not ready.
                    closeDrawer();
                    if (!dataReady) {
                        return;
                    }
                    if (config.getBoolean("Custom", false)) {
                        // Under the Custom config, pushes are stopped and the push listener is
                        // removed before re-sorting. The data is then reloaded and needsPublish is
                        // re-armed, so the next stop request is sent again.
                        publishPendingTelegram();
                        PushManager.getInstance().removeListener(pushCallback);
                    }
                    // cycles through the three sort states
                    sortMode++;
                    // Wraps after 2, so a click at 2 goes to 3 and then to 0.
                    if (sortMode > 2) {
                        sortMode = 0;
                    }
                    sortByColumn(v.getTag().toString());
                    updateSortArrows();
                    if (!config.getBoolean("Custom", false)) {
                        uiHandler.sendEmptyMessage(3);
                    } else {
                        loadStockData(true);
                        needsPublish = true;
                    }
                }
            });
            column.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showTitleMenu();
                    return true;
                }
            });
            ll.addView(column);
        }
    }

    /**
     * Sends the stop-push request at most once until needsPublish is set true again. Custom
     * selection is cleared on every call.
     */
    private void publishPendingTelegram() {
        customSelected = false;
        if (needsPublish) {
            needsPublish = false;
            PublishTelegram.getInstance().publishTelegram(RequestBuilder.getInstance().buildStopPush(), null);
        }
    }

    /**
     * Joins the codes with commas and no trailing comma. For example, A, B and C become "A,B,C",
     * and an empty array gives an empty string.
     */
    private String joinItemCodes() {
        String code = "";
        for (int i = 0; i < itemCodes.length; i++) {
            code += itemCodes[i];
            if (i != itemCodes.length - 1) {
                code += ",";
            }
        }
        return code;
    }

    private void goBack() {
        // A "Menu" event with Back=false is sent only when getFragmentManager().getBackStackEntryCount() returns 0.
        if (W0().e0() == 0) {
            Bundle b = new Bundle();
            b.putBoolean("Back", false);
            sendEvent("Menu", b);
        } else {
            W0().H0();
        }
    }

    /**
     * Finds the zoom button in the header by its tag, so the header must contain a view with that
     * tag.
     */
    private void hideRightZoom() {
        headerView.findViewWithTag("ZoomBtnRight").setVisibility(View.GONE);
    }

    private void setupLeftButton() {
        Button left = (Button) headerView.findViewById(IdRes.left);
        // Without the Custom or Internation flag, the button acts as Back. Otherwise it becomes a
        // 30 by 30 menu button, scaled, with a 5 margin, that toggles the host menu.
        if (!config.getBoolean("Custom", false) && !config.getBoolean("Internation", false)) {
            left.setBackgroundResource(DrawableRes.btn_back_2);
            left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // On the test server the tracker is stopped and cleared. The pending stop-push
                    // is then sent before goBack and the activity's own back handling run.
                    if (GlobalConfig.isTestServer) {
                        AnalyticsTracker.getInstance().stop();
                        AnalyticsTracker.getInstance().clear();
                    }
                    publishPendingTelegram();
                    goBack();
                    activity.onBackPressed();
                }
            });
        } else {
            left.setBackgroundResource(DrawableRes.btn_menu);
            ((ViewGroup.MarginLayoutParams) left.getLayoutParams()).leftMargin = (int) ViewUtil.scaleSize(activity, 5);
            ((ViewGroup.MarginLayoutParams) left.getLayoutParams()).width = (int) ViewUtil.scaleSize(activity, 30);
            ((ViewGroup.MarginLayoutParams) left.getLayoutParams()).height = (int) ViewUtil.scaleSize(activity, 30);
            left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    host.toggleMenu();
                }
            });
        }
    }
}
