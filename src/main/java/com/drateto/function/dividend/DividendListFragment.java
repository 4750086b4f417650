/*
 * Shows one stock's dividend history (ex-rights date, cash dividend, surplus stock, reserve stock,
 * total) as a header row above a list. onDataLoaded sends one query telegram for stkId: a direct
 * one in simulated mode, a server "S" one otherwise. Its callback stores the parsed rows in
 * dividendList and posts message 0 to handler, which switches between the list and the no-data
 * text. stkId comes from arguments or saved state and is replaced by onItemSelected2, which also
 * clears the rows; that method, the callbacks and handler use views and properties set in
 * onCreateView, so it must run first.
 */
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
import android.widget.AbsListView;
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
import com.drateto.variable.object.nativeafter.NativeDividenditem;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.variable.utility.StockItemUtil;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.variable.utility.ViewUtil;

import com.drateto.telegram.request.RequestBuilder;
import com.drateto.network.TelegramCallback;
import com.drateto.network.TelegramResponse;

import java.util.ArrayList;

public class DividendListFragment extends BaseFragment {
	private static String	TAG						= DividendListFragment.class.getSimpleName();
	private static boolean	DEBUG					= false;
	private String			stkId;
	private ListView		listView;				// 現金選配股列表
	private DividendAdapter	adapter;				// 現金選配股陣列
	private LinearLayout	contentLayout;			// 顯示部份
	private ArrayList<NativeDividenditem>	dividendList;			// 現金股選配股表
	private View			rootView;
	
	/**
	 * Sends a negative return code when the telegram could not go out, so no reply will arrive;
	 * that is why the progress dialog is dismissed here as well as in listCallback.
	 */
	private void requestDividends() {
		String sendString = RequestBuilder.getInstance().buildRequest("SpNewExInter", stkId);
		// 送電文後取回資料並且判斷回覆電文錯誤
		int rtn = PublishTelegram.getInstance().send(sendString, listCallback);
		if (rtn < 0) {
			ToastUtil.showToast(activity, getResourceText(rtn));
			host.dismissProgressDialog();
		}
	}

	/***
	 * 以伺服器 "S" 發送查詢電文
	 */
	private void requestDividendsPush() {
		// The extra "1" argument and the "S" target are used only on this path; its replies go to
		// exchangeCallback. Unlike requestDividends, a failed send here only shows a toast.
		String sendStr = RequestBuilder.getInstance().buildServerRequest("SpNewExInter", stkId, "1");
		int rtn = PublishTelegram.getInstance().sendToServer("S", sendStr, exchangeCallback);
		if (rtn < 0) {
			ToastUtil.showToast(activity, getResourceText(rtn));
		}
	}
	
	@Override
	public void onItemSelected2(STKItem item) {
		super.onItemSelected2(item);
		if (DEBUG)
			Log.d(TAG, "setSTKItem");
		// A null code becomes an empty string, so this path never leaves stkId null.
		if (item.code != null) {
			stkId = item.code;
		}
		else
			stkId = "";
		// Drops the previous stock's rows right away so they are not shown while the new stock's
		// data is requested; adapter must already exist.
		dividendList = null;
		adapter.setDividends(null);
		adapter.notifyDataSetChanged();
	
	}
	@Override
	public void restoreState(Bundle savedInstanceState) {
		super.restoreState(savedInstanceState);
		// saveState writes the same "stkID" key. Without a saved bundle, the id comes from getArguments()
		// with an empty default. A saved bundle lacking the key yields null.
		if (savedInstanceState == null)
			stkId = getArguments().getString("stkID", "");
		else {
			stkId = savedInstanceState.getString("stkID");
		}
	}
	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// textProperties is later read by both callbacks for the timeout text, so replies rely on
		// this having run.
		textProperties = PropertyLoader.getMessageProperties(activity);
		configProperties = PropertyLoader.getConfigProperties(activity);
		rootView = inflater.inflate(LayoutIds.native_xd_xr_dr_list, container, false);
		// 12 dp is turned into pixels once and applied with COMPLEX_UNIT_PX, so the header text is
		// not scaled a second time.
		int textSize = (int) ViewUtil.dpToPx(activity, 12);
		// 依順序宣告 5 個 TextView
		TextView dateText  = (TextView)rootView.findViewById(IdRes.text_dr_date);
		TextView cashText  = (TextView)rootView.findViewById(IdRes.text_cash);
		TextView surplusText  = (TextView)rootView.findViewById(IdRes.text_surplus);
		TextView reserveText = (TextView)rootView.findViewById(IdRes.text_reserve);
		TextView totalText  = (TextView)rootView.findViewById(IdRes.text_total);
		// 取得tab_layout的bar,並變更背景色
		LinearLayout tabLayout = (LinearLayout)rootView.findViewById(IdRes.tab_layout);
		tabLayout.setBackgroundColor(0xFF090A0B);
		
