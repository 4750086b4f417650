/*
 * Shows a tabbed menu of stock information functions for the selected stock. Clicking a row sends
 * a WebAfterViewV2 event with that row's function item, id and name. The menu comes from config
 * arrays: a base key picks the tab keys and labels, and each tab key picks its own name, code and
 * item arrays. Lookups prefer keys specific to the stock, falling back through market and type.
 * onCreateView builds the tabs once, and onItemBound clears and rebuilds them for a new stock,
 * hiding them if the stock does not support this menu. The functionNames, functionIds and
 * functionItems arrays are indexed [tab][row]. currentTab picks the row a click reads, and lastTab
 * picks the rows each adapter shows.
 */
package com.drateto.function;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drateto.function.object.AppState;
import com.drateto.function.object.ArgumentKeys;
import com.drateto.function.util.FunctionUtil;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.TabHost;

public class StockInfoMenuFragment3 extends StockDetailFragment3 {

	private TabHost tabHost;
	private ListView listView;
	private RelativeLayout emptyView;

	/**
	 * Only the adapter of the last tab built is kept. The tab-change listener and updateHandler
	 * notify only this one.
	 */
	private MenuAdapter adapter;

	private String[][] functionNames; // 分頁index 項目index
	/**
	 * Parallel to functionNames: the same [tab][row] position gives a row's code and item.
	 */
	private String[][] functionIds;
	private String[][] functionItems;
	/**
	 * The tab-change listener sets both to the tab just selected. Click handlers read currentTab,
	 * while MenuAdapter reads lastTab.
	 */
	public int currentTab;
	private int lastTab = 0;
	private STKItem selectedItem;
	private boolean isOld;

	/**
	 * Base config key. It is reset on each build and may gain a version suffix such as "_V2".
	 */
	private String menuKey = "DETAIL_MENU";

