/*
 * Shows a pager of market tabs, each a ListView whose rows are sub-market entries read from
 * configuration properties or, for the "01" and "02" markets in index mode, live quote rows drawn
 * as turnover or change-percent bars. onCreate picks the tab codes and names, onCreateView builds
 * the action bar, one list and QuoteListAdapter per tab and the pager, and onResume and page
 * changes go through selectTab. In index mode selectTab calls requestQuoteData, whose response
 * fills stockItems and quoteItems and posts MSG_DATA_READY. That handler subscribes to pushes and
 * starts a polling thread. onPush merges pushed fields into stockItems, and the UI thread, push
 * callback and polling thread share that state under a lock on the fragment.
 */
package com.drateto.function;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.drateto.finance.sqlite.util.Preferences;
import com.drateto.function.util.ActivityNavigator;
import com.drateto.function.util.FunctionUtil;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.GlobalConfig;
import com.drateto.variable.object.ItemActionListener;
import com.drateto.variable.object.ItemSelection;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.PagerSlidingTabStrip;
import com.drateto.widget.PercentBar;
import com.drateto.widget.SlidingLayout;

import com.drateto.network.PushListener;
import com.drateto.variable.object.PushManager;
import com.drateto.network.TelegramCallback;
import com.drateto.network.TelegramEvent;
import com.drateto.network.TelegramResponse;
import com.drateto.telegram.request.RequestBuilder;

import java.util.ArrayList;

/**
 * Implements PushListener so that PushManager can deliver pushed quote telegrams to onPush.
 * Registration happens while MSG_DATA_READY is handled, and selectTab and onPause remove it.
 */
public class TypeQuoteFragment2 extends BaseFragment implements PushListener {

    /**
     * Tab codes, one per pager page, where the index is the tab position. They come from a
     * comma-separated property, a String[] property, FunctionUtil.getMarketTabs or saved state,
     * and marketNames holds the titles in the same order.
     */
    private String[] marketCodes;
    private String []marketNames;
    private ViewPager viewPager;
    /**
     * One ListView per entry of marketCodes, in the same order; the pager adapter shows them and
     * MSG_DATA_READY takes the one at selectedTab.
     */
    private ArrayList<View> tabViews;

    private ArrayList<String> tabTitles;
    private TabPagerAdapter pagerAdapter;
    /**
     * Sub-market rows per tab: the first index is the tab position and the second is the row. For
     * "STK4834" the array has a single entry at index 0, which the adapter reads whatever its own
     * tab is.
     */
    private String [][]subCodes;
    private String [][]subNames;
    /**
     * Code of the selected tab; the adapter compares it with "01", "02" and "STK4834" to decide
     * which rows to show.
     */
    private String currentMarket;
    /**
     * Query and server id passed to PublishTelegram: "01ZZ" or "02ZZ" for index tabs, and null for
     * plain sub-market tabs.
     */
    private String currentTypeId;
    private PopupWindow searchPopup;

    /**
     * Persisted by selectTab under "TypeQuoteThreeCNMarketClickPosition" in the second layer and
     * "TypeQuoteThreeMarketClickPosition" otherwise.
     */
    private int selectedTab = -1;//目前選定的分頁
    private ImageView rightImageButton;
    private int displayMode = 1;// 0: sub-market list, 1: turnover bars, 2: change-percent bars
    private int savedDisplayMode = 1;// last non-zero display mode
    private int screenWidth = 0;
    private View contentView;
    private LinearLayout inputLayout;
    private ArrayList<STKItem> stockItems;
    /**
     * Display rows built from the last query response, in the same order as stockItems; the
     * polling thread matches them to stockItems by code.
     */
    private QuoteItem[] quoteItems;
    /**
     * Codes of every row in the last query response, handed to PublishTelegram.subscribe in
     * MSG_DATA_READY.
     */
    private String[] subscribedIds;
    /**
     * ARGB colours: amber for turnover bars and their text, and a dark grey behind every bar.
     */
    private int upColor = 0xFFFFB400;
    private int barBackgroundColor = 0xFF292F32;
    private String fundLabel;
    private String updownLabel;
    private QuoteListAdapter listAdapter;
    /**
     * The UI thread, the push callback and the polling thread all read these flags, so they are
     * volatile. The polling thread skips its pass while isBusy is true.
     */
    private volatile boolean isPolling;
    private volatile boolean isBusy;
    /**
     * Set by onPush when a row other than the first changes. It is cleared on the UI thread after
     * MSG_UPDATE or MSG_PUSH refreshes the list.
     */
    private volatile boolean hasPendingPush;
    /**
     * The polling loop exits once this field stops referring to the running thread, so starting a
     * new thread retires the previous one within one sleep.
     */
    private volatile Thread pollingThread;
    private ListView listView;
    private Button leftButton;

    /**
     * A polling pass runs only when the current time exceeds this by more than refreshIntervalMs.
     * While it keeps its default 0, that check passes on the first look.
     */
    private long lastUpdateTime;
    private int refreshIntervalMs = 10000;
    /**
     * Field names returned by FunctionUtil.mergePushItem for the last merged push; the presence of
     * "NAME" gates the polling thread's row refresh.
     */
    private ArrayList<String> requestedFields = new ArrayList<String>();
    /**
     * Largest turnover seen so far, used as the denominator of turnover bar lengths. It starts at
     * 1 and is reset to 1 before each query, so the division never uses zero.
     */
    private double maxValue = 1;
    /**
     * Largest change in hundredths of a percent, used as the denominator of change bars; the reset
     * rules are the same as for maxValue.
     */
    private int maxPercent = 1;
    /**
     * True once a query response has been parsed. For "01" and "02" it switches the adapters from
     * sub-market rows to quote rows, and it tells selectTab that a subscription must be dropped.
     */
    private boolean hasData = false;
    /**
     * Column widths are fractions of the screen width over layoutDivisor. With a 1080 px screen
     * the name gets 10/20 = 540 px, the type 2/20 = 108 px and the data 3/20 = 162 px.
     */
    private int layoutDivisor = 20;
    private int nameWidthWeight = 10;
    private int typeWidthWeight = 2;
    private int dataWidthWeight = 3;

