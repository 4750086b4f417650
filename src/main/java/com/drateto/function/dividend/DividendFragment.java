/*
 * Shows a stock's yearly dividend distribution as a list and a bar chart, with a toggle button
 * between the two views. A data-loaded notification sends one request through either the primary
 * or the server channel, and its callback parses the reply into the shared dividends list. Each
 * callback, the toggle, chart touches and row clicks post message 0 to uiHandler, which redraws
 * the adapter and chart from that list. selectedIndex links a tapped bar or row to the highlighted
 * list row, and the stock id passes through saveState and restoreState.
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
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drateto.function.DrawableRes;
import com.drateto.function.IdRes;
import com.drateto.function.LayoutRes;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.GlobalConfig;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.nativeafter.NativeDividenditem;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.variable.utility.StockItemUtil;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.chart.BarChartView;

import com.drateto.network.TelegramCallback;
import com.drateto.network.TelegramResponse;
import com.drateto.telegram.request.RequestBuilder;

import java.util.ArrayList;

public class DividendFragment extends NativePage {

    private static String TAG = DividendFragment.class.getSimpleName();
    private static boolean DEBUG = false;

    private View rootView;
    private LinearLayout chartLayout;
    private LinearLayout contentLayout;
    private ListView listView;
    private String stockId;

    /**
     * Shared by the callbacks, onCreateView and uiHandler; null means no data, and uiHandler then
     * shows the no-data text instead of the content.
     */
    private ArrayList<NativeDividenditem> dividends;
    private DividendAdapter adapter;
    private BarChartView chartView;
    /**
     * Position picked by a chart touch or a row click; uiHandler scrolls the list to it after each
     * refresh.
     */
    private int selectedIndex;
    private ImageView switchIcon;

    /**
     * One color for each bar series; DividendAdapter uses the same three values, in the same
     * order, for the cash, surplus and reserve columns.
     */
    private final int barColors[] = {-15954993, -43512, -5651437};

    /**
     * When true the chart layout is hidden and only the list shows; the value is kept in a boolean
     * preference so it survives new views.
     */
    private boolean isShowChart = true;
    private boolean defaultShowChart = true;

    /**
     * Sends the request through the primary channel; a negative send result means it never left,
     * so the spinner is dismissed at once and the reply callback never runs.
     */
    private void requestDividendData(){
        String message = RequestBuilder.getInstance()
                                       .buildTelegram("SpNewDividend", stockId);
        int result = PublishTelegram.getInstance()
                                    .send(message, primaryCallback);
        if (result < 0) {
            ToastUtil.showMessage(activity,getResourceText(result));
            host.dismissProgress();
        }
    }

    /**
     * Same request, built as a server telegram and sent on channel "S", answered through
     * secondaryCallback.
     */
    private void requestDividendDataS(){
        String message = RequestBuilder.getInstance()
                                       .buildServerTelegram("SpNewDividend", stockId);
        int result = PublishTelegram.getInstance()
                                    .sendToServer("S", message, secondaryCallback);
        if (result < 0) {
            ToastUtil.showMessage(activity,getResourceText(result));
            host.dismissProgress();
        }
    }

    private TelegramCallback primaryCallback = new TelegramCallback() {
        @Override
        public void onResponse(TelegramResponse response) {
            host.dismissProgress();

            // A reply counts as success only if status and errorCode are both 0 and the content
            // text has "000" somewhere after its first character.
            if (response.status == 0 && response.errorCode == 0 && new String(response.content).indexOf("000") > 0) {
                if (DEBUG) Log.d(TAG, "telegramData.content=" + response.content);

                dividends = ParserTelegram.parseDividends(response.content);

                adapter.setData(dividends);
                uiHandler.sendEmptyMessage(0);
            } else {
                ToastUtil.showMessage(activity,response.message);
                Message msg = uiHandler.obtainMessage();
                msg.what = 0;
                uiHandler.sendMessage(msg);
            }
        }

        @Override
        public void onTimeout() {
            ToastUtil.showMessage(activity,
                        textProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));

            Message msg = uiHandler.obtainMessage();
            msg.what = 0;
            uiHandler.sendMessage(msg);
        }
    };

    private TelegramCallback secondaryCallback = new TelegramCallback() {
        @Override
        public void onResponse(TelegramResponse response) {
            host.dismissProgress();

            // The result code is read from the decoded response data, not from response.content as
            // in the primary path.
            String header = StockItemUtil.asString(response.data);
            String responseCode =ParserTelegram.parseResultCode(header);

            if (response.status == 0 && response.errorCode == 0 && responseCode.equals("000")) {
                if (DEBUG) Log.d(TAG, "telegramData.content=" + response.content);
                dividends = ParserTelegram.parseDividends(StockItemUtil.asString(response.data));
                adapter.setData(dividends);
                uiHandler.sendEmptyMessage(0);
            } else {
                // Unlike the primary path, a failed reply clears the list, so the refresh shows
                // the no-data text.
                dividends = null;
                Message msg = uiHandler.obtainMessage();
                msg.what = 0;
                uiHandler.sendMessage(msg);

                ToastUtil.showMessage(activity,response.message);
            }
        }

        @Override
        public void onTimeout() {
            // A timeout only posts a refresh; dividends is left as it was.
            ToastUtil.showMessage(activity
                    , textProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));

            Message msg = uiHandler.obtainMessage();
            msg.what = 0;
            uiHandler.sendMessage(msg);
        }
    };

    @Override
    public void onItemSelected2(STKItem stockItem) {
        super.onItemSelected2(stockItem);
        if (DEBUG) Log.d(TAG, "setSTKItem");

        // A null stock code becomes an empty id, so the next request and saveState never get null.
        String item = stockItem.code;
        if (item != null) {
            stockId = item;
        } else {
            stockId = "";
        }

        // Drops the previous stock's rows so they are not shown for the new stock before its own
        // reply arrives.
        dividends = null;
    }

    @Override
    public void restoreState(Bundle savedInstanceState) {
        super.restoreState(savedInstanceState);

        // Stock id comes from the arguments on first creation, from the saved state afterwards
        if (savedInstanceState == null) {
            stockId = getArguments().getString("stkID", "");
        } else {
            stockId = savedInstanceState.getString("stkID");
        }

        // The key is prefixed with the class's simple name so this page's toggle state stays apart
        // from other pages' preferences.
        isShowChart = getBooleanPref(TAG + "isShowChart", defaultShowChart);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        textProperties = PropertyLoader.getTextProperties(activity);
        configProperties = PropertyLoader.getConfigProperties(activity);

        int borderWidth = (int) ViewUtil.getScreenWidth(activity) / 5;

        rootView = inflater.inflate(LayoutRes.native_divided_every_year, container, false);

        RelativeLayout tabLayout = (RelativeLayout) rootView.findViewById(IdRes.tab_layout);
        // Tab bar height is the scaled size of 30 plus a fixed 20 pixels.
        tabLayout.getLayoutParams().height = (int) ViewUtil.getScaledSize(activity, 30) + 20;

        TextView textTitle = (TextView) rootView.findViewById(IdRes.text_main_title);
        textTitle.setText("股利分配");
        textTitle.setTextColor(-1973791);
        textTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ViewUtil.getScaledSize(activity, 16));

        RelativeLayout btnSwitch = (RelativeLayout) rootView.findViewById(IdRes.icon_background);
        btnSwitch.getLayoutParams().width = (int) ViewUtil.getScaledSize(activity, 30);
        btnSwitch.getLayoutParams().height = (int) ViewUtil.getScaledSize(activity, 30);
        btnSwitch.setBackgroundColor(-13880779);
        switchIcon = (ImageView) rootView.findViewById(IdRes.icon_diagram_list_switch);
        switchIcon.getLayoutParams().width = (int) ViewUtil.getScaledSize(activity, 16);
        switchIcon.getLayoutParams().height = (int) ViewUtil.getScaledSize(activity, 12);
        btnSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The toggle flips the flag, stores it, swaps the icon and posts a refresh;
                // uiHandler then shows or hides the chart from the new flag.
                isShowChart = !isShowChart;

                putBooleanPref(TAG + "isShowChart", isShowChart);

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if (isShowChart) {
                            switchIcon.setImageResource(DrawableRes.b_btn_swlist_small_n);
                        } else {
                            switchIcon.setImageResource(DrawableRes.b_btn_swchart_small_n);
                        }

                        uiHandler.sendEmptyMessage(0);
                    }
                });
            }
        });

        LinearLayout listItem = (LinearLayout) rootView.findViewById(IdRes.list_item);
        listItem.setBackgroundColor(-16184821);

        TextView itemYear = (TextView) rootView.findViewById(IdRes.item_year);
        itemYear.getLayoutParams().height = (int) ViewUtil.getScaledSize(activity, 20);
        itemYear.setText("年度");

        TextView cashItem = (TextView) rootView.findViewById(IdRes.cash_item);
        cashItem.getLayoutParams().height = (int) ViewUtil.getScaledSize(activity, 20);
        cashItem.setText("現金股利");
        cashItem.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ViewUtil.getScaledSize(activity, 12));

        TextView surplusItem = (TextView) rootView.findViewById(IdRes.surplus_item);
        surplusItem.getLayoutParams().height = (int) ViewUtil.getScaledSize(activity, 20);
        surplusItem.setText("盈餘配股");
        surplusItem.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ViewUtil.getScaledSize(activity, 12));

        TextView reserveItem = (TextView) rootView.findViewById(IdRes.reserve_item);
        reserveItem.getLayoutParams().height = (int) ViewUtil.getScaledSize(activity, 20);
        reserveItem.setText("公積配股");
        reserveItem.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ViewUtil.getScaledSize(activity, 12));

        TextView totalItem = (TextView) rootView.findViewById(IdRes.total_item);
        totalItem.getLayoutParams().height = (int) ViewUtil.getScaledSize(activity, 20);
        totalItem.setText("合計");
        totalItem.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ViewUtil.getScaledSize(activity, 12));

        chartLayout = (LinearLayout) rootView.findViewById(IdRes.month_layout);
        // Chart takes a third of the screen height minus two scaled 14-unit margins; on a
        // 1920-pixel screen where the scaled size is 28, that is 640 - 56 = 584 pixels.
        chartLayout.getLayoutParams().height = (int) ViewUtil.getScreenHeight(activity) / 3
                                               - ((int) ViewUtil.getScaledSize(activity, 14)) * 2;
        chartView = new BarChartView(activity);
        chartLayout.addView(chartView);
        chartView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (DEBUG) Log.d(TAG, "layout onTouch");
                // getTouchedIndex returns -1 when no bar is hit, so a touch on empty space keeps
                // the current selection but still triggers a refresh.
                int index = chartView.getTouchedIndex(motionEvent);
                if (index != -1) {
                    selectedIndex = index;
                }
                uiHandler.sendEmptyMessage(0);

                // Returning the chart's own result lets BarChartView keep handling the gesture
                // after the selection is read.
                return chartView.onTouchEvent(motionEvent);
            }
        });

        // Sets the starting icon and chart visibility from the restored flag, before any data
        // arrives.
        if (isShowChart) {
            switchIcon.setImageResource(DrawableRes.b_btn_swlist_small_n);
            chartLayout.setVisibility(View.GONE);
        } else {
            switchIcon.setImageResource(DrawableRes.b_btn_swchart_small_n);
            chartLayout.setVisibility(View.VISIBLE);
        }

        listView = (ListView) rootView.findViewById(IdRes.basedata_listview);

        adapter = new DividendAdapter();

        // dividends can already be filled when the view is built again for the same page, so the
        // new adapter gets the loaded rows right away.
        if (dividends != null) {
            adapter.setData(dividends);
        }

        listView.setAdapter(adapter);

        contentLayout = (LinearLayout) rootView.findViewById(IdRes.content_layout);
        noDataText = (TextView) rootView.findViewById(IdRes.no_data_text);
        noDataText.setText(textProperties.getProperty("LISTVIEW_NO_DATA"));
        noDataText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.getScaledSize(activity, 16));

        return rootView;
    }

    /**
     * Handler(Callback) binds to the looper of the thread that builds the fragment; every view
     * update in this page goes through message 0 here, from callbacks and listeners alike.
     */
    private Handler uiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    adapter.setData(dividends);
                    adapter.notifyDataSetChanged();
                    chartView.setData(dividends, barColors);
                    chartView.invalidate();
                    // The chart is first made visible unconditionally; with data the flag below
                    // then decides, but with no data it stays visible while the content is hidden.
                    chartLayout.setVisibility(View.VISIBLE);
                    if (dividends == null) {
                        contentLayout.setVisibility(View.GONE);
                        noDataText.setVisibility(View.VISIBLE);
                    } else {
                        contentLayout.setVisibility(View.VISIBLE);
                        noDataText.setVisibility(View.GONE);

                        if (isShowChart) {
                            chartLayout.setVisibility(View.GONE);
                        } else {
                            chartLayout.setVisibility(View.VISIBLE);
                        }

                        // Scrolls to the last bar or row chosen; it stays at 0 until a selection
                        // is made.
                        listView.setSelection(selectedIndex);
                    }
                    return true;
            }
            // Messages other than 0 are not handled here and are passed on.
            return false;
        }
    });

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears queued refreshes so none runs against views that have been released.
        uiHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDataLoaded() {
        super.onDataLoaded();

        // Simulated mode uses the primary channel; otherwise the request goes to the server
        // channel.
        if (GlobalConfig.isSimulatedMode()) {
            requestDividendData();
        } else {
            requestDividendDataS();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Binds one list row per dividend year; it reads the fragment's activity and chartView, so it
     * is only used after onCreateView has built the chart.
     */
    private class DividendAdapter extends BaseAdapter {

        private ArrayList<NativeDividenditem> data;
        private final int textColors[] = {-15954993, -43512, -5651437};
        private int rowHeight;
        private int textSize;

        /**
         * Also recomputes text size and row height, which getView uses, so setData has to run
         * before rows are first drawn; uiHandler calls it before every notifyDataSetChanged.
         */
        public void setData(ArrayList<NativeDividenditem> data) {

            this.data = data;

            textSize = (int) ViewUtil.getScaledSize(activity, 14);
            rowHeight = (int) ViewUtil.getScaledSize(activity, 32);
        }

        @Override
        public int getCount() {
            // A null or empty list both give zero rows, so getView is never asked for a row that
            // does not exist.
            if (data != null) {
                if (data != null && data.size() != 0) {
                    return data.size();
                } else {
                    return 0;
                }
            } else {
                return 0;
            }
        }

        @Override
        public Object getItem(int position) {
            // Returns no item objects; rows read straight from data by position.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            DividendViewHolder holder = null;

            View view = convertView;

            // Inflates and caches the row's text views only for a new row; a recycled row reuses
            // the holder stored in its tag.
            if (view == null) {
                holder = new DividendViewHolder();

                view = activity.getLayoutInflater()
                               .inflate(LayoutRes.stock_every_year_dividend_item, parent, false);

                AbsListView.LayoutParams listParams = (AbsListView.LayoutParams) view.getLayoutParams();

                holder.yearView = (TextView) view.findViewById(IdRes.item_year);
                holder.cashView = (TextView) view.findViewById(IdRes.item_cash);
                holder.surplusView = (TextView) view.findViewById(IdRes.item_surplus);
                holder.reserveView = (TextView) view.findViewById(IdRes.item_reserve);
                holder.totalView = (TextView) view.findViewById(IdRes.item_total);
                // Row height is forced to the scaled 32-unit value taken in setData.
                view.getLayoutParams().height = rowHeight;

                view.setTag(holder);
            } else {
                holder = (DividendViewHolder) view.getTag();
            }

            // The row matching the chart's selected bar gets the lighter highlight color; all
            // others get the base color.
            if (position == chartView.getSelectBarItem()) {
                view.setBackgroundColor(-14142665);
            } else {
                view.setBackgroundColor(-15657962);
            }

            // A null entry leaves the row's text as it was, so a recycled row can still show an
            // earlier year.
            if (data.get(position) != null) {
                holder.yearView.setText(data.get(position).rentYear);
                holder.yearView.setTextColor(-1973791);
                holder.yearView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

                holder.totalView.setText(data.get(position).total);
                holder.totalView.setTextColor(-1973791);
                holder.totalView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

                holder.cashView.setText(data.get(position).cash);
                holder.cashView.setTextColor(textColors[0]);
                holder.cashView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

                holder.surplusView.setText(data.get(position).surplus);
                holder.surplusView.setTextColor(textColors[1]);
                holder.surplusView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

                holder.reserveView.setText(data.get(position).reserve);
                holder.reserveView.setTextColor(textColors[2]);
                holder.reserveView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            }

            // A new listener is set on each bind so it captures the row's current position, which
            // keeps it right after views are recycled.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DividendViewHolder selectedHolder = (DividendViewHolder) v.getTag();
                    selectedIndex = position;
                    // Sends the row choice to the chart so both stay on the same year, then
                    // refreshes the list to move the highlight.
                    chartView.setSelectBarItem(selectedIndex);
                    uiHandler.sendEmptyMessage(0);
                }
            });

            return view;
        }
    }

    /**
     * Caches a row's five text views so getView skips findViewById on recycled rows.
     */
    private class DividendViewHolder {

        TextView yearView;
        TextView cashView;
        TextView surplusView;
        TextView reserveView;
        TextView totalView;
    }

    @Override
    public void saveState(Bundle saveBundle) {
        super.saveState(saveBundle);
        // Stored under the same "stkID" key that restoreState reads back.
        saveBundle.putString("stkID", stockId);
    }
}
