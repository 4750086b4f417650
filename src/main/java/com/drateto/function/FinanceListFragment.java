/*
 * Shows a list of quotes as expandable rows, each item a group with its pushed alerts as children,
 * and keeps the rows current from query replies and pushes. queryCallback parses a reply into
 * currentItems and fills positionBundle (code to row) and ncDataList (one diagram per row). It
 * registers pushCallback and hands the row codes to PublishTelegram, then posts message 0 so
 * uiHandler copies the items into stockItems, the list the adapter shares. Pushed quotes reach
 * pushHandler with their row index and are merged into stockItems. When a reply's total exceeds
 * pageSize, the action bar's page buttons send further queries, each for one pageSize slice.
 */
package com.drateto.function;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.core.widget.ScrollerCompat;
import com.drateto.function.object.AppState;
import com.drateto.function.support.FunctionSupport;
import com.drateto.network.PushListener;
import com.drateto.variable.object.PushManager;
import com.drateto.network.TelegramCallback;
import com.drateto.network.TelegramResponse;
import com.drateto.telegram.parser.ParseResult;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.GlobalConfig;
import com.drateto.variable.object.NCData;
import com.drateto.variable.object.STKItem;
import com.drateto.finance.sqlite.util.PreferenceStore;
import com.drateto.variable.utility.PropertyLoader;
import base.core.res.toast.ToastHelper;
import com.drateto.widget.ActionDialog;
import com.drateto.widget.DiagramSmallNC;
import com.drateto.widget.FinanceDataLayout;
import com.drateto.widget.FinanceListExpanableListView;
import com.drateto.widget.FinanceTextViewSimple;
import com.drateto.widget.InOutBar;
import com.drateto.widget.KBar;
import com.drateto.widget.DratetoButton;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.MultipleOrientationSlidingDrawer;
import com.drateto.widget.dialog.DialogHelper;

import java.util.ArrayList;

public class FinanceListFragment extends BaseFragment {

    private class GroupViewHolder {
        DratetoTextView titleText;
        DratetoTextView valueText;
        DratetoTextView changeText;
    }

    /**
     * Views of one row; getGroupView builds and fills only rowLayout, nameView, codeView,
     * marketView and changeView, and stores the holder as the row's tag so a recycled row finds
     * them again; message 12 redraws a holder's detailView.
     */
    private class ItemViewHolder {
        TextView nameView;
        DratetoTextView codeView;
        LinearLayout rowLayout;
        KBar kBar;
        InOutBar inOutBar;
        TextView marketView;
        DratetoTextView changeView;
        DratetoTextView highView;
        DratetoTextView lowView;
        ImageView flatIcon;
        ImageView upArrow;
        ImageView downArrow;
        FinanceTextViewSimple detailView;
        MultipleOrientationSlidingDrawer drawer;
        View dividerView;
        ImageView chartIcon;
        ImageView starIcon;
        ImageView bellIcon;
        ImageView noteIcon;
        ImageView reportIcon;
        ImageView heatMapIcon;
        ImageView moreIcon;
        DiagramSmallNC diagram;
        RelativeLayout cardLayout;
        TextView timeView;
        TextView volumeView;
    }

