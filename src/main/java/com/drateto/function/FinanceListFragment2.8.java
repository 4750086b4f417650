/*
 * Shows stock items in an expandable list and keeps the visible rows in step with pushed quotes.
 * Rows come from itemBundle, keyed by itemCodes, when the "Custom" config flag is set, and from
 * stockItems otherwise. QuoteUpdateThread runs its own Looper with pushHandler: each message
 * carries a group index in what and a pushed STKItem in obj, and the handler animates the matching
 * visible row, merges the push into the stored item and queues redraws on uiHandler. A long press
 * on a row opens a submenu; its delete action sends a group update whose reply goes to
 * OrderCallback.
 */
package com.drateto.function;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.core.widget.ScrollerCompat;
import com.drateto.variable.object.PushManager;
import com.drateto.network.TelegramCallback;
import com.drateto.network.TelegramEvent;
import com.drateto.network.TelegramResponse;
import com.drateto.telegram.request.RequestBuilder;
import com.drateto.function.CustomGroupAdapter;
import com.drateto.function.favorite.AddCustomNotifier;
import com.drateto.function.object.AddCustomListener;
import com.drateto.function.object.AppState;
import com.drateto.function.object.MenuActionListener;
import com.drateto.function.tracker.AnalyticsTracker;
import com.drateto.function.util.ActivityNavigator;
import com.drateto.function.util.BlinkUtil;
import com.drateto.function.util.CustomListDb;
import com.drateto.function.util.FunctionUtil;
import com.drateto.function.util.GroupUtil;
import com.drateto.function.util.MaintenanceUtil;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.DeviceInfo;
import com.drateto.variable.object.GlobalConfig;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.trade.TradeCallback;
import com.drateto.variable.object.trade.extension.TradeInfoDialog;
import com.drateto.variable.object.trade.extension.TradeSession;
import com.drateto.variable.utility.StockItemUtil;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.FinanceDataLayout;
import com.drateto.widget.FinanceListExpanableListView;
import com.drateto.widget.FinanceTextView;
import com.drateto.widget.InOutBar;
import com.drateto.widget.KBar;
import com.drateto.widget.DratetoButton;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.MultipleOrientationSlidingDrawer;
import com.drateto.widget.dialog.DialogHelper;

import java.util.ArrayList;

/**
 * The push thread's callback reads and writes several of these fields: customSelected, itemBundle,
 * itemCodes, stockItems, savedBundle, hasChangedRows, lowIndex and highIndex.
 */
