/*
 * Builds and runs a quote-list screen whose behaviour depends on flags in the config bundle. In
 * custom-group mode it shows the user's saved stock groups. In international mode it shows one
 * market per tab. Otherwise it shows a single exchange. onCreateView reads those flags, inflates
 * the layout and sizes it from the screen, loads column settings, then queues UI messages.
 * selectTab handles a tab change in one of two ways: it reloads the chosen custom group in place,
 * or it asks the host to restore the page with a new config. The lifecycle methods schedule and
 * cancel handler messages and push listeners, and onSaveInstanceState keeps scroll and paging
 * state.
 */
package com.drateto.function;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.drateto.finance.sqlite.util.SettingsDb;
import com.drateto.function.CustomGroupAdapter;
import com.drateto.function.object.AppState;
import com.drateto.function.tracker.AnalyticsTracker;
import com.drateto.function.util.CustomListDb;
import com.drateto.function.util.GroupUtil;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.GlobalConfig;
import com.drateto.variable.object.NCData;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.SettingKeys;
import com.drateto.variable.object.trade.TradeManager;
import com.drateto.finance.sqlite.util.PreferenceStore;
import com.drateto.variable.utility.StockItemUtil;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.ActionDialog;
import com.drateto.widget.dialog.DialogHelper;
import com.drateto.widget.FinanceDataLayout;
import com.drateto.widget.FinanceListExpanableListView;
import com.drateto.widget.FinanceRowLayout;
import com.drateto.widget.DratetoTextView;

import java.util.ArrayList;

import com.drateto.variable.object.PushManager;

public class FinanceListFragment extends BaseFragment {

	/**
	 * Colour given to tab labels that are not selected in the international branch of selectTab.
	 */
	private int textColor;
	/**
	 * Cleared on pause in custom mode and saved under "SoundData".
	 */
	private ArrayList<STKItem> soundData;
	private View headerView;
	/**
	 * One quarter of the screen width, set in onCreateView; the pull header is four of these wide
	 * and its progress bar is a quarter of one square.
	 */
	private int columnWidth;
	private View headerView2;
	private Bundle twPositionBundle;
	private String selectedGid;
	private ActionDialog groupDialog;
	/**
	 * Custom group ids in list order; a tab index passed to selectTab is used directly as an index
	 * here.
	 */
	private String[] groupIds;
	private ArrayList<NCData> ncDatas;
	private ExpandableListView groupListView;
	private GroupListAdapter groupAdapter;
	private CustomGroupAdapter customAdapter;
	private FinanceListExpanableListView listView;
	private FinanceDataLayout dataLayout;
	private LinearLayout headerLayout;
	/**
	 * Parallel to savedCodes: entry i is the label for market code i, both split from config
	 * properties.
	 */
	private String[] internationalLabels;
	private String[] savedCodes;
	private String customListCode;
	private String showListSetting;
	private String currentExchange;
	private Bundle labelBundle;
	private Bundle customItemList2;
	private Bundle bundle2;
	private String hotTab;
	private String queryType;
	/**
	 * Each row's element [2] is set back to "NO" on pause and on stop.
	 */
	private String[][] columnTitles;
	private String[] itemKeys;
	private LinearLayout contentLayout;
	private String[] columnLabels;
	private Bundle bundle;
	private String[] strCustom;
	private String[] groupItemCodes;
	private String[] columnKeys2;
	private ArrayList<STKItem> stockItems;
	private boolean isEditMode = false;
	private boolean pullDownEnabled = false;
	/**
	 * firstVisibleIndex, firstVisibleOffset and childIndex are saved as "scrollYPos", "scrollYTop"
	 * and "scrollXPos".
	 */
	private int firstVisibleIndex = 0;
	private int firstVisibleOffset = 0;
	private int childIndex = 0;
	private boolean hasChanged = false;
	private boolean allowClick = true;
	private int mode = 0;
	private boolean flag = true;
	/**
	 * A boxed Boolean that auto-unboxes in the check in onCreateView; when true there, it is
	 * cleared and columnCount returns to 2.
	 */
	private Boolean resetPending = Boolean.FALSE;
	private boolean enableSwipe = false;
	private boolean flashingLabel = true;
	private boolean customSelectFlag = false;
	private int selectedPosition = -1;
	private int columnCount = 2;
	private boolean needsInit = true;
	/**
	 * Index into savedCodes and internationalLabels; selectTab persists it under
	 * "INTERNATION_TAB_INDEX".
	 */
	private int tabIndex = 0;
	private boolean crossExchangeSwitch = false;
	/**
	 * Set by comparing savedCodes[tabIndex] in onCreateView; they choose which preference keys
	 * supply the column lists.
	 */
	private boolean isMarket0501 = false;
	private boolean isMarket0502 = false;
	private boolean isMarket0504 = false;
	private boolean navigationEnabled = true;
	private int total = 0;
	private int count = 0;
	private int scrollPosition = 0;
	private int len = 0;
	private int startIndex = 0;
	private boolean isHeaderShown = false;
	String[] groupTitles = null;
	String[] childTitles = null;
	private boolean isOverSea = false;
	private boolean isUSQuote = false;
	/**
	 * Holds the code of whichever market flag matched last in onCreateView.
	 */
	private String intlGroupCode = null;
	private int selectedTag = 0;

