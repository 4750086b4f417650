/*
 * Cancel button of the screen-mode confirmation dialog: it calls revertState, turns screen mode
 * off through FunctionUtil and writes false under screenOn and the switch's key. It then posts the
 * SCREEN_MODE_OFF_COMPLETE text, not the SCREEN_MODE_OFF key used when the switch itself is turned
 * off.
 */
package com.drateto.function;

import android.content.DialogInterface;

import com.drateto.function.util.FunctionUtil;

class ScreenModeCancelClickListener implements DialogInterface.OnClickListener
{
    final ScreenModeSwitchListener parent;

    ScreenModeCancelClickListener(ScreenModeSwitchListener parent)
    {
        this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i)
    {
        dialogInterface.dismiss();
        parent.switchButton.revertState();
        FunctionUtil.setScreenMode(parent.fragment.activity, false);
        parent.fragment.saveSwitchSetting("screenOn", false);
        parent.fragment.saveSwitchSetting(parent.settingKey, false);
        android.os.Message message = android.os.Message.obtain();
        message.what = 3;
        message.arg1 = 7;
        message.obj = parent.fragment.getTextProperties(parent.fragment.activity).getProperty("SCREEN_MODE_OFF_COMPLETE", "");
        parent.fragment.messageHandler.sendMessage(message);
    }
}
