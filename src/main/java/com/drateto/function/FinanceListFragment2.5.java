/*
 * Runs a grouped quote list screen: it builds the action bar in one of three modes chosen from
 * config flags, requests quote data for the listed codes, and pushes replies into the rows that
 * are on screen. loadItemsByCodes splits the codes into groups and sends one query per non-empty
 * group. Each reply item is mapped through fieldIdMap to a group position, its extraInfo is stored
 * on the matching STKItem (from itemBundle in Custom mode, from stockItems otherwise), and a
 * visible row's ItemViewHolder is handed to uiHandler for redraw. refreshGroupData expands every
 * group and then either posts a handler message (Custom mode) or sends a group query for
 * accountKey. setupActionBar wires the title, settings and list-mode buttons, whose clicks send
 * Bundles to host.doFunctionEvent. The flags needsRefresh, editAllowed, firstLoad and
 * headerExpanded are changed by callbacks and click handlers rather than passed back as results.
 */
package com.drateto.function;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drateto.network.TelegramCallback;
import com.drateto.network.TelegramResponse;
import com.drateto.skin.theme.color.ThemeColors;
import com.drateto.telegram.request.RequestBuilder;

import com.drateto.telegram.parser.ParseResult;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.trade.TradeCallback;
import com.drateto.variable.utility.ColorUtil;
import com.drateto.finance.sqlite.util.PreferenceStore;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.FinanceListExpanableListView;
import com.drateto.widget.FinanceTextView;
import com.drateto.widget.InOutBar;
import com.drateto.widget.KBar;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.MultipleOrientationSlidingDrawer;

import java.util.ArrayList;

/**
 * Each group position indexes both itemCodes and stockItems, and fieldIdMap maps a code back to
 * that position, so these three must stay aligned.
 */
