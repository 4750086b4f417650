/*
 * Shows the logged-in user's stock alerts as a list. Each row can open that stock's alert setup,
 * turn a news condition on or off, or drop all of the stock's alerts, and two buttons add a stock
 * or delete every alert. Each network reply arrives in a TelegramCallback, which posts a numbered
 * Message to one Handler; that handler keeps four index-aligned lists of codes, names, condition
 * counts and news flags and copies them into the adapter. onResume snapshots the push settings and
 * requests the alert list, whose parsed bundle becomes message 3 and then message 4, which builds
 * the list view. Leaving through the back key or back button packs the push items into one saved
 * value, and onDestroyView stores the tab id and currentCommand in a PreferenceStore for the next
 * loadResources.
 */
package com.drateto.function;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.drateto.finance.sqlite.util.PreferenceStore;
import com.drateto.loginflow.LoginHelper;
import com.drateto.telegram.parser.ParseResult;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.GlobalConfig;
import com.drateto.variable.object.ItemActionListener;
import com.drateto.variable.object.ItemSelection;
import com.drateto.variable.object.PushManager;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.ColorUtil;
import com.drateto.variable.utility.PreferenceUtil;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.SwitchButton;
import com.drateto.widget.dialog.DialogHelper;
import com.drateto.function.util.ActivityNavigator;
import com.drateto.function.util.FunctionUtil;
import com.drateto.function.object.AppState;
import com.drateto.function.selector.StockSelector;
import com.drateto.network.NetworkManager;
import com.drateto.network.TelegramCallback;
import com.drateto.network.TelegramResponse;
import com.drateto.telegram.request.RequestBuilder;
import com.drateto.skin.theme.color.ThemeColors;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Relies on host, activity, config, textProperties and configProperties inherited from
 * BaseFragment. onAttach fills both property sets before onCreateView reads any text or config
 * key.
 */
public class AlertConditionSettingFragment2 extends BaseFragment {
    private LinearLayout actionBarRightLayout = null;
    private AlertStockAdapter adapter;
    private Bundle alertBundle;
    private Button deleteButton;
    private Button leftButton;
    private LinearLayout middleFrame;
    private View rootView = null;
    private Button rightButton;
    private int selectedIndex = 0;
    private TextView titleView;
    private View actionBarView = null;
    /**
     * -999 marks no pending command. A successful news add or remove sets 9, onDestroyView saves
     * the value and loadResources reads it back, and both back paths reset it to -999.
     */
    private int currentCommand = -999;
    /**
     * The four lists stay index-aligned, so entry i of each describes the same stock. Message 3
     * refills them together, message 6 removes one index from each and message 7 clears all four;
     * any new edit must touch all four or rows will mix data from different stocks.
     */
    private ArrayList<String> stockCodes;
    private ArrayList<String> stockNames;
    private ArrayList<Integer> conditionCounts;
    private ArrayList<Boolean> newsFlags;
    /**
     * Holds either the alert ListView or the tappable empty hint. Message 4 and showEmptyView each
     * remove whatever is there before adding their own view.
     */
    private LinearLayout listContainer;
    /**
     * loadResources allocates these arrays with tabCount. tabNames and tabIds are then replaced by
     * the split config strings, so their length follows the config text. buildTabs indexes them up
     * to tabCount, and selectTab reads indexes 0 and 1.
     */
    private Button[] tabButtons;
    private int tabCount;
    private View[] tabLines;
    private String[] tabNames;
    private String[] tabIds;
    /**
     * Default tab id. loadResources replaces it with the value stored under
     * "AlertConditionSettingtabID", and tab taps and onDestroyView write it back.
     */
    private String selectedTabId = "STOCK";
    /**
     * Split from config in loadResources. bindSubtitles reads indexes 0 to 3, so both arrays need
     * at least four entries, which the defaults give.
     */
    private String[] subtitleNames;
    private String[] subtitleIds;
    private int tabTextSize;
    private int subtitleTextSize;
    private int stkNameTextSize;
    private int noItemTextSize;
    /**
     * Set by the add button and by the empty hint's tap, both from
     * ActivityNavigator.showStockPopup. The selection listeners dismiss it, so it must be assigned
     * before a stock can be picked.
     */
    private PopupWindow popupWindow;
    /**
     * Starts on. addNotificationSwitch sets it from the "02" push item and from the switch, and
     * the confirm dialog sets it to false.
     */
    private boolean switchOn = true;
    /**
     * Set in onCreate and used to size text. A stock name gets three fifths of it, each subtitle
     * one fifth and each tab 1/tabCount; on a 1080-pixel screen with two tabs that is 648, 216 and
     * 540.
     */
    private int screenWidth = 0;
    /**
     * Filled by loadSettingData and read by saveAlertStatus, which loads it on demand when
     * onResume skipped that step.
     */
    private AlertSettingSnapshot settingData;

