/*
 * Shows the trading account hub: one ViewPager tab per account category taken from the shared
 * AccountsObject menus, each page an expandable list with a trade-function group and an
 * account-query group, under an action bar that shows and switches the selected account. Taps
 * either fire EventManager bundles at functionHost or send query telegrams through
 * AccountRequester or PublishTelegram. Replies arrive in onTelegramResponse, which posts
 * what-coded messages to messageHandler, and the handler opens detail pages, web pages or dialogs.
 * detailParameter is the state shared across that round trip: it is set when a query starts and
 * read when its reply is shown.
 */
package com.drateto.trade.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebBackForwardList;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.drateto.network.TelegramCallback;
import com.drateto.network.TelegramResponse;
import core.common.trade.R;
import app.trade.setup.ActionDispatcher;

import com.drateto.finance.sqlite.util.PreferenceStore;
import com.drateto.securities.accounts.AccountHelper;
import com.drateto.securities.accounts.AccountListView;
import com.drateto.securities.accounts.AccountMessage;
import com.drateto.securities.accounts.AccountRequester;
import com.drateto.securities.accounts.AccountTelegramSender;
import com.drateto.securities.accounts.AccountVariable;
import com.drateto.securities.model.ForwardId;
import com.drateto.securities.model.ForwardModel;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountMenuHelper;
import com.drateto.securities.object.AccountStyle;
import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.object.JSONCollection;
import com.drateto.securities.object.Properties;
import com.drateto.securities.object.UserDetailInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.phone.login.LoginListener;
import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.securities.utility.AppLog;
import com.drateto.securities.utility.AppUtils;
import com.drateto.securities.utility.TPParameters;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.trade.widget.AutoResizeTextView;
import com.drateto.variable.object.DeviceInfo;
import com.drateto.variable.object.GlobalConfig;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.trade.SpeedOrderMarket;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.dialog.DialogHelper;
import com.drateto.widget.OptionDialog;
import com.drateto.widget.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

import org.apache.http.util.EncodingUtils;