    /**
     * Set from config when this screen was opened from a row of the first layer. It chooses the
     * preference key, the source of the tab lists and which action-bar buttons show.
     */
    private boolean isSecondLayer = false;
    /**
     * Gates the query path in selectTab, the quote display modes in getView and the bar-area tap
     * that toggles the display mode.
     */
    private boolean isIndexMode = false;
    private ArrayList<QuoteListAdapter> tabAdapters;
    private static int MSG_DATA_READY = 0;
    private static int MSG_UPDATE = 1;
    private static int MSG_PUSH = 2;
    private static int MSG_TIMEOUT = 3;
    /**
     * Built with the no-argument Handler constructor, so it runs on the Looper of the thread that
     * creates the fragment. Both the query response and the polling thread route their list
     * updates through it.
     */
    private Handler uiHandler = new Handler(){
        public void handleMessage(Message msg){
            // Sent after requestQuoteData has parsed a response and filled stockItems, quoteItems
            // and subscribedIds.
            if(MSG_DATA_READY == msg.what){
                // A fresh adapter keeps its default tab position 0, which getCount does not use
                // once hasData is set for "01" or "02", because quote rows come from quoteItems.
                listView = (ListView) tabViews.get(selectedTab);
                listAdapter = new QuoteListAdapter();
                listView.setAdapter(listAdapter);
                listAdapter.notifyDataSetChanged();

                // The check avoids a second registration when data is reloaded while the fragment
                // is already registered.
                if(!PushManager.getInstance().isRegistered(TypeQuoteFragment2.this)) {
                    PushManager.getInstance().register(TypeQuoteFragment2.this);
                }

                // Subscribes every queried code on the server returned for currentTypeId with
                // false, while the query itself used the server returned with true.
                PublishTelegram pt = PublishTelegram.getInstance();
                pt.subscribe(pt.getServer(currentTypeId, false), subscribedIds);

                // Re-enables the left button that requestQuoteData disabled and greyed out.
                leftButton.setClickable(true);
                leftButton.setEnabled(true);
                leftButton.setTextColor(Color.WHITE);
                host.dismissProgressDialog();

                listAdapter = new QuoteListAdapter();
                listView.setAdapter(listAdapter);
                listAdapter.notifyDataSetChanged();

                // Must be true before start, or the loop condition fails at once; onPause clears
                // it to stop the thread.
                isPolling = true;
                // applies pushed quotes to the rows once per second while polling is on
                pollingThread = new Thread(new Runnable() {
                    public void run() {
                        // The loop ends when polling is switched off or when a newer thread has
                        // replaced pollingThread.
                        while (true == isPolling && Thread.currentThread() == pollingThread) {
                            if (!isBusy) {
                                // A pass runs only when onPush has flagged a change to a row other
                                // than the first and the interval has passed.
                                if (true == hasPendingPush && System.currentTimeMillis() - lastUpdateTime > refreshIntervalMs) {
                                    // Locks the fragment so that onPush and a new query response
                                    // cannot replace stockItems, quoteItems or requestedFields
                                    // during the pass.
                                    synchronized (TypeQuoteFragment2.this) {
                                    // For each stockItem the inner loop scans quoteItems, and the
                                    // break below leaves it at the first row with the same code.
                                    int sItemListSize = stockItems.size();
                                    for (int i = 0; i < sItemListSize; i++) {
                                        for (int j = 0, size = quoteItems.length; j < size; j++) {

                                            // Rows are matched by code, not by index, and only
                                            // while "NAME" is in the field list returned by the
                                            // last push merge. It is removed once the pass ends,
                                            // so every matching row is refreshed in the same
                                            // pass.
                                            if (containsField(requestedFields, "NAME") && quoteItems[j].code.equals(stockItems.get(i).code)) {
                                                // Recomputes the row from the merged STKItem in the
                                                // same way requestQuoteData builds it from a query.
                                                quoteItems[j].changeText = stockItems.get(i).range;
                                                String percentText = quoteItems[j].changeText;
                                                // Strips the "%" and anything after it before
                                                // parsing. For example, "1.25%" becomes "1.25", and
                                                // 1.25 * 100 gives 125 hundredths of a percent after
                                                // the int cast, which truncates toward zero.
                                                if(percentText.indexOf("%") > -1){
                                                    percentText = percentText.substring(0, percentText.indexOf("%"));
                                                }
                                                // A range that is not numeric throws
                                                // NumberFormatException, which nothing in this loop
                                                // catches, so the polling thread ends.
                                                quoteItems[j].changeBasisPoints = (int) (Double.parseDouble(percentText) * 100);

                                                // maxPercent only grows here, so bars keep the scale
                                                // of the largest change seen since the last query.
                                                if (maxPercent < quoteItems[j].changeBasisPoints) {
                                                    maxPercent = quoteItems[j].changeBasisPoints;
                                                }

                                                // The colour and sign come from upDnFlag: "+" or "*"
                                                // give red with a "+" prefix, "-" or "/" give green
                                                // with a "-" prefix, and any other flag leaves white
                                                // text with no sign.
                                                quoteItems[j].changeColor = Color.WHITE;
                                                if (stockItems.get(i).upDnFlag.equals("+") ||
                                                        stockItems.get(i).upDnFlag.equals("*")) {
                                                    quoteItems[j].changeText = "+" + quoteItems[j].changeText;
                                                    quoteItems[j].changeColor = Color.RED;
                                                }else if(stockItems.get(i).upDnFlag.equals("-") ||
                                                        stockItems.get(i).upDnFlag.equals("/")){
                                                    quoteItems[j].changeText = "-" + quoteItems[j].changeText;
                                                    quoteItems[j].changeColor = Color.GREEN;
                                                }

                                                // Restores the percent sign, so range "1.25" with
                                                // flag "+" becomes "+1.25%", and "1.25%" also ends
                                                // as "+1.25%".
                                                if (quoteItems[j].changeText.indexOf("%") < 0) {
                                                    quoteItems[j].changeText += "%";
                                                }

                                                // The amount is divided by 100000000 for display.
                                                // For example, 250000000 gives "2.50" followed by
                                                // the BILLION label, and amountBillions becomes 2.
                                                double amount = Double.parseDouble(stockItems.get(i).amount);
                                                double amountBillion = amount / 100000000;

                                                quoteItems[j].rawAmount = amount;
                                                quoteItems[j].amountBillions = (int) amountBillion;
                                                quoteItems[j].amountText = String.format("%1.2f", amountBillion) + textProperties.getProperty("BILLION");
                                                // The share is taken against the first stockItem's
                                                // amount. For example, 250000000 over 1000000000
                                                // gives "25.00%". The division is in doubles, so a
                                                // zero base gives Infinity or NaN rather than an
                                                // exception.
                                                quoteItems[j].shareText = String.format("%1.2f", 100.0 * amount / Double.parseDouble(stockItems.get(0).amount)) + "%";
                                                if (maxValue < amount) {
                                                    maxValue = amount;
                                                }
                                                    // Marks data as present, then leaves the inner loop
                                                    // because the code has been matched.
                                                    hasData = true;
                                                    break;
                                            }

                                        }
                                    }
                                    // "NAME" is removed only after the whole pass, so every
                                    // matching row is updated before the next pass waits for
                                    // another merge that returns it.
                                    if (requestedFields != null) {
                                        requestedFields.remove("NAME");
                                    }
                                    }
                                    // Sent after the lock is released; the UI thread then redraws
                                    // the list and clears hasPendingPush.
                                    uiHandler.sendEmptyMessage(MSG_UPDATE);
                                }
                            }
                        try {
                            // Checks the flags once a second. An interrupt is only logged, and the
                            // loop goes on to test its condition again.
                            Thread.sleep(1000);
                        } catch (InterruptedException ie) {
                            ie.printStackTrace();
                        }

                    }
                }

            });
            pollingThread.start();

            }
            else if(MSG_UPDATE == msg.what){
                // listAdapter is the adapter installed by MSG_DATA_READY, so these refresh
                // messages assume a query has completed.
                listAdapter.notifyDataSetChanged();
                hasPendingPush = false;
            }
            else if(MSG_PUSH == msg.what){
                // Sent directly by onPush when the first row changes, bypassing the polling
                // interval.
                listAdapter.notifyDataSetChanged();
                hasPendingPush = false;
            }
            else if(MSG_TIMEOUT == msg.what){
                // The progress dialog was already dismissed in onTimeout; this restores the button
                // on the UI thread and shows the timeout text.
                leftButton.setClickable(true);
                leftButton.setEnabled(true);
                leftButton.setTextColor(Color.WHITE);
                ToastUtil.makeText(activity, textProperties.getProperty("TYPE_QUOTE_3_TIMEOUT")).show();
            }
        }
    };

