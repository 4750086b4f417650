/*
 * Runs the settings screen for the speed order pane. It puts back and save buttons in a custom
 * action bar, binds two confirmation checkboxes and two display-mode radio groups, and shows one
 * volume field for each market enabled in the shared speedOrderMarketFlags. Checkbox and radio
 * listeners write straight into the SpeedOrderPreference instance. Volumes are checked and written
 * into it only when saveSettings runs. The saved flag ties these together: any edit clears it, and
 * back then asks whether to save before leaving. onCreate must create the preference before
 * onCreateView binds views to it.
 */
package com.drateto.trade.speedorder;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.drateto.function.LayoutRes;
import com.drateto.function.ViewIds;
import app.base.res.dialog.AlertHelper;

import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.Message;
import com.drateto.securities.object.Properties;
import com.drateto.trade.account.BaseFragment;
import com.drateto.trade.speedorder.model.BottomQuotationDisplayMode;
import com.drateto.trade.speedorder.model.PriceQuotationDisplayMode;
import com.drateto.trade.speedorder.model.SpeedOrderPreference;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.trade.SpeedOrderMarket;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.dialog.DialogHelper;

/**
 * 閃電下單精靈設定
 */
public class SpeedOrderPreferenceFragment extends BaseFragment {
    /**
     * Read from the "marketType" argument or from the "orderType" state key in onCreate, and
     * written back under "orderType" in onSaveInstanceState.
     */
    private SpeedOrderMarket marketType;

    /**
     * Checkbox and radio changes set this to false; a save or a declined save prompt sets it to
     * true. Typing in a volume field also clears it.
     */
    private boolean saved;

    /**
     * Each volume editor stays null when its market is disabled, because only the enabled branches
     * of bindVolumeFields assign it; watchVolumeEditor skips null editors for this reason.
     */
    private EditText stockVolumeEditor;
    private EditText futuresVolumeEditor;
    private EditText optionsVolumeEditor;
    private EditText overseasVolumeEditor;

    /**
     * Created in onCreate. Listeners write the confirmation and display choices into its fields as
     * the user clicks. saveSettings adds the four volumes and then calls save on it.
     */
    private SpeedOrderPreference preference;

    private RadioGroup bottomDisplayGroup; // 下單精靈最下層欄位顯示
    private RadioGroup quotationDisplayGroup; // 下單精靈報價欄位顯示

    /**
     * Inflated by createActionBar and installed as the bar's custom view; initActionBarButtons
     * looks up all of its child views.
     */
    private View actionBarView; // actionBar

    // --------------------------------------------------------------------------------------------------

    private boolean isStockEnabled() {
        // Masks the shared flag word with the market's flag. It returns true only when every bit
        // of that flag is set, so a multi-bit flag needs all of its bits. The three methods below
        // apply the same test to their own market.
        return (Properties.getInstance().speedOrderMarketFlags & SpeedOrderMarket.STOCK.getFlag()) == SpeedOrderMarket.STOCK.getFlag();
    }

    private boolean isTwFuturesEnabled() {
        return (Properties.getInstance().speedOrderMarketFlags & SpeedOrderMarket.TW_FUTURES.getFlag()) == SpeedOrderMarket.TW_FUTURES.getFlag();
    }

    private boolean isTwOptionsEnabled() {
        return (Properties.getInstance().speedOrderMarketFlags & SpeedOrderMarket.TW_OPTIONS.getFlag()) == SpeedOrderMarket.TW_OPTIONS.getFlag();
    }

    private boolean isOverseasFuturesEnabled() {
        return (Properties.getInstance().speedOrderMarketFlags & SpeedOrderMarket.OVERSEAS_FUTURES.getFlag()) == SpeedOrderMarket.OVERSEAS_FUTURES.getFlag();
    }

    // --------------------------------------------------------------------------------------------------
    // Installing Action Bar Buttons
    // --------------------------------------------------------------------------------------------------

