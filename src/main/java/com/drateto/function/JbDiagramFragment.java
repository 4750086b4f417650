/*
 * Shows an index chart in three tabs, one DiagramView per data type, and keeps it growing from
 * push updates. requestData sends the first query. Its callback builds one DiagramData, gives it
 * to three new views with types 0 to 2, and then posts refreshRunnable, which builds the tabs,
 * registers for push and subscribes. Each push reaches onDataReceived, which queries again. The
 * merge or append callback then adds the points later than the last stored minute to the data of
 * view 0 and refreshes all three views. diagramViews must be filled before setupTabHost or
 * onDataReceived run.
 */
package com.drateto.function;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.widget.DiagramView;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.OrientationCallback;
import com.drateto.widget.TabHost;
import com.drateto.variable.object.DiagramData;
import com.drateto.variable.object.GlobalConfig;
import com.drateto.variable.object.TimeItem;
import com.drateto.variable.utility.ColorUtil;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.function.util.FunctionUtil;

import com.drateto.network.PushListener;
import com.drateto.variable.object.PushManager;
import com.drateto.network.TelegramCallback;
import com.drateto.network.TelegramResponse;
import com.drateto.telegram.request.RequestBuilder;
import com.drateto.skin.theme.color.ThemeColors;

import java.util.ArrayList;

/**
 * 江波線圖
 */
public class JbDiagramFragment extends BaseFragment implements PushListener {

    /**
     * Activity reference captured in onCreate; the UI runnables and view builders use it as their
     * context.
     */
    private Activity activity2;

    private LinearLayout rootLayout;
    // Tab host
    private TabHost tabHost;
    /**
     * Index of the current tab, read from tabHost on each change and used to pick the entry of
     * tabLayouts to rebuild.
     */
    private int selectedTab;
    /**
     * One holder per tab for its header row; setupTabHost fills all three and the tab change
     * listener rebuilds the selected one.
     */
    private LinearLayout tabLayouts[];
    // Action Bar 的物件
    private View actionBarView = null;

    /**
     * Null until a first-load query succeeds; index i is shown in tab i, and the data of view 0 is
     * the one that later updates change.
     */
    private DiagramView[] diagramViews;
    /**
     * Read from config in onCreate; it picks the query variant and forms the push subscription
     * key.
     */
    private String marketType;
    private String functionName;
    /**
     * Starts false; createTabContent passes 1 for its style flag while it is false and 0
     * otherwise.
     */
    private boolean useAltStyle;

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment;
     * refreshRunnable is posted through it.
     */
    private Handler handler = new Handler();

