/*
 * Builds and runs a stock quote list: the title row with its horizontally scrolling columns, an
 * expandable list with pull-to-refresh and per-row drawers, and the network query that fills the
 * rows. initListView wires the title cells, one ScrollerCompat and the list callbacks; these
 * switch between the name column and the data columns by scrolling three quarters of the screen
 * width, and they post numbered messages to uiHandler. sendQuery splits itemKeys into per-server
 * groups and sends one query for each group that has codes. For each successful, non-empty reply
 * it posts every item to quoteHandler at the row index taken from positionBundle, saves the items,
 * registers the push listener and subscribes that group's codes. Flags such as isEditMode,
 * isRefreshing, pendingDrawerOpen and the queryGroups table are shared between these callbacks.
 */
package com.drateto.function;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.ScrollerCompat;

import com.drateto.function.custom.CustomItemStore;
import com.drateto.function.util.CustomListDb;
import com.drateto.telegram.parser.ParseResult;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.DeviceInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.EncodingUtil;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.FinanceDataLayout;
import com.drateto.widget.FinanceListExpanableListView;
import com.drateto.widget.FinanceRowLayout;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.MultipleOrientationSlidingDrawer;
import com.drateto.variable.object.PushManager;
import com.drateto.network.TelegramCallback;
import com.drateto.network.TelegramResponse;
import com.drateto.telegram.request.RequestBuilder;

import java.util.ArrayList;

/**
 * State lives in fields because the title clicks, list callbacks, scroll listener and query
 * callbacks run at different times and read and write the same flags.
 */
public class FinanceListFragment extends BaseFragment {

    private ArrayList<STKItem> customItemList;
    private View rootView;
    /**
     * Width in pixels of the name column; the title data area and the horizontal scroll threshold
     * are both three times this value.
     */
    private int columnWidth;
    private String groupId;
    private ParseResult groupData;
    private CustomItemStore customItemStore;
    private FinanceListExpanableListView listView;
    private StockListAdapter adapter;
    private TextView productTitleView; // 商品欄
    private TextView subtitleView;
    private FinanceDataLayout dataLayout;
    private MultipleOrientationSlidingDrawer bottomDrawer;
    private LinearLayout headerLayout;
    /**
     * Set when a pull is released; while it is true, onPullDown ignores further drags, and a
     * horizontal scroll clears it.
     */
    private boolean isRefreshing;
    private ImageView expandIcon;
    private ImageView iconView;
    private int arrowSize;
    private ScrollerCompat scrollHelper;
    /**
     * Maps each item code to its list row index, which sendQuery uses as the quoteHandler message
     * what; a code missing from it yields 0, because Bundle.getInt defaults to 0.
     */
    private Bundle positionBundle;
    /**
     * Built by groupByServer in sendQuery; each row holds a server key at 0, that server's codes
     * at 1, and at 2 a flag that is "NO" until the group's first successful reply is handled and
     * is then set to "YES".
     */
    private String[][] queryGroups;
    /**
     * Input to sendQuery; when it is null, no query is sent and the progress indicator is just
     * dismissed.
     */
    private String[] itemKeys;
    private LinearLayout container;
    private boolean customSelectFlag = false;
    /**
     * Flipped by title taps and onToggleColumns; true scrolls the rows back to x 0 and shows the
     * expand icon, false scrolls them to three quarters of the screen width and shows the name
     * arrow.
     */
    private boolean isEditMode = false;
    private boolean pullDownEnabled = false;
    /**
     * Upper bound for the header's height and bottom margin while pulling; it is also handed to
     * the list through setMaxPullDownDistance.
     */
    private int maxPullDistance = 0;
    private int headerHeight = 0;
    /**
     * Saved by the scroll listener: the first visible position when scrolling stops, and the top
     * pixel offset of the first child.
     */
    private int firstVisibleIndex = 0;
    private int firstVisibleOffset = 0;
    private boolean dataReady = false;
    private boolean dataUpdated = false;
    /**
     * Set by a negative vertical scroll distance and read by onTouchUp, which then opens the
     * drawer of the row under the release.
     */
    private boolean pendingDrawerOpen = false;
    private int selectedIndex = -1;
    /**
     * Group whose drawer onTouchUp last opened.
     */
    private int expandedGroup = -1;
    /**
     * True while the last horizontal scroll x was below the width of three columns.
     */
    private boolean autoRefresh = true;
    private boolean isHeaderShown = false;
    private int pageCount = 0;
    private boolean crossExchangeSwitch = false;
    /**
     * Comma-separated server keys already subscribed; after groups A and B it reads "A,B,", and a
     * later reply for A appends nothing because indexOf finds it.
     */
    private String subscribedServers = "";

