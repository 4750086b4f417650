/*
 * Shows one item from a passed-in list, with a code, name and time header above two child
 * fragments: a chart and a deal-volume view. The list, the current position and itemTable, a
 * Bundle mapping each code to its list index, come from the entry arguments or from saved state.
 * Each onResume requests the item's detail; the reply is merged into its list entry, handed to
 * both children, and starts a push subscription. Push updates are merged on the UI thread and
 * forwarded through uiHandler message 1, which also refreshes the time.
 */
package com.drateto.function;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import com.drateto.network.PushListener;
import com.drateto.variable.object.PushManager;
import com.drateto.network.TelegramCallback;
import com.drateto.network.TelegramResponse;
import com.drateto.telegram.request.RequestBuilder;
import com.drateto.finance.chart.util.ChartHelper;
import com.drateto.function.object.AppState;
import com.drateto.function.object.ArgumentKeys.BundleKeys;
import com.drateto.function.util.FunctionUtil;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.variable.utility.StockItemUtil;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.message.MessageBox;

import java.util.ArrayList;

public class QuotesPriceFragment extends BaseFragment {
	private static String TAG = QuotesPriceFragment.class.getSimpleName();

	protected ArrayList<STKItem> itemList;
	protected int itemPosition;
	/**
	 * Maps an item code to its index in itemList. It is read with getInt, which returns 0 for an
	 * absent code unless a default is passed.
	 */
	protected Bundle itemTable;

	private TextView codeView, nameView, timeView;
	private BaseFragment chartFragment;
	private BaseFragment detailFragment;
	private boolean debugLog = false;
	private View rootView;

	/**
	 * Registered after the first successful detail reply and unregistered in onDestroyView.
	 */
	private PushListener pushListener = new PushListener() {
		@Override
		public void onEvent(String serviceName, String ID) {
		}

		@Override
		public void onDataReceived(String serviceName, String ID, byte[] payload) {
			// Only the first parsed item of a push is used, and a push for any code other than the
			// current item's is dropped by the check below.
			final STKItem stkItem = ParserTelegram.parse(ParserTelegram.ParserType.PUSH, payload).items.get(0);
			// The merge runs on the UI thread, where the item is also read for redraws.
			uiHandler.post(new Runnable() {
				@Override
				public void run() {
			if (itemList != null && itemList.get(itemPosition).code.equals(stkItem.code)) {
				// The pushed fields are merged into the stored item in place, and the item is set
				// back at its index.
				STKItem item = itemList.get(itemTable.getInt(stkItem.code));
				StockItemUtil.merge(item, stkItem);
				itemList.set(itemTable.getInt(stkItem.code), item);
				// The -1 default keeps an absent code from matching position 0. A match sends
				// message 1, which refreshes both children and the time.
				if (itemTable.getInt(stkItem.code, -1) == itemPosition) {
					Message msg = new Message();
					msg.what = 1;
					msg.obj = stkItem;
					uiHandler.sendMessage(msg);
				}
			}
				}
			});
		}
	};

