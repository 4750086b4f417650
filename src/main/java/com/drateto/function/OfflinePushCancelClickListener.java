/*
 * Cancel button of the offline-push confirmation dialog. Since turning the switch on is what opens
 * the dialog, cancelling calls revertState, stores false under offlinePushStatus and the switch's
 * key, and posts the OFF text with what 3 and arg1 3.
 */
package com.drateto.function;

import android.content.DialogInterface;

class OfflinePushCancelClickListener implements DialogInterface.OnClickListener
{
    final OfflinePushSwitchListener parent;

    OfflinePushCancelClickListener(OfflinePushSwitchListener parent)
    {
        this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i)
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
