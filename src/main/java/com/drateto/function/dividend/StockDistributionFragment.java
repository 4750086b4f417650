/*
 * Fetches a four-column table for the current stock id, then shows it either as a scrolling list
 * or as a chart with a detail block for one touched row. onDataLoaded sends the request through
 * one of two channels, chosen by simulated mode. Each channel has its own callback that parses the
 * reply into statsData, feeds the chart and adapter, and posts message 0 to uiHandler. After
 * onCreateView, only that handler changes what is visible: the no-data text, the list, or the
 * chart with its detail block. statsData, selectedIndex, showMonthTab and the inherited visible
 * flag are shared by the callbacks, the tab buttons, the chart touch listener and the handler; a
 * null statsData while visible is set marks a request that is still pending.
 */
package com.drateto.function.dividend;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.drateto.widget.DratetoButton;
import com.drateto.widget.chart.ChartView2;
import com.drateto.network.TelegramCallback;
import com.drateto.network.TelegramResponse;
import com.drateto.telegram.request.RequestBuilder;

/**
 * The network callbacks and uiHandler read and write page state through these fields.
 * onItemSelected2 and onDataLoaded use adapter and the tab buttons, which exist only after
 * onCreateView has run.
 */
public class StockDistributionFragment extends NativePage {

    /**
     * TAG also prefixes the preference key for the saved tab, so renaming the class changes that
     * key and saved tab choices no longer match.
     */
    private static String TAG = StockDistributionFragment.class.getSimpleName();
    /**
     * Gates the debug logs in onItemSelected2 and in both callbacks.
     */
    private static boolean DEBUG = false;

    private View rootView;
    private DratetoButton monthButton;
    private DratetoButton yearButton;
    private LinearLayout listItemLayout;
    private LinearLayout listViewLayout;
    private TextView titleTypeView;
    private TextView contentTypeView;
    private TextView titleNumberView;
    private TextView contentNumberView;
    private TextView titleCountView;
    private TextView contentCountView;
    private TextView titleRateView;
    private TextView contentRateView;
    private LinearLayout statisticsLayout;

    private ChartView2 chartView;
    private ListView listView;
    private LinearLayout contentLayout;
    private String stkId;

    /**
     * Rows of the parsed reply. Columns 0 to 3 fill the four detail texts in order, and column 3
     * is a percentage string. Null means nothing is loaded for the current stock: the request is
     * either still pending or has failed, and visible tells the two apart.
     */
    private String[][] statsData;
    /**
     * Row shown in the chart tab's detail block. It changes only when the chart is touched, and
     * the handler resets it to 0 when it falls outside the current table.
     */
    private int selectedIndex = 0;
    private StockDistributionAdapter adapter;

    /**
     * True shows the list tab (monthButton) and false the chart tab (yearButton). Each tab click
     * writes it to preferences, and restoreState reads it back.
     */
    private boolean showMonthTab = true;

    /**
     * Fallback for showMonthTab when no preference has been saved yet.
     */
    private boolean defaultMonthTab = true;

    /**
     * Used in simulated mode: sends through publish with telegramCallback, whose reply arrives as
     * raw bytes in data. A negative result means the send failed at once, so the progress is
     * closed, visible is cleared and a refresh is queued. That refresh shows the no-data text if
     * statsData is null.
     */
    private void requestOwnerDataRealtime() {
        String send = RequestBuilder.getInstance().buildCommand("SpNewOwner", stkId);
        int result = PublishTelegram.getInstance().publish(send, telegramCallback);
        if(result < 0) {
            ToastUtil.show(activity, getResourceText(result));
            this.host.dismissProgress();
            visible = false;
            uiHandler.sendEmptyMessage(0);
        }
    }

    /**
     * Used outside simulated mode: the command comes from buildServerCommand, goes to target "S",
     * and statusTelegramCallback reads the reply from its content. Failure to send is handled the
     * same way as in requestOwnerDataRealtime.
     */
    private void requestOwnerDataStatic() {
        String send = RequestBuilder.getInstance().buildServerCommand("SpNewOwner", stkId);

        int result = PublishTelegram.getInstance().publishTo("S", send, statusTelegramCallback);
        if(result < 0) {
            ToastUtil.show(activity, getResourceText(result));
            this.host.dismissProgress();
            visible = false;
            uiHandler.sendEmptyMessage(0);
        }
    }

