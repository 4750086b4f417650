/*
 * Shows one stock item as a header strip with code, name and time above four child panel fragments
 * arranged in two columns. onAttach may store the config bundle with FunctionUtil; onCreate then
 * reads the item list, the current position and a code-to-index table from it, or from saved state
 * on recreation. onCreateView sizes every region from the screen dimensions, and onActivityCreated
 * attaches the four panels. Each onResume sends a detail query, and a successful reply merges the
 * result into the list, refreshes the header and panels, registers the push listener and
 * subscribes to the code. Pushed data is merged the same way and reaches the panels through
 * uiHandler.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import com.drateto.telegram.request.RequestBuilder;
import com.drateto.network.PushListener;
import com.drateto.variable.object.PushManager;
import com.drateto.network.TelegramCallback;
import com.drateto.network.TelegramResponse;
import com.drateto.finance.chart.util.ChartHelper;
import com.drateto.function.object.AppState;
import com.drateto.function.object.Keys.BundleKeys;
import com.drateto.function.util.FunctionUtil;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.variable.utility.StockItemUtil;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.dialog.DialogHelper;

import java.util.ArrayList;

public class TvComplexFragment extends BaseFragment {

	private static String TAG = TvComplexFragment.class.getSimpleName();

	/**
	 * Gates every Log.d call in this class.
	 */
	private static boolean debugLog = false;

	private View rootView;

	/**
	 * Items the screen can show; itemPosition selects the one displayed.
	 */
	protected ArrayList<STKItem> itemList;

	/**
	 * Maps an item code to its index in itemList; replies and pushes use it to find the stored
	 * item to merge into.
	 */
	protected Bundle itemTable;

	protected int itemPosition;

	/**
	 * The four child panels are set in onActivityCreated, and the reply and push handlers call
	 * them directly, so they must exist before any data arrives.
	 */
	private BaseFragment topLeftFragment;

	private BaseFragment bottomLeftFragment;

	private BaseFragment topRightFragment;

	private BaseFragment bottomRightFragment;

	private RelativeLayout topInfoLayout, complexDownLayout,
	contentLeftLayout, contentRightLayout;

	private RelativeLayout leftUpLayout, leftDownLayout, rightUpLayout; 

	private RelativeLayout rightDownLayout;

	private TextView codeView, nameView, timeView;

	private int screenHeight, screenWidth;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		getActionBar().hide();

		if (debugLog) {
			Log.d(TAG, " onActivityCreated");
		}

		// pass the itemList and itemPosition to children fragment
		Bundle bundle = new Bundle();
		// One Bundle object is passed to all four panels, and "Composite" is put into it before
		// each of the other three is created.
		bundle.putSerializable("stkItem", itemList);
		bundle.putInt("currentPosition", itemPosition);

		// The lookup uses the class name as the tag, so a panel the child fragment manager already
		// restored is reused rather than added a second time.
		topLeftFragment = (BaseFragment) this.getChildFragmentManager()
				.findFragmentByTag(TopLeftPanelFragment.class.getName());
		if (topLeftFragment == null) {

			topLeftFragment = new TopLeftPanelFragment();
			topLeftFragment.setArguments(bundle);

			FragmentTransaction transaction = this.getChildFragmentManager().beginTransaction();
			transaction.add(IdRes.tv_left_uppart, topLeftFragment,
					topLeftFragment.getClass().getName());
			// commitAllowingStateLoss lets the add go through even if the fragment's state has
			// already been saved.
			transaction.commitAllowingStateLoss();

		} else {

			Fragment.instantiate(activity, topLeftFragment.getClass()
					.getName(), bundle);
		}

		bottomLeftFragment = (BaseFragment) getChildFragmentManager().findFragmentByTag(
				BottomLeftPanelFragment.class.getName());
		if (bottomLeftFragment == null) {

			bundle.putBoolean("Composite", true);
			bottomLeftFragment = new BottomLeftPanelFragment();
			bottomLeftFragment.setArguments(bundle);

			FragmentTransaction transaction = this.getChildFragmentManager().beginTransaction();
			transaction.add(IdRes.tv_left_downpart, bottomLeftFragment,
					bottomLeftFragment.getClass().getName());
			transaction.commitAllowingStateLoss();

		} else {

			Fragment.instantiate(activity, bottomLeftFragment.getClass()
					.getName(), bundle);
		}

		topRightFragment = (BaseFragment) getChildFragmentManager().findFragmentByTag(
				TopRightPanelFragment.class.getName());
		if (topRightFragment == null) {

			bundle.putBoolean("Composite", true);
			topRightFragment = new TopRightPanelFragment();
			topRightFragment.setArguments(bundle);

			FragmentTransaction transaction = this.getChildFragmentManager().beginTransaction();
			transaction.add(IdRes.tv_right_uppart, topRightFragment,
					topRightFragment.getClass().getName());
			transaction.commitAllowingStateLoss();

		} else {

			Fragment.instantiate(activity, topRightFragment.getClass()
					.getName(), bundle);
		}

		bottomRightFragment = (BaseFragment) getChildFragmentManager().findFragmentByTag(
				BottomRightPanelFragment.class.getName());
		if (bottomRightFragment == null) {

			bundle.putBoolean("Composite", true);
			bottomRightFragment = new BottomRightPanelFragment();
			bottomRightFragment.setArguments(bundle);

			FragmentTransaction transaction = this.getChildFragmentManager().beginTransaction();
			transaction.add(IdRes.tv_right_downpart, bottomRightFragment,
					bottomRightFragment.getClass().getName());
			transaction.commitAllowingStateLoss();

		} else {

			Fragment.instantiate(activity, bottomRightFragment.getClass()
					.getName(), bundle);
		}

		if (debugLog) {
			Log.d(TAG, " onActivityCreated  END!");
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		if (debugLog) {
			Log.d(TAG, " onAttach");
		}

		// Runs before any child panel or view is created in this fragment.
		ChartHelper.init(activity);

		// Only TV_COMPLEX_PRICE events store config with FunctionUtil, and onCreate reads it back
		// through getItemBundle; onAttach runs before onCreate, so the order holds.
		if (config.getInt("EventType") == EnumSet.EventType.TV_COMPLEX_PRICE
				.ordinal()) {
			FunctionUtil.setItemBundle(config);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (debugLog) {
			Log.d(TAG, " onCreate");
		}

		// A fresh start reads from FunctionUtil under BundleKeys names, while recreation reads the
		// plain keys that onSaveInstanceState writes.
		if (savedInstanceState == null) {
			Bundle b = FunctionUtil.getItemBundle();
			itemList = b.getParcelableArrayList(BundleKeys.ITEM_SET);
			itemPosition = b.getInt(BundleKeys.ITEM_POSITION);
			itemTable = b
					.getBundle(BundleKeys.ITEM_TABLE);
		} else {
			itemList = savedInstanceState
					.getParcelableArrayList("ItemSet");
			itemPosition = savedInstanceState.getInt("ItemPosition");
			itemTable = savedInstanceState.getBundle("ItemTable");
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		if (debugLog) {
			Log.d(TAG, " onCreateView");
		}

		// Cached here because every region size below is derived from these two values.
		screenHeight = (int) ViewUtil.getScreenHeight(activity);
		screenWidth = (int) ViewUtil.getScreenWidth(activity);

		// Records panel type 1 in the shared AppState bundle.
		AppState.stateBundle.putInt(BundleKeys.PANEL_TYPE, 1);

		textProperties = PropertyLoader.getTextProperties(activity);
		configProperties = PropertyLoader.getConfigProperties(activity);

		getActionBar().hide();
		rootView = inflater.inflate(
				LayoutIds.tv_complex_fragment_layout, container,
				false);
		rootView.setBackgroundColor(0xFF202020);

		topInfoLayout = (RelativeLayout) rootView
				.findViewById(IdRes.tv_top_info_layout);
		complexDownLayout = (RelativeLayout) rootView
				.findViewById(IdRes.complex_down_layout);
		contentLeftLayout = (RelativeLayout) rootView
				.findViewById(IdRes.content_left_layout);
		contentRightLayout = (RelativeLayout) rootView
				.findViewById(IdRes.content_right_layout);
		leftUpLayout = (RelativeLayout) rootView
				.findViewById(IdRes.tv_left_uppart);
		leftDownLayout = (RelativeLayout) rootView
				.findViewById(IdRes.tv_left_downpart);
		rightUpLayout = (RelativeLayout) rootView
				.findViewById(IdRes.tv_right_uppart);
		rightDownLayout = (RelativeLayout) rootView
				.findViewById(IdRes.tv_right_downpart);  //设置布局比例
		// The header takes 1/20 of the screen height and the body 19/20; on a 1080-pixel screen
		// that is 54 and 1026 pixels.
		ViewGroup.LayoutParams topInfoParams = topInfoLayout
				.getLayoutParams();
		topInfoParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
		topInfoParams.height = screenHeight / 20;
		topInfoLayout.setLayoutParams(topInfoParams);

		ViewGroup.LayoutParams complexDownParams = complexDownLayout
				.getLayoutParams();
		complexDownParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
		complexDownParams.height = screenHeight * 19 / 20;
		complexDownLayout.setLayoutParams(complexDownParams);

		ViewGroup.LayoutParams contentLeftParams = contentLeftLayout
				.getLayoutParams();
		// Each side column is 38.25% of the width, 734 pixels on a 1920-pixel screen, so together
		// they use 76.5%.
		contentLeftParams.width = screenWidth * 3825 / 10000;
		contentLeftParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
		contentLeftLayout.setLayoutParams(contentLeftParams);

		ViewGroup.LayoutParams contentRightParams = contentRightLayout
				.getLayoutParams();
		contentRightParams.width = screenWidth * 3825 / 10000;
		contentRightParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
		contentRightLayout.setLayoutParams(contentRightParams);

		ViewGroup.LayoutParams leftUpParams = leftUpLayout.getLayoutParams();
		leftUpParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
		// Left split is 28.5% over 66.5% of screen height, totalling the body's 95%; at 1080
		// pixels this gives 307 and 718, or 1025 after integer division.
		leftUpParams.height = screenHeight * 285 / 1000;
		leftUpLayout.setLayoutParams(leftUpParams);

		ViewGroup.LayoutParams leftDownParams = leftDownLayout
				.getLayoutParams();
		leftDownParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
		leftDownParams.height = screenHeight * 665 / 1000;
		leftDownLayout.setLayoutParams(leftDownParams);

		ViewGroup.LayoutParams rightUpParams = rightUpLayout.getLayoutParams();
		rightUpParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
		// Right split is 63% over 32%, also 95%; at 1080 pixels this gives 680 and 345.
		rightUpParams.height = screenHeight * 6300 / 10000;
		rightUpLayout.setLayoutParams(rightUpParams);

		ViewGroup.LayoutParams rightDownParams = rightDownLayout
				.getLayoutParams();
		rightDownParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
		rightDownParams.height = screenHeight * 3200 / 10000;
		rightDownLayout.setLayoutParams(rightDownParams);
		
		//设置左上TextView属性
		codeView = (TextView) rootView
				.findViewById(IdRes.tv_compitem_code);
		nameView = (TextView) rootView
				.findViewById(IdRes.tv_compitem_name);
		timeView = (TextView) rootView
				.findViewById(IdRes.tv_compitem_time);
		// The size is converted from 10 dp to pixels, so the time label keeps the same physical
		// size on any screen density.
		timeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (ViewUtil.dpToPx(
				activity, 10)));

		// Fills the header from the stored item straight away, before the detail reply arrives.
		setCodeAndTime();

		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		if (debugLog) {
			Log.d(TAG, " onDestroyView");
		}

		// Drops pending alert and push messages so none reaches views that are gone.
		uiHandler.removeCallbacksAndMessages(null);

		PushManager.getInstance().removeListener(pushListener);
		// The reply callback checks rootView before registering the push listener, so a reply that
		// arrives after this point does not register it again.
		rootView = null;

	}

	@Override
	public void onResume() {
		super.onResume();

		if (debugLog) {
			Log.d(TAG, " onResume");
		}

		// The detail query runs on every resume, which also renews the push subscription.
		requestQuoteDetail();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// These keys match the ones onCreate reads when savedInstanceState is not null.
		outState.putParcelableArrayList("ItemSet", itemList);
		outState.putBundle("ItemTable", itemTable);
		outState.putInt("ItemPosition", itemPosition);
	}

	/**
	 * Sends a detail query for the current item's code and shows the progress dialog until the
	 * reply, a timeout or a failed send dismisses it.
	 */
	private void requestQuoteDetail() {

		String code = itemList.get(itemPosition).code;

		String message = RequestBuilder.getInstance().buildDetailQuery(code);

		host.showProgressDialog();

		PublishTelegram manager = PublishTelegram.getInstance();

		int sequence = manager.send(manager.getServerName(code, true),
				message, new TelegramCallback() {

			@Override
			public void onResponse(TelegramResponse response) {
				// Success needs both resultCode and serverCode to be zero; anything else posts the
				// response message to uiHandler as an alert.
				if ((response.resultCode == 0) && (response.serverCode == 0)) {

					STKItem detail = ParserTelegram
							.parse(ParserTelegram.ParserType.QUERY,
									PropertyLoader
									.decode(response.content)).items.get(0);

					// The stored item is located through itemTable by the code in the reply, not
					// by itemPosition; a code missing from the table yields index 0, the default
					// of Bundle.getInt.
					final STKItem itemDetail = itemList.get(itemTable.getInt(detail.code));
					StockItemUtil.merge(itemDetail, detail);
					itemList.set(itemTable.getInt(itemDetail.code), itemDetail);

					final Bundle detailBundle = new Bundle();
					detailBundle.putBoolean("IsStockDetailFrame", true);
					// View and panel updates are posted to the UI thread because the reply
					// callback's thread is not guaranteed to be the main one.
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							setCodeAndTime();

							topLeftFragment.onItemSelected2(itemDetail);
							topLeftFragment.onDataLoaded();
							bottomLeftFragment
							.onItemSelected2(itemDetail);
							bottomLeftFragment.onDataLoaded();
							topRightFragment.onItemSelected2(
									itemDetail);
							topRightFragment.onDataLoaded();
							bottomRightFragment.onItemSelected2(
									itemDetail);
							bottomRightFragment.onDataLoaded();

						}
					});

					// hasListener keeps repeated resumes from registering the same listener more
					// than once.
					if (rootView != null && !PushManager.getInstance().hasListener(pushListener)) {
						PushManager.getInstance().addListener(pushListener);
					}

					PublishTelegram manager = PublishTelegram.getInstance();
					// The code is split on commas, so a combined code string subscribes to each
					// part.
					manager.subscribe(manager.getServerName(
							itemDetail.code, false),
							itemDetail.code.split(","), false,
							null);

					AppState.pushCode = itemDetail.code;

				} else {
					Message message = new Message();
					message.what = FAIL_SHOW_DIALOG;
					message.obj = response.message;
					uiHandler.sendMessage(message);
				}

				// Dismissed on both the success and failure paths.
				host.dismissProgressDialog();
			}

			@Override
			public void onTimeout() {

				ToastUtil
				.show(activity, textProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));

				host.dismissProgressDialog();
			}

		});

		// A negative sequence means the query was not sent; getResourceText turns that value into
		// the message shown.
		if (sequence < 0) {

			ToastUtil.show(activity, getResourceText(sequence));

			host.dismissProgressDialog();
		}

	}

	/**
	 * Writes code and name in yellow and a month/day hour:minute:second time into the header,
	 * showing "--" for each missing time field.
	 */
	private void setCodeAndTime() {

		try {

			if (debugLog) {
				Log.d(TAG, "    in setCodeAndTime");
			}

			// Code is sized to fit 1/5 of the screen width, name to 3/10 and time to 1/2, each
			// with a 10 dp size argument.
			ViewUtil.setAutoSizeColorText(codeView, itemList.get(itemPosition).code,
					(int) (ViewUtil.getScreenWidth(activity) / 5.0F), (int) ViewUtil.dpToPx(
							activity, 10), Color.YELLOW);
			ViewUtil.setAutoSizeColorText(nameView, itemList.get(itemPosition).name,
					(int) (ViewUtil.getScreenWidth(activity) * 3.0F / 10.0F),
					(int) ViewUtil.dpToPx(activity, 10),
					Color.YELLOW);

			STKItem item = itemList.get(itemPosition);
			// With month "03", day null and time fields "09", "30" and "05", the label reads
			// "03/-- 09:30:05".
			ViewUtil.setAutoSizeText(
					timeView,
					String.format("%s/%s %s:%s:%s", item.month == null ? "--" : item.month,
							item.day == null ? "--" : item.day,
									item.hour == null ? "--" : item.hour,
											item.minute == null ? "--" : item.minute,
													item.second == null ? "--" : item.second),
													(int) (ViewUtil.getScreenWidth(activity) / 2.0F),
													ViewUtil.dpToPx(activity, 10));
		} catch (Exception e) {
			if (debugLog) {
				Log.d(TAG, "    in catch");
			}
			// Any exception above, such as a null itemList or an out-of-range position, leaves
			// placeholder text in all three labels.
			ViewUtil.setAutoSizeColorText(codeView, "-", (int) (ViewUtil.getScreenWidth(activity) / 5.0F),
					(int) ViewUtil.dpToPx(activity, 10), Color.YELLOW);
			ViewUtil.setAutoSizeColorText(nameView, "--", (int) (ViewUtil.getScreenWidth(activity) * 3.0F / 10.0F),
					(int) ViewUtil.dpToPx(activity, 10), Color.YELLOW);
			ViewUtil.setAutoSizeText(timeView, "--/-- --:--:--",
					(int) (ViewUtil.getScreenWidth(activity) / 2.0F),
					ViewUtil.dpToPx(activity, 10));
		}
	}

	/**
	 * Message codes used by uiHandler: SUCCESS carries a pushed item, FAIL_SHOW_DIALOG an error
	 * text.
	 */
	private static final int SUCCESS = 1;

	private static final int FAIL_SHOW_DIALOG = 0;

	/**
	 * Created without an explicit Looper, so it runs on the looper of the thread that constructs
	 * this fragment.
	 */
	private Handler uiHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {

			switch (msg.what) {

			case FAIL_SHOW_DIALOG:
				DialogHelper.Dialogs.createAlert(activity, (String) msg.obj).show();
				return true;

			// Each panel gets the stored item, already merged with the push, together with the raw
			// pushed item; only the time label is refreshed here.
			case SUCCESS:

				STKItem itemNow = itemList.get(itemPosition);
				STKItem item = (STKItem) msg.obj;
				topLeftFragment.onItemPushed(itemNow, item);
				bottomLeftFragment.onItemPushed(itemNow, item);
				topRightFragment.onItemPushed(itemNow, item);
				bottomRightFragment.onItemPushed(itemNow, item);
				try {
					timeView.setText(
							String.format(
									"%s/%s %s:%s:%s",
									itemNow.month == null ? "--" : itemNow.month,
											itemNow.day == null ? "--"
													: itemNow.day, itemNow.hour == null ? "--"
															: itemNow.hour, itemNow.minute == null ? "--"
																	: itemNow.minute, itemNow.second == null ? "--"
																			: itemNow.second));
				} catch (Exception e) {
					timeView.setText("--/-- --:--:--");
				}

				return true;
			}

			// Any other message code is left unhandled.
			return false;
		}
	});

	/**
	 * Text pushes are ignored; only binary data pushes update the item.
	 */
	private PushListener pushListener = new PushListener() {

		@Override
		public void onPushText(String topic, String data) {

		}

		@Override
		public void onPushData(String payload, String topic, byte[] sendBy) {
			// The raw bytes are parsed as a PUSH telegram and only the first item is used.
			STKItem item = ParserTelegram.parse(
					ParserTelegram.ParserType.PUSH, sendBy).items.get(0);

			if (itemList != null) {
				// Pushes for any code other than the displayed item's are dropped.
				if (itemList.get(itemPosition).code
						.equals(item.code)) {
					STKItem newItem = itemList.get(itemTable
							.getInt(item.code));
					StockItemUtil.merge(newItem, item);
					itemList.set(itemTable.getInt(item.code),
							newItem);

					// The default of -1 means a code missing from itemTable never matches, so the
					// panels are notified only when the table index equals itemPosition.
					if (itemTable.getInt(item.code, -1) == itemPosition) {

						Message message = new Message();
						message.what = SUCCESS;
						message.obj = item;
						uiHandler.sendMessage(message);
					}
				}
			}

		}

	};

}
