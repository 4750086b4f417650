/*
 * Shows, for one stock, a list of brokers with their buy, sell and net figures, split into two
 * tabs by each row's "t" field. onCreate takes the stock id from the arguments or the saved state,
 * onCreateView builds the header, tab buttons, list and a "see more" footer, and onDataLoaded
 * sends the "SpNewWDealer" query either directly or through the server, depending on
 * GlobalConfig.isDirectQuery(). Both callbacks store the parsed JSON in the shared response field
 * and post message 0 to handler, which checks root.rc, toggles the views, formats the date and
 * hands response plus tradeType to DealerAdapter. The tab buttons only change tradeType and post
 * message 0 again, so switching tabs refilters the data already loaded without sending a new
 * request.
 */
package com.drateto.function.dividend;

import com.drateto.function.BaseFragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.drateto.function.DrawableRes;
import com.drateto.function.IdRes;
import com.drateto.function.LayoutRes;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.GlobalConfig;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.variable.utility.StockItemUtil;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.DratetoButton;

import com.drateto.network.TelegramCallback;
import com.drateto.network.TelegramResponse;
import com.drateto.telegram.request.RequestBuilder;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NativeSpNewWDealerPage extends NativePage{
    private static String TAG = NativeSpNewWDealerPage.class.getSimpleName();
    /**
     * Gates the Log.d calls in both callbacks and in onItemSelected2; while it is false they never
     * run.
     */
    private static boolean DEBUG = false;
    private TextView dateText;
    private ListView listView;
    /**
     * Set in onCreateView to one fifth of the screen width and used only for the four header
     * labels, for example 1080 px gives 216 px.
     */
    private int labelWidth = 0;
    private int labelTextSize;
    /**
     * Shared state: written by whichever callback answers and read by handler. Null means there is
     * nothing to show. onItemSelected2 clears it so a new stock does not draw the old stock's
     * rows.
     */
    private JSONObject response;
    private LinearLayout tabLayout,titleLayout;
    private DealerAdapter adapter;
    private DratetoButton buyButton = null,sellButton = null;
    /**
     * "1" keeps rows whose "t" is "1" (buy tab) and "2" keeps rows whose "t" is "2" (sell tab). It
     * lives in the page rather than the view, so onCreateView highlights the matching tab when the
     * view is rebuilt.
     */
    private String tradeType = "1";
    private String stockId;
    /**
     * Read from config in onCreateView and only forwarded by the footer's event bundle.
     */
    private String funId;
    private View rootView;
    /**
     * Attached to the list footer. It first passes event 1002 to the controller, then asks the
     * host to run a function event for the current stock.
     */
    private View.OnClickListener seeMoreListener = new View.OnClickListener(){

        @Override
        public void onClick(View v) {
            getMainActivity().getController().handleEvent(1002, 0, null);



            // The outer bundle names the event and its type. The nested "Config" bundle carries
            // the stock id, the stock item, the fun_id from config and three flags.
            Bundle bundle = new Bundle();
            bundle.putString("FunctionEvent","NewStockDetail_NativeSpBroker");
            bundle.putString("FunctionType","EventManager");
            Bundle innerBundle = new Bundle();
            innerBundle.putString("stkID", stockId);
            innerBundle.putParcelable("stkItem", stockItem);
            innerBundle.putBoolean("isSeeMore", true);
            innerBundle.putBoolean("NewStockDetail", false);
            innerBundle.putBoolean("back", true);
            innerBundle.putString("fun_id", funId);
            bundle.putBundle("Config", innerBundle);
            host.doFunctionEvent(bundle);
        }
    };


    /**
     * Direct path. A negative publish result is an immediate failure: its text comes from
     * getResourceText and the progress indicator is stopped here. Otherwise buyQueryListener
     * handles the answer later.
     */
    private void requestDealerList(){
        String telegrams = RequestBuilder.getInstance().buildQuery("SpNewWDealer", stockId);
        int error = PublishTelegram.getInstance().publish(telegrams, buyQueryListener);
        if (error < 0) {
            ToastUtil.showMessage(activity, getResourceText(error));
            host.stopProgress();
        }
    }

    /**
     * Server path through publishToServer with "S". A negative result only shows a toast; unlike
     * the direct path, it does not call stopProgress.
     */
    private void requestDealerListByServer(){
        String telegram = RequestBuilder.getInstance().buildServerQuery("SpNewWDealer", stockId);
        final int error = PublishTelegram.getInstance().publishToServer("S", telegram, sellQueryListener);
        if (error < 0)
            ToastUtil.showMessage(activity, getResourceText(error));
    }

    /**
     * Callback for the direct path. It reads the result code and the JSON from
     * telegramResponse.content. Success needs errorCode 0, statusCode 0 and rc "000".
     */
    private TelegramCallback buyQueryListener = new TelegramCallback(){
        @Override
        public void onResponse(TelegramResponse telegramResponse) {
            String rc = ParserTelegram.parseResultCode(telegramResponse.content);
            if(telegramResponse.errorCode == 0 && telegramResponse.statusCode == 0 && rc.equals("000")){
                if(DEBUG)
                Log.d(TAG,"telegramData.content=" + telegramResponse.content);

                try {
                    // A parse failure leaves response null, which makes handler show the no-data
                    // text.
                    response =  new JSONObject(new String(telegramResponse.content));
                } catch (JSONException e) {
                    e.printStackTrace();
                    response = null;
                }

                // Views are updated through handler rather than here. A Handler built without an
                // explicit Looper binds to the thread that created this page, so the redraw runs
                // on that thread.
                handler.sendEmptyMessage(0);
            }
            else {
                    // Any failed check clears response and shows the server's message; message 0
                    // then switches the page to its no-data state.
                    response = null;
                    ToastUtil.showMessage(activity, telegramResponse.message);
                    Message msg = handler.obtainMessage();
                    msg.what = 0;
                    handler.sendMessage(msg);

            }
        }

        @Override
        public void onTimeout() {
            // On a timeout response is left as it was, so the redraw shows the previous data if
            // there was any, or the no-data text if response is null.
            ToastUtil.showMessage(activity, textProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            Message msg = handler.obtainMessage();
            msg.what = 0;
            handler.sendMessage(msg);
        }
    };

    /**
     * Callback for the server path. It matches the direct callback except that it reads both the
     * result code and the JSON from the raw data bytes, converted by StockItemUtil.bytesToString.
     * The debug log still prints content.
     */
    private TelegramCallback sellQueryListener = new TelegramCallback() {

        @Override
        public void onResponse(TelegramResponse telegramResponse) {
            String rc = ParserTelegram.parseResultCode(StockItemUtil.bytesToString(telegramResponse.data));
            if(telegramResponse.errorCode == 0 && telegramResponse.statusCode == 0 && rc.equals("000")){
                if(DEBUG)
                Log.d(TAG,"telegramData.content=" + telegramResponse.content);

                try {
                    response =  new JSONObject(StockItemUtil.bytesToString(telegramResponse.data));
                } catch (JSONException e) {
                    e.printStackTrace();
                    response = null;
                }

                handler.sendEmptyMessage(0);
            }
            else {
                response = null;
                ToastUtil.showMessage(activity, telegramResponse.message);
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
        }

    };

    /**
     * Handles only message 0 and returns false for any other code, leaving those messages
     * unhandled.
     */
    private Handler handler = new Handler(new Handler.Callback(){
        @Override
        public boolean handleMessage(Message message) {
            switch(message.what){
                case 0:
                    try {
                        // Three checks in order: a parsed response, a "root" key, and root.rc
                        // equal to "000". getJSONObject or getString throw if root is not an
                        // object or has no rc, and the catch below handles that.
                        if(response != null && response.has("root") && response.getJSONObject("root").getString("rc").equals("000")){
                            tabLayout.setVisibility(View.VISIBLE);
                            titleLayout.setVisibility(View.VISIBLE);
                            listView.setVisibility(View.VISIBLE);
                            noDataText.setVisibility(View.GONE);

                            // A missing date shows "-". Only an 8-character value is reformatted;
                            // any other length is shown as is.
                            String date = response.getJSONObject("root").optString("date","-");
                            // yyyyMMdd -> yyyy/MM/dd
                            if(date.length() == 8){
                                // Inserting at 6 first keeps index 4 valid for the second insert:
                                // "12345678" becomes "123456/78" and then "1234/56/78".
                                StringBuffer buffer = new StringBuffer(date);
                                buffer.insert(6, "/");
                                buffer.insert(4, "/");
                                date = buffer.toString();
                            }
                            dateText.setText(date);
                            dateText.setTextColor(0xFFFFAF00);

                            // notifyDataSetChanged makes the list call getCount again, which
                            // rebuilds the filtered rows for the given tradeType.
                            adapter.setData(response, tradeType);
                            adapter.notifyDataSetChanged();
                        }else{
                            // The tab row and the column titles are hidden along with the list, so
                            // tabs cannot be switched while there is no data.
                            tabLayout.setVisibility(View.GONE);
                            titleLayout.setVisibility(View.GONE);
                            listView.setVisibility(View.GONE);
                            noDataText.setVisibility(View.VISIBLE);
                        }
                        break;

                    } catch (JSONException e) {
                        // An exception can only come from the check above, before the date or the
                        // adapter change. So the tabs, titles and list are shown with whatever the
                        // adapter held before.
                        e.printStackTrace();

                        tabLayout.setVisibility(View.VISIBLE);
                        titleLayout.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.VISIBLE);
                        noDataText.setVisibility(View.GONE);
                    }
                    break;
                default:
                    return false;
            }
            return true;
        }
    });

    @Override
    public void onItemSelected2(STKItem stkItem) {
        super.onItemSelected2(stkItem);
        if(DEBUG)
        Log.d(TAG,"setSTKItem");
        if (stkItem.code != null)
            this.stockId = stkItem.code;
        else
            this.stockId = "";
        response = null;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fresh start reads stkID from the arguments bundle, with empty as the default. A
        // restore reads the key that onSaveInstanceState saves.
        if (savedInstanceState == null) {
            Bundle bundle = getArguments();
            this.stockId = bundle.getString("stkID", "");
        } else
            this.stockId = savedInstanceState.getString("stkID");
    }
    @Override
    public View onCreateView(LayoutInflater infalter, ViewGroup parent, Bundle savedInstanceState) {
        funId = config.getString("fun_id");
        textProperties = PropertyLoader.getTextProperties(activity);
        configProperties = PropertyLoader.getConfigProperties(activity);
        int width = (int) ViewUtil.getScreenWidth(activity);
        // Header labels are one fifth of the screen wide, while the adapter's data cells are one
        // quarter wide.
        labelWidth = width / 5;
        labelTextSize = (int)ViewUtil.dpToPx(getContext(), 12);
        rootView = (View) infalter.inflate(LayoutRes.native_sp_new_w_dealer_classical, parent, false);
        rootView.setBackgroundColor(0xFF111416);

        // The date text and the two buttons each get a third of the screen width minus 16 dp. For
        // example, 1080 px at density 3 gives (1080 - 48) / 3 = 344 px.
        int buttonWidth = (int)(ViewUtil.getScreenWidth(activity) - ViewUtil.dpToPx(activity, 16)) / 3;

        tabLayout = (LinearLayout)rootView.findViewById(IdRes.tab_layout);
        tabLayout.getLayoutParams().height = (int)ViewUtil.dpToPx(activity, 30);
        dateText = (TextView)rootView.findViewById(IdRes.net_date_tv);
        dateText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(activity,13));
        dateText.getLayoutParams().width = buttonWidth;

        buyButton = (DratetoButton)rootView.findViewById(IdRes.buy_btn);
        buyButton.setText("買超劵商");
        buyButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(activity,13));
        buyButton.getLayoutParams().width = buttonWidth;
        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectBuyTab();

                // tradeType is assigned before sendMessage. The handler reads it only when the
                // queued message runs, then passes it to setData, so the current response is
                // refiltered to the buy rows.
                Message msg = handler.obtainMessage();
                msg.what = 0;
                tradeType = "1";
                handler.sendMessage(msg);
            }
        });

        sellButton = (DratetoButton)rootView.findViewById(IdRes.sell_btn);
        sellButton.setText("賣超劵商");
        sellButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(activity,13));
        sellButton.getLayoutParams().width = buttonWidth;
        sellButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectSellTab();
                // Same as the buy button, but with tradeType "2", so only rows whose "t" is "2"
                // remain.
                Message msg = handler.obtainMessage();
                msg.what = 0;
                tradeType = "2";
                handler.sendMessage(msg);
            }
        });

        // The four header captions read broker, buy, sell and net buy/sell. They match the four
        // cells that getView fills from keys "a" to "d".
        ViewUtil.setHeaderText((TextView) rootView
                .findViewById(IdRes.net_buy_holder), "券商", labelWidth,
                labelTextSize, 0xFFA3AEB2);
        ViewUtil.setHeaderText((TextView)rootView
                .findViewById(IdRes.net_buy_buy), "買進", labelWidth,
                labelTextSize, 0xFFA3AEB2);
        ViewUtil.setHeaderText((TextView) rootView
                .findViewById(IdRes.net_buy_sell), "賣出", labelWidth,
                labelTextSize, 0xFFA3AEB2);
        ViewUtil.setHeaderText((TextView) rootView
                .findViewById(IdRes.net_buy_net), "買賣超", labelWidth,
                labelTextSize, 0xFFA3AEB2);
        listView = (ListView)rootView.findViewById(IdRes.basedata_listview);
        adapter = new DealerAdapter();

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The footer is inflated without a parent and reused as the list's "see more" row: the
        // patent notice is hidden and hint_message carries the SEE_MORE text.
        View footView = inflater.inflate(LayoutRes.diagram_footer, null, false);
        footView.setOnClickListener(seeMoreListener);
        footView.findViewById(IdRes.notification_patent_text).setVisibility(View.GONE);
        TextView messageView = (TextView) footView.findViewById(IdRes.hint_message);
        messageView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        messageView.getLayoutParams().height = (int) ViewUtil.dpToPx(activity, 30);
        messageView.setGravity(Gravity.CENTER);
        messageView.setTextColor(0xFF848F93);
        messageView.setText(getTextProperties(activity).getProperty("SEE_MORE"));
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)ViewUtil.dpToPx(activity, 12));

        // The footer is added before setAdapter, and a click on it goes to seeMoreListener.
        listView.addFooterView(footView);
        listView.setFocusable(false);
        listView.setFocusableInTouchMode(false);
        listView.setAdapter(adapter);
        titleLayout = (LinearLayout)rootView.findViewById(IdRes.net_title_layout);
        noDataText = (TextView) rootView.findViewById(IdRes.no_data_text);
        noDataText.setText(textProperties.getProperty("LISTVIEW_NO_DATA"));
        noDataText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(activity, 16));

        // Restores the highlight that matches tradeType, which may be "2" if the sell tab was
        // chosen before the view was rebuilt.
        if(tradeType.equals("1"))
            selectBuyTab();
        else
            selectSellTab();
        return rootView;
    }
    @Override
    public void onDataLoaded() {
        super.onDataLoaded();
        if(GlobalConfig.isDirectQuery()){
            requestDealerList();
        }else{
            requestDealerListByServer();
        }
    }

    /**
     * Changes only the two buttons' backgrounds and text colours. Callers set tradeType
     * themselves.
     */
    protected void selectBuyTab(){
        buyButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v3_pressed);
        sellButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
        buyButton.setTextColor(0xFFE1E1E1);
        sellButton.setTextColor(0xFFA3AEB2);
    }

    protected void selectSellTab(){
        buyButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
        sellButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v3_pressed);
        buyButton.setTextColor(0xFFA3AEB2);
        sellButton.setTextColor(0xFFE1E1E1);
    }

    /**
     * Keeps the item array from the last response and filteredIndexes, which maps each list
     * position to an index in that array for the current tab.
     */
    private class DealerAdapter extends BaseAdapter{

        private JSONObject response;
        private JSONArray items;
        private int textSize;
        private ArrayList<Integer> filteredIndexes;
        private String type = "1";

        /**
         * Computed once, when the adapter is built in onCreateView, as a quarter of the screen
         * width.
         */
        private int columnWidth = (int) ViewUtil.getScreenWidth(activity) / 4;

        /**
         * handler calls this only after root.rc is "000", so response is non-null there. A missing
         * "item" array sets items to null, and getCount then reports 0.
         */
        public void setData(JSONObject response, String type){
            this.response = response;
            this.type = type;

            if(response != null){
                try {
                    items = response.getJSONObject("root").getJSONArray("item");
                } catch (JSONException e) {
                    items = null;
                }
            }
            textSize = (int) ViewUtil.dpToPx(activity, 14);
        }

        @Override
        public int getCount() {

            try{
                if(items != null && type != null){
                    // keep only the rows whose "t" matches the selected tab
                    filteredIndexes = new ArrayList<Integer>();
                    if(type.equals("1")){
                        for(int i = 0; i < items.length(); i++){
                            if(items.getJSONObject(i).optString("t").equals("1")){
                                filteredIndexes.add(i);
                            }
                        }
                    }else if(type.equals("2")){
                        for(int i = 0; i < items.length(); i++){
                            if(items.getJSONObject(i).optString("t").equals("2")){
                                filteredIndexes.add(i);
                            }
                        }
                    }
                    return filteredIndexes.size();
                }
                else
                    return 0;
            }catch(Exception e){
                e.printStackTrace();
                return 0;
            }

        }

        @Override
        public Object getItem(int position) {
            // Rows are bound straight from items through filteredIndexes, not through getItem.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            DealerRow row;
            if(convertView == null){
                row = new DealerRow();
                convertView = activity.getLayoutInflater().inflate(LayoutRes.sp_new_w_dealer_item, parent, false);
                row.dealerText = (TextView)convertView.findViewById(IdRes.item_dealer);
                row.dealerText.setTextColor(0xFFE1E1E1);
                row.dealerText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                row.buyText = (TextView)convertView.findViewById(IdRes.item_buy);
                row.buyText.setTextColor(0xFFE1E1E1);
                row.buyText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                row.sellText = (TextView)convertView.findViewById(IdRes.item_sell);
                row.sellText.setTextColor(0xFFE1E1E1);
                row.sellText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                row.netText = (TextView)convertView.findViewById(IdRes.item_net);
                row.netText.setTextColor(0xFFE1E1E1);
                row.netText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                row.rowPosition = position;
                // With filteredIndexes [0, 2], position 1 maps to dataIndex 2. The size check
                // keeps get from running past the list's end.
                if(filteredIndexes!=null && filteredIndexes.size()>row.rowPosition)
                    row.dataIndex = filteredIndexes.get(row.rowPosition);
                // Row height is fixed at 28 dp, and the background matches the page's root colour.
                convertView.getLayoutParams().height = (int)ViewUtil.dpToPx(activity,28);
                convertView.setBackgroundColor(0xFF111416);
                convertView.setTag(row);
            }else{
                row = (DealerRow)convertView.getTag();
                row.rowPosition = position;
                if(filteredIndexes!=null && filteredIndexes.size()>row.rowPosition)
                    row.dataIndex = filteredIndexes.get(row.rowPosition);
            }

            try {
                // getJSONObject throws for an index outside the array or for an entry that is not
                // an object; that is caught below and the row keeps its previous text. Missing "a"
                // to "d" values show as "-".
                if(items != null && items.getJSONObject(row.dataIndex) != null){
                    JSONObject data = items.getJSONObject(row.dataIndex);
                    ViewUtil.setCellText(row.dealerText, data.optString("a","-"), columnWidth, textSize);
                    ViewUtil.setCellText(row.buyText, data.optString("b","-"), columnWidth, textSize);
                    ViewUtil.setCellText(row.sellText, data.optString("c","-"), columnWidth, textSize);
                    ViewUtil.setCellText(row.netText, data.optString("d","-"), columnWidth, textSize);

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return convertView;
        }

    }


    /**
     * Holder kept in each row view's tag: the four cells plus the list position and the index into
     * items that the row last showed.
     */
    private class DealerRow{
        TextView dealerText, buyText, sellText, netText;
        int rowPosition;
        int dataIndex;
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the same "stkID" key that onCreate reads back on restore.
        outState.putString("stkID", stockId);
    }
}
