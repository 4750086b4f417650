/*
 * Runs when the flashing-name confirmation dialog is cancelled without a button, as by the back
 * key, and repeats the cancel button's steps exactly: revertState on the switch, the setting saved
 * as false, the OFF text posted.
 */
package com.drateto.function;

import android.content.DialogInterface;
import android.os.Message;

class FlashingNameCancelListener implements DialogInterface.OnCancelListener
{
	final FlashingNameSwitchListener parent;
	
	FlashingNameCancelListener(FlashingNameSwitchListener parent){
		this.parent = parent;
	}
		
	@Override
	public void onCancel(DialogInterface dialog) {
		dialog.dismiss();
		parent.switchButton.revertState();
		parent.fragment.saveSwitchSetting(parent.settingKey, false);

		Message m = Message.obtain();
		m.what = 3;// 拋出提示
		m.arg1 = 13;//閃爍股名欄
		m.obj = parent.fragment.getTextProperties(
				parent.fragment.activity).getProperty("FLASHING_NAME_COLUMN_OFF", "");
		parent.fragment.messageHandler.sendMessage(m);
	}
}
