/*
 * Shows personal messages in one scrollable list per message center, with tabs over a ViewPager.
 * Each list is filled from paged requests sent through PublishTelegram, and the reply is decoded
 * differently in simulated and normal mode. Response callbacks pass the decoded payload to
 * messageHandler: what 1 replaces the current tab's rows, what 2 appends a page, and what 3 takes
 * the screen out of edit mode. pendingRequestId holds the id of the latest request, and callbacks
 * drop replies with a lower serial number. The loading flag blocks a new pull-to-refresh or edit
 * action until a list reply or timeout clears it. Edit mode shows checkboxes, and the selected
 * serial numbers are sent as one delete request, after which the first page is reloaded.
 */
package com.drateto.function;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.drateto.network.TelegramCallback;
import com.drateto.network.TelegramEvent;
import com.drateto.network.TelegramResponse;
import com.drateto.telegram.request.RequestBuilder;
import com.drateto.skin.theme.color.ThemeColors;

import com.drateto.finance.sqlite.util.PreferenceStore;
import com.drateto.loginflow.LoginHelper;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.parser.RDXParser;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.DeviceInfo;
import com.drateto.variable.object.GlobalConfig;
import com.drateto.variable.object.SettingKeys;
import com.drateto.variable.utility.ColorUtil;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.dialog.DialogHelper;
import com.drateto.widget.DratetoCheckBox;
import com.drateto.widget.OnLoadMoreListener;
import com.drateto.widget.OnRefreshListener;
import com.drateto.widget.PagerSlidingTabStrip;
import com.drateto.widget.XListView;

import java.util.ArrayList;
import java.util.Vector;

public class PersonalMessageFragment2 extends BaseFragment {
    private RequestBuilder requestFactory;
    private RDXParser.PageData parsedResult;
    private PublishTelegram publisher;
    /**
     * Parallel arrays split from the Mail_Center_Code and Mail_Center_Name config entries; index i
     * of each describes tab i, so centerNames must have at least as many entries as centerCodes.
     */
    private String[] centerCodes;
    private String[] centerNames;
    private ArrayList<String> tabTitles;
    protected ArrayList<View> listViews;
    private ArrayList<MessageAdapter> adapters;
    private TabPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    /**
     * currentPage, pageSize, totalPages and totalCount are overwritten from the header of each
     * non-empty page reply; pageSize starts at 50 and is sent with every list request.
     */
    private int currentTab, totalPages, totalCount, currentPage = 1, pageSize = 50;
    private String currentCenterCode;
    private View progressBar, editBar;
    private Button editButton, deleteOkButton, deleteAllButton;
    private View rootView;
    private TextView titleText;
    /**
     * editMode controls whether rows show checkboxes; deleteInProgress is true only when deletion
     * was started by the edit button's finish action, and it decides whether the edit UI is closed
     * afterwards.
     */
    private boolean editMode, loading, deleteInProgress;
    /**
     * Id returned by the last send; any reply whose serialNo is below it belongs to an older
     * request and is ignored.
     */
    private int pendingRequestId;
    /**
     * Running copy of the rows for the current tab: message 1 replaces the reference and message 2
     * appends to it. Adapters copy rows into their own item lists and do not keep this vector.
     */
    private Vector<String[]> rawRows = new Vector<>();

