/*
 * Shows an intraday chart for one instrument, either as a tick-by-tick dot chart or as a range
 * chart, and keeps it current from pushed quotes. Requests go out through sendRequest. Replies
 * come back through telegramCallback, which posts them to handler with requestType as the message
 * code: 0 is a quote query, 1 is a full chart load, 2 redraws the title after an instrument
 * switch, and 3 is an incremental tick poll. refreshView rebuilds the container from the shared
 * fields (stockItem, errorMessage, useDotDiagram, landscape). The lifecycle and listener callbacks
 * decide the chart mode and when to load it. In dot mode a background thread keeps posting a check
 * to handler, and that check sends a type-3 request once a push has marked data pending and no
 * request is in flight.
 */
package com.drateto.function.classical;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drateto.variable.object.PushManager;
import com.drateto.network.TelegramCallback;
import com.drateto.network.TelegramResponse;
import com.drateto.telegram.request.RequestBuilder;

import com.drateto.function.BaseFragment;
import com.drateto.function.DrawableRes;
import com.drateto.function.IdRes;
import com.drateto.function.LayoutIds;
import com.drateto.function.StringIds;
import com.drateto.function.object.AppState;
import com.drateto.function.object.ArgumentKeys;
import com.drateto.function.util.FunctionUtil;
import com.drateto.telegram.parser.ParseResult;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.parser.TelegramDataParser;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.DiagramData;
import com.drateto.variable.object.GlobalConfig;
import com.drateto.variable.object.PriceSeries;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.trade.TradeManager;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.variable.utility.ViewUtil;

import java.util.ArrayList;
import java.util.Properties;

/**
 * 日內走勢圖
 *
 */
public class RtDiagramFragment extends BaseFragment implements DiagramPageListener {

	// 暫停交易用
	public static boolean								haltDialogShown	= true;

    /**
     * Static, so every instance shares the last navigator passed to setNavigator; when it is null
     * the prev/next buttons do nothing.
     */
    private static PageNavigator						navigator;

	/**
	 * Loaded in onCreate; supplies the error and hint texts by key, so any handler branch that
	 * reads it needs onCreate to have run.
	 */
	protected Properties messages;

	/**
	 * The chart views are built on the first successful type-1 reply; onRefresh and onDataLoaded
	 * drop them so that the next reply builds them again.
	 */
	private RangeDiagramView rangeView;
	private DotDiagramView dotView;
	/**
	 * The current instrument, replaced by the query reply, onItemSelected2 and onPairSelected.
	 * fillTitleLayout, sendRequest and onDestroy read its fields directly, so it must be set
	 * before they run.
	 */
	private STKItem stockItem;
	private int stockPosition;
	/**
	 * Its size decides whether the landscape prev/next buttons are shown: with one item or none
	 * they are hidden.
	 */
	private ArrayList<STKItem> stockList;

	private boolean dataLoaded;
	/**
	 * Set by onPairSelected in dot mode and cleared by the poll check at the moment it sends, so
	 * each push leads to at most one tick request.
	 */
	private boolean pushPending;
	/**
	 * Set by sendRequest. Cleared on failure, on every type-1 reply and at the end of the type-3
	 * branch. The poll check sends only while it is false.
	 */
	private boolean requestInFlight;

	/**
	 * Chooses the layout branch in refreshView and whether fillTitleLayout creates the prev/next
	 * buttons.
	 */
	private boolean landscape;

	/**
	 * Any non-null value makes refreshView show this text in red in place of the chart; onCreate
	 * and onRefresh reset it.
	 */
	private String errorMessage;
	private boolean useDotDiagram;
	/**
	 * Computed from the query reply; when true, the landscape range chart is wrapped in chartFrame
	 * with an info button over it.
	 */
	private boolean realtimeSupported;
	/**
	 * Only ever set to true, here by onDataLoaded and onResume, once stockItem has a market type;
	 * refreshView shows a chart only when it is set.
	 */
	private boolean hasStock;

	private boolean restoreOrientation;

	private LinearLayout chartContainer;
	private FrameLayout chartFrame;
	private View rootView;
	/**
	 * Reused buffers for the range request: requestParams holds the start timestamp and
	 * requestTail the end timestamp; both are emptied before each use.
	 */
	private StringBuffer requestTail = new StringBuffer();
	private StringBuffer requestParams = new StringBuffer();

	/**
	 * The message code for the next reply. Set it before calling sendRequest, because the callback
	 * reads it when the reply arrives, not when the request is sent.
	 */
	private int requestType = -1;

	/**
	 * A product setting in seconds, times 1000. It serves both as the poll thread's sleep and as
	 * the minimum gap between two tick requests. It stays 0 when no setting is found.
	 */
	private int pushIntervalMs;
	/**
	 * The current poll thread. An older thread sees this field change and leaves its loop.
	 */
	private Thread pushThread;
	private boolean pushRunning;

	/**
	 * Time of the last tick request sent by the poll check, used to enforce pushIntervalMs.
	 */
	private long lastPushTime;