    /**
     * Serves the prebuilt tab ListViews as pager pages, so no views are created or destroyed here,
     * only attached and detached.
     */
    private class TabPagerAdapter extends PagerAdapter {
        private ArrayList<View> views;
        private ArrayList<String> titles;

        public TabPagerAdapter(ArrayList<View> _views, ArrayList<String> _titles) {
            views = _views;
            titles = _titles;
        }

        @Override
        public int getCount() {

            // Counts titles, while instantiateItem indexes views, tabViews and tabAdapters by the
            // same position, so marketNames must not be longer than marketCodes.
            if (views == null) return 0;
            return titles.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {

            // A page's key object is the view itself, as returned by instantiateItem.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            // Each time a page is attached, its own per-tab adapter is re-installed, replacing any
            // adapter that MSG_DATA_READY put on that list.
            container.addView(views.get(position), 0);
            tabAdapters.get(position).setPosition(position);
            ((ListView) tabViews.get(position)).setAdapter(tabAdapters.get(position));
            tabAdapters.get(position).notifyDataSetChanged();
            return views.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

            // Only detaches the view; it stays in views and is attached again when the page comes
            // back.
            container.removeView(views.get(position));
        }

        @Override
        public CharSequence getPageTitle(int position) {

            return titles.get(position);
        }
    }
    /**
     * Treats a null list as lacking the field, so the polling thread works before any push has
     * been merged.
     */
    private boolean containsField(ArrayList<String> requestedFields, String field){
        if(requestedFields == null){
            return false;
        }

        return requestedFields.contains(field);
    }

    /**
     * Requires listAdapter, which is assigned only while MSG_DATA_READY is handled.
     */
    private void refreshAdapter(){
        listAdapter.notifyDataSetChanged();
    }
    /**
     * Flips between turnover bars (1) and change bars (2), leaves the sub-market list (0) as it is
     * and resets any other value to 1. savedDisplayMode records the choice so that getView can
     * restore it after forcing mode 0.
     */
    private void toggleDisplayMode(){
            switch (displayMode){
                case 0:{
                    break;
                }
                case 1:{
                    displayMode = 2;
                    savedDisplayMode = 2;
                    break;
                }
                case 2:{
                    displayMode = 1;
                    savedDisplayMode = 1;
                    break;
                }
                default:{
                    displayMode = 1;
                    savedDisplayMode = 1;
                    break;
                }
            }
        refreshAdapter();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // activity and config are fields inherited from BaseFragment, and the rest of the fragment
        // reads them.
        this.activity = activity;
        // config is replaced only when getArguments returns non-null.
        if(getArguments() != null){
            config = getArguments();
        }
    }

