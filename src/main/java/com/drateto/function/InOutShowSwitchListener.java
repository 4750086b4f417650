/*
 * Reacts to the in/out display switch, with the confirmation the other way round from the
 * flashing-name switch: turning on saves at once, while turning off only opens a dialog. Each
 * change is written twice, under inOutShowEnable and under the key the fragment passed in, so the
 * two keys get the same value on every path that saves. The dialog listeners share this object's
 * fragment, key and switch.
 */
package com.drateto.function;

import com.drateto.widget.SwitchButton;

class InOutShowSwitchListener implements SwitchButton.CheckedChangeListener
{
    final SystemSettingCustomFragment fragment;

    final String settingKey;
    final SwitchButton switchButton;

    InOutShowSwitchListener(SystemSettingCustomFragment fragment, String str, SwitchButton switchButton)
    {
        this.fragment = fragment;
        this.settingKey = str;
        this.switchButton = switchButton;
    }

    @Override
    public void onCheckedChanged(boolean z)
    {
        // True writes both keys and posts the ON text, then returns, so the dialog code below runs
        // only for false.
        if(z)
        {
            fragment.saveSwitchSetting("inOutShowEnable", true);
            fragment.saveSwitchSetting(settingKey, true);
            android.os.Message message = android.os.Message.obtain();
            message.what = 3;
            message.arg1 = 10;
            message.obj = fragment.getTextProperties(fragment.activity).getProperty("SYSTEM_SETTING_FINANCE_IN_OUT_DESCRIPTION_ON", "");
            fragment.messageHandler.sendMessage(message);
            return;
        }
        // Nothing is saved here; the settings change only when the confirm button is pressed, and
        // cancelling just calls restoreState on the switch.
        final String showConfirmDialog = fragment.getTextProperties(fragment.activity).getProperty("SYSTEM_SETTING_FINANCE_IN_OUT_DESCRIPTION", "");
        final String confirmClickListener = fragment.getTextProperties(fragment.activity).getProperty("CONFIRM");
        final InOutShowConfirmClickListener confirmClickListener2 = new InOutShowConfirmClickListener(this);
        String str3 = fragment.getTextProperties(fragment.activity).getProperty("CANCEL");
        final InOutShowCancelClickListener cancelListener = new InOutShowCancelClickListener(this);
        final InOutShowCancelListener cancelListener2 = new InOutShowCancelListener(this);
        com.drateto.widget.DialogHelper.DialogHelper.showConfirmDialog(fragment.activity, showConfirmDialog, confirmClickListener, confirmClickListener2, str3, cancelListener, cancelListener2).show();

    }
}
