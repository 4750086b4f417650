package com.drateto.function;

import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.drateto.finance.chart.ChartLayerFactory;
import com.drateto.finance.chart.ChartView;
import com.drateto.finance.chart.FuturesNumberChartView;
import com.drateto.finance.chart.Layer;
import com.drateto.finance.chart.TimeScaleDrawable;
import com.drateto.finance.chart.u.ChartDataSet;
import com.drateto.finance.chart.v.ChartLayer;
import com.drateto.finance.chart.v.IndicatorData;
import com.drateto.finance.chart.w.ChartHelper;
import com.drateto.finance.chart.widget.ChartEventListener;
import com.drateto.finance.chart.widget.OnTouchListenerImp1;
import com.drateto.function.object.ArgumentKeys;
import com.drateto.function.object.AppState;
import com.drateto.function.object.StockItemListener;
import com.drateto.function.r9.ChartConfig;
import com.drateto.function.r9.PopupMenu;
import com.drateto.function.util.AppEventDispatcher;
import com.drateto.variable.object.GlobalConfig;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.variable.utility.ViewUtil;
import java.util.ArrayList;
import java.util.Properties;

/**
 * Technical chart page: a main chart with a lower layer, up to three sub charts, a data bar, a
 * data box and frequency pickers.
 */
public class ChartPage extends StockDetailFragment3 implements StockItemListener, View.OnClickListener, ChartView.OnChartEventListener, ChartEventListener {

    /** 主圖 layer */
    private static ChartLayer mainPriceLayer;

    /** 副圖 layer (主圖下方) */
    private static ChartLayer downChartStyle;

    /**
     * Shared by all instances and applied to both layers each time loadChartLayers runs.
     */
    private static int layerStyle;

    private ChartConfig chartSettings;

    private boolean chartFullShown;

    private String chartCode;

    private Properties chartProperties;

    private ChartState chartContext;

    /** 週期選擇 (stage 3) */
    private View headerView;

    /** 週期選擇 (stage 2) */
    private View overlayView2;

    private boolean compactMode = false;

    /** 圖型項目排版, chart, time, data, data box, ... */
    private RelativeLayout mainLayout = null, compositePanel = null;

    /** 圖型項目, data box */
    private LinearLayout boxLayout;

    /** 圖型項目, data */
    private LinearLayout dataBar;

    /** 圖型項目, time */
    private LinearLayout frequencyLayout;

    /** 圖型項目, time */
    private LinearLayout frequencyBar;  //for stage 3

    /** 圖型項目, time */
    private LinearLayout bottomLayout;  //for stage 2

    /** 圖型項目, data, time, open, hi, low, close, vol */
    private TextView mainPriceText, volumeText, highPriceLabel, changeText;

    /** 圖型項目, data, time, open, hi, low, close, vol */
    private TextView closePriceLabel, changeLabel;

    /** 圖型項目, data box, time, open, high, low, close, vol */
    private TextView boxTimeText, boxHighText, boxLowText, boxOpenText, boxCloseText, boxVolumeText;

    /** 圖型項目, data, data box */
    private FuturesNumberChartView boxOpenFractionView = null,
            boxHighFractionView = null,
            boxLowFractionView = null,
            boxCloseFractionView = null;

    /** 圖型項目, data, open, hi, low, close */
    private FuturesNumberChartView highChartView = null,
            closeChartView = null,
            changeChartView = null,
            futuresChart = null;

    private View fullscreenView;

    /** 主圖, 副圖 */
    private ChartView mainChart = null,simpleChart = null, subCharts[] = {null, null, null};

    private ChartRefresher chartRefresher = null;

    /**
     * Index i here must match the same index in subChartButtonIds, subChartControlIds and
     * subCharts, which all have three entries.
     */
    int[] subChartIds = {IdRes.chart_sub1, IdRes.chart_sub2, IdRes.chart_sub3};

    private ChartGestureListener gestureHandler = new ChartGestureListener();

    private ChartView fullChart = null;

    private ChartDataSet chartData = null;

    private TimeScaleDrawable chartDrawable = null;

    private int displayMode = -1;

    private boolean dataLoading = false;

    private OnTouchListenerImp1 touchListener = new OnTouchListenerImp1();

    int[] subChartButtonIds = {IdRes.btn_chart_sub1, IdRes.btn_chart_sub2, IdRes.btn_chart_sub3};

    int[] subChartControlIds = {IdRes.pnl_chart_sub1_ctrl, IdRes.pnl_chart_sub2_ctrl, IdRes.pnl_chart_sub3_ctrl};

    /**
     * Popup menu entry holding an id and a display name.
     */
    private class ChoiceItem implements PopupMenu.PopupItem {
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

        if(PropertyLoader.isUiTestMode(activity)) {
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
                        loadChartLayers(chartSettings.mainChartKey, chartSettings.lowChartKey);
                        loadSubChart(0, chartSettings.subChartKey1);
                        loadSubChart(1, chartSettings.subChartKey2);
                        loadSubChart(2, chartSettings.subChartKey3);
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
            chartDrawable.attach(timeView);
        } else {
            chartDrawable = mainChart.getTimeScaleDrawable();
            View timeView = mainLayout.findViewById(IdRes.pnl_time_scale);
            timeView.setBackgroundDrawable(chartDrawable);
            chartDrawable.attach(timeView);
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
                chartProperties = ChartHelper.loadProperties(activity);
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
        mainPriceLayer = ChartLayerFactory.create(chartEntry.key);
        downChartStyle = ChartLayerFactory.create(chartEntry_low.key);
        if (downChartStyle != null) {
            downChartStyle.setStyle(layerStyle);
            mainPriceLayer.setStyle(layerStyle);
            IndicatorData indicatorData = downChartStyle.getIndicator();
            if (indicatorData != null) {
                // The indicator is stored under the frequency code and chart code joined by "_";
                // for example, frequency code 5 and code X give "5_X". It is put back on the layer
                // only when saveIndicator returns true.
                if ( chartSettings.saveIndicator(indicatorData.getType(), String.valueOf( chartContext.frequencyCode )+"_"+chartCode, indicatorData)) {
                    downChartStyle.setIndicator(indicatorData);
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

}
