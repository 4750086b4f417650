/*
 * Shows a grouped, expandable list of financial items: it requests pages of a group's items from a
 * server and keeps each item refreshed with its own repeating query. loadGroupData expands every
 * list group and then either posts message 11 to uiHandler (custom lists) or publishes a paged
 * group query. loadData publishes a single-item query and sends the parsed reply to dataHandler,
 * using the item's index from codeIndexMap as the message id. It then re-queues the item on
 * itemHandler, so each item's query repeats for as long as replies or errors keep arriving.
 * setupActionBar builds the action bar from the "Custom" and "Hot" config flags and the group-type
 * flags, and sends edit, column-editing and cross-exchange requests through host.doFunctionEvent.
 * rootView must be set before setupActionBar runs, and groupNames too when "Custom" is set.
 */
package com.drateto.function;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.NCData;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.CLS_PreferenceStore;
import com.drateto.variable.utility.CLS_ToastUtil;
import com.drateto.variable.utility.ColorUtil;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.variable.utility.ViewUtil;

import com.drateto.network.TelegramCallback;
import com.drateto.network.TelegramResponse;
import com.drateto.telegram.request.RequestBuilder;
import com.drateto.skin.theme.color.ThemeColors;

import java.util.ArrayList;

public class FinanceListFragment extends CLS_BaseFragment {

    private View rootView;
    private View actionBarView;
    private TextView titleText;
    /**
     * Key into groupNames for the title shown in custom mode, and sent as "Gid" with the edit
     * request.
     */
    private String groupId;
    private ExpandableListView listView;
    private GroupListAdapter listAdapter;
    private ImageView iconView;
    private int currentGroup;
    private String groupCode;
    /**
     * Maps group ids to display names; setupActionBar reads it with groupId for the custom title
     * and the edit request.
     */
    private Bundle groupNames;
    /**
     * Passed unchanged as "GroupItemData" when the edit screen is opened.
     */
    private Bundle groupItemData;
    /**
     * Maps an item code to the int used as Message.what for that item's data and refresh messages;
     * Bundle.getInt gives 0 for a code it does not hold.
     */
    private Bundle codeIndexMap;
    /**
     * Sent as "GroupItemCode" to the edit screen.
     */
    private String[] groupItemCodes;
    private LinearLayout headerLayout;
    /**
     * Filled from a comma-separated preference when a column-editing button is tapped, then sent
     * as "OrignalInternationalName".
     */
    private String[] columnLabels;
    /**
     * Filled from the second preference of the same tap, then sent as "ShowInternationalName".
     */
    private String[] filterCodes;
    private NCData ncData;
    /**
     * Set true in loadData after every parsed, mismatched or failed item reply.
     */
    private boolean dataReturned;
    /**
     * Cleared in both publish callbacks of loadData; nothing here sets it true.
     */
    private boolean isLoading;
    private String[] itemCodes;
    /**
     * Sent as "ItemSet" with the cross-exchange request.
     */
    private ArrayList<STKItem> stockItems;
    private boolean loaded = false;
    /**
     * Cleared by the cross-exchange and column-editing buttons before they dispatch; nothing here
     * sets it back to true.
     */
    private boolean allowClick = true;
    /**
     * Tracks the title toggle in custom and hot modes: true while the header group is visible and
     * the up arrow is shown.
     */
    private boolean headerExpanded = false;
    private boolean showCrossExchange = false;
    private boolean isStrengthGroup = false;
    private boolean isInternationalGroup = false;
    private boolean isGroup0504 = false;
    /**
     * Lets the edit button dispatch only once; the click handler clears it and nothing here
     * restores it.
     */
    private boolean canEdit = true;
    private int totalCount = 0;
    /**
     * Together with pageIndex this gives the group query window: offset = pageIndex * pageSize and
     * count = pageSize, so pageIndex 2 with pageSize 20 asks for 20 items from offset 40.
     */
    private int pageSize = 0;
    private int pageIndex = 0;
    private boolean useFieldQuery = false;
    /**
     * Holds the return value of the last item publish in loadData; a value below zero makes
     * loadData show a toast.
     */
    private int publishResult = -999;
    /**
     * Chooses server "E" for the plain group query when useFieldQuery is false.
     */
    private boolean useEServer = false;
    /**
     * Sent as "InternationalGroupCode" by the cross-exchange and column-editing buttons.
     */
    private String intlGroupCode = null;

