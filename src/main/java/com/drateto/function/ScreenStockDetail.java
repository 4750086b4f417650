/*
 * Shows one stock from a list: a title with name, code and quote time, plus a child detail page
 * whose arguments carry the whole list and the current position. Quotes arrive in two steps:
 * requestQuote sends a one-off query, and on success it registers quoteListener and subscribes to
 * the stock's push topic; later pushes are merged into stockItems and handed to uiHandler.
 * uiHandler, the observer bus in AppState and the child detail page share the inherited
 * stockItems, selectedIndex and extras, where extras maps a stock code to its index in the list. A
 * window status (0 upper frame, 1 lower frame, 2 both) is kept in the field, in
 * AppState.statusStore and in the "StockDetailFrameWindowStatus" preference, and these are updated
 * together. onCreateView registers observers and restores state, onActivityCreated attaches the
 * child page, onResume requests the quote, and onDestroyView undoes the registrations.
 */
package com.drateto.function;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import com.drateto.finance.sqlite.util.PreferenceStore;
import com.drateto.function.object.AppState;
import com.drateto.function.object.ArgumentKeys;
import com.drateto.function.object.StockItemListener;
import com.drateto.function.tracker.AnalyticsTracker;
import com.drateto.function.util.CustomListDb;
import com.drateto.function.util.FunctionUtil;
import com.drateto.function.util.GroupUtil;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.GlobalConfig;
import com.drateto.variable.object.PageCallback;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.trade.ICloudSyncListener;
import com.drateto.variable.object.trade.TradeActivity;
import com.drateto.variable.object.trade.TradeManager;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.variable.utility.StockItemUtil;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.ActionDialog;
import com.drateto.widget.SlidingMenu;
import com.drateto.widget.dialog.DialogHelper;
import com.drateto.network.PushListener;
import com.drateto.variable.object.PushManager;
import com.drateto.network.TelegramCallback;
import com.drateto.network.TelegramEvent;
import com.drateto.network.TelegramResponse;
import com.drateto.telegram.request.RequestBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * Title: ScreenStockDetail
 * </p>
 * 
 * <p>
 * Description: 個股明細主畫面
 * </p>
 * 
 */

public class ScreenStockDetail extends StockDetailFragment3 implements StockItemListener{
	
	/**
	 * Child page in the detail container. It is looked up again from the child FragmentManager
	 * before quote and push updates, because the fragment in that container can be replaced.
	 */
	private PageCallback detailFragment;
	private TextView stockIdView;
	private TextView stockTimeView;
	private RelativeLayout rootLayout;
	
	/**
	 * List dialog built on request code 101. It is dismissed by its own item click listener after
	 * the add request is sent.
	 */
	private ActionDialog groupDialog;
	
	/**
	 * Parallel lists loaded from CustomListDb, so one dialog position indexes the same group in
	 * both.
	 */
	private ArrayList<String> groupNames;
	private ArrayList<String> groupCodes;
	/**
	 * Pieces of the exported group text, split on "@" in addStockToGroup.
	 */
	private String[] groupCodeArray;
	/**
	 * Dialog labels in the form "name (count)". The array is reallocated only when the number of
	 * groups changes.
	 */
	private String[] groupDisplayNames;
	
	// Window status
	private int windowStatus = 2;
	
	/**
	 * Frame positions received from onFunctionEvent. onResume replays them and then clears them.
	 */
	private int pendingUpPosition = -1;
	private int pendingDownPosition = -1;
	private boolean pendingPositionChange = false;
	
	/**
	 * Group request text sent to the server. The lookup in addStockToGroup can replace it.
	 */
	private String groupNameText = "";
	
	/**
	 * Keeps the back-stack listener from being added again when onCreateView runs more than once
	 * for the same fragment instance.
	 */
	private boolean backStackListenerAdded = false;
	
	/**
	 * Handles the reply to the group-add request sent by addStockToGroup. The constructor captures
	 * the account, codes and name at send time, because the reply arrives later.
	 */
	public class GroupAddCallback implements TelegramCallback {
		private String stockCode;
		private String groupCode;
		private String account;
		private String groupName;
		
		public GroupAddCallback(String account, String stockCode, String groupCode, String groupName) {
			this.account = account;
			this.stockCode = stockCode;
			this.groupCode = groupCode;
			this.groupName = groupName;
		}
		
