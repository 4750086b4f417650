/*
 * Shows a list of stock quotes in an expandable list, taken either from a custom group (parcelable
 * items in customItemBundle, addressed through itemKeys) or from the plain stockItems list,
 * depending on the "Custom" flag in config. A successful quote telegram reloads the group through
 * loadGroupData, and single-item updates arrive on itemHandler and go to refreshItem. sortItems
 * copies whichever source is active into cachedItems, sorts it by a column key, and writes the
 * result back to stockItems only in the non-custom case. A long press opens a menu. Its delete
 * action rewrites the group's code list and sends a group-update telegram, and TradeCallback
 * handles the reply by clearing the item's custom flag and posting message 102 to tradeHandler.
 * The back key first leaves edit mode; otherwise it clears every handler queue before navigating
 * away.
 */
package com.drateto.function;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.drateto.function.CustomGroupAdapter;
import com.drateto.function.object.AddCustomListener;
import com.drateto.function.object.AppState;
import com.drateto.function.object.MenuActionListener;
import com.drateto.function.option.ListOptions;
import com.drateto.function.util.ActivityNavigator;
import com.drateto.function.util.FunctionUtil;
import com.drateto.function.util.GroupUtil;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.DeviceInfo;
import com.drateto.variable.object.GlobalConfig;
import com.drateto.variable.object.NCData;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.trade.helper.TradeInfoDialog;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.DiagramSmallNC;
import com.drateto.widget.FinanceListExpanableListView;
import com.drateto.widget.FinanceTextViewSimple;
import com.drateto.widget.InOutBar;
import com.drateto.widget.KBar;
import com.drateto.widget.DratetoButton;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.MultipleOrientationSlidingDrawer;
import com.drateto.widget.toast.ToastManager;

