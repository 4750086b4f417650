/*
 * Shows a stock's journal of dated events as a list, fetched from the server for the stock code in
 * idCode. onDataLoaded sends the request on the plain channel in simulated mode, or on the
 * "S"-typed side channel otherwise. Either callback parses the reply into jornals and posts
 * message 0 to the handler, which shows either the list with its hint or the no-data text, and
 * hands the list to JornalAdapter. waitingForData is set when a new stock is selected and cleared
 * on failure or timeout; it decides whether a null jornals means still loading or no data. Tapping
 * a row that has a real date opens its detail through StockJornalUtility.
 */
package com.drateto.function.dividend;

import com.drateto.function.BaseFragment;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.drateto.function.DimenRes;
import com.drateto.function.IdRes;
import com.drateto.function.LayoutIds;
import com.drateto.function.util.StockJornalUtility;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.GlobalConfig;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.nativeafter.ADJornal;
import com.drateto.variable.utility.FormatUtility;
import com.drateto.variable.utility.PropertyUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.variable.utility.UICalculator;

import com.drateto.network.TelegramCallback;
import com.drateto.network.TelegramResponse;
import com.drateto.telegram.request.RequestBuilder;

import java.util.ArrayList;

public class StockJornalFragment extends BaseFragment {
	private static String TAG = StockJornalFragment.class.getSimpleName();
	private static boolean DEBUG = false;
	private View rootView;
	/**
	 * Stock code sent in both requests. It is set from the arguments, the saved state or the
	 * selected item, and is "" when the item has no code.
	 */
	private String idCode;
	private ListView listView;
	private JornalAdapter adapter;
	private TextView hintView;
	/**
	 * Parsed journal entries shared by both callbacks, the handler and the adapter. Null means
	 * there is nothing to show yet, and selecting a new stock resets it to null.
	 */
	private ArrayList<ADJornal> jornals;

