/*
 * Screen that lists per-stock alert settings in an expandable list, grouped by stock, with one
 * on/off switch for all of them. A query telegram goes out from onActivityCreated when channel "S"
 * is connected, or from onTelegramEvent on status 0. queryCallback parses the reply into alertData
 * and posts message 0, and the handler then shows the title, expands the groups, sets the switch
 * and refreshes the adapter. Tapping a row marks that item as a pending delete, sets its value to
 * "0" and sends its group. deleteCallback either posts message 1 to drop the row or puts the old
 * value back. Leaving through confirm or back sends a switch update only if the switch differs
 * from its state when loaded.
 */
package com.drateto.function;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drateto.function.util.DebugLog;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.AlertData;
import com.drateto.variable.object.AlertItem;
import com.drateto.variable.object.GlobalConfig;
import com.drateto.variable.utility.ColorUtil;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.SwitchButton;
import com.drateto.variable.object.PushManager;
import com.drateto.network.TelegramCallback;
import com.drateto.network.TelegramEvent;
import com.drateto.network.TelegramResponse;
import com.drateto.telegram.request.RequestBuilder;
import com.drateto.skin.theme.color.ThemeColors;

import java.util.ArrayList;

/**
 * Subclasses must assign headerView, titleTextView and confirmButton in initContentView, because
 * onCreateView uses all three right after calling it.
 */
abstract public class SubscriptionPrefectureAlertFragment extends BaseFragment {

    protected View contentView;
    protected View headerView;

    protected View titleTextView;
    protected View confirmButton;

    protected View footerView;

    private RelativeLayout titleLayout;
    private TextView titleView;
    private SwitchButton switchButton;
    private ExpandableListView expandableListView;

    private PrefectureAlertAdapter adapter;

    /**
     * Null until the first query answers; each successful parse replaces it wholesale, and the
     * adapter reads it directly.
     */
    private AlertData alertData;

    private Bundle functionNames;
    private Bundle stkNames;
    /**
     * Filled in message 0: each group's Bundle maps functionId to true and is appended once for
     * each child of that group. A row tap sets the tapped item's flag to false.
     */
    private ArrayList<Bundle> alertBundles;

    /**
     * Key of the row being deleted, in the form "group_child_contentLayout", which message 1
     * parses back into indexes.
     */
    private String pendingDeleteKey;
    private AlertItem pendingDeleteItem;
    /**
     * Value the pending item held before the tap set it to "0"; restorePendingDelete writes it
     * back when the delete fails.
     */
    private String pendingDeleteValue;
    private boolean switchOn = false;
    /**
     * Server state of the switch at load time. Confirm and back compare switchOn against it to
     * decide whether an update telegram is needed.
     */
    private boolean initialSwitchOn = false;