    /**
     * Drives the per-item refresh loop: each message carries an STKItem in obj, and the delayed
     * messages posted by loadData's callbacks come back here to query that item again.
     */
    private Handler itemHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // The cast assumes every message sent to this handler carries an STKItem; a null obj
            // is ignored by loadData.
            STKItem stk = (STKItem) msg.obj;
            loadData(stk);
            return true;
        }

    });

    /**
     * Publishes one query for a single item and handles the reply asynchronously; the callbacks
     * report through dataHandler and schedule the next query for the same item on itemHandler.
     */
    private void loadData(STKItem stkItem) {
        if (stkItem == null) {
            return;
        }
        String requestString;
        String originKeys = "";
        // When earlier NC data holds sequence numbers, the query continues from that data;
        // otherwise every continuation argument is an empty string.
        if (ncData != null && !ncData.sequenceNumbers.isEmpty()) {
            // Concatenates the key parts in order with no separator, so parts "A" and "B" give
            // "AB".
            for (int i = 0; i < ncData.keyParts.size(); i++) {
                originKeys = originKeys + ncData.keyParts.get(i);
            }
            // Only the last sequence number is sent, so [3, 7, 9] sends "9"; pageIndex and that
            // number become strings by concatenation with "".
            requestString = RequestBuilder.getInstance().buildItemQuery(true, stkItem.code, stkItem.type, originKeys, ncData.queryDate, ncData.pageIndex + "", ncData.sequenceNumbers.get(ncData.sequenceNumbers.size() - 1) + "");
        } else {
            requestString = RequestBuilder.getInstance().buildItemQuery(true, stkItem.code, stkItem.type, "", "", "", "");
        }

        // The item code picks the server, and the callback below runs when that server replies or
        // fails.
        PublishTelegram p = PublishTelegram.getInstance();
        publishResult = p.publish(p.getStockServer(stkItem.code, true), requestString,
            new TelegramCallback() {

            @Override
            public void onResult(TelegramResponse telegram) {
                // Both callbacks first end the loading state, using uiHandler message 1 when
                // composite is set and dismissing the host's dialog directly otherwise.
                isLoading = false;
                if (composite) {
                    uiHandler.sendEmptyMessage(1);
                } else {
                    host.dismissProgressDialog();
                }

                // Only a reply with result code 0 and error code 0 is parsed; any other reply
                // leaves the state alone and queues no further query for this item here.
                if (telegram.resultCode == 0 && telegram.errorCode == 0) {
                    // The content is decoded to bytes first because the parser reads raw bytes,
                    // and only the first parsed record is used.
                    byte[] bodyData = PropertyLoader.decode(telegram.content);
                    try {
                        // This local shadows the ncData field, so a matching reply goes only to
                        // dataHandler and does not update the field.
                        NCData ncData = (NCData) ParserTelegram.parseNCData(stkItem, bodyData).get(0);
                        // A reply for a different code than the one requested goes to the else
                        // branch instead of being shown.
                        if (stkItem.code.equals(ncData.code)) {
                            Message msg = Message.obtain();
                            // Message.what carries the item's index so dataHandler can tell which
                            // row the data belongs to.
                            msg.what = codeIndexMap.getInt(stkItem.code);
                            msg.obj = ncData;
                            dataHandler.sendMessage(msg);
                            itemHandler.removeCallbacksAndMessages(
                                codeIndexMap.getInt(stkItem.code));

                            // After good data the next query for this item is set one minute later
                            // (60000 ms).
                            dataReturned = true;
                            // query the item again after a minute
                            Message newStkMsg = Message.obtain();
                            newStkMsg.what = codeIndexMap.getInt(stkItem.code);
                            newStkMsg.obj = stkItem;
                            itemHandler.sendMessageDelayed(newStkMsg, 60000L);
                        } else {
                            itemHandler.removeCallbacksAndMessages(
                                codeIndexMap.getInt(stkItem.code));

                            // On a code mismatch the stored NC data is cleared, so the next query
                            // for this item uses empty continuation arguments and is sent after
                            // five seconds.
                            FinanceListFragment.this.ncData = null;
                            dataReturned = true;
                            Message delayStkMsg = Message.obtain();
                            delayStkMsg.what = codeIndexMap.getInt(stkItem.code);
                            delayStkMsg.obj = stkItem;
                            itemHandler.sendMessageDelayed(delayStkMsg, 5000L);
                        }
                    } catch (Exception e) {
                        // A parse failure, including an empty result list that throws on get(0),
                        // is handled like a mismatch but keeps the stored NC data and retries
                        // after five seconds.
                        itemHandler.removeCallbacksAndMessages(
                            codeIndexMap.getInt(stkItem.code));

                        dataReturned = true;
                        Message delayStkMsg = Message.obtain();
                        delayStkMsg.what = codeIndexMap.getInt(stkItem.code);
                        delayStkMsg.obj = stkItem;
                        itemHandler.sendMessageDelayed(delayStkMsg, 5000L);
                    }
                }
            }

            @Override
            public void onError() {
                // A transport failure follows the same path as a parse failure: end loading, then
                // retry this item after 5000 ms.
                isLoading = false;
                if (composite) {
                    uiHandler.sendEmptyMessage(1);
                } else {
                    host.dismissProgressDialog();
                }

                itemHandler.removeCallbacksAndMessages(codeIndexMap.getInt(stkItem.code));

                dataReturned = true;
                Message delayStkMsg = Message.obtain();
                delayStkMsg.what = codeIndexMap.getInt(stkItem.code);
                delayStkMsg.obj = stkItem;
                itemHandler.sendMessageDelayed(delayStkMsg, 5000L);
            }
        });

        // A negative result means the publish was refused at once, so no callback will end the
        // loading state; it is ended here after a toast for that code.
        if (publishResult < 0) {
            CLS_ToastUtil.show(activity, getResourceText(publishResult));
            if (composite) {
                uiHandler.sendEmptyMessage(1);
            } else {
                host.dismissProgressDialog();
            }
        }
    }

    /**
     * Expands the list groups first, then fetches the group's items unless the list is a custom
     * one.
     */
    private void loadGroupData() {
        // listAdapter is read whenever listView is set, so both must be assigned before this runs.
        if (listView != null) {
            for (int i = 0; i < listAdapter.getGroupCount(); i++) {
                listView.expandGroup(i);
            }
        }

        // A custom list sends no request; uiHandler gets message 11 after 100 ms instead.
        if (config.getBoolean("Custom", false)) {
            uiHandler.sendEmptyMessageDelayed(11, 100L);
        } else if (groupCode != null) {
            host.showProgressDialog();
            PublishTelegram p = PublishTelegram.getInstance();
            int result;
            // Three request forms: a field query to the group's server with a fixed field string,
            // or a plain query to server "E" or to the group's server; all three use the same
            // offset and count and the same groupCallback.
            if (useFieldQuery) {
                result = p.publish(p.getGroupServer(groupCode, true),
                        RequestBuilder.getInstance().buildGroupFieldQuery(groupCode, "012345abcdefghijklmnopqtyBCDEFGKLMWRSTUVN", pageIndex * pageSize, pageSize),
                        groupCallback);
            } else {
                if (useEServer) {
                    result = PublishTelegram.getInstance().publish("E",
                            RequestBuilder.getInstance().buildGroupQuery(groupCode, pageIndex * pageSize, pageSize), groupCallback);
                } else {
                    result = PublishTelegram.getInstance().publish(p.getGroupServer(groupCode, true),
                            RequestBuilder.getInstance().buildGroupQuery(groupCode, pageIndex * pageSize, pageSize), groupCallback);
                }
            }
            // A negative result means the publish failed at once, so the dialog opened above is
            // closed here after a toast for that code.
            if (result < 0) {
                CLS_ToastUtil.show(activity, getResourceText(result));
                host.dismissProgressDialog();
            }
        }
    }

    /**
     * Builds the custom action bar view in one of three modes, chosen in order by the "Custom" and
     * "Hot" config flags and otherwise by the group-type flags, then hands it to the action bar.
     */
    private void setupActionBar(LayoutInflater inflater, ViewGroup container) {
        getActionBar().F();
        getActionBar().z(true);
        getActionBar().A(false);
        getActionBar().u(null);

        // Custom mode: the title is the group's name, tapping it shows or hides the header group,
        // and the settings button opens the group editor.
        if (config.getBoolean("Custom", false)) {
            actionBarView = inflater.inflate(LayoutRes.actionbar_normal_v2,
                    container, false);
            actionBarView.setBackgroundColor(ColorUtil.resolve(ThemeColors.actionBarBackground));
            titleText = (TextView) actionBarView.findViewById(IdRes.text);
            // groupNames must hold groupId here; Bundle.getString gives null for a missing key.
            titleText.setText(groupNames.getString(groupId));

            Drawable imgcancel = activity.getResources()
                    .getDrawable(DrawableRes.btn_more_down_v3);
            // The arrow is sized to 16 dp square in pixels because setCompoundDrawables draws a
            // drawable only with bounds set.
            imgcancel.setBounds(0, 0,
                    (int) ViewUtil.toPixel(activity, 16),
                    (int) ViewUtil.toPixel(activity, 16));

            titleText.setCompoundDrawablePadding((int) ViewUtil.toPixel(activity, 5));
            titleText.setCompoundDrawables(null, null, imgcancel, null);
            titleText.setTextColor(0xFFFFFFFF);

            actionBarView.findViewById(IdRes.right_two)
                    .setBackgroundResource(DrawableRes.icon_simple_quote);
            actionBarView.findViewById(IdRes.right_two).setVisibility(View.VISIBLE);
            // The action buttons start disabled, and this method never enables them.
            actionBarView.findViewById(IdRes.right_two).setEnabled(false);
            actionBarView.findViewById(IdRes.right_two)
                    .setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            toggleListMode();
                        }
                    });

            ((Button) actionBarView.findViewById(IdRes.right))
                    .setBackgroundResource(
                            DrawableRes.btn_actionbar_setting);
            ((Button) actionBarView.findViewById(IdRes.right)).setVisibility(View.VISIBLE);
            ((Button) actionBarView.findViewById(IdRes.right)).setEnabled(false);
            ((Button) actionBarView.findViewById(IdRes.right))
                    .setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // canEdit stops a second tap from sending a second edit request.
                            if (canEdit) {
                                canEdit = false;
                                // The request names the event, and the group's id, name, item
                                // codes and item data go in a nested "Config" bundle.
                                Bundle data = new Bundle();
                                data.putString("FunctionType", "EventManager");
                                data.putString("FunctionEvent", "FinanceListEditManager");

                                Bundle sendData = new Bundle();
                                sendData.putString("Gid", groupId);
                                sendData.putString("GroupName",
                                        groupNames.getString(groupId));
                                sendData.putStringArray("GroupItemCode", groupItemCodes);
                                sendData.putParcelable("GroupItemData", groupItemData);

                                data.putBundle("Config", sendData);
                                host.doFunctionEvent(data);
                            }
                        }
                    });

            titleText.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Each tap flips the state, then sets arrow, title color and header group
                    // visibility to match: expanded gives the up arrow, the highlight color and a
                    // visible header.
                    headerExpanded = !headerExpanded;

                    if (headerExpanded) {
                        Drawable imgcancel = activity.getResources()
                                .getDrawable(DrawableRes.btn_more_up_v3);
                        imgcancel.setBounds(0, 0, (int) ViewUtil.toPixel(activity,
                            16),
                            (int) ViewUtil.toPixel(activity, 16));

                        titleText.setCompoundDrawables(null, null, imgcancel, null);
                        titleText.setTextColor(0xFF00AEFF);
                        rootView.findViewById(
                                IdRes.finance_list_manager_header_group)
                                .setVisibility(View.VISIBLE);
                    } else {
                        Drawable imgcancel = activity.getResources()
                                .getDrawable(DrawableRes.btn_more_down_v3);
                        imgcancel.setBounds(0, 0, (int) ViewUtil.toPixel(activity,
                            16),
                            (int) ViewUtil.toPixel(activity, 16));

                        titleText.setCompoundDrawables(null, null, imgcancel, null);
                        titleText.setTextColor(0xFFFFFFFF);
                        rootView.findViewById(
                                IdRes.finance_list_manager_header_group)
                                .setVisibility(View.GONE);
                    }
                }
            });

            // On touch-down the title briefly takes the color of the state a tap would switch to,
            // as press feedback.
            titleText.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        if (headerExpanded) {
                            ((TextView) v).setTextColor(0xFFFFFFFF);
                        } else {
                            ((TextView) v).setTextColor(0xFF00AEFF);
                        }
                    }
                    // Returning false leaves the event unconsumed, so the click listener above
                    // still gets the tap.
                    return false;
                }
            });
        } else if (config.getBoolean("Hot", false)) {
            // Hot mode matches custom mode except that the title is the configured function name
            // and the settings button is invisible, though it still has a listener.
            actionBarView = inflater.inflate(LayoutRes.actionbar_normal_v2,
                    container, false);
            actionBarView.setBackgroundColor(ColorUtil.resolve(ThemeColors.actionBarBackground));
            titleText = (TextView) actionBarView.findViewById(IdRes.text);
            titleText.setText(config.getString("FunctionName"));
            titleText.setTextColor(0xFFFFFFFF);

            Drawable imgcancel = activity.getResources()
                    .getDrawable(DrawableRes.btn_more_down_v3);
            imgcancel.setBounds(0, 0,
                    (int) ViewUtil.toPixel(activity, 16),
                    (int) ViewUtil.toPixel(activity, 16));

            titleText.setCompoundDrawablePadding((int) ViewUtil.toPixel(activity, 5));
            titleText.setCompoundDrawables(null, null, imgcancel, null);

            actionBarView.findViewById(IdRes.right_two)
                    .setBackgroundResource(DrawableRes.icon_simple_quote);
            actionBarView.findViewById(IdRes.right_two).setVisibility(View.VISIBLE);
            actionBarView.findViewById(IdRes.right_two).setEnabled(false);
            actionBarView.findViewById(IdRes.right_two)
                    .setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            toggleListMode();
                        }
                    });

            ((Button) actionBarView.findViewById(IdRes.right))
                    .setBackgroundResource(
                            DrawableRes.btn_actionbar_setting);
            ((Button) actionBarView.findViewById(IdRes.right)).setVisibility(View.INVISIBLE);
            ((Button) actionBarView.findViewById(IdRes.right)).setEnabled(false);
            ((Button) actionBarView.findViewById(IdRes.right))
                    .setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Same one-shot guard and edit payload as in custom mode.
                            if (canEdit) {
                                canEdit = false;
                                Bundle data = new Bundle();
                                data.putString("FunctionType", "EventManager");
                                data.putString("FunctionEvent", "FinanceListEditManager");

                                Bundle sendData = new Bundle();
                                sendData.putString("Gid", groupId);
                                sendData.putString("GroupName",
                                        groupNames.getString(groupId));
                                sendData.putStringArray("GroupItemCode", groupItemCodes);
                                sendData.putParcelable("GroupItemData", groupItemData);

                                data.putBundle("Config", sendData);
                                host.doFunctionEvent(data);
                            }
                        }
                    });

            // Same expand and collapse toggle as in custom mode, acting on the same header group.
            titleText.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    headerExpanded = !headerExpanded;

                    if (headerExpanded) {
                        Drawable imgcancel = activity.getResources()
                                .getDrawable(DrawableRes.btn_more_up_v3);
                        imgcancel.setBounds(0, 0, (int) ViewUtil.toPixel(activity,
                            16),
                            (int) ViewUtil.toPixel(activity, 16));

                        titleText.setCompoundDrawables(null, null, imgcancel, null);
                        titleText.setTextColor(0xFF00AEFF);
                        rootView.findViewById(
                                IdRes.finance_list_manager_header_group)
                                .setVisibility(View.VISIBLE);
                    } else {
                        Drawable imgcancel = activity.getResources()
                                .getDrawable(DrawableRes.btn_more_down_v3);
                        imgcancel.setBounds(0, 0, (int) ViewUtil.toPixel(activity,
                            16),
                            (int) ViewUtil.toPixel(activity, 16));

                        titleText.setCompoundDrawables(null, null, imgcancel, null);
                        titleText.setTextColor(0xFFFFFFFF);
                        rootView.findViewById(
                                IdRes.finance_list_manager_header_group)
                                .setVisibility(View.GONE);
                    }
                }
            });

            titleText.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        if (headerExpanded) {
                            ((TextView) v).setTextColor(0xFFFFFFFF);
                        } else {
                            ((TextView) v).setTextColor(0xFF00AEFF);
                        }
                    }
                    return false;
                }
            });
        } else {
            // Any other mode: a strength group with cross-exchange uses the layout with a long
            // button, and the other layouts are the same here.
            if (isStrengthGroup && showCrossExchange) {
                actionBarView = inflater.inflate(
                        LayoutRes.actionbar_normal_v2_long_button, container, false);
            } else if (isInternationalGroup || isGroup0504) {
                actionBarView = inflater.inflate(LayoutRes.actionbar_normal_v2,
                        container, false);
            } else {
                actionBarView = inflater.inflate(LayoutRes.actionbar_normal_v2,
                        container, false);
            }
            titleText = (TextView) actionBarView.findViewById(IdRes.text);
            // In this mode the header group is always shown, and the title offers no toggle.
            rootView.findViewById(IdRes.finance_list_manager_header_group)
                    .setVisibility(View.VISIBLE);

            // The "Internation" flag takes the title from the text properties instead of the
            // configured function name.
            if (config.getBoolean("Internation", false)) {
                titleText.setText(textProperties.getProperty("INTERNATIONAL_TITLE"));
            } else {
                titleText.setText(config.getString("FunctionName"));
            }

            // button points to whichever slot holds the settings or mode control for this group
            // type.
            Button button = ((Button) actionBarView.findViewById(IdRes.right));
            // the setting button moves to the second slot
            if (isStrengthGroup) {
                // A strength group hides the first slot and uses the second for settings.
                button.setVisibility(View.GONE);
                button = ((Button) actionBarView.findViewById(IdRes.right_two));
                button.setVisibility(View.VISIBLE);
            }
            // This runs after the first slot was hidden above, so it is shown again here as the
            // cross-exchange button.
            if (isStrengthGroup && showCrossExchange) {
                Button rightOne = (Button) actionBarView.findViewById(IdRes.right);
                rightOne.setVisibility(View.VISIBLE);
                rightOne.setEnabled(false);
                rightOne.setBackgroundResource(ColorUtil.resolve(ThemeColors.longButtonBackground));
                rightOne.setText(textProperties.getProperty("CrossExchangeFragment", "交叉匯率"));
                rightOne.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The request carries the current item list, market type, function name
                        // and international group code.
                        allowClick = false;
                        Bundle data = new Bundle();
                        data.putString("FunctionType", "EventManager");
                        data.putString("FunctionEvent", "CrossExchangeV2");

                        Bundle sendData = new Bundle();
                        sendData.putParcelableArrayList("ItemSet", stockItems);
                        sendData.putString("MarketType", config.getString("MarketType"));
                        sendData.putString("FunctionName", config.getString("FunctionName"));
                        sendData.putString("InternationalGroupCode", intlGroupCode);

                        data.putBundle("Config", sendData);
                        host.doFunctionEvent(data);
                    }
                });
            }
            // Strength, international and 0504 groups each get a column-editing button and a mode
            // toggle; they differ only in the preference key suffix and the slot used for the
            // toggle.
            if (isStrengthGroup) {
                // 編輯顯示欄位
                button.setBackgroundResource(DrawableRes.btn_actionbar_setting);
                button.setVisibility(View.VISIBLE);
                button.setEnabled(false);
                button.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Both preferences are comma-separated, so "a,b,c" gives three entries;
                        // the two arrays go to the editor as its original and shown column lists.
                        allowClick = false;
                        // A strength group reads the keys ending in 0501.
                        String str = CLS_PreferenceStore.getString(activity, "CUSTOMERINTERNATIONLIST0501");
                        columnLabels = str.split(",");
                        str = CLS_PreferenceStore.getString(activity, "SHOWINTERNATIONLIST0501");
                        filterCodes = str.split(",");
                        Bundle data = new Bundle();
                        data.putString("FunctionType", "EventManager");
                        data.putString("FunctionEvent", "InternationalListEditManager");
                        Bundle sendData = new Bundle();
                        sendData.putStringArray("OrignalInternationalName", columnLabels);
                        sendData.putStringArray("ShowInternationalName", filterCodes);
                        sendData.putString("InternationalGroupCode", intlGroupCode);
                        data.putBundle("Config", sendData);
                        host.doFunctionEvent(data);
                    }
                });

                // 顯示類別切換
                actionBarView.findViewById(IdRes.right_three).setBackgroundResource(DrawableRes.icon_simple_quote);
                // The strength group puts the mode toggle in the third slot, as the second now
                // holds settings.
                actionBarView.findViewById(IdRes.right_three).setVisibility(View.VISIBLE);
                actionBarView.findViewById(IdRes.right_three).setEnabled(false);
                actionBarView.findViewById(IdRes.right_three).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        toggleListMode();
                    }
                });
            } else if (isInternationalGroup) {
                // An international group uses the unsuffixed preference keys and keeps settings in
                // the first slot.
                button.setBackgroundResource(DrawableRes.btn_actionbar_setting);
                button.setVisibility(View.VISIBLE);
                button.setEnabled(false);
                button.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        allowClick = false;
                        String str = CLS_PreferenceStore.getString(activity, "CUSTOMERINTERNATIONLIST");
                        columnLabels = str.split(",");
                        str = CLS_PreferenceStore.getString(activity, "SHOWINTERNATIONLIST");
                        filterCodes = str.split(",");
                        Bundle data = new Bundle();
                        data.putString("FunctionType", "EventManager");
                        data.putString("FunctionEvent", "InternationalListEditManager");
                        Bundle sendData = new Bundle();
                        sendData.putStringArray("OrignalInternationalName", columnLabels);
                        sendData.putStringArray("ShowInternationalName", filterCodes);
                        sendData.putString("InternationalGroupCode", intlGroupCode);
                        data.putBundle("Config", sendData);
                        host.doFunctionEvent(data);
                    }
                });

                // 顯示類別切換
                actionBarView.findViewById(IdRes.right_two)
                        .setBackgroundResource(DrawableRes.icon_simple_quote);
                // The toggle goes in the second slot, since the first holds settings.
                actionBarView.findViewById(IdRes.right_two).setVisibility(View.VISIBLE);
                actionBarView.findViewById(IdRes.right_two).setEnabled(false);
                actionBarView.findViewById(IdRes.right_two).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        toggleListMode();
                    }
                });
            } else if (isGroup0504) {
                // A 0504 group reads the keys ending in 0504 and otherwise matches the
                // international case.
                button.setBackgroundResource(DrawableRes.btn_actionbar_setting);
                button.setVisibility(View.VISIBLE);
                button.setEnabled(false);
                button.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        allowClick = false;
                        String str = CLS_PreferenceStore.getString(activity, "CUSTOMERINTERNATIONLIST0504");
                        columnLabels = str.split(",");
                        str = CLS_PreferenceStore.getString(activity, "SHOWINTERNATIONLIST0504");
                        filterCodes = str.split(",");
                        Bundle data = new Bundle();
                        data.putString("FunctionType", "EventManager");
                        data.putString("FunctionEvent", "InternationalListEditManager");
                        Bundle sendData = new Bundle();
                        sendData.putStringArray("OrignalInternationalName", columnLabels);
                        sendData.putStringArray("ShowInternationalName", filterCodes);
                        sendData.putString("InternationalGroupCode", intlGroupCode);
                        data.putBundle("Config", sendData);
                        host.doFunctionEvent(data);
                    }
                });

                // 顯示類別切換
                actionBarView.findViewById(IdRes.right_two)
                        .setBackgroundResource(DrawableRes.icon_simple_quote);
                actionBarView.findViewById(IdRes.right_two).setVisibility(View.VISIBLE);
                actionBarView.findViewById(IdRes.right_two).setEnabled(false);
                actionBarView.findViewById(IdRes.right_two).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        toggleListMode();
                    }
                });
            } else {
                // 顯示類別切換
                button.setBackgroundResource(DrawableRes.icon_simple_quote);
                // With no special group type, the only control is the mode toggle in the first
                // slot.
                button.setVisibility(View.VISIBLE);
                button.setEnabled(false);
                button.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        toggleListMode();
                    }
                });
            }
        }

        // Every branch above assigns actionBarView, so a built view is always passed here.
        getActionBar().v(actionBarView);
    }

}
