/*
 * Shows, for the stock in stockId, one list of dated five-column rows and, optionally, a bar chart
 * above it. onDataLoaded, and onResume when seeMore is set, first check a permission and the
 * market type. When they pass, they send a realtime query in simulated mode and a snapshot query
 * otherwise. The matching callback parses the reply into dataJson and itemArray and posts message
 * 0 to uiHandler, which rebinds the adapter, switches between the content and no-data views, and
 * feeds the chart. selectedRow is shared by list clicks and chart touches, and chartShown is
 * stored in a preference whose key starts with logTag.
 */
package com.drateto.function.dividend;

import com.drateto.function.BaseFragment;
import android.content.Intent;
import android.graphics.Color;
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

import com.drateto.function.BaseFragment;
import com.drateto.function.DrawableRes;
import com.drateto.function.IdRes;
import com.drateto.function.LayoutIds;
import com.drateto.function.StringIds;
import com.drateto.function.util.FunctionUtil;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.GlobalConfig;
import com.drateto.variable.object.KBarHelper;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.variable.utility.TextUtil;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.chart.DealerChartView;
import com.drateto.widget.util.ColorUtil;

import com.drateto.telegram.request.RequestBuilder;
import com.drateto.network.TelegramCallback;
import com.drateto.network.TelegramResponse;