    /**
     * A fresh start reads the tab lists from properties and preferences, while a restart reads
     * only the values written by onSaveInstanceState.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cached so that getView can size its text columns from fractions of this width.
        screenWidth = (int)ViewUtil.getScreenWidth(activity);
        fundLabel = textProperties.getProperty("FUND");
        updownLabel = textProperties.getProperty("UPDOWN");
        isSecondLayer = config.getBoolean("isSecondLayer" , false);
        Preferences preferences;
        if(savedInstanceState==null) {
            // The preference store must be opened before values are read or written, in this
            // method and everywhere else it is used.
            preferences = new Preferences(activity);
            preferences.open();
            // In the second layer the tabs are the sub-markets of the parent's market, stored as
            // "<Market>_Code" and "<Market>_Name". The value may be a comma string or a String[]
            // placed directly in the properties, and one of the two forms must exist because
            // marketCodes.length is read below.
            if (isSecondLayer) {
                String market = config.getString("Market");
                if(configProperties.getProperty(market + "_Code") != null) {
                    marketCodes = configProperties.getProperty(market + "_Code").split(",");
                }else if(configProperties.get(market + "_Code") != null){
                    marketCodes = (String[])configProperties.get( market + "_Code");
                }
                if(configProperties.getProperty(market + "_Name") != null) {
                    marketNames = configProperties.getProperty(market + "_Name").split(",");
                }else if(configProperties.get(market + "_Name") != null){
                    marketNames = (String[])configProperties.get( market + "_Name");
                }
                // The row position that the first layer stored when the user opened this layer.
                selectedTab = preferences.getIntPreference("TypeQuoteThreeCNMarketClickPosition", 0);
            } else
            {
                // TypeKey "ChinaHot" uses the HOT_ lists and "CNMarket" uses the CN_ lists, while
                // any other TypeKey sets neither array. An absent property splits into a single
                // empty code, not an empty array.
                if (true == config.containsKey("TypeKey")) {
                    if (config.getString("TypeKey").equalsIgnoreCase("ChinaHot")) {
                        marketCodes = configProperties.getProperty("HOT_Code", "").split(",");
                        marketNames = configProperties.getProperty("HOT_Name", "").split(",");
                    } else if (config.getString("TypeKey").equalsIgnoreCase("CNMarket")) {
                        marketCodes = configProperties.getProperty("CN_Code", "").split(",");
                        marketNames = configProperties.getProperty("CN_Name", "").split(",");
                    }
                } else {
                    // getMarketTabs returns the comma-separated codes at index 0 and the names at
                    // index 1.
                    String[] market = FunctionUtil.getMarketTabs(activity);
                    marketCodes = market[0].split(",");
                    marketNames = market[1].split(",");
                }
                selectedTab = preferences.getIntPreference("TypeQuoteThreeMarketClickPosition", 0);
            }
            // A stored position past the end is clamped and saved back. For example, a stored 5
            // with three tabs becomes 0.
            if(selectedTab>=marketCodes.length){
                selectedTab = 0;
                preferences.setIntPreference(isSecondLayer ? "TypeQuoteThreeCNMarketClickPosition" : "TypeQuoteThreeMarketClickPosition", selectedTab);
            }

            currentMarket = marketCodes[selectedTab];

            // For ChinaHot every tab shares the same HOT_SUB lists. These are read without a
            // default, so both properties must exist or split fails on null.
            if (true == config.containsKey("TypeKey") && config.getString("TypeKey").equalsIgnoreCase("ChinaHot")){
                subCodes = new String[marketCodes.length][];
                subNames = new String[marketCodes.length][];
                for (int i = 0, size = marketCodes.length; i < size; i++) {
                    subCodes[i] = configProperties.getProperty("HOT_SUB_Code").split(",");
                    subNames[i] = configProperties.getProperty("HOT_SUB_Name").split(",");
                }
            }
            else if(configProperties.getProperty(currentMarket+"_Code")!=null || configProperties.getProperty(currentMarket+"_Name")!=null) {
                subCodes = new String[marketCodes.length][];
                subNames = new String[marketCodes.length][];
                for (int i = 0, size = marketCodes.length; i < size; i++) {
                    subCodes[i] = configProperties.getProperty(marketCodes[i] + "_Code", "").split(",");
                    subNames[i] = configProperties.getProperty(marketCodes[i] + "_Name", "").split(",");

                }
            }
        } else {
            //resource recovery
            marketCodes = savedInstanceState.getStringArray("TabIDs");
            // Only the tab lists, the current market and the tab index are saved, so subCodes and
            // subNames are not restored here.
            marketNames = savedInstanceState.getStringArray("TabNames");
            currentMarket = savedInstanceState.getString("TabID");
            selectedTab = savedInstanceState.getInt("RecordedUserLastTab");
        }
        // Whatever was read above, selectedTab leaves onCreate as 0, and onResume sets it again
        // before calling selectTab.
        selectedTab = 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        pendingListener = true;
        super.onCreateView(inflater, container, savedInstanceState);
        host.setMenuEnabled(true);

        View ab;

        // With build number 3 the bar has a menu button and a search button; otherwise it has a
        // back button and an image button that opens alert settings.
        if(GlobalConfig.buildNumber == 3) {
            ab = inflater.inflate(LayoutIds.actionbar_normal_v2, container, false);

            leftButton = (Button) ab.findViewById(IdRes.left);
            leftButton.setBackgroundResource(DrawableRes.btn_menu);
            ((ViewGroup.MarginLayoutParams) leftButton.getLayoutParams()).leftMargin = (int) ViewUtil.dpToPx(activity, 5);
            ((ViewGroup.MarginLayoutParams) leftButton.getLayoutParams()).width = (int) ViewUtil.dpToPx(activity, 30);
            ((ViewGroup.MarginLayoutParams) leftButton.getLayoutParams()).height = (int) ViewUtil.dpToPx(activity, 30);

            // Opens or closes the host's side menu instead of navigating back.
            leftButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    host.toggleMenu();
                }
            });

            Button rightButton = (Button) ab.findViewById(IdRes.right);
            rightButton.setVisibility(View.VISIBLE);
            rightButton.setBackgroundResource(DrawableRes.tbar_search_n);
            rightButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Keeps the returned popup so that stockClickListener can dismiss it after a
                    // result is chosen.
                    searchPopup = ActivityNavigator.showSearchPopup(activity, host, config, stockClickListener);
                    SearchPopup.activeSearch.setListener(stockClickListener);
                }
            });

            // The second layer hides search, as it hides the image button in the other layout.
            if (isSecondLayer) {
                rightButton.setVisibility(View.GONE);
            }

            TextView titleTextView = (TextView) ab.findViewById(IdRes.text);
            titleTextView.setTextColor(Color.WHITE);

            // The title comes from the TitleName config entry when it is present; in the second
            // layer the "market" entry can replace it with the China or US market title.
            if (true == config.containsKey("TitleName")) {
                titleTextView.setText(config.getString("TitleName"));
            } else {
                titleTextView.setText(textProperties.getProperty("TYPE_QUOTE_FRAME_TITLE", ""));

            }
            if (isSecondLayer) {

                if(config.getString("market")!=null && config.getString("market").equals("CN")) {
                    titleTextView.setText(textProperties.getProperty("CHINA_MARKET", ""));
                }else if(config.getString("market")!=null && config.getString("market").equals("US")){
                    titleTextView.setText(textProperties.getProperty("US_MARKET", ""));
                }

            }
        } else {
            ab = inflater.inflate(LayoutIds.actionbar_normal, container, false);

            // This layout's views are found by tag rather than by id.
            leftButton = (Button) ab.findViewWithTag("BtnLeft");
            leftButton.setText(textProperties.getProperty("BACK", ""));
            leftButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    FunctionUtil.hideKeyboard(activity, v);
                    // Hides the keyboard, then pops this fragment off the back stack.
                    getFragmentManager().popBackStack();
                }
            });

            ab.findViewWithTag("BtnRight").setVisibility(View.GONE);
            rightImageButton = (ImageView) ab.findViewWithTag("ImgBtnRight");
            rightImageButton.setVisibility(View.VISIBLE);
            rightImageButton.setImageResource(DrawableRes.tbar_search_n);
            rightImageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Requests the AlertSetting event with a config flag asking to show stock
                    // detail in its place.
                    Bundle bundle = new Bundle();
                    bundle.putString("FunctionType", "EventManager");
                    bundle.putString("FunctionEvent", "AlertSetting");
                    Bundle config = new Bundle();
                    config.putBoolean("ReplaceAlertSettingAsStockDetail", true);
                    bundle.putBundle("Config", config);
                    host.doFunctionEvent(bundle);
                }
            });

            if (isSecondLayer) {
                rightImageButton.setVisibility(View.GONE);
            }

            TextView titleTextView = (TextView) ab.findViewWithTag("Text");
            titleTextView.setTextColor(Color.WHITE);
            titleTextView.setText(textProperties.getProperty("TYPE_QUOTE_FRAME_TITLE", ""));

            if (isSecondLayer) {
                titleTextView.setText(textProperties.getProperty("CHINA_MARKET", "\u9678\u80a1"));
            }
        }

        // Replaces the standard home area with the inflated custom bar.
        getActionBar().setDisplayShowCustomEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setBackgroundDrawable(null);
        getActionBar().setCustomView(ab);


        contentView = inflater.inflate(LayoutIds.fragment_quote_v3, container, false);
        contentView.setBackgroundColor(0xFF000000);

        viewPager = (ViewPager) contentView.findViewById(IdRes.viewpager);

        tabViews = new ArrayList<View>();

        tabAdapters = new ArrayList<QuoteListAdapter>();
        // Creates one list and adapter per tab code. The adapter's position is the tab index,
        // which getCount and getView use to pick that tab's sub-market row array.
        for (int i = 0, size = marketCodes.length; i < size; i++) {

            ListView lv = new ListView(activity);
            // A transparent cache colour hint keeps the list from painting a solid background
            // while it scrolls over the black content.
            lv.setCacheColorHint(0x00000000);
            QuoteListAdapter adapter = new QuoteListAdapter();
            adapter.setPosition(i);
            lv.setDividerHeight(0);
            tabAdapters.add(adapter);
            lv.setAdapter(adapter);

            tabViews.add(lv);
        }
        tabTitles = new ArrayList<String>();
        for (int i = 0, size = marketNames.length; i < size; i++) {

            tabTitles.add(marketNames[i]);

        }

        // Pages come from tabViews and titles from tabTitles, both built in marketCodes and
        // marketNames order.
        pagerAdapter = new TabPagerAdapter(tabViews, tabTitles);
        viewPager.setAdapter(pagerAdapter);

        PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) contentView.findViewById(IdRes.tabs);
        // The strip is bound to the pager, and page changes reported through it go to selectTab.
        tabs.setViewPager(viewPager);
        tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                selectTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int position) {

            }
        });

        return contentView;
    }

    /**
     * Called from onResume and from page changes. It drops the old subscription and push
     * registration, saves the tab, then either starts a query or rebuilds the sub-market rows.
     */
    private void selectTab(int position) {
        // Unsubscribes while currentTypeId still holds the old id, because the code below replaces
        // it.
        if (hasData) {
            PublishTelegram pt = PublishTelegram.getInstance();
            pt.unsubscribe(pt.getServer(currentTypeId, false));
            hasData = false;
        }

        // Stops pushes until the next MSG_DATA_READY registers again, so the old market's pushes
        // do not reach onPush.
        PushManager.getInstance().unregister(TypeQuoteFragment2.this);

        selectedTab = position;
        Preferences preferences = new Preferences(activity);
        preferences.open();

        if(isSecondLayer){
            preferences.setIntPreference("TypeQuoteThreeCNMarketClickPosition", position);
        }else {
            preferences.setIntPreference("TypeQuoteThreeMarketClickPosition", position);
        }

        currentMarket = marketCodes[position];

        if(currentMarket.equals("CN")) {
        }
        // Index tabs map "01" to "01ZZ" and "02" to "02ZZ". The maxima are reset so bars scale to
        // the new data, and the query answers asynchronously through MSG_DATA_READY.
        if (currentMarket.equals("01") && isIndexMode) {
            currentTypeId = "01ZZ";
            maxValue = 1;
            maxPercent = 1;
            requestQuoteData();
        } else if (currentMarket.equals("02") && isIndexMode) {
            currentTypeId = "02ZZ";
            maxValue = 1;
            maxPercent = 1;
            requestQuoteData();
        } else {
            // With hasData false, the adapters show sub-market rows for every market, including
            // "01" and "02".
            currentTypeId = null;
            hasData = false;
            // "STK4834" gets a one-row list at index 0, which the adapter reads for this market
            // regardless of its tab position.
            if (currentMarket.equals("STK4834")) {
                subCodes = new String[1][];
                subNames = new String[1][];
                subCodes[0] = new String[]{"STK4834"};
                subNames[0] = new String[]{"滬港通"};
            } else {
                if (true == config.containsKey("TypeKey") && config.getString("TypeKey").equalsIgnoreCase("ChinaHot")) {
                    subCodes = new String[marketCodes.length][];
                    subNames = new String[marketCodes.length][];
                    for (int i = 0, size = marketCodes.length; i < size; i++) {
                        subCodes[i] = configProperties.getProperty("HOT_SUB_Code").split(",");
                        subNames[i] = configProperties.getProperty("HOT_SUB_Name").split(",");
                    }
                } else if (configProperties.getProperty(currentMarket + "_Code") == null && configProperties.getProperty(currentMarket + "_Name") == null) {

                    // a market without sub-lists opens the finance list and falls back to the first tab
                    if (currentMarket.indexOf("STK") == 0){
                        Bundle b = new Bundle();
                        b.putString("FunctionType", "EventManager");
                        Bundle config = new Bundle();
                        config.putString("MarketType", currentMarket);
                        // Uses the tab's name before selectedTab is reset to the first tab and
                        // saved under the first-layer key.
                        config.putString("FunctionName", marketNames[selectedTab]);

                        b.putString("FunctionEvent", "FinanceListManager");
                        b.putBundle("Config", config);
                        host.doFunctionEvent(b);
                        selectedTab = 0;
                        preferences.setIntPreference("TypeQuoteThreeMarketClickPosition", selectedTab);
                        currentMarket = marketCodes[selectedTab];
                    }
                } else {
                    // The same per-tab build as in onCreate, so each tab's adapter indexes its own
                    // row array.
                    subCodes = new String[marketCodes.length][];
                    subNames = new String[marketCodes.length][];

                    for (int i = 0, size = marketCodes.length; i < size; i++) {
                        subCodes[i] = configProperties.getProperty(marketCodes[i] + "_Code", "").split(",");
                        subNames[i] = configProperties.getProperty(marketCodes[i] + "_Name", "").split(",");
                    }

                }

            }
        }
        // After the STK redirect selectedTab is 0, so the pager moves back to the first tab.
        viewPager.setCurrentItem(selectedTab, true);
        // Refreshes the adapter of the tab that was chosen, which after a redirect may differ from
        // selectedTab.
        tabAdapters.get(position).setPosition(position);
        tabAdapters.get(position).notifyDataSetChanged();
    }
    @Override
    public void onPause() {
        super.onPause();

        FunctionUtil.hideKeyboard(activity, inputLayout);

        // The polling loop sees this within a second and exits.
        isPolling = false;

        // A query that is still running leaves its dialog up and the button disabled, so both are
        // undone here.
        if (host.isProgressDialogShowing()) {
            host.dismissProgressDialog();
            leftButton.setClickable(true);
            leftButton.setEnabled(true);
        }

        // Pushes stop while paused; onResume reaches MSG_DATA_READY again through selectTab only
        // when a query is made.
        PushManager.getInstance().unregister(TypeQuoteFragment2.this);
    }

