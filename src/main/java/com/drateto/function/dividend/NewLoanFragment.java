/*
 * Shows margin-trading rows for one stock code as a list, with an optional bar chart above it.
 * onDataLoaded sends a request, and one of two callbacks parses the JSON reply into responseJson
 * and itemArray, feeds the list adapter, and posts message 0 to uiHandler. Message 0 switches
 * between the content and the no-data text, draws the chart for the current tab, restyles the
 * titles and tabs, and rebinds the list. Three settings are saved as preferences and read back in
 * onCreate: the tab (showMode 0 to 2), chart visibility, and the choice for the mode-0 fourth
 * column. Row taps and bar touches both write the shared selectedRow, and messages 1 and 2 carry
 * that selection across to the other view.
 */
package com.drateto.function.dividend;

import android.graphics.drawable.Drawable;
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
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drateto.function.DrawableRes;
import com.drateto.function.IdRes;
import com.drateto.function.LayoutRes;
import com.drateto.function.StringRes;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.GlobalConfig;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.variable.utility.StockItemUtil;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.DratetoButton;
import com.drateto.widget.chart.PriceBarView;
import com.drateto.widget.chart.RatioBarView;
import com.drateto.widget.chart.VolumeBarView;
import com.drateto.widget.util.ColorUtil;

