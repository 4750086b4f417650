package com.drateto.function;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.drateto.finance.chart.ChartView;
import com.drateto.finance.chart.FuturesNumberChartView;
import com.drateto.finance.chart.Layer;
import com.drateto.finance.chart.LayerFactory;
import com.drateto.finance.chart.TimeScale;
import com.drateto.finance.chart.data.ChartDataSet;
import com.drateto.finance.chart.layer.ChartLayer;
import com.drateto.finance.chart.layer.FullChartLayer;
import com.drateto.finance.chart.layer.IndicatorData;
import com.drateto.finance.chart.widget.ChartTouchCallback;
import com.drateto.finance.chart.widget.OnTouchListenerImp1;
import com.drateto.function.chart.ChartConfig;
import com.drateto.function.chart.PopupMenu;
import com.drateto.function.object.AppState;
import com.drateto.function.object.ArgumentKeys;
import com.drateto.function.object.StockItemListener;
import com.drateto.function.util.FunctionUtil;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.GlobalConfig;
import com.drateto.variable.object.STKItem;
import com.drateto.finance.sqlite.util.PreferenceStore;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.SlidingView;
import java.util.ArrayList;

/**
 * Stock chart page with one main chart, up to three sub-charts and an optional full-range chart.
 * The per-slot arrays below are parallel and indexed by chartId 0 to 2.
 */
public class ChartPage extends StockDetailFragment3 implements StockItemListener, View.OnClickListener, ChartView.ChartListener, ChartTouchCallback
{
    private class ChoiceItem implements PopupMenu.Item
    {
        public int id;
        public String name;

        public ChoiceItem(int id, String name)
        {
            this.id = id;
            this.name = name;
        }

        @Override
        public int getId(){return id;}
        @Override
        public String getName(){return name;}
    }
    private ChartConfig chartSettings;
    private boolean chartFullShown;
    private String chartCode;
    private STKItem stockItem;
    private FullChartLayer chartLayer;
    private ChartState chartContext;
    private ChartHandler uiHandler;
    private LinearLayout frequencyBar;
    private LinearLayout dataBar;
    private TextView highPriceLabel;
    private TextView changeLabel;
    private TextView boxHighText;
    private boolean hasSelection = false;
    private boolean compactMode = false;
    private RelativeLayout mainLayout = null;
    private RelativeLayout compositePanel = null;
    private FuturesNumberChartView closeChartView = null;
    private ChartView mainChart = null;
    private ChartView simpleChart = null;
    /**
     * Per-slot mode. A slot with mode 0 is skipped by layout and rebuild. Slot 0 starts at 2 and
     * the others at 0 until updateSubCharts shows them.
     */
    private int[] subChartModes = {2, 0, 0};
    private boolean[] chartVisibility = {false, false, false};
    private ChartView[] subCharts = {null, null, null};
    private ChartLayer[] subChartLayers = {null, null, null};
    private ChartDataCallback[] subChartListeners = {null, null, null};
    private boolean[] chartEnabled = {false, false, false};
    private ChartRefresher chartRefresher = null;
    /**
     * Must stay the same length and order as subCharts, because refreshChartLayout bounds its loop
     * by this array while indexing subCharts and subChartControlIds.
     */
    int[] subChartIds = {IdRes.chart_sub1, IdRes.chart_sub2, IdRes.chart_sub3};
    private ChartView fullChart = null;
    private ChartDataSet chartData = null;
    // set while the sliding title switches to another item
    private boolean dataLoaded = false;
    private boolean autoRefresh = true;
    private boolean firstDraw = true;
    private boolean chartEnabled2 = false;
    private OnTouchListenerImp1 touchListener = new OnTouchListenerImp1();
    int[] subChartButtonIds = {IdRes.btn_chart_sub1, IdRes.btn_chart_sub2, IdRes.btn_chart_sub3};
    int[] subChartControlIds = {IdRes.pnl_chart_sub1_ctrl, IdRes.pnl_chart_sub2_ctrl, IdRes.pnl_chart_sub3_ctrl};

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

        chartView.setDataSet(null);
        ChartConfig.Indicator item = chartSettings.getIndicator(period);

