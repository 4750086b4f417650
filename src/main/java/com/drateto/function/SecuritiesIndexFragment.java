/*
 * Shows three switchable panels, each pairing a chart with a table built from one parsed quote
 * response, plus four period sub-tabs per panel and a toggle between a chart-and-list layout and a
 * list-only layout. Tab clicks update an index field, persist it through PreferenceStore and post
 * a numbered message to uiHandler, whose switch performs the view changes. Panel heights depend on
 * the measured root height, so the first refresh waits for a global layout pass. onDataLoaded
 * sends a request whose response fills stockData and posts messages 3, 9 and 12 so every panel
 * redraws. Window observer events and double-tap gestures are wired only in composite mode.
 */
package com.drateto.function;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drateto.network.TelegramCallback;
import com.drateto.network.TelegramEvent;
import com.drateto.network.TelegramResponse;
import com.drateto.telegram.request.RequestBuilder;
import com.drateto.skin.theme.color.ThemeColors;

import com.drateto.finance.sqlite.util.PreferenceStore;
import com.drateto.function.object.AppState;
import com.drateto.function.object.StockItemListener;
import com.drateto.function.util.FunctionUtil;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.GlobalConfig;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.SettingKeys;
import com.drateto.variable.object.StockQuote;
import com.drateto.variable.utility.ColorUtil;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.AfterMarketSecuritiesIndex;
import com.drateto.widget.AfterMarketSecuritiesOffset;
import com.drateto.widget.AfterMarketSecuritiesProportion;
import com.drateto.widget.AfterMarketSecuritiesStock;
import com.drateto.widget.DratetoButton;

public class SecuritiesIndexFragment extends BaseFragment implements StockItemListener
{
	/**
	 * Same array object as AfterMarketSecuritiesIndex.PERIODS, so indexing either one with a
	 * sub-tab index gives the same period. The sub-tab indices below are used directly as indexes
	 * into it, and the code reads entries 0 to 3.
	 */
	public final int[] periodOptions = AfterMarketSecuritiesIndex.PERIODS;
	private int topTabTextSize;
	private DratetoButton tabAButton;
	private DratetoButton tabBButton;
	private DratetoButton tabCButton;
	/**
	 * Top-level panel on screen: 0, 1 or 2. Message 0 treats any value other than 0 or 1 as the
	 * third panel. It is persisted under SettingKeys.TAB_INDEX and restored in onCreate.
	 */
	private int tabIndex;
	private View rootView;
	private String[] titleNames;
	private String[] titleCodes;
	private DratetoButton aTabTwentyButton;
	private DratetoButton aTabSixtyButton;
	private DratetoButton aTabOneTwentyButton;
	private DratetoButton aTabTwoFourtyButton;
	/**
	 * Selected period button of the first panel, 0 to 3. It is persisted under
	 * SettingKeys.A_TAB_INDEX and read by the handler, by IndexAdapter.setData and by setupATab to
	 * pick the chart period.
	 */
	private int aTabIndex ;
	/**
	 * lowerDiagramHeight and lowerListHeight are the first panel's chart and list heights in
	 * pixels. updateLayoutHeights recomputes them from the measured root height, and message 4
	 * applies them.
	 */
	private int lowerDiagramHeight;
	private int lowerListHeight;
	private RelativeLayout aDiagramLayout;
	private AfterMarketSecuritiesIndex aDiagram;
	private LinearLayout aTitleLayout;
	private ListView aListView;
	private IndexAdapter aAdapter;
    private String[] aBottomTitles;
    /**
     * Height of the first panel's legend strip, three 14dp text lines plus 10dp of padding.
     * updateLayoutHeights also subtracts it when sizing the first panel's area in medium mode.
     */
    private int aBottomTitleHeight;
    private int aItemWidth;
    private int lowerAreaHeight;
    private DratetoButton cTabTwentyButton;
    private DratetoButton cTabSixtyButton;
    private DratetoButton cTabOneTwentyButton;
    private DratetoButton cTabTwoFourtyButton;
    private int cTabIndex;
    private RelativeLayout cDiagramLayout;
    private AfterMarketSecuritiesOffset cDiagram;
	private LinearLayout cTitleLayout;
	private ListView cListView;
	private CenterAdapter cAdapter;
	private int cItemWidth;
	private String[] bottomTitles;
    /**
     * upperDiagramHeight, upperListHeight and upperAreaHeight are shared by the second and third
     * panels, so both always get the same chart and list sizes.
     */
    private int upperDiagramHeight;
    private int upperListHeight;
    private int upperAreaHeight;
    /**
     * A single switch icon serves all three panels. updateLayoutHeights shows it only in medium
     * mode.
     */
    private ImageView listSwitchIcon;
    private String idCode;
    private DratetoButton dTabTwentyButton;
    private DratetoButton dTabSixtyButton;
    private DratetoButton dTabOneTwentyButton;
    private DratetoButton dTabTwoFourtyButton;
    private int dTabIndex;
    private RelativeLayout dDiagramLayout;
    private AfterMarketSecuritiesProportion dDiagram;
	private LinearLayout dTitleLayout;
	private ListView dListView;
	private RightAdapter dAdapter;
	private int rightItemWidth;
	private String[] dBottomTitles;
	/**
	 * The most recent parsed quote, fed to all three panels. Each adapter also keeps its own
	 * reference, set through its setData.
	 */
	private StockQuote stockData;
	/**
	 * True shows the list icon and, passed as msg.obj to messages 4, 10 and 13, makes medium mode
	 * show the chart together with the list. False gives the list-only layout.
	 */
	private boolean isListIcon;
	/**
	 * Medium mode shows a chart plus a table and honours the selected period button. Otherwise
	 * each panel shows its chart alone at the first period. Only onActivityCreated sets it to
	 * true.
	 */
	private boolean isMedium;
	private int upperTitleHeight;
	private String []subTopTitles;
	private int subTitleTextSize;
	/**
	 * Row height of the second and third tables, 30dp. onCreate sets it on both the fresh and the
	 * restored path because it is not saved.
	 */
	private int bottomTitleHeight;

