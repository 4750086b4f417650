/*
 * Drives the stock detail screen's action bar and side menu for a list of stock items and a
 * selected index. It reads both from FunctionUtil's shared bundle in onCreate and onCreateView and
 * writes them back on each selection. When stockDetailEnabled is set, onCreateView builds the
 * sliding title picker with its item popup, the back and menu buttons, the side menu panel with
 * search, and the upper and lower frame maps from function codes to page indexes. Every selection
 * path updates selectedIndex, the shared bundle and usually the title, then calls onItemBound; the
 * popup, stepping and selectItem paths also rebuild the frame maps and the menu. Menu picks and
 * the back key navigate by build number and back stack contents: they open functions for result,
 * pop to the detail entry, or call the frame hooks that subclasses fill in.
 */
package com.drateto.function;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import com.drateto.finance.sqlite.util.PreferenceStore;
import com.drateto.function.object.AppState;
import com.drateto.function.object.ArgumentKeys;
import com.drateto.function.t9.SearchListenerHolder;
import com.drateto.function.util.ActivityNavigator;
import com.drateto.function.util.AppEventDispatcher;
import com.drateto.function.util.FunctionUtil;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.GlobalConfig;
import com.drateto.variable.object.ItemActionListener;
import com.drateto.variable.object.ItemSelection;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.SettingKeys;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.ActionDialog;
import com.drateto.widget.dialog.DialogHelper;
import com.drateto.widget.MenuPanel;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.SlidingView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Base class of the stock detail screens. Subclasses supply the page content through the empty
 * hooks (onItemBound, onFrameSelected, onUpperFrameSelected, onFrameAvailabilityChanged,
 * onMenuClosed, hasPendingSubPage), while this class keeps the item list, the action bar and the
 * side menu in step with the selected item.
 */
public abstract class StockDetailFragment3 extends BaseFragment {
	/**
	 * Items the picker steps through, read from the items key of the shared bundle in onCreate and
	 * again in onCreateView. onDestroy sets it to null, so the selection methods and
	 * refreshMenuData must not run after that.
	 */
	protected ArrayList<STKItem> stockItems;
	/**
	 * Index into stockItems of the shown item. Each selection path writes it back under the
	 * position key of the shared bundle, together with the item under the item key, so other pages
	 * reading that bundle see the same stock.
	 */
	protected int selectedIndex;

	/**
	 * Item list anchored under the action bar view; it is built in onCreateView and shown only
	 * through message 0 of messageHandler.
	 */
	protected ListPopupWindow popupWindow;
	protected SlidingView slidingView;
	/**
	 * Custom action bar view inflated in onCreateView. onDestroyView sets it to null, which makes
	 * message 0 return without showing the popup.
	 */
	private View contentView;
	/**
	 * Side menu list inside the host's menu panel. setupMenuView binds it to menuAdapter and
	 * menuItemClickListener, and onDestroyView detaches both again.
	 */
	protected ListView menuListView;
	/**
	 * Search window returned by ActivityNavigator.openSearchWindow. Both search listeners dismiss
	 * it after a pick, so it is only set once the search field has been tapped.
	 */
	private PopupWindow dialogWindow;
	protected MenuListAdapter menuAdapter;
	protected PopupListAdapter popupAdapter;
	/**
	 * Dialog built by showDetailMenu; its click handler reads and dismisses this field, so it
	 * always holds the most recent dialog.
	 */
	protected ActionDialog menuDialog;
	protected Bundle extras;
	/**
	 * Maps a function code to its page in the upper frame, filled from the up default functions.
	 * Positions keep counting past "Null" slots, so {"RTDiagram","Null","TechniqueDiagram"} stores
	 * RTDiagram→0 and TechniqueDiagram→2.
	 */
	protected Bundle upperFrameIndexes;
	/**
	 * Same map for the lower frame, filled from the down default functions; menu clicks look codes
	 * up here to pick a lower page.
	 */
	protected Bundle lowerFrameIndexes;

	/**
	 * Gates the whole action bar setup in onCreateView and the back key navigation. It starts
	 * false, so the base class alone builds no action bar and consumes the back key without
	 * acting.
	 */
	protected boolean stockDetailEnabled = false;
	/**
	 * One-shot switch: the next menu click that would close the menu panel clears this flag
	 * instead and leaves the panel open.
	 */
	protected boolean suppressNextMenuClose;

	/**
	 * Passed to the target fragment by sendFunctionCode (request code 200) before back navigation;
	 * nothing is sent while it is null.
	 */
	protected String functionCode = null;
	protected String frameKey = null;
	/**
	 * Collapsed together with slidingView when the quote page asks for a forced collapse; it is
	 * skipped while null.
	 */
	protected SlidingView secondarySlidingView = null;

	/** slidingView under the name the double frame uses (the stock name picker of the action bar). */
	protected SlidingView titleView;
	/**
	 * Opened by a long tap on the technique diagram ("isLongClickTechDiagram"): the frame picks
	 * that entry of its menu once the first answer arrived.
	 */
	protected boolean longClickTechDiagram;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		upperFrameIndexes = new Bundle();
		lowerFrameIndexes = new Bundle();

		// On a fresh start with EventType STOCK_DETAIL or the FromTV flag, the arguments are
		// prepared from config before initState runs; a restored fragment skips that step.
		if (savedInstanceState == null) {
			if (config.getInt("EventType") == EnumSet.EventType.STOCK_DETAIL.ordinal() || config.getBoolean("FromTV")) {
				FunctionUtil.prepareArguments(config);
			}
		}

		initState();

