/*
 * Shows a stock's share-pledge records as an expandable list: one group per date, one row per
 * record, and each row can be tapped to open a detail panel. onItemSelected2 or restoreState sets
 * stockCode, and onDataLoaded sends a request for it, which goes through one of two telegram paths
 * depending on simulated mode. The matching callback parses the reply into directorList or clears
 * it, then posts message 0 to uiHandler. The handler reads directorList and the inherited visible
 * flag to choose between the list and the no-data text, then feeds the adapter and expands every
 * group. The adapter keeps its own reference to the list and records which rows are opened in
 * expandedItems.
 */
package com.drateto.function.dividend;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drateto.function.DrawableRes;
import com.drateto.function.IdRes;
import com.drateto.function.LayoutRes;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.GlobalConfig;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.nativeafter.NativeDirectorQualityList;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.variable.utility.StockItemUtil;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.variable.utility.ViewUtil;

import java.util.ArrayList;
import java.util.HashSet;

import com.drateto.network.TelegramCallback;
import com.drateto.network.TelegramResponse;
import com.drateto.telegram.request.RequestBuilder;

/**
 * The activity, host, visible, noDataText, textProperties and configProperties fields used here
 * come from NativePage, not from this class.
 */
public  class DirectorQualityFragment extends NativePage {

    private View rootView;
    private ExpandableListView listView;

    private LinearLayout contentLayout;
    /**
     * Written by the telegram callbacks and by onItemSelected2, and read by uiHandler. Null means
     * either "still waiting" or "no data", depending on visible.
     */
    private ArrayList<NativeDirectorQualityList> directorList;
    private DirectorQualityAdapter adapter;

    /**
     * Stock code sent in every request; saveState and restoreState persist it under the key
     * "idCode".
     */
    private String stockCode;
    private static String TAG = DirectorQualityFragment.class.getSimpleName();
    private static boolean DEBUG = false;

    /**
     * Resets state for a newly selected stock. A null code becomes "" so the request builder
     * always gets a string. Setting visible to true with a null list puts the handler into its
     * waiting case, so the old rows stay on screen until a reply arrives.
     */
    @Override
    public void onItemSelected2(STKItem stkItem) {
        super.onItemSelected2(stkItem);
        if(DEBUG)
            Log.d(TAG, "setSTKItem");
        String code = null;
        code = stkItem.code;
        if (code != null) {
            stockCode = code;

        } else {
            stockCode = "";
        }
        visible = true;
        directorList = null;
    }

    /**
     * With no saved bundle the code comes from the fragment arguments, defaulting to "". A saved
     * bundle's value is read without a default, so it is whatever saveState stored there.
     */
    @Override
    public void restoreState(Bundle bundle) {
        super.restoreState(bundle);
        if (bundle == null) {
            Bundle b = getArguments();
            stockCode = b.getString("idCode","");
        } else {
            stockCode = bundle.getString("idCode");
        }
    }

    /* Request Telegram */
    private void requestDirectorData() {
        // Request path used in simulated mode, answered by requestCallback.
        int result = -1;
        String data = null;
        data = RequestBuilder.getInstance().createRequest("SpNewPStk", stockCode);
        result = PublishTelegram.getInstance().send(data, requestCallback);
        // A negative result means the send failed at once and no callback will follow. The message
        // for that code is shown here and the progress indicator is closed here.
        if(result < 0){
            ToastUtil.showMessage(activity, getResourceText(result));
            host.dismissProgress();
        }
    }

