package com.drateto.function.classical;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.gridlayout.widget.GridLayout;

import com.drateto.network.PushListener;
import com.drateto.variable.object.PushManager;
import com.drateto.network.TelegramCallback;
import com.drateto.network.TelegramResponse;
import com.drateto.telegram.request.RequestBuilder;

import com.drateto.function.AnimationResources;
import com.drateto.function.BaseFragment;
import com.drateto.function.DrawableRes;
import com.drateto.function.IdRes;
import com.drateto.function.LayoutIds;
import com.drateto.function.StringIds;
import com.drateto.function.object.ArgumentKeys;
import com.drateto.function.util.AppEventDispatcher;
import com.drateto.finance.sqlite.util.DebugLog;
import com.drateto.function.util.FunctionUtil;
import com.drateto.function.util.InputRuleUtil;
import com.drateto.function.util.MathUtil;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.GlobalConfig;
import com.drateto.variable.object.PushSettings;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.PriceFormatUtils;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.variable.utility.STKItemUtil;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.ActionDialog;
import com.drateto.widget.FuturesNumberView;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.dialog.DialogHelper;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class AlertNotificationFragment extends BaseFragment {
    private static EmptyStateListener emptyStateListener;

    private View rootView;
    private DratetoTextView priceText, updnPriceText, rangeText;
    private TextView conditionSelectText, countSelectText;
    private TextView unitText;
    private View progressBar;
    private EditText valueInput;
    private View valueLayout;
    private String formattedInput, userInput;

    private boolean isFutures = false;

    private ArrayList<Bundle> conditionList;
    private ConditionAdapter adapter;
    private Bundle savedState;

    private String pendingPayload = "";
    private String pendingSummary = "";

    private Bundle conditionBundle;
    private String[] countNames, countCodes;

    private String selectedCode;
    private int selectedCount = -1;
    private String selectedTime = "";

    private ActionDialog dialog;
    private Button timeButton, addButton;
    private Bundle pendingBundle;
    private ListView listView;
    private STKItem currentItem;
    private String fileName = "";
    private String lastUpdnPrice = "", lastRange = "";

    private String groupNames = "";
    private Bundle existingItems;

    private ArrayList<String[]> groupItems = new ArrayList<String[]>();
    private ArrayList<String[]> hiddenGroupItems = new ArrayList<String[]>();
    private Hashtable<String, String> itemNames = new Hashtable<String, String>();
    private Hashtable<String, String> itemUnits = new Hashtable<String, String>();
    private Hashtable<String, String> itemEditable = new Hashtable<String, String>();

    private Intent conditionIntent;
    private int conditionResult;
    private RelativeLayout titleLayout;
    private TextView titleText;

    private boolean fileLoaded = false;

    private boolean isFromStockMain = true;

    private boolean isOsfAlert = false;

    private boolean isFractionMode = false;
    private boolean isSimpleValue = true;

    private boolean pendingAlertCondition = false;

    private boolean firstLoad = true;

    private TextView denominatorText;
    private String conditionCode;
    private String conditionName;
    private String conditionType;
    private boolean showConditionValue;
    private String conditionUnit;
    private String userInputNumerator;
    private EditText numeratorInput;
    private boolean isFormatting = false;

    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            if (resumed) {
                return false;
            }
            switch (msg.what) {
            case 0:
                conditionList = (msg.obj == null) ? new ArrayList<Bundle>()
                        : (ArrayList<Bundle>) msg.obj;
                if(emptyStateListener != null) {
                    if(msg.obj == null)
                        emptyStateListener.onEmptyChanged(false);
                    else
                        emptyStateListener.onEmptyChanged(true);
                }

                adapter.notifyDataSetChanged();

                if (conditionList.size() == 0) {
                    listView.setVisibility(View.GONE);
                } else {
                    listView.setVisibility(View.VISIBLE);
                    resizeListView();
                }
                break;
            case 1:
                progressBar.setVisibility(View.INVISIBLE);
                break;
            case 2:
                progressBar.setVisibility(View.VISIBLE);
                break;
            case 4:
                DialogHelper.createAlert(activity, (String) msg.obj, null).show();
                break;
            case 5:
                currentItem = (STKItem) msg.obj;
                bindValueView(priceText, currentItem, "DEAL");
                bindValueView(updnPriceText, currentItem, "UPDN_PRICE");
                lastUpdnPrice = currentItem.updnPrice;
                bindValueView(rangeText, currentItem, "RANGE");

                // Skip the flash animation on the first load
                if (firstLoad) {
                    firstLoad = false;
                } else {
                    FunctionUtil.playAnimation(activity, rootView.findViewById(IdRes.view_price)
                            .findViewById(IdRes.text_bg), AnimationResources.push_fade_in_out);
                    FunctionUtil.playAnimation(activity, rootView.findViewById(IdRes.view_updn_price)
                            .findViewById(IdRes.text_bg), AnimationResources.push_fade_in_out);
                    FunctionUtil.playAnimation(activity, rootView.findViewById(IdRes.view_range)
                          .findViewById(IdRes.text_bg), AnimationResources.push_fade_in_out);
                }
                lastRange = currentItem.range;

                if (!fileLoaded) {
                    titleText.setText(currentItem.name);
                    try {
                        fileName = FunctionUtil.getConditionFileName(activity, currentItem.marketType + currentItem.type);
                    } catch (Exception e) {
                        fileName = null;
                    }

                    loadConditionFile(fileName);
                    fileLoaded = true;
                }
                break;
            case 6:
                rootView.findViewWithTag("ViewLine1").setVisibility(View.VISIBLE);
                rootView.findViewWithTag("TextNotificationValue").setVisibility(View.VISIBLE);
                valueLayout.setVisibility(View.VISIBLE);
                valueInput.setVisibility(View.VISIBLE);
                unitText.setVisibility(View.VISIBLE);
                timeButton.setVisibility(View.GONE);
                valueInput.setText("");
                FunctionUtil.hideSoftInput(activity, valueInput);
                conditionSelectText.setText("");
                timeButton.setText("");
                selectedCode = "";
                selectedCount = Integer.parseInt(configProperties.getProperty(
                        "Alert_Setting_Count_Default", "1")) - 1;
                countSelectText.setText(countNames[selectedCount]);

                if (conditionList == null || conditionList.size() == 0) {
                    listView.setVisibility(View.GONE);
                } else {
                    listView.setVisibility(View.VISIBLE);
                    resizeListView();
                }
                numeratorInput.setVisibility(View.GONE);
                numeratorInput.setText("");
                denominatorText.setVisibility(View.GONE);
                denominatorText.setText("");
                valueInput.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                handler.sendEmptyMessage(1);
                break;
            case 8:
                STKItem item = (STKItem) msg.obj;

                if (item != null) {
                    Bundle bundle = item.pushFlags;
                    if (bundle != null && bundle.getBoolean("DEAL")) {
                        try {
                            FunctionUtil.playAnimation(activity, rootView.findViewById(IdRes.view_price)
                                    .findViewById(IdRes.text_bg), AnimationResources.push_fade_in_out);
                        } catch (Exception e) {
                        }
                        bindValueView(priceText, currentItem, "DEAL");
                    }
                }

                if (!lastUpdnPrice.equals(currentItem.updnPrice)) {
                    try {
                        FunctionUtil.playAnimation(activity, rootView.findViewById(IdRes.view_updn_price)
                              .findViewById(IdRes.text_bg), AnimationResources.push_fade_in_out);
                    } catch (Exception e) {
                    }
                    bindValueView(updnPriceText, currentItem, "UPDN_PRICE");
                    lastUpdnPrice = currentItem.updnPrice;
                }
                if (!lastRange.equals(currentItem.range)) {
                    try {
                        FunctionUtil.playAnimation(activity, rootView.findViewById(IdRes.view_range)
                                .findViewById(IdRes.text_bg),
                                AnimationResources.push_fade_in_out);
                    } catch (Exception e) {
                    }
                    bindValueView(rangeText, currentItem, "RANGE");
                    lastRange = currentItem.range;
                }
                break;
            default:
                return false;
            }

            return true;
        }
    });

    private View.OnClickListener timeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int hour;
            int minute;
            if (!selectedTime.equals("")) {
                hour = Integer.parseInt(selectedTime.split(":")[0]);
                minute = Integer.parseInt(selectedTime.split(":")[1]);
            } else {
                hour = 0;
                minute = 0;
            }

            TimePickerDialog dialog = new TimePickerDialog(activity,
                    new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker timePicker, int hour, int minute) {
                            String h, m;
                            if (hour >= 10) {
                                h = String.valueOf(hour);
                            } else {
                                h = "0" + String.valueOf(hour);
                            }

                            if (minute >= 10) {
                                m = String.valueOf(minute);
                            } else {
                                m = "0" + String.valueOf(minute);
                            }

                            selectedTime = h + ":" + m;
                            timeButton.setText(h + ":" + m);

                        }
                    }, hour, minute, true);

            dialog.setButton(TimePickerDialog.BUTTON_POSITIVE,
                    textProperties.getProperty("SETTING"), dialog);
            dialog.setButton(TimePickerDialog.BUTTON_NEGATIVE,
                    textProperties.getProperty("CANCEL"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });

            dialog.show();
        }
    };

    private View.OnClickListener addClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (currentItem == null) {
                ToastUtil.show(activity, textProperties.getProperty("FUNCTION_NOT_SUPPORT_2"));
                return;
            } else if (currentItem.marketType == null
                    || currentItem.marketType.equals("09") || currentItem.marketType.equals("11")
                    || currentItem.marketType.equals("12") || currentItem.marketType.equals("13")
                    || (!isOsfAlert && STKItem.isOsf(currentItem))) {
                ToastUtil.show(activity, textProperties.getProperty("FUNCTION_NOT_SUPPORT_2"));
                return;
            }

            String selectName = conditionSelectText.getText().toString();
            String countText = countSelectText.getText().toString();

            if (selectName.equals("")) {
                DialogHelper.createAlert(activity, textProperties.getProperty(
                "ALERT_NOTIFICATION_DIALOG_HINT_CONDITION", ""), null)
                .show();
                return;
            } else if (countText.equals("")) {
                DialogHelper.createAlert(activity, textProperties.getProperty(
                "ALERT_NOTIFICATION_DIALOG_HINT_COUNT", ""), null)
                .show();
                return;
            }

            if (hasConditionType(selectedCode)) {
                DialogHelper.createAlert(activity, textProperties.getProperty(
                        "ALERT_NOTIFICATION_DIALOG_HINT_DUPLICATE", ""), null)
                        .show();
                return;
            }

            if ((valueInput.getVisibility() == View.VISIBLE && valueInput.getText().toString().equals("")) ||
                (timeButton.getVisibility() == View.VISIBLE && timeButton.getText().toString().equals("")) ||
                (numeratorInput.getVisibility() == View.VISIBLE && numeratorInput.getText().toString().equals(""))) {
                DialogHelper.createAlert(activity, textProperties.getProperty(
                                "ALERT_NOTIFICATION_DIALOG_HINT_NO_VALUE", ""), null)
                                .show();
                return;
            }

            if (valueInput.getVisibility() == View.VISIBLE) {
                String tmpInput = valueInput.getText().toString();
                if (!isFractionMode) {
                    if (isSimpleValue && (selectedCode.equals("0") ||
                            selectedCode.equals("1") ||
                            selectedCode.equals("6") ||
                            selectedCode.equals("7"))) {
                        if (currentItem.extraData.containsKey("I_E3") &&
                                !currentItem.extraData.getString("I_E3").equals("1")) {
                            tmpInput = MathUtil.divide(tmpInput,
                                    currentItem.extraData.getString("I_E3"));
                        }
                        pendingPayload = '\u0002' + selectedCode + '\u0002' + tmpInput + '\u0002' + countCodes[selectedCount] + '\u0002';
                        pendingSummary = selectedCode + '\u0002' + selectedCode + '\u0002' + tmpInput + "\u0003";
                    } else {
                        pendingPayload = '\u0002' + selectedCode + '\u0002' + tmpInput + '\u0002' + countCodes[selectedCount] + '\u0002';
                        pendingSummary = selectedCode + '\u0002' + selectedCode + '\u0002' + tmpInput + "\u0003";
                    }
                } else {
                    String numeratorText = numeratorInput.getText().toString();
                    if (!tmpInput.matches("^\\d+(\\.[0]+)?$")) {
                        DialogHelper.createAlert(activity, textProperties.getProperty(
                                "ALERT_NOTIFICATION_INPUT_FRACTION", ""), null)
                                .show();
                        return;
                    }
                    if (!numeratorText.matches("^\\d+(\\.\\d+)?$")) {
                        DialogHelper.createAlert(activity, "請輸入數字", null)
                                .show();
                        return;
                    }
                    if (tmpInput.equals("0") && numeratorText.equals("0")) {
                        DialogHelper.createAlert(activity, "請輸入不為0的數字", null)
                                .show();
                        return;
                    }
                    if (numeratorText.equals("")) {
                        numeratorText = "1";
                    }
                    if (currentItem.denominator != null) {
                        tmpInput = MathUtil.add(tmpInput, MathUtil.divide(numeratorText, currentItem.denominator)).toPlainString();
                        if (currentItem.extraData.containsKey("I_E3") &&
                                !currentItem.extraData.getString("I_E3").equals("1")) {
                            tmpInput = MathUtil.divide(String.valueOf(tmpInput),
                                    currentItem.extraData.getString("I_E3"));
                        }
                        pendingPayload = '\u0002' + selectedCode + '\u0002' + tmpInput + '\u0002' + countCodes[selectedCount] + '\u0002';
                        pendingSummary = selectedCode + '\u0002' + selectedCode + '\u0002' + tmpInput + "\u0003";
                    } else {
                        pendingPayload = '\u0002' + selectedCode + '\u0002' + "1" + '\u0002' + countCodes[selectedCount] + '\u0002';
                        pendingSummary = selectedCode + '\u0002' + selectedCode + '\u0002' + "1\u0003";
                    }
                }
            } else if (timeButton.getVisibility() == View.VISIBLE) {
                String tmpInput = timeButton.getText().toString();
                conditionBundle.putString("ConditionValue", tmpInput);
                pendingPayload = '\u0002' + selectedCode + '\u0002' + tmpInput + '\u0002' + countCodes[selectedCount] + '\u0002';
                pendingSummary = selectedCode + '\u0002' + selectedCode + '\u0002' + tmpInput + "\u0003";
            } else {
                pendingPayload = '\u0002' + selectedCode + '\u0002' + "1" + '\u0002' + countCodes[selectedCount] + '\u0002';
                pendingSummary = selectedCode + '\u0002' + selectedCode + '\u0002' + "1\u0003";
            }
            conditionBundle.putString("ItemCode", currentItem.code);
            conditionBundle.putString("ConditionType", selectedCode);
            conditionBundle.putString("ConditionCount", countCodes[selectedCount]);
            conditionBundle.putString("ConditionDate", "");
            StringBuilder building = new StringBuilder();
            if (!isFutures) {
                if (conditionList != null && !conditionList.isEmpty()) {
                    for (Bundle temp : conditionList) {
                        building.append('\u0002');
                        building.append(temp.getString("ConditionType"));
                        building.append('\u0002');
                        building.append(temp.getString("ConditionValue"));
                        building.append('\u0002');
                        building.append(temp.getString("ConditionCount"));
                        building.append('\u0002');
                        building.append(temp.getString("ConditionDate"));
                        building.append('\u0002');
                        building.append('\u0003');
                    }
                }

                building.append(pendingPayload);
                building.append('\u0003');
            } else {
                int index = 0;
                if (conditionList != null && !conditionList.isEmpty()) {
                    for (Bundle temp : conditionList) {
                        building.append('\u0002');
                        if (index < 10) {
                            String indexStr = "0" + String.valueOf(index);
                            building.append(currentItem.code);
                            building.append(indexStr);
                            building.append(conditionList.get(index).getString("ConditionType"));
                            building.append('\u0002');
                        } else {
                            String indexStr = String.valueOf(index);
                            building.append(currentItem.code);
                            building.append(indexStr);
                            building.append(conditionList.get(index).getString("ConditionType"));
                            building.append('\u0002');
                        }
                        building.append(conditionList.get(index).getString("ConditionType"));
                        building.append('\u0002');
                        building.append(conditionList.get(index).getString("ConditionValue"));
                        building.append('\u0003');
                        index++;
                    }
                }

                building.append('\u0002');

                if (index < 10) {
                    String indexStr = "0" + String.valueOf(index);
                    building.append(currentItem.code);
                    building.append(indexStr);
                } else {
                    String indexStr = String.valueOf(index);
                    building.append(currentItem.code);
                    building.append(indexStr);
                }
                building.append(pendingSummary);
            }

            handler.sendEmptyMessage(2);

            String telegramType = "E";
            String tString;
            if (isOsfAlert && STKItem.isOsf(currentItem) && PushManager.getInstance().isConnected("E")) {
                String denominator = (currentItem.denominator != null) ? currentItem.denominator : "1";
                String e3 = currentItem.extraData.containsKey("I_E3") ?
                        currentItem.extraData.getString("I_E3") : "1";
                tString = RequestBuilder.getInstance().buildOsfAlarmSetting(currentItem.code, GlobalConfig.productCode,
                        building.toString(), currentItem.name, e3, denominator);
            } else {
                tString = RequestBuilder.getInstance().buildAlarmSetting(currentItem.code, GlobalConfig.productCode,
                        building.toString(), currentItem.name);
                telegramType = "S";
            }

            int sendResult;
            if (!isFutures) {
                sendResult = PublishTelegram.getInstance().send(telegramType, tString, new TelegramCallback() {

                    @Override
                    public void onResponse(TelegramResponse response) {
                        if (response.resultCode == 0 && response.statusCode == 0) {

                            if (!PropertyLoader.isPushSettingFixed()) {
                                for (PushSettings.Item item : PushSettings.getInstance().getItems()) {
                                    if (item.code.equals("02")) {
                                        item.enabled = true;
                                        break;
                                    }
                                }
                                FunctionUtil.saveSettings(activity);
                            }

                            pendingPayload = "";
                            requestAlertList();
                            handler.sendEmptyMessage(6);
                        } else {
                            ToastUtil.show(activity, response.message);
                            handler.sendEmptyMessage(1);
                        }
                    }

                    @Override
                    public void onTimeout() {
                        ToastUtil.show(activity, textProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));

                        handler.sendEmptyMessage(1);
                    }
                });
            } else {
                sendResult = PublishTelegram.getInstance().send(telegramType, tString, new TelegramCallback() {

                    @Override
                    public void onResponse(TelegramResponse response) {
                        if (response.resultCode == 0 && response.statusCode == 0) {

                            if (!PropertyLoader.isPushSettingFixed()) {
                                for (PushSettings.Item item : PushSettings.getInstance().getItems()) {
                                    if (item.code.equals("02")) {
                                        item.enabled = true;
                                        break;
                                    }
                                }
                                FunctionUtil.saveSettings(activity);
                            }

                            pendingPayload = "";
                            requestAlertList();
                            handler.sendEmptyMessage(6);
                        } else {
                            ToastUtil.show(activity, response.message);
                            handler.sendEmptyMessage(1);
                        }
                    }

                    @Override
                    public void onTimeout() {
                        ToastUtil.show(activity, textProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));

                        handler.sendEmptyMessage(1);
                    }
                });
            }

            if (sendResult < 0) {
                ToastUtil.show(activity, getResourceText(sendResult));
                handler.sendEmptyMessage(1);
            }

        }
    };

    private View.OnClickListener deleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            handler.sendEmptyMessage(2);
            StringBuilder builder = new StringBuilder();
            int index = v.getId();
            if (!isFutures) {
                if (!conditionList.isEmpty()) {
                    for(int j = 0; j < conditionList.size(); j++) {
                        if(index != j) {
                            builder.append('\u0002');
                            builder.append(conditionList.get(j).getString("ConditionType"));
                            builder.append('\u0002');
                            builder.append(conditionList.get(j).getString("ConditionValue"));
                            builder.append('\u0002');
                            builder.append(conditionList.get(j).getString("ConditionCount"));
                            builder.append('\u0002');
                            builder.append(conditionList.get(j).getString("ConditionDate"));
                            builder.append('\u0002');
                            builder.append('\u0003');
                        }
                    }
                }

                builder.append(pendingPayload);
                builder.append('\u0003');
            } else {
                if (!conditionList.isEmpty()) {
                    for(int j = 0; j < conditionList.size(); j++) {
                        if(index != j) {
                            builder.append('\u0002');
                            if (j < 10) {
                                String indexStr = "0" + String.valueOf(j);
                                builder.append(currentItem.code);
                                builder.append(indexStr);
                                builder.append(conditionList.get(j).getString("ConditionType"));
                                builder.append('\u0002');
                            } else {
                                String indexStr = String.valueOf(j);
                                builder.append(currentItem.code);
                                builder.append(indexStr);
                                builder.append(conditionList.get(j).getString("ConditionType"));
                                builder.append('\u0002');
                            }
                            builder.append(conditionList.get(j).getString("ConditionType"));
                            builder.append('\u0002');
                            builder.append(conditionList.get(j).getString("ConditionValue"));
                            builder.append('\u0003');
                        }
                    }
                }
            }

            String telegramType = "E";
            String tString;
            if (isOsfAlert && STKItem.isOsf(currentItem) && PushManager.getInstance().isConnected("E")) {
                String denominator = (currentItem.denominator != null) ? currentItem.denominator : "1";
                String e3 = currentItem.extraData.containsKey("I_E3") ?
                        currentItem.extraData.getString("I_E3") : "1";
                tString = RequestBuilder.getInstance().buildOsfAlarmSetting(currentItem.code, GlobalConfig.productCode,
                        builder.toString(), currentItem.name, e3, denominator);
            } else {
                tString = RequestBuilder.getInstance().buildAlarmSetting(currentItem.code, GlobalConfig.productCode,
                        builder.toString(), currentItem.name);
                telegramType = "S";
            }

            int sendResult;
            if (!isFutures) {
                sendResult = PublishTelegram.getInstance().send(telegramType, tString, new TelegramCallback() {

                    @Override
                    public void onResponse(TelegramResponse response) {
                        if (response.resultCode == 0 && response.statusCode == 0) {

                            if (!PropertyLoader.isPushSettingFixed()) {
                                for (PushSettings.Item item : PushSettings.getInstance().getItems()) {
                                    if (item.code.equals("02")) {
                                        item.enabled = true;
                                        break;
                                    }
                                }
                                FunctionUtil.saveSettings(activity);
                            }

                            pendingBundle.clear();
                            conditionBundle.clear();
                            pendingPayload = "";
                            requestAlertList();
                        } else {
                            ToastUtil.show(activity, response.message);
                            handler.sendEmptyMessage(1);
                        }
                    }

                    @Override
                    public void onTimeout() {
                        ToastUtil.show(activity, textProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));

                        handler.sendEmptyMessage(1);
                    }
                });
            } else {
                sendResult = PublishTelegram.getInstance().send(telegramType, tString, new TelegramCallback() {

                    @Override
                    public void onResponse(TelegramResponse response) {
                        if (response.resultCode == 0 && response.statusCode == 0) {

                            if (!PropertyLoader.isPushSettingFixed()) {
                                for (PushSettings.Item item : PushSettings.getInstance().getItems()) {
                                    if (item.code.equals("02")) {
                                        item.enabled = true;
                                        break;
                                    }
                                }
                                FunctionUtil.saveSettings(activity);
                            }

                            pendingBundle.clear();
                            conditionBundle.clear();
                            pendingPayload = "";
                            requestAlertList();
                        } else {
                            ToastUtil.show(activity, response.message);
                            handler.sendEmptyMessage(1);
                        }
                    }

                    @Override
                    public void onTimeout() {
                        ToastUtil.show(activity, textProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));

                        handler.sendEmptyMessage(1);
                    }
                });
            }

            if (sendResult < 0) {
                ToastUtil.show(activity, getResourceText(sendResult));
                handler.sendEmptyMessage(1);
            }

        }
    };

    private PushListener pushListener = new PushListener() {
        @Override
        public void onPush(String serverType, String key, byte[] data) {
            STKItem item = ParserTelegram.parseStock(ParserTelegram.ParserType.PUSH,
                    PropertyLoader.decodeBytes(data)).items.get(0);
            if (item.code.equals(currentItem.code)) {
                STKItemUtil.mergePush(currentItem, item);
                Message msg = new Message();
                msg.what = 8;
                msg.obj = currentItem;
                handler.sendMessage(msg);
            }
        }

        @Override
        public void onPushStatus(String serverType, String key) {
        }
    };

    public void updateFractionMode() {
        if (isOsfAlert && PushManager.getInstance().isConnected("E") && STKItem.isOsf(currentItem) && (selectedCode.equals("0") ||
                selectedCode.equals("1") ||
                selectedCode.equals("6") ||
                selectedCode.equals("7"))) {
            isFractionMode = (currentItem.denominator != null && !currentItem.denominator.equals("1"));
        } else {
            isFractionMode = false;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState == null) {
            existingItems = new Bundle();
            if (!composite) {
                currentItem = new STKItem();
                currentItem = config.getParcelable("stkItem");
            } else {
                currentItem = FunctionUtil.getCompositeData().getParcelable(ArgumentKeys.BundleKeys.STKITEM);
            }

            savedState = new Bundle();
            conditionBundle = new Bundle();
            try {
                fileName = FunctionUtil.getConditionFileName(activity, currentItem.marketType + currentItem.type);
            } catch (Exception e) {
                fileName = null;
            }
        } else {
            savedState = savedInstanceState;
            conditionCode = savedInstanceState.getString("ConditionCode", "");
            conditionName = savedInstanceState.getString("ConditionName", "");
            conditionType = savedInstanceState.getString("ConditionType", "");
            showConditionValue = savedInstanceState.getBoolean("ShowConditionValue", false);
            conditionUnit = savedInstanceState.getString("ConditionUnit", "");
            userInput = savedInstanceState.getString("UserInput", "");
            userInputNumerator = savedInstanceState.getString("UserInputNumerator", "");
            selectedCount = savedInstanceState.getInt("SelectCount", -1);

            isFromStockMain = savedInstanceState.getBoolean("isFromStockMainFrag", false);

            if (composite) {
                currentItem = FunctionUtil.getCompositeData().getParcelable(ArgumentKeys.BundleKeys.STKITEM);
            } else {
                currentItem = savedInstanceState.getParcelable("stkItem");
            }

            conditionBundle = new Bundle();
            existingItems = new Bundle();
            try {
                fileName = FunctionUtil.getConditionFileName(activity, currentItem.marketType + currentItem.type);
            } catch (Exception e) {
                fileName = null;
            }
        }

        if (GlobalConfig.productCode.equals("FEA") || GlobalConfig.productCode.equals("FET")
                || GlobalConfig.productCode.equals("FE1")) {
            isFutures = true;
        } else {
            isFutures = false;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onRefresh() {
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        textProperties = PropertyLoader.getTextProperties(activity);
        configProperties = PropertyLoader.getConfigProperties(activity);

        if (configProperties.containsKey("OPEN_OSF_ALERT")) {
            if (PropertyLoader.getConfigProperties(activity).getProperty("OPEN_OSF_ALERT")
                    .equals("Y")) {
                isOsfAlert = true;
            } else {
                isOsfAlert = false;
            }
        } else {
            isOsfAlert = false;
        }
        if (isOsfAlert) {
            isSimpleValue = currentItem.denominator == null || currentItem.denominator.equals("1");
        } else {
            isSimpleValue = false;
        }
        if (fileName != null) {
            loadConditionFile(fileName);
            fileLoaded = true;
        }
        rootView = inflater.inflate(LayoutIds.fragment_alert_notification_classic, container, false);

        if (PropertyLoader.hasCustomLayout(activity)) {
            PropertyLoader.applyCustomLayout("AlertNotification", rootView);
        }

        progressBar = rootView.findViewWithTag("ProgressBar");

        // 定義條件值的layout
        valueLayout = rootView.findViewWithTag("ViewConditionValue");

        ViewGroup.MarginLayoutParams valueParams = (GridLayout.LayoutParams) valueLayout.getLayoutParams();
        valueParams.width = (int) ViewUtil.dpToPx(activity, 150);
        valueParams.height = (int) ViewUtil.dpToPx(activity, 40);
        valueLayout.setLayoutParams(valueParams);


        // item bar
        rootView.findViewWithTag("ViewItem").setVisibility(View.VISIBLE);
        rootView.findViewWithTag("ViewItem").setLayoutParams(
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        (int) ViewUtil.dpToPx(activity, 40)));

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) rootView
                .findViewWithTag("TextItem").getLayoutParams();
        params.leftMargin = (int) ViewUtil.dpToPx(activity, 10);

        rootView.findViewWithTag("TextItem").setLayoutParams(params);

        ViewUtil.setAutoText((TextView) rootView.findViewWithTag("TextItem"),
                textProperties.getProperty("ALERT_NOTIFICATION_ITEM", ""),
                (int) (ViewUtil.getScreenWidth(activity) * 1.5 / 9.5),
                ViewUtil.dpToPx(activity, 18));

        priceText = (DratetoTextView) rootView.findViewById(IdRes.view_price).findViewById(IdRes.text_data);
        updnPriceText = (DratetoTextView) rootView.findViewById(IdRes.view_updn_price).findViewById(IdRes.text_data);
        rangeText = (DratetoTextView) rootView.findViewById(IdRes.view_range).findViewById(IdRes.text_data);

        priceText.setTextSize((int) ViewUtil.dpToPx(activity, 18));
        priceText.setGravity(Gravity.CENTER);
        updnPriceText.setTextSize((int) ViewUtil.dpToPx(activity, 18));
        updnPriceText.setGravity(Gravity.CENTER);
        rangeText.setTextSize((int) ViewUtil.dpToPx(activity, 18));
        rangeText.setGravity(Gravity.CENTER);


        countNames = configProperties.getProperty("Alert_Setting_Count_Name", "").split(",");
        countCodes = configProperties.getProperty("Alert_Setting_Count_Code", "").split(",");
        if (selectedCount < 0) {
            selectedCount = Integer.parseInt(configProperties.getProperty("Alert_Setting_Count_Default", "1"))-1;
        }

        Bundle bundle = new Bundle();
        bundle.putString("title", textProperties.getProperty("ALERT_NOTIFICATION_CONDITION_COUNT"));
        bundle.putString("positive", textProperties.getProperty("ALERT_NOTIFICATION_DIALOG_BACK"));
        bundle.putStringArray("menu", countNames);
        dialog = DialogHelper.createMenu(activity, bundle,
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        dialog.dismiss();
                        selectedCount = position;
                        countSelectText.setText(countNames[selectedCount]);
                    }
                });

        addButton = (Button) rootView.findViewWithTag("BtnJoin");
        addButton.setContentDescription("BtnJoin");
        ViewUtil.setAutoText(addButton, textProperties.getProperty("ALERT_SETTING_ADD", ""),
                (int) ViewUtil.getScreenWidth(activity) / 3, ViewUtil.dpToPx(activity, 16));
        addButton.setOnClickListener(addClickListener);

        TextView textNotificationCondition = (TextView) rootView.findViewWithTag("TextNotificationCondition");
        textNotificationCondition.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(activity, composite ? 15 : 20));

        TextView textNotificationValue = (TextView) rootView.findViewWithTag("TextNotificationValue");
        textNotificationValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(activity, composite ? 15 : 20));

        TextView textNotificationCount = (TextView) rootView.findViewWithTag("TextNotificationCount");
        textNotificationCount.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(activity, composite ? 15 : 20));

        textNotificationCondition.setText(textProperties.getProperty("ALERT_NOTIFICATION_CONDITION", ""));
        textNotificationValue.setText(textProperties.getProperty("ALERT_NOTIFICATION_CONDITION_VALUE", ""));
        textNotificationCount.setText(textProperties.getProperty("ALERT_NOTIFICATION_CONDITION_COUNT", ""));

        Drawable icon5 = activity.getResources().getDrawable(DrawableRes.androidcht_icon_arrow_right);
        icon5.setBounds(0, 0, (int) ViewUtil.dpToPx(activity, composite ? 25 : 30), (int) ViewUtil.dpToPx(activity, composite ? 25 : 30));

        conditionSelectText = (TextView) rootView.findViewWithTag("TextConditionSelect");
        conditionSelectText.setCompoundDrawables(null, null, icon5, null);
        conditionSelectText.setCompoundDrawablePadding((int) ViewUtil.dpToPx(activity, 5));
        conditionSelectText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(activity, composite ? 16 : 20));
        conditionSelectText.setHint(textProperties.getProperty("ALERT_NOTIFICATION_SELECT", ""));
        conditionSelectText.setContentDescription("通知條件請選擇");
        conditionSelectText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (currentItem == null) {
                    ToastUtil.show(activity, textProperties.getProperty("FUNCTION_NOT_SUPPORT_2"));
                    return;
                } else if (currentItem.marketType == null
                        || currentItem.marketType.equals("09") || currentItem.marketType.equals("11")
                        || currentItem.marketType.equals("12") || currentItem.marketType.equals("13")
                        || (!isOsfAlert && STKItem.isOsf(currentItem))) {
                    ToastUtil.show(activity, textProperties.getProperty("FUNCTION_NOT_SUPPORT_2"));
                    return;
                }

                FunctionUtil.hideSoftInput(activity, v);
                Bundle bundle = new Bundle();
                bundle.putString("FunctionType", "EventManager");
                bundle.putString("FunctionEvent", "AlertCondition");

                Bundle bundle2 = new Bundle();
                bundle2.putSerializable("AlertConditionData", conditionList);
                bundle2.putString("MarketType", currentItem.marketType);
                bundle2.putString("Type", currentItem.type);

                if (composite) {
                    bundle2.putBoolean("Composite", true);
                } else {
                    bundle2.putBoolean("skipNews", true);
                }
                pendingAlertCondition = true;
                if (GlobalConfig.productCode.equals("FEA") || GlobalConfig.productCode.equals("FET")
                        || GlobalConfig.productCode.equals("FE1")) {
                    bundle2.putBoolean("skipNews", true);
                }

                bundle.putBundle("Config", bundle2);

                if (composite) {
                    host.openFunction(bundle, 1000, getParentFragment());
                } else {
                    host.openFunction(bundle, 1000, AlertNotificationFragment.this);
                }
            }
        });

        valueInput = (EditText) rootView.findViewWithTag("EditConditionValue");
        valueInput.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(activity, composite ? 14 : 18));
        valueInput.setHint(textProperties.getProperty("ALERT_NOTIFICATION_INPUT", ""));
        valueInput.setContentDescription("條件值輸入框");
        valueInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (TextUtils.isEmpty(s.toString())) {
                    InputRuleUtil.clear();
                    isFormatting = false;
                    return;
                }
                if (!isFormatting) {
                    isFormatting = true;
                    formattedInput = InputRuleUtil.
                            format(s.toString(),
                                    PropertyLoader.getConfigProperties(activity).getProperty("KEY_IN_RULE9"),
                                    PropertyLoader.getConfigProperties(activity).getProperty("INPUT_RULE9"));
                    userInput = formattedInput;
                } else {
                    isFormatting = false;
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (isFormatting) {
                    s.replace(0, s.toString().length(), formattedInput);
                    valueInput.setSelection(formattedInput.length());
                }
            }
        });
        if (savedState.containsKey("test")) {
            valueInput.setText(savedState.getString("test"));
        }

        timeButton = (Button) rootView.findViewWithTag("BtnConditionValue");
        timeButton.setBackgroundResource(DrawableRes.classical_alert_notification_tinebtn_background);
        timeButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(activity, composite ? 16 : 20));
        timeButton.setHint(textProperties.getProperty("ALERT_NOTIFICATION_CONDITION_TIME", ""));
        timeButton.setOnClickListener(timeClickListener);

        countSelectText = (TextView) rootView.findViewWithTag("TextConditionCountSelect");
        countSelectText.setCompoundDrawables(null, null, icon5, null);
        countSelectText.setCompoundDrawablePadding((int) ViewUtil.dpToPx(activity, 5));
        countSelectText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(activity, composite ? 16 : 20));
        countSelectText.setHint(textProperties.getProperty("ALERT_NOTIFICATION_SELECT", ""));
        countSelectText.setText(countNames[selectedCount]);
        countSelectText.setContentDescription("通知次數調整");
        if (isFutures) {
            textNotificationCount.setVisibility(View.INVISIBLE);
            countSelectText.setVisibility(View.INVISIBLE);
        } else {
            countSelectText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FunctionUtil.hideSoftInput(activity, v);

                    Bundle bundle = new Bundle();
                    bundle.putString("title", textProperties.getProperty("ALERT_NOTIFICATION_CONDITION_COUNT"));
                    bundle.putString("positive", textProperties.getProperty("ALERT_NOTIFICATION_DIALOG_BACK"));
                    bundle.putStringArray("menu", countNames);
                    bundle.putString("back", textProperties.getProperty("CANCEL"));
                    dialog = DialogHelper.createCheckedMenu(activity, bundle,
                            new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view,
                                                        int position, long id) {
                                    dialog.dismiss();
                                    selectedCount = position;
                                    countSelectText.setText(countNames[selectedCount]);
                                }
                            }, 0, selectedCount);
                    dialog.show();
                }
            });
        }

        unitText = (TextView) rootView.findViewWithTag("TextConditionUnit");
        unitText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(activity, composite ? 14 : 20));

        listView = (ListView) rootView.findViewWithTag("Listview");
        adapter = new ConditionAdapter();
        listView.setAdapter(adapter);

        if (!(conditionName == null || conditionName.equals(""))) {
            restoreSelectedCondition();
        }

        // Custom title bar replaces the shown action bar
        if (getActionBar().isShowing() && GlobalConfig.buildNumber == 0) {
            isFromStockMain = false;

            getActionBar().hide();

            titleLayout = (RelativeLayout) rootView.findViewById(IdRes.title_layout);
            titleLayout.setVisibility(View.VISIBLE);

            Button leftBtn = (Button) rootView.findViewWithTag("BtnLeft");
            leftBtn.setBackgroundResource(DrawableRes.phn_btn_selector_transparent);
            leftBtn.setText(textProperties.getProperty("BACK", ""));
            leftBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    FunctionUtil.hideSoftInput(activity, v);
                    getFragmentManager().popBackStack();
                    getActionBar().show();
                }
            });

            Button pageUpButton = (Button) rootView.findViewWithTag("BtnPageUp");
            styleNavButton(pageUpButton);

            String strPre = getResources().getString(StringIds.menu_header_pre);
            ViewUtil.setAutoTextWithColor(pageUpButton, strPre, (int) ViewUtil.dpToPx(activity, 78), ViewUtil.dpToPx(activity, 14), Color.WHITE);
            Button pageDownButton = (Button) rootView.findViewWithTag("BtnPageDown");
            styleNavButton(pageDownButton);

            String strNext = getResources().getString(StringIds.menu_header_next);
            ViewUtil.setAutoTextWithColor(pageDownButton, strNext, (int) ViewUtil.dpToPx(activity, 78), ViewUtil.dpToPx(activity, 14), Color.WHITE);

            titleText = (TextView) rootView.findViewWithTag("Text");

            if (ViewUtil.measureTextWidth(currentItem.name, 20) > 120) {
                pageUpButton.setVisibility(View.GONE);
                pageDownButton.setVisibility(View.GONE);
                titleText.setText(currentItem.name);
                titleText.setTextSize(16);
                RelativeLayout nameLayout = (RelativeLayout) rootView.findViewWithTag("TextLayout");
                nameLayout.setGravity(Gravity.CENTER);
            } else {
                pageUpButton.setVisibility(View.INVISIBLE);
                pageDownButton.setVisibility(View.INVISIBLE);
                titleText.setText(currentItem.name);
                titleText.setTextSize(20);
                RelativeLayout nameLayout = (RelativeLayout) rootView.findViewWithTag("TextLayout");
                nameLayout.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
            }
        }

        // Fraction input: denominator label and numerator field
        denominatorText = (TextView) rootView.findViewWithTag("TextConditionValueDenominator");
        denominatorText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(activity, 20));

        numeratorInput = (EditText) rootView.findViewWithTag("EditConditionValueNumerator");
        numeratorInput.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(activity, 18));
        numeratorInput.setHint(textProperties.getProperty("ALERT_NOTIFICATION_INPUT", ""));
        numeratorInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                userInputNumerator = s.toString();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (GlobalConfig.buildNumber == 0 && !getActionBar().isShowing() && !composite) {
            getActionBar().show();
        }

        if (!isFromStockMain) {
            PushManager.getInstance().removeListener(pushListener);
            handler.removeCallbacksAndMessages(null);
        }

        InputRuleUtil.clear();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public void styleNavButton(Button button) {
        if (FunctionUtil.isTablet(activity)) {
            button.setTextSize(ViewUtil.dpToPx(activity, 12));
            button.setBackgroundResource(DrawableRes.phn_btn_selector_transparent_3);
        } else {
            button.setLayoutParams(new LinearLayout.LayoutParams((int)
                    ViewUtil.getScreenWidth(activity) / 5, ViewGroup.LayoutParams.MATCH_PARENT));
            button.setBackgroundResource(DrawableRes.phn_btn_selector_transparent);
        }
    }

    @Override
    public void onPairSelected(STKItem dealerItem, STKItem stkItem) {
        Message msg = new Message();
        msg.what = 8;
        msg.obj = dealerItem;
        handler.sendMessage(msg);
    }

    public class ConditionViewHolder {
        public ImageView deleteImage;
        public TextView nameText;
        public TextView valueText;
        public TextView countText;
        public TextView unitText;
        public FuturesNumberView fractionView;
    }

    private int parseCompareColor(String a, String b) {
        float af = 0;
        float bf = 0;
        try {
            af = Float.parseFloat(a);
        } catch (NumberFormatException e) {
        }
        try {
            bf = Float.parseFloat(b);
        } catch (NumberFormatException e) {
        }
        return compareColor(af, bf);
    }

    private boolean hasConditionType(String conditionType) {
        if (conditionList != null && !conditionList.isEmpty()) {
            for (Bundle temp : conditionList) {
                if (temp.getString("ConditionType").equals(conditionType)) {
                    return true;
                }
            }
        }

        return false;
    }

    private void loadConditionFile(String file) {
        groupNames = "";
        groupItems.clear();
        hiddenGroupItems.clear();

        itemNames.clear();
        itemUnits.clear();
        itemEditable.clear();

        if (file == null) {
            if (!composite) {
                DialogHelper.createAlert(activity, textProperties.getProperty("ALERT_CONDITION_DIALOG_NO_FILE", ""),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                activity.onBackPressed();
                            }
                        }).show();
            }
            return;
        }

        try {
            InputStream xmlStream = activity.openFileInput(file);
            Document document;
            try {
                document = DocumentBuilderFactory
                        .newInstance().newDocumentBuilder().parse(xmlStream);
            } finally {
                xmlStream.close();
            }

            document.getDocumentElement().normalize();

            NodeList roots = document.getElementsByTagName("GROUP");
            for (int i = 0; i < roots.getLength(); i++) {
                Element group = (Element) roots.item(i);
                NodeList nodeList = group.getElementsByTagName("GROUP_ITEM");

                String text = "";
                String hidden = "";

                for (int j = 0; j < nodeList.getLength(); j++) {
                    Element fstElmnt = (Element) nodeList.item(j);
                    String content = "";

                    content = content
                            + fstElmnt.getAttribute("inputType") + ",";
                    content = content + fstElmnt.getAttribute("hint") + ",";

                    content = content
                            + (fstElmnt.getAttribute("editable").equals("1") ? "Y"
                            : "N") + ",";

                    // Item Name
                    NodeList fstNmElmntLst = fstElmnt.getElementsByTagName("ITEM_NAME");
                    Element fstNmElmnt = (Element) fstNmElmntLst.item(0);
                    NodeList fstNm = fstNmElmnt.getChildNodes();
                    String itemName = fstNm.item(0).getNodeValue();
                    content = content + itemName + ",";

                    // Item Code
                    fstNmElmntLst = fstElmnt.getElementsByTagName("ITEM_CODE");
                    fstNmElmnt = (Element) fstNmElmntLst.item(0);
                    fstNm = fstNmElmnt.getChildNodes();
                    String itemCode = fstNm.item(0).getNodeValue();
                    if (Integer.parseInt(itemCode) < 10 && itemCode.length() > 1) {
                        itemCode = String.valueOf(Integer.parseInt(itemCode));
                    }
                    content = content + itemCode + ",";

                    // Item Unit
                    fstNmElmntLst = fstElmnt.getElementsByTagName("ITEM_UNIT");
                    fstNmElmnt = (Element) fstNmElmntLst.item(0);
                    fstNm = fstNmElmnt.getChildNodes();
                    String itemUnit = fstNm.item(0).getNodeValue();

                    if (itemUnit == null || itemUnit.equalsIgnoreCase("null")
                            || itemUnit.equalsIgnoreCase("nil")) {
                        itemUnit = "";
                    }
                    content = content + itemUnit + ",";

                    itemNames.put(itemCode, itemName);
                    itemUnits.put(itemCode, itemUnit);
                    itemEditable.put(itemCode,
                            (fstElmnt.getAttribute("editable").equals("1") ? "Y"
                            : "N"));

                    content += ";";

                    if (!existingItems.containsKey(itemCode)) {
                        hidden += content;
                    }

                    text += content;
                }

                groupItems.add(text.split(";"));

                if (!hidden.equals("")) {
                    groupNames = groupNames + group.getAttribute("name") + ",";
                    hiddenGroupItems.add(hidden.split(";"));
                }
            }
        } catch (Exception exp) {
            if (!composite) {
                DialogHelper
                .createAlert(activity, textProperties.getProperty("ALERT_CONDITION_DIALOG_NO_FILE",
                        ""), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.onBackPressed();
                    }
                }).show();
            }
        }
    }

    private void requestAlertList() {
        String telegramType = "E";
        if (!isOsfAlert || !STKItem.isOsf(currentItem) || !PushManager.getInstance().isConnected("E")) {
            telegramType = "S";
        }

        int sendResult;

        if (isFutures) {
            sendResult = PublishTelegram.getInstance().send(telegramType,
                    RequestBuilder.getInstance().buildFuturesAlarmQuery(currentItem.code), new TelegramCallback() {
                    @Override
                    public void onResponse(TelegramResponse response) {
                        if (response.resultCode == 0 && response.statusCode == 0) {
                            Message message = new Message();
                            message.what = 0;
                            message.obj = ParserTelegram.parseFuturesAlarm(FunctionUtil.bytesToString(response.data))
                                    .getSerializable(currentItem.code);
                            handler.sendMessage(message);
                        }
                        handler.sendEmptyMessage(1);
                    }

                    @Override
                    public void onTimeout() {
                        //timeout
                        ToastUtil.show(activity, textProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));

                        handler.sendEmptyMessage(1);
                    }
            });
        } else {
            sendResult = PublishTelegram.getInstance().send(telegramType,
                    RequestBuilder.getInstance().buildAlarmQuery(currentItem.code), new TelegramCallback() {
                    @Override
                    public void onResponse(TelegramResponse response) {
                        if (response.resultCode == 0 && response.statusCode == 0) {
                            Message message = new Message();
                            message.what = 0;
                            message.obj = ParserTelegram.parseAlarm(FunctionUtil.bytesToString(response.data))
                                    .getSerializable(currentItem.code);
                            handler.sendMessage(message);
                        }
                        handler.sendEmptyMessage(1);
                    }

                    @Override
                    public void onTimeout() {
                        //timeout
                        ToastUtil.show(activity, textProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));

                        handler.sendEmptyMessage(1);
                    }
            });
        }

        if (sendResult < 0) {
            ToastUtil.show(activity, getResourceText(sendResult));
            handler.sendEmptyMessage(1);
        }
    }

    private void requestItemQuery() {

        PublishTelegram publishTelegram = PublishTelegram.getInstance();

        int sendResult = publishTelegram.send(publishTelegram.getServerType(currentItem.code, true),
                RequestBuilder.getInstance().buildStockQuery(currentItem.code), new TelegramCallback() {
            @Override
            public void onResponse(TelegramResponse response) {

                if (response.resultCode == 0 && response.statusCode == 0) {
                    STKItem item = ParserTelegram
                            .parseStock(ParserTelegram.ParserType.QUERY, PropertyLoader.decodeBytes(response.data)).items.get(0);

                    Message msg = new Message();
                    msg.what = 5;
                    msg.obj = item;

                    handler.sendMessage(msg);
                } else {
                    handler.sendEmptyMessage(1);
                }


                if(!PushManager.getInstance().hasListener(pushListener)) {
                    PushManager.getInstance().addListener(pushListener);
                }

                PublishTelegram publishTelegram = PublishTelegram.getInstance();
                publishTelegram.subscribe(
                        publishTelegram.getServerType(currentItem.code, false),
                        currentItem.code);
                requestAlertList();
            }

            @Override
            public void onTimeout() {

                if(!PushManager.getInstance().hasListener(pushListener)) {
                    PushManager.getInstance().addListener(pushListener);
                }

                PublishTelegram publishTelegram = PublishTelegram.getInstance();
                publishTelegram.subscribe(
                        publishTelegram.getServerType(currentItem.code, false),
                        currentItem.code);
                requestAlertList();
            }

        });

        if (sendResult < 0) {
            ToastUtil.show(activity, getResourceText(sendResult));
            handler.sendEmptyMessage(1);
        }
    }

    private void restoreSelectedCondition() {
        selectedCode = conditionCode;
        conditionSelectText.setText(conditionName);
        denominatorText.setVisibility(View.GONE);
        numeratorInput.setVisibility(View.GONE);
        unitText.setVisibility(View.VISIBLE);

        if (conditionType.equals("TimePick")) {
            rootView.findViewWithTag("ViewLine1").setVisibility(View.VISIBLE);
            rootView.findViewWithTag("TextNotificationValue").setVisibility(View.VISIBLE);
            valueLayout.setVisibility(View.VISIBLE);
            valueInput.setVisibility(View.GONE);
            timeButton.setVisibility(View.VISIBLE);
            unitText.setText(conditionUnit);
            timeButton.performClick();
        } else {
            timeButton.setVisibility(View.GONE);

            if (showConditionValue) {
                rootView.findViewWithTag("ViewLine1").setVisibility(View.VISIBLE);
                rootView.findViewWithTag("TextNotificationValue").setVisibility(View.VISIBLE);
                valueLayout.setVisibility(View.VISIBLE);

                if (isFractionMode) {
                    denominatorText.setVisibility(View.VISIBLE);
                    denominatorText.setText("/" + currentItem.denominator);
                    numeratorInput.setVisibility(View.VISIBLE);
                    numeratorInput.setText(userInputNumerator);
                    unitText.setVisibility(View.GONE);
                    valueInput.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(activity, 18));
                    valueInput.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                } else {
                    unitText.setVisibility(View.VISIBLE);
                    unitText.setText(conditionUnit);
                    valueInput.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(activity, composite ? 14 : 18));
                    valueInput.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                }

                valueInput.setVisibility(View.VISIBLE);
                valueInput.requestFocus();
                valueInput.setText(userInput);

                if (!composite) {
                    ((InputMethodManager) activity.getSystemService(android.content.Context.INPUT_METHOD_SERVICE)).showSoftInput(valueInput, 0);
                }
            } else {
                rootView.findViewWithTag("ViewLine1").setVisibility(View.GONE);
                rootView.findViewWithTag("TextNotificationValue").setVisibility(View.GONE);
                valueLayout.setVisibility(View.GONE);
                valueInput.setVisibility(View.GONE);
                unitText.setVisibility(View.GONE);
            }
        }

        if (conditionUnit.length() == 0 && !isFractionMode) {
            unitText.setVisibility(View.INVISIBLE);
        }

        String[] names = countNames;
        if (names != null) {
            int count = selectedCount;
            if (count < names.length - 1) {
                countSelectText.setText(names[count]);
            }
        }
    }

    public class ConditionAdapter extends BaseAdapter {

        private int itemWidth;

        public ConditionAdapter() {
            pendingBundle = new Bundle();
            itemWidth = (int) (ViewUtil.getScreenWidth(activity) * 4.0f / 13
                    - ViewUtil.dpToPx(activity, 8));
        }

        @Override
        public int getCount() {
            return conditionList == null ? 0 : conditionList.size();
        }

        @Override
        public Object getItem(int position) {
            return conditionList == null ? null
                    : conditionList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View rowView, ViewGroup parent) {
            ConditionViewHolder holder = null;

            if (rowView == null) {
                holder = new ConditionViewHolder();
                rowView = activity.getLayoutInflater().inflate(
                        LayoutIds.list_alert_notification_classic, parent, false);
                holder.deleteImage = (ImageView) rowView.findViewWithTag("ImageDelete");
                holder.nameText = (TextView) rowView.findViewWithTag("TextConditionName");
                holder.valueText = (TextView) rowView.findViewWithTag("TextConditionValue");
                holder.countText = (TextView) rowView.findViewWithTag("TextConditionCount");

                holder.unitText = (TextView) rowView.findViewWithTag("TextConditionUnit");
                holder.fractionView = (FuturesNumberView) rowView.findViewWithTag("TextConditionValueFraction");

                holder.deleteImage.setClickable(false);
                holder.deleteImage.setFocusable(false);
                ViewGroup.LayoutParams params = holder.deleteImage.getLayoutParams();
                params.width = params.height;

                if(isFutures) {
                    holder.countText.setVisibility(View.GONE);
                }
                rowView.setTag(holder);
            } else {
                holder = (ConditionViewHolder) rowView.getTag();
            }

            Bundle item = (Bundle) getItem(position);

            holder.deleteImage.setId(position);

            holder.deleteImage.setContentDescription("deleteCondition" + position);
            holder.deleteImage.setOnClickListener(deleteClickListener);
            ViewUtil.setAutoText(holder.nameText,
                    itemNames.get(item.getString("ConditionType")),
                    itemWidth * 4 / 5, (int) ViewUtil.dpToPx(activity, 16));
            String unit;
            if(itemUnits.containsKey(item.getString("ConditionType"))) {
                unit = itemUnits.get(item.getString("ConditionType"));
            } else {
                unit = "";
            }

            if(isOsfAlert && STKItem.isOsf(currentItem)) {
                String conditionType = item.getString("ConditionType", "");
                String value = item.getString("ConditionValue", "");
                String unitText = unit;

                if(isSimpleValue) {
                    holder.fractionView.setVisibility(View.GONE);
                    holder.unitText.setVisibility(View.GONE);

                    holder.valueText.setVisibility(View.VISIBLE);

                    if (currentItem.extraData.containsKey("I_E3") && (conditionType.equals("0")||
                            conditionType.equals("1") ||
                            conditionType.equals("6") ||
                            conditionType.equals("7"))) {
                        value = String.valueOf(Float.parseFloat(MathUtil.multiply(value,
                                currentItem.extraData.getString("I_E3"))));
                    }
                    holder.valueText.setText(value+unitText);
                } else {
                    if (currentItem.denominator != null && !currentItem.denominator.equals("1")) {
                        holder.fractionView.setVisibility(View.VISIBLE);
                        holder.unitText.setVisibility(View.VISIBLE);
                        holder.valueText.setVisibility(View.GONE);

                        if (currentItem.extraData.containsKey("I_E3") && (conditionType.equals("0")||
                                conditionType.equals("1") ||
                                conditionType.equals("6") ||
                                conditionType.equals("7"))) {
                            value = MathUtil.multiply(item.getString("ConditionValue"),
                                    currentItem.extraData.getString("I_E3"));
                        }
                        String integerPart = PriceFormatUtils.formatFraction(activity,
                                value, currentItem.denominator);
                        holder.fractionView.setText(integerPart);

                        holder.unitText.setText(unitText);
                        holder.unitText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(activity, 16));
                        holder.fractionView.setTextColor(Color.BLACK);
                    } else {
                        holder.valueText.setVisibility(View.VISIBLE);
                        holder.fractionView.setVisibility(View.GONE);
                        holder.valueText.setText(value+unitText);
                    }
                }
            } else {
                holder.unitText.setVisibility(View.GONE);
                ViewUtil.setAutoText(holder.valueText,
                        item.getString("ConditionValue") + unit,
                        itemWidth * 3 / 4, (int) ViewUtil.dpToPx(activity, 16));
            }
            if (item.containsKey("ConditionCount")) {
                if (item.getString("ConditionCount").equals(configProperties.getProperty("ALERT_NOTIFICATION_UN_LIMIT_COUNT"))) {
                    ViewUtil.setAutoText(holder.countText,
                            textProperties.getProperty("ALERT_NOTIFICATION_UN_LIMIT"),
                            itemWidth, (int) ViewUtil.dpToPx(activity, 16));
                } else {
                    ViewUtil.setAutoText(holder.countText,
                            String.format(
                                    textProperties.getProperty("ALERT_NOTIFICATION_COUNT"),
                                    item.getString("ConditionCount")),
                            itemWidth, (int) ViewUtil.dpToPx(activity, 16));
                }
            }
            return rowView;
        }
    }

    @Override
    public void onItemSelected2(STKItem stkItem) {
        this.currentItem = stkItem;
        refreshPrices();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1000) {
            conditionResult = resultCode;
            conditionIntent = data;
        } else if (requestCode == AppEventDispatcher.REQUEST_CODE) {
            AppEventDispatcher.getInstance().dispatch(activity, "AlertNotification", AppEventDispatcher.REQUEST_CODE);
        } else if (requestCode == 1001) {
            getParentFragment().onActivityResult(300, 0, null);
        }
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);

        getActionBar().hide();

        applyConditionResult();

        conditionResult = 0;
    }

    private void applyConditionResult() {
        if (conditionResult == 1) {
            DebugLog.print("Back=" + conditionResult + "="
                    + conditionIntent.getStringExtra("ConditionCode"));
            DebugLog.print("Back=" + conditionResult + "="
                    + conditionIntent.getStringExtra("ConditionName"));
            DebugLog.print("Back=" + conditionResult + "="
                    + conditionIntent.getStringExtra("ConditionType"));
            DebugLog.print("Back=" + conditionResult + "="
                    + conditionIntent.getBooleanExtra("ShowConditionValue", false));
            DebugLog.print("Back=" + conditionResult + "="
                    + conditionIntent.getStringExtra("ConditionUnit"));
            selectedCode = conditionIntent.getStringExtra("ConditionCode");
            conditionSelectText.setText(conditionIntent.getStringExtra("ConditionName"));

            if (conditionIntent.getStringExtra("ConditionType").equals("TimePick")) {
                rootView.findViewWithTag("ViewLine1").setVisibility(View.VISIBLE);
                rootView.findViewWithTag("TextNotificationValue").setVisibility(View.VISIBLE);
                valueLayout.setVisibility(View.VISIBLE);
                valueInput.setVisibility(View.GONE);
                timeButton.setVisibility(View.VISIBLE);
                unitText.setText(conditionIntent.getStringExtra("ConditionUnit"));
                timeButton.performClick();
            } else {
                timeButton.setVisibility(View.GONE);

                if (conditionIntent.getBooleanExtra("ShowConditionValue", false)) {
                    rootView.findViewWithTag("ViewLine1").setVisibility(View.VISIBLE);
                    rootView.findViewWithTag("TextNotificationValue").setVisibility(View.VISIBLE);
                    valueLayout.setVisibility(View.VISIBLE);

                    isFractionMode = false;
                    updateFractionMode();

                    if (isFractionMode) {
                        denominatorText.setVisibility(View.VISIBLE);
                        denominatorText.setText("/" + currentItem.denominator);
                        numeratorInput.setVisibility(View.VISIBLE);

                        unitText.setVisibility(View.GONE);
                        numeratorInput.setHint(textProperties.getProperty("ALERT_NOTIFICATION_NUMERATOR", ""));
                        valueInput.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(activity, 18));
                        valueInput.setHint(textProperties.getProperty("ALERT_NOTIFICATION_INPUT_FRACTION", ""));
                        valueInput.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    } else {
                        unitText.setVisibility(View.VISIBLE);
                        unitText.setText(conditionIntent.getStringExtra("ConditionUnit"));

                        valueInput.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(activity, composite ? 14 : 18));
                        valueInput.setHint(textProperties.getProperty("ALERT_NOTIFICATION_INPUT", ""));
                        valueInput.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                    }

                    valueInput.setVisibility(View.VISIBLE);
                    valueInput.requestFocus();

                    if (!composite) {
                        ((InputMethodManager) activity.getSystemService(android.content.Context.INPUT_METHOD_SERVICE)).showSoftInput(valueInput, 0);
                    }
                } else {
                    rootView.findViewWithTag("ViewLine1").setVisibility(View.GONE);
                    rootView.findViewWithTag("TextNotificationValue").setVisibility(View.GONE);
                    valueLayout.setVisibility(View.GONE);
                    valueInput.setVisibility(View.GONE);
                    unitText.setVisibility(View.GONE);
                }
            }

            if (conditionIntent.getStringExtra("ConditionUnit").length() == 0 && !isFractionMode) {
                unitText.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void onDataLoaded() {
        fileName = FunctionUtil.getConditionFileName(activity, currentItem.marketType + currentItem.type);
        loadConditionFile(fileName);
        if(PushManager.getInstance().isConnected(PublishTelegram.getInstance().getServerType(currentItem.code, true))) {
            requestAlertList();
        }
    }

    /**
     * Sets the list view height so that every row is shown at once.
     */
    public void resizeListView() {
        if(adapter == null) {
            return;
        }
        int totalHeight = 0;
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.EXACTLY);
        for (int i = 0; i < adapter.getCount(); i++) {
            View childView = adapter.getView(i, null, listView);
            childView.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
            totalHeight += childView.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (adapter.getCount() - 1)) + 10;
        listView.setLayoutParams(params);
        listView.requestLayout();
        listView.invalidate();
    }

    public interface EmptyStateListener {
        void onEmptyChanged(boolean isEmpty);
    }

    private void refreshPrices() {
        bindValueView(priceText, currentItem, "DEAL");
        bindValueView(updnPriceText, currentItem, "UPDN_PRICE");
        bindValueView(rangeText, currentItem, "RANGE");
    }

    private void bindValueView(DratetoTextView text, STKItem item, String code) {

        if (code.equals("DEAL")) {
            if (item.deal != null && !item.deal.equals("0")) {
                if (item.limitUp.equals(item.deal)) {
                    text.setBackgroundColor(0xFF990000);
                    text.setTextColor(Color.WHITE);
                } else if (item.limitDown.equals(item.deal)) {
                    text.setBackgroundColor(0xFF009900);
                    text.setTextColor(Color.WHITE);
                } else {
                    text.setTextColor(parseCompareColor(item.reference, item.deal));
                }
                if (isOsfAlert && STKItem.isOsf(item)) {
                    text.setSTKItem(item);
                    text.setStkItemKey("DEAL");
                    text.setPaintTextSize(ViewUtil.dpToPx(activity, 18));
                } else {
                    text.setText(PriceFormatUtils.format(item.marketType, item.deal));
                }
            } else {
                text.setTextColor(0xFFFF7F27);
                text.setText("--");
            }
        } else if (code.equals("UPDN_PRICE")) {
            if (item.updnFlag != null && !item.updnFlag.equals("=") && !item.updnFlag.equals("!")) {
                if (item.limitUp.equals(item.deal)) {
                    text.setBackgroundColor(0xFF990000);
                    text.setTextColor(Color.WHITE);
                } else if (item.limitDown.equals(item.deal)) {
                    text.setBackgroundColor(0xFF009900);
                    text.setTextColor(Color.WHITE);
                } else {
                    text.setTextColor(parseCompareColor(item.reference, item.deal));
                }
                if (isOsfAlert && STKItem.isOsf(item)) {
                    text.setSTKItem(item);
                    text.setStkItemKey("UPDN_PRICE");
                    text.setPaintTextSize(ViewUtil.dpToPx(activity, 18));
                } else {
                    text.setText(PriceFormatUtils.format(item.marketType, item.updnPrice));
                }
            } else {
                text.setTextColor(0xFFFF7F27);
                text.setText("--");
            }
        } else if (code.equals("RANGE")) {
            if (item.updnFlag != null && !item.updnFlag.equals("=") && !item.updnFlag.equals("!")) {
                if (item.limitUp.equals(item.deal)) {
                    text.setBackgroundColor(0xFF990000);
                    text.setTextColor(Color.WHITE);
                } else if (item.limitDown.equals(item.deal)) {
                    text.setBackgroundColor(0xFF009900);
                    text.setTextColor(Color.WHITE);
                } else {
                    text.setTextColor(parseCompareColor(item.reference, item.deal));
                }
                if (item.range != null && !item.range.equals("0")) {
                    text.setText(PriceFormatUtils.format(item.marketType, item.range));
                } else {
                    text.setTextColor(0xFFFF7F27);
                    text.setText("--");
                }
            } else {
                text.setTextColor(0xFFFF7F27);
                text.setText("--");
            }
        } else {
            text.setTextColor(Color.WHITE);
            text.setText("--");
        }
        text.invalidate();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isFromStockMain) {
            if (pendingAlertCondition) {
                requestItemQuery();
            } else {
                getParentFragment().onActivityResult(105, 0, null);
            }
        } else {
            requestItemQuery();
        }

        if (GlobalConfig.buildNumber == 0 && composite && !newStockDetail) {
            getParentFragment().onActivityResult(105, 0, null);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (conditionIntent != null) {
            outState.putString("ConditionCode", conditionIntent.getStringExtra("ConditionCode"));
            outState.putString("ConditionName", conditionIntent.getStringExtra("ConditionName"));
            outState.putString("ConditionType", conditionIntent.getStringExtra("ConditionType"));
            outState.putBoolean("ShowConditionValue", conditionIntent.getBooleanExtra("ShowConditionValue", false));
            outState.putString("ConditionUnit", conditionIntent.getStringExtra("ConditionUnit"));
            outState.putString("UserInput", userInput);
            outState.putString("UserInputNumerator", userInputNumerator);
            outState.putInt("SelectCount", selectedCount);
        }
        if (!composite) {
            outState.putParcelable("stkItem", currentItem);
        }
        outState.putBoolean("isFromStockMainFrag", isFromStockMain);
    }

    private int compareColor(float target, float original) {
        return target > original ? 0xFF008000 : (target < original ? 0xFF990000 : 0xFFFF7F27);
    }
}
