/*
 * Displays two side-by-side ranking columns fetched from the server for the tab named by the
 * config key "RankTabCode". onDataLoaded clears the list and calls loadRanking, which picks one of
 * two requests. Each request shows a progress view and sends a query whose callback decodes and
 * parses the reply into a RankingData. All view changes go through one Handler keyed by message
 * code, so the network callbacks only post messages, and each good reply swaps in the new data
 * with a fresh RankingAdapter. A double tap on the list or background goes either to the parent
 * fragment or, outside build 3, to registered observers.
 */
package com.drateto.function;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drateto.function.object.AppState;
import com.drateto.function.util.FunctionUtil;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.GlobalConfig;
import com.drateto.variable.object.RankingData;
import com.drateto.variable.utility.ColorUtil;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.variable.utility.ViewUtil;

import com.drateto.network.TelegramCallback;
import com.drateto.network.TelegramResponse;
import com.drateto.skin.theme.color.ThemeColors;
import com.drateto.telegram.request.RequestBuilder;

public class RankingFragment extends BaseFragment {

	private View rootView;
	private ListView listView;

	private int listHeight = 0;
	private int rowHeight = 0;

	private String tabCode;
	private RelativeLayout progressBar;
	private RankingData rankingData;
	private RankingAdapter adapter;

	class RowHolder {

		TextView leftName;
		TextView leftRange;
		TextView rightName;
		TextView rightRange;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Starts with a RankingData object so the adapter and the clear-list message have one to
		// work on before any reply arrives.
		rankingData = new RankingData();

		String rankingCode = configProperties.getProperty("RANKING_CODE");

		rankingCode.split(",");

