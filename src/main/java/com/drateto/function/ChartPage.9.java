package com.drateto.function;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.drateto.finance.chart.ChartView;
import com.drateto.finance.chart.FuturesNumberChartView;
import com.drateto.finance.chart.TimeScale;
import com.drateto.finance.chart.data.ChartDataBuilder;
import com.drateto.finance.chart.data.ChartDataSet;
import com.drateto.finance.chart.widget.ChartWidgetListener;
import com.drateto.function.object.StockItemListener;
import com.drateto.function.util.FunctionUtil;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.CacheStore;
import com.drateto.variable.object.GlobalConfig;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.CacheUtil;
import com.drateto.variable.utility.StockItemUtil;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.dialog.DialogHelper;
import com.drateto.securities.utility.AppLog;
import com.drateto.network.PushListener;
import com.drateto.variable.object.PushManager;
import com.drateto.network.TelegramCallback;
import com.drateto.network.TelegramResponse;
import com.drateto.telegram.request.RequestBuilder;
import java.text.SimpleDateFormat;
import java.util.Properties;

public class ChartPage extends StockDetailFragment3 implements StockItemListener, View.OnClickListener,
        ChartView.OnChartListener, ChartWidgetListener {

    private int chartMode = 0;
    private ChartHandler uiHandler;
    private ChartState chartContext;
    private STKItem stockItem;
    private DataHandler refreshTimer;
    private boolean hasSelection = false;
    /**
     * This is static, so every ChartPage instance shares this count of newly arrived rows. Message
     * 100004 uses it and then sets it back to zero.
     */
    private static int dataRowCount = 0;
    private Properties messageProperties;
    private boolean compactMode = false;
    private RelativeLayout mainLayout = null;
    private FuturesNumberChartView futuresChart = null;
    private ChartView mainChart = null;
    private ChartView simpleChart = null;
    /**
     * A mode of 0 leaves that sub chart out of updates, shifts and redraws.
     */
    private int[] subChartModes = new int[]{2, 0, 0};
    private boolean[] chartVisibility = new boolean[]{false, false, false};
    private ChartView[] subCharts = new ChartView[]{null, null, null};
    private boolean[] chartEnabled = new boolean[]{false, false, false};
    private ChartRefresher chartRefresher = null;
    /**
     * Indexed by chartSettings.refreshIndex, so that index must stay within 0 to 4. Elapsed time
     * can never exceed the Long.MAX_VALUE entry, so that entry turns timed reloads off.
     */
    private long[] refreshIntervals = new long[]{5000, 10000, 20000, 30000,
            Long.MAX_VALUE};
    private ChartView fullChart = null;
    private ChartDataSet chartData = null;
    private boolean destroyedFlag = false;
    private boolean hasPushUpdate = false;
    private boolean isPaused = false;
    private int displayMode = -1;
    private boolean dataLoaded = false;
    private boolean autoRefresh = true;
    private boolean chartEnabled2 = false;
    private boolean cacheEnabled = false;
    private CacheStore dataStore;
    private String defaultPeriod = String.valueOf(300);
    private String dayCountText = String.valueOf(dayCount);
    private LinearLayout frequencyBar;
    /**
     * Holds the serial of the latest chart request; responses with any other serial are discarded.
     */
    private int lastFrame = -999;
    private View overlayView2;
    private LinearLayout bottomLayout;
    private RelativeLayout rootLayout;
    private View headerView;
    private TechSettings.ChartConfig chartSettings;
    private LinearLayout dataBar;
    private TextView mainPriceText;
    private TextView highPriceLabel;
    private TextView changeText;
    private TextView changeLabel;

    private class ChoiceItem implements TechSettings.OptionDialog.Option {

        public int id;
        public String name;

        public ChoiceItem(int paramInt, String paramString) {
            id = paramInt;
            name = paramString;
        }

        @Override
        public int getId() {
            return id;
        }

        @Override
        public String getName() {
            return name;
        }
    }

    private class ChartHandler extends Handler {

        @Override
        public void handleMessage(Message message) {
            // Messages that arrive after destroy are ignored.
            if (destroyedFlag) {
                return;
            }
            switch (message.what) {
                case 1:
                    // In composite mode on build 2, display mode 2 hides all three sub charts. Any
                    // other mode shows only the first and rebuilds the chart layout.
                    if (composite) {
                        if (GlobalConfig.buildNumber == 2) {
                            if (displayMode == 2) {
                                chartVisibility = new boolean[]{false, false,
                                        false};
                            } else {
                                chartVisibility = new boolean[]{true, false,
                                        false};
                                refreshChartLayout();
                            }
                        }
                    }
                    refreshLayout();
                    break;
                case 2:
                    // Orientation 0 is landscape.
                    if (activity.getRequestedOrientation() == 0) {
                        showLandscapeLayout();
                    } else {
                        showPortraitLayout();
                    }
                    break;
                case 100001:
                    DialogHelper.createAlert(activity, (String) message.obj)
                            .show();
                    switchOrientation();
                    break;
                case 100004:
                    // Incremental updates are ignored until a full data set has been installed.
                    if (chartData == null) {
                        break;
                    }
                    switchOrientation();
                    TimeScale timescale = mainChart.getTimeScale();
                    // With 100 rows and dataRowCount 3, lastIdx is 99 and the new rows start at
                    // 97. The view follows them only if its end index is 97 or more.
                    int lastIdx = chartData.size() - 1;
                    // follow the new rows only when the visible range already reaches them
                    boolean needredraw = dataRowCount > 1 && timescale.endIndex - (lastIdx - dataRowCount + 1) > -1;
                    if (fullChart != null) {
                        fullChart.updateData(chartData, lastIdx);
                    }
                    mainChart.updateData(chartData, lastIdx);
                    // The simple chart is updated only on build 3 with the Simple setting on, the
                    // same test used for shifting it.
                    if (GlobalConfig.buildNumber == 3 && config.getBoolean("Simple")) {
                        simpleChart.updateData(chartData, lastIdx);
                    }
                    for (int i = 0; i < 3; i++) {
                        if (subChartModes[i] != 0 && subCharts[i] != null) {
                            subCharts[i].updateData(chartData, lastIdx);
                        }
                    }
                    if (needredraw) {
                        // Taken before shifting. In mode 3 the selection moves by the same
                        // distance as the end index; an end moving from 50 to 52 moves a selection
                        // at 40 to 42.
                        int oldIdx = timescale.endIndex;
                        mainChart.shift(dataRowCount - 1);
                        if (GlobalConfig.buildNumber == 3 && config.getBoolean("Simple")) {
                            simpleChart.shift(dataRowCount - 1);
                        }
                        // Sub charts take the main chart's scale so that every pane stays aligned
                        // to the same rows.
                        TimeScale ts1 = mainChart.getTimeScale();
                        for (int i = 0; i < 3; i++) {
                            if (subChartModes[i] != 0 && subCharts[i] != null) {
                                subCharts[i].setTimeScale(ts1);
                            }
                        }
                        if (chartMode == 3) {
                            int newIdx = ts1.selectedIndex;
                            int delta = ts1.endIndex - oldIdx;
                            selectChartIndex(newIdx + delta);
                        }
                    }
                    // Reset only after the shifts above have used the count, so the next batch
                    // counts from zero.
                    dataRowCount = 0;
                    refreshInfoBar();
                    refreshValues();
                    break;
                case 100005:
                    switchOrientation();
                    syncTimeScale();
                    ((View) message.obj).invalidate();
                    for (int i = 0; i < 3; i++) {
                        if (subChartModes[i] != 0 && subCharts[i] != null) {
                            subCharts[i].invalidate();
                        }
                    }
                    break;
                case 100003:
                    chartData = (ChartDataSet) message.obj;
                    refreshChartLayout();
                    break;
                case 3:
                    // Touch messages toggle the layout only when the configured page differs from
                    // the current one. The layout is removed on touch down and shown again
                    // otherwise.
                    if (config.getInt("PAGE ") != FunctionUtil.getPage(config)) {
                        Bundle b = (Bundle) message.obj;
                        String s = b.getString("TOUCH ");
                        if (s.equals("TOUCH_DOWN ")) {
                            mainLayout.setVisibility(8);
                        } else {
                            mainLayout.setVisibility(0);
                        }
                    }
                    break;
                case 4:
                    rootLayout.setVisibility(0);
                    break;
                case 5:
                    rootLayout.setVisibility(4);
                    break;
                case 6:
                    // 1024 is the window full-screen flag; messages 6 and 7 set and clear it.
                    activity.getWindow().setFlags(1024, 1024);
                    break;
                case 7:
                    activity.getWindow().clearFlags(1024);
                    break;
                case 8:
                    try {
                        byte[] rawdata = (byte[]) message.obj;
                        // Cached bytes are parsed into the current data set, and then only rows
                        // newer than the last cached one are requested.
                        parseChartPacket(stockItem.type, chartContext, chartData, rawdata);
                        chartRefresher.requestLatest();
                    } catch (Exception exc) {
                        exc.printStackTrace();
                        // The unreadable cache entry is removed so the next load does not parse it
                        // again, and a full series is requested instead.
                        CacheUtil.delete(dataStore, buildChartKey());
                        chartRefresher.requestPublish("", chartContext,
                                composite ? defaultPeriod : dayCountText);
                    }
                    break;
            }
        }
    }

    /**
     * Fetches indicator data for one chart view and aligns it to the times of chartData.
     */
    public class ChartDataCallback implements TelegramCallback {

        private STKItem stockItem;
        private boolean cancelled = false;
        private TechSettings.ChartConfig.Indicator periodInfo;
        private ChartView targetChart;
        private ChartDataBuilder chartDataBuilder = null;
        private int lastRequestId = -999;

        public ChartDataCallback(STKItem paramSTKItem,
                                 ChartView chartview, TechSettings.ChartConfig.Indicator paramStockChartPeriod) {
            new SimpleDateFormat("yyyyMMdd");
            this.stockItem = paramSTKItem;
            this.targetChart = chartview;
            this.periodInfo = paramStockChartPeriod;
        }

        private void requestData(String fromDate, String toDate,
                                 long startTime, long endTime) {
            String tstr = RequestBuilder.getInstance()
                    .buildIndicatorQuery(ChartPage.this.stockItem.code, fromDate, toDate,
                                    String.valueOf(startTime), String.valueOf(endTime));

            this.lastRequestId = PublishTelegram.getInstance()
                    .send(PublishTelegram.getInstance()
                            .getServerId(ChartPage.this.stockItem.code, true), tstr, this);
        }

        @Override
        public void onResponse(TelegramResponse response) {
            // Responses that arrive after cancel, or that belong to an older request, are dropped.
            if (this.cancelled) {
                return;
            }
            if (response.serial != this.lastRequestId) {
                return;
            }

            ChartDataSet chartdata = chartData;
            if ((response.status == 0) && (response.errorCode == 0)) {
                if (chartdata != null) {
                    try {
                        String content = FunctionUtil.readString(response.data);
                        String[] arrayOfLines = content.split("\n");
                        String delimiterRegex = "=";
                        String allFyckInfo = arrayOfLines[0];
                        String japanCandle = allFyckInfo.split(delimiterRegex)[1];
                        if ((content == null) || (content.length() == 0)
                                || (japanCandle.equalsIgnoreCase("N"))) {
                            this.chartDataBuilder = new ChartDataBuilder(
                                    chartContext.dataType, this.stockItem.code,
                                    this.periodInfo.type);

                            this.chartDataBuilder.setAvailable(false);
                            this.targetChart.setIndicatorData(this.chartDataBuilder);
                            uiHandler.sendMessage(uiHandler
                                    .obtainMessage(100005,
                                                    this.targetChart));
                            return;
                        }
                        int i1;
                        int j;
                        int k;
                        int m = 1;
                        String delimiterRegex2 = ",";
                        String[] eachTechInfo;

                        // The first response builds the builder row for row against chartData's
                        // times. Later responses merge into the existing builder.
                        if (this.chartDataBuilder == null) {
                            this.chartDataBuilder = new ChartDataBuilder(
                                    chartContext.dataType, this.stockItem.code,
                                    this.periodInfo.type);
                            i1 = chartdata.getTimeCount();
                            j = arrayOfLines.length;
                            k = 0;
                            // pair each chart time with its indicator line, empty rows where none matches
                            while (k < i1) {
                                // Indicator lines older than the current chart time are skipped
                                // without advancing k, so both lists must be in ascending time.
                                // For example, chart times 1, 2, 3 with lines at 2 and 3 give an
                                // empty row at 1 and filled rows at 2 and 3.
                                long bt = chartdata.getTime(k);
                                if (m < j) {
                                    eachTechInfo = arrayOfLines[m].split(delimiterRegex2);
                                    long time = Long.parseLong(eachTechInfo[0]);
                                    if (bt == time) {
                                        this.chartDataBuilder.addRow(bt, eachTechInfo);
                                        m += 1;
                                    } else if (bt > time) {
                                        m += 1;
                                        continue;
                                    } else if (bt < time) {
                                        this.chartDataBuilder.addRow(bt, null);
                                    }
                                } else {
                                    this.chartDataBuilder.addRow(bt, null);
                                }
                                k += 1;
                            }
                            this.targetChart.setIndicatorData(this.chartDataBuilder);
                            TimeScale timescale = mainChart.getTimeScale();
                            this.targetChart.setTimeScale(timescale);
                            uiHandler.sendMessage(uiHandler
                                    .obtainMessage(100005,
                                                    this.targetChart));
                            return;
                        }
                        // For later responses, chart times the builder lacks are added first,
                        // judged against the builder's first time.
                        i1 = chartdata.getTimeCount();
                        j = this.chartDataBuilder.getTimeCount();
                        k = 0;
                        while (k < i1) {
                            long bt = chartdata.getTime(k);
                            if (j > 0) {
                                long time = this.chartDataBuilder.getTime(0);
                                if (bt != time) {
                                    if (bt < time) {
                                        k += 1;
                                    } else if (time < bt) {
                                        this.chartDataBuilder.insertTime(bt);
                                    }
                                } else {
                                    k += 1;
                                }
                            } else {
                                this.chartDataBuilder.insertTime(bt);
                            }
                        }
                        m = 1;
                        j = arrayOfLines.length - 1;
                        k = this.chartDataBuilder.getTimeCount();
                        i1 = 0;
                        // fill the received indicator values into the rows with the same time
                        while (m < j) {
                            eachTechInfo = arrayOfLines[m].split(delimiterRegex2);
                            long bt = this.chartDataBuilder.getTime(i1);
                            long time = Long.parseLong(eachTechInfo[0]);
                            if (bt == time) {
                                this.chartDataBuilder.setRow(i1, bt, eachTechInfo);
                                i1 += 1;
                                m += 1;
                            } else if (bt < time) {
                                i1 += 1;
                            } else if (bt > time) {
                                m += 1;
                            }
                        }
                        this.targetChart.updateData(this.chartDataBuilder, m);
                        uiHandler.sendMessage(uiHandler
                                .obtainMessage(100005,
                                                this.targetChart));
                    } catch (Exception exc) {
                        exc.printStackTrace();
                        uiHandler.sendMessage(uiHandler
                                .obtainMessage(100001,
                                                messageProperties
                                                        .getProperty("GET_DATA_ERROR")));
                    }
                }
            } else {
                uiHandler.sendMessage(uiHandler.obtainMessage(100001,
                        response.message));
            }
        }

        @Override
        public void onTimeout() {
            host.dismissProgress();
            uiHandler
                    .sendMessage(uiHandler
                            .obtainMessage(
                                            100001,
                                            messageProperties
                                                    .getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT")));
        }

        public void cancel() {
            this.cancelled = true;
        }

        /**
         * Does nothing until chartData exists. The first request covers chartData's first range.
         * Later ones start at the builder's end time, so only newer indicator rows are fetched.
         */
        public void requestIndicator(int index) {
            ChartDataSet chartdata = chartData;
            if (chartdata != null) {
                chartEnabled[index] = true;
                if (this.chartDataBuilder == null) {
                    requestData(this.periodInfo.code, chartContext.code,
                            chartdata.getRange(0).startTime,
                            chartdata.getRange(0).endTime);
                } else {
                    requestData(this.periodInfo.code, chartContext.code,
                            this.chartDataBuilder.getRange(0).endTime,
                            chartdata.getRange(0).endTime);
                }
            }
        }
    }

    /**
     * Loads chart rows from cache or server and listens for pushes. The constructor registers at
     * most once, and only cancel unregisters.
     */
    private class ChartRefresher implements TelegramCallback, PushListener {

        private boolean dataLoaded = false;
        private boolean cancelled = false;
        private int pendingUpdateCount = 0;

        public ChartRefresher() {
            PushManager pm = PushManager.getInstance();
            boolean b = pm.isRegistered(this);
            if (!b) {
                PushManager.getInstance().register(this);
            }
        }

        /**
         * An empty preDate with a day count asks for a full series; a preDate with an empty count
         * asks only for rows after that time. The serial goes to lastFrame, and onResponse applies
         * only the response that carries it.
         */
        private void requestPublish(String preDate,
                                    ChartState contextState, String dayNum) {
            if (GlobalConfig.isSimulatedMode()) {
                String tstr = RequestBuilder.getInstance()
                        .buildSimulatedQuery(
                                        stockItem.code, contextState.queryCode,
                                        contextState.interval, preDate, dayNum, false);

                lastFrame = PublishTelegram.getInstance().publish(tstr, this);
            } else {
                String tstr = RequestBuilder.getInstance()
                        .buildChartQuery(
                                        stockItem.code,
                                        stockItem.marketType + stockItem.type,
                                        contextState.code, contextState.interval,
                                        preDate, dayNum);

                lastFrame = PublishTelegram.getInstance()
                        .send(PublishTelegram.getInstance()
                                .getServerId(stockItem.code, true), tstr, this);
            }
        }

        @Override
        public void onResponse(TelegramResponse response) {
            host.dismissProgress();
            if (this.cancelled) {
                return;
            }
            // Server errors are only logged, and no alert is shown.
            if (!((response.status == 0) && (response.errorCode == 0))) {
                if (AppLog.level > 0) {
                    AppLog.log("TechDiagram Server ERROR");
                }
                return;
            }
            try {
                if (response.serial != lastFrame) {
                    return;
                }
                if (stockItem != null) {
                    if (GlobalConfig.isSimulatedMode()) {
                        parseChartText(stockItem.type, chartContext,
                                chartData, response.text);
                    } else {
                        loadTechData(stockItem.type, chartContext,
                                chartData, response.data);
                    }
                    // The first applied response after loadData sends 100003, which installs the
                    // data and rebuilds the layout. Later ones send 100004 for an incremental
                    // update.
                    if (pendingUpdateCount == 0) {
                        pendingUpdateCount = 1;
                        uiHandler.sendMessage(uiHandler.obtainMessage(
                                100003, chartData));
                    } else {
                        uiHandler.sendMessage(uiHandler.obtainMessage(
                                100004, chartData));
                    }
                } else {
                    uiHandler.sendMessage(uiHandler.obtainMessage(
                            100001, "TechniqueDiagram=mItemData==null"));
                }
            } catch (Exception exc) {
                exc.printStackTrace();
                uiHandler.sendMessage(uiHandler.obtainMessage(
                        100001,
                        messageProperties.getProperty("GET_DATA_ERROR")));
            }
        }

        @Override
        public void onTimeout() {
            host.dismissProgress();
            // Only the first load reports a timeout. A timed-out refresh leaves the shown data as
            // it is.
            if (chartData == null) {
                uiHandler.sendMessage(uiHandler.obtainMessage(
                        100001,
                        messageProperties.getProperty("ERROR_PUBLISH_TIMEOUT")));
            }
        }

        public void cancel() {
            this.cancelled = true;
            PushManager.getInstance().unregister(this);
        }

        /**
         * Every call starts from a new empty ChartDataSet and resets the counters, so earlier rows
         * are dropped. A cache hit goes through message 8, so parsing happens on the UI handler.
         */
        public void loadData() {
            if (!compactMode) {
                ViewUtil.setTextAutoFit(
                        (TextView) mainLayout.findViewById(IdRes.btn_frequency),
                        chartContext.title,
                        (int) ViewUtil.getScreenWidth(activity) / 7,
                        Math.min(ViewUtil.getTextSize(activity, 14), activity
                                .getResources().getDisplayMetrics().density * 16));
            }

            toggleOrientation();
            this.pendingUpdateCount = 0;
            this.dataLoaded = false;
            chartMode = 0;
            chartData = new ChartDataSet(chartContext.dataType, stockItem.code, 2);
            try {
                String ss;
                if (cacheEnabled && dataStore != null) {
                    byte[] data = CacheUtil.read(dataStore,
                            buildChartKey());
                    if (data != null && data.length > 0) {
                        uiHandler.sendMessage(uiHandler.obtainMessage(8,
                                data));
                    } else {
                        ss = composite ? defaultPeriod : dayCountText;
                        requestPublish("", chartContext, ss);
                    }
                } else {
                    ss = composite ? defaultPeriod : dayCountText;
                    requestPublish("", chartContext, ss);
                }
            } catch (Exception exc) {
                exc.printStackTrace();
                uiHandler.sendMessage(uiHandler.obtainMessage(
                        100001,
                        messageProperties
                                .getProperty("GET_DATA_ERROR")));
            }
        }

        public void requestLatest() {
            // Expects at least one stored row and requests rows from the last stored time on. For
            // codes starting with N, two zeros are appended to that time.
            long curDate = chartData.getTime(chartData.size() - 1);
            if (chartContext.code.startsWith("N")) {
                chartRefresher.requestPublish(String.valueOf(curDate)
                        + "00", chartContext, "");
            } else {
                chartRefresher.requestPublish(String.valueOf(curDate),
                        chartContext, "");
            }
        }

        @Override
        public void onDataReceived(String content, String allFuckInfo, byte[] rawdata) {
            if (this.cancelled) {
                return;
            }
            STKItem pushItem = ParserTelegram.parse(
                    ParserTelegram.ParserType.PUSH, rawdata).items.get(0);
            if ((stockItem != null)
                    && (stockItem.code.equals(pushItem.code))) {
                hasPushUpdate = true;
                StockItemUtil.merge(stockItem, pushItem);
                if ((stockItem.marketType != null)
                        && (stockItem.marketType.equals("06"))) {
                    stockItem.volume = String
                            .valueOf(Long
                                    .parseLong(stockItem.volume) / 1000L);
                }
                this.dataLoaded = true;
            }
        }

        @Override
        public void onNotified(String recvIP, String allFuckInfo) {
            //ignore
        }
    }

    /**
     * A one-second tick that starts in the constructor and re-posts itself while isActive is true.
     */
    private class DataHandler extends Handler {

        public boolean isActive = false;
        private long lastTickTime = 0L;
        private long holdUntil = 0L;

        public DataHandler() {
            new SimpleDateFormat("yyyyMMddHHmmss");
            isActive = true;
            sendEmptyMessageDelayed(0, 1000L);
        }

        public void restartTimer() {
            // Clears every pending message on refreshTimer before re-posting, so repeated calls do
            // not stack extra ticks when refreshTimer is this handler.
            refreshTimer.removeCallbacksAndMessages(null);
            sendEmptyMessageDelayed(0, 1000L);
        }

        public void holdRefresh() {
            // chartMode moves from 1 to 2 once this time has passed.
            long temp = System.currentTimeMillis() + 3000;
            holdUntil = temp;
        }

        @Override
        public void handleMessage(Message msg) {
            if (destroyedFlag) {
                return;
            }
            if ((!(stockItem == null))
                    && (stockItem.error == null)
                    && (chartData != null)) {
                long now = System.currentTimeMillis();
                // A reload needs a loaded refresher, no pause, and a push since the last reload.
                // With refreshIndex 1 that is at most one request every 10 seconds.
                if ((chartRefresher != null)
                        && (chartRefresher.dataLoaded)
                        && (now - this.lastTickTime > refreshIntervals[chartSettings.refreshIndex])
                        && (hasPushUpdate) && (!isPaused)) {
                    hasPushUpdate = false;
                    this.lastTickTime = now;
                    // An empty data set gets a full load. Otherwise only rows after the last
                    // stored time are requested.
                    if (chartData.size() == 0) {
                        try {
                            if (cacheEnabled && dataStore != null) {
                                byte[] data = CacheUtil
                                        .read(dataStore,
                                                buildChartKey());

                                if (data != null && data.length > 0) {
                                    parseChartPacket(stockItem.type, chartContext, chartData, data);
                                } else {
                                    chartRefresher.requestPublish("", chartContext, compactMode ? defaultPeriod : dayCountText);
                                }
                            } else {
                                chartRefresher.requestPublish("",
                                        chartContext, compactMode ? defaultPeriod
                                                : dayCountText);
                            }
                        } catch (Exception exc) {
                            exc.printStackTrace();
                            uiHandler.sendMessage(uiHandler
                                    .obtainMessage(
                                                    100001,
                                                    messageProperties
                                                            .getProperty("GET_DATA_ERROR")));
                        }
                    } else {
                        // the request expects a 14-digit time stamp
                        String lastDate = String
                                .valueOf(chartData.getTime(chartData
                                        .size() - 1));
                        while (lastDate.length() < 14) {
                            lastDate = lastDate + "0";
                        }
                        chartRefresher.requestPublish(lastDate, chartContext, "");
                    }
                }
                // The mode advances only when nothing is selected or in orientation 1, portrait.
                if ((!hasSelection) || (activity.getRequestedOrientation() == 1)) {
                    switch (chartMode) {
                        case 0:
                            // 30000 * 1000 is 30,000,000 ms, about 8.3 hours, and still fits in an
                            // int. chartMode then stays 1 until holdRefresh pulls holdUntil to 3
                            // seconds ahead.
                            holdUntil = now + (long) (30000 * 1000);
                            chartMode = 1;
                            break;
                        case 1:
                            if (now > this.holdUntil) {
                                chartMode = 2;
                            }
                            break;
                    }
                }
            }
            // Setting isActive to false stops the chain after the current tick.
            if (isActive) {
                sendEmptyMessageDelayed(0, 1000L);
            }
        }
    }

}
