/*
 * Shows the chosen stock's day of broker net buying and net selling as two lists under dated
 * headers. A request named "SpNewWDealer" is sent for stkId, either as a text telegram in
 * simulated mode or as a raw telegram otherwise. The callback for that request parses the reply
 * into the shared response field and posts message 0 to uiHandler. The handler then shows either
 * the lists or the no-data text and hands the same response to both adapters: "1" for the buy list
 * and "2" for the sell list. Each adapter keeps only the items whose "t" equals its type.
 */
package com.drateto.function.dividend;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.drateto.network.TelegramCallback;
import com.drateto.network.TelegramResponse;
import com.drateto.telegram.request.RequestBuilder;
import com.drateto.function.IdRes;
import com.drateto.function.LayoutIds;
import com.drateto.function.util.FunctionUtil;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.GlobalConfig;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.variable.utility.StockItemUtil;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.variable.utility.ViewUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**券商進出
 * @see LayoutIds#native_sp_new_w_dealer
 * @see LayoutIds#sp_new_w_dealer_item
 */
public class NetDealerPage extends NativePage {
private static String TAG = NetDealerPage.class.getSimpleName();
private static boolean DEBUG = false;
private View rootView;
private String stkId;
/**
 * Last parsed reply, written by the callbacks and read by uiHandler. It is null when nothing has
 * been parsed or the stock has just changed.
 */
private JSONObject response;
private LinearLayout contentLayout;
/**
 * Width of each header column, a fifth of the screen width (1080 px gives 216 px).
 */
private int columnWidth = 0;
/**
 * Header text size, 12 scaled by ViewUtil.getScaledSize and set in onCreateView.
 */
private int textSize2 ;
private TextView netBuyDateText, netSellDateText;
private ListView netBuyList, netSellList;
private DealerAdapter buyAdapter, sellAdapter;
private View notSupportView;

/**
 * Callback for the text telegram. Only a zero status, a zero error code and a result code of "000"
 * lead to parsing. Every outcome ends by posting message 0, so the handler always redraws.
 */
private TelegramCallback dealerCallback = new TelegramCallback() {
	@Override
	public void onResponse(TelegramResponse telegramData) {
		String rc = ParserTelegram.parseResultCode(telegramData.content);
		if(telegramData.statusCode==0 &&
				telegramData.errorCode==0 && rc.equals("000")) {
			if(DEBUG) Log.d(TAG, "telegramData.content="+telegramData.content);
			try {
				// A body that is not valid JSON leaves response null, so the handler shows the
				// no-data text.
				response = new JSONObject(new String(telegramData.content));
			} catch (JSONException e) {
				e.printStackTrace();
				response = null;
			}
			uiHandler.sendEmptyMessage(0);
		} else {
			ToastUtil.showMessage(activity, telegramData.message);
			Message msg = uiHandler.obtainMessage();
	        msg.what = 0;
	        uiHandler.sendMessage(msg);
		}
	}
	@Override
	public void onTimeout() {
		ToastUtil.showMessage(activity, textProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
		Message msg = uiHandler.obtainMessage();
        msg.what = 0;
        uiHandler.sendMessage(msg);
	}
};

/**
 * Callback for the raw telegram. It reads the reply from rawData, not from content, and tests the
 * result code on that text.
 */
private TelegramCallback dealerRawCallback = new TelegramCallback() {
	@Override
	public void onResponse(TelegramResponse TelegramResponse) {
		String raw = StockItemUtil.readString(TelegramResponse.rawData);
		String rc = ParserTelegram.parseResultCode(raw);
		if (TelegramResponse.statusCode == 0
				&& TelegramResponse.errorCode == 0
				&& rc.equals("000")) {
			if (DEBUG) Log.d(TAG, "telegramData.content=" + TelegramResponse.content);
			try {
				response = new JSONObject(StockItemUtil.readString(TelegramResponse.rawData));
			} catch (JSONException e) {
				e.printStackTrace();
				response = null;
			}
			uiHandler.sendEmptyMessage(0);
		} else {
			// Clearing response before posting makes the handler show the no-data text on a failed
			// reply.
			response = null;
			ToastUtil.showMessage(activity, TelegramResponse.message);
			Message msg = uiHandler.obtainMessage();
	        msg.what = 0;
	        uiHandler.sendMessage(msg);
		}
	}

	// A timeout also posts message 0, so the handler redraws from whatever response holds.
	@Override
	public void onTimeout() {
		ToastUtil.showMessage(activity, textProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
		Message msg = uiHandler.obtainMessage();
        msg.what = 0;
        uiHandler.sendMessage(msg);
	}
};

/**
 * Runs the view updates on the looper of the thread that built this page, not on the thread that
 * delivers the callback. Message 0 is the only one it handles; any other is returned as unhandled.
 */
private Handler uiHandler = new Handler(new Handler.Callback() {
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			try {
				// The lists are shown only when the reply has a "root" object whose "rc" is "000".
				// A null response, a missing root or another code shows the no-data text.
				if(response!=null && response.has("root") &&
						response.getJSONObject("root").getString("rc").equals("000")) {
					
					contentLayout.setVisibility(View.VISIBLE);
					noDataText.setVisibility(View.GONE);

					
					// The header is its label plus root's "date", or "-" when the date is absent,
					// fitted to the full screen width.
					ViewUtil.fitTextWithColor(netBuyDateText, "當日買超 " + response.getJSONObject("root").optString("date", "-"), (int) ViewUtil.getScreenWidth(activity), textSize2, 0xFFFFAF00);
					ViewUtil.fitTextWithColor(netSellDateText, "當日賣超 " + response.getJSONObject("root").optString("date", "-"), (int) ViewUtil.getScreenWidth(activity), textSize2, 0xFFFFAF00);

					// Both adapters share one reply. Each one filters by "t", so the same items
					// array feeds both lists.
					buyAdapter.setData(response, "1");
					buyAdapter.notifyDataSetChanged();
					sellAdapter.setData(response, "2");
					sellAdapter.notifyDataSetChanged();
				} else {
					contentLayout.setVisibility(View.GONE);
					noDataText.setVisibility(View.VISIBLE);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				
				contentLayout.setVisibility(View.VISIBLE);
				noDataText.setVisibility(View.GONE);
			}
			break;
		default:
			return false;
		}
		return true;
	}
});

/**
 * A new stock drops the previous stock's reply, so old rows are not shown for it.
 */
@Override
public void onItemSelected2(STKItem item) {
	super.onItemSelected2(item);
	if (DEBUG) Log.d(TAG, "setSTKItem");
	// A null code becomes an empty id, so the request never carries null.
	if(item.code!=null)stkId = item.code;
	else stkId = "";
	response = null;
}

/**
 * On first creation the id comes from the "stkID" argument; after recreation it comes from the
 * saved bundle under the key saveState writes.
 */
@Override
public void restoreState(Bundle bundle) {
	super.restoreState(bundle);
	if (bundle == null) {
		stkId = getArguments().getString("stkID", "");
	} else {
		stkId = bundle.getString("stkID");
	}
}

@Override
public View onCreateView(LayoutInflater inflater, ViewGroup container,
		Bundle savedInstanceState) {
	textProperties = PropertyLoader.getMessageProperties(activity);
	configProperties = PropertyLoader.getConfigProperties(activity);
	// Integer division of the screen width by five sets each header cell's width.
	columnWidth = (int)ViewUtil.getScreenWidth(activity)/5;
	
	textSize2 = (int) ViewUtil.getScaledSize(getContext(), 12);
	
	rootView = inflater.inflate(LayoutIds.native_sp_new_w_dealer, container, false);
	rootView.setBackgroundColor(0xFF111416); // Window bg color

	//当日买超
	netBuyDateText = (TextView)rootView.findViewById(IdRes.net_buy_date_tv);

	netBuyDateText.setBackgroundColor(0xFF090A0B); // 日期框的背景顏色

	// Sets the header before any data arrives; the handler later adds the date.
	ViewUtil.fitTextWithColor(netBuyDateText, "當日買超 ", (int) ViewUtil.getScreenWidth(getContext()), textSize2, 0xFFFFAF00);
	
	LinearLayout netBuyLayout = (LinearLayout)rootView.findViewById(IdRes.net_buy_layout);
	netBuyLayout.setBackgroundColor(0xFF090A0B); // 欄位背景顏色

	ViewUtil.fitTextWithColor((TextView)rootView.findViewById(IdRes.net_buy_holder), "買超券商", columnWidth, textSize2, 0xFFA3AEB2);
	ViewUtil.fitTextWithColor((TextView)rootView.findViewById(IdRes.net_buy_buy), "買進", columnWidth, textSize2, 0xFFA3AEB2);
	ViewUtil.fitTextWithColor((TextView)rootView.findViewById(IdRes.net_buy_sell), "賣出", columnWidth, textSize2, 0xFFA3AEB2);
	ViewUtil.fitTextWithColor((TextView)rootView.findViewById(IdRes.net_buy_net), "買超", columnWidth, textSize2, 0xFFA3AEB2);
	
	netBuyList = (ListView)rootView.findViewById(IdRes.net_buy_listview);
	buyAdapter = new DealerAdapter();
	netBuyList.setAdapter(buyAdapter);
	
	//当日卖超
	netSellDateText = (TextView)rootView.findViewById(IdRes.net_sell_date_tv);

	netSellDateText.setBackgroundColor(0xFF090A0B); // 日期框的背景顏色
	
	ViewUtil.fitTextWithColor(netSellDateText, "當日賣超 ", (int) ViewUtil.getScreenWidth(getContext()), textSize2, 0xFFFFAF00);
	
	LinearLayout netSellLayout = (LinearLayout)rootView.findViewById(IdRes.net_sell_layout);
	netSellLayout.setBackgroundColor(0xFF090A0B);  // 欄位背景顏色
	
	ViewUtil.fitTextWithColor((TextView)rootView.findViewById(IdRes.net_sell_holder), "賣超券商", columnWidth, textSize2, 0xFFA3AEB2);
	ViewUtil.fitTextWithColor((TextView)rootView.findViewById(IdRes.net_sell_buy), "買進", columnWidth, textSize2, 0xFFA3AEB2);
	ViewUtil.fitTextWithColor((TextView)rootView.findViewById(IdRes.net_sell_sell), "賣出", columnWidth, textSize2, 0xFFA3AEB2);
	ViewUtil.fitTextWithColor((TextView)rootView.findViewById(IdRes.net_sell_net), "賣超", columnWidth, textSize2, 0xFFA3AEB2);
	
	netSellList = (ListView)rootView.findViewById(IdRes.net_sell_listview);
	sellAdapter = new DealerAdapter();
	netSellList.setAdapter(sellAdapter);
	
	contentLayout = (LinearLayout)rootView.findViewById(IdRes.content_layout);
	noDataText = (TextView)rootView.findViewById(IdRes.no_data_text);
	// The no-data text is set here, but it is shown only by the handler.
	noDataText.setText(textProperties.getProperty("LISTVIEW_NO_DATA"));
	noDataText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.getScaledSize(activity, 16));
	
	// The view shown instead of the lists when the function check fails in simulated mode.
	notSupportView = rootView.findViewById(IdRes.view_not_support);
	notSupportView .setBackgroundColor(0xFF000000);
	((TextView)notSupportView.findViewById(IdRes.text)).setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.getScaledSize(activity, 16));
	((TextView)notSupportView.findViewById(IdRes.text)).setText(textProperties.getProperty("FUNCTION_NOT_SUPPORT_2"));
	return rootView;
}