    // Request used when not in simulated mode
    private void requestDirectorDataByType(){
        // Request path used outside simulated mode. It goes through sendByType with type "S" and
        // is answered by requestCallbackChecked, which checks the reply's result code.
        int result = -1;
        String data = null;
        data = RequestBuilder.getInstance().createCheckedRequest("SpNewPStk",stockCode);
        result = PublishTelegram.getInstance().sendByType("S",data, requestCallbackChecked);
        if(result < 0){
            ToastUtil.showMessage(activity, getResourceText(result));
            host.dismissProgress();
        }
    }
    /**
     * Builds the header row and the expandable list. The list is left empty until uiHandler passes
     * data to the adapter.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        textProperties = PropertyLoader.loadTextProperties(activity);
        configProperties = PropertyLoader.loadConfigProperties(activity);

        int columnWidth = (int) (ViewUtil.getScreenWidth(activity) / 5);

        String[] widthListItem = configProperties.getProperty("STOCK_ADJORNAL_LISTITEM", "").split(",");
        String[] widthPopView = configProperties.getProperty("STOCK_ADJORNAL_POPVIEW", "").split(",");

        LinearLayout tebLayout;
        TextView tebText;
        TextView setStockText;
        TextView reverStockText;
        TextView reverserText;

        // The header strip and its four labels are forced to 18dp high. The labels read change
        // date, pledged shares, released shares and pledgor, in the same order as the fields a
        // child row shows.
        rootView = inflater.inflate(LayoutRes.native_directiors_quality,
                container, false);

        tebLayout = (LinearLayout) rootView.findViewById(IdRes.teb_layout);
        tebLayout.getLayoutParams().height = (int) ViewUtil.dpToPx(activity, 18);
        tebLayout.setBackgroundColor(0xFF090A0B);

        tebText = (TextView) rootView.findViewById(IdRes.text_change_date);
        tebText.getLayoutParams().height = (int) ViewUtil.dpToPx(activity, 18);
        tebText.setText("異動日期");

        setStockText = (TextView) rootView.findViewById(IdRes.text_set_stock);
        setStockText.getLayoutParams().height = (int) ViewUtil.dpToPx(activity, 18);
        setStockText.setText("設質股數");
        reverStockText = (TextView) rootView.findViewById(IdRes.text_revers_stock);
        reverStockText.getLayoutParams().height = (int) ViewUtil.dpToPx(activity, 18);
        reverStockText.setText("解質股數");
        reverserText = (TextView) rootView.findViewById(IdRes.text_reverser);
        reverserText.getLayoutParams().height = (int) ViewUtil.dpToPx(activity, 18);
        reverserText.setText("設質人");

        // Dividers and the group indicator are removed, so each group shows only its date title.
        listView = (ExpandableListView) rootView
                .findViewById(IdRes.adjornal_listview);
        listView.setDivider(null);
        listView.setChildDivider(null);
        adapter = new DirectorQualityAdapter();
        listView.setAdapter(adapter);
        listView.setGroupIndicator(null);
        listView.setOnGroupClickListener(null);
        listView.setOnGroupExpandListener(null);


        // contentLayout and noDataText are the two views the handler switches between; exactly one
        // of them is visible after each message.
        contentLayout = (LinearLayout) rootView.findViewById(IdRes.content_layout);

        noDataText = (TextView) rootView.findViewById(IdRes.no_data_text);
        noDataText.setText(textProperties.getProperty("LISTVIEW_NO_DATA"));
        noDataText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(this.activity, 16));
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops any pending message 0 so the handler does not touch contentLayout or the list
        // after the view is gone. A callback that arrives late can still post a new one.
        uiHandler.removeCallbacksAndMessages(null);
    }

    /**
     * The request is sent first, then any list already held is shown right away. The message
     * posted afterwards usually finds a null list while visible is true, so it returns without
     * changing the screen until the callback posts again.
     */
    @Override
    public void onDataLoaded() {
        super.onDataLoaded();
        if(GlobalConfig.isSimulatedMode()){
            requestDirectorData();
        }else{
            requestDirectorDataByType();
        }
        if (directorList != null) {
            adapter.setData(directorList);
        }
        uiHandler.sendEmptyMessage(0);
    }

    @Override
    public void onStart() {
        super.onStart();

    }


