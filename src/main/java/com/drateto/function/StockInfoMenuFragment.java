/*
 * Shows a row of four text tabs for one stock and swaps a child page into the content container
 * for the chosen tab. Tab names and codes come from configuration arrays, picked by whether the
 * stock is a warrant, and each code is stored as its tab's tag. That code decides both which page
 * selectTab builds and which function is started when the active tab is tapped again. The selected
 * index is kept in AppState.statusStore so it survives a new instance and can be restored on
 * request 1005. onItemSelected2 and onViewCreated reload tabs, visibility and selection, and the
 * parent fragment is told about taps and setup through onActivityResult codes 1002, 1003 and 1006.
 */
package com.drateto.function;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;


import com.drateto.function.dividend.CompanyTabsPage;
import com.drateto.function.dividend.CorpBuySellPage;
import com.drateto.function.dividend.NativeSpDealerPage;
import com.drateto.function.dividend.NativeSpNewWDealerPage;
import com.drateto.function.dividend.NewCompanyPage;
import com.drateto.function.dividend.NewWPriceFragment;
import com.drateto.function.dividend.StockInfoListPage;
import com.drateto.function.dividend.StockJornalFragment;
import com.drateto.function.object.AppState;
import com.drateto.function.object.ArgumentKeys;
import com.drateto.function.util.FunctionUtil;
import com.drateto.variable.object.KBarHelper;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.ViewUtil;

import java.util.ArrayList;
import java.util.Arrays;

public class StockInfoMenuFragment extends BaseFragment {
	private View rootView;
	/**
	 * Four tab view ids filled in onCreateView. loadTabs indexes the name and code lists with the
	 * same positions, so each configuration array needs at least four entries.
	 */
	private int[] textViewIds;
	private ArrayList<TextView> tabViews;
	private ArrayList<String> tabCodes;
	private ArrayList<String> tabNames;
	private STKItem stockItem;
	private String stockId = "";
	/**
	 * Index into tabViews of the highlighted tab, shared with other instances through statusStore.
	 */
	private int selectedIndex = 0;
	
	private String functionItem;
	private String functionName;
	private String functionId;
	/**
	 * Passed to each child page under NewStockDetail and saved with the instance state.
	 */
	private boolean newStockDetail = false;
	private boolean supportFlag = true;
	
	/**
	 * Arrow shown on the selected tab. Its bounds are set in onCreateView because
	 * setCompoundDrawables draws a drawable only at its set bounds.
	 */
	Drawable arrowDrawable;
	int padding;
	View notSupportView;
	