		@Override
		public void onResponse(TelegramResponse paramTelegramResponse) {
			// The progress indicator is hidden first, so that neither the success path nor the
			// failure path leaves it showing.
			host.hideProgress();
			// The request succeeded only when both the sub code and the result code are 0.
			if (paramTelegramResponse.subCode == 0 && paramTelegramResponse.resultCode == 0) {
				// The count is read before saving so the save can be detected afterwards. For
				// example, a group holding 50 items that still holds 50 after the save is reported
				// as having reached its size limit.
				int countBefore = CustomListDb.getGroupCount(this.groupCode);
				GroupUtil.saveGroupItem(activity, this.account, stockCode, null);
				FunctionUtil.saveGroupStatus(activity, this.account, stockCode);


				if (GroupUtil.countItems(this.groupCode) == countBefore) {
					ToastUtil.show(
							activity,
							textProperties.getProperty(
									"CUSTOM_GROUP_SIZE_REACH_MAX", ""));
				} else {
					// The success text is filled with the captured name and with the group name
					// stored in CustomListDb for this group code.
					ToastUtil.show(
							activity,
							String.format(
									textProperties.getProperty("ADD_PRODUCT_TO_GROUP_COMPLETE"),
									groupName,
									CustomListDb.getGroupName(
											activity, this.groupCode)));
				}

				// sync group
				if (activity instanceof TradeActivity) {
					((TradeActivity) activity).syncGroup(
									this.groupCode,
									ICloudSyncListener.ActionType.Edit,
									new ICloudSyncListener() {

									});
				}
			} else {
				// On failure, the server's own message is shown unchanged.
				ToastUtil.show(activity, paramTelegramResponse.message);
			}
		}

		@Override
		public void onTimeout() {
			// A timeout shows the generic exchange-timeout text and clears the progress indicator.
			ToastUtil.show(activity, textProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
			host.hideProgress();
		}
	}
	
	
	/**
	 * Must be called after rootLayout is inflated. If the layout has no stock info view, nothing
	 * happens.
	 */
	private void setStockInfoVisible(boolean isVisible) {
		RelativeLayout stockInfoLayout = (RelativeLayout) this.rootLayout
				.findViewById(IdRes.view_stock_info);
		if (stockInfoLayout != null) {
			if (isVisible)
				stockInfoLayout.setVisibility(View.VISIBLE);
			else
				stockInfoLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Maps a frame name to a new fragment, and any unknown name gives a plain BaseFragment. The
	 * chart pages also get the whole list and the current position written into the caller's
	 * bundle, so paramBundle must not be null for them.
	 */
	private BaseFragment createDetailFrame(String which, Bundle paramBundle)
	{
		BaseFragment f;
		
		if (which.equals("DetailQuoteFrame")) {
			f = new DetailQuoteFrame2();
		} else if (which.equals("AlertNotification")) {
			f = new AlertNotificationFragment();
		} else if (which.equals("TransactionDetail")) {
			f = new TransactionDetailFragment2();
		} else if (which.equals("DealVolFrame")) {
			f = new DealVolumeFragment3();
		} else if (which.equals("BestFiveFrame")) {
			f = new BestFiveFragment2();
		} else if (which.equals("NewsList")) {
			f = new StockNewsListFragment();
		} else if (which.equals("TrendAnalysis")) {
			f = new TrendAnalysisFragment();
		} else if (which.equals("FinanceAnalysis")) {
			f = new FinanceAnalysisFragment();
		} else if (which.equals("StockInfoMenu")) {
			f = new StockInfoMenuFragment3();
		} else if (which.equals("TechniqueDiagram")) {
			// The chart pages receive the full list rather than one item, so they can move between
			// stocks themselves.
			f = new ChartPage();
			paramBundle.putParcelableArrayList("ItemSet", stockItems);
			paramBundle.putInt("ItemPosition", selectedIndex);
		} else if (which.equals("RTDiagram")) {
			f = new RTDiagramFragment();
			paramBundle.putParcelableArrayList("ItemSet", stockItems);
			paramBundle.putInt("ItemPosition", selectedIndex);
		} else {
			f = new BaseFragment();
		}
		
		return f;
	}
	
	/**
	 * Queries a snapshot of the selected stock. The topic built with true is the query topic, and
	 * the one built with false is the push topic subscribed after a successful reply.
	 */
	private void requestQuote()
	{
		// Get the stock id.
		final String stockCode = stockItems.get(selectedIndex).code;
		// Get query telegram.
		String queryTelegram = RequestBuilder.getInstance()
				.buildQuery(stockCode);

		// The progress indicator is shown before sending. Each callback path hides it, and so does
		// a negative send result below.
		host.showProgress();
		PublishTelegram pub = PublishTelegram.getInstance();
		// Send query request.
		int result = pub.sendRequest(
				pub.buildTopic(stockCode, true), 
				queryTelegram,
				new TelegramCallback() {

					@Override
					public void onTimeout() {
						ToastUtil.show(
								activity,
								textProperties
										.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
						host.hideProgress();
					}

					@Override
					public void onResponse(TelegramResponse response) {
						host.hideProgress();

						if (response.resultCode == 0
								&& response.subCode == 0) {
							// Only the first parsed item is used, because the query is built for a
							// single stock code.
							STKItem parsedItem = ParserTelegram.parse(
									ParserTelegram.ParserType.QUERY,
									PropertyLoader.toBytes(response.body)).items.get(0);
							// extras gives the list index for the parsed code. The reply is merged
							// into that slot and stored back, so later reads see the fresh values.
							final STKItem stock = stockItems.get(extras.getInt(parsedItem.code));

							StockItemUtil.update(stock,
									parsedItem);
							stockItems.set(
									extras.getInt(stock.code), stock);

							Bundle bundle = new Bundle();
							bundle.putBoolean("IsStockDetailFrame",
									true);
							
							// The title and the child page are views, so they are updated through
							// runOnUiThread.
							activity.runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									// The stock code is shown when the name is missing.
									slidingView.setTextName(stock.name == null ? stock.code : stock.name);
									
									// Re-read because the child in the container may have been
									// replaced since the request was sent.
									detailFragment = (BaseFragment)getChildFragmentManager().findFragmentById(IdRes.fragment_stock_detail_old);
									if (stock != null && detailFragment != null) {
										detailFragment.onItemSelected2(stock);
										detailFragment.onDataLoaded();
									}
								}
							});

							// Add the push callback.
							if (!PushManager.getInstance().isRegistered(
									quoteListener)) {
								// The check stops repeated quote replies from registering the same
								// listener twice.
								PushManager.getInstance().addListener(
										quoteListener);
							}
							// Send push request
							PublishTelegram pub = PublishTelegram
									.getInstance();
							// Push updates for this code start here. onItemBound and the
							// STOCK_CHANGE observer path undo the listener and subscription when
							// the stock changes.
							pub.subscribe(pub.buildTopic(stock.code, false), stock.code);
						} else {
							// Failed to receive the query response.
							host.hideProgress();
							// Failures go to uiHandler case 4, which shows the server message in
							// an alert dialog.
							Message msg = new Message();
							msg.what = 4;
							msg.obj = response.message;
							uiHandler.sendMessage(msg);
						}
					}
				});
		// A negative send result is treated as not sent: its resource text is shown and the
		// progress indicator hidden here.
		if (result < 0) {
			ToastUtil.show(activity,
					getResourceText(result));
			host.hideProgress();
		}
	}
	