	/**
	 * Built with a Callback and no explicit Looper, so the handler runs on the Looper of the
	 * thread that constructs the fragment. Message codes: 0 is top tab, 1 is touch visibility,
	 * 2/3/4 are tab, data and layout for the first panel, 8/9/10 the same for the second, 11/12/13
	 * the same for the third.
	 */
	private Handler uiHandler = new Handler(new Callback()
	{
		@Override
		public boolean handleMessage (Message msg)
		{
			switch (msg.what)
			{
			// Highlights the button matching tabIndex and makes only the matching panel layout
			// visible, so exactly one panel shows at a time.
			case 0:
				if (tabIndex == 0)
				{
					tabAButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
					tabAButton.setTextColor(ColorUtil.getColor(ThemeColors.selectedTextColor));		
					tabBButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
					tabBButton.setTextColor(ColorUtil.getColor(ThemeColors.textColor));
					tabCButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
					tabCButton.setTextColor(ColorUtil.getColor(ThemeColors.textColor));
					
					rootView.findViewById(IdRes.a_main_layoyt).setVisibility(View.VISIBLE);
					rootView.findViewById(IdRes.c_main_layoyt).setVisibility(View.GONE);
					rootView.findViewById(IdRes.d_main_layoyt).setVisibility(View.GONE);
				}
				else if (tabIndex == 1)
				{
					tabAButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
					tabAButton.setTextColor(ColorUtil.getColor(ThemeColors.textColor));		
					tabBButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
					tabBButton.setTextColor(ColorUtil.getColor(ThemeColors.selectedTextColor));
					tabCButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
					tabCButton.setTextColor(ColorUtil.getColor(ThemeColors.textColor));
					
					rootView.findViewById(IdRes.a_main_layoyt).setVisibility(View.GONE);
					rootView.findViewById(IdRes.c_main_layoyt).setVisibility(View.VISIBLE);
					rootView.findViewById(IdRes.d_main_layoyt).setVisibility(View.GONE);	
				}
				else 
				{
					tabAButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
					tabAButton.setTextColor(ColorUtil.getColor(ThemeColors.textColor));		
					tabBButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
					tabBButton.setTextColor(ColorUtil.getColor(ThemeColors.textColor));
					tabCButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
					tabCButton.setTextColor(ColorUtil.getColor(ThemeColors.selectedTextColor));	
					
					rootView.findViewById(IdRes.a_main_layoyt).setVisibility(View.GONE);
					rootView.findViewById(IdRes.c_main_layoyt).setVisibility(View.GONE);
					rootView.findViewById(IdRes.d_main_layoyt).setVisibility(View.VISIBLE);	
				}
				
				
				return true;
			// Carries the bundle of a window-touch observer event. It reacts only when the
			// configured page differs from the number FunctionUtil computes from config. The TOUCH
			// value must be present, since equals is called on it.
			case 1:
				
				if (config.getInt("PAGE ") != FunctionUtil.getPageNumber(config))
				{
					// A touch-down value hides the whole fragment view. Any other value, such as
					// the end of the touch, shows it again.
					if (msg.getData().getString("TOUCH ").equals("TOUCH_DOWN "))
					{
						rootView.setVisibility(View.GONE);
					}
					else
					{
						rootView.setVisibility(View.VISIBLE);
					}
				}
				
				return true;
			// Runs after selectATab. It restyles the four period buttons so that only the one
			// matching aTabIndex has the pressed background and selected text color.
			case 2:
				
				if (aTabIndex == 0)
				{
					aTabTwentyButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
					aTabTwentyButton.setTextColor(ColorUtil.getColor(ThemeColors.selectedTextColor));
					aTabSixtyButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
					aTabSixtyButton.setTextColor(ColorUtil.getColor(ThemeColors.textColor));
					aTabOneTwentyButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
					aTabOneTwentyButton.setTextColor(ColorUtil.getColor(ThemeColors.textColor));
					aTabTwoFourtyButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
					aTabTwoFourtyButton.setTextColor(ColorUtil.getColor(ThemeColors.textColor));
					
					
				}else if (aTabIndex == 1)
				{
					aTabTwentyButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
					aTabTwentyButton.setTextColor(ColorUtil.getColor(ThemeColors.textColor));
					aTabSixtyButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
					aTabSixtyButton.setTextColor(ColorUtil.getColor(ThemeColors.selectedTextColor));
					aTabOneTwentyButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
					aTabOneTwentyButton.setTextColor(ColorUtil.getColor(ThemeColors.textColor));
					aTabTwoFourtyButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
					aTabTwoFourtyButton.setTextColor(ColorUtil.getColor(ThemeColors.textColor));
				}else if (aTabIndex == 2)
				{
					aTabTwentyButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
					aTabTwentyButton.setTextColor(ColorUtil.getColor(ThemeColors.textColor));
					aTabSixtyButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
					aTabSixtyButton.setTextColor(ColorUtil.getColor(ThemeColors.textColor));
					aTabOneTwentyButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
					aTabOneTwentyButton.setTextColor(ColorUtil.getColor(ThemeColors.selectedTextColor));
					aTabTwoFourtyButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
					aTabTwoFourtyButton.setTextColor(ColorUtil.getColor(ThemeColors.textColor));
				}else 
				{
					aTabTwentyButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
					aTabTwentyButton.setTextColor(ColorUtil.getColor(ThemeColors.textColor));
					aTabSixtyButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
					aTabSixtyButton.setTextColor(ColorUtil.getColor(ThemeColors.textColor));
					aTabOneTwentyButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
					aTabOneTwentyButton.setTextColor(ColorUtil.getColor(ThemeColors.textColor));
					aTabTwoFourtyButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
					aTabTwoFourtyButton.setTextColor(ColorUtil.getColor(ThemeColors.selectedTextColor));
				}
				
				// In medium mode the chart period and the table row cap follow the selected
				// button. In chart-only mode both stay at the first period whatever button was
				// chosen.
				if(isMedium){
					if (aTabIndex == 0)
					{
						aAdapter.setCount(AfterMarketSecuritiesIndex.PERIODS[0]);
						aDiagram.setPeriod(AfterMarketSecuritiesIndex.PERIODS[0]);
					}else if (aTabIndex == 1)
					{
						aAdapter.setCount(AfterMarketSecuritiesIndex.PERIODS[1]);
						aDiagram.setPeriod(AfterMarketSecuritiesIndex.PERIODS[1]);
					}else if (aTabIndex == 2)
					{
						aAdapter.setCount(AfterMarketSecuritiesIndex.PERIODS[2]);
						aDiagram.setPeriod(AfterMarketSecuritiesIndex.PERIODS[2]);
					}else 
					{
						aAdapter.setCount(AfterMarketSecuritiesIndex.PERIODS[3]);
						aDiagram.setPeriod(AfterMarketSecuritiesIndex.PERIODS[3]);
					}
				}else 
				{
					aAdapter.setCount(AfterMarketSecuritiesIndex.PERIODS[0]);
					aDiagram.setPeriod(AfterMarketSecuritiesIndex.PERIODS[0]);
				}
				
				// setData recomputes the row cap from aTabIndex and isMedium, giving the same
				// value set just above. notifyDataSetChanged then makes the ListView query
				// getCount again.
				aAdapter.setData(stockData);
				aAdapter.notifyDataSetChanged();
				
				return true;
			// Posted after a successful response. It redraws the first chart with the new quote at
			// the active period (the first period outside medium mode) and refreshes the table.
			case 3:
				if(isMedium){
					aDiagram.setData(stockData, periodOptions[aTabIndex]);
				}else{
					aDiagram.setData(stockData, periodOptions[0]);
				}
				aAdapter.setData(stockData);
				aAdapter.notifyDataSetChanged();
				return true;
			// Follows refreshATab, which hid every part of the first panel, and shows again only
			// the parts that suit the current mode. Titles are reset first because medium mode
			// blanks the first axis title on each side.
			case 4:
				
				updateIndexTitles();
				
				boolean showListIcons = true;
				
				// A null obj keeps the default of true. The refresh methods always pass the
				// autoboxed isListIcon, so the cast below receives a Boolean.
				if (msg.obj == null)
				{
				
				}
				else
				{
					showListIcons = (boolean) msg.obj;
				}
				if(isMedium){
					// Chart-and-list layout: restores the 30dp tab strip, gives the chart and list
					// the split computed by updateLayoutHeights, and makes all four parts visible.
					if (showListIcons)
					{
						
						aDiagram.setPeriod(periodOptions[aTabIndex]);
						aAdapter.setCount(periodOptions[aTabIndex]);
						aAdapter.notifyDataSetChanged();
						rootView.findViewById(IdRes.atab_layout).getLayoutParams().height = (int) ViewUtil.dpToPx(activity, 30);
						rootView.findViewById(IdRes.atab_layout).requestLayout();
						rootView.findViewById(IdRes.atab_layout).postInvalidate();
						aDiagramLayout.getLayoutParams().height = lowerDiagramHeight;
						aDiagramLayout.requestLayout();
						aDiagramLayout.postInvalidate();
						aTitleLayout.getLayoutParams().height = aBottomTitleHeight;
						aTitleLayout.requestLayout();
						aTitleLayout.postInvalidate();
						aListView.getLayoutParams().height = lowerListHeight;
						aListView.requestLayout();
						aListView.postInvalidate();
						
						rootView.findViewById(IdRes.atab_layout).setVisibility(View.VISIBLE);
						aDiagramLayout.setVisibility(View.VISIBLE);
						aTitleLayout.setVisibility(View.VISIBLE);
						aListView.setVisibility(View.VISIBLE);
						
					}
					else
					{
						
						// List-only layout. The tab strip and chart stay hidden from refreshATab,
						// and the table grows to fit its rows. The row cap uses periodOptions[3]
						// until the next setData call, for example from message 3, sets it back to
						// the selected period.
						aAdapter.setCount(periodOptions[3]);
						aAdapter.notifyDataSetChanged();
						aTitleLayout.getLayoutParams().height = aBottomTitleHeight;
						aTitleLayout.requestLayout();
						aTitleLayout.postInvalidate();
						aListView.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
						aListView.requestLayout();
						aListView.postInvalidate();
						aTitleLayout.setVisibility(View.VISIBLE);
						aListView.setVisibility(View.VISIBLE);	
					}
				}else{
					// Chart-only layout: the chart is forced to the first period and redrawn. The
					// title strip and list stay hidden from refreshATab.
					aDiagram.setPeriod(periodOptions[0]);
					aDiagram.requestLayout();
					aDiagram.postInvalidate();
					aDiagramLayout.setVisibility(View.VISIBLE);
				
				}
				return true;
			// Same flow as case 2, for the second panel: restyle the buttons, then set the row cap
			// and chart period, then re-apply the data.
			case 8:
				if (cTabIndex == 0)
				{
					cTabTwentyButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
					cTabTwentyButton.setTextColor(ColorUtil.getColor(ThemeColors.selectedTextColor));
					cTabSixtyButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
					cTabSixtyButton.setTextColor(ColorUtil.getColor(ThemeColors.textColor));
					cTabOneTwentyButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
					cTabOneTwentyButton.setTextColor(ColorUtil.getColor(ThemeColors.textColor));
					cTabTwoFourtyButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
					cTabTwoFourtyButton.setTextColor(ColorUtil.getColor(ThemeColors.textColor));
				}else if (cTabIndex == 1)
				{
					cTabTwentyButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
					cTabTwentyButton.setTextColor(ColorUtil.getColor(ThemeColors.textColor));
					cTabSixtyButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
					cTabSixtyButton.setTextColor(ColorUtil.getColor(ThemeColors.selectedTextColor));
					cTabOneTwentyButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
					cTabOneTwentyButton.setTextColor(ColorUtil.getColor(ThemeColors.textColor));
					cTabTwoFourtyButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
					cTabTwoFourtyButton.setTextColor(ColorUtil.getColor(ThemeColors.textColor));
				}else if (cTabIndex == 2)
				{
					cTabTwentyButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
					cTabTwentyButton.setTextColor(ColorUtil.getColor(ThemeColors.textColor));
					cTabSixtyButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
					cTabSixtyButton.setTextColor(ColorUtil.getColor(ThemeColors.textColor));
					cTabOneTwentyButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
					cTabOneTwentyButton.setTextColor(ColorUtil.getColor(ThemeColors.selectedTextColor));
					cTabTwoFourtyButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
					cTabTwoFourtyButton.setTextColor(ColorUtil.getColor(ThemeColors.textColor));
				}else 
				{
					cTabTwentyButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
					cTabTwentyButton.setTextColor(ColorUtil.getColor(ThemeColors.textColor));
					cTabSixtyButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
					cTabSixtyButton.setTextColor(ColorUtil.getColor(ThemeColors.textColor));
					cTabOneTwentyButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
					cTabOneTwentyButton.setTextColor(ColorUtil.getColor(ThemeColors.textColor));
					cTabTwoFourtyButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
					cTabTwoFourtyButton.setTextColor(ColorUtil.getColor(ThemeColors.selectedTextColor));
				}
				// AfterMarketSecuritiesIndex.PERIODS is the array periodOptions refers to, so
				// these values match what CenterAdapter.setData computes from cTabIndex.
				if(isMedium){
					if (cTabIndex == 0)
					{
						cAdapter.setRowCount(AfterMarketSecuritiesIndex.PERIODS[0]);
						cDiagram.setPeriod(AfterMarketSecuritiesIndex.PERIODS[0]);
					}else if (cTabIndex == 1)
					{
						cAdapter.setRowCount(AfterMarketSecuritiesIndex.PERIODS[1]);
						cDiagram.setPeriod(AfterMarketSecuritiesIndex.PERIODS[1]);
					}else if (cTabIndex == 2)
					{
						cAdapter.setRowCount(AfterMarketSecuritiesIndex.PERIODS[2]);
						cDiagram.setPeriod(AfterMarketSecuritiesIndex.PERIODS[2]);
					}else 
					{
						cAdapter.setRowCount(AfterMarketSecuritiesIndex.PERIODS[3]);
						cDiagram.setPeriod(AfterMarketSecuritiesIndex.PERIODS[3]);
					}
				}else 
				{
					cAdapter.setRowCount(AfterMarketSecuritiesIndex.PERIODS[0]);
					cDiagram.setPeriod(AfterMarketSecuritiesIndex.PERIODS[0]);
				}
				
				
				cAdapter.setData(stockData);
				cAdapter.notifyDataSetChanged();
				return true;
			// Response refresh for the second panel. It uses setChartData instead of setData and
			// follows cTabIndex only in medium mode.
			case 9:
				if(isMedium){
					cDiagram.setChartData(stockData, periodOptions[cTabIndex]);
				}else{
					cDiagram.setChartData(stockData, periodOptions[0]);
				}
				cAdapter.setData(stockData);
				cAdapter.notifyDataSetChanged();
				return true;
			// Layout refresh for the second panel after refreshCTab. It uses the shared upper
			// heights, and upperTitleHeight is 0 outside medium mode.
			case 10:
				
				updateStockTitles();
				
				boolean showListIconstab = true;
				if (msg.obj == null)
				{
				}
				else
				{
					showListIconstab = (boolean) msg.obj;
				}
				if(isMedium){
					// Chart-and-list layout for the second panel, mirroring case 4 but with
					// upperDiagramHeight, upperTitleHeight and upperListHeight.
					if (showListIconstab)
					{
						
						cDiagram.setPeriod(periodOptions[cTabIndex]);
						cAdapter.setRowCount(periodOptions[cTabIndex]);
						cAdapter.notifyDataSetChanged();
						rootView.findViewById(IdRes.ctab_layout).getLayoutParams().height = (int) ViewUtil.dpToPx(activity, 30);
						rootView.findViewById(IdRes.ctab_layout).requestLayout();
						rootView.findViewById(IdRes.ctab_layout).postInvalidate();
						cDiagramLayout.getLayoutParams().height = upperDiagramHeight;
						cDiagramLayout.requestLayout();
						cDiagramLayout.postInvalidate();
						cTitleLayout.getLayoutParams().height = upperTitleHeight;
						cTitleLayout.requestLayout();
						cTitleLayout.postInvalidate();
						cListView.getLayoutParams().height = upperListHeight;
						cListView.requestLayout();
						cListView.postInvalidate();
						
						rootView.findViewById(IdRes.ctab_layout).setVisibility(View.VISIBLE);
						cDiagramLayout.setVisibility(View.VISIBLE);
						cTitleLayout.setVisibility(View.VISIBLE);
						cListView.setVisibility(View.VISIBLE);
						
					}
					else
					{
						// List-only layout. The chart and tab strip stay hidden, and the row cap
						// uses periodOptions[3] until CenterAdapter.setData resets it.
						cAdapter.setRowCount(periodOptions[3]);
						cAdapter.notifyDataSetChanged();
						cTitleLayout.getLayoutParams().height = upperTitleHeight;
						cTitleLayout.requestLayout();
						cTitleLayout.postInvalidate();
						cListView.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
						cListView.requestLayout();
						cListView.postInvalidate();
						cTitleLayout.setVisibility(View.VISIBLE);
						cListView.setVisibility(View.VISIBLE);
						
					}
				}else{
					cDiagram.setPeriod(periodOptions[0]);
					cDiagram.requestLayout();
					cDiagram.postInvalidate();
					cDiagramLayout.setVisibility(View.VISIBLE);
				}
				return true;
				
			// Button restyle and period update for the third panel, triggered by selectDTab. The
			// branch order mirrors cases 2 and 8.
			case 11:
				if (dTabIndex == 0)
				{
					dTabTwentyButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
					dTabTwentyButton.setTextColor(ColorUtil.getColor(ThemeColors.selectedTextColor));
					dTabSixtyButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
					dTabSixtyButton.setTextColor(ColorUtil.getColor(ThemeColors.textColor));
					dTabOneTwentyButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
					dTabOneTwentyButton.setTextColor(ColorUtil.getColor(ThemeColors.textColor));
					dTabTwoFourtyButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
					dTabTwoFourtyButton.setTextColor(ColorUtil.getColor(ThemeColors.textColor));
				}else if (dTabIndex == 1)
				{
					dTabTwentyButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
					dTabTwentyButton.setTextColor(ColorUtil.getColor(ThemeColors.textColor));
					dTabSixtyButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
					dTabSixtyButton.setTextColor(ColorUtil.getColor(ThemeColors.selectedTextColor));
					dTabOneTwentyButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
					dTabOneTwentyButton.setTextColor(ColorUtil.getColor(ThemeColors.textColor));
					dTabTwoFourtyButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
					dTabTwoFourtyButton.setTextColor(ColorUtil.getColor(ThemeColors.textColor));
				}else if (dTabIndex == 2)
				{
					dTabTwentyButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
					dTabTwentyButton.setTextColor(ColorUtil.getColor(ThemeColors.textColor));
					dTabSixtyButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
					dTabSixtyButton.setTextColor(ColorUtil.getColor(ThemeColors.textColor));
					dTabOneTwentyButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
					dTabOneTwentyButton.setTextColor(ColorUtil.getColor(ThemeColors.selectedTextColor));
					dTabTwoFourtyButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
					dTabTwoFourtyButton.setTextColor(ColorUtil.getColor(ThemeColors.textColor));
				}else 
				{
					dTabTwentyButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
					dTabTwentyButton.setTextColor(ColorUtil.getColor(ThemeColors.textColor));
					dTabSixtyButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
					dTabSixtyButton.setTextColor(ColorUtil.getColor(ThemeColors.textColor));
					dTabOneTwentyButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
					dTabOneTwentyButton.setTextColor(ColorUtil.getColor(ThemeColors.textColor));
					dTabTwoFourtyButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
					dTabTwoFourtyButton.setTextColor(ColorUtil.getColor(ThemeColors.selectedTextColor));
				}
				if(isMedium){
					if (dTabIndex == 0)
					{
						dAdapter.setRowCount(AfterMarketSecuritiesIndex.PERIODS[0]);
						dDiagram.setPeriod(AfterMarketSecuritiesIndex.PERIODS[0]);
					}else if (dTabIndex == 1)
					{
						dAdapter.setRowCount(AfterMarketSecuritiesIndex.PERIODS[1]);
						dDiagram.setPeriod(AfterMarketSecuritiesIndex.PERIODS[1]);
					}else if (dTabIndex == 2)
					{
						dAdapter.setRowCount(AfterMarketSecuritiesIndex.PERIODS[2]);
						dDiagram.setPeriod(AfterMarketSecuritiesIndex.PERIODS[2]);
					}else 
					{
						dAdapter.setRowCount(AfterMarketSecuritiesIndex.PERIODS[3]);
						dDiagram.setPeriod(AfterMarketSecuritiesIndex.PERIODS[3]);
					}
				}else 
				{
					dAdapter.setRowCount(AfterMarketSecuritiesIndex.PERIODS[0]);
					dDiagram.setPeriod(AfterMarketSecuritiesIndex.PERIODS[0]);
				}
				
					
				dAdapter.setData(stockData);
				dAdapter.notifyDataSetChanged();
				return true;
			// Response refresh for the third panel. In medium mode the chart follows dTabIndex,
			// otherwise the first period.
			case 12:
				
				if(isMedium){
					dDiagram.setChartData(stockData, periodOptions[dTabIndex]);
				}else{
					dDiagram.setChartData(stockData, periodOptions[0]);
				}
				dAdapter.setData(stockData);
				dAdapter.notifyDataSetChanged();
				return true;
			// Layout refresh for the third panel after refreshDTab. It reuses the upper heights
			// that the second panel also uses.
			case 13:		
				updateDTitles();
				
				boolean showListIconssctab = true;
				
				if (msg.obj == null)
				{
				
				}
				else
				{
					showListIconssctab = (boolean) msg.obj;
				}
				if(isMedium){
					if (showListIconssctab)
					{
						
						dDiagram.setPeriod(periodOptions[dTabIndex]);
						dAdapter.setRowCount(periodOptions[dTabIndex]);
						dAdapter.notifyDataSetChanged();
						rootView.findViewById(IdRes.dtab_layout).getLayoutParams().height = (int) ViewUtil.dpToPx(activity, 30);
						rootView.findViewById(IdRes.dtab_layout).requestLayout();
						rootView.findViewById(IdRes.dtab_layout).postInvalidate();
						dDiagramLayout.getLayoutParams().height = upperDiagramHeight;
						dDiagramLayout.requestLayout();
						dDiagramLayout.postInvalidate();
						dTitleLayout.getLayoutParams().height = upperTitleHeight;
						dTitleLayout.requestLayout();
						dTitleLayout.postInvalidate();
						dListView.getLayoutParams().height = upperListHeight;
						dListView.requestLayout();
						dListView.postInvalidate();
						
						rootView.findViewById(IdRes.dtab_layout).setVisibility(View.VISIBLE);
						dDiagramLayout.setVisibility(View.VISIBLE);
						dTitleLayout.setVisibility(View.VISIBLE);
						dListView.setVisibility(View.VISIBLE);
						
					}
					else
					{
						
						dAdapter.setRowCount(periodOptions[3]);
						dAdapter.notifyDataSetChanged();
						dTitleLayout.getLayoutParams().height = upperTitleHeight;
						dTitleLayout.requestLayout();
						dTitleLayout.postInvalidate();
						dListView.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
						dListView.requestLayout();
						dListView.postInvalidate();
						dTitleLayout.setVisibility(View.VISIBLE);
						dListView.setVisibility(View.VISIBLE);
						
					}
				}else{
					dDiagram.setPeriod(periodOptions[0]);
					dDiagram.requestLayout();
					dDiagram.postInvalidate();
					dDiagramLayout.setVisibility(View.VISIBLE);
				}
				return true;
			}
			// Unhandled codes return false, so Handler falls back to its own handleMessage, which
			// does nothing by default.
			return false;
			
		}
	});	
	