@Override
public void onDestroyView() {
	super.onDestroyView();
	// Drops any pending redraw, so a reply that arrives after the view is gone does not touch
	// released views.
	uiHandler.removeCallbacksAndMessages(null);
}

/**
 * The data trigger for embedded pages; full pages (seeMore) also request in onStart.
 */
@Override
public void onDataLoaded() {
	super.onDataLoaded();
	// In simulated mode the request goes out only if FunctionUtil reports "100054" enabled for
	// this stock; otherwise the not-supported view replaces the lists.
	if(GlobalConfig.isSimulatedMode()) {
		if(FunctionUtil.isFunctionEnabled(activity, stockItem, "100054")) {
			contentLayout.setVisibility(View.VISIBLE);
			notSupportView .setVisibility(View.GONE);
			requestDealerData();
		} else {
			contentLayout.setVisibility(View.GONE);
			notSupportView .setVisibility(View.VISIBLE);
		}
	} else {
		    // Outside simulated mode the raw request is sent with no function check.
		    requestDealerDataRaw();
	}
}

@Override
public void onStart() {
	super.onStart();
	// A full page asks for its data itself when it starts, using the same branching as
	// onDataLoaded.
	if(seeMore) {
		if(GlobalConfig.isSimulatedMode()) {
			if(FunctionUtil.isFunctionEnabled(activity, stockItem, "100054")) {
				contentLayout.setVisibility(View.VISIBLE);
				notSupportView .setVisibility(View.GONE);
				requestDealerData();
			} else {
				contentLayout.setVisibility(View.GONE);
				notSupportView .setVisibility(View.VISIBLE);
			}
		} else {
				requestDealerDataRaw();
		}
	}
}

