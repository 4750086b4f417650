package com.drateto.function;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.SQLException;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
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

import androidx.percentlayout.widget.PercentRelativeLayout;

import com.drateto.finance.sqlite.AlertDatabase;
import com.drateto.finance.sqlite.record.AlertRecord;
import com.drateto.function.object.AppState;
import com.drateto.function.object.ArgumentKeys;
import com.drateto.function.object.StockItemListener;
import com.drateto.function.util.AppEventDispatcher;
import com.drateto.function.util.FunctionUtil;
import com.drateto.function.util.InputRuleUtil;
import com.drateto.function.util.NumberUtil;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.GlobalConfig;
import com.drateto.variable.object.PushSettingManager;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.InstrumentUtil;
import com.drateto.variable.utility.PriceFormatUtils;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.variable.utility.ThemeUtil;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.ActionDialog;
import com.drateto.widget.DialogUtil;
import com.drateto.widget.FuturesNumberView;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoCheckBox;
import com.drateto.widget.DratetoTextView;

import com.drateto.network.NetworkManager;
import com.drateto.network.PushListener;
import com.drateto.network.TelegramCallback;
import com.drateto.network.TelegramEvent;
import com.drateto.network.TelegramResponse;
import com.drateto.telegram.request.RequestBuilder;
import com.drateto.skin.theme.color.ThemeColors;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class AlertNotificationFragment extends BaseFragment implements StockItemListener {
    private View actionBarView, rootView, addAlertPanel, showAlertPanel, progressBar;
    private RelativeLayout subscribeLayout;
    private TextView conditionSelect, conditionLabel, valueLabel, countLabel, unitLabel;
    private TextView countSelect, denominatorView, noDataText;
    private EditText valueInput, numeratorInput;
    private DratetoTextView priceView, updnPriceView, rangeView, subscribeText, actionBarTitle;
    private ImageView subscribeIcon;
    private ListView listView;
    private Button joinButton, closeButton, addButton, deleteButton, valueButton;
    private View subtitleAddView ,notifyView, valueView, countView;
    private View subtitleShowView, showAlertListView;
    private ConditionAdapter adapter;
    private ActionDialog countDialog;
    private STKItem currentItem;                      //該商品的Item
    private final String[] stkItemKeys = {"DEAL", "UPDN_PRICE", "RANGE"};
    ArrayList<String> stkItemKeys2 = new ArrayList<>();         //有更新過的欄位:如成交價、跌停價...
    private PushListener pushListener = new PushListener() {
        @Override
        public void onPush(String server, String key, byte[] data) {
            STKItem item = ParserTelegram.parseStock(ParserTelegram.ParserType.PUSH, PropertyLoader.toUtf8String(data)).items
                    .get(0);
            if (item.code.equals(currentItem.code)) {
                Message msg = new Message();
                msg.what = 8;
                msg.obj = item;
                handler.sendMessage(msg);
            }
        }

        @Override
        public void onPushError(String server, String key) {
        }
    };

    private static  AlertListener listener2;
    public interface AlertListener {
        public void onResult(boolean isFound);
    }

    public static void setListener(AlertListener listener) {
        listener2 = listener;
    }

    private String[] countNames;                    //主條件要通知幾次？
    private String[] countCodes;                    //主條件要通知幾次？, TELEGRAM 坐標
    private ArrayList<Bundle> conditionList;
    private ArrayList<Integer> showCountList;
    private Bundle selectedItems;
    private Bundle savedState;

    private String currentConditionCode;            //目前選到的條件的代號
    private String pendingTelegram = "";            //送出去給主機的電文
    private String conditionNames = "";
    private Bundle conditionBundle;
    private String selectedTime = "";
    private String conditionFileName = "";
    private String conditionUnit;
    private String userInput;
    private String userInputNumerator;
    private String conditionType;

    private ArrayList<String[]> conditionGroups = new ArrayList<String[]>();
    private ArrayList<String[]> conditionGroupsWithItems = new ArrayList<String[]>();
    private Hashtable<String, String> itemNames = new Hashtable<>();
    private Hashtable<String, String> itemUnits = new Hashtable<>();
    private Hashtable<String, String> itemEditable = new Hashtable<>();

    private AlertDatabase alertDatabase;
    private Intent resultIntent;
    private int resultCode;
    private int selectedCount = -1;
    private int textSize;
    private int contentWidth, windowState;
    private boolean isOpenSupported = false;         //是否開放OSF(境外)警示功能
    private boolean isFutures = false;
    private boolean isOpen = false;                  //是否開啟下方列表(預設關閉)
    private boolean isOpenAdd = false;               //是否開啟上方條件列(預設關閉)
    private boolean hasSubscribe = false;            //是否已經訂閱自選快訊
    private boolean needsReload = false;
    private boolean showConditionValue;              //是否顯示條件值？
    private boolean canEdit = true;
    private boolean isFraction = false;              //OSF(境外) 條件值是否需要輸入分子
    private String formattedInput;
    private boolean isFormatting = false;

    private int itemHeight;
    private String conditionCode;
    private String conditionName;
    private Bundle pendingBundle;

    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            if (resumed) {
                return false;
            }
            switch(msg.what) {
                case 0:
                    if(msg.obj == null) {
                        conditionList = new ArrayList<Bundle>();
                    } else {
                        conditionList = (ArrayList<Bundle>) msg.obj;
                    }
                    if (listener2 != null) {
                        if (msg.obj == null) {
                            listener2.onResult(false);
                        } else {
                            listener2.onResult(true);
                        }
                    }
                    if(!composite && !isFutures){
                        if (conditionList != null && !conditionList.isEmpty()){
                            hasSubscribe = false;
                            for(Bundle b : conditionList){
                                if(b.getString("ConditionType").equals("33")){
                                    hasSubscribe = true;
                                    break;
                                }
                                else {
                                    hasSubscribe = false;
                                }
                            }
                            if(isSubscribeCondition(conditionFileName)) {
                                if(hasSubscribe) {
                                    subscribeIcon.setImageResource(DrawableRes.ic_subscribe_p);
                                } else {
                                    subscribeIcon.setImageResource(DrawableRes.ic_subscribe_d);
                                }
                            } else {
                                subscribeIcon.setImageResource(DrawableRes.ic_decrease);
                            }
                        } else {
                            if(isSubscribeCondition(conditionFileName)) {
                                subscribeIcon.setImageResource(DrawableRes.ic_subscribe_d);
                            } else {
                                subscribeIcon.setImageResource(DrawableRes.ic_decrease);
                            }
                            hasSubscribe = false;
                        }
                    } else if(GlobalConfig.layoutType == 2){
                        if(conditionList.size() == 0) {
                            noDataText.setVisibility(View.VISIBLE);
                        } else {
                            noDataText.setVisibility(View.INVISIBLE);
                        }
                    }
                    deleteButton.setEnabled(selectedItems.size() > 0? true : false);
                    adapter.notifyDataSetChanged();
                    return true;
                case 1:
                    progressBar.setVisibility(View.INVISIBLE);
                    return true;
                case 2:
                    progressBar.setVisibility(View.VISIBLE);
                    return true;
                case 3:
                    if (windowState == 0)
                    {
                        windowState = AppState.StatusStore.getInt(ArgumentKeys.BundleKeys.WINDOW_MODE);
                        if (windowState == 2)
                        {
                            isOpen = !isOpenAdd;
                            updateAddPanelVisibility();
                        }
                    }
                    else if (windowState == 1)
                    {
                        windowState = AppState.StatusStore.getInt(ArgumentKeys.BundleKeys.WINDOW_MODE);
                        if (windowState == 0) {
                            if (isOpenAdd && !isOpen)
                            {
                                isOpen = true;
                                updateAddPanelVisibility();
                            }
                        }
                        else if (windowState == 2)
                        {
                            if (isOpen && isOpenAdd)
                            {
                                isOpen = false;
                                updateAddPanelVisibility();
                            }
                            else if (!isOpen && !isOpenAdd)
                            {
                                isOpen = true;
                                updateAddPanelVisibility();
                            }
                        }
                    }
                    else if (windowState == 2)
                    {
                        windowState = AppState.StatusStore.getInt(ArgumentKeys.BundleKeys.WINDOW_MODE);
                        if (windowState == 1) {
                            if (isOpenAdd && !isOpen)
                                isOpen = true;
                            updateAddPanelVisibility();
                        }
                    }
                    return true;
                case 4:
                    DialogUtil.DialogHelper.createMessageDialog(activity, (String)msg.obj, null).show();
                    return true;
                case 5:
                    currentItem = (STKItem) msg.obj;
                    for(String key : stkItemKeys2){
                        if(key.equals("DEAL"))
                        {
                            FunctionUtil.playAnimation(activity, rootView.findViewById(IdRes.view_price).findViewById(IdRes.text_bg), AnimationResources.push_fade_in_out);
                        }
                        else if(key.equals("UPDN_PRICE"))
                        {
                            FunctionUtil.playAnimation(activity, rootView.findViewById(IdRes.view_updn_price).findViewById(IdRes.text_bg), AnimationResources.push_fade_in_out);
                        }
                        else if(key.equals("RANGE"))
                        {
                            FunctionUtil.playAnimation(activity, rootView.findViewById(IdRes.view_range).findViewById(IdRes.text_bg), AnimationResources.push_fade_in_out);
                        }
                    }
                    priceView.setSTKItem(currentItem);
                    priceView.invalidate();
                    updnPriceView.setSTKItem(currentItem);
                    updnPriceView.invalidate();
                    rangeView.setSTKItem(currentItem);
                    rangeView.invalidate();
                    if(!needsReload) {
                        actionBarTitle.setText(currentItem.name);
                        try { conditionFileName = FunctionUtil.getConditionFileName(activity, currentItem.marketType + currentItem.type); }
                        catch (Exception e) { conditionFileName = null; }
                        loadConditionFile(conditionFileName);
                        needsReload = false;
                    }
                    updateSubscribeButton();
                    return true;
                case 6:
                    rootView.findViewWithTag("ViewLine1").setVisibility(View.VISIBLE);

                    valueView.setVisibility(View.VISIBLE);
                    valueLabel.setVisibility(View.VISIBLE);
                    unitLabel.setVisibility(View.GONE);

                    valueButton.setVisibility(View.GONE);
                    valueInput.setVisibility(View.VISIBLE);
                    PercentRelativeLayout.LayoutParams params = (PercentRelativeLayout.LayoutParams)valueInput.getLayoutParams();
                    params.getPercentLayoutInfo().widthPercent = 0.75F;
                    valueInput.setText("");
                    FunctionUtil.hideKeyboard(activity, valueInput);

                    conditionSelect.setText("");
                    valueButton.setText("");
                    currentConditionCode = "";
                    selectedCount = Integer.parseInt(configProperties.getProperty("Alert_Setting_Count_Default", "1")) - 1;
                    countSelect.setText(countNames[selectedCount]);

                    numeratorInput.setVisibility(View.GONE);
                    numeratorInput.setText("");

                    denominatorView.setVisibility(View.GONE);
                    denominatorView.setText("");

                    valueInput.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;

                    handler.sendEmptyMessage(1);
                    return true;
                case 7: // 觸摸滑動
                    if (config.getInt("PAGE ") != FunctionUtil.getPage(config)) {
                        if (msg.getData().getString("TOUCH ").equals("TOUCH_DOWN ")) {
                            rootView.setVisibility(View.GONE);
                        } else {
                            rootView.setVisibility(View.VISIBLE);
                        }
                    }
                    return true;
                case 8: // STK_PUSH
                    STKItem item = (STKItem) msg.obj;
                    if(stkItemKeys2 != null && stkItemKeys2.size() > 0) {
                        stkItemKeys2.clear();
                    }
                    stkItemKeys2 = FunctionUtil.getChangedKeys(currentItem, item, stkItemKeys);
                    for (String key : stkItemKeys2) {
                        if (key.equals("DEAL")) {
                            FunctionUtil.playAnimation(activity, rootView.findViewById(IdRes.view_price).findViewById(IdRes.text_bg), AnimationResources.push_fade_in_out);
                        }
                        else if(key.equals("UPDN_PRICE"))
                        {
                            FunctionUtil.playAnimation(activity, rootView.findViewById(IdRes.view_updn_price).findViewById(IdRes.text_bg), AnimationResources.push_fade_in_out);
                        }
                        else if(key.equals("RANGE"))
                        {
                            FunctionUtil.playAnimation(activity, rootView.findViewById(IdRes.view_range).findViewById(IdRes.text_bg), AnimationResources.push_fade_in_out);
                        }
                    }
                    if(!composite) {
                        InstrumentUtil.mergeStkItem(currentItem, item);
                    }
                    if(currentItem != null && priceView != null){
                        priceView.setSTKItem(currentItem);
                        priceView.invalidate();
                    }
                    if(currentItem != null && updnPriceView != null) {
                        updnPriceView.setSTKItem(currentItem);
                        updnPriceView.invalidate();
                    }
                    if(currentItem != null && rangeView != null) {
                        rangeView.setSTKItem(currentItem);
                        rangeView.invalidate();
                    }
                    return true;
                case 9:
                    if(GlobalConfig.layoutType == 2){
                        noDataText.setVisibility(View.VISIBLE);
                    }
                    return true;
                default:
                    return false;
            }
        }
    });
    private String pendingTelegramBody = "";

    private void updateAddPanelVisibility() {
        if (isOpenAdd && isOpen)
        {
            addAlertPanel.setVisibility(View.VISIBLE);
            showAlertPanel.setVisibility(View.VISIBLE);
        }
        else if (!isOpenAdd && isOpen)
        {
            addAlertPanel.setVisibility(View.GONE);
            showAlertPanel.setVisibility(View.VISIBLE);
        }
        else if (isOpenAdd && !isOpen)
        {
            addAlertPanel.setVisibility(View.VISIBLE);
            showAlertPanel.setVisibility(View.GONE);
        }
        else
        {
            addAlertPanel.setVisibility(View.GONE);
            showAlertPanel.setVisibility(View.GONE);
        }

        addAlertPanel.setBackgroundResource((isOpen) ? DrawableRes.panel_black_up_bg : DrawableRes.panel_black_bg);
        showAlertPanel.setBackgroundResource((isOpenAdd) ? DrawableRes.panel_black_down_bg : DrawableRes.panel_black_bg);

        subtitleShowView.setBackgroundResource((isOpenAdd) ? DrawableRes.subtitle_black_bg : DrawableRes.subtitle_black_up_bg);
        addButton.setVisibility((isOpenAdd) ? View.INVISIBLE : View.VISIBLE);
    }

    private void saveAlertRecord(String condition)
    {
        AlertRecord record = new AlertRecord();
        String date = String.valueOf(System.currentTimeMillis());
        record.setId(date);
        record.setTime(date);
        record.setAppCode(GlobalConfig.appCode);
        record.setUserId(GlobalConfig.userId);
        record.setCondition(condition);
        if(currentItem.name != null && currentItem.code != null) {
            record.setItemName(currentItem.name + "(" + currentItem.code + ")");
            record.setItemCode(currentItem.code);
        }

        try {
            alertDatabase.insertAlertRecord(record);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    private void updateSubscribeButton(){
        if(isFutures) return;
        if(isSubscribeCondition(conditionFileName)) {
            subscribeIcon.setImageResource(DrawableRes.ic_subscribe_d);
            subscribeLayout.setEnabled(true);
            subscribeLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    handler.sendEmptyMessage(2);
                    StringBuilder conditionSetting = new StringBuilder();
                    if(conditionList == null){
                        conditionSetting.append('\u0002');
                        conditionSetting.append("33");
                        conditionSetting.append('\u0002');
                        conditionSetting.append("1");       //當前條件值
                        conditionSetting.append('\u0002');
                        conditionSetting.append("2147483647");
                        conditionSetting.append('\u0002');
                        conditionSetting.append("");
                        conditionSetting.append('\u0002');
                        conditionSetting.append('\u0003');
                    } else if (!conditionList.isEmpty()){
                        if(hasSubscribe){
                            for (int i = 0; i < conditionList.size(); i++) {
                                if(!conditionList.get(i).getString("ConditionType").equals("33")){
                                    conditionSetting.append('\u0002');
                                    conditionSetting.append(conditionList.get(i).getString("ConditionType"));
                                    conditionSetting.append('\u0002');
                                    conditionSetting.append(conditionList.get(i).getString("ConditionValue"));
                                    conditionSetting.append('\u0002');
                                    conditionSetting.append(conditionList.get(i).getString("ConditionCount"));
                                    conditionSetting.append('\u0002');
                                    conditionSetting.append(conditionList.get(i).getString("ConditionDate"));
                                    conditionSetting.append('\u0002');
                                    conditionSetting.append('\u0003');
                                }
                            }
                        } else {
                            for (int i = 0; i < conditionList.size(); i++) {
                                conditionSetting.append('\u0002');
                                conditionSetting.append(conditionList.get(i).getString("ConditionType"));
                                conditionSetting.append('\u0002');
                                conditionSetting.append(conditionList.get(i).getString("ConditionValue"));
                                conditionSetting.append('\u0002');
                                conditionSetting.append(conditionList.get(i).getString("ConditionCount"));
                                conditionSetting.append('\u0002');
                                conditionSetting.append(conditionList.get(i).getString("ConditionDate"));
                                conditionSetting.append('\u0002');
                                conditionSetting.append('\u0003');
                            }
                            conditionSetting.append('\u0002');
                            conditionSetting.append("33");
                            conditionSetting.append('\u0002');
                            conditionSetting.append("1");                                //當前條件值
                            conditionSetting.append('\u0002');
                            conditionSetting.append("2147483647");                    //設定通知次數
                            conditionSetting.append('\u0002');
                            conditionSetting.append("");
                            conditionSetting.append('\u0002');
                            conditionSetting.append('\u0003');
                        }
                    } else {
                        conditionSetting.append('\u0002');
                        conditionSetting.append("33");
                        conditionSetting.append('\u0002');
                        conditionSetting.append("1");                                //當前條件值
                        conditionSetting.append('\u0002');
                        conditionSetting.append("2147483647");                    //設定通知次數
                        conditionSetting.append('\u0002');
                        conditionSetting.append("");
                        conditionSetting.append('\u0002');
                        conditionSetting.append('\u0003');
                    }
                    PublishTelegram publishTelegram = PublishTelegram.getInstance();
                    String body = RequestBuilder.getInstance().setAlertCondition(currentItem.code, GlobalConfig.appCode, conditionSetting.toString(), currentItem.name);
                    int result = publishTelegram.send("S", body, new TelegramCallback() {

                        @Override
                        public void onResponse(TelegramResponse r) {
                            if (r.status == 0 && r.errorCode == 0) {
                                if (!PropertyLoader.isPushSettingDisabled()) {
                                    for (PushSettingManager.PushSettingItem item : PushSettingManager.getInstance().getItems()) {
                                        if (item.code.equals("02")) {
                                            item.enabled = true;
                                            break;
                                        }
                                    }
                                    FunctionUtil.savePushSetting(activity);
                                }
                                selectedItems.clear();
                                if (pendingBundle != null) {
                                    pendingBundle.clear();
                                }
                                pendingTelegram = "";

                                requestAlertList();
                            } else {
                                ToastUtil.show(activity, r.message);
                                handler.sendEmptyMessage(1);
                            }
                        }

                        public void onTimeout() {
                            ToastUtil.show(activity, textProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                            handler.sendEmptyMessage(1);
                        }
                    });
                    if (result < 0) {
                        ToastUtil.show(activity, getResourceText(result));
                        handler.sendEmptyMessage(1);
                    }
                }
            });
        } else {
            subscribeLayout.setOnClickListener(null);
            subscribeLayout.setEnabled(false);
            subscribeIcon.setImageResource(DrawableRes.ic_decrease);
        }
    }

    /** Parses the condition file, normalized; the stream is closed whether or not parsing succeeds. */
    private Document readConditionFile(String conditionFileName) throws Exception {
        InputStream ins = activity.openFileInput(conditionFileName);
        Document doc;
        try {
            DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            doc = db.parse(ins);
        } finally {
            ins.close();
        }
        doc.getDocumentElement().normalize();
        return doc;
    }

    private boolean isSubscribeCondition(String conditionFileName) {
        if(conditionFileName == null){
            return false;
        }
        try {
            Document doc = readConditionFile(conditionFileName);

            NodeList groupNode = doc.getElementsByTagName("GROUP");
            for (int i = 0; i < groupNode.getLength(); i++) {
                Element eGroup = (Element) groupNode.item(i);
                NodeList optionNode = eGroup.getElementsByTagName("GROUP_ITEM");

                String obj = "";
                if (optionNode.getLength() > 0) {
                    Element eItem = (Element) optionNode.item(0);
                    obj += eItem.getAttribute("inputType") + ",";
                    obj += eItem.getAttribute("hint")+ ",";
                    obj += (eItem.getAttribute("editable").equals("1")? "Y" : "N") + ",";
                    Element eName = (Element) eItem.getElementsByTagName("ITEM_NAME").item(0);
                    obj += eName.getChildNodes().item(0).getNodeValue()+ ",";
                    Element eCode = (Element) eItem.getElementsByTagName("ITEM_CODE").item(0);
                    String code = eCode.getChildNodes().item(0).getNodeValue();
                    if (code.equals("33")) {
                        return true;
                    } else {
                        return false;
                    }
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
            return false;
        }
        return false;
    }

    private boolean hasCondition(String conditionCode) {
        if (conditionList == null || conditionList.isEmpty()) {
            return false;
        }

        for (Bundle b : conditionList) {
            if (b.getString("ConditionType").equals(conditionCode)) {
                return true;
            }
        }

        return false;
    }

    private void loadConditionFile(String conditionFileName) {
        conditionNames = "";
        conditionGroups.clear();
        conditionGroupsWithItems.clear();
        itemNames.clear();
        itemUnits.clear();
        itemEditable.clear();

        if (conditionFileName == null)
        {
            if (!composite)
                DialogUtil.DialogHelper.createMessageDialog(activity, textProperties.getProperty("ALERT_CONDITION_NOT_SUPPORT", ""), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        activity.onBackPressed();
                    }
                }).show();
            return;
        }

        try {
            Document doc = readConditionFile(conditionFileName);

            NodeList groupNode = doc.getElementsByTagName("GROUP");
            for (int i = 0; i < groupNode.getLength(); i++) {
                Element eGroup = (Element) groupNode.item(i);
                NodeList optionNode = eGroup.getElementsByTagName("GROUP_ITEM");

                String group = "";
                String groupWithoutItem = "";
                for (int j = 0; j < optionNode.getLength(); j++) {
                    Element eItem = (Element) optionNode.item(j);
                    String obj = "";
                    obj += eItem.getAttribute("inputType") + ",";
                    obj += eItem.getAttribute("hint") + ",";
                    obj += (eItem.getAttribute("editable").equals("1")? "Y" : "N") + ",";
                    Element eName = (Element) eItem.getElementsByTagName("ITEM_NAME").item(0);
                    String itemName =  eName.getChildNodes().item(0).getNodeValue();
                    obj += itemName + ",";
                    Element eCode = (Element) eItem.getElementsByTagName("ITEM_CODE").item(0);
                    String itemCode = eCode.getChildNodes().item(0).getNodeValue();
                    if(Integer.parseInt(itemCode) < 10 && itemCode.length() > 1) {
                        itemCode = String.valueOf(Integer.parseInt(itemCode));
                    }
                    obj += itemCode + ",";
                    Element eUnit = (Element) eItem.getElementsByTagName("ITEM_UNIT").item(0);
                    String itemUnit = eUnit.getChildNodes().item(0).getNodeValue();
                    if(itemUnit == null || itemUnit.equalsIgnoreCase("null") || itemUnit.equalsIgnoreCase("nil")) {
                        itemUnit  = "";
                    }
                    obj += itemUnit + ",";

                    itemNames.put(itemCode, itemName);
                    itemUnits.put(itemCode, itemUnit);
                    itemEditable.put(itemCode, (eItem.getAttribute("editable").equals("1")? "Y" : "N"));

                    group += obj + ";";
                    if (!conditionBundle.containsKey(itemCode)) {
                        groupWithoutItem += obj + ";";
                    }
                }

                conditionGroups.add(group.split(";"));
                if (!groupWithoutItem.equals("")) {
                    conditionNames += eGroup.getAttribute("name") + ",";
                    conditionGroupsWithItems.add(groupWithoutItem.split(";"));
                }
            }
        } catch(Exception e) {
            if (!composite) {
                DialogUtil.DialogHelper.createMessageDialog(activity, textProperties.getProperty("ALERT_CONDITION_DIALOG_NO_FILE", ""), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        activity.onBackPressed();
                    }
                }).show();
            }
        }
    }

    private TimePickerDialog.OnTimeSetListener timePickerListener = new TimePickerDialog.OnTimeSetListener() {

        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            String hour = (hourOfDay >= 10) ? String.valueOf(hourOfDay) : "0" + String.valueOf(hourOfDay);
            String min = (minute >= 10) ? String.valueOf(minute) : "0" + String.valueOf(minute);
            selectedTime = hour + ":" + min;
            valueButton.setText(hour + ":" + min);
        }
    };

    private OnClickListener timeClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            int hour = 0;
            int min = 0;
            if (!selectedTime.equals("")) {
                hour = Integer.parseInt(selectedTime.split(":")[0]);
                min = Integer.parseInt(selectedTime.split(":")[1]);
            }

            TimePickerDialog dialog = new TimePickerDialog(activity, timePickerListener, hour, min, true);
            dialog.setButton(TimePickerDialog.BUTTON_POSITIVE, "設定", dialog);
            dialog.setButton(TimePickerDialog.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            dialog.show();
        }
    };

    public class ConditionAdapter extends BaseAdapter {

        private OnClickListener checkClickListener = new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                boolean isChecked = adapter.toggle((Integer)v.getTag());
                ((DratetoCheckBox)v).setChecked(isChecked);
                deleteButton.setEnabled(adapter.getCheckedCount() > 0);
            }
        };

        public ConditionAdapter() {
            selectedItems = new Bundle();
            ViewUtil.getScreenWidth(activity);
            ViewUtil.dpToPx(activity, 8);
        }

        public boolean isChecked(int position) {
            return selectedItems.containsKey(String.valueOf(position));
        }

        public boolean uncheck(int position) {
            selectedItems.remove(String.valueOf(position));
            return false;
        }

        public int getCheckedCount() {
            return selectedItems.size();
        }

        public boolean check(int position) {
            selectedItems.putBoolean(String.valueOf(position), true);
            return true;
        }

        public boolean toggle(int position) {
            if (selectedItems.containsKey(String.valueOf(position))) {
                return uncheck(position);
            } else {
                return check(position);
            }
        }

        @Override
        public int getCount() {
            return (conditionList == null) ? 0 : conditionList.size();
        }

        @Override
        public Object getItem(int position) {
            return (conditionList == null) ? null : conditionList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View view = convertView;

            if (view == null) {
                holder = new ViewHolder();
                if (GlobalConfig.layoutType == 3) {
                    view = activity.getLayoutInflater().inflate(LayoutRes.list_alert_notification_stage3, parent, false);
                } else {
                    view = activity.getLayoutInflater().inflate(LayoutRes.list_alert_notification_v2, parent, false);
                }

                holder.checkBox = (DratetoCheckBox)view.findViewWithTag("ImageDelete");
                holder.nameView = (TextView)view.findViewWithTag("TextConditionName");
                holder.valueView = (TextView)view.findViewWithTag("TextConditionValue");
                holder.countView = (TextView)view.findViewWithTag("TextConditionCount");
                holder.unitView = (TextView)view.findViewWithTag("TextConditionUnit");
                holder.fractionView = (FuturesNumberView)view.findViewWithTag("TextConditionValueFraction");
                holder.fractionView.setTextColor(0xFF0C8BCF);

                holder.nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                holder.valueView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                holder.countView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                holder.unitView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                holder.fractionView.setNumberTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

                holder.checkBox.setClickable(false);
                holder.checkBox.setFocusable(false);

                if(isFutures){
                    holder.countView.setVisibility(View.GONE);
                }

                RelativeLayout.LayoutParams rp = (RelativeLayout.LayoutParams)holder.checkBox.getLayoutParams();
                rp.width = (int)ViewUtil.dpToPx(activity, 25);
                rp.height = (int)ViewUtil.dpToPx(activity, 25);
                holder.checkBox.setLayoutParams(rp);

                holder.checkBox.setOnClickListener(checkClickListener);

                view.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, (int)ViewUtil.dpToPx(activity, 48)));

                view.setTag(holder);
            } else {
                holder = (ViewHolder)view.getTag();
            }

            Bundle bundle = (Bundle)getItem(position);
            holder.checkBox.setTag(position);
            holder.checkBox.setChecked(selectedItems.containsKey(String.valueOf(position)));
            holder.nameView.setText(itemNames.get(bundle.getString("ConditionType")));
            String unit = "";
            if (itemUnits.containsKey(bundle.getString("ConditionType"))) {
                unit = itemUnits.get(bundle.getString("ConditionType"));
            }
            holder.valueView.setText("");

            if(isOpenSupported && currentItem != null && STKItem.isOverseas(currentItem)) {
                String type = bundle.getString("ConditionType", "");
                String value = bundle.getString("ConditionValue", "");
                if(canEdit) {
                    String valueTxt;
                    holder.fractionView.setVisibility(View.GONE);
                    holder.unitView.setVisibility(View.GONE);
                    holder.valueView.setVisibility(View.VISIBLE);
                    if (currentItem.extras != null && currentItem.extras.containsKey("I_E3") && (type.equals("0") || type.equals("1") || type.equals("6") || type.equals("7"))) {
                        valueTxt = String.valueOf(Float.parseFloat(NumberUtil.multiply(value, currentItem.extras.getString("I_E3"))));
                    } else {
                        valueTxt = value;
                    }
                    holder.valueView.setText(valueTxt+unit);
                } else {
                    if (currentItem.denominator != null && !currentItem.denominator.equals("1")) {
                        holder.fractionView.setVisibility(View.VISIBLE);
                        holder.unitView.setVisibility(View.VISIBLE);
                        holder.valueView.setVisibility(View.GONE);
                        if (currentItem.extras.containsKey("I_E3") && (type.equals("0") || type.equals("1") || type.equals("6") || type.equals("7"))) {
                            String valueText = NumberUtil.multiply(bundle.getString("ConditionValue"), currentItem.extras.getString("I_E3"));
                            String price = PriceFormatUtils.formatFraction(activity, valueText, currentItem.denominator);
                            holder.fractionView.setText(price);
                        } else {
                            holder.fractionView.setVisibility(View.GONE);
                            holder.valueView.setVisibility(View.VISIBLE);
                            holder.valueView.setText(value);
                        }
                        holder.unitView.setText(unit);
                    } else {
                        holder.valueView.setVisibility(View.VISIBLE);
                        holder.fractionView.setVisibility(View.GONE);
                        holder.valueView.setText(value+unit);
                    }
                }
            } else {
                holder.unitView.setVisibility(View.GONE);
                String value = bundle.getString("ConditionValue");
                int code = 0;
                try{
                    code =  Integer.valueOf(bundle.getString("ConditionType"));
                } catch (Exception e) {}
                if(showCountList.contains(code)) {
                    holder.valueView.setText(value+unit);
                }
            }

            if (bundle.containsKey("ConditionCount")) {
                String cntString = configProperties.getProperty("ALERT_NOTIFICATION_UN_LIMIT_COUNT");
                if (bundle.getString("ConditionCount").equals(cntString)) {
                    holder.countView.setText(textProperties.getProperty("ALERT_NOTIFICATION_UN_LIMIT"));
                } else {
                    holder.countView.setText(String.format(textProperties.getProperty("ALERT_NOTIFICATION_COUNT"), bundle.getString("ConditionCount")));
                }
            }
            if (GlobalConfig.layoutType == 3) {
                View v = view.findViewWithTag("ViewListItem");
                v.setBackgroundResource(DrawableRes.listview_select_center_bg_stage3);
            }

            return view;
        }
    }

    public class ViewHolder {
        public DratetoCheckBox checkBox;
        public TextView nameView, valueView, countView, unitView;
        public FuturesNumberView fractionView;
    }

    private TelegramCallback telegramCallback = new TelegramCallback() {

        @Override
        public void onResponse(TelegramResponse r) {
            if (r.status == 0 && r.errorCode == 0) {
                Message msg = new Message();
                msg.what = 0;
                if(isFutures) {
                    msg.obj = ParserTelegram.parseFuturesAlertList(FunctionUtil.decodeData(r.data)).getSerializable(currentItem.code);
                } else {
                    msg.obj = ParserTelegram.parseAlertList(FunctionUtil.decodeData(r.data)).getSerializable(currentItem.code);
                }
                handler.sendMessage(msg);
            } else {
                if(!isFutures) {
                    handler.obtainMessage(9).sendToTarget();
                }
            }

            handler.sendEmptyMessage(1);
        }

        public void onTimeout() {
            ToastUtil.show(activity, textProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            handler.sendEmptyMessage(1);
        }
    };

    private OnClickListener addClickListener = new OnClickListener() {

        @Override
        public void onClick(View view) {
            if(currentItem == null){
                ToastUtil.show(activity, textProperties.getProperty("FUNCTION_NOT_SUPPORT_2"));
            } else {
                if(currentItem.marketType != null && (!currentItem.marketType.equals("09") && (!currentItem.marketType.equals("11"))) && !currentItem.marketType.equals("12") && !currentItem.marketType.equals("13") && (isOpenSupported || !STKItem.isOverseas(currentItem))){
                    String conditionName = conditionSelect.getText().toString();
                    String countName = countSelect.getText().toString();
                    if (!conditionName.equals("")) {
                        if (!countName.equals("")) {
                            if (hasCondition(currentConditionCode)) {
                                DialogUtil.DialogHelper.createMessageDialog(activity, textProperties.getProperty("ALERT_NOTIFICATION_DIALOG_HINT_DUPLICATE", ""), null).show();
                            } else if ((valueInput.getVisibility() == View.VISIBLE && valueInput.getText().toString().equals(""))
                                    || (valueButton.getVisibility() == View.VISIBLE && valueButton.getText().toString().equals(""))
                                    || (numeratorInput.getVisibility() == View.VISIBLE && numeratorInput.getText().toString().equals(""))) {
                                DialogUtil.DialogHelper.createMessageDialog(activity, textProperties.getProperty("ALERT_NOTIFICATION_DIALOG_HINT_NO_VALUE", ""), null).show();
                            } else {
                                if (pendingBundle == null) {
                                    pendingBundle = new Bundle();
                                }
                                if (valueInput.getVisibility() == View.VISIBLE) { // 下方輸入框
                                    String valueText = valueInput.getText().toString();
                                    if (!isFraction) {
                                        String saveValue = valueText;
                                        if(canEdit && (currentConditionCode.equals("0") || currentConditionCode.equals("1") || currentConditionCode.equals("6") || currentConditionCode.equals("7"))) {
                                            if ((currentItem.extras.containsKey("I_E3") && !currentItem.extras.getString("I_E3").equals("1"))) {
                                                saveValue = NumberUtil.divide(valueText, currentItem.extras.getString("I_E3"));
                                            }
                                            pendingTelegram = "\u0002" + currentConditionCode + "\u0002" + saveValue + "\u0002" + countCodes[selectedCount] + "\u0002";
                                            pendingTelegramBody = currentConditionCode + "\u0002"+  currentConditionCode +  "\u0002" + saveValue + "\u0003";
                                        } else {
                                            pendingTelegram = "\u0002" + currentConditionCode + "\u0002" + saveValue + "\u0002" + countCodes[selectedCount] + "\u0002";
                                            pendingTelegramBody = currentConditionCode + "\u0002"+  currentConditionCode +  "\u0002" + saveValue + "\u0003";
                                        }

                                    } else {
                                        String valueText1 = numeratorInput.getText().toString();
                                        if (!valueText.matches("^\\d+(\\.[0]+)?$")) {
                                            DialogUtil.DialogHelper.createMessageDialog(activity, textProperties.getProperty("ALERT_NOTIFICATION_INPUT_FRACTION", ""), null).show();
                                            return;
                                        }
                                        if (!valueText1.matches("^\\d+(\\.\\d+)?$")) {
                                            DialogUtil.DialogHelper.createMessageDialog(activity, "請輸入數字", null).show();
                                            return;
                                        }
                                        if(valueText.equals("0") && valueText1.equals("0")) {
                                            DialogUtil.DialogHelper.createMessageDialog(activity, "請輸入不為0的數字", null).show();
                                            return;
                                        }
                                        if(valueText1.equals("")) {
                                            valueText1 = "1";
                                        }
                                        if (currentItem.denominator != null) {
                                            String value = NumberUtil.add(valueText, NumberUtil.divide(valueText1, currentItem.denominator)).toPlainString();
                                            if ((currentItem.extras.containsKey("I_E3") && !currentItem.extras.getString("I_E3").equals("1"))) {
                                                value = NumberUtil.divide(String.valueOf(value), currentItem.extras.getString("I_E3"));
                                            }
                                            pendingTelegram = "\u0002" + currentConditionCode + "\u0002" + value + "\u0002" + countCodes[selectedCount] + "\u0002";
                                            pendingTelegramBody = currentConditionCode + "\u0002"+  currentConditionCode +  "\u0002" + value + "\u0003";
                                        } else {
                                            pendingTelegram = "\u0002" + currentConditionCode + "\u0002" + "1" + "\u0002" + countCodes[selectedCount] + "\u0002";
                                            pendingTelegramBody = currentConditionCode + "\u0002"+  currentConditionCode + "\u0002" + "1" + "\u0003";
                                        }
                                    }
                                } else if (valueButton.getVisibility() == View.VISIBLE) { // 日期時間格式
                                    pendingBundle.putString("ConditionValue", valueButton.getText().toString());
                                    pendingTelegram = "\u0002" + currentConditionCode + "\u0002" + valueButton.getText().toString() + "\u0002" + countCodes[selectedCount] + "\u0002";
                                    pendingTelegramBody = currentConditionCode + "\u0002"+  currentConditionCode +  "\u0002" + valueButton.getText().toString() + "\u0003";
                                } else {
                                    pendingTelegram = "\u0002" + currentConditionCode + "\u0002" + "1" + "\u0002" + countCodes[selectedCount] + "\u0002";
                                    pendingTelegramBody = currentConditionCode + "\u0002"+  currentConditionCode +  "\u0002" + "1" + "\u0003";
                                }
                                String t = conditionSelect.getText().toString();
                                if (!valueInput.getText().toString().equals("")) {
                                    t += valueInput.getText().toString() + "元";
                                }
                                saveAlertRecord(t);
                                pendingBundle.putString("ItemCode", currentItem.code);
                                pendingBundle.putString("ConditionType", currentConditionCode);
                                pendingBundle.putString("ConditionCount", countCodes[selectedCount]);
                                pendingBundle.putString("ConditionDate", "");

                                StringBuilder requestBody = new StringBuilder();

                                if (!isFutures) {
                                    if (conditionList != null && !conditionList.isEmpty()) {
                                        for (Bundle b : conditionList) {
                                            requestBody.append('\u0002');
                                            requestBody.append(b.getString("ConditionType"));
                                            requestBody.append('\u0002');
                                            requestBody.append(b.getString("ConditionValue"));
                                            requestBody.append('\u0002');
                                            requestBody.append(b.getString("ConditionCount"));
                                            requestBody.append('\u0002');
                                            requestBody.append(b.getString("ConditionDate"));
                                            requestBody.append('\u0002');
                                            requestBody.append('\u0003');
                                        }
                                    }
                                    requestBody.append(pendingTelegram);
                                    requestBody.append('\u0003');
                                } else {
                                    int i = 0;                              //計數
                                    if (conditionList != null && !conditionList.isEmpty()) {
                                        for (Bundle b : conditionList) {
                                            requestBody.append('\u0002');
                                            if (i < 10) {
                                                String indexNo = "0" + String.valueOf(i);
                                                requestBody.append(currentItem.code);
                                                requestBody.append(indexNo);
                                                requestBody.append(conditionList.get(i).getString("ConditionType"));
                                                requestBody.append('\u0002');
                                            } else {
                                                String indexNo = String.valueOf(i);
                                                requestBody.append(currentItem.code);
                                                requestBody.append(indexNo);
                                                requestBody.append(conditionList.get(i).getString("ConditionType"));
                                                requestBody.append('\u0002');
                                            }

                                            requestBody.append(conditionList.get(i).getString("ConditionType"));
                                            requestBody.append('\u0002');
                                            requestBody.append(conditionList.get(i).getString("ConditionValue"));
                                            requestBody.append('\u0003');
                                            ++i;
                                        }
                                    }
                                    requestBody.append('\u0002');
                                    if (i < 10) {
                                        String indexNo = "0" + String.valueOf(i);
                                        requestBody.append(currentItem.code);
                                        requestBody.append(indexNo);
                                    } else {
                                        String indexNo = String.valueOf(i);
                                        requestBody.append(currentItem.code);
                                        requestBody.append(indexNo);
                                    }
                                    requestBody.append(pendingTelegramBody);
                                }

                                handler.sendEmptyMessage(2);
                                String agent, body;
                                if (isOpenSupported && STKItem.isOverseas(currentItem) && NetworkManager.getInstance().isConnected("E")) {
                                    String de = (currentItem.denominator != null)? currentItem.denominator : "1";
                                    String e3 = (currentItem.extras.containsKey("I_E3"))? currentItem.extras.getString("I_E3") : "1";
                                    body = RequestBuilder.getInstance().setOverseasAlertCondition(currentItem.code, GlobalConfig.appCode, requestBody.toString(), currentItem.name, e3, de);
                                    agent = "E";
                                } else {
                                    body = RequestBuilder.getInstance().setAlertCondition(currentItem.code, GlobalConfig.appCode, requestBody.toString(), currentItem.name);
                                    agent = "S";
                                }
                                int result;
                                if (!isFutures) {
                                    result = PublishTelegram.getInstance().send(agent, body, new TelegramCallback() {

                                        @Override
                                        public void onResponse(TelegramResponse r) {
                                            if (r.status == 0 && r.errorCode == 0) {
                                                if(!PropertyLoader.isPushSettingDisabled()) {
                                                    for(PushSettingManager.PushSettingItem item : PushSettingManager.getInstance().getItems()){
                                                        if(item.code.equals("02")){
                                                            item.enabled = true;
                                                            break;
                                                        }
                                                    }
                                                    FunctionUtil.savePushSetting(activity);
                                                }
                                                pendingTelegram = "";
                                                requestAlertList();
                                                ToastUtil.show(activity, textProperties.getProperty("SET_ALERT_SUCCESS"));
                                                handler.sendEmptyMessage(6);
                                            } else {
                                                ToastUtil.show(activity, r.message);
                                                handler.sendEmptyMessage(1);
                                            }
                                        }

                                        public void onTimeout() {
                                            ToastUtil.show(activity, textProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                                            handler.sendEmptyMessage(1);
                                        }
                                    });
                                } else {
                                    result = PublishTelegram.getInstance().send(agent, body, new TelegramCallback() {

                                        @Override
                                        public void onResponse(TelegramResponse r) {
                                            if (r.status == 0 && r.errorCode == 0) {
                                                if(!PropertyLoader.isPushSettingDisabled()) {
                                                    for(PushSettingManager.PushSettingItem item : PushSettingManager.getInstance().getItems()){
                                                        if(item.code.equals("02")){
                                                            item.enabled = true;
                                                            break;
                                                        }
                                                    }
                                                    FunctionUtil.savePushSetting(activity);
                                                }
                                                pendingTelegram = "";
                                                requestAlertList();
                                                ToastUtil.show(activity, textProperties.getProperty("SET_ALERT_SUCCESS"));
                                                handler.sendEmptyMessage(6);
                                            } else {
                                                ToastUtil.show(activity, r.message);
                                                handler.sendEmptyMessage(1);
                                            }
                                        }

                                        public void onTimeout() {
                                            ToastUtil.show(activity, textProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                                            handler.sendEmptyMessage(1);
                                        }
                                    });
                                }
                                if (result < 0) {
                                    ToastUtil.show(activity, getResourceText(result));
                                    handler.sendEmptyMessage(1);
                                }
                            }
                        } else {
                            DialogUtil.DialogHelper.createMessageDialog(activity, textProperties.getProperty("ALERT_NOTIFICATION_DIALOG_HINT_COUNT", ""), null).show();
                        }
                    } else {
                        DialogUtil.DialogHelper.createMessageDialog(activity, textProperties.getProperty("ALERT_NOTIFICATION_DIALOG_HINT_CONDITION", ""), null).show();
                    }
                } else {
                    ToastUtil.show(activity, textProperties.getProperty("FUNCTION_NOT_SUPPORT_2"));
                }
            }
        }
    };

    private OnClickListener deleteClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            if (conditionList == null) {
                return;
            }
            handler.sendEmptyMessage(2);
            StringBuilder requestBody = new StringBuilder();
            if(!isFutures) {
                if (!conditionList.isEmpty()) {
                    for (int i = 0; i < conditionList.size(); i++) {
                        if (!adapter.isChecked(i)) {
                            requestBody.append('\u0002'); // STX
                            requestBody.append(conditionList.get(i).getString("ConditionType"));
                            requestBody.append('\u0002');
                            requestBody.append(conditionList.get(i).getString("ConditionValue"));
                            requestBody.append('\u0002');
                            requestBody.append(conditionList.get(i).getString("ConditionCount"));
                            requestBody.append('\u0002');
                            requestBody.append(conditionList.get(i).getString("ConditionDate"));
                            requestBody.append('\u0002');
                            requestBody.append('\u0003'); // ETX
                        }
                    }
                }
                requestBody.append(pendingTelegram);
                requestBody.append('\u0003');
            } else {
                if (!conditionList.isEmpty()) {
                    for (int i = 0; i < conditionList.size(); ++i) {
                        if (!adapter.isChecked(i)) {
                            requestBody.append('\u0002');
                            if (i < 10) {
                                String indexNo = "0" + String.valueOf(i);
                                requestBody.append(currentItem.code);
                                requestBody.append(indexNo);
                                requestBody.append(conditionList.get(i).getString("ConditionType"));
                                requestBody.append('\u0002');
                            } else {
                                String indexNo = String.valueOf(i);
                                requestBody.append(currentItem.code);
                                requestBody.append(indexNo);
                                requestBody.append(conditionList.get(i).getString("ConditionType"));
                                requestBody.append('\u0002');
                            }
                            requestBody.append(conditionList.get(i).getString("ConditionType"));
                            requestBody.append('\u0002');
                            requestBody.append(conditionList.get(i).getString("ConditionValue"));
                            requestBody.append('\u0003');
                        }
                    }
                }
            }

            String agent, body;
            if (isOpenSupported && STKItem.isOverseas(currentItem) && NetworkManager.getInstance().isConnected("E")) {
                String de = (currentItem.denominator != null)? currentItem.denominator : "1";
                String e3 = (currentItem.extras.containsKey("I_E3"))? currentItem.extras.getString("I_E3") : "1";
                body = RequestBuilder.getInstance().setOverseasAlertCondition(currentItem.code, GlobalConfig.appCode, requestBody.toString(), currentItem.name, e3, de);
                agent = "E";
            } else {
                body = RequestBuilder.getInstance().setAlertCondition(currentItem.code, GlobalConfig.appCode, requestBody.toString(), currentItem.name);
                agent = "S";
            }
            int result;
            if(!isFutures) {
                result = PublishTelegram.getInstance().send(agent, body, new TelegramCallback() {
                    @Override
                    public void onResponse(TelegramResponse r) {
                        if (r.status == 0 && r.errorCode == 0) {
                            if(!PropertyLoader.isPushSettingDisabled()) {
                                for(PushSettingManager.PushSettingItem item : PushSettingManager.getInstance().getItems()){
                                    if(item.code.equals("02")){
                                        item.enabled = true;
                                        break;
                                    }
                                }
                                FunctionUtil.savePushSetting(activity);
                            }
                            selectedItems.clear();
                            if (pendingBundle != null) {
                                pendingBundle.clear();
                            }
                            pendingTelegram = "";
                            requestAlertList();
                        } else {
                            ToastUtil.show(activity,r.message);
                            handler.sendEmptyMessage(1);
                        }
                    }
                    public void onTimeout() {
                        ToastUtil.show(activity, textProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                        handler.sendEmptyMessage(1);
                    }
                });
            } else {
                result = PublishTelegram.getInstance().send(agent, body, new TelegramCallback() {
                    @Override
                    public void onResponse(TelegramResponse r) {
                        if (r.status == 0 && r.errorCode == 0) {
                            if(!PropertyLoader.isPushSettingDisabled()) {
                                for(PushSettingManager.PushSettingItem item : PushSettingManager.getInstance().getItems()){
                                    if(item.code.equals("02")){
                                        item.enabled = true;
                                        break;
                                    }
                                }
                                FunctionUtil.savePushSetting(activity);
                            }
                            selectedItems.clear();
                            if (pendingBundle != null) {
                                pendingBundle.clear();
                            }
                            pendingTelegram = "";
                            requestAlertList();
                        } else {
                            ToastUtil.show(activity,r.message);
                            handler.sendEmptyMessage(1);
                        }
                    }
                    public void onTimeout() {
                        ToastUtil.show(activity, textProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                        handler.sendEmptyMessage(1);
                    }
                });
            }
            if (result < 0) {
                ToastUtil.show(activity, getResourceText(result));
                handler.sendEmptyMessage(1);
            }
        }
    };

    private void requestAlertList() {
        PublishTelegram publishTelegram = PublishTelegram.getInstance();
        int result;
        String agent = "S";
        if (isOpenSupported && STKItem.isOverseas(currentItem) && NetworkManager.getInstance().isConnected("E")) {
            agent = "E";
        }
        if(isFutures) {
            result = publishTelegram.send(agent, RequestBuilder.getInstance().getFuturesAlertCondition(currentItem.code), telegramCallback);
        } else {
            result = publishTelegram.send(agent, RequestBuilder.getInstance().getAlertCondition(currentItem.code), telegramCallback);
        }
        if (result < 0) {
            ToastUtil.show(activity, getResourceText(result));
            handler.sendEmptyMessage(1);
        }
    }

    private void requestItemQuery() {
        PublishTelegram publishTelegram = PublishTelegram.getInstance();
        int result = publishTelegram.send(publishTelegram.getServerName(currentItem.code, true), RequestBuilder.getInstance().getStockInfo(currentItem.code), new TelegramCallback() {

            @Override
            public void onResponse(TelegramResponse r) {
                if (r.status == 0 && r.errorCode == 0) {
                    conditionFileName = null;
                    needsReload = false;
                    STKItem item = ParserTelegram.parseStock(ParserTelegram.ParserType.QUERY, PropertyLoader.toUtf8String(r.data)).items
                        .get(0);

                    Message msg = new Message();
                    msg.what = 5;
                    msg.obj = item;
                    handler.sendMessage(msg);
                } else {
                    handler.sendEmptyMessage(1);
                }

                PublishTelegram publishTelegram = PublishTelegram.getInstance();
                publishTelegram.subscribePush(publishTelegram.getServerName(currentItem.code, false), currentItem.code);
                requestAlertList();
            }

            @Override
            public void onTimeout() {
                PublishTelegram publishTelegram = PublishTelegram.getInstance();
                publishTelegram.subscribePush(publishTelegram.getServerName(currentItem.code, false), currentItem.code);
                requestAlertList();
            }
        });
        if (result < 0) {
            ToastUtil.show(activity, getResourceText(result));
            handler.sendEmptyMessage(1);
        }
    }

    private void restoreInputState()
    {
        currentConditionCode = conditionCode;
        conditionSelect.setText(conditionName);
        denominatorView.setVisibility(View.GONE);
        numeratorInput.setVisibility(View.GONE);
        unitLabel.setVisibility(View.VISIBLE);
        if (conditionType.equals("TimePick")) {
            rootView.findViewWithTag("ViewLine1").setVisibility(View.VISIBLE);
            rootView.findViewWithTag("TextNotificationValue").setVisibility(View.VISIBLE);
            valueInput.setVisibility(View.GONE);
            valueButton.setVisibility(View.VISIBLE);
            unitLabel.setText(conditionUnit);
            valueButton.performClick();
        } else {
            valueButton.setVisibility(View.GONE);
            if (showConditionValue) {
                rootView.findViewWithTag("ViewLine1").setVisibility(View.VISIBLE);
                rootView.findViewWithTag("TextNotificationValue").setVisibility(View.VISIBLE);
                if (isFraction) {
                    denominatorView.setVisibility(View.VISIBLE);
                    denominatorView.setText("/" + currentItem.denominator);
                    numeratorInput.setVisibility(View.VISIBLE);
                    numeratorInput.setText(userInputNumerator);
                    unitLabel.setVisibility(View.GONE);
                    valueInput.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                } else {
                    unitLabel.setVisibility(View.VISIBLE);
                    unitLabel.setText(conditionUnit);
                    valueInput.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                }
                valueInput.setVisibility(View.VISIBLE);
                valueInput.requestFocus();
                valueInput.setText(userInput);
                if(!composite) {
                    InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(valueInput, 0);
                }
            } else {
                rootView.findViewWithTag("ViewLine1").setVisibility(View.GONE);
                rootView.findViewWithTag("TextNotificationValue").setVisibility(View.GONE);
                valueInput.setVisibility(View.GONE);
                unitLabel.setVisibility(View.GONE);
            }
        }
        if (conditionUnit.length() == 0 && !isFraction) {
            unitLabel.setVisibility(View.INVISIBLE);
        }
        if (countNames != null && selectedCount < countNames.length - 1) {
            countSelect.setText(countNames[selectedCount]);
        }
    }

    private void restoreFromIntent()
    {
        if (resultCode == 1) {
            currentConditionCode = resultIntent.getStringExtra("ConditionCode");
            conditionSelect.setText(resultIntent.getStringExtra("ConditionName"));
            if (resultIntent.getStringExtra("ConditionType").equals("TimePick")) {
                rootView.findViewWithTag("ViewLine1").setVisibility(View.VISIBLE);
                valueInput.setVisibility(View.GONE);
                valueButton.setVisibility(View.VISIBLE);
                unitLabel.setText(resultIntent.getStringExtra("ConditionUnit"));
                valueButton.performClick();
            } else {
                valueButton.setVisibility(View.GONE);
                if (resultIntent.getBooleanExtra("ShowConditionValue", false)) {
                    rootView.findViewWithTag("ViewLine1").setVisibility(View.VISIBLE);
                    isFraction = false;
                    updateFractionMode();
                    PercentRelativeLayout.LayoutParams params = (PercentRelativeLayout.LayoutParams)valueInput.getLayoutParams();
                    if(isFraction) {
                        unitLabel.setVisibility(View.GONE);
                        denominatorView.setVisibility(View.VISIBLE);
                        numeratorInput.setVisibility(View.VISIBLE);
                        denominatorView.setText("/" + currentItem.denominator);
                        numeratorInput.setHint(textProperties.getProperty("ALERT_NOTIFICATION_NUMERATOR", ""));
                        valueInput.setHint(textProperties.getProperty("ALERT_NOTIFICATION_INPUT_FRACTION", ""));
                        params.getPercentLayoutInfo().widthPercent = 0.275F;
                    } else {
                        unitLabel.setVisibility(View.VISIBLE);
                        denominatorView.setVisibility(View.GONE);
                        numeratorInput.setVisibility(View.GONE);
                        unitLabel.setText(resultIntent.getStringExtra("ConditionUnit"));
                        valueInput.setHint(textProperties.getProperty("ALERT_NOTIFICATION_INPUT", ""));
                        params.getPercentLayoutInfo().widthPercent = 0.6F;
                    }
                    valueInput.setLayoutParams(params);
                    valueInput.setVisibility(View.VISIBLE);
                    valueInput.requestFocus();
                    if(!composite) {
                        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(valueInput, 0);
                    }
                } else {
                    rootView.findViewWithTag("ViewLine1").setVisibility(View.GONE);
                    valueView.setVisibility(View.GONE);
                    valueInput.setVisibility(View.GONE);
                    numeratorInput.setVisibility(View.GONE);
                    valueButton.setVisibility(View.GONE);
                }
            }
            if (resultIntent.getStringExtra("ConditionUnit").length() == 0 && !isFraction) {
                unitLabel.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void initAddPanel() {
        subtitleAddView = rootView.findViewById(IdRes.ViewSubTitleAddAlert);
        notifyView = rootView.findViewById(IdRes.ViewNotify);
        valueView = rootView.findViewById(IdRes.ViewValue);
        countView = rootView.findViewById(IdRes.ViewCount);

        subtitleAddView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, itemHeight));
        notifyView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, itemHeight));
        valueView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, itemHeight));
        countView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, itemHeight));

        closeButton = (Button)rootView.findViewWithTag("BtnClose");
        closeButton.setContentDescription("BtnClose");
        RelativeLayout.LayoutParams rp = (RelativeLayout.LayoutParams)closeButton.getLayoutParams();
        rp.topMargin = rp.bottomMargin = (int)ViewUtil.dpToPx(activity, composite ? 2 : 4);
        rp.leftMargin = (int)ViewUtil.dpToPx(activity, 4);
        rp.width = (int)ViewUtil.dpToPx(activity, composite ? 40 : 50);
        rp.height = (int)ViewUtil.dpToPx(activity, composite ? 25 : 30);
        closeButton.setLayoutParams(rp);
        ViewUtil.setTextWithWidth(closeButton, textProperties.getProperty("ALERT_NOTIFICATION_CLOSE", ""), rp.width, ViewUtil.dpToPx(activity, composite ? 12 : 16));
        closeButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                isOpen = true;
                isOpenAdd = false;
                updateAddPanelVisibility();
            }
        });
        if((composite && isSpecialMode()) || !composite) {
            initPriceViews();
        }
        ((TextView)rootView.findViewWithTag("TextTitleAdd")).setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(activity, composite ? 14 : 18));
        ((TextView)rootView.findViewWithTag("TextTitleAdd")).setText(textProperties.getProperty("ALERT_NOTIFICATION_ADD_CONDITION", ""));

        joinButton = (Button)rootView.findViewWithTag("BtnJoin");
        RelativeLayout.LayoutParams prp = (RelativeLayout.LayoutParams)joinButton.getLayoutParams();
        prp.bottomMargin = (int)ViewUtil.dpToPx(activity, composite ? 2 : 4);
        prp.topMargin = (int)ViewUtil.dpToPx(activity, composite ? 2 : 4);
        prp.rightMargin = (int)ViewUtil.dpToPx(activity, 4);
        prp.width = (int) ViewUtil.dpToPx(activity, composite ? 40 : 50);
        prp.height = (int)ViewUtil.dpToPx(activity, composite ? 25 : 30);
        joinButton.setLayoutParams(prp);
        ViewUtil.setTextWithWidth(joinButton, textProperties.getProperty("ALERT_NOTIFICATION_JOIN", ""), prp.width, ViewUtil.dpToPx(activity, composite ? 12 : 16));
        joinButton.setOnClickListener(addClickListener);

        conditionLabel = (TextView)rootView.findViewById(IdRes.TextNotificationCondition);
        valueLabel = (TextView)rootView.findViewById(IdRes.TextNotificationValue);
        countLabel = (TextView)rootView.findViewById(IdRes.TextNotificationCount);

        conditionLabel.setText(textProperties.getProperty("ALERT_NOTIFICATION_CONDITION", ""));
        valueLabel.setText(textProperties.getProperty("ALERT_NOTIFICATION_CONDITION_VALUE", ""));
        countLabel.setText(textProperties.getProperty("ALERT_NOTIFICATION_CONDITION_COUNT", ""));

        conditionLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        valueLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        countLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        conditionSelect = (TextView)rootView.findViewById(IdRes.TextConditionSelect);
        conditionSelect.setContentDescription("TextConditionSelect");
        conditionSelect.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        Drawable drawable = activity.getResources().getDrawable(DrawableRes.btn_textview_open_v2);
        drawable.setBounds(0, 0, (int)ViewUtil.dpToPx(activity, 10), (int)ViewUtil.dpToPx(activity, 10));
        conditionSelect.setCompoundDrawables(null, null, drawable, null);
        conditionSelect.setCompoundDrawablePadding((int)ViewUtil.dpToPx(activity, 5));
        conditionSelect.setHint(textProperties.getProperty("ALERT_NOTIFICATION_SELECT", ""));
        conditionSelect.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View v) {
                if(currentItem == null){
                    ToastUtil.show(activity, textProperties.getProperty("FUNCTION_NOT_SUPPORT_2"));
                } else {
                    if(currentItem.marketType != null && (!currentItem.marketType.equals("09") && (!currentItem.marketType.equals("11"))) && !currentItem.marketType.equals("12") && !currentItem.marketType.equals("13")) {
                        if(isOpenSupported || !STKItem.isOverseas(currentItem)) {
                            FunctionUtil.hideKeyboard(activity, v);
                            Bundle b = new Bundle();
                            b.putString("FunctionType", "EventManager");
                            b.putString("FunctionEvent", "AlertCondition");

                            Bundle config = new Bundle();
                            config.putSerializable("AlertConditionData", conditionList);
                            config.putString("MarketType", currentItem.marketType);
                            config.putString("Type", currentItem.type);
                            if (composite) {
                                config.putBoolean("Composite", true);
                            } else {
                                config.putBoolean("skipNews", true);
                            }
                            if (GlobalConfig.appCode.equals("FEA") || GlobalConfig.appCode.equals("FET") || GlobalConfig.appCode.equals("FE1")) {
                                config.putBoolean("skipNews", true);
                            }
                            b.putBundle("Config", config);
                            if (composite) {
                                host.startFunctionForResult(b, 1000, getParentFragment());
                            } else {
                                host.startFunctionForResult(b, 1000, AlertNotificationFragment.this);
                            }
                        }else {
                            ToastUtil.show(activity, textProperties.getProperty("FUNCTION_NOT_SUPPORT_2"));
                        }
                    } else {
                        ToastUtil.show(activity, textProperties.getProperty("FUNCTION_NOT_SUPPORT_2"));
                    }
                }
            }
        });

        valueInput = (EditText) rootView.findViewById(IdRes.EditConditionValue);
        valueInput.setContentDescription("EditConditionValue");
        valueInput.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        valueInput.setHint(textProperties.getProperty("ALERT_NOTIFICATION_INPUT", ""));
        valueInput.setHintTextColor(Color.WHITE);
        valueInput.setTextColor(Color.WHITE);
        PercentRelativeLayout.LayoutParams params = (PercentRelativeLayout.LayoutParams)valueInput.getLayoutParams();
        params.getPercentLayoutInfo().rightMarginPercent = 0.03F;
        if (savedState.containsKey("test")) {
            valueInput.setText(savedState.getString("test"));
        }
        valueInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable edit) {
                if (isFormatting) {
                    edit.replace(0, edit.toString().length(),  formattedInput);
                    valueInput.setSelection(formattedInput.length());
                }
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void onTextChanged(CharSequence userInput1, int start, int before, int count) {
                if (TextUtils.isEmpty(userInput1.toString())) {
                    InputRuleUtil.reset();
                    isFormatting = false;
                    return;
                }
                if (!isFormatting)
                {
                    isFormatting = true;
                    formattedInput = InputRuleUtil.format(userInput1.toString(),
                            PropertyLoader.getConfig(activity).getProperty("KEY_IN_RULE9"),
                            PropertyLoader.getConfig(activity).getProperty("INPUT_RULE9"));
                    userInput = formattedInput;
                } else {
                    isFormatting = false;
                }
            }
        });

        valueButton = (Button) rootView.findViewById(IdRes.BtnConditionValue);
        valueButton.setHint(textProperties.getProperty("ALERT_NOTIFICATION_CONDITION_TIME", ""));
        valueButton.setOnClickListener(timeClickListener);
        valueButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        unitLabel = (TextView)rootView.findViewById(IdRes.TextConditionUnit);
        countNames  = configProperties.getProperty("Alert_Setting_Count_Name", "").split(",");
        countCodes = configProperties.getProperty("Alert_Setting_Count_Code", "").split(",");

        unitLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        if (selectedCount < 0) {
            selectedCount = Integer.parseInt(configProperties.getProperty("Alert_Setting_Count_Default", "1")) - 1;
        }

        Bundle config = new Bundle();
        config.putString("title", textProperties.getProperty("ALERT_NOTIFICATION_CONDITION_COUNT"));
        config.putString("positive", textProperties.getProperty("ALERT_NOTIFICATION_DIALOG_BACK"));
        config.putStringArray("menu", countNames);
        countDialog = DialogUtil.DialogHelper.createMenuDialog(activity, config, new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                countDialog.dismiss();

                selectedCount = position;
                countSelect.setText(countNames[selectedCount]);
            }
        });

        Drawable drawable1 = activity.getResources().getDrawable(DrawableRes.btn_textview_open_v2);
        drawable1.setBounds(0, 0, (int)ViewUtil.dpToPx(activity, 10), (int)ViewUtil.dpToPx(activity, 10));
        countSelect = (TextView)rootView.findViewById(IdRes.TextConditionCountSelect);
        countSelect.setContentDescription("TextConditionCountSelect");
        countSelect.setCompoundDrawables(null, null, drawable1, null);
        countSelect.setCompoundDrawablePadding((int)ViewUtil.dpToPx(activity, 7));
        countSelect.setHint(textProperties.getProperty("ALERT_NOTIFICATION_SELECT",""));
        countSelect.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        countSelect.setText(countNames[selectedCount]);
        if(isFutures) {
            countLabel.setVisibility(View.INVISIBLE);
            countSelect.setVisibility(View.INVISIBLE);
            rootView.findViewById(IdRes.line3).setVisibility(View.INVISIBLE);
        } else {
            countSelect.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    FunctionUtil.hideKeyboard(activity, v);
                    Bundle config = new Bundle();
                    config.putString("title", textProperties.getProperty("ALERT_NOTIFICATION_CONDITION_COUNT"));
                    config.putString("positive", textProperties.getProperty("ALERT_NOTIFICATION_DIALOG_BACK"));
                    config.putStringArray("menu", countNames);
                    config.putString("back", textProperties.getProperty("CANCEL"));
                    if (countDialog != null && countDialog.isShowing())
                        countDialog.dismiss();

                    countDialog = DialogUtil.DialogHelper.createListDialog(activity, config, new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                            countDialog.dismiss();

                            selectedCount = position;
                            countSelect.setText(countNames[selectedCount]);
                        }

                    }, 0, selectedCount);
                    countDialog.show();
                }
            });
        }

        denominatorView = (TextView) rootView.findViewById(IdRes.text_condition_denominator);
        denominatorView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        numeratorInput = (EditText) rootView.findViewById(IdRes.text_condition_numerator);
        numeratorInput.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        numeratorInput.setHint(textProperties.getProperty("ALERT_NOTIFICATION_INPUT", ""));
        numeratorInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable edit) {
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void onTextChanged(CharSequence userInput1, int start, int before, int count) {
                userInputNumerator = userInput1.toString();
            }
        });
    }

    private void initShowPanel() {
        subtitleShowView = rootView.findViewById(IdRes.ViewSubTitleShowAlert);
        showAlertListView = rootView.findViewById(IdRes.ViewShowAlertList);

        subtitleShowView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, itemHeight));

        deleteButton = (Button)rootView.findViewWithTag("BtnDelete");
        RelativeLayout.LayoutParams rp = (RelativeLayout.LayoutParams)deleteButton.getLayoutParams();
        rp.bottomMargin = (int) ViewUtil.dpToPx(activity, composite ? 2 : 4);
        rp.topMargin = (int) ViewUtil.dpToPx(activity, composite ? 2 : 4);
        rp.leftMargin = (int) ViewUtil.dpToPx(activity, 4);
        rp.width = (int) ViewUtil.dpToPx(activity, composite ? 40 : 50);
        rp.height = (int) ViewUtil.dpToPx(activity, composite ? 25 : 30);

        ViewUtil.setTextWithWidth(deleteButton, textProperties.getProperty("ALERT_NOTIFICATION_DELETE", ""), rp.width, ViewUtil.dpToPx(activity, composite ? 12 : 16));
        deleteButton.setOnClickListener(deleteClickListener);

        ((TextView)rootView.findViewWithTag("TextTitleNotification")).setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(activity, composite ? 14 : 18));
        ((TextView)rootView.findViewWithTag("TextTitleNotification")).setText(textProperties.getProperty("ALERT_NOTIFICATION_CONDITION", ""));

        addButton = (Button)rootView.findViewById(IdRes.Btn_Alert_Add);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)addButton.getLayoutParams();
        lp.bottomMargin = (int) ViewUtil.dpToPx(activity, composite ? 2 : 4);
        lp.topMargin = (int) ViewUtil.dpToPx(activity, composite ? 2 : 4);
        lp.rightMargin = (int) ViewUtil.dpToPx(activity, 4);
        lp.width = (int) ViewUtil.dpToPx(activity, composite ? 40 : 50);
        lp.height = (int) ViewUtil.dpToPx(activity, composite ? 25 : 30);
        ViewUtil.setTextWithWidth(addButton, textProperties.getProperty("ALERT_NOTIFICATION_ADD", ""), lp.width, ViewUtil.dpToPx(activity, composite ? 12 : 16));
        addButton.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View v) {
                if (windowState == 2)
                {
                    isOpen = false;
                    isOpenAdd = true;
                }
                else
                {
                    isOpen = true;
                    isOpenAdd = true;
                }

                updateAddPanelVisibility();
            }
        });

        listView = (ListView)rootView.findViewWithTag("Listview");
        adapter = new ConditionAdapter();
        listView.setAdapter(adapter);
    }

    private void initPriceViews()
    {
        rootView.findViewWithTag("ViewItem").setVisibility(View.VISIBLE);
        rootView.findViewWithTag("ViewItem").setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int)ViewUtil.dpToPx(activity, 40)));
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)rootView.findViewWithTag("TextItem").getLayoutParams();
        lp.leftMargin = (int) ViewUtil.dpToPx(activity, 10);
        rootView.findViewWithTag("TextItem").setLayoutParams(lp);
        ViewUtil.setTextWithWidth((TextView)rootView.findViewWithTag("TextItem"), textProperties.getProperty("ALERT_NOTIFICATION_ITEM", ""), (int)((ViewUtil.getScreenWidth(activity)*1.5)/9.5), ViewUtil.dpToPx(activity, 18));
        priceView = (DratetoTextView) rootView.findViewById(IdRes.view_price).findViewById(IdRes.text_data);
        updnPriceView = (DratetoTextView) rootView.findViewById(IdRes.view_updn_price).findViewById(IdRes.text_data);
        rangeView = (DratetoTextView) rootView.findViewById(IdRes.view_range).findViewById(IdRes.text_data);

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

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
       restoreFromIntent();
       resultCode = 0;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 1000) {
            this.resultCode = resultCode;
            resultIntent = data;
        } else if (requestCode == AppEventDispatcher.REQUEST_CODE)
        {
            AppEventDispatcher.getInstance().handleResult(activity, "AlertNotification", AppEventDispatcher.REQUEST_CODE);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        alertDatabase = new AlertDatabase(activity);

        conditionBundle = new Bundle();

        if(savedInstanceState == null) {
            if (!composite) {
                currentItem = new STKItem();
                currentItem = config.getParcelable("stkItem");
            } else {
                currentItem = FunctionUtil.getSharedBundle().getParcelable(ArgumentKeys.BundleKeys.STOCK_ITEM);
            }

            savedState = new Bundle();
            pendingBundle = new Bundle();
        } else {
            savedState = savedInstanceState;

            isOpen = savedInstanceState.getBoolean("IsOpen", false);
            isOpenAdd = savedInstanceState.getBoolean("IsOpenAdd", false);
            conditionCode = savedInstanceState.getString("ConditionCode", "");

            conditionName = savedInstanceState.getString("ConditionName", "");
            conditionType = savedInstanceState.getString("ConditionType", "");
            showConditionValue = savedInstanceState.getBoolean("ShowConditionValue", false);
            conditionUnit = savedInstanceState.getString("ConditionUnit", "");
            userInput = savedInstanceState.getString("UserInput", "");
            userInputNumerator = savedInstanceState.getString("UserInputNumerator", "");
            selectedCount = savedInstanceState.getInt("SelectCount", -1);
            if (composite) {
                currentItem = FunctionUtil.getSharedBundle().getParcelable(ArgumentKeys.BundleKeys.STOCK_ITEM);
            } else {
                currentItem = savedInstanceState.getParcelable("stkItem");
            }
        }

        if(GlobalConfig.appCode.equals("FEA") || GlobalConfig.appCode.equals("FET") || GlobalConfig.appCode.equals("FE1")){
            isFutures = true;
        } else {
            isFutures = false;
        }

        try { conditionFileName = FunctionUtil.getConditionFileName(activity, currentItem.marketType + currentItem.type); }
        catch (Exception e) { conditionFileName = null; }

        if(showCountList == null) {
            String c = configProperties.getProperty("SHOW_COUNT_CONDITION");
            String[] s = c.split(",");
            showCountList = new ArrayList<Integer>();
            for(String code : s) {
                showCountList.add(Integer.valueOf(code));
            }
        }
    }

    @Override
    public void onRefresh() {
        handler.removeCallbacksAndMessages(null);
        conditionSelect.setText("");
        valueInput.setText("");
        countSelect.setText("");
        denominatorView.setText("");
        numeratorInput.setText("");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (composite) {
            AppState.ObserverRegistry.addObserver(this, EnumSet.ObserverType.ALERT_NOTIFICATION);

            if(GlobalConfig.layoutType == 2) {
                windowState = AppState.StatusStore.getInt(ArgumentKeys.BundleKeys.WINDOW_MODE);

                AppState.ObserverRegistry.addObserver(this, EnumSet.ObserverType.WINDOW_CHANGE);
                AppState.ObserverRegistry.addObserver(this, EnumSet.ObserverType.WINDOW_TOUCH);

                contentWidth = AppState.StatusStore.getInt(ArgumentKeys.BundleKeys.CONTENT_WIDTH, 50);
                itemHeight = (contentWidth / 4);
            } else {
                itemHeight = (int) ViewUtil.dpToPx(activity, 50);
            }
            if(isSpecialMode()){
                isOpen = true;
                isOpenAdd = true;
            }
        } else {
            host.setMenuVisible(false);
            itemHeight = (int)ViewUtil.dpToPx(activity, 50);
            pendingListener = true;
            super.onCreateView(inflater, container, savedInstanceState);

            if(!NetworkManager.getInstance().containsPushListener(pushListener)){
                NetworkManager.getInstance().addPushListener(pushListener);
            }

            getActionBar().setDisplayOptions(16);
            actionBarView = inflater.inflate(LayoutRes.actionbar_alert_notification, container, false);
            actionBarTitle = (DratetoTextView) actionBarView.findViewById(IdRes.actionbar_title);
            actionBarTitle.setText(currentItem.name);
            actionBarTitle.setTextSize(ViewUtil.dpToPx(activity,20));
            actionBarTitle.setGravity(Gravity.CENTER);
            DratetoActionBarButton actionbarBack = (DratetoActionBarButton) actionBarView.findViewById(IdRes.actionbar_left);
            actionbarBack.setText(textProperties.getProperty("BACK", ""));
            if(GlobalConfig.appCode.equals("FEA") || GlobalConfig.appCode.equals("FET") || GlobalConfig.appCode.equals("FE1")){
                actionBarView.findViewById(IdRes.ic_news_subscribe_layout).setVisibility(View.GONE);
            } else {
                subscribeLayout = (RelativeLayout) actionBarView.findViewById((IdRes.ic_news_subscribe_layout));
                subscribeLayout.setVisibility(View.VISIBLE);
                subscribeLayout.setBackgroundResource(ThemeUtil.getColorResource(ThemeColors.SUBSCRIBE_BACKGROUND));
                subscribeIcon = (ImageView) subscribeLayout.findViewById((IdRes.ic_news_subscribe));
                subscribeIcon.getLayoutParams().width = (int) ViewUtil.dpToPx(activity, 16);
                subscribeIcon.getLayoutParams().height = (int) ViewUtil.dpToPx(activity, 16);
                updateSubscribeButton();
                subscribeText = (DratetoTextView) subscribeLayout.findViewById((IdRes.btn_news_subscribe));
                subscribeText.setText(textProperties.getProperty("ALERT_CONDITION_NEWS_SUBSCRIBE"));
                subscribeText.setGravity(Gravity.CENTER);
                subscribeText.setTextSize(ViewUtil.dpToPx(activity,20));
                subscribeText.setClickable(false);
                subscribeText.setFocusable(false);
            }

            actionbarBack.setOnClickListener(new OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    activity.onBackPressed();
                    FunctionUtil.hideKeyboard(activity, v);
                }
            });

            getActionBar().setCustomView(actionBarView);

            isOpen = true;
            isOpenAdd = true;
        }

        rootView = inflater.inflate(LayoutRes.fragment_alert_notification_v2, container, false);
        textProperties = getTextProperties(activity);
        configProperties = getConfigProperties(activity);

        if(configProperties.containsKey("OPEN_OSF_ALERT")) {
            isOpenSupported = (PropertyLoader.getConfig(activity).getProperty("OPEN_OSF_ALERT")
                    .equals("Y"));
        } else {
            isOpenSupported = false;
        }
        canEdit = isOpenSupported && (currentItem.denominator == null || currentItem.denominator.equals("1"))? true : false;

        if (conditionFileName != null)
        {
            loadConditionFile(conditionFileName);
            needsReload = true;
        }

        if (PropertyLoader.isAutoTestEnabled(activity)) PropertyLoader.setTestTags("AlertNotification", rootView);

        noDataText = (TextView)rootView.findViewById(IdRes.text_no_alert_data);
        noDataText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(activity,16));
        noDataText.setText(textProperties.getProperty("ALERT_NOTIFICATION_NO_DATA", "無個股警示條件"));

        progressBar = rootView.findViewWithTag("ProgressBar");
        textSize = (int) ViewUtil.dpToPx(activity, composite ? 14 : 18);

        addAlertPanel = rootView.findViewById(IdRes.ViewAddAlert);
        initAddPanel();

        showAlertPanel = rootView.findViewById(IdRes.ViewShowAlert);
        initShowPanel();

        if (composite) {
            if (isOpen || isOpenAdd || isSpecialMode()) {
                if (!isOpen && isOpenAdd && windowState == 1)
                {
                    isOpen = true;
                    isOpenAdd = true;
                }
            }
            else
            {
                if (GlobalConfig.layoutType == 2) {
                    String from = config.getString("FRAME");
                    if (from == null) from = "";

                    if (windowState == 2) {
                        isOpen = true;
                        isOpenAdd = false;
                    } else if (windowState == 0 && from.equalsIgnoreCase("FRAME_UP ")) {
                        isOpen = true;
                        isOpenAdd = true;
                    } else if (windowState == 1 && from.equalsIgnoreCase("FRAME_DOWN ")) {
                        isOpen = true;
                        isOpenAdd = true;
                    }
                } else {
                    isOpen = true;
                    isOpenAdd = true;
                }
            }
        }

        updateAddPanelVisibility();

        if (composite && GlobalConfig.layoutType == 2)
        {
            final GestureDetector gestureDetector = new GestureDetector(activity, new GestureHandler());
            rootView.setOnTouchListener(new OnTouchListener()
            {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return gestureDetector.onTouchEvent(event);
                }
            });

            listView.setOnTouchListener(new OnTouchListener()
            {
                @Override
                public boolean onTouch(View v, MotionEvent event)
                {
                    return gestureDetector.onTouchEvent(event);
                }
            });

            addAlertPanel.setOnTouchListener(new OnTouchListener()
            {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return gestureDetector.onTouchEvent(event);
                }
            });
        }

        host.invalidateMenu();

        if (conditionName!=null && !conditionName.equals("")) restoreInputState();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if(!composite){
            NetworkManager.getInstance().removePushListener(pushListener);
        }
        if (composite)
        {
            AppState.ObserverRegistry.removeObserver(this, EnumSet.ObserverType.ALERT_NOTIFICATION);
            AppState.ObserverRegistry.removeObserver(AlertNotificationFragment.this, EnumSet.ObserverType.WINDOW_CHANGE);
            AppState.ObserverRegistry.removeObserver(AlertNotificationFragment.this, EnumSet.ObserverType.WINDOW_TOUCH);
        }
        InputRuleUtil.reset();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onItemChanged(STKItem item) {
        // the frame moved to another item (onItemSelected2): the page draws it as a push does
        currentItem = item;
        onStockItemPush(item, item);
    }

    @Override
    public void onStockItemChanged(STKItem stockItem){
        this.currentItem = stockItem;
        if(isSpecialMode()){
            requestItemQuery();
        }
    }

    @Override
    public void onStockItemPush(STKItem previousStkItem, STKItem currentStkItem) {
        Message msg = new Message();
        msg.what = 8;
        msg.obj = currentStkItem;
        handler.sendMessage(msg);
    }

    @Override
    public void onDataLoaded(){
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        conditionFileName = FunctionUtil.getConditionFileName(activity, currentItem.marketType + currentItem.type);
        loadConditionFile(conditionFileName);
        requestAlertList();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!composite && NetworkManager.getInstance().isConnected(PublishTelegram.getInstance().getServerName(currentItem.code, true))) {
            requestItemQuery();
        }
        if (config.getBoolean("Reload")) {
            if (config.containsKey("Reload")) {
                config.putBoolean("Reload", false);
            }
            requestAlertList();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean("IsOpen", isOpen);
        outState.putBoolean("IsOpenAdd", isOpenAdd);

        if (resultIntent != null)
        {
            outState.putString("ConditionCode", resultIntent.getStringExtra("ConditionCode"));
            outState.putString("ConditionName", resultIntent.getStringExtra("ConditionName"));
            outState.putString("ConditionType", resultIntent.getStringExtra("ConditionType"));
            outState.putBoolean("ShowConditionValue", resultIntent.getBooleanExtra("ShowConditionValue", false));
            outState.putString("ConditionUnit", resultIntent.getStringExtra("ConditionUnit"));
            outState.putString("UserInput", userInput);
            outState.putString("UserInputNumerator", userInputNumerator);
            outState.putInt("SelectCount", selectedCount);
        }

        if (!composite)
            outState.putParcelable("stkItem", currentItem);
    }

    private class GestureHandler extends GestureDetector.SimpleOnGestureListener
    {
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if(GlobalConfig.layoutType == 3) {
                if(config.getBoolean("Simple")) {
                    getParentFragment().onActivityResult(100, config.getInt("Area"), null);
                } else {
                    getParentFragment().onActivityResult(101, 0, null);
                }
            } else {
                String s = config.getString("FRAME");
                if (s == null)	//	異常脈絡
                    return true;

                Bundle w = new Bundle();
                w.putString("FRAME", s);
                AppState.ObserverRegistry.notifyObservers(EnumSet.ObserverType.NOTIFICATION_WINDOW_CHANGE, w, null);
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

    @Override
    public void onObserverNotify(EnumSet.ObserverType type, Bundle argument, Bundle backup) {
        if (type == EnumSet.ObserverType.WINDOW_CHANGE) {
            Message msg = new Message();
            msg.what = 3;
            handler.sendMessage(msg);
        } else if (type == EnumSet.ObserverType.WINDOW_TOUCH)	{
            Message msg = new Message();
            msg.what = 7;
            msg.setData(backup);
            handler.sendMessage(msg);
        } else if (type == EnumSet.ObserverType.ALERT_NOTIFICATION) {
            resultCode = backup.getInt("ResultCode");
            if(resultCode == 1){
                resultIntent = new Intent();
                resultIntent.putExtra("ConditionType", argument.getString("ConditionType"));
                resultIntent.putExtra("Condition", argument.getString("Condition"));
                resultIntent.putExtra("ShowConditionValue", argument.getBoolean("ShowConditionValue"));
                resultIntent.putExtra("ConditionName", argument.getString("ConditionName"));
                resultIntent.putExtra("ConditionCode", argument.getString("ConditionCode"));
                resultIntent.putExtra("ConditionUnit", argument.getString("ConditionUnit"));
            } else {
                resultIntent = null;
            }
        }
    }

    @Override
    protected void onQuoteUpdate(TelegramEvent response)
    {
        super.onQuoteUpdate(response);
        if (response.status == 0 && response.serverName.equals(PublishTelegram.getInstance().getServerName(currentItem.code, true)))
            requestItemQuery();
    }

    public void updateFractionMode() {
        isFraction = false;
        if(isOpenSupported && NetworkManager.getInstance().isConnected("E") && STKItem.isOverseas(currentItem)) {
            if(currentConditionCode.equals("0") || currentConditionCode.equals("1") || currentConditionCode.equals("6") || currentConditionCode.equals("7")){
                isFraction = (currentItem.denominator == null || currentItem.denominator.equals("1"))? false : true;
            }
        }
    }
}