		// 設定文字屬性 = 顏色,大小,文字
		dateText.setTextColor(0xFFA3AEB2);
		dateText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		dateText.setText("除權息日期");
		cashText.setTextColor(0xFFA3AEB2);
		cashText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		cashText.setText("現金股利");
		surplusText.setTextColor(0xFFA3AEB2);
		surplusText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		surplusText.setText("盈餘配股");
		reserveText.setTextColor(0xFFA3AEB2);
		reserveText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		reserveText.setText("公積配股");
		totalText.setTextColor(0xFFA3AEB2);
		totalText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		totalText.setText("合計");
		
		listView = (ListView) rootView.findViewById(IdRes.basedata_listview);
		// 初始化 除權息資料列表
		adapter = new DividendAdapter();
		// A list kept from an earlier reply is shown at once when the view is rebuilt, without
		// waiting for a new query.
		if (dividendList != null)
			adapter.setDividends(dividendList);
		listView.setAdapter(adapter);
		contentLayout = (LinearLayout) rootView.findViewById(IdRes.content_layout);
		noDataText = (TextView) rootView.findViewById(IdRes.no_data_text);
		noDataText.setText(textProperties.getProperty("LISTVIEW_NO_DATA"));
		noDataText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(activity, 16));
		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Clears pending messages so handleMessage does not update views that belong to the
		// destroyed view.
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onDataLoaded() {
		super.onDataLoaded();
		// Picks the request path and, with it, the callback that will parse the reply.
		if (GlobalConfig.isSimulatedMode()) {
			requestDividends();
		} else {
			requestDividendsPush();
		}
	}
	
	private TelegramCallback listCallback = new TelegramCallback() {
		@Override
		public void onTelegramReply(TelegramResponse telegramData) {
			// The dialog is closed on every reply. A reply is accepted only with zero status and
			// error codes and "000" found after the first character of the content; content
			// starting with "000" gives index 0 and is treated as a failure.
			host.dismissProgressDialog();
			//判斷可用的電文內容
			if (telegramData.statusCode == 0 
					&& telegramData.errorCode == 0
					&& new String(telegramData.content).indexOf("000") > 0) {
				// for DLog
				if (DEBUG)
					Log.d(TAG, "telegramData.content=" + telegramData.content);

				// 將電文解開並且發送給畫面端
				dividendList = ParserTelegram.parseDividends(telegramData.content);
				// dividendList is set in the callback, but the views are changed only when handler
				// processes message 0.
				handler.sendEmptyMessage(0);
			} else {
				// dividendList is not cleared on this path, so message 0 redraws whatever list is
				// already there, which is null right after onItemSelected2.
				ToastUtil.showToast(activity, telegramData.message);
				Message msg = handler.obtainMessage();
				msg.what = 0;
				handler.sendMessage(msg);
			}
		}
		@Override
		public void onTelegramTimeout() {
			host.dismissProgressDialog();
			ToastUtil.showToast(activity, textProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
			Message msg = handler.obtainMessage();
			msg.what = 0;
			handler.sendMessage(msg);
		}
	};
	
	/***
	 * 伺服器 "S" 查詢電文的回調
	 */
	private TelegramCallback exchangeCallback = new TelegramCallback() {
		
		@Override
		public void onTelegramReply(TelegramResponse telegramData) {
			
			// The return code is parsed from the decoded raw data before the status check and must
			// equal "000" exactly, unlike the substring test in listCallback.
			final String returnCode = ParserTelegram.parseReturnCode(StockItemUtil.decode(telegramData.rawData));
			
			//判斷可用的電文內容
			if (telegramData.statusCode == 0 && 
					telegramData.errorCode == 0 && returnCode.equals("000")) {
				
				// for DLog
				if (DEBUG)
					Log.d(TAG, "telegramData.content=" + telegramData.content);
				dividendList = ParserTelegram.parseDividends(StockItemUtil.decode(telegramData.rawData));
				handler.sendEmptyMessage(0);
			} else {
				// Clearing the list makes handler show the no-data text instead of older rows.
				dividendList = null;
				ToastUtil.showToast(activity, telegramData.message);
				Message msg = handler.obtainMessage();
				msg.what = 0;
				handler.sendMessage(msg);
			}
		}
		
		@Override
		public void onTelegramTimeout() {
			// A timeout keeps the current list; message 0 only redraws it, and no progress dialog
			// is dismissed on this path.
			ToastUtil.showToast(activity, textProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
			Message msg = handler.obtainMessage();
			msg.what = 0;
			handler.sendMessage(msg);
		}
	};

	/**
	 * Built without a Looper argument, the Handler runs on the thread that created the fragment.
	 * Only what 0 is handled; any other message returns false.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message res) {
			switch (res.what) {
			case 0:
				// Only null counts as no data; an empty list shows the content layout with zero
				// rows.
				if (dividendList == null) {
					contentLayout.setVisibility(View.GONE);
					noDataText.setVisibility(View.VISIBLE);
				} else {
					contentLayout.setVisibility(View.VISIBLE);
					noDataText.setVisibility(View.GONE);
					adapter.setDividends(dividendList);
					adapter.notifyDataSetChanged();
				}
				return true;
			}
			return false;
		}
	});
	
	@Override
	public void saveState(Bundle outState) {
		super.saveState(outState);
		// Uses the same key that restoreState reads back.
		outState.putString("stkID", stkId);
	}

	/**
	 * Lists dividends with one row per item and no click action; the row text size and height are
	 * kept in pixels.
	 */
	private class DividendAdapter extends BaseAdapter {
		private ArrayList<NativeDividenditem> dividends;
		private int textSize;
		private int rowHeight;
		/**
		 * Row sizes are computed here, not in a constructor. getView runs only when getCount is
		 * above zero, which needs this call first, so the sizes are always set before a row is
		 * built.
		 */
		public void setDividends(ArrayList<NativeDividenditem> dividends) {
			this.dividends = dividends;
			textSize = (int) ViewUtil.dpToPx(activity, 14);
			rowHeight = (int) ViewUtil.dpToPx(activity, 32);
		}
		@Override
		public Object getItem(int id) {
			// Rows read dividends directly, so the list never asks for items through this method.
			return null;
		}
		@Override
		public long getItemId(int id) {
			return id;
		}
		@Override
		public int getCount() {
			// Null or empty both give zero rows.
			if ((dividends == null) || (dividends == null) || (dividends.size() == 0)) {
				return 0;
			} else {
				return dividends.size();
			}

		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			View rtnView;

			if (convertView == null) {
				holder = new ViewHolder();
				// Inflating with the parent but without attaching gives AbsListView layout params,
				// so the height set below takes effect.
				rtnView = activity.getLayoutInflater().inflate(LayoutIds.stock_xdxrdr_list_item, parent,false);
				AbsListView.LayoutParams param = (AbsListView.LayoutParams) rtnView.getLayoutParams();
				holder.yearText = (TextView) rtnView.findViewById(IdRes.item_year);
				holder.cashText = (TextView) rtnView.findViewById(IdRes.item_cash);
				holder.surplusText = (TextView) rtnView.findViewById(IdRes.item_surplus);
				holder.reserveText = (TextView) rtnView.findViewById(IdRes.item_reserve);
				holder.totalText = (TextView) rtnView.findViewById(IdRes.item_total);
				// Sets every new row to 32 dp in pixels; recycled rows keep this height.
				rtnView.getLayoutParams().height = rowHeight;
				rtnView.setTag(holder);
			} else {
				rtnView = convertView;
				// A recycled row reuses its cached holder instead of looking up the five views
				// again.
				holder = (ViewHolder) rtnView.getTag();
			}
			// A null entry leaves the row's texts unchanged, so a recycled row keeps its previous
			// values.
			if (dividends.get(position) != null) {
				holder.yearText.setText(dividends.get(position).date);
				holder.yearText.setTextColor(0xFFE1E1E1);
				holder.yearText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
				holder.cashText.setText(dividends.get(position).cash);
				holder.cashText.setTextColor(0xFFE1E1E1);
				holder.cashText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
				holder.surplusText.setText(dividends.get(position).surplus);
				holder.surplusText.setTextColor(0xFFE1E1E1);
				holder.surplusText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
				holder.reserveText.setText(dividends.get(position).reserve);
				holder.reserveText.setTextColor(0xFFE1E1E1);
				holder.reserveText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
				holder.totalText.setText(dividends.get(position).total);
				holder.totalText.setTextColor(0xFFE1E1E1);
				holder.totalText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			}

			rtnView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					ViewHolder holder = (ViewHolder) v.getTag();
				}
			});
			return rtnView;
		}
	}

	/**
	 * Holds a row's five cells, matching the five header columns, and is stored as the row view's
	 * tag.
	 */
	private class ViewHolder {
		TextView yearText;
		TextView cashText;
		TextView surplusText;
		TextView reserveText;
		TextView totalText;
		
	}

}