private void requestDealerData() {
	String telegram = RequestBuilder.getInstance().buildTelegram("SpNewWDealer", stkId);
	int errorCode = PublishTelegram.getInstance().send(telegram, dealerCallback);
	// A negative code means the telegram was not sent. The code's text is shown as a toast and the
	// host's progress indicator is hidden, since no callback will follow.
	if(errorCode<0) {
		ToastUtil.showMessage(activity, getResourceText(errorCode));
		host.hideProgress();
	}
}

private void requestDealerDataRaw() {
	String telegram = RequestBuilder.getInstance().buildRawTelegram("SpNewWDealer", stkId);

	// Sends on channel "S"; a negative return is reported with the same toast.
	int errorCode = PublishTelegram.getInstance().sendRaw("S", telegram, dealerRawCallback);
	if(errorCode<0) {
		ToastUtil.showMessage(activity, getResourceText(errorCode));
	}
}

@Override
public void saveState(Bundle bundle) {
	super.saveState(bundle);
	bundle.putString("stkID", stkId);
}


/**
 * Row views and the reply index the row shows. itemIndex is where position points in the full
 * items array.
 */
private class DealerHolder {
	int position;
	int itemIndex;
	TextView dealerText;
	TextView buyText;
	TextView sellText;
	TextView netText;
}

