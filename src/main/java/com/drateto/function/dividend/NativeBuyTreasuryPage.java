/*
 * Displays treasury-stock buyback records for one stock code in an expandable list, with one group
 * per resolution date and key/value child rows. When data is loaded, onDataLoaded sends either a
 * one-shot query or a push subscription for the code. The callback that answers parses the reply
 * into the shared dealers list, or marks the page not visible on failure, and then posts message 0
 * to the handler. The handler then does one of three things: keeps waiting, shows the no-data
 * text, or fills the adapter and expands the groups. The stock code comes from the selected item
 * or the fragment arguments, or is restored from the saved-state key that saveState writes.
 */
package com.drateto.function.dividend;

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
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drateto.function.IdRes;
import com.drateto.function.LayoutIds;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.TelegramMode;
import com.drateto.variable.object.nativeafter.NativeBuyTreasuryStockObject;
import com.drateto.variable.utility.DataUtility;
import com.drateto.variable.utility.MessageUtility;
import com.drateto.variable.utility.PropertyUtility;
import com.drateto.variable.utility.ScreenUtility;

import com.drateto.telegram.request.TelegramBuilder;
import com.drateto.network.TelegramCallback;
import com.drateto.network.TelegramResponse;

import java.util.ArrayList;

public class NativeBuyTreasuryPage extends NativePage {

	private static String TAG = NativeBuyTreasuryPage.class.getSimpleName();
	private static boolean DEBUG = false;

	private View rootView;

	private ExpandableListView listView;

	private TreasuryAdapter adapter;

	private LinearLayout contentLayout;
	/**
	 * Key sent with both request kinds; set to an empty string when the selected item carries no
	 * code.
	 */
	private String stockCode;
	/**
	 * Written by both callbacks and read by the handler; null means either no reply yet or no
	 * usable data, and each element becomes one list group.
	 */
	private ArrayList<NativeBuyTreasuryStockObject> dealers;

	/**
	 * Clearing dealers and setting visible to true makes the next handler message wait for the new
	 * stock's reply instead of showing the no-data text.
	 */
	@Override
	public void onItemSelected2(STKItem stkItem) {
		super.onItemSelected2(stkItem);
		if (DEBUG) Log.d(TAG, "setSTKItem");

		if (stkItem.code != null) {
			stockCode = stkItem.code;
		} else {
			stockCode = "";
		}

		visible = true;

		dealers = null;

	}

