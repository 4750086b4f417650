/*
 * Reacts to the K-bar display switch. Turning it on writes true under kBarShowEnable and the
 * passed-in key and posts the ON description at once. Turning it off waits on a confirmation
 * dialog whose confirm listener writes false to both keys. Its cancel button and a cancelled
 * dialog only call restoreState on the switch. The listeners reach the fragment, key and switch
 * through this object's final fields.
 */
package com.drateto.function;

import android.os.Message;

import com.drateto.widget.SwitchButton;

class KBarShowSwitchListener implements SwitchButton.CheckedChangeListener
{
	final SystemSettingCustomFragment fragment;
	final String settingKey;
    final SwitchButton switchButton;
    
    KBarShowSwitchListener(SystemSettingCustomFragment fragment, String settingKey, SwitchButton switchButton){
        this.fragment = fragment;
    	this.settingKey = settingKey;
    	this.switchButton = switchButton;
    }
    
    @Override
	public void onCheckedChanged(boolean isChecked) {
		if (isChecked) {			
			fragment.saveSwitchSetting("kBarShowEnable", true);
			fragment.saveSwitchSetting(settingKey, true);

			Message m = Message.obtain();
			m.what = 3;// 拋出提示
			m.arg1 = 11;// 財經K線
			m.obj = fragment.getTextProperties(
					fragment.activity).getProperty("SYSTEM_SETTING_FINANCE_KBAR_DESCRIPTION_ON", "");
			fragment.messageHandler.sendMessage(m);
		}
		else {
			// The description defaults to an empty string, but the CONFIRM and CANCEL labels are
			// read without a default.
			String message = fragment.getTextProperties(fragment.activity).getProperty( "SYSTEM_SETTING_FINANCE_KBAR_DESCRIPTION", "");
			String confirmStr = fragment.getTextProperties(fragment.activity).getProperty("CONFIRM");
			KBarShowConfirmClickListener confirmListener = new KBarShowConfirmClickListener(this);
			String cancelStr = fragment.getTextProperties(fragment.activity).getProperty("CANCEL");
			KBarShowCancelClickListener cancelListener = new KBarShowCancelClickListener(this);
			KBarShowCancelListener cancelDialogListener = new KBarShowCancelListener(this);
			com.drateto.widget.DialogHelper.DialogHelper.showConfirmDialog(fragment.activity, message, confirmStr, confirmListener, cancelStr, cancelListener, cancelDialogListener).show();
		}
	}
}
