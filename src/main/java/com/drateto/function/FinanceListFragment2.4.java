/*
 * Builds and drives a stock list screen: a title row with a name column and horizontally
 * scrollable data columns above an expandable list, plus a network query that fills the list. T6
 * binds the title views and the list. Its listeners share state between them: isTouchName picks
 * the arrow and the scroll direction, scrollOffset and pendingDrawerOpen track horizontal
 * dragging, and hasChanges blocks pull-down resizing while a refresh runs. W6 sends a query built
 * from the code table and hands each parsed item to groupHandler, then saves the items and
 * registers for push. headerView, headerLayout and columnWidth must be set before T6 runs, because
 * it dereferences them at once.
 */
package com.drateto.function;

import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.ScrollerCompat;

import com.drateto.function.CustomGroupAdapter;
import com.drateto.function.util.CustomListDb;
import com.drateto.telegram.parser.ParseResult;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.DeviceInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.trade.TradeCallback;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.FinanceDataLayout;
import com.drateto.widget.FinanceListExpanableListView;
import com.drateto.widget.FinanceRowLayout;
import com.drateto.widget.FinanceTextView;
import com.drateto.widget.InOutBar;
import com.drateto.widget.KBar;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.MultipleOrientationSlidingDrawer;

import java.util.ArrayList;
import java.util.Iterator;

import com.drateto.variable.object.PushManager;
import com.drateto.network.TelegramCallback;
import com.drateto.network.TelegramResponse;
import com.drateto.network.TimeFormatter;
import com.drateto.telegram.request.RequestBuilder;

/**
 * Keeps the views, scrollers and flags that the anonymous listeners below read and change between
 * touch events.
 */
public class FinanceListFragment2 extends BaseFragment implements TradeCallback{

	private MultipleOrientationSlidingDrawer slidingDrawer;
	private FinanceListExpanableListView financeList;
	private View headerView;
	private TextView leftTitle;
	/**
	 * Maps a stock code to the message "what" that groupHandler receives for that item in W6;
	 * Bundle.getInt gives 0 for a code that is not in the map.
	 */
	private Bundle fieldIdMap;
	private LinearLayout headerLayout;
	private AlertListAdapter listAdapter;
	/**
	 * Animates the name/description toggle; it is created once and reused, so later calls keep its
	 * state.
	 */
	private ScrollerCompat dataScroller;
	private FinanceDataLayout dataLayout;
	/**
	 * Scroller given to the title data column; flings of the data columns run on it.
	 */
	private ScrollerCompat leftRefreshLayout;
	private String sortField;
	private boolean isAutoSort = false;
	/**
	 * Width of the name column and of each data column; the title data area is three columns wide,
	 * and horizontal scrolling is bounded by extraColumnCount * columnWidth.
	 */
	private int columnWidth;
	/**
	 * True from the moment a pull-down refresh starts until the next touch-up; while it is set,
	 * onPullDown leaves the header size alone.
	 */
	private boolean hasChanges;
	private ArrayList<STKItem> customStockItems;
	private CustomGroupAdapter callbackListener;
	/**
	 * Flipped by every name or description click; true shows the up arrow, false shows the down
	 * arrow.
	 */
	private boolean isTouchName = false;
	private ImageView arrowUp;
	private ImageView arrowDown;
	private TextView descriptionTitleText;
	/**
	 * Upper bound for the pull-down header's height and bottom margin.
	 */
	private int maxPullDownDistance = 0;
	private boolean pullDownEnabled = false;
	private int headerThreshold = 0;
	private int extraColumnCount = 0;
	/**
	 * When this is null, W6 sends no query and only dismisses the progress dialog.
	 */
	private String[] itemCodes;
	/**
	 * Adapter position of the first visible row, recorded only when scrolling goes idle.
	 */
	private int scrollYPos = 0;
	private int scrollYTop = 0;
	/**
	 * Current horizontal offset of the data columns, kept within 0 to extraColumnCount *
	 * columnWidth when a drag is clamped.
	 */
	private int scrollOffset = 0;
	private boolean isScrollTo = false;
	private String groupId;
	private String lastQuery = "";
	private boolean dataReady = false;
	private boolean customSelected = false;
	private boolean needsPublish = true;
	/**
	 * Set by a leftward drag made while the columns are already at offset 0; read and cleared by
	 * the next swipe end.
	 */
	private boolean pendingDrawerOpen = false;
	private int pressedGroup = -1;
	private int drawerOwnerId = -1;

