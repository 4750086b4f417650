package com.drateto.function;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.fragment.app.FragmentTransaction;
import com.drateto.finance.chart.ChartColors;
import com.drateto.finance.chart.ChartData;
import com.drateto.finance.chart.ChartView;
import com.drateto.finance.chart.FractionMode;
import com.drateto.finance.chart.FuturesNumberChartView;
import com.drateto.finance.chart.Layer;
import com.drateto.finance.chart.LayerFactory;
import com.drateto.finance.chart.TimeScale;
import com.drateto.finance.chart.TimeScaleDrawable;
import com.drateto.finance.chart.data.ChartDataBuilder;
import com.drateto.finance.chart.data.ChartDataSet;
import com.drateto.finance.chart.layer.ChartLayer;
import com.drateto.finance.chart.layer.FullChartLayer;
import com.drateto.finance.chart.layer.IndicatorData;
import com.drateto.finance.chart.resource.ChartLabels;
import com.drateto.finance.chart.widget.ChartTouchListener;
import com.drateto.finance.chart.widget.OnTouchListenerImp1;
import com.drateto.finance.sqlite.util.PreferenceStore;
import com.drateto.function.techdiagram.SetupDialog;
import com.drateto.function.techdiagram.ChartConfig;
import com.drateto.function.techdiagram.DetailPopup;
import com.drateto.function.techdiagram.PopupMenu;
import com.drateto.function.object.AppState;
import com.drateto.function.object.ArgumentKeys;
import com.drateto.function.object.ArgumentKeys.BundleKeys;
import com.drateto.function.object.StockItemListener;
import com.drateto.function.techdiagram.TechParams;
import com.drateto.function.tracker.AnalyticsTracker;
import com.drateto.function.util.AppEventDispatcher;
import com.drateto.function.util.FunctionUtil;
import com.drateto.network.PushListener;
import com.drateto.network.TelegramCallback;
import com.drateto.network.TelegramEvent;
import com.drateto.network.TelegramResponse;
import com.drateto.securities.utility.AppLog;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.request.RequestBuilder;
import com.drateto.variable.object.DataStore;
import com.drateto.variable.object.DeviceInfo;
import com.drateto.variable.object.EnumSet.ObserverType;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.GlobalConfig;
import com.drateto.variable.object.PushManager;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.CacheUtil;
import com.drateto.variable.utility.CacheUtility;
import com.drateto.variable.utility.DataStoreUtil;
import com.drateto.variable.utility.NetworkUtil;
import com.drateto.variable.utility.PriceFormatUtils;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.variable.utility.StockItemUtil;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.SlidingView;
import com.drateto.widget.dialog.DialogHelper;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Properties;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChartPage extends StockDetailFragment3 implements StockItemListener, View.OnClickListener, ChartView.ChartListener, ChartTouchListener{
    /**
     * These are static, so every ChartPage instance shares them.
     */
    private static ChartLayer mainPriceLayer;
    private static ChartLayer secondaryPriceLayer;
    private static int mainLayerIndex;
    private static int secondaryLayerIndex;
    private FullChartLayer chartLayer;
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
                ChartPage.this.getParentFragment().onActivityResult(107, position, null);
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
            ArrayList<STKItem> items = ParserTelegram.parse(ParserTelegram.ParserType.PUSH, data).items;
            STKItem item = items.get(0);
            if (item.code.equals(stockItem.code)) {
                StockItemUtil.merge(stockItem, item);
                // Caching is on only when the property check passes and tradeStatus is non-empty
                // and not "1".
                cacheEnabled = PropertyLoader.isFractionStock(activity, stockItem) && stockItem.denominator != null
                        && !stockItem.denominator.equals("") && !stockItem.denominator.equals("1");
                FractionMode.set(cacheEnabled, stockItem);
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
            loadChartLayers(chartSettings.mainType, chartSettings.mainIndicator);

            if(!compactMode){
                chartVisibility = new boolean[] { true, true, true };
                chartSettings.load();

                // Requested orientation 0 is landscape and 1 is portrait. Any other value leaves
                // the panel sizes unchanged. In portrait a page in a detail's tab (composite) keeps
                // them too: resizeChartPanels sizes from the screen's height, more than a tab has.
                if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
                {
                    resizeChartPanels(chartSettings.getLandscapeHeight());
                } else if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT && !composite)
                {
                    resizeChartPanels(chartSettings.getPortraitHeight());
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
                if(androidMajor >= 26 && DeviceInfo.sdkVersion >= 24){
                    params.weight = 2;
                }else{
                    params.weight = 1;
                }

                mainLayout.findViewById(IdRes.pnl_chart_up).setLayoutParams(params);
                params = (LinearLayout.LayoutParams)mainLayout.findViewById(IdRes.pnl_chart_dn).getLayoutParams();
                params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
                if(androidMajor >= 26 && DeviceInfo.sdkVersion >= 24){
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


    /** 副圖 layer (主圖下方) */
    private static ChartLayer downChartStyle;

    /** 圖型項目, data box */
    private LinearLayout boxLayout;

    private boolean dataLoading = false;

    /**
     * Popup menu entry holding an id and a display name.
     */
    private class ChoiceItem implements PopupMenu.MenuItem {
        public int id;
        public String name;

        public ChoiceItem(int id, String name) {
            this.id = id;
            this.name = name;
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

    /**
     * 設定圖型項目
     */
    private void buildChartLayout() {
        // Needs activity, config, chartContext and chartSettings set beforehand. chartProperties
        // must already be loaded when not in portrait, because the data bar labels at the end read
        // it with no null check.
        LayoutInflater layoutInflater = activity.getLayoutInflater();
        // Build 0 uses the classical layout. It is also the build that hides the zoom panel and
        // the only one that shows the main chart button.
        if(GlobalConfig.buildNumber!=0){
            mainLayout = (RelativeLayout) layoutInflater.inflate(LayoutRes.fragment_tech_diagram_chart, null,false);
        }else{
            mainLayout = (RelativeLayout) layoutInflater.inflate(LayoutRes.fragment_tech_diagram_chart_classical, null,false);
        }

        if(PropertyLoader.isTestMode(activity)) {
            PropertyLoader.tagViews("TechniqueDiagram", mainLayout);
        }

        // 複式 layout
        compositePanel = (RelativeLayout) layoutInflater.inflate(LayoutRes.fragment_tech_diagram_chart_composite, null,false);

        mainLayout.setBackgroundResource(DrawableRes.shape_black);
        compositePanel.setBackgroundResource(DrawableRes.shape_black);

        // -------------------------------------------------------------------- 圖型項目

        // time
        if (GlobalConfig.buildNumber==3 && config.getBoolean("Simple")){
            // For build 3 in Simple mode, the time panel, stage 3 bar, simple chart and time scale
            // all come from compositePanel instead of mainLayout.
            frequencyLayout = (LinearLayout) compositePanel.findViewById(IdRes.pnl_time);
        }else{
            frequencyLayout = (LinearLayout) mainLayout.findViewById(IdRes.pnl_time);
        }
        if (compactMode && displayMode == 2) {
            frequencyLayout.setVisibility(View.VISIBLE);
        } else {
            frequencyLayout.setVisibility(View.VISIBLE);
        }

        // data
        dataBar = (LinearLayout) mainLayout.findViewById(IdRes.panel_data_bar);
        crosshairLine = (LinearLayout) mainLayout.findViewById(IdRes.pnl_crosshair);
        // The field names do not match the cells they hold; the view ids decide it. mainPriceText
        // is the time cell, highPriceLabel the open cell, changeText the close cell,
        // closePriceLabel the high cell and changeLabel the low cell.
        mainPriceText = (TextView) dataBar.findViewById(IdRes.txt_time);
        highPriceLabel = (TextView) dataBar.findViewById(IdRes.txt_open);
        changeText = (TextView) dataBar.findViewById(IdRes.txt_close);
        closePriceLabel = (TextView) dataBar.findViewById(IdRes.txt_hi);
        changeLabel = (TextView) dataBar.findViewById(IdRes.txt_low);
        volumeText = (TextView) dataBar.findViewById(IdRes.txt_vol);
        // The same holds for the fraction views: highChartView is open, futuresChart is close,
        // closeChartView is high and changeChartView is low.
        highChartView = (FuturesNumberChartView) dataBar.findViewById(IdRes.txt_open_fraction);
        futuresChart = (FuturesNumberChartView) dataBar.findViewById(IdRes.txt_close_fraction);
        closeChartView = (FuturesNumberChartView) dataBar.findViewById(IdRes.txt_hi_fraction);
        changeChartView = (FuturesNumberChartView) dataBar.findViewById(IdRes.txt_low_fraction);

        // data box
        boxLayout = (LinearLayout) mainLayout.findViewById(IdRes.panel_data_box);
        boxLayout.setOnClickListener(this);
        boxTimeText = (TextView) boxLayout.findViewById(IdRes.box_txt_time);
        boxOpenText = (TextView) boxLayout.findViewById(IdRes.box_txt_open);
        boxCloseText = (TextView) boxLayout.findViewById(IdRes.box_txt_close);
        boxHighText = (TextView) boxLayout.findViewById(IdRes.box_txt_hi);
        boxLowText = (TextView) boxLayout.findViewById(IdRes.box_txt_low);
        boxVolumeText = (TextView) boxLayout.findViewById(IdRes.box_txt_vol);
        boxOpenFractionView = (FuturesNumberChartView) boxLayout.findViewById(IdRes.box_txt_open_fraction);
        boxCloseFractionView = (FuturesNumberChartView) boxLayout.findViewById(IdRes.box_txt_close_fraction);
        boxHighFractionView = (FuturesNumberChartView) boxLayout.findViewById(IdRes.box_txt_hi_fraction);
        boxLowFractionView = (FuturesNumberChartView) boxLayout.findViewById(IdRes.box_txt_low_fraction);

        dataBar.findViewById(IdRes.pnl_data_bar_hide).setOnClickListener(this);
        dataBar.findViewById(IdRes.pnl_data_bar_close).setOnClickListener(this);

        fullscreenView = mainLayout.findViewById(IdRes.panel_setup_bar);
        fullscreenView.setOnClickListener(this);

        // main chart button
        mainLayout.findViewById(IdRes.btn_chart_main).setOnClickListener(this);

        //for techButton
        Drawable img = activity.getResources().getDrawable( DrawableRes.tech_button_arrow2 );
        // setCompoundDrawables draws nothing for a drawable without bounds, so the arrow is sized
        // here once to a 10 dp square and shared by all five buttons.
        img.setBounds( 0, 0, (int)ViewUtil.dpToPx(activity,10), (int)ViewUtil.dpToPx(activity,10) );

        ((Button)mainLayout.findViewById(IdRes.btn_frequency)).setCompoundDrawables(null, null, img, null);
        ((Button)mainLayout.findViewById(IdRes.btn_chart_main_point)).setCompoundDrawables(null, null, img, null);
        ((Button)mainLayout.findViewById(IdRes.btn_chart_sub1)).setCompoundDrawables(null, null, img, null);
        ((Button)mainLayout.findViewById(IdRes.btn_chart_sub2)).setCompoundDrawables(null, null, img, null);
        ((Button)mainLayout.findViewById(IdRes.btn_chart_main)).setCompoundDrawables(null, null, img, null);

        // -------------------------------------------------------------------- 功能列, 技術圖, 主圖, 樣式, 副圖

        // time
        headerView = mainLayout.findViewById(IdRes.frequencySelectLayoutStage3);
        // overlayView2 stays null outside build 2 compact mode.
        if(GlobalConfig.buildNumber==2 && compactMode ){
            overlayView2 = mainLayout.findViewById(IdRes.frequencySelectLayoutStage2);
        }
        if(GlobalConfig.buildNumber==3){
            if (config.getBoolean("Simple")){
                frequencyBar = (LinearLayout) compositePanel.findViewById(IdRes.frequencySelectStage3);  //for stage 3
            }else{
                frequencyBar = (LinearLayout) mainLayout.findViewById(IdRes.frequencySelectStage3);
            }
        }else{
            frequencyBar = (LinearLayout) mainLayout.findViewById(IdRes.frequencySelectStage3);
        }
        // The stored frequency must be set before the buttons below and btnFrequency read
        // chartContext.timeLabel.
        chartContext.setFrequency(AppState.statusStore.getInt(ArgumentKeys.bundleKeys.frequencyKey));
        if (frequencyBar != null) {
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
            param.setMargins(0, 0, (int) ViewUtil.dpToPx(activity,1), 0);
            // Starts far above any real size, so the first measured button sets it. The loop keeps
            // the smallest size so that all eight labels fit at one common size.
            float buttonTextSize = 999;
            // There are eight frequency buttons, each with id and tag equal to its index 0 to 7.
            // The click handler passes v.getId() on as the frequency index. It also clears
            // selection on children 0 to 7, so these buttons must be the bar's first eight
            // children.
            for (int i=0; i<8; i++) {
                Button b = (Button) layoutInflater.inflate(LayoutRes.radio_button_for_tech_diagram_stage3, frequencyBar, false);
                b.setId(i);
                b.setTag(i);
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectChartIndex(-1);
                        for (int i=0; i<8; i++) {
                            Button b = (Button) frequencyBar.getChildAt(i);
                            b.setSelected(false);
                        }
                        v.setSelected(true);

                        AppEventDispatcher.getInstance().dispatch(activity, v.getId());

                        selectStage(1,v.getId());
                    }
                });
                // Each label may take a sixteenth of the screen width and at most 12 dp. The label
                // text comes from a throwaway ChartState for index i.
                float size = ViewUtil.calcTextSize(b, new ChartState(i).timeLabel, (int) (ViewUtil.getScreenWidth(activity) / 16f), ViewUtil.dpToPx(activity,12), -1);
                b.setContentDescription( new ChartState(i).timeLabel );
                if (size < buttonTextSize) {
                    buttonTextSize = size;
                }
                frequencyBar.addView(b, param);
            }
            // The common smallest size is applied to every button only in portrait.
            for (int j=0; j<frequencyBar.getChildCount(); j++) {
                if (activity.getRequestedOrientation() == Configuration.ORIENTATION_PORTRAIT) {
                    ViewUtil.applyTextSize(((Button) frequencyBar.getChildAt(j)), new ChartState(j).timeLabel, (int) (ViewUtil.getScreenWidth(activity) / 16f), buttonTextSize, -1);
                }
            }
        } else {
            // With no stage 3 bar, headerView becomes a detached empty View, so later readers get
            // a non-null view.
            headerView = new View(activity);
		}

		if (GlobalConfig.buildNumber==2) {
            if (compactMode) {
                bottomLayout = (LinearLayout) mainLayout.findViewById(IdRes.frequencySelectStage2);
            }
        }
        // bottomLayout is only found for build 2 in compact mode. Unlike the stage 3 handler, its
        // click handler stores the frequency and reloads every layer, sub chart and the data
        // itself.
        if (bottomLayout != null) {
            float buttonTextSize = 999;
            for (int i = 0; i < 8; i++) {
                Button b = (Button) layoutInflater.inflate(LayoutRes.radio_button_for_tech_diagram_stage3, bottomLayout, false);
                b.setId(i);
                b.setTag(i);
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        for (int i=0; i<8; i++) {
                            Button b = (Button) bottomLayout.getChildAt(i);
                            b.setSelected(false);
                        }
                        v.setSelected(true);
                        selectChartIndex(-1);
                        chartContext.setFrequency(v.getId());
                        AppEventDispatcher.getInstance().dispatch(activity, v.getId());
                        AppState.statusStore.putInt(ArgumentKeys.bundleKeys.frequencyKey, chartContext.periodIndex);
                        int freq = chartContext.periodIndex;
                        // Frequency indices above 7 are stored 3 lower, so periodIndex 8 is saved
                        // as 5 and 10 as 7; indices 0 to 7 are saved unchanged. The value is
                        // written as a byte under "TechParam_Frequency_" plus the chart code.
                        if (freq > 7) {
                            freq -= 3;
                        }
                        saveFrequencyParam("TechParam_Frequency_" + chartCode, (byte) freq);
                        // Cleared before the reload so the reload does not reuse the data set of
                        // the previous frequency.
                        chartData = null;
                        loadChartLayers(chartSettings.mainType, chartSettings.mainIndicator);
                        loadSubChart(0, chartSettings.sub1Indicator);
                        loadSubChart(1, chartSettings.sub2Indicator);
                        loadSubChart(2, chartSettings.sub3Indicator);
                        refreshValues();
                        // Any exception from loadData, including a null chartRefresher, is
                        // answered with a new ChartRefresher and one more load. A second failure
                        // is not caught.
                        try {
                            chartRefresher.loadData();
                        } catch (Exception e) {
                            chartRefresher = new ChartRefresher();
                            chartRefresher.loadData();
                            e.printStackTrace();
                        }
                        // overlayView2 exists only in build 2 compact mode; the stage 2 picker
                        // closes after a choice.
                        if (overlayView2 != null) {
                            overlayView2.setVisibility(View.GONE);
                        }
                    }
                });
                float size = ViewUtil.calcTextSize(b, new ChartState(i).timeLabel, (int) (ViewUtil.getScreenWidth(activity) / 16f), ViewUtil.dpToPx(activity,12), -1);
                if (size < buttonTextSize) {
                    buttonTextSize = size;
                }
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
                param.setMargins(0, 0, (int) ViewUtil.dpToPx(activity,1), 0);
                bottomLayout.addView(b, param);
            }
            for (int j = 0; j < bottomLayout.getChildCount(); j++) {
                if (activity.getRequestedOrientation() == Configuration.ORIENTATION_PORTRAIT) {
                    ViewUtil.applyTextSize(((Button) bottomLayout.getChildAt(j)), new ChartState(j).timeLabel, (int) (ViewUtil.getScreenWidth(activity) / 16f), buttonTextSize, -1);
                }
            }
        }

        Button btnFrequency = (Button) mainLayout.findViewById(IdRes.btn_frequency);
        btnFrequency.setOnClickListener(this);
        btnFrequency.setText( chartContext.timeLabel );
        // Full mode/Hidden
        LinearLayout btnFullLayout = ((LinearLayout) mainLayout.findViewById(IdRes.btnZoomToFullStage3Layout));
        // Optional in the layout; when present it gets a fixed 48 dp width.
        if (btnFullLayout != null) {
            btnFullLayout.setLayoutParams(new LinearLayout.LayoutParams((int)ViewUtil.dpToPx(activity,48), ViewGroup.LayoutParams.MATCH_PARENT));
            btnFullLayout.setContentDescription( "zoomFullLayout" );
            btnFullLayout.setOnClickListener(this);
        }
        Button fullButton = ((Button) mainLayout.findViewById(IdRes.btnZoomToFullStage3));
        if(fullButton!=null) {
            fullButton.setContentDescription( "BtnZoomToFull" );
            fullButton.setOnClickListener(this);
        }

        // In build 2 compact mode the stage 2 zoom layout and button must exist in the layout,
        // since they are used directly.
        if (GlobalConfig.buildNumber==2 && compactMode) {
            btnFullLayout = ((LinearLayout) mainLayout.findViewById(IdRes.btnZoomToFullStage2Layout));
            btnFullLayout.setLayoutParams(new LinearLayout.LayoutParams((int)ViewUtil.dpToPx(activity,48), ViewGroup.LayoutParams.MATCH_PARENT));
            btnFullLayout.setContentDescription("zoomFullLayout");
            btnFullLayout.setOnClickListener(this);

            fullButton = ((Button) mainLayout.findViewById(IdRes.btnZoomToFullStage2));
            fullButton.setOnClickListener(this);
        }

        // -------------------------------------------------------------------- 功能列, 查價, 設定, 放大, 旋轉

        mainLayout.findViewById(IdRes.pnl_inquiry).setOnClickListener(this);
        mainLayout.findViewById(IdRes.pnl_setup).setOnClickListener(this);
        mainLayout.findViewById(IdRes.pnl_zoom).setOnClickListener(this);
        mainLayout.findViewById(IdRes.pnl_zoom).setContentDescription( "BtnFullToZoom" );
        if (GlobalConfig.buildNumber==0) mainLayout.findViewById(IdRes.pnl_zoom).setVisibility(View.GONE);

        View buttonRotate = mainLayout.findViewById(IdRes.pnl_rotate);
        if (buttonRotate != null) {
            buttonRotate.setContentDescription("RotateBtn");
            buttonRotate.setOnClickListener(this);
        }


        // -------------------------------------------------------------------- 主圖, chart

        mainChart = (ChartView) mainLayout.findViewById(IdRes.chart_main);
        mainChart.autoScroll = true;
        if (GlobalConfig.buildNumber==3 && config.getBoolean("Simple")) {
            simpleChart = (ChartView) compositePanel.findViewById(IdRes.chart_main);
            simpleChart.autoScroll = true;
        }

        mainChart.setOnChartEventListener(this);
        mainChart.setOnTouchListener(touchListener);
        mainLayout.findViewById(IdRes.img_move_left).setOnClickListener(this);
        mainLayout.findViewById(IdRes.zoom_in).setOnClickListener(this);
        mainLayout.findViewById(IdRes.zoom_out).setOnClickListener(this);
        mainLayout.findViewById(IdRes.img_move_right).setOnClickListener(this);
        mainLayout.findViewById(IdRes.btn_chart_main_point).setOnClickListener(this);

        // -------------------------------------------------------------------- 空白頁, 副圖, 參數

        mainLayout.findViewById(IdRes.pnl_space).setOnTouchListener(touchListener);
        mainLayout.findViewById(IdRes.pnl_time).setOnTouchListener(touchListener);

        // The time scale follows simpleChart in build 3 Simple mode and mainChart otherwise. The
        // drawable is both the view's background and attached to that view.
        if (GlobalConfig.buildNumber==3 && config.getBoolean("Simple")) {
            chartDrawable = simpleChart.getTimeScaleDrawable();
            View timeView = compositePanel.findViewById(IdRes.pnl_time_scale);
            timeView.setBackgroundDrawable(chartDrawable);
            chartDrawable.attachTo(timeView);
        } else {
            chartDrawable = mainChart.getTimeScaleDrawable();
            View timeView = mainLayout.findViewById(IdRes.pnl_time_scale);
            timeView.setBackgroundDrawable(chartDrawable);
            chartDrawable.attachTo(timeView);
        }

        // A layout without a given sub chart leaves that slot null and its button and control
        // panel without listeners.
        for (int i=0; i<subChartIds.length; i++) {
            subCharts[i] = (ChartView) mainLayout.findViewById(subChartIds[i]);
            if (subCharts[i] != null) {
                subCharts[i].setOnTouchListener(touchListener);
                mainLayout.findViewById(subChartButtonIds[i]).setOnClickListener(this);
                mainLayout.findViewById(subChartControlIds[i]).setOnClickListener(this);
            }
        }

        View fullLayout = mainLayout.findViewById(IdRes.pnl_chart_full);
        if (fullLayout != null) {
            fullChart = (ChartView) fullLayout.findViewById(IdRes.chart_full);
            fullChart.setOnTouchListener(touchListener);

            fullLayout.findViewById(IdRes.pnl_chart_full_ctrl).setOnClickListener(this);

            // The full chart panel stays hidden unless chartFullShown is set when the layout is
            // built.
            if (chartFullShown == false) {
                fullLayout.setVisibility(View.GONE);
            }
        }

        int unitWidth = chartSettings.getUnitWidth();
        // Widths of 3 or less are ignored, leaving the charts' unit width unchanged.
        if (unitWidth > 3) {
            mainChart.setUnitWidth(unitWidth);
            if (GlobalConfig.buildNumber==3 && config.getBoolean("Simple")) {
                simpleChart.setUnitWidth(unitWidth);
            }
            for (int i=0; i<subChartIds.length; i++) {
                if (subCharts[i] != null) {
                    subCharts[i].setUnitWidth(unitWidth);
                }
            }
        }

        updateSubCharts(true);

        touchListener.setHandler(activity, gestureHandler);

        if (activity.getRequestedOrientation() == Configuration.ORIENTATION_PORTRAIT) {
            // In portrait, a failure here, such as chartProperties not yet loaded, reloads the
            // properties. The two texts are then set only if both keys exist and each view is
            // present.
            try {
                ((TextView) mainLayout.findViewById(IdRes.pnl_setup_setting)).setText(chartProperties.getProperty("SETTING"));
                ((TextView) mainLayout.findViewById(IdRes.pnl_inquiry_findprice)).setText(chartProperties.getProperty("FIND_PRICE"));
            } catch (Exception ex) {
                ex.printStackTrace();
                // 屬性未載入時重新讀取
                chartProperties = ChartLabels.load(activity);
                if (chartProperties != null && chartProperties.getProperty("SETTING") != null && chartProperties.getProperty("FIND_PRICE") != null) {
                    if (mainLayout.findViewById(IdRes.pnl_setup_setting) != null) {
                        ((TextView) mainLayout.findViewById(IdRes.pnl_setup_setting)).setText(chartProperties.getProperty("SETTING"));
                    }
                    if (mainLayout.findViewById(IdRes.pnl_inquiry_findprice) != null) {
                        ((TextView) mainLayout.findViewById(IdRes.pnl_inquiry_findprice)).setText(chartProperties.getProperty("FIND_PRICE"));
                    }
                }
            }
        }
        ((TextView) dataBar.findViewById(IdRes.lbl_time)).setText(chartProperties.getProperty("LABEL_TIME"));
        ((TextView) dataBar.findViewById(IdRes.lbl_open)).setText(chartProperties.getProperty("LABEL_OPEN"));
        ((TextView) dataBar.findViewById(IdRes.lbl_hi)).setText(chartProperties.getProperty("LABEL_HI"));
        ((TextView) dataBar.findViewById(IdRes.lbl_low)).setText(chartProperties.getProperty("LABEL_LOW"));
        ((TextView) dataBar.findViewById(IdRes.lbl_close)).setText(chartProperties.getProperty("LABEL_CLOSE"));
        ((TextView) dataBar.findViewById(IdRes.lbl_vol)).setText(chartProperties.getProperty("LABEL_VOLUME"));
    }

    /**
     * 載入主圖
     * @param chartKey 主圖
     */
    private void loadChartLayers(byte chartKey, byte lowChartKey) {
        // Replaces the static layers shared by every ChartPage. The style is applied to both
        // layers only when the lower layer could be created.
        ChartConfig.Entry chartEntry = chartSettings.getEntry(chartKey);
        ChartConfig.Entry chartEntry_low = chartSettings.getEntry(lowChartKey);
        mainPriceLayer = LayerFactory.create(chartEntry.layerType);
        downChartStyle = LayerFactory.create(chartEntry_low.layerType);
        if (downChartStyle != null) {
            downChartStyle.setDecimal(layerStyle);
            mainPriceLayer.setDecimal(layerStyle);
            IndicatorData indicatorData = downChartStyle.getIndicatorData();
            if (indicatorData != null) {
                // The indicator is stored under the frequency code and chart code joined by "_";
                // for example, frequency code 5 and code X give "5_X". It is put back on the layer
                // only when saveIndicator returns true.
                if ( chartSettings.loadIndicatorParams(indicatorData.getKey(), String.valueOf( chartContext.frequencyCode )+"_"+chartCode, indicatorData)) {
                    downChartStyle.setIndicatorData(indicatorData);
                }
            }
        }
        // List order is the optional ExtraLayer, then the main layer, then the lower layer.
        // ExtraLayer is added only for build 3 Simple and for build 2 in stage 2 with composite
        // on.
        ArrayList<Layer> layers = new ArrayList<Layer>();
        if(GlobalConfig.buildNumber==2){
            if(AppState.statusStore.getInt(ArgumentKeys.bundleKeys.stageKey)==2 && composite){
                layers.add(new com.drateto.finance.chart.v.ExtraLayer());
                mainPriceLayer.setVisible(true);
            }else if(composite) {
                mainPriceLayer.setVisible(true);
            }
        }else if(GlobalConfig.buildNumber==3){
            if (config.getBoolean("Simple")){
                layers.add(new com.drateto.finance.chart.v.ExtraLayer());
                mainPriceLayer.setVisible(true);
            }else if (config.getBoolean("Medium")){
                mainPriceLayer.setVisible(true);
            }
        }else if(GlobalConfig.buildNumber==1){
            if(composite) {
                mainPriceLayer.setVisible(true);
            }
        }else{
            if(composite) {
                mainPriceLayer.setVisible(true);
            }
        }
        layers.add(mainPriceLayer);
        layers.add(downChartStyle);
        mainChart.setLayers(layers);
        mainChart.rebuild();
        mainChart.invalidate();

        // simpleChart gets the same list instance as mainChart.
        if (GlobalConfig.buildNumber==3 && config.getBoolean("Simple")){
            simpleChart.setLayers(layers);
            simpleChart.rebuild();
            simpleChart.invalidate();
        }
        ((Button) mainLayout.findViewById(IdRes.btn_chart_main)).setText(mainPriceLayer.getName());
        // The main chart button is shown only in build 0.
        if(GlobalConfig.buildNumber!=0){
            ((Button) mainLayout.findViewById(IdRes.btn_chart_main)).setVisibility(View.GONE);
        }else{
            ((Button) mainLayout.findViewById(IdRes.btn_chart_main)).setVisibility(View.VISIBLE);
        }
        ((Button) mainLayout.findViewById(IdRes.btn_chart_main_point)).setText(downChartStyle.getName());
        syncFrequencyButtons();
        // Settings are saved last, after the layers and indicator are set.
        chartSettings.save();
    }

    /**
     * Rebuilds one sub-chart slot for the given indicator. It does nothing if that slot's view was
     * never created. If the indicator is unknown, the chart is left with no data set and its
     * button text is unchanged.
     */
    private void loadSubChart(int chartId, byte period)
    {
        ChartView chartView = subCharts[chartId];

        if(chartView == null)
            return;

        chartView.setChartData(null);
        ChartConfig.Entry item = chartSettings.getEntry(period);

        if(item != null)
        {
            subChartLayers[chartId] = LayerFactory.create(item.layerType);
            if (subChartLayers[chartId] != null)
            {
                subChartLayers[chartId].setStockItem(stockItem);
                IndicatorData indicatorData = subChartLayers[chartId].getIndicatorData();

                if(indicatorData != null)
                {
                    // Stored parameters are applied only when loadParameters reports success;
                    // otherwise the layer keeps its own defaults. The key has the form
                    // "<settingPrefix>_<chartCode>", so prefix "P" and code "X" give "P_X".
                    if(chartSettings.loadIndicatorParams(indicatorData.getKey(), String.valueOf(chartContext.frequencyCode) + "_" + chartCode, indicatorData))
                        subChartLayers[chartId].setIndicatorData(indicatorData);
                }
            }

            ArrayList<Layer> layers = new ArrayList<Layer>();
            layers.add(subChartLayers[chartId]);

            subCharts[chartId].setLayers(layers);
            // dataSource 0 means the indicator is computed from the main chart's data. Any
            // separate fetch for this slot is cancelled, and the null listener later tells
            // refreshChartLayout to hand it chartData.
            if (item.source == 0)
            {
                if(subChartListeners[chartId] != null)
                    subChartListeners[chartId].cancel();

                subChartListeners[chartId] = null;
                subCharts[chartId].setChartData(chartData);
            }
            else
            {
                subCharts[chartId].setChartData(null);
                // Other sources get their own callback. It fetches only while the slot is visible;
                // a hidden slot is requested later from refreshChartLayout.
                subChartListeners[chartId] = new ChartDataCallback(stockItem, subCharts[chartId], item);

                if (chartVisibility[chartId])
                    subChartListeners[chartId].requestIndicator(chartId);
            }

            // Sharing the main chart's TimeScale keeps sub-chart bars aligned with the main chart
            // when it scrolls or zooms.
            TimeScale timeScale = mainChart.getTimeScale();

            subCharts[chartId].setTimeScale(timeScale);

            if(compactMode)
                subCharts[chartId].setChartFrequencyText(item.name);

            subCharts[chartId].invalidate();

            ((Button)mainLayout.findViewById(subChartButtonIds[chartId])).setText(item.name);
        }

        // Runs even when no indicator was found.
        chartSettings.save();
    }

    /**
     * Rebinds chartData to every chart and gives all of them the main chart's value-scale width,
     * so their plot areas line up.
     */
    private void refreshChartLayout()
    {
        int chartId;
        int unitWidth;

        switchOrientation();

        mainChart.bindDataSet(chartData, true);

        if(GlobalConfig.buildNumber == 3)
        {
            boolean isSimpleView = config.getBoolean("Simple");
            if (isSimpleView)
                simpleChart.bindDataSet(chartData, true);
        }

        unitWidth = mainChart.getValueScaleWidth();

        for(chartId = 0; chartId < subCharts.length; chartId++)
        {
            if(subChartModes[chartId] == 0 || subCharts[chartId] == null)
                continue;

            if(subChartListeners[chartId] == null)
                subCharts[chartId].setChartData(chartData);
            else if(chartVisibility[chartId])
            {
                // A slot with its own listener is requested only while visible and not yet
                // enabled. This avoids a second request on every layout pass.
                if(!chartEnabled[chartId])
                    subChartListeners[chartId].requestIndicator(chartId);
            }

        }

        if(fullChart != null)
            fullChart.setChartData(chartData);

        // Clears the cursor before widths change, so no stale index is drawn.
        selectChartIndex(-1);
        mainChart.setWidthValueScale(unitWidth);

        if(GlobalConfig.buildNumber == 3)
        {
            boolean isSimpleView = config.getBoolean("Simple");
            if (isSimpleView)
                simpleChart.setWidthValueScale(unitWidth);
        }

        View controlView = mainLayout.findViewById(IdRes.pnl_chart_ctrl);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)controlView.getLayoutParams();
        // Keeps the control panel clear of the value scale. A scale 60 px wide gives a 70 px
        // margin.
        params.rightMargin = unitWidth + 10;
        controlView.setLayoutParams(params);

        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(unitWidth, LinearLayout.LayoutParams.MATCH_PARENT);
        mainLayout.findViewById(IdRes.pnl_space).setLayoutParams(params2);

        if(GlobalConfig.buildNumber == 3)
        {
            boolean isSimpleView = config.getBoolean("Simple");
            if (isSimpleView)
                compositePanel.findViewById(IdRes.pnl_time_scale_ctrl).setLayoutParams(params2);
            else
                mainLayout.findViewById(IdRes.pnl_time_scale_ctrl).setLayoutParams(params2);
        }
        else
            mainLayout.findViewById(IdRes.pnl_time_scale_ctrl).setLayoutParams(params2);

        for(chartId = 0; chartId < subChartIds.length; chartId++)
        {
            if(subChartModes[chartId] == 0 || subCharts[chartId] == null)
                continue;

            mainLayout.findViewById(subChartControlIds[chartId]).setLayoutParams(params2);

            if(subCharts[chartId] != null)
                subCharts[chartId].setWidthValueScale(unitWidth);
        }

        // Must follow the width changes above so every chart shares the final time scale.
        syncTimeScale();

        if(chartFullShown)
            mainLayout.findViewById(IdRes.pnl_chart_full_ctrl).setLayoutParams(params2);
        else
            mainLayout.findViewById(IdRes.pnl_chart_full).setVisibility(View.GONE);

        mainLayout.findViewById(IdRes.pnl_time_scale).refreshDrawableState();

        if(GlobalConfig.buildNumber == 3 && config.getBoolean("Full") == false)
            compositePanel.findViewById(IdRes.pnl_time_scale).refreshDrawableState();

        refreshDataBar();

        // One-shot: only the first layout after autoRefresh is set marks firstDraw.
        if(autoRefresh == true)
        {
            autoRefresh = false;
            firstDraw = true;
        }

        refreshValues();
    }

    /**
     * Action 0 reloads stored indicator parameters and redraws. Actions 1, 2 and 3 set the slot
     * state to 3, 1 and 2 respectively. Other ids are ignored.
     */
    private void handleSubChartAction(int actionId, int chartId, byte subChartMode)
    {
        int i;

        switch (actionId)
        {
            default:
                break;

            case 0:
                // Requires loadSubChart to have created this slot's layer, and that layer to have
                // parameters.
                IndicatorData indicatorData = subChartLayers[chartId].getIndicatorData();
                chartSettings.loadIndicatorParams(indicatorData.getKey(), String.valueOf(chartContext.frequencyCode) + "_" + chartCode, indicatorData);

                subChartLayers[chartId].setIndicatorData(indicatorData);
                refreshValues();
                break;

            case 1:
                i = 3;
                updateSubChartState(chartId, i);
                break;

            case 2:
                i = 1;
                updateSubChartState(chartId, i);
                break;

            case 3:
                i = 2;
                updateSubChartState(chartId, i);
                break;
        }

    }

    /**
     * Tells the surrounding container whether page scrolling should be on or off. Where the
     * message goes depends on uiMode. Outside modes 3 and 1-with-pager, nothing is sent unless the
     * config has a FRAME value.
     */
    private void notifyScrollChanged(boolean scroll)
    {
        if(GlobalConfig.buildNumber == 3)
        {
            boolean isSimpleView = config.getBoolean("Simple");
            if (isSimpleView)
            {
                Intent intent = new Intent();
                intent.putExtra("Area", config.getInt("Area"));
                intent.putExtra("ScrollStatus", scroll);
                getParentFragment().onActivityResult(102, 0, intent);
            }
            else
            {
                boolean isMedium = this.config.getBoolean("Medium");
                if (isMedium)
                {
                    Intent intent = new Intent();
                    intent.putExtra("Scroll", scroll);
                    getParentFragment().onActivityResult(2, 0, intent);
                }
            }

            return;
        }
        if(GlobalConfig.buildNumber == 1 && GlobalConfig.directPagerScroll)
        {
            Bundle bundle = new Bundle();
            bundle.putBoolean("IsScroll", scroll);
            AppState.observer.notifyObservers(EnumSet.ObserverType.NOTIFICATION_ENABLE_VIEW_PAGER_SCROLL, bundle, null);
            return;
        }

        String FRAME = config.getString("FRAME");
        if(FRAME != null)
        {
            Bundle bundle2 = new Bundle();
            bundle2.putString("FRAME", FRAME);
            bundle2.putBoolean("IsScroll", scroll);
            AppState.observer.notifyObservers(EnumSet.ObserverType.NOTIFICATION_ENABLE_VIEW_PAGER_SCROLL, bundle2, null);
        }
    }

    /**
     * Unit width is the chart area width divided by divisor, accepted only from 4 to 89. Width 600
     * with divisor 20 gives 30 and is applied; divisor 200 gives 3 and is rejected. On false,
     * nothing is changed.
     */
    private boolean zoomByScale(float scale, int divisor)
    {
        int unitWidth = mainChart.chartArea.width / divisor;
        if(unitWidth > 3 && unitWidth < 90)
        {
            chartSettings.setUnitWidth(unitWidth);
            mainChart.zoomTo(unitWidth, scale);

            TimeScale timeScale = mainChart.getTimeScale();
            // Read the cursor before syncTimeScale so the same bar can be reselected after the
            // zoom.
            int chartId = timeScale.selected;
            syncTimeScale();

            if(chartId != -1)
                selectChartIndex(chartId);

            return true;
        }

        return false;
    }

    /**
     * Widens bars by one, up to 89, the same upper bound as zoomByScale. A width of 89 stays
     * unchanged.
     */
    private void zoomIn()
    {
        int i = mainChart.getUnitWidth()+1;
        if(i < 90)
        {
            chartSettings.setUnitWidth(i);
            mainChart.setUnitWidth(i);

            TimeScale timeScale = mainChart.getTimeScale();
            int chartId = timeScale.selected;
            syncTimeScale();

            if(chartId != -1)
                selectChartIndex(chartId);
        }
    }

    /**
     * Narrows bars by one, down to 4. A width of 4 stays unchanged.
     */
    private void zoomOut()
    {
        int i = mainChart.getUnitWidth()-1;
        if(i > 3)
        {
            chartSettings.setUnitWidth(i);
            mainChart.setUnitWidth(i);

            TimeScale timeScale = mainChart.getTimeScale();
            int chartId = timeScale.selected;
            syncTimeScale();

            if(chartId != -1)
                selectChartIndex(chartId);
        }
    }

    /**
     * Compact and full layouts of the same code get different keys through the trailing "C" or
     * "F".
     */
    private String buildChartKey()
    {
        return new StringBuilder().append(chartContext.displayLabel).append(chartContext.revertMode).append(stockItem.code).append(compactMode ? "C" : "F").toString();
    }

    private void switchOrientation()
    {
        // While the activity is locked to landscape, the host resets orientation and handler
        // message 5 is not posted.
        if(activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
        {
            host.exitFullScreen();
            return;
        }

        Message m = uiHandler.obtainMessage(5, null);
        uiHandler.sendMessage(m);
    }

    /**
     * subChartCount 0 shows only slot 0. A count of 1 adds slot 1, and more than 1 adds slot 2 if
     * its view exists. Hidden slots get mode 0. needRefresh resets the shown slots to mode 2.
     */
    private void updateSubCharts(boolean needRefresh)
    {
        if(needRefresh)
            subChartModes[0] = 2;

        if(chartSettings.subCount > 0)
        {
            // subCharts[1] is dereferenced without a null check, unlike slot 2, so it must exist
            // here.
            subCharts[1].setVisibility(View.VISIBLE);
            mainLayout.findViewById(IdRes.pnl_chart_sub1_ctrl).setOnTouchListener(null);
            mainLayout.findViewById(IdRes.btn_chart_sub1_zoom).setVisibility(View.VISIBLE);
            mainLayout.findViewById(IdRes.pnl_chart_sub2).setVisibility(View.VISIBLE);

            if(needRefresh)
                subChartModes[1] = 2;
        }
        else
        {
            subCharts[1].setVisibility(View.GONE);
            // With the second sub-chart hidden, the first sub-chart's control panel takes the
            // shared touch listener.
            mainLayout.findViewById(IdRes.pnl_chart_sub1_ctrl).setOnTouchListener(touchListener);
            mainLayout.findViewById(IdRes.btn_chart_sub1_zoom).setVisibility(View.GONE);
            mainLayout.findViewById(IdRes.pnl_chart_sub2).setVisibility(View.GONE);
            subChartModes[1] = 0;
        }

        if(subCharts[2] == null)
        {
            subChartModes[2] = 0;
        }
        else if(chartSettings.subCount > 1)
        {
            subCharts[2].setVisibility(View.VISIBLE);
            mainLayout.findViewById(IdRes.pnl_chart_sub3).setVisibility(View.VISIBLE);
            if (needRefresh)
                subChartModes[2] = 2;
        }
        else
        {
            subCharts[2].setVisibility(View.GONE);
            mainLayout.findViewById(IdRes.pnl_chart_sub3).setVisibility(View.GONE);
            subChartModes[2] = 0;
        }

        updateToggleIcons();
        // Modes must be settled before the layers load, since loadSubChart's requests depend on
        // slot state.
        loadChartLayers(chartSettings.mainType, chartSettings.mainIndicator);
        loadSubChart(0, chartSettings.sub1Indicator);
        loadSubChart(1, chartSettings.sub2Indicator);
        loadSubChart(2, chartSettings.sub3Indicator);
        refreshValues();

        View fullView = mainLayout.findViewById(IdRes.pnl_chart_full);
        if(fullView != null)
        {
            if(chartFullShown)
            {
                ArrayList<Layer> layers = new ArrayList<Layer>();
                // A new FullChartLayer is created on every call while the full chart is shown.
                chartLayer = new FullChartLayer();
                layers.add(chartLayer);
                fullChart.setLayers(layers);
                fullView.setVisibility(View.VISIBLE);
            }
            else
            {
                fullView.setVisibility(View.GONE);
            }
        }

        mainLayout.findViewById(IdRes.pnl_chart).requestLayout();
        refreshLayout();
    }

    /**
     * Returns the first stored byte. Falls back to defaultValue when nothing is stored, the data
     * is empty, or the read throws.
     */
    private byte readStoredByte(String key, byte defaultValue)
    {
        try
        {
            byte[] data = PreferenceStore.loadBytes(activity, key);
            if(data != null && data.length >= 1)
            {
                return data[0];
            }
        }
        catch (Exception exception)
        {
            return defaultValue;
        }

        return defaultValue;
    }

    /**
     * Resets all chart state for the current stockItem and starts a new load. The enabled flags
     * are cleared before the mainChart check, so they reset even when there is no view.
     */
    private void rebuildChartView()
    {
        for(int chartId=0; chartId<chartEnabled.length; chartId++)
        {
            chartEnabled[chartId] = false;
        }

        if(mainChart == null)
            return;

        if(composite == false)
            host.setLevel2Mode(GlobalConfig.isLevel2Required(stockItem));

        if(GlobalConfig.buildNumber == 3)
        {
            boolean isSimpleView = config.getBoolean("Simple");
            if (isSimpleView)
                simpleChart.bindDataSet(null, true);
        }

        if(fullChart != null)
            fullChart.setChartData(null);

        // the one it replaces stops listening for pushes (each refresher registers itself)
        if(chartRefresher != null)
            chartRefresher.cancel();
        chartRefresher = new ChartRefresher();

        for(int chartId=0; chartId<subChartButtonIds.length; chartId++)
        {
            if(subCharts[chartId] == null)
                continue;

            subCharts[chartId].setChartData(null);

            if(subChartModes[chartId] == 0 || subChartListeners[chartId] == null)
                continue;

            subChartListeners[chartId].cancel();

            ChartConfig.Entry chartConfig = null;
            switch(chartId)
            {
                default:
                    chartConfig = null;
                    break;

                case 0:
                    chartConfig = chartSettings.getEntry(chartSettings.sub1Indicator);
                    break;

                case 1:
                    chartConfig = chartSettings.getEntry(chartSettings.sub2Indicator);
                    break;

                case 2:
                    chartConfig = chartSettings.getEntry(chartSettings.sub3Indicator);
                    break;
            }

            // Each active listener is cancelled and replaced by one built from the slot's current
            // indicator, so no reply for the previous item can reach the chart.
            subChartListeners[chartId] = new ChartDataCallback(stockItem, subCharts[chartId], chartConfig);
        }

        TextView headerText = (TextView)mainLayout.findViewById(IdRes.txt_header);
        LinearLayout namePanel = (LinearLayout)mainLayout.findViewById(IdRes.pnl_name2);
        if(mainLayout != null)
        {
            mainLayout.findViewById(IdRes.pnl_header);
        }

        if(headerText != null)
        {
            if(compactMode == false)
            {
                if(stockItem.nameLines == null)
                {
                    if(stockItem.marketType == null)
                    {
                        if(stockItem.name != null)
                            headerText.setText(stockItem.name);
                        else
                            headerText.setText(stockItem.code);
                    }
                    else if(stockItem.marketType.equals("11") || stockItem.marketType.equals("12") || stockItem.marketType.equals("13"))
                        headerText.setText(stockItem.code);
                    else
                        headerText.setText(stockItem.name);

                    headerText.setVisibility(View.VISIBLE);
                    namePanel.setVisibility(View.GONE);
                }
                else
                {
                    TextView nameText1 = (TextView)mainLayout.findViewById(IdRes.txt_name2_1);
                    TextView nameText2 = (TextView)mainLayout.findViewById(IdRes.txt_name2_2);
                    // Assumes nameLines holds at least two entries.
                    nameText1.setText(stockItem.nameLines[0]);
                    nameText2.setText(stockItem.nameLines[1]);

                    headerText.setVisibility(View.GONE);
                    namePanel.setVisibility(View.VISIBLE);
                }
            }
        }

        secondarySlidingView = ((SlidingView)mainLayout.findViewById(IdRes.slidingTitle));

        // In uiMode 3 full view, the field slidingView refers to this same title view. The local
        // declared next shadows that field.
        if(GlobalConfig.buildNumber == 3 && config.getBoolean("Full"))
        {
            slidingView = secondarySlidingView;
        }

        SlidingView slidingView = secondarySlidingView;
        if(slidingView != null)
        {
            if(stockItem.nameLines != null)
                slidingView.setTextName(stockItem.name);
            else
            {
                if(stockItem.marketType == null)
                {
                    if(stockItem.name != null)
                        secondarySlidingView.setTextName(stockItem.name);
                    else
                        secondarySlidingView.setTextName(stockItem.code);
                }
                else if(stockItem.marketType.equals("11") || stockItem.marketType.equals("12") || stockItem.marketType.equals("13"))
                    secondarySlidingView.setTextName(stockItem.code);
                else
                    secondarySlidingView.setTextName(stockItem.name);
            }

            // Sliding is enabled only when there is more than one item. It is left as is while
            // switching items.
            if(dataLoaded == false)
                secondarySlidingView.setEnableSliding(stockItems.size() <= 1 ? false : true);

            secondarySlidingView.setOnSlidingViewListener(new SlidingView.SlidingListener()
            {
                @Override
                public void onToggle(boolean flag)
                {
                    int width;
                    if(GlobalConfig.buildNumber == 3)
                    {
                        boolean isFull = config.getBoolean("Full");
                        if(isFull == true)
                        {
                            Bundle bundle = FunctionUtil.getPageState();
                            selectedIndex = bundle.getInt(ArgumentKeys.BundleKeys.INDEX);
                            popupAdapter.notifyDataSetChanged();
                        }
                    }

                    if(flag)
                    {
                        if(GlobalConfig.buildNumber == 0 || GlobalConfig.buildNumber == 1 || GlobalConfig.buildNumber == 2 || GlobalConfig.buildNumber == 3)
                        {
                            // The popup takes the right third of the screen. On a 1080 px screen
                            // that is offset 720 and width 360.
                            width = (int)(ViewUtil.getScreenWidth(activity) * 2.0F / 3.0F);
                            popupWindow.setHorizontalOffset(width);
                            width = (int)(ViewUtil.getScreenWidth(activity) / 3.0F);
                            popupWindow.setWidth(width);
                            popupWindow.setAnchorView(secondarySlidingView);
                            popupWindow.show();
                            popupWindow.getListView().setSelection(selectedIndex);
                            popupWindow.getListView().setPadding((int)ViewUtil.dpToPx(activity, 5), 0, (int)ViewUtil.dpToPx(activity, 5), 0);
                            // -16777216 is opaque black in ARGB.
                            popupWindow.getListView().setDivider(new ColorDrawable(-16777216));
                            popupWindow.getListView().setDividerHeight((int)ViewUtil.dpToPx(activity, 1));
                            popupWindow.getListView().setCacheColorHint(0);
                        }
                    }
                    else if(GlobalConfig.buildNumber == 0 || GlobalConfig.buildNumber == 1 || GlobalConfig.buildNumber == 2 || GlobalConfig.buildNumber == 3)
                        popupWindow.dismiss();
                }

                @Override
                public void onPreviousItem()
                {
                    // Set before switching so the rebuild for the new item keeps the current
                    // sliding setting. uiMode 3 leaves the move to the host through messages 106
                    // and 105.
                    dataLoaded = true;
                    if(GlobalConfig.buildNumber == 2)
                        showPreviousItem();
                    else
                    if(GlobalConfig.buildNumber == 3)
                        getParentFragment().onActivityResult(106, 0, null);
                    else
                    if(GlobalConfig.buildNumber == 1)
                        showPreviousItem();
                    else
                    if(GlobalConfig.buildNumber == 0)
                        showPreviousItem();
                }

                @Override
                public void onNextItem()
                {
                    dataLoaded = true;
                    if(GlobalConfig.buildNumber == 2)
                        showNextItem();
                    else
                    if(GlobalConfig.buildNumber == 3)
                        getParentFragment().onActivityResult(105, 0, null);
                    else
                    if(GlobalConfig.buildNumber == 1)
                        showNextItem();
                    else
                    if(GlobalConfig.buildNumber == 0)
                        showNextItem();
                }
            });

            if(popupWindow != null)
            {
                popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener()
                {
                    @Override
                    public void onDismiss()
                    {
                        // Returns the title toggle to its closed state however the popup was
                        // dismissed.
                        if(secondarySlidingView != null)
                            secondarySlidingView.reset();
                    }
                });
            }
        }

        if(compactMode == false)
        {
            mainLayout.findViewById(IdRes.pnl_stock).setVisibility(hasSelection ? View.VISIBLE : View.GONE);
            if(mainLayout.findViewById(IdRes.pnl_header) != null)
                mainLayout.findViewById(IdRes.pnl_header).setSelected(hasSelection);
        }

        // Data is loaded only for an item without an error message. Otherwise chartData is dropped
        // and the error panel replaces the chart.
        if(stockItem != null && stockItem.errorMessage == null)
        {
            chartRefresher.loadData();
            mainLayout.findViewById(IdRes.pnl_chart).setVisibility(View.VISIBLE);
            mainLayout.findViewById(IdRes.pnl_error).setVisibility(View.GONE);
        }
        else
        {
            chartData = null;
            TextView errorText = (TextView)mainLayout.findViewById(IdRes.txt_error);
            if(stockItem != null)
                ViewUtil.setFitText(errorText, stockItem.errorMessage + "(技術線圖)", (int)ViewUtil.getScreenWidth(activity), ViewUtil.dpToPx(activity, 16), -1);
            else
                ViewUtil.setFitText(errorText, "error(技術線圖)", (int)ViewUtil.getScreenWidth(activity), ViewUtil.dpToPx(activity, 16), -1);

            mainLayout.findViewById(IdRes.pnl_chart).setVisibility(View.GONE);
            mainLayout.findViewById(IdRes.pnl_error).setVisibility(View.VISIBLE);
        }

        // Cleared so the next rebuild checks the sliding setting again.
        if(dataLoaded == true)
            dataLoaded = false;
    }

	private static int dataRowCount = 0;

	/**
	 * Merges a freshly received packet into the cached chart text, keeping the cached row count
	 * steady. It only runs when the cache holds data for the current item code (S) and tab code
	 * (T); any mismatch returns with nothing written or deleted. The cache is read with
	 * buildChartKey() but written or deleted under queryKey.
	 */
	private void applyDataPacket(String queryKey, String[] respSplit) {
		byte[] cachedBytes = CacheUtility.read(dataStore, buildChartKey());

		if (cachedBytes == null) {
			return;
		}
		String fieldSeparator = String.valueOf((char) 2);
		String rowSeparator = String.valueOf((char) 3);

		String cachedText = FunctionUtil.unpack(PropertyLoader.toText(cachedBytes));
		String cachedLast = null;
		int cachedCount = 0, newCount = 0;
		if (cachedText.length() > 0) {

			String[] rows = cachedText.split(rowSeparator);
			for (int i = 0; i < rows.length; ++i) {
				String[] fields = rows[i].split(fieldSeparator);

				for (int j = 0; j < fields.length; ++j) {
					String[] keyValue = fields[j].split("=");
					if (keyValue[0].equalsIgnoreCase("S") && keyValue.length > 1) {
						if (!stockItem.code.equals(keyValue[1])) {
							return;
						}
					} else if (keyValue[0].equalsIgnoreCase("T") && keyValue.length > 1) {
						if (!chartContext.displayLabel.equals(keyValue[1])) {
							return;
						}
					} else if (keyValue[0].equalsIgnoreCase("C") && keyValue.length > 1) {
						cachedCount = Integer.parseInt(keyValue[1]);
					} else if (keyValue[0].equalsIgnoreCase("D") && keyValue.length > 1) {
						cachedLast = keyValue[1];
					}
				}
			}
			String newData = null;

			for (int i = 0; i < respSplit.length; ++i) {
				String[] newFields = respSplit[i].split(fieldSeparator);

				for (int j = 0; j < newFields.length; ++j) {
					String[] keyValue = newFields[j].split("=");
					if (keyValue[0].equalsIgnoreCase("C") && keyValue.length > 1) {
						newCount = Integer.parseInt(keyValue[1]);
					} else if (keyValue[0].equalsIgnoreCase("D") && keyValue.length > 1) {
						newData = keyValue[1];
						break;
					}
				}
			}
			// Keeps only the time field, the text before the first comma of the last cached line.
			// Example: "...\n1030,10,11,9,10,500" gives "1030". If that time differs from the
			// first time in the new data, the cache entry is deleted rather than merged.
			cachedLast = cachedLast.substring(cachedLast.lastIndexOf("\n") + 1, cachedLast.length());
			String[] pFieldSplit = cachedLast.split(",");
			cachedLast = pFieldSplit[0];
			String hTime = newData.substring(0, newData.indexOf(","));
			if (!cachedLast.equals(hTime)) {
				CacheUtility.delete(dataStore, queryKey);
				CacheUtility.close(dataStore);
			} else {
				int currentLimit;
				if (compactMode)
					currentLimit = compactLimit;
				else
					currentLimit = defaultRefreshMs;
				// Trims only when the merged data would exceed the limit and the new rows alone
				// fit under it. Example with compactLimit 300: cached 298 and new 5 gives 303 >
				// 300 and 5 < 300, so it trims. Every other case deletes the cache entry.
				if ((cachedCount + newCount > currentLimit) && (newCount < currentLimit)) {
					// Drop the oldest cached rows and append the new data
					String[] d_Split = cachedText.split("D=");
					int offset = 0;
					// Moves offset past newCount - 1 newlines in the data after "D=", dropping
					// that many of the oldest rows. Example: 300 cached rows and 5 new rows drop 4
					// old rows here and the overlapping last row below, leaving 295; appending 5
					// gives 300 again.
					for (int i = 0; i < newCount - 1; i++) {
						offset = d_Split[1].indexOf("\n", offset) + 1;
					}

					d_Split[1] = d_Split[1].substring(offset, d_Split[1].length());
					cachedText = d_Split[0] + "D=" + d_Split[1];
					// split treats cachedLast as a regular expression and keeps only the text
					// before its first match. That drops the cached row sharing the new data's
					// first time, and newData then supplies that row again.
					cachedText = cachedText.split(cachedLast)[0];
					cachedText += newData;
					cachedText = cachedText.trim();
					CacheUtility.write(dataStore, queryKey,
							FunctionUtil.pack(cachedText));
					CacheUtility.close(dataStore);
				} else {
					CacheUtility.delete(dataStore, queryKey);
					CacheUtility.close(dataStore);
				}
			}
		}
	}

	/**
	 * Turns the packed cached text into bars on pChartData. Only the D field adds data. Each of
	 * its lines is "time,open,bid,ask,price,volume", and lines must hold at least six
	 * comma-separated fields.
	 */
	private void parseChartPacket(String arg1, ChartState pChartSpec,
								  ChartDataSet pChartData, byte[] dataPackage) {
		String fieldSeparator = String.valueOf((char) 2);
		String rowSeparator = String.valueOf((char) 3);

		byte[] bytePackage = dataPackage;
		String chartDataPackageOp = FunctionUtil.unpack(PropertyLoader.toText(bytePackage));
		if (chartDataPackageOp.length() > 0) {
			String[] rowSplit = chartDataPackageOp.split(rowSeparator);
			for (int i = 0; i < rowSplit.length; ++i) {
				String[] fieldSplit = rowSplit[i].split(fieldSeparator);
				for (int j = 0; j < fieldSplit.length; ++j) {
					String[] keyValuePair = fieldSplit[j].split("=");
					if (keyValuePair[0].equalsIgnoreCase("S")) {
						String code = keyValuePair[1];
						// 商品代號
					} else if (keyValuePair[0].equalsIgnoreCase("T")) {
						// 頻率
					} else if (keyValuePair[0].equalsIgnoreCase("C")) {
						// 資料總數
						String count = keyValuePair[1];
					} else if (keyValuePair[0].equalsIgnoreCase("D") && keyValuePair.length > 1) {
						String[] fieldSplitSize = keyValuePair[1].split("\n");

						// When extraInfo holds "I_E3", each of the first five fields goes through
						// StockItemUtil.convertValue with that map. Otherwise they go through
						// PriceFormatUtils.toRawValue for the item's market type, the time field
						// included.
						boolean B_VALUE_EXISTS = (stockItem.extras != null) && stockItem.extras
								.containsKey("I_E3");

						// Static, so the latest parse on any instance overwrites this count.
						dataRowCount = fieldSplitSize.length;

						for (int k = 0; k < fieldSplitSize.length; ++k) {
							long p;
							float open;
							float bid;
							float ask;
							float price;
							long tradeQuantity;
							String[] ckvp = fieldSplitSize[k].split(",");
							if (B_VALUE_EXISTS) {
								p = Long.parseLong(ckvp[0]);
								open = Float.parseFloat(StockItemUtil.convertValue(stockItem.extras,
										ckvp[1]));
								bid = Float.parseFloat(StockItemUtil.convertValue(stockItem.extras,
										ckvp[2]));
								ask = Float.parseFloat(StockItemUtil.convertValue(stockItem.extras,
										ckvp[3]));
								price = Float.parseFloat(StockItemUtil.convertValue(stockItem.extras,
										ckvp[4]));
							} else {
								p = Long.parseLong(PriceFormatUtils.toRawValue(stockItem.marketType, ckvp[0]));
								open = Float.parseFloat(PriceFormatUtils.toRawValue(stockItem.marketType, ckvp[1]));
								bid = Float.parseFloat(PriceFormatUtils.toRawValue(stockItem.marketType, ckvp[2]));
								ask = Float.parseFloat(PriceFormatUtils.toRawValue(stockItem.marketType, ckvp[3]));
								price = Float.parseFloat(PriceFormatUtils.toRawValue(stockItem.marketType, ckvp[4]));
							}

							// A volume with a decimal point is parsed as float and truncated
							// toward zero. Example: "12.7" becomes 12.
							if (ckvp[5].indexOf(".") > -1)
								tradeQuantity = (long) Float.parseFloat(ckvp[5]);
							else
								tradeQuantity = Long.parseLong(ckvp[5]);

							pChartData
									.add(p, open, price, bid, ask, tradeQuantity);
						}
						// The decimal count goes to the data set and to both static layers. Those
						// layers are shared by every ChartPage instance, so both must already be
						// set before parsing.
						layerStyle = getMaxDecimalPlaces();
						pChartData.setDecimal(layerStyle);
						downChartStyle.setDecimal(layerStyle);
						mainPriceLayer.setDecimal(layerStyle);
						pChartData.itemType = stockItem.typeCode;
					}
				}
			}
		}
	}

	/**
	 * In landscape this only requests portrait and sets isSubMode. The function code and
	 * navigation run only when the requested orientation is not landscape.
	 */
	private void enterSubView() {
		chartSettings.load();
		if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			isSubMode = true;
		} else {
			sendFunctionCode();
			if (GlobalConfig.buildNumber == 1 && GlobalConfig.enableLocalCache)
				getFragmentManager().popBackStack();
			else if (GlobalConfig.buildNumber == 2) {
				getFragmentManager().popBackStack();
			} else if ((GlobalConfig.buildNumber == 3) && config.getBoolean("Full")) {
				getParentFragment().onActivityResult(104, 0, null);
			}
		}
	}

	/**
	 * Fetches the item only when detailData is missing. switchOrientation() is called both on a
	 * response and on a timeout, so each toggleOrientation() here is always followed by one.
	 */
	private void loadItemFromServer() {
		if (stockItem.detail == null) {
			toggleOrientation();
			PublishTelegram publishTelegram = PublishTelegram.getInstance();
			publishTelegram.send(publishTelegram.buildKey(stockItem.code, true),
					RequestBuilder.getInstance().buildQuery(stockItem.code), new TelegramCallback() {

						@Override
						public void onResponse(TelegramResponse packet) {
							switchOrientation();
							// an answer after the page was left finds its list dropped (onDestroy)
							if (destroyed) {
								return;
							}

							if (packet.resultCode == 0 && packet.errorCode == 0) {
								STKItem stock = ParserTelegram.parse(ParserTelegram.ParserType.QUERY,
										PropertyLoader.toText(packet.content)).items.get(0);
								StockItemUtil.mergeItem(stockItem, stock);

								PublishTelegram publishTelegram;

								// UI refresh, push subscription and list update happen only if
								// detailData is still null after the merge. Composite pages skip
								// the push subscription.
								if (stockItem.detail == null) {
									if (!composite){
										publishTelegram =  PublishTelegram.getInstance();
										publishTelegram.subscribe(publishTelegram.buildKey(stockItem.code, false),
												stockItem.code);
									}

									// Checks registration first so repeated loads do not register
									// the listener twice.
									if (!PushManager.getInstance().isRegistered(pushListener)) {
										PushManager.getInstance().register(pushListener);
									}
									stockItems.set(selectedIndex, stockItem);

									activity.runOnUiThread(new Runnable() {

										public void run() {
											updateSubCharts(true);
											dataLoaded = true;
											autoRefresh = true;
											rebuildChartView();
											if (slidingView != null) {
												try {
													// Market types 11, 12 and 13 show the item code
													// instead of its name. Any exception falls back to
													// the name.
													if(stockItems.get(selectedIndex).marketType.equals("11") || stockItems.get(selectedIndex).marketType.equals("12")
															|| stockItems.get(selectedIndex).marketType.equals("13") ){
														slidingView.setTextName(stockItems.get(selectedIndex).code);
													} else {
														slidingView.setTextName(stockItems.get(selectedIndex).name);
													}
												} catch (Exception e) {
													slidingView.setTextName(stockItems.get(selectedIndex).name);
													e.printStackTrace();
												}
											}
											if (secondarySlidingView != null) {
												try {
													if(stockItems.get(selectedIndex).marketType.equals("11") || stockItems.get(selectedIndex).marketType.equals("12") || stockItems.get(selectedIndex).marketType.equals("13") ){
														secondarySlidingView.setTextName(stockItems.get(selectedIndex).code);
													} else {
														secondarySlidingView.setTextName(stockItems.get(selectedIndex).name);
													}
												} catch (Exception e) {
													secondarySlidingView.setTextName(stockItems.get(selectedIndex).name);
													e.printStackTrace();
												}
											}

											refreshMenuData();

										}

									});
								}

							} else {
								ToastUtil.show(activity, packet.message);
							}
						}

						@Override
						public void onTimeout() {
							ToastUtil.show(activity, getTextProperties(activity)
									.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
							switchOrientation();
						}

					}
			);
		}
	}


	/**
	 * Gives every open sub chart (mode not 0) the main chart's time scale. It then clamps a set
	 * cursor (not -1) into [startIndex, endIndex]. Example: range 20..80 with cursor 5 selects 20.
	 */
	private void syncTimeScale() {
		TimeScale timeScale = mainChart.getTimeScale();
		for (int i = 0; i < subChartModes.length; ++i) {
			if ((subChartModes[i] != 0) && subCharts[i] != null) {
				subCharts[i].setTimeScale(timeScale);
			}
		}
		int cursorIndex = timeScale.selected;
		if (cursorIndex != -1) {
			int barIndexMin = timeScale.start;
			if (cursorIndex < barIndexMin) {
				selectChartIndex(barIndexMin);
			} else {
				int barIndexMax = timeScale.end;
				if (cursorIndex > barIndexMax) {
					selectChartIndex(barIndexMax);
				}
			}
		}
		if (chartLayer != null) {
			chartLayer.setRange(timeScale.start, timeScale.end);
		}
		refreshValues();
		chartDrawable.invalidateSelf();

	}

	/**
	 * Mode 1 hides the sub chart behind the extend icon, and modes 2 and 3 show it. Mode 0 leaves
	 * both the icon and the view untouched. The id arrays, subChartModes and subCharts are indexed
	 * together and must keep the same length.
	 */
	private void updateToggleIcons() {
		ImageView image;
		for (int index = 0; index < subChartButtonIds.length; index++) {
			if (subCharts[index] != null) {
				image = (ImageView) mainLayout.findViewById(subZoomButtonIds[index]);
				switch (subChartModes[index]) {
					case 1:
						image.setImageResource(DrawableRes.slt_ico_extend);
						image.invalidate();
						subCharts[index].setVisibility(View.GONE);
						subCharts[index].requestLayout();
						break;
					case 2:
						image.setImageResource(DrawableRes.slt_ico_mini);
						image.invalidate();
						subCharts[index].setVisibility(View.VISIBLE);
						subCharts[index].requestLayout();
						break;
					case 3:
						image.setImageResource(DrawableRes.slt_ico_shrink);
						image.invalidate();
						subCharts[index].setVisibility(View.VISIBLE);
						subCharts[index].requestLayout();
						break;
					default:
						break;
				}
			}
		}

	}

	/**
	 * Persists the frequency as a single byte under the given key.
	 */
	private void saveFrequencyParam(String stkItemStr, byte storeParam) {
		byte[] f = new byte[1];
		f[0] = storeParam;
		PreferenceStore.save(activity, stkItemStr, f);
	}

	/**
	 * Passing -1 uses half the usable screen height minus 10. Example: screen 1920, action bar
	 * 168, title bar 100, status bar 72 gives space 1580, per view 790, height 780.
	 */
	private void resizeChartPanels(int howManySpace) {
		Resources resource = activity.getResources();
		int subHeight = 0;
		int attrs[] = { android.R.attr.actionBarSize };
		TypedArray styledAttributes = activity.obtainStyledAttributes(attrs);
		float actionBarHeight = styledAttributes.getDimension(0, 0);
		styledAttributes.recycle();

		ViewGroup mainPanel = (ViewGroup) mainLayout.findViewById(IdRes.pnl_chart);
		ViewGroup downPanel = (ViewGroup) mainPanel.findViewById(IdRes.pnl_chart_dn);

		final int space = (int) ViewUtil.getScreenHeight(activity)
				- (int) actionBarHeight - (int) NetworkUtil.getTitleBarHeight(activity)
				- ViewUtil.getStatusBarHeight(activity);

		final int perViewHeight = (space / 2);

		int height = howManySpace;
		if (height == -1) {
			height = perViewHeight - 10;
		}
		// Sub chart heights count only outside display mode 2. The chosen height is capped at
		// perViewHeight and raised to at least subHeight.
		if (displayMode != 2) {

			for (int i = 0; i < subChartModes.length; ++i) {
				if (subChartModes[i] != 0) {
					subHeight += resource.getDimensionPixelSize(DimenIds.dmn_pnl_chart_sub_height);
				}
			}
			if (chartFullShown) {
				subHeight += resource.getDimensionPixelSize(DimenIds.dmn_pnl_chart_full_height);
			}
		}

		int chartWidth;
		if (height > perViewHeight)
			chartWidth = perViewHeight;
		else
			chartWidth = height;
		if (chartWidth < subHeight)
			chartWidth = subHeight;

		LinearLayout.LayoutParams mLayoutParam = null;

		// When the height collapses to subHeight, sub charts get zero height and zero weight
		// instead of sharing the space.
		if (chartWidth == subHeight)
			mLayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					0, 0.0f);
		else
			mLayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					chartWidth, 1.0f);

		for (int i = 0; i < subChartModes.length; ++i) {
			if (subCharts[i] != null)
				subCharts[i].setLayoutParams(mLayoutParam);
		}

		downPanel.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, chartWidth, 0));

		// The result is stored per requested orientation, so landscape and portrait keep separate
		// heights.
		if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {

			chartSettings.setLandscapeHeight(chartWidth);

		} else {
			chartSettings.setPortraitHeight(chartWidth);
		}
		chartSettings.load();
	}

	/**
	 * The label is shown only when opened from the hot key path; otherwise an empty string clears
	 * it. It is only applied in compact mode with a main chart, and build 3 "Simple" finds that
	 * chart in compositePanel.
	 */
	private void updateFrequencyLabel(String freqLabel) {
		String freqDisplayStr = "";
		boolean isFromHotKey = false;
		if (GlobalConfig.buildNumber == 2) {
			isFromHotKey = 2 == AppState.params.getInt(
					ArgumentKeys.Chart.TYPE);
		} else if ((GlobalConfig.buildNumber == 3) && (mainChart != null)) {
			isFromHotKey = config.getBoolean("Simple");
		}

		if (isFromHotKey) {
			freqDisplayStr = freqLabel;
		}
		if (compactMode && (mainChart != null)) {
			if ((GlobalConfig.buildNumber == 3) && config.getBoolean("Simple")) {
				((ChartView) compositePanel
						.findViewById(IdRes.chart_main)).setChartFrequencyText(freqDisplayStr);
				((ChartView) compositePanel
						.findViewById(IdRes.chart_main)).invalidate();
			} else {

				((ChartView) mainLayout
						.findViewById(IdRes.chart_main)).setChartFrequencyText(freqDisplayStr);
				((ChartView) mainLayout
						.findViewById(IdRes.chart_main)).invalidate();
			}
		}
	}

	/**
	 * arg must not be null, because stockItem is dereferenced right after being assigned. A change
	 * of item code clears the cursor with -1.
	 */
	private void setCurrentItem(STKItem arg, boolean hasPulseUpdate) {
		boolean cResource;

		if (stockItem != null && arg != null) {
			if (!stockItem.code.equals(arg.code)) {
				selectChartIndex(-1);
			}
		}
		stockItem = arg;

		// Tabs 8 to 10 are only kept for market types 01 and 02 that are not of type ZZ
		if ((!"01".equals(stockItem.marketType)
				&& !"02".equals(stockItem.marketType))
				|| "ZZ".equals(stockItem.typeCode)) {
			// Tabs 8, 9 and 10 fall back to 5, 6 and 7, and the fallback is saved so the next load
			// uses it.
			if (chartContext.periodIndex == 8) {
				chartContext.setFrequency(5);
				saveFrequencyParam("TechParam_Frequency_" + chartCode, (byte) 5);
			}
			if (chartContext.periodIndex == 9) {
				chartContext.setFrequency(6);
				saveFrequencyParam("TechParam_Frequency_" + chartCode, (byte) 6);
			}
			if (chartContext.periodIndex == 10) {
				chartContext.setFrequency(7);
				saveFrequencyParam("TechParam_Frequency_" + chartCode, (byte) 7);
			}
		}

		// Enabled only for supported items whose stateCode is present, not empty and not "1".
		if (PropertyLoader.isFractionStock(activity, arg)
				&& stockItem.denominator != null
				&& !stockItem.denominator.equals("")
				&& !stockItem.denominator.equals("1")) {
			cResource = true;
		} else {
			cResource = false;
		}

		this.chartEnabled2 = cResource;

		FractionMode.set(cResource, arg);

	}
    private int chartMode = 0;

    /********************************************************************
     * 將現選取的K線改變成另一個位置
     * 
     * @param index
     *            -1表示清除選取
     ********************************************************************/
    private void selectChartIndex(int index) {
        if (mainLayout == null || mainChart == null)
            return;

        if (index != -1 && chartData != null) {
            // Clamps the index into the data range: with 50 bars, 73 becomes 49 and -5 becomes 0.
            // On an empty set the result is -1.
            index = Math.min(chartData.getSize() - 1, Math.max(0, index));

            // Mode 3 makes refreshDataBar read the bar from mainChart.getSelect().
            chartMode = 3; // set chart mode to indicating

            if (!compactMode) {
                mainLayout.findViewById(IdRes.pnl_chart_ctrl).setVisibility(
                        View.VISIBLE);
            }
        } else {
            // Mode 0 makes refreshDataBar show the header and return early.
            chartMode = 0; // set chart mode to (not) indicating

            if (touchListener != null) {
                touchListener.setState(0);
            }
            mainLayout.findViewById(IdRes.pnl_chart_ctrl).setVisibility(
                    View.GONE);
        }

        // Must run before refreshDataBar, which reads this selection back in mode 3.
        mainChart.setSelect(index);
        // simpleChart is touched only for build 3 with "Simple" set. Other configurations never
        // dereference it.
        if (!(GlobalConfig.buildNumber == 3 && config.getBoolean("Simple"))) {

        } else {
            simpleChart.setSelect(index);
        }

        chartDrawable.invalidateSelf();

        // Loops by subChartIds length but indexes subChartModes and subCharts. All three arrays
        // must keep the same length.
        for (int i = 0; i < subChartIds.length; i++) {
            if (subChartModes[i] != 0 && subCharts[i] != null) {
                subCharts[i].setSelect(index);
            }
        }
        
        if(index != -1) {
            hasSelection = false;

            mainLayout.findViewById(IdRes.pnl_stock).setVisibility(View.GONE);

            frequencyIndex = index;
            TimeScale timeScale = mainChart.getTimeScale();

            // off is the signed number of bars to scroll so the index becomes visible. With start
            // 20 and end 59, index 10 gives -10 and index 65 gives 6. An index already inside the
            // window gives 0, and nothing scrolls.
            int off = 0;
            // 判斷給入的index要使已被顯示，沒有則需要捲到此index
            if (index < timeScale.start) {
                off = index - timeScale.start;
            } else if (index > timeScale.end) {
                off = index - timeScale.end;
            }
            if (off != 0) {
                mainChart.scroll(off);
                if (!(GlobalConfig.buildNumber == 3
                        && config.getBoolean("Simple"))) {

                } else {
                    simpleChart.scroll(off);
                }

                // Sub charts take the main chart's scale rather than shifting on their own, so all
                // of them stay aligned.
                for (int i = 0; i < subChartModes.length; i++) {
                    if (subChartModes[i] != 0 && subCharts[i] != null) {
                        subCharts[i].setTimeScale(timeScale);
                    }
                }
                if (chartLayer != null) {
                    // The indicator layer's range follows the visible window.
                    chartLayer.setRange(timeScale.start, timeScale.end);
                }
            }
        }

        // Read again because the shift above may have moved the window.
        TimeScale timeScale = mainChart.getTimeScale();
        if ((GlobalConfig.buildNumber == 1 || GlobalConfig.buildNumber == 2)
                && compactMode) {
            if (index == -1) {
                crosshairLine.setVisibility(View.INVISIBLE);
            }else {
                // Position of the selection across the visible window, from 0 to 1. Start 20, end
                // 60 and index 50 give 0.75. If end equals start, the double division yields
                // Infinity or NaN rather than throwing.
                double ratio = (double) (index - timeScale.start)
                        / (double) (timeScale.end - timeScale.start);
                int width = mainChart.getWidth() - mainChart.getWidthValueScale();
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) crosshairLine
                        .getLayoutParams();
                // Margin is one eighth of the plot width, excluding the value scale. A chart 800
                // wide with an 80 wide scale gives 90 on the left and 170 on the right.
                width /= 8;
                lp.setMargins(width, 0, mainChart.getWidthValueScale() + width, 0);
                // The box goes to the side opposite the selection, so it does not cover the
                // selected bar. addRule with 0 removes the other alignment first; otherwise both
                // rules would apply and stretch the view.
                if (ratio > 0.5) {
                    lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                    lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                } else {
                    lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
                    lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                }

                crosshairLine.setVisibility(View.VISIBLE);
            }
            
        }

        // Runs last so both refreshes read the final selection and scroll position.
        refreshDataBar();
        refreshValues();
    }

    /********************************************************************
     * 顯示副圖指標的popup選單
     ********************************************************************/
    private void showSubDiagramPopup(View v, int index, byte timeIndex) {
        String[] tabs;
        ChartConfig.Entry[][] symbols;
        // Four tabs are used when either property is "Y", otherwise two. ForceIncludeNewSub must
        // be present, because its value is compared without a null check.
        if ((configProperties.getProperty("TechDiagramIncludeNewSub") != null
                && configProperties.getProperty("TechDiagramIncludeNewSub")
                        .equals("Y"))
                || configProperties.getProperty("ForceIncludeNewSub")
                        .equals("Y")) {

            // tabs and symbols must stay aligned index by index, since each tab shows the entries
            // at the same position.
            tabs = new String[] { chartProperties.getProperty("COMMON"),
                    chartProperties.getProperty("PRICE_AND_VOLUME"),
                    chartProperties.getProperty("BARGAINING_CHIP"),
                    chartProperties.getProperty("FINANCE") };
            symbols = new ChartConfig.Entry[][] {
                    chartSettings.favorites[1]
                            .toArray(new ChartConfig.Entry[0]),
                    ChartConfig.ALL_ENTRIES[2][0],
                    ChartConfig.ALL_ENTRIES[2][1],
                    ChartConfig.ALL_ENTRIES[2][2] };

        } else {
            tabs = new String[] { chartProperties.getProperty("COMMON"),
                    chartProperties.getProperty("PRICE_AND_VOLUME") };
            symbols = new ChartConfig.Entry[][] {
                    chartSettings.favorites[1]
                            .toArray(new ChartConfig.Entry[0]),
                    ChartConfig.ALL_ENTRIES[2][0] };
        }

        PopupMenu menu = new PopupMenu(activity, ChartPage.this, index,
                chartProperties.getProperty("SUB_DIAGRAM_INDEX"), timeIndex,
                tabs, symbols);

        // Uses the embedded panel when the layout has one. Otherwise the popup floats at 70% by
        // 80% of the layout size, so 1080 by 1600 gives 756 by 1280.
        View v2 = mainLayout.findViewById(IdRes.pnl_popup_window);
        if (v2 != null)
            menu.showInContainer(v2);
        else
            menu.showAsPopup(v, (int) (mainLayout.getWidth() * 0.7),
                    (int) (mainLayout.getHeight() * .8));
    }

    /********************************************************************
     * 觸發手動切換螢幕轉橫、豎
     ********************************************************************/
    private void toggleOrientation() {
        // In landscape this leaves full screen; otherwise it posts message 4 to uiHandler.
        if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) { 
            host.exitFullScreen();
        } else {
            uiHandler.sendMessage(uiHandler.obtainMessage(4, null)); 
        }
    }

    /********************************************************************
     * 更新數據列
     ********************************************************************/
    private void refreshDataBar() {

        // Modes 0 and 1 return before chartData is read, so a null data set is fine there.
        if (chartMode == 0 || chartMode == 1) {

            headerView.setVisibility(View.VISIBLE);
            dataBar.setVisibility(View.GONE);

            if (fullscreenView != null && !compactMode)
                fullscreenView.setVisibility(View.VISIBLE);

            return;
        }

        if (fullscreenView != null)
            fullscreenView.setVisibility(View.GONE);
        // Compact mode keeps the header visible, but the bar values below are still filled in.
        if (!compactMode) {
            headerView.setVisibility(View.GONE);
            dataBar.setVisibility(View.VISIBLE);
        }

        int index = 0;
        // Mode 2 shows the latest bar and mode 3 the selected bar. Any other mode falls through
        // with index 0.
        if (chartMode == 2) {
            index = chartData.getSize() - 1;
            dataBar.findViewById(IdRes.pnl_data_bar_hide).setVisibility(
                    View.VISIBLE);
            dataBar.findViewById(IdRes.pnl_data_bar_close).setVisibility(
                    View.GONE);
        } else if (chartMode == 3) {
            index = mainChart.getSelect();
            dataBar.findViewById(IdRes.pnl_data_bar_hide).setVisibility(
                    View.GONE);
            dataBar.findViewById(IdRes.pnl_data_bar_close).setVisibility(
                    View.VISIBLE);
        }
        
        // Reference price is the previous bar's close. Index 5 compares against bar 4, and index 0
        // falls back to its own close.
        double lastClose = chartData.getClose(index - 1 <= -1 ? 0 : index - 1);

        mainPriceText.setTextColor(Color.YELLOW);
        mainPriceText.setText(chartData.getTimeText(index));

        boxTimeText.setTextColor(Color.YELLOW);
        boxTimeText.setText(chartData.getTimeText(index));
        boxTimeText.invalidate();

        // The first bar has no earlier bar to compare with, so its values are painted yellow
        // rather than by direction.
        if (index == 0) {
            highPriceLabel.setTextColor(Color.YELLOW);
            highChartView.setTextColor(Color.YELLOW);
            boxOpenText.setTextColor(Color.YELLOW);
            boxOpenFractionView.setTextColor(Color.YELLOW);
        } else {
            highPriceLabel.setTextColor(getCompareColor(lastClose,
                    chartData.getOpen(index)));
            highChartView.setTextColor(getCompareColor(lastClose,
                    chartData.getOpen(index)));
            boxOpenText.setTextColor(getCompareColor(lastClose,
                    chartData.getOpen(index)));
            boxOpenFractionView.setTextColor(getCompareColor(lastClose,
                    chartData.getOpen(index)));
        }
        // chartEnabled2 chooses between fraction views and plain text for each value. It is set in
        // onItemSelected2.
        if (chartEnabled2) {
            highPriceLabel.setVisibility(View.GONE);
            highChartView.setVisibility(View.VISIBLE);
            highChartView.setText(FractionMode.format(chartData.getOpen(index),
                            stockItem, null));
        } else {
            highChartView.setVisibility(View.GONE);
            highPriceLabel.setVisibility(View.VISIBLE);
            highPriceLabel.setText(chartData.getOpenText(index));
        }
        if (chartEnabled2) {
            boxOpenText.setVisibility(View.GONE);
            boxOpenFractionView.setVisibility(View.VISIBLE);
            // Fraction views take the time text's current height, which is 0 if it has not been
            // laid out yet.
            boxOpenFractionView.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, boxTimeText.getHeight()));
            boxOpenFractionView.setText(FractionMode
                            .format(chartData.getOpen(index),
                                    stockItem, null));
        } else {
            boxOpenFractionView.setVisibility(View.GONE);
            boxOpenText.setVisibility(View.VISIBLE);
            boxOpenText.setText(chartData.getOpenText(index));
        }

        if (index == 0) {
            changeText.setTextColor(Color.YELLOW);
            futuresChart.setTextColor(Color.YELLOW);
            boxCloseText.setTextColor(Color.YELLOW);
            boxCloseFractionView.setTextColor(Color.YELLOW);
        } else {
            changeText.setTextColor(getCompareColor(lastClose,
                    chartData.getClose(index)));
            futuresChart.setTextColor(getCompareColor(lastClose,
                    chartData.getClose(index)));
            boxCloseText.setTextColor(getCompareColor(lastClose,
                    chartData.getClose(index)));
            boxCloseFractionView.setTextColor(getCompareColor(lastClose,
                    chartData.getClose(index)));
        }
        if (chartEnabled2) {
            changeText.setVisibility(View.GONE);
            futuresChart.setVisibility(View.VISIBLE);
            futuresChart.setText(FractionMode
                            .format(chartData.getClose(index),
                                    stockItem, null));
        } else {
            futuresChart.setVisibility(View.GONE);
            changeText.setVisibility(View.VISIBLE);
            changeText.setText(chartData.getCloseText(index));
        }
        if (chartEnabled2) {
            boxCloseText.setVisibility(View.GONE);
            boxCloseFractionView.setVisibility(View.VISIBLE);
            boxCloseFractionView.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, boxTimeText.getHeight()));
            boxCloseFractionView.setText(FractionMode.format(
                            chartData.getClose(index), stockItem, null));

        } else {
            boxCloseFractionView.setVisibility(View.GONE);
            boxCloseText.setVisibility(View.VISIBLE);
            boxCloseText.setText(chartData.getCloseText(index));
        }

        if (index == 0) {
            closePriceLabel.setTextColor(Color.YELLOW);
            closeChartView.setTextColor(Color.YELLOW);
            boxHighText.setTextColor(Color.YELLOW);
            boxHighFractionView.setTextColor(Color.YELLOW);
        } else {
            closePriceLabel.setTextColor(getCompareColor(lastClose,
                    chartData.getHigh(index)));
            closeChartView.setTextColor(getCompareColor(lastClose,
                    chartData.getHigh(index)));
            boxHighText.setTextColor(getCompareColor(lastClose,
                    chartData.getHigh(index)));
            boxHighFractionView.setTextColor(getCompareColor(lastClose,
                    chartData.getHigh(index)));
        }

        if (chartEnabled2) {
            closePriceLabel.setVisibility(View.GONE);
            closeChartView.setVisibility(View.VISIBLE);
            closeChartView.setText(FractionMode.format(chartData.getHigh(index),
                            stockItem, null));

        } else {
            closeChartView.setVisibility(View.GONE);
            closePriceLabel.setVisibility(View.VISIBLE);
            closePriceLabel.setText(chartData.getHighText(index));

        }
        if (chartEnabled2) {
            boxHighText.setVisibility(View.GONE);
            boxHighFractionView.setVisibility(View.VISIBLE);
            boxHighFractionView.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, boxTimeText.getHeight()));
            boxHighFractionView.setText(FractionMode
                            .format(chartData.getHigh(index),
                                    stockItem, null));
        } else {
            boxHighFractionView.setVisibility(View.GONE);
            boxHighText.setVisibility(View.VISIBLE);
            boxHighText.setText(chartData.getHighText(index));
        }

        if (index == 0) {
            changeLabel.setTextColor(Color.YELLOW);
            changeChartView.setTextColor(Color.YELLOW);
            boxLowText.setTextColor(Color.YELLOW);
            boxLowFractionView.setTextColor(Color.YELLOW);
        } else {
            changeLabel.setTextColor(getCompareColor(lastClose,
                    chartData.getLow(index)));
            changeChartView.setTextColor(getCompareColor(lastClose,
                    chartData.getLow(index)));
            boxLowText.setTextColor(getCompareColor(lastClose,
                    chartData.getLow(index)));
            boxLowFractionView.setTextColor(getCompareColor(lastClose,
                    chartData.getLow(index)));
        }

        if (chartEnabled2) {
            changeLabel.setVisibility(View.GONE);
            changeChartView.setVisibility(View.VISIBLE);
            changeChartView.setText(FractionMode
                            .format(chartData.getLow(index),
                                    stockItem, null));
        } else {
            changeChartView.setVisibility(View.GONE);
            changeLabel.setVisibility(View.VISIBLE);
            changeLabel.setText(chartData.getLowText(index));

        }
        if (chartEnabled2) {
            boxLowText.setVisibility(View.GONE);
            boxLowFractionView.setVisibility(View.VISIBLE);
            boxLowFractionView.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, boxTimeText.getHeight()));
            boxLowFractionView.setText(FractionMode
                            .format(chartData.getLow(index),
                                    stockItem, null));
        } else {
            boxLowFractionView.setVisibility(View.GONE);
            boxLowText.setVisibility(View.VISIBLE);
            boxLowText.setText(chartData.getLowText(index));
        }

        volumeText.setTextColor(Color.YELLOW);
        boxVolumeText.setTextColor(Color.YELLOW);

        // Volume is formatted per market type, so stockItem must be set before the bar is shown.
        String val = Long.toString(chartData.getVolume(index));
        val = PriceFormatUtils.formatVolume(activity, stockItem.marketType, val);

        volumeText.setText(val);
        boxVolumeText.setText(val);
    }

    @Override
    public void onItemSelected2(STKItem item) {

        // Selection is cleared only when switching to a different code. The first item, or a null
        // item, keeps it.
        if (stockItem != null && item != null) {
            if (!stockItem.code.equals(item.code)) {
                selectChartIndex(-1);

            }
        }
        stockItem = item;
        
        // Fraction display needs a fraction stock plus a fraction text that is neither empty nor
        // "1".
        boolean isFraction = PropertyLoader.isFractionStock(activity, item)
                && item.denominator != null && !item.denominator.equals("") 
                && !item.denominator.equals("1");
        chartEnabled2 = isFraction;
        // Sets the shared FractionMode and the field together, so the chart and the data bar
        // format prices the same way.
        FractionMode.set(isFraction, item);


    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Compact mode skips the orientation handling and the server load.
        if (!compactMode) {
            // 判斷當前螢幕類型
            if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                uiHandler.sendEmptyMessage(6);          
                if (getActionBar() != null) {
                    getActionBar().hide();
                }
            }else {
                uiHandler.sendEmptyMessage(7);
            }
            
            loadItemFromServer();  
        }

        if (composite && GlobalConfig.buildNumber == 3 && config.getBoolean("Medium")) {
            Intent intent = new Intent();
            intent.putExtra("FunctionCode", config.getString("FunctionCode"));
            getParentFragment().onActivityResult(1, 0, intent);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        int tempFqIndex;
        // Request 11 expects non-null data carrying both functionName and action. The frequency
        // defaults to 5 when absent.
        if (requestCode == 11) {
            if (data.getStringExtra("functionName").equals("TechnicalDiagram")
                    && data.getStringExtra("action").equals("frequencySelect")) {
                tempFqIndex = data.getIntExtra("data", 5);

                if (config.getBoolean("Medium")) {
                    if (frequencyBar.getChildCount() > 0) {
                        // Walks a fixed 8 children. When the bar is non-empty it must hold at
                        // least 8 buttons, since getChildAt returns null past the end.
                        for (int i = 0; i < 8; i++) {
                            ((Button) frequencyBar.getChildAt(i)).setSelected(false);
                            if (i == tempFqIndex) {
                                ((Button) frequencyBar.getChildAt(i)).setSelected(true);
                            }
                        }
                    }
                }

                chartContext.setFrequency(tempFqIndex);

                AppState.statusStore.putInt(ArgumentKeys.bundleKeys.frequencyKey,
                        chartContext.periodIndex);
                
                // Period indexes above 7 are saved shifted down by 3, so index 9 is stored as 6.
                // Indexes 0 to 7 are saved unchanged. The same mapping is repeated in
                // onOptionSelected and must stay in step with it.
                if(chartContext.periodIndex > 7)
                    tempFqIndex = chartContext.periodIndex - 3;
                else
                    tempFqIndex = chartContext.periodIndex;
                	
                saveFrequencyParam("TechParam_Frequency_"
                        + chartCode, (byte) tempFqIndex);

                // Layers and sub charts are reloaded for the new frequency before the values
                // refresh.
                loadChartLayers(chartSettings.mainType, chartSettings.mainIndicator);

                loadSubChart(0, chartSettings.sub1Indicator);
                loadSubChart(1, chartSettings.sub2Indicator);
                loadSubChart(2, chartSettings.sub3Indicator);
                refreshValues();
            }
        } else if (requestCode == AppEventDispatcher.requestCode) {
            AppEventDispatcher.getInstance().dispatch(activity, "TechniqueDiagram", AppEventDispatcher.requestCode);
        }
    }

    @Override
    public void onChartEvent(int id) {
        // Applies a pending cursor once, then drops it. The start index is set and the scales
        // synced before selecting, so selectChartIndex finds the index already visible.
        if (id == 0) {
            if (chartCursor != null) {
                mainChart.setStartIndex(chartCursor.start);
                if (!(GlobalConfig.buildNumber == 3 && config
                        .getBoolean("Simple"))) {

                } else {
                    simpleChart.setStartIndex(chartCursor.start);
                }
                syncTimeScale();

                selectChartIndex(chartCursor.selected);

                chartCursor = null;
            }
        }
    }

    @Override
    public void onOptionSelected(int id, int... p) {
        if (id == 0) { 
            // Reloads settings fresh from storage. Any indicator choices made through ids 2 to 9
            // that were not saved are replaced.
            chartSettings = new ChartConfig(activity);

            chartSettings.load();
            chartFullShown = chartSettings.showFullChart;

            updateSubCharts(true); 

            hasSelection = false;

            rebuildChartView(); 
            // 重新鋪底副圖高度
            resizeChartPanels(((ViewGroup) mainLayout.findViewById(IdRes.pnl_chart_dn)).getHeight()); 

        } else if (id == 1) { 
            // Change Timescale
            for (int i = 0; i < chartEnabled.length; i++) {
                chartEnabled[i] = false;
            }

            chartContext.setFrequency(p[0]);
            chartData = null;
            
            loadChartLayers(chartSettings.mainType, chartSettings.mainIndicator); 

            loadSubChart(0, chartSettings.sub1Indicator);
            loadSubChart(1, chartSettings.sub2Indicator);
            loadSubChart(2, chartSettings.sub3Indicator);

            refreshValues();

            AppState.statusStore.putInt(ArgumentKeys.bundleKeys.frequencyKey,
                    chartContext.periodIndex);

            int tempFqIndex = chartContext.periodIndex > 7 ? chartContext.periodIndex - 3 : chartContext.periodIndex;
                    saveFrequencyParam("TechParam_Frequency_"
                    + chartCode, (byte) tempFqIndex);

            if (GlobalConfig.buildNumber == 3) {
                Intent intent = new Intent();
                intent.putExtra("functionName", "TechnicalDiagram");
                intent.putExtra("action", "frequencySelect");
                intent.putExtra("data", tempFqIndex);
                // Build 3 forwards the new frequency with request 110. It uses the same
                // functionName, action and data extras that request 11 reads in onActivityResult.
                getParentFragment().onActivityResult(
                        110, 0, intent);
            }

            ((TextView) mainLayout.findViewById(IdRes.btn_frequency))
                    .setText(chartContext.timeLabel);

            if (chartRefresher == null) {
                chartRefresher = new ChartRefresher();
            }
            chartRefresher.loadData();
        } else if (id == 2) { // changePrimaryIndicator
            // p[0] is narrowed to a byte, so values outside -128..127 wrap; for example, 200
            // becomes -56.
            chartSettings.mainType = (byte) p[0];
            loadChartLayers(chartSettings.mainType, chartSettings.mainIndicator);
        } else if (id == 3) { // changeSecondaryIndicator
            chartSettings.mainIndicator = (byte) p[0];
            loadChartLayers(chartSettings.mainType, chartSettings.mainIndicator);
            refreshValues();
        } else if (id == 4) { // changeSubIndicator0
            chartSettings.sub1Indicator = (byte) p[0];
            loadSubChart(0, chartSettings.sub1Indicator);
            refreshValues();
        } else if (id == 5) { // changeSubIndicator1
            chartSettings.sub2Indicator = (byte) p[0];
            loadSubChart(1, chartSettings.sub2Indicator);
            refreshValues();
        } else if (id == 9) { // changeSubIndicator2
            chartSettings.sub3Indicator = (byte) p[0];
            loadSubChart(2, chartSettings.sub3Indicator);
            refreshValues();
        } else if (id == 6) { // 儲存當前參數的指標設定
            // downChartStyle is static and shared by every instance, and it must already be set
            // here. The layer is saved under the key "frequencyCode_chartCode".
            IndicatorData indicator = downChartStyle.getIndicatorData();
            chartSettings.saveIndicatorParams(indicator.getKey(), String.valueOf(chartContext.frequencyCode) + "_" + chartCode, indicator);
            downChartStyle.setIndicatorData(indicator);
            refreshValues();
        } else if (id == 7) {
            // The first argument is the action and the second the sub chart slot, from 0 to 2.
            handleSubChartAction(p[0], 0, chartSettings.sub1Indicator);
        } else if (id == 8) {
            handleSubChartAction(p[0], 1, chartSettings.sub1Indicator);
        } else if (id == 10) {   
            handleSubChartAction(p[0], 2, chartSettings.sub1Indicator);
        }
    }
    private static final String EMPTY = "";

    private static final String TAG = "TechniqueDiagram";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        functionCode = "TechniqueDiagram";
        cacheEnabled = "Y".equals(configProperties.getProperty("TechDiagramEnableCache", "N"));
        chartProperties = ChartLabels.load(activity);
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
        if (this.stockItems == null) {
            // a page of the detail frame: the frame's list (stkItemList) under the name the other pieces use
            this.stockItems = this.stkItemList;
            this.selectedIndex = this.defaultFrameIndex;
        }

        if (this.compactMode) {
            this.stockItem = (STKItem) FunctionUtil.getStatusBundle().getParcelable(BundleKeys.stockItem);
            this.chartEnabled2 = PropertyLoader.isFractionStock(this.activity, this.stockItem) && this.stockItem.denominator != null && !this.stockItem.denominator.equals(EMPTY) && !this.stockItem.denominator.equals(
                    "1");
            FractionMode.set(this.chartEnabled2, this.stockItem);
        } else if (savedInstanceState == null) {
            this.stockItem = (STKItem) this.config.getParcelable("stkItem");
            this.chartEnabled2 = PropertyLoader.isFractionStock(this.activity, this.stockItem) && this.stockItem.denominator != null && !this.stockItem.denominator.equals(EMPTY) && !this.stockItem.denominator.equals(
                    "1");
            FractionMode.set(this.chartEnabled2, this.stockItem);
        } else {
            this.stockItem = (STKItem) savedInstanceState.getParcelable("stkItem");
            this.chartEnabled2 = PropertyLoader.isFractionStock(this.activity, this.stockItem) && this.stockItem.denominator != null && !this.stockItem.denominator.equals(EMPTY) && !this.stockItem.denominator.equals(
                    "1");
            FractionMode.set(this.chartEnabled2, this.stockItem);
        }

        if (this.isSpecialMode()) {
            this.compactMode = false;
        }

        this.chartSettings = new ChartConfig(this.activity);
        this.chartSettings.load();
        this.chartFullShown = this.chartSettings.showFullChart;
        this.chartCode = TechParams.getSuffix();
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
            this.host.setLevel2Mode(GlobalConfig.isLevel2Required(this.stockItem));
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
                ((ScreenStockDetail) this.getParentFragment()).selectItemSilently(this.selectedIndex);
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
            this.popupWindow.setOnItemClickListener(this.popupItemClickListener);

            int backgroundColor = -263172016;
            ColorDrawable backgroundDrawable = new ColorDrawable(backgroundColor);
            this.popupWindow.setBackgroundDrawable(backgroundDrawable);
        }

        if (GlobalConfig.buildNumber == 3 && this.config.getBoolean("Full")) {
            this.popupAdapter = new StockDetailFragment3.PopupListAdapter();
            this.popupWindow = new ListPopupWindow(this.activity);
            this.popupWindow.setAdapter(this.popupAdapter);
            this.popupWindow.setModal(true);
            this.popupWindow.setOnItemClickListener(this.popupItemClickListener);

            int backgroundColor = -263172016;
            ColorDrawable backgroundDrawable = new ColorDrawable(backgroundColor);
            this.popupWindow.setBackgroundDrawable(backgroundDrawable);
        }

        if (!this.composite) {
            pendingListener = true;
            super.onCreateView(inflater, container, savedInstanceState);
        }

        this.chartSettings.load();
        this.destroyedFlag = false;
        if (this.activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            this.getActionBar().hide();
        } else {
            this.getActionBar().show();
        }

        this.buildChartLayout();
        if (!this.composite) {
            this.host.setLevel2Mode(GlobalConfig.isLevel2Required(this.stockItem));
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
            this.host.setLevel2Mode(false);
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
    public void onDestroy() {
        PushManager.getInstance().unregister(pushListener);
        super.onDestroy();
    }

    @Override
    public void onPairSelected(STKItem source, STKItem target) {
        if (this.stockItem != null && source != null && !this.stockItem.code.equals(source.code)) {
            this.selectChartIndex(-1);
        }

        this.stockItem = source;
        this.chartEnabled2 = PropertyLoader.isFractionStock(this.activity, source) && this.stockItem.denominator != null && !this.stockItem.denominator.equals(EMPTY) && !this.stockItem.denominator.equals(
                "1");
        FractionMode.set(this.chartEnabled2, this.stockItem);
        this.uiHandler.sendMessage(this.uiHandler.obtainMessage(100004, this.stockItem));
    }

    @Override
    protected void onItemBound(STKItem item) {
        super.onItemBound(item);
        this.chartRefresher.cancel();
        this.setCurrentItem(item, false);
        if (this.composite && this.activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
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
                                        openPrice = Float.parseFloat(StockItemUtil.convertValue(this.stockItem.extras, values[1]));
                                        highPrice = Float.parseFloat(StockItemUtil.convertValue(this.stockItem.extras, values[2]));
                                        lowPrice = Float.parseFloat(StockItemUtil.convertValue(this.stockItem.extras, values[3]));
                                        closePrice = Float.parseFloat(StockItemUtil.convertValue(this.stockItem.extras, values[4]));
                                    } else {
                                        timestamp = Long.parseLong(PriceFormatUtils.toRawValue(this.stockItem.marketType, values[0]));
                                        openPrice = Float.parseFloat(PriceFormatUtils.toRawValue(this.stockItem.marketType, values[1]));
                                        highPrice = Float.parseFloat(PriceFormatUtils.toRawValue(this.stockItem.marketType, values[2]));
                                        lowPrice = Float.parseFloat(PriceFormatUtils.toRawValue(this.stockItem.marketType, values[3]));
                                        closePrice = Float.parseFloat(PriceFormatUtils.toRawValue(this.stockItem.marketType, values[4]));
                                    }

                                    if (values[5].indexOf(".") > -1) {
                                        volume = (long) Float.parseFloat(values[5]);
                                    } else {
                                        volume = Long.parseLong(values[5]);
                                    }

                                    if (itemCategory != null && itemCategory.equals("ZZ")) {
                                    }

                                    dataSet.add(timestamp, openPrice, closePrice, highPrice, lowPrice, volume);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            int decimals = getMaxDecimalPlaces();
                            layerStyle  = decimals;
                            dataSet.setDecimal(layerStyle);
                            downChartStyle.setDecimal(layerStyle);
                            mainPriceLayer.setDecimal(decimals);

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
                        float openPrice = Float.parseFloat(StockItemUtil.convertValue(this.stockItem.extras, o));
                        float highPrice = Float.parseFloat(StockItemUtil.convertValue(this.stockItem.extras, h));
                        float lowPrice = Float.parseFloat(StockItemUtil.convertValue(this.stockItem.extras, l));
                        float closePrice = Float.parseFloat(StockItemUtil.convertValue(this.stockItem.extras, c));
                        String vStr = itemJson.getString("v");
                        long volume = vStr.indexOf(".") > -1 ? (long) Float.parseFloat(itemJson.getString("v")) : Long.parseLong(itemJson.getString("v"));
                        if (category != null && category.equals("ZZ")) {
                        }
                        dataSet.add(ts, openPrice, closePrice, highPrice, lowPrice, volume);
                    }
                    int decimals = this.getMaxDecimalPlaces();
                    layerStyle = decimals;
                    dataSet.setDecimal(decimals);
                    downChartStyle.setDecimal(decimals);
                    mainPriceLayer.setDecimal(decimals);
                    dataSet.code = this.stockItem.category;
                }
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        this.destroyedFlag = false;
        super.onResume();
        resumeChart();
        this.isPaused = true;
        AnalyticsTracker.getInstance().setEnabled(false);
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
            if (this.activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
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
    /**
     * Message codes handled by uiHandler: 1 and 3 are used inline, 2 is STOCK_NAME_RESET, 6 and 7
     * are rotation, and 100004 is ACTION_FOR_RT. They must stay distinct.
     */
    private static final int MODE_ROTATE_TO_LANDSCAPE = 6;

    /** The chart's part of resuming: the stored frequency, the refresh timer and the stock's request. */
    private void resumeChart() {
        isPaused = false;

        // The stored frequency is kept per chartCode. It falls back to 5, the id of the TIME_DAY
        // entry in the frequency menu. saveFrequencyParam writes it under the same key before the
        // technique page opens.
        byte frequency = readStoredByte("TechParam_Frequency_" + chartCode, (byte) 5);
        chartContext.setFrequency(frequency);
        AppState.store.putInt(ArgumentKeys.BundleKeys.frequencyKey, frequency);
        if (mainLayout.findViewById(IdRes.frequencySelectStage3) != null) {
            // The tag is cast to int so it boxes to an Integer. findViewWithTag compares with
            // equals, so a boxed Byte would never match the Integer tags on the buttons.
            Button freqBtn = (Button) frequencyBar.findViewWithTag((int) frequency);
            freqBtn.setSelected(true);
            updateFrequencyLabel(freqBtn.getText().toString());
        }
        // The first 8 children are assumed to be buttons for frequencies 0..7. All are cleared
        // before the stored one is marked.
        if (GlobalConfig.buildNumber == 2 && compactMode && bottomLayout != null) {
            for (int i = 0; i < 8; i++) {
                ((Button) bottomLayout.getChildAt(i)).setSelected(false);
            }
            Button buttonSelected = (Button) bottomLayout.findViewWithTag((int) frequency);
            buttonSelected.setSelected(true);
        }
        AnalyticsTracker.getInstance().setEnabled(true);

        if (refreshTimer != null) {
            refreshTimer.restartTimer();

            // In non-compact mode the stock's request is sent again on resume. A failure is only
            // logged, so resume still completes.
            if (!compactMode)
                try {
                    PublishTelegram pTg = PublishTelegram.getInstance();
                    pTg.resend(pTg.buildKey(stockItem.code, false), stockItem.code);
                } catch (Exception e) {
                    e.printStackTrace();
                }
        }
    }

    public void syncFrequencyButtons() {
        int defaultFrequency = chartContext.periodIndex;
        // fold the revert periods (8..10) back onto day/week/month
        while (defaultFrequency > 7) {
            // Examples: 8 becomes 5 (day), 9 becomes 6 (week), 10 becomes 7 (month). Values 0..7
            // are left as they are.
            defaultFrequency -= 3;
        }

        if (GlobalConfig.buildNumber == 2 && compactMode && displayMode == 2 && bottomLayout != null) {
            for (int i = 0; i < 8; i++) {
                ((Button) bottomLayout.getChildAt(i)).setSelected(false);
            }
            Button buttonSelected = (Button) bottomLayout.findViewWithTag(defaultFrequency);
            buttonSelected.setSelected(true);
            updateFrequencyLabel(buttonSelected.getText().toString());
        } else if (overlayView2 != null) {
            overlayView2.setVisibility(View.GONE);
        }

        if (GlobalConfig.buildNumber == 2 && compactMode && displayMode != 2 &&
                mainLayout.findViewById(IdRes.frequencySelect) != null) {
            for (int i = 0; i < 8; i++) {
                ((Button) frequencyBar.getChildAt(i)).setSelected(false);
            }
            Button buttonSelected = (Button) frequencyBar.findViewWithTag(defaultFrequency);
            buttonSelected.setSelected(true);
            updateFrequencyLabel(buttonSelected.getText().toString());
        }
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        // The stock item is saved only outside compact mode.
        if (compactMode == false)
            state.putParcelable("stkItem", stockItem);
        state.putBoolean("Rotate", isRefreshing);
    }


    public void refreshValues() {
        mainLayout.invalidate();
        refreshCharts();

        TimeScale tscale = mainChart.getTimeScale();

        mainValueGroup = (ViewGroup) mainLayout.findViewById(IdRes.pnl_chart_main_value);
        for (int i = 0; i < downChartStyle.getValueCount(); ++i) {
            int colorIndex = downChartStyle.getColorIndex(i);
            int color = ChartColors.getColor(colorIndex);
            String value = downChartStyle.getValueText(i, tscale);
            int trend = downChartStyle.getTrend(i, tscale);

            // Each value slot is a TextView/ImageView pair, so slot i uses children 2i and 2i+1.
            // Example: slot 2 uses children 4 and 5. The group holds 6 slots, 12 children.
            TextView textView = (TextView) mainValueGroup.getChildAt(i * 2);
            ImageView imageView = (ImageView) mainValueGroup.getChildAt(i * 2 + 1);
            textView.setText(value);
            textView.setTextColor(color);
            textView.setVisibility(View.VISIBLE);

            // icon [0] marks a rise, [1] a fall
            if (trend == 1) {
                imageView.setImageResource(valueIconIds[colorIndex][0]);
            } else if (trend == -1) {
                imageView.setImageResource(valueIconIds[colorIndex][1]);
            } else {
                imageView.setImageDrawable(null);
            }
            imageView.setVisibility(View.VISIBLE);
        }
        // Slots beyond the layer's value count are hidden, so values from a previous, longer layer
        // do not stay on screen.
        for (int i = downChartStyle.getValueCount(); i < 6; ++i) {
            TextView textView = (TextView) mainValueGroup.getChildAt(i * 2);
            ImageView imageView = (ImageView) mainValueGroup.getChildAt(i * 2 + 1);
            textView.setVisibility(View.GONE);
            imageView.setVisibility(View.GONE);
        }
        for (int j = 0; j < subChartLayers.length; ++j) {
            // Mode 0 means the sub chart is off, and its value row is left untouched.
            if (subChartModes[j] == 0) {
                continue;
            }
            ViewGroup valueGroup = (ViewGroup) mainLayout.findViewById(subValueIds[j]);
            ChartLayer chartLayer = subChartLayers[j];
            int i = 0;

            for (int size = chartLayer.getValueCount(); i < size; ++i) {
                final int colorIndex = chartLayer.getColorIndex(i);
                final int color = ChartColors.getColor(colorIndex);
                final String text = chartLayer.getValueText(i, tscale);
                int trend = chartLayer.getTrend(i, tscale);

                final TextView valueText = (TextView) valueGroup.getChildAt(i * 2);
                final ImageView valueTrend = (ImageView) valueGroup.getChildAt(i * 2 + 1);
                valueText.setText(text);
                valueText.setTextColor(color);
                valueText.setVisibility(View.VISIBLE);
                if (trend == 1) {
                    valueTrend.setImageResource(valueIconIds[colorIndex][0]);
                } else if (trend == -1) {
                    valueTrend.setImageResource(valueIconIds[colorIndex][1]);
                } else {
                    valueTrend.setImageDrawable(null);
                }
                valueTrend.setVisibility(View.VISIBLE);
            }
            for (; i < 6; ++i) {
                final TextView valueText = (TextView) valueGroup.getChildAt(i * 2);
                final ImageView valueTrend = (ImageView) valueGroup.getChildAt(i * 2 + 1);
                valueText.setVisibility(View.GONE);
                valueTrend.setVisibility(View.GONE);
            }
        }

        // Compact mode redraws every chart on each call. Otherwise charts are redrawn only on the
        // first call, and later updates rely on refreshCharts.
        if (compactMode) {
            mainChart.invalidate();

            if (GlobalConfig.buildNumber == 3) {
                if (config.getBoolean("Simple")) {
                    simpleChart.invalidate();
                }
            }

            for (ChartView v : subCharts) {
                if (v != null) {
                    v.invalidate();
                }
            }
            refreshCharts();
        } else {
            if (firstDraw) {
                mainChart.invalidate();
                for (ChartView v : subCharts) {
                    if (v != null) {
                        v.invalidate();
                    }
                }
                refreshCharts();
                firstDraw = false;
            }
        }
    }

    /**
     * button.onClick()
     */
    @Override
    public void onClick(View v) {
        // Every click pauses auto refresh first, including ids whose branch does nothing.
        refreshTimer.holdRefresh();

        if (v.getId() == IdRes.btn_close) {
        } else if (v.getId() == IdRes.btn_function) {
        } else if (v.getId() == IdRes.btn_order) {
        } else if (v.getId() == IdRes.pnl_revert) {

        } else if (v.getId() == IdRes.pnl_data_bar_hide) {
            selectChartIndex(-1);

        } else if (v.getId() == IdRes.pnl_data_bar_close) {
            selectChartIndex(-1);

        } else if (v.getId() == IdRes.btn_frequency) {
            if (null == stockItem) {
                return;
            }
            String marketCode = stockItem.marketType;
            if (null == marketCode) {
                return;
            }

            String[] headers = new String[]{""};
            PopupMenu.MenuItem[][] item;
            // Markets "01" and "02", except type code "ZZ", get 11 entries including the revert
            // periods 8..10. All others get 8. Item ids equal periodIndex values, so the current
            // periodIndex marks the selected item.
            if ((marketCode.equals("01") || stockItem.marketType.equals("02")) && !stockItem.typeCode.equals("ZZ")) {
                item = new PopupMenu.MenuItem[1][11];
            } else {
                item = new PopupMenu.MenuItem[1][8];
            }

            item[0][0] = new ChoiceItem(0, chartProperties.getProperty("TIME_MINUTE"));
            item[0][1] = new ChoiceItem(1, chartProperties.getProperty("TIME_FIVE_MINUTE"));
            item[0][2] = new ChoiceItem(2, chartProperties.getProperty("TIME_QUARTER"));
            item[0][3] = new ChoiceItem(3, chartProperties.getProperty("TIME_HALF_HOUR"));
            item[0][4] = new ChoiceItem(4, chartProperties.getProperty("TIME_HOUR"));
            item[0][5] = new ChoiceItem(5, chartProperties.getProperty("TIME_DAY"));
            item[0][6] = new ChoiceItem(6, chartProperties.getProperty("TIME_WEEK"));
            item[0][7] = new ChoiceItem(7, chartProperties.getProperty("TIME_MONTH"));
            // This condition must stay identical to the one that sized the array above. Otherwise
            // index 8 overflows the 8-slot array, or the 11-slot array keeps null entries.
            if ((stockItem.marketType.equals("01") || stockItem.marketType.equals("02")) && !stockItem.typeCode.equals("ZZ")) {
                item[0][8] = new ChoiceItem(8, chartProperties.getProperty("TIME_REVERT_DAY"));
                item[0][9] = new ChoiceItem(9, chartProperties.getProperty("TIME_REVERT_WEEK"));
                item[0][10] = new ChoiceItem(10, chartProperties.getProperty("TIME_REVERT_MONTH"));
            }

            // Each menu passes its own number (1 frequency, 2 main type, 3 main diagram index,
            // 4/5/9 sub charts) to the shared listener. These numbers must stay distinct.
            PopupMenu menu = new PopupMenu(activity, this, 1, chartProperties.getProperty("TIME_CYCLE"),
                    chartContext.periodIndex, headers, item);

            final View popupWindow = mainLayout.findViewById(IdRes.pnl_popup_window);
            if (null != popupWindow) {
                menu.showInContainer(popupWindow);
            } else {
                // Without a popup panel the menu is placed at 95% width and 80% height. Example: a
                // 1080x1920 layout gives (1026, 1536).
                menu.showAsPopup(v, (int) (mainLayout.getWidth() * 0.95), (int) (mainLayout.getHeight() * 0.80));
            }

        } else if (v.getId() == IdRes.pnl_setup) {
            // Pending settings are committed before the setup dialog opens.
            chartSettings.save();
            SetupDialog setup = new SetupDialog(activity, activity, false, chartContext.frequencyCode, this, 0);
            setup.show(mainLayout, mainLayout.getWidth(), mainLayout.getHeight());

        } else if (v.getId() == IdRes.pnl_inquiry) {
            // chartMode 3 means inquiry is already on, so the button turns it off.
            if (chartMode == 3) {
                selectChartIndex(-1);

            } else {
                TimeScale tscale = mainChart.getTimeScale();
                // Inquiry selects frequencyIndex only if that bar is on screen. Otherwise it
                // selects the last visible bar. Example: with start 40 and end 99, a
                // frequencyIndex of 120 selects 99.
                if (tscale.start <= frequencyIndex && frequencyIndex <= tscale.end) {
                    selectChartIndex(frequencyIndex);
                } else {
                    selectChartIndex(tscale.end);
                }
            }

        } else if (v.getId() == IdRes.pnl_rotate) {
            // rotate the screen
            if (this.activity.getRequestedOrientation() ==
                    ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                getActionBar().hide();
                this.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

                if (GlobalConfig.buildNumber == 3) {
                    refreshLayout();
                    uiHandler.sendEmptyMessage(MODE_ROTATE_TO_PORTRAIT);
                }
            } else {
                // isRefreshing is set before the switch to landscape so that saved state stores it
                // under "Rotate". A later portrait configuration change clears it.
                isRefreshing = true;
                getActionBar().show();
                this.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                if (GlobalConfig.buildNumber == 3) {
                    refreshLayout();
                    uiHandler.sendEmptyMessage(MODE_ROTATE_TO_LANDSCAPE);
                    getParentFragment().onActivityResult(112, 0, null);
                }
            }

        } else if (v.getId() == IdRes.pnl_zoom) {
            enterSubView();

        } else if (v.getId() == IdRes.btn_chart_main) {
            if (!compactMode) {
                String[] headers = new String[]{""};
                ChartConfig.Entry[][] options = new ChartConfig.Entry[1][];

                options[0] = ChartConfig.ALL_ENTRIES[0][0];
                PopupMenu menu = new PopupMenu(activity, this, 2,
                        chartProperties.getProperty("MAIN_TYPE"),
                        chartSettings.mainType, headers, options);
                View popupWindow = mainLayout.findViewById(IdRes.pnl_popup_window);
                if (null != popupWindow) {
                    menu.showInContainer(popupWindow);

                } else {
                    menu.showAsPopup(v, (int) (mainLayout.getWidth() * 0.70),
                            (int) (mainLayout.getHeight() * 0.80));
                }
            }

        } else if (v.getId() == IdRes.btn_chart_main_point) {
            String[] headers = new String[]{"常用", "全部"};
            ChartConfig.Entry[][] options = new ChartConfig.Entry[2][];

            options[0] = chartSettings.favorites[0].toArray(new ChartConfig.Entry[0]);
            options[1] = ChartConfig.ALL_ENTRIES[1][0];

            PopupMenu menu = new PopupMenu(activity, this, 3,
                    chartProperties.getProperty("MAIN_DIAGRAM_INDEX"),
                    chartSettings.mainIndicator, headers, options);
            View popupWindow = mainLayout.findViewById(IdRes.pnl_popup_window);
            if (null != popupWindow) {
                menu.showInContainer(popupWindow);

            } else {
                menu.showAsPopup(v, (int) (mainLayout.getWidth() * 0.70),
                        (int) (mainLayout.getHeight() * 0.80));
            }

        } else if (v.getId() == IdRes.btn_chart_sub1) {
            showSubDiagramPopup(mainLayout, 4, chartSettings.sub1Indicator);

        } else if (v.getId() == IdRes.btn_chart_sub2) {
            showSubDiagramPopup(mainLayout, 5, chartSettings.sub2Indicator);

        } else if (v.getId() == IdRes.btn_chart_sub3) {
            showSubDiagramPopup(mainLayout, 9, chartSettings.sub3Indicator);

        } else if (v.getId() == IdRes.zoom_in) {
            zoomIn();

        } else if (v.getId() == IdRes.zoom_out) {
            zoomOut();

        } else if (v.getId() == IdRes.img_move_left) {
            int select = mainChart.getSelect();
            // Stepping stops at the first bar.
            selectChartIndex(select > 0 ? select - 1 : select);

        } else if (v.getId() == IdRes.img_move_right) {
            int select = mainChart.getSelect();
            // Stepping stops at the last bar, chartData.getCount() - 1.
            selectChartIndex(select < chartData.getSize() - 1 ? select + 1 : select);

        } else if (v.getId() == IdRes.pnl_chart_sub1_ctrl) {
            // The sub chart toggles between modes 2 and 1, and mode 3 falls back to 2. Mode 0 has
            // no case, so the click does nothing.
            switch (subChartModes[0]) {
                case 2:
                    updateSubChartState(0, 1);
                    break;

                case 1:
                    updateSubChartState(0, 2);
                    break;

                case 3:
                    updateSubChartState(0, 2);
                    break;
            }

        } else if (v.getId() == IdRes.pnl_chart_sub2_ctrl) {
            switch (subChartModes[1]) {
                case 2:
                    updateSubChartState(1, 1);
                    break;

                case 1:
                    updateSubChartState(1, 2);
                    break;

                case 3:
                    updateSubChartState(1, 2);
                    break;
            }

        } else if (v.getId() == IdRes.pnl_chart_sub3_ctrl) {
            switch (subChartModes[2]) {
                case 2:
                    updateSubChartState(2, 1);
                    break;

                case 1:
                    updateSubChartState(2, 2);
                    break;

                case 3:
                    updateSubChartState(2, 2);
                    break;
            }

        } else if (v.getId() == IdRes.pnl_chart_full_ctrl) {
            chartFullShown = false;
            mainLayout.findViewById(IdRes.pnl_chart_full).setVisibility(View.GONE);
            // After the full panel is hidden, the chart panels are resized to the current height
            // of pnl_chart_dn.
            resizeChartPanels(((ViewGroup) mainLayout.findViewById(IdRes.pnl_chart_dn)).getHeight());
            chartSettings.showFullChart = false;
            chartSettings.save();

        } else if (v.getId() == IdRes.btnZoomToFull ||
                v.getId() == IdRes.btnZoomToFullStage3 ||
                v.getId() == IdRes.btnZoomToFullStage3Layout) {
            chartSettings.save();
            // Periods above 7 are stored 3 lower, as in the other frequency saves. onResume reads the
            // value back under the same key on resume.
            saveFrequencyParam("TechParam_Frequency_" + chartCode, (byte) (chartContext.periodIndex > 7 ? chartContext.periodIndex - 3 : chartContext.periodIndex));

            // Build 3 without "Simple" hands off through onActivityResult(103) instead of opening the technique
            // page directly.
            if (GlobalConfig.buildNumber == 3 && !config.getBoolean("Simple")) {
                getParentFragment().onActivityResult(103, 0, null);
            } else {
                // This payload must match the one built for the Stage2 buttons below. The page
                // opened receives the stock, the full item list and this frame's position.
                Bundle payload = new Bundle();
                payload.putString("FunctionType", "EventManager");
                payload.putString("FunctionEvent", "TechniqueDiagram");
                Bundle pData = new Bundle();
                pData.putParcelable("stkItem", stockItem);
                pData.putParcelableArrayList("ItemSet", stkItemList);
                pData.putInt("ItemPosition", defaultFrameIndex);
                if (compactMode) {
                    pData.putBoolean("IsStockDetailFrame", true);
                }
                payload.putBundle("Config", pData);
                host.openPage(payload, 100, getParentFragment());
                AppState.store.putBoolean(ArgumentKeys.BundleKeys.techniqueShownKey, true);
            }
        } else if (v.getId() == IdRes.btnZoomToFullStage2 || v.getId() == IdRes.btnZoomToFullStage2Layout) {
            overlayView2.setVisibility(View.GONE);
            chartSettings.save();
            saveFrequencyParam("TechParam_Frequency_" + chartCode, (byte) (chartContext.periodIndex > 7 ? chartContext.periodIndex - 3 : chartContext.periodIndex));
            Bundle payload = new Bundle();
            payload.putString("FunctionType", "EventManager");
            payload.putString("FunctionEvent", "TechniqueDiagram");
            Bundle pData = new Bundle();
            pData.putParcelable("stkItem", stockItem);
            pData.putParcelableArrayList("ItemSet", stkItemList);
            pData.putInt("ItemPosition", defaultFrameIndex);
            if (compactMode) {
                pData.putBoolean("IsStockDetailFrame", true);
            }
            payload.putBundle("Config", pData);
            host.openPage(payload, 100, getParentFragment());
            AppState.store.putBoolean(ArgumentKeys.BundleKeys.techniqueShownKey, true);

        } else if (v.getId() == IdRes.panel_data_box && chartMode == 3) {
            selectChartIndex(-1);
            // Scrolling is locked after the selection is cleared, only while inquiry mode (3) is
            // active.
            touchListener.scrollLock.setLocked(true);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // isSubMode is consumed once. The next configuration change after it is set only goes back
        // and skips all layout rebuilding.
        if (isSubMode) {
            isSubMode = false;
            enterSubView();
            return;
        }

        if (GlobalConfig.buildNumber == 3) {
            if (config.getBoolean("Full")) {
                // All views are removed before the rebuilt layout is added, so the parent holds
                // only the new mainLayout.
                ViewGroup parent = (ViewGroup) getView();
                parent.removeAllViews();
                buildChartLayout();
                parent.addView(mainLayout);
                rebuildChartView();
            }

            if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                if (config.getBoolean("Full")) {
                    refreshLayout();
                }
            }

            if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                isRefreshing = false;
            }
        } else {
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                setAutoRefresh(false);
            } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                isRefreshing = false;
                setAutoRefresh(false);
            }

            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.remove(rootFragment);
            transaction.add(rootFragment.getId(), rootFragment);
            transaction.commitAllowingStateLoss();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            // Back in landscape only returns to portrait and is consumed. It does not leave the
            // page.
            if (this.activity.getRequestedOrientation() ==
                    ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                this.activity.setRequestedOrientation(
                        ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                getActionBar().hide();

                return true;
            }

            // newStockDetail pages hand back to the superclass before the build-specific handling.
            if (newStockDetail) {
                return super.onKeyDown(keyCode, event);

            }

            if (GlobalConfig.buildNumber == 0) {
                getActionBar().hide();

                getFragmentManager().popBackStack();
            }
        }

        // In build 3 every key, not only back, goes to handleBackAction and is consumed. The
        // landscape and newStockDetail cases above return first.
        if (GlobalConfig.buildNumber == 3) {
            enterSubView();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }


    /**
     * Observer callback for window and stock events.
     */
    @Override
    public void onObserved(EnumSet.ObserverType type, Bundle controller, Bundle payload) {
        if (type == EnumSet.ObserverType.WINDOW_CHANGE) {
            Message message = new Message();

            message.what = 1;
            message.arg1 = controller.getInt("BEFORE_STATUS");
            message.arg2 = controller.getInt("AFTER_STATUS");
            displayMode = message.arg2;
            // displayMode always takes the new status. The UI message is sent only when the status
            // actually changed.
            if (message.arg1 != message.arg2) {
                uiHandler.sendMessage(message);
            }

        } else if (type == EnumSet.ObserverType.STOCK_CHANGE) {
            stockItem = AppState.store.getParcelable(ArgumentKeys.BundleKeys.stockItemKey);
            selectChartIndex(-1);

            // The null check on status must come before the equals calls. Charts count as enabled
            // only when supported and status is non-empty and not "1".
            chartEnabled2 = PropertyLoader.isFractionStock(activity, stockItem) && (stockItem.status != null) && (!stockItem.status.equals("")) && !stockItem.status.equals("1");
            FractionMode.set(chartEnabled2, stockItem);
            uiHandler.sendEmptyMessage(STOCK_NAME_RESET);

        } else if (type == EnumSet.ObserverType.STOCK_PUSH) {
            stockItem = AppState.store.getParcelable(ArgumentKeys.BundleKeys.stockItemKey);
            chartEnabled2 = PropertyLoader.isFractionStock(activity, stockItem) && stockItem.status != null && !stockItem.status.equals("") && !stockItem.status.equals("1");
            FractionMode.set(chartEnabled2, stockItem);
            // The message carries the current stockItem as its obj.
            uiHandler.sendMessage(uiHandler.obtainMessage(ACTION_FOR_RT, stockItem));

        } else if (type == EnumSet.ObserverType.WINDOW_TOUCH) {
            uiHandler.sendMessage(uiHandler.obtainMessage(3, payload));
        }
    }

    @Override
    protected void onTelegramResult(TelegramEvent response) {
        super.onTelegramResult(response);
        // && binds tighter than ||, so progress is dismissed when the key matches neither buildKey
        // variant for the current stock, or when resultCode is nonzero. Only a matching,
        // successful response reaches the else branch.
        if (!response.key.equals(PublishTelegram.getInstance().buildKey(stockItem.code, true))
                && !response.key.equals(PublishTelegram.getInstance().buildKey(stockItem.code, false))
                || response.resultCode != 0) {
            host.dismissProgress();
        } else {
            if (!compactMode) {
                try {
                    PublishTelegram pTg = PublishTelegram.getInstance();
                    pTg.resend(pTg.buildKey(stockItem.code, false), stockItem.code);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            onPageShow();
        }
    }

    private final static int ACTION_FOR_RT = 100004;
    private final static int MODE_ROTATE_TO_PORTRAIT = 7;
    private final static int STOCK_NAME_RESET = 2;

	// Green when the value rose, red when it fell, yellow when unchanged
	private int getCompareColor(double value, double base)
	{
		if (value > base)
			return -16711936;
		if (value < base)
			return -65536;
		return -256;
	}

	public class ChartState
	{
		private ChartData.Frequency frequency = ChartData.Frequency.Minute;

		private String timeLabel = null;

		int frequencyCode = 0;

		private String displayLabel = null;

		private String requestCode = null;

		private int periodIndex = 0;

		// 還原線圖
		private String revertMode = "N";

        /**
         * All labels are cleared and frequency is nulled first. An unknown idx therefore leaves
         * empty labels and a null frequency and returns false. frequencyCode and revertMode keep
         * their previous values, periodIndex still takes the bad idx, and updateFrequencyLabel
         * still runs with "".
         */
        public boolean setFrequency(int idx)
        {
        	displayLabel = "";
        	requestCode = "";
        	timeLabel = "";
        	frequency = null;
        	periodIndex = idx;
            boolean ret = true;
        	switch(idx)
	        {
        	case 0:
        		displayLabel = "N1";
	        	requestCode = "1";
	        	// chartProperties must already be set, because both constructors call
	        	// setFrequency. A missing key leaves timeLabel null.
	        	timeLabel = chartProperties.getProperty("TIME_MINUTE");
	        	frequency = ChartData.Frequency.Minute;
	        	// frequencyCode does not follow idx. Minute, day, week and month are 0 to 3, and
	        	// the intraday periods from five minutes up are 4 to 7.
	        	frequencyCode = 0;
	        	revertMode = "N";
	        	break;
        	case 1:
        		displayLabel = "N5";
	        	requestCode = "2";
	        	timeLabel = chartProperties.getProperty("TIME_FIVE_MINUTE");
	        	frequency = ChartData.Frequency.FiveMinute;
	        	frequencyCode = 4;
	        	revertMode = "N";
	        	break;
        	case 2:
        		displayLabel = "N15";
	        	requestCode = "3";
	        	timeLabel = chartProperties.getProperty("TIME_QUARTER");
	        	frequency = ChartData.Frequency.QuarterHour;
	        	frequencyCode = 5;
	        	revertMode = "N";
	        	break;
        	case 3:
        		displayLabel = "N30";
	        	requestCode = "4";
	        	timeLabel = chartProperties.getProperty("TIME_HALF_HOUR");
	        	frequency = ChartData.Frequency.HalfHour;
	        	frequencyCode = 6;
	        	revertMode = "N";
	        	break;
        	case 4:
        		displayLabel = "N60";
	        	requestCode = "5";
	        	timeLabel = chartProperties.getProperty("TIME_HOUR");
	        	frequency = ChartData.Frequency.Hour;
	        	frequencyCode = 7;
	        	revertMode = "N";
	        	break;
        	case 5:
        		displayLabel = "D";
	        	requestCode = "6";
	        	timeLabel = chartProperties.getProperty("TIME_DAY_COMPOSITE");
	        	frequency = ChartData.Frequency.Day;
	        	frequencyCode = 1;
	        	revertMode = "N";
	        	break;
        	case 6:
        		displayLabel = "W";
	        	requestCode = "7";
	        	timeLabel = chartProperties.getProperty("TIME_WEEK_COMPOSITE");
	        	frequency = ChartData.Frequency.Week;
	        	frequencyCode = 2;
	        	revertMode = "N";
	        	break;
        	case 7:
        		displayLabel = "M";
	        	requestCode = "8";
	        	timeLabel = chartProperties.getProperty("TIME_MONTH_COMPOSITE");
	        	frequency = ChartData.Frequency.Month;
	        	frequencyCode = 3;
	        	revertMode = "N";
	        	break;
// 還原功能 start
        	case 8:
        		displayLabel = "D";
                requestCode = "6X";
                timeLabel = chartProperties.getProperty("TIME_REVERT_DAY");
                frequency = ChartData.Frequency.Day;
                frequencyCode = 1;
                revertMode = "Y";
                break;

            case 9:
                displayLabel = "W";
                requestCode = "7X";
                timeLabel = chartProperties.getProperty("TIME_REVERT_WEEK");
                frequency = ChartData.Frequency.Week;
                frequencyCode = 2;
                revertMode = "Y";
                break;

            case 10:
                displayLabel = "M";
                requestCode = "8X";
                timeLabel = chartProperties.getProperty("TIME_REVERT_MONTH");
                frequency = ChartData.Frequency.Month;
                frequencyCode = 3;
                revertMode = "Y";
                break;
                // 還原功能 end
        	default:
        		ret = false;
	        }
        	updateFrequencyLabel(timeLabel);
        	return ret;
        }

        private ChartState()
        {
            // The default period is daily (idx 5).
            this.setFrequency(5);
        }

        private ChartState(int idx)
        {
            this.setFrequency(idx);
        }

	}

    // 手勢辨別
	private class GestureHandler implements OnTouchListenerImp1.GestureListener
	{
		private int lastIndex = -1;
		long lastTapTime = 0; // 雙指拖曳縮放
		long zoomStartTime = 0;

		@Override
		public boolean onScroll(View v, float startX, float startY, float toX, float toY)
		{
			// In compact mode only mode 3 handles drags.
			if( compactMode && chartMode != 3 )
				return false;

			final int viewId = v.getId();
			refreshTimer.holdRefresh();
			if (viewId == R.id.pnl_time || viewId == R.id.pnl_space || viewId == R.id.pnl_chart_sub1_ctrl)
			{
				ViewGroup pnlChartDnContainer = (ViewGroup) mainLayout.findViewById(R.id.pnl_chart);
				ViewGroup pnlChartDn = (ViewGroup) pnlChartDnContainer.findViewById(R.id.pnl_chart_dn);
				// The divider is measured upward from the bottom of pnl_chart_dn.
				int divider = (int) (pnlChartDn.getHeight() - toY);
				resizeChartPanels(divider);
			}
			else if( v.getId() == R.id.chart_full )
			{
				int opdnChartYPos = chartLayer.getVisibleCount();
				// The start index is the touched index minus half the hidden bar count. For
				// example, with 300 bars and 100 visible the offset is 100, so touching index 250
				// starts the main chart at 150.
				int opdnChartYStartPos = (chartLayer.getDataCount() - opdnChartYPos) / 2;
				int index = fullChart.getIndexAt(toX, toY);
				mainChart.setStartIndex(index - opdnChartYStartPos);
				syncTimeScale();
				return true;
			}
			else if (viewId == R.id.chart_main || (v.getId() == R.id.chart_sub1 || v.getId() == R.id.chart_sub2 || v.getId() == R.id.chart_sub3) && chartMode == 3 ||
					(v.getId() == R.id.chart_sub1 || v.getId() == R.id.chart_sub2|| v.getId() == R.id.chart_sub3) && !isOrientationLocked )
			{
				if (chartMode == 3)
				{
					int pointerIndex = mainChart.getIndexAt(toX, toY);
					if (pointerIndex != -1)
					{
						TimeScale timeDiv = mainChart.getTimeScale();
						// The selection is clamped to the visible range, so a drag past either
						// edge keeps the first or last visible bar.
						if (pointerIndex < timeDiv.start)
							pointerIndex = timeDiv.start;
						if (pointerIndex > timeDiv.end)
							pointerIndex = timeDiv.end;
						selectChartIndex(pointerIndex);
					}
				}
				else if (chartData != null)
				{
					long diffEnd;

					long curTime = System.currentTimeMillis();
					diffEnd = curTime - lastTapTime;

					// Drags that follow each other quickly scroll faster, up to four times
					float scaleMultiplier = 1;
					if (diffEnd < 1000)
					{
						// The long division runs before the float assignment, so the multiplier
						// steps in whole numbers. Under 2000 ms of chained drags it gives 0, which
						// is raised to 1. At 4000 ms it gives 2, and from 8000 ms on it is capped
						// at 4.
						scaleMultiplier = (curTime - zoomStartTime) / 2000L;
						if (scaleMultiplier < 1)
							scaleMultiplier = 1;
						if (scaleMultiplier > 4)
							scaleMultiplier = 4;
					}
					else
						zoomStartTime = curTime;
					lastTapTime = curTime;

					TimeScale timeDiv = mainChart.getTimeScale();


					// The offset is in bars and truncates toward zero. Dragging left (toX <
					// startX) moves the start index later. For example, a 60 px drag with barWidth
					// 6 and multiplier 2 gives 20 bars.
					int moveOffset = (int) (((startX - toX) / timeDiv.unitWidth) * scaleMultiplier);


					// startX is the gesture origin, so the offset is added to the start index
					// captured at the first move. Adding it to the current start would compound on
					// every move event. onDown resets lastIndex to -1 so each gesture re-anchors.
					if (lastIndex == -1)
						lastIndex = timeDiv.start;

					int index = lastIndex + moveOffset;

					mainChart.setStartIndex(index);
					syncTimeScale(); 
				}
			}
			return false;
		}

		@Override
		public boolean onZoomStart(View v, float scaleX, int scaleY)
		{
			// Refresh is held before the scaleY check, so a rejected zoom start still holds it.
			// onZoom checks scaleY first.
			refreshTimer.holdRefresh();
			if( scaleY < 1 )
				return false;
			final int viewId = v.getId();
			if( viewId == R.id.chart_main || viewId == R.id.chart_sub1 || viewId == R.id.chart_sub2 || viewId == R.id.chart_sub3 )
			{
				return zoomByScale(scaleX, scaleY);
			}
			return false;
		}

		@Override
		public boolean onSingleTap(View v, float x, float y)
		{
			refreshTimer.holdRefresh();
			final int viewId = v.getId();
			if(viewId == R.id.chart_main || viewId == R.id.chart_sub1 || viewId == R.id.chart_sub2 || viewId == R.id.chart_sub3)
			{
				if( overlayView2 != null && overlayView2.getVisibility() == View.VISIBLE)
					overlayView2.setVisibility(View.GONE);
				// In mode 3 a tap clears the selection. Otherwise the tap switches the touch
				// listener to mode 3 and selects the tapped bar, or the last visible bar when the
				// tap hits no bar.
				if(chartMode == 3)
					selectChartIndex(-1);
				else
				{
					if( touchListener != null )
						touchListener.setMode(3);
					int index = mainChart.getIndexAt(x, y);
					if (index == -1)
						selectChartIndex(mainChart.getTimeScale().end);
					else
						selectChartIndex(index);
				}
				if( (touchListener.touchCallback != null) )
					touchListener.touchCallback.setActive(false);
				return true;
			}
			return false;
	    }

		//長按事件
		@Override
		public boolean onLongPress(View v, float x, float y)
		{
			refreshTimer.holdRefresh();
			final int viewId = v.getId();
			if(viewId == R.id.pnl_header)
			{
				hasSelection = !hasSelection;
				mainLayout.findViewById(R.id.pnl_stock).setVisibility(hasSelection ? View.VISIBLE : View.GONE);
				v.setSelected(hasSelection);
				return true;
			}
			if( viewId == R.id.chart_main || v.getId() == R.id.chart_sub1 || v.getId() == R.id.chart_sub2 || v.getId() == R.id.chart_sub3 )
			{
				if(compactMode)
				{
					if( v.getId() == R.id.chart_sub1 )
					{
						if( chartMode == 3 )
						{
							// Points inside the value-scale strip on the right (scaleWidth wide)
							// select nothing.
							if ( x < (v.getWidth() - mainChart.axisWidth) )
							{
								int index = mainChart.getIndexAt(x, y);
								if (index != -1)
									selectChartIndex(index);
							}
						}
						else
						{
							// cycleType returns -1 when there is no type to move to. The sub chart
							// is then left unchanged.
							byte type = chartSettings.nextSubIndicator(chartSettings.sub1Indicator);
							if(type != -1)
							{
								chartSettings.sub1Indicator = type;
								loadSubChart(0, chartSettings.sub1Indicator);
								refreshChartLayout();
							}
						}
					}
					else if( v.getId() == R.id.chart_sub2)
					{
						if( chartMode == 3 )
						{
							if ( x < (v.getWidth() - mainChart.axisWidth) )
							{
								int index = mainChart.getIndexAt(x, y);
								if (index != -1)
									selectChartIndex(index);
							}
						}
						else
						{
							byte type = chartSettings.nextSubIndicator(chartSettings.sub2Indicator);
							if(type != -1)
							{
								chartSettings.sub2Indicator = type;
								loadSubChart(1, chartSettings.sub2Indicator);
								refreshChartLayout();
							}
						}
					}
					else if( v.getId() == R.id.chart_sub3)
					{
						byte type = chartSettings.nextSubIndicator(chartSettings.sub3Indicator);
						if(type != -1)
						{
							chartSettings.sub3Indicator = type;
							loadSubChart(2, chartSettings.sub3Indicator);
							refreshChartLayout();
						}
					}
					else if( GlobalConfig.buildNumber == 2 && displayMode == 2 && viewId == R.id.chart_main )
					{
						if( chartMode == 3 )
						{
							if ( x < (v.getWidth() - mainChart.axisWidth) )
							{
								int index = mainChart.getIndexAt(x, y);
								if (index != -1)
									selectChartIndex(index);
							}
						}
						else
						{
							if(overlayView2.getVisibility() == View.GONE)
								overlayView2.setVisibility(View.VISIBLE);
							else
								overlayView2.setVisibility(View.GONE);
						}
					}
					else if( GlobalConfig.buildNumber == 2 && displayMode != 2 && viewId == R.id.chart_main && chartMode == 3 && x < (v.getWidth() - mainChart.axisWidth))
					{
						int index = mainChart.getIndexAt(x, y);
						if (index != -1)
							selectChartIndex(index);
					}
					// In compact mode the long press is never reported as consumed.
					return false;
				}

				if( x < (v.getWidth() - mainChart.axisWidth) )
				{
					if( chartMode == 3 )
					{
						int index = mainChart.getIndexAt(x, y);
						if (index != -1)
							selectChartIndex(index);
					}
					else if( v.getId() == R.id.chart_main )
					{
						if( !compactMode )
						{
							// A long press on the main chart toggles mode 2 and 0. Mode 2 is
							// entered only with no stock panel selection or while portrait
							// orientation (1) is requested.
							if( chartMode == 2 )
							{
								chartMode = 0;
								refreshDataBar();
							}
							else if( hasSelection == false || activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
							{
								chartMode = 2;
								refreshDataBar();
							}
						}
					}
					else if( v.getId() == R.id.chart_sub1 )
					{
						if( !compactMode )
						{
							byte type = chartSettings.nextSubIndicator(chartSettings.sub1Indicator);
							if( type != -1 )
							{
								chartSettings.sub1Indicator = type;
								loadSubChart(0, chartSettings.sub1Indicator);
								refreshValues();
							}
						}
					}
					else if( v.getId() == R.id.chart_sub2 )
					{
						if( !compactMode )
						{
							byte type = chartSettings.nextSubIndicator(chartSettings.sub2Indicator);
							if( type != -1 )
							{
								chartSettings.sub2Indicator = type;
								loadSubChart(1, chartSettings.sub2Indicator);
								refreshValues();
							}
						}
					}
					else if( v.getId() == R.id.chart_sub3 )
					{
						if( !compactMode )
						{
							byte type = chartSettings.nextSubIndicator(chartSettings.sub3Indicator);
							if( type != -1 )
							{
								chartSettings.sub3Indicator = type;
								loadSubChart(2, chartSettings.sub3Indicator);
								refreshValues();
							}
						}
					}
				}
				else if( compactMode == false)
				{
					// The popup type codes are 6 for main, 7, 8 and 10 for the three sub charts.
					// The choice passed is that sub chart's current mode.
					ChartConfig.Entry indiType = null;
					IndicatorData data = null;
					int choice = 0;
					int type = 0;
					if( viewId == R.id.chart_main )
					{
						type = 6;
						choice = 0;
						indiType = chartSettings.getEntry(chartSettings.mainType);
						if(downChartStyle != null)
							data = downChartStyle.getIndicatorData();
					}
					else if( v.getId() == R.id.chart_sub1 )
					{
						type = 7;

						int sub1Mode = subChartModes[0];
						choice = sub1Mode;
						indiType = chartSettings.getEntry(chartSettings.sub1Indicator);
						if(subChartLayers[0] != null)
							data = subChartLayers[0].getIndicatorData();
					}
					else if( v.getId() == R.id.chart_sub2 )
					{
						type = 8;
						int sub2Mode = subChartModes[1];
						choice = sub2Mode;
						indiType = chartSettings.getEntry(chartSettings.sub2Indicator);
						if(subChartLayers[1] != null)
							data = subChartLayers[1].getIndicatorData();
					}
					else if( v.getId() == R.id.chart_sub3 )
					{
						type = 10;
						int sub3Mode = subChartModes[2];
						choice = sub3Mode;
						indiType = chartSettings.getEntry(chartSettings.sub3Indicator);
						if(subChartLayers[2] != null)
							data = subChartLayers[2].getIndicatorData();
					}

					if(indiType != null)
					{
						DetailPopup menu = null;
						// Without indicator data the popup opens with empty title and key and no
						// parameters.
						if(data == null)
							menu = new DetailPopup(activity,ChartPage.this, type, choice, indiType, chartSettings, "", "", null);
						else
							menu = new DetailPopup(activity, ChartPage.this, type, choice, indiType, chartSettings,data.getKey(), String.valueOf(chartContext.frequencyCode)+ "_"+chartCode, data.getParams());
						Rect rect = new Rect();
				 		rect.top = 0;
				 		rect.bottom = v.getHeight();
				 		rect.right = v.getWidth();
				 		rect.left = rect.right - mainChart.getWidthValueScale();
						View popupView = mainLayout.findViewById( R.id.pnl_popup_window );
						if( popupView != null )
							menu.showInContainer(popupView);
						else
							menu.showAsPopup(v, (int)(mainLayout.getWidth() * 0.9), (int)(mainLayout.getHeight() * 0.9) );
					}
				}
			}
			else if( v.getId() == R.id.chart_full )
			{
				int visibleCount = chartLayer.getVisibleCount();
				int startOffset = (chartLayer.getDataCount() - visibleCount) / 2;
				int index = fullChart.getIndexAt(x, y);
				mainChart.setStartIndex(index - startOffset);
				syncTimeScale();
				return true;
			}
			else if( GlobalConfig.buildNumber == 3 && config.getBoolean("Simple") )
			{
				if( dataBar.getVisibility() == View.GONE )
				{
					dataBar.setVisibility(View.VISIBLE);
					// Shrink the bar once by two density-independent pixels
					if( !isDataReady )
					{
						RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) dataBar.getLayoutParams();
						int shrink = (int) (activity.getResources().getDisplayMetrics().density * 2.0F + 0.5F);
						layoutParams.height -= shrink;
						dataBar.setLayoutParams(layoutParams);
						isDataReady = true;
					}
				}
				else
					dataBar.setVisibility(View.GONE);
			}
			return false;
		}

		@Override
		public boolean onDown(View v)
		{
			if( v.getId() == R.id.chart_main || v.getId() == R.id.chart_sub1 || v.getId() == R.id.chart_sub2 || v.getId() == R.id.chart_sub3 )
				lastIndex = -1;
			return true;
		}

		@Override
		public boolean onFling(View v, float x, float y)
		{
			// Paging by fling works only outside compact mode with the orientation locked.
			if( compactMode == false && isOrientationLocked)
			{
				refreshTimer.holdRefresh();
				final int viewId = v.getId();
				if(viewId == R.id.pnl_header || ((viewId == R.id.chart_sub1 || viewId == R.id.chart_sub2 || viewId == R.id.chart_sub3) && chartMode != 3))
				{
					if (!hasSelection && stockItem != null)
					{
						mainLayout.findViewById(R.id.pnl_header_button);
						// A positive x (fling right) goes to the previous item and anything else
						// to the next. Build 3 hands the request to the target page with codes 106
						// and 105.
						if (x > 0)
						{
					    	dataLoaded = true;
					    	if( GlobalConfig.buildNumber == 2 )
					    		showPreviousItem();
					    	else if( GlobalConfig.buildNumber == 3 )
								getParentFragment().onActivityResult(106, 0, null);
					    	else if( GlobalConfig.buildNumber == 1 )
					    		showPreviousItem();
						}
						else
						{
							if( GlobalConfig.buildNumber == 2 )
							{
								dataLoaded = true;
								showNextItem();
							}
					    	else if( GlobalConfig.buildNumber == 3 )
								getParentFragment().onActivityResult(105, 0, null);
					    	else if( GlobalConfig.buildNumber == 1 )
								showNextItem();
						}

					}
					return true;
				}	
				else
				{
					if(viewId == R.id.chart_main || viewId == R.id.chart_sub1 || viewId == R.id.chart_sub2 || viewId == R.id.chart_sub3)
						lastIndex = -1;
					return false;
				}
			}
			
			return false;
		}

		@Override
		public boolean onTapConfirmed(View v, float x, float y)
		{
			// With no "FRAME" in config, taps act on the charts. With a frame, only build 2
			// reacts, by hiding the overlay and broadcasting the frame name. The method reports
			// the tap as consumed even when nothing happened.
			String frame = config.getString("FRAME");
			if( frame == null )
			{
				refreshTimer.holdRefresh();
				final int viewId = v.getId();
				if (viewId == R.id.chart_main)
				{
					if( compactMode && GlobalConfig.buildNumber == 2 )
						return false;
					if( (GlobalConfig.buildNumber == 1) && (GlobalConfig.enableLocalCache) )
					{
						enterSubView();
					}
					else if( GlobalConfig.buildNumber == 2 )
						enterSubView();
					else if( GlobalConfig.buildNumber == 3 && config.getBoolean("Full") )
						enterSubView();
					else if( GlobalConfig.buildNumber == 3 )
					{
				    	getParentFragment().onActivityResult(101, 0, null);
				    	return true;
					}
				}
				else if( GlobalConfig.buildNumber == 3 && config.getBoolean("Simple") )
				{
					if( config.getBoolean("Simple") )
				    	getParentFragment().onActivityResult(100, config.getInt("Area"), null);
				}
				else
				{
					// Each index i links subCharts, subChartModes and subChartLayers. Index 0 to 2
					// matches chart_sub1 to chart_sub3 and subChart1Type to subChart3Type.
					for (int i = 0; i < 3; ++i)
					{
						if (subCharts[i] != null && v.getId() == subCharts[i].getId())
						{
							// Tapping a sub chart toggles its mode between 3 and 2.
							if(subChartModes[i] == 3)
								updateSubChartState(i, 2);
							else
								updateSubChartState(i, 3);
							return true;
						}
					}
				}
			}
			else
			{
				if( GlobalConfig.buildNumber == 2 )
				{
					overlayView2.setVisibility(View.GONE);

					Bundle bundle = new Bundle();
					bundle.putString("FRAME", frame);
					AppState.observers.notifyObservers(EnumSet.ObserverType.NOTIFICATION_WINDOW_CHANGE, bundle, null);
				}
			}
			return true;

		}

		@Override
		public boolean onZoom(View v, float scaleX, int scaleY)
		{
			// A vertical scale below 1 is ignored before refresh is held.
			if( scaleY < 1 )
				return false;
			refreshTimer.holdRefresh();
			final int viewId = v.getId();
			if( viewId == R.id.chart_main || viewId == R.id.chart_sub1 || viewId == R.id.chart_sub2 || viewId == R.id.chart_sub3 )
			{
				return zoomByScale(scaleX, scaleY);
			}
			return false;
		}

		@Override
		public boolean onDoubleTap(View v, float x, float y)
		{
			return false;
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
                    if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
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
                    int lastIdx = chartData.getSize() - 1;
                    // follow the new rows only when the visible range already reaches them
                    boolean needredraw = dataRowCount > 1 && timescale.end - (lastIdx - dataRowCount + 1) > -1;
                    if (fullChart != null) {
                        fullChart.updateChartData(chartData, lastIdx);
                    }
                    mainChart.updateChartData(chartData, lastIdx);
                    // The simple chart is updated only on build 3 with the Simple setting on, the
                    // same test used for shifting it.
                    if (GlobalConfig.buildNumber == 3 && config.getBoolean("Simple")) {
                        simpleChart.updateChartData(chartData, lastIdx);
                    }
                    for (int i = 0; i < 3; i++) {
                        if (subChartModes[i] != 0 && subCharts[i] != null) {
                            subCharts[i].updateChartData(chartData, lastIdx);
                        }
                    }
                    if (needredraw) {
                        // Taken before shifting. In mode 3 the selection moves by the same
                        // distance as the end index; an end moving from 50 to 52 moves a selection
                        // at 40 to 42.
                        int oldIdx = timescale.end;
                        mainChart.scroll(dataRowCount - 1);
                        if (GlobalConfig.buildNumber == 3 && config.getBoolean("Simple")) {
                            simpleChart.scroll(dataRowCount - 1);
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
                            int newIdx = ts1.selected;
                            int delta = ts1.end - oldIdx;
                            selectChartIndex(newIdx + delta);
                        }
                    }
                    // Reset only after the shifts above have used the count, so the next batch
                    // counts from zero.
                    dataRowCount = 0;
                    refreshDataBar();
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
                            mainLayout.setVisibility(View.GONE);
                        } else {
                            mainLayout.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                case 4:
                    rootLayout.setVisibility(View.VISIBLE);
                    break;
                case 5:
                    rootLayout.setVisibility(View.INVISIBLE);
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
        private ChartConfig.Entry periodInfo;
        private ChartView targetChart;
        private ChartDataBuilder chartDataBuilder = null;
        private int lastRequestId = -999;

        public ChartDataCallback(STKItem paramSTKItem,
                                 ChartView chartview, ChartConfig.Entry paramStockChartPeriod) {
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
                                    chartContext.frequency, this.stockItem.code,
                                    this.periodInfo.type);

                            this.chartDataBuilder.setHasData(false);
                            this.targetChart.setChartData(this.chartDataBuilder);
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
                                    chartContext.frequency, this.stockItem.code,
                                    this.periodInfo.type);
                            i1 = chartdata.getSize();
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
                                        this.chartDataBuilder.add(bt, eachTechInfo);
                                        m += 1;
                                    } else if (bt > time) {
                                        m += 1;
                                        continue;
                                    } else if (bt < time) {
                                        this.chartDataBuilder.add(bt, null);
                                    }
                                } else {
                                    this.chartDataBuilder.add(bt, null);
                                }
                                k += 1;
                            }
                            this.targetChart.setChartData(this.chartDataBuilder);
                            TimeScale timescale = mainChart.getTimeScale();
                            this.targetChart.setTimeScale(timescale);
                            uiHandler.sendMessage(uiHandler
                                    .obtainMessage(100005,
                                                    this.targetChart));
                            return;
                        }
                        // For later responses, chart times the builder lacks are added first,
                        // judged against the builder's first time.
                        i1 = chartdata.getSize();
                        j = this.chartDataBuilder.getSize();
                        k = 0;
                        while (k < i1) {
                            long bt = chartdata.getTime(k);
                            if (j > 0) {
                                long time = this.chartDataBuilder.getTime(0);
                                if (bt != time) {
                                    if (bt < time) {
                                        k += 1;
                                    } else if (time < bt) {
                                        this.chartDataBuilder.insert(bt);
                                    }
                                } else {
                                    k += 1;
                                }
                            } else {
                                this.chartDataBuilder.insert(bt);
                            }
                        }
                        m = 1;
                        j = arrayOfLines.length;
                        k = this.chartDataBuilder.getSize();
                        i1 = 0;
                        // fill the received indicator values into the rows with the same time
                        while (m < j) {
                            eachTechInfo = arrayOfLines[m].split(delimiterRegex2);
                            long bt = this.chartDataBuilder.getTime(i1);
                            long time = Long.parseLong(eachTechInfo[0]);
                            if (bt == time) {
                                this.chartDataBuilder.set(i1, bt, eachTechInfo);
                                i1 += 1;
                                m += 1;
                            } else if (bt < time) {
                                i1 += 1;
                            } else if (bt > time) {
                                m += 1;
                            }
                        }
                        this.targetChart.updateChartData(this.chartDataBuilder, m);
                        uiHandler.sendMessage(uiHandler
                                .obtainMessage(100005,
                                                this.targetChart));
                    } catch (Exception exc) {
                        exc.printStackTrace();
                        uiHandler.sendMessage(uiHandler
                                .obtainMessage(100001,
                                                chartProperties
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
                                            chartProperties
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
                    requestData(this.periodInfo.code, chartContext.displayLabel,
                            chartdata.getRange(0).from,
                            chartdata.getRange(0).to);
                } else {
                    requestData(this.periodInfo.code, chartContext.displayLabel,
                            this.chartDataBuilder.getRange(0).to,
                            chartdata.getRange(0).to);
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
                                        stockItem.code, contextState.displayLabel,
                                        contextState.revertMode, preDate, dayNum, false);

                lastFrame = PublishTelegram.getInstance().publish(tstr, this);
            } else {
                String tstr = RequestBuilder.getInstance()
                        .buildChartQuery(
                                        stockItem.code,
                                        stockItem.marketType + stockItem.type,
                                        contextState.displayLabel, contextState.revertMode,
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
                        loadTechJson(stockItem.type, chartContext,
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
                        chartProperties.getProperty("GET_DATA_ERROR")));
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
                        chartProperties.getProperty("ERROR_PUBLISH_TIMEOUT")));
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
                        chartContext.timeLabel,
                        (int) ViewUtil.getScreenWidth(activity) / 7,
                        Math.min(ViewUtil.getTextSize(activity, 14), activity
                                .getResources().getDisplayMetrics().density * 16));
            }

            toggleOrientation();
            this.pendingUpdateCount = 0;
            this.dataLoaded = false;
            chartMode = 0;
            chartData = new ChartDataSet(chartContext.frequency, stockItem.code, 2);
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
                        chartProperties
                                .getProperty("GET_DATA_ERROR")));
            }
        }

        public void requestLatest() {
            // Expects at least one stored row and requests rows from the last stored time on. For
            // codes starting with N, two zeros are appended to that time.
            long curDate = chartData.getTime(chartData.getSize() - 1);
            if (chartContext.displayLabel.startsWith("N")) {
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
                        && (now - this.lastTickTime > refreshIntervals[chartSettings.refreshIntervalIndex])
                        && (hasPushUpdate) && (!isPaused)) {
                    hasPushUpdate = false;
                    this.lastTickTime = now;
                    // An empty data set gets a full load. Otherwise only rows after the last
                    // stored time are requested.
                    if (chartData.getSize() == 0) {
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
                                                    chartProperties
                                                            .getProperty("GET_DATA_ERROR")));
                        }
                    } else {
                        // the request expects a 14-digit time stamp
                        String lastDate = String
                                .valueOf(chartData.getTime(chartData
                                        .getSize() - 1));
                        while (lastDate.length() < 14) {
                            lastDate = lastDate + "0";
                        }
                        chartRefresher.requestPublish(lastDate, chartContext, "");
                    }
                }
                // The mode advances only when nothing is selected or in orientation 1, portrait.
                if ((!hasSelection) || (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)) {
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

    /**
     * A frequency chosen on the picker of stage (1: the bar in the chart, 2: the overlay picker):
     * the chart takes frequency index, keeps it for the page and the code, and loads its data
     * again; the overlay picker closes after a choice.
     */
    private void selectStage(int stage, int index) {
        chartContext.setFrequency(index);
        AppState.statusStore.putInt(ArgumentKeys.bundleKeys.frequencyKey, chartContext.periodIndex);
        int freq = chartContext.periodIndex;
        if (freq > 7) {
            freq -= 3;
        }
        saveFrequencyParam("TechParam_Frequency_" + chartCode, (byte) freq);
        chartData = null;
        loadChartLayers(chartSettings.mainType, chartSettings.mainIndicator);
        loadSubChart(0, chartSettings.sub1Indicator);
        loadSubChart(1, chartSettings.sub2Indicator);
        loadSubChart(2, chartSettings.sub3Indicator);
        refreshValues();
        if (chartRefresher == null) {
            chartRefresher = new ChartRefresher();
        }
        chartRefresher.loadData();
        if (stage == 2 && overlayView2 != null) {
            overlayView2.setVisibility(View.GONE);
        }
    }

    /**
     * The detail menu's choice at position when the page has no parent to hand it to (layout
     * type 1): the page handles it as its parent would, as result 107.
     */
    private void onMenuItemSelected(int position) {
        onActivityResult(107, position, null);
    }

    /** The stock's name was reset in landscape: the chart's own header shows it, the action bar stays hidden. */
    private void showLandscapeLayout() {
        if (getActionBar() != null) {
            getActionBar().hide();
        }
        rebuildChartView();
    }

    /** The stock's name was reset in portrait: the action bar shows again over the chart. */
    private void showPortraitLayout() {
        if (getActionBar() != null) {
            getActionBar().show();
        }
        rebuildChartView();
    }
}