public class FinanceListFragment2 extends BaseFragment implements TradeCallback {
    /**
     * Message what used for the delayed uiHandler redraws that carry an ItemViewHolder in obj.
     */
    private static final int CURRENT_BOARD = 12;
    /**
     * Step between queued redraws. With MAX_DELAY 1500, the push loop queues them at 0, 250, 500,
     * 750, 1000 and 1250 ms.
     */
    private static final int DELAY_INTERVAL = 250;
    /**
     * For items whose marketType equals this value, changes in the BUY and SELL columns are not
     * highlighted.
     */
    private static final String DUMMY_CODE = "ZZ";
    /**
     * Key passed to startTips on every resume.
     */
    private static final String FUNCTION_VERSION = "FinanceListManagerV3";
    private static final int MAX_DELAY = 1500;
    /**
     * Delay of 60000 ms, one minute, for pollHandler message 0 when onResume finds none queued.
     */
    private static final int REFRESH_DELAY = 60000;
    /**
     * Config key for custom-group mode; when true, rows are read from itemBundle through itemCodes
     * instead of from stockItems.
     */
    private static final String SHOW_CUSTOM = "Custom";
    private View headerView;
    private ImageView arrowUp;
    private ImageView arrowDown;
    private int arrowSize;
    private String accountKey;
    private Bundle itemBundle;
    private Bundle groupNameBundle;
    /**
     * Maps an item code to its group index; OrderCallback uses getInt(code) as the index into
     * itemCodes. It is saved under "Position".
     */
    private Bundle fieldIdMap;
    private Bundle positionTwBundle;
    private ArrayList<STKItem> stockItems;
    private ArrayList<STKItem> customStockItems;
    /**
     * Holds true under each item code that received a push; created on first push and cleared per
     * code by a successful OrderCallback.
     */
    private Bundle savedBundle;
    /**
     * Indexed by group position; each entry is the key of that row's STKItem in itemBundle.
     */
    private String[] itemCodes;
    /**
     * Divisor for the visible column range in highlightChangedFields.
     */
    private int columnWidth;
    private String[] columnTitles;
    private String[] columnKeys;
    private String[] columnKeys2;
    private String groupId;
    private View rootView;
    private FinanceListExpanableListView financeList;
    private boolean isTouchName = false;
    private boolean pullDownEnabled = false;
    private boolean customSelected = false;
    private boolean needsRefresh = true;
    private boolean isV3Layout = true;
    private int scrollYPos = 0;
    private int scrollYTop = 0;
    /**
     * Horizontal scroll offset of the data columns, saved as "scrollXPos" and used to decide which
     * columns get highlighted.
     */
    private int scrollOffset = 0;
    private boolean isScrollTo = false;
    private FinanceDataLayout dataLayout;
    private ExpandableListView expandableList;
    private ScrollerCompat dataScroller;
    /**
     * When true, onResume first tries the "E" push server before the account's own server type.
     */
    private boolean flagA = false;
    /**
     * Assigned on QuoteUpdateThread once its Looper is prepared; null until then, and its
     * callbacks run on that thread.
     */
    private Handler pushHandler;
    private int tabIndex = 0;
    private int totalCount = 0;
    private int itemCount = 0;
    private int retryDelay = 0;
    /**
     * Set by highlightChangedFields when any column value of a pushed item differs from the stored
     * one; cleared after redraws are queued or when the visible-row update throws.
     */
    private boolean hasChangedRows = false;
    private boolean editAllowed = true;
    private int pageSize = 0;
    private int columnWidth2 = 0;
    private int totalPages = 0;
    private DratetoButton actionButton;
    private LinearLayout bottomBar;
    /**
     * Receives updateItem(index, item) when an item's maintenance status changes or an order
     * result clears it.
     */
    private CustomGroupAdapter callbackListener;
    private boolean hasChanges;
    /**
     * Rebuilt on each custom delete from the group query and the joined titles.
     */
    private String lastQuery = "";
    private boolean isUSQuote = false;
    private boolean isCNQuote = false;
    private boolean isHKQuote = false;
    /**
     * Column range [lowIndex, highIndex] that highlightChangedFields recomputes on each push; only
     * changed columns inside it are highlighted.
     */
    private double lowIndex = 0.0;
    private double highIndex = 2.0;
    /**
     * Saved as "titleTapCount".
     */
    private int pageIndex = 0;
    /**
     * Saved as "titleTag".
     */
    private String sortField;
    private String[] columnKeys3;
    private boolean animateChanges = true;

