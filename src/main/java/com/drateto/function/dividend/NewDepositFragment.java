/*
 * Shows a stock's deposit figures from a "SpNewDeposit" reply as a bar chart above a four-column
 * list, with a button that hides or shows the chart and saves that choice as a preference. onStart
 * sends a one-shot query in simulated mode and a publish subscription otherwise. Both callbacks
 * parse the JSON reply into dataJson and itemArray, hand it to the adapter and post message 0 to
 * uiHandler. uiHandler makes all view changes: 0 redraws visibility, chart and list, 1 moves the
 * chart highlight, and 2 refreshes the list, scrolls to the selection and then posts 1.
 * selectedIndex is shared by chart touches and row clicks, so both views mark the same row.
 */
package com.drateto.function.dividend;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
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
import com.drateto.function.LayoutRes;
import com.drateto.telegram.request.RequestBuilder;
import com.drateto.network.TelegramCallback;
import com.drateto.network.TelegramResponse;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.GlobalConfig;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.variable.utility.StockItemUtil;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.chart.BarChartView;
import com.drateto.widget.util.ColorUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新集保資料
 */
public class NewDepositFragment extends NativePage {

    /**
     * Used as the log tag and as the prefix of the preference key that stores the chart switch.
     */
    private static String TAG = NewDepositFragment.class.getSimpleName();
    private static boolean DEBUG = false;

    private View rootView;

    private LinearLayout tabLayout;
    private TextView chartTitle;
    private ImageView switchIcon;

    private LinearLayout chartLayout;
    private LinearLayout chartViewLayout;
    private BarChartView chartView;

    private LinearLayout listTitleLayout;
    private TextView firstTitle;
    private TextView secondTitle;
    private TextView thirdTitle;

    private LinearLayout contentLayout;
    private ListView listView;
    private DepositAdapter adapter;

    private String[][] titles;

    /**
     * A single bar color, passed with every setData call on the chart.
     */
    final int[] barColors = new int[]{0xff0c8bcf};

    /**
     * Read from and written to the preference keyed by TAG plus "isShowChart", so the choice
     * persists across page creations.
     */
    private boolean showChart = false;
    private boolean loaded = false;
    /**
     * Selects the column set for the list and whether the chart gets data. Nothing in this class
     * reassigns it, so it stays 0, the only row in titles and the only case getView fills.
     */
    private int tabIndex = 0;

    /**
     * Row picked on the chart or in the list, or -1 for none; both the chart highlight and the row
     * background are drawn from it.
     */
    private int selectedIndex = -1;

    private String stkId;

    /**
     * Whole parsed reply. Null means no usable data, which makes message 0 show the no-data text.
     */
    private JSONObject dataJson;
    /**
     * The reply's root.item array; the chart-selection checks in uiHandler read it.
     */
    private JSONArray itemArray;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On first creation the stock id comes from the arguments, and after recreation from the
        // state written by onSaveInstanceState. An absent argument becomes "".
        if (savedInstanceState == null) {
            stkId = getArguments().getString("stkID", "");
        } else {
            stkId = savedInstanceState.getString("stkID");
        }
        // The default is loaded, which is still false here, so a first run starts with the chart
        // hidden.
        showChart = getBooleanPref(TAG+"isShowChart", loaded);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        textProperties = PropertyLoader.getTextProperties(activity);
        configProperties = PropertyLoader.getConfigProperties(activity);

        int size = (int) ViewUtil.getScreenWidth(activity) / 5;

        rootView = inflater.inflate(LayoutRes.native_sp_new_m_deposit_layout, container, false);
        rootView.setBackgroundColor(0xff111416);

        int tabTitleSize = (int) (ViewUtil.getScreenWidth(activity) - ViewUtil.dpToPx(activity, 30) - 10) / 4;
        tabLayout = rootView.findViewById(IdRes.tab_layout);
        tabLayout.getLayoutParams().height = (int) ViewUtil.dpToPx(activity, 30);