    // 設定 actionBar 的內容
    private void initActionBarButtons() {
        // Hides the icon-style back, more and list buttons and shows the text buttons in their
        // place, so this screen's bar has only back, save and the title.
        View view = actionBarView.findViewById(ViewIds.iv_order_back);
        view.setVisibility(View.GONE);

        TextView tv = (TextView) actionBarView.findViewById(ViewIds.iv_text_left); // 返回按鈕
        tv.setText("返回");
        tv.setVisibility(View.VISIBLE);
        tv.setBackground(null);
        tv.setTextColor(0xFF3BA5DB);
        // The left text button takes the same route as the hardware back key in onKeyDown, so both
        // of them prompt when changes are unsaved.
        tv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackClick();
            }
        });

        view = actionBarView.findViewById(ViewIds.iv_more);
        view.setVisibility(View.GONE);

        view = actionBarView.findViewById(ViewIds.iv_item_list);
        view.setVisibility(View.GONE);

        tv = (TextView) actionBarView.findViewById(ViewIds.iv_text_right); // 儲存按鈕
        tv.setVisibility(View.VISIBLE);
        tv.setBackground(null);
        tv.setTextColor(0xFF3BA5DB);
        // The right text button saves with informative set to true, so a successful save shows the
        // 已儲存設定! alert.
        tv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onSaveClick();
            }
        });

        View accountText = actionBarView.findViewById(ViewIds.tv_account_title);
        accountText.setVisibility(View.GONE);

        View multiAccIcon = actionBarView.findViewById(ViewIds.ic_multi_account);
        multiAccIcon.setVisibility(View.GONE);

        TextView functionTitle = (TextView) actionBarView.findViewById(ViewIds.tv_function_title);
        functionTitle.setText("閃電下單匣設定");
    }

    private ActionBar createActionBar(LayoutInflater inflater, ViewGroup container) {
        ActionBar bar = getActionBarCompat();

        bar.setDisplayShowCustomEnabled(true);
        bar.setDisplayShowHomeEnabled(false);
        bar.setBackgroundDrawable(null);

        // actionBarView must be assigned before initActionBarButtons runs, because that method
        // looks up every button inside it.
        actionBarView = inflateActionBarView(inflater, container);
        bar.setCustomView(actionBarView);

        initActionBarButtons();
        return bar;
    }

    // --------------------------------------------------------------------------------------------------
    // Event Handling
    // --------------------------------------------------------------------------------------------------

    private void bindConfirmCheckBoxes(View confirmWindow) {
        CheckBox orderBox = (CheckBox) confirmWindow.findViewById(ViewIds.speedorder_preference_order_condition_checkitem);
        CheckBox deleteBox = (CheckBox) confirmWindow.findViewById(ViewIds.speedorder_preference_delete_condition_checkitem);

        // The string keys only pick which preference field the shared listener in bindCheckBox
        // updates; they must match the literals compared there.
        bindCheckBox(orderBox, "TransactionConfirmWindow", preference.transactionConfirm);
        bindCheckBox(deleteBox, "CancelOrderConfirmWindow", preference.cancelOrderConfirm);
    }

    private void bindCheckBox(final CheckBox checkBox, final String key, boolean active) {
        // The listener is removed before setChecked, so loading the stored value does not fire it
        // and does not clear saved on open.
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setChecked(active);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                checkBox.setChecked(isChecked);
                // Copies the new state into the matching preference field at once, so the value is
                // in the preference even if the volume checks later make the save fail.
                if (key.equals("TransactionConfirmWindow"))
                    preference.transactionConfirm = isChecked;
                else if (key.equals("CancelOrderConfirmWindow"))
                    preference.cancelOrderConfirm = isChecked;
                saved = false;
            }
        });
    }

    private void bindVolumeFields(View settingSection) {

        String maxStockVolume; // 最大值
        String maxFuturesVolume;
        String maxOptionsVolume;
        String maxOverseasVolume;

        final int flags = Properties.getInstance().speedOrderMarketFlags;
        // Each enabled market fills its row: a title, an editor reference, a hint of 1 up to the
        // max text from ACCInfo, a width of 100 dp, and the stored volume. A disabled market only
        // has its container hidden.
        if (isStockEnabled()) {
            final View stockSetup = settingSection.findViewById(ViewIds.speedorder_preference_default_order_volume_stock);
            TextView textView = (TextView) stockSetup.findViewById(ViewIds.speedorder_preference_condition_text); // 標題
            textView.setText("證劵委託數量");

            stockVolumeEditor = (EditText) stockSetup.findViewById(ViewIds.speedorder_preference_condition_editor); // 輸入框

            ACCInfo accInfo = ACCInfo.getInstance();
            maxStockVolume = accInfo.translate("SPEEDORDER_STOCK_ORDER_MAX");

            // The max is used here as display text only. saveSettings parses the same key with
            // Integer.parseInt when it validates.
            stockVolumeEditor.setHint(Html.fromHtml("<small>限輸入1~" + maxStockVolume + "</small>"));
            stockVolumeEditor.getLayoutParams().width = (int) ViewUtil.dpToPx(settingSection.getContext(), 100);

            // A stored volume of zero or less shows an empty field with the hint. For example, a
            // stored 0 leaves the field blank, while a stored 5 shows "5".
            final int volume = preference.stockVolume;
            if (volume > 0) {
                String volumeString = String.valueOf(volume);
                stockVolumeEditor.setText(volumeString);
            } else {
                stockVolumeEditor.setText("");
            }
            stockVolumeEditor.invalidate();

            // unit
            textView = (TextView) stockSetup.findViewById(ViewIds.speedorder_preference_condition_unit);
            // Only the stock row sets a unit label; the other market rows leave the unit text as
            // inflated.
            textView.setText("張");
        } else {
            // Hides the whole stock amount container, so stockVolumeEditor is never assigned and
            // stays null.
            settingSection.findViewById(ViewIds.stock_order_amount).setVisibility(View.GONE);
        }

        // ----------------------------------------------------------------------------------------------

        if (isTwFuturesEnabled()) {
            final View futuresSetup = settingSection.findViewById(ViewIds.speedorder_preference_default_order_volume_futures);
            final TextView textView = (TextView) futuresSetup.findViewById(ViewIds.speedorder_preference_condition_text);
            textView.setText("期貨委託數量");

            futuresVolumeEditor = (EditText) futuresSetup.findViewById(ViewIds.speedorder_preference_condition_editor);

            ACCInfo accInfo = ACCInfo.getInstance();
            maxFuturesVolume = accInfo.translate("SPEEDORDER_FUTURES_ORDER_MAX");
            futuresVolumeEditor.setHint(Html.fromHtml("<small>限輸入1~" + maxFuturesVolume + "</small>"));
            futuresVolumeEditor.getLayoutParams().width = (int) ViewUtil.dpToPx(settingSection.getContext(), 100);

            final int volume = preference.futuresVolume;
            if (volume > 0) {
                String volumeString = String.valueOf(volume);
                futuresVolumeEditor.setText(volumeString);
            } else {
                futuresVolumeEditor.setText("");
            }
            futuresVolumeEditor.invalidate();

        } else {
            settingSection.findViewById(ViewIds.futures_order_amount).setVisibility(View.GONE);
        }

        // ----------------------------------------------------------------------------------------------

        if (isTwOptionsEnabled()) {
            final View optionsSetup = settingSection.findViewById(ViewIds.speedorder_preference_default_order_volume_options);
            final TextView textView = (TextView) optionsSetup.findViewById(ViewIds.speedorder_preference_condition_text);
            textView.setText("選擇權委託數量");

            optionsVolumeEditor = (EditText) optionsSetup.findViewById(ViewIds.speedorder_preference_condition_editor);

            ACCInfo accInfo = ACCInfo.getInstance();
            maxOptionsVolume = accInfo.translate("SPEEDORDER_OPTION_ORDER_MAX");
            optionsVolumeEditor.setHint(Html.fromHtml("<small>限輸入1~" + maxOptionsVolume + "</small>"));
            optionsVolumeEditor.getLayoutParams().width = (int) ViewUtil.dpToPx(settingSection.getContext(), 100);

            final int volume = preference.optionsVolume;
            if (volume > 0) {
                String volumeString = String.valueOf(volume);
                optionsVolumeEditor.setText(volumeString);
            } else {
                optionsVolumeEditor.setText("");
            }
        } else {
            settingSection.findViewById(ViewIds.options_order_amount).setVisibility(View.GONE);
        }

        // ----------------------------------------------------------------------------------------------

        if (isOverseasFuturesEnabled()) {
            final View overseasFuturesSetup = settingSection.findViewById(ViewIds.speedorder_preference_default_order_volume_overseasfutures);
            final TextView textView = (TextView) overseasFuturesSetup.findViewById(ViewIds.speedorder_preference_condition_text);
            textView.setText("海外期貨委託數量");

            overseasVolumeEditor = (EditText) overseasFuturesSetup.findViewById(ViewIds.speedorder_preference_condition_editor);

            ACCInfo accInfo = ACCInfo.getInstance();
            maxOverseasVolume = accInfo.translate("SPEEDORDER_OSF_ORDER_MAX");
            overseasVolumeEditor.setHint(Html.fromHtml("<small>限輸入1~" + maxOverseasVolume + "</small>"));
            overseasVolumeEditor.getLayoutParams().width = (int) ViewUtil.dpToPx(settingSection.getContext(), 100);

            final int volume = preference.overseasVolume;
            if (volume > 0) {
                String volumeString = String.valueOf(volume);
                overseasVolumeEditor.setText(volumeString);
            } else {
                overseasVolumeEditor.setText("");
            }

        } else {
            settingSection.findViewById(ViewIds.overseas_order_amount).setVisibility(View.GONE);
        }

        settingSection.requestLayout();
    }

    private void bindDisplayModes(View displaySection) {
        quotationDisplayGroup = (RadioGroup) displaySection.findViewById(ViewIds.speedorder_preference_quotation_display_setup_group_radiogroup);
        bottomDisplayGroup = (RadioGroup) displaySection.findViewById(ViewIds.speedorder_preference_bottom_display_setup_group_radiogroup);

        // getIndex supplies the stored mode as a position 0, 1 or 2, which bindRadioGroup maps to
        // a button id.
        bindRadioGroup(quotationDisplayGroup, "QuoteSectionDisplayMode", preference.quotationDisplayMode.getIndex());
        bindRadioGroup(bottomDisplayGroup, "BottomSectionQuoteDisplayMode", preference.bottomDisplayMode.getIndex());
    }

    private void bindRadioGroup(RadioGroup radioGroup, final String key, int option) {
        // As with the checkboxes, the listener is detached while the stored option is checked, so
        // opening the screen leaves saved untouched.
        radioGroup.setOnCheckedChangeListener(null);

        // Maps index 0, 1 and 2 to the first, second and third button. Any other index gives -1,
        // and RadioGroup.check(-1) clears the selection. For example, index 2 checks radiobutton3.
        int buttonId = (option == 0) ? ViewIds.radiobutton1 : (option == 1) ? ViewIds.radiobutton2 : (option == 2) ? ViewIds.radiobutton3 : -1;
        radioGroup.check(buttonId);

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // For the quotation group only the first two buttons map to a mode. Any other id
                // leaves quotationDisplayMode as it was, though the line below still marks the
                // screen unsaved.
                if (key.equals("QuoteSectionDisplayMode")) {
                    if (checkedId == ViewIds.radiobutton1)
                        preference.quotationDisplayMode = PriceQuotationDisplayMode.ShowOrderAndDealInfo;
                    else if (checkedId == ViewIds.radiobutton2)
                        preference.quotationDisplayMode = PriceQuotationDisplayMode.ShowOrderOnly;
                } else if (key.equals("BottomSectionQuoteDisplayMode")) {
                    if (checkedId == ViewIds.radiobutton1)
                        preference.bottomDisplayMode = BottomQuotationDisplayMode.showBestOrderAndDealVolume;
                    else if (checkedId == ViewIds.radiobutton2)
                        preference.bottomDisplayMode = BottomQuotationDisplayMode.showBestOrderAndQuotationsVolume;
                    else if (checkedId == ViewIds.radiobutton3)
                        preference.bottomDisplayMode = BottomQuotationDisplayMode.showReferenceAvgPriceAndQuotationsVolume;
                }

                // Runs for both groups on every change, even one that set no mode.
                saved = false;
            }
        });
    }

    // --------------------------------------------------------------------------------------------------

    private void initSettingsSections(LinearLayout content) {
        // 委託前確認視窗 Order Confirm
        View confirmWindow = content.findViewById(ViewIds.speedorder_preference_order_confirm_window);
        // Both bind calls read the preference, so preference must already exist when this runs.
        bindConfirmCheckBoxes(confirmWindow);

        // 報價顯示設定 bindDisplayModes
        View displaySection = content;
        // The radio groups are looked up from the whole content layout, not from a sub-section, so
        // their ids must be found anywhere in it.
        bindDisplayModes(displaySection);
    }

    private boolean saveSettings(boolean informative) {
        /******** 當有開通商品才會需要驗證後面的數據 ********/
        int defaultVolume = 1;
        // Every volume starts at 1, so a disabled market is still written as 1 when the save
        // succeeds.
        int stockVolume = defaultVolume;
        int MAX_VOLUME = 0;

        /******** stock amount ********/
        if (isStockEnabled()) {
            ACCInfo accInfo = ACCInfo.getInstance();
            // The max comes from ACCInfo text and is parsed each time a save runs. The same key
            // feeds the hint in bindVolumeFields, so the hint and the check agree.
            MAX_VOLUME = Integer.parseInt(accInfo.translate("SPEEDORDER_STOCK_ORDER_MAX"));

            // Validation stops the whole save at the first bad field, before any putInt or save
            // runs. Fields that were already validated in this call are therefore not written
            // either.
            if (isStockEnabled())
                if (!validateVolume(stockVolumeEditor, MAX_VOLUME, defaultVolume))
                    return false;

            // Validation succeeded, so the text is either empty or digits within 1..max.
            // parseVolume turns it into the int to store, passing 1 as its fallback.
            stockVolume = preference.parseVolume(stockVolumeEditor.getText().toString(), defaultVolume);
        }

        int futuresVolume = defaultVolume;
        int optionsVolume = defaultVolume;
        int overseasVolume = defaultVolume;

        /******** futures amount ********/
        if (isTwFuturesEnabled()) {
            ACCInfo accInfo = ACCInfo.getInstance();
            MAX_VOLUME = Integer.parseInt(accInfo.translate("SPEEDORDER_FUTURES_ORDER_MAX"));

            if (isTwFuturesEnabled())
                if (!validateVolume(futuresVolumeEditor, MAX_VOLUME, defaultVolume))
                    return false;

            futuresVolume = preference.parseVolume(futuresVolumeEditor.getText().toString(), defaultVolume);
        }

        /******** options amount ********/
        if (isTwOptionsEnabled()) {
            ACCInfo accInfo = ACCInfo.getInstance();
            MAX_VOLUME = Integer.parseInt(accInfo.translate("SPEEDORDER_OPTION_ORDER_MAX"));

            if (!validateVolume(optionsVolumeEditor, MAX_VOLUME, defaultVolume))
                return false;

            optionsVolume = preference.parseVolume(optionsVolumeEditor.getText().toString(), defaultVolume);
        }

        /******** OverseasFutures amount ********/
        if (isOverseasFuturesEnabled()) {
            ACCInfo accInfo = ACCInfo.getInstance();
            MAX_VOLUME = Integer.parseInt(accInfo.translate("SPEEDORDER_OSF_ORDER_MAX"));

            if (!validateVolume(overseasVolumeEditor, MAX_VOLUME, defaultVolume))
                return false;

            overseasVolume = preference.parseVolume(overseasVolumeEditor.getText().toString(), defaultVolume);
        }

        // The volumes go into the preference under these four keys in one batch, only after all
        // enabled fields have passed.
        preference.putInt("StockOrderSingleTap", stockVolume);
        preference.putInt("FuturesOrderSingleTap", futuresVolume);
        preference.putInt("OptionsOrderSingleTap", optionsVolume);
        preference.putInt("OverseasOrderSingleTap", overseasVolume);

        // Runs once per successful save. By this time the preference also holds the checkbox and
        // radio choices set by the listeners.
        preference.save();

        // Marking the screen saved lets the next back press leave without the confirm prompt.
        saved = true;
        if (informative) {
            Dialog dialog = DialogHelper.createAlert(getContext(), "已儲存設定!");
            dialog.show();
        }
        return true;
    }

    /**
     * Checks one volume field against 1..max. On a format error or a value outside 1..max it shows an
     * alert, resets the field to fail and returns false. Otherwise it returns true and leaves the
     * text as typed. Example: max 499 and input "500" show 超過最大範圍 1~499, the field becomes "1",
     * and the method returns false.
     */
    private boolean validateVolume(EditText editText, int max, int fail) {
        final int MAX_VOLUME = max;
        final int defaultVolume = fail;
        int toSetVolume;

        // Traces: an empty field is treated as "1" and passes. "12a" fails isDigitsOnly, is
        // replaced by fail, and reports 輸入欄位格式錯誤。. "0" parses but is below 1, so it gets the range
        // message.
        String text = editText.getText().toString(); // 轉換成 String 型態
        boolean flag = false;
        String txt = null;

        /**
         * 做簡單的代入保存值
         */
        if (TextUtils.isEmpty(text)) {
            // 判斷空值
            text = "1";
        } else if (!TextUtils.isDigitsOnly(text)) {
            // 判斷格式
            toSetVolume = defaultVolume;
            // The bad text is swapped for the fail value before parsing, so the range check below
            // runs on fail and does not replace the format message as long as fail lies within
            // 1..max.
            text = String.valueOf(toSetVolume);
            txt = "輸入欄位格式錯誤。";
            flag = true;
        } else if (text.toString().contains(".")) {
            // 判斷小數輸入
            toSetVolume = defaultVolume;
            text = String.valueOf(toSetVolume);
            txt = "僅可輸入整數。";
            flag = true;
        }

        boolean overMax;
        try {
            // A digits-only string too long for an int, such as "99999999999", makes parseInt
            // throw. The catch treats that as out of range, and the field is reset to fail.
            int value = Integer.parseInt(text.toString());
            overMax = value > MAX_VOLUME || value < 1;
        } catch (NumberFormatException e) {
            // 位數過多無法轉成 int 時視為超過範圍
            overMax = true;
        }

        if (overMax) {
            // 超過最大範圍警告跳窗與回傳
            txt = "超過最大範圍 1~" + MAX_VOLUME;
            flag = true;
        }

        // Any failure shows its message and rewrites the field to fail. The rewrite fires the text
        // watcher, so the screen counts as unsaved again.
        if (flag) {
            String volumeString = String.valueOf(defaultVolume);

            // alert dialog
            PropertyLoader.prepareAlert(getActivity());
            AlertHelper.showMessage(getActivity(), txt);
            editText.setText(volumeString);
            return false;
        }

        return true;
    }

    // --------------------------------------------------------------------------------------------------

    protected View inflateActionBarView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(LayoutRes.actionbar_speedorder, container, false);
    }

    /**
     * 收合鍵盤
     */
    public void hideKeyboard() {
        // Checks getCurrentFocus for null first, because its window token is needed to hide the
        // soft keyboard; with no focused view the method does nothing.
        if (hostActivity.getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) hostActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);

            inputMethodManager.hideSoftInputFromWindow(hostActivity.getCurrentFocus().getWindowToken(), 0);
        }
    }

    public void onBackClick() {
        hideKeyboard();

        // With unsaved changes the user is prompted first. The cancel button then calls
        // onBackPressed; the save button does so only when the settings are written.
        if (!saved) {
            // The prompt text comes from Message with no default, while both button labels fall
            // back to 確定 and 取消 when their keys are missing.
            String save_confirm = Message.getInstance().getMessage("SPEEDORDER_PREFERENCE_SAVE_CONFIRM");

            String save_ok = Message.getInstance().getMessageOrDefault("SPEEDORDER_PREFERENCE_SAVE_BTN_OK", "確定");
            String save_cancel = Message.getInstance().getMessageOrDefault("SPEEDORDER_PREFERENCE_SAVE_BTN_CANCEL", "取消");

            // 警告
            Dialog dialog = DialogHelper.createConfirmDialog(getContext(), save_confirm, save_ok, //
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // saveSettings(false) skips the 已儲存設定! alert. When a volume
                                    // fails, its own alert shows and the screen stays open with
                                    // the field reset.
                                    if (saveSettings(false))
                                        hostActivity.onBackPressed();
                                }
                            }, save_cancel, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Declining the save marks the screen saved, and any edits
                                    // already made on the preference object stay in memory
                                    // unsaved.
                                    saved = true;
                                    hostActivity.onBackPressed();
                                }
                            });
            dialog.show();

        } else {
            // When the fragment manager has no back stack entries, control goes to the host
            // through attachActivity, so the host must implement IFunction; otherwise the top
            // entry is popped.
            if (getFragmentManager().getBackStackEntryCount() == 0) {
                ((IFunction) hostActivity).attachActivity(hostActivity);
            } else {
                getFragmentManager().popBackStack();
            }
        }
    }

    private boolean onSaveClick() {
        // informative is true here, so a successful save shows a confirmation alert, unlike the
        // save taken from the back prompt.
        return saveSettings(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 在fragment中取得交易類型
        if (getArguments() != null)
            this.marketType = (SpeedOrderMarket) getArguments().getParcelable("marketType");
        else if (savedInstanceState != null)
            this.marketType = (SpeedOrderMarket) savedInstanceState.getParcelable("orderType");

        // Must run before onCreateView, since every bind method and listener reads this instance.
        this.preference = new SpeedOrderPreference(getActivity());

        setSoftInputAdjust(false);
        // Nothing has changed yet, so back leaves without a prompt until a checkbox, radio
        // choice or volume field changes.
        saved = true;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Cleared before calling the base onCreateView, so the base runs with it already false.
        eventRegistrationNeeded = false;
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(LayoutRes.speedorder_preference, null);

        // 初始化 actionBar
        this.actionBar = (ActionBar) createActionBar(inflater, container);

        // initViews needs the action bar to exist first only because both are built in this call;
        // they share no state besides the fragment fields.
        initViews(view);
        return view;
    }

    protected void initViews(View view) {
        LinearLayout contentView = (LinearLayout) view.findViewById(ViewIds.speedorder_preference_content_view);
        initSettingsSections(contentView);

        view = view.findViewById(ViewIds.speedorder_preference_default_order_volume);
        bindVolumeFields(view);
        // Watchers are attached only after bindVolumeFields has filled in the stored text, so
        // loading the values does not clear saved. A null editor for a disabled market is skipped.
        watchVolumeEditor(stockVolumeEditor);
        watchVolumeEditor(futuresVolumeEditor);
        watchVolumeEditor(optionsVolumeEditor);
        watchVolumeEditor(overseasVolumeEditor);
    }

    private void watchVolumeEditor(EditText editor) {
        if (editor == null)
            return;
        editor.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit, including the reset done by validateVolume, clears saved, with no
                // check of whether the text really differs from what is stored.
                saved = false;
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Uses the "orderType" key that onCreate falls back to when the fragment has no arguments.
        outState.putParcelable("orderType", this.marketType);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key's down event is consumed and routed to onBackClick, so back and the
        // left text button behave alike. Every other key goes to the base class.
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)) {
            onBackClick();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
}
