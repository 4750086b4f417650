package com.drateto.function;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.drateto.finance.chart.ChartUtils;
import com.drateto.finance.chart.ChartView;
import com.drateto.finance.chart.FuturesNumberChartView;
import com.drateto.finance.chart.TimeScale;
import com.drateto.finance.chart.TimeScaleDrawable;
import com.drateto.finance.chart.u.ChartDataSet;
import com.drateto.finance.chart.v.ChartLayer;
import com.drateto.finance.chart.v.ChartPanel;
import com.drateto.finance.chart.widget.ChartTouchListener;
import com.drateto.finance.chart.widget.OnTouchListenerImp1;
import com.drateto.function.object.StockItemListener;
import com.drateto.function.r9.ChartConfig;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.variable.object.DataStore;
import com.drateto.variable.object.GlobalConfig;
import com.drateto.variable.object.DeviceInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.PriceFormatUtils;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.variable.utility.StockItemUtil;
import com.drateto.network.PushListener;
import java.util.ArrayList;
import java.util.Properties;

public class ChartPage extends StockDetailFragment3 implements StockItemListener, View.OnClickListener, ChartView.ChartListener, ChartTouchListener{
    /**
     * These are static, so every ChartPage instance shares them.
     */
    private static ChartLayer mainPriceLayer;
    private static ChartLayer secondaryPriceLayer;
    private static int mainLayerIndex;
    private static int secondaryLayerIndex;
    private ChartPanel chartLayer;
    private boolean isDataReady = false;
    private TimeScale chartCursor = null;
    private TimeScaleDrawable chartDrawable = null;
    private int layerStyle = 0;
    private int frequencyIndex;
    private boolean chartFullShown = false;

    private boolean dataLoaded = false;

    private STKItem stockItem;
    private String chartCode;             // Current chart code
    private ArrayList<STKItem> stkItemList;
    private Properties chartProperties;
    private ChartConfig chartSettings;

    private boolean chartEnabled2 = false;
    private DataStore dataStore;
    private boolean isRefreshing;
    private DataHandler refreshTimer;
    private ChartHandler uiHandler;
    private ChartState chartContext;
    private boolean autoRefresh = true;
    private boolean firstDraw = true;
    private boolean cacheEnabled = false;
    private int compactLimit = 300;
    private int defaultRefreshMs = 1000;
    /**
     * Field initializers run in declaration order, so these read the values above: "300" and
     * "1000". Later changes to compactLimit or defaultRefreshMs do not update them.
     */
    private String defaultPeriod = String.valueOf(compactLimit);
    private String dayCountText = String.valueOf(defaultRefreshMs);

    private TextView mainPriceText;
    private TextView changeText,volumeText,highPriceLabel,closePriceLabel,changeLabel;
    private TextView boxOpenText,boxHighText,boxLowText,boxCloseText,boxVolumeText,boxTimeText;
    private OnTouchListenerImp1 touchListener = new OnTouchListenerImp1();
    private LinearLayout crosshairLine,dataBar,frequencyBar;
    int[] subValueIds = new int[] { IdRes.pnl_chart_sub1_value, IdRes.pnl_chart_sub2_value, IdRes.pnl_chart_sub3_value };
    int[][] valueIconIds = { {DrawableRes.img_ico_value_up1,DrawableRes.img_ico_value_dn1}, {DrawableRes.img_ico_value_up2,DrawableRes.img_ico_value_dn2}, {DrawableRes.img_ico_value_up3,DrawableRes.img_ico_value_dn3}, {DrawableRes.img_ico_value_up4,DrawableRes.img_ico_value_dn4}, {DrawableRes.img_ico_value_up5,DrawableRes.img_ico_value_dn5}, {DrawableRes.img_ico_value_up6,DrawableRes.img_ico_value_dn6} };
    private View headerView,overlayView2,fullscreenView;
    private LinearLayout frequencyLayout = null;
    private LinearLayout bottomLayout;
    private RelativeLayout rootLayout;
    private int lastFrame = -999;

    private boolean isOrientationLocked = false;
    private boolean isSubMode = false;
    private boolean hasSelection = false;
    private boolean compactMode = false;

    // Panel views
    private RelativeLayout mainLayout = null;
    private RelativeLayout compositePanel = null;

    // Chart views
    private FuturesNumberChartView highChartView = null;
    private FuturesNumberChartView closeChartView = null;
    private FuturesNumberChartView changeChartView = null;
    private FuturesNumberChartView futuresChart = null;