    @Override
    public void onResume() {
        super.onResume();
        //從後台回來時，檢查handler是否存在，不存在則重新啟動
        if(!pollHandler.hasMessages(0)){
            // Marks the list for a refresh, then queues the next poll one minute out.
            needsRefresh = true;
            pollHandler.sendEmptyMessageDelayed(0, REFRESH_DELAY);
        }
        AnalyticsTracker.getInstance().setActive(true);
        // In custom mode the group data is refreshed without any check; otherwise an account key
        // and a connected push server are required.
        if(config.getBoolean(SHOW_CUSTOM,false)){
            refreshGroupData();
        }else {
            if (accountKey != null) {
                // If flagA is set but "E" is not connected, the else-if still tries the account's
                // server type, so either connection can trigger the refresh.
                if(flagA && PushManager.getInstance().isConnected("E")) {
                    refreshGroupData();
                }else if (PushManager.getInstance().isConnected(PublishTelegram.getInstance().getServerType(accountKey, true))) {
                    refreshGroupData();
                }
            }
        }
        // The trade info overlay is created only in custom mode and only while TradeSession is
        // enabled.
        if (TradeSession.isEnabled() && config.getBoolean(SHOW_CUSTOM, false)) {
            createOverlay();
        }
        // Rebuilt on each resume: index 0 is the left pane and index 1 is the header group view,
        // both looked up before startTips runs.
        anchorViews = new ArrayList<>();
        anchorViews.add(0, rootView.findViewById(IdRes.left));
        anchorViews.add(1, headerView.findViewById(IdRes.finance_list_manager_header_group));
        startTips(FUNCTION_VERSION);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Several keys differ from the field names: scrollOffset goes under "scrollXPos",
        // pageIndex under "titleTapCount", sortField under "titleTag", columnWidth2 under
        // "startIndex", pageSize under "len", customStockItems under "SoundData", fieldIdMap under
        // "Position" and itemBundle under "mCustomItemData". Restore code must read these keys.
        super.onSaveInstanceState(outState);
        outState.putStringArray("ColumnName", this.columnKeys);
        outState.putBundle("PositionTW", this.positionTwBundle);
        outState.putBundle("mCustomItemData", this.itemBundle);
        outState.putBundle("Position", this.fieldIdMap);
        outState.putSerializable("SoundData", this.customStockItems);
        outState.putBoolean("isScrollTo", this.isScrollTo);
        outState.putInt("scrollYPos", this.scrollYPos);
        outState.putInt("scrollYTop", this.scrollYTop);
        outState.putInt("scrollXPos", this.scrollOffset);
        outState.putBoolean("isTouchName", this.isTouchName);
        outState.putBoolean("enablePullDown", this.pullDownEnabled);
        outState.putInt("titleTapCount", this.pageIndex);
        outState.putString("titleTag", this.sortField);
        outState.putInt("total", this.totalCount);
        outState.putInt("count", this.itemCount);
        outState.putInt("len", this.pageSize);
        outState.putInt("startIndex", this.columnWidth2);
        outState.putInt("totalPage", totalPages);
        outState.putBoolean("isUSQuote", this.isUSQuote);
        outState.putBoolean("isCNQuote", this.isCNQuote);
        outState.putBoolean("isHKQuote", this.isHKQuote);
    }