	/**
	 * Splits each property at commas, which needs at least two parts. With the value "X,Y", medium
	 * mode passes ("", "Y") so only the second title shows, and chart-only mode passes ("X", "Y").
	 */
	private void updateIndexTitles ()
	{
		if(isMedium){
		    String[] aLeftTitles = textProperties.getProperty("SECURITIES_A_INDEX_LEFT_TITLE").split(",");
		    aDiagram.setLeftTitles("", aLeftTitles[1]);
		    String[] aRightTitles = textProperties.getProperty("SECURITIES_A_INDEX_RIGHT_TITLE").split(",");
		    aDiagram.setRightTitles("", aRightTitles[1]);
		}else{
		    String[] aLeftTitles = textProperties.getProperty("SECURITIES_A_INDEX_LEFT_TITLE").split(",");
		    aDiagram.setLeftTitles(aLeftTitles[0], aLeftTitles[1]);
		    String[] aRightTitles = textProperties.getProperty("SECURITIES_A_INDEX_RIGHT_TITLE").split(",");
		    aDiagram.setRightTitles(aRightTitles[0], aRightTitles[1]);	
		}
		
	}
	
	/**
	 * Both modes set the same axis styles, with 10dp axis text, a fixed ARGB color on the left and
	 * the primary line color on the right. They differ only in blanking the first title of each
	 * axis in medium mode.
	 */
	private void updateStockTitles ()
	{	
		String[] stockLeftTitles = textProperties.getProperty("SECURITIES_B_INDEX_LEFT_TITLE").split(",");
		String[] stockRightTitles = textProperties.getProperty("SECURITIES_B_INDEX_RIGHT_TITLE").split(",");
		
		if(isMedium){
			cDiagram.setLeftAxisStyle((int) ViewUtil.dpToPx(activity, 10), 0xff009e99);
		    cDiagram.setRightAxisStyle((int) ViewUtil.dpToPx(activity, 10), ColorUtil.getColor(ThemeColors.lineColorPrimary));
			cDiagram.setLeftAxisTitles("", stockLeftTitles[1]);
			cDiagram.setRightAxisTitles("", stockRightTitles[1]);
		}else{
			cDiagram.setLeftAxisStyle((int) ViewUtil.dpToPx(activity, 10), 0xff009e99);
		    cDiagram.setRightAxisStyle((int) ViewUtil.dpToPx(activity, 10), ColorUtil.getColor(ThemeColors.lineColorPrimary));
			cDiagram.setLeftAxisTitles(stockLeftTitles[0], stockLeftTitles[1]);
			cDiagram.setRightAxisTitles(stockRightTitles[0], stockRightTitles[1]);
		}
		
	}

    /**
     * Stores the index in the field and in preferences before posting message 2, so the handler
     * reads the new value and a fresh start restores it. Posting instead of calling defers the
     * view work to the handler's turn.
     */
    private void selectATab(int index)
    {		
		PreferenceStore preference = new PreferenceStore(activity);
		preference.open();

		aTabIndex = index;
		preference.putInt(SettingKeys.A_TAB_INDEX, index);		
		
		Message msg = Message.obtain();
		msg.what = 2;					
		uiHandler.sendMessage(msg);
	}
    /**
     * Same pattern as selectATab for the second panel. It persists under C_TAB_INDEX and posts
     * message 8.
     */
    private void selectCTab(int index)
    {		
		PreferenceStore preference = new PreferenceStore(activity);
		preference.open();

		cTabIndex = index;
		preference.putInt(SettingKeys.C_TAB_INDEX, index);		
		
		Message msg = Message.obtain();
		msg.what = 8;						
		uiHandler.sendMessage(msg);
	}
    /**
     * Same pattern for the third panel. It persists under D_TAB_INDEX and posts message 11.
     */
    private void selectDTab(int index)
    {		
		PreferenceStore preference = new PreferenceStore(activity);
		preference.open();

		dTabIndex = index;
		preference.putInt(SettingKeys.D_TAB_INDEX, index);		
		
		Message msg = Message.obtain();
		msg.what = 11;						
		uiHandler.sendMessage(msg);
	}
    
	/**
	 * Defaults showListIcons to true for clicks on the top buttons.
	 */
	private void selectTab (int index)
	{
		selectTab(index, true);
	}

	/**
	 * Persists the top tab under TAB_INDEX and posts message 0. The flag travels as msg.obj.
	 */
	private void selectTab (int index, boolean showListIcons)
	{
		PreferenceStore preference = new PreferenceStore(activity);
		preference.open();

		tabIndex = index;
		preference.putInt(SettingKeys.TAB_INDEX, index);

		Message msg = Message.obtain();
		msg.obj = showListIcons;
		msg.what = 0;

		uiHandler.sendMessage(msg);
	}
	/**
	 * Binds the first panel's views. It needs rootView inflated and the onCreate fields
	 * (subTopTitles, aBottomTitles, aTabIndex) already set. It ends with selectATab so message 2
	 * runs once every referenced view and the adapter exist.
	 */
	private void setupATab (LayoutInflater inflater, ViewGroup container)
	{

		// Label width for the four period buttons is a third of the screen width. For example, a
		// screen 1080 px wide gives 360 px.
		final int itemWidth = (int) (ViewUtil.screenWidth(activity) / 3F);
		
		rootView.findViewById(IdRes.a_main_layoyt).setBackgroundColor(ColorUtil.getColor(ThemeColors.backgroundColor));
		rootView.findViewById(IdRes.atab_layout).getLayoutParams().height = (int) ViewUtil.dpToPx(activity, 30);
		rootView.findViewById(IdRes.atab_layout).setBackgroundColor(ColorUtil.getColor(ThemeColors.tabBackgroundColor));
		
		aTabTwentyButton = (DratetoButton) rootView.findViewById(IdRes.atab_twenty);
		// setId replaces the layout id with the tab index 0 to 3, and each click handler compares
		// aTabIndex with this id, so clicking the selected button does nothing. After this,
		// findViewById with the original layout id no longer finds the button.
		aTabTwentyButton.setId(0);
		aTabTwentyButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);			
		ViewUtil.setLabel(aTabTwentyButton, subTopTitles[0], itemWidth, subTitleTextSize, ColorUtil.getColor(ThemeColors.textColor));
		aTabTwentyButton.setOnClickListener(new OnClickListener()
		{				
			
			@Override
			public void onClick (View paramView)
			{				
				
				if (aTabIndex != paramView.getId())
				{
					selectATab(0);					
				}
			}
		});
		