import com.drateto.variable.object.PushManager;
import com.drateto.network.TelegramCallback;
import com.drateto.network.TelegramEvent;
import com.drateto.network.TelegramResponse;
import com.drateto.telegram.request.RequestBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class FinanceListFragment extends BaseFragment {
	private View headerView;
	private View headerView2;
	private TextView titleView;
	/**
	 * Group whose codes are read and saved through GroupUtil; it also travels as the third element
	 * of message 102.
	 */
	private String groupId;
	/**
	 * Keys into labelBundle. GroupListAdapter reads indices 0 to 4, so it needs at least five
	 * entries while that menu is shown.
	 */
	private String[] columnKeys;
	private ExpandableListView groupListView;
	private CustomGroupAdapter customAdapter;
	private DratetoButton actionButton;
	private FinanceListExpanableListView listView;
	private AlertExpandableAdapter adapter;
	private String[] groupNames;
	private boolean isBusy;
	private boolean isRefreshing;
	private ImageView expandIcon;
	private ImageView iconView;
	private int arrowSize;
	private androidx.core.widget.i scrollHelper;
	/**
	 * Maps column keys to display labels; used for the menu children and for the custom header
	 * text.
	 */
	private Bundle labelBundle;
	private Bundle customItemBundle;// 自選股
	/**
	 * Maps an item code to its index in itemKeys; TradeCallback uses it to find the bundle entry
	 * of a deleted item.
	 */
	private Bundle positionBundle;
	/**
	 * Scratch list cleared and refilled on every sortItems call; in custom mode it is the only
	 * holder of the sorted order.
	 */
	private ArrayList<STKItem> cachedItems;
	/**
	 * Keys into customItemBundle and into the PUSH_DATA bundle, by row position. sortItems reads
	 * customItemBundle.size() of them, so it must be at least that long.
	 */
	private String[] itemKeys;
	private LinearLayout container;
	/**
	 * Keyed by item code; a successful delete removes the item's entry.
	 */
	private Bundle favoriteBundle;
	/**
	 * Columns cycled by a group click when autoRefresh is off; index 2 is the first and the
	 * wrap-around target.
	 */
	private String[] columnKeys2;
	private ArrayList<STKItem> stockItems;
	private boolean crossExchangeSwitch = false;
	private boolean isEditMode = false;
	/**
	 * Holds the group name built for the update telegram, replaced by the checkGroupName result
	 * when that is non-null.
	 */
	private String filterText = "";
	private double lowerBound = 0;
	/**
	 * Gate for group clicks: cleared when a detail page is opened, and set back here only when the
	 * clicked item carries an error.
	 */
	private boolean allowClick = true;
	/**
	 * Selects the sort path on column cycling: 0 uses setSortColumn and message 4, any other value
	 * re-sorts and rebuilds the list.
	 */
	private int mode = 0;
	private int columnCount2 = 3;
	private int columnCount = 2;
	/**
	 * When true, a group click opens the stock detail page; when false, it cycles the sort column
	 * instead.
	 */
	private boolean autoRefresh = true;
	private boolean dirty = false;
	private boolean hasPendingRefresh = false;
	private int scrollPosition = 0;
	private int total = 0;
	private boolean reloadRequested = false;

	/**
	 * Row view references for one list row; onItemLongPress uses upArrow as the anchor view for
	 * the long-press menu.
	 */
	private class ItemViewHolder {
		TextView nameView;
		DratetoTextView codeView;
		LinearLayout rowLayout;
		KBar kBar;
		InOutBar inOutBar;
		TextView dateView;
		DratetoTextView highView;
		DratetoTextView changeView;
		DratetoTextView lowView;
		ImageView upArrow;
		ImageView downArrow;
		ImageView flatIcon;
		FinanceTextViewSimple detailView;
		MultipleOrientationSlidingDrawer drawer;
		View divider;
		ImageView starIcon;
		ImageView noteIcon;
		ImageView bellIconView;
		ImageView alertIcon;
		ImageView chartIcon;
		ImageView chartIcon2;
		ImageView extraIcon;
		DiagramSmallNC diagramSmallNC;
		RelativeLayout cardLayout;
		TextView bgText;
		TextView codeText;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			// In edit mode the back key only leaves edit mode, swaps the two icons back and
			// consumes the event; the screen is not left.
			if (isEditMode) {
				isEditMode = false;
				expandIcon.setVisibility(View.GONE);
				iconView.setVisibility(View.VISIBLE);
				scrollHelper.k(0, 0, (int) (ViewUtil.getScreenWidth(activity) * 3.0F / 4.0F), 0, 1500);
				// invalidateViews is called only on SDK 17 or newer, so older devices skip the
				// forced redraw.
				if (DeviceInfo.sdkVersion >= 17) {
					listView.invalidateViews();
				}
				return true;
			}
			// Pending codes are published before the queues are cleared. A null token removes
			// every pending message and runnable from each handler, so no update fires after the
			// fragment starts leaving.
			publishPendingCodes();
			uiHandler.removeCallbacksAndMessages(null);
			pushHandler.removeCallbacksAndMessages(null);
			timerHandler.removeCallbacksAndMessages(null);
			refreshHandler.removeCallbacksAndMessages(null);
			itemHandler.removeCallbacksAndMessages(null);
			goBackOrShowMenu();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Each message must carry an STKItem in obj; that one item is refreshed per message.
	 */
	private Handler itemHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message arg0) {
			STKItem newStkItem = (STKItem) arg0.obj;
			refreshItem(newStkItem);
			return true;
		}
	});

	@Override
	protected void onQuoteUpdate(TelegramEvent tEvent) {
		// Result code 0 reloads the group data; any other code only closes the progress indicator.
		if (tEvent.code == 0) {
			loadGroupData();
		} else {
			host.dismissProgress();
		}

	}

	@Override
	public boolean canSwipeBack() {
		return true;
	}

	/**
	 * Both parameters are final because the anonymous comparator captures them. Each call rebuilds
	 * cachedItems from the active source, so repeated calls never accumulate items.
	 */
	public void sortItems(final String sortKey, final boolean ascending) {
		if (cachedItems == null) {
			cachedItems = new ArrayList<>();
		} else {
			cachedItems.clear();
		}
		// Custom mode reads items from the bundle in itemKeys order; otherwise stockItems is
		// copied element by element.
		if (config.getBoolean("Custom", false)) {
			for (int i = 0; i < customItemBundle.size(); i++) {
				cachedItems.add((STKItem) customItemBundle
						.getParcelable(itemKeys[i]));
			}
		} else {
			for (int i = 0; i < stockItems.size(); i++) {
				cachedItems.add(stockItems.get(i));
			}
		}
		Collections.sort(cachedItems, new Comparator<STKItem>() {
			@Override
			public int compare(STKItem lhs, STKItem rhs) {
				if (sortKey.equals("DEAL")) {
					return compareNumeric(lhs.deal, rhs.deal, ascending);
				} else if (sortKey.equals("UPDN_PRICE")) {
					String lhsStr, rhsStr;
					// The unsigned price gets its sign from upDnFlag: "*" or "+" keep it, "/" or
					// "-" prefix a minus. For example, "1.5" with flag "-" compares as "-1.5".
					// Null or "--" compare as "--", and any other flag also yields "--".
					if (lhs.updnPrice == null || lhs.updnPrice.equals("--")) {
						lhsStr = (lhs.updnPrice == null) ? "--" : lhs.updnPrice;
					} else {
						if (lhs.upDnFlag.equals("*")
								|| lhs.upDnFlag.equals("+")) {
							lhsStr = lhs.updnPrice;
						} else if (lhs.upDnFlag.equals("/")
								|| lhs.upDnFlag.equals("-")) {
							lhsStr = "-" + lhs.updnPrice;
						} else {
							lhsStr = "--";
						}
					}

					if (rhs.updnPrice == null || rhs.updnPrice.equals("--")) {
						rhsStr = (rhs.updnPrice == null) ? "--" : rhs.updnPrice;
					} else {
						if (rhs.upDnFlag.equals("*")
								|| rhs.upDnFlag.equals("+")) {
							rhsStr = rhs.updnPrice;
						} else if (rhs.upDnFlag.equals("/")
								|| rhs.upDnFlag.equals("-")) {
							rhsStr = "-" + rhs.updnPrice;
						} else {
							rhsStr = "--";
						}
					}
					return compareNumeric(lhsStr, rhsStr, ascending);
				} else if (sortKey.equals("RANGE")) {
					// Everything from the first "%" on is dropped, so "2.3%" becomes "2.3" before
					// the sign is applied. Unlike UPDN_PRICE, an unrecognised flag keeps the
					// unsigned value here.
					String lhsStr = lhs.range;
					lhsStr = lhsStr != null && lhsStr.indexOf("%") > -1 ? lhsStr.substring(0,
							lhsStr.indexOf("%")) : lhsStr;
					if (lhsStr == null || lhsStr.equals("--")) {
						lhsStr = (lhsStr == null) ? "--" : lhsStr;
					} else {
						if (lhs.upDnFlag.equals("*")
								|| lhs.upDnFlag.equals("+")) {
							lhsStr = lhsStr;
						} else if (lhs.upDnFlag.equals("/")
								|| lhs.upDnFlag.equals("-")) {
							lhsStr = "-" + lhsStr;
						}
					}

					String rhsStr = rhs.range;
					rhsStr = rhsStr != null && rhsStr.indexOf("%") > -1 ? rhsStr.substring(0,
							rhsStr.indexOf("%")) : rhsStr;
					if (rhsStr == null || rhsStr.equals("--")) {
						rhsStr = (rhsStr == null) ? "--" : rhsStr;
					} else {
						if (rhs.upDnFlag.equals("*")
								|| rhs.upDnFlag.equals("+")) {
							rhsStr = rhsStr;
						} else if (rhs.upDnFlag.equals("/")
								|| rhs.upDnFlag.equals("-")) {
							rhsStr = "-" + rhsStr;
						}
					}

					return compareNumeric(lhsStr, rhsStr, ascending);
				} else if (sortKey.equals("BUY")) {
					return compareNumeric(lhs.buy, rhs.buy, ascending);
				} else if (sortKey.equals("SELL")) {
					return compareNumeric(lhs.sell, rhs.sell, ascending);
				} else if (sortKey.equals("STARTDAY")) {
					// digitFlag records which sides are market "06": 0 for neither, 1 for lhs
					// only, 2 for rhs only (it overwrites 1), and 3 for both. compareNumericScaled
					// receives it.
					int digitFlag = lhs.marketType.equals("06") ? 1 : 0;
					if (rhs.marketType.equals("06")) {
						digitFlag = 2;
					}
					if (lhs.marketType.equals("06")
							&& rhs.marketType.equals("06")) {
						digitFlag = 3;
					}
					return compareNumericScaled(lhs.startDay,
							rhs.startDay, ascending,
							digitFlag);
				} else if (sortKey.equals("VOLUME")) {
					String query = null, query2 = null;
					// Items of type "ZZ" are ranked by their buy field instead of volume; a null
					// type falls back to volume.
					query = lhs.type != null
							&& lhs.type.equals("ZZ") ? lhs.buy : lhs.volume;
					query2 = rhs.type != null
							&& rhs.type.equals("ZZ") ? rhs.buy : rhs.volume;
					int digitFlag = lhs.marketType.equals("06") ? 1 : 0;
					if (rhs.marketType.equals("06")) {
						digitFlag = 2;
					}
					if (lhs.marketType.equals("06") && rhs.marketType.equals("06")) {
						digitFlag = 3;
					}
					return compareNumericScaled(query, query2, ascending, digitFlag);
				} else if (sortKey.equals("CB_VOLUME")) {

					int digitFlag = lhs.marketType.equals("06") ? 1 : 0;
					if (rhs.marketType.equals("06")) {
						digitFlag = 2;
					}
					if (lhs.marketType.equals("06") && rhs.marketType.equals("06")) {
						digitFlag = 3;
					}
					return compareNumericScaled(lhs.cbVolume,
							rhs.cbVolume, ascending, digitFlag);
				} else if (sortKey.equals("CS_VOLUME")) {
					int digitFlag = lhs.marketType.equals("06") ? 1 : 0;
					if (rhs.marketType.equals("06")) {
						digitFlag = 2;
					}
					if (lhs.marketType.equals("06") && rhs.marketType.equals("06")) {
						digitFlag = 3;
					}
					return compareNumericScaled(lhs.csVolume,
							rhs.csVolume, ascending, digitFlag);
				} else if (sortKey.equals("HI")) {
					return compareNumeric(lhs.hi, rhs.hi, ascending);
				} else if (sortKey.equals("LOW")) {
					return compareNumeric(lhs.low, rhs.low, ascending);
				} else if (sortKey.equals("OPEN")) {
					return compareNumeric(lhs.open, rhs.open, ascending);
				} else if (sortKey.equals("FLAP")) {
					// As with RANGE, the text from the first "%" on is removed before the numeric
					// compare, with no sign applied.
					String query = null, query2 = null;
					query = lhs.flap;
					query = query.indexOf("%") > -1 ? query.substring(0,
							query.indexOf("%")) : query;
					query2 = rhs.flap;
					query2 = query2.indexOf("%") > -1 ? query2.substring(0,
							query2.indexOf("%")) : query2;
					return compareNumeric(query, query2, ascending);
				} else if (sortKey.equals("YCLOSE")) {
					return compareNumeric(lhs.yClose, rhs.yClose, ascending);
				} else if (sortKey.equals("DATE")) {

					// Dates are compared as strings, lexicographically; descending order swaps the
					// operands instead of negating the result.
					if (ascending) {
						return lhs.date.compareTo(rhs.date);
					}
					return rhs.date.compareTo(lhs.date);
				} else if (sortKey.equals("SMALL_NC")) {
					// Every pair compares equal, and because Collections.sort is stable the
					// existing order is kept.
					return 0;
				}
				return -79979;
			}
		});

		// Only the plain list is overwritten with the sorted order; custom-mode bundles are left
		// untouched.
		if (!config.getBoolean("Custom", false)) {
			stockItems.clear();
			for (int i = 0; i < cachedItems.size(); i++) {
				stockItems.add(cachedItems.get(i));
			}
		}
	}

	/**
	 * Reply handler for the group-update telegram sent by the delete action. It carries that
	 * action's resolved account, its sequence string and the removed item.
	 */
	public class TradeCallback implements TelegramCallback {
		private String account;
		private String gsn;
		private STKItem item;

		public TradeCallback(String account, String gsn, STKItem item) {
			this.account = account;
			this.gsn = gsn;
			this.item = item;
		}

		@Override
		public void onResponse(TelegramResponse response) {
			// Acts only when both errorCode and resultCode are 0. Any other response closes the
			// progress and shows the server's message, changing nothing else.
			if (response.errorCode == 0
					&& response.resultCode == 0) {
				// The item's index comes from positionBundle by code. The bundle entry at that
				// index gets inCustom cleared and, if an adapter exists, is pushed to it at the
				// same position.
				if (config.getBoolean("Custom")) {
					STKItem clone = (STKItem) customItemBundle
							.getParcelable(itemKeys[positionBundle
									.getInt(item.code)]);
					clone.inCustom = false;
					if (customAdapter != null) {
						customAdapter.updateItem(positionBundle.getInt(item.code),
								clone);
					}
				}
				// The favourite entry is keyed by the code of the bundle item at the same index,
				// not directly by item.code.
				if (favoriteBundle != null) {
					favoriteBundle
							.remove(((STKItem) customItemBundle
									.getParcelable(itemKeys[positionBundle
											.getInt(item.code)])).code);
				}
				// Message 102 carries {name, account, groupId} as obj and the sequence string
				// under "GSN", which tradeHandler reads.
				String[] temp = new String[] { item.name, account, groupId };
				Message msg = new Message();
				msg.what = 102;
				msg.obj = temp;
				Bundle data = new Bundle();
				data.putString("GSN", gsn);
				msg.setData(data);
				tradeHandler.sendMessage(msg);
			} else {
				host.dismissProgress();
				ToastManager.makeText(activity, response.message, null).show();
			}
		}

		@Override
		public void onError() {
			host.dismissProgress();
			ToastManager.makeText(
					activity,
					textProperties
							.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"),
					null).show();
		}
	}

	class ItemLongClickListener implements View.OnLongClickListener {

		STKItem stockItem;
		ImageView itemView;
		private String groupText = "";
		private int itemPosition;

		public ItemLongClickListener(STKItem stkItem, ImageView view, int i) {
			itemPosition = i;
			stockItem = stkItem;
			itemView = view;
		}

		@Override
		public boolean onLongClick(View v) {

			// When the property is "N", the long press is consumed without opening any menu.
			if (configProperties.getProperty("ENABLE_LONGCLICK_SUBMENU", "")
					.equals("N")) {
				return true;
			}
			// The menu is shown first and its action listener is registered right after, through
			// the static ActivityNavigator.
			ActivityNavigator.showLongClickMenu(activity, stockItem, host, config);
			ActivityNavigator.setOnMenuActionListener(
					new MenuActionListener() {
						@Override
						public void onAction(String actionTag, int position) {
							// Rebuilds the group's codes without this item, each one followed by a
							// comma. For example, codes A, B, C with B removed give "A,C,".
							if (actionTag.equals("CUSTOM_DELETE")) {
								String[] keys = GroupUtil
										.getGroupCodes(activity,
												groupId);
								StringBuilder str = new StringBuilder("");
								for (String key : keys) {
									if (!key.equals(stockItem.code)) {
										str.append(key);
										str.append(",");
									}
								}
								// The save result serves as the default account for the reply
								// handler.
								String group = GroupUtil
										.saveGroupCodes(activity, groupId, str.toString());
								host.showProgress();
								// A new sequence string is made from the push manager's counter;
								// the request and TradeCallback share it.
								groupText = FunctionUtil
										.createGsn(PushManager.getInstance().sequence);
								String account = group;
								StringBuilder availableAccounts = new StringBuilder();
								// With multiple groups, every group name is joined and followed by
								// "@", for example "G1@G2@"; otherwise the list stays empty.
								if (GroupUtil.isMultiGroup(activity)) {
									groupNames = GroupUtil
											.getGroupInfo(activity)
											.getGroupNames(false).split("@");
									for (String temp : groupNames) {
										availableAccounts.append(temp);
										availableAccounts.append("@");
									}
								} else {
									availableAccounts.append("");
								}
								// The first argument is true only when the edit-group-name
								// resource is set and GlobalConfig.isConnected is false. The
								// non-short-circuit & evaluates both operands.
								filterText = FunctionUtil
										.buildGroupName(activity
														.getResources()
														.getBoolean(
																BoolRes.IsOpenEditGroupName) & !GlobalConfig.isConnected,
												group,
												availableAccounts.toString());
								// A non-null result replaces both the account given to the
								// callback and the name sent in the request.
								String tempAccount = TradeInfoDialog
										.checkGroupName(filterText);
								if (tempAccount != null) {
									account = tempAccount;
									filterText = tempAccount;
								}
								PublishTelegram
										.getInstance()
										.send("S",
												RequestBuilder
														.getInstance()
														.buildCustomGroupUpdate(activity,
																GlobalConfig.account,
																groupText,
																filterText,
																GroupUtil
																		.getItemParameter(activity,
																				groupId,
																				stockItem.code)),
												new TradeCallback(account,
														groupText, stockItem));

							} else {

								// Every other menu action is passed on with the fragment's current
								// keys, bundles and list.
								FunctionUtil
										.handleMenuAction(activity,
												groupId,
												actionTag,
												itemPosition,
												config,
												itemKeys,
												customItemBundle,
												stockItems,
												host, stockItem, itemView);
							}

						}

					});

			// In custom mode, the header TextView tagged "Custom" plus the column index gets
			// "label(name/accounts)". For example, column 1 updates the view tagged "Custom1".
			ListOptions
					.setOnAddCustomListener(new AddCustomListener() {

						@Override
						public void onAddCustom(String action,
									  int cursorColumn, STKItem item,
									  String name, String availableAccounts) {
							if (config.getBoolean("Custom", false)) {
								((TextView) container
										.findViewWithTag("Custom" + cursorColumn))
										.setText(labelBundle
												.getString(columnKeys[cursorColumn])
												+ "("
												+ name
												+ "/"
												+ availableAccounts
												+ ")");
							}

						}
					});
			return true;
		}

	}

	/**
	 * Fixed menu with one header group and five children whose labels come from columnKeys[0..4]
	 * through labelBundle.
	 */
	private class GroupListAdapter extends BaseExpandableListAdapter {
		@Override
		public int getGroupCount() {
			return 1;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return 5;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return null;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return labelBundle.getString(columnKeys[childPosition]);
		}

		@Override
		public long getGroupId(int groupPosition) {
			return 0;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return 0;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
								 View convertView, ViewGroup parent) {

			// Styling and size are applied only when a view is first inflated; the text is set on
			// every call because views are reused.
			if (convertView == null) {
				convertView = activity.getLayoutInflater().inflate(
						LayoutRes.list_finance_list_manager_group, parent, false);
				((TextView) convertView.findViewWithTag("Text"))
						.setBackgroundResource(android.R.drawable.title_bar);
				((TextView) convertView.findViewWithTag("Text"))
						.setTextColor(0xFFFFFFFF);
				((TextView) convertView.findViewWithTag("Text")).setTextSize(
						TypedValue.COMPLEX_UNIT_DIP, 24);
				convertView
						.setLayoutParams(new AbsListView.LayoutParams(
								AbsListView.LayoutParams.MATCH_PARENT,
								(int) ViewUtil.dpToPixel(activity, 48)));
			}
			((TextView) convertView.findViewWithTag("Text"))
					.setText("自選群組選單");
			return convertView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
								 boolean isLastChild, View convertView, ViewGroup parent) {

			// Child rows reuse the group layout with dark, smaller text. Their label comes from
			// getChild, so childPosition must stay under columnKeys.length.
			if (convertView == null) {
				convertView = activity.getLayoutInflater().inflate(
						LayoutRes.list_finance_list_manager_group, parent, false);
				((TextView) convertView.findViewWithTag("Text"))
						.setTextColor(0xFF000000);
				((TextView) convertView.findViewWithTag("Text")).setTextSize(
						TypedValue.COMPLEX_UNIT_DIP, 20);
				convertView
						.setLayoutParams(new AbsListView.LayoutParams(
								AbsListView.LayoutParams.MATCH_PARENT,
								(int) ViewUtil.dpToPixel(activity, 48)));
			}
			((TextView) convertView.findViewWithTag("Text"))
					.setText((String) getChild(groupPosition, childPosition));
			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	}

	/**
	 * Adapter over the quote rows; items and ncDataList are supplied from outside through the
	 * setters.
	 */
	private class AlertExpandableAdapter extends
			BaseExpandableListAdapter {
		private ArrayList<STKItem> items;
		private ArrayList<NCData> ncDataList;

		/**
		 * Returns null when the list is null or empty; otherwise position must be a valid index.
		 */
		private NCData getNcData(int position) {
			return ncDataList != null
					&& !ncDataList.isEmpty() ? ncDataList
					.get(position) : null;
		}

		/**
		 * If closeSlidingDrawer returns true, the click is consumed and nothing else happens.
		 */
		private void onGroupClick2(int groupPosition) {
			if (closeSlidingDrawer()) {
				return;
			}
			if (allowClick) {
				if (autoRefresh) {
					allowClick = false;
					if (((STKItem) adapter.getGroup(groupPosition)).error != null) {
						allowClick = true;
						return;
					}
					Bundle bundle = new Bundle();
					bundle.putString("FunctionType", "EventManager");
					bundle.putString("FunctionEvent", "StockDetail");
					Bundle config = new Bundle();
					if (FinanceListFragment.this.config.getBoolean("Custom",
							false)) {
						// Custom mode passes a fresh list built in itemKeys order with Custom set
						// to true; otherwise stockItems itself is passed.
						ArrayList<STKItem> itemSet = new ArrayList<>();
						for (String key : itemKeys) {
							itemSet.add((STKItem) customItemBundle.getParcelable(key));
						}
						config.putParcelableArrayList("ItemSet", itemSet);
						config.putBoolean("Custom", true);
					} else {
						config.putParcelableArrayList("ItemSet", stockItems);
					}

					config.putInt("ItemPosition", groupPosition);

					bundle.putBundle("Config", config);

					host.doFunctionEvent(bundle);
				} else {
					// Advances the cycled column and wraps to 2. For example, with five keys the
					// column goes 3, then 4, then 5, which resets to 2.
					columnCount++;
					if (columnCount >= columnKeys2.length) {
						columnCount = 2;
					}
					if (mode == 0) {
						setSortColumn(columnKeys2[columnCount], true);
						uiHandler.sendEmptyMessage(4);
					} else {
						applySortColumn(columnKeys2[columnCount], false, true);
						rebuildSymbolList();
						if (FinanceListFragment.this.config.getBoolean("Custom")) {
							updateCustomList(true);
						} else {
							uiHandler.sendEmptyMessage(0);
						}
					}
					// Message 3 is sent after both sort paths.
					uiHandler.sendEmptyMessage(3);
				}
			}
		}

		private boolean onItemLongPress(ItemViewHolder holder, int position) {
			// The long press is declined, returning false, while a refresh or busy flag is set or
			// the helper check fails.
			if (isRefreshing
					|| isBusy || !scrollHelper.i()) {
				return false;
			}
			ImageView icon = null;
			// The row's upArrow is used as the anchor only when the position is on screen;
			// otherwise a detached ImageView stands in, so the menu still opens.
			if (position >= listView.getFirstVisiblePosition()
					&& position < listView.getFirstVisiblePosition()
							+ listView.getChildCount()) {
				icon = holder.upArrow;
			} else {
				icon = new ImageView(activity);
			}
			new ItemLongClickListener((STKItem) adapter.getGroup(position), icon,
					position).onLongClick(icon);
			return true;
		}

		public void setItems(ArrayList<STKItem> items) {
			this.items = items;
		}

		public void setNcDataList(ArrayList<NCData> list) {
			ncDataList = list;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			// Children come from the PUSH_DATA bundle: the list stored under
			// itemKeys[groupPosition], indexed by childPosition.
			return AppState.bundle.getBundle("PUSH_DATA")
					.getParcelableArrayList(itemKeys[groupPosition])
					.get(childPosition);
		}
	}

}