	/**
	 * Puts the selected stock into CustomListDb.selectedItems, builds the group request text and
	 * sends it on topic "S". GroupAddCallback then saves the result and reports it.
	 */
	private void addStockToGroup(String groupCodeStr, String groupNameStr) {
		// clear and add selected items
		ArrayList<STKItem> selectedItems = new ArrayList<STKItem>();
		// selectedItems is replaced rather than added to, so it holds only the current stock.
		selectedItems.add(stockItems.get(selectedIndex));
		CustomListDb.selectedItems = selectedItems;

		// Resolves the group id for this group code and stock code. That id is passed to
		// GroupAddCallback and may be replaced by the lookup below.
		String accountGroupCode = GroupUtil.findGroupId(
				activity, 
				groupCodeStr,
				stockItems.get(selectedIndex).code);
		
		// The push account is encoded before use, both in the request and in the saved group item.
		String account = FunctionUtil.encodeAccount(
				PushManager.getInstance().userAccount);
		String groupContent = "";
		StringBuilder groupContentBld = new StringBuilder();

		if (GroupUtil.hasGroups(activity)) {
			groupContent = GroupUtil.getGroupStore(activity)
					.exportGroups(false);

			// Split and rejoin leave an "@" after each group. For example, "A@B" becomes "A@B@",
			// and "A@B@" stays "A@B@" because split drops trailing empty pieces.
			groupCodeArray = groupContent.split("@");
			for (String code : groupCodeArray) {
				groupContentBld.append(code).append("@");
			}
			groupContent = groupContentBld.toString();
		} else {
			// With no groups, the exported text is empty.
			groupContent = groupContentBld.append("").toString();
		}

		// The group name is editable only when the resource flag is on and
		// GlobalConfig.isConnected is false. The single & gives the same result as && here.
		boolean nameEditable = activity.getResources().getBoolean(
				ConfigResourceIds.IsOpenEditGroupName)
				& !GlobalConfig.isConnected;

		groupNameText =
				FunctionUtil.buildCustomGroup(
						nameEditable, accountGroupCode,
						groupContent);
		
		// A non-null lookup result replaces both the group id and the request text.
		String finalCodeHandler = TradeManager.TradeInfoDialog.lookup(groupNameText);
		if (finalCodeHandler != null) {
			accountGroupCode = groupNameText = finalCodeHandler;
		}
		
		// The account is passed twice: GlobalConfig.account first and the encoded push account
		// second.
		int result = PublishTelegram.getInstance().sendRequest(
				"S", 
				RequestBuilder.getInstance().buildGroupRequest(
						activity, GlobalConfig.account, 
						account, 
						groupNameText, 
						""), 
				new GroupAddCallback(account,
						accountGroupCode, groupCodeStr, groupNameStr));
		
		// The same negative-result handling as in requestQuote.
		if(result < 0) {
			ToastUtil.show(activity,
					getResourceText(result));
			host.hideProgress();
		}
	}
	