    /**
     * Message codes: 1 hides and 2 shows progress, 3 parses an alert bundle into the lists, 4
     * rebuilds the list view, 5 forwards a queried stock, 6 removes one row, 7 clears all rows, 8
     * updates the selected row, 10 shows the empty hint and 11 only redraws the adapter. Handled
     * codes return true, except the two empty branches of 3, which return false after doing their
     * work.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    AlertConditionSettingFragment2.this.host.hideProgress();
                    return true;
                case 2:
                    AlertConditionSettingFragment2.this.host.showProgress();
                    return true;
                case 3:
                    // A null bundle means nothing was parsed. The delete button is disabled and
                    // progress is hidden, but the rows already shown are left as they are.
                    if (msg.obj == null) {
                        AlertConditionSettingFragment2.this.deleteButton.setEnabled(false);
                        AlertConditionSettingFragment2.this.handler.sendEmptyMessage(1);
                        return false;
                    }
                    AlertConditionSettingFragment2.this.alertBundle = (Bundle) msg.obj;
                    // No CODE array, or a null first code, counts as no alerts. listContainer is
                    // looked up again and the empty hint shown. When an adapter exists, message 7
                    // clears the old rows and posts 10, which shows the hint again.
                    if (AlertConditionSettingFragment2.this.alertBundle.getStringArray("CODE") == null || AlertConditionSettingFragment2.this.alertBundle.getStringArray("CODE")[0] == null) {
                        AlertConditionSettingFragment2.this.listContainer = (LinearLayout) AlertConditionSettingFragment2.this.middleFrame.findViewById(IdRes.listview_layout);
                        AlertConditionSettingFragment2.this.showEmptyView();
                        AlertConditionSettingFragment2.this.deleteButton.setEnabled(false);
                        if (AlertConditionSettingFragment2.this.adapter != null) {
                            AlertConditionSettingFragment2.this.handler.sendEmptyMessage(7);
                        }
                        AlertConditionSettingFragment2.this.handler.sendEmptyMessage(1);
                        return false;
                    }
                    // Clearing first makes a repeated reply replace the rows instead of appending
                    // to them.
                    if (AlertConditionSettingFragment2.this.stockNames != null) {
                        AlertConditionSettingFragment2.this.stockNames.clear();
                    }
                    if (AlertConditionSettingFragment2.this.stockCodes != null) {
                        AlertConditionSettingFragment2.this.stockCodes.clear();
                    }
                    if (AlertConditionSettingFragment2.this.conditionCounts != null) {
                        AlertConditionSettingFragment2.this.conditionCounts.clear();
                    }
                    if (AlertConditionSettingFragment2.this.newsFlags != null) {
                        AlertConditionSettingFragment2.this.newsFlags.clear();
                    }
                    // The row count comes from the NAME array. The CODE array is read at the same
                    // indexes, so it must be at least as long.
                    int stockCount = AlertConditionSettingFragment2.this.alertBundle.getStringArray("NAME").length;
                    for (int i = 0; i < stockCount; i++) {
                        AlertConditionSettingFragment2.this.stockNames.add(AlertConditionSettingFragment2.this.alertBundle.getStringArray("NAME")[i]);
                        AlertConditionSettingFragment2.this.stockCodes.add(AlertConditionSettingFragment2.this.alertBundle.getStringArray("CODE")[i]);
                    }
                    Bundle newsBundle = new Bundle();
                    boolean hasNews = false;
                    // Each code keys a parcelable list of condition bundles in alertBundle, and
                    // that list's size is the condition count. The inner loop stops at the first
                    // "33" type. For types "11" then "33", j moves to 1 with hasNews false, then
                    // the second bundle sets hasNews true and breaks, so the count is 2 and the
                    // flag true.
                    for (int i2 = 0; i2 < stockCount; i2++) {
                        AlertConditionSettingFragment2.this.conditionCounts.add(Integer.valueOf(AlertConditionSettingFragment2.this.alertBundle.getParcelableArrayList((String) AlertConditionSettingFragment2.this.stockCodes.get(i2)).size()));
                        int j = 0;
                        while (j < ((Integer) AlertConditionSettingFragment2.this.conditionCounts.get(i2)).intValue()) {
                            newsBundle = (Bundle) AlertConditionSettingFragment2.this.alertBundle.getParcelableArrayList((String) AlertConditionSettingFragment2.this.stockCodes.get(i2)).get(j);
                            // condition type "33" marks a news alert
                            if (newsBundle.getString("ConditionType").equals("33")) {
                                hasNews = true;
                                break;
                            } else {
                                j++;
                                hasNews = false;
                            }
                        }
                        AlertConditionSettingFragment2.this.newsFlags.add(Boolean.valueOf(hasNews));
                    }
                    // The lists are now complete, so message 4 can build the view.
                    AlertConditionSettingFragment2.this.handler.sendEmptyMessage(4);
                    return true;
                case 4:
                    // A new ListView is made each time. The adapter is created once and afterwards
                    // refreshed with copies of the four lists through updateData.
                    ListView alertList = new ListView(AlertConditionSettingFragment2.this.activity);
                    alertList.setBackgroundColor(0);
                    if (AlertConditionSettingFragment2.this.adapter == null) {
                        AlertConditionSettingFragment2.this.adapter = new AlertStockAdapter(AlertConditionSettingFragment2.this.activity, AlertConditionSettingFragment2.this.stockCodes, AlertConditionSettingFragment2.this.stockNames, AlertConditionSettingFragment2.this.conditionCounts, AlertConditionSettingFragment2.this.newsFlags);
                    } else {
                        AlertConditionSettingFragment2.this.adapter.updateData(AlertConditionSettingFragment2.this.stockCodes, AlertConditionSettingFragment2.this.stockNames, AlertConditionSettingFragment2.this.conditionCounts, AlertConditionSettingFragment2.this.newsFlags);
                    }
                    alertList.setAdapter(AlertConditionSettingFragment2.this.adapter);
                    // All existing children, such as the previous list or the empty view, are
                    // removed before the new list is added.
                    if (AlertConditionSettingFragment2.this.listContainer != null && AlertConditionSettingFragment2.this.listContainer.getChildCount() > 0) {
                        AlertConditionSettingFragment2.this.listContainer.removeAllViews();
                    }
                    AlertConditionSettingFragment2.this.listContainer.addView(alertList, new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
                    AlertConditionSettingFragment2.this.handler.sendEmptyMessage(1);
                    return true;
                case 5:
                    // Hands the first queried stock on as an AlertNotification event, then hides
                    // the progress that the row tap showed.
                    AlertConditionSettingFragment2.this.sendStockAlert((STKItem) msg.obj);
                    AlertConditionSettingFragment2.this.host.hideProgress();
                    return true;
                case 6:
                    // position was captured when the row's delete button was bound. The same index
                    // is removed from all four lists, and when none remain the empty hint replaces
                    // the list and delete is disabled. The adapter only sees the change after
                    // updateData copies the lists and notifyDataSetChanged runs.
                    int position = ((Integer) msg.obj).intValue();
                    AlertConditionSettingFragment2.this.stockNames.remove(position);
                    AlertConditionSettingFragment2.this.stockCodes.remove(position);
                    AlertConditionSettingFragment2.this.conditionCounts.remove(position);
                    AlertConditionSettingFragment2.this.newsFlags.remove(position);
                    if (AlertConditionSettingFragment2.this.stockNames.size() == 0) {
                        AlertConditionSettingFragment2.this.showEmptyView();
                        AlertConditionSettingFragment2.this.deleteButton.setEnabled(false);
                    }
                    AlertConditionSettingFragment2.this.adapter.updateData(AlertConditionSettingFragment2.this.stockCodes, AlertConditionSettingFragment2.this.stockNames, AlertConditionSettingFragment2.this.conditionCounts, AlertConditionSettingFragment2.this.newsFlags);
                    AlertConditionSettingFragment2.this.adapter.notifyDataSetChanged();
                    AlertConditionSettingFragment2.this.host.hideProgress();
                    return true;
                case 7:
                    // Clearing the lists and then the adapter's copies leaves an empty list.
                    // Message 10 then swaps in the empty hint, and message 1, queued after it,
                    // hides the progress.
                    AlertConditionSettingFragment2.this.stockNames.clear();
                    AlertConditionSettingFragment2.this.stockCodes.clear();
                    AlertConditionSettingFragment2.this.conditionCounts.clear();
                    AlertConditionSettingFragment2.this.newsFlags.clear();
                    AlertConditionSettingFragment2.this.deleteButton.setEnabled(false);
                    AlertConditionSettingFragment2.this.adapter.updateData(AlertConditionSettingFragment2.this.stockCodes, AlertConditionSettingFragment2.this.stockNames, AlertConditionSettingFragment2.this.conditionCounts, AlertConditionSettingFragment2.this.newsFlags);
                    AlertConditionSettingFragment2.this.adapter.notifyDataSetChanged();
                    AlertConditionSettingFragment2.this.handler.sendEmptyMessage(10);
                    AlertConditionSettingFragment2.this.handler.sendEmptyMessage(1);
                    return true;
                case 8:
                    // Adds one to the condition count at selectedIndex and inverts that row's news
                    // flag in the fragment's lists, then redraws.
                    AlertConditionSettingFragment2.this.conditionCounts.set(AlertConditionSettingFragment2.this.selectedIndex, Integer.valueOf(((Integer) AlertConditionSettingFragment2.this.conditionCounts.get(AlertConditionSettingFragment2.this.selectedIndex)).intValue() + 1));
                    AlertConditionSettingFragment2.this.newsFlags.set(AlertConditionSettingFragment2.this.selectedIndex, Boolean.valueOf(!((Boolean) AlertConditionSettingFragment2.this.newsFlags.get(AlertConditionSettingFragment2.this.selectedIndex)).booleanValue()));
                    AlertConditionSettingFragment2.this.adapter.notifyDataSetChanged();
                    AlertConditionSettingFragment2.this.host.hideProgress();
                    return true;
                case 10:
                    AlertConditionSettingFragment2.this.showEmptyView();
                    return true;
                case 11:
                    // Redraws from the adapter's current copies; no list data changes.
                    AlertConditionSettingFragment2.this.adapter.notifyDataSetChanged();
                    return true;
                default:
                    return false;
            }
        }
    });

    /**
     * Passed to showStockPopup. Choosing a stock sends the same AlertNotification event that
     * message 5 sends and closes the popup.
     */
    ItemActionListener alertListener = new ItemActionListener() {
        @Override
        public void onItemSelected(STKItem item, int status) {
            Bundle b = new Bundle();
            b.putString("FunctionType", "EventManager");
            b.putString("FunctionEvent", "AlertNotification");
            Bundle eventData = new Bundle();
            eventData.putParcelable("stkItem", item);
            b.putBundle("Config", eventData);
            AlertConditionSettingFragment2.this.host.sendEvent(b);
            AlertConditionSettingFragment2.this.popupWindow.dismiss();
        }

        @Override
        public boolean onItemAction(STKItem item, ItemSelection selection, int itemPosition) {
            return false;
        }
    };

    /**
     * A copy of the PushManager items as parallel arrays, where index i in each array refers to
     * the same item.
     */
    private class AlertSettingSnapshot {
        public String[] codes;
        public boolean[] checked;
        public int count;
        public boolean[] enabled;
        public String[] names;

        /**
         * Sets count and makes all four arrays that long, each starting with null or false
         * entries.
         */
        public void allocate(int itemCount) {
            this.count = itemCount;
            this.codes = new String[itemCount];
            this.names = new String[itemCount];
            this.checked = new boolean[itemCount];
            this.enabled = new boolean[itemCount];
        }
    }