	/**
	 * Bound to the looper of the constructing thread. what 0 shows a server error in a MessageBox
	 * and 1 forwards a merged push; other values return false.
	 */
	private Handler uiHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					MessageBox.create(activity, (String) msg.obj).show();
					break;
				case 1:
					// The children get both the stored item after the merge and the pushed item
					// itself.
					STKItem current = itemList.get(itemPosition);
					chartFragment.onPushData(current, (STKItem) msg.obj);
					detailFragment.onPushData(current, (STKItem) msg.obj);
					try {
						// A null part becomes "--"; month "03", day "15", hour "09", minute "30"
						// and a null second give "03/15 09:30:--".
						final String mon = current.month == null ? "--" : current.month;
						final String day = current.day == null ? "--" : current.day;
						final String hou = current.hour == null ? "--" : current.hour;
						final String min = current.minute == null ? "--" : current.minute;
						final String sec = current.second == null ? "--" : current.second;
						timeView.setText(String.format("%s/%s %s:%s:%s", mon, day, hou, min, sec));
					} catch (Exception e) {
						timeView.setText("--/-- --:--:--");
					}
					break;
				default:
					return false;
			}
			return true;
		}
	});

	public void onAttach(Activity activity) {
		super.onAttach(activity);
		ChartHelper.setup(activity);
		// Only the TV_MINUTES_PRICE event applies config as an event, and onCreate loads its
		// arguments only for that same event.
		if (config.getInt("EventType") == EnumSet.EventType.TV_MINUTES_PRICE.ordinal()) {
			FunctionUtil.applyEvent(config);
		}
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without saved state, the list, position and table are loaded only for the
		// TV_MINUTES_PRICE event. Otherwise they are restored under the keys that onSaveInstanceState writes, so
		// the two sets of key names must match.
		if (savedInstanceState == null) {
			if (config.getInt("EventType") == EnumSet.EventType.TV_MINUTES_PRICE.ordinal()) {
				if (debugLog) {
					Log.d(TAG, "     from inside");
				}
				Bundle fromEntry = FunctionUtil.obtainArguments();
				itemList = fromEntry.getParcelableArrayList(BundleKeys.itemListKey);
				itemPosition = fromEntry.getInt(BundleKeys.positionKey);
				itemTable = fromEntry.getBundle(BundleKeys.tableKey);
			}
		} else {
			itemList = savedInstanceState.getParcelableArrayList("ItemSet");
			itemPosition = savedInstanceState.getInt("ItemPosition");
			itemTable = savedInstanceState.getBundle("ItemTable");
		}
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Resets the stored page index to 0 each time the view is built.
		AppState.statusStore.putInt(BundleKeys.pageKey, 0);
		textProperties = PropertyLoader.loadTextProperties(activity);
		configProperties = PropertyLoader.loadConfigProperties(activity);
		getActionBar().reset();
		rootView = inflater.inflate(LayoutIds.tv_detail_quotes_price, container, false);
		rootView.setBackgroundColor(0xFF202020);
		codeView = rootView.findViewById(IdRes.tv_item_code);
		nameView = rootView.findViewById(IdRes.tv_item_name);
		timeView = rootView.findViewById(IdRes.tv_item_time);
		timeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.getScaledSize(activity, 10));
		// Runs before any detail reply, so it shows dashes while itemList is unset; the reply
		// calls it again.
		updateCodeAndTime();
		return rootView;
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		this.getActionBar().reset();
		// Both children receive the list under "stkItem" and the position under "currentPosition".
		Bundle args = new Bundle();
		args.putSerializable("stkItem", itemList);
		args.putInt("currentPosition", itemPosition);

		// Children are looked up by their class-name tag, so those restored by the child
		// FragmentManager are kept and only missing ones are added.
		chartFragment = (BaseFragment) getChildFragmentManager().findFragmentByTag(StockQuotePriceFragment.class.getName());
		detailFragment = (BaseFragment) getChildFragmentManager().findFragmentByTag(DealVolumeFragment.class.getName());
		if (this.chartFragment == null) {
			this.chartFragment = new StockQuotePriceFragment();
			this.chartFragment.setArguments(args);
			FragmentTransaction transaction = this.getChildFragmentManager().beginTransaction();
			transaction.add(IdRes.quotes_up_frame, this.chartFragment, this.chartFragment.getClass().getName());
			// commitAllowingStateLoss lets the add run even after state has been saved, though the
			// add is then left out of that saved state.
			transaction.commitAllowingStateLoss();
		} else {
			Fragment.instantiate(this.activity, this.chartFragment.getClass().getName(), args);
		}

		if (this.detailFragment == null) {
			// Copies the bundle so that "Composite" is set only in the detail fragment's
			// arguments.
			args = new Bundle(args);
			args.putBoolean("Composite", true);
			this.detailFragment = new DealVolumeFragment();
			this.detailFragment.setArguments(args);
			FragmentTransaction transaction = this.getChildFragmentManager().beginTransaction();
			transaction.add(IdRes.quotes_center_frame, this.detailFragment, this.detailFragment.getClass()
					.getName());
			transaction.commitAllowingStateLoss();
		} else {
			Fragment.instantiate(this.activity, this.detailFragment.getClass()
					.getName(), args);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelableArrayList("ItemSet", itemList);
		outState.putBundle("ItemTable", itemTable);
		outState.putInt("ItemPosition", itemPosition);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Every call to onResume sends a fresh detail request.
		requestItemDetail();
	}

	public void onDestroyView() {
		super.onDestroyView();
		// Drops queued messages and posted push merges so nothing touches the destroyed views,
		// then stops push delivery to this fragment.
		uiHandler.removeCallbacksAndMessages(null);
		PushManager.getInstance().unregister(pushListener);
	}

	/**
	 * Requests the current item's detail and shows loading until a reply, a timeout or a failed
	 * send.
	 */
	private void requestItemDetail() {
		// An unset or empty list sends no request. itemPosition must be a valid index into itemList.
		if (itemList != null && itemList.size() > 0) {
			String tag = itemList.get(itemPosition).code;
			String code = RequestBuilder.getInstance().buildSymbolParam(tag);
			host.showLoading();
			PublishTelegram publisher = PublishTelegram.getInstance();
			// The service name is built from the code with true, while the subscription below
			// builds it with false.
			int resultCode = publisher.send(publisher.buildRequest(tag, true), code, new TelegramCallback() {
				@Override
				public void onResponse(TelegramResponse response) {
					if (response.resultCode == 0 && response.subCode == 0) {
						// The reply's first item is merged in place into the list entry found
						// through itemTable, and that entry is set back.
						STKItem stkItem = ParserTelegram.parse(ParserTelegram.ParserType.QUERY, PropertyLoader.decode(response.payload)).items.get(0);
						STKItem merged = itemList.get(itemTable.getInt(stkItem.code));
						StockItemUtil.merge(merged, stkItem);
						itemList.set(itemTable.getInt(merged.code), merged);
						Bundle args = new Bundle();
						args.putBoolean("IsStockDetailFrame", true);
						// Header and child updates go through runOnUiThread because they touch
						// views.
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								updateCodeAndTime();
								chartFragment.onItemSelected2(merged);
								chartFragment.onDataLoaded();
								detailFragment.onItemSelected2(merged);
								detailFragment.onDataLoaded();
							}
						});
						// The check keeps later onResume replies from registering the listener a
						// second time.
						if (!PushManager.getInstance().isRegistered(pushListener)) {
							PushManager.getInstance().register(pushListener);
						}
						PublishTelegram publisher = PublishTelegram.getInstance();
						// Subscribes to pushes for the code split on commas, so "A1,B2" gives two
						// codes, and records it as the selected code.
						publisher.subscribe(publisher.buildRequest(merged.code, false), merged.code.split(","), false, null);
						AppState.selectedCode = merged.code;
					} else {
						// An error reply goes through uiHandler message 0 to a MessageBox.
						Message msg = new Message();
						msg.what = 0;
						msg.obj = response.errorMessage;
						uiHandler.sendMessage(msg);
					}
					// Loading is hidden after both success and error replies.
					host.hideLoading();
				}

				@Override
				public void onTimeout() {
					ToastUtil.show(activity, textProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
					host.hideLoading();
				}
			});
			if (resultCode < 0) {
				ToastUtil.show(activity, getResourceText(resultCode));
				host.hideLoading();
			}

		}
	}

	/**
	 * Fills the header with the code at a fifth of the screen width, the name at three tenths and
	 * the time at half; on a 1080-pixel screen these are 216, 324 and 540. Any exception, such as
	 * an unset list or a bad position, shows dashes instead.
	 */
	private void updateCodeAndTime() {
		try {
			if (debugLog) {
				Log.d(TAG, "    in setCodeAndTime");
			}
			ViewUtil.setTextStyle(codeView, itemList.get(itemPosition).code, (int) (ViewUtil.getScreenWidth(activity) / 5f), (int) ViewUtil.getScaledSize(activity, 10), Color.YELLOW);
			ViewUtil.setTextStyle(nameView, itemList.get(itemPosition).name, (int) (ViewUtil.getScreenWidth(activity) * 3f / 10f), (int) ViewUtil.getScaledSize(activity, 10), Color.YELLOW);
			STKItem item = itemList.get(itemPosition);
			final String mon = (item.month == null) ? "--" : item.month;
			final String day = (item.day == null) ? "--" : item.day;
			final String hou = (item.hour == null) ? "--" : item.hour;
			final String min = (item.minute == null) ? "--" : item.minute;
			final String sec = (item.second == null) ? "--" : item.second;
			ViewUtil.setTextWithSize(timeView, String.format("%s/%s %s:%s:%s", mon, day, hou, min, sec), (int) (ViewUtil.getScreenWidth(activity) / 2f), ViewUtil.getScaledSize(activity, 10));
		} catch (Exception e) {
			if (debugLog) {
				Log.d(TAG, "    in catch");
			}
			ViewUtil.setTextStyle(codeView, "-", (int) (ViewUtil.getScreenWidth(activity) / 5f), (int) ViewUtil.getScaledSize(activity, 10), Color.YELLOW);
			ViewUtil.setTextStyle(nameView, "--", (int) (ViewUtil.getScreenWidth(activity) * 3f / 10f), (int) ViewUtil.getScaledSize(activity, 10), Color.YELLOW);
			ViewUtil.setTextWithSize(timeView, "--/-- --:--:--", (int) (ViewUtil.getScreenWidth(activity) / 2f), ViewUtil.getScaledSize(activity, 10));
		}
	}

}