		// The tab code comes from the config on first creation and from the saved state
		// afterwards, under the same key onSaveInstanceState writes.
		if (savedInstanceState == null) {
			tabCode = config.getString("RankTabCode");

		} else {
			tabCode = savedInstanceState.getString("RankTabCode");
		}

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// In a composite build-3 layout with "Medium" set, the parent fragment receives this
		// fragment's FunctionCode through onActivityResult with request code 1 and result code 0.
		if (composite && GlobalConfig.buildNumber == 3 && config.getBoolean("Medium")) {
			Intent intent = new Intent();
			intent.putExtra("FunctionCode", config.getString("FunctionCode"));
			getParentFragment().onActivityResult(1, 0, intent);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// The int cast happens before the multiply: if dpToPx(30) gives 60, listHeight is 60*20+20
		// = 1220 and rowHeight below is 1220/20 = 61, one pixel more than the 30dp row.
		listHeight = (int) ViewUtil.dpToPx(activity, 30) * 20 + 20;

		rootView = inflater.inflate(LayoutIds.fragment_ranking_layout_v2, container, false);
		rootView.setBackgroundColor(ColorUtil.getColor(ThemeColors.listBackground));
		progressBar = (RelativeLayout) rootView.findViewById(IdRes.progressbar);

		adapter = new RankingAdapter();

		listView = (ListView) rootView.findViewById(IdRes.listview);
		listView.setAdapter(adapter);
		listView.setDividerHeight(0);
		listView.setCacheColorHint(Color.TRANSPARENT);
		rowHeight = listHeight / 20;

		// One detector serves both the root view and the list, so a double tap on either reaches
		// RankingGestureListener.
		final GestureDetector gestureDetector = new GestureDetector(activity,
				new RankingGestureListener());

		rootView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return gestureDetector.onTouchEvent(event);
			}
		});

		listView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return gestureDetector.onTouchEvent(event);
			}
		});

		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		handler.sendEmptyMessage(3);
		// A null token clears every pending message and callback, so none runs against views of
		// the destroyed layout.
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onDataLoaded() {
		super.onDataLoaded();

		// The clear-list message is queued before the new request starts, so old rows disappear
		// while the reply is pending.
		handler.sendEmptyMessage(1);
		loadRanking();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putString("RankTabCode", tabCode);
	}

	// 0: show received data, 1: clear list, 2: show progress, 3: hide progress
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// Handler(Callback) binds to the looper of the thread that constructs the fragment, so
			// network callbacks reach the views only through messages posted here.
			boolean result = false;
			switch (msg.what) {
				case 0:
					// Case 0 queues a hide-progress message instead of hiding directly, then
					// replaces the data and sets a new adapter so the list rebinds from the new
					// object.
					handler.sendEmptyMessage(3);
					rankingData = (RankingData) msg.obj;

					adapter = new RankingAdapter();
					listView.setAdapter(adapter);
					adapter.notifyDataSetChanged();
					result = true;
					break;
				case 1:
					// Setting count to 0 empties the list without dropping the row lists.
					rankingData.count = 0;
					adapter.notifyDataSetChanged();
					result = true;
					break;
				case 2:
					progressBar.setVisibility(View.VISIBLE);
					result = true;
					break;
				case 3:
					progressBar.setVisibility(View.GONE);
					result = true;
					break;
			}
			return result;
		}
	});

	private TelegramCallback rankingCallback = new TelegramCallback() {

		@Override
		public void onResponse(TelegramResponse telegram) {
			// Only a reply with both status and result code 0 is parsed; anything else shows the
			// reply's message and hides the progress view.
			if (telegram.statusCode == 0 && telegram.resultCode == 0) {
				String str = PropertyLoader.bytesToString(telegram.content);
				str = FunctionUtil.decode(str);
				RankingData data = ParserTelegram.parseRankingData(str);

				Message message = Message.obtain();
				message.what = 0;
				message.obj = data;
				handler.sendMessage(message);
			} else {
				ToastUtil.showMessage(activity, telegram.message);
				handler.sendEmptyMessage(3);
			}
		}

		@Override
		public void onTimeout() {
			ToastUtil.showMessage(activity,
					textProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
			handler.sendEmptyMessage(3);
		}
	};
	/**
	 * Handles replies exactly as rankingCallback does, but serves the five-minute request.
	 */
	private TelegramCallback fiveMinuteCallback = new TelegramCallback() {

		@Override
		public void onResponse(TelegramResponse telegram) {
			if (telegram.statusCode == 0 && telegram.resultCode == 0) {
				// 解封包
				String str = PropertyLoader.bytesToString(telegram.content);
				str = FunctionUtil.decode(str);
				RankingData data = ParserTelegram.parseRankingData(str);

				Message message = Message.obtain();
				message.what = 0;
				message.obj = data;
				handler.sendMessage(message);
			} else {
				ToastUtil.showMessage(activity, telegram.message);
				handler.sendEmptyMessage(3);
			}
		}

		@Override
		public void onTimeout() {
			ToastUtil.showMessage(activity,
					textProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
			handler.sendEmptyMessage(3);
		}
	};

	private void loadRanking() {

		// Only the two known tab codes send a request; any other code leaves the cleared list
		// empty, and a null tabCode throws here.
		if (tabCode.equals("UpDownRank")) {
			requestUpDownRank();
		} else if (tabCode.equals("UpDownFiveMinute")) {
			requestUpDownFiveMinute();
		}
	}

	class RankingAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The row count comes from count, not the list sizes, so leftList and rightList must
			// each hold at least count entries for getView.
			return rankingData == null ? 0 : rankingData.count;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			RowHolder holder;
			if (convertView == null) {
				convertView = activity.getLayoutInflater().inflate(
						LayoutIds.item_ranking_v2, parent, false);
				holder = new RowHolder();
				holder.leftName = (TextView) convertView.findViewById(IdRes.left_name);
				holder.leftRange = (TextView) convertView.findViewById(IdRes.left_range);
				holder.rightName = (TextView) convertView.findViewById(IdRes.right_name);
				holder.rightRange = (TextView) convertView.findViewById(IdRes.right_range);
				// Height is set only at inflation, since recycled rows keep it.
				convertView.getLayoutParams().height = rowHeight;
				convertView.setTag(holder);
			} else {
				holder = (RowHolder) convertView.getTag();
			}
			holder.leftName.setText("");
			holder.leftRange.setText("");
			holder.rightName.setText("");
			holder.rightRange.setText("");

			// Each cell is fitted to a quarter of the screen width with a 14dp base size; a range
			// of 3.2 shows as "3.2%".
			ViewUtil.setAutoFitText(holder.leftName, rankingData.leftList.get(position).name, (int) (ViewUtil.getScreenWidth(activity) / 4.0f), (int) ViewUtil.dpToPx(activity, 14), ColorUtil.getColor(ThemeColors.itemText));
			ViewUtil.setAutoFitText(holder.leftRange, rankingData.leftList.get(position).range + "%", (int) (ViewUtil.getScreenWidth(activity) / 4.0f), (int) ViewUtil.dpToPx(activity, 14), ColorUtil.getColor(ThemeColors.leftRangeText));

			ViewUtil.setAutoFitText(holder.rightName, rankingData.rightList.get(position).name, (int) (ViewUtil.getScreenWidth(activity) / 4.0f), (int) ViewUtil.dpToPx(activity, 14), ColorUtil.getColor(ThemeColors.itemText));
			ViewUtil.setAutoFitText(holder.rightRange, rankingData.rightList.get(position).range + "%", (int) (ViewUtil.getScreenWidth(activity) / 4.0f), (int) ViewUtil.dpToPx(activity, 14), ColorUtil.getColor(ThemeColors.rightRangeText));

			// Rows alternate backgrounds, with the even color at position 0.
			if (position % 2 == 0) {
				convertView.setBackgroundColor(ColorUtil.getColor(ThemeColors.evenRowBackground));
			} else {
				convertView.setBackgroundColor(ColorUtil.getColor(ThemeColors.oddRowBackground));
			}

			return convertView;

		}
	}

	private void requestUpDownRank() {
		handler.sendEmptyMessage(2);
		// Both requests query the same two codes and differ only in the flag passed to
		// buildUpDownRankQuery, "0" here and "1" for five minutes, and in the callback.
		String ic = "000001.SH,399001.SZ";

		int result = PublishTelegram.getInstance().send("SSQ",
				RequestBuilder.getInstance().buildUpDownRankQuery(ic, "0"),
				rankingCallback);

		// A negative send result is shown as the matching resource text, and the progress view
		// shown above is hidden again.
		if (result < 0) {
			ToastUtil.showMessage(activity, getResourceText(result));
			handler.sendEmptyMessage(3);
		}
	}

	private void requestUpDownFiveMinute() {
		handler.sendEmptyMessage(2);
		String ic = "000001.SH,399001.SZ";

		int result = PublishTelegram.getInstance().send("SSQ",
				RequestBuilder.getInstance().buildUpDownRankQuery(ic, "1"),
				fiveMinuteCallback);

		if (result < 0) {
			ToastUtil.showMessage(activity, getResourceText(result));
			handler.sendEmptyMessage(3);
		}
	}

	private class RankingGestureListener extends
			GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onDoubleTap(MotionEvent e) {

			// Build 3 reports the double tap to the parent, with request code 100 and the config's
			// Area as result code when Simple is set, otherwise with 101 and 0.
			if (GlobalConfig.buildNumber == 3) {
				if (config.getBoolean("Simple")) {

					getParentFragment().onActivityResult(100, config.getInt("Area"), null);
				} else {

					getParentFragment().onActivityResult(101, 0, null);
				}
			} else {
				String param = config.getString("FRAME");
				// Without a FRAME value the tap is consumed but no window-change notice is sent.
				if (param == null) {
					return true;
				}
				Bundle bundle = new Bundle();
				bundle.putString("FRAME", param);
				AppState.ObserverRegistry.notifyObservers(EnumSet.ObserverType.NOTIFICATION_WINDOW_CHANGE,
						bundle, null);
			}

			return true;
		}

		@Override
		public boolean onDown(MotionEvent e) {

			return true;
		}

		@Override
		public boolean onDoubleTapEvent(MotionEvent e) {

			return true;
		}
	}
}
