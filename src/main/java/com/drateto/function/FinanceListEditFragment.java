/*
 * Edits one watch-list group on two ViewPager pages. Page 0 lists the group's codes with delete
 * marks, drag reordering, voice toggles and news and alert shortcuts; page 1 lists the same codes
 * with their alert-condition counts and alert deletion per row or for all rows. Both pages share
 * groupItemCodes, groupItemData, alertData, deleteSet and hornSet, which onCreate fills from the
 * config bundle or saved state and onSaveInstanceState writes back. Requests go out through
 * PublishTelegram, and their TelegramCallback replies post Message codes to handler, which changes
 * alertData or saves the group and refreshes both adapters. onResume loads alert data through
 * requestGroupItems; the back and delete buttons save through saveGroup.
 */
package com.drateto.function;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.drateto.function.t9.AddCustomHelper;
import com.drateto.function.t9.StockSearchHelper;
import com.drateto.function.util.AccountUtils;
import com.drateto.function.util.ActivityNavigator;
import com.drateto.function.util.CustomListDb;
import com.drateto.function.util.FunctionUtil;
import com.drateto.function.util.GroupUtil;
import com.drateto.loginflow.LoginHelper;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.GlobalConfig;
import com.drateto.variable.object.ItemActionListener;
import com.drateto.variable.object.ItemSelection;
import com.drateto.variable.object.PushManager;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.trade.ICloudSyncListener;
import com.drateto.variable.object.trade.TradeActivity;
import com.drateto.variable.object.trade.TradeManager;
import com.drateto.variable.utility.ColorUtil;
import com.drateto.finance.sqlite.util.PreferenceStore;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.DratetoCheckBox;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.SwitchButton;
import com.drateto.widget.TouchInterceptorListView;
import com.drateto.widget.dialog.FinanceDialogBuilder;
import com.drateto.widget.dialog.DialogHelper;

import com.drateto.network.TelegramCallback;
import com.drateto.network.TelegramEvent;
import com.drateto.network.TelegramResponse;
import com.drateto.network.UserSession;
import com.drateto.telegram.request.RequestBuilder;
import com.drateto.skin.theme.color.ThemeColors;

import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads activity, host, config, textProperties, configProperties and pendingListener without
 * declaring them, so all come from BaseFragment.
 */
public class FinanceListEditFragment extends BaseFragment {
    private View actionBarView;
    private View contentView;
    /**
     * Action-bar right button. It is visible only while page 1 is shown, and updateDeleteButton
     * enables it only while some group code has a key in alertData.
     */
    private Button deleteAllButton;
    /**
     * Holds the two indicator dots added in onCreateView; updatePageDots paints the dot at the
     * current page index white and the other gray.
     */
    private LinearLayout dotLayout;
    /**
     * Page 0 list, assigned in createPageView. onPause reads its first visible row, so page 0 must
     * have been created before the fragment pauses.
     */
    private TouchInterceptorListView dragListView;
    /**
     * Recreated each time page 0 is instantiated; every data change calls notifyDataSetChanged on
     * both adapters so the two pages stay in the same row order.
     */
    private EditAdapter editAdapter;

    /**
     * Page 1 list. Its scroll position is copied to dragListView and back, so both pages show the
     * same rows.
     */
    private ListView alertListView;
    private SwitchButton alertSwitch;
    private SwitchButton ttsSwitch;
    private AlertAdapter alertAdapter;

    /**
     * Returned by ActivityNavigator.showStockSearch when the add button is tapped; the selection
     * listeners dismiss it before opening the add screen.
     */
    private PopupWindow popupWindow;
    private ViewPager viewPager;

