/*
 * Loads support and pressure price levels for the stock in stkId and shows them as a list of price
 * and indicator rows. When data is needed, onDataLoaded sends either a publish or a query
 * telegram, depending on GlobalConfig. The matching callback parses the reply into pressData,
 * passes it to the adapter, and posts message 0. The handler then shows either the list with its
 * date or the no-data text. The callbacks and the handler use views and the adapter created in
 * onCreateView, so a reply must not arrive before that method has run.
 */
package com.drateto.function.dividend;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.drateto.function.IdRes;
import com.drateto.function.LayoutIds;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.GlobalConfig;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.nativeafter.NativeSupportPress;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.variable.utility.StockItemUtil;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.variable.utility.ViewUtil;

import com.drateto.telegram.request.RequestBuilder;
import com.drateto.network.TelegramCallback;
import com.drateto.network.TelegramResponse;

public class SupportPressFragment extends NativePage{
    private static String TAG = SupportPressFragment.class.getSimpleName();
    /**
     * When true, the received content and item changes are written to the log.
     */
    private static boolean DEBUG = false;

    private View rootView;

    private LinearLayout contentLayout;
    private ListView listView;
    private PressAdapter adapter;
    private String stkId;

    /**
     * Holds the latest parsed reply, or null when there is none, the last request failed, or the
     * stock changed. The handler reads this field to choose between the list and the no-data text.
     */
    private NativeSupportPress pressData;

    /**
     * Sends the stock id as an SpNewStkRef publish command, and publishListener receives the
     * reply.
     */
    private void requestPressByPublish(){
        String content = RequestBuilder.getInstance().buildPublishCommand("SpNewStkRef", stkId);
        int seqId = PublishTelegram.getInstance().publish(content, publishListener);
        // A negative sequence id means the request was refused. Its error text is shown and the
        // progress indicator is closed here, because no callback has been set up to close it.
        if (seqId < 0) {
            ToastUtil.showMessage(activity, getResourceText(seqId));
            nativeHost.dismissProgress();
        }
    }

    /**
     * Sends the same SpNewStkRef command as a query of type "S", and queryListener receives the
     * reply.
     */
    private void requestPressByQuery(){
        String content = RequestBuilder.getInstance().buildQueryCommand("SpNewStkRef", stkId);
        int seqId = PublishTelegram.getInstance().query("S", content, queryListener);
        if (seqId < 0) {
            ToastUtil.showMessage(activity, getResourceText(seqId));
            nativeHost.dismissProgress();
        }
    }


    /**
     * 依設定以推播或查詢方式取得支撐壓力資料
     */
    @Override
    public void onDataLoaded() {
        super.onDataLoaded();
        if (GlobalConfig.isPublishMode()){
            requestPressByPublish();
        }else {
            requestPressByQuery();
        }
    }


    @Override
    public void saveState(Bundle bundle) {
        super.saveState(bundle);
        // The "stkID" key must match the key that restoreState reads.
        bundle.putString("stkID", stkId);
    }