	/**
	 * Code table from PublishTelegram; W6 needs at least five rows with two columns each, and cell
	 * [0][2] as a "NO"/"YES" first-load flag.
	 */
	private String[][] cellTexts;
	private int totalCount = 0;
	private int totalPages = 0;
	private boolean extendedFields = false;

	private class ItemViewHolder {
		TextView codeText;
		DratetoTextView priceText;
		LinearLayout rowLayout;
		KBar kBar;
		InOutBar inOutBar;
		TextView changeText;
		DratetoTextView changeText2;
		TextView highText, amountText;
		ImageView upIcon, downIcon, flatIcon;
		FinanceTextView financeText;
		MultipleOrientationSlidingDrawer slidingDrawer;
		View detailRow;
		ImageView alertIcon, starIcon, actionIcon3,
				actionIcon4, actionIcon5, actionIcon6,actionIcon7;
		TextView delayBubble, errorText;
	}

	/**
	 * Lazily creates both scrollers and wires the title row, the arrows, the click and long-click
	 * handlers and every list touch callback, then posts message 10 once the list is configured.
	 */
	private void T6() {
		if (leftRefreshLayout == null) {
			leftRefreshLayout = ScrollerCompat
					.create(activity);
		}

		((FinanceDataLayout) headerView.findViewById(R.id.title_column_data))
				.setScroller(leftRefreshLayout);

		if (dataScroller == null) {
			dataScroller = ScrollerCompat
					.create(activity);
		}
		// The title row reuses the data-row layout, switched into title mode before initLayout.
		FinanceRowLayout temp = (FinanceRowLayout) headerView
				.findViewById(R.id.finance_list_manager_main_title);
		temp.setScroller(dataScroller);
		temp.setIsV3Version(true);
		temp.setIsTitle(true);
		temp.initLayout();
		((LinearLayout.LayoutParams) headerView.findViewById(
				R.id.title_column_name_layout).getLayoutParams()).width = columnWidth;

		arrowUp = (ImageView) headerView
				.findViewById(R.id.title_column_description_arrow);
		arrowUp.setVisibility(View.VISIBLE);
		RelativeLayout.LayoutParams paramsup = (RelativeLayout.LayoutParams) arrowUp
				.getLayoutParams();
		// The arrow is one third of the list title height after ViewUtil.toPixel; if toPixel
		// returns 90 the arrow is 30 by 30, since the cast happens before the division.
		paramsup.width = (int) ViewUtil.toPixel(activity, getResources()
				.getInteger(R.integer.list_title_height)) / 3;
		paramsup.height = (int) ViewUtil.toPixel(activity, getResources()
				.getInteger(R.integer.list_title_height)) / 3;

		descriptionTitleText = (TextView) headerView
				.findViewById(R.id.title_column_description);
		// A long press on either title view opens the column settings.
		descriptionTitleText
				.setOnLongClickListener(new View.OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {
						openColumnSettings();
						return true;
					}
				});
		descriptionTitleText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Switching to true scrolls from three quarters of the screen width back to 0 over
				// 1500 ms, and switching to false scrolls the other way; on a 1080 px screen that
				// is 810 to 0 or 0 to 810.
				isTouchName = !isTouchName;
				if (isTouchName) {
					arrowUp.setVisibility(View.VISIBLE);
					arrowDown.setVisibility(View.GONE);
					dataScroller
							.startScroll((int) (ViewUtil.getScreenWidth(activity) * 3f / 4), 0,
									-((int) (ViewUtil.getScreenWidth(activity) * 3f / 4)), 0,
									1500);
				} else {
					arrowUp.setVisibility(View.GONE);
					arrowDown.setVisibility(View.VISIBLE);
					dataScroller
							.startScroll(0, 0, (int) (ViewUtil.getScreenWidth(activity) * 3f / 4),
									0, 1500);
				}
				// From JELLY_BEAN_MR1 on, the whole list is invalidated; older versions invalidate
				// row layouts one child at a time.
				if(DeviceInfo.sdkVersion >= Build.VERSION_CODES.JELLY_BEAN_MR1){
					financeList.invalidateViews();
				}else{
					for (int i = financeList.getFirstVisiblePosition(); i < financeList
							.getChildCount(); i++) {
						((RelativeLayout) financeList.getChildAt(i))
								.findViewById(
										R.id.finance_list_item_row_layout)
								.invalidate();
					}
				}
			}
		});

		arrowDown = (ImageView) headerView.findViewById(R.id.title_column_name_arrow);
		leftTitle = (TextView) headerView.findViewById(R.id.title_column_name);
		arrowDown.setVisibility(View.VISIBLE);
		RelativeLayout.LayoutParams paramsdown = (RelativeLayout.LayoutParams) arrowDown
				.getLayoutParams();
		paramsdown.width = (int) ViewUtil.toPixel(activity, getResources()
				.getInteger(R.integer.list_title_height)) / 3;
		paramsdown.height = (int) ViewUtil.toPixel(activity, getResources()
				.getInteger(R.integer.list_title_height)) / 3;

		leftTitle.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				openColumnSettings();
				return true;
			}
		});
		// Same toggle as the description title, so tapping either title has the same effect.
		leftTitle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isTouchName = !isTouchName;
				if (isTouchName) {
					arrowUp.setVisibility(View.VISIBLE);
					arrowDown.setVisibility(View.GONE);
					dataScroller
							.startScroll((int) (ViewUtil.getScreenWidth(activity) * 3f / 4), 0,
									-((int) (ViewUtil.getScreenWidth(activity) * 3f / 4)), 0,
									1500);
				} else {
					arrowUp.setVisibility(View.GONE);
					arrowDown.setVisibility(View.VISIBLE);
					dataScroller
							.startScroll(0, 0, (int) (ViewUtil.getScreenWidth(activity) * 3f / 4),
									0, 1500);
				}
				if (DeviceInfo.sdkVersion >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
					financeList.invalidateViews();
				} else{
					
					for (int i = financeList.getFirstVisiblePosition(); i < financeList
							.getChildCount(); i++) {
						((RelativeLayout) financeList.getChildAt(i))
								.findViewById(
										R.id.finance_list_item_row_layout)
								.invalidate();
					}
				}
			}
		});

		// Brings the arrows in line with the current isTouchName, for when the views are bound
		// again after a toggle.
		if (isTouchName) {
			arrowUp.setVisibility(View.VISIBLE);
			arrowDown.setVisibility(View.GONE);
		} else {
			arrowUp.setVisibility(View.GONE);
			arrowDown.setVisibility(View.VISIBLE);
		}

		dataLayout = (FinanceDataLayout) headerView
				.findViewById(R.id.title_column_data);
		dataLayout.getLayoutParams().width = columnWidth * 3;
		dataLayout.setIsTitle(true);
		dataLayout.initLayout();

		financeList = (FinanceListExpanableListView) headerView
				.findViewById(R.id.expanablelistview);
		// The list gets headerLayout's own LayoutParams, so it and these callbacks change the same
		// object.
		financeList
				.setPullDownHeaderLayoutParams((RelativeLayout.LayoutParams) headerLayout
						.getLayoutParams());
		financeList.setColumnNameWidth(columnWidth);

		financeList.setOnListTouchListener(activity,
				new FinanceListExpanableListView.OnListTouchListener() {

					@Override
					public void onPullDownRefresh(int startDistance, String text) {
						// Pins the header at startDistance with the progress bar shown, and posts
						// message 7 after 3000 ms.
						hasChanges = true;
						RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) headerLayout
								.getLayoutParams();
						params.height = startDistance;
						params.bottomMargin = startDistance;
						((ProgressBar) headerLayout
								.findViewById(R.id.finance_list_maamger_header_progressbar))
								.setVisibility(View.VISIBLE);
						((TextView) headerLayout
								.findViewById(R.id.finance_list_maamger_header_text))
								.setText(text);
						uiHandler
								.sendEmptyMessageDelayed(
										7,
										3000L);
					}

					@Override
					public void onPullDown(int writeDistance, String text) {
						// While a refresh is showing, drag updates are ignored until onTouchUp
						// clears hasChanges.
						if (hasChanges) {
							return;
						}
						RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) headerLayout
								.getLayoutParams();
						// Height is taken from the old margin: margin 40 and writeDistance -10
						// give height 50 and margin 50. The text is then updated from the
						// unclamped margin, and both values are clamped to the range 0 to
						// maxPullDownDistance.
						params.height = params.bottomMargin - writeDistance;
						params.bottomMargin += -writeDistance;
						showHeaderText(text);
						if (params.bottomMargin > maxPullDownDistance) {
							params.height = maxPullDownDistance;
							params.bottomMargin = maxPullDownDistance;
						} else if (params.bottomMargin <= 0) {
							params.height = 0;
							params.bottomMargin = 0;
						}
					}

					@Override
					public void onFling(int l, int t, int ol, int ot, int pl, int pt,
							int scrollLeft, int ml, int ctX, int ctY) {
						// The fling starts at the title column's current scrollX, with
						// extraColumnCount * columnWidth passed as the horizontal bound.
						leftRefreshLayout.fling(
								dataLayout.getScrollX(), t, ol, ot, pl,
								extraColumnCount * columnWidth, scrollLeft, ml,
								ctX, ctY);
						dataLayout.invalidate();
						// Only children that contain a right_data2 panel are redrawn, so rows
						// without data columns are skipped.
						for (int i = 0; i < financeList.getChildCount(); i++) {
							if (((RelativeLayout) financeList.getChildAt(i)).findViewById(R.id.right_data2) != null) {
								((RelativeLayout) financeList.getChildAt(i))
										.findViewById(R.id.right_data2)
										.invalidate();
							}
						}
						scrollOffset = leftRefreshLayout.h();
					}

					@Override
					public void onTouchUp(float oldX, float newX) {
						hasChanges = false;
						// Stops any running fling so that the columns stay where the finger left
						// them.
						leftRefreshLayout.abortAnimation();
						dataLayout.invalidate();
						financeList.setIsTouchName(isTouchName);
						for (int i = 0; i < financeList.getChildCount(); i++) {
							if (((RelativeLayout) financeList.getChildAt(i)).findViewById(R.id.right_data2) != null) {
								((RelativeLayout) financeList.getChildAt(i))
										.findViewById(R.id.right_data2)
										.invalidate();
							}
						}
					}

					@Override
					public void onSwipeEnd(float x, float y) {
						// The pressed row is the group under the swipe's end, -1 when no row is there.
						pressedGroup = FinanceListExpanableListView.getPackedPositionGroup(
								financeList.getExpandableListPosition(financeList.pointToPosition((int) x, (int) y)));
						if (pressedGroup < 0)
							return;
						// A swipe that started at the left edge opens the drawer of the pressed row
						if (pendingDrawerOpen) {
							if (financeList != null
									&& ((RelativeLayout) financeList.findViewById(pressedGroup))
											.findViewById(R.id.finance_drawer) != null) {
								// The drawer opens only for an item without detailData; the row is
								// remembered in drawerOwnerId and the list's touch is unlocked.
								if (((STKItem) listAdapter.getGroup(pressedGroup)).detailData == null) {
									slidingDrawer = (MultipleOrientationSlidingDrawer) ((RelativeLayout) financeList
											.findViewById(pressedGroup)).findViewById(R.id.finance_drawer);
									drawerOwnerId = pressedGroup;
									if (!slidingDrawer.isOpened()) {
										slidingDrawer.animateOpen();
									}
									financeList.setUnlockTouch(true);
								}
							}
							// Cleared whether or not a drawer opened, so each arming allows at
							// most one open.
							pendingDrawerOpen = false;
						}
					}

					@Override
					public void onHorizontalScroll(int offect) {
						// Three cases. A leftward drag at the left edge snaps every panel to 0. A
						// rightward drag past the bound snaps to the bound. Any other drag scrolls
						// by the offset. With 2 extra columns of 120 px, the bound is 240, so
						// scrollX 250 with offset 5 snaps to 240.
						if (dataLayout.getScrollX() <= 0 && offect < 0) {
							// Armed only when the offset was already 0 before this event, so the
							// drag that first reaches the edge does not arm it.
							if (scrollOffset == 0)
								pendingDrawerOpen = true;
							for (int i = 0; i < financeList.getChildCount(); i++) {
								if (((RelativeLayout) financeList.getChildAt(i)).findViewById(R.id.right_data2) != null) {
									((RelativeLayout) financeList.getChildAt(i))
											.findViewById(R.id.right_data2)
											.scrollTo(0, 0);
								}
							}
							dataLayout.scrollTo(0, 0);
							scrollOffset = 0;
							isScrollTo = true;
						} else if (dataLayout.getScrollX() > extraColumnCount
								* columnWidth && offect > 0) {
							for (int i = 0; i < financeList.getChildCount(); i++) {
								if (((RelativeLayout) financeList.getChildAt(i)).findViewById(R.id.right_data2) != null) {
									((RelativeLayout) financeList.getChildAt(i))
											.findViewById(R.id.right_data2)
											.scrollTo(extraColumnCount
													* columnWidth, 0);
								}
							}
							dataLayout.scrollTo(extraColumnCount * columnWidth,
									0);
							scrollOffset = extraColumnCount * columnWidth;
							isScrollTo = true;
						} else {
							for (int i = 0; i < financeList.getChildCount(); i++) {
								if (((RelativeLayout) financeList.getChildAt(i)).findViewById(R.id.right_data2) != null) {
									((RelativeLayout) financeList.getChildAt(i))
											.findViewById(R.id.right_data2)
											.scrollBy(offect, 0);
								}
							}
							dataLayout.scrollBy(offect, 0);
							scrollOffset += offect;
							isScrollTo = false;
						}
					}

					@Override
					public void onNameColumnClick() {
						// Same toggle as the title clicks, raised by the list itself.
						isTouchName = !isTouchName;
						if (isTouchName) {
							arrowUp.setVisibility(View.VISIBLE);
							arrowDown.setVisibility(View.GONE);
							dataScroller
									.startScroll((int) (ViewUtil.getScreenWidth(activity) * 3f / 4), 0,
											-((int) (ViewUtil.getScreenWidth(activity) * 3f / 4)), 0,
											1500);
						} else {
							arrowUp.setVisibility(View.GONE);
							arrowDown.setVisibility(View.VISIBLE);
							dataScroller
									.startScroll(0, 0, (int) (ViewUtil.getScreenWidth(activity) * 3f / 4),
											0, 1500);
						}
						if (DeviceInfo.sdkVersion >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
							financeList.invalidateViews();
						} else {
							for (int i = financeList.getFirstVisiblePosition(); i < financeList
									.getChildCount(); i++) {
								((RelativeLayout) financeList.getChildAt(i))
										.findViewById(
												R.id.finance_list_item_row_layout)
										.invalidate();
							}
						}
					}

					private void showHeaderText(String text) {
						RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) headerLayout
								.getLayoutParams();
						// The header is visible with the text whenever the margin is positive, and
						// hidden with the text cleared at 0 or below.
						if (params.bottomMargin > headerThreshold) {
							headerLayout.setVisibility(View.VISIBLE);
							((ProgressBar) headerLayout
									.findViewById(R.id.finance_list_maamger_header_progressbar))
									.setVisibility(View.GONE);
							((TextView) headerLayout
									.findViewById(R.id.finance_list_maamger_header_text))
									.setText(text);
						} else if (params.bottomMargin <= 0) {
							headerLayout.setVisibility(View.GONE);
							((ProgressBar) headerLayout
									.findViewById(R.id.finance_list_maamger_header_progressbar))
									.setVisibility(View.GONE);
							((TextView) headerLayout
									.findViewById(R.id.finance_list_maamger_header_text))
									.setText("");
						} else {
							headerLayout.setVisibility(View.VISIBLE);
							((ProgressBar) headerLayout
									.findViewById(R.id.finance_list_maamger_header_progressbar))
									.setVisibility(View.GONE);
							((TextView) headerLayout
									.findViewById(R.id.finance_list_maamger_header_text))
									.setText(text);
						}
					}

					@Override
					public void onNameColumnReset() {
						// Flips the flag but always shows the down arrow and animates from 0 to
						// three quarters of the width; the redraw happens only from JELLY_BEAN_MR1
						// on.
						isTouchName = !isTouchName;
						arrowUp.setVisibility(View.GONE);
						arrowDown.setVisibility(View.VISIBLE);
						dataScroller.startScroll(0, 0,
								(int) (ViewUtil.getScreenWidth(activity) * 3f / 4), 0, 1500);
						if (DeviceInfo.sdkVersion >= Build.VERSION_CODES.JELLY_BEAN_MR1)
							financeList.invalidateViews();
					}

					@Override
					public void onPullDownCancel() {
						// Posts message 8 so the handler can collapse the header.
						uiHandler
								.sendEmptyMessage(8);
					}
				});

		// The limits are passed after the listener is set; the list reads maxPullDownDistance as
		// it is at this moment.
		financeList.setMaxPullDownDistance(maxPullDownDistance);
		financeList.setPullDownEnable(pullDownEnabled);
		financeList.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 0 is AbsListView.SCROLL_STATE_IDLE; the top offset of the first child is
				// recorded on every state change, and 0 when there is no child.
				if (scrollState == 0)
					scrollYPos = financeList.getFirstVisiblePosition();
				if (financeList != null) {
					View v = financeList.getChildAt(0);
					scrollYTop = (v == null) ? 0 : v.getTop();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});

		// No group indicator, a transparent cache color hint and no expand listener.
		financeList.setGroupIndicator(null);
		financeList.setCacheColorHint(0);
		financeList.setOnGroupExpandListener(null);
		uiHandler.sendEmptyMessage(10);

	}

	/**
	 * The item travels in a nested "Config" bundle, and host decides what to do with the event.
	 */
	private void U6(STKItem item) {
		// Opens the alert notification settings for the item
		Bundle clientData = new Bundle();
		clientData.putString("FunctionType", "EventManager");
		clientData.putString("FunctionEvent", "AlertNotification");
		Bundle bundle = new Bundle();
		bundle.putParcelable("stkItem", item);
		clientData.putBundle("Config", bundle);
		host.doFunctionEvent(clientData);
	}


	/**
	 * Queries quotes for itemCodes and feeds the results to the list. When sort is true, it also
	 * schedules message 6.
	 */
	private void W6(boolean sort) {
		if (null != itemCodes) {
			cellTexts = PublishTelegram.getInstance().getCodeTable(itemCodes);
			// The request key joins column 1 of the first five code-table rows.
			String group = cellTexts[0][1] + cellTexts[1][1] + cellTexts[2][1]
					+ cellTexts[3][1] + cellTexts[4][1];
			// Pending telegrams are published before the new query, and message 17 is posted at
			// once so the view updates before any reply arrives.
			publishPendingTelegram();
			needsPublish = true;
			customSelected = true;
			uiHandler.sendEmptyMessage(17);
			String sortArg = null;
			// The extended field list is sent only when extendedFields is set; otherwise the sort
			// argument stays null.
			if(extendedFields){
				sortArg = "0009,0005,0001,0101,0102,0010,0107,0110,0104,0116,0115,0105,0106,0112,0113,0002,0003,0004,0103,0108,0111,0124,0125,0114,0206,0109,0119,0120,0121,0122,0006,0301,0302,0008,0123,0138,0139,0140,0141,0131,0130,0012,0501,0502,0503,0504,0505,0506,0507,0508,0509,0510,0511,0512,0513,0514,0515,0516,0517,0518,0519,0520,0521,0522,0523,0524,0525,0526,0527,0528,0529,0530,0531,0532,0533,0534,0535,0536";
			}
			RequestBuilder b = RequestBuilder.getInstance().buildQuery(group, sortArg);
			PublishTelegram.getInstance().send(b, new TelegramCallback() {

				@Override
				public void onResponse(TelegramResponse response) {
					// The dialog is dismissed on any response, before the result and error codes
					// are checked.
					host.dismissProgressDialog();
					if (response.resultCode == 0
							&& response.errorCode == 0) {
						// The response bytes are read as a string, formatted by TimeFormatter, and
						// parsed as a QUERY result.
						String time = TimeFormatter.format(PropertyLoader
								.readString(response.data));
						ParseResult pResult = ParserTelegram.parse(
								ParserTelegram.ParserType.QUERY, time);
						// When nothing is parsed, the items, dataReady and the push registration
						// all stay unchanged.
						if (pResult.count > 0) {
							Iterator<STKItem> iter = pResult.items
									.iterator();
							while (iter.hasNext()) {
								STKItem stkItem = iter.next();
								Message msg = new Message();
								msg.what = fieldIdMap.getInt(stkItem.code);
								msg.obj = stkItem;
								groupHandler.sendMessage(msg);
								// Items are collected for the custom list only on the first load
								// (flag "NO") and only when extra has Custom set to true.
								if(true == cellTexts[0][2].equalsIgnoreCase("NO")){
									if(extra.getBoolean("Custom", false))
										customStockItems.add(stkItem);
								}
							}
							
							// Every parsed item is stored under groupId, even on later loads.
							CustomListDb.save(
									activity, groupId,
									pResult.items);
							
							// The flag is set to "YES" so later responses do not append the same
							// items again.
							if(true == cellTexts[0][2].equalsIgnoreCase("NO")){
								cellTexts[0][2] = "YES";
								callbackListener.updateItems(customStockItems);
							}
							
							dataReady = true;
							// Registers pushCallback only if it is not registered yet, so repeated
							// loads do not register it twice.
							if (!PushManager.getInstance()
									.isRegistered(pushCallback))
								PushManager.getInstance().register(
										pushCallback);
							customSelected = true;
							uiHandler.sendEmptyMessage(17);
						}
					}
				}

				@Override
				public void onTimeout() {
					// On a timeout the user sees a toast and the dialog is dismissed; the list and
					// its flags are left as they were.
					ToastUtil.show(activity, textProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
					host.dismissProgressDialog();
				}
			});
		} else {
			host.dismissProgressDialog();
		}
		// Message 6 is posted 500 ms after the request is sent, whether or not a response has
		// arrived.
		if (true == sort) {
			uiHandler.sendEmptyMessageDelayed(6, 500L);
		}
	}
}