        chartTitle = rootView.findViewById(IdRes.chart_title);
        ViewUtil.setAutoText(chartTitle, "週變化", (int) ViewUtil.getScreenWidth(activity), ViewUtil.dpToPx(activity, 16));

        RelativeLayout iconBackground = rootView.findViewById(IdRes.icon_background);
        iconBackground.getLayoutParams().width = (int) ViewUtil.dpToPx(activity, 30);
        iconBackground.getLayoutParams().height = (int) ViewUtil.dpToPx(activity, 30);
        iconBackground.setBackgroundColor(0xff2c3235);

        switchIcon = rootView.findViewById(IdRes.icon_diagram_list_switch);
        switchIcon.getLayoutParams().width = (int) ViewUtil.dpToPx(activity, 16);
        switchIcon.getLayoutParams().height = (int) ViewUtil.dpToPx(activity, 12);
        // The icon reflects the saved state before any click.
        if (showChart) {
            switchIcon.setImageResource(DrawableRes.b_btn_swchart_small_n);
        } else {
            switchIcon.setImageResource(DrawableRes.b_btn_swlist_small_n);
        }

        iconBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click flips the state and saves it at once, so the next onCreate reads the
                // new choice.
                showChart = !showChart;

                putBooleanPref(TAG+"isShowChart", showChart);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (showChart) {
                            switchIcon.setImageResource(DrawableRes.b_btn_swchart_small_n);
                        } else {
                            switchIcon.setImageResource(DrawableRes.b_btn_swlist_small_n);
                        }
                        // Message 0 redraws the page, showing or hiding the chart and refilling it
                        // from the reply already held.
                        uiHandler.sendEmptyMessage(0);
                    }
                });
            }
        });

        chartLayout = (LinearLayout) rootView.findViewById(IdRes.chart_layout);
        chartViewLayout = (LinearLayout) rootView.findViewById(IdRes.chart_view_layout);
        // A third of the screen height less two 14dp gaps; e.g. a 1920px screen at density 3 gives
        // 640 - 84 = 556px.
        chartViewLayout.getLayoutParams().height = (int) ViewUtil.getScreenHeight(activity) / 3 - (int) ViewUtil.dpToPx(activity, 14) * 2;
        chartView = new BarChartView(activity);
        chartView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent ev) {
                if (DEBUG) {
                    Log.d(TAG, "layout onTouch");
                }

                // A touch that hits no bar gives -1 and leaves the earlier selection in place.
                int index = chartView.getTouchedIndex(ev);
                if (index != -1) {
                    selectedIndex = index;
                }

                // Message 2 scrolls the list to the selected row and then posts 1 to move the
                // chart highlight; returning the chart's own result lets it handle the gesture as
                // usual.
                uiHandler.sendEmptyMessage(2);
                return chartView.onTouchEvent(ev);
            }
        });
        chartViewLayout.addView(chartView);
        // Starts from the saved choice; message 0 sets this again once data arrives.
        if (showChart) {
            chartLayout.setVisibility(View.VISIBLE);
        } else {
            chartLayout.setVisibility(View.GONE);
        }

        titles = new String[1][5];
        // One label per list column, in the order getView fills the row's texts.
        titles[0] = new String[]{"年/月-週", "集保張數/增減", "流通張數", "集保/流通"};

        listTitleLayout = (LinearLayout) rootView.findViewById(IdRes.list_view_title);
        listTitleLayout.setBackgroundColor(0xff090a0b);
        TextView titleText = listTitleLayout.findViewById(IdRes.date_title);
        titleText.getLayoutParams().height = (int) ViewUtil.dpToPx(activity, 18);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ViewUtil.dpToPx(activity, 12));
        titleText.setTextColor(0xff777e81);
        // Each header gets a quarter of the screen width, matching the four columns of a row.
        ViewUtil.setAutoText(titleText, titles[tabIndex][0], (int) ViewUtil.getScreenWidth(activity) / 4, (int) ViewUtil.dpToPx(activity, 12));

        firstTitle = listTitleLayout.findViewById(IdRes.first_title);
        firstTitle.getLayoutParams().height = (int) ViewUtil.dpToPx(activity, 18);
        firstTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ViewUtil.dpToPx(activity, 12));
        firstTitle.setTextColor(0xff777e81);
        ViewUtil.setAutoText(firstTitle, titles[tabIndex][1], (int) ViewUtil.getScreenWidth(activity) / 4, (int) ViewUtil.dpToPx(activity, 12));

        secondTitle = listTitleLayout.findViewById(IdRes.second_title);
        secondTitle.getLayoutParams().height = (int) ViewUtil.dpToPx(activity, 18);
        secondTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ViewUtil.dpToPx(activity, 12));
        secondTitle.setTextColor(0xff777e81);
        ViewUtil.setAutoText(secondTitle, titles[tabIndex][2], (int) ViewUtil.getScreenWidth(activity) / 4, (int) ViewUtil.dpToPx(activity, 12));

        thirdTitle = listTitleLayout.findViewById(IdRes.third_title);
        thirdTitle.getLayoutParams().height = (int) ViewUtil.dpToPx(activity, 18);
        thirdTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ViewUtil.dpToPx(activity, 12));
        thirdTitle.setTextColor(0xff777e81);
        ViewUtil.setAutoText(thirdTitle, titles[tabIndex][3], (int) ViewUtil.getScreenWidth(activity) / 4, (int) ViewUtil.dpToPx(activity, 12));

        listView = rootView.findViewById(IdRes.basedata_listview);
        adapter = new DepositAdapter();
        // After the view is recreated, the reply already held goes to the new adapter, so the list
        // refills without waiting for another reply.
        if (dataJson != null) {
            adapter.setData(dataJson, tabIndex);
        }
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(adapter);

        contentLayout = (LinearLayout) rootView.findViewById(IdRes.content_layout);
        // noDataText and contentLayout are swapped against each other by message 0.
        noDataText = (TextView) rootView.findViewById(IdRes.no_data_text);
        noDataText.setText(textProperties.getProperty("LISTVIEW_NO_DATA"));
        noDataText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(activity, 16));

        return rootView;
    }

    @Override
    public void setSTKItem(STKItem mSTKItem) {
        super.setSTKItem(mSTKItem);

        if (DEBUG) {
            Log.d(TAG, "setSTKItem");
        }

        // A null code becomes "" so request building always gets a non-null id. The held reply is
        // dropped until data for the new stock arrives. This uses the adapter, so it needs onCreateView to
        // have run first.
        if (mSTKItem.code != null) {
            this.stkId = mSTKItem.code;
        } else {
            this.stkId = "";
        }

        dataJson = null;
        itemArray = null;
        selectedIndex = -1;

        adapter.setData(dataJson, tabIndex);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Runs on every onStart. The query is answered on refreshCallback, and the subscription's
        // updates reach telegramCallback.
        if (GlobalConfig.isSimulatedMode()) {
            requestDepositData();
        } else {

            subscribeDepositData();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Drops pending messages so none of them runs against the views of a destroyed layout.
        uiHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The stock id is saved so onCreate can restore it when the page is recreated.
        outState.putString("stkID", this.stkId);
    }

    /**
     * Built with only a callback, so it uses the looper of the thread that creates the fragment.
     * The callbacks post here so every view change runs on that thread.
     */
    private Handler uiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            switch (msg.what) {
                case 0: {
                    try {
                        // Data is shown only when root.rc equals "000". Otherwise, or on a parse
                        // error, the content area is hidden and the method returns before touching
                        // the chart or the adapter.
                        if (dataJson == null || !dataJson.has("root") || !dataJson.getJSONObject("root").getString("rc").equals("000")) {
                            contentLayout.setVisibility(View.GONE);
                            noDataText.setVisibility(View.VISIBLE);

                            return true;
                        } else {
                            contentLayout.setVisibility(View.VISIBLE);
                            noDataText.setVisibility(View.GONE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();

                        contentLayout.setVisibility(View.GONE);
                        noDataText.setVisibility(View.VISIBLE);

                        return true;
                    }

                    if (showChart) {
                        chartLayout.setVisibility(View.VISIBLE);
                        chartLayout.invalidate();

                        // The chart is filled only for tab 0, the only tab this class uses.
                        if (tabIndex == 0) {
                            chartView.setData(dataJson, barColors);
                            chartView.setVisibility(View.VISIBLE);

                            // A selectedIndex of -1 passes this check and clears the highlight.
                            // With chartBarCount 10, index 3 marks bar 3 and index 12 marks none.
                            if (itemArray != null && selectedIndex < chartBarCount) {
                                chartView.setSelectBarItem(selectedIndex);
                            } else {
                                chartView.setSelectBarItem(-1);
                            }
                            chartView.invalidate();
                        }
                    } else {
                        chartLayout.setVisibility(View.GONE);
                    }

                    adapter.setTabIndex(tabIndex);
                    // Invalidating makes the list rebuild every row from the adapter's items with
                    // the current selection.
                    adapter.notifyDataSetInvalidated();
                    return true;
                }
                case 1: {
                    // Before the first accepted reply sets itemArray there is nothing to
                    // highlight.
                    if (itemArray == null) {
                        return true;
                    }

                    if (tabIndex == 0) {
                        if (itemArray != null && selectedIndex < chartBarCount) {
                            chartView.setSelectBarItem(selectedIndex);
                        } else {
                            chartView.setSelectBarItem(-1);
                        }
                        chartView.invalidate();
                    }
                    return true;
                }
                case 2: {
                    // Refreshes rows so the highlighted one matches selectedIndex, scrolls to it,
                    // and chains message 1 so the chart follows.
                    adapter.setTabIndex(tabIndex);
                    adapter.notifyDataSetInvalidated();
                    listView.setSelection(selectedIndex);

                    listView.invalidate();


                    uiHandler.sendEmptyMessage(1);
                    break;
                }
            }

            // Returning false hands the message on to Handler.handleMessage, which does nothing
            // for a plain Handler built with a callback.
            return false;
        }
    });


    /**
     * Holds a row's text views in the row's tag, so a recycled row skips the findViewById lookups.
     */
    private class ViewHolder {

        TextView dateText;

        TextView firstText;

        TextView firstSubText;

        TextView secondText;

        TextView thirdText;

        int position;

    }

    /**
     * Serves rows straight from the reply's item array; getItem returns null, and getView reads
     * items by position instead.
     */
    private class DepositAdapter extends BaseAdapter {

        private JSONObject data;

        private JSONArray items;

        private int tabIndex = 0;

        private int textSize;

        /**
         * A reply without root.item gives null items and so an empty list. Because items is only
         * set here, no row is built before textSize gets its 14dp value.
         */
        public void setData(JSONObject data, int tabIndex) {
            this.data = data;

            this.tabIndex = tabIndex;

            if (data != null) {
                try {
                    items = data.getJSONObject("root").getJSONArray("item");
                } catch (JSONException e) {
                    items = null;
                }
            }

            textSize = (int) ViewUtil.dpToPx(activity, 14);
        }

        /**
         * Changes which columns getView fills without re-reading data; callers invalidate the list
         * afterwards.
         */
        public void setTabIndex(int tabIndex) {
            this.tabIndex = tabIndex;
        }

        @Override
        public int getCount() {
            if (items != null) {
                return items.length();
            } else {
                return 0;
            }
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {

            ViewHolder holder;

            if (view == null) {
                holder = new ViewHolder();
                view = activity.getLayoutInflater().inflate(LayoutRes.sp_native_deposit_listview_item, viewGroup, false);
                holder.dateText = view.findViewById(IdRes.item_date);
                holder.dateText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                holder.dateText.setTextColor(0xffe1e1e1);
                holder.firstText = view.findViewById(IdRes.item_one);
                holder.firstText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                holder.firstText.setTextColor(0xffe1e1e1);
                holder.firstSubText = view.findViewById(IdRes.item_one_sub);
                holder.firstSubText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                holder.firstSubText.setTextColor(0xffe1e1e1);
                holder.secondText = view.findViewById(IdRes.item_two);
                holder.secondText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                holder.secondText.setTextColor(0xffe1e1e1);
                holder.thirdText = view.findViewById(IdRes.item_three);
                holder.thirdText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                holder.thirdText.setTextColor(0xffe1e1e1);
                view.getLayoutParams().height = (int) ViewUtil.dpToPx(activity, 48);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
                holder.position = position;
            }

            // Every row sets a background, so a recycled row never keeps another row's highlight.
            if (selectedIndex != -1 && position == selectedIndex) {
                view.setBackgroundColor(0xff283337);
            } else {
                view.setBackgroundColor(0xff111416);
            }
            try {
                // Tab 0 maps keys a, b, c, e and f to the date, first, sub, second and third
                // texts; a missing key shows "-".
                if (this.tabIndex == 0) {
                    holder.thirdText.setVisibility(View.VISIBLE);
                    String dateValue = items.getJSONObject(position).optString("a", "-");
                    // Drops the first two characters, e.g. a ten-character value shows its last
                    // eight; a value shorter than two shows "-".
                    ViewUtil.setAutoText(holder.dateText, dateValue.length() >= 2 ? dateValue.substring(2) : "-", (int) ViewUtil.getScreenWidth(activity) / 4 - 10, textSize);

                    ViewUtil.setAutoText(holder.firstText, items.getJSONObject(position).optString("b", "-"), (int) ViewUtil.getScreenWidth(activity) / 4 - 10, textSize);

                    // The color comes from the change with commas removed, compared against "0";
                    // e.g. "-1,500" is passed as "-1500". A missing "c" passes "", since optString
                    // without a default returns that.
                    ViewUtil.setAutoTextWithColor(holder.firstSubText, items.getJSONObject(position).optString("c", "-"), (int) ViewUtil.getScreenWidth(activity) / 4 - 10, textSize, ColorUtil.getChangeColor("0", items.getJSONObject(position).optString("c").replace(",", "")));

                    ViewUtil.setAutoText(holder.secondText, items.getJSONObject(position).optString("e", "-"), (int) ViewUtil.getScreenWidth(activity) / 4 - 10, textSize);

                    ViewUtil.setAutoText(holder.thirdText, items.getJSONObject(position).optString("f", "-"), (int) ViewUtil.getScreenWidth(activity) / 4 - 10, textSize);

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Rebound on every call so the captured position is this row's current one. A click
            // stores it, posts 1 for the chart, and notifyDataSetChanged repaints the highlight.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ViewHolder viewHolder = (ViewHolder) view.getTag();

                    selectedIndex = position;

                    uiHandler.sendEmptyMessage(1);

                    adapter.notifyDataSetChanged();
                }
            });

            return view;
        }
    }

    /**
     * A negative result means nothing was sent. The error text is shown and the progress indicator
     * closed, since no reply will close it.
     */
    private void requestDepositData() {
        String message = RequestBuilder.getInstance().buildQuery("SpNewDeposit", stkId);
        int errorCode = PublishTelegram.getInstance().send(message, refreshCallback);
        if (errorCode < 0) {
            ToastUtil.show(
                    activity, getResourceText(errorCode));
            host.dismissProgress();
        }
    }

    /**
     * A negative result means the subscription was not sent; only the error text is shown.
     */
    private void subscribeDepositData() {
        String data = RequestBuilder.getInstance().buildPublishQuery("SpNewDeposit", stkId);
        int errorCode = PublishTelegram.getInstance().publish("S", data, telegramCallback);
        if (errorCode < 0) {
            ToastUtil.show(
                    activity, getResourceText(errorCode));
        }
    }

    private TelegramCallback refreshCallback = new TelegramCallback() {
        @Override
        public void onResponse(TelegramResponse telegramData) {
            // Any response ends the wait, whether it is accepted or not.
            host.dismissProgress();

            // Accepts only zero resultCode and errorCode together with "000" found at an index
            // above 0 of the content text.
            if (telegramData.resultCode == 0 && telegramData.errorCode == 0 && new String(telegramData.content).indexOf("000") > 0) {
                if (DEBUG) {
                    Log.d(TAG, "telegramData.content=" + telegramData.content);
                }

                try {
                    // A parse failure sets dataJson to null, so message 0 shows the no-data text.
                    dataJson = new JSONObject(new String(telegramData.content));
                    itemArray = dataJson.getJSONObject("root").getJSONArray("item");

                    adapter.setData(dataJson, tabIndex);

                } catch (JSONException e) {
                    e.printStackTrace();

                    dataJson = null;
                }

                Message msg = uiHandler.obtainMessage();
                msg.what = 0;
                uiHandler.sendMessage(msg);
            } else {
                // The server's message is shown and the held reply dropped, so message 0 switches
                // to the no-data text.
                dataJson = null;
                ToastUtil.show(
                        activity, telegramData.message);

                Message msg = uiHandler.obtainMessage();
                msg.what = 0;
                uiHandler.sendMessage(msg);
            }
        }

        @Override
        public void onTimeout() {
            // A timeout keeps whatever reply is held; message 0 redraws it, or shows the no-data
            // text if there is none.
            ToastUtil.show(
                    activity, textProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));

            Message msg = uiHandler.obtainMessage();
            msg.what = 0;
            uiHandler.sendMessage(msg);
        }
    };

    /**
     * Receives subscription updates; each accepted update replaces the held reply and redraws the
     * page.
     */
    private TelegramCallback telegramCallback = new TelegramCallback() {
        @Override
        public void onResponse(TelegramResponse telegramData) {
            String content = StockItemUtil.bytesToString(telegramData.rawData);
            // The return code is read from the raw bytes and must equal "000" for the update to be
            // accepted.
            String errorCode = ParserTelegram.parseReturnCode(content);

            if (telegramData.resultCode == 0 && telegramData.errorCode == 0 && errorCode.equals("000")) {
                if (DEBUG) {
                    Log.d(TAG, "telegramData.content=" + telegramData.content);
                }

                try {
                    dataJson = new JSONObject(StockItemUtil.bytesToString(telegramData.rawData));
                    itemArray = dataJson.getJSONObject("root").getJSONArray("item");

                    adapter.setData(dataJson, tabIndex);

                } catch (JSONException e) {
                    e.printStackTrace();

                    dataJson = null;
                }

                Message msg = uiHandler.obtainMessage();
                msg.what = 0;
                uiHandler.sendMessage(msg);
            } else {
                // A rejected update clears the reply, the item array and the adapter's data before
                // message 0 redraws.
                dataJson = null;
                itemArray = null;
                adapter.setData(dataJson, tabIndex);

                ToastUtil.show(
                        activity, telegramData.message);

                Message msg = uiHandler.obtainMessage();
                msg.what = 0;
                uiHandler.sendMessage(msg);
            }
        }

        @Override
        public void onTimeout() {
            // Same timeout handling as refreshCallback: the message is shown and the held reply is
            // redrawn.
            ToastUtil.show(
                    activity, textProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));

            Message msg = uiHandler.obtainMessage();
            msg.what = 0;
            uiHandler.sendMessage(msg);
        }
    };

}