    @Override
    public void onResume() {
        super.onResume();
        Preferences preferences = new Preferences(activity);
        preferences.open();
        // In the first layer the stored position is read and then replaced by 0, so it opens on
        // the first tab; the second layer reopens its stored tab.
        selectedTab = preferences.getIntPreference("TypeQuoteThreeMarketClickPosition", 0);
        selectedTab = 0;
        if(isSecondLayer){
            selectedTab = preferences.getIntPreference("TypeQuoteThreeCNMarketClickPosition", 0);
        }
        selectTab(selectedTab);

        // The tips shown by startTips are anchored to the tab strip.
        anchorViews = new ArrayList<View >();
        anchorViews.add(0 ,contentView.findViewById(IdRes.tabs));
        startTips("TypeQuoteV3");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The keys must match those read in onCreate's restore branch.
        outState.putStringArray("TabIDs", marketCodes);
        outState.putStringArray("TabNames", marketNames);
        outState.putString("TabID", currentMarket);
        outState.putInt("RecordedUserLastTab", selectedTab);
    }


    /**
     * Handles a stock chosen from the search popup by opening its detail screen with a one-item
     * set. onItemSelect returns false for every item.
     */
    private ItemActionListener stockClickListener = new ItemActionListener() {

        @Override
        public boolean onItemSelect(STKItem item, ItemSelection is, int position) {

            return false;
        }

        @Override
        public void onItemClick(STKItem item, int position) {

            Bundle bundle = new Bundle();
            bundle.putString("FunctionType", "EventManager");
            bundle.putString("FunctionEvent", "StockDetail");

            Bundle config = new Bundle();
            ArrayList<STKItem> set = new ArrayList<STKItem>();
            set.add(item);

            config.putParcelableArrayList("ItemSet", set);
            config.putInt("ItemPosition", 0);

            bundle.putBundle("Config", config);
            host.doFunctionEvent(bundle);

            // searchPopup is assigned only when the search button is pressed, and that is the only
            // place this listener is passed.
            searchPopup.dismiss();
            ((SlidingLayout) host.getMenuLayout()).closeMenu();

        }
    };

