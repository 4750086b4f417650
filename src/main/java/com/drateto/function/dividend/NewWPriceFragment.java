package com.drateto.function.dividend;

import com.drateto.function.BaseFragment;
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

import com.drateto.function.IdRes;
import com.drateto.function.LayoutIds;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.GlobalConfig;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.FormatUtility;
import com.drateto.variable.utility.PropertyUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.variable.utility.UICalculator;

import com.drateto.network.TelegramCallback;
import com.drateto.network.TelegramResponse;
import com.drateto.telegram.request.RequestBuilder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows a stock's price data such as close, change, volume and valuation items.
 */
public class NewWPriceFragment extends BaseFragment {
	/**
	 * Log output below is gated on DEBUG, which is fixed at false here.
	 */
	private static String TAG = NewWPriceFragment.class.getSimpleName();
	private static boolean DEBUG = false;
	/** rootView is fragment's main view which will return to the current activity */
	private View rootView;
	/**
	 * stkID stock number which user want to inquiry.
	 */
	private String stkId;
	private TextView dateText;
	private ListView listView;
	private LinearLayout contentLayout;
	private JSONObject rootJson;
	private PriceAdapter adapter;

	/**
	 * Handles replies to the plain publish. Success, failure and timeout all post message 0, so
	 * the handler always decides between the data view and the no-data text.
	 */
	private TelegramCallback wPriceCallback = new TelegramCallback() {

		@Override
		public void callback(TelegramResponse telegramData) {
			host.dismissProgressDialog();

			String returnCode = ParserTelegram.parseReturnCode(telegramData.content);
			// All three checks must pass: zero resultCode, zero errorCode and return code "000".
			if (telegramData.resultCode == 0 && telegramData.errorCode == 0 && returnCode.equals("000")) {
				if (DEBUG)
					Log.d(TAG, "telegramData.content=" + telegramData.content);

				try {
					rootJson = new JSONObject(new String(telegramData.content));
				} catch (JSONException e) {
					e.printStackTrace();
					rootJson = null;
				}
				handler.sendEmptyMessage(0);

			} else {
				// rootJson is not touched here; the handler renders whatever it currently holds.
				ToastUtility.showMessage(activity, telegramData.message);
				Message msg = handler.obtainMessage();
				msg.what = 0;
				handler.sendMessage(msg);
			}
		}

		@Override
		public void callbackTimeout() {
			ToastUtility.showMessage(activity, textProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
			Message msg = handler.obtainMessage();
			msg.what = 0;
			handler.sendMessage(msg);
		}
	};

	/**
	 * Same flow as wPriceCallback, but the body is read from telegramData.data, and rootJson is
	 * cleared on failure.
	 */
	private TelegramCallback wPriceSideCallback = new TelegramCallback() {

		@Override
		public void callback(TelegramResponse telegramData) {
			host.dismissProgressDialog();

			String returnCode = ParserTelegram.parseReturnCode(FormatUtility.readString(telegramData.data));
			if (telegramData.resultCode == 0 && telegramData.errorCode == 0 && returnCode.equals("000")) {
				if (DEBUG)
					Log.d(TAG, "telegramData.content=" + telegramData.content);

				try {
					rootJson = new JSONObject(FormatUtility.readString(telegramData.data));
				} catch (JSONException e) {
					e.printStackTrace();
					rootJson = null;
				}
				handler.sendEmptyMessage(0);

			} else {
				rootJson = null;
				ToastUtility.showMessage(activity, telegramData.message);
				Message msg = handler.obtainMessage();
				msg.what = 0;
				handler.sendMessage(msg);
			}

		}

		@Override
		public void callbackTimeout() {
			ToastUtility.showMessage(activity, textProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
			Message msg = handler.obtainMessage();
			msg.what = 0;
			handler.sendMessage(msg);
		}
	};
	
	/**
	 * Requests the price data of the current stock.
	 */
	private void sendWPriceRequest() {
		String request = RequestBuilder.getInstance().buildRequest("SpNewWPrice", stkId);

		int requestId = PublishTelegram.getInstance().publish(request, wPriceCallback);
		// A negative id means the publish failed. No callback will dismiss the progress dialog, so
		// it is dismissed here.
		if (requestId < 0) {
			ToastUtility.showMessage(activity, getResourceText(requestId));
			host.dismissProgressDialog();
		}
	}
	
	/**
	 * Requests the price data of the current stock with the "S" type.
	 */
	private void sendWPriceRequestByType() {
		String request = RequestBuilder.getInstance().buildSideRequest("SpNewWPrice", stkId);

		// Type "S" goes with buildSideRequest and wPriceSideCallback; the three are used together.
		int requestId = PublishTelegram.getInstance().publishWithType("S", request, wPriceSideCallback);
		if (requestId < 0) {
			ToastUtility.showMessage(activity, getResourceText(requestId));
			host.dismissProgressDialog();
		}
	}
	
	/**
	 * The data adapter of the ListView which will be used for building data sets and providing views for the ListView.
	 */
	private class PriceAdapter extends BaseAdapter {
		/**
		 * Row position indexes this array. setData replaces it with the five new-telegram keys.
		 */
		String[] keys = new String[] { "b", "c", "d", "e", "f", "g", "h", "i", "j", "k", "l", "m", "n", "o", "p", "q", "r" };
		/** rowItem means an List Item's data set */
		private JSONObject data, rowItem;
		private int textSize;
		/**
		 * The cast applies before the multiply, so this is integer math. On a 1080px screen:
		 * 1080*4/10 = 432 for titles and 648 for content.
		 */
		private int titleWidth = (int) UICalculator.getScreenWidth(activity) * 4 / 10;
		private int contentWidth = (int) UICalculator.getScreenWidth(activity) * 6 / 10;
		/**
		 * Index i labels keys[i] in new-telegram mode (n..r), so both arrays must keep the same
		 * order and length.
		 */
		private String[] labels = new String[] {"週轉率(%)", "報酬率(%)", "本益比", "總市值(仟元)","發行股數(張)"};
		JSONObject titlesJson;// cache labels
		/**
		 * @param json telegram received json data
		 */
		public void setData(JSONObject json) {
			data = json;
			try {
				if (data != null) {
					rowItem = data.getJSONObject("root").getJSONArray("item").getJSONObject(0);
				}
				
				if (!isNewTelegram) {// 非新電文的labels
					titlesJson = new JSONObject("{\"b\": \"收盤價(元)\",\"c\": \"漲跌價\",\"d\": \"漲跌幅(%)\",\"e\": \"開盤價(元)\",\"f\": \"最高價(元)\",\"g\": \"最低價(元)\",\"h\": \"成交量(張)\",\"i\": \"成交值(仟元)\",\"j\": \"成交筆數\",\"k\": \"最後委買價\",\"l\": \"最後委賣價\",\"m\": \"盤後交易量\",\"n\": \"週轉率(%)\",\"o\": \"報酬率(%)\",\"p\": \"本益比\",\"q\": \"總市值(仟元)\",\"r\": \"發行股數(張)\"}");
				} else {//新電文使用週轉率,報酬率,本益比,總市值,發行股數項目對應電文key
					// Once replaced, keys stays at five entries for this adapter instance.
					keys = new String[] { "n", "o", "p", "q", "r" };
				}

			} catch (JSONException e) {
				rowItem = null;
			}
			// getView runs only when getCount is above 0, which needs rowItem from here, so
			// textSize is set before any row is built.
			textSize = (int) UICalculator.getScaledSize(activity, 16);
		}

		@Override
		public int getCount() {
			try {
				if (rowItem == null)
					return 0;
				if (isNewTelegram) {//新電文只呈現五個項目:週轉率,報酬率,本益比,總市值,發行股數
					// Must match the length of labels and of the five-entry keys.
					return 5;
				} else {						
					// One field is left out of the count. With "a" plus one field per key (18
					// fields), this gives 17 rows, one per entry of keys.
					return rowItem.length() - 1;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int itemId) {
			return itemId;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			PriceViewHolder viewHolder;
			View v = convertView;
			if (convertView == null) {
				viewHolder = new PriceViewHolder();
				v = activity.getLayoutInflater().inflate(LayoutIds.sp_new_w_price_item, parent, false);
				// title
				viewHolder.titleView = (TextView) v.findViewById(IdRes.item_title);
				viewHolder.titleView.setTextColor(0xffe1e1e1);
				viewHolder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
				// content
				viewHolder.contentView = (TextView) v.findViewById(IdRes.item_content);
				viewHolder.contentView.setTextColor(0xffe1e1e1);
				viewHolder.contentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
				// bottomline 只有新電文才需顯示
				viewHolder.bottomLine = v.findViewById(IdRes.bottom_line);
				int height = (int) UICalculator.getScaledSize(activity, 32);
				// Inflating with the parent and attachToRoot false gives the row layout params, so
				// they can be set here.
				v.getLayoutParams().height = height;
				v.setBackgroundColor(0xff111416);
				v.setTag(viewHolder);

			} else {
				viewHolder = (PriceViewHolder) convertView.getTag();
				viewHolder.position = position;
			}
			if (isNewTelegram) {// 新電文處理
				UICalculator.setTextAutoFit(viewHolder.titleView, labels[position], titleWidth, textSize);
				// optString yields "" for a missing key, so absent values show as "-".
				String showContent = rowItem.optString(keys[position]).length() > 0 ? rowItem.optString(keys[position]) : "-";
				UICalculator.setTextAutoFitWithColor(viewHolder.contentView, showContent, contentWidth, textSize, 0xffe1e1e1);
				// Only the fifth row shows the bottom line.
				if (position == 4) {
					viewHolder.bottomLine.setVisibility(View.VISIBLE);
				}
			} else {//非新電文處理
				if (rowItem != null && rowItem.optString(keys[position]) != null) {
					// 如果key值是c,特別顯示漲跌顏色
					if (keys[position].equals("c")) {
						viewHolder.titleView.setText(titlesJson.optString(keys[position]));
						UICalculator.setTextAutoFit(viewHolder.titleView, titlesJson.optString(keys[position]), titleWidth, textSize);
							
						if (rowItem.optString(keys[position]).length() > 0) {
							// The change value is coloured by comparing it against "0.00".
							UICalculator.setTextAutoFitWithColor(viewHolder.contentView, rowItem.optString(keys[position]), contentWidth, textSize, FormatUtility.getChangeColor("0.00", rowItem.optString(keys[position])));
						} else {
							UICalculator.setTextAutoFitWithColor(viewHolder.contentView, "-", (int) UICalculator.getScreenWidth(activity) * 6 / 10, textSize, 0xffe1e1e1);
						}
					} else {
						viewHolder.titleView.setText(titlesJson.optString(keys[position]));
						UICalculator.setTextAutoFit(viewHolder.titleView, titlesJson.optString(keys[position]), titleWidth, textSize);
						
						String showContent = rowItem.optString(keys[position]).length() > 0 ? rowItem.optString(keys[position]) : "-";
						UICalculator.setTextAutoFitWithColor(viewHolder.contentView, showContent, contentWidth, textSize, 0xffe1e1e1);
					
					}
				}
			}

			return v;
		}
	}

	/**
	 * View holder pattern: GetView() method is invoked every time a new row appears. Creating a view from scratch by using layout inflater is expensive. Therefore, we can increase the listview's performance if we
	 * can find an inexpensive way to identify each row consistently and reuse the layouts that have already been created. The holder keeps the row's views and its position.
	 */
	private class PriceViewHolder {
		TextView titleView, contentView;
		View bottomLine;
		int position;
	}

	/**
	 * onStart is called once the Fragment gets visible.
	 */
	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * Restores the stock id from the arguments, or from the saved state when there is one.
	 */
	@Override
	public void restoreState(Bundle savedInstanceState) {
		super.restoreState(savedInstanceState);
		// First creation reads "stkID" from the arguments, defaulting to "". A recreation reads
		// the key written by saveState.
		if (savedInstanceState == null) {
			Bundle b = getArguments();
			String id = b.getString("stkID", "");
			this.stkId = id;
		} else {
			this.stkId = savedInstanceState.getString("stkID");
		}
	}
	

	/**
	 * onCreateView is called when Fragment first draw its own UI(rootView).
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.textProperties = PropertyUtility.getMessageProperties(activity);
		this.configProperties = PropertyUtility.getConfigProperties(activity);

		rootView = inflater.inflate(LayoutIds.native_sp_new_w_price, container, false);
		int backgroundColor = 0xff111416;
		rootView.setBackgroundColor(backgroundColor);
		dateText = (TextView) rootView.findViewById(IdRes.date);
		listView = (ListView) rootView.findViewById(IdRes.basedata_listview);
		listView.setFocusable(false);
		adapter = new PriceAdapter();
		// The fragment can keep rootJson while its view is rebuilt, so the list is filled at once.
		if (rootJson != null) {
			adapter.setData(rootJson);
		}
		listView.setAdapter(adapter);
		contentLayout = (LinearLayout) rootView.findViewById(IdRes.content_layout);

		noDataText = (TextView) rootView.findViewById(IdRes.no_data_text);
		noDataText.setText(textProperties.getProperty("LISTVIEW_NO_DATA"));
		noDataText.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getScaledSize(activity, 16));
		return rootView;
	}

	/**
	 * Once the view is destroyed, removes all pending messages of the handler.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Drops queued messages so the handler does not update views of the destroyed layout.
		handler.removeCallbacksAndMessages(null);
	}

	/**
	 * After the data had been loaded
	 */
	@Override
	public void onDataLoaded() {
		super.onDataLoaded();
    	// Simulated mode uses the plain publish; otherwise the "S" side request is sent.
    	if(GlobalConfig.isSimulatedMode())
    		sendWPriceRequest();
    	else
    		sendWPriceRequestByType();
    	
    	// Clears the old data after sending; the callback fills rootJson again when the reply
    	// arrives.
    	rootJson = null;
	}

	/**
	 * Handle message. If the message type is 0, we refresh the UI.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 0:

				try {
					// Shows no data when rootJson is missing, has no "root", or root.rc is not
					// "000".
					if (rootJson == null || !rootJson.has("root") || !rootJson.getJSONObject("root").getString("rc").equals("000")) {
						contentLayout.setVisibility(View.GONE);
						noDataText.setVisibility(View.VISIBLE);
					} else {
						contentLayout.setVisibility(View.VISIBLE);
						noDataText.setVisibility(View.GONE);
						// The date is field "a" of the first item, fitted to dateText's current
						// width.
						UICalculator.setTextAutoFitWithColor(dateText, rootJson.getJSONObject("root").getJSONArray("item").getJSONObject(0).getString("a"), dateText.getWidth(), UICalculator.getScaledSize(activity, 12), 0xffffaf00);
						adapter.setData(rootJson);
						adapter.notifyDataSetChanged();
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
	 * When the selected stock item changed, this method will be recalled, so the old data is cleared.
	 */
	@Override
	public void onItemSelected2(STKItem item) {
		super.onItemSelected2(item);
		if (DEBUG)
			Log.d(TAG, "setSTKItem");
		// A null code becomes "", so stkId is never null after a selection.
		if (item.code != null)
			this.stkId = item.code;
		else
			this.stkId = "";
		this.rootJson = null;
	}

	/**
	 * SaveState will be called by onSaveInstanceState method. For example, parameters can be put into the bundle to avoid problem when the variables destroyed.
	 */
	@Override
	public void saveState(Bundle outState) {
		super.saveState(outState);
		outState.putString("stkID", this.stkId);
	}
}