    private int itemHeight;
    /**
     * Items of the last non-empty reply, in row order; in the exchange branch, or without
     * columnKeys, this is the parser's own list.
     */
    private ArrayList<STKItem> currentItems;
    /**
     * Items of the last exchange-branch reply in server order, which resetListState puts back;
     * replies from the market-flag branch leave it as it was.
     */
    private ArrayList<STKItem> defaultItems;
    private ArrayList<STKItem> cachedItems;
    private View headerView;
    private int columnWidth;
    private HorizontalScrollView headerScrollView;
    private View footerView;
    private Bundle favoriteBundle;
    private TextView titleView;
    private String queryType;
    private ParseResult groupData;
    private ActionDialog groupDialog;
    private String[] groupNames;
    /**
     * One NCData per row, at the same index positionBundle gives the row's code; emptied and
     * rebuilt by every non-empty reply.
     */
    private ArrayList<NCData> ncDataList;
    private ExpandableListView groupListView;
    private GroupListAdapter groupAdapter;
    private DratetoButton addButton;
    private FunctionSupport functionSupport;
    private DratetoButton actionButton;
    private FinanceListExpanableListView listView;
    private AlertExpandableAdapter adapter;
    private TextView productTitleView;
    private TextView subtitleView;
    private FinanceDataLayout dataLayout;
    private MultipleOrientationSlidingDrawer bottomDrawer;
    private String[] groupTitles;
    private LinearLayout headerLayout;
    private String[] childTitles;
    private String[] filterCodes;
    private boolean initialized;
    /**
     * Null until a market-flag reply has stored its names; while null, each such reply rewrites
     * the preference lists.
     */
    private String customListCode;
    /**
     * True while a query is in flight; page-button taps are ignored until the reply or error
     * clears it.
     */
    private boolean requesting;
    private String showListSetting;
    private boolean isRefreshing;
    private ImageView iconView;
    private ImageView expandIcon;
    private int textColor;
    private ScrollerCompat scrollHelper;
    /**
     * Exchange used to build page queries and the publish channel, and recorded once in logBuffer.
     */
    private String currentExchange;
    private Bundle labelBundle;
    /**
     * Latest item per code, kept by refreshItem, so a later quote for a code replaces the earlier
     * one.
     */
    private Bundle customItemBundle;
    /**
     * Maps each row's code to its row index; pushes for codes not in it are dropped.
     */
    private Bundle positionBundle;
    private ArrayList<STKItem> customItemList;
    private String hotTab;
    private String groupCode;
    private String[][] columnTable;
    /**
     * Keys into AppState's PUSH_DATA bundle, indexed by row; messages 5 and 13 read itemKeys[arg1]
     * without a bounds check.
     */
    private String[] itemKeys;
    private LinearLayout container;
    private String[] columnTitles;
    private Bundle savedState;
    /**
     * Names to keep, and their order, when a market-flag reply is filtered; null keeps the reply
     * as sent.
     */
    private String[] columnKeys;
    private NCData pendingData;
    /**
     * Codes of the first non-empty reply, sized to it on creation and filled only while firstVisit
     * holds.
     */
    private String[] cachedIds;
    private boolean isUSQuote;
    private boolean hasPendingRefresh;
    private String[] columnLabels;
    /**
     * The list the adapter shows; message 0 reuses the same instance, so clearing or refilling it
     * changes the adapter's rows directly.
     */
    private ArrayList<STKItem> stockItems;
    private int childIndex = 0;
    private boolean hasChanged = false;
    private boolean editable = false;
    private String filterText = "";
    /**
     * Switched on by the first item that GlobalConfig.requiresLevel2 accepts; nothing shown
     * switches it off again.
     */
    private boolean pullDownEnabled = false;
    private int mode = 0;
    private int headerHeight = 0;
    /**
     * Row and pixel offset restored by message 14; message 17 sets both to 0 before posting it.
     */
    private int firstVisibleIndex = 0;
    private int firstVisibleOffset = 0;
    private int scrollPosition = 0;
    private boolean headerExpanded = false;
    private boolean listUpdated = false;
    private double lowerBound = 0.0;
    private double upperBound = 2.0;
    private boolean isPortrait = true;
    private int itemIdx = 0;
    /**
     * True until the first non-empty reply has filled cachedIds.
     */
    private boolean firstVisit = true;
    private int columnCount2 = 3;
    private TextView[] columnViews = new TextView[5];
    private Boolean favoriteFlag = Boolean.FALSE;
    private boolean customSelectFlag = false;
    private boolean autoRefresh = true;
    private boolean dataReady = false;
    private boolean animateEnabled = true;
    private boolean enableSwipe = false;
    private boolean loadingMore = false;
    private int expandedGroup = -1;
    private int selectedIndex = -1;
    private int columnCount = 2;
    private boolean allowClick = true;
    private int tabIndex = 0;
    private boolean isEditMode = false;
    /**
     * flagD, isMarket0502 and is0504Market send replies through the filtered branch and choose
     * which preference keys take the names.
     */
    private boolean flagD = false;
    private boolean isMarket0502 = false;
    private boolean is0504Market = false;
    /**
     * Columns per header page; 0 makes message 22 do nothing.
     */
    private int pageColumns = 0;
    private boolean headerVisible = true;
    /**
     * Row count the server reports for the whole list; more than pageSize shows the page buttons.
     */
    private int total = 0;
    private int count = 0;
    private int pageCount = 0;
    /**
     * Rows per page, used for offsets and pageCount; pageCount = ceil(total / pageSize), so total
     * 45 and pageSize 20 give 3 pages.
     */
    private int pageSize = 0;
    /**
     * Zero-based page now shown, moved only by the page buttons.
     */
    private int pageIndex = 0;
    private boolean dirty = false;
    String[] savedCodes = null;
    String[] columnKeys2 = null;
    /**
     * Comma-separated record of what was queried, each entry added once: "01" for market-flag
     * replies, the exchange otherwise.
     */
    private String logBuffer = "";
    private int lastRequestId = -999;
    private boolean crossExchangeSwitch = false;
    private boolean customLoaded = false;
    private String customRequestCode = null;
    private int contentWidth = 0;
    /**
     * Page last chosen by a button; message 22 scrolls the header one page before it.
     */
    private int currentPage = 0;
    private int delayMillis = 0;

