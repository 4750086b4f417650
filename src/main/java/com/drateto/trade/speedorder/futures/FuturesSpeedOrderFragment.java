/*
 * Runs a futures speed-order screen. It rebuilds order parameters for each loaded contract, turns
 * button presses into order tasks and confirmation text, and runs three account queries from
 * hotkeys. Query replies reach telegramCallback, which routes them by function ID to uiHandler2
 * messages 1 to 3; each message draws a tooltip panel anchored under its hotkey, and message 23
 * shows an error alert. The shared flag active2 allows one account query at a time: a hotkey sets
 * it, and the handler or a timeout clears it. stockCode2, searchItem, orderParams,
 * selectedTradeType and orderCondition carry the current product and the user's choices between
 * calls.
 */
package com.drateto.trade.speedorder.futures;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drateto.variable.object.PushManager;
import com.drateto.network.TelegramCallback;
import com.drateto.network.TelegramResponse;
import com.drateto.telegram.request.RequestBuilder;
import core.common.trade.R;
import core.common.trade.dialog.MessageHelper;

import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.ActiveMessage;
import com.drateto.securities.object.OrderParams;
import com.drateto.securities.object.TelegramBuilder;
import com.drateto.securities.object.TelegramBuilder2;
import com.drateto.securities.object.TradeInfo;
import com.drateto.securities.object.UserDetailInfo;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.securities.tpparser.speedorder.PositionParser;
import com.drateto.securities.tpparser.speedorder.ProfitParser;
import com.drateto.securities.tpparser.speedorder.SpeedOrderResult;
import com.drateto.securities.tpparser.speedorder.TotalsParser;
import com.drateto.securities.utility.StockUtil;
import com.drateto.securities.utility.TPParameters;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.trade.account.TelegramDataFactory;
import com.drateto.trade.setup.TradeUtility;
import com.drateto.trade.speedorder.AbstractSpeedOrderFragment;
import com.drateto.trade.speedorder.SpeedOrderQuery.RequestInfo;
import com.drateto.trade.speedorder.financelist.adapter.FinanceListAdapter.FinanceItem;
import com.drateto.trade.speedorder.helper.SpeedOrderHelper;
import com.drateto.trade.speedorder.helper.StockStateHelper;
import com.drateto.trade.speedorder.model.OrderModel;
import com.drateto.trade.speedorder.model.Price;
import com.drateto.trade.speedorder.order.executor.FOOrderExecutor;
import com.drateto.trade.speedorder.order.executor.OrderTask;
import com.drateto.trade.speedorder.widget.FuturesOrderModel;
import com.drateto.trade.speedorder.widget.FuturesOrderPanel;
import com.drateto.trade.speedorder.widget.popup.TooltipPopup;
import com.drateto.trade.speedorder.widget.search.SearchDialog;
import com.drateto.trade.speedorder.widget.search.SearchDialog.SearchItem;
import com.drateto.trade.widget.BestFive;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.trade.SpeedOrderMarket;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.widget.dialog.DialogHelper;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

public class FuturesSpeedOrderFragment extends AbstractSpeedOrderFragment {

	/**
	 * Message catalog that turns keys into display text; each call passes its own fallback text.
	 */
	protected com.drateto.securities.object.Message messages;
	protected FuturesOrderPanel orderPanel2;

	/**
	 * stockCode2 holds the product code that getPriceType returns and the queries send, and it is
	 * mirrored into the static SpeedOrderHelper.productCode. productName feeds the confirmation
	 * text.
	 */
	private String stockCode2, productName;

	/** 委託參數 */
	protected OrderParams orderParams;

	/** 目前選定的倉別 */
	private FOOrderExecutor.TradeType selectedTradeType;

	/** 目前選定的委託條件 */
	private FOOrderExecutor.Condition orderCondition;

	/**
	 * Read before a new panel is shown: the old tooltip is dismissed only when this flag is set
	 * and a tooltip exists.
	 */
	protected boolean popupShowing;
	/** 查詢帳務功能的自訂指令 **/
	protected String[] commands;
	/**
	 * Anchors for the three tooltips, looked up again from rootView each time their panel is
	 * shown.
	 */
	protected TextView hotKeyTextView1, hotKeyTextView2, hotKeyTextView3;
	/** 存放搜尋商品的物件，用於還原搜尋商品的下拉選單 **/
	private SearchItem searchItem;