	/**
	 * A first creation reads the code from the arguments, defaulting to an empty string; a
	 * recreation reads the same key that saveState stores.
	 */
	@Override
	public void restoreState(Bundle savedInstanceState) {
		super.restoreState(savedInstanceState);
		if (savedInstanceState == null) {
			stockCode = getArguments().getString("idCode", "");
		} else {
			stockCode = savedInstanceState.getString("idCode");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		textProperties = PropertyUtility.getMessageProperties(activity);
		configProperties = PropertyUtility.getConfigProperties(activity);

		int width = (int) ScreenUtility.getScreenWidth(activity) / 5;
		configProperties.getProperty("STOCK_ADJORNAL_LISTITEM", "").split(",");
		configProperties.getProperty("STOCK_ADJORNAL_POPVIEW", "").split(",");

		rootView = inflater.inflate(LayoutIds.native_buy_treasurystock_object, container,
				false);

		listView = (ExpandableListView) rootView
				.findViewById(IdRes.adjornal_listview);

		adapter = new TreasuryAdapter();
		listView.setAdapter(adapter);
		// Removing the group indicator hides the default expand arrows, and clearing the listeners
		// leaves the list's built-in click handling.
		listView.setGroupIndicator(null);
		listView.setOnGroupClickListener(null);
		listView.setOnGroupExpandListener(null);
		listView.setOnChildClickListener(null);

		contentLayout = (LinearLayout) rootView
				.findViewById(IdRes.content_layout);

		noDataText = (TextView) rootView.findViewById(IdRes.no_data_text);
		noDataText.setText(textProperties.getProperty("LISTVIEW_NO_DATA"));
		noDataText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				ScreenUtility.toPixel(activity, 16));

		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Dropping pending messages stops a reply that arrives late from touching views that no
		// longer exist.
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onDataLoaded() {
		super.onDataLoaded();

		// Only one request kind is sent per load, and its answer arrives later through the
		// matching callback.
		if (TelegramMode.isQuery()) {
			requestTreasuryByQuery(); // 查詢
		} else {
			requestTreasuryBySubscribe(); // 推播訂閱
		}

		// Dealers kept from an earlier reply, with no new item selected since, are shown at once
		// rather than waiting for the new answer.
		if (null != dealers) {
			adapter.setDealers(dealers);
		}

		// If dealers is still null and visible is true, this message changes nothing and the page
		// keeps waiting for a callback.
		handler.sendEmptyMessage(0);
	}

	private void requestTreasuryByQuery() {
		final String msg = TelegramBuilder.getInstance().buildQuery("SpNewTreasStk",
				stockCode);
		int result = PublishTelegram.getInstance().query(msg,
				dealerCallback);
		// A negative result means the request was not sent, so the message is shown and the
		// progress is hidden here instead of in a callback.
		if (result < 0) {
			String str = getResourceText(result);
			MessageUtility.showMessage(activity, str);
			host.hideProgress();
		}
	}

	private void requestTreasuryBySubscribe() {
		final String hashMsg = TelegramBuilder.getInstance()
				.buildSubscription("SpNewTreasStk", stockCode);
		int result = PublishTelegram.getInstance().subscribe("S", hashMsg,
				treasuryCallback);
		if (result < 0) {
			String str = getResourceText(result);
			MessageUtility.showMessage(activity, str);
			host.hideProgress();
		}
	}

	/**
	 * Handles query replies, where content is already a string. On an error or a timeout it sets
	 * visible to false but keeps dealers, so the handler shows whatever data was held before, or
	 * the no-data text if there was none.
	 */
	private TelegramCallback dealerCallback = new TelegramCallback() {

		@Override
		public void onResponse(TelegramResponse telegramData) {

			host.hideProgress();

			if (telegramData.resultCode == 0 && telegramData.errorCode == 0
					&& new String(telegramData.content).indexOf("000") > 0) {

				if (DEBUG) Log.d(TAG, "telegramData.content=" + telegramData.content);

				dealers = ParserTelegram.parseBuyTreasuryStock(telegramData.content);

				handler.sendEmptyMessage(0);
			} else {

				visible = false;

				MessageUtility.showMessage(activity, telegramData.message);
				Message msg = handler.obtainMessage();
				msg.what = 0;
				handler.sendMessage(msg);
			}
		}

		@Override
		public void onTimeout() {

			visible = false;

			MessageUtility.showMessage(activity, textProperties
					.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
			Message msg = handler.obtainMessage();
			msg.what = 0;
			handler.sendMessage(msg);
		}
	};

	/**
	 * Handles subscription replies, whose raw bytes are read as text twice: once to get the result
	 * code and once to parse. A failure clears dealers, so the handler shows the no-data text
	 * instead of older rows.
	 */
	private TelegramCallback treasuryCallback = new TelegramCallback() {

		@Override
		public void onResponse(TelegramResponse telegramData) {

			host.hideProgress();

			String queueName = ParserTelegram.parseResultCode(DataUtility
					.readString(telegramData.rawContent));

			if (telegramData.resultCode == 0 && telegramData.errorCode == 0
					&& queueName.equals("000")) {

				if (DEBUG) Log.d(TAG, "telegramData.content=" + telegramData.content);

				dealers = ParserTelegram.parseBuyTreasuryStock(DataUtility
						.readString(telegramData.rawContent));

				handler.sendEmptyMessage(0);
			} else {

				visible = false;

				dealers = null;

				MessageUtility.showMessage(activity, telegramData.message);
				Message msg = handler.obtainMessage();
				msg.what = 0;
				handler.sendMessage(msg);
			}
		}

		@Override
		public void onTimeout() {

			visible = false;

			MessageUtility.showMessage(activity, textProperties
					.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
			Message msg = handler.obtainMessage();
			msg.what = 0;
			handler.sendMessage(msg);
		}
	};

	/**
	 * Both callbacks post here, so view changes run on the looper of the thread that built this
	 * page rather than in the callback.
	 */
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {


			case 0:
				// Three cases: no data while still waiting does nothing; no data after a failure
				// or timeout shows the no-data text; data fills the list.
				if (dealers == null && visible) {
					return true;
				}

				if (dealers == null) {
					// 如果沒有資料顯示字眼
					contentLayout.setVisibility(View.GONE);
					noDataText.setVisibility(View.VISIBLE);
					return true;
				}
				contentLayout.setVisibility(View.VISIBLE);
				noDataText.setVisibility(View.GONE);
				adapter.setDealers(dealers);

				// Expands groups from the last index to the first; with 3 groups the loop opens
				// index 2, then 1, then 0.
				for (int loop = 0; loop < dealers.size(); loop++) {
					listView.expandGroup(dealers.size() - loop - 1);
				}

				adapter.notifyDataSetChanged();

				return true;
			}

			return false;
		}
	});

	/**
	 * Groups come from the dealers list, and each group's object is its date. A group's children
	 * are the entries of its item list, each with a key and content.
	 */
	private class TreasuryAdapter extends BaseExpandableListAdapter {

		// 預設列表顯示資料
		private ArrayList<NativeBuyTreasuryStockObject> groups;
		private int textSize;

