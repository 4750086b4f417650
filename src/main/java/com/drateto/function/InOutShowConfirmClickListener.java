/*
 * Confirms turning the in/out display off: it closes the dialog, stores false under both the fixed
 * inOutShowEnable key and the switch's own key, and posts the OFF description with what 3 and arg1
 * 10, the codes the on path also uses.
 */
package com.drateto.function;

import android.content.DialogInterface;

class InOutShowConfirmClickListener implements DialogInterface.OnClickListener
{
    final InOutShowSwitchListener parent;

    InOutShowConfirmClickListener(InOutShowSwitchListener parent)
    {
        this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i)
    {
        dialogInterface.dismiss();
        parent.fragment.saveSwitchSetting("inOutShowEnable", false);
        parent.fragment.saveSwitchSetting(parent.settingKey, false);
        android.os.Message message = android.os.Message.obtain();
        message.what = 3;
        message.arg1 = 10;
        message.obj = parent.fragment.getTextProperties(parent.fragment.activity).getProperty("SYSTEM_SETTING_FINANCE_IN_OUT_DESCRIPTION_OFF", "");
        parent.fragment.messageHandler.sendMessage(message);
    }
}
