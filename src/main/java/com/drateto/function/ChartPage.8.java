package com.drateto.function;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drateto.finance.chart.ChartData;
import com.drateto.finance.chart.ChartView;
import com.drateto.finance.chart.TimeScale;
import com.drateto.finance.chart.layer.ChartLayer;
import com.drateto.finance.chart.layer.IndicatorData;
import com.drateto.finance.chart.layer.MainChartLayer;
import com.drateto.finance.chart.model.ChartSeries;
import com.drateto.finance.chart.widget.ChartTouchListener;
import com.drateto.finance.chart.widget.OnTouchListenerImp1;
import com.drateto.function.indicator.ChartConfig;
import com.drateto.function.indicator.ChoiceList;
import com.drateto.function.indicator.PopupMenu;
import com.drateto.function.object.AppState;
import com.drateto.function.object.StockItemListener;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.GlobalConfig;
import com.drateto.variable.object.STKItem;
import java.util.Properties;

public class ChartPage extends StockDetailFragment3 implements StockItemListener, View.OnClickListener,
ChartView.ChartListener, ChartTouchListener
{
	/**
	 * This field is static, so it is shared by every ChartPage instance.
	 */
	private static ChartLayer downChartStyle;
	private ChartConfig chartSettings;
	private String chartCode;
	private STKItem stockItem;
	private MainChartLayer chartLayer;
	private Properties chartProperties;
	private DataHandler refreshTimer;
	private ChartState chartContext;
	private View headerView;
	private LinearLayout dataBar;
	private View overlayView2;
	private LinearLayout frequencyBar;
	private TextView changeLabel;
	private TextView changeText;
	private TextView boxHighText;
	/**
	 * In mode 3, drags and taps select a bar index instead of scrolling. Mode 2 is entered and
	 * left by a long press on the main chart.
	 */
	private int chartMode = 0;
	private boolean hasSelection = false;
	private boolean compactMode = false;
	private RelativeLayout mainLayout = null;
	private RelativeLayout compositePanel = null;
	private ChartView mainChart = null;
	
	/**
	 * These three arrays run in parallel by sub chart index. The first sub chart starts in mode 2
	 * and the others in mode 0.
	 */
	private int subChartModes[] = { 2, 0, 0 };
	private ChartView subCharts[] = { null, null, null };
	private ChartLayer subChartLayers[] = { null, null, null };
	private ChartView fullChart = null;
	
	private ChartSeries chartData = null;
	private boolean isDataReady = false;
	private boolean hasPushUpdate = false;
	private int displayMode = -1;
	private boolean dataLoaded = false;
	
	private OnTouchListenerImp1 touchListener = new OnTouchListenerImp1();
	private boolean isOrientationLocked = false;

	// Green when the value rose, red when it fell, yellow when unchanged
	private int getCompareColor(double value, double base)
	{
		if (value > base)
			return -16711936;
		if (value < base)
			return -65536;
		return -256;
	}

	@Override
	public void onChartEvent(int event)
	{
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

    private class ChoiceItem implements ChoiceList.Item
    {
    	public int id;
    	public String name;

        public ChoiceItem(int id, String name)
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
						if (pointerIndex < timeDiv.startIndex)
							pointerIndex = timeDiv.startIndex;
						if (pointerIndex > timeDiv.endIndex)
							pointerIndex = timeDiv.endIndex;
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
					int moveOffset = (int) (((startX - toX) / timeDiv.barWidth) * scaleMultiplier);


					// startX is the gesture origin, so the offset is added to the start index
					// captured at the first move. Adding it to the current start would compound on
					// every move event. onDown resets lastIndex to -1 so each gesture re-anchors.
					if (lastIndex == -1)
						lastIndex = timeDiv.startIndex;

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
						selectChartIndex(mainChart.getTimeScale().endIndex);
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
							if ( x < (v.getWidth() - mainChart.scaleWidth) )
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
							byte type = chartSettings.cycleType(chartSettings.subChart1Type);
							if(type != -1)
							{
								chartSettings.subChart1Type = type;
								loadSubChart(0, chartSettings.subChart1Type);
								refreshChartLayout();
							}
						}
					}
					else if( v.getId() == R.id.chart_sub2)
					{
						if( chartMode == 3 )
						{
							if ( x < (v.getWidth() - mainChart.scaleWidth) )
							{
								int index = mainChart.getIndexAt(x, y);
								if (index != -1)
									selectChartIndex(index);
							}
						}
						else
						{
							byte type = chartSettings.cycleType(chartSettings.subChart2Type);
							if(type != -1)
							{
								chartSettings.subChart2Type = type;
								loadSubChart(1, chartSettings.subChart2Type);
								refreshChartLayout();
							}
						}
					}
					else if( v.getId() == R.id.chart_sub3)
					{
						byte type = chartSettings.cycleType(chartSettings.subChart3Type);
						if(type != -1)
						{
							chartSettings.subChart3Type = type;
							loadSubChart(2, chartSettings.subChart3Type);
							refreshChartLayout();
						}
					}
					else if( GlobalConfig.buildNumber == 2 && displayMode == 2 && viewId == R.id.chart_main )
					{
						if( chartMode == 3 )
						{
							if ( x < (v.getWidth() - mainChart.scaleWidth) )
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
					else if( GlobalConfig.buildNumber == 2 && displayMode != 2 && viewId == R.id.chart_main && chartMode == 3 && x < (v.getWidth() - mainChart.scaleWidth))
					{
						int index = mainChart.getIndexAt(x, y);
						if (index != -1)
							selectChartIndex(index);
					}
					// In compact mode the long press is never reported as consumed.
					return false;
				}

				if( x < (v.getWidth() - mainChart.scaleWidth) )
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
							else if( hasSelection == false || activity.getRequestedOrientation() == 1)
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
							byte type = chartSettings.cycleType(chartSettings.subChart1Type);
							if( type != -1 )
							{
								chartSettings.subChart1Type = type;
								loadSubChart(0, chartSettings.subChart1Type);
								refreshValues();
							}
						}
					}
					else if( v.getId() == R.id.chart_sub2 )
					{
						if( !compactMode )
						{
							byte type = chartSettings.cycleType(chartSettings.subChart2Type);
							if( type != -1 )
							{
								chartSettings.subChart2Type = type;
								loadSubChart(1, chartSettings.subChart2Type);
								refreshValues();
							}
						}
					}
					else if( v.getId() == R.id.chart_sub3 )
					{
						if( !compactMode )
						{
							byte type = chartSettings.cycleType(chartSettings.subChart3Type);
							if( type != -1 )
							{
								chartSettings.subChart3Type = type;
								loadSubChart(2, chartSettings.subChart3Type);
								refreshValues();
							}
						}
					}
				}
				else if( compactMode == false)
				{
					// The popup type codes are 6 for main, 7, 8 and 10 for the three sub charts.
					// The choice passed is that sub chart's current mode.
					ChartConfig.Indicator indiType = null;
					IndicatorData data = null;
					int choice = 0;
					int type = 0;
					if( viewId == R.id.chart_main )
					{
						type = 6;
						choice = 0;
						indiType = chartSettings.findIndicator(chartSettings.mainChartType);
						if(downChartStyle != null)
							data = downChartStyle.getIndicatorData();
					}
					else if( v.getId() == R.id.chart_sub1 )
					{
						type = 7;

						int sub1Mode = subChartModes[0];
						choice = sub1Mode;
						indiType = chartSettings.findIndicator(chartSettings.subChart1Type);
						if(subChartLayers[0] != null)
							data = subChartLayers[0].getIndicatorData();
					}
					else if( v.getId() == R.id.chart_sub2 )
					{
						type = 8;
						int sub2Mode = subChartModes[1];
						choice = sub2Mode;
						indiType = chartSettings.findIndicator(chartSettings.subChart2Type);
						if(subChartLayers[1] != null)
							data = subChartLayers[1].getIndicatorData();
					}
					else if( v.getId() == R.id.chart_sub3 )
					{
						type = 10;
						int sub3Mode = subChartModes[2];
						choice = sub3Mode;
						indiType = chartSettings.findIndicator(chartSettings.subChart3Type);
						if(subChartLayers[2] != null)
							data = subChartLayers[2].getIndicatorData();
					}

					if(indiType != null)
					{
						PopupMenu menu = null;
						// Without indicator data the popup opens with empty title and key and no
						// parameters.
						if(data == null)
							menu = new PopupMenu(activity,ChartPage.this, type, choice, indiType, chartSettings, "", "", null);
						else
							menu = new PopupMenu(activity, ChartPage.this, type, choice, indiType, chartSettings,data.getTitle(), String.valueOf(chartContext.frequencyCode)+ "_"+chartCode, data.getParameters());
						Rect rect = new Rect();
				 		rect.top = 0;
				 		rect.bottom = v.getHeight();
				 		rect.right = v.getWidth();
				 		rect.left = rect.right - mainChart.getWidthValueScale();
						View popupView = mainLayout.findViewById( R.id.pnl_popup_window );
						if( popupView != null )
							menu.showInside(popupView);
						else
							menu.showAsDialog(v, (int)(mainLayout.getWidth() * 0.9), (int)(mainLayout.getHeight() * 0.9) );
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
								getTargetPage().onActivityResult(106, 0, null);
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
								getTargetPage().onActivityResult(105, 0, null);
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
						handleBackAction();
					}
					else if( GlobalConfig.buildNumber == 2 )
						handleBackAction();
					else if( GlobalConfig.buildNumber == 3 && config.getBoolean("Full") )
						handleBackAction();
					else if( GlobalConfig.buildNumber == 3 )
					{
				    	getTargetPage().onActivityResult(101, 0, null);
				    	return true;
					}
				}
				else if( GlobalConfig.buildNumber == 3 && config.getBoolean("Simple") )
				{
					if( config.getBoolean("Simple") )
				    	getTargetPage().onActivityResult(100, config.getInt("Area"), null);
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

}
