/*
 * Shows, for one stock, a list of declared share transfers grouped under date headings, fetched
 * through the telegram request and publish layer. onDataLoaded sends the simulated-mode or the
 * normal request. The matching callback either parses the reply into dataList, or clears it and
 * shows a toast. Either way it then posts RECEIVE_TRANS_DATA, so the views are updated only from
 * the handler. The handler switches between the list and the no-data text, gives the data to
 * DirectorAdapter and expands every group. The adapter keeps each row's open or closed detail
 * state in a set of packed child positions, and a click on a row flips that state.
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
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drateto.function.DrawableRes;
import com.drateto.function.IdRes;
import com.drateto.function.LayoutIds;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.GlobalConfig;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.nativeafter.NativeDirectorQualityList;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.variable.utility.StockItemUtil;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.variable.utility.ViewUtil;

import com.drateto.network.TelegramCallback;
import com.drateto.network.TelegramResponse;
import com.drateto.telegram.request.RequestBuilder;

import java.util.ArrayList;
import java.util.HashSet;

public class DirectorQualityFragment2 extends DividendBaseFragment {

    /**
     * The only message code the handler acts on. Both callbacks send it, and so does onDataLoaded.
     */
    private static final int RECEIVE_TRANS_DATA = 0;
    private static String TAG = DirectorQualityFragment2.class.getSimpleName();
    private View rootView;
    private String stockId;
    private LinearLayout headerLayout;
    private LinearLayout contentLayout;
    private DirectorAdapter adapter;
    private ExpandableListView listView;
    /**
     * Shared between the callbacks, which write it, and the handler, which reads it. Null means
     * nothing loaded yet or the last request failed.
     */
    private ArrayList<NativeDirectorQualityList>dataList;
    /**
     * When true, response content is written to the log.
     */
    private static boolean DEBUG = false;
    /**
     * Used in simulated mode. A reply counts as success only if both codes are zero and "000"
     * appears in the raw content at an index above zero.
     */
    private TelegramCallback spTransCallback = new TelegramCallback() {
        @Override
        public void onResponse(TelegramResponse telegramData) {
            // Runs before the outcome is checked, so success and failure replies both close the
            // progress indicator.
            host.dismissProgress();
            if (telegramData.errorCode == 0 && telegramData.statusCode == 0
                    && new String(telegramData.content).indexOf("000") > 0) {
                if (DEBUG)Log.d(TAG, "telegramData.content=" + telegramData.content);
                dataList = ParserTelegram.parseDirectorQualityList(telegramData.content);
                handler.sendEmptyMessage(RECEIVE_TRANS_DATA);
            }
            else {
                // Setting visible to false with a null list tells the handler to show the no-data
                // text instead of leaving the views unchanged.
                visible = false;
                dataList = null;
                ToastUtil.showMessage(activity, telegramData.message);
                Message msg = handler.obtainMessage();
                msg.what = RECEIVE_TRANS_DATA;
                handler.sendMessage(msg);
            }
        }
        @Override
        public void onTimeout() {
            visible = false;
            dataList = null;
            ToastUtil.showMessage(activity, textProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            Message msg = handler.obtainMessage();
            msg.what = RECEIVE_TRANS_DATA;
            handler.sendMessage(msg);
        }
    };

    /**
     * Used in normal mode. The payload is decoded with StockItemUtil.decodeString, and its result
     * code must equal "000" exactly for the reply to count as success.
     */
    private TelegramCallback transCallback = new TelegramCallback() {
        @Override
        public void onResponse(TelegramResponse telegramData) {
            host.dismissProgress();
            String resultCode = ParserTelegram.parseResultCode(StockItemUtil.decodeString(telegramData.data));
            if (telegramData.errorCode == 0 && telegramData.statusCode == 0
                    && resultCode.equals("000")) {
                if (DEBUG)Log.d(TAG, "telegramData.content=" + telegramData.content);
                // The payload is decoded a second time here, for the list parser, after the
                // result-code check.
                dataList = ParserTelegram.parseDirectorQualityList(StockItemUtil.decodeString(telegramData.data));
                handler.sendEmptyMessage(RECEIVE_TRANS_DATA);
            }
            else {
                visible = false;
                dataList = null;
                ToastUtil.showMessage(activity, telegramData.message);
                Message msg = handler.obtainMessage();
                msg.what = RECEIVE_TRANS_DATA;
                handler.sendMessage(msg);
            }
        }

        @Override
        public void onTimeout() {
            visible = false;
            dataList = null;
            ToastUtil.showMessage(activity, textProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            Message msg = handler.obtainMessage();
            msg.what = RECEIVE_TRANS_DATA;
            handler.sendMessage(msg);
        }
    };

    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case RECEIVE_TRANS_DATA:
                    // A null list while visible is still true means a new stock was selected and
                    // no reply has arrived yet, so the views keep their current state.
                    if (dataList == null && visible)return true;
                    // A null list after a failure or timeout hides the list and shows the no-data
                    // text.
                    if (dataList == null) {
                        contentLayout.setVisibility(View.GONE);
                        noDataText.setVisibility(View.VISIBLE);
                        return true;
                    }
                    else {
                        contentLayout.setVisibility(View.VISIBLE);
                        noDataText.setVisibility(View.GONE);
                    }
                    // The data is set before expanding, so the group count seen by expandGroup
                    // matches dataList.
                    adapter.setData(dataList);
                    // expand groups from last to first
                    for (int i = 0;i < dataList.size();i++) {
                        // With three groups, i = 0, 1, 2 expands groups 2, 1, 0, so every group
                        // ends up expanded.
                        listView.expandGroup(dataList.size() - i - 1);
                    }
                    adapter.notifyDataSetChanged();
                    return true;
            }
            return false;
        }
    });

    /**
     * A negative publish result is treated as not sent. The matching resource text is shown and
     * the progress is closed here, not by a callback.
     */
    private void requestTransDataSp() {
        String input = RequestBuilder.getInstance().buildSpTelegram("SpNewTransStk",
                stockId);
        int value = PublishTelegram.getInstance().publishSp(input, spTransCallback);
        if (value < 0) {
            ToastUtil.showMessage(activity,
                    getResourceText(value));
            host.dismissProgress();
        }
    }

    /**
     * Same flow as requestTransDataSp, but it builds a normal telegram and publishes it on channel
     * "S" with transCallback.
     */
    private void requestTransData() {
        String input = RequestBuilder.getInstance().buildTelegram("SpNewTransStk",
                stockId);
        int value = PublishTelegram.getInstance().publish("S", input, transCallback);
        if (value < 0) {
            ToastUtil.showMessage(activity,
                    getResourceText(value));
            host.dismissProgress();
        }
    }

    @Override
    public void onItemSelected2(STKItem item) {
        super.onItemSelected2(item);
        if (DEBUG)Log.d(TAG, "setSTKItem");
        if (item.code != null) {
            stockId = item.code;
        }
        else {
            stockId = "";
        }
        visible = true;
        dataList = null;
    }

    /**
     * On first creation the id comes from the "idCode" argument, defaulting to empty. After a
     * restore it comes from the saved bundle, which yields null if the key is absent.
     */
    @Override public void restoreState(Bundle savedInstanceState) {
        super.restoreState(savedInstanceState);
        if (savedInstanceState == null) {
            stockId = getArguments().getString("idCode", "");
        }
        else {
            stockId = savedInstanceState
                    .getString("idCode");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        // Loaded here because the timeout toast and the no-data text both read textProperties.
        textProperties = PropertyLoader.loadTextProperties(activity);
        configProperties = PropertyLoader.loadConfigProperties(activity);
        int itemWidth = (int) ViewUtil.getScreenWidth(activity) / 5;
        String[] dsitArray = configProperties.getProperty("STOCK_ADJORNAL_LISTITEM", "").split(",");
        String[] distArray = configProperties.getProperty("STOCK_ADJORNAL_POPVIEW", "").split(",");
        // The header columns take 5/18 + 3 × 2/9 = 17/18 of the screen width. For a 1080 px screen
        // that is 300 + 240 + 240 + 240 = 1020 px.
        rootView = inflater.inflate(LayoutIds.native_directiors_quality,container, false);
        headerLayout = (LinearLayout)rootView.findViewById(IdRes.teb_layout);
        headerLayout.getLayoutParams().height = (int) ViewUtil.getScaledSize(activity, 18);
        headerLayout.setBackgroundColor(0xFF090A0B);
        TextView textView = (TextView) rootView.findViewById(IdRes.text_change_date);
        textView.getLayoutParams().height = (int) ViewUtil.getScaledSize(activity, 18);
        textView.getLayoutParams().width = (int) ViewUtil.getScreenWidth(activity) * 5 / 18;
        textView.setGravity(Gravity.LEFT);
        textView.setText("申報日期");
        textView = (TextView) rootView.findViewById(IdRes.text_set_stock);
        textView.getLayoutParams().height = (int) ViewUtil.getScaledSize(activity, 18);
        textView.getLayoutParams().width = (int) ViewUtil.getScreenWidth(activity) * 2 / 9;
        textView.setText("轉讓方式");
        textView.setGravity(Gravity.RIGHT);
        textView = (TextView)rootView.findViewById(IdRes.text_revers_stock);
        textView.getLayoutParams().height = (int) ViewUtil.getScaledSize(activity, 18);
        textView.getLayoutParams().width = (int) ViewUtil.getScreenWidth(activity) * 2 / 9;
        textView.setText("轉讓股數");
        textView.setGravity(Gravity.RIGHT);
        textView = (TextView) rootView.findViewById(IdRes.text_reverser);
        textView.getLayoutParams().height = (int) ViewUtil.getScaledSize(activity, 18);
        textView.getLayoutParams().width = (int) ViewUtil.getScreenWidth(activity) * 2 / 9;
        textView.setText("申報人");
        textView.setGravity(Gravity.RIGHT);
        // Dividers and the default group indicator are removed. Arrows are drawn per row by the
        // adapter instead.
        listView = (ExpandableListView)rootView.findViewById(IdRes.adjornal_listview);
        listView.setDivider(null);
        listView.setChildDivider(null);
        // The adapter is attached before any data arrives. It reports zero groups while its data
        // is null.
        adapter = new DirectorAdapter();
        listView.setAdapter(adapter);
        listView.setGroupIndicator(null);
        listView.setOnGroupClickListener(null);
        listView.setOnGroupExpandListener(null);
        // The handler toggles contentLayout and noDataText so that exactly one of them is visible.
        contentLayout = (LinearLayout) rootView.findViewById(IdRes.content_layout);
        noDataText = (TextView) rootView.findViewById(IdRes.no_data_text);
        noDataText.setText(textProperties.getProperty("LISTVIEW_NO_DATA"));
        noDataText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.getScaledSize(activity, 16));
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops pending RECEIVE_TRANS_DATA messages so that no message queued before the view was
        // destroyed touches the released views.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Sends the request, then posts a message at once. A list kept from earlier is redrawn now. A
     * null list leaves the views as they are while visible is true, or shows no-data after a
     * failure.
     */
    @Override public void onDataLoaded() {
        super.onDataLoaded();
        if (GlobalConfig.isSimulatedMode()) {
            requestTransDataSp();
        }
        else {
            requestTransData();
        }
        if(dataList!=null){
            adapter.setData(dataList);
        }
        handler.sendEmptyMessage(RECEIVE_TRANS_DATA);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override public void saveState(Bundle outState) {
        super.saveState(outState);
        // Saved under the same "idCode" key that restoreState reads.
        outState.putString("idCode", stockId);
    }

    /**
     * Holds the row views and the detail views. The expanded flag mirrors the state of the data
     * row currently bound.
     */
    private class ChildHolder {
        TextView date;
        TextView setNumber;
        TextView reverNumber;
        TextView reverser;
        View arrowView;
        View dividerView;
        LinearLayout detailLayout;
        TextView idText;
        TextView manText;
        TextView numberText;
        boolean expanded = false;
    }

    private class GroupHolder {
        TextView yearTitle;
    }

    /**
     * Groups are the NativeDirectorQualityList entries, titled by their date. Children are the
     * entries in each group's item list.
     */
    private class DirectorAdapter extends BaseExpandableListAdapter {
        private ArrayList<NativeDirectorQualityList> data;
        /**
         * Keys are packed (group, child) positions, so each expand state belongs to a position,
         * not to a record. setData does not clear this set.
         */
        private HashSet<Long> expandedRows = new HashSet<Long>();
        private int baseTextSize;
        private int reverserWidth;
        private int dateWidth;
        private int idWidth;
        private int setNumberWidth;

        /**
         * Must run before child views are inflated, because new child views take their widths and
         * text size from these fields. With a 1080 px screen and a baseTextSize of 28,
         * reverserWidth = (int)(240 − 22.4) = 217, leaving room for the 22 px arrow in the 240 px
         * column.
         */
        public void setData(ArrayList<NativeDirectorQualityList> data) {
            this.data = data;
            baseTextSize = (int) ViewUtil.getScaledSize(activity, 14);
            reverserWidth = (int) (ViewUtil.getScreenWidth(activity) * 2f / 9f - this.baseTextSize * 0.8);
            dateWidth = (int) (ViewUtil.getScreenWidth(activity) * 5f / 18f);
            setNumberWidth = (int) (ViewUtil.getScreenWidth(activity) * 2f / 9f);
            idWidth = (int) ViewUtil.getScreenWidth(activity);
        }
        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // With no item list, an empty string is returned instead of reaching into a null list.
            if(data.get(groupPosition).item == null)
                return "";
            return data.get(groupPosition).item.get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Every id is 0, and hasStableIds returns false.
            return 0;
        }
        @SuppressWarnings("deprecation")
        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            View view = convertView;
            final ChildHolder holder;
            // Sizing and colors are applied only when a view is first inflated. A recycled view
            // keeps them and gets only its text and its open or closed state rebound.
            if(view == null){
                view = activity.getLayoutInflater().inflate(LayoutIds.native_holdstock_trans_child_item, parent, false);
                holder = new ChildHolder();
                holder.date = (TextView) view.findViewById(IdRes.text_date);
                holder.date.getLayoutParams().width = dateWidth;
                holder.date.setGravity(Gravity.LEFT);
                holder.date.setTextColor(0xFFE1E1E1);
                holder.setNumber = (TextView) view.findViewById(IdRes.text_set_number);
                holder.setNumber.getLayoutParams().width = setNumberWidth;
                holder.setNumber.setGravity(Gravity.RIGHT);
                holder.setNumber.setTextColor(0xFFE1E1E1);
                holder.reverNumber = (TextView) view.findViewById(IdRes.text_revers_number);
                holder.reverNumber.getLayoutParams().width = setNumberWidth;
                holder.reverNumber.setGravity(Gravity.RIGHT);
                holder.reverNumber.setTextColor(0xFFE1E1E1);
                holder.reverser = (TextView) view.findViewById(IdRes.text_reverser);
                holder.reverser.getLayoutParams().width = reverserWidth;
                holder.reverser.setGravity(Gravity.RIGHT);
                holder.reverser.setTextColor(0xFFE1E1E1);
                holder.arrowView = view.findViewById(IdRes.item_arrow);
                holder.arrowView.getLayoutParams().width = (int) (baseTextSize * 0.8);
                holder.arrowView.getLayoutParams().height = baseTextSize;
                holder.arrowView.setVisibility(View.VISIBLE);
                holder.detailLayout = (LinearLayout) view.findViewById(IdRes.dn_layout);
                // 4.5 × baseTextSize fits three detail lines of 1.5 × baseTextSize each.
                holder.detailLayout.getLayoutParams().height = (int) (baseTextSize * 4.5);
                holder.idText = (TextView) view.findViewById(IdRes.text_id);
                holder.idText.getLayoutParams().width = idWidth;
                holder.idText.getLayoutParams().height = (int) (baseTextSize * 1.5);
                holder.manText = (TextView) view.findViewById(IdRes.text_man);
                holder.manText.getLayoutParams().width = idWidth;
                holder.manText.getLayoutParams().height = (int) (baseTextSize * 1.5);
                holder.numberText = (TextView) view.findViewById(IdRes.text_number);
                holder.numberText.getLayoutParams().width = idWidth;
                holder.numberText.getLayoutParams().height = (int) (baseTextSize * 1.5);
                holder.dividerView = view.findViewById(IdRes.child_divider);
                holder.dividerView.getLayoutParams().height = (int) ViewUtil.getScaledSize(activity, 1);
                view.setTag(holder);
            }
            else{
                holder = (ChildHolder)view.getTag();
            }
            // Shows the date text after its first "/", so "a/b/c" becomes "b/c". Without a "/",
            // indexOf returns -1 and the whole string is kept.
            holder.date.setText(data.get(groupPosition).item.get(childPosition).date.substring(data.get(groupPosition).item.get(childPosition).date.indexOf("/") + 1));
            holder.setNumber.setText(data.get(groupPosition).item.get(childPosition).setStockNumber);
            holder.reverNumber.setText(data.get(groupPosition).item.get(childPosition).reverStockNumber);
            holder.reverser.setText(data.get(groupPosition).item.get(childPosition).setStockMan);
            // The position is packed into one long key that the click listener captures, so each
            // listener acts on the row bound at that call.
            final long rowKey = ExpandableListView.getPackedPositionForChild(groupPosition, childPosition);
            // Reread on every bind, because a recycled view may last have shown a different row.
            holder.expanded = expandedRows.contains(rowKey);
            if(holder.expanded){
                holder.arrowView.setBackgroundResource(DrawableRes.b_tbar_list_close_p);
                holder.detailLayout.setVisibility(View.VISIBLE);
                holder.idText.setVisibility(View.VISIBLE);
                holder.manText.setVisibility(View.VISIBLE);
                holder.numberText.setVisibility(View.VISIBLE);
                // Null fields become empty strings so the HTML text never contains the word null.
                String str = data.get(groupPosition).item.get(childPosition).setStockManID;
                if(str == null)str = "";
                String id = "<font color=#A3AEB2>申報人身分: </font><font color=#E1E1E1>"
                        + str + "</font>";
                holder.idText.setText(Html.fromHtml(id));
                holder.idText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (baseTextSize * 0.95));
                // numberText shows totalsetStockNumber after its label.
                str = data.get(groupPosition).item.get(childPosition).totalsetStockNumber;
                if(str == null)str = "";
                String number = "<font color=#A3AEB2>受讓人: </font><font color=#E1E1E1>"
                        + str + "</font>";
                holder.numberText.setText(Html.fromHtml(number));
                holder.numberText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (baseTextSize * 0.95));
                str = data.get(groupPosition).item.get(childPosition).ManAble;
                if(str == null)str = "";
                // A non-empty ManAble adds a third detail line. If it is empty, manText is hidden
                // with zero height and the block shrinks to 3 × baseTextSize, which is 84 px
                // instead of 126 px when baseTextSize is 28.
                if(!"".equals(str)){
                    String text = "<font color=#A3AEB2>有效轉讓期間: </font><font color=#E1E1E1>"
                            + str + "</font>";
                    holder.manText.setVisibility(View.VISIBLE);
                    holder.manText.setText(Html.fromHtml(text));
                    holder.manText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (baseTextSize * 0.95));
                    // Heights are set again because a recycled view may still carry the zero or
                    // shrunken heights from the other branch.
                    holder.manText.getLayoutParams().height = (int) (baseTextSize * 1.5);
                    holder.detailLayout.getLayoutParams().height = (int) (baseTextSize * 4.5);
                }
                else{
                    String text = "<font color=#A3AEB2>受讓人: </font><font color=#E1E1E1>"
                            + str + "</font>";
                    holder.manText.setText(Html.fromHtml(text));
                    holder.manText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (baseTextSize * 0.95));
                    holder.manText.getLayoutParams().height = 0;
                    holder.detailLayout.getLayoutParams().height = baseTextSize * 3;
                    holder.manText.setVisibility(View.GONE);
                }
            }
            else{
                // A closed row shows the open arrow and hides the detail block. Its text views
                // keep whatever they last held.
                holder.arrowView.setBackgroundResource(DrawableRes.b_tbar_list_open_n);
                holder.detailLayout.setVisibility(View.GONE);
            }
            holder.date.invalidate();
            holder.setNumber.invalidate();
            holder.reverNumber.invalidate();
            holder.reverser.invalidate();
            holder.detailLayout.invalidate();
            holder.idText.invalidate();
            holder.manText.invalidate();
            holder.numberText.invalidate();
            // The listener toggles the row bound at this call. The whole list is then redrawn to
            // apply the new state.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // remove returns false when the key is absent, and the key is then added, so a
                    // single click flips the state. notifyDataSetChanged then rebinds the visible
                    // rows with the new state.
                    if (!expandedRows.remove(rowKey)) {
                        expandedRows.add(rowKey);
                    }
                    adapter.notifyDataSetChanged();
                }
            });
            return view;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // A group with no item list has no children.
            if(data.get(groupPosition).item == null)return 0;
            return data.get(groupPosition).item.size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return data.get(groupPosition).date;
        }

        @Override
        public int getGroupCount() {
            // Returns zero before setData runs or after it is given null.
            if(data == null)return 0;
            return data.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return 0;
        }

        @SuppressWarnings("deprecation")
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            View view = convertView;
            final GroupHolder holder;
            if(view == null){
                view = activity.getLayoutInflater().inflate(LayoutIds.native_hold_stock_year_title, parent, false);
                holder = new GroupHolder();
                holder.yearTitle = (TextView) view.findViewById(IdRes.text_year_title);
                holder.yearTitle.getLayoutParams().width = (int) ViewUtil.getScreenWidth(activity);
                holder.yearTitle.setGravity(Gravity.LEFT);
                view.setTag(holder);
            }
            else{
                holder = (GroupHolder)view.getTag();
            }
            // The view id is set to the group position on every bind, because header views are
            // recycled across groups.
            view.setId(groupPosition);
            holder.yearTitle.setText(data.get(groupPosition).date);
            holder.yearTitle.setTextColor(0xFFFFB600);
            // Uses baseTextSize, which is set by setData. The handler always calls setData before
            // a group is laid out.
            holder.yearTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, baseTextSize);
            holder.yearTitle.invalidate();
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            return view;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Children are reported as selectable, so clicks reach each row's own listener.
            return true;
        }

    }
}
