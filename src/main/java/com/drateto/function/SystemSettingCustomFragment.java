/*
 * Builds and runs a settings screen. onCreate assembles parallel lists of item titles and codes
 * from configuration properties plus a few conditional extras. onCreateView installs a custom
 * action bar and calls buildItems, which inflates one row per code. A shared click listener then
 * routes taps by code to dialogs, the phone dialer or doFunctionEvent requests on the event
 * callback. Rows are found later through string tags built from the position SettingItemList
 * reports for a code, such as "5hint". Hint text is mostly posted as what=3 messages to
 * messageHandler, switch states are saved through PreferenceStore and SharedPreferenceUtil, and
 * the scroll offset is kept across pause and resume.
 */
package com.drateto.function;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.drateto.finance.sqlite.util.CryptoUtil;
import com.drateto.finance.sqlite.util.DatabaseUtil;
import com.drateto.finance.sqlite.util.PreferenceStore;
import com.drateto.function.clipboard.CopyLongClickListener;
import com.drateto.function.object.AppState;
import com.drateto.function.util.FunctionUtil;
import com.drateto.function.util.InputRuleUtil;
import com.drateto.loginflow.FlowManager;
import com.drateto.loginflow.LoginChecker;
import com.drateto.variable.object.GlobalConfig;
import com.drateto.variable.object.PushManager;
import com.drateto.variable.object.SettingItemList;
import com.drateto.variable.object.SettingKeys;
import com.drateto.variable.object.trade.TradeAction;
import com.drateto.variable.object.trade.TradeManager;
import com.drateto.variable.utility.NetworkUtil;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.variable.utility.SharedPreferenceUtil;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoEditText;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.ObservableScrollView;
import com.drateto.widget.SwitchButton;
import com.drateto.widget.dialog.DialogHelper;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Settings fragment that uses fields it does not declare, such as activity, configProperties,
 * textProperties, eventCallback, config and anchorViews, which therefore come from BaseFragment.
 */
public class SystemSettingCustomFragment extends BaseFragment {
    /**
     * Charge labels from the comma-separated CHARGE_TYPE property. The Charge hint indexes this
     * array with a stored number from 0 to 5, so the property needs an entry for the highest index
     * actually stored.
     */
    private String[] chargeTypes;
    /**
     * Sizes filled by loadTextSizes at the end of onCreate, before onCreateView builds rows with
     * them. mainTextSize sizes row titles and mode labels; hintTextSize sizes the secondary hint
     * line.
     */
    private int mainTextSize;
    private int hintTextSize;
    /**
     * Maps each item code to its display title. The click listener reads it for dialog titles and
     * functionName extras, and several branches call toString() on the result, so those codes must
     * be present or the tap throws NullPointerException.
     */
    private HashMap<String, String> itemValues = null;
    /**
     * Parallel lists: index i of itemTitles is the title for the code at index i of itemCodes.
     * Every add in onCreate touches both lists at the same index, including the insertions at
     * index 0, which keeps them aligned.
     */
    private ArrayList<String> itemTitles = new ArrayList<String>();
    private ArrayList<String> itemCodes = new ArrayList<String>();
    /**
     * Recreated at the start of buildItems. It supplies the row position for each code, plus the
     * default switch state and default hint text for a position.
     */
    private SettingItemList settingItems;
    /**
     * Codes compared in the click listener. They only match rows whose code in itemCodes has
     * exactly this text.
     */
    private static final String key_LoginHtml = "LoginHtml";
    private static final String key_FingerTouchAccount = "FingerTouchAccount";
    private static final String key_ActiveBack = "ActiveBack";
    private static final String key_L_MB_MTK1 = "L_MB_MTK1";
    private static final String key_L_MB_MTK2 = "L_MB_MTK2";
    private DratetoActionBarButton leftActionButton, rightActionButton;
    private DratetoTextView titleView;
    /**
     * Vertical scroll offset, saved in onPause and restored in onResume. onCreate sets it to 0, so
     * a new instance starts at the top.
     */
    private int scrollPosition;

    private View actionBarView = null;
    protected View rootView = null;
    private ObservableScrollView scrollView = null;
    /**
     * Receives one inflated row per item. updateHint searches it by tag, so a hint message can
     * only reach a row that has already been added here.
     */
    private LinearLayout itemContainer = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Properties are loaded first because the item lists below are built entirely from them.
        configProperties = PropertyLoader.getConfig(activity);
        textProperties = PropertyLoader.getMessages(activity);
        // Titles and codes are split by comma and paired by index, so APP_SET_Name needs at least
        // as many entries as APP_SET_Code, or title[i] throws. An empty property still splits into
        // one empty string, which yields one item whose code and title are both empty.
        String[] title = this.configProperties.getProperty("APP_SET_Name", "").split(",");
        String[] code = this.configProperties.getProperty("APP_SET_Code", "").split(",");

        // Example: codes "Screen,FingerTouchAccount,Charge" on a device where the fingerprint
        // checks fail give itemCodes [Screen, Charge], with their titles at the same indexes.
        for (int i = 0; i < code.length; i++) {
            if (code[i].equals("FingerTouchAccount")) {
                // The fingerprint entry is kept only when all three TradeManager checks pass.
                // Otherwise its title and code are both skipped, so the lists stay aligned.
                if (TradeManager.fingerprintManager.isAvailable()
                    && TradeManager.tradeInfoDialog.isSupported()
                    && TradeManager.tradeInfoDialog.isEnabled()) {
                    this.itemTitles.add(title[i]);
                    this.itemCodes.add(code[i]);
                }
            } else {
                this.itemTitles.add(title[i]);
                this.itemCodes.add(code[i]);
            }
        }

        // The login page row is appended after the configured items. It is added only when the
        // login configuration has a URL that is neither null nor empty, and its title comes from
        // the message properties.
        String loginHtml = FlowManager.getInstance().getLoginConfig().getLoginHtmlUrl();

        if (loginHtml != null && !loginHtml.equals("")) {
            this.itemTitles.add(this.getTextProperties(this.activity).getProperty("SYSTEM_SETTING_LOGIN_HTML", ""));
            this.itemCodes.add("LoginHtml");
        }
        // For this product code a privacy policy row is appended unless the raw APP_SET_Code text
        // already contains PrivacyPolicy. The test is a substring check on the whole property, not
        // a comparison with individual codes.
        if ("100003".equals(GlobalConfig.productCode)) {
            if (!this.configProperties.getProperty("APP_SET_Code", "").contains("PrivacyPolicy")) {
                this.itemTitles.add("隱私權條款");
                this.itemCodes.add(SettingKeys.PRIVACY_POLICY);
            }
        }

        // For this broker the theme row is inserted at index 0 of both lists. It therefore appears
        // first, and every other row moves down by one.
        if (GlobalConfig.brokerId.equals("FBS")) {
            this.itemTitles.add(0, "首頁樣式設定");
            this.itemCodes.add(0, "FBSChangeTheme");
        }

        // itemValues is rebuilt from the final lists. If a code occurs twice, the later title
        // replaces the earlier one. Example: codes [Screen, Charge] with titles [A, B] give
        // {Screen=A, Charge=B}.
        this.itemValues = new HashMap<String, String>();

        String[] strItemText = new String[this.itemTitles.size()];
        String[] strItemTextCode = new String[this.itemTitles.size()];

        for (int i = 0; i < strItemText.length; i++) {
            strItemText[i] = this.itemTitles.get(i);
            strItemTextCode[i] = this.itemCodes.get(i);
            this.itemValues.put(strItemTextCode[i], strItemText[i]);
        }

        // The charge labels are split once here and reused whenever buildItems runs.
        this.chargeTypes = this.configProperties.getProperty("CHARGE_TYPE", "").split(",");
        this.scrollPosition = 0;
        // Text sizes must be loaded before onCreateView, because buildItems reads them while
        // laying out the rows.
        this.loadTextSizes();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The host's action bar is enabled before the custom bar view below is installed into it.
        this.eventCallback.setActionBarEnabled(true);

