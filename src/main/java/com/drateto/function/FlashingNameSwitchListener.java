/*
 * Reacts to the flashing-name switch. Turning it on only opens a confirmation dialog, and nothing
 * is saved until the dialog's confirm listener stores true. Its cancel button or a cancelled
 * dialog calls revertState and stores false. Turning it off saves false at once and posts the OFF
 * text. The three dialog listeners reach the fragment, key and switch through the final fields of
 * this object.
 */
package com.drateto.function;

import android.os.Message;

import com.drateto.widget.SwitchButton;

class FlashingNameSwitchListener implements SwitchButton.CheckedChangeListener 
{
	final SystemSettingCustomFragment fragment;
	final String settingKey;
    final SwitchButton switchButton;
    
    FlashingNameSwitchListener(SystemSettingCustomFragment fragment, String settingKey, SwitchButton switchButton){
        this.fragment = fragment;
    	this.settingKey = settingKey;
    	this.switchButton = switchButton;
    }
    
    @Override
	public void onCheckedChanged(boolean isChecked) {
		// The dialog text and labels come from the fragment's text properties: the description
		// falls back to an empty string, while CONFIRM and CANCEL are looked up with no default.
		if (isChecked) {			
			String message = fragment.getTextProperties(fragment.activity).getProperty( "FLASHING_NAME_COLUMN_DESCRIPTION", "");
			String confirmStr = fragment.getTextProperties(fragment.activity).getProperty("CONFIRM");
			FlashingNameConfirmClickListener confirmListener = new FlashingNameConfirmClickListener(this);
			String cancelStr = fragment.getTextProperties(fragment.activity).getProperty("CANCEL");
			FlashingNameCancelClickListener cancelListener = new FlashingNameCancelClickListener(this);
			FlashingNameCancelListener cancelDialogListener = new FlashingNameCancelListener(this);
			com.drateto.widget.DialogHelper.DialogHelper.showConfirmDialog(fragment.activity, message, confirmStr, confirmListener, cancelStr, cancelListener, cancelDialogListener).show();
		}
		else {
			fragment.saveSwitchSetting(settingKey, false);

			Message m = Message.obtain();
			m.what = 3;// 拋出提示
			m.arg1 = 13;//閃爍股名欄
			m.obj = fragment.getTextProperties(
					fragment.activity).getProperty("FLASHING_NAME_COLUMN_OFF", "");
			fragment.messageHandler.sendMessage(m);
		}
	}
}