    // 重要參數記得存檔，否則會遺失
    private String[] groupIds;
    /**
     * Group key. The add-custom listeners compare it with the reported groupKey, so only additions
     * to this group change the lists.
     */
    private String gid;
    private String groupName;
    /**
     * Group string sent to the server by saveGroup; a non-null trade name from TradeManager
     * replaces it.
     */
    private String groupNameText = "";
    /**
     * Ordered item codes; a row index in both adapters is an index into this array. A single empty
     * string means an empty group: both adapters report zero rows and the add listener drops it
     * before appending.
     */
    String[] groupItemCodes;
    /**
     * Value of GlobalConfig.reportPriceOn taken on first creation; saveGroup and the voice switch
     * compare against it to set GlobalConfig.reportPriceChanged.
     */
    private boolean originalReportPrice;
    /**
     * Pixel top of the first visible row; with scrollPosition it restores a freshly created page
     * and mirrors one list onto the other.
     */
    private int scrollOffset;
    private int scrollPosition;
    /**
     * Maps a code to an ArrayList of condition Bundles with keys ConditionType, ConditionValue and
     * ConditionCount. Message 0 replaces it whole; messages 3 and 4 clear it or drop one code.
     */
    private Bundle alertData;
    /**
     * Maps a code to its delete mark. Unticking stores false rather than removing the key, so the
     * size counts every code touched, not only marked ones.
     */
    private Bundle deleteSet;
    /**
     * Maps a code to its STKItem. The adapters cast the entry and read marketType, so every code
     * in groupItemCodes needs an entry here.
     */
    private Bundle groupItemData;
    /**
     * Codes with voice price on; the horn icon keeps its size within the TTS_Max_Limit property.
     */
    private Bundle hornSet;
    /**
     * Current page index, 0 for editing and 1 for alerts; it survives recreation through saved
     * state.
     */
    private int page;
    /**
     * modified marks unsaved edits; needRefresh makes onResume reload alerts once after each
     * pause; requestPending blocks a second save while one is in flight.
     */
    private boolean modified = false, needRefresh = true, requestPending;
    private boolean finishOnSave = false;
    /**
     * Computed in saveGroup before the request and read again inside its reply callback to store
     * the group locally.
     */
    private String userId = "", groupItemString = "";
    /**
     * 個股選擇監聽事件
     */
    private ItemActionListener stockSelectListener = new ItemActionListener() {
        @Override
        public boolean onItemAction(STKItem item, ItemSelection itemSelection, int row) {
            return false;
        }

        // Closes the search popup, opens the add screen for the picked item, then waits for
        // AddCustomHelper to report which group received it.
        @Override
        public void onItemSelected(STKItem item, int functionId) {
            popupWindow.dismiss();
            ActivityNavigator.showAddCustom(activity, host, config, item, false);

            // Appends the new code at the end. Example: ["A","B"] plus code "C" gives
            // ["A","B","C"]; [""] first becomes [] and then ["C"]. Nothing checks for a code
            // already present, so a repeat gets a second row while groupItemData keeps one entry
            // under that key.
            AddCustomHelper.setOnAddCustomListener((groupKey, addType, stkItem, quoteOrder, pushAlert) -> {
                if (gid.equals(groupKey)) {
                    if (groupItemCodes.length == 1 && groupItemCodes[0].isEmpty())
                        groupItemCodes = new String[0];
                    // The array grows by one slot; the loop copies the old codes into the first
                    // slots and puts the new code in the last.
                    int itemCount = groupItemCodes.length + 1;
                    String[] origin = groupItemCodes;
                    groupItemCodes = new String[itemCount];
                    for (int i = 0; i < groupItemCodes.length; i++) {
                        if (i == groupItemCodes.length - 1) {
                            groupItemCodes[i] = stkItem.code;
                        } else {
                            groupItemCodes[i] = origin[i];
                        }
                    }
                    // Stored under its code so the adapters can look up the STKItem for the new
                    // row.
                    groupItemData.putParcelable(stkItem.code, stkItem);
                    // Notifications are posted to the UI thread so the list views change there,
                    // whatever thread runs the listener.
                    activity.runOnUiThread(() -> {
                        editAdapter.notifyDataSetChanged();
                        alertAdapter.notifyDataSetChanged();
                    });
                }
            });
        }
    };
    /**
     * 刪除按鈕監聽事件
     */
    private View.OnClickListener deleteAllClickListener = new View.OnClickListener() {
        // Asks for confirmation, then sends one deleteAlerts request covering every code in the
        // group.
        @Override
        public void onClick(View arg0) {
            FinanceDialogBuilder dialog = DialogHelper.createFinanceDialog(activity);
            dialog.setTitle(PropertyLoader.getMessageProperties(activity).getProperty("MSG_NOTIFICATION", ""));
            dialog.setMessage(PropertyLoader.getMessageProperties(activity).getProperty("FINANCE_LIST_MANAGER_EDIT_DELETE_ALL_HINT", ""));
            dialog.setPositiveButton(PropertyLoader.getMessageProperties(activity).getProperty("DIALOG_OK", ""), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    // On every outcome below (reply, timeout, or a negative send result)
                    // host.reloadPage follows this call.
                    host.updateUi();

                    // Codes are joined with a trailing comma: ["A","B"] becomes "A,B,".
                    StringBuilder deleteSymbols = new StringBuilder();
                    for (String code : groupItemCodes) {
                        deleteSymbols.append(code).append(",");
                    }

                    // send returns a negative number when the request cannot go out; that case is
                    // handled after the call with getResourceText.
                    int result = PublishTelegram
                            .getInstance()
                            .send(RequestBuilder.getInstance().deleteAlerts(deleteSymbols.toString(),
                                            LoginHelper.loginId),
                                    new TelegramCallback() {
                                        @Override
                                        public void onResponse(TelegramResponse telegram) {
                                            String resultString = ParserTelegram.parseResultCode(telegram.content);

                                            // Success needs status 0, errorCode 0 and result code
                                            // "000"; then message 3 clears alertData. A reply
                                            // carrying "005" fails without a toast.
                                            if (telegram.status == 0
                                                    && telegram.errorCode == 0
                                                    && resultString.equals("000")) {
                                                handler.sendEmptyMessage(3);
                                            } else if (!resultString.equals("005")) {
                                                ToastUtil.show(activity, telegram.message);
                                            }
                                            host.reloadPage();
                                        }

                                        @Override
                                        public void onTimeout() {
                                            ToastUtil.show(activity, textProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                                            host.reloadPage();
                                        }
                                    });

                    if (result < 0) {
                        ToastUtil.show(activity, getResourceText(result));
                        host.reloadPage();
                    }
                }
            });
            // Cancel has no listener, so the dialog closes and nothing is sent.
            dialog.setNegativeButton(PropertyLoader.getMessageProperties(activity).getProperty("DIALOG_CANCEL", ""), null);
            dialog.show();
        }
    };
    /**
     * 編輯頁與提醒頁的分頁 adapter
     */
    private PagerAdapter pagerAdapter = new PagerAdapter() {
        // Builds a fresh page view and adds it to the pager; for page 0 or 1 this also replaces
        // editAdapter or alertAdapter.
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = createPageView(container, position);
            container.addView(view);
            return view;
        }

        @Override
        public int getCount() {
            // Exactly two pages, so createPageView is only asked for positions 0 and 1.
            return 2;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the ViewPager treat every page as changed, so a data-set change
            // rebuilds both pages through instantiateItem.
            return PagerAdapter.POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Each page view is also its own key object returned from instantiateItem.
            return arg0 == arg1;
        }

    };
    /**
     * 群組編輯切換頁面監聽事件
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        // Keeps page, the delete-all button, the edit layout, the dots and the title in step with
        // the visible page.
        @Override
        public void onPageSelected(int position) {
            page = position;
            // Page 1 shows the delete-all button and hides the layout with id
            // androidcht_ui_finance_edit_layout; page 0 does the reverse.
            deleteAllButton.setVisibility(page == 1 ? View.VISIBLE : View.INVISIBLE);
            LinearLayout layout = contentView.findViewById(R.id.androidcht_ui_finance_edit_layout);
            layout.setVisibility(page == 1 ? View.INVISIBLE : View.VISIBLE);
            updatePageDots(page);
            TextView text = actionBarView.findViewById(R.id.text);
            if (page == 0)
                text.setText(groupName + " : "
                        + textProperties.getProperty("FINANCE_LIST_MANAGER_EDIT_ACTIONBAR_TITLE", ""));
            else
                text.setText(groupName + " : "
                        + textProperties.getProperty("FINANCE_LIST_MANAGER_EDIT_ALERT_NOTIFICATION", ""));
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * user's attention list update handler
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Codes: 0 replaces alertData with msg.obj, 3 clears it, 4 removes the code in
            // msg.obj, 5 follows a successful save, 6 saves then leaves, 7 saves and stays. The
            // Handler has no Looper argument, so it runs on the thread that created the fragment.
            switch (msg.what) {
                case 0:
                    // msg.obj is the Bundle parsed by ParserTelegram in requestGroupItems.
                    FinanceListEditFragment.this.alertData = (Bundle) msg.obj;
                    editAdapter.notifyDataSetChanged();
                    alertAdapter.notifyDataSetChanged();
                    // Each alert case refreshes both adapters and the delete-all button so counts
                    // and button state match the new alertData.
                    updateDeleteButton();
                    return true;
                case 3:
                    //清除條件單
                    FinanceListEditFragment.this.alertData.clear();
                    editAdapter.notifyDataSetChanged();
                    alertAdapter.notifyDataSetChanged();
                    updateDeleteButton();
                    return true;
                case 4:
                    //清除條件單
                    FinanceListEditFragment.this.alertData.remove((String) msg.obj);
                    editAdapter.notifyDataSetChanged();
                    alertAdapter.notifyDataSetChanged();
                    updateDeleteButton();
                    return true;
                case 5:
                    // The local group copy is refreshed before the screen is left or redrawn.
                    CustomListDb.refreshGroup(activity, gid);
                    // A false finishOnSave leaves the screen. A true finishOnSave, which message
                    // 7 sets, stays and clears modified.
                    if (!finishOnSave) {
                        activity.onBackPressed();
                    } else {
                        modified = false;
                        editAdapter.notifyDataSetChanged();
                        alertAdapter.notifyDataSetChanged();
                    }
                    return true;
                case 6:
                    // Set before saving and cleared only in saveGroup's onResponse; while it is
                    // true the back button leaves without saving and the delete button does
                    // nothing.
                    requestPending = true;
                    finishOnSave = false;
                    saveGroup();
                    return true;
                case 7:
                    requestPending = true;
                    finishOnSave = true;
                    saveGroup();
                    return true;

                default:
                    break;
            }
            return false;
        }
    });
    AdapterView.OnItemClickListener alertItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Stays null when the item has no marketType or no news config file exists for it, and
            // then the click does nothing.
            String alertKey = null;
            // The lookup uses marketType alone, while EditAdapter looks up the same file name by
            // marketType plus subType.
            if (((STKItem) FinanceListEditFragment.this.groupItemData.getParcelable(groupItemCodes[position])).marketType != null)
                alertKey = FunctionUtil.getNewsConfigFile(activity, ((STKItem) FinanceListEditFragment.this.groupItemData.getParcelable(groupItemCodes[position])).marketType);
            if (alertKey != null) {
                // Asks host to show the AlertNotification event for this row's STKItem;
                // EditAdapter's alert icon builds the same bundle.
                Bundle bundle = new Bundle();
                bundle.putString("FunctionType", "EventManager");
                bundle.putString("FunctionEvent",
                        "AlertNotification");

                Bundle configBundle = new Bundle();
                configBundle.putParcelable("stkItem", FinanceListEditFragment.this.groupItemData
                        .getParcelable(groupItemCodes[position]));
                bundle.putBundle("Config", configBundle);
                host.restoreState(bundle);
            }
        }
    };
    /**
     * Reply handler for saveItemConditions. On success it turns on the first push setting of type
     * "02", saves push settings and reloads alerts through requestGroupItems, which posts message
     * 0.
     */
    private TelegramCallback alertResponseListener = new TelegramCallback() {
        @Override
        public void onResponse(TelegramResponse telegram) {
            String resultString = ParserTelegram.parseResultCode(telegram.content);

            if (telegram.status == 0 && telegram.errorCode == 0 && resultString.equals("000")) {
                // The loop stops at the first "02" item, unlike the alert switch, which sets every
                // "02" item.
                for (PushManager.PushSettingItem item : PushManager.getInstance().getSettings()) {
                    if (item.type.equals("02")) {
                        item.enabled = true;
                        break;
                    }
                }
                FunctionUtil.savePushSettings(activity);

                requestGroupItems();
            } else {
                ToastUtil.show(activity, telegram.message);
                host.reloadPage();
            }
        }

        @Override
        public void onTimeout() {
            ToastUtil.show(activity, textProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            host.reloadPage();
        }
    };

    /**
     * Resends this code's existing conditions plus a type "33" condition, so the news icon turns
     * it on. Example: one condition type "1", value "100", count "2" gives
     * "1_100__2,33_1__2147483647".
     */
    private void saveItemAlert(int position) {
        StringBuilder alertItemsString = new StringBuilder();
        ArrayList<Bundle> conditionList = null;
        Bundle item = new Bundle();
        // Null when the code has no alert entry; then only the "33" item is sent.
        conditionList = alertData.getParcelableArrayList(groupItemCodes[position]);
        if (conditionList != null && alertData.getParcelableArrayList(groupItemCodes[position]).size() != 0)
            for (int j = 0; j < alertData.getParcelableArrayList(groupItemCodes[position]).size(); j++) {
                item = (Bundle) alertData.getParcelableArrayList(groupItemCodes[position]).get(j);
                // alertData holds at least this code's list here, so every condition in the list
                // is appended.
                if (!alertData.isEmpty()) {
                    alertItemsString.append(item.getString("ConditionType")).append("_").append(item.getString("ConditionValue"))
                            .append("__").append(item.getString("ConditionCount")).append(",");
                }
            }
        // Each condition is written as type_value__count; this one has type "33", value "1" and
        // count Integer.MAX_VALUE, 2147483647.
        alertItemsString.append("33_1__" + Integer.MAX_VALUE);
        host.updateUi();
        // The reply is handled the same way as alertResponseListener: success enables push type
        // "02" and reloads alerts, failure shows the message.
        int result = PublishTelegram
                .getInstance()
                .send(RequestBuilder.getInstance().setAlerts(
                        groupItemCodes[position],
                        alertItemsString.toString(), LoginHelper.loginId),
                        new TelegramCallback() {
                            @Override
                            public void onResponse(TelegramResponse telegram) {
                                String resultString = ParserTelegram.parseResultCode(telegram.content);

                                if (telegram.status == 0 && telegram.errorCode == 0 && resultString.equals("000")) {
                                    for (PushManager.PushSettingItem pushItem : PushManager.getInstance().getSettings()) {
                                        if (pushItem.type.equals("02")) {
                                            pushItem.enabled = true;
                                            break;
                                        }
                                    }
                                    FunctionUtil.savePushSettings(activity);

                                    requestGroupItems();
                                } else {
                                    ToastUtil.show(activity, telegram.message);
                                    host.reloadPage();
                                }
                            }

                            @Override
                            public void onTimeout() {
                                ToastUtil.show(activity, textProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                                host.reloadPage();
                            }
                        });

        if (result < 0) {
            ToastUtil.show(activity, getResourceText(result));
            host.reloadPage();
        }
    }

    /**
     * 判斷是否提醒條件單有被刪淨
     */
    private void updateDeleteButton() {
        // Enables delete-all when any code has a key in alertData, even if its list is empty;
        // otherwise disables it. createPageView calls this, so deleteAllButton and alertData must
        // already be set.
        boolean bl = true;
        if (groupItemCodes != null)
            for (String code : groupItemCodes) {
                if (alertData.containsKey(code)) {
                    deleteAllButton.setEnabled(true);
                    bl = false;
                }
            }

        if (bl)
            deleteAllButton.setEnabled(false);
    }

    private void updatePageDots(int position) {
        // An index outside the dot count leaves the dots unchanged.
        if (position < 0 || position >= dotLayout.getChildCount())
            return;
        for (int i = 0; i < dotLayout.getChildCount(); i++)
            dotLayout.getChildAt(i).setBackgroundResource(R.drawable.ic_dot_gray);
        // After all dots turn gray, only the dot for the given page turns white.
        dotLayout.getChildAt(position).setBackgroundResource(R.drawable.ic_dot_white);
    }

    /**
     * Position 0 inflates the edit page, position 1 the alert page; any other position returns
     * null. Both share scrollPosition and scrollOffset so a new page opens at the last row shown.
     */
    private View createPageView(ViewGroup container, int position) {
        View pageView = null;

        if (position == 0) {
            pageView = activity.getLayoutInflater().inflate(
                    R.layout.page_finance_list_edit_manager_edit_v3, container, false);
            // Page 0 has five fixed 50dp columns plus the name column, which takes the rest of the
            // screen width: at 1080px width and density 3, each column is 150px and the name gets
            // 1080 - 750 = 330px.
            int titleHeight = (int) ViewUtil.dpToPixel(activity, 24);
            int editWidth = (int) ViewUtil.dpToPixel(activity, 50);
            // dpToPixel gives the text size in pixels, passed to setTextFit with each column's
            // width.
            float textSize = ViewUtil.dpToPixel(activity, 18);

            pageView.findViewWithTag("ViewTitle").setLayoutParams(
                    new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, titleHeight));

            android.widget.LinearLayout.LayoutParams titleLP = new android.widget.LinearLayout.LayoutParams(editWidth,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            TextView selectView, nameView, newsView, hornView, alertView, moveView;
            selectView = (TextView) pageView.findViewWithTag("TextTitleSelect");
            nameView = (TextView) pageView.findViewWithTag("TextTitleName");
            newsView = (TextView) pageView.findViewWithTag("TextTitleNews");
            hornView = (TextView) pageView.findViewWithTag("TextTitleHorn");
            alertView = (TextView) pageView.findViewWithTag("TextTitleAlert");
            moveView = (TextView) pageView.findViewWithTag("TextTitleSort");

            selectView.setLayoutParams(titleLP);
            nameView.setLayoutParams(new LinearLayout.LayoutParams((int) ViewUtil.getScreenWidth(activity) - (editWidth * 5),
                    ViewGroup.LayoutParams.MATCH_PARENT));
            hornView.setLayoutParams(titleLP);
            newsView.setLayoutParams(titleLP);
            alertView.setLayoutParams(titleLP);
            moveView.setLayoutParams(titleLP);

            ViewUtil.setTextFit(selectView,
                    textProperties.getProperty("FINANCE_LIST_MANAGER_EDIT_SELECT"),
                    editWidth, textSize);
            ViewUtil.setTextFit(nameView,
                    textProperties.getProperty("FINANCE_LIST_MANAGER_EDIT_NAME"),
                    (int) ViewUtil.getScreenWidth(activity) - (editWidth * 5), textSize);
            ViewUtil.setTextFit(hornView,
                    textProperties.getProperty("FINANCE_LIST_MANAGER_EDIT_HORN"),
                    editWidth, textSize);
            ViewUtil.setTextFit(newsView,
                    textProperties.getProperty("FINANCE_LIST_MANAGER_EDIT_NEWS"), editWidth,
                    textSize);
            ViewUtil.setTextFit(alertView, textProperties.getProperty("FINANCE_LIST_MANAGER_EDIT_ALERT"),
                    editWidth, textSize);
            ViewUtil.setTextFit(moveView, textProperties.getProperty("FINANCE_LIST_MANAGER_EDIT_SORT"),
                    editWidth, textSize);

            // The select-all header is wired only if codes exist when the page is built.
            if (groupItemCodes != null) {
                selectView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        modified = true;
                        // deleteSet counts keys, including false marks. Example with codes A and
                        // B: tick A, untick A leaves {A:false}, size 1, so a tap marks both; tick
                        // A and B, untick B leaves {A:true,B:false}, size 2, so a tap clears all
                        // marks.
                        if (deleteSet.size() == groupItemCodes.length) {
                            deleteSet.clear();
                        } else {
                            for (String code : groupItemCodes)
                                deleteSet.putBoolean(code, true);
                        }
                        editAdapter.notifyDataSetChanged();
                    }
                });
            }

            // The drag list and editAdapter are replaced on each instantiation; the old adapter is
            // dropped.
            dragListView = pageView.findViewWithTag("ListviewDrag");
            editAdapter = new EditAdapter();
            dragListView.setAdapter(editAdapter);
            // Opens the new page at the last shared scroll position.
            dragListView.setSelectionFromTop(scrollPosition, scrollOffset);
            // 兩頁清單同步捲動位置
            dragListView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView listView, int firstVisibleItem) {
                    // Position and offset are copied when the scroll state changes, not on each
                    // onScroll frame; child 0 is null while the list is empty, which leaves the
                    // values unchanged.
                    View v = listView.getChildAt(0);
                    if (v != null) {
                        scrollPosition = listView.getFirstVisiblePosition();
                        scrollOffset = v.getTop();
                        alertListView.setSelectionFromTop(scrollPosition, scrollOffset);
                    }
                }

                @Override
                public void onScroll(AbsListView view, int x, int y, int z) {

                }
            });
            // On drop, selectedPosition -100 matches no row, so the hidden dragged row shows
            // again; a refresh runs only if the item moved or edits are pending.
            dragListView.setDropListener(new TouchInterceptorListView.DropListener() {
                @Override
                public void drop(int from, int to) {
                    editAdapter.selectedPosition = -100;
                    if (from != to || modified)
                        editAdapter.notifyDataSetChanged();
                }
            });
            dragListView.setDragListener(new TouchInterceptorListView.DragListener() {
                // Moves one element in place inside the array. Example: [A,B,C,D] from 0 to 2:
                // remove A gives [B,C,D], insert at 2 gives [B,C,A,D], copied back over orig.
                private void moveItem(Object[] orig, int from, int to) {
                    ArrayList<Object> list = new ArrayList<>();
                    for (int i = 0; i < orig.length; i++)
                        list.add(orig[i]);
                    list.add(to, list.remove(from));
                    for (int i = 0; i < orig.length; i++)
                        orig[i] = list.get(i);
                }

                @Override
                public void drag(int from, int to) {
                    // Runs for each step of a drag; moving the codes reorders both pages, since
                    // both index groupItemCodes.
                    if (from != to) {
                        modified = true;
                        moveItem(groupItemCodes, from, to);
                        // The row now at the drag target is hidden by EditAdapter.getView while
                        // the dragged item follows the finger.
                        editAdapter.selectedPosition = to;
                        editAdapter.notifyDataSetChanged();
                        alertAdapter.notifyDataSetChanged();
                    }
                }
            });
        } else if (position == 1) {
            // Page 1 has two fixed 80dp columns, delete and count, and the name column takes the
            // remaining screen width.
            pageView = activity.getLayoutInflater()
                    .inflate(R.layout.page_finance_list_edit_manager_alert_v3,
                            container, false);
            int titleHeight = (int) ViewUtil.dpToPixel(activity, 24);
            int alertWidth = (int) ViewUtil.dpToPixel(activity, 80);
            float textSize = ViewUtil.dpToPixel(activity, 18);

            pageView.findViewWithTag("ViewTitle").setLayoutParams(
                    new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, titleHeight));

            android.widget.LinearLayout.LayoutParams titleLP = new android.widget.LinearLayout.LayoutParams(alertWidth,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            TextView deleteView, nameView, conditionView;
            deleteView = (TextView) pageView.findViewWithTag("TextTitleDelete");
            nameView = (TextView) pageView.findViewWithTag("TextTitleName");
            conditionView = (TextView) pageView.findViewWithTag("TextTitleCondition");
            deleteView.setLayoutParams(titleLP);
            nameView.setLayoutParams(new LinearLayout.LayoutParams((int) ViewUtil.getScreenWidth(activity) - (alertWidth * 2),
                    ViewGroup.LayoutParams.MATCH_PARENT));
            conditionView.setLayoutParams(titleLP);
            ViewUtil.setTextFit(deleteView,
                    textProperties.getProperty("FINANCE_LIST_MANAGER_EDIT_DELETE"),
                    alertWidth, textSize);
            ViewUtil.setTextFit(nameView,
                    textProperties.getProperty("FINANCE_LIST_MANAGER_EDIT_NAME"),
                    (int) ViewUtil.getScreenWidth(activity) - (alertWidth * 2), textSize);
            ViewUtil.setTextFit(conditionView,
                    textProperties.getProperty("FINANCE_LIST_MANAGER_EDIT_NOTIFY"),
                    alertWidth, textSize);

            alertListView = pageView.findViewWithTag("ListviewAlert");
            alertAdapter = new AlertAdapter();
            alertListView.setAdapter(alertAdapter);
            // Mirrors the drag list: page 1 opens at the same row and copies its own scroll back
            // to dragListView.
            alertListView.setSelectionFromTop(scrollPosition, scrollOffset);
            alertListView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView listView, int firstVisibleItem) {
                    View v = listView.getChildAt(0);
                    if (v != null) {
                        scrollPosition = listView.getFirstVisiblePosition();
                        scrollOffset = v.getTop();
                        dragListView.setSelectionFromTop(scrollPosition, scrollOffset);
                    }
                }

                @Override
                public void onScroll(AbsListView view, int x, int y, int z) {

                }
            });
            // Row taps open the alert settings for that row's item.
            alertListView.setOnItemClickListener(alertItemClickListener);
        }
        // Runs once per page built, so the delete-all state reflects alertData when either page
        // appears.
        updateDeleteButton();
        return pageView;
    }

    /**
     * Resends this code's conditions without any type "33" condition, so the news icon turns it
     * off. If nothing else remains it deletes the code's alerts instead. Example: ["1_100__2",
     * "33_1__…"] sends "1_100__2,"; only "33" sends deleteAlerts.
     */
    private void saveItemConditions(int position) {
        StringBuilder alertItems = new StringBuilder();
        ArrayList<Bundle> conditionList = null;
        Bundle item = new Bundle();
        conditionList = alertData.getParcelableArrayList(groupItemCodes[position]);
        if (conditionList != null && alertData.getParcelableArrayList(groupItemCodes[position]).size() != 0)
            for (int j = 0; j < alertData.getParcelableArrayList(groupItemCodes[position]).size(); j++) {
                item = (Bundle) alertData.getParcelableArrayList(groupItemCodes[position]).get(j);
                // Type "33" entries are skipped; every other condition is written as
                // type_value__count with a trailing comma.
                if (!item.getString("ConditionType").equals("33")) {
                    alertItems.append(item.getString("ConditionType")).append("_").append(item.getString("ConditionValue"))
                            .append("__").append(item.getString("ConditionCount")).append(",");
                }
            }
        alertItems.append("");
        host.updateUi();
        int result = 0;

        // An empty string means every condition was type "33" or there were none, which takes the
        // delete branch.
        if (alertItems.toString().length() > 0) {
            result = PublishTelegram
                    .getInstance()
                    .send(RequestBuilder.getInstance().setAlerts(
                            groupItemCodes[position],
                            alertItems.toString(), LoginHelper.loginId),
                            alertResponseListener);
        } else {
            result = PublishTelegram
                    .getInstance()
                    .send(RequestBuilder.getInstance().deleteAlerts(groupItemCodes[position],
                            LoginHelper.loginId), alertResponseListener);
        }

        // Both branches share alertResponseListener, and a negative send result reloads the page
        // with a message.
        if (result < 0) {
            ToastUtil.show(activity, getResourceText(result));
            host.reloadPage();
        }
    }

    //判斷是否開啟即時訊息能顯示訂閱按鈕
    private boolean isNewsSubscribed(String newsKey) {
        // Reads the app-private XML file named newsKey and returns true only when the ITEM_CODE of
        // the first GROUP_ITEM in the first GROUP that has one is "33". A null key, a missing file
        // or any parse or lookup failure returns false.
        if (newsKey == null)
            return false;

        boolean isNewsSubscribedCode = false;
        try {
            // openFileInput opens the file from the app's internal files directory; a missing file
            // throws and lands in the catch below.
            InputStream configInput = activity.openFileInput(newsKey);
            DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory
                    .newInstance();
            DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
            Document doc = docBuilder.parse(configInput);
            configInput.close();

            // Normalizing merges adjacent text nodes, so the first child of ITEM_CODE holds the
            // whole code.
            doc.getDocumentElement().normalize();
            NodeList groupList = doc.getElementsByTagName("GROUP");

            for (int i = 0; i < groupList.getLength(); i++) {
                Element e = (Element) groupList.item(i);
                NodeList groupItemList = e.getElementsByTagName("GROUP_ITEM");

                // Groups without a GROUP_ITEM are skipped; only the first item of the first
                // matching group is checked.
                if (groupItemList.getLength() > 0) {
                    Element element = (Element) groupItemList.item(0);

                    String strMsg = element.getAttribute("inputType") + ",";
                    strMsg += element.getAttribute("hint") + ",";
                    strMsg += (element.getAttribute("editable").equals("1") ? "Y"
                            : "N") + ",";

                    String name = ((Element) element
                            .getElementsByTagName("ITEM_NAME").item(0))
                            .getChildNodes().item(0).getNodeValue();
                    strMsg += name + ",";

                    String code = ((Element) element
                            .getElementsByTagName("ITEM_CODE").item(0))
                            .getChildNodes().item(0).getNodeValue();
                    if (code.equals("33")) {
                        isNewsSubscribedCode = true;
                    }
                    // The search ends after the first group with items, whatever its code.
                    break;
                }
            }

        } catch (Exception e) {
            // Any exception, including a missing ITEM_NAME or ITEM_CODE element, is logged and
            // leaves the result false.
            e.printStackTrace();
        }

        return isNewsSubscribedCode;
    }

    private void requestGroupItems() {
        // Loads every alert for the user and posts the parsed Bundle as message 0, replacing
        // alertData.
        host.updateUi();

        int result = -1;

        // App codes "FEA", "FET" and "FE1" query through sendToServer with queryFeAlerts and parse
        // the decoded rawData; every other app code uses queryAlerts and parses content.
        if (GlobalConfig.appCode.equals("FEA")
                || GlobalConfig.appCode.equals("FET")
                || GlobalConfig.appCode.equals("FE1")) {
            result = PublishTelegram
                    .getInstance()
                    .sendToServer("S",
                            RequestBuilder.getInstance().queryFeAlerts(""),
                            new TelegramCallback() {
                                @Override
                                public void onResponse(TelegramResponse telegram) {
                                    // This path checks only status and errorCode, with no "000"
                                    // result code.
                                    if (telegram.status == 0 && telegram.errorCode == 0) {
                                        Message msg = new Message();
                                        msg.what = 0;
                                        msg.obj = ParserTelegram.parseAlertSettings(FunctionUtil.decodeData(telegram.rawData));
                                        handler.sendMessage(msg);
                                    } else {
                                        ToastUtil.show(activity, telegram.message);
                                        host.reloadPage();
                                    }
                                    host.reloadPage();
                                }

                                @Override
                                public void onTimeout() {
                                    ToastUtil.show(activity, textProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                                    host.reloadPage();
                                }
                            });

        } else
            result = PublishTelegram
                    .getInstance()
                    .send(RequestBuilder.getInstance().queryAlerts("",
                            LoginHelper.loginId), new TelegramCallback() {
                        @Override
                        public void onResponse(TelegramResponse telegram) {
                            String resultString = ParserTelegram.parseResultCode(telegram.content);

                            // This path also needs result code "000"; a reply carrying "005" fails
                            // without a toast.
                            if (telegram.status == 0 && telegram.errorCode == 0
                                    && resultString.equals("000")) {
                                Message msg = new Message();
                                msg.what = 0;
                                msg.obj = ParserTelegram.parseAlertData(telegram.content);
                                handler.sendMessage(msg);
                            } else if (!resultString.equals("005")) {
                                ToastUtil.show(activity, telegram.message);
                                host.reloadPage();
                            }
                            host.reloadPage();
                        }

                        @Override
                        public void onTimeout() {
                            ToastUtil.show(activity, textProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                            host.reloadPage();
                        }
                    });

        // A negative result from either send means nothing went out; the user sees the resource
        // text for that code.
        if (result < 0) {
            ToastUtil.show(activity, getResourceText(result));
            host.reloadPage();
        }
    }

    private void saveGroup() {
        // Splits the codes into kept and deleted lists, sends the updated list, and on success
        // rewrites the local group and posts message 5.
        StringBuilder newString = new StringBuilder();
        StringBuilder deleteString = new StringBuilder();
        for (String code : groupItemCodes) {
            // Only a true mark deletes; false marks left after unticking keep the code. Example:
            // codes [A,B,C] with {B:true} give "A,C," to keep and "B," to delete.
            if (deleteSet.containsKey(code) && deleteSet.getBoolean(code)) {
                deleteString.append(code).append(',');
            } else {
                newString.append(code).append(',');
            }
        }

        userId = FunctionUtil.getUserId(UserSession.getInstance().rawUserId);
        // Group item string built from the kept codes; it is stored locally after a successful
        // reply.
        groupItemString = GroupUtil.buildGroupItems(activity, gid, newString.toString());

        // An empty kept list means every code is marked or the group was empty; the
        // SOULD_SOUND_PLAY preference is then set to "0".
        if (newString.length() == 0) {
            PreferenceStore.putString(activity, "SOULD_SOUND_PLAY", "0");
        }

        StringBuilder groupList = new StringBuilder();
        // Group ids are rejoined with a trailing "@": "g1@g2" becomes "g1@g2@"; with no group list
        // the string stays empty.
        if (GroupUtil.hasGroupList(activity)) {
            groupIds = GroupUtil.getPreference(activity).getGroupIds(false).split("@");
            for (String id : groupIds)
                groupList.append(id).append("@");
        } else {
            groupList.append("");
        }

        // Name editing needs the resource flag on and GlobalConfig.groupNameLocked off; the
        // non-short-circuit & gives the same result as && here.
        boolean isOpenEditGroupName = this.activity.getResources().getBoolean(
                R.bool.IsOpenEditGroupName)
                & !GlobalConfig.groupNameLocked;

        groupNameText = FunctionUtil.buildGroupString(isOpenEditGroupName, groupItemString, groupList.toString());

        // A non-null trade name replaces both the group string sent to the server and the string
        // saved locally.
        String tradeName = TradeManager.instance.resolveGroupName(groupNameText);
        if (tradeName != null) {
            groupNameText = tradeName;
            groupItemString = tradeName;
        }

        int result = PublishTelegram.getInstance()
                .sendToServer("S", RequestBuilder.getInstance()
                        .updateCustomList(activity, GlobalConfig.appCode, userId, groupNameText, GroupUtil.buildDeleteItems(activity, gid, deleteString.toString())), new TelegramCallback() {
                    @Override
                    public void onResponse(TelegramResponse telegram) {
                        // Cleared on any reply, success or not, so the back and delete buttons can
                        // save again.
                        requestPending = false;

                        if (telegram.status == 0 && telegram.errorCode == 0) {
                            GroupUtil.saveGroupData(activity, userId, groupItemString, null);

                            // reportPriceChanged is raised only when voice price is on now and was
                            // off when this screen was created.
                            if (GlobalConfig.reportPriceOn && originalReportPrice != GlobalConfig.reportPriceOn) {
                                GlobalConfig.reportPriceChanged = true;

                            }
                            PreferenceStore.remove(activity, "LIST_STK_NAME_" + GlobalConfig.appCode + "_" + GlobalConfig.accountId);
                            // split drops trailing empty strings: "A,C," gives ["A","C"]. An empty
                            // kept list gives [""], which the adapters show as no rows.
                            FinanceListEditFragment.this.groupItemCodes = newString.toString().split(",");

                            // An empty delete list splits to [""], and removing that key does
                            // nothing.
                            String[] deleteCodes = deleteString.toString().split(",");
                            for (int i = 0; i < deleteCodes.length; i++) {
                                FinanceListEditFragment.this.groupItemData.remove(deleteCodes[i]);
                            }
                            // Marks are cleared because they are keyed by codes that may no longer
                            // exist.
                            deleteSet.clear();
                            FunctionUtil.saveCustomList(activity, userId, groupItemString);
                            boolean tradeResult = false;
                            // syncCloud is attempted only inside TradeActivity; a true result
                            // skips message 5 here.
                            if (activity instanceof TradeActivity)
                                tradeResult = ((TradeActivity) activity).syncCloud(gid, ICloudSyncListener.ActionType.Edit, new ICloudSyncListener() {
                                });

                            if (!tradeResult) {
                                handler.sendEmptyMessage(5);
                            }
                        } else {
                            ToastUtil.show(activity, telegram.message);
                            host.reloadPage();
                        }
                    }

                    @Override
                    public void onTimeout() {
                        ToastUtil.show(activity, textProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                        host.reloadPage();
                    }
                });

        if (result < 0) {
            ToastUtil.show(activity, getResourceText(result));
            host.reloadPage();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // First creation reads Gid, GroupName, GroupItemCode and GroupItemData from config and
        // starts with empty alert, delete and horn sets on page 0.
        super.onCreate(savedInstanceState);

        if (savedInstanceState == null) {
            gid = config.getString("Gid");
            groupName = config.getString("GroupName");
            groupItemCodes = config.getStringArray("GroupItemCode");
            groupItemData = config.getBundle("GroupItemData");
            alertData = new Bundle();
            deleteSet = new Bundle();
            hornSet = new Bundle();
            page = 0;

            // hornSet starts with the codes AccountUtils reports as horn-on for this group.
            if (groupItemCodes != null)
                for (String code : groupItemCodes) {
                    if (AccountUtils.isHornOn(activity, gid, code)) {
                        hornSet.putBoolean(code, true);
                    }
                }

            originalReportPrice = GlobalConfig.reportPriceOn;

        } else {
            // Restoring reads the keys onSaveInstanceState writes; groupName comes back from
            // TitleName.
            gid = savedInstanceState.getString("Gid");
            groupName = savedInstanceState.getString("TitleName");
            groupItemCodes = savedInstanceState.getStringArray("GroupItemCode");
            groupItemData = savedInstanceState.getBundle("GroupItemData");
            alertData = savedInstanceState.getBundle("AlertData");
            deleteSet = savedInstanceState.getBundle("DeleteSet");
            hornSet = savedInstanceState.getBundle("HornSet");
            page = savedInstanceState.getInt("Page");
        }
    }

    /**
     * Builds the action bar and content, wires the buttons and switches, and attaches the pager
     * last. Pages are built through pagerAdapter after that, once deleteAllButton and the
     * properties they read are set.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        pendingListener = true;
        super.onCreateView(inflater, container, savedInstanceState);
        host.setLoginRequired(false);

        // Loaded before any page is created, because createPageView and the listeners read these
        // properties.
        textProperties = PropertyLoader.getMessageProperties(activity);
        configProperties = PropertyLoader.getConfigProperties(activity);
        getActionBar().setDisplayShowCustomEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setBackgroundDrawable(null);

        TextView text = null;
        Button left = null;
        // Skin type 3 inflates a layout whose views are found by id; other skins find them by tag
        // and label the back button with the BACK text.
        if (GlobalConfig.skinType == 3) {
            actionBarView = inflater.inflate(R.layout.actionbar_normal_v2_long_button,
                    container, false);
            text = actionBarView.findViewById(R.id.text);
            left = actionBarView.findViewById(R.id.left);
            left.setBackgroundResource(R.drawable.btn_back_2);
            deleteAllButton = actionBarView.findViewById(R.id.right);
        } else {
            actionBarView = inflater.inflate(R.layout.actionbar_normal, container, false);
            text = actionBarView.findViewWithTag("Text");
            left = actionBarView.findViewWithTag("BtnLeft");
            left.setText(textProperties.getProperty("BACK", ""));
            deleteAllButton = actionBarView.findViewWithTag("BtnRight");
        }
        deleteAllButton.setBackgroundResource(ColorUtil.resolve(ThemeColors.BUTTON_SECONDARY_BACKGROUND));
        // Matches the restored page: delete-all is visible only on page 1.
        deleteAllButton.setVisibility(page == 1 ? View.VISIBLE : View.INVISIBLE);
        deleteAllButton.setTextColor(ColorUtil.resolve(ThemeColors.BUTTON_TEXT));
        deleteAllButton.setText(textProperties.getProperty("FINANCE_LIST_MANAGER_EDIT_DELETE_ALL", ""));
        deleteAllButton.setOnClickListener(deleteAllClickListener);

        if (page == 0) {
            text.setText(groupName
                    + " : "
                    + textProperties.getProperty("FINANCE_LIST_MANAGER_EDIT_ACTIONBAR_TITLE",
                    ""));
        } else {
            text.setText(groupName
                    + " : "
                    + textProperties.getProperty("FINANCE_LIST_MANAGER_EDIT_ALERT_NOTIFICATION",
                    ""));
        }

        // With unsaved edits and no save in flight, back clears modified and posts message 6,
        // which saves and leaves once the reply arrives; otherwise it leaves at once.
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (modified && !requestPending) {
                    modified = false;
                    handler.sendEmptyMessage(6);
                } else {
                    activity.onBackPressed();
                }
            }
        });

        getActionBar().setCustomView(actionBarView);

        // Switch labels get a quarter of the screen width each.
        int titleWidth = (int) ViewUtil.getScreenWidth(activity) / 4;
        float textSize = ViewUtil.dpToPixel(activity, 18);
        contentView = inflater.inflate(R.layout.fragment_finance_list_edit_manager_v3, container, false);

        TextView switchText = null;
        switchText = (TextView) contentView.findViewWithTag("TextTTS");
        ViewUtil.setTextFit(switchText, textProperties.getProperty("FINANCE_LIST_MANAGER_EDIT_TTS", ""), titleWidth, textSize);
        switchText = (TextView) contentView.findViewWithTag("TextAlert");
        ViewUtil.setTextFit(switchText, textProperties.getProperty("FINANCE_LIST_MANAGER_EDIT_ALERT_NOTIFICATION", ""), titleWidth, textSize);

        Button confirm = (Button) contentView
                .findViewById(R.id.androidcht_ui_finance_edit_confirm_button);
        confirm.getLayoutParams().height = (int) ViewUtil.dpToPixel(activity, 40);
        confirm.setBackgroundResource(ColorUtil.resolve(ThemeColors.BUTTON_PRIMARY_BACKGROUND));
        confirm.setText(textProperties.getProperty("FINANCE_LIST_MANAGER_EDIT_ADD", ""));
        // The add button opens stock search; the chosen item goes to the add screen, and a report
        // for this group appends the code.
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Assigned before any selection, so the selection listeners can dismiss it.
                popupWindow = ActivityNavigator.showStockSearch(activity, host, config, stockSelectListener);
                // This listener repeats the body of stockSelectListener, so a selection reaching
                // either one adds the code the same way.
                StockSearchHelper.setListener(new ItemActionListener() {
                    @Override
                    public boolean onItemAction(STKItem item, ItemSelection itemSelection, int row) {
                        return false;
                    }

                    @Override
                    public void onItemSelected(STKItem item, int functionId) {
                        popupWindow.dismiss();
                        ActivityNavigator.showAddCustom(activity, host, config, item, false);

                        AddCustomHelper.setOnAddCustomListener((groupKey, addType, stkItem, quoteOrder, pushAlert) -> {
                            if (gid.equals(groupKey)) {
                                if (groupItemCodes.length == 1 && groupItemCodes[0].isEmpty())
                                    groupItemCodes = new String[0];
                                int itemCount = groupItemCodes.length + 1;
                                String[] origin = groupItemCodes;
                                groupItemCodes = new String[itemCount];
                                for (int i = 0; i < groupItemCodes.length; i++) {
                                    if (i == groupItemCodes.length - 1) {
                                        groupItemCodes[i] = stkItem.code;
                                    } else {
                                        groupItemCodes[i] = origin[i];
                                    }
                                }
                                groupItemData.putParcelable(stkItem.code, stkItem);
                                activity.runOnUiThread(() -> {
                                    editAdapter.notifyDataSetChanged();
                                    alertAdapter.notifyDataSetChanged();
                                });
                            }
                        });
                    }
                });
            }
        });

        Button delete = (Button) contentView
                .findViewById(R.id.androidcht_ui_finance_edit_delete_button);
        delete.setBackgroundResource(ColorUtil.resolve(ThemeColors.BUTTON_SECONDARY_BACKGROUND));
        delete.setText(textProperties.getProperty("FINANCE_LIST_MANAGER_EDIT_DELETE", ""));
        delete.getLayoutParams().height = (int) ViewUtil.dpToPixel(activity, 40);
        // Saves without leaving (message 7) only when there are unsaved edits and no save is in
        // flight; otherwise the tap does nothing.
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (modified && !requestPending) {
                    handler.sendEmptyMessage(7);
                }
            }
        });

        // A 14dp strip fits an 8dp dot with 2dp margins above and below.
        dotLayout = contentView.findViewWithTag("ViewDot");
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) dotLayout.getLayoutParams();
        lp.height = (int) ViewUtil.dpToPixel(activity, 14);
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        dotLayout.setLayoutParams(lp);
        // Two dots, one per pager page.
        for (int i = 0; i < 2; i++) {
            View dotView = new ImageView(activity);
            dotView.setBackgroundResource(R.drawable.ic_dot_gray);
            android.widget.LinearLayout.LayoutParams dotLP = new android.widget.LinearLayout.LayoutParams(
                    (int) ViewUtil.dpToPixel(activity, 8), (int) ViewUtil.dpToPixel(activity, 8));
            dotLP.leftMargin = (int) ViewUtil.dpToPixel(activity, 4);
            dotLP.rightMargin = (int) ViewUtil.dpToPixel(activity, 4);
            dotLP.topMargin = (int) ViewUtil.dpToPixel(activity, 2);
            dotLP.bottomMargin = (int) ViewUtil.dpToPixel(activity, 2);
            dotLayout.addView(dotView, dotLP);
        }
        // Highlights the dot for the restored page.
        updatePageDots(page);
        TextView textTitle = actionBarView.findViewWithTag("Text");
        if (page == 0) {
            textTitle.setText(groupName
                    + " : "
                    + textProperties.getProperty(
                    "FINANCE_LIST_MANAGER_EDIT_ACTIONBAR_TITLE", ""));
        } else {
            textTitle.setText(groupName
                    + " : "
                    + textProperties.getProperty(
                    "FINANCE_LIST_MANAGER_EDIT_ALERT_NOTIFICATION", ""));
        }

        /* 語音報價開關 */
        ttsSwitch = contentView.findViewWithTag("SwitchTTS");
        // The voice switch starts from GlobalConfig.reportPriceOn.
        if (GlobalConfig.reportPriceOn)
            ttsSwitch.turnOn();
        else {
            ttsSwitch.turnOff();
        }
        ttsSwitch.setOnCheckedChangeListener(new SwitchButton.CheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                // Example: off at screen creation and switched on gives true; switched back off
                // gives false.
                GlobalConfig.reportPriceChanged = (isChecked != originalReportPrice && isChecked);
                // The choice is kept both in GlobalConfig and in the REPORT_PRICE_ON preference as
                // "ON" or "OFF".
                if (isChecked) {
                    GlobalConfig.reportPriceOn = true;
                    PreferenceStore.putString(activity, "REPORT_PRICE_ON", "ON");
                } else {
                    GlobalConfig.reportPriceOn = false;
                    PreferenceStore.putString(activity, "REPORT_PRICE_ON", "OFF");
                }
            }
        });

        /* 推播開關 */
        alertSwitch = contentView.findViewWithTag("SwitchAlert");
        // AlertSetting defaults to "Y"; any other value hides the alert label and switch.
        if (configProperties.getProperty("AlertSetting", "Y").equals("Y")) {
            boolean alert = true;
            // The first push setting of type "02" decides the start state; with none, the switch
            // starts on.
            for (PushManager.PushSettingItem item : PushManager.getInstance().getSettings()) {
                if (item.type.equals("02")) {
                    alert = item.enabled;
                    break;
                }
            }

            if (alert) {
                alertSwitch.turnOn();
            } else {
                alertSwitch.turnOff();
            }
            alertSwitch.setOnCheckedChangeListener(new SwitchButton.CheckedChangeListener() {
                @Override
                public void onCheckedChanged(boolean isChecked) {
                    // Turning on enables every "02" item at once; turning off only happens after
                    // the dialog's OK.
                    if (isChecked) {
                        for (PushManager.PushSettingItem item : PushManager.getInstance().getSettings()) {
                            if (item.type.equals("02")) {
                                item.enabled = true;
                            }
                        }
                        FunctionUtil.savePushSettings(activity);
                    } else {
                        FinanceDialogBuilder dialog = DialogHelper.createFinanceDialog(activity);
                        dialog.setTitle(textProperties.getProperty("MSG_NOTIFICATION"));
                        dialog.setMessage(textProperties.getProperty("FINANCE_LIST_MANAGER_EDIT_ALERT_CLOSE_HINT"));
                        dialog.setPositiveButton(textProperties.getProperty("DIALOG_OK"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                for (PushManager.PushSettingItem item : PushManager.getInstance().getSettings()) {
                                    if (item.type.equals("02")) {
                                        item.enabled = false;
                                    }
                                }

                                FunctionUtil.savePushSettings(activity);
                            }
                        });
                        // Cancel and dismissing the dialog both turn the switch back on, since no
                        // setting changed.
                        dialog.setNegativeButton(textProperties.getProperty("DIALOG_CANCEL"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                alertSwitch.turnOn();
                            }
                        });
                        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                alertSwitch.turnOn();
                            }
                        });
                        dialog.show();
                    }
                }
            });
        } else {
            contentView.findViewWithTag("TextAlert").setVisibility(View.GONE);
            alertSwitch.setVisibility(View.GONE);
        }

        // Attaching the adapter last means pages read fields that are already set above.
        viewPager = contentView.findViewWithTag("ViewPager");
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(pageChangeListener);
        // Opens the pager on the saved page.
        viewPager.setCurrentItem(page);

        return contentView;
    }

    /**
     * Marks the next resume to reload alerts and stores the drag list's scroll so new pages reopen
     * at the same row.
     */
    @Override
    public void onPause() {
        super.onPause();
        needRefresh = true;

        scrollPosition = dragListView.getFirstVisiblePosition();
        View v = dragListView.getChildAt(0);
        if (v != null) {
            scrollOffset = v.getTop();
        }
    }

    /**
     * Reloads alerts once per resume after a pause; needRefresh is cleared first, so the reload
     * does not repeat until the next pause.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (needRefresh) {
            needRefresh = false;
            requestGroupItems();
        }
    }

    /**
     * Saves the group state under keys that match onCreate's restore branch.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString("Gid", gid);
        outState.putString("TitleName", groupName);
        outState.putStringArray("GroupItemCode", groupItemCodes);
        outState.putBundle("GroupItemData", groupItemData);
        outState.putBundle("AlertData", alertData);
        outState.putBundle("DeleteSet", deleteSet);
        outState.putBundle("HornSet", hornSet);
        outState.putInt("Page", page);
    }

    /**
     * A quote event with status 0 reloads alert data; any other status only reloads the page.
     */
    @Override
    protected void onQuoteUpdate(TelegramEvent telegram) {
        if (telegram.status == 0) {
            requestGroupItems();
        } else {
            host.reloadPage();
        }
    }

    /**
     * Views of one alert row, kept in the row's tag so recycled rows skip the lookups.
     */
    private class AlertViewHolder {
        DratetoTextView nameText;
        ImageView deleteImage;
        TextView countText;
    }

    /**
     * Page 1 rows: a delete icon and condition count when the code has conditions, and the item's
     * name or code.
     */
    class AlertAdapter extends BaseAdapter {
        /**
         * Sizes are computed once per adapter; the name column gets the screen width minus two
         * 80dp columns.
         */
        private int countWidth = (int) ViewUtil.dpToPixel(activity, 30),
                countHeight = (int) ViewUtil.dpToPixel(activity, 30),
                deleteWidth = (int) ViewUtil.dpToPixel(activity, 30),
                deleteHeight = (int) ViewUtil.dpToPixel(activity, 30),
                columnWidth = (int) ViewUtil.dpToPixel(activity, 80),
                nameWidth = (int) ViewUtil.getScreenWidth(activity) - columnWidth * 2;

        @Override
        public int getCount() {
            // A null array, an empty array or a first empty code all count as no rows.
            if (groupItemCodes == null || groupItemCodes.length == 0 || groupItemCodes[0].isEmpty())
                return 0;
            else
                return groupItemCodes.length;
        }

        @Override
        public Object getItem(int position) {
            return groupItemData.getParcelable(groupItemCodes[position]);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are not used, so every row reports 0.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            AlertViewHolder holder = null;

            // Layout and sizing run only for new views; recycled views take their holder from the
            // tag.
            if (convertView == null) {
                holder = new AlertViewHolder();
                convertView = activity.getLayoutInflater().inflate(
                        R.layout.list_finance_list_edit_manager_alert_v3, parent, false);
                holder.deleteImage = (ImageView) convertView
                        .findViewWithTag("ImageDelete");
                holder.nameText = (DratetoTextView) convertView.findViewWithTag("TextName");
                TextView textNameSub1 = (TextView) convertView
                        .findViewWithTag("TextNameSub1");
                TextView textNameSub2 = (TextView) convertView
                        .findViewWithTag("TextNameSub2");
                holder.countText = (TextView) convertView
                        .findViewWithTag("TextCondition");
                holder.nameText.setStkItemKey("NAME");

                convertView.findViewWithTag("ViewDelete").setLayoutParams(
                        new LinearLayout.LayoutParams(columnWidth, ViewGroup.LayoutParams.MATCH_PARENT));
                convertView
                        .findViewWithTag("ViewName")
                        .setLayoutParams(
                                new LinearLayout.LayoutParams(nameWidth, ViewGroup.LayoutParams.MATCH_PARENT));
                convertView.findViewWithTag("ViewCondition")
                        .setLayoutParams(
                                new LinearLayout.LayoutParams(columnWidth, ViewGroup.LayoutParams.MATCH_PARENT));

                ViewGroup.LayoutParams lp = holder.deleteImage.getLayoutParams();
                lp.width = deleteWidth;
                lp.height = deleteHeight;
                holder.deleteImage.setLayoutParams(lp);

                lp = holder.countText.getLayoutParams();
                lp.width = countWidth;
                lp.height = countHeight;
                holder.countText.setLayoutParams(lp);

                // Each row is 48dp high and spans the list width.
                lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        (int) ViewUtil.dpToPixel(activity, 48));
                convertView.setLayoutParams(lp);

                convertView.setTag(holder);
            } else {
                holder = (AlertViewHolder) convertView.getTag();
            }

            // Even and odd rows use different theme backgrounds.
            if (position % 2 == 0) {
                convertView.setBackgroundColor(ColorUtil.resolve(ThemeColors.ROW_EVEN_BACKGROUND));
            } else {
                convertView.setBackgroundColor(ColorUtil.resolve(ThemeColors.ROW_ODD_BACKGROUND));
            }

            // A code counts as having alerts when alertData holds a non-null, non-empty list under
            // it.
            if (alertData != null
                    && alertData.getSerializable(groupItemCodes[position]) != null
                    && alertData.getParcelableArrayList(groupItemCodes[position]).size() != 0) {
                holder.deleteImage.setClickable(true);
                holder.deleteImage
                        .setImageResource(R.drawable.img_finance_edit_func_del_b);
                // Deletes all alerts for this row's code; on success message 4 removes the code
                // from alertData.
                holder.deleteImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        host.updateUi();

                        int result = PublishTelegram
                                .getInstance()
                                .send(RequestBuilder.getInstance().deleteAlerts(
                                        groupItemCodes[position],
                                        LoginHelper.loginId), new TelegramCallback() {
                                    @Override
                                    public void onResponse(TelegramResponse telegram) {
                                        String resultString = ParserTelegram
                                                .parseResultCode(telegram.content);

                                        if (telegram.status == 0 && telegram.errorCode == 0
                                                && resultString.equals("000")) {
                                            Message msg = new Message();
                                            msg.what = 4;
                                            msg.obj = groupItemCodes[position];
                                            handler.sendMessage(msg);
                                        } else if (!resultString.equals("005")) {
                                            ToastUtil.show(activity, telegram.message);
                                        }
                                        host.reloadPage();
                                    }

                                    @Override
                                    public void onTimeout() {
                                        ToastUtil.show(activity, textProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                                        host.reloadPage();
                                    }
                                });

                        if (result < 0) {
                            ToastUtil.show(activity, getResourceText(result));
                            host.reloadPage();
                        }
                    }
                });
                holder.countText.setBackgroundResource(R.drawable.ic_circle_blue);
                holder.countText.setVisibility(View.VISIBLE);
                holder.countText.setTextColor(ColorUtil.resolve(ThemeColors.ROW_EVEN_BACKGROUND));
                // The count bubble shows the number of conditions for the code.
                ViewUtil.setTextFit(holder.countText, String
                                .valueOf(alertData.getParcelableArrayList(
                                        groupItemCodes[position]).size()), countWidth,
                        ViewUtil.dpToPixel(activity, 16));
            } else {
                holder.deleteImage.setClickable(false);
                holder.deleteImage
                        .setImageResource(R.drawable.img_finance_edit_func_del_n);
                holder.countText.setBackgroundResource(R.drawable.ic_circle_blue);
                holder.countText.setVisibility(View.INVISIBLE);
                holder.countText.setTextColor(0x666666);
                ViewUtil.setTextFit(holder.countText, "0", countWidth, ViewUtil.dpToPixel(activity, 16));
            }

            holder.nameText.setTextSize(ViewUtil.dpToPixel(activity, 18));
            holder.nameText.setGravity(Gravity.LEFT);
            // Market types "11", "12" and "13" show the item's CODE; every other or missing type
            // shows NAME.
            if (((STKItem) groupItemData.getParcelable(groupItemCodes[position])).marketType != null
                    && (((STKItem) groupItemData.getParcelable(groupItemCodes[position])).marketType.equals("11")
                    || ((STKItem) groupItemData.getParcelable(groupItemCodes[position])).marketType.equals("12")
                    || ((STKItem) groupItemData.getParcelable(groupItemCodes[position])).marketType.equals("13")))
                holder.nameText.setStkItemKey("CODE");
            else
                holder.nameText.setStkItemKey("NAME");
            holder.nameText.setSTKItem((STKItem) groupItemData.getParcelable(groupItemCodes[position]));

            holder.nameText.invalidate();

            return convertView;
        }
    }

    /**
     * Views of one edit row, kept in the row's tag so recycled rows skip the lookups.
     */
    private class EditViewHolder {
        DratetoCheckBox deleteCheck;
        DratetoTextView nameText;
        ImageView hornIcon;
        ImageView moveIcon;
        TextView newsText;
        TextView alertText;
    }

    /**
     * Page 0 rows: delete mark, name, voice, news and alert icons and drag handle.
     * selectedPosition is the row hidden during a drag; -1 and -100 match no row.
     */
    private class EditAdapter extends BaseAdapter {
        private int selectedPosition = -1;
        /**
         * Sizes are computed once per adapter; the name column gets the screen width minus five
         * 50dp columns.
         */
        private int countWidth = (int) ViewUtil.dpToPixel(activity, 30),
                checkSize = (int) ViewUtil.dpToPixel(activity, 25),
                columnWidth = (int) ViewUtil.dpToPixel(activity, 50),
                nameWidth = (int) ViewUtil.getScreenWidth(activity) - columnWidth * 5;

        @Override
        public int getCount() {
            if (groupItemCodes == null || groupItemCodes.length == 0 || groupItemCodes[0].isEmpty())
                return 0;
            else
                return groupItemCodes.length;
        }

        @Override
        public Object getItem(int position) {
            return groupItemData.getParcelable(groupItemCodes[position]);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            EditViewHolder holder = null;

            // Layout and sizing run only for new views; recycled views take their holder from the
            // tag.
            if (convertView == null) {
                holder = new EditViewHolder();
                convertView = activity.getLayoutInflater().inflate(
                        R.layout.list_finance_list_edit_manager_edit_v3, parent,
                        false);
                holder.deleteCheck = convertView.findViewWithTag("ImageDelete");
                holder.hornIcon = (ImageView) convertView
                        .findViewWithTag("ImageHorn");
                holder.moveIcon = (ImageView) convertView
                        .findViewWithTag("ImageMove");
                holder.nameText = (DratetoTextView) convertView.findViewWithTag("TextName");
                TextView textNameSub1 = (TextView) convertView.findViewWithTag("TextNameSub1");
                TextView textNameSub2 = (TextView) convertView.findViewWithTag("TextNameSub2");
                holder.newsText = (TextView) convertView.findViewWithTag("TextNews");
                holder.alertText = (TextView) convertView.findViewWithTag("TextAlert");

                holder.nameText.setStkItemKey("NAME");

                convertView.findViewWithTag("ViewDelete").setLayoutParams(
                        new LinearLayout.LayoutParams(columnWidth, ViewGroup.LayoutParams.MATCH_PARENT));
                convertView
                        .findViewWithTag("ViewName")
                        .setLayoutParams(
                                new LinearLayout.LayoutParams(nameWidth, ViewGroup.LayoutParams.MATCH_PARENT));
                convertView.findViewWithTag("ViewHorn").setLayoutParams(
                        new LinearLayout.LayoutParams(columnWidth, ViewGroup.LayoutParams.MATCH_PARENT));
                convertView.findViewWithTag("ViewNews").setLayoutParams(
                        new LinearLayout.LayoutParams(columnWidth, ViewGroup.LayoutParams.MATCH_PARENT));
                convertView.findViewWithTag("ViewAlert").setLayoutParams(
                        new LinearLayout.LayoutParams(columnWidth, ViewGroup.LayoutParams.MATCH_PARENT));
                convertView.findViewWithTag("ViewMove").setLayoutParams(
                        new LinearLayout.LayoutParams(columnWidth, ViewGroup.LayoutParams.MATCH_PARENT));

                // The delete check is 25dp square; the horn, news and alert icons are 30dp square;
                // the move handle is 25 by 10dp.
                ViewGroup.LayoutParams lp = holder.deleteCheck.getLayoutParams();
                lp.height = lp.width = checkSize;
                holder.deleteCheck.setLayoutParams(lp);

                lp = holder.hornIcon.getLayoutParams();
                lp.height = lp.width = countWidth;
                holder.hornIcon.setLayoutParams(lp);

                lp = holder.moveIcon.getLayoutParams();
                lp.width = (int) ViewUtil.dpToPixel(activity, 25);
                lp.height = (int) ViewUtil.dpToPixel(activity, 10);
                holder.moveIcon.setLayoutParams(lp);

                lp = holder.newsText.getLayoutParams();
                lp.height = lp.width = countWidth;
                holder.newsText.setLayoutParams(lp);

                lp = holder.alertText.getLayoutParams();
                lp.height = lp.width = countWidth;
                holder.alertText.setLayoutParams(lp);

                lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) ViewUtil.dpToPixel(activity, 48));
                convertView.setLayoutParams(lp);

                convertView.setTag(holder);
            } else {
                holder = (EditViewHolder) convertView.getTag();
            }

            // Recycled rows keep the last row's images, so the alert and news icons are reset
            // before this row's state is applied.
            holder.alertText.setBackgroundResource(R.drawable.img_finance_edit_warn_add_off);
            holder.alertText.setVisibility(View.VISIBLE);
            holder.newsText.setBackgroundResource(R.drawable.img_finance_edit_news_d);
            if (position % 2 == 0) {
                convertView.setBackgroundColor(ColorUtil.resolve(ThemeColors.ROW_EVEN_BACKGROUND));
            } else {
                convertView.setBackgroundColor(ColorUtil.resolve(ThemeColors.ROW_ODD_BACKGROUND));
            }

            // Tapping flips this code's mark; a missing key reads as false, so the first tap marks
            // it.
            holder.deleteCheck.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    modified = true;
                    deleteSet.putBoolean(groupItemCodes[position], !deleteSet.getBoolean(groupItemCodes[position], false));
                }
            });

            // With TTS off the horn icon is hidden and has no listener.
            if (GlobalConfig.ttsEnabled) {
                holder.hornIcon.setVisibility(View.VISIBLE);
                holder.hornIcon.setImageResource(hornSet.getBoolean(groupItemCodes[position], false) ? R.drawable.img_finance_edit_voice_on : R.drawable.img_finance_edit_voice_off);

                // holder is assigned on two paths, so it is not effectively final and the listener
                // needs this copy.
                EditViewHolder hornHolder = holder;
                holder.hornIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping a horn-on code turns it off. Otherwise it turns on only while
                        // hornSet is smaller than TTS_Max_Limit: with a limit of 5 and five codes
                        // on, a sixth shows the limit dialog instead.
                        if (hornSet.containsKey(groupItemCodes[position])) {
                            hornSet.remove(groupItemCodes[position]);
                            hornHolder.hornIcon.setImageResource(R.drawable.img_finance_edit_voice_off);
                            AccountUtils.setHornOn(activity, gid, groupItemCodes[position], false);
                        } else if (hornSet.size() < Integer.parseInt(configProperties.getProperty("TTS_Max_Limit"))) {
                            hornHolder.hornIcon.setImageResource(R.drawable.img_finance_edit_voice_on);
                            hornSet.putBoolean(groupItemCodes[position], true);
                            AccountUtils.setHornOn(activity, gid, groupItemCodes[position], true);
                            if (GlobalConfig.ttsEnabled) {
                                ttsSwitch.turnOn();
                            }
                        } else {
                            DialogHelper.createMessageDialog(activity, String.format(textProperties.getProperty("TTS_REACH_MAX_LIMIT"), configProperties.getProperty("TTS_Max_Limit")), null)
                                    .show();
                        }
                    }
                });
            } else {
                holder.hornIcon.setVisibility(View.INVISIBLE);
            }

            // With conditions present the alert icon uses the "on" image and shows the count;
            // otherwise it is blank.
            if (alertData != null
                    && alertData.getSerializable(groupItemCodes[position]) != null
                    && alertData.getParcelableArrayList(groupItemCodes[position]).size() != 0) {
                holder.alertText.setBackgroundResource(R.drawable.img_finance_edit_warn_add_on);
                holder.alertText.setTextColor(ColorUtil.resolve(ThemeColors.ALERT_COUNT_TEXT));
                ViewUtil.setTextFit(holder.alertText, String.valueOf(alertData.getParcelableArrayList(groupItemCodes[position]).size()), countWidth, ViewUtil.dpToPixel(activity, 14));
            } else {
                holder.alertText.setBackgroundResource(R.drawable.img_finance_edit_warn_add_off);
                holder.alertText.setText("");
            }

            // Opens the AlertNotification event for this row's item through host.
            holder.alertText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("FunctionType", "EventManager");
                    bundle.putString("FunctionEvent", "AlertNotification");

                    Bundle configBundle = new Bundle();
                    configBundle.putParcelable("stkItem", groupItemData.getParcelable(groupItemCodes[position]));
                    bundle.putBundle("Config", configBundle);
                    host.restoreState(bundle);
                }
            });

            // Toggles the type "33" condition: if one exists, saveItemConditions removes it; if
            // not, saveItemAlert adds it.
            holder.newsText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean hasSaveCondition = false;
                    if (alertData != null
                            && alertData.getSerializable(groupItemCodes[position]) != null
                            && alertData.getParcelableArrayList(groupItemCodes[position])
                            .size() != 0) {
                        int length = alertData.getParcelableArrayList(groupItemCodes[position]).size();
                        Bundle condition = new Bundle();
                        for (int i = 0; i < length; i++) {
                            condition = (Bundle) alertData.getParcelableArrayList(groupItemCodes[position]).get(i);
                            if (condition.getString("ConditionType").equals("33")) {
                                hasSaveCondition = true;
                                break;
                            }
                        }
                    }

                    if (!hasSaveCondition)
                        saveItemAlert(position);
                    else
                        saveItemConditions(position);
                }
            });

            // The news config file is looked up by marketType plus subType. With no file, the news
            // and alert clicks are removed for this row.
            String newsKey = null;
            if (((STKItem) groupItemData.getParcelable(groupItemCodes[position])).marketType != null)
                newsKey = FunctionUtil.getNewsConfigFile(activity, ((STKItem) groupItemData.getParcelable(groupItemCodes[position])).marketType + ((STKItem) groupItemData.getParcelable(groupItemCodes[position])).subType);
            if (newsKey != null) {
                holder.alertText.setVisibility(View.VISIBLE);
                // The XML file is opened and parsed again each time a row binds.
                boolean isNewsOpen = isNewsSubscribed(newsKey);
                if (isNewsOpen) {
                    holder.newsText.setBackgroundResource(R.drawable.img_finance_edit_news_off);
                } else {
                    holder.newsText.setBackgroundResource(R.drawable.img_finance_edit_news_d);
                    holder.newsText.setOnClickListener(null);
                }
            } else {
                holder.newsText.setBackgroundResource(R.drawable.img_finance_edit_news_d);
                holder.newsText.setOnClickListener(null);
                holder.alertText.setOnClickListener(null);
            }
            //有設定通知類型
            if (alertData != null
                    && alertData.getSerializable(groupItemCodes[position]) != null
                    && alertData.getParcelableArrayList(groupItemCodes[position]).size() != 0) {
                // A stored type "33" condition shows the news icon as on, whatever the config file
                // says.
                int length = alertData.getParcelableArrayList(groupItemCodes[position]).size();
                Bundle condition = new Bundle();
                boolean click = false;
                for (int i = 0; i < length; i++) {
                    condition = (Bundle) alertData.getParcelableArrayList(groupItemCodes[position]).get(i);
                    if (condition.getString("ConditionType").equals("33")) {
                        click = true;
                        break;
                    }
                }
                if (click)
                    holder.newsText.setBackgroundResource(R.drawable.img_finance_edit_news_on);
            } else {
                // Without conditions the icon comes from the config file; a null newsKey makes
                // isNewsSubscribed return false, giving the disabled image.
                boolean isNewsOpen = isNewsSubscribed(newsKey);
                if (isNewsOpen) {
                    holder.newsText.setBackgroundResource(R.drawable.img_finance_edit_news_off);
                } else {
                    holder.newsText.setBackgroundResource(R.drawable.img_finance_edit_news_d);
                }
            }

            // Restores the mark from deleteSet, since a recycled row may show another code's
            // state.
            holder.deleteCheck.setChecked(deleteSet.getBoolean(groupItemCodes[position], false));

            holder.nameText.setTextSize(ViewUtil.dpToPixel(activity, 18));
            holder.nameText.setGravity(Gravity.LEFT);
            if (((STKItem) groupItemData.getParcelable(groupItemCodes[position])).marketType != null
                    && (((STKItem) groupItemData.getParcelable(groupItemCodes[position])).marketType.equals("11")
                    || ((STKItem) groupItemData.getParcelable(groupItemCodes[position])).marketType.equals("12")
                    || ((STKItem) groupItemData.getParcelable(groupItemCodes[position])).marketType.equals("13")))
                holder.nameText.setStkItemKey("CODE");
            else
                holder.nameText.setStkItemKey("NAME");

            // The name view takes the STKItem for this row; groupItemData must hold an entry for
            // the code, as the marketType reads above also assume.
            holder.nameText.setSTKItem((STKItem) groupItemData.getParcelable(groupItemCodes[position]));

            holder.nameText.invalidate();
            // 拖曳中的項目先隱藏
            convertView.setVisibility(selectedPosition == position ? View.INVISIBLE : View.VISIBLE);
            return convertView;
        }
    }
}