	/**
	 * Receives results posted by telegramCallback and the hotkeys. A what of 1, 2 or 3 carries a
	 * SpeedOrderResult for the matching panel, and 23 carries an error text or message key.
	 */
	private Handler uiHandler2 = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// The busy flag is cleared before the active check, so a result that arrives after the
			// fragment is hidden still lets the next query start.
			active2 = false;
			// 如果Fragment為非active狀態時 or 已被destroy之後，不需要再執行以下的動作
			if (isActive() && !destroyed) {

				SpeedOrderResult wTmsgParserItem;

				switch (msg.what) {
					case 1: {
						// show hotkey1 tooltip
						wTmsgParserItem = (SpeedOrderResult) msg.obj;
						showFirstHotKeyPanel(wTmsgParserItem);
						break;
					}

					case 2: {
						// show hotkey2 tooltip
						wTmsgParserItem = (SpeedOrderResult) msg.obj;
						showSecondHotKeyPanel(wTmsgParserItem);
						break;
					}

					case 3: {
						// show hotkey3 tooltip
						wTmsgParserItem = (SpeedOrderResult) msg.obj;
						showThirdHotKeyPanel(wTmsgParserItem);
						break;
					}
					case 23: {
						String err = (String) msg.obj;
						// The text is looked up as a message key with itself as the default, so
						// both keys such as SPEEDORDER_EMPTY_CODE and raw server errors can be
						// shown.
						DialogHelper.createAlert(hostActivity, messages.getMessage(err, err)).show();
						break;
					}
				}
			}
		}

	};

	/**
	 * A market-type price forces IOC whatever condition is selected. For example, a price of type
	 * "M" with ROD selected gives IOC, while any other price keeps ROD.
	 */
	private FOOrderExecutor.Condition resolveCondition(Price price) {
		FOOrderExecutor.Condition condition = orderCondition;
		if (isMarketPrice(price))
			condition = FOOrderExecutor.Condition.IOC;
		return condition;
	}

	private boolean isMarketPrice(Price price) {
		// Only the types "M" and "N" count as market prices; a null price does not, so it keeps
		// the selected condition.
		return price != null && (price.priceType.equals("M") || price.priceType.equals("N"));
	}

	private OrderParams createOrderParams(STKItem stockItem) {
		String contractMonthCode = stockItem.marketType;
		// Market type "03" reads the property "03_Code" and any other type reads "04_Code"; the
		// comma-separated value becomes the price code array.
		String priceCode = PropertyLoader.getInstance(hostActivity).getProperty(contractMonthCode.equals("03") ? "03_Code" : "04_Code");
		String[] priceCodeArr = priceCode.split(",");
		// The year is parsed from the first four characters of the server date string, so that
		// string must start with four digits or parseInt throws.
		int currentYear = Integer.parseInt(PushManager.getInstance().getDateString().substring(0, 4));
		// A leading "*" marks a full-quantity product and is stripped here, so the parameters get
		// the bare code.
		String stockCode = (stockItem.code.startsWith("*") ? stockItem.code.substring(1) : stockItem.code);
		OrderParams newOrderParams = new OrderParams(stockCode, stockItem.marketType, priceCodeArr, PropertyLoader.getDefaultConfig(), currentYear);
		newOrderParams.setExtraInfo(stockItem.extraInfo);
		newOrderParams.prepare();
		return newOrderParams;
	}

	/**
	 * 設定商品簡稱
	 **/
	@Override
	protected void onStockLoaded(STKItem stock) {
		productName = stock.name;
		hostActivity.runOnUiThread(new SpeedOrderRunnable(stock, rootView));
	}

	@Override
	protected View createContentView() {
		// The panel listeners keep selectedTradeType and orderCondition in step with the user's
		// choices; createOrderTask and buildConfirmText read those fields later.
		orderPanel2 = new FuturesOrderPanel(getHostContext(), orderHelper);
		orderPanel2.setOnTradeTypeSelectListener(new FuturesOrderPanel.OnTradeTypeSelectListener() {

			@Override
			public void onTradeTypeSelected(AdapterView<?> parent, View view, int position, long id, FOOrderExecutor.TradeType newType) {
				selectedTradeType = newType;
			}

		});
		orderPanel2.setOnOrderTypeSelectListener(new FuturesOrderPanel.OnOrderTypeSelectListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Spinner positions map 0 to ROD, 1 to IOC and 2 to FOK; any other position leaves
				// the previous condition in place.
				switch (position) {
					case 0:
						orderCondition = FOOrderExecutor.Condition.ROD;
						break;
					case 1:
						orderCondition = FOOrderExecutor.Condition.IOC;
						break;
					case 2:
						orderCondition = FOOrderExecutor.Condition.FOK;
						break;
				}
			}

		});
		return orderPanel2;
	}

	@Override
	protected String[] restoreAccountNames(Bundle savedInstanceState) {
		// The saved "FODATA" array holds the product code at index 0 and the market at index 1.
		// When it is absent, nothing is restored and null is returned.
		this.restoredAccountNames = savedInstanceState.getStringArray("FODATA");

		if (this.restoredAccountNames != null) {
			String priceType = stockCode2 = this.restoredAccountNames[0],
					stockMarket = this.restoredAccountNames[1];

			stockCode = StockUtil.buildStockCode(priceType, stockMarket);

			// Full-quantity products get a "*" prefix unless the built code already starts with
			// one, so the prefix is never doubled.
			if (isFullMarketProduct(stockCode2, BestFive.fullQuantityProducts) && !stockCode.startsWith("*")) {
				// '*'表示全數量商品
				stockCode = "*" + stockCode;
			}

			// The rebuilt search item lets the search dialog show the restored product as
			// selected.
			SearchItem searchItem = new SearchItem();
			searchItem.stockCode = stockCode;
			searchItem.productCode = priceType;
			searchItem.market = restoredAccountNames[1];
			searchItem.marketType = StockUtil.getMarketOf(restoredAccountNames[1]);

			this.searchItem = searchItem;

		}

		return this.restoredAccountNames;
	}

	@Override
	protected RequestInfo createRequestInfo(STKItem stock) {
		RequestInfo request = new RequestInfo();
		request.productCode = getPriceType();

		// Without a search item, the request's market is left empty.
		if (searchItem != null) {
			request.market = searchItem.market;
		} else {
			TradeUtility.getInstance().findMarket(stock.code);
			request.market = "";
		}
		request.category = "";
		request.subCategory = "";
		request.direction = "0";
		return request;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		messages = com.drateto.securities.object.Message.getInstance();
		// Custom commands come from SPEEDORDER_FO_COMMAND, split on commas. The three panels'
		// "more" buttons pass this array to setAccount with index 0, 1 or 2.
		commands = configProperties.getProperty("SPEEDORDER_FO_COMMAND", "").split(",");
		// Sets the default trade type and the ROD condition before any order can be built.
		onHotkeysUpdated();

	}

	@Override
	protected OrderModel createOrderModel() {
		return new FuturesOrderModel(getHostContext());
	}

	protected TelegramCallback getTelegramCallback() {
		return telegramCallback;
	}

	/**
	 * Shared callback for the three hotkey queries. It drops replies after destroy, then either
	 * shows an error or posts the parsed result to uiHandler2.
	 */
	protected TelegramCallback telegramCallback = new TelegramCallback() {

		@Override
		public void onResponse(TelegramResponse response) {
			if (destroyed)
				return;

			// This hook returns false here, so every reply is processed.
			if (shouldSkipResponse(response))
				return;

			if (response.isSuccess()) {
				TPTelegramData tpTelegram = TelegramDataFactory.createTelegram(hostActivity, response);
				String funcID = tpTelegram.funcID;
				SpeedOrderResult wTmsgParserItem = tpTelegram.wTmsgParserItem;

				// A failed parsed result is shown as "(code)message"; for example, code 12 with
				// message "x" gives "(12)x". This path posts message 23, which also clears
				// active2.
				if (!wTmsgParserItem.isSuccess()) {
					showErrorMessage("(" + wTmsgParserItem.errorCode + ")" + wTmsgParserItem.errorMessage);
				} else if (funcID.equals("F3083")) {
					uiHandler2.sendMessage(uiHandler2.obtainMessage(1, wTmsgParserItem));
				} else if (funcID.equals("F3087")) {
					uiHandler2.sendMessage(uiHandler2.obtainMessage(2, wTmsgParserItem));
				} else if (funcID.equals("F3184")) {
					uiHandler2.sendMessage(uiHandler2.obtainMessage(3, wTmsgParserItem));
				}
			} else {
				// Transport failures show "(errorCode,statusCode)message", for example
				// "(1,500)busy".
				String errorMessage = "(" + response.errorCode + "," + response.statusCode + ")" + response.message;
				showErrorMessage(errorMessage);
			}

		}

		@Override
		public void onTimeout() {
			// No handler message is posted on timeout, so the busy flag is cleared here directly.
			active2 = false;
			ToastUtil.show(hostActivity, "查詢帳務功能逾時");
		}
	};

	@Override
	protected OrderTask createOrderTask(UserInfo userInfo, STKItem currentStock, Price price, int tableIndex, int buttonID, boolean isBookOrder) {

		final SpeedOrderMarket market1 = SpeedOrderMarket.fromMarketType(currentStock.marketType);

		OrderTask task = new OrderTask(userInfo, getCurrentUser(), currentStock, price, market1);
		// The task holds the same orderParams object, so the priceMode written below is also seen
		// through the task.
		task.params = orderParams;

		// Price mode "1" is used only for full-quantity products that are trading and whose
		// session fields (telegramParts, also filled by the equity hotkey's query) have "P"
		// second. Otherwise the mode is "0".
		if (futuresOrderEnabled && isTradingStock()) {
			orderParams.priceMode = telegramParts[1].equals("P") ? "1" : "0";
		} else {
			orderParams.priceMode = "0";
		}

		// 買賣別(B 買，S 賣)
		task.side = (buttonID == 1 || buttonID == 2) ? "B" : "S";

		if (isBookOrder) {
			// Book orders pick prices by tableIndex from comma-separated lists; for example,
			// "100,101,102" with tableIndex 1 gives "101". With a null price, the secondary price
			// comes from the market price list.
			task.primaryPrice = orderHelper.getOrderPriceList(task.side, price).split(",")[tableIndex];

			if (price == null) {
				task.secondaryPrice = orderHelper.getMarketPriceList(task.side).split(",")[tableIndex];
			} else {
				task.secondaryPrice = price.getPriceList(task.side).split(",")[tableIndex];
			}
		}

		// Uses the same rule as the confirmation text, so a market price is always sent and shown
		// as IOC.
		task.condition = resolveCondition(price);
		task.tradeType = selectedTradeType;

		return task;
	}

	/**
	 * 設定下單按鈕的顯示文字
	 */
	protected String getOrderActionLabel(int buttonID, boolean isBookOrder) {
		// For example, button 2 as a book order gives "刪單(買)", and button 3 as a plain order gives
		// "賣".
		String action = "賣";
		switch (buttonID) {
			case 1:
			case 2:
				action = "買";
				break;
		}
		if (isBookOrder)
			action = "刪單" + "(" + action + ")";
		return action;
	}

	/**
	 * 將點選的期貨商品名稱和程式碼保存起來
	 */
	@Override
	public void onItemSelected(STKItem stock, FinanceItem info) {
		// Writes the static helper field as well as the instance field, so code that reads
		// SpeedOrderHelper.productCode sees the newly picked product.
		stockCode2 = SpeedOrderHelper.productCode = info.productCode;
		this.productName = info.name;

		SearchItem searchItem = new SearchItem();
		this.searchItem = searchItem;
		searchItem.stockCode = info.stockCode;
		searchItem.productCode = stockCode2;
		searchItem.name = productName;
		searchItem.market = info.market;
		searchItem.marketType = info.marketType;

		super.onItemSelected(stock, info);

	}

	/**
	 * 商品資料更新時重建委託參數，並重設倉別與委託條件的選項
	 *
	 * @param lv1List 價格清單
	 */
	@Override
	protected void onDataUpdated(STKItem stock, List<Price> lv1List) {
		// Rebuilt on every update, so the contract month and price codes follow the current stock.
		orderParams = createOrderParams(stock);

		/* 查詢該商品是否為全數量商品 */
		futuresOrderEnabled = isFullMarketProduct(stockCode2, BestFive.fullQuantityProducts);

		// Only when resumed, both spinners are reset to their first entry on the UI thread.
		if (resumed)
			hostActivity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					orderPanel2.selectTradeType(0);
					orderPanel2.selectOrderType(0);
				}

			});
	}

	@Override
	public int getAccountIndex() {
		return 1;
	}

	/**
	 * 發送權益數查詢電文
	 *
	 * @param type 盤別代碼("1" 或 "0")
	 */
	protected void sendAccountQuery(final String type) {
		// Uses the account at accountIndex. The type is the session mode chosen by the equity
		// hotkey, and the F3087 reply comes back through getTelegramCallback as panel message 2.
		final UserDetailInfo detailInfo = userDetails.get(accountIndex);
		long currentTime = PushManager.getInstance().getServerTimeMillis();

		String telegramData = TelegramBuilder.buildF3087Request(detailInfo.getBranchNo(), detailInfo.getAccountNumber(), currentTime, type, userInfo);
		telegramData = TelegramBuilder2.wrapTelegram(userInfo.getAccountId(), detailInfo.getBranchNo(), detailInfo.getAccountNumber(), "Y", telegramData);
		PublishTelegram.getInstance().send("p", "TP_SERVER", accountInfo.getServerIp(), telegramData, getTelegramCallback());
	}

	/**
	 * 暫停時關閉顯示中的提示視窗
	 */
	@Override
	public void onPause() {
		super.onPause();

		// Closes a visible tooltip so it does not outlive the paused screen.
		if (this.tooltip != null && this.tooltip.isShowing()) {
			this.tooltip.dismiss();
		}
	}

	@Override
	public boolean placeOrder(STKItem currentStock, Price price, int orderAction) {
		try {
			// Returns false without ordering when no stock is chosen, when ready is set, or when
			// the certificate check fails.
			if (currentStock == null) {
				MessageHelper.show(getToastContext(), "請選擇商品");
				return false;
			} else if (ready) {
				return false;
			} else if (!checkCaCertificate()) {
				return false;
			}

			// Actions 2 and 4 are book (delete) orders, and 1 and 2 are buys. So 1 is a buy, 2 a
			// book buy, 4 a book sell and anything else a sell.
			final boolean isBookOrder = (orderAction == 4 || orderAction == 2);

			final int quantity;
			final int normalCountLimit = getOrderCount(SpeedOrderMarket.TW_FUTURES);
			// The entered quantity is parsed from display text; a non-numeric value throws and
			// ends in the catch below with false.
			final int lowerThanRemaining = Integer.parseInt(getOrderCountText());
			final boolean isBuy = (orderAction == 1 || orderAction == 2);

			orderParams.side = isBuy ? "B" : "S";
			orderParams.priceMode = priceMode;

			if (!isBookOrder) {
				// A limit of 0 means no cap. With a limit of 10, an entry of 12 is rejected and 10
				// is allowed.
				if (normalCountLimit != 0 && lowerThanRemaining > normalCountLimit) {
					// 錯誤訊息為單次下單超過單筆委託口數上限
					MessageHelper.show(getToastContext(), ACCInfo.getInstance().formatMessage("SPEEDORDER_ERROR_OVER_MAX_TOTAL_COUNTS", String.valueOf(normalCountLimit)));
					return false;
				}

				quantity = lowerThanRemaining;
			} else {
				// A book order takes its quantity from the price row for the chosen side, or from
				// the order book when the price is null.
				quantity = (price != null) ? price.getQuantity(orderParams.side) : orderHelper.getOrderBook().getQuantity(orderParams.side);
			}

			confirmOrder(currentStock, price, orderAction, quantity, isBookOrder);
			return true;
		} catch (Exception e) {
			// Any exception ends with false, so callers see the order as not placed.
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * 開啟商品搜尋視窗，選定後訂閱該商品
	 */
	@Override
	public void selectAccount(String customCommand) {
		// The search listener's STKItem parameter is named customCommand and hides the method's
		// String argument inside the callback.
		SearchDialog searchD = new SearchDialog(getHostContext(), new SearchDialog.SearchListener() {

			@Override
			public void onSearchSelected(int ACCseqInList, String stockCode, SearchItem info, STKItem customCommand) {
				STKItem currentStock = getStock();

				// The "*" prefix is added before the comparison below, so a full-quantity product
				// that is already loaded compares equal and is only resumed.
				futuresOrderEnabled = isFullMarketProduct(stockCode, BestFive.fullQuantityProducts);
				if (futuresOrderEnabled) {
					customCommand.code = "*" + customCommand.code;
				}

				if (currentStock != null && currentStock.code.equals(customCommand.code)) {
					resumeStock();
				} else {
					// A different product first unsubscribes the old one, then stores the new
					// search item, code and name, and subscribes by the possibly prefixed code.
					if (currentStock != null)
						unpublishCurrent();
					searchItem = info;

					SpeedOrderHelper.productCode = stockCode;
					stockCode2 = stockCode;
					productName = searchItem.name;
					subscribeStock(customCommand.code);
				}
			}

			@Override
			public void onSearchCancelled() {

			}
		});
		// Pre-selects the last product so the dropdown reopens on it.
		searchD.setSelectedItem(this.searchItem);
		searchD.show();
	}

	public void showErrorMessage(String errorMsg) {
		// Posting through the handler lets network callbacks call this; the alert appears only
		// while the fragment is active and not destroyed.
		uiHandler2.sendMessage(uiHandler2.obtainMessage(23, errorMsg));
	}

	/**
	 * 未平倉查詢(hotkey1)
	 */
	protected void showFirstHotKeyPanel(SpeedOrderResult wTmsgParserItem) {

		// Returns early when hidden or destroyed, so no popup is attached to a dead view.
		if (!isActive() || destroyed) {
			return;
		}
		Context context = getHostContext();
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics metrics = new DisplayMetrics();
		wm.getDefaultDisplay().getRealMetrics(metrics);
		// The popup is the real screen width minus 50 pixels.
		int screenWidth = metrics.widthPixels - 50;
		TextView[] dataList = new TextView[8];

		if (this.tooltip != null && this.popupShowing) {
			this.tooltip.dismiss();
		}
		View viewLayout = LayoutInflater.from(getHostContext()).inflate(R.layout.speedorder_accounts_fo_function1, null);

		// Initial more function button
		viewLayout.findViewById(R.id.more).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Passes the command array with index 0; the equity and offset panels use 1 and 2.
				setAccount(commands, 0);
			}
		});

		hotKeyTextView1 = (TextView) rootView.findViewById(R.id.speedorder_main_content_top_hot_key_section).findViewById(R.id.speedorder_top_hotkey1);

		// Initial data layout
		dataList[0] = (TextView) viewLayout.findViewById(R.id.tetxview_r1c2);
		dataList[1] = (TextView) viewLayout.findViewById(R.id.tetxview_r1c3);
		dataList[2] = (TextView) viewLayout.findViewById(R.id.tetxview_r1c4);
		dataList[3] = (TextView) viewLayout.findViewById(R.id.tetxview_r1c5);
		dataList[4] = (TextView) viewLayout.findViewById(R.id.tetxview_r2c2);
		dataList[5] = (TextView) viewLayout.findViewById(R.id.tetxview_r2c3);
		dataList[6] = (TextView) viewLayout.findViewById(R.id.tetxview_r2c4);
		dataList[7] = (TextView) viewLayout.findViewById(R.id.tetxview_r2c5);

		((TextView) dataList[3]).setTextColor(hostActivity.getResources().getColor(R.color.white));
		((TextView) dataList[7]).setTextColor(hostActivity.getResources().getColor(R.color.white));

		int totalcounts = wTmsgParserItem.getCount();

		// With at least one item, row one is filled from item 0 and row two from item 1. With no
		// items, the empty layout is shown.
		if (totalcounts > 0) {
			PositionParser.Item item = (com.drateto.securities.tpparser.speedorder.PositionParser.Item) wTmsgParserItem.getItem(0);
			dataList[0].setText(orderHelper.formatNumber(item.count));
			dataList[1].setText(orderHelper.formatNumber(item.price));
			dataList[2].setText(orderHelper.formatNumber(item.amount));
			dataList[3].setText(orderHelper.formatNumber(item.balance));
			// The balance columns are colored by their value through applyTextColor.
			orderHelper.applyTextColor(dataList[3], item.balance);

			item = (com.drateto.securities.tpparser.speedorder.PositionParser.Item) wTmsgParserItem.getItem(1);
			dataList[4].setText(orderHelper.formatNumber(item.count));
			dataList[5].setText(orderHelper.formatNumber(item.price));
			dataList[6].setText(orderHelper.formatNumber(item.amount));
			dataList[7].setText(orderHelper.formatNumber(item.balance));
			orderHelper.applyTextColor(dataList[7], item.balance);

		}

		// show PopupWindow
		this.tooltip = showPopupWindow(viewLayout, hotKeyTextView1, screenWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
	}

	/**
	 * 權益數查詢(hotkey2)
	 */
	protected void showSecondHotKeyPanel(SpeedOrderResult wTmsgParserItem) {

		if (!isActive() || destroyed) {
			return;
		}
		Context context = getHostContext();
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics metrics = new DisplayMetrics();
		wm.getDefaultDisplay().getRealMetrics(metrics);
		int screenWidth = metrics.widthPixels - 50;
		TextView[] dataList = new TextView[6];

		if (this.tooltip != null && this.popupShowing) {
			this.tooltip.dismiss();
		}
		View viewLayout = LayoutInflater.from(getHostContext()).inflate(R.layout.speedorder_accounts_fo_function2, null);

		// Initial more function button
		viewLayout.findViewById(R.id.more).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setAccount(commands, 1);
			}
		});

		hotKeyTextView2 = (TextView) this.rootView.findViewById(R.id.speedorder_main_content_top_hot_key_section).findViewById(R.id.speedorder_top_hotkey2);

		int totalCount = wTmsgParserItem.getCount();

		// Only the first item is shown, and the text views are bound only when there is data.
		if (totalCount > 0) {
			// Initial data layout
			dataList[0] = (TextView) viewLayout.findViewById(R.id.tetxview_r1c1_1);
			dataList[1] = (TextView) viewLayout.findViewById(R.id.tetxview_r1c1_2);
			dataList[2] = (TextView) viewLayout.findViewById(R.id.tetxview_r1c2);
			dataList[3] = (TextView) viewLayout.findViewById(R.id.tetxview_r1c3);
			dataList[4] = (TextView) viewLayout.findViewById(R.id.tetxview_r1c4);
			dataList[5] = (TextView) viewLayout.findViewById(R.id.tetxview_r1c5);

			ProfitParser.Item item = (ProfitParser.Item) wTmsgParserItem.getItem(0);
			dataList[0].setText(orderHelper.formatText(item.currency));
			dataList[1].setText(orderHelper.formatText(item.getCurrencyName()));
			dataList[2].setText(orderHelper.formatNumber(item.equity));
			dataList[3].setText(orderHelper.formatNumber(item.balance));
			dataList[4].setText(orderHelper.formatNumber(item.margin));
			dataList[5].setText(orderHelper.formatNumber(item.available));

		}

		// show PopupWindow
		this.tooltip = showPopupWindow(viewLayout, hotKeyTextView2, screenWidth, LinearLayout.LayoutParams.WRAP_CONTENT);

	}

	@Override
	public void onStockChanged(STKItem newStock) {
		hostActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				StockStateHelper.bindStockState(rootView.findViewById(R.id.stock_state_layout), getStock());

				rootView.findViewById(R.id.speedorder_function).invalidate();
				rootView.findViewById(R.id.speedorder_function).requestLayout();
			}
		});
	}

	/**
	 * 沖銷查詢(hotkey3)
	 */
	protected void showThirdHotKeyPanel(SpeedOrderResult wTmsgParserItem) {

		if (!isActive() || destroyed) {
			return;
		}

		Context context = getHostContext();
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics metrics = new DisplayMetrics();
		wm.getDefaultDisplay().getRealMetrics(metrics);
		int screenWidth = metrics.widthPixels - 50;
		TextView[] dataList = new TextView[3];

		if (this.tooltip != null && this.popupShowing) {
			this.tooltip.dismiss();
		}
		View viewLayout = LayoutInflater.from(getHostContext()).inflate(R.layout.speedorder_accounts_fo_function3, null);

		// Initial more function button
		viewLayout.findViewById(R.id.more).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setAccount(commands, 2);
			}
		});

		hotKeyTextView3 = (TextView) rootView.findViewById(R.id.speedorder_main_content_top_hot_key_section).findViewById(R.id.speedorder_top_hotkey3);

		// Initial data layout
		dataList[0] = (TextView) viewLayout.findViewById(R.id.tetxview_r1c1);
		dataList[1] = (TextView) viewLayout.findViewById(R.id.tetxview_r1c2);
		dataList[2] = (TextView) viewLayout.findViewById(R.id.tetxview_r1c3);

		int contentCount = wTmsgParserItem.getCount();
		// Sums quantity, cost and fee over every item, counting blanks as zero; for example,
		// quantities "2", "" and "3" total 5. BigDecimal keeps decimal amounts exact.
		if (contentCount > 0) {

			BigDecimal orderCount = new BigDecimal("0");
			BigDecimal singleCost = new BigDecimal("0");
			BigDecimal feeCost = new BigDecimal("0");

			for (int i = 0; i < contentCount; i++) {
				TotalsParser.Item item = (TotalsParser.Item) wTmsgParserItem.getItem(i);
				String orderTopLimit = (TextUtils.isEmpty(item.quantity)) ? "0" : item.quantity;
				String cost = TextUtils.isEmpty(item.cost) ? "0" : item.cost;
				String marginCount = TextUtils.isEmpty(item.fee) ? "0" : item.fee;

				orderCount = orderCount.add(new BigDecimal(orderTopLimit));
				singleCost = singleCost.add(new BigDecimal(cost));
				feeCost = feeCost.add(new BigDecimal(marginCount));
			}

			// The quantity is shown as a plain number; cost and fee are formatted and colored by
			// sign.
			dataList[0].setText(orderCount.toPlainString());
			dataList[1].setText(orderHelper.formatNumber(singleCost.toPlainString()));
			orderHelper.applyTextColor(dataList[1], singleCost.toPlainString());
			dataList[2].setText(orderHelper.formatNumber(feeCost.toPlainString()));
			orderHelper.applyTextColor(dataList[2], feeCost.toPlainString());

		}

		// show PopupWindow
		this.tooltip = showPopupWindow(viewLayout, hotKeyTextView3, screenWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
	}

	/**
	 * @param stockCode 商品代碼
	 */
	@Override
	protected void subscribeStock(String stockCode) {
		// S為訂閱
		PublishTelegram.getInstance().subscribe("S", RequestBuilder.getInstance().buildRequest(stockCode), this);
	}

	/**
	 * @param tableResID 要顯示在popupwindow的內容
	 * @param anchor     apiKeyTextView
	 * @param width      popup的寬
	 * @param height     popup的高
	 */
	protected TooltipPopup showPopupWindow(View tableResID, View anchor, int width, int height) {
		// The returned popup is stored in tooltip by callers, so onPause and the next panel can
		// dismiss it.
		return showTooltip(hostActivity, tableResID, anchor, width, height);
	}

	@Override
	protected String getOrderSourceCode() {
		// Returns stockCode, which may carry the "*" full-quantity prefix.
		return this.stockCode;
	}

	@Override
	protected String buildConfirmText(STKItem stockItem, Price price, int orderAction, int quantity, boolean isBookOrder) {
		final StringBuffer text = new StringBuffer();

		// This short text is used for book orders and whenever the price is missing. Actions 1
		// and 2 read as buy and every other action, including 4, reads as sell.
		if (price == null || isBookOrder) {
			final String actionMessage;
			final String side;

			if (orderAction == 1 || orderAction == 2)
				actionMessage = "買進";
			else
				actionMessage = "賣出";

			if (orderAction == 1 || orderAction == 2)
				side = "B"; // 買進
			else
				side = "S";
			text.append(stockItem.name);
			text.append("　");
			text.append(actionMessage);
			text.append("　");

			// With a price, the count comes from the price for the side. Without one, it is the
			// number of comma-separated market prices; for example, "100,101" gives 2.
			int callCount = 0;
			if (price != null) {
				text.append(price.priceType);
				text.append("\n");
				callCount = price.getCount(side);
			} else {
				callCount = orderHelper.getMarketPriceList(side).split(",").length;
			}
			text.append("有效筆數");
			text.append(callCount);
			text.append("　");
			text.append("可刪口數");
			text.append(quantity);

			return text.toString();
		}

		// The full text is reached only with a non-null price, since a null price returns the
		// short text above.
		text.append("帳號：");
		text.append(getAccountNo());
		text.append("\r\n");
		text.append("商品：");
		text.append(productName);
		text.append("\r\n");
		text.append("月份：");
		text.append(orderParams.contractMonth);
		text.append("\r\n");
		text.append("買賣：");
		text.append(getOrderActionLabel(orderAction, isBookOrder));
		text.append("\r\n");
		text.append("條件：");
		// resolveCondition makes a market price read IOC, matching what createOrderTask sends.
		text.append(resolveCondition(price).name());
		text.append("\r\n");
		text.append("倉別：");
		text.append(selectedTradeType.label);
		text.append("\r\n");
		text.append("價格：");
		text.append(price.priceText);
		text.append("\r\n");
		text.append("數量：");
		text.append(quantity);
		text.append("口");
		text.append("\r\n");

		return text.toString();
	}

	/**
	 * 未設定商品類別碼時，取商品代碼的前兩碼
	 */
	@Override
	protected void initProductCode(STKItem stockItem) {
		// With no product code set, the first two characters of the stock code are used, so
		// "AB123" gives "AB"; the code must be at least two characters long.
		if (TextUtils.isEmpty(stockCode2)) {
			stockCode2 = stockItem.code.substring(0, 2);
		}
		SpeedOrderHelper.productCode = stockCode2;
	}

	@Override
	public SpeedOrderMarket getMarket() {
		return SpeedOrderMarket.TW_FUTURES;
	}

	@Override
	protected String getPriceType() {
		return stockCode2;
	}

	protected boolean shouldSkipResponse(TelegramResponse response) {
		return false;
	}

	@Override
	protected boolean isMatchingMessage(ActiveMessage message) {

		// Only messages with an empty note count as matching.
		if (!TextUtils.isEmpty(message.detail.note))
			return false;

		return true;
	}

	@Override
	protected void onHotkeysUpdated() {
		Map limitMap = TPParameters.getInstance().getTradeTypeMap();
		// The first trade type code from TPParameters becomes the default, named through the trade
		// type map and given index 0.
		String firstLimitCode = TPParameters.getInstance().getTradeTypeCodes()[0];
		String firstLimitName = (String) limitMap.get(firstLimitCode);
		selectedTradeType = new FOOrderExecutor.TradeType(firstLimitCode, firstLimitName, 0);
		orderCondition = FOOrderExecutor.Condition.ROD;
	}

	@Override
	protected void initHotkey1(View btn) {
		TextView btn1 = (TextView) btn;
		btn1.setText(messages.getMessage("SPEEDORDER_FUTURES_HOTKEY1_TITLE", "未平倉查詢"));

		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (getStock() != null) {

					// Blocks a second query until the handler or onTimeout clears active2.
					if (active2) {
						// 尚未取得帳務查詢的回應前，不得再執行
						ToastUtil.show(hostActivity, "帳務資料查詢中，請稍等片刻。");
						return;
					}

					active2 = true;
					UserDetailInfo info = userDetails.get(accountIndex);

					long currentTime = PushManager.getInstance().getServerTimeMillis();
					String stockCode = getPriceType();
					TradeInfo tradeInfo = new TradeInfo();
					// The contract month comes from orderParams, so onDataUpdated must have run
					// first; strike price and call/put are sent blank.
					tradeInfo.setContractMonth(orderParams.contractMonth);
					tradeInfo.setStrikePrice("");
					tradeInfo.setCallPut("");
					String telegramData = TelegramBuilder.buildF3083Request(info.getBranchNo(), info.getAccountNumber(), currentTime, stockCode, userInfo, tradeInfo);
					telegramData = TelegramBuilder2.wrapTelegram(userInfo.getAccountId(), info.getBranchNo(), info.getAccountNumber(), "Y", telegramData);
					// Keeps the value returned by send in currentPage.
					currentPage = PublishTelegram.getInstance()
							.send("p", "TP_SERVER", accountInfo.getServerIp(), telegramData, getTelegramCallback());
				} else {
					uiHandler2.sendMessage(uiHandler2.obtainMessage(23, "SPEEDORDER_EMPTY_CODE"));
				}
			}

		});
		Drawable drawable = getHostResources().getDrawable(R.drawable.ic_speedorder_unclose_position);
		btn1.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null, null);
	}

	@Override
	protected void initHotkey2(View btn) {
		TextView btn1 = (TextView) btn;
		btn1.setText(messages.getMessage("SPEEDORDER_FUTURES_HOTKEY2_TITLE", "權益數"));
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Unlike hotkeys 1 and 3, the busy check and flag come before the stock check, so
				// with no stock the equity query is still sent in mode "0".
				if (active2) {
					ToastUtil.show(hostActivity, "帳務資料查詢中，請稍等片刻。");
					return;
				}

				active2 = true;
				// The session query with "03" runs only for full-quantity products; every other
				// case goes straight to mode "0".
				if (getStock() != null && futuresOrderEnabled) {
					// 查詢商品盤別
					sendQuery(getStock(), stockCode2, "03", new TelegramCallback() {

						@Override
						public void onResponse(TelegramResponse response) {
							if (destroyed)
								return;

							String priceMode = "0";

							if (response.isSuccess()) {
								final String telegramData = ParserTelegram.readString(response.content);

								if (!TextUtils.isEmpty(telegramData)) {
									// Stored on the fragment, so createOrderTask later reads the
									// same session fields.
									FuturesSpeedOrderFragment.this.telegramParts = telegramData.split(",");

									if (isTradingStock()) {
										// A second field of "P" gives mode "1"; for example, "X,P"
										// sends "1".
										priceMode = telegramParts[1].equals("P") ? "1" : "0";
										sendAccountQuery(priceMode);
										return;
									}
								}
							}

							// A failed reply, empty data or a product that is not trading all fall
							// back to mode "0".
							sendAccountQuery("0");
						}

						@Override
						public void onTimeout() {
							// On timeout, a toast explains the fallback and the query still runs
							// in mode "0".
							ToastUtil.show(hostActivity, "無法查詢商品盤別，預設使用一般單!");
							sendAccountQuery("0");
						}
					});
				} else {
					sendAccountQuery("0");
				}
			}

		});

		Drawable drawable = getHostResources().getDrawable(R.drawable.ic_speedorder_equity_numbers);
		btn1.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null, null);
	}

	@Override
	protected void initHotkey3(View btn) {
		TextView btn1 = (TextView) btn;
		btn1.setText(messages.getMessage("SPEEDORDER_FUTURES_HOTKEY3_TITLE", "沖銷查詢"));

		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (getStock() != null) {

					// Same busy guard as hotkey 1; the F3184 reply later fills the offset totals
					// panel.
					if (active2) {
						// 尚未取得帳務查詢的回應前，不得再執行
						ToastUtil.show(hostActivity, "帳務資料查詢中，請稍等片刻。");
						return;
					}

					active2 = true;
					UserDetailInfo info = userDetails.get(accountIndex);

					long currentTime = PushManager.getInstance().getServerTimeMillis();
					String stockCode = getPriceType();
					TradeInfo tradeInfo = new TradeInfo();
					tradeInfo.setContractMonth(orderParams.contractMonth);
					tradeInfo.setStrikePrice("");
					tradeInfo.setCallPut("");
					String telegramData = TelegramBuilder.buildF3184Request(info.getBranchNo(), info.getAccountNumber(), currentTime, stockCode, userInfo, tradeInfo);
					telegramData = TelegramBuilder2.wrapTelegram(userInfo.getAccountId(), info.getBranchNo(), info.getAccountNumber(), "Y", telegramData);
					currentPage = PublishTelegram.getInstance()
							.send("p", "TP_SERVER", accountInfo.getServerIp(), telegramData, getTelegramCallback());
				} else {
					uiHandler2.sendMessage(uiHandler2.obtainMessage(23, "SPEEDORDER_EMPTY_CODE"));
				}
			}

		});
		Drawable drawable = getHostResources().getDrawable(R.drawable.ic_speedorder_offset);
		btn1.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null, null);
	}
}