	// Group headers never collapse or expand on click
	private ExpandableListView.OnGroupClickListener groupClickListener = new ExpandableListView.OnGroupClickListener() {
		@Override
		public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
			// Returning true marks the click as handled, so the list skips its default group
			// toggle.
			return true;
		}
	};

	/**
	 * Each message must carry an STKItem in obj, or the cast fails. Messages are delivered on the
	 * looper of the thread that built the fragment, and pending ones are dropped in onPause.
	 */
	private Handler itemHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message message) {
			STKItem item = (STKItem) message.obj;
			updateStockItem(item);
			return true;
		}
	});

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		pendingListener = true;
		super.onCreateView(inflater, container, savedInstanceState);

		isMarket0502 = false;
		// Column names for mode 1; isHeaderShown below becomes true only if one of them is
		// "SMALL_NC".
		columnKeys2 = StockItemUtil.getColumnNames(activity, 1);

		if (resetPending)
		{
			resetPending = Boolean.FALSE;
			
			columnCount = 2;
		}
		
		isHeaderShown = false;
		for (String eachColName : columnKeys2) {
			if (eachColName.equals("SMALL_NC"))
				isHeaderShown = true;
		}

		host.hideLoading();
		host.setLoginRequired(true);
		// tabIndex must be within both split arrays, or indexing throws. Example: with codes
		// "0501,0502" and tabIndex 1, MarketType becomes "0502", isMarket0502 and intlGroupCode
		// "0502" are set, and the other two flags are false.
		if (config.getBoolean("Internation", false)) {
			savedCodes = configProperties.getProperty("INTERNATIONAL_Code").split(",");
			internationalLabels = configProperties.getProperty("INTERNATIONAL_Name").split(",");
			configProperties.getProperty("INTERNATIONAL_Code").split(",");

			config.putString("MarketType", savedCodes[tabIndex]);
			config.putString("FunctionName", internationalLabels[tabIndex]);
			if (savedCodes[tabIndex].equals("0502")) {
				isMarket0502 = true;
				intlGroupCode = "0502";
			} else {
				isMarket0502 = false;
			}

			if (savedCodes[tabIndex].equals("0504")) {
				isMarket0504 = true;
				intlGroupCode = "0504";
			} else {
				isMarket0504 = false;
			}

			if (savedCodes[tabIndex].equals("0501")) {
				isMarket0501 = true;
				intlGroupCode = "0501";
			} else {
				isMarket0501 = false;
			}
		} 
		// Example: a 1080-pixel-wide screen gives columnWidth 270, a header 1080 wide, and a 67 by
		// 67 progress bar (270 / 4 with integer division).
		columnWidth = (int) (ViewUtil.getScreenWidth(activity) / 4);
		
		headerView = inflater.inflate(LayoutIds.fragment_finance_list_manager_v3, container, false);
		headerView.findViewById(IdRes.finance_list_manager_main_layout).getLayoutParams().width = (int) ViewUtil.getScreenWidth(activity);
		headerView.setBackgroundColor(Color.BLACK);

		RelativeLayout body = (RelativeLayout) headerView.findViewById(IdRes.finance_list_manager_main_body);

		headerLayout = (LinearLayout) headerView.findViewById(IdRes.finance_list_manager_header);
		// The pull header takes one eighth of the screen height.
		headerLayout.getLayoutParams().height = (int) (ViewUtil.getScreenHeight(activity) / 8);
		headerLayout.getLayoutParams().width = 4 * columnWidth;

		ProgressBar p = (ProgressBar) headerLayout.findViewById(IdRes.finance_list_maamger_header_progressbar);
		LinearLayout.LayoutParams pp = (LinearLayout.LayoutParams) p.getLayoutParams();
		pp.width = columnWidth / 4;
		pp.height = columnWidth / 4;
		p.setLayoutParams(pp);
		TextView tv = (TextView) headerLayout.findViewById(IdRes.finance_list_maamger_header_text);
		// The refresh hint is auto-sized to fit two columns at base size 14; the built-in label is
		// used when the property is missing.
		ViewUtil.setAutoSizeText(tv, textProperties.getProperty("PULL_REFRESH_HEADER_PULL_TO_UPDATE", "下拉可刷新"), 2 * columnWidth, ViewUtil.getTextSize(activity, 14));

		// Custom mode sets the IS_CUSTOM flag, which onPause clears. The order of groupIds defines
		// the tab positions selectTab later indexes, and labelBundle maps each id to its display
		// name.
		if (config.getBoolean("Custom", false)) {
			AppState.store.putBoolean("IS_CUSTOM", true);

			loadGroupData2();

			labelBundle = CustomListDb.getGroupNameBundle(activity, EnumSet.CustomListType.ALL);
			ArrayList list = CustomListDb.getGroupIdList(activity, EnumSet.CustomListType.ALL);
			groupIds = (String[]) list.toArray(new String[list.size()]);

			if (customAdapter != null)
				customAdapter.start();
		} else {
			// Each market reads its own pair of preferences: one for columnLabels and one for
			// strCustom. A null preference leaves the earlier array as it was.
			if (isMarket0502) {
				customListCode = PreferenceStore.getString(activity, "CUSTOMERINTERNATIONLIST");
				showListSetting = PreferenceStore.getString(activity, "SHOWINTERNATIONLIST");
				
				if (customListCode != null)
					columnLabels = customListCode.split(",");
				
				if (showListSetting != null)
					strCustom = showListSetting.split(",");
			} else if (isMarket0501) {
				customListCode = PreferenceStore.getString(activity, "CUSTOMERINTERNATIONLIST0501");
				showListSetting = PreferenceStore.getString(activity, "SHOWINTERNATIONLIST0501");
				
				if (customListCode != null)
					columnLabels = customListCode.split(",");
				
				if (showListSetting != null)
					strCustom = showListSetting.split(",");
			} 
			else if (isMarket0504) 
			{
				customListCode = PreferenceStore.getString(activity, "CUSTOMERINTERNATIONLIST0504");
				showListSetting = PreferenceStore.getString(activity, "SHOWINTERNATIONLIST0504");

				if (customListCode != null)
					columnLabels = customListCode.split(",");

				if (showListSetting != null)
					strCustom = showListSetting.split(",");
			}

			// The same list is reused across view creations and emptied each time.
			if (stockItems == null)
				stockItems = new ArrayList<STKItem>();

			if (stockItems.size() > 0)
				stockItems.clear();


			// If the typed getter throws, the raw value is cast to String instead.
			if (config.containsKey("MarketType")) {
				try {
					currentExchange = config.getString("MarketType");
				} catch (Exception ex) {
					currentExchange = (String) (config.get("MarketType"));
				}
			}

			if (config.containsKey("isOverSea"))
				isOverSea = config.getBoolean("isOverSea");

			String crossExchangeStr = null;

			try {
				crossExchangeStr = (String) (configProperties.get("CROSS_EXCHANGE_DEFAULT_SWITCH"));
			} catch (Exception ex) {
				crossExchangeStr = configProperties.getProperty("CROSS_EXCHANGE_DEFAULT_SWITCH", "false");
			}
			// An absent property gives false; otherwise parseBoolean yields true only for "true",
			// ignoring case.
			if (crossExchangeStr == null)
				crossExchangeSwitch = false;
			else
				crossExchangeSwitch = Boolean.parseBoolean(crossExchangeStr);

			host.updateUi();
		}

		// A missing preference (null) parses as false.
		String strFlashing = PreferenceStore.getString(activity, "FlashingItemNameSetting");

		try {
			flashingLabel = Boolean.parseBoolean(strFlashing);
		} catch (Exception e) {
			flashingLabel = false;
		}

		// dataLayout, which is scrolled further down, must be non-null by the end of these setup
		// calls.
		setupHeaderTabs();
		setupActionBar(inflater, container);
		setupLeftButton();
		setupContentViews();
		initTitleColumns();

		// The group picker is built at most once per fragment instance, and its dialog only if
		// none exists. Child clicks go to childClickListener, and group rows stay as they are
		// because their clicks are consumed.
		if (config.getBoolean("Custom", false) && groupListView == null) {
			groupListView = new ExpandableListView(activity);
			groupAdapter = new GroupListAdapter();
			groupListView.setGroupIndicator(null);
			groupListView.setOnGroupClickListener(groupClickListener);
			groupListView.setCacheColorHint(0);
			groupListView.setOnGroupExpandListener(null);
			groupListView.setOnChildClickListener(childClickListener);
			groupListView.setChildDivider(new ColorDrawable(Color.LTGRAY));
			groupListView.setAdapter(groupAdapter);
			groupListView.setBackgroundColor(Color.WHITE);
			if (groupDialog == null) {
				ActionDialog.Builder builder = DialogHelper.Factory.create(activity);
				builder.setContentView(groupListView);
				builder.setNegativeButton(textProperties.getProperty("BACK", ""), null);
				groupDialog = (ActionDialog) builder.create();
			}
		}

		// Analytics is set up only for account "MTK" in custom mode on the test server; getBoolean
		// without a default returns false when the key is absent.
		if (GlobalConfig.account.equalsIgnoreCase("MTK") && config.getBoolean("Custom") && GlobalConfig.isTestServer) {
			AnalyticsTracker.getInstance().init(activity);
		}

		((FinanceRowLayout) headerView.findViewById(IdRes.finance_list_manager_main_title)).scrollTo(isEditMode ? 0 : (int) (ViewUtil.getScreenWidth(activity) * 3 / 4), 0);

		// When hasChanged is false childIndex is applied as a relative scroll, otherwise as an
		// absolute position.
		if (!hasChanged)
			dataLayout.scrollBy(childIndex, 0);
		else
			dataLayout.scrollTo(childIndex, 0);

		// These messages run after onCreateView returns, in the order 14 then 3, so they see the
		// sort state just reset by setSortColumn.
		uiHandler.sendEmptyMessage(14);
		setSortColumn(null, false);
		uiHandler.sendEmptyMessage(3);
		return headerView;
	}

	@Override
	public void onPause() {
		super.onPause();
		host.setLoading(false);
		enableSwipe = false;

		// In custom mode the adapter is stopped and its callback detached, so no updates arrive
		// while paused.
		if (config.getBoolean("Custom")) {
			GlobalConfig.isReady = false;
			if (customAdapter != null) {
				customAdapter.stop();
				customAdapter.setCallback(null);
			}

			if (soundData != null)
				soundData.clear();
		}

		// Cleared in every mode, whether or not custom mode set it.
		AppState.store.putBoolean("IS_CUSTOM", false);
		publishPendingCodes();

		// Dropping the push listener and all queued handler messages keeps delayed work from
		// touching the views after pause.
		PushManager.getInstance().removeListener(pushCallback);
		refreshHandler.removeCallbacksAndMessages(null);
		itemHandler.removeCallbacksAndMessages(null);
		if (bundle != null) {
			bundle.clear();
		}

		clickHandler.removeCallbacksAndMessages(null);
		uiHandler.removeCallbacksAndMessages(null);
		adapterHandler.removeCallbacksAndMessages(null);
		viewHandler.removeCallbacksAndMessages(null);
		refreshHandler.removeCallbacksAndMessages(null);

		allowClick = true;
		flag = true;
		if (columnTitles != null) {
			for (int i = 0; i < columnTitles.length; i++) {
				columnTitles[i][2] = "NO";
			}
		}
		
		navigationEnabled = true;
		this.host.reloadPage();
	}

	@Override
	public void onStop() {
		super.onStop();
		if (columnTitles != null) {
			for (int i = 0; i < columnTitles.length; i++) {
				columnTitles[i][2] = "NO";
			}
		}

	}

	/**
	 * Always returns true. Custom mode reloads the selected group in this instance. Hot and
	 * international modes hand a new config to host.restoreState instead.
	 */
	public boolean selectTab(int index) {
		if (bundle != null) {
			bundle.clear();
		}
		
		if (config.getBoolean("Custom", false)) {
			selectedTag = index;
			customSelectFlag = false;
			
			// The selected group id is persisted under a key made from the account and server
			// address, so each login keeps its own choice.
			selectedGid = groupIds[index];
			PreferenceStore
					.putString(activity, "GID_" + GlobalConfig.account + "_" + GlobalConfig.serverAddress, selectedGid);
			TextView text = (TextView) headerView2.findViewById(IdRes.text);
			text.setText(labelBundle.getString(selectedGid));
			
			SettingsDb preferenceStore = new SettingsDb(activity);
			preferenceStore.open();
			if (index == 0) {
				preferenceStore.putInt(SettingKeys.CUSTOM_TAB_SCROLL_X, 0);
			} else {
				// Approximate horizontal scroll for the tab strip: label length × (index − 1) ×
				// text size. Example: a 4-character label at index 3 gives 4 × 2 × size.
				preferenceStore.putInt(SettingKeys.CUSTOM_TAB_SCROLL_X, (int) (labelBundle.getString(selectedGid).length() * (index - 1) * ViewUtil.getTextSize(activity, 14)));
			}
			preferenceStore.close();
			
			// Both fields refer to the same array of item codes for the chosen group.
			groupItemCodes = itemKeys = GroupUtil.getGroupItemBundle(activity).getStringArray(selectedGid);

			pullDownEnabled = false;

			listView.setPullDownEnable(false);
			
			loadGroupData2();

			setSortColumnEnabled(true);
			if (groupDialog != null && groupDialog.isShowing())
				groupDialog.dismiss();
			
			setSortColumn(null, false);
		} else if (config.getBoolean("Hot", false)) {
			hotTab = config.getString("HotTab");
			Bundle bundleDetail = new Bundle();
			bundleDetail.putString("FunctionType", "EventManager");
			groupTitles = configProperties.getProperty("HOT_SUB_Code").split(",");
			childTitles = configProperties.getProperty("HOT_SUB_Name").split(",");
			
			Bundle config = new Bundle();
			config.putString("MarketType", "HT" + hotTab + groupTitles[index]);
			config.putString("FunctionName", childTitles[index]);
			config.putString("HotTab", hotTab);
			config.putBoolean("Hot", true);
			bundleDetail.putString("FunctionEvent", "FinanceListManager");
			bundleDetail.putBundle("Config", config);
			config.putBoolean("Back", false);

			host.restoreState(bundleDetail);
		} else {
			// The tab index is persisted before the page is rebuilt, so the next view creation
			// reads the same market.
			tabIndex = index;
			SettingsDb preferenceStore = new SettingsDb(activity);
			preferenceStore.open();
			preferenceStore.putInt("INTERNATION_TAB_INDEX", tabIndex);
			preferenceStore.close();

			// Highlight the selected tab and its indicator
			for (int i = 0; i < internationalLabels.length; i++) {
				// Tabs are found by view tag: "tabindex1"+i is the label and "tabindex2"+i the
				// indicator; only the selected one is opaque blue with a visible indicator.
				if (i == index) {
					TextView textView1 = (TextView) headerView.findViewWithTag("tabindex1" + i);
					textView1.setTextColor(0xFF01ABFB);
					headerView.findViewWithTag("tabindex2" + i).setVisibility(View.VISIBLE);
				} else {
					TextView textView1 = (TextView) headerView.findViewWithTag("tabindex1" + i);
					textView1.setTextColor(textColor);
					headerView.findViewWithTag("tabindex2" + i).setVisibility(View.INVISIBLE);
				}
			}

			host.updateUi();
			Bundle bundleDetail = new Bundle();
			bundleDetail.putString("FunctionType", "EventManager");
			Bundle config = new Bundle();
			config.putString("MarketType", savedCodes[index]);
			config.putString("FunctionName", internationalLabels[index]);
			config.putBoolean("Internation", true);
			config.putInt("tabIndex", tabIndex);

			// Only market "0502" adds the Global flag to the new config.
			if (savedCodes[index].equals("0502")) {
				config.putBoolean("Global", true);
			}

			bundleDetail.putString("FunctionEvent", "FinanceListManager");
			config.putBoolean("Back", false);
			bundleDetail.putBundle("Config", config);
			host.restoreState(bundleDetail);
		}

		return true;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		if (refreshHandler.hasMessages(0))
			refreshHandler.removeMessages(0);
		refreshHandler.removeCallbacksAndMessages(null);
		if (bundle != null) {
			bundle.clear();
		}

		// Analytics is marked inactive only when enableSwipe is false, which onPause sets.
		if (!enableSwipe) {
			AnalyticsTracker.getInstance().setActive(false);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Schedules refresh message 0 one minute (60000 ms) out, and only if none is pending, so
		// repeated resumes do not stack refreshes.
		if (!refreshHandler.hasMessages(0)) {
			refreshHandler.sendEmptyMessageDelayed(0, 60000L);
		}

		AnalyticsTracker.getInstance().setActive(true);

		// Custom mode always loads. Otherwise an exchange must be known and its push server
		// connected. An overseas list checks server "E" first, then falls back to the exchange's
		// own server.
		if (config.getBoolean("Custom", false)) {
			loadGroupData();
		} else if (currentExchange != null) {
			if (isOverSea && PushManager.getInstance().isConnected("E")) {
				loadGroupData();
			} else {
				if (PushManager.getInstance().isConnected(PublishTelegram.getInstance().getExchangeServer(currentExchange, true))) 
				{
					loadGroupData();
				}
			}
		}

		// The overlay appears only for a logged-in trade session in custom mode.
		if (TradeManager.session.isLoggedIn() && config.getBoolean("Custom", false)) {
			showOverlayView();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Some saved keys differ from the field names: scrollPosition is saved as "totalPage",
		// mode as "titleTapCount", queryType as "titleTag" and isEditMode as "isTouchName".
		outState.putStringArray("ColumnName", columnKeys2);
		outState.putBundle("PositionTW", twPositionBundle);
		outState.putBundle("mCustomItemData", customItemList2);
		outState.putBundle("Position", bundle2);
		outState.putSerializable("SoundData", soundData);
		outState.putBoolean("isScrollTo", hasChanged);
		outState.putInt("scrollYPos", firstVisibleIndex);
		outState.putInt("scrollYTop", firstVisibleOffset);
		outState.putInt("scrollXPos", childIndex);
		outState.putBoolean("isTouchName", isEditMode);
		outState.putBoolean("enablePullDown", pullDownEnabled);
		outState.putInt("titleTapCount", mode);
		outState.putString("titleTag", queryType);
		outState.putInt("total", total);
		outState.putInt("count", count);
		outState.putInt("len", len);
		outState.putInt("startIndex", startIndex);
		outState.putInt("totalPage", scrollPosition);
		outState.putBoolean("isUSQuote", isUSQuote);
		outState.putParcelableArrayList("ncDatas", ncDatas);
	}

	@Override
	protected void initOverlayView() {
		// The overlay is semi-transparent (alpha 120 of 255) and sits at the top right, 960 pixels
		// down. Tapping it opens the trade dialog with the joined item codes.
		overlayView.setImageResource(DrawableRes.tendy_info);
		overlayView.setAlpha(120);
		overlayView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String codes = joinItemCodes();
				
				TradeManager.dialog.show(activity, 0, codes);
			}
		});

		overlayParams.gravity = Gravity.TOP | Gravity.RIGHT;
		overlayParams.y = 960;
	}

	/**
	 * Holds the three text cells of one list row, kept so a row's views need not be looked up
	 * again.
	 */
	private class ViewHolder {
		DratetoTextView leftText;
		DratetoTextView middleText;
		DratetoTextView rightText;
	}
	
}
