package com.drateto.function;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.FragmentTransaction;
import com.drateto.telegram.request.RequestBuilder;
import com.drateto.network.PushListener;
import com.drateto.variable.object.PushManager;
import com.drateto.network.TelegramCallback;
import com.drateto.network.TelegramEvent;
import com.drateto.network.TelegramResponse;
import com.drateto.finance.chart.ChartColors;
import com.drateto.finance.chart.ChartData;
import com.drateto.finance.chart.ChartView;
import com.drateto.finance.chart.Layer;
import com.drateto.finance.chart.LayerFactory;
import com.drateto.finance.chart.QuoteState;
import com.drateto.finance.chart.TimeScale;
import com.drateto.finance.chart.TimeScaleDrawable;
import com.drateto.finance.chart.data.ChartDataBuilder;
import com.drateto.finance.chart.data.ChartDataSet;
import com.drateto.finance.chart.layer.BackgroundLayer;
import com.drateto.finance.chart.layer.ChartLayer;
import com.drateto.finance.chart.layer.IndicatorData;
import com.drateto.finance.chart.layer.OverviewLayer;
import com.drateto.finance.chart.resource.ChartLabels;
import com.drateto.finance.chart.widget.OnTouchListenerImp1;
import com.drateto.finance.chart.widget.TouchEventListener;
import com.drateto.function.object.ActionCallback;
import com.drateto.function.object.AppState;
import com.drateto.function.object.ArgumentKeys;
import com.drateto.function.object.StockItemListener;
import com.drateto.function.techdiagram.ChartConfig;
import com.drateto.function.techdiagram.DetailPopup;
import com.drateto.function.techdiagram.PopupMenu;
import com.drateto.function.techdiagram.SetupDialog;
import com.drateto.function.techdiagram.TechParams;
import com.drateto.function.tracker.AnalyticsTracker;
import com.drateto.function.util.FunctionUtil;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.GlobalConfig;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.finance.sqlite.util.PreferenceStore;
import com.drateto.variable.utility.ScreenInfo;
import com.drateto.variable.utility.StockUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.SlidingView;
import com.drateto.widget.dialog.DialogHelper;

import java.lang.reflect.Array;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Properties;

public class TechDiagramFragment extends StockDetailFragment3 implements StockItemListener, View.OnClickListener, ChartView.OnChartEventListener, TouchEventListener
{
  private static ChartLayer mainLayer;
  private static ChartLayer mainPointLayer;
  private static int decimalPlaces = 0;
  private LinearLayout valueLayout;
  private ChartConfig chartConfig;
  private boolean isFullChart;
  private String paramSuffix;
  private STKItem stockItem;
  private ArrayList<STKItem> itemList;
  private OverviewLayer indicatorLayer;
  private int lastIndex;
  private RelativeLayout progressBar;
  private View freqSelectLayout;
  private LinearLayout freqButtons;
  private LinearLayout dataBar;
  private int chartWidth, chartHeight;
  private RelativeLayout timeLayout;
  private boolean isRotated;
  private RelativeLayout openLayout, highLayout, lowLayout, closeLayout;
  private int selectedPosition;
  private TextView frequencyLabel, productName, productTime, productOpen, productHigh, productLow, productClose;
  private Button frequencyButton;
  private View setupBar;
  private int crosshairMode = 0;
  private boolean stockPanelShown = false;
  private boolean selectMode = false;
  private boolean initialScroll = true;
  private boolean isStockDetailFrame = false;
  private RelativeLayout mainLayout = null, compositeLayout = null;
  private ChartView mainChart = null, compositeMainChart = null;
  private int[] subState = { 2, 0, 0 };
  private boolean[] subEnabled = { false, false, false };
  private ChartView[] subCharts = { null, null, null };
  private ChartLayer[] subLayers = { null, null, null };
  private ChartDataLoader[] subLoaders = { null, null, null };
  private PublishDataLoader publishLoader = null;
  int[] subChartIds = { IdRes.chart_sub1, IdRes.chart_sub2, IdRes.chart_sub3 };
  private long[] refreshIntervals = { 5000L, 10000L, 20000L, 30000L, Long.MAX_VALUE };
  private TouchHandler touchHandler = new TouchHandler();
  private ChartView fullChart = null;
  private int itemPosition = 0;
  private Properties labels;
  private RefreshTimer tickTimer;
  private FrequencyConfig frequency;
  private ChartDataSet chartData;
  private MessageHandler uiHandler;
  private boolean destroyed;
  private boolean frequencyPanelResized;
  private boolean hasPush;
  private boolean paused;
  private TimeScaleDrawable timeScaleDrawable;
  private int windowState;
  private ViewGroup valueContainer;
  private boolean pendingToast;
  private boolean quoteFlag;
  private OnTouchListenerImp1 chartTouchListener;
  int[] subValueIds;
  int[][] upDownIcons;
  private LinearLayout timeBar;
  private int requestId;
  private Handler callbackHandler;
  int[] zoomButtonIds;
  int[] subButtonIds;
  private TimeScale savedTimeScale;
  int[] subControlIds;
  private AdapterView.OnItemClickListener itemClickListener;
  private ListPopupWindow listPopup;
  private StockDetailFragment3.PopupListAdapter listAdapter;
  private SlidingView slidingTitle;
  private SlidingView titleSlidingView;
  private boolean fromStockDetailFrame;