	private View.OnClickListener tabClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tapped view's position in tabViews is both the new selection index and the
			// source of its code tag.
			int index = tabViews.indexOf(v);
			String tag = tabViews.get(index).getTag().toString();
			// Tapping the already active tab does nothing for n24, s2 and s8, which also get no
			// arrow. For the other codes it notifies the parent with 1002 and starts a "see more"
			// function. For example n13 or S11 maps to NewStockDetail_NativeSpBroker, and any
			// unlisted code maps to NativeSpNewCorp. The comparisons are case-sensitive, so "S5"
			// and "s5" differ.
			if (selectedIndex == index) {
				if (tag.equals("n24") || tag.equals("s2") || tag.equals("s8")) {
					return;
				}
				getParentFragment().onActivityResult(1002, 0, null);
				Bundle bundle = new Bundle();
				if (tag.equals("n06") || tag.equals("S5")) {
					bundle.putString("FunctionEvent", "NewStockDetail_NativeSpCorp");
				} else if (tag.equals("n08")) {
					bundle.putString("FunctionEvent", "NewStockDetail_NativeStockInfo_V2");
				} else if (tag.equals("n13") || tag.equals("S11")) {
					bundle.putString("FunctionEvent", "NewStockDetail_NativeSpBroker");
				} else {
					bundle.putString("FunctionEvent", "NativeSpNewCorp");
				}
				bundle.putString("FunctionType", "EventManager");
				Bundle b = new Bundle();
				b.putString("stkID", stockId);
				b.putParcelable("stkItem", stockItem);
				b.putBoolean("isSeeMore", true);
				b.putBoolean("NewStockDetail", false);
				b.putBoolean("back", true);
				b.putString("fun_id", tag);
				// The target function reads the stock and fun_id from the nested Config bundle,
				// with back set so it can return here.
				bundle.putBundle("Config", b);
				host.startFunction(bundle);
			} else {
				// Tapping a different tab switches the page, stores the index for later restores
				// and notifies the parent with 1006.
				selectedIndex = tabViews.indexOf(v);
				selectTab(selectedIndex);
				AppState.statusStore.putInt(ArgumentKeys.bundleKeys.stockInfoTabIndex, selectedIndex);
				getParentFragment().onActivityResult(1006, 0, null);
			}
		}
	};
	
	/**
	 * Gives every tab the same fixed unselected background and text colors and removes any arrow,
	 * so highlightTab only has to style one tab.
	 */
	private void resetTabStyles() {
		for (int i = 0; i < tabViews.size(); i++) {
			TextView tv = tabViews.get(i);
			tv.setBackgroundColor(-15064795);
			tv.setTextColor(-8089709);
			tv.setCompoundDrawables(null, null, null, null);
		}
	}
	
	private void highlightTab(View selectedTab) {
		selectedTab.setBackgroundColor(-10788508);
		// The arrow is shown only on tabs that react to a second tap in tabClickListener.
		if (!selectedTab.getTag().equals("n24") && !selectedTab.getTag().equals("s2") && !selectedTab.getTag().equals("s8")) {
			((TextView) selectedTab).setCompoundDrawables(null, null, arrowDrawable, null);
		}
		((TextView) selectedTab).setTextColor(-2039584);
	}

	private void loadTabs() {
		// Warrants read the NEWSTOCK_WARRANT_INFO arrays and other stocks the NEWSTOCK_INFO
		// arrays, so the tab set can change when onItemSelected2 switches stock type.
		if (KBarHelper.isWarrant(activity, stockItem.type)) {
			tabCodes = new ArrayList<String>(Arrays.asList(getPropertyArray("NEWSTOCK_WARRANT_INFO_CODE")));
			tabNames = new ArrayList<String>(Arrays.asList(getPropertyArray("NEWSTOCK_WARRANT_INFO_NAME")));
			new ArrayList<String>(Arrays.asList(getPropertyArray("NEWSTOCK_WARRANT_INFO_ITEM")));
		} else {
			tabCodes = new ArrayList<String>(Arrays.asList(getPropertyArray("NEWSTOCK_INFO_CODE")));
			tabNames = new ArrayList<String>(Arrays.asList(getPropertyArray("NEWSTOCK_INFO_NAME")));
			new ArrayList<String>(Arrays.asList(getPropertyArray("NEWSTOCK_INFO_ITEM")));
		}
		// Emptying the list before refilling stops repeated calls from onItemSelected2 from adding
		// each view twice, which would shift indexOf results.
		if (tabViews != null) {
			tabViews.clear();
		}
		for (int i = 0; i < textViewIds.length; i++) {
			TextView v = (TextView) rootView.findViewById(textViewIds[i]);
			// Text size is 12 dp, set in raw pixels after conversion.
			v.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)ViewUtil.toPixels(activity, 12));
			v.setText(tabNames.get(i));
			// The code stored as the tag is what selectTab and tabClickListener compare against.
			v.setTag(tabCodes.get(i));
			v.getLayoutParams().height = (int)ViewUtil.toPixels(activity, 28);
			v.setPadding(padding, 0, padding, 0);
			tabViews.add(v);
			v.setOnClickListener(tabClickListener);
		}
	}
	
	/**
	 * Restyles the tabs, builds the page for the tab's code with the stock in its arguments, and
	 * puts it in the content container. For example code "s2" builds NewWPriceFragment with idCode
	 * set to stockId, and an unlisted code falls back to CompanyTabsPage.
	 */
	private void selectTab(int index) {
		resetTabStyles();
		highlightTab(tabViews.get(index));
		// Whether a page already exists decides between add and replace below.
		Fragment fragment = getChildFragmentManager().findFragmentById(IdRes.content);
		String code = tabViews.get(index).getTag().toString();
		BaseFragment page = null;
		Bundle b = new Bundle();
		b.putString("stkID", stockId);
		b.putParcelable("stkItem", stockItem);
		b.putBoolean("NewStockDetail", newStockDetail);
		if (code.equals("n06")) {
			page = new CompanyTabsPage();
		} else if (code.equals("n08")) {
			page = new StockInfoListPage();
		} else if (code.equals("n13")) {
			page = new NativeSpDealerPage();
		} else if (code.equals("n24")) {
			b.putString("idCode", stockId);
			page = new StockJornalFragment();
		} else if (code.equals("s2")) {
			b.putString("idCode", stockId);
			page = new NewWPriceFragment();
		} else if (code.equals("s8")) {
			b.putString("idCode", stockId);
			page = new NewCompanyPage();
		} else if (code.equals("S5")) {
			b.putString("idCode", stockId);
			page = new CorpBuySellPage();
		} else if (code.equals("S11")) {
			b.putString("idCode", stockId);
			page = new NativeSpNewWDealerPage();
		} else {
			page = new CompanyTabsPage();
		}
		b.putBoolean("isComposite", composite);
		b.putString("fun_id", code);
		page.setArguments(b);
		// The first page is added and later ones replace it, each tagged with its class name.
		// commitAllowingStateLoss still commits after state is saved, and it runs asynchronously,
		// which is why onDataLoaded executes pending transactions first.
		if (fragment == null) {
			FragmentTransaction ft = getChildFragmentManager().beginTransaction();
			ft.add(IdRes.content, page, page.getClass().getName());
			ft.commitAllowingStateLoss();
		} else {
			FragmentTransaction ft = getChildFragmentManager().beginTransaction();
			ft.replace(IdRes.content, page, page.getClass().getName());
			ft.commitAllowingStateLoss();
		}
		// Set after the commit is queued, so the flag is in place when the queued transaction
		// later creates the page's view.
		page.itemChanged = true;
	}
	
	private void setTabsVisible(boolean visible) {
		for (int i = 0; i < tabViews.size(); i++) {
			if (visible) {
				tabViews.get(i).setVisibility(View.VISIBLE);
			}
			else {
				tabViews.get(i).setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Function "100054" enabled for the stock shows the tabs and content; otherwise both are
	 * hidden and the not-supported view is shown. In either case the current child page, if any,
	 * receives the new stock.
	 */
	private void updateContentVisibility() {
		View contentView = rootView.findViewById(IdRes.content);
		if (FunctionUtil.isFunctionEnabled(activity, stockItem, "100054")) {
			setTabsVisible(true);
			contentView.setVisibility(View.VISIBLE);
			notSupportView.setVisibility(View.GONE);
		}
		else {
			setTabsVisible(false);
			contentView.setVisibility(View.GONE);
			notSupportView.setVisibility(View.VISIBLE);
		}
		Fragment fragment = getChildFragmentManager().findFragmentById(IdRes.content);
		if (fragment != null) {
			((BaseFragment)fragment).onItemSelected2(stockItem);
		}
	}

	@Override
	public void onItemSelected2(STKItem item) {
		super.onItemSelected2(item);
		// The stock and its code are stored even before the view exists, so onViewCreated works
		// with the latest item.
		stockItem = item;
		stockId = item.code;
		// Once the view exists, tabs are reloaded because the tab set depends on the stock type.
		// The selection then reruns at the same index on the new stock.
		if (viewCreated) {
			loadTabs();
			updateContentVisibility();
			selectTab(selectedIndex);
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getActionBar().hide();
		Intent intent = new Intent();
		// Sends the parent the id of the view group holding this fragment, with request 1003.
		intent.putExtra("container_id", ((ViewGroup)getView().getParent()).getId());
		getParentFragment().onActivityResult(1003, 0, intent);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 101 forwards the data-loaded signal to the current child page. 1005 restores the index
		// saved in statusStore and expects a value there, since unboxing a missing entry fails.
		if (requestCode == 101) {
			((BaseFragment)getChildFragmentManager().findFragmentById(IdRes.content)).onDataLoaded();
		}
		else if (requestCode == 1005) {
			selectedIndex = (Integer) AppState.statusStore.get(ArgumentKeys.bundleKeys.stockInfoTabIndex);
			selectTab(selectedIndex);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Reads saved state on recreation and the start config otherwise. The keys must match
		// those written in onSaveInstanceState. Missing flags default to NewStockDetail false, isSupport true and
		// isComposite true.
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			// config changes
			stockItem = savedInstanceState.getParcelable("stkItem");
			functionItem = savedInstanceState.getString("functionItem");
			functionName = savedInstanceState.getString("functionName");
			functionId = savedInstanceState.getString("functionID");
			stockId = savedInstanceState.getString("stkID");
			newStockDetail = savedInstanceState.getBoolean("NewStockDetail", false);
			supportFlag = savedInstanceState.getBoolean("isSupport", true);
			composite = savedInstanceState.getBoolean("isComposite", true);
		} else {
			// normally
			stockItem = config.getParcelable("stkItem");
			functionItem = config.getString("functionItem");
			functionName = config.getString("functionName");
			functionId = config.getString("functionID");
			stockId = config.getString("stkID");
			newStockDetail = config.getBoolean("NewStockDetail", false);
			supportFlag = config.getBoolean("isSupport", true);
			composite = config.getBoolean("isComposite", true);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(LayoutIds.newstockdetail_stockinfo, container, false);
		textViewIds = new int[]{
				IdRes.textView0, 
				IdRes.textView1, 
				IdRes.textView2,
				IdRes.textView3
		};
		// Created before loadTabs, which fills it.
		tabViews = new ArrayList<TextView>();
		arrowDrawable = activity.getResources().getDrawable(DrawableRes.afterinfo_bar_n);
		arrowDrawable.setBounds(0, 0, (int)ViewUtil.toPixels(activity, 15), (int)ViewUtil.toPixels(activity, 15));
		padding = (int)ViewUtil.toPixels(activity, 5);
		
		loadTabs();
		
		notSupportView = rootView.findViewById(IdRes.view_not_support);
		notSupportView.setBackgroundColor(Color.BLACK);
		((TextView)notSupportView.findViewById(IdRes.text)).setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.toPixels(activity, 16));
		((TextView)notSupportView.findViewById(IdRes.text)).setText(textProperties.getProperty("FUNCTION_NOT_SUPPORT_2"));
		
		// Only the index is restored here. The tab is actually selected by onViewCreated or
		// onItemSelected2.
		selectedIndex = AppState.statusStore.getInt(ArgumentKeys.bundleKeys.stockInfoTabIndex, 0);
		
		return rootView;
	}
	
	@Override
	public void onDataLoaded() {
		super.onDataLoaded();
		// the page that onItemSelected2 has just picked is put in first
		getChildFragmentManager().executePendingTransactions();
		Fragment fragment = getChildFragmentManager().findFragmentById(IdRes.content);
		if (fragment != null) {
			((BaseFragment)fragment).onDataLoaded();
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Keys mirror the ones read in onCreate.
		super.onSaveInstanceState(outState);
		outState.putParcelable("stkItem", stockItem);
		outState.putString("functionItem", functionItem);
		outState.putString("functionName", functionName);
		outState.putString("functionID", functionId);
		outState.putString("stkID", stockId);
		outState.putBoolean("NewStockDetail", newStockDetail);
		outState.putBoolean("isSupport", supportFlag);
		outState.putBoolean("isComposite", composite);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Selection runs here only when itemChanged was set, for example by a parent the way
		// selectTab sets it on its own pages.
		if (itemChanged) {
			updateContentVisibility();
			selectTab(selectedIndex);
		}
	}
	
}