	/**
	 * Writes "name(code)" and the quote time as "MM/DD hh:mm:ss". For example, name X and code
	 * 2330 give "X(2330)", and a missing day gives "05/-- 10:30:00".
	 */
	private void updateStockTitle() {
		String stockID = stockItems.get(selectedIndex).name + "(" + stockItems.get(selectedIndex).code + ")";
		this.stockIdView.setText(stockID);
		try{
			STKItem item = stockItems.get(selectedIndex);
			// Each missing time part becomes "--" on its own. Any exception while formatting falls
			// back to the full placeholder below.
			this.stockTimeView.setText(String.format("%s/%s %s:%s:%s",
					item.month == null ? "--" : item.month,
					item.day == null ? "--" : item.day,
					item.hour == null ? "--" : item.hour,
					item.minute == null ? "--" : item.minute,
					item.second == null ? "--" : item.second));
		}catch(Exception e){
			this.stockTimeView.setText("--/-- --:--:--");
		}
	}
	
	/**
	 * Receives work posted from network callbacks, the push listener and observer events. Case 0
	 * is a window change, 1 a stock change, 5 a push, 4 an alert, 6 a toast, and 3 does nothing.
	 */
	private Handler uiHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			// window status changed
			case 0:
				// Other observers are told about the window change before the local hook runs.
				AppState.observers.notifyObservers(
						EnumSet.ObserverType.WINDOW_CHANGE, (Bundle)msg.obj, null);
				onWindowStatusChanged();
				break;
			
			// stock changed
			case 1:
				// Refreshes the sliding title, the header and the child page, then queries the new
				// stock. onObserverEvent posts this case after it has swapped in the new list.
				slidingView.setTextName(stockItems.get(selectedIndex).name);
				updateStockTitle();
				detailFragment.onItemSelected2(stockItems.get(selectedIndex));
				detailFragment.onRefresh();
				requestQuote();
				break;
			
			// push data received
			case 5:
				// By the time this case runs, quoteListener has already merged the pushed values
				// into this list item. The child receives both the merged item and the raw pushed
				// item.
				STKItem item = stockItems.get(selectedIndex);
				detailFragment = (BaseFragment)getChildFragmentManager().findFragmentById(IdRes.fragment_stock_detail_old);
				if (detailFragment != null) {
					detailFragment.onPairSelected(item, (STKItem)msg.obj);
				}
				
				try{
					// The quote time follows the merged item, with the same "--" fallbacks as
					// updateStockTitle.
					stockTimeView.setText(String.format("%s/%s %s:%s:%s",
							item.month == null ? "--" : item.month,
							item.day == null ? "--" : item.day,
							item.hour == null ? "--" : item.hour,
							item.minute == null ? "--" : item.minute,
							item.second == null ? "--" : item.second));
				}catch(Exception e){
					stockTimeView.setText("--/-- --:--:--");
				}
				break;
				
			// show alert
			case 4:
				DialogHelper.createAlert(activity, (String)msg.obj).show();
				break;
				
			// hide progress and show toast
			case 6:
				host.hideProgress();
				// A null message object gives an empty toast.
				Toast.makeText(activity, msg.obj == null ? "" : msg.obj.toString() , Toast.LENGTH_SHORT).show();
				break;

			case 3:
				// Posted right after case 1 by onObserverEvent. It is consumed here without doing
				// anything.
				break;
				
