/*
 * Shows the push-message subscription settings as a page. onCreate copies each PushManager item's
 * type, name, opened and enabled flags into a PushSettingState. onCreateView then builds the
 * action bar, a master offline-push switch and one row with a switch for every enabled item.
 * Toggling the master switch enables or disables every row and writes the new state to PushManager
 * and to the offlinePushStatus preference at once. Row toggles only change the copied itemOpened
 * flags; they reach PushManager and storage when the back button or back key runs
 * savePushSettings, which then pops this fragment off the back stack.
 */
package com.drateto.function;

import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.drateto.function.util.FunctionUtil;
import com.drateto.variable.object.PushManager;
import com.drateto.finance.sqlite.util.PreferenceStore;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.SwitchButton;

import java.math.BigInteger;

public class PushMessageSettingFragment extends BaseFragment {
	private static boolean			DEBUG;

	private View					rootView		= null;
	private PushManager				pushSettings;
	private PushSettingState		settingState;
	private LinearLayout			contentLayout;
	private LinearLayout			rightLayout;
	private View					backButton;
	private View					titleView;
	private String					functionName;
	private String					functionId;

	/**
	 * Parallel arrays indexed by PushManager item position; the same index becomes the row and
	 * switch view id and part of the row tag, which is how the listeners find their entry again.
	 */
	private class PushSettingState {
		public int		itemCount;		// 設定的項目數
		public String[]	itemTypes;		// 每個項目的類型
		public String[]	itemNames;		// 每個項目的名稱
		public boolean[]	itemOpened;		// 每個項目是否啟用
		public boolean[]	itemEnabled;	// 此項目可否訂閱
		public void allocate(int size) {
			itemCount	= size;
			itemTypes	= new String[itemCount];
			itemNames	= new String[itemCount];
			itemOpened	= new boolean[itemCount];
			itemEnabled	= new boolean[itemCount];
		}
	}

	// 只處理offline push的開關事件
	private void addOfflinePushSwitch(LinearLayout itemBackground) {
		LinearLayout itemLayout = new LinearLayout(activity);
		itemLayout.setOrientation(LinearLayout.HORIZONTAL);

		SwitchButton offlinePushSwitchButton = new SwitchButton(activity);
		offlinePushSwitchButton.setTitleSize(true);
		offlinePushSwitchButton.setupView();
		if ( true == pushSettings.isEnabled() ) {
			offlinePushSwitchButton.setOn();
		}
		else {
			offlinePushSwitchButton.setOff();
		}
		// contentLayout is only read when the switch is toggled, so it does not matter that
		// onCreateView assigns it after this method returns.
		offlinePushSwitchButton.setOnCheckedChangeListener(new SwitchButton.CheckedChangeListener() {
			@Override
			public void onCheckedChanged(boolean isChecked) {
				// 控制其他項目是否可以變更選項
				for (int i = 0; i < settingState.itemCount; i++) {
					// Rows exist only for enabled items, so this check keeps findViewWithTag from
					// returning null for an index that has no row.
					if ( true == settingState.itemEnabled[i] ) {
						View itemLayout = contentLayout.findViewWithTag("" + i + "itemLayout");
						SwitchButton switchButton = (SwitchButton) itemLayout.findViewWithTag("switchButton");
						switchButton.setenable(isChecked);
						bindItemListeners(isChecked, switchButton, (LinearLayout) contentLayout.findViewWithTag("" + i + "itemLayout"));
					}
				}

				// 將開關狀態設定到PushManager
				pushSettings.setOfflinePushEnabled(isChecked);
				// The preference holds the literal strings "true" or "false", not a boolean.
				PreferenceStore.put( activity, "offlinePushStatus", (true==isChecked)? ("true"):("false") );
			}
		});

		itemBackground.addView(offlinePushSwitchButton);
	}
	// 儲存各訂閱項目的開關狀態並更新推播設定
	private void savePushSettings() {
		// This local hides the pushSettings field of the same name for the rest of the method.
		PushManager pushSettings = PushManager.getInstance();
		String result = "0";		// 合成後的push status
		BigInteger calc = new BigInteger("0");
		BigInteger base = new BigInteger("2");

		// 本機端的紀錄，格式為 type,Y/N; 的組合
		String pushStatus = "";	

		// Disabled items are skipped entirely: they add nothing to calc, do not appear in
		// pushStatus, and keep their PushManager open flag. Each enabled item adds one entry, e.g.
		// opened type 1 and closed type 2 give "1,Y;2,N;".
		for (int i = 0; i < settingState.itemCount; i++) {
			if ( true == settingState.itemEnabled[i] ) {
				if ( true == settingState.itemOpened[i] ) {
					// 是：加上2^type。否：只寫入到pushStatus，calc保持不動。
					BigInteger typeCode = base.pow( Integer.parseInt( settingState.itemTypes[i] ) );
					calc = calc.add(typeCode);
				}
				pushStatus = pushStatus +
						settingState.itemTypes[i] + "," +
						( (settingState.itemOpened[i]==true) ? ("Y"):("N") ) + ";";
				// getItem(i) uses the same index as settingState, so PushManager's item order must
				// not change between initSettings and this save.
				pushSettings.getItem(i).open = settingState.itemOpened[i];
			}
		}

		// result is a flag digit followed by the decimal sum. With the master switch on and opened
		// items of types 1 and 3, calc is 2 + 8 = 10 and result becomes "110"; with it off, "010".
		if ( pushSettings.isEnabled() == true ) result = "1";
		result = result + calc.toString();
		
		if (DEBUG) Log.d("PushMessageSetting", "trunOn:" + pushStatus);
		PreferenceStore.put( activity, "pushMessageStatus", pushStatus );

		FunctionUtil.setPushMessageStatus(activity, result);

		ToastUtil.makeText(activity, textProperties.getProperty("PUSH_MESSAGE_SETTING_COMPLETE")).show();
	}