    /**
     * Supplies one tab's rows: sub-market entries from subCodes and subNames, or quote rows from
     * quoteItems for "01" and "02" once data has loaded. position is the tab index, and getView's
     * display mode decides how each row is drawn.
     */
    private class QuoteListAdapter extends BaseAdapter {
        private int position = 0;
        public void setPosition(int position) {
            this.position = position;
        }
        @Override
        public int getCount() {


            // Quote rows are used only for the "01" and "02" markets after a query; if quoteItems
            // is still null the count is 0.
            if (hasData && ((currentMarket.equals("01") || currentMarket.equals("02")))) {
                if(quoteItems != null) {
                    return quoteItems.length;

                }

            } else {

                // For "STK4834" rows always come from index 0; for other tabs they come from the
                // adapter's own tab index, and 0 is returned when no sub-lists exist.
                if(currentMarket.equals("STK4834")) {
                    return subCodes!=null?subCodes[0].length:0;
                }
                else {
                    return subCodes!=null?subCodes[position].length:0;
                }
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            // Follows the same selection as getCount, returning the row's display name.
            if(hasData && (currentMarket.equals("01") || currentMarket.equals("02"))){
                return quoteItems[position].name;
            } else {
                return subNames[this.position][position];
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            QuoteItemHolder holder = null;
            // A new row is inflated with a fixed 48 dp height, and its child views are cached in
            // the holder to skip lookups when the row is reused.
            if (convertView == null) {
                holder = new QuoteItemHolder();
                convertView = activity.getLayoutInflater().inflate(LayoutIds.item_type_quote_v3, parent, false);
                AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)ViewUtil.dpToPx(activity, 48));
                convertView.setLayoutParams(layoutParams);
                convertView.getHeight();
                holder.position = position;
                holder.nameView = (TextView)convertView.findViewById(IdRes.itemName);
                holder.barArea = (LinearLayout)convertView.findViewById(IdRes.itemBarArea);
                holder.typeView = (TextView)convertView.findViewById(IdRes.itemTypeDescription);
                holder.typeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(activity, 11));
                holder.percentBar = (com.drateto.widget.PercentBar)convertView.findViewById(IdRes.itemPercentBar);
                holder.percentBar.setPaddingTopBottom(20);
                holder.percentBar.setPaddingLeftRight(10);
                holder.dataView = (TextView)convertView.findViewById(IdRes.itemBarData);
                holder.dataView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(activity, 12));
                holder.nextLayout = (LinearLayout)convertView.findViewById(IdRes.itemGoToNextFragmentLayout);
                holder.arrowView = (ImageView)convertView.findViewById(IdRes.itemGoToNextFragmentArrow);
                holder.arrowView.getLayoutParams().height = (int)ViewUtil.dpToPx(activity, 16);
                holder.arrowView.getLayoutParams().width = (int)ViewUtil.dpToPx(activity, 16);
                convertView.setTag(holder);
            } else {
                holder = (QuoteItemHolder)convertView.getTag();
                // A reused row keeps its holder but gets the new row index, which the click
                // handlers save as a preference.
                holder.position = position;
            }