  public TechDiagramFragment()
  {
    CommonUtility.init(activity);
    labels = ChartLabels.load(activity);
    tickTimer = new RefreshTimer();
    frequency = new FrequencyConfig();
    chartData = null;
    uiHandler = new MessageHandler();
    destroyed = false;
    frequencyPanelResized = false;
    hasPush = false;
    paused = false;
    timeScaleDrawable = null;
    windowState = -1;
    valueContainer = null;
    pendingToast = false;
    quoteFlag = false;
    chartTouchListener = new OnTouchListenerImp1();
    subValueIds = new int[] { IdRes.pnl_chart_sub1_value, IdRes.pnl_chart_sub2_value, IdRes.pnl_chart_sub3_value };

    upDownIcons = new int[][] {
        { DrawableRes.img_ico_value_up1, DrawableRes.img_ico_value_dn1 }, { DrawableRes.img_ico_value_up2, DrawableRes.img_ico_value_dn2 }, { DrawableRes.img_ico_value_up3, DrawableRes.img_ico_value_dn3 },
        { DrawableRes.img_ico_value_up4, DrawableRes.img_ico_value_dn4 }, { DrawableRes.img_ico_value_up5, DrawableRes.img_ico_value_dn5 }, { DrawableRes.img_ico_value_up6, DrawableRes.img_ico_value_dn6 } };
    timeBar = null;
    requestId = -999;

    callbackHandler = new Handler(new Handler.Callback()
    {
      @Override
      public boolean handleMessage(Message msg)
      {
        switch(msg.what)
        {
        case 6:
          if(productName != null)
            UICalculator.setTextAutoFit(productName, stockItems.get(selectedIndex).name, chartWidth / 6, (int) UICalculator.dpToPx(activity, 12));
          if((frequencyLabel != null) && (frequencyButton != null))
            UICalculator.setTextAutoFit(frequencyLabel, frequencyButton.getText().toString(), chartWidth / 6, (int) UICalculator.dpToPx(activity, 12));
          return true;
        }
        return false;
      }
    });
    zoomButtonIds = new int[] { IdRes.btn_chart_sub1_zoom, IdRes.btn_chart_sub2_zoom, IdRes.btn_chart_sub3_zoom };
    subButtonIds = new int[] { IdRes.btn_chart_sub1, IdRes.btn_chart_sub2, IdRes.btn_chart_sub3 };
    savedTimeScale = null;
    subControlIds = new int[] { IdRes.pnl_chart_sub1_ctrl, IdRes.pnl_chart_sub2_ctrl, IdRes.pnl_chart_sub3_ctrl };
    itemClickListener = new AdapterView.OnItemClickListener()
    {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id)
      {
        listPopup.dismiss();
        int build = GlobalConfig.buildNumber;
        if (build == 3)
        {
          getParentFragment().onActivityResult(107, position, null);
        }
        else if (build == 1)
        {
          selectItem(position);
        }
      }
    };
  }

  private void createChartViews()
  {
    LayoutInflater inflater = activity.getLayoutInflater();
    mainLayout = (RelativeLayout)inflater.inflate(LayoutIds.tv_fragment_tech_diagram_chart, null, false);
    compositeLayout = (RelativeLayout)inflater.inflate(LayoutIds.fragment_tech_diagram_chart_composite, null, false);
    mainLayout.setBackgroundResource(DrawableRes.shape_black);
    compositeLayout.setBackgroundResource(DrawableRes.shape_black);
    if(GlobalConfig.buildNumber == 3 && config.getBoolean("Simple"))
    {
      timeBar = (LinearLayout)compositeLayout.findViewById(IdRes.pnl_time);
    }
    else
    {
      timeBar = (LinearLayout)mainLayout.findViewById(IdRes.pnl_time);
    }
    if(isStockDetailFrame && windowState == 2)
    {
      timeBar.setVisibility(View.VISIBLE);
    }
    else
    {
      timeBar.setVisibility(View.VISIBLE);
    }
    mainLayout.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        tickTimer.postpone();
        if (crosshairMode == 3)
        {
          selectMode = false;
          selectIndex(-1);
        }
        else
        {
          selectMode = true;
          int idx;
          if (initialScroll)
          {
            initialScroll = false;
            idx = chartData.getSize() - 1;
          }
          else
          {
            idx = lastIndex;
          }
          if (idx == -1)
          {
            selectIndex(mainChart.getTimeScale().end);
          }
          else
          {
            selectIndex(idx);
          }
        }
      }
    });
    mainLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
    {
      @Override
      public void onGlobalLayout()
      {
        if (Build.VERSION.SDK_INT < 16)
        {
          mainLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        }
        else
        {
          mainLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
        chartWidth = mainLayout.getWidth();
        chartHeight = mainLayout.getHeight();
        callbackHandler.sendEmptyMessage(6);
      }
    });
    dataBar = (LinearLayout)mainLayout.findViewById(IdRes.panel_data_bar);
    dataBar.setVisibility(View.GONE);
    TextView lblTime = (TextView)dataBar.findViewById(IdRes.txt_time);
    TextView lblOpen = (TextView)dataBar.findViewById(IdRes.txt_open);
    TextView lblClose = (TextView)dataBar.findViewById(IdRes.txt_close);
    TextView lblHigh = (TextView)dataBar.findViewById(IdRes.txt_hi);
    TextView lblLow = (TextView)dataBar.findViewById(IdRes.txt_low);
    TextView lblVol = (TextView)dataBar.findViewById(IdRes.txt_vol);
    timeLayout = (RelativeLayout)mainLayout.findViewById(IdRes.tv_time_layout);
    timeLayout.setVisibility(View.INVISIBLE);
    openLayout = (RelativeLayout)mainLayout.findViewById(IdRes.tv_open_layout);
    openLayout.setVisibility(View.INVISIBLE);
    highLayout = (RelativeLayout)mainLayout.findViewById(IdRes.tv_high_layout);
    highLayout.setVisibility(View.INVISIBLE);
    lowLayout = (RelativeLayout)mainLayout.findViewById(IdRes.tv_low_layout);
    lowLayout.setVisibility(View.INVISIBLE);
    closeLayout = (RelativeLayout)mainLayout.findViewById(IdRes.tv_close_layout);
    closeLayout.setVisibility(View.INVISIBLE);
    frequencyLabel = (TextView)mainLayout.findViewById(IdRes.tech_prdouct_frequency);
    productName = (TextView)mainLayout.findViewById(IdRes.tech_product_name);
    productTime = (TextView)mainLayout.findViewById(IdRes.tech_product_time);
    productOpen = (TextView)mainLayout.findViewById(IdRes.tech_product_open);
    productHigh = (TextView)mainLayout.findViewById(IdRes.tech_product_high);
    productLow = (TextView)mainLayout.findViewById(IdRes.tech_product_low);
    productClose = (TextView)mainLayout.findViewById(IdRes.tech_product_close);
    dataBar.findViewById(IdRes.pnl_data_bar_hide).setOnClickListener(this);
    dataBar.findViewById(IdRes.pnl_data_bar_close).setOnClickListener(this);

    setupBar = mainLayout.findViewById(IdRes.panel_setup_bar);
    setupBar.setVisibility(View.GONE);
    mainLayout.findViewById(IdRes.btn_chart_main).setOnClickListener(this);

    valueLayout = (LinearLayout)mainLayout.findViewById(IdRes.main_chart_value_layout);
    valueLayout.setVisibility(View.GONE);
    mainLayout.findViewById(IdRes.pnl_chart_sub1).setVisibility(View.GONE);
    if (GlobalConfig.buildNumber == 3)
    {
      freqSelectLayout = mainLayout.findViewById(IdRes.frequencySelectLayoutStage3);
    }
    else
    {
      freqSelectLayout = mainLayout.findViewById(IdRes.frequencySelectLayout);
    }

    if (GlobalConfig.buildNumber == 3)
    {
      if(config.getBoolean("Simple"))
      {
        freqButtons = (LinearLayout)compositeLayout.findViewById(IdRes.frequencySelectStage3);
      }
      else
      {
        freqButtons = (LinearLayout)mainLayout.findViewById(IdRes.frequencySelectStage3);
      }
    }
    else
    {
      freqButtons = (LinearLayout)mainLayout.findViewById(IdRes.frequencySelect);
    }
    frequency.select(AppState.bundle.getInt(ArgumentKeys.Key.TECH_FREQUENCY));
    if(freqButtons != null)
    {
      LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0F);
      params.setMargins(0, 0, (int)UICalculator.dpToPx(activity, 1), 0);
      float text_size = 999F;
      for(int i = 0; i < 8; i++)
      {
        Button btn;
        if(GlobalConfig.buildNumber == 3)
        {
          btn = (Button)inflater.inflate(LayoutIds.radio_button_for_tech_diagram_stage3, freqButtons, false);
        }
        else
        {
          btn = (Button)inflater.inflate(LayoutIds.radio_button_for_tech_diagram, freqButtons, false);
        }
        btn.setId(i);
        btn.setTag(Integer.valueOf(i));
        btn.setOnClickListener(new View.OnClickListener()
        {
          @Override
          public void onClick(View v)
          {
            if (GlobalConfig.buildNumber == 3)
            {
              for(int j = 0; j < 8; j++)
              {
                ((Button)freqButtons.getChildAt(j)).setSelected(false);
              }
              v.setSelected(true);
            }
            else
            {
              for(int j = 0; j < 8; j++)
              {
                freqButtons.getChildAt(j).setBackgroundResource(0);
              }
              v.setBackgroundResource(DrawableRes.shape_gray);
            }
            frequency.select(v.getId());
            AppState.bundle.putInt(ArgumentKeys.Key.TECH_FREQUENCY, frequency.index);
            int freq_pos = frequency.index;

            freq_pos = freq_pos > 7 ? freq_pos - 3 : freq_pos;
            saveFrequencyParam("TechParam_Frequency_" + paramSuffix, (byte)freq_pos);
            if (GlobalConfig.buildNumber == 3)
            {
              Intent intent = new Intent();
              intent.putExtra("functionName", "TechnicalDiagram");
              intent.putExtra("action", "frequencySelect");
              intent.putExtra("data", freq_pos);
              getParentFragment().onActivityResult(110, 0, intent);
            }
            chartData = null;
            updateMainLayers(chartConfig.mainType, chartConfig.mainIndicator);
            updateSubLayers(0, chartConfig.sub1Indicator);
            updateSubLayers(1, chartConfig.sub2Indicator);
            updateSubLayers(2, chartConfig.sub3Indicator);
            refreshValueLabels();
            try
            {
              publishLoader.load();
            }
            catch(Exception e)
            {
              publishLoader = new PublishDataLoader();
              publishLoader.load();
              e.printStackTrace();
            }
          }
        });
        float length = UICalculator.measureTextSize(btn, new FrequencyConfig(i).label, (int)(UICalculator.getScreenWidth(activity) / 16.0F), UICalculator.dpToPx(activity, 12), -1);
        if(length < text_size) text_size = length;
        if(GlobalConfig.buildNumber == 3)
        {
          freqButtons.addView(btn, params);
        }
        else
        {
          freqButtons.addView(btn);
        }
        if(i == AppState.bundle.getInt(ArgumentKeys.Key.TECH_FREQUENCY))
        {
          if(GlobalConfig.buildNumber == 3)
          {
            btn.setBackgroundResource(DrawableRes.bg_btn_radio_stage3);
          }
          else
          {
            btn.setBackgroundResource(DrawableRes.shape_gray);
          }
        }
      }
      // apply the smallest measured text size to every frequency button
      for(int i = 0; i < freqButtons.getChildCount(); i++)
      {
        if(activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
        {
          UICalculator.setAutoText((Button)freqButtons.getChildAt(i), new FrequencyConfig(i).label, (int)(UICalculator.getScreenWidth(activity) / 16.0F), text_size, -1);
        }
      }
    }
    else
    {
      freqSelectLayout = new View(activity);
    }
    frequencyButton = (Button)mainLayout.findViewById(IdRes.btn_frequency);
    frequencyButton.setOnClickListener(this);
    frequencyButton.setText(frequency.label);
    Button zoomButton;
    if (GlobalConfig.buildNumber == 3)
    {
      zoomButton = (Button)mainLayout.findViewById(IdRes.btnZoomToFullStage3);
    }
    else
    {
      zoomButton = (Button)mainLayout.findViewById(IdRes.btnZoomToFull);
    }
    if(zoomButton != null) zoomButton.setOnClickListener(this);

    mainLayout.findViewById(IdRes.pnl_inquiry).setOnClickListener(this);
    mainLayout.findViewById(IdRes.pnl_setup).setOnClickListener(this);
    View rotate = mainLayout.findViewById(IdRes.pnl_rotate);
    if(rotate != null) rotate.setOnClickListener(this);
    mainChart = (ChartView)mainLayout.findViewById(IdRes.chart_main);
    compositeMainChart = (ChartView)compositeLayout.findViewById(IdRes.chart_main);
    mainChart.setOnChartEventListener(this);

    mainLayout.findViewById(IdRes.img_move_left).setOnClickListener(this);
    mainLayout.findViewById(IdRes.zoom_in).setOnClickListener(this);
    mainLayout.findViewById(IdRes.zoom_out).setOnClickListener(this);
    mainLayout.findViewById(IdRes.img_move_right).setOnClickListener(this);
    mainLayout.findViewById(IdRes.btn_chart_main_point).setOnClickListener(this);
    if(GlobalConfig.buildNumber == 3 && config.getBoolean("Simple"))
    {
      timeScaleDrawable = compositeMainChart.getTimeScaleDrawable();
      View pnl = compositeLayout.findViewById(IdRes.pnl_time_scale);
      pnl.setBackgroundDrawable(timeScaleDrawable);
      timeScaleDrawable.attachTo(pnl);
    }
    else
    {
      timeScaleDrawable = mainChart.getTimeScaleDrawable();
      View pnl = mainLayout.findViewById(IdRes.pnl_time_scale);
      pnl.setBackgroundDrawable(timeScaleDrawable);
      timeScaleDrawable.attachTo(pnl);
    }
    for(int i = 0; i < subChartIds.length; i++)
    {
      subCharts[i] = (ChartView)mainLayout.findViewById(subChartIds[i]);
      if(subCharts[i] != null)
      {
        mainLayout.findViewById(subButtonIds[i]).setOnClickListener(this);
        mainLayout.findViewById(subControlIds[i]).setOnClickListener(this);
      }
    }
    View chartFull = mainLayout.findViewById(IdRes.pnl_chart_full);
    if(chartFull != null)
    {
      fullChart = (ChartView)chartFull.findViewById(IdRes.chart_full);
      chartFull.findViewById(IdRes.pnl_chart_full_ctrl).setOnClickListener(this);
      if(!isFullChart)
      {
        chartFull.setVisibility(View.GONE);
      }
    }

    int uw = chartConfig.getUnitWidth();
    if(uw > 3)
    {
      mainChart.setUnitWidth(uw);
      compositeMainChart.setUnitWidth(uw);
      for(int i = 0; i < subChartIds.length; i++)
      {
        if(subCharts[i] != null) subCharts[i].setUnitWidth(uw);
      }
    }
    setupSubCharts(true);
    chartTouchListener.init(activity, touchHandler);
    if(activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
    {
      try
      {
        ((TextView)mainLayout.findViewById(IdRes.pnl_setup_setting)).setText(labels.getProperty("SETTING"));
        ((TextView)mainLayout.findViewById(IdRes.pnl_inquiry_findprice)).setText(labels.getProperty("FIND_PRICE"));
      }
      catch(Exception e)
      {
        e.printStackTrace();
        labels = ChartLabels.load(activity);
        ((TextView)mainLayout.findViewById(IdRes.pnl_setup_setting)).setText(labels.getProperty("SETTING"));
        ((TextView)mainLayout.findViewById(IdRes.pnl_inquiry_findprice)).setText(labels.getProperty("FIND_PRICE"));
      }
    }
    ((TextView)dataBar.findViewById(IdRes.lbl_time)).setText(labels.getProperty("LABEL_TIME"));
    ((TextView)dataBar.findViewById(IdRes.lbl_open)).setText(labels.getProperty("LABEL_OPEN"));
    ((TextView)dataBar.findViewById(IdRes.lbl_hi)).setText(labels.getProperty("LABEL_HI"));
    ((TextView)dataBar.findViewById(IdRes.lbl_low)).setText(labels.getProperty("LABEL_LOW"));
    ((TextView)dataBar.findViewById(IdRes.lbl_close)).setText(labels.getProperty("LABEL_CLOSE"));
    ((TextView)dataBar.findViewById(IdRes.lbl_vol)).setText(labels.getProperty("LABEL_VOLUME"));
  }

  private void updateMainLayers(byte mainId, byte pointId)
  {
    ChartConfig.Entry mainEntry = chartConfig.getEntry(mainId);
    ChartConfig.Entry pointEntry = chartConfig.getEntry(pointId);
    mainLayer = LayerFactory.create(mainEntry.layerType);
    mainPointLayer = LayerFactory.create(pointEntry.layerType);
    if(mainPointLayer != null)
    {
      mainPointLayer.setDecimal(decimalPlaces);
      mainLayer.setDecimal(decimalPlaces);
      IndicatorData mainPointModel = mainPointLayer.getIndicatorData();
      if(mainPointModel != null && chartConfig.loadIndicatorParams(mainPointModel.getKey(), String.valueOf(frequency.dataType) + "_" + paramSuffix, mainPointModel))
      {
        mainPointLayer.setIndicatorData(mainPointModel);
      }
    }
    ArrayList<Layer> layers = new ArrayList<Layer>();
    if(GlobalConfig.buildNumber == 2)
    {
      if(AppState.bundle.getInt(ArgumentKeys.Key.WINDOW_STATUS) == 2)
      {
        layers.add(new BackgroundLayer());
        mainLayer.setOverlay(Boolean.TRUE);
      }
      else if(composite)
      {
        mainLayer.setOverlay(Boolean.TRUE);
      }
    }
    else if(GlobalConfig.buildNumber == 3)
    {
      if(config.getBoolean("Simple"))
      {
        layers.add(new BackgroundLayer());
        mainLayer.setOverlay(Boolean.TRUE);
      }
      else if(config.getBoolean("Medium"))
      {
        mainLayer.setOverlay(Boolean.TRUE);
      }
    }
    layers.add(mainLayer);
    layers.add(mainPointLayer);
    mainChart.setLayers(layers);
    mainChart.resetLayers();
    mainChart.invalidate();
    compositeMainChart.setLayers(layers);
    compositeMainChart.resetLayers();
    compositeMainChart.invalidate();
    ((Button)mainLayout.findViewById(IdRes.btn_chart_main)).setText(mainLayer.getName());
    ((Button)mainLayout.findViewById(IdRes.btn_chart_main_point)).setText(mainPointLayer.getName());
    chartConfig.save();
  }

  private void updateSubLayers(int idx, byte id)
  {
    if(subCharts[idx] == null) return;
    subCharts[idx].setChartData(null);
    ChartConfig.Entry entry = chartConfig.getEntry(id);
    subLayers[idx] = LayerFactory.create(entry.layerType);
    if(subLayers[idx] != null)
    {
      subLayers[idx].setStockItem(stockItem);
      IndicatorData model = subLayers[idx].getIndicatorData();
      if(model != null && chartConfig.loadIndicatorParams(model.getKey(), String.valueOf(frequency.dataType) + "_" + paramSuffix, model))
      {
        subLayers[idx].setIndicatorData(model);
      }
    }
    ArrayList<Layer> layers = new ArrayList<Layer>();
    layers.add(subLayers[idx]);
    subCharts[idx].setLayers(layers);
    if(entry.source == 0)
    {
      if(subLoaders[idx] != null) subLoaders[idx].cancel();
      subLoaders[idx] = null;
      subCharts[idx].setChartData(chartData);
    }
    else
    {
      subCharts[idx].setChartData(null);
      subLoaders[idx] = new ChartDataLoader(stockItem, subCharts[idx], entry);
      subLoaders[idx].load();
    }
    TimeScale timeScale = mainChart.getTimeScale();
    subCharts[idx].setTimeScale(timeScale);
    subCharts[idx].invalidate();
    Button btn = (Button)mainLayout.findViewById(subButtonIds[idx]);
    btn.setText(entry.name);
    chartConfig.save();
  }

  private void refreshAllCharts()
  {
    hideProgress();
    mainChart.setChartData(chartData);
    compositeMainChart.setChartData(chartData);
    int maxWidth = mainChart.getValueScaleWidth();
    for(int i = 0; i < 3; i++)
    {
      if(subState[i] != 0 && subCharts[i] != null)
      {
        if(subLoaders[i] == null) subCharts[i].setChartData(chartData);
        else subLoaders[i].load();
        if(subEnabled[i]) maxWidth = Math.max(maxWidth, subCharts[i].getValueScaleWidth());
      }
    }
    if(fullChart != null) fullChart.setChartData(chartData);
    selectIndex(-1);
    mainChart.setWidthValueScale(maxWidth);
    compositeMainChart.setWidthValueScale(maxWidth);
    View ctrl = mainLayout.findViewById(IdRes.pnl_chart_ctrl);
    RelativeLayout.LayoutParams ctrlParams = (RelativeLayout.LayoutParams)ctrl.getLayoutParams();
    ctrlParams.rightMargin = maxWidth + 10;
    ctrl.setLayoutParams(ctrlParams);
    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(maxWidth, LinearLayout.LayoutParams.MATCH_PARENT);
    mainLayout.findViewById(IdRes.pnl_space).setLayoutParams(lp);
    if(GlobalConfig.buildNumber == 3 && config.getBoolean("Simple"))
    {
      compositeLayout.findViewById(IdRes.pnl_time_scale_ctrl).setLayoutParams(lp);
    }
    else
    {
      mainLayout.findViewById(IdRes.pnl_time_scale_ctrl).setLayoutParams(lp);
    }
    for(int i = 0; i < subChartIds.length; i++)
    {
      if(subState[i] != 0 && subCharts[i] != null)
      {
        mainLayout.findViewById(subControlIds[i]).setLayoutParams(lp);
        subCharts[i].setWidthValueScale(maxWidth);
      }
    }
    syncTimeScale();
    if(isFullChart)
    {
      mainLayout.findViewById(IdRes.pnl_chart_full_ctrl).setLayoutParams(lp);
    }
    else
    {
      mainLayout.findViewById(IdRes.pnl_chart_full).setVisibility(View.GONE);
    }
    mainLayout.findViewById(IdRes.pnl_time_scale).refreshDrawableState();
    if(GlobalConfig.buildNumber == 3 && !config.getBoolean("Full"))
    {
      compositeLayout.findViewById(IdRes.pnl_time_scale).refreshDrawableState();
    }
    updateDataBar();
    refreshValueLabels();
  }

  private void handleSubAction(int action, int targetIdx, byte indicatorId)
  {
    if(action == 0)
    {
      IndicatorData model = subLayers[targetIdx].getIndicatorData();
      chartConfig.loadIndicatorParams(model.getKey(), String.valueOf(frequency.dataType) + "_" + paramSuffix, model);
      subLayers[targetIdx].setIndicatorData(model);
      refreshValueLabels();
    }
    else if(action == 1)
    {
      setSubMode(targetIdx, 3);
    }
    else if(action == 2)
    {
      setSubMode(targetIdx, 1);
    }
    else if(action == 3)
    {
      setSubMode(targetIdx, 2);
    }
  }

  private boolean zoomByWidth(float focus, int count)
  {
    int width = mainChart.chartArea.width / count;
    if(width > 3 && width < 90)
    {
      chartConfig.setUnitWidth(width);
      mainChart.zoomTo(width, focus);
      int selected = mainChart.getTimeScale().selected;
      syncTimeScale();
      if(selected != -1)
      {
        selectIndex(selected);
      }
      return true;
    }
    return false;
  }

  private void zoomIn()
  {
    int width = mainChart.getUnitWidth() + 1;
    if(width < 90)
    {
      chartConfig.setUnitWidth(width);
      mainChart.setUnitWidth(width);
      int selected = mainChart.getTimeScale().selected;
      if(isStockDetailFrame)
      {
        mainChart.moveToEnd();
      }
      syncTimeScale();
      if(selected != -1)
      {
        selectIndex(selected);
      }
    }
  }

  private void zoomOut()
  {
    int width = mainChart.getUnitWidth() - 1;
    if(width > 3)
    {
      chartConfig.setUnitWidth(width);
      mainChart.setUnitWidth(width);
      int selected = mainChart.getTimeScale().selected;
      if(isStockDetailFrame)
      {
        mainChart.moveToEnd();
      }
      syncTimeScale();
      if(selected != -1)
      {
        selectIndex(selected);
      }
    }
  }

  private void hideProgress()
  {
    if(activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
    {
      host.hideProgressDialog();
    }
    else
    {
      uiHandler.sendMessage(uiHandler.obtainMessage(5, null));
    }
  }

  private void setupSubCharts(boolean start)
  {
    if(start) subState[0] = 2;
    if(chartConfig.subCount > 0)
    {
      subCharts[1].setVisibility(View.VISIBLE);
      mainLayout.findViewById(IdRes.btn_chart_sub1_zoom).setVisibility(View.VISIBLE);
      mainLayout.findViewById(IdRes.pnl_chart_sub2).setVisibility(View.VISIBLE);
      if(start) subState[1] = 2;
    }
    else
    {
      subCharts[1].setVisibility(View.GONE);
      mainLayout.findViewById(IdRes.btn_chart_sub1_zoom).setVisibility(View.GONE);
      mainLayout.findViewById(IdRes.pnl_chart_sub2).setVisibility(View.GONE);
      subState[1] = 0;
    }
    if(subCharts[2] == null)
    {
      subState[2] = 0;
    }
    else if(chartConfig.subCount > 1)
    {
      subCharts[2].setVisibility(View.VISIBLE);
      mainLayout.findViewById(IdRes.pnl_chart_sub3).setVisibility(View.VISIBLE);
      if(start) subState[2] = 2;
    }
    else
    {
      subCharts[2].setVisibility(View.GONE);
      mainLayout.findViewById(IdRes.pnl_chart_sub3).setVisibility(View.GONE);
      subState[2] = 0;
    }
    updateSubButtons();
    updateMainLayers(chartConfig.mainType, chartConfig.mainIndicator);
    updateSubLayers(0, chartConfig.sub1Indicator);
    updateSubLayers(1, chartConfig.sub2Indicator);
    updateSubLayers(2, chartConfig.sub3Indicator);
    refreshValueLabels();
    View chartFull = mainLayout.findViewById(IdRes.pnl_chart_full);
    if(chartFull != null)
    {
      if(isFullChart)
      {
        ArrayList<Layer> layers = new ArrayList<Layer>();
        indicatorLayer = new OverviewLayer();
        layers.add(indicatorLayer);
        fullChart.setLayers(layers);
        chartFull.setVisibility(View.VISIBLE);
      }
      else
      {
        chartFull.setVisibility(View.GONE);
      }
    }
    mainLayout.findViewById(IdRes.pnl_chart).requestLayout();
    updateChartVisibility();
  }

  private byte loadFrequencyParam(String key, byte defaultValue)
  {
    try
    {
      byte[] data = PreferenceStore.loadBytes(activity, key);
      if(data != null && data.length >= 1)
      {
        return data[0];
      }
    }
    catch(Exception e) {}
    return defaultValue;
  }

  private void refreshLayout()
  {
    mainChart.setChartData(null);
    compositeMainChart.setChartData(null);
    if(fullChart != null) fullChart.setChartData(null);
    if(publishLoader != null) publishLoader.cancel();
    publishLoader = new PublishDataLoader();
    for(int i = 0; i < subButtonIds.length; i++)
    {
      if(subCharts[i] != null)
      {
        subCharts[i].setChartData(null);
        if(subState[i] != 0 && subLoaders[i] != null)
        {
          subLoaders[i].cancel();
          ChartConfig.Entry entry = null;
          switch(i)
          {
          case 0: entry = chartConfig.getEntry(chartConfig.sub1Indicator); break;
          case 1: entry = chartConfig.getEntry(chartConfig.sub2Indicator); break;
          case 2: entry = chartConfig.getEntry(chartConfig.sub3Indicator); break;
          }
          subLoaders[i] = new ChartDataLoader(stockItem, subCharts[i], entry);
        }
      }
    }
    final TextView stockHeader = (TextView)mainLayout.findViewById(IdRes.txt_header);
    final LinearLayout pnl_name2 = (LinearLayout)mainLayout.findViewById(IdRes.pnl_name2);
    if(stockHeader != null && !isStockDetailFrame)
    {
      if(stockItem.name2 != null)
      {
        String[] name2 = stockItem.name2;
        ((TextView)mainLayout.findViewById(IdRes.txt_name2_1)).setText(name2[0]);
        ((TextView)mainLayout.findViewById(IdRes.txt_name2_2)).setText(name2[1]);
        stockHeader.setVisibility(View.GONE);
        pnl_name2.setVisibility(View.VISIBLE);
      }
      else
      {
        stockHeader.setText(stockItem.name);
        stockHeader.setVisibility(View.VISIBLE);
        pnl_name2.setVisibility(View.GONE);
      }
    }
    slidingTitle = (SlidingView)mainLayout.findViewById(IdRes.slidingTitle);
    if(GlobalConfig.buildNumber == 3 && config.getBoolean("Full"))
    {
      titleSlidingView = slidingTitle;
    }
    if(slidingTitle != null)
    {
      if(stockItem.name2 != null)
      {
        slidingTitle.setTextName(stockItem.name2[0]);
      }
      else
      {
        slidingTitle.setTextName(stockItem.name);
      }
      if(!pendingToast)
      {
        slidingTitle.setEnableSliding(stockItems.size() > 1);
      }
      slidingTitle.setOnSlidingViewListener(new SlidingView.SlidingListener()
      {
        @Override
        public void onListToggle(boolean isOpen)
        {
          if(GlobalConfig.buildNumber == 3 && config.getBoolean("Full"))
          {
            Bundle items = FunctionUtil.getStockBundle();
            selectedIndex = items.getInt(ArgumentKeys.Key.ITEM_POSITION);
            listAdapter.notifyDataSetChanged();
          }
          if(isOpen)
          {
            switch(GlobalConfig.buildNumber)
            {
            case 1:
            case 2:
            case 3:
              listPopup.setHorizontalOffset((int)(UICalculator.getScreenWidth(activity) * 2.0F / 3.0F));
              listPopup.setWidth((int)(UICalculator.getScreenWidth(activity) / 3.0F));
              listPopup.setAnchorView(slidingTitle);
              listPopup.show();
              listPopup.getListView().setSelection(selectedIndex);
              listPopup.getListView().setPadding((int)UICalculator.dpToPx(activity, 5), 0, (int)UICalculator.dpToPx(activity, 5), 0);
              listPopup.getListView().setDivider(new ColorDrawable(0xFF000000));
              listPopup.getListView().setDividerHeight((int)UICalculator.dpToPx(activity, 1));
              listPopup.getListView().setCacheColorHint(0);
              break;
            }
          }
          else
          {
            switch(GlobalConfig.buildNumber)
            {
            case 1:
            case 2:
            case 3:
              listPopup.dismiss();
              break;
            }
          }
        }

        @Override
        public void onPrevious()
        {
          pendingToast = true;
          switch(GlobalConfig.buildNumber)
          {
          case 2: showPreviousItem(); break;
          case 3: getParentFragment().onActivityResult(106, 0, null); break;
          case 1: showPreviousItem(); break;
          }
        }

        @Override
        public void onNext()
        {
          pendingToast = true;
          switch(GlobalConfig.buildNumber)
          {
          case 2: showNextItem(); break;
          case 3: getParentFragment().onActivityResult(105, 0, null); break;
          case 1: showNextItem(); break;
          }
        }
      });
      if(listPopup != null)
      {
        listPopup.setOnDismissListener(new PopupWindow.OnDismissListener()
        {
          @Override
          public void onDismiss()
          {
            if(slidingTitle != null)
            {
              slidingTitle.reset();
            }
          }
        });
      }
    }
    if(!isStockDetailFrame)
    {
      mainLayout.findViewById(IdRes.pnl_stock).setVisibility(stockPanelShown ? View.VISIBLE : View.GONE);
      if(mainLayout.findViewById(IdRes.pnl_header) != null)
      {
        mainLayout.findViewById(IdRes.pnl_header).setSelected(stockPanelShown);
      }
    }
    if(stockItem != null && stockItem.error == null)
    {
      publishLoader.load();
      mainLayout.findViewById(IdRes.pnl_chart).setVisibility(View.VISIBLE);
      mainLayout.findViewById(IdRes.pnl_error).setVisibility(View.GONE);
    }
    else
    {
      chartData = null;
      TextView error = (TextView)mainLayout.findViewById(IdRes.txt_error);
      if (stockItem != null)
      {
        UICalculator.setAutoText(error, stockItem.error + "(技術線圖)", (int)UICalculator.getScreenWidth(activity), UICalculator.dpToPx(activity, 16), -1);
      }
      else
      {
        UICalculator.setAutoText(error, "error(技術線圖)", (int)UICalculator.getScreenWidth(activity), UICalculator.dpToPx(activity, 16), -1);
      }
      mainLayout.findViewById(IdRes.pnl_chart).setVisibility(View.GONE);
      mainLayout.findViewById(IdRes.pnl_error).setVisibility(View.VISIBLE);
    }
    if(pendingToast)
    {
      if(stockItem.name != null)
      {
        Toast.makeText(activity, stockItem.name, Toast.LENGTH_SHORT).show();
      }
      pendingToast = false;
    }
  }

  private void syncTimeScale()
  {
    TimeScale timeScale = mainChart.getTimeScale();
    for(int i = 0; i < subState.length; i++)
    {
      if(subState[i] != 0 && subCharts[i] != null)
      {
        subCharts[i].setTimeScale(timeScale);
      }
    }
    if(timeScale.selected != -1)
    {
      if(timeScale.selected < timeScale.start) selectIndex(timeScale.start);
      else if(timeScale.selected > timeScale.end) selectIndex(timeScale.end);
    }
    if(indicatorLayer != null)
    {
      indicatorLayer.setRange(timeScale.start, timeScale.end);
    }
    refreshValueLabels();
    timeScaleDrawable.invalidateSelf();
  }

  private void updateSubButtons()
  {
    for(int i = 0; i < subButtonIds.length; i++)
    {
      if(subCharts[i] != null)
      {
        ImageView imgView = (ImageView)mainLayout.findViewById(zoomButtonIds[i]);
        switch(subState[i])
        {
        case 3:
          imgView.setImageResource(DrawableRes.slt_ico_shrink);
          imgView.invalidate();
          subCharts[i].setVisibility(View.VISIBLE);
          subCharts[i].requestLayout();
          break;
        case 2:
          imgView.setImageResource(DrawableRes.slt_ico_mini);
          imgView.invalidate();
          subCharts[i].setVisibility(View.VISIBLE);
          subCharts[i].requestLayout();
          break;
        case 1:
          imgView.setImageResource(DrawableRes.slt_ico_extend);
          imgView.invalidate();
          subCharts[i].setVisibility(View.GONE);
          subCharts[i].requestLayout();
          break;
        }
      }
    }
  }

  private void saveFrequencyParam(String key, byte value)
  {
    byte[] data = { value };
    PreferenceStore.save(activity, key, data);
  }

  private void resizeChartArea(int targetHeight)
  {
    Resources res = activity.getResources();
    TypedArray a = activity.obtainStyledAttributes(new int[] { android.R.attr.actionBarSize });
    float actionbarHeight = a.getDimension(0, 0.0F);
    a.recycle();

    ViewGroup pnl_chart = (ViewGroup)((ViewGroup)mainLayout.findViewById(IdRes.pnl_chart)).findViewById(IdRes.pnl_chart_dn);
    int MAX_HEIGHT = ((int)UICalculator.getScreenHeight(activity) - (int)actionbarHeight - (int)ScreenInfo.getNavigationHeight(activity) - UICalculator.getStatusBarHeight(activity)) / 2;
    if(targetHeight == -1)
    {
      targetHeight = MAX_HEIGHT - 10;
    }
    int MIN_HEIGHT;
    if(windowState != 2)
    {
      MIN_HEIGHT = res.getDimensionPixelSize(DimenIds.dmn_pnl_time_height);
      for(int i = 0; i < subState.length; i++)
      {
        if(subState[i] != 0)
        {
          MIN_HEIGHT += res.getDimensionPixelSize(DimenIds.dmn_pnl_chart_sub_height);
        }
      }
      if(isFullChart)
      {
        MIN_HEIGHT += res.getDimensionPixelSize(DimenIds.dmn_pnl_chart_full_height);
      }
    }
    else
    {
      MIN_HEIGHT = 0;
    }
    if(targetHeight > MAX_HEIGHT) targetHeight = MAX_HEIGHT;
    if(targetHeight < MIN_HEIGHT) targetHeight = MIN_HEIGHT;
    LinearLayout.LayoutParams params;
    if(targetHeight == MIN_HEIGHT) params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 0.0F);
    else params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, targetHeight, 1.0F);
    for(int i = 0; i < subState.length; ++i)
    {
      if(subCharts[i] != null)
      {
        subCharts[i].setLayoutParams(params);
      }
    }
    pnl_chart.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, targetHeight, 0.0F));
    if(activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
    {
      chartConfig.setLandscapeHeight(targetHeight);
    }
    else
    {
      chartConfig.setPortraitHeight(targetHeight);
    }
    chartConfig.save();
  }

  private void setFrequencyText(String paramString)
  {
    if(GlobalConfig.buildNumber == 2)
    {
      if(AppState.bundle.getInt(ArgumentKeys.Key.WINDOW_STATUS) != 2)
      {
        paramString = "";
      }
    }
    else if((GlobalConfig.buildNumber != 3) || (mainChart == null) || (!config.getBoolean("Simple")))
    {
      paramString = "";
    }
    if((isStockDetailFrame) && (mainChart != null))
    {
      if((GlobalConfig.buildNumber == 3) && (config.getBoolean("Simple")))
      {
        ((ChartView)compositeLayout.findViewById(IdRes.chart_main)).setChartFrequencyText(paramString);
        ((ChartView)compositeLayout.findViewById(IdRes.chart_main)).invalidate();
      }
      else
      {
        ((ChartView)mainLayout.findViewById(IdRes.chart_main)).setChartFrequencyText(paramString);
        ((ChartView)mainLayout.findViewById(IdRes.chart_main)).invalidate();
      }
    }
  }

  private void setStockItem(STKItem paramSTKItem, boolean paramBoolean)
  {
    stockItem = paramSTKItem;
    quoteFlag = CommonUtility.checkQuoteFlag(activity, paramSTKItem);
    QuoteState.update(quoteFlag, paramSTKItem);
  }

  private void selectIndex(int idx)
  {
    if(isStockDetailFrame) return;
    if(idx == -1)
    {
      crosshairMode = 0;
      mainLayout.findViewById(IdRes.pnl_chart_ctrl).setVisibility(View.GONE);
    }
    else
    {
      idx = Math.min(chartData.getSize() - 1, Math.max(0, idx));
      crosshairMode = 3;
    }
    mainChart.setSelect(idx);
    compositeMainChart.setSelect(idx);
    timeScaleDrawable.invalidateSelf();
    for(int i = 0; i < subChartIds.length; ++i)
    {
      if((subState[i] != 0) && (subCharts[i] != null))
      {
        subCharts[i].setSelect(idx);
      }
    }
    if(idx != -1)
    {
      stockPanelShown = false;
      mainLayout.findViewById(IdRes.pnl_stock).setVisibility(View.GONE);
      selectedPosition = idx;
      TimeScale n = mainChart.getTimeScale();
      int scroll = 0;
      if(idx < n.start) scroll = idx - n.start;
      else if(idx > n.end) scroll = idx - n.end;

      if(scroll != 0)
      {
        mainChart.scroll(scroll);
        compositeMainChart.scroll(scroll);
        for(int i = 0; i < subState.length; ++i)
        {
          if((subState[i] != 0) && (subCharts[i] != null))
          {
            subCharts[i].setTimeScale(n);
          }
        }
        if (indicatorLayer != null)
        {
          indicatorLayer.setRange(n.start, n.end);
        }
      }
    }
    updateDataBar();
    refreshValueLabels();
  }

  private void showPopupMenu(View anchor, int menuType, byte selectedId)
  {
    String[] title = new String[] { labels.getProperty("COMMON"), labels.getProperty("PRICE_AND_VOLUME") };
    ChartConfig.Entry[][] entries = new ChartConfig.Entry[][] { chartConfig.favorites[1].toArray(new ChartConfig.Entry[0]), ChartConfig.ALL_ENTRIES[2][0] };
    PopupMenu popup = new PopupMenu(activity, this, menuType, labels.getProperty("SUB_DIAGRAM_INDEX"), selectedId, title, entries);
    View popupWindow = mainLayout.findViewById(IdRes.pnl_popup_window);
    if(popupWindow != null)
    {
      popup.showInContainer(popupWindow);
    }
    else
    {
      popup.showAsPopup(anchor, (int)(mainLayout.getWidth() * 0.7), (int)(mainLayout.getHeight() * 0.8));
    }
  }

  private void showProgress()
  {
    if(activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
    {
      host.showProgressDialog();
    }
    else
    {
      uiHandler.sendMessage(uiHandler.obtainMessage(4, null));
    }
  }

  private void updateDataBar()
  {
    if(isStockDetailFrame) return;
    if((crosshairMode != 0) && (crosshairMode != 1))
    {
      if(setupBar != null)
      {
        setupBar.setVisibility(View.GONE);
      }
      if(!isStockDetailFrame)
      {
        freqSelectLayout.setVisibility(View.GONE);
        timeLayout.setVisibility(View.VISIBLE);
        openLayout.setVisibility(View.VISIBLE);
        highLayout.setVisibility(View.VISIBLE);
        lowLayout.setVisibility(View.VISIBLE);
        closeLayout.setVisibility(View.VISIBLE);
      }
      int dataIdx;
      if(crosshairMode == 2)
      {
        dataIdx = chartData.getSize() - 1;
        timeLayout.setVisibility(View.INVISIBLE);
        openLayout.setVisibility(View.INVISIBLE);
        highLayout.setVisibility(View.INVISIBLE);
        lowLayout.setVisibility(View.INVISIBLE);
        closeLayout.setVisibility(View.INVISIBLE);
      }
      else if(crosshairMode == 3)
      {
        dataIdx = mainChart.getSelect();
        dataBar.findViewById(IdRes.pnl_data_bar_hide).setVisibility(View.GONE);
      }
      else
      {
        dataIdx = 0;
      }
      double prev = chartData.getClose(dataIdx - 1 > -1 ? dataIdx - 1 : 0);
      productTime.setTextColor(Color.YELLOW);
      productTime.setText(chartData.getTimeText(dataIdx));
      if (dataIdx == 0)
      {
        productOpen.setTextColor(Color.YELLOW);
      }
      else
      {
        productOpen.setTextColor(priceColor(prev, chartData.getOpen(dataIdx)));
      }
      productOpen.setText(chartData.getOpenText(dataIdx));
      if (dataIdx == 0)
      {
        productClose.setTextColor(Color.YELLOW);
      }
      else
      {
        productClose.setTextColor(priceColor(prev, chartData.getClose(dataIdx)));
      }
      productClose.setText(chartData.getCloseText(dataIdx));
      if (dataIdx == 0)
      {
        productHigh.setTextColor(Color.YELLOW);
      }
      else
      {
        productHigh.setTextColor(priceColor(prev, chartData.getHigh(dataIdx)));
      }
      productHigh.setText(chartData.getHighText(dataIdx));
      if (dataIdx == 0)
      {
        productLow.setTextColor(Color.YELLOW);
      }
      else
      {
        productLow.setTextColor(priceColor(prev, chartData.getLow(dataIdx)));
      }
      productLow.setText(chartData.getLowText(dataIdx));
    }
    else
    {
      timeLayout.setVisibility(View.INVISIBLE);
      openLayout.setVisibility(View.INVISIBLE);
      highLayout.setVisibility(View.INVISIBLE);
      lowLayout.setVisibility(View.INVISIBLE);
      closeLayout.setVisibility(View.INVISIBLE);
    }
  }

  private void setSubMode(int idx, int mode)
  {
    switch(mode)
    {
    case 3:
      for(int i = 0; i < 3; i++)
      {
        if(subState[i] != 0)
        {
          if(idx == i) subState[i] = 3;
          else subState[i] = 1;
        }
      }
      break;
    case 2:
      if(subState[idx] != 3)
      {
        subState[idx] = 2;
        for(int i = 0; i < 3; i++)
        {
          if(subState[i] == 3)
          {
            subState[i] = 2;
            break;
          }
        }
      }
      else
      {
        for(int i = 0; i < 3; i++)
        {
          if(subState[i] != 0) subState[i] = 2;
        }
      }
      break;
    case 1:
      subState[idx] = 1;
      int prevMode = 0;
      for(int i = 0; i < 3; i++)
      {
        if(subState[i] == 2) prevMode += 1;
      }
      if(prevMode == 1)
      {
        for(int i = 0; i < 3; i++)
        {
          if(subState[i] == 2)
          {
            subState[i] = 3;
            break;
          }
        }
      }
      break;
    }
    updateSubButtons();
  }

  private void updateChartVisibility()
  {
    try
    {
      updateMainLayers(chartConfig.mainType, chartConfig.mainIndicator);
      if(isStockDetailFrame)
      {
        freqSelectLayout.setVisibility(View.VISIBLE);
        setupBar.setVisibility(View.GONE);
        mainLayout.findViewById(IdRes.btn_chart_main_point).setVisibility(View.GONE);
        mainLayout.findViewById(IdRes.btn_chart_sub1).setVisibility(View.GONE);
        mainLayout.findViewById(IdRes.pnl_chart_full).setVisibility(View.GONE);
        mainLayout.findViewById(IdRes.btn_chart_sub1_zoom).setVisibility(View.GONE);
        mainLayout.findViewById(IdRes.btn_split).setVisibility(View.GONE);
        if(windowState == 2)
        {
          uiHandler.sendEmptyMessage(100006);
          byte freq = loadFrequencyParam("TechParam_Frequency_" + paramSuffix, (byte)5);
          if(mainLayout.findViewById(IdRes.frequencySelect) != null)
          {
            setFrequencyText(((Button)freqButtons.findViewWithTag((int)freq)).getText().toString());
          }
          timeBar.setVisibility(View.VISIBLE);
          mainLayout.findViewById(IdRes.pnl_chart_main_value_layout).setVisibility(View.GONE);
          mainLayout.findViewById(IdRes.pnlTopInfoBar).setVisibility(View.GONE);
          subCharts[0].setVisibility(View.GONE);
          mainLayout.findViewById(IdRes.pnl_chart_sub1).setVisibility(View.GONE);
          subCharts[1].setVisibility(View.GONE);
          mainLayout.findViewById(IdRes.pnl_chart_sub2).setVisibility(View.GONE);
          subCharts[2].setVisibility(View.GONE);
          mainLayout.findViewById(IdRes.pnl_chart_sub3).setVisibility(View.GONE);
        }
        else
        {
          uiHandler.sendEmptyMessage(100006);
          setFrequencyText("");
          mainLayout.findViewById(IdRes.pnl_chart_dn).setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 2.0F));
          mainLayout.findViewById(IdRes.pnlTopInfoBar).setVisibility(View.VISIBLE);
          timeBar.setVisibility(View.VISIBLE);
          subCharts[0].setVisibility(View.VISIBLE);
          mainLayout.findViewById(IdRes.pnl_chart_sub1).setVisibility(View.INVISIBLE);
          subCharts[1].setVisibility(View.GONE);
          mainLayout.findViewById(IdRes.pnl_chart_sub2).setVisibility(View.GONE);
          subCharts[2].setVisibility(View.GONE);
          mainLayout.findViewById(IdRes.pnl_chart_sub3).setVisibility(View.GONE);
        }
      }
      else
      {
        subEnabled = new boolean[] { true, true, true };
        chartConfig.load();
        if(activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
        {
          resizeChartArea(chartConfig.getLandscapeHeight());
        }
        else if(activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
        {
          resizeChartArea(chartConfig.getPortraitHeight());
        }
        freqSelectLayout.setVisibility(View.GONE);
      }
    }
    catch(NullPointerException e) {}
  }

  @Override
  public void onStockItemUpdate(STKItem item)
  {
    stockItem = item;
    quoteFlag = CommonUtility.checkQuoteFlag(activity, item);
    QuoteState.update(quoteFlag, item);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState)
  {
    super.onActivityCreated(savedInstanceState);
    if(!isStockDetailFrame)
    {
      if(activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
      {
        getActionBar().hide();
        uiHandler.sendEmptyMessage(6);
      }
      else
      {
        getActionBar().show();
        uiHandler.sendEmptyMessage(7);
      }
      refreshLayout();
    }
    if(composite && GlobalConfig.buildNumber == 3 && config.getBoolean("Medium"))
    {
      Intent i = new Intent();
      i.putExtra("FunctionCode", config.getString("FunctionCode"));
      getParentFragment().onActivityResult(1, 0, i);
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);
    if(requestCode == 11 && data.getStringExtra("functionName").equals("TechnicalDiagram") && data.getStringExtra("action").equals("frequencySelect"))
    {
      int id = data.getIntExtra("data", 5);
      if(config.getBoolean("Medium") && freqButtons.getChildCount() > 0)
      {
        for(int j = 0; j < 8; j++)
        {
          ((Button)freqButtons.getChildAt(j)).setSelected(false);
          if(j == id)
          {
            ((Button)freqButtons.getChildAt(j)).setSelected(true);
          }
        }
      }
      frequency.select(id);
      AppState.bundle.putInt(ArgumentKeys.Key.TECH_FREQUENCY, frequency.index);
      updateMainLayers(chartConfig.mainType, chartConfig.mainIndicator);
      updateSubLayers(0, chartConfig.sub1Indicator);
      updateSubLayers(1, chartConfig.sub2Indicator);
      updateSubLayers(2, chartConfig.sub3Indicator);
      refreshValueLabels();
    }
  }

  @Override
  public void onChartRestore(int commandType)
  {
    if (commandType == 0)
    {
      if (savedTimeScale != null)
      {
        mainChart.setStartIndex(savedTimeScale.start);
        compositeMainChart.setStartIndex(savedTimeScale.start);
        syncTimeScale();
        selectIndex(savedTimeScale.selected);
        savedTimeScale = null;
      }
    }
  }

  @Override
  public void onAttach(Activity a2)
  {
    super.onAttach(a2);
    ChartLabels.load(a2);
    if(getArguments().getBoolean("FromTV", false))
    {
      FunctionUtil.applyTVSettings(config);
    }
  }

  @Override
  public void onChartCommand(int command, int... args)
  {
    if (command == 0)
    {
      chartConfig = new ChartConfig(activity);
      chartConfig.load();
      isFullChart = chartConfig.showFullChart;
      setupSubCharts(true);

      stockPanelShown = false;
      refreshLayout();
      ViewGroup dn = (ViewGroup)mainLayout.findViewById(IdRes.pnl_chart_dn);
      resizeChartArea(dn.getHeight());
    }
    else if (command == 1)
    {
      frequency.select(args[0]);
      chartData = null;
      updateMainLayers(chartConfig.mainType, chartConfig.mainIndicator);
      updateSubLayers(0, chartConfig.sub1Indicator);
      updateSubLayers(1, chartConfig.sub2Indicator);
      updateSubLayers(2, chartConfig.sub3Indicator);
      refreshValueLabels();
      AppState.bundle.putInt(ArgumentKeys.Key.TECH_FREQUENCY, frequency.index);
      int freqPos = frequency.index;
      if (freqPos > 7)
      {
        freqPos -= 3;
      }
      saveFrequencyParam("TechParam_Frequency_" + paramSuffix, (byte)freqPos);
      if(GlobalConfig.buildNumber == 3)
      {
        Intent i = new Intent();
        i.putExtra("functionName", "TechnicalDiagram");
        i.putExtra("action", "frequencySelect");
        i.putExtra("data", freqPos);
        getParentFragment().onActivityResult(110, 0, i);
      }
      TextView button = (TextView)mainLayout.findViewById(IdRes.btn_frequency);
      button.setText(frequency.label);
      publishLoader.load();
    }
    else if (command == 2)
    {
      chartConfig.mainType = (byte)args[0];
      updateMainLayers(chartConfig.mainType, chartConfig.mainIndicator);
    }
    else if (command == 3)
    {
      chartConfig.mainIndicator = (byte)args[0];
      updateMainLayers(chartConfig.mainType, chartConfig.mainIndicator);
      refreshValueLabels();
    }
    else if (command == 4)
    {
      chartConfig.sub1Indicator = (byte)args[0];
      updateSubLayers(0, chartConfig.sub1Indicator);
      refreshAllCharts();
    }
    else if (command == 5)
    {
      chartConfig.sub2Indicator = (byte)args[0];
      updateSubLayers(1, chartConfig.sub2Indicator);
      refreshAllCharts();
    }
    else if (command == 9)
    {
      chartConfig.sub3Indicator = (byte)args[0];
      updateSubLayers(2, chartConfig.sub3Indicator);
      refreshAllCharts();
    }
    else if (command == 6)
    {
      IndicatorData pointMode = mainPointLayer.getIndicatorData();
      chartConfig.loadIndicatorParams(pointMode.getKey(), String.valueOf(frequency.dataType) + "_" + paramSuffix, pointMode);
      mainPointLayer.setIndicatorData(pointMode);
      refreshValueLabels();
    }
    else if (command == 7)
    {
      handleSubAction(args[0], 0, chartConfig.sub1Indicator);
    }
    else if (command == 8)
    {
      handleSubAction(args[0], 1, chartConfig.sub1Indicator);
    }
    else if (command == 10)
    {
      handleSubAction(args[0], 2, chartConfig.sub1Indicator);
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    labels = ChartLabels.load(activity);
    if(composite && GlobalConfig.buildNumber == 3 && config.getBoolean("Full"))
    {
      isStockDetailFrame = false;
    }
    else
    {
      isStockDetailFrame = composite;
    }
    paramSuffix = TechParams.getSuffix();
    itemPosition = AppState.bundle.getInt(ArgumentKeys.Key.ITEM_POSITION);
    itemPosition = FunctionUtil.getStockBundle().getInt(ArgumentKeys.Key.ITEM_POSITION);
    itemList = AppState.bundle.getParcelableArrayList(ArgumentKeys.Key.ITEM_SET);
    if(config.containsKey("FrequencyPos"))
    {
      frequency.select(config.getInt("FrequencyPos"));
      saveFrequencyParam("TechParam_Frequency_" + paramSuffix, (byte)frequency.index);
    }
    else
    {
      frequency.select(5);
      saveFrequencyParam("TechParam_Frequency_" + paramSuffix, (byte)frequency.index);
    }
    if(isStockDetailFrame)
    {
      stockItem = (STKItem)FunctionUtil.getStockBundle().getParcelable(ArgumentKeys.Key.STOCK_ITEM);
    }
    else if(savedInstanceState == null)
    {
      stockItem = (STKItem)config.getParcelable("stkItem");
    }
    else
    {
      stockItem = (STKItem)savedInstanceState.getParcelable("stkItem");
    }
    if(isIndependentPage())
    {
      isStockDetailFrame = false;
    }
    chartConfig = new ChartConfig(activity);
    chartConfig.load();
    isFullChart = chartConfig.showFullChart;
    byte tid = loadFrequencyParam("TechParam_Frequency_" + paramSuffix, (byte)5);
    frequency.select(tid);
    AppState.bundle.putInt(ArgumentKeys.Key.TECH_FREQUENCY, tid);
    if(savedInstanceState != null)
    {
      isRotated = savedInstanceState.getBoolean("Rotate");
    }
  }

  public void parseTechData(String dataType, FrequencyConfig resolution, ChartDataSet data, byte[] buffer)
  {
    String seperator0 = String.valueOf('\u0002');
    String seperator1 = String.valueOf('\u0003');
    String dataText = FunctionUtil.bytesToString(CommonUtility.unpack(buffer));
    SimpleDateFormat sdf;
    switch (resolution.dataType)
    {
    case 0:
    case 4:
    case 5:
    case 6:
    case 7:
      sdf = new SimpleDateFormat("yyyyMMddHHmm");
      break;
    default:
      sdf = new SimpleDateFormat("yyyyMMdd");
      break;
    }
    if(dataText.length() > 0)
    {
      String[] records = dataText.split(seperator1);
      for(int i = 0; i < records.length; i++)
      {
        String[] kv = records[i].split(seperator0);
        for(int j = 0; j < kv.length; j++)
        {
          String[] pair = kv[j].split("=");
          if(pair[0].equalsIgnoreCase("S"))
          {
            String value = pair[1];
          }
          else if(!pair[0].equalsIgnoreCase("T"))
          {
            if(pair[0].equalsIgnoreCase("C"))
            {
              String value = pair[1];
            }
            else if(pair[0].equalsIgnoreCase("D") && pair.length > 1)
            {
              decimalPlaces = 0;
              String[] lines = pair[1].split("\n");
              for(int k = 0; k < lines.length; k++)
              {
                String[] fields = lines[k].split(",");
                for(int n = 1; n < 5; n++)
                {
                  // strip trailing zeros before counting decimal places
                  String value;
                  for(value = fields[n]; value.contains(".") && value.endsWith("0"); value = value.substring(0, value.length() - 1)) {}
                  if(value.contains("."))
                  {
                    decimalPlaces = Math.max(decimalPlaces, value.length() - value.indexOf(".") - 1);
                  }
                  else
                  {
                    decimalPlaces = Math.max(decimalPlaces, 0);
                  }
                }
              }
              for(int k = 0; k < lines.length; k++)
              {
                try
                {
                  String[] fields = lines[k].split(",");
                  long date = Long.parseLong(fields[0]);
                  float open = Float.parseFloat(fields[1]);
                  float high = Float.parseFloat(fields[2]);
                  float low = Float.parseFloat(fields[3]);
                  float close = Float.parseFloat(fields[4]);
                  long volume;
                  if(fields[5].indexOf(".") > -1)
                  {
                    volume = (long)Float.parseFloat(fields[5]);
                  }
                  else
                  {
                    volume = Long.parseLong(fields[5]);
                  }
                  data.add(date, open, close, high, low, volume);
                }
                catch(Exception e)
                {
                  e.printStackTrace();
                }
                data.setDecimal(decimalPlaces);
                mainPointLayer.setDecimal(decimalPlaces);
                mainLayer.setDecimal(decimalPlaces);
              }
            }
          }
        }
      }
    }
  }

  public void invalidateCharts(){
    try{mainChart.invalidate();compositeMainChart.invalidate();
      if(fullChart!=null) fullChart.invalidate();
      for(ChartView ch:subCharts) ch.invalidate();}catch(Exception e){}}

  @Override
  public void onRefresh(){requestId=-999;uiHandler.removeCallbacksAndMessages(null);}

  @Override
  public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState){
    pendingListener=true;

    if(GlobalConfig.buildNumber == 1){
      selectedIndex=FunctionUtil.getStockBundle().getInt(ArgumentKeys.Key.ITEM_POSITION);
      try{((ScreenStockDetail)getParentFragment()).setStockIndex(selectedIndex);}catch(Exception e){}
      if(titleSlidingView!=null) titleSlidingView.setTextName(stockItems.get(selectedIndex).name);
    }

    switch(GlobalConfig.buildNumber){
    case 1: subEnabled=GlobalConfig.compactChart?new boolean[]{false,false,false}:new boolean[]{true,true,true}; break;
    case 3: if(config.getBoolean("Full")) subEnabled=new boolean[]{true,true,true};
    else if(config.getBoolean("Medium")) subEnabled=new boolean[]{true,false,false};
    else if(config.getBoolean("Simple")) subEnabled=new boolean[]{false,false,false}; break;
    case 2: if(composite) subEnabled=new boolean[]{false,false,false}; else subEnabled=new boolean[]{true,true,true}; break;
    }

    if(config.getBoolean("IsStockDetailFrame")){fromStockDetailFrame=true;}
    if(GlobalConfig.buildNumber==1){ fromStockDetailFrame = false;
      listAdapter=new StockDetailFragment3.PopupListAdapter(); listPopup=new ListPopupWindow(activity); listPopup.setAdapter(listAdapter);
      listPopup.setModal(true); listPopup.setOnItemClickListener(itemClickListener);
      ColorDrawable background = new ColorDrawable( 0xF0505050 );

      listPopup.setBackgroundDrawable( background );
    }
    if(GlobalConfig.buildNumber==3&&config.getBoolean("Full")){
      listAdapter=new StockDetailFragment3.PopupListAdapter(); listPopup=new ListPopupWindow(activity); listPopup.setAdapter(listAdapter);
      listPopup.setModal(true); listPopup.setOnItemClickListener(itemClickListener); ColorDrawable background =new ColorDrawable(0xF0505050);
      listPopup.setBackgroundDrawable(background);}

    KeyEventHub.setComplexCallback(new ActionCallback(){
      @Override
      public void onZoomOut(){ zoomOut(); }
      @Override
      public void onFocusLost(){ mainLayout.setFocusable( false );
      }
      @Override
      public void onZoomIn(){ zoomIn(); }
      @Override
      public void onMoveLeft(){if(selectMode){int i=mainChart.getSelect();if(i>0)i--;selectIndex(i);lastIndex=i;}
      else{initialScroll=false;int i=mainChart.getTimeScale().start-1;lastIndex=i;mainChart.setStartIndex(i);syncTimeScale();}}
      @Override
      public void onMoveRight(){
        activity.runOnUiThread( new Runnable() {
          @Override
          public void run() {
            Log.d( "TVTechniqueDiagram"," in tech rihgt" );
            mainLayout.setFocusable( true );
            mainLayout.requestFocus();
          }
        } );
        if (selectMode)
        {
          int i = mainChart.getSelect();
          if (i < chartData.getSize() - 1)
          {
            i++;
          }
          selectIndex(i);
          lastIndex = i;
        }
        else
        {
          int i = mainChart.getTimeScale().start + 1;
          lastIndex = i;
          mainChart.setStartIndex(i);
          syncTimeScale();
        }
      }
      @Override
      public void onSelect(){}
    });

    super.onCreateView(inflater,container,savedInstanceState);

    chartConfig.load(); destroyed=false;
    if(activity.getRequestedOrientation()==0) getActionBar().hide(); else getActionBar().show();
    if(isStockDetailFrame){AppState.observers.register(this,EnumSet.ObserverType.WINDOW_CHANGE);
      AppState.observers.register(this,EnumSet.ObserverType.WINDOW_TOUCH);windowState=AppState.bundle.getInt(ArgumentKeys.Key.WINDOW_STATUS);}
    createChartViews();
    if(GlobalConfig.buildNumber == 3 && config.getBoolean("Simple"))
    {
      compositeLayout.setOnTouchListener(chartTouchListener);
      progressBar = (RelativeLayout)compositeLayout.findViewWithTag("ProgressBar");
      return compositeLayout;
    }
    progressBar = (RelativeLayout)mainLayout.findViewWithTag("ProgressBar");
    return mainLayout;
  }

  public void refreshValueLabels(){
    mainLayout.invalidate(); invalidateCharts();
    TimeScale m=mainChart.getTimeScale();
    valueContainer=(ViewGroup)mainLayout.findViewById(IdRes.pnl_chart_main_value);
    int i;
    for(i=0;i<mainPointLayer.getValueCount();i++){
      int type=mainPointLayer.getColorIndex(i);int c=ChartColors.getColor(type);String val=mainPointLayer.getValueText(i,m);int b=mainPointLayer.getTrend(i,m);
      TextView tv=(TextView)valueContainer.getChildAt(i*2);ImageView iv=(ImageView)valueContainer.getChildAt(1+i*2);
      tv.setText(val);tv.setTextColor(c);tv.setVisibility(View.VISIBLE);
      if(b==1)iv.setImageResource(upDownIcons[type][0]);else if(b==-1)iv.setImageResource(upDownIcons[type][1]);else iv.setImageDrawable(null);
      iv.setVisibility(View.VISIBLE);}
    for(;i<6;i++){((TextView)valueContainer.getChildAt(i*2)).setVisibility(View.GONE);((ImageView)valueContainer.getChildAt(1+i*2)).setVisibility(View.GONE);}
    for(int s=0;s<subLayers.length;s++){if(subState[s]!=0){
      ViewGroup vc=(ViewGroup)mainLayout.findViewById(subValueIds[s]);ChartLayer layer=subLayers[s];int j;
      for(j=0;j<layer.getValueCount();j++){int ty=layer.getColorIndex(j);int c=ChartColors.getColor(ty);String val=layer.getValueText(j,m);int b=layer.getTrend(j,m);
        TextView tv=(TextView)vc.getChildAt(j*2);ImageView iv=(ImageView)vc.getChildAt(1+j*2);
        tv.setText(val);tv.setTextColor(c);tv.setVisibility(View.VISIBLE);
        if(b==1)iv.setImageResource(upDownIcons[ty][0]);else if(b==-1)iv.setImageResource(upDownIcons[ty][1]);else iv.setImageDrawable(null);
        iv.setVisibility(View.VISIBLE);}
      for(;j<6;j++){((TextView)vc.getChildAt(j*2)).setVisibility(View.GONE);((ImageView)vc.getChildAt(1+j*2)).setVisibility(View.GONE);}
    }}
  }

  @Override
  public void onDestroyView(){
    super.onDestroyView();
    if(isStockDetailFrame){AppState.observers.unregister(this,EnumSet.ObserverType.WINDOW_CHANGE);
      AppState.observers.unregister(this,EnumSet.ObserverType.WINDOW_TOUCH);}
    if(AppState.bundle.getBoolean(ArgumentKeys.Key.TECH_FULL_SCREEN)){AppState.observers.unregister(this,EnumSet.ObserverType.STOCK_CHANGE);}
    uiHandler.removeCallbacksAndMessages(null);tickTimer.removeCallbacksAndMessages(null);
    if(publishLoader!=null)publishLoader.cancel();destroyed=true;
    KeyEventHub.setComplexCallback(null);
    AppState.chartShowing=false;
  }

  @Override
  public void onDetach(){super.onDetach();AppState.bundle.putBoolean(ArgumentKeys.Key.TECH_FULL_SCREEN,false);}

  @Override
  public void onPairSelected(STKItem m,STKItem n){stockItem=m;uiHandler.sendMessage(uiHandler.obtainMessage(100004,m));}

  @Override
  protected void onItemBound(STKItem item){super.onItemBound(item);
    publishLoader.cancel();
    setStockItem(item,false);
    pendingToast=true;
    refreshLayout();
    if (titleSlidingView != null)
    {
      try
      {
        if(stockItems.get(selectedIndex).marketType.equals("11") || stockItems.get(selectedIndex).marketType.equals("12") || stockItems.get(selectedIndex).marketType.equals("13"))
        {
          titleSlidingView.setTextName(stockItems.get(selectedIndex).code);
        }
        else
        {
          titleSlidingView.setTextName(stockItems.get(selectedIndex).name);
        }
      }
      catch(Exception e){titleSlidingView.setTextName(stockItems.get(selectedIndex).name);e.printStackTrace();}
    }
    if(slidingTitle!=null){
      try
      {
        if(stockItems.get(selectedIndex).marketType.equals("11") || stockItems.get(selectedIndex).marketType.equals("12")|| stockItems.get(selectedIndex).marketType.equals("13"))
        {
          slidingTitle.setTextName(stockItems.get(selectedIndex).code);
        }
        else
        {
          slidingTitle.setTextName(stockItems.get(selectedIndex).name);
        }
      } catch(Exception e) {slidingTitle.setTextName(stockItems.get(selectedIndex).name);e.printStackTrace();}
    }}

  @Override
  public void onPause(){super.onPause();paused=true;AnalyticsTracker.getInstance().setEnabled(false);}

  @Override
  public void onDataLoaded(){if(config.getBoolean("Full")){if(activity.getRequestedOrientation()==0) uiHandler.sendEmptyMessage(6);else uiHandler.sendEmptyMessage(7);}refreshLayout();}

  @Override
  public void onResume(){super.onResume();paused=false;byte tid=loadFrequencyParam("TechParam_Frequency_"+paramSuffix,(byte)5);
    frequency.select(tid);AppState.bundle.putInt(ArgumentKeys.Key.TECH_FREQUENCY,tid);
    if(GlobalConfig.buildNumber==3){if(mainLayout.findViewById(IdRes.frequencySelectStage3)!=null){Button b1=(Button)freqButtons.findViewWithTag((int)tid);b1.setSelected(true);setFrequencyText(b1.getText().toString());}}
    else if(mainLayout.findViewById(IdRes.frequencySelect)!=null){Button b2=(Button)freqButtons.findViewWithTag((int)tid);b2.setBackgroundResource(DrawableRes.shape_gray);setFrequencyText(b2.getText().toString());}
    AnalyticsTracker.getInstance().setEnabled(true);}

  @Override
  public void onSaveInstanceState(Bundle b){super.onSaveInstanceState(b);if(!isStockDetailFrame)b.putParcelable("stkItem",stockItem);b.putBoolean("Rotate",isRotated);}

  @Override
  public void onClick(View v)
  {
    tickTimer.postpone();
    if(v.getId() == IdRes.btn_close || v.getId() == IdRes.btn_function || v.getId() == IdRes.btn_order || v.getId() == IdRes.pnl_revert)
    {
      return;
    }
    if(v.getId() == IdRes.pnl_data_bar_hide) selectIndex(-1);
    else if(v.getId() == IdRes.pnl_data_bar_close) selectIndex(-1);
    else if(v.getId() == IdRes.btn_frequency)
    {
      String[] title = new String[] { "" };
      PopupMenu.MenuItem[][] item = (PopupMenu.MenuItem[][])Array.newInstance(PopupMenu.MenuItem.class, 1, 11);
      item[0][0] = new PopupItem(0, labels.getProperty("TIME_MINUTE"));
      item[0][1] = new PopupItem(1, labels.getProperty("TIME_FIVE_MINUTE"));
      item[0][2] = new PopupItem(2, labels.getProperty("TIME_QUARTER"));
      item[0][3] = new PopupItem(3, labels.getProperty("TIME_HALF_HOUR"));
      item[0][4] = new PopupItem(4, labels.getProperty("TIME_HOUR"));
      item[0][5] = new PopupItem(5, labels.getProperty("TIME_DAY"));
      item[0][6] = new PopupItem(6, labels.getProperty("TIME_WEEK"));
      item[0][7] = new PopupItem(7, labels.getProperty("TIME_MONTH"));
      item[0][8] = new PopupItem(8, labels.getProperty("TIME_REVERT_DAY"));
      item[0][9] = new PopupItem(9, labels.getProperty("TIME_REVERT_WEEK"));
      item[0][10] = new PopupItem(10, labels.getProperty("TIME_REVERT_MONTH"));
      PopupMenu menu = new PopupMenu(activity, this, 1, labels.getProperty("TIME_CYCLE"), frequency.index, title, item);
      View popupWindow = mainLayout.findViewById(IdRes.pnl_popup_window);
      if (popupWindow != null)
      {
        menu.showInContainer(popupWindow);
      }
      else
      {
        menu.showAsPopup(v, (int)(mainLayout.getWidth() * 0.95), (int)(mainLayout.getHeight() * 0.8));
      }
    }
    else if(v.getId() == IdRes.pnl_setup)
    {
      chartConfig.save();
      SetupDialog popup = new SetupDialog(activity, activity, false, frequency.dataType, this, 0);
      popup.show(mainLayout, mainLayout.getWidth(), mainLayout.getHeight());
    }
    else if(v.getId() == IdRes.pnl_inquiry)
    {
      if(crosshairMode == 3) selectIndex(-1);
      else
      {
        TimeScale timeScale = mainChart.getTimeScale();
        if((timeScale.start <= selectedPosition)&&(selectedPosition <= timeScale.end)) selectIndex(selectedPosition);
        else selectIndex(timeScale.end);
      }
    }
    else if (v.getId() == IdRes.pnl_rotate)
    {
      if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
      {
        getActionBar().show();
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        if(GlobalConfig.buildNumber == 3)
        {
          updateChartVisibility();
          uiHandler.sendEmptyMessage(7);
        }
      }
      else
      {
        isRotated = true;
        getActionBar().hide();
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        if(GlobalConfig.buildNumber == 3)
        {
          updateChartVisibility();
          uiHandler.sendEmptyMessage(6);
          getParentFragment().onActivityResult(112, 0, null);
        }
      }
    }
    else if (v.getId() == IdRes.btn_chart_main)
    {
      if (!isStockDetailFrame)
      {
        String[] title = new String[] { "" };
        ChartConfig.Entry[][] entries = new ChartConfig.Entry[][] { ChartConfig.ALL_ENTRIES[0][0] };
        PopupMenu popup = new PopupMenu(activity, this, 2, labels.getProperty("MAIN_TYPE"), chartConfig.mainType, title, entries);
        View popupWindow = mainLayout.findViewById(IdRes.pnl_popup_window);
        if (popupWindow != null)
        {
          popup.showInContainer(popupWindow);
        }
        else
        {
          popup.showAsPopup(v, (int)(mainLayout.getWidth() * 0.7), (int)(mainLayout.getHeight() * 0.8));
        }
      }
    }
    else if (v.getId() == IdRes.btn_chart_main_point)
    {
      String[] title = new String[] { "常用", "全部" };
      ChartConfig.Entry[][] entries = new ChartConfig.Entry[][] { chartConfig.favorites[0].toArray(new ChartConfig.Entry[0]), ChartConfig.ALL_ENTRIES[1][0] };
      PopupMenu popup = new PopupMenu(activity, this, 3, labels.getProperty("MAIN_DIAGRAM_INDEX"), chartConfig.mainIndicator, title, entries);
      View popupWindow = mainLayout.findViewById(IdRes.pnl_popup_window);
      if(popupWindow != null)
      {
        popup.showInContainer(popupWindow);
      }
      else
      {
        popup.showAsPopup(v, (int)(mainLayout.getWidth() * 0.7), (int)(mainLayout.getHeight() * 0.8));
      }
    }
    else if (v.getId() == IdRes.btn_chart_sub1)
    {
      showPopupMenu(mainLayout, 4, chartConfig.sub1Indicator);
    }
    else if (v.getId() == IdRes.btn_chart_sub2)
    {
      showPopupMenu(mainLayout, 5, chartConfig.sub2Indicator);
    }
    else if (v.getId() == IdRes.btn_chart_sub3)
    {
      showPopupMenu(mainLayout, 9, chartConfig.sub3Indicator);
    }
    else if (v.getId() == IdRes.zoom_in)
    {
      zoomIn();
    }
    else if (v.getId() == IdRes.zoom_out)
    {
      zoomOut();
    }
    else if (v.getId() == IdRes.img_move_left)
    {
      int sel = mainChart.getSelect();
      selectIndex(sel > 0 ? sel - 1 : sel);
    }
    else if (v.getId() == IdRes.img_move_right)
    {
      int sel = mainChart.getSelect();
      selectIndex(sel < chartData.getSize() - 1 ? sel + 1 : sel);
    }
    else if (v.getId() == IdRes.pnl_chart_sub1_ctrl)
    {
      switch(subState[0])
      {
      case 2:
        setSubMode(0, 1);
        break;
      case 3:
        setSubMode(0, 2);
        break;
      case 1:
        setSubMode(0, 2);
        break;
      }
    }
    else if (v.getId() == IdRes.pnl_chart_sub2_ctrl)
    {
      switch(subState[1])
      {
      case 2:
        setSubMode(1, 1);
        break;
      case 3:
        setSubMode(1, 2);
        break;
      case 1:
        setSubMode(1, 2);
        break;
      }
    }
    else if (v.getId() == IdRes.pnl_chart_sub3_ctrl)
    {
      switch(subState[2])
      {
      case 2:
        setSubMode(2, 1);
        break;
      case 3:
        setSubMode(2, 2);
        break;
      case 1:
        setSubMode(2, 2);
        break;
      }
    }
    else if (v.getId() == IdRes.pnl_chart_full_ctrl)
    {
      isFullChart = false;
      mainLayout.findViewById(IdRes.pnl_chart_full).setVisibility(View.GONE);
      ViewGroup pnl_chart_dn = (ViewGroup)mainLayout.findViewById(IdRes.pnl_chart_dn);
      resizeChartArea(pnl_chart_dn.getHeight());
      chartConfig.showFullChart = false;
      chartConfig.saveFullChartSetting();
    }
    else if (v.getId() == IdRes.btnZoomToFull || v.getId() == IdRes.btnZoomToFullStage3)
    {
      if (GlobalConfig.buildNumber == 3 && !config.getBoolean("Simple"))
      {
        getParentFragment().onActivityResult(103, 0, null);
      }
      else
      {
        Bundle message = new Bundle();
        message.putString("FunctionType", "EventManager");
        message.putString("FunctionEvent", "TechniqueDiagram");
        Bundle bundle = new Bundle();
        bundle.putParcelable("stkItem", stockItem);
        bundle.putParcelableArrayList("ItemSet", itemList);
        bundle.putInt("ItemPosition", itemPosition);
        if (isStockDetailFrame)
        {
          bundle.putBoolean("IsStockDetailFrame", true);
        }
        message.putBundle("Config", bundle);
        host.doFunctionEvent(message);
        AppState.bundle.putBoolean(ArgumentKeys.Key.TECH_FULL_SCREEN, true);
      }
    }
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig){super.onConfigurationChanged(newConfig);
    if(GlobalConfig.buildNumber==3){
      if(config.getBoolean("Full")){ViewGroup vg=(ViewGroup)getView();vg.removeAllViews();createChartViews();vg.addView(mainLayout);refreshLayout();}
      if(newConfig.orientation==1&&config.getBoolean("Full")){updateChartVisibility();}
      if(newConfig.orientation==1){isRotated=false;}
    }else{
      if(newConfig.orientation==2)updateMenu(false);else if(newConfig.orientation==1){isRotated=false;updateMenu(false);}
      FragmentTransaction r=getFragmentManager().beginTransaction();r.remove(rootFragment);r.add(rootFragment.getId(),rootFragment);r.commitAllowingStateLoss();}}

  @Override
  public void onObserverNotify(EnumSet.ObserverType type,Bundle b,Bundle b2){
    if(type==EnumSet.ObserverType.WINDOW_CHANGE){Message m=new Message();m.what=1;m.arg1=b.getInt("BEFORE_STATUS");m.arg2=b.getInt("AFTER_STATUS");windowState=m.arg2;if(m.arg1!=m.arg2)uiHandler.sendMessage(m);}
    else if(type==EnumSet.ObserverType.STOCK_CHANGE){stockItem=(STKItem)AppState.bundle.getParcelable(ArgumentKeys.Key.STOCK_ITEM);uiHandler.sendEmptyMessage(2);}
    else if(type==EnumSet.ObserverType.STOCK_PUSH){stockItem=(STKItem)AppState.bundle.getParcelable(ArgumentKeys.Key.STOCK_ITEM);uiHandler.sendMessage(uiHandler.obtainMessage(100004,stockItem));}
    else if(type==EnumSet.ObserverType.WINDOW_TOUCH){uiHandler.sendMessage(uiHandler.obtainMessage(3,b2));}}

  @Override
  protected void onQuoteUpdate(TelegramEvent event){super.onQuoteUpdate(event);if(event.serverName.equals(PublishTelegram.getInstance().getServerName(stockItem.code,true))||event.serverName.equals(PublishTelegram.getInstance().getServerName(stockItem.code,false))){if(event.status==0){onDataLoaded();}else{host.hideProgressDialog();}}else{host.hideProgressDialog();}}

  private int priceColor(double prev, double cur)
  {
    if(prev > cur) return Color.GREEN;
    else if(prev < cur) return Color.RED;
    else return Color.YELLOW;
  }

  @Override
  public void onIndexSelected(int index) {}

  /** Opened on its own by its event (not inside a composite stock detail frame). */
  private boolean isIndependentPage()
  {
    return !composite && !config.getBoolean("IsStockDetailFrame");
  }

  /** Rebuilds the page's menu after a rotation; expanded keeps the menu panel open. */
  private void updateMenu(boolean expanded)
  {
    if(!expanded && listPopup != null && listPopup.isShowing()) listPopup.dismiss();
    refreshMenuData();
    activity.invalidateOptionsMenu();
  }

  class FrequencyConfig
  {
    private ChartData.Frequency unit;
    private String label;
    int dataType;
    private String code;
    private int index;
    private String revertMode;
    public boolean select(int ui_id)
    {
      code = "";
      label = "";
      unit = null;
      index = ui_id;
      boolean isSuccess = true;
      switch (ui_id)
      {
      case 0:
        code = "N1";
        label = labels.getProperty("TIME_MINUTE");
        unit = ChartData.Frequency.Minute;
        dataType = 0;
        revertMode = "N";
        break;
      case 1:
        code = "N5";
        label = labels.getProperty("TIME_FIVE_MINUTE");
        unit = ChartData.Frequency.FiveMinute;
        dataType = 4;
        revertMode = "N";
        break;
      case 2:
        code = "N15";
        label = labels.getProperty("TIME_QUARTER");
        unit = ChartData.Frequency.QuarterHour;
        dataType = 5;
        revertMode = "N";
        break;
      case 3:
        code = "N30";
        label = labels.getProperty("TIME_HALF_HOUR");
        unit = ChartData.Frequency.HalfHour;
        dataType = 6;
        revertMode = "N";
        break;
      case 4:
        code = "N60";
        label = labels.getProperty("TIME_HOUR");
        unit = ChartData.Frequency.Hour;
        dataType = 7;
        revertMode = "N";
        break;
      case 5:
        code = "D";
        label = labels.getProperty("TIME_DAY_COMPOSITE");
        unit = ChartData.Frequency.Day;
        dataType = 1;
        revertMode = "N";
        break;
      case 6:
        code = "W";
        label = labels.getProperty("TIME_WEEK_COMPOSITE");
        unit = ChartData.Frequency.Week;
        dataType = 2;
        revertMode = "N";
        break;
      case 7:
        code = "M";
        label = labels.getProperty("TIME_MONTH_COMPOSITE");
        unit = ChartData.Frequency.Month;
        dataType = 3;
        revertMode = "N";
        break;
      case 8:
        code = "D";
        label = labels.getProperty("TIME_REVERT_DAY");
        unit = ChartData.Frequency.Day;
        dataType = 1;
        revertMode = "Y";
        break;
      case 9:
        code = "W";
        label = labels.getProperty("TIME_REVERT_WEEK");
        unit = ChartData.Frequency.Week;
        dataType = 2;
        revertMode = "Y";
        break;
      case 10:
        code = "M";
        label = labels.getProperty("TIME_REVERT_MONTH");
        unit = ChartData.Frequency.Month;
        dataType = 3;
        revertMode = "Y";
        break;
      default:
        isSuccess = false;
      }
      setFrequencyText(label);
      return isSuccess;
    }
    private FrequencyConfig()
    {
      unit = ChartData.Frequency.Minute;
      label = null;
      dataType = 0;
      code = null;
      index = 0;
      revertMode = "N";
      select(5);
    }
    private FrequencyConfig(int ui_id)
    {
      unit = ChartData.Frequency.Minute;
      label = null;
      dataType = 0;
      code = null;
      index = 0;
      revertMode = "N";
      select(ui_id);
    }
  }

  private class PopupItem implements PopupMenu.MenuItem
  {
    public int id;
    public String name;

    public PopupItem(int id, String name)
    {
      this.id = id;
      this.name = name;
    }

    @Override
    public int getId()
    {
      return id;
    }

    @Override
    public String getName()
    {
      return name;
    }
  }

  private class TouchHandler implements OnTouchListenerImp1.TouchCallback
  {
    private int dragAnchor = -1;
    long lastTapTime = 0L;
    long lastZoomTime = 0L;

    @Override
    public boolean onDrag(View paramView, float paramFloat1, float paramFloat2, float paramFloat3, float paramFloat4){
      if (isStockDetailFrame) return false;
      int i = paramView.getId();
      tickTimer.postpone();
      if ((i == IdRes.pnl_time) || (i == IdRes.pnl_space) || (i == IdRes.pnl_chart_sub1_ctrl)){
        int j = (int)(((ViewGroup)((ViewGroup)mainLayout.findViewById(IdRes.pnl_chart)).findViewById(IdRes.pnl_chart_dn)).getHeight() - paramFloat4);
        resizeChartArea(j);
        return false;
      }
      if (i == IdRes.chart_full) {
        int k = indicatorLayer.getRangeStart();
        int m = (indicatorLayer.getRangeEnd() - k) / 2;
        int n = fullChart.getIndexAt(paramFloat3, paramFloat4);
        mainChart.setStartIndex(n - m);
        syncTimeScale();
        return true;
      }
      if ((i == IdRes.chart_main) || (((i == IdRes.chart_sub1) || (i == IdRes.chart_sub2) || (i == IdRes.chart_sub3)) && (crosshairMode == 3))){
        if (isStockDetailFrame) return false;
        if (crosshairMode == 3) {
          int i2 = mainChart.getIndexAt(paramFloat3, paramFloat4);
          if (i2 != -1) {
            TimeScale n1 = mainChart.getTimeScale();
            int i3 = i2;
            if (i3 < n1.start) i3 = n1.start;
            if (i3 > n1.end) i3 = n1.end;
            selectIndex(i3);
          }
        } else if (chartData != null) {
          long l1 = System.currentTimeMillis();
          float f1 = 1.0F;
          if (l1 - lastTapTime < 1000L) {
            // speed up dragging while the gesture continues
            float f2 = (l1 - lastZoomTime) / 2000L;
            if (f2 < 1.0F) f2 = 1.0F;
            if (f2 > 4.0F) f2 = 4.0F;
            f1 = f2;
          } else {
            lastZoomTime = l1;
          }
          lastTapTime = l1;
          TimeScale n1 = mainChart.getTimeScale();
          int i1 = (int)((paramFloat1 - paramFloat3) / n1.unitWidth * f1);
          if (dragAnchor == -1) dragAnchor = n1.start;
          int j1 = dragAnchor + i1;
          mainChart.setStartIndex(j1);
          syncTimeScale();
        }
        return false;
      }
      return false;
    }

    @Override
    public boolean onScale(View paramView, float paramFloat, int paramInt) {
      tickTimer.postpone();
      if (paramInt < 1)
        return false;
      if ((paramView.getId() == IdRes.chart_main) || (paramView.getId() == IdRes.chart_sub1) || (paramView.getId() == IdRes.chart_sub2) || (paramView.getId() == IdRes.chart_sub3)) return zoomByWidth(paramFloat, paramInt);
      return false;
    }

    @Override
    public boolean onTap(View paramView, float x, float y) {
      tickTimer.postpone();
      if (paramView.getId() == IdRes.pnl_header) {
        stockPanelShown = (!stockPanelShown);
        mainLayout.findViewById(IdRes.pnl_stock).setVisibility(stockPanelShown ? View.VISIBLE : View.GONE);
        paramView.setSelected(stockPanelShown);

        return true;
      }
      if ((paramView.getId() == IdRes.chart_main) || (paramView.getId() == IdRes.chart_sub1) || (paramView.getId() == IdRes.chart_sub2) || (paramView.getId() == IdRes.chart_sub3)) {
        if (isStockDetailFrame) return false;
        if (x < paramView.getWidth() - mainChart.axisWidth) {
          if (crosshairMode == 3) {
            int j = mainChart.getIndexAt(x, y);
            if (j != -1) {
              selectIndex(j);
            }
          }
          else if (paramView.getId() == IdRes.chart_main) {
            if (!isStockDetailFrame) {
              if (crosshairMode == 2) {
                crosshairMode = 0;
                updateDataBar();
              }
              else if ((!stockPanelShown) || (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)) {
                crosshairMode = 2;
                updateDataBar();
              }
            }
          }
          else if (paramView.getId() == IdRes.chart_sub1) {
            if (!isStockDetailFrame) {
              byte b1 = chartConfig.nextFirstSubIndicator(chartConfig.sub1Indicator);
              if (b1 != -1) {
                chartConfig.sub1Indicator = b1;
                updateSubLayers(0, chartConfig.sub1Indicator);
                refreshAllCharts();
              }
            }
          }
          else if (paramView.getId() == IdRes.chart_sub2) {
            if (!isStockDetailFrame) {
              byte b2 = chartConfig.nextSubIndicator(chartConfig.sub2Indicator);
              if (b2 != -1) {
                chartConfig.sub2Indicator = b2;
                updateSubLayers(1, chartConfig.sub2Indicator);
                refreshAllCharts();
              }
            }
          }
          else if (paramView.getId() == IdRes.chart_sub3 && !isStockDetailFrame) {
            byte b3 = chartConfig.nextSubIndicator(chartConfig.sub3Indicator);
            if (b3 != -1) {
              chartConfig.sub3Indicator = b3;
              updateSubLayers(2, chartConfig.sub3Indicator);
              refreshAllCharts();
            }
          }
        } else if (!isStockDetailFrame) {
          int k;
          int m;
          ChartConfig.Entry localEntry;
          IndicatorData localIndicatorData = null;
          if (paramView.getId() == IdRes.chart_main) {
            localEntry = chartConfig.getEntry(chartConfig.mainIndicator);
            if (mainPointLayer != null) localIndicatorData = mainPointLayer.getIndicatorData();
            k = 6;
            m = 0;
          } else if (paramView.getId() == IdRes.chart_sub1) {
            m = subState[0];
            localEntry = chartConfig.getEntry(chartConfig.sub1Indicator);
            if (subLayers[0] != null) localIndicatorData = subLayers[0].getIndicatorData();
            k = 7;
          } else if (paramView.getId() == IdRes.chart_sub2) {
            m = subState[1];
            localEntry = chartConfig.getEntry(chartConfig.sub2Indicator);
            if (subLayers[1] != null) localIndicatorData = subLayers[1].getIndicatorData();
            k = 8;
          } else if (paramView.getId() == IdRes.chart_sub3) {
            m = subState[2];
            localEntry = chartConfig.getEntry(chartConfig.sub3Indicator);
            if (subLayers[2] != null) localIndicatorData = subLayers[2].getIndicatorData();
            k = 10;
          } else {
            localEntry = null;
            k = 0;
            m = 0;
          }
          if (localEntry != null){
            DetailPopup localDetailPopup;
            if (localIndicatorData == null)
              localDetailPopup = new DetailPopup(activity, TechDiagramFragment.this, k, m, localEntry, chartConfig, "", "", null);
            else
              localDetailPopup = new DetailPopup(activity, TechDiagramFragment.this, k, m, localEntry, chartConfig, localIndicatorData.getKey(),
                String.valueOf(frequency.dataType) + "_" + paramSuffix, localIndicatorData.getParams());
            Rect localRect = new Rect();
            localRect.top = 0;
            localRect.bottom = paramView.getHeight();
            localRect.right = paramView.getWidth();
            localRect.left = (localRect.right - mainChart.getWidthValueScale());
            View localView = mainLayout.findViewById(IdRes.pnl_popup_window);
            if (localView != null)
              localDetailPopup.showInContainer(localView);
            else
              localDetailPopup.showAsPopup(paramView, (int)(mainLayout.getWidth() * 0.9D), (int)(mainLayout.getHeight() * 0.9D));
          }
        }
        return false;
      }
      if (paramView.getId() == IdRes.chart_full) {
        int i2 = indicatorLayer.getRangeStart();
        int i3 = (indicatorLayer.getRangeEnd() - i2) / 2;
        int a1 = fullChart.getIndexAt(x, y);
        mainChart.setStartIndex(a1 - i3);
        syncTimeScale();
        return true;
      }
      if (GlobalConfig.buildNumber == 3 && config.getBoolean("Simple")) {
        if (freqButtons.getVisibility() == View.GONE) {
          freqButtons.setVisibility(View.VISIBLE);
          if (!frequencyPanelResized) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)freqButtons.getLayoutParams();
            int shrink = (int)(TechDiagramFragment.this.getResources().getDisplayMetrics().density * 2.0F + 0.5F);
            layoutParams.height -= shrink;
            freqButtons.setLayoutParams(layoutParams);
            frequencyPanelResized = true;
          }
        } else {
          freqButtons.setVisibility(View.GONE);
        }
      }
      return false;
    }

    @Override
    public boolean onLongPressStart(View paramView){
      if ((paramView.getId() == IdRes.chart_main) || (paramView.getId() == IdRes.chart_sub1) || (paramView.getId() == IdRes.chart_sub2) || (paramView.getId() == IdRes.chart_sub3)) {
        dragAnchor = -1;
      }
      return true;
    }

    @Override
    public boolean onFling(View paramView, float paramFloat1, float paramFloat2){
      if (isStockDetailFrame) return false;
      tickTimer.postpone();
      if (((paramView.getId() != IdRes.pnl_header)) && ((paramView.getId() != IdRes.chart_sub1) && (paramView.getId() != IdRes.chart_sub2) && (paramView.getId() != IdRes.chart_sub3) || (crosshairMode == 3))) {
        if ((paramView.getId() == IdRes.chart_main) || (paramView.getId() == IdRes.chart_sub1) || (paramView.getId() == IdRes.chart_sub2) || (paramView.getId() == IdRes.chart_sub3)) dragAnchor = -1;
        return false;
      }
      if((!stockPanelShown) && (stockItem != null)){

        mainLayout.findViewById(IdRes.pnl_header_button);
        if(paramFloat1 > 0.0F){
          pendingToast=true;
          switch(GlobalConfig.buildNumber){
          case 2:
            showPreviousItem();
            break;
          case 3:
            getParentFragment().onActivityResult(106,0,null);
            break;
          }
        }else{
          switch(GlobalConfig.buildNumber){
          case 2:
            pendingToast=true;
            showNextItem();
            break;
          case 3:
            getParentFragment().onActivityResult(105,0,null);
            break;}
        }
      }
      return true;
    }

    @Override
    public boolean onScaleStart(View paramView, float paramFloat, int paramInt){
      if (paramInt < 1)
        return false;
      tickTimer.postpone();
      if ((paramView.getId() == IdRes.chart_main) || (paramView.getId() == IdRes.chart_sub1) || (paramView.getId() == IdRes.chart_sub2) || (paramView.getId() == IdRes.chart_sub3)) return zoomByWidth(paramFloat, paramInt);
      return false;
    }

    @Override
    public boolean onDown(View paramView, float paramFloat1, float paramFloat2) { return false; }

    @Override
    public boolean onDoubleTap(View paramView, float paramFloat1, float paramFloat2) { return false; }

    @Override
    public boolean onLongPress(View paramView, float paramFloat1, float paramFloat2) { return false; }
  }

  private class MessageHandler extends Handler
  {
    @Override
    public void handleMessage(Message msg)
    {
      if(destroyed) return;
      int what = msg.what;
      if(what == 100001)
      {
        DialogHelper.createAlert(activity, (String)msg.obj).show();
        hideProgress();
        return;
      }
      switch(what)
      {
      case 1:
        updateChartVisibility();
        break;
      case 2:
        refreshLayout();
        break;
      case 3:
        if(config.getInt("PAGE ") != FunctionUtil.getPageIndex(config))
        {
          if(((Bundle)msg.obj).getString("TOUCH ").equals("TOUCH_DOWN "))
          {
            mainLayout.setVisibility(View.GONE);
            break;
          }
          mainLayout.setVisibility(View.VISIBLE);
        }
        break;
      case 4:
        progressBar.setVisibility(View.VISIBLE);
        break;
      case 5:
        progressBar.setVisibility(View.INVISIBLE);
        break;
      case 6:
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        break;
      case 7:
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        break;
      case 100003:
        chartData = (ChartDataSet)msg.obj;
        refreshAllCharts();
        break;
      case 100004:
      {
        hideProgress();
        TimeScale timeScale = mainChart.getTimeScale();
        int endIdx = chartData.getDataCount();
        boolean stayAtEnd = endIdx - 1 < timeScale.end + 2;
        if(fullChart != null) fullChart.updateChartData(chartData, endIdx - 1);
        mainChart.updateChartData(chartData, endIdx - 1);
        compositeMainChart.updateChartData(chartData, endIdx - 1);
        int maxWidth = mainChart.getValueScaleWidth();
        for(int i = 0; i < 3; i++)
        {
          if(subState[i] != 0 && subCharts[i] != null)
          {
            subCharts[i].updateChartData(chartData, endIdx - 1);
            if(subEnabled[i]) maxWidth = Math.max(maxWidth, subCharts[i].getValueScaleWidth());
          }
        }
        mainChart.setWidthValueScale(maxWidth);
        compositeMainChart.setWidthValueScale(maxWidth);
        for(int i = 0; i < 3; i++)
        {
          if(subState[i] != 0 && subCharts[i] != null) subCharts[i].setWidthValueScale(maxWidth);
        }
        if(stayAtEnd)
        {
          mainChart.setStartIndex(endIdx - 1);
          compositeMainChart.setStartIndex(endIdx - 1);
          TimeScale newScale = mainChart.getTimeScale();
          for(int i = 0; i < 3; i++)
          {
            if(subState[i] != 0 && subCharts[i] != null) subCharts[i].setTimeScale(newScale);
          }
        }
        updateDataBar();
        refreshValueLabels();
        break;
      }
      case 100005:
      {
        hideProgress();
        int maxWidth2 = mainChart.getValueScaleWidth();
        for(int i = 0; i < 3; i++)
        {
          if(subState[i] != 0 && subCharts[i] != null && subEnabled[i])
          {
            maxWidth2 = Math.max(maxWidth2, subCharts[i].getValueScaleWidth());
          }
        }
        mainChart.setWidthValueScale(maxWidth2);
        compositeMainChart.setWidthValueScale(maxWidth2);
        syncTimeScale();
        ((View)msg.obj).invalidate();
        break;
      }
      case 100006:
      {
        int maxWidth3 = mainChart.getValueScaleWidth();
        for(int i = 0; i < 3; i++)
        {
          if(subState[i] != 0 && subCharts[i] != null && subEnabled[i])
          {
            maxWidth3 = Math.max(maxWidth3, subCharts[i].getValueScaleWidth());
          }
        }
        mainChart.setWidthValueScale(maxWidth3);
        compositeMainChart.setWidthValueScale(maxWidth3);
        mainChart.invalidate();
        compositeMainChart.invalidate();
        for(int i = 0; i < 3; i++)
        {
          if(subState[i] != 0 && subCharts[i] != null)
          {
            subCharts[i].setWidthValueScale(maxWidth3);
            subCharts[i].invalidate();
          }
        }
        break;
      }
      default:
        break;
      }
    }
  }

  public class ChartDataLoader implements TelegramCallback
  {
    private boolean cancelled = false;
    private ChartDataBuilder dataBuilder;
    private STKItem item;
    private ChartView targetChart;
    private ChartConfig.Entry entry;
    private SimpleDateFormat sdfFormat = new SimpleDateFormat("yyyyMMdd");

    public ChartDataLoader(STKItem item, ChartView targetChart, ChartConfig.Entry entry)
    {
      dataBuilder = null;
      this.item = item;
      this.targetChart = targetChart;
      this.entry = entry;
    }

    private void requestPublish(String sd, String ed, long d, long sa)
    {
      String telegram = RequestBuilder.getInstance().getIndicatorTelegram(stockItem.code, sd, ed, String.valueOf(d), String.valueOf(sa));
      PublishTelegram.getInstance().publish(PublishTelegram.getInstance().getServerName(stockItem.code, true), telegram, this);
    }

    @Override
    public void onResponse(TelegramResponse response)
    {
      host.hideProgressDialog();
      if(cancelled)
        return;
      ChartDataSet mainData = chartData;
      if((response.gatewayCode != 0) || (response.peterCode != 0))
      {
        uiHandler.sendMessage(uiHandler.obtainMessage(100001, response.message));
        return;
      }
      if (mainData == null)
        return;
      try
      {
        String data = FunctionUtil.bytesToString(response.content);
        String[] records = data.split("\n");
        String[] kv = records[0].split("=");
        if((data != null) && (data.length() != 0) && (!kv[1].equalsIgnoreCase("N")))
        {
          int recordIdx = 1;
          if (dataBuilder == null)
          {
            dataBuilder = new ChartDataBuilder(frequency.unit, item.code, entry.type);
            int count = mainData.getSize();
            int idx = 0;
            // align indicator records with the main chart's time axis
            while (idx < count)
            {
              long time = mainData.getTime(idx);
              if (recordIdx < records.length)
              {
                String[] fields = records[recordIdx].split(",");
                long recordTime = Long.parseLong(fields[0]);
                if (time == recordTime)
                {
                  dataBuilder.add(time, fields);
                  idx++;
                  recordIdx++;
                }
                else if (time > recordTime)
                {
                  recordIdx++;
                }
                else
                {
                  dataBuilder.add(time, null);
                  idx++;
                }
              }
              else
              {
                dataBuilder.add(time, null);
                idx++;
              }
            }
            targetChart.setChartData(dataBuilder);
            TimeScale timeScale = mainChart.getTimeScale();
            targetChart.setTimeScale(timeScale);
            uiHandler.sendMessage(uiHandler.obtainMessage(100005, targetChart));
          }
          else
          {
            int count = mainData.getSize();
            int dataCount = dataBuilder.getSize();
            int idx = 0;
            while (idx < count)
            {
              long time = mainData.getTime(idx);
              if (dataCount > 0)
              {
                long d1 = dataBuilder.getTime(0);
                if (time <= d1)
                {
                  idx++;
                }
                else
                {
                  dataBuilder.insert(time);
                }
              }
              else
              {
                dataBuilder.insert(time);
                idx++;
              }
            }
            int k = records.length;
            int builderIdx = 0;
            while (recordIdx < k)
            {
              String[] fields = records[recordIdx].split(",");
              long time = dataBuilder.getTime(builderIdx);
              long d1 = Long.parseLong(fields[0]);
              if (time == d1)
              {
                dataBuilder.set(builderIdx, time, fields);
                builderIdx++;
                recordIdx++;
              }
              else if (time < d1)
              {
                builderIdx++;
              }
              else
              {
                recordIdx++;
              }
            }
            targetChart.updateChartData(dataBuilder, recordIdx);
            uiHandler.sendMessage(uiHandler.obtainMessage(100005, targetChart));
          }
          return;
        }
        dataBuilder = new ChartDataBuilder(frequency.unit, item.code, entry.type);
        dataBuilder.setHasData(false);
        targetChart.setChartData(dataBuilder);
        uiHandler.sendMessage(uiHandler.obtainMessage(100005, targetChart));
      }
      catch(Exception e)
      {
        e.printStackTrace();
        uiHandler.sendMessage(uiHandler.obtainMessage(100001, labels.getProperty("GET_DATA_ERROR")));
      }
    }

    @Override
    public void onTimeout()
    {
      host.hideProgressDialog();
      uiHandler.sendMessage(uiHandler.obtainMessage(100001, labels.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT")));
    }

    public void cancel() { cancelled = true; }

    public void load()
    {
      showProgress();
      ChartDataSet mainData = chartData;
      if (mainData == null)
        return;
      if (dataBuilder == null)
      {
        requestPublish(entry.code, frequency.code, mainData.getRange(0).from, mainData.getRange(0).to);
      }
      else
      {
        requestPublish(entry.code, frequency.code, dataBuilder.getRange(0).to, mainData.getRange(0).to);
      }
    }
  }

  private class PublishDataLoader implements TelegramCallback, PushListener {
    private boolean hasPushed = false;
    private boolean cancelled = false;
    private int retry = 0;

    public PublishDataLoader()
    {
      if (!PushManager.getInstance().isRegistered(this))
        PushManager.getInstance().register(this);
    }

    private void requestPublish(String endDate, FrequencyConfig mod, String limit) {
      hasPushed = false;
      String telegram = RequestBuilder.getInstance().getTechTelegram(stockItem.code, stockItem.marketType + stockItem.productType, mod.code, mod.revertMode, endDate, limit);
      requestId = PublishTelegram.getInstance().publish(PublishTelegram.getInstance().getServerName(stockItem.code, true), telegram, this);
    }

    @Override
    public void onResponse(TelegramResponse response) {
      host.hideProgressDialog();
      if (cancelled) {
        return;
      }
      if ((response.gatewayCode != 0) || (response.peterCode != 0)){
        uiHandler.sendMessage(uiHandler.obtainMessage(100001, String.format("gatewayCode=%s\npeterCode=%s", Integer.valueOf(response.gatewayCode), Integer.valueOf(response.peterCode))));
        return;
      }
      try {
        if (stockItem != null) {
          parseTechData(stockItem.productType, frequency, chartData, response.content);

          if (retry == 0) {
            retry = 1;
            uiHandler.sendMessage(uiHandler.obtainMessage(100003, chartData));
          }
          else {
            uiHandler.sendMessage(uiHandler.obtainMessage(100004, chartData));
          }
        } else {
          uiHandler.sendMessage(uiHandler.obtainMessage(100001, "TVTechniqueDiagram=mItemData==null"));
        }
      } catch (Exception localException) {
        localException.printStackTrace();
        uiHandler.sendMessage(uiHandler.obtainMessage(100001, labels.getProperty("GET_DATA_ERROR")));
      }
    }

    @Override
    public void onTimeout() {
      host.hideProgressDialog();
      if (chartData == null)
        uiHandler.sendMessage(uiHandler.obtainMessage(100001, labels.getProperty("ERROR_PUBLISH_TIMEOUT")));
    }

    public void cancel() {
      cancelled = true;
      PushManager.getInstance().unregister(this);
    }

    public void load() {
      if (!isStockDetailFrame) {
        TextView localTextView = (TextView)mainLayout.findViewById(IdRes.btn_frequency);
        localTextView.setText(frequency.label);
      }
      showProgress();
      retry = 0;
      hasPushed = false;
      crosshairMode = 0;
      chartData = new ChartDataSet(frequency.unit, stockItem.code, 2);
      requestPublish("", frequency, "1000");
    }

    @Override
    public void onPushReceived(String id, String gwCode, byte[] response)
    {
      if (cancelled)
      {
        return;
      }
      STKItem localSTKItem = ParserTelegram.parse(ParserTelegram.ParserType.PUSH, response).items.get(0);

      if ((stockItem == null) || (!stockItem.code.equals(localSTKItem.code))) {
        return;
      }
      hasPush = true;
      StockUtility.mergePush(stockItem, localSTKItem);
      if ((stockItem.marketType != null) && (stockItem.marketType.equals("06"))) {
        stockItem.volume = String.valueOf(Long.parseLong(stockItem.volume) / 1000L);
      }
      hasPushed = true;
    }

    @Override
    public void onPushStatus(String id, String gwCode)
    {
    }
  }

  private class RefreshTimer extends Handler
  {
    public boolean running = false;
    private long lastRefresh = 0;
    private long idleUntil = 0;
    private SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
    public RefreshTimer()
    {
      super();
      running = true;
      sendEmptyMessageDelayed(0, 1000L);
    }
    public void postpone() { idleUntil = System.currentTimeMillis() + 3000L; }
    @Override
    public void handleMessage(Message msg)
    {
      if(destroyed)
        return;
      if ((stockItem != null) && (stockItem.error == null))
      {
        long now = System.currentTimeMillis();
        // request incremental data once pushes arrived and the refresh interval passed
        if ((publishLoader != null) && (publishLoader.hasPushed) && (now - lastRefresh > refreshIntervals[chartConfig.refreshIntervalIndex]) && (hasPush))
        {
          if(!paused)
          {
            hasPush = false;
            lastRefresh = now;
            if (chartData.getDataCount() == 0)
            {
              publishLoader.requestPublish("", frequency, "1000");
            }
            else
            {
              long id = chartData.getTime(chartData.getDataCount() - 1);
              publishLoader.requestPublish(String.valueOf(id), frequency, "");
            }
          }
        }
        if ((!stockPanelShown) || (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT))
        {
          switch(crosshairMode)
          {
          case 0:
            idleUntil = (now + 30000000L);
            crosshairMode = 1;
            break;
          case 1:
            if(now > idleUntil)
            {
              crosshairMode = 2;
              int pos = mainChart.getTimeScale().selected;
            }
            break;
          }
        }
      }
      if(running)
        sendEmptyMessageDelayed(0, 1000L);
    }
  }
}