    /**
     * First-load callback for simulated mode: success needs status 0, error 0 and a result code of
     * "000" parsed from the raw bytes.
     */
    private TelegramCallback initialQuoteListener = new TelegramCallback() {

        @Override
        public void onResponse(final TelegramResponse response) {
            String result = ParserTelegram.parseResultCode(response.rawData);
            if (response.statusCode == 0 && response.errorCode == 0 && result.equals("000")) {
                // Fixed lookup keys for the chart range; they do not change with marketType.
                final Bundle args = new Bundle();
                args.putString("CODE", "POW00");
                args.putString("MARKET_TYPE", "01");
                args.putString("TYPE", "ZZ");
                // The views are created inside runOnUiThread rather than directly in the network
                // callback.
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        DiagramData data = new DiagramData(response.rawData);
                        data.range = FunctionUtil.getDiagramRange(activity2, args, "RTDiagram_Range");

                        // A fresh array of three is made on each successful first-load reply; all
                        // three views get the same data object and differ only by setDataType(i).
                        diagramViews = new DiagramView[3];
                        for (int i = 0; i < 3; i++) {
                            // Orientation requests from the views go to an empty callback, so they
                            // change nothing.
                            diagramViews[i] = new DiagramView(activity2, new OrientationCallback() {
                                @Override
                                public void setRequestedOrientation(int requestedOrientation) {
                                }
                            });
                            diagramViews[i].setData(data);
                            diagramViews[i].setDataType(i);
                            diagramViews[i].setDataMode(true);
                            diagramViews[i].refresh();
                        }
                    }
                });
                // Posted right after the UI runnable is queued; setupTabHost inside
                // refreshRunnable adds diagramViews to the tabs, so it depends on that runnable
                // having run first.
                handler.post(refreshRunnable);
            } else {
                // Failed reply: shows the server message and hides the progress shown in
                // onCreateView.
                ToastUtil.show(activity, response.message);
                host.dismissProgress();
            }
        }

        @Override
        public void onTimeout() {
            // On timeout the user sees the timeout text from the text properties and the progress
            // indicator is hidden.
            ToastUtil.show(activity, textProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            host.dismissProgress();
        }
    };

    /**
     * First-load callback for live mode: it checks only the status and error codes, with no result
     * code, and builds the data from response.data instead of the raw bytes.
     */
    private TelegramCallback quoteListener = new TelegramCallback() {

        @Override
        public void onResponse(final TelegramResponse response) {
            if (response.statusCode == 0 && response.errorCode == 0) {
                final Bundle args = new Bundle();
                args.putString("CODE", "POW00");
                args.putString("MARKET_TYPE", "01");
                args.putString("TYPE", "ZZ");
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DiagramData data = new DiagramData(response.data);
                        data.range = FunctionUtil.getDiagramRange(activity2, args, "RTDiagram_Range");

                        diagramViews = new DiagramView[3];
                        for (int i = 0; i < 3; i++) {
                            diagramViews[i] = new DiagramView(activity2, new OrientationCallback() {
                                @Override
                                public void setRequestedOrientation(int requestedOrientation) {
                                }
                            });
                            diagramViews[i].setData(data);
                            diagramViews[i].setDataType(i);
                            diagramViews[i].setDataMode(true);
                            diagramViews[i].refresh();
                            // This first-load path also sets an accessibility description on each
                            // view.
                            diagramViews[i].setContentDescription("江波線圖");
                        }
                    }
                });
                handler.post(refreshRunnable);
            } else {
                ToastUtil.show(activity, response.message);
                host.dismissProgress();
            }
        }

        @Override
        public void onTimeout() {
            ToastUtil.show(activity, textProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            host.dismissProgress();
        }
    };

    /**
     * Runs after either first-load callback: rebuilds the tab UI, then starts receiving pushes.
     */
    private Runnable refreshRunnable = new Runnable() {

        @Override
        public void run() {
            setupTabHost();
            // The isRegistered check keeps a repeated run from registering the fragment twice.
            if (!PushManager.getInstance().isRegistered(JbDiagramFragment.this)) {
                PushManager.getInstance().register(JbDiagramFragment.this);
            }
            // Subscribes with type "P" and key marketType plus "00"; for a marketType of "01ZZ"
            // the key is "01ZZ00".
            PublishTelegram.getInstance().subscribe("P", marketType + "00");
        }
    };

    /**
     * Simulated-mode update callback, sent from onDataReceived; like the simulated first-load
     * callback, it requires result code "000".
     */
    private TelegramCallback mergeQuoteListener = new TelegramCallback() {

        @Override
        public void onResponse(TelegramResponse response) {
            String result = ParserTelegram.parseResultCode(response.rawData);
            if (response.statusCode == 0 && response.errorCode == 0 && result.equals("000")) {
                // Parsed on the callback thread; the merge into the shown data happens on the UI
                // thread.
                final DiagramData newData = new DiagramData(response.rawData);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                // All three views were given the same DiagramData in setData, so the merge reads
                // and updates the object held by view 0.
                DiagramData oldData = diagramViews[0].getData();

                // With no stored points there is no last time to compare, so nothing is merged and
                // the views are only refreshed.
                if (oldData.count != 0) {
                    // Times are compared as minutes since midnight, so 10:30 gives 630.0; this
                    // path finds the last point by the size of the time list.
                    double oldTime = oldData.timeList.get(oldData.timeList.size() - 1).hour * 60.0 + oldData.timeList.get(oldData.timeList.size() - 1).minute;
                    int idx = -1;
                    // Finds the first new point that is strictly later than the last stored one:
                    // with old last 10:30 and new times 10:29, 10:30, 10:31 and 10:32, idx is 2.
                    for (int i = 0; i < newData.count; i++) {
                        double newTime = newData.timeList.get(i).hour * 60.0 + newData.timeList.get(i).minute;
                        if (oldTime < newTime) {
                            idx = i;
                            break;
                        }
                    }
                    // idx stays -1 when every new point is at or before the last stored minute,
                    // and then nothing changes; with idx 2 and four new points, count grows by 4 -
                    // 2 = 2.
                    if (idx > -1) {
                        // 合併資料。
                        oldData.count += newData.count - idx;
                        // The old points are copied into a new list and the new points from idx on
                        // are appended to it, so oldData ends up holding a different list object.
                        ArrayList<TimeItem> oldT = oldData.timeList;
                        oldData.timeList = null;
                        oldData.timeList = new ArrayList<>();
                        oldData.timeList = new ArrayList<>(oldT);
                        for (int i = idx; i < newData.timeList.size(); i++) {
                            oldData.timeList.add(newData.timeList.get(i));
                        }
                        // The value list and the second-value list are cut at the same idx as the
                        // time list, so all three lists stay aligned by index with count.
                        ArrayList oldTV = oldData.valueList;
                        oldData.valueList = null;
                        oldData.valueList = new ArrayList<>();
                        oldData.valueList = new ArrayList<>(oldTV);
                        for (int i = idx; i < newData.valueList.size(); i++) {
                            oldData.valueList.add(newData.valueList.get(i));
                        }
                        ArrayList oldTS = oldData.secondValueList;
                        oldData.secondValueList = null;
                        oldData.secondValueList = new ArrayList<>();
                        oldData.secondValueList = new ArrayList<>(oldTS);
                        for (int i = idx; i < newData.secondValueList.size(); i++) {
                            oldData.secondValueList.add(newData.secondValueList.get(i));
                        }
                        // 最大最小值另外處理。
                        oldData.firstMax = Math.max(newData.firstMax, oldData.firstMax);
                        oldData.firstMin = Math.min(newData.firstMin, oldData.firstMin);

                        // Like the first pair, the other five max and min pairs are widened to
                        // cover both the old and the new extremes.
                        oldData.secondMax = Math.max(newData.secondMax, oldData.secondMax);
                        oldData.secondMin = Math.min(newData.secondMin, oldData.secondMin);

                        oldData.thirdMax = Math.max(newData.thirdMax, oldData.thirdMax);
                        oldData.thirdMin = Math.min(newData.thirdMin, oldData.thirdMin);

                        oldData.fourthMax = Math.max(newData.fourthMax, oldData.fourthMax);
                        oldData.fourthMin = Math.min(newData.fourthMin, oldData.fourthMin);

                        oldData.fifthMax = Math.max(newData.fifthMax, oldData.fifthMax);
                        oldData.fifthMin = Math.min(newData.fifthMin, oldData.fifthMin);

                        oldData.sixthMax = Math.max(newData.sixthMax, oldData.sixthMax);
                        oldData.sixthMin = Math.min(newData.sixthMin, oldData.sixthMin);
                    }
                }

                // The merge and refresh run on the UI thread. postInvalidate may be called
                // from any thread.
                for (int i = 0; i < 3; i++) {
                    // refresh and postInvalidate run for every view even when nothing was merged.
                    diagramViews[i].refresh();
                    diagramViews[i].postInvalidate();
                }
                    }
                });
            } else {
                ToastUtil.show(activity, response.message);
                host.dismissProgress();
            }
        }

        @Override
        public void onTimeout() {
            ToastUtil.show(activity, textProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            host.dismissProgress();
        }
    };

    /**
     * Live-mode update callback, sent from onDataReceived; like quoteListener, it checks only the
     * status and error codes and parses response.data.
     */
    private TelegramCallback appendQuoteListener = new TelegramCallback() {

        @Override
        public void onResponse(TelegramResponse response) {
            if (response.statusCode == 0 && response.errorCode == 0) {
                final DiagramData newData = new DiagramData(response.data);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                DiagramData oldData = diagramViews[0].getData();

                if (oldData.count != 0) {
                    // Unlike the simulated merge, this path finds the last stored point at count -
                    // 1, so count must match the length of the time list.
                    double oldTime = oldData.timeList.get(oldData.count - 1).hour * 60.0 + oldData.timeList.get(oldData.count - 1).minute;
                    int idx = -1;
                    for (int i = 0; i < newData.count; i++) {
                        double newTime = newData.timeList.get(i).hour * 60.0 + newData.timeList.get(i).minute;
                        if (oldTime < newTime) {
                            idx = i;
                            break;
                        }
                    }
                    // Same cut as the simulated merge: only points after the last stored minute
                    // are appended, and count grows by their number.
                    if (idx > -1) {
                        // 合併資料。
                        oldData.count += newData.count - idx;
                        ArrayList<TimeItem> oldT = oldData.timeList;
                        oldData.timeList = null;
                        oldData.timeList = new ArrayList<>();
                        oldData.timeList = new ArrayList<>(oldT);
                        for (int i = idx; i < newData.timeList.size(); i++) {
                            oldData.timeList.add(newData.timeList.get(i));
                        }
                        ArrayList oldTV = oldData.valueList;
                        oldData.valueList = null;
                        oldData.valueList = new ArrayList<>();
                        oldData.valueList = new ArrayList<>(oldTV);
                        for (int i = idx; i < newData.valueList.size(); i++) {
                            oldData.valueList.add(newData.valueList.get(i));
                        }
                        ArrayList oldTS = oldData.secondValueList;
                        oldData.secondValueList = null;
                        oldData.secondValueList = new ArrayList<>();
                        oldData.secondValueList = new ArrayList<>(oldTS);
                        for (int i = idx; i < newData.secondValueList.size(); i++) {
                            oldData.secondValueList.add(newData.secondValueList.get(i));
                        }
                        // 最大最小值另外處理。
                        oldData.firstMax = Math.max(newData.firstMax, oldData.firstMax);
                        oldData.firstMin = Math.min(newData.firstMin, oldData.firstMin);

                        oldData.secondMax = Math.max(newData.secondMax, oldData.secondMax);
                        oldData.secondMin = Math.min(newData.secondMin, oldData.secondMin);

                        oldData.thirdMax = Math.max(newData.thirdMax, oldData.thirdMax);
                        oldData.thirdMin = Math.min(newData.thirdMin, oldData.thirdMin);

                        oldData.fourthMax = Math.max(newData.fourthMax, oldData.fourthMax);
                        oldData.fourthMin = Math.min(newData.fourthMin, oldData.fourthMin);

                        oldData.fifthMax = Math.max(newData.fifthMax, oldData.fifthMax);
                        oldData.fifthMin = Math.min(newData.fifthMin, oldData.fifthMin);

                        oldData.sixthMax = Math.max(newData.sixthMax, oldData.sixthMax);
                        oldData.sixthMin = Math.min(newData.sixthMin, oldData.sixthMin);
                    }
                }

                // The views are redrawn after every successful update reply, whether or not
                // anything was merged.
                for (int i = 0; i < 3; i++) {
                    diagramViews[i].refresh();
                    diagramViews[i].postInvalidate();
                }
                    }
                });
            } else {
                ToastUtil.show(activity, response.message);
                host.dismissProgress();
            }
        }

        @Override
        public void onTimeout() {
            ToastUtil.show(activity, textProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            host.dismissProgress();
        }
    };

    /**
     * Reads the text resources and the MarketType and FunctionName config values, and allocates
     * the three tab header holders before any view is built.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 讀取字串檔
        textProperties = PropertyLoader.load(activity);
        marketType = config.getString("MarketType");
        functionName = config.getString("FunctionName");

        // activity2 keeps this activity for the anonymous callbacks and view builders.
        activity2 = activity;

        tabLayouts = new LinearLayout[3];

        if (marketType.equals("01ZZ")) {

        } else if (marketType.equals("02ZZ")) {

        }
    }

    /**
     * Every push, whatever its source, type or payload, starts a new query for recent points;
     * diagramViews must already exist at this point.
     */
    @Override
    public void onDataReceived(String DataSource, String type, byte[] data) {
        int result;
        if (GlobalConfig.isSimulatedMode()) {
            String marketType = "";
            // Simulated queries use "1" when marketType equals "POW" and "2" otherwise, so "01ZZ"
            // sends "2".
            if (this.marketType.equals("POW")) {
                marketType = "1";
            } else {
                marketType = "2";
            }
            result = PublishTelegram.getInstance().sendQuery(RequestBuilder.getInstance().buildIndexRequest(marketType), mergeQuoteListener);
        } else {
            // Sends the last time held by view 0 with the request; the append callback still drops
            // any point that is not later than that time.
            result = PublishTelegram.getInstance().send("S", RequestBuilder.getInstance().buildDiagramRequest(diagramViews[0].getLastTime(), marketType), appendQuoteListener);
        }
        // A negative send result is turned into a message through getResourceText, and the
        // progress is hidden.
        if (result < 0) {
            ToastUtil.show(activity, getResourceText(result));
            host.dismissProgress();
        }
    }

    /**
     * Notifications have an empty handler; chart updates arrive only through onDataReceived.
     */
    @Override
    public void onNotified(String s, String s1) {

    }

    /**
     * Shows progress and inflates the empty root and the action bar; the tabs are added later by
     * setupTabHost once data arrives.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        host.showProgress(true);
        rootLayout = (LinearLayout) inflater.inflate(LayoutIds.fragment_jiang_bo_diagram, container, false);

        // 設定 action bar
        if (GlobalConfig.buildNumber == 3) {
            actionBarView = inflater.inflate(LayoutIds.actionbar_normal_v2, container, false);
        } else {
            actionBarView = inflater.inflate(LayoutIds.actionbar_style_simple, container, false);
        }
        setupActionBar();

        return rootLayout;
    }

    /**
     * Hides progress and unregisters from the push manager; registration comes back only when
     * refreshRunnable runs again.
     */
    @Override
    public void onResume() {
        super.onResume();
        host.dismissProgress();

        PushManager.getInstance().unregister(this);
    }

    /**
     * Rebuilds the whole tab UI from scratch: clears the root, inflates a new TabHost, and for
     * each tab i adds a header row and diagramViews[i] into that tab's content container.
     */
    public void setupTabHost() {
        rootLayout.removeAllViews();

        tabHost = null;
        tabHost = (TabHost) LayoutInflater.from(activity2).inflate(LayoutIds.jb_tab, null);
        tabHost.setup();
        // On each tab change, the header row of the selected tab is replaced with a newly built
        // one.
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                // Tabs are added in order 0 to 2, so the current tab index also indexes tabLayouts
                // and the header titles.
                selectedTab = tabHost.getCurrentTab();

                tabLayouts[selectedTab].removeAllViews();
                tabLayouts[selectedTab].addView(createTabContent(selectedTab), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            }
        });

        // Tab i shows container tabViewIds[i], which setContent links to it below.
        int tabViewIds[] = new int[]{IdRes.tabcontent_01, IdRes.tabcontent_02, IdRes.tabcontent_03};

        try {

            String[] titles = new String[3];

            // Tab titles come from the text properties; titles[i] is also passed as the tag of tab
            // i.
            titles[0] = textProperties.getProperty("INDEX_JB_TAB_NUMBER");
            titles[1] = textProperties.getProperty("INDEX_JB_TAB_COUNT");
            titles[2] = textProperties.getProperty("INDEX_JB_TAB_AVRAGE_NUMBER");

            for (int i = 0; i < 3; i++) {
                // The header holder is added first and the chart second, so the label row sits
                // above the chart.
                LinearLayout content = (LinearLayout) tabHost.findViewById(tabViewIds[i]);

                tabLayouts[i] = new LinearLayout(activity2);
                tabLayouts[i].addView(createTabContent(i), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

                content.addView(tabLayouts[i]);

                LinearLayout.LayoutParams diagramLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // Weight 1 lets the chart take the space left after the header row.
                diagramLayoutParams.weight = 1f;
                content.addView(diagramViews[i], diagramLayoutParams);

                TextView fitness = new TextView(activity2);
                fitness.setTextColor(ColorUtil.getColor(ThemeColors.tabText));
                // 18dp is converted to pixels and passed with COMPLEX_UNIT_PX; the height is 48dp
                // in pixels.
                fitness.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(activity2, 18));
                fitness.setHeight((int) ViewUtil.dpToPx(activity2, 48));
                fitness.setText(titles[i]);
                fitness.setContentDescription(titles[i]);
                fitness.setGravity(Gravity.CENTER);
                fitness.setBackgroundResource(DrawableRes.cht_tab_indicator_background);
                // This color state list replaces the theme color set above, so the indicator text
                // color follows the state of the tab.
                fitness.setTextColor(activity2.getResources().getColorStateList(ColorIds.cht_tab_intent_indicator_text));

                TabHost.TabSpec fitnessSpec = tabHost.newTabSpec(titles[i]);
                fitnessSpec.setIndicator(fitness);
                fitnessSpec.setContent(tabViewIds[i]);
                tabHost.addTab(fitnessSpec);
            }

            LinearLayout.LayoutParams tabHostLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            tabHostLayoutParams.weight = 1f;
            // The TabHost is attached to the root only after all three tabs are built; an
            // exception before this is printed and leaves the cleared root empty.
            rootLayout.addView(tabHost, tabHostLayoutParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the one-label header row for tab index 0, 1 or 2; any other index throws
     * ArrayIndexOutOfBoundsException.
     */
    private LinearLayout createTabContent(int index) {
        String[] titles = new String[3];

        titles[0] = textProperties.getProperty("JB_NUMBER_TEXT");
        titles[1] = textProperties.getProperty("JB_COUNT_TEXT");
        titles[2] = textProperties.getProperty("JB_AVRAGE_NUMBER_TEXT");

        LinearLayout tabLayout = new LinearLayout(activity2);
        tabLayout.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Left-aligned and vertically centred, with weight 1 so the label fills the row.
        linearLayoutParams.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
        linearLayoutParams.weight = 1f;
        View title = ViewUtil.createTextView(activity2, titles[index], 18, true, !useAltStyle ? 1 : 0, -256, false, -999, 3);
        tabLayout.addView(title, linearLayoutParams);
        return tabLayout;
    }

    // 請求資料
    @Override
    public void requestData() {
        super.requestData();

        // First load: live mode asks for the chart with an empty last time, and both modes send
        // the reply to a first-load callback that builds the views.
        int result;
        if (GlobalConfig.isSimulatedMode()) {
            String marketType = "";
            if (this.marketType.equals("POW")) {
                marketType = "1";
            } else {
                marketType = "2";
            }
            result = PublishTelegram.getInstance().sendQuery(RequestBuilder.getInstance().buildIndexRequest(marketType), initialQuoteListener);
        } else {
            result = PublishTelegram.getInstance().send("S", RequestBuilder.getInstance().buildDiagramRequest("", marketType), quoteListener);
        }

        // 送出電文失敗
        if (result < 0) {
            // Unlike onDataReceived, a failed send here only hides the progress and shows no
            // message.
            host.dismissProgress();
        }
    }

    /**
     * Installs actionBarView as the custom action bar view, so onCreateView must inflate
     * actionBarView before calling it.
     */
    private void setupActionBar() {
        // 16 is ActionBar.DISPLAY_SHOW_CUSTOM, so the custom view is the only display option set.
        getActionBar().setDisplayOptions(16);
        getActionBar().setCustomView(actionBarView);

        View leftButton, title;

        // Build 3 uses the text and left ids with a back drawable and a white title; other builds
        // use the actionbar title and left views, with the BACK label and a 20dp centred title.
        if (GlobalConfig.buildNumber == 3) {
            title = actionBarView.findViewById(IdRes.text);
            leftButton = actionBarView.findViewById(IdRes.left);
            leftButton.setBackgroundResource(DrawableRes.btn_back_2);
            ((TextView) title).setTextColor(Color.WHITE);
            ((TextView) title).setText(functionName);
        } else {
            title = actionBarView.findViewById(IdRes.actionbar_title);
            leftButton = actionBarView.findViewById(IdRes.actionbar_left);
            ((DratetoActionBarButton) leftButton).setText(textProperties.getProperty("BACK", ""));
            ((DratetoTextView) title).setGravity(Gravity.CENTER);
            ((DratetoTextView) title).setTextSize(ViewUtil.dpToPx(activity, 20));
            ((DratetoTextView) title).setText(functionName);
        }
        // The back button returns through the page manager.
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPageManager().goBack();
            }
        });
    }
}