    @Override
    protected void initOverlayView() {
        overlayView.setImageResource(DrawableRes.tendy_info);
        // ImageView.setAlpha(int) takes 0 to 255, so 120 leaves the icon a little under half
        // opaque.
        overlayView.setAlpha(120);
        overlayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog receives the current column keys joined into one string.
                String fields = joinColumnKeys();
                TradeInfoDialog.show(activity, 0, fields);
            }
        });
        // Pins the overlay to the top-right corner, 960 pixels down from the top.
        this.overlayParams.gravity = Gravity.TOP | Gravity.RIGHT;
        this.overlayParams.y = 960;
    }

    @Override
    public boolean isIndexCode() {
        // String.matches needs the whole string to match, so only a single uppercase letter from A
        // to Z passes: "AB" or "a" give false, and null or empty fail before the regex runs.
        return (!TextUtils.isEmpty(groupId)) && (groupId.matches("[A-Z]"));
    }

    @Override
    public boolean onKeyDown(int i, KeyEvent keyEvent) {
        if (i != KeyEvent.KEYCODE_BACK)
            return super.onKeyDown(i, keyEvent);
        // While a name is touched, back only leaves that state: it swaps the arrows and scrolls
        // the data area by three quarters of the screen width over 1500 ms, for example 810 px on
        // a 1080 px screen. It returns true so the fragment stays.
        if (this.isTouchName) {
            this.isTouchName = (!this.isTouchName);
            this.arrowUp.setVisibility(View.GONE);
            this.arrowDown.setVisibility(View.VISIBLE);
            this.dataScroller.startScroll(0, 0, (int) (ViewUtil.getScreenWidth(activity) * 3.0F / 4.0F), 0, 1500);
            // invalidateViews runs only on API 17 and above.
            if (DeviceInfo.sdkInt >= 17)
                this.financeList.invalidateViews();
            return true;
        }
        // Before leaving, all three handler queues are cleared so that no delayed message reaches
        // the views after goBack.
        releaseResources();
        uiHandler.removeCallbacksAndMessages(null);
        pushHandler.removeCallbacksAndMessages(null);
        groupHandler.removeCallbacksAndMessages(null);
        goBack();
        return true;
    }

    @Override
    public boolean isSubmenuEnabled() {
        return CustomListDb.isEnabled(getHostContext());
    }

    @Override
    protected void onQuoteUpdate(TelegramEvent event) {
        // Code 0 reloads the group data; any other code only closes the progress dialog.
        if(event.code == 0){
            refreshGroupData();
        }else {
            host.dismissProgressDialog();
        }
    }

    @Override
    public boolean canSwipeBack() {
        return true;
    }

    /**
     * Looper.prepare must run before the Handler is built on this thread, and Looper.loop blocks
     * to dispatch messages, so every push callback runs on this thread rather than the UI thread.
     */
    private class QuoteUpdateThread extends Thread {
        @Override
        public void run() {
            Looper.prepare();
            pushHandler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    // Pushes are consumed without effect until customSelected is true.
                    if (!customSelected)
                        return true;
                    ItemViewHolder holder = null;
                    if (savedBundle == null)
                        savedBundle = new Bundle();
                    int groupIndex = msg.what;
                    STKItem tempStkItem = (STKItem) msg.obj;//push update item
                    boolean isMaintenance = false;
                    // Records that this code received a push; OrderCallback removes the mark
                    // later.
                    savedBundle.putBoolean(tempStkItem.code, true);
                    if(config.getBoolean(SHOW_CUSTOM,false)){
                        //在自選群組內且狀態有改變時，標記並通知更新
                        if (GlobalConfig.checkMaintenance
                                && MaintenanceUtil.isMaintained(activity, groupId, ((STKItem) itemBundle.getParcelable(itemCodes[groupIndex])).code)
                                && !tempStkItem.status.equals(((STKItem) itemBundle.getParcelable(itemCodes[groupIndex])).status)) {
                            ((STKItem) itemBundle.getParcelable(itemCodes[groupIndex])).statusChanged = true;
                            // The status is compared with the stored item before the merge below
                            // overwrites it, so the change is caught against the old value.
                            isMaintenance = true;
                        }
                        if(isMaintenance){
                            callbackListener.updateItem(groupIndex, ((STKItem) itemBundle.getParcelable(itemCodes[groupIndex])));
                        }
                    }
                    // Turns the group index into a flat list position, and the row is touched only
                    // when it lies on screen. With first visible 10 and 8 children, flat positions
                    // 10 to 17 qualify, and flat 14 maps to child 4.
                    int firstVisibleItemIndex = financeList.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(groupIndex));
                    try {
                        if ((firstVisibleItemIndex >= financeList.getFirstVisiblePosition())
                                && (firstVisibleItemIndex < (financeList.getFirstVisiblePosition() + financeList.getChildCount()))) {
                            int index = firstVisibleItemIndex - financeList.getFirstVisiblePosition();
                            holder = (ItemViewHolder) financeList.getChildAt(index).getTag();
                            //get old stock item data
                            STKItem oldStkItem = config.getBoolean(SHOW_CUSTOM, false) ? (STKItem)itemBundle.getParcelable(itemCodes[groupIndex]) : stockItems.get(groupIndex);
                            if (animateChanges) {
                                FunctionUtil.startAnimation(activity, holder.flashText, AnimationResources.push_fade_in_out);
                            }
                            // Row views are recycled and each sub-view's tag holds the group index
                            // it was last bound to, so a view is updated only while it still shows
                            // this group.
                            if ((int) holder.inOutBar.getTag() == groupIndex) {
                                BlinkUtil.setInOutBar(activity, holder.inOutBar, oldStkItem);
                            }
                            // With enableCrashReport on, the K bar and the price are updated
                            // together only when all tags match; otherwise the K bar and the price
                            // each check their own tags.
                            if (GlobalConfig.enableCrashReport) {
                                if (((int) holder.kBar.getTag() == groupIndex)
                                        && ((int) holder.priceText.getTag() == groupIndex)
                                        && ((int) holder.changeText.getTag() == groupIndex)
                                        && ((int) holder.changeText.getTag() == groupIndex)
                                        && ((int) holder.ditherIcon.getTag() == groupIndex)
                                        && ((int) holder.trendIcon.getTag() == groupIndex)) {
                                    BlinkUtil.setKBarAndPrice(activity, oldStkItem, holder.kBar, holder.kBarContainer, holder.priceText, holder.changeText, holder.changeText, holder.trendIcon);
                                }
                            } else {
                                if (((int) holder.kBar.getTag() == groupIndex)) {
                                    BlinkUtil.setKBar(activity, oldStkItem, holder.kBar, holder.kBarContainer);
                                }

                                if (((int) holder.priceText.getTag() == groupIndex)
                                        && ((int) holder.changeText.getTag() == groupIndex)
                                        && ((int) holder.changeText.getTag() == groupIndex)
                                        && ((int) holder.ditherIcon.getTag() == groupIndex)
                                        && ((int) holder.trendIcon.getTag() == groupIndex)) {
                                    BlinkUtil.setPrice(activity, oldStkItem, holder.priceText, holder.changeText, holder.changeText, holder.ditherIcon, holder.trendIcon, isV3Layout);
                                }
                            }
                            // The push is normalized before the comparison so that both items are
                            // compared in the same form.
                            StockItemUtil.normalize(tempStkItem);
                            highlightChangedFields(holder, tempStkItem, oldStkItem);
                        }
                    } catch (Exception ignored) {
                        // Any exception in the visible-row update drops the holder and clears
                        // hasChangedRows, so no redraw is queued, yet the merge below still runs.
                        holder = null;
                        hasChangedRows = false;
                    }
                    try {
                        // The merge happens even for rows off screen, so the next bind of that row
                        // shows the latest values.
                        if (config.getBoolean(SHOW_CUSTOM, false)) {
                            //update stock item data
                            StockItemUtil.merge((STKItem)itemBundle.getParcelable(itemCodes[groupIndex]), tempStkItem);
                        } else {//update stock item data
                            StockItemUtil.merge(stockItems.get(groupIndex), tempStkItem);
                        }
                        if (holder != null) {
                            retryDelay = 0;
                            // hasChangedRows does not change inside the loop, so once entered it
                            // runs six times: the item is set on financeText and CURRENT_BOARD
                            // messages with the same holder are queued at 0 through 1250 ms.
                            while (hasChangedRows && retryDelay < MAX_DELAY) {
                                holder.financeText.setStkItem(config.getBoolean(SHOW_CUSTOM,false) ? (STKItem)itemBundle.getParcelable(itemCodes[groupIndex]) : stockItems.get(groupIndex));
                                Message msg1 = Message.obtain();
                                msg1.what = CURRENT_BOARD;
                                msg1.obj = holder;
                                uiHandler.sendMessageDelayed(msg1, retryDelay);
                                retryDelay += DELAY_INTERVAL;
                            }
                            // Cleared so the next push starts with no pending changes.
                            hasChangedRows = false;
                        }
                    } catch (Exception ignored) {}
                    return true;
                }
            });
            Looper.loop();
        }

        private void highlightChangedFields(ItemViewHolder holder, STKItem tempStkItem, STKItem oldStkItem) {
            boolean visibleColumnsFlag = true;//顯示2欄
            // The quotient is taken as a double, so this test is true only when scrollOffset is a
            // whole multiple of columnWidth, and then highIndex is set to lowIndex + 2. For example,
            // scrollOffset 250 and columnWidth 100 give lowIndex 2 and highIndex 5, so columns 2 to 5
            // inclusive get highlighted. A columnWidth of 0 throws below, and the catch in the push
            // handler drops that highlight.
            if (((double) scrollOffset / columnWidth) == (int) (scrollOffset / columnWidth)) {//整除
                visibleColumnsFlag = false;//顯示3欄
            } else {
                // A non-whole quotient above 0 leaves the flag true, so the wider range of
                // lowIndex + 3 is used; a negative offset also keeps the default of true.
                double value = ((double) scrollOffset / columnWidth);
                if (0 < value) {
                    if (value < 1) {
                        visibleColumnsFlag = true;//顯示2欄
                    } else if (value == 1) {
                        visibleColumnsFlag = false;//顯示3欄
                    } else {
                        visibleColumnsFlag = true;//顯示2欄
                    }
                }
            }
            if (!visibleColumnsFlag) {
                // scrollOffset / columnWidth is an integer division done before widening, so 250
                // and 100 give 2.0.
                lowIndex = scrollOffset / columnWidth;//int
                highIndex = lowIndex + 2;
            } else {
                lowIndex = scrollOffset / columnWidth;//int
                highIndex = lowIndex + 3;
            }
            // Columns with a null new value are skipped. A difference in any column sets
            // hasChangedRows, but only columns inside [lowIndex, highIndex] are highlighted.
            for (int i = 0; i < columnKeys.length; i++) {
                if(StockItemUtil.getValue(tempStkItem, columnKeys[i]) == null) continue;
                if (!(StockItemUtil.getValue(tempStkItem, columnKeys[i])).equals(StockItemUtil.getValue(oldStkItem, columnKeys[i]))) {
                    hasChangedRows = true;
                    if (i >= lowIndex && i <= highIndex) {
                        // For DUMMY_CODE markets, BUY and SELL changes are skipped, while other
                        // columns in range are still highlighted.
                        if (oldStkItem.marketType != null && oldStkItem.marketType.equals(DUMMY_CODE)) {
                            if (columnKeys[i].equals("BUY") || columnKeys[i].equals("SELL"))
                                continue;
                            holder.financeText.highlight(tempStkItem.code, columnKeys[i]);
                        } else {
                            holder.financeText.highlight(tempStkItem.code, columnKeys[i]);
                        }
                    }
                }
            }
        }
    }

    /**
     * Handles the reply to a group update sent from the long-press delete, carrying the three
     * values given to the constructor into the success message.
     */
    public class OrderCallback implements TelegramCallback {

        private String accountNo;
        private String gsnValue;
        private STKItem orderItem;

        public OrderCallback(String accountNo, String gsnValue, STKItem stkItem) {
            this.accountNo = accountNo;
            this.gsnValue = gsnValue;
            this.orderItem = stkItem;
        }

        @Override
        public void onOrderResult(TelegramResponse response) {
            // Only phase 0 with code 0 counts as success. Any other response leaves the item and
            // savedBundle as they are, closes the progress dialog and shows the server's message.
            if(response.phase == 0 && response.code == 0){
                // The single-argument getBoolean is used here; in custom mode the item's
                // statusChanged flag is reset and the row is passed back to callbackListener.
                if(config.getBoolean(SHOW_CUSTOM)){
                    // fieldIdMap turns the item code into its group index, which then selects the
                    // key in itemCodes.
                    STKItem s = (STKItem)itemBundle.getParcelable(itemCodes[fieldIdMap.getInt(orderItem.code)]);
                    s.statusChanged = false;
                    if(callbackListener != null){
                        callbackListener.updateItem(fieldIdMap.getInt(orderItem.code) ,s);
                    }
                }
                // Drops the push mark for this item. The lookup goes through itemBundle even
                // outside custom mode.
                if(savedBundle != null) {
                    savedBundle.remove(((STKItem) itemBundle.getParcelable(itemCodes[fieldIdMap.getInt(orderItem.code)])).code);
                }
                // Message 102 carries refCode, accountNo and groupId in that order in obj, and
                // gsnValue under "GSN" in its data bundle.
                String[] data = new String[3];
                data[0] = orderItem.refCode;
                data[1] = accountNo;
                data[2] = groupId;
                Message message = new Message();
                message.what = 102;
                message.obj = data;
                Bundle b = new Bundle();
                b.putString("GSN", gsnValue);
                message.setData(b);
                updateHandler.sendMessage(message);
            } else {
                host.dismissProgressDialog();
                DialogHelper.createAlert(activity, response.message, null).show();
            }
        }

        @Override
        public void onTimeout() {
            // On timeout the progress dialog is closed and the server-timeout message from
            // messageProperties is shown.
            host.dismissProgressDialog();
            DialogHelper.createAlert(activity, messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"), null).show();
        }

    }

    /**
     * Long-press handler for one row; it keeps the row's item, star icon and group position for
     * the submenu actions.
     */
    class ItemLongClickListener implements View.OnLongClickListener {

        private int groupPosition;
        STKItem stkItem;
        ImageView icon;
        private String lastSyncTime = "";

        public ItemLongClickListener(STKItem s, ImageView starIcon, int groupPosition) {
            this.stkItem = s;
            this.icon = starIcon;
            this.groupPosition = groupPosition;
        }

        @Override
        public boolean onLongClick(View view) {
            // When the config value is "N", the long press is consumed without opening a menu.
            if (configProperties.getProperty("ENABLE_LONGCLICK_SUBMENU", "").equals("N")) {
                return true;
            }
            ActivityNavigator.showSubmenu(activity, stkItem, host, config);
            // The menu action listener is set again on every long press and captures this row's
            // item.
            ActivityNavigator.setOnMenuActionListener(new MenuActionListener(){
                @Override
                public void onAction(String action, int index) {
                    if(action.equals("CUSTOM_DELETE")){
                        String[] groupCodes = GroupUtil.getItemCodes(activity, groupId);
                        // Joins every code except the deleted one, each followed by a comma.
                        // Deleting B from A, B, C gives "A,C,".
                        StringBuilder newItemCodes = new StringBuilder("");
                        String selectItem = stkItem.code;
                        for (String code:groupCodes){
                            if(!code.equals(selectItem)){
                                newItemCodes.append(code);
                                newItemCodes.append(",");
                            }
                        }
                        String groupQuery = GroupUtil.buildItemQuery(activity, groupId, newItemCodes.toString());
                        host.showProgressDialog();
                        // The formatted push server time, also passed to OrderCallback as its
                        // second value.
                        lastSyncTime = FunctionUtil.formatTime(PushManager.getInstance().serverTime);
                        StringBuilder titles = new StringBuilder();
                        // Each stored group name is followed by "@"; with no names the titles
                        // string stays empty.
                        if(GroupUtil.hasGroupNames(activity)){
                            columnTitles = GroupUtil.getNameStore(activity).getNames(false).split("@");
                            for(String title : columnTitles){
                                titles.append(title);
                                titles.append("@");
                            }
                        }else{
                            titles.append("");
                        }
                        // The non-short-circuit & evaluates both sides; b is true only when the
                        // resource flag is set and GlobalConfig.isConnected is false.
                        boolean b = activity.getResources().getBoolean(ConfigResourceIds.IsOpenEditGroupName) & !(GlobalConfig.isConnected);
                        //重設lastQuery，賦予新值
                        lastQuery = FunctionUtil.buildGroupQuery(b, groupQuery, titles.toString());
                        // A non-null adjusted query replaces both lastQuery and groupQuery, so the
                        // callback gets the adjusted form.
                        String modifiedQuery = TradeInfoDialog.adjustQuery(lastQuery);
                        if (modifiedQuery != null) {
                            lastQuery = modifiedQuery;
                            groupQuery = modifiedQuery;
                        }
                        // Sent on server "S". OrderCallback receives groupQuery as its accountNo
                        // and lastSyncTime as its gsnValue.
                        PublishTelegram.getInstance().send("S", RequestBuilder.getInstance().buildGroupUpdate(activity,GlobalConfig.account, lastSyncTime, lastQuery, GroupUtil.getItemParam(activity, groupId, stkItem.code)), getOuter().new OrderCallback(groupQuery, lastSyncTime, stkItem));
                    }else{
                        // All other actions go to FunctionUtil with this row's position, item and
                        // star icon.
                        FunctionUtil.handleMenuAction(activity, groupId, action, groupPosition, config, itemCodes, itemBundle, stockItems, host, stkItem, icon);
                    }
                }
            });
            // In custom mode the bottom bar tab tagged "Custom" plus the index is relabelled as
            // the group name followed by "(x/y)", built from the two count strings.
            AddCustomNotifier.setOnAddCustomListener(new AddCustomListener() {
                @Override
                public void onAddCustom(String isSuccessful, int index, STKItem stkItem, String removeTwse, String allFull) {
                    if (config.getBoolean(SHOW_CUSTOM, false)) {
                        ((TextView) bottomBar.findViewWithTag("Custom" + index)).setText(groupNameBundle.getString(columnKeys2[index]) + "(" + removeTwse + "/" + allFull + ")");
                    }
                }
            });
            return true;
        }

        /**
         * Gives the enclosing fragment so that the qualified new can build an OrderCallback from
         * inside the anonymous listener.
         */
        final FinanceListFragment2 getOuter(){
            return FinanceListFragment2.this;
        }
    }

    private class AlertViewHolder {
        DratetoTextView alertNameView;
        DratetoTextView alertDateView;
        DratetoTextView alertStatusView;
    }

    /**
     * Stored as each row view's tag; the push handler fetches it with getTag and checks the
     * sub-views' own tags against the group index.
     */
    private class ItemViewHolder {
        TextView titleText;
        DratetoTextView nameText;
        LinearLayout kBarContainer;
        KBar kBar;
        InOutBar inOutBar;
        TextView flashText;
        DratetoTextView priceText;
        TextView changeText;
        TextView extraText;
        ImageView stateIcon;
        ImageView ditherIcon;
        ImageView trendIcon;
        FinanceTextView financeText;
        MultipleOrientationSlidingDrawer slidingDrawer;
        View drawerContent;
        ImageView firstDrawerIcon;
        ImageView secondDrawerIcon;
        ImageView thirdDrawerIcon;
        ImageView fourthDrawerIcon;
        ImageView fifthDrawerIcon;
        ImageView sixthDrawerIcon;
        ImageView seventhDrawerIcon;
        TextView firstDrawerText;
        TextView secondDrawerText;
    }

    /**
     * Menu adapter with one fixed header group and five children; each child's text is
     * groupNameBundle's string under columnKeys2 at the child position, so columnKeys2 needs at
     * least five entries.
     */
    private class GroupListAdapter extends BaseExpandableListAdapter {

        @Override
        public Object getChild(int i, int i2) {
            // Only the child position is used, since there is a single group.
            return groupNameBundle.getString(columnKeys2[i2]);
        }

        @Override
        public long getChildId(int i, int i2) {
            return 0;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            // Styling and size are applied only when a view is inflated; a recycled view keeps
            // them and gets only new text.
            if (convertView == null) {
                convertView = activity.getLayoutInflater().inflate(LayoutIds.list_finance_list_manager_group, parent, false);
                ((TextView) convertView.findViewWithTag("Text")).setTextColor(Color.BLACK);
                ((TextView) convertView.findViewWithTag("Text")).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20.0f);
                convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) ViewUtil.dpToPx(activity, 48)));
            }
            ((TextView) convertView.findViewWithTag("Text")).setText((String) getChild(groupPosition, childPosition));
            return convertView;
        }

        @Override
        public int getChildrenCount(int i) {
            return 5;
        }

        @Override
        public Object getGroup(int i) {
            return null;
        }

        @Override
        public int getGroupCount() {
            return 1;
        }

        @Override
        public long getGroupId(int i) {
            return 0;
        }

        @Override
        public View getGroupView(int i, boolean b, View convertView, ViewGroup viewGroup) {

            if (convertView == null) {
                convertView = activity.getLayoutInflater().inflate(LayoutIds.list_finance_list_manager_group, viewGroup, false);
                ((TextView) convertView.findViewWithTag("Text")).setBackgroundResource(android.R.drawable.title_bar);
                ((TextView) convertView.findViewWithTag("Text")).setTextColor(Color.WHITE);
                ((TextView) convertView.findViewWithTag("Text")).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24.0f);
                convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) ViewUtil.dpToPx(activity, 48)));
            }
            ((TextView) convertView.findViewWithTag("Text")).setText("自選群組選單");
            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int i, int i2) {
            return true;
        }

    }

    /**
     * getChild reads AppState's "PUSH_DATA" bundle, takes the list stored under itemCodes at the
     * group position and returns the entry at the child position; setItems stores its list in
     * alerts.
     */
    private class AlertListAdapter extends BaseExpandableListAdapter {

        private ArrayList<STKItem> alerts;

        public void setItems(ArrayList<STKItem> items) {
            alerts = items;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return AppState.bundle.getBundle("PUSH_DATA").getParcelableArrayList(itemCodes[groupPosition]).get(childPosition);
        }
    }

}
