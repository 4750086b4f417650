package com.drateto.function;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.gridlayout.widget.GridLayout;

import com.drateto.function.object.AppState;
import com.drateto.function.object.ArgumentKeys;
import com.drateto.function.object.SelectedCondition;
import com.drateto.function.object.StockItemListener;
import com.drateto.function.util.FunctionUtil;
import com.drateto.loginflow.LoginHelper;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.GlobalConfig;
import com.drateto.variable.object.PushSettingManager;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.ColorUtil;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.variable.utility.StockItemUtil;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.ActionDialog;
import com.drateto.widget.dialog.DialogHelper;
import com.drateto.widget.DratetoCheckBox;
import com.drateto.widget.DratetoEditText;
import com.drateto.widget.DratetoTextView;

import com.drateto.network.NetworkManager;
import com.drateto.network.PushListener;
import com.drateto.network.TelegramCallback;
import com.drateto.network.TelegramEvent;
import com.drateto.network.TelegramResponse;
import com.drateto.telegram.request.RequestBuilder;
import app.common.ui.theme.attr.ThemeColor;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class AlertConditionFragment2 extends BaseFragment implements StockItemListener {

	public interface StateListener {
		void onStateChanged(boolean state);
	}

	// field and record separators of the legacy condition format
	private static final char FS = '\u0002';
	private static final char ETX = '\u0003';

	private final String[] stkKeys = {"DEAL", "UPDN_PRICE", "RANGE"};

	private Bundle existingKeys;
	private String fileName = "";
	private ArrayList<String[]> groupItems = new ArrayList<String[]>();
	private ArrayList<String[]> unsetItems = new ArrayList<String[]>();
	private Hashtable<String, String> itemNames = new Hashtable<String, String>();
	private Hashtable<String, String> itemUnits = new Hashtable<String, String>();
	private Hashtable<String, String> itemEditable = new Hashtable<String, String>();
	private String[] countNames;
	private String[] countCodes;
	private String groupNames = "";
	private Intent resultIntent;
	private TextView conditionSelectView;
	private ArrayList<Bundle> conditions;

	private String conditionType;
	private String conditionParam = "";
	private int countIndex = -1;
	private String timeValue = "";
	private ActionDialog countDialog;
	private TextView countSelectView;
	private Bundle checkedItems;
	private ConditionAdapter conditionAdapter;
	private STKItem currentItem;
	private Bundle stateBundle;
	private Bundle conditionBundle;

	// window position: 0, 1 or 2
	private int frameMode;
	private boolean isShowPanelOpen = false;
	private boolean isAddPanelOpen = false;
	private View rootView;
	private View addPanel;
	private View showPanel;
	private View progressView;
	private View addSubTitleView;
	private View showSubTitleView;
	private Button addButton;
	private Button deleteButton;
	private Button joinButton;
	private Button closeButton;
	private TextView conditionUnitView;
	private DratetoEditText conditionValueEdit;
	private Button conditionValueButton;
	private View conditionValueView;
	private LinearLayout.LayoutParams addPanelParams;
	private LinearLayout.LayoutParams showPanelParams;
	private DratetoTextView priceView;
	private DratetoTextView updnPriceView;
	private DratetoTextView rangeView;
	private View actionBarView;
	private ListView conditionListView;
	private static StateListener stateListener;

	private TelegramCallback queryCallback = new TelegramCallback() {

		@Override
		public void onResponse(TelegramResponse response) {

			if((response.status == 0) && (response.errorCode == 0)) {
				Message message = new Message();
				message.what = 0;
				if(GlobalConfig.isSimulatedMode()) {
					message.obj = ParserTelegram.parseAlertConditionText(response.text).getSerializable(currentItem.code);
				}
				else {
					message.obj = ParserTelegram.parseAlertCondition(
						FunctionUtil.decodeContent(response.content)).getSerializable(currentItem.code);
				}
				uiHandler.sendMessage(message);
			}
			uiHandler.sendEmptyMessage(1);
		}

		@Override
		public void onTimeout() {

			ToastUtil.show(activity, textProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
			uiHandler.sendEmptyMessage(1);
		}
	};

	private AdapterView.OnItemClickListener checkItemListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

			((DratetoCheckBox) view.findViewWithTag("ImageDelete")).setChecked(
				conditionAdapter.toggle(position));
			deleteButton.setEnabled(conditionAdapter.getCheckedCount() > 0);
		}
	};

	ArrayList<String> flashKeys = new ArrayList<String>();
	private Handler uiHandler = new Handler(new Handler.Callback() {

		public boolean handleMessage(Message msg) {

			switch(msg.what) {
			case 1:
				progressView.setVisibility(View.INVISIBLE);
				return true;
			case 2:
				progressView.setVisibility(View.VISIBLE);
				return true;
			case 0:
				conditions = msg.obj == null ? new ArrayList<Bundle>() :
					(ArrayList<Bundle>) msg.obj;
				if(stateListener != null) {
					if(msg.obj == null) {
						stateListener.onStateChanged(false);
					}
					else {
						stateListener.onStateChanged(true);
					}
				}
				deleteButton.setEnabled(checkedItems.size() > 0);
				conditionAdapter.notifyDataSetChanged();
				return true;
			case 9:
				conditionValueEdit.setText("");
				return true;
			case 5:
				currentItem = (STKItem) msg.obj;
				for(String sts: flashKeys) {
					if (sts.equals("DEAL")) {
						FunctionUtil.startFlashAnimation(activity,
								rootView.findViewById(R.id.view_price).findViewById(R.id.text_bg),
								R.animator.push_fade_in_out);
					} else if (sts.equals("UPDN_PRICE")) {
						FunctionUtil.startFlashAnimation(activity,
								rootView.findViewById(R.id.view_updn_price).findViewById(R.id.text_bg),
								R.animator.push_fade_in_out);
					} else if (sts.equals("RANGE")) {
						FunctionUtil.startFlashAnimation(activity,
								rootView.findViewById(R.id.view_range).findViewById(R.id.text_bg),
								R.animator.push_fade_in_out);
					}
				}
				priceView.setSTKItem(currentItem);
				priceView.invalidate();
				updnPriceView.setSTKItem(currentItem);
				updnPriceView.invalidate();
				rangeView.setSTKItem(currentItem);
				rangeView.invalidate();
				return true;
			case 4:
				DialogHelper.Factory.createAlertDialog(activity, (String) msg.obj, null).show();
				return true;
			case 3:
				if (frameMode == 0) {
					frameMode = AppState.data.getInt(ArgumentKeys.BundleKeys.WINDOW_POSITION);
					if(frameMode == 2) {
						isShowPanelOpen = !isAddPanelOpen;
						updateAddPanel();
						updateLayout();
					}
				} else
				if (frameMode == 1) {
					frameMode = AppState.data.getInt(ArgumentKeys.BundleKeys.WINDOW_POSITION);
					if(frameMode == 0) {
						if(isAddPanelOpen && !isShowPanelOpen) {
							isShowPanelOpen = true;
							updateAddPanel();
							updateLayout();
						}
					} else if(frameMode == 2) {
						if(isShowPanelOpen && isAddPanelOpen) {
							isShowPanelOpen = false;
							updateAddPanel();
							updateLayout();
						}else
						if(!isShowPanelOpen && !isAddPanelOpen) {
							isShowPanelOpen = true;
							updateAddPanel();
							updateLayout();
						}
					}
				} else
				if (frameMode == 2) {
					frameMode = AppState.data.getInt(ArgumentKeys.BundleKeys.WINDOW_POSITION);
					if(frameMode == 0) {
						if(isAddPanelOpen && !isShowPanelOpen) {
							isShowPanelOpen = true;
							updateAddPanel();
							updateLayout();
						}
					}
				}
				return true;

			case 6:
				rootView.findViewWithTag("ViewLine1").setVisibility(View.VISIBLE);
				rootView.findViewWithTag("TextNotificationValue").setVisibility(View.VISIBLE);
				conditionValueView.setVisibility(View.VISIBLE);
				conditionValueEdit.setVisibility(View.VISIBLE);
				conditionUnitView.setVisibility(View.INVISIBLE);
				conditionValueButton.setVisibility(View.GONE);
				conditionSelectView.setText("");
				conditionValueButton.setText("");
				conditionType = "";
				countIndex = Integer.parseInt(configProperties.getProperty(
					"Alert_Setting_Count_Default", "1")) - 1;
				countSelectView.setText(countNames[countIndex]);
				uiHandler.sendEmptyMessage(1);
				return true;
			case 7:
				if (config.getInt("PAGE ") != FunctionUtil.getCurrentPage(config)) {
					if (msg.getData().getString("TOUCH ").equals("TOUCH_DOWN ")) {
						rootView.setVisibility(View.GONE);
					} else {
						rootView.setVisibility(View.VISIBLE);

					}
				}
				return true;
			//用於接收推播後, 更新畫面資料
			case 8: {
				STKItem stkItemNew = (STKItem) msg.obj;
				if (flashKeys != null && flashKeys.size() > 0)
					flashKeys.clear();

				flashKeys = FunctionUtil.getChangedKeys(currentItem, stkItemNew, stkKeys);

				for(String sts: flashKeys) {
					if (sts.equals("DEAL")) {
						FunctionUtil.startFlashAnimation(activity,
								rootView.findViewById(R.id.view_price).findViewById(R.id.text_bg),
								R.animator.push_fade_in_out);
					} else if (sts.equals("UPDN_PRICE")) {
						FunctionUtil.startFlashAnimation(activity,
								rootView.findViewById(R.id.view_updn_price).findViewById(R.id.text_bg),
								R.animator.push_fade_in_out);
					} else if (sts.equals("RANGE")) {
						FunctionUtil.startFlashAnimation(activity,
								rootView.findViewById(R.id.view_range).findViewById(R.id.text_bg),
								R.animator.push_fade_in_out);
					}
				}

				if (!composite) {
					StockItemUtil.merge(currentItem, stkItemNew);
				}

				if (currentItem != null && priceView != null) {
					priceView.setSTKItem(currentItem);
					priceView.invalidate();
				}
				if (currentItem != null && updnPriceView != null) {
					updnPriceView.setSTKItem(currentItem);
					updnPriceView.invalidate();
				}
				if (currentItem != null && rangeView != null) {
					rangeView.setSTKItem(currentItem);
					rangeView.invalidate();
				}
				return true;
			}
			default:
				return false;
			}
		}});

	private View.OnClickListener timeClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			int hour = 0, minute = 0;

			if(!timeValue.equals("")) {
				hour = Integer.parseInt(timeValue.split(":")[0]);
				minute = Integer.parseInt(timeValue.split(":")[1]);
			}

			TimePickerDialog timePicker = new TimePickerDialog(activity,
				new TimePickerDialog.OnTimeSetListener() {

					@Override
					public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

						String minHour = hourOfDay >= 10 ? String.valueOf(hourOfDay) :
							"0" + String.valueOf(hourOfDay);
						String minMinute = minute >= 10 ? String.valueOf(minute) :
							"0" + String.valueOf(minute);
						timeValue = minHour + ":" + minMinute;
						conditionValueButton.setText(minHour + ":" + minMinute);
					}
				}, hour, minute, true);

			timePicker.setButton(DialogInterface.BUTTON_POSITIVE, "設定", timePicker);
			timePicker.setButton(DialogInterface.BUTTON_NEGATIVE, "取消",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {}
				});
			timePicker.show();
		}
	};

	private View.OnClickListener joinClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			if (null == currentItem)
			{
				ToastUtil.show(activity, textProperties.getProperty("FUNCTION_NOT_SUPPORT_2"));
				return;
			}

			else if (null == currentItem.marketType || currentItem.marketType.equals("09") || currentItem.marketType.equals("11") ||
					currentItem.marketType.equals("12") || currentItem.marketType.equals("13"))
			{
				ToastUtil.show(activity, textProperties.getProperty("FUNCTION_NOT_SUPPORT_2"));
				return;
			}

			FunctionUtil.hideKeyboard(activity, v);
			uiHandler.sendEmptyMessage(9);
			String conditionName = conditionSelectView.getText().toString();
			String countName = countSelectView.getText().toString();

			if (conditionName.equals("") || countName.equals("")) {

				if (conditionName.equals("")) {
					DialogHelper.Factory.createAlertDialog(activity, textProperties.getProperty(
						"ALERT_NOTIFICATION_DIALOG_HINT_CONDITION", ""), null).show();
				} else if (countName.equals("")) {
					DialogHelper.Factory.createAlertDialog(activity, textProperties.getProperty(
						"ALERT_NOTIFICATION_DIALOG_HINT_COUNT", ""), null).show();
				}
			}
			else if (hasCondition(conditionType)) {
				DialogHelper.Factory.createAlertDialog(activity, textProperties.getProperty(
					"ALERT_NOTIFICATION_DIALOG_HINT_DUPLICATE", ""), null).show();
			}
			else if ((conditionValueEdit.getVisibility() == View.VISIBLE &&
				conditionValueEdit.getText().toString().equals("")) ||
					(conditionValueButton.getVisibility() == View.VISIBLE &&
						conditionValueButton.getText().toString().equals(""))) {
				DialogHelper.Factory.createAlertDialog(activity, textProperties.getProperty(
					"ALERT_NOTIFICATION_DIALOG_HINT_NO_VALUE", ""), null).show();
			} else {
				if (conditionValueEdit.getVisibility() == View.VISIBLE) {
					String conditionValue = conditionValueEdit.getText().toString();
					conditionBundle.putString("ConditionValue", conditionValue);
					if (GlobalConfig.isSimulatedMode()) {
						conditionParam = conditionType + "_" + conditionValue + "__" +
							countCodes[countIndex];
					}
					else {
						conditionParam = FS + "" + conditionType + "" + FS + "" +
								conditionValue + "" + FS + "" + countCodes[countIndex] + "" + FS;
					}
				} else if (conditionValueButton.getVisibility() == View.VISIBLE) {
					String conditionValue = conditionValueButton.getText().toString();
					conditionBundle.putString("ConditionValue", conditionValue);
					if (GlobalConfig.isSimulatedMode()) {
						conditionParam = conditionType + "_" + conditionValue + "__" +
							countCodes[countIndex];
					}
					else {
						conditionParam = FS + "" + conditionType + "" + FS + "" +
								conditionValue + "" + FS + "" + countCodes[countIndex] + "" + FS;
					}
				} else {
					if (GlobalConfig.isSimulatedMode()) {
						conditionParam = conditionType + "_" + "1" + "__" +
							countCodes[countIndex];
					}
					else {
						conditionParam = FS + "" + conditionType + "" + FS + "" +
								"1" + "" + FS + "" + countCodes[countIndex] + "" + FS;
					}
				}

				conditionBundle.putString("ItemCode", currentItem.code);
				conditionBundle.putString("ConditionType", conditionType);
				conditionBundle.putString("ConditionCount",
					countCodes[countIndex]);
				conditionBundle.putString("ConditionDate", "");
				StringBuilder conditionBuilder = new StringBuilder();
				if (conditions != null && !conditions.isEmpty()) {
					for (Bundle conditionBundle : conditions) {
						if (GlobalConfig.isSimulatedMode()) {
							conditionBuilder.append(conditionBundle.getString(
								"ConditionType"));
							conditionBuilder.append("_");
							conditionBuilder.append(conditionBundle.getString(
								"ConditionValue"));
							conditionBuilder.append("__");
							conditionBuilder.append(conditionBundle.getString(
								"ConditionCount"));
							conditionBuilder.append(",");
						}
						else {
							conditionBuilder.append(FS);
							conditionBuilder.append(conditionBundle.getString(
								"ConditionType"));
							conditionBuilder.append(FS);
							conditionBuilder.append(conditionBundle.getString(
								"ConditionValue"));
							conditionBuilder.append(FS);
							conditionBuilder.append(conditionBundle.getString(
								"ConditionCount"));
							conditionBuilder.append(FS);
							conditionBuilder.append(conditionBundle.getString(
								"ConditionDate"));
							conditionBuilder.append(FS);
							conditionBuilder.append(ETX);
						}
					}
				}

				if(GlobalConfig.isSimulatedMode()) {
					conditionBuilder.append(conditionParam);
				}
				else {
					conditionBuilder.append(conditionParam);
					conditionBuilder.append(ETX);
				}

				uiHandler.sendEmptyMessage(2);
				int response;

				if(GlobalConfig.isSimulatedMode()) {
					response = PublishTelegram.getInstance().sendText(
						RequestBuilder.getInstance().updateAlertCondition(currentItem.code, conditionBuilder.toString(),
						LoginHelper.userId), addResultCallback);
				}
				else {
					response = PublishTelegram.getInstance().send("S",
							RequestBuilder.getInstance().updateAlertConditionLegacy(currentItem.code, GlobalConfig.productCode,
							conditionBuilder.toString(), currentItem.name),
							addCallback);
				}

				if (response < 0) {
					ToastUtil.show(activity, getResourceText(response));
					uiHandler.sendEmptyMessage(1);
				}
			}
		}
	};

	private TelegramCallback addCallback = new TelegramCallback() {

		@Override
		public void onResponse(TelegramResponse response) {

			if((response.status == 0) && (response.errorCode == 0)) {

				if(!PropertyLoader.isDemoMode()) {
					for(PushSettingManager.PushSettingItem pushItem : PushSettingManager.getInstance().getItems()) {
						if(pushItem.id.equals("02")) {
							pushItem.enabled = true;
							break;
						}
					}
					FunctionUtil.savePushSetting(activity);
				}

				conditionParam = "";
				queryConditions();
				uiHandler.sendEmptyMessage(6);
			}
			else {
				ToastUtil.show(activity, response.message);
				uiHandler.sendEmptyMessage(1);
			}
		}

		@Override
		public void onTimeout() {

			ToastUtil.show(activity, textProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
			uiHandler.sendEmptyMessage(1);
		}
	};

	private TelegramCallback addResultCallback = new TelegramCallback() {

		@Override
		public void onResponse(TelegramResponse response) {

			String result = ParserTelegram.parseResultCode(response.text);
			if((response.status == 0) && (response.errorCode == 0) && result.equals("000")) {
				if(!PropertyLoader.isDemoMode()) {
					for(PushSettingManager.PushSettingItem pushItem : PushSettingManager.getInstance().getItems()) {
						if(pushItem.id.equals("02")) {
							pushItem.enabled = true;
							break;
						}
					}
					FunctionUtil.savePushSetting(activity);
				}

				conditionParam = "";
				queryConditions();
				uiHandler.sendEmptyMessage(6);
			}
			else {
				ToastUtil.show(activity, response.message);
				uiHandler.sendEmptyMessage(1);
			}
		}

		@Override
		public void onTimeout() {

			ToastUtil.show(activity, textProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
			uiHandler.sendEmptyMessage(1);
		}
	};

	private View.OnClickListener deleteClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			uiHandler.sendEmptyMessage(2);
			conditionParam = "";
			StringBuilder conditionBuilder = new StringBuilder();
			if (!conditions.isEmpty()) {
				for (int index = 0; index < conditions.size(); index++) {
					if (!conditionAdapter.isChecked(index)) {
						if(GlobalConfig.isSimulatedMode()) {
							conditionBuilder.append(conditions.get(index).getString(
								"ConditionType"));
							conditionBuilder.append("_");
							conditionBuilder.append(conditions.get(index).getString(
								"ConditionValue"));
							conditionBuilder.append("__");
							conditionBuilder.append(conditions.get(index).getString(
								"ConditionCount"));
							conditionBuilder.append(",");
						}
						else {
							conditionBuilder.append(FS);
							conditionBuilder.append(conditions.get(index).getString(
								"ConditionType"));
							conditionBuilder.append(FS);
							conditionBuilder.append(conditions.get(index).getString(
								"ConditionValue"));
							conditionBuilder.append(FS);
							conditionBuilder.append(conditions.get(index).getString(
								"ConditionCount"));
							conditionBuilder.append(FS);
							conditionBuilder.append(conditions.get(index).getString(
								"ConditionDate"));
							conditionBuilder.append(FS);
							conditionBuilder.append(ETX);
						}
					}
				}
			}

			if(GlobalConfig.isSimulatedMode()) {
				conditionBuilder.append(conditionParam);
			}
			else {
				conditionBuilder.append(conditionParam);
				conditionBuilder.append(ETX);
			}

			int response;

			if(GlobalConfig.isSimulatedMode()) {
				if (conditionBuilder.toString().length() > 0) {
					response = PublishTelegram.getInstance().sendText(
						RequestBuilder.getInstance().updateAlertCondition(currentItem.code, conditionBuilder.toString(),
						LoginHelper.userId), deleteResultCallback);
				}
				else {
					response = PublishTelegram.getInstance().sendText(
						RequestBuilder.getInstance().deleteAlertCondition(currentItem.code, LoginHelper.userId),
						deleteResultCallback);
				}
			}
			else {
				response = PublishTelegram.getInstance().send("S", RequestBuilder.getInstance().updateAlertConditionLegacy(
						currentItem.code, GlobalConfig.productCode, conditionBuilder.toString(), currentItem.name),
						deleteCallback);
			}

			if (response < 0) {
				ToastUtil.show(activity, getResourceText(response));
				uiHandler.sendEmptyMessage(1);
			}
		}
	};

	private TelegramCallback deleteCallback = new TelegramCallback() {

		@Override
		public void onResponse(TelegramResponse response) {

			if((response.status == 0) && (response.errorCode == 0)) {
				if(!PropertyLoader.isDemoMode()) {
					for(PushSettingManager.PushSettingItem pushItem : PushSettingManager.getInstance().getItems()) {
						if(pushItem.id.equals("02")) {
							pushItem.enabled = true;
							break;
						}
					}
					FunctionUtil.savePushSetting(activity);
				}

				checkedItems.clear();
				conditionBundle.clear();
				conditionParam = "";
				queryConditions();
			}
			else {
				ToastUtil.show(activity, response.message);
				uiHandler.sendEmptyMessage(1);
			}
		}

		@Override
		public void onTimeout() {

			ToastUtil.show(activity, textProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
			uiHandler.sendEmptyMessage(1);
		}
	};

	private TelegramCallback deleteResultCallback = new TelegramCallback() {

		@Override
		public void onResponse(TelegramResponse response) {

			String result = ParserTelegram.parseResultCode(response.text);
			if((response.status == 0) && (response.errorCode == 0) && result.equals("000")) {
				if(!PropertyLoader.isDemoMode()) {
					for(PushSettingManager.PushSettingItem pushItem : PushSettingManager.getInstance().getItems()) {
						if(pushItem.id.equals("02")) {
							pushItem.enabled = true;
							break;
						}
					}
					FunctionUtil.savePushSetting(activity);
				}

				checkedItems.clear();
				conditionBundle.clear();
				conditionParam = "";
				queryConditions();
			}
			else {
				ToastUtil.show(activity, response.message);
				uiHandler.sendEmptyMessage(1);
			}
		}

		@Override
		public void onTimeout() {

			ToastUtil.show(activity, textProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
			uiHandler.sendEmptyMessage(1);
		}
	};

	private PushListener pushCallback = new PushListener() {

		@Override
		public void onPush(String category, String subject, byte[] response) {

			STKItem item = ParserTelegram.parseSTKItem(ParserTelegram.ParserType.PUSH,
				PropertyLoader.bytesToString(response)).items.get(0);
			if(item.code.equals(currentItem.code)) {
				Message msg = new Message();
				msg.what = 8;
				msg.obj = item;
				uiHandler.sendMessage(msg);
			}
		}

		@Override
		public void onPushStop(String category, String subject) {}
	};

	private boolean hasCondition(String type) {

		if(conditions != null && !conditions.isEmpty()) {
			for(Bundle conditionBundle : conditions) {
				if(conditionBundle.getString("ConditionType").equals(type)) {
					return true;
				}
			}
		}
		return false;
	}

	private void loadConditionFile(String fileName) {

		Document document;
		NodeList groupNodes;
		NodeList itemNodes;
		String xml;
		String allConditions;
		String uncheckedConditions;

		groupNames = "";
		groupItems.clear();
		unsetItems.clear();
		itemNames.clear();
		itemUnits.clear();
		itemEditable.clear();
		if(fileName == null) {
			if (!composite) {
				DialogHelper.Factory.createAlertDialog(activity, textProperties.getProperty(
					"ALERT_CONDITION_DIALOG_NO_FILE", ""),
					new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						activity.onBackPressed();
					}}).show();
			}
			return;
		}

		try {
			InputStream stream = activity.openFileInput(fileName);
			try {
				document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(stream);
			} finally {
				stream.close();
			}
			document.getDocumentElement().normalize();
			groupNodes = document.getElementsByTagName("GROUP");
			for(int i = 0; i < groupNodes.getLength(); i++) {
				Element groupElement = (Element) groupNodes.item(i);
				itemNodes = groupElement.getElementsByTagName("GROUP_ITEM");
				allConditions = "";
				uncheckedConditions = "";
				for(int j = 0; j < itemNodes.getLength(); j++) {
					Element itemElement = (Element) itemNodes.item(j);
					xml = itemElement.getAttribute("inputType") + ",";
					xml += itemElement.getAttribute("hint") + ",";
					String editable = itemElement.getAttribute("editable").equals("1") ? "Y" : "N";
					xml += editable + ",";
					String name = ((Element) itemElement.getElementsByTagName("ITEM_NAME").item(
						0)).getChildNodes().item(0).getNodeValue();
					xml += name + ",";
					String code = ((Element) itemElement.getElementsByTagName("ITEM_CODE").item(
						0)).getChildNodes().item(0).getNodeValue();
					if(Integer.parseInt(code) < 10 && code.length() > 1) {
						code = String.valueOf(Integer.parseInt(code));
					}
					xml += code + ",";
					String unit = ((Element) itemElement.getElementsByTagName("ITEM_UNIT").item(
						0)).getChildNodes().item(0).getNodeValue();
					if(unit == null || unit.equalsIgnoreCase("null") ||
						unit.equalsIgnoreCase("nil")) {
						unit = "";
					}
					xml += unit + ",";
					itemNames.put(code, name);
					itemUnits.put(code, unit);
					itemEditable.put(code, editable);
					xml += ";";
					if(!existingKeys.containsKey(code)) {
						uncheckedConditions += xml;
					}
					allConditions += xml;
				}
				groupItems.add(allConditions.split(";"));
				if(!uncheckedConditions.equals("")) {
					groupNames += groupElement.getAttribute("name") + ",";
					unsetItems.add(uncheckedConditions.split(";"));
				}
			}
		} catch(Exception e) {
			if (!composite) {
				DialogHelper.Factory.createAlertDialog(activity, textProperties.getProperty(
					"ALERT_CONDITION_DIALOG_NO_FILE", ""),
					new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						activity.onBackPressed();
					}}).show();
			}
		}
	}

	private void queryConditions() {

		int response;
		if (GlobalConfig.productCode.equals("FEA") || GlobalConfig.productCode.equals("FET") ||
				GlobalConfig.productCode.equals("FE1") ) {
			response = PublishTelegram.getInstance().send("S", RequestBuilder.getInstance().queryFuturesAlertCondition(
					currentItem.code), new TelegramCallback() {

				@Override
				public void onResponse(TelegramResponse response) {

					if ((response.status == 0) && (response.errorCode == 0)) {
						Message message = new Message();
						message.what = 0;
						message.obj = ParserTelegram.parseFuturesAlertCondition(
								FunctionUtil.decodeContent(response.content)).getSerializable(currentItem.code);
						uiHandler.sendMessage(message);
					}
					uiHandler.sendEmptyMessage(1);
				}

				@Override
				public void onTimeout() {

					ToastUtil.show(activity, textProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
					uiHandler.sendEmptyMessage(1);
				}});
		}

		else {
			if (GlobalConfig.isSimulatedMode()) {
				response = PublishTelegram.getInstance().sendText(RequestBuilder.getInstance().queryAlertCondition(
						currentItem.code, LoginHelper.getSessionId()), queryCallback);
			} else {
				response = PublishTelegram.getInstance().send("S", RequestBuilder.getInstance().queryAlertConditionLegacy(
						currentItem.code), queryCallback);
			}
		}

		if (response < 0) {
			ToastUtil.show(activity, getResourceText(response));
			uiHandler.sendEmptyMessage(1);
		}
	}

	private void requestStkItemInfo() {

		PublishTelegram publishTelegram = PublishTelegram.getInstance();

		int response = publishTelegram.send(publishTelegram.getServerName(currentItem.code,
			true), RequestBuilder.getInstance().queryStkItem(
			currentItem.code), new TelegramCallback() {

				@Override
				public void onResponse(TelegramResponse response) {

					if((response.status == 0) && (response.errorCode == 0)) {
						STKItem stkItem = ParserTelegram.parseSTKItem(ParserTelegram.ParserType.QUERY,
							PropertyLoader.bytesToString(response.content)).items.get(0);
						Message message = new Message();
						message.what = 5;
						message.obj = stkItem;
						uiHandler.sendMessage(message);
					}
					else {
						uiHandler.sendEmptyMessage(1);
					}

					PublishTelegram publishTelegram = PublishTelegram.getInstance();
					publishTelegram.subscribe(publishTelegram.getServerName(currentItem.code, false),
						currentItem.code);
					queryConditions();
				}

				@Override
				public void onTimeout() {

					PublishTelegram publishTelegram = PublishTelegram.getInstance();
					publishTelegram.subscribe(publishTelegram.getServerName(currentItem.code, false),
						currentItem.code);
					queryConditions();
				}
			});

		if (response < 0) {
			ToastUtil.show(activity, getResourceText(response));
			uiHandler.sendEmptyMessage(1);
		}
	}

	private void applySelectedCondition() {

		if(SelectedCondition.code == null || SelectedCondition.name == null ||
			SelectedCondition.type == null || !SelectedCondition.showValue ||
			SelectedCondition.unit == null) {
			return;
		}

		conditionType = SelectedCondition.code;
		conditionSelectView.setText(SelectedCondition.name);
		if(SelectedCondition.type.equals("TimePick")) {

			rootView.findViewWithTag("ViewLine1").setVisibility(View.VISIBLE);
			rootView.findViewWithTag("TextNotificationValue").setVisibility(View.VISIBLE);
			conditionValueView.setVisibility(View.VISIBLE);
			conditionValueEdit.setVisibility(View.GONE);
			conditionValueButton.setVisibility(View.VISIBLE);
			conditionUnitView.setText(SelectedCondition.unit);
			conditionValueButton.performClick();
		}
		else {
			conditionValueButton.setVisibility(View.GONE);
			if(SelectedCondition.showValue) {
				rootView.findViewWithTag("ViewLine1").setVisibility(View.VISIBLE);
				rootView.findViewWithTag("TextNotificationValue").setVisibility(View.VISIBLE);
				conditionValueView.setVisibility(View.VISIBLE);
				conditionValueEdit.setVisibility(View.VISIBLE);
				conditionValueEdit.requestFocus();
				((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).
					showSoftInput(conditionValueEdit, 0);
				conditionUnitView.setVisibility(View.VISIBLE);
				conditionUnitView.setText(SelectedCondition.unit);
			}
			else {
				rootView.findViewWithTag("ViewLine1").setVisibility(View.GONE);
				rootView.findViewWithTag("TextNotificationValue").setVisibility(View.GONE);
				conditionValueView.setVisibility(View.GONE);
				conditionValueEdit.setVisibility(View.GONE);
				conditionUnitView.setVisibility(View.GONE);
			}
		}

		if(SelectedCondition.unit.length() == 0) {
			conditionUnitView.setVisibility(View.INVISIBLE);
		}
	}

	public static void setStateListener(StateListener listener) {

		stateListener = listener;
	}

	private void updateAddPanel() {

		if(isAddPanelOpen) {
			addPanel.setVisibility(View.VISIBLE);
			if( GlobalConfig.buildNumber != 3)
			{
				addPanel.setBackgroundResource(isShowPanelOpen ? R.drawable.panel_black_up_bg :
					R.drawable.panel_black_bg);
			}
		}
		else {
			addPanel.setVisibility(View.GONE);
		}
	}

	private void updateLayout() {

		if(isShowPanelOpen) {
			showPanel.setVisibility(View.VISIBLE);
			if( GlobalConfig.buildNumber != 3)
			{
				showPanel.setBackgroundResource(isAddPanelOpen ? R.drawable.panel_black_down_bg:
					R.drawable.panel_black_bg);
			}
			showPanelParams = (LinearLayout.LayoutParams) showPanel.getLayoutParams();
			showPanelParams.topMargin = isAddPanelOpen ? 0 : (int) ViewUtil.dpToPx(activity, 5);
			showPanelParams.leftMargin = composite ? 0 : (int) ViewUtil.dpToPx(activity, 10);
			showPanelParams.rightMargin = composite ? 0 : (int) ViewUtil.dpToPx(activity, 10);
			showPanel.setLayoutParams(showPanelParams);

			addPanelParams = (LinearLayout.LayoutParams) addPanel.getLayoutParams();
			addPanelParams.leftMargin = composite ? 0 : (int) ViewUtil.dpToPx(activity, 10);
			addPanelParams.rightMargin = composite ? 0 : (int) ViewUtil.dpToPx(activity, 10);
			addPanelParams.bottomMargin = 0;
			addPanelParams.weight = 0.0F;
			addPanel.setLayoutParams(addPanelParams);
			if( GlobalConfig.buildNumber != 3) {
				showSubTitleView.setBackgroundResource(isAddPanelOpen ? R.drawable.subtitle_black_bg :
						R.drawable.subtitle_black_up_bg);
			}
		}
		else {
			showPanel.setVisibility(View.GONE);
			addPanelParams = (LinearLayout.LayoutParams) addPanel.getLayoutParams();
			addPanelParams.leftMargin = composite ? 0 : (int) ViewUtil.dpToPx(activity, 10);
			addPanelParams.rightMargin = composite ? 0 : (int) ViewUtil.dpToPx(activity, 10);
			addPanelParams.bottomMargin = (int) ViewUtil.dpToPx(activity, 5);
			addPanelParams.weight = 1.0F;
			addPanel.setLayoutParams(addPanelParams);
		}
		addButton.setVisibility(isAddPanelOpen ? View.INVISIBLE : View.VISIBLE);
	}

	@Override
	public void setStkItem(STKItem stkItem) {

		currentItem = stkItem;

		if (isSpecialMode())
			requestStkItemInfo();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);

		applySelectedCondition();
		resultIntent = null;

		if (composite) {
			if (GlobalConfig.buildNumber == 3 && config.getBoolean("Medium")) {
				Intent intent = new Intent();
				intent.putExtra("FunctionCode", config.getString("FunctionCode"));
				getParentFragment().onActivityResult(1, 0, intent);
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {

		super.onActivityResult(requestCode, resultCode, intent);
		if(requestCode == 1000) {
			resultIntent = intent;
			if(resultIntent == null) {
				SelectedCondition.code = null;
				SelectedCondition.name = null;
				SelectedCondition.type = null;
				SelectedCondition.showValue = false;
				SelectedCondition.unit = null;
			}
			else {
				SelectedCondition.code = intent.getStringExtra("ConditionCode");
				SelectedCondition.name = resultIntent.getStringExtra("ConditionName");
				SelectedCondition.type = resultIntent.getStringExtra("ConditionType");
				SelectedCondition.showValue = resultIntent.getBooleanExtra("ShowConditionValue",
					false);
				SelectedCondition.unit = resultIntent.getStringExtra("ConditionUnit");
			}
		}
	}

	@Override
	public void onAttach(Activity activity) {

		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		if(savedInstanceState == null) {
			existingKeys = new Bundle();
			if (!composite) {
				currentItem = new STKItem();
				currentItem = (STKItem) config.getParcelable("stkItem");
			} else {
				currentItem = (STKItem) FunctionUtil.getSharedBundle().getParcelable(ArgumentKeys.BundleKeys.STK_ITEM);
			}

			stateBundle = new Bundle();
			conditionBundle = new Bundle();
			try {
				fileName = FunctionUtil.getAlertConditionFileName(activity, currentItem.marketType + currentItem.type);
			} catch(Exception e) {
				fileName = null;
			}
		}
		else {
			stateBundle = savedInstanceState;
			isShowPanelOpen = savedInstanceState.getBoolean("IsOpen", false);
			isAddPanelOpen = savedInstanceState.getBoolean("IsOpenAdd", false);

			if (composite) {
				currentItem = (STKItem) FunctionUtil.getSharedBundle().getParcelable(ArgumentKeys.BundleKeys.STK_ITEM);
			}
			else {
				currentItem = (STKItem) savedInstanceState.getParcelable("stkItem");
			}

			existingKeys = new Bundle();
			conditionBundle = new Bundle();
			try {
				fileName = FunctionUtil.getAlertConditionFileName(activity, currentItem.marketType + currentItem.type);
			} catch(Exception e) {
				fileName = null;
			}
		}
	}

	@Override
	public void reset() {

		uiHandler.removeCallbacksAndMessages(null);
		SelectedCondition.code = null;
		SelectedCondition.name = null;
		SelectedCondition.type = null;
		SelectedCondition.showValue = false;
		SelectedCondition.unit = null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		if(!composite) {
			pendingListener = true;
			super.onCreateView(inflater, container, savedInstanceState);
			if(!NetworkManager.getInstance().hasPushListener(pushCallback)) {
				NetworkManager.getInstance().addPushListener(pushCallback);
			}
		}

		if(composite && GlobalConfig.buildNumber == 2) {
			frameMode = AppState.data.getInt(ArgumentKeys.BundleKeys.WINDOW_POSITION);
			AppState.observer.register(this, EnumSet.ObserverType.WINDOW_CHANGE);
			AppState.observer.register(this, EnumSet.ObserverType.WINDOW_TOUCH);
		}

		textProperties = PropertyLoader.loadMessageProperties(activity);
		configProperties = PropertyLoader.loadConfigProperties(activity);
		loadConditionFile(fileName);

		rootView = inflater.inflate(R.layout.fragment_alert_notification_stage3, container, false);
		progressView = rootView.findViewWithTag("ProgressBar");
		addPanel = rootView.findViewWithTag("ViewAddAlert");
		conditionValueView = rootView.findViewWithTag("ViewConditionValue");
		showPanel = rootView.findViewWithTag("ViewShowAlert");
		showSubTitleView = rootView.findViewWithTag("ViewSubTitleShowAlert");
		addSubTitleView = rootView.findViewWithTag("ViewSubTitleAddAlert");
		ViewGroup.MarginLayoutParams valueParams = (GridLayout.LayoutParams) conditionValueView.getLayoutParams();
		valueParams.width = (int) ViewUtil.dpToPx(activity, 150);
		valueParams.height = (int) ViewUtil.dpToPx(activity, 40);
		conditionValueView.setLayoutParams(valueParams);
		showSubTitleView.setLayoutParams(new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.MATCH_PARENT, (int) ViewUtil.dpToPx(activity, 40)));
		addSubTitleView.setLayoutParams(new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.MATCH_PARENT, (int) ViewUtil.dpToPx(activity, 40)));

		if(composite) {
			if(isSpecialMode()) {
				isShowPanelOpen = true;
				isAddPanelOpen = true;
			}
			else if(SelectedCondition.code != null && SelectedCondition.name != null &&
				SelectedCondition.type != null && SelectedCondition.showValue &&
				SelectedCondition.unit != null) {
				isShowPanelOpen = false;
				isAddPanelOpen = true;
			}
		}
		else {
			getActionBar().setDisplayShowCustomEnabled(true);
			getActionBar().setDisplayShowHomeEnabled(false);
			getActionBar().setBackgroundDrawable(null);
			actionBarView = inflater.inflate(R.layout.actionbar_normal_v2, container, false);
			((TextView) actionBarView.findViewById(R.id.text)).setText(currentItem.name);
			Button backButton = (Button) actionBarView.findViewById(R.id.left);
			backButton.setBackgroundResource(R.drawable.btn_back_2);
			backButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					activity.onBackPressed();
					FunctionUtil.hideKeyboard(activity, v);
				}
			});
			getActionBar().setCustomView(actionBarView);
			isShowPanelOpen = true;
			isAddPanelOpen = true;
		}

		String frameName = "";
		if((composite && isSpecialMode()) || !composite) {
			rootView.findViewWithTag("ViewItem").setVisibility(View.VISIBLE);
			rootView.findViewWithTag("ViewItem").setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, (int) ViewUtil.dpToPx(activity, 40)));
			LinearLayout.LayoutParams itemParams =
				(LinearLayout.LayoutParams) rootView.findViewWithTag("TextItem").getLayoutParams();
			itemParams.leftMargin = (int) ViewUtil.dpToPx(activity, 10);
			rootView.findViewWithTag("TextItem").setLayoutParams(itemParams);
			ViewUtil.setTextFit((TextView) rootView.findViewWithTag("TextItem"),
				textProperties.getProperty("ALERT_NOTIFICATION_ITEM", ""),
				(int) (ViewUtil.getScreenWidth(activity) * 1.5 / 9.5),
				ViewUtil.dpToPx(activity, 18));
			priceView = (DratetoTextView) rootView.findViewById(R.id.view_price).findViewById(R.id.text_data);
			updnPriceView = (DratetoTextView) rootView.findViewById(R.id.view_updn_price).findViewById(R.id.text_data);
			rangeView = (DratetoTextView) rootView.findViewById(R.id.view_range).findViewById(R.id.text_data);
			priceView.setStkItemKey("DEAL");
			priceView.setTextSize((int) ViewUtil.dpToPx(activity, 18));
			priceView.setGravity(Gravity.CENTER);
			priceView.setSTKItem(currentItem);
			priceView.invalidate();
			updnPriceView.setStkItemKey("UPDN_PRICE");
			updnPriceView.setTextSize((int) ViewUtil.dpToPx(activity, 18));
			updnPriceView.setGravity(Gravity.CENTER);
			updnPriceView.setSTKItem(currentItem);
			updnPriceView.invalidate();
			rangeView.setStkItemKey("RANGE");
			rangeView.setTextSize((int) ViewUtil.dpToPx(activity, 18));
			rangeView.setGravity(Gravity.CENTER);
			rangeView.setSTKItem(currentItem);
			rangeView.invalidate();
		}

		countNames = configProperties.getProperty("Alert_Setting_Count_Name", "").split(",");
		countCodes = configProperties.getProperty("Alert_Setting_Count_Code", "").split(",");
		countIndex = Integer.parseInt(configProperties.getProperty("Alert_Setting_Count_Default", "1")) - 1;
		Bundle countBundle = new Bundle();
		countBundle.putString("title", textProperties.getProperty("ALERT_NOTIFICATION_CONDITION_COUNT"));
		countBundle.putString("positive", textProperties.getProperty("ALERT_NOTIFICATION_DIALOG_BACK"));
		countBundle.putStringArray("menu", countNames);
		countDialog = DialogHelper.Factory.createListDialog(activity, countBundle, new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				countDialog.dismiss();
				countIndex = position;
				countSelectView.setText(countNames[countIndex]);
			}
		});

		closeButton = (Button) rootView.findViewWithTag("BtnClose");
		RelativeLayout.LayoutParams closeParams = (RelativeLayout.LayoutParams) closeButton.getLayoutParams();
		closeParams.bottomMargin = (int) ViewUtil.dpToPx(activity, composite ? 2 : 4);
		closeParams.topMargin = (int) ViewUtil.dpToPx(activity, composite ? 2 : 4);
		closeParams.leftMargin = (int) ViewUtil.dpToPx(activity, 4);
		closeParams.width = (int) ViewUtil.dpToPx(activity, composite ? 40 : 50);
		closeParams.height = (int) ViewUtil.dpToPx(activity, composite ? 25 : 30);
		closeButton.setLayoutParams(closeParams);
		ViewUtil.setTextFit(closeButton, textProperties.getProperty("ALERT_NOTIFICATION_CLOSE", ""),
			closeParams.width, ViewUtil.dpToPx(activity, composite ? 12 : 16));
		closeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				isShowPanelOpen = true;
				isAddPanelOpen = false;
				updateAddPanel();
				updateLayout();
			}
		});
		((TextView) rootView.findViewWithTag("TextTitleAdd")).setTextSize(TypedValue.COMPLEX_UNIT_PX,
			ViewUtil.dpToPx(activity, composite ? 14 : 18));
		((TextView) rootView.findViewWithTag("TextTitleAdd")).setText(
			textProperties.getProperty("ALERT_NOTIFICATION_ADD_CONDITION", ""));

		joinButton = (Button) rootView.findViewWithTag("BtnJoin");
		RelativeLayout.LayoutParams joinParams = (RelativeLayout.LayoutParams) joinButton.getLayoutParams();
		joinParams.bottomMargin = (int) ViewUtil.dpToPx(activity, composite ? 2 : 4);
		joinParams.topMargin = (int) ViewUtil.dpToPx(activity, composite ? 2 : 4);
		joinParams.rightMargin = (int) ViewUtil.dpToPx(activity, 4);
		joinParams.width = (int) ViewUtil.dpToPx(activity, composite ? 40 : 50);
		joinParams.height = (int) ViewUtil.dpToPx(activity, composite ? 25 : 30);
		ViewUtil.setTextFit(joinButton, textProperties.getProperty("ALERT_NOTIFICATION_JOIN", ""),
			joinParams.width, ViewUtil.dpToPx(activity, composite ? 12 : 16));
		joinButton.setOnClickListener(joinClickListener);

		deleteButton = (Button) rootView.findViewWithTag("BtnDelete");
		if(GlobalConfig.buildNumber == 3) {
			deleteButton.setBackgroundResource(R.drawable.btn_red_stage3);
		}
		RelativeLayout.LayoutParams deleteParams = (RelativeLayout.LayoutParams) deleteButton.getLayoutParams();
		deleteParams.bottomMargin = (int) ViewUtil.dpToPx(activity, composite ? 2 : 4);
		deleteParams.topMargin = (int) ViewUtil.dpToPx(activity, composite ? 2 : 4);
		deleteParams.leftMargin = (int) ViewUtil.dpToPx(activity, 4);
		deleteParams.width = (int) ViewUtil.dpToPx(activity, composite ? 40 : 50);
		deleteParams.height = (int) ViewUtil.dpToPx(activity, composite ? 25 : 30);
		ViewUtil.setTextFit(deleteButton, textProperties.getProperty("ALERT_NOTIFICATION_DELETE", ""),
			deleteParams.width, ViewUtil.dpToPx(activity, composite ? 12 : 16));
		deleteButton.setOnClickListener(deleteClickListener);
		((TextView) rootView.findViewWithTag("TextTitleNotification")).setTextSize(TypedValue.COMPLEX_UNIT_PX,
			ViewUtil.dpToPx(activity, composite ? 14 : 18));
		((TextView) rootView.findViewWithTag("TextTitleNotification")).setText(
			textProperties.getProperty("ALERT_NOTIFICATION_CONDITION", ""));

		addButton = (Button) rootView.findViewWithTag("BtnAdd");
		RelativeLayout.LayoutParams addParams = (RelativeLayout.LayoutParams) addButton.getLayoutParams();
		addParams.bottomMargin = (int) ViewUtil.dpToPx(activity, composite ? 2 : 4);
		addParams.topMargin = (int) ViewUtil.dpToPx(activity, composite ? 2 : 4);
		addParams.rightMargin = (int) ViewUtil.dpToPx(activity, 4);
		addParams.width = (int) ViewUtil.dpToPx(activity, composite ? 40 : 50);
		addParams.height = (int) ViewUtil.dpToPx(activity, composite ? 25 : 30);
		ViewUtil.setTextFit(addButton, textProperties.getProperty("ALERT_NOTIFICATION_ADD", ""),
			addParams.width, ViewUtil.dpToPx(activity, composite ? 12 : 16));
		addButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if(currentItem == null) {
					ToastUtil.show(activity, textProperties.getProperty("FUNCTION_NOT_SUPPORT_2"));
				}
				else if(currentItem.marketType != null && !currentItem.marketType.equals("09") &&
					!currentItem.marketType.equals("11") && !currentItem.marketType.equals("12") &&
					!currentItem.marketType.equals("13")) {
					if(GlobalConfig.buildNumber == 3) {
						if(composite) {
							if(config.getBoolean("Simple")) {
								isShowPanelOpen = false;
								isAddPanelOpen = true;
							}
							else if(config.getBoolean("Medium")) {
								isShowPanelOpen = true;
								isAddPanelOpen = true;
							}
						}
						else {
							isShowPanelOpen = true;
							isAddPanelOpen = true;
						}
					}
					else {
						isShowPanelOpen = true;
						isAddPanelOpen = true;
					}
					updateAddPanel();
					updateLayout();
				}
				else {
					ToastUtil.show(activity, textProperties.getProperty("FUNCTION_NOT_SUPPORT_2"));
				}
			}
		});

		((TextView) rootView.findViewWithTag("TextNotificationCondition")).setTextSize(TypedValue.COMPLEX_UNIT_PX,
			ViewUtil.dpToPx(activity, composite ? 15 : 20));
		((TextView) rootView.findViewWithTag("TextNotificationValue")).setTextSize(TypedValue.COMPLEX_UNIT_PX,
			ViewUtil.dpToPx(activity, composite ? 15 : 20));
		((TextView) rootView.findViewWithTag("TextNotificationCount")).setTextSize(TypedValue.COMPLEX_UNIT_PX,
			ViewUtil.dpToPx(activity, composite ? 15 : 20));
		((TextView) rootView.findViewWithTag("TextNotificationCondition")).setText(
			textProperties.getProperty("ALERT_NOTIFICATION_CONDITION", ""));
		((TextView) rootView.findViewWithTag("TextNotificationValue")).setText(
			textProperties.getProperty("ALERT_NOTIFICATION_CONDITION_VALUE", ""));
		((TextView) rootView.findViewWithTag("TextNotificationCount")).setText(
			textProperties.getProperty("ALERT_NOTIFICATION_CONDITION_COUNT", ""));

		Drawable drawable = activity.getResources().getDrawable(R.drawable.ic_button_selection_v3);
		drawable.setBounds(0, 0, (int) ViewUtil.dpToPx(activity, composite ? 18 : 26),
			(int) ViewUtil.dpToPx(activity, composite ? 12 : 18));

		conditionSelectView = (TextView) rootView.findViewWithTag("TextConditionSelect");
		conditionSelectView.setCompoundDrawables(null, null, drawable, null);
		conditionSelectView.setCompoundDrawablePadding((int) ViewUtil.dpToPx(activity, 5));
		conditionSelectView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(activity, composite ? 16 : 20));
		conditionSelectView.setHint(textProperties.getProperty("ALERT_NOTIFICATION_SELECT", ""));
		conditionSelectView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if(currentItem == null) {
					ToastUtil.show(activity, textProperties.getProperty("FUNCTION_NOT_SUPPORT_2"));
				}
				else if(currentItem.marketType != null && !currentItem.marketType.equals("09") &&
					!currentItem.marketType.equals("11") && !currentItem.marketType.equals("12") &&
					!currentItem.marketType.equals("13")) {
					FunctionUtil.hideKeyboard(activity, v);
					Bundle eventBundle = new Bundle();
					eventBundle.putString("FunctionType", "EventManager");
					eventBundle.putString("FunctionEvent", "AlertCondition");
					Bundle configBundle = new Bundle();
					configBundle.putSerializable("AlertConditionData", conditions);
					configBundle.putString("MarketType", currentItem.marketType);
					configBundle.putString("Type", currentItem.type);
					eventBundle.putBundle("Config", configBundle);
					eventManager.startFunctionForResult(eventBundle, 1000, AlertConditionFragment2.this);
				}
				else {
					ToastUtil.show(activity, textProperties.getProperty("FUNCTION_NOT_SUPPORT_2"));
				}
			}
		});

		conditionValueEdit = (DratetoEditText) rootView.findViewWithTag("EditConditionValue");
		conditionValueEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(activity, composite ? 16 : 18));
		conditionValueEdit.setHint(textProperties.getProperty("ALERT_NOTIFICATION_INPUT", ""));
		if(GlobalConfig.buildNumber == 3) {
			conditionValueEdit.setBackgroundColor(ColorUtil.getColor(ThemeColor.editBackground));
			conditionValueEdit.setTextColor(Color.WHITE);
		}
		if(stateBundle.containsKey("test")) {
			conditionValueEdit.setText(stateBundle.getString("test"));
		}

		conditionValueButton = (Button) rootView.findViewWithTag("BtnConditionValue");
		conditionValueButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(activity, composite ? 16 : 20));
		conditionValueButton.setHint(textProperties.getProperty("ALERT_NOTIFICATION_CONDITION_TIME", ""));
		conditionValueButton.setOnClickListener(timeClickListener);

		countSelectView = (TextView) rootView.findViewWithTag("TextConditionCountSelect");
		countSelectView.setCompoundDrawables(null, null, drawable, null);
		countSelectView.setCompoundDrawablePadding((int) ViewUtil.dpToPx(activity, 5));
		countSelectView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(activity, composite ? 16 : 20));
		countSelectView.setHint(textProperties.getProperty("ALERT_NOTIFICATION_SELECT", ""));
		countSelectView.setText(countNames[countIndex]);
		countSelectView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				FunctionUtil.hideKeyboard(activity, v);
				Bundle dialogBundle = new Bundle();
				dialogBundle.putString("title", textProperties.getProperty("ALERT_NOTIFICATION_CONDITION_COUNT"));
				dialogBundle.putString("positive", textProperties.getProperty("ALERT_NOTIFICATION_DIALOG_BACK"));
				dialogBundle.putStringArray("menu", countNames);
				dialogBundle.putString("back", textProperties.getProperty("CANCEL"));
				countDialog = DialogHelper.Factory.createSingleChoiceDialog(activity, dialogBundle,
					new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

						countDialog.dismiss();
						countIndex = position;
						countSelectView.setText(countNames[countIndex]);
					}
				}, 0, countIndex);
				countDialog.show();
			}
		});

		conditionUnitView = (TextView) rootView.findViewWithTag("TextConditionUnit");
		conditionUnitView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(activity, composite ? 16 : 20));
		conditionListView = (ListView) rootView.findViewWithTag("Listview");
		conditionAdapter = new ConditionAdapter();
		conditionListView.setAdapter(conditionAdapter);
		conditionListView.setOnItemClickListener(checkItemListener);

		if(composite && !isShowPanelOpen && !isAddPanelOpen && !isSpecialMode()) {
			if(GlobalConfig.buildNumber == 3) {
				isShowPanelOpen = true;
			}
			else {
				String frame = config.getString("FRAME");
				if(frame != null) {
					frameName = frame;
				}
				if(frameMode == 2) {
					isShowPanelOpen = true;
				}
				else if(frameMode == 0 && frameName.equalsIgnoreCase("FRAME_UP ")) {
					isShowPanelOpen = true;
					isAddPanelOpen = true;
				}
				else if(frameMode == 1 && frameName.equalsIgnoreCase("FRAME_DOWN ")) {
					isShowPanelOpen = true;
					isAddPanelOpen = true;
				}
			}
		}
		updateAddPanel();
		updateLayout();

		if(composite && !isSpecialMode()) {
			final GestureDetector gestureDetector = new GestureDetector(activity, new DoubleTapListener());
			rootView.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {

					return gestureDetector.onTouchEvent(event);
				}
			});
			conditionListView.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {

					return gestureDetector.onTouchEvent(event);
				}
			});
			rootView.findViewById(R.id.layout_add).setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {

					return gestureDetector.onTouchEvent(event);
				}
			});
		}

		eventManager.onViewReady();
		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		if(!composite) {
			NetworkManager.getInstance().removePushListener(pushCallback);
		}

		if(composite) {
			AppState.observer.unregister(this, EnumSet.ObserverType.WINDOW_CHANGE);
			AppState.observer.unregister(this, EnumSet.ObserverType.WINDOW_TOUCH);
		}
		uiHandler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onDetach() {

		super.onDetach();
	}

	@Override
	public void onPairSelected(STKItem stkItem, STKItem stkItemNew) {

		Message message = new Message();
		message.what = 8;
		message.obj = stkItemNew;
		uiHandler.sendMessage(message);
	}

	@Override
	public void onDataLoaded() {

		SelectedCondition.code = null;
		SelectedCondition.name = null;
		SelectedCondition.type = null;
		SelectedCondition.showValue = false;
		SelectedCondition.unit = null;
		fileName = FunctionUtil.getAlertConditionFileName(activity, currentItem.marketType + currentItem.type);
		loadConditionFile(fileName);
		queryConditions();
	}

	@Override
	public void onResume() {

		super.onResume();

		if(!composite) {
			if(NetworkManager.getInstance().isConnect(PublishTelegram.getInstance().getServerName(currentItem.code, true))) {
				requestStkItemInfo();
			}
		}

	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {

		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putBoolean("IsOpen", isShowPanelOpen);
		savedInstanceState.putBoolean("IsOpenAdd", isAddPanelOpen);

		if(!composite) {
			savedInstanceState.putParcelable("stkItem", currentItem);
		}
	}

	private class DoubleTapListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onDoubleTap(MotionEvent event) {

			if (GlobalConfig.buildNumber == 3) {
				if (config.getBoolean("Simple"))
					getParentFragment().onActivityResult(100, config.getInt("Area"), null);
				else
					getParentFragment().onActivityResult(101, 0, null);
			} else {
				String frameName = config.getString("FRAME");
				if(frameName == null) {
					return true;
				}

				Bundle messageBundle = new Bundle();
				messageBundle.putString("FRAME", frameName);
				AppState.observer.notifyObservers(EnumSet.ObserverType.NOTIFICATION_WINDOW_CHANGE, messageBundle, null);
			}
			return true;
		}

		@Override
		public boolean onDoubleTapEvent(MotionEvent e) {

			return true;
		}

		@Override
		public boolean onDown(MotionEvent e) {

			return true;
		}
	}

	public class ConditionAdapter extends BaseAdapter {

		private int itemWidth;

		public ConditionAdapter() {

			checkedItems = new Bundle();
			itemWidth = (int) (ViewUtil.getScreenWidth(activity) * 4.0F / 13.0F - ViewUtil.dpToPx(activity, 8));
		}

		public boolean isChecked(int position) {

			return checkedItems.containsKey(String.valueOf(position));
		}

		public boolean uncheck(int position) {

			checkedItems.remove(String.valueOf(position));
			return false;
		}

		public int getCheckedCount() {

			return checkedItems.size();
		}

		public boolean check(int position) {

			checkedItems.putBoolean(String.valueOf(position), true);
			return true;
		}

		public boolean toggle(int position) {

			if(checkedItems.containsKey(String.valueOf(position))) {
				return uncheck(position);
			}
			else {
				return check(position);
			}
		}

		@Override
		public int getCount() {

			return conditions == null ? 0 : conditions.size();
		}

		@Override
		public Object getItem(int position) {

			return conditions == null ? null : conditions.get(position);
		}

		@Override
		public long getItemId(int position) {

			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup viewGroup) {

			ConditionViewHolder holder;
			if(convertView == null) {
				holder = new ConditionViewHolder();
				if (GlobalConfig.buildNumber == 3) {
					convertView = activity.getLayoutInflater().inflate(
							R.layout.list_alert_notification_stage3, viewGroup, false);
				} else {
					convertView = activity.getLayoutInflater().inflate(
							R.layout.list_alert_notification, viewGroup, false);
				}
				holder.checkBox = (DratetoCheckBox) convertView.findViewWithTag("ImageDelete");
				holder.nameText = (TextView) convertView.findViewWithTag("TextConditionName");
				holder.valueText = (TextView) convertView.findViewWithTag("TextConditionValue");
				holder.countText = (TextView) convertView.findViewWithTag("TextConditionCount");

				holder.checkBox.setClickable(false);
				holder.checkBox.setFocusable(false);
				RelativeLayout.LayoutParams checkBoxParams =
						(RelativeLayout.LayoutParams) holder.checkBox.getLayoutParams();
				checkBoxParams.width = (int) ViewUtil.dpToPx(activity, 25);
				checkBoxParams.height = (int) ViewUtil.dpToPx(activity, 25);
				holder.checkBox.setLayoutParams(checkBoxParams);
				convertView.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, (int) ViewUtil.dpToPx(activity, 48)));
				convertView.setTag(holder);
			}
			else {
				holder = (ConditionViewHolder) convertView.getTag();
			}

			Bundle bundle = (Bundle) getItem(position);
			holder.checkBox.setChecked(checkedItems.containsKey(String.valueOf(position)));
			ViewUtil.setTextFit(holder.nameText,
				(String) itemNames.get(bundle.getString("ConditionType")), itemWidth,
				(int) ViewUtil.dpToPx(activity, 16));
			if (itemUnits.containsKey(bundle.getString("ConditionType"))) {
				ViewUtil.setTextFit(holder.valueText, bundle.getString(
					"ConditionValue") + (String) itemUnits.get(
					bundle.getString("ConditionType")), itemWidth * 3 / 4,
					(int) ViewUtil.dpToPx(activity, 16));
			}
			else {
				ViewUtil.setTextFit(holder.valueText,
					bundle.getString("ConditionValue"), itemWidth * 3 / 4,
					(int) ViewUtil.dpToPx(activity, 16));
			}

			if(bundle.getString("ConditionCount").equals(configProperties.getProperty(
				"ALERT_NOTIFICATION_UN_LIMIT_COUNT"))) {
				ViewUtil.setTextFit(holder.countText,
					textProperties.getProperty("ALERT_NOTIFICATION_UN_LIMIT"), itemWidth,
					(int) ViewUtil.dpToPx(activity, 16));
			}
			else {
				ViewUtil.setTextFit(holder.countText,
					String.format(textProperties.getProperty("ALERT_NOTIFICATION_COUNT"),
					bundle.getString("ConditionCount")), itemWidth,
					(int) ViewUtil.dpToPx(activity, 16));
			}

			if (GlobalConfig.buildNumber == 3) {
				convertView.findViewWithTag("ViewListItem").setBackgroundResource(
					R.drawable.listview_select_center_bg_stage3);
			}
			else if (position == 0 && position == getCount() - 1) {
				convertView.findViewWithTag("ViewListItem").setBackgroundResource(
					R.drawable.listview_select_bg);
			}
			else if (position == 0) {
				convertView.findViewWithTag("ViewListItem").setBackgroundResource(
					R.drawable.listview_select_start_bg);
			}
			else if (position == getCount() - 1) {
				convertView.findViewWithTag("ViewListItem").setBackgroundResource(
					R.drawable.listview_select_end_bg);
			}
			else {
				convertView.findViewWithTag("ViewListItem").setBackgroundResource(
					R.drawable.listview_select_center_bg);
			}

			return convertView;
		}
	}

	public class ConditionViewHolder {

		public DratetoCheckBox checkBox;
		public TextView nameText;
		public TextView valueText;
		public TextView countText;
	}

	@Override
	public void onObserverEvent(EnumSet.ObserverType observerType,
			Bundle updateBundle, Bundle messageBundle) {

		if(observerType == EnumSet.ObserverType.WINDOW_CHANGE) {
			Message message = new Message();
			message.what = 3;
			uiHandler.sendMessage(message);
		}
		else if(observerType == EnumSet.ObserverType.WINDOW_TOUCH) {
			Message message = new Message();
			message.what = 7;
			message.setData(messageBundle);
			uiHandler.sendMessage(message);
		}
	}

	@Override
	protected void onQuoteUpdate(TelegramEvent response) {
		super.onQuoteUpdate(response);
		if ((response.status == 0)
				&& response.serverName.equals(PublishTelegram.getInstance().getServerName(currentItem.code,
				true))) {
			requestStkItemInfo();
		}
	}
}