    private class AlertViewHolder {
        DratetoTextView firstView;
        DratetoTextView centerView;
        DratetoTextView changeView;
    }

    /**
     * Reads rootView, headerLayout, columnWidth, maxPullDistance and pullDownEnabled once, so all
     * of them must be set before this runs.
     */
    private void initListView() {
        // The scroller is created only once, so repeat calls keep the title row on the same
        // scroller instance.
        if (scrollHelper == null) {
            scrollHelper = ScrollerCompat.create(this.activity);
        }
        FinanceRowLayout layout = (FinanceRowLayout) rootView.findViewById(IdRes.finance_list_manager_main_title);
        layout.setScroller(scrollHelper);
        layout.setIsV3Version(true);
        layout.setIsTitle(true);
        layout.build();
        // The title name cell is columnWidth wide and as tall as the title_height integer
        // converted to pixels.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) rootView.findViewById(IdRes.title_column_name_layout)
                .getLayoutParams();
        layoutParams.width = columnWidth;
        layoutParams.height = (int) ViewUtil.toPixel(this.activity, getResources().getInteger(IntegerRes.title_height));
        (expandIcon = (ImageView) rootView.findViewById(IdRes.title_column_description_arrow)).setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams expandIconParams = (RelativeLayout.LayoutParams) expandIcon.getLayoutParams();
        Activity activity = this.activity;
        Resources resources = getResources();
        int listTitleHeight = IntegerRes.list_title_height;
        // Both arrow icons are a third of the list title height in pixels, so a 120 px height
        // gives 40 by 40 px icons.
        expandIconParams.height = (int) ViewUtil.toPixel(activity, resources.getInteger(listTitleHeight)) / 3;
        expandIconParams.width = (int) ViewUtil.toPixel(this.activity, getResources().getInteger(listTitleHeight)) / 3;
        (subtitleView = (TextView) rootView.findViewById(IdRes.title_column_description))
                .setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                showTitleMenu();
                return true;
            }
        });
        // Switches the visible columns between the name column and the data columns
        subtitleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With a 1080 px screen the distance is 810: in edit mode the scroll starts at 810
                // and moves by -810 to 0 over 1500 ms; otherwise it moves from 0 to 810.
                isEditMode = !isEditMode;
                if (isEditMode) {
                    expandIcon.setVisibility(View.VISIBLE);
                    iconView.setVisibility(View.GONE);
                    scrollHelper.startScroll((int) (ViewUtil.getScreenWidth(activity) * 3f / 4f), 0, -(int) (ViewUtil.getScreenWidth(activity) * 3f / 4f), 0, 1500);
                } else {
                    expandIcon.setVisibility(View.GONE);
                    iconView.setVisibility(View.VISIBLE);
                    scrollHelper.startScroll(0, 0, (int) (ViewUtil.getScreenWidth(activity) * 3f / 4f), 0, 1500);
                }
                // On API 17 and above the whole list is redrawn with invalidateViews; below that,
                // only the row layout inside each visible child is invalidated, which casts every
                // child to RelativeLayout.
                if (DeviceInfo.sdkVersion >= 17) {
                    listView.invalidateViews();
                } else {
                    for (int i = 0; i < listView.getChildCount(); ++i) {
                        ((RelativeLayout) listView.getChildAt(i)).findViewById(IdRes
                                .finance_list_item_row_layout).invalidate();
                    }
                }
            }
        });
        iconView = (ImageView) rootView.findViewById(IdRes.title_column_name_arrow);
        productTitleView = (TextView) rootView.findViewById(IdRes.title_column_name);
        iconView.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams iconParams = (RelativeLayout.LayoutParams) iconView.getLayoutParams();
        iconParams.width = (int) ViewUtil.toPixel(this.activity, getResources().getInteger(listTitleHeight)) / 3;
        iconParams.height = (int) ViewUtil.toPixel(this.activity, getResources().getInteger(listTitleHeight)) / 3;
        productTitleView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                showTitleMenu();
                return true;
            }
        });
        // Same toggle as on the description cell, so tapping either title cell flips the columns.
        productTitleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isEditMode = !isEditMode;
                if (isEditMode) {
                    expandIcon.setVisibility(View.VISIBLE);
                    iconView.setVisibility(View.GONE);
                    scrollHelper.startScroll((int) (ViewUtil.getScreenWidth(activity) * 3f / 4f), 0, -(int) (ViewUtil.getScreenWidth(activity) * 3f / 4f), 0, 1500);
                } else {
                    expandIcon.setVisibility(View.GONE);
                    iconView.setVisibility(View.VISIBLE);
                    scrollHelper.startScroll(0, 0, (int) (ViewUtil.getScreenWidth(activity) * 3f / 4f), 0, 1500);
                }
                if (DeviceInfo.sdkVersion >= 17) {
                    listView.invalidateViews();
                } else {
                    for (int i = 0; i < listView.getChildCount(); ++i) {
                        ((RelativeLayout) listView.getChildAt(i)).findViewById(IdRes
                                .finance_list_item_row_layout).invalidate();
                    }
                }
            }
        });
        // The icons follow the current isEditMode, so a rebuilt title row matches the state kept
        // in the field.
        if (isEditMode) {
            expandIcon.setVisibility(View.VISIBLE);
            iconView.setVisibility(View.GONE);
        } else {
            expandIcon.setVisibility(View.GONE);
            iconView.setVisibility(View.VISIBLE);
        }
        (dataLayout = (FinanceDataLayout) rootView.findViewById(IdRes.title_column_data)).getLayoutParams().width = columnWidth * 3;
        dataLayout.setIsTitle(true);
        dataLayout.build();
        (listView = (FinanceListExpanableListView) rootView.findViewById(IdRes.expanablelistview))
                .setPullDownHeaderLayoutParams((RelativeLayout.LayoutParams) headerLayout.getLayoutParams());
        listView.setColumnNameWidth(columnWidth);
        listView.init(this.activity, new FinanceListExpanableListView.Listener() {
            // Shows or hides the pull-down header depending on how far it has been pulled
            private void updatePullHeader(String hint) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) headerLayout.getLayoutParams();
                // Above headerHeight and between zero and headerHeight, the header shows the hint
                // with the progress bar hidden; only a margin of zero or less hides it and clears
                // the text.
                if (layoutParams.bottomMargin > headerHeight) {
                    headerLayout.setVisibility(View.VISIBLE);
                    ((ProgressBar) headerLayout.findViewById(IdRes.finance_list_maamger_header_progressbar)).setVisibility(View.GONE);
                    ((TextView) headerLayout.findViewById(IdRes.finance_list_maamger_header_text)).setText(hint);
                } else if (layoutParams.bottomMargin <= 0) {
                    headerLayout.setVisibility(View.GONE);
                    ((ProgressBar) headerLayout.findViewById(IdRes.finance_list_maamger_header_progressbar)).setVisibility(View.GONE);
                    ((TextView) headerLayout.findViewById(IdRes.finance_list_maamger_header_text)).setText("");
                } else {
                    headerLayout.setVisibility(View.VISIBLE);
                    ((ProgressBar) headerLayout.findViewById(IdRes.finance_list_maamger_header_progressbar)).setVisibility(View.GONE);
                    ((TextView) headerLayout.findViewById(IdRes.finance_list_maamger_header_text)).setText(hint);
                }
            }

            @Override
            public void onHorizontalScroll(float x, float y) {
                // With columnWidth 200 the threshold is 600, so x 450 sets autoRefresh to true and
                // x 700 sets it to false.
                float dataWidth = columnWidth * 3;
                int i = 0;
                if (x < dataWidth) {
                    autoRefresh = true;
                } else {
                    autoRefresh = false;
                }
                // Clears isRefreshing, then redraws the title data area and the right_data2 view
                // of each visible row, skipping rows that have none.
                isRefreshing = false;
                dataLayout.invalidate();
                for (; i < listView.getChildCount(); i++) {
                    RelativeLayout childAt = (RelativeLayout) listView.getChildAt(i);
                    int rightData2 = IdRes.right_data2;
                    if (childAt.findViewById(rightData2) != null) {
                        ((RelativeLayout) listView.getChildAt(i)).findViewById(rightData2).invalidate();
                    }
                }
                listView.setIsTouchName(isEditMode);
            }

            @Override
            public void onVerticalScroll(int distance) {
                // Only a negative distance arms the drawer; a positive one leaves the flag as it
                // was.
                if (distance < 0) {
                    pendingDrawerOpen = true;
                }
            }

            @Override
            public void onToggleColumns() {
                isEditMode = !isEditMode;
                if (isEditMode) {
                    expandIcon.setVisibility(View.VISIBLE);
                    iconView.setVisibility(View.GONE);
                    scrollHelper.startScroll((int) (ViewUtil.getScreenWidth(activity) * 3f / 4f), 0, -(int) (ViewUtil.getScreenWidth(activity) * 3f / 4f), 0, 1500);
                } else {
                    expandIcon.setVisibility(View.GONE);
                    iconView.setVisibility(View.VISIBLE);
                    scrollHelper.startScroll(0, 0, (int) (ViewUtil.getScreenWidth(activity) * 3f / 4f), 0, 1500);
                }
                if (DeviceInfo.sdkVersion >= 17) {
                    listView.invalidateViews();
                } else {
                    for (int i = 0; i < listView.getChildCount(); ++i) {
                        ((RelativeLayout) listView.getChildAt(i)).findViewById(IdRes
                                .finance_list_item_row_layout).invalidate();
                    }
                }
            }

            @Override
            public void onTouchUp(float x, float y) {
                // The selected row is the group under the released touch, -1 when no row is there.
                selectedIndex = FinanceListExpanableListView.getPackedPositionGroup(
                        listView.getExpandableListPosition(listView.pointToPosition((int) x, (int) y)));
                // When the release is over no row, the method returns early and pendingDrawerOpen
                // stays set for the next release.
                if (selectedIndex < 0) {
                    return;
                }
                if (pendingDrawerOpen) {
                    MultipleOrientationSlidingDrawer drawer = null;
                    if (listView != null) {
                        View view = listView.findViewById(selectedIndex);
                        if (view != null) {
                            View drawerView = ((RelativeLayout) view).findViewById(IdRes.finance_drawer);
                            if (drawerView != null) {
                                drawer = (MultipleOrientationSlidingDrawer) drawerView;
                            }
                        }
                    }
                    // The drawer opens only when a drawer view is found and the group's item has
                    // no extra; the group is then stored in expandedGroup and touch on the list is
                    // unlocked.
                    if (drawer != null && ((STKItem) adapter.getGroup(selectedIndex)).extra == null) {
                        bottomDrawer = drawer;
                        expandedGroup = selectedIndex;
                        if (!bottomDrawer.isOpened()) {
                            bottomDrawer.open();
                        }
                        listView.setUnlockTouch(true);
                    }
                    // Cleared whether or not a drawer opened, so each negative scroll arms at most
                    // one release.
                    pendingDrawerOpen = false;
                }
            }

            @Override
            public void onResetColumns() {
                // Flips isEditMode, but always shows the name arrow and scrolls from 0 to three
                // quarters of the screen width, whatever the new value.
                isEditMode = !isEditMode;
                expandIcon.setVisibility(View.GONE);
                iconView.setVisibility(View.VISIBLE);
                scrollHelper.startScroll(0, 0, (int) (ViewUtil.getScreenWidth(activity) * 3f / 4f), 0, 1500);
                if (DeviceInfo.sdkVersion >= 17) {
                    listView.invalidateViews();
                }
            }

            @Override
            public void onPullDown(int distance, String hint) {
                // Drags are ignored while a released pull is still refreshing.
                if (isRefreshing) {
                    return;
                }
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) headerLayout.getLayoutParams();
                int bottomMargin = layoutParams.bottomMargin;
                // A negative distance grows the header: a margin of 20 with distance -15 becomes
                // 35. The header is updated from that value first and clamped after, so with
                // maxPullDistance 100 a result of 130 becomes 100 and -5 becomes 0.
                int offset = -distance;
                layoutParams.height = bottomMargin + offset;
                layoutParams.bottomMargin = bottomMargin + offset;
                updatePullHeader(hint);
                if (layoutParams.bottomMargin > maxPullDistance) {
                    layoutParams.height = maxPullDistance;
                    layoutParams.bottomMargin = maxPullDistance;
                } else if (layoutParams.bottomMargin <= 0) {
                    layoutParams.height = 0;
                    layoutParams.bottomMargin = 0;
                }
            }

            @Override
            public void onPullRelease(int height, String hint) {
                // Pins the header at the release height with the progress bar shown, and posts
                // message 7 to uiHandler after 3000 ms.
                isRefreshing = true;
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) headerLayout.getLayoutParams();
                layoutParams.height = height;
                layoutParams.bottomMargin = height;
                ((ProgressBar) headerLayout.findViewById(IdRes.finance_list_maamger_header_progressbar)).setVisibility(View.VISIBLE);
                ((TextView) headerLayout.findViewById(IdRes.finance_list_maamger_header_text)).setText(hint);
                uiHandler.sendEmptyMessageDelayed(7, 3000L);
            }

            @Override
            public void onRequestReset() {
                uiHandler.sendEmptyMessage(8);
            }

            @Override
            public void onLayoutChange(int left, int top, int right, int bottom, int oldLeft, int oldTop,
                                       int oldRight, int oldBottom, int scrollX, int scrollY) {}
        });
        // Pull limits are applied after init, using the values the fields hold at this point.
        listView.setMaxPullDownDistance(maxPullDistance);
        listView.setPullDownEnable(pullDownEnabled);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // State 0 is SCROLL_STATE_IDLE, so the first position is saved only once scrolling
                // settles, while the top offset is saved on every state change and is 0 when there
                // is no child.
                if (scrollState == 0) {
                    firstVisibleIndex = listView.getFirstVisiblePosition();
                }
                if (listView != null) {
                    View childAt = listView.getChildAt(0);
                    firstVisibleOffset = childAt != null ? childAt.getTop() : 0;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}
        });
        // No group indicator, divider or expand listener, and a cache color hint of 0.
        listView.setGroupIndicator(null);
        listView.setCacheColorHint(0);
        listView.setOnGroupExpandListener(null);
        listView.setDivider(null);
        // Posts message 10 to uiHandler once the list is wired.
        uiHandler.sendEmptyMessage(10);
    }

    /**
     * Wraps the item under "stkItem" in a Config bundle, with FunctionType and FunctionEvent keys,
     * and hands it to host.doFunctionEvent.
     */
    private void openAlertNotification(STKItem item) {
        Bundle bundle = new Bundle();
        bundle.putString("FunctionType", "EventManager");
        bundle.putString("FunctionEvent", "AlertNotification");
        Bundle config = new Bundle();
        config.putParcelable("stkItem", item);
        bundle.putBundle("Config", config);
        host.doFunctionEvent(bundle);
    }

    /**
     * When refreshAfter is true, message 6 is posted after 500 ms, whether or not any query was
     * sent.
     */
    private void sendQuery(boolean refreshAfter) {
        if (this.itemKeys != null) {
            PublishTelegram telegram = PublishTelegram.getInstance();
            this.queryGroups = telegram.groupByServer(this.itemKeys);
            // Starts at 0, and Math.min keeps the lowest send return, so sends returning 0, -2 and
            // -1 leave -2, which is reported once after the loop.
            int result = 0;
            boolean sentAny = false;
            for (int i = 0; i < this.queryGroups.length; i++) {
                // Groups with an empty code string are skipped; if all are skipped, sentAny stays
                // false and only the progress indicator is dismissed.
                if (queryGroups[i][1].length() > 0) {
                    // The query uses the server name looked up with true, while the subscription
                    // below uses the name looked up with false.
                    String serverName = telegram.getServerName(this.queryGroups[i][0], true);
                    RequestBuilder builder = RequestBuilder.getInstance();
                    String codes = this.queryGroups[i][1];
                    // An explicit field list is sent only when crossExchangeSwitch is on;
                    // otherwise null is passed.
                    String fields = true == crossExchangeSwitch ? "012345abcdefghijklmnopqtyBCDEFGKLMWRSTUVN" : null;
                    // Copied to a final local so each callback reads its own group's row.
                    final int index = i;
                    sentAny = true;
                    result = Math.min(result, telegram.send(serverName, builder.buildQuery(codes, fields), new TelegramCallback() {
                        @Override
                        public void onResponse(TelegramResponse response) {
                            // The progress indicator is dismissed on every response, including
                            // failed ones.
                            host.dismissProgress();
                            // Only status 0 with error code 0 is parsed, and a reply with zero
                            // items changes nothing.
                            if (response.status == 0 && response.errorCode == 0) {
                                groupData = ParserTelegram.parse(ParserTelegram.ParserType.QUERY,
                                        EncodingUtil.decode(response.data));
                                if (groupData.count > 0) {
                                    for (STKItem item : groupData.items) {
                                        Message message = new Message();
                                        message.what = positionBundle.getInt(item.code);
                                        message.obj = item;
                                        quoteHandler.sendMessage(message);
                                        // On a group's first successful reply, with the Custom
                                        // config flag set, each item is also added to
                                        // customItemList.
                                        if (true == queryGroups[index][2].equalsIgnoreCase("NO")
                                                && config.getBoolean("Custom", false)) {
                                            customItemList.add(item);
                                        }
                                    }
                                    // Items are saved under groupId on every successful reply.
                                    CustomListDb.save(activity, groupId, groupData.items);
                                    // Setting the flag to "YES" means customItemList grows, and
                                    // customItemStore is updated, only once per group.
                                    if (true == queryGroups[index][2].equalsIgnoreCase("NO")) {
                                        queryGroups[index][2] = "YES";
                                        customItemStore.update(customItemList);
                                    }
                                    dataReady = true;
                                    // The push listener is registered only if it is not registered
                                    // already.
                                    if (!PushManager.getInstance().isRegistered(pushListener)) {
                                        PushManager.getInstance().register(pushListener);
                                    }
                                    PublishTelegram publish = PublishTelegram.getInstance();
                                    // Subscribes this group's codes so later updates arrive by
                                    // push.
                                    publish.subscribe(publish.getServerName(queryGroups[index][0], false), queryGroups[index][1]);
                                    if (subscribedServers.indexOf(queryGroups[index][0]) == -1) {
                                        subscribedServers += queryGroups[index][0] + ",";
                                    }
                                    // Marks the data as updated and posts message 17 to uiHandler.
                                    dataUpdated = true;
                                    uiHandler.sendEmptyMessage(17);
                                }
                            }
                        }

                        @Override
                        public void onTimeout() {
                            // A timeout shows the server exchange timeout message and dismisses
                            // the progress indicator.
                            ToastUtil.show(activity, messages.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                            host.dismissProgress();
                        }
                    }));
                }
            }
            // A negative send result shows its error message; otherwise progress is left for the
            // responses to dismiss.
            if (result < 0) {
                ToastUtil.show(activity, getErrorMessage(result));
                host.dismissProgress();
            } else if (!sentAny) {
                host.dismissProgress();
            }
        } else {
            host.dismissProgress();
        }
        if (true == refreshAfter) {
            uiHandler.sendEmptyMessageDelayed(6, 500L);
        }
    }
}