    /**
     * Callback for the simulated-mode request. Both success and failure end by posting message 0,
     * so the screen is refreshed through the handler in every case.
     */
    private TelegramCallback requestCallback = new TelegramCallback() {

        @Override
        public void onResponse(TelegramResponse telegramData) {

            // The progress indicator is closed before the reply is examined, so it closes on both
            // success and failure.
            host.dismissProgress();

            // Success requires zero status and error codes, and "000" must appear in the content
            // at some index after the first character. A match at index 0 returns 0, which fails
            // the "> 0" test.
            if (telegramData.statusCode == 0
                    && telegramData.errorCode == 0
                    && new String(telegramData.content).indexOf("000") > 0) {

                if(DEBUG){
                    Log.d(TAG, "telegramData.content=" + telegramData.content);
                }
                directorList = ParserTelegram.parseDirectorQualityList(telegramData.content);
                uiHandler.sendEmptyMessage(0);
            } else {
                // Setting visible to false with a null list steers the handler into its no-data
                // branch rather than its waiting branch.
                visible = false;
                directorList = null;
                ToastUtil.showMessage(activity, telegramData.message);
                Message msg = uiHandler.obtainMessage();
                msg.what = 0;
                uiHandler.sendMessage(msg);
            }

        }


        // A timeout is handled like a failed reply, but the message shown is the configured
        // timeout text.
        @Override
        public void onTimeout() {
            visible = false;
            directorList = null;
            ToastUtil.showMessage(activity, textProperties
                    .getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            Message msg = uiHandler.obtainMessage();
            msg.what = 0;
            uiHandler.sendMessage(msg);
            host.dismissProgress();

        }

    };

    // Callback for requestDirectorDataByType
    private TelegramCallback requestCallbackChecked = new TelegramCallback() {

        @Override
        public void onResponse(TelegramResponse telegramData) {

            host.dismissProgress();
            // The raw bytes are turned into a string once to read the result code here. The same
            // bytes are converted again below when the list is parsed.
            String checkedResponse = StockItemUtil.bytesToString(telegramData.data);
            String responseType = ParserTelegram.parseResultCode(checkedResponse);
            // Unlike the simulated path, the parsed result code must equal "000" exactly.
            // responseType must be non-null here, or the equals call throws.
            if (telegramData.statusCode == 0 && telegramData.errorCode==0 && responseType.equals("000"))
            {

                if(DEBUG){
                    Log.d(TAG, "telegramData.content=" + telegramData.content);
                }
                directorList = ParserTelegram.parseDirectorQualityList(StockItemUtil.bytesToString(telegramData.data));
                uiHandler.sendEmptyMessage(0);
            } else {
                visible = false;
                directorList = null;
                ToastUtil.showMessage(activity, telegramData.message);
                Message msg = uiHandler.obtainMessage();
                msg.what = 0;
                uiHandler.sendMessage(msg);
            }

        }


        @Override
        public void onTimeout() {
            // Same failure handling as the simulated callback's timeout: the state is cleared, a
            // message is shown, a refresh is posted and progress is closed.
            visible = false;
            directorList = null;
            ToastUtil.showMessage(activity, textProperties
                    .getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            Message msg = uiHandler.obtainMessage();
            msg.what = 0;
            uiHandler.sendMessage(msg);
            host.dismissProgress();

        }

    };

    /**
     * Created when the fragment is constructed, so it runs on that thread's looper. Callbacks post
     * to it instead of touching views directly.
     */
    private Handler uiHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // A null list while visible is true is the waiting state after a new selection
                    // or request, so the current views are left as they are.
                    if (directorList == null && visible) {
                        return true;
                    }
                    // A null list while visible is false is a failure or timeout, so the no-data
                    // text replaces the list.
                    if (directorList == null) {
                        contentLayout.setVisibility(View.GONE);
                        noDataText.setVisibility(View.VISIBLE);
                        return true;
                    } else {
                        contentLayout.setVisibility(View.VISIBLE);
                        noDataText.setVisibility(View.GONE);
                    }
                    // Groups are expanded from last to first. With three dates, the loop expands
                    // groups 2, 1 and 0 in that order, so every group starts open.
                    adapter.setData(directorList);
                    for (int i = 0; i < directorList.size(); i++) {
                        listView.expandGroup(directorList.size() - i - 1);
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
     * Adapter with one group per date. Its children are that date's records, read from the group's
     * item list.
     */
    private class DirectorQualityAdapter extends BaseExpandableListAdapter {

        /**
         * Set only through setData. Any list the handler passes is the same one it then uses to
         * expand groups.
         */
        private ArrayList<NativeDirectorQualityList> directorList;

        private int columnWidth;
        private int itemTextSize;
        /**
         * Items whose detail panel is open. Because the entries are keyed by item rather than by
         * row view, a recycled row shows the state of the item it is bound to.
         */
        private HashSet<Object> expandedItems = new HashSet<Object>();

        /**
         * Also derives the text size (14dp) and the column width used by the child rows, so
         * setData must run before any child row is created.
         */
        public void setData(ArrayList<NativeDirectorQualityList> directorList) {
            this.directorList = directorList;
            itemTextSize = (int) ViewUtil.dpToPx(activity, 14);
            columnWidth = (int) (ViewUtil.getScreenWidth(activity) - (itemTextSize * 2)) / 4;
            columnWidth = (int) ViewUtil.getScreenWidth(activity) / 2;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return 0;
        }

        @Override
        public int getGroupCount() {
            // A null list gives zero groups, so the list can be attached in onCreateView before
            // any data arrives.
            if (directorList == null) {
                return 0;
            }
            return directorList.size();
        }

        /**
         * The group object is the date string, the same text getGroupView shows as its title.
         */
        @Override
        public Object getGroup(int groupPosition) {
            return directorList.get(groupPosition).date;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {
            GroupHolder gh;
            // The group reuses the shared list-item layout. The title is stretched to the full
            // screen width and left-aligned, and the value text and arrow are hidden, so only the
            // date shows.
            if (convertView == null) {

                convertView = activity.getLayoutInflater().inflate(
                        LayoutRes.native_stock_adjornal_item, parent, false);
                gh = new GroupHolder();
                gh.titleView = (TextView) convertView
                        .findViewById(IdRes.text_jornal_title);
                gh.titleView.getLayoutParams().width = (int) ViewUtil.getScreenWidth(activity);
                gh.titleView.setGravity(Gravity.LEFT);
                TextView tv = (TextView) convertView
                        .findViewById(IdRes.text_jornal_value);
                tv.setVisibility(View.GONE);
                ImageView iv = (ImageView) convertView
                        .findViewById(IdRes.item_arrow);
                iv.setVisibility(View.GONE);
                convertView.setTag(gh);
            } else {
                gh = (GroupHolder) convertView.getTag();
            }
            // Each group row's view id is set to its group position.
            convertView.setId(groupPosition);
            gh.titleView.setText(directorList.get(groupPosition).date);
            gh.titleView.setTextColor(0xFFFFB600);
            gh.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, itemTextSize);
            gh.titleView.invalidate();
            // The row consumes taps with a listener that does nothing, which leaves groups in the
            // state the handler set.
            convertView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                }
            });
            return convertView;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return 0;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // A group whose item list is null has no children. getChild returns "" for the same
            // case.
            if (directorList.get(groupPosition).item == null) {
                return 0;
            }
            return directorList.get(groupPosition).item.size();
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            if (directorList.get(groupPosition).item == null) {
                return "";
            }
            return directorList.get(groupPosition).item.get(childPosition);
        }

        @Override
        public View getChildView(final int groupPosition,
                                 final int childPosition, boolean isLastChild,
                                 View convertView, ViewGroup parent) {
            ChildHolder ch;
            // Sizes in the detail panel come from itemTextSize and columnWidth, as set by setData.
            // The arrow is 0.8 text sizes wide and one text size high, the panel is three text
            // sizes high, and each detail line is 1.5 text sizes high.
            if (convertView == null) {
                convertView = activity.getLayoutInflater().inflate(
                        LayoutRes.native_director_quallity_childitem, parent, false);
                convertView.setPadding((int) ViewUtil.dpToPx(activity, 3),
                        (int) ViewUtil.dpToPx(activity, 5), (int) ViewUtil.dpToPx(
                                activity, 3), (int) ViewUtil.dpToPx(activity, 5));
                ch = new ChildHolder();
                ch.dateView = (TextView) convertView.findViewById(IdRes.text_date);
                ch.dateView.setTextColor(0xFFE1E1E1);
                ch.setNumberView = (TextView) convertView.findViewById(IdRes.text_set_number);
                ch.setNumberView.setTextColor(0xFFE1E1E1);
                ch.reverseNumberView = (TextView) convertView.findViewById(IdRes.text_revers_number);
                ch.reverseNumberView.setTextColor(0xFFE1E1E1);
                ch.reverserView = (TextView) convertView.findViewById(IdRes.text_reverser);
                ch.reverserView.setTextColor(0xFFE1E1E1);
                ch.arrowView = convertView.findViewById(IdRes.item_arrow);
                ch.arrowView.getLayoutParams().width = (int) (itemTextSize * 0.8);
                ch.arrowView.getLayoutParams().height = itemTextSize;
                ch.arrowView.setVisibility(View.VISIBLE);
                ch.detailLayout = (RelativeLayout) convertView.findViewById(IdRes.dn_layout);
                ch.detailLayout.getLayoutParams().height = itemTextSize * 3;
                ch.idView = (TextView) convertView.findViewById(IdRes.text_id);
                ch.idView.getLayoutParams().width = columnWidth;
                ch.idView.getLayoutParams().height = (int) (itemTextSize * 1.5);
                ch.manView = (TextView) convertView.findViewById(IdRes.text_man);
                ch.manView.getLayoutParams().width = columnWidth;
                ch.manView.getLayoutParams().height = (int) (itemTextSize * 1.5);
                ch.numberView = (TextView) convertView.findViewById(IdRes.text_number);
                ch.numberView.getLayoutParams().width = columnWidth;
                ch.numberView.getLayoutParams().height = (int) (itemTextSize * 1.5);
                ch.dividerView = convertView.findViewById(IdRes.child_divider);
                ch.dividerView.getLayoutParams().height = (int) ViewUtil
                        .dpToPx(activity, 1);
                convertView.setTag(ch);
            } else {
                ch = (ChildHolder) convertView.getTag();
            }
            // Shows the date from just after its first "/". For "X/Y" the view shows "Y". With no
            // "/", indexOf returns -1, the start index becomes 0, and the whole string is shown.
            ch.dateView.setText(directorList.get(groupPosition).item.get(childPosition).date.substring(directorList.get(groupPosition).item.get(childPosition).date.indexOf("/")+1));
            ch.setNumberView.setText(directorList.get(groupPosition).item.get(childPosition).setStockNumber);
            ch.reverseNumberView.setText(directorList.get(groupPosition).item.get(childPosition).reverStockNumber);
            ch.reverserView.setText(directorList.get(groupPosition).item.get(childPosition).setStockMan);

            // The expanded flag is taken from the set of expanded items, so it follows the item,
            // not the reused row view.
            ch.expanded = expandedItems.contains(directorList.get(groupPosition).item.get(childPosition));
            // Opened rows get the close arrow and show all three detail lines. Closed rows get the
            // open arrow and hide the whole panel.
            if (ch.expanded) {
                ch.arrowView
                        .setBackgroundResource(DrawableRes.b_tbar_list_close_p);
                ch.detailLayout.setVisibility(View.VISIBLE);
                ch.idView.setVisibility(View.VISIBLE);
                ch.manView.setVisibility(View.VISIBLE);
                ch.numberView.setVisibility(View.VISIBLE);
                String temp = "";
                temp = "設質人身分: " + directorList.get(groupPosition).item.get(childPosition).setStockManID;
                // The size is fitted against the plain label plus value, within columnWidth minus
                // 15 and a starting size of 0.95 text sizes. The HTML version set next shows the
                // same characters, with the label grey and the value light.
                ViewUtil.fitTextSize(ch.idView, temp, columnWidth - 15,
                        (int) (itemTextSize * 0.95));
                temp = "<font color=#A3AEB2>設質人身分: </font><font color=#E1E1E1>"
                        + directorList.get(groupPosition).item.get(childPosition).setStockManID + "</font>";
                ch.idView.setText(Html.fromHtml(temp));
                // The cumulative pledged shares line follows the same fit-then-format steps as the
                // identity line above.
                temp = "累積質設股數: " + directorList.get(groupPosition).item.get(childPosition).totalsetStockNumber;
                ViewUtil.fitTextSize(ch.numberView, temp, columnWidth - 15, (int) (itemTextSize * 0.95));
                temp = "<font color=#A3AEB2>累積質設股數: </font><font color=#E1E1E1>"
                        + directorList.get(groupPosition).item.get(childPosition).totalsetStockNumber+ "</font>";
                ch.numberView.setText(Html.fromHtml(temp));
                // The pledgee line is formatted the same way.
                temp = "質權人: " + directorList.get(groupPosition).item.get(childPosition).ManAble;
                ViewUtil.fitTextSize(ch.manView, temp, columnWidth - 15, (int) (itemTextSize * 0.95));
                temp = "<font color=#A3AEB2>質權人: </font><font color=#E1E1E1>"
                        + directorList.get(groupPosition).item.get(childPosition).ManAble + "</font>";
                ch.manView.setText(Html.fromHtml(temp));
            } else {

                ch.arrowView
                        .setBackgroundResource(DrawableRes.b_tbar_list_open_n);
                ch.detailLayout.setVisibility(View.GONE);
            }
            ch.dateView.invalidate();
            ch.setNumberView.invalidate();
            ch.reverseNumberView.invalidate();
            ch.reverserView.invalidate();
            ch.detailLayout.invalidate();
            ch.idView.invalidate();
            ch.manView.invalidate();
            ch.numberView.invalidate();
            // The listener is replaced on every bind because groupPosition and childPosition are
            // captured from that bind. A recycled view therefore always toggles the item it
            // currently shows.
            convertView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The tag is the row's ChildHolder. Flipping its flag, recording the item's
                    // state and notifying the adapter redraws the row with the detail panel shown
                    // or hidden.
                    ChildHolder temp = (ChildHolder) v.getTag();
                    // The flag flip only picks which way to update expandedItems.
                    // notifyDataSetChanged then rebinds the row, and the flag is read back from
                    // the set.
                    temp.expanded = !temp.expanded;
                    if (temp.expanded) {
                        expandedItems.add(directorList.get(groupPosition).item.get(childPosition));
                    } else {
                        expandedItems.remove(directorList.get(groupPosition).item.get(childPosition));
                    }
                    adapter.notifyDataSetChanged();

                }
            });
            return convertView;
        }

    }

    /**
     * Holds a child row's views, stored as the row view's tag so a recycled view skips the
     * findViewById calls. The expanded field holds the current item's state only between binding
     * and a tap.
     */
    private class ChildHolder {
        TextView dateView;
        TextView setNumberView;
        TextView reverseNumberView;
        TextView reverserView;
        View arrowView;
        RelativeLayout detailLayout;
        TextView idView;
        TextView manView;
        TextView numberView;
        View dividerView;
        boolean expanded = false;
    }

    /**
     * Holds the date title of a group row, stored as the row's tag.
     */
    private class GroupHolder {
        TextView titleView;
    }


    @Override
    public void saveState(Bundle savedInstanceState) {
        super.saveState(savedInstanceState);
        // Written under the same key that restoreState reads when it gets a saved bundle.
        savedInstanceState.putString("idCode", stockCode);

    }


}
