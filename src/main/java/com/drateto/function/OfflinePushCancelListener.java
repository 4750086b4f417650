/*
 * Handles the offline-push dialog being cancelled without a button. It repeats the cancel button's
 * steps in the same order, so backing out and pressing cancel leave the switch, both saved keys
 * and the posted OFF text alike.
 */
package com.drateto.function;

import android.content.DialogInterface;

class OfflinePushCancelListener implements DialogInterface.OnCancelListener
{
    final OfflinePushSwitchListener parent;

    OfflinePushCancelListener(OfflinePushSwitchListener parent)
    {
        this.parent = parent;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface)
    {
        dialogInterface.dismiss();
        parent.switchButton.revertState();
        parent.fragment.saveSwitchSetting("offlinePushStatus", false);
        parent.fragment.saveSwitchSetting(parent.settingKey, false);
        android.os.Message message = android.os.Message.obtain();
        message.what = 3;
        message.arg1 = 3;
        message.obj = parent.fragment.getTextProperties(parent.fragment.activity).getProperty("OFFLINE_PUSH_OFF", "");
        parent.fragment.messageHandler.sendMessage(message);
    }
}