    private FuturesNumberChartView boxOpenFractionView = null;
    private FuturesNumberChartView boxHighFractionView = null;
    private FuturesNumberChartView boxLowFractionView = null;
    private FuturesNumberChartView boxCloseFractionView = null;

    private ChartView mainChart = null;
    private ChartView simpleChart = null;

    // Chart display modes
    private int[] subChartModes = { 2, 0, 0 };
    private boolean[] chartVisibility = { false, false, false };

    // Sub chart arrays
    private ChartView[] subCharts = { null, null, null };
    private ChartLayer[] subChartLayers = { null, null, null };
    private ChartDataCallback[] subChartListeners = { null, null, null };
    private boolean[] chartEnabled = { false, false, false };
    private ChartRefresher chartRefresher = null;
    /**
     * This and the other sub chart arrays are indexed 0 to 2 in parallel. Loops hard-code 3, so
     * every array needs exactly three entries.
     */
    int[] subChartIds = { IdRes.chart_sub1, IdRes.chart_sub2, IdRes.chart_sub3 };

    // Refresh intervals
    private long[] refreshIntervals = { 5000, 10000, 20000, 30000, Long.MAX_VALUE };

    // Gesture handler
    private GestureHandler gestureHandler = new GestureHandler();
    private ChartView fullChart = null;
    private int defaultFrameIndex = 0;
    private ChartDataSet chartData = null;

    private boolean destroyedFlag = false;
    private boolean hasPushUpdate = false;
    private boolean isPaused = false;

    private int displayMode = -1;
    private ViewGroup mainValueGroup = null;

    int[] subZoomButtonIds = { IdRes.btn_chart_sub1_zoom, IdRes.btn_chart_sub2_zoom, IdRes.btn_chart_sub3_zoom };
    int[] subChartButtonIds = { IdRes.btn_chart_sub1, IdRes.btn_chart_sub2, IdRes.btn_chart_sub3 };
    int[] subChartControlIds = { IdRes.pnl_chart_sub1_ctrl, IdRes.pnl_chart_sub2_ctrl, IdRes.pnl_chart_sub3_ctrl };