        if(item != null)
        {
            subChartLayers[chartId] = LayerFactory.create(item.code);
            if (subChartLayers[chartId] != null)
            {
                subChartLayers[chartId].setStockItem(stockItem);
                IndicatorData indicatorData = subChartLayers[chartId].getParameters();

                if(indicatorData != null)
                {
                    // Stored parameters are applied only when loadParameters reports success;
                    // otherwise the layer keeps its own defaults. The key has the form
                    // "<settingPrefix>_<chartCode>", so prefix "P" and code "X" give "P_X".
                    if(chartSettings.loadParameters(indicatorData.getKey(), String.valueOf(chartContext.settingPrefix) + "_" + chartCode, indicatorData))
                        subChartLayers[chartId].setParameters(indicatorData);
                }
            }

            ArrayList<Layer> layers = new ArrayList<Layer>();
            layers.add(subChartLayers[chartId]);

            subCharts[chartId].setLayers(layers);
            // dataSource 0 means the indicator is computed from the main chart's data. Any
            // separate fetch for this slot is cancelled, and the null listener later tells
            // refreshChartLayout to hand it chartData.
            if (item.dataSource == 0)
            {
                if(subChartListeners[chartId] != null)
                    subChartListeners[chartId].cancel();

                subChartListeners[chartId] = null;
                subCharts[chartId].setDataSet(chartData);
            }
            else
            {
                subCharts[chartId].setDataSet(null);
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
                subCharts[chartId].setChartFrequencyText(item.title);

            subCharts[chartId].invalidate();

            ((Button)mainLayout.findViewById(subChartButtonIds[chartId])).setText(item.title);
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

        if(GlobalConfig.uiMode == 3)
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
                subCharts[chartId].setDataSet(chartData);
            else if(chartVisibility[chartId])
            {
                // A slot with its own listener is requested only while visible and not yet
                // enabled. This avoids a second request on every layout pass.
                if(!chartEnabled[chartId])
                    subChartListeners[chartId].requestIndicator(chartId);
            }

        }

        if(fullChart != null)
            fullChart.setDataSet(chartData);

        // Clears the cursor before widths change, so no stale index is drawn.
        selectChartIndex(-1);
        mainChart.setWidthValueScale(unitWidth);

        if(GlobalConfig.uiMode == 3)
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

        if(GlobalConfig.uiMode == 3)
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

        if(GlobalConfig.uiMode == 3 && config.getBoolean("Full") == false)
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
                IndicatorData indicatorData = subChartLayers[chartId].getParameters();
                chartSettings.loadParameters(indicatorData.getKey(), String.valueOf(chartContext.settingPrefix) + "_" + chartCode, indicatorData);

                subChartLayers[chartId].setParameters(indicatorData);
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
        if(GlobalConfig.uiMode == 3)
        {
            boolean isSimpleView = config.getBoolean("Simple");
            if (isSimpleView)
            {
                Intent intent = new Intent();
                intent.putExtra("Area", config.getInt("Area"));
                intent.putExtra("ScrollStatus", scroll);
                c1().H1(102, 0, intent);
            }
            else
            {
                boolean isMedium = this.config.getBoolean("Medium");
                if (isMedium)
                {
                    Intent intent = new Intent();
                    intent.putExtra("Scroll", scroll);
                    c1().H1(2, 0, intent);
                }
            }

            return;
        }
        if(GlobalConfig.uiMode == 1 && GlobalConfig.usePager)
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
            int chartId = timeScale.cursorIndex;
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
            int chartId = timeScale.cursorIndex;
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
            int chartId = timeScale.cursorIndex;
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
        return new StringBuilder().append(chartContext.keyPrefix).append(chartContext.keySuffix).append(stockItem.code).append(compactMode ? "C" : "F").toString();
    }

    private void switchOrientation()
    {
        // While the activity is locked to landscape, the host resets orientation and handler
        // message 5 is not posted.
        if(activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
        {
            host.resetOrientation();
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

        if(chartSettings.subChartCount > 0)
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
        else if(chartSettings.subChartCount > 1)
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
        loadChartLayers(chartSettings.mainIndicator1, chartSettings.mainIndicator2);
        loadSubChart(0, chartSettings.subIndicator1);
        loadSubChart(1, chartSettings.subIndicator2);
        loadSubChart(2, chartSettings.subIndicator3);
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
            byte[] data = PreferenceStore.read(activity, key);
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
            host.setLevel2Enabled(GlobalConfig.isLevel2Required(stockItem));

        if(GlobalConfig.uiMode == 3)
        {
            boolean isSimpleView = config.getBoolean("Simple");
            if (isSimpleView)
                simpleChart.bindDataSet(null, true);
        }

        if(fullChart != null)
            fullChart.setDataSet(null);

        chartRefresher = new ChartRefresher();

        for(int chartId=0; chartId<subChartButtonIds.length; chartId++)
        {
            if(subCharts[chartId] == null)
                continue;

            subCharts[chartId].setDataSet(null);

            if(subChartModes[chartId] == 0 || subChartListeners[chartId] == null)
                continue;

            subChartListeners[chartId].cancel();

            ChartConfig.Indicator chartConfig = null;
            switch(chartId)
            {
                default:
                    chartConfig = null;
                    break;

                case 0:
                    chartConfig = chartSettings.getIndicator(chartSettings.subIndicator1);
                    break;

                case 1:
                    chartConfig = chartSettings.getIndicator(chartSettings.subIndicator2);
                    break;

                case 2:
                    chartConfig = chartSettings.getIndicator(chartSettings.subIndicator3);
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
        if(GlobalConfig.uiMode == 3 && config.getBoolean("Full"))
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
                    if(GlobalConfig.uiMode == 3)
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
                        if(GlobalConfig.uiMode == 0 || GlobalConfig.uiMode == 1 || GlobalConfig.uiMode == 2 || GlobalConfig.uiMode == 3)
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
                    else if(GlobalConfig.uiMode == 0 || GlobalConfig.uiMode == 1 || GlobalConfig.uiMode == 2 || GlobalConfig.uiMode == 3)
                        popupWindow.dismiss();
                }

                @Override
                public void onPreviousItem()
                {
                    // Set before switching so the rebuild for the new item keeps the current
                    // sliding setting. uiMode 3 leaves the move to the host through messages 106
                    // and 105.
                    dataLoaded = true;
                    if(GlobalConfig.uiMode == 2)
                        showPreviousItem();
                    else
                    if(GlobalConfig.uiMode == 3)
                        c1().H1(106, 0, null);
                    else
                    if(GlobalConfig.uiMode == 1)
                        showPreviousItem();
                    else
                    if(GlobalConfig.uiMode == 0)
                        showPreviousItem();
                }

                @Override
                public void onNextItem()
                {
                    dataLoaded = true;
                    if(GlobalConfig.uiMode == 2)
                        showNextItem();
                    else
                    if(GlobalConfig.uiMode == 3)
                        c1().H1(105, 0, null);
                    else
                    if(GlobalConfig.uiMode == 1)
                        showNextItem();
                    else
                    if(GlobalConfig.uiMode == 0)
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
                            secondarySlidingView.resetToggle();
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
}
