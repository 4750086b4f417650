/*
 * Shows a spinner of charge types, keeps the choice in two linked fields, and persists it when the
 * user saves or confirms on leaving. onAttach seeds chargeType from the stored charge preference
 * and maps it to chargeCode. onCreateView builds one of two action bars depending on uiStyle,
 * fills the spinner and selects the loaded type. Each spinner selection updates chargeType,
 * chargeCode and the description texts. Saving writes the type to the charge preference, passes it
 * to LoginChecker and PushManager, and stores the code under functionId. The back buttons and back
 * key compare the stored type with chargeType and offer to save first.
 */
package com.drateto.function;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.drateto.function.util.FunctionUtil;
import com.drateto.loginflow.LoginChecker;
import com.drateto.variable.object.GlobalConfig;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.variable.utility.SharedPreferenceUtil;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.CenteredArrayAdapter;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.dialog.DialogHelper;
import com.drateto.variable.object.PushManager;

public class ChargeSettingFragment extends BaseFragment {
	
	private View contentView = null;
	private View actionBarView = null;
	private View leftButtonView;
	private View rightButtonView;
	
	private Spinner chargeSpinner;
	private TextView choiceHintView;
	private TextView internetDescView;
	private TextView chtMethodView;
	private TextView offlineDescView;
	
	/**
	 * Numeric charge type chosen on screen; 0 is the default and maps to INTERNET. Every back path
	 * compares it with the stored charge preference to detect unsaved changes.
	 */
	private int chargeType = 0;
	private String functionName;
	/**
	 * Key under which chargeCode is written to both PreferenceStore and SharedPreferenceUtil.
	 */
	private String functionId;
	/**
	 * Derived from chargeType: 1 gives CHT, 2 FET, 4 QMA, 5 TCC, and any other value INTERNET.
	 */
	private String chargeCode;

	private int contentTextSize;
	private int choiceTitleTextSize;
	private int spinnerTextSize;

	/**
	 * Reads the dimension values that onCreateView and showChargeDescription use later; it is
	 * called from onCreate, which the framework runs before onCreateView.
	 */
	private void loadTextSizes() {
		contentTextSize = FunctionUtil.getDimensionInt(activity, DimenRes2.charge_setting_frame_content_text_size);
		choiceTitleTextSize = FunctionUtil.getDimensionInt(activity, DimenRes2.charge_setting_frame_choice_title_text_size);
		spinnerTextSize = FunctionUtil.getDimensionInt(activity, DimenRes2.charge_setting_frame_spinner_text_size);
	}
	