    private AdapterView.OnItemClickListener menuItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            ChartPage.this.menuDialog.dismiss();
            int layoutType = GlobalConfig.layoutType;
            // For layout type 3 the menu position is passed as the result code with request code
            // 107 and no data. Layout type 1 handles it here. Any other type only closes the menu.
            if (layoutType == 3) {
                ChartPage.this.c1().onActivityResult(107, position, null);
            } else if (layoutType == 1) {
                ChartPage.this.onMenuItemSelected(position);
            }
        }
    };

    // Applies pushed quotes to the current stock item
    private PushListener pushListener = new PushListener() {
        @Override
        public void onPushData(String s1, String s2, byte[] data) {
            // Only the first stock item in a push packet is examined. An empty list makes get(0)
            // throw.
            ArrayList<STKItem> items = ParserTelegram.parse(ParserTelegram.ParserType.PUSH, data).stockItems;
            STKItem item = items.get(0);
            if (item.code.equals(stockItem.code)) {
                StockItemUtil.mergePush(stockItem, item);
                // Caching is on only when the property check passes and tradeStatus is non-empty
                // and not "1".
                cacheEnabled = PropertyLoader.checkItem(activity, stockItem) && stockItem.tradeStatus != null
                        && !stockItem.tradeStatus.equals("") && !stockItem.tradeStatus.equals("1");
                ChartUtils.applyItemState(cacheEnabled, stockItem);
                // View work is left to uiHandler, which receives the merged item as message
                // 100004.
                uiHandler.sendMessage(uiHandler.obtainMessage(100004, stockItem));
            }
        }

        @Override
        public void onPushEvent(String s1, String s2) {
        }
    };

    /**
     * Returns the most digits after the decimal point among the formatted prices. Null or empty
     * prices are skipped. For example, "12.35" and "101.5" give 2. Returns 0 when there is no
     * stock item or no price has a point.
     */
    private int getMaxDecimalPlaces() {
        if (stockItem == null) return 0;

        int maxDecimals = 0;
        String[] values = {stockItem.referencePrice, stockItem.openPrice, stockItem.highPrice, stockItem.lowPrice, stockItem.dealPrice, stockItem.upPrice, stockItem.downPrice};

        for (String value : values) {
            if (value != null && value.length() > 0) {
                String formatted = PriceFormatUtils.format(stockItem.marketType, value);
                int index = formatted.indexOf(".");
                if (index > -1) {
                    maxDecimals = Math.max(maxDecimals, formatted.length() - index - 1);
                }
            }
        }
        return maxDecimals;
    }

    /**
     * Applies a state change to sub chart index (0 to 2) and keeps the rest consistent. States are
     * 0 hidden, 1 minimized, 2 default and 3 maximized. Hidden charts are never changed here.
     * Minimizing so that exactly one default chart is left maximizes that chart, so {2,2,0} with
     * index 0 minimized becomes {1,3,0}. Any other state value changes nothing, but the icons are
     * still refreshed.
     */
    private void updateSubChartState(int index, int state) {
        // Sub chart states
        final int STATE_HIDDEN = 0;
        final int STATE_MINIMIZE = 1;
        final int STATE_DEFAULT = 2;
        final int STATE_MAXIMIZE = 3;

        switch(state) {
            case STATE_MAXIMIZE:
                for(int i = 0; i < 3; i++) {
                    if (subChartModes[i] != STATE_HIDDEN)
                    {
                        subChartModes[i] = index == i ? STATE_MAXIMIZE : STATE_MINIMIZE;
                    }
                }
                break;

            case STATE_DEFAULT:
                // Restoring a chart that is not maximized also returns the first maximized chart
                // to default. Restoring the maximized chart itself returns every visible chart to
                // default.
                if(subChartModes[index] != STATE_MAXIMIZE) {
                    subChartModes[index] = STATE_DEFAULT;
                    // If another chart is maximized, restore it to default
                    for(int i = 0; i < 3; i++) {
                        if(subChartModes[i] == STATE_MAXIMIZE) {
                            subChartModes[i] = STATE_DEFAULT;
                            break;
                        }
                    }
                }else{
                    for(int i = 0; i < 3; i++) {
                        if(subChartModes[i] != STATE_HIDDEN)
                        {
                            subChartModes[i] = STATE_DEFAULT;
                        }
                    }
                }
                break;

            case STATE_MINIMIZE:
                subChartModes[index] = STATE_MINIMIZE;
                // Check if only one default chart remains
                int defaultCount = 0;
                for(int i = 0; i < 3; i++) {
                    if(subChartModes[i] == STATE_DEFAULT) {
                        defaultCount++;
                    }
                }
                // If only one default chart remains, maximize it
                if(defaultCount == 1) {
                    for(int i = 0; i < 3; i++) {
                        if(subChartModes[i] == STATE_DEFAULT) {
                            subChartModes[i] = STATE_MAXIMIZE;
                            break;
                        }
                    }
                }
                break;
        }

        updateToggleIcons();  // Update toggle icons
    }

    /**
     * Every layout step runs inside one NullPointerException catch. Any missing view or chart
     * silently ends the pass, leaving the layout partly updated.
     */
    private void refreshLayout() {
        try {
            loadChartLayers(chartSettings.mainChartType, chartSettings.subChartType);

            if(!compactMode){
                chartVisibility = new boolean[] { true, true, true };
                chartSettings.loadSettings();

                // Requested orientation 0 is landscape and 1 is portrait. Any other value leaves
                // the panel sizes unchanged.
                if (activity.getRequestedOrientation() == 0)
                {
                    resizeChartPanels(chartSettings.getLandscapeLayout());
                } else if (activity.getRequestedOrientation() == 1)
                {
                    resizeChartPanels(chartSettings.getPortraitLayout());
                }

                headerView.setVisibility(View.GONE);
                fullscreenView.setVisibility(View.VISIBLE);
            }else{
                headerView.setVisibility(View.VISIBLE);
                fullscreenView.setVisibility(View.GONE);

                mainLayout.findViewById(IdRes.btn_chart_main_point).setVisibility(View.GONE);
                mainLayout.findViewById(IdRes.btn_chart_sub1).setVisibility(View.GONE);
                mainLayout.findViewById(IdRes.pnl_chart_full).setVisibility(View.GONE);
                mainLayout.findViewById(IdRes.btn_chart_sub1_zoom).setVisibility(View.GONE);
                mainLayout.findViewById(IdRes.btn_split).setVisibility(View.GONE);
                if(displayMode == 2){
                    // The tag lookup below needs the stored byte widened to an int.
                    // findViewWithTag compares with equals, so a boxed Byte would never match the
                    // button's tag.
                    byte sa = readStoredByte("TechParam_Frequency_" + chartCode, (byte)5);

                    if(mainLayout.findViewById(IdRes.frequencySelect) != null){
                        // The check is on frequencySelect, but the lookup is on frequencyBar. If
                        // no button carries the stored tag, getText throws, and the outer catch
                        // drops the rest of this layout pass.
                        updateFrequencyLabel(((Button)frequencyBar.findViewWithTag((int) sa)).getText().toString());
                    }

                    frequencyLayout.setVisibility(View.VISIBLE);

                    mainLayout.findViewById(IdRes.pnl_chart_dn).setVisibility(View.GONE);
                    mainLayout.findViewById(IdRes.pnl_chart_main_value_layout).setVisibility(View.GONE);
                    mainLayout.findViewById(IdRes.pnlTopInfoBar).setVisibility(View.GONE);

                    subCharts[0].setVisibility(View.GONE);
                    mainLayout.findViewById(IdRes.pnl_chart_sub1).setVisibility(View.GONE);

                    subCharts[1].setVisibility(View.GONE);
                    mainLayout.findViewById(IdRes.pnl_chart_sub2).setVisibility(View.GONE);

                    subCharts[2].setVisibility(View.GONE);
                    mainLayout.findViewById(IdRes.pnl_chart_sub3).setVisibility(View.GONE);

                    LinearLayout.LayoutParams params = null;
                    params = (LinearLayout.LayoutParams)mainLayout.findViewById(IdRes.pnl_chart_up).getLayoutParams();
                    // The params read on the line above are replaced. Height 0 with weight 1 lets
                    // pnl_chart_up take all remaining space while the lower panels are gone.
                    params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
                    params.weight = 1;
                    mainLayout.findViewById(IdRes.pnl_chart_up).setLayoutParams(params);
                    mainLayout.requestLayout();
                    // Returning here skips the two-panel weight setup below.
                    return;
                }else{
                    updateFrequencyLabel("");
                }

                // This holds the app's targetSdkVersion. It stays 0 if the lookup fails, which
                // selects the 1:2 weights.
                int androidMajor = 0;
                PackageManager packageManager = activity.getPackageManager();
                try {
                    ApplicationInfo app;
                    app = packageManager.getApplicationInfo(activity.getPackageName(), 0);
                    if (app != null)
                        androidMajor = app.targetSdkVersion;
                }catch (Exception ex){
                }

                mainLayout.findViewById(IdRes.pnl_chart_dn).setVisibility(View.VISIBLE);
                LinearLayout.LayoutParams params =  (LinearLayout.LayoutParams)mainLayout.findViewById(IdRes.pnl_chart_up).getLayoutParams();
                params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
                // Upper and lower panels get 2:1 (upper two thirds) only when the target SDK is at
                // least 26 and the device API is at least 24. Otherwise they get 1:2.
                if(androidMajor >= 26 && DeviceInfo.apiLevel >= 24){
                    params.weight = 2;
                }else{
                    params.weight = 1;
                }

                mainLayout.findViewById(IdRes.pnl_chart_up).setLayoutParams(params);
                params = (LinearLayout.LayoutParams)mainLayout.findViewById(IdRes.pnl_chart_dn).getLayoutParams();
                params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
                if(androidMajor >= 26 && DeviceInfo.apiLevel >= 24){
                    params.weight = 1;
                }else{
                    params.weight = 2;
                }
                mainLayout.findViewById(IdRes.pnl_chart_dn).setLayoutParams(params);

                mainLayout.findViewById(IdRes.pnlTopInfoBar).setVisibility(View.VISIBLE);

                mainLayout.findViewById(IdRes.pnl_chart_up).invalidate();
                mainLayout.findViewById(IdRes.pnl_chart_dn).invalidate();
                mainLayout.findViewById(IdRes.pnl_chart_main_value_layout).setVisibility(View.VISIBLE);

                frequencyLayout.setVisibility(View.VISIBLE);
                subCharts[0].setVisibility(View.VISIBLE);
                mainLayout.findViewById(IdRes.pnl_chart_sub1).setVisibility(View.VISIBLE);

                subCharts[1].setVisibility(View.GONE);
                mainLayout.findViewById(IdRes.pnl_chart_sub2).setVisibility(View.GONE);

                // Only the third sub chart is null-checked. A null first or second chart reaches
                // the catch instead.
                if(subCharts[2] != null){
                    subCharts[2].setVisibility(View.GONE);
                    mainLayout.findViewById(IdRes.pnl_chart_sub3).setVisibility(View.GONE);
                }

                mainLayout.requestLayout();
            }
        }catch (NullPointerException ex){
        }
    }
}
