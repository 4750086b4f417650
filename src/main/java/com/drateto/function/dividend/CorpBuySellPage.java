/*
 * Shows a stock's institutional buy/sell figures as a five-column list. A data load or page start
 * either sends a query telegram (simulated mode, only when the function is supported) or a publish
 * query; the matching callback parses the reply into responseJson and posts message 0. The handler
 * then either binds that JSON to CorpBuySellAdapter or shows the no-data label. The stock code
 * comes from the arguments, the saved state or the selected item, and is kept through saveState.
 * An optional footer hands the user off to a fuller view through the host's event dispatch.
 */
package com.drateto.function.dividend;

import com.drateto.function.BaseFragment;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CorpBuySellPage extends NativePage{
	
	private static String TAG = CorpBuySellPage.class.getSimpleName();
	/**
	 * When true, both callbacks log the raw telegram content before parsing it.
	 */
	private static boolean debugEnabled = false;
	
	private String functionId;
	
	private TextView titleView;
	
	private LinearLayout titleLayout;
	private ListView listView;
	private CorpBuySellAdapter adapter;
	
	private LinearLayout contentLayout;
	
	// information representing current stock
	private String stockId;

	private View rootView;
	private View notSupportView;
	
	/**
	 * Latest parsed reply. The callbacks write it, the handler reads it to fill the list, and
	 * onCreateView re-binds it if it is still set. It is cleared on stock change and after each
	 * load request.
	 */
	private JSONObject responseJson;
	
	/**
	 * Footer click handler. It first reports code 1002 to the grandparent fragment's
	 * onActivityResult, then asks the host to open the see-more event for the same stock. The
	 * config carries the stock id, the parcelable stock item, this page's fun_id and flags marking
	 * it as a see-more request with back navigation.
	 */
	private OnClickListener seeMoreListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			getParentFragment().getParentFragment().onActivityResult(1002, 0, null);
			
			Bundle event = new Bundle();	
			event.putString("FunctionEvent", "NewStockDetail_NativeSpCorp");
			event.putString("FunctionType", "EventManager");
			
			Bundle config = new Bundle();
			config.putString("stkID", stockId);
			config.putParcelable("stkItem", stockItem);
			config.putBoolean("isSeeMore", true);
			config.putBoolean("NewStockDetail", false);
			config.putBoolean("back", true);
			config.putString("fun_id", functionId);
			
			event.putBundle("Config", config);
			
			host.doFunctionEvent(event);
		}
	};
	
	/**
	 * Callback for the query-telegram path. It reads the reply from telegramData.content. Success
	 * needs errorCode 0, statusCode 0 and result code "000".
	 */
	private TelegramCallback detailCallback = new TelegramCallback() {

		@Override
		public void onTelegramReceived(TelegramResponse telegramData) {
			host.dismissProgress();

			String resultCode = ParserTelegram
					.parseResultCode(telegramData.content);

			// 判斷成功與否和資料是否正確
			if (telegramData.errorCode == 0
					&& telegramData.statusCode == 0
					&& resultCode.equals("000")) {
				if (debugEnabled) {
					Log.d(TAG, "telegramData.content="
							+ telegramData.content);
				}

				// A body that fails to parse leaves responseJson null, so the handler shows the
				// no-data label instead of the list.
				try {
					responseJson = new JSONObject(new String(telegramData.content));
				} catch (JSONException e) {
					e.printStackTrace();
					responseJson = null;
				}
				
				handler.sendEmptyMessage(0);
			} else {
				// The failure path still posts message 0, so the handler refreshes the view using
				// whatever responseJson currently holds.
				ToastUtil.showMessage(activity, telegramData.message);
				Message message = handler.obtainMessage();
				message.what = 0;
				handler.sendMessage(message);
			}
		}

		@Override
		public void onTimeout() {
			ToastUtil.showMessage(
					activity,
					textProperties
							.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
			Message message = handler.obtainMessage();
			message.what = 0;
			handler.sendMessage(message);
		}
	};
	
	/**
	 * Callback for the publish path. It differs from detailCallback in reading the reply from the
	 * raw telegramData.data bytes, converted to a string.
	 */
	private TelegramCallback corpCallback = new TelegramCallback() {

		@Override
		public void onTelegramReceived(TelegramResponse telegramData) {
			host.dismissProgress();

			String resultCode = ParserTelegram
					.parseResultCode(StockItemUtil
							.bytesToString(telegramData.data));

			// 判斷成功與否和資料是否正確
			if (telegramData.errorCode == 0
					&& telegramData.statusCode == 0
					&& resultCode.equals("000")) {
				if (debugEnabled) {
					Log.d(TAG, "telegramData.content="
							+ telegramData.content);
				}

				try {
					responseJson = new JSONObject(
							StockItemUtil
									.bytesToString(telegramData.data));
				} catch (JSONException e) {
					e.printStackTrace();
					responseJson = null;
				}
				
				handler.sendEmptyMessage(0);
			} else {
				// Clearing the reply on failure makes the handler show the no-data label instead
				// of a previous stock's rows.
				responseJson = null;
				ToastUtil.showMessage(activity, telegramData.message);
				Message message = handler.obtainMessage();
				message.what = 0;
				handler.sendMessage(message);
			}
		}

		@Override
		public void onTimeout() {
			ToastUtil.showMessage(
					activity,
					textProperties
							.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
			Message message = handler.obtainMessage();
			message.what = 0;
			handler.sendMessage(message);
		}
	};
	
	/**
	 * Created with the constructing thread's looper, so the network callbacks hand view updates to
	 * that thread by posting message 0. The message is consumed (returns true) only for what == 0.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					try {
						// Content is shown only when the JSON has a "root" object whose "rc" is
						// also "000". This is a second check on top of the telegram result code. A
						// missing or different rc falls to the no-data branch.
						if(responseJson != null
								&& responseJson.has("root")
								&& responseJson.getJSONObject("root").getString("rc").equals("000")) {
							contentLayout.setVisibility(View.VISIBLE);
							
							noDataLabel.setVisibility(View.GONE);
							
							
							// The title is sized to fit the title view's current width, with a
							// 12dp base text size.
							ViewUtil.setTextWithAutoSize(titleView, "法人買賣超(單位張)", titleView.getWidth(),
									ViewUtil.dpToPixel(activity, 12), 0xFFFFAF00);
							adapter.setData(responseJson);
							adapter.notifyDataSetChanged();
						} else {
							contentLayout.setVisibility(View.GONE);
							noDataLabel.setVisibility(View.VISIBLE);
						}
					}catch(JSONException e) {
						e.printStackTrace();
						contentLayout.setVisibility(View.VISIBLE);
						noDataLabel.setVisibility(View.GONE);
					}
					return true;
			}
			return false;
		}
	});
	
	/**
	 * request for data by publish telegram
	 */
	private void requestCorpDataByPublish() {
		
		String request = RequestBuilder.getInstance().buildPublishQuery("SpNewWCorp", stockId);
		
		int returnCode = PublishTelegram.getInstance().publishQuery("S", request, corpCallback);
		// On a negative return code the error text is shown and the progress indicator is
		// dismissed here, because only the callbacks dismiss it otherwise.
		if (returnCode < 0) {
			ToastUtil.showMessage(activity,
					getResourceText(returnCode));
			host.dismissProgress();
		}
	}
	
	/**
	 * request for data by query telegram
	 */
	private void requestCorpData() {
		String request = RequestBuilder.getInstance().buildQuery("SpNewWCorp", stockId);
		
		// Same handling as the publish path, but it sends a one-off query answered by
		// detailCallback.
		int returnCode = PublishTelegram.getInstance().sendQuery(request, detailCallback);
		if (returnCode < 0) {
			ToastUtil.showMessage(activity,
					getResourceText(returnCode));
			host.dismissProgress();
		}

	}

	@Override
	public void restoreState(Bundle savedInstanceState) {
		super.restoreState(savedInstanceState);
		
		// A fresh start takes the stock code from the fragment arguments, defaulting to an empty
		// string. A restore takes the code that saveState stored under "stkID".
		if (savedInstanceState == null) {
			// get information from config
			stockId = getArguments().getString("stkID", "");
		} else {
			stockId = savedInstanceState.getString("stkID");
		}
	}
	
	@Override
	public void onItemSelected2(STKItem item) {
		super.onItemSelected2(item);
		
		if(debugEnabled) Log.d(TAG, "setSTKItem");

		// update information about current stock
		if(item.code != null) {
			stockId = item.code;
		}
		else {
			stockId = "";
		}
		
		// The cached reply belongs to the previous stock, so it is dropped before the next load.
		if(responseJson != null) {
			responseJson = null;
		}
	
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The fun_id is kept for the see-more event config.
		functionId = functionConfig.getString("fun_id");
		
		textProperties = PropertyLoader.loadTextProperties(activity);
		configProperties = PropertyLoader.loadConfigProperties(activity);
		
		rootView = inflater.inflate(LayoutIds.native_sp_new_w_corp, container, false);
		rootView.setBackgroundColor(0xFF111416);
		
		titleLayout = (LinearLayout) rootView
				.findViewById(IdRes.list_view_title);
		titleLayout.setBackgroundColor(0xFF090A0B);
		
		titleView = (TextView) rootView.findViewById(IdRes.title);
		TextView dateTitle = (TextView) titleLayout
				.findViewById(IdRes.date_title);
		// Each of the five header labels gets the same 18dp height, 12dp text size and grey
		// colour. Only the label text differs.
		dateTitle.getLayoutParams().height = (int) ViewUtil
				.dpToPixel(activity, 18);
		dateTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				(int) ViewUtil.dpToPixel(activity, 12));
		dateTitle.setTextColor(0xFF777E81);
		dateTitle.setText("日期");
		
		TextView foreignTextView = (TextView) titleLayout
				.findViewById(IdRes.foreign_title);
		foreignTextView.getLayoutParams().height = (int) ViewUtil
				.dpToPixel(activity, 18);
		foreignTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				(int) ViewUtil.dpToPixel(activity, 12));
		foreignTextView.setTextColor(0xFF777E81);
		foreignTextView.setText("外資");

		TextView investTextView = (TextView) titleLayout
				.findViewById(IdRes.invest_title);
		investTextView.getLayoutParams().height = (int) ViewUtil
				.dpToPixel(activity, 18);
		investTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				(int) ViewUtil.dpToPixel(activity, 12));
		investTextView.setTextColor(0xFF777E81);
		investTextView.setText("自營商");

		TextView dealerTextView = (TextView) titleLayout
				.findViewById(IdRes.dealer_title);
		dealerTextView.getLayoutParams().height = (int) ViewUtil
				.dpToPixel(activity, 18);
		dealerTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				(int) ViewUtil.dpToPixel(activity, 12));
		dealerTextView.setTextColor(0xFF777E81);
		dealerTextView.setText("投信");

		TextView totalTextView = (TextView) titleLayout
				.findViewById(IdRes.total_title);
		totalTextView.getLayoutParams().height = (int) ViewUtil
				.dpToPixel(activity, 18);
		totalTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				(int) ViewUtil.dpToPixel(activity, 12));
		totalTextView.setTextColor(0xFF777E81);
		totalTextView.setText("合計");

		listView = (ListView) rootView.findViewById(IdRes.basedata_listview);
		adapter = new CorpBuySellAdapter();
		
		// If a reply arrived before this view was created, it is bound at once so the list is not
		// empty until the next load.
		if(responseJson != null) {
			adapter.setData(responseJson);
		}
		
		listView.setAdapter(adapter);
		
		contentLayout = (LinearLayout) rootView.findViewById(IdRes.content_layout);
		noDataLabel = (TextView) rootView.findViewById(IdRes.no_data_text);
		
		noDataLabel.setText(textProperties.getProperty("LISTVIEW_NO_DATA"));
		noDataLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				ViewUtil.dpToPixel(activity, 16));
		
		notSupportView = rootView.findViewById(IdRes.view_not_support);
		notSupportView.setBackgroundColor(Color.BLACK);
		((TextView) notSupportView.findViewById(IdRes.text)).setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPixel(activity, 16));
		((TextView) notSupportView.findViewById(IdRes.text)).setText(textProperties.getProperty("FUNCTION_NOT_SUPPORT_2"));
		
		// The see-more footer exists only when showSeeMore is set. Clicking it runs
		// seeMoreListener.
		if(showSeeMore == true) {
			LayoutInflater inflaterTop = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View footerView = inflaterTop.inflate(LayoutIds.diagram_footer, null, false);
			footerView.setOnClickListener(seeMoreListener);
			
			footerView.findViewById(IdRes.notification_patent_text)
					.setVisibility(View.GONE);
			TextView footerHint = (TextView) footerView.findViewById(IdRes.hint_message);
			
			footerHint.getLayoutParams().width = LayoutParams.FILL_PARENT;
			footerHint.getLayoutParams().height = (int) ViewUtil.dpToPixel(activity, 30);
			footerHint.setGravity(Gravity.CENTER);
			footerHint.setTextColor(0xFF848F93);
			footerHint.setText(getTextProperties(activity).getProperty("SEE_MORE"));
			footerHint.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					(int) ViewUtil.dpToPixel(activity, 12));
			
			listView.addFooterView(footerView);
		}
		
		return rootView;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
		// Drops pending message-0 posts so the handler does not touch views that belong to a
		// destroyed layout.
		handler.removeCallbacksAndMessages(null);
	}
	
	@Override
	public void onDataLoaded() {
		super.onDataLoaded();
		
		// In simulated mode, the "100054" support check picks between the not-supported view and
		// the query telegram. Otherwise the publish query is always sent.
		if (GlobalConfig.isSimulatedMode()) {
			if(!FunctionUtil.isFunctionSupported(activity, stockItem, "100054")) {
				contentLayout.setVisibility(View.GONE);
				notSupportView.setVisibility(View.VISIBLE);
			}else {
				contentLayout.setVisibility(View.VISIBLE);
				notSupportView.setVisibility(View.GONE);
				requestCorpData();
			}
		} else {
			requestCorpDataByPublish();
		}
		// Clearing the reply after issuing the request means a later onCreateView will not re-bind
		// the earlier data. The callback's own write to responseJson restores it when the reply
		// arrives.
		responseJson = null;
		
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		// This runs the same branching as onDataLoaded, but only when requestOnStart is set.
		if(requestOnStart == true) {
			if (GlobalConfig.isSimulatedMode()) {
				if(!FunctionUtil.isFunctionSupported(activity, stockItem, "100054")) {
					contentLayout.setVisibility(View.GONE);
					notSupportView.setVisibility(View.VISIBLE);
				}else {
					contentLayout.setVisibility(View.VISIBLE);
					notSupportView.setVisibility(View.GONE);
					requestCorpData();
				}
			} else {
				requestCorpDataByPublish();
			}
		}
	}
	

	@Override
	public void saveState(Bundle outState) {
		super.saveState(outState);
		
		// Stored under the same "stkID" key that restoreState reads back.
		outState.putString("stkID", stockId);
	}
	
	/**
	 * Adapter over the "root"/"item" array of the reply. Each element fills one row: key "a" into
	 * the date column, then "b", "c", "d" and "e" into the four number columns.
	 */
	private class CorpBuySellAdapter extends BaseAdapter {

		private JSONObject data;
		private JSONArray items;
		
		private int columnWidth;

		public CorpBuySellAdapter() {

		}

		public void setData(JSONObject data) {
			this.data = data;
			
			// A null argument leaves items unchanged, so the previous rows remain. A reply without
			// root.item sets items to null, and getCount then returns 0.
			if(data != null) {
				try {
					items = data.getJSONObject("root").getJSONArray("item");
				} catch (JSONException e) {
					items = null;
				}
			}
			
			// 16dp converted to pixels. Despite its name, it is used as the text size of every
			// cell. It is set here, before any row can exist, because getCount is 0 until setData
			// has filled items.
			columnWidth = (int) ViewUtil
					.dpToPixel(activity, 16);
		}

		/**
		 * Returns 0 when no array has been set. Any exception while counting is printed and also
		 * yields 0.
		 */
		public int getCount() {
			int itemCount = 0;
			
			try {
				if(items != null) {
					itemCount = items.length();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return itemCount;
		}

		/**
		 * Rows are drawn straight from the JSON array, so no item object is exposed and the id is
		 * just the position.
		 */
		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View rowViewTop, ViewGroup parent) {
			CorpRowHolder holder = null;

			// A new row is inflated and styled only when no recycled view is passed. Recycled rows
			// reuse the CorpRowHolder stored in their tag.
			if (rowViewTop == null) {
				holder = new CorpRowHolder();
				rowViewTop = activity.getLayoutInflater().inflate(
						LayoutIds.sp_new_w_corp_item, parent, false);
				
				holder.dateView = (TextView) rowViewTop
						.findViewById(IdRes.item_date);
				holder.dateView.setTextColor(0xFFE1E1E1);
				holder.dateView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						columnWidth);

				holder.foreignView = (TextView) rowViewTop
						.findViewById(IdRes.item_foreign);
				
				holder.foreignView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						columnWidth);

				holder.dealerView = (TextView) rowViewTop
						.findViewById(IdRes.item_dealer);
				holder.dealerView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						columnWidth);

				holder.investView = (TextView) rowViewTop
						.findViewById(IdRes.item_invest);
				holder.investView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						columnWidth);

				holder.totalView = (TextView) rowViewTop
						.findViewById(IdRes.item_total);
				holder.totalView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						columnWidth);

				rowViewTop.getLayoutParams().height = (int) ViewUtil
						.dpToPixel(activity, 32);
				rowViewTop.setBackgroundColor(0xFF111416);

				rowViewTop.setTag(holder);
			} else {
				holder = (CorpRowHolder) rowViewTop.getTag();
				holder.position = position;
			}
			
			// Each cell gets a width of one fifth of the screen minus 10 px. For a 1080 px screen
			// that is 1080 / 5 - 10 = 206 px, which setTextWithAutoSize fits the text into.
			if(items != null) {
				try {
					ViewUtil
					.setTextWithAutoSize(holder.dateView, items.getJSONObject(position).optString("a"),
							(int) ViewUtil.getScreenWidth(activity) / 5 - 10,
							columnWidth, 0xFFE1E1E1);
					
					// A non-empty value is coloured by getUpDownColor, comparing it with "0.00"
					// after commas are removed: "-1,250" becomes "-1250". An empty value shows
					// "--" in the fixed light grey.
					if(items.getJSONObject(position).optString("b").length() > 0) {
						ViewUtil
						.setTextWithAutoSize(holder.foreignView, items.getJSONObject(position).optString("b"),
								(int) ViewUtil.getScreenWidth(activity) / 5 - 10,
								columnWidth, StockItemUtil.getUpDownColor("0.00", items.getJSONObject(position).optString("b").replaceAll(",", "")));
					} else {
						ViewUtil
						.setTextWithAutoSize(holder.foreignView, "--",
								(int) ViewUtil.getScreenWidth(activity) / 5 - 10,
								columnWidth, 0xFFE1E1E1);
					}
					
					if(items.getJSONObject(position).optString("c").length() > 0) {
						ViewUtil
						.setTextWithAutoSize(holder.dealerView, items.getJSONObject(position).optString("c"),
								(int) ViewUtil.getScreenWidth(activity) / 5 - 10,
								columnWidth, StockItemUtil.getUpDownColor("0.00", items.getJSONObject(position).optString("c").replaceAll(",", "")));
					} else {
						ViewUtil
						.setTextWithAutoSize(holder.dealerView, "--",
								(int) ViewUtil.getScreenWidth(activity) / 5 - 10,
								columnWidth, 0xFFE1E1E1);
					}
					
					if(items.getJSONObject(position).optString("d").length() > 0) {
						ViewUtil
						.setTextWithAutoSize(holder.investView, items.getJSONObject(position).optString("d"),
								(int) ViewUtil.getScreenWidth(activity) / 5 - 10,
								columnWidth, StockItemUtil.getUpDownColor("0.00", items.getJSONObject(position).optString("d").replaceAll(",", "")));
					} else {
						ViewUtil
						.setTextWithAutoSize(holder.investView, "--",
								(int) ViewUtil.getScreenWidth(activity) / 5 - 10,
								columnWidth, 0xFFE1E1E1);
					}
					
					if(items.getJSONObject(position).optString("e").length() > 0) {
						ViewUtil
						.setTextWithAutoSize(holder.totalView, items.getJSONObject(position).optString("e"),
								(int) ViewUtil.getScreenWidth(activity) / 5 - 10,
								columnWidth, StockItemUtil.getUpDownColor("0.00", items.getJSONObject(position).optString("e").replaceAll(",", "")));
					} else {
						ViewUtil
						.setTextWithAutoSize(holder.totalView, "--",
								(int) ViewUtil.getScreenWidth(activity) / 5 - 10,
								columnWidth, 0xFFE1E1E1);
					}
					
				} catch(JSONException e) {
					e.printStackTrace();
				}
			}

			return rowViewTop;
		}

	}

	/**
	 * Cached cell views of one row, stored as the row view's tag so recycled rows skip the
	 * findViewById lookups.
	 */
	private class CorpRowHolder {
		TextView dateView;
		TextView foreignView;
		TextView dealerView;
		TextView investView;
		TextView totalView;
		int position;
	}
	
	
}