    /**
     * Runs when a new stock is chosen. The id falls back to an empty string when the item has no
     * code. visible is set so the handler treats the null table as pending rather than empty, and
     * the old rows are dropped from both the field and the adapter.
     */
    @Override
    public void onItemSelected2(STKItem item) {
        super.onItemSelected2(item);
        if(DEBUG) Log.d(TAG, "setSTKItem");
        if(item.code != null) {
            stkId = item.code;
        } else {
            stkId = "";
        }
        this.visible = true;

        statsData = null;
        adapter.setData(null);
    }

    /**
     * A fresh start takes the id from the "stkID" argument with an empty default. A restore takes
     * it from the saved bundle, where it is null if saveState never stored one. The last chosen
     * tab is loaded here as well.
     */
    @Override
    public void restoreState(Bundle savedInstanceState) {
        super.restoreState(savedInstanceState);
        if (savedInstanceState == null) {
            Bundle arg = this.getArguments();
            stkId = arg.getString("stkID", "");
        } else {
            stkId = savedInstanceState.getString("stkID");
        }

        showMonthTab = this.getBooleanPref(TAG + "tabSelectPos", defaultMonthTab);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.textProperties = PropertyLoader.getTextProperties(this.activity);
        this.configProperties = PropertyLoader.getConfigProperties(this.activity);
        int screenW = (int) ViewUtil.getScreenWidth(this.activity);
        int tabWidth = screenW / 5;

        rootView = inflater.inflate(LayoutIds.native_stockjurisdition_distribution, container, false);
        rootView.setBackgroundColor(0xFF111416);

        // tab layout
        LinearLayout tabLayout = (LinearLayout) rootView.findViewById(IdRes.tab_layout);
        ViewGroup.LayoutParams tabLayoutParams = tabLayout.getLayoutParams();
        tabLayoutParams.height = (int) ViewUtil.dpToPx(this.activity,30);

        monthButton = (DratetoButton) rootView.findViewById(IdRes.the_month);
        yearButton = (DratetoButton) rootView.findViewById(IdRes.the_year);

        monthButton.setText("明細");
        monthButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,ViewUtil.dpToPx(this.activity,13));
        // Replaces the screenW / 5 value computed above, so each of the two tabs gets half the
        // screen width.
        tabWidth = (int) ViewUtil.getScreenWidth(this.activity) / 2;
        monthButton.getLayoutParams().width = tabWidth;
        monthButton.setTextColor(0xffe1e1e1);

        // Selecting the list tab restyles both buttons, rebinds the adapter to the current table,
        // saves the choice and queues message 0 so the handler swaps the visible layout. The
        // handler never reads the obj set on the message.
        monthButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                monthButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
                monthButton.setTextColor(0xffe1e1e1);
                yearButton.setTextColor(0xffa3aeb2);
                yearButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
                adapter.setData(statsData);
                adapter.notifyDataSetChanged();
                showMonthTab = true;
                putBooleanPref(TAG + "tabSelectPos", showMonthTab);

