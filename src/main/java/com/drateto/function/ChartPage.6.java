package com.drateto.function;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.drateto.finance.chart.ChartSettingsUtil;
import com.drateto.finance.chart.ChartView;
import com.drateto.finance.chart.FuturesNumberChartView;
import com.drateto.finance.chart.data.ChartDataSet;
import com.drateto.finance.chart.layer.ChartLayer;
import com.drateto.finance.chart.util.ChartHelper;
import com.drateto.finance.chart.widget.ChartWidgetListener;
import com.drateto.finance.chart.widget.OnTouchListenerImp1;
import com.drateto.function.object.AppState;
import com.drateto.function.object.Constants.BundleKeys;
import com.drateto.function.object.StockItemListener;
import com.drateto.function.tech.ChartCodeUtil;
import com.drateto.function.tech.ChartConfig;
import com.drateto.function.tech.ChoiceMenu;
import com.drateto.function.tracking.AnalyticsTracker;
import com.drateto.function.util.FunctionUtil;
import com.drateto.variable.object.DataStore;
import com.drateto.variable.object.EnumSet.ObserverType;
import com.drateto.variable.object.GlobalConfig;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.DataStoreUtil;
import com.drateto.variable.utility.PriceConverter;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.variable.utility.ValueConverter;
import com.drateto.variable.utility.ViewUtil;
import java.util.ArrayList;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChartPage extends StockDetailFragment3 implements StockItemListener, View.OnClickListener, ChartView.ChartListener, ChartWidgetListener {
    private static final String EMPTY = "";

    private static final String TAG = "TechniqueDiagram";

    private boolean compactMode = false;
    private boolean chartEnabled2 = false;
    private boolean isRefreshing;

    private ChartState chartContext;

    //    FuturesNumberChartView
    private FuturesNumberChartView futuresChart = null;
    private RelativeLayout mainLayout = null;
    private RelativeLayout compositePanel = null;
    private ChartView mainChart = null;
    private ChartView simpleChart = null;

    //    Chart View
    private boolean[] chartVisibility = {false, false, false};
    private ChartView[] subCharts = {null, null, null};
    private boolean[] chartEnabled = {false, false, false};
    private ChartConfig chartSettings;

    private ChartHandler uiHandler;
    private Properties chartProperties;
    private DataHandler refreshTimer;
    private ChartRefresher chartRefresher = null;
    private ChartView fullChart = null;

    private STKItem stockItem;
    private ArrayList<STKItem> stkItemList;
    private int defaultFrameIndex = 0;
    private ChartDataSet chartData = null;
    private DataStore dataStore;
    private boolean destroyedFlag = false;
    private boolean isDataReady = false;
    private boolean isPaused = false;
    private boolean chartFullShown;
    private String chartCode;
    private int displayMode = -1;

    private boolean dataLoaded = false; //資料是否已載入

    private boolean autoRefresh = true;
    private boolean cacheEnabled = false;
    private int compactLimit = 300;
    private int defaultRefreshMs = 1000;
    private RelativeLayout rootLayout;

    private View headerView;
    private LinearLayout dataBar;
    private TextView changeText, volumeText, boxVolumeText;
    private OnTouchListenerImp1 touchListener = new OnTouchListenerImp1();
    private int lastFrame = -999;

    private static ChartLayer mainPriceLayer;
    private static int layerStyle;
    private static ChartLayer subPriceLayer;
    private static int dataRowCount;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        functionCode = "TechniqueDiagram";
        cacheEnabled = "Y".equals(configProperties.getProperty("TechDiagramEnableCache", "N"));
        chartProperties = ChartHelper.loadProperties(activity);
        refreshTimer = new DataHandler();
        this.chartContext = new ChartState();
        this.uiHandler = new ChartHandler();
        if (this.composite && GlobalConfig.buildNumber == 3 && config.getBoolean("Full")) {
            this.compactMode = false;
        } else {
            this.compactMode = this.composite;
        }
        this.defaultFrameIndex = FunctionUtil.getStatusBundle().getInt(BundleKeys.frameIndex);
        this.stkItemList = AppState.StatusStore.getParcelableArrayList(BundleKeys.stockItemList);

        if (this.compactMode) {
            this.stockItem = (STKItem) FunctionUtil.getStatusBundle().getParcelable(BundleKeys.stockItem);
            this.chartEnabled2 = PropertyLoader.isTechSupported(this.activity, this.stockItem) && this.stockItem.techType != null && !this.stockItem.techType.equals(EMPTY) && !this.stockItem.techType.equals(
                    "1");
            ChartSettingsUtil.applyItem(this.chartEnabled2, this.stockItem);
        } else if (savedInstanceState == null) {
            this.stockItem = (STKItem) this.config.getParcelable("stkItem");
            this.chartEnabled2 = PropertyLoader.isTechSupported(this.activity, this.stockItem) && this.stockItem.techType != null && !this.stockItem.techType.equals(EMPTY) && !this.stockItem.techType.equals(
                    "1");
            ChartSettingsUtil.applyItem(this.chartEnabled2, this.stockItem);
        } else {
            this.stockItem = (STKItem) savedInstanceState.getParcelable("stkItem");
            this.chartEnabled2 = PropertyLoader.isTechSupported(this.activity, this.stockItem) && this.stockItem.techType != null && !this.stockItem.techType.equals(EMPTY) && !this.stockItem.techType.equals(
                    "1");
            ChartSettingsUtil.applyItem(this.chartEnabled2, this.stockItem);
        }

        if (this.isSpecialMode()) {
            this.compactMode = false;
        }

        this.chartSettings = new ChartConfig(this.activity);
        this.chartSettings.init();
        this.chartFullShown = this.chartSettings.fullShown;
        this.chartCode = ChartCodeUtil.currentCode();
        byte frequency = (byte) 5;

        String paramKey = "TechParam_Frequency_" + this.chartCode;
        frequency = this.readStoredByte(paramKey, frequency);
        if (frequency > 10) {
            // Stored value out of range: reset it to the default
            this.saveFrequencyParam("TechParam_Frequency_" + this.chartCode, (byte) 5);
            frequency = 5;
        }

        this.chartContext.setFrequency(frequency);
        AppState.StatusStore.putInt(BundleKeys.frequency, frequency);
        if (this.stockItem != null && this.stockItem.marketType != null) {
            String itemCategory = this.stockItem.category;
        }
        if (savedInstanceState != null) {
            this.isRefreshing = savedInstanceState.getBoolean("Rotate");
        }
        if (GlobalConfig.buildNumber == 0) {
            this.setAutoRefresh(false);
        }

        if (this.cacheEnabled) {
            this.dataStore = DataStoreUtil.openStore(this.activity, "TD");
        }
    }

    @Override
    public void onChartRefreshReset() {
        this.lastFrame = -999;
        this.uiHandler.removeCallbacksAndMessages(null);
        this.selectChartIndex(-1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (!this.composite) {
            this.host.setLevel2Flag(GlobalConfig.isLevel2Required(this.stockItem));
        }

        this.touchListener.setScrollCallback(new OnTouchListenerImp1.ScrollCallback() {
            @Override
            public void onScrollChanged(boolean isAtEdge) {
                ChartPage.this.notifyScrollChanged(isAtEdge);
            }
        });

        if (GlobalConfig.buildNumber == 1) {
            this.selectedIndex = FunctionUtil.getStatusBundle().getInt(BundleKeys.frameIndex);
            try {
                ((ScreenStockDetail) this.getParentScreen()).selectItemSilently(this.selectedIndex);
            } catch (Exception e1) {
                // 忽略錯誤
            }

            if (this.slidingView != null) {
                this.slidingView.setTextName(this.stockItems.get(this.selectedIndex).name);
            }
        }

        if (this.compactMode) {
            AppState.ObserverRegistry.register(this, ObserverType.WINDOW_CHANGE);
            AppState.ObserverRegistry.register(this, ObserverType.WINDOW_TOUCH);
            this.displayMode = AppState.StatusStore.getInt(BundleKeys.displayMode);
        }

        int buildNumber = GlobalConfig.buildNumber;
        if (buildNumber == 1) {
            if (GlobalConfig.enableLocalCache && this.composite) {
                this.chartVisibility = new boolean[]{true, false, false};
            } else {
                this.chartVisibility = new boolean[]{true, true, true};
            }
        } else if (buildNumber == 3 && this.config.getBoolean("Full")) {
            this.chartVisibility = new boolean[]{true, true, true};
        } else if (GlobalConfig.buildNumber == 3 && this.config.getBoolean("Medium")) {
            this.chartVisibility = new boolean[]{true, false, false};
        } else if (GlobalConfig.buildNumber == 3 && this.config.getBoolean("Simple")) {
            this.chartVisibility = new boolean[]{false, false, false};
        } else {
            buildNumber = GlobalConfig.buildNumber;
            if (buildNumber == 2 && this.composite) {
                if (this.displayMode == 2) {
                    this.chartVisibility = new boolean[]{false, false, false};
                } else {
                    this.chartVisibility = new boolean[]{true, false, false};
                }
            } else if (buildNumber == 2 && !this.composite) {
                this.chartVisibility = new boolean[]{true, true, true};
            } else if (buildNumber == 0) {
                this.chartVisibility = new boolean[]{true, true, true};
            }
        }

        if (this.config.getBoolean("IsStockDetailFrame")) {
            this.stockDetailEnabled = true;
        }

        if (this.config.getBoolean("NewStockDetail")) {
            this.newStockDetail = true;
        } else {
            this.newStockDetail = false;
        }

        if (GlobalConfig.buildNumber == 1) {
            if (!GlobalConfig.enableLocalCache) {
                this.stockDetailEnabled = false;
            }

            this.popupAdapter = new StockDetailFragment3.PopupListAdapter();
            this.popupWindow = new ListPopupWindow(this.activity);
            this.popupWindow.setAdapter(this.popupAdapter);
            this.popupWindow.setModal(true);
            this.popupWindow.setOnItemClickListener(this.frequencyClickListener);

            int backgroundColor = -263172016;
            ColorDrawable backgroundDrawable = new ColorDrawable(backgroundColor);
            this.popupWindow.setBackgroundDrawable(backgroundDrawable);
        }

        if (GlobalConfig.buildNumber == 3 && this.config.getBoolean("Full")) {
            this.popupAdapter = new StockDetailFragment3.PopupListAdapter();
            this.popupWindow = new ListPopupWindow(this.activity);
            this.popupWindow.setAdapter(this.popupAdapter);
            this.popupWindow.setModal(true);
            this.popupWindow.setOnItemClickListener(this.frequencyClickListener);

            int backgroundColor = -263172016;
            ColorDrawable backgroundDrawable = new ColorDrawable(backgroundColor);
            this.popupWindow.setBackgroundDrawable(backgroundDrawable);
        }

        if (!this.composite) {
            pendingListener = true;
            super.onCreateView(inflater, container, savedInstanceState);
        }

        this.chartSettings.init();
        this.destroyedFlag = false;
        if (this.activity.getRequestedOrientation() == 0) {
            this.getActionBar().showLandscape();
        } else {
            this.getActionBar().showPortrait();
        }

        this.buildChartLayout();
        if (!this.composite) {
            this.host.setLevel2Flag(GlobalConfig.isLevel2Required(this.stockItem));
        }

        if (GlobalConfig.buildNumber == 3 && this.config.getBoolean("Simple")) {
            this.compositePanel.setOnTouchListener(this.touchListener);
            this.rootLayout = (RelativeLayout) this.compositePanel.findViewWithTag("ProgressBar");
            return this.compositePanel;
        } else if (GlobalConfig.buildNumber == 0) {
            this.rootLayout = (RelativeLayout) this.compositePanel.findViewWithTag("ProgressBar");
            return this.mainLayout;
        } else {
            this.rootLayout = (RelativeLayout) this.mainLayout.findViewWithTag("ProgressBar");
            return this.mainLayout;
        }
    }

    @Override
    public void onPause() {
        if (this.cacheEnabled) {
            DataStoreUtil.closeStore(this.dataStore);
        }
        this.chartSettings.save();
        if (!this.composite) {
            this.host.setLevel2Flag(false);
        }

        super.onPause();

        if (this.compactMode) {
            AppState.ObserverRegistry.unregister(this, ObserverType.WINDOW_CHANGE);
            AppState.ObserverRegistry.unregister(this, ObserverType.WINDOW_TOUCH);
        }

        if (AppState.StatusStore.getBoolean(BundleKeys.stockChangeEnabled)) {
            AppState.ObserverRegistry.unregister(this, ObserverType.STOCK_CHANGE);
        }

        this.uiHandler.removeCallbacksAndMessages(null);
        this.refreshTimer.removeCallbacksAndMessages(null);
        if (this.chartRefresher != null) {
            this.chartRefresher.cancel();
        }
        this.destroyedFlag = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        AppState.StatusStore.putBoolean(BundleKeys.stockChangeEnabled, false);
    }

    @Override
    public void onPairSelected(STKItem source, STKItem target) {
        if (this.stockItem != null && source != null && !this.stockItem.code.equals(source.code)) {
            this.selectChartIndex(-1);
        }

        this.stockItem = source;
        this.chartEnabled2 = PropertyLoader.isTechSupported(this.activity, source) && this.stockItem.techType != null && !this.stockItem.techType.equals(EMPTY) && !this.stockItem.techType.equals(
                "1");
        ChartSettingsUtil.applyItem(this.chartEnabled2, this.stockItem);
        this.uiHandler.sendMessage(this.uiHandler.obtainMessage(100004, this.stockItem));
    }

    @Override
    protected void onItemBound(STKItem item) {
        super.onItemBound(item);
        this.chartRefresher.cancel();
        this.setCurrentItem(item, false);
        if (this.composite && this.activity.getRequestedOrientation() != 0) {
            this.updateSubCharts(true);
            this.dataLoaded = true;
            this.autoRefresh = true;
            this.rebuildChartView();
            if (this.slidingView != null) {
                try {
                    if (this.stockItems.get(this.selectedIndex).marketType.equals("11") || this.stockItems.get(this.selectedIndex).marketType.equals("12") || this.stockItems.get(this.selectedIndex).marketType.equals(
                            "13")) {
                        this.slidingView.setTextName(this.stockItems.get(this.selectedIndex).code);
                    } else {
                        this.slidingView.setTextName(this.stockItems.get(this.selectedIndex).name);
                    }
                } catch (Exception e2) {
                    this.slidingView.setTextName(this.stockItems.get(this.selectedIndex).name);
                    e2.printStackTrace();
                }
            }

            if (this.secondarySlidingView != null) {
                try {
                    if (this.stockItems.get(this.selectedIndex).marketType.equals("11") || this.stockItems.get(this.selectedIndex).marketType.equals("12") || this.stockItems.get(this.selectedIndex).marketType.equals(
                            "13")) {
                        this.secondarySlidingView.setTextName(this.stockItems.get(this.selectedIndex).code);
                    } else {
                        this.secondarySlidingView.setTextName(this.stockItems.get(this.selectedIndex).name);
                    }
                } catch (Exception e1) {
                    this.secondarySlidingView.setTextName(this.stockItems.get(this.selectedIndex).name);
                    e1.printStackTrace();
                }
            }
        } else {
            this.loadItemFromServer();
        }

        if (this.stockItem != null && this.stockItem.errorMessage != null) {
            if (this.slidingView != null) {
                this.slidingView.setTextName(this.stockItems.get(this.selectedIndex).code);
            }

            if (this.secondarySlidingView != null) {
                this.secondarySlidingView.setTextName(this.stockItems.get(this.selectedIndex).code);
            }

            this.chartData = null;
            TextView errorTxt = (TextView) this.mainLayout.findViewById(IdRes.txt_error);
            if (this.stockItem == null) {
                ViewUtil.setTextWithStyle(
                        errorTxt,
                        "error(技術線圖)",
                        (int) ViewUtil.getScreenWidth(this.activity),
                        ViewUtil.dpToPx(this.activity, 16),
                        Color.WHITE);
            } else {
                ViewUtil.setTextWithStyle(
                        errorTxt,
                        this.stockItem.errorMessage + "(技術線圖)",
                        (int) ViewUtil.getScreenWidth(this.activity),
                        ViewUtil.dpToPx(this.activity, 16),
                        Color.WHITE);
            }
            this.mainLayout.findViewById(IdRes.pnl_chart).setVisibility(View.GONE);
            this.mainLayout.findViewById(IdRes.pnl_error).setVisibility(View.VISIBLE);
        }
    }

    public void loadTechData(String itemCategory, ChartState freqPair, ChartDataSet dataSet, byte[] rawData) {
        String fieldDelimiter = String.valueOf('\u0002');
        String recordDelimiter = String.valueOf('\u0003');
        String decoded = FunctionUtil.unpack(PropertyLoader.toText(rawData));

        if (decoded.length() > 0) {
            // Split by record delimiter
            String[] records = decoded.split(recordDelimiter);

            // Process each record
            for (int i = 0; i < records.length; i++) {
                // Split by field delimiter
                String[] fields = records[i].split(fieldDelimiter);

                // Process each field
                for (int j = 0; j < fields.length; j++) {
                    String[] keyValue = fields[j].split("=");
                    String key = keyValue[0];

                    // Handle 'S' field
                    if (key.equalsIgnoreCase("S")) {
                        String sValue = keyValue[1];
                    }
                    // The 'T' field needs no handling
                    else if (key.equalsIgnoreCase("T")) {
                    }
                    // Handle 'C' field
                    else if (key.equalsIgnoreCase("C")) {
                        String cValue = keyValue[1];
                        if (cacheEnabled && dataStore != null) {
                            try {
                                if (this.compactMode && Integer.parseInt(cValue) == this.compactLimit) {
                                    DataStoreUtil.putValue(this.dataStore, buildChartKey(), FunctionUtil.toStoreValue(decoded));
                                    DataStoreUtil.closeStore(this.dataStore);
                                } else if (!this.compactMode && Integer.parseInt(cValue) == this.defaultRefreshMs) {
                                    DataStoreUtil.putValue(this.dataStore, buildChartKey(), FunctionUtil.toStoreValue(decoded));
                                    DataStoreUtil.closeStore(this.dataStore);
                                } else if (!cValue.equals("1") && !cValue.equals("0")) {
                                    applyDataPacket(buildChartKey(), fields);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // Handle 'D' field
                    else if (key.equalsIgnoreCase("D")) {
                        if (keyValue.length > 1) {
                            // Split by newline
                            String[] dataRows = keyValue[1].split("\n");

                            // Check if E3 data exists
                            boolean hasE3 =
                                    this.stockItem.extras != null && this.stockItem.extras.containsKey("I_E3");

                            // Store data rows
                            dataRowCount = dataRows.length;

                            // Process each data row
                            for (int idx = 0; idx < dataRows.length; idx++) {
                                try {
                                    // Split by comma
                                    String[] values = dataRows[idx].split(",");
                                    long timestamp;
                                    float openPrice, highPrice, lowPrice, closePrice;
                                    long volume;

                                    if (hasE3) {
                                        timestamp = Long.parseLong(values[0]);
                                        openPrice = Float.parseFloat(ValueConverter.convertValue(this.stockItem.extras, values[1]));
                                        highPrice = Float.parseFloat(ValueConverter.convertValue(this.stockItem.extras, values[2]));
                                        lowPrice = Float.parseFloat(ValueConverter.convertValue(this.stockItem.extras, values[3]));
                                        closePrice = Float.parseFloat(ValueConverter.convertValue(this.stockItem.extras, values[4]));
                                    } else {
                                        timestamp = Long.parseLong(PriceConverter.convertPrice(this.stockItem.marketType, values[0]));
                                        openPrice = Float.parseFloat(PriceConverter.convertPrice(this.stockItem.marketType, values[1]));
                                        highPrice = Float.parseFloat(PriceConverter.convertPrice(this.stockItem.marketType, values[2]));
                                        lowPrice = Float.parseFloat(PriceConverter.convertPrice(this.stockItem.marketType, values[3]));
                                        closePrice = Float.parseFloat(PriceConverter.convertPrice(this.stockItem.marketType, values[4]));
                                    }

                                    if (values[5].indexOf(".") > -1) {
                                        volume = (long) Float.parseFloat(values[5]);
                                    } else {
                                        volume = Long.parseLong(values[5]);
                                    }

                                    if (itemCategory != null && itemCategory.equals("ZZ")) {
                                    }

                                    dataSet.addTick(timestamp, openPrice, closePrice, highPrice, lowPrice, volume);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            int decimals = maxDecimalPlaces();
                            layerStyle  = decimals;
                            dataSet.setDecimals(layerStyle);
                            subPriceLayer.setStyle(layerStyle);
                            mainPriceLayer.setStyle(decimals);

                            dataSet.rawData = rawData;
                            dataSet.code = this.stockItem.category;
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);
        if (!visible && this.touchListener.scrollCallback != null) {
            this.touchListener.scrollCallback.onScrollChanged(true);
        }
    }

    public void loadTechJson(String category, ChartState freqPair, ChartDataSet dataSet, String json) {
        try {
            JSONObject obj = new JSONObject(json);
            JSONObject root = obj.getJSONObject("root");
            String rc = root.getString("rc");
            if (!rc.equals("000")) {
                Log.d(TAG, "tele error!!\n" + obj.toString());
            } else {
                JSONArray ticks = root.getJSONArray("tick");
                if (ticks.length() > 0) {
                    layerStyle = 0;
                    for (int i = ticks.length() - 1; i >= 0; --i) {
                        JSONObject itemJson = ticks.getJSONObject(i);
                        String o = itemJson.getString("o");
                        String h = itemJson.getString("h");
                        String l = itemJson.getString("l");
                        String c = itemJson.getString("c");
                        String t = itemJson.getString("t");
                        long ts = Long.parseLong(t);
                        float openPrice = Float.parseFloat(ValueConverter.convertValue(this.stockItem.extras, o));
                        float highPrice = Float.parseFloat(ValueConverter.convertValue(this.stockItem.extras, h));
                        float lowPrice = Float.parseFloat(ValueConverter.convertValue(this.stockItem.extras, l));
                        float closePrice = Float.parseFloat(ValueConverter.convertValue(this.stockItem.extras, c));
                        String vStr = itemJson.getString("v");
                        long volume = vStr.indexOf(".") > -1 ? (long) Float.parseFloat(itemJson.getString("v")) : Long.parseLong(itemJson.getString("v"));
                        if (category != null && category.equals("ZZ")) {
                        }
                        dataSet.addTick(ts, openPrice, closePrice, highPrice, lowPrice, volume);
                    }
                    int decimals = this.maxDecimalPlaces();
                    layerStyle = decimals;
                    dataSet.setDecimals(decimals);
                    subPriceLayer.setStyle(decimals);
                    mainPriceLayer.setStyle(decimals);
                    dataSet.code = this.stockItem.category;
                }
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        this.isPaused = true;
        AnalyticsTracker.getInstance().setTrackingEnabled(false);
    }

    public void refreshCharts() {
        try {
            this.mainChart.invalidate();
            if (this.fullChart != null) {
                this.fullChart.invalidate();
            }
            for (ChartView chart : this.subCharts) {
                if (chart != null) {
                    chart.invalidate();
                }
            }

            if (GlobalConfig.buildNumber == 3 && this.config.getBoolean("Simple")) {
                this.simpleChart.invalidate();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDataLoaded() {
        if (GlobalConfig.buildNumber == 3 && this.config.getBoolean("Full")) {
            if (this.activity.getRequestedOrientation() == 0) {
                this.uiHandler.sendEmptyMessage(6);
            } else {
                this.uiHandler.sendEmptyMessage(7);
            }
        }
        if (this.touchListener != null) {
            this.touchListener.scrollCallback.onScrollChanged(true);
        }
        this.rebuildChartView();
    }

    private class ChoiceItem implements ChoiceMenu.Choice {
        public int id;

        public String name;

        public ChoiceItem(int paramId, String paramName) {
            this.id = paramId;
            this.name = paramName;
        }

        @Override
        public int getId() {
            return this.id;
        }

        @Override
        public String getName() {
            return this.name;
        }
    }
}
