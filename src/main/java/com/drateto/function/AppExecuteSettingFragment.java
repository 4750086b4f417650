/*
 * Lets the user pick one entry from a menu list read from config properties and stores the chosen
 * code in a PreferenceStore, keyed by product id and user id. onCreateView loads three parallel
 * comma-separated arrays and reads the stored code, falling back to the first code. It copies that
 * code into savedCode. The adapter draws a checkbox row per entry and marks the row matching
 * selectedCode; clicks change selectedCode and redraw through updateHandler. The finish button
 * calls saveSelection, and the back button compares savedCode with selectedCode to decide whether
 * to ask before leaving. Rows whose sub flag is not N open a sub-screen through
 * host.doFunctionEvent.
 */
package com.drateto.function;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.drateto.finance.sqlite.util.PreferenceStore;
import com.drateto.variable.object.GlobalConfig;
import com.drateto.variable.utility.ColorUtil;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.DratetoCheckBox;
import com.drateto.widget.dialog.DialogHelper;
import com.drateto.skin.theme.color.ThemeColors;

public class AppExecuteSettingFragment extends BaseFragment {
	
	/**
	 * Renders one row per entry of menuNames; created in buildContent and refreshed by
	 * updateHandler message 0.
	 */
	private SettingAdapter adapter;
	private View contentView = null;
	private View actionBarView = null;
	private Button leftButton;
	private Button rightButton;
	private TextView titleView;
	private ListView listView;
	
	/**
	 * Parallel arrays split from comma-separated config values, where index i in each describes
	 * the same entry; getCount uses menuNames.length, so menuCodes and menuSubFlags must hold at
	 * least that many entries.
	 */
	private String[] menuCodes;
	private String[] menuSubFlags;
	private String[] menuNames;
	/**
	 * Code currently chosen on screen; row clicks change it, and hasChanges compares it with
	 * savedCode.
	 */
	private String selectedCode = null;
	/**
	 * Code last read from or written to the preference store; it changes only when saveSelection
	 * writes successfully.
	 */
	private String savedCode = null;
	
	/**
	 * Shows the name of the selected entry; it is written through updateHandler message 1 rather
	 * than directly from getView.
	 */
	TextView statusText;
	
