/*
 * Reacts to the screen-mode switch. Turning it on opens a confirmation dialog and changes nothing
 * yet. Confirming saves true and applies screen mode through FunctionUtil, while the cancel button
 * or a cancelled dialog calls revertState, applies false and saves false. Turning it off skips the
 * dialog: both screenOn and the passed-in key get false, screen mode is applied as off and the
 * SCREEN_MODE_OFF text is posted. The dialog listeners share this object's fragment, key and
 * switch.
 */
package com.drateto.function;

import com.drateto.function.util.FunctionUtil;
import com.drateto.widget.SwitchButton;

class ScreenModeSwitchListener implements SwitchButton.CheckedChangeListener
{
    final SystemSettingCustomFragment fragment;

    final String settingKey;
    final SwitchButton switchButton;

    ScreenModeSwitchListener(SystemSettingCustomFragment fragment, String str, SwitchButton switchButton)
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
            // The description defaults to an empty string; the CONFIRM and CANCEL labels are read
            // with no default.
            final String screenOn = fragment.getTextProperties(fragment.activity).getProperty("SCREEN_MODE_DESCRIPTION", "");
            final String screenConfirm = fragment.getTextProperties(fragment.activity).getProperty("CONFIRM");
            final ScreenModeConfirmClickListener confirmClickListener = new ScreenModeConfirmClickListener(this);
            final String screenCancel = fragment.getTextProperties(fragment.activity).getProperty("CANCEL");
            final ScreenModeCancelClickListener cancelClickListener = new ScreenModeCancelClickListener(this);
            final ScreenModeCancelListener cancelListener = new ScreenModeCancelListener(this);
            com.drateto.widget.DialogHelper.DialogHelper.showConfirmDialog(fragment.activity, screenOn, screenConfirm, confirmClickListener, screenCancel, cancelClickListener, cancelListener).show();
            return;
        }
        // The off path saves before calling setScreenMode, the same order the confirm listener
        // uses for true.
        fragment.saveSwitchSetting("screenOn", false);
        fragment.saveSwitchSetting(settingKey, false);
        FunctionUtil.setScreenMode(fragment.activity, false);
        android.os.Message message = android.os.Message.obtain();
        message.what = 3;
        message.arg1 = 7;
        message.obj = fragment.getTextProperties(fragment.activity).getProperty("SCREEN_MODE_OFF", "");
        fragment.messageHandler.sendMessage(message);
    }
}