	// 依總開關狀態綁定或解除項目的切換事件
	private void bindItemListeners(boolean enabled, final SwitchButton switchButton, final LinearLayout itemLayout) {
		// The row click never touches itemOpened itself. It moves the switch to the opposite of
		// the recorded state, and the switch's change listener then flips itemOpened[num]. num is
		// the view id, which onCreateView sets to the row index. With enabled false both listeners
		// are cleared, leaving the row and switch inert.
		if (enabled) {
			switchButton.setOnCheckedChangeListener(new SwitchButton.CheckedChangeListener() {
				@Override
				public void onCheckedChanged(boolean isChecked) {
					int num = switchButton.getId();			// 拿到是哪一個item的id
					if ( true == settingState.itemEnabled[num] ) {
						settingState.itemOpened[num] = !settingState.itemOpened[num];
					}
				}
			});
			itemLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int num = v.getId();			// 拿到是哪一個item的id
					SwitchButton switchButton = (SwitchButton) v.findViewWithTag("switchButton");
					if ( true == settingState.itemEnabled[num] ) {
						if ( true == settingState.itemOpened[num] ) {
							switchButton.setOff();
						}
						else {
							switchButton.setOn();
						}
					}
				}
			});
		}
		else {
			switchButton.setOnCheckedChangeListener(null);
			itemLayout.setOnClickListener(null);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		textProperties	= PropertyLoader.loadTextProperties(activity);
		configProperties	= PropertyLoader.loadConfigProperties(activity);
		functionName		= config.getString("functionName");
		functionId		= config.getString("functionID");
		if (DEBUG) Log.d("PushMessageSetting", "functionName:" + functionName + "_functionID:" + functionId);

		// initSettings runs here, before onCreateView, because the view code and the master switch
		// read settingState and pushSettings.
		initSettings();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.actionbar_alert_condition_setting, container, false);
		backButton = rootView.findViewById(R.id.actionbar_left);
		((DratetoActionBarButton) backButton).setText(textProperties.getProperty("BACK",""));

		titleView = rootView.findViewById(R.id.actionbar_title);
		((DratetoTextView) titleView).setTextSize(ViewUtil.dpToPx(activity,20));
		((DratetoTextView) titleView).setGravity(Gravity.CENTER);
		((DratetoTextView) titleView).setText(functionName);

		rightLayout = (LinearLayout) rootView.findViewById(R.id.linearLayoutRight);
		addOfflinePushSwitch(rightLayout);

		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if ( DEBUG ) {
					Log.d("PushMessageSetting", textProperties.getProperty("BACK", ""));
				}

				// Saving comes before popBackStack so the current itemOpened values are written
				// before the page is removed.
				savePushSettings();
				getParentFragmentManager().popBackStack();
			}
		});

		getActionBar().setDisplayOptions(16);		// 顯示自訂的actionbar view
		getActionBar().setCustomView(rootView);

		contentLayout	= new LinearLayout(activity);
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		contentLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		// Add a ScrollView only
		LinearLayout itemBackground = new LinearLayout(activity);
		itemBackground.setOrientation(LinearLayout.VERTICAL);

		// Item rows go into itemBackground inside this ScrollView, while the header row
		// southLayout is added to contentLayout first, so the header stays above the scrolling
		// list.
		ScrollView scr = new ScrollView(activity);
		scr.addView(itemBackground);

		LinearLayout.LayoutParams viewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		viewParams.leftMargin = 10;

		final int dividerHeight = 1;

		LinearLayout southLayout = new LinearLayout(activity);
		southLayout.setBackgroundColor(0xFF1A2125);

		TextView itemString = new TextView(activity);
		itemString.setTextColor(0xFFA3AEB2);
		ViewUtil.setAutoText(itemString, textProperties.getProperty( "PUSH_MESSAGE_SETTING_SUBTITLE" ), (int)ViewUtil.getScreenWidth(activity), ViewUtil.dpToPx(activity, 14));

		final int padding = (int) ViewUtil.dpToPx(activity, 10);
		LinearLayout.LayoutParams leBuilder = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		leBuilder.gravity = Gravity.LEFT|Gravity.CENTER_VERTICAL;
		// Both header labels get weight 1, so they split the row width equally.
		leBuilder.weight = 1;
		leBuilder.leftMargin = padding;	// 底色行左邊的表格就從這向右一些開始
		southLayout.addView(itemString, leBuilder);

		itemString = new TextView(activity);
		itemString.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
		itemString.setTextColor(0xFFA3AEB2);
		ViewUtil.setAutoText(itemString, textProperties.getProperty( "PUSH_MESSAGE_SETTING_SWITCH" ), (int)ViewUtil.getScreenWidth(activity), ViewUtil.dpToPx(activity, 14));
		LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		textParams.gravity = Gravity.RIGHT|Gravity.CENTER_VERTICAL;			// 開啟/關閉的選項要離右邊多少距離
		textParams.weight = 1;
		textParams.rightMargin = padding;
		textParams.leftMargin = padding;
		southLayout.addView(itemString, textParams);

		contentLayout.addView(southLayout);

		LinearLayout.LayoutParams switchParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		switchParams.gravity = Gravity.RIGHT|Gravity.CENTER_VERTICAL;
		switchParams.rightMargin = 10;
		for (int i = 0; i < settingState.itemCount; i++) {
			if ( true == settingState.itemEnabled[i] ) {
				LinearLayout itemLayout = new LinearLayout(activity);
				itemLayout.setOrientation(LinearLayout.HORIZONTAL);

				itemString = new TextView(activity);
				itemString.setTextColor(-1);
				ViewUtil.setAutoText(itemString, settingState.itemNames[i], (int)ViewUtil.getScreenWidth(activity), ViewUtil.dpToPx(activity, 18));			// 可與底色列文字分別出大小
				// textParams is the same LayoutParams object the header's right label uses, so
				// each row name shares its weight, right gravity and padding margins; editing it
				// here would change the header too.
				itemLayout.addView(itemString, textParams);

				itemLayout.setTag("" + i + "itemLayout");		// 以序號作為此item的標籤

				SwitchButton switchButton = new SwitchButton(activity);
				switchButton.setupView();
				// The tag switchButton repeats in every row, so it is only searched for inside a
				// single row; the id i is what bindItemListeners reads back as the array index.
				switchButton.setId(i);
				switchButton.setTag("switchButton");
				itemLayout.setId(i);				// assign an id to each layout
				if ( true == settingState.itemOpened[i] ) {	// 是否勾選此功能
					switchButton.setOn();
				}
				else {
					switchButton.setOff();
				}

				// Rows start enabled or disabled to match the master push state when the view is
				// built; later changes come only from the master switch listener.
				boolean enabled = pushSettings.isEnabled();			// 推播總開關是否開啟
				switchButton.setenable(enabled);
				bindItemListeners(enabled, switchButton, itemLayout);

				itemLayout.addView(switchButton, switchParams);

				View divider = new View(activity);
				divider.setBackgroundColor(0xFFCCCCCC);			// 分隔線的顏色

				// Each row is 56dp tall and followed by a divider whose height of 1 is passed as
				// raw pixels.
				itemBackground.addView(itemLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) ViewUtil.dpToPx(activity, 56)));
				itemBackground.addView(divider, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dividerHeight));

			}
		}

		contentLayout.setBackgroundColor(0xFF000000);
		contentLayout.addView(scr);

		return contentLayout;
	}

	public void initSettings() {
		if ( DEBUG ) Log.d("PushMessageSetting", "init");

		pushSettings = PushManager.getInstance();
		settingState = new PushSettingState();
		// The arrays are sized from getItemCount() but filled from getItems(), so the two must
		// agree; more items than the count would index past the arrays. The log below prints i
		// after the increment, numbering items from 1.
		settingState.allocate(pushSettings.getItemCount());		// 總共有幾個訂閱的項目
		int i =0;
		for (PushManager.PushSettingItem item : pushSettings.getItems()) {
			settingState.itemTypes[i] = item.type;
			settingState.itemNames[i] = item.name;
			settingState.itemOpened[i] = item.open;
			settingState.itemEnabled[i] = item.enabled;
			i++;
			if ( DEBUG ) Log.d("PushMessageSetting", "i:" + i + "_item.name:" + item.name + "_item.type:" + item.type + "_item.open:" + item.open);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only KEYCODE_BACK saves and closes the page, but true is returned for every key code.
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				if ( DEBUG ) Log.d("PushMessageSetting", "KEYCODE_BACK");
				savePushSettings();
				getParentFragmentManager().popBackStack();
				break;
		}

		return true;
	}

}