	/**
	 * Starts as INTERNET; onAttach replaces it from the stored preference.
	 */
	public ChargeSettingFragment() {
		this.chargeCode = "INTERNET";
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		// Loaded here because onCreateView and every click listener read textProperties.
		textProperties = PropertyLoader.getTextProperties(activity);
		configProperties = PropertyLoader.getConfigProperties(activity);

		functionName = config.getString("functionName");
		functionId = config.getString("functionID");

		// A missing or empty charge preference leaves chargeType at 0; otherwise the stored digits
		// are parsed, so a stored 2 gives chargeType 2 and chargeCode FET.
		if (SharedPreferenceUtil.getString(activity, "charge") != null
				&& !SharedPreferenceUtil.getString(activity, "charge").equals("")) {
			chargeType = Integer.parseInt(SharedPreferenceUtil.getString(activity, "charge"));
		} else {
			chargeType = 0;
		}

		// Same mapping the save handlers apply; 3 and any unlisted value fall into INTERNET.
		switch (chargeType) {
			case 1:
				chargeCode = "CHT";
				break;
			case 2:
				chargeCode = "FET";
				break;
			case 4:
				chargeCode = "QMA";
				break;
			case 5:	
				chargeCode = "TCC";
				break;
			default:
				chargeCode = "INTERNET";
				break;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		loadTextSizes();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// uiStyle 3 uses the long-button bar with a back drawable and a FINISH label. Every other
		// style uses the simple bar with BACK and SAVE labels. Both bars get the same compare,
		// save and back logic.
		if (GlobalConfig.uiStyle == 3) {
			actionBarView = inflater.inflate(R.layout.actionbar_normal_v2_long_button, container, false);
			leftButtonView = actionBarView.findViewById(R.id.left);
			leftButtonView.setBackgroundResource(R.drawable.btn_back_2);
			leftButtonView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A null charge preference counts as 0. If the stored value is 1 and the
					// spinner sits at position 2, then 1 != 2 and the save prompt appears;
					// otherwise the screen closes directly.
					int stockType = 0;
					if (SharedPreferenceUtil.getString(activity, "charge") != null) {
						stockType = Integer.parseInt(SharedPreferenceUtil.getString(activity, "charge"));
					}

					//如果修改了資料,需要警告
					if (stockType != chargeType) {
						DialogHelper.createIconConfirmDialog(activity,
								android.R.drawable.ic_dialog_alert,
								textProperties.getProperty("MSG_NOTIFICATION", "訊息通知"),
								textProperties.getProperty("SYSTEM_SETTING_CUSTOM_SAVE",""),
								textProperties.getProperty("YES", "是"),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {

										// chargeCode is derived again from chargeType, so the code
										// written below always matches the type written with it.
										if (chargeType == 1) {
											chargeCode = "CHT";
										}
										else if (chargeType == 2) {
											chargeCode = "FET";
										}
										else if (chargeType == 4) {
											chargeCode = "QMA";
										}
										else if (chargeType == 5) {
											chargeCode = "TCC";
										}
										else {
											chargeCode = "INTERNET";
										}

										/* 修改串流服務後更新setting */
										SharedPreferenceUtil.putString(activity, "charge", Integer.toString(chargeType));
										// Both in-memory holders receive the same chargeType just
										// written to the charge preference.
										LoginChecker.setChargeType(chargeType);
										PushManager.getInstance().setChargeType(chargeType);

										// The code is written twice under functionId: once to the
										// PreferenceStore after open(), once through
										// SharedPreferenceUtil.
										com.drateto.finance.sqlite.util.PreferenceStore ps =
												new com.drateto.finance.sqlite.util.PreferenceStore(activity);
										ps.open();
										//串流類型
										ps.putString(functionId, chargeCode);
										//串流類型
										SharedPreferenceUtil.putString(activity, functionId, chargeCode);

										// Saving is followed by back navigation; the No button
										// leaves without writing anything.
										dialog.dismiss();
										activity.onBackPressed();
									}
								},
								textProperties.getProperty("NO", "否"),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										activity.onBackPressed();
									}
								}).show();
					}
					else {
						activity.onBackPressed();
					}
				}
			});

			TextView titleView = (TextView) actionBarView.findViewById(R.id.text);
			titleView.setTextColor(Color.WHITE);
			titleView.setText(functionName);

			rightButtonView = actionBarView.findViewById(R.id.right);
			// Unlike the back path, finish saves in place and keeps the screen open, confirming
			// with the CHARGE_SETTING_COMPLETE toast.
			final Button rightButton = (Button) rightButtonView;
			rightButton.setText(textProperties.getProperty("FINISH", "完成"));
			rightButtonView.setVisibility(View.VISIBLE);
			rightButtonView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					if (chargeType == 1) {
						chargeCode = "CHT";
					}
					else if (chargeType == 2) {
						chargeCode = "FET";
					}
					else if (chargeType == 4) {
						chargeCode = "QMA";
					}
					else if (chargeType == 5) {
						chargeCode = "TCC";
					}
					else {
						chargeCode = "INTERNET";
					}

					/* 修改串流服務後更新setting */
					SharedPreferenceUtil.putString(activity, "charge", Integer.toString(chargeType));
					LoginChecker.setChargeType(chargeType);
					PushManager.getInstance().setChargeType(chargeType);

					com.drateto.finance.sqlite.util.PreferenceStore ps =
							new com.drateto.finance.sqlite.util.PreferenceStore(activity);
					ps.open();
					//串流類型
					ps.putString(functionId, chargeCode);
					//串流類型
					SharedPreferenceUtil.putString(activity, functionId, chargeCode);

					ToastUtil.makeToast(activity, textProperties.getProperty("CHARGE_SETTING_COMPLETE")).show();
				}
			});
		}
		else {
			actionBarView = inflater.inflate(R.layout.actionbar_style_simple, container, false);
			DratetoActionBarButton leftDratetoButton = ((DratetoActionBarButton) actionBarView.findViewById(R.id.actionbar_left));
			leftDratetoButton.setText(textProperties.getProperty("BACK", ""));
			leftButtonView = leftDratetoButton;
			// Back on the simple bar repeats the long-bar steps: compare the stored type, prompt
			// if it differs, then call onBackPressed.
			leftButtonView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					int stockType = 0;
					if (SharedPreferenceUtil.getString(activity, "charge") != null) {
						stockType = Integer.parseInt(SharedPreferenceUtil.getString(activity, "charge"));
					}

					//如果修改了資料,需要警告
					if (stockType != chargeType) {
						DialogHelper.createIconConfirmDialog(activity,
								android.R.drawable.ic_dialog_alert,
								textProperties.getProperty("MSG_NOTIFICATION", "訊息通知"),
								textProperties.getProperty("SYSTEM_SETTING_CUSTOM_SAVE", ""),
								textProperties.getProperty("YES", "是"),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {

										if (chargeType == 1) {
											chargeCode = "CHT";
										}
										else if (chargeType == 2) {
											chargeCode = "FET";
										}
										else if (chargeType == 4) {
											chargeCode = "QMA";
										}
										else if (chargeType == 5) {
											chargeCode = "TCC";
										}
										else {
											chargeCode = "INTERNET";
										}

										/* 修改串流服務後更新setting */
										SharedPreferenceUtil.putString(activity, "charge", Integer.toString(chargeType));
										LoginChecker.setChargeType(chargeType);
										PushManager.getInstance().setChargeType(chargeType);

										com.drateto.finance.sqlite.util.PreferenceStore ps =
												new com.drateto.finance.sqlite.util.PreferenceStore(activity);
										ps.open();
										//串流類型
										ps.putString(functionId, chargeCode);
										//串流類型
										SharedPreferenceUtil.putString(activity, functionId, chargeCode);

										dialog.dismiss();
										activity.onBackPressed();
									}
								},
								textProperties.getProperty("NO", "否"),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										activity.onBackPressed();
									}
								}).show();
					}
					else {
						activity.onBackPressed();
					}
				}
			});

			DratetoTextView titleTextView = (DratetoTextView) actionBarView.findViewById(R.id.actionbar_title);
			titleTextView.setTextColor(Color.WHITE);
			titleTextView.setText(functionName);
			titleTextView.setTextSize(ViewUtil.getScaledSize(activity, 20));
			titleTextView.setGravity(Gravity.CENTER);

			DratetoActionBarButton rightDratetoButton = ((DratetoActionBarButton) actionBarView.findViewById(R.id.actionbar_right));
			rightDratetoButton.setText(textProperties.getProperty("SAVE", ""));
			rightButtonView = rightDratetoButton;
			rightButtonView.setVisibility(View.VISIBLE);
			// Save on the simple bar behaves like finish: it writes, notifies both holders, shows
			// the toast and stays on the screen.
			rightButtonView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					if (chargeType == 1) {
						chargeCode = "CHT";
					}
					else if (chargeType == 2) {
						chargeCode = "FET";
					}
					else if (chargeType == 4) {
						chargeCode = "QMA";
					}
					else if (chargeType == 5) {
						chargeCode = "TCC";
					}
					else {
						chargeCode = "INTERNET";
					}

					/* 修改串流服務後更新setting */
					SharedPreferenceUtil.putString(activity, "charge", Integer.toString(chargeType));
					LoginChecker.setChargeType(chargeType);
					PushManager.getInstance().setChargeType(chargeType);

					com.drateto.finance.sqlite.util.PreferenceStore ps =
							new com.drateto.finance.sqlite.util.PreferenceStore(activity);
					ps.open();
					//串流類型
					ps.putString(functionId, chargeCode);
					//串流類型
					SharedPreferenceUtil.putString(activity, functionId, chargeCode);

					ToastUtil.makeToast(activity, textProperties.getProperty("CHARGE_SETTING_COMPLETE")).show();
				}
			});
		}
		
		getActionBar().setDisplayOptions(Gravity.CENTER_VERTICAL);
		getActionBar().setCustomView(actionBarView);
		
		contentView = inflater.inflate(R.layout.fragment_system_setting_combine, container, false);
		contentView.setBackgroundColor(Color.BLACK);
		
		chargeSpinner = (Spinner) contentView.findViewById(R.id.spinner1);
		
		// Three entries in the order of chargeType 0, 1 and 2, because the spinner position is
		// used directly as the type.
		String[] spinnerData = new String[] {
			textProperties.getProperty("INTERNET"),
			textProperties.getProperty("CHT_INTERNET"),
			textProperties.getProperty("FET_INTERNET")
		};
		
		CenteredArrayAdapter adapter = new CenteredArrayAdapter(activity, spinnerData);
		// spinnerTextSize from loadTextSizes is scaled here before the adapter applies it.
		adapter.setTextSize((int) ViewUtil.getScaledSize(activity, spinnerTextSize));
		adapter.setTextColor(Color.WHITE);
		adapter.setGravity(Gravity.CENTER);
		
		chargeSpinner.setAdapter(adapter);
		
		// Each selection sets chargeType and chargeCode together and then refreshes the
		// descriptions. With this three-entry adapter, positions 0 to 2 arrive.
		chargeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				
				switch (position) {
					case 0:
						chargeType = 0;
						chargeCode = "INTERNET";
						break;
					case 1:
						chargeType = 1;
						chargeCode = "CHT";
						break;
					case 2:
						chargeType = 2;
						chargeCode = "FET";
						break;
					case 4:
						chargeType = 4;
						chargeCode = "QMA";
						break;
					case 5:
						chargeType = 5;
						chargeCode = "TCC";
						break;
					default:
						chargeType = 0;
						chargeCode = "INTERNET";
						break;
				}

				//顯示當前服務
				showChargeDescription(chargeCode);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {}

		});
		
		// Selects the loaded type, so a stored 1 shows the CHT entry. The spinner reports the
		// selection through onItemSelected, which is where the descriptions are first filled.
		chargeSpinner.setSelection(Integer.valueOf(chargeType));
		
		choiceHintView = (TextView) contentView.findViewById(R.id.textView1);
		choiceHintView.setTextColor(Color.WHITE);
		choiceHintView.setPadding(5, 5, 5, 5);
		ViewUtil.setAutoSizeText(choiceHintView, textProperties.getProperty("PLEASE_CHOICE_CHARGE"), (int)ViewUtil.getScreenWidth(activity), ViewUtil.getScaledSize(activity, choiceTitleTextSize));
		
		return contentView;
	}

	/* 顯示當前選擇的串流服務 */
	private void showChargeDescription(String chargeCode) {
		internetDescView = (TextView) contentView.findViewById(R.id.textView2);
		internetDescView.setTextColor(Color.WHITE);
		internetDescView.setPadding(5, 5, 5, 5);
		ViewUtil.setAutoSizeText(internetDescView, "", (int) ViewUtil.getScreenWidth(activity), ViewUtil.getScaledSize(activity, contentTextSize));

		chtMethodView = (TextView) contentView.findViewById(R.id.textView3);
		chtMethodView.setTextColor(Color.WHITE);
		chtMethodView.setPadding(5, 5, 5, 5);
		ViewUtil.setAutoSizeText(chtMethodView, "", (int) ViewUtil.getScreenWidth(activity), ViewUtil.getScaledSize(activity, contentTextSize));

		offlineDescView = (TextView) contentView.findViewById(R.id.textView4);
		offlineDescView.setTextColor(Color.WHITE);
		offlineDescView.setPadding(5, 5, 5, 5);
		ViewUtil.setAutoSizeText(offlineDescView, "", (int) ViewUtil.getScreenWidth(activity), ViewUtil.getScaledSize(activity, contentTextSize));

		if (chargeCode.equals("INTERNET")) {
			internetDescView.setText(textProperties.getProperty("INTERNET_DESCRIPTION"));
			chtMethodView.setVisibility(View.GONE);
			offlineDescView.setText(textProperties.getProperty("OFFLINE_PUSH_SERVICE_DESCRIPTION"));
		} else if (chargeCode.equals("CHT")) {
			internetDescView.setText(textProperties.getProperty("CHT_DESCRIPTION"));
			chtMethodView.setVisibility(View.VISIBLE);
			chtMethodView.setText(textProperties.getProperty("CHT_METHOD"));
			offlineDescView.setText(textProperties.getProperty("OFFLINE_PUSH_SERVICE_DESCRIPTION"));
		} else if (chargeCode.equals("FET")) {
			internetDescView.setText(textProperties.getProperty("FET_DESCRIPTION"));
			chtMethodView.setVisibility(View.VISIBLE);
			chtMethodView.setText(textProperties.getProperty("FET_METHOD"));
			offlineDescView.setText(textProperties.getProperty("OFFLINE_PUSH_SERVICE_DESCRIPTION"));
		}

		// postInvalidate queues a redraw of each view through the UI thread's message queue.
		chtMethodView.postInvalidate();
		internetDescView.postInvalidate();
		offlineDescView.postInvalidate();

	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * The back key runs the same change check as the back buttons, with a plain confirm dialog.
	 * Its Yes branch differs: INTERNET removes the charge preference and resets login instead of
	 * storing 0, while other types store their number. The method returns super.onKeyDown's result
	 * whatever the dialog does.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			int stockType = 0;
			if (SharedPreferenceUtil.getString(activity, "charge") != null) {
				stockType = Integer.parseInt(SharedPreferenceUtil.getString(activity, "charge"));
			}

			//如果修改了資料,需要警告
			if(stockType != chargeType) {
				DialogHelper.createConfirmDialog(activity,
						textProperties.getProperty("SYSTEM_SETTING_CUSTOM_SAVE", ""),
						textProperties.getProperty("YES", "是"),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {

								if (chargeType == 1) {
									chargeCode = "CHT";
								}
								else if (chargeType == 2) {
									chargeCode = "FET";
								}
								else if (chargeType == 4) {
									chargeCode = "QMA";
								}
								else if (chargeType == 5) {
									chargeCode = "TCC";
								}
								else {
									chargeCode = "INTERNET";
								}

								// Only this path clears the charge preference; after removal a
								// later back check reads null and treats the stored type as 0.
								if (chargeCode.equals("INTERNET")) {
									SharedPreferenceUtil.remove(activity, "charge");
									LoginChecker.resetLogin(activity, true);
								} else {
									/* 修改串流服務後更新setting */
									SharedPreferenceUtil.putString(activity, "charge", Integer.toString(chargeType));
								}

								LoginChecker.setChargeType(chargeType);
								PushManager.getInstance().setChargeType(chargeType);

								com.drateto.finance.sqlite.util.PreferenceStore ps =
										new com.drateto.finance.sqlite.util.PreferenceStore(activity);
								ps.open();
								//串流類型
								ps.putString(functionId, chargeCode);
								//串流類型
								SharedPreferenceUtil.putString(activity, functionId, chargeCode);

								// Both dialog buttons dismiss and go back; No writes nothing, so
								// the stored type stays as it was.
								dialog.dismiss();
								activity.onBackPressed();
							}
						},
						textProperties.getProperty("NO", "否"),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								activity.onBackPressed();
							}
						}).show();
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