    /**
     * Keeps its own copies of the four lists. The constructor and updateData copy entries in, so
     * changes to the fragment's lists show only after updateData and notifyDataSetChanged.
     */
    private class AlertStockAdapter extends BaseAdapter {
        /**
         * Holds the news condition text from addNews until that request succeeds. removeNews
         * appends whatever it holds and then clears it.
         */
        private String pendingNewsCondition = "";
        private ArrayList<Integer> conditionCounts = new ArrayList<>();
        private String currentCode;
        private Context mContext;
        private ArrayList<Boolean> newsFlags = new ArrayList<>();
        private ArrayList<String> stockCodes = new ArrayList<>();
        private ArrayList<String> stockNames = new ArrayList<>();
        /**
         * Shared by the requests that removeNews sends. On success it sets the first "02" push
         * item checked, refreshes the alert switch, sets currentCommand to 9 and reloads the list.
         * On failure it shows the reply's error message and hides progress.
         */
        private TelegramCallback responseCallback = new TelegramCallback() {
            @Override
            public void onResponse(TelegramResponse response) {
                String resultCode = ParserTelegram.parseResultCode(response.body);
                // Success needs all three: status 0, errorCode 0 and result code "000".
                if (response.status != 0 || response.errorCode != 0 || !resultCode.equals("000")) {
                    ToastUtil.show(AlertConditionSettingFragment2.this.activity, response.errorMessage);
                    AlertConditionSettingFragment2.this.host.hideProgress();
                } else {
                    Iterator<PushManager.PushSettingItem> it = PushManager.getInstance().getItems().iterator();
                    while (it.hasNext()) {
                        PushManager.PushSettingItem item = it.next();
                        if (item.code.equals("02")) {
                            item.checked = true;
                            break;
                        }
                    }
                    FunctionUtil.refreshAlertSwitch(AlertConditionSettingFragment2.this.activity);
                    AlertConditionSettingFragment2.this.currentCommand = 9;
                    AlertConditionSettingFragment2.this.requestAlertList();
                }
            }

            @Override
            public void onTimeout() {
                ToastUtil.show(AlertConditionSettingFragment2.this.activity, AlertConditionSettingFragment2.this.textProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                AlertConditionSettingFragment2.this.host.hideProgress();
            }
        };

        public AlertStockAdapter(Context context, ArrayList<String> arrayList, ArrayList<String> arrayList2, ArrayList<Integer> arrayList3, ArrayList<Boolean> arrayList4) {
            this.mContext = context;
            this.stockCodes.addAll(arrayList);
            this.stockNames.addAll(arrayList2);
            this.conditionCounts.addAll(arrayList3);
            this.newsFlags.addAll(arrayList4);
        }

        @Override
        public int getCount() {
            if (this.stockNames == null) {
                return 0;
            }
            return this.stockNames.size();
        }

        @Override
        public Object getItem(int positions) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return (long) position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Each call inflates a new row. The listeners below capture position, so every tap
            // acts on the row's index at bind time, and the same index is read from all four
            // lists.
            final View itemView = LayoutInflater.from(this.mContext).inflate(LayoutIds.include_alert_item, null);
            TextView stockName = (TextView) itemView.findViewById(IdRes.stk_name);
            // The number is 1-based, so position 0 named "Gold" shows "1.Gold", drawn within three
            // fifths of screenWidth.
            ViewUtil.setStyledText(stockName, (position + 1) + "." + ((String) this.stockNames.get(position)), (AlertConditionSettingFragment2.this.screenWidth * 3) / 5, ViewUtil.getDimensionSize(AlertConditionSettingFragment2.this.activity, AlertConditionSettingFragment2.this.stkNameTextSize), AlertConditionSettingFragment2.this.getResources().getColor(ColorRes.white));
            LinearLayout stockNameLayout = (LinearLayout) itemView.findViewById(IdRes.stk_name_layout);
            // Row height is 48 passed through getDimensionSize. Tapping the name area runs the
            // same stock query as the alarm icon.
            stockNameLayout.getLayoutParams().height = (int) ViewUtil.getDimensionSize(AlertConditionSettingFragment2.this.activity, 48);
            stockNameLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertConditionSettingFragment2.this.host.showProgress();
                    AlertStockAdapter.this.queryStock(position);
                }
            });
            ImageView newsImageView = (ImageView) itemView.findViewById(IdRes.add_delete_news_imgview);
            newsImageView.getLayoutParams().height = (int) ViewUtil.getDimensionSize(AlertConditionSettingFragment2.this.activity, 30);
            newsImageView.getLayoutParams().width = (int) ViewUtil.getDimensionSize(AlertConditionSettingFragment2.this.activity, 30);
            // The icon shows the news flag, and tapping toggles it: a set flag runs removeNews, a
            // clear one runs addNews.
            if (((Boolean) this.newsFlags.get(position)).booleanValue()) {
                newsImageView.setBackgroundResource(DrawableRes.img_finance_edit_news_on);
            } else {
                newsImageView.setBackgroundResource(DrawableRes.img_finance_edit_news_off);
            }
            newsImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (((Boolean) AlertStockAdapter.this.newsFlags.get(position)).booleanValue()) {
                        AlertStockAdapter.this.removeNews(position);
                    } else {
                        AlertStockAdapter.this.addNews(position);
                    }
                }
            });
            ImageView alarmImageView = (ImageView) itemView.findViewById(IdRes.alarm_setting_number_imgview);
            alarmImageView.getLayoutParams().height = (int) ViewUtil.getDimensionSize(AlertConditionSettingFragment2.this.activity, 30);
            alarmImageView.getLayoutParams().width = (int) ViewUtil.getDimensionSize(AlertConditionSettingFragment2.this.activity, 30);
            alarmImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertConditionSettingFragment2.this.host.showProgress();
                    AlertStockAdapter.this.queryStock(position);
                }
            });
            TextView textView_conditionCount = (TextView) itemView.findViewById(IdRes.condition_counter_tv);
            // With no conditions the alarm icon switches to its off image.
            if (((Integer) this.conditionCounts.get(position)).intValue() == 0) {
                alarmImageView.setBackgroundResource(DrawableRes.img_finance_edit_warn_add_off);
                // INVISIBLE keeps the counter's space, so the row layout does not shift when a
                // stock has no conditions.
                textView_conditionCount.setVisibility(View.INVISIBLE);
            } else {
                alarmImageView.setBackgroundResource(DrawableRes.img_finance_edit_warn_add_on);
                textView_conditionCount.setTextColor(ColorUtil.getThemeColor(ThemeColors.HIGHLIGHT_COLOR));
                textView_conditionCount.setVisibility(View.VISIBLE);
                textView_conditionCount.setText(String.valueOf(this.conditionCounts.get(position)));
            }
            // Removes every alert of this stock on the server. The row leaves the list only when
            // message 6 arrives.
            ImageButton delImageButton = (ImageButton) itemView.findViewById(IdRes.delete_alarm_imgview);
            delImageButton.setBackgroundResource(0);
            delImageButton.setImageResource(DrawableRes.img_finance_edit_func_del_b);
            delImageButton.getLayoutParams().height = (int) ViewUtil.getDimensionSize(AlertConditionSettingFragment2.this.activity, 30);
            delImageButton.getLayoutParams().width = (int) ViewUtil.getDimensionSize(AlertConditionSettingFragment2.this.activity, 30);
            delImageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertStockAdapter.this.deleteStockAlerts(position);
                }
            });
            return itemView;
        }

        /**
         * Sends the stock's whole condition list plus a news condition as one add request. Each
         * stored condition becomes "type_value__count,", so one condition of type "11", value "50"
         * and count "3" gives "11_50__3,". With the news entry the request text is
         * "11_50__3,33_1__2147483647". The number of bundles read is the row's condition count.
         */
        private void addNews(int position) {
            this.currentCode = (String) this.stockCodes.get(position);
            String stockName = (String) this.stockNames.get(position);
            StringBuilder alertParmStr = new StringBuilder();
            Bundle alertBundle = new Bundle();
            for (int i = 0; i < ((Integer) this.conditionCounts.get(position)).intValue(); i++) {
                alertBundle = (Bundle) AlertConditionSettingFragment2.this.alertBundle.getParcelableArrayList(this.currentCode).get(i);
                if (!AlertConditionSettingFragment2.this.alertBundle.isEmpty()) {
                    alertParmStr.append(alertBundle.getString("ConditionType")).append("_").append(alertBundle.getString("ConditionValue")).append("__").append(alertBundle.getString("ConditionCount")).append(",");
                }
            }
            // Kept in pendingNewsCondition until the success branch clears it; removeNews appends
            // this value while it is still set.
            this.pendingNewsCondition = "33_1__2147483647";
            alertParmStr.append("33_1__2147483647");
            AlertConditionSettingFragment2.this.handler.sendEmptyMessage(2);
            // A negative return means the request was not sent. The check after the call shows the
            // matching resource text and hides progress.
            int delResult = PublishTelegram.getInstance().send(RequestBuilder.getInstance().buildAddCondition(this.currentCode, alertParmStr.toString(), LoginHelper.loginId), new TelegramCallback() {
                @Override
                public void onResponse(TelegramResponse response) {
                    String resultCode = ParserTelegram.parseResultCode(response.body);
                    if (response.status != 0 || response.errorCode != 0 || !resultCode.equals("000")) {
                        ToastUtil.show(AlertConditionSettingFragment2.this.activity, response.errorMessage);
                        AlertConditionSettingFragment2.this.host.hideProgress();
                    } else {
                        // Only the first item with code "02" is set checked.
                        Iterator<PushManager.PushSettingItem> it = PushManager.getInstance().getItems().iterator();
                        while (it.hasNext()) {
                            PushManager.PushSettingItem item = it.next();
                            if (item.code.equals("02")) {
                                item.checked = true;
                                break;
                            }
                        }
                        AlertStockAdapter.this.pendingNewsCondition = "";
                        FunctionUtil.refreshAlertSwitch(AlertConditionSettingFragment2.this.activity);
                        AlertConditionSettingFragment2.this.currentCommand = 9;
                        // The reload rebuilds the rows, counts and news flags from the server's
                        // reply.
                        AlertConditionSettingFragment2.this.requestAlertList();
                    }
                }

                @Override
                public void onTimeout() {
                    ToastUtil.show(AlertConditionSettingFragment2.this.activity, AlertConditionSettingFragment2.this.textProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                    AlertConditionSettingFragment2.this.host.hideProgress();
                }
            });
            if (delResult < 0) {
                ToastUtil.show(AlertConditionSettingFragment2.this.activity, AlertConditionSettingFragment2.this.getResourceText(delResult));
                AlertConditionSettingFragment2.this.host.hideProgress();
            }
        }

        /**
         * Rebuilds the condition list without any type "33" entries and sends it as an add
         * request. For "11_50__3" plus a news condition, the request text is "11_50__3,". When the
         * news condition was the only one and pendingNewsCondition is empty, the text is empty and
         * a delete request for the whole code goes out instead.
         */
        private void removeNews(int position) {
            this.currentCode = (String) this.stockCodes.get(position);
            String stockName = (String) this.stockNames.get(position);
            StringBuilder alertParmStr = new StringBuilder();
            Bundle alertBundle = new Bundle();
            for (int i = 0; i < ((Integer) this.conditionCounts.get(position)).intValue(); i++) {
                alertBundle = (Bundle) AlertConditionSettingFragment2.this.alertBundle.getParcelableArrayList(this.currentCode).get(i);
                if (!alertBundle.getString("ConditionType").equals("33")) {
                    alertParmStr.append(alertBundle.getString("ConditionType")).append("_").append(alertBundle.getString("ConditionValue")).append("__").append(alertBundle.getString("ConditionCount")).append(",");
                }
            }
            int result;
            // Normally empty, since addNews clears it on success.
            alertParmStr.append(this.pendingNewsCondition);
            AlertConditionSettingFragment2.this.handler.sendEmptyMessage(2);
            // With any conditions left, the rebuilt list goes out as an add request. With none, a
            // delete request for the whole code is sent instead.
            if (alertParmStr.length() > 0) {
                result = PublishTelegram.getInstance().send(RequestBuilder.getInstance().buildAddCondition(this.currentCode, alertParmStr.toString(), LoginHelper.loginId), this.responseCallback);
            } else {
                result = PublishTelegram.getInstance().send(RequestBuilder.getInstance().buildDeleteAlert(this.currentCode, LoginHelper.loginId), this.responseCallback);
            }
            // Cleared right after sending, whatever the result.
            this.pendingNewsCondition = "";
            if (result < 0) {
                ToastUtil.show(AlertConditionSettingFragment2.this.activity, AlertConditionSettingFragment2.this.getResourceText(result));
                AlertConditionSettingFragment2.this.host.hideProgress();
            }
        }

        /**
         * Queries the stock on the "S" channel. A reply with at least one item posts the first
         * item as message 5. An empty reply, a failed reply or a timeout shows a toast and hides
         * progress.
         */
        private void queryStock(int position) {
            if (this.stockCodes != null) {
                int result = PublishTelegram.getInstance().sendStock("S", RequestBuilder.getInstance().buildStockQuery((String) this.stockCodes.get(position)), new TelegramCallback() {
                    @Override
                    public void onResponse(TelegramResponse response) {
                        if (response.status == 0 && response.errorCode == 0) {
                            // response.data is turned into text by PropertyLoader.readString
                            // before parsing.
                            ParseResult parseResult = ParserTelegram.parseQuery(ParserTelegram.ParserType.QUERY, PropertyLoader.readString(response.data));
                            if (parseResult.count > 0) {
                                STKItem item = parseResult.items.get(0);
                                Message m = new Message();
                                m.what = 5;
                                m.obj = item;
                                AlertConditionSettingFragment2.this.handler.sendMessage(m);
                            } else {
                                ToastUtil.show(AlertConditionSettingFragment2.this.activity, AlertConditionSettingFragment2.this.textProperties.getProperty("GetStockError"));
                                AlertConditionSettingFragment2.this.host.hideProgress();
                            }
                        } else {
                            ToastUtil.show(AlertConditionSettingFragment2.this.activity, AlertConditionSettingFragment2.this.textProperties.getProperty("GetStockError"));
                            AlertConditionSettingFragment2.this.host.hideProgress();
                        }
                    }

                    @Override
                    public void onTimeout() {
                        ToastUtil.show(AlertConditionSettingFragment2.this.activity, AlertConditionSettingFragment2.this.textProperties.getProperty("GetStockTimeout"));
                        AlertConditionSettingFragment2.this.host.hideProgress();
                    }
                });
                // The send can fail before any reply. A negative code is turned into text through
                // getResourceText.
                if (result < 0) {
                    ToastUtil.show(AlertConditionSettingFragment2.this.activity, AlertConditionSettingFragment2.this.getResourceText(result));
                    AlertConditionSettingFragment2.this.host.hideProgress();
                }
            } else {
                AlertConditionSettingFragment2.this.host.hideProgress();
            }
        }

        /**
         * position is final so the reply can post it as message 6. Only a reply with status 0,
         * errorCode 0 and result "000" removes the row.
         */
        private void deleteStockAlerts(final int position) {
            AlertConditionSettingFragment2.this.host.showProgress();
            int deleteResult = PublishTelegram.getInstance().send(RequestBuilder.getInstance().buildDeleteAlert((String) this.stockCodes.get(position), LoginHelper.loginId), new TelegramCallback() {
                @Override
                public void onResponse(TelegramResponse response) {
                    String resultCode = ParserTelegram.parseResultCode(response.body);
                    if (response.status == 0 && response.errorCode == 0 && resultCode.equals("000")) {
                        Message m = new Message();
                        m.what = 6;
                        m.obj = Integer.valueOf(position);
                        AlertConditionSettingFragment2.this.handler.sendMessage(m);
                    } else {
                        ToastUtil.show(AlertConditionSettingFragment2.this.activity, AlertConditionSettingFragment2.this.textProperties.getProperty("DelStockAllAlertError"));
                        AlertConditionSettingFragment2.this.host.hideProgress();
                    }
                }

                @Override
                public void onTimeout() {
                    ToastUtil.show(AlertConditionSettingFragment2.this.activity, AlertConditionSettingFragment2.this.textProperties.getProperty("DelStockAllAlertTimeout"));
                    AlertConditionSettingFragment2.this.host.hideProgress();
                }
            });
            if (deleteResult < 0) {
                ToastUtil.show(AlertConditionSettingFragment2.this.activity, AlertConditionSettingFragment2.this.getResourceText(deleteResult));
                AlertConditionSettingFragment2.this.host.hideProgress();
            }
        }

        /**
         * Clears before copying, so the adapter ends up with exactly the passed entries. Because
         * entries are copied, later edits to the fragment's lists need another call.
         */
        private void updateData(ArrayList<String> arrayList, ArrayList<String> arrayList1, ArrayList<Integer> arrayList2, ArrayList<Boolean> arrayList3) {
            this.stockCodes.clear();
            this.stockNames.clear();
            this.conditionCounts.clear();
            this.newsFlags.clear();
            this.stockCodes.addAll(arrayList);
            this.stockNames.addAll(arrayList1);
            this.conditionCounts.addAll(arrayList2);
            this.newsFlags.addAll(arrayList3);
        }
    }

    /**
     * Added only when AppState.alertSwitchEnabled is set. The switch starts on only when the "02"
     * push item is checked, and switchOn follows that item's checked state.
     */
    private void addNotificationSwitch(LinearLayout parentLayout) {
        if (AppState.alertSwitchEnabled) {
            LinearLayout notificationLayout = new LinearLayout(this.activity);
            boolean switchState = false;
            notificationLayout.setOrientation(LinearLayout.HORIZONTAL);
            final SwitchButton notificationButton = new SwitchButton(this.activity);
            notificationButton.setTitleSize(true);
            notificationButton.initView();
            // Scans the push items for code "02". Each such item copies its checked state into
            // switchOn, and the first checked one ends the scan with switchState true.
            for (PushManager.PushSettingItem item : PushManager.getInstance().getItems()) {
                if (!item.code.equals("02")) {
                    continue;
                }
                boolean checked = item.checked;
                this.switchOn = checked;
                if (checked) {
                    switchState = checked;
                    break;
                }
            }
            if (switchState) {
                notificationButton.turnOn();
            } else {
                notificationButton.turnOff();
            }
            // Turning the switch on takes effect at once. Turning it off first asks for
            // confirmation, and cancelling turns the switch back on and keeps switchOn true.
            notificationButton.setOnCheckedChangeListener(new SwitchButton.CheckedChangeListener() {
                @Override
                public void onCheckedChanged(boolean checked) {
                    if (checked) {
                        AlertConditionSettingFragment2.this.switchOn = true;
                        FunctionUtil.refreshAlertSwitch(AlertConditionSettingFragment2.this.activity);
                    } else {
                        // Each text falls back to the given default when its property key is
                        // missing.
                        DialogHelper.createConfirmDialog(AlertConditionSettingFragment2.this.activity, android.R.drawable.ic_dialog_alert, AlertConditionSettingFragment2.this.textProperties.getProperty("MSG_NOTIFICATION", "訊息通知"), AlertConditionSettingFragment2.this.textProperties.getProperty("ALERT_MESSAGE_CONTENT", ""), AlertConditionSettingFragment2.this.textProperties.getProperty("CONFIRM", "確定"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                AlertConditionSettingFragment2.this.switchOn = false;
                                FunctionUtil.refreshAlertSwitch(AlertConditionSettingFragment2.this.activity);
                                dialog.dismiss();
                            }
                        }, AlertConditionSettingFragment2.this.textProperties.getProperty("CANCEL", "取消"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                notificationButton.turnOn();
                                AlertConditionSettingFragment2.this.switchOn = true;
                                dialog.dismiss();
                            }
                        }).show();
                    }
                }
            });
            // Added to the action bar's right-side layout that onCreateView passes in.
            parentLayout.addView(notificationButton);
        }
    }

    /**
     * Fills the four column headers from subtitleNames, each within one fifth of screenWidth and
     * tagged with the matching subtitleIds entry. The headers are found in middleFrame.
     */
    private void bindSubtitles(LinearLayout subtitleLayout) {
        TextView conditionSubtitle = (TextView) this.middleFrame.findViewById(IdRes.add_condition);
        ViewUtil.setStyledText(conditionSubtitle, this.subtitleNames[0], this.screenWidth / 5, ViewUtil.getDimensionSize(this.activity, this.subtitleTextSize), ColorUtil.getThemeColor(ThemeColors.SUBTITLE_TEXT_COLOR));
        conditionSubtitle.setTag(this.subtitleIds[0]);
        TextView newSubtitle = (TextView) this.middleFrame.findViewById(IdRes.news);
        ViewUtil.setStyledText(newSubtitle, this.subtitleNames[1], this.screenWidth / 5, ViewUtil.getDimensionSize(this.activity, this.subtitleTextSize), ColorUtil.getThemeColor(ThemeColors.SUBTITLE_TEXT_COLOR));
        newSubtitle.setTag(this.subtitleIds[1]);
        TextView notificationSubtitle = (TextView) this.middleFrame.findViewById(IdRes.notification);
        ViewUtil.setStyledText(notificationSubtitle, this.subtitleNames[2], this.screenWidth / 5, ViewUtil.getDimensionSize(this.activity, this.subtitleTextSize), ColorUtil.getThemeColor(ThemeColors.SUBTITLE_TEXT_COLOR));
        notificationSubtitle.setTag(this.subtitleIds[2]);
        TextView deleteAllSubtitle = (TextView) this.middleFrame.findViewById(IdRes.delete_all);
        ViewUtil.setStyledText(deleteAllSubtitle, this.subtitleNames[3], this.screenWidth / 5, ViewUtil.getDimensionSize(this.activity, this.subtitleTextSize), ColorUtil.getThemeColor(ThemeColors.SUBTITLE_TEXT_COLOR));
        deleteAllSubtitle.setTag(this.subtitleIds[3]);
    }

    /**
     * Adds tabCount tabs, each screenWidth / tabCount wide and full height. Only tab 0 gets its
     * plain name, the tab text size and a visible underline. Later tabs get a second hint line,
     * the smaller subtitle size and no underline, and are made not clickable.
     */
    private void buildTabs(LinearLayout tabLayout) {
        for (int i = 0; i < this.tabCount; i++) {
            View tabView = (LinearLayout) this.activity.getLayoutInflater().inflate(LayoutIds.tab_layout, null, false);
            this.tabButtons[i] = (Button) tabView.findViewById(IdRes.text);
            this.tabButtons[i].setBackgroundResource(ColorUtil.getThemeColor(ThemeColors.TAB_BACKGROUND));
            this.tabLines[i] = tabView.findViewById(IdRes.line);
            this.tabLines[i].setBackgroundColor(ColorUtil.getThemeColor(ThemeColors.HIGHLIGHT_COLOR));
            tabLayout.addView(tabView, new LinearLayout.LayoutParams(this.screenWidth / this.tabCount, -1));
            this.tabButtons[i].setTag(this.tabIds[i]);
            this.tabButtons[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tapped tab's tag is its id. The tab is highlighted and the id is stored
                    // at once under "AlertConditionSettingtabID".
                    AlertConditionSettingFragment2.this.selectedTabId = v.getTag().toString();
                    AlertConditionSettingFragment2.this.selectTab(AlertConditionSettingFragment2.this.selectedTabId);
                    PreferenceStore preferenceStore = new PreferenceStore(AlertConditionSettingFragment2.this.activity);
                    preferenceStore.open();
                    preferenceStore.putString("AlertConditionSettingtabID", AlertConditionSettingFragment2.this.selectedTabId);
                }
            });
            if (i == 0) {
                ViewUtil.setStyledText(this.tabButtons[i], this.tabNames[i], this.screenWidth / this.tabCount, ViewUtil.getDimensionSize(this.activity, this.tabTextSize), ColorUtil.getThemeColor(ThemeColors.TEXT_COLOR));
                this.tabLines[i].setVisibility(View.VISIBLE);
            } else {
                ViewUtil.setStyledText(this.tabButtons[i], String.format("%s\n%s", this.tabNames[i], this.textProperties.getProperty("ALERT_CONDITION_SETTING_BTN2_HINT", "(暫不開放)")), this.screenWidth / this.tabCount, ViewUtil.getDimensionSize(this.activity, this.subtitleTextSize), ColorUtil.getThemeColor(ThemeColors.TEXT_COLOR));
                this.tabButtons[i].setClickable(false);
                this.tabLines[i].setVisibility(View.GONE);
            }
        }
    }

    /**
     * Hides every underline; selectTab calls it before showing the chosen one.
     */
    private void resetTabs() {
        for (int i = 0; i < this.tabCount; i++) {
            this.tabButtons[i].setBackgroundResource(ColorUtil.getThemeColor(ThemeColors.TAB_BACKGROUND));
            this.tabLines[i].setVisibility(View.GONE);
        }
    }

    /**
     * codes is a comma-joined list with a trailing comma, such as "A,B,". Unlike the single-stock
     * delete, success here needs only status 0 and errorCode 0. It posts message 7 to clear every
     * row.
     */
    private void deleteAllAlerts(String codes) {
        this.host.showProgress();
        int deleteResult = PublishTelegram.getInstance().send(RequestBuilder.getInstance().buildDeleteAlert(codes, LoginHelper.loginId), new TelegramCallback() {
            @Override
            public void onResponse(TelegramResponse response) {
                if (response.status == 0 && response.errorCode == 0) {
                    AlertConditionSettingFragment2.this.handler.sendEmptyMessage(7);
                } else {
                    ToastUtil.show(AlertConditionSettingFragment2.this.activity, AlertConditionSettingFragment2.this.textProperties.getProperty("DelAllAlertError"));
                    AlertConditionSettingFragment2.this.host.hideProgress();
                }
            }

            @Override
            public void onTimeout() {
                ToastUtil.show(AlertConditionSettingFragment2.this.activity, AlertConditionSettingFragment2.this.textProperties.getProperty("DelAllAlertTimeout"));
                AlertConditionSettingFragment2.this.host.hideProgress();
            }
        });
        if (deleteResult < 0) {
            ToastUtil.show(this.activity, getResourceText(deleteResult));
            this.host.hideProgress();
        }
    }

    /**
     * Must run before loadResources, which sizes the tab arrays from tabCount.
     */
    private void loadDimensions() {
        this.tabCount = FunctionUtil.getResourceInt(this.activity, DimenRes.alert_condition_setting_btn_num);
        this.tabTextSize = FunctionUtil.getResourceInt(this.activity, DimenRes.alert_condition_setting_tab_text_size);
        this.subtitleTextSize = FunctionUtil.getResourceInt(this.activity, DimenRes.alert_condition_setting_subtitle_text_size);
        this.stkNameTextSize = FunctionUtil.getResourceInt(this.activity, DimenRes.alert_condition_setting_stk_name_text_size);
        this.noItemTextSize = FunctionUtil.getResourceInt(this.activity, DimenRes.alert_condition_setting_no_item_text_size);
    }

    /**
     * Copies each push item into the snapshot by position. allocate uses getCount, so getItems
     * must yield at most that many items.
     */
    private void loadSettingData() {
        PushManager pushManager = PushManager.getInstance();
        this.settingData = new AlertSettingSnapshot();
        this.settingData.allocate(pushManager.getCount());
        int i = 0;
        for (PushManager.PushSettingItem item : pushManager.getItems()) {
            this.settingData.codes[i] = item.code;
            this.settingData.names[i] = item.name;
            this.settingData.checked[i] = item.checked;
            this.settingData.enabled[i] = item.enabled;
            i++;
        }
    }

    /**
     * Restores the saved command and tab id, then empties the four lists or creates them, so a
     * re-created view starts with no rows.
     */
    private void loadResources() {
        PreferenceStore preferenceStore = new PreferenceStore(this.activity);
        preferenceStore.open();
        this.currentCommand = preferenceStore.getInt("currentCommand", -999);
        this.selectedTabId = preferenceStore.getString("AlertConditionSettingtabID", this.selectedTabId);
        if (this.stockCodes != null) {
            this.stockCodes.clear();
        } else {
            this.stockCodes = new ArrayList<>();
        }
        if (this.stockNames != null) {
            this.stockNames.clear();
        } else {
            this.stockNames = new ArrayList<>();
        }
        if (this.conditionCounts != null) {
            this.conditionCounts.clear();
        } else {
            this.conditionCounts = new ArrayList<>();
        }
        if (this.newsFlags != null) {
            this.newsFlags.clear();
        } else {
            this.newsFlags = new ArrayList<>();
        }
        this.tabButtons = new Button[this.tabCount];
        this.tabLines = new View[this.tabCount];
        this.tabNames = new String[this.tabCount];
        this.tabIds = new String[this.tabCount];
        // These replace the arrays allocated just above, so their length follows the comma-split
        // config text.
        this.tabNames = this.configProperties.getProperty("ALERT_CODITION_SETTING_TAB_NAMES", "個股,市場").split(",");
        this.tabIds = this.configProperties.getProperty("ALERT_CODITION_SETTING_TAB_IDS", "STOCK,MARKET").split(",");
        this.subtitleNames = new String[this.tabCount];
        this.subtitleIds = new String[this.tabCount];
        this.subtitleNames = this.configProperties.getProperty("ALERT_CODITION_SETTING_SUBTITLE_NAMES_V3", "商品名称,新闻,通知,删除").split(",");
        this.subtitleIds = this.configProperties.getProperty("ALERT_CODITION_SETTING_SUBTITLE_IDS", "ADD_CONDITION,NEWS,NITIFICATION,DELETE_ALL").split(",");
    }

    /**
     * Shows progress and requests every alert. Accounts "FEA", "FET" and "FE1" use a stock-channel
     * request and parser. Every other account requests the list for the login account and needs
     * result code "000". Either success posts message 3 with the parsed bundle.
     */
    private void requestAlertList() {
        this.handler.sendEmptyMessage(2);
        int sendResult;
        if (!GlobalConfig.account.equals("FEA") && !GlobalConfig.account.equals("FET") && !GlobalConfig.account.equals("FE1")) {
            sendResult = PublishTelegram.getInstance().send(RequestBuilder.getInstance().buildAlertList("", LoginHelper.getLoginAccount()), new TelegramCallback() {
                @Override
                public void onResponse(TelegramResponse response) {
                    String resultCode = ParserTelegram.parseResultCode(response.body);
                    if (response.status == 0 && response.errorCode == 0 && resultCode.equals("000")) {
                        Message m = new Message();
                        m.what = 3;
                        m.obj = ParserTelegram.parseAlertBundle(response.body);
                        AlertConditionSettingFragment2.this.handler.sendMessage(m);
                    } else {
                        // Result code "005" shows the empty hint instead of an error toast.
                        if (resultCode.equals("005")) {
                            Message msg = Message.obtain();
                            msg.what = 10;
                            AlertConditionSettingFragment2.this.handler.sendMessage(msg);
                        } else {
                            ToastUtil.show(AlertConditionSettingFragment2.this.activity, AlertConditionSettingFragment2.this.textProperties.getProperty("GetAllAlertError"));
                        }
                        AlertConditionSettingFragment2.this.host.hideProgress();
                    }
                }

                @Override
                public void onTimeout() {
                    ToastUtil.show(AlertConditionSettingFragment2.this.activity, AlertConditionSettingFragment2.this.textProperties.getProperty("GetAllAlertTimeout"));
                    AlertConditionSettingFragment2.this.host.hideProgress();
                }
            });
        } else {
            sendResult = PublishTelegram.getInstance().sendStock("S", RequestBuilder.getInstance().buildStockAlertList(""), new TelegramCallback() {
                @Override
                public void onResponse(TelegramResponse response) {
                    if (response.status == 0 && response.errorCode == 0) {
                        Message m = new Message();
                        m.what = 3;
                        // The raw data is converted by FunctionUtil.convertAlertData before
                        // parsing.
                        m.obj = ParserTelegram.parseStockAlertBundle(FunctionUtil.convertAlertData(PropertyLoader.readString(response.data)));
                        AlertConditionSettingFragment2.this.handler.sendMessage(m);
                    } else {
                        ToastUtil.show(AlertConditionSettingFragment2.this.activity, AlertConditionSettingFragment2.this.textProperties.getProperty("GetAllAlertError"));
                        AlertConditionSettingFragment2.this.host.hideProgress();
                    }
                }

                @Override
                public void onTimeout() {
                    ToastUtil.show(AlertConditionSettingFragment2.this.activity, AlertConditionSettingFragment2.this.textProperties.getProperty("GetAllAlertTimeout"));
                    AlertConditionSettingFragment2.this.host.hideProgress();
                }
            });
        }
        // A negative send result means nothing went out, so progress is hidden here.
        if (sendResult < 0) {
            ToastUtil.show(this.activity, getResourceText(sendResult));
            this.host.hideProgress();
        }
    }

    /**
     * Builds the EventManager event with the stock under "stkItem" inside "Config" and hands it to
     * the host.
     */
    private void sendStockAlert(STKItem item) {
        Bundle b = new Bundle();
        b.putString("FunctionType", "EventManager");
        b.putString("FunctionEvent", "AlertNotification");
        Bundle eventData = new Bundle();
        eventData.putParcelable("stkItem", item);
        b.putBundle("Config", eventData);
        this.host.sendEvent(b);
    }

    /**
     * Highlights the matching tab's text and underline and gives the other tab the plain text
     * color. It reads indexes 0 and 1, so at least two tabs must exist. An id matching neither
     * leaves every underline hidden.
     */
    private void selectTab(String selectedTabId) {
        resetTabs();
        if (selectedTabId.equals(this.tabIds[0])) {
            this.tabButtons[0].setBackgroundResource(ColorUtil.getThemeColor(ThemeColors.TAB_BACKGROUND));
            this.tabButtons[0].setTextColor(ColorUtil.getThemeColor(ThemeColors.HIGHLIGHT_COLOR));
            this.tabLines[0].setVisibility(View.VISIBLE);
            this.tabButtons[1].setBackgroundResource(ColorUtil.getThemeColor(ThemeColors.TAB_BACKGROUND));
            this.tabButtons[1].setTextColor(ColorUtil.getThemeColor(ThemeColors.TEXT_COLOR));
            this.tabLines[1].setVisibility(View.GONE);
        } else if (selectedTabId.equals(this.tabIds[1])) {
            this.tabButtons[0].setBackgroundResource(ColorUtil.getThemeColor(ThemeColors.TAB_BACKGROUND));
            this.tabButtons[0].setTextColor(ColorUtil.getThemeColor(ThemeColors.TEXT_COLOR));
            this.tabLines[0].setVisibility(View.GONE);
            this.tabButtons[1].setBackgroundResource(ColorUtil.getThemeColor(ThemeColors.TAB_BACKGROUND));
            this.tabButtons[1].setTextColor(ColorUtil.getThemeColor(ThemeColors.HIGHLIGHT_COLOR));
            this.tabLines[1].setVisibility(View.VISIBLE);
        }
    }

    /**
     * Needs the action bar's height, since the tab row takes it. The subtitle row is 24 passed
     * through getDimensionSize.
     */
    private void setupViews() {
        this.middleFrame = (LinearLayout) this.rootView.findViewById(IdRes.middle_frame_layout);
        this.listContainer = (LinearLayout) this.middleFrame.findViewById(IdRes.listview_layout);
        LinearLayout tabLayout = (LinearLayout) this.middleFrame.findViewById(IdRes.btn_layout);
        tabLayout.setOrientation(LinearLayout.HORIZONTAL);
        tabLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, actionBar().getHeight()));
        buildTabs(tabLayout);
        selectTab(this.selectedTabId);
        LinearLayout subtitleLayout = (LinearLayout) this.middleFrame.findViewById(IdRes.include_alert_setting);
        ViewGroup.LayoutParams subtitleLayoutParams = subtitleLayout.getLayoutParams();
        subtitleLayoutParams.height = (int) ViewUtil.getDimensionSize(this.activity, 24);
        subtitleLayout.setLayoutParams(subtitleLayoutParams);
        subtitleLayout.setBackgroundColor(ColorUtil.getThemeColor(ThemeColors.SUBTITLE_BACKGROUND));
        bindSubtitles(subtitleLayout);
    }

    /**
     * Replaces what listContainer holds (the list, or an earlier hint) with a full-size tappable
     * frame. Tapping opens the stock picker.
     */
    private void showEmptyView() {
        FrameLayout.LayoutParams view_param = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        FrameLayout will_show_view = new FrameLayout(this.activity);
        will_show_view.setLayoutParams(view_param);
        will_show_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the same stock popup and selection listener as the add button.
                AlertConditionSettingFragment2.this.popupWindow = ActivityNavigator.showStockPopup(AlertConditionSettingFragment2.this.activity, AlertConditionSettingFragment2.this.host, AlertConditionSettingFragment2.this.config, AlertConditionSettingFragment2.this.alertListener);
                StockSelector.setListener(new ItemActionListener() {
                    @Override
                    public void onItemSelected(STKItem item, int status) {
                        Bundle b = new Bundle();
                        b.putString("FunctionType", "EventManager");
                        b.putString("FunctionEvent", "AlertNotification");
                        Bundle eventData = new Bundle();
                        eventData.putParcelable("stkItem", item);
                        b.putBundle("Config", eventData);
                        AlertConditionSettingFragment2.this.host.sendEvent(b);
                        AlertConditionSettingFragment2.this.popupWindow.dismiss();
                    }

                    @Override
                    public boolean onItemAction(STKItem item, ItemSelection selection, int itemPosition) {
                        return false;
                    }
                });
            }
        });
        StringBuffer sb = new StringBuffer();
        // Two lines of text, the no-item message and the tap hint, each empty when its key is
        // missing.
        sb.append(this.textProperties.getProperty("ALERT_CONDITION_SETTING_NO_ITEM", "")).append("\n").append(this.textProperties.getProperty("ALERT_CONDITION_SETTING_TAP_SCREEN_TO_ADD_ALERT", ""));
        TextView textView = new TextView(this.activity);
        textView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        textView.setGravity(Gravity.CENTER);
        ViewUtil.setStyledText(textView, sb.toString(), (int) ViewUtil.getScreenWidth(this.activity), ViewUtil.getDimensionSize(this.activity, this.noItemTextSize), getResources().getColor(ColorRes.white));
        will_show_view.addView(textView, view_param);
        // The container is stretched to fill its parent so the whole area takes the tap.
        this.listContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        this.listContainer.removeAllViews();
        this.listContainer.addView(will_show_view);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Loaded here so every later step can read text and config keys.
        this.textProperties = PropertyLoader.getTextProperties(activity);
        this.configProperties = PropertyLoader.getConfigProperties(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // screenWidth is fixed here for the fragment's life and reused by every width calculation.
        this.screenWidth = (int) ViewUtil.getScreenWidth(this.activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Build number 3 gets a menu button on the left. Any other build gets a Back button that
        // saves alert status, resets currentCommand and pops this fragment.
        this.host.setActionBarEnabled(true);
        if (GlobalConfig.buildNumber == 3) {
            this.actionBarView = inflater.inflate(LayoutIds.actionbar_alert_condition_setting_v3, container, false);
            this.leftButton = (Button) this.actionBarView.findViewById(IdRes.left);
            this.leftButton.setBackgroundResource(DrawableRes.btn_menu);
            ((ViewGroup.MarginLayoutParams) this.leftButton.getLayoutParams()).leftMargin = (int) ViewUtil.getDimensionSize(this.activity, 5);
            ((ViewGroup.MarginLayoutParams) this.leftButton.getLayoutParams()).width = (int) ViewUtil.getDimensionSize(this.activity, 30);
            ((ViewGroup.MarginLayoutParams) this.leftButton.getLayoutParams()).height = (int) ViewUtil.getDimensionSize(this.activity, 30);
            this.leftButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertConditionSettingFragment2.this.host.openMenu();
                }
            });
            this.titleView = (TextView) this.actionBarView.findViewById(IdRes.text);
        } else {
            this.actionBarView = inflater.inflate(LayoutIds.actionbar_normal, container, false);
            this.leftButton = (Button) this.actionBarView.findViewWithTag("BtnLeft");
            this.leftButton.setText(this.textProperties.getProperty("BACK", ""));
            this.leftButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertConditionSettingFragment2.this.saveAlertStatus();
                    AlertConditionSettingFragment2.this.currentCommand = -999;
                    AlertConditionSettingFragment2.this.host.hideProgress();
                    AlertConditionSettingFragment2.this.getFragmentManager().popBackStack();
                }
            });
            this.rightButton = (Button) this.actionBarView.findViewWithTag("BtnRight");
            this.rightButton.setVisibility(View.GONE);
            this.titleView = (TextView) this.actionBarView.findViewWithTag("Text");
        }
        this.titleView.setTextColor(getResources().getColor(ColorRes.white));
        this.titleView.setText(this.textProperties.getProperty("ALERT_CONDITION_SETTING_TITLE", "警示設定"));
        // Looked up by tag, which works for both action bar layouts; the notification switch is
        // added there.
        this.actionBarRightLayout = (LinearLayout) this.actionBarView.findViewWithTag("ActionBarRightLayout");
        addNotificationSwitch(this.actionBarRightLayout);
        actionBar().setDisplayShowCustomEnabled(true);
        actionBar().setDisplayShowHomeEnabled(false);
        actionBar().setBackgroundDrawable(null);
        actionBar().setCustomView(this.actionBarView);
        // Order matters: loadDimensions sets tabCount, loadResources uses it, and setupViews below
        // needs both plus the inflated rootView.
        loadDimensions();
        loadResources();
        this.rootView = inflater.inflate(LayoutIds.fragment_alert_condition_setting_v3, container, false);
        // -16777216 is 0xFF000000, which is opaque black.
        this.rootView.setBackgroundColor(-16777216);
        Button addAlertBtn = (Button) this.rootView.findViewById(IdRes.androidcht_ui_alerm_setting_confirm_button);
        addAlertBtn.getLayoutParams().height = (int) ViewUtil.getDimensionSize(this.activity, 40);
        addAlertBtn.setBackgroundResource(ColorUtil.getThemeColor(ThemeColors.ADD_BUTTON_BACKGROUND));
        addAlertBtn.setText(this.textProperties.getProperty("ALERT_SETTING_ADD_ALERT", ""));
        addAlertBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertConditionSettingFragment2.this.popupWindow = ActivityNavigator.showStockPopup(AlertConditionSettingFragment2.this.activity, AlertConditionSettingFragment2.this.host, AlertConditionSettingFragment2.this.config, AlertConditionSettingFragment2.this.alertListener);
                StockSelector.setListener(new ItemActionListener() {
                    @Override
                    public void onItemSelected(STKItem item, int status) {
                        Bundle b = new Bundle();
                        b.putString("FunctionType", "EventManager");
                        b.putString("FunctionEvent", "AlertNotification");
                        Bundle eventData = new Bundle();
                        eventData.putParcelable("stkItem", item);
                        b.putBundle("Config", eventData);
                        AlertConditionSettingFragment2.this.host.sendEvent(b);
                        AlertConditionSettingFragment2.this.popupWindow.dismiss();
                    }

                    @Override
                    public boolean onItemAction(STKItem item, ItemSelection selection, int itemPosition) {
                        return false;
                    }
                });
            }
        });
        this.deleteButton = (Button) this.rootView.findViewById(IdRes.androidcht_ui_alerm_setting_delete_button);
        this.deleteButton.getLayoutParams().height = (int) ViewUtil.getDimensionSize(this.activity, 40);
        this.deleteButton.setBackgroundResource(ColorUtil.getThemeColor(ThemeColors.DELETE_BUTTON_BACKGROUND));
        this.deleteButton.setText(this.textProperties.getProperty("ALERT_SETTING_DELETE_ALERT", ""));
        this.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogHelper.showConfirm(AlertConditionSettingFragment2.this.activity, android.R.drawable.ic_dialog_alert, AlertConditionSettingFragment2.this.textProperties.getProperty("MSG_NOTIFICATION", "訊息通知"), AlertConditionSettingFragment2.this.textProperties.getProperty("ALERT_CONDITION_SETTING_DELETE_ALL_MESSAGE", "確認刪除?"), AlertConditionSettingFragment2.this.textProperties.getProperty("OK", "確定"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Joins every code with a trailing comma, such as "A,B,", for
                        // deleteAllAlerts.
                        StringBuilder deleteCodes = new StringBuilder();
                        for (int j = 0; j < AlertConditionSettingFragment2.this.stockCodes.size(); j++) {
                            deleteCodes.append((String) AlertConditionSettingFragment2.this.stockCodes.get(j)).append(",");
                        }
                        AlertConditionSettingFragment2.this.deleteAllAlerts(deleteCodes.toString());
                        dialog.dismiss();
                    }
                }, AlertConditionSettingFragment2.this.textProperties.getProperty("CANCEL", "取消"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                }).show();
            }
        });
        // Runs last, after rootView and the tab data exist.
        setupViews();
        return this.rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Saves the tab and command that loadResources reads back.
        PreferenceStore preferenceStore = new PreferenceStore(this.activity);
        preferenceStore.open();
        preferenceStore.putString("AlertConditionSettingtabID", this.selectedTabId);
        preferenceStore.putInt("currentCommand", this.currentCommand);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Runs on every return to the screen, so the push snapshot and the list are fetched again each
     * time.
     */
    @Override
    public void onResume() {
        super.onResume();
        // While the "S" channel is down nothing loads, and settingData and the rows stay as they
        // were.
        if (NetworkManager.getInstance().isConnected("S")) {
            loadSettingData();
            requestAlertList();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key code 4 is the back key. It saves alert status, refreshes the switch, resets the
        // command and pops the fragment. Every key, back or not, hides progress and returns true.
        if (keyCode == 4) {
            saveAlertStatus();
            FunctionUtil.refreshAlertSwitch(this.activity);
            this.currentCommand = -999;
            getFragmentManager().popBackStack();
        }
        this.host.hideProgress();
        return true;
    }

    /**
     * Packs the enabled push items into one saved value and one message string. Each checked item
     * adds 2 to the power of its numeric code. Checked codes "02" and "05" give 4 + 32 = 36, and
     * with the manager enabled the saved value is "136". The message lists every enabled item, as
     * in "02,Y;05,N;". Runs loadSettingData first if onResume has not, which it skips while the
     * "S" channel is disconnected.
     */
    private void saveAlertStatus() {
        PushManager pm = PushManager.getInstance();
        if (this.settingData == null) {
            loadSettingData();
        }
        String mainCodeOff = "0";
        BigInteger settingValueBigInteger = new BigInteger("0");
        // Base 2, so each checked code sets the bit whose index is the code's number.
        BigInteger maskValue = new BigInteger("2");
        String settingMessage = "";
        // Disabled items add no bit, are left out of the message and leave the PushManager item
        // unchanged.
        for (int i = 0; i < this.settingData.count; i++) {
            if (this.settingData.enabled[i]) {
                if (this.settingData.codes[i].equals("02")) {
                    // The "02" item takes the notification switch state rather than the
                    // snapshot's.
                    this.settingData.checked[i] = this.switchOn;
                }
                if (this.settingData.checked[i]) {
                    // Codes must parse as decimal integers. BigInteger keeps large codes exact:
                    // code "70" adds 2^70, which is past the long range.
                    settingValueBigInteger = settingValueBigInteger.add(maskValue.pow(Integer.parseInt(this.settingData.codes[i])));
                }
                settingMessage = settingMessage + this.settingData.codes[i] + "," + (this.settingData.checked[i] ? "Y" : "N") + ";";
                // pm.getItem(i) must return the item the snapshot copied at index i, so
                // PushManager's order must not change between the two steps.
                pm.getItem(i).checked = this.settingData.checked[i];
            }
        }
        String settingValue = (pm.isEnabled() ? "1" : mainCodeOff) + settingValueBigInteger.toString();
        PreferenceUtil.putString(this.activity, "pushMessageStatus", settingMessage);
        FunctionUtil.saveAlertCodes(this.activity, settingValue);
    }
}