                Message message = uiHandler.obtainMessage();
                message.what = 0;
                message.obj = 0;
                uiHandler.sendMessage(message);
            }
        });

        yearButton.setText("統計圖");
        yearButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,ViewUtil.dpToPx(this.activity,13));
        yearButton.setTextColor(0xffa3aeb2);
        yearButton.getLayoutParams().width = tabWidth;

        // Same steps as the list tab, but showMonthTab is set to false so the handler shows the
        // chart and detail block.
        yearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                yearButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
                yearButton.setTextColor(0xffe1e1e1);
                monthButton.setTextColor(0xffa3aeb2);
                monthButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
                adapter.setData(statsData);
                adapter.notifyDataSetChanged();
                showMonthTab = false;
                putBooleanPref(TAG + "tabSelectPos", showMonthTab);
                Message message = uiHandler.obtainMessage();
                message.what = 0;
                message.obj = 0;
                uiHandler.sendMessage(message);
            }
        });

        // Applies the saved tab's look directly, without the click listeners, so nothing is
        // written to preferences and no refresh is queued at creation.
        if(showMonthTab) {
            monthButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
            monthButton.setTextColor(0xffe1e1e1);
            yearButton.setTextColor(0xffa3aeb2);
            yearButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
        } else {
            yearButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
            yearButton.setTextColor(0xffe1e1e1);
            monthButton.setTextColor(0xffa3aeb2);
            monthButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
        }

        // 細項
        listItemLayout = (LinearLayout) rootView.findViewById(IdRes.list_item);
        listItemLayout.setBackgroundColor(0xFF090A0B);

        listViewLayout = (LinearLayout) rootView.findViewById(IdRes.layout_listview);

        // Both content areas start hidden; the handler reveals one of them once a table arrives.
        listItemLayout.setVisibility(View.GONE);
        listViewLayout.setVisibility(View.GONE);

        titleTypeView = (TextView)rootView.findViewById(IdRes.item_title_type);
        // Header titles are fitted into a fifth of the screen width at the given text size.
        ViewUtil.setFitText(titleTypeView, "股東類別", (int) (ViewUtil.getScreenWidth(this.activity)/5f), ViewUtil.dpToPx(this.activity, 12));

        contentTypeView = (TextView)rootView.findViewById(IdRes.item_conten_type);
        contentTypeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ViewUtil.dpToPx(this.activity,12));
        contentTypeView.setSingleLine(false);

        LinearLayout numberLayout =  (LinearLayout)rootView.findViewById(IdRes.item_number_layout);
        ViewGroup.LayoutParams numberLayoutParams = numberLayout.getLayoutParams();
        numberLayoutParams.height = (int) ViewUtil.dpToPx(this.activity, 32);

        titleNumberView = (TextView)rootView.findViewById(IdRes.item_title_number);
        ViewUtil.setFitText(titleNumberView, "人數", (int) (ViewUtil.getScreenWidth(this.activity)/5f), ViewUtil.dpToPx(this.activity,16));
        contentNumberView = (TextView)rootView.findViewById(IdRes.item_conten_number);
        contentNumberView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ViewUtil.dpToPx(this.activity,16));

        LinearLayout countLayout =  (LinearLayout)rootView.findViewById(IdRes.item_count_layout);
        ViewGroup.LayoutParams countLayoutParams = countLayout.getLayoutParams();
        countLayoutParams.height = (int) ViewUtil.dpToPx(this.activity, 32);

        titleCountView = (TextView)rootView.findViewById(IdRes.item_title_count);
        ViewUtil.setFitText(titleCountView, "張數", (int) (ViewUtil.getScreenWidth(this.activity)/5f), ViewUtil.dpToPx(this.activity,16));
        contentCountView = (TextView)rootView.findViewById(IdRes.item_conten_count);
        contentCountView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ViewUtil.dpToPx(this.activity,16));

        LinearLayout rateLayout =  (LinearLayout)rootView.findViewById(IdRes.item_rate_layout);
        ViewGroup.LayoutParams rateLayoutParams = rateLayout.getLayoutParams();
        rateLayoutParams.height = (int) ViewUtil.dpToPx(this.activity, 32);

        titleRateView = (TextView)rootView.findViewById(IdRes.item_title_rate);
        ViewUtil.setFitText(titleRateView, "比例", (int) (ViewUtil.getScreenWidth(this.activity)/5f), ViewUtil.dpToPx(this.activity,16));
        contentRateView = (TextView)rootView.findViewById(IdRes.item_conten_rate);
        contentRateView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ViewUtil.dpToPx(this.activity,16));

        int padding = (int) ViewUtil.dpToPx(this.activity, 15);
        screenW = (int) ViewUtil.getScreenWidth(this.activity);
        LinearLayout listLayout =  (LinearLayout)rootView.findViewById(IdRes.item_list);
        listLayout.setBackgroundColor(0xFF090A0B);
        TextView item = null;
        ViewGroup.LayoutParams param = null;
        item = (TextView)rootView.findViewById(IdRes.item_type);
        item.getLayoutParams().height = (int) ViewUtil.dpToPx(this.activity,32);
        item.setText("股東類別");
        item.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int) ViewUtil.dpToPx(this.activity,12));

        item = (TextView)rootView.findViewById(IdRes.item_man_number);
        param = item.getLayoutParams();
        param.height = (int) ViewUtil.dpToPx(this.activity,18);
        item.setText("人數");
        item.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int) ViewUtil.dpToPx(this.activity,12));

        item = (TextView)rootView.findViewById(IdRes.item_stock_number);
        param = item.getLayoutParams();
        param.height = (int) ViewUtil.dpToPx(this.activity,18);
        item.setText("張數");
        item.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int) ViewUtil.dpToPx(this.activity,12));

        item = (TextView)rootView.findViewById(IdRes.item_rate);
        param = item.getLayoutParams();
        param.height = (int) ViewUtil.dpToPx(this.activity,18);
        item.setText("比例");
        item.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int) ViewUtil.dpToPx(this.activity,12));

        statisticsLayout = (LinearLayout) rootView.findViewById(IdRes.statistics_layout);
        // The chart area is a third of the screen height minus twice 14 dp, with the dp value cast
        // before doubling. For example, a 1920 px tall screen at 3x density gives 640 - 42 * 2 =
        // 556 px.
        statisticsLayout.getLayoutParams().height = (int) ViewUtil.getScreenHeight(this.activity)/3-(int) ViewUtil.dpToPx(this.activity,14) * 2;
        chartView = new ChartView2(this.activity);
        statisticsLayout.addView(chartView);
        statisticsLayout.setVisibility(View.GONE);

        // A touch that lands on a row (any index other than -1) moves the selection. Every touch
        // queues a refresh so the detail texts follow, then passes the event to the chart's own
        // handling and returns its result.
        chartView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int index = chartView.getTouchIndex(event);
                if (index != -1) {
                    selectedIndex = index;
                }

                uiHandler.sendEmptyMessage(0);
                return chartView.onTouchEvent(event);
            }
        });

        listView = (ListView) rootView.findViewById(IdRes.basedata_listview);
        adapter = new StockDistributionAdapter();
        // If the table outlived a view rebuild, the new adapter is filled with it straight away.
        if(statsData != null) adapter.setData(statsData);
        listView.setAdapter(adapter);

        contentLayout = (LinearLayout) rootView.findViewById(IdRes.content_layout);
        noDataText = (TextView) rootView.findViewById(IdRes.no_data_text);
        noDataText.setText(textProperties.getProperty("LISTVIEW_NO_DATA"));
        noDataText.setTextSize(TypedValue.COMPLEX_UNIT_PX,ViewUtil.dpToPx(this.activity,16));


        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops queued refreshes so none of them runs after the views are torn down.
        uiHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDataLoaded() {
        super.onDataLoaded();
        // Sends the request, then replays the saved tab's click. The click restyles the buttons,
        // rebinds the adapter to whatever statsData holds now and queues a refresh. After
        // onItemSelected2, statsData is null and visible is true, so that refresh leaves the
        // screen as it is until a reply arrives.
        if(GlobalConfig.isSimulatedMode()) requestOwnerDataRealtime(); else requestOwnerDataStatic();
        if(showMonthTab) {
            monthButton.performClick();
        }else{
            yearButton.performClick();
        }
        adapter.setData(statsData);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void saveState(Bundle outState) {
        super.saveState(outState);
        // Stores the id under the same "stkID" key that restoreState reads.
        outState.putString("stkID", stkId);
    }

    /**
     * Feeds the list tab. getCount uses the adapter's own data, but getView reads rows from the
     * fragment's statsData, so both must point at the same table whenever the list is notified.
     * Every setData call in this file passes statsData, or null while statsData is null.
     */
    private class StockDistributionAdapter extends BaseAdapter {
        private String[][] data;

        private int textSize;

        private StockDistributionAdapter() {
            activity.getResources().getString(StringIds.Square);
        }

        public void setData(String[][] data) {
            this.data = data;
            // Also fixes the value text size at 15 dp for later getView calls.
            this.textSize = (int) ViewUtil.dpToPx(activity, 15);
            float screenW = ViewUtil.getScreenWidth(activity);
        }

        @Override
        public int getCount() {
            // A null table gives an empty list.
            return data == null ? 0 : data.length;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View rowView, ViewGroup parent) {
            // Rows are inflated once and then reused through the ViewHolder tag; the subject is
            // centered and the three values are right aligned. Value texts are fitted to their
            // view's layout width less 40 px, or less 20 px for the rate.
            ViewHolder holder;
            if (rowView == null) {
                holder = new ViewHolder();
                LayoutInflater inflater = activity.getLayoutInflater();
                rowView = inflater.inflate(LayoutIds.native_jurisdiction_item, parent, false);
                View heightAnchor = rowView.findViewById(IdRes.height_anchor);
                heightAnchor.getLayoutParams().height = (int) ViewUtil.dpToPx(activity, 40);
                holder.subjectView = (TextView) rowView.findViewById(IdRes.item_subject);
                holder.subjectView.setGravity(Gravity.CENTER);
                holder.q1View = (TextView) rowView.findViewById(IdRes.item_q1);
                holder.q1View.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                holder.q2View = (TextView) rowView.findViewById(IdRes.item_q2);
                holder.q2View.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                holder.q3View = (TextView) rowView.findViewById(IdRes.item_q3);
                holder.q3View.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                rowView.setTag(holder);
            } else {
                holder = (ViewHolder) rowView.getTag();
            }
            holder.subjectView.setText(statsData[position][0]);
            ViewUtil.setFitTextWithColor(holder.q1View, statsData[position][1], (int) (holder.q1View.getLayoutParams().width -  40), textSize, 0xffe1e1e1);
            ViewUtil.setFitTextWithColor(holder.q2View, statsData[position][2], (int) (holder.q2View.getLayoutParams().width -  40), textSize, 0xffe1e1e1);

            // Add 0.01 when the digit two places before "%" exceeds 5, then cut to two decimals
            float value = Float.parseFloat(statsData[position][3].replaceAll("%", ""));
            // The digit read here sits two places before "%". For "12.3476%" the "%" is at
            // index 7, so index 5 gives "7" and the value becomes 12.3576. Text such as "12.5%"
            // puts "." there and "5%" has no such spot, so nothing is added.
            String rateText = statsData[position][3];
            // Without a "%", indexOf returns -1 and the position becomes -3, so num2 stays 0.
            int digitPos = rateText.indexOf("%") - 2;
            int num2 = (digitPos >= 0 && Character.isDigit(rateText.charAt(digitPos))) ? rateText.charAt(digitPos) - '0' : 0;
            // Only the digits 6 to 9 trigger the bump; a 5 does not.
            if(num2 > 5) {
                value += 0.01;
            }

            // The value is truncated to two decimals, not rounded, and a 0 is appended so that a
            // single decimal still yields two: 12.3576 becomes 1235 / 100f = 12.35, giving the
            // text "12.350", and 5 gives "5.00".
            String rate = String.valueOf((int) (value * 100) / 100f) + 0;
            String last = rate.substring(rate.indexOf(".") + 1);
            // The appended 0 makes three decimals when the float already printed two, so the last
            // one is dropped. "12.350" therefore ends as "12.35%", while "5.00" keeps both digits
            // and becomes "5.00%".
            if(last.length() == 3) {
                last = last.substring(0, last.length() - 1);
            }
            rate = rate.substring(0, rate.indexOf(".") + 1) + last + "%";

            ViewUtil.setFitTextWithColor(holder.q3View, rate, (int) (holder.q3View.getLayoutParams().width - 20), textSize, 0xffe1e1e1);
            holder.subjectView.setTextColor(0xffe1e1e1);
            holder.subjectView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(activity, 12));
            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ViewHolder holder = (ViewHolder) view.getTag();
                }
            });
            return rowView;
        }
    }

    /**
     * Caches a row's four text views so recycled rows skip the lookups.
     */
    private class ViewHolder {
        TextView subjectView;
        TextView q1View;
        TextView q2View;
        TextView q3View;
    }

    /**
     * Handles replies to requestOwnerDataRealtime. Success needs zero status and error codes, plus
     * "000" somewhere after the first character of the raw data decoded with the default charset.
     * The table is then parsed from those bytes and given to the chart, with the current
     * selection, and to the adapter before the refresh is queued.
     */
    private TelegramCallback telegramCallback = new TelegramCallback() {
        @Override
        public void onResponse(TelegramResponse telegramResponse) {
            host.dismissProgress();

            if(telegramResponse.statusCode == 0 && telegramResponse.errorCode == 0&& new String(telegramResponse.data).indexOf("000") > 0) {
                if(DEBUG) Log.d(TAG, "telegramData.content="+telegramResponse.content);

                statsData = ParserTelegram.parseTable(telegramResponse.data);
                chartView.setdata(statsData);
                chartView.setSelectItem(selectedIndex);
                adapter.setData(statsData);
                uiHandler.sendEmptyMessage(0);
            } else {
                // Clearing visible while the table is null makes the handler hide the content
                // layout and show the no-data text.
                visible = false;
                statsData = null;
                ToastUtil.show(activity, telegramResponse.message);
                Message message = uiHandler.obtainMessage();
                message.what = 0;
                uiHandler.sendMessage(message);
            }
        }

        @Override
        public void onTimeout() {
            // A timeout clears visible but keeps statsData, so the refresh shows the no-data text
            // only if no table had been loaded.
            visible = false;
            ToastUtil.show(activity, textProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            Message message = uiHandler.obtainMessage();
            message.what = 0;
            uiHandler.sendMessage(message);
        }
    };

    /**
     * Handles replies to requestOwnerDataStatic. The content is turned into text once for the
     * result code and again for the table. Success needs the result code to be exactly "000",
     * along with zero status and error codes.
     */
    private TelegramCallback statusTelegramCallback = new TelegramCallback() {
        @Override
        public void onResponse(TelegramResponse telegramResponse) {
            host.dismissProgress();

            String resultCode = ParserTelegram.parseResultCode(StockItemUtil.toText(telegramResponse.content));
            if(telegramResponse.statusCode == 0
                    && telegramResponse.errorCode == 0
                    && resultCode.equals("000")) {
                if(DEBUG) Log.d(TAG, "telegramData.content="+telegramResponse.content);

                statsData = ParserTelegram.parseTable(StockItemUtil.toText(telegramResponse.content));
                chartView.setdata(statsData);
                chartView.setSelectItem(selectedIndex);
                adapter.setData(statsData);
                uiHandler.sendEmptyMessage(0);
            } else {

                // On failure the old table is dropped here as well, so the chart and list are not
                // left showing the previous stock.
                visible = false;
                statsData = null;
                chartView.setdata(statsData);
                chartView.setSelectItem(selectedIndex);
                adapter.setData(statsData);
                ToastUtil.show(activity, telegramResponse.message);
                Message message = uiHandler.obtainMessage();
                message.what = 0;
                uiHandler.sendMessage(message);
            }
        }

        @Override
        public void onTimeout() {
            visible = false;
            ToastUtil.show(activity, textProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            Message message = uiHandler.obtainMessage();
            message.what = 0;
            uiHandler.sendMessage(message);
        }
    };

    /**
     * Created without an explicit Looper, so messages run on the looper of the thread that builds
     * the fragment. It handles only what 0, the refresh posted by the tabs, the chart and both
     * callbacks; any other code returns false.
     */
    private Handler uiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case 0:
                    // A null table while visible is set means a request is still out, so the
                    // screen is left untouched until its callback posts again.
                    if(statsData == null && visible) return true;
                    if(statsData == null) {
                        contentLayout.setVisibility(View.GONE);
                        noDataText.setVisibility(View.VISIBLE);
                    } else {
                        contentLayout.setVisibility(View.VISIBLE);
                        noDataText.setVisibility(View.GONE);

                        adapter.notifyDataSetChanged();
                        // List tab: the chart and detail block are hidden and the adapter is
                        // rebound before the list container is shown.
                        if(showMonthTab) {
                            statisticsLayout.setVisibility(View.GONE);
                            listItemLayout.setVisibility(View.GONE);
                            adapter.setData(statsData);
                            adapter.notifyDataSetChanged();
                            listViewLayout.setVisibility(View.VISIBLE);

                        } else {
                            // For example, a selection of 7 carried over to a 5-row table becomes
                            // 0, and so does any selection when the table is empty.
                            if(selectedIndex >= statsData.length) selectedIndex = 0;
                            chartView.setSelectItem(selectedIndex);
                            chartView.invalidate();
                            statisticsLayout.setVisibility(View.VISIBLE);
                            listView.setVisibility(View.VISIBLE);
                            listItemLayout.setVisibility(View.VISIBLE);
                            listViewLayout.setVisibility(View.GONE);

                            // selectedIndex is kept when a new stock is selected and changes on a
                            // chart touch, or goes back to the first row when the current
                            // statsData is shorter. An empty table leaves the detail texts as they are.
                            if(statsData.length > 0) {
                                contentTypeView.setText(statsData[selectedIndex][0]);
                                contentNumberView.setText(statsData[selectedIndex][1]);
                                contentCountView.setText(statsData[selectedIndex][2]);
                                contentRateView.setText(statsData[selectedIndex][3]);
                            }
                        }
                    }
                    return true;
            }

            return false;
        }
    });

}
