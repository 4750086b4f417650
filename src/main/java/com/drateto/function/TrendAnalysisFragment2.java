/*
 * Builds a two-pane trend screen: an upper list with one row per entry of a comma-separated
 * left-title property, and a lower fixed panel with three icons and three vertical rating bars.
 * Label arrays come from message properties on first creation and from the saved Bundle
 * afterwards. onCreateView sizes each column by dividing the screen width by the number of top
 * titles. onDataLoaded sends a telegram for the last selected stock code, and the callback only
 * reports errors and timeouts as toasts. Window-touch notifications from the observer registry are
 * posted to uiHandler, which can hide or show the root view.
 */
package com.drateto.function;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.Gravity;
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

import com.drateto.network.TelegramCallback;
import com.drateto.network.TelegramEvent;
import com.drateto.network.TelegramResponse;
import com.drateto.telegram.request.RequestBuilder;
import com.drateto.skin.theme.color.ThemeColors;
import com.drateto.function.object.AppState;
import com.drateto.function.object.StockItemListener;
import com.drateto.function.util.FunctionUtil;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.GlobalConfig;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.ColorUtil;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.VerticalRatingBar;

public class TrendAnalysisFragment2 extends BaseFragment implements StockItemListener
{
    /**
     * Written only by onItemSelected2; if onDataLoaded runs before any selection, the request is
     * built from this initial value.
     */
    private String stockCode = "";

    private View rootView;

    /**
     * Index 0 is the upper title and index 1 the update-time label; onCreateView reads both, so
     * the property needs at least two comma-separated entries.
     */
    private String[] upWindowTop;
    /**
     * One header cell per entry; the entry count also sets the column width, and the first cell is
     * kept invisible.
     */
    private String[] upWindowTopName;
    /**
     * Each entry becomes one row of TrendAdapter, so its length is the list's item count.
     */
    private String[] upWindowLeftName;
    private TextView upTitle;
    private TextView upUpdateTime;
    private TextView upUpdateTimeValue;
    private ListView upListView;
    private TrendAdapter upAdapter;
    /**
     * Screen width divided by the header count and truncated, e.g. 1080 px with 6 headers gives
     * 180 px per column.
     */
    private int upWindowItemWidth;
    /**
     * Row height of 30 scaled units, applied by TrendAdapter to each row and to each of its cell
     * layouts.
     */
    private int upItemHeight;

    private String[] downWindowTop;
    private String[] downWindowTopName;
    private String[] downWindowLeftName;
    private TextView downTitle;
    private TextView downUpdateTime;
    private TextView downUpdateTimeValue;
    /**
     * Same split as the upper width, using downWindowTopName; the two lower rows use it for their
     * title and icon texts.
     */
    private int downWindowItemWidth;

    private ImageView iconA, iconB, iconC;
    private TextView iconAText, iconBText, iconCText;

    private VerticalRatingBar ratingBarA, ratingBarB, ratingBarC;

    private GestureDetector gestureDetector;

    /**
     * Handler(Callback) binds to the looper of the thread that constructs the fragment, so both
     * message kinds run there. What 0 refreshes the list and what 1 carries a touch status from
     * onObserverNotify.
     */
    private Handler uiHandler = new Handler(new Handler.Callback()
    {
        @Override
        public boolean handleMessage(Message msg)
        {
            switch(msg.what)
            {
                case 0:
                    // Posted by TrendAdapter.setItemSize so rows are rebuilt with the new icon
                    // size.
                    upAdapter.notifyDataSetChanged();
                    return true;
                case 1:
                    // Acts only when this fragment's configured page is not the current page; on
                    // the current page touches leave visibility unchanged. The config key and
                    // status strings must match exactly, trailing space included: "TOUCH_DOWN "
                    // hides the view, and any other status shows it.
                    if(config.getInt("PAGE ") != FunctionUtil.getCurrentPage(config))
                    {
                        String status = msg.getData().getString("TOUCH ");
                        if(status.equals("TOUCH_DOWN "))
                            rootView.setVisibility(View.GONE);
                        else
                            rootView.setVisibility(View.VISIBLE);
                    }
                    return true;
                // Returning false marks any other message as unhandled by this callback.
                default:
                    return false;
            }
        }
    });