import com.drateto.network.TelegramCallback;
import com.drateto.network.TelegramResponse;
import com.drateto.telegram.request.RequestBuilder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewLoanFragment extends NativePage {
    /**
     * Besides logging, this prefixes every preference key (TAG + "showMode" and so on), so
     * renaming the class changes the keys and the saved settings are no longer found.
     */
    private static String TAG = NewLoanFragment.class.getSimpleName();

    /**
     * Only gates the Log.d calls; nothing else reads it.
     */
    private static boolean DEBUG = false;

    private View rootView;

    private LinearLayout tabLayout;
    private DratetoButton inoutButton;
    private DratetoButton holdButton;
    private DratetoButton ratioButton;
    private ImageView chartSwitchIcon;

    private LinearLayout chartLayout;
    private PriceBarView priceBar;
    private RatioBarView ratioBar;
    private VolumeBarView volumeBar;
    private LinearLayout chartViewLayout;

    private LinearLayout titleLayout;
    private TextView firstTitle;
    private TextView secondTitle;
    private TextView thirdTitle;
    private TextView fourthTitle;

    private ListView listView;
    private LinearLayout contentLayout;
    private LoanListAdapter listAdapter;

    /**
     * The last parsed reply, shared by both callbacks, the chart setData calls and message 0; null
     * makes message 0 show noDataText instead of the content.
     */
    private JSONObject responseJson;
    /**
     * Holds the "root"."item" array of responseJson; message 1 returns early while it is null, and
     * the charts only get a bar selection when it is non-null.
     */
    private JSONArray itemArray;

    private String stockId;

    private ListPopupWindow dropdownPopup;

    private Drawable openDrawable;
    private Drawable closeDrawable;

    /**
     * Header labels by showMode. Slot 0 is the date title, slots 1 to 3 go to the first, second
     * and third titles, and slot 4 goes to the fourth title outside mode 0. It is built in
     * onCreateView, so updateTitles must not run before that.
     */
    private String[][] columnNames;
    /**
     * Rows are indexed by showMode and columns by title slot (first to fourth); for example, mode
     * 2 colours the third title 0xFFFFAF00.
     */
    final int[][] titleColors = {
            {0xFF0C8BCF, 0xFFE64D3E, 0xFF777E81, 0xFFFFAF00},
            {0xFF0C8BCF, 0xFFE64D3E, 0xFFFFAF00, 0xFFFFAF00},
            {0xFF0C8BCF, 0xFFFFAF00, 0xFFFFAF00, 0xFF777E81}
    };

    /**
     * Whether chartLayout is shown; toggled by the icon square and saved under TAG +
     * "isShowChart".
     */
    private boolean isShowChart = true;
    private boolean defaultShowChart = true;

    /**
     * Selected tab, from 0 to maxShowMode; it matches the tags 0, 1 and 2 on the three tab buttons
     * and indexes the columnNames and titleColors rows.
     */
    private int showMode = 0;
    private int defaultShowMode = 0;
    private int maxShowMode = 2;

    /**
     * Chooses which columnItems entry fills the fourth column in mode 0: 0 reads key "h" and 1
     * reads key "i" in getView.
     */
    private int column4ShowMode = 0;
    private int defaultColumn4ShowMode = 0;
    private int maxColumn4ShowMode = 1;

    /**
     * Shared by the fourth title text and the dropdown; an index here equals a column4ShowMode
     * value.
     */
    private String[] columnItems = new String[]{"股價", "股價幅度"};

    /**
     * Index into itemArray of the highlighted row, or -1 for none; row taps and bar touches set
     * it, and a tab change or a new stock resets it.
     */
    private int selectedRow = -1;

    /**
     * A selection reaches the chart only while selectedRow < barLimit; for example, row 20 sends
     * setSelectBarItem(-1), and -1 itself passes through unchanged.
     */
    protected int barLimit = 15;

    /**
     * Reply handler for requestLoanData (simulated mode). It dismisses the progress dialog before
     * anything else, because requestLoanData leaves the dialog up while the request is in flight.
     */
    private TelegramCallback loanCallback = new TelegramCallback() {

        @Override
        public void callback(TelegramResponse telegramData) {
            host.dismissProgressDialog();

            // Success needs both codes at zero and "000" somewhere after the first character of
            // the content text; indexOf returning 0 (text starting with "000") does not count as
            // success.
            if (telegramData.resultCode == 0 && telegramData.errorCode == 0 && new String(telegramData.content).indexOf("000") > 0) {
                if (DEBUG) Log.d(TAG, "telegramData.content=" + telegramData.content);

                try {
                    // If "root" or "item" is missing, getJSONObject/getJSONArray throws after
                    // responseJson was assigned; the catch then nulls it, and listAdapter keeps
                    // whatever it held before.
                    responseJson = new JSONObject(new String(telegramData.content));
                    itemArray = responseJson.getJSONObject("root").getJSONArray("item");

                    listAdapter.setData(responseJson, showMode);
                }
                catch (JSONException e) {
                    e.printStackTrace();

                    responseJson = null;
                }

                // Both branches end with message 0, so uiHandler alone decides between the content
                // and the no-data view from the current responseJson.
                Message message = uiHandler.obtainMessage();
                message.what = 0;
                uiHandler.sendMessage(message);
            }
            else {
                // Failure here clears the previous responseJson, so message 0 shows the no-data
                // text.
                responseJson = null;
                // Only responseJson is cleared on this path; itemArray and the adapter's items
                // keep their earlier values.
                ToastUtil.show(activity, telegramData.message);

                Message message = uiHandler.obtainMessage();
                message.what = 0;
                uiHandler.sendMessage(message);
            }
        }

        // A timeout leaves responseJson untouched, so message 0 redraws whatever was loaded last.
        @Override
        public void callbackTimeout() {
            ToastUtil.show(activity, textProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));

            Message message = uiHandler.obtainMessage();
            message.what = 0;
            uiHandler.sendMessage(message);
        }
    };

    /**
     * Reply handler for requestLoanDataWithType. Unlike loanCallback it decodes rawData and
     * requires the parsed result code to equal "000" exactly.
     */
    private TelegramCallback responseCallback = new TelegramCallback() {

        @Override
        public void callback(TelegramResponse telegramData) {
            // The result code is parsed from the raw bytes before the status checks, so it is
            // computed even for failed replies.
            String result = ParserTelegram.parseResultCode(StockItemUtil.bytesToString(telegramData.rawData));

            if (telegramData.resultCode == 0 && telegramData.errorCode == 0 && result.equals("000")) {
                if (DEBUG) Log.d(TAG, "telegramData.content=" + telegramData.content);

                try {
                    responseJson = new JSONObject(StockItemUtil.bytesToString(telegramData.rawData));
                    itemArray = responseJson.getJSONObject("root").getJSONArray("item");

                    listAdapter.setData(responseJson, showMode);
                }
                catch (JSONException e) {
                    e.printStackTrace();

                    responseJson = null;
                }

                Message message = uiHandler.obtainMessage();
                message.what = 0;
                uiHandler.sendMessage(message);
            }
            else {
                // On failure this clears the reply, the item array and the adapter together, so
                // the list empties and message 0 shows noDataText.
                responseJson = null;
                itemArray = null;

                listAdapter.setData(responseJson, showMode);

                ToastUtil.show(activity, telegramData.message);

                Message message = uiHandler.obtainMessage();
                message.what = 0;
                uiHandler.sendMessage(message);
            }
        }

        @Override
        public void callbackTimeout() {
            ToastUtil.show(activity, textProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));

            Message message = uiHandler.obtainMessage();
            message.what = 0;
            uiHandler.sendMessage(message);
        }
    };

    /**
     * Reapplies the title texts and colours for showMode. In mode 0 the fourth title shows the
     * columnItems entry picked by column4ShowMode, with the open arrow. Mode 2 hides the fourth
     * title because that mode fills only three value columns. It needs columnNames and
     * openDrawable, which onCreateView sets before its first call.
     */
    private void updateTitles() {
        firstTitle.setTextColor(titleColors[showMode][0]);
        firstTitle.setText(columnNames[showMode][1]);

        secondTitle.setTextColor(titleColors[showMode][1]);
        secondTitle.setText(columnNames[showMode][2]);

        thirdTitle.setTextColor(titleColors[showMode][2]);
        thirdTitle.setText(columnNames[showMode][3]);

        fourthTitle.setTextColor(titleColors[showMode][3]);
        if (showMode == 0) {
            fourthTitle.setText(columnItems[column4ShowMode]);
            fourthTitle.setCompoundDrawables(null, null, openDrawable, null);
            // Leaves 5 dp between the fourth-title text and its arrow drawable.
            fourthTitle.setCompoundDrawablePadding((int) ViewUtil.dp(activity, 5));
        }
        else {
            fourthTitle.setText(columnNames[showMode][4]);
            fourthTitle.setCompoundDrawables(null, null, null, null);
        }

        if (showMode == 2) {
            fourthTitle.setVisibility(View.GONE);
        }
        else {
            fourthTitle.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds a "SpNewLoan" request for stockId and hands it to loanCallback. A negative return
     * means nothing was sent and no callback will run, so the error text is toasted and the dialog
     * is dismissed here instead.
     */
    private void requestLoanData() {
        String reqContent = RequestBuilder.getInstance().getString("SpNewLoan", stockId);

        int result = PublishTelegram.getInstance().sendRequest(reqContent, loanCallback);

        if (result < 0) {
            ToastUtil.show(activity, getResourceText(result));

            host.dismissProgressDialog();
        }
    }

    /**
     * Same request with the extra argument "1", sent with "S" as the first argument and answered
     * by responseCallback; a negative return only shows a toast.
     */
    private void requestLoanDataWithType() {
        String reqContent = RequestBuilder.getInstance().getString("SpNewLoan", stockId, "1");

        int result = PublishTelegram.getInstance().sendRequest("S", reqContent, responseCallback);

        if (result < 0) {
            ToastUtil.show(activity, getResourceText(result));
        }
    }

    /**
     * Switching stock drops the old reply, item array and selection so that no rows of the
     * previous stock remain. A null code becomes "". It calls listAdapter, which exists only once
     * onCreateView has run.
     */
    @Override
    public void setSTKItem(STKItem item) {
        super.setSTKItem(item);

        if (DEBUG) Log.d(TAG, "setSTKItem");

        if (item.code != null) stockId = item.code;
        else stockId = "";

        responseJson = null;
        itemArray = null;
        selectedRow = -1;

        // With null data the adapter's items become null and getCount returns 0; the chart is not
        // redrawn until the next message 0.
        listAdapter.setData(null, showMode);
    }

    /**
     * On first creation stockId comes from the "stkID" argument; after recreation it comes from
     * the key written in onSaveInstanceState.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState == null) stockId = this.getArguments().getString("stkID", "");
        else stockId = savedInstanceState.getString("stkID");

        isShowChart = getBooleanPref(TAG + "isShowChart", defaultShowChart);
        // Reading with maxShowMode as the limit keeps the restored mode inside the three rows of
        // columnNames and titleColors.
        showMode = getIntPrefLimited(TAG + "showMode", defaultShowMode, maxShowMode);
        column4ShowMode = getIntPrefLimited(TAG + "column4ShowMode", defaultColumn4ShowMode, maxColumn4ShowMode);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // These must load before the views, because noDataText and the timeout toasts read
        // textProperties.
        textProperties = PropertyLoader.loadTextProperties(activity);
        configProperties = PropertyLoader.loadConfigProperties(activity);

        int btntw = (int) ViewUtil.screenWidth(activity) / 5;

        rootView = inflater.inflate(LayoutRes.native_sp_new_loan_layout, container, false);
        rootView.setBackgroundColor(0xFF111416);

        // Width of each tab: screen width minus the 30 dp icon square and 10 px, divided by 4. The
        // float is cast to int before the integer division; for example, 1080 px at density 3
        // gives (1080 - 90 - 10) / 4 = 245.
        int bmw = (int) (ViewUtil.screenWidth(activity) - ViewUtil.dp(activity, 30) - 10.0f) / 4;

        /*
           *  1. 頁籤
          * */

        tabLayout = (LinearLayout) rootView.findViewById(IdRes.tab_layout);
        // 30 dp tall, the same as the 30 dp icon square that sits in this strip.
        tabLayout.getLayoutParams().height = (int) ViewUtil.dp(activity, 30);

        // inout
        inoutButton = (DratetoButton) rootView.findViewById(IdRes.inout);
        inoutButton.setText("進出");
        inoutButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dp(activity, 13));
        // The tag is the showMode value this button stands for; the listener reads it back, so the
        // three listeners differ only by their tags.
        inoutButton.setTag(0);
        inoutButton.getLayoutParams().width = bmw;
        // Switching tabs sends no new request, because all three modes draw from the same
        // responseJson; the listener saves the mode, clears the selection, and lets message 0
        // redraw the chart, titles, tabs and list.
        inoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int mode = (Integer) v.getTag();
                showMode = mode;
                putIntPref(TAG + "showMode", showMode);

                selectedRow = -1;

                Message message = uiHandler.obtainMessage();
                message.what = 0;
                uiHandler.sendMessage(message);
            }
        });

        // hold
        holdButton = (DratetoButton) rootView.findViewById(IdRes.hold);
        holdButton.setText("資券餘額");
        holdButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dp(activity, 13));
        holdButton.setTag(1);
        holdButton.getLayoutParams().width = bmw;
        holdButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int mode = (Integer) v.getTag();
                showMode = mode;
                putIntPref(TAG + "showMode", showMode);

                selectedRow = -1;

                Message message = uiHandler.obtainMessage();
                message.what = 0;
                uiHandler.sendMessage(message);
            }
        });

        // ratio
        ratioButton = (DratetoButton) rootView.findViewById(IdRes.ratio);
        ratioButton.setText("券資比");
        ratioButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dp(activity, 13));
        ratioButton.setTag(2);
        ratioButton.getLayoutParams().width = bmw;
        ratioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int mode = (Integer) v.getTag();
                showMode = mode;
                putIntPref(TAG + "showMode", showMode);

                selectedRow = -1;

                Message message = uiHandler.obtainMessage();
                message.what = 0;
                uiHandler.sendMessage(message);
            }
        });

        // Restyles children 0 up to childCount - 2, treating the child index as the showMode
        // value. Child order therefore has to follow the tags 0, 1, 2, and each of those children
        // must be a DratetoButton for the cast.
        for(int i = 0; i < tabLayout.getChildCount() - 1; i++) {
            if (i == showMode) {
                tabLayout.getChildAt(i).setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);

                ((DratetoButton) tabLayout.getChildAt(i)).setTextColor(0xFFE1E1E1);
            }
            else {
                tabLayout.getChildAt(i).setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);

                ((DratetoButton) tabLayout.getChildAt(i)).setTextColor(0xFFA3AEB2);
            }
        }

        // 佈置 list icon image
        RelativeLayout background = (RelativeLayout) rootView.findViewById(IdRes.icon_background);
        // The whole 30 dp square, not the smaller icon inside it, receives the chart/list toggle
        // click.
        background.getLayoutParams().width = (int) ViewUtil.dp(activity, 30);
        background.getLayoutParams().height = (int) ViewUtil.dp(activity, 30);
        background.setBackgroundColor(0xFF2C3235);

        chartSwitchIcon = (ImageView) rootView.findViewById(IdRes.icon_diagram_list_switch);
        chartSwitchIcon.getLayoutParams().width = (int) ViewUtil.dp(activity, 16);
        chartSwitchIcon.getLayoutParams().height = (int) ViewUtil.dp(activity, 12);

        if (isShowChart) chartSwitchIcon.setImageResource(DrawableRes.b_btn_swchart_small_n);
        else chartSwitchIcon.setImageResource(DrawableRes.b_btn_swlist_small_n);

        background.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips and saves the flag; the icon swap and message 0 are then posted through
                // runOnUiThread.
                isShowChart = !isShowChart;
                putBooleanPref(TAG + "isShowChart", isShowChart);

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isShowChart) chartSwitchIcon.setImageResource(DrawableRes.b_btn_swchart_small_n);
                        else chartSwitchIcon.setImageResource(DrawableRes.b_btn_swlist_small_n);

                        uiHandler.sendEmptyMessage(0);
                    }
                });
            }
        });

        chartLayout = (LinearLayout) rootView.findViewById(IdRes.chart_layout);
        chartViewLayout = (LinearLayout) rootView.findViewById(IdRes.chart_view_layout);
        // Chart height is one third of the screen height minus 2 × 14 dp; for example, a 1920 px
        // screen at density 3 gives 640 - 84 = 556 px.
        chartViewLayout.getLayoutParams().height = (int) ViewUtil.screenHeight(activity) / 3 - (int) ViewUtil.dp(activity, 14) * 2;

        // All three charts live in chartViewLayout at once; message 0 shows the one for showMode
        // and sets the other two to GONE.
        priceBar = new PriceBarView(activity);
        priceBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (DEBUG) Log.d(TAG, "layout onTouch");

                // A -1 index leaves selectedRow as it was. Message 2 is still posted for every
                // touch event, and it scrolls the list and, through message 1, redraws the chart
                // selection.
                int currentSelected = priceBar.getIndexAt(event);

                if (currentSelected != -1) selectedRow = currentSelected;

                uiHandler.sendEmptyMessage(2);

                // Returning the chart's own onTouchEvent result keeps the view's normal touch
                // handling after the selection is recorded.
                return priceBar.onTouchEvent(event);
            }
        });
        chartViewLayout.addView(priceBar);

        ratioBar = new RatioBarView(activity);
        ratioBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (DEBUG) Log.d(TAG, "layout onTouch");

                int currentSelected = ratioBar.getIndexAt(event);

                if (currentSelected != -1) selectedRow = currentSelected;

                uiHandler.sendEmptyMessage(2);

                return ratioBar.onTouchEvent(event);
            }
        });
        chartViewLayout.addView(ratioBar);

        volumeBar = new VolumeBarView(activity);
        volumeBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (DEBUG) Log.d(TAG, "layout onTouch");

                int currentSelected = volumeBar.getIndexAt(event);

                if (currentSelected != -1) selectedRow = currentSelected;

                uiHandler.sendEmptyMessage(2);

                return volumeBar.onTouchEvent(event);
            }
        });
        chartViewLayout.addView(volumeBar);

        // Initial visibility comes from the saved flag; message 0 applies it again on every
        // refresh.
        if (isShowChart) chartLayout.setVisibility(View.VISIBLE);
        else chartLayout.setVisibility(View.GONE);

        /*
          * List title
          * */
        String circle = activity.getResources().getString(StringRes.Circle);
        // Row 0 slot 4 is never displayed, because mode 0 takes its fourth title from columnItems;
        // row 2 slot 4 is empty because mode 2 hides the fourth title.
        columnNames = new String[3][4];
        columnNames[0] = new String[]{"日期", circle + "融資", circle + "融券", "資券相抵", "股價,股價幅度"};
        columnNames[1] = new String[]{"日期", circle + "融資餘額", circle + "融券餘額", circle + "股價", "股價幅度"};
        columnNames[2] = new String[]{"日期", circle + "券資比", circle + "股價", "股價幅度", ""};

        titleLayout = (LinearLayout) rootView.findViewById(IdRes.list_view_title);
        titleLayout.setBackgroundColor(0xFF090A0B);

        // date title
        TextView dateTitle = (TextView) titleLayout.findViewById(IdRes.date_title);
        dateTitle.getLayoutParams().height = (int) ViewUtil.dp(activity, 18);
        dateTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ViewUtil.dp(activity, 11));
        dateTitle.setTextColor(0xFF777E81);
        // Set only once, since every row has the same label in slot 0 and updateTitles never
        // touches the date title.
        dateTitle.setText(columnNames[showMode][0]);

        // first title
        firstTitle = (TextView) titleLayout.findViewById(IdRes.first_title);
        firstTitle.getLayoutParams().height = (int) ViewUtil.dp(activity, 18);
        firstTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ViewUtil.dp(activity, 11));

        // second title
        secondTitle = (TextView) titleLayout.findViewById(IdRes.second_title);
        secondTitle.getLayoutParams().height = (int) ViewUtil.dp(activity, 18);
        secondTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ViewUtil.dp(activity, 11));

        // third title
        thirdTitle = (TextView) titleLayout.findViewById(IdRes.third_title);
        thirdTitle.getLayoutParams().height = (int) ViewUtil.dp(activity, 18);
        thirdTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ViewUtil.dp(activity, 11));

        // fourth title
        fourthTitle = (TextView) titleLayout.findViewById(IdRes.fourth_title);
        fourthTitle.getLayoutParams().height = (int) ViewUtil.dp(activity, 18);
        fourthTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ViewUtil.dp(activity, 11));

        // Bounds are required because setCompoundDrawables draws with the drawable's own bounds,
        // here 10 × 8 dp.
        openDrawable = getResources().getDrawable(DrawableRes.stockinfo_btn_open);
        openDrawable.setBounds(0, 0, (int) ViewUtil.dp(activity, 10), (int) ViewUtil.dp(activity, 8));

        closeDrawable = getResources().getDrawable(DrawableRes.stockinfo_btn_close);
        closeDrawable.setBounds(0, 0, (int) ViewUtil.dp(activity, 10), (int) ViewUtil.dp(activity, 8));

        // The dropdown opens only in mode 0, where the fourth column is selectable; the arrow
        // flips to the close icon while it is open, and the dismiss listener below restores it.
        // dropdownPopup is assigned further down, but a click can only arrive after onCreateView
        // returns.
        fourthTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (showMode == 0) {
                    dropdownPopup.show();

                    fourthTitle.setCompoundDrawables(null, null, closeDrawable, null);
                }
            }
        });

        // Called here, after columnNames and both drawables are ready, so the titles are correct
        // before the first reply arrives.
        updateTitles();

        /*
          * 彈跳視窗
          * */
        dropdownPopup = new ListPopupWindow(activity);
        // One fifth of the screen width, the same basis as the mode-0 column widths (screen / 5 -
        // 10) in getView.
        dropdownPopup.setWidth((int) ViewUtil.screenWidth(activity) / 5);
        dropdownPopup.setModal(true);
        dropdownPopup.setAnchorView(fourthTitle);
        // The adapter copies column4ShowMode as its highlighted entry when it is constructed here.
        dropdownPopup.setAdapter(new PopupAdapter(columnItems));
        dropdownPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                fourthTitle.setCompoundDrawables(null, null, openDrawable, null);
            }
        });

        /*
          *  3. 佈置 列表內容
          * */
        listView = (ListView) rootView.findViewById(IdRes.basedata_listview);
        listAdapter = new LoanListAdapter();
        // Keeps an already loaded reply when the view is recreated while the fragment still holds
        // responseJson.
        if (responseJson != null) listAdapter.setData(responseJson, showMode);
        // The highlight is drawn from selectedRow in getView, not from the ListView's checked
        // state.
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(listAdapter);

        contentLayout = (LinearLayout) rootView.findViewById(IdRes.content_layout);
        // Message 0 shows this text and hides contentLayout when there is no usable reply.
        noDataText = (TextView) rootView.findViewById(IdRes.no_data_text);
        noDataText.setText(textProperties.getProperty("LISTVIEW_NO_DATA"));
        noDataText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dp(activity, 16));

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Drops queued messages so that pending refreshes do not touch views of the layout that
        // was just destroyed.
        uiHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDataLoaded() {
        super.onDataLoaded();

        // Simulated mode uses loanCallback, which expects the reply in content; otherwise the
        // reply goes to responseCallback, which expects it in rawData.
        if (GlobalConfig.isSimulatedMode()) requestLoanData();
        else requestLoanDataWithType();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Read back in onCreate when the fragment is recreated.
        outState.putString("stkID", stockId);
    }

    /**
     * Handler(Callback) binds to the Looper of the thread that constructs the fragment. Callbacks
     * post here so that views are touched on that thread. Message 0 does a full refresh, message 1
     * syncs the chart selection, and message 2 syncs the list from the chart.
     */
    private Handler uiHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message message) {
            switch(message.what) {
                // refresh chart, titles, tabs and list
                case 0:
                    try {
                        // No data means a null reply, no "root", or a root "rc" other than "000";
                        // a missing "rc" throws and lands in the catch with the same result.
                        // Either way the method returns early, so the titles, tabs and list keep
                        // their previous state.
                        if (responseJson == null || !(responseJson.has("root") && responseJson.getJSONObject("root").getString("rc").equals("000"))) {
                            contentLayout.setVisibility(View.GONE);
                            noDataText.setVisibility(View.VISIBLE);

                            return true;
                        }
                        else {
                            contentLayout.setVisibility(View.VISIBLE);
                            noDataText.setVisibility(View.GONE);
                        }
                    }
                    catch (JSONException e) {
                        e.printStackTrace();

                        contentLayout.setVisibility(View.GONE);
                        noDataText.setVisibility(View.VISIBLE);

                        return true;
                    }

                    if (isShowChart) {
                        chartLayout.setVisibility(View.VISIBLE);
                        chartLayout.invalidate();

                        // One chart per mode. Modes 0 and 1 pass two colours in the first array
                        // and mode 2 passes one; the second array always holds one colour.
                        if (showMode == 0) {
                            priceBar.setData(responseJson, new int[]{0xFF0C8BCF, 0xFFE64D3E}, new int[]{0xFFFFAF00});
                            priceBar.setVisibility(View.VISIBLE);

                            // Only rows below barLimit are forwarded as the chart selection; any
                            // other row sends -1.
                            if (itemArray != null && selectedRow < barLimit) priceBar.setSelectBarItem(selectedRow);
                            else priceBar.setSelectBarItem(-1);

                            ratioBar.setVisibility(View.GONE);
                            volumeBar.setVisibility(View.GONE);

                            priceBar.invalidate();
                        }
                        else if (showMode == 1) {
                            ratioBar.setData(responseJson, new int[]{0xFF0C8BCF, 0xFFE64D3E}, new int[]{0xFFFFAF00});
                            ratioBar.setVisibility(View.VISIBLE);

                            if (itemArray != null && selectedRow < barLimit) ratioBar.setSelectBarItem(selectedRow);
                            else ratioBar.setSelectBarItem(-1);

                            priceBar.setVisibility(View.GONE);
                            volumeBar.setVisibility(View.GONE);

                            ratioBar.invalidate();
                        }
                        else if (showMode == 2) {
                            volumeBar.setData(responseJson, new int[]{0xFF0C8BCF}, new int[]{0xFFFFAF00});
                            volumeBar.setVisibility(View.VISIBLE);

                            if (itemArray != null && selectedRow < barLimit) volumeBar.setSelectBarItem(selectedRow);
                            else volumeBar.setSelectBarItem(-1);

                            priceBar.setVisibility(View.GONE);
                            ratioBar.setVisibility(View.GONE);

                            volumeBar.invalidate();
                        }
                    }
                    else chartLayout.setVisibility(View.GONE);

                    updateTitles();

                    // Same restyling loop as in onCreateView, so the pressed look follows a tab
                    // switch.
                    for(int i = 0; i < tabLayout.getChildCount() - 1; i++) {
                        if (i == showMode) {
                            tabLayout.getChildAt(i).setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);

                            ((DratetoButton) tabLayout.getChildAt(i)).setTextColor(0xFFE1E1E1);
                        }
                        else {
                            tabLayout.getChildAt(i).setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);

                            ((DratetoButton) tabLayout.getChildAt(i)).setTextColor(0xFFA3AEB2);
                        }
                    }

                    // notifyDataSetInvalidated makes every visible row rebind with the new mode's
                    // column layout.
                    listAdapter.setMode(showMode);
                    listAdapter.notifyDataSetInvalidated();
                    return true;

                // sync the chart's selected bar with the selected row
                case 1:
                    // Nothing is loaded yet, so there is no bar to select.
                    if (itemArray == null) return true;

                    if (showMode == 0) {
                        if (itemArray != null && selectedRow < barLimit) priceBar.setSelectBarItem(selectedRow);
                        else priceBar.setSelectBarItem(-1);

                        priceBar.invalidate();
                    }
                    else if (showMode == 1) {
                        if (itemArray != null && selectedRow < barLimit) ratioBar.setSelectBarItem(selectedRow);
                        else ratioBar.setSelectBarItem(-1);

                        ratioBar.invalidate();
                    }
                    else {
                        // This branch covers mode 2 and any other showMode value.
                        if (itemArray != null && selectedRow < barLimit) volumeBar.setSelectBarItem(selectedRow);
                        else volumeBar.setSelectBarItem(-1);

                        volumeBar.invalidate();
                    }

                    return true;

                // sync the list with the bar touched on the chart
                case 2:
                    // Rebinds the rows so the highlight moves to the touched bar's row before the
                    // list scrolls to it.
                    listAdapter.setMode(showMode);
                    listAdapter.notifyDataSetInvalidated();

                    listView.setSelection(selectedRow);
                    listView.invalidate();

                    // Chained as message 1 so the chart draws the selection with the same barLimit
                    // rule as a row tap.
                    uiHandler.sendEmptyMessage(1);
                    break;
            }

            // Case 2 and unknown codes reach here and report the message as unhandled.
            return false;
        }
    });

    /**
     * Keeps its own reference to the reply and its item array; mode changes through setData or
     * setMode, and getCount returns 0 while items is null.
     */
    private class LoanListAdapter extends BaseAdapter {
        private JSONObject data;
        private JSONArray items;
        private int textSize;
        private int mode = 0;

        /**
         * A reply without "root"."item" leaves items null, which makes the list empty rather than
         * throwing later in getView.
         */
        public void setData(JSONObject json, int mode) {
            data = json;

            this.mode = mode;

            if (data != null) {
                try {
                    items = data.getJSONObject("root").getJSONArray("item");
                }
                catch (JSONException e) {
                    items = null;
                }
            }
            else items = null;

            // textSize is set only here; getView runs only once setData has given items a non-null
            // value, so the size is known by then.
            textSize = (int) ViewUtil.dp(activity, 14);
        }

        public void setMode(int mode) {
            this.mode = mode;
        }

        @Override
        public int getCount() {
            if (items != null) return items.length();
            else return 0;
        }

        @Override
        public Object getItem(int position) {
            // Rows read items directly by position, so no row object is returned here.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // A new row is styled once at inflation and cached as a ViewHolder in the tag; a
            // recycled row skips all of this styling.
            if (convertView == null) {
                holder = new ViewHolder();

                convertView = activity.getLayoutInflater().inflate(LayoutRes.sp_native_common_listview_four_item, parent, false);

                holder.dateText = (TextView) convertView.findViewById(IdRes.item_date);
                holder.dateText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                holder.dateText.setTextColor(0xFFE1E1E1);

                holder.itemOne = (TextView) convertView.findViewById(IdRes.item_one);
                holder.itemOne.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                holder.itemOne.setTextColor(0xFFE1E1E1);

                holder.itemTwo = (TextView) convertView.findViewById(IdRes.item_two);
                holder.itemTwo.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                holder.itemTwo.setTextColor(0xFFE1E1E1);

                holder.itemThree = (TextView) convertView.findViewById(IdRes.item_three);
                holder.itemThree.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                holder.itemThree.setTextColor(0xFFE1E1E1);

                holder.itemFour = (TextView) convertView.findViewById(IdRes.item_four);
                holder.itemFour.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                holder.itemFour.setTextColor(0xFFE1E1E1);

                // Fixes each row at 32 dp, set after inflation so the parent's layout params
                // exist.
                convertView.getLayoutParams().height = (int) ViewUtil.dp(activity, 32);

                convertView.setTag(holder);
            }
            else {
                holder = (ViewHolder) convertView.getTag();
                holder.position = position;
            }

            // Highlight follows selectedRow, so it survives recycling and moves whenever message 0
            // or 2 rebinds the rows.
            if (selectedRow != -1 && position == selectedRow)
                convertView.setBackgroundColor(0xFF283337);
            else convertView.setBackgroundColor(0xFF111416);

            try {
                // Mode 0 fills five columns, each screen / 5 - 10 px wide (206 px on a 1080 px
                // screen), from keys "a", "b", "c" and "d", plus "h" or "i" chosen by
                // column4ShowMode; missing keys show "-".
                if (mode == 0) {
                    holder.itemFour.setVisibility(View.VISIBLE);

                    /*
                      * 日期
                      * */
                    ViewUtil.fitText(
                            holder.dateText,
                            items.getJSONObject(position).optString("a", "-"),
                            (int) ViewUtil.screenWidth(activity) / 5 - 10,
                            textSize
                    );

                    /*
                      * 融資
                      * */
                    ViewUtil.fitTextColored(
                            holder.itemOne,
                            items.getJSONObject(position).optString("b", "-"),
                            (int) ViewUtil.screenWidth(activity) / 5 - 10,
                            textSize,
                            0xFFE1E1E1
                    );

                    /*
                      * 融券
                      * */
                    ViewUtil.fitTextColored(
                            holder.itemTwo,
                            items.getJSONObject(position).optString("c", "-"),
                            (int) ViewUtil.screenWidth(activity) / 5 - 10,
                            textSize,
                            0xFFE1E1E1
                    );

                    /*
                      * 資券相抵
                      * */
                    ViewUtil.fitTextColored(
                            holder.itemThree,
                            items.getJSONObject(position).optString("d", "-"),
                            (int) ViewUtil.screenWidth(activity) / 5 - 10,
                            textSize,
                            0xFFE1E1E1
                    );

                    /*
                      * 股價
                      * */
                    if (column4ShowMode == 0) {
                        // With column4ShowMode 0 the fourth column shows key "h" in plain text
                        // colour; otherwise it shows key "i", coloured by ColorUtil.getChangeColor
                        // with "0" and the value stripped of "%" (for example "-1.25%" is passed
                        // as "-1.25").
                        ViewUtil.fitTextColored(
                                holder.itemFour,
                                items.getJSONObject(position).optString("h", "-"),
                                (int) ViewUtil.screenWidth(activity) / 5 - 10,
                                textSize,
                                0xFFE1E1E1
                        );
                    }
                    else {
                        /*
                          * 股價幅度
                          * */
                        ViewUtil.fitTextColored(
                                holder.itemFour,
                                items.getJSONObject(position).optString("i", "-"),
                                (int) ViewUtil.screenWidth(activity) / 5 - 10,
                                textSize,
                                ColorUtil.getChangeColor(
                                        "0",
                                        items.getJSONObject(position).optString("i").replace("%", "")
                                )
                        );
                    }
                } else if (mode == 1) {
                    // Mode 1 reads keys "a", "e", "f", "h" and "i". Here the date, "e" and "f" use
                    // optString without a fallback, so a missing key shows an empty string rather
                    // than "-". The third column alone is sized at screen / 5 - 10.
                    holder.itemFour.setVisibility(View.VISIBLE);

                    /*
                      * 日期
                      * */
                    ViewUtil.fitText(
                            holder.dateText,
                            items.getJSONObject(position).optString("a"),
                            (int) ViewUtil.screenWidth(activity) / 4 - 10,
                            textSize
                    );

                    /*
                      * 融資餘額
                      * */
                    ViewUtil.fitTextColored(
                            holder.itemOne,
                            items.getJSONObject(position).optString("e"),
                            (int) ViewUtil.screenWidth(activity) / 4 - 10,
                            textSize,
                            0xFFE1E1E1
                    );

                    /*
                      * 融券餘額
                      * */
                    ViewUtil.fitTextColored(
                            holder.itemTwo,
                            items.getJSONObject(position).optString("f"),
                            (int) ViewUtil.screenWidth(activity) / 4 - 10,
                            textSize,
                            0xFFE1E1E1
                    );

                    /*
                      * 股價
                      * */
                    ViewUtil.fitTextColored(
                            holder.itemThree,
                            items.getJSONObject(position).optString("h", "-"),
                            (int) ViewUtil.screenWidth(activity) / 5 - 10,
                            textSize,
                            0xFFE1E1E1
                    );

                    /*
                      * 股價幅度
                      * */
                    ViewUtil.fitTextColored(
                            holder.itemFour,
                            items.getJSONObject(position).optString("i", "-"),
                            (int) ViewUtil.screenWidth(activity) / 4 - 10,
                            textSize,
                            ColorUtil.getChangeColor(
                                    "0",
                                    items.getJSONObject(position).optString("i").replace("%", "")
                            )
                    );
                }
                else if (mode == 2) {
                    // Mode 2 fills only three value columns, from keys "g", "h" and "i", and hides
                    // the fourth text view to match the hidden fourth title.
                    holder.itemFour.setVisibility(View.GONE);

                    /*
                      * 日期
                      * */
                    ViewUtil.fitText(
                            holder.dateText,
                            items.getJSONObject(position).optString("a"),
                            (int) ViewUtil.screenWidth(activity) / 4 - 10,
                            textSize
                    );

                    /*
                      * 券資比
                      * */
                    ViewUtil.fitTextColored(
                            holder.itemOne,
                            items.getJSONObject(position).optString("g"),
                            (int) ViewUtil.screenWidth(activity) / 4 - 10,
                            textSize,
                            0xFFE1E1E1
                    );

                    /*
                      * 股價
                      * */
                    ViewUtil.fitTextColored(
                            holder.itemTwo,
                            items.getJSONObject(position).optString("h"),
                            (int) ViewUtil.screenWidth(activity) / 4 - 10,
                            textSize,
                            0xFFE1E1E1
                    );

                    /*
                      * 股價幅度
                      * */
                    ViewUtil.fitTextColored(
                            holder.itemThree,
                            items.getJSONObject(position).optString("i", "-"),
                            (int) ViewUtil.screenWidth(activity) / 4 - 10,
                            textSize,
                            ColorUtil.getChangeColor(
                                    "0",
                                    items.getJSONObject(position).optString("i").replace("%", "")
                            )
                    );
                }
            }
            catch (JSONException e1) {
                // When position does not hold a JSON object, the row keeps whatever text its
                // recycled views already had.
                e1.printStackTrace();
            }

            // The listener is replaced on every bind so that it captures this row's position.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    ViewHolder holder = (ViewHolder) arg0.getTag();

                    // The tapped row becomes the shared selection; message 1 then selects the
                    // matching bar, and notifyDataSetChanged repaints the highlight.
                    selectedRow = position;

                    uiHandler.sendEmptyMessage(1);
                    listAdapter.notifyDataSetChanged();
                }
            });

            return convertView;
        }
    }

    /**
     * Caches one row's text views in the row's tag so getView does not look them up again on
     * reuse.
     */
    private class ViewHolder {
        int position;

        TextView dateText;
        TextView itemOne;
        TextView itemTwo;
        TextView itemThree;
        TextView itemFour;

    }

    /**
     * Lists the columnItems labels for the mode-0 fourth column; selectedIndex marks the active
     * one in blue.
     */
    private class PopupAdapter extends BaseAdapter {
        String[] items = null;

        int selectedIndex = 0;

        public PopupAdapter(String[] items) {
            this.items = items;

            // Taken from column4ShowMode once, when onCreateView builds the popup.
            selectedIndex = column4ShowMode;
        }

        @Override
        public int getCount() {
            return items.length;
        }

        @Override
        public Object getItem(int i) {
            return items[i];
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup viewGroup) {
            // Inflates only when no recycled view is given; the text and background are then
            // reapplied every time.
            if (convertView == null)
                convertView = activity.getLayoutInflater().inflate(LayoutRes.listpopup_item, viewGroup,false);

            TextView item = (TextView) convertView.findViewById(IdRes.textview_item);
            item.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ViewUtil.dp(activity, 11));
            item.setText(items[position]);

            if (position == selectedIndex) convertView.setBackgroundColor(0xFF0C8BCE);
            else convertView.setBackgroundColor(0xFF2D3236);

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping the entry that is already active does nothing and leaves the popup
                    // open.
                    if (selectedIndex != position) {
                        selectedIndex = position;

                        items[position].split(",");

                        column4ShowMode = position;
                        putIntPref(TAG + "column4ShowMode", column4ShowMode);

                        // Dismissing fires the dismiss listener, which puts back the open arrow;
                        // message 0 then redraws the fourth title and every row with the new
                        // column.
                        dropdownPopup.dismiss();

                        Message message = uiHandler.obtainMessage();
                        message.what = 0;
                        uiHandler.sendMessage(message);
                    }
                }
            });

            return convertView;
        }
    }
}
