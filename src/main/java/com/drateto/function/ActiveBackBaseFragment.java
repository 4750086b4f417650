/*
 * Shows and edits eight on/off switches, kept as a comma-separated string of "1" and "0" under the
 * current account name plus "action". The switches form two blocks: a notification block (fields 0
 * to 3), which is hidden for three account values, and a deal-report block (fields 4 to 7).
 * onCreate loads the saved string, or a configured default, into settingsValues. onCreateView
 * binds radio groups and checkboxes that write straight into that array, and a Handler shows or
 * hides each block's sound/vibrate row. The action-bar buttons compare the array with the stored
 * string and then leave, ask first or save to storage and the trade session. Subclasses must
 * assign actionBarLeftButton in initActionBar.
 */
package com.drateto.function;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.drateto.appwidget.storage.Utility;
import com.drateto.variable.object.GlobalConfig;
import com.drateto.variable.object.trade.TradeManager;
import com.drateto.variable.object.trade.TradeSessionInfo;
import com.drateto.variable.utility.ColorUtil;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.dialog.DialogHelper;
import com.drateto.skin.theme.color.ThemeColors;

/**
 * 背景動作(活動通知)設定共用層
 * <UL>
 * 	<LI>繼承此 Fragment 後，只需實作 initActionBar() 即可
 * </UL>
 */
public abstract class ActiveBackBaseFragment extends BaseFragment {

	/** Action Bar 左邊按鈕 */
	protected DratetoActionBarButton actionBarLeftButton;
	
	/** Action Bar 布局 */
	protected View actionBarView;
	
	/** Action Bar 標題 */
	private String pageTitle;
	
	/** 動作設定值 */
	private String[] settingsValues;
	
	/** 主布局 */
	private View contentView;
	
	/** 儲存動作設定欄位的總字串 */
	private StringBuilder settingsBuilder;
	
	/** 擴充設定布局(預設隱藏) */
	private LinearLayout extendNotifyLayout;
	
	/** 輔助頁面刷新 */
	private Handler messageHandler = new Handler(new Handler.Callback() {

		// Handles the refresh messages posted by the two notice-prompt radio groups. what picks
		// the block (0 notification, 1 deal report) and arg1 picks the action (0 shows the
		// sound/vibrate row, 1 hides it). Returning true marks the message as consumed.
		@Override
		public boolean handleMessage(Message msg) {

			switch(msg.what) {
			
				// [ 刷新設定值 - 通知設定 ]
				case 0:
					
					if(msg.arg1 == 0) {
						
						extendNotifyLayout.setVisibility(View.VISIBLE);
						
					} else {
						
						extendNotifyLayout.setVisibility(View.GONE);
						// Hiding also unchecks both boxes so the view matches settingsValues,
						// whose fields 2 and 3 the sender has already set to "0". setChecked does
						// not fire the boxes' click listeners, so the array is not written again
						// here.
						musicCheckBox.setChecked(false);
						vibrateCheckBox.setChecked(false);
						
					}
					
					return true;
					
				// [ 刷新設定值 - 成交回報 ]	
				case 1:
					
					if(msg.arg1 == 0) {
						
						dealExtendNotifyLayout.setVisibility(View.VISIBLE);
						
					} else {
						
						dealExtendNotifyLayout.setVisibility(View.GONE);
						// Same as above for the deal-report row, whose fields 6 and 7 were already
						// cleared by the sender.
						dealMusicCheckBox.setChecked(false);
						dealVibrateCheckBox.setChecked(false);
						
					}
					
					return true;

				default:
					break;
				
			}
			
			// Any other what value is left unhandled.
			return false;
			
		}
		
	});
	
	/** 成交回報 - 聲音提示checkbox */
	private CheckBox dealMusicCheckBox;
	
	/** 成交回報 - 震動提示checkbox */
	private CheckBox dealVibrateCheckBox;
	
	/** 成交回報 - 擴充設定布局(預設隱藏) */
	private LinearLayout dealExtendNotifyLayout;
	