    /**
     * Success responses need no handling here; only a nonzero result or error code, or a timeout,
     * produces a toast.
     */
    private TelegramCallback dataCallback = new TelegramCallback()
    {
        @Override
        public void onResponse(TelegramResponse response)
        {
            // Either code being nonzero is enough, e.g. resultCode 0 with errorCode 5 still shows
            // the server message.
            if(response.resultCode != 0 || response.errorCode != 0)
                ToastUtil.show(activity, response.message);
        }

        @Override
        public void onTimeout()
        {
            ToastUtil.show(activity, textProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
        }
    };

    /**
     * send returns a request id; a negative id is an error code, which getResourceText turns into
     * the toast text, and the callback is then not expected to fire for that send.
     */
    private void requestData(String id)
    {
        int requestId = PublishTelegram.getInstance().send(RequestBuilder.getInstance().buildRequest(id), dataCallback);
        if(requestId < 0)
            ToastUtil.show(activity, getResourceText(requestId));
    }

    @Override
    public void onItemSelected2(STKItem stkItem)
    {
        // Only stores the code; nothing is requested until onDataLoaded.
        stockCode = stkItem.code;
    }

    /**
     * Quote pushes are ignored; this screen updates only through requestData.
     */
    @Override
    protected void onQuoteUpdate(TelegramEvent e) {}

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // The else-if belongs to the inner if, so the whole chain runs only in composite mode on
        // build 3. "Medium" is checked first and wins over "Simple": it sends request code 1 with
        // result 0, while "Simple" sends 111 with the configured Area. Both pass FunctionCode in
        // the Intent; with neither flag nothing is sent.
        if(composite && GlobalConfig.buildNumber == 3)
            if(config.getBoolean("Medium"))
            {
                Intent intent = new Intent();
                intent.putExtra("FunctionCode", config.getString("FunctionCode"));
                getParentFragment().onActivityResult(1, 0, intent);
            }
            else if(config.getBoolean("Simple"))
            {
                Intent intent = new Intent();
                intent.putExtra("FunctionCode", config.getString("FunctionCode"));
                getParentFragment().onActivityResult(111, config.getInt("Area"), intent);
            }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Loaded before the saved-state branch because the first-launch branch and the callbacks
        // read textProperties.
        textProperties = PropertyLoader.getMessageProperties(activity);
        configProperties = PropertyLoader.getConfigProperties(activity);

        if(savedInstanceState == null)
        {
            // split(",") yields one entry per comma-separated value, e.g. "A,B,C" gives three
            // columns.
            upWindowTop = textProperties.getProperty("TREND_ANALYSIS_V2_UP_WINDOW_TOP_FUNCTION_NAME").split(",");
            upWindowTopName = textProperties.getProperty("TREND_ANALYSIS_V2_UP_WINDOW_TOP_TITLE_NAME").split(",");
            upWindowLeftName = textProperties.getProperty("TREND_ANALYSIS_V2_UP_WINDOW_LEFT_TITLE_NAME").split(",");

            downWindowTop = textProperties.getProperty("TREND_ANALYSIS_V2_DOWN_WINDOW_TOP_FUNCTION_NAME").split(",");
            downWindowTopName = textProperties.getProperty("TREND_ANALYSIS_V2_DOWN_WINDOW_TOP_TITLE_NAME").split(",");
            downWindowLeftName = textProperties.getProperty("TREND_ANALYSIS_V2_DOWN_WINDOW_LEFT_TITLE_NAME").split(",");
        }
        else
        {
            // Restoring from the Bundle keeps the labels across recreation without reading the
            // properties again; the keys match those written in onSaveInstanceState.
            upWindowTop = savedInstanceState.getStringArray("upWindowTop");
            upWindowTopName = savedInstanceState.getStringArray("upWindowTopName");
            upWindowLeftName = savedInstanceState.getStringArray("upWindowLeftName");
            downWindowTop = savedInstanceState.getStringArray("downWindowTop");
            downWindowTopName = savedInstanceState.getStringArray("downWindowTopName");
            downWindowLeftName = savedInstanceState.getStringArray("downWindowLeftName");
            upWindowItemWidth = savedInstanceState.getInt("upWindowItemWidth");
            downWindowItemWidth = savedInstanceState.getInt("downWindowItemWidth");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        pendingListener = true;

        super.onCreateView(inflater, container, savedInstanceState);

        // attachToRoot is false, so the container attaches the returned view itself.
        rootView = inflater.inflate(LayoutRes.fragment_trend_analysis_v2, container, false);

        config.getInt("STATUS", 0);
        // Paired with the unregister calls in onDestroyView; touch notifications then reach
        // onObserverNotify.
        AppState.observerRegistry.register(this, EnumSet.ObserverType.WINDOW_CHANGE);
        AppState.observerRegistry.register(this, EnumSet.ObserverType.WINDOW_TOUCH);

        rootView.setBackgroundColor(ColorUtil.getColor(ThemeColors.backgroundColor));

        RelativeLayout upUpdateTimeLayout = rootView.findViewById(IdRes.up_update_time_layout);
        // The header strip is 24 scaled units high on a dark gray background.
        upUpdateTimeLayout.getLayoutParams().height = (int)ViewUtil.getScaledSize(activity, 24);
        upUpdateTimeLayout.setBackgroundColor(Color.DKGRAY);
        upTitle = rootView.findViewById(IdRes.up_title);
        upTitle.setTextColor(ColorUtil.getColor(ThemeColors.headerTextColor));
        // The title may use a third of the screen width; the update label and its value may each
        // use two thirds.
        ViewUtil.setTextFit(upTitle, upWindowTop[0], (int)ViewUtil.getScreenWidth(activity) / 3, ViewUtil.getScaledSize(activity, 14));
        upUpdateTime = rootView.findViewById(IdRes.up_update_time);
        upUpdateTime.setTextColor(ColorUtil.getColor(ThemeColors.headerTextColor));
        ViewUtil.setTextFit(upUpdateTime, upWindowTop[1], (int)ViewUtil.getScreenWidth(activity) * 2 / 3, ViewUtil.getScaledSize(activity, 14));
        upUpdateTimeValue = rootView.findViewById(IdRes.up_update_time_value);
        upUpdateTimeValue.setTextColor(ColorUtil.getColor(ThemeColors.headerTextColor));
        // This placeholder text remains until something sets a real update time.
        ViewUtil.setTextFit(upUpdateTimeValue, "-/- -:-", (int)ViewUtil.getScreenWidth(activity) * 2 / 3, ViewUtil.getScaledSize(activity, 14));

        LinearLayout upTrendTopTitleLayout = rootView.findViewById(IdRes.up_trend_top_title_layout);
        upTrendTopTitleLayout.getLayoutParams().height = (int)ViewUtil.getScaledSize(activity, 24);
        upTrendTopTitleLayout.setBackgroundColor(ColorUtil.getColor(ThemeColors.headerBackgroundColor));

        int upWindowTopNameLen = upWindowTopName.length;
        // Computed here rather than in onCreate because it needs the activity's screen width; it
        // also sets the width of each row title.
        upWindowItemWidth = (int)(ViewUtil.getScreenWidth(activity) / upWindowTopNameLen);
        upItemHeight = (int)ViewUtil.getScaledSize(activity, 30);
        // Width 0 with weight 1 splits the header row equally among the cells. The same params
        // instance is reused for the lower header row.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
        params.weight = 1;
        for(int i = 0; i < upWindowTopNameLen; i++)
        {
            TextView textView = new TextView(activity);
            ViewUtil.setTextFitWithColor(textView, upWindowTopName[i], upWindowItemWidth, ViewUtil.getScaledSize(activity, 14), ColorUtil.getColor(ThemeColors.headerTextColor));
            textView.setGravity(Gravity.CENTER);
            // INVISIBLE rather than GONE keeps the cell's width, so the headers stay aligned above
            // the icon columns while the title column header stays blank.
            if(i == 0)
                textView.setVisibility(View.INVISIBLE);
            upTrendTopTitleLayout.addView(textView, params);
        }

        upListView = rootView.findViewById(IdRes.up_trend_listview);
        upAdapter = new TrendAdapter();
        // Icons are 15 by 15 scaled units; setItemSize also posts message 0 to refresh the list.
        upAdapter.setItemSize((int)ViewUtil.getScaledSize(activity, 15), (int)ViewUtil.getScaledSize(activity, 15));
        upListView.setAdapter(upAdapter);

        //-----------------------下方視窗-----------------------

        RelativeLayout downUpdateTimeLayout = rootView.findViewById(IdRes.down_update_time_layout);
        downUpdateTimeLayout.getLayoutParams().height = (int)ViewUtil.getScaledSize(activity, 24);
        downUpdateTimeLayout.setBackgroundColor(Color.DKGRAY);
        downTitle = rootView.findViewById(IdRes.down_title);
        downTitle.setTextColor(ColorUtil.getColor(ThemeColors.headerTextColor));
        ViewUtil.setTextFit(downTitle, downWindowTop[0], (int)ViewUtil.getScreenWidth(activity) / 3, ViewUtil.getScaledSize(activity, 14));
        downUpdateTime = rootView.findViewById(IdRes.down_update_time);
        downUpdateTime.setTextColor(ColorUtil.getColor(ThemeColors.headerTextColor));
        ViewUtil.setTextFit(downUpdateTime, downWindowTop[1], (int)ViewUtil.getScreenWidth(activity) * 2 / 3, ViewUtil.getScaledSize(activity, 14));
        downUpdateTimeValue = rootView.findViewById(IdRes.down_update_time_value);
        downUpdateTimeValue.setTextColor(ColorUtil.getColor(ThemeColors.headerTextColor));
        ViewUtil.setTextFit(downUpdateTimeValue, "-/- -:-", (int)ViewUtil.getScreenWidth(activity) * 2 / 3, ViewUtil.getScaledSize(activity, 14));

        LinearLayout downTrendTopTitleLayout = rootView.findViewById(IdRes.down_trend_top_title_layout);
        downTrendTopTitleLayout.getLayoutParams().height = (int)ViewUtil.getScaledSize(activity, 24);
        downTrendTopTitleLayout.setBackgroundColor(ColorUtil.getColor(ThemeColors.headerBackgroundColor));

        int downWindowTopNameLen = downWindowTopName.length;
        // Same equal split as the upper pane, based on the lower header count.
        downWindowItemWidth = (int)(ViewUtil.getScreenWidth(activity) / downWindowTopNameLen);
        ViewUtil.getScaledSize(activity, 30);
        for(int i = 0; i < downWindowTopNameLen; i++)
        {
            TextView textView = new TextView(activity);
            ViewUtil.setTextFitWithColor(textView, downWindowTopName[i], downWindowItemWidth, ViewUtil.getScaledSize(activity, 14), ColorUtil.getColor(ThemeColors.headerTextColor));
            textView.setGravity(Gravity.CENTER);
            if(i == 0)
                textView.setVisibility(View.INVISIBLE);
            // Reuses the weighted params from the upper header loop, so the lower header cells
            // also share the row equally.
            downTrendTopTitleLayout.addView(textView, params);
        }

        //趨勢一欄
        LinearLayout trendOneLayout = rootView.findViewById(IdRes.down_trend_data_one_layout);
        trendOneLayout.setBackgroundColor(ColorUtil.getColor(ThemeColors.backgroundColor));
        // Each lower row is 60 scaled units high; it reads downWindowLeftName[0] here and [1] in
        // the second row, so that array needs two entries.
        trendOneLayout.getLayoutParams().height = (int)ViewUtil.getScaledSize(activity, 60);
        TextView trendOneTitle = rootView.findViewById(IdRes.title_one);
        ViewUtil.setTextFitWithColor(trendOneTitle, downWindowLeftName[0], downWindowItemWidth, ViewUtil.getScaledSize(activity, 14), ColorUtil.getColor(ThemeColors.textColor));

        iconA = rootView.findViewById(IdRes.icon_a);
        iconA.getLayoutParams().height = (int)ViewUtil.getScaledSize(activity, 20);
        iconA.getLayoutParams().width = (int)ViewUtil.getScaledSize(activity, 20);
        // Images and texts are fixed here: A and C show the up circle, B the down circle, and each
        // text shows "-".
        iconA.setImageResource(DrawableRes.icon_circle_up);
        iconAText = rootView.findViewById(IdRes.icon_a_text);
        ViewUtil.setTextFitWithColor(iconAText, "-", downWindowItemWidth, ViewUtil.getScaledSize(activity, 14), ColorUtil.getColor(ThemeColors.textColor));

        iconB = rootView.findViewById(IdRes.icon_b);
        iconB.getLayoutParams().height = (int)ViewUtil.getScaledSize(activity, 20);
        iconB.getLayoutParams().width = (int)ViewUtil.getScaledSize(activity, 20);
        iconB.setImageResource(DrawableRes.icon_circle_down);
        iconBText = rootView.findViewById(IdRes.icon_b_text);
        ViewUtil.setTextFitWithColor(iconBText, "-", downWindowItemWidth, ViewUtil.getScaledSize(activity, 14), ColorUtil.getColor(ThemeColors.textColor));

        iconC = rootView.findViewById(IdRes.icon_c);
        iconC.getLayoutParams().height = (int)ViewUtil.getScaledSize(activity, 20);
        iconC.getLayoutParams().width = (int)ViewUtil.getScaledSize(activity, 20);
        iconC.setImageResource(DrawableRes.icon_circle_up);
        iconCText = rootView.findViewById(IdRes.icon_c_text);
        ViewUtil.setTextFitWithColor(iconCText, "-", downWindowItemWidth, ViewUtil.getScaledSize(activity, 14), ColorUtil.getColor(ThemeColors.textColor));

        // The divider is one pixel high, set in raw pixels rather than scaled units.
        rootView.findViewById(IdRes.divide_line).getLayoutParams().height = 1;
        rootView.findViewById(IdRes.divide_line).setBackgroundColor(0xFF24292C);

        //趨勢二欄
        LinearLayout trendTwoLayout = rootView.findViewById(IdRes.down_trend_data_two_layout);
        trendTwoLayout.setBackgroundColor(ColorUtil.getColor(ThemeColors.backgroundColor));
        trendTwoLayout.getLayoutParams().height = (int)ViewUtil.getScaledSize(activity, 60);
        TextView trendTwoTitle = rootView.findViewById(IdRes.title_two);
        ViewUtil.setTextFitWithColor(trendTwoTitle, downWindowLeftName[1], downWindowItemWidth, ViewUtil.getScaledSize(activity, 14), ColorUtil.getColor(ThemeColors.textColor));
        ratingBarA = rootView.findViewById(IdRes.rating_bar_a);
        // setLevel takes a level and an ARGB color; the three bars get fixed levels 1, 5 and 2.
        ratingBarA.setLevel(1, 0xFFAF0000); // 紅色
        ratingBarB = rootView.findViewById(IdRes.rating_bar_b);
        ratingBarB.setLevel(5, 0xFF008400); // 绿色
        ratingBarC = rootView.findViewById(IdRes.rating_bar_c);
        ratingBarC.setLevel(2, 0xFFAF0000); // 紅色

        // The gesture handling is wired only in composite mode, and onDestroyView unregisters the
        // observers in either mode.
        if(composite)
        {
            config.getInt("STATUS", 0);
            AppState.observerRegistry.register(this, EnumSet.ObserverType.WINDOW_CHANGE);
            AppState.observerRegistry.register(this, EnumSet.ObserverType.WINDOW_TOUCH);
            // One detector serves both touch listeners, so a double tap on the root view or on the
            // list reaches GestureListener.
            gestureDetector = new GestureDetector(activity, new GestureListener());
            rootView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event)
                {
                    // Returning true consumes every event, so the view's own touch handling never
                    // runs; taps and scrolls only reach the detector.
                    gestureDetector.onTouchEvent(event);
                    return true;
                }
            });
            upListView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event)
                {
                    // Same as for the root view: the ListView's own onTouchEvent is skipped, so
                    // scrolling and item clicks do not run on it.
                    gestureDetector.onTouchEvent(event);
                    return true;
                }
            });
        }
        return rootView;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();

        // Queued messages are dropped after the host is told, so no pending what 0 or 1 touches
        // the adapter or rootView once the view is gone.
        host.onFragmentViewDestroyed();
        uiHandler.removeCallbacksAndMessages(null);

        AppState.observerRegistry.unregister(this, EnumSet.ObserverType.WINDOW_CHANGE);
        AppState.observerRegistry.unregister(this, EnumSet.ObserverType.WINDOW_TOUCH);
    }

    @Override
    public void onDataLoaded()
    {
        // Uses whatever code onItemSelected2 stored last.
        requestData(stockCode);
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Keys must stay identical to those read back in onCreate.
        outState.putStringArray("upWindowTop", upWindowTop);
        outState.putStringArray("upWindowTopName", upWindowTopName);
        outState.putStringArray("upWindowLeftName", upWindowLeftName);
        outState.putStringArray("downWindowTop", downWindowTop);
        outState.putStringArray("downWindowTopName", downWindowTopName);
        outState.putStringArray("downWindowLeftName", downWindowLeftName);
        outState.putInt("upWindowItemWidth", upWindowItemWidth);
        outState.putInt("downWindowItemWidth", downWindowItemWidth);
    }

    @Override
    public void onObserverNotify(EnumSet.ObserverType type, Bundle status, Bundle data)
    {
        // For WINDOW_CHANGE, the status Bundle is expected to carry AFTER_STATUS.
        if(type == EnumSet.ObserverType.WINDOW_CHANGE)
        {
            status.getInt("AFTER_STATUS");
        }
        else if(type == EnumSet.ObserverType.WINDOW_TOUCH)
        {
            // The touch Bundle is passed on unchanged; uiHandler reads its "TOUCH " value on its
            // looper, so views are changed there rather than on the notifying thread.
            Message msg = new Message();
            msg.what = 1;
            msg.setData(data);
            uiHandler.sendMessage(msg);
        }
    }

    /**
     * Receives events only in composite mode, where onCreateView wires the touch listeners.
     */
    private class GestureListener extends GestureDetector.SimpleOnGestureListener
    {
        @Override
        public boolean onDown(MotionEvent e)
        {
            // Returning true from onDown lets GestureDetector keep tracking the sequence;
            // otherwise it would not report double taps.
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e)
        {
            // On build 3 the "Simple" flag chooses the code and area passed to getParentFragment().onActivityResult. On other
            // builds the FRAME value is broadcast as NOTIFICATION_WINDOW_CHANGE. With no FRAME
            // nothing is sent, but the tap is still consumed.
            if(GlobalConfig.buildNumber == 3)
            {
                // No Intent is passed: "Simple" sends request code 100 with the Area as result,
                // otherwise 101 with 0.
                if(config.getBoolean("Simple"))
                    getParentFragment().onActivityResult(100, config.getInt("Area"), null);
                else
                    getParentFragment().onActivityResult(101, 0, null);
            }
            else
            {
                String frame = config.getString("FRAME");
                if(frame == null)
                    return true;
                Bundle bundle = new Bundle();
                bundle.putString("FRAME", frame);
                // No data Bundle is sent; observers of NOTIFICATION_WINDOW_CHANGE read the frame
                // from the status Bundle.
                AppState.observerRegistry.notifyObservers(EnumSet.ObserverType.NOTIFICATION_WINDOW_CHANGE, bundle, null);

            }
            return true;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent event)
        {
            // Consumes the down, move and up events that belong to the second tap.
            return true;
        }
    }

    /**
     * Serves the upper list: item and id are just the position, and each row draws one title and
     * five fixed icons.
     */
    private class TrendAdapter extends BaseAdapter
    {
        private int itemWidth;
        private int itemHeight;

        /**
         * Instead of calling notifyDataSetChanged directly, it posts message 0, so the refresh
         * runs later on uiHandler's looper.
         */
        public void setItemSize(int width, int height)
        {
            itemWidth = width;
            itemHeight = height;
            uiHandler.sendEmptyMessage(0);
        }

        @Override
        public int getCount()
        {
            // A null label array yields an empty list instead of a failure.
            return upWindowLeftName == null ? 0 : upWindowLeftName.length;
        }

        @Override
        public Object getItem(int i)
        {
            return i;
        }

        @Override
        public long getItemId(int i)
        {
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ViewHolder holder;
            // Inflation and height setup run only for new rows; recycled rows take their holder
            // from the tag.
            if(convertView == null)
            {
                holder = new ViewHolder();
                convertView = activity.getLayoutInflater().inflate(LayoutRes.item_trend_analysis_v2_layout, parent, false);

                convertView.setBackgroundColor(ColorUtil.getColor(ThemeColors.backgroundColor));
                // upItemHeight must already be set before the first row is built; onCreateView
                // sets it before attaching the adapter.
                convertView.getLayoutParams().height = upItemHeight;

                RelativeLayout titleLayout = convertView.findViewById(IdRes.title_layout);
                titleLayout.getLayoutParams().height = upItemHeight;

                RelativeLayout iconALayout = convertView.findViewById(IdRes.icon_a_layout);
                iconALayout.getLayoutParams().height = upItemHeight;

                RelativeLayout iconBLayout = convertView.findViewById(IdRes.icon_b_layout);
                iconBLayout.getLayoutParams().height = upItemHeight;

                RelativeLayout iconCLayout = convertView.findViewById(IdRes.icon_c_layout);
                iconCLayout.getLayoutParams().height = upItemHeight;

                RelativeLayout iconDLayout = convertView.findViewById(IdRes.icon_d_layout);
                iconDLayout.getLayoutParams().height = upItemHeight;

                RelativeLayout iconELayout = convertView.findViewById(IdRes.icon_e_layout);
                iconELayout.getLayoutParams().height = upItemHeight;

                holder.title = convertView.findViewById(IdRes.title);
                holder.iconA = convertView.findViewById(IdRes.icon_a);
                holder.iconB = convertView.findViewById(IdRes.icon_b);
                holder.iconC = convertView.findViewById(IdRes.icon_c);
                holder.iconD = convertView.findViewById(IdRes.icon_d);
                holder.iconE = convertView.findViewById(IdRes.icon_e);
                convertView.setTag(holder);
            }
            else
                holder = (ViewHolder)convertView.getTag();

            // Each cell is cleared and resized before being refilled, so a recycled row shows
            // nothing from its previous position.
            holder.title.setText("");
            holder.iconA.setImageResource(0);
            holder.iconA.getLayoutParams().width = itemWidth;
            holder.iconA.getLayoutParams().height = itemHeight;
            holder.iconB.setImageResource(0);
            holder.iconB.getLayoutParams().width = itemWidth;
            holder.iconB.getLayoutParams().height = itemHeight;
            holder.iconC.setImageResource(0);
            holder.iconC.getLayoutParams().width = itemWidth;
            holder.iconC.getLayoutParams().height = itemHeight;
            holder.iconD.setImageResource(0);
            holder.iconD.getLayoutParams().width = itemWidth;
            holder.iconD.getLayoutParams().height = itemHeight;
            holder.iconE.setImageResource(0);
            holder.iconE.getLayoutParams().width = itemWidth;
            holder.iconE.getLayoutParams().height = itemHeight;

            // The title width matches one upper column, upWindowItemWidth.
            ViewUtil.setTextFitWithColor(holder.title, upWindowLeftName[position], upWindowItemWidth, ViewUtil.getScaledSize(activity, 14), ColorUtil.getColor(ThemeColors.textColor));
            holder.iconA.setImageResource(DrawableRes.icon_trend_analysis_down);
            holder.iconB.setImageResource(DrawableRes.icon_trend_analysis_down);
            holder.iconC.setImageResource(DrawableRes.icon_trend_analysis_down);
            holder.iconD.setImageResource(DrawableRes.icon_trend_analysis_down);
            // The icons are fixed per column: A to D show the down arrow and E the up arrow, the
            // same in each row.
            holder.iconE.setImageResource(DrawableRes.icon_trend_analysis_up);

            return convertView;
        }
    }

    /**
     * Caches the six views found once per inflated row, so getView avoids repeated findViewById
     * calls on recycled rows.
     */
    private class ViewHolder
    {
        TextView title;
        ImageView iconA;
        ImageView iconB;
        ImageView iconC;
        ImageView iconD;
        ImageView iconE;
    }
}
