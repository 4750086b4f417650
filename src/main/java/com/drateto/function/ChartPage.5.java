package com.drateto.function;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.drateto.appwidget.format.VolumeFormat;
import com.drateto.finance.chart.ChartView;
import com.drateto.finance.chart.FractionMode;
import com.drateto.finance.chart.FuturesNumberChartView;
import com.drateto.finance.chart.TimeScale;
import com.drateto.finance.chart.TimeScaleDrawable;
import com.drateto.finance.chart.data.ChartDataSet;
import com.drateto.finance.chart.layer.ChartLayer;
import com.drateto.finance.chart.layer.IndicatorData;
import com.drateto.finance.chart.layer.TechLayer;
import com.drateto.finance.chart.widget.OnTouchListenerImp1;
import com.drateto.finance.chart.widget.OptionSelectListener;
import com.drateto.function.object.AppState;
import com.drateto.function.object.ArgumentKeys;
import com.drateto.function.object.StockItemListener;
import com.drateto.function.techchart.ChartConfig;
import com.drateto.function.techchart.PopupMenu;
import com.drateto.function.util.AppEventDispatcher;
import com.drateto.variable.object.GlobalConfig;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.widget.dialoghelper.ColorUtil;
import java.util.Properties;

public class ChartPage extends StockDetailFragment3 implements
        StockItemListener, View.OnClickListener, ChartView.ChartEventListener,
        OptionSelectListener {
    private static ChartLayer downChartStyle;
    private View fullscreenView;
    private int frequencyIndex;
    private ChartConfig chartSettings;
    private boolean chartFullShown;
    private String chartCode;
    private STKItem stockItem;
    private TechLayer chartLayer;
    private Properties chartProperties;
    private ChartState chartContext;
    private ChartHandler uiHandler;
    private RelativeLayout rootLayout;
    private View headerView;
    private LinearLayout frequencyBar;
    private LinearLayout dataBar;
    private TextView mainPriceText;
    private TextView highPriceLabel;
    private TextView changeText;
    private TextView closePriceLabel;
    private TextView changeLabel;
    private TextView volumeText;
    private LinearLayout crosshairLine;
    private TextView boxTimeText;
    private TextView boxOpenText;
    private TextView boxCloseText;
    private TextView boxHighText;
    private TextView boxLowText;
    private TextView boxVolumeText;
    private int chartMode = 0;
    private boolean hasSelection = false;
    private boolean compactMode = false;
    private RelativeLayout mainLayout = null;
    private RelativeLayout compositePanel = null;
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
    private int[] subChartModes = new int[] { 2, 0, 0 };
    private ChartView[] subCharts = new ChartView[] { null, null, null };
    private boolean[] chartEnabled = new boolean[] { false, false, false };
    private ChartRefresher chartRefresher = null;
    int[] subChartIds = new int[] { IdRes.chart_sub1, IdRes.chart_sub2,
            IdRes.chart_sub3 };
    private ChartDataSet chartData = null;
    private TimeScaleDrawable chartDrawable = null;
    private int displayMode = -1;
    private boolean chartEnabled2 = false;
    private String defaultPeriod = String.valueOf(300);
    private OnTouchListenerImp1 touchListener = new OnTouchListenerImp1();
    private TimeScale chartCursor = null;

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
            index = Math.min(chartData.size() - 1, Math.max(0, index));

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
                mainChart.shift(off);
                if (!(GlobalConfig.buildNumber == 3
                        && config.getBoolean("Simple"))) {

                } else {
                    simpleChart.shift(off);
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
                    chartSettings.diagramGroups[1]
                            .toArray(new ChartConfig.Entry[0]),
                    ChartConfig.presetGroups[2][0],
                    ChartConfig.presetGroups[2][1],
                    ChartConfig.presetGroups[2][2] };

        } else {
            tabs = new String[] { chartProperties.getProperty("COMMON"),
                    chartProperties.getProperty("PRICE_AND_VOLUME") };
            symbols = new ChartConfig.Entry[][] {
                    chartSettings.diagramGroups[1]
                            .toArray(new ChartConfig.Entry[0]),
                    ChartConfig.presetGroups[2][0] };
        }

        PopupMenu menu = new PopupMenu(activity, ChartPage.this, index,
                chartProperties.getProperty("SUB_DIAGRAM_INDEX"), timeIndex,
                tabs, symbols);

        // Uses the embedded panel when the layout has one. Otherwise the popup floats at 70% by
        // 80% of the layout size, so 1080 by 1600 gives 756 by 1280.
        View v2 = mainLayout.findViewById(IdRes.pnl_popup_window);
        if (v2 != null)
            menu.showIn(v2);
        else
            menu.show(v, (int) (mainLayout.getWidth() * 0.7),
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
            index = chartData.size() - 1;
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
            highPriceLabel.setTextColor(colorForChange(lastClose,
                    chartData.getOpen(index)));
            highChartView.setTextColor(colorForChange(lastClose,
                    chartData.getOpen(index)));
            boxOpenText.setTextColor(colorForChange(lastClose,
                    chartData.getOpen(index)));
            boxOpenFractionView.setTextColor(colorForChange(lastClose,
                    chartData.getOpen(index)));
        }
        // chartEnabled2 chooses between fraction views and plain text for each value. It is set in
        // onItemSelected2.
        if (chartEnabled2) {
            highPriceLabel.setVisibility(View.GONE);
            highChartView.setVisibility(View.VISIBLE);
            highChartView.setText(ColorUtil.formatFraction(chartData.getOpen(index),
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
            boxOpenFractionView.setText(ColorUtil
                            .formatFraction(chartData.getOpen(index),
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
            changeText.setTextColor(colorForChange(lastClose,
                    chartData.getClose(index)));
            futuresChart.setTextColor(colorForChange(lastClose,
                    chartData.getClose(index)));
            boxCloseText.setTextColor(colorForChange(lastClose,
                    chartData.getClose(index)));
            boxCloseFractionView.setTextColor(colorForChange(lastClose,
                    chartData.getClose(index)));
        }
        if (chartEnabled2) {
            changeText.setVisibility(View.GONE);
            futuresChart.setVisibility(View.VISIBLE);
            futuresChart.setText(ColorUtil
                            .formatFraction(chartData.getClose(index),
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
            boxCloseFractionView.setText(ColorUtil.formatFraction(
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
            closePriceLabel.setTextColor(colorForChange(lastClose,
                    chartData.getHigh(index)));
            closeChartView.setTextColor(colorForChange(lastClose,
                    chartData.getHigh(index)));
            boxHighText.setTextColor(colorForChange(lastClose,
                    chartData.getHigh(index)));
            boxHighFractionView.setTextColor(colorForChange(lastClose,
                    chartData.getHigh(index)));
        }

        if (chartEnabled2) {
            closePriceLabel.setVisibility(View.GONE);
            closeChartView.setVisibility(View.VISIBLE);
            closeChartView.setText(ColorUtil.formatFraction(chartData.getHigh(index),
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
            boxHighFractionView.setText(ColorUtil
                            .formatFraction(chartData.getHigh(index),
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
            changeLabel.setTextColor(colorForChange(lastClose,
                    chartData.getLow(index)));
            changeChartView.setTextColor(colorForChange(lastClose,
                    chartData.getLow(index)));
            boxLowText.setTextColor(colorForChange(lastClose,
                    chartData.getLow(index)));
            boxLowFractionView.setTextColor(colorForChange(lastClose,
                    chartData.getLow(index)));
        }

        if (chartEnabled2) {
            changeLabel.setVisibility(View.GONE);
            changeChartView.setVisibility(View.VISIBLE);
            changeChartView.setText(ColorUtil
                            .formatFraction(chartData.getLow(index),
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
            boxLowFractionView.setText(ColorUtil
                            .formatFraction(chartData.getLow(index),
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
        val = VolumeFormat.format(activity, stockItem.marketType, val);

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
                && item.fraction != null && !item.fraction.equals("") 
                && !item.fraction.equals("1");
        chartEnabled2 = isFraction;
        // Sets the shared FractionMode and the field together, so the chart and the data bar
        // format prices the same way.
        FractionMode.set(isFraction, item);


    }

    @Override
    public void G1(Bundle savedInstanceState) {
        super.G1(savedInstanceState);

        // Compact mode skips the orientation handling and the server load.
        if (!compactMode) {
            // 判斷當前螢幕類型
            if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                uiHandler.sendEmptyMessage(6);          
                if (getActionBar() != null) {
                    getActionBar().m();
                }
            }else {
                uiHandler.sendEmptyMessage(7);
            }
            
            loadItemFromServer();  
        }

        if (composite && GlobalConfig.buildNumber == 3 && config.getBoolean("Medium")) {
            Intent intent = new Intent();
            intent.putExtra("FunctionCode", config.getString("FunctionCode"));
            c1().onActivityResult(1, 0, intent);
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
                loadChartLayers(chartSettings.primaryParam, chartSettings.secondaryParam);

                loadSubChart(0, chartSettings.subParam1);
                loadSubChart(1, chartSettings.subParam2);
                loadSubChart(2, chartSettings.subParam3);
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

                selectChartIndex(chartCursor.cursor);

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
            chartFullShown = chartSettings.fullShown;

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
            
            loadChartLayers(chartSettings.primaryParam, chartSettings.secondaryParam); 

            loadSubChart(0, chartSettings.subParam1);
            loadSubChart(1, chartSettings.subParam2);
            loadSubChart(2, chartSettings.subParam3);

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
                c1().onActivityResult(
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
            chartSettings.primaryParam = (byte) p[0];
            loadChartLayers(chartSettings.primaryParam, chartSettings.secondaryParam);
        } else if (id == 3) { // changeSecondaryIndicator
            chartSettings.secondaryParam = (byte) p[0];
            loadChartLayers(chartSettings.primaryParam, chartSettings.secondaryParam);
            refreshValues();
        } else if (id == 4) { // changeSubIndicator0
            chartSettings.subParam1 = (byte) p[0];
            loadSubChart(0, chartSettings.subParam1);
            refreshValues();
        } else if (id == 5) { // changeSubIndicator1
            chartSettings.subParam2 = (byte) p[0];
            loadSubChart(1, chartSettings.subParam2);
            refreshValues();
        } else if (id == 9) { // changeSubIndicator2
            chartSettings.subParam3 = (byte) p[0];
            loadSubChart(2, chartSettings.subParam3);
            refreshValues();
        } else if (id == 6) { // 儲存當前參數的指標設定
            // downChartStyle is static and shared by every instance, and it must already be set
            // here. The layer is saved under the key "frequencyCode_chartCode".
            IndicatorData indicator = downChartStyle.getIndicator();
            chartSettings.saveLayer(indicator.getType(), String.valueOf(chartContext.frequencyCode) + "_" + chartCode, indicator);
            downChartStyle.setIndicator(indicator);
            refreshValues();
        } else if (id == 7) {
            // The first argument is the action and the second the sub chart slot, from 0 to 2.
            handleSubChartAction(p[0], 0, chartSettings.subParam1);
        } else if (id == 8) {
            handleSubChartAction(p[0], 1, chartSettings.subParam1);
        } else if (id == 10) {   
            handleSubChartAction(p[0], 2, chartSettings.subParam1);
        }
    }

}