import java.lang.reflect.Array;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpNewMDealerFragment extends NativePage {

    /**
     * Also the prefix of the preference key that stores chart visibility, so renaming the class
     * changes which stored setting is read.
     */
    private static String logTag = SpNewMDealerFragment.class.getSimpleName();

    private static boolean debugEnabled = false;

    /**
     * One row of five column headers per tab; only row 0 exists, and initTitles fills it after
     * onCreateView allocates the array.
     */
    protected String[][] titles;

    protected String stockId;

    /**
     * ARGB colour ints in header order: index 0 goes to firstTitle through index 3 to fourthTitle.
     */
    final int[] titleColors = {
            -8946047,
            -15954993,
            -20736,
            -20736
    };

    /**
     * Passed, together with barColors, to DealerChartView.setChartData each time tab 0 is drawn.
     */
    final int[] chartColors = {
            -15954993
    };

    final int[] barColors = {
            -20736
    };

    protected ListView listView;

    protected DataAdapter adapter;

    /**
     * Read from the preference in onCreate and onActivityResult and flipped by the switch icon;
     * message 0 shows or hides chartLayout from it.
     */
    protected boolean chartShown = true;

    /**
     * Fallback used when no chart-visibility preference has been stored yet.
     */
    private boolean defaultChartShown = true;

    /**
     * Nothing in this class assigns another value, so the chart and row binding only ever take
     * their tab-0 branches.
     */
    private int tabIndex = 0;

    private LinearLayout contentLayout;

    private View notSupportView;

    protected View rootView;

    protected LinearLayout tabLayout;

    private TextView chartTitle;

    private ImageView chartSwitchIcon;

    protected LinearLayout chartLayout;

    private LinearLayout chartViewLayout;

    protected DealerChartView chartView;

    private LinearLayout listTitleLayout;

    private TextView firstTitle;

    protected TextView secondTitle;

    protected TextView thirdTitle;

    protected TextView fourthTitle;

    /**
     * Last parsed reply. It is set to null on a parse error, on a stock change and on a failed
     * snapshot, and it is replayed through message 0 whenever the chart is toggled.
     */
    private JSONObject dataJson;

    /**
     * The "item" array under "root"; handler message 1 does nothing while it is null.
     */
    private JSONArray itemArray;

    /**
     * -1 means no row is selected. The chart highlight is applied only when this is below
     * visibleRowCount: with 15 visible rows, row 16 stays highlighted in the list while the chart
     * gets -1.
     */
    private int selectedRow = -1;

    /**
     * Upper bound, exclusive, on the row index the chart will highlight.
     */
    protected int visibleRowCount = 15;

    /**
     * Handles realtime replies. Both methods dismiss the progress dialog first, and a reply is
     * accepted only when statusCode and resultCode are 0 and the decoded text contains "000" at an
     * index greater than zero.
     */
    private final TelegramCallback dataCallback = new TelegramCallback() {

        @Override
        public void onTelegramReceived(TelegramResponse telegramResponse) {

            host.dismissProgress();

            if ((telegramResponse.statusCode == 0) && (telegramResponse.resultCode == 0)
                    && new String(telegramResponse.content).indexOf("000") > 0) {
                if (debugEnabled) {
                    Log.d(logTag, "telegramData.content=" + telegramResponse.content);
                }

                try {
                    // If either parse step throws, dataJson becomes null while itemArray keeps
                    // whatever it held before.
                    dataJson = new JSONObject(new String(telegramResponse.content));
                    itemArray = dataJson.getJSONObject("root").getJSONArray("item");
                } catch (JSONException e) {
                    e.printStackTrace();
                    dataJson = null;
                }

                // A null obj here makes the handler show the no-data text instead of the content.
                Message message = uiHandler.obtainMessage();
                message.what = 0;
                message.obj = dataJson;
                uiHandler.sendMessage(message);
            } else {
                ToastUtil.show(activity, telegramResponse.message);
                Message message = uiHandler.obtainMessage();
                message.what = 0;
                uiHandler.sendMessage(message);
            }

        }

        // On timeout, message 0 is sent without data, so the no-data view appears.
        @Override
        public void onTimeout() {
            host.dismissProgress();
            ToastUtil.show(activity, textProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            Message message = uiHandler.obtainMessage();
            message.what = 0;
            uiHandler.sendMessage(message);
        }
    };

    /**
     * Handles snapshot replies. Unlike dataCallback, it never dismisses the progress dialog, and
     * it reads the result code parsed from the raw bytes, which must equal "000".
     */
    private final TelegramCallback contentCallback = new TelegramCallback() {
        @Override
        public void onTelegramReceived(TelegramResponse telegramData) {
            // 交易結果代號
            String rc = ParserTelegram.parseResultCode(TextUtil.fromBytes(telegramData.data));

            if ((telegramData.statusCode == 0) && (telegramData.resultCode == 0) && rc.equals("000")) {
                if (debugEnabled) {
                    Log.d(logTag, "telegramData.content=" + telegramData.content);
                }

                try {
                    dataJson = new JSONObject(TextUtil.fromBytes(telegramData.data));
                    itemArray = dataJson.getJSONObject("root").getJSONArray("item");
                } catch (JSONException e) {
                    e.printStackTrace();
                    dataJson = null;
                }

                Message message = uiHandler.obtainMessage();
                message.what = 0;
                message.obj = dataJson;
                uiHandler.sendMessage(message);
            } else {
                // Failure clears both cached values, so later chart toggles and list clicks find
                // no data.
                dataJson = null;
                itemArray = null;
                ToastUtil.show(activity, telegramData.message);
                Message message = uiHandler.obtainMessage();
                message.what = 0;
                message.obj = dataJson;
                uiHandler.sendMessage(message);
            }
        }

        @Override
        public void onTimeout() {
            ToastUtil.show(activity, textProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            Message message = uiHandler.obtainMessage();
            message.what = 0;
            uiHandler.sendMessage(message);
        }
    };

    /**
     * Handler(Callback) binds to the Looper of the thread that builds the fragment, so network
     * callbacks reach the views through these messages instead of touching them directly.
     */
    private Handler uiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case 0:
                    // obj is null after a timeout or failure, and then the content is hidden.
                    JSONObject json = (JSONObject) message.obj;
                    if (json != null) {
                        // The adapter is rebound before rc is checked, so the rows of a reply
                        // whose rc is not "000" are still loaded, even though the list stays
                        // hidden.
                        adapter.setData(json, tabIndex);
                    }
                    try {
                        if (json != null && json.has("root")) {
                            // getString throws JSONException when "rc" is missing, which the catch
                            // below turns into the no-data view.
                            String rc = json.getJSONObject("root").getString("rc");
                            if (rc.equals("000")) {
                                contentLayout.setVisibility(View.VISIBLE);
                                noDataText.setVisibility(View.GONE);
                            } else {
                                contentLayout.setVisibility(View.GONE);
                                noDataText.setVisibility(View.VISIBLE);

                                return true;
                            }
                        } else {
                            contentLayout.setVisibility(View.GONE);
                            noDataText.setVisibility(View.VISIBLE);

                            return true;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        contentLayout.setVisibility(View.GONE);
                        noDataText.setVisibility(View.VISIBLE);

                        return true;
                    }

                    // Reached only when rc is "000"; every other path has already returned true.
                    if (chartShown) {
                        chartLayout.setVisibility(View.VISIBLE);
                        chartLayout.invalidate();

                        // The chart is fed only for tab 0, which is the only tab this class uses.
                        if (tabIndex == 0) {
                            chartView.setChartData(json, chartColors, barColors);
                            chartView.setVisibility(View.VISIBLE);
                            if (itemArray != null) {
                                if (selectedRow < visibleRowCount) {
                                    chartView.setSelectBarItem(selectedRow);
                                } else {
                                    chartView.setSelectBarItem(-1);
                                }
                            } else {
                                chartView.setSelectBarItem(-1);
                            }
                            chartView.invalidate();
                        }
                    } else {
                        chartLayout.setVisibility(View.GONE);
                    }

                    // notifyDataSetInvalidated makes the list rebuild its rows so the selection
                    // background follows selectedRow.
                    adapter.setSelectedIndex(tabIndex);
                    adapter.notifyDataSetInvalidated();

                    return true;

                // Sent after a list click: it only moves the chart highlight, because the click
                // handler redraws the list itself.
                case 1:
                    if (itemArray == null) {
                        return true;
                    }
                    if (tabIndex == 0) {
                        if (itemArray != null) {
                            if (selectedRow < visibleRowCount) {
                                chartView.setSelectBarItem(selectedRow);
                            } else {
                                chartView.setSelectBarItem(-1);
                            }
                        } else {
                            chartView.setSelectBarItem(-1);
                        }
                        chartView.invalidate();
                    }
                    return true;
                // Sent on every chart touch: it rebinds the list, scrolls to selectedRow, then
                // sends message 1 to move the chart highlight; the break leads to the final return
                // false.
                case 2:
                    adapter.setSelectedIndex(tabIndex);
                    adapter.notifyDataSetInvalidated();
                    listView.setSelection(selectedRow);
                    listView.invalidate();
                    uiHandler.sendEmptyMessage(1);
                    break;

                default:
                    break;
            }
            return false;
        }
    });

    /**
     * Used in simulated mode. A negative send state means dataCallback will not run, so the
     * progress dialog is dismissed here and a toast shows the text for that state.
     */
    private void requestRealtimeData() {
        String request = RequestBuilder.getInstance().getRealtimeQuery("SpNewMDealer", stockId);

        int sendState = PublishTelegram.getInstance().send(request, dataCallback);
        if (sendState < 0) {
            ToastUtil.show(activity, getResourceText(sendState));
            host.dismissProgress();
        }
    }

    /**
     * Sends through the server named "S" with contentCallback; on a negative send state only a
     * toast is shown, since this path does not manage the progress dialog.
     */
    private void requestSnapshotData() {
        String request = RequestBuilder.getInstance().getSnapshotQuery("SpNewMDealer", stockId);

        int sendState = PublishTelegram.getInstance().sendWithServer("S", request, contentCallback);
        if (sendState < 0) {
            ToastUtil.show(activity, getResourceText(sendState));
        }
    }

    /**
     * Switches to another stock. stockId becomes item.code, or "" when it is null, and the cached
     * reply and the selection are cleared. No request is sent here.
     */
    @Override
    public void onItemSelected2(STKItem item) {
        super.onItemSelected2(item);
        if (debugEnabled) {
            Log.d(logTag, "setSTKItem");
        }
        if (item.code != null) {
            stockId = item.code;
        } else {
            stockId = "";
        }
        dataJson = null;
        itemArray = null;
        selectedRow = -1;
        // With null data, DataAdapter.setData leaves its previous items in place and only resets
        // the tab and text size.
        adapter.setData(null, tabIndex);
    }

    /**
     * Only request code 1001 is handled: it rereads the chart preference, updates the icon and
     * replays message 0 with the cached dataJson.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1001:
                chartShown = getBooleanPref(logTag + "isShowChart", defaultChartShown);
                if (chartShown) {
                    chartSwitchIcon.setImageResource(DrawableRes.b_btn_swchart_small_n);
                } else {
                    chartSwitchIcon.setImageResource(DrawableRes.b_btn_swlist_small_n);
                }
                Message message = uiHandler.obtainMessage();
                message.what = 0;
                message.obj = dataJson;
                uiHandler.sendMessage(message);
                break;
        }
    }

    /**
     * Without saved state, the values come from the fragment arguments; with saved state, they
     * come from the keys written in onSaveInstanceState.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            // When nothing is saved, values come from the arguments, and stockId falls back to "".
            // When state is saved, it uses the keys written by onSaveInstanceState, with no default.
            stockId = getArguments().getString("stkID", "");
            stockItem = (STKItem) getArguments().getParcelable("stkItem");
        } else {
            stockId = savedInstanceState.getString("stkID");
            stockItem = (STKItem) savedInstanceState.getParcelable("stkItem");
        }
        // Read here so that onCreateView can set the icon and the chart visibility from it.
        chartShown = getBooleanPref(logTag + "isShowChart", defaultChartShown);
    }

    /**
     * Builds every view used by uiHandler (contentLayout, noDataText, chartLayout, chartView,
     * adapter), so messages 0 to 2 depend on this having run.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        textProperties = PropertyLoader.getMessageProperties(activity);
        configProperties = PropertyLoader.getConfigProperties(activity);

        int standWidth = (int) ViewUtil.getScreenWidth(activity) / 5;

        rootView = inflater.inflate(LayoutIds.native_sp_new_m_dealer_layout, container, false);
        rootView.setBackgroundColor(-15657962);

        int itemWidth = (int) (ViewUtil.getScreenWidth(activity) - ViewUtil.dpToPx(activity, 30) - 10.0F) / 4;

        tabLayout = (LinearLayout) rootView.findViewById(IdRes.tab_layout);
        // The tab strip is fixed at 30dp tall whatever its layout file says.
        tabLayout.getLayoutParams().height = (int) ViewUtil.dpToPx(activity, 30);

        chartTitle = (TextView) rootView.findViewById(IdRes.chart_title);
        chartTitle.setText("10日累計");

        RelativeLayout iconBg = (RelativeLayout) rootView.findViewById(IdRes.icon_background);
        iconBg.getLayoutParams().width = (int) ViewUtil.dpToPx(activity, 30);
        iconBg.getLayoutParams().height = (int) ViewUtil.dpToPx(activity, 30);
        iconBg.setBackgroundColor(-13880779);

        chartSwitchIcon = (ImageView) rootView.findViewById(IdRes.icon_diagram_list_switch);
        chartSwitchIcon.getLayoutParams().width = (int) ViewUtil.dpToPx(activity, 16);
        chartSwitchIcon.getLayoutParams().height = (int) ViewUtil.dpToPx(activity, 12);
        if (chartShown) {
            chartSwitchIcon.setImageResource(DrawableRes.b_btn_swchart_small_n);
        } else {
            chartSwitchIcon.setImageResource(DrawableRes.b_btn_swlist_small_n);
        }
        // The click flips and stores chartShown, asks a StockDetailPager parent to refresh its
        // adjacent pages, then updates the icon and replays message 0 so the chart region is shown
        // or hidden with the cached data.
        iconBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chartShown = !chartShown;
                putBooleanPref(logTag + "isShowChart", chartShown);
                BaseFragment pager = (BaseFragment) getParentFragment();
                // Adjacent pages are refreshed only when the value returned by getParentFragment() is a
                // StockDetailPager.
                if (pager != null && pager instanceof StockDetailPager) {
                    ((StockDetailPager) pager).refreshAdjacentPages();
                }
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (chartShown) {
                            chartSwitchIcon.setImageResource(DrawableRes.b_btn_swchart_small_n);
                        } else {
                            chartSwitchIcon.setImageResource(DrawableRes.b_btn_swlist_small_n);
                        }
                        Message message = uiHandler.obtainMessage();
                        message.what = 0;
                        message.obj = dataJson;
                        uiHandler.sendMessage(message);
                    }
                });
            }
        });

        chartLayout = (LinearLayout) rootView.findViewById(IdRes.chart_layout);

        chartViewLayout = (LinearLayout) rootView.findViewById(IdRes.chart_view_layout);
        // A third of the screen height minus 28dp; for example, 1920px at density 3 gives 640 - 42
        // * 2 = 556px.
        chartViewLayout.getLayoutParams().height = (int) ViewUtil.getScreenHeight(activity) / 3 - (int) ViewUtil.dpToPx(activity, 14) * 2;

        chartView = new DealerChartView(activity);
        // A touch that hits no bar (index -1) keeps the previous selection. Message 2 is sent for
        // every event, moves included, and the chart's own onTouchEvent result decides whether the
        // rest of the gesture is delivered.
        chartView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (debugEnabled) {
                    Log.d(logTag, "layout onTouch");
                }

                int r = chartView.getTouchIndex(event);

                if (r != -1) {
                    selectedRow = r;
                }
                uiHandler.sendEmptyMessage(2);

                return chartView.onTouchEvent(event);
            }
        });
        chartViewLayout.addView(chartView);

        // Sets the initial visibility before any data arrives; message 0 later sets it again.
        if (chartShown) {
            chartLayout.setVisibility(View.VISIBLE);
        } else {
            chartLayout.setVisibility(View.GONE);
        }

        // ====== List region ======
        // Title
        titles = (String[][]) Array.newInstance(String.class, 1, 5);
        // Must follow the allocation just above and come before the header setText calls, which
        // read titles[tabIndex][0..4].
        initTitles();

        listTitleLayout = (LinearLayout) rootView.findViewById(IdRes.list_view_title);
        listTitleLayout.setBackgroundColor(-16184821);
        TextView dateTitle = (TextView) listTitleLayout.findViewById(IdRes.date_title);
        dateTitle.getLayoutParams().height = (int) ViewUtil.dpToPx(activity, 18);
        dateTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ViewUtil.dpToPx(activity, 12));
        dateTitle.setTextColor(-8946047);
        // The five header TextViews take columns 0 to 4 of the current tab's title row, in order.
        dateTitle.setText(titles[tabIndex][0]);

        firstTitle = (TextView) listTitleLayout.findViewById(IdRes.first_title);
        firstTitle.getLayoutParams().height = (int) ViewUtil.dpToPx(activity, 18);
        firstTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ViewUtil.dpToPx(activity, 12));
        firstTitle.setTextColor(titleColors[0]);
        firstTitle.setText(titles[tabIndex][1]);

        secondTitle = (TextView) listTitleLayout.findViewById(IdRes.second_title);
        secondTitle.getLayoutParams().height = (int) ViewUtil.dpToPx(activity, 18);
        secondTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ViewUtil.dpToPx(activity, 12));
        secondTitle.setTextColor(titleColors[1]);
        secondTitle.setText(titles[tabIndex][2]);

        thirdTitle = (TextView) listTitleLayout.findViewById(IdRes.third_title);
        thirdTitle.getLayoutParams().height = (int) ViewUtil.dpToPx(activity, 18);
        thirdTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ViewUtil.dpToPx(activity, 12));
        thirdTitle.setTextColor(titleColors[2]);
        thirdTitle.setText(titles[tabIndex][3]);

        fourthTitle = (TextView) listTitleLayout.findViewById(IdRes.fourth_title);
        fourthTitle.getLayoutParams().height = (int) ViewUtil.dpToPx(activity, 18);
        fourthTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ViewUtil.dpToPx(activity, 12));
        fourthTitle.setTextColor(titleColors[3]);
        fourthTitle.setText(titles[tabIndex][4]);

        listView = (ListView) rootView.findViewById(IdRes.basedata_listview);
        adapter = new DataAdapter();
        // When the view is recreated, an already parsed reply is bound at once instead of waiting
        // for a new request.
        if (dataJson != null) {
            adapter.setData(dataJson, tabIndex);
        }
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(adapter);

        // Shown or hidden by both the permission check and message 0's rc check.
        contentLayout = (LinearLayout) rootView.findViewById(IdRes.content_layout);

        // ====== List region ======

        noDataText = (TextView) rootView.findViewById(IdRes.no_data_text);
        // noDataText is the view message 0 shows whenever the reply is missing, unparsable or has
        // an rc other than "000".
        noDataText.setText(textProperties.getProperty("LISTVIEW_NO_DATA"));
        noDataText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(activity, 16));

        // Shown in place of contentLayout when the permission or market check in onDataLoaded or
        // onResume fails.
        notSupportView = rootView.findViewById(IdRes.view_not_support);
        notSupportView.setBackgroundColor(Color.BLACK);
        ((TextView) notSupportView.findViewById(IdRes.text)).setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(activity, 16));
        ((TextView) notSupportView.findViewById(IdRes.text)).setText(textProperties.getProperty("FUNCTION_NOT_SUPPORT_2"));

        return rootView;
    }

    /**
     * Drops pending messages so none of them reaches views whose fragment view is gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        uiHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Caches a row's five TextViews in the row's tag so a recycled row skips findViewById.
     */
    private class ViewHolder {
        int         position;
        TextView    dateView;
        TextView    oneView;
        TextView    twoView;
        TextView    threeView;
        TextView    fourView;
    }

    /**
     * Row count is the length of the "item" array; each row reads its fields by position straight
     * from that array.
     */
    public class DataAdapter extends BaseAdapter {
        protected JSONArray items;
        private JSONObject data;
        private int tabIndex = 0;
        private int textSize;

        /**
         * With non-null data, items is replaced, or set to null when "root" or "item" is missing;
         * with null data, items is left unchanged. The text size is recomputed as 14dp on every
         * call.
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

        public void setSelectedIndex(int selectedIndex) {
            this.tabIndex = selectedIndex;
        }

        /**
         * Zero rows while items is null, so the list shows nothing before the first successful
         * parse.
         */
        @Override
        public int getCount() {
            return items != null ? items.length() : 0;
        }

        /**
         * Returns null because rows are read directly from items rather than through this method.
         */
        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Inflates or reuses a row, paints its selection background, then binds the fields "a" to
         * "e" of the item at this position.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;

            if (convertView == null) {
                holder = new ViewHolder();
                convertView = activity.getLayoutInflater().inflate(LayoutIds.sp_native_common_listview_five_item, parent, false);

                holder.dateView = (TextView) convertView.findViewById(IdRes.item_date);
                holder.dateView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                holder.dateView.setTextColor(-1973791);

                holder.oneView = (TextView) convertView.findViewById(IdRes.item_one);
                holder.oneView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                holder.oneView.setTextColor(-1973791);

                holder.twoView = (TextView) convertView.findViewById(IdRes.item_two);
                holder.twoView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                holder.twoView.setTextColor(-1973791);

                holder.threeView = (TextView) convertView.findViewById(IdRes.item_three);
                holder.threeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                holder.threeView.setTextColor(-1973791);

                holder.fourView = (TextView) convertView.findViewById(IdRes.item_four);
                holder.fourView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                holder.fourView.setTextColor(-1973791);

                // Fixes the row at 32dp; the layout params exist because the row was inflated
                // against parent.
                convertView.getLayoutParams().height = (int) ViewUtil.dpToPx(activity, 32);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
                holder.position = position;
            }

            // The highlight is drawn only when a row is selected and this position matches it;
            // every other row gets the normal background.
            if (selectedRow != -1 && position == selectedRow) {
                convertView.setBackgroundColor(-14142665);
            } else {
                convertView.setBackgroundColor(-15657962);
            }

            try {
                // Each column is a fifth of the screen width minus 10px, for example 1080 / 5 - 10
                // = 206px. "b" and "c" are coloured by comparing them with "0" after their commas
                // are removed ("-1,234" becomes "-1234"), and "e" after its "%" is removed.
                if (tabIndex == 0) {
                    holder.threeView.setVisibility(View.VISIBLE);
                    ViewUtil.setAutoText(holder.dateView, items.getJSONObject(position).optString("a"),
                            (int) ViewUtil.getScreenWidth(activity) / 5 - 10, textSize);
                    ViewUtil.setAutoTextWithColor(holder.oneView, items.getJSONObject(position).optString("b"),
                            (int) ViewUtil.getScreenWidth(activity) / 5 - 10, textSize,
                            ColorUtil.getCompareColor("0", items.getJSONObject(position).optString("b").replace(",", "")));

                    ViewUtil.setAutoTextWithColor(holder.twoView, items.getJSONObject(position).optString("c"),
                            (int) ViewUtil.getScreenWidth(activity) / 5 - 10, textSize,
                            ColorUtil.getCompareColor("0", items.getJSONObject(position).optString("c").replace(",", "")));
                    ViewUtil.setAutoText(holder.threeView, items.getJSONObject(position).optString("d"),
                            (int) ViewUtil.getScreenWidth(activity) / 5 - 10, textSize);
                    ViewUtil.setAutoTextWithColor(holder.fourView, items.getJSONObject(position).optString("e"),
                            (int) ViewUtil.getScreenWidth(activity) / 5 - 10, textSize,
                            ColorUtil.getCompareColor("0", items.getJSONObject(position).optString("e").replace("%", "")));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // A new listener is set on each bind so the captured position matches the row's
            // current item. It stores selectedRow, sends message 1 for the chart, and redraws the
            // list for the highlight.
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ViewHolder holderInner = (ViewHolder) v.getTag();

                    selectedRow = position;
                    uiHandler.sendEmptyMessage(1);

                    adapter.notifyDataSetChanged();

                }
            });
            return convertView;
        }

    }

    /**
     * Both modes share the same check: permission "100054" and a supported market type. Simulated
     * mode sends the realtime query; otherwise the snapshot query is sent.
     */
    @Override
    public void onDataLoaded() {
        super.onDataLoaded();
        if (GlobalConfig.isSimulatedMode()) {
            if (FunctionUtil.hasPermission(activity, stockItem, "100054") && !KBarHelper.isUnsupported(activity, stockItem.marketType)) {
                contentLayout.setVisibility(View.VISIBLE);
                notSupportView.setVisibility(View.GONE);
                requestRealtimeData();
            } else {
                contentLayout.setVisibility(View.GONE);
                notSupportView.setVisibility(View.VISIBLE);
            }
            return;
        }
        if (FunctionUtil.hasPermission(activity, stockItem, "100054") && !KBarHelper.isUnsupported(activity, stockItem.marketType)) {
            contentLayout.setVisibility(View.VISIBLE);
            notSupportView.setVisibility(View.GONE);
            requestSnapshotData();
        } else {
            contentLayout.setVisibility(View.GONE);
            notSupportView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Repeats the onDataLoaded request logic only when seeMore is set.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (seeMore) {
            if (GlobalConfig.isSimulatedMode()) {
                if (FunctionUtil.hasPermission(activity, stockItem, "100054") && !KBarHelper.isUnsupported(activity, stockItem.marketType)) {
                    contentLayout.setVisibility(View.VISIBLE);
                    notSupportView.setVisibility(View.GONE);
                    requestRealtimeData();
                } else {
                    contentLayout.setVisibility(View.GONE);
                    notSupportView.setVisibility(View.VISIBLE);
                }
                return;
            }
            if (FunctionUtil.hasPermission(activity, stockItem, "100054") && !KBarHelper.isUnsupported(activity, stockItem.marketType)) {
                contentLayout.setVisibility(View.VISIBLE);
                notSupportView.setVisibility(View.GONE);
                requestSnapshotData();
            } else {
                contentLayout.setVisibility(View.GONE);
                notSupportView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Writes the keys that onCreate reads back when it receives saved state.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones onCreate reads back from saved state.
        outState.putString("stkID", stockId);
        outState.putParcelable("stkItem", stockItem);
    }

    /**
     * Replaces row 0 of titles with five headers, and prefixes the third and fourth with the
     * Circle string resource.
     */
    public void initTitles() {
        String Circle = activity.getResources().getString(StringIds.Circle);
        titles[0] = new String[]{"日期", "主力增減", Circle + "10日累計", Circle + "收盤價", "股價幅度"};
    }

}