		aTabSixtyButton = (DratetoButton) rootView.findViewById(IdRes.atab_sixty);
		aTabSixtyButton.setId(1);
		aTabSixtyButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);			
		ViewUtil.setLabel(aTabSixtyButton, subTopTitles[1], itemWidth, subTitleTextSize, ColorUtil.getColor(ThemeColors.textColor));
		aTabSixtyButton.setOnClickListener(new OnClickListener()
		{				
			@Override
			public void onClick (View paramView)
			{									
				if (aTabIndex != paramView.getId())
				{				
					selectATab(1);
				}
			}
		});
		
		aTabOneTwentyButton = (DratetoButton) rootView.findViewById(IdRes.atab_one_twenty);
		aTabOneTwentyButton.setId(2);
		aTabOneTwentyButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);			
		ViewUtil.setLabel(aTabOneTwentyButton, subTopTitles[2], itemWidth, subTitleTextSize, ColorUtil.getColor(ThemeColors.textColor));
		aTabOneTwentyButton.setOnClickListener(new OnClickListener()
		{				
			@Override
			public void onClick (View paramView)
			{				
				
				if (aTabIndex != paramView.getId())
				{				
					selectATab(2);
				}
			}
		});
		
		aTabTwoFourtyButton = (DratetoButton) rootView.findViewById(IdRes.atab_two_fourty);
		aTabTwoFourtyButton.setId(3);
		aTabTwoFourtyButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);			
		ViewUtil.setLabel(aTabTwoFourtyButton, subTopTitles[3], itemWidth, subTitleTextSize, ColorUtil.getColor(ThemeColors.textColor));
		aTabTwoFourtyButton.setOnClickListener(new OnClickListener()
		{				
			@Override
			public void onClick (View paramView)
			{				
				if (aTabIndex != paramView.getId())
				{										
					selectATab(3);	
				}
			}
		});
		
		aDiagramLayout = (RelativeLayout) rootView.findViewById(IdRes.adiagram_layout);
		aDiagramLayout.setBackgroundColor(ColorUtil.getColor(ThemeColors.backgroundColor));
		
        aDiagram = (AfterMarketSecuritiesIndex) rootView.findViewById(IdRes.adiagram);
        // The chart is initialised with a type and the current mode. setData(null, ...) gives an
        // empty chart until message 3 supplies a quote.
        aDiagram.init(AfterMarketSecuritiesIndex.TYPES[0], isMedium);       
        
        aDiagram.setLeftStyle((int) ViewUtil.dpToPx(activity, 10), ColorUtil.getColor(ThemeColors.lineColorPrimary));
        aDiagram.setRightStyle((int) ViewUtil.dpToPx(activity, 10), ColorUtil.getColor(ThemeColors.lineColorSecondary));
		
		updateIndexTitles();
		
	    aDiagram.setOtherTwoLineColor(ColorUtil.getColor(ThemeColors.lineColorPrimary));
	   
	    aDiagram.setOtherThreeLineColor(ColorUtil.getColor(ThemeColors.lineColorSecondary));
		if(isMedium){
	        aDiagram.setData(null, AfterMarketSecuritiesIndex.PERIODS[aTabIndex]);
		}else{
			aDiagram.setData(null, AfterMarketSecuritiesIndex.PERIODS[0]);
		}
	   
	    
	    aTitleLayout = (LinearLayout) rootView.findViewById(IdRes.atitle_layout);
	    aTitleLayout.setBackgroundColor(ColorUtil.getColor(ThemeColors.tabBackgroundColor));
	    // The title strip starts invisible, and so does the list below. The first message 4,
	    // posted after layout, decides whether they appear.
	    aTitleLayout.setVisibility(View.INVISIBLE);
	    
	    TextView aDate = (TextView)rootView.findViewById(IdRes.adate);
	    aDate.setTextColor(ColorUtil.getColor(ThemeColors.textColor));
	    aDate.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(activity, 14));
	    // aBottomTitles needs at least five entries: a date label, two left series whose circle
	    // markers use the primary and secondary line colors, and two right labels.
	    aDate.setText(aBottomTitles[0]);
	    
		TextView aLeftUpDot = (TextView) rootView.findViewById(IdRes.aleft_up_dot);
		aLeftUpDot.setTextColor(ColorUtil.getColor(ThemeColors.lineColorPrimary));
		aLeftUpDot.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(activity, 14));
		aLeftUpDot.setText(getString(StringRes.Circle));
		TextView aLeftUp = (TextView) rootView.findViewById(IdRes.aleft_up);
		aLeftUp.setTextColor(ColorUtil.getColor(ThemeColors.textColor));
		aLeftUp.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(activity, 14));
		aLeftUp.setText(aBottomTitles[1]);
		TextView aLeftDownDot = (TextView) rootView.findViewById(IdRes.aleft_down_dot);
		aLeftDownDot.setTextColor(ColorUtil.getColor(ThemeColors.lineColorSecondary));
		aLeftDownDot.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(activity, 14));
		aLeftDownDot.setText(getString(StringRes.Circle));
		TextView aLeftDown = (TextView) rootView.findViewById(IdRes.aleft_down);
		aLeftDown.setTextColor(ColorUtil.getColor(ThemeColors.textColor));
		aLeftDown.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(activity, 14));
		aLeftDown.setText(aBottomTitles[2]);
		TextView aRightUp = (TextView) rootView.findViewById(IdRes.aright_up);
		aRightUp.setTextColor(ColorUtil.getColor(ThemeColors.textColor));
		aRightUp.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(activity, 14));
		aRightUp.setText(aBottomTitles[3]);
		TextView aRightDown = (TextView) rootView.findViewById(IdRes.aright_down);
		aRightDown.setTextColor(ColorUtil.getColor(ThemeColors.textColor));
		aRightDown.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(activity, 14));		
		aRightDown.setText(aBottomTitles[4]);
		
		
		
	    aListView = (ListView) rootView.findViewById(IdRes.alistview);
		aListView.setVisibility(View.INVISIBLE);
		
		// The adapter starts empty so getCount returns 0. It is attached before selectATab because
		// message 2 calls setCount and setData on it.
		aAdapter = new IndexAdapter();
		aAdapter.setData(null);
		aAdapter.setRowHeight(aBottomTitleHeight);
		aListView.setAdapter(aAdapter);

		selectATab(aTabIndex);
		
	}
	
	/**
	 * Binds the second panel in the same way as setupATab. The buttons here get a quarter of the
	 * screen width as label width, for example 270 px on a 1080 px screen.
	 */
	private void setupCTab (LayoutInflater inflater, ViewGroup container)
	{
		
		
		rootView.findViewById(IdRes.c_main_layoyt).setBackgroundColor(ColorUtil.getColor(ThemeColors.backgroundColor));
		rootView.findViewById(IdRes.ctab_layout).getLayoutParams().height = (int) ViewUtil.dpToPx(activity, 30);
		rootView.findViewById(IdRes.ctab_layout).setBackgroundColor(ColorUtil.getColor(ThemeColors.tabBackgroundColor));
		
		cTabTwentyButton = (DratetoButton) rootView.findViewById(IdRes.ctab_twenty);
		cTabTwentyButton.setId(0);
		cTabTwentyButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);			
		ViewUtil.setLabel(cTabTwentyButton, subTopTitles[0], (int) (ViewUtil.screenWidth(activity) / 4F), 
				subTitleTextSize, ColorUtil.getColor(ThemeColors.textColor));
		cTabTwentyButton.setOnClickListener(new OnClickListener()
		{				
			
			@Override
			public void onClick (View paramView)
			{				
				
				if (cTabIndex != paramView.getId())
				{
					selectCTab(0);					
				}
			}
		});

		cTabSixtyButton = (DratetoButton) rootView.findViewById(IdRes.ctab_sixty);
		cTabSixtyButton.setId(1);
		cTabSixtyButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);			
		ViewUtil.setLabel(cTabSixtyButton, subTopTitles[1], (int) (ViewUtil.screenWidth(activity) / 4F), 
				subTitleTextSize, ColorUtil.getColor(ThemeColors.textColor));
		cTabSixtyButton.setOnClickListener(new OnClickListener()
		{				
			@Override
			public void onClick (View paramView)
			{	
				if (cTabIndex != paramView.getId())
				{
					selectCTab(1);
				}
			}
		});
		cTabOneTwentyButton = (DratetoButton) rootView.findViewById(IdRes.ctab_one_twenty);
		cTabOneTwentyButton.setId(2);
		cTabOneTwentyButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);			
		ViewUtil.setLabel(cTabOneTwentyButton, subTopTitles[2], (int) (ViewUtil.screenWidth(activity) / 4F), 
				subTitleTextSize, ColorUtil.getColor(ThemeColors.textColor));
		cTabOneTwentyButton.setOnClickListener(new OnClickListener()
		{				
			@Override
			public void onClick (View paramView)
			{				
				if (cTabIndex != paramView.getId())
				{					
					selectCTab(2);
				}
			}
		});
		cTabTwoFourtyButton = (DratetoButton) rootView.findViewById(IdRes.ctab_two_fourty);
		cTabTwoFourtyButton.setId(3);
		cTabTwoFourtyButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);			
		ViewUtil.setLabel(cTabTwoFourtyButton, subTopTitles[3], (int) (ViewUtil.screenWidth(activity) / 4F), 
				subTitleTextSize, ColorUtil.getColor(ThemeColors.textColor));
		cTabTwoFourtyButton.setOnClickListener(new OnClickListener()
		{				
			@Override
			public void onClick (View paramView)
			{				
				if (cTabIndex != paramView.getId())
				{					
					selectCTab(3);
					
				}
			}
		});
		
		cDiagramLayout = (RelativeLayout) rootView.findViewById(IdRes.cdiagram_layout);
		cDiagramLayout.setBackgroundColor(ColorUtil.getColor(ThemeColors.backgroundColor));
		cDiagramLayout.setVisibility(View.INVISIBLE);
		
		// The chart is configured for non-stock data with chart type 1. It is given the same
		// period array the handler indexes, then drawn empty until message 9 arrives.
		cDiagram = (AfterMarketSecuritiesOffset) rootView.findViewById(IdRes.cdiagram);
		cDiagram.setIsStock(false);
		cDiagram.initChart(AfterMarketSecuritiesStock.CHART_TYPES[1], isMedium);
		updateStockTitles();
		cDiagram.setOtherTwoLineColor(ColorUtil.getColor(ThemeColors.lineColorPrimary));

		cDiagram.setPeriodArray(AfterMarketSecuritiesIndex.PERIODS);	
		if(isMedium){
			cDiagram.setChartData(null, AfterMarketSecuritiesIndex.PERIODS[cTabIndex]);	
		}else{
			cDiagram.setChartData(null, AfterMarketSecuritiesIndex.PERIODS[0]);	
		}
	    
	    cTitleLayout = (LinearLayout) rootView.findViewById(IdRes.ctitle_layout);
	    cTitleLayout.setBackgroundColor(ColorUtil.getColor(ThemeColors.tabBackgroundColor));
	    cTitleLayout.setVisibility(View.INVISIBLE);
		// A single LayoutParams instance with 5dp top and bottom margins is shared by every legend
		// child added in the loop, so a later change to it would affect all of them.
		int paddingSpace = (int) ViewUtil.dpToPx(activity, 5);
		LayoutParams lparams = new LayoutParams(cItemWidth, LayoutParams.WRAP_CONTENT);
		lparams.gravity = Gravity.CENTER;
		lparams.setMargins(0, paddingSpace, 0, paddingSpace);
    	
    	int bottomlength = bottomTitles.length;
    	for (int j = 0; j < bottomlength; j++)
    	{    		
    		// Entry 1 gets a square marker in a fixed ARGB color beside its label, and its label
    		// keeps the full column width.
    		if (j == 1)
    		{	    		
    			View cView = inflater.inflate(LayoutRes.item_securities_center_bottom_title, container, false);
    			cView.getLayoutParams().width = cItemWidth;
    			
    			TextView icon = (TextView) cView.findViewById(IdRes.icon);
    			icon.setTextColor(0xff009893);
    			icon.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(activity, 14));
    			icon.setGravity(Gravity.CENTER);
    			icon.setText(getString(StringRes.Square));    			
    			
    			TextView text = (TextView) cView.findViewById(IdRes.text);
    			text.setGravity(Gravity.CENTER);
    			ViewUtil.setLabel(text, bottomTitles[j], cItemWidth, 
    					ViewUtil.dpToPx(activity, 14), ColorUtil.getColor(ThemeColors.textColor));    			
    			 			
    			cTitleLayout.addView(cView, lparams);    			
    		}    		
    		else if(j == 3 )
    		{
    			View cView = inflater.inflate(LayoutRes.item_securities_center_bottom_title, container, false);
    			cView.getLayoutParams().width = cItemWidth;    			
    			cView.setPadding(0, 0, paddingSpace, 0);
    			
    			TextView icon = (TextView) cView.findViewById(IdRes.icon);
    			icon.setTextColor(ColorUtil.getColor(ThemeColors.lineColorPrimary));
    			icon.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(activity, 14));
    			icon.setGravity(Gravity.CENTER);
    			icon.setText(getString(StringRes.Circle));    			
    			
    			TextView text = (TextView) cView.findViewById(IdRes.text);
    			text.setGravity(Gravity.CENTER);
    			ViewUtil.setLabel(text, bottomTitles[j], (int) (cItemWidth - ViewUtil.dpToPx(activity, 14) - ViewUtil.dpToPx(activity, 5)),
    					ViewUtil.dpToPx(activity, 14), ColorUtil.getColor(ThemeColors.textColor));    			
    			 			
    			cTitleLayout.addView(cView, lparams); 
    		}
    		else
    		{
	    		// Other entries are plain centered text cells one column wide, so the legend
	    		// columns line up with CenterAdapter's four equal columns.
	    		TextView t = new TextView(activity);
	    		t.setGravity(Gravity.CENTER);
				ViewUtil.setLabel(t, bottomTitles[j], cItemWidth, 
						ViewUtil.dpToPx(activity, 14), ColorUtil.getColor(ThemeColors.textColor));

				cTitleLayout.addView(t, lparams);
    		}
    	}					
	    
	    cListView = (ListView) rootView.findViewById(IdRes.clistview);
		cListView.setVisibility(View.INVISIBLE);
		
		// Columns are cItemWidth wide and rows bottomTitleHeight high. These must be set before
		// the first getView, because rows apply them only when inflated.
		cAdapter = new CenterAdapter();
		cAdapter.setData(null);
		cAdapter.setColumnWidths(cItemWidth, bottomTitleHeight);
		cListView.setAdapter(cAdapter);
		
		selectCTab(cTabIndex);
	}
	/**
	 * Binds the third panel with the same button pattern as setupCTab. Its legend and table use
	 * rightItemWidth for the date column and split the rest of the screen between two value
	 * columns.
	 */
	private void setupDTab (LayoutInflater inflater, ViewGroup container)
	{
		
		
		rootView.findViewById(IdRes.d_main_layoyt).setBackgroundColor(ColorUtil.getColor(ThemeColors.backgroundColor));
		rootView.findViewById(IdRes.dtab_layout).getLayoutParams().height = (int) ViewUtil.dpToPx(activity, 30);
		rootView.findViewById(IdRes.dtab_layout).setBackgroundColor(ColorUtil.getColor(ThemeColors.tabBackgroundColor));
		
		dTabTwentyButton = (DratetoButton) rootView.findViewById(IdRes.dtab_twenty);
		dTabTwentyButton.setId(0);
		dTabTwentyButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);			
		ViewUtil.setLabel(dTabTwentyButton, subTopTitles[0], (int) (ViewUtil.screenWidth(activity) / 4F), 
				subTitleTextSize, ColorUtil.getColor(ThemeColors.textColor));
		dTabTwentyButton.setOnClickListener(new OnClickListener()
		{				
			
			@Override
			public void onClick (View paramView)
			{				
				
				if (dTabIndex != paramView.getId())
				{
					selectDTab(0);					
				}
			}
		});

		dTabSixtyButton = (DratetoButton) rootView.findViewById(IdRes.dtab_sixty);
		dTabSixtyButton.setId(1);
		dTabSixtyButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);			
		ViewUtil.setLabel(dTabSixtyButton, subTopTitles[1], (int) (ViewUtil.screenWidth(activity) / 4F), 
				subTitleTextSize, ColorUtil.getColor(ThemeColors.textColor));
		dTabSixtyButton.setOnClickListener(new OnClickListener()
		{				
			@Override
			public void onClick (View paramView)
			{	
				if (dTabIndex != paramView.getId())
				{
					selectDTab(1);
				}
			}
		});
		dTabOneTwentyButton = (DratetoButton) rootView.findViewById(IdRes.dtab_one_twenty);
		dTabOneTwentyButton.setId(2);
		dTabOneTwentyButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);			
		ViewUtil.setLabel(dTabOneTwentyButton, subTopTitles[2], (int) (ViewUtil.screenWidth(activity) / 4F), 
				subTitleTextSize, ColorUtil.getColor(ThemeColors.textColor));
		dTabOneTwentyButton.setOnClickListener(new OnClickListener()
		{				
			@Override
			public void onClick (View paramView)
			{				
				if (dTabIndex != paramView.getId())
				{					
					selectDTab(2);
				}
			}
		});
		dTabTwoFourtyButton = (DratetoButton) rootView.findViewById(IdRes.dtab_two_fourty);
		dTabTwoFourtyButton.setId(3);
		dTabTwoFourtyButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);			
		ViewUtil.setLabel(dTabTwoFourtyButton, subTopTitles[3], (int) (ViewUtil.screenWidth(activity) / 4F), 
				subTitleTextSize, ColorUtil.getColor(ThemeColors.textColor));
		dTabTwoFourtyButton.setOnClickListener(new OnClickListener()
		{				
			@Override
			public void onClick (View paramView)
			{				
				if (dTabIndex != paramView.getId())
				{					
					selectDTab(3);
					
				}
			}
		});
		
		dDiagramLayout = (RelativeLayout) rootView.findViewById(IdRes.ddiagram_layout);
		dDiagramLayout.setBackgroundColor(ColorUtil.getColor(ThemeColors.backgroundColor));
		dDiagramLayout.setVisibility(View.INVISIBLE);
		
		// The chart is configured for stock data with chart type 3 and vertical data hidden. Its
		// right axis uses a fixed ARGB color, and it starts empty until message 12 arrives.
		dDiagram = (AfterMarketSecuritiesProportion) rootView.findViewById(IdRes.ddiagram);
		dDiagram.setIsStock(true);
		dDiagram.initChart(AfterMarketSecuritiesStock.CHART_TYPES[3], isMedium);
		dDiagram.setShowVerticalData(false);
		dDiagram.setLeftAxisStyle((int) ViewUtil.dpToPx(activity, 10), ColorUtil.getColor(ThemeColors.lineColorPrimary));
        dDiagram.setRightAxisStyle((int) ViewUtil.dpToPx(activity, 10), 0xff8f690a);
		updateDTitles();
		dDiagram.setOtherTwoLineColor(ColorUtil.getColor(ThemeColors.lineColorPrimary));

		dDiagram.setPeriodArray(AfterMarketSecuritiesStock.CHART_PERIODS);	
		if(isMedium){
			dDiagram.setChartData(null, AfterMarketSecuritiesStock.CHART_PERIODS[dTabIndex]);
		}else{
			dDiagram.setChartData(null, AfterMarketSecuritiesStock.CHART_PERIODS[0]);
		}
		
	    
	    dTitleLayout = (LinearLayout) rootView.findViewById(IdRes.dtitle_layout);
	    dTitleLayout.setBackgroundColor(ColorUtil.getColor(ThemeColors.tabBackgroundColor));
	    dTitleLayout.setVisibility(View.INVISIBLE);
		int paddingSpace = (int) ViewUtil.dpToPx(activity, 5);
    	
    	int bottomlength = dBottomTitles.length;
    	for (int j = 0; j < bottomlength; j++)
    	{    
    		if (j == 1)
    		{
    			// Entries 1 and 2 share the width left after the date column. For example, (1080 -
    			// 360) / 2 gives 360 px each, which matches RightAdapter's value columns.
    			LayoutParams lparams = new LayoutParams((int)(ViewUtil.screenWidth(activity) - rightItemWidth)/2, LayoutParams.WRAP_CONTENT);
    			lparams.gravity = Gravity.CENTER;
    			lparams.setMargins(0, paddingSpace, 0, paddingSpace);
    			View cView = inflater.inflate(LayoutRes.item_securities_center_bottom_title, container, false);
    			cView.getLayoutParams().width = rightItemWidth;
    			
    			TextView icon = (TextView) cView.findViewById(IdRes.icon);
    			icon.setTextColor(ColorUtil.getColor(ThemeColors.lineColorPrimary));
    			icon.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(activity, 14));
    			icon.setGravity(Gravity.CENTER);
    			icon.setText(getString(StringRes.Circle));    			
    			
    			TextView text = (TextView) cView.findViewById(IdRes.text);
    			text.setGravity(Gravity.CENTER);
    			ViewUtil.setLabel(text, dBottomTitles[j], rightItemWidth, 
    					ViewUtil.dpToPx(activity, 14), ColorUtil.getColor(ThemeColors.textColor));    			
    			 			
    			dTitleLayout.addView(cView, lparams);    			    			
    		} 
    		else if (j == 2)
    		{
    			LayoutParams lparams = new LayoutParams((int)(ViewUtil.screenWidth(activity) - rightItemWidth)/2, LayoutParams.WRAP_CONTENT);
    			lparams.gravity = Gravity.CENTER;
    			lparams.setMargins(0, paddingSpace, 0, paddingSpace);
    			View cView = inflater.inflate(LayoutRes.item_securities_center_bottom_title, container, false);
    			cView.getLayoutParams().width = rightItemWidth;    			
    			cView.setPadding(0, 0, paddingSpace, 0 );
    			
    			TextView icon = (TextView) cView.findViewById(IdRes.icon);
    			icon.setTextColor(ColorUtil.getColor(ThemeColors.dashColor));
    			icon.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(activity, 14));
    			icon.setGravity(Gravity.CENTER);
    			icon.setText(getString(StringRes.Dash));    			
    			
    			TextView text = (TextView) cView.findViewById(IdRes.text);
    			text.setGravity(Gravity.CENTER);
    			ViewUtil.setLabel(text, dBottomTitles[j], (int) (rightItemWidth - ViewUtil.dpToPx(activity, 10)), 
    					ViewUtil.dpToPx(activity, 14), ColorUtil.getColor(ThemeColors.textColor));    			
    			 			
    			dTitleLayout.addView(cView, lparams);
    			
    		} 
    		else
    		{
        			LayoutParams lparams = new LayoutParams(rightItemWidth, LayoutParams.WRAP_CONTENT);
        			lparams.gravity = Gravity.CENTER;
        			lparams.setMargins(0, paddingSpace, 0, paddingSpace);
    	    		TextView t = new TextView(activity);
    	    		t.setGravity(Gravity.CENTER);
    				ViewUtil.setLabel(t, dBottomTitles[j], rightItemWidth, 
    						ViewUtil.dpToPx(activity, 14), ColorUtil.getColor(ThemeColors.textColor));

    				dTitleLayout.addView(t, lparams);
    		}
    		
    	}					
	    
	    dListView = (ListView) rootView.findViewById(IdRes.dlistview);
		dListView.setVisibility(View.INVISIBLE);
		
		// setColumnWidths derives the two value column widths from rightItemWidth and the screen
		// width. It must run before rows are inflated.
		dAdapter = new RightAdapter();
		dAdapter.setData(null);
		dAdapter.setColumnWidths(rightItemWidth, bottomTitleHeight);
		dListView.setAdapter(dAdapter);
		
		selectDTab(dTabIndex);
	}
	
	/**
	 * The left property must split into at least two parts, and medium mode blanks its first part.
	 * The right property is used whole as the first right title, with an empty second title.
	 */
	private void updateDTitles ()
	{
		if(isMedium){
			String[] sctabLeftTitles = textProperties.getProperty("SECURITIES_D_INDEX_LEFT_TITLE").split(",");
			dDiagram.setLeftAxisTitles("", sctabLeftTitles[1]);
			String sctabRightTitle = textProperties.getProperty("SECURITIES_D_INDEX_RIGHT_TITLE");
			dDiagram.setRightAxisTitles(sctabRightTitle, "");
		}else{
			String[] sctabLeftTitles = textProperties.getProperty("SECURITIES_D_INDEX_LEFT_TITLE").split(",");
			dDiagram.setLeftAxisTitles(sctabLeftTitles[0], sctabLeftTitles[1]);
			String sctabRightTitle = textProperties.getProperty("SECURITIES_D_INDEX_RIGHT_TITLE");
			dDiagram.setRightAxisTitles(sctabRightTitle, "");
			
		}
	}

	/**
	 * Hides every part of the first panel, re-initialises the chart for the mode, recomputes
	 * heights and posts message 4 to show the right parts again. Hiding runs before
	 * updateLayoutHeights because that call makes the switch icon visible again in medium mode.
	 */
	private void refreshATab (boolean mediumMode)
	{
		rootView.findViewById(IdRes.atab_layout).setVisibility(View.GONE);
		aDiagramLayout.setVisibility(View.GONE);
		aTitleLayout.setVisibility(View.GONE);
		aListView.setVisibility(View.GONE);
		listSwitchIcon.setVisibility(View.GONE);
		
		aDiagram.init(AfterMarketSecuritiesStock.CHART_TYPES[0], mediumMode);
		updateLayoutHeights(mediumMode);
		
		Message msg = Message.obtain();
		msg.obj = isListIcon;
		msg.what = 4;
		uiHandler.sendMessage(msg);
	}
	
	/**
	 * Same sequence for the second panel, ending with message 10 and the current isListIcon.
	 */
	private void refreshCTab (boolean mediumMode)
	{
		rootView.findViewById(IdRes.ctab_layout).setVisibility(View.GONE);
		cDiagramLayout.setVisibility(View.GONE);
		cTitleLayout.setVisibility(View.GONE);
		cListView.setVisibility(View.GONE);
		listSwitchIcon.setVisibility(View.GONE);
		
		cDiagram.initChart(AfterMarketSecuritiesStock.CHART_TYPES[1], mediumMode);
		updateLayoutHeights(mediumMode);
		
		Message msg = Message.obtain();
		msg.obj = isListIcon;
		msg.what = 10;
		uiHandler.sendMessage(msg);
	}	
	
	/**
	 * Same sequence for the third panel, ending with message 13.
	 */
	private void refreshDTab (boolean mediumMode)
	{
		rootView.findViewById(IdRes.dtab_layout).setVisibility(View.GONE);
		dDiagramLayout.setVisibility(View.GONE);
		dTitleLayout.setVisibility(View.GONE);
		dListView.setVisibility(View.GONE);
		listSwitchIcon.setVisibility(View.GONE);
		
		dDiagram.initChart(AfterMarketSecuritiesStock.CHART_TYPES[2], mediumMode);
		updateLayoutHeights(mediumMode);
		
		Message msg = Message.obtain();
		msg.obj = isListIcon;
		msg.what = 13;
		uiHandler.sendMessage(msg);
	}	
    /**
     * Builds the request for the command and sends it with telegramCallback. A negative return
     * code means the send was refused, and the code is turned into user-facing text for a toast.
     */
    private void requestTelegram(String command)
    {
		int rc = PublishTelegram.getInstance().send(RequestBuilder.getInstance().build(command), telegramCallback);
		
		if(rc < 0) ToastUtil.showToast(activity, getResourceText(rc));
    }
	@Override
	protected void onQuoteUpdate (TelegramEvent event)
	{
		
	}
	
	/**
	 * Receives the server reply for requestTelegram. The data is parsed in the callback, and view
	 * work is posted to uiHandler so it runs on the handler's thread rather than the thread that
	 * calls back.
	 */
	private TelegramCallback telegramCallback = new TelegramCallback()
	{	
		
		
		@Override
		public void onTimeout()
		{
		
			ToastUtil.showToast(activity, textProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
		}
		
		@Override
		public void onResponse(TelegramResponse response) {
			// Success needs both resultCode and statusCode to be 0. Then stockData is replaced and
			// messages 3, 9 and 12 redraw all three panels, in that order. On failure the error
			// message is toasted and the previous stockData stays in place.
			if (response.resultCode == 0 &&
					response.statusCode == 0) {
			
				stockData = ParserTelegram.parseStockQuote(response.data);
				uiHandler.sendEmptyMessage(3);
				uiHandler.sendEmptyMessage(9);
				uiHandler.sendEmptyMessage(12);
					
			} else {
				ToastUtil.showToast(activity, response.errorMessage);
			}
		}
	};
	
	/**
	 * Splits the measured root height into chart and list areas. It is only meaningful after
	 * layout, since getHeight is 0 before then. In each case the list gets the remainder, so an
	 * odd area such as 789 splits into a 394 px chart and a 395 px list.
	 */
	private void updateLayoutHeights (boolean mediumMode)
	{
		int bartitleHeight = (int) ViewUtil.dpToPx(activity, 24);
		if (mediumMode)
		{
			this.upperTitleHeight = (int) ViewUtil.dpToPx(activity, 30);
			// Worked example at density 2 with a root 1000 px high: bar title 48, tab strip 60,
			// title 60, so the upper area is 1000 - 48 - 60 - 60 = 832, split into 416 for the
			// chart and 416 for the list.
			this.upperAreaHeight = (int)(rootView.getHeight()- bartitleHeight - ViewUtil.dpToPx(activity, 30) - this.upperTitleHeight);
			this.upperDiagramHeight = this.upperAreaHeight / 2;
			this.upperListHeight = this.upperAreaHeight - this.upperDiagramHeight;	
			
			// The first panel subtracts its legend height instead. With aBottomTitleHeight 104 at
			// density 2, 1000 - 48 - 60 - 104 = 788, giving 394 px each.
			this.lowerAreaHeight = (int)(rootView.getHeight() -bartitleHeight - ViewUtil.dpToPx(activity, 30) - this.aBottomTitleHeight);
			this.lowerDiagramHeight = this.lowerAreaHeight / 2;
			this.lowerListHeight = this.lowerAreaHeight - this.lowerDiagramHeight;
			
			listSwitchIcon.setVisibility(View.VISIBLE);
		}
		else
		{
			// Chart-only mode: no title strip and no list, so each chart takes its whole area. For
			// example, 1000 - 48 - 60 = 892 px.
			this.upperTitleHeight = 0;
			this.upperAreaHeight = (int)(rootView.getHeight() -bartitleHeight - ViewUtil.dpToPx(activity, 30) - this.upperTitleHeight);
			this.upperDiagramHeight = this.upperAreaHeight;
			this.upperListHeight = 0;		
			
			this.lowerAreaHeight = (int)(rootView.getHeight() - bartitleHeight - ViewUtil.dpToPx(activity, 30));
			this.lowerDiagramHeight = this.lowerAreaHeight;
			this.lowerListHeight = 0;

			listSwitchIcon.setVisibility(View.GONE);
		}
	}

	/**
	 * Keeps the selected item's code, storing an empty string when the code is null so idCode is
	 * never null from this path. It is saved in onSaveInstanceState.
	 */
	@Override
	public void onItemSelected2 (STKItem item)
	{
		if (item.code != null)
		{
			idCode = item.code;
		} else {
			idCode = "";
		}		
	}
	
	@Override
	public void onActivityCreated (Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		
		// Only in composite mode with build number 3. The Medium flag sets medium mode and reports
		// request 1 to the parent fragment. Otherwise the Simple flag sets chart-only mode and
		// reports request 111 with the configured Area as result code. Both pass FunctionCode in
		// the intent.
		if((composite)&&(GlobalConfig.buildNumber == 3)) {
			if (config.getBoolean("Medium")) {
				isMedium = true;
				Intent intent = new Intent();
				intent.putExtra("FunctionCode", config.getString("FunctionCode"));
				getParentFragment().onActivityResult(1, 0, intent);
			} else if (config.getBoolean("Simple")) {
				isMedium = false;
				Intent intent = new Intent();
				intent.putExtra("FunctionCode", config.getString("FunctionCode"));
				getParentFragment().onActivityResult(111, config.getInt("Area"), intent);
			}
		}
		
	}

	@Override
	public void onCreate (Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Properties load on both paths because later calls, including the restore branch, read
		// from textProperties.
		textProperties = PropertyLoader.loadTextProperties(activity);
		configProperties = PropertyLoader.loadConfigProperties(activity);
		
		if (savedInstanceState == null)
		{			
			PreferenceStore preference = new PreferenceStore(activity);
			preference.open();
			
			titleNames = textProperties.getProperty("SECURITIES_INDEX_TITLE_NAMES").split(",");
			titleCodes = textProperties.getProperty("SECURITIES_INDEX_TITLE_CODES").split(",");
			topTabTextSize = (int) ViewUtil.dpToPx(activity, 14);
			
			// A fresh start restores all four tab indices from preferences, defaulting to 0, so
			// the last selections survive process restarts.
			tabIndex = preference.getInt(SettingKeys.TAB_INDEX, 0);				
			
			isListIcon = true;
			idCode = "";	
			isMedium = false;
			subTopTitles = textProperties.getProperty("SECURITIES_SUB_TOP_TITLE_NAMES").split(",");
			textProperties.getProperty("SECURITIES_SUB_TOP_TITLE_CODES").split(",");
			subTitleTextSize = (int)ViewUtil.dpToPx(activity, 14);
			this.bottomTitleHeight = (int) ViewUtil.dpToPx(activity, 30);
			
			aTabIndex = preference.getInt(SettingKeys.A_TAB_INDEX, 0);
			
			aBottomTitles = textProperties.getProperty("SECURITIES_INDEX_A_SUB_BOTTOM_TITLE_NAMES").split(",");
			// Column widths come from the screen width. For example, a screen 1080 px wide gives
			// 216 for the first panel, 270 for the second and 360 for the third.
			aItemWidth = (int) (ViewUtil.screenWidth(activity) / 5F);
	
			// This local 14dp value shadows the field set above to 30dp, and it only feeds the
			// first panel's legend height.
			int bottomTitleHeight = (int)ViewUtil.dpToPx(activity, 14);
			int verticalPadding = (int)ViewUtil.dpToPx(activity, 10);
			
			// For example, at density 2 this is 28 * 3 + 20 = 104 px.
			this.aBottomTitleHeight = bottomTitleHeight*3 + verticalPadding;
			
			cTabIndex = preference.getInt(SettingKeys.C_TAB_INDEX, 0);				
			bottomTitles = textProperties.getProperty("SECURITIES_INDEX_B_SUB_BOTTOM_TITLE_NAMES").split(",");
			cItemWidth = (int) (ViewUtil.screenWidth(activity) / 4F);
			
			dTabIndex = preference.getInt(SettingKeys.D_TAB_INDEX, 0);
			dBottomTitles = textProperties.getProperty("SECURITIES_INDEX_C_SUB_BOTTOM_TITLE_NAMES").split(",");
			rightItemWidth = (int) (ViewUtil.screenWidth(activity)/ 3F);
			
		}
		else
		{	
			// Each key must match the one written in onSaveInstanceState exactly, including the
			// spelling of "titlteNames", or the value comes back null or 0.
			titleNames = savedInstanceState.getStringArray("titlteNames");
			titleCodes = savedInstanceState.getStringArray("titleCodes");
			topTabTextSize = savedInstanceState.getInt("topTabTextSize");
			tabIndex = savedInstanceState.getInt("tabIndex");			
			isListIcon = savedInstanceState.getBoolean("isListIcon");
			idCode = savedInstanceState.getString("idCode");
			
			aTabIndex = savedInstanceState.getInt("atabIndex");		
			aItemWidth = savedInstanceState.getInt("aitemWidth");
			aBottomTitles = savedInstanceState.getStringArray("abottomTitle");
			aBottomTitleHeight = savedInstanceState.getInt("abottomTitleHeight");
			
			cTabIndex = savedInstanceState.getInt("ctabIndex");		
			cItemWidth = savedInstanceState.getInt("citemWidth");
			bottomTitles = savedInstanceState.getStringArray("cbottomTitle");
			
			dTabIndex = savedInstanceState.getInt("dtabIndex");		
			rightItemWidth = savedInstanceState.getInt("ditemWidth");
			dBottomTitles = savedInstanceState.getStringArray("dbottomTitle");
			
			// These values are not part of the saved state, so they are rebuilt here
			subTopTitles = textProperties.getProperty("SECURITIES_SUB_TOP_TITLE_NAMES").split(",");
			subTitleTextSize = (int)ViewUtil.dpToPx(activity, 14);
			this.bottomTitleHeight = (int) ViewUtil.dpToPx(activity, 30);
		}				
				
	}
	
	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{					
		// Set before the base onCreateView runs.
		setListener = true;
		super.onCreateView(inflater, container, savedInstanceState);
		
		rootView = inflater.inflate(LayoutRes.fragment_securities_index_layout, container, false);
		
		rootView.setBackgroundColor(ColorUtil.getColor(ThemeColors.tabBackgroundColor));
		rootView.findViewById(IdRes.tab_layout).getLayoutParams().height = (int) ViewUtil.dpToPx(activity, 30);
		rootView.findViewById(IdRes.tab_layout).setBackgroundColor(ColorUtil.getColor(ThemeColors.tabBackgroundColor));
		
		tabAButton = (DratetoButton) rootView.findViewById(IdRes.tab_a);
		tabAButton.setId(0);
		tabAButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);			
		// The three top buttons each get a third of the screen width as label width. setId gives
		// them 0, 1 and 2 to match tabIndex in the click checks.
		ViewUtil.setLabel(tabAButton, titleNames[0], (int) (ViewUtil.screenWidth(activity) / 3F), 
				topTabTextSize, ColorUtil.getColor(ThemeColors.textColor));
		tabAButton.setOnClickListener(new OnClickListener()
		{				
			
			@Override
			public void onClick (View paramView)
			{				
				
				if (tabIndex != paramView.getId())
				{
					selectTab(0);					
				}
			}
		});
		
		tabBButton = (DratetoButton) rootView.findViewById(IdRes.tab_b);
		tabBButton.setId(1);
		tabBButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);			
		ViewUtil.setLabel(tabBButton, titleNames[1], (int) (ViewUtil.screenWidth(activity) / 3F), 
				topTabTextSize, ColorUtil.getColor(ThemeColors.textColor));
		tabBButton.setOnClickListener(new OnClickListener()
		{				
			@Override
			public void onClick (View paramView)
			{	
				if (tabIndex != paramView.getId())
				{
					selectTab(1);
				}
			}
		});
		
		tabCButton = (DratetoButton) rootView.findViewById(IdRes.tab_c);
		tabCButton.setId(2);
		tabCButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);			
		ViewUtil.setLabel(tabCButton, titleNames[2], (int) (ViewUtil.screenWidth(activity) / 3F), 
				topTabTextSize, ColorUtil.getColor(ThemeColors.textColor));
		tabCButton.setOnClickListener(new OnClickListener()
		{				
			@Override
			public void onClick (View paramView)
			{				
				if (tabIndex != paramView.getId())
				{					
					selectTab(2);
				}
			}
		});
		
		listSwitchIcon = (ImageView) rootView.findViewById(IdRes.icon_diagram_list_switch);
		// The starting visibility follows isMedium. updateLayoutHeights sets it again on every
		// refresh.
		if (isMedium)
		{
			listSwitchIcon.setVisibility(View.VISIBLE);
		}
		else
		{
			listSwitchIcon.setVisibility(View.GONE);
		}
		listSwitchIcon.getLayoutParams().width = (int) ViewUtil.dpToPx(activity, 30);
		listSwitchIcon.getLayoutParams().height = (int) ViewUtil.dpToPx(activity, 30);
		if (isListIcon)
		{				
			listSwitchIcon.setImageResource(DrawableRes.icon_list);			
		}
		else
		{
			listSwitchIcon.setImageResource(DrawableRes.icon_diagram);
		}				
		listSwitchIcon.setOnClickListener(new OnClickListener()
		{								
			@Override
			public void onClick (View v)
			{				
				// Toggles between the chart-and-list and list-only layouts, swaps the icon to
				// match, and refreshes all three panels so each rebuilds with the new isListIcon.
				isListIcon = !isListIcon;
				
				// Click handlers already run on the UI thread, and runOnUiThread runs the Runnable
				// immediately in that case.
				activity.runOnUiThread(new Runnable()
				{										
					@Override
					public void run ()
					{
						if (isListIcon)
						{				
							listSwitchIcon.setImageResource(DrawableRes.icon_list);			
						}
						else
						{
							listSwitchIcon.setImageResource(DrawableRes.icon_diagram);
						}				
						refreshATab(isMedium);	
						refreshCTab(isMedium);
						refreshDTab(isMedium);
					}
				});
			}
		});	
		
		
		// Posts message 0 for the saved top tab before the panels are bound. The handler processes
		// it only after this method returns, when every referenced view exists.
		selectTab(tabIndex, false);
		
		setupATab(inflater, container);
		setupCTab(inflater, container);
		setupDTab(inflater, container);
		
		// The heights in updateLayoutHeights need the measured root height. This listener waits
		// for the first layout pass, removes itself so it runs only once, and then refreshes all
		// panels.
		rootView.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener()
		{	
			
			@Override
			public void onGlobalLayout ()
			{
				// From Jelly Bean on, the listener is removed with removeOnGlobalLayoutListener.
				// Older platforms use the earlier name removeGlobalOnLayoutListener.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
				{
					rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				}
				else
				{
					rootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				}
				refreshATab(isMedium);
				refreshCTab(isMedium);
				refreshDTab(isMedium);
			}
		});
		
		// In composite mode the fragment listens for window change and touch events. These
		// registrations are undone in onDestroyView under the same condition.
		if (composite)
		{					
			config.getInt("STATUS", 0);					
	
			AppState.ObserverRegistry.register(this, EnumSet.ObserverType.WINDOW_CHANGE);		
			AppState.ObserverRegistry.register(this, EnumSet.ObserverType.WINDOW_TOUCH);
			
			// The same detector is attached to the root and to all three lists, so a double tap is
			// detected even when it lands on a list that would otherwise take the touch.
			gestureDetector = new GestureDetector(activity, new GestureListener());
			rootView.setOnTouchListener(new OnTouchListener() 
			{
				@Override
				public boolean onTouch(View v, MotionEvent event)
				{
					return gestureDetector.onTouchEvent(event);
				}
			});
			aListView.setOnTouchListener(new OnTouchListener() 
			{
				@Override
				public boolean onTouch(View v, MotionEvent event)
				{
					return gestureDetector.onTouchEvent(event);
				}
			});
			cListView.setOnTouchListener(new OnTouchListener() 
			{
				@Override
				public boolean onTouch(View v, MotionEvent event)
				{
					return gestureDetector.onTouchEvent(event);
				}
			});
			dListView.setOnTouchListener(new OnTouchListener() 
			{
				@Override
				public boolean onTouch(View v, MotionEvent event)
				{
					return gestureDetector.onTouchEvent(event);
				}
			});
		}
		
		return rootView;
	}		
	
	@Override
	public void onDestroyView ()
	{
		super.onDestroyView();
		host.onViewDestroyed();
		
		// Drops every pending message, so no queued tab, data or layout message touches views
		// after they are destroyed.
		uiHandler.removeCallbacksAndMessages(null);
		
		if (composite)
		{
			AppState.ObserverRegistry.unregister(this, EnumSet.ObserverType.WINDOW_CHANGE);		
			AppState.ObserverRegistry.unregister(this, EnumSet.ObserverType.WINDOW_TOUCH);		
		}
	}
	@Override
	public void onDataLoaded() {
		// Requests quote data with a fixed command once data loading finishes. The response flows
		// through telegramCallback.
		requestTelegram("A00");
	}
	@Override
	public void onSaveInstanceState (Bundle outState)
	{
		// Saves what onCreate's restore branch reads. The layout heights and isMedium are not
		// saved and are recomputed or reset after restore.
		super.onSaveInstanceState(outState);
		
		outState.putStringArray("titlteNames", titleNames);	
		outState.putStringArray("titleCodes", titleCodes);
		outState.putInt("topTabTextSize", topTabTextSize);
		outState.putInt("tabIndex", tabIndex);								
		outState.putBoolean("isListIcon", isListIcon);		
		outState.putString("idCode", idCode);
		outState.putInt("atabIndex", aTabIndex);
		outState.putInt("aitemWidth", aItemWidth);
		outState.putStringArray("abottomTitle",aBottomTitles);
		outState.putInt("abottomTitleHeight", aBottomTitleHeight);
		
		outState.putInt("ctabIndex", cTabIndex);
		outState.putInt("citemWidth", cItemWidth);
		outState.putStringArray("cbottomTitle",bottomTitles);
		
		outState.putInt("dtabIndex", dTabIndex);
		outState.putInt("ditemWidth", rightItemWidth);
		outState.putStringArray("dbottomTitle",dBottomTitles);
	}
	
	@Override
	public void onObserverEvent (final EnumSet.ObserverType type, final Bundle before, Bundle after)
	{		
		// Any observer event forces the chart-and-list layout and refreshes all panels. A touch
		// event also forwards its after bundle to message 1 to hide or show the fragment.
		isListIcon = true;	
		
		refreshATab(isMedium);
		refreshCTab(isMedium);
		refreshDTab(isMedium);
		
		if (type == EnumSet.ObserverType.WINDOW_CHANGE)
		{	
			before.getInt("AFTER_STATUS");
		}
		else if (type == EnumSet.ObserverType.WINDOW_TOUCH)
		{				
			final Message msg = new Message();			
			msg.what = 1;
			msg.setData(after);
			uiHandler.sendMessage(msg);			
		}
	}
	
	/**
	 * Table for the first panel: one row per quote row with a date and four values, capped at
	 * count rows.
	 */
	private class IndexAdapter extends BaseAdapter
	{											
		private int count = 20;
		private StockQuote stockData;						
		
		@Override
		public int getCount ()
		{
			// Returns 0 with no data. Otherwise it returns the smaller of the cap and the row
			// count: with count 20, 15 rows gives 15 and 50 rows gives 20.
			if (stockData == null || stockData.rows == null)
			{
								
				return 0;
			}
			else
			{
				if (count >= stockData.rows.size())
				{
					return stockData.rows.size();
				}
				else
				{
					return count;
				}			
			}	
		}

		@Override
		public Object getItem (int position)
		{
			// Only called for positions below getCount, which is 0 when there is no data, so
			// stockData is non-null here.
			return stockData.rows.get(position);
		}

		@Override
		public long getItemId (int position)
		{
			return position;
		}
		
		/**
		 * Colors and text sizes are applied only when a row is first inflated. Recycled rows keep
		 * them through the holder stored as the tag, and their texts are cleared and refilled for
		 * the new position.
		 */
		@Override
		public View getView (int position, View convertView, ViewGroup parent)
		{		
			IndexViewHolder holder;
			
			if (convertView == null)
			{
				holder = new IndexViewHolder();
				convertView = activity.getLayoutInflater().inflate(
						LayoutRes.item_securities_left_layout, parent, false);				
				convertView.setBackgroundColor(ColorUtil.getColor(ThemeColors.backgroundColor));				
				
				holder.dateView = (TextView) convertView.findViewById(IdRes.date);		
				holder.dateView.setTextColor(ColorUtil.getColor(ThemeColors.selectedTextColor));
				holder.dateView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(activity, 14));
				holder.leftUpView = (TextView) convertView.findViewById(IdRes.left_up);		
				holder.leftUpView.setTextColor(ColorUtil.getColor(ThemeColors.selectedTextColor));
				holder.leftUpView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(activity, 14));
				holder.leftDownView = (TextView) convertView.findViewById(IdRes.left_down);		
				holder.leftDownView.setTextColor(ColorUtil.getColor(ThemeColors.selectedTextColor));
				holder.leftDownView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(activity, 14));
				holder.rightUpView = (TextView) convertView.findViewById(IdRes.right_up);		
				holder.rightUpView.setTextColor(ColorUtil.getColor(ThemeColors.selectedTextColor));
				holder.rightUpView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(activity, 14));
				holder.rightDownView = (TextView) convertView.findViewById(IdRes.right_down);		
				holder.rightDownView.setTextColor(ColorUtil.getColor(ThemeColors.selectedTextColor));
				holder.rightDownView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(activity, 14));
				convertView.setTag(holder);
			}
			else
			{
				holder = (IndexViewHolder) convertView.getTag();
			}
			
			holder.dateView.setText("");
			holder.leftUpView.setText("");
			holder.leftDownView.setText("");
			holder.rightUpView.setText("");
			holder.rightDownView.setText("");
			
			holder.dateView.setText(stockData.rows.get(position).date);
			holder.leftUpView.setText(stockData.rows.get(position).leftUp);
			holder.leftDownView.setText(stockData.rows.get(position).leftDown);
			holder.rightUpView.setText(stockData.rows.get(position).rightUp);
			holder.rightDownView.setText(stockData.rows.get(position).rightDown);

			return convertView;
		}		
		
		/**
		 * Replacing the data also recomputes the row cap from aTabIndex in medium mode, or from
		 * the first period otherwise. Callers still need notifyDataSetChanged.
		 */
		public void setData (StockQuote data)
		{
			stockData = data;
			if (isMedium)
			{
				if (aTabIndex == 0)
				{
					setCount(periodOptions[0]);					
				}
				else if (aTabIndex == 1)
				{
					setCount(periodOptions[1]);					
				}
				else if (aTabIndex == 2)
				{
					setCount(periodOptions[2]);					
				}
				else
				{
					setCount(periodOptions[3]);					
				}
			}
			else
			{
				setCount(periodOptions[0]);			
			}
		}

		public void setCount (int count)
		{
			this.count = count;
			
		}

		public void setRowHeight (int height)
		{
			
		}
		
	}
	
	/**
	 * Caches the five text views of an inflated row so recycled rows skip findViewById.
	 */
	private class IndexViewHolder		
	{		
		TextView dateView;	
		TextView leftUpView;
		TextView leftDownView;
		TextView rightUpView;
		TextView rightDownView;
	}

	/**
	 * Table for the second panel: date, two values and a percentage column, each columnWidth wide
	 * and rowHeight high.
	 */
	private class CenterAdapter extends BaseAdapter
	{											
		private int rowHeight;
		private int columnWidth;
		private int rowCount = 20;
		private StockQuote stockData;						
		
		@Override
		public int getCount ()
		{
			if (stockData == null || stockData.rows == null)
			{
				
				return 0;
			}
			else
			{
				if (rowCount >= stockData.rows.size())
				{
					return stockData.rows.size();
				}
				else
				{
					return rowCount;
				}			
			}	
		}

		@Override
		public Object getItem (int position)
		{
			return stockData.rows.get(position);
		}

		@Override
		public long getItemId (int position)
		{
			return position;
		}
		
		@Override
		public View getView (int position, View convertView, ViewGroup parent)
		{		
			CenterViewHolder holder;
			
			if (convertView == null)
			{
				holder = new CenterViewHolder();
				convertView = activity.getLayoutInflater().inflate(
						LayoutRes.item_securities_center_layout, parent, false);				
				convertView.setBackgroundColor(ColorUtil.getColor(ThemeColors.backgroundColor));
				// Row height and column widths are applied only at inflation, so setColumnWidths
				// must be called before the list first asks for rows.
				convertView.getLayoutParams().height = rowHeight;
				
				holder.dateView = (TextView) convertView.findViewById(IdRes.date);				
				holder.dateView.setTextColor(ColorUtil.getColor(ThemeColors.selectedTextColor));
				holder.dateView.getLayoutParams().width = columnWidth;
				holder.dateView.getLayoutParams().height = rowHeight;
				holder.dateView.setGravity(Gravity.CENTER);
				holder.leftView = (TextView) convertView.findViewById(IdRes.left);				
				holder.leftView.setTextColor(ColorUtil.getColor(ThemeColors.selectedTextColor));
				holder.leftView.getLayoutParams().width = columnWidth;
				holder.leftView.getLayoutParams().height = rowHeight;
				holder.leftView.setGravity(Gravity.RIGHT|Gravity.CENTER);
				holder.centerView = (TextView) convertView.findViewById(IdRes.center);				
				holder.centerView.setTextColor(ColorUtil.getColor(ThemeColors.selectedTextColor));
				holder.centerView.getLayoutParams().width = columnWidth;
				holder.centerView.getLayoutParams().height = rowHeight;
				holder.centerView.setGravity(Gravity.RIGHT|Gravity.CENTER);
				holder.rightView = (TextView) convertView.findViewById(IdRes.right);				
				holder.rightView.setTextColor(ColorUtil.getColor(ThemeColors.selectedTextColor));
				holder.rightView.getLayoutParams().width = columnWidth;
				holder.rightView.getLayoutParams().height = rowHeight;
				holder.rightView.setGravity(Gravity.RIGHT|Gravity.CENTER);
				
				
				convertView.setTag(holder);
			}
			else
			{
				holder = (CenterViewHolder) convertView.getTag();
			}
			
			holder.dateView.setText("");
			holder.leftView.setText("");
			holder.centerView.setText("");
			holder.rightView.setText("");
			
			ViewUtil.setColumnText(holder.dateView, stockData.rows.get(position).date, columnWidth, 
				ViewUtil.dpToPx(activity, 14));
			ViewUtil.setColumnText(holder.leftView, stockData.rows.get(position).leftValue, columnWidth, 
				ViewUtil.dpToPx(activity, 14));
			ViewUtil.setColumnText(holder.centerView, stockData.rows.get(position).centerValue, columnWidth, 
				ViewUtil.dpToPx(activity, 14));
			// The percentage column appends a suffix from the text properties to the raw value.
			ViewUtil.setColumnText(holder.rightView, stockData.rows.get(position).rightPercent+textProperties.getProperty("SECURITIES_STOCK_RIGHT_BOTTOM_PERCENT"),
				columnWidth, ViewUtil.dpToPx(activity, 14));
						
			return convertView;
		}		
		
		/**
		 * Same rule as IndexAdapter.setData, driven by cTabIndex.
		 */
		public void setData (StockQuote data)
		{
			stockData = data;
			if (isMedium)
			{
				if (cTabIndex == 0)
				{
					setRowCount(periodOptions[0]);					
				}
				else if (cTabIndex == 1)
				{
					setRowCount(periodOptions[1]);					
				}
				else if (cTabIndex == 2)
				{
					setRowCount(periodOptions[2]);					
				}
				else
				{
					setRowCount(periodOptions[3]);					
				}
			}
			else
			{
				setRowCount(periodOptions[0]);			
			}
		}

		public void setColumnWidths(int width, int height)
		{
			columnWidth = width;			
			rowHeight = height;			
		}
		
		public void setRowCount (int count)
		{
			rowCount = count;
			
		}
	}
	
	private class CenterViewHolder		
	{		
		TextView dateView;	
		TextView leftView;
		TextView centerView;
		TextView rightView;
	}	
	
	/**
	 * Table for the third panel: a date column dateColumnWidth wide and two value columns
	 * splitting the rest of the screen width.
	 */
	private class RightAdapter extends BaseAdapter
	{											
		private int rowHeight;
		private int rowCount = 20;
		private int dateColumnWidth;
		private int valueColumnWidth;
		private StockQuote stockData;						
		
		@Override
		public int getCount ()
		{
			if (stockData == null || stockData.rows == null)
			{
				
				return 0;
			}
			else
			{
				if (rowCount >= stockData.rows.size())
				{
					return stockData.rows.size();
				}
				else
				{
					return rowCount;
				}			
			}	
		}

		@Override
		public Object getItem (int position)
		{
			return stockData.rows.get(position);
		}

		@Override
		public long getItemId (int position)
		{
			return position;
		}
		
		@Override
		public View getView (int position, View convertView, ViewGroup parent)
		{		
			RightViewHolder holder;
			
			if (convertView == null)
			{
				holder = new RightViewHolder();
				convertView = activity.getLayoutInflater().inflate(
						LayoutRes.item_securities_right_layout, parent, false);				
				convertView.setBackgroundColor(ColorUtil.getColor(ThemeColors.backgroundColor));
				convertView.getLayoutParams().height = rowHeight;
				
				holder.dateView = (TextView) convertView.findViewById(IdRes.date);				
				holder.dateView.setTextColor(ColorUtil.getColor(ThemeColors.selectedTextColor));
				holder.dateView.getLayoutParams().width = dateColumnWidth;
				holder.dateView.getLayoutParams().height = rowHeight;
				holder.dateView.setGravity(Gravity.CENTER);			
				holder.centerView = (TextView) convertView.findViewById(IdRes.center);				
				holder.centerView.setTextColor(ColorUtil.getColor(ThemeColors.selectedTextColor));
				holder.centerView.getLayoutParams().width = valueColumnWidth;
				holder.centerView.getLayoutParams().height = rowHeight;
				holder.centerView.setGravity(Gravity.RIGHT|Gravity.CENTER);
				holder.rightView = (TextView) convertView.findViewById(IdRes.right);				
				holder.rightView.setTextColor(ColorUtil.getColor(ThemeColors.selectedTextColor));
				holder.rightView.getLayoutParams().width = valueColumnWidth;
				holder.rightView.getLayoutParams().height = rowHeight;
				holder.rightView.setGravity(Gravity.RIGHT|Gravity.CENTER);
				
				
				convertView.setTag(holder);
			}
			else
			{
				holder = (RightViewHolder) convertView.getTag();
			}
			
			holder.dateView.setText("");
			holder.centerView.setText("");
			holder.rightView.setText("");
			
			// The date text is fitted to rightItemWidth, which setupDTab also passes as
			// dateColumnWidth, so both widths are the same.
			ViewUtil.setColumnText(holder.dateView, stockData.rows.get(position).date, rightItemWidth, 
					ViewUtil.dpToPx(activity, 14));
			ViewUtil.setColumnText(holder.centerView, stockData.rows.get(position).centerPercent+textProperties.getProperty("SECURITIES_STOCK_RIGHT_BOTTOM_PERCENT"),
					valueColumnWidth, ViewUtil.dpToPx(activity, 14));
			ViewUtil.setColumnText(holder.rightView, stockData.rows.get(position).rightValue, valueColumnWidth, 
					ViewUtil.dpToPx(activity, 14));
						
			return convertView;
		}		
		
		/**
		 * Same rule as the other adapters' setData, driven by dTabIndex.
		 */
		public void setData (StockQuote data)
		{
			stockData = data;
			if (isMedium)
			{
				if (dTabIndex == 0)
				{
					setRowCount(periodOptions[0]);					
				}
				else if (dTabIndex == 1)
				{
					setRowCount(periodOptions[1]);					
				}
				else if (dTabIndex == 2)
				{
					setRowCount(periodOptions[2]);					
				}
				else
				{
					setRowCount(periodOptions[3]);					
				}
			}
			else
			{
				setRowCount(periodOptions[0]);			
			}
		}

		public void setColumnWidths(int width, int height)
		{
			dateColumnWidth = width;
			// The cast applies to the difference, then integer division halves it. For example,
			// 1081 - 360 = 721 gives 360 px per value column.
			valueColumnWidth = (int) (ViewUtil.screenWidth(activity) - dateColumnWidth) /2;
			rowHeight = height;			
		}
		
		public void setRowCount (int count)
		{
			rowCount = count;
			
		}
	}
	
	private class RightViewHolder		
	{		
		TextView dateView;		
		TextView centerView;
		TextView rightView;
	}	
	
	/**
	 * Created only in composite mode. The touch listeners that use it are installed in the same
	 * branch.
	 */
	private GestureDetector gestureDetector;
	private class GestureListener extends SimpleOnGestureListener
	{	
		/**
		 * Returning true on the first touch makes each attached view consume the gesture, so the
		 * following events reach the detector and double taps can be recognised.
		 */
		@Override
		public boolean onDown (MotionEvent e)
		{		
			return true;
		}

		@Override
		public boolean onDoubleTapEvent (MotionEvent e)
		{	
			return true;
		}
		
		@Override
		public boolean onDoubleTap (MotionEvent e)
		{			
			// With build number 3, it reports request 100 with the configured Area in simple
			// configuration, and 101 otherwise, to the parent fragment.
			if (GlobalConfig.buildNumber == 3)
			{							
				if (config.getBoolean("Simple"))
				{
					getParentFragment().onActivityResult(100, config.getInt("Area"), null);
				}
				else
				{
					getParentFragment().onActivityResult(101, 0, null);
				}
			}
			else
			{
				// Otherwise it broadcasts a window change carrying the configured FRAME code.
				// Without a frame code nothing is dispatched, but the tap is still consumed.
				final String frameCode = config.getString("FRAME");	
				
				if (frameCode == null)
				{
					return true;
				}				
				
				final Bundle bundle = new Bundle();
				bundle.putString("FRAME", frameCode);				
				
				AppState.ObserverRegistry.dispatch(EnumSet.ObserverType.NOTIFICATION_WINDOW_CHANGE, bundle, null);
			}												
			
			return true;
		}				
	}
}