/**
 * Adapter for one list: the whole items array, plus the type that picks which items belong to this
 * list.
 */
private class DealerAdapter extends BaseAdapter {
	private JSONObject response;
	private JSONArray items;
	private String type;
	private int textSize;
	private ArrayList<Integer> matchedIndices;

	public void setData(JSONObject response, String type) {
		this.response = response;
		this.type = type;
		if (response != null) {
			try {
				// A missing "item" array leaves items null, so getCount returns 0 and rows draw
				// nothing.
				items = response.getJSONObject("root").getJSONArray("item");
			} catch (JSONException e) {
				items = null;
			}
		}
		textSize = (int) ViewUtil.getScaledSize(activity, 14);
	}
	
	// Collects the indices of the items whose "t" matches the adapter type ("1" buy, "2" sell).
	@Override
	public int getCount() {
		// The index list is rebuilt on every call. getView relies on it, so the list view's call
		// to getCount must come before getView. For example, with "t" values "1", "2", "1", the
		// buy adapter counts 2 with indices 0 and 2, and the sell adapter counts 1 with index 1.
		// Any other type counts 0.
		int itemCount = 0;
		try {
			if(items!=null && type!=null) {
				matchedIndices = new ArrayList<Integer>();
				if(type.equals("1")) {
					for(int i=0; i<items.length(); i++) {
						if(items.getJSONObject(i).optString("t").equals("1")) {
							itemCount ++;
							matchedIndices.add(i);
						}
					}
				} else if(type.equals("2")) {
					for(int i=0; i<items.length(); i++) {
						if(items.getJSONObject(i).optString("t").equals("2")) {
							itemCount ++;
							matchedIndices.add(i);
						}
					}
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
			itemCount = 0;
		}
		return itemCount;
	}

	@Override
	public Object getItem(int position) {
		// No row object is exposed; rows read the JSON items directly.
		return null;
	}

	/**
	 * The row position doubles as its id.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Maps a list position to a reply item through matchedIndices, then fills the four columns.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DealerHolder holder;
		// Styling and height are set only when a row is inflated; recycled rows keep them and only
		// update position and itemIndex.
		if (convertView == null) {
			holder = new DealerHolder();
			convertView = activity.getLayoutInflater().inflate(
					LayoutIds.sp_new_w_dealer_item, parent, false);
			holder.dealerText = ((TextView) convertView.findViewById(
					IdRes.item_dealer));
					
			
			holder.dealerText.setTextColor(0xFFE1E1E1); //文字顏色
			
			holder.dealerText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

			holder.buyText = ((TextView) convertView.findViewById(
					IdRes.item_buy));
			
			holder.buyText.setTextColor(0xFFE1E1E1);  //文字顏色
			
			
			holder.buyText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

			holder.sellText = ((TextView) convertView.findViewById(
					IdRes.item_sell));
		
			holder.sellText.setTextColor(0xFFE1E1E1);  //文字顏色
			holder.sellText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

			holder.netText = ((TextView) convertView.findViewById(
					IdRes.item_net));
	
			holder.netText.setTextColor(0xFFE1E1E1); //文字顏色

			holder.netText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

			holder.position = position;
			// When the index list is too short, itemIndex keeps its previous value, which is 0 for
			// a new holder.
			if(matchedIndices!=null && matchedIndices.size()>holder.position) {
				holder.itemIndex = matchedIndices.get(holder.position);
			}
			// The row height is fixed at 28 scaled units.
			convertView.getLayoutParams().height = (int) ViewUtil.getScaledSize(activity, 28);
			convertView.setBackgroundColor(0xFF111416);
			convertView.setTag(holder);
		} else {
			holder = (DealerHolder) convertView.getTag();
			holder.position = position;
			if(matchedIndices!=null && matchedIndices.size()>holder.position) {
				holder.itemIndex = matchedIndices.get(holder.position);
			}
		}
		
		// An index outside items throws JSONException, which is caught, so the row keeps whatever
		// text it already had.
		try {
			if(items!=null && items.getJSONObject(holder.itemIndex)!=null) {
				JSONObject jItem = items.getJSONObject(holder.itemIndex);
				// Keys "a" to "d" fill the dealer, buy, sell and net columns, each fitted to a
				// quarter of the screen width and showing "-" when a key is missing.
				ViewUtil.fitText(holder.dealerText, jItem.optString("a", "-"), (int) ViewUtil.getScreenWidth(activity)/4, textSize);
				ViewUtil.fitText(holder.buyText, jItem.optString("b", "-"), (int) ViewUtil.getScreenWidth(activity)/4, textSize);
				ViewUtil.fitText(holder.sellText, jItem.optString("c", "-"), (int) ViewUtil.getScreenWidth(activity)/4, textSize);
				ViewUtil.fitText(holder.netText, jItem.optString("d", "-"), (int) ViewUtil.getScreenWidth(activity)/4, textSize);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		
		return convertView;
	}
}
}
