/*
 * A fragment that shows per-period summaries and row tables for one item code. A top pair of
 * buttons chooses between a left panel and, for stocks only, a right panel, and each panel has
 * four period tabs, a chart (AfterMarketLegalDiagram), a legend row and list views fed by private
 * adapters. requestData sends the code through PublishTelegram, and dataCallback parses the reply
 * into stockData and hands it to the chart and adapters of the panel that tabIndex picks. Every
 * view change goes through the handler as a numbered message from 1 to 8, and several messages
 * queue the next one, so styling, period choice and table refills run in a fixed order. Panel
 * heights are computed from the measured root height by layoutLeftPanel and layoutRightPanel,
 * first from a one-shot global layout listener and again on icon clicks and window notices, while
 * tab indexes persist in PreferenceStore and texts, sizes and flags travel through the
 * instance-state bundle.
 */
package com.drateto.function;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drateto.finance.sqlite.util.PreferenceStore;
import com.drateto.function.object.ObserverRegistry;
import com.drateto.function.object.StockItemListener;
import com.drateto.function.util.FunctionUtil;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.GlobalConfig;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.SettingKeys;
import com.drateto.variable.object.StockData;
import com.drateto.variable.object.StockRow;
import com.drateto.variable.utility.ColorUtil;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.AfterMarketLegalDiagram;
import com.drateto.widget.DratetoButton;

import com.drateto.network.TelegramCallback;
import com.drateto.network.TelegramEvent;
import com.drateto.network.TelegramResponse;
import com.drateto.telegram.request.RequestBuilder;
import com.drateto.skin.theme.color.ThemeColors;

/**
 * Receives selected items through StockItemListener.onItemSelected2, which only records the code.
 * The fields activity, config, composite, textProperties and configProperties used throughout are
 * not declared here and are inherited from BaseFragment or its ancestors.
 */
