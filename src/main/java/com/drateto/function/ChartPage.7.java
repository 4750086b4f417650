package com.drateto.function;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.drateto.finance.chart.ChartColors;
import com.drateto.finance.chart.ChartPushHelper;
import com.drateto.finance.chart.ChartView;
import com.drateto.finance.chart.FuturesNumberChartView;
import com.drateto.finance.chart.TimeScale;
import com.drateto.finance.chart.TimeScaleDrawable;
import com.drateto.finance.chart.data.ChartDataSet;
import com.drateto.finance.chart.layer.ChartLayer;
import com.drateto.finance.chart.widget.ChartWidgetListener;
import com.drateto.finance.chart.widget.OnTouchListenerImp1;
import com.drateto.function.chart.ChartConfig;
import com.drateto.function.chart.PopupMenu;
import com.drateto.function.chart.SetupDialog;
import com.drateto.function.object.AppState;
import com.drateto.function.object.ArgumentKeys;
import com.drateto.function.object.StockItemListener;
import com.drateto.function.tracking.AnalyticsTracker;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.GlobalConfig;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.PropertyLoader;

import java.util.ArrayList;
import java.util.Properties;

import com.drateto.network.TelegramResponse;

public class ChartPage extends StockDetailFragment3 implements StockItemListener, View.OnClickListener,
        ChartView.ChartListener, ChartWidgetListener {
    /**
     * Message codes handled by uiHandler: 1 and 3 are used inline, 2 is STOCK_NAME_RESET, 6 and 7
     * are rotation, and 100004 is ACTION_FOR_RT. They must stay distinct.
     */
    private static final int MODE_ROTATE_TO_LANDSCAPE = 6;

    private int chartMode = 0;
    private boolean compactMode = false;
    private DataHandler refreshTimer;
    private RelativeLayout mainLayout = null;
    private RelativeLayout compositePanel = null;
    private STKItem stockItem;
    private String chartCode;
    private FuturesNumberChartView highChartView = null;
    private FuturesNumberChartView closeChartView = null;
    private FuturesNumberChartView futuresChart = null;
    private ChartView mainChart = null;
    private ChartView simpleChart = null;
    private ChartState chartContext;
    /**
     * Sub chart 1 starts in mode 2 and the other two start off (0). Index j lines up with
     * subCharts, subChartLayers and subValueIds.
     */
    private int[] subChartModes = {2, 0, 0};
    private ChartView[] subCharts = {null, null, null};
    private Properties chartProperties;
    private ChartConfig chartSettings;
    private ChartLayer[] subChartLayers = {null, null, null};
    private ArrayList<STKItem> stkItemList;
    private int defaultFrameIndex = 0;
    private ChartHandler uiHandler;
    private ChartDataSet chartData = null;
    private boolean isPaused = false;
    private TimeScaleDrawable chartDrawable = null;
    private int displayMode = -1;
    private ViewGroup mainValueGroup = null;
    private boolean firstDraw = true;
    private boolean chartEnabled2 = false;
    private OnTouchListenerImp1 touchListener = new OnTouchListenerImp1();
    /**
     * This field is static, so every ChartPage instance shares this layer.
     */
    private static ChartLayer downChartStyle;
    private LinearLayout frequencyBar;
    private LinearLayout bottomLayout;
    private View overlayView2;
    private boolean chartFullShown;
    private TextView boxHighText, changeLabel;
    private LinearLayout dataBar;
    int[] subValueIds = {IdRes.pnl_chart_sub1_value, IdRes.pnl_chart_sub2_value, IdRes.pnl_chart_sub3_value};
    private boolean isRefreshing;
    private boolean isSubMode = false;
    private View headerView;
    private int frequencyIndex;

    // frequency menu
    private class ChoiceItem implements PopupMenu.Item {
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

    @Override
    public void h2() {
        super.h2();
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
        AnalyticsTracker.getTracker().setEnabled(true);

        if (refreshTimer != null) {
            refreshTimer.restartTimer();

            // In non-compact mode the stock's request is sent again on resume. A failure is only
            // logged, so resume still completes.
            if (!compactMode)
                try {
                    PublishTelegram pTg = PublishTelegram.getInstance();
                    pTg.sendRequest(pTg.buildKey(stockItem.code, false), stockItem.code);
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
    public void i2(Bundle state) {
        super.i2(state);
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
        for (int i = 0; i < downChartStyle.size(); ++i) {
            int colorIndex = downChartStyle.getColorIndex(i);
            int color = ChartColors.colorOf(colorIndex);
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
        for (int i = downChartStyle.size(); i < 6; ++i) {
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

            for (int size = chartLayer.size(); i < size; ++i) {
                final int colorIndex = chartLayer.getColorIndex(i);
                final int color = ChartColors.colorOf(colorIndex);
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
            mainChart.redraw();

            if (GlobalConfig.buildNumber == 3) {
                if (config.getBoolean("Simple")) {
                    simpleChart.redraw();
                }
            }

            for (ChartView v : subCharts) {
                if (v != null) {
                    v.redraw();
                }
            }
            refreshCharts();
        } else {
            if (firstDraw) {
                mainChart.redraw();
                for (ChartView v : subCharts) {
                    if (v != null) {
                        v.redraw();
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
            PopupMenu.Item[][] item;
            // Markets "01" and "02", except type code "ZZ", get 11 entries including the revert
            // periods 8..10. All others get 8. Item ids equal periodIndex values, so the current
            // periodIndex marks the selected item.
            if ((marketCode.equals("01") || stockItem.marketType.equals("02")) && !stockItem.typeCode.equals("ZZ")) {
                item = new PopupMenu.Item[1][11];
            } else {
                item = new PopupMenu.Item[1][8];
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
                menu.showIn(popupWindow);
            } else {
                // Without a popup panel the menu is placed at 95% width and 80% height. Example: a
                // 1080x1920 layout gives (1026, 1536).
                menu.showAt(v, (int) (mainLayout.getWidth() * 0.95), (int) (mainLayout.getHeight() * 0.80));
            }

        } else if (v.getId() == IdRes.pnl_setup) {
            // Pending settings are committed before the setup dialog opens.
            chartSettings.commitChanges();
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
                    c1().H1(112, 0, null);
                }
            }

        } else if (v.getId() == IdRes.pnl_zoom) {
            handleBackAction();

        } else if (v.getId() == IdRes.btn_chart_main) {
            if (!compactMode) {
                String[] headers = new String[]{""};
                ChartConfig.Option[][] options = new ChartConfig.Option[1][];

                options[0] = ChartConfig.presets[0][0];
                PopupMenu menu = new PopupMenu(activity, this, 2,
                        chartProperties.getProperty("MAIN_TYPE"),
                        chartSettings.mainSelected, headers, options);
                View popupWindow = mainLayout.findViewById(IdRes.pnl_popup_window);
                if (null != popupWindow) {
                    menu.showIn(popupWindow);

                } else {
                    menu.showAt(v, (int) (mainLayout.getWidth() * 0.70),
                            (int) (mainLayout.getHeight() * 0.80));
                }
            }

        } else if (v.getId() == IdRes.btn_chart_main_point) {
            String[] headers = new String[]{"常用", "全部"};
            ChartConfig.Option[][] options = new ChartConfig.Option[2][];

            options[0] = chartSettings.chartGroups[0].toArray(new ChartConfig.Option[0]);
            options[1] = ChartConfig.presets[1][0];

            PopupMenu menu = new PopupMenu(activity, this, 3,
                    chartProperties.getProperty("MAIN_DIAGRAM_INDEX"),
                    chartSettings.diagramSelected, headers, options);
            View popupWindow = mainLayout.findViewById(IdRes.pnl_popup_window);
            if (null != popupWindow) {
                menu.showIn(popupWindow);

            } else {
                menu.showAt(v, (int) (mainLayout.getWidth() * 0.70),
                        (int) (mainLayout.getHeight() * 0.80));
            }

        } else if (v.getId() == IdRes.btn_chart_sub1) {
            showSubDiagramPopup(mainLayout, 4, chartSettings.sub1Index);

        } else if (v.getId() == IdRes.btn_chart_sub2) {
            showSubDiagramPopup(mainLayout, 5, chartSettings.sub2Index);

        } else if (v.getId() == IdRes.btn_chart_sub3) {
            showSubDiagramPopup(mainLayout, 9, chartSettings.sub3Index);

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
            selectChartIndex(select < chartData.getCount() - 1 ? select + 1 : select);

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
            chartSettings.fullMode = false;
            chartSettings.refreshView();

        } else if (v.getId() == IdRes.btnZoomToFull ||
                v.getId() == IdRes.btnZoomToFullStage3 ||
                v.getId() == IdRes.btnZoomToFullStage3Layout) {
            chartSettings.commitChanges();
            // The cast to byte holds every periodIndex, 0..10. h2 reads the value back under the
            // same key on resume.
            saveFrequencyParam("TechParam_Frequency_" + chartCode, (byte) chartContext.periodIndex);

            // Build 3 without "Simple" hands off through H1(103) instead of opening the technique
            // page directly.
            if (GlobalConfig.buildNumber == 3 && !config.getBoolean("Simple")) {
                c1().H1(103, 0, null);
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
                host.openPage(payload, 100, c1());
                AppState.store.putBoolean(ArgumentKeys.BundleKeys.techniqueShownKey, true);
            }
        } else if (v.getId() == IdRes.btnZoomToFullStage2 || v.getId() == IdRes.btnZoomToFullStage2Layout) {
            overlayView2.setVisibility(View.GONE);
            chartSettings.commitChanges();
            saveFrequencyParam("TechParam_Frequency_" + chartCode, (byte) chartContext.periodIndex);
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
            host.openPage(payload, 100, c1());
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
            handleBackAction();
            return;
        }

        if (GlobalConfig.buildNumber == 3) {
            if (config.getBoolean("Full")) {
                // All views are removed before the rebuilt layout is added, so the parent holds
                // only the new mainLayout.
                ViewGroup parent = (ViewGroup) q1();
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

            androidx.fragment.app.q transaction = W0().j();
            transaction.p(rootFragment);
            transaction.b(rootFragment.Y0(), rootFragment);
            transaction.j();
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

                W0().H0();
            }
        }

        // In build 3 every key, not only back, goes to handleBackAction and is consumed. The
        // landscape and newStockDetail cases above return first.
        if (GlobalConfig.buildNumber == 3) {
            handleBackAction();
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
            chartEnabled2 = PropertyLoader.supportsChart(activity, stockItem) && (stockItem.status != null) && (!stockItem.status.equals("")) && !stockItem.status.equals("1");
            ChartPushHelper.setPushState(chartEnabled2, stockItem);
            uiHandler.sendEmptyMessage(STOCK_NAME_RESET);

        } else if (type == EnumSet.ObserverType.STOCK_PUSH) {
            stockItem = AppState.store.getParcelable(ArgumentKeys.BundleKeys.stockItemKey);
            chartEnabled2 = PropertyLoader.supportsChart(activity, stockItem) && stockItem.status != null && !stockItem.status.equals("") && !stockItem.status.equals("1");
            ChartPushHelper.setPushState(chartEnabled2, stockItem);
            // The message carries the current stockItem as its obj.
            uiHandler.sendMessage(uiHandler.obtainMessage(ACTION_FOR_RT, stockItem));

        } else if (type == EnumSet.ObserverType.WINDOW_TOUCH) {
            uiHandler.sendMessage(uiHandler.obtainMessage(3, payload));
        }
    }

    @Override
    protected void onTelegramResult(TelegramResponse response) {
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
                    pTg.sendRequest(pTg.buildKey(stockItem.code, false), stockItem.code);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            g0();
        }
    }

    private final static int ACTION_FOR_RT = 100004;
    private final static int MODE_ROTATE_TO_PORTRAIT = 7;
    private final static int STOCK_NAME_RESET = 2;

}