	/** 通知提示 - 聲音提示checkbox */
	private CheckBox musicCheckBox;
	
	/** 通知提示 - 震動提示checkbox */
	private CheckBox vibrateCheckBox;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		// functionName from the fragment's config becomes the title that onCreateView puts in the
		// action bar.
		pageTitle = config.getString("functionName");
		
		// Null bytes mean nothing has been saved for this account yet; onActionBarButtonClick uses
		// the same test to treat the page as unsaved.
		byte[] bytes = Utility.loadData(activity, GlobalConfig.account + "action");

		if(bytes != null){
			
			String str = new String(bytes);
			
			// Fields 0 to 7 are read later, so the saved or default string must split into at
			// least eight values. For example, "1,1,0,0,1,1,1,0" means notification on, prompt on,
			// no sound, no vibrate, then deal report on and prompt on, with sound only.
			settingsValues = str.split(",");
			
		} else {
			
			// 使用預設設定值
			settingsValues = configProperties.getProperty("ACTIVE_BACK_DEFAULT_CODE").split(",");
			
		}

	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// [ Action Bar ]
		actionBarView = inflater.inflate(LayoutIds.actionbar_style_simple, container, false);
		
		// initActionBar runs after actionBarView is inflated and before the left button is used.
		// Implementations can look up views in actionBarView and must assign actionBarLeftButton,
		// or the next line fails.
		initActionBar();
		
		actionBarLeftButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				
				// 0 and 1 are the operation codes onActionBarButtonClick tells apart: 0 leaves the
				// page and 1 finishes.
				onActionBarButtonClick(0);
				
			}
			
		});
		
		DratetoActionBarButton actionbarRightButton = (DratetoActionBarButton) actionBarView.findViewById(IdRes.actionbar_right);
		
		actionbarRightButton.setVisibility(View.VISIBLE);
		actionbarRightButton.setText(textProperties.getProperty("FINISH"));
		actionbarRightButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {

				onActionBarButtonClick(1);
				
			}
			
		});
		
		DratetoTextView actionbarTitle = (DratetoTextView) actionBarView.findViewById(IdRes.actionbar_title);
		
		actionbarTitle.setTextSize(ViewUtil.getTextSize(activity, 20));
		actionbarTitle.setGravity(Gravity.CENTER);
		actionbarTitle.setText(pageTitle);
		
		getActionBar().setDisplayOptions(16);
		getActionBar().setCustomView(actionBarView);
		
		// [ 主布局 ]
		contentView = inflater.inflate(LayoutIds.fragment_active_back, container, false);
		
		// The notification block is built only when the account is none of the three listed
		// values. Otherwise its layout is hidden, and fields 0 to 3 keep their loaded values and
		// are saved unchanged.
		if(!GlobalConfig.account.equals("SKIS") && !GlobalConfig.account.equals("YTS") && !GlobalConfig.account.equals("FBS")) {
			
			// [ 區塊一 - 通知設定 ]
			TextView title1 = (TextView) contentView.findViewById(IdRes.title1);
			title1.setBackgroundColor(ColorUtil.getColor(ThemeColors.titleBackground));
			ViewUtil.setAutoText(title1, textProperties.getProperty("ACTIVE_BACK_TITLE_ONE"), (int) ViewUtil.getScreenWidth(activity), ViewUtil.getTextSize(activity, 16), ColorUtil.getColor(ThemeColors.textColor));
			
			// 通知設定
			RadioGroup r1 = (RadioGroup) contentView.findViewById(IdRes.rgroup1);
			
			// Each radio listener writes its choice into settingsValues at once. Nothing reaches
			// storage until a save path in the action-bar handling runs.
			r1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(RadioGroup arg0, int index) {
					
					switch(index) {
					
					// 接收
					case 0:
						settingsValues[0] = "1";
						break;
					
					// 不接收
					case 1:
						settingsValues[0] = "0";
						break;

					}
					
				}

			});
			
			RadioButton r1r1 = (RadioButton) contentView.findViewById(IdRes.notify_on);
			// The ids are reset to 0 and 1 so the id passed to the group listener is the switch
			// index itself: 0 for on, 1 for off. The same ids repeat in every group, which works
			// because each group has its own listener.
			r1r1.setId(0);
			// With saved state off, the framework does not restore an earlier check over the value
			// just loaded from settingsValues.
			r1r1.setSaveEnabled(false);
			ViewUtil.setAutoText(r1r1, textProperties.getProperty("ACTIVE_BACK_ON"), (int) ((float) ViewUtil.getScreenWidth(activity) / 4F), ViewUtil.getTextSize(activity, 16), ColorUtil.getColor(ThemeColors.textColor));
			
			RadioButton r1r2 = (RadioButton) contentView.findViewById(IdRes.notify_off);
			r1r2.setId(1);
			r1r2.setSaveEnabled(false);
			ViewUtil.setAutoText(r1r2, textProperties.getProperty("ACTIVE_BACK_OFF"), (int) ((float) ViewUtil.getScreenWidth(activity) / 4F), ViewUtil.getTextSize(activity, 16), ColorUtil.getColor(ThemeColors.textColor));
			
			// 檢查通知設定值
			if(settingsValues[0].equals("1")) {
				
				// 接收
				r1r1.setChecked(true);
				
			} else {
				
				// 不接收
				r1r2.setChecked(true);
				
			}
			
			// 說明字
			TextView reportTextView = (TextView) contentView.findViewById(IdRes.subTitle1);
			ViewUtil.setAutoText(reportTextView, textProperties.getProperty("ACTIVE_BACK_REPORT"), (int) ViewUtil.getScreenWidth(activity), ViewUtil.getTextSize(activity, 16), ColorUtil.getColor(ThemeColors.textColor));
			
			// 通知提示
			RadioGroup r2 = (RadioGroup) contentView.findViewById(IdRes.rgroup2);
			
			// Switching to off clears fields 2 and 3 as well, then posts what 0 with arg1 1 so the
			// handler hides and unchecks the sound/vibrate row. Switching to on only posts the
			// show request.
			r2.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(RadioGroup arg0, int index) {
					
					switch(index) {
					
					// 接收
					case 0:
						settingsValues[1] = "1";
						Message message = Message.obtain();
						message.what = 0;
						message.arg1 = 0;
						messageHandler.sendMessage(message);
						
						break;
					
					// 不接收
					case 1:
						
						settingsValues[1] = "0";
						// 不接收時一併清除聲音與震動提示
						settingsValues[2] = "0";
						settingsValues[3] = "0";
						
						// 要求刷新(收到不接收通知提示的時候)
						Message m = Message.obtain();
						m.what = 0;
						m.arg1 = 1;
						messageHandler.sendMessage(m);
						
						break;

					}
					
				}

			});
			
			RadioButton r2r1 = (RadioButton) contentView.findViewById(IdRes.extend_notify_on);
			r2r1.setId(0);
			r2r1.setSaveEnabled(false);
			ViewUtil.setAutoText(r2r1, textProperties.getProperty("ACTIVE_BACK_ON"), (int) ((float) ViewUtil.getScreenWidth(activity) / 4F), ViewUtil.getTextSize(activity, 16), ColorUtil.getColor(ThemeColors.textColor));
			
			RadioButton r2r2 = (RadioButton) contentView.findViewById(IdRes.extend_notify_off);
			r2r2.setId(1);
			r2r2.setSaveEnabled(false);
			ViewUtil.setAutoText(r2r2, textProperties.getProperty("ACTIVE_BACK_OFF"), (int) ((float) ViewUtil.getScreenWidth(activity) / 4F), ViewUtil.getTextSize(activity, 16), ColorUtil.getColor(ThemeColors.textColor));
			
			// [ 檢查擴充設定值 ]
			extendNotifyLayout = (LinearLayout) contentView.findViewById(IdRes.extend_notift_checkbox_layout);
			
			// The group listener is already registered, so checking a button here runs it. A "0"
			// in field 1 therefore clears fields 2 and 3 and posts a hide request, even if those
			// fields were "1" in the stored string.
			if(settingsValues[1].equals("1")) {
				
				r2r1.setChecked(true);
				extendNotifyLayout.setVisibility(View.VISIBLE);
				
			} else {
				
				r2r2.setChecked(true);
				extendNotifyLayout.setVisibility(View.GONE);
				
			}
			
			// 通知動作
			TextView noticeTextView = (TextView) contentView.findViewById(IdRes.extend_notift_checkbox_title);
			ViewUtil.setAutoText(noticeTextView, textProperties.getProperty("ACTIVE_BACK_ACTION"), (int) ViewUtil.getScreenWidth(activity), ViewUtil.getTextSize(activity, 16), ColorUtil.getColor(ThemeColors.textColor));
			
			// 聲音提示
			musicCheckBox = (CheckBox) contentView.findViewById(IdRes.music_checkbox);
			ViewUtil.setAutoText(musicCheckBox, textProperties.getProperty("ACTIVE_BACK_MUSIC"), (int) ((float) ViewUtil.getScreenWidth(activity) / 4F), (int) ViewUtil.getTextSize(activity, 16), ColorUtil.getColor(ThemeColors.textColor));
			
			// The checkbox reflects field 2 as it stands after the radio listener above may have
			// cleared it.
			if(settingsValues[2].equals("1")) {
				
				musicCheckBox.setChecked(true);
				
			} else {
				
				musicCheckBox.setChecked(false);
				
			}
			
			// This is a click listener, not a checked-change listener, so only user taps write
			// field 2. The handler's programmatic unchecking leaves the array alone.
			musicCheckBox.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {

					CheckBox musicCB = (CheckBox) v;
					
					if(musicCB.isChecked()) {
						
						settingsValues[2] = "1";
						
					} else {
						
						settingsValues[2] = "0";
						
					}
					
				}
				
			});

			// 震動提示
			vibrateCheckBox = (CheckBox) contentView.findViewById(IdRes.vibrate_checkbox);
			ViewUtil.setAutoText(vibrateCheckBox, textProperties.getProperty("ACTIVE_BACK_VIBRATE"), (int) ((float) ViewUtil.getScreenWidth(activity) / 4F), (int) ViewUtil.getTextSize(activity, 16), ColorUtil.getColor(ThemeColors.textColor));
			
			if(settingsValues[3].equals("1")) {
				
				vibrateCheckBox.setChecked(true);
				
			} else {
				
				vibrateCheckBox.setChecked(false);
				
			}
			
			// Mirrors the sound box for field 3.
			vibrateCheckBox.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {

					CheckBox vibrateCB = (CheckBox) v;
					
					if(vibrateCB.isChecked()) {
						
						settingsValues[3] = "1";
						
					} else {
						
						settingsValues[3] = "0";
						
					}
					
				}
				
			});

		} else {
			
			// Hiding layout1 removes the whole notification block for these accounts. The what-0
			// refresh is never posted, because its sender is only registered in the branch above.
			View v = contentView.findViewById(IdRes.layout1);
			v.setVisibility(View.GONE);
			
		}
		
		// [ 區塊二 - 成交回報 ]
		TextView title2 = (TextView) contentView.findViewById(IdRes.title2);
		// The deal-report block is always built and uses fields 4 to 7 the same way the
		// notification block uses fields 0 to 3.
		title2.setBackgroundColor(ColorUtil.getColor(ThemeColors.titleBackground));
		ViewUtil.setAutoText(title2, textProperties.getProperty("ACTIVE_BACK_TITLE_TWO"), (int) ViewUtil.getScreenWidth(activity), ViewUtil.getTextSize(activity, 16), ColorUtil.getColor(ThemeColors.textColor));
		
		// 通知設定
		RadioGroup r3 = (RadioGroup) contentView.findViewById(IdRes.rgroup3);
		
		r3.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup arg0, int index) {
				
				switch(index) {
				
				// 接收
				case 0:
					settingsValues[4] = "1";
					break;
				
				// 不接收
				case 1:
					settingsValues[4] = "0";
					break;

				}
				
			}

		});
		
		RadioButton r3r1 = (RadioButton) contentView.findViewById(IdRes.deal_notify_on);
		r3r1.setId(0);
		r3r1.setSaveEnabled(false);
		ViewUtil.setAutoText(r3r1, textProperties.getProperty("ACTIVE_BACK_ON"), (int) ((float) ViewUtil.getScreenWidth(activity) / 4F), ViewUtil.getTextSize(activity, 16), ColorUtil.getColor(ThemeColors.textColor));
		
		RadioButton r3r2 = (RadioButton) contentView.findViewById(IdRes.deal_notify_off);
		r3r2.setId(1);
		r3r2.setSaveEnabled(false);
		ViewUtil.setAutoText(r3r2, textProperties.getProperty("ACTIVE_BACK_OFF"), (int) ((float) ViewUtil.getScreenWidth(activity) / 4F), ViewUtil.getTextSize(activity, 16), ColorUtil.getColor(ThemeColors.textColor));
		
		// 檢查通知設定值
		if(settingsValues[4].equals("1")) {
			
			// 接收
			r3r1.setChecked(true);
			
		} else {
			
			// 不接收
			r3r2.setChecked(true);
			
		}
		
		// 說明字
		TextView dealTextView = (TextView) contentView.findViewById(IdRes.subTitle2);
		ViewUtil.setAutoText(dealTextView, textProperties.getProperty("ACTIVE_BACK_DEAL"), (int) ViewUtil.getScreenWidth(activity), ViewUtil.getTextSize(activity, 16), ColorUtil.getColor(ThemeColors.textColor));
		
		// 通知提示
		RadioGroup r4 = (RadioGroup) contentView.findViewById(IdRes.rgroup4);
		
		// Off clears deal sound and vibrate (fields 6 and 7) and posts what 1 with arg1 1. On
		// posts what 1 with arg1 0.
		r4.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup arg0, int index) {
				
				switch(index) {
				
				// 接收
				case 0:
					settingsValues[5] = "1";
					Message message = Message.obtain();
					message.what = 1;
					message.arg1 = 0;
					messageHandler.sendMessage(message);
					
					break;
				
				// 不接收
				case 1:
					
					settingsValues[5] = "0";
					// 不接收時一併清除聲音與震動提示
					settingsValues[6] = "0";
					settingsValues[7] = "0";
					
					// 要求刷新(收到不接收通知提示的時候)
					Message m = Message.obtain();
					m.what = 1;
					m.arg1 = 1;
					messageHandler.sendMessage(m);
					
					break;

				}
				
			}

		});
		
		RadioButton r4r1 = (RadioButton) contentView.findViewById(IdRes.deal_extend_notify_on);
		r4r1.setId(0);
		r4r1.setSaveEnabled(false);
		ViewUtil.setAutoText(r4r1, textProperties.getProperty("ACTIVE_BACK_ON"), (int) ((float) ViewUtil.getScreenWidth(activity) / 4F), ViewUtil.getTextSize(activity, 16), ColorUtil.getColor(ThemeColors.textColor));
		
		RadioButton r4r2 = (RadioButton) contentView.findViewById(IdRes.deal_extend_notify_off);
		r4r2.setId(1);
		r4r2.setSaveEnabled(false);
		ViewUtil.setAutoText(r4r2, textProperties.getProperty("ACTIVE_BACK_OFF"), (int) ((float) ViewUtil.getScreenWidth(activity) / 4F), ViewUtil.getTextSize(activity, 16), ColorUtil.getColor(ThemeColors.textColor));
		
		// [ 檢查擴充設定值 ]
		dealExtendNotifyLayout = (LinearLayout) contentView.findViewById(IdRes.deal_extend_notift_checkbox_layout);
		
		// As in the notification block, checking a button here fires the listener, so a stored "0"
		// in field 5 also forces fields 6 and 7 to "0".
		if(settingsValues[5].equals("1")) {
			
			r4r1.setChecked(true);
			dealExtendNotifyLayout.setVisibility(View.VISIBLE);
			
		} else {
			
			r4r2.setChecked(true);
			dealExtendNotifyLayout.setVisibility(View.GONE);
			
		}
		
		// 通知動作
		TextView dealNoticeTextView = (TextView) contentView.findViewById(IdRes.deal_extend_notift_checkbox_title);
		ViewUtil.setAutoText(dealNoticeTextView, textProperties.getProperty("ACTIVE_BACK_ACTION"), (int) ViewUtil.getScreenWidth(activity), ViewUtil.getTextSize(activity, 16), ColorUtil.getColor(ThemeColors.textColor));
		
		// 聲音提示
		dealMusicCheckBox = (CheckBox) contentView.findViewById(IdRes.deal_music_checkbox);
		// The listener is attached before setChecked here, but setChecked does not fire click
		// listeners, so the order leaves the array unchanged.
		dealMusicCheckBox.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				CheckBox musicCB = (CheckBox) v;
				
				if(musicCB.isChecked()) {
					
					settingsValues[6] = "1";
					
				} else {
					
					settingsValues[6] = "0";
					
				}
				
			}
			
		});
		ViewUtil.setAutoText(dealMusicCheckBox, textProperties.getProperty("ACTIVE_BACK_MUSIC"), (int) ((float) ViewUtil.getScreenWidth(activity) / 4F), (int) ViewUtil.getTextSize(activity, 16), ColorUtil.getColor(ThemeColors.textColor));
		
		if(settingsValues[6].equals("1")) {
			
			dealMusicCheckBox.setChecked(true);
			
		} else {
			
			dealMusicCheckBox.setChecked(false);
			
		}
		
		// 震動提示
		dealVibrateCheckBox = (CheckBox) contentView.findViewById(IdRes.deal_vibrate_checkbox);
		dealVibrateCheckBox.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				CheckBox vibrateCB = (CheckBox) v;
				
				if(vibrateCB.isChecked()) {
					
					settingsValues[7] = "1";
					
				} else {
					
					settingsValues[7] = "0";
					
				}
				
			}
			
		});
		ViewUtil.setAutoText(dealVibrateCheckBox, textProperties.getProperty("ACTIVE_BACK_VIBRATE"), (int) ((float) ViewUtil.getScreenWidth(activity) / 4F), (int) ViewUtil.getTextSize(activity, 16), ColorUtil.getColor(ThemeColors.textColor));
		
		if(settingsValues[7].equals("1")) {
			
			dealVibrateCheckBox.setChecked(true);
			
		} else {
			
			dealVibrateCheckBox.setChecked(false);
			
		}
		
		// Only the content view is returned; the action-bar layout was handed to the activity's
		// action bar above.
		return contentView;
		
	}
	
	/** 初始化 Action Bar */
	protected abstract void initActionBar();
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		
		super.onActivityCreated(savedInstanceState);
		
	}
	
	/**
	 * Action Bar 按鈕事件
	 * @param id_operation Action Bar id 與操作控制(0: 返回, 1: 完成)
	 */
	private void onActionBarButtonClick(int id_operation) {
		
		// [檢查是否為第一次進入動作頁面]
		if(Utility.loadData(activity, GlobalConfig.account + "action") != null){
			
			// Reads the saved string again under the same key; the test above only checked that
			// something had been saved.
			String str = new String(Utility.loadData(activity, GlobalConfig.account + "action"));
			// Joins settingsValues with commas and no trailing comma, the same format saveSettings
			// writes: ["1","0","1"] becomes "1,0,1". The result is compared with the stored text
			// as a whole, so any differing field, or a different field count, counts as a change.
			int length = settingsValues.length;
			settingsBuilder = new StringBuilder();
			
			for(int i = 0 ; i < length ; i++) {
				
				if(i == length - 1) {
					
					settingsBuilder.append(settingsValues[i]);
					
				} else {
					
					settingsBuilder.append(settingsValues[i]).append(",");
					
				}
				
			}
			
			// [檢查設定項目是否被更動]
			if(str.equals(settingsBuilder.toString())) {
				
				// 未更動，可以直接返回
				if(id_operation == 0) {
					
					// With nothing changed, Back calls getFragmentManager().popBackStack() without asking. Finish only shows
					// the success toast and writes nothing.
					getFragmentManager().popBackStack();
					
				} else {
					
					// 儲存
					ToastUtil.show(activity, textProperties.getProperty("ACTIVE_BACK_SAVE_SUCCESS"));
					
				}
				
			} else {
				
				// 有更動
				showUnsavedDialog(id_operation);
				
			}
			
		} else {
			
			// 尚未儲存過
			showUnsavedDialog(id_operation);
			
		}
		
	}
	
	/**
	 * 使用者有更動設定項目提示框
	 * @param id_operation Action Bar id 與操作控制(0: 返回, 1: 完成)
	 */
	private void showUnsavedDialog(int id_operation) {
		
		// On Back with changes the user is asked first. YES saves without a toast and NO discards
		// the changes, and both then call getFragmentManager().popBackStack(). Finish saves at once and shows the toast.
		if(id_operation == 0) {
			
			DialogHelper.createConfirmDialog(activity, textProperties.getProperty("ACTIVE_BACK_DIALOG_MESSAGE"), textProperties.getProperty("YES"), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

					// 儲存
					saveSettings(false);
					getFragmentManager().popBackStack();
					
				}
				
			}, textProperties.getProperty("NO"), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

					// NO leaves storage and the trade session untouched, so the edits that existed
					// only in settingsValues are dropped.
					dialog.dismiss();
					getFragmentManager().popBackStack();
					
				}
				
			}).show();
			
		} else {
			
			// Finish with changes saves at once, shows the success toast and stays on the page.
			saveSettingsWithToast();

		}
		
	}
	
	/** 儲存設定 + Toast 訊息提示(透過儲存紐) */
	private void saveSettingsWithToast() {
		
		// Used by the Finish path so the save ends with the success toast.
		saveSettings(true);
		
	}
	
	/**
	 * 儲存設定
	 * @param isNeedToast 是否需要 Toast 訊息提示
	 */
	private void saveSettings(boolean isNeedToast) {
		
		// Builds the same comma-joined string the change check compares against; eight fields give
		// seven commas.
		int length = settingsValues.length;
		settingsBuilder = new StringBuilder();
		
		for(int i = 0 ; i < length ; i++) {
			
			if(i == length - 1) {
				
				settingsBuilder.append(settingsValues[i]);
				
			} else {
				
				settingsBuilder.append(settingsValues[i]).append(",");
				
			}
			
		}
		
		// 同步更新交易設定中的動作設定值
		TradeSessionInfo tradeSession = TradeManager.TradeSession;
		
		// Without a trade session only local storage is updated; otherwise the session also
		// receives settingsValues.
		if(tradeSession != null) {
			
			tradeSession.setActionSettings(settingsValues);
			
		}
		
		// Stored under the same key that onCreate and onActionBarButtonClick read, so the next
		// visit and the next change check see this string.
		Utility.saveData(activity, GlobalConfig.account + "action", settingsBuilder.toString().getBytes());
		
		if(isNeedToast) {
			
			ToastUtil.show(activity, textProperties.getProperty("ACTIVE_BACK_SAVE_SUCCESS"));
			
		}
		
	}
	
}
