/*
 * Confirm button of the screen-mode dialog and the only path here that stores true under screenOn
 * and the switch's key. It writes both settings first, then calls FunctionUtil.setScreenMode with
 * true, then posts the SCREEN_MODE_ON text with what 3 and arg1 7.
 */
package com.drateto.function;

import android.content.DialogInterface;

import com.drateto.function.util.FunctionUtil;

class ScreenModeConfirmClickListener implements DialogInterface.OnClickListener
{
    final ScreenModeSwitchListener parent;

    ScreenModeConfirmClickListener(ScreenModeSwitchListener parent)
    {
        this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i)
    {
        dialogInterface.dismiss();
        parent.fragment.saveSwitchSetting("screenOn", true);
        parent.fragment.saveSwitchSetting(parent.settingKey, true);
        FunctionUtil.setScreenMode(parent.fragment.activity, true);
        android.os.Message message = android.os.Message.obtain();
        message.what = 3;
        message.arg1 = 7;
        message.obj = parent.fragment.getTextProperties(parent.fragment.activity).getProperty("SCREEN_MODE_ON", "");
        parent.fragment.messageHandler.sendMessage(message);
    }
}