    /**
     * Telegram callbacks post here, so changes to the list and views run on the handler's thread.
     * Message 0 follows a successful query and message 1 follows a confirmed delete; other codes
     * return false.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // The title row and the expanded groups appear only when the parsed data
                    // reports at least one alert.
                    if(alertData!=null && alertData.count>0){
                        titleLayout.setVisibility(View.VISIBLE);
                        for (int i = 0; i<alertData.groups.size(); i++) {
                            expandableListView.expandGroup(i);
                            Bundle bundle = new Bundle();
                            for (int j = 0; j < alertData.groups.get(i).size(); j++) {
                                bundle.putBoolean(alertData.groups.get(i).get(j).functionId, true);
                                alertBundles.add(bundle);
                            }
                        }
                    }
                    // Both flags take the server state, so confirm or back just closes the page
                    // until the user actually toggles the switch.
                    if (alertData.enabled) {
                        switchOn = true;
                        initialSwitchOn = true;
                    } else {
                        switchOn = false;
                        initialSwitchOn = false;
                    }

                    if (switchOn) {
                        switchButton.setOn();
                    } else {
                        switchButton.setOff();
                    }

                    adapter.notifyDataSetChanged();

                    break;
                case 1:
                    // For a key "1_2_contentLayout" the split gives ["1","2","contentLayout"],
                    // which means group 1, child 2.
                    String group[] = pendingDeleteKey.split("_");
                    int groupIndex = Integer.parseInt(group[0]);
                    int childIndex = Integer.parseInt(group[1]);

                    alertData.groups.get(groupIndex).remove(childIndex);

                    // A group left with no children is dropped, so the group count shrinks and
                    // later groups move up one position.
                    if(alertData.groups.get(groupIndex).size()==0){
                        alertData.groups.remove(groupIndex);
                    }

                    // Once the last group is gone, a no-data toast is shown instead of an empty
                    // list.
                    if(alertData.groups.size()==0){
                        ToastUtil.show(activity, textProperties.getProperty("SUBSCRIPTION_PREFECTURE_ALERT_DELETE_NO_DATA"));
                    }

                    adapter.notifyDataSetChanged();
                    break;
                default:
                    return false;
            }

            return true;
        }

    });

    /**
     * The body is read as comma-separated key=value pairs. A first pair with value "200" triggers
     * the local removal, and the value of the second pair is shown, e.g. "a=200,b=Done" shows "Done".
     */
    private TelegramCallback deleteCallback = new TelegramCallback() {
        @Override
        public void onResponse(TelegramResponse response) {
            host.dismissProgress();

            if (response.isSuccess()) {
                DebugLog.log("BaseSubscriptionPrefectureAlert deleteAlert callback content = " + new String(response.data));

                String content = new String(response.data);
                if (content.split(",")[0].endsWith("=200")) {
                    handler.sendEmptyMessage(1);
                } else {
                    // The server rejected the delete, so the item gets back the value it had
                    // before the tap and stays in the list.
                    restorePendingDelete();
                }

                ToastUtil.show(activity, content.split(",")[1].split("=")[1]);

            } else {
                restorePendingDelete();
                ToastUtil.show(activity, response.message);
            }
        }

        @Override
        public void onTimeout() {
            // On timeout the saved value is put back and the page is closed.
            restorePendingDelete();
            ToastUtil.show(activity, textProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            host.dismissProgress();
            getHostFragmentManager().popBackStack();
        }
    };

    /**
     * The server's text is always shown on success. The page closes only when the body's first
     * pair has the value "200".
     */
    private TelegramCallback updateStatusCallback = new TelegramCallback() {
        @Override
        public void onResponse(TelegramResponse response) {
            host.dismissProgress();

            // Success is judged from statusCode and errorCode directly, not from isSuccess as in
            // deleteCallback.
            if(response.statusCode==0 && response.errorCode==0){
                DebugLog.log("BaseSubscriptionPrefectureAlert getNewProductStatus callback content=" + new String(response.data));

                String content = new String(response.data);
                ToastUtil.show(activity, content.split(",")[1].split("=")[1]);
                if(content.split(",")[0].endsWith("=200")){
                    getHostFragmentManager().popBackStack();
                }
            }else{
                ToastUtil.show(activity, response.message);
            }

        }

        @Override
        public void onTimeout() {
            ToastUtil.show(activity, textProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            host.dismissProgress();
            // A timeout closes the page even though the switch change may not have been saved.
            getHostFragmentManager().popBackStack();
        }
    };

    /**
     * Handles the alert query. A parsed code of "200" with groups either null or non-empty fills
     * the list through message 0. An empty group list shows the no-data text, and any other result
     * shows the server's message.
     */
    private TelegramCallback queryCallback = new TelegramCallback() {
        @Override
        public void onResponse(TelegramResponse response) {
            host.dismissProgress();
            if (response.statusCode == 0) {
                if (response.errorCode == 0) {
                    DebugLog.log("BaseSubscriptionPrefectureAlert queryTW callback content = " + new String(response.data));

                    if (alertData == null) {
                        alertData = new AlertData();
                    }

                    alertData = ParserTelegram.parsePrefectureAlert(new String(response.data));
                    // For example, code "200" with two groups posts message 0, while code "200"
                    // with zero groups takes the no-data branch.
                    if(alertData.code.equals("200") && (alertData.groups==null||alertData.groups.size()!=0)){
                        handler.sendEmptyMessage(0);
                    }else if(alertData.groups!=null && alertData.groups.size()==0){
                        ToastUtil.show(activity, textProperties.getProperty("SUBSCRIPTION_PREFECTURE_ALERT_NO_DATA"));
                    }else{
                        ToastUtil.show(activity,  alertData.message);
                    }

                } else {
                    ToastUtil.show(activity, response.message);
                }
            } else {
                ToastUtil.show(activity, response.message);
            }
        }

        @Override
        public void onTimeout() {
            ToastUtil.show(activity, textProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            host.dismissProgress();
        }
    };

    /**
     * Reads alertData live. Positions double as ids and as the objects returned by getGroup and
     * getChild, and rows cannot be selected.
     */
    private class PrefectureAlertAdapter extends BaseExpandableListAdapter {

        public Object getChild(int groupPosition,
                               int childPosition) {
            return childPosition;
        }

        public boolean isChildSelectable(int arg0, int arg1) {
            return false;
        }

        public boolean hasStableIds() {
            return false;
        }

        /**
         * Recycles convertView through a ChildViewHolder stored in its tag. Sizes and the delete
         * icon are set only on first inflation.
         */
        public View getChildView(final int groupPosition, final int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {
            View view;
            final ChildViewHolder childViewHolder;
            if (convertView == null) {
                childViewHolder = new ChildViewHolder();
                convertView = activity.getLayoutInflater().inflate(R.layout.item_subscription_prefecture_detail, parent, false);
                convertView.setBackgroundColor(ColorUtil.getColor(ThemeColors.ITEM_BACKGROUND));
                childViewHolder.headLayout = (LinearLayout) convertView.findViewById(R.id.head);
                childViewHolder.headLayout.getLayoutParams().height = (int) ViewUtil.dpToPx(activity, 30);
                childViewHolder.titleOneView = (TextView) convertView.findViewById(R.id.title_one);
                childViewHolder.deleteView = (TextView) convertView.findViewById(R.id.delete);
                childViewHolder.contentLayout = (LinearLayout) convertView.findViewById(R.id.content_layout);
                childViewHolder.contentLayout.getLayoutParams().height = (int) ViewUtil.dpToPx(activity, 40);
                childViewHolder.titleView = (TextView) convertView.findViewById(R.id.title);
                childViewHolder.contentView = (TextView) convertView.findViewById(R.id.content);
                childViewHolder.alertIcon = (ImageView) convertView.findViewById(R.id.alert);
                childViewHolder.alertIcon.getLayoutParams().width = (int) ViewUtil.dpToPx(activity, 20);
                childViewHolder.alertIcon.getLayoutParams().height = (int) ViewUtil.dpToPx(activity, 24);
                childViewHolder.alertIcon.setImageResource(R.drawable.func_del);

                view = convertView;
                view.setTag(childViewHolder);
            } else {
                view = convertView;
                childViewHolder = (ChildViewHolder) view.getTag();
            }

            // Tags are rewritten on every bind, because a recycled view can now stand at a
            // different position. The click listener reads the icon's "group_child" tag back.
            childViewHolder.alertIcon.setTag(groupPosition + "_" + childPosition);
            childViewHolder.contentLayout.setTag(groupPosition + "_" + childPosition + "_" + "contentLayout");

            childViewHolder.headLayout.setVisibility(View.GONE);

            childViewHolder.titleView.setText("");
            childViewHolder.contentView.setText("");

            // Only the first child of each group shows the header row, with its column title and
            // delete label.
            if (childPosition == 0) {
                childViewHolder.headLayout.setVisibility(View.VISIBLE);
            } else {
                childViewHolder.headLayout.setVisibility(View.GONE);
            }

            ViewUtil.setFittedColorText(childViewHolder.titleOneView, textProperties.getProperty("SUBSCRIPTION_PREFECTURE_ALERT_TITLE_ONE")
                    , (int) (ViewUtil.getScreenWidth(activity) / 2f), ViewUtil.dpToPx(activity, 14), ColorUtil.getColor(ThemeColors.LABEL_TEXT));
            ViewUtil.setFittedColorText(childViewHolder.deleteView, textProperties.getProperty("SUBSCRIPTION_PREFECTURE_ALERT_DELETE")
                    , (int) (ViewUtil.getScreenWidth(activity) / 2f), ViewUtil.dpToPx(activity, 14), ColorUtil.getColor(ThemeColors.LABEL_TEXT));

            // The row title is the display name for the item's functionId from functionNames. In
            // the date, every dash becomes a slash.
            ViewUtil.setFittedColorText(childViewHolder.titleView, functionNames.getString(alertData.groups.get(groupPosition).get(childPosition).functionId)
                    , (int) (ViewUtil.getScreenWidth(activity) / 2f), ViewUtil.dpToPx(activity, 16), ColorUtil.getColor(ThemeColors.LABEL_TEXT));
            ViewUtil.setFittedColorText(childViewHolder.contentView, alertData.groups.get(groupPosition).get(childPosition).date.replace("-", "/")
                    , (int) (ViewUtil.getScreenWidth(activity) / 2f), ViewUtil.dpToPx(activity, 16), ColorUtil.getColor(ThemeColors.TITLE_TEXT));

            // A fresh listener is attached on each bind so it captures this row's current
            // positions. It records the pending delete, clears the item's flag, saves its old
            // value, sets it to "0", then sends the whole group keyed by the stock id.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pendingDeleteKey = v.findViewById(R.id.alert).getTag().toString() + "_contentLayout";
                    alertBundles.get(groupPosition).putBoolean(alertData.groups.get(groupPosition).get(childPosition).functionId, false);
                    pendingDeleteItem = alertData.groups.get(groupPosition).get(childPosition);
                    pendingDeleteValue = pendingDeleteItem.value;
                    alertData.groups.get(groupPosition).get(childPosition).value = "0";
                    sendDeleteAlert(alertData.groups.get(groupPosition).get(childPosition).stockId, alertData.groups.get(groupPosition));
                }
            });

            return view;
        }

        /**
         * Falls back to zero children while no data is loaded or the parsed groups are null.
         */
        public int getChildrenCount(int groupPosition) {
            if(alertData!=null && alertData.groups!=null){
                return alertData.groups.get(groupPosition).size();
            }else{
                return 0;
            }
        }

        public Object getGroup(int groupPosition) {
            return groupPosition;
        }

        /**
         * A data set made of one empty group counts as no groups, so nothing is drawn for it.
         */
        public int getGroupCount() {
            if(alertData!=null && alertData.groups!=null){
                if(alertData.groups.size()==1 && alertData.groups.get(0).size()==0){
                    return 0;
                }else {
                    return alertData.groups.size();
                }
            }else{
                return 0;
            }

        }

        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        /**
         * Recycles convertView through a GroupViewHolder. The group name is the stkNames entry for
         * the first child's stockId, so every group shown needs at least one child; message 1
         * removes groups that become empty.
         */
        public View getGroupView(final int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {
            final View view;
            final GroupViewHolder groupViewHolder;
            if (convertView == null) {
                groupViewHolder = new GroupViewHolder();
                convertView = activity.getLayoutInflater().inflate(R.layout.item_subscription_prefecture_detail_group_item, parent, false);
                convertView.setBackgroundColor(ColorUtil.getColor(ThemeColors.GROUP_BACKGROUND));
                groupViewHolder.subtitleView = (TextView) convertView.findViewById(R.id.sub_title);
                groupViewHolder.subtitleView.setTextColor(ColorUtil.getColor(ThemeColors.TITLE_TEXT));
                groupViewHolder.nameView = (TextView) convertView.findViewById(R.id.name);
                groupViewHolder.nameView.setTextColor(ColorUtil.getColor(ThemeColors.NAME_TEXT));
                view = convertView;
                view.setTag(groupViewHolder);
            } else {
                view = convertView;
                groupViewHolder = (GroupViewHolder) view.getTag();
            }

            groupViewHolder.subtitleView.setText("");
            groupViewHolder.nameView.setText("");

            ViewUtil.setFittedText(groupViewHolder.subtitleView, textProperties.getProperty("SUBSCRIPTION_PREFECTURE_ALERT_SUBTITLE")
                    , (int) (ViewUtil.getScreenWidth(activity) / 2f), ViewUtil.dpToPx(activity, 16));
            ViewUtil.setFittedText(groupViewHolder.nameView, stkNames.getString(alertData.groups.get(groupPosition).get(0).stockId)
                    , (int) (ViewUtil.getScreenWidth(activity) / 2f), ViewUtil.dpToPx(activity, 16));



            return view;
        }

        class ChildViewHolder {
            LinearLayout headLayout;
            TextView titleOneView;
            TextView deleteView;

            LinearLayout contentLayout;
            TextView titleView;
            TextView contentView;
            ImageView alertIcon;

        }

        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        class GroupViewHolder {

            TextView subtitleView;
            TextView nameView;

        }
    }

    /**
     * Called by onCreateView after the parent's view is set up; it must assign headerView,
     * titleTextView and confirmButton.
     */
    abstract protected void initContentView(LayoutInflater inflater, ViewGroup container);

    /**
     * Sends a single item with functionId "34" and an empty group key. Its value is "2147483647",
     * Integer.MAX_VALUE, when the switch is on, and "0" when off. A negative send result means the
     * telegram never left, so the error text is shown and progress is hidden right away.
     */
    private void sendUpdateAlert() {
        host.showProgress();

        ArrayList<AlertItem> alertItems = new ArrayList<>();

        AlertItem alertItem = new AlertItem();
        alertItem.functionId = "34";
        alertItem.date = "";
        if (switchOn) {
            alertItem.value = "2147483647";
        } else {
            alertItem.value = "0";
        }
        alertItems.add(alertItem);

        PublishTelegram publishTelegram = PublishTelegram.getInstance();

        int hasError = publishTelegram.send("S", RequestBuilder.getInstance().buildAlertUpdate("", alertItems), updateStatusCallback);

        if (hasError < 0) {
            ToastUtil.show(activity, getResourceText(hasError));
            host.dismissProgress();
        }

    }

    /**
     * Undoes the "0" written at tap time, using the value saved alongside pendingDeleteItem.
     */
    private void restorePendingDelete() {
        pendingDeleteItem.value = pendingDeleteValue;
    }

    /**
     * Shows progress and sends the query on channel "S". Progress is hidden by queryCallback, or
     * here at once when send returns a negative error code.
     */
    private void sendQueryAlert() {
        host.showProgress();

        PublishTelegram publishTelegram = PublishTelegram.getInstance();

        DebugLog.log("BaseSubscriptionPrefectureAlert sendTelegram prefecture alert=" + RequestBuilder.getInstance().buildAlertQuery());
        int hasError1 = publishTelegram.send("S", RequestBuilder.getInstance().buildAlertQuery(), queryCallback);

        if (hasError1 < 0) {
            ToastUtil.show(activity, getResourceText(hasError1));
            host.dismissProgress();
        }

    }

    /**
     * groupKey is the tapped item's stockId. The whole group list is sent, including the item just
     * set to "0". If send fails immediately, the value is restored here because no callback will
     * run.
     */
    private void sendDeleteAlert(String groupKey, ArrayList<AlertItem> alertItems) {
        host.showProgress();

        PublishTelegram publishTelegram = PublishTelegram.getInstance();

        DebugLog.log("BaseSubscriptionPrefectureAlert sendDeleteAlertTelegram="+RequestBuilder.getInstance().buildAlertUpdate(groupKey, alertItems));
        int hasError1 = publishTelegram.send("S", RequestBuilder.getInstance().buildAlertUpdate(groupKey, alertItems), deleteCallback);

        if (hasError1 < 0) {
            restorePendingDelete();
            ToastUtil.show(activity, getResourceText(hasError1));
            host.dismissProgress();
        }
    }

    /**
     * On a fresh start, function names are parsed from "id_name" pairs separated by commas, so
     * "34_Foo,35_Bar" maps 34 to Foo and 35 to Bar. Stock names come from the config bundle. After
     * recreation, both bundles are read from saved state.
     */
    @Override
    public void onCreateFragment(Bundle savedInstanceState) {
        super.onCreateFragment(savedInstanceState);

        if (savedInstanceState == null) {
            String functionNameStr = textProperties.getProperty("SUBSCRIPTION_PREFECTURE_ALERT_FUNCTION_NAME");
            String[] functionNameGroup = functionNameStr.split(",");
            int groupLen = functionNameGroup.length;
            functionNames = new Bundle();
            for (int i = 0; i < groupLen; i++) {
                String[] subFunctionNameGroup = functionNameGroup[i].split("_");
                functionNames.putString(subFunctionNameGroup[0], subFunctionNameGroup[1]);
            }

            if(stkNames==null){
                stkNames = new Bundle();
            }

            stkNames = config.getBundle("stkNames");

        } else {
            functionNames = savedInstanceState.getBundle("functionNames");
            stkNames = savedInstanceState.getBundle("stkNames");
        }

        // Reset on every creation; message 0 fills alertBundles and sets switchOn again once data
        // arrives.
        alertBundles = new ArrayList<>();
        switchOn = false;
    }

    /**
     * Only the two name lookups are saved. alertData is not saved, so it is null after recreation
     * and onActivityCreated queries again.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBundle("functionNames", functionNames);
        outState.putBundle("stkNames", stkNames);
    }

    /**
     * A status 0 event sends the query, covering the case where onActivityCreated skipped it
     * because channel "S" was not connected. Any other status just hides progress.
     */
    @Override
    protected void onTelegramEvent(final TelegramEvent event) {
        if (event.status == 0) {
            sendQueryAlert();
        } else {
            host.dismissProgress();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        pendingListener = true;

        super.onCreateView(inflater, container, savedInstanceState);

        // Must run before the title, confirm button and header are used below, since the subclass
        // assigns them here.
        initContentView(inflater, container);

        // With buildNumber 3 the title view is a plain TextView, otherwise a DratetoTextView. The
        // subclass's titleTextView must match or the cast fails.
        if (GlobalConfig.buildNumber == 3) {
            ((TextView) titleTextView).setTextColor(ColorUtil.getColor(ThemeColors.TITLE_TEXT));
            ((TextView) titleTextView).setText(textProperties.getProperty("SUBSCRIPTION_PREFECTURE_ALERT_TITLE"));
        } else {
            ((DratetoTextView) titleTextView).setTextColor(ColorUtil.getColor(ThemeColors.TITLE_TEXT));
            ((DratetoTextView) titleTextView).setText(textProperties.getProperty("SUBSCRIPTION_PREFECTURE_ALERT_TITLE"));
        }

        // Same rule as the back key: send an update only when the switch moved from its loaded
        // state, otherwise leave the page.
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (switchOn != initialSwitchOn) {
                    sendUpdateAlert();
                } else {
                    getHostFragmentManager().popBackStack();
                }

            }
        });

        // Shows the subclass's header as the custom action bar view.
        getCustomActionBar().setDisplayOptions(16);
        getCustomActionBar().setCustomView(headerView);

        contentView = inflater.inflate(R.layout.fragment_subscription_prefecture_alert, null);
        contentView.setBackgroundColor(ColorUtil.getColor(ThemeColors.PAGE_BACKGROUND));

        titleLayout = (RelativeLayout) contentView.findViewById(R.id.title_layout);
        titleView = (TextView) contentView.findViewById(R.id.title);
        ViewUtil.setFittedColorText(titleView, textProperties.getProperty("SUBSCRIPTION_PREFECTURE_ALERT_CONTENT_TITLE"), (int) ViewUtil.getScreenWidth(activity),ViewUtil.dpToPx(activity, 18), ColorUtil.getColor(ThemeColors.TITLE_TEXT));

        switchButton = (SwitchButton) contentView.findViewById(R.id.switch_btn);
        // Starts off until message 0 applies the server state. The listener only records the
        // latest position in switchOn.
        switchButton.setOff();
        switchButton.setOnCheckedChangeListener(new SwitchButton.CheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                switchOn = isChecked;
            }
        });

        expandableListView = (ExpandableListView) contentView.findViewById(R.id.expandable_listview);
        expandableListView.setGroupIndicator(null);
        // Returning true consumes group clicks, so groups stay expanded after message 0 expands
        // them.
        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });
        // The adapter reports zero groups until alertData is loaded, so the list starts empty.
        adapter = new PrefectureAlertAdapter();
        expandableListView.setAdapter(adapter);

        return contentView;
    }

    @Override
    public void onDestroyFragment() {
        // Removing queued messages stops message 0 or 1 from touching views after the fragment is
        // destroyed.
        super.onDestroyFragment();
        host.dismissProgress();
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Queries only when no data is held and channel "S" is already connected. Otherwise a
        // later onTelegramEvent with status 0 sends the query.
        if(alertData == null) {
            if(PushManager.getInstance().isConnected("S")){
                sendQueryAlert();
            }
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed here: it either sends the pending switch change or pops the
        // page. Other keys go to the parent.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (switchOn != initialSwitchOn) {
                sendUpdateAlert();
            } else {
                getHostFragmentManager().popBackStack();
            }
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
}