public class FinanceListFragment2 extends BaseFragment
        implements TradeCallback {


    /**
     * Set back to true when a quote reply or timeout arrives, and at once when loadItemsByCodes
     * gets null codes.
     */
    private boolean needsRefresh = true;


    /**
     * Rows from PublishTelegram.groupCodes: element [0] selects the send target and element [1]
     * holds the codes text, and rows whose [1] is empty are skipped.
     */
    private String[][] cellTexts;

    /**
     * expandableList is only used to expand groups in refreshGroupData, while financeList is the
     * one whose on-screen children are looked up when quotes arrive.
     */
    private ExpandableListView expandableList;
    private FinanceListExpanableListView financeList;
    /**
     * Flipped by a tap on the title in Custom and Hot modes; true means the header group is shown
     * with the up arrow.
     */
    private boolean headerExpanded = false;
    private ImageView arrowDown;
    private TextView titleView;
    private View rootView;
    /**
     * Must be inflated before setupActionBar runs: the default mode reads it directly, and the
     * title click handlers of the other two modes read it on each tap.
     */
    private View headerView;


    private String sortField;
    private int totalCount = 0;
    private int totalPages = 0;
    private int pageSize = 0;
    /**
     * columnWidth2 times pageSize is the second argument of buildGroupQuery and pageSize the
     * third; for example 2 and 20 give 40 and 20.
     */
    private int columnWidth2 = 0;

    /**
     * Key into groupNameBundle for the Custom title, and sent as Gid with the edit event.
     */
    private String groupId;
    private String accountKey;
    private GroupListAdapter customAdapter;


    /**
     * Guards the edit event: the settings click clears it before firing, so further taps send
     * nothing until it is set true again.
     */
    private boolean editAllowed = true;

    /**
     * Indexed by group position; receives reply extraInfo when config Custom is false, and is
     * handed whole to the cross exchange screen.
     */
    private ArrayList<STKItem> stockItems;
    private boolean layoutFlag;
    /**
     * Maps groupId to the group's display name.
     */
    private Bundle groupNameBundle;
    /**
     * Maps each itemCodes entry to its STKItem parcelable; used instead of stockItems when config
     * Custom is true.
     */
    private Bundle itemBundle;
    /**
     * Maps an item code to its group position via getInt; a code that is not a key reads as 0,
     * because Bundle.getInt defaults to 0.
     */
    private Bundle fieldIdMap;
    /**
     * Indexed by group position; each entry is the key of that row's item in itemBundle.
     */
    private String[] itemCodes;
    /**
     * This and columnKeys3 are filled from comma-separated preference strings just before the
     * international edit event is sent.
     */
    private String[] customInternationCodes;
    private String[] columnKeys3;
    private boolean loadFlag = false;
    private int currentIndex = 0;
    /**
     * Set false by the cross exchange and international settings clicks just before they send
     * their events.
     */
    private boolean firstLoad = true;
    private int currentMode = 0;
    /**
     * These four flags pick the default-mode layout and which buttons get settings, cross exchange
     * and list-mode roles.
     */
    private boolean crossExchangeEnabled = false;
    private boolean hasMultiButtons = false;
    private boolean is0502Market = false;
    private boolean is0504Market = false;
    /**
     * When true, quote queries carry an explicit field list instead of null.
     */
    private boolean extendedFields = false;
    private boolean webFlag = false;
    /**
     * Passed through unchanged to the cross exchange and international edit events.
     */
    private String internationalGroupCode = null;



    /**
     * Stored as the tag of each on-screen row view; the quote callback reads it back with getTag
     * so that only visible rows are redrawn.
     */
    private class ItemViewHolder
    {
        ImageView alertIcon;
        ImageView starIcon;

        TextView errorText;

        /**
         * Receives the updated STKItem when a reply arrives for a visible row.
         */
        FinanceTextView financeText;


        KBar kBar;
        View detailRow;
        TextView delayBubble;

        ImageView actionIcon3;
        ImageView actionIcon4;
        ImageView actionIcon5;
        ImageView actionIcon6;
        ImageView actionIcon7;

        ImageView upIcon;
        ImageView downIcon;
        ImageView flatIcon;
        TextView highText;
        DratetoTextView priceText;
        TextView changeText;

        DratetoTextView changeText2;
        TextView amountText;
        TextView codeText;
        LinearLayout rowLayout;

        InOutBar inOutBar;

        MultipleOrientationSlidingDrawer slidingDrawer;
    }
    private String lastQuery = "";
    /**
     * Only codes present as keys here get reply data applied; it is cleared after each successful
     * reply has been processed.
     */
    private Bundle savedBundle;

    /**
     * Sends one quote query per non-empty code group and applies the replies asynchronously.
     * pushViewType is unboxed, so it must not be null; when true, message 6 is posted to uiHandler
     * 500 ms later whether or not anything was sent.
     */
    private void loadItemsByCodes(String[] codes, Boolean pushViewType) {
        int returnValue;
        if (codes != null) {

            // Stays 0 when no group has codes, so no error toast appears in that case.
            returnValue = 0;
            int i;
            PublishTelegram publisher = PublishTelegram.getInstance();
            // Kept in a field, so each call replaces the previous grouping.
            this.cellTexts = publisher.groupCodes(codes);

            for (i = 0; i < this.cellTexts.length; ++i) {
                if (this.cellTexts[i][1].length() > 0) {
                    // Sent only when extendedFields is true; otherwise the fields argument is
                    // null.
                    String selectFields = "0001,0009,0005,0011,0012,0501,0502,0503,0504,0505,0506,0507,0508,0509,0510,0511,0512,0513,0514,0515,0516,0517,0518,0519,0520,0521,0522,0523,0524,0525,0526,0527,0528,0529,0530,0531,0532,0533,0534,0535,0536";
                    // Each group gets its own callback instance; the target comes from
                    // cellTexts[i][0] and the codes from cellTexts[i][1].
                    returnValue = publisher.send(publisher.getTarget(this.cellTexts[i][0], true),
                            RequestBuilder.getInstance().buildStockQuery(
                                    this.cellTexts[i][1], true == this.extendedFields ? selectFields : null),
                            new TelegramCallback() {

                        @Override
                        public void onOrderResult(TelegramResponse response)
                        {
                            // Dismissed first on every reply, successful or not.
                            FinanceListFragment2.this.host.dismissProgressDialog();

                            // Only a reply with both status and errorCode zero is parsed; any
                            // other reply goes straight to setting needsRefresh.
                            if ((response.status == 0) && (response.errorCode == 0)) {
                                String replyContent = PropertyLoader
                                        .toText(response.content);

                                ParseResult result = ParserTelegram
                                        .parse(ParserTelegram.ParserType.QUERY, replyContent);
                                // A count of zero skips the loop but still clears savedBundle
                                // below.
                                if (result.count > 0) {
                                    for (STKItem replyItem : result.items) {

                                        FinanceListFragment2.ItemViewHolder viewHolder = null;
                                        // Resolves the reply code to its group position, which
                                        // indexes itemCodes or stockItems further down.
                                        int position = FinanceListFragment2.this.fieldIdMap
                                                .getInt(replyItem.code);
                                        // Converts the group position into a flat list index,
                                        // which also counts expanded child rows above it.
                                        int visiblePosition = FinanceListFragment2.this.financeList
                                                .getFlatListPosition(ExpandableListView
                                                        .getPackedPositionForGroup(position));
                                        // For example, with first visible 10 and 8 children on
                                        // screen, flat 13 passes both checks and becomes child
                                        // index 3, while flat 18 fails the second check and leaves
                                        // viewHolder null, so only the data is updated.
                                        if (visiblePosition >= FinanceListFragment2.this.financeList
                                                .getFirstVisiblePosition()) {
                                            if (visiblePosition < FinanceListFragment2.this.financeList
                                                    .getFirstVisiblePosition()
                                                    + FinanceListFragment2.this.financeList
                                                            .getChildCount()) {
                                                visiblePosition -= FinanceListFragment2.this.financeList
                                                        .getFirstVisiblePosition();
                                                // getChildAt takes an index among on-screen children
                                                // only, which is why the first visible position was
                                                // subtracted.
                                                View referenceView = FinanceListFragment2.this.financeList
                                                        .getChildAt(visiblePosition);
                                                viewHolder = (FinanceListFragment2.ItemViewHolder) referenceView
                                                        .getTag();
                                            }
                                        }


                                        // Reply items whose code is not in savedBundle are ignored
                                        // entirely, even when their row is visible.
                                        if (FinanceListFragment2.this.savedBundle
                                                .containsKey(replyItem.code)) {
                                            if (replyItem.extraInfo != null) {
                                                // In Custom mode the item lives in itemBundle under
                                                // itemCodes[position]; otherwise it is stockItems at
                                                // position. The same choice is made again below for
                                                // the view.
                                                if (true == FinanceListFragment2.this.config
                                                        .getBoolean("Custom", false)) {
                                                    ((STKItem) FinanceListFragment2.this.itemBundle
                                                            .getParcelable(FinanceListFragment2.this.itemCodes[position]))
                                                            .extraInfo = replyItem.extraInfo;
                                                } else {
                                                    FinanceListFragment2.this.stockItems
                                                            .get(position).extraInfo = replyItem.extraInfo;
                                                }
                                            }
                                            // Only a visible row gets the updated item, and it is
                                            // then sent as message 12 carrying the holder, so the
                                            // redraw runs through uiHandler.
                                            if (viewHolder != null) {
                                                if (true == FinanceListFragment2.this.config
                                                        .getBoolean("Custom", false)) {
                                                    viewHolder.financeText
                                                            .setStkItem((STKItem) FinanceListFragment2.this.itemBundle
                                                                    .getParcelable(FinanceListFragment2.this.itemCodes[position]));
                                                } else {
                                                    viewHolder.financeText
                                                            .setStkItem(FinanceListFragment2.this.stockItems
                                                                    .get(position));
                                                }
                                                Message message = Message
                                                        .obtain();
                                                message.what = 12;
                                                message.obj = viewHolder;
                                                FinanceListFragment2.this.uiHandler
                                                        .sendMessage(message);
                                            }
                                        }
                                    }
                                }
                                // Cleared after the loop, including when the reply held no items.
                                FinanceListFragment2.this.savedBundle.clear();
                            }
                            // Set after any reply, including a failed one.
                            FinanceListFragment2.this.needsRefresh = true;
                        }

                        @Override
                        public void onTimeout() {
                            // A timeout shows a text looked up from textProperties, then resets
                            // the flag and closes the progress dialog.
                            ToastUtil.show(FinanceListFragment2.this.activity,
                                    FinanceListFragment2.this.textProperties
                                            .getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                            FinanceListFragment2.this.needsRefresh = true;
                            FinanceListFragment2.this.host.dismissProgressDialog();
                        }
                    });
                }
            }
            // only the result of the last request sent is checked
            if (returnValue < 0) {
                ToastUtil.show(FinanceListFragment2.this.activity, getResourceText(returnValue));
                this.host.dismissProgressDialog();
            }
        } else {
            // With no codes nothing is sent; the flag is reset right away.
            this.needsRefresh = true;
        }

        if (true == pushViewType.booleanValue()) {
            // Runs for both null and non-null codes.
            uiHandler.sendEmptyMessageDelayed(6, 500L);
        }
    }




    /**
     * Expands every group, then reloads data: in Custom mode through a handler message, otherwise
     * through a group query for accountKey. With neither Custom nor an accountKey, it only expands
     * the groups.
     */
    private void refreshGroupData() {

        int returnState = 0;

        if(null != this.expandableList) {
            // Uses customAdapter's group count, so customAdapter must be set whenever
            // expandableList is.
            for(int i = 0; i < this.customAdapter.getGroupCount(); i++) {
                expandableList.expandGroup(i);
            }
        }
        if (config.getBoolean("Custom", false)) {
            // Message 11 is posted after 100 ms, and no progress dialog is shown on this path.
            this.uiHandler.sendEmptyMessageDelayed(11, 100L);
        }
        else if (null != this.accountKey) {
            PublishTelegram publisher;
            // Shown before sending; the error branch below closes it when the send fails at once.
            host.showProgressDialog();

            publisher = PublishTelegram.getInstance();
            // Each of the three branches sends the same group query with the same callback, so
            // extendedFields and webFlag do not change the request here.
            if (true == this.extendedFields) {
                returnState = publisher.sendQuery(RequestBuilder.getInstance().buildGroupQuery
                        (this.accountKey,this.columnWidth2 * this.pageSize,this.pageSize), this.queryCallback);
            }else if(webFlag == true){
                returnState = publisher.sendQuery(RequestBuilder.getInstance().buildGroupQuery
                        (this.accountKey,this.columnWidth2 * this.pageSize,this.pageSize), this.queryCallback);
            } else {
                returnState = publisher.sendQuery(RequestBuilder.getInstance().buildGroupQuery
                        (this.accountKey,this.columnWidth2 * this.pageSize,this.pageSize), this.queryCallback);
            }

            // A negative return means the send failed; the code is turned into a text by
            // getResourceText and shown.
            if (returnState < 0) {
                ToastUtil.show(FinanceListFragment2.this.activity, getResourceText(returnState));
                host.dismissProgressDialog();
            }
        }
    }

    /**
     * Builds the custom action bar view in one of three modes (Custom group list, Hot list, or the
     * default list) and installs it at the end. Every button is created disabled, and each mode
     * assigns rootView and titleView before they are used.
     */
    private void setupActionBar(LayoutInflater inflater, ViewGroup container)
    {


        getActionBar().F();


        getActionBar().z(true);
        getActionBar().A(false);

        getActionBar().u(null);
        // Custom mode: the title is the group's name and is tappable to show or hide the header
        // group.
        if (config.getBoolean("Custom", false)) {

            rootView = inflater
                    .inflate(LayoutRes.actionbar_normal_v2, container, false);
            // The theme background is applied in Custom and Hot modes only.
            rootView.setBackgroundColor(ColorUtil
                    .getThemeValue(ThemeColors.actionBarBackground));
            titleView = (TextView) rootView.findViewById(IdRes.text);
            // groupNameBundle must already hold an entry for groupId.
            titleView.setText(groupNameBundle.getString(groupId));
            Drawable down_arrow = activity.getResources().getDrawable(DrawableRes.btn_more_down_v3);
            // setCompoundDrawables draws nothing unless bounds are set, so the arrow is given a 16
            // dp square here, with 5 dp padding from the text.
            down_arrow.setBounds(0, 0, (int) ViewUtil.dpToPx(activity, 16), (int) ViewUtil.dpToPx(activity, 16));
            titleView.setCompoundDrawablePadding((int) ViewUtil.dpToPx(activity, 5));
            titleView.setCompoundDrawables(null, null, down_arrow, null);
            titleView.setTextColor(Color.WHITE);
            // right_two becomes the list-mode toggle in this mode.
            rootView.findViewById(IdRes.right_two)
                    .setBackgroundResource(DrawableRes.icon_mutiple_quote);
            rootView.findViewById(IdRes.right_two)
                    .setVisibility(View.VISIBLE);
            // Created disabled like every other button here.
            rootView.findViewById(IdRes.right_two).setEnabled(false);
            rootView.findViewById(IdRes.right_two).setOnClickListener(
                    new OnClickListener() {
                        public void onClick(View v) {
                            toggleListMode();
                        }
                    });

            ((Button) rootView.findViewById(IdRes.right)).setBackgroundResource(DrawableRes.btn_actionbar_setting);
            ((Button) rootView.findViewById(IdRes.right)).setVisibility(View.VISIBLE);
            ((Button) rootView.findViewById(IdRes.right)).setEnabled(false);
            ((Button) rootView.findViewById(IdRes.right)).setOnClickListener(
                    new OnClickListener() {
                        public void onClick(View v) {
                            // Clearing the flag before building the event lets a quick double tap
                            // send only one event.
                            if (editAllowed) {
                                editAllowed = false;
                                Bundle functionBundle = new Bundle();
                                functionBundle.putString("FunctionType", "EventManager");
                                functionBundle.putString("FunctionEvent", "FinanceListEditManager");
                                Bundle dataBundle = new Bundle();
                                dataBundle.putString("Gid", groupId);
                                dataBundle.putString("GroupName", groupNameBundle.getString(groupId));
                                // Passes the group's codes and the code-to-item Bundle so the edit
                                // screen gets the current items.
                                dataBundle.putStringArray("GroupItemCode", itemCodes);
                                dataBundle.putParcelable("GroupItemData", itemBundle);
                                functionBundle.putBundle("Config", dataBundle);
                                host.doFunctionEvent(functionBundle);
                            }
                        }
                    }
            );

            // Each tap closes the drawer, flips headerExpanded, and sets the arrow, text colour
            // and header group visibility to match.
            titleView.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    closeDrawer();
                    headerExpanded = !headerExpanded;
                    if (headerExpanded == true) {
                        Drawable up_arrow = activity.getResources().getDrawable(DrawableRes.btn_more_up_v3);
                        up_arrow.setBounds(0, 0, (int) ViewUtil.dpToPx(activity, 16), (int) ViewUtil.dpToPx(activity, 16));
                        titleView.setCompoundDrawables(null, null, up_arrow, null);
                        titleView.setTextColor(-16732417);
                        headerView.findViewById(IdRes.finance_list_manager_header_group).setVisibility(View.VISIBLE);
                    } else {
                        Drawable down_arrow = activity.getResources().getDrawable(DrawableRes.btn_more_down_v3);
                        down_arrow.setBounds(0, 0, (int) ViewUtil.dpToPx(activity, 16), (int) ViewUtil.dpToPx(activity, 16));
                        titleView.setCompoundDrawables(null, null, down_arrow, null);
                        titleView.setTextColor(Color.WHITE);
                        headerView.findViewById(IdRes.finance_list_manager_header_group).setVisibility(View.GONE);
                    }
                }
            });

            // On press, the text takes the colour the next state will use, as press feedback;
            // returning false lets the click listener above still fire.
            titleView.setOnTouchListener(new OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        if (headerExpanded) {
                            ((TextView) v).setTextColor(Color.WHITE);
                        } else {
                            ((TextView) v).setTextColor(-16732417);
                        }
                    }
                    return false;
                }
            });

        } else if (config.getBoolean("Hot", false)) {

            // Hot mode: same bar and title behaviour as Custom, but titled by FunctionName; the
            // settings button is wired up but left INVISIBLE.
            rootView = inflater
                    .inflate(LayoutRes.actionbar_normal_v2, container, false);
            rootView.setBackgroundColor(ColorUtil
                    .getThemeValue(ThemeColors.actionBarBackground));
            titleView = (TextView) rootView.findViewById(IdRes.text);
            titleView.setText(config.getString("FunctionName"));
            titleView.setTextColor(Color.WHITE);
            Drawable down_arrow = activity.getResources().getDrawable(DrawableRes.btn_more_down_v3);
            down_arrow.setBounds(0, 0, (int) ViewUtil.dpToPx(activity, 16), (int) ViewUtil.dpToPx(activity, 16));
            titleView.setCompoundDrawablePadding((int) ViewUtil.dpToPx(activity, 5));
            titleView.setCompoundDrawables(null, null, down_arrow, null);
            rootView.findViewById(IdRes.right_two)
                    .setBackgroundResource(DrawableRes.icon_mutiple_quote);
            rootView.findViewById(IdRes.right_two)
                    .setVisibility(View.VISIBLE);
            rootView.findViewById(IdRes.right_two).setEnabled(false);
            rootView.findViewById(IdRes.right_two).setOnClickListener(
                    new OnClickListener() {
                        public void onClick(View v) {
                            toggleListMode();
                        }
                    });

            ((Button) rootView.findViewById(IdRes.right)).setBackgroundResource(DrawableRes.btn_actionbar_setting);
            ((Button) rootView.findViewById(IdRes.right)).setVisibility(View.INVISIBLE);
            ((Button) rootView.findViewById(IdRes.right)).setEnabled(false);
            ((Button) rootView.findViewById(IdRes.right)).setOnClickListener(
                    new OnClickListener() {
                        // Sends the same edit event as Custom mode, with groupId and itemBundle as
                        // they stand at tap time.
                        public void onClick(View v) {
                            if (editAllowed) {
                                editAllowed = false;
                                Bundle functionBundle = new Bundle();
                                functionBundle.putString("FunctionType", "EventManager");
                                functionBundle.putString("FunctionEvent", "FinanceListEditManager");
                                Bundle dataBundle = new Bundle();
                                dataBundle.putString("Gid", groupId);
                                dataBundle.putString("GroupName", groupNameBundle.getString(groupId));
                                dataBundle.putStringArray("GroupItemCode", itemCodes);
                                dataBundle.putParcelable("GroupItemData", itemBundle);
                                functionBundle.putBundle("Config", dataBundle);
                                host.doFunctionEvent(functionBundle);
                            }
                        }
                    }
            );

            titleView.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    closeDrawer();
                    headerExpanded = !headerExpanded;
                    if (headerExpanded == true) {
                        Drawable up_arrow = activity.getResources().getDrawable(DrawableRes.btn_more_up_v3);
                        up_arrow.setBounds(0, 0, (int) ViewUtil.dpToPx(activity, 16), (int) ViewUtil.dpToPx(activity, 16));
                        titleView.setCompoundDrawables(null, null, up_arrow, null);
                        titleView.setTextColor(-16732417);
                        headerView.findViewById(IdRes.finance_list_manager_header_group).setVisibility(View.VISIBLE);
                    } else {
                        Drawable down_arrow = activity.getResources().getDrawable(DrawableRes.btn_more_down_v3);
                        down_arrow.setBounds(0, 0, (int) ViewUtil.dpToPx(activity, 16), (int) ViewUtil.dpToPx(activity, 16));
                        titleView.setCompoundDrawables(null, null, down_arrow, null);
                        titleView.setTextColor(Color.WHITE);
                        headerView.findViewById(IdRes.finance_list_manager_header_group).setVisibility(View.GONE);
                    }
                }
            });

            titleView.setOnTouchListener(new OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        if (headerExpanded) {
                            ((TextView) v).setTextColor(Color.WHITE);
                        } else {
                            ((TextView) v).setTextColor(-16732417);
                        }
                    }
                    return false;
                }
            });

        } else {

            // Default mode: the long-button layout is used only when both hasMultiButtons and
            // crossExchangeEnabled are true; every other case inflates actionbar_normal_v2, and no
            // theme background is set in this mode.
            if (true == hasMultiButtons && crossExchangeEnabled){
                rootView = inflater
                        .inflate(LayoutRes.actionbar_normal_v2_long_button, container, false);
            }else if (is0502Market || is0504Market){
                rootView = inflater
                        .inflate(LayoutRes.actionbar_normal_v2, container, false);
            }
            else {
                rootView = inflater
                        .inflate(LayoutRes.actionbar_normal_v2, container, false);
            }

            titleView = (TextView) rootView.findViewById(IdRes.text);
            // The header group is always shown in this mode, and there is no title toggle to hide
            // it.
            headerView.findViewById(IdRes.finance_list_manager_header_group).setVisibility(View.VISIBLE);
            // Internation mode takes its title from textProperties; otherwise FunctionName from
            // config is used.
            if (config.getBoolean("Internation", false)) {
                titleView.setText(textProperties.getProperty("INTERNATIONAL_TITLE"));
            } else {
                titleView.setText(config.getString("FunctionName"));
            }

            // actionButton starts as right; with hasMultiButtons, right is hidden and right_two
            // becomes the settings button, leaving right free for cross exchange.
            Button actionButton = ((Button) rootView.findViewById(IdRes.right));
            if (true == hasMultiButtons) {
                actionButton.setVisibility(View.GONE);
                actionButton = ((Button) rootView.findViewById(IdRes.right_two));
                actionButton.setVisibility(View.VISIBLE);
            }


            if (true == hasMultiButtons) {

                if (true == crossExchangeEnabled) {

                    // Reuses the hidden right button as the cross exchange button, with its text
                    // taken from textProperties or the given default.
                    Button crossButton = ((Button) rootView.findViewById(IdRes.right));
                    crossButton.setVisibility(View.VISIBLE);
                    crossButton.setEnabled(false);
                    crossButton.setBackgroundResource(ColorUtil
                            .getThemeValue(ThemeColors.crossExchangeButton));
                    crossButton.setText(textProperties.getProperty("CrossExchangeFragment", "交叉匯率"));
                    crossButton.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Cleared before leaving for the cross exchange screen.
                            firstLoad = false;
                            Bundle bd_function = new Bundle();
                            bd_function.putString("FunctionType", "EventManager");
                            bd_function.putString("FunctionEvent",
                                    "CrossExchangeV2");
                            Bundle bd_config = new Bundle();

                            // Hands over the current stockItems together with the market type and
                            // title.
                            bd_config.putParcelableArrayList("ItemSet", stockItems);
                            bd_config.putString("MarketType",
                                    config.getString("MarketType"));
                            bd_config.putString("FunctionName",
                                    config.getString("FunctionName"));
                            bd_config.putString("InternationalGroupCode", internationalGroupCode);
                            bd_function.putBundle("Config", bd_config);
                            host.doFunctionEvent(bd_function);
                        }

                    });
                }


                actionButton.setBackgroundResource(DrawableRes.btn_actionbar_setting);
                actionButton.setVisibility(View.VISIBLE);
                actionButton.setEnabled(false);

                actionButton.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        firstLoad = false;
                        // The multi-button branch reads the 0501 preference keys, the 0502 branch
                        // reads the keys with no suffix, and the 0504 branch reads the 0504 keys.
                        // Each comma-separated string is split and kept in a field before being
                        // passed on.
                        String customInternation = PreferenceStore.getString(
                                activity, "CUSTOMERINTERNATIONLIST0501");
                        customInternationCodes = customInternation.split(",");
                        String showInternation = PreferenceStore.getString(activity, "SHOWINTERNATIONLIST0501");
                        columnKeys3 = showInternation.split(",");

                        Bundle bd_function = new Bundle();
                        bd_function.putString("FunctionType", "EventManager");
                        bd_function.putString("FunctionEvent",
                                "InternationalListEditManager");
                        Bundle bd_config = new Bundle();
                        bd_config.putStringArray("OrignalInternationalName", customInternationCodes);
                        bd_config.putStringArray("ShowInternationalName", columnKeys3);
                        bd_config.putString("InternationalGroupCode",
                                internationalGroupCode);
                        bd_function.putBundle("Config", bd_config);
                        host.doFunctionEvent(bd_function);
                    }

                });

                // In multi-button mode, right_three is the list-mode toggle.
                rootView.findViewById(IdRes.right_three)
                        .setBackgroundResource(DrawableRes.icon_mutiple_quote);
                rootView.findViewById(IdRes.right_three)
                        .setVisibility(View.VISIBLE);
                rootView.findViewById(IdRes.right_three).setEnabled(false);
                rootView.findViewById(IdRes.right_three).setOnClickListener(
                        new OnClickListener() {
                            public void onClick(View v) {
                                toggleListMode();
                            }
                        });


            } else if (true == is0502Market) {
                // 0502 market: the settings button sits on right and the list-mode toggle on
                // right_two.
                actionButton.setBackgroundResource(DrawableRes.btn_actionbar_setting);
                actionButton.setVisibility(View.VISIBLE);
                actionButton.setEnabled(false);

                actionButton.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Cleared before leaving for the international edit screen.
                        firstLoad = false;
                        String customInternation = PreferenceStore.getString(
                                activity, "CUSTOMERINTERNATIONLIST");
                        customInternationCodes = customInternation.split(",");
                        String showInternation = PreferenceStore.getString(activity, "SHOWINTERNATIONLIST");
                        columnKeys3 = showInternation.split(",");

                        Bundle bd_function = new Bundle();
                        bd_function.putString("FunctionType", "EventManager");
                        bd_function.putString("FunctionEvent",
                                "InternationalListEditManager");
                        Bundle bd_config = new Bundle();
                        bd_config.putStringArray("OrignalInternationalName", customInternationCodes);
                        bd_config.putStringArray("ShowInternationalName", columnKeys3);
                        bd_config.putString("InternationalGroupCode",
                                internationalGroupCode);
                        bd_function.putBundle("Config", bd_config);
                        host.doFunctionEvent(bd_function);
                    }

                });

                rootView.findViewById(IdRes.right_two)
                        .setBackgroundResource(DrawableRes.icon_mutiple_quote);
                rootView.findViewById(IdRes.right_two)
                        .setVisibility(View.VISIBLE);
                rootView.findViewById(IdRes.right_two).setEnabled(false);
                rootView.findViewById(IdRes.right_two).setOnClickListener(
                        new OnClickListener() {
                            public void onClick(View v) {
                                toggleListMode();
                            }
                        });


            } else if (true == is0504Market) {
                // 0504 market: same button layout as 0502, but with its own preference keys.
                actionButton.setBackgroundResource(DrawableRes.btn_actionbar_setting);
                actionButton.setVisibility(View.VISIBLE);
                actionButton.setEnabled(false);

                actionButton.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Cleared before leaving for the international edit screen.
                        firstLoad = false;
                        String customInternation = PreferenceStore.getString(
                                activity, "CUSTOMERINTERNATIONLIST0504");
                        customInternationCodes = customInternation.split(",");
                        String showInternation = PreferenceStore.getString(activity, "SHOWINTERNATIONLIST0504");
                        columnKeys3 = showInternation.split(",");

                        Bundle bd_function = new Bundle();
                        bd_function.putString("FunctionType", "EventManager");
                        bd_function.putString("FunctionEvent",
                                "InternationalListEditManager");
                        Bundle bd_config = new Bundle();
                        bd_config.putStringArray("OrignalInternationalName", customInternationCodes);
                        bd_config.putStringArray("ShowInternationalName", columnKeys3);
                        bd_config.putString("InternationalGroupCode",
                                internationalGroupCode);
                        bd_function.putBundle("Config", bd_config);
                        host.doFunctionEvent(bd_function);
                    }

                });

                rootView.findViewById(IdRes.right_two)
                        .setBackgroundResource(DrawableRes.icon_mutiple_quote);
                rootView.findViewById(IdRes.right_two)
                        .setVisibility(View.VISIBLE);
                rootView.findViewById(IdRes.right_two).setEnabled(false);
                rootView.findViewById(IdRes.right_two).setOnClickListener(
                        new OnClickListener() {
                            public void onClick(View v) {
                                toggleListMode();
                            }
                        });


            } else {

                // No market flag set: right itself becomes the list-mode toggle, and no settings
                // button is shown.
                actionButton.setBackgroundResource(DrawableRes.icon_mutiple_quote);
                actionButton.setVisibility(View.VISIBLE);
                actionButton.setEnabled(false);
                actionButton.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        toggleListMode();
                    }
                });

            }
        }
        // Installs whichever rootView the chosen branch built.
        getActionBar().v(rootView);
    }

}
