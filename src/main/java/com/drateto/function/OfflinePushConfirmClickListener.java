/*
 * Confirm button of the offline-push dialog and the only place true is stored for this feature: it
 * writes offlinePushStatus and the switch's key, then posts the ON text with what 3 and arg1 3.
 */
package com.drateto.function;

import android.content.DialogInterface;

class OfflinePushConfirmClickListener implements DialogInterface.OnClickListener
{
    final OfflinePushSwitchListener parent;

    OfflinePushConfirmClickListener(OfflinePushSwitchListener parent)
    {
        this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i)
    {
        dialogInterface.dismiss();
        parent.fragment.saveSwitchSetting("offlinePushStatus", true);
        parent.fragment.saveSwitchSetting(parent.settingKey, true);
        android.os.Message message = android.os.Message.obtain();
        message.what = 3;
        message.arg1 = 3;
        message.obj = parent.fragment.getTextProperties(parent.fragment.activity).getProperty("OFFLINE_PUSH_ON", "");
        parent.fragment.messageHandler.sendMessage(message);
    }
}