	private TelegramCallback jornalCallback = new TelegramCallback() {

		@Override
		public void callback(TelegramResponse telegramData) {
			host.dismissProgressDialog();

			// Success needs zero result and error codes and the reply text to contain "000" at an
			// index above zero. This path reads telegramData.content, while the side callback
			// reads telegramData.data.
			if (telegramData.resultCode == 0 && telegramData.errorCode == 0 && new String(telegramData.content).indexOf("000") > 0) {
				if (DEBUG)
					Log.d(TAG, "telegramData.content=" + telegramData.content);

				jornals = ParserTelegram.parseADJornalList(telegramData.content);
				handler.sendEmptyMessage(0);

			} else {
				// Clearing waitingForData makes the handler show the no-data text instead of
				// skipping the refresh. jornals keeps whatever it held on this path, whereas the
				// side callback sets it to null.
				waitingForData = false;
				ToastUtility.showMessage(activity, telegramData.message);
				Message msg = handler.obtainMessage();
				msg.what = 0;
				handler.sendMessage(msg);
			}
		}

		@Override
		public void callbackTimeout() {
			waitingForData = false;
			ToastUtility.showMessage(activity, textProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
			Message msg = handler.obtainMessage();
			msg.what = 0;
			handler.sendMessage(msg);
		}
	};

	/**
	 * Same flow as jornalCallback for replies on the "S" channel, but the return code comes from
	 * ParserTelegram.parseReturnCode, and a failure also drops any earlier list.
	 */
	private TelegramCallback jornalSideCallback = new TelegramCallback() {

		@Override
		public void callback(TelegramResponse telegramData) {
			host.dismissProgressDialog();
			String returnCode = ParserTelegram.parseReturnCode(FormatUtility.readString(telegramData.data));
			if (telegramData.resultCode == 0 && telegramData.errorCode == 0 && returnCode.equals("000")) {
				if (DEBUG)
					Log.d(TAG, "telegramData.content=" + telegramData.content);

				jornals = ParserTelegram.parseADJornalList(FormatUtility.readString(telegramData.data));
				handler.sendEmptyMessage(0);

			} else {
				waitingForData = false;
				jornals = null;
				ToastUtility.showMessage(activity, telegramData.message);
				Message msg = handler.obtainMessage();
				msg.what = 0;
				handler.sendMessage(msg);
			}
		}

		@Override
		public void callbackTimeout() {
			waitingForData = false;
			ToastUtility.showMessage(activity, textProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
			Message msg = handler.obtainMessage();
			msg.what = 0;
			handler.sendMessage(msg);
		}
	};

	/**
	 * Used in simulated mode, with "1" passed as the request flag. A negative id is treated as a
	 * failed publish: its resource text is shown as a toast and the progress dialog is closed
	 * here.
	 */
	private void sendJornalRequest() {
		String request = RequestBuilder.getInstance().buildRequestWithFlag("SpNewMJornalStk", idCode, "1");

		int requestId = PublishTelegram.getInstance().publish(request, jornalCallback);
		if (requestId < 0) {
			ToastUtility.showMessage(activity, getResourceText(requestId));
			host.dismissProgressDialog();
		}
	}

	private void sendJornalRequestByType() {
		String request = RequestBuilder.getInstance().buildSideRequestWithFlag("SpNewMJornalStk", idCode, "1");

		int requestId = PublishTelegram.getInstance().publishWithType("S", request, jornalSideCallback);
		if (requestId < 0) {
			ToastUtility.showMessage(activity, getResourceText(requestId));
			host.dismissProgressDialog();
		}
	}

	private class JornalViewHolder {
		TextView titleView;
		TextView valueView;
		int position;
	}

	/**
	 * Binds jornals to rows. The widths are cached in setJornals, so it must run before the first
	 * getView. The list it keeps is the same object the fragment holds.
	 */
	private class JornalAdapter extends BaseAdapter {

		private ArrayList<ADJornal> jornalList;
		private int titleWidth;
		private int valueWidth;
		private int titleMaxWidth;
		private int arrowWidth;

		public void setJornals(ArrayList<ADJornal> jonals) {
			this.jornalList = jonals;
			// Despite its name, this value is a scaled text size in pixels, applied to both row
			// texts. On a 1080px-wide screen the other three give 324px for the event column,
			// 648px for the date column and 43px (43.2 truncated) for the arrow.
			titleWidth = (int) UICalculator.getScaledSize(activity, 14);
			valueWidth = (int) UICalculator.getScreenWidth(activity) * 3 / 10;
			titleMaxWidth = (int) UICalculator.getScreenWidth(activity) * 6 / 10;
			arrowWidth = (int) (UICalculator.getScreenWidth(activity) * 0.4 / 10);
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
		public int getCount() {
			if (jornalList == null || jornalList.size() == 0)
				return 0;
			else
				return jornalList.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			JornalViewHolder viewHolder;
			View v = convertView;
			if (convertView == null) {
				viewHolder = new JornalViewHolder();
				v = activity.getLayoutInflater().inflate(LayoutIds.native_stock_adjornal_item, parent, false);

				viewHolder.titleView = (TextView) v.findViewById(IdRes.text_jornal_title);
				// The event text uses the narrower 3/10 column, and the date uses the 6/10 column,
				// where it may wrap over several lines.
				viewHolder.titleView.getLayoutParams().width = valueWidth;

				viewHolder.valueView = (TextView) v.findViewById(IdRes.text_jornal_value);
				viewHolder.valueView.setGravity(Gravity.LEFT);
				viewHolder.valueView.getLayoutParams().width = titleMaxWidth;
				viewHolder.valueView.setSingleLine(false);

				((ImageView) v.findViewById(IdRes.item_arrow)).getLayoutParams().width = arrowWidth;

				v.setTag(viewHolder);
			} else {
				viewHolder = (JornalViewHolder) convertView.getTag();
			}
			AbsListView.LayoutParams layoutParams = (AbsListView.LayoutParams) v.getLayoutParams();
			// With more than five rows, rootView's height is split over count+1 rows (700px
			// with 9 rows gives 70px each). The height is set on every bind, so recycled
			// rows follow the current count.
			if (getCount() > 5) {
				layoutParams.height = rootView.getHeight() / (getCount() + 1);
			} else {
				layoutParams.height = (int) UICalculator.getScaledSize(activity, activity.getResources().getInteger(DimenRes.list_data_height2));
			}
			// A null entry returns the row with its texts cleared, so it ignores taps.
			if (jornalList.get(position) == null) {
				viewHolder.titleView.setText("");
				viewHolder.valueView.setText("");
				((ImageView) v.findViewById(IdRes.item_arrow)).setVisibility(View.GONE);
				return v;
			}
			if (jornalList.get(position).date != null) {
				// An empty date is shown as the placeholder "暫無". Both the placeholder and an
				// empty date hide the arrow, and the click handler below checks the same two
				// values.
				viewHolder.valueView.setText(jornalList.get(position).date.equals("") ? "暫無" : jornalList.get(position).date);
				viewHolder.valueView.setTextColor(Color.WHITE);
				viewHolder.valueView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleWidth);
				((ImageView) v.findViewById(IdRes.item_arrow)).setVisibility(View.VISIBLE);
				if ("暫無".equals(jornalList.get(position).date) || "".equals(jornalList.get(position).date)) {
					((ImageView) v.findViewById(IdRes.item_arrow)).setVisibility(View.GONE);
				}
				viewHolder.valueView.invalidate();
			}
			if (jornalList.get(position).event != null) {
				viewHolder.titleView.setText(jornalList.get(position).event);
				viewHolder.titleView.setTextColor(Color.WHITE);
				viewHolder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleWidth);
			}

			// Stored on every bind, recycled rows included, so the listener reads the entry now
			// shown rather than the one the row was created for.
			viewHolder.position = position;

			v.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The tag is the holder set when the row was inflated. Rows whose date text is
					// the placeholder or empty open nothing.
					JornalViewHolder jornalViewHolder = (JornalViewHolder) v.getTag();
					String date = jornalViewHolder.valueView.getText().toString();
					if ("暫無".equals(date) || "".equals(date)) {
						return;
					}
					int position = jornalViewHolder.position;
					StockJornalUtility.showJornalDetail(activity, host, config, jornalList.get(position));
				}
			});
			return v;
		}

	}

	/**
	 * setSTKItem
	 * 
	 * @param item
	 *            The selected stock item object.
	 */
	@Override
	public void onItemSelected2(STKItem item) {
		super.onItemSelected2(item);
		if (DEBUG)
			Log.d(TAG, "setSTKItem");
		if (item.code != null)
			this.idCode = item.code;
		else
			this.idCode = "";

		// Marks a fresh load in progress, so a message 0 handled before the reply arrives leaves
		// the current views unchanged.
		this.waitingForData = true;
		this.jornals = null;
	}

	/**
	 * Restores the stock id from the arguments, or the stock id and the journal list from the saved state when there is one.
	 */
	@Override
	public void restoreState(Bundle savedInstanceState) {
		super.restoreState(savedInstanceState);
		if (savedInstanceState == null) {
			Bundle b = getArguments();
			this.idCode = b.getString("idCode", "");
		} else {
			this.idCode = savedInstanceState.getString("idCode");
			this.jornals = (ArrayList) savedInstanceState.getParcelable("ADJornal");
		}
	}

	/**
	 * onCreateView is called when Fragment first draw its own UI(rootView).
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		this.textProperties = PropertyUtility.getMessageProperties(activity);
		this.configProperties = PropertyUtility.getConfigProperties(activity);

		int titleWidth = (int) UICalculator.getScreenWidth(activity) / 5;
		String[] titleStrs = configProperties.getProperty("STOCK_ADJORNAL_LISTITEM", "").split(",");
		String[] valueStrs = configProperties.getProperty("STOCK_ADJORNAL_POPVIEW", "").split(",");

		rootView = inflater.inflate(LayoutIds.native_stock_adjornal_layout, container, false);
		listView = (ListView) rootView.findViewById(IdRes.adjornal_listview);

		adapter = new JornalAdapter();
		if (jornals != null) {
			adapter.setJornals(jornals);
		}
		listView.setAdapter(adapter);
		listView.setDivider(null);
		// Stays hidden until the handler has a list to show.
		hintView = (TextView) rootView.findViewById(IdRes.hint_message);
		hintView.setText(configProperties.getProperty("STOCK_ADJORNAL_HINT"));
		hintView.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getScaledSize(activity, 10));
		hintView.setTextColor(Color.WHITE);
		hintView.setVisibility(View.GONE);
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
		// Drops refreshes already queued, so none of them runs against the views of the destroyed
		// layout.
		handler.removeCallbacksAndMessages(null);
	}

	/**
	 * onStart is called once the Fragment gets visible.
	 */
	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * After the data had been loaded
	 */
	@Override
	public void onDataLoaded() {
		super.onDataLoaded();
    	// Chooses the channel with GlobalConfig.isSimulatedMode, and each path reports back
    	// through its own callback.
    	if(GlobalConfig.isSimulatedMode())
    		sendJornalRequest();
    	else
    		sendJornalRequestByType();
    	// A list already held, such as one restored from saved state, is bound at once. The
    	// message then shows it, or is skipped while jornals is null and waitingForData is set.
    	if (jornals != null) {
    		adapter.setJornals(jornals);
    	}
    	handler.sendEmptyMessage(0);
	}

	/**
	 * Handle message. If the message type is 0, we refresh the UI.
	 */

	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Three cases. Still waiting with no list leaves the views untouched. No list
				// after a failure or timeout shows the no-data text. A list, even an empty one,
				// shows the list view and the hint.
				if (jornals == null && waitingForData) {
					break;
				} else if (jornals == null) {
					listView.setVisibility(View.GONE);
					hintView.setVisibility(View.GONE);
					noDataText.setVisibility(View.VISIBLE);
				} else if (jornals != null) {
					listView.setVisibility(View.VISIBLE);
					hintView.setVisibility(View.VISIBLE);
					noDataText.setVisibility(View.GONE);
					adapter.setJornals(jornals);
					adapter.notifyDataSetChanged();
				}

				break;

			default:
				return false;
			}
			return true;
		}
	});

	/**
	 * SaveState will be called by onSaveInstanceState method. For example, parameters can be put into the bundle to avoid problem when the variables destroyed.
	 */
	@Override
	public void saveState(Bundle outState) {
		super.saveState(outState);
		// Only the code is written here; restoreState reads it back under the same key.
		outState.putString("idCode", this.idCode);
	}
}