    /**
     * Handles the list query reply. Only a reply with both resultCode and subCode 0 changes the
     * list; any other reply just closes the progress indicator and clears the loading state.
     */
    private TelegramCallback queryCallback = new TelegramCallback() {
        @Override
        public void onResult(TelegramResponse telegramResponse) {
            // Progress and loading state are cleared before the result is checked, so a failed
            // reply also ends the wait.
            host.hideProgress();
            setLoading(false);

            if (telegramResponse.resultCode == 0 && telegramResponse.subCode == 0) {
                String[] codes;

                // Market-flag branch: the reply is filtered by columnKeys and carries no paging
                // totals.
                if (flagD || isMarket0502 || is0504Market) {
                    ParseResult result = ParserTelegram.parse(ParserTelegram.ParserType.QUERY, PropertyLoader.toText(telegramResponse.body));
                    ArrayList<STKItem> resultItems = result.items;
                    // currentItems is emptied even if the reply has no items, so message 0 then
                    // shows an empty list.
                    if (currentItems == null) {
                        currentItems = new ArrayList<STKItem>();
                    } else {
                        currentItems.clear();
                    }
                    if (resultItems.size() > 0) {
                        // keep only the configured codes, in the configured order
                        if (columnKeys != null) {
                            for (int i = 0; i < columnKeys.length; i++) {
                                // Every reply item whose name equals the key is added, so a key
                                // listed twice, or two items sharing a name, gives repeated rows.
                                for (int j = 0; j < resultItems.size(); j++) {
                                    if (resultItems.get(j).name.equals(columnKeys[i])) {
                                        currentItems.add(resultItems.get(j));
                                    }
                                }
                            }
                        } else {
                            // Without filtering, currentItems becomes the parser's list itself
                            // rather than a copy.
                            currentItems = resultItems;
                        }
                        codes = new String[currentItems.size()];
                        // Old row positions and diagrams are dropped so the indexes below start
                        // again at 0 for the new rows.
                        positionBundle.clear();
                        ncDataList.clear();

                        if (cachedIds == null) {
                            cachedIds = new String[currentItems.size()];
                        }

                        // Names are collected only while customListCode is null, that is, until
                        // one reply has stored them.
                        Boolean value = false;

                        if (customListCode == null) {
                            value = true;
                        }
                        StringBuilder buffer = new StringBuilder();
                        for (int i = 0; i < currentItems.size(); i++) {

                            // The host is told through message 16 rather than directly, so it is
                            // called from uiHandler's thread.
                            if (!pullDownEnabled && GlobalConfig.requiresLevel2(currentItems.get(i))) {
                                pullDownEnabled = true;
                                listView.setPullDownEnable(pullDownEnabled);

                                uiHandler.sendEmptyMessage(16);
                            }

                            // Builds "A,B,C": a comma after every name but the last.
                            if (value) {
                                if (i == currentItems.size() - 1) {
                                    buffer.append(currentItems.get(i).name);
                                } else {
                                    buffer.append(currentItems.get(i).name);
                                    buffer.append(",");
                                }
                            }

                            codes[i] = currentItems.get(i).code;

                            // The row index recorded here is what push messages carry as their
                            // what, to find the row in stockItems.
                            positionBundle.putInt(currentItems.get(i).code, i);

                            if (firstVisit) {
                                cachedIds[i] = currentItems.get(i).code;
                            }

                            // A new empty diagram per row, in row order, so ncDataList.get(i)
                            // belongs to row i.
                            ncDataList.add(new NCData());
                        }

                        // Runs after the first loop because refreshItem needs the code's entry in
                        // positionBundle and the row's NCData to exist.
                        for (int i = 0; i < currentItems.size(); i++) {
                            refreshItem(currentItems.get(i));
                        }
                        if (value) {
                            // Only one set of keys is written; isMarket0502 wins over flagD, which
                            // wins over is0504Market. Setting customListCode stops later replies
                            // from rewriting them.
                            if (isMarket0502) {
                                PreferenceStore.put(activity, "ORIGNALINTERNATIONLIST", buffer.toString());
                                PreferenceStore.put(activity, "CUSTOMERINTERNATIONLIST", buffer.toString());
                                PreferenceStore.put(activity, "SHOWINTERNATIONLIST", buffer.toString());
                                customListCode = buffer.toString();
                            } else if (flagD) {
                                PreferenceStore.put(activity, "ORIGNALINTERNATIONLIST0501", buffer.toString());
                                PreferenceStore.put(activity, "CUSTOMERINTERNATIONLIST0501", buffer.toString());
                                PreferenceStore.put(activity, "SHOWINTERNATIONLIST0501", buffer.toString());
                                customListCode = buffer.toString();
                            } else if (is0504Market) {
                                PreferenceStore.put(activity, "ORIGNALINTERNATIONLIST0504", buffer.toString());
                                PreferenceStore.put(activity, "CUSTOMERINTERNATIONLIST0504", buffer.toString());
                                PreferenceStore.put(activity, "SHOWINTERNATIONLIST0504", buffer.toString());
                                customListCode = buffer.toString();
                            }
                        }

                        firstVisit = false;

                        // Registration happens once; later replies find the listener already
                        // registered.
                        if (!PushManager.getInstance().isRegistered(pushCallback)) {
                            PushManager.getInstance().register(pushCallback);
                        }
                        // Publishes the row codes under "P"; the exchange branch uses a channel
                        // built from currentExchange instead.
                        PublishTelegram.getInstance().publish("P", codes);

                        if (logBuffer.indexOf("01") == -1) {
                            logBuffer = logBuffer + "01,";
                        }

                        // Set only when the reply had items.
                        dataReady = true;
                    }
                    // Sent even for an empty reply, so the list is redrawn either way.
                    uiHandler.sendEmptyMessage(0);
                } else {

                    // Exchange branch: the reply is one page of the exchange's list, with totals
                    // used for paging.
                    ParseResult result = ParserTelegram.parse(ParserTelegram.ParserType.QUERY, PropertyLoader.toText(telegramResponse.body));

                    total = result.total;
                    count = result.count;
                    // total 45 with pageSize 20 gives ceil(2.25) = 3 pages.
                    pageCount = (int) Math.ceil((double) total / pageSize);
                    currentItems = result.items;

                    // An empty page leaves positionBundle, ncDataList and defaultItems as the
                    // previous reply set them.
                    if (currentItems.size() > 0) {
                        codes = new String[currentItems.size()];
                        positionBundle.clear();
                        ncDataList.clear();
                        if (cachedIds == null) {
                            cachedIds = new String[currentItems.size()];
                        }

                        // A fresh list each time, holding the same item objects, for
                        // resetListState.
                        defaultItems = new ArrayList<>();
                        for (int j = 0; j < currentItems.size(); j++) {

                            defaultItems.add(currentItems.get(j));

                            if (!pullDownEnabled && GlobalConfig.requiresLevel2(currentItems.get(j))) {
                                pullDownEnabled = true;
                                listView.setPullDownEnable(pullDownEnabled);

                                uiHandler.sendEmptyMessage(16);
                            }
                            codes[j] = currentItems.get(j).code;

                            positionBundle.putInt(currentItems.get(j).code, j);

                            if (firstVisit) {
                                cachedIds[j] = currentItems.get(j).code;
                            }

                            ncDataList.add(new NCData());
                        }
                        for (int i = 0; i < currentItems.size(); i++) {
                            refreshItem(currentItems.get(i));
                        }
                        firstVisit = false;

                        if (!PushManager.getInstance().isRegistered(pushCallback)) {
                            PushManager.getInstance().register(pushCallback);
                        }
                        PublishTelegram telegram = PublishTelegram.getInstance();
                        // buildQuery(currentExchange, false) gives the channel the codes are
                        // published on; the page buttons use the true form to send queries.
                        telegram.publish(telegram.buildQuery(currentExchange, false), codes);

                        if (logBuffer.indexOf(currentExchange) == -1) {
                            logBuffer = logBuffer + currentExchange + ",";
                        }

                        dataReady = true;
                    }

                    // Message 0 is queued before message 17, so the list is refilled before the
                    // buttons update and the scroll reset.
                    uiHandler.sendEmptyMessage(0);
                }
                // Only successful replies enable the buttons and set up paging.
                uiHandler.sendEmptyMessage(17);
            }
        }

        @Override
        public void onError() {
            // A failed request shows the server timeout text and ends the loading state without
            // touching the list.
            ToastHelper.showToast(activity, textProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            host.hideProgress();
            setLoading(false);
        }
    };

    /**
     * Receives notifications and pushed quotes for the codes the list registered.
     */
    private PushListener pushCallback = new PushListener() {

        @Override
        public void onNotified(String s, String s2) {
            host.showMessage(activity, s2);
            try {
                // The second ";" part is split on "@@" and its seventh field is taken as a code;
                // with fewer fields the exception is caught and logged.
                String[] tmp = s2.split(";")[1].split("@@");
                // The list is redrawn only when the "Custom" setting is on and the code is one of
                // its rows.
                if (config.getBoolean("Custom", false) && positionBundle != null && positionBundle.containsKey(tmp[6])) {
                    uiHandler.sendEmptyMessage(4);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        public void onDataReceived(String key, String topic, byte[] chunks) {
            // The first parsed item is taken as the pushed quote.
            ParseResult result = ParserTelegram.parse(ParserTelegram.ParserType.PUSH, PropertyLoader.toText(chunks));

            STKItem item = result.items.get(0);

            // The row index goes in what, so pushHandler needs no lookup; pushes for codes not on
            // screen are dropped.
            if (positionBundle.containsKey(item.code)) {
                Message msg = new Message();
                msg.what = positionBundle.getInt(item.code);
                msg.obj = item;

                pushHandler.sendMessage(msg);
            }
        }
    };

    /**
     * Runs view work for the rest of the class, chosen by message.what; built with
     * Handler(Callback), so it uses the looper of the thread that creates the fragment.
     */
    private Handler uiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                // Ends a pull-down refresh: collapses the header and drops every pending uiHandler
                // message and callback, including any queued 0, 14 or 17.
                case 7:
                    isRefreshing = false;
                    uiHandler.removeCallbacksAndMessages(null);
                    headerLayout.setVisibility(View.GONE);
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) headerLayout.getLayoutParams();
                    layoutParams.height = 0;
                    layoutParams.bottomMargin = 0;
                    listView.setRefreshingStatus(false);

                    break;

                case 13:
                    Bundle alertBundle = AppState.statusStore.getBundle("PUSH_DATA");
                    if (alertBundle != null) {
                        // arg1 picks the row's key in itemKeys and arg2 the alert in that row's
                        // list.
                        ArrayList<Bundle> list = alertBundle.getParcelableArrayList(itemKeys[message.arg1]);

                        if (list != null) {
                            String sn = list.get(message.arg2).getString("SN");
                            String act = list.get(message.arg2).getString("TYPE");
                            // The opened alert is removed from the stored list before its details
                            // are sent on, so it leaves the row's children.
                            list.remove(message.arg2);
                            alertBundle.putSerializable(itemKeys[message.arg1], list);
                            AppState.statusStore.putBundle("PUSH_DATA", alertBundle);
                            Bundle b = new Bundle();
                            b.putString("Act", act);
                            b.putString("Sn", sn);
                            FinanceListFragment.this.sendEvent("PersonalMessageDetail", b);
                        }
                    }

                    break;

                case 4:
                    adapter.notifyDataSetChanged();
                    break;
                // Scrolls to the top, then redraws.
                case 6:
                    listView.setSelection(0);
                    listView.setSelectionFromTop(0, 0);
                    adapter.notifyDataSetChanged();
                    break;
                case 9:
                    updateVisibleRows();
                    break;
                // The new adapter starts with no items, so it shows no groups until the next
                // message 0 hands it stockItems.
                case 10:
                    adapter = new AlertExpandableAdapter();
                    listView.setAdapter(adapter);
                    if (listView != null && adapter != null) {
                        for (int i = 0; i < adapter.getGroupCount(); i++) {
                            listView.expandGroup(i);
                        }
                    }
                    break;
                case 11:

                    setLoading(true);

                    break;
                case 16:
                    host.setPullDownEnabled(pullDownEnabled);
                    break;

                // obj, if present, is the message text; without it an empty toast is shown.
                case 18:
                    host.hideProgress();
                    String errorMessage = ((message.obj != null) ? message.obj.toString() : "");
                    Toast.makeText(activity, errorMessage,
                            Toast.LENGTH_SHORT).show();
                    break;

                case 17:
                    enableRightButtons();
                    // total 45 and pageSize 20 show the page buttons; total 20 and pageSize 20
                    // only hide the right one.
                    if (total > pageSize) {
                        setupZoomButtons();
                        updateZoomButtons();
                    } else {
                        hideZoomRightButton();
                    }

                    // The list goes back to its first row through message 14.
                    firstVisibleIndex = 0;
                    firstVisibleOffset = 0;
                    uiHandler.sendEmptyMessage(14);
                    break;

                case 21:
                    FinanceListFragment.this.adapter.notifyDataSetChanged();

                    listUpdated = true;
                    break;
                case 22:
                    if (pageColumns != 0) {
                        // currentPage 0 and 1 both scroll to 0; with contentWidth 1000,
                        // pageColumns 4 and currentPage 3, p is 2 and the header scrolls to 2 *
                        // 250 = 500 (integer division).
                        int p = currentPage == 0 ? currentPage : currentPage - 1;
                        headerScrollView.scrollTo(p * (contentWidth / pageColumns), 0);
                    }
                    // Returning true or false makes no difference here, as a plain Handler's own
                    // handleMessage does nothing.
                    return true;
                // Like message 13, it removes alert arg2 of row arg1, but only redraws and sends
                // no event.
                case 5:
                    Bundle oldBundle2 = AppState.statusStore.getBundle("PUSH_DATA");
                    if (oldBundle2 != null) {
                        ArrayList<Bundle> list = oldBundle2.getParcelableArrayList(itemKeys[message.arg1]);
                        if (list != null) {
                            list.remove(message.arg2);
                            oldBundle2.putSerializable(itemKeys[message.arg1], list);
                            AppState.statusStore.putBundle("PUSH_DATA", oldBundle2);
                            adapter.notifyDataSetChanged();
                        }
                    }
                    break;
                case 0:

                    // stockItems is created here on first use, so the copy below can add to it
                    // without a null check.
                    if (stockItems != null) {
                        stockItems.clear();
                    } else {
                        stockItems = new ArrayList<STKItem>();
                    }

                    // A null currentItems leaves the list empty.
                    if (currentItems != null) {
                        for (int i = 0; i < currentItems.size(); i++) {
                            stockItems.add(currentItems.get(i));
                        }
                    }

                    if (adapter != null) {
                        // Passes the same stockItems instance, so pushHandler and resetListState
                        // change the adapter's rows by changing stockItems.
                        adapter.setItems(stockItems);
                        adapter.notifyDataSetChanged();
                    }

                    listUpdated = true;

                    // Each refill puts the first row at the top.
                    listView.setSelectionFromTop(0, 0);

                    break;

                // Sets the label of the cell tagged columnLabels[2] from the property named
                // columnLabels[columnCount].
                case 3:
                    TextView tt = (TextView) dataLayout.findViewWithTag(columnLabels[2]);
                    tt.setText(textProperties.getProperty(columnLabels[columnCount], ""));
                    break;
                // obj must be the ItemViewHolder of the row to redraw.
                case 12:
                    ((ItemViewHolder) message.obj).detailView.invalidate();
                    break;

                // Shown when a search for items to add found nothing; the button only closes it.
                case 19:

                    host.hideProgress();
                    DialogHelper.show(activity,
                            android.R.drawable.ic_dialog_alert,
                            textProperties.getProperty("MSG_NOTIFICATION", ""),
                            textProperties.getProperty("ADD_CUSTOM_NO_MATCH_DATA", ""),
                            textProperties.getProperty("CLOSE", ""),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }, false).show();
                    break;
                // Collapses the header the way message 7 does, without ending the refresh or
                // clearing the queue.
                case 8:
                    headerLayout.setVisibility(View.GONE);
                    RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) headerLayout.getLayoutParams();
                    layoutParams1.height = 0;
                    layoutParams1.bottomMargin = 0;

                    break;
                case 14:
                    listView.setSelectionFromTop(firstVisibleIndex, firstVisibleOffset);
                    break;
                // Undoes any reordering, ends loading, redraws.
                case 15:
                    resetListState();
                    setLoading(false);
                    adapter.notifyDataSetChanged();
                    break;

                default:
                    break;
            }
            return false;
        }
    });

    /**
     * Applies a pushed quote to its row: what is the row (positionBundle), obj the pushed item,
     * whose values go into the row's item before the list is redrawn.
     */
    private Handler pushHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            // what is the row index set from positionBundle; obj is the pushed item.
            STKItem pushed = (STKItem) message.obj;
            // A push that arrives before message 0 has filled stockItems, or for a row beyond it,
            // is dropped.
            if (stockItems != null && message.what >= 0 && message.what < stockItems.size()) {
                STKItem row = stockItems.get(message.what);
                // Values are copied only when the pushed object is not the row's own item.
                if (row != pushed) {
                    com.drateto.variable.utility.STKItemUtility.update(row, pushed);
                }
                // Adds the new deal price to the row's diagram and keeps the row as its code's
                // latest quote.
                refreshItem(row);
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            return true;
        }
    });

    /**
     * Keeps item as its code's latest quote (customItemBundle) and adds its deal price to the
     * minute diagram of its row (ncDataList, at the row positionBundle gives the code).
     */
    private void refreshItem(STKItem item) {
        if (item == null || item.code == null) {
            return;
        }
        if (customItemBundle == null) {
            customItemBundle = new Bundle();
        }
        // Kept even when the code has no row, so the latest quote of any code is stored.
        customItemBundle.putParcelable(item.code, item);
        if (ncDataList == null || positionBundle == null || !positionBundle.containsKey(item.code)) {
            return;
        }
        int row = positionBundle.getInt(item.code);
        // Guards a position left from an earlier reply whose row no longer exists in ncDataList.
        if (row < 0 || row >= ncDataList.size()) {
            return;
        }
        NCData nc = ncDataList.get(row);
        nc.code = item.code;
        // "--" and empty prices (no deal yet) add no point
        if (item.dealPrice != null && item.dealPrice.matches("-?\\d+(\\.\\d+)?")) {
            nc.closeValues.add(Double.parseDouble(item.dealPrice));
            nc.closeTexts.add(item.dealPrice);
            // Indexes are 1-based counts: the first point "12.5" gives closeValues [12.5],
            // barIndexes [1] and lastIndex 1; a second gives 2.
            nc.barIndexes.add(nc.closeValues.size());
            nc.lastIndex = nc.closeValues.size();
        }
    }

    /** Redraws the rows on screen (their cells read the items again). */
    private void updateVisibleRows() {
        if (listView == null) {
            return;
        }
        // Only rows attached to the list are touched; rows scrolled out are drawn again when they
        // come back.
        for (int i = 0; i < listView.getChildCount(); i++) {
            listView.getChildAt(i).invalidate();
        }
    }

    /** A request of the list is under way (loading true) or done; the host shows it. */
    private void setLoading(boolean loading) {
        // The flag guards the page buttons; the host's indicator is set separately.
        requesting = loading;
        host.setLoading(loading);
    }

    /** The action and add buttons take taps again once a reply has filled the list. */
    private void enableRightButtons() {
        allowClick = true;
        if (actionButton != null) {
            actionButton.setEnabled(true);
        }
        if (addButton != null) {
            addButton.setEnabled(true);
        }
    }

    /** The page buttons of the action bar (R.id.actionbar_zoom_left / _right), or null. */
    private View zoomButton(boolean right) {
        // Without an action bar or its custom view, every page-button call below does nothing.
        View bar = getActionBar() == null ? null : getActionBar().getCustomView();
        return bar == null ? null : bar.findViewById(right ? R.id.actionbar_zoom_right : R.id.actionbar_zoom_left);
    }

    /**
     * Shows the page buttons: left asks for the page before pageIndex, right for the one after;
     * each request goes to the exchange's query channel.
     */
    private void setupZoomButtons() {
        // pageSize 0 gives 0 pages, so neither button sends anything.
        pageCount = pageSize > 0 ? (int) Math.ceil((double) total / pageSize) : 0;
        // The same listener code serves both buttons; right is fixed per button. Each message 17
        // replaces the listeners.
        for (final boolean right : new boolean[]{false, true}) {
            View button = zoomButton(right);
            if (button == null) {
                continue;
            }
            button.setVisibility(View.VISIBLE);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Refuses pages outside 0 to pageCount - 1 and taps while a request is in
                    // flight.
                    int page = right ? pageIndex + 1 : pageIndex - 1;
                    if (page < 0 || page >= pageCount || requesting) {
                        return;
                    }
                    // pageIndex and currentPage move before the reply comes back; the reply then
                    // refills the list through queryCallback.
                    pageIndex = page;
                    currentPage = page;
                    setLoading(true);
                    PublishTelegram telegram = PublishTelegram.getInstance();
                    // The slice starts at pageIndex * pageSize: pageSize 20 and page 3 ask for
                    // rows 60 to 79.
                    String request = com.drateto.telegram.request.RequestBuilder.getInstance()
                            .buildMarketQuery(currentExchange, pageIndex * pageSize, pageSize);
                    // A negative send result is taken as not sent, so the loading state is cleared
                    // at once.
                    if (telegram.send(telegram.buildQuery(currentExchange, true), request, queryCallback) < 0) {
                        setLoading(false);
                    }
                }
            });
        }
    }

    /** Enables the page buttons that lead somewhere: left after the first page, right before the last. */
    private void updateZoomButtons() {
        View left = zoomButton(false);
        View right = zoomButton(true);
        if (left != null) {
            // With total 45 and pageSize 20 (3 pages), page 0 disables left, page 2 disables
            // right.
            left.setEnabled(pageIndex > 0);
        }
        if (right != null) {
            right.setEnabled(pageIndex < pageCount - 1);
        }
    }

    /** Hides the next-page button (everything fits on one page). */
    private void hideZoomRightButton() {
        View right = zoomButton(true);
        if (right != null) {
            // INVISIBLE keeps the button's space in the bar; the left button keeps its state.
            right.setVisibility(View.INVISIBLE);
        }
    }

    /** Back to the list as the server sent it: no sort, the first row on top. */
    private void resetListState() {
        mode = 0;
        firstVisibleIndex = 0;
        firstVisibleOffset = 0;
        // defaultItems is filled only by exchange-branch replies; while it is null the rows are
        // left as they are.
        if (stockItems != null && defaultItems != null) {
            stockItems.clear();
            stockItems.addAll(defaultItems);
        }
    }

    /**
     * The list's rows: a group per item (name, code, price and change) with the item's pushed
     * alerts (AppState's PUSH_DATA under the row's key in itemKeys) as its children.
     */
    private class AlertExpandableAdapter extends android.widget.BaseExpandableListAdapter {

        /**
         * Replaced by setItems with the caller's list itself, so changes to that list show on the
         * next redraw.
         */
        private ArrayList<STKItem> items = new ArrayList<STKItem>();

        void setItems(ArrayList<STKItem> items) {
            this.items = items == null ? new ArrayList<STKItem>() : items;
        }

        private ArrayList<Bundle> alertsOf(int groupPosition) {
            Bundle pushData = AppState.statusStore.getBundle("PUSH_DATA");
            if (pushData == null) {
                return null;
            }
            // Uses the row's itemKeys entry when there is one, else the item's code, as the key
            // into PUSH_DATA.
            String key = itemKeys != null && groupPosition < itemKeys.length
                    ? itemKeys[groupPosition] : items.get(groupPosition).code;
            // A missing PUSH_DATA bundle or key gives null, which getChildrenCount reports as no
            // children.
            return key == null ? null : pushData.<Bundle>getParcelableArrayList(key);
        }

        @Override
        public int getGroupCount() {
            return items.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            ArrayList<Bundle> alerts = alertsOf(groupPosition);
            return alerts == null ? 0 : alerts.size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return items.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return alertsOf(groupPosition).get(childPosition);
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
            // Ids are positions, which change as the list is refilled or reordered.
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, android.view.ViewGroup parent) {
            ItemViewHolder holder;
            // A recycled row is reused only if its tag is an ItemViewHolder; otherwise a new row
            // of four equal cells is built.
            if (convertView == null || !(convertView.getTag() instanceof ItemViewHolder)) {
                holder = new ItemViewHolder();
                holder.rowLayout = new LinearLayout(parent.getContext());
                holder.rowLayout.setOrientation(LinearLayout.HORIZONTAL);
                holder.nameView = new TextView(parent.getContext());
                holder.codeView = new DratetoTextView(parent.getContext());
                holder.marketView = new TextView(parent.getContext());
                holder.changeView = new DratetoTextView(parent.getContext());
                // Width 0 and weight 1 share the row's width equally among the four cells.
                LinearLayout.LayoutParams cell = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
                holder.rowLayout.addView(holder.nameView, cell);
                holder.rowLayout.addView(holder.codeView, new LinearLayout.LayoutParams(cell));
                holder.rowLayout.addView(holder.marketView, new LinearLayout.LayoutParams(cell));
                holder.rowLayout.addView(holder.changeView, new LinearLayout.LayoutParams(cell));
                holder.rowLayout.setTag(holder);
                convertView = holder.rowLayout;
            } else {
                holder = (ItemViewHolder) convertView.getTag();
            }
            STKItem item = items.get(groupPosition);
            holder.nameView.setText(item.name == null ? "" : item.name);
            holder.codeView.setText(item.code == null ? "" : item.code);
            // Missing price or change shows "--".
            holder.marketView.setText(item.dealPrice == null ? "--" : item.dealPrice);
            holder.changeView.setText(item.upDownPrice == null ? "--" : item.upDownPrice);
            // Any change starting with "-" is green; a positive non-zero one ("+1.20", "10",
            // "0.05") is red; zero ("0.00"), "--" or null keep textColor.
            int color = item.upDownPrice != null && item.upDownPrice.startsWith("-") ? android.graphics.Color.GREEN
                    : item.upDownPrice != null && item.upDownPrice.matches("\\+?0*[1-9].*|\\+?0*\\.\\d*[1-9].*")
                    ? android.graphics.Color.RED : textColor;
            holder.marketView.setTextColor(color);
            holder.changeView.setTextColor(color);
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                                 android.view.ViewGroup parent) {
            // Children are plain text views, reused only when the recycled view is one.
            TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(parent.getContext());
            Bundle alert = (Bundle) getChild(groupPosition, childPosition);
            String title = alert.getString("TITLE", "");
            // The text is read from "MSG", or "MESSAGE" when it is absent.
            String message = alert.getString("MSG", alert.getString("MESSAGE", ""));
            // With a title: title, two spaces, message; without one: the message alone.
            view.setText(title.length() > 0 ? title + "  " + message : message);
            return view;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }
}