    @Override
    public void restoreState(Bundle bundle) {
        super.restoreState(bundle);
        // With no saved bundle, this is a fresh start, so the id comes from the fragment arguments
        // and defaults to an empty string.
        if (bundle == null) {
            Bundle arguments = getArguments();
            stkId = arguments.getString("stkID", "");
        } else {
            stkId = bundle.getString("stkID");
        }
    }
    @Override
    public void onItemSelected2(STKItem stkitem) {
        super.onItemSelected2(stkitem);
        if (DEBUG) Log.d(TAG, "setSTKItem");
        // A stock with a null code is stored as an empty id.
        this.stkId = stkitem.code != null ? stkitem.code : "";
        // Clears both the fragment's copy and the adapter's copy, so the rows of the previous
        // stock are not shown for the new one.
        pressData = null;
        adapter.setPressData(pressData);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInateState) {
        textProperties = PropertyLoader.getTextProperties(activity);
        configProperties = PropertyLoader.getConfigProperties(activity);
        int width= (int) ViewUtil.getScreenWidth(activity)/5;


        rootView = inflater.inflate(LayoutIds.native_support_pressure, container, false);

        // The date and the two column headers share this size, scaled from 12.
        int dateTextSize = (int)ViewUtil.getScaledSize(activity, 12);

        TextView dateView = (TextView)rootView.findViewById(IdRes.text_date);
        dateView.setTextSize(TypedValue.COMPLEX_UNIT_PX, dateTextSize);
        dateView.setTextColor(0xFFE1E1E1);

        LinearLayout layout = (LinearLayout)rootView.findViewById(IdRes.tab_layout);
        layout.setBackgroundColor(0xFF090A0B);

        TextView priceView = (TextView)rootView.findViewById(IdRes.text_price);
        TextView describeView = (TextView)rootView.findViewById(IdRes.text_describe);
        priceView.setTextColor(0xFFA3AEB2);
        priceView.setTextSize(TypedValue.COMPLEX_UNIT_PX, dateTextSize);
        priceView.setText("關卡價位");
        describeView.setTextColor(0xFFA3AEB2);
        describeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, dateTextSize);
        describeView.setText("指標");

        listView = (ListView)rootView. findViewById(IdRes.basedata_listview);
        adapter = new PressAdapter();
        // When the view is recreated after data has already arrived, the kept data is handed to
        // the new adapter.
        if (pressData != null){
            adapter.setPressData(pressData);
        }
        listView.setAdapter(adapter);

