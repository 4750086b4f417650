/*
 * Keeps a quote list in step with live data: each list group is one stock item, found by its group
 * index. Several handlers take messages whose what field is that index. Each one first updates the
 * cached item, either in customItemBundle through itemKeys when the "Custom" setting is on, or in
 * stockItems. It then redraws the row only if it is on screen and its views are still tagged with
 * that index. Quote, chart, full-item and group-result messages share the selected groupId,
 * itemKeys and the editable flag. The compare helpers order numeric strings for sorting.
 */
package com.drateto.function;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.drateto.function.CustomGroupAdapter;
import com.drateto.function.util.AccountUtils;
import com.drateto.function.util.BlinkUtil;
import com.drateto.function.util.CustomListDb;
import com.drateto.function.util.FunctionUtil;
import com.drateto.function.util.GroupUtil;
import com.drateto.telegram.parser.ParseResult;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.GlobalConfig;
import com.drateto.variable.object.NCData;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.trade.ICloudSyncListener;
import com.drateto.variable.object.trade.TradeActivity;
import com.drateto.finance.sqlite.util.PreferenceStore;
import com.drateto.variable.utility.PriceFormatUtils;
import com.drateto.variable.utility.StockItemUtil;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.ActionDialog;
import com.drateto.widget.DiagramNC;
import com.drateto.widget.DiagramSmallNC;
import com.drateto.widget.FinanceListExpanableListView;
import com.drateto.widget.FinanceTextViewSimple;
import com.drateto.widget.InOutBar;
import com.drateto.widget.KBar;
import com.drateto.widget.DratetoButton;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.MultipleOrientationSlidingDrawer;

import java.util.ArrayList;

public class FinanceListFragment extends BaseFragment {

	private View headerView;
	/**
	 * Divides childIndex with integer division in markChangedFields, so it must be nonzero before
	 * the first quote arrives, or the division throws.
	 */
	private int columnWidth;
	private View headerView2;
	private String groupId;
	private ParseResult groupData;
	private ActionDialog groupDialog;
	/**
	 * Group ids, indexed by child position in the group picker and by columnWidth2 in the header
	 * count update.
	 */
	private String[] columnKeys;
	/**
	 * Holds one NCData per group index. ncHandler calls set on it, so the list must already hold
	 * at least group + 1 entries.
	 */
	private ArrayList<NCData> ncDataList;
	private CustomGroupAdapter customAdapter;
	private DratetoButton groupButton;
	private FinanceListExpanableListView listView;
	private AlertExpandableAdapter adapter;
	private MultipleOrientationSlidingDrawer expandedDrawer;
	private ImageView iconView;
	private ImageView expandIcon;
	private int listMode;
	private androidx.core.widget.i scrollHelper;
	private Bundle labelBundle;
	/**
	 * Holds STKItems keyed by the strings in itemKeys and is used when the "Custom" setting is on.
	 * stockHandler always merges into it.
	 */
	private Bundle customItemBundle;
	private String[][] groupFlags;
	/**
	 * Item keys of the selected group, where the array index equals the group position in the
	 * list.
	 */
	private String[] itemKeys;
	/**
	 * Records the code of every item that has received a quote. It is created on the first quote.
	 */
	private Bundle favoriteBundle;
	private String[] cachedIds;
	private String[] columnKeys2;
	private ArrayList<STKItem> stockItems;
	/**
	 * Offset in milliseconds for the staggered redraw messages that quoteHandler posts to
	 * uiHandler.
	 */
	private int delayMillis = 0;
	/**
	 * Set by markChangedFields when any compared field changed, then read and reset by
	 * quoteHandler after the redraw loop.
	 */
	private boolean editable = false;
	private boolean pullDownEnabled = false;
	private int childIndex = 0;
	private boolean hasChanged = false;
	private double lowerBound = 0.0;
	private double upperBound = 2.0;
	private boolean firstVisit = true;
	/**
	 * Number of entries of columnKeys2 that markChangedFields compares.
	 */
	private int columnCount2 = 3;
	/**
	 * Group item-count views. Slot n - 1 belongs to group key "n", which gives five slots for keys
	 * "1" to "5".
	 */
	private TextView[] columnViews = new TextView[5];
	/**
	 * 動畫開/關控制 預設開啟
	 */
	private boolean animateEnabled = true;
	/**
	 * quoteHandler drops every quote while this is false. Picking a group clears it.
	 */
	private boolean customSelectFlag = false;
	private boolean isPortrait = true;
	private boolean dirty = false;
	private boolean isTouched = false;
	private boolean sortOn = false;
	private int scrollPosition = 0;
	private int scrollCheckColumn = 0;
	/**
	 * Index into columnKeys of the group whose header label shows its count.
	 */
	private int columnWidth2 = 0;