public class AccountsFragment2 extends BaseFragment implements LoginListener, AccountRequester.AccountEventListener,
		AccountRequester.AccountDialogListener {

	/**
	 * Click handler for trade-group rows bound from AccountMenuHelper items; bindMenuItem creates
	 * a new one on every bind, so menuItem and position always match the row currently shown.
	 */
	private class MenuItemClickListener implements View.OnClickListener {
		AccountMenuHelper.MenuItem menuItem;
		int position;

		protected MenuItemClickListener(AccountMenuHelper.MenuItem menuItem, int position) {
			this.menuItem = menuItem;
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// A code starting with "%" goes to ActionDispatcher as event 100250; any other code
			// starts a query whose reply is later shown as a detail page built from
			// detailParameter.
			String account = menuItem.itemCommand;
			String code = menuItem.itemCommandCode;
			if (code.startsWith("%")) {
				ActionDispatcher.getInstance((IFunction) hostActivity).dispatch("AccountsV2", 100250, code);
			} else {
				// detailParameter has to be filled before the request goes out, because handler
				// cases 1 and 2 read it when the reply arrives. The command is "code=account", so
				// code "W1" with account "X" gives "W1=X".
				detailParameter = new AccountsDetail.Parameter(code + "=" + account);
				detailParameter.fromList = true;
				detailParameter.title = menuItem.itemName;
				detailParameter.position = position;
				detailParameter.menuItem = menuItem;
				detailParameter.menuList = UserGroup.getInstance().getAccountsObject().getMenuArray(menuItem.menuType);
				detailParameter.mode = 1;
				accountRequester.requestWithParams(code, account, null, null);
			}
		}
	}

	/**
	 * Index last picked in the account picker, into the parallel arrays accountCodes, accountNames
	 * and userDetails.
	 */
	private int selectedIndex;
	protected AccountListView accountListView;
	/**
	 * Keyed by tab title; each row is read as [0] display name, [1] menu type code and [2] command
	 * by openMenuItem and the list adapter.
	 */
	protected Hashtable<String, String[][]> accountMenus = new Hashtable<String, String[][]>();
	/**
	 * pageTitles and pages are filled together in buildTabs, so index i of each belongs to tab i;
	 * selectTab and the pager adapter rely on that alignment.
	 */
	protected ArrayList<String> pageTitles;
	protected ArrayList<View> pages;
	protected int screenWidth = 0;
	protected float textSize;
	View headerView;
	/**
	 * Set as the last step of onCreate; createTabView only builds the trade-function names when it
	 * is true.
	 */
	protected boolean initialized = false;
	/**
	 * Describes the query in flight and is replaced by each new menu tap, so a reply is shown with
	 * whatever parameter is current when it arrives.
	 */
	protected AccountsDetail.Parameter detailParameter;
	/**
	 * Category number chosen by selectAccountType (0, 1, 2, 3 or 6) and passed to UserGroup to
	 * select codes, names and details.
	 */
	private int accountType = 0;
	/**
	 * accountCodes and accountNames are parallel arrays for the current accountType, replaced by
	 * refreshAccountInfo; both hold one empty entry until the first refresh.
	 */
	private String[] accountCodes = {""};
	private String[] accountNames = {""};

	private AccountPagerAdapter pagerAdapter;
	TextView orderMenuText;
	TextView accountTypeText;

	private AutoResizeTextView accountInfoText;

	private OptionDialog optionDialog;
	private Button accountManagerButton;
	private ViewPager viewPager;
	/**
	 * Its accountViewer shows the progress indicator and alerts for every query path in this
	 * class.
	 */
	private TPLibAdapter tpAdapter;

	private UserInfo userInfo;
	/**
	 * Current pager page, persisted under "AccountsV2_TAB" so the next onCreate restores it.
	 */
	private int tabIndex = 0;

	/**
	 * Passed to detail pages and to AccountTelegramSender; built in onCreate apart from the
	 * requester's own variable.
	 */
	public AccountVariable accountVariable;
	/**
	 * Sends queries and reports back through this fragment's AccountEventListener and
	 * AccountDialogListener methods.
	 */
	protected AccountRequester accountRequester;
	protected AccountsObject accountsObject;
	private UserGroup userGroup;
	protected ACCInfo accInfo;
	/**
	 * Button labels and action keys parsed from a reply's dlg text by showResultDialog; reset to
	 * null on each call and read later by its button handlers.
	 */
	private String positiveLabel, negativeLabel, positiveAction, negativeAction;
	protected List<UserDetailInfo> userDetails;
	/**
	 * Rows for the bottom sheet: [0] label, [1] menu type, [2] command.
	 */
	private String[][] bottomDialogItems;


	/**
	 * Reloads codes, names and details for accountType from UserGroup and redraws both header
	 * labels fitted to the smaller of the header's laid-out and measured width.
	 */
	private void refreshAccountInfo() {
		UserDetailInfo item = userGroup.getDetail(accountType);
		accountCodes = userGroup.getCodes(hostActivity, accountType);
		accountNames = userGroup.getNames(hostActivity, accountType);
		userDetails = userGroup.getDetails(hostActivity, accountType);

		int width = Math.min(headerView.getWidth(), headerView.getMeasuredWidth());

		// Both labels go back to 16dip before fitting, so a label shrunk for an earlier long name
		// starts again from full size.
		accountInfoText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		accountTypeText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		ViewUtil.fitText(accountTypeText, pageTitles.get(tabIndex), width, (int) ViewUtil.dpToPx(hostActivity, 16));

		if (item != null) {
			ViewUtil.fitText(accountInfoText, item.getDisplayName(item.getDisplayMode()), width,
					(int) ViewUtil.dpToPx(hostActivity, 16));
		} else {
			// Shown when UserGroup has no selected detail for this category.
			ViewUtil.fitText(accountInfoText, "無此類型帳號", width, (int) ViewUtil.dpToPx(hostActivity, 16));
		}

		// The picker opens only when there is more than one account to choose; with one or none
		// both labels become non-clickable, replacing the listeners set in createActionBar.
		if (accountCodes != null && accountCodes.length > 1) {
			accountInfoText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showAccountPicker();
				}
			});
			accountTypeText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showAccountPicker();
				}
			});
		} else {
			accountTypeText.setOnClickListener(null);
			accountInfoText.setOnClickListener(null);
		}
	}

	/**
	 * Maps a tab title to its category number; a title matching none keeps the previous
	 * accountType. Selecting the "基金" tab sets 6, the same index checkAccountsAvailable uses for
	 * that tab. The header is refreshed in every case.
	 */
	private void selectAccountType(String text) {
		if (text.equals("證券")) {
			accountType = 0;
		} else if (text.equals("期權")) {
			accountType = 1;
		} else if (text.equals(AccountHelper.overseasStockTab)) {
			accountType = 2;
		} else if (text.equals(AccountHelper.overseasFuturesTab)) {
			accountType = 3;
		} else if (text.equals("基金")) {
			accountType = 6;
		}

		refreshAccountInfo();
	}

	/**
	 * Applies a picked account: which indexes accountCodes and userDetails in parallel, so both
	 * must be in the same order as the accountNames shown in the picker.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int which, long id) {
			selectedIndex = which;
			// Codes are split on "-": "A-B" gives "A" and "B". A code with no "-" yields a
			// one-element array, and reading code[1] then throws.
			String[] code = accountCodes[selectedIndex].split("-");
			userGroup.setSelectedAccount(accountType, code[0], code[1]);

			UserDetailInfo userDetail = userDetails.get(which);
			// The pick is recorded on UserGroup for this category and on UserInfo before the
			// header text is updated.
			userGroup.setSelectedDetail(accountType, userDetail);
			userInfo.setSelectedDetail(userDetail);

			accountTypeText.setText(pageTitles.get(tabIndex));
			String text = userDetail.getDisplayName(userDetail.getDisplayMode());
			int width = Math.min(headerView.getWidth(), headerView.getMeasuredWidth());
			ViewUtil.fitText(accountInfoText, text, width, (int) ViewUtil.dpToPx(hostActivity, 16));
			accountInfoText.setText(text);

			// Closes the picker opened by showAccountPicker once the choice is applied.
			if (optionDialog != null)
				optionDialog.dismiss();
		}
	};

	/**
	 * Builds a fresh OptionDialog over the current accountNames each time; it is kept in
	 * optionDialog so itemClickListener can dismiss it, and multi-choice mode follows the ACCInfo
	 * flag.
	 */
	private void showAccountPicker() {
		OptionDialog.OptionDialogBuilder builder = new OptionDialog.OptionDialogBuilder(hostActivity);
		boolean isMultiChoice = ACCInfo.getInstance().isMultiChoice();
		if (isMultiChoice) {
			builder.setMultiChoice(true);
		}
		builder.setTitle("請選擇");
		builder.setItems(accountNames, itemClickListener);
		optionDialog = (OptionDialog) builder.create();
		optionDialog.show();
	}

	/**
	 * Goes through runOnUiThread so callers on any thread, such as the telegram reply callbacks,
	 * can show a dialog.
	 */
	private void showMessage(final String message) {
		hostActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				DialogHelper.Factory.createMessageDialog(hostActivity, message).show();
			}
		});
	}

	/**
	 * Created with the no-argument Handler constructor, so it runs on the looper of the thread
	 * that constructs the fragment. Codes: 24 alert with telegram text, 1 and 2 detail page from
	 * an AccountsObject or a JSONCollection, 7 plain alert, 3 message dialog, 4 web page, 5 HTML
	 * dialog with an action, 17 result dialog.
	 */
	protected Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 24:
				String tp = (String) msg.obj;
				tpAdapter.accountViewer.showAlert(AccountsFragment2.this, tp);
				break;
			case 1: {
				tpAdapter.accountViewer.hideProgress();
				AccountsObject accountsObject = (AccountsObject) msg.obj;
				// Cases 1 and 2 differ only in payload type; both hand the reply plus
				// accountVariable and detailParameter to the AccountsDetail event inside the
				// "args" bundle.
				PassArguments pa = new PassArguments(accountsObject, accountVariable, detailParameter);
				Bundle bundle = new Bundle();
				bundle.putString("FunctionType", "EventManager");
				bundle.putString("FunctionEvent", "AccountsDetail");
				Bundle config = new Bundle();
				config.putBundle("args", pa.toBundle());
				bundle.putBundle("Config", config);
				functionHost.restoreState(bundle);

				break;
			}
			case 7: {
				new AlertDialog.Builder(hostActivity)
						.setTitle(ACCInfo.getMessage("MSG_NOTIFICATION"))
						.setMessage((String) msg.obj)
						.setPositiveButton(ACCInfo.getMessage("OK"),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialogInterface,
											int i) {
										dialogInterface.dismiss();
									}
								})
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(final DialogInterface dialog) {
								dialog.dismiss();
							}
						})
						.show();
				break;
			}
			case 2: {
				tpAdapter.accountViewer.hideProgress();
				PassArguments pa = new PassArguments((JSONCollection) msg.obj, accountVariable, detailParameter);
				Bundle bundle = new Bundle();
				bundle.putString("FunctionType", "EventManager");
				bundle.putString("FunctionEvent", "AccountsDetail");
				Bundle config = new Bundle();
				config.putBundle("args", pa.toBundle());
				bundle.putBundle("Config", config);
				functionHost.restoreState(bundle);

				break;
			}
			case 3:
				showMessage((String) msg.obj);
				break;
			// Opens the reply's url in the trade web view, titled with detailParameter.title.
			case 4:
				Bundle bundle = new Bundle();
				bundle.putString("FunctionType", "EventManager");
				bundle.putString("FunctionEvent", "ShowTradeWebUrl");

				Bundle config = new Bundle();
				config.putString("webviewtitle", detailParameter.title);
				final AccountsObject acco = (AccountsObject) msg.obj;
				config.putString("webviewrul", acco.getUrl());
				// For that broker code a url "path?a=1&b=2" is opened as "path" with POST body
				// "a=1&b=2"; a url without "?" is loaded unchanged.
				if ("SKIS".equals(accInfo.getBrokerCode())) {
					// SKIS sends the query part of the url as post data
					String url = acco.getUrl();
					if (url != null && url.indexOf("?") != -1) {
						String requestUrl = url.substring(0, url.indexOf("?"));
						String postData = url.substring(url.indexOf("?") + 1);
						config.putBoolean("UsePostMethod", true);
						config.putString("postData", postData);
						config.putString("webviewrul", requestUrl);
					}
				}
				bundle.putBundle("Config", config);
				functionHost.restoreState(bundle);
				break;
			case 5:
				AccountMessage accountMessage = (AccountMessage) msg.obj;
				if (accountMessage != null)
					showHtmlDialog(accountMessage.message, accountMessage.data);
				break;
			// Reloads the page first, then asks the user to confirm through the dialog parsed from
			// the reply's dlg field.
			case 17:
				functionHost.reloadPage();
				showResultDialog((AccountsObject) msg.obj);

				break;
			default:
				break;
			}
		}
	};

	/**
	 * Clears UserGroup's selected list and hides progress; the message is shown only when
	 * non-empty, so a failure without text ends with no dialog.
	 */
	private void resetWithError(String msg) {
		userGroup.getSelectedList().clear();
		tpAdapter.accountViewer.hideProgress();
		if (!TextUtils.isEmpty(msg)) {
			showMessage(msg);
		}
	}

	/**
	 * Called by both the tab strip tap listener and the pager page-change listener; stores the
	 * index for onCreate to restore, syncs the pager, then refreshes the header for that tab's
	 * title.
	 */
	private void selectTab(int index) {
		tabIndex = index;
		preferences.putInt("AccountsV2_TAB", index);
		viewPager.setCurrentItem(index);
		String type = pageTitles.get(index);
		selectAndRefresh(type);
	}

	// 更新帳戶管理按鈕
	private void updateManagerButton() {
		// This method only ever hides the button; VISIBLE is set in createActionBar.
		boolean isI26Exist = hasMenuCodeI26();
		if (isI26Exist) {
			accountManagerButton.setVisibility(View.INVISIBLE);
		} else if (4 == accInfo.getLoginType() && GlobalConfig.APP_ID != 100003) {
			accountManagerButton.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Switches the header to the given tab title, re-evaluates the manager button and stores the
	 * title through PreferenceStore.
	 */
	public void selectAndRefresh(String accountName) {
		selectAccountType(accountName);
		updateManagerButton();
		saveLastTab(accountName);
	}

	public void saveLastTab(String accountName) {
		PreferenceStore prefs = new PreferenceStore(hostActivity);
		prefs.putInt("thi", 0);
		prefs.putString("thi", accountName);
	}

	/**
	 * Adds futures/options-tab entries, only for the "期權" tab. The first entry is always present;
	 * stop, touch, futures-touch and option-touch entries each depend on an ACCInfo flag. In build
	 * mode names are appended, in bind mode the entry whose name equals itemTitle gets its click
	 * handler.
	 */
	private void addOptionMenus(String title, AccountListView.AccountItemHolder holder,
			ArrayList<String> menuList, String itemTitle) {
		if (!title.equals("期權")) {
			return;
		}

		Bundle bundle = buildEventBundle("FO_Order_Option");
		addMenuEntry(title, holder, menuList, itemTitle, accInfo.getTextOrDefault("OPTIONS_ORDER", "選擇權下單"), "Option", bundle);

		// 期權出現停損單
		if (accInfo.isFoStop()) {
			Bundle stopBundle = buildEventBundle("FO_Order_Stop");
			// Stop orders require an account except for one broker code.
			boolean requireAccount = !ACCInfo.getInstance().getBrokerCode().equals("PSC");
			addMenuEntryIfMatch(title, holder, menuList, itemTitle, accInfo.getTextOrDefault("FO_ORDER_STOP", "期權停損下單"),
					"StopOrder", stopBundle, requireAccount, true);
		}

		if (accInfo.getFoOrderTouch()) {
			Bundle touchBundle = buildEventBundle("FO_Order_Touch");
			addMenuEntryWithCheck(title, holder, menuList, itemTitle, accInfo.getTextOrDefault("FO_ORDER_TOUCH", "期權條件下單"), "ConditionOrder", touchBundle, true);
		}

		if (accInfo.getFoOrderTouchFutures()) {
			Bundle touchFuturesBundle = buildEventBundle("FO_Order_Touch_Futures");
			addMenuEntryWithCheck(title, holder, menuList, itemTitle, accInfo.getTextOrDefault("FUTURES_CONDITION_ORDER", "期貨條件下單"), "W1001", touchFuturesBundle, true);
		}

		if (accInfo.getFoOrderTouchOption()) {
			Bundle touchOptionBundle = buildEventBundle("FO_Order_Touch_Option");
			addMenuEntryWithCheck(title, holder, menuList, itemTitle, accInfo.getTextOrDefault("OPTIONS_CONDITION_ORDER", "選擇權條件下單"), "Option", touchOptionBundle, true);
		}
	}

	/**
	 * Returns the EventManager bundle shape used across this class: FunctionType, FunctionEvent
	 * and an empty Config bundle that callers may fill.
	 */
	private Bundle buildEventBundle(String eventName) {
		Bundle bundle = new Bundle();
		bundle.putString("FunctionType", "EventManager");
		bundle.putString("FunctionEvent", eventName);
		Bundle config = new Bundle();
		bundle.putBundle("Config", config);
		return bundle;
	}

	// Drops the rows whose command code is one of the hidden broker codes
	private String[][] filterHiddenAccounts(String[][] odds) {
		// Only column 1, the menu type code, is compared, by exact match against these four
		// values.
		String[] filtArray = { "@SKIS", "@MLSBB", "@FTSINC", "@HOSOPTDAA" };
		// removeSize ends as the number of rows matching none of the four values, which is the
		// length of the result.
		int removeSize = 0;

		for (int i = 0; i < odds.length; i++) {
			boolean removed = true;
			for (int j = 0; j < 4; j++) {
				if (odds[i][1].equals(filtArray[j]))
					removed = false;
			}
			if (removed)
				removeSize++;
		}
		// When nothing matched, the input array itself is returned rather than a new one.
		if (removeSize == odds.length)
			return odds;

		// Example: 5 rows where rows 1 and 3 match give a length-3 array; row 4 lands at index 4 -
		// 2 = 2, because numberRemoved counts the matches seen so far.
		String[][] even = new String[removeSize][];
		int numberRemoved = 0;

		for (int i = 0; i < odds.length; i++) {
			String s = odds[i][1];
			for (int j = 0; j < 4; j++) {
				if (s.equals(filtArray[j])) {
					s = "";
					numberRemoved++;
					break;
				}
			}

			if (!s.equals("")) {
				even[i - numberRemoved] = odds[i];
			}
		}
		return even;
	}

	/**
	 * Collects the shared singletons and builds the two AccountVariable objects before any view
	 * exists; onCreateView depends on accountsObject and accInfo set here.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		userGroup = UserGroup.getInstance();
		accInfo = ACCInfo.getInstance();
		accountsObject = userGroup.getAccountsObject();
		userInfo = userGroup.getUserInfo();

		TPParameters.load();

		tpAdapter = TPLibAdapter.getInstance(hostActivity);

		// An action code in the arguments picks the start tab: SA, FA and GA map to 0, 1 and 2 and
		// are written to preferences; other codes leave tabIndex unchanged.
		if (getArguments() != null && !TextUtils.isEmpty(getArguments().getString("DratetoActionCode"))) {
			String actionCode = getArguments().getString("DratetoActionCode");
			if (actionCode.equals("SA"))
				tabIndex = 0;
			else if (actionCode.equals("FA"))
				tabIndex = 1;
			else if (actionCode.equals("GA"))
				tabIndex = 2;

			preferences.putInt("AccountsV2_TAB", tabIndex);
		} else {
			tabIndex = preferences.getInt("AccountsV2_TAB", 0);
		}
		// tabIndex is read from preferences on both paths, which equals the value just written
		// when an action code was given.
		tabIndex = preferences.getInt("AccountsV2_TAB", 0);

		accountListView = new AccountListView(hostActivity);
		// Must run before buildTabs, which uses AccountHelper.overseasFuturesTab as a tab title
		// and map key.
		AccountHelper.overseasFuturesTab = ACCInfo.getInstance().getMessage("ACCOUNT_TAB_OSF_NAME");

		// Variable for AccountRequester: keyPrefix joins "G:", the broker code and the app code;
		// sessionKey prefixes the session id with "G:".
		AccountVariable requesterVariable = new AccountVariable();
		requesterVariable.keyPrefix = "G:" + ACCInfo.getInstance().getBrokerCode() + GlobalConfig.getAppCode();
		requesterVariable.sessionKey = "G:" + GlobalConfig.getSessionId();
		requesterVariable.appName = DeviceInfo.osName;
		requesterVariable.startTime = GlobalConfig.START_TIME;
		requesterVariable.setShLevel(GlobalConfig.SH_LEVEL);
		requesterVariable.setSzLevel(GlobalConfig.SZ_LEVEL);
		requesterVariable.setHkLevel(GlobalConfig.HK_LEVEL);

		prepareAccountVariable();

		accountRequester = new AccountRequester(tpAdapter.accountViewer, accountsObject, requesterVariable);
		accountRequester.setEventListener(this);
		accountRequester.setDialogListener(this);

		// The separate copy passed to detail pages and AccountTelegramSender; its last argument is
		// true only when APP_ID is 100001.
		accountVariable = new AccountVariable(accInfo.getBrokerCode(), accInfo.getBrokerCode(), GlobalConfig.getAppMarkingId(),
				GlobalConfig.START_TIME, DeviceInfo.osName, "G:" + GlobalConfig.getSessionId(), accInfo.getAccountMode(), (100001 == GlobalConfig.APP_ID));
		accountVariable.setShLevel(GlobalConfig.SH_LEVEL);
		accountVariable.setSzLevel(GlobalConfig.SZ_LEVEL);
		accountVariable.setHkLevel(GlobalConfig.HK_LEVEL);

		initialized = true;
	}

	// Hook for subclasses, called before the requester is created
	protected void prepareAccountVariable() {

	}

	/**
	 * The action bar is built before the tabs, so headerView and the header labels exist when
	 * selectTab refreshes them at the end.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		functionHost.setLoginRequired(true);

		screenWidth = (int) ViewUtil.getScreenWidth(hostActivity);
		textSize = ViewUtil.dpToPx(hostActivity, 18);

		headerView = createActionBar(inflater, container, savedInstanceState);

		View v = inflater.inflate(R.layout.fragment_accounts, container, false);

		viewPager = (ViewPager) v.findViewById(R.id.viewpager);

		// New lists and map on each call, so a recreated view does not keep pages from an earlier
		// one.
		pages = new ArrayList<View>();
		pageTitles = new ArrayList<String>();
		accountMenus = new Hashtable<String, String[][]>();
		buildTabs();

		// The adapter holds the same list objects, so pages and titles stay aligned with the
		// fragment's fields.
		pagerAdapter = new AccountPagerAdapter(pages, pageTitles);
		viewPager.setAdapter(pagerAdapter);

		PagerSlidingTabStrip tabStrip = (PagerSlidingTabStrip) v.findViewById(R.id.tabs);
		tabStrip.setOnTabListener(new PagerSlidingTabStrip.OnTabListener() {
			@Override
			public void onTabSelected(final int index) {
				AppUtils.hideSoftInput(hostActivity);
				selectTab(index);
			}
		});
		tabStrip.setViewPager(viewPager);

		tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(final int position) {
				AppUtils.hideSoftInput(hostActivity);
				selectTab(position);
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

		// Runs after buildTabs, which has already reset an out-of-range tabIndex to 0.
		selectTab(tabIndex);

		return v;
	}

	/**
	 * Click handler for EventManager menu entries; functionKey is the tab title, used to check
	 * that an account of that kind exists.
	 */
	class AccountClickListener implements View.OnClickListener {
		String functionKey;
		Bundle bundle;
		boolean needAccount;
		boolean checkSingleUser;

		public AccountClickListener(String key, Bundle bundle, boolean needAccount, boolean checkSingleUser) {
			super();
			this.functionKey = key;
			this.bundle = bundle;
			this.needAccount = needAccount;
			this.checkSingleUser = checkSingleUser;
		}

		@Override
		public void onClick(View v) {
			// An entry without needAccount opens directly; with it, a missing account gives the
			// what-7 alert. With checkSingleUser, checkSingleUserMessage can show a message and
			// stop the event.
			boolean hasAccount = AccountHelper.hasAccountOfType(functionKey);
			if (!needAccount || hasAccount) {
				if (!checkSingleUser || !checkSingleUserMessage(bundle))
					sendEvent(bundle);
			} else {
				messageHandler.sendMessage(messageHandler.obtainMessage(7, ACCInfo.getMessage("NO_ACCOUNT_ERROR_MESSAGE")));
			}
		}
	}

	/**
	 * Takes the text between the first "[" and "]" (or "{" and "}") as the telegram id: "[ABC]x=1"
	 * gives "ABC". Other data gives a null id; the full data is always sent along, and replies
	 * come back through SubPageCallback.
	 */
	private void handleRedirectData(String data) {
		String tp = null;
		if (data.startsWith("[") || data.startsWith("{")) {
			if (data.startsWith("[")) {
				tp = data.substring(data.indexOf("[") + 1, data.indexOf("]"));
			} else {
				tp = data.substring(data.indexOf("{") + 1, data.indexOf("}"));
			}
		}
		AccountTelegramSender ats = new AccountTelegramSender(hostActivity, accountVariable, tpAdapter.accountViewer, tpAdapter);
		ats.setCallback(new SubPageCallback(hostActivity, functionHost));
		ats.send(tp, data);
	}

	/**
	 * Bridges AccountTelegramSender callbacks to this fragment: links, sub-page commands, urls,
	 * commands and back navigation are forwarded, the other callbacks do nothing and createView
	 * returns null.
	 */
	public class SubPageCallback implements AccountTelegramSender.AccountSubPageCallback {
		private Activity activity;
		private IFunction function;

		public SubPageCallback(Activity activity, IFunction function) {
			this.activity = activity;
			this.function = function;
		}

		@Override
		public void onOpenLink(String title, String imgUrl, String param, String url) {
			openLink(title, imgUrl, param, url);
		}

		@Override
		public boolean onSendSubPageCommand(AccountSubPageRequest request) {
			return sendSubPageCommand(request);
		}

		@Override
		public void onSetTitles(String[] title) {
		}

		@Override
		public void onBack() {
			getFragmentManager().popBackStack();
		}

		@Override
		public void onMainPage(String mainPage) {
		}

		@Override
		public void onForward(ForwardId id, Object obj) {
		}

		@Override
		public void onPutModel(String key, ForwardModel model) {
		}

		@Override
		public void onData(String data) {
		}

		/**
		 * fields are [0] "N" for external or anything else for internal, [1] numeric type, [2]
		 * title, [3] url and optional [4] POST data. Type 0 uses the web dialog when POST data
		 * exists, else the system viewer; 1 opens the system viewer and finishes the activity; 2
		 * and 3 send internal urls to the trade web view event and external ones to the web
		 * dialog. Other types do nothing.
		 */
		@Override
		public void onOpenUrl(String[] fields) {
			boolean isInternal = !fields[0].equals("N");
			int type = Integer.parseInt(AppUtils.toNumberString(fields[1]));
			String title = fields[2];
			String url = fields[3];
			switch (type) {
				case 0:
					try {
						if (fields.length > 4) {
							showWebDialog(fields);
						} else {
							final Uri uri = Uri.parse(url);
							Intent intent = new Intent(Intent.ACTION_VIEW, uri);
							activity.startActivity(intent);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 1:
					try {
						final Uri uri = Uri.parse(url);
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						activity.startActivity(intent);
						activity.finish();
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					break;
				case 2: {
					try {
						if (isInternal) {
							Bundle bundle = new Bundle();
							bundle.putString("FunctionType", "EventManager");
							bundle.putString("FunctionEvent", "ShowTradeWebUrl");

							Bundle config = new Bundle();
							config.putString("webviewtitle", title);
							config.putString("webviewrul", url);
							if (fields.length > 4) {
								config.putString("postData", fields[4]);
							}
							bundle.putBundle("Config", config);
							function.restoreState(bundle);
						} else {
							showWebDialog(fields);
						}
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}
				break;
				case 3: {
					try {
						if (isInternal) {
							Bundle bundle = new Bundle();
							bundle.putString("FunctionType", "EventManager");
							bundle.putString("FunctionEvent", "ShowTradeWebUrl");

							Bundle config = new Bundle();
							config.putString("webviewtitle", title);
							config.putString("webviewrul", url);
							if (fields.length > 4) {
								config.putString("postData", fields[4]);
							}
							bundle.putBundle("Config", config);
							function.restoreState(bundle);
						} else {
							showWebDialog(fields);
						}
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}
				break;
			}
			return;
		}

		/**
		 * A null password selects the plain path; a non-null one is passed on as the html argument
		 * with the flag set.
		 */
		@Override
		public boolean onSendCommand(String cmd, String passw) {
			if (passw == null) {
				return sendCommand(cmd, null, false);
			} else {
				return sendCommand(cmd, passw, true);
			}
		}

		@Override
		public void onTitle(String title) {
		}

		@Override
		public void onTelegram(String tp) {
		}

		@Override
		public void onQueryModel(String key, ForwardModel model) {
		}

		@Override
		public void onShowImages(String[] img, List<View> views, String[] type, Boolean trigger) {

		}

		@Override
		public View createView(String[] fields) {
			return null;
		}

		@Override
		public void onFields(String[] fields) {
		}

		@Override
		public void onSubPageRequest(AccountSubPageRequest request) {
		}
	}

	/**
	 * Renders htmlMsg as HTML; OK parses data with a fresh empty map and runs the result through
	 * onTelegramReady, which shows progress and posts what 24.
	 */
	private void showHtmlDialog(String htmlMsg, final String data) {
		new AlertDialog.Builder(hostActivity).setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(ACCInfo.getMessage("MSG_NOTIFICATION"))
				.setMessage(Html.fromHtml(htmlMsg))
				.setPositiveButton(ACCInfo.getMessage("OK"), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						String tp = accountRequester.parseCommand(data, new HashMap<String, String>());
						onTelegramReady(null, tp);
					}
				}).show();

	}

	private void showResultDialog(final AccountsObject accountsResult) {
		positiveLabel = null;
		negativeLabel = null;
		positiveAction = null;
		negativeAction = null;
		String[] dlgs = accountsResult.getDlg()[0].split(":");
		String message = dlgs[0];

		if (dlgs.length > 1) {
			String[] btns = dlgs[1].split(";");
			String[] btn1 = btns[0].split(",");
			positiveLabel = btn1[0];
			if (btn1.length > 1) {
				positiveAction = btn1[1];
			}

			// A negative button appears only when a second ";" part exists and its label is
			// non-empty.
			if (btns.length > 1) {
				String btn2[] = btns[1].split(",");
				negativeLabel = btn2[0];
				if (btn2.length > 1) {
					negativeAction = btn2[1];
				}
			}
		}

		AlertDialog.Builder popResultsDialog = new AlertDialog.Builder(hostActivity)
				.setTitle("確認訊息").setMessage(message);

		if (positiveLabel == null)
			positiveLabel = !TextUtils.isEmpty(positiveAction) ? positiveAction : "確定";
		popResultsDialog.setPositiveButton(positiveLabel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				handleDialogAction(accountsResult, whichButton, positiveAction);
			}
		});

		if (!TextUtils.isEmpty(negativeLabel))
			popResultsDialog.setNegativeButton(negativeLabel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					handleDialogAction(accountsResult, whichButton, negativeAction);
				}
			});

		popResultsDialog.show();
	}

	/**
	 * Looks the action key up in the reply's action map; data containing "CANCEL" only reloads the
	 * page, any other data is sent as a redirect telegram. Empty keys, unknown keys and empty data
	 * do nothing, and whichButton is not consulted.
	 */
	private void handleDialogAction(AccountsObject accountsResult, int whichButton, String action) {
		if (TextUtils.isEmpty(action))
			return;
		if (accountsResult.hasAction(action)) {
			String data = (String) accountsResult.getActionMap().get(action);
			if (TextUtils.isEmpty(data))
				return;

			if (data.contains("CANCEL"))
				functionHost.reloadPage();
			else {
				handleRedirectData(data);
			}
		}
	}

	/**
	 * fields[3] is the url and fields[4], when present, is the POST body, sent as UTF-8. Without
	 * it the url is loaded as a plain GET.
	 */
	private void showWebDialog(final String[] fields) {
		final Dialog dialog = new Dialog(hostActivity, R.style.Dialog_Fullscreen);

		LayoutInflater inflater = LayoutInflater.from(hostActivity);
		View contentView = inflater.inflate(R.layout.account_web_view_dialog, null);

		Button close_btn = (Button) contentView.findViewById(R.id.close_btn);
		close_btn.setBackgroundResource(R.drawable.phn_btn_selector_transparent);
		close_btn.setTextColor(Color.WHITE);
		close_btn.setText("  " + ACCInfo.getMessage("BACK") + "  ");
		close_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		final WebView webview = (WebView) contentView.findViewById(R.id.url_webview);
		if (fields.length > 4)
			webview.postUrl(fields[3], EncodingUtils.getBytes(fields[4], "UTF-8"));
		else
			webview.loadUrl(fields[3]);
		dialog.setContentView(contentView);
		// Back key: when the web view has history, ACTION_DOWN is consumed and the work happens on
		// ACTION_UP. At history index 1 the start page is reloaded, unless already shown, and
		// history cleared, so back never leaves the start page; at index 0 the key is consumed;
		// deeper it goes back one page. Without history the key falls through and the dialog
		// handles it.
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface arg0, int arg1, KeyEvent event) {
				if (arg1 != KeyEvent.KEYCODE_BACK)
					return false;
				if (webview.canGoBack()) {
					if (event.getAction() != KeyEvent.ACTION_UP)
						return true;
					WebBackForwardList m_history = webview.copyBackForwardList();
					if (m_history.getCurrentIndex() == 1) {
						if (webview.getUrl().toString().equals(fields[3])) {
							return true;
						}
						if (fields.length > 4)
							webview.postUrl(fields[3], EncodingUtils.getBytes(fields[4], "UTF-8"));
						else
							webview.loadUrl(fields[3]);
						webview.clearHistory();
						return true;
					}
					if (m_history.getCurrentIndex() == 0) {
						return true;
					}
					webview.goBack();
					return true;
				}
				return false;
			}
		});
		dialog.show();
	}

	/**
	 * Menu types starting with "%" open a bottom sheet of sub-items; others are queried directly.
	 */
	protected void openAccountItem(String menuType, String menuName, String s) {
		if (menuType.startsWith("%")) {
			showBottomDialog(menuType, menuName);
		} else {
			loadAccountData(menuType, menuName, s);
		}
	}

	/**
	 * Records "type=command" and the title on detailParameter, which must already exist. Commands
	 * starting "[" or "{" go out as JSON commands; others are parsed into a telegram string, kept
	 * as detailParameter.data and sent with sendTelegram.
	 */
	private void loadAccountData(String menuType, String menuName, String s) {
		detailParameter.setCommand(menuType + "=" + s);
		detailParameter.title = menuName;
		if (s.startsWith("[") || s.startsWith("{")) {
			accountRequester.sendJsonCommand(menuType, s, null);
		} else {
			HashMap<String, String> rc = new HashMap<String, String>();
			detailParameter.data = accountRequester.parseCommand(s, rc);
			accountRequester.sendTelegram(detailParameter.data, true);
		}
	}

	/**
	 * Does nothing when accountsObject has no sub-menu for the type. Each row becomes a button
	 * tagged with the row itself, so the listener reads [0] label, [1] type and [2] command from
	 * the tapped view before running loadAccountData.
	 */
	private void showBottomDialog(String menuType, String title) {
		bottomDialogItems = accountsObject.getBottomMenus(menuType);
		if (bottomDialogItems == null)
			return;

		LayoutInflater inflater = (LayoutInflater) hostActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View dialogView = inflater.inflate(R.layout.androidcht_ui_account_bottom_dialog, null);
		final Dialog dialog = new Dialog(hostActivity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(dialogView);
		dialog.setCancelable(true);

		TextView titleTextView = (TextView) dialog.findViewById(R.id.androidcht_ui_account_bottom_dialog_titleTextView);
		titleTextView.setText(title);

		LinearLayout mf = (LinearLayout) dialog.findViewById(R.id.androidcht_ui_account_bottom_dialog_button_view);
		for (String[] btn : bottomDialogItems) {
			Button b = (Button) inflater.inflate(R.layout.androidcht_ui_account_button, null);
			b.setText(btn[0]);
			b.setTag(btn);
			b.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String[] btn = (String[]) v.getTag();
					String s = btn[2];
					String menuType = btn[1];
					String title = btn[0];
					detailParameter.title = title;

					loadAccountData(menuType, title, s);
					dialog.dismiss();
				}
			});
			mf.addView(b);
		}

		Button cancelButton = (Button) dialog.findViewById(R.id.androidcht_ui_account_bottom_dialog_button);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		DialogHelper.Factory.showDialog(dialog, null);

	}

	/**
	 * AccountEventListener callback, also called from showHtmlDialog; stores tp on
	 * detailParameter, substitutes the UST value when present and posts what 24 so the handler
	 * shows the alert.
	 */
	@Override
	public void onTelegramReady(String s, String tp) {
		tpAdapter.accountViewer.showProgress(ACCInfo.getMessage("A_PAGE_DATA_LOADING"));

		detailParameter.data = tp;
		if (!TextUtils.isEmpty(tp) && tp.contains("UST=")) {
			tp = replaceUstToken(tp);
			detailParameter.data = tp;
		}

		messageHandler.sendMessage(messageHandler.obtainMessage(24, tp));
	}

	// Replaces the character following "UST=" with the configured value
	public static String replaceUstToken(String tp) {
		// Exactly one character after "UST=" is replaced: "A;UST=0;B" with HK_LEVEL 2 gives
		// "A;UST=2;B". Only the first occurrence changes; the caller in this class checks that
		// "UST=" is present first.
		return tp.substring(0, tp.indexOf("UST=") + 4) + GlobalConfig.HK_LEVEL
				+ tp.substring(tp.indexOf("UST=") + 5, tp.length());
	}

	@Override
	public void onDialogResult(DialogInterface dialog, boolean isConfirmed) {

	}

	/**
	 * Routed through showMessage so the dialog is created on the UI thread.
	 */
	@Override
	public void onShowMessage(String text) {
		showMessage(text);
	}

	@Override
	public void onPageResult(String s, String type) {

	}

	/**
	 * Routes a reply. A nonzero peter or gateway code is a failure and resets. For one broker code
	 * the WJIP function yields a JSONCollection for what 2. Otherwise the AccountsObject is
	 * checked in turn for a message, a W3333 or broker-specific WKYC reply shown as a web page,
	 * HTML for a detail page, a url without HTML for a web page, and a dlg entry for a result
	 * dialog; one reply can post several of these.
	 */
	@Override
	public void onTelegramResponse(TPTelegramData data) {
		if (data.peterCode == 0 && data.gatewayCode == 0) {
			if (accInfo.getBrokerCode().equals("CAP") && data.funcID.equals("WJIP")) {
				JSONCollection json = (JSONCollection) data.tp;
				if (json == null) {
					return;
				}
				messageHandler.sendMessage(messageHandler.obtainMessage(2, json));
			} else {
				// A missing AccountsObject is treated as a failure carrying the reply's message.
				AccountsObject accountsObject = (AccountsObject) data.tp;
				if (accountsObject == null) {
					resetWithError(data.message);
					return;
				}

				if (!TextUtils.isEmpty(accountsObject.getMsg())) {
					if (accountsObject.getMsgAct() != null) {
						// A message whose action starts with "@" shows an HTML dialog whose OK
						// runs the mapped action data; an action not starting with "@" shows
						// nothing for the message.
						if (accountsObject.getMsgAct().startsWith("@")) {
							String key = accountsObject.getMsgAct();

							String dataString = (String) accountsObject.getActionMap().get(key);
							AccountMessage accountMessage = new AccountMessage(accountsObject.getMsg(), dataString);
							messageHandler.sendMessage(messageHandler.obtainMessage(5, accountMessage));
							functionHost.reloadPage();
						}
					} else {
						messageHandler.sendMessage(messageHandler.obtainMessage(3, accountsObject.getMsg()));
						functionHost.reloadPage();

						// After a plain message, replies whose parse function id starts with W8001
						// or WBNK stop here.
						if (data.parse_funcID.startsWith("W8001") || data.parse_funcID.startsWith("WBNK")) {
							return;
						}
					}
				}
				// These replies reload and open the url page, then return, skipping the HTML, url
				// and dlg checks below.
				if (data.parse_funcID.startsWith("W3333") || ((accInfo.getBrokerCode().equals("MEGA")) && data.parse_funcID.startsWith("WKYC"))) {
					functionHost.reloadPage();
					Message message = new Message();
					message.what = 4;
					message.obj = accountsObject;
					messageHandler.sendMessage(message);
					return;
				}
				if (!TextUtils.isEmpty(accountsObject.getHtml())) {
					messageHandler.sendMessage(messageHandler.obtainMessage(1, accountsObject));
				}

				if (!TextUtils.isEmpty(accountsObject.getUrl()) && TextUtils.isEmpty(accountsObject.getHtml())) {
					messageHandler.sendMessage(messageHandler.obtainMessage(4, accountsObject));
				}

				if (accountsObject.getDlg() != null && accountsObject.getDlg().length != 0 && !TextUtils.isEmpty(accountsObject.getDlg()[0])) {
					messageHandler.sendMessage(messageHandler.obtainMessage(17, accountsObject));

				}
			}
		} else {
			resetWithError(data.message);
		}

	}

	/**
	 * Builds one tab page: an ExpandableListView whose group clicks are consumed so groups cannot
	 * collapse, with every group expanded at creation.
	 */
	protected View createTabView(String title) {
		LayoutInflater inflater = hostActivity.getLayoutInflater();
		View v = inflater.inflate(R.layout.accounts_v2_with_expandablelistview, null);
		ExpandableListView listView = (ExpandableListView) v.findViewById(R.id.expandableListView);
		listView.setGroupIndicator(null);
		listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				return true;
			}
		});

		// The second group is present whenever initialized is true. initialized is set at the end
		// of onCreate, which is also when menu names are built.
		int totalCount = 1;
		if (accInfo.isOpenStockMatching() || initialized) {
			totalCount = 2;
		}

		ArrayList<String> menuList = new ArrayList<String>();
		int tradeItemCount = 0;
		// menuList holds the trade-function names from addAccountMenus in build mode; its size
		// becomes the child count of the trade group.
		if (initialized) {
			menuList = buildMenuList(title);
		}
		tradeItemCount = menuList.size();
		// With a single group only the account-query rows appear, because the adapter treats group
		// 0 as the trade group only when there are two groups.
		listView.setAdapter(new AccountListAdapter(totalCount, tradeItemCount, title, menuList));
		for (int i = 0; i < totalCount; i++)
			listView.expandGroup(i);
		return v;
	}

	/**
	 * Also used for send failures in sendSubPageCommand; hides progress and shows the timeout
	 * message.
	 */
	@Override
	public void onRequestTimeout(String type, String data) {
		tpAdapter.accountViewer.hideProgress();
		showMessage(ACCInfo.getMessage("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
	}

	/**
	 * Inflates the custom action bar, wires the back button, both header labels and the manager
	 * button, and installs it with display option 16, the value of ActionBar.DISPLAY_SHOW_CUSTOM.
	 */
	protected View createActionBar(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View actionBarView = inflater.inflate(R.layout.fragment_accounts_actionbar_v2, container, false);

		ImageView back = (ImageView) actionBarView.findViewById(R.id.backBtn);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getFragmentManager().popBackStack();
			}
		});

		orderMenuText = (TextView) actionBarView.findViewById(R.id.iv_order_menu);
		orderMenuText.setVisibility(View.GONE);

		accountTypeText = (TextView) actionBarView.findViewById(R.id.accountInfo_type);
		accountTypeText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showAccountPicker();
			}
		});

		accountInfoText = (AutoResizeTextView) actionBarView.findViewById(R.id.accountInfo);
		accountInfoText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showAccountPicker();
			}
		});

		AccountStyle.applyTextStyle(hostActivity, accountTypeText);
		AccountStyle.applyTextStyle(hostActivity, accountInfoText);

		accountManagerButton = (Button) actionBarView.findViewById(R.id.account_manager_btn);
		accountManagerButton.setVisibility(View.VISIBLE);
		// Update manager button on selectTab
		accountManagerButton.setText(messageProperties.getProperty("ACCOUNT_MANAGER", "帳戶管理"));
		accountManagerButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The manager button opens either the personal info event with the current
				// UserInfo or the account manager event, chosen by an ACCInfo flag.
				if (accInfo.isAccountsToPersonalInfo) {
					Bundle bundle = new Bundle();
					bundle.putString("FunctionType", "EventManager");
					bundle.putString("FunctionEvent", "PersonalInfo");
					Bundle config = new Bundle();
					config.putSerializable("user", UserGroup.getInstance().getUserInfo());
					bundle.putBundle("Config", config);
					functionHost.restoreState(bundle);
				} else {
					Bundle bundle = new Bundle();
					bundle.putString("FunctionType", "EventManager");
					bundle.putString("FunctionEvent", "AccountManager");
					bundle.putBundle("Config", new Bundle());
					functionHost.restoreState(bundle);
				}
			}
		});
		// Hidden when UserGroup has no account details at all.
		if (userGroup.getAllDetails().size() == 0) {
			accountManagerButton.setVisibility(View.GONE);
		}

		getActionBarCompat().setDisplayOptions(16);
		getActionBarCompat().setCustomView(actionBarView);
		return actionBarView;
	}

	/**
	 * Pages are prebuilt views shared with the fragment's lists; instantiateItem attaches the same
	 * view it returns, isViewFromObject matches by identity, and destroyItem only detaches it, so
	 * the view survives for later reuse.
	 */
	private class AccountPagerAdapter extends PagerAdapter {

		private ArrayList<View> pages;
		private ArrayList<String> titles;

		public AccountPagerAdapter(ArrayList<View> pages, ArrayList<String> titles) {
			super();
			this.pages = pages;
			this.titles = titles;
		}

		@Override
		public int getCount() {
			if (pages == null)
				return 0;
			else
				return pages.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(pages.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(pages.get(position), 0);
			return pages.get(position);
		}
	}

	/**
	 * With two groups, group 0 lists childCount trade functions named by items and group 1 the
	 * query rows stored in accountMenus; with one group only the query rows. accountType here is
	 * the tab title string, not the outer category number.
	 */
	private class AccountListAdapter extends BaseExpandableListAdapter {
		private int groupCount;
		private int childCount = 0;
		private ArrayList<String> items;
		private String accountType;

		public AccountListAdapter(int groupCount, int childCount, String accountType, ArrayList<String> items) {
			this.groupCount = groupCount;
			this.accountType = accountType;
			this.childCount = childCount;
			this.items = items;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return null;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return 0;
		}

		@Override
		public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			AccountListView.AccountItemHolder holder = null;
			if (convertView == null) {
				holder = new AccountListView.AccountItemHolder();
				LayoutInflater inflater = hostActivity.getLayoutInflater();
				convertView = inflater.inflate(R.layout.account_list_item, parent, false);
				holder.frame = (LinearLayout) convertView.findViewById(R.id.frame);
				holder.icon = (ImageView) convertView.findViewById(R.id.imgView);
				holder.titleText = (TextView) convertView.findViewById(R.id.txtView);
				holder.divider = convertView.findViewById(R.id.divider);
				holder.numberText = (TextView) convertView.findViewById(R.id.textview_circle_number);
				convertView.setTag(holder);
			} else {
				holder = (AccountListView.AccountItemHolder) convertView.getTag();
			}

			holder.icon.setVisibility(View.VISIBLE);
			holder.numberText.setVisibility(View.GONE);
			holder.icon.getLayoutParams().width = (int) ViewUtil.dpToPx(hostActivity, 40);
			holder.icon.getLayoutParams().height = (int) ViewUtil.dpToPx(hostActivity, 40);

			holder.position = childPosition;
			// Trade rows: the name at this position is run through addAccountMenus with a holder,
			// which binds its click handler; the icon key is "order" plus the 1-based position.
			if (this.groupCount > 1 && groupPosition == 0) {
				String name = items.get(childPosition);
				addAccountMenus(accountType, holder, items, name, childPosition + 1);
				bindOrderItem(String.valueOf(childPosition + 1), holder);

			} else {
				// Query rows: icon numbers continue after the trade rows, so with 3 trade items
				// child 0 uses "trade4"; the title is column 0 of the accountMenus row.
				bindTradeItem(holder, items.size() + childPosition + 1, childPosition);
				String title = (accountMenus.get(accountType)[childPosition][0]).trim();
				ViewUtil.setTextWithWidth(holder.titleText, title, screenWidth, textSize);
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Network is checked on every tap; without it a toast is shown and nothing
						// is sent.
						if (!AppUtils.isNetworkAvailable(hostActivity)) {
							Toast.makeText(hostActivity, "無可用網路或交易主機連線異常，暫時無法使用帳務功能。", Toast.LENGTH_LONG).show();
							return;
						}
						if (checkAccountsAvailable(accountType)) {
							openMenuItem(childPosition, accountType);
						}
					}
				});
			}

			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// The trade group's size was fixed when the adapter was built; the query group's size
			// is read from accountMenus on each call, 0 when the tab has no rows.
			if (this.groupCount > 1 && groupPosition == 0) {
				return childCount;
			} else {
				if (accountMenus.get(accountType) != null)
					return accountMenus.get(accountType).length;
				else
					return 0;
			}
		}

		@Override
		public Object getGroup(int groupPosition) {
			return null;
		}

		@Override
		public int getGroupCount() {
			return groupCount;
		}

		@Override
		public long getGroupId(int groupPosition) {
			return 0;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			final TextView textView = new TextView(hostActivity);
			textView.setTextColor(Color.WHITE);
			if (this.groupCount > 1 && groupPosition == 0) {
				textView.setBackgroundColor(0xFF003249);
				textView.setPadding(10, 10, 0, 10);
				ViewUtil.setTextWithWidth(textView, "交易功能", (int) ViewUtil.getScreenWidth(hostActivity), ViewUtil.dpToPx(hostActivity, 18));
			} else {
				textView.setBackgroundColor(0xFF431F00);
				textView.setPadding(10, 10, 0, 10);
				ViewUtil.setTextWithWidth(textView, "帳務", (int) ViewUtil.getScreenWidth(hostActivity), ViewUtil.dpToPx(hostActivity, 18));
			}
			return textView;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return false;
		}
	}

	/**
	 * Subclass hook; passes "trade" plus the row number as the key to AccountListView.
	 */
	protected void bindTradeItem(AccountListView.AccountItemHolder holder, int itemNumber, int position) {
		accountListView.bindItem("trade" + itemNumber, holder, position);
	}

	protected void bindOrderItem(String itemName, AccountListView.AccountItemHolder holder) {
		accountListView.bindOrderIcon("order" + itemName, holder.icon);
	}

	/**
	 * For each category with menus, stores its rows under the tab title and appends a page and
	 * title in this fixed order. With stock matching on, rows go through filterHiddenAccounts and
	 * the two overseas tabs are left out. The map entry is put before createTabView so the page's
	 * adapter finds its rows.
	 */
	protected void buildTabs() {
		if (accountsObject.getStockMenus() != null) {
			if (accInfo.isOpenStockMatching())
				accountMenus.put("證券", filterHiddenAccounts(accountsObject.getStockMenus()));
			else
				accountMenus.put("證券", accountsObject.getStockMenus());
			pages.add(createTabView("證券"));
			pageTitles.add("證券");
		}

		if (accountsObject.getFuturesMenus() != null) {
			if (accInfo.isOpenStockMatching())
				accountMenus.put("期權", filterHiddenAccounts(accountsObject.getFuturesMenus()));
			else
				accountMenus.put("期權", accountsObject.getFuturesMenus());
			pages.add(createTabView("期權"));
			pageTitles.add("期權");
		}

		if (accountsObject.getOverseasStockMenus() != null && !accInfo.isOpenStockMatching()) {
			if (accInfo.isOpenStockMatching())
				accountMenus.put(AccountHelper.overseasStockTab, filterHiddenAccounts(accountsObject.getOverseasStockMenus()));
			else
				accountMenus.put(AccountHelper.overseasStockTab, accountsObject.getOverseasStockMenus());
			pages.add(createTabView(AccountHelper.overseasStockTab));
			pageTitles.add(AccountHelper.overseasStockTab);
		}

		if (accountsObject.getOverseasFuturesMenus() != null && !accInfo.isOpenStockMatching()) {
			if (accInfo.isOpenStockMatching())
				accountMenus.put(AccountHelper.overseasFuturesTab, filterHiddenAccounts(accountsObject.getOverseasFuturesMenus()));
			else
				accountMenus.put(AccountHelper.overseasFuturesTab, accountsObject.getOverseasFuturesMenus());
			pages.add(createTabView(AccountHelper.overseasFuturesTab));
			pageTitles.add(AccountHelper.overseasFuturesTab);
		}

		if (accountsObject.getFundMenus() != null) {
			if (accInfo.isOpenStockMatching())
				accountMenus.put("基金", filterHiddenAccounts(accountsObject.getFundMenus()));
			else
				accountMenus.put("基金", accountsObject.getFundMenus());
			pages.add(createTabView("基金"));
			pageTitles.add("基金");
		}

		// A saved index beyond the built tabs, such as 4 with only 3 tabs, falls back to the first
		// tab.
		if (tabIndex >= pageTitles.size())
			tabIndex = 0;
	}

	/**
	 * Build mode: a null holder and an empty itemTitle make addAccountMenus only collect names, in
	 * the order the trade rows will show.
	 */
	protected ArrayList<String> buildMenuList(String title) {
		ArrayList<String> menuList = new ArrayList<String>();
		addAccountMenus(title, null, menuList, "", -1);
		return menuList;
	}

	/**
	 * Shows the category's missing-account message and returns false when that category (0, 1, 2,
	 * 3 or 6) has no details; titles matching none of the checks pass.
	 */
	protected boolean checkAccountsAvailable(String title) {
		boolean b = true;
		if (title.equals("證券") && userGroup.getDetailList(0).size() == 0) {
			showMessage(ACCInfo.getMessage("ERR_SULIST_NULL"));
			return false;
		}
		if (title.equals("期權") && userGroup.getDetailList(1).size() == 0) {
			showMessage(ACCInfo.getMessage("ERR_FULIST_NULL"));
			return false;
		}
		if (title.equals("複委託") && userGroup.getDetailList(2).size() == 0) {
			showMessage(ACCInfo.getMessage("ERR_GULIST_NULL"));
			return false;
		}
		if (title.equals(AccountHelper.overseasFuturesTab) && userGroup.getDetailList(3).size() == 0) {
			showMessage(ACCInfo.getMessage("ERR_EULIST_NULL"));
			return false;
		}

		if (title.equals("基金") && userGroup.getDetailList(6).size() == 0) {
			showMessage(ACCInfo.getMessage("ERR_IULIST_NULL"));
			return false;
		}
		return b;
	}

	/**
	 * Applies the name fitted to screen width and puts the click listener on holder.frame.
	 */
	protected void setMenuItemView(String itemName, String sugContent, View.OnClickListener listener, AccountListView.AccountItemHolder holder) {
		ViewUtil.setTextWithWidth(holder.titleText, itemName, (int) ViewUtil.getScreenWidth(hostActivity), ViewUtil.dpToPx(hostActivity, 18));
		holder.frame.setOnClickListener(listener);
	}

	/**
	 * Adds the odd-lot entry, for the "證券" tab when enabled, and the AccountMenuHelper items for
	 * the tab's menu key. In bind mode a matching helper item is bound through bindMenuItem and
	 * the method returns; names already in menuList are not added twice.
	 */
	protected void addSecuritiesMenus(final String title, AccountListView.AccountItemHolder holder, ArrayList<String> menuList, String itemTitle) {
		final String key = AccountHelper.getMenuKey(title);

		boolean isOddLotOrderEnabled = accInfo.isOddLotOrderEnabled();
		if (isOddLotOrderEnabled && title.equals("證券")) {
			String oddLotName = PropertyLoader.getTradeProperties(hostActivity).getProperty("ODDLOT_ORDER");
			String sugContent = "";
			// sugContent becomes the 1-based position of the odd-lot name in menuList, the last
			// match winning, or stays "" if absent.
			for (int i = 0; i < menuList.size(); i++) {
				if (oddLotName.equals(menuList.get(i))) {
					sugContent = String.valueOf(i + 1);
				}
			}
			if (holder != null && itemTitle.equals(oddLotName)) {
				setMenuItemView(oddLotName, sugContent, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!AccountHelper.hasAccountOfType(title)) {
							messageHandler.sendMessage(messageHandler.obtainMessage(7, ACCInfo.getMessage("NO_ACCOUNT_ERROR_MESSAGE")));
							return;
						}
						Bundle bundle = new Bundle();
						bundle.putString("FunctionType", "EventManager");
						bundle.putString("FunctionEvent", "ODDLOT_Order");
						bundle.putBundle("Config", new Bundle());
						functionHost.restoreState(bundle);
					}
				}, holder);
			} else if (!menuList.contains(itemTitle)) {
				menuList.add(oddLotName);
			}
		}

		if (key != null) {
			List<AccountMenuHelper.MenuItem> menuItems = accountsObject.getMenuHelper().getMenuItems(key);

			if (menuItems != null && !menuItems.isEmpty()) {

				for (int i = 0; i < menuItems.size(); i++) {
					AccountMenuHelper.MenuItem menuItem = menuItems.get(i);
					String menuName = menuItem.itemName;
					if (holder != null && itemTitle.equals(menuName)) {
						bindMenuItem(menuItem, i, holder);
						return;
					} else if (!menuList.contains(menuName))
						menuList.add(menuName);
				}
			}
		}
	}

	/**
	 * The title is set only when accountsObject has a menu array for the item's type; the click
	 * listener is always replaced.
	 */
	protected void bindMenuItem(AccountMenuHelper.MenuItem menuItem, int position, AccountListView.AccountItemHolder holder) {
		if (accountsObject.getMenuArray(menuItem.menuType) != null)
			ViewUtil.setTextWithWidth(holder.titleText, menuItem.itemName, (int) ViewUtil.getScreenWidth(hostActivity), ViewUtil.dpToPx(hostActivity, 18));
		holder.frame.setOnClickListener(new MenuItemClickListener(menuItem, position));
	}

	/**
	 * Resolves a tapped query row into type, name and command. With stock matching on and a helper
	 * item count different from the filtered rows, positions no longer line up with the helper
	 * list, so the row columns are used; otherwise the helper item at that position, or the row
	 * when the position is past the helper list. menuItem stays null for row-based entries.
	 */
	protected void openMenuItem(int position, final String title) {
		final String key = AccountHelper.getMenuKeyByName(title);
		final List<AccountMenuHelper.MenuItem> menuItems = accountsObject.getMenuHelper().getMenuItems(key);

		String accountCommand = "";
		String menuType = "";
		String menuName = "";

		AccountMenuHelper.MenuItem menuItem = null;

		if (accInfo.isOpenStockMatching() && menuItems.size() != accountMenus.get(title).length) {
			accountCommand = accountMenus.get(title)[position][2];
			menuType = accountMenus.get(title)[position][1];
			menuName = accountMenus.get(title)[position][0];
		} else {
			if (position < menuItems.size()) {
				menuItem = menuItems.get(position);
				accountCommand = menuItem.itemCommand;
				menuType = menuItem.itemCommandCode;
				menuName = menuItem.itemName;
			} else {
				accountCommand = accountMenus.get(title)[position][2];
				menuType = accountMenus.get(title)[position][1];
				menuName = accountMenus.get(title)[position][0];
			}
		}

		detailParameter = new AccountsDetail.Parameter(menuType + "=" + accountCommand);
		detailParameter.position = position;
		detailParameter.menuList = accountMenus.get(title);
		detailParameter.title = menuName;
		detailParameter.menuItem = menuItem;
		// Commands carrying "UST=" refresh HK_LEVEL on both variables before the query is sent.
		if (!TextUtils.isEmpty(accountCommand) && accountCommand.contains("UST=")) {
			accountVariable.setHkLevel(GlobalConfig.HK_LEVEL);
			AccountVariable requesterVariable = accountRequester.getVariable();
			requesterVariable.setHkLevel(GlobalConfig.HK_LEVEL);
			accountRequester.setVariable(requesterVariable);
		}
		openAccountItem(menuType, menuName, accountCommand);
	}

	/**
	 * Exact match of "MENU_I26" among the comma-separated values of tpConfig's MENU_Code; a
	 * missing property gives false.
	 */
	private boolean hasMenuCodeI26() {
		String[] items = null;
		if (tpConfig.getProperty("MENU_Code") != null) {
			items = tpConfig.getProperty("MENU_Code").split(",");
		}
		if ((items == null) || (items.length == 0)) {
			return false;
		}

		for (int i = 0; i < items.length; i++) {
			if (items[i].equals("MENU_I26"))
				return true;
		}
		return false;
	}

	/**
	 * Subclass hook through which AccountClickListener fires its event bundle.
	 */
	protected void sendEvent(Bundle bundle) {
		functionHost.restoreState(bundle);
	}

	/**
	 * Menu builder shared by the build and bind passes: with a null holder it appends names to
	 * menuList; with a holder it binds the row whose name equals itemTitle. The main order entry
	 * comes first, then option, overseas option, speed order, securities and extra entries, which
	 * fixes the trade row order. After binding the main entry it returns without visiting the
	 * others.
	 */
	protected void addAccountMenus(final String title, AccountListView.AccountItemHolder holder, ArrayList<String> menuList, String itemTitle, int position) {
		String itemName = "";
		// The default order name is the title plus "下單"; the "基金" tab gets none, and the "期權" and
		// overseas futures tabs use configured names.
		if (!title.equals("基金"))
			itemName = title + "下單";
		if (title.equals("期權")) {
			itemName = ACCInfo.getInstance().getTextOrDefault("FUTURES_ORDER_NAME", "期貨下單");
			if (PropertyLoader.getTradeProperties(hostActivity).containsKey("OPTION_ORDER_NAME"))
				itemName = PropertyLoader.getTradeProperties(hostActivity).getProperty("OPTION_ORDER_NAME");
		} else if (title.equals(AccountHelper.overseasFuturesTab)) {
			itemName = ACCInfo.getInstance().getTextOrDefault("OVERSEA_FUTURES_ORDER_NAME", "海外期貨下單");
			if (GlobalConfig.SEPARATE_EO_ORDER && ACCInfo.getInstance().hasMessage("EO_ORDER_FUTURE")) {
				itemName = ACCInfo.getInstance().getMessage("EO_ORDER_FUTURE");
			} else if (PropertyLoader.getTradeProperties(hostActivity).containsKey("OVERSEA_OPTION_ORDER_NAME"))
				itemName = PropertyLoader.getTradeProperties(hostActivity).getProperty("OVERSEA_OPTION_ORDER_NAME");
		}
		if (holder != null && itemTitle.equals(itemName)) {
			setMenuItemView(itemName, String.valueOf(position), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The event follows the tab: stock, futures, overseas stock, or overseas
					// futures split or combined by SEPARATE_EO_ORDER; without an account the
					// what-7 alert is posted.
					boolean hasAccount = AccountHelper.hasAccountOfType(title);
					if (hasAccount) {
						Bundle bundle = new Bundle();
						bundle.putString("FunctionType", "EventManager");
						if (title.equals("證券")) {
							bundle.putString("FunctionEvent", "SO_Order");
						} else if (title.equals("期權")) {
							bundle.putString("FunctionEvent", "FO_Order_Future");
						} else if (title.equals(AccountHelper.overseasStockTab)) {
							bundle.putString("FunctionEvent", "GO_Order");
						} else if (title.equals(AccountHelper.overseasFuturesTab)) {
							if (GlobalConfig.SEPARATE_EO_ORDER) {
								bundle.putString("FunctionEvent", "EO_Order_Future");
							} else {
								bundle.putString("FunctionEvent", "EO_Order");
							}
						}
						bundle.putBundle("Config", new Bundle());
						functionHost.restoreState(bundle);
					} else {
						messageHandler.sendMessage(messageHandler.obtainMessage(7, ACCInfo.getMessage("NO_ACCOUNT_ERROR_MESSAGE")));
					}
				}
			}, holder);

		} else {
			// Empty names are skipped and existing names are not repeated, so rerunning during the
			// bind pass leaves the list as built.
			if (!TextUtils.isEmpty(itemName) && (!menuList.contains(itemName))) {
				menuList.add(itemName);
			}

			addOptionMenus(title, holder, menuList, itemTitle);
			addOverseasOptionMenus(title, holder, menuList, itemTitle);
			addSpeedOrderMenus(title, holder, menuList, itemTitle);
			addSecuritiesMenus(title, holder, menuList, itemTitle);
			addExtraMenus(title, holder, menuList, itemTitle);
		}
	}

	/**
	 * Skipped entirely unless speed order is enabled. The "期權" tab adds up to two entries of its
	 * own, futures and options, and returns; the stock and both overseas tabs add one entry each
	 * when their market bit is set, with speedActionKey as the item code.
	 */
	private void addSpeedOrderMenus(final String title, AccountListView.AccountItemHolder holder, ArrayList<String> menuList, String itemTitle) {
		if (!Properties.getInstance().isSpeedOrderEnabled)
			return;

		boolean shouldAdd = false;

		String speedActionKey = "W1001S";
		String menuName = null;

		Bundle bundle = new Bundle();
		bundle.putString("FunctionType", "EventManager");
		Bundle config = new Bundle();
		if (title.equals("證券") && isMarketEnabled(SpeedOrderMarket.STOCK)) {
			shouldAdd = true;
			menuName = ACCInfo.getInstance().getTextOrDefault("STOCK_SPEEDORDER_TEXT", title + "閃電下單");
			bundle.putString("FunctionEvent", "StockSpeedOrder");
			config.putParcelable("marketType", SpeedOrderMarket.STOCK);
		} else if (title.equals("期權")) {
			if (isMarketEnabled(SpeedOrderMarket.TW_FUTURES)) {
				Bundle bundle2 = new Bundle();
				bundle2.putString("FunctionType", "EventManager");
				bundle2.putString("FunctionEvent", "FuturesSpeedOrder");
				Bundle config2 = new Bundle();
				String menuName2 = ACCInfo.getInstance().getTextOrDefault("FUTURES_SPEEDORDER_TEXT", "期貨閃電下單");
				config2.putParcelable("marketType", SpeedOrderMarket.TW_FUTURES);
				bundle2.putBundle("Config", config2);
				addMenuEntry(title, holder, menuList, itemTitle, menuName2, "W1011S", bundle2);
			}

			if (isMarketEnabled(SpeedOrderMarket.TW_OPTIONS)) {
				Bundle bundle2 = new Bundle();
				bundle2.putString("FunctionType", "EventManager");
				bundle2.putString("FunctionEvent", "OptionSpeedOrder");
				Bundle config2 = new Bundle();
				String menuName2 = ACCInfo.getInstance().getTextOrDefault("OPTIONS_SPEEDORDER_TEXT", "選擇權閃電下單");
				config2.putParcelable("marketType", SpeedOrderMarket.TW_OPTIONS);
				bundle2.putBundle("Config", config2);
				addMenuEntry(title, holder, menuList, itemTitle, menuName2, "optionSpeedOrder", bundle2);
			}

			return;
		} else if (title.equals(AccountHelper.overseasStockTab) && isMarketEnabled(SpeedOrderMarket.OSTOCK)) {
			shouldAdd = true;
			menuName = ACCInfo.getInstance().getTextOrDefault("OSTOCK_SPEEDORDER_TEXT", title + "閃電下單");
			speedActionKey = "W1601S";
			bundle.putString("FunctionEvent", "SubBrokerageSpeedOrder");
			config.putParcelable("marketType", SpeedOrderMarket.OSTOCK);
		} else if (title.equals(AccountHelper.overseasFuturesTab) && isMarketEnabled(SpeedOrderMarket.OVERSEAS_FUTURES)) {
			shouldAdd = true;
			menuName = ACCInfo.getInstance().getTextOrDefault("OVERSEAS_FUTURES_SPEEDORDER_TEXT", title + "閃電下單");
			speedActionKey = "W1701S";
			bundle.putString("FunctionEvent", "OverSeasSpeedOrder");
			config.putParcelable("marketType", SpeedOrderMarket.OVERSEAS_FUTURES);
		}

		if (!shouldAdd)
			return;

		bundle.putBundle("Config", config);
		if (!TextUtils.isEmpty(menuName))
			addMenuEntry(title, holder, menuList, itemTitle, menuName, speedActionKey, bundle);
	}

	/**
	 * Bitwise test against the server mask: with a mask of 5 (binary 101) a market mask of 4 is
	 * enabled and 2 is not.
	 */
	public static boolean isMarketEnabled(SpeedOrderMarket market) {
		int maskFromServer = Properties.getInstance().marketMask;
		int maskFromMarketType = market.getMask();

		return (maskFromServer & maskFromMarketType) > 0;
	}

	private void addOverseasOptionMenus(final String title, AccountListView.AccountItemHolder holder, ArrayList<String> menuList, String itemTitle) {
		if (!title.equals(AccountHelper.overseasFuturesTab))
			return;

		// Requires "MENU_I204" as a substring of the menu properties' MENU_Code; the event is
		// EO_Order_Option, or EO_Order flagged for options when orders are not split.
		String item = PropertyLoader.getMenuProperties(hostActivity).getProperty("MENU_Code");
		if (!item.contains("MENU_I204"))
			return;

		Bundle bundle = new Bundle();
		bundle.putString("FunctionType", "EventManager");
		Bundle config = new Bundle();
		if (GlobalConfig.SEPARATE_EO_ORDER) {
			bundle.putString("FunctionEvent", "EO_Order_Option");
		} else {
			bundle.putString("FunctionEvent", "EO_Order");
			config.putBoolean("OverSeasOptionOrder", true);
		}

		bundle.putBundle("Config", config);

		addMenuEntryWithCheck(title, holder, menuList, itemTitle, "海外選擇權下單", "Option", bundle, true);
	}

	/**
	 * Always requires an account and skips the single-user check.
	 */
	private void addMenuEntry(String title, AccountListView.AccountItemHolder holder, ArrayList<String> menuList, String itemTitle, String itemName, String itemCode, Bundle bundle) {
		addMenuEntryIfMatch(title, holder, menuList, itemTitle, itemName, itemCode, bundle, true, false);
	}

	private void addMenuEntryWithCheck(String title, AccountListView.AccountItemHolder holder, ArrayList<String> menuList, String itemTitle, String itemName, String itemCode, Bundle bundle, boolean checkSingleUser) {
		addMenuEntryIfMatch(title, holder, menuList, itemTitle, itemName, itemCode, bundle, true, checkSingleUser);
	}

	/**
	 * An empty code becomes "W9999" before binding and is handed to setMenuItemView as sugContent.
	 */
	private void addMenuEntryIfMatch(String title, AccountListView.AccountItemHolder holder, ArrayList<String> menuList, String itemTitle, String itemName, String itemCode, Bundle bundle, boolean requireAccount, boolean checkSingleUser) {
		if (holder != null && itemTitle.equals(itemName)) {
			if (TextUtils.isEmpty(itemCode))
				itemCode = "W9999";
			setMenuItemView(itemName, itemCode, new AccountClickListener(title, bundle, requireAccount, checkSingleUser), holder);
		} else if (!menuList.contains(itemName))
			menuList.add(itemName);
	}

	protected void addExtraMenus(final String title, AccountListView.AccountItemHolder holder, ArrayList<String> menuList, String itemTitle) {
	}

	/**
	 * Forwards to sendCommandWithData with no byte data and the current broker code.
	 */
	public boolean sendCommand(String cmd, String html, boolean usePasswordDialog) {
		return sendCommandWithData(cmd, null, html, accInfo.getBrokerCode());
	}

	/**
	 * Acts only when exactly one category-1 detail exists: a non-empty message on it is shown and
	 * true returned, so the caller skips the event.
	 */
	protected boolean checkSingleUserMessage(Bundle b) {
		UserGroup group = UserGroup.getInstance();
		boolean b1 = group.getDetailList(1).size() == 1;

		if (b1) {
			String m = ((UserDetailInfo) (group.getDetailList(1).get(0))).getMessage();
			if (!m.equals("")) {
				showMessage(m);
				return true;
			}
		}
		return false;
	}

	/**
	 * Wraps the command, html and broker code in a sub-page request and attaches the optional byte
	 * data.
	 */
	public boolean sendCommandWithData(String cmd, byte[] data, String html, String brokerCode) {
		AccountTelegramSender.AccountSubPageCallback.AccountSubPageRequest request =
				new AccountTelegramSender.AccountSubPageCallback.AccountSubPageRequest(cmd, html, brokerCode);
		request.data = data;

		return sendSubPageCommand(request);
	}

	/**
	 * Returns true only when a bracketed command has a forward url, which is handed to openLink;
	 * every path that sends a telegram returns false.
	 */
	public boolean sendSubPageCommand(AccountTelegramSender.AccountSubPageCallback.AccountSubPageRequest request) {
		String cmd = request.command;
		byte[] data = request.data;
		AppLog.log("AccountsV2UsingOneListView::sendSubPageCommand([type=" + request.type + "][forwardServer=" + request.forwardServer + "])");

		if (!TextUtils.isEmpty(cmd)) {

			if (cmd.startsWith("[") || cmd.startsWith("{")) {
				String url = request.forwardUrl;
				if (!TextUtils.isEmpty(url)) {
					openLink(url, cmd, null, null);
					return true;
				}
			}

			// The telegram text is what follows the first "]" (else "}"): "[ABC]x=1" sends "x=1";
			// a command without brackets is sent whole.
			String tpUST = null;
			if (cmd.indexOf("]") != -1)
				tpUST = cmd.substring(cmd.indexOf("]") + 1);
			else if (cmd.indexOf("}") != -1)
				tpUST = cmd.substring(cmd.indexOf("}") + 1);
			else
				tpUST = cmd;

			// A control character 0x02 marks placeholders that still need to be filled in
			if (cmd.indexOf(2) > -1) {
				tpUST = ActionDispatcher.prepareCommand(getActivity(), tpUST, null, null);
			}

			// An empty forward server defaults to "p".
			String forwardServer = TextUtils.isEmpty(request.forwardServer) ? "p" : request.forwardServer;
			// The reply arrives asynchronously through onTelegramResponse. Failures are reported
			// like a timeout. Replies that cannot be turned into telegram data are ignored.
			PublishTelegram.getInstance().sendTelegram(forwardServer, "TP_SERVER", ACCInfo.getInstance().getBrokerCode(), tpUST, data, new TelegramCallback() {
				@Override
				public void onFailure() {
					onRequestTimeout(null, null);
				}

				@Override
				public void onResponse(TelegramResponse response) {
					TPTelegramData telegramData = TelegramDataFactory.createTelegram(hostActivity, response);
					if (telegramData != null) {
						AccountsFragment2.this.onTelegramResponse(telegramData);
					}
				}

			});
		}

		return false;
	}

	private void openLink(String title, String url, String imgUrl, String data) {

	}
}