	/**
	 * A Handler built without an explicit Looper binds to the creating thread, so these updates
	 * run later from its queue. what 0 rebinds all rows, and what 1 writes msg.obj into
	 * statusText. Returning false lets the Handler's own handleMessage run as well.
	 */
	private Handler updateHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch(msg.what){
				case 0:
					//更新列表
					adapter.notifyDataSetChanged();
					break;
				case 1:
					//更新最新的狀態
					statusText.setText((String) msg.obj);
					break;
			}
			return false;
		}
	});
	
	/**
	 * Caches a row's views in the row's tag, so recycled rows skip findViewById.
	 */
	private class ItemViewHolder {
		DratetoCheckBox checkBox;
		LinearLayout itemLayout;
		ImageView arrowImage;
	}
	
	private class SettingAdapter extends BaseAdapter {

		@Override
        public int getCount() {
			return menuNames.length;
		}

		@Override
        public Object getItem(int position) {
			return menuNames[position];
		}

		@Override
        public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses convertView when given, otherwise inflates a row of 48 scaled units. It then
		 * rebinds checked state, text, click handlers, arrow visibility and stripe colour for this
		 * position, because a recycled row still carries the previous position's state.
		 */
		@Override
        public View getView(final int position, View convertView, ViewGroup parent) {
			
			final ItemViewHolder rowHolder;
			View row = convertView;
			
			if (row == null) {
				rowHolder = new ItemViewHolder();
				row = activity.getLayoutInflater().inflate(R.layout.item_app_excute_setting, parent, false);
				row.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) ViewUtil.getScaledSize(activity, 48)));
				
				rowHolder.checkBox = row.findViewById(R.id.itemName);
				rowHolder.checkBox.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.getScaledSize(activity, 18));
				
				rowHolder.itemLayout = (LinearLayout) row.findViewById(R.id.itemGoToNextFragmentLayout);
				rowHolder.arrowImage = row.findViewById(R.id.itemGoToNextFragmentArrow);
				
				// The arrow is a square one third of the row height; a row scaled to 144 px gives
				// a 48 x 48 px arrow.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						(int) (ViewUtil.getScaledSize(activity, 48) / 3.0F),
						(int) (ViewUtil.getScaledSize(activity, 48) / 3.0F));
				params.rightMargin = 10;
				rowHolder.arrowImage.setLayoutParams(params);
				
				row.setTag(rowHolder);
			} else {
				rowHolder = (ItemViewHolder) row.getTag();
			}
			
			// Only the row whose code equals selectedCode is checked, and drawing it posts its
			// name to the status line, so the header follows the row drawn as selected.
			final String menuCode = menuCodes[position];
			if (menuCode.equals(selectedCode)) {
				
				//更新最新的狀態
				Message msg = new Message();
				msg.what = 1;
				msg.obj = menuNames[position];
				updateHandler.sendMessage(msg);
				
				rowHolder.checkBox.setChecked(true);
			} else {
				rowHolder.checkBox.setChecked(false);
			}
			
			rowHolder.checkBox.setText(menuNames[position]);
			// The checkbox click only moves selectedCode; message 0 then rebinds every visible row
			// so the previously checked row is cleared. msg.obj is not read for what 0.
			rowHolder.checkBox.setOnClickListener(new View.OnClickListener() {

				@Override
                public void onClick(View v) {
					selectedCode = menuCode;
					
					Message msg = new Message();
					msg.what = 0;
					msg.obj = menuNames[position];
					updateHandler.sendMessage(msg);
				}
			});
			
			//判斷是否圖片顯示
			if (menuSubFlags[position].equalsIgnoreCase("N")) {
				rowHolder.arrowImage.setVisibility(View.INVISIBLE);
				rowHolder.itemLayout.setOnClickListener(null);
			} else {
				rowHolder.arrowImage.setVisibility(View.VISIBLE);
				rowHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
					
					@Override
                    public void onClick(View v) {
						
						selectedCode = menuCode;
						rowHolder.checkBox.setChecked(true);
						
						Bundle data = new Bundle();
						data.putString("FunctionType", "EventManager");
						data.putString("FunctionEvent", "AppExcuteSettingSub");
						
						Bundle bundle = new Bundle();
						bundle.putString("MenuCode", menuCode);
						bundle.putString("MenuName", menuNames[position]);
						
						// IsSame is Y when the code being opened equals savedCode ignoring case,
						// that is, when it is the entry already stored.
						String isSame = "N";
						if (savedCode.equalsIgnoreCase(selectedCode)) {
							isSame = "Y";
						}
						
						bundle.putString("IsSame", isSame);
						data.putBundle("Config", bundle);
						
						host.doFunctionEvent(data);
					}
				});
			}
			
			// Even positions get evenRowColor and odd ones oddRowColor, so rows 0, 2, 4 share one
			// stripe and rows 1, 3, 5 the other.
			if (position % 2 == 0) {
				row.findViewById(R.id.quoteV3Item).setBackgroundColor(ColorUtil.resolveColor(ThemeColors.evenRowColor));
			} else {
				row.findViewById(R.id.quoteV3Item).setBackgroundColor(ColorUtil.resolveColor(ThemeColors.oddRowColor));
			}
			return row;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		selectedCode = null;
		menuCodes = PropertyLoader.getConfigProperties(activity).getProperty("APP_INTO_MENU_CODE").split(",");			//取得手機系統中可用的功能項目代碼
		menuSubFlags = PropertyLoader.getConfigProperties(activity).getProperty("APP_INTO_MENU_SUB").split(",");		//取得手機系統中可用的功能項目是否有子功能
		menuNames = PropertyLoader.getConfigProperties(activity).getProperty("APP_INTO_MENU_NAME").split(",");			//取得手機系統中可用的功能項目名稱
		
		PreferenceStore prerencs = new PreferenceStore(activity);
		prerencs.open();
		// The key matches the one saveSelection writes; an empty string is the default when
		// nothing is stored.
		selectedCode = prerencs.getString("APP_EXCUTE_CODE_" + GlobalConfig.productId + "_" + GlobalConfig.userId, "");
		
		// A missing stored code falls back to the first configured code, so codes A,B,C give A.
		// savedCode then copies the result, so hasChanges starts out false.
		if (selectedCode == null || selectedCode.isEmpty()) {
			selectedCode = menuCodes[0];
		}
		savedCode = selectedCode;
		
		// Only contentView is returned; the action bar view is handed to
		// getActionBar().setCustomView inside buildActionBar.
		buildActionBar(inflater, container);
		buildContent(inflater, container);
		return contentView;
	}
	
	private void buildActionBar(LayoutInflater inflater, ViewGroup parent){
		
		actionBarView = inflater.inflate(R.layout.actionbar_normal_v2_long_button, parent, false);
		leftButton = (Button) actionBarView.findViewById(R.id.left);
		leftButton.setBackgroundResource(R.drawable.btn_back_2);

		titleView = (TextView) actionBarView.findViewById(R.id.text);
		
		rightButton = (Button) actionBarView.findViewById(R.id.right);
		rightButton.setText(textProperties.getProperty("FINISH", "完成"));
		rightButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				saveSelection();
			}
		});
		
		leftButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//判斷是否内容(选项)有改变
				if (hasChanges()) {
					DialogHelper.createCancelableConfirmDialog(activity, 
							textProperties.getProperty("INVESTCALCULATING_NO_SAVE_ALERT", ""),
							textProperties.getProperty("YES", "是"), 
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									// saveSelection sends its SystemSettingCustom event before
									// getFragmentManager().popBackStack() runs.
									saveSelection();
									getFragmentManager().popBackStack();
								}
							}, 
							textProperties.getProperty("NO", "否"), 
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									getFragmentManager().popBackStack();
								}
							},
							new DialogInterface.OnCancelListener() {
								@Override
								public void onCancel(DialogInterface dialog) {
									dialog.dismiss();
									getFragmentManager().popBackStack();
								}
							}).show();
					
				} else {
					getFragmentManager().popBackStack();
				}
			}
		});
		
		titleView.setText(textProperties.getProperty("APP_EXCUTE_SETTING_TITLE", ""));
		
		getActionBar().setDisplayShowCustomEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setBackgroundDrawable(null);
		getActionBar().setCustomView(actionBarView);
	}
	
	private void buildContent(LayoutInflater inflater, ViewGroup parent) {
		
		contentView = inflater.inflate(R.layout.fragment_app_excute_setting, parent, false);
		contentView.setBackgroundColor(Color.BLACK);
		
		listView = (ListView) contentView.findViewById(R.id.add_excute__listview);
		adapter = new SettingAdapter();
		listView.setAdapter(adapter);
		
		TextView columnTextView_0 = (TextView) contentView.findViewById(R.id.title_0);
		columnTextView_0.setHeight((int) ViewUtil.getScaledSize(activity, 48));
		ViewUtil.setAutoSizeText(columnTextView_0, textProperties.getProperty("APP_EXCUTE_SETTING_COLUMN_NAME"), (int)ViewUtil.getScreenWidth(activity), ViewUtil.getScaledSize(activity, 18));
		
		statusText = (TextView) contentView.findViewById(R.id.title_1);
		statusText.setTextColor(0xFF01ABFB);
		ViewUtil.setAutoSizeText(statusText, "", (int)ViewUtil.getScreenWidth(activity), ViewUtil.getScaledSize(activity, 18));
		
		contentView.setBackgroundColor(Color.BLACK);
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	//判断内容改变
	private boolean hasChanges() {
		if (!TextUtils.equals(savedCode, selectedCode)) {
			return true;
		}
		return false;
	}
	
	/**
	 * Writes selectedCode under the key onCreateView reads. On success savedCode follows it, so a
	 * later back press asks nothing, and the sub-code key for the same product and user is cleared
	 * to empty. The SystemSettingCustom event is sent whether or not the write succeeded.
	 */
	private void saveSelection() {
		
		PreferenceStore prefs = new PreferenceStore(activity);
		prefs.open();
		boolean isSave = prefs.saveString("APP_EXCUTE_CODE_" + GlobalConfig.productId + "_" + GlobalConfig.userId, selectedCode);
		
		if (true == isSave) {
			savedCode = selectedCode;
			
			prefs.putString("APP_EXCUTE_SUB_CODE_" + GlobalConfig.productId  + "_" + GlobalConfig.userId, "");
			ToastUtil.showToast(activity, textProperties.getProperty("APP_EXCUTE_SETTING_SUCCESS"));
		} else {
			ToastUtil.showToast(activity, textProperties.getProperty("APP_EXCUTE_SETTING_ERROR"));
		}
		
		Bundle bundle = new Bundle();
		bundle.putString("FunctionType", "EventManager");
		bundle.putString("FunctionEvent", "SystemSettingCustom");
		host.doFunctionEvent(bundle);
	}
	
}
