/*
 * Shows the user's trading accounts as tabs, one per non-null account list in the shared
 * AccountsObject, and turns taps on those entries into server requests and detail screens. Each
 * tab is an ExpandableListView built on demand through createTabContent, with an optional
 * order-menu group above the account rows. A tap stores the request context in detailParameter and
 * sends a request through AccountRequester. The reply comes back in onTelegramReceived, which
 * posts coded messages to messageHandler, where the "AccountsDetail" event is dispatched or a
 * toast or dialog is shown. onCreate must run before onCreateView, because setupTabs reads the
 * singletons and accountsObject that onCreate loads.
 */
package com.drateto.trade.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drateto.function.DrawableRes;
import com.drateto.function.LayoutRes;
import com.drateto.function.ViewIds;

import com.drateto.finance.sqlite.util.PreferenceStore;
import com.drateto.securities.accounts.AccountHelper;
import com.drateto.securities.accounts.AccountListView;
import com.drateto.securities.accounts.AccountMessage;
import com.drateto.securities.accounts.AccountRequester;
import com.drateto.securities.accounts.AccountVariable;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountMenuHelper;
import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.object.JSONCollection;
import com.drateto.securities.object.UserDetailInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.phone.login.LoginListener;
import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.securities.utility.AppUtils;
import com.drateto.securities.utility.TPParameters;
import com.drateto.variable.object.DeviceInfo;
import com.drateto.variable.object.GlobalConfig;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.TabHost;
import com.drateto.widget.dialog.DialogHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;

public class AccountsTabFragment extends BaseFragment implements LoginListener, TabHost.OnTabChangedListener, TabHost.TabContentFactory, AccountRequester.AccountEventListener, AccountRequester.AccountDialogListener {

	/**
	 * Taken from UserGroup in onCreate. It supplies the tab lists, the sub-lists behind "%"
	 * commands and the server menu items.
	 */
	private AccountsObject accountsObject;

    /**
     * Shared between the step that starts a request and the handler that dispatches its reply.
     * Each new selection replaces it, so the reply is paired with whatever was selected last.
     */
    AccountsDetail.Parameter detailParameter;
    private boolean hasMenuList = false;
    /**
     * Maps a tab tag to its rows. Each row is read as column 0 title, column 1 command and column
     * 2 id. The adapter and onItemSelected look rows up here by child position.
     */
    private Hashtable<String, String[][]> tabData = new Hashtable<String, String[][]>();
    protected View actionBarView;
    private AccountRequester accountsController;

    private TPLibAdapter tpAdapter;
    public AccountVariable accountVariable;
    private Dialog bottomDialog;
    private ACCInfo accInfo;
    private UserGroup userGroup;
	/**
	 * Cached in onCreateView together with textSize, so that every account row is fitted to the
	 * same width and font.
	 */
	private int contentWidth = 0;
    private float textSize;
    private AccountListView imageLoader;
    /**
     * Rows of the sub-list shown in the bottom dialog. It is replaced on each showBottomDialog
     * call.
     */
    private String[][] dialogButtons;
    private View rootView;
    private Activity activity;

    /**
     * Compared with 100057 and 100058 to pick a single-tab layout, and with 100121 to decide
     * whether an error backs out of the screen.
     */
    private int tradeType;
	private boolean shouldExit;