		// A ChartPage in composite mode reads nothing here and keeps its fields as they are. For
		// all others, any exception from the shared bundle read is printed and leaves the fields
		// unchanged, so the adapters show no rows while stockItems is null.
		if (!((this instanceof ChartPage) && composite)) {
			Bundle sharedBundle = FunctionUtil.getSharedBundle();
			try {
				stockItems = sharedBundle.getParcelableArrayList(ArgumentKeys.bundleKeys.items);
				selectedIndex = sharedBundle.getInt(ArgumentKeys.bundleKeys.position);
				extras = sharedBundle.getBundle(ArgumentKeys.bundleKeys.config);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Adapter of the item popup. It reads the outer stockItems and selectedIndex on every call, so
	 * notifyDataSetChanged alone reflects a new list or a new selection.
	 */
	protected class PopupListAdapter extends BaseAdapter {
		
		private class ItemViewHolder {
			DratetoTextView nameView;
		}

		@Override
		public int getCount() {
			// An unset list gives zero rows rather than failing.
			return stockItems == null ? 0 : stockItems.size();
		}

		@Override
		public Object getItem(int position) {
			return stockItems == null ? null : stockItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Rows are recycled through an ItemViewHolder stored as the view tag. Size, gravity and
		 * height are set only when a row is inflated, while the key, highlight and item are set on
		 * every call.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ItemViewHolder holder;
			if (convertView == null) {
				holder = new ItemViewHolder();
				convertView = activity.getLayoutInflater().inflate(LayoutIds.list_stock_detail_popup, parent, false);
				// The description is fixed at inflation, so a recycled row keeps the position it
				// was first inflated for.
				convertView.setContentDescription("TitlePopupWindowList" + position);

				holder.nameView = (DratetoTextView) convertView.findViewWithTag("TextName");
				holder.nameView.setTextSize(ViewUtil.dpToPx(activity, 16));
				holder.nameView.setGravity(Gravity.CENTER);
				holder.nameView.setStkItemKey("NAME");

				convertView.setLayoutParams(new AbsListView.LayoutParams(
						AbsListView.LayoutParams.MATCH_PARENT,
						(int) ViewUtil.dpToPx(activity, 48)
						));

				convertView.setTag(holder);
			}
			else {
				holder = (ItemViewHolder) convertView.getTag();
			}

			holder.nameView.setStkItemKey("NAME");
			// The selected row is drawn in yellow, all others in white.
			holder.nameView.setHighlight(position == selectedIndex ? Color.YELLOW : Color.WHITE, true);

			// Display key: CODE when the item has no name or its type is "11", "12" or "13", NAME
			// otherwise. For example, an item with type "12" and a name still shows its code. Any
			// exception from the checks falls back to CODE.
			try {
				if (((STKItem) getItem(position)).name == null) {
					holder.nameView.setStkItemKey("CODE");
				}
				else if (((STKItem) getItem(position)).type != null && (((STKItem) getItem(position)).type.equals("11") || ((STKItem) getItem(position)).type.equals("12") || ((STKItem) getItem(position)).type.equals("13"))) {
					holder.nameView.setStkItemKey("CODE");
				}
				else {
					holder.nameView.setStkItemKey("NAME");
				}
			}
			catch (Exception e) {
				holder.nameView.setStkItemKey("CODE");
			}
			// The item is set after the key and the view is then redrawn.
			holder.nameView.setSTKItem((STKItem) getItem(position));
			holder.nameView.invalidate();

			return convertView;
		}

		public void setItems(ArrayList<STKItem> items) {
		}
	}

	/**
	 * Side menu adapter over three parallel arrays indexed by menu position. Labels are shown,
	 * codes are dispatched on a click, and flags ("1" or otherwise) decide in
	 * menuItemClickListener whether the function opens as a new page.
	 */
	protected class MenuListAdapter extends BaseAdapter {
		private String[] codes;
		private String[] flags;
		private String[] labels;

		/**
		 * Only labels are given here; setCodes and setFlags must follow before the menu is clicked
		 * or removeCode is used.
		 */
		private MenuListAdapter(String[] labels) {
			this.labels = labels;
		}

		public String[] getCodes() {
			return codes;
		}

		public String[] getFlags() {
			return flags;
		}

		/**
		 * Removes the first position whose code matches from all three arrays so they stay
		 * aligned. For example, codes {A, OddLot, B} with labels {a, o, b} become {A, B} and {a,
		 * b}. It does nothing when any array is null or the code is absent.
		 */
		public void removeCode(String code) {
			if (codes == null || labels == null || flags == null) {
				return;
			}

			for (int i = 0; i < codes.length; i++) {
				if (codes[i].equals(code)) {
					ArrayList<String> codeList = new ArrayList<>(Arrays.asList(codes));
					ArrayList<String> labelList = new ArrayList<>(Arrays.asList(labels));
					ArrayList<String> flagList = new ArrayList<>(Arrays.asList(flags));
					codeList.remove(i);
					labelList.remove(i);
					flagList.remove(i);

					this.codes = new String[codeList.size()];
					this.labels = new String[labelList.size()];
					this.flags = new String[flagList.size()];
					for (int j = 0; j < codeList.size(); j++) {
						this.codes[j] = codeList.get(j);
						this.labels[j] = labelList.get(j);
					}
					for (int j = 0; j < flagList.size(); j++) {
						this.flags[j] = flagList.get(j);
					}

					return;
				}
			}
		}

		public void setCodes(String[] codes) {
			this.codes = codes;
		}

		public void setLabels(String[] labels) {
			this.labels = labels;
		}

		public void setFlags(String[] flags) {
			this.flags = flags;
		}

		@Override
		public int getCount() {
			// Build 1 with the local cache counts codes, any other build counts labels; a null
			// array gives an empty menu.
			if (GlobalConfig.buildNumber == 1 && GlobalConfig.enableLocalCache) {
				return codes != null ? codes.length : 0;
			} else {
				return labels != null ? labels.length : 0;
			}
		}

		@Override
		public Object getItem(int position) {
			return labels[position];
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Row styling (20dp left margin, 20dp text, 48dp height) is applied only on inflation.
		 * Label and content description are set on every call, recycled rows included.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView holder;
			if (convertView == null) {
				convertView = activity.getLayoutInflater().inflate(LayoutIds.list_stock_detail_right_menu, parent, false);

				holder = (TextView) convertView.findViewWithTag("Text");

				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.getLayoutParams();
				params.leftMargin = (int) ViewUtil.dpToPx(activity, 20);
				holder.setLayoutParams(params);
				holder.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(activity, 20));

				convertView.setLayoutParams(new AbsListView.LayoutParams(
						AbsListView.LayoutParams.MATCH_PARENT,
						(int) ViewUtil.dpToPx(activity, 48)));
			}

			((TextView) convertView.findViewWithTag("Text")).setText((String) getItem(position));
			((TextView) convertView.findViewWithTag("Text")).setContentDescription((String) getItem(position));

			return convertView;
		}
	}

	/**
	 * Handler built with a Callback, so it runs on the looper of the thread that creates the
	 * fragment. Message 0 shows the item popup; message 1 turns scrolling back on in the host or
	 * pager depending on build number; other codes are left unhandled.
	 */
	private Handler messageHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// The adapter is refreshed even when the popup cannot be shown below.
				popupAdapter.setItems(stockItems);
				popupAdapter.notifyDataSetChanged();

				// Before onCreateView has built the views, or after onDestroyView, the message is
				// consumed without showing anything.
				if (popupWindow == null || contentView == null) {
					return true;
				}

				// The popup covers the right third of the screen: on a 1080 px wide screen it
				// starts at 720 px and is 360 px wide.
				popupWindow.setHorizontalOffset((int) (ViewUtil.getScreenWidth(activity) * 2f / 3f));
				popupWindow.setWidth((int) (ViewUtil.getScreenWidth(activity) / 3f));
				popupWindow.setAnchorView(contentView);
				popupWindow.show();
				// ListPopupWindow creates its list view in show(), so selection, divider and
				// padding can only be set after that call.
				popupWindow.getListView().setSelection(selectedIndex);

				popupWindow.getListView().setDivider(new ColorDrawable(Color.BLACK));
				popupWindow.getListView().setDividerHeight((int) ViewUtil.dpToPx(activity, 1));
				popupWindow.getListView().setCacheColorHint(0);
				popupWindow.getListView().setPadding(
						(int)ViewUtil.dpToPx(activity, 5),
						0,
						(int)ViewUtil.dpToPx(activity, 5),
						0);

				return true;

			// Build 3 hands the scroll state back to the host fragment with request code 102
			// (Simple, with the Area) or 2 (Medium). Build 1 with the local cache, and build 2,
			// broadcast NOTIFICATION_ENABLE_VIEW_PAGER_SCROLL instead; build 2 does so only when
			// config has a FRAME.
			case 1:
				try {
					if (GlobalConfig.buildNumber == 3) {
						if (config.getBoolean("Simple")) {
							Intent result = new Intent();
							result.putExtra("Area", config.getInt("Area"));
							result.putExtra("ScrollStatus", true);

							getHostFragment().onActivityResult(102, 0, result);
						} else if (config.getBoolean("Medium")) {
							Intent result = new Intent();
							result.putExtra("Scroll", true);

							getHostFragment().onActivityResult(2, 0, result);
						}
					} else if (GlobalConfig.buildNumber == 1 && GlobalConfig.enableLocalCache) {
						Bundle argus = new Bundle();
						argus.putBoolean("IsScroll", true);

						AppState.observers.notifyObservers(EnumSet.ObserverType.NOTIFICATION_ENABLE_VIEW_PAGER_SCROLL, argus, null);
					} else if (GlobalConfig.buildNumber == 2) {
						String frame = config.getString("FRAME");
						if (frame != null) {
							Bundle argus = new Bundle();
							argus.putString("FRAME", frame);
							argus.putBoolean("IsScroll", true);
							AppState.observers.notifyObservers(EnumSet.ObserverType.NOTIFICATION_ENABLE_VIEW_PAGER_SCROLL, argus, null);
						}
					}
				}
				catch (Exception e) {
					// Any exception, such as a missing host fragment, is printed and the message
					// still counts as handled.
					e.printStackTrace();
				}

				return true;

			default:
				return false;
			}
		}
	});

	/**
	 * Public entry for a new item; it routes to the onItemBound hook so subclasses handle every
	 * selection path in one place.
	 */
	public void onStockItemChanged(STKItem item) {
		onItemBound(item);
	}

	/**
	 * Empty hooks for subclasses. menuItemClickListener calls onMenuClosed before routing a click,
	 * calls onUpperFrameSelected and onFrameSelected with page indexes from the frame maps, and
	 * calls onFrameAvailabilityChanged with which frames hold the picked function.
	 */
	protected void onMenuClosed() {
	}

	protected void onFrameSelected(int frameIndex) {
	}

	protected void onUpperFrameSelected(int frameIndex) {
	}

	protected void onFrameAvailabilityChanged(boolean hasUpper, boolean hasLower) {
	}

	/**
	 * Back button of the action bar. It follows the back key in onKeyDown but also stores
	 * BACK_TO_LIST as false, and it does not consult the menu panel or hasPendingSubPage.
	 */
	private View.OnClickListener backClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				// With nothing on the back stack, the host gets a Menu event with Back false
				// instead of a pop.
				if (getPageStack().getBackStackEntryCount() == 0) {
					Bundle args = new Bundle();
					args.putBoolean("Back", false);
					sendEvent("Menu", args);
					PreferenceStore p = new PreferenceStore(activity);
					p.open();
					p.putBoolean(SettingKeys.BACK_TO_LIST, false);
				} else {
					if (GlobalConfig.buildNumber == 0) {
						if (newStockDetail) {
							getPageStack().popBackStack();
						} else {
							// Looks three entries below the top, clamped at the bottom: with 5
							// entries it reads entry 2, with 2 entries entry 0. Popping to that
							// name with flag 0 keeps the entry itself.
							String functionName = getPageStack().getBackStackEntryAt(Math.max(getPageStack().getBackStackEntryCount() - 3, 0)).getName();
							if (!functionName.equals(EnumSet.EventType.FINANCE_LIST_MANAGER.name())) {
								getPageStack().popBackStack(functionName, 0);
							} else {
								// When that entry is the finance list manager, a single entry is
								// popped plainly, otherwise the stack returns to the manager
								// entry; the action bar is reset in both cases.
								if (getPageStack().getBackStackEntryCount() == 1) {
									getPageStack().popBackStack();
								} else {
									getPageStack().popBackStack(EnumSet.EventType.FINANCE_LIST_MANAGER.name(), 0);
								}
								getActionBar().resetActionBar();
							}
						}
					} else {
						// Other builds first store BACK_TO_LIST false and pass functionCode to the
						// target fragment. They then pop plainly when there is no target, send the
						// Menu event when only one entry remains, or else return to the
						// STOCK_DETAIL entry and keep it.
						PreferenceStore p = new PreferenceStore(activity);
						p.open();
						p.putBoolean(SettingKeys.BACK_TO_LIST, false);
						sendFunctionCode();
						if (getTargetFragment() == null) {
							getPageStack().popBackStack();
						} else {
							if (getPageStack().getBackStackEntryCount() == 1) {
								Bundle args = new Bundle();
								args.putBoolean("Back", false);
								sendEvent("Menu", args);
							} else {
								getPageStack().popBackStack(EnumSet.EventType.STOCK_DETAIL.name(), 0);
							}
						}
					}
				}
			} catch (Exception e) {
				// Exceptions during navigation are printed and the click is dropped.
				e.printStackTrace();
			}
		}
	};

	/**
	 * Shows the 功能 list dialog. Labels and codes come from PropertyLoader for the item's market,
	 * type and code, the odd-lot entry is dropped according to the flag bit, and a pick maps the
	 * code to an event type and opens it.
	 */
	public void showDetailMenu(final FragmentActivity activity, STKItem stkItem) {
		String[] options = PropertyLoader.getDetailLabels(activity, stkItem.market, stkItem.type, stkItem.code);
		String[] ids = PropertyLoader.getDetailCodes(activity, stkItem.market, stkItem.type, stkItem.code);

		// flags is parsed as a decimal long, so "16384" has bit 0x4000 set and keeps OddLot while
		// "0" drops it; a non-numeric string makes Long.valueOf throw out of this method.
		if (stkItem.flags != null) {
			// items without the odd-lot flag bit get no odd-lot entry
			if ((Long.valueOf(stkItem.flags) & 0x4000L) == 0) {
				for (int i = 0; i < ids.length; i++) {
					if (ids[i].equals("OddLot")) {
						ArrayList<String> idList = new ArrayList<>(Arrays.asList(ids));
						ArrayList<String> optionsList = new ArrayList<>(Arrays.asList(options));
						idList.remove(i);
						optionsList.remove(i);

						ids = new String[idList.size()];
						options = new String[idList.size()];
						for (int j = 0; j < idList.size(); j++) {
							ids[j] = idList.get(j);
							options[j] = optionsList.get(j);
						}
					}
				}
			}
		}
		// Final copy of the codes array for the listener. Options and codes stay aligned after the
		// removal above, so the dialog position indexes both.
		final String[] codes = ids;
		menuDialog = DialogHelper.Companion.createListDialog(
				activity,
				options,
				PropertyLoader.getTextProperties(activity).getProperty("DETAIL_INFO_TITLE"),
				false,
				new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						String _code = codes[position];

						Bundle argus = new Bundle();
						argus.putString("FunctionType", "EventManager");

						// Codes not matched below leave type null and argus without a
						// FunctionEvent, and still reach the opening step; "999999" dismisses the
						// dialog and returns early.
						EnumSet.EventType type = null;
						if (_code.equals("100023")) {
							// Several targets call host.prepareTransition before opening; the
							// non-build-0 path calls finishTransition after the page has opened.
							host.prepareTransition();

							argus.putString("FunctionEvent", "NewsList");
							type = EnumSet.EventType.STOCK_NEWS_LIST;
						} else if (_code.equals("100024")) {
							argus.putString("FunctionEvent", "DetailQuoteFrame");
							type = EnumSet.EventType.DETAIL_QUOTE_FRAME;
						} else if (_code.equals("100025")) {
							host.prepareTransition();

							argus.putString("FunctionEvent", "TechniqueDiagram");
							type = EnumSet.EventType.TECHNIQUE_DIAGRAM;
						} else if (_code.equals("100026")) {
							host.prepareTransition();

							argus.putString("FunctionEvent", "BestFiveFrame");
							type = EnumSet.EventType.BEST_FIVE_FRAME;
						} else if (_code.equals("100027")) {
							argus.putString("FunctionEvent", "TransactionDetail");
							type = EnumSet.EventType.TRANSACTIONDETAIL;
						} else if (_code.equals("100028")) {
							argus.putString("FunctionEvent", "TransactionDetail");
							// Same event as 100027 but with TODAY set, so one event type serves
							// two entries.
							argus.putBoolean("TODAY", true);
							type = EnumSet.EventType.TRANSACTIONDETAIL;
						} else if (_code.equals("100030")) {
							host.prepareTransition();

							argus.putString("FunctionEvent", "DealVolFrame");
							type = EnumSet.EventType.MINUTE_PRICE;
						} else if (_code.equals("100054")) {
							argus.putString("FunctionEvent", "StockInfoMenu");
							type = EnumSet.EventType.STOCK_INFO_MENU;
						} else if (_code.equals("100130")) {
							host.prepareTransition();

							argus.putString("FunctionEvent", "AlertNotification");
							type = EnumSet.EventType.ALERT_NOTIFICATION;
						} else if (_code.equals("U55") || _code.equals("S16")) {
							host.prepareTransition();

							argus.putString("FunctionEvent", "TrendAnalysis");
							type = EnumSet.EventType.TREND_ANALYSIS;
						} else if (_code.equals("U56") || _code.equals("S17")) {
							host.prepareTransition();

							argus.putString("FunctionEvent", "FinanceAnalysis");
							type = EnumSet.EventType.FINANCE_ANALYSIS;
						} else if (_code.equals("OddLot")) {
							host.prepareTransition();

							argus.putString("FunctionEvent", "OddLotDetail");
							type = EnumSet.EventType.ODD_LOT_DETAIL;
						} else if (_code.equals("999999")) { // cancel
							menuDialog.dismiss();
							return;
						}

						// Build 0 returns the pick to the target fragment as request 100 with
						// result 100, carrying the code, the dialog position and the item
						// position, then pops this page.
						if (GlobalConfig.buildNumber == 0) {
							Fragment targetFragment = getTargetFragment();
							Intent result = new Intent();
							result.putExtra("SelectCode", _code);
							result.putExtra("Index", position);
							result.putExtra("ItemPosition", selectedIndex);
							targetFragment.onActivityResult(100, 100, result);
							getPageStack().popBackStack();
							menuDialog.dismiss();

						} else {
							// Other builds open the page with Composite set inside the
							// fragment_stock_detail_old container, under this frame's key.
							argus.putBoolean("Composite", true);
							FinanceGroupAdapter.openStockDetailPage(
									activity,
									getFrameKey(),
									type,
									argus,
									IdRes.fragment_stock_detail_old);
							host.finishTransition();
							menuDialog.dismiss();
						}
					}
				});
		menuDialog.show();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// When pendingListener is set, the base view creation also runs before the setup; the
		// returned view always comes from the final super call.
		if (pendingListener) {
			super.onCreateView(inflater, container, savedInstanceState);
		}

		// Rereads the shared bundle so that any selection stored since onCreate is used. The setup
		// below requires a non-empty stockItems and an in-range selectedIndex, because
		// setupMenuView and the title read stockItems.get(selectedIndex).
		if (stockDetailEnabled) {
			Bundle sharedBundle = FunctionUtil.getSharedBundle();
			stockItems = sharedBundle.getParcelableArrayList(ArgumentKeys.bundleKeys.items);
			selectedIndex = sharedBundle.getInt(ArgumentKeys.bundleKeys.position);
			extras = sharedBundle.getBundle(ArgumentKeys.bundleKeys.config);
			configProperties = PropertyLoader.getConfigProperties(activity);

			String[] upFunctions = null;
			String[] downFunctions = null;

			// With no items, the defaults of an empty STKItem fill the frame maps.
			if (stockItems != null && !stockItems.isEmpty()) {
				upFunctions = FunctionUtil.getDefaultFunctions(activity, stockItems.get(selectedIndex), "STOCK_DETAIL_FRAME_V2_NEW_UP_DEFAULT_FUNCTIONS");
				downFunctions = FunctionUtil.getDefaultFunctions(activity, stockItems.get(selectedIndex), "STOCK_DETAIL_FRAME_V2_NEW_DOWN_DEFAULT_FUNCTIONS");
			} else {
				upFunctions = FunctionUtil.getDefaultFunctions(activity, new STKItem(), "STOCK_DETAIL_FRAME_V2_NEW_UP_DEFAULT_FUNCTIONS");
				downFunctions = FunctionUtil.getDefaultFunctions(activity, new STKItem(), "STOCK_DETAIL_FRAME_V2_NEW_DOWN_DEFAULT_FUNCTIONS");
			}
			for (int i = 0; i < upFunctions.length; i++) {
				if (!upFunctions[i].equals("Null")) {
					upperFrameIndexes.putInt(upFunctions[i], i);
				}
			}
			for (int i = 0; i < downFunctions.length; i++) {
				if (!downFunctions[i].equals("Null")) {
					lowerFrameIndexes.putInt(downFunctions[i], i);
				}
			}

			/* action bar */
			getActionBar().setHomeEnabled(true);
			getActionBar().setShowTitle(false);
			getActionBar().setTitle(null);
			// Inflated here and handed to the action bar through setCustomView further down.
			contentView = inflater.inflate(LayoutIds.actionbar_stock_detail, container, false);
			if (GlobalConfig.buildNumber == 0) {
				contentView.setBackgroundColor(Color.BLACK);
			}
			slidingView = (SlidingView) contentView.findViewWithTag("SlidingView");
			// titleView and slidingView name the same picker.
			titleView = slidingView;

			// Sliding, which means stepping and opening the popup, is allowed only with more than
			// one item.
			if (stockItems != null && stockItems.size() > 1) {
				slidingView.setEnableSliding(stockItems.size() > 1);
			} else {
				slidingView.setEnableSliding(false);
			}

			slidingView
					.setOnSlidingViewListener(new SlidingView.SlidingListener() {
						@Override
						public void onSlidingStateChanged(boolean opened) {
							// Opening the picker posts message 0 instead of showing the popup
							// directly. Closing it dismisses the popup, and an exception there,
							// such as a popup not yet built, is only printed.
							if (opened) {
								messageHandler.sendEmptyMessage(0);
							} else {
								try {
									popupWindow.dismiss();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}

						@Override
						public void onPreviousRequested() {
							showPreviousItem();
						}

						@Override
						public void onNextRequested() {
							showNextItem();
						}
					});

			StockQuotePageFragment.setPageListener(new StockQuotePageFragment.PageListener() {
				@Override
				public void onItemSelected(int index) {
				}

				@Override
				public void onForceCollapse() {
					// Only the forced collapse acts, folding both pickers; the other callbacks are
					// left empty.
					if (slidingView != null) {
						slidingView.collapse();
					}

					if (secondarySlidingView != null) {
						secondarySlidingView.collapse();
					}
				}

				@Override
				public void onScrolling() {
				}

				@Override
				public void onScrollStopped(int page) {
				}

				@Override
				public void onPageSelected(int position) {
				}
			});

			// Same title rule as the popup rows: the code when the name is null or the type is
			// "11", "12" or "13", otherwise the name.
			if (stockItems != null && !stockItems.isEmpty()) {
				if (stockItems.get(selectedIndex).name == null) {
					slidingView.setTextName(stockItems.get(selectedIndex).code);
				} else if (stockItems.get(selectedIndex).type != null && (stockItems.get(selectedIndex).type.equals("11") || stockItems.get(selectedIndex).type.equals("12") || stockItems.get(selectedIndex).type.equals("13"))) {
					slidingView.setTextName(stockItems.get(selectedIndex).code);
				} else {
					slidingView.setTextName(stockItems.get(selectedIndex).name);
				}
			}


			// Build 0 uses a styled BtnBack one sixth of the screen wide and hides BtnBack2. Other
			// builds keep BtnBack2, and both buttons share backClickListener.
			if (GlobalConfig.buildNumber == 0) {
				contentView.findViewWithTag("BtnBack").setBackgroundResource(DrawableRes.phn_btn_selector_transparent);
				((Button) contentView.findViewWithTag("BtnBack")).setText(textProperties.getProperty("BACK", ""));
				((Button) contentView.findViewWithTag("BtnBack")).setContentDescription("BackBtn");
				((Button) contentView.findViewWithTag("BtnBack")).getLayoutParams().width = (int) ViewUtil.getScreenWidth(activity) / 6;
				contentView.findViewWithTag("BtnBack").setOnClickListener(backClickListener);
				contentView.findViewWithTag("BtnBack2").setVisibility(View.GONE);
			}

			contentView.findViewWithTag("BtnBack2").setOnClickListener(backClickListener);
			((Button) contentView.findViewWithTag("BtnBack2")).setContentDescription("BackBtn2");

			if (GlobalConfig.buildNumber == 0) {
				// Build 0 gives the menu button a width of one sixth of the screen, which
				// setupMenuView subtracts from the panel width.
				contentView.findViewWithTag("BtnMenu").setBackgroundResource(DrawableRes.phn_btn_selector_transparent);
				((Button) contentView.findViewWithTag("BtnMenu")).setText("功能");
				((Button) contentView.findViewWithTag("BtnMenu")).getLayoutParams().width = (int) ViewUtil.getScreenWidth(activity) / 6;
			}

			contentView.findViewWithTag("BtnMenu").setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Special mode and build 0 open the 功能 dialog. Otherwise the side
							// panel toggles, or a toast reports no functions when getDefaultCodes
							// returns null.
							if (isSpecialMode() || GlobalConfig.buildNumber == 0) {
								showDetailMenu((FragmentActivity) activity, stockItems.get(selectedIndex));
							} else {
								STKItem tmp = stockItems.get(selectedIndex);
								String[] codes = FunctionUtil.getDefaultCodes(
										activity,
										tmp.type,
										tmp.market,
										tmp.code);

								if (codes == null) {
									ToastUtil.show(activity, textProperties.getProperty("FUNCTION_NOT_SUPPORT_2", ""));

								} else if (((MenuPanel) host.getMenuPanel()).isOpen()) {
									((MenuPanel) host.getMenuPanel()).close();

								} else {
									((MenuPanel) host.getMenuPanel()).open();
								}
							}
						}
					});
			// The new stock detail layout hides the menu button.
			if (newStockDetail) {
				((Button) contentView.findViewWithTag("BtnMenu")).setVisibility(View.GONE);
			}

			getActionBar().setCustomView(contentView);

			// The popup adapter must exist before the popup is built, and setupMenuView reads
			// BtnMenu from contentView, so both follow the inflation above.
			popupAdapter = new PopupListAdapter();
			popupAdapter.setItems(stockItems);

			setupMenuView();

			// Modal popup: a tap outside dismisses it, and any dismissal collapses the picker so
			// the two stay in step.
			popupWindow = new ListPopupWindow(activity);
			popupWindow.setAdapter(popupAdapter);
			popupWindow.setModal(true);
			popupWindow.setOnItemClickListener(popupItemClickListener);
			popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					slidingView.collapse();
				}
			});
			ColorDrawable cd = new ColorDrawable(0xF0505050);
			popupWindow.setBackgroundDrawable(cd);
		}

		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onDestroyView() {
		// Clearing contentView turns a late message 0 into a no-op. The listeners and the adapter
		// are detached from the popup and from the host's menu panel list, and the shared menu
		// panel is reset.
		super.onDestroyView();

		contentView = null;

		if (popupWindow != null) {
			popupWindow.setOnItemClickListener(null);
		}

		if (menuListView != null) {
			menuListView.setOnItemClickListener(null);
			menuListView.setAdapter(null);
		}

		((MenuPanel) host.getMenuPanel()).reset();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Only a detail opened as the STOCK_DETAIL event clears the shared bundle.
		if (config.getInt("EventType") == EnumSet.EventType.STOCK_DETAIL.ordinal()) {
			FunctionUtil.clearSharedBundle();
		}

		// After this point the selection methods and refreshMenuData cannot run on this fragment.
		this.stockItems = null;
		this.menuAdapter = null;
	}

	/**
	 * Builds the side panel. Its width leaves room for the menu button plus 5dp: a 1080 px screen
	 * with the build-0 button of 180 px and a density of 3 gives 1080 − 180 − 15 = 885 px. It then
	 * wires the search field and fills menuAdapter for the selected item.
	 */
	private void setupMenuView() {
		View menuLayout = ((MenuPanel) host.getMenuPanel()).findView(LayoutIds.sliding_menu_stock_detail);
		ViewGroup.LayoutParams menuLayoutParam = menuLayout.getLayoutParams();
		menuLayoutParam.width = (int) (ViewUtil.getScreenWidth(activity) - contentView.findViewWithTag("BtnMenu").getLayoutParams().width - ViewUtil.dpToPx(activity, 5));
		menuListView = (ListView) menuLayout.findViewWithTag("ListView");

		menuListView.setContentDescription("MenuListView");
		menuListView.setDivider(activity.getApplication().getResources().getDrawable(DrawableRes.bg_sepa_hori));
		menuListView.setOnItemClickListener(menuItemClickListener);

		String type = stockItems.get(selectedIndex).type;
		String market = stockItems.get(selectedIndex).market;
		String code = stockItems.get(selectedIndex).code;

		menuLayout.findViewById(IdRes.search_icon).getLayoutParams().width = (int) ViewUtil.dpToPx(activity, 16);
		menuLayout.findViewById(IdRes.search_icon).getLayoutParams().height = (int) ViewUtil.dpToPx(activity, 16);
		((LinearLayout.LayoutParams) menuLayout.findViewById(IdRes.search_layout_2).getLayoutParams()).leftMargin = (int) ViewUtil.dpToPx(activity, 10);
		((LinearLayout.LayoutParams) menuLayout.findViewById(IdRes.search_layout_2).getLayoutParams()).topMargin = (int) ViewUtil.dpToPx(activity, 5);
		((LinearLayout.LayoutParams) menuLayout.findViewById(IdRes.search_layout_2).getLayoutParams()).rightMargin = (int) ViewUtil.dpToPx(activity, 10);
		((LinearLayout.LayoutParams) menuLayout.findViewById(IdRes.search_layout_2).getLayoutParams()).bottomMargin = (int) ViewUtil.dpToPx(activity, 5);

		ViewUtil.setStyledText(
				(TextView) menuLayout.findViewById(IdRes.search_text),
				textProperties.getProperty("SEARCH"), (int) (ViewUtil.getScreenWidth(activity) - ViewUtil.dpToPx(activity, 40)), ViewUtil.dpToPx(activity, 14), 0xFF777E81);

		menuLayout.findViewById(IdRes.search_layout).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The same pick handling is given twice, to openSearchWindow and to
						// SearchListenerHolder, so either caller leads to the same new detail
						// page.
						dialogWindow = ActivityNavigator.openSearchWindow(activity, host, config, itemSelectListener);

						SearchListenerHolder.setListener(new ItemActionListener() {
							@Override
							public void onItemChosen(STKItem item, int position) {
								try {
									// On build 1 a pick made in landscape is ignored and the
									// window stays open.
									if (GlobalConfig.buildNumber == 1) {
										int orientation = activity.getRequestedOrientation();
										if ((orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)) {
											return;
										}
									}

									// The current detail page (with any page opened over it) is popped
									// first, then a new one is opened with only the picked stock at position 0.
									getPageStack().popBackStackImmediate(EnumSet.EventType.STOCK_DETAIL.name(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
									Bundle than = new Bundle();

									than.putString("FunctionType", "EventManager");
									than.putString("FunctionEvent", "StockDetail");

									Bundle config = new Bundle();
									ArrayList<STKItem> items = new ArrayList<>();
									items.add(item);
									config.putParcelableArrayList("ItemSet", items);
									config.putInt("ItemPosition", 0);
									than.putBundle("Config", config);

									host.openFunction(than);
									dialogWindow.dismiss();
									((MenuPanel) host.getMenuPanel()).close();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

							@Override
							public boolean onItemChosenWithSelection(STKItem item, ItemSelection itemSelection, int position) {
								return false;
							}
						});
					}
				});

		// Build 1 with the local cache takes labels, flags and codes from the getMenu lists, other
		// builds from the getDefault lists; the three arrays must match position by position.
		if (GlobalConfig.buildNumber == 1 && GlobalConfig.enableLocalCache) {
			menuAdapter = new MenuListAdapter(
					FunctionUtil.getMenuLabels(
							activity,
							type,
							market,
							code));
			menuAdapter.setFlags(
					FunctionUtil.getMenuFlags(
							activity,
							type,
							market,
							code));
			menuAdapter.setCodes(
					FunctionUtil.getMenuCodes(
							activity,
							type,
							market,
							code));
		} else {
			menuAdapter = new MenuListAdapter(
					FunctionUtil.getDefaultLabels(
							activity,
							type,
							market,
							code));
			menuAdapter.setFlags(
					FunctionUtil.getDefaultFlags(
							activity,
							type,
							market,
							code));
			menuAdapter.setCodes(
					FunctionUtil.getDefaultCodes(
							activity,
							type,
							market,
							code));
		}

		// The odd-lot entry is removed before the adapter is attached, the same way
		// refreshMenuData does it.
		if (stockItems.get(selectedIndex).flags != null) {
			if ((Long.valueOf(stockItems.get(selectedIndex).flags) & 0x4000L) == 0) {
				menuAdapter.removeCode("OddLot");
			}
		}

		menuListView.setAdapter(menuAdapter);
	}

	/**
	 * Handles a pick in the search window by replacing the current detail with one for the picked
	 * stock.
	 */
	private ItemActionListener itemSelectListener = new ItemActionListener() {
		@Override
		public void onItemChosen(STKItem item, int position) {
			try {
				if (GlobalConfig.buildNumber == 1) {
					int orientation = activity.getRequestedOrientation();
					if ((orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)) {
						return;
					}
				}

				// The pop is inclusive and immediate, so the STOCK_DETAIL entry and everything
				// above it are gone before openFunction adds the new page.
				getPageStack().popBackStackImmediate(EnumSet.EventType.STOCK_DETAIL.name(), FragmentManager.POP_BACK_STACK_INCLUSIVE);

				Bundle than = new Bundle();
				than.putString("FunctionType", "EventManager");
				than.putString("FunctionEvent", "StockDetail");

				Bundle config = new Bundle();
				// The new page gets a one-item list at position 0, so its picker has sliding
				// disabled.
				ArrayList<STKItem> items = new ArrayList<>();
				items.add(item);
				config.putParcelableArrayList("ItemSet", items);
				config.putInt("ItemPosition", 0);
				than.putBundle("Config", config);

				host.openFunction(than);
				// The search window is dismissed and the side panel closed only after the new page
				// has been opened.
				dialogWindow.dismiss();
				((MenuPanel) host.getMenuPanel()).close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public boolean onItemChosenWithSelection(STKItem item, ItemSelection itemSelection, int position) {
			return false;
		}
	};

	/**
	 * Picking another row in the popup selects that item; picking the row already shown only hides
	 * the keyboard and leaves the popup open.
	 */
	protected AdapterView.OnItemClickListener popupItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (selectedIndex != position) {
				// The popup is dismissed before the state changes, which also collapses the picker
				// through the dismiss listener.
				popupWindow.dismiss();
				selectedIndex = position;

				Bundle sharedBundle = FunctionUtil.getSharedBundle();
				sharedBundle.putInt(ArgumentKeys.bundleKeys.position, selectedIndex);

				STKItem item = stockItems.get(selectedIndex);
				sharedBundle.putParcelable(ArgumentKeys.bundleKeys.item, item);

				if (stockItems.get(selectedIndex).name == null) {
					slidingView.setTextName(item.code);
				} else if (item.type != null && (item.type.equals("11") || item.type.equals("12") || item.type.equals("13"))) {
					slidingView.setTextName(item.code);
				} else {
					slidingView.setTextName(item.name);
				}

				Fragment targetFragment = getTargetFragment();

				if (targetFragment != null) {
					// Only build 2 reports the new position to the target fragment, as request
					// 1004.
					if (GlobalConfig.buildNumber == 2) {
						Intent result = new Intent();
						result.putExtra("ItemPosition", selectedIndex);
						targetFragment.onActivityResult(1004, 0, result);
					}
				}

				// The hook runs first so subclasses bind the item; then the frame maps and the
				// menu are rebuilt for it.
				onStockItemChanged(item);
				updateFrameIndexes();
				refreshMenuData();
			}
			FunctionUtil.hideKeyboard(activity, view);
		}
	};

	/**
	 * Routes a side menu pick. The code is dispatched to AppEventDispatcher, then the build number
	 * and the top of the back stack decide whether the function opens as a new page, the stack
	 * pops back to the detail, or a frame page is selected through the hooks.
	 */
	private AdapterView.OnItemClickListener menuItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Copies of codes and flags, so that a menu refresh during handling does not change
			// what this click reads.
			final String[] codes = Arrays.copyOf(menuAdapter.getCodes(), menuAdapter.getCodes().length);
			AppEventDispatcher.getInstance().dispatch(codes[position]);

			final String[] flags = Arrays.copyOf(menuAdapter.getFlags(), menuAdapter.getFlags().length);

			String functionName = null;
			try {
				// Name of the top back stack entry, or null when the stack is empty, because
				// getBackStackEntryAt(-1) throws and the exception is swallowed.
				functionName = getPageStack().getBackStackEntryAt(getPageStack().getBackStackEntryCount() - 1).getName();
			} catch (Exception e) {
			}
			onMenuClosed();

			if (GlobalConfig.buildNumber == 1 && GlobalConfig.enableLocalCache) {
				// Comma-separated codes that open in a new window on build 1 with the local cache.
				String newWindowProperty = configProperties.getProperty("STOCK_DETAIL_FRAME_V1_NEW_OPEN_NEW_WINDOW");
				String[] newWindows = newWindowProperty.split(",");

				// page of the chosen function in the frame order, -1 if it is not there
				int pageIndex = -1;
				// Page of the code in the frame order, where any BestFiveFrame code matches
				// BestFiveFrame or BestFiveFrame2. Order {"RTDiagram","BestFiveFrame2"} with
				// "BestFiveFrame" gives 1; a code missing from the order leaves -1.
				String[] defaultOrder = FunctionUtil.getFrameOrder(activity, stockItems.get(selectedIndex));
				for (int i = 0; i < defaultOrder.length; i++) {
					if (codes[position].startsWith("BestFiveFrame")) {
						if (defaultOrder[i].equals("BestFiveFrame") || defaultOrder[i].equals("BestFiveFrame2")) {
							pageIndex = i;
							break;
						}
					} else {
						if (codes[position].equals(defaultOrder[i])) {
							pageIndex = i;
							break;
						}
					}
				}

				Set<String> newWindowCodes = new HashSet<>();
				for (int i = 0; i < newWindows.length; i++) {
					newWindowCodes.add(newWindows[i]);
				}

				// Another page is on top of the detail. New-window codes open over it with this
				// fragment as target; other codes tell the content frame's target to switch to
				// pageIndex and then pop back to the detail.
				if (functionName != null && !functionName.equalsIgnoreCase(EnumSet.EventType.STOCK_DETAIL.name())) {
					if (suppressNextMenuClose) {
						suppressNextMenuClose = false;
					} else {
						((MenuPanel) host.getMenuPanel()).close();
					}

					if (newWindowCodes.contains(codes[position])) {
						// Marks in AppState that the function is opened from the stock detail
						// frame, before it opens.
						AppState.status.putBoolean(ArgumentKeys.bundleKeys.stockDetailFlag, true);

						Bundle argus = new Bundle();
						argus.putString("FunctionType", "EventManager");
						argus.putString("FunctionEvent", codes[position]);

						Bundle config = new Bundle();
						config.putParcelableArrayList("ItemSet", stockItems);
						config.putInt("ItemPosition", selectedIndex);
						config.putParcelable("stkItem", stockItems.get(selectedIndex));
						config.putBoolean("IsStockDetailFrame", true);

						argus.putBundle("Config", config);
						host.openFunctionForResult(argus, 100, StockDetailFragment3.this);
					} else {
						Fragment contentFirstPage = getPageStack().findFragmentById(IdRes.content_frame);
						if (contentFirstPage.getTargetFragment() != null) {
							Intent result = new Intent();
							result.putExtra("IsNeedChangePage", true);
							result.putExtra("TempPage", pageIndex);
							// The result carries IsNeedChangePage and TempPage under the target
							// request code of the fragment in content_frame.
							contentFirstPage.getTargetFragment().onActivityResult(contentFirstPage.getTargetRequestCode(), 0, result);
						}

						onUpperFrameSelected(pageIndex);

						// A single entry is popped plainly; otherwise the stack returns to the
						// STOCK_DETAIL entry and keeps it.
						if (getPageStack().getBackStackEntryCount() == 1) {
							getPageStack().popBackStack();
						} else {
							getPageStack().popBackStack(EnumSet.EventType.STOCK_DETAIL.name(), 0);
						}
					}

					return;
				}

				// The detail itself is on top: new-window codes open as above, other codes only
				// select their upper page and close the panel.
				if (newWindowCodes.contains(codes[position])) {
					if (suppressNextMenuClose) {
						suppressNextMenuClose = false;
					} else {
						((MenuPanel) host.getMenuPanel()).close();
					}

					AppState.status.putBoolean(ArgumentKeys.bundleKeys.stockDetailFlag, true);

					Bundle argus = new Bundle();
					argus.putString("FunctionType", "EventManager");
					argus.putString("FunctionEvent", codes[position]);

					Bundle config = new Bundle();
					config.putParcelableArrayList("ItemSet", stockItems);
					config.putInt("ItemPosition", selectedIndex);
					config.putParcelable("stkItem", stockItems.get(selectedIndex));
					config.putBoolean("IsStockDetailFrame", true);

					argus.putBundle("Config", config);
					host.openFunctionForResult(argus, 100, StockDetailFragment3.this);
				} else {
					onUpperFrameSelected(pageIndex);
					((MenuPanel) host.getMenuPanel()).close();
				}
				return;

			} else {
				// Other builds with another page on top: when that page already is the picked
				// technique diagram or info menu, the panel just closes.
				if (functionName != null && !functionName.equalsIgnoreCase(EnumSet.EventType.STOCK_DETAIL.name())) {
					if ((functionName.equals(EnumSet.EventType.TECHNIQUE_DIAGRAM.name()) && codes[position].equals("TechniqueDiagram")) || (functionName.equals(EnumSet.EventType.STOCK_INFO_MENU.name()) && codes[position].equals("StockInfoMenu"))) {
						((MenuPanel) host.getMenuPanel()).close();
						return;
					}
					if (suppressNextMenuClose) {
						suppressNextMenuClose = false;
					} else {
						((MenuPanel) host.getMenuPanel()).close();
					}

					// Flag "1" opens the function with Back false and the detail's own target
					// fragment as target. Other codes store the pages to show in the preferences
					// and pop back to the detail.
					if (flags[position].equals("1")) {
						AppState.status.putBoolean(ArgumentKeys.bundleKeys.stockDetailFlag, true);

						Bundle argus = new Bundle();
						argus.putString("FunctionType", "EventManager");
						argus.putString("FunctionEvent", codes[position]);

						Bundle config = new Bundle();
						config.putParcelableArrayList("ItemSet", stockItems);
						config.putInt("ItemPosition", selectedIndex);
						config.putParcelable("stkItem", stockItems.get(selectedIndex));
						config.putBoolean("IsStockDetailFrame", true);
						config.putBoolean("Back", false);

						argus.putBundle("Config", config);
						host.openFunctionForResult(argus, 100, getTargetFragment());
					} else {
						PreferenceStore p = new PreferenceStore(activity);
						p.open();
						int windowStatus;
						windowStatus = AppState.status.getInt(ArgumentKeys.bundleKeys.windowStatus);
						boolean upper = false;
						boolean lower = false;
						// The upper and lower current pages come from the frame maps; a code found
						// in neither map stores nothing and keeps the window status.
						if (upperFrameIndexes.containsKey(codes[position])) {
							p.putInt("StockDetailFrameUpCurrentPage", upperFrameIndexes.getInt(codes[position]));
							upper = true;
						}
						if (lowerFrameIndexes.containsKey(codes[position])) {
							p.putInt("StockDetailFrameDownCurrentPage", lowerFrameIndexes.getInt(codes[position]));
							lower = true;
						}
						if (upper || lower) {
							Bundle extras = new Bundle();
							// window status: 0 upper only, 1 lower only, 2 both
							if (upper && lower) {
								// A code found in both maps gives status 2. Status and preference
								// are written only when the status actually changes.
								if (windowStatus != 2) {
									AppState.status.putInt(ArgumentKeys.bundleKeys.windowStatus, 2);
									p.putInt("StockDetailFrameWindowStatus", 2);
								}
							} else if (upper && !lower) {
								if (windowStatus != 0) {
									AppState.status.putInt(ArgumentKeys.bundleKeys.windowStatus, 0);
									p.putInt("StockDetailFrameWindowStatus", 0);
								}
							} else if (!upper && lower) {
								if (windowStatus != 1) {
									AppState.status.putInt(ArgumentKeys.bundleKeys.windowStatus, 1);
									p.putInt("StockDetailFrameWindowStatus", 1);
								}
							}
						}

						if (getPageStack().getBackStackEntryCount() == 1) {
							getPageStack().popBackStack();
						} else {
							getPageStack().popBackStack(EnumSet.EventType.STOCK_DETAIL.name(), 0);
						}
					}

					return;
				}

				// The detail is on top: a flag "1" code opens as a new page with this fragment as
				// target. The bounds check stops shorter flag or code arrays from failing here.
				if (position < flags.length && position < codes.length) {
					if (flags[position].equals("1")) {
						if (suppressNextMenuClose) {
							suppressNextMenuClose = false;
						} else {
							((MenuPanel) host.getMenuPanel()).close();
						}

						try {
							AppState.status.putBoolean(ArgumentKeys.bundleKeys.stockDetailFlag, true);

							Bundle argus = new Bundle();
							argus.putString("FunctionType", "EventManager");
							argus.putString("FunctionEvent", codes[position]);

							Bundle config = new Bundle();
							config.putParcelableArrayList("ItemSet", stockItems);
							config.putInt("ItemPosition", selectedIndex);
							config.putParcelable("stkItem", stockItems.get(selectedIndex));
							config.putBoolean("IsStockDetailFrame", true);
							argus.putBundle("Config", config);

							host.openFunctionForResult(argus, 100, StockDetailFragment3.this);
						} catch (Exception e) {
							e.printStackTrace();
						}
						return;
					}
				}
			}

			// Frame selection for all remaining cases. Both frames default to available;
			// BestFiveDiagram and DiagramDetail keep both and pick fixed pages, while other codes
			// are available only where the maps hold them.
			boolean hasUpperFrame = true;
			boolean hasLowerFrame = true;
			boolean frameOption = false;

			if (position < codes.length) {
				if (!codes[position].equalsIgnoreCase("BestFiveDiagram") && !codes[position].equalsIgnoreCase("DiagramDetail")) {
					hasUpperFrame = upperFrameIndexes.containsKey(codes[position]);
					hasLowerFrame = lowerFrameIndexes.containsKey(codes[position]);
				} else {
					frameOption = true;
				}

				// Subclasses learn the availability before any page is selected.
				onFrameAvailabilityChanged(hasUpperFrame, hasLowerFrame);

				if (hasUpperFrame) {
					if (frameOption) {
						// BestFiveDiagram and DiagramDetail show the RTDiagram page above.
						// Bundle.getInt gives 0 for a missing key, so an absent code selects page
						// 0.
						onUpperFrameSelected(upperFrameIndexes.getInt("RTDiagram"));
					} else {
						onUpperFrameSelected(upperFrameIndexes.getInt(codes[position]));
					}
				}

				if (hasLowerFrame) {
					if (frameOption) {
						// DiagramDetail shows DetailQuoteFrame below; BestFiveDiagram takes
						// BestFiveFrame, else BestFiveFrame2, else no lower page.
						if (codes[position].equalsIgnoreCase("DiagramDetail")) {
							onFrameSelected(lowerFrameIndexes.getInt("DetailQuoteFrame"));
						} else if (lowerFrameIndexes.containsKey("BestFiveFrame")) {
							onFrameSelected(lowerFrameIndexes.getInt("BestFiveFrame"));
						} else if (lowerFrameIndexes.containsKey("BestFiveFrame2")) {
							onFrameSelected(lowerFrameIndexes.getInt("BestFiveFrame2"));
						}
					} else if (isSingleFrame()) {
						// A single frame has no lower pages: the page opens in the detail's container,
						// as the 功能 dialog opens it (DealVolFrame as MINUTE_PRICE), and loads once.
						Bundle argus = new Bundle();
						argus.putBoolean("Composite", true);
						argus.putBoolean("Reload", true);
						FinanceGroupAdapter.openStockDetailPage(activity, getFrameKey(), codes[position].equals("DealVolFrame") ? EnumSet.EventType.MINUTE_PRICE : EnumSet.EventType.fromEventName(codes[position]), argus, IdRes.fragment_stock_detail_old);
					} else {
						// A frame that is not single selects the lower page by the code's index in
						// lowerFrameIndexes.
						onFrameSelected(lowerFrameIndexes.getInt(codes[position]));
					}
				}

				/* close menu */
				((MenuPanel) host.getMenuPanel()).close();

			}
			// The keyboard is hidden for every click that reaches this point, including positions
			// beyond the codes.
			FunctionUtil.hideKeyboard(activity, view);
		}
	};

	/**
	 * Selects an item by index for subclasses: it stores the item in the shared bundle, reports it
	 * on build 2, runs the hook, and rebuilds the frame maps and the menu. The title takes the
	 * name directly here, without the code rule used on the other paths; index must lie within
	 * stockItems.
	 */
	protected void selectItem(int index) {
		selectedIndex = index;

		Bundle sharedBundle = FunctionUtil.getSharedBundle();
		sharedBundle.putInt(ArgumentKeys.bundleKeys.position, selectedIndex);

		STKItem item = stockItems.get(selectedIndex);
		sharedBundle.putParcelable(ArgumentKeys.bundleKeys.item, item);

		if (slidingView != null) {
			slidingView.setTextName(stockItems.get(selectedIndex).name);
		}

		Fragment targetFragment = getTargetFragment();
		if (targetFragment != null) {
			if (GlobalConfig.buildNumber == 2) {
				Intent result = new Intent();
				result.putExtra("ItemPosition", selectedIndex);
				targetFragment.onActivityResult(1004, 0, result);
			}
		}

		onItemBound(item);
		updateFrameIndexes();
		refreshMenuData();
		FunctionUtil.hideKeyboard(activity, contentView);
	}

	/**
	 * Steps forward with wrap-around: with 3 items, index 2 goes to 0 and index 0 goes to 1. A
	 * list of one item or none leaves everything unchanged.
	 */
	protected void showNextItem() {
		if (stockItems != null && stockItems.size() > 1) {
			selectedIndex = (selectedIndex == (stockItems.size() - 1)) ? 0 : ++selectedIndex;

			Bundle sharedBundle = FunctionUtil.getSharedBundle();
			sharedBundle.putInt(ArgumentKeys.bundleKeys.position, selectedIndex);

			STKItem item = stockItems.get(selectedIndex);
			sharedBundle.putParcelable(ArgumentKeys.bundleKeys.item, stockItems.get(selectedIndex));

			if (slidingView != null) {
				if (stockItems.get(selectedIndex).name == null) {
					slidingView.setTextName(stockItems.get(selectedIndex).code);
				} else if (stockItems.get(selectedIndex).type != null && (stockItems.get(selectedIndex).type.equals("11") || stockItems.get(selectedIndex).type.equals("12") || stockItems.get(selectedIndex).type.equals("13"))) {
					slidingView.setTextName(stockItems.get(selectedIndex).code);
				} else {
					slidingView.setTextName(stockItems.get(selectedIndex).name);
				}
			}

			Fragment targetFragment = getTargetFragment();
			if (targetFragment != null) {
				if (GlobalConfig.buildNumber == 2) {
					Intent result = new Intent();
					result.putExtra("ItemPosition", selectedIndex);
					targetFragment.onActivityResult(1004, 0, result);
				}
			}

			onStockItemChanged(item);
			updateFrameIndexes();
			// Build 0 keeps its menu unchanged on a step.
			if (GlobalConfig.buildNumber != 0) {
				refreshMenuData();
			}

			FunctionUtil.hideKeyboard(activity, contentView);
		}
	}

	/**
	 * Steps back with wrap-around: with 3 items, index 0 becomes 3 − 1 = 2 and index 2 becomes 1.
	 */
	protected void showPreviousItem() {
		if (stockItems != null && stockItems.size() > 1) {
			selectedIndex = ((selectedIndex == 0) ? stockItems.size() : selectedIndex) - 1;

			Bundle sharedBundle = FunctionUtil.getSharedBundle();
			sharedBundle.putInt(ArgumentKeys.bundleKeys.position, selectedIndex);

			STKItem item = stockItems.get(selectedIndex);
			sharedBundle.putParcelable(ArgumentKeys.bundleKeys.item, item);

			if (slidingView != null) {
				if (stockItems.get(selectedIndex).name == null) {
					slidingView.setTextName(stockItems.get(selectedIndex).code);
				} else if (stockItems.get(selectedIndex).type != null && (stockItems.get(selectedIndex).type.equals("11") || stockItems.get(selectedIndex).type.equals("12") || stockItems.get(selectedIndex).type.equals("13"))) {
					slidingView.setTextName(stockItems.get(selectedIndex).code);
				} else {
					slidingView.setTextName(stockItems.get(selectedIndex).name);
				}
			}

			Fragment targetFragment = getTargetFragment();
			if (targetFragment != null) {
				if (GlobalConfig.buildNumber == 2) {
					Intent result = new Intent();
					result.putExtra("ItemPosition", selectedIndex);
					targetFragment.onActivityResult(1004, 0, result);
				}
			}

			onStockItemChanged(item);
			updateFrameIndexes();
			if (GlobalConfig.buildNumber != 0) {
				refreshMenuData();
			}

			FunctionUtil.hideKeyboard(activity, contentView);
		}
	}

	/**
	 * Rebuilds the side menu for the selected item on the UI thread, at once when already on it
	 * and posted otherwise. Exceptions from scheduling are printed; exceptions inside the runnable
	 * are not caught here.
	 */
	protected void refreshMenuData() {
		try {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					String type = stockItems.get(selectedIndex).type;
					String market = stockItems.get(selectedIndex).market;
					String code = stockItems.get(selectedIndex).code;

					// Flags, labels and codes are replaced together from the same source as in
					// setupMenuView, so the three arrays are aligned before removeCode runs on
					// them.
					if (GlobalConfig.buildNumber == 1 && GlobalConfig.enableLocalCache) {
						menuAdapter.setFlags(
								FunctionUtil.getMenuFlags(
										activity,
										type,
										market,
										code));
						menuAdapter.setLabels(
								FunctionUtil.getMenuLabels(
										activity,
										type,
										market,
										code));
						menuAdapter.setCodes(
								FunctionUtil.getMenuCodes(
										activity,
										type,
										market,
										code));
					} else {
						menuAdapter.setFlags(
								FunctionUtil.getDefaultFlags(
										activity,
										type,
										market,
										code));
						menuAdapter.setLabels(
								FunctionUtil.getDefaultLabels(
										activity,
										type,
										market,
										code));
						menuAdapter.setCodes(
								FunctionUtil.getDefaultCodes(
										activity,
										type,
										market,
										code));
					}

					if (stockItems.get(selectedIndex).flags != null) {
						if ((Long.valueOf(stockItems.get(selectedIndex).flags) & 0x4000L) == 0) {
							menuAdapter.removeCode("OddLot");
						}
					}

					// The adapter is notified after the odd-lot removal, so the list redraws with
					// the final arrays.
					menuAdapter.notifyDataSetChanged();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * When a subclass returns true, the back key still sends functionCode but does not pop.
	 */
	protected boolean hasPendingSubPage() {
		return false;
	}

	/**
	 * Only build 2 recomputes the frame maps. Entries are added or overwritten by code, and keys
	 * of the previous item that the new lists lack stay in the maps.
	 */
	protected void updateFrameIndexes() {
		if (GlobalConfig.buildNumber == 2) {
			String[] upFunctions = null;
			String[] downFunctions = null;

			if (stockItems == null) {
				upFunctions = FunctionUtil.getDefaultFunctions(activity, new STKItem(), "STOCK_DETAIL_FRAME_V2_NEW_UP_DEFAULT_FUNCTIONS");
				downFunctions = FunctionUtil.getDefaultFunctions(activity, new STKItem(), "STOCK_DETAIL_FRAME_V2_NEW_DOWN_DEFAULT_FUNCTIONS");
			} else {
				upFunctions = FunctionUtil.getDefaultFunctions(activity, stockItems.get(selectedIndex), "STOCK_DETAIL_FRAME_V2_NEW_UP_DEFAULT_FUNCTIONS");
				downFunctions = FunctionUtil.getDefaultFunctions(activity, stockItems.get(selectedIndex), "STOCK_DETAIL_FRAME_V2_NEW_DOWN_DEFAULT_FUNCTIONS");
			}
			for (int i = 0; i < upFunctions.length; i++) {
				if (!upFunctions[i].equals("Null")) {
					upperFrameIndexes.putInt(upFunctions[i], i);
				}
			}
			for (int i = 0; i < downFunctions.length; i++) {
				if (!downFunctions[i].equals("Null")) {
					lowerFrameIndexes.putInt(downFunctions[i], i);
				}
			}
		}
	}

	/**
	 * Moves the selection without notifying the target fragment and without rebuilding the frame
	 * maps or the menu; only the shared bundle, the title and onItemBound follow.
	 */
	public void selectItemSilently(int index) {
		selectedIndex = index;

		Bundle sharedBundle = FunctionUtil.getSharedBundle();
		sharedBundle.putInt(ArgumentKeys.bundleKeys.position, selectedIndex);

		STKItem item = stockItems.get(selectedIndex);
		sharedBundle.putParcelable(ArgumentKeys.bundleKeys.item, item);

		if (slidingView != null) {
			if (stockItems.get(selectedIndex).name == null) {
				slidingView.setTextName(item.code);
			} else if (item.type != null && (item.type.equals("11") || item.type.equals("12") || item.type.equals("13"))) {
				slidingView.setTextName(item.code);
			} else {
				slidingView.setTextName(item.name);
			}
		}

		onItemBound(item);
	}

	/**
	 * Hands functionCode to the target fragment as request 200 with a FUNCTION_CODE extra;
	 * exceptions from the target are printed.
	 */
	public void sendFunctionCode() {
		if (getTargetFragment() != null && functionCode != null) {
			Bundle result = new Bundle();
			result.putString("FUNCTION_CODE", functionCode);

			try {
				getTargetFragment().onActivityResult(
						200, 0,
						(new Intent()).putExtras(result));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Hook called with the newly shown item by the selection paths; the base does nothing.
	 */
	protected void onItemBound(STKItem item) {
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * Sets the selection as selectItemSilently does. smoothScroll only decides whether onItemBound
	 * runs, and slidingView must already exist.
	 */
	void setCurrentItem(final int item, boolean smoothScroll) {
		selectedIndex = item;
		Bundle sharedBundle = FunctionUtil.getSharedBundle();
		sharedBundle.putInt(ArgumentKeys.bundleKeys.position, selectedIndex);

		STKItem stkItem = stockItems.get(selectedIndex);
		sharedBundle.putParcelable(ArgumentKeys.bundleKeys.item, stkItem);

		if (stockItems.get(selectedIndex).name == null) {
			slidingView.setTextName(stkItem.code);
		} else if (stkItem.type != null && (stkItem.type.equals("11") || stkItem.type.equals("12") || stkItem.type.equals("13"))) {
			slidingView.setTextName(stkItem.code);
		} else {
			slidingView.setTextName(stkItem.name);
		}

		if (smoothScroll) {
			onItemBound(stkItem);
		}
	}

	/**
	 * Back key, always consumed even when stockDetailEnabled is false. An open menu panel is
	 * closed first; otherwise navigation follows the back button's rules, skipping the pop while
	 * hasPendingSubPage is true.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			FunctionUtil.hideKeyboard(activity, contentView);
			if (stockDetailEnabled) {
				if (!((MenuPanel) host.getMenuPanel()).isOpen()) {
					if (getPageStack().getBackStackEntryCount() == 0) {
						Bundle args = new Bundle();
						args.putBoolean("Back", false);
						sendEvent("Menu", args);
					} else {
						if (GlobalConfig.buildNumber == 0) {
							if (newStockDetail) {
								getPageStack().popBackStack();
							} else {
								// Same clamped look three entries down as the back button; here
								// the action bar is reset before popping to the manager.
								String functionName = getPageStack().getBackStackEntryAt(Math.max(getPageStack().getBackStackEntryCount() - 3, 0)).getName();
								if (!functionName.equals(EnumSet.EventType.FINANCE_LIST_MANAGER.name())) {
									getPageStack().popBackStack(functionName, 0);
								} else {
									getActionBar().resetActionBar();
									getPageStack().popBackStack(EnumSet.EventType.FINANCE_LIST_MANAGER.name(), 0);
								}
							}
						} else {
							sendFunctionCode();
							if (!hasPendingSubPage()) {
								if (getTargetFragment() == null) {
									getPageStack().popBackStack();
								} else {
									if (getPageStack().getBackStackEntryCount() == 1) {
										Bundle args = new Bundle();
										args.putBoolean("Back", false);
										sendEvent("Menu", args);
									} else {
										getPageStack().popBackStack(EnumSet.EventType.STOCK_DETAIL.name(), 0);
									}
								}
							}
						}
					}
				} else {
					((MenuPanel) host.getMenuPanel()).close();
				}
			}
			return true;
		}

		// All other keys go to the base fragment.
		return super.onKeyDown(keyCode, event);
	}


	/** Whether the frame shows one page at a time (the double frame shows two). */
	public boolean isSingleFrame() {
		// The base class answers true, so menu clicks on lower-frame functions open the page in
		// the detail container instead of selecting a lower page.
		return true;
	}

	/**
	 * The action bar follows the shown item: the picker's title (the code where the item has no
	 * name or is a warrant, else the name) and the functions of the side menu.
	 */
	protected void updateTabsAndHeader() {
		// Does nothing for a missing list or an index out of range.
		if (stockItems == null || selectedIndex < 0 || selectedIndex >= stockItems.size()) {
			return;
		}
		STKItem item = stockItems.get(selectedIndex);
		if (slidingView != null) {
			if (item.name == null) {
				slidingView.setTextName(item.code);
			} else if (item.type != null && (item.type.equals("11") || item.type.equals("12") || item.type.equals("13"))) {
				slidingView.setTextName(item.code);
			} else {
				slidingView.setTextName(item.name);
			}
		}
		refreshMenuData();
	}

	/**
	 * Notes whether the shown item takes in/out (outer/inner volume) pushes: a quoted item (one
	 * without an error message) does (STOCK_IN_OUT_PUSH of the preferences).
	 */
	protected void updateInOutStatus() {
		if (stockItems == null || selectedIndex < 0 || selectedIndex >= stockItems.size()) {
			return;
		}
		STKItem item = stockItems.get(selectedIndex);
		PreferenceStore p = new PreferenceStore(activity);
		p.open();
		// The item must also have a code for pushes to be noted as on.
		p.putBoolean(SettingKeys.STOCK_IN_OUT_PUSH, item.errorMessage == null && item.code != null);
	}

	/**
	 * Shows the order window a trade asked for while the frame was away (the trade settings'
	 * pending dialog), for the shown item.
	 */
	protected void showTradeDialog() {
		// The pending flag is cleared first, so it is cleared even when the range check below
		// opens no order window.
		com.drateto.variable.object.trade.TradeManager.Settings.setPendingTradeDialog(false);
		if (stockItems != null && selectedIndex >= 0 && selectedIndex < stockItems.size()) {
			com.drateto.variable.object.trade.TradeManager.Order.start(activity, stockItems.get(selectedIndex), 0, "");
		}
	}
}