        // The simple bar layout supplies left, right and title views. Only the left button gets a
        // handler, and it pops this fragment off the back stack, as the back key does in
        // onKeyDown.
        this.actionBarView = inflater.inflate(R.layout.actionbar_style_simple, container, false);
        this.leftActionButton = (DratetoActionBarButton) this.actionBarView.findViewById(R.id.actionbar_left);
        this.leftActionButton.setText(this.getTextProperties(this.activity).getProperty("BACK", ""));
        this.leftActionButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SystemSettingCustomFragment.this.getFragmentManager().popBackStack();
            }
        });
        // The right button gets no text or handler here; it is stored so onResume can pass it to
        // the tips as an anchor.
        this.rightActionButton = (DratetoActionBarButton) this.actionBarView.findViewById(R.id.actionbar_right);
        this.titleView = (DratetoTextView) this.actionBarView.findViewById(R.id.actionbar_title);
        this.titleView.setTextSize(ViewUtil.dpToPx(this.activity, 20));
        this.titleView.setGravity(Gravity.CENTER);
        this.titleView.setText(this.getTextProperties(this.activity).getProperty("SYSTEM_SETTING_TITLE", ""));

        this.titleView.setOnLongClickListener(new CopyLongClickListener(this.activity));
        this.getActionBar().setDisplayOptions(16);
        this.getActionBar().setCustomView(this.actionBarView);

        // rootView, scrollView and itemContainer must all be set before buildItems runs and before
        // onPause or onResume use them. buildItems adds every row to itemContainer, and the pause
        // and resume hooks read scrollView.
        this.rootView = inflater.inflate(R.layout.fragment_system_setting_custom, container, false);
        this.rootView.setBackgroundColor(Color.BLACK);
        this.scrollView = (ObservableScrollView) this.rootView.findViewById(R.id.systemSettingScrollView);
        this.itemContainer = (LinearLayout) this.rootView.findViewById(R.id.systemSettingMain);
        this.itemContainer.setBackgroundColor(Color.BLACK);
        this.buildItems(inflater, container);

        return this.rootView;
    }


    /**
     * Inflates one row per item code, in list order, and fills the row by code. Listed codes get a
     * SwitchButton, ShowMode and ShowModeOld get mode labels, a set of codes hides the hint, and
     * the rest show a stored or default hint. Every row carries its code as view tag and shares
     * itemClickListener, which reads that tag to decide what a tap does. Many hint texts are
     * posted to messageHandler rather than set directly.
     */
    private void buildItems(LayoutInflater inflater, ViewGroup container) {
        LinearLayout left;
        TextView name;
        ImageView newNote;
        TextView hint;
        LinearLayout right;
        LinearLayout clickLayout;
        TextView mode;
        LinearLayout.LayoutParams rightParams;

        // A fresh SettingItemList is made for each build. Its indexOf result for a code becomes
        // itemPosition, the prefix of every tag set on this row's hint, right layout and switch.
        this.settingItems = new SettingItemList();
        for (int i = 0, iLen = this.itemTitles.size(); i < iLen; i++) {
            String code = this.itemCodes.get(i);
            int itemPosition = this.settingItems.indexOf(code);
            // switch rows get no "more" arrow
            boolean switchItem = false;

            // add a setting view for each item
            View item = inflater.inflate(R.layout.system_setting_custom_item, container, false);
            // The whole row is clickable, and the tag set just below is what itemClickListener
            // reads back as the code.
            item.setOnClickListener(this.itemClickListener);
            clickLayout = (LinearLayout) item.findViewById(R.id.clickLayout);
            item.setTag(code);

            left = (LinearLayout) item.findViewById(R.id.left);
            name = (TextView) item.findViewById(R.id.item);
            // Titles are fitted into three quarters of the screen width minus 10dp. On a 1080px
            // screen where 10dp converts to 30px, that is 810 - 30 = 780px.
            ViewUtil.setFitTextWithColor(
                    name,
                    this.itemTitles.get(i),
                    (int) (ViewUtil.getScreenWidth(this.activity) * 3 / 4
                            - ViewUtil.dpToPx(this.activity, 10)),
                    ViewUtil.getTextSize(this.activity, this.mainTextSize, true), Color.WHITE);

            hint = (TextView) item.findViewById(R.id.hint);
            // Tags such as "4hint" and "4rightLayout" let updateHint and the click handlers find
            // these views by position without holding references. If two codes report the same
            // position they share tags, and findViewWithTag returns the first match in the tree.
            hint.setTag(itemPosition + "hint");
            right = (LinearLayout) item.findViewById(R.id.right);
            right.setTag(itemPosition + "rightLayout");

            newNote = (ImageView) item.findViewById(R.id.new_note);

            //==============================
            // switch items
            if (code.equals("Screen")
                    || code.equals("FinanceInOut")
                    || code.equals("FinanceKBar")
                    || code.equals("OfflinePushSetting")
                    || code.equals("FlashingItemNameSetting")
                    || code.equals("StockDescriptionTagSetting")
                    || code.equals("CommunityShare")
                    || code.equals("CloudListSetting")
                    || code.equals("ScreenshotSetting")
                    || code.equalsIgnoreCase("VARMODE")) {
                switchItem = true;
                SwitchButton screenMode = new SwitchButton(this.activity);
                screenMode.init();
                screenMode.setTag(itemPosition + "switchButton");
                screenMode.setGravity(Gravity.CENTER);
                // The initial state starts from SettingItemList's default for this position and is
                // replaced by the boolean stored under the code. If reading it throws, the default
                // is written under the code instead.
                boolean prefValue = false;
                prefValue = this.settingItems.getDefaultSwitch(itemPosition, this.activity);
                PreferenceStore pref = new PreferenceStore(this.activity);
                pref.open();
                try {
                    prefValue = pref.getBoolean(code, prefValue);
                } catch (Exception e) {
                    pref.putBoolean(code, prefValue);
                }
                // The switch state is set before any listener is attached in the branches below.
                // VARMODE is the exception: setupVarCheck attaches its listener and then sets the
                // switch again from its own stored value.
                if (prefValue) {
                    screenMode.turnOn();
                } else {
                    screenMode.turnOff();
                }
                // The Screen hint reflects the stored state, read again with the same default, and
                // is posted with what=3. The handler treats arg1 as the position part of the hint
                // tag, so arg1 must equal the position of the row that should show the text.
                if (code.equals("Screen")) {
                    String modeStr = "";
                    if (!pref.getBoolean("Screen", this.settingItems.getDefaultSwitch(itemPosition, this.activity))) {
                        modeStr = this.getTextProperties(this.activity).getProperty("SCREEN_MODE_OFF", "");
                    } else {
                        modeStr = this.getTextProperties(this.activity).getProperty("SCREEN_MODE_ON", "");
                    }
                    Message msg = Message.obtain();
                    msg.what = 3;
                    msg.arg1 = 7;
                    msg.obj = modeStr;
                    this.messageHandler.sendMessage(msg);

                    screenMode.setOnCheckedChangeListener(new ScreenModeSwitchListener(this, code, screenMode));
                } else if (code.equals("OfflinePushSetting")) {
                    String mesStr = "";
                    if (pref.getBoolean("OfflinePushSetting", this.settingItems.getDefaultSwitch(itemPosition, this.activity))) {
                        mesStr = this.getTextProperties(this.activity).getProperty("SYSTEM_SETTING_CUSTOM_OFFLINE_PUSH_SETTING_ON");
                    } else {
                        mesStr = this.getTextProperties(this.activity).getProperty("SYSTEM_SETTING_CUSTOM_OFFLINE_PUSH_SETTING_OFF");

                    }
                    Message msg = Message.obtain();
                    msg.what = 3;
                    msg.arg1 = 3;
                    msg.obj = mesStr;
                    this.messageHandler.sendMessage(msg);

                    screenMode.setOnCheckedChangeListener(new OfflinePushSwitchListener(this, code, screenMode));
                } else if (code.equals("FinanceInOut")) {
                    String mesStr = "";
                    if (pref.getBoolean("FinanceInOut", this.settingItems.getDefaultSwitch(itemPosition, this.activity))) {
                        mesStr = this.getTextProperties(this.activity).getProperty("SYSTEM_SETTING_FINANCE_IN_OUT_DESCRIPTION_ON", "");
                    } else {
                        mesStr = this.getTextProperties(this.activity).getProperty("SYSTEM_SETTING_FINANCE_IN_OUT_DESCRIPTION_OFF", "");
                    }
                    Message msg = Message.obtain();
                    msg.what = 3;
                    msg.arg1 = 10;
                    msg.obj = mesStr;
                    this.messageHandler.sendMessage(msg);

                    screenMode.setOnCheckedChangeListener(new InOutShowSwitchListener(this, code, screenMode));
                } else if (code.equals("FinanceKBar")) {
                    String mesStr = "";
                    if (pref.getBoolean("FinanceKBar", this.settingItems.getDefaultSwitch(itemPosition, this.activity))) {
                        mesStr = this.getTextProperties(this.activity).getProperty("SYSTEM_SETTING_FINANCE_KBAR_DESCRIPTION_ON", "");
                    } else {
                        mesStr = this.getTextProperties(this.activity).getProperty("SYSTEM_SETTING_FINANCE_KBAR_DESCRIPTION_OFF", "");
                    }
                    Message msg = Message.obtain();
                    msg.what = 3;
                    msg.arg1 = 11;
                    msg.obj = mesStr;
                    this.messageHandler.sendMessage(msg);

                    screenMode.setOnCheckedChangeListener(new KBarShowSwitchListener(this, code, screenMode));
                } else if (code.equals("StockDescriptionTagSetting")) {
                    String mesStr = "";
                    if (pref.getBoolean("StockDescriptionTagSetting",
                            this.settingItems.getDefaultSwitch(itemPosition, this.activity))) {
                        mesStr = this.getTextProperties(this.activity).getProperty("STOCK_DESCRIPTION_TAG_SETTING_ON", "");
                    } else {
                        mesStr = this.getTextProperties(this.activity).getProperty("STOCK_DESCRIPTION_TAG_SETTING_OFF", "");
                    }
                    Message msg = Message.obtain();
                    msg.what = 3;
                    msg.arg1 = 16;
                    msg.obj = mesStr;
                    this.messageHandler.sendMessage(msg);
                    final String key = code;
                    screenMode.setOnCheckedChangeListener(new SwitchButton.CheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(boolean isChecked) {
                            if (isChecked) {
                                String description;
                                description = SystemSettingCustomFragment.this.getTextProperties(SystemSettingCustomFragment.this.activity).getProperty("STOCK_DESCRIPTION_TAG_DESCRIPTION", "");
                                String title = SystemSettingCustomFragment.this.getTextProperties(SystemSettingCustomFragment.this.activity).getProperty("CONFIRM");
                                Dialog dialog = DialogHelper.createConfirmCancelDialog(
                                        SystemSettingCustomFragment.this.activity,
                                        description,
                                        title,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                SystemSettingCustomFragment.this.saveSwitchSetting("StockDescriptionTagSetting", true);
                                                Message msg = Message.obtain();
                                                msg.what = 3;
                                                msg.arg1 = 16;
                                                msg.obj = SystemSettingCustomFragment.this.getTextProperties(SystemSettingCustomFragment.this.activity).getProperty("STOCK_DESCRIPTION_TAG_SETTING_ON", "");
                                                SystemSettingCustomFragment.this.messageHandler.sendMessage(msg);
                                            }
                                        },
                                        SystemSettingCustomFragment.this.getTextProperties(SystemSettingCustomFragment.this.activity).getProperty("CANCEL"),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                screenMode.turnOff();
                                                SystemSettingCustomFragment.this.saveSwitchSetting("StockDescriptionTagSetting", false);
                                                Message msg = Message.obtain();
                                                msg.what = 3;
                                                msg.arg1 = 16;
                                                msg.obj = SystemSettingCustomFragment.this.getTextProperties(SystemSettingCustomFragment.this.activity).getProperty("STOCK_DESCRIPTION_TAG_SETTING_OFF", "");
                                                SystemSettingCustomFragment.this.messageHandler.sendMessage(msg);
                                            }
                                        },
                                        new DialogInterface.OnCancelListener() {
                                            @Override
                                            public void onCancel(DialogInterface dialog) {
                                                dialog.dismiss();
                                                screenMode.turnOff();
                                                SystemSettingCustomFragment.this.saveSwitchSetting("StockDescriptionTagSetting", false);
                                                Message msg = Message.obtain();
                                                msg.what = 3;
                                                msg.arg1 = 16;
                                                msg.obj = SystemSettingCustomFragment.this.getTextProperties(SystemSettingCustomFragment.this.activity).getProperty("STOCK_DESCRIPTION_TAG_SETTING_OFF", "");
                                                SystemSettingCustomFragment.this.messageHandler.sendMessage(msg);
                                            }
                                        }
                                );
                                dialog.show();
                            } else {
                                SystemSettingCustomFragment.this.saveSwitchSetting(key, false);
                                Message msg = Message.obtain();
                                msg.what = 3;
                                msg.arg1 = 16;
                                msg.obj = SystemSettingCustomFragment.this.getTextProperties(SystemSettingCustomFragment.this.activity).getProperty("STOCK_DESCRIPTION_TAG_SETTING_OFF", "");
                                SystemSettingCustomFragment.this.messageHandler.sendMessage(msg);
                            }
                        }
                    });

                } else if (code.equals("CloudListSetting")) {
                    pref.getBoolean("CloudListSetting", this.settingItems.getDefaultSwitch(itemPosition, this.activity));
                    String mesStr = "開啟，" + this.getTextProperties(this.activity).getProperty("CLOUD_LIST_SETTING_ON", "") + "\r\n"
                            + "關閉，" + this.getTextProperties(this.activity).getProperty("CLOUD_LIST_SETTING_OFF", "");
                    Message msg = Message.obtain();
                    msg.what = 3;
                    msg.arg1 = 30;
                    msg.arg2 = 2;
                    msg.obj = mesStr;
                    this.messageHandler.sendMessage(msg);

                    final String key = code;
                    // Each toggle writes the same value under CloudListEnable and under the row's
                    // own code, in both stores, through saveSwitchSetting.
                    screenMode.setOnCheckedChangeListener(new SwitchButton.CheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(boolean isChecked) {
                            if (isChecked) {
                                SystemSettingCustomFragment.this.saveSwitchSetting("CloudListEnable", true);
                                SystemSettingCustomFragment.this.saveSwitchSetting(key, true);
                            } else {
                                SystemSettingCustomFragment.this.saveSwitchSetting("CloudListEnable", false);
                                SystemSettingCustomFragment.this.saveSwitchSetting(key, false);
                            }
                        }
                    });
                } else if (code.equals("FlashingItemNameSetting")) {
                    String mesStr = "";
                    if (pref.getBoolean("FlashingItemNameSetting", this.settingItems.getDefaultSwitch(itemPosition, this.activity))) {
                        mesStr = this.getTextProperties(this.activity).getProperty("FLASHING_NAME_COLUMN_ON", "");
                    } else {
                        mesStr = this.getTextProperties(this.activity).getProperty("FLASHING_NAME_COLUMN_OFF", "");
                    }
                    Message msg = Message.obtain();
                    msg.what = 3;
                    msg.arg1 = 13;
                    msg.obj = mesStr;
                    this.messageHandler.sendMessage(msg);

                    screenMode.setOnCheckedChangeListener(new FlashingNameSwitchListener(this, code, screenMode));
                } else if (code.equals("CommunityShare")) {
                    newNote.setVisibility(View.VISIBLE);
                    newNote.setImageResource(R.drawable.ic_newnote);
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) newNote.getLayoutParams();
                    lp.width = ((int) ViewUtil.getScreenWidth(this.activity)) / 10;
                    newNote.setLayoutParams(lp);
                    hint.setVisibility(View.GONE);
                    name.setMinHeight((int) ViewUtil.dpToPx(this.activity, 32));
                    name.setGravity(Gravity.CENTER_VERTICAL);
                    // The listener writes only to PreferenceStore, under
                    // SettingKeys.COMMUNITY_SHARE rather than through saveSwitchSetting. It then
                    // tells the event callback to enable or disable sharing.
                    screenMode.setOnCheckedChangeListener(new SwitchButton.CheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(boolean isChecked) {
                            PreferenceStore pref = new PreferenceStore(SystemSettingCustomFragment.this.activity);
                            pref.open();
                            pref.putBoolean(SettingKeys.COMMUNITY_SHARE, isChecked);

                            if (isChecked) {
                                SystemSettingCustomFragment.this.eventCallback.enableCommunityShare();
                            } else {
                                SystemSettingCustomFragment.this.eventCallback.disableCommunityShare();
                            }
                        }
                    });

                } else if (code.equalsIgnoreCase("VARMODE")) {
                    // The VARMODE switch is driven by the LOGIN_VAR_CHECK record rather than by
                    // the boolean read above; see setupVarCheck.
                    this.setupVarCheck(hint, newNote, screenMode, code, this.messageHandler, item);
                } else if (code.equals("ScreenshotSetting")) {
                    String mesStr = "";
                    if (pref.getBoolean(SettingKeys.SCREENSHOT, this.settingItems.getDefaultSwitch(itemPosition, this.activity))) {
                        mesStr = this.getTextProperties(this.activity).getProperty("SCREENSHOT_ON", "");
                    } else {
                        mesStr = this.getTextProperties(this.activity).getProperty("SCREENSHOT_OFF", "");
                    }
                    Message msg = Message.obtain();
                    msg.what = 3;
                    msg.arg1 = 36;
                    msg.obj = mesStr;
                    this.messageHandler.sendMessage(msg);

                    final String key = code;
                    screenMode.setOnCheckedChangeListener(new SwitchButton.CheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(boolean isChecked) {
                            // Turning on clears FLAG_SECURE on the activity window, which allows
                            // screenshots. Turning off sets it, which blocks screenshots of the
                            // window. The matching hint is posted in both cases.
                            if (isChecked) {
                                SystemSettingCustomFragment.this.saveSwitchSetting("screenshotOn", true);
                                SystemSettingCustomFragment.this.saveSwitchSetting(key, true);
                                SystemSettingCustomFragment.this.activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);

                                Message msg = Message.obtain();
                                msg.what = 3;
                                msg.arg1 = 36;
                                msg.obj = SystemSettingCustomFragment.this.getTextProperties(SystemSettingCustomFragment.this.activity).getProperty("SCREENSHOT_ON", "");
                                SystemSettingCustomFragment.this.messageHandler.sendMessage(msg);
                            } else {
                                SystemSettingCustomFragment.this.saveSwitchSetting("screenshotOn", false);
                                SystemSettingCustomFragment.this.saveSwitchSetting(key, false);
                                SystemSettingCustomFragment.this.activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                                        WindowManager.LayoutParams.FLAG_SECURE);

                                Message msg = Message.obtain();
                                msg.what = 3;
                                msg.arg1 = 36;
                                msg.obj = SystemSettingCustomFragment.this.getTextProperties(SystemSettingCustomFragment.this.activity).getProperty("SCREENSHOT_OFF", "");
                                SystemSettingCustomFragment.this.messageHandler.sendMessage(msg);
                            }
                        }
                    });

                }
                // The switch fills the right layout. Switch rows get no arrow afterwards because
                // switchItem is true.
                right.addView(screenMode, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            }
            //==============================
            // ShowMode
            else if (code.equals("ShowMode")) {
                newNote.setVisibility(View.VISIBLE);
                newNote.setImageResource(R.drawable.ic_newnote);
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) newNote.getLayoutParams();
                lp.width = ((int) ViewUtil.getScreenWidth(this.activity)) / 10;
                newNote.setLayoutParams(lp);
                hint.setVisibility(View.GONE);
                rightParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT);
                rightParams.leftMargin = (int) ViewUtil.dpToPx(this.activity, 5);
                mode = new TextView(this.activity);
                mode.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                mode.setTextColor(0xFF00B4FF);
                mode.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        ViewUtil.dpToPx(this.activity, 14));

                // The key is built from GlobalConfig.showMode as it is during this build. A later
                // change of mode only shows here once the rows are built again.
                String modeString = this.getTextProperties(this.activity).getProperty(code + '_' + GlobalConfig.showMode, "");
                mode.setText(modeString);
                right.addView(mode, rightParams);
            }

            //==============================
            // ShowModeOld
            else if (code.equals("ShowModeOld")) {
                hint.setVisibility(View.GONE);

                // left gets fresh RelativeLayout params with wrap-content width and match-parent
                // height, so the title takes only its own width next to the choices.
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) left.getLayoutParams();
                left.setLayoutParams(new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT));
                rightParams = (LinearLayout.LayoutParams) ((LinearLayout) item.findViewWithTag(itemPosition + "rightLayout")).getLayoutParams();
                LinearLayout.LayoutParams modeParams = new LinearLayout.LayoutParams(
                        0,
                        LinearLayout.LayoutParams.MATCH_PARENT);
                modeParams.weight = 1;
                modeParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
                modeParams.weight = 1;

                final TextView chMode0 = new TextView(this.activity);
                ViewUtil.setFitTextWithColor(chMode0, this.getTextProperties(this.activity).getProperty("ShowMode_0"),
                        (int) (ViewUtil.getScreenWidth(activity) / 4), this.mainTextSize, Color.WHITE);
                chMode0.setTextSize(16);
                chMode0.setGravity(Gravity.CENTER);
                chMode0.setTag("ShowMode_0");
                // A tap recolours the four labels by finding them under this row's rightLayout
                // tag. It then stores the mode as ShowMode in PreferenceStore and in
                // GlobalConfig.showMode. Leaving mode 3 also re-sends the SystemSettingCustom
                // event with Back=false, because buildItems reads showMode when deciding on
                // arrows; moving among modes 0 to 2 only stores the value.
                chMode0.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Each lookup is null-checked before the cast, so a label missing from the
                        // right layout is skipped rather than throwing.
                        if (item.findViewWithTag(itemPosition + "rightLayout").findViewWithTag("ShowMode_0") != null) {
                            ((TextView) ((LinearLayout) item.findViewWithTag(itemPosition + "rightLayout")).findViewWithTag("ShowMode_0")).setTextColor(Color.CYAN);
                        }
                        if (item.findViewWithTag(itemPosition + "rightLayout").findViewWithTag("ShowMode_1") != null) {
                            ((TextView) ((LinearLayout) item.findViewWithTag(itemPosition + "rightLayout")).findViewWithTag("ShowMode_1")).setTextColor(Color.WHITE);
                        }
                        if (item.findViewWithTag(itemPosition + "rightLayout").findViewWithTag("ShowMode_2") != null) {
                            ((TextView) ((LinearLayout) item.findViewWithTag(itemPosition + "rightLayout")).findViewWithTag("ShowMode_2")).setTextColor(Color.WHITE);
                        }
                        if (item.findViewWithTag(itemPosition + "rightLayout").findViewWithTag("ShowMode_3") != null) {
                            ((TextView) ((LinearLayout) item.findViewWithTag(itemPosition + "rightLayout")).findViewWithTag("ShowMode_3")).setTextColor(Color.WHITE);
                        }
                        PreferenceStore pref = new PreferenceStore(SystemSettingCustomFragment.this.activity);
                        pref.open();
                        if (GlobalConfig.showMode == 3) {
                            pref.putInt("ShowMode", 0);
                            GlobalConfig.showMode = 0;
                            // reopen the setting page
                            Bundle param = new Bundle();
                            param.putString("FunctionType", "EventManager");
                            param.putString("FunctionEvent", "SystemSettingCustom");
                            // config is an inherited field and may be null. It is created on
                            // demand so Back can be set before it is passed as the Config bundle.
                            if (SystemSettingCustomFragment.this.config == null) {
                                SystemSettingCustomFragment.this.config = new Bundle();
                            }
                            SystemSettingCustomFragment.this.config.putBoolean("Back", false);
                            param.putBundle("Config", SystemSettingCustomFragment.this.config);
                            SystemSettingCustomFragment.this.eventCallback.doFunctionEvent(param);
                        } else {
                            pref.putInt("ShowMode", 0);
                            GlobalConfig.showMode = 0;
                        }

                    }
                });
                right.addView(chMode0, modeParams);

                TextView divide0 = new TextView(this.activity);
                divide0.setText("|");
                divide0.setTextColor(Color.WHITE);
                right.addView(divide0);

                final TextView chMode1 = new TextView(this.activity);
                ViewUtil.setFitTextWithColor(chMode1, this.getTextProperties(this.activity).getProperty("ShowMode_1"),
                        (int) (ViewUtil.getScreenWidth(activity) / 4), this.mainTextSize, Color.WHITE);
                chMode1.setTextSize(16);
                chMode1.setGravity(Gravity.CENTER);
                chMode1.setTag("ShowMode_1");
                // Same as the mode 0 handler, but it selects mode 1 and highlights the second
                // label.
                chMode1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (item.findViewWithTag(itemPosition + "rightLayout").findViewWithTag("ShowMode_0") != null) {
                            ((TextView) ((LinearLayout) item.findViewWithTag(itemPosition + "rightLayout")).findViewWithTag("ShowMode_0")).setTextColor(Color.WHITE);
                        }
                        if (item.findViewWithTag(itemPosition + "rightLayout").findViewWithTag("ShowMode_1") != null) {
                            ((TextView) ((LinearLayout) item.findViewWithTag(itemPosition + "rightLayout")).findViewWithTag("ShowMode_1")).setTextColor(Color.CYAN);
                        }
                        if (item.findViewWithTag(itemPosition + "rightLayout").findViewWithTag("ShowMode_2") != null) {
                            ((TextView) ((LinearLayout) item.findViewWithTag(itemPosition + "rightLayout")).findViewWithTag("ShowMode_2")).setTextColor(Color.WHITE);
                        }
                        if (item.findViewWithTag(itemPosition + "rightLayout").findViewWithTag("ShowMode_3") != null) {
                            ((TextView) ((LinearLayout) item.findViewWithTag(itemPosition + "rightLayout")).findViewWithTag("ShowMode_3")).setTextColor(Color.WHITE);
                        }

                        PreferenceStore pref = new PreferenceStore(SystemSettingCustomFragment.this.activity);
                        pref.open();
                        if (GlobalConfig.showMode == 3) {
                            pref.putInt("ShowMode", 1);
                            GlobalConfig.showMode = 1;

                            Bundle param = new Bundle();
                            param.putString("FunctionType", "EventManager");
                            param.putString("FunctionEvent", "SystemSettingCustom");
                            if (SystemSettingCustomFragment.this.config == null) {
                                SystemSettingCustomFragment.this.config = new Bundle();
                            }
                            SystemSettingCustomFragment.this.config.putBoolean("Back", false);
                            param.putBundle("Config", SystemSettingCustomFragment.this.config);
                            SystemSettingCustomFragment.this.eventCallback.doFunctionEvent(param);
                        } else {
                            pref.putInt("ShowMode", 1);
                            GlobalConfig.showMode = 1;
                        }

                    }
                });
                right.addView(chMode1, modeParams);

                TextView divide1 = new TextView(this.activity);
                divide1.setText("|");
                divide1.setTextColor(Color.WHITE);
                right.addView(divide1);


                final TextView chMode2 = new TextView(this.activity);
                ViewUtil.setFitTextWithColor(chMode2, this.getTextProperties(this.activity).getProperty("ShowMode_2"),
                        (int) (ViewUtil.getScreenWidth(activity) / 4), this.mainTextSize, Color.WHITE);
                chMode2.setGravity(Gravity.CENTER);
                chMode2.setTextSize(16);
                chMode2.setTag("ShowMode_2");
                // Same as the mode 0 handler, but it selects mode 2 and highlights the third
                // label.
                chMode2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (item.findViewWithTag(itemPosition + "rightLayout").findViewWithTag("ShowMode_0") != null) {
                            ((TextView) ((LinearLayout) item.findViewWithTag(itemPosition + "rightLayout")).findViewWithTag("ShowMode_0")).setTextColor(Color.WHITE);
                        }
                        if (item.findViewWithTag(itemPosition + "rightLayout").findViewWithTag("ShowMode_1") != null) {
                            ((TextView) ((LinearLayout) item.findViewWithTag(itemPosition + "rightLayout")).findViewWithTag("ShowMode_1")).setTextColor(Color.WHITE);
                        }
                        if (item.findViewWithTag(itemPosition + "rightLayout").findViewWithTag("ShowMode_2") != null) {
                            ((TextView) ((LinearLayout) item.findViewWithTag(itemPosition + "rightLayout")).findViewWithTag("ShowMode_2")).setTextColor(Color.CYAN);
                        }
                        if (item.findViewWithTag(itemPosition + "rightLayout").findViewWithTag("ShowMode_3") != null) {
                            ((TextView) ((LinearLayout) item.findViewWithTag(itemPosition + "rightLayout")).findViewWithTag("ShowMode_3")).setTextColor(Color.WHITE);
                        }

                        PreferenceStore pref = new PreferenceStore(SystemSettingCustomFragment.this.activity);
                        pref.open();
                        if (GlobalConfig.showMode == 3) {
                            pref.putInt("ShowMode", 2);
                            GlobalConfig.showMode = 2;

                            Bundle param = new Bundle();
                            param.putString("FunctionType", "EventManager");
                            param.putString("FunctionEvent", "SystemSettingCustom");
                            if (SystemSettingCustomFragment.this.config == null) {
                                SystemSettingCustomFragment.this.config = new Bundle();
                            }
                            SystemSettingCustomFragment.this.config.putBoolean("Back", false);
                            param.putBundle("Config", SystemSettingCustomFragment.this.config);
                            SystemSettingCustomFragment.this.eventCallback.doFunctionEvent(param);
                        } else {
                            pref.putInt("ShowMode", 2);
                            GlobalConfig.showMode = 2;
                        }

                    }
                });
                right.addView(chMode2, modeParams);

                TextView divide2 = new TextView(this.activity);
                divide2.setText("|");
                divide2.setTextColor(Color.WHITE);
                right.addView(divide2);

                final TextView chMode3 = new TextView(this.activity);
                ViewUtil.setFitTextWithColor(chMode3, this.getTextProperties(this.activity).getProperty("ShowMode_3"),
                        (int) (ViewUtil.getScreenWidth(activity) / 4), this.mainTextSize, Color.WHITE);
                chMode3.setGravity(Gravity.CENTER);
                chMode3.setTextSize(16);
                chMode3.setTag("ShowMode_3");
                // Mode 3 is the reverse case: the event is re-sent only when the previous mode was
                // not 3, and choosing 3 again just stores it.
                chMode3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (item.findViewWithTag(itemPosition + "rightLayout").findViewWithTag("ShowMode_0") != null) {
                            ((TextView) ((LinearLayout) item.findViewWithTag(itemPosition + "rightLayout")).findViewWithTag("ShowMode_0")).setTextColor(Color.WHITE);
                        }
                        if (item.findViewWithTag(itemPosition + "rightLayout").findViewWithTag("ShowMode_1") != null) {
                            ((TextView) ((LinearLayout) item.findViewWithTag(itemPosition + "rightLayout")).findViewWithTag("ShowMode_1")).setTextColor(Color.WHITE);
                        }
                        if (item.findViewWithTag(itemPosition + "rightLayout").findViewWithTag("ShowMode_2") != null) {
                            ((TextView) ((LinearLayout) item.findViewWithTag(itemPosition + "rightLayout")).findViewWithTag("ShowMode_2")).setTextColor(Color.WHITE);
                        }
                        if (item.findViewWithTag(itemPosition + "rightLayout").findViewWithTag("ShowMode_3") != null) {
                            ((TextView) ((LinearLayout) item.findViewWithTag(itemPosition + "rightLayout")).findViewWithTag("ShowMode_3")).setTextColor(Color.CYAN);
                        }

                        PreferenceStore pref = new PreferenceStore(SystemSettingCustomFragment.this.activity);
                        pref.open();
                        if (GlobalConfig.showMode != 3) {
                            pref.putInt("ShowMode", 3);
                            GlobalConfig.showMode = 3;

                            Bundle param = new Bundle();
                            param.putString("FunctionType", "EventManager");
                            param.putString("FunctionEvent", "SystemSettingCustom");
                            if (SystemSettingCustomFragment.this.config == null) {
                                SystemSettingCustomFragment.this.config = new Bundle();
                            }
                            SystemSettingCustomFragment.this.config.putBoolean("Back", false);
                            param.putBundle("Config", SystemSettingCustomFragment.this.config);
                            SystemSettingCustomFragment.this.eventCallback.doFunctionEvent(param);
                        } else {
                            pref.putInt("ShowMode", 3);
                            GlobalConfig.showMode = 3;
                        }

                    }
                });
                right.addView(chMode3, modeParams);

                // The initial highlight follows GlobalConfig.showMode. A value outside 0 to 3
                // leaves all four labels white, the colour given by setFitTextWithColor.
                if (GlobalConfig.showMode == 0) {
                    chMode0.setTextColor(Color.CYAN);
                    chMode1.setTextColor(Color.WHITE);
                    chMode2.setTextColor(Color.WHITE);
                    chMode3.setTextColor(Color.WHITE);
                } else if (GlobalConfig.showMode == 1) {
                    chMode0.setTextColor(Color.WHITE);
                    chMode1.setTextColor(Color.CYAN);
                    chMode2.setTextColor(Color.WHITE);
                    chMode3.setTextColor(Color.WHITE);
                } else if (GlobalConfig.showMode == 2) {
                    chMode0.setTextColor(Color.WHITE);
                    chMode1.setTextColor(Color.WHITE);
                    chMode2.setTextColor(Color.CYAN);
                    chMode3.setTextColor(Color.WHITE);
                } else if (GlobalConfig.showMode == 3) {
                    chMode0.setTextColor(Color.WHITE);
                    chMode1.setTextColor(Color.WHITE);
                    chMode2.setTextColor(Color.WHITE);
                    chMode3.setTextColor(Color.CYAN);
                }

                // only the configured modes are shown
                if (!GlobalConfig.showModeType.equals("99")){

                    if (GlobalConfig.showModeList != null && GlobalConfig.showModeList.length > 1) {

                        divide0.setVisibility(View.GONE);
                        chMode0.setVisibility(View.GONE);
                        chMode1.setVisibility(View.GONE);
                        divide1.setVisibility(View.GONE);
                        chMode2.setVisibility(View.GONE);
                        divide2.setVisibility(View.GONE);
                        chMode3.setVisibility(View.GONE);


                        // Entries outside 0 to 3 match no label and are ignored; duplicate entries
                        // just set the same view visible again.
                        for (int j = 0, length = GlobalConfig.showModeList.length; j < length; j++) {
                            if (GlobalConfig.showModeList[j] == 0) {
                                chMode0.setVisibility(View.VISIBLE);
                            }
                            if (GlobalConfig.showModeList[j] == 1) {
                                chMode1.setVisibility(View.VISIBLE);
                            }
                            if (GlobalConfig.showModeList[j] == 2) {
                                chMode2.setVisibility(View.VISIBLE);
                            }
                            if (GlobalConfig.showModeList[j] == 3) {
                                chMode3.setVisibility(View.VISIBLE);
                            }
                        }

                    } else {
                        item.setVisibility(View.GONE);
                    }
                }
            }
            //==============================
            else if (code.equals("MobileAuthorize")) {
                // The authorization description is posted as a fixed hint for this row, read from
                // textProperties without a per-row default.
                String des = this.textProperties.getProperty("MOBILE_AUTHORIZE_DESCRIPTION", "");
                Message msg = Message.obtain();
                msg.what = 3;
                msg.arg1 = 12;
                msg.obj = des;
                this.messageHandler.sendMessage(msg);
            }
            else if (code.equals("CSCenter")) {
                // The customer centre row shows only its title. Its tap is routed by a substring
                // test in the click listener.
                hint.setVisibility(View.GONE);
            }
            else if (
                    code.equals(SettingKeys.PRIVACY_POLICY)
                            || code.equals("AutoLogout")
                            || code.equals("CertificationNoticeMessage")
                            || code.equals("WatchTradeAccount")
                            || code.equals("DownloadCustomFonts")
                            || code.equals("FBSChangeTheme")
            ) {
                hint.setVisibility(View.GONE);
            } else {
                // Other codes show a hint only when the string stored under the code is non-empty,
                // falling back to the position's default text when nothing is stored. An empty
                // value hides the hint and skips all the special cases below.
                PreferenceStore pref = new PreferenceStore(this.activity);
                pref.open();
                if (pref.getString(code, this.settingItems.getDefaultText(itemPosition, this.activity)).equals("")) {
                    hint.setVisibility(View.GONE);
                } else {
                    hint.setVisibility(View.VISIBLE);
                    // The charge label comes from the number saved under "charge" through
                    // SharedPreferenceUtil. Values 1 to 5 select that entry of chargeTypes, and
                    // anything else, including nothing saved, selects entry 0. Example: a stored
                    // "3" posts chargeTypes[3]. A non-numeric value makes Integer.parseInt throw
                    // NumberFormatException.
                    if (code.equals("Charge")) {
                        String chargeKey = "Charge";
                        pref.getString(chargeKey, "INTERNET");
                        String chargeHint = this.getTextProperties(this.activity).getProperty("INTERNET");
                        int index = 0;
                        if (SharedPreferenceUtil.load(this.activity, "charge") != null
                                && !SharedPreferenceUtil.load(this.activity, "charge").equals("")) {
                            index = Integer.parseInt(SharedPreferenceUtil.load(this.activity, "charge"));
                        }
                        if (index == 1) {
                            chargeHint = this.chargeTypes[1];
                        } else if (index == 2) {
                            chargeHint = this.chargeTypes[2];
                        } else if (index == 3) {
                            chargeHint = this.chargeTypes[3];
                        } else if (index == 4) {
                            chargeHint = this.chargeTypes[4];
                        } else if (index == 5) {
                            chargeHint = this.chargeTypes[5];
                        } else {
                            chargeHint = this.chargeTypes[0];
                        }

                        Message msg = Message.obtain();
                        msg.what = 3;
                        msg.arg1 = 8;
                        msg.obj = chargeHint;
                        this.messageHandler.sendMessage(msg);
                    } else if (code.equals("OrderSetup") || "WEARSUPPORTCHECK".equals(code)) {
                        // no hint text for these items
                    } else if (code.equals("DownloadSystem")) {
                        // The running version is saved under DownloadSystem on every build. The
                        // posted hint is the current-version label followed by that version, and
                        // arg1 here is the row's own itemPosition.
                        String version = GlobalConfig.getVersionName();
                        pref.putString(code, version);
                        String hintStr = this.getTextProperties(this.activity).getProperty("SYSTEM_SETTING_CUSTOM_CURRENT_VERSION", "目前軟體版本:") + version;
                        Message msg = Message.obtain();
                        msg.what = 3;
                        msg.arg1 = itemPosition;
                        msg.obj = hintStr;
                        this.messageHandler.sendMessage(msg);

                    } else if (code.indexOf("SecuritiesTel:") > -1) {
                        String info = code.substring(code.indexOf("0"));
                        ViewUtil.setFitText(
                                hint,
                                info,
                                (int) (ViewUtil.getScreenWidth(this.activity) * 3 / 4
                                        - ViewUtil.dpToPx(this.activity, 10)),
                                ViewUtil.getTextSize(this.activity, this.hintTextSize, true));
                    } else if (code.equals("PushMessageSetting")) {
                        // The push row's hint comes from the live PushManager state, not from a
                        // stored string, so it follows the setting even if nothing was saved under
                        // the code.
                        PushManager fm = PushManager.getInstance();
                        String isOn = "";
                        if (fm.isPushEnabled()) {
                            isOn = this.textProperties.getProperty("SYSTEM_SETTING_DEFAULT_PUSHMESSAGESETTING_ON", "");
                        } else {
                            isOn = this.textProperties.getProperty("SYSTEM_SETTING_DEFAULT_PUSHMESSAGESETTING_OFF", "");
                        }
                        ViewUtil.setFitText(
                                hint,
                                isOn,
                                (int) (ViewUtil.getScreenWidth(this.activity) * 3 / 4
                                        - ViewUtil.dpToPx(this.activity, 10)),
                                ViewUtil.getTextSize(this.activity, this.hintTextSize, true));
                    } else {
                        // The plain case shows the stored string, or the default text for the
                        // position, fitted into the same 3/4-width-minus-10dp space as the title.
                        ViewUtil.setFitText(
                                hint,
                                pref.getString(code, this.settingItems.getDefaultText(itemPosition, this.activity)),
                                (int) (ViewUtil.getScreenWidth(this.activity) * 3 / 4
                                        - ViewUtil.dpToPx(this.activity, 10)),
                                ViewUtil.getTextSize(this.activity, this.hintTextSize, true));
                    }
                }
            }
            // Non-switch rows get a 15dp right arrow unless showMode is 3, in which case no row
            // gets one. The arrow is appended after anything already added to the right layout, so
            // it sits at the far end.
            if (!switchItem && GlobalConfig.showMode != 3) {
                LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(
                        (int) ViewUtil.dpToPx(this.activity, 15),
                        (int) ViewUtil.dpToPx(this.activity, 15));
                imageParams.gravity = Gravity.CENTER;
                ImageView more = new ImageView(this.activity);
                more.setScaleType(ImageView.ScaleType.FIT_XY);
                more.setImageResource(R.drawable.btn_more_right);
                ((LinearLayout) item.findViewWithTag(itemPosition + "rightLayout")).addView(more,
                        imageParams);
            }
            // The row is added last, after its messages were posted. sendMessage only queues them,
            // so the handler runs them on a later turn of the looper, when this row is already in
            // itemContainer and its hint tag can be found.
            this.itemContainer.addView(item);
        }
    }

    /**
     * Both sizes come from dimension resources through FunctionUtil. onCreate must call this
     * before the view is built.
     */
    private void loadTextSizes() {
        // setup font sizes
        this.mainTextSize = FunctionUtil.getDimensionSize(this.activity, R.dimen.system_setting_custom_main_text_size);
        this.hintTextSize = FunctionUtil.getDimensionSize(this.activity, R.dimen.system_setting_custom_hint_text_size);
        FunctionUtil.getColor(this.activity, R.color.system_setting_custom_new_version_text_color);
    }

    /**
     * Shows msg in the hint view tagged "<itemPosition>hint" inside itemContainer, or hides that
     * view when msg is null or empty. width is a flag, not pixels: 2 fits the text into 1.7 times
     * three quarters of the screen width (1377px on a 1080px screen), and any other value into
     * three quarters (810px). If no view has the tag, the call on the null result throws.
     */
    private void updateHint(int itemPosition, int width, String msg) {
        if (TextUtils.isEmpty(msg)) {
            ((TextView) this.itemContainer.findViewWithTag(itemPosition + "hint")).setVisibility(View.GONE);
        } else {
            ((TextView) this.itemContainer.findViewWithTag(itemPosition + "hint")).setVisibility(View.VISIBLE);
            // The size passed here is hintTextSize converted with dpToPx, while buildItems sizes
            // hints with ViewUtil.getTextSize.
            if (width == 2) {
                ViewUtil.setFitText((TextView) this.itemContainer.findViewWithTag(itemPosition + "hint"),
                        msg,
                        (int) (ViewUtil.getScreenWidth(this.activity) * 3 / 4 * 1.7),
                        ViewUtil.dpToPx(this.activity, this.hintTextSize));
            } else {
                ViewUtil.setFitText((TextView) this.itemContainer.findViewWithTag(itemPosition + "hint"),
                        msg,
                        (int) (ViewUtil.getScreenWidth(this.activity) * 3 / 4),
                        ViewUtil.dpToPx(this.activity, this.hintTextSize));
            }
        }
    }

    /**
     * Used for every what=3 message whose arg2 is not 2. Message.obtain leaves arg2 at 0 unless it
     * is set.
     */
    private void updateHintDefault(int itemPosition, String msg) {
        this.updateHint(itemPosition, 0, msg);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Callback handler created along with the fragment, on that thread's looper, so queued
     * messages run after the current work returns. what 1 and 2 hide and show the progress dialog.
     * what 3 updates a hint, with arg1 as row position, arg2 == 2 selecting the wide layout and
     * obj as text, then hides the progress dialog. Other what values return false.
     */
    Handler messageHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    SystemSettingCustomFragment.this.eventCallback.dismissProgressDialog();
                    return true;
                case 2:
                    SystemSettingCustomFragment.this.eventCallback.showProgressDialog();
                    return true;
                case 3:
                    if (msg.arg2 == 2) {
                        SystemSettingCustomFragment.this.updateHint(msg.arg1, msg.arg2, (String) msg.obj);
                    } else {
                        SystemSettingCustomFragment.this.updateHintDefault(msg.arg1, (String) msg.obj);
                    }
                    // Hiding the progress dialog here closes the one shown by the phone dialogs'
                    // Confirm buttons once their hint update is processed.
                    SystemSettingCustomFragment.this.eventCallback.dismissProgressDialog();
                    return true;

            }
            return false;
        }
    });


    /**
     * Reads the LOGIN_VAR_CHECK bytes from DatabaseUtil and converts them with
     * CryptoUtil.bytesToString. The record counts as set only when the result is exactly "1";
     * missing or empty bytes count as not set. The switch is shown on when the record is not "1"
     * and off when it is, and a toggle writes the opposite digit: on stores "0", off stores "1".
     * Each toggle also saves the boolean under the row code and posts a PHONE_VAR message as hint.
     */
    protected void setupVarCheck(final TextView hint, ImageView newNote, final SwitchButton screenMode, final String code, final Handler mHandler, final View item) {
        byte[] savedState = DatabaseUtil.readBytes(this.getActivity(), "LOGIN_VAR_CHECK");
        String varCheckSetting = null;
        if (savedState != null && savedState.length > 0) {
            varCheckSetting = CryptoUtil.bytesToString(savedState);
        }

        // TextUtils.isEmpty is checked first, so a null varCheckSetting never reaches equals.
        final boolean isChecked = !TextUtils.isEmpty(varCheckSetting) && varCheckSetting.equals("1");
        final String key = code;
        screenMode.setOnCheckedChangeListener(new SwitchButton.CheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean checked) {
                SystemSettingCustomFragment.this.saveSwitchSetting(key, checked);

                String msg = "";
                if (checked) {
                    msg = TradeManager.tradeSession.getMessage("PHONE_VAR_ON");
                    DatabaseUtil.writeBytes(getActivity(), "LOGIN_VAR_CHECK", (new String("0")).getBytes());
                } else {
                    msg = TradeManager.tradeSession.getMessage("PHONE_VAR_OFF");
                    DatabaseUtil.writeBytes(getActivity(), "LOGIN_VAR_CHECK", (new String("1")).getBytes());
                }

                // obtainMessage(3, 34, -1, msg) sets what, arg1, arg2 and obj in that order. arg2
                // -1 makes the handler use the default hint width.
                mHandler.sendMessage(mHandler.obtainMessage(3, 34, -1, msg));
            }
        });


        // The listener is already attached when the state is set here.
        if (!isChecked) {
            screenMode.turnOn();
        } else {
            screenMode.turnOff();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // scrollView is assigned in onCreateView, so this reads the offset of the current view.
        this.scrollPosition = this.scrollView.getScrollY();
    }

    /**
     * Writes the value to both stores: as a boolean in PreferenceStore and as the text "true" or
     * "false" through SharedPreferenceUtil. Example: saveSwitchSetting("CloudListEnable", false)
     * stores false and "false". buildItems reads the switch state back with
     * PreferenceStore.getBoolean.
     */
    protected void saveSwitchSetting(String key, boolean value) {
        PreferenceStore pref = new PreferenceStore(this.activity);
        pref.open();
        pref.putBoolean(key, value);
        SharedPreferenceUtil.save(this.activity, key, Boolean.toString(value));
    }

    /**
     * Shared by every row. The row's tag is its code and selects one branch, tested in order:
     * exact matches come first, and the substring tests for SecuritiesTel: and CSCenter come
     * later, so an earlier exact match takes precedence. A code with no branch does nothing.
     */
    private OnClickListener itemClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            String code = (String) v.getTag();
            // TradeManager.tradeInfoDialog may consume the click first; a true result skips all
            // routing below.
            if (TradeManager.tradeInfoDialog.interceptEvent(SystemSettingCustomFragment.this.activity, "SystemSettingCustom", "onMenuItemClick", code)) {
                return;
            }
            // The ShowMode row opens its own page with IsFromSetting set in the config.
            if (code.equals("ShowMode")) {

                Bundle param = new Bundle();
                param.putString("FunctionType", "EventManager");
                param.putString("FunctionEvent", "ShowMode");

                Bundle config = new Bundle();
                config.putBoolean("IsFromSetting", true);
                param.putBundle("Config", config);

                SystemSettingCustomFragment.this.eventCallback.doFunctionEvent(param);

            } else if (code.equals("CSTel")) {

                // Dials the stored CSTel number. When none is stored, it falls back to
                // SettingItemList's default text for position 0 rather than for the CSTel row's
                // position. The same number is then saved under SERVICE_TEL and CSTel in both
                // stores.
                PreferenceStore pref = new PreferenceStore(SystemSettingCustomFragment.this.activity);
                pref.open();
                String tempDefault = SystemSettingCustomFragment.this.settingItems.getDefaultText(0, SystemSettingCustomFragment.this.activity);
                tempDefault = pref.getString("CSTel", tempDefault);

                NetworkUtil.dial(SystemSettingCustomFragment.this.activity, tempDefault);
                pref.putString("SERVICE_TEL", tempDefault);
                SharedPreferenceUtil.save(SystemSettingCustomFragment.this.activity, "SERVICE_TEL", tempDefault);
                pref.putString("CSTel", tempDefault);
                SharedPreferenceUtil.save(SystemSettingCustomFragment.this.activity, "CSTel", tempDefault);

            } else if (code.equals("OrderTel")) {
                // Opens a dialog with one phone field, whose width is the screen width minus 40dp
                // and 30dp. Input is formatted with the KEY_IN_RULE8 and INPUT_RULE8 rules, and
                // Confirm saves the text.
                Activity activity = SystemSettingCustomFragment.this.activity;
                LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                final View phoneView = layoutInflater.inflate(R.layout.item_phone_setting, null);
                ((DratetoEditText) phoneView.findViewById(R.id.editText)).getLayoutParams().width = (int) (ViewUtil.getScreenWidth(SystemSettingCustomFragment.this.activity) - ViewUtil.dpToPx(activity, 40) - ViewUtil.dpToPx(SystemSettingCustomFragment.this.activity, 30));
                EditText etPhoneNumber = ((DratetoEditText) phoneView.findViewById(R.id.editText));
                etPhoneNumber.setHint(SystemSettingCustomFragment.this.getTextProperties(SystemSettingCustomFragment.this.activity).getProperty("SYSTEM_SETTING_PLEASE_INPUT_PHONE_NUMBER", "請輸入電話號碼"));

                ((DratetoEditText) phoneView.findViewById(R.id.editText)).addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    // phoneInputEditing guards against the watcher's own replacement. A user edit
                    // sets the flag and stores the formatted text. afterTextChanged then replaces
                    // the whole text, which runs onTextChanged again with the flag set and clears
                    // it, so the nested afterTextChanged does nothing. Emptying the field resets
                    // the flag.
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                        if (TextUtils.isEmpty(s.toString())) {
                            SystemSettingCustomFragment.this.phoneInputEditing = false;
                            return;
                        }

                        if (!phoneInputEditing) {
                            phoneInputEditing = true;

                            String keyInRule8 = PropertyLoader.getConfig(SystemSettingCustomFragment.this.activity).getProperty("KEY_IN_RULE8"),
                                    inRule8 = PropertyLoader.getConfig(SystemSettingCustomFragment.this.activity).getProperty("INPUT_RULE8");
                            orderTelText = InputRuleUtil.format(s.toString(), keyInRule8, inRule8);

                        } else {
                            SystemSettingCustomFragment.this.phoneInputEditing = false;
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                        // Runs only after a user edit. The whole range is replaced with
                        // orderTelText, and the cursor is then moved to the end of the formatted
                        // text.
                        if (SystemSettingCustomFragment.this.phoneInputEditing) {
                            int length = s.toString().length();
                            s.replace(0, length, SystemSettingCustomFragment.this.orderTelText);
                            ((DratetoEditText) phoneView.findViewById(R.id.editText)).setSelection(SystemSettingCustomFragment.this.orderTelText.length());
                        }
                    }
                });

                // The dialog title comes from itemValues, so OrderTel must be a configured item; a
                // null entry would throw on toString().
                Dialog dialog = DialogHelper.createViewDialog(
                        SystemSettingCustomFragment.this.activity,
                        (String) SystemSettingCustomFragment.this.itemValues.get("OrderTel").toString(),
                        phoneView,
                        SystemSettingCustomFragment.this.getTextProperties(SystemSettingCustomFragment.this.activity).getProperty("CONFIRM", ""),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // The entered text is posted as the hint with arg1 1, and the
                                // handler's what=3 case closes the progress dialog shown just
                                // before.
                                SystemSettingCustomFragment.this.eventCallback.showProgressDialog();
                                Message msg = Message.obtain();
                                msg.what = 3;
                                msg.arg1 = 1;
                                msg.obj = ((DratetoEditText) phoneView.findViewById(R.id.editText)).getText().toString();
                                SystemSettingCustomFragment.this.messageHandler.sendMessage(msg);
                                PreferenceStore pref = new PreferenceStore(SystemSettingCustomFragment.this.activity);
                                pref.open();

                                // The number is stored under both ORDER_TEL and OrderTel, each in
                                // PreferenceStore and SharedPreferenceUtil. OrderTel is the key
                                // that buildItems reads for this row's hint.
                                pref.putString("ORDER_TEL", (String)msg.obj);
                                SharedPreferenceUtil.save(SystemSettingCustomFragment.this.activity, "ORDER_TEL", (String)msg.obj);

                                pref.putString("OrderTel", (String)msg.obj);
                                SharedPreferenceUtil.save(SystemSettingCustomFragment.this.activity, "OrderTel", (String)msg.obj);

                            }
                        },
                        SystemSettingCustomFragment.this.getTextProperties(SystemSettingCustomFragment.this.activity).getProperty("CANCEL", ""),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }
                );
                dialog.show();

            } else if (code.equals("SaleTel")) {
                // Same flow as OrderTel, with its own saleTelText but sharing phoneInputEditing.
                // Confirm posts the hint with arg1 2 and saves only under SaleTel.
                Activity activity = SystemSettingCustomFragment.this.activity;
                LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                final View phoneView = layoutInflater.inflate(R.layout.item_phone_setting, null);
                ((DratetoEditText) phoneView.findViewById(R.id.editText)).getLayoutParams().width = (int) (ViewUtil.getScreenWidth(SystemSettingCustomFragment.this.activity) - ViewUtil.dpToPx(activity, 40) - ViewUtil.dpToPx(SystemSettingCustomFragment.this.activity, 30));
                EditText etPhoneNumber = ((DratetoEditText) phoneView.findViewById(R.id.editText));
                etPhoneNumber.setHint(SystemSettingCustomFragment.this.getTextProperties(SystemSettingCustomFragment.this.activity).getProperty("SYSTEM_SETTING_PLEASE_INPUT_PHONE_NUMBER", "請輸入電話號碼"));

                ((DratetoEditText) phoneView.findViewById(R.id.editText)).addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                        if (TextUtils.isEmpty(s.toString())) {
                            SystemSettingCustomFragment.this.phoneInputEditing = false;
                            return;
                        }

                        if (!phoneInputEditing) {
                            phoneInputEditing = true;

                            String keyInRule8 = PropertyLoader.getConfig(SystemSettingCustomFragment.this.activity).getProperty("KEY_IN_RULE8"),
                                    inRule8 = PropertyLoader.getConfig(SystemSettingCustomFragment.this.activity).getProperty("INPUT_RULE8");
                            saleTelText = InputRuleUtil.format(s.toString(), keyInRule8, inRule8);

                        } else {
                            SystemSettingCustomFragment.this.phoneInputEditing = false;
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                        if (SystemSettingCustomFragment.this.phoneInputEditing) {
                            int length = s.toString().length();
                            s.replace(0, length, SystemSettingCustomFragment.this.saleTelText);
                            ((DratetoEditText) phoneView.findViewById(R.id.editText)).setSelection(SystemSettingCustomFragment.this.saleTelText.length());
                        }
                    }
                });

                Dialog dialog = DialogHelper.createViewDialog(
                        SystemSettingCustomFragment.this.activity,
                        (String) SystemSettingCustomFragment.this.itemValues.get("SaleTel").toString(),
                        phoneView,
                        SystemSettingCustomFragment.this.getTextProperties(SystemSettingCustomFragment.this.activity).getProperty("CONFIRM", ""),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                SystemSettingCustomFragment.this.eventCallback.showProgressDialog();
                                Message msg = Message.obtain();
                                msg.what = 3;
                                msg.arg1 = 2;
                                msg.obj = ((DratetoEditText) phoneView.findViewById(R.id.editText)).getText().toString();
                                SystemSettingCustomFragment.this.messageHandler.sendMessage(msg);
                                PreferenceStore pref = new PreferenceStore(SystemSettingCustomFragment.this.activity);
                                pref.open();
                                pref.putString("SaleTel", (String)msg.obj);
                                SharedPreferenceUtil.save(SystemSettingCustomFragment.this.activity, "SaleTel", (String)msg.obj);

                            }
                        },
                        SystemSettingCustomFragment.this.getTextProperties(SystemSettingCustomFragment.this.activity).getProperty("CANCEL", ""),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }
                );
                dialog.show();
            } else if (code.equals("PushMessageSetting")) {
                // Forwards the row title from itemValues as functionName, so the opened page can
                // show the same title.
                Bundle param = new Bundle();
                param.putString("FunctionType", "EventManager");
                param.putString("FunctionEvent", "PushMessageSetting");
                Bundle pushConfig = new Bundle();
                pushConfig.putString("functionName",
                        ((String) SystemSettingCustomFragment.this.itemValues
                                .get("PushMessageSetting"))
                                .toString());
                pushConfig.putString("functionID", "PushMessageSetting");
                param.putBundle("Config", pushConfig);
                SystemSettingCustomFragment.this.eventCallback.doFunctionEvent(param);
            } else if (code.equals("DownloadSystem")) {
                // Confirming records the running version, starts a view intent for the download
                // URL from FunctionUtil, and calls System.exit(0). System.exit does not return, so
                // the process ends right after the intent is started.
                String message = SystemSettingCustomFragment.this.getTextProperties(SystemSettingCustomFragment.this.activity).getProperty("SYSTEM_SETTING_CUSTOM_DOWNLOAD_NEWEST_VERSION_MESSAGE", "");
                Dialog dialog = DialogHelper.createConfirmDialog(
                        SystemSettingCustomFragment.this.activity,
                        message,
                        SystemSettingCustomFragment.this.getTextProperties(SystemSettingCustomFragment.this.activity).getProperty("CONFIRM", ""),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                PreferenceStore pref = new PreferenceStore(SystemSettingCustomFragment.this.activity);
                                pref.open();
                                pref.putString("DownloadSystem", GlobalConfig.getVersionName());
                                Intent intent = new Intent(Intent.ACTION_VIEW,
                                        Uri.parse(FunctionUtil.getDownloadUrl(SystemSettingCustomFragment.this.activity)));
                                SystemSettingCustomFragment.this.startActivity(intent);
                                System.exit(0);
                                SystemSettingCustomFragment.this.activity.finish();
                            }
                        },
                        SystemSettingCustomFragment.this.getTextProperties(SystemSettingCustomFragment.this.activity).getProperty("CANCEL", ""),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                dialog.show();
            } else if (code.equals("Phone")) {
                // The first Config bundle is replaced by phoneConfig under the same key, so only
                // functionName and functionID reach the event.
                Bundle param = new Bundle();
                param.putBundle("Config", SystemSettingCustomFragment.this.config);
                param.putString("FunctionType", "EventManager");
                param.putString("FunctionEvent", "Phone");
                Bundle phoneConfig = new Bundle();
                phoneConfig.putString("functionName",
                        ((String) SystemSettingCustomFragment.this.itemValues
                                .get("Phone"))
                                .toString());
                phoneConfig.putString("functionID", "Phone");
                param.putBundle("Config", phoneConfig);
                SystemSettingCustomFragment.this.eventCallback.doFunctionEvent(param);
            } else if (code.equals("OrderSetup")) {

                // Order setup is handled by TradeAction, which receives the activity and this
                // fragment's rootView.
                TradeAction tradeAction = TradeManager.tradeAction;
                tradeAction.showOrderSetup(SystemSettingCustomFragment.this.activity, SystemSettingCustomFragment.this.rootView);

            } else if (code.equals("Screen")) {
                // For switch rows, tapping the row body only shows a description dialog; the state
                // itself changes through the SwitchButton. The same pattern repeats below for the
                // other switch codes.
                String modeStr = SystemSettingCustomFragment.this.getTextProperties(SystemSettingCustomFragment.this.activity).getProperty("SYSTEM_SETTING_SCREEN_MODE_DESCRIPTION", "");
                Dialog dialog = DialogHelper.createMessageDialog(
                        SystemSettingCustomFragment.this.activity, -999,
                        SystemSettingCustomFragment.this.getTextProperties(SystemSettingCustomFragment.this.activity).getProperty("SYSTEM_SETTING_CUSTOM_FUNCTION_DESCRIPTION_TITLE", "功能說明"), modeStr,
                        SystemSettingCustomFragment.this.getTextProperties(SystemSettingCustomFragment.this.activity).getProperty("CLOSE", ""),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }, true);
                dialog.show();

            } else if (code.equals("Charge")) {

                Bundle param = new Bundle();
                param.putString("FunctionType", "EventManager");
                param.putString("FunctionEvent", "Charge");
                Bundle chargeConfig = new Bundle();
                chargeConfig.putString("functionName",
                        ((String) SystemSettingCustomFragment.this.itemValues
                                .get("Charge"))
                                .toString());
                chargeConfig.putString("functionID", "Charge");
                param.putBundle("Config", chargeConfig);
                SystemSettingCustomFragment.this.eventCallback.doFunctionEvent(param);

            } else if (code.equals("FinanceListColumn")) {
                // Forwards the row title and code so the column-setting page can label itself.
                Bundle param = new Bundle();
                param.putString("FunctionType", "EventManager");
                param.putString("FunctionEvent", "FinanceListColumn");
                Bundle clConfig = new Bundle();
                clConfig.putString("functionName",
                        ((String) SystemSettingCustomFragment.this.itemValues
                                .get("FinanceListColumn"))
                                .toString());
                clConfig.putString("functionID", "FinanceListColumn");
                param.putBundle("Config", clConfig);
                SystemSettingCustomFragment.this.eventCallback.doFunctionEvent(param);
            } else if (code.equals("OfflinePushSetting")) {
                String modeStr = SystemSettingCustomFragment.this.getTextProperties(SystemSettingCustomFragment.this.activity).getProperty("SYSTEM_SETTING_OFFLINE_PUSH_DESCRIPTION", "");
                Dialog dialog = DialogHelper.createMessageDialog(
                        SystemSettingCustomFragment.this.activity, -999,
                        SystemSettingCustomFragment.this.getTextProperties(SystemSettingCustomFragment.this.activity).getProperty("SYSTEM_SETTING_CUSTOM_FUNCTION_DESCRIPTION_TITLE", "功能說明"), modeStr,
                        SystemSettingCustomFragment.this.getTextProperties(SystemSettingCustomFragment.this.activity).getProperty("CLOSE", ""),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }, true);
                dialog.show();
            } else if (code.equals("FinanceInOut")) {
                String modeStr = SystemSettingCustomFragment.this.getTextProperties(SystemSettingCustomFragment.this.activity).getProperty("SYSTEM_SETTING_CUSTOM_IN_OUT_DESCRIPTION", "");
                Dialog dialog = DialogHelper.createMessageDialog(
                        SystemSettingCustomFragment.this.activity, -999,
                        SystemSettingCustomFragment.this.getTextProperties(SystemSettingCustomFragment.this.activity).getProperty("SYSTEM_SETTING_CUSTOM_FUNCTION_DESCRIPTION_TITLE", "功能說明"), modeStr,
                        SystemSettingCustomFragment.this.getTextProperties(SystemSettingCustomFragment.this.activity).getProperty("CLOSE", ""),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }, true);
                dialog.show();
            } else if (code.equals("FinanceKBar")) {
                String modeStr = SystemSettingCustomFragment.this.getTextProperties(SystemSettingCustomFragment.this.activity).getProperty("SYSTEM_SETTING_CUSTOM_KBAR_DESCRIPTION", "");
                Dialog dialog = DialogHelper.createMessageDialog(
                        SystemSettingCustomFragment.this.activity, -999,
                        SystemSettingCustomFragment.this.getTextProperties(SystemSettingCustomFragment.this.activity).getProperty("SYSTEM_SETTING_CUSTOM_FUNCTION_DESCRIPTION_TITLE", ""), modeStr,
                        SystemSettingCustomFragment.this.getTextProperties(SystemSettingCustomFragment.this.activity).getProperty("CLOSE", ""),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }, true);
                dialog.show();
            } else if (code.equals("MobileAuthorize")) {
                // The flag on AppState is set before the event is sent, so it is already true when
                // the authorization page is handled.
                AppState.isMobileAuthorizeOpened = true;
                Bundle param = new Bundle();
                param.putString("FunctionType", "EventManager");
                param.putString("FunctionEvent", "MobileAuthorize");
                Bundle authorizeConfig = new Bundle();
                authorizeConfig.putString("functionName",
                        ((String) SystemSettingCustomFragment.this.itemValues
                                .get("MobileAuthorize"))
                                .toString());
                authorizeConfig.putString("functionID", "MobileAuthorize");
                param.putBundle("Config", authorizeConfig);
                SystemSettingCustomFragment.this.eventCallback.doFunctionEvent(param);
            } else if (code.equals("InvestUnrealizeColumn")) {
                // The invest column events carry no Config bundle.
                Bundle param = new Bundle();
                param.putString("FunctionType", "EventManager");
                param.putString("FunctionEvent", "InvestUnrealizeColumn");
                SystemSettingCustomFragment.this.eventCallback.doFunctionEvent(param);
            } else if (code.equals("InvestRealizeColumn")) {
                Bundle param = new Bundle();
                param.putString("FunctionType", "EventManager");
                param.putString("FunctionEvent", "InvestRealizeColumn");
                SystemSettingCustomFragment.this.eventCallback.doFunctionEvent(param);
            }
            else if (code.equals("PATENT")) {

                // Unlike most branches, functionName comes from the message properties under
                // PATENT, not from itemValues.
                Bundle param = new Bundle();
                param.putString("FunctionType", "EventManager");
                param.putString("FunctionEvent", "PATENT");
                Bundle lmb1Config = new Bundle();
                lmb1Config.putString("functionName",
                        SystemSettingCustomFragment.this
                                .getTextProperties(SystemSettingCustomFragment.this.activity)
                                .getProperty("PATENT"));
                lmb1Config.putString("functionID", "PATENT");
                param.putBundle("Config", lmb1Config);
                SystemSettingCustomFragment.this.eventCallback.doFunctionEvent(param);
            } else if (code.equals(key_L_MB_MTK1)
                    || code.equals("L_MB_" + GlobalConfig.brokerId + '1')) {
                Bundle param = new Bundle();
                param.putString("FunctionType", "EventManager");
                param.putString("FunctionEvent", "L_MB_MTK1");
                Bundle lmb1Config = new Bundle();
                lmb1Config.putString("functionName",
                        SystemSettingCustomFragment.this
                                .getTextProperties(SystemSettingCustomFragment.this.activity)
                                .getProperty("L_MB_MTK1"));
                lmb1Config.putString("functionID", code);
                param.putBundle("Config", lmb1Config);
                SystemSettingCustomFragment.this.eventCallback.doFunctionEvent(param);
            } else if (code.equals(key_L_MB_MTK2)
                    || code.equals("L_MB_" + GlobalConfig.brokerId + '2')) {
                Bundle param = new Bundle();
                param.putString("FunctionType", "EventManager");
                param.putString("FunctionEvent", "L_MB_MTK2");
                Bundle lmb2Config = new Bundle();
                lmb2Config.putString("functionName",
                        SystemSettingCustomFragment.this
                                .getTextProperties(SystemSettingCustomFragment.this.activity)
                                .getProperty("L_MB_MTK2"));
                lmb2Config.putString("functionID", code);
                param.putBundle("Config", lmb2Config);
                SystemSettingCustomFragment.this.eventCallback.doFunctionEvent(param);
            } else if (code.equals("SYSTEM_VERSION")) {
                // The title is taken from the message properties under SYSTEM_VERSION.
                Bundle param = new Bundle();
                param.putString("FunctionType", "EventManager");
                param.putString("FunctionEvent", "SYSTEM_VERSION");
                Bundle systemVersionConfig = new Bundle();
                systemVersionConfig.putString(
                        "functionName",
                        SystemSettingCustomFragment.this
                                .getTextProperties(SystemSettingCustomFragment.this.activity)
                                .getProperty("SYSTEM_VERSION"));
                systemVersionConfig.putString("functionID", "SYSTEM_VERSION");
                param.putBundle("Config", systemVersionConfig);
                SystemSettingCustomFragment.this.eventCallback.doFunctionEvent(param);
            } else if (code.equals("OfflinePushDescription")) {
                Bundle param = new Bundle();
                param.putString("FunctionType", "EventManager");
                param.putString("FunctionEvent", "OfflinePushDescription");
                Bundle offlineConfig = new Bundle();
                offlineConfig.putString(
                        "functionName",
                        SystemSettingCustomFragment.this
                                .getTextProperties(SystemSettingCustomFragment.this.activity)
                                .getProperty("OfflinePushDescription"));
                offlineConfig.putString("functionID", "OfflinePushDescription");
                param.putBundle("Config", offlineConfig);
                SystemSettingCustomFragment.this.eventCallback.doFunctionEvent(param);
            } else if (code.equals("FlashingItemNameSetting")) {
                String modeStr = SystemSettingCustomFragment.this.getTextProperties(SystemSettingCustomFragment.this.activity).getProperty("FLASHING_NAME_COLUMN_DESCRIPTION", "");
                Dialog dialog = DialogHelper.createMessageDialog(
                        SystemSettingCustomFragment.this.activity, -999,
                        SystemSettingCustomFragment.this.getTextProperties(SystemSettingCustomFragment.this.activity).getProperty("SYSTEM_SETTING_CUSTOM_FUNCTION_DESCRIPTION_TITLE", ""), modeStr,
                        SystemSettingCustomFragment.this.getTextProperties(SystemSettingCustomFragment.this.activity).getProperty("CLOSE", ""),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }, true);
                dialog.show();
            } else if (code.equals("StockDescriptionTagSetting")) {
                String modeStr = SystemSettingCustomFragment.this.getTextProperties(SystemSettingCustomFragment.this.activity).getProperty("STOCK_DESCRIPTION_TAG_DESCRIPTION", "");
                Dialog dialog = DialogHelper.createMessageDialog(
                        SystemSettingCustomFragment.this.activity, -999,
                        SystemSettingCustomFragment.this.getTextProperties(SystemSettingCustomFragment.this.activity).getProperty("SYSTEM_SETTING_CUSTOM_FUNCTION_DESCRIPTION_TITLE", "功能說明"), modeStr,
                        SystemSettingCustomFragment.this.getTextProperties(SystemSettingCustomFragment.this.activity).getProperty("CLOSE", ""),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }, true);
                dialog.show();
            } else if (code.equals(key_ActiveBack)) {
                // This branch casts without calling toString(), so a missing title is passed as
                // null rather than throwing.
                Bundle param = new Bundle();
                param.putString("FunctionType", "EventManager");
                param.putString("FunctionEvent", "ActiveBack");
                Bundle config = new Bundle();
                config.putString("functionName",
                        (String) SystemSettingCustomFragment.this.itemValues
                                .get(key_ActiveBack));
                config.putString("functionID", "ActiveBack");
                param.putBundle("Config", config);
                SystemSettingCustomFragment.this.eventCallback.doFunctionEvent(param);
            } else if (code.equals(key_LoginHtml)) {
                // Passes the login page URL and its title as a two-element Param array to the
                // SECURITIES_NOTIFICATION event. The URL is read again at click time, so it
                // reflects the login configuration at that moment.
                Bundle param = new Bundle();
                param.putString("FunctionType", "EventManager");
                param.putString("FunctionEvent", "SECURITIES_NOTIFICATION");
                Bundle loginConfig = new Bundle();
                loginConfig.putStringArray("Param", new String[] { FlowManager.getInstance().getLoginConfig().getLoginHtmlUrl(),
                        SystemSettingCustomFragment.this.getTextProperties(SystemSettingCustomFragment.this.activity).getProperty("SYSTEM_SETTING_LOGIN_HTML", "") });

                param.putBundle("Config", loginConfig);
                SystemSettingCustomFragment.this.eventCallback.doFunctionEvent(param);

            } else if (code.equals(key_FingerTouchAccount)) {
                // The fingerprint row only exists when the checks in onCreate passed; its tap just
                // sends the event.
                Bundle param = new Bundle();
                param.putString("FunctionType", "EventManager");
                param.putString("FunctionEvent", "FingerTouchAccount");
                SystemSettingCustomFragment.this.eventCallback.doFunctionEvent(param);
            }
            else if (code.equals(SettingKeys.REQUIRE_FP_TRADE_LOGIN)) {
                // An empty Config bundle is still attached, so the receiver finds a Config entry
                // even though it holds nothing.
                Bundle param = new Bundle();
                param.putString("FunctionType", "EventManager");
                param.putString("FunctionEvent", SettingKeys.REQUIRE_FP_TRADE_LOGIN);

                Bundle requireFPTradeLoginBundle = new Bundle();
                param.putBundle("Config", requireFPTradeLoginBundle);
                SystemSettingCustomFragment.this.eventCallback.doFunctionEvent(param);

            }
            else if (code.indexOf("SecuritiesTel:") > -1) {
                // Uses the same first-'0' extraction as the hint. When NetworkUtil.canDial allows
                // it, the dialer opens with a tel: URI; otherwise a toast shows NO_TEL_MSG or the
                // fixed fallback text.
                String info = code.substring(code.indexOf("0"));
                if (NetworkUtil.canDial(SystemSettingCustomFragment.this.activity)) {
                    Intent goOffHookIntent = new Intent(Intent.ACTION_DIAL,
                            Uri.parse("tel:" + info));
                    SystemSettingCustomFragment.this.startActivity(goOffHookIntent);
                } else {
                    ToastUtil.show(
                            SystemSettingCustomFragment.this.activity,
                            PropertyLoader.getMessages(SystemSettingCustomFragment.this.activity)
                                    .getProperty("NO_TEL_MSG", "您目前的裝置無法使用此功能。"));
                }
            } else if (code.indexOf("CSCenter") > -1) {

                // Matched by substring, so any code containing CSCenter that no earlier branch
                // took lands here; the title is looked up under the exact key CSCenter.
                Bundle param = new Bundle();
                param.putString("FunctionType", "EventManager");
                param.putString("FunctionEvent", "CSCenter");

                Bundle config = new Bundle();
                config.putString("functionName",
                        (String) SystemSettingCustomFragment.this.itemValues
                                .get("CSCenter"));
                config.putString("functionID", "CSCenter");
                param.putBundle("Config", config);
                SystemSettingCustomFragment.this.eventCallback.doFunctionEvent(param);

            } else if (code.equals(SettingKeys.PRIVACY_POLICY)) {
                // Opens AppState.privacyPolicyUrl in a viewer. An empty URL makes the tap do
                // nothing.
                if (!AppState.privacyPolicyUrl.isEmpty()) {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    intent.setData(Uri.parse(AppState.privacyPolicyUrl));
                    SystemSettingCustomFragment.this.startActivity(intent);
                }
            } else if (code.equals("WatchTradeAccount")) {

                Bundle param = new Bundle();
                param.putString("FunctionType", "EventManager");
                param.putString("FunctionEvent", "WatchTradeAccount");
                SystemSettingCustomFragment.this.eventCallback.doFunctionEvent(param);

            } else if ("WEARSUPPORTCHECK".equals(code)) {
                // When LoginChecker.needChargeNotice() is true, a notice dialog comes first and
                // only OK opens the support page. Otherwise the page opens directly.
                if (LoginChecker.needChargeNotice()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(SystemSettingCustomFragment.this.activity);
                    builder.setTitle(SystemSettingCustomFragment.this.textProperties.getProperty("MSG_NOTIFICATION"));
                    builder.setMessage(SystemSettingCustomFragment.this.textProperties.getProperty("TO_SAY_CHARGE"));
                    builder.setPositiveButton(SystemSettingCustomFragment.this.textProperties.getProperty("OK"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            openUrl(WEAR_SUPPORT_DEVICE_URL);
                        }
                    });
                    builder.setNegativeButton(SystemSettingCustomFragment.this.textProperties.getProperty("CANCEL"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

                        @Override
                        public void onCancel(DialogInterface dialog) {
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                } else {
                    openUrl(WEAR_SUPPORT_DEVICE_URL);
                }
            } else if (code.contains("CertificationNoticeMessage")) {
                // Matched with contains, so longer codes that include CertificationNoticeMessage
                // also open this event.
                Bundle param = new Bundle();
                param.putString("FunctionType", "EventManager");
                param.putString("FunctionEvent", "CertificationNoticeMessage");
                SystemSettingCustomFragment.this.eventCallback.doFunctionEvent(param);
            } else if (code.equals("AutoLogout")) {
                // Automatic logout settings live on their own page; this row only sends the event.
                Bundle param = new Bundle();
                param.putString("FunctionType", "EventManager");
                param.putString("FunctionEvent", "AutoLogout");
                SystemSettingCustomFragment.this.eventCallback.doFunctionEvent(param);
            } else if (code.equals("FBSChangeTheme")) {
                // The theme row is added in onCreate only for the FBS broker, and its tap opens
                // the theme event.
                Bundle param = new Bundle();
                param.putString("FunctionType", "EventManager");
                param.putString("FunctionEvent", "FBSChangeTheme");
                SystemSettingCustomFragment.this.eventCallback.doFunctionEvent(param);
            }
        }

    };

    /**
     * Fixed page opened for the wear support row, with or without the charge notice first.
     */
    private final static String WEAR_SUPPORT_DEVICE_URL = "http://www.android.com/wear/check/";

    /**
     * Starts an ACTION_VIEW intent for url from the host activity.
     */
    private void openUrl(String url) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        activity.startActivity(intent);
    }

    /**
     * Shared by the watchers of both phone dialogs. It is true only between a user edit's
     * onTextChanged and the watcher's own replacement of the text.
     */
    private boolean phoneInputEditing = false;
    /**
     * Latest formatted text for each phone dialog. It is written in onTextChanged and applied in
     * afterTextChanged.
     */
    private String orderTelText;
    private String saleTelText;

    @Override
    public void onResume() {
        super.onResume();
        // Restores the offset saved in onPause, or 0 for a new instance.
        this.scrollView.scrollToY(this.scrollPosition);

        // anchorViews is rebuilt in left, title, right order at indexes 0 to 2 before startTips
        // runs with the SystemSettingCustom key.
        this.anchorViews = new ArrayList<View>();
        this.anchorViews.add(0, this.leftActionButton);
        this.anchorViews.add(1, this.titleView);
        this.anchorViews.add(2, this.rightActionButton);

        this.startTips("SystemSettingCustom");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:

                SystemSettingCustomFragment.this.getFragmentManager().popBackStack();
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

}