	@Override
	public void onItemSelected2(final STKItem item) {
		selectedItem = item;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		textProperties = PropertyLoader.getMessageProperties(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view;
		menuKey = "DETAIL_MENU";

		// In a detail frame, the parent view is built only for its side effects; its return value
		// is dropped. The stock then comes from stockItems at selectedIndex. A composite screen
		// takes it from the shared bundle. Otherwise the stock last set by onItemSelected2 is
		// kept, which may be null.
		boolean handleArgument = config.getBoolean("IsStockDetailFrame");
		if (handleArgument) {
			stockDetailEnabled = true;
			super.onCreateView(inflater, container, savedInstanceState);
			selectedItem = stockItems.get(selectedIndex);
		} else if (composite) {
			selectedItem = (STKItem) FunctionUtil.getSharedBundle().getParcelable(ArgumentKeys.Stock.ITEM);
		}

		view = inflater.inflate(LayoutIds.fragment_stock_info, null);


		tabHost = (TabHost) view.findViewById(android.R.id.tabhost);
		tabHost.setupTabs();

		emptyView = (RelativeLayout) view.findViewWithTag("ViewNotSupport");

		((TextView) emptyView.findViewWithTag("Text"))
			.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.getScaledSize(activity, 16));

		((TextView) emptyView.findViewWithTag("Text"))
				.setText(String.format(textProperties.getProperty("FUNCTION_NOT_SUPPORT_1"),
						textProperties.getProperty("STOCK_INFO_MENU")));

		// Type "0C" uses the plain base key and marks the menu as old. When menuVersion is above
		// 1, a first LoginType entry of "Y" forces "_V2"; otherwise the version number is used, so
		// version 3 gives "DETAIL_MENU_V3".
		if (selectedItem != null && selectedItem.type.equalsIgnoreCase("0C")) {
			this.isOld = true;
		} else if (AppState.menuVersion > 1) {
			isOld = false;
			String[] mIsVerifyLoginType = getConfigArray("LoginType");

			if (mIsVerifyLoginType != null && mIsVerifyLoginType.length > 0
					&& mIsVerifyLoginType[0].equals("Y"))
				menuKey = menuKey + "_V2";
			else
				menuKey = menuKey + "_V" + Integer.toString(AppState.menuVersion);
		} else {
			isOld = false;
		}

		// The "_Code" array lists tab keys and the "_Name" array lists tab labels. A tab key "X"
		// then resolves "X_Name", "X_Code" and "X_Item".
		String[] keys = getConfigArray(resolveMenuKey(selectedItem, menuKey + "_Code"));
		String[] names = getConfigArray(resolveMenuKey(selectedItem, menuKey + "_Name"));

		// Sized by keys but filled over names, so names must not be longer than keys. MenuAdapter
		// reads the row for lastTab, so that row must be non-null.
		functionNames = new String[keys.length][];
		functionIds = new String[keys.length][];
		functionItems = new String[keys.length][];

		for (int i = 0; i < names.length; i++) {
			functionNames[i] = getConfigArray(resolveMenuKey(selectedItem, keys[i] + "_Name"));
			functionIds[i] = getConfigArray(resolveMenuKey(selectedItem, keys[i] + "_Code"));
			functionItems[i] = getConfigArray(resolveMenuKey(selectedItem, keys[i] + "_Item"));
		}

		LayoutInflater.from(activity)
				.inflate(LayoutIds.include_stock_info_tabcontent
					, tabHost.getTabContentView(), true);

		for(int i = 0;i < keys.length ; i++)
		{
			// Tabs 0 and 1 get content 01 and 02, and every later index maps to content 03.
			listView = (ListView) tabHost.findViewById(i == 0 ? IdRes.tabcontent_01 : ((i == 1) ? IdRes.tabcontent_02 : IdRes.tabcontent_03))
					.findViewById(IdRes.list);

			adapter = new MenuAdapter();
			// Each adapter gets the whole two-dimensional array and uses lastTab to choose which
			// row to show.
			adapter.setItems(functionNames);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
										final int position, long id) {

					Bundle bundle = new Bundle();
					// The row is read from currentTab, not from the list that was clicked. The two
					// agree once the tab-change listener has run.
					bundle.putString("functionItem", functionItems[currentTab][position]);
					bundle.putString("functionID", functionIds[currentTab][position]);
					bundle.putString("functionName", functionNames[currentTab][position]);
					bundle.putString("stkID", selectedItem.code);
					bundle.putBoolean("IsOld", isOld);
					bundle.putString("eventFrom", "StockInfoMenu");
					sendEvent("WebAfterViewV2", bundle);
				}

			});
			listView.requestFocus();
			listView.setVisibility(View.VISIBLE);

			TextView indicator = new TextView(activity);
			indicator.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.getScaledSize(activity, 24));
			indicator.setHeight((int) ViewUtil.getScaledSize(activity, 48));
			indicator.setText(names[i]);
			indicator.setGravity(Gravity.CENTER);
			indicator.setBackgroundResource(DrawableRes.cht_tab_indicator_background);
			indicator.setTextColor(activity.getResources().getColorStateList(ColorRes.cht_tab_intent_indicator_text));

			TabHost.h tabmodel = tabHost.createTab(names[i]);
			tabmodel.setIndicator(indicator);
			tabmodel.setContent(i == 0 ? IdRes.tabcontent_01 : ((i == 1) ? IdRes.tabcontent_02 : IdRes.tabcontent_03));
			tabHost.addTab(tabmodel);

		}

		tabHost.setOnTabChangedListener(new TabHost.g_2() {

			@Override
			public void onTabChanged(String tabId) {
				lastTab = tabHost.getCurrentTab();
				currentTab = lastTab;
				if (adapter != null) adapter.notifyDataSetChanged();
			}
		});
		// currentTab is a field and keeps its value across view recreation. It is reset to 0 when
		// it points past the tabs just built.
		if (currentTab >= functionNames.length) currentTab = 0;
		lastTab = currentTab;
		tabHost.setCurrentTab(currentTab);

		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	protected void onItemBound(STKItem item) {
		menuKey = "DETAIL_MENU";
		selectedItem = item;
		String[] markets = FunctionUtil.getSupportedFunctions(activity, item.marketType, item.type, item.code);

		boolean contain = false;

		if (markets != null) {
			for (int i = 0; i < markets.length; i++) {
				if (markets[i].equals("StockInfoMenu"))
					contain = true;
			}
		}
		// Tab 0 is selected before the tabs are cleared.
		tabHost.setCurrentTab(0);
		tabHost.clearTabs();
		if (!contain) {
			emptyView.setVisibility(View.VISIBLE);
			return;
		} else {
			emptyView.setVisibility(View.INVISIBLE);
		}

		if (selectedItem != null && selectedItem.type.equalsIgnoreCase("0C")) {
			this.isOld = true;
		} else if (AppState.menuVersion > 1) {
			isOld = false;
			String[] mIsVerifyLoginType = getConfigArray("LoginType");

			if (mIsVerifyLoginType != null && mIsVerifyLoginType.length > 0
					&& mIsVerifyLoginType[0].equals("Y"))
				menuKey = menuKey + "_V2";
			else
				menuKey = menuKey + "_V" + Integer.toString(AppState.menuVersion);
		} else {
			isOld = false;
		}

		String[] keys = getConfigArray(resolveMenuKey(selectedItem, menuKey + "_Code"));
		String[] names = getConfigArray(resolveMenuKey(selectedItem, menuKey + "_Name"));

		functionNames = new String[keys.length][];
		functionIds = new String[keys.length][];
		functionItems = new String[keys.length][];

		for (int i = 0; i < names.length; i++) {
			functionNames[i] = getConfigArray(resolveMenuKey(selectedItem, keys[i] + "_Name"));
			functionIds[i] = getConfigArray(resolveMenuKey(selectedItem, keys[i] + "_Code"));
			functionItems[i] = getConfigArray(resolveMenuKey(selectedItem, keys[i] + "_Item"));
		}

		tabHost.clearTabs();

		// The tab content layout is inflated again into the cleared host before the lists are
		// looked up.
		LayoutInflater.from(activity).inflate(LayoutIds.include_stock_info_tabcontent,
				tabHost.getTabContentView(), true);
		tabHost.requestLayout();
		tabHost.invalidate();

		// lastTab is reset so the adapters count and draw the first tab's rows, matching the later
		// setCurrentTab(0).
		lastTab = 0;

		for(int i = 0;i < keys.length ; i++) {
			listView = (ListView) tabHost.findViewById(i == 0 ? IdRes.tabcontent_01 : ((i == 1) ? IdRes.tabcontent_02 : IdRes.tabcontent_03))
					.findViewById(IdRes.list);
			adapter = new MenuAdapter();
			adapter.setItems(functionNames);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
										final int position, long id) {

					Bundle bundle = new Bundle();
					bundle.putString("functionItem", functionItems[currentTab][position]);
					bundle.putString("functionID", functionIds[currentTab][position]);
					bundle.putString("functionName", functionNames[currentTab][position]);
					bundle.putString("stkID", selectedItem.code);
					bundle.putBoolean("IsOld", isOld);
					bundle.putString("eventFrom", "StockInfoMenu");
					sendEvent("WebAfterViewV2", bundle);
				}

			});
			listView.requestFocus();
			listView.setVisibility(View.VISIBLE);

			TextView indicator = new TextView(activity);
			indicator.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.getScaledSize(activity, 24));
			indicator.setHeight((int) ViewUtil.getScaledSize(activity, 48));
			indicator.setText(names[i]);
			indicator.setGravity(Gravity.CENTER);
			indicator.setBackgroundResource(DrawableRes.cht_tab_indicator_background);
			indicator.setTextColor(activity.getResources().getColorStateList(ColorRes.cht_tab_intent_indicator_text));

			TabHost.h tabmodel = tabHost.createTab(names[i]);
			tabmodel.setIndicator(indicator);
			tabmodel.setContent(i == 0 ? IdRes.tabcontent_01 : ((i == 1) ? IdRes.tabcontent_02 : IdRes.tabcontent_03));
			tabHost.addTab(tabmodel);

			tabHost.setCurrentTab(0);
		}

		// Message 0 makes updateHandler re-point the kept adapter at the new functionNames and
		// refresh it.
		updateHandler.sendEmptyMessage(0);
	}

	// Returns the most specific configured key for the item, falling back to the plain key
	private String resolveMenuKey(STKItem item, String suffix) {
		if (item == null) return suffix;

		// Keys are tried from most to least specific. With code "1234", market "M", type "T" and
		// suffix "S", the order is "1234_S", "MT_S", "_T_S", "M_S", then "S".
		if (hasConfigKey(item.code + "_" + suffix)) return item.code + "_" + suffix;

		if (hasConfigKey(item.marketType + item.type+ "_" + suffix))
			return item.marketType + item.type+ "_" + suffix;

		if (hasConfigKey("_" + item.type + "_" + suffix))
			return "_" + item.type + "_" + suffix;

		if (hasConfigKey(item.marketType + "_" + suffix))
			return item.marketType + "_" + suffix;

		return suffix;
	}

	/**
	 * A row list for one tab. All instances read the shared lastTab, so each shows the rows of the
	 * tab last selected.
	 */
	private class MenuAdapter extends BaseAdapter {
		private String[][] items;

		public MenuAdapter() {
		}

		public void setItems(String[][] items) {
			this.items = items;
		}

		@Override
		public int getCount() {
			if (items == null) return 0;

			// The count is the length of the current tab's row; that row must not be null.
			return items[lastTab].length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// convertView is ignored, so a new row layout is built on every call.
			LinearLayout root = new LinearLayout(activity);
			root.setOrientation(LinearLayout.HORIZONTAL);
			root.setGravity(Gravity.CENTER_VERTICAL);

			TextView t = new TextView(activity);
			t.setTextColor(Color.WHITE);
			t.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.getScaledSize(activity, 20));
			t.setHeight((int) ViewUtil.getScaledSize(activity, 48));
			t.setText(items[lastTab][position]);
			t.setGravity(Gravity.CENTER);
			// The 30 px left padding is not scaled, unlike the text size and height.
			t.setPadding(30, 0, 0, 0);
			root.addView(t);

			return root;
		}
	}

	/**
	 * For message 0 it re-points the kept adapter at functionNames and posts notifyDataSetChanged
	 * to the UI thread. It returns true when handled and false for any other message.
	 */
	private Handler updateHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message message) {
			switch (message.what) {
				case 0:
					adapter.setItems(functionNames);

					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							adapter.notifyDataSetChanged();
						}
					});
					return true;
			}
			return false;
		}
	});
}
