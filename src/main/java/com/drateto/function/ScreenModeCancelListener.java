/*
 * Handles the screen-mode dialog being cancelled without a button by repeating the cancel button's
 * steps. They are revertState, FunctionUtil.setScreenMode with false, false under screenOn and the
 * switch's key, and the SCREEN_MODE_OFF_COMPLETE text.
 */
package com.drateto.function;

import android.content.DialogInterface;

import com.drateto.function.util.FunctionUtil;

class ScreenModeCancelListener implements DialogInterface.OnCancelListener
{
    final ScreenModeSwitchListener parent;

    ScreenModeCancelListener(ScreenModeSwitchListener parent)
    {
        this.parent = parent;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface)
    {
        dialogInterface.dismiss();
        parent.switchButton.revertState();
        // Screen mode is switched off here before the settings are written, the reverse of the
        // order in the switch's own off path.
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