    /**
     * Only acts when the current tab has rows; after confirmation it deletes every message of the
     * current center via deleteByCenter.
     */
    private View.OnClickListener deleteAllListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (adapters.get(currentTab) != null && adapters.get(currentTab).getCount() > 0) {
                Bundle arg = new Bundle();
                arg.putString("message", textProperties.getProperty("CONFIRM_DELETE_ALL"));
                // Literal label for the dialog's negative button; that button only dismisses the
                // dialog.
                arg.putString("negative", "取消");
                DialogHelper.createDialog(activity, arg
                        , new DialogInterface.OnClickListener(){
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                deleteByCenter(currentCenterCode);
                                dialog.dismiss();
                            }
                        }
                        , new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
            }
        }
    };

    /**
     * Requests the next page, and its reply goes to loadMoreCallback. Unlike refreshListener it
     * neither checks nor sets loading.
     */
    private OnLoadMoreListener loadMoreListener = new OnLoadMoreListener() {
        @Override
        public void onLoadMore() {
            if(GlobalConfig.isSimulatedMode()) {
                // Simulated mode asks for page currentPage+1 by number through sendRequest.
                String requestData = requestFactory.buildPageRequest(currentCenterCode, String.valueOf(currentPage+1), String.valueOf(pageSize), DeviceInfo.deviceId);
                pendingRequestId = publisher.sendRequest(requestData, loadMoreCallback);
            } else {
                // Normal mode sends the account and the current currentPage as a typed "S"
                // request.
                String requestData = requestFactory.buildRequest(GlobalConfig.account, currentCenterCode,
                        String.valueOf(currentPage), String.valueOf(pageSize), DeviceInfo.deviceId);

                pendingRequestId = publisher.sendTypedRequest("S", requestData, loadMoreCallback);
            }
        }
    };

    /**
     * Pull-to-refresh reloads the first page of the current center. The loading guard drops a
     * refresh while another list request is in flight, and listCallback clears the flag.
     */
    private OnRefreshListener refreshListener = new OnRefreshListener() {
        @Override
        public void onRefresh() {
            if (loading) {
                return;
            }
            loading = true;

            if(GlobalConfig.isSimulatedMode()) {
                // The first page is "1" in simulated mode and "0" in normal mode; selectTab,
                // onActivityCreated, onQuoteUpdate and deleteSelected use the same pair.
                String requestData = requestFactory.buildPageRequest(currentCenterCode, "1", String.valueOf(pageSize), DeviceInfo.deviceId);
                pendingRequestId = publisher.sendRequest(requestData, listCallback);
            } else {
                String requestData = requestFactory.buildRequest(GlobalConfig.account, currentCenterCode, "0", String.valueOf(pageSize), DeviceInfo.deviceId);

                pendingRequestId = publisher.sendTypedRequest("S", requestData, listCallback);
            }
        }
    };

    /**
     * Handler(Callback) binds to the looper of the thread that creates the fragment, so callbacks
     * post here and adapter and view updates run on that thread.
     */
    private Handler messageHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // Starts from a clean rawRows before the new page replaces it.
                case 1: {// 初始讀取
                    rawRows.clear();
                    if (GlobalConfig.isSimulatedMode()) {
                        // Simulated replies are parsed by RDXParser; normal ones go through
                        // parseRecords in this class.
                        parsedResult = RDXParser.parse((String) msg.obj);
                    } else {
                        parsedResult = parseRecords((String) msg.obj);
                    }
                    // An empty or unparsable reply turns off load-more. deleteByCenter posts ""
                    // here; in normal mode parseRecords("") yields no rows, so the tab is emptied.
                    if (parsedResult == null || parsedResult.rows.isEmpty()) {
                        ((XListView) listViews.get(currentTab)).disablePullLoad();
                    } else {
                        currentPage = Integer.parseInt(parsedResult.currentPage);
                        pageSize = Integer.parseInt(parsedResult.pageSize);
                        totalPages = Integer.parseInt(parsedResult.totalPages);
                        totalCount = Integer.parseInt(parsedResult.totalCount);
                        rawRows = parsedResult.rows;
                        // Load-more is offered only when a full page came back; with pageSize 50,
                        // a 50-row reply enables it and a 30-row reply does not.
                        if (parsedResult.rows.size() >= pageSize) {
                            ((XListView) listViews.get(currentTab)).setPullLoadEnable(loadMoreListener);
                        }
                    }
                    // parsedResult.rows is read even when parsedResult is null on the branch
                    // above, so both parsers must return an object for this line to run.
                    adapters.get(currentTab).setRows(parsedResult.rows);
                    return true;
                }

                // Appends a further page to both rawRows and the adapter instead of replacing
                // them.
                case 2: {// 瀑布讀取
                    if (GlobalConfig.isSimulatedMode()) {
                        parsedResult = RDXParser.parse((String) msg.obj);
                    } else {
                        parsedResult = parseRecords((String) msg.obj);
                    }
                    if (parsedResult == null || parsedResult.rows.isEmpty()) {
                        ((XListView) listViews.get(currentTab)).disablePullLoad();
                    } else {
                        currentPage = Integer.parseInt(parsedResult.currentPage);
                        pageSize = Integer.parseInt(parsedResult.pageSize);
                        totalPages = Integer.parseInt(parsedResult.totalPages);
                        totalCount = Integer.parseInt(parsedResult.totalCount);
                        rawRows.addAll(parsedResult.rows);
                        // Keeps load-more on while pages remain: page 2 of 3 keeps it on, and page
                        // 3 of 3 turns it off.
                        if (Integer.parseInt(parsedResult.currentPage) < Integer.parseInt(parsedResult.totalPages)) {
                            ((XListView) listViews.get(currentTab)).setPullLoadEnable(loadMoreListener);
                        } else {
                            ((XListView) listViews.get(currentTab)).disablePullLoad();
                        }


                    }
                    adapters.get(currentTab).appendRows(parsedResult.rows);
                    return true;
                }

                // Restores the non-edit UI: edit bar hidden, selections cleared, and rows redrawn
                // so checkboxes give way to images. Callers set editMode false before posting
                // this.
                case 3: {// 編輯結束
                    editButton.setEnabled(true);
                    editBar.setVisibility(View.GONE);
                    adapters.get(currentTab).clearSelection();
                    adapters.get(currentTab).notifyDataSetChanged();
                    editButton.setText(textProperties.getProperty("EDIT", ""));
                    return true;
                }
            }
            return false;
        }
    });

    /**
     * Handles replies to full list loads. It first clears loading and the refresh spinner, even
     * for replies it then discards.
     */
    private TelegramCallback listCallback = new TelegramCallback() {
        @Override
        public void onResponse(TelegramResponse response) {
            loading = false;
            host.hideLoading();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((XListView) listViews.get(currentTab)).stopRefresh("");
                }
            });

            // Stale reply: a newer list or delete request was sent after this one, so its rows
            // must not overwrite the newer result.
            if (response.serialNo < pendingRequestId) {
                host.hideLoading();
                return;
            }

            String replyCode = ParserTelegram.parseResultCode(response.payload);
            // A reply counts as success only with status 0, sub-code 0 and reply code "000". Reply
            // code "005" fails quietly with no toast.
            if (response.statusCode == 0 && response.subCode == 0 && replyCode.equals("000")) {
                // Simulated payloads are read as text directly; normal ones are unpacked from
                // rawBytes first. The decoded text is handed to messageHandler as message 1.
                String parsedPayload = GlobalConfig.isSimulatedMode() ? PropertyLoader.toText(response.payload) : PropertyLoader.readPayload(PropertyLoader.unpackBytes(response.rawBytes));
                messageHandler.obtainMessage(1, parsedPayload).sendToTarget();
                host.hideLoading();
            } else {
                if (!replyCode.equals("005")) {
                    ToastUtil.showToast(activity, response.errorMessage);
                }
                host.hideLoading();
            }
        }
        @Override
        public void onTimeout() {
            loading = false;
            ToastUtil.showToast(activity, textProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            host.hideLoading();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((XListView) listViews.get(currentTab)).stopRefresh("");
                }
            });
        }
    };

    /**
     * Handles replies to next-page requests and posts them as message 2 to be appended.
     */
    private TelegramCallback loadMoreCallback = new TelegramCallback() {
        @Override
        public void onResponse(TelegramResponse response) {
            // Clears loading, although loadMoreListener never sets it.
            loading = false;
            host.hideLoading();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((XListView) listViews.get(currentTab)).stopLoadMore();
                }
            });

            // A reply to a request issued before the latest recorded id is dropped, as in
            // listCallback.
            if (response.serialNo < pendingRequestId) {
                return;
            }

            // Unlike listCallback, this callback has no reply-code check; any status 0 and
            // sub-code 0 reply is appended.
            if (response.statusCode == 0 && response.subCode == 0) {
                String parsedPayload = GlobalConfig.isSimulatedMode() ? PropertyLoader.toText(response.payload) : PropertyLoader.readPayload(PropertyLoader.unpackBytes(response.rawBytes));
                messageHandler.obtainMessage(2, parsedPayload).sendToTarget();
                host.hideLoading();
            } else {
                ToastUtil.showToast(activity, response.errorMessage);
                host.hideLoading();
            }
        }
        @Override
        public void onTimeout() {
            loading = false;
            ToastUtil.showToast(activity, textProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            host.hideLoading();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((XListView) listViews.get(currentTab)).stopLoadMore();
                }
            });
        }
    };

    /**
     * For center code "01" the button sends a delete request for the whole center with no serial
     * list. For other centers it toggles edit mode, and leaving edit mode starts deletion of the
     * checked rows.
     */
    private View.OnClickListener editButtonListener = new View.OnClickListener() {
        // 編輯按鈕
        @Override
        public void onClick(View v) {
            if (loading) {
                return;
            }

            if (currentCenterCode.equals("01")) {
                // loading is set here and cleared by listCallback, which also handles this reply
                // and reloads the list from its payload.
                loading = true;
                host.showLoading();
                String requestData = requestFactory.buildDeleteRequest(currentCenterCode, null, LoginHelper.loginToken);
                pendingRequestId = publisher.sendRequest(requestData, listCallback);
            } else {
                if (editMode) {
                    editMode = false;
                    // Marks this as a finish-edit deletion, so confirmDelete and deleteSelected
                    // post message 3 to close the edit UI whatever the outcome.
                    deleteInProgress = true;
                    confirmDelete();
                } else {
                    // 進入編輯模式
                    editMode = true;
                    // The edit bar with the delete buttons appears, and the button label switches
                    // to the FINISH text.
                    editButton.setEnabled(true);
                    editBar.setVisibility(View.VISIBLE);
                    editButton.setText(textProperties.getProperty("FINISH", ""));
                    adapters.get(currentTab).notifyDataSetChanged();
                }
            }

        }
    };

    /**
     * With an empty fragment back stack, back is reported as a "Menu" event with Back false;
     * otherwise the top entry is popped.
     */
    private void handleBack() {
        if (getFragmentManager().getBackStackEntryCount() == 0) {
            Bundle event = new Bundle();
            event.putBoolean("Back", false);
            sendEvent("Menu", event);
        } else {
            getFragmentManager().popBackStack();
        }
    }

    /**
     * Parses the normal-mode payload: the first CRLF-separated line holds
     * currentPage,pageSize,totalPages,totalCount, and each later line is one row with fields split
     * on "@@". For example, header "2,50,3,120" sets page 2 of 3 with 120 messages in total.
     */
    private RDXParser.PageData parseRecords(String payload) {
        RDXParser.PageData result = new RDXParser.PageData();
        String[] byLine = payload.split("\r\n");
        // A header of three characters or fewer, such as the empty payload from deleteByCenter,
        // leaves the page fields at the PageData defaults. A longer header must hold at least four
        // comma-separated fields.
        if (byLine[0].length() > 3) {
            result.currentPage = byLine[0].split(",")[0];
            result.pageSize = byLine[0].split(",")[1];
            result.totalPages = byLine[0].split(",")[2];
            result.totalCount = byLine[0].split(",")[3];
        }

        for (int i = 1; i < byLine.length; i++) {
            result.rows.add(byLine[i].split("@@"));
        }
        return result;
    }

    /**
     * Sends one delete request for all checked rows of the current tab. The serials are joined
     * with a trailing comma, for example "12,15,".
     */
    private void deleteSelected() {
        String serialNoString = adapters.get(currentTab).getSelectedSerials();
        String requestData = requestFactory.buildDeleteRequest("", serialNoString, LoginHelper.loginToken);

        host.showLoading();
        // This request's id is not stored in pendingRequestId, so its reply is not checked for
        // staleness.
        int requestResult = publisher.sendRequest(requestData, new TelegramCallback() {
            @Override
            public void onResponse(TelegramResponse response) {
                String replyCode = ParserTelegram.parseResultCode(response.payload);
                if (response.subCode == 0 && response.statusCode == 0 && replyCode.equals("000")) {
                    // After a successful delete, the first page is requested again through
                    // listCallback and pendingRequestId moves to that reload.
                    if (GlobalConfig.isSimulatedMode()) {
                        String requestData = requestFactory.buildPageRequest(currentCenterCode, "1", String.valueOf(pageSize), DeviceInfo.deviceId);
                        pendingRequestId = publisher.sendRequest(requestData, listCallback);
                    } else {
                        String requestData = requestFactory.buildRequest(GlobalConfig.account, currentCenterCode, "0", String.valueOf(pageSize), DeviceInfo.deviceId);
                        pendingRequestId = publisher.sendTypedRequest("S", requestData, listCallback);
                    }
                } else {
                    if(!replyCode.equals("005")) {
                        ToastUtil.showToast(activity, response.errorMessage);
                    }
                    host.hideLoading();
                }
                // Closes edit mode only for the finish-edit path. After the delete button,
                // deleteInProgress is false, so the edit bar stays open for further deletions.
                if(deleteInProgress) {
                    editMode = false;
                    messageHandler.sendEmptyMessage(3);
                    host.hideLoading();
                }
            }
            @Override
            public void onTimeout() {
                ToastUtil.showToast(activity, textProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                host.hideLoading();
                if(deleteInProgress) {
                    editMode = false;
                    messageHandler.sendEmptyMessage(3);
                }
            }
        });

        // A negative return from sendRequest means the request was not sent; it is mapped to a
        // message text, and the spinner is hidden because no callback will run.
        if (requestResult < 0) {
            ToastUtil.showToast(activity, getResourceText(requestResult));
            host.hideLoading();
        }
    }

    // 切換頁籤
    private void selectTab(int position) {
        // Switching tabs saves the index in preferences so onCreate can reopen the same tab, and
        // it switches currentCenterCode.
        currentTab = position;
        final Bundle params = new Bundle();
        params.putString("title", textProperties.getProperty("PERSONAL_MESSAGE_DIALOG_TITLE", ""));
        params.putStringArray("menu", centerNames);
        PreferenceStore preferenceStore = new PreferenceStore(activity);
        preferenceStore.open();
        preferenceStore.putInt("PERSONAL_MESSAGE_TAB_INDEX", position);
        currentCenterCode = centerCodes[position];

        // Empties the target tab's list at once so rows from an earlier load are not shown while
        // the new request is pending.
        if (adapters.get(currentTab) != null) {
            adapters.get(currentTab).clearSelection();
            adapters.get(currentTab).setRows(null);
        }

        // Center code "01" has no edit bar; its button sends the center-wide request in
        // editButtonListener instead.
        if (centerCodes[position].equals("01")) {
            editButton.setText(textProperties.getProperty("SET_ALL_MSG_READ"));
            editButton.setEnabled(true);
            editMode = false;
            editBar.setVisibility(View.GONE);
        } else {
            editMode = false;
            editButton.setText(textProperties.getProperty("EDIT"));
            editBar.setVisibility(View.GONE);
        }

        // Every tab switch reloads the first page and leaves edit mode, so selections never carry
        // across tabs.
        loading = true;
        host.showLoading();
        if(GlobalConfig.isSimulatedMode()) {
            String requestData = requestFactory.buildPageRequest(currentCenterCode, "1", String.valueOf(pageSize), DeviceInfo.deviceId);
            pendingRequestId = publisher.sendRequest(requestData, listCallback);
        } else {
            String requestData = requestFactory.buildRequest(GlobalConfig.account, currentCenterCode, "0", String.valueOf(pageSize), DeviceInfo.deviceId);
            pendingRequestId = publisher.sendTypedRequest("S", requestData, listCallback);
        }

        viewPager.setCurrentItem(position);
        adapters.get(position).notifyDataSetChanged();
    }

    // 刪除同一分類的通知訊息
    private void deleteByCenter(final String centerCode) {
        // A null serial list with a center code asks for every message of that center to be
        // deleted.
        String requestData = requestFactory.buildDeleteRequest(centerCode, null, LoginHelper.loginToken);
        host.showLoading();

        int requestResult = publisher.sendRequest(requestData, new TelegramCallback() {
            @Override
            public void onResponse(TelegramResponse response) {
                host.hideLoading();
                // Uses the same stale check as listCallback. pendingRequestId is assigned only
                // after sendRequest returns, so the check compares against this request's own id
                // unless a later request replaced it.
                if (response.serialNo < pendingRequestId) {
                    host.hideLoading();
                    return;
                }
                String replyCode = ParserTelegram.parseResultCode(response.payload);
                if (response.subCode == 0 && response.statusCode == 0 && replyCode.equals("000")) {
                    ToastUtil.showToast(activity, "所有訊息已刪除。");
                    // On success, an empty payload is posted as message 1, which empties the list
                    // instead of reloading it.
                    messageHandler.obtainMessage(1, "").sendToTarget();
                    host.hideLoading();
                } else {
                    if(!replyCode.equals("005")) {
                        ToastUtil.showToast(activity, response.errorMessage);
                    }
                    host.hideLoading();
                }
            }
            @Override
            public void onTimeout() {
                ToastUtil.showToast(activity, textProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                host.hideLoading();
            }
        });

        // Recording this id makes replies to list requests sent earlier count as stale.
        pendingRequestId = requestResult;
        if (requestResult < 0) {
            ToastUtil.showToast(activity, getResourceText(requestResult));
            host.hideLoading();
        }
    }

    // 確認刪除选中细项
    private void confirmDelete() {
        // With no rows there is nothing to delete; on the finish-edit path the edit UI is still
        // closed.
        if (adapters.get(currentTab) == null || adapters.get(currentTab).getCount() <= 0) {
            if (deleteInProgress) {
                messageHandler.sendEmptyMessage(3);
            }
            return;
        } else {
            // One checked row is deleted at once, and two or more need confirmation first. With
            // none checked, the finish-edit path just leaves edit mode, while the delete button
            // shows an alert.
            if (adapters.get(currentTab).countSelected() == 1) {
                deleteSelected();
            } else if(adapters.get(currentTab).countSelected() > 1){
                DialogHelper.showConfirmDialog(activity, textProperties.getProperty("PERSONAL_MESSAGE_DELETE_CHECK")
                        , textProperties.getProperty("CONFIRM")
                        , new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                deleteSelected();
                            }
                        }
                        , textProperties.getProperty("CANCEL")
                        , new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // Cancelling on the finish-edit path still leaves edit mode, since
                                // editMode was already set false.
                                if(deleteInProgress) {
                                    messageHandler.sendEmptyMessage(3);
                                }
                                dialog.dismiss();
                            }
                        }).show();
            } else {
                if (deleteInProgress) {
                    messageHandler.sendEmptyMessage(3);
                } else {
                    DialogHelper.showAlertDialog(getContext(), textProperties.getProperty("PERSONAL_MESSAGE_DELETE_ALERT")).show();
                }
            }
        }
    }

    // 將centerCodes[]對照為centerNames[]
    private String getCenterName(String centerCode) {
        // Linear search of centerCodes using the shared index into centerNames; an unknown code
        // yields "".
        for(int i=0; i<centerCodes.length; i++) {
            if (centerCode.equals(centerCodes[i])) {
                return centerNames[i];
            }
        }
        return "";
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Sends the first list request once the activity exists; currentCenterCode was already set
        // in onCreate.
        super.onActivityCreated(savedInstanceState);
        host.showLoading();
        loading = true;
        if(GlobalConfig.isSimulatedMode()) {
            String requestData = requestFactory.buildPageRequest(currentCenterCode, "1", String.valueOf(pageSize), DeviceInfo.deviceId);
            pendingRequestId = publisher.sendRequest(requestData, listCallback);
        } else {
            String requestData = requestFactory.buildRequest(GlobalConfig.account, currentCenterCode, "0", String.valueOf(pageSize), DeviceInfo.deviceId);
            pendingRequestId = publisher.sendTypedRequest("S", requestData, listCallback);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestFactory = RequestBuilder.getInstance();
        publisher = PublishTelegram.getInstance();
        // Both config entries must be present, because getProperty returning null would fail on
        // split.
        centerCodes = configProperties.getProperty("Mail_Center_Code").split(",");
        centerNames = configProperties.getProperty("Mail_Center_Name").split(",");

        PreferenceStore preferenceStore = new PreferenceStore(activity);
        preferenceStore.open();
        // -1 means no tab has been saved yet, so the default tab comes from the first code in the
        // MAIL_CENTER_KEY entry. If that entry equals the second center code ignoring case,
        // currentTab becomes 1; with no match it stays 0.
        currentTab = preferenceStore.getInt("PERSONAL_MESSAGE_TAB_INDEX",-1);
        if(currentTab == -1)
        {
            currentTab=0;
            if( configProperties.containsKey(SettingKeys.MAIL_CENTER_KEY))
            {
                String test[] =configProperties.getProperty(SettingKeys.MAIL_CENTER_KEY).split(",");
                for(int i=0;i<centerCodes.length;i++)
                {
                    if(centerCodes[i].equalsIgnoreCase(test[0]))
                    {
                        currentTab=i;
                        break;
                    }
                }
            }
        }
        currentCenterCode = centerCodes[currentTab];
        if (savedInstanceState != null) {
            // Restores edit mode after recreation, although selectTab at the end of onCreateView
            // sets it to false again.
            editMode = savedInstanceState.getBoolean("IsEditMode");
        }

        adapters = new ArrayList<MessageAdapter>();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        pendingListener = true;
        super.onCreateView(inflater, container, savedInstanceState);
        host.setActionBarVisible(true);


        // Builds the custom action bar: a menu button that opens the side menu, a title, and
        // editButton on the right.
        View v = inflater.inflate(LayoutIds.actionbar_normal_v2_long_button, container, false);
        final Button left = (Button)v.findViewById(IdRes.left);
        left.setBackgroundResource(DrawableRes.btn_menu);
        ((ViewGroup.MarginLayoutParams) left.getLayoutParams()).leftMargin = (int) ViewUtil.dpToPx(activity, 5);
        ((ViewGroup.MarginLayoutParams) left.getLayoutParams()).width = (int) ViewUtil.dpToPx(activity, 30);
        ((ViewGroup.MarginLayoutParams) left.getLayoutParams()).height = (int) ViewUtil.dpToPx(activity, 30);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                host.openSideMenu();
            }
        });
        titleText = (TextView)v.findViewById(IdRes.text);
        titleText.setText(textProperties.getProperty("SHORT_CUT_MENU_I30",""));
        editButton = (Button)v.findViewById(IdRes.right);
        getActionBar().setHomeButtonEnabled(true);
        getActionBar().setDisplayShowTitleEnabled(false);
        getActionBar().setTitleView(null);
        getActionBar().setCustomView(v);

        editButton.setText(textProperties.getProperty("EDIT", ""));
        // Center "01" labels the button with the SET_ALL_MSG_READ text, matching the request
        // editButtonListener sends for that code.
        if (currentCenterCode.equals("01")) {
            editButton.setText(textProperties.getProperty("SET_ALL_MSG_READ"));
        } else {
            editButton.setText(textProperties.getProperty("EDIT"));
        }
        editButton.setOnClickListener(editButtonListener);
        editButton.setEnabled(!editMode);

        rootView = inflater.inflate(LayoutIds.fragment_personal_message_list_v3, container, false);
        viewPager = (ViewPager) rootView.findViewById(IdRes.viewpager);
        progressBar = rootView.findViewById(IdRes.progress_bar);
        editBar = rootView.findViewById(IdRes.personal_message_edit_bar);


        editBar.getLayoutParams().height = (int) ViewUtil.dpToPx(activity, 48);
        deleteOkButton = (Button)editBar.findViewById(IdRes.personal_message_delete_ok);

        //delete ok button
        ((ViewGroup.MarginLayoutParams) deleteOkButton.getLayoutParams()).leftMargin = (int) ViewUtil.dpToPx(activity, 5);
        ((ViewGroup.MarginLayoutParams) deleteOkButton.getLayoutParams()).topMargin = (int) ViewUtil.dpToPx(activity, 5);
        ((ViewGroup.MarginLayoutParams) deleteOkButton.getLayoutParams()).bottomMargin = (int) ViewUtil.dpToPx(activity, 5);
        deleteOkButton.setLayoutParams(deleteOkButton.getLayoutParams());
        // This listener is replaced by the one set on deleteOkButton further down.
        deleteOkButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
            }
        });
        //delete all button
        deleteAllButton = (Button)editBar.findViewById(IdRes.personal_message_delete_all);
        ((ViewGroup.MarginLayoutParams) deleteAllButton.getLayoutParams()).leftMargin = (int) ViewUtil.dpToPx(activity, 5);
        ((ViewGroup.MarginLayoutParams) deleteAllButton.getLayoutParams()).rightMargin = (int) ViewUtil.dpToPx(activity, 5);
        ((ViewGroup.MarginLayoutParams) deleteAllButton.getLayoutParams()).topMargin = (int) ViewUtil.dpToPx(activity, 5);
        ((ViewGroup.MarginLayoutParams) deleteAllButton.getLayoutParams()).bottomMargin = (int) ViewUtil.dpToPx(activity, 5);
        deleteAllButton.setLayoutParams(deleteAllButton.getLayoutParams());
        deleteOkButton.setText(textProperties.getProperty("PERSONAL_MESSAGE_DELETE_OK",""));
        deleteOkButton.setTextColor(Color.WHITE);
        deleteOkButton.setGravity(Gravity.CENTER);
        deleteOkButton.setBackgroundResource(ColorUtil.getThemeDrawable(ThemeColors.CONFIRM_BUTTON_BACKGROUND));
        deleteOkButton.invalidate();
        // The delete button runs confirmDelete with deleteInProgress false, so edit mode stays on
        // after it finishes.
        deleteOkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteInProgress=false;
                confirmDelete();
            }
        });
        deleteAllButton.setText(textProperties.getProperty("PERSONAL_MESSAGE_DELETE_ALL",""));
        deleteAllButton.setTextColor(Color.WHITE);
        deleteAllButton.setGravity(Gravity.CENTER);
        deleteAllButton.invalidate();
        deleteAllButton.setOnClickListener(deleteAllListener);
        deleteAllButton.setBackgroundResource(ColorUtil.getThemeDrawable(ThemeColors.DELETE_BUTTON_BACKGROUND));

        if (editMode && !currentCenterCode.equals("01")) {
            editBar.setVisibility(View.VISIBLE);
        } else {
            editBar.setVisibility(View.GONE);
        }


        // 取得list view
        listViews = new ArrayList<>();
        // Each adapter is built from the just-cleared rawRows, so every tab starts empty until its
        // first reply arrives.
        rawRows.clear();
        adapters = new ArrayList<>();
        // One XListView and one adapter per center code, kept by index so listViews, adapters and
        // centerCodes line up with the tab position.
        for (int i = 0; i < centerCodes.length; i+=1) {
            XListView listView = new XListView(activity);
            listView.setCacheColorHint(Color.TRANSPARENT);
            listView.setPullRefreshEnable(refreshListener);
            MessageAdapter adapter = new MessageAdapter(rawRows);
            adapters.add(adapter);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Bundle event = new Bundle();
                    // 第一列為 XListView 的表頭
                    MessageItem selected = (MessageItem) adapters.get(currentTab).getItem(position-1);
                    event.putString("Act", selected.action);
                    event.putString("Sn", selected.serialNo);
                    sendEvent("PersonalMessageDetail", event);
                }
            });
            listViews.add(listView);
        }

        // 取得tab title的title字串
        tabTitles = new ArrayList<>();
        for (int i = 0; i < centerNames.length; i+=1) {
            tabTitles.add(centerNames[i]);
        }
        // The pager receives the list views as pages and centerNames as tab titles.
        pagerAdapter = new TabPagerAdapter(listViews, tabTitles);
        viewPager.setAdapter(pagerAdapter);

        PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) rootView.findViewById(IdRes.tabs);
        tabs.setViewPager(viewPager);
        tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int page) {
                // Swiping or tapping a tab goes through selectTab, which reloads that center's
                // first page.
                selectTab(page);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        // Selects the saved or default tab and sends its first request before the view is
        // returned.
        selectTab(currentTab);

        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outstate) {
        super.onSaveInstanceState(outstate);
        // Only editMode is saved; rows and the selected tab come from a new request and from
        // preferences.
        outstate.putBoolean("IsEditMode", editMode);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // Back is consumed here and handled by handleBack; other keys go to the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBack();
            return true;
        } else {
            return super.onKeyDown(keyCode, keyEvent);
        }
    }

    @Override
    protected void onQuoteUpdate(TelegramEvent e) {
        // A status-0 event of type "S" reloads the first page of the current center; any other
        // status only hides the spinner.
        if (e.statusCode == 0) {
            if (e.type.equals("S")) {
                if(GlobalConfig.isSimulatedMode()) {
                    String requestData = requestFactory.buildPageRequest(currentCenterCode, "1", String.valueOf(pageSize), DeviceInfo.deviceId);
                    pendingRequestId = publisher.sendRequest(requestData, listCallback);
                } else {
                    String requestData = requestFactory.buildRequest(GlobalConfig.account, currentCenterCode, "0", String.valueOf(pageSize), DeviceInfo.deviceId);
                    pendingRequestId = publisher.sendTypedRequest("S", requestData, listCallback);
                }
            }
        } else {
            host.hideLoading();
        }
    }

    /**
     * Caches the row's child views in the view tag so recycled rows skip findViewById.
     */
    private class ItemViewHolder {
        TextView dateView;
        TextView typeView;
        TextView titleView;
        DratetoCheckBox checkBox;
        ImageView imageView;
    }

    /**
     * Toggles the checked flag of the item it was built with; getView creates a fresh one on each
     * bind, so recycled rows affect the item they currently show.
     */
    private class CheckBoxClickListener implements View.OnClickListener {
        MessageItem item;

        public CheckBoxClickListener(MessageItem item) {
            this.item = item;
        }

        @Override
        public void onClick(View v) {
            item.checked = !item.checked;
        }
    }

    /**
     * One list row; checked is the edit-mode selection and is never sent to the server except
     * through getSelectedSerials.
     */
    private class MessageItem {
        String action, serialNo, date, title;
        boolean unread;
        boolean checked;
    }

    private class MessageAdapter extends BaseAdapter {
        private ArrayList<MessageItem> items;

        public MessageAdapter(Vector<String[]> rows) {
            items = parseItems(rows);
        }

        /**
         * Each row must have at least seven fields: action, serial number, date and title are read
         * from indices 0 to 3. A shorter row throws ArrayIndexOutOfBoundsException.
         */
        private ArrayList<MessageItem> parseItems(Vector<String[]> rows) {
            ArrayList<MessageItem> result = new ArrayList<>();

            if (rows == null || rows.isEmpty()) {
                return result;
            }

            int size = rows.size();
            for (int i = 0; i < size; i++) {
                MessageItem item = new MessageItem();
                item.action = rows.get(i)[0];
                item.serialNo = rows.get(i)[1];
                item.date = rows.get(i)[2];
                item.title = rows.get(i)[3];
                item.unread = rows.get(i)[4].equals("0");
                // The last assignment wins, so the item is unread exactly when field 5 is not "0".
                item.unread = !rows.get(i)[5].equals("0");
                String warning = rows.get(i)[6];
                item.checked = false;
                result.add(item);
            }
            return result;
        }

        /**
         * Appends parsed rows after the existing items, keeping selections on earlier rows.
         */
        public void appendRows(Vector<String[]> rows) {
            items.addAll(parseItems(rows));
            notifyDataSetChanged();
        }

        public int countSelected() {
            int count = 0;
            for (MessageItem item : items) {
                if (item.checked) {
                    count++;
                }
            }
            return count;
        }

        /**
         * Returns an empty string when nothing is checked; otherwise each serial is followed by a
         * comma.
         */
        public String getSelectedSerials() {
            StringBuffer serials = new StringBuffer();
            for (MessageItem item : items) {
                if (item.checked) {
                    serials.append(item.serialNo);
                    serials.append(",");
                }
            }
            return serials.toString();
        }

        public void clearSelection() {
            if (items == null || items.isEmpty()) {
                return;
            }

            for (MessageItem item : items) {
                if (item.checked) {
                    item.checked = false;
                }
            }
        }

        /**
         * A null argument clears the list; selectTab uses this to blank a tab before reloading.
         */
        public void setRows(Vector<String[]> rows) {
            items.clear();
            if (rows != null) {
                items.addAll(parseItems(rows));
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int p1) {
            return items.get(p1);
        }

        /**
         * The row id is the serial number read as a long, so a non-numeric serial throws
         * NumberFormatException.
         */
        @Override
        public long getItemId(int p1) {
            return Long.parseLong(items.get(p1).serialNo);
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            final MessageItem item = items.get(position);
            ItemViewHolder viewHolder;
            if(view == null) {
                view = LayoutInflater.from(activity).inflate(LayoutIds.ui_mail_center_item, parent, false);
                viewHolder = new ItemViewHolder();
                viewHolder.dateView = (TextView) view.findViewById(IdRes.mail_date);
                viewHolder.typeView = (TextView) view.findViewById(IdRes.mail_type);
                viewHolder.titleView = (TextView) view.findViewById(IdRes.mail_title);
                viewHolder.checkBox = (DratetoCheckBox) view.findViewById(IdRes.checkbox01);
                viewHolder.imageView = (ImageView) view.findViewById(IdRes.image01);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ItemViewHolder)view.getTag();
            }

            // The date field must have at least 14 characters; a value shaped YYYYMMDDhhmmss is
            // shown as YYYY/MM/DD  hh:mm:ss.
            String date = item.date.substring(0, 4) + "/" + item.date.substring(4, 6) + "/" + item.date.substring(6, 8);
            String time = item.date.substring(8, 10) + ":" + item.date.substring(10, 12) + ":" + item.date.substring(12, 14);
            viewHolder.dateView.setText(date + "  " + time);
            viewHolder.dateView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(activity, 14));
            // Only center "01" shows the type label, filled with the name of the center matching
            // the row's action code.
            if(!currentCenterCode.equals("01")) {
                viewHolder.typeView.setVisibility(View.GONE);
            } else {
                viewHolder.typeView.setVisibility(View.VISIBLE);
                viewHolder.typeView.setText(getCenterName(item.action));
                viewHolder.typeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(activity, 14));
            }
            // Read rows get a white title and unread rows a dark gray one.
            if (!item.unread) {
                viewHolder.titleView.setTextColor(Color.WHITE);
            } else {
                viewHolder.titleView.setTextColor(Color.DKGRAY);
            }
            viewHolder.titleView.setText(item.title);
            viewHolder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(activity, 14));
            // In edit mode the checkbox replaces the image and is bound to item.checked, so
            // recycled rows show the correct state.
            if (editMode) {
                viewHolder.checkBox.setVisibility(View.VISIBLE);
                viewHolder.imageView.setVisibility(View.GONE);
                viewHolder.checkBox.setChecked(item.checked);
                viewHolder.checkBox.setOnClickListener(new CheckBoxClickListener(item));
            } else {
                viewHolder.checkBox.setVisibility(View.GONE);
                viewHolder.imageView.setVisibility(View.VISIBLE);
            }
            final ItemViewHolder finalViewHolder = viewHolder;
            // In edit mode a row tap flips both the checkbox and item.checked to keep them in
            // step; otherwise it opens the detail view with the row's action and serial.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (editMode) {
                        finalViewHolder.checkBox.setChecked(!finalViewHolder.checkBox.isChecked());
                        new CheckBoxClickListener(item).onClick(view);
                    } else {
                        Bundle event = new Bundle();
                        MessageItem selected = (MessageItem)getItem(position);
                        event.putString("Act", selected.action);
                        event.putString("Sn", selected.serialNo);
                        sendEvent("PersonalMessageDetail", event);
                    }
                }
            });
            view.setBackgroundResource(android.R.drawable.list_selector_background);
            return view;

        }

    }
    /**
     * The constructor's first list is the page views and its second the tab titles, so titles
     * holds views and views holds title strings here.
     */
    private class TabPagerAdapter extends PagerAdapter {
        private ArrayList<String> views;
        private ArrayList<View> titles;

        public TabPagerAdapter(ArrayList<View> titles, ArrayList<String> views) {
            this.titles = titles;
            this.views = views;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(titles.get(position));
        }

        /**
         * The page count is the number of tab titles, so it must not exceed the number of page
         * views.
         */
        @Override
        public int getCount() {
            if (titles == null) {
                return 0;
            } else {
                return views.size();
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return views.get(position);
        }

        /**
         * Adds the page view and returns the view itself as the page key, which isViewFromObject
         * matches by identity.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(titles.get(position), 0);
            return titles.get(position);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }
    }


}