		public void setDealers(ArrayList<NativeBuyTreasuryStockObject> dealers) {

			groups = dealers;

			// The text size is only set here, so rows must not be built before the first
			// setDealers; getGroupCount returns 0 while groups is null, which ensures this.
			textSize = (int) ScreenUtility.toPixel(activity, 14);

			int width1 = (int) ScreenUtility.getScreenWidth(activity) * 1 / 3;
			int width2 = (int) ScreenUtility.getScreenWidth(activity) * 2 / 3;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		/**
		 * Every id is 0, matching hasStableIds returning false.
		 */
		@Override
		public long getGroupId(int groupPosition) {
			return 0;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return 0;
		}

		@Override
		public int getGroupCount() {

			if (groups == null)
				return 0;

			return groups.size();
		}

		/**
		 * This assumes groups is non-null, which holds because the list asks for children only
		 * when the group count is above zero.
		 */
		@Override
		public int getChildrenCount(int groupPosition) {

			if (groups.get(groupPosition).item == null)
				return 0;

			return groups.get(groupPosition).item.size();
		}

		@Override
		public Object getGroup(int groupPosition) {

			return groups.get(groupPosition).date;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {

			if (groups.get(groupPosition).item == null)
				return "";

			return groups.get(groupPosition).item.get(childPosition);
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			GroupHolder holder = null;
			// A new group row has a full-width title and hides its value text and arrow; a reused
			// row gets its holder back from the tag.
			if (convertView == null) {
				convertView = activity.getLayoutInflater().inflate(
						LayoutIds.native_stock_adjornal_item, parent, false);
				holder = new GroupHolder();
				holder.titleView = (TextView) convertView.findViewById(IdRes.text_jornal_title);
				holder.titleView.getLayoutParams().width = (int) ScreenUtility.getScreenWidth(activity);
				holder.titleView.setGravity(Gravity.LEFT
						| Gravity.CENTER_VERTICAL);

				TextView tv = (TextView) convertView.findViewById(IdRes.text_jornal_value);
				tv.setVisibility(View.GONE);

				ImageView imgView = (ImageView) convertView.findViewById(IdRes.item_arrow);
				imgView.setVisibility(View.GONE);

				convertView.setBackgroundColor(Color.BLACK);

				convertView.setTag(holder);
			} else {
				holder = (GroupHolder) convertView.getTag();
			}

			convertView.setId(groupPosition);

			holder.titleView.setText("決議日期" + "  " + (String) getGroup(groupPosition));

			// header_(title)高度(2.0)
			holder.titleView.getLayoutParams().height = textSize * 2;

			holder.titleView.setTextColor(-15954993);
			holder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

			holder.titleView.invalidate();

			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

				}
			});

			return convertView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			ChildHolder holder = null;
			if (convertView == null) {
				convertView = activity.getLayoutInflater().inflate(
						LayoutIds.native_stock_adjornal_item, parent, false);
				holder = new ChildHolder();
				holder.titleView = (TextView) convertView.findViewById(IdRes.text_jornal_title);
				// The title takes a third of the screen and the value two thirds; on a 1080 px
				// screen that is 360 px and 720 px.
				holder.titleView.getLayoutParams().width = (int) ScreenUtility.getScreenWidth(activity) / 3;
				holder.titleView.setGravity(Gravity.LEFT
						| Gravity.CENTER_VERTICAL);
				holder.valueView = (TextView) convertView.findViewById(IdRes.text_jornal_value);
				holder.valueView.getLayoutParams().width = (int) ScreenUtility.getScreenWidth(activity) * 2 / 3;
				holder.valueView.setGravity(Gravity.LEFT
						| Gravity.CENTER_VERTICAL);

				// 隱藏>
				ImageView imgView = (ImageView) convertView.findViewById(IdRes.item_arrow);
				imgView.setVisibility(View.GONE);

				// item高度(2.0)
				convertView.getLayoutParams().height = textSize * 2;

				convertView.setTag(holder);
			} else {
				holder = (ChildHolder) convertView.getTag();
			}

			// This reads item directly, which works because getChildrenCount returns 0 for a null
			// item, so no child view is requested then.
			holder.titleView.setText(groups.get(groupPosition).item.get(
					childPosition).key);
			holder.valueView.setText(groups.get(groupPosition).item.get(
					childPosition).content);

			holder.titleView.setTextColor(-1973791);
			holder.valueView.setTextColor(-1973791);

			holder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			holder.valueView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

			holder.valueView.invalidate();
			holder.titleView.invalidate();

			return convertView;
		}

	}

	/**
	 * Holders are cached in the row's tag so that reused rows skip findViewById.
	 */
	private class GroupHolder {
		TextView titleView;
	}

	private class ChildHolder {
		TextView titleView;
		TextView valueView;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * Stores the code under the key restoreState reads back.
	 */
	@Override
	public void saveState(Bundle outState) {
		super.saveState(outState);
		outState.putString("idCode", stockCode);
	}
}