public class LegalPersonFragment extends BaseFragment implements
		StockItemListener {

	/**
	 * Inflated once in onCreateView. Every findViewById for the panel pieces goes through it, and
	 * layoutLeftPanel and layoutRightPanel read its measured height, so their numbers are only
	 * meaningful after the first layout pass has given it a size.
	 */
	private View rootView;

	/**
	 * The handler is created during field initialization, and Handler(Callback) takes the looper
	 * of the current thread, so messages run on the thread that constructs the fragment. Codes: 1
	 * restyles the top buttons, 2 hides or shows the root on touch, 3 and 5 restyle a panel's
	 * period tabs and set its period, 4 and 6 refill the left and right tables, 7 and 8 apply
	 * panel heights. Going through the queue lets callers change fields first and have the views
	 * follow in order.
	 */
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// Each handled case returns true; any other code falls out of the switch and reaches
			// the final return false.
			switch (msg.what) {

			// Case 1 reads the tabIndex field, not the message contents: 0 marks the left button
			// pressed and the right one normal, any other value does the reverse.
			case 1:
				if (tabIndex == 0) {
					tabLeftButton
							.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
					tabLeftButton.setTextColor(ColorUtil
							.getColor(ThemeColors.selectedText));
					tabRightButton
							.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
					tabRightButton.setTextColor(ColorUtil
							.getColor(ThemeColors.normalText));

					// When isStock is false the two main layouts keep whatever visibility they
					// already have; only the button backgrounds and text colours change.
					if (isStock) {
						rootView.findViewById(IdRes.right_tab_main_layout)
								.setVisibility(View.GONE);
						rootView.findViewById(IdRes.left_tab_main_layout)
								.setVisibility(View.VISIBLE);
					}
				} else {
					tabLeftButton
							.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
					tabLeftButton.setTextColor(ColorUtil
							.getColor(ThemeColors.normalText));
					tabRightButton
							.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
					tabRightButton.setTextColor(ColorUtil
							.getColor(ThemeColors.selectedText));

					if (isStock) {
						rootView.findViewById(IdRes.right_tab_main_layout)
								.setVisibility(View.VISIBLE);
						rootView.findViewById(IdRes.left_tab_main_layout)
								.setVisibility(View.GONE);
					}
				}
				// Returning true tells Handler that the callback consumed the message, so
				// Handler's own handleMessage is not called for it.
				return true;

			// Case 2 gets its bundle from onWindowNotify, which attaches config as the message
			// data. The keys "PAGE ", "TOUCH " and the value "TOUCH_DOWN " are compared exactly as
			// written, trailing space included, so a writer of config must use the same spelling
			// for a match.
			case 2:
				// The root is hidden or shown only when the stored page number differs from
				// FunctionUtil.getPage(config); when the two are equal this message changes
				// nothing.
				if (config.getInt("PAGE ") != FunctionUtil
						.getPage(config)) {
					// A "TOUCH_DOWN " value hides the whole fragment view with GONE; any other
					// touch value makes it visible again.
					if (msg.getData().getString("TOUCH ")
							.equals("TOUCH_DOWN ")) {
						rootView.setVisibility(View.GONE);
					} else {
						rootView.setVisibility(View.VISIBLE);
					}
				}
				return true;
			// Case 3 has two steps: restyle the four left period tabs, then choose the period for
			// the chart and the list, and finally queue the table refill.
			case 3:

				// Exactly one of the four left period tabs gets the pressed background and
				// selected text colour, the other three the normal ones. An index of 3, or any
				// value that is not 0, 1 or 2, selects the fourth tab.
				if (leftTabIndex == 0) {
					leftTabTwentyLayout
							.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
					leftTabTwentyUp.setTextColor(ColorUtil
							.getColor(ThemeColors.selectedText));

					leftTabSixtyLayout
							.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
					leftTabSixtyUp.setTextColor(ColorUtil
							.getColor(ThemeColors.normalText));

					leftTabOneTwentyLayout
							.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
					leftTabOneTwentyUp.setTextColor(ColorUtil
							.getColor(ThemeColors.normalText));

					leftTabTwoFourtyLayout
							.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
					leftTabTwoFourtyUp.setTextColor(ColorUtil
							.getColor(ThemeColors.normalText));
				} else if (leftTabIndex == 1) {
					leftTabTwentyLayout
							.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
					leftTabTwentyUp.setTextColor(ColorUtil
							.getColor(ThemeColors.normalText));

					leftTabSixtyLayout
							.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
					leftTabSixtyUp.setTextColor(ColorUtil
							.getColor(ThemeColors.selectedText));

					leftTabOneTwentyLayout
							.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
					leftTabOneTwentyUp.setTextColor(ColorUtil
							.getColor(ThemeColors.normalText));

					leftTabTwoFourtyLayout
							.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
					leftTabTwoFourtyUp.setTextColor(ColorUtil
							.getColor(ThemeColors.normalText));
				} else if (leftTabIndex == 2) {
					leftTabTwentyLayout
							.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
					leftTabTwentyUp.setTextColor(ColorUtil
							.getColor(ThemeColors.normalText));

					leftTabSixtyLayout
							.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
					leftTabSixtyUp.setTextColor(ColorUtil
							.getColor(ThemeColors.normalText));

					leftTabOneTwentyLayout
							.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
					leftTabOneTwentyUp.setTextColor(ColorUtil
							.getColor(ThemeColors.selectedText));

					leftTabTwoFourtyLayout
							.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
					leftTabTwoFourtyUp.setTextColor(ColorUtil
							.getColor(ThemeColors.normalText));
				} else {
					leftTabTwentyLayout
							.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
					leftTabTwentyUp.setTextColor(ColorUtil
							.getColor(ThemeColors.normalText));

					leftTabSixtyLayout
							.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
					leftTabSixtyUp.setTextColor(ColorUtil
							.getColor(ThemeColors.normalText));

					leftTabOneTwentyLayout
							.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
					leftTabOneTwentyUp.setTextColor(ColorUtil
							.getColor(ThemeColors.normalText));

					leftTabTwoFourtyLayout
							.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
					leftTabTwoFourtyUp.setTextColor(ColorUtil
							.getColor(ThemeColors.selectedText));
				}

				// The same periodValues entry goes to the adapter's row cap and to the chart's
				// period, so the table and the chart cover the same span; for example leftTabIndex
				// 2 uses periodValues[2] for both, and an out-of-range index uses periodValues[3].
				if (leftTabIndex == 0) {
					leftListAdapter
							.setVisibleCount(AfterMarketLegalDiagram.periodValues[0]);
					leftDiagram
							.setPeriod(AfterMarketLegalDiagram.periodValues[0]);
				} else if (leftTabIndex == 1) {
					leftListAdapter
							.setVisibleCount(AfterMarketLegalDiagram.periodValues[1]);
					leftDiagram
							.setPeriod(AfterMarketLegalDiagram.periodValues[1]);
				} else if (leftTabIndex == 2) {
					leftListAdapter
							.setVisibleCount(AfterMarketLegalDiagram.periodValues[2]);
					leftDiagram
							.setPeriod(AfterMarketLegalDiagram.periodValues[2]);
				} else {
					leftListAdapter
							.setVisibleCount(AfterMarketLegalDiagram.periodValues[3]);
					leftDiagram
							.setPeriod(AfterMarketLegalDiagram.periodValues[3]);
				}

				// The refill is queued as message 4 instead of being called inline, so it runs
				// after this message returns and after any messages already waiting ahead of it,
				// with the new cap already in place.
				handler.sendEmptyMessage(4);

				return true;

			// Case 4 rebuilds or rewrites the numbers row under the left legend, refreshes the
			// second line of each left period tab, and then notifies both left adapters so their
			// ListViews call getCount and getView again with the current stockData and row cap.
			case 4:
				// fillLeftTable returns without building anything while stockData is still null,
				// so before the first reply this message only notifies the adapters, which report
				// zero rows.
				fillLeftTable();
				updateSummaryValues();
				leftTopAdapter.notifyDataSetChanged();
				leftListAdapter.notifyDataSetChanged();
				return true;
			// Case 5 is the right panel's version of case 3: one of the four right period tabs is
			// marked pressed, with any value other than 0, 1 or 2 selecting the fourth, then the
			// period is applied and message 6 is queued.
			case 5:

				if (rightTabIndex == 0) {
					rightTabTwentyLayout
							.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
					rightTabTwentyUp.setTextColor(ColorUtil
							.getColor(ThemeColors.selectedText));

					rightTabSixtyLayout
							.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
					rightTabSixtyUp.setTextColor(ColorUtil
							.getColor(ThemeColors.normalText));

					rightTabOneTwentyLayout
							.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
					rightTabOneTwentyUp.setTextColor(ColorUtil
							.getColor(ThemeColors.normalText));

					rightTabTwoFourtyLayout
							.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
					rightTabTwoFourtyUp.setTextColor(ColorUtil
							.getColor(ThemeColors.normalText));
				} else if (rightTabIndex == 1) {
					rightTabTwentyLayout
							.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
					rightTabTwentyUp.setTextColor(ColorUtil
							.getColor(ThemeColors.normalText));

					rightTabSixtyLayout
							.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
					rightTabSixtyUp.setTextColor(ColorUtil
							.getColor(ThemeColors.selectedText));

					rightTabOneTwentyLayout
							.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
					rightTabOneTwentyUp.setTextColor(ColorUtil
							.getColor(ThemeColors.normalText));

					rightTabTwoFourtyLayout
							.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
					rightTabTwoFourtyUp.setTextColor(ColorUtil
							.getColor(ThemeColors.normalText));
				} else if (rightTabIndex == 2) {
					rightTabTwentyLayout
							.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
					rightTabTwentyUp.setTextColor(ColorUtil
							.getColor(ThemeColors.normalText));

					rightTabSixtyLayout
							.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
					rightTabSixtyUp.setTextColor(ColorUtil
							.getColor(ThemeColors.normalText));

					rightTabOneTwentyLayout
							.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
					rightTabOneTwentyUp.setTextColor(ColorUtil
							.getColor(ThemeColors.selectedText));

					rightTabTwoFourtyLayout
							.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
					rightTabTwoFourtyUp.setTextColor(ColorUtil
							.getColor(ThemeColors.normalText));
				} else {
					rightTabTwentyLayout
							.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
					rightTabTwentyUp.setTextColor(ColorUtil
							.getColor(ThemeColors.normalText));

					rightTabSixtyLayout
							.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
					rightTabSixtyUp.setTextColor(ColorUtil
							.getColor(ThemeColors.normalText));

					rightTabOneTwentyLayout
							.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
					rightTabOneTwentyUp.setTextColor(ColorUtil
							.getColor(ThemeColors.normalText));

					rightTabTwoFourtyLayout
							.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
					rightTabTwoFourtyUp.setTextColor(ColorUtil
							.getColor(ThemeColors.selectedText));
				}

				// rightAdapter and rightDiagram take one shared periodValues entry chosen by
				// rightTabIndex, so the right list length and the right chart span stay in step
				// exactly as on the left.
				if (rightTabIndex == 0) {
					rightAdapter
							.setVisibleCount(AfterMarketLegalDiagram.periodValues[0]);
					rightDiagram
							.setPeriod(AfterMarketLegalDiagram.periodValues[0]);
				} else if (rightTabIndex == 1) {
					rightAdapter
							.setVisibleCount(AfterMarketLegalDiagram.periodValues[1]);
					rightDiagram
							.setPeriod(AfterMarketLegalDiagram.periodValues[1]);
				} else if (rightTabIndex == 2) {
					rightAdapter
							.setVisibleCount(AfterMarketLegalDiagram.periodValues[2]);
					rightDiagram
							.setPeriod(AfterMarketLegalDiagram.periodValues[2]);
				} else {
					rightAdapter
							.setVisibleCount(AfterMarketLegalDiagram.periodValues[3]);
					rightDiagram
							.setPeriod(AfterMarketLegalDiagram.periodValues[3]);
				}

				// Queued like message 4, so the right table refill runs after the new row cap has
				// been set.
				handler.sendEmptyMessage(6);

				return true;

			// Case 6 has no summary step because the right tabs have no second line; only the
			// right numbers row and the right list are refreshed.
			case 6:
				fillRightTable();

				rightAdapter.notifyDataSetChanged();
				return true;

			// Case 7 applies the left heights that layoutLeftPanel stored in fields. msg.obj
			// carries the boxed isListIcon from that method, and a message without an object is
			// treated as true.
			case 7:

				boolean visible;

				// The variable declared here is reused by case 8 below, since both cases sit in
				// the same switch scope.
				if (msg.obj == null) {
					visible = true;
				} else {
					visible = ((Boolean) msg.obj).booleanValue();
				}

				// true selects the chart layout: the upper period list is removed, and the tab
				// row, chart, legend row and lower list get the heights computed by
				// layoutLeftPanel before they are made visible.
				if (visible) {
					leftListviewUp.setVisibility(View.GONE);
					rootView.findViewById(IdRes.left_tab_layout)
							.getLayoutParams().height = periodLeftTabLayoutHeight;
					rootView.findViewById(IdRes.left_tab_layout).requestLayout();
					rootView.findViewById(IdRes.left_tab_layout).postInvalidate();
					// upWindowHeight is shared with the right panel and is read when this message
					// runs, not when it was queued. When layoutRightPanel runs right after
					// layoutLeftPanel on the same thread, the value it wrote is the one applied to
					// this chart as well.
					leftDiagramLayout.getLayoutParams().height = upWindowHeight;
					leftDiagramLayout.requestLayout();
					leftDiagramLayout.postInvalidate();
					leftTitleLayout.getLayoutParams().height = leftBottomTitleHeight;
					leftTitleLayout.requestLayout();
					leftTitleLayout.postInvalidate();
					leftListviewDown.getLayoutParams().height = leftDownWindowHeight;
					leftListviewDown.requestLayout();
					leftListviewDown.postInvalidate();

					// Only in full screen does the selected period tab choose the chart span and
					// row cap; in the small window the span is periodValues[0] whichever tab is
					// marked.
					if (isFullScreen) {
						if (leftTabIndex == 0) {
							leftListAdapter
									.setVisibleCount(AfterMarketLegalDiagram.periodValues[0]);
							leftDiagram
									.setPeriod(AfterMarketLegalDiagram.periodValues[0]);
						} else if (leftTabIndex == 1) {
							leftListAdapter
									.setVisibleCount(AfterMarketLegalDiagram.periodValues[1]);
							leftDiagram
									.setPeriod(AfterMarketLegalDiagram.periodValues[1]);
						} else if (leftTabIndex == 2) {
							leftListAdapter
									.setVisibleCount(AfterMarketLegalDiagram.periodValues[2]);
							leftDiagram
									.setPeriod(AfterMarketLegalDiagram.periodValues[2]);
						} else {
							leftListAdapter
									.setVisibleCount(AfterMarketLegalDiagram.periodValues[3]);
							leftDiagram
									.setPeriod(AfterMarketLegalDiagram.periodValues[3]);
						}
					} else {
						// Small-window case: the first period entry is applied regardless of
						// leftTabIndex, so the tab highlight and the displayed span can differ
						// until the user switches to full screen.
						leftListAdapter
								.setVisibleCount(AfterMarketLegalDiagram.periodValues[0]);
						leftDiagram
								.setPeriod(AfterMarketLegalDiagram.periodValues[0]);
					}

					// The refill follows the new cap, so the list shows min(cap, rows) lines; for
					// example 60 rows with a cap of 20 show 20.
					handler.sendEmptyMessage(4);

					// Views are made visible only after their heights are set, so they appear at
					// the new size instead of the INVISIBLE placeholders left by initLeftTab.
					rootView.findViewById(IdRes.left_tab_layout).setVisibility(
							View.VISIBLE);
					leftDiagramLayout.setVisibility(View.VISIBLE);
					leftTitleLayout.setVisibility(View.VISIBLE);
					leftTitleData.setVisibility(View.VISIBLE);
					leftListviewDown.setVisibility(View.VISIBLE);
				} else {
					// false selects the list-only layout: the tab row, the chart and the numbers
					// row are removed, and the legend row plus both lists remain, the lists
					// wrapping their content.
					rootView.findViewById(IdRes.left_tab_layout).setVisibility(
							View.GONE);
					leftDiagramLayout.setVisibility(View.GONE);
					leftTitleData.setVisibility(View.GONE);

					leftTitleLayout.getLayoutParams().height = leftBottomTitleHeight;
					leftTitleLayout.requestLayout();
					leftTitleLayout.postInvalidate();
					// WRAP_CONTENT replaces the fixed heights from the chart layout, so the lists
					// size themselves to their rows instead of leftDownWindowHeight.
					leftListviewUp.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
					leftListviewUp.requestLayout();
					leftListviewUp.postInvalidate();
					leftListviewDown.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
					leftListviewDown.requestLayout();
					leftListviewDown.postInvalidate();

					// The row cap becomes periodValues[3] whatever tab is selected, and the chart
					// period is left unchanged because the chart is hidden.
					leftListAdapter
							.setVisibleCount(AfterMarketLegalDiagram.periodValues[3]);
					handler.sendEmptyMessage(4);

					leftTitleLayout.setVisibility(View.VISIBLE);
					leftListviewUp.setVisibility(View.VISIBLE);
					leftListviewDown.setVisibility(View.VISIBLE);
				}
				return true;

			// Case 8 mirrors case 7 for the right panel. rightListviewUp is not touched here, so
			// it keeps the GONE set in initRightTab in both layouts.
			case 8:

				if (msg.obj == null) {
					visible = true;
				} else {
					visible = ((Boolean) msg.obj).booleanValue();
				}

				// Chart layout on the right: tab row, chart, legend row and list take
				// periodRightTabLayoutHeight, upWindowHeight, rightBottomTitleHeight and
				// rightDownWindowHeight, in that order.
				if (visible) {
					rootView.findViewById(IdRes.right_tab_layout)
							.getLayoutParams().height = periodRightTabLayoutHeight;
					rootView.findViewById(IdRes.right_tab_layout).requestLayout();
					rootView.findViewById(IdRes.right_tab_layout)
							.postInvalidate();
					rightDiagramLayout.getLayoutParams().height = upWindowHeight;
					rightDiagramLayout.requestLayout();
					rightDiagramLayout.postInvalidate();
					rightTitleLayout.getLayoutParams().height = rightBottomTitleHeight;
					rightTitleLayout.requestLayout();
					rightTitleLayout.postInvalidate();
					rightListviewDown.getLayoutParams().height = rightDownWindowHeight;
					rightListviewDown.requestLayout();
					rightListviewDown.postInvalidate();

					if (isFullScreen) {
						if (rightTabIndex == 0) {
							rightAdapter
									.setVisibleCount(AfterMarketLegalDiagram.periodValues[0]);
							rightDiagram
									.setPeriod(AfterMarketLegalDiagram.periodValues[0]);
						} else if (rightTabIndex == 1) {
							rightAdapter
									.setVisibleCount(AfterMarketLegalDiagram.periodValues[1]);
							rightDiagram
									.setPeriod(AfterMarketLegalDiagram.periodValues[1]);
						} else if (rightTabIndex == 2) {
							rightAdapter
									.setVisibleCount(AfterMarketLegalDiagram.periodValues[2]);
							rightDiagram
									.setPeriod(AfterMarketLegalDiagram.periodValues[2]);
						} else {
							rightAdapter
									.setVisibleCount(AfterMarketLegalDiagram.periodValues[3]);
							rightDiagram
									.setPeriod(AfterMarketLegalDiagram.periodValues[3]);
						}
					} else {
						rightAdapter
								.setVisibleCount(AfterMarketLegalDiagram.periodValues[0]);
						rightDiagram
								.setPeriod(AfterMarketLegalDiagram.periodValues[0]);
					}

					// Queues message 6 so the right list is refilled with the cap just set.
					handler.sendEmptyMessage(6);

					rootView.findViewById(IdRes.right_tab_layout).setVisibility(
							View.VISIBLE);
					rightDiagramLayout.setVisibility(View.VISIBLE);
					rightTitleLayout.setVisibility(View.VISIBLE);
					rightListviewDown.setVisibility(View.VISIBLE);
				} else {
					// List-only layout on the right: the tab row and chart go away while the
					// legend row and the list stay visible.
					rootView.findViewById(IdRes.right_tab_layout).setVisibility(
							View.GONE);
					rightDiagramLayout.setVisibility(View.GONE);

					rightTitleLayout.getLayoutParams().height = rightBottomTitleHeight;
					rightTitleLayout.requestLayout();
					rightTitleLayout.postInvalidate();

					// The list wraps its content instead of keeping rightDownWindowHeight.
					rightListviewDown.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
					rightListviewDown.requestLayout();
					rightListviewDown.postInvalidate();

					// As on the left, the list-only layout uses periodValues[3] as the row cap
					// regardless of rightTabIndex.
					rightAdapter
							.setVisibleCount(AfterMarketLegalDiagram.periodValues[3]);
					handler.sendEmptyMessage(6);

					rightTitleLayout.setVisibility(View.VISIBLE);
					rightListviewDown.setVisibility(View.VISIBLE);
				}

				return true;
			}

			// Returning false hands unknown codes to Handler's own handleMessage, which this
			// anonymous Handler does not override.
			return false;
		}

	});

	// top area
	private DratetoButton tabLeftButton;
	/**
	 * tabRightButton, like tabLeftButton, has its view id replaced by its tab index in
	 * onCreateView so the click handler can compare ids with tabIndex.
	 */
	private DratetoButton tabRightButton;
	/**
	 * Labels for the two top buttons, split from a comma-separated property; onCreateView reads
	 * entries 0 and 1, so the property needs at least two items.
	 */
	private String[] titleNames;
	private String[] titleCodes;
	private int topTabTextSize;
	/**
	 * 0 for the left panel and 1 for the right, persisted under SettingKeys.TAB_INDEX. Besides
	 * picking the panel, it indexes periodValues for the initial chart data, in both list
	 * adapters' setData, and in onResponse outside full-screen chart mode.
	 */
	private int tabIndex;

	// left area
	private LinearLayout leftTabTwentyLayout;
	private TextView leftTabTwentyUp;
	/**
	 * Each left period tab has two lines: the Up view holds the tab name and the Down view holds a
	 * summary value written by updateSummaryValues, showing "-" until data arrives.
	 */
	private TextView leftTabTwentyDown;
	private LinearLayout leftTabSixtyLayout;
	private TextView leftTabSixtyUp;
	private TextView leftTabSixtyDown;
	private LinearLayout leftTabOneTwentyLayout;
	private TextView leftTabOneTwentyUp;
	private TextView leftTabOneTwentyDown;
	private LinearLayout leftTabTwoFourtyLayout;
	private TextView leftTabTwoFourtyUp;
	private TextView leftTabTwoFourtyDown;
	/**
	 * Chart of the left panel; onResponse gives it stockData and a period, and messages 3 and 7
	 * change only the period.
	 */
	private AfterMarketLegalDiagram leftDiagram;

	/**
	 * The left legend row built in initLeftTab; message 7 resizes it to leftBottomTitleHeight.
	 */
	private LinearLayout leftTitleLayout;
	/**
	 * The numbers row that fillLeftTable creates on the first message 4 with data and rewrites in
	 * place afterwards.
	 */
	private LinearLayout leftTitleData;

	private String[] leftTitleNames;
	private String[] leftTitleCodes;
	private int leftTopTabTextSize;
	/**
	 * 0 to 3, selecting the left period tab; it persists under SettingKeys.LEFT_TAB_INDEX and,
	 * through periodValues, sets the left chart period and the left row cap.
	 */
	private int leftTabIndex;

	/**
	 * The upper list uses LeftTopAdapter, one line per period; the lower list uses
	 * LeftListAdapter, one line per StockRow up to the cap.
	 */
	private ListView leftListviewUp;
	private ListView leftListviewDown;
	private LeftTopAdapter leftTopAdapter;
	private LeftListAdapter leftListAdapter;
	private int leftLastHeight; // 可用長度
	private int leftDownWindowHeight; // 下窗長度
	private int leftBottomTitleHeight; // 底欄高度
	/**
	 * Container of leftDiagram; message 7 sets its height to upWindowHeight in the chart layout
	 * and removes it in the list layout.
	 */
	private RelativeLayout leftDiagramLayout;
	private String[] leftBottomTitle;
	/**
	 * Set to leftBottomTitle.length in initLeftTab; fillLeftTable creates or rewrites that many
	 * cells, giving content only to indexes 0 to 4.
	 */
	private int leftBottomTitleNum;
	/**
	 * Row labels for LeftTopAdapter; entry p labels period row p.
	 */
	private String[] leftPeriodNames;

	// right area
	private LinearLayout rightTabTwentyLayout;
	private TextView rightTabTwentyUp;
	private LinearLayout rightTabSixtyLayout;
	private TextView rightTabSixtyUp;
	private LinearLayout rightTabOneTwentyLayout;
	private TextView rightTabOneTwentyUp;
	private LinearLayout rightTabTwoFourtyLayout;
	private TextView rightTabTwoFourtyUp;
	/**
	 * Chart of the right panel, fed by onResponse only when isStock is true.
	 */
	private AfterMarketLegalDiagram rightDiagram;

	private LinearLayout rightTitleLayout;
	/**
	 * Filled by fillRightTable but set GONE in initRightTab; nothing in this class makes it
	 * visible again.
	 */
	private LinearLayout rightTitleLayoutData;

	private String[] rightTitleNames;
	private String[] rightTitleCodes;
	private int rightTopTabTextSize;
	/**
	 * 0 to 3, selecting the right period tab; persisted under SettingKeys.RIGHT_TAB_INDEX.
	 */
	private int rightTabIndex;

	private ListView rightListviewUp;
	/**
	 * Set GONE in initRightTab and given a touch listener on composite screens, but never given an
	 * adapter in this class.
	 */
	private ListView rightListviewDown;
	private RightListAdapter rightAdapter;
	private RelativeLayout rightDiagramLayout;
	private String[] rightBottomTitle;
	private int rightBottomTitleNum;
	private String[] rightPeriodNames;
	private int rightLastHeight; // 可用長度
	private int rightDownWindowHeight; // 下窗長度
	private int rightBottomTitleHeight; // 底欄高度

	/**
	 * Written by both layout methods; whichever wrote it last before a queued message 7 or 8 runs
	 * decides the chart height that message applies.
	 */
	private int upWindowHeight; // 左右共用上窗長度

	/**
	 * Heights that messages 7 and 8 give the period tab rows: 40 dp after a show-true layout and 0
	 * after a show-false one.
	 */
	private int periodLeftTabLayoutHeight;
	private int periodRightTabLayoutHeight;

	/**
	 * A fifth of the screen width, for example 216 px on a 1080 px screen; it is the width of
	 * every cell in the legend rows, numbers rows and list rows, so five columns fill the width.
	 */
	private int itemWidth;
	private int itemHeight;
	/**
	 * Both start at 40 dp. The left legend uses two thirds of itemLeftHeight in the chart layout,
	 * and the right list rows split theirs into two half-height lines.
	 */
	private int itemRightHeight;
	/**
	 * On a density-3 screen, 40 dp is 120 px, which gives an 80 px left legend and 60 px right
	 * half-lines.
	 */
	private int itemLeftHeight;

	// toolbar
	private ImageView diagramSwitchIcon;

	/**
	 * true means the chart layout in messages 7 and 8 and shows the icon_list image; the icon
	 * click flips it and onWindowNotify forces it back to true.
	 */
	private boolean isListIcon;
	/**
	 * Passed as show to both layout methods, and decides whether the period tabs or tabIndex pick
	 * the period; set in onActivityCreated and in DoubleTapListener on build 3.
	 */
	private boolean isFullScreen;
	/**
	 * true from onCreate until a successful reply, so onDataLoaded does not send a second request
	 * while the first is still outstanding.
	 */
	private boolean isLoading;
	/**
	 * Read from config key "isStock", default true. When false the right panel receives no data,
	 * the switch icon stays hidden and the top buttons do not swap the main layouts.
	 */
	private boolean isStock;

	/**
	 * The code sent in every request; "" until onItemSelected2 or a restored bundle supplies one.
	 */
	private String idCode;
	private GestureDetector gestureDetector;

	/**
	 * The last parsed successful reply. The adapters get the same reference through setData, and
	 * the fill and summary methods read it directly.
	 */
	private StockData stockData;

	/**
	 * Only stores the code; no request is sent here, so the new item appears on the next
	 * requestData from onResume, onDataLoaded or a top button click. A null code is stored as "".
	 */
	@Override
	public void onItemSelected2(STKItem stock) {
		if (stock.code != null) {
			idCode = stock.code;
		} else {
			idCode = "";
		}
	}

	/**
	 * Click path of the top buttons: unlike the restore in onCreateView, it also requests data for
	 * the current idCode.
	 */
	private void selectTab(int index) {
		setTabIndex(index, true);
	}

	/**
	 * Records the index in the field and in PreferenceStore, queues message 1 to restyle the
	 * buttons, and, when asked, sends a request for idCode.
	 */
	private void setTabIndex(int index, boolean requestData) {
		// A new store is opened on each call; the value written under TAB_INDEX is what onCreate
		// reads on a fresh start.
		PreferenceStore store = new PreferenceStore(activity);
		store.open();

		tabIndex = index;
		store.putInt(SettingKeys.TAB_INDEX, index);
		Message msg = Message.obtain();
		msg.what = 1;
		msg.obj = requestData;

		// The button restyle is queued, so it happens after this method returns even though
		// tabIndex is already updated.
		handler.sendMessage(msg);

		// onCreateView passes false so restoring the saved tab does not duplicate the request
		// onResume sends.
		if (requestData) {
			requestData(idCode);
		}
	}

	/**
	 * Builds the right panel's period tabs, chart, legend row and list, leaving them INVISIBLE
	 * until layoutRightPanel queues message 8. It needs rightTitleNames with at least four entries
	 * and rightBottomTitle set in onCreate, and it ends by re-applying rightTabIndex so the
	 * restored tab is styled, persisted and sets the chart period.
	 */
	private void initRightTab(LayoutInflater inflater, ViewGroup container) {
		rootView.findViewById(IdRes.right_tab_main_layout).setBackgroundColor(
				ColorUtil.getColor(ThemeColors.tabBackground));

		// The tab row starts at 40 dp; message 8 later sets it to periodRightTabLayoutHeight,
		// which is 0 outside full screen.
		rootView.findViewById(IdRes.right_tab_layout).getLayoutParams().height = (int) ViewUtil
				.dp(activity, 40);
		rootView.findViewById(IdRes.right_tab_layout).setBackgroundColor(
				ColorUtil.getColor(ThemeColors.tabBackground));

		rightTabTwentyLayout = (LinearLayout) rootView
				.findViewById(IdRes.right_tab_twenty_layout);
		// The view id is replaced by the tab index so the click handler can compare v.getId() with
		// rightTabIndex; after this, findViewById with the layout's resource id no longer finds
		// this view.
		rightTabTwentyLayout.setId(0);
		rightTabTwentyLayout
				.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
		rightTabTwentyLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A click on the tab already selected does nothing, so there is no restyle,
				// persist or refill.
				if (rightTabIndex != v.getId()) {
					setRightTabIndex(0);
				}
			}
		});

		rightTabTwentyUp = (TextView) rootView
				.findViewById(IdRes.right_tab_twenty_up);

		// Each tab label is fitted to a quarter of the screen width, for example 270 px on a 1080
		// px screen, since four tabs share the row.
		ViewUtil.setStyledText(rightTabTwentyUp, rightTitleNames[0],
				(int) (ViewUtil.screenWidth(activity) / 4.0F), topTabTextSize,
				ColorUtil.getColor(ThemeColors.normalText));

		rightTabSixtyLayout = (LinearLayout) rootView
				.findViewById(IdRes.right_tab_sixty_layout);
		rightTabSixtyLayout.setId(1);
		rightTabSixtyLayout
				.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
		rightTabSixtyLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (rightTabIndex != v.getId()) {
					setRightTabIndex(1);
				}
			}
		});

		rightTabSixtyUp = (TextView) rootView
				.findViewById(IdRes.right_tab_sixty_up);

		ViewUtil.setStyledText(rightTabSixtyUp, rightTitleNames[1],
				(int) (ViewUtil.screenWidth(activity) / 4.0F), topTabTextSize,
				ColorUtil.getColor(ThemeColors.normalText));

		rightTabOneTwentyLayout = (LinearLayout) rootView
				.findViewById(IdRes.right_tab_one_twenty_layout);
		rightTabOneTwentyLayout.setId(2);
		rightTabOneTwentyLayout
				.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
		rightTabOneTwentyLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (rightTabIndex != v.getId()) {
					setRightTabIndex(2);
				}
			}
		});

		rightTabOneTwentyUp = (TextView) rootView
				.findViewById(IdRes.right_tab_one_twenty_up);

		ViewUtil.setStyledText(rightTabOneTwentyUp, rightTitleNames[2],
				(int) (ViewUtil.screenWidth(activity) / 4.0F), topTabTextSize,
				ColorUtil.getColor(ThemeColors.normalText));

		rightTabTwoFourtyLayout = (LinearLayout) rootView
				.findViewById(IdRes.right_tab_two_fourty_layout);
		rightTabTwoFourtyLayout.setId(3);
		rightTabTwoFourtyLayout
				.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
		rightTabTwoFourtyLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (rightTabIndex != v.getId()) {
					setRightTabIndex(3);
				}
			}
		});

		rightTabTwoFourtyUp = (TextView) rootView
				.findViewById(IdRes.right_tab_two_fourty_up);
		ViewUtil.setStyledText(rightTabTwoFourtyUp, rightTitleNames[3],
				(int) (ViewUtil.screenWidth(activity) / 4.0F), topTabTextSize,
				ColorUtil.getColor(ThemeColors.normalText));

		// The chart container takes the theme background and stays INVISIBLE until message 8 sizes
		// and shows it.
		rightDiagramLayout = (RelativeLayout) rootView
				.findViewById(IdRes.right_diagram_layout);
		rightDiagramLayout.setBackgroundColor(ColorUtil
				.getColor(ThemeColors.background));
		// INVISIBLE keeps the view in layout but undrawn, so the first global layout measures the
		// root with it present.
		rightDiagramLayout.setVisibility(View.INVISIBLE);

		// The right chart is set up without a volume part and with stock and price titles from
		// textProperties; the right-side second title is empty.
		rightDiagram = (AfterMarketLegalDiagram) rootView
				.findViewById(IdRes.right_diagram);
		rightDiagram.setHasVol(false);
		rightDiagram.setLeftTitles(
				textProperties.getProperty("LEGAL_PERSON_LEFT_STOCK_TITLE"),
				textProperties.getProperty("LEGAL_PERSON_LEFT_W"));
		rightDiagram.setRightTitles(
				textProperties
						.getProperty("LEGAL_PERSON_RIGHT_STOCK_PRICE_TITLE"),
				"");
		// The chart gets the whole period table so later setPeriod calls can choose from it.
		rightDiagram.setPeriodArray(AfterMarketLegalDiagram.periodValues);
		rightDiagram.setTabIndex(1);
		// Starts with no data and the span picked by the top tabIndex; real data arrives through
		// onResponse.
		rightDiagram.setData(null,
				AfterMarketLegalDiagram.periodValues[tabIndex]);

		rightTitleLayout = (LinearLayout) rootView
				.findViewById(IdRes.right_title_layout);
		rightTitleLayout
				.setBackgroundColor(ColorUtil.getColor(ThemeColors.tabBackground));
		// The legend row starts at the full itemRightHeight and is reset to rightBottomTitleHeight
		// by message 8.
		rightTitleLayout.getLayoutParams().height = this.itemRightHeight;
		rightTitleLayout.setVisibility(View.INVISIBLE);

		// One LayoutParams object with 5 dp top and bottom margins and itemWidth width is passed
		// to every legend item added below.
		int margin = (int) ViewUtil.dp(activity, 5);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				itemWidth, LinearLayout.LayoutParams.WRAP_CONTENT);

		layoutParams.gravity = Gravity.CENTER;
		layoutParams.setMargins(0, margin, 0, margin);

		// Index 1 gets an up-coloured circle, 2 a fixed-colour circle, 3 a down-coloured circle, 4
		// a dash, and 0 or any index above 4 a hidden dash with centred text.
		rightBottomTitleNum = rightBottomTitle.length;
		View view;
		// The loop runs once per entry of the right legend property, so the number of cells
		// follows that property rather than a fixed five.
		for (int i = 0; i < rightBottomTitleNum; i++) {
			if (i == 1) {
				view = inflater.inflate(
						LayoutIds.item_legal_person_title_layout, container,
						false);
				view.getLayoutParams().width = itemWidth;

				TextView icon = (TextView) view.findViewById(IdRes.icon);
				icon.setTextColor(ColorUtil.getColor(ThemeColors.upColor));
				icon.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						ViewUtil.dp(activity, 14));
				icon.setText(getIconText(StringIds.Circle));
				TextView text = (TextView) view.findViewById(IdRes.text);
				text.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

				ViewUtil.setStyledText(text, rightBottomTitle[i], itemWidth,
						ViewUtil.dp(activity, 14),
						ColorUtil.getColor(ThemeColors.normalText));

				rightTitleLayout.addView(view, layoutParams);
			} else if (i == 2) {
				view = inflater.inflate(
						LayoutIds.item_legal_person_title_layout, container,
						false);
				view.getLayoutParams().width = itemWidth;
				// Items 2 to 4 get 5 dp of right padding; items 0 and 1 get none.
				view.setPadding(0, 0, margin, 0);

				TextView icon = (TextView) view.findViewById(IdRes.icon);
				icon.setTextColor(0xffb6441b);
				icon.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						ViewUtil.dp(activity, 14));
				icon.setText(getIconText(StringIds.Circle));
				TextView text = (TextView) view.findViewById(IdRes.text);
				text.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

				ViewUtil.setStyledText(text, rightBottomTitle[i], itemWidth,
						ViewUtil.dp(activity, 14),
						ColorUtil.getColor(ThemeColors.normalText));

				rightTitleLayout.addView(view, layoutParams);
			} else if (i == 3) {
				view = inflater.inflate(
						LayoutIds.item_legal_person_title_layout, container,
						false);
				view.getLayoutParams().width = itemWidth;
				view.setPadding(0, 0, margin, 0);

				TextView icon = (TextView) view.findViewById(IdRes.icon);
				icon.setTextColor(ColorUtil.getColor(ThemeColors.downColor));
				icon.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						ViewUtil.dp(activity, 14));
				icon.setText(getIconText(StringIds.Circle));
				TextView text = (TextView) view.findViewById(IdRes.text);
				text.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

				ViewUtil.setStyledText(text, rightBottomTitle[i], itemWidth,
						ViewUtil.dp(activity, 14),
						ColorUtil.getColor(ThemeColors.normalText));

				rightTitleLayout.addView(view, layoutParams);
			} else if (i == 4) {
				view = inflater.inflate(
						LayoutIds.item_legal_person_title_layout, container,
						false);
				view.getLayoutParams().width = itemWidth;
				view.setPadding(0, 0, margin, 0);

				TextView icon = (TextView) view.findViewById(IdRes.icon);
				icon.setTextColor(ColorUtil.getColor(ThemeColors.lineColor));
				icon.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						ViewUtil.dp(activity, 14));
				icon.setText(getIconText(StringIds.Dash));
				TextView text = (TextView) view.findViewById(IdRes.text);
				text.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

				// Item 4 and the default case append a newline and three full-width spaces, giving
				// the label a second text line.
				ViewUtil.setStyledText(text, rightBottomTitle[i] + "\n　　　",
						itemWidth, ViewUtil.dp(activity, 14),
						ColorUtil.getColor(ThemeColors.normalText));

				rightTitleLayout.addView(view, layoutParams);
			} else {
				// Fallback for index 0 and any index above 4: the same inflated item, but with the
				// icon hidden.
				view = inflater.inflate(
						LayoutIds.item_legal_person_title_layout, container,
						false);
				view.getLayoutParams().width = itemWidth;

				TextView icon = (TextView) view.findViewById(IdRes.icon);
				// INVISIBLE rather than GONE, so the hidden icon still takes its space inside the
				// item.
				icon.setVisibility(View.INVISIBLE);
				icon.setTextColor(ColorUtil.getColor(ThemeColors.lineColor));
				icon.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						ViewUtil.dp(activity, 14));
				icon.setGravity(Gravity.CENTER);
				icon.setText(getIconText(StringIds.Dash));
				TextView text = (TextView) view.findViewById(IdRes.text);
				text.setGravity(Gravity.CENTER);

				ViewUtil.setStyledText(text, rightBottomTitle[i] + "\n　　　",
						itemWidth, ViewUtil.dp(activity, 14),
						ColorUtil.getColor(ThemeColors.normalText));

				rightTitleLayout.addView(view, layoutParams);
			}
		}

		// The right panel uses no upper list and no numbers row: both are set GONE together with
		// the divider, and case 8 does not change them.
		rightListviewUp = (ListView) rootView
				.findViewById(IdRes.right_listview_up);
		rightListviewUp.setVisibility(View.GONE);

		rightTitleLayoutData = (LinearLayout) rootView
				.findViewById(IdRes.right_title_layout_data);
		rightTitleLayoutData.setVisibility(View.GONE);
		rootView.findViewById(IdRes.right_divide_line).setVisibility(View.GONE);

		rightListviewDown = (ListView) rootView
				.findViewById(IdRes.right_listview_down);
		// The lower list is INVISIBLE until message 8 gives it a height and makes it visible.
		rightListviewDown.setVisibility(View.INVISIBLE);

		// With null data getCount returns 0, so the list stays empty until onResponse calls
		// setData.
		rightAdapter = new RightListAdapter();
		rightAdapter.setData(null);
		rightAdapter.setSize(itemWidth, itemRightHeight);
		rightListviewDown.setAdapter(rightAdapter);

		// Re-applies the restored rightTabIndex: persists it and queues message 5, which sets the
		// period and then queues message 6.
		setRightTabIndex(rightTabIndex);
	}

	/**
	 * Left counterpart of initRightTab. It also sets up the tabs' second lines, the per-period
	 * list in leftListviewUp and the numbers row, and it needs leftTitleNames with at least four
	 * entries and leftBottomTitle set in onCreate.
	 */
	private void initLeftTab(LayoutInflater inflater, ViewGroup container) {
		rootView.findViewById(IdRes.left_tab_main_layout).setBackgroundColor(
				ColorUtil.getColor(ThemeColors.tabBackground));

		rootView.findViewById(IdRes.left_tab_layout).getLayoutParams().height = (int) ViewUtil
				.dp(activity, 40);
		rootView.findViewById(IdRes.left_tab_layout).setBackgroundColor(
				ColorUtil.getColor(ThemeColors.tabBackground));

		leftTabTwentyLayout = (LinearLayout) rootView
				.findViewById(IdRes.left_tab_twenty_layout);
		// As on the right, the view id becomes the tab index for the click check, so the resource
		// id cannot find this view afterwards.
		leftTabTwentyLayout.setId(0);
		leftTabTwentyLayout
				.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
		leftTabTwentyLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clicking the selected tab does nothing; another tab persists the new index and
				// queues message 3 without a request.
				if (leftTabIndex != v.getId()) {
					setLeftTabIndex(0);
				}
			}
		});

		leftTabTwentyUp = (TextView) rootView
				.findViewById(IdRes.left_tab_twenty_up);
		ViewUtil.setStyledText(leftTabTwentyUp, leftTitleNames[0],
				(int) (ViewUtil.screenWidth(activity) / 4.0F), topTabTextSize,
				ColorUtil.getColor(ThemeColors.normalText));

		// The second line starts as "-" and is replaced by updateSummaryValues once data exists.
		leftTabTwentyDown = (TextView) rootView
				.findViewById(IdRes.left_tab_twenty_down);
		leftTabTwentyDown.setVisibility(View.VISIBLE);
		ViewUtil.setStyledText(leftTabTwentyDown, "-",
				(int) (ViewUtil.screenWidth(activity) / 4.0F), topTabTextSize,
				ColorUtil.getColor(ThemeColors.normalText));

		leftTabSixtyLayout = (LinearLayout) rootView
				.findViewById(IdRes.left_tab_sixty_layout);
		leftTabSixtyLayout.setId(1);
		leftTabSixtyLayout
				.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
		leftTabSixtyLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (leftTabIndex != v.getId()) {
					setLeftTabIndex(1);
				}
			}
		});

		leftTabSixtyUp = (TextView) rootView
				.findViewById(IdRes.left_tab_sixty_up);
		ViewUtil.setStyledText(leftTabSixtyUp, leftTitleNames[1],
				(int) (ViewUtil.screenWidth(activity) / 4.0F), topTabTextSize,
				ColorUtil.getColor(ThemeColors.normalText));

		leftTabSixtyDown = (TextView) rootView
				.findViewById(IdRes.left_tab_sixty_down);
		leftTabSixtyDown.setVisibility(View.VISIBLE);
		ViewUtil.setStyledText(leftTabSixtyDown, "-",
				(int) (ViewUtil.screenWidth(activity) / 4.0F), topTabTextSize,
				ColorUtil.getColor(ThemeColors.normalText));

		leftTabOneTwentyLayout = (LinearLayout) rootView
				.findViewById(IdRes.left_tab_one_twenty_layout);
		leftTabOneTwentyLayout.setId(2);
		leftTabOneTwentyLayout
				.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
		leftTabOneTwentyLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (leftTabIndex != v.getId()) {
					setLeftTabIndex(2);
				}
			}
		});

		leftTabOneTwentyUp = (TextView) rootView
				.findViewById(IdRes.left_tab_one_twenty_up);
		ViewUtil.setStyledText(leftTabOneTwentyUp, leftTitleNames[2],
				(int) (ViewUtil.screenWidth(activity) / 4.0F), topTabTextSize,
				ColorUtil.getColor(ThemeColors.normalText));

		leftTabOneTwentyDown = (TextView) rootView
				.findViewById(IdRes.left_tab_one_twenty_down);
		leftTabOneTwentyDown.setVisibility(View.VISIBLE);
		ViewUtil.setStyledText(leftTabOneTwentyDown, "-",
				(int) (ViewUtil.screenWidth(activity) / 4.0F), topTabTextSize,
				ColorUtil.getColor(ThemeColors.normalText));

		leftTabTwoFourtyLayout = (LinearLayout) rootView
				.findViewById(IdRes.left_tab_two_fourty_layout);
		leftTabTwoFourtyLayout.setId(3);
		leftTabTwoFourtyLayout
				.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
		leftTabTwoFourtyLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (leftTabIndex != v.getId()) {
					setLeftTabIndex(3);
				}
			}
		});

		leftTabTwoFourtyUp = (TextView) rootView
				.findViewById(IdRes.left_tab_two_fourty_up);
		ViewUtil.setStyledText(leftTabTwoFourtyUp, leftTitleNames[3],
				(int) (ViewUtil.screenWidth(activity) / 4.0F), topTabTextSize,
				ColorUtil.getColor(ThemeColors.normalText));

		leftTabTwoFourtyDown = (TextView) rootView
				.findViewById(IdRes.left_tab_two_fourty_down);
		leftTabTwoFourtyDown.setVisibility(View.VISIBLE);
		ViewUtil.setStyledText(leftTabTwoFourtyDown, "-",
				(int) (ViewUtil.screenWidth(activity) / 4.0F), topTabTextSize,
				ColorUtil.getColor(ThemeColors.normalText));

		// Left chart container, themed and INVISIBLE until message 7 sizes it.
		leftDiagramLayout = (RelativeLayout) rootView
				.findViewById(IdRes.left_diagram_layout);
		leftDiagramLayout.setBackgroundColor(ColorUtil
				.getColor(ThemeColors.background));
		leftDiagramLayout.setVisibility(View.INVISIBLE);

		// The left chart uses total and no-title labels on its left side and the shared price
		// title on its right.
		leftDiagram = (AfterMarketLegalDiagram) rootView
				.findViewById(IdRes.left_diagram);
		leftDiagram.setLeftTitles(
				textProperties.getProperty("LEGAL_PERSON_LEFT_TOTAL_TITLE"),
				textProperties.getProperty("AFTERMARKET_NO_TITLE"));

		leftDiagram.setRightTitles(
				textProperties
						.getProperty("LEGAL_PERSON_RIGHT_STOCK_PRICE_TITLE"),
				"");
		leftDiagram.setPeriodArray(AfterMarketLegalDiagram.periodValues);
		leftDiagram.setTabIndex(0);
		// Like the right chart, it starts with no data and the span picked by the top tabIndex.
		leftDiagram.setData(null,
				AfterMarketLegalDiagram.periodValues[tabIndex]);

		leftTitleLayout = (LinearLayout) rootView
				.findViewById(IdRes.left_title_layout);
		leftTitleLayout
				.setBackgroundColor(ColorUtil.getColor(ThemeColors.tabBackground));
		// Half of itemLeftHeight at first, for example 120 px becomes 60 px at density 3; message
		// 7 later sets leftBottomTitleHeight, which is two thirds of itemLeftHeight.
		leftTitleLayout.getLayoutParams().height = this.itemLeftHeight / 2;
		leftTitleLayout.setVisibility(View.INVISIBLE);

		int margin = (int) ViewUtil.dp(activity, 5);
		// FILL_PARENT height here, where the right legend uses WRAP_CONTENT.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				itemWidth, LinearLayout.LayoutParams.FILL_PARENT);
		layoutParams.gravity = Gravity.CENTER;
		layoutParams.setMargins(0, margin, 0, margin);

		leftBottomTitleNum = leftBottomTitle.length;
		View view;
		// Index 0 and any index above 4 get a plain centred TextView without an icon; 1 and 2 get
		// up- and down-coloured circles, 3 a fixed-colour circle and 4 a fixed-colour square.
		for (int i = 0; i < leftBottomTitleNum; i++) {
			if (i == 1) {
				view = inflater.inflate(
						LayoutIds.item_legal_person_title_layout, container,
						false);
				view.getLayoutParams().width = itemWidth;

				TextView icon = (TextView) view.findViewById(IdRes.icon);
				icon.setTextColor(ColorUtil.getColor(ThemeColors.upColor));
				icon.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						ViewUtil.dp(activity, 14));

				icon.setGravity(Gravity.CENTER);
				icon.setText(getIconText(StringIds.Circle));
				TextView text = (TextView) view.findViewById(IdRes.text);
				text.setGravity(Gravity.CENTER);

				ViewUtil.setStyledText(text, leftBottomTitle[i], itemWidth,
						ViewUtil.dp(activity, 14),
						ColorUtil.getColor(ThemeColors.normalText));

				leftTitleLayout.addView(view, layoutParams);
			} else if (i == 2) {
				view = inflater.inflate(
						LayoutIds.item_legal_person_title_layout, container,
						false);
				view.getLayoutParams().width = itemWidth;
				view.setPadding(0, 0, margin, 0);

				TextView icon = (TextView) view.findViewById(IdRes.icon);
				icon.setTextColor(ColorUtil.getColor(ThemeColors.downColor));
				icon.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						ViewUtil.dp(activity, 14));
				icon.setGravity(Gravity.CENTER);
				icon.setText(getIconText(StringIds.Circle));

				TextView text = (TextView) view.findViewById(IdRes.text);
				text.setGravity(Gravity.CENTER);

				// The text width leaves room for the 14 dp icon and the 5 dp padding: with
				// itemWidth 216 px at density 3 that is 216 − 42 − 15 = 159 px. Index 1 keeps the
				// full itemWidth.
				ViewUtil.setStyledText(text, leftBottomTitle[i],
						(int) (itemWidth - ViewUtil.dp(activity, 14) - ViewUtil
								.dp(activity, 5)), ViewUtil.dp(activity, 14),
						ColorUtil.getColor(ThemeColors.normalText));

				leftTitleLayout.addView(view, layoutParams);
			} else if (i == 3) {
				view = inflater.inflate(
						LayoutIds.item_legal_person_title_layout, container,
						false);
				view.getLayoutParams().width = itemWidth;
				view.setPadding(0, 0, margin, 0);

				TextView icon = (TextView) view.findViewById(IdRes.icon);
				icon.setTextColor(0xffa43e19);
				icon.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						ViewUtil.dp(activity, 14));
				icon.setGravity(Gravity.CENTER);
				icon.setText(getIconText(StringIds.Circle));

				TextView text = (TextView) view.findViewById(IdRes.text);
				text.setGravity(Gravity.CENTER);

				ViewUtil.setStyledText(text, leftBottomTitle[i],
						(int) (itemWidth - ViewUtil.dp(activity, 14) - ViewUtil
								.dp(activity, 5)), ViewUtil.dp(activity, 14),
						ColorUtil.getColor(ThemeColors.normalText));

				leftTitleLayout.addView(view, layoutParams);
			} else if (i == 4) {
				view = inflater.inflate(
						LayoutIds.item_legal_person_title_layout, container,
						false);
				view.getLayoutParams().width = itemWidth;
				view.setPadding(0, 0, margin, 0);

				TextView icon = (TextView) view.findViewById(IdRes.icon);
				icon.setTextColor(0xff009893);
				icon.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						ViewUtil.dp(activity, 14));
				icon.setGravity(Gravity.CENTER);
				icon.setText(getIconText(StringIds.Square));

				TextView text = (TextView) view.findViewById(IdRes.text);
				text.setGravity(Gravity.CENTER);

				ViewUtil.setStyledText(text, leftBottomTitle[i],
						(int) (itemWidth - ViewUtil.dp(activity, 14) - ViewUtil
								.dp(activity, 5)), ViewUtil.dp(activity, 14),
						ColorUtil.getColor(ThemeColors.normalText));

				leftTitleLayout.addView(view, layoutParams);
			} else {
				// The plain cell is created in code, not inflated, so it has no icon view at all.
				TextView text = new TextView(activity);
				text.setGravity(Gravity.CENTER);

				ViewUtil.setStyledText(text, leftBottomTitle[i], itemWidth,
						ViewUtil.dp(activity, 14),
						ColorUtil.getColor(ThemeColors.normalText));

				leftTitleLayout.addView(text, layoutParams);
			}
		}

		// INVISIBLE until message 7: it is shown in the list layout and removed in the chart
		// layout.
		leftListviewUp = (ListView) rootView
				.findViewById(IdRes.left_listview_up);
		leftListviewUp.setVisibility(View.INVISIBLE);

		// One line per period, driven by stockData.rowCount once data arrives.
		leftTopAdapter = new LeftTopAdapter();
		leftTopAdapter.setData(null);
		leftTopAdapter.setSize(itemWidth, this.itemLeftHeight);
		leftListviewUp.setAdapter(leftTopAdapter);

		// The numbers row starts empty; fillLeftTable adds its cells the first time it runs with
		// data.
		leftTitleData = (LinearLayout) rootView
				.findViewById(IdRes.left_title_layout_data);

		// The numbers row is a full itemLeftHeight tall, while the legend above starts at half
		// that.
		leftTitleData.getLayoutParams().height = this.itemLeftHeight;
		leftTitleData.setBackgroundColor(ColorUtil
				.getColor(ThemeColors.background));

		rootView.findViewById(IdRes.left_divide_line).setBackgroundColor(
				0xff171d20);

		// Lower list of StockRow lines, INVISIBLE until message 7 sizes it.
		leftListviewDown = (ListView) rootView
				.findViewById(IdRes.left_listview_down);
		leftListviewDown.setVisibility(View.INVISIBLE);

		leftListAdapter = new LeftListAdapter();
		leftListAdapter.setData(null);
		leftListAdapter.setSize(itemWidth, this.itemLeftHeight);
		leftListviewDown.setAdapter(leftListAdapter);

		// Same re-apply as on the right: persists leftTabIndex and queues message 3, which queues
		// message 4.
		setLeftTabIndex(leftTabIndex);
	}

	/**
	 * Unlike setTabIndex, no request is sent: the new period only changes the chart span, the row
	 * cap and the numbers row drawn from the current stockData.
	 */
	private void setLeftTabIndex(int index) {
		PreferenceStore store = new PreferenceStore(activity);
		store.open();

		leftTabIndex = index;
		store.putInt(SettingKeys.LEFT_TAB_INDEX, index);
		Message msg = Message.obtain();
		// The message carries no data; case 3 reads leftTabIndex when it runs.
		msg.what = 3;

		handler.sendMessage(msg);
	}

	/**
	 * Computes the left heights from the measured root and queues message 7 to apply them. Example
	 * for show true at density 3 with an 1800 px root and itemLeftHeight 120 px: bottom 72, tab
	 * row 120, legend 80, leftLastHeight 1800 − 72 − 120 − 80 = 1528, upWindowHeight 764,
	 * leftDownWindowHeight 1528 − 764 − 120 = 644. For show false the chart takes 1800 − 72 =
	 * 1728.
	 */
	private void layoutLeftPanel(boolean show) {
		// Everything is set GONE first, so message 7 alone decides which parts come back and at
		// what size.
		rootView.findViewById(IdRes.left_tab_layout).setVisibility(View.GONE);
		leftDiagramLayout.setVisibility(View.GONE);
		leftTitleLayout.setVisibility(View.GONE);
		leftListviewUp.setVisibility(View.GONE);
		leftListviewDown.setVisibility(View.GONE);
		diagramSwitchIcon.setVisibility(View.GONE);

		// 24 dp at the bottom of the root are kept out of the panel in both branches.
		int bottomHeight = (int) ViewUtil.dp(activity, 24);
		if (show) {
			leftBottomTitleHeight = this.itemLeftHeight * 2 / 3;
			periodLeftTabLayoutHeight = (int) ViewUtil.dp(activity, 40);

			// 填滿剩餘空間
			leftLastHeight = rootView.getHeight() - bottomHeight
					- periodLeftTabLayoutHeight - leftBottomTitleHeight;
			leftDownWindowHeight = leftLastHeight;
			// The remaining height is split in half for the chart, with integer division dropping
			// any odd pixel.
			upWindowHeight = leftDownWindowHeight / 2;
			// The lower list also gives up one itemLeftHeight, the same as the numbers row's
			// height, which is shown in the chart layout.
			leftDownWindowHeight = leftDownWindowHeight - upWindowHeight
					- this.itemLeftHeight;

			// After this method the switch icon is visible only when show is true and the item is
			// a stock.
			if (isStock) {
				diagramSwitchIcon.setVisibility(View.VISIBLE);
			}
		} else {
			// Without show, the chart gets all height above the bottom strip and the lower list
			// none.
			leftLastHeight = rootView.getHeight() - bottomHeight;
			leftDownWindowHeight = 0;
			upWindowHeight = leftLastHeight; // 左右共用上窗長度
			leftBottomTitleHeight = 0;
			// The zero stays in the field until a later call with show true sets the tab row
			// height again.
			periodLeftTabLayoutHeight = 0;

			diagramSwitchIcon.setVisibility(View.GONE);
		}

		// isListIcon rides in msg.obj, so message 7 uses the value at queue time, while the
		// heights are read from fields when it runs.
		Message msg = Message.obtain();
		msg.obj = this.isListIcon;
		msg.what = 7;
		handler.sendMessage(msg);
	}

	/**
	 * Right counterpart with the same formula, but without subtracting a numbers row. At density 3
	 * with an 1800 px root and itemRightHeight 120 px: 1800 − 72 − 120 − 120 = 1488, split into
	 * 744 for the chart and 744 for the list.
	 */
	private void layoutRightPanel(boolean show) {
		rootView.findViewById(IdRes.right_tab_layout).setVisibility(View.GONE);
		rightDiagramLayout.setVisibility(View.GONE);
		rightTitleLayout.setVisibility(View.GONE);
		rightListviewDown.setVisibility(View.GONE);

		int bottomHeight = (int) ViewUtil.dp(activity, 24);
		if (show) {
			// The right legend takes the full itemRightHeight, where the left one takes two
			// thirds.
			rightBottomTitleHeight = this.itemRightHeight;
			periodRightTabLayoutHeight = (int) ViewUtil.dp(activity, 40);
			// 填滿剩餘空間
			rightLastHeight = rootView.getHeight() - bottomHeight
					- periodRightTabLayoutHeight - rightBottomTitleHeight;
			rightDownWindowHeight = rightLastHeight;
			upWindowHeight = rightDownWindowHeight / 2;
			// The list gets what the chart leaves; for an odd remainder such as 1487 the chart
			// gets 743 and the list 744.
			rightDownWindowHeight = rightDownWindowHeight - upWindowHeight;
		} else {
			rightLastHeight = rootView.getHeight() - bottomHeight;
			rightDownWindowHeight = 0;
			upWindowHeight = rightLastHeight; // 左右共用上窗長度
			rightBottomTitleHeight = 0;
			// As on the left, a later show-true call sets the height again.
			periodRightTabLayoutHeight = 0;
		}

		Message msg = Message.obtain();
		msg.obj = this.isListIcon;
		msg.what = 8;
		handler.sendMessage(msg);
	}

	/**
	 * Like setLeftTabIndex: persisted under RIGHT_TAB_INDEX, restyled through message 5, and no
	 * new request.
	 */
	private void setRightTabIndex(int index) {
		PreferenceStore store = new PreferenceStore(activity);
		store.open();

		rightTabIndex = index;
		store.putInt(SettingKeys.RIGHT_TAB_INDEX, index);
		Message msg = Message.obtain();
		msg.what = 5;

		handler.sendMessage(msg);
	}

	/**
	 * Sends a request for one code; a negative result means the send failed at once and is shown
	 * as a toast from getResourceText(r). Otherwise the reply or timeout comes back through
	 * dataCallback. An empty code is sent as is.
	 */
	private void requestData(String code) {
		// The callback object is the same instance for every request, so overlapping replies all
		// write into the one stockData field.
		int r = PublishTelegram.getInstance().send(
				RequestBuilder.create().add(code), dataCallback);
		if (r < 0) {
			ToastUtil.show(activity, getResourceText(r));
		}
	}

	/**
	 * Handles replies for requestData. Failures only show a toast and leave stockData and the
	 * views unchanged.
	 */
	private TelegramCallback dataCallback = new TelegramCallback() {

		// On timeout isLoading keeps its value, so before the first success onDataLoaded still
		// sends nothing.
		@Override
		public void onTimeout() {
			ToastUtil.show(
					LegalPersonFragment.this.activity,
					LegalPersonFragment.this.textProperties
							.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
		}

		@Override
		public void onResponse(TelegramResponse response) {
			// Success needs both code and subCode to be 0; any other pair shows response.message
			// in a toast.
			if (response.code == 0 && response.subCode == 0) {
				// The parsed data replaces stockData for both panels, even though only one panel
				// is refreshed below.
				stockData = ParserTelegram.parse(response.data); // 取得電文內容
				isLoading = false;

				// Only the panel named by tabIndex gets the data; with tabIndex 1 and isStock
				// false nothing is pushed to any view.
				if (tabIndex == 0) {
					// In the full-screen diagram layout the selected left period tab decides the
					// period.
					int period = AfterMarketLegalDiagram.periodValues[isFullScreen
							&& isListIcon ? leftTabIndex : tabIndex];
					leftDiagram.setData(stockData, period);
					// leftListAdapter.setData resets its row cap from the top tabIndex, so the
					// cap is set again afterwards.
					leftTopAdapter.setData(stockData);
					// The adapters keep their own reference to the same StockData, so later
					// messages 4 and 6 read the rows given here.
					leftListAdapter.setData(stockData);
					leftListAdapter.setVisibleCount(period);
					handler.sendEmptyMessage(4);
				} else if (isStock) {
					// Outside full-screen chart mode tabIndex is 1 in this branch, so the right
					// chart uses periodValues[1].
					int period = AfterMarketLegalDiagram.periodValues[isFullScreen
							&& isListIcon ? rightTabIndex : tabIndex];
					rightDiagram.setData(stockData, period);
					rightAdapter.setData(stockData);
					rightAdapter.setVisibleCount(period);
					handler.sendEmptyMessage(6);
				}
			} else {
				// The server's message text is shown as is; the previous stockData and views stay.
				ToastUtil.show(LegalPersonFragment.this.activity,
						response.message);
			}
		}
	};

	/**
	 * Writes the four left tabs' second lines from value4, value8, value12 and value16. A leading
	 * "-" picks the down colour, other non-null text the up colour, and commas are removed, so
	 * "-1,234" shows as "-1234" in down colour. A null value shows "-" in normal text; an empty
	 * string takes the up-colour branch and shows nothing.
	 */
	private void updateSummaryValues() {
		// Before the first reply nothing changes and the tabs keep the "-" from initLeftTab.
		if (stockData != null) {
			if (stockData.value4 == null) {
				leftTabTwentyDown.setText("-");
				leftTabTwentyDown.setTextColor(ColorUtil
						.getColor(ThemeColors.normalText));
			} else if (stockData.value4.startsWith("-")) {
				leftTabTwentyDown
						.setText(stockData.value4.replaceAll(",", ""));
				leftTabTwentyDown.setTextColor(ColorUtil
						.getColor(ThemeColors.downColor));
			} else {
				leftTabTwentyDown
						.setText(stockData.value4.replaceAll(",", ""));
				leftTabTwentyDown.setTextColor(ColorUtil
						.getColor(ThemeColors.upColor));
			}

			// Same rule for the second tab, then the third and fourth with value12 and value16.
			if (stockData.value8 == null) {
				leftTabSixtyDown.setText("-");
				leftTabSixtyDown.setTextColor(ColorUtil
						.getColor(ThemeColors.normalText));
			} else if (stockData.value8.startsWith("-")) {
				leftTabSixtyDown
						.setText(stockData.value8.replaceAll(",", ""));
				leftTabSixtyDown.setTextColor(ColorUtil
						.getColor(ThemeColors.downColor));
			} else {
				leftTabSixtyDown
						.setText(stockData.value8.replaceAll(",", ""));
				leftTabSixtyDown.setTextColor(ColorUtil
						.getColor(ThemeColors.upColor));
			}

			if (stockData.value12 == null) {
				leftTabOneTwentyDown.setText("-");
				leftTabOneTwentyDown.setTextColor(ColorUtil
						.getColor(ThemeColors.normalText));
			} else if (stockData.value12.startsWith("-")) {
				leftTabOneTwentyDown.setText(stockData.value12.replaceAll(",",
						""));
				leftTabOneTwentyDown.setTextColor(ColorUtil
						.getColor(ThemeColors.downColor));
			} else {
				leftTabOneTwentyDown.setText(stockData.value12.replaceAll(",",
						""));
				leftTabOneTwentyDown.setTextColor(ColorUtil
						.getColor(ThemeColors.upColor));
			}

			if (stockData.value16 == null) {
				leftTabTwoFourtyDown.setText("-");
				leftTabTwoFourtyDown.setTextColor(ColorUtil
						.getColor(ThemeColors.normalText));
			} else if (stockData.value16.startsWith("-")) {
				leftTabTwoFourtyDown.setText(stockData.value16.replaceAll(",",
						""));
				leftTabTwoFourtyDown.setTextColor(ColorUtil
						.getColor(ThemeColors.downColor));
			} else {
				leftTabTwoFourtyDown.setText(stockData.value16.replaceAll(",",
						""));
				leftTabTwoFourtyDown.setTextColor(ColorUtil
						.getColor(ThemeColors.upColor));
			}
		}
	}

	/**
	 * Fills the numbers row under the left legend. The first call with data creates one TextView
	 * per legend item, and later calls rewrite those children in place. Column 0 shows the period
	 * name and columns 1 to 4 take the group of four values picked by leftTabIndex: tab k uses
	 * value(4k+1) to value(4k+4), for example tab 2 uses value9 to value12. Null or empty values
	 * show "-".
	 */
	private void fillLeftTable() {
		int margin = (int) ViewUtil.dp(activity, 5);

		// A row without children has never been built; the first call with stockData builds it.
		if (leftTitleData == null || leftTitleData.getChildCount() <= 0) {
			// Without data nothing is created, and the build happens on the next message 4 after a
			// reply.
			if (stockData == null) {
				return;
			}

			// All cells share this LayoutParams with itemWidth width, full height and 5 dp
			// vertical margins.
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					itemWidth, LinearLayout.LayoutParams.FILL_PARENT);
			layoutParams.gravity = Gravity.CENTER;
			layoutParams.setMargins(0, margin, 0, margin);

			TextView text;
			// Any leftTabIndex other than 0, 1 or 2 falls to the last branch and uses value13 to
			// value16.
			if (leftTabIndex == 0) {
				for (int i = 0; i < leftBottomTitleNum; i++) {
					text = new TextView(activity);
					// Numbers align right and vertically centred; column 0 is then switched to
					// centred for the period name.
					text.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
					if (i == 0) {
						text.setGravity(Gravity.CENTER);

						ViewUtil.setStyledText(text, leftTitleNames[0],
								itemWidth, ViewUtil.dp(activity, 14),
								ColorUtil.getColor(ThemeColors.tabTextColor));
					} else if (i == 1) {
						if (stockData.value1 != null
								&& !stockData.value1.equals("")) {

							ViewUtil.setStyledText(text, stockData.value1,
									itemWidth, ViewUtil.dp(activity, 14),
									ColorUtil
											.getColor(ThemeColors.tabTextColor));
						} else {
							ViewUtil.setStyledText(text, "-", itemWidth,
									ViewUtil.dp(activity, 14),
									ColorUtil
											.getColor(ThemeColors.tabTextColor));
						}
					} else if (i == 2) {
						if (stockData.value2 != null
								&& !stockData.value2.equals("")) {

							ViewUtil.setStyledText(text, stockData.value2,
									itemWidth, ViewUtil.dp(activity, 14),
									ColorUtil
											.getColor(ThemeColors.tabTextColor));
						} else {
							ViewUtil.setStyledText(text, "-", itemWidth,
									ViewUtil.dp(activity, 14),
									ColorUtil
											.getColor(ThemeColors.tabTextColor));
						}
					} else if (i == 3) {
						if (stockData.value3 != null
								&& !stockData.value3.equals("")) {

							ViewUtil.setStyledText(text, stockData.value3,
									itemWidth, ViewUtil.dp(activity, 14),
									ColorUtil
											.getColor(ThemeColors.tabTextColor));
						} else {
							ViewUtil.setStyledText(text, "-", itemWidth,
									ViewUtil.dp(activity, 14),
									ColorUtil
											.getColor(ThemeColors.tabTextColor));
						}
					} else if (i == 4) {
						if (stockData.value4 != null
								&& !stockData.value4.equals("")) {

							ViewUtil.setStyledText(text, stockData.value4,
									itemWidth, ViewUtil.dp(activity, 14),
									ColorUtil
											.getColor(ThemeColors.tabTextColor));
						} else {
							ViewUtil.setStyledText(text, "-", itemWidth,
									ViewUtil.dp(activity, 14),
									ColorUtil
											.getColor(ThemeColors.tabTextColor));
						}
						// Only the last value column gets 5 dp right padding.
						text.setPadding(0, 0, margin, 0);
					}
					// Cells are added in column order, which the update branch later relies on
					// when it reads children by index.
					leftTitleData.addView(text, layoutParams);
				}
			} else if (leftTabIndex == 1) {
				for (int i = 0; i < leftBottomTitleNum; i++) {
					text = new TextView(activity);
					text.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
					if (i == 0) {
						text.setGravity(Gravity.CENTER);

						ViewUtil.setStyledText(text, leftTitleNames[1],
								itemWidth, ViewUtil.dp(activity, 14),
								ColorUtil.getColor(ThemeColors.tabTextColor));
					} else if (i == 1) {
						if (stockData.value5 != null
								&& !stockData.value5.equals("")) {

							ViewUtil.setStyledText(text, stockData.value5,
									itemWidth, ViewUtil.dp(activity, 14),
									ColorUtil
											.getColor(ThemeColors.tabTextColor));
						} else {
							ViewUtil.setStyledText(text, "-", itemWidth,
									ViewUtil.dp(activity, 14),
									ColorUtil
											.getColor(ThemeColors.tabTextColor));
						}
					} else if (i == 2) {
						if (stockData.value6 != null
								&& !stockData.value6.equals("")) {

							ViewUtil.setStyledText(text, stockData.value6,
									itemWidth, ViewUtil.dp(activity, 14),
									ColorUtil
											.getColor(ThemeColors.tabTextColor));
						} else {
							ViewUtil.setStyledText(text, "-", itemWidth,
									ViewUtil.dp(activity, 14),
									ColorUtil
											.getColor(ThemeColors.tabTextColor));
						}
					} else if (i == 3) {
						if (stockData.value7 != null
								&& !stockData.value7.equals("")) {

							ViewUtil.setStyledText(text, stockData.value7,
									itemWidth, ViewUtil.dp(activity, 14),
									ColorUtil
											.getColor(ThemeColors.tabTextColor));
						} else {
							ViewUtil.setStyledText(text, "-", itemWidth,
									ViewUtil.dp(activity, 14),
									ColorUtil
											.getColor(ThemeColors.tabTextColor));
						}
					} else if (i == 4) {
						if (stockData.value8 != null
								&& !stockData.value8.equals("")) {

							ViewUtil.setStyledText(text, stockData.value8,
									itemWidth, ViewUtil.dp(activity, 14),
									ColorUtil
											.getColor(ThemeColors.tabTextColor));
						} else {
							ViewUtil.setStyledText(text, "-", itemWidth,
									ViewUtil.dp(activity, 14),
									ColorUtil
											.getColor(ThemeColors.tabTextColor));
						}
						text.setPadding(0, 0, margin, 0);
					}
					leftTitleData.addView(text, layoutParams);
				}
			} else if (leftTabIndex == 2) {
				for (int i = 0; i < leftBottomTitleNum; i++) {
					text = new TextView(activity);
					text.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
					if (i == 0) {
						text.setGravity(Gravity.CENTER);

						ViewUtil.setStyledText(text, leftTitleNames[2],
								itemWidth, ViewUtil.dp(activity, 14),
								ColorUtil.getColor(ThemeColors.tabTextColor));
					} else if (i == 1) {
						if (stockData.value9 != null
								&& !stockData.value9.equals("")) {

							ViewUtil.setStyledText(text, stockData.value9,
									itemWidth, ViewUtil.dp(activity, 14),
									ColorUtil
											.getColor(ThemeColors.tabTextColor));
						} else {
							ViewUtil.setStyledText(text, "-", itemWidth,
									ViewUtil.dp(activity, 14),
									ColorUtil
											.getColor(ThemeColors.tabTextColor));
						}
					} else if (i == 2) {
						if (stockData.value10 != null
								&& !stockData.value10.equals("")) {

							ViewUtil.setStyledText(text, stockData.value10,
									itemWidth, ViewUtil.dp(activity, 14),
									ColorUtil
											.getColor(ThemeColors.tabTextColor));
						} else {
							ViewUtil.setStyledText(text, "-", itemWidth,
									ViewUtil.dp(activity, 14),
									ColorUtil
											.getColor(ThemeColors.tabTextColor));
						}
					} else if (i == 3) {
						if (stockData.value11 != null
								&& !stockData.value11.equals("")) {

							ViewUtil.setStyledText(text, stockData.value11,
									itemWidth, ViewUtil.dp(activity, 14),
									ColorUtil
											.getColor(ThemeColors.tabTextColor));
						} else {
							ViewUtil.setStyledText(text, "-", itemWidth,
									ViewUtil.dp(activity, 14),
									ColorUtil
											.getColor(ThemeColors.tabTextColor));
						}
					} else if (i == 4) {
						if (stockData.value12 != null
								&& !stockData.value12.equals("")) {

							ViewUtil.setStyledText(text, stockData.value12,
									itemWidth, ViewUtil.dp(activity, 14),
									ColorUtil
											.getColor(ThemeColors.tabTextColor));
						} else {
							ViewUtil.setStyledText(text, "-", itemWidth,
									ViewUtil.dp(activity, 14),
									ColorUtil
											.getColor(ThemeColors.tabTextColor));
						}
						text.setPadding(0, 0, margin, 0);
					}
					leftTitleData.addView(text, layoutParams);
				}
			} else {
				for (int i = 0; i < leftBottomTitleNum; i++) {
					text = new TextView(activity);
					text.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
					if (i == 0) {
						text.setGravity(Gravity.CENTER);

						ViewUtil.setStyledText(text, leftTitleNames[3],
								itemWidth, ViewUtil.dp(activity, 14),
								ColorUtil.getColor(ThemeColors.tabTextColor));
					} else if (i == 1) {
						if (stockData.value13 != null
								&& !stockData.value13.equals("")) {

							ViewUtil.setStyledText(text, stockData.value13,
									itemWidth, ViewUtil.dp(activity, 14),
									ColorUtil
											.getColor(ThemeColors.tabTextColor));
						} else {
							ViewUtil.setStyledText(text, "-", itemWidth,
									ViewUtil.dp(activity, 14),
									ColorUtil
											.getColor(ThemeColors.tabTextColor));
						}
					} else if (i == 2) {
						if (stockData.value14 != null
								&& !stockData.value14.equals("")) {

							ViewUtil.setStyledText(text, stockData.value14,
									itemWidth, ViewUtil.dp(activity, 14),
									ColorUtil
											.getColor(ThemeColors.tabTextColor));
						} else {
							ViewUtil.setStyledText(text, "-", itemWidth,
									ViewUtil.dp(activity, 14),
									ColorUtil
											.getColor(ThemeColors.tabTextColor));
						}
					} else if (i == 3) {
						if (stockData.value15 != null
								&& !stockData.value15.equals("")) {

							ViewUtil.setStyledText(text, stockData.value15,
									itemWidth, ViewUtil.dp(activity, 14),
									ColorUtil
											.getColor(ThemeColors.tabTextColor));
						} else {
							ViewUtil.setStyledText(text, "-", itemWidth,
									ViewUtil.dp(activity, 14),
									ColorUtil
											.getColor(ThemeColors.tabTextColor));
						}
					} else if (i == 4) {
						if (stockData.value16 != null
								&& !stockData.value16.equals("")) {

							ViewUtil.setStyledText(text, stockData.value16,
									itemWidth, ViewUtil.dp(activity, 14),
									ColorUtil
											.getColor(ThemeColors.tabTextColor));
						} else {
							ViewUtil.setStyledText(text, "-", itemWidth,
									ViewUtil.dp(activity, 14),
									ColorUtil
											.getColor(ThemeColors.tabTextColor));
						}
						text.setPadding(0, 0, margin, 0);
					}
					leftTitleData.addView(text, layoutParams);
				}
			}
		} else {
			// The update branch reuses the children created above in the same order and keeps
			// their gravity and padding; only text, width fit and colour are set again.
			if (leftTabIndex == 0) {
				for (int i = 0; i < leftBottomTitleNum; i++) {
					if (i == 0) {
						// getChildAt(i) is cast to TextView, matching the cells the build branch
						// created.
						ViewUtil.setStyledText((TextView) leftTitleData
								.getChildAt(i), leftTitleNames[0], itemWidth,
								ViewUtil.dp(activity, 14),
								ColorUtil.getColor(ThemeColors.tabTextColor));
					} else if (i == 1) {
						if (stockData.value1 != null
								&& !stockData.value1.equals("")) {

							ViewUtil.setStyledText((TextView) leftTitleData
									.getChildAt(i), stockData.value1, itemWidth,
									ViewUtil.dp(activity, 14),
									ColorUtil
											.getColor(ThemeColors.tabTextColor));
						} else {
							ViewUtil.setStyledText((TextView) leftTitleData
									.getChildAt(i), "-", itemWidth,
									ViewUtil.dp(activity, 14),
									ColorUtil
											.getColor(ThemeColors.tabTextColor));
						}
					} else if (i == 2) {
						if (stockData.value2 != null
								&& !stockData.value2.equals("")) {

							ViewUtil.setStyledText((TextView) leftTitleData
									.getChildAt(i), stockData.value2, itemWidth,
									ViewUtil.dp(activity, 14),
									ColorUtil
											.getColor(ThemeColors.tabTextColor));
						} else {
							ViewUtil.setStyledText((TextView) leftTitleData
									.getChildAt(i), "-", itemWidth,
									ViewUtil.dp(activity, 14),
									ColorUtil
											.getColor(ThemeColors.tabTextColor));
						}
					} else if (i == 3) {
						if (stockData.value3 != null
								&& !stockData.value3.equals("")) {

							ViewUtil.setStyledText((TextView) leftTitleData
									.getChildAt(i), stockData.value3, itemWidth,
									ViewUtil.dp(activity, 14),
									ColorUtil
											.getColor(ThemeColors.tabTextColor));
						} else {
							ViewUtil.setStyledText((TextView) leftTitleData
									.getChildAt(i), "-", itemWidth,
									ViewUtil.dp(activity, 14),
									ColorUtil
											.getColor(ThemeColors.tabTextColor));
						}
					} else if (i == 4) {
						if (stockData.value4 != null
								&& !stockData.value4.equals("")) {

							ViewUtil.setStyledText((TextView) leftTitleData
									.getChildAt(i), stockData.value4, itemWidth,
									ViewUtil.dp(activity, 14),
									ColorUtil
											.getColor(ThemeColors.tabTextColor));
						} else {
							ViewUtil.setStyledText((TextView) leftTitleData
									.getChildAt(i), "-", itemWidth,
									ViewUtil.dp(activity, 14),
									ColorUtil
											.getColor(ThemeColors.tabTextColor));
						}
					}
				}
			} else if (leftTabIndex == 1) {
				for (int i = 0; i < leftBottomTitleNum; i++) {
					if (i == 0) {
						ViewUtil.setStyledText((TextView) leftTitleData
								.getChildAt(i), leftTitleNames[1], itemWidth,
								ViewUtil.dp(activity, 14),
								ColorUtil.getColor(ThemeColors.tabTextColor));
					} else if (i == 1) {
						if (stockData.value5 != null
								&& !stockData.value5.equals("")) {

							ViewUtil.setStyledText((TextView) leftTitleData
									.getChildAt(i), stockData.value5, itemWidth,
									ViewUtil.dp(activity, 14),
									ColorUtil
											.getColor(ThemeColors.tabTextColor));
						} else {
							ViewUtil.setStyledText((TextView) leftTitleData
									.getChildAt(i), "-", itemWidth,
									ViewUtil.dp(activity, 14),
									ColorUtil
											.getColor(ThemeColors.tabTextColor));
						}
					} else if (i == 2) {
						if (stockData.value6 != null
								&& !stockData.value6.equals("")) {

							ViewUtil.setStyledText((TextView) leftTitleData
									.getChildAt(i), stockData.value6, itemWidth,
									ViewUtil.dp(activity, 14),
									ColorUtil
											.getColor(ThemeColors.tabTextColor));
						} else {
							ViewUtil.setStyledText((TextView) leftTitleData
									.getChildAt(i), "-", itemWidth,
									ViewUtil.dp(activity, 14),
									ColorUtil
											.getColor(ThemeColors.tabTextColor));
						}
					} else if (i == 3) {
						if (stockData.value7 != null
								&& !stockData.value7.equals("")) {

							ViewUtil.setStyledText((TextView) leftTitleData
									.getChildAt(i), stockData.value7, itemWidth,
									ViewUtil.dp(activity, 14),
									ColorUtil
											.getColor(ThemeColors.tabTextColor));
						} else {
							ViewUtil.setStyledText((TextView) leftTitleData
									.getChildAt(i), "-", itemWidth,
									ViewUtil.dp(activity, 14),
									ColorUtil
											.getColor(ThemeColors.tabTextColor));
						}
					} else if (i == 4) {
						if (stockData.value8 != null
								&& !stockData.value8.equals("")) {

							ViewUtil.setStyledText((TextView) leftTitleData
									.getChildAt(i), stockData.value8, itemWidth,
									ViewUtil.dp(activity, 14),
									ColorUtil
											.getColor(ThemeColors.tabTextColor));
						} else {
							ViewUtil.setStyledText((TextView) leftTitleData
									.getChildAt(i), "-", itemWidth,
									ViewUtil.dp(activity, 14),
									ColorUtil
											.getColor(ThemeColors.tabTextColor));
						}
					}
				}
			} else if (leftTabIndex == 2) {
				for (int i = 0; i < leftBottomTitleNum; i++) {
					if (i == 0) {
						ViewUtil.setStyledText((TextView) leftTitleData
								.getChildAt(i), leftTitleNames[2], itemWidth,
								ViewUtil.dp(activity, 14),
								ColorUtil.getColor(ThemeColors.tabTextColor));
					} else if (i == 1) {
						if (stockData.value9 != null
								&& !stockData.value9.equals("")) {

							ViewUtil.setStyledText((TextView) leftTitleData
									.getChildAt(i), stockData.value9, itemWidth,
									ViewUtil.dp(activity, 14),
									ColorUtil
											.getColor(ThemeColors.tabTextColor));
						} else {
							ViewUtil.setStyledText((TextView) leftTitleData
									.getChildAt(i), "-", itemWidth,
									ViewUtil.dp(activity, 14),
									ColorUtil
											.getColor(ThemeColors.tabTextColor));
						}
					} else if (i == 2) {
						if (stockData.value10 != null
								&& !stockData.value10.equals("")) {

							ViewUtil.setStyledText((TextView) leftTitleData
									.getChildAt(i), stockData.value10, itemWidth,
									ViewUtil.dp(activity, 14),
									ColorUtil
											.getColor(ThemeColors.tabTextColor));
						} else {
							ViewUtil.setStyledText((TextView) leftTitleData
									.getChildAt(i), "-", itemWidth,
									ViewUtil.dp(activity, 14),
									ColorUtil
											.getColor(ThemeColors.tabTextColor));
						}
					} else if (i == 3) {
						if (stockData.value11 != null
								&& !stockData.value11.equals("")) {

							ViewUtil.setStyledText((TextView) leftTitleData
									.getChildAt(i), stockData.value11, itemWidth,
									ViewUtil.dp(activity, 14),
									ColorUtil
											.getColor(ThemeColors.tabTextColor));
						} else {
							ViewUtil.setStyledText((TextView) leftTitleData
									.getChildAt(i), "-", itemWidth,
									ViewUtil.dp(activity, 14),
									ColorUtil
											.getColor(ThemeColors.tabTextColor));
						}
					} else if (i == 4) {
						if (stockData.value12 != null
								&& !stockData.value12.equals("")) {

							ViewUtil.setStyledText((TextView) leftTitleData
									.getChildAt(i), stockData.value12, itemWidth,
									ViewUtil.dp(activity, 14),
									ColorUtil
											.getColor(ThemeColors.tabTextColor));
						} else {
							ViewUtil.setStyledText((TextView) leftTitleData
									.getChildAt(i), "-", itemWidth,
									ViewUtil.dp(activity, 14),
									ColorUtil
											.getColor(ThemeColors.tabTextColor));
						}
					}
				}
			} else {
				for (int i = 0; i < leftBottomTitleNum; i++) {
					if (i == 0) {
						ViewUtil.setStyledText((TextView) leftTitleData
								.getChildAt(i), leftTitleNames[3], itemWidth,
								ViewUtil.dp(activity, 14),
								ColorUtil.getColor(ThemeColors.tabTextColor));
					} else if (i == 1) {
						if (stockData.value13 != null
								&& !stockData.value13.equals("")) {

							ViewUtil.setStyledText((TextView) leftTitleData
									.getChildAt(i), stockData.value13, itemWidth,
									ViewUtil.dp(activity, 14),
									ColorUtil
											.getColor(ThemeColors.tabTextColor));
						} else {
							ViewUtil.setStyledText((TextView) leftTitleData
									.getChildAt(i), "-", itemWidth,
									ViewUtil.dp(activity, 14),
									ColorUtil
											.getColor(ThemeColors.tabTextColor));
						}
					} else if (i == 2) {
						if (stockData.value14 != null
								&& !stockData.value14.equals("")) {

							ViewUtil.setStyledText((TextView) leftTitleData
									.getChildAt(i), stockData.value14, itemWidth,
									ViewUtil.dp(activity, 14),
									ColorUtil
											.getColor(ThemeColors.tabTextColor));
						} else {
							ViewUtil.setStyledText((TextView) leftTitleData
									.getChildAt(i), "-", itemWidth,
									ViewUtil.dp(activity, 14),
									ColorUtil
											.getColor(ThemeColors.tabTextColor));
						}
					} else if (i == 3) {
						if (stockData.value15 != null
								&& !stockData.value15.equals("")) {

							ViewUtil.setStyledText((TextView) leftTitleData
									.getChildAt(i), stockData.value15, itemWidth,
									ViewUtil.dp(activity, 14),
									ColorUtil
											.getColor(ThemeColors.tabTextColor));
						} else {
							ViewUtil.setStyledText((TextView) leftTitleData
									.getChildAt(i), "-", itemWidth,
									ViewUtil.dp(activity, 14),
									ColorUtil
											.getColor(ThemeColors.tabTextColor));
						}
					} else if (i == 4) {
						if (stockData.value16 != null
								&& !stockData.value16.equals("")) {

							ViewUtil.setStyledText((TextView) leftTitleData
									.getChildAt(i), stockData.value16, itemWidth,
									ViewUtil.dp(activity, 14),
									ColorUtil
											.getColor(ThemeColors.tabTextColor));
						} else {
							ViewUtil.setStyledText((TextView) leftTitleData
									.getChildAt(i), "-", itemWidth,
									ViewUtil.dp(activity, 14),
									ColorUtil
											.getColor(ThemeColors.tabTextColor));
						}
					}
				}
			}
		}
	}

	/**
	 * Same scheme as fillLeftTable, with rightTabIndex choosing the group of four values and
	 * rightBottomTitleNum cells; the row it fills is the GONE rightTitleLayoutData.
	 */
	private void fillRightTable() {
		int margin = (int) ViewUtil.dp(activity, 5);

		if (rightTitleLayoutData == null
				|| rightTitleLayoutData.getChildCount() <= 0) {
			if (stockData == null) {
				return;
			}

			// Right cells wrap their height instead of filling the row.
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					itemWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.gravity = Gravity.CENTER;
			layoutParams.setMargins(0, margin, 0, margin);

			TextView text;
			if (rightTabIndex == 0) {
				for (int i = 0; i < rightBottomTitleNum; i++) {
					text = new TextView(activity);
					// Numbers align right without vertical centring; column 0 is switched to
					// centred for the tab name.
					text.setGravity(Gravity.RIGHT);
					if (i == 0) {
						text.setGravity(Gravity.CENTER);

						ViewUtil.setStyledText(text, rightTitleNames[0],
								itemWidth, ViewUtil.dp(activity, 14),
								ColorUtil.getColor(ThemeColors.tabTextColor));
					} else if (i == 1) {
						if (stockData.value1 != null
								&& !stockData.value1.equals("")) {

							ViewUtil.setStyledText(text, stockData.value1,
									itemWidth, ViewUtil.dp(activity, 14),
									ColorUtil
											.getColor(ThemeColors.tabTextColor));
						} else {
							ViewUtil.setStyledText(text, "-", itemWidth,
									ViewUtil.dp(activity, 14),
									ColorUtil
											.getColor(ThemeColors.tabTextColor));
						}
					} else if (i == 2) {
						if (stockData.value2 != null
								&& !stockData.value2.equals("")) {

							ViewUtil.setStyledText(text, stockData.value2,
									itemWidth, ViewUtil.dp(activity, 14),
									ColorUtil
											.getColor(ThemeColors.tabTextColor));
						} else {
							ViewUtil.setStyledText(text, "-", itemWidth,
									ViewUtil.dp(activity, 14),
									ColorUtil
											.getColor(ThemeColors.tabTextColor));
						}
					} else if (i == 3) {
						if (stockData.value3 != null
								&& !stockData.value3.equals("")) {

							ViewUtil.setStyledText(text, stockData.value3,
									itemWidth, ViewUtil.dp(activity, 14),
									ColorUtil
											.getColor(ThemeColors.tabTextColor));
						} else {
							ViewUtil.setStyledText(text, "-", itemWidth,
									ViewUtil.dp(activity, 14),
									ColorUtil
											.getColor(ThemeColors.tabTextColor));
						}
					} else if (i == 4) {
						if (stockData.value4 != null
								&& !stockData.value4.equals("")) {

							ViewUtil.setStyledText(text, stockData.value4,
									itemWidth, ViewUtil.dp(activity, 14),
									ColorUtil
											.getColor(ThemeColors.tabTextColor));
						} else {
							ViewUtil.setStyledText(text, "-", itemWidth,
									ViewUtil.dp(activity, 14),
									ColorUtil
											.getColor(ThemeColors.tabTextColor));
						}
						text.setPadding(0, 0, margin, 0);
					}
					rightTitleLayoutData.addView(text, layoutParams);
				}
			} else if (rightTabIndex == 1) {
				for (int i = 0; i < rightBottomTitleNum; i++) {
					text = new TextView(activity);
					text.setGravity(Gravity.RIGHT);
					if (i == 0) {
						text.setGravity(Gravity.CENTER);

						ViewUtil.setStyledText(text, rightTitleNames[1],
								itemWidth, ViewUtil.dp(activity, 14),
								ColorUtil.getColor(ThemeColors.tabTextColor));
					} else if (i == 1) {
						if (stockData.value5 != null
								&& !stockData.value5.equals("")) {

							ViewUtil.setStyledText(text, stockData.value5,
									itemWidth, ViewUtil.dp(activity, 14),
									ColorUtil
											.getColor(ThemeColors.tabTextColor));
						} else {
							ViewUtil.setStyledText(text, "-", itemWidth,
									ViewUtil.dp(activity, 14),
									ColorUtil
											.getColor(ThemeColors.tabTextColor));
						}
					} else if (i == 2) {
						if (stockData.value6 != null
								&& !stockData.value6.equals("")) {

							ViewUtil.setStyledText(text, stockData.value6,
									itemWidth, ViewUtil.dp(activity, 14),
									ColorUtil
											.getColor(ThemeColors.tabTextColor));
						} else {
							ViewUtil.setStyledText(text, "-", itemWidth,
									ViewUtil.dp(activity, 14),
									ColorUtil
											.getColor(ThemeColors.tabTextColor));
						}
					} else if (i == 3) {
						if (stockData.value7 != null
								&& !stockData.value7.equals("")) {

							ViewUtil.setStyledText(text, stockData.value7,
									itemWidth, ViewUtil.dp(activity, 14),
									ColorUtil
											.getColor(ThemeColors.tabTextColor));
						} else {
							ViewUtil.setStyledText(text, "-", itemWidth,
									ViewUtil.dp(activity, 14),
									ColorUtil
											.getColor(ThemeColors.tabTextColor));
						}
					} else if (i == 4) {
						if (stockData.value8 != null
								&& !stockData.value8.equals("")) {

							ViewUtil.setStyledText(text, stockData.value8,
									itemWidth, ViewUtil.dp(activity, 14),
									ColorUtil
											.getColor(ThemeColors.tabTextColor));
						} else {
							ViewUtil.setStyledText(text, "-", itemWidth,
									ViewUtil.dp(activity, 14),
									ColorUtil
											.getColor(ThemeColors.tabTextColor));
						}
						text.setPadding(0, 0, margin, 0);
					}
					rightTitleLayoutData.addView(text, layoutParams);
				}
			} else if (rightTabIndex == 2) {
				for (int i = 0; i < rightBottomTitleNum; i++) {
					text = new TextView(activity);
					text.setGravity(Gravity.RIGHT);
					if (i == 0) {
						text.setGravity(Gravity.CENTER);

						ViewUtil.setStyledText(text, rightTitleNames[2],
								itemWidth, ViewUtil.dp(activity, 14),
								ColorUtil.getColor(ThemeColors.tabTextColor));
					} else if (i == 1) {
						if (stockData.value9 != null
								&& !stockData.value9.equals("")) {

							ViewUtil.setStyledText(text, stockData.value9,
									itemWidth, ViewUtil.dp(activity, 14),
									ColorUtil
											.getColor(ThemeColors.tabTextColor));
						} else {
							ViewUtil.setStyledText(text, "-", itemWidth,
									ViewUtil.dp(activity, 14),
									ColorUtil
											.getColor(ThemeColors.tabTextColor));
						}
					} else if (i == 2) {
						if (stockData.value10 != null
								&& !stockData.value10.equals("")) {

							ViewUtil.setStyledText(text, stockData.value10,
									itemWidth, ViewUtil.dp(activity, 14),
									ColorUtil
											.getColor(ThemeColors.tabTextColor));
						} else {
							ViewUtil.setStyledText(text, "-", itemWidth,
									ViewUtil.dp(activity, 14),
									ColorUtil
											.getColor(ThemeColors.tabTextColor));
						}
					} else if (i == 3) {
						if (stockData.value11 != null
								&& !stockData.value11.equals("")) {

							ViewUtil.setStyledText(text, stockData.value11,
									itemWidth, ViewUtil.dp(activity, 14),
									ColorUtil
											.getColor(ThemeColors.tabTextColor));
						} else {
							ViewUtil.setStyledText(text, "-", itemWidth,
									ViewUtil.dp(activity, 14),
									ColorUtil
											.getColor(ThemeColors.tabTextColor));
						}
					} else if (i == 4) {
						if (stockData.value12 != null
								&& !stockData.value12.equals("")) {

							ViewUtil.setStyledText(text, stockData.value12,
									itemWidth, ViewUtil.dp(activity, 14),
									ColorUtil
											.getColor(ThemeColors.tabTextColor));
						} else {
							ViewUtil.setStyledText(text, "-", itemWidth,
									ViewUtil.dp(activity, 14),
									ColorUtil
											.getColor(ThemeColors.tabTextColor));
						}
						text.setPadding(0, 0, margin, 0);
					}
					rightTitleLayoutData.addView(text, layoutParams);
				}
			} else {
				for (int i = 0; i < rightBottomTitleNum; i++) {
					text = new TextView(activity);
					text.setGravity(Gravity.RIGHT);
					if (i == 0) {
						text.setGravity(Gravity.CENTER);

						ViewUtil.setStyledText(text, rightTitleNames[3],
								itemWidth, ViewUtil.dp(activity, 14),
								ColorUtil.getColor(ThemeColors.tabTextColor));
					} else if (i == 1) {
						if (stockData.value13 != null
								&& !stockData.value13.equals("")) {

							ViewUtil.setStyledText(text, stockData.value13,
									itemWidth, ViewUtil.dp(activity, 14),
									ColorUtil
											.getColor(ThemeColors.tabTextColor));
						} else {
							ViewUtil.setStyledText(text, "-", itemWidth,
									ViewUtil.dp(activity, 14),
									ColorUtil
											.getColor(ThemeColors.tabTextColor));
						}
					} else if (i == 2) {
						if (stockData.value14 != null
								&& !stockData.value14.equals("")) {

							ViewUtil.setStyledText(text, stockData.value14,
									itemWidth, ViewUtil.dp(activity, 14),
									ColorUtil
											.getColor(ThemeColors.tabTextColor));
						} else {
							ViewUtil.setStyledText(text, "-", itemWidth,
									ViewUtil.dp(activity, 14),
									ColorUtil
											.getColor(ThemeColors.tabTextColor));
						}
					} else if (i == 3) {
						if (stockData.value15 != null
								&& !stockData.value15.equals("")) {

							ViewUtil.setStyledText(text, stockData.value15,
									itemWidth, ViewUtil.dp(activity, 14),
									ColorUtil
											.getColor(ThemeColors.tabTextColor));
						} else {
							ViewUtil.setStyledText(text, "-", itemWidth,
									ViewUtil.dp(activity, 14),
									ColorUtil
											.getColor(ThemeColors.tabTextColor));
						}
					} else if (i == 4) {
						if (stockData.value16 != null
								&& !stockData.value16.equals("")) {

							ViewUtil.setStyledText(text, stockData.value16,
									itemWidth, ViewUtil.dp(activity, 14),
									ColorUtil
											.getColor(ThemeColors.tabTextColor));
						} else {
							ViewUtil.setStyledText(text, "-", itemWidth,
									ViewUtil.dp(activity, 14),
									ColorUtil
											.getColor(ThemeColors.tabTextColor));
						}
						text.setPadding(0, 0, margin, 0);
					}
					rightTitleLayoutData.addView(text, layoutParams);
				}
			}
		} else {
			// Update branch: rewrites the existing children by index with the value group of the
			// current rightTabIndex.
			if (rightTabIndex == 0) {
				for (int i = 0; i < rightBottomTitleNum; i++) {
					if (i == 0) {
						ViewUtil.setStyledText((TextView) rightTitleLayoutData
								.getChildAt(i), rightTitleNames[0], itemWidth,
								ViewUtil.dp(activity, 14),
								ColorUtil.getColor(ThemeColors.tabTextColor));
					} else if (i == 1) {
						if (stockData.value1 != null
								&& !stockData.value1.equals("")) {

							ViewUtil.setStyledText((TextView) rightTitleLayoutData
									.getChildAt(i), stockData.value1, itemWidth,
									ViewUtil.dp(activity, 14),
									ColorUtil
											.getColor(ThemeColors.tabTextColor));
						} else {
							ViewUtil.setStyledText((TextView) rightTitleLayoutData
									.getChildAt(i), "-", itemWidth,
									ViewUtil.dp(activity, 14),
									ColorUtil
											.getColor(ThemeColors.tabTextColor));
						}
					} else if (i == 2) {
						if (stockData.value2 != null
								&& !stockData.value2.equals("")) {

							ViewUtil.setStyledText((TextView) rightTitleLayoutData
									.getChildAt(i), stockData.value2, itemWidth,
									ViewUtil.dp(activity, 14),
									ColorUtil
											.getColor(ThemeColors.tabTextColor));
						} else {
							ViewUtil.setStyledText((TextView) rightTitleLayoutData
									.getChildAt(i), "-", itemWidth,
									ViewUtil.dp(activity, 14),
									ColorUtil
											.getColor(ThemeColors.tabTextColor));
						}
					} else if (i == 3) {
						if (stockData.value3 != null
								&& !stockData.value3.equals("")) {

							ViewUtil.setStyledText((TextView) rightTitleLayoutData
									.getChildAt(i), stockData.value3, itemWidth,
									ViewUtil.dp(activity, 14),
									ColorUtil
											.getColor(ThemeColors.tabTextColor));
						} else {
							ViewUtil.setStyledText((TextView) rightTitleLayoutData
									.getChildAt(i), "-", itemWidth,
									ViewUtil.dp(activity, 14),
									ColorUtil
											.getColor(ThemeColors.tabTextColor));
						}
					} else if (i == 4) {
						if (stockData.value4 != null
								&& !stockData.value4.equals("")) {

							ViewUtil.setStyledText((TextView) rightTitleLayoutData
									.getChildAt(i), stockData.value4, itemWidth,
									ViewUtil.dp(activity, 14),
									ColorUtil
											.getColor(ThemeColors.tabTextColor));
						} else {
							ViewUtil.setStyledText((TextView) rightTitleLayoutData
									.getChildAt(i), "-", itemWidth,
									ViewUtil.dp(activity, 14),
									ColorUtil
											.getColor(ThemeColors.tabTextColor));
						}
					}
				}
			} else if (rightTabIndex == 1) {
				for (int i = 0; i < rightBottomTitleNum; i++) {
					if (i == 0) {
						ViewUtil.setStyledText((TextView) rightTitleLayoutData
								.getChildAt(i), rightTitleNames[1], itemWidth,
								ViewUtil.dp(activity, 14),
								ColorUtil.getColor(ThemeColors.tabTextColor));
					} else if (i == 1) {
						if (stockData.value5 != null
								&& !stockData.value5.equals("")) {

							ViewUtil.setStyledText((TextView) rightTitleLayoutData
									.getChildAt(i), stockData.value5, itemWidth,
									ViewUtil.dp(activity, 14),
									ColorUtil
											.getColor(ThemeColors.tabTextColor));
						} else {
							ViewUtil.setStyledText((TextView) rightTitleLayoutData
									.getChildAt(i), "-", itemWidth,
									ViewUtil.dp(activity, 14),
									ColorUtil
											.getColor(ThemeColors.tabTextColor));
						}
					} else if (i == 2) {
						if (stockData.value6 != null
								&& !stockData.value6.equals("")) {

							ViewUtil.setStyledText((TextView) rightTitleLayoutData
									.getChildAt(i), stockData.value6, itemWidth,
									ViewUtil.dp(activity, 14),
									ColorUtil
											.getColor(ThemeColors.tabTextColor));
						} else {
							ViewUtil.setStyledText((TextView) rightTitleLayoutData
									.getChildAt(i), "-", itemWidth,
									ViewUtil.dp(activity, 14),
									ColorUtil
											.getColor(ThemeColors.tabTextColor));
						}
					} else if (i == 3) {
						if (stockData.value7 != null
								&& !stockData.value7.equals("")) {

							ViewUtil.setStyledText((TextView) rightTitleLayoutData
									.getChildAt(i), stockData.value7, itemWidth,
									ViewUtil.dp(activity, 14),
									ColorUtil
											.getColor(ThemeColors.tabTextColor));
						} else {
							ViewUtil.setStyledText((TextView) rightTitleLayoutData
									.getChildAt(i), "-", itemWidth,
									ViewUtil.dp(activity, 14),
									ColorUtil
											.getColor(ThemeColors.tabTextColor));
						}
					} else if (i == 4) {
						if (stockData.value8 != null
								&& !stockData.value8.equals("")) {

							ViewUtil.setStyledText((TextView) rightTitleLayoutData
									.getChildAt(i), stockData.value8, itemWidth,
									ViewUtil.dp(activity, 14),
									ColorUtil
											.getColor(ThemeColors.tabTextColor));
						} else {
							ViewUtil.setStyledText((TextView) rightTitleLayoutData
									.getChildAt(i), "-", itemWidth,
									ViewUtil.dp(activity, 14),
									ColorUtil
											.getColor(ThemeColors.tabTextColor));
						}
					}
				}
			} else if (rightTabIndex == 2) {
				for (int i = 0; i < rightBottomTitleNum; i++) {
					if (i == 0) {
						ViewUtil.setStyledText((TextView) rightTitleLayoutData
								.getChildAt(i), rightTitleNames[2], itemWidth,
								ViewUtil.dp(activity, 14),
								ColorUtil.getColor(ThemeColors.tabTextColor));
					} else if (i == 1) {
						if (stockData.value9 != null
								&& !stockData.value9.equals("")) {

							ViewUtil.setStyledText((TextView) rightTitleLayoutData
									.getChildAt(i), stockData.value9, itemWidth,
									ViewUtil.dp(activity, 14),
									ColorUtil
											.getColor(ThemeColors.tabTextColor));
						} else {
							ViewUtil.setStyledText((TextView) rightTitleLayoutData
									.getChildAt(i), "-", itemWidth,
									ViewUtil.dp(activity, 14),
									ColorUtil
											.getColor(ThemeColors.tabTextColor));
						}
					} else if (i == 2) {
						if (stockData.value10 != null
								&& !stockData.value10.equals("")) {

							ViewUtil.setStyledText((TextView) rightTitleLayoutData
									.getChildAt(i), stockData.value10, itemWidth,
									ViewUtil.dp(activity, 14),
									ColorUtil
											.getColor(ThemeColors.tabTextColor));
						} else {
							ViewUtil.setStyledText((TextView) rightTitleLayoutData
									.getChildAt(i), "-", itemWidth,
									ViewUtil.dp(activity, 14),
									ColorUtil
											.getColor(ThemeColors.tabTextColor));
						}
					} else if (i == 3) {
						if (stockData.value11 != null
								&& !stockData.value11.equals("")) {

							ViewUtil.setStyledText((TextView) rightTitleLayoutData
									.getChildAt(i), stockData.value11, itemWidth,
									ViewUtil.dp(activity, 14),
									ColorUtil
											.getColor(ThemeColors.tabTextColor));
						} else {
							ViewUtil.setStyledText((TextView) rightTitleLayoutData
									.getChildAt(i), "-", itemWidth,
									ViewUtil.dp(activity, 14),
									ColorUtil
											.getColor(ThemeColors.tabTextColor));
						}
					} else if (i == 4) {
						if (stockData.value12 != null
								&& !stockData.value12.equals("")) {

							ViewUtil.setStyledText((TextView) rightTitleLayoutData
									.getChildAt(i), stockData.value12, itemWidth,
									ViewUtil.dp(activity, 14),
									ColorUtil
											.getColor(ThemeColors.tabTextColor));
						} else {
							ViewUtil.setStyledText((TextView) rightTitleLayoutData
									.getChildAt(i), "-", itemWidth,
									ViewUtil.dp(activity, 14),
									ColorUtil
											.getColor(ThemeColors.tabTextColor));
						}
					}
				}
			} else {
				for (int i = 0; i < rightBottomTitleNum; i++) {
					if (i == 0) {
						ViewUtil.setStyledText((TextView) rightTitleLayoutData
								.getChildAt(i), rightTitleNames[3], itemWidth,
								ViewUtil.dp(activity, 14),
								ColorUtil.getColor(ThemeColors.tabTextColor));
					} else if (i == 1) {
						if (stockData.value13 != null
								&& !stockData.value13.equals("")) {

							ViewUtil.setStyledText((TextView) rightTitleLayoutData
									.getChildAt(i), stockData.value13, itemWidth,
									ViewUtil.dp(activity, 14),
									ColorUtil
											.getColor(ThemeColors.tabTextColor));
						} else {
							ViewUtil.setStyledText((TextView) rightTitleLayoutData
									.getChildAt(i), "-", itemWidth,
									ViewUtil.dp(activity, 14),
									ColorUtil
											.getColor(ThemeColors.tabTextColor));
						}
					} else if (i == 2) {
						if (stockData.value14 != null
								&& !stockData.value14.equals("")) {

							ViewUtil.setStyledText((TextView) rightTitleLayoutData
									.getChildAt(i), stockData.value14, itemWidth,
									ViewUtil.dp(activity, 14),
									ColorUtil
											.getColor(ThemeColors.tabTextColor));
						} else {
							ViewUtil.setStyledText((TextView) rightTitleLayoutData
									.getChildAt(i), "-", itemWidth,
									ViewUtil.dp(activity, 14),
									ColorUtil
											.getColor(ThemeColors.tabTextColor));
						}
					} else if (i == 3) {
						if (stockData.value15 != null
								&& !stockData.value15.equals("")) {

							ViewUtil.setStyledText((TextView) rightTitleLayoutData
									.getChildAt(i), stockData.value15, itemWidth,
									ViewUtil.dp(activity, 14),
									ColorUtil
											.getColor(ThemeColors.tabTextColor));
						} else {
							ViewUtil.setStyledText((TextView) rightTitleLayoutData
									.getChildAt(i), "-", itemWidth,
									ViewUtil.dp(activity, 14),
									ColorUtil
											.getColor(ThemeColors.tabTextColor));
						}
					} else if (i == 4) {
						if (stockData.value16 != null
								&& !stockData.value16.equals("")) {

							ViewUtil.setStyledText((TextView) rightTitleLayoutData
									.getChildAt(i), stockData.value16, itemWidth,
									ViewUtil.dp(activity, 14),
									ColorUtil
											.getColor(ThemeColors.tabTextColor));
						} else {
							ViewUtil.setStyledText((TextView) rightTitleLayoutData
									.getChildAt(i), "-", itemWidth,
									ViewUtil.dp(activity, 14),
									ColorUtil
											.getColor(ThemeColors.tabTextColor));
						}
					}
				}
			}
		}
	}

	@Override
	protected void onQuoteUpdate(TelegramEvent event) {
	}

	/**
	 * Loads texts and config properties, then sets state either from defaults or from the saved
	 * bundle; onCreateView depends on the arrays set here. Comma-separated properties are split
	 * into arrays, so a property with four comma-separated names gives four tab labels.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The store supplies the three tab indexes on a fresh start, each defaulting to 0.
		PreferenceStore store = new PreferenceStore(activity);
		store.open();
		// textProperties must be loaded before the title arrays below are split from it.
		this.textProperties = PropertyLoader.load(activity);
		this.configProperties = PropertyLoader.loadConfig(activity);
		isLoading = true;
		// A fresh start reads texts from the properties and tab indexes from PreferenceStore. A
		// re-creation reads isStock from config and everything else from the bundle written by
		// onSaveInstanceState.
		if (savedInstanceState == null) {

			// isStock is read from config, here and on re-creation, and is not part of the saved
			// bundle.
			isStock = config.getBoolean("isStock", true);
			// Stocks and non-stocks read different property keys for the top button labels.
			if (isStock) {
				titleNames = textProperties.getProperty(
						"LEGAL_PERSON_TITLE_NAMES").split(",");
				titleCodes = textProperties.getProperty(
						"LEGAL_PERSON_TITLE_CODES").split(",");
			} else {
				titleNames = textProperties.getProperty(
						"LEGAL_PERSON_INDEX_TITLE_NAMES").split(",");
				titleCodes = textProperties.getProperty(
						"LEGAL_PERSON_INDEX_TITLE_CODES").split(",");
			}
			topTabTextSize = (int) ViewUtil.dp(activity, 14);

			// The top tab restored here is what setTabIndex(tabIndex, false) styles in
			// onCreateView.
			tabIndex = store.getInt(SettingKeys.TAB_INDEX, 0);

			isListIcon = true;
			idCode = "";
			isFullScreen = false;

			// Left and right tab names both come from LEGAL_PERSON_DIAGRAM_TITLE_NAMES, and both
			// period name arrays come from LEGAL_PERSON_RIGHT_TITLE_NAMES.
			leftTitleNames = textProperties
					.getProperty("LEGAL_PERSON_DIAGRAM_TITLE_NAMES").split(
							",");
			leftTitleCodes = textProperties
					.getProperty("LEGAL_PERSON_DIAGRAM_TITLE_CODES").split(
							",");
			leftTopTabTextSize = (int) ViewUtil.dp(activity, 14);
			leftTabIndex = store.getInt(SettingKeys.LEFT_TAB_INDEX, 0);
			// The legend labels decide how many cells the left legend and numbers row get.
			leftBottomTitle = textProperties.getProperty(
					"LEGAL_PERSON_LIST_TITLE_NAMES").split(",");
			// Counts start at 0 and are set from the title arrays in initLeftTab and initRightTab.
			leftBottomTitleNum = 0;
			leftPeriodNames = textProperties.getProperty(
					"LEGAL_PERSON_RIGHT_TITLE_NAMES").split(",");

			isListIcon = true;
			isFullScreen = false;
			// A fifth of the screen width; on a 1080 px screen this is 216 px.
			itemWidth = (int) (ViewUtil.screenWidth(activity) / 5.0F);
			itemHeight = (int) ViewUtil.dp(activity, 30);

			itemLeftHeight = (int) ViewUtil.dp(activity, 40);
			itemRightHeight = (int) ViewUtil.dp(activity, 40);

			// Tab rows start at 40 dp; layoutLeftPanel and layoutRightPanel later set them to 40
			// dp or 0.
			periodLeftTabLayoutHeight = (int) ViewUtil.dp(activity, 40);
			periodRightTabLayoutHeight = (int) ViewUtil.dp(activity, 40);

			rightTitleNames = textProperties.getProperty(
					"LEGAL_PERSON_DIAGRAM_TITLE_NAMES").split(",");
			rightTitleCodes = textProperties.getProperty(
					"LEGAL_PERSON_DIAGRAM_TITLE_CODES").split(",");
			rightTopTabTextSize = (int) ViewUtil.dp(activity, 14);
			rightTabIndex = store.getInt(SettingKeys.RIGHT_TAB_INDEX, 0);
			// The right legend labels come from their own property and set the right cell count.
			rightBottomTitle = textProperties.getProperty(
					"LEGAL_PERSON_RIGHT_LIST_TITLE_NAMES").split(",");
			rightBottomTitleNum = 0;
			rightPeriodNames = textProperties.getProperty(
					"LEGAL_PERSON_RIGHT_TITLE_NAMES").split(",");

		} else {
			isStock = config.getBoolean("isStock", true);
			// Keys must match onSaveInstanceState character for character; a missing key yields
			// null for arrays and 0 or false for numbers and flags.
			titleNames = savedInstanceState.getStringArray("titlteNames");
			titleCodes = savedInstanceState.getStringArray("titleCodes");
			topTabTextSize = savedInstanceState.getInt("topTabTextSize");
			tabIndex = savedInstanceState.getInt("tabIndex");
			isListIcon = savedInstanceState.getBoolean("isListIcon");
			idCode = savedInstanceState.getString("idCode");
			isFullScreen = savedInstanceState.getBoolean("isFullScreen");

			leftTitleNames = savedInstanceState
					.getStringArray("lefttitlteNames");
			leftTitleCodes = savedInstanceState
					.getStringArray("lefttitleCodes");
			leftTopTabTextSize = savedInstanceState
					.getInt("lefttopTabTextSize");
			leftTabIndex = savedInstanceState.getInt("lefttabIndex");
			leftBottomTitle = savedInstanceState
					.getStringArray("leftbottomTitle");
			leftBottomTitleNum = savedInstanceState
					.getInt("leftbottomTitleNum");
			leftPeriodNames = savedInstanceState
					.getStringArray("leftperiodNames");

			// Heights come back from the bundle, but the global layout listener in onCreateView
			// recomputes them once the new view has been laid out.
			leftLastHeight = savedInstanceState.getInt("leftlastHeight");
			leftDownWindowHeight = savedInstanceState
					.getInt("leftdownWindowHeight");
			leftBottomTitleHeight = savedInstanceState
					.getInt("leftbottomTitleHeight");

			rightLastHeight = savedInstanceState.getInt("rightlastHeight");
			rightDownWindowHeight = savedInstanceState
					.getInt("rightdownWindowHeight");
			rightBottomTitleHeight = savedInstanceState
					.getInt("rightbottomTitleHeight");
			upWindowHeight = savedInstanceState.getInt("upWindowHeight");

			periodLeftTabLayoutHeight = savedInstanceState
					.getInt("periodLeftTabLayoutHeight");

			periodRightTabLayoutHeight = savedInstanceState
					.getInt("periodRightTabLayoutHeight");

			// Item sizes are restored as saved, so a rotation keeps the column width computed from
			// the earlier screen width.
			itemWidth = savedInstanceState.getInt("itemWidth");
			itemHeight = savedInstanceState.getInt("itemHeight");
			itemLeftHeight = savedInstanceState.getInt("itemLeftHeight");
			itemRightHeight = savedInstanceState.getInt("itemRightHeight");
			isListIcon = savedInstanceState.getBoolean("isListIcon");
			isFullScreen = savedInstanceState.getBoolean("isFullScreen");

			rightTitleNames = savedInstanceState
					.getStringArray("righttitlteNames");
			rightTitleCodes = savedInstanceState
					.getStringArray("righttitleCodes");
			rightTopTabTextSize = savedInstanceState
					.getInt("righttopTabTextSize");
			rightTabIndex = savedInstanceState.getInt("righttabIndex");
			rightBottomTitle = savedInstanceState
					.getStringArray("rightbottomTitle");
			rightBottomTitleNum = savedInstanceState
					.getInt("rightbottomTitleNum");
			rightPeriodNames = savedInstanceState
					.getStringArray("rightperiodNames");
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Only a composite screen on build 3 reports its mode: full screen to its pager frame (which
		// hands it the stock), the small window to the main activity. "Medium" marks
		// full screen and "Simple" marks the small window; both pass the function code. If neither
		// flag is set, nothing is sent and isFullScreen keeps its value.
		if (composite && GlobalConfig.buildNumber == 3) {
			if (config.getBoolean("Medium")) {
				isFullScreen = true;

				Intent data = new Intent();
				data.putExtra("FunctionCode",
						config.getString("FunctionCode"));

				getParentFragment().onActivityResult(1, 0, data);
			} else if (config.getBoolean("Simple")) {
				isFullScreen = false;

				Intent data = new Intent();
				data.putExtra("FunctionCode",
						config.getString("FunctionCode"));

				getMainActivity().onActivityResult(111, config.getInt("Area"),
						data);
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Set before super.onCreateView, which runs with this flag already true.
		pendingListener = true;
		super.onCreateView(inflater, container, savedInstanceState);

		// The root is inflated without attaching to container; the caller adds the returned view.
		rootView = inflater.inflate(LayoutIds.fragment_legal_person_layout,
				container, false);
		rootView.setBackgroundColor(ColorUtil.getColor(ThemeColors.background));

		// The top button row is fixed at 30 dp.
		rootView.findViewById(IdRes.tab_layout).getLayoutParams().height = (int) ViewUtil
				.dp(activity, 30);
		rootView.findViewById(IdRes.tab_layout).setBackgroundColor(
				ColorUtil.getColor(ThemeColors.tabBackground));

		tabLeftButton = (DratetoButton) rootView.findViewById(IdRes.tab_left);
		// Button ids become 0 and 1 so the click handlers can compare them with tabIndex.
		tabLeftButton.setId(0);
		tabLeftButton
				.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);

		// Each top button's label is fitted to half the screen width.
		ViewUtil.setStyledText(tabLeftButton, titleNames[0],
				(int) (ViewUtil.screenWidth(activity) / 2.0F), topTabTextSize,
				ColorUtil.getColor(ThemeColors.normalText));

		tabLeftButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clicking the button already selected does nothing; the other one persists the
				// index, restyles and requests data.
				if (tabIndex != v.getId()) {
					selectTab(0);
				}
			}
		});

		tabRightButton = (DratetoButton) rootView.findViewById(IdRes.tab_right);
		tabRightButton.setId(1);
		tabRightButton
				.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);

		ViewUtil.setStyledText(tabRightButton, titleNames[1],
				(int) (ViewUtil.screenWidth(activity) / 2.0F), topTabTextSize,
				ColorUtil.getColor(ThemeColors.normalText));

		tabRightButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (tabIndex != v.getId()) {
					selectTab(1);
				}
			}
		});

		diagramSwitchIcon = (ImageView) rootView
				.findViewById(IdRes.icon_diagram_list_switch);
		// The switch icon exists only for a stock: shown in the small window, hidden in full
		// screen, and sized to 30 dp square.
		if (isStock) {
			if (isFullScreen) {
				diagramSwitchIcon.setVisibility(View.GONE);
			} else {
				diagramSwitchIcon.setVisibility(View.VISIBLE);
			}

			diagramSwitchIcon.getLayoutParams().width = (int) ViewUtil.dp(
					activity, 30);
			diagramSwitchIcon.getLayoutParams().height = (int) ViewUtil.dp(
					activity, 30);

			// The initial image follows the restored isListIcon: icon_list for the chart layout,
			// icon_diagram for the list layout.
			if (isListIcon) {
				diagramSwitchIcon
						.setImageResource(DrawableRes.icon_list);
			} else {
				diagramSwitchIcon
						.setImageResource(DrawableRes.icon_diagram);
			}

			// Flipping isListIcon swaps between the chart layout and the list layout. The image
			// update goes through runOnUiThread while the relayout runs directly, and both panels
			// are recomputed, which also rewrites the shared upWindowHeight.
			diagramSwitchIcon.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					isListIcon = !isListIcon;

					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {

							if (isListIcon) {
								diagramSwitchIcon
										.setImageResource(DrawableRes.icon_list);
							} else {
								diagramSwitchIcon
										.setImageResource(DrawableRes.icon_diagram);
							}
						}
					});

					// The relayout uses the current root height, so it gives correct sizes only
					// after the first layout has happened.
					layoutLeftPanel(isFullScreen);
					layoutRightPanel(isFullScreen);
				}
			});
		} else {
			diagramSwitchIcon.setVisibility(View.GONE);
		}

		// Left before right; both need the arrays from onCreate and both end by queuing their tab
		// messages.
		initLeftTab(inflater, container);
		initRightTab(inflater, container);

		// Only a composite screen listens for window change and touch notices and detects double
		// taps.
		if (composite) {
			config.getInt("STATUS", 0);

			// Registration here pairs with the unregister calls in onDestroyView, which run under
			// the same composite check.
			ObserverRegistry.instance.register(this, EnumSet.ObserverType.WINDOW_CHANGE);
			ObserverRegistry.instance.register(this, EnumSet.ObserverType.WINDOW_TOUCH);

			// One detector receives touches from the root and the four lists, so a double tap on
			// any of them reaches DoubleTapListener.
			gestureDetector = new GestureDetector(activity,
					new DoubleTapListener());
			rootView.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View view, MotionEvent event) {
					return gestureDetector.onTouchEvent(event);
				}
			});

			leftListviewDown.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View view, MotionEvent event) {
					return gestureDetector.onTouchEvent(event);
				}
			});

			leftListviewUp.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View view, MotionEvent event) {
					return gestureDetector.onTouchEvent(event);
				}
			});

			rightListviewDown.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View view, MotionEvent event) {
					return gestureDetector.onTouchEvent(event);
				}
			});

			rightListviewUp.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View view, MotionEvent event) {
					return gestureDetector.onTouchEvent(event);
				}
			});
		}

		// Restyles the restored top button without requesting; onResume sends the request.
		setTabIndex(tabIndex, false);

		// The listener removes itself first, so the panels are sized once after the root has a
		// real height; later relayouts come from icon clicks and onWindowNotify.
		rootView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						// From JELLY_BEAN on the current method name is used, and older versions
						// call the earlier name of the same removal.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
							rootView.getViewTreeObserver()
									.removeOnGlobalLayoutListener(this);
						} else {
							rootView.getViewTreeObserver()
									.removeGlobalOnLayoutListener(this);
						}

						layoutLeftPanel(isFullScreen);
						layoutRightPanel(isFullScreen);
					}
				});

		return rootView;
	}

	/**
	 * Queued messages are dropped so no message 1 to 8 runs against views after teardown;
	 * observers registered for a composite screen are removed.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();

		host.release();
		// A null token removes every pending message and callback of this handler.
		handler.removeCallbacksAndMessages(null);

		if (composite) {
			ObserverRegistry.instance.unregister(this,
					EnumSet.ObserverType.WINDOW_CHANGE);
			ObserverRegistry.instance.unregister(this, EnumSet.ObserverType.WINDOW_TOUCH);
		}
	}

	/**
	 * Skips the request while the first one is pending; after any successful reply it requests
	 * again for the current idCode.
	 */
	@Override
	public void onDataLoaded() {
		if (!isLoading) {
			requestData(idCode);
		}
	}

	/**
	 * Requests on every resume, even when idCode is still "".
	 */
	@Override
	public void onResume() {
		super.onResume();
		requestData(idCode);
	}

	/**
	 * Saves everything the re-creation branch of onCreate reads. stockData is not saved; it comes
	 * back from the request in onResume.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putStringArray("titlteNames", titleNames);
		outState.putStringArray("titleCodes", titleCodes);
		outState.putInt("topTabTextSize", topTabTextSize);
		outState.putInt("tabIndex", tabIndex);
		outState.putBoolean("isListIcon", isListIcon);
		outState.putString("idCode", idCode);
		// isStock is not written; onCreate reads it from config on both paths.
		outState.putBoolean("isFullScreen", isFullScreen);

		outState.putStringArray("lefttitlteNames", leftTitleNames);
		outState.putStringArray("lefttitleCodes", leftTitleCodes);
		outState.putInt("lefttopTabTextSize", leftTopTabTextSize);
		outState.putInt("lefttabIndex", leftTabIndex);
		outState.putStringArray("leftbottomTitle", leftBottomTitle);
		outState.putInt("leftbottomTitleNum", leftBottomTitleNum);
		outState.putStringArray("leftperiodNames", leftPeriodNames);

		// Panel heights are saved, though the global layout listener recomputes them after
		// re-creation.
		outState.putInt("leftlastHeight", leftLastHeight);
		outState.putInt("leftdownWindowHeight", leftDownWindowHeight);

		outState.putInt("leftbottomTitleHeight", leftBottomTitleHeight);

		outState.putInt("rightlastHeight", rightLastHeight);
		outState.putInt("rightdownWindowHeight", rightDownWindowHeight);
		outState.putInt("rightbottomTitleHeight", rightBottomTitleHeight);
		outState.putInt("upWindowHeight", upWindowHeight);

		outState.putInt("periodLeftTabLayoutHeight", periodLeftTabLayoutHeight);
		outState.putInt("periodRightTabLayoutHeight",
				periodRightTabLayoutHeight);

		// Item sizes are saved so the re-created panels use the same column widths.
		outState.putInt("itemWidth", itemWidth);
		outState.putInt("itemHeight", itemHeight);
		outState.putInt("itemLeftHeight", itemLeftHeight);
		outState.putInt("itemRightHeight", itemRightHeight);

		outState.putBoolean("isListIcon", isListIcon);
		outState.putBoolean("isFullScreen", isFullScreen);

		outState.putStringArray("righttitlteNames", rightTitleNames);
		outState.putStringArray("righttitleCodes", rightTitleCodes);
		outState.putInt("righttopTabTextSize", rightTopTabTextSize);
		outState.putInt("righttabIndex", rightTabIndex);
		outState.putStringArray("rightbottomTitle", rightBottomTitle);
		outState.putInt("rightbottomTitleNum", rightBottomTitleNum);
		outState.putStringArray("rightperiodNames", rightPeriodNames);
	}

	/**
	 * Any window notice puts the panels back into the chart layout: isListIcon is forced true, the
	 * icon updated, and both panels laid out again from the current root height. A touch notice
	 * also forwards config to message 2. It uses diagramSwitchIcon, so it relies on onCreateView
	 * having run, which is where registration happens.
	 */
	@Override
	public void onWindowNotify(EnumSet.ObserverType observerType,
			Bundle before, Bundle after) {
		// The image is set directly here, without the runOnUiThread wrapper used by the icon
		// click.
		isListIcon = true;
		diagramSwitchIcon.setImageResource(DrawableRes.icon_list);

		layoutLeftPanel(isFullScreen);
		layoutRightPanel(isFullScreen);

		if (observerType == EnumSet.ObserverType.WINDOW_CHANGE) {
			before.getInt("AFTER_STATUS");
		} else if (observerType == EnumSet.ObserverType.WINDOW_TOUCH) {

			Message msg = new Message();
			msg.what = 2;
			// The whole config bundle is attached; case 2 reads its page and touch keys.
			msg.setData(config);
			handler.sendMessage(msg);
		}
	}

	/**
	 * Feeds leftListviewUp one line per period: labels come from leftPeriodNames, and the four
	 * numbers for position p are value(4p+1) to value(4p+4), so position 1 shows value5 to value8
	 * and positions 3 and above use value13 to value16. The count is stockData.rowCount, so
	 * leftPeriodNames needs at least that many entries.
	 */
	private class LeftTopAdapter extends BaseAdapter {

		private int itemWidth;
		private int itemHeight;

		/**
		 * Its own reference to the fragment's stockData, set through setData.
		 */
		private StockData stockData;

		public LeftTopAdapter() {

		}

		/**
		 * Stores the data only; the list is notified through message 4.
		 */
		public void setData(StockData data) {
			this.stockData = data;
		}

		public void setSize(int width, int height) {
			this.itemWidth = width;
			this.itemHeight = height;
		}

		/**
		 * Zero before any data; otherwise the server's rowCount, not the size of rows.
		 */
		@Override
		public int getCount() {
			if (stockData != null) {
				return stockData.rowCount;
			}

			return 0;
		}

		/**
		 * Returns the StockRow at the position; getView here does not call it.
		 */
		@Override
		public Object getItem(int position) {
			return stockData.rows.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			LeftTopViewHolder holder;
			View view;

			// View holder: a new line is inflated once and its five TextViews sized and cached in
			// the tag; a recycled convertView reuses them.
			if (convertView == null) {
				holder = new LeftTopViewHolder();
				view = activity.getLayoutInflater().inflate(
						LayoutIds.item_legal_person_left_layout, parent, false);
				view.setBackgroundColor(ColorUtil
						.getColor(ThemeColors.background));

				holder.dateView = (TextView) view.findViewById(IdRes.date);
				holder.dateView.setTextColor(ColorUtil
						.getColor(ThemeColors.tabTextColor));
				holder.dateView.getLayoutParams().height = itemHeight;
				holder.dateView.getLayoutParams().width = itemWidth;
				holder.dateView.setGravity(Gravity.CENTER_VERTICAL
						| Gravity.LEFT);

				holder.dataAView = (TextView) view.findViewById(IdRes.data_a);
				holder.dataAView.setTextColor(ColorUtil
						.getColor(ThemeColors.tabTextColor));
				holder.dataAView.getLayoutParams().height = itemHeight;
				holder.dataAView.getLayoutParams().width = itemWidth;
				holder.dataAView.setGravity(Gravity.RIGHT
						| Gravity.CENTER_VERTICAL);

				holder.dataBView = (TextView) view.findViewById(IdRes.data_b);
				holder.dataBView.setTextColor(ColorUtil
						.getColor(ThemeColors.tabTextColor));
				holder.dataBView.getLayoutParams().height = itemHeight;
				holder.dataBView.getLayoutParams().width = itemWidth;
				holder.dataBView.setGravity(Gravity.RIGHT
						| Gravity.CENTER_VERTICAL);

				holder.dataCView = (TextView) view.findViewById(IdRes.data_c);
				holder.dataCView.setTextColor(ColorUtil
						.getColor(ThemeColors.tabTextColor));
				holder.dataCView.getLayoutParams().height = itemHeight;
				holder.dataCView.getLayoutParams().width = itemWidth;
				holder.dataCView.setGravity(Gravity.RIGHT
						| Gravity.CENTER_VERTICAL);

				holder.dataDView = (TextView) view.findViewById(IdRes.data_d);
				holder.dataDView.setTextColor(ColorUtil
						.getColor(ThemeColors.tabTextColor));
				holder.dataDView.getLayoutParams().height = itemHeight;
				holder.dataDView.getLayoutParams().width = itemWidth;
				holder.dataDView.setGravity(Gravity.RIGHT
						| Gravity.CENTER_VERTICAL);

				view.setTag(holder);

			} else {
				holder = (LeftTopViewHolder) convertView.getTag();
				view = convertView;
			}

			// Each recycled line is blanked before new text is set.
			holder.dateView.setText("");
			holder.dataAView.setText("");
			holder.dataBView.setText("");
			holder.dataCView.setText("");
			holder.dataDView.setText("");

			// Cells are sized with the adapter's itemWidth while text fits use the fragment's
			// itemWidth; both hold the same value passed to setSize.
			ViewUtil.setText(holder.dateView,
					LegalPersonFragment.this.leftPeriodNames[position],
					LegalPersonFragment.this.itemWidth,
					ViewUtil.dp(activity, 14));
			if (position == 0) {

				ViewUtil.setText(holder.dataAView, stockData.value1,
						LegalPersonFragment.this.itemWidth,
						ViewUtil.dp(activity, 14));
				ViewUtil.setText(holder.dataBView, stockData.value2,
						LegalPersonFragment.this.itemWidth,
						ViewUtil.dp(activity, 14));
				ViewUtil.setText(holder.dataCView, stockData.value3,
						LegalPersonFragment.this.itemWidth,
						ViewUtil.dp(activity, 14));
				ViewUtil.setText(holder.dataDView, stockData.value4,
						LegalPersonFragment.this.itemWidth,
						ViewUtil.dp(activity, 14));

			} else if (position == 1) {

				ViewUtil.setText(holder.dataAView, stockData.value5,
						LegalPersonFragment.this.itemWidth,
						ViewUtil.dp(activity, 14));
				ViewUtil.setText(holder.dataBView, stockData.value6,
						LegalPersonFragment.this.itemWidth,
						ViewUtil.dp(activity, 14));
				ViewUtil.setText(holder.dataCView, stockData.value7,
						LegalPersonFragment.this.itemWidth,
						ViewUtil.dp(activity, 14));
				ViewUtil.setText(holder.dataDView, stockData.value8,
						LegalPersonFragment.this.itemWidth,
						ViewUtil.dp(activity, 14));

			} else if (position == 2) {

				ViewUtil.setText(holder.dataAView, stockData.value9,
						LegalPersonFragment.this.itemWidth,
						ViewUtil.dp(activity, 14));
				ViewUtil.setText(holder.dataBView, stockData.value10,
						LegalPersonFragment.this.itemWidth,
						ViewUtil.dp(activity, 14));
				ViewUtil.setText(holder.dataCView, stockData.value11,
						LegalPersonFragment.this.itemWidth,
						ViewUtil.dp(activity, 14));
				ViewUtil.setText(holder.dataDView, stockData.value12,
						LegalPersonFragment.this.itemWidth,
						ViewUtil.dp(activity, 14));

			} else {

				// Fallback for position 3 and any higher position: the fourth value group.
				ViewUtil.setText(holder.dataAView, stockData.value13,
						LegalPersonFragment.this.itemWidth,
						ViewUtil.dp(activity, 14));
				ViewUtil.setText(holder.dataBView, stockData.value14,
						LegalPersonFragment.this.itemWidth,
						ViewUtil.dp(activity, 14));
				ViewUtil.setText(holder.dataCView, stockData.value15,
						LegalPersonFragment.this.itemWidth,
						ViewUtil.dp(activity, 14));
				ViewUtil.setText(holder.dataDView, stockData.value16,
						LegalPersonFragment.this.itemWidth,
						ViewUtil.dp(activity, 14));
			}

			return view;
		}
	}

	/**
	 * Cached views of one LeftTopAdapter line: a label cell and four value cells.
	 */
	private class LeftTopViewHolder {
		TextView dateView;
		TextView dataAView;
		TextView dataBView;
		TextView dataCView;
		TextView dataDView;
	}

	/**
	 * Feeds leftListviewDown from stockData.rows, one StockRow per line showing date and value1 to
	 * value4, capped at visibleCount.
	 */
	private class LeftListAdapter extends BaseAdapter {

		private int itemWidth;
		private int itemHeight;

		private StockData stockData;

		private String mode = "A0";

		/**
		 * Default cap of 20 until setData or setVisibleCount changes it.
		 */
		private int visibleCount = 20;

		public LeftListAdapter() {

		}

		/**
		 * Replacing data also resets the cap from the top tabIndex: 0 gives periodValues[0], 1
		 * gives periodValues[1], 2 gives periodValues[2] and any other value periodValues[3].
		 */
		public void setData(StockData data) {
			this.stockData = data;

			if (tabIndex == 0) {
				setVisibleCount(AfterMarketLegalDiagram.periodValues[0]);
			} else if (tabIndex == 1) {
				setVisibleCount(AfterMarketLegalDiagram.periodValues[1]);
			} else if (tabIndex == 2) {
				setVisibleCount(AfterMarketLegalDiagram.periodValues[2]);
			} else {
				setVisibleCount(AfterMarketLegalDiagram.periodValues[3]);
			}
		}

		public void setSize(int width, int height) {
			this.itemWidth = width;
			this.itemHeight = height;
		}

		/**
		 * Stores the cap only; the list sees it after the next notifyDataSetChanged.
		 */
		public void setVisibleCount(int count) {
			this.visibleCount = count;
		}

		/**
		 * Shows min(visibleCount, rows.size()): 60 rows with a cap of 20 give 20 lines, 12 rows
		 * give 12; null data or null rows give 0.
		 */
		@Override
		public int getCount() {
			if (stockData != null) {
				if (stockData.rows == null) {
					return 0;
				}

				if (visibleCount >= stockData.rows.size()) {
					return stockData.rows.size();
				}

				return visibleCount;
			}

			return 0;
		}

		/**
		 * Positions come from getCount, so they stay below both the cap and the row count.
		 */
		@Override
		public Object getItem(int position) {
			return stockData.rows.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			LeftListViewHolder holder;
			View view;

			// New lines get a centred date, right-aligned values and the selected-text colour
			// throughout.
			if (convertView == null) {
				holder = new LeftListViewHolder();
				view = activity.getLayoutInflater().inflate(
						LayoutIds.item_legal_person_left_layout, parent, false);
				view.setBackgroundColor(ColorUtil
						.getColor(ThemeColors.background));

				holder.dateView = (TextView) view.findViewById(IdRes.date);
				holder.dateView.setTextColor(ColorUtil
						.getColor(ThemeColors.selectedText));
				holder.dateView.getLayoutParams().height = itemHeight;
				holder.dateView.getLayoutParams().width = itemWidth;
				holder.dateView.setGravity(Gravity.CENTER);

				holder.dataAView = (TextView) view.findViewById(IdRes.data_a);
				holder.dataAView.setTextColor(ColorUtil
						.getColor(ThemeColors.selectedText));
				holder.dataAView.getLayoutParams().height = itemHeight;
				holder.dataAView.getLayoutParams().width = itemWidth;
				holder.dataAView.setGravity(Gravity.RIGHT
						| Gravity.CENTER_VERTICAL);

				holder.dataBView = (TextView) view.findViewById(IdRes.data_b);
				holder.dataBView.setTextColor(ColorUtil
						.getColor(ThemeColors.selectedText));
				holder.dataBView.getLayoutParams().height = itemHeight;
				holder.dataBView.getLayoutParams().width = itemWidth;
				holder.dataBView.setGravity(Gravity.RIGHT
						| Gravity.CENTER_VERTICAL);

				holder.dataCView = (TextView) view.findViewById(IdRes.data_c);
				holder.dataCView.setTextColor(ColorUtil
						.getColor(ThemeColors.selectedText));
				holder.dataCView.getLayoutParams().height = itemHeight;
				holder.dataCView.getLayoutParams().width = itemWidth;
				holder.dataCView.setGravity(Gravity.RIGHT
						| Gravity.CENTER_VERTICAL);

				holder.dataDView = (TextView) view.findViewById(IdRes.data_d);
				holder.dataDView.setTextColor(ColorUtil
						.getColor(ThemeColors.selectedText));
				holder.dataDView.getLayoutParams().height = itemHeight;
				holder.dataDView.getLayoutParams().width = itemWidth;
				holder.dataDView.setGravity(Gravity.RIGHT
						| Gravity.CENTER_VERTICAL);

				view.setTag(holder);
			} else {
				holder = (LeftListViewHolder) convertView.getTag();
				view = convertView;
			}

			// All five cells are blanked first so a recycled line starts empty.
			holder.dateView.setText("");
			holder.dataAView.setText("");
			holder.dataBView.setText("");
			holder.dataCView.setText("");
			holder.dataDView.setText("");

			if (mode.equals("A0")) {

				// Each cell reads the row through getItem and casts it to StockRow.
				ViewUtil.setText(holder.dateView,
						((StockRow) getItem(position)).date,
						LegalPersonFragment.this.itemWidth,
						ViewUtil.dp(activity, 14));
				ViewUtil.setText(holder.dataAView,
						((StockRow) getItem(position)).value1,
						LegalPersonFragment.this.itemWidth,
						ViewUtil.dp(activity, 14));
				ViewUtil.setText(holder.dataBView,
						((StockRow) getItem(position)).value2,
						LegalPersonFragment.this.itemWidth,
						ViewUtil.dp(activity, 14));
				ViewUtil.setText(holder.dataCView,
						((StockRow) getItem(position)).value3,
						LegalPersonFragment.this.itemWidth,
						ViewUtil.dp(activity, 14));
				ViewUtil.setText(holder.dataDView,
						((StockRow) getItem(position)).value4,
						LegalPersonFragment.this.itemWidth,
						ViewUtil.dp(activity, 14));
			} else {

				ViewUtil.setText(holder.dateView,
						((StockRow) getItem(position)).date,
						LegalPersonFragment.this.itemWidth,
						ViewUtil.dp(activity, 14));
				ViewUtil.setText(holder.dataAView,
						((StockRow) getItem(position)).value1,
						LegalPersonFragment.this.itemWidth,
						ViewUtil.dp(activity, 14));
				ViewUtil.setText(holder.dataBView,
						((StockRow) getItem(position)).value2,
						LegalPersonFragment.this.itemWidth,
						ViewUtil.dp(activity, 14));
				ViewUtil.setText(holder.dataCView,
						((StockRow) getItem(position)).value3,
						LegalPersonFragment.this.itemWidth,
						ViewUtil.dp(activity, 14));
				ViewUtil.setText(holder.dataDView,
						((StockRow) getItem(position)).value4,
						LegalPersonFragment.this.itemWidth,
						ViewUtil.dp(activity, 14));
			}

			return view;
		}
	}

	/**
	 * Cached views of one LeftListAdapter line.
	 */
	private class LeftListViewHolder {
		TextView dateView;
		TextView dataAView;
		TextView dataBView;
		TextView dataCView;
		TextView dataDView;
	}

	/**
	 * Feeds rightListviewDown with two-line cells: date on top, a as value6 over value7, b as
	 * value8 over value9, c as value10 over value11, and d as value5 with its bottom line hidden.
	 * The line count is capped like LeftListAdapter's.
	 */
	private class RightListAdapter extends BaseAdapter {

		private int itemWidth;
		private int itemHeight;

		private StockData stockData;

		private String mode = "A0";

		/**
		 * Default cap of 20, reset by setData and by messages 5, 7 and 8.
		 */
		private int visibleCount = 20;

		public RightListAdapter() {

		}

		/**
		 * Replacing data resets the cap from the top tabIndex with the same mapping as
		 * LeftListAdapter.setData.
		 */
		public void setData(StockData data) {
			this.stockData = data;

			if (tabIndex == 0) {
				setVisibleCount(AfterMarketLegalDiagram.periodValues[0]);
			} else if (tabIndex == 1) {
				setVisibleCount(AfterMarketLegalDiagram.periodValues[1]);
			} else if (tabIndex == 2) {
				setVisibleCount(AfterMarketLegalDiagram.periodValues[2]);
			} else {
				setVisibleCount(AfterMarketLegalDiagram.periodValues[3]);
			}
		}

		public void setSize(int width, int height) {
			this.itemWidth = width;
			this.itemHeight = height;
		}

		public void setVisibleCount(int count) {
			this.visibleCount = count;
		}

		@Override
		public int getCount() {
			if (stockData != null) {
				if (stockData.rows == null) {
					return 0;
				}

				// The cap only shortens the list; with fewer rows than the cap every row shows.
				if (this.visibleCount >= stockData.rows.size()) {
					return stockData.rows.size();
				}

				return visibleCount;
			}

			return 0;
		}

		@Override
		public Object getItem(int position) {
			return stockData.rows.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			RightListViewHolder holder;
			View view;

			// Each cell is a LinearLayout at itemHeight holding two TextViews of half that, for
			// example 120 px cells with 60 px lines.
			if (convertView == null) {
				holder = new RightListViewHolder();
				view = activity.getLayoutInflater().inflate(
						LayoutIds.item_legal_person_right_layout, parent, false);
				view.setBackgroundColor(ColorUtil
						.getColor(ThemeColors.background));

				holder.dateLayout = (LinearLayout) view
						.findViewById(IdRes.date);
				holder.dateLayout.getLayoutParams().height = itemHeight;
				holder.dateLayout.getLayoutParams().width = itemWidth;

				holder.dateTop = (TextView) view.findViewById(IdRes.date_up);
				holder.dateTop.setTextColor(ColorUtil
						.getColor(ThemeColors.selectedText));
				holder.dateTop.getLayoutParams().height = itemHeight / 2;
				holder.dateTop.getLayoutParams().width = itemWidth;

				holder.dateBottom = (TextView) view
						.findViewById(IdRes.date_down);
				// Bottom lines use a fixed colour, while top lines use the theme's selected-text
				// colour.
				holder.dateBottom.setTextColor(0xff6d7376);
				holder.dateBottom.getLayoutParams().height = itemHeight / 2;
				holder.dateBottom.getLayoutParams().width = itemWidth;
				// The date's bottom line is INVISIBLE, so it keeps its half-height space; dBottom
				// is treated the same way below.
				holder.dateBottom.setVisibility(View.INVISIBLE);

				holder.aLayout = (LinearLayout) view.findViewById(IdRes.data_a);
				holder.aLayout.getLayoutParams().height = itemHeight;
				holder.aLayout.getLayoutParams().width = itemWidth;

				holder.aTop = (TextView) view.findViewById(IdRes.data_a_up);
				holder.aTop.setTextColor(ColorUtil
						.getColor(ThemeColors.selectedText));
				holder.aTop.getLayoutParams().height = itemHeight / 2;
				holder.aTop.getLayoutParams().width = itemWidth;

				holder.aBottom = (TextView) view.findViewById(IdRes.data_a_down);
				holder.aBottom.setTextColor(0xff6d7376);
				holder.aBottom.getLayoutParams().height = itemHeight / 2;
				holder.aBottom.getLayoutParams().width = itemWidth;

				holder.bLayout = (LinearLayout) view.findViewById(IdRes.data_b);
				holder.bLayout.getLayoutParams().height = itemHeight;
				holder.bLayout.getLayoutParams().width = itemWidth;

				holder.bTop = (TextView) view.findViewById(IdRes.data_b_up);
				holder.bTop.setTextColor(ColorUtil
						.getColor(ThemeColors.selectedText));
				holder.bTop.getLayoutParams().height = itemHeight / 2;
				holder.bTop.getLayoutParams().width = itemWidth;

				holder.bBottom = (TextView) view.findViewById(IdRes.data_b_down);
				holder.bBottom.setTextColor(0xff6d7376);
				holder.bBottom.getLayoutParams().height = itemHeight / 2;
				holder.bBottom.getLayoutParams().width = itemWidth;

				holder.cLayout = (LinearLayout) view.findViewById(IdRes.data_c);
				holder.cLayout.getLayoutParams().height = itemHeight;
				holder.cLayout.getLayoutParams().width = itemWidth;

				holder.cTop = (TextView) view.findViewById(IdRes.data_c_up);
				holder.cTop.setTextColor(ColorUtil
						.getColor(ThemeColors.selectedText));
				holder.cTop.getLayoutParams().height = itemHeight / 2;
				holder.cTop.getLayoutParams().width = itemWidth;

				holder.cBottom = (TextView) view.findViewById(IdRes.data_c_down);
				holder.cBottom.setTextColor(0xff6d7376);
				holder.cBottom.getLayoutParams().height = itemHeight / 2;
				holder.cBottom.getLayoutParams().width = itemWidth;

				holder.dLayout = (LinearLayout) view.findViewById(IdRes.data_d);
				holder.dLayout.getLayoutParams().height = itemHeight;
				holder.dLayout.getLayoutParams().width = itemWidth;

				holder.dTop = (TextView) view.findViewById(IdRes.data_d_up);
				holder.dTop.setTextColor(ColorUtil
						.getColor(ThemeColors.selectedText));
				holder.dTop.getLayoutParams().height = itemHeight / 2;
				holder.dTop.getLayoutParams().width = itemWidth;

				holder.dBottom = (TextView) view.findViewById(IdRes.data_d_down);
				holder.dBottom.setTextColor(0xff6d7376);
				holder.dBottom.getLayoutParams().height = itemHeight / 2;
				holder.dBottom.getLayoutParams().width = itemWidth;
				holder.dBottom.setVisibility(View.INVISIBLE);

				view.setTag(holder);
			} else {
				holder = (RightListViewHolder) convertView.getTag();
				view = convertView;
			}

			// All ten lines are blanked first so a recycled line starts empty.
			holder.dateTop.setText("");
			holder.dateBottom.setText("");
			holder.aTop.setText("");
			holder.aBottom.setText("");
			holder.bTop.setText("");
			holder.bBottom.setText("");
			holder.cTop.setText("");
			holder.cBottom.setText("");
			holder.dTop.setText("");
			holder.dBottom.setText("");

			if (mode.equals("A0")) {

				ViewUtil.setText(holder.dateTop,
						((StockRow) getItem(position)).date,
						LegalPersonFragment.this.itemWidth,
						ViewUtil.dp(activity, 14));
				ViewUtil.setText(holder.dateBottom,
						((StockRow) getItem(position)).date,
						LegalPersonFragment.this.itemWidth,
						ViewUtil.dp(activity, 14));

				// Column a pairs value6 over value7; b and c follow with value8 and value9, then
				// value10 and value11.
				ViewUtil.setText(holder.aTop,
						((StockRow) getItem(position)).value6,
						LegalPersonFragment.this.itemWidth,
						ViewUtil.dp(activity, 14));
				ViewUtil.setText(holder.aBottom,
						((StockRow) getItem(position)).value7,
						LegalPersonFragment.this.itemWidth,
						ViewUtil.dp(activity, 14));

				ViewUtil.setText(holder.bTop,
						((StockRow) getItem(position)).value8,
						LegalPersonFragment.this.itemWidth,
						ViewUtil.dp(activity, 14));
				ViewUtil.setText(holder.bBottom,
						((StockRow) getItem(position)).value9,
						LegalPersonFragment.this.itemWidth,
						ViewUtil.dp(activity, 14));

				ViewUtil.setText(holder.cTop,
						((StockRow) getItem(position)).value10,
						LegalPersonFragment.this.itemWidth,
						ViewUtil.dp(activity, 14));
				ViewUtil.setText(holder.cBottom,
						((StockRow) getItem(position)).value11,
						LegalPersonFragment.this.itemWidth,
						ViewUtil.dp(activity, 14));

				// Column d puts value5 in both lines, and only the top one is visible.
				ViewUtil.setText(holder.dTop,
						((StockRow) getItem(position)).value5,
						LegalPersonFragment.this.itemWidth,
						ViewUtil.dp(activity, 14));
				ViewUtil.setText(holder.dBottom,
						((StockRow) getItem(position)).value5,
						LegalPersonFragment.this.itemWidth,
						ViewUtil.dp(activity, 14));

			} else {

				ViewUtil.setText(holder.dateTop,
						((StockRow) getItem(position)).date,
						LegalPersonFragment.this.itemWidth,
						ViewUtil.dp(activity, 14));
				ViewUtil.setText(holder.dateBottom,
						((StockRow) getItem(position)).date,
						LegalPersonFragment.this.itemWidth,
						ViewUtil.dp(activity, 14));

				ViewUtil.setText(holder.aTop,
						((StockRow) getItem(position)).value6,
						LegalPersonFragment.this.itemWidth,
						ViewUtil.dp(activity, 14));
				ViewUtil.setText(holder.aBottom,
						((StockRow) getItem(position)).value7,
						LegalPersonFragment.this.itemWidth,
						ViewUtil.dp(activity, 14));

				ViewUtil.setText(holder.bTop,
						((StockRow) getItem(position)).value8,
						LegalPersonFragment.this.itemWidth,
						ViewUtil.dp(activity, 14));
				ViewUtil.setText(holder.bBottom,
						((StockRow) getItem(position)).value9,
						LegalPersonFragment.this.itemWidth,
						ViewUtil.dp(activity, 14));

				ViewUtil.setText(holder.cTop,
						((StockRow) getItem(position)).value10,
						LegalPersonFragment.this.itemWidth,
						ViewUtil.dp(activity, 14));
				ViewUtil.setText(holder.cBottom,
						((StockRow) getItem(position)).value11,
						LegalPersonFragment.this.itemWidth,
						ViewUtil.dp(activity, 14));

				ViewUtil.setText(holder.dTop,
						((StockRow) getItem(position)).value5,
						LegalPersonFragment.this.itemWidth,
						ViewUtil.dp(activity, 14));
				ViewUtil.setText(holder.dBottom,
						((StockRow) getItem(position)).value5,
						LegalPersonFragment.this.itemWidth,
						ViewUtil.dp(activity, 14));
			}

			return view;
		}
	}

	/**
	 * Cached views of one RightListAdapter line: a container and two lines for the date and for
	 * each of the four value columns.
	 */
	private class RightListViewHolder {
		LinearLayout dateLayout;
		TextView dateTop;
		TextView dateBottom;
		LinearLayout aLayout;
		TextView aTop;
		TextView aBottom;
		LinearLayout bLayout;
		TextView bTop;
		TextView bBottom;
		LinearLayout cLayout;
		TextView cTop;
		TextView cBottom;
		LinearLayout dLayout;
		TextView dTop;
		TextView dBottom;
	}

	/**
	 * Handles the composite screen's double tap. On build 3 it toggles full screen by telling the
	 * main activity: from the small window ("Simple") it sets isFullScreen and sends code 100 with
	 * the Area, otherwise it clears it and sends 101. Other builds publish
	 * NOTIFICATION_WINDOW_CHANGE carrying the FRAME value, and with no FRAME nothing is sent. The
	 * event counts as consumed either way.
	 */
	private class DoubleTapListener extends
			GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onDoubleTap(MotionEvent event) {
			if (GlobalConfig.buildNumber == 3) {
				// "Simple" marks the small window, so a double tap there asks for full screen.
				if (config.getBoolean("Simple")) {
					isFullScreen = true;
					getMainActivity().onActivityResult(100,
							config.getInt("Area"), null);
				} else {
					// Any other state on build 3 is treated as full screen and asks to leave it;
					// the result data is null.
					isFullScreen = false;

					getMainActivity().onActivityResult(101, 0, null);
				}
			} else {

				String frame = config.getString("FRAME");
				// Without a FRAME value there is nothing to name in the notice, and the tap is
				// consumed without effect.
				if (frame == null) {
					return true;
				}

				Bundle before = new Bundle();
				before.putString("FRAME", frame);
				// The notice carries only the frame name in before; after is null.
				ObserverRegistry.instance.notifyObservers(
						EnumSet.ObserverType.NOTIFICATION_WINDOW_CHANGE,
						before, null);
			}

			return true;
		}

		/**
		 * Returning true marks the events inside a double tap as consumed.
		 */
		@Override
		public boolean onDoubleTapEvent(MotionEvent event) {
			return true;
		}

		/**
		 * onDown returns true so the detector reports the down as handled and the touch listener
		 * returns true. For a view whose own onTouchEvent would also decline the down, such as a
		 * plain layout, the rest of the gesture would otherwise not arrive and no double tap could
		 * be seen.
		 */
		@Override
		public boolean onDown(MotionEvent event) {
			return true;
		}
	}
}