            // Listeners are set again on every bind because rows are reused for other positions.
            // In index mode a tap on the bar area switches between turnover and change bars.
            if (isIndexMode) {
                holder.barArea.setClickable(true);
                holder.barArea.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        toggleDisplayMode();
                    }
                });
            } else {
                convertView.setClickable(true);
                // The click handler reads the holder's code and name at click time, and the
                // binding below fills them.
                final QuoteItemHolder clickHolder = holder;
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // ChinaHot rows open the finance list for "HT" + market + code, so market
                        // "01" and code "A1" give "HT01A1". Codes with no sub-list open the
                        // finance list directly, and the rest open another layer of this screen
                        // for that code.
                        if (true == config.containsKey("TypeKey") && config.getString("TypeKey").equalsIgnoreCase("ChinaHot"))
                        {
                            Bundle b = new Bundle();
                            b.putString("FunctionType", "EventManager");

                            Bundle config = new Bundle();
                            config.putString("MarketType", "HT" + currentMarket + clickHolder.code);
                            config.putString("HotTab", currentMarket);
                            config.putString("FunctionName", clickHolder.name);
                            config.putBoolean("Hot", true);

                            b.putString("FunctionEvent", "FinanceListManager");
                            b.putBundle("Config", config);
                            host.doFunctionEvent(b);
                        } else if (configProperties.getProperty(clickHolder.code + "_Code") == null && configProperties.get(clickHolder.code + "_Code") == null) {
                            Bundle b = new Bundle();
                            b.putString("FunctionType", "EventManager");

                            Bundle config = new Bundle();
                            config.putString("MarketType", clickHolder.code);
                            config.putString("FunctionName", clickHolder.name);

                            b.putString("FunctionEvent", "FinanceListManager");
                            b.putBundle("Config", config);
                            host.doFunctionEvent(b);
                        } else {
                            Preferences preferences = new Preferences(activity);
                            preferences.open();
                            // The next layer's onCreate and onResume read this key as their
                            // starting tab, so the tapped row index becomes its first selection.
                            preferences.setIntPreference("TypeQuoteThreeCNMarketClickPosition", clickHolder.position);

                            Bundle b = new Bundle();
                            b.putString("FunctionType", "EventManager");
                            b.putString("FunctionEvent", "TypeQuoteFrameStageThree");

                            Bundle config = new Bundle();
                            config.putString("MarketType", clickHolder.code);
                            config.putString("FunctionName", clickHolder.name);
                            config.putBoolean("isSecondLayer" , true);
                            config.putString("Market" , currentMarket);
                            b.putBundle("Config", config);
                            host.doFunctionEvent(b);
                        }
                    }
                });
            }

            // Quote modes apply only when data is loaded, the tab is 0 or 1 and index mode is on,
            // and then the saved mode is restored. Otherwise a non-zero mode is remembered before
            // mode 0 is forced.
            if (hasData && (selectedTab == 0 || selectedTab == 1) && isIndexMode) {
                if(savedDisplayMode != 0) {
                    displayMode = savedDisplayMode;
                }else{
                    displayMode = 1;
                    savedDisplayMode = 1;
                }
            }else {

                if(displayMode != 0) {
                    savedDisplayMode = displayMode;
                }

                displayMode = 0;
            }

            // Locks against the polling thread and the query response while the row reads
            // quoteItems and the sub-lists.
            synchronized (TypeQuoteFragment2.this) {
            // Mode 0 draws a sub-market row. The bar and texts are blanked so a reused row does
            // not keep values from a quote row.
            if (displayMode == 0) {
                if(currentMarket.equals("STK4834")) {
                    holder.code = subCodes[0][position];
                    holder.name = subNames[0][position];
                }
                else {
                    holder.code = subCodes[this.position][position];
                    holder.name = subNames[this.position][position];
                }

                // Passes ViewUtil.fitText half the screen width less 15 px as the width and 18 dp
                // as the size.
                ViewUtil.fitText(holder.nameView, holder.name, screenWidth * nameWidthWeight / layoutDivisor - 15, ViewUtil.dpToPx(activity, 18));
                holder.typeView.setText("");
                // Zero colours over the full range draw nothing visible in the bar.
                holder.percentBar.setColors(0, 0);
                holder.percentBar.setRange(0f, 1f);
                holder.percentBar.invalidate();
                holder.dataView.setText("");
            } else if (displayMode == 1) {
                holder.code = quoteItems[position].code;
                holder.name = quoteItems[position].name;

                ViewUtil.fitText(holder.nameView, quoteItems[position].name, screenWidth * nameWidthWeight / layoutDivisor, ViewUtil.dpToPx(activity, 14));
                ViewUtil.fitText(holder.typeView, fundLabel, screenWidth * typeWidthWeight / layoutDivisor, ViewUtil.dpToPx(activity, 11));
                double amount = quoteItems[position].rawAmount;
                // The bar length is the row's share of the largest turnover. For example,
                // 250000000 against a maxValue of 1000000000 draws from 0 to 0.25.
                float value = (float)quoteItems[position].rawAmount / (float)maxValue;
                holder.percentBar.setColors(upColor, barBackgroundColor);
                holder.percentBar.setRange(0f, value);
                holder.percentBar.invalidate();
                holder.dataView.setTextColor(upColor);
                ViewUtil.fitText(holder.dataView, quoteItems[position].amountText, screenWidth * dataWidthWeight / layoutDivisor, ViewUtil.dpToPx(activity, 12));
            } else if (displayMode == 2) {
                holder.code = quoteItems[position].code;
                holder.name = quoteItems[position].name;

                ViewUtil.fitText(holder.nameView, quoteItems[position].name, screenWidth * nameWidthWeight / layoutDivisor, ViewUtil.dpToPx(activity, 14));
                ViewUtil.fitText(holder.typeView, updownLabel, screenWidth * typeWidthWeight / layoutDivisor, ViewUtil.dpToPx(activity, 11));

                // unchanged and rising items grow the bar right from the middle, falling ones to the left
                if(quoteItems[position].changeColor == Color.WHITE || quoteItems[position].changeColor == Color.RED) {

                    // Change bars are centred at 0.5. With 150 hundredths and maxPercent 300, 150
                    // / 300 / 2 = 0.25, so the bar runs from 0.5 to 0.75.
                    float value = (float)quoteItems[position].changeBasisPoints / maxPercent / 2.0F + 0.5F;
                    holder.percentBar.setColors(quoteItems[position].changeColor, barBackgroundColor);
                    holder.percentBar.setRange(0.5f, value);
                } else if(quoteItems[position].changeColor == Color.GREEN) {

                    // The same numbers give a falling bar from 0.5 - 0.25 = 0.25 to 0.5.
                    float value = (float) quoteItems[position].changeBasisPoints / maxPercent / 2.0F;
                    value = 0.5f - value;
                    holder.percentBar.setColors(quoteItems[position].changeColor, barBackgroundColor);
                    holder.percentBar.setRange(value, 0.5f);
                }

                holder.percentBar.invalidate();
                holder.dataView.setTextColor(quoteItems[position].changeColor);
                ViewUtil.fitText(holder.dataView, quoteItems[position].changeText, screenWidth * dataWidthWeight / layoutDivisor, ViewUtil.dpToPx(activity, 12));
            }


            }
            // The arrow area leads to the same three destinations as a row tap, but its ChinaHot
            // request omits the HotTab and Hot entries.
            holder.nextLayout.setClickable(true);

            final QuoteItemHolder clickHolder = holder;
            holder.nextLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (true == config.containsKey("TypeKey") && config.getString("TypeKey").equalsIgnoreCase("ChinaHot"))
                    {
                        Bundle b = new Bundle();
                        b.putString("FunctionType", "EventManager");
                        Bundle config = new Bundle();
                        config.putString("MarketType", "HT" + currentMarket + clickHolder.code);
                        config.putString("FunctionName", clickHolder.name);

                        b.putString("FunctionEvent", "FinanceListManager");
                        b.putBundle("Config", config);
                        host.doFunctionEvent(b);
                    }
                    else if (configProperties.getProperty(clickHolder.code + "_Code") == null && configProperties.get(clickHolder.code + "_Code") == null) {
                        Bundle b = new Bundle();
                        b.putString("FunctionType", "EventManager");
                        Bundle config = new Bundle();
                        config.putString("MarketType", clickHolder.code);
                        config.putString("FunctionName", clickHolder.name);

                        b.putString("FunctionEvent", "FinanceListManager");
                        b.putBundle("Config", config);
                        host.doFunctionEvent(b);
                    } else {
                        Preferences preferences = new Preferences(activity);
                        preferences.open();
                        preferences.setIntPreference("TypeQuoteThreeCNMarketClickPosition", clickHolder.position);

                        Bundle b = new Bundle();
                        b.putString("FunctionType", "EventManager");
                        b.putString("FunctionEvent", "TypeQuoteFrameStageThree");
                        Bundle config = new Bundle();
                        config.putString("MarketType", clickHolder.code);
                        config.putString("FunctionName", clickHolder.name);
                        config.putBoolean("isSecondLayer" , true);
                        config.putString("Market" , currentMarket);

                        b.putBundle("Config", config);
                        host.doFunctionEvent(b);
                    }
                }
            });

            // Even and odd rows get alternating selector backgrounds.
            if (position % 2 == 0) {
                convertView.findViewById(IdRes.quoteV3Item).setBackgroundResource(DrawableRes.selector_item2);
            } else {
                convertView.findViewById(IdRes.quoteV3Item).setBackgroundResource(DrawableRes.selector_item1);
            }
            return convertView;
        }

    }

    /**
     * Cached child views of one row, plus the code, name and position of the data last bound to
     * it, which the click handlers read.
     */
    private class QuoteItemHolder {
        String code;
        String name;
        int position;
        TextView nameView;
        LinearLayout barArea;
        TextView typeView;
        com.drateto.widget.PercentBar percentBar;
        TextView dataView;
        LinearLayout nextLayout;
        ImageView arrowView;
    }

    /**
     * One quote row derived from a queried or pushed STKItem.
     */
    private class QuoteItem {
        public String code;
        public String name;
        public String changeText;
        /**
         * Change in hundredths of a percent, so "1.25%" is stored as 125.
         */
        public int changeBasisPoints;
        public int changeColor;
        public String amountText;
        /**
         * The amount divided by 100000000 and truncated to an int.
         */
        public int amountBillions;
        public double rawAmount;
        public String shareText;
    }

    /**
     * Parses the push and takes its first item, so an empty item list throws. Under the fragment
     * lock it merges the pushed fields into the stockItem with the same code. Codes that are not
     * in stockItems, and any push before the first query, are ignored.
     */
    @Override
    public void onPush(String trType, String trDate, byte[] response) {
        // The list returned by the merge becomes requestedFields, which the polling thread checks
        // for "NAME".
        String[] requestFields = {"NAME", "BUY", "RANGE", "UPDN_PRICE"};
        final ArrayList<STKItem> items = ParserTelegram.parse(ParserTelegram.ParserType.PUSH, PropertyLoader.bytesToString(response)).items;
        final STKItem item = items.get(0);
        synchronized (TypeQuoteFragment2.this) {
        if(stockItems != null) {
            for (int i = 0, size = stockItems.size(); i < size; i++) {
                if (stockItems.get(i).code.equals(item.code)) {
                    requestedFields = FunctionUtil.mergePushItem(stockItems.get(i), item, requestFields);
                    // A change to the first row is drawn at once; other rows wait for the polling
                    // thread's next pass after the interval.
                    if (i == 0 ) {
                        uiHandler.sendEmptyMessage(MSG_PUSH);
                    }
                    else {
                        hasPendingPush = true;
                    }
                    break;

                }

            }
        }
        }

    }

    @Override
    public void onPushStatus(String trType, String trDate) {

    }

    /**
     * Reloads the data when an "S" event arrives with status 0 while quote rows are shown,
     * starting again from the default maxima.
     */
    @Override
    protected void onQuoteUpdate(TelegramEvent e) {
        super.onQuoteUpdate(e);

        if(e.type.equals("S") && e.status == 0  && hasData){
            maxValue = 1;
            maxPercent = 1;
            requestQuoteData();
        }
    }

    /**
     * Shows the progress dialog and disables the left button until MSG_DATA_READY or MSG_TIMEOUT,
     * then sends a query for currentTypeId to the server returned with true.
     */
    protected void requestQuoteData() {
        host.showProgressDialog();

        leftButton.setClickable(false);
        leftButton.setEnabled(false);
        leftButton.setTextColor(Color.GRAY);

        PublishTelegram td = PublishTelegram.getInstance();
        td.send(td.getServer(currentTypeId, true), RequestBuilder.getInstance().getQueryCommand(currentTypeId, 0, 999), new TelegramCallback() {

            @Override
            public void onResponse(final TelegramResponse td) {
                // Posted to uiHandler, so parsing and replacing the shared arrays happen on the
                // handler's thread, under the same lock the polling thread takes.
                uiHandler.post(new Runnable() {
                public void run() {
                synchronized (TypeQuoteFragment2.this) {

                ArrayList<STKItem> items = ParserTelegram.parse(ParserTelegram.ParserType.QUERY, PropertyLoader.bytesToString(td.data)).items;
                // Replaces stockItems and resizes quoteItems and subscribedIds to the response, so
                // every index below lines up with items.
                stockItems = items;
                quoteItems = new QuoteItem[items.size()];
                subscribedIds = new String[items.size()];
                hasData = true;

                for (int i = 0; i < items.size(); i++) {
                    quoteItems[i] = new QuoteItem();
                    quoteItems[i].code = items.get(i).code;
                    quoteItems[i].name = items.get(i).name;
                    quoteItems[i].changeText = items.get(i).range;
                    subscribedIds[i] = quoteItems[i].code;
                    // The same parsing, sign and colour rules as the polling thread, for example
                    // range "1.25" with flag "-" giving "-1.25%" in green.
                    String percentText = quoteItems[i].changeText;
                    if(percentText.indexOf("%") > -1){
                        percentText = percentText.substring(0, percentText.indexOf("%"));
                    }
                    quoteItems[i].changeBasisPoints = (int)(Double.parseDouble(percentText) * 100);

                    if(maxPercent < quoteItems[i].changeBasisPoints){
                        maxPercent = quoteItems[i].changeBasisPoints;
                    }

                    quoteItems[i].changeColor = Color.WHITE;
                    if(items.get(i).upDnFlag.equals("+") ||
                            items.get(i).upDnFlag.equals("*")){
                        quoteItems[i].changeText = "+" + quoteItems[i].changeText;
                        quoteItems[i].changeColor = Color.RED;
                    }else if(items.get(i).upDnFlag.equals("-") ||
                            items.get(i).upDnFlag.equals("/")){
                        quoteItems[i].changeText = "-" + quoteItems[i].changeText;
                        quoteItems[i].changeColor = Color.GREEN;
                    }

                    if(quoteItems[i].changeText.indexOf("%") < 0){
                        quoteItems[i].changeText += "%";
                    }

                    // Each amount also raises maxValue, so a response whose amounts are all below
                    // 1 keeps 1 as the bar scale.
                    double amount = Double.parseDouble(items.get(i).amount);
                    double amountBillion = amount / 100000000;

                    quoteItems[i].rawAmount = amount;
                    quoteItems[i].amountBillions = (int)amountBillion;
                    quoteItems[i].amountText = String.format("%1.2f", amountBillion) + textProperties.getProperty("BILLION");

                    if(maxValue < amount){
                        maxValue = amount;
                    }

                }
                for (int i = 0; i < quoteItems.length; i++) {
                }
                }
                // Sent after the lock is released, and handled only after this runnable returns.
                uiHandler.sendEmptyMessage(MSG_DATA_READY);
                }
                });
            }

            @Override
            public void onTimeout() {
                // Dismisses the dialog here; the button and the timeout text are handled on the UI
                // thread through MSG_TIMEOUT.
                host.dismissProgressDialog();
                uiHandler.sendEmptyMessage(MSG_TIMEOUT);
            }
        });
    }
}