	/**
	 * Stored as the tag of each row view. Each inner view's own tag carries the group index it was
	 * last bound to. Handlers compare that tag with msg.what so they never draw onto a row
	 * recycled for another group.
	 */
	private class ItemViewHolder {
		TextView nameView;
		DratetoTextView subNameView;
		LinearLayout rowLayout;
		KBar kBar;
		InOutBar inOutBar;
		TextView bgText;
		DratetoTextView changeView;
		DratetoTextView highView;
		DratetoTextView lowView;
		ImageView upArrow;
		ImageView downArrow;
		ImageView flatIcon;
		FinanceTextViewSimple detailView;
		MultipleOrientationSlidingDrawer drawer;
		View divider;
		ImageView chartIcon;
		ImageView chartIcon2;
		ImageView alertIcon;
		ImageView starIcon;
		ImageView noteIcon;
		ImageView bellIconView;
		ImageView contentImage6;
		DiagramSmallNC miniChart;
		RelativeLayout cardLayout;
		TextView codeText;
		TextView dateView;
	}

	private Handler quoteHandler = new Handler(new Handler.Callback() {
		// Marks changed fields and highlights those in the visible column range
		private void markChangedFields(ItemViewHolder holder, STKItem item, STKItem storedItem) {
			// For example, childIndex 5 and columnWidth 2 give 2 through integer division. The
			// bounds become 2.0 and 4.0, and with columnCount2 at 3 only column 2 can be
			// highlighted.
			float pageIndex = childIndex / columnWidth;
			if (pageIndex == (int) pageIndex) {
				lowerBound = childIndex / columnWidth;
				upperBound = lowerBound + 2.0;
			} else {
				lowerBound = childIndex / columnWidth;
				upperBound = lowerBound + 3.0;
			}
			for (int i = 0; i < columnCount2; i++) {
				// A null incoming value counts as unchanged. Any changed column sets editable, but
				// only columns inside the bounds are highlighted.
				if (StockItemUtil.getFieldValue(item, columnKeys2[i]) != null
						&& !StockItemUtil.getFieldValue(item, columnKeys2[i])
						.equals(StockItemUtil.getFieldValue(storedItem, columnKeys2[i]))) {
					editable = true;
					double column = i;
					if (column >= lowerBound && column <= upperBound) {
						holder.detailView.highlightField(item.code, columnKeys2[i]);
					}
				}
			}
		}

		@Override
		public boolean handleMessage(Message msg) {
			if (!customSelectFlag) {
				return true;
			}
			if (favoriteBundle == null) {
				favoriteBundle = new Bundle();
			}
			// The what field is the group index, and obj holds the incoming quote.
			int group = msg.what;
			STKItem item = (STKItem) msg.obj;
			favoriteBundle.putBoolean(item.code, true);
			if (config.getBoolean("Custom", false)) {
				boolean b = false;
				// In maintenance mode, marks the stored item when it belongs to groupId and its
				// state differs from the incoming one. It then pushes the item to customAdapter.
				if (GlobalConfig.isMaintenance && AccountUtils.isInGroup(activity, groupId, ((STKItem) customItemBundle.getParcelable(itemKeys[group])).code) && !item.state.equals(((STKItem) customItemBundle.getParcelable(itemKeys[group])).state)) {
					((STKItem) customItemBundle.getParcelable(itemKeys[group])).groupMarked = true;
					b = true;
				}
				if (b) {
					customAdapter.updateItem(group, (STKItem) customItemBundle.getParcelable(itemKeys[group]));
				}
			}

			ItemViewHolder holder = null;
			try {
				// Converts the group index to a flat list position. The row is on screen only
				// between the first visible position and that position plus the child count.
				// Off-screen groups skip the drawing and only get their data merged.
				int groupPosition = listView.getFlatListPosition(
						ExpandableListView.getPackedPositionForGroup(group));
				try {
				if (groupPosition >= listView.getFirstVisiblePosition() &&
						groupPosition < listView.getFirstVisiblePosition() + listView.getChildCount()) {
					int visiblePos = groupPosition - listView.getFirstVisiblePosition();
					holder = (ItemViewHolder) listView.getChildAt(visiblePos).getTag();

					//取得UI物件相對應的STKItem
					STKItem stkItem = config.getBoolean("Custom", false) ?
							(STKItem) customItemBundle.getParcelable(itemKeys[group])
							: (STKItem) stockItems.get(group);

					if (animateEnabled) {
						FunctionUtil.startAnimation(
								activity,
								holder.bgText, AnimationResources.push_fade_in_out);
					}

					// Each view is checked against its own tag, so a recycled row is skipped field
					// by field rather than as a whole.
					if ((Integer) holder.inOutBar.getTag() == group) {
						BlinkUtil.updateInOutBar(activity, holder.inOutBar, stkItem);
					}

					if (GlobalConfig.enableCrashReport) {
						if ((Integer) holder.kBar.getTag() == group &&
								(Integer) holder.changeView.getTag() == group &&
								(Integer) holder.highView.getTag() == group &&
								(Integer) holder.highView.getTag() == group &&
								(Integer) holder.downArrow.getTag() == group &&
								(Integer) holder.flatIcon.getTag() == group) {
							BlinkUtil.updateKBarPrices(
									activity,
									stkItem,
									holder.kBar,
									holder.rowLayout,
									holder.changeView, holder.highView, holder.highView,
									holder.flatIcon);
						}
					} else {
						if ((Integer) holder.kBar.getTag() == group) {
							BlinkUtil.updateKBar(
									activity,
									stkItem,
									holder.kBar, holder.rowLayout);
						}
						if ((Integer) holder.changeView.getTag() == group &&
								(Integer) holder.highView.getTag() == group &&
								(Integer) holder.highView.getTag() == group &&
								(Integer) holder.downArrow.getTag() == group &&
								(Integer) holder.flatIcon.getTag() == group) {
							BlinkUtil.updatePrices(
									activity,
									stkItem,
									holder.changeView, holder.highView, holder.highView,
									holder.downArrow,
									holder.flatIcon,
									isPortrait);
						}
					}
					markChangedFields(holder, item, stkItem);
				}
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Merges the incoming quote into whichever store the "Custom" setting selects,
				// matching the read above.
				if (config.getBoolean("Custom", false)) {
					StockItemUtil.merge((STKItem) customItemBundle.getParcelable(itemKeys[group]), item);
				} else {
					StockItemUtil.merge(stockItems.get(group),
							item);
				}

				if (holder != null) {
					delayMillis = 0;
					// Nothing in the loop clears editable, so it runs exactly six times. It posts
					// message 12 at 0, 250, 500, 750, 1000 and 1250 ms and stops when delayMillis
					// reaches 1500.
					while (editable && delayMillis < 1500) {
						STKItem stkItem = config.getBoolean("Custom", false) ?
								(STKItem) customItemBundle.getParcelable(itemKeys[group])
								: (STKItem) stockItems.get(group);

						holder.detailView.setStkItem(stkItem);

						Message msg1 = Message.obtain();
						msg1.what = 12;
						msg1.obj = holder;

						uiHandler.sendMessageDelayed(msg1, delayMillis);
						delayMillis = delayMillis + 250;
					}
					// Reset here so the next quote starts with no changed fields.
					editable = false;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Sits outside the try, so the host is told of every accepted quote even when drawing
			// failed. Quotes dropped by customSelectFlag return earlier and do not reach it.
			host.onQuoteUpdated();
			return true;
		}
	});

	private Handler ncHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			int group = msg.what;
			NCData ncData = (NCData) msg.obj;
			// Stores the chart data before the visibility check, so an off-screen group still
			// shows it when its row is next bound.
			ncDataList.set(group, ncData);
			adapter.setNcDataList(ncDataList);

			int groupPosition = listView.getFlatListPosition(
					ExpandableListView.getPackedPositionForGroup(group));
			try {
				if (groupPosition >= listView.getFirstVisiblePosition() &&
						groupPosition < listView.getFirstVisiblePosition() + listView.getChildCount()) {
					int visiblePos = groupPosition - listView.getFirstVisiblePosition();
					ItemViewHolder h = (ItemViewHolder) listView.getChildAt(visiblePos).getTag();
					if ((Integer) h.detailView.getTag() == group) {
						h.detailView.setNCDatas(ncData);
					}
					if ((Integer) h.miniChart.getTag() == group) {
						// The volume unit and its label depend on the group item's market type
						// together with the data's volumeScale.
						h.miniChart.setVolumeUnit(PriceFormatUtils.getVolumeUnit(((STKItem) adapter.getGroup(group)).marketType,
								ncData.volumeScale));
						h.miniChart.setVolumeUnitText(PriceFormatUtils.getVolumeUnitText(activity,
								((STKItem) adapter.getGroup(group)).marketType,
								ncData.volumeScale));
						h.miniChart.setNCData(ncData);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return true;
		}
	});

	private Handler stockHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			int group = msg.what;
			int groupPosition = listView.getFlatListPosition(
					ExpandableListView.getPackedPositionForGroup(group));
			try {
				STKItem stkItem = (STKItem) msg.obj;
				// Handles a full item, unlike quoteHandler, which handles partial quotes.
				refreshItem(stkItem);

				// Sets the mark on the incoming item before the merge, so it carries into the
				// stored copy.
				if (GlobalConfig.isReady &&
						AccountUtils.isInGroup(activity, groupId, stkItem.code)) {
					stkItem.groupMarked = true;
				}
				// Always merges into customItemBundle, whatever the "Custom" setting is.
				StockItemUtil.merge((STKItem) customItemBundle.getParcelable(itemKeys[group]), stkItem);

				if (groupPosition >= listView.getFirstVisiblePosition() &&
						groupPosition < listView.getFirstVisiblePosition() + listView.getChildCount()) {
					int visiblePos = groupPosition - listView.getFirstVisiblePosition();
					ItemViewHolder h = (ItemViewHolder) listView.getChildAt(visiblePos).getTag();
					//取得UI物件相對應的STKItem
					STKItem stkItem2 = (STKItem) customItemBundle.getParcelable(itemKeys[group]);
					if ((Integer) h.nameView.getTag() == group) {
						if (stkItem2.name != null) {
							h.nameView.setText(FunctionUtil.getDisplayName(stkItem2,
									textProperties));
							h.nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.getTextSize(activity, getResources().getInteger(DimenRes.list_two_line_font_size)));
							h.nameView.invalidate();
						}
					}
					// Requires lowView to carry the group tag as well, although only changeView
					// and highView are updated.
					if ((Integer) h.changeView.getTag() == group &&
							(Integer) h.highView.getTag() == group &&
							(Integer) h.lowView.getTag() == group) {
						h.changeView.setSTKItem(stkItem2);
						h.changeView.invalidate();
						h.highView.setSTKItem(stkItem2);
						h.highView.invalidate();
					}
					if ((Integer) h.inOutBar.getTag() == group) {
						BlinkUtil.updateInOutBar(activity, h.inOutBar, stkItem2);
					}
					if (GlobalConfig.enableCrashReport) {
						if ((Integer) h.kBar.getTag() == group) {
							BlinkUtil.updateKBarPrices(
									activity,
									stkItem2,
									h.kBar,
									h.rowLayout,
									h.changeView, h.highView, h.highView, h.flatIcon);
						}
					} else {
						if ((Integer) h.kBar.getTag() == group) {
							BlinkUtil.updateKBar(
									activity,
									stkItem2,
									h.kBar, h.rowLayout);
						}

						if ((Integer) h.changeView.getTag() == group &&
								(Integer) h.highView.getTag() == group &&
								(Integer) h.downArrow.getTag() == group &&
								(Integer) h.flatIcon.getTag() == group) {
							BlinkUtil.updatePrices(
									activity,
									stkItem2,
									h.changeView, h.highView, h.highView,
									h.downArrow,
									h.flatIcon,
									isPortrait);
						}
					}

					if ((Integer) h.miniChart.getTag() == group) {
						h.miniChart.setItem(stkItem2);
						h.miniChart.setPriceType(DiagramNC.PriceType.PRICE_HIGH_LOW);
					}
					if ((Integer) h.detailView.getTag() == group) {
						h.detailView.setStkItem((STKItem) customItemBundle.getParcelable(itemKeys[group]));
						h.detailView.invalidate();
					}
					if ((Integer) h.codeText.getTag() == group) {
						// Shows the delay text for 3000 ms only if the item needs level 2, the
						// custom setting is on, the item is not real time and codeText has no
						// animation running. The last check keeps repeated messages from
						// restarting it. In every other case the code view is hidden.
						if (GlobalConfig.requiresLevel2(stkItem2) && config.getBoolean("Custom", false)) {
							if (!stkItem2.realTime &&
									h.codeText.getAnimation() == null) {
								BlinkUtil.showDelayText(stkItem2, h.codeText, textProperties.getProperty(
										"DELAY_TEXT", "\u5ef6\u9072"), 3000);
							}
						} else {
							h.codeText.setVisibility(View.GONE);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Runs for every message, visible or not, so the adapter rebinds rows from the merged
			// data.
			adapter.notifyDataSetChanged();

			// Built once, from the third visible row if there is one. startTips still runs on
			// every message.
			if (anchorViews == null) {
				anchorViews = new ArrayList<>();
				if (listView.getChildAt(2) != null) {
					anchorViews.add(0, listView.getChildAt(2).findViewById(IdRes.right_data_textview));
				}
			}
			startTips("FinanceListManagerSimpleV3");
			return true;
		}
	});

	private ExpandableListView.OnGroupClickListener groupClickListener = new ExpandableListView.OnGroupClickListener() {
		@Override
		public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
			// Consumes every group click, so tapping a group never expands or collapses it.
			return true;
		}
	};

	private ExpandableListView.OnChildClickListener childClickListener = new ExpandableListView.OnChildClickListener() {
		@Override
		public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
			customSelectFlag = false;
			// The tapped child position picks the group id, and the choice is saved per account
			// and server address.
			groupId = columnKeys[childPosition];
			PreferenceStore.putString(activity,
					"GID_" + GlobalConfig.account + "_" + GlobalConfig.serverAddress, groupId);
			((TextView) headerView2.findViewById(IdRes.text)).setText(labelBundle.getString(groupId));
			itemKeys = GroupUtil.getGroupItems(activity).getStringArray(groupId);
			// Points to the same array as itemKeys, not a copy.
			cachedIds = itemKeys;
			pullDownEnabled = false;
			listView.setPullDownEnable(pullDownEnabled);
			// The group data is loaded before the list refresh, and the sort column is cleared
			// afterwards.
			loadGroupData();
			refreshList(true);

			if (groupDialog.isShowing()) {
				groupDialog.dismiss();
			}
			setSortColumn(null, false);
			return true;
		}
	};

	private Handler resultHandler = new Handler() {
		// In custom mode, resets each row's third flag to "NO" and saves the group. If groupKey
		// matches the header group, it sets the header label to label(count/max). For example, 7
		// items with a maximum of 50 give "(7/50)" after the label.
		private void updateGroupCount(String groupKey) {
			if (config.getBoolean("Custom", false)) {
				int groupCount = CustomListDb.getMaxCount(groupKey);
				if (groupFlags != null) {
					for (int i = 0; i < groupFlags.length; i++) {
						groupFlags[i][2] = "NO";
					}
				}
				uiHandler.sendEmptyMessage(15);
				CustomListDb.saveGroup(activity, groupKey, groupData.content);
				if (config.getBoolean("Custom", false) && groupKey.equals(columnKeys[columnWidth2])) {
					ArrayList bundles = CustomListDb.getGroups(activity, EnumSet.CustomListType.ALL);
					((TextView) headerView.findViewWithTag("Custom" + columnWidth2))
							.setText(labelBundle.getString(columnKeys[columnWidth2]) + "("
									+ String.valueOf(GroupUtil.getItemCount((String) bundles.get(columnWidth2))) + "/" + groupCount
									+ ")");
				}
			}
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// params[0] is the product name shown in the toast, params[1] is passed on with the
			// GSN, and params[2] is the group key as a number string starting at 1.
			String[] params = (String[]) msg.obj;

			// Computed before the switch, because both cases use the maximum for params[2].
			int groupCount = CustomListDb.getMaxCount(params[2]);
			boolean synced = false;
			switch (msg.what) {
				case 101:
					GroupUtil.updateGroup(activity, msg.getData().getString("GSN"), params[1], null);
					FunctionUtil.updateGroupSerial(activity, msg.getData().getString("GSN"), params[1]);

					// A slot with no count view is passed over, so the save and sync below still run.
					if (columnViews[Integer.valueOf(params[2]) - 1] != null) {
						// Key "3" maps to slot 2. A key outside 1 to 5 throws inside
						// handleMessage.
						columnViews[Integer.valueOf(params[2]) - 1]
								.setText(String.valueOf(GroupUtil.getItemCount(params[2])));
					}

					Toast.makeText(activity,
							String.format(textProperties.getProperty("ADD_PRODUCT_TO_GROUP_COMPLETE"), params[0],
									CustomListDb.getGroupName(activity, params[2])),
							Toast.LENGTH_SHORT).show();
					// Once the group's item count equals its maximum, the slot's frame gets the
					// full background.
					if (GroupUtil.getItemCount(params[2]) == groupCount && columnViews[Integer.valueOf(params[2]) - 1] != null) {
						((FrameLayout) columnViews[Integer.valueOf(params[2]) - 1].getParent())
								.setBackgroundResource(DrawableRes.phone_alarm_d);
					}

					// In landscape, drops the cached name list for this account and server, then
					// reloads the names for groupId.
					if (true == GlobalConfig.isLandscape) {
						PreferenceStore.remove(activity, "LIST_STK_NAME_" + GlobalConfig.account + "_" + GlobalConfig.serverAddress);
						CustomListDb.reloadNames(activity, groupId);
					}

					// Saves groupData under the selected groupId, not under params[2].
					CustomListDb.saveGroup(activity, groupId, groupData.content);

					// Syncs only when the host is a TradeActivity. Both callbacks are empty, so
					// the sync result is not used here.
					if (activity instanceof TradeActivity) {
						((TradeActivity) activity).syncGroup(params[2],
								ICloudSyncListener.ActionType.Edit,
								new ICloudSyncListener() {
									@Override
									public void onSyncSuccess() {

									}

									@Override
									public void onSyncFail(boolean isUploadSuccess, boolean isDownloadSuccess) {

									}
								});
					}
					break;

				case 102:
					GroupUtil.updateGroup(activity, msg.getData().getString("GSN"), params[1], null);
					FunctionUtil.updateGroupSerial(activity, msg.getData().getString("GSN"), params[1]);
					if (true == GlobalConfig.isLandscape) {
						PreferenceStore.remove(activity, "LIST_STK_NAME_" + GlobalConfig.account + "_" + GlobalConfig.serverAddress);
						CustomListDb.reloadNames(activity, groupId);
					}
					String groupKey = params[2];
					if (activity instanceof TradeActivity) {
						// The return value of syncGroup decides whether the local count refresh
						// runs.
						synced = ((TradeActivity) activity).syncGroup(params[2],
								ICloudSyncListener.ActionType.Edit,
								new ICloudSyncListener() {
									@Override
									public void onSyncSuccess() {

									}

									@Override
									public void onSyncFail(boolean isUploadSuccess, boolean isDownloadSuccess) {

									}
								});
					}
					// Runs when the host is not a TradeActivity or syncGroup returned false.
					if (!synced) {
						updateGroupCount(groupKey);
					}
					break;
			}
		}
	};

	private Handler itemHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			STKItem stkItem = (STKItem) msg.obj;
			// Only refreshes the item, with none of the row drawing the other handlers do.
			refreshItem(stkItem);
			return true;
		}
	});

	/**
	 * Closes the open drawer, clears the reference and unlocks list touch. It returns TRUE if a
	 * drawer was open and FALSE otherwise.
	 */
	private Boolean closeExpandedDrawer() {
		MultipleOrientationSlidingDrawer drawer = expandedDrawer;
		if (drawer != null) {
			drawer.closeDrawer();
			expandedDrawer = null;
			listView.setUnlockTouch(false);
			return Boolean.TRUE;
		}
		return Boolean.FALSE;
	}

	private int compareValues(String first, String second, boolean ascending) {
		// Compares with scaleMode 0, so neither value is divided.
		return compareScaledValues(first, second, ascending, 0);
	}

	// scaleMode 1 divides the first value by 1000, 2 the second, 3 both
	private int compareScaledValues(String first, String second, boolean ascending, int scaleMode) {
		Double firstValue;
		try {
			// A value that cannot be parsed counts as 0.0. For example, "1500" and "2" with
			// scaleMode 1 compare as 1.5 and 2.0, which gives -1 when ascending.
			firstValue = Double.parseDouble(first);
		} catch (Exception e) {
			firstValue = 0.0;
		}
		try {
			Double secondValue;
			try {
				secondValue = Double.parseDouble(second);
			} catch (Exception e) {
				secondValue = 0.0;
			}
			if (scaleMode == 1) {
				firstValue = firstValue / 1000.0;
			}
			if (scaleMode == 2) {
				secondValue = secondValue / 1000.0;
			}
			if (scaleMode == 3) {
				firstValue = firstValue / 1000.0;
				secondValue = secondValue / 1000.0;
			}
			if (ascending) {
				return firstValue.compareTo(secondValue);
			}
			// Descending order swaps the operands rather than negating the result.
			return secondValue.compareTo(firstValue);
		} catch (Exception e) {
			return 0;
		}
	}
}