	// navigation button
	private Button prevButton, nextButton;

	/**
	 * Read from config only on a fresh start; onResume reloads the chart only when it is true.
	 */
	private boolean fromStockMain;

	/**
	 * Whatever thread this callback runs on, it hands its work to handler, so that state and views
	 * are changed on the thread that created the fragment.
	 */
	private TelegramCallback telegramCallback = new TelegramCallback() {
		@Override
		public void onFailure() {
			// A failure only hides the progress and clears requestInFlight so that polling can
			// resume; it does not set errorMessage or redraw.
			handler.post(new Runnable() {
				@Override
				public void run() {
					host.dismissProgress();
					requestInFlight = false;
				}
			});

		}

		@Override
		public void onResponse(TelegramResponse obj) {
			// The code is read now, at reply time. If requestType changed after the request was
			// sent, the reply is routed to the newer branch.
			Message msg = handler.obtainMessage();
			msg.what = requestType;
			msg.obj = obj;
			handler.sendMessage(msg);
		}
	};

	/**
	 * Dispatches replies by msg.what. Message 2 is sent with no payload, so its branch must not
	 * touch result.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			TelegramResponse result = (TelegramResponse) msg.obj;
			 if (0 == msg.what) {
				// A non-zero status or subStatus shows the server's message in place of the chart.
				if (result.status != 0 || result.subStatus != 0){
					errorMessage=result.message;
					host.dismissProgress();
					refreshView();
					return;
				}
				// The content is decoded to text and parsed as a query result; only the first item
				// is used.
				String response = PropertyLoader.decodeBytes(result.content);
				ParseResult list = ParserTelegram.parse(ParserTelegram.ParserType.QUERY, response);
				if(null!=list.items&& list.items.size()>0){
					stockItem=list.items.get(0);
					// Realtime features need an enabled trading session, a type other than "ZZ",
					// and a market type that is neither "03" nor "04".
					realtimeSupported = TradeManager.TradeSession.isTradeEnabled() && null != stockItem
							&& null != stockItem.type && !stockItem.type.equals("ZZ") && null != stockItem.marketType
							&& !stockItem.marketType.equals("03") && !stockItem.marketType.equals("04");
					if(stockItem.error == null){
						// Chains into the chart load. The code is set to 1 before sending so that
						// the reply lands in the diagram branch.
						requestType=1;
						sendRequest(false);
					}else{
						errorMessage=stockItem.error;
						host.dismissProgress();
						refreshView();
						return;
					}

				}else{
					errorMessage=messages.getProperty("SERVER_NO_RETURN_ANY_STOCK_DATA");
					host.dismissProgress();
					refreshView();
					return;
				}
			 } else if (1 == msg.what) {
				// The progress is hidden and the flag cleared before the status check, so an error
				// reply still unblocks polling.
				host.dismissProgress();
				requestInFlight = false;
				if (result.status != 0 || result.subStatus != 0)
				{
					errorMessage=result.message;
					refreshView();
					return;
				}
				try {
					if (useDotDiagram)
					{
						// Tick data carries its dot count from the per-product
						// "RTDiagram_Dot_Count" setting; only the first element is used.
						PriceSeries data = TelegramDataParser.parseTicks(stockItem, result.content);

						Bundle reqType = new Bundle();
						reqType.putString("CODE", stockItem.code);
						reqType.putString("MARKET_TYPE", stockItem.marketType);
						reqType.putString("TYPE", stockItem.type);
						String[] rtSetting = FunctionUtil.getProductSettings(activity, reqType, "RTDiagram_Dot_Count");

							data.dotCount = rtSetting[0];

							// The first reply creates the view with the full data; later replies
							// pass only the new data to updateData.
							if (dotView == null) {
								dotView = new DotDiagramView(activity, RtDiagramFragment.this);
								dotView.setData(stockItem, data);
							}else {
								dotView.updateData(data);
							}
					}
					else
					{
						// 區間
						DiagramData data = TelegramDataParser.parseDiagram(stockItem.code, "1", result.content);

						Bundle reqType = new Bundle();
						reqType.putString("CODE", stockItem.code);
						reqType.putString("MARKET_TYPE", stockItem.marketType);
						reqType.putString("TYPE", stockItem.type);
						// The range chart receives the whole settings array from
						// "RTDiagram_Range".
						String[] rtSetting = FunctionUtil.getProductSettings(activity, reqType, "RTDiagram_Range");

						data.rangeSettings = rtSetting;

						// Both branches call setData; they differ only in creating the view first.
						if (rangeView == null) {
							rangeView = new RangeDiagramView(activity, RtDiagramFragment.this);
							rangeView.setData(stockItem, data);
						} else
							rangeView.setData(stockItem, data);
					}

					refreshView();
					dataLoaded = true;

					// A new poll thread is started on each successful diagram response. It runs
					// until pushRunning is cleared or a newer poll thread replaces it, and it sleeps
					// pushIntervalMs between checks.
					if (useDotDiagram) {
						// Replacing the reference makes the previous thread's identity check fail,
						// so it exits after its current sleep, and only one thread keeps posting
						// checks.
						pushThread = null;
						pushThread = new Thread(new Runnable() {
							@Override
							public void run() {
								// The thread never sends anything itself; it posts the check to
								// handler so that the flags are read and written on the handler's
								// thread.
								while (true == pushRunning && pushThread == Thread.currentThread()) {
									handler.post(new Runnable() {
										@Override
										public void run() {
									// All three conditions must hold. With pushIntervalMs at 3000
									// and the last push 2500 ms ago, a pending push waits for a
									// later check.
									if (requestInFlight == false && true == pushPending && (System.currentTimeMillis() - lastPushTime > pushIntervalMs)) {
										requestInFlight = true;
										pushPending = false;
										requestType = 3;

										lastPushTime = System.currentTimeMillis();
										sendRequest(false);
									}
										}
									});
									try {
										Thread.sleep(pushIntervalMs);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}
							}
						});
						// Set before start, otherwise the new loop's first test would fail and the
						// thread would end at once.
						pushRunning = true;
						pushThread.start();
					}

				} catch (Exception e) {
					// Any parse or settings failure shows GET_DATA_ERROR; requestInFlight was
					// already cleared above.
					e.printStackTrace();
					errorMessage=messages.getProperty("GET_DATA_ERROR");
					refreshView();
					return;
				}

			} else if (2 == msg.what) {
				// 商品切換
				if (chartContainer != null) {
					// The title row is found by the id 90001 that refreshView gives it, and it is
					// rebuilt with the current stockItem.
					LinearLayout titleLayout = (LinearLayout) chartContainer.findViewById(90001);
					titleLayout.removeAllViews();
					fillTitleLayout(titleLayout);

					// Only the range chart redraws here; onPairSelected sends message 2 only when
					// dot mode is off.
					if (rangeView != null)
						rangeView.refresh();

				}
			} else if (3 == msg.what) {

				// An error reply shows nothing and falls through to clear requestInFlight.
				if(result.status !=0||result.subStatus !=0){
					if (null!=result.message&&!result.message.equals(""))
						;
				}
				else if( null!=result.content && result.content.length > 0)
				{
					PriceSeries newData = TelegramDataParser.parseTicks(stockItem, result.content);

					// If the view's total tick count is at most the held ticks plus the new ones,
					// the data is reloaded from the start. Example: a total of 500, 480 held and
					// 30 new gives 500 <= 510, so a full reload is sent.
					if (true == pushRunning && null != dotView && dotView.getTotalTickCount() <= dotView.getData().tickCount + newData.tickCount)
					{
						requestType = 1;
						sendRequest(true);
						return;
					}
					else
					{
						// 成功接收新的tick，顯示更新資料
						if (dotView == null) {
							// Ticks with no dot view to receive them are reported as a data error.
							errorMessage=messages.getProperty("GET_DATA_ERROR");
							refreshView();
						} else {
							// The title is redrawn before the ticks are appended, so that the time
							// shown matches the latest quote.
							LinearLayout titleLayout = (LinearLayout) chartContainer.findViewById(90001);
							titleLayout.removeAllViews();
							fillTitleLayout(titleLayout);
							dotView.updateData(newData);
						}
					}
				}
				else
				{
					if (null!=result.message&&!result.message.equals(""))
						;
				}
				// Cleared on every other type-3 outcome, including error and empty content, so the
				// push thread can send again. A full reload leaves it set until its diagram reply
				// arrives. If this line is skipped, the push loop stops sending for good.
				requestInFlight = false;
			}
		}
	};

	/**
	 * Builds the title row: the name, the quote time and, in landscape, the prev/next buttons. The
	 * name gets the screen width minus the time text's width at scaled size 18; a 1080 px screen
	 * with a 180 px time leaves 900 px.
	 */
	private void fillTitleLayout(LinearLayout titleLayout) {

		int nameWidth = (int) ViewUtil.getScreenWidth(activity);
		if (titleLayout != null)
			titleLayout.removeAllViews();

		String timeStr = "";
		// All three time parts are needed; otherwise the time is empty and the name gets the full
		// screen width.
		if (stockItem.hour != null && stockItem.minute != null && stockItem.second != null) {
			timeStr = stockItem.hour + ":" + stockItem.minute + ":" + stockItem.second;
			int timeWidth = (int) ViewUtil.measureTextWidth(timeStr, (int) ViewUtil.getScaledTextSize(activity, 18));
			nameWidth = (int) ViewUtil.getScreenWidth(activity) - timeWidth;
		}

		int txtColor = StockColorUtil.getStockColor(stockItem);
		// Index, futures and options show only the name, sized by getFitTextSize. Other
		// instruments show "name(code)" through setFitText.
		if (STKItem.isIndex(stockItem) || STKItem.isFutures(stockItem) || STKItem.isOptions(stockItem)) {
			TextView nameTxt = new TextView(activity);
			nameTxt.setTextSize((int) ViewUtil.getFitTextSize(nameTxt, stockItem.name, nameWidth, 18.0f));
			nameTxt.setText(stockItem.name);
			nameTxt.setTextColor(txtColor);
			nameTxt.setGravity(Gravity.CENTER);
			titleLayout.addView(nameTxt);
		} else {
			TextView nameTxt = new TextView(activity);
			int fontSize = (int) ViewUtil.getScaledTextSize(activity, 18);
			ViewUtil.setFitText(nameTxt, stockItem.name + "(" + stockItem.code + ")", nameWidth, fontSize, txtColor);
			nameTxt.setGravity(Gravity.CENTER);
			titleLayout.addView(nameTxt);

		}
        LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
        		LinearLayout.LayoutParams.WRAP_CONTENT);