        contentLayout = (LinearLayout)rootView.findViewById(IdRes.content_layout);
        noDataText = (TextView)rootView.findViewById(IdRes.no_data_text);
        noDataText.setText(textProperties.getProperty("LISTVIEW_NO_DATA"));
        noDataText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.getScaledSize(activity, 16));
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops any pending refresh messages, so the handler does not update views from a layout
        // that has been destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Handles replies to the publish request. On both success and failure, it ends by posting
     * message 0 so that the screen is refreshed.
     */
    private TelegramCallback publishListener = new TelegramCallback() {

        @Override
        public void onTelegramReceived(TelegramResponse telegramData) {
            nativeHost.dismissProgress();
            // Success needs zero gateway and server codes, and the content must contain "000" at a
            // position after its first character.
            if (telegramData.gatewayCode == 0 && telegramData.serverCode == 0 &&
                    new String(telegramData.content).indexOf("000") > 0) {
                if (DEBUG) Log.d(TAG, "telegramData.content=" + telegramData.content);
                pressData = ParserTelegram.parseSupportPress(telegramData.content);
                adapter.setPressData(pressData);
                handler.sendEmptyMessage(0);
            } else {
                // Only the fragment's field is cleared here. The handler sees null and hides the
                // list, so the adapter's older copy is not shown.
                pressData = null;
                ToastUtil.showMessage(activity, telegramData.message);
                Message msg = handler.obtainMessage();
                msg.what = 0;
                handler.sendMessage(msg);
            }
        }

        @Override
        public void onTimeout() {
            ToastUtil.showMessage(activity, textProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            Message msg = handler.obtainMessage();
            msg.what = 0;
            handler.sendMessage(msg);
            nativeHost.dismissProgress();
        }
    };

    private TelegramCallback queryListener = new TelegramCallback() {

        @Override
        public void onTelegramReceived(TelegramResponse telegramData) {
            nativeHost.dismissProgress();
            // Here the reply is decoded from the data bytes rather than the content field, and its
            // result code must equal "000" exactly.
            String content = StockItemUtil.readString(telegramData.data);
            String resultCode = ParserTelegram.parseResultCode(content);
            if (telegramData.gatewayCode == 0 && telegramData.serverCode == 0 &&
                    resultCode.equals("000")) {
                if (DEBUG) Log.d(TAG, "telegramData.content=" + telegramData.content);
                pressData = ParserTelegram.parseSupportPress(StockItemUtil.readString(telegramData.data));
                adapter.setPressData(pressData);
                handler.sendEmptyMessage(0);
            } else {
                // As on the publish path, a failed query clears the old data, so the next refresh
                // shows the no-data text.
                pressData = null;
                adapter.setPressData(pressData);
                ToastUtil.showMessage(activity, telegramData.message);
                Message msg = handler.obtainMessage();
                msg.what = 0;
                handler.sendMessage(msg);
            }
        }

        @Override
        public void onTimeout() {
            ToastUtil.showMessage(activity, textProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            Message msg = handler.obtainMessage();
            msg.what = 0;
            handler.sendMessage(msg);
            nativeHost.dismissProgress();
        }
    };

    /**
     * Message 0 is the only message handled, and other values return false. Message 0 refreshes
     * the screen from pressData.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // A reply with no item list counts as no data. An empty list still shows the
                    // content area, just with zero rows.
                    if (pressData == null || pressData.item == null) {
                        contentLayout.setVisibility(View.GONE);
                        noDataText.setVisibility(View.VISIBLE);
                    } else {
                        contentLayout.setVisibility(View.VISIBLE);
                        noDataText.setVisibility(View.GONE);
                        TextView dateView = (TextView)rootView.findViewById(IdRes.text_date);
                        dateView.setText(pressData.date);
                        // The adapter already holds the same object, so this call only redraws the
                        // rows, for example three rows for three items.
                        adapter.notifyDataSetChanged();
                    }
                    return true;
            }
            return false;
        }
    });

    private class PressAdapter extends BaseAdapter {
        /**
         * This is the adapter's own reference, set only through setPressData. It is kept next to
         * the fragment's field.
         */
        private NativeSupportPress pressData;
        private int textSize;

        public void setPressData(NativeSupportPress pressData) {
            this.pressData = pressData;
            // The text size is computed only here, scaled from 14. getView can run only after this
            // call with non-null data, because before that getCount returns 0.
            textSize = (int)ViewUtil.getScaledSize(activity, 14);
            int height = (int) ViewUtil.getScaledSize(activity, 32);
        }

        @Override
        public int getCount() {
            // A null reply, a missing list, or an empty list each give zero rows.
            if (pressData == null || pressData.item == null || pressData.item.size() == 0){
                return 0;
            }

            return pressData.item.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // The row layout and its two text views are created once per recycled row and kept in
            // a ViewHolder tag.
            if (convertView == null) {
                holder = new ViewHolder();

                convertView = activity.getLayoutInflater().inflate(LayoutIds.stockbasedata_item, parent, false);
                AbsListView.LayoutParams param = (AbsListView.LayoutParams)convertView.getLayoutParams();
                holder.titleView = (TextView)convertView.findViewById(IdRes.item_title);
                // The title column is six text sizes wide. For example, a size of 28 px gives a
                // width of 168 px.
                holder.titleView.getLayoutParams().width = textSize*6;
                holder.contentView = (TextView)convertView.findViewById(IdRes.item_content);
                holder.contentView.setSingleLine(false);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }

            // The colors are reset on every bind, because a recycled row may still carry the
            // highlight color of a dealt price.
            holder.contentView.setTextColor(0xFFE1E1E1);
            holder.titleView.setTextColor(0xFFE1E1E1);

            // The price level goes in the title column and its indicator description in the
            // content column.
            holder.titleView.setText(pressData.item.get(position).value);

            holder.contentView.setText(pressData.item.get(position).describe);

            holder.contentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            holder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

            // 已成交的價位以不同顏色標示
            if (pressData.item.get(position).isDeal) {
                holder.contentView.setTextColor(0xFF0C8BCF);
                holder.titleView.setTextColor(0xFF0C8BCF);
            }

            return convertView;
        }

        @Override
        public Object getItem(int position) {
            // Rows are built from pressData in getView, so no item object is returned here.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }

    /**
     * Caches the two text views of a row, so that a recycled row needs no further lookups.
     */
    private class ViewHolder {
        TextView contentView;
        TextView titleView;
    }
}