	/**
	 * Handler built with the no-argument constructor, so it runs on the looper of the thread that
	 * creates the fragment. onTelegramReceived and the menu buttons post coded messages here, so
	 * that dialogs, progress changes and dispatches run on that thread rather than in the
	 * callback.
	 */
	private Handler messageHandler = new Handler() {
    	
		public void handleMessage(Message msg) {
			
			super.handleMessage(msg);
			// The codes used are 1 and 2 for detail dispatch, 3 for a toast, 4 for no action, 5
			// for a link alert, 7 for a notification dialog and 24 for an info dialog. Any other
			// code is ignored.
			switch(msg.what){
			
				case 1:
					
					// Progress is hidden first, because the detail screen takes over from the
					// loading state.
					tpAdapter.tpLib.hideProgress();

					// Pairs the AccountsObject reply with the detailParameter stored when the
					// request started. If another selection was made in between, the reply is
					// shown under the newer parameters.
					PassArguments arguments = new PassArguments((AccountsObject) msg.obj, accountVariable, detailParameter);
					Bundle params = new Bundle();
					params.putString("FunctionType", "EventManager");
					params.putString("FunctionEvent", "AccountsDetail");
					Bundle config = new Bundle();
					config.putBundle("args", arguments.toBundle());
					params.putBundle("Config", config);

					functionHost.dispatch(params);
					break;
				
				
				// Sent by the order-menu buttons when AccountHelper reports no account for the
				// tab. Both OK and cancel only dismiss the dialog.
				case 7:
					
					new AlertDialog.Builder(activity)
							.setTitle(accInfo.translate("MSG_NOTIFICATION"))
							.setMessage((String) msg.obj)
							.setPositiveButton(
									accInfo.translate("OK"),
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											
											dialog.dismiss();
										}
									})
							.setOnCancelListener(new DialogInterface.OnCancelListener() {
								
								@Override
								public void onCancel(DialogInterface dialog) {
									
									dialog.dismiss();
								}
							})
							.show();
							
					break;
					
				// Posted by onLinkSelected with the link url as its payload.
				case 24:
					
					tpAdapter.tpLib.showInfoDialog(AccountsTabFragment.this, (String) msg.obj);
					break;
				// Same path as code 1, but the payload is the JSONCollection produced by the
				// "WJIP" reply when the property array is "CAP".
				case 2:

					tpAdapter.tpLib.hideProgress();

					PassArguments vArgs = new PassArguments((JSONCollection) msg.obj, accountVariable, detailParameter);
					Bundle params2 = new Bundle();
					params2.putString("FunctionType", "EventManager");
					params2.putString("FunctionEvent", "AccountsDetail");
					Bundle config2 = new Bundle();
					config2.putBundle("args", vArgs.toBundle());
					params2.putBundle("Config", config2);

					functionHost.dispatch(params2);

					break;
                case 3:
                    showToast((String) msg.obj);
                    break;
                // Posted for "W3333" replies. The payload is dropped here.
                case 4:
                    break;
                // Carries the message text and the url that onTelegramReceived looked up. Pressing
                // OK on the alert follows that url through onLinkSelected.
                case 5:
                    AccountMessage url = (AccountMessage) msg.obj;
                    if(url != null) {
                        showAlertDialog(url.message, url.url);
                    }
                    break;
				default:
					break;
			}
		}

    };

	/**
	 * The fallback is the first non-null list, checked in the order list, folist, glist, elist,
	 * fund. For example, with getList() null and getFolist() non-null the fallback is "期權". A
	 * stored value under "thi" overrides the fallback whenever one exists.
	 */
	public String getLastTab() {
		String defaultTab = "基金";
		if (accountsObject.getList() != null) {
			defaultTab = "證券";
		}else{
			if (accountsObject.getFolist() != null){
				defaultTab = "期權";
			}else{
				if(accountsObject.getGlist() != null){
					defaultTab = AccountHelper.ACCOUNT_TAB_GO_NAME;
				}else{
					if(accountsObject.getElist() != null){
						defaultTab = AccountHelper.overseasTabName;
					}else if(accountsObject.getFund() != null){
						defaultTab = "基金";
					}
				}
			}
		}

		// The last selected tab is kept under the "thi" key
		PreferenceStore prefs = new PreferenceStore(activity);
		// The store is made to exist before it is read, so a first run gets the fallback instead
		// of failing.
		prefs.ensureExists("thi", Context.MODE_PRIVATE);
		
		String lastTab = prefs.getString("thi", defaultTab);
		return lastTab;
	}
	
	/**
	 * Called from onTabChanged, so that the next setupTabs can restore the same tab.
	 */
	public void saveLastTab(String tab){
		
		PreferenceStore prefs = new PreferenceStore(activity);
		prefs.ensureExists("thi", Context.MODE_PRIVATE);
		prefs.putString("thi", tab);
	}

    /**
     * Clears the shared query cache and hides progress before toasting the message. It only leaves
     * the screen when shouldExit is set and tradeType is 100121.
     */
    private void handleErrorMessage(String message) {

        userGroup.getQueryCache().clear();

        tpAdapter.tpLib.hideProgress();
        showToast(message);

        if(shouldExit && tradeType == 100121) {
            // onBackPressed is posted to the UI thread because this can be reached from the
            // telegram callback.
            activity.runOnUiThread(new Runnable() {
                public void run() {

                    activity.onBackPressed();
                }
            });
        }
    }

    /**
     * Only ever hides the right button and never shows it again. The login check repeats the one
     * in createActionBar, and the MENU_I26 check is added on top of it.
     */
    private void updateRightButtonVisibility() {

        View rightButton = actionBarView.findViewWithTag("BtnRight");
        if(containsMenuI26()){
            rightButton.setVisibility(View.INVISIBLE);

        }else if(4 == accInfo.getLoginStatus() && GlobalConfig.retryCount != 100003){
            rightButton.setVisibility(View.INVISIBLE);

        }
    }

    /**
     * Rebuilds the tabs from accountsObject and fills tabData under the same tags. Each tab uses
     * this fragment as its content factory, so createTabContent is later called with that tag.
     * Tradetype 100057 gives only the fund tab and 100058 only the Hong Kong tab. Any other value
     * gives one tab per non-null list, and the GO and overseas tabs are left out in
     * multi-securities mode.
     */
    private void setupTabs() {

    	TabHost tabHost = (TabHost) rootView.findViewById(ViewIds.tabhost);
    	
    	// Clearing first keeps a repeated onCreateView from adding each tab twice.
    	tabHost.clear();

        // Read before any tab is added, so the stored tag is compared only after the new tab set
        // exists.
        String lastTab = getLastTab();
        if(tradeType == 100057) {

            tabData.put("基金", accountsObject.getFund());
            TabHost.TabSpec tabSpec = tabHost.newTab("基金");
            tabSpec.setIndicator(createTabIndicator("基金"));
            tabSpec.setContent(this);
            tabHost.addTab(tabSpec);

        } else if(tradeType == 100058) {

            tabData.put("港股", accountsObject.getHkStockList());
            TabHost.TabSpec tabSpec = tabHost.newTab("港股");
            tabSpec.setIndicator(createTabIndicator("港股"));
            tabSpec.setContent(this);
            tabHost.addTab(tabSpec);

        } else {

            if(accountsObject.getList() != null) {

                tabData.put("證券", accountsObject.getList());
                TabHost.TabSpec tabSpec = tabHost.newTab("證券");
                tabSpec.setIndicator(createTabIndicator("證券"));
                tabSpec.setContent(this);
                tabHost.addTab(tabSpec);
            }

            if(accountsObject.getFolist() != null) {

                tabData.put("期權", accountsObject.getFolist());
                TabHost.TabSpec tabSpec = tabHost.newTab("期權");
                tabSpec.setIndicator(createTabIndicator("期權"));
                tabSpec.setContent(this);
                tabHost.addTab(tabSpec);
            }

            // The GO tab also needs single-securities mode. The overseas tab below follows the
            // same rule.
            if(accountsObject.getGlist() != null && !accInfo.isMultiSecurities()) {

                tabData.put(AccountHelper.ACCOUNT_TAB_GO_NAME, accountsObject.getGlist());
                TabHost.TabSpec tabSpec = tabHost.newTab(AccountHelper.ACCOUNT_TAB_GO_NAME);
                tabSpec.setIndicator(createTabIndicator(AccountHelper.ACCOUNT_TAB_GO_NAME));
                tabSpec.setContent(this);
                tabHost.addTab(tabSpec);
            }

            if(accountsObject.getElist() != null && !accInfo.isMultiSecurities()) {

                tabData.put(AccountHelper.overseasTabName, accountsObject.getElist());
                TabHost.TabSpec tabSpec = tabHost.newTab(AccountHelper.overseasTabName);
                tabSpec.setIndicator(createTabIndicator(AccountHelper.overseasTabName));
                tabSpec.setContent(this);
                tabHost.addTab(tabSpec);
            }

            // Both lists go under the "基金" tag. The ilist is preferred and the tilist is used only
            // when the ilist is null.
            if(accountsObject.getIlist() != null || accountsObject.getTilist() != null) {
                if(accountsObject.getIlist() != null) {
                    tabData.put("基金", accountsObject.getIlist());
                }else{
                    tabData.put("基金", accountsObject.getTilist());
                }

                TabHost.TabSpec tabSpec = tabHost.newTab("基金");
                tabSpec.setIndicator(createTabIndicator("基金"));
                tabSpec.setContent(this);
                tabHost.addTab(tabSpec);
            }
        }

        // Only a stored value equal to one of the known tab tags is applied as the current tab.
        if (lastTab.equals("證券")
                || lastTab.equals("期權")
                || lastTab.equals("港股")
                || lastTab.equals(AccountHelper.ACCOUNT_TAB_GO_NAME)
                || lastTab.equals(AccountHelper.overseasTabName)
                || lastTab.equals("基金")
                || lastTab.equals("基金")
                || lastTab.equals("基金")) {

            tabHost.setCurrentTabByTag(lastTab);
        }

        // Registered after the initial selection, so restoring the tab does not reach onTabChanged
        // through this listener.
        tabHost.setOnTabChangedListener(this);
    }

    /**
     * Fills the order menu list; with a holder, binds the entry named itemName instead.
     */
    private void addMenuItems(String tabKey, AccountListView.AccountItemHolder holder, ArrayList<String> list, String itemName) {

        // Builds the base order entry name from the tab key. For example "證券" gives "證券下單". The
        // options and overseas tabs replace this with a translated name, and a custom property can
        // then override it. The entries that follow are checked in a fixed order: base order,
        // options stop, options order, options condition, overseas option, then server menu items.
        // The listing mode and the binding mode must walk this same order, so that child positions
        // match names.
        String menuName = tabKey + "下單";

        if(tabKey.equals("期權")) {
            menuName = ACCInfo.getInstance().getTranslatedOrDefault("FUTURES_ORDER_NAME", "期貨下單");
            Properties properties = PropertyLoader.loadCustomProperties(activity);
            if(properties.containsKey("OPTION_ORDER_NAME")) {
                menuName = properties.getProperty("OPTION_ORDER_NAME");
            }
        } else if(tabKey.equals(AccountHelper.overseasTabName)) {
        	menuName = ACCInfo.getInstance().getTranslatedOrDefault("OVERSEA_FUTURES_ORDER_NAME", "海外期貨下單");
            // When an update is required and a translation for "EO_ORDER_FUTURE" exists, that
            // translation wins. Only otherwise is the custom property checked.
            if(GlobalConfig.isUpdateRequired && ACCInfo.getInstance().checkMessage("EO_ORDER_FUTURE")) {
            	menuName = ACCInfo.getInstance().translate("EO_ORDER_FUTURE");
            }else {
                Properties properties = PropertyLoader.loadCustomProperties(activity);
            	if(properties.containsKey("OVERSEA_OPTION_ORDER_NAME")) {
                	menuName = properties.getProperty("OVERSEA_OPTION_ORDER_NAME");
            	}
            }
        }


        // In binding mode the first entry whose name matches is bound and the method returns.
        // Entries before it are only added to the caller's throwaway list. In listing mode holder
        // is null, so every entry is appended.
        if(holder != null && itemName.equals(menuName)) {

            setupMenuButton(menuName, "W1001", new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The account check runs at click time, not at bind time. A missing account
                    // shows the code 7 notification instead of dispatching.
                    if(!AccountHelper.hasAccountOf(tabKey)) {
                        messageHandler.sendMessage(messageHandler.obtainMessage(7, accInfo.translate("NO_ACCOUNT_ERROR_MESSAGE")));
                        return;
                    }

                    Bundle params = new Bundle();
                    params.putString("FunctionType", "EventManager");

                    // The order event depends on the tab. For the overseas tab, the update flag
                    // switches between "EO_Order_Future" and "EO_Order".
                    if(tabKey.equals("證券")) {
                        params.putString("FunctionEvent", "SO_Order");
                    } else if(tabKey.equals("期權")) {
                        params.putString("FunctionEvent", "FO_Order_Future");
                    } else if(tabKey.equals(AccountHelper.ACCOUNT_TAB_GO_NAME)) {
                        params.putString("FunctionEvent", "GO_Order");
                    } else if(tabKey.equals(AccountHelper.overseasTabName)) {
                    	if(GlobalConfig.isUpdateRequired) {
                            params.putString("FunctionEvent", "EO_Order_Future");
                    	}else {
                    		params.putString("FunctionEvent", "EO_Order");
                    	}
                    }

                    Bundle config = new Bundle();
                    params.putBundle("Config", config);

                    functionHost.dispatch(params);
                }
            }, holder);
            return;

        } else {

            list.add(menuName);

        }

        if(tabKey.equals("期權")) {
            // The stop-order entry only exists when isFoStop is true. This changes the positions
            // of the options entries that follow it.
            if(accInfo.isFoStop()) {

                menuName = "期權停損下單";
                if(holder != null && itemName.equals(menuName)) {

                    setupMenuButton("期權停損下單", "StopOrder", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            if(!AccountHelper.hasAccountOf(tabKey)) {
                                messageHandler.sendMessage(messageHandler.obtainMessage(7, accInfo.translate("NO_ACCOUNT_ERROR_MESSAGE")));
                                return;
                            }

                            // checkUserStatus returns true when the single options account carries
                            // a message. That message has already been toasted, and the dispatch
                            // is skipped.
                            if(!checkUserStatus()) {
                                Bundle params = new Bundle();
                                params.putString("FunctionType", "EventManager");
                                params.putString("FunctionEvent", "FO_Order_Stop");
                                Bundle config = new Bundle();
                                params.putBundle("Config", config);

                                functionHost.dispatch(params);
                            }

                        }
                    }, holder);
                    return;

                } else {
                    list.add(menuName);
                }

            }
        }

        if(tabKey.equals("期權")) {
            menuName = "選擇權下單";
            if(holder != null && itemName.equals(menuName)) {

                setupMenuButton(menuName, "Option", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if(!AccountHelper.hasAccountOf(tabKey)) {
                            messageHandler.sendMessage(messageHandler.obtainMessage(7, accInfo.translate("NO_ACCOUNT_ERROR_MESSAGE")));
                            return;
                        }

                        if(!checkUserStatus()) {
                            Bundle params = new Bundle();
                            params.putString("FunctionType", "EventManager");
                            params.putString("FunctionEvent", "FO_Order_Option");
                            Bundle config = new Bundle();
                            params.putBundle("Config", config);

                            functionHost.dispatch(params);
                        }

                    }
                }, holder);
                return;

            } else {
                list.add(menuName);
            }
        }

        if(tabKey.equals("期權")) {
            // The condition-order entry is added only when isFoOrderTouch is true.
            if(accInfo.isFoOrderTouch()) {

                menuName = "期權條件下單";
                if(holder != null && itemName.equals(menuName)) {

                    setupMenuButton("期權條件下單", "ConditionOrder", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            if(!AccountHelper.hasAccountOf(tabKey)) {
                                messageHandler.sendMessage(messageHandler.obtainMessage(7, accInfo.translate("NO_ACCOUNT_ERROR_MESSAGE")));
                                return;
                            }

                            if(!checkUserStatus()) {
                                Bundle params = new Bundle();
                                params.putString("FunctionType", "EventManager");
                                params.putString("FunctionEvent", "FO_Order_Touch");
                                Bundle config = new Bundle();
                                params.putBundle("Config", config);

                                functionHost.dispatch(params);

                            }

                        }
                    }, holder);
                    return;

                } else {
                    list.add(menuName);
                }

            }
        }
        
        if(tabKey.equals(AccountHelper.overseasTabName)) {
        	Properties menuProps = PropertyLoader.loadMenuProperties(activity);
        	// The entry appears when the comma-joined "MENU_Code" property contains "MENU_I204" as
        	// a substring.
        	if(menuProps.getProperty("MENU_Code").contains("MENU_I204")) {
        		menuName = "海外選擇權下單";
                if(holder != null && itemName.equals(menuName)) {
                	setupMenuButton(menuName, "Option", new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if(!AccountHelper.hasAccountOf(tabKey)) {
                            messageHandler.sendMessage(messageHandler.obtainMessage(7, accInfo.translate("NO_ACCOUNT_ERROR_MESSAGE")));
                            return;
                        }

                        if(!checkUserStatus()) {
                            Bundle params = new Bundle();
                            params.putString("FunctionType", "EventManager");
                            Bundle config = new Bundle();
                            // The update flag picks the dedicated option event. Otherwise the
                            // generic "EO_Order" event is sent with the "OverSeasOptionOrder" flag
                            // set in Config.
                            if(GlobalConfig.isUpdateRequired) {
                            	params.putString("FunctionEvent", "EO_Order_Option");
                            }else {
                            	params.putString("FunctionEvent", "EO_Order");
                            	config.putBoolean("OverSeasOptionOrder", true);
                            }
                            params.putBundle("Config", config);

                            functionHost.dispatch(params);
                        }
                    }
                	}, holder);
                	return;
                } else {
                	list.add(menuName);
                }
        	}
        }

        // Server menu items come last. Each one's index in its list is passed to setupMenuItem as
        // the row index into the table named by its menuType.
        String menuTitleKey = AccountHelper.getMenuKey(tabKey);
        if(menuTitleKey != null) {
            List<AccountMenuHelper.MenuItem> menuList = accountsObject.getAccountMenuHelper().getMenuItemsByKey(menuTitleKey);

            if(menuList != null && !menuList.isEmpty()) {
                for(int index = 0; index < menuList.size(); ++index) {
                    AccountMenuHelper.MenuItem menuItem = menuList.get(index);
                    menuName = menuItem.itemName;
                    if(holder != null && itemName.equals(menuName))  {
                        setupMenuItem(menuItem, index, holder);
                        return;
                    } else {
                        list.add(menuName);
                    }

                }
            }
        }
    }

    private void setupMenuButton(String menuName, String imageUrl,
                                  View.OnClickListener listener, AccountListView.AccountItemHolder holder) {
        // The icon file name is the tradeProperties value for the given key with ".png" appended.
        // The click is attached to holder.frame, not to the row view.
        imageLoader.loadImage(tradeProperties.getProperty(imageUrl) + ".png", holder.imageView);
        ViewUtil.setTextWithSize(holder.textView, menuName, (int) ViewUtil.getScreenWidth(activity), ViewUtil.getFontSize(activity, 18));
        holder.frame.setOnClickListener(listener);
    }

    private void setupMenuItem(AccountMenuHelper.MenuItem item, int position, AccountListView.AccountItemHolder holder) {

        String command = null;

        String[][] data = null;

        if(item.menuType.equals("TLIST")) {
            data = this.accountsObject.getTlist();
        } else if(item.menuType.equals("TILIST")) {
            data = this.accountsObject.getTilist();
        } else if(item.menuType.equals("TFOLIST")) {
            data = this.accountsObject.getTfolist();
        } else if(item.menuType.equals("TGLIST")) {
            data = this.accountsObject.getTglist();
        } else if(item.menuType.equals("TELIST")) {
            data = this.accountsObject.getTelist();
        }

        if(data != null) {
            command = this.tradeProperties.getProperty(data[position][1].replace("@", ""));

            imageLoader.loadImage(command + ".png", holder.imageView);
            ViewUtil.setTextWithSize(holder.textView, item.itemName, (int) ViewUtil.getScreenWidth(activity), ViewUtil.getFontSize(activity, 18));
        }
        holder.frame.setOnClickListener(new MenuItemClickListener(item, position));
    }

    /**
     * Captures one server menu item and its index. A click stores a fresh detailParameter with the
     * command "code=command", mode 1, and the table named by the item's type. It then sends the
     * request, and the reply reaches messageHandler code 1 and is dispatched with these
     * parameters.
     */
    private class MenuItemClickListener implements View.OnClickListener {

        int position;
        AccountMenuHelper.MenuItem menuItem;

        private MenuItemClickListener(AccountMenuHelper.MenuItem item, int pos) {
            this.menuItem = item;
            this.position = pos;
        }

        @Override
        public void onClick(View v) {

            String command = menuItem.itemCommand;
            String subCommand = menuItem.itemCommandCode;
            
            // detailParameter must be set before requestAccount, because the reply handler reads
            // it when it dispatches.
            detailParameter = new AccountsDetail.Parameter(subCommand + "=" + command);
            detailParameter.isMenuItem = true;
            detailParameter.title = menuItem.itemName;
            detailParameter.position = position;
            detailParameter.menuItem = menuItem;
            detailParameter.tableData = UserGroup.getInstance().getAccountsObject().getTableByName(menuItem.menuType);
            
            detailParameter.mode = 1;
             
            accountsController.requestAccount(subCommand, command, null, null);
        }
    }
	
	/**
	 * Reads the tapped row as title, command and id, and stores a detailParameter with the command
	 * "command=id" and the whole table before branching.
	 */
	private void onItemSelected(int groupPosition, String tabKey) {
    	
    	String secuId = tabData.get(tabKey)[groupPosition][2];
    	String command = tabData.get(tabKey)[groupPosition][1];
    	String title = tabData.get(tabKey)[groupPosition][0];

    	detailParameter = new AccountsDetail.Parameter(command + "=" + secuId);

        detailParameter.position = groupPosition;
    	detailParameter.tableData = tabData.get(tabKey);
    	detailParameter.title = title;
    	
    	// Commands starting with "%" open a sub list to choose from
    	if(command.startsWith("%")){
    		showBottomDialog(command, title);
    	}else{
    		requestDetail(command, title, secuId);
    	}
    }

    /**
     * An id that starts with "[" or "{" is sent as inline arguments through requestWithArgs. Any
     * other id is parsed as link parameters into a url, which is kept on detailParameter and then
     * requested.
     */
    private void requestDetail(String command, String title, String id) {
        detailParameter.setCommand(command + "=" + id);
        detailParameter.title = title;

        if(id.startsWith("[") || id.startsWith("{")) {
            accountsController.requestWithArgs(command, id, null);
        } else {
            HashMap<String, String> args = new HashMap<String, String>();
            detailParameter.url = accountsController.parseLinkParams(id, args);
            accountsController.requestUrl(detailParameter.url, true);
        }
    }
	
    /**
     * Shows one button per sub-list row for a "%" command. When getSubList returns null, nothing
     * is shown. Each new call replaces bottomDialog and dialogButtons.
     */
    private void showBottomDialog(String command, String assetName){

    	dialogButtons = accountsObject.getSubList(command);

        if(dialogButtons == null){
            return;
        }
    	
    	LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(LayoutRes.androidcht_ui_account_bottom_dialog, null); 
    	bottomDialog = new Dialog(activity);
    	bottomDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    	bottomDialog.setContentView(layout);
    	bottomDialog.setCancelable(true);
    	
    	((TextView)bottomDialog.findViewById(ViewIds.androidcht_ui_account_bottom_dialog_titleTextView)).setText(assetName);
    	LinearLayout buttonLayout = (LinearLayout)bottomDialog.findViewById(ViewIds.androidcht_ui_account_bottom_dialog_button_view);
    	
    	for(String[] subList : dialogButtons){
    		
    		Button button = (Button)inflater.inflate(LayoutRes.androidcht_ui_account_button, null); 
			button.setText(subList[0]);
    		// The row array is stored as the button's tag, so a single listener shape can read
    		// back the right row when clicked.
    		button.setTag(subList);
    		button.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View clickedView) {

					String[] subData = (String[])clickedView.getTag();

					String secuId = subData[2];
					String command = subData[1];
					String title = subData[0];
					
					// The request is sent before the dialog is dismissed. The dismiss acts on
					// whatever bottomDialog currently refers to.
					requestDetail(command, title, secuId);
			    	bottomDialog.dismiss();
				}
			});
    		
    		buttonLayout.addView(button);
    	}
    	
    	bottomDialog.findViewById(ViewIds.androidcht_ui_account_bottom_dialog_button).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View clickedView) {
				
				bottomDialog.dismiss();
			}
		});
    	bottomDialog.show();
    }
    
    /**
     * Adapter with one or two groups. With two groups, group 0 always holds the order entries,
     * even when there are none, and the last group holds the account rows from tabData. Child
     * views are the only place where clicks are wired.
     */
    private class AccountsExpandableAdapter extends BaseExpandableListAdapter{
        private int childCount = 0;
    	private int groupCount;
    	private String tabKey;
        private ArrayList<String> items;

    	public AccountsExpandableAdapter(int groupCount, int childCount, String tabKey, ArrayList<String> items) {
    		
    		this.groupCount = groupCount;
    		this.tabKey = tabKey;
            this.childCount = childCount;
            this.items = items;
    	}

        @Override
        public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

            View item = null;
            AccountListView.AccountItemHolder holder = null;
            if(convertView == null) {

                holder = new AccountListView.AccountItemHolder();
                item = activity.getLayoutInflater().inflate(LayoutRes.account_list_item, parent, false);
                holder.frame = (LinearLayout) item.findViewById(ViewIds.frame);
                holder.imageView = (ImageView) item.findViewById(ViewIds.imgView);
                holder.textView = (TextView) item.findViewById(ViewIds.txtView);

                item.setTag(holder);
            } else {
                item = convertView;
                holder = (AccountListView.AccountItemHolder) convertView.getTag();
            }

            // Records the child index on the holder, which may be a recycled one.
            holder.position = childPosition;

            // With a menu list, the first group holds the order entries
            if(groupCount > 1 && groupPosition == 0) {

                // The menu group holds only names, so binding repeats the addMenuItems walk with
                // this name and a throwaway list to find the matching entry.
                String menuName = items.get(childPosition);
                item.setVisibility(View.VISIBLE);
                item.setOnClickListener(null);
                addMenuItems(tabKey, holder, new ArrayList<String>(), menuName);

            } else {

                // In multi-securities mode, rows with the command "@SKIS" or "@FTSINC" are hidden
                // with GONE. They still count in getChildrenCount.
                if(accInfo.isMultiSecurities() && tabData.get(tabKey)[childPosition][1].equals("@SKIS")) {
                    item.setVisibility(View.GONE);
                } else if(accInfo.isMultiSecurities() && tabData.get(tabKey)[childPosition][1].equals("@FTSINC")){
            		item.setVisibility(View.GONE);
                } else {
                    item.setVisibility(View.VISIBLE);
                    String[][] assetArray = tabData.get(tabKey);
                    // The icon uses the same lookup as setupMenuItem, based on column 1 of the row
                    // with "@" removed.
                    String icon = tradeProperties.getProperty(assetArray[childPosition][1].replace("@", ""));
                    imageLoader.loadItemImage(icon + ".png", holder, childPosition);
                    ViewUtil.setTextWithSize(holder.textView, assetArray[childPosition][0].trim(), contentWidth, textSize);

                    item.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Network availability is checked first, then the tab's account list.
                            // Only after both pass is a request started.
                            if(!AppUtils.isNetworkAvailable(activity)){
                                Toast.makeText(activity, "無可用網路或交易主機連線異常，暫時無法使用帳務功能。",
                                        Toast.LENGTH_LONG).show();
                                return;
                            }

                            if(checkAccountList(tabKey)) {
                                onItemSelected(childPosition, tabKey);
                            }
                        }
                    });
                }
            }

            
            return item;
        }
    	
    	/**
    	 * The menu group uses the count of names listed when the tab was built. The account group
    	 * uses the table length, and a tab with no data gives 0.
    	 */
    	@Override
    	public int getChildrenCount(int groupPosition) {
            if(groupCount > 1 && groupPosition == 0) {
                return childCount;
            }

    		if(tabData.get(tabKey) != null) {
    			return tabData.get(tabKey).length;
    		} else {
    			return 0;
    		}
    	}

    	/**
    	 * The child, group and id accessors return placeholders. Binding works only from positions
    	 * and tabData.
    	 */
    	@Override
    	public Object getChild(int groupPosition, int childPosition) {

    		return null;
    	}

    	@Override
    	public long getChildId(int groupPosition, int childPosition) {

    		return 0;
    	}

    	@Override
    	public int getGroupCount() {

    		return groupCount;
    	}

    	@Override
    	public Object getGroup(int groupPosition) {
    		return null;
    	}

    	@Override
    	public long getGroupId(int groupPosition) {
    		return 0;
    	}

    	/**
    	 * A new TextView is made on every call and convertView is ignored. Group 0 of two groups
    	 * is labelled "下單" and every other group "帳務".
    	 */
    	@Override
    	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
    		
    		TextView view = new TextView(activity);

            if(groupCount > 1 && groupPosition == 0) {
                ViewUtil.setTextWithSize(view, "下單", (int)ViewUtil.getScreenWidth(activity), ViewUtil.getFontSize(activity, 18));
            } else {
                ViewUtil.setTextWithSize(view, "帳務", (int)ViewUtil.getScreenWidth(activity), ViewUtil.getFontSize(activity, 18));
            }

    		return view;
    	}

    	@Override
    	public boolean hasStableIds() {
    		return false;
    	}

    	/**
    	 * Rows are not selectable. Taps are handled by the click listeners set in getChildView
    	 * instead.
    	 */
    	@Override
    	public boolean isChildSelectable(int groupPosition, int childPosition) {
    		return false;
    	}
    }

    /**
     * Loads the singletons and the accounts snapshot, then builds two AccountVariable objects.
     * ctrl is used to construct the AccountRequester, and accountVariable is later passed into
     * PassArguments for detail screens.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        activity = getActivity();
        tpAdapter = TPLibAdapter.getInstance(activity);
        userGroup = UserGroup.getInstance();
        accInfo = ACCInfo.getInstance();
        TPParameters.initialize();

        imageLoader = new AccountListView(activity);
        accountsObject = userGroup.getAccountsObject();

        // The overseas tab name is set on a static here. It must be set before setupTabs,
        // addMenuItems and checkAccountList compare tab keys against it.
        AccountHelper.overseasTabName = ACCInfo.getInstance().translate("ACCOUNT_TAB_OSF_NAME");
        AccountVariable ctrl = new AccountVariable();
        // For example, account type "S" and market code "1" give the key "G:S1".
        ctrl.accountKey = "G:" + ACCInfo.getInstance().getAccountType() + GlobalConfig.getMarketCode();
        ctrl.sessionKey = "G:" + GlobalConfig.getSessionToken();
        ctrl.deviceId = DeviceInfo.deviceId;
        ctrl.startTime = GlobalConfig.startTime;
        accountsController = new AccountRequester(tpAdapter.tpLib, accountsObject, ctrl);
        accountsController.setEventListener(AccountsTabFragment.this);
        accountsController.setDialogListener(AccountsTabFragment.this);

        // The last argument is true only when GlobalConfig.retryCount equals 100001.
        accountVariable = new AccountVariable(accInfo.getAccountType(), accInfo.getAccountType(), GlobalConfig.buildCacheKey(), GlobalConfig.startTime, DeviceInfo.deviceId, "G:" + GlobalConfig.getSessionToken(), accInfo.getLoginMode(), GlobalConfig.retryCount == 100001);

        // Decides whether each tab gets an order-menu group, and whether the menu names are listed
        // in createTabContent.
        hasMenuList = accInfo.isAccountTradeMenu();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = LayoutInflater.from(activity).inflate(LayoutRes.accounts_tab_list_v2, null);
        shouldExit = false;

        // These are cached before setupTabs, because tab content built from it fits the row text
        // with them.
        contentWidth = (int) ViewUtil.getScreenWidth(activity);
        textSize = ViewUtil.getFontSize(activity, 18);
        setupTabs();

        // actionBarView is assigned after the tabs exist. updateRightButtonVisibility reads it
        // when the user changes tab.
        actionBarView = createActionBar(inflater, container, savedInstanceState);
        setFunctionActive(true);

        if(messageHandler.hasMessages(16)) {
            messageHandler.removeMessages(16);
        }

        return rootView;
    }

	/**
	 * Shows progress and stores the url on the current detailParameter. It then posts code 24 so
	 * the info dialog opens on the handler's thread.
	 */
	@Override
	public void onLinkSelected(String linkFunc, String url) {

		tpAdapter.tpLib.showProgress(accInfo.translate("A_PAGE_DATA_LOADING"));
		
		detailParameter.url = url;
		
		messageHandler.sendMessage(messageHandler.obtainMessage(24, url));
		
	}

    /**
     * Back is passed to the activity and reported as handled. Other keys go to the base class.
     */
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		switch(keyCode){
			case KeyEvent.KEYCODE_BACK:
				activity.onBackPressed();
				return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Refreshes the right button, then saves the new tab as the one to restore next time.
	 */
	@Override
	public void onTabChanged(String tabId) {
		
		updateRightButtonVisibility();
		saveLastTab(tabId);
	}

	/**
	 * A non-zero peterCode or gatewayCode takes the error path. Otherwise the payload is a
	 * JSONCollection for a "WJIP" reply under "CAP", or an AccountsObject in all other cases. A
	 * null payload is ignored.
	 */
	@Override
	public void onTelegramReceived(TPTelegramData data) {

        if(data.peterCode != 0 || data.gatewayCode != 0) {

            handleErrorMessage(data.message);

        } else {

            if(accInfo.getPropertyArray().equals("CAP") && data.funcID.equals("WJIP")) {

                JSONCollection collection = (JSONCollection)data.tp;

                if(collection == null) {
                    return;
                }

                messageHandler.sendMessage(messageHandler.obtainMessage(2, collection));


            } else {

                AccountsObject obj = (AccountsObject)data.tp;

                if(obj == null) {
                    return;
                }

                // A server message is handled before any detail. With an "@" action, the url is
                // looked up in the link map and shown in an alert. With no action, the text is
                // toasted, and for "W8001" or "WBNK" replies nothing further happens.
                if(!TextUtils.isEmpty(obj.getMsg())) {
            	
                    if(obj.getMsgAct() != null) {

                        if(obj.getMsgAct().startsWith("@")) {

                            String linkFunc = obj.getMsgAct();
                            String url = (String) obj.getLinkFunc().get(linkFunc);
                            AccountMessage msg = new AccountMessage(obj.getMsg(), url);
                            messageHandler.sendMessage(messageHandler.obtainMessage(5, msg));
                            functionHost.dismissLoading();
                        }

                    } else {

                        messageHandler.sendMessage(messageHandler.obtainMessage(3, obj.getMsg()));
                        functionHost.dismissLoading();

                        if(data.parse_funcID.startsWith("W8001") || data.parse_funcID.startsWith("WBNK")) {
                            return;
                        }
                    }
                }

                // "W3333" replies stop here after posting code 4, so they never reach the detail
                // dispatch.
                if(data.parse_funcID.startsWith("W3333")) {
                    functionHost.dismissLoading();

                    Message msg = new Message();
                    msg.what = 4;
                    msg.obj = obj;
                    messageHandler.sendMessage(msg);
                    return;
                }

                // A reply with HTML is dispatched as a detail. This can happen right after the "@"
                // alert, so both may appear for one reply.
                if(!TextUtils.isEmpty(obj.getHtml())) {
                    messageHandler.sendMessage(messageHandler.obtainMessage(1, obj));
                }
            }

        }
	}
	
	/**
	 * The white text is fitted to the screen width at font size 18 and centred on the indicator
	 * background.
	 */
	public View createTabIndicator(String tabTitle){
		
		TextView tabIndicator = new TextView(activity);
		tabIndicator.setTextColor(Color.WHITE);
		ViewUtil.setTextWithSize(tabIndicator, tabTitle, (int)ViewUtil.getScreenWidth(activity), ViewUtil.getFontSize(activity, 18));
		tabIndicator.setGravity(Gravity.CENTER);
		tabIndicator.setBackgroundResource(DrawableRes.cht_tab_indicator_background);
		
		return tabIndicator;
	}

	/**
	 * Called by TabHost with a tab tag. Group clicks are consumed so groups cannot collapse, and
	 * every group is expanded once after the adapter is set.
	 */
	@Override
	public View createTabContent(String tabKey) {
		
		ExpandableListView list = new ExpandableListView(activity);
		list.setGroupIndicator(null);
		list.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView v, View group,
					int groupPosition, long id) {

				return true;
			}
		});
        // There are two groups in multi-securities mode or when a menu list is enabled. Without a
        // menu list, group 0 has no children.
        int groupCnt = 1;
        if(accInfo.isMultiSecurities() || hasMenuList) {
            groupCnt = 2;
        }

        ArrayList<String> items = new ArrayList<String>();
        if(hasMenuList) {
            items = getMenuItems(tabKey);
        }

		AccountsExpandableAdapter adapter = new AccountsExpandableAdapter(groupCnt, items.size(), tabKey, items);
		list.setAdapter(adapter);
		
		for(int i = 0 ; i < groupCnt; i ++){
			list.expandGroup(i);
		}
		
		return list;
	}

    /**
     * Listing mode: holder is null, so every available order name is appended in the fixed order
     * that getChildView later matches by name.
     */
    private ArrayList<String> getMenuItems(String tabKey) {

        ArrayList<String> items = new ArrayList<String>();

        addMenuItems(tabKey, null, items, "");
        return items;
    }

	/**
	 * Hides progress and shows the translated timeout notice.
	 */
	@Override
	public void onRequestTimeout(String funcId, String message) {

		tpAdapter.tpLib.hideProgress();
		showToast(accInfo.translate("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
	}

	/**
	 * Splits the "MENU_Code" property on commas and looks for an exact "MENU_I26" entry.
	 */
	private boolean containsMenuI26(){

        Properties menuProps = menuProperties;
        String[] menus = menuProps.getProperty("MENU_Code").split(",");

        if(menus != null && menus.length != 0) {
            for(int i = 0; i < menus.length; i ++)
                if(menus[i].equals("MENU_I26")) {
                    return true;
                }
        }
        return false;
	}

    /**
     * Maps tab keys to UserGroup account lists: "證券" to 0, "期權" to 1, "複委託" to 2, overseas to 3,
     * "基金" to 6. An empty list shows its error toast and returns false. Any other tab key passes.
     */
    private boolean checkAccountList(String tabKey) {

        if(tabKey.equals("證券") && userGroup.getAccountList(0).size() == 0) {
            showToast(accInfo.translate("ERR_SULIST_NULL"));
            return false;
        } else if(tabKey.equals("期權") && userGroup.getAccountList(1).size() == 0) {
            showToast(accInfo.translate("ERR_FULIST_NULL"));
            return false;
        } else if(tabKey.equals("複委託") && userGroup.getAccountList(2).size() == 0) {
            showToast(accInfo.translate("ERR_GULIST_NULL"));
            return false;
        } else if(tabKey.equals(AccountHelper.overseasTabName) && userGroup.getAccountList(3).size() == 0) {
            showToast(accInfo.translate("ERR_EULIST_NULL"));
            return false;
        } else if(tabKey.equals("基金") && userGroup.getAccountList(6).size() == 0) {
            showToast(accInfo.translate("ERR_IULIST_NULL"));
            return false;
        } else {
            return true;
        }
    }
    
    /**
     * Returns true, meaning blocked, only when the options list holds exactly one account and its
     * message is non-empty. That message is toasted. Zero or several accounts always pass.
     */
    private boolean checkUserStatus() {

        UserGroup userGroup = UserGroup.getInstance();

        if(userGroup.getAccountList(1).size() == 1) {

            String message = ((UserDetailInfo) userGroup.getAccountList(1).get(0)).getMessage();
            if(!message.equals("")) {
                showToast(message);
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * Posted to the UI thread, so it can be called from the telegram and requester callbacks.
     */
    private void showToast(final String message) {

        activity.runOnUiThread(new java.lang.Runnable() {
            public void run() {

                DialogHelper.makeToast(activity, message).show();
            }
        });
    }

    /**
     * The message is rendered as HTML. OK follows the url through onLinkSelected.
     */
    private void showAlertDialog(String message, final String url) {

        new AlertDialog.Builder(activity).setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(accInfo.translate("MSG_NOTIFICATION"))
                .setMessage(Html.fromHtml(message))
                .setPositiveButton(accInfo.translate("OK"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onLinkSelected(null, url);
                    }
                }).show();
    }
	
	/**
	 * Installs the inflated bar as the custom action bar view. In multi-securities mode the
	 * securities name is prefixed to the title, which is fitted to half the screen width.
	 */
	protected View createActionBar(LayoutInflater inflater, ViewGroup container, Bundle inSavedInstanceState) {
		
		View actionbar = inflater.inflate(LayoutRes.trade_actionbar_normal, container, false);

        getActionBarCompat().setHomeButtonEnabled(true);
        getActionBarCompat().setDisplayShowTitleEnabled(false);
        getActionBarCompat().setTitle(null);
        getActionBarCompat().setCustomView(actionbar);

        if(ACCInfo.getInstance().isMultiSecurities()){

            ViewUtil.setTextWithSizeAndColor((TextView) actionbar.findViewWithTag("Text"), ACCInfo.getInstance().getSecuritiesName() + functionProperties.getProperty("TRADE_TOP_NAME"), (int)(ViewUtil.getScreenWidth(activity) / 2.0F), (int)ViewUtil.getFontSize(activity, 18), Color.WHITE);
        }else {
        	ViewUtil.setTextWithSizeAndColor((TextView) actionbar.findViewWithTag("Text"), functionProperties.getProperty("TRADE_TOP_NAME"), (int)(ViewUtil.getScreenWidth(activity) / 2.0F), (int)ViewUtil.getFontSize(activity, 18), Color.WHITE);
        }

        ((Button) actionbar.findViewWithTag("BtnLeft")).setText(functionProperties.getProperty("BACK", "返回"));
        // Build number 0 switches both buttons to the transparent background.
        if(GlobalConfig.buildNumber == 0) {
            actionbar.findViewWithTag("BtnLeft").setBackgroundResource(DrawableRes.phn_btn_selector_transparent);
        }

        actionbar.findViewWithTag("BtnLeft").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                activity.onBackPressed();
            }
        });

        ((Button) actionbar.findViewWithTag("BtnRight")).setText(functionProperties.getProperty("ACCOUNT_MANAGER", "帳戶管理"));
        if(GlobalConfig.buildNumber == 0) {
            actionbar.findViewWithTag("BtnRight").setBackgroundResource(DrawableRes.phn_btn_selector_transparent);
        }
        actionbar.findViewWithTag("BtnRight").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens personal info with the current user in Config when
                // isAccountsToPersonalInfo is set. Otherwise it opens the account manager.
                if(accInfo.isAccountsToPersonalInfo) {

                    Bundle params = new Bundle();
                    params.putString("FunctionType", "EventManager");
                    params.putString("FunctionEvent", "PersonalInfo");
                    Bundle config = new Bundle();

                    UserGroup userGroup = UserGroup.getInstance();

                    config.putSerializable("user", userGroup.getUser());

                    params.putBundle("Config", config);

                    functionHost.dispatch(params);

                } else {

                    Bundle params = new Bundle();
                    params.putString("FunctionType", "EventManager");
                    params.putString("FunctionEvent", "AccountManager");
                    Bundle config = new Bundle();
                    params.putBundle("Config", config);

                    functionHost.dispatch(params);
                }
            }
        });

        // Same login-status check as updateRightButtonVisibility, applied once when the bar is
        // built.
        if(4 == accInfo.getLoginStatus() && GlobalConfig.retryCount != 100003){
            actionbar.findViewWithTag("BtnRight").setVisibility(View.INVISIBLE);
        }

        return actionbar;
	}

	@Override
	public void onAccountResult(String accountName, String result) {
		
	}

	/**
	 * Requester messages are shown as toasts.
	 */
	@Override
	public void onShowMessage(String message) {
		
		showToast(message);
	}

	@Override
	public void onDialogCancelled(DialogInterface dialog, boolean cancelled) {
		
	}
}