        // Weight 1 lets the time text take the remaining width, which pushes the buttons to the
        // right edge.
        params3.weight = 1.0f;

		TextView txtTime = ViewUtil.createTextView(activity, timeStr, 18, true, 2, Color.WHITE, false, -999,
				Gravity.RIGHT);
        titleLayout.addView(txtTime,params3);

		// 向前 向後鍵
        LinearLayout.LayoutParams params6 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
        		LinearLayout.LayoutParams.WRAP_CONTENT);

        // The buttons are square at one fifteenth of the screen width, 72 px on a 1080 px screen.
        params6.width = (int) (ViewUtil.getScreenWidth(activity) / 15.0f);
        params6.height = (int) (ViewUtil.getScreenWidth(activity) / 15.0f);
		if (landscape) {
	        prevButton = new Button(activity);
	        // With one item or none the button is hidden, but it is still created and added.
	        if (stockList.size() <= 1)
	        	prevButton.setVisibility(View.GONE);
	        styleButton(prevButton);

	        ViewUtil.setFitText(prevButton, activity.getResources().getString(StringIds.menu_header_pre), (int) ViewUtil.getScaledTextSize(activity, 78),
	        		ViewUtil.getScaledTextSize(activity, 15), Color.WHITE);

			prevButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
                    if (navigator != null)
                        navigator.showPrevious();
				}
			});

	        nextButton = new Button(activity);
	        if (stockList.size() <= 1)
	        	nextButton.setVisibility(View.GONE);
	        styleButton(nextButton);
			ViewUtil.setFitText(nextButton, getResources().getString(StringIds.menu_header_next), (int) ViewUtil.getScaledTextSize(activity, 78),
					ViewUtil.getScaledTextSize(activity, 15), Color.WHITE);
			nextButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
                    if (navigator != null)
                        navigator.showNext();
				}
			});
			titleLayout.addView(prevButton, params6);
			titleLayout.addView(nextButton, params6);
		}
	}

	/**
	 * Picks one of three request kinds from the mode and market type. Nothing is sent, and
	 * requestInFlight is not set, when stockItem has no market type. resetStartTime makes the tick
	 * requests start from the beginning, ignoring the dot view's position.
	 */
	private void sendRequest(boolean resetStartTime) {

		if (null != stockItem.marketType)
		{
			// Set before branching, so every request sent from here blocks the poll check until
			// its reply is handled.
			requestInFlight = true;
			if (useDotDiagram)
			{
				// "0" and empty strings ask for ticks from the start; an existing dot view
				// supplies its next index, date, start time and count so that the request
				// continues from there.
				String nextIDX = "0";
				String date = "";
				String time_start = "";
				String nextCount = "";
				if(dotView != null && !resetStartTime) {
					nextIDX = Integer.toString(dotView.getNextIDX());
					date = dotView.getData().date;
					time_start = dotView.getData().startTime;
					nextCount = Integer.toString(dotView.getData().nextCount);
				}

				PublishTelegram.getInstance().send(PublishTelegram.getInstance().getChannel(stockItem.code, true),
						RequestBuilder.getInstance().buildTickRequest(stockItem.code, stockItem.marketType, true,
								nextIDX,
								time_start, date, nextCount), telegramCallback);
			}
			else if (stockItem.marketType.equals("11") || stockItem.marketType.equals("12") || stockItem.marketType.equals("13"))
			{
				String nextIDX = "0";
				String date = "";
				String time_start = "";
				String nextCount = "";

				if(dotView != null && !resetStartTime) {
					nextIDX = Integer.toString(dotView.getNextIDX());
					date = dotView.getData().date;
					time_start = dotView.getData().startTime;
					nextCount = Integer.toString(dotView.getData().nextCount);
				}
				PublishTelegram.getInstance().send(PublishTelegram.getInstance().getChannel(stockItem.code, true),
						RequestBuilder.getInstance().buildMarketTickRequest(true,
								stockItem.code, stockItem.marketType,  nextIDX, time_start, date, nextCount), telegramCallback);
			}
			else
			{
				// The date is year, month and day concatenated. The start time is 090000 for
				// market types "01", "02" and "06" and 080000 for the others; the end time is
				// 200000 in both cases.
				requestParams.delete(0, requestParams.length());
				requestParams.append(stockItem.year);
				requestParams.append(stockItem.month);
				requestParams.append(stockItem.day);

				requestTail.delete(0, requestTail.length());
				requestTail.append(requestParams.toString());

				if (stockItem.marketType.equals("01") || stockItem.marketType.equals("02") || stockItem.marketType.equals("06")) {
					requestParams.append("090000");
					requestTail.append("200000");
				} else {
					requestParams.append("080000");
					requestTail.append("200000");
				}
				// Set here as well, so a range reply is handled by the diagram branch whatever
				// code the caller left.
				requestType = 1;
				PublishTelegram.getInstance().send(PublishTelegram.getInstance().getChannel(stockItem.code, true),
						RequestBuilder.getInstance().buildRangeRequest(stockItem.code, stockItem.marketType + stockItem.type, "1",
								requestParams.toString(), requestTail.toString(), "270"), telegramCallback);
			}
		}
	}

    /**
     * Stores the navigator statically, so a single registration serves every instance.
     */
    public static void setNavigator(PageNavigator canRtDiagram) {
        navigator = canRtDiagram;
    }

    /**
     * Writes a live quote into the bar for the previous minute. The trade time's last six
     * characters are read as HHMMSS, and hour and minute are turned into minutes since the first
     * session's open, wrapping past midnight. Example: opening at 08:45 (525) with a quote at
     * 10:00 (600) gives 75, so the bar whose column 2 holds 74 is updated.
     */
    private void applyPriceUpdate(STKItem stockItem, PriceSeries data) {
		int[] time = new int[2];

		// Initialization
		time[0] = Integer.parseInt(stockItem.tradeTime.substring(stockItem.tradeTime.length() - 6, stockItem.tradeTime.length() - 4)); // Get
		// hour
		time[1] = Integer.parseInt(stockItem.tradeTime.substring(stockItem.tradeTime.length() - 4, stockItem.tradeTime.length() - 2)); // Get
		// minute

		int now = time[0] * 60 + time[1];
		int open = data.sessionTimes[0][0] * 60 + data.sessionTimes[0][1];

		// A time before the open counts as the next day: at 00:30 with an 08:45 open, 1440 - 525 +
		// 30 gives 945.
		if(now < open) {
			now = 1440 - open + now;
		} else {
			now = now - open;
		}

		boolean hasFound = false;
		int len = data.ticks == null ? 0 : data.ticks.length;

		// Scans backwards from the last row down to the second and stops at the first match.
		for (int i = 1; i < len; i++) {
			if ((int) data.ticks[len - i][2] == (now - 1)) {

				// Columns 3 to 6 receive deal, high, low and volume; a null quote field leaves its
				// column unchanged.
				if (null != stockItem.deal)
					data.ticks[len - i][3] = Double.parseDouble(stockItem.deal);
				if (null != stockItem.high)
					data.ticks[len - i][4] = Double.parseDouble(stockItem.high);
				if (null != stockItem.low)
					data.ticks[len - i][5] = Double.parseDouble(stockItem.low);
				if (null != stockItem.volume)
					data.ticks[len - i][6] = Double.parseDouble(stockItem.volume);

				hasFound = true;

				break;
			}
		}

		// The view is redrawn only when a matching bar was found.
		if(hasFound)
		{
			dotView.updateData(data);
		}
	}

	/**
	 * Overlays a translucent info button in the frame's bottom-right corner; tapping it opens the
	 * trade info dialog for the current code.
	 */
	private void addInfoButton(FrameLayout layout) {
        LinearLayout buttonLayout = new LinearLayout(activity);
        
        ImageButton button = new ImageButton(activity);
        button.setImageResource(DrawableRes.tendy_info);
        button.setBackgroundColor(0x70000000);
        button.setAlpha(120);
        
        button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				TradeManager.TradeInfoDialog.show(activity, 1, stockItem.code);
			}
        });
        buttonLayout.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        buttonLayout.addView(button, params);
        
        layout.addView(buttonLayout);
	}

	/**
	 * Rebuilds the whole container from the current state: the title row, an optional delay hint,
	 * then the chart or a red message. rootView must already be inflated by onCreateView.
	 */
	private void refreshView() {
        if(chartContainer != null){
            // The previous container is emptied before the field is read again from rootView, so
            // views from the last build are released.
            chartContainer.removeAllViews();
        }

		chartContainer = (LinearLayout) rootView.findViewById(IdRes.rt_layout);
		if(true == realtimeSupported) {
			// The frame is reused across rebuilds and emptied so that the range chart and the info
			// button are not added twice.
			if(null == chartFrame) {
				chartFrame = new FrameLayout(activity);
				chartFrame.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			} else {
				chartFrame.removeAllViews();
			}
		}

		LinearLayout titleLayout = new LinearLayout(activity);
		titleLayout.setOrientation(LinearLayout.HORIZONTAL);
		// This id is how the handler's type-2 and type-3 branches find the title row to redraw.
		titleLayout.setId(90001);
        titleLayout.setTag("titleLayout");
		fillTitleLayout(titleLayout);
		chartContainer.addView(titleLayout);

        if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            host.setTitleBarVisible(true);
        }

		// Consumes the shared AppState reset flag.
		if (AppState.needReset)
			AppState.needReset = false;

		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		param.weight = 1;

		if(null == chartContainer)
			return;

		// In landscape, a missing chart view ends the build after the title and hint, leaving the
		// container without a chart until the reply arrives.
		if (true == landscape) {
			// The delay hint is shown when STKItem.isShStock holds together with
			// GlobalConfig.isShLevel2, or when isHkStock holds together with isHkLevel2.
			boolean needDelay = (STKItem.isShStock(stockItem) && GlobalConfig.isShLevel2()) || (STKItem.isHkStock(stockItem) && GlobalConfig.isHkLevel2());
			if (needDelay) {
				LayoutInflater inflater = activity.getLayoutInflater();

				View delay_msg = inflater.inflate(LayoutIds.finance_list_delay_msg, null);

				((TextView) delay_msg.findViewById(IdRes.delay_text_msg)).setText(messages.getProperty("FINANCE_LIST_DELAY_HINT"));
				chartContainer.addView(delay_msg);
            }

			// A chart needs no error, a known market type and hasStock.
			if (errorMessage == null && stockItem.marketType != null && true == hasStock) {

                if (useDotDiagram){
	                if (dotView == null)
	                    return;
	                chartContainer.addView(dotView, param);
                }
                else {
                    if (rangeView == null)
                        return;

                    // The range chart goes inside chartFrame with the info button only when
                    // realtime is supported.
                    if(true == realtimeSupported) {
	                    chartFrame.addView(rangeView);
	                    addInfoButton(chartFrame);
                        chartContainer.addView(chartFrame, param);
                    } else
                        chartContainer.addView(rangeView, param);

                }
            } else {
	            LinearLayout.LayoutParams param2 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
	                    LayoutParams.WRAP_CONTENT);
	            param2.weight = 1;
	            param2.gravity = Gravity.CENTER;

                // In dot mode, a known market type without hasStock shows the unsupported-function
                // text; every other case shows errorMessage.
                if (stockItem.marketType != null && useDotDiagram && !hasStock) {
                    chartContainer.addView(ViewUtil.createTextView(activity, messages.getProperty("NO_SUPPORT_PRODUCT_FUNCTION"), 18, true, 2,
                                    Color.RED, false, -999, Gravity.CENTER), param2);
                } else {
                chartContainer.addView(ViewUtil.createTextView(activity, errorMessage, 18, true,
								2, Color.RED, false, -999, Gravity.CENTER),
	                    param);
                }

			}

		} else {

            // Portrait repeats the landscape rules, without the frame and info button, and uses
            // createLabel for its messages.
            boolean needDelay = (STKItem.isShStock(stockItem) && GlobalConfig.isShLevel2()) || (STKItem.isHkStock(stockItem) && GlobalConfig.isHkLevel2());
            if (needDelay) {
                LayoutInflater inflater = activity.getLayoutInflater();

                View delay_msg = inflater.inflate(LayoutIds.finance_list_delay_msg, null);

                ((TextView) delay_msg.findViewById(IdRes.delay_text_msg)).setText(messages.getProperty("FINANCE_LIST_DELAY_HINT"));
                chartContainer.addView(delay_msg);
            }

            if (errorMessage == null && stockItem.marketType != null && true == hasStock && true == hasStock) {
                if (useDotDiagram)
                    chartContainer.addView(dotView, param);
                else
                    chartContainer.addView(rangeView, param);

			} else {
				LinearLayout.LayoutParams param2 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
						LayoutParams.WRAP_CONTENT);
				param2.weight = 1;
				param2.gravity = Gravity.CENTER;

                if (stockItem.marketType != null && useDotDiagram && !hasStock) {
                    chartContainer.addView(ViewUtil.createLabel(activity, messages.getProperty("NO_SUPPORT_PRODUCT_FUNCTION"), 18,
                            Color.RED, -999, Gravity.CENTER), param2);
				} else {
					LinearLayout.LayoutParams param3 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
							LayoutParams.MATCH_PARENT);
                    chartContainer.addView(ViewUtil.createLabel(activity, errorMessage, 18, Color.RED, -999, Gravity.CENTER),
                            param3);
				}

			}
		}
	}

	/**
	 * Replaces the instrument and recomputes the chart mode only; it sends no request and does not
	 * redraw.
	 */
	@Override
	public void onItemSelected2(STKItem stockitem) {
		stockItem = stockitem;

		setDelayFlag((STKItem.isIndex(stockItem)));

		// The dot diagram is used for market types 05, 10, 11, 12 and 13, or for codes listed in
		// STKItem.tickCodes. The same rule appears in onDataLoaded and onResume, and all three must
		// agree.
		if (null!=stockitem.marketType && (stockitem.marketType.equals("05") || stockitem.marketType.equals("10") || stockitem.marketType.equals("11") || stockitem.marketType.equals("12") || stockitem.marketType.equals("13"))) {
			useDotDiagram = true;
		}
		else
		{
			if (PropertyLoader.containsCode(stockitem.code, STKItem.tickCodes))
				useDotDiagram = true;
			else
				useDotDiagram = false;
		}
	}

	public void setDelayFlag(boolean needDelay) {
	}

	/**
	 * The compact-button setting selects a smaller scaled text size and a different transparent
	 * background.
	 */
	public void styleButton(Button data_btn) {
		if (FunctionUtil.useCompactButton(activity)) {
			data_btn.setTextSize(ViewUtil.getScaledTextSize(activity, 12));
			data_btn.setBackgroundResource(DrawableRes.phn_btn_selector_transparent_3);
		} else
			data_btn.setBackgroundResource(DrawableRes.phn_btn_selector_transparent);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getActionBar().refresh();

	}

	/**
	 * A fresh start reads the item, position, list and fromStockMain from the shared bundle and
	 * config; a restore reads the keys written by onSaveInstanceState.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (null == savedInstanceState) {
			Bundle bundle = FunctionUtil.getSharedBundle();
			stockItem = (STKItem) bundle.getParcelable(ArgumentKeys.Keys.STOCK_ITEM);
			stockPosition = bundle.getInt(ArgumentKeys.Keys.ITEM_POSITION);
			stockList = bundle.getParcelableArrayList(ArgumentKeys.Keys.ITEM_SET);
			fromStockMain = config.getBoolean("isStockMainCome");
		} else {
			stockItem = savedInstanceState.getParcelable("stkItem");
			stockPosition = savedInstanceState.getInt("ItemPosition");
			stockList = savedInstanceState.getParcelableArrayList("ItemSet");
		}

		// Code 0 means the first reply is handled as a quote query.
		requestType = 0;
		errorMessage = null;
		rangeView = null;
		dotView = null;
		// Clearing this ends any poll thread still running from an earlier load.
		pushRunning = false;

		messages = PropertyLoader.getMessages();

		if (true == restoreOrientation && activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			restoreOrientation = false;
		}
	}

	/**
	 * Drops one chart view, the range view first, and clears the error. It also removes every
	 * pending message and posted runnable, including poll checks, so that stale replies are not
	 * drawn.
	 */
	@Override
	public void onRefresh() {
        if (rangeView != null) {
            rangeView = null;
        } else if (dotView != null) {
            dotView = null;
        }
		errorMessage = null;

		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        pendingListener = true;
		super.onCreateView(inflater, container, savedInstanceState);

		rootView = inflater.inflate(LayoutIds.classical_rtdiagram, container, false);
		// Only landscape builds the view at once; portrait waits for the first reply to call
		// refreshView.
		if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			// handle landscape
			landscape = true;
            host.setTitleBarVisible(false);
			getActionBar().refresh();
			refreshView();
		}

		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Cancels the instrument's channel; stockItem must still be set here.
		PublishTelegram.getInstance().cancel(PublishTelegram.getInstance().getChannel(stockItem.code, false));

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDetach() {
		super.onDetach();
        // Clearing pushRunning ends the poll thread after its current sleep.
        chartFrame = null;
        pushRunning = false;
	}

	/**
	 * Outside dot mode the new quote only redraws the title, through message 2. In dot mode the
	 * current bar is patched at once, and the pending flag lets the next poll check fetch new
	 * ticks.
	 */
	@Override
	public void onPairSelected(STKItem stockItemP, STKItem underlyingStockItem) {
		stockItem = stockItemP;
		if (!useDotDiagram)
			handler.sendEmptyMessage(2);
		else {
			if (dotView != null)
				applyPriceUpdate(stockItemP, dotView.getData());

			pushPending = true;
		}
	}


	@Override
	public void onDataLoaded() {

		// Dropping the range view makes the next diagram reply build a new one.
		if (null != rangeView)
			rangeView = null;

		if (null != stockItem && stockItem.marketType != null)
			hasStock = true;

		if (null != stockItem) {
			if (true == hasStock && stockItem.error == null) {
				// Dot-mode market types also read "RTDiagram_Push_Delay_Time" for the poll
				// interval.
				if (null!=stockItem.marketType && (stockItem.marketType.equals("05") || stockItem.marketType.equals("10") || stockItem.marketType.equals("11") || stockItem.marketType.equals("12") || stockItem.marketType.equals("13"))) {
					Bundle reqType = new Bundle();
					reqType.putString("CODE", stockItem.code);
					reqType.putString("MARKET_TYPE", stockItem.marketType);
					reqType.putString("TYPE", stockItem.type);
					// get delay time.
					String[] rtSetting = FunctionUtil.getProductSettings(activity, reqType, "RTDiagram_Push_Delay_Time");

					useDotDiagram = true;
					if (null != rtSetting && rtSetting.length > 0) {
						// The setting is in seconds: "5" gives 5000 ms.
						pushIntervalMs = Integer.parseInt(rtSetting[0]);
						pushIntervalMs = pushIntervalMs * 1000;
					}
				}
				else
				{
					if (PropertyLoader.containsCode(stockItem.code, STKItem.tickCodes))
						useDotDiagram = true;
					else
						useDotDiagram = false;
				}

                // Only the progress is shown here; the request itself is sent further down, and
                // only if the channel is subscribed.
                host.showProgress();

			} else {
				// Without a market type, or with an item error, the error text, if any, is shown
				// at once.
				if (null != stockItem.error)
					errorMessage = stockItem.error;
				refreshView();
			}
		}

		// 顯示暫停交易使用訊息

		if (null != stockItem && null == stockItem.error && true == haltDialogShown) {
			// A trading halt is read from the lowest bit of statusFlags, parsed as a long, and the
			// dialog also needs a halt start time.
			if (null != stockItem.statusFlags && (Long.valueOf(stockItem.statusFlags).longValue() & 0x1L) == 0x1L && null != stockItem.haltStartTime) {
				// The flag is static and is set false here only, so the halt dialog appears at
				// most once per process, across all instances.
				haltDialogShown = false;

				// HHMMSS is formatted as HH:MM:SS, for example "093000" becomes "09:30:00".
				String startTime = stockItem.haltStartTime.substring(0, 2) + ":" + stockItem.haltStartTime.substring(2, 4) + ":" + stockItem.haltStartTime.substring(4);
				String endTime = "未定";
				try {
					// A null resume time, "999999", or a string that fails to format keeps the
					// default end text.
					if (null != stockItem.resumeTime && !stockItem.resumeTime.equals("999999"))
						endTime = stockItem.resumeTime.substring(0, 2) + ":" + stockItem.resumeTime.substring(2, 4) + ":"
								+ stockItem.resumeTime.substring(4);
				} catch (Exception e) {
				}

				StringBuffer sb = new StringBuffer();
				sb.append("暫停時間：").append(startTime).append('\n');
				sb.append("恢復時間：").append(endTime).append('\n');

				new AlertDialog.Builder(activity).setTitle("此商品暫停交易").setMessage(sb.toString())
						.setPositiveButton("確定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int whichButton) {
								dialog.dismiss();
							}
						}).setOnCancelListener(new OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								dialog.dismiss();
							}
						}).show();

			}
		}

		// The chart is loaded only when the instrument's push channel is subscribed; stockItem
		// must be non-null at this point.
		PushManager pushMan = PushManager.getInstance();
		// check need push
		if (true == pushMan.isSubscribed(PublishTelegram.getInstance().getChannel(stockItem.code, true)))
		{
			requestType = 1;
			sendRequest(true);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// Recomputes hasStock and the chart mode with the same rule as onItemSelected2 and
		// onDataLoaded.
		if (null != stockItem && stockItem.marketType != null)
			hasStock = true;
		if (null != stockItem && null!=stockItem.marketType && (stockItem.marketType.equals("05") || stockItem.marketType.equals("10") || stockItem.marketType.equals("11") || stockItem.marketType.equals("12") || stockItem.marketType.equals("13"))) {
			useDotDiagram = true;
		}
		else
		{
			if (PropertyLoader.containsCode(stockItem.code, STKItem.tickCodes))
				useDotDiagram = true;
			else
				useDotDiagram = false;
		}

		// Only a page opened from the stock main screen reloads on resume, and only when its
		// channel is subscribed.
		if (true == fromStockMain) {
			PushManager pushMan = PushManager.getInstance();
			// check need push
			if (true == pushMan.isSubscribed(PublishTelegram.getInstance().getChannel(stockItem.code, true)))
			{
				requestType = 1;
				sendRequest(true);
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// These keys must match those read back in onCreate.
		outState.putParcelable("stkItem", stockItem);
		outState.putInt("ItemPosition", stockPosition);
		outState.putParcelableArrayList("ItemSet", stockList);
	}

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Landscape rebuilds the whole view; portrait only hides the prev/next buttons and leaves
        // the current layout in place. A forwarded orientation goes to the dot view when in dot
        // mode with a known market type, otherwise to the range view if there is one.
        super.onConfigurationChanged(newConfig);

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // handle landscape
            landscape = true;
            host.setTitleBarVisible(false);
            getActionBar().refresh();
            refreshView();

        } else {
            // handle portrait
            landscape = false;

            host.setTitleBarVisible(true);
            getActionBar().refresh();

            if (null != prevButton && null != nextButton) {
                prevButton.setVisibility(View.GONE);
                nextButton.setVisibility(View.GONE);
				}
        }

        // Set when the rotation was forced in onCreate. The flag is consumed here and that rotation is
        // not forwarded to the views.
        if (true == restoreOrientation) {
            restoreOrientation = false;
        } else {
            // 行情頁轉向處理
            if (null!=stockItem.marketType && useDotDiagram && dotView != null)
                dotView.onOrientationChanged(newConfig.orientation);
            else if (rangeView != null)
                rangeView.onOrientationChanged(newConfig.orientation);
        }

    }

    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        activity.setRequestedOrientation(requestedOrientation);
    }
}