			default:
				// Returning false leaves unknown message codes to the Handler's own handleMessage.
				return false;
			}
			return true;
		}
	});
	
	/**
	 * Event 0 only moves selectedIndex, without refreshing the title or the quote. Event 1 stores
	 * frame positions, which are applied at the next onResume.
	 */
	@Override
	public void onFunctionEvent(int event, Bundle bundle) {
		switch (event) {
		case 0:
			if(bundle.getInt("ItemPosition") != selectedIndex)
				selectedIndex = bundle.getInt("ItemPosition");
			break;
		case 1:
			// -1 marks "no pending position". Both values are applied and reset only in onResume.
			pendingUpPosition = bundle.getInt("UpPosition", -1);
			pendingDownPosition = bundle.getInt("DownPosition", -1);
			pendingPositionChange = true;
			break;
		default:
		}
	}

	/**
	 * Builds the detail page arguments: the list, the position, the "Custom" flag copied from
	 * config, and two true flags.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		Bundle b = new Bundle();
		b.putSerializable("stkItem", stockItems);
		b.putInt("currentPosition", selectedIndex);
		if(config.getBoolean("Custom")) {
			b.putBoolean("Custom", true);
		}
		else
			b.putBoolean("Custom", false);
		b.putBoolean("VolumeType", true);
		b.putBoolean("Composite", true);
		
		// Found by its class-name tag, so a child restored by the FragmentManager is not added a
		// second time.
		detailFragment = (BaseFragment) this.getChildFragmentManager().findFragmentByTag(DetailQuoteFrame2.class.getName());
		if(detailFragment == null) {
			detailFragment = new DetailQuoteFrame2();
			detailFragment.getDetailFragment().setArguments(b);
			
			FragmentTransaction transaction = this.getChildFragmentManager().beginTransaction();
			transaction.add(IdRes.fragment_stock_detail_old, detailFragment.getDetailFragment(), DetailQuoteFrame2.class.getName());
			// commitAllowingStateLoss lets the add go through even after the instance state has
			// been saved.
			transaction.commitAllowingStateLoss();
		}
		else
			Fragment.instantiate(activity, DetailQuoteFrame2.class.getName(), b);
		
	}
	
	/**
	 * Request code 101 opens the group chooser, and 102 opens the trade window for the selected
	 * stock. onCreateView also calls this directly with 101.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 101) {
			groupNames = CustomListDb.getGroupNames(activity,
					EnumSet.CustomListType.ALL);
			groupCodes = CustomListDb.getGroupCodes(activity,
					EnumSet.CustomListType.ALL);
			
			// Example: three groups give labels such as "Tech (12)", with each count taken from
			// GroupUtil.countItems for that group code.
			if (this.groupDisplayNames == null
					|| this.groupDisplayNames.length != groupNames.size()) {
				this.groupDisplayNames = new String[groupNames.size()];
			}
			
			for (int i = 0; i < groupNames.size(); i++) {
				this.groupDisplayNames[i] = String.format("%s (%s)", groupNames.get(i),
						String.valueOf(GroupUtil.countItems(groupCodes.get(i))));
			}

			groupDialog = DialogHelper.createList(
					activity,
					this.groupDisplayNames,
					textProperties.getProperty("CUSTOMER_GROUP_MENU", ""),
					true, 
				    new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View v, int position, long id) {
							// The clicked position indexes both parallel lists. The dialog is
							// dismissed after the request is sent.
							String code = groupCodes.get(position);
							String name = groupNames.get(position);

							addStockToGroup(code, name);
							groupDialog.dismiss();
						}

					});
			groupDialog.show();
		}else if(requestCode == 102){
			STKItem item = stockItems.get(selectedIndex);
			
			TradeManager.tradeWindow.open(activity, item, 0, "");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isSpecialMode();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.stockDetailEnabled = true;
		this.pendingListener = true;
		super.onCreateView(inflater, container, savedInstanceState);
		// Refresh the detail fragment when the back stack changes.
		if (!backStackListenerAdded) {
		// The flag is set before the listener is added, so a later view recreation skips this
		// block.
		backStackListenerAdded = true;
		this.getChildFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
			
			@Override
			public void onBackStackChanged() {
				// After any back-stack change, whatever child now sits in the container is rebound
				// to the current stock and told that its data is loaded.
				BaseFragment detail = (BaseFragment)
						getChildFragmentManager().findFragmentById(IdRes.fragment_stock_detail_old);
				if (detail != null) {
					detail.onItemSelected2(stockItems.get(selectedIndex));
					detail.onDataLoaded();
				}
			}
		});
		}
		
		host.prepareLayout();
		host.setSlidingEnabled(true);
		
		PreferenceStore store = new PreferenceStore(activity);
		store.open();
		
		// Restore order: the preference first, then AppState.statusStore, then 2. For example,
		// with no preference and 0 in the store, the status becomes 0 and is written to the
		// preference.
		if (store.contains("StockDetailFrameWindowStatus")) {
			windowStatus = store.getInt("StockDetailFrameWindowStatus",
					2);
			AppState.statusStore.putInt(
					ArgumentKeys.BundleKeys.windowStatus, windowStatus);
		} else {
			if (AppState.statusStore.containsKey(
					ArgumentKeys.BundleKeys.windowStatus)) {
				windowStatus = AppState.statusStore.getInt(
						ArgumentKeys.BundleKeys.windowStatus);
			} else {
				windowStatus = 2;
				AppState.statusStore.putInt(
						ArgumentKeys.BundleKeys.windowStatus, 2);
			}
			
			store.putInt("StockDetailFrameWindowStatus", windowStatus);			
		}
		
		// Each of these three registrations is undone in onDestroyView.
		AppState.observers.register(this,
				EnumSet.ObserverType.STOCK_CHANGE);
		AppState.observers.register(this,
				EnumSet.ObserverType.NOTIFICATION_WINDOW_CHANGE);
		AppState.observers.register(this,
				EnumSet.ObserverType.NOTIFICATION_ENABLE_VIEW_PAGER_SCROLL);
		
		// Both property sets are loaded before the default detail frame and the group texts can
		// use them.
		textProperties = PropertyLoader.loadTextProperties(activity);
		/* Load the config properties file. */
		configProperties = PropertyLoader.loadConfigProperties(activity);
		
		// Use the DetailQuoteFrame as the default frame.
		if (detailFragment == null) {
			Bundle detailBundle = new Bundle();
			BaseFragment fragment = 
					createDetailFrame("DetailQuoteFrame", detailBundle);
			
			// Placeholder only: onActivityCreated always reassigns detailFragment, to either the
			// tagged child or a new DetailQuoteFrame2.
			fragment.composite = true;
			fragment.config = detailBundle;
			detailFragment = fragment;
		}
		
		rootLayout = (RelativeLayout)inflater.inflate(
				LayoutIds.fragment_stock_detail_old, container, false);
		
		// Returning true consumes every touch on the root, so touches do not fall through to views
		// underneath.
		rootLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				return true;
			}
		});
		setStockInfoVisible(true);

		// The title views are found by tag. The layout must carry both tags, or the setTextSize
		// calls fail.
		stockIdView = (TextView)rootLayout.findViewWithTag("TextStockID");
		stockIdView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.getScaledSize(
				activity, 12));
		stockTimeView = (TextView)rootLayout.findViewWithTag("TextStockTime");
		stockTimeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.getScaledSize(
				activity, 12));
		// Needs stockItems and selectedIndex to be valid already, because it reads the selected
		// item.
		updateStockTitle();
		
		// Show the group list if it was requested.
		if (AppState.needsRefresh) {
			// The flag is cleared before reopening the chooser, so the request is handled only
			// once.
			AppState.needsRefresh = false;
			onActivityResult(101, 101, null);
		}
		
		return rootLayout;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();	
		// Pending handler messages are dropped so that none of them touch views after they are
		// destroyed.
		uiHandler.removeCallbacksAndMessages(null);
		
		AppState.observers.unregister(this,
				EnumSet.ObserverType.STOCK_CHANGE);
		AppState.observers.unregister(this,
				EnumSet.ObserverType.NOTIFICATION_WINDOW_CHANGE);
		AppState.observers.unregister(this,
				EnumSet.ObserverType.NOTIFICATION_ENABLE_VIEW_PAGER_SCROLL);
		
		// The push listener is removed and PushManager stopped, so pushes no longer reach this
		// fragment.
		PushManager.getInstance().removeListener(quoteListener);
		PushManager.getInstance().stop();
		
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Clears the screen's keys from the shared store. The next time, the window status is
		// restored from the preference.
		AppState.statusStore.remove(ArgumentKeys.BundleKeys.windowStatus);
		AppState.statusStore.remove(ArgumentKeys.BundleKeys.frameKey);
		AppState.statusStore.remove(ArgumentKeys.BundleKeys.stockList);
		AppState.statusStore.remove(ArgumentKeys.BundleKeys.itemPosition);
		AppState.statusStore.remove(ArgumentKeys.BundleKeys.frameState);
		AppState.statusStore.remove(ArgumentKeys.BundleKeys.infoBundle);
		AppState.statusStore.remove(ArgumentKeys.BundleKeys.upperFrames);
		AppState.statusStore.remove(ArgumentKeys.BundleKeys.selectedFrame);
	}

	@Override
	protected void onFrameAvailabilityChanged(boolean frame1, boolean frame2) {
		// Both frames give status 2, only the upper frame gives 0 and only the lower frame gives
		// 1. When both are false, or the status already matches, nothing happens.
		if (frame1 || frame2) {
			PreferenceStore store = new PreferenceStore(activity);
			store.open();
			Bundle bundle = new Bundle();
			
			// To normal frame
			if (frame1 && frame2 
					&& windowStatus != 2) {
				// Example: status 1 with both frames available records BEFORE 1 and AFTER 2, saves
				// 2 in both stores and notifies observers.
				bundle.putInt("BEFORE_STATUS", windowStatus);
				windowStatus = 2;
				bundle.putInt("AFTER_STATUS", 2);
				AppState.statusStore.putInt(
						ArgumentKeys.BundleKeys.windowStatus, windowStatus);
				store.putInt("StockDetailFrameWindowStatus", windowStatus);
				onWindowStatusChanged();
				AppState.observers.notifyObservers(
						EnumSet.ObserverType.WINDOW_CHANGE, bundle, null);
				
				return;
			}
			// To upper frame
			if (frame1 && !frame2
					&& windowStatus != 0) {
				// Only the upper frame available moves the status to 0, with the same saving and
				// notification.
				bundle.putInt("BEFORE_STATUS", windowStatus);
				windowStatus = 0;
				AppState.statusStore.putInt(
						ArgumentKeys.BundleKeys.windowStatus, 0);
				store.putInt("StockDetailFrameWindowStatus", windowStatus);
				bundle.putInt("AFTER_STATUS", windowStatus);
				onWindowStatusChanged();
				AppState.observers.notifyObservers(
						EnumSet.ObserverType.WINDOW_CHANGE, bundle, null);
				
				return;
			}
			// To lower frame
			if (!frame1 && frame2
					&& windowStatus != 1) {
				// Only the lower frame available moves the status to 1.
				bundle.putInt("BEFORE_STATUS", windowStatus);
				windowStatus = 1;
				AppState.statusStore.putInt(
						ArgumentKeys.BundleKeys.windowStatus, 1);
				store.putInt("StockDetailFrameWindowStatus", windowStatus);
				bundle.putInt("AFTER_STATUS", windowStatus);
				onWindowStatusChanged();
				AppState.observers.notifyObservers(
						EnumSet.ObserverType.WINDOW_CHANGE, bundle, null);

				return;
			}
		}
	}

	@Override
	protected void onItemBound(STKItem item) {
		// The old push listener and the "P" subscription are dropped first. requestQuote registers
		// the listener again for the new stock.
		PushManager.getInstance().removeListener(quoteListener);
		PublishTelegram.getInstance().unsubscribe("P");
		
		if (AppState.statusStore.getBoolean(
				ArgumentKeys.BundleKeys.skipStockChange)) {
			// Notify other fragments to handle the event
			AppState.observers.notifyObservers(
					EnumSet.ObserverType.STOCK_CHANGE, null, null);
		} else {
			// Without the skip flag, this screen refreshes its header and child page itself and
			// queries the bound stock.
			this.updateStockTitle();
			detailFragment.onItemSelected2(stockItems.get(selectedIndex));
			detailFragment.onRefresh();
			requestQuote();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Analytics tracking is on only while the screen is resumed.
		AnalyticsTracker.getInstance().setTracking(false);
	}

	@Override
	public void onResume() {
		super.onResume();
		AnalyticsTracker.getInstance().setTracking(true);

		// The u and d flags record which positions were replayed, so the window status follows.
		// For example, only an up position of 3 calls onUpperFrameSelected(3) and then moves the
		// status to 0.
		if (pendingPositionChange) {
			pendingPositionChange = false;
			
			boolean u = false, d = false;
			if (pendingUpPosition != -1) {
				u = true;
				onUpperFrameSelected(pendingUpPosition);
				pendingUpPosition = -1;
			}
			if (pendingDownPosition != -1) {
				d = true;
				onFrameSelected(pendingDownPosition);
				pendingDownPosition = -1;
			}
			
			onFrameAvailabilityChanged(u, d);
		}
		
		// The overlay is created only while a trade session is active.
		if (TradeManager.TradeSession.isActive()) {
			createOverlay();
		}
		
		// A fresh quote is requested every time onResume runs, not only after a stock change.
		requestQuote();
	}
	
	@Override
	protected void initOverlayView() {
		// setAlpha(int) takes 0 to 255, so 120 draws the overlay about half transparent.
		overlayView.setImageResource(DrawableRes.tendy_info);
		overlayView.setAlpha(120);
		// A click opens the trade info dialog for whichever stock is selected at that moment.
		overlayView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String stockCode = stockItems
						.get(selectedIndex).code;
				TradeManager.TradeInfoDialog.open(activity, 1, stockCode);
			}
		});
		// Pinned to the top right and offset 960 pixels down.
		overlayParams.gravity = Gravity.TOP | Gravity.RIGHT;
		overlayParams.y = 960;
	}

	@Override
	public boolean onKeyDown(int paramInt, KeyEvent paramKeyEvent) {
		boolean back = false;
		switch (paramInt){
		case KeyEvent.KEYCODE_BACK:
			// In landscape, back only switches to portrait and is consumed.
			if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				back = true;
				break;
			}

			// When the sliding menu is open, back goes through one of three paths. When it is
			// closed, back toggles the menu.
			if (((SlidingMenu) host.getSlidingMenu()).isOpen()) {
				List<Fragment> fragments = this.getFragmentManager().getFragments();
				// If the third fragment from the end is a FinanceListManager, the stack is popped
				// to that named entry. Flag 0 keeps the named entry itself.
				if (fragments != null && fragments.size() > 2
						&& fragments.get(fragments.size() - 3) instanceof FinanceListManager) {
					this.getFragmentManager().popBackStack(EnumSet.EventType.FINANCE_LIST_MANAGERV2.name(), 0);
				}  else if (this.getFragmentManager().getBackStackEntryCount() == 0) {
					// With an empty back stack, a "Menu" event with Back set to false is sent
					// instead.
					Bundle event = new Bundle();
					event.putBoolean("Back", false);
					this.sendEvent("Menu", event);
				} else {
					// Otherwise the activity handles back.
					activity.onBackPressed();
				}
			} else {
				((SlidingMenu) host.getSlidingMenu()).toggle();
			}
			
			back = true;
			break;
		}
		
		return back ? back : super.onKeyDown(paramInt, paramKeyEvent);
	}

	/**
	 * Window-change commands move the status between the frames, and stock changes swap in a new
	 * list from AppState.statusStore.
	 */
	@Override
	public void onObserverEvent(EnumSet.ObserverType type, Bundle paramBundle, Bundle eventArgs) {
		String command;
		if (type == EnumSet.ObserverType.NOTIFICATION_WINDOW_CHANGE) {
			// Without a "FRAME" value the event is ignored.
			if ((command = paramBundle.getString("FRAME")) == null) {
				return;
			}
			
			// To prepare parameters of the event and modify
			// the flag.
			Bundle event = new Bundle();
			// From 2, "FRAME_UP " gives 0 and any other command gives 1. From 0, only "FRAME_UP "
			// returns to 2; from 1, only "FRAME_DOWN " does. The commands include a trailing space
			// and must match exactly.
			if (windowStatus == 2) {
				event.putInt("BEFORE_STATUS", windowStatus);
				windowStatus = command.equals("FRAME_UP ")
						? 0 : 1;
				event.putInt("AFTER_STATUS", windowStatus);
			} else if (windowStatus == 0
					&& command.equals("FRAME_UP ")) {
				event.putInt("BEFORE_STATUS", windowStatus);
				windowStatus = 2;
				event.putInt("AFTER_STATUS", windowStatus);
			} else if (windowStatus == 1
					&& command.equals("FRAME_DOWN ")) {
				event.putInt("BEFORE_STATUS", windowStatus);
				windowStatus = 2;
				event.putInt("AFTER_STATUS", windowStatus);
			}
			
			// To save the flag into store and preference.
			PreferenceStore store = new PreferenceStore(activity);
			// The status is saved even when unchanged. For example, status 0 with "FRAME_DOWN "
			// saves 0 again and posts nothing.
			store.open();
			AppState.statusStore.putInt(
					ArgumentKeys.BundleKeys.windowStatus, windowStatus);
			store.putInt("StockDetailFrameWindowStatus", windowStatus);
			
			// To notify event to handler if there is any state changed.
			if (!event.isEmpty()) {
				// A message is posted only when a transition filled the event bundle.
				Message msg = new Message();
				msg.what = 0;
				msg.obj = event;
				uiHandler.sendMessage(msg);
			}
		} else if (type == EnumSet.ObserverType.STOCK_CHANGE) {
			// The code is read before the list, extras and index are replaced from the store, so
			// it is the previously selected stock's.
			final String stockCode = this.stockItems.get(selectedIndex).code;
			// To get the stock list, info bundle and current position
			// from the store.
			this.stockItems =
					AppState.statusStore.getParcelableArrayList(
							ArgumentKeys.BundleKeys.stockList);
			// The list, extras and position are replaced together, so extras keeps indexing the
			// new list.
			this.extras = AppState.statusStore.getBundle(
					ArgumentKeys.BundleKeys.infoBundle);
			this.selectedIndex =
					AppState.statusStore.getInt(
							ArgumentKeys.BundleKeys.itemPosition);
			
			// The previous stock's push topic is dropped before the new one is queried in handler
			// case 1.
			PushManager.getInstance().removeListener(quoteListener);
			PublishTelegram pub = PublishTelegram.getInstance();
			pub.unsubscribe(pub.buildTopic(stockCode, false));

			Message msg;
			// To notify to update title.
			msg = new Message();
			// eventArgs travel as the message data, and case 3 follows right after.
			msg.what = 1;
			msg.setData(eventArgs);
			uiHandler.sendMessage(msg);
			// Case 3 does nothing in the handler.
			uiHandler.sendEmptyMessage(3);
		}
	}
	
	/**
	 * Events with a non-zero result are ignored. An event on the query topic queries again, and
	 * one on the push topic subscribes again, both for the selected stock.
	 */
	@Override
	protected void onQuoteUpdate(TelegramEvent event) {
		if (event.resultCode != 0) return;
		
		PublishTelegram pub = PublishTelegram.getInstance();
		STKItem item = stockItems.get(selectedIndex);
		String topicQuery = pub.buildTopic(item.code, true);
		
		if (event.topic.equals(topicQuery)) {
			requestQuote();
		} else if (event.topic.equals(pub.buildTopic(item.code, false))) {
			// Subscribes again to the same push topic with the stock code.
			pub.subscribe(pub.buildTopic(item.code, false), item.code);
		}
	}

	/**
	 * Handles each push: it parses the first item and merges it into the list slot found through
	 * extras.
	 */
	private PushListener quoteListener = new PushListener() {
		
		@Override
		public void onPush(final String entry, String paramString, byte[] data) {
			// Only the first parsed item is used.
			STKItem item = ParserTelegram.parse(ParserTelegram.ParserType.PUSH, data).items.get(0);
			
			// Pushes for stocks other than the selected one are ignored.
			if((stockItems != null) 
					&& (stockItems.get(selectedIndex).code.equals(item.code))) {
				
				// The merged item is written back into the list, so uiHandler case 5 reads current
				// values.
				final STKItem stock1 = stockItems.get(extras.getInt(item.code));
				
				StockItemUtil.update(stock1, item);
				
				stockItems.set(extras.getInt(item.code), stock1);
				
				// The -1 default keeps a code missing from extras from posting. Only the selected
				// slot triggers a screen update.
				if(extras.getInt(item.code, -1) == selectedIndex) {
					Message msg = new Message();
					msg.what = 5;
					msg.obj = item;
					uiHandler.sendMessage(msg);
				}
			}
		}
		
		@Override
		public void onError(String paramString1, String paramString2) {
		}
		
	};
	
	private void onWindowStatusChanged() {
	}
	
	@Override
	public boolean canSwipeBack() {
		return true;
	}
	
	@Override
	public boolean canShowTips() {
		return true;
	}

	/**
	 * A chart page inside this one moved to item index: the position and the title follow it,
	 * without binding the item again (the chart page did that).
	 */
	public void setStockIndex(int index) {
		// A null list or an out-of-range index is ignored. For example, with 5 items an index of 5
		// returns early.
		if (stockItems == null || index < 0 || index >= stockItems.size()) {
			return;
		}
		selectedIndex = index;
		// The index is also stored in the shared bundle under the position key.
		com.drateto.function.util.FunctionUtil.getSharedBundle().putInt(ArgumentKeys.bundleKeys.position, index);
		// The sliding view may not exist yet, so the name is set only when it does.
		if (slidingView != null) {
			slidingView.setTextName(stockItems.get(index).name);
		}
	}
}
