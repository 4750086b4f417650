/*
 * Reacts to the offline-push switch. Turning it on opens a confirmation dialog and saves nothing
 * yet. The confirm listener stores true, while the cancel button or a cancelled dialog calls
 * revertState and stores false. Turning it off needs no confirmation and writes false under both
 * offlinePushStatus and the passed-in key. The dialog listeners share this object's fragment, key
 * and switch.
 */
package com.drateto.function;

import com.drateto.widget.SwitchButton;

class OfflinePushSwitchListener implements SwitchButton.CheckedChangeListener
{
    final SystemSettingCustomFragment fragment;

    final String settingKey;
    final SwitchButton switchButton;

    OfflinePushSwitchListener(SystemSettingCustomFragment fragment, String str, SwitchButton switchButton)
    {
        this.fragment = fragment;
        this.settingKey = str;
        this.switchButton = switchButton;
    }

    @Override
    public void onCheckedChanged(boolean z)
    {
        if(z)
        {
            // The description falls back to an empty string; the CONFIRM and CANCEL labels are
            // read with no default.
            final String showConfirmDialog = fragment.getTextProperties(fragment.activity).getProperty("SYSTEM_SETTING_OFFLINE_PUSH_DESCRIPTION", "");
            final String confirmClickListener = fragment.getTextProperties(fragment.activity).getProperty("CONFIRM");
            final OfflinePushConfirmClickListener confirmClickListener2 = new OfflinePushConfirmClickListener(this);
            String str3 = fragment.getTextProperties(fragment.activity).getProperty("CANCEL");
            final OfflinePushCancelClickListener cancelClickListener = new OfflinePushCancelClickListener(this);
            final OfflinePushCancelListener cancelListener = new OfflinePushCancelListener(this);
            com.drateto.widget.DialogHelper.DialogHelper.showConfirmDialog(fragment.activity, showConfirmDialog, confirmClickListener, confirmClickListener2, str3, cancelClickListener, cancelListener).show();
            return;
        }
        // Writes the same two keys with the same false value as the dialog's cancel listeners and
        // posts the same OFF text, but without calling revertState.
        fragment.saveSwitchSetting("offlinePushStatus", false);
        fragment.saveSwitchSetting(settingKey, false);
        android.os.Message message = android.os.Message.obtain();
        message.what = 3;
        message.arg1 = 3;
        message.obj = fragment.getTextProperties(fragment.activity).getProperty("OFFLINE_PUSH_OFF", "");
        fragment.messageHandler.sendMessage(message);
    }
}
