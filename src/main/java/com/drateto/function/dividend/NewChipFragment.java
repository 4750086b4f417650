/*
 * Fetches one stock's chip holdings from the telegram service and shows them as a list, with an
 * optional pie chart above it. onDataLoaded clears responseJson and sends one of two requests,
 * chosen by simulated mode. Each callback parses the reply into responseJson and posts message 0.
 * The handler then reads root.rc, date, s and item to fill the header texts, the list adapter and
 * the CircleView, or shows the no-data text instead. The handler, the adapter, the chart interface
 * and the click listeners all share responseJson, selectedIndex and showChart.
 */
package com.drateto.function.dividend;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drateto.function.DrawableRes;
import com.drateto.function.IdRes;
import com.drateto.function.LayoutIds;
import com.drateto.function.StringIds;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.GlobalConfig;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.variable.utility.StockItemUtil;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.chart.CircleView;
import com.drateto.widget.chart.CircleViewInterface;
import com.drateto.network.TelegramCallback;
import com.drateto.network.TelegramResponse;
import com.drateto.telegram.request.RequestBuilder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewChipFragment extends NativePage {

    /**
     * Also prefixes the preference key for chart/list mode, so renaming the class changes which
     * saved setting is read.
     */
    private static String TAG = NewChipFragment.class.getSimpleName();
    private static boolean DEBUG = false;

    private View rootView;
    private ListView listView;
    private ChipListAdapter adapter;
    private LinearLayout contentLayout;

    private LinearLayout tabLayout;
    private TextView dateText;
    private TextView totalHoldText;
    private ImageView switchIcon;

    private TextView itemTitle;
    private TextView holdTitle;
    private TextView rateTitle;

    private LinearLayout circleLayout;
    private CircleView circleView;
    private CircleViewInterface circleViewInterface;

    /**
     * Last parsed reply. Null means nothing is loaded or parsing failed, and the handler renders
     * that as no data.
     */
    private JSONObject responseJson;
    /**
     * List row that is highlighted and passed to the chart; -1 means no row is selected.
     */
    private int selectedIndex = -1;

    private boolean showChart = true;       // true：顯示圓餅圖，false：列表模式

    // 尚未存過偏好設定時的預設值
    private boolean defaultShowChart = true;

    /**
     * Code sent in both requests. It comes from the "stkID" argument, from saved state, or from
     * onItemSelected2.
     */
    private String stockId;

    @Override
    public void onItemSelected2(STKItem item) {
        super.onItemSelected2(item);
        if (DEBUG) {
            Log.d(TAG, "setSTKItem");
        }
        if (item.code != null) {
            stockId = item.code;
        } else {
            stockId = "";
        }
        responseJson = null;
        selectedIndex = -1;
    }

    /**
     * 回應格式: "root" : { "rc", "date", "s", "item" : [ { "a", "b", "c" } ] }
     */
    private TelegramCallback listCallback = new TelegramCallback() {
        @Override
        public void onResponse(TelegramResponse telegramData) {
            host.hideProgress();
            // Success needs zero status and error codes and "000" somewhere after the first
            // character of the body. If parsing fails, responseJson is set to null and the handler
            // shows the no-data text.
            if (telegramData.statusCode == 0 && telegramData.errorCode == 0 && new String(telegramData.content).indexOf("000") > 0) {
                if (DEBUG) {
                    Log.d(TAG, "telegramData.content=" + telegramData.content);
                }

                try {
                    responseJson = new JSONObject(new String(telegramData.content));
                } catch (JSONException e) {
                    e.printStackTrace();
                    responseJson = null;
                }
                // Both branches post message 0, so the view is redrawn from whatever responseJson
                // holds. The failure branch leaves responseJson as it was, and onDataLoaded nulls
                // it before each request.
                handler.sendEmptyMessage(0);
            } else {
                ToastUtil.show(activity, telegramData.message);
                Message m = handler.obtainMessage();
                m.what = 0;
                handler.sendMessage(m);
            }
        }

        @Override
        public void onTimeout() {
            // On timeout a text from textProperties is shown and the render message is still
            // posted; responseJson is left as it is.
            ToastUtil.show(activity, textProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            Message m = handler.obtainMessage();
            m.what = 0;
            handler.sendMessage(m);
        }
    };

    /**
     * Receives replies from sendChipRequestByList. It reads rawContent rather than content and
     * checks the result code with ParserTelegram.parseResultCode instead of a substring search.
     */
    private TelegramCallback chipCallback = new TelegramCallback() {
        @Override
        public void onResponse(TelegramResponse telegramData) {
            host.hideProgress();
            String rc = ParserTelegram.parseResultCode(StockItemUtil.convertToString(telegramData.rawContent));
            if (telegramData.statusCode == 0 && telegramData.errorCode == 0 && rc.equals("000")) {
                if (DEBUG) {
                    Log.d(TAG, "telegramData.content=" + telegramData.content);
                }
                try {
                    responseJson = new JSONObject(StockItemUtil.convertToString(telegramData.rawContent));
                } catch (JSONException e) {
                    e.printStackTrace();
                    responseJson = null;
                }
                handler.sendEmptyMessage(0);
            } else {
                // Clears the reply on failure so a stale result is never rendered.
                responseJson = null;
                ToastUtil.show(activity, telegramData.message);
                Message m = handler.obtainMessage();
                m.what = 0;
                handler.sendMessage(m);
            }
        }

        @Override
        public void onTimeout() {
            ToastUtil.show(activity, textProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            Message m = handler.obtainMessage();
            m.what = 0;
            handler.sendMessage(m);
        }
    };

    /**
     * A Handler built from a Callback alone uses the Looper of the thread that creates the
     * fragment. Message 0 is the single render path, used by both callbacks, the mode toggle and
     * row clicks.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {

            switch (msg.what) {
                case 0: {
                    try {
                        // Shows no data when there is no reply, no "root" object, or rc is not
                        // "000". A missing rc makes getString throw, which lands in the catch
                        // below.
                        if (responseJson == null || !responseJson.has("root")
                                || !responseJson.getJSONObject("root").getString("rc").equals("000")) {
                            contentLayout.setVisibility(View.GONE);
                            noDataText.setVisibility(View.VISIBLE);
                        } else {
                            contentLayout.setVisibility(View.VISIBLE);
                            noDataText.setVisibility(View.GONE);

                            ViewUtil.setFitTextWithColor(dateText, responseJson.getJSONObject("root").getString("date"),
                                    dateText.getWidth(),
                                    ViewUtil.scale(activity, 12),
                                    0xFFFFAF00);
                            ViewUtil.setFitText(totalHoldText, "總發行張數 " + responseJson.getJSONObject("root").getString("s"),
                                    totalHoldText.getWidth(), ViewUtil.scale(activity, 16));

                            // Visibility is recomputed on every render, so a toggle of showChart
                            // takes effect on the next message 0.
                            if (showChart) {
                                circleLayout.setVisibility(View.VISIBLE);
                            } else {
                                circleLayout.setVisibility(View.GONE);
                            }
                            circleLayout.invalidate();
                            // notifyDataSetChanged makes the list read itemArray and selectedIndex
                            // again.
                            adapter.setData(responseJson);
                            adapter.notifyDataSetChanged();

                            // 圓餅圖
                            adapter.setData(responseJson);
                            // Collects each item's "c" value, the same field the list shows under
                            // 持股比, as the chart's data. The array length equals the item count.
                            String[] codeArray = new String[responseJson.getJSONObject("root").getJSONArray("item").length()];
                            for (int i = 0; i < responseJson.getJSONObject("root").getJSONArray("item").length(); i++) {
                                codeArray[i] = responseJson.getJSONObject("root").getJSONArray("item").getJSONObject(i).getString("c");
                            }
                            circleView.setData(codeArray);

                            // Reads responseJson at call time rather than a snapshot. A negative
                            // index or a JSON error yields "".
                            circleViewInterface = new CircleViewInterface() {
                                @Override
                                public String getItemName(int index) {
                                    if (index > -1) {
                                        try {
                                            return responseJson.getJSONObject("root").getJSONArray("item").getJSONObject(index).getString("a");
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    return "";
                                }

                                @Override
                                public String getItemCode(int index) {
                                    if (index > -1) {
                                        try {
                                            return responseJson.getJSONObject("root").getJSONArray("item").getJSONObject(index).getString("c");
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    return "";
                                }
                            };
                            circleView.setCommonCircleViewInterface(circleViewInterface);
                            circleView.invalidate();

                        }
                    } catch (JSONException e) {
                        // If a field fails partway, the content stays visible with whatever was
                        // already set, and the chart may keep its earlier data.
                        e.printStackTrace();
                        contentLayout.setVisibility(View.VISIBLE);
                        noDataText.setVisibility(View.GONE);
                    }
                }
                break;
                default:
                    // Other message codes return false, so the Handler's own handleMessage gets
                    // them.
                    return false;
            }

            return true;
        }
    });

    /**
     * 取得籌碼資料
     */
    private void sendChipRequest() {
        // Used in simulated mode; the reply arrives in listCallback. A negative result is treated
        // as failure: the text for that code is shown and progress is hidden here.
        String req = RequestBuilder.getInstance().buildRequest("SpNewChip", stockId);
        int result = PublishTelegram.getInstance().sendRequest(req, listCallback);
        if (result < 0) {
            ToastUtil.show(activity, getResourceText(result));
            host.hideProgress();
        }
    }

    private void sendChipRequestByList() {
        // Used outside simulated mode. It builds a list request, sends it with type "S", and the
        // reply arrives in chipCallback.
        String req = RequestBuilder.getInstance().buildRequestList("SpNewChip", stockId);
        int result = PublishTelegram.getInstance().sendRequestWithType("S", req, chipCallback);
        if (result < 0) {
            ToastUtil.show(activity, getResourceText(result));
            host.hideProgress();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On first creation, reads "stkID" from the arguments (empty by default), which must be
        // non-null. On restore, reads the value written by onSaveInstanceState.
        if (savedInstanceState == null) {
            Bundle bundle = getArguments();
            stockId = bundle.getString("stkID", "");
        } else {
            stockId = savedInstanceState.getString("stkID");
        }

        // Restores the saved chart/list mode, using defaultShowChart when none has been stored.
        showChart = getBooleanPref(TAG + "isShowChart", defaultShowChart);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        textProperties = PropertyLoader.loadTextProperties(activity);
        configProperties = PropertyLoader.loadConfigProperties(activity);

        rootView = inflater.inflate(LayoutIds.native_sp_new_chip_layout, container, false);
        rootView.setBackgroundColor(0xff111416);

        tabLayout = rootView.findViewById(IdRes.tab_layout);
        // Bar heights are given in units scaled by ViewUtil.scale, so they track screen density.
        tabLayout.getLayoutParams().height = (int) ViewUtil.scale(activity, 30);

        dateText = rootView.findViewById(IdRes.date);
        dateText.getLayoutParams().height = (int) ViewUtil.scale(activity, 30);

        totalHoldText = rootView.findViewById(IdRes.total_hold);
        totalHoldText.getLayoutParams().height = (int) ViewUtil.scale(activity, 30);

        int maxItemWidth = 0;
        maxItemWidth = (int) (ViewUtil.screenWidth(activity) - ViewUtil.scale(activity, 30) - 10) / 2;

        RelativeLayout background = rootView.findViewById(IdRes.icon_background);
        background.getLayoutParams().width = (int) ViewUtil.scale(activity, 30);
        background.getLayoutParams().height = (int) ViewUtil.scale(activity, 30);
        background.setBackgroundColor(0xff2c3235);

        switchIcon = rootView.findViewById(IdRes.icon_diagram_list_switch);
        switchIcon.getLayoutParams().width = (int) ViewUtil.scale(activity, 16);
        switchIcon.getLayoutParams().height = (int) ViewUtil.scale(activity, 12);

        // The icon reflects the current mode: the chart icon when the pie is shown, the list icon
        // otherwise.
        if (showChart) {
            switchIcon.setImageResource(DrawableRes.b_btn_swchart_small_n);
        } else {
            switchIcon.setImageResource(DrawableRes.b_btn_swlist_small_n);
        }
        background.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flips the mode, saves it under the same key onCreate reads, then swaps the icon
                // and posts a render on the UI thread so the chart's visibility follows.
                showChart = !showChart;
                putBooleanPref(TAG + "isShowChart", showChart);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (showChart) {
                            switchIcon.setImageResource(DrawableRes.b_btn_swchart_small_n);
                        } else {
                            switchIcon.setImageResource(DrawableRes.b_btn_swlist_small_n);
                        }
                        handler.sendEmptyMessage(0);
                    }
                });
            }
        });

        LinearLayout listItemTitle = rootView.findViewById(IdRes.list_item);
        listItemTitle.getLayoutParams().height = (int) ViewUtil.scale(activity, 18);
        listItemTitle.setBackgroundColor(0xff090a0b);

        itemTitle = rootView.findViewById(IdRes.item_title);
        itemTitle.getLayoutParams().height = (int) ViewUtil.scale(activity, 18);
        itemTitle.setTextColor(0xff777e81);
        itemTitle.setText("項目");
        itemTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ViewUtil.scale(activity, 12));

        holdTitle = rootView.findViewById(IdRes.hold_title);
        holdTitle.getLayoutParams().height = (int) ViewUtil.scale(activity, 18);
        holdTitle.setText("持股張數");
        holdTitle.setTextColor(0xff777e81);
        holdTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ViewUtil.scale(activity, 12));

        rateTitle = rootView.findViewById(IdRes.rate_title);
        rateTitle.getLayoutParams().height = (int) ViewUtil.scale(activity, 18);
        rateTitle.setText("持股比");
        rateTitle.setTextColor(0xff777e81);
        rateTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ViewUtil.scale(activity, 12));

        // 圓餅圖
        circleLayout = rootView.findViewById(IdRes.circle_layout);
        // One third of the screen height minus two 14-unit margins. For example, a height of 1920
        // with scale(14) giving 42 yields 640 - 84 = 556.
        circleLayout.getLayoutParams().height = (int) ViewUtil.screenHeight(activity) / 3 - (int) ViewUtil.scale(activity, 14) * 2;
        // The chart is built in code and added to the layout. Its data and interface are supplied
        // on every render.
        circleView = new CircleView(activity);
        circleLayout.addView(circleView);

        if (showChart) {
            circleLayout.setVisibility(View.VISIBLE);
        } else {
            circleLayout.setVisibility(View.GONE);
        }

        // 列表
        listView = rootView.findViewById(IdRes.basedata_listview);

        adapter = new ChipListAdapter();
        // responseJson can outlive the view, so a recreated list is refilled at once.
        if (responseJson != null) {
            adapter.setData(responseJson);
        }
        listView.setAdapter(adapter);
        contentLayout = rootView.findViewById(IdRes.content_layout);
        // The handler toggles between these two views, showing one and hiding the other.
        noDataText = rootView.findViewById(IdRes.no_data_text);
        noDataText.setText(textProperties.getProperty("LISTVIEW_NO_DATA"));
        noDataText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.scale(activity, 16));

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Drops pending render messages so none runs against views from a destroyed layout.
        // responseJson is kept.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDataLoaded() {
        super.onDataLoaded();

        responseJson = null;
        if (GlobalConfig.isSimulatedMode()) {
            sendChipRequest();
        } else {
            sendChipRequestByList();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the key onCreate reads back.
        outState.putString("stkID", stockId);
    }

    /**
     * Cached on each row view with setTag, so recycled rows skip findViewById.
     */
    private class ViewHolder {
        int position;
        TextView nameView;
        TextView holdView;
        TextView rateView;
    }

    /**
     * Serves the rows of root.item. Each row shows "a" with a colored square, "b" under 持股張數 and
     * "c" under 持股比.
     */
    private class ChipListAdapter extends BaseAdapter {
        private int itemHeight;
        private JSONObject responseRoot;
        private JSONArray itemArray;
        private final String squareLabel = activity.getResources().getString(StringIds.Square);
        /**
         * Colors cycle by position modulo 8. For example, row index 8 reuses the first, amber,
         * label.
         */
        private final String[] colorLabels = {
                "<font color='#ffaf00'>" + squareLabel + "</font>",
                "<font color='#0c8bcf'>" + squareLabel + "</font>",
                "<font color='#e64d3e'>" + squareLabel + "</font>",
                "<font color='#7a50a4'>" + squareLabel + "</font>",
                "<font color='#a9c413'>" + squareLabel + "</font>",
                "<font color='#ff5608'>" + squareLabel + " </font>",
                "<font color='#aa204a'>" + squareLabel + "</font>",
                "<font color='#00c0ba'>" + squareLabel + "</font>"
        };

        /**
         * A null response leaves the previous itemArray in place. A response without root.item
         * sets it to null, which gives a count of 0.
         */
        public void setData(JSONObject response) {
            responseRoot = response;

            if (response != null) {
                try {
                    itemArray = response.getJSONObject("root").getJSONArray("item");
                } catch (JSONException e) {
                    itemArray = null;
                }
            }
            // Also used as the row text size in pixels.
            itemHeight = (int) ViewUtil.scale(activity, 16);
        }

        @Override
        public int getCount() {
            try {
                if (itemArray == null) {
                    return 0;
                }
                return itemArray.length();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            // Rows read itemArray directly, so no item object is needed here.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            if (convertView == null) {
                holder = new ViewHolder();
                convertView = activity.getLayoutInflater().inflate(LayoutIds.sp_new_chip_item, parent, false);

                holder.nameView = convertView.findViewById(IdRes.item_name);
                holder.nameView.setTextColor(0xffe1e1e1);
                holder.nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, itemHeight);
                holder.holdView = convertView.findViewById(IdRes.item_hold);
                holder.holdView.setTextColor(0xffe1e1e1);
                holder.holdView.setTextSize(TypedValue.COMPLEX_UNIT_PX, itemHeight);
                holder.rateView = convertView.findViewById(IdRes.item_rate);
                holder.rateView.setTextColor(0xffe1e1e1);
                holder.rateView.setTextSize(TypedValue.COMPLEX_UNIT_PX, itemHeight);

                convertView.getLayoutParams().height = (int) ViewUtil.scale(activity, 32);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
                holder.position = position;
            }

            // Only the row at selectedIndex gets the highlight; every other row is reset because
            // views are recycled.
            if (selectedIndex != -1 && position == selectedIndex) {
                convertView.setBackgroundColor(0xff283337);// 点击背景色
            } else {
                convertView.setBackgroundColor(0xff111416);// 默认背景色
            }

            try {
                if (itemArray != null && itemArray.getJSONObject(position) != null) {
                    // "a" is HTML-encoded, so only the colored square label is treated as markup.
                    // A missing field shows "-".
                    holder.nameView.setText(Html.fromHtml(colorLabels[position % colorLabels.length] + " "+ TextUtils.htmlEncode(itemArray.getJSONObject(position).optString("a", "-"))));
                    ViewUtil.setFitText(holder.holdView, itemArray.getJSONObject(position).optString("b", "-"),
                            (int) ViewUtil.screenWidth(activity) / 3 - 10, itemHeight);
                    ViewUtil.setFitText(holder.rateView, itemArray.getJSONObject(position).optString("c", "-"),
                            (int) ViewUtil.screenWidth(activity) / 3 - 10, itemHeight);
                }
                // Uses the position captured for this binding. The click records the selection,
                // tells the chart, posts a render and refreshes the list so the highlight moves.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ViewHolder holder = (ViewHolder) view.getTag();

                        selectedIndex = position;
                        circleView.setSelectItem(position);

                        handler.sendEmptyMessage(0);
                        adapter.notifyDataSetChanged();
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return convertView;
        }
    }
}
